/*
 * Shows a nine-row high score table for the current profile, lets the player type a name and
 * password on the phone keypad or a touch keypad, and exchanges scores with a score server over
 * HTTP. Rows live in parallel arrays indexed [profile][row], are restored from a record store in
 * the constructor and written back by saveRecords, and insertScore keeps them sorted by score and
 * renumbers their positions. An integer state picks what render draws and how keys and taps are
 * handled; setState changes it and starts or stops the thread whose run loop repaints, blinks the
 * cursor or scrolls the progress strip. Server requests are comma-separated commands passed
 * through xorChars and toHex, appended to the service URL and sent as GET; static package methods
 * expose the table and these requests to other classes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * render draws into the GameCanvas off-screen buffer and ends with flushGraphics; it is called
 * both from the input handlers and from the run loop.
 */
public final class HighScoreCanvas extends GameCanvas implements Runnable {

    private Graphics graphics = null;
    /**
     * The run loop continues only while this field holds the running thread, so nulling or
     * replacing it in setState or hideNotify ends the previous loop.
     */
    private Thread thread = null;
    private Font font = null;
    /**
     * Lines drawn centred by drawMessage; setState rebuilds them for states 3 to 8, so they must
     * exist before render reaches those states.
     */
    private Vector messageLines = null;
    private GameMidlet theme = null;

    //entry
    private StringBuffer nameBuf = new StringBuffer();
    /**
     * The name is edited in nameBuf and the password here; typing and deleting only touch the last
     * character, as the cursor is kept at the end.
     */
    private StringBuffer passBuf = new StringBuffer();
    /**
     * Flipped by run every 500 ms while a field is being edited, which makes the cursor blink.
     */
    private boolean cursorVisible = false;
    /**
     * Letters of the last multi-tap key, e.g. "ABC2" for key 2; charIndex selects from it. It
     * starts empty so the equals check in keyPressed never meets null.
     */
    private String keyChars = null;

    //list
    private String gameId = null;
    /**
     * 0 while the name field is edited, 1 while the password field is.
     */
    private int editMode = 0;
    /**
     * First index into every table array, and the suffix of the record store name "HS".
     */
    private int profileIndex = 0;
    /**
     * Length of the field being edited; 0 means an empty field, which turns the right label into
     * BACK and makes the back key leave the entry screen.
     */
    private int cursorPos = 0;
    /**
     * Highlighted row, 0 to 8; insertScore moves it onto a newly inserted row.
     */
    int selectedRow = 0;
    /**
     * Index into keyChars of the letter currently shown at the end of the field.
     */
    private int charIndex = 0;
    /**
     * Set to 1 and not changed here, so LEFT and RIGHT on the list leave profileIndex at 0.
     */
    private int profileCount = 0;
    /**
     * Stored as absolute values and compared with Math.abs(keyCode), so a key matches whatever its
     * sign.
     */
    private int fireKeyCode = 0;
    private int backKeyCode = 0;
    /**
     * Font height plus 3 px padding above and below the text.
     */
    private int rowHeight = 0;
    int titleY = 0;
    private int titleX = 0;
    private int fieldX = 0;
    private int fieldWidth = 0;
    public int nameColor = 0;
    public int nameFieldY = 0;
    private int passLabelY = 0;
    private int passLabelX = 0;
    public int passColor = 0;
    private int passFieldY = 0;
    private int passFieldX = 0;
    private int passFieldWidth = 0;
    private int state = 0;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * Horizontal shift of the progress strip, cycling from 0 to 2 * cellSize - 1.
     */
    private int animFrame = 0;
    /**
     * clipX, clipY and clipW bound the progress strip, which is cellSize tall.
     */
    private int clipX = 0;
    private int clipY = 0;
    private int clipW = 0;
    private int cursorColor = 0xFFFFFF;
    /**
     * Size of one progress strip square.
     */
    private int cellSize = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    private int contentWidth = 0;
    private int listHeight = 0;
    private int nextAction = 0;         //0 shows OK on the left softkey, otherwise BACK
    /**
     * Time of the last handled key press in entry mode; 0 forces the next press to start a new
     * character.
     */
    private long lastKeyTime = 0;

    //data
    private int[][] rankIds = null;         //unique score id
    private int[][] rankPositions = null;   //shown position on server
    private boolean[][] filled = null;      //score is filled
    private boolean[][] sent = null;    //true = score is uploaded to the server
    private String[][] names = null;
    private String[][] passwords = null;
    private int[][] scores = null;

    /**
     * Static, so the last confirmed name is offered as the default name for the next entry, also
     * in a new canvas.
     */
    private static String lastName = "";
    private static int spare = 0;
    /**
     * Copied into nextAction by the constructor; 1 makes the left label read BACK until startEntry
     * sets 0.
     */
    private static int defaultAction = 1;
    /**
     * A single touch keypad shared by all instances.
     */
    private static TouchInput touchInput = new TouchInput();
    /**
     * Static: the constructor replaces it with the JAD property when present, which changes it for
     * every instance.
     */
    private static String serviceUrl = "http://scores.example/scoreservice.php?a=";
    /**
     * Answers starting with this prefix count as success; it is five characters long, the amount
     * httpGet keeps when okAllowed is false.
     */
    private static String okPrefix = "ss:OK";
    private static String errorPrefix = "ss:ER";
    /**
     * -1 until saveRecords has added a record; after that the record is overwritten in place.
     */
    private int[] recordIds = null; //one id per profile

    //--------------------------------------------------

    private int countFilled() {
        // Counts rows of the current profile holding a locally entered score, 0 to 9.
        int count = 0;
        for (int row = 8; row >= 0; row--) if (filled[profileIndex][row]) count++;
        return count;
    }

