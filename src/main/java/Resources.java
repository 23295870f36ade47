/*
 * Holds the game's images and sprites as static fields, loaded and released in groups per screen
 * (menu basics, map, shop, in-game status, robot, blocks), and draws the shared interface pieces
 * built from them: tiled button bars, bordered panels, menu rows, shaking arrows, softkeys, the
 * shop header and robot, and the status panel. Each draw method reads the sprites directly, so the
 * matching load method must have run first, and a release leaves those fields null. The single
 * background field is shared: the map, shop and stage loaders each replace it, and paintBackground
 * centres whichever one is current. layoutText wraps a text into lines kept in the SoundManager
 * instance's buffers and in the lines field, which drawBrief then paints, scrolled by
 * scrollOffset. Arrow shake state persists across frames in static flags and offsets that
 * drawArrows advances once per call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Resources {

    /**
     * Reused by drawStatusPanel to build the zero-padded numbers without allocating a new buffer
     * on each frame.
     */
    private static StringBuffer textBuffer = new StringBuffer();
    /**
     * Only one background is held at a time; loadMapResources, loadShopResources and
     * loadStageBackground each overwrite it, and paintBackground draws whatever is here.
     */
    public static Image background;
    private static Sprite wideArrows;
    /**
     * Callers set a request flag; drawArrows consumes it on its next call, sets shaking and starts
     * that arrow's offset cycle.
     */
    public static boolean shaking = false;
    public static boolean shakeLeftRequested = false;
    public static boolean shakeRightRequested = false;
    /**
     * Cycles 1, 2, 3, -3, -2, -1, 0 while shaking; only its absolute value moves the arrow, so the
     * arrow moves out and back.
     */
    private static int shakeOffsetLeft = 0;
    private static int shakeOffsetRight = 0;
    public static Sprite leftButtons;
    public static Sprite rightButtons;
    public static Sprite edgeButton;    
    public static Sprite centerButton;    
    public static Sprite borders;
    
    /**
     * Computed by loadInitialResources from the screen height and the centre button height; stays
     * 0 until then.
     */
    public static int bottomBarY;
    public static Sprite mapSelector;       
    public static Sprite mapLock;
        
    // status
    private static Sprite statusButtons;
    private static Image statusDecor;
    public static Sprite smallNumbers;
    public static Sprite bonuses;
    public static Sprite powerups;

    public static Sprite robotPowerUp;    
    public static Sprite takeBonuses;
    
    // robots
    public static Sprite robotA;
    public static Sprite robotB;
    public static Sprite robotC;
    
    public static Sprite robotDA;
    public static Sprite robotDB;
    public static Sprite robotDC;
    
    // blocks
    public static Image blockDozer;
    public static Sprite blocks;
    public static Sprite blockEdge;
    public static Sprite blockExplosion;
    public static Sprite blockBurst1;
    public static Sprite blockBurst2;
    public static Sprite blockBurst3;
    public static Sprite blockBurst5;
    public static Sprite blockBurst6;
    public static Sprite alarm;
    
    // shop
    public static Image shopPanelLeft;  
    public static Image shopPanelRight;  
    private static Sprite shopPanelBarEdge;
    public static Image shopPanelBarCenter;
    
    public static Sprite shopTopEdge;
    public static Image shopTopCenter;    
    
    public static Image shopBars;
    public static Image shopBarArrows;
    public static Image shopSelector;
    public static Sprite shopIcons;
    public static Sprite shopBattery;
    private static Sprite shopGirders1;
    private static Sprite shopGirders2;
    private static Sprite shopTrunk;
    private static Sprite shopArm1;
    private static Sprite shopArm2;
    private static Sprite shopHead;
    private static Image shopCable;
    public static Sprite shopRobot;
    
    // brief
    private static Sprite scrollArrows;

    /**
     * Set by loadRotation; the two size fields keep their previous values when the image fails to
     * load.
     */
    public static Image rotation;
    public static int rotationHeight;
    public static int rotationWidth;

    /**
     * Output of layoutText: the wrapped lines, followed by two metric strings; null until the
     * first layout and shared with the SoundManager vector rather than copied.
     */
    private static Vector lines = null;

    private static Image cornerIcon;
    
    // brief
    public static int scrollOffset = 0;

    // shop robot part offsets
    private static int girder1OffsetX = 35;
    /**
     * Horizontal pixel offsets from the battery's left edge, used by drawShopRobot to line up the
     * robot parts.
     */
    private static int armOffsetX = 4;
    private static int trunkOffsetX = 26;
    private static int arm2OffsetX = 24;
    private static int headOffsetX = 28;

    /**
     * Loads the sprites that the menu drawing methods need, so it must run before any of them are
     * used.
     */
    public static void loadInitialResources () {    
        Log.enter("> Resources.loadInitialResources()");
        wideArrows = GfxUtil.loadSprite("/arws.png", 2, 1);


        leftButtons = GfxUtil.loadSprite("/btnsL.png", 2, 1);
        rightButtons = GfxUtil.loadSprite("/btnsR.png", 2, 1);

        edgeButton = GfxUtil.loadSprite("/btnsE.png", 4, 1);
        centerButton = GfxUtil.loadSprite("/btnsC.png", 2, 1);

        borders = GfxUtil.loadSprite("/brdrs.png", 2, 1);

        // Needs centerButton to be loaded first; the bottom bar top is the screen height minus the
        // centre button height, plus 2.
        bottomBarY = Screen.height - centerButton.getHeight() + 2;
        cornerIcon = GfxUtil.loadImage("/icm.png");

        scrollArrows = GfxUtil.loadSprite("/arrows.png", 2, 1);
        Log.exit("< Resources.loadInitialResources()");
    }

    /**
     * The width and height are only updated on a successful load; on failure they keep 0 or their
     * previous values.
     */
    public static void loadRotation () {
        rotation = GfxUtil.loadImage("/rotation.png");
        if ( rotation != null ) {
            rotationHeight = rotation.getHeight();
        }
        if ( rotation != null ) {
            rotationWidth = rotation.getWidth();
        }
    }

    public static void loadMapResources () {    
        Log.enter("> Resources.loadMapResources()");
        // Dropping the old background and asking for collection before the load keeps two
        // full-screen images from being held at once.
        background = null;
        System.gc();    
        background = GfxUtil.loadImage("/m.png");
        mapSelector = GfxUtil.loadSprite("/mpSel.png", 2, 2);
        mapLock = GfxUtil.loadSprite("/mpLck.png", 2, 1);
        Log.exit("< Resources.loadMapResources()");
    }

    /**
     * Clears only the map sprites and the shared background, then requests collection.
     */
    public static void releaseMapResources () {    
        Log.enter("> Resources.releaseMapResources()");
        background = null;

        mapSelector = null;     
        mapLock = null;
        System.gc();
        Log.exit("< Resources.releaseMapResources()");
    }

    /**
     * Replaces the shared background with the shop one, freeing the previous image first as
     * loadMapResources does.
     */
    public static void loadShopResources () {    
        Log.enter("> Resources.loadShopResources()");
        background = null;
        System.gc();    

        background = GfxUtil.loadImage("/shpB.png");
        shopPanelLeft = GfxUtil.loadImage("/shpPnlL.png");
        shopPanelRight = GfxUtil.loadImage("/shpPnlR.png");
        shopPanelBarEdge = GfxUtil.loadSprite("/shpPnlBarE.png", 2, 1);
        shopPanelBarCenter = GfxUtil.loadImage("/shpPnlBarC.png");
        shopTopEdge = GfxUtil.loadSprite("/shpTopE.png", 2, 1);
        shopTopCenter = GfxUtil.loadImage("/shpTopC.png");
        shopBars = GfxUtil.loadImage("/shpBs.png");
        shopBarArrows = GfxUtil.loadImage("/shpBsArws.png");
        shopSelector = GfxUtil.loadImage("/shpSel.png");
        shopIcons = GfxUtil.loadSprite("/shpIco.png", 2, 1);
        shopBattery = GfxUtil.loadSprite("/shpBtr.png", 1, 3);
        shopGirders1 = GfxUtil.loadSprite("/shpGrs1.png", 3, 1);
        shopGirders2 = GfxUtil.loadSprite("/shpGrs2.png", 3, 1);
        shopTrunk = GfxUtil.loadSprite("/shpTrnk.png", 3, 1);
        shopArm1 = GfxUtil.loadSprite("/shpArms1.png", 3, 1);
        shopArm2 = GfxUtil.loadSprite("/shpArms2.png", 3, 1);
        shopHead = GfxUtil.loadSprite("/shpHead.png", 1, 3);
        shopCable = GfxUtil.loadImage("/shpCbl.png");
        shopRobot = GfxUtil.loadSprite("/shpRbt.png", 3, 5);
        
        Log.exit("< Resources.loadShopResources()");
    }

    /**
     * Nulls the shop images and the shared background, then requests collection so the next
     * screen's images have room.
     */
    public static void releaseShopResources () {    
        Log.enter("> Resources.releaseShopResources()");
        background = null;

        shopPanelLeft = null;  
        shopPanelRight = null;
        shopPanelBarEdge = null;
        shopPanelBarCenter = null;
        shopTopEdge = null;
        shopTopCenter = null;    
        shopBars = null;
        shopBarArrows = null;
        shopBattery = null;    
        shopGirders1 = null;
        shopGirders2 = null;
        shopTrunk = null;
        shopArm1 = null;
        shopArm2 = null;
        shopHead = null;
        shopCable = null;
        shopRobot = null;

        System.gc();
        Log.exit("< Resources.releaseShopResources()");
    }

    /**
     * Loads the in-game status sprites; the stage background, robot and blocks are loaded by their
     * own methods.
     */
    public static void loadGameResources () {    
        Log.enter("> Resources.loadGameResources()");
        statusButtons = GfxUtil.loadSprite("/stBtr.png", 1, 2);
        statusDecor = GfxUtil.loadImage("/stDcr.png");
        smallNumbers = GfxUtil.loadSprite("/nmbSmall.png", 13, 1);
        bonuses = GfxUtil.loadSprite("/bns.png", 5, 1);
        powerups = GfxUtil.loadSprite("/pwr.png", 3, 3);

        robotPowerUp = GfxUtil.loadSprite("/rPwrUp.png", 3, 1);
        takeBonuses = GfxUtil.loadSprite("/takeBns.png", 3, 1);
        Log.exit("< Resources.loadGameResources()");
    }

    /**
     * The file name is built from the world number, so world 2 reads "/b2.png".
     */
    public  static void loadStageBackground (int world) {
        Log.enter("> Resources.loadStageBackground(" + world + ")");
        // Any previous background is released and collected before the new one loads.
        if ( background != null ) {
            background = null;
            System.gc();
        }  
        background = GfxUtil.loadImage("/b"+world+".png");
        Log.exit("< Resources.loadStageBackground()");
    }

    /**
     * Each level picks a sheet by number, so armsLevel 3 loads "/rA3.png"; the three D sprites are
     * the same whatever the levels.
     */
    public static void loadRobotResources (int armsLevel, int trunkLevel, int headLevel) {
        Log.enter("> Resources.loadRobotResources()");    
        robotA = GfxUtil.loadSprite("/rA"+armsLevel+".png", 2, 1);
        robotB = GfxUtil.loadSprite("/rB"+trunkLevel+".png", 1, 1);
        robotC = GfxUtil.loadSprite("/rC"+headLevel+".png", 3, 1);

        robotDA = GfxUtil.loadSprite("/rDA.png", 1, 3);
        robotDB = GfxUtil.loadSprite("/rDB.png", 3, 1);
        robotDC = GfxUtil.loadSprite("/rDC.png", 1, 3);
        Log.exit("< Resources.loadRobotResources()");    
    }


    /**
     * Only drops references; unlike the map and shop releases it does not request collection.
     */
    public static void releaseRobotResources () {
        Log.enter("> Resources.releaseRobotResources()");    
        robotA = null;
        robotB = null;
        robotC = null;

        robotDA = null;
        robotDB = null;
        robotDC = null;
        Log.exit("< Resources.releaseRobotResources()");    
    }

    
    /**
     * Only the main block sheet depends on the world number; the edge, explosion, burst, alarm and
     * dozer images are shared by all worlds.
     */
    public static void loadBlocksResources (int world) {
        Log.enter("> Resources.loadBlocksResources()");
        blocks = GfxUtil.loadSprite("/bl"+world+".png", 4, 2);
        blockEdge = GfxUtil.loadSprite("/blE.png", 3, 1);
        blockExplosion = GfxUtil.loadSprite("/blExpl.png", 3, 1);

        blockBurst1 = GfxUtil.loadSprite("/blB1.png", 3, 1);
        blockBurst2 = GfxUtil.loadSprite("/blB2.png", 3, 1);
        blockBurst3 = GfxUtil.loadSprite("/blB3.png", 3, 1);

        blockBurst5 = GfxUtil.loadSprite("/blB5.png", 3, 1);
        blockBurst6 = GfxUtil.loadSprite("/blB6.png", 3, 1);

        alarm = GfxUtil.loadSprite("/alrm.png", 2, 1);

        blockDozer = GfxUtil.loadImage("/bldzr.png");

        Log.exit("< Resources.loadBlocksResources()");
    }

    public static void releaseBlocksResources () {
        Log.enter("> Resources.releaseBlocksResources()");
        blocks = null;
        blockEdge = null;
        blockExplosion = null;

        blockBurst1 = null;
        blockBurst2 = null;
        blockBurst3 = null;

        blockBurst5 = null;
        blockBurst6 = null;   

        alarm = null;

        blockDozer = null;

        Log.exit("< Resources.releaseBlocksResources()");
    }

    /**
     * Also clears the shared background, so a background must be loaded again before the next
     * screen that paints one.
     */
    public static void releaseGameResources () {
        Log.enter("> Resources.releaseGameResources()");
        statusButtons = null;
        statusDecor = null;
        smallNumbers = null;
        bonuses = null;
        powerups = null;
        robotPowerUp = null;
        takeBonuses = null;
        background = null;
        Log.exit("< Resources.releaseGameResources()");
        
    }


    /**
     * Clears the whole screen to black first, so any area not covered by a smaller background
     * stays black.
     */
    public static void paintBackground (Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x000000);
        g.fillRect(0, 0, Screen.width, Screen.height);

        // With no background loaded, the screen is left plain black.
        if ( background == null ) {
            return;
        }
        // Centres the image; on a 240-pixel-wide screen a 200-pixel image starts at x = 20, and a
        // wider image gets a negative x and is cropped equally on both sides.
        int x = (Screen.width-background.getWidth())/2;
        int y = (Screen.height-background.getHeight())/2;

        g.drawImage(background, x, y, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Fills a horizontal strip of the given length by repeating the centre frame and clipping the
     * last tile to the strip.
     */
    public static void drawButtonCenter (Graphics g, int x, int y, int length, boolean pressed) {
        centerButton.setFrame(pressed?1:0);

        // Tiling steps by the frame width; with x = 38, length = 100 and width 30, tiles start at
        // 38, 68, 98 and 128, and the last one is clipped to 10 pixels.
        int w = centerButton.getWidth();
        GfxUtil.saveClip(g);
        // The clip spans the full screen height, so only the horizontal extent is limited; the
        // caller's clip is put back afterwards.
        g.setClip(x, 0, length, Screen.height);

        for ( int i = x; i <= x+length; i += w ) {
            centerButton.setPosition(i, y);
            centerButton.paint(g);
        }

        GfxUtil.restoreClip(g);
    }

    /**
     * Builds a panel from two menu buttons as top and bottom caps, with a filled body and tiled
     * side borders between them.
     */
    public static void drawPanel (Graphics g, int y, int h, boolean pressed) {
        drawMenuButton(g, y, pressed); // top
        drawMenuButton(g, y+h-edgeButton.getHeight(), pressed); // bottom

        // The body runs between the midlines of the two caps; with y = 50, h = 200 and a cap
        // height of 40 it spans 70 to 230. Because the caps are drawn first, the fill and borders
        // cover their inner halves.
        int top = y+edgeButton.getHeight()/2;
        int bottom = y+h-edgeButton.getHeight()/2;
        int tilesHeight = bottom-top;

        int rightBorderOffset = 19;
        int leftBorderX = 18;

        // The right border sits 19 pixels in from the right edge, mirroring the 18-pixel left
        // inset.
        int rightBorderX = Screen.width-rightBorderOffset-borders.getWidth();

        // SIDES
        GfxUtil.saveClip(g);    
        // The clip limits the fill and the border tiles to the body, so the last border tile is
        // cut at the bottom cap's midline.
        g.setClip(0, top, Screen.width, tilesHeight);

        // background
        if ( pressed ) {
            g.setColor(0xEC850D);
        } else {
            g.setColor(0x162632);
        }

        // Fills only the space between the two border columns.
        g.fillRect(leftBorderX, top, rightBorderX-leftBorderX, tilesHeight);

        // Each step draws one left and one right border tile at the same height.
        for ( int i = top; i < bottom; i += borders.getHeight() ) {
            borders.setFrame(0); // left
            borders.setPosition(leftBorderX, i);
            borders.paint(g);

            borders.setFrame(1); // right
            borders.setPosition(rightBorderX, i);
            borders.paint(g);
        }

        GfxUtil.restoreClip(g);
    }

    // brief: splits the text into lines that fit the panel; the last two
    // entries hold the per-line space counts and tag widths
    public static void layoutText (String text) {

        // clear
        SoundManager s = GameMidlet.soundManager;

        // The results go into the shared SoundManager buffers, and lines ends up pointing at
        // s.lines, so a new layout overwrites the text shown by a previous one.
        SoundManager.tempBuffer.setLength(0);    
        s.tokens.setSize(0);
        s.lines.setSize(0);
        s.marks.setSize(0);
        s.lineBuffer.setLength(0);
        s.spaceCounts.setLength(0);
        s.tagWidths.setLength(0);
        s.strippedBuffer.setLength(0);

        // The new text is always shown from its first line.
        lines = null;

        scrollOffset = 0;

        // Usable line width: the screen width minus the right inset 19, the padding 10 and the
        // left padding 28; a 240-pixel screen gives w = 183. drawBrief repeats these constants, so
        // the two must change together.
        int right = Screen.width-19-10;

        int linePadding = 28;    

        int w = right-linePadding;

        s.maxWidth = w;
        int length = text.length();
        int pos = 0;
        int start = 0;
        int end = 0;
        int spaces = 0;
        int lastEnd = 0;
        int lineSpaces = 0;
        int lineTagWidth = 0;
        int tagWidth = 0;
        boolean lineBreak = false;

        // widths of the formatting tags, which are not drawn
        int boldWidth = TextRenderer.font.stringWidth("~b");
        int underlineWidth = TextRenderer.font.stringWidth("~u");
        int dTagWidth = TextRenderer.font.stringWidth("~d");
        int lTagWidth = TextRenderer.font.stringWidth("~l");
        int colorWidth = TextRenderer.font.stringWidth("~c");
        TextRenderer.font.stringWidth("~p");

        // Tag widths are measured with the tilde so they can be subtracted: the visible width of a
        // line is stringWidth(line) minus its tag width.
        s.lineBuffer.setLength(0);
        // An empty text leaves s.lines with no entries at all, not even the two metric strings.
        if ( length != 0 ) {
            // Each pass reads one word plus its delimiter into lineBuffer, then either keeps it,
            // breaks at a newline, or emits the previous fitting part and rereads the word.
            while ( pos < length ) {
                int newlineIndex = text.indexOf('\n', pos);
                int spaceIndex = text.indexOf(' ', pos);
                // Ends the word at whichever of the next space or newline comes first; a newline
                // sets lineBreak and a space adds to spaces. For "ab cd\nef" at pos 0, the space
                // at 2 comes before the newline at 5, so end is 2 and spaces becomes 1.
                if ( newlineIndex == -1 && spaceIndex == -1 ) {
                    end = length;
                } else if ( newlineIndex != -1 && spaceIndex != -1 ) {
                    if ( newlineIndex < spaceIndex ) {
                        end = newlineIndex;
                        lineBreak = true;
                    }
                    if ( newlineIndex > spaceIndex ) {
                        end = spaceIndex;
                        spaces++;
                    }
                }
                if ( newlineIndex != -1 && spaceIndex == -1 ) {
                    end = newlineIndex;
                    lineBreak = true;
                }
                if ( newlineIndex == -1 && spaceIndex != -1 ) {
                    end = spaceIndex;
                    spaces++;
                }
                // The last word has no delimiter, so it is copied without the extra character.
                if ( newlineIndex == -1 && spaceIndex == -1 ) {
                    s.lineBuffer.append(text.substring(start, end));
                } else {
                    s.lineBuffer.append(text.substring(start, end + 1));
                }

                // sum up the widths of the tags in the current line
                tagWidth = 0;
                // The whole buffer is rescanned for each word, so tagWidth always covers every tag
                // currently on the line.
                int tagFrom = 0;
                while ( s.lineBuffer.toString().indexOf("~", tagFrom) != -1 ) {
                    int tagIndex = s.lineBuffer.toString().indexOf("~", tagFrom);
                    // Each '~' must be followed by another character in the buffer, or charAt
                    // throws StringIndexOutOfBoundsException.
                    char tag = s.lineBuffer.toString().charAt(tagIndex + 1);
                    if ( tagIndex != -1 ) {
                        switch ( tag ) {
                            case 'b':
                                tagWidth += boldWidth;
                                tagFrom = tagIndex + 1;
                                continue;
                            case 'c':
                                {
                                    // A colour tag counts the tag width plus the width of the 8
                                    // characters after it, so the buffer must hold at least those
                                    // 8 characters.
                                    String color = s.lineBuffer.toString().substring(tagIndex + 2, tagIndex + 10);
                                    tagWidth += colorWidth + TextRenderer.font.stringWidth(color);
                                    tagFrom = tagIndex + 1;
                                    continue;
                                }
                            case 'd':
                                tagWidth += dTagWidth;
                                tagFrom = tagIndex + 1;
                                continue;
                            case 'l':
                                tagWidth += lTagWidth;
                                tagFrom = tagIndex + 1;
                                continue;
                            // The p tag is removed from the line rather than measured: each '~p'
                            // occupies 7 characters from the tilde, and the three characters at
                            // offsets 3 to 5 must parse as an integer or NumberFormatException is
                            // thrown.
                            case 'p':
                                {
                                    lineBreak = false;
                                    s.marked = false;
                                    Integer.parseInt(s.lineBuffer.toString().substring(tagIndex + 3, tagIndex + 6));

                                    // strip the ~p tags from the line
                                    String content = s.lineBuffer.toString();
                                    int searchFrom = 0;
                                    int copyFrom = 0;
                                    s.strippedBuffer.setLength(0);
                                    // Copies the text between p tags into strippedBuffer and skips
                                    // the 7 tag characters each time; the remainder after the last
                                    // tag is added below.
                                    while ( content.indexOf('~', searchFrom) != -1 ) {
                                        int markerIndex = content.indexOf('~', searchFrom);
                                        char marker = content.charAt(markerIndex + 1);
                                        searchFrom = markerIndex + 1;
                                        if ( marker == 'p' ) {
                                            s.strippedBuffer.append(content.substring(copyFrom, markerIndex));
                                            copyFrom = markerIndex + 7;
                                        }
                                    }
                                    if ( copyFrom < content.length() ) {
                                        s.strippedBuffer.append(content.substring(copyFrom, content.length()));
                                    }
                                    String stripped = s.strippedBuffer.toString();
                                    s.lineBuffer.setLength(0);
                                    s.lineBuffer.append(stripped);
                                    // The scan resumes in the shortened buffer, so characters that
                                    // moved left after the strip are still checked.
                                    tagFrom = tagIndex + 1;
                                    continue;
                                }
                            case 'u':
                                tagWidth += underlineWidth;
                                tagFrom = tagIndex + 1;
                                continue;
                            default:
                                tagFrom = tagIndex + 1;
                                continue;
                        }
                    }
                }

                String current = s.lineBuffer.toString();
                // Covers a single word wider than the panel: with at most one word on the line, it
                // is emitted as its own line even though it overflows.
                if ( TextRenderer.font.stringWidth(current) - tagWidth > w && (spaces == 0 || spaces == 1) ) {
                    // A trailing space brings the count for a single word down to 0, which lets
                    // the emit below run.
                    if ( s.lineBuffer.toString().charAt(s.lineBuffer.toString().length() - 1) == ' ' ) {
                        spaces--;
                    }
                    if ( spaces == 0 ) {
                        s.lines.addElement(s.lineBuffer.toString());
                        s.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        s.tagWidths.append(" ").append(Integer.toString(lineTagWidth));
                        if ( s.marked ) {
                            s.markedFlags.addElement(Integer.toString(1));
                            s.lineFlags.addElement(Integer.toString(0));
                        } else {
                            s.markedFlags.addElement(Integer.toString(0));
                            s.lineFlags.addElement(Integer.toString(0));
                        }
                        s.marked = false;
                        s.lineBuffer.setLength(0);
                        spaces = 0;
                    }
                }

                // Still fits, so this buffer becomes the candidate line in case the next word
                // overflows.
                String fitting = s.lineBuffer.toString();
                if ( TextRenderer.font.stringWidth(fitting) - tagWidth <= w ) {
                    s.lastLine = s.lineBuffer.toString();
                    lineSpaces = spaces;
                    lineTagWidth = tagWidth;
                    // A leading space is dropped and a trailing one is not counted, so lineSpaces
                    // counts only the gaps between words; "ab cd " with spaces = 2 ends at 1.
                    if ( s.lastLine.length() > 1 && s.lastLine.charAt(0) == ' ' ) {
                        s.lastLine = s.lastLine.substring(1, s.lastLine.length());
                        lineSpaces--;
                    }
                    if ( s.lastLine.length() != 0 && s.lastLine.charAt(s.lastLine.length() - 1) == ' ' ) {
                        lineSpaces--;
                    }
                    // A hard newline emits the line without its final newline character and with 0
                    // recorded for both metrics.
                    if ( lineBreak ) {
                        // A line holding only the newline becomes " " and then "", so blank lines
                        // in the text produce empty entries.
                        if ( s.lastLine.length() - 1 == 0 ) {
                            s.lastLine = " ";
                        }
                        s.lastLine = s.lastLine.substring(0, s.lastLine.length() - 1);
                        s.lines.addElement(s.lastLine);
                        if ( s.marked ) {
                            s.markedFlags.addElement(Integer.toString(1));
                            s.lineFlags.addElement(Integer.toString(0));
                        } else {
                            s.markedFlags.addElement(Integer.toString(0));
                            s.lineFlags.addElement(Integer.toString(0));
                        }
                        s.marked = false;
                        s.spaceCounts.append(" ").append(Integer.toString(0));
                        s.tagWidths.append(" ").append(Integer.toString(0));
                        lineBreak = false;
                        s.lineBuffer.setLength(0);
                        s.lastLine = "";
                        spaces = 0;
                    }
                    // lastEnd records where the last fitting word ended, which is where the
                    // overflow branch rewinds to.
                    lastEnd = end;
                    start = end + 1;
                    pos = end + 1;
                    continue;
                }

                // the line overflowed: emit the last fitting part and restart after it
                s.lines.addElement(s.lastLine);
                // Each emitted line adds one " n" pair to both metric strings, so the nth number
                // in each belongs to the nth line. Rewinding pos to lastEnd + 1 makes the
                // overflowing word be read again into the now empty buffer.
                s.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                s.tagWidths.append(" ").append(Integer.toString(lineTagWidth));
                if ( s.marked ) {
                    s.markedFlags.addElement(Integer.toString(1));
                    s.lineFlags.addElement(Integer.toString(0));
                } else {
                    s.markedFlags.addElement(Integer.toString(0));
                    s.lineFlags.addElement(Integer.toString(0));
                }
                s.marked = false;
                s.lineBuffer.setLength(0);
                spaces = 0;
                start = lastEnd + 1;
                pos = lastEnd + 1;
            }
            // Any text left after the loop becomes the final line; its metrics come from the
            // running spaces and tagWidth counters.
            if ( s.lastLine.length() > 0 ) {
                s.lines.addElement(s.lastLine);
                if ( s.marked ) {
                    s.markedFlags.addElement(Integer.toString(1));
                    s.lineFlags.addElement(Integer.toString(0));
                } else {
                    s.markedFlags.addElement(Integer.toString(0));
                    s.lineFlags.addElement(Integer.toString(0));
                }
                s.marked = false;
                if ( s.lastLine.length() != 0 && s.lastLine.charAt(s.lastLine.length() - 1) == ' ' ) {
                    spaces--;
                }
                s.spaceCounts.append(" ").append(Integer.toString(spaces));
                s.tagWidths.append(" ").append(Integer.toString(tagWidth));
                s.lineBuffer.setLength(0);
            }
            // The two metric strings are always the last two entries, which is why drawBrief
            // subtracts 2 from the vector size.
            s.lines.addElement(s.spaceCounts.toString());
            s.lines.addElement(s.tagWidths.toString());
        }
        // Shares the SoundManager vector itself, so a later layoutText call changes what this
        // field shows.
        lines = s.lines;
    }    

    // brief
    public static void drawBrief (Graphics g, int offset, int h, boolean scroll) {
        // Paints the laid-out text inside a pressed panel, centring each line using its stored tag
        // width and showing scroll arrows when the text is longer than the panel.
        SoundManager s = GameMidlet.soundManager;

        // Lines that fit between 10-pixel insets at the top and bottom; h = 200 with a line height
        // of 18 gives 10.
        int visible = (h-20)/TextRenderer.font.lineHeight;

        if ( scrollOffset < 0 ) {
            scrollOffset = 0;
        }

        // The largest offset shows the last text line at the bottom; the 2 leaves out the metric
        // entries.
        if ( scrollOffset > lines.size()-visible-2 ) {
            scrollOffset = lines.size()-visible-2;
        }

        drawPanel(g, offset, h, true);

        int right = Screen.width-19-10;
        int y = offset+10;

        int r = 28;

        int linePadding = 28;    

        int w = right-linePadding;

        // When the text fits, the upper clamp above gives a negative value, so this second check
        // puts it back to 0.
        if ( scrollOffset < 0 ) {
            scrollOffset = 0;
        }

        // Centring: extra = w minus the visible width of the line. With w = 183, a measured width
        // of 120 and tag width 20, extra is 83 and the line starts at 28 + 41 = 69.
        s.centered = true;    

        Vector text = lines;
        int first = scrollOffset;
        int lineHeight = TextRenderer.font.lineHeight;
        s.visibleLines = (h-20)/lineHeight;

        // the last two entries are the per-line metrics
        int count = text.size()-2;
        // The tag-width string, read by line index through SoundManager.valueAt.
        String widths = text.elementAt(text.size()-1).toString();
        // Longer texts draw a window starting at scrollOffset; shorter ones draw every line from
        // the top, where the clamp has left first at 0.
        if ( count >= s.visibleLines ) {
            for ( int i = 0; i < s.visibleLines && i+first < count; i++ ) {
                int extra;
                if ( s.centered ) {
                    String line = text.elementAt(first+i).toString();
                    // Tag characters are measured but not drawn, so their width is added back
                    // before centring.
                    extra = w-TextRenderer.font.stringWidth(line)+SoundManager.valueAt(widths, first+i);
                } else {
                    extra = 0;
                }
                if ( s.richText ) {
                    // Rich text goes through the SoundManager instance; otherwise the static plain
                    // drawLine is used.
                    s.drawRichLine(text.elementAt(first+i).toString(), r+extra/2, y, i-first, i, first, g);
                } else if ( !s.richText ) {
                    SoundManager.drawLine(text.elementAt(first+i).toString(), r+extra/2, y, g);
                }
                y += lineHeight;
            }
        } else {
            // This branch is reached only when the text fits, where first is 0 after the clamp, so
            // first + i is the same as i.
            for ( int i = 0; i < count; i++ ) {
                int extra;
                if ( s.centered ) {
                    String line = text.elementAt(i).toString();
                    extra = w-TextRenderer.font.stringWidth(line)+SoundManager.valueAt(widths, i);
                } else {
                    extra = 0;
                }
                if ( s.richText ) {
                    s.drawRichLine(text.elementAt(first+i).toString(), r+extra/2, y, i-first, i, first, g);
                } else if ( !s.richText ) {
                    SoundManager.drawLine(text.elementAt(first+i).toString(), r+extra/2, y, g);
                }
                y += lineHeight;
            }
        }

        s.centered = false;

        // The up arrow appears once the text is scrolled, and the down arrow until the last line
        // is reached; both are centred just above and below the text area.
        if ( lines.size() > visible )  {    
            if ( scrollOffset != 0 ) {
                scrollArrows.setFrame(0); // up
                scrollArrows.setPosition(( Screen.width-scrollArrows.getWidth() ) >> 1, offset+10-scrollArrows.getHeight()-2);
                scrollArrows.paint(g);
            }

            // Also requires more text lines than visible rows, so a short text never shows a down
            // arrow.
            if ( scrollOffset != lines.size()-visible-2 && visible < lines.size()-2 ) {
                scrollArrows.setFrame(1); // down
                scrollArrows.setPosition(( Screen.width-scrollArrows.getWidth() ) >> 1, offset+10+visible*TextRenderer.font.lineHeight+2);
                scrollArrows.paint(g);
            }
        }

        System.out.println("paint - 6");
    }

    /**
     * Tests a touch against the centre bar of a menu row whose top is h, not including the rounded
     * edges; the bounds are strict, so border pixels do not count.
     */
    public static boolean isMenuItemHit (int h, int x, int y) {
        int leftBorder = 18 + edgeButton.getWidth();
        int rightBorder = Screen.width - 19 - edgeButton.getWidth();

        // The row height is taken from the centre button sprite.
        if ( 
        x > leftBorder && x < rightBorder && y > h && y < h+centerButton.getHeight() 
        ) {
            return true;
        }
        return false;
    }

    /**
     * Draws a full-width menu row: left edge at x = 18, a tiled centre and a right edge ending 19
     * pixels from the screen edge. Frames 0 and 1 are the left edge, 2 and 3 the right edge, each
     * unpressed then pressed.
     */
    public static void drawMenuButton (Graphics g, int offset, boolean pressed) {
        // left BUTTON #1    
        edgeButton.setFrame(pressed?1:0);
        edgeButton.setPosition(18, offset);
        edgeButton.paint(g);

        // center #2        
        drawButtonCenter(g, 18+edgeButton.getWidth(), offset, Screen.width-37-2*edgeButton.getWidth(), pressed);

        // right BUTTON #3
        edgeButton.setFrame(pressed?3:2);
        // 18 + 19 = 37, so the centre length passed above fills exactly the gap between the edges;
        // on a 240 screen with 20-pixel edges it spans 38 to 202.
        edgeButton.setPosition(Screen.width-19-edgeButton.getWidth(), offset);
        edgeButton.paint(g);    
    }

    // y - top
    public static void drawMenuItem (Graphics g, String s, int y, boolean pressed) {

        // draw menu item
        drawMenuButton(g, y, pressed);
        // The vertical position is the button bottom minus half the space left after the text
        // height.
        TextRenderer.drawCentered(s, y+centerButton.getHeight()-(centerButton.getHeight()-TextRenderer.textHeight)/2, g);
    }

    /**
     * Draws the corner image flush with the bottom-right corner of the screen; nothing is drawn if
     * it failed to load.
     */
    public static void drawCornerIcon (Graphics g) {
        if ( cornerIcon == null ) {
            return;
        }

        int w = cornerIcon.getWidth();
        int h = cornerIcon.getHeight();

        // The clip is left on the icon's rectangle, so the caller's later drawing is limited to it
        // until the clip is reset.
        g.setClip(Screen.width-w, Screen.height-h, w, h);
        g.drawImage(cornerIcon, Screen.width-w, Screen.height-h, 0);
    }

    /**
     * Draws a menu row with a title and a value, both limited to a clip inside the row's borders.
     */
    public static void drawMenuOption (Graphics g, String title, String value, int y, boolean pressed) {

        // draw menu item    
        int valueMaxWidth = 74;

        // The clip runs from x = 36 for the screen width minus 74, so on a 240-pixel screen it
        // covers 36 to 202.
        int vw = Screen.width-valueMaxWidth;

        drawMenuButton(g, y, pressed);
        GfxUtil.saveClip(g);

        // The title and the value share this clip, so a long title can overlap the value.
        g.setClip(36, 0, vw, Screen.height);    

        TextRenderer.drawLeft(title, y+centerButton.getHeight()-(centerButton.getHeight()-TextRenderer.textHeight)/2, g);
        TextRenderer.drawRight(value, y+centerButton.getHeight()-(centerButton.getHeight()-TextRenderer.textHeight)/2, g);

        GfxUtil.restoreClip(g);
    }

    /**
     * The left arrow's hit zone runs from the screen's left edge to the right side of the arrow as
     * currently shifted by the shake.
     */
    public static boolean isLeftArrowHit (int h, int x, int y) {
        int borderOffset = 18+7;

        // Same position formula as drawArrows, so hits follow the drawn arrow.
        int leftX = borderOffset-Math.abs(shakeOffsetLeft);

        if ( 
        x > 0 && x < leftX+wideArrows.getWidth() && y > h && y < h+edgeButton.getHeight() 
        ) {
            return true;
        }
        return false;
    }

    public static boolean isRightArrowHit (int h, int x, int y) {
        // The zone starts at the right arrow's current left side and extends to the right.
        int rightX = Screen.width-19-7-wideArrows.getWidth()+Math.abs(shakeOffsetRight);

        if ( 
        x > rightX && x < rightX+Screen.width && y > h && y < h+edgeButton.getHeight() 
        ) {
            return true;
        }
        return false;
    }

    /**
     * Moves the two arrows outward during a shake and draws them centred on a row whose top is h.
     */
    public static void drawArrows (Graphics g, int h) {
        // shaking
        if ( shaking ) {
            // From a request, the offset runs 1, 2, 3, then -3, -2, -1, 0, giving displacements of
            // 2, 3, 3, 2, 1, 0 on the frames after the request.
            if ( shakeOffsetLeft > 0 ) {
                shakeOffsetLeft++;
                if ( shakeOffsetLeft > 3 ) {
                    shakeOffsetLeft = -3;
                }
            } else if ( shakeOffsetLeft < 0 ) {
                shakeOffsetLeft++;
            }

            if ( shakeOffsetRight > 0 ) {
                shakeOffsetRight++;
                if ( shakeOffsetRight > 3 ) {
                    shakeOffsetRight = -3;
                }
            } else if ( shakeOffsetRight < 0 ) {
                shakeOffsetRight++;
            }
        }

        // calculate 
        int borderOffset = 18+7;

        // Positions are computed before the requests below are read, so a shake shows from the
        // frame after it was requested.
        int leftX = borderOffset-Math.abs(shakeOffsetLeft);

        int rightX = Screen.width-19-7-wideArrows.getWidth()+Math.abs(shakeOffsetRight);
        // Centres the arrows vertically within an edge-button-high row.
        int offsetY = h+(edgeButton.getHeight()-wideArrows.getHeight())/2;

        // check for "trigger" flags
        if ( shakeLeftRequested ) {
            // Setting 1 starts the cycle; the request is consumed so it fires only once.
            shakeOffsetLeft = 1;
            shakeLeftRequested = false;
            shaking = true;
        }
        if ( shakeRightRequested ) {
            shakeOffsetRight = 1;
            shakeRightRequested = false;
            shaking = true;
        }

        wideArrows.setFrame(0); // left
        wideArrows.setPosition(leftX, offsetY);
        wideArrows.paint(g);

        wideArrows.setFrame(1); // right
        wideArrows.setPosition(rightX, offsetY);
        wideArrows.paint(g); 

        // reset flags
        if ( shaking && shakeOffsetLeft == 0 && shakeOffsetRight == 0 ) {
            // Shaking ends only when both arrows are back at 0, so one arrow's shake keeps the
            // other's update running.
            shaking = false;
        }
    }


    //SHOP:
    public static void drawShopTop (Graphics g) {
        // Tiles the header centre across the top and then draws both edge frames over it, so tiles
        // that run past the edges are covered.
        int edgeWidth = shopTopEdge.getWidth();
        int centerWidth = Screen.width - edgeWidth*2;
        // The tiling bound is the start of the right edge plus half the width of the shop bar
        // centre image.
        int x = edgeWidth+centerWidth+shopPanelBarCenter.getWidth()/2;
        int m = shopTopCenter.getWidth();

        for ( int n = edgeWidth; n < x; n += m ) {
            g.drawImage(shopTopCenter, n, 0, Graphics.TOP|Graphics.LEFT);
        }

        // Frame 0 is the left edge and frame 1 the right edge.
        shopTopEdge.setFrame(0); // left
        shopTopEdge.setPosition(0, 0);
        shopTopEdge.paint(g);

        shopTopEdge.setFrame(1); // right
        shopTopEdge.setPosition(Screen.width-edgeWidth, 0);
        shopTopEdge.paint(g);

        // The clip is widened to the full screen so the credits text is not cut.
        g.setClip(0, 0, Screen.width, Screen.height);
        TextRenderer.drawCentered("CREDITS: "+Profile.instance.credits, shopTopCenter.getHeight()/4+TextRenderer.textHeight/2, g);
        GfxUtil.restoreClip(g);
    }

    /**
     * Builds the shop robot from its parts, painted back to front: battery, rear girders, rear
     * arm, trunk, cable, head, front arm, front girders. The caller supplies each part's frame.
     */
    public static void drawShopRobot (Graphics g, int baseY, int batteryFrame, int girderFrame, int trunkFrame, int armFrame, int headFrame) {

        // The battery is centred horizontally and its top sits two battery heights above baseY;
        // every other part is placed from this x and y.
        int x = (Screen.width-shopBattery.getWidth())/2;
        int y = baseY-2*shopBattery.getHeight();

        shopBattery.setFrame(batteryFrame);
        shopBattery.setPosition(x, y);
        shopBattery.paint(g);

        int girderY = y-shopGirders2.getHeight();

        shopGirders2.setFrame(girderFrame);
        shopGirders2.setPosition(x+armOffsetX, girderY);
        shopGirders2.paint(g);

        // The arms and the trunk share a top set one third of the trunk height above the girders.
        int armY = girderY-shopTrunk.getHeight()/3;

        shopArm2.setFrame(armFrame);
        shopArm2.setPosition(x+armOffsetX, armY);
        shopArm2.paint(g);

        shopTrunk.setFrame(trunkFrame);
        shopTrunk.setPosition(x+trunkOffsetX, armY);
        shopTrunk.paint(g);

        // apply cable image
        g.drawImage(shopCable, x+trunkOffsetX+shopTrunk.getWidth(), girderY+shopArm2.getHeight()/2, Graphics.TOP|Graphics.LEFT);

        // The head sits on the trunk, overlapping it by one pixel.
        shopHead.setFrame(headFrame);
        shopHead.setPosition(x+headOffsetX, armY-shopHead.getHeight()+1);
        shopHead.paint(g);

        // The front arm and front girders are painted last so they cover the trunk and the rear
        // parts.
        shopArm1.setFrame(armFrame);    
        shopArm1.setPosition(x+arm2OffsetX, armY);
        shopArm1.paint(g);

        shopGirders1.setFrame(girderFrame);    
        shopGirders1.setPosition(x+girder1OffsetX, girderY);
        shopGirders1.paint(g);
    }

    /**
     * Draws a bar of width t at x, y by tiling the bar centre image and capping both ends with the
     * edge frames.
     */
    public static void paintShopBar (Graphics g, int x, int y, int t) {

        GfxUtil.saveClip(g);
        g.setClip(x, y, t, shopPanelBarCenter.getHeight());

        // The tiling bound runs half a tile past the bar, and the clip cuts the excess; x = 10, t
        // = 100 and a 16-pixel tile give tiles from 10 to 106.
        int w = x + t + shopPanelBarCenter.getWidth()/2;
        int m = shopPanelBarCenter.getWidth();

        for ( int n = x; n < w; n += m ) {
            g.drawImage(shopPanelBarCenter, n, y, Graphics.TOP|Graphics.LEFT);
        }

        // The edges are drawn after the tiles so they cover the tile ends.
        shopPanelBarEdge.setFrame(0); // left
        shopPanelBarEdge.setPosition(x, y);
        shopPanelBarEdge.paint(g);

        shopPanelBarEdge.setFrame(1); // right
        shopPanelBarEdge.setPosition(x+t-shopPanelBarEdge.getWidth(), y);
        shopPanelBarEdge.paint(g);

        GfxUtil.restoreClip(g);
    }


    //GAME:
    // status panel
    public static void drawStatusPanel (Graphics g, Level level) {

        // The full-width top strip comes first; the edges, gauge, decor and numbers are drawn over
        // it.
        drawButtonCenter(g, 0, 0, Screen.width, false);

        GfxUtil.saveClip(g);

        int w = statusButtons.getWidth();

        // The gauge area is the status sprite width plus a quarter, and the edge caps sit just
        // outside it; a 240 screen and an 80-pixel sprite give rw = 100 and off = 70 minus the
        // edge width.
        int rw = w+w/4;
        int off = (Screen.width-rw)/2-edgeButton.getWidth();

        // left
        edgeButton.setFrame(0);
        // The same frame is mirrored for the left cap; the transform is reset before the right
        // cap, and other methods draw this shared sprite unmirrored.
        edgeButton.setTransform(Sprite.TRANS_MIRROR); // horizontal
        edgeButton.setPosition(off, 0);    
        edgeButton.paint(g);

        // right    
        edgeButton.setTransform(Sprite.TRANS_NONE);
        // Placed symmetrically to the left cap.
        edgeButton.setPosition(Screen.width-off-edgeButton.getWidth(), 0);        
        edgeButton.paint(g); 


        // The gauge is centred horizontally and vertically within the edge height.
        int x = (Screen.width-w)/2;
        int y = (edgeButton.getHeight()-statusButtons.getHeight())/2;

        // HERE ARE STATUS PANEL BUTTONS :)
        // main text background
        statusButtons.setFrame(0);    
        statusButtons.setPosition(x, y);
        statusButtons.paint(g);

        // filled part, clipped to the percentage
        statusButtons.setFrame(1);

        // Frame 1 is painted over frame 0, limited to a width that GfxUtil.scale derives from
        // powerLevel, 100 and the sprite width.
        int proportionalWidth = GfxUtil.scale(Game.instance.powerLevel, 100, statusButtons.getWidth());

        g.setClip(x, 0, proportionalWidth, Screen.height);
        statusButtons.paint(g); 
        // The clip is reset to the full screen before the decor is tiled.
        g.setClip(0, 0, Screen.width, Screen.height);  

        // STATUS BANNER
        // status decorations
        int sd_w = statusDecor.getWidth();
        // This is a y value: the decor strip sits at the bottom of the edge-button height.
        int sd_h = edgeButton.getHeight()-statusDecor.getHeight();
        int sd_x = Screen.width-sd_w;

        // The decor is tiled from the right edge leftward until it covers x = 0; a 240 screen with
        // a 64-pixel image draws at 176, 112, 48 and -16.
        do { // STATUS DECOR
            g.drawImage(statusDecor, sd_x, sd_h, Graphics.TOP|Graphics.LEFT);
            sd_x -= sd_w;
        } while ( sd_x > -sd_w );

        // update status numbers

        // top-left
        textBuffer.setLength(0);
        // Energy is left-padded with zeros to 5 digits, so 42 shows as "00042"; longer values are
        // not cut.
        textBuffer.append(level.levelState.energy);
        // The pad is inserted at the front, one zero at a time.
        while ( textBuffer.length() < 5 ) {
            textBuffer.insert(0, "0");        
        }

        // The left number is clipped to the area from x = 0 to the middle of the left cap, and the
        // right number to the mirrored area on the right.
        int cw = off+edgeButton.getWidth()/2;
        g.setClip(0, 0, cw, Screen.height);
        // The vertical text position is derived from the text height minus 4 and the edge height.
        int vo = TextRenderer.textHeight-4;

        TextRenderer.drawCentered(textBuffer.toString(), (edgeButton.getHeight()+vo)/2, g);


        // top-right
        int credits = level.levelState.credits;

        // Negative credits show as "0000".
        if ( credits < 0 ) {
            credits = 0;
        }

        textBuffer.setLength(0);
        textBuffer.append(credits);

        // Credits are padded to 4 digits.
        while ( textBuffer.length() < 4 ) {
            textBuffer.insert(0, "0");
        }

        g.setClip(Screen.width-cw, 0, cw, Screen.height);
        TextRenderer.drawCentered(textBuffer.toString(), (edgeButton.getHeight()+vo)/2, g);

        // remove clip region
        GfxUtil.restoreClip(g);

        // A combo is shown as "x" followed by combo + 1, so a combo of 2 shows "x3".
        if ( Game.instance.combo > 0 ) {
            textBuffer.setLength(0);
            textBuffer.append("x");
            textBuffer.append(Game.instance.combo+1);

            // Right-aligned, with each character taking the digit sprite width plus one pixel,
            // just above the decor strip.
            sd_x = Screen.width-textBuffer.length()*(smallNumbers.getWidth()+1);
            Enemies.drawNumbers(g, smallNumbers, textBuffer.toString(), sd_x, sd_h-smallNumbers.getHeight());

            // timer bar
            g.setColor(0xFFFF00);
            // The timer bar uses the screen width minus 2 as its full length and is inset one
            // pixel inside the decor strip.
            int barWidth = GfxUtil.scale(Game.instance.comboTimer, Game.instance.comboDuration(), Screen.width-2);

            g.fillRect(1, sd_h+1, barWidth, statusDecor.getHeight()-2);

        }
    }

    // bottom-left

    // x - touch x, y - touch y
    public static boolean hitLeftButton (int x, int y) {
        // Softkeys take three sevenths of the screen width with integer division first: 240 gives
        // 34 × 3 = 102.
        int w = Screen.width/7*3;

        if ( 
        // x-axis
        x > 0 && x < w && 
        // y-axis
        y > Screen.height-leftButtons.getHeight() && y < Screen.height 
        ) {
            return true;
        }
        return false;
    }

    public static void drawLeftSoftkey (Graphics g, boolean pressed) {
        // Draws the bottom-left softkey: the left cap sprite, a centre bar and a right edge ending
        // at three sevenths of the width.
        int w = Screen.width/7*3;        

        leftButtons.setFrame(pressed?1:0);
        leftButtons.setPosition(0, Screen.height-leftButtons.getHeight());        
        leftButtons.paint(g);

        // Same value as bottomBarY, computed again here.
        int y = Screen.height-centerButton.getHeight()+2;

        // center bar
        drawButtonCenter(g, leftButtons.getWidth(), y, w-(edgeButton.getWidth()+leftButtons.getWidth()) , pressed);
        // Frames 2 and 3 are the right-facing edge.
        edgeButton.setFrame(pressed?3:2); 
        edgeButton.setPosition(w-edgeButton.getWidth(), y);
        edgeButton.paint(g);    
    }

    public static void paintLeftButtonWithLabel (Graphics g, boolean border, String text) {
        // The softkey is always drawn unpressed here, and the label is clipped to its width.
        int w = Screen.width/7*3;
        int y = Screen.height-centerButton.getHeight()+2;

        // left BUTTON #1    
        drawLeftSoftkey(g, false);
        // The label is limited to the key's width so centred text does not spill into the rest of
        // the bar.
        g.setClip(0, 0, w, Screen.height);

        TextRenderer.drawCentered(text, y+rightButtons.getHeight()-(edgeButton.getHeight()+TextRenderer.textHeight)/2, g);
        // Resets the clip to the full screen instead of restoring the caller's clip.
        g.setClip(0, 0, Screen.width, Screen.height);
    }




    // bottom-right

    // x - touch x, y - touch y
    public static boolean isRightSoftkeyHit (int x, int y) {    
        // The mirror of hitLeftButton: the key covers the last three sevenths of the width.
        int w = Screen.width/7*3;
        // The height test uses the left key sprite.
        int v = Screen.width-w;

        if ( 
        // x-axis
        x > v && x < Screen.width && 
        // y-axis
        y > Screen.height - leftButtons.getHeight() && y < Screen.height 
        ) {
            return true;
        }
        return false;
    }

    public static void paintRightButton (Graphics g, boolean pressed) {
        int w = Screen.width/7*3;

        // The key starts at v, so the right softkey mirrors the left one.
        int v = Screen.width-w;    

        // The right cap sprite is anchored in the bottom-right corner.
        rightButtons.setFrame(pressed?1:0);
        rightButtons.setPosition(Screen.width-rightButtons.getWidth(), Screen.height-rightButtons.getHeight());
        rightButtons.paint(g);

        int y = Screen.height-centerButton.getHeight()+2;

        // center bar
        drawButtonCenter(g, (v+edgeButton.getWidth()), y, 
        Screen.width-(rightButtons.getWidth()+v+edgeButton.getWidth()), pressed);

        // Frames 0 and 1 are the left-facing edge, drawn at the key's left end.
        edgeButton.setFrame(pressed?1:0); 
        edgeButton.setPosition(v, y);
        edgeButton.paint(g);
    }

    public static void paintRightButtonWithLabel (Graphics g, boolean border, String text) {
        // The softkey is always drawn unpressed, and the label is clipped to the key's area before
        // the clip goes back to the full screen.
        paintRightButton(g, false);

        int w = Screen.width/7*3;

        int x = Screen.width-w;
        int y = Screen.height-centerButton.getHeight()+2;

        // right BUTTON #3
        g.setClip(x, 0, w, Screen.height);
        // The same vertical formula as the left label, so both labels line up.
        TextRenderer.drawCentered(text, y+rightButtons.getHeight()-(edgeButton.getHeight()+TextRenderer.textHeight)/2, g);
        g.setClip(0, 0, Screen.width, Screen.height);
    }

}
