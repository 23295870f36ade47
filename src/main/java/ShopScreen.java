/*
 * Runs the upgrade shop: items from a fifteen-entry price table, each one tier of a robot part,
 * shown four at a time in a scrolling row under a preview of the robot built from the current part
 * levels. update loads the shop images once, then advances two looping animation counters every
 * frame. handleInput moves the selection, buys the selected item or returns to a new CareerScreen,
 * and handlePointer maps taps onto the same KeyHandler flags. An item index splits into part =
 * index % 5 (head, trunk, arms, gears, battery, as the level switch shows) and tier = index / 5.
 * Purchases spend Profile credits and raise the part levels kept in the Game instance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ShopScreen implements GameScreen {
    private Canvas canvas;

    /**
     * 0 loads resources on the first update and 1 is the running shop; input and drawing happen
     * only in state 1.
     */
    private int state;
    /**
     * Passed twice to drawButtonCenter; it is set to a third of the screen width when the
     * resources load.
     */
    private int centerX;

    /**
     * Price per item index. Tier-0 entries cost 0, and isForSale offers only the tier one above a
     * part's current level. Example: index 7 is arms tier 1 and costs 5000.
     */
    private int[] prices = new int[]{0, 0, 0, 0, 0, 2000, 4000, 5000, 6000,
        8000, 5000, 10000, 12000, 14000, 18000};
    /**
     * X positions of the arrow image along the robot bars; update steps animIndex through them,
     * three updates per position.
     */
    private int[] frameXOffsets = new int[]{29, 40, 51, 63, 74, 85, 96, 108,
        119, 130, 141, 152};

    /**
     * Runs 0..33, i.e. (12 - 1) * 3, so animIndex / 3 stays within 0..11 before wrapping to 0.
     */
    private int animIndex;
    /**
     * Cycles through -9..9; render uses its absolute value / 3, which gives a 0..3 px bob of the
     * robot.
     */
    private int bobOffset;
    private int selectedItem;
    /**
     * Index of the leftmost of the four visible items; handleInput keeps selectedItem within
     * scrollOffset..scrollOffset + 3.
     */
    private int scrollOffset;

    ShopScreen(Canvas canvas) {
        this.animIndex = 0;
        this.bobOffset = 0;

        this.selectedItem = 0;
        this.scrollOffset = 0;

        this.canvas = canvas;

        state = 0;
    }

    /**
     * An item can be bought only when its tier is exactly one above its part's current level, so
     * tiers must be bought in order. Example: with trunkLevel 0, index 6 (trunk tier 1) is for
     * sale, but index 11 (tier 2) and index 1 (tier 0) are not.
     */
    private static boolean isForSale(int itemIndex) {
        switch (itemIndex % 5) {
            case 0:
                if (itemIndex / 5 == Game.instance.headLevel + 1) {
                    return true;
                }

                return false;
            case 1:
                if (itemIndex / 5 == Game.instance.trunkLevel + 1) {
                    return true;
                }

                return false;
            case 2:
                if (itemIndex / 5 == Game.instance.armsLevel + 1) {
                    return true;
                }

                return false;
            case 3:
                if (itemIndex / 5 == Game.instance.gearsLevel + 1) {
                    return true;
                }

                return false;
            case 4:
                if (itemIndex / 5 == Game.instance.batteryLevel + 1) {
                    return true;
                }

                return false;
            default:
                return false;
        }
    }

    /**
     * State 0 runs on the first update only. In state 1 every update advances both animations and
     * repaints; the fall-through into default just returns.
     */
    public final void update(long elapsedMs) {
        switch (state) {
            case 0:
                centerX = Screen.width / 3;
                Resources.loadShopResources();
                state = 1;
                canvas.repaint();
                canvas.serviceRepaints();
                break;
            case 1:
                if (animIndex < (frameXOffsets.length - 1) * 3) {
                    ++animIndex;
                } else {
                    animIndex = 0;
                }

                if (bobOffset < 9) {
                    ++bobOffset;
                } else {
                    bobOffset = -9;
                }

                canvas.repaint();
                canvas.serviceRepaints();
            default:
                return;
        }
    }

    /**
     * Handles each set flag in turn: left, right, fire, then the left soft key, so several can act
     * in one call. Nothing is handled until the shop resources have loaded (state 1).
     */
    public final void handleInput() {
        if (state != 1) {
            return;
        }

        if (KeyHandler.left) {
            // Moving left past the window's first item scrolls the window one step left.
            if (selectedItem > 0) {
                --selectedItem;

                if (scrollOffset > selectedItem) {
                    --scrollOffset;
                }
            }

            // The shake request is set even when the selection is already at the first item.
            Resources.shakeLeftRequested = true;
            canvas.repaint();
            canvas.serviceRepaints();
        }

        if (KeyHandler.right) {
            // The last selectable index comes from the shop robot sprite's raw frame count.
            // Passing the fourth visible slot scrolls the window right. Example: selectedItem
            // going from 3 to 4 with scrollOffset 0 gives 0 + 3 < 4, so scrollOffset becomes 1.
            if (selectedItem < (Resources.shopRobot.getRawFrameCount() - 1)) {
                ++selectedItem;

                if ((scrollOffset + 4 - 1) < selectedItem) {
                    ++scrollOffset;
                }
            }

            Resources.shakeRightRequested = true;
            canvas.repaint();
            canvas.serviceRepaints();
        }

        // A purchase needs enough credits and a for-sale item. Raising the part level makes the
        // item owned (tier <= level) and puts the next tier on sale. Example: with 5000 credits,
        // item 5 and headLevel 0, credits become 3000 and headLevel 1.
        if (KeyHandler.fire && Profile.instance.credits >= prices[selectedItem] &&
            isForSale(selectedItem)) {
            Profile.instance.credits -= prices[selectedItem];
            GameMidlet.player.play(GameMidlet.coinsSound, 1);

            switch (selectedItem % 5) {
                case 0:
                    ++Game.instance.headLevel;
                    break;
                case 1:
                    ++Game.instance.trunkLevel;
                    break;
                case 2:
                    ++Game.instance.armsLevel;
                    break;
                case 3:
                    ++Game.instance.gearsLevel;
                    break;
                case 4:
                    ++Game.instance.batteryLevel;
                    break;
                default:
                    break;
            }
        }

        // Returns to the career map through a new CareerScreen; this screen drops its own
        // reference and frees its images before asking the garbage collector to run.
        if (KeyHandler.softLeft) {
            GameScreen2.careerScreen = new CareerScreen(canvas);
            GameScreen2.currentScreen = GameScreen2.careerScreen;
            GameScreen2.shopScreen = null;
            Resources.releaseShopResources();
            System.gc();
        }
    }
    public final void onKeyEvent(int keyCode) {
    }

    /**
     * Draws the workshop from top to bottom: background and top frame, particles and the robot
     * preview above the bars, then the item panel, price, description and buttons.
     */
    public final void render(Graphics graphics) {
        switch (state) {
            case 1:
                graphics.setColor(0x94999D);
                graphics.fillRect(0, 0, Screen.width, Screen.height);

                // The top-edge height minus 8 places the background under the top frame. The
                // variable then becomes the background's lower edge less 4, the baseline for the
                // robot and the bars.
                int shopTopEdgeY = Resources.shopTopEdge.getHeight() -
                                   8;
                graphics.drawImage(Resources.background, 0, shopTopEdgeY, Graphics.TOP | Graphics.LEFT);
                Resources.drawShopTop(graphics);

                shopTopEdgeY = shopTopEdgeY +
                               (Resources.background.getHeight() - 4);
                int xCenter = (Screen.width - Resources.shopBattery.
                               getWidth()) / 2;
                int barY = Resources.shopBars.getHeight() +
                           (Math.abs(bobOffset) / 3);
                // Each render adds two white particles, jittered around 14 and 76 px right of a
                // position centred for the battery image, at the bobbing baseline minus the
                // battery image height; SpriteDrawer.paint draws them.
                SpriteDrawer.addParticle(xCenter + 14 + GfxUtil.randomRange(7),
                               (shopTopEdgeY - barY) -
                               Resources.shopBattery.getHeight(), 0,
                               15 + GfxUtil.random(5), 0, -GfxUtil.random(3), 1, 0xFFFFFF,
                               8 + GfxUtil.random(4));
                SpriteDrawer.addParticle(xCenter + 76 + GfxUtil.randomRange(7),
                               (shopTopEdgeY - barY) -
                               Resources.shopBattery.getHeight(), 0,
                               15 + GfxUtil.random(5), 0, -GfxUtil.random(3), 1, 0xFFFFFF,
                               8 + GfxUtil.random(4));
                SpriteDrawer.paint(graphics);

                // The robot preview is drawn from the current part levels and raised by the bar
                // image height plus the bob.
                Resources.drawShopRobot(graphics, shopTopEdgeY - barY, Game.instance.batteryLevel,
                                         Game.instance.gearsLevel, Game.instance.trunkLevel,
                                         Game.instance.armsLevel, Game.instance.headLevel);


                graphics.drawImage(Resources.shopBars, Screen.width / 2,
                                   shopTopEdgeY, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawImage(Resources.shopBarArrows,
                                   frameXOffsets[animIndex / 3], shopTopEdgeY - 3,
                                   Graphics.LEFT | Graphics.BOTTOM);

                // Panel layout: titleBarY and actionBarY come from the button images. panelHeight
                // holds a y coordinate (the panel's lower edge), so fill heights are taken as
                // panelHeight - panelTop.
                int titleBarY = Screen.height - Resources.leftButtons.getHeight();
                int actionBarY = Resources.bottomBarY - Resources.centerButton
                                 .getHeight() + 2;
                int panelTop = titleBarY - Resources.shopPanelLeft.getHeight() +
                               6;
                int panelHeight = actionBarY - Resources.shopPanelBarCenter.
                                  getHeight();
                int panelLeft = Resources.shopPanelLeft.getWidth();
                int panelWidth = Screen.width -
                                 (Resources.shopPanelLeft.getWidth() +
                                  Resources.shopPanelRight.getWidth());

                graphics.setColor(0x2F719C);
                graphics.fillRect(panelLeft, panelTop, panelWidth,
                                  panelHeight - panelTop);

                graphics.setColor(0x388CC2);
                graphics.fillRect(0,
                                  panelTop +
                                  Resources.shopPanelBarCenter.getHeight() + 6,
                                  Screen.width,
                                  ((panelHeight - panelTop) - 9) - 6 - 3);
                graphics.fillRect(panelLeft,
                                  panelTop +
                                  Resources.shopPanelBarCenter.getHeight(),
                                  panelWidth, 1);
                graphics.fillRect(panelLeft, panelHeight - 1, panelWidth, 1);

                graphics.drawImage(Resources.shopPanelLeft, 0, titleBarY, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawImage(Resources.shopPanelRight, Screen.width,
                                   Screen.height -
                                   Resources.rightButtons.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);

                Resources.paintShopBar(graphics, panelLeft, panelTop,
                                       panelWidth);
                Resources.paintShopBar(graphics, panelLeft, panelHeight,
                                       panelWidth);
                int startY = panelTop +
                             (panelHeight - panelTop -
                              Resources.shopRobot.getHeight()) / 2 +
                             Resources.shopPanelBarCenter.getHeight() / 2;
                int startX = panelLeft;
                // Splits the width left over after the four item images into three equal gaps.
                // Example: screen 240, panelLeft 10 and item width 40 give (240 - 20 - 160) / 3 =
                // 20.
                int gap = (Screen.width - (panelLeft * 2) -
                           4 * Resources.shopRobot.getWidth()) / 3;

                for (int i = 0; i < 4; ++i) {
                    int itemIndex = scrollOffset + i;

                    if (selectedItem == itemIndex) {
                        graphics.drawImage(Resources.shopSelector, startX,
                                           startY +
                                           Resources.shopRobot.getHeight() /
                                           2, Graphics.LEFT | Graphics.VCENTER);
                    }

                    // Sprite frames are grouped per part, three tiers each: frame = part * 3 +
                    // tier. Example: index 11 is trunk tier 2, so its frame is 1 * 3 + 2 = 5.
                    Resources.shopRobot.setFrame(itemIndex % 5 * 3 +
                                                 itemIndex / 5);
                    Resources.shopRobot.setPosition(startX, startY);
                    Resources.shopRobot.paint(graphics);

                    boolean isUnlocked;

                    // An item is owned when its tier is at or below its part's level.
                    switch (itemIndex % 5) {
                        case 0:
                            isUnlocked = itemIndex / 5 <= Game.instance.headLevel;
                            break;
                        case 1:
                            isUnlocked = itemIndex / 5 <= Game.instance.trunkLevel;
                            break;
                        case 2:
                            isUnlocked = itemIndex / 5 <= Game.instance.armsLevel;
                            break;
                        case 3:
                            isUnlocked = itemIndex / 5 <= Game.instance.gearsLevel;
                            break;
                        case 4:
                            isUnlocked = itemIndex / 5 <= Game.instance.batteryLevel;
                            break;
                        default:
                            isUnlocked = false;
                            break;
                    }

                    // Icon frame 1 marks an owned item and frame 0 one that is neither owned nor
                    // for sale; the item that can be bought next gets no icon.
                    if (isUnlocked) {
                        Resources.shopIcons.setFrame(1);
                        Resources.shopIcons.setPosition(startX +
                                Resources.shopRobot.getWidth() -
                                Resources.shopIcons.getWidth(),
                                startY +
                                Resources.shopRobot.getHeight() / 2);
                        Resources.shopIcons.paint(graphics);
                    } else if (!isForSale(itemIndex)) {
                        Resources.shopIcons.setFrame(0);
                        Resources.shopIcons.setPosition(startX +
                                Resources.shopRobot.getWidth() -
                                Resources.shopIcons.getWidth(),
                                startY +
                                Resources.shopRobot.getHeight() / 2);
                        Resources.shopIcons.paint(graphics);
                    }

                    startX += gap + Resources.shopRobot.getWidth();
                }

                // Price of the selected item, placed from the top frame's height and the font
                // height.
                TextRenderer.drawCentered(GameMidlet.texts.get("PRICE") + ": " + prices[this.selectedItem],
                               Resources.shopTopCenter.getHeight() / 4 * 3 +
                               (TextRenderer.fontHeight) / 2, graphics);

                String text;
                // Description key per index, in part order within each tier; indices past 14 fall
                // back to the first battery text.
                switch (this.selectedItem) {
                    case 0:
                        text = GameMidlet.texts.get("SHOP_ITEM_HEAD1");
                        break;
                    case 1:
                        text = GameMidlet.texts.get("SHOP_ITEM_TRUNK1");
                        break;
                    case 2:
                        text = GameMidlet.texts.get("SHOP_ITEM_ARMS1");
                        break;
                    case 3:
                        text = GameMidlet.texts.get("SHOP_ITEM_GEARS1");
                        break;
                    case 4:
                        text = GameMidlet.texts.get("SHOP_ITEM_BATTERY1");
                        break;
                    case 5:
                        text = GameMidlet.texts.get("SHOP_ITEM_HEAD2");
                        break;
                    case 6:
                        text = GameMidlet.texts.get("SHOP_ITEM_TRUNK2");
                        break;
                    case 7:
                        text = GameMidlet.texts.get("SHOP_ITEM_ARMS2");
                        break;
                    case 8:
                        text = GameMidlet.texts.get("SHOP_ITEM_GEARS2");
                        break;
                    case 9:
                        text = GameMidlet.texts.get("SHOP_ITEM_BATTERY2");
                        break;
                    case 10:
                        text = GameMidlet.texts.get("SHOP_ITEM_HEAD3");
                        break;
                    case 11:
                        text = GameMidlet.texts.get("SHOP_ITEM_TRUNK3");
                        break;
                    case 12:
                        text = GameMidlet.texts.get("SHOP_ITEM_ARMS3");
                        break;
                    case 13:
                        text = GameMidlet.texts.get("SHOP_ITEM_GEARS3");
                        break;
                    case 14:
                        text = GameMidlet.texts.get("SHOP_ITEM_BATTERY3");
                        break;
                    default:
                        text = GameMidlet.texts.get("SHOP_ITEM_BATTERY1");
                }

                Resources.drawMenuItem(graphics, text, actionBarY, true);
                Resources.drawArrows(graphics, actionBarY);
                Resources.drawButtonCenter(graphics, centerX,
                                           Resources.bottomBarY, centerX,
                                           false);
                // The left soft key is labelled MAP and returns to the career screen in
                // handleInput.
                Resources.paintLeftButtonWithLabel(graphics, false,
                        GameMidlet.texts.get("MAP"));
                Resources.paintRightButton(graphics, false);
                break;
            default:
                break;
        }
    }


    /**
     * Nothing is freed on hide; shop images are released only when leaving through the left soft
     * key.
     */
    public final void onHide() {
    }

    /**
     * Converts taps into one-shot KeyHandler flags, each set for a single handleInput call. The
     * arrow and item hit tests share a y derived from the bottom bar and exclude each other; the
     * left soft key test runs separately from them.
     */
    public final void handlePointer(int x, int y) {
        int barY;

        if (state != 1) {
            return;
        }

        barY = Resources.bottomBarY -
               Resources.centerButton.getHeight();

        if (Resources.isLeftArrowHit(barY, x, y)) {
            KeyHandler.left = true;
            handleInput();
            KeyHandler.left = false;
        } else if (Resources.isRightArrowHit(barY, x, y)) {
            KeyHandler.right = true;
            handleInput();
            KeyHandler.right = false;
        } else if (Resources.isMenuItemHit(barY, x, y)) {
            KeyHandler.fire = true;
            handleInput();
            KeyHandler.fire = false;
        }

        if (Resources.hitLeftButton(x, y)) {
            KeyHandler.softLeft = true;
            handleInput();
            KeyHandler.softLeft = false;
        }
    }
}