    /**
     * A positive score qualifies if it beats the bottom row, or if fewer than three local scores
     * are stored, because insertScore then drops a placeholder row to make room. Example: bottom
     * row 200, two filled rows, score 150 gives true; with three filled rows it gives false.
     */
    public final boolean canInsert(int score) {
        if ((scores[profileIndex][8] < score || countFilled() < 3) && score > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Arrays are sized for one profile. Defaults are written before loadRecords, which either
     * overwrites them from the store or, when reading fails, saves them, so a complete table
     * exists either way.
     */
    public HighScoreCanvas(String gameId, GameMidlet theme, Font font, int fireKey, int backKey, int nextControl, int previousControl, int paintOffset, int contentWidth, int listHeight, int canvasWidth, int canvasHeight) {
        super(false);

        setFullScreenMode(true);

        this.gameId = gameId;
        this.theme = theme;
        this.font = font;

        //score server from the JAD, the default stays when absent
        String url = theme.getAppProperty("Score-Service-URL");
        if (url != null) serviceUrl = url;

        // Starts on the score list; setState is not called, so no animation thread runs yet.
        state = 2;
        profileCount = 1;
        offsetX = 18;
        offsetY = paintOffset;
        this.contentWidth = contentWidth;
        this.listHeight = listHeight;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        nextAction = defaultAction;
        fireKeyCode = Math.abs(fireKey);
        backKeyCode = Math.abs(backKey);

        keyChars = "";
        // Integer division rounds down to a multiple of 5: width 240 gives 240 / 50 = 4, times 5 =
        // 20.
        cellSize = getWidth() / 50 * 5;

        recordIds = new int[1];
        rankIds = new int[1][9];
        rankPositions = new int[1][9];
        filled = new boolean[1][9];
        sent = new boolean[1][9];
        names = new String[1][9];
        passwords = new String[1][9];
        scores = new int[1][9];

        //init scores: if not loaded, this will be used
        for (int profile = 0; profile < 1; profile++) {
            recordIds[profile] = -1;

            for (int result = 0; result < 9; result++) {
                rankIds[profile][result] = -1;
                rankPositions[profile][result] = result + 1;
                names[profile][result] = "Player";
                passwords[profile][result] = "";
                // Placeholders from 1800 at row 0 down to 200 at row 8; unfilled so insertScore
                // may drop them, and sent so the list offers SYNCH rather than SEND for them.
                scores[profile][result] = (9 - result) * 200;
                filled[profile][result] = false;
                sent[profile][result] = true;
            }
        }

        // Loads the store for profile 0, as profileIndex is still 0 here.
        loadRecords();

        profileIndex = 0;

        //Entry
        rowHeight = font.getHeight() + 6;

        // Each setter also moves its dependent coordinate: the title text 3 px right of the field,
        // the field one font height below its label.
        setFieldX(10);
        setTitleY(0);
        setPassFieldX(10);
        setPassLabelY(nameFieldY + rowHeight);

        int nextHeight = passFieldY + rowHeight;

        // Spreads free space into three equal gaps. Example: font height 10, offsetY 20,
        // listHeight 200: nextHeight = 52, diff = (220 - 52) / 3 = 56, so title at 56, name field
        // at 66, password label at 56 * 2 + 16 + 10 = 138, password field at 148.
        if (nextHeight < offsetY + listHeight) {
            int diff = ((offsetY + listHeight) - nextHeight) / 3; //spare
            setTitleY(diff);
            setPassLabelY(diff * 2 + rowHeight + font.getHeight());
        }

        nameColor = 0xFFFFFF;
        // Same margin on both sides: contentWidth 200 with fieldX 10 gives 180.
        fieldWidth = contentWidth - fieldX * 2;
        passColor = 0xFFFFFF;
        passFieldWidth = contentWidth - passFieldX * 2;

        // The strip sits one cell above the bottom edge and is inset by one cell plus 2 px on each
        // side: with cellSize 20 and a 240 x 320 canvas it spans x 22 to 218 at y 278.
        clipX = cellSize + 2;
        clipY = (canvasHeight - cellSize * 2) - 2;
        clipW = canvasWidth - cellSize * 2 - 4;
    }

    /**
     * Inserts the score as a filled, unsent row under the remembered name and opens name entry on
     * it; scores that do not qualify leave the list unchanged.
     */
    public final void startEntry(int score) {
        if (canInsert(score)) {
            setState(0);
            insertScore(-1, lastName, "", score, true, false);
            // Works because insertScore has just moved selectedRow onto the new row.
            loadEntry(names[profileIndex][selectedRow], passwords[profileIndex][selectedRow], 0);
            nextAction = 0; //OK by default
        }
    }

    //-----------------Paint------------------

    public final void render() {
        graphics = getGraphics();
        Graphics g = graphics;

        // Each case draws a full screen for one state; state 2 is the list, 0 and 1 the entry
        // fields, the rest messages.
        switch (state) {

            case 2: //score list
                theme.paintHud(g);

                //Text size
                int nameX = 3 + font.stringWidth("999") + 3;
                int iRankRight = 3 + font.stringWidth("999") + 3;

                //draw items
                int scrollOffset = 0;

                // Scrolls so that the selected row's bottom meets the list's bottom. Example:
                // rowHeight 16, listHeight 100, selectedRow 7: 16 * 8 = 128 > 100, so scrollOffset
                // = -28.
                if ((rowHeight * (selectedRow + 1)) > listHeight) {
                    scrollOffset += (listHeight - (rowHeight * (selectedRow + 1)));
                }

                g.translate(offsetX, offsetY + scrollOffset);
                g.setFont(font);

                // In translated coordinates the clip starts at -scrollOffset, which keeps the
                // visible window at offsetY on screen whatever the scroll.
                g.setClip(0, -scrollOffset, contentWidth, listHeight);

                // Once one row has been drawn as "...", all later rows are drawn in full;
                // gapSelected tells whether the highlight is on that "..." row.
                boolean gapShown = false;
                boolean gapSelected = false;
                int iScoreRight = contentWidth - 3 - 3;
                String scoreText = null;

                for (int i = 0; i < 9; i++) {
                    int rowY = rowHeight * i;

                    // A row is drawn in full when the next row's position is known and follows
                    // directly; otherwise it becomes a "..." row marking a jump. The i >= 8 test
                    // comes before the i + 1 reads, so index 9 is never touched.
                    if (gapShown || i >= 8 || (rankPositions[profileIndex][i + 1] != -1 && rankPositions[profileIndex][i + 1] <= rankPositions[profileIndex][i] + 1)) {
                        theme.paintPanel(g, 0, rowHeight * i, contentWidth, rowHeight, i == selectedRow);
                        scoreText = String.valueOf(scores[profileIndex][i]);
                        int scoreWidth = font.stringWidth(scoreText);

                        if (rankPositions[profileIndex][i] != -1) {
                            g.drawString(String.valueOf(rankPositions[profileIndex][i]), iRankRight - 3, rowY + 3, Graphics.RIGHT | Graphics.TOP);
                        }

                        String name = names[profileIndex][i];
                        int iTargetWidth = iScoreRight - scoreWidth - nameX;
                        int iLength = name.length();
                        // Tries the full name, then drops one character at a time and appends
                        // "...", until the text is narrower than the space left before the score.
                        // Example: "Alexander" becomes "Alexande...", then "Alexand..." and so on.
                        String shownName = null;

                        //shorten the name with "..." until it fits
                        for (int index = 0; index < iLength; index++) {
                            String strPossible = name.substring(0, iLength - index);
                            if (index > 0) {
                                strPossible = strPossible.concat("...");
                            }
                            if (font.stringWidth(strPossible) < iTargetWidth) {
                                shownName = strPossible;
                                break;
                            }
                        }
                        // When not even one character plus "..." fits, the first three characters
                        // (fewer for short names, none for an empty name) are drawn.
                        if (shownName == null) {
                            shownName = name.substring(0, iLength < 3 ? iLength : 3);
                        }
                        g.drawString(shownName, nameX, rowY + 3, Graphics.LEFT | Graphics.TOP);
                        g.drawString(scoreText, iScoreRight, rowY + 3, Graphics.RIGHT | Graphics.TOP);
                    } else {
                        // The "..." row shows neither rank nor score.
                        theme.paintPanel(g, 0, rowY, contentWidth, rowHeight, i == selectedRow);
                        g.drawString("...", nameX, rowY + 3, Graphics.LEFT | Graphics.TOP);
                        gapShown = true;
                        gapSelected = (i == selectedRow);
                    }
                }

                // Undoes the translation and clip so the labels are drawn in screen coordinates.
                g.translate(-offsetX, -offsetY - scrollOffset);
                g.setClip(0, 0, canvasWidth, canvasHeight);

                //Actions
                theme.drawLabel(g, (nextAction == 0) ? GameMidlet.texts.get("SC_OK") : GameMidlet.texts.get("SC_BACK"));
                // SEND is offered for an unsent row unless the "..." row is selected; otherwise
                // SYNCH.
                theme.drawCaption(g, (sent[profileIndex][selectedRow] == false && gapSelected == false) ? GameMidlet.texts.get("SC_SEND") : GameMidlet.texts.get("SC_SYNCH"));
                break;

            case 0: //enter name
            case 1: //enter password
                theme.paintHud(g);

                ////Entry
                //Name
                g.setFont(font);
                // The name part is drawn in states 0 and 1, so in state 1 the name stays visible
                // above the password.
                boolean isEditName = editMode == 0;

                g.setColor(nameColor);
                g.drawString(GameMidlet.texts.get("SC_ENTER_NAME"), titleX, titleY, Graphics.LEFT | Graphics.TOP);
                theme.paintBar(g, fieldX, nameFieldY, fieldWidth, rowHeight);

                g.drawString(nameBuf.toString(), fieldX + 3, nameFieldY + 3, Graphics.LEFT | Graphics.TOP);

                // The cursor is a vertical line after the last character of the field being
                // edited.
                if (isEditName && cursorVisible) {
                    int xPos = fieldX + 3 + font.stringWidth(nameBuf.toString());

                    g.drawLine(xPos, nameFieldY + 3, xPos, nameFieldY + 3 + font.getHeight());
                }

                //Pass
                if (state == 1) {
                    // Password label and field appear only in state 1.
                    g.setFont(font);
                    boolean isEditPass = editMode == 1;

                    g.setColor(passColor);
                    g.drawString(GameMidlet.texts.get("SC_ENTER_PASS"), passLabelX, passLabelY, Graphics.LEFT | Graphics.TOP);
                    theme.paintBar(g, passFieldX, passFieldY, passFieldWidth, rowHeight);

                    g.drawString(passBuf.toString(), passFieldX + 3, passFieldY + 3, Graphics.LEFT | Graphics.TOP);

                    if (isEditPass && cursorVisible) {
                        int xPos = passFieldX + 3 + font.stringWidth(passBuf.toString());

                        g.drawLine(xPos, passFieldY + 3, xPos, passFieldY + 3 + font.getHeight());
                    }
                }
                
                theme.drawLabel(g, GameMidlet.texts.get("SC_OK"));
                // Mirrors keyPressed: the back key leaves entry with an empty field and deletes a
                // character otherwise.
                theme.drawCaption(g, (cursorPos == 0) ? GameMidlet.texts.get("SC_BACK") : GameMidlet.texts.get("SC_CLEAR"));

                break;

            case 3: //verifying
            case 5: //sending
            case 8: //synchronizing

                theme.paintHud(g);
                drawMessage(g);

                // The progress strip is clipped to its band, and alternate squares are drawn
                // shifted by animFrame.
                g.setClip(clipX, clipY, clipW, cellSize);
                g.setColor(cursorColor);
                boolean odd = true;

                // Squares are drawn from x = animFrame across the whole width; as animFrame wraps
                // at two cells, the pattern seems to move right without a jump.
                for (int i = 0; i <= canvasWidth / cellSize; i++) {
                    if (odd) {
                        g.fillRect(i * cellSize + animFrame, clipY, cellSize, cellSize);
                    }
                    odd = !odd;
                }
                break;

            case 4: //password required
            case 6: //connection error
            case 7: //wrong password

                theme.paintHud(g);
                drawMessage(g);

                break;
        }

        flushGraphics();
    }

    /**
     * Centres the block vertically: 3 lines of height 10 on a 320 px canvas start at 160 - 15 =
     * 145.
     */
    private void drawMessage(Graphics gg) {
        //Centered message
        int iY = (canvasHeight >> 1) - (messageLines.size() * font.getHeight() >> 1);

        gg.setFont(font);

        for (int row = 0; row < messageLines.size(); row++) {
            gg.drawString((String) messageLines.elementAt(row), canvasWidth >> 1, iY, Graphics.HCENTER | Graphics.TOP);
            iY += font.getHeight();
        }
    }

    /**
     * The name field sits one font height below the title.
     */
    public final void setTitleY(int y) {
        titleY = y;
        nameFieldY = titleY + font.getHeight();
    }

    /**
     * The title is indented 3 px inside the field's left edge.
     */
    public final void setFieldX(int x) {
        fieldX = x;
        titleX = fieldX + 3;
    }

    /**
     * The password field sits one font height below its label.
     */
    public final void setPassLabelY(int y) {
        passLabelY = y;
        passFieldY = passLabelY + font.getHeight();
    }

    public final void setPassFieldX(int x) {
        passFieldX = x;
        passLabelX = passFieldX + 3;
    }

    //------------------Logics--------------------------

    protected final void pointerPressed(int x, int y) {

        //Alpha keypad
        if ((state == 0 || state == 1) && touchInput.hitTest(x, y)) {
            // In the entry states a tap on the touch keypad feeds one character; keyChars holds
            // just that character, so typeChar appends it at charIndex 0.
            keyChars = null;

            switch (state) {
                case 0:
                case 1:
                    keyChars = "" + touchInput.getKey();

                    // The key "~" acts as backspace.
                    if (keyChars.compareTo("~") == 0) { //backspace key
                        deleteChar(editMode);
                    } else {
                        typeChar(editMode, true);
                    }
                    render();
                    break;
            }
            // A keypad tap ends here and does not fall through to the softkey handling.
            return;
        }

        //Softkeys
        int softWidth = Screen.width >> 1;
        // Taps in the bottom strip, as tall as the edge button image, count as softkeys: the left
        // half as fire, the right half as back.
        int softHeight = Screen.height - Resources.edgeButton.getHeight();

        if (y > softHeight) {
            if (x <= softWidth) {
                keyPressed(fireKeyCode);
            } else if (x >= Screen.width - softWidth) {
                keyPressed(backKeyCode);
            }
        }

        switch (state) {
            case 2:
                // Same value as the rowHeight field.
                int rowHeight = 6 + font.getHeight();

                if (x > 0 && x < Screen.width) {
                    // A tap below the top of the selected row moves the selection down one row, a
                    // tap above it moves it up one row.
                    if (y > offsetY + selectedRow * rowHeight && y < (Screen.height - 30) && selectedRow < 8) {
                        selectedRow++;
                        render(); //without repaint
                    }
                    if (y > offsetY && y < offsetY + selectedRow * rowHeight && selectedRow > 0) {
                        selectedRow--;
                        render();
                    }
                }
                break;

            case 4:
                // Any tap on the password-required message opens password entry.
                if (x > 0 && x < Screen.width && y > 0 && y < Screen.height) {
                    setState(1);
                    loadEntry(names[profileIndex][selectedRow], passwords[profileIndex][selectedRow], 1);
                    render();
                }
                break;
        }

        repaint();
    }

    /**
     * Handles both real key presses and the softkey taps that pointerPressed forwards.
     */
    protected final void keyPressed(int keyCode) {

        switch (state) {
            case 0:
            case 1:
                // Digit keys set keyChars to their multi-tap group; other keys are handled as
                // navigation, fire or back.
                boolean isNumber = true;

                String prevKeyChars = keyChars;

                switch (keyCode) {
                    case KEY_NUM0:
                        keyChars = "0";
                        break;

                    case KEY_NUM1:
                        keyChars = "1";
                        break;

                    case KEY_NUM2:
                        keyChars = "ABC2";
                        break;

                    case KEY_NUM3:
                        keyChars = "DEF3";
                        break;

                    case KEY_NUM4:
                        keyChars = "GHI4";
                        break;

                    case KEY_NUM5:
                        keyChars = "JKL5";
                        break;

                    case KEY_NUM6:
                        keyChars = "MNO6";
                        break;

                    case KEY_NUM7:
                        keyChars = "PQRS7";
                        break;

                    case KEY_NUM8:
                        keyChars = "TUV8";
                        break;

                    case KEY_NUM9:
                        keyChars = "WXYZ9";
                        break;

                    default:
                        isNumber = false;
                        lastKeyTime = 0;
                        break;
                }

                // Pressing a different digit key starts a new character at once instead of
                // cycling.
                if (prevKeyChars.equals(keyChars) == false) {
                    lastKeyTime = 0;
                }

                //Typing
                if (lastKeyTime + 500 < System.currentTimeMillis()) {
                    // Presses more than 500 ms apart, or reset to 0, start a new character; a
                    // repeat of the same key within 500 ms cycles the last one. Example: 2 then 2
                    // quickly gives "B", a third time "C", a fourth "2", a fifth "A".
                    if (isNumber) { ////jesli jakis znak

                        typeChar(editMode, true);
                    } else { ////inaczej
                        // 9999 matches no game action, so fire and back keys are never taken for
                        // one.
                        int tempAction = 9999;      //nie-ustala jeszcze

                        if (Math.abs(keyCode) != fireKeyCode && Math.abs(keyCode) != backKeyCode) {
                            tempAction = getGameAction(keyCode);
                        }

                        // Back with an empty field returns to the list without saving the name.
                        if (cursorPos == 0 && Math.abs(keyCode) == backKeyCode) {
                            setState(2);
                            render();
                        } else if (cursorPos == 0 && tempAction == LEFT || Math.abs(keyCode) == backKeyCode) {
                            // Back with text deletes the last character.
                            deleteChar(editMode);
                        } else if (tempAction == DOWN) {
                            // DOWN in password mode moves from the name field to the password
                            // field, keeping both texts.
                            if (state == 1 && editMode == 0) {
                                loadEntry(nameBuf.toString(), passBuf.toString(), 1);
                            }
                        } else if (tempAction == UP) {
                            if (state == 1 && editMode == 1) {
                                loadEntry(nameBuf.toString(), passBuf.toString(), 0);
                            }
                        } else if (Math.abs(keyCode) == fireKeyCode) {
                            if (state == 1) {
                                // Confirming in password mode remembers the name and starts a
                                // TextEntryThread with this canvas.
                                lastName = names[profileIndex][selectedRow];

                                startTextEntry();
                            } else {
                                // Name-only mode: the name is stored in the table and the store,
                                // then the list is shown.
                                state = -1;
                                names[profileIndex][selectedRow] = nameBuf.toString();
                                lastName = names[profileIndex][selectedRow];

                                saveRecords();
                                setState(2);
                                render();
                            }
                        }
                    }
                } else { //same key within the delay: cycle the last character

                    // Cycles within the key's group, wrapping from its last letter to its first.
                    charIndex++;
                    if (charIndex == keyChars.length()) charIndex = 0;

                    typeChar(editMode, false);
                }

                render();
                // Stamped after handling so the next press of the same key is timed from this one.
                lastKeyTime = System.currentTimeMillis();
                break;

            case 2:
                int action = 9999;

                // 9999 keeps fire and back out of the direction tests below.
                if (Math.abs(keyCode) != fireKeyCode && Math.abs(keyCode) != backKeyCode) {
                    action = getGameAction(keyCode);
                }

                if (Math.abs(keyCode) == backKeyCode) {

                    boolean isEdition = false;
                    // Set when the selected row has a known position and the row below it has
                    // none.
                    if (selectedRow < 8) {
                        if (rankPositions[profileIndex][selectedRow] != -1 && rankPositions[profileIndex][selectedRow + 1] == -1) {
                            isEdition = true;
                        }
                    }

                    // Sending an unsent row needs a password: a stored one, one reused from the
                    // same player, or a prompt.
                    if (sent[profileIndex][selectedRow] == false && isEdition == false) {
                        if (passwords[profileIndex][selectedRow].equals("")) {
                            String name = names[profileIndex][selectedRow];
                            String foundPass = null;

                            //reuse the password of the same player if all entries agree
                            for (int row = 0; row < 9; row++) {
                                // Example: two filled rows for "Ann" with the same password give
                                // that password; different passwords, or none, lead to the prompt.
                                if (filled[profileIndex][row] && names[profileIndex][row].equals(name) && passwords[profileIndex][row].equals("") == false) {
                                    if (foundPass == null || foundPass.equals(passwords[profileIndex][row])) {
                                        foundPass = passwords[profileIndex][row];
                                    } else {
                                        foundPass = null;
                                        break;
                                    }
                                }
                            }

                            if (foundPass == null || foundPass.equals("")) {
                                setState(4);
                                render();
                                return;
                            }

                            passwords[profileIndex][selectedRow] = foundPass;
                        }

                        // The buffers are filled directly, without loadEntry, for the
                        // TextEntryThread.
                        nameBuf = new StringBuffer(names[profileIndex][selectedRow]);
                        passBuf = new StringBuffer(passwords[profileIndex][selectedRow]);

                        startTextEntry();
                    } else {
                        // Otherwise the table is synchronized by a SyncThread started in state 8.
                        setState(8);
                        SyncThread synchronizer = new SyncThread(this);
                        synchronizer.start();
                    }

                    break;
                } //back softkey

                // Fire leaves the list and returns to the game.
                if (Math.abs(keyCode) == fireKeyCode) {
                    theme.showGame();
                    return;
                } //fire softkey

                // Key 8 and key 2 also move the selection, for devices without direction keys.
                if (action == DOWN || keyCode == KEY_NUM8) {
                    if (selectedRow < 8) {
                        selectedRow++;
                        render();
                        return;
                    }
                } else if (action == UP || keyCode == KEY_NUM2) {
                    if (selectedRow > 0) {
                        selectedRow--;
                        render();
                        return;
                    }
                } else if (action == LEFT) {
                    if (profileIndex > 0) {
                        profileIndex--;
                        render();
                        return;
                    }
                } else if (action == RIGHT) {
                    if (profileIndex < profileCount - 1) {
                        profileIndex++;
                        render();
                        return;
                    }
                }
                break;

            // Any key on the password-required message opens password entry.
            case 4:
                setState(1);
                loadEntry(names[profileIndex][selectedRow], passwords[profileIndex][selectedRow], 1);

                render();
                return;

            case 6:

                // Any key after a connection error returns to the list.
                setState(2);
                render();
                return;

            case 7:

                // Any key after a wrong password asks for the password again.
                setState(4);
                render();
                return;

        } ////end switch
    }

    /**
     * Resets both buffers, selects the field by mode and puts the cursor at the end of that field.
     */
    private void loadEntry(String inputName, String pass, int mode) {
        nameBuf = new StringBuffer(inputName);
        passBuf = new StringBuffer(pass);
        editMode = mode;
        charIndex = 0;

        if (editMode == 0) {
            cursorPos = nameBuf.length();
        } else {
            cursorPos = passBuf.length();
        }
    }

    /**
     * The TextEntryThread gets this canvas.
     */
    private void startTextEntry() {
        TextEntryThread textEntry = new TextEntryThread(this);
        textEntry.start();
    }

    //dodaje znak
    private void typeChar(int mode, boolean newChar) {

        // Fields hold at most 8 characters. When full, a new key replaces the last character with
        // the first letter of its group: "ABCDEFGH" plus key 3 gives "ABCDEFGD".
        if (newChar && cursorPos < 8) {
            cursorPos++;
            charIndex = 0;
        } else {
            if (newChar) charIndex = 0; //full field: the new key replaces the last character
            newChar = false;
        }

        switch (mode) {
            case 0:

                if (newChar) {
                    nameBuf.append(keyChars.charAt(charIndex));
                } else {
                    nameBuf.setCharAt(cursorPos - 1, keyChars.charAt(charIndex));
                }
                break;

            case 1:

                if (newChar) {
                    passBuf.append(keyChars.charAt(charIndex));
                } else {
                    passBuf.setCharAt(cursorPos - 1, keyChars.charAt(charIndex));
                }
                break;
        }
    }

    /**
     * Removes the last character of the chosen field; nothing happens when it is empty.
     */
    private void deleteChar(int mode) {
        switch (mode) {
            case 0:

                if (cursorPos > 0) {
                    cursorPos--;
                    nameBuf.deleteCharAt(cursorPos);
                }
                break;

            case 1:

                if (cursorPos > 0) {
                    cursorPos--;
                    passBuf.deleteCharAt(cursorPos);
                }
                break;
        }
    }

    /**
     * Ends as soon as setState or hideNotify replaces or clears the thread field.
     */
    public final void run() {

        //Animation
        while (thread == Thread.currentThread()) {
            Thread.yield();
            render();

            switch (state) {
                case 0:
                case 1:

                    // Blinks the cursor at 500 ms per phase while a field is edited.
                    cursorVisible = !cursorVisible;

                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                    break;

                case 3:
                case 5:
                case 8:

                    // Moves the progress strip 1 px per 100 ms; wrapping at two cells matches the
                    // pattern's period.
                    animFrame++;
                    if (animFrame == cellSize * 2) {
                        animFrame = 0;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    /**
     * During verification the thread keeps running while the canvas is hidden.
     */
    protected final void hideNotify() {
        if (state == 3) return;

        thread = null;
    }

    protected final void showNotify() {
        if (state == 3) return;
        // Reapplies the current state, which restarts its thread and rebuilds its message.
        setState(state);
    }

    /**
     * States 0, 1, 3, 5 and 8 start a new animation thread, which also ends the old loop; all
     * others set thread to null and stop the loop.
     */
    private void setState(int newState) {
        state = newState;

        switch (state) {
            case 0:
            case 1:

                thread = new Thread(this);
                thread.start();
                return;

            case 3:
                // Messages are wrapped 20 px narrower than the content area.
                messageLines = wrapText(GameMidlet.texts.get("SC_VERIFICATION").toCharArray(), font, contentWidth - 20);

                thread = new Thread(this);
                thread.start();
                return;

            case 4:
                messageLines = wrapText(GameMidlet.texts.get("SC_PASS_FOR_USER").toCharArray(), font, contentWidth - 20);
                break;

            case 5:
                messageLines = wrapText(GameMidlet.texts.get("SC_SEND").toCharArray(), font, contentWidth - 20);

                thread = new Thread(this);
                thread.start();
                return;

            case 6:
                messageLines = wrapText(GameMidlet.texts.get("SC_CONNECTION_ERR").toCharArray(), font, contentWidth - 20);
                break;

            case 7:
                messageLines = wrapText(GameMidlet.texts.get("SC_WRONG_PASS").toCharArray(), font, contentWidth - 20);
                break;

            case 8:
                // The synchronizing text is shown as a single line, without wrapping.
                messageLines = new Vector();
                messageLines.addElement(GameMidlet.texts.get("SC_SYNCRONIZING"));

                thread = new Thread(this);
                thread.start();
                return;
        }
        thread = null;
    }

    //--------------------------------------------------

    private static Vector wrapText(char[] chars, Font font, int maxWidth) {
        // Breaks at spaces so that each line is narrower than maxWidth, and at newlines. Example:
        // if "one two" fits but "one two three" does not, the result is "one two" and "three".
        Vector messages = new Vector();

        int iLength = chars.length;
        int lineStart = 0;
        int index = 0;
        int lastSpace = 0;

        for (index = 0; index < iLength; index++) {
            if (' ' == chars[index] || '\n' == chars[index]) {

                // the line still fits
                if (font.charsWidth(chars, lineStart, index - lineStart) < maxWidth) {
                    if (chars[index] == '\n') { //hard split
                        messages.addElement(new String(chars, lineStart, index - lineStart));
                        lastSpace = lineStart = index + 1; //+1 because is after
                    } else {
                        lastSpace = index;
                    }
                    continue;
                }

                //break at the previous space
                messages.addElement(new String(chars, lineStart, lastSpace - lineStart));
                // The line up to the remembered space has been emitted; the next one starts after
                // it.
                lineStart = lastSpace + 1; //+1 because is after

                lastSpace = index;

                if (chars[index] == '\n') { //hard split
                    // A newline is read again so it is checked against the new, shorter line.
                    index--;
                }
            }
        }

        //rest string ?
        if (lineStart < iLength) {
            // The remaining text is one line when it fits; otherwise it is split once at the last
            // remembered space.
            if (font.charsWidth(chars, lineStart, chars.length - lineStart) < maxWidth) {
                messages.addElement(new String(chars, lineStart, iLength - lineStart));
            } else {
                messages.addElement(new String(chars, lineStart, lastSpace - lineStart));
                messages.addElement(new String(chars, lastSpace + 1, chars.length - lastSpace - 1)); //+1 because is after
            }
        }
        return messages;
    }

    //send score
    private int submitScore(int row) {
        // -1 means no answer or an error answer, 0 accepted, 1 any other answer.
        int result = -1;

        // Request fields: command, name, password, player id, score.
        String postString = "add,";

        postString = postString.concat(names[profileIndex][row]);
        postString = postString.concat(",");

        postString = postString.concat(passwords[profileIndex][row]);
        postString = postString.concat(",");

        postString = postString.concat(buildPlayerId()); //Unikalne id
        postString = postString.concat(",");

        postString = postString.concat(String.valueOf(scores[profileIndex][row]));

        // The command is encoded by xorChars and toHex and appended to the service URL.
        postString = serviceUrl + toHex(xorChars(postString.toCharArray()));
        String data = httpGet(postString, true);

        if (data != null && data.startsWith(errorPrefix) == false) {

            if (data.startsWith(okPrefix)) {
                result = 0;

                try {
                    // The number after the OK prefix is stored as the row's server id; an answer
                    // that does not parse still returns 0.
                    rankIds[profileIndex][selectedRow] = Integer.parseInt(data.substring(okPrefix.length()));
                } catch (Exception e) {
                    //invalid response
                }
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Finds the row holding a given server id, or -1.
     */
    private int findRankSlot(int id) {
        for (int row = 0; row < 9; row++) {
            if (rankIds[profileIndex][row] == id) {
                return row;
            }
        }
        return -1;
    }

    private void insertScore(int id, String player, String password, int playerScore, boolean full, boolean isSent) {
        // Index of the first row with a lower score, or -1 when none is lower.
        int row = findInsertIndex(playerScore);

        int iCount = countFilled();

        //make room by dropping the last unfilled row
        if ((full && iCount < 3) || (full == false && iCount <= 3)) {
            //find the last unfilled
            int remove = 8; //last index
            while (filled[profileIndex][remove]) remove--;

            //Shift bar
            for (int i = remove; i < 8; i++) {
                // With fewer than three local rows (three or fewer for server rows), the lowest
                // unfilled row is removed and the rows below move up. At most three filled rows
                // means at least six unfilled ones, so the search for remove stops.
                rankIds[profileIndex][i] = rankIds[profileIndex][i + 1]; //next one
                rankPositions[profileIndex][i] = -1;
                names[profileIndex][i] = names[profileIndex][i + 1];
                passwords[profileIndex][i] = passwords[profileIndex][i + 1];
                scores[profileIndex][i] = scores[profileIndex][i + 1];
                filled[profileIndex][i] = filled[profileIndex][i + 1];
                sent[profileIndex][i] = sent[profileIndex][i + 1];
            }
            // Score 0 lets any positive score land at least in the last row.
            scores[profileIndex][8] = 0;

            //new_row
            row = findInsertIndex(playerScore);
        }

        // Scores that are not above any row are not inserted.
        if (row == -1) return;

        //Insert the record
        for (int i = 7; i >= row; i--) {
            // Rows from row to 7 move down one place; the old row 8 is lost.
            rankIds[profileIndex][i + 1] = rankIds[profileIndex][i]; //next one
            rankPositions[profileIndex][i + 1] = rankPositions[profileIndex][i];
            names[profileIndex][i + 1] = names[profileIndex][i];
            passwords[profileIndex][i + 1] = passwords[profileIndex][i];
            scores[profileIndex][i + 1] = scores[profileIndex][i];
            filled[profileIndex][i + 1] = filled[profileIndex][i];
            sent[profileIndex][i + 1] = sent[profileIndex][i];
        }

        rankIds[profileIndex][row] = id;
        rankPositions[profileIndex][row] = row + 1;
        names[profileIndex][row] = player;
        passwords[profileIndex][row] = password;
        scores[profileIndex][row] = playerScore;
        filled[profileIndex][row] = full;
        sent[profileIndex][row] = isSent;

        // The new row becomes the selection.
        selectedRow = row;

        //Renumber positions; trailing filled rows from index 6 on get an unknown position
        boolean hide = false;

        // Walking up from the bottom, filled rows at index 6 to 8 with only filled rows below them
        // get position -1. Example: rows 7 and 8 filled, row 6 unfilled: rows 8 and 7 get -1, row
        // 6 gets 7, rows above get i + 1.
        for (int i = 8; i >= 0; i--) {
            if (i < 6 || hide || filled[profileIndex][i] == false) {
                rankPositions[profileIndex][i] = i + 1;
            } else {
                rankPositions[profileIndex][i] = -1;
            }

            if (filled[profileIndex][i] == false) hide = true;
        }
    }

    /**
     * Changes the array in place: each char is XORed with the previous original char, the first
     * with the length. Example: "ab" (97, 98) becomes 97 ^ 2 = 99 and 98 ^ 97 = 3.
     */
    private static char[] xorChars(char[] chars) {
        char previous = (char) chars.length;

        for (int index = 0; index < chars.length; index++) {
            char current = chars[index]; //store
            chars[index] = (char) (chars[index] ^ previous); //overwite
            previous = current;
        }
        return chars;
    }

    /**
     * Writes "0x" and two uppercase hex digits per char from its low eight bits; the chars 99 and
     * 3 give "0x6303".
     */
    private static String toHex(char[] chars) {
        String str = "0x";

        for (int index = 0; index < chars.length; index++) {
            // Bits 4 to 7 first, then bits 0 to 3; 48 is '0' and 65 is 'A' in ASCII.
            byte b = (byte) ((chars[index] >> 4) & 0xF);
            if (b < 10) str = str.concat(((char) (48 + b)) + "");
            else str = str.concat(((char) (65 + (b - 10))) + "");

            b = (byte) (chars[index] & 0xF);
            if (b < 10) str = str.concat(((char) (48 + b)) + "");
            else str = str.concat(((char) (65 + (b - 10))) + "");
        }
        return str;
    }

    /**
     * Profile 0 sends the game id alone, profile 1 the game id plus "2", and so on.
     */
    private String buildPlayerId() {
        //game id, with the profile number appended for profiles after the first
        return gameId + (profileIndex > 0 ? String.valueOf(profileIndex + 1) : "");
    }

    //new row
    private int findInsertIndex(int score) {
        // A strictly greater score is needed, so a tie goes below the existing row: 900 against
        // 1800, 1600, 1400, 1200, 1000, 800 gives row 5.
        for (int row = 0; row < 9; row++) {
            if (score > scores[profileIndex][row]) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Empty pieces between adjacent separators are kept, a trailing separator adds none, and an
     * empty string gives an empty Vector: "a||b" gives "a", "", "b".
     */
    private static Vector splitString(String inputString, char separator) {
        Vector messages = new Vector();
        
        char[] chars = inputString.toCharArray();
        int lineStart = 0;

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == separator) {
                String rowStr = new String(chars, lineStart, i - lineStart);
                lineStart = i + 1;

                messages.addElement(rowStr);
            }
        }
        if (lineStart < chars.length) messages.addElement(new String(chars, lineStart, chars.length - lineStart));
        return messages;
    }

    /**
     * Returns the response body as a string, or null if opening, reading or any other step throws.
     */
    private static String httpGet(String url, boolean okAllowed) {
        HttpConnection connection = null;
        InputStream stream = null;

        StringBuffer data = new StringBuffer();
        try {
            connection = (HttpConnection) Connector.open(url);
            if (connection == null) new Exception();

            connection.setRequestMethod(HttpConnection.GET);

            stream = connection.openInputStream();
            int b;

            while ((b = stream.read()) != -1) {
                //only the first 5 characters unless the whole answer is wanted
                if (data.length() < 5 || okAllowed) {
                    // When okAllowed is false, the rest of the body is still read but not kept.
                    data.append((char) b);
                }
            }
            Thread.yield();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on the null return too, closing stream and connection.
            try {
                if (stream != null) stream.close();
                if (connection != null) connection.close();
            } catch (IOException ex) {
            }
        }
        return data.toString();
    }

    //Save
    private void loadRecords() {
        // Field order must match saveRecords exactly: per row id, position, name, password, score,
        // filled, sent, then lastName.
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("HS" + profileIndex, false);
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);

            // The first record of the store holds the whole table; its id is kept for saveRecords.
            recordIds[profileIndex] = re.nextRecordId();

            byte[] result = recordStore.getRecord(recordIds[profileIndex]);//wybiera rekord id

            DataInputStream in = new DataInputStream(new ByteArrayInputStream(result));

            for (int rank = 0; rank < 9; rank++) {
                rankIds[profileIndex][rank] = in.readInt();
                rankPositions[profileIndex][rank] = in.readInt();
                names[profileIndex][rank] = in.readUTF();
                passwords[profileIndex][rank] = in.readUTF();
                scores[profileIndex][rank] = in.readInt();
                filled[profileIndex][rank] = in.readBoolean();
                sent[profileIndex][rank] = in.readBoolean();
            }
            lastName = in.readUTF();

            recordStore.closeRecordStore();
        } catch (Exception e) {
            // A missing store, an empty store or short data lead to saving the table as it is now,
            // which creates the store.
            saveRecords();
        } finally {
            try {
                // A second close, or close on a null store, throws and is ignored.
                recordStore.closeRecordStore();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Any failure is ignored, so the table stays in memory only.
     */
    public final void saveRecords() {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("HS" + profileIndex, true);

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteStream);

            for (int rank = 0; rank < 9; rank++) {
                out.writeInt(rankIds[profileIndex][rank]);
                out.writeInt(rankPositions[profileIndex][rank]);
                out.writeUTF(names[profileIndex][rank]);
                out.writeUTF(passwords[profileIndex][rank]);
                out.writeInt(scores[profileIndex][rank]);
                out.writeBoolean(filled[profileIndex][rank]);
                out.writeBoolean(sent[profileIndex][rank]);
            }
            out.writeUTF(lastName);

            // The first save adds a record and keeps its id; later saves overwrite that record.
            if (recordIds[profileIndex] == -1) { //stwórz nowy rekord, zapisuje
                recordIds[profileIndex] = recordStore.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);//id brane
            } else {
                recordStore.setRecord(recordIds[profileIndex], byteStream.toByteArray(), 0, byteStream.toByteArray().length);//wybiera id
            }
            recordStore.closeRecordStore();

        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Throwable t) {
            }
        }
    }

    //-------------- Entry point --------------------

    static int synchronize(HighScoreCanvas canvas) {
        // Returns -1 for no answer or a non-OK answer and 1 otherwise; changes stay in memory, as
        // nothing here calls saveRecords.
        int result = -1;
        // Empty name and password fields keep the same field layout as the add command.
        String postString = "synchronize,,,";

        postString = postString.concat(canvas.buildPlayerId());
        postString = serviceUrl + toHex(xorChars(postString.toCharArray()));

        String data = httpGet(postString, true);
        if (data == null) return result;

        if (data.startsWith(okPrefix)) {
            data = data.substring(okPrefix.length());
            Vector rows = splitString(data, '|');

            // An OK answer with nothing after the prefix leaves the table as it is.
            if (rows.size() == 0) return 1; //no items from server

            int iCount = canvas.countFilled();
            //keep only as many server rows as there are unfilled slots
            while (rows.size() > 9 - iCount) { //remove from server last
                // Keeps no more server rows than there are non-local rows; the last rows of the
                // answer are dropped.
                rows.removeElementAt(rows.size() - 1);
            }
            //add my missing rows
            Vector items = null;
            String playerRaw = null;

            int iId = 0;
            String sName = null;
            int iScore = 0;
            int slot = -1;

            for (int row = 0; row < rows.size(); row++) {
                playerRaw = (String) rows.elementAt(row); //ID,Name,Score
                items = splitString(playerRaw, ','); //(ID)(,)(Name)(,)(Score)

                // Each row is "id,name,score"; a number that does not parse throws out of this
                // method.
                iId = Integer.parseInt((String) items.elementAt(0)); //Unique id
                sName = (String) items.elementAt(1);
                iScore = Integer.parseInt((String) items.elementAt(2));

                // Server rows already in the table by id are skipped; new ones go in as unfilled
                // and sent.
                slot = canvas.findRankSlot(iId);
                if (slot == -1) { //lista nie zawiera takiego
                    canvas.insertScore(iId, sName, "", iScore, false, true); //(rankId, name, pass, score, full, sent)
                }
            }

            //ask the server for positions that are not known yet
            boolean fetch = false;
            String getString = "getpos";
            items = new Vector();

            // Rows with an id but no known position are collected bottom to top, and their ids are
            // listed in the same order in a "getpos" request.
            for (int row = 8; row >= 0; row--) {
                if (canvas.rankPositions[canvas.profileIndex][row] == -1 && canvas.rankIds[canvas.profileIndex][row] != -1) { //position of record is not known and there is a record
                    getString = getString.concat("," + canvas.rankIds[canvas.profileIndex][row]);

                    items.addElement(new Integer(row));
                    fetch = true;
                }
            }

            if (fetch) {
                String url = serviceUrl + toHex(xorChars(getString.toCharArray()));
                data = httpGet(url, true);

                if (data != null && data.startsWith(okPrefix)) {
                    data = data.substring(okPrefix.length()); //remove the prefix
                    Vector positions = splitString(data, ',');

                    int position = 0;

                    for (int row = 0; row < positions.size(); row++) {

                        // Answers are matched to rows by order, and extra ones are ignored.
                        if (row >= items.size()) {
                            continue;
                        } //server sent more results
                        position = Integer.parseInt((String) positions.elementAt(row));

                        // Positions of 0 or less leave the row at -1.
                        if (position > 0) { //positions start from 1
                            int currentSlot = ((Integer) items.elementAt(row)).intValue();
                            canvas.rankPositions[canvas.profileIndex][currentSlot] = position;
                        }
                    }
                }
            }
            result = 1;
        }
        return result;
    }

    /**
     * The following static methods give other classes in the package access to this canvas; the
     * arrays and buffers are returned as they are, so writes to them change the table.
     */
    static void setStateOf(HighScoreCanvas canvas, int state) {
        canvas.setState(state);
    }

    static StringBuffer getNameBuffer(HighScoreCanvas canvas) {
        return canvas.nameBuf;
    }

    static StringBuffer getPassBuffer(HighScoreCanvas canvas) {
        return canvas.passBuf;
    }

    /**
     * Sends "valid,player,password"; -1 means no answer, 0 accepted, 1 anything else.
     */
    static int validate(HighScoreCanvas canvas, String player, String password) {
        String postString = "valid,";
        postString = postString.concat(player);
        postString = postString.concat(",");
        postString = postString.concat(password);

        String url = serviceUrl + toHex(xorChars(postString.toCharArray()));
        // Only the first five characters are kept, so an answer that starts with the OK prefix
        // equals it exactly.
        String data = httpGet(url, false);

        if (data == null) {
            return -1;
        }
        if (data.equals(okPrefix)) {
            return 0;
        }

        return 1; //Wrong pass
    }

    static String[][] getNames(HighScoreCanvas canvas) {
        return canvas.names;
    }

    static int getSlot(HighScoreCanvas canvas) {
        return canvas.profileIndex;
    }

    static int getSelectedRow(HighScoreCanvas canvas) {
        return canvas.selectedRow;
    }

    static String[][] getPasswords(HighScoreCanvas canvas) {
        return canvas.passwords;
    }

    static int submitScoreOf(HighScoreCanvas canvas, int row) {
        return canvas.submitScore(row);
    }

    static boolean[][] getSent(HighScoreCanvas canvas) {
        return canvas.sent;
    }
}
