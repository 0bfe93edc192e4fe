package unnamed;

import game.Main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends BaseCanvas implements Runnable {
    public Main main;
    public boolean paused;
    public boolean needsRedraw2;
    public boolean exitRequested;
    public boolean resumeSaved;
    public boolean newGame;
    public boolean optionEnabled;
    public boolean reviveOffered;
    public static boolean lateChapter = false;
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font;
    public static final int charWidth;
    public static final int numberWidth;
    public static final int lineHeight;
    public static final int digitWidth;
    public static final int iconHalf;
    private int gameState;
    private int loadTarget;
    private Object[] menuArgs;
    public static int globalTick;
    public int flags;
    public boolean loadingDone;
    public boolean loading;
    public boolean threaded;
    public int loadProgress = 0;
    public int loadStep = 1;
    public static int loadMax;
    public static int barY;
    public static final int[] menuItems;
    public int counter;
    public static final int[] subMenuItems;
    public int menuSelection;
    public static boolean actionPending;
    public static int mergeCount;
    public static int mode;
    public static int pendingAction;
    public static int holdTicks;
    public static boolean idle;
    public Inventory defaultBag;
    public static boolean busy;
    public boolean closing;
    public int messageX;
    public static boolean locked;
    public static short[] eventFlags;
    public static boolean musicEnabled;
    public static int currentMusicTrack;
    public static int currentLoopCount;
    public static boolean musicMuted;
    public static byte[] sceneData;
    public static int sceneCount;
    public static byte[] sceneTable;
    public static int objectCount;
    public static int heightRef;
    public static short[] sceneIds;
    public static int[] bufOffsets;
    public static int[] scrollOffsets;
    public static short[][] mapTiles2;
    public static byte[][][] mapLayers;
    public static int mapId;
    public static int animationCount;
    public static int tileCount;
    public static Actor focusUnit;
    public static boolean battleActive;
    public static boolean inShop;
    public static boolean inDialog;
    public static int spriteTotal;
    public static int[] animationSizes;
    public static Actor[] activeSprites;
    public static Actor[] effects;
    public static int cursorX;
    public static int activeCount;
    public static int entityCount;
    public static int pendingUnits;
    public static boolean dialogShown2;
    public static boolean mapLoaded;
    public static final int spriteLimit;
    public static boolean dialogShown;
    public static boolean busy2;
    public static int speedMul;
    public static int speedAdd;
    public static Viewport camera;
    public static Actor focusSprite;
    public static boolean dirty;
    public static boolean[][][] fogMap;
    public static int locationId;
    public static int cursorX2;
    public static int cursorY;
    public static int cursorZ;
    public static boolean menuDone;
    public static int saveState;
    public static int blinkTimer;
    public static boolean exitPending;
    public static boolean marqueeActive;
    public static boolean menuReady;
    public static String[] textLines2;
    public static int lineHeight2;
    public static int textHeight;
    public static boolean gameReady;
    public static boolean gameOver;
    public static int textScroll;
    public static boolean clearBackground;
    public static Image logoImage;
    public static boolean blinkOn;
    public static boolean paidFlag;
    public static int payKind;
    public static boolean extraFlag;
    public static byte byteSetting;
    public DialogBox dialog;

    private void startLoadingThread() {
        loadingDone = false;
        loading = true;
        loadProgress = 0;
        loadStep = 1;
        applyMenuChoice();
        if (threaded) {
            loadImage(55);
        }

        if (threaded) {
            // Advances and repaints the loading bar until it is full.
            (new Thread() {
                public final void run() {
                    // While musicMuted is set the loop spins without advancing, so the bar holds
                    // its place until it is cleared.
                    while (loadProgress != loadMax) {
                        if (!musicMuted) {
                            loadProgress += loadStep;
                            // Once loading is done the step grows by 4 each tick, so the bar
                            // speeds up toward full; without a thread it jumps straight to
                            // loadMax.
                            if (loadingDone) {
                                if (loadProgress * loadMax / loadMax == 90) {
                                    Thread.yield();
                                }

                                if (threaded) {
                                    loadStep += 4;
                                } else {
                                    loadProgress = loadMax;
                                }
                            }

                            // The loop above runs until loadProgress equals loadMax exactly, so an
                            // overshoot from a growing step must be clamped here or the thread
                            // would never stop.
                            if (loadProgress > loadMax) {
                                loadProgress = loadMax;
                            }

                            try {
                                if (threaded) {
                                    repaint();
                                    serviceRepaints();
                                    Thread.sleep(20L);
                                    System.gc();
                                }
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            }).start();
            Thread.yield();
        }
    }

    private static void resetLoading() {
        loadSetting(55);
    }

    private void finishLoading() {
        // Leaving the loading screen needs both the work finished and the bar drawn full, so a
        // fast load still shows a complete bar.
        if (loadingDone && loadProgress >= loadMax) {
            loading = false;
            gameState = loadTarget;
            loadProgress = loadMax;
            resetLoading();
            clearText();
            updateState();
            // Music resumes only when bit 16 of flags is set.
            if ((flags & 16) != 0) {
                playMusic(currentMusicTrack, currentLoopCount);
            }

        }
    }

    private void drawLoadingBar(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        // loadMax must be nonzero. Progress 50 of 100 gives 50%, and 50 * 13 / 100 = 6 of the 13
        // segments, each 12 px apart from x = 40.
        int percent = loadProgress * 100 / loadMax;
        int segments = percent * 13 / 100;

        for (int i = 0; i < segments; ++i) {
            // The segment frame alternates every 5 units of progress, so the bar flickers as it
            // fills.
            if (loadProgress % 10 < 5) {
                batch.drawFrame(1, loadImage(55), 40 + i * 12, barY, 0, 0, 6, 11);
            } else {
                batch.drawFrame(0, loadImage(55), 40 + i * 12, barY, 0, 0, 6, 11);
            }
        }
    }

    private void resetCounter() {
        fillArray(menuItems);
        counter = 0;
    }

    private static void releaseMenuItems() {
        releaseImageSet(menuItems);
    }

    private void advanceCounter() {
        ++counter;
        // After 45 ticks on this screen it advances on its own.
        if (counter > 45) {
            handleAction(2, 6, (Object[]) null);
        }

    }

    private void drawTitle(Graphics g) {
        clearScreen(g, 16777215);
        // Anchor 3 is HCENTER | VCENTER, so the image is centred on the 240 x 320 screen.
        g.drawImage(loadImage(7), 120, 160, 3);
    }

    private static void loadMenuImage() {
        loadImage(63);
    }

    private static void releaseMenuImage() {
        loadSetting(63);
    }

    private void drawSplash(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        drawCenterIcon(batch);
        drawSplashFooter(batch);
        drawCornerIcon(batch);
    }

    private void handleMusicKey() {
        if (isKeyPressed(48)) {
            musicEnabled = true;
            handleAction(4, 7, (Object[]) null);
        } else if (isKeyPressed(64)) {
            musicEnabled = false;
            handleAction(4, 7, (Object[]) null);
        }

    }

    private static void loadIntroImage() {
        loadImage(63);
    }

    private static void releaseIntroImage() {
        loadSetting(63);
    }

    private void drawSkipPrompt(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        g.setColor(16777215);
        g.drawString("跳过开场", 120, 160, 17);
        drawTopLeftIcon(batch);
    }

    private void handleSkipConfirm() {
        if (isKeyPressed(48)) {
            handleAction(4, 7, (Object[]) null);
        }

    }

    private void resetMenuIndex() {
        menuSelection = 0;
        fillArray(subMenuItems);
        playMusic(0, -1);
    }

    private static void releaseSubMenuItems() {
        releaseImageSet(subMenuItems);
    }

    private void drawMenu(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        g.setColor(16711680);
        batch.drawImage(loadImage(5), 0, 0, 0, 0);
        batch.drawImage(loadImage(14), 120, 250, 0, 17);
        batch.drawFrame(menuSelection, loadImage(6), 120, 254, 0, 17, 102, 37);
        drawTopLeftIcon(batch);
        drawHint(batch, g);
    }

    private void handleMenuInput() {
        if (isKeyPressed(4) && menuSelection > 0) {
            --menuSelection;
        }

        // Down and confirm share one else-if chain, so down wins when both are pressed; up sits
        // outside it and can act alongside confirm.
        if (isKeyPressed(8)) {
            // menuSelection stays within 0 to 6, the seven cases below.
            if (menuSelection + 1 < 7) {
                ++menuSelection;
            }
        } else if (isKeyPressed(48)) {
            switch (menuSelection) {
                case 0:
                    eventFlags[0] = 1;
                    newGame = true;
                    lateChapter = false;
                    handleAction(10, 15, (Object[])null);
                    break;
                case 1:
                    if(checkStageClear()) {
                        resumeSaved = true;
                    }
                    // Continuing at location 4, 6 or 7 marks the late chapter.
                    if(locationId == 6 || locationId == 7 || locationId == 4) {
                        lateChapter = true;
                    }
                    handleAction(10, 15, (Object[])null);
                    break;
                case 2:
                    // The Integer passed here becomes menuArgs[0], which handleMusicToggle reads
                    // as the state to return to.
                    handleAction(7, 4, new Integer[]{new Integer(4)});
                    break;
                case 3:
                    handleAction(6, 4, (Object[])null);
                    break;
                case 4:
                    handleAction(5, 4, (Object[])null);
                    break;
                case 5:
                    exitRequested = true; {
                        try {
                            ((MIDlet)main).platformRequest(" ");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case 6:
                    exitRequested = true;
                    break;
                default:
                    break;
            }
        }

        recordKey(pressedKeys);
    }

    private static void showAboutText() {
        String text = "关于^开发公司:^示例工作室^官方网站:^www.studio.example^";
        showText(text, false, false, (Image)null);
    }

    private static void finishTextAndCollect() {
        finishText();
        System.gc();
    }

    private void handleHelpKey() {
        if (isKeyPressed(64)) {
            handleAction(4, 2, (Object[]) null);
        }

    }

    private void handleSaveKey() {
        if (!gameOver) {
            handleAction(4, 2, (Object[])null);
        }

    }

    private void drawHelp(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        drawInfo(batch, g);
        drawFooter(batch);
    }

    private static void showHelpText() {
        String text = "-帮助-^-游戏中-^2.4.6.8键:控制人物移动^确认键.5键:攻击^1.3.7.9键:快捷键^*.#键:切换快捷栏^左右软键:菜单及暂停^^-菜单界面-^2.4.6.8键:选择^确认键.5键:确认^左右软键:确认及返回";
        showText(text, false, false, (Image)null);
    }

    private static void finishTextAndCollectAlt() {
        finishText();
        System.gc();
    }

    private void handleHelpExit() {
        if (isKeyPressed(64)) {
            handleAction(4, 2, (Object[]) null);
        }

    }

    private void handleEndKey() {
        if (!gameOver) {
            handleAction(4, 2, (Object[])null);
        }

    }

    private void drawBlankPage(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        drawFooter(batch);
    }

    private static void loadMusicImage() {
        loadImage(11);
    }

    private static void releaseMusicImage() {
        loadSetting(11);
    }

    private void handleMusicToggle() {
        if (isKeyPressed(64)) {
            // menuArgs[0] must hold an Integer, as set when this screen is opened from the main
            // menu.
            handleAction(((Integer)menuArgs[0]).intValue(), 2, (Object[])null);
        } else if (isKeyPressed(48)) {
            musicEnabled = !musicEnabled;
            if (musicEnabled) {
                playMusic(currentMusicTrack, currentLoopCount);
            } else {
                restartMusic();
            }
        }
    }

    private void drawMusic(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        g.drawImage(loadImage(11), 120, 160, 3);
        g.setColor(7027339);
        // The label names what confirm will do, so it reads as the opposite of the current
        // setting.
        if (musicEnabled) {
            g.drawString("关闭音乐", 120, 160, 17);
        } else {
            g.drawString("打开音乐", 120, 160, 17);
        }

        drawTopLeftIcon(batch);
        drawFooter(batch);
    }

    private static void loadIconAndStart() {
        loadImage(3);
        playMusic(2, -1);
    }

    private static void releaseIcon() {
        loadSetting(3);
    }

    private void handleStartKey() {
        if (isKeyPressed(112)) {
            handleAction(4, 15, (Object[])null);
        }

    }

    private void drawExit(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        batch.drawImage(loadImage(3), 120, 160, 0, 3);
        drawFooter(batch);
    }

    private void handleSkipKey() {
        if (isKeyPressed(64)) {
            handleDialogExit();
        }

    }

    private void drawSubMenu(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        drawMap(batch, g);
        drawFooter(batch);
    }

    private void openMenuScreen() {
        handleAction(37, 4, (Object[])null);
    }

    private void handleDialogExit() {
        if (exitPending) {
            handleAction(10, 0, (Object[])null);
        } else {
            handleAction(20, 0, (Object[])null);
        }

        // exitPending is cleared after each use, so only the exit that set it goes to state 10.
        exitPending = false;
    }

    private void resetGameState() {
        busy = false;
        menuReady = true;
        busy2 = true;
        menuDone = true;
        mapLoaded = true;
        idle = true;
        gameReady = true;
        battleActive = false;
        focusUnit = null;
        dialogShown = false;
        speedMul = 1;
        speedAdd = 0;
        dialogShown2 = false;
        if (marqueeActive) {
            marqueeActive = true;
        } else {
            marqueeActive = false;
        }

        if (actionPending) {
            actionPending = true;
        } else {
            actionPending = false;
        }

        locked = false;
        inShop = false;
        inDialog = false;
        battleActive = false;
        menuDone = true;
        // A saved game loads before the newGame check, so a new game's reset to location 0 wins if
        // both are set.
        if (resumeSaved) {
            loadGame();
        }

        if (newGame) {
            fogMap = null;
            cursorZ = -1;
            cursorX2 = -1;
            cursorY = -1;
            locationId = 0;
            fogMap = null;
            clearSceneFlags();
        }

        createSpritePool();
        // Scene data must be loaded and decoded before sceneIds and the per-scene stage info and
        // images below can be read.
        loadSceneData(locationId);
        decodeScene();
        loadAnimations();

        short sceneId;
        int index;
        for(index = 0; index < sceneIds.length; ++index) {
            sceneId = sceneIds[index];
            getStageInfo(sceneId);
        }

        // The plane loads after every scene's stage info, and animation images only after the
        // plane layout exists.
        loadPlane(0, locationId);
        initPlaneLayout();

        for(index = 0; index < sceneIds.length; ++index) {
            sceneId = sceneIds[index];
            loadAnimationImages(sceneId);
        }

        initScreenBuffer();
        cursorX = 0;
        activeCount = 0;

        Actor sprite;
        for(index = 0; index < objectCount; ++index) {
            activeSprites[index].init(index);
            activeSprites[index].reset();
            addActiveSprite(index);
            ++activeCount;
        }

        (sprite = acquireSprite(52, 4)).timer = 20;
        sprite.activate();
        (sprite = acquireSprite(53, 10)).timer = 20;
        sprite.activate();
        setFocusSprite(Actor.player);
        // true snaps the camera to the player at once, so the first frame does not pan in from the
        // previous position.
        camera.setFocus(focusSprite.posX, 0, 0, true);
        camera.setTarget(focusSprite.anchorX, 0, 0, true);
        dirty = camera.update();
        getStageInfo(31);
        getStageInfo(22);
        getStageInfo(23);
        loadImage(29);
        loadImage(44);
        loadImage(59);
        checkPayment();
        // Both start flags are cleared so a later reset neither reloads the save nor wipes the
        // location again.
        newGame = false;
        resumeSaved = false;
    }

    private static void releaseAllData() {
        clearSceneData();
        clearSceneRefs();
        clearSequences();
        loadSpriteSheets();
        loadBanks();
        clearPlaneData();
        releaseMapData();
        loadSounds();
        // These release images 29, 44 and 59, which resetGameState loads.
        loadSetting(29);
        loadSetting(44);
        loadSetting(59);
        System.gc();
    }

    private void checkPayment() {
        // More than two sent messages count as paid, matching the three the location-4 dialog asks
        // for.
        if (byteSetting > 2) {
            paidFlag = true;
        }

        // At location 4 without payment the dialog is shown and the method returns, so this tick
        // skips the sprite, effect and camera update below.
        if (locationId == 4 && !paidFlag) {
            extraFlag = true;
            dialog.show(this, 6, 3, "", "想要继续游戏，进行捧腹不止的旅行吗？一次性收费六元，2.00元/次，不含通信费，付费后可继续本次游戏（请记得存储游戏），需发送3条短信。已发送" + byteSetting + "条" + "");
            enterPaymentState();
            return;
        } else if (payKind == 2) {
            dialog.show(this, 7, 1, "", "想要彻底打败阎王，要神仙水，购买成功后才能打破阎王不死身,现在购买还能得3个混天符和大红10瓶，2.00元/次。不含通信费，付费后可继续本次游戏（请记得存储游戏），需发送1条短信。");
            enterPaymentState();
        }

        if (reviveOffered) {
            dialog.show(this, 5, 1, "", "立刻复活投入战斗，2.00元/次，不含通信费，购买后立刻复活，需发送1条短信，再次复活需重新发送短信。");
            enterPaymentState();
        } else {
            int slot;
            int index;
            if (pendingUnits > 0) {
                // Each pending unit is swapped into the slot just past the active range, so active
                // sprites stay contiguous in activeSprites[0..activeCount).
                for(index = 0; index < pendingUnits; ++index) {
                    slot = activeCount + index;
                    swapSprites(activeSprites, slot, entityCount);
                    activeSprites[slot].index = slot;
                    activeSprites[entityCount].spawn();
                    addActiveSprite(slot);
                    ++entityCount;
                }

                activeCount += pendingUnits;
                pendingUnits = 0;
            }

            for(index = 0; index < activeCount; ++index) {
                activeSprites[index].update();
            }

            Actor sprite;
            for(index = 0; index < activeCount; ++index) {
                if ((sprite = activeSprites[index]).hasFlag(64)) {
                    markDirty(sprite.index);
                }
            }

            sortSprites(effects, cursorX);
            // focusUnit, when set, takes the camera from focusSprite; false means the camera moves
            // toward the target instead of snapping.
            if (focusUnit != null) {
                camera.setFocus(focusUnit.posX, focusUnit.posY, focusUnit.posZ, false);
                camera.setTarget(focusUnit.targetX, focusUnit.targetY, focusUnit.targetZ, false);
            } else {
                camera.setFocus(focusSprite.posX, focusSprite.posY, focusSprite.posZ, false);
                camera.setTarget(focusSprite.targetX, focusSprite.targetY, focusSprite.targetZ, false);
            }

            dirty = camera.update();
        }
    }

    private void drawGame(SpriteBatch batch, Graphics g) {
        long time = System.currentTimeMillis();
        drawBackground(batch, g);
        time = System.currentTimeMillis();
        drawHud(batch, g);
        if (!gameOver) {
            for (int i = 0; i < cursorX; i++) {
                effects[i].draw(batch, g);
            }
        }

        time = System.currentTimeMillis();

        for (int i = 0; i < 4; i++) {
            if (Actor.player.getState() != 26) {
                batch.drawImage(loadImage(18), 91 + i * 36, 8, 0, 0);
                batch.drawFrame(i, loadImage(31), 84 + i * 36, 25, 0, 0, 6, 9);
            }
        }

        if (Actor.player.getState() != 26) {
            drawEquipSlots(batch, g, 91, 8);
        }

        if (Actor.pendingDamage > 0) {
            // Only the first frame after tickFrames is zero uses the large digits, 150 / 10 = 15
            // px each; later frames use 10 px digits.
            if (Actor.tickFrames++ == 0) {
                batch.drawDigits(loadImage(53), String.valueOf(Actor.pendingDamage), "0123456789", 191, 50, 150 / "0123456789".length(), 21, 10, 1, 0);
                batch.drawImage(loadImage(54), 235, 50, 0, 10);
            } else {
                batch.drawDigits(loadImage(51), String.valueOf(Actor.pendingDamage), "0123456789", 191, 50, 100 / "0123456789".length(), 14, 10, 1, 0);
                batch.drawImage(loadImage(54), 230, 50, 0, 10);
            }
        }

        if (Actor.player.showBar) {
            if (Actor.player.flashing) {
                // The screen alternates black and white each frame; flashTicks passing 5 ends the
                // flash after about six frames.
                if (Actor.flashTicks++ % 2 == 0) {
                    g.setColor(0);
                } else {
                    g.setColor(16777215);
                }

                g.fillRect(0, 0, 240, 320);
                if (Actor.flashTicks > 5) {
                    Actor.player.flashing = false;
                    Actor.flashTicks = 0;
                }
            } else {
                g.setColor(12501183);
                // The 68-px background holds four 17-px cells, and barFill cells are filled red.
                g.fillRect(86, 150, 68, 19);
                g.setColor(16711680);
                g.fillRect(86, 150, Actor.barFill * 17, 19);

                for (int i = 0; i < Actor.barValues.length; ++i) {
                    batch.drawFrame(Actor.getBarIcon(Actor.barValues[i]), loadImage(66), 86 + i * 17, 150, 0, 0, 17, 19);
                }
            }
        }

        if (!menuDone) {
            if (saveState == 1) {
                drawCenteredMessage(batch, g, "是否保存游戏", 16777215);
            } else if (saveState == 0) {
                drawCenteredMessage(batch, g, "正在保存游戏", 16777215);
            } else if (saveState == 2) {
                drawCenteredMessage(batch, g, "游戏保存成功", 16777215);
            }
        }

        if (gameOver || battleActive) {
            // blinkTimer cycles 0 to 10, and the icon shows on 0-4 and on 10, so it is visible 6
            // of every 11 frames.
            ++blinkTimer;
            if (blinkTimer > 10) {
                blinkTimer = 0;
            }

            if (blinkTimer % 10 < 5) {
                if (blinkOn) {
                    batch.drawImage(loadImage(61), 235, 318, 0, 40);
                }
            }
        }

    }

    private void handleGameInput() {
        if (!dialogShown && !locked && !gameOver) {
            if (!paused) {
                if (!closing) {
                    // Key 32 is checked first; pausing with key 64 is refused during battle.
                    if (isKeyPressed(32)) {
                        openStatusMenu();
                    } else if (!battleActive && isKeyPressed(64)) {
                        paused = true;
                        needsRedraw2 = false;
                        restartMusic();
                    } else if (isKeyPressed(65536)) {
                        // exitPending makes handleDialogExit choose state 10 instead of 20.
                        exitPending = true;
                        openMenuScreen();
                    }

                }
            }
        }
    }

    private static void drawHud(SpriteBatch batch, Graphics g) {
        g.setColor(13209);
        g.fillRect(1, 1, 238, 3);
        batch.drawImage(loadImage(44), 0, 0, 0, 0);
        g.setColor(52479);
        // maxHp must be nonzero; hp 50 of 200 fills 50 * 238 / 200 = 59 px of the 238-px bar.
        g.fillRect(1, 1, Actor.player.hp * 238 / Actor.player.maxHp, 3);
    }

    // Draws a scroll bar whose thumb is sized by visible / total and placed by scroll.
    private static void drawFillBar(Graphics g, int x, int y, int width, int height, int scroll, int visible, int total) {
        int range = total - visible;
        int thumbHeight = height * visible / total;
        // total must exceed visible, or range is zero. Example: height 100, visible 20, total 80
        // gives a 25-px thumb; scroll 30 of range 60 puts it 37 px down.
        int thumbOffset = (height - thumbHeight) * scroll / range;
        g.setColor(10715322);
        g.drawRect(x, y, width, height);
        g.setColor(9001130);
        g.fillRect(x, y + thumbOffset, width, thumbHeight);
    }

    // Opens the scrolling text box; lines are split at '^'.
    public static void openTextBox(String text, boolean clear, Image logo) {
        textLines2 = TextWrap.wrap(text, font, 240, '^');
        // lineHeight2 holds the total text height in pixels, e.g. 12 lines of 16 px give 192;
        // textHeight starts at the 320-px screen height.
        lineHeight2 = textLines2.length * lineHeight;
        textHeight = 320;
        gameReady = false;
        // Setting gameOver hides the effects in drawGame and blocks handleGameInput while the text
        // is shown.
        gameOver = true;
        textScroll = 0;
        clearBackground = clear;
        logoImage = logo;
    }

    private static void drawCenteredMessage(SpriteBatch batch, Graphics g, String text, int color) {
        int width = font.stringWidth(text) + 4;
        int height = lineHeight + 4;
        // Shift binds looser than minus, so this is (240 - width) >> 1, which centres the box on
        // the 240-pixel screen; text 100 px wide gives a 104-px box at x = 68.
        int x = 240 - (font.stringWidth(text) + 4) >> 1;
        int y = 320 - (lineHeight + 4) >> 1;
        drawBox(g, x, y, width, height);
        g.setColor(color);
        g.drawString(text, x + 2, y + 2, 0);
    }

    private static void handleAnyKey() {
        if (isKeyPressed(64)) {
            clearKeys();
            finishText();
        }

    }

    private static void drawBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(1118992);
        g.fillRect(x, y, width, height);
        g.setColor(6381914);
        // Only the top and left edges are outlined.
        g.drawLine(x, y, x + width, y);
        g.setColor(4144956);
        g.drawLine(x, y, x, y + height);
    }
}
