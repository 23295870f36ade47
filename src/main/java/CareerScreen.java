/*
 * Drives the career map between levels: it picks the message to show when the screen opens, lets
 * the player choose one of three maps or the shop entry, shows order and progress texts, and hands
 * control to the shop, a MessageScreen or PlayScreen. The mode lives in state (0 loading, 1 map
 * selection, 2 text box). After loading, mode changes go through requestState, and update animates
 * each one by running transitionProgress down to 0, switching to pendingState, then raising it
 * back to 100. showEvent lays out a text, records it in textState and asks for mode 2; handleInput
 * then reads textState to decide what the soft keys do. Per-map counters live in the shared
 * Profile, where -2 marks a locked map and 20 a cleared one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CareerScreen implements GameScreen {
    private Canvas canvas;

    /**
     * Current mode: 0 loads resources and picks the opening message, 1 is map selection, 2 shows
     * the laid-out text; any other value draws and handles nothing.
     */
    private int state;
    /**
     * Passed twice to drawButtonCenter; it is set to a third of the screen width in the loading
     * step, before either drawing mode is reached.
     */
    private int centerX;

    /**
     * Transition phase: 0 idle, 2 sliding the current view out (progress falling), 1 sliding the
     * new view in (progress rising). showEvent refuses to start a text while it is non-zero.
     */
    private int transitionState;
    /**
     * Mode that state switches to once the slide-out reaches 0.
     */
    private int pendingState;
    /**
     * Runs 0..100 in steps of 20; only the text box in mode 2 is positioned from it.
     */
    private int transitionProgress;

    /**
     * Pulse counter for the map selector, cycling through -6..6; render shrinks the selector frame
     * by its absolute value.
     */
    private int menuOffset;

    /**
     * Lock or cleared badge positions for maps 0..2; the badge loop in render reads only the first
     * three entries.
     */
    private int[] lockIconX = new int[] {98, 54, 178, 149};
    private int[] lockIconY = new int[] {129, 200, 230, 161};
    /**
     * Top-left corners of the 72x72 selector and touch boxes, indexed by selectedMap: maps 0..2,
     * with the shop entry at index 3.
     */
    private int[] menuX = new int[] {36, 23, 147, 156};
    private int[] menuY = new int[] {36, 168, 203, 60};

    /**
     * Supplies the target score and the container-type count for the order text, and is asked on
     * loading whether the last level was completed.
     */
    private Level order;
    private Game progress;
    private Profile careerSave;

    /**
     * Which message mode 2 is showing; handleInput switches on it to decide what the soft keys do.
     */
    private int textState;

    /**
     * Starts in loading mode with transitionProgress 0, so the first text slides in from nothing;
     * the shared Level, Game and Profile instances are fetched once here.
     */
    CareerScreen(Canvas canvas) {
        this.menuOffset = 0;
        this.canvas = canvas;
        this.order = Level.getInstance(1);
        this.progress = Game.getInstance();
        this.careerSave = Profile.getInstance();
        this.state = 0;
        this.transitionProgress = 0;
    }

    /**
     * Begins a slide-out towards newState. From the loading mode there is nothing on screen to
     * slide out, so the switch happens at once and only the slide-in runs. Example: from mode 2 at
     * progress 100, requestState(1) takes five updates down to 0, switches to mode 1, then takes
     * five updates back up to 100.
     */
    private void requestState(int newState) {
        pendingState = newState;

        transitionState = 2;

        if (state == 0) {
            transitionState = 1;
            state = pendingState;
        }
    }

    /**
     * Lays out the text for eventCode in Resources, resets the scroll position and asks for the
     * text mode. While a transition is running it does nothing and leaves textState unchanged.
     */
    private void showEvent(int eventCode) {
        if (this.textState == -1 || transitionState != 0) {
            return;
        }

        this.textState = eventCode;
        String text;

        switch (this.textState) {
            case 0:
                Resources.layoutText(GameMidlet.texts.get("CAREER_TEXT_START"));
                break;
            case 1:
                // The selected map's counter is one higher while the order text is built, so
                // getOrderReward and the order values are read for the order being offered; the
                // decrement below restores it.
                ++careerSave.mapProgress[careerSave.selectedMap];
                text = GameMidlet.texts.get("CAREER_TEXT_ORDER") + "\n\n";
                text = text + GameMidlet.texts.get("CONTAINERS") + ": " +
                       order.getTargetScore() + "\n";
                text = text + GameMidlet.texts.get("CONTAINER_TYPES") + ": " +
                       order.getMaxActive() + "\n\n";
                text = text + GameMidlet.texts.get("CREDITS") + ": " + careerSave.getOrderReward() +
                       "\n\n";
                text = text +
                       GameMidlet.texts.get("CAREER_TEXT_ORDER_QUESTION");
                Resources.layoutText(text);
                --careerSave.mapProgress[careerSave.selectedMap];
                break;
            case 2:
                Resources.layoutText(GameMidlet.texts.get("CAREER_TEXT_COMPLETE") +
                                     ": " +
                                     careerSave.getOrderReward());
                break;
            case 3:
                Resources.layoutText(GameMidlet.texts.get("CAREER_TEXT_INCOMPLETE"));
                break;
            case 4:
                Resources.layoutText(GameMidlet.texts.get("CAREER_TEXT_MAP2"));
                break;
            case 5:
                Resources.layoutText(GameMidlet.texts.get("CAREER_TEXT_MAP3"));
                break;
            case 6:
                Resources.layoutText(GameMidlet.texts.get("CAREER_TEXT_MAP_LOCKED"));
                break;
            case 7:
                Resources.layoutText(GameMidlet.texts.get("CAREER_TEXT_MAP_CLEARED"));
                break;
            case 8:
                Resources.layoutText(GameMidlet.texts.get("CAREER_TEXT_GAME_COMPLETED"));
        }

        // Each new text starts at its top.
        Resources.scrollOffset = 0;
        requestState(2);
    }

    /**
     * Key events are ignored; input is read from the KeyHandler flags in handleInput.
     */
    public final void onKeyEvent(int keyCode) {
    }

    /**
     * Polls the KeyHandler flags for the current mode. In mode 1, right, left and fire each return
     * early, so at most one of them acts per call. In mode 2 the soft keys' meaning depends on
     * textState.
     */
    public final void handleInput() {
        Log.enter("> CareerScreen.handleInput()");

        switch (state) {
            case 1:
                // Right moves to the lower index and wraps from 0 to 3 (the shop entry); left
                // moves the other way and wraps from 3 to 0.
                if (KeyHandler.right) {
                    if (careerSave.selectedMap > 0) {
                        --careerSave.selectedMap;
                    } else {
                        careerSave.selectedMap = 3;
                    }

                    Log.debug("careerSave.selectedMap = " + careerSave.selectedMap);
                    Log.exit("< CareerScreen.handleInput()");

                    return;
                }

                if (KeyHandler.left) {
                    if (careerSave.selectedMap < 3) {
                        ++careerSave.selectedMap;
                    } else {
                        careerSave.selectedMap = 0;
                    }

                    Log.debug("careerSave.selectedMap = " + careerSave.selectedMap);
                    Log.exit("< CareerScreen.handleInput()");

                    return;
                }

                if (KeyHandler.fire) {
                    // Index 3 is the shop entry: the shop replaces this screen, which drops its
                    // own reference and frees the map images.
                    if (careerSave.selectedMap == 3) {
                        GameScreen2.shopScreen = new ShopScreen(canvas);
                        GameScreen2.currentScreen = GameScreen2.shopScreen;
                        GameScreen2.careerScreen = null;
                        Resources.releaseMapResources();
                    } else if (careerSave.mapProgress[careerSave.selectedMap] == -2) {
                        showEvent(6);
                    } else if (careerSave.mapProgress[careerSave.selectedMap] == 20) {
                        showEvent(7);
                    } else if (transitionState == 0) {
                        Resources.scrollOffset = 0;

                        showEvent(1);
                        requestState(2);
                    }

                    Log.exit("< CareerScreen.handleInput()");

                    return;
                }

                // The right soft key, labelled MENU in render, leaves for PlayScreen, reloads the
                // background image and repaints at once. With no break it falls into the default
                // case, which ends the switch.
                if (KeyHandler.softRight) {
                    GameScreen2.playScreen = new PlayScreen(canvas);
                    GameScreen2.currentScreen = GameScreen2.playScreen;
                    GameScreen2.messageScreen = null;
                    Level.releaseLevel();
                    Resources.releaseMapResources();
                    Resources.background = GfxUtil.loadImage("/s.png");
                    canvas.repaint();
                    canvas.serviceRepaints();
                }

            default:
                break;
            case 2:
                // Scrolls the text one step per call; the value is not clamped here.
                if (KeyHandler.up) {
                    --Resources.scrollOffset;
                }

                if (KeyHandler.down) {
                    ++Resources.scrollOffset;
                }

                canvas.repaint();
                canvas.serviceRepaints();

                switch (textState) {
                    // Plain notices: OK just returns to the map.
                    case 0:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (KeyHandler.softLeft) {
                            requestState(1);
                        }
                        
                        break;
                    case 1:
                        // Accepting the order starts the level for the selected map and saves. A
                        // MessageScreen in career mode then takes this screen's place.
                        if (KeyHandler.softLeft) {
                            order.nextLevelAt(careerSave.selectedMap);
                            order.saveGame();
                            GameScreen2.messageScreen = new MessageScreen(canvas, 1);
                            GameScreen2.messageScreen.careerMode = true;
                            GameScreen2.currentScreen = GameScreen2.messageScreen;
                            GameScreen2.careerScreen = null;
                            Resources.releaseMapResources();
                        }

                        if (KeyHandler.softRight) {
                            requestState(1);
                        }

                        break;
                    case 2:
                        // After a completed order, a map whose counter is 19 becomes cleared (20)
                        // and the cleared notice follows. Otherwise head level 1 unlocks map 1, or
                        // head level 2 unlocks map 2, one per OK press. Example: with headLevel 2
                        // and both maps locked, this press unlocks only map 1; map 2 waits for a
                        // later completed order.
                        if (KeyHandler.softLeft) {
                            if (careerSave.mapProgress[careerSave.selectedMap] == 19) {
                                ++careerSave.mapProgress[careerSave.selectedMap];
                                showEvent(7);
                            } else if (progress.headLevel >= 1 &&
                                       careerSave.mapProgress[1] == -2) {
                                careerSave.mapProgress[1] = 0;
                                showEvent(4);
                            } else if (progress.headLevel >= 2 &&
                                       careerSave.mapProgress[2] == -2) {
                                careerSave.mapProgress[2] = 0;
                                showEvent(5);
                            } else {
                                requestState(1);
                            }
                        }

                        break;
                    case 7:
                        // After the cleared notice, map 1 unlocks once map 0 is cleared, and map 2
                        // once map 1 is cleared, each starting at counter 0. With all three
                        // cleared, the game-completed text follows.
                        if (KeyHandler.softLeft) {
                            if (careerSave.mapProgress[0] == 20 && careerSave.mapProgress[1] == -2) {
                                careerSave.mapProgress[1] = 0;
                                showEvent(4);
                            } else if (careerSave.mapProgress[1] == 20 &&
                                       careerSave.mapProgress[2] == -2) {
                                careerSave.mapProgress[2] = 0;
                                showEvent(5);
                            } else if (careerSave.mapProgress[0] == 20 && careerSave.mapProgress[1] == 20 &&
                                       careerSave.mapProgress[2] == 20) {
                                showEvent(8);
                            } else {
                                requestState(1);
                            }
                        }

                        break;
                    case 8:
                        if (KeyHandler.softLeft) {
                            requestState(1);
                        }
                        

                        break;
                }
        }

        Log.exit("< CareerScreen.handleInput()");
    }

    /**
     * Per-frame step: it runs the mode's own work, then advances any slide transition. Mode 0 runs
     * once. It enters the map directly when the shop entry is selected, such as after returning
     * from the shop; otherwise it shows the message for the order that just ended.
     */
    public final void update(long elapsedMs) {
        switch (state) {
            case 0:
                Resources.loadMapResources();

                if (careerSave.selectedMap == 3) {
                    state = 1;
                } else if (careerSave.mapProgress[0] == -2) {
                    ++careerSave.mapProgress[0];
                    showEvent(0);
                } else if (order.isLevelComplete()) {
                    careerSave.credits += careerSave.getOrderReward();
                    showEvent(2);
                } else {
                    --careerSave.mapProgress[careerSave.selectedMap];
                    showEvent(3);
                }

                centerX = Screen.width / 3;
                canvas.repaint();
                canvas.serviceRepaints();
                break;

            case 1:
                // Counts up to 6, jumps to -6 and climbs again, so Math.abs in render gives 6, 5
                // .. 0 .. 6, a pulse that repeats every 13 updates.
                if (menuOffset < 6) {
                    ++menuOffset;
                    canvas.repaint();
                    canvas.serviceRepaints();

                } else {
                    menuOffset = -6;
                    canvas.repaint();
                    canvas.serviceRepaints();
                }
        }
        // Runs after the mode step, so a switch requested there is already animated in the same
        // call. In phase 2 progress falls by 20 per call; at 0 the mode changes and phase 1 raises
        // progress by 20 per call until 100, where the transition ends.
        if (state != pendingState || transitionState != 0) {
            if (transitionState == 2) {
                transitionProgress += -20;

                if (transitionProgress <= 0) {
                    transitionProgress = 0;
                    transitionState = 1;
                    state = pendingState;
                }

                canvas.repaint();
                canvas.serviceRepaints();

            } else if (transitionState == 1) {
                transitionProgress += 20;

                if (transitionProgress >= 100) {
                    transitionProgress = 100;
                    transitionState = 0;
                }

                canvas.repaint();
                canvas.serviceRepaints();
            }
        }
    }

    /**
     * Draws only modes 1 and 2; the loading mode draws nothing.
     */
    public final void render(Graphics graphics) {
        switch (state) {
            case 1:
                Resources.paintBackground(graphics);
                Resources.drawButtonCenter(graphics, centerX,
                                           Resources.bottomBarY, centerX,
                                           false);
                Resources.drawLeftSoftkey(graphics, false);
                Resources.paintRightButtonWithLabel(graphics, false,
                        GameMidlet.texts.get("MENU"));

                // The selector corners move in by half the pulse on every side. Example: with a
                // corner sprite 10 px wide and offset 6, x = menuX + 3 and the right corners sit
                // at x + 72 - 10 - 6, also 3 px inside the 72 px box.
                int offset = Math.abs(menuOffset);
                int offsetHalf = offset / 2;
                int x = menuX[careerSave.selectedMap] + offsetHalf;
                int y = menuY[careerSave.selectedMap] + offsetHalf;
                int w = 72 - Resources.mapSelector.getWidth() - offset;
                int h = 72 - Resources.mapSelector.getHeight() -
                        offset;

                for (int i = 0; i < 3; ++i) {
                    // Maps 0..2 only: frame 0 marks a locked map and frame 1 a cleared one; maps
                    // in progress get no badge.
                    if (careerSave.mapProgress[i] == -2 || careerSave.mapProgress[i] == 20) {
                        Resources.mapLock.setFrame(careerSave.mapProgress[i] ==
                                -2 ? 0 : 1);
                        Resources.mapLock.setPosition(lockIconX[i],
                                lockIconY[i]);
                        Resources.mapLock.paint(graphics);
                    }
                }

                // One frame per corner: top-left, top-right, bottom-left, bottom-right.
                Resources.mapSelector.setFrame(0);
                Resources.mapSelector.setPosition(x, y);
                Resources.mapSelector.paint(graphics);

                Resources.mapSelector.setFrame(1);
                Resources.mapSelector.setPosition(x + w, y);
                Resources.mapSelector.paint(graphics);

                Resources.mapSelector.setFrame(2);
                Resources.mapSelector.setPosition(x, y + h);
                Resources.mapSelector.paint(graphics);

                Resources.mapSelector.setFrame(3);
                Resources.mapSelector.setPosition(x + w, y + h);
                Resources.mapSelector.paint(graphics);
                break;

            case 2:
                Resources.paintBackground(graphics);
                Resources.drawButtonCenter(graphics, centerX,
                                           Resources.bottomBarY, centerX,
                                           false);
                // Only the order offer has a BACK action; the other texts show OK with an
                // unlabelled right button.
                if (textState == 1) {
                    Resources.paintLeftButtonWithLabel(graphics, false,
                            GameMidlet.texts
                            .get("OK"));
                    Resources.paintRightButtonWithLabel(graphics, false,
                            GameMidlet.texts.get("BACK"));
                } else {
                    Resources.paintLeftButtonWithLabel(graphics, false,
                            GameMidlet.texts.get("OK"));
                    Resources.paintRightButton(graphics, false);
                }

                // The text box top follows transitionProgress, scaled by GfxUtil.scale against
                // bottomBarY and measured up from the screen bottom; the box reaches down to
                // bottomBarY plus 2 px.
                int slideOffset = GfxUtil.scale(this.transitionProgress, 100,
                                              Resources.bottomBarY);
                int textTop = Screen.height - slideOffset;

                Resources.drawBrief(graphics, textTop,
                                        Resources.bottomBarY - textTop + 2, true);
                break;

            default:

                break;
        }
    }


    /**
     * Nothing is released on hide; map resources are freed in handleInput before another screen
     * takes over.
     */
    public final void onHide() {
    }

    /**
     * Turns taps into the key flags that handleInput reads, setting each flag for one call only
     * and clearing it afterwards so later polling does not see it.
     */
    public final void handlePointer(int pointerX, int pointerY) {
        int n;

        switch (state) {
            case 1:
                // Finds the first 72x72 box that contains the tap, with edges excluded; n ends as
                // -1 when none does.
                n = 0;
                while (true) {
                    if (n >= 4) {
                        n = -1;
                        break;
                    }

                    if (pointerX > menuX[n] && pointerX < menuX[n] + 72 &&
                        pointerY > menuY[n] && pointerY < menuY[n] + 72) {
                        break;
                    }

                    ++n;
                }

                if (n != -1) {
                    // Tapping the box that is already selected acts as fire; tapping another box
                    // only selects it, so opening a map takes two taps.
                    if (n == careerSave.selectedMap) {
                        KeyHandler.fire = true;
                        handleInput();
                        KeyHandler.fire = false;
                    } else {
                        careerSave.selectedMap = n;
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                    
                }

                return;
            case 2:
                // In the text mode only the two soft keys respond to touch.
                if (Resources.hitLeftButton(pointerX, pointerY)) {
                    KeyHandler.softLeft = true;
                    handleInput();
                    KeyHandler.softLeft = false;
                } else if (Resources.isRightSoftkeyHit(pointerX, pointerY)) {
                    KeyHandler.softRight = true;
                    handleInput();
                    KeyHandler.softRight = false;
                }
                
        }
    }
}
