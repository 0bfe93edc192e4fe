package unnamed;

import game.Main;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends InputCanvas implements Runnable {
    public Main main;
    public boolean paused;
    public boolean needsRedraw2;
    public boolean exitRequested;
    public boolean busy4;
    public static boolean saved;
    public static Font font;

    public static final int numberWidth;

    public static final int lineHeight;
    private int gameState;
    public static int scrollX;
    public static boolean threaded;
    public static Item[] items;
    public static ItemList inventory;
    public static ImageCache equipSlots;
    public static Item2[] itemTypes;
    public static ImageCache bag;
    public static short[] eventFlags;
    public static int currentMusicTrack;
    public static int currentLoopCount;
    public static boolean musicMuted;
    public static int mapId;
    public static boolean battleActive;
    public static int animationCount;
    public static Player2[] activeSprites;
    public static Player2[] effects;
    public static int cursorX;
    public static int activeCount;
    public static int cursorRow;
    public static boolean dialogShown;
    public static boolean[][][] fogMap;
    public static ItemList bag2;

    public static int locationId;
    public static int currentSlot;
    public static int cursorX2;
    public static int cursorY;
    public static int cursorZ;
    public static int savedExp;
    public static int savedGold;
    public static int savedExp2;
    public static int savedMaxHp;
    public static short savedStr;
    public static short savedArmor;
    public static short savedAgi;
    public static short savedInt;
    public static int savedSeed;
    public static int savedFlags;
    public static int savedHpMax;
    public static int savedMpMax;
    public static int savedPrevSlot;
    public static int menuTimer;
    public static boolean menuDone;
    public static int saveState;
    public static int menuIndex2;
    public static int menuPage;
    public static String[] menuItems4;
    public static final Image[] imageCache;
    public static boolean hidden;
    public static byte[] recordData;
    public static int musicTrackCount;
    public static byte hintCount;
    public static byte hintLevel;

    public static final int[] hintCode;
    public static int[] keyHistory;
    public static Mixture[] recipes;
    public String[] textLines = null;
    public byte textIndex;
    public static int textY;
    public static boolean marqueeActive;
    public static boolean marqueeDone;
    public static String marqueeText;
    public static int actionCount;
    public static final int marqueeHeight;
    public static final int marqueeY;

    /**
     * Only the first cache slot equal to the image is cleared. A null image leaves the cache
     * unchanged.
     */
    private static void releaseImage(Image image) {
        if (image != null) {
            for (int i = 0; i < imageCache.length; i++) {
                if (image.equals(imageCache[i])) {
                    imageCache[i] = null;
                    return;
                }
            }
        }
    }

    public static void loadSetting(int index) {
        imageCache[index] = null;
    }

    /**
     * Each frame updates, paints, waits for the paint to finish and then waits a further 40 ms.
     * The frame period is therefore the work time plus 40 ms, not a fixed rate.
     */
    public final void run() {
        while (!exitRequested) {
            try {
                long start = System.currentTimeMillis();
                updateScreen();
                updateState();
                repaint();
                serviceRepaints();
                waitMillis(40);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Music is stopped before main.quit so that no track keeps playing after the application
        // exits.
        stopMusic(currentMusicTrack, true);
        main.quit();
    }

    /**
     * This busy-waits with yield instead of sleeping. It returns once at least the given number of
     * milliseconds has elapsed.
     */
    private static void waitMillis(int duration) {
        long start = System.currentTimeMillis();
        do {
            Thread.yield();
        } while (System.currentTimeMillis() - start < duration);
    }

    public final void hideNotify() {
        // The two flags make stopping idempotent, so repeated hide events do not stop the track
        // again. Only gameState 10 is auto-paused on hide.
        if (!hidden || !musicMuted) {
            hidden = true;
            musicMuted = true;
            stopMusic(currentMusicTrack, false);
        }
        if (gameState == 10 && !paused) {
            pauseGame();
        }
    }

    public final void showNotify() {
        if (hidden || musicMuted) {
            hidden = false;
            musicMuted = false;
            // Music resumes only when the game is not paused. A paused game stays silent until it
            // is resumed.
            if (!paused) {
                needsRedraw2 = false;
                playMusic(currentMusicTrack, currentLoopCount);
            }
        }
    }

    private static DataInputStream openResource(String path) {
        return new DataInputStream(path.getClass().getResourceAsStream(path));
    }

    private static DataInputStream openResourceAt(String path, int index) throws Exception {
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        musicTrackCount = stream.readUnsignedShort();
        // index table: 6 bytes per entry, a 4-byte end offset followed by a 2-byte alias index
        recordData = new byte[musicTrackCount * 6];
        stream.readFully(recordData, 0, musicTrackCount * 6);
        // The alias is read as two bytes and cast to short, so 0xFFFF becomes -1, meaning "no
        // alias, use this entry's own data". Any other value redirects to the data of entry number
        // value.
        short value = (short) readBigEndian(recordData, index * 6 + 4, 2);
        // The data for entry n starts where entry n-1 ends, so the skip amount is the previous
        // entry's 4-byte end offset, counted from just after the index table. Entry 0 always
        // starts at 0.
        int offset;
        if (value == -1) {
            offset = index > 0 ? readBigEndian(recordData, (index - 1) * 6, 4) : 0;
            // An end offset of 0xFFFFFFFF reads back as -1. Such entries are walked past toward
            // lower indexes until a real end offset is found. For example, if entry 2 ends at -1
            // and entry 1 ends at 500, entry 3 starts 500 bytes in.
            for (int i = index - 1; offset == -1; offset = readBigEndian(recordData, i * 6, 4)) {
                i--;
            }
        } else {
            offset = value > 0 ? readBigEndian(recordData, (value - 1) * 6, 4) : 0;
            for (int i = value - 1; offset == -1; offset = readBigEndian(recordData, i * 6, 4)) {
                i--;
            }
        }
        // Only the offset is skipped here. The returned stream is left positioned at the entry,
        // and recordData stays loaded so getRecordLength can use it until closeStream.
        stream.skip(offset);
        return stream;
    }

    /**
     * Dropping the index table here means getRecordLength cannot be used after this call.
     */
    private static void closeStream(DataInputStream stream) throws IOException {
        stream.close();
        recordData = null;
        System.gc();
    }

    /**
     * The length is this entry's end offset minus the previous entry's end offset. With ends 120
     * and 300, entry 1 is 180 bytes long. This needs the index table that openResourceAt filled,
     * so call it before closeStream.
     */
    private static int getRecordLength(int index) {
        int start = 0;
        if (index > 0) {
            start = readBigEndian(recordData, (index - 1) * 6, 4);
        }
        int end = readBigEndian(recordData, index * 6, 4);
        return end - start;
    }

    /**
     * Bytes are combined most significant first. Bytes 0x01 0x2C give 300. With length 2 the
     * result is 0..65535. With length 4 the top byte reaches the sign bit, so 0xFFFFFFFF yields
     * -1.
     */
    public static int readBigEndian(byte[] buffer, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value <<= 8;
            value |= buffer[offset + i] & 0xff;
        }
        return value;
    }

    /**
     * Size code 1 reads a byte and 0 reads a short. Any other code reads a 4-byte int, and the
     * unsigned flag is then ignored.
     */
    private static int readValue(DataInputStream stream, int size, boolean unsigned) throws IOException {
        if (size == 1) {
            return unsigned ? stream.readUnsignedByte() : stream.readByte();
        } else if (size == 0) {
            return unsigned ? stream.readUnsignedShort() : stream.readShort();
        } else {
            return stream.readInt();
        }
    }

    private static void clearScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        // The game assumes a fixed 240x320 screen.
        graphics.fillRect(0, 0, 240, 320);
    }

    public static void drawTopLeftIcon(Renderer renderer) {
        // Corner icons are 20x20, so 220 and 300 are the screen width and height minus 20.
        renderer.drawSprite(1, loadImage(63), 0, 300, 0, 20, 20, 20);
    }

    private static void drawFooter(Renderer renderer) {
        renderer.drawSprite(2, loadImage(63), 220, 300, 0, 20, 20, 20);
    }

    private static void drawBottomLeftIcon(Renderer renderer) {
        renderer.drawSprite(3, loadImage(63), 0, 300, 0, 20, 20, 20);
    }

    public static void drawBottomRightIcon(Renderer renderer) {
        renderer.drawSprite(4, loadImage(63), 220, 300, 0, 20, 20, 20);
    }

    private static void drawCenterIcon(Renderer renderer) {
        renderer.drawSprite(5, loadImage(63), 120, 160, 0, 3, 20, 20);
    }

    public final Renderer createScreen(Graphics graphics) {
        return ScreenFactory.create(graphics);
    }

    public static boolean hasHint() {
        return hintLevel != 0;
    }

    /**
     * Key 0 is ignored. Once any hint level is set, history stops being recorded until hintLevel
     * is cleared elsewhere.
     */
    private static void recordKey(int key) {
        byte matched = 0;
        if (key == 0 || hasHint()) {
            return;
        }
        // Each key is stored in the next slot and then compared position by position with
        // hintCode. A full match sets level 2. Matching all but one or two positions sets level 1.
        keyHistory[hintCount++] = key;

        for (byte i = 0; i < keyHistory.length; i++) {
            if (keyHistory[i] == hintCode[i]) {
                matched++;
            }
        }
        if (matched > keyHistory.length - 1 && hintLevel != 2) {
            hintLevel = 2;
        } else if (matched > keyHistory.length - 3 && hintLevel != 1) {
            hintLevel = 1;
        } else {
            hintLevel = 0;
        }

        // History restarts once every slot has been filled, or at once when the 0 key is pressed.
        // That way a wrong sequence never blocks a later correct one.
        if (hintCount + 1 > keyHistory.length || key == Canvas.KEY_NUM0) {
            hintCount = 0;
            keyHistory = new int[hintCode.length];
        }
    }

    /**
     * hintCount is reused here as a frame counter. That works because recordKey leaves it alone
     * once a hint level is set, so the hint shows only until the counter reaches 40.
     */
    private static void drawHint(Renderer renderer, Graphics renderer1) {
        if (hintCount < 40 && hasHint() && hintLevel > 0) {
            // characters 'H', 'i', 'Q', 'N'
            short[] charCodes = new short[] { 72, 105, 81, 78 };
            renderer1.setColor(0xff00);
            int x = 120 + numberWidth;
            for (int i = 0; i < charCodes.length; i++) {
                renderer1.drawChar((char) charCodes[i], x, 160, Graphics.TOP | Graphics.HCENTER);
            }

            hintCount++;
        }
    }

    /**
     * The file starts with a count byte followed by that many bytes, which are skipped. Next comes
     * an unsigned short recipe count, then each recipe as a UTF name and seven shorts. If reading
     * fails, recipes may be left partly filled.
     */
    private static void loadMixtures() {
        try {
            DataInputStream stream = openResource("/Mixture.bin");
            int count = stream.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                stream.readByte();
            }
            recipes = new Mixture[count = stream.readUnsignedShort()];
            for (int i = 0; i < count; i++) {
                Mixture mixture = new Mixture();
                mixture.name = stream.readUTF();
                mixture.valueB = stream.readShort();
                mixture.valueC = stream.readShort();
                mixture.valueD = stream.readShort();
                mixture.valueE = stream.readShort();
                mixture.valueF = stream.readShort();
                mixture.valueG = stream.readShort();
                mixture.valueH = stream.readShort();
                recipes[i] = mixture;
            }
            closeStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEffects() {
        textIndex = (byte) RandomUtil.nextInt(0, this.tipTexts.length - 1);
        textLines = TextWrap.wrap(tipTexts[textIndex], font, 240, '^');
    }

    private void clearText() {
        textIndex = 0;
        textLines = null;
        System.gc();
    }

    /**
     * Each line is drawn first in dark grey, 1 px right and down, and then in white on top, which
     * gives a drop shadow.
     */
    private void drawTextLines(Renderer renderer, Graphics renderer1) {
        for (int i = 0; i < textLines.length; i++) {
            renderer1.setColor(0x333333);
            renderer1.drawString(textLines[i], 121, textY + i * lineHeight + 1, Graphics.TOP | Graphics.HCENTER);
            renderer1.setColor(0xffffff);
            renderer1.drawString(textLines[i], 120, textY + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void drawMarquee(Graphics renderer) {
        if (marqueeActive) {
            // The text moves 6 px left per frame. Once it is fully off the left edge it restarts
            // at x = 240. A 100 px text wraps once scrollX drops below -100.
            scrollX -= 6;
            if (scrollX + font.stringWidth(marqueeText) < 0) {
                scrollX = 240;
            }
            renderer.setColor(0x000000);
            // A width of 239 keeps the outline inside the 240 px screen, because drawRect covers
            // width + 1 pixels.
            renderer.fillRect(0, marqueeY, 239, marqueeHeight);
            renderer.setColor(0xc6c6c6);
            renderer.drawRect(0, marqueeY, 239, marqueeHeight);
            renderer.setColor(0xffffff);
            renderer.drawString(marqueeText, 2 + scrollX, marqueeY + 2, 0);
        }
    }

    private void handleInput2() {
        // -1 means no state change was requested this frame. The block at the end acts only when
        // some branch set a different value.
        Player2.nextState = -1;
        // Modes 2, 3 and 4 advance on their own without reading keys. They request states 6, 7 or
        // 8 when equipment slot 1 or 0 is empty, or when hp is below maxHp.
        if (Player2.mode == 2 || Player2.mode == 3 || Player2.mode == 4) {
            if (Player2.mode == 2) {
                Player2.player.updateFrame();
                if (equipSlots.get(1) == null) {
                    Player2.nextState = 6;
                    Player2.pending = true;
                }
            } else if (Player2.mode == 3) {
                Player2.player.updateFrame();
                if (equipSlots.get(0) == null) {
                    Player2.nextState = 7;
                    Player2.pending = true;
                }
            } else if (Player2.mode == 4) {
                Player2.player.updateFrame();
                if (Player2.player.hp < Player2.player.maxHp) {
                    Player2.nextState = 8;
                    Player2.pending = true;
                }
            }
        } else {
            if (isHeld(513)) {
                Player2.pending = true;
                Player2.nextState = 4;
                // In mode 6 every movement or action request is replaced by state 12 with input
                // locked. The same override follows each branch below.
                if (Player2.mode == 6) {
                    Player2.nextState = 12;
                    Player2.pending = false;
                    Player2.inputLocked = true;
                }
                Player2.player.setAnimation(18);
            } else if (!isHeld(1024) && !isHeld(2)) {
                if (!wasPressed(256) && !wasPressed(4)) {
                    if (!wasPressed(2048) && !wasPressed(8)) {
                        if (wasPressed(1029)) {
                            Player2.pending = true;
                            Player2.nextState = 2;
                            Player2.player.direction = Player2.facingLeft;
                            if (Player2.mode == 6) {
                                Player2.nextState = 12;
                                Player2.pending = false;
                                Player2.inputLocked = true;
                            }
                            Player2.player.setAnimation(1);
                        } else if (wasPressed(514)) {
                            Player2.pending = true;
                            Player2.nextState = 3;
                            Player2.player.direction = Player2.facingRight;
                            if (Player2.mode == 6) {
                                Player2.nextState = 12;
                                Player2.pending = false;
                                Player2.inputLocked = true;
                            }
                            Player2.player.setAnimation(1);
                        } else if (wasPressed(8)) {
                            Player2.pending = true;
                            if (Player2.mode == 6) {
                                Player2.nextState = 12;
                                Player2.pending = false;
                                Player2.inputLocked = true;
                            }
                            if (Player2.player.walking) {
                                Player2.player.setAnimation(Player2.player.animFrame);
                            } else if (Player2.player.animFrame == 10) {
                                Player2.player.setAnimation(Player2.player.animFrame + 1);
                            } else {
                                Player2.player.setAnimation(10);
                            }
                        } else if (wasPressed(32)) {
                            Player2.pending = true;
                            Player2.nextState = 10;
                        } else if (wasPressed(64)) {
                            Player2.pending = false;
                            Player2.nextState = 10;
                        }
                    } else {
                        Player2.pending = true;
                        Player2.nextState = 1;
                        Player2.player.direction &= ~Player2.facingUp;
                        Player2.player.direction |= Player2.facingDown;
                        if (Player2.mode == 6) {
                            Player2.nextState = 12;
                            Player2.pending = false;
                            Player2.inputLocked = true;
                        }
                        Player2.player.setAnimation(2);
                    }
                } else {
                    Player2.pending = true;
                    Player2.nextState = 0;
                    Player2.player.direction &= ~Player2.facingDown;
                    Player2.player.direction |= Player2.facingUp;
                    if (Player2.mode == 6) {
                        Player2.nextState = 12;
                        Player2.pending = false;
                        Player2.inputLocked = true;
                    }
                    Player2.player.setAnimation(2);
                }
            } else {
                Player2.pending = true;
                Player2.nextState = 5;
                if (Player2.mode == 6) {
                    Player2.nextState = 12;
                    Player2.pending = false;
                    Player2.inputLocked = true;
                }
                Player2.player.setAnimation(18);
            }
            // State 100 is kept whatever keys were pressed.
            if (Player2.currentState == 100) {
                Player2.nextState = 100;
                Player2.pending = true;
            }
        }

        if (Player2.mode == 6) {
            Player2.inputLocked = true;
            for (int i = 0; i < itemTypes.length; i++) {
                // The id is reset on every pass, so the state change fires only for the item type
                // whose name matches the literal and only when bag2 holds that id.
                int unlocksB = -1;
                if (itemTypes[i].name.equals("方解石")) {
                    unlocksB = itemTypes[i].id;
                }
                if (bag2.indexOf(unlocksB) != -1 && unlocksB != -1) {
                    Player2.nextState = 12;
                    Player2.pending = true;
                    Player2.inputLocked = false;
                }
            }
        }

        if (Player2.mode == 7) {
            Player2.inputLocked = true;
            Player2.nextState = 13;
            if (!menuDone) {
                // Menu index changes are clamped to 0 and menuItems4.length - 1.
                if (wasPressed(260) && menuIndex2 > 0) {
                    menuIndex2--;
                }

                if (wasPressed(2056) && menuIndex2 < menuItems4.length - 1) {
                    menuIndex2++;
                }

                if (menuIndex2 == 0) {
                    if (wasPressed(48)) {
                        openMenu();
                        menuDone = true;
                    }
                } else if (menuIndex2 == 1) {
                    if (menuPage == 0) {
                        if (wasPressed(48)) {
                            menuPage = 1;
                        }
                    } else if (menuPage == 1) {
                        if (saveState == 1) {
                            if (wasPressed(48)) {
                                saveState = 0;
                            } else if (wasPressed(64)) {
                                menuPage = 0;
                            }
                        } else if (saveState == 2) {
                            if (wasPressed(48)) {
                                menuPage = 0;
                            } else if (wasPressed(64)) {
                                menuPage = 0;
                            }
                        }
                    }
                } else {
                    // The last menu entry stores the current slot and position before the
                    // follow-up action is run.
                    if (wasPressed(48)) {
                        savedPrevSlot = 1;
                        locationId = currentSlot;
                        cursorZ = Player2.player.posX;
                        savedHpMax = Player2.player.mapX;
                        savedMpMax = Player2.player.mapY;
                        loadSounds();
                        menuDone = true;
                        this.handleAction(10, 15, null);
                    }
                }

            } else {
                if (threaded) {
                    handleInput();
                }
            }

            if (threaded) {
                Player2.inputLocked = false;
            }
        }
        if (Player2.mode == 8) {
            Player2.inputLocked = true;
            Player2.nextState = 14;
            if (threaded) {
                handleInput();
            }
            for (int i = 0; i < itemTypes.length; i++) {
                int unlocksB = -1;
                if (itemTypes[i].name.equals("粗纸符_良")) {
                    unlocksB = itemTypes[i].id;
                }
                if (bag2.indexOf(unlocksB) != -1 && unlocksB != -1) {
                    Player2.nextState = 14;
                    Player2.pending = true;
                    Player2.inputLocked = false;

                    marqueeDone = true;
                    marqueeActive = false;
                    Player2.stepCount = 1;
                    Player2.nextState = -2;
                    Player2.currentState = -2;
                    Player2.mode = -2;
                    Player2.pending = false;
                    Player2.inputLocked = false;
                }
            }
        }

        if (Player2.nextState != -1) {
            // A request is acted on only when it matches the current state, no actions are counted
            // and nothing is pending. Only mode 0 with state 10 saves. Other matching states just
            // finish the step.
            if (Player2.nextState == Player2.currentState && actionCount == 0 && !Player2.pending) {
                if (Player2.mode == 0 && Player2.nextState == 10) {
                    activeSprites[6].setState(8, true);
                    saved = true;
                    locationId = 5;

                    cursorX2 = -1;
                    cursorY = -1;

                    cursorZ = Player2.player.posX;
                    savedExp = Player2.player.posY;
                    savedGold = Player2.player.gold;
                    savedExp2 = Player2.player.hp;
                    savedStr = Player2.player.str;
                    savedArmor = Player2.player.armor;
                    savedAgi = Player2.player.agi;
                    savedInt = Player2.player.intel;
                    savedSeed = Player2.player.seed;
                    savedMaxHp = Player2.player.mp;
                    savedFlags = Player2.player.maxHp;

                    // While busy4 is set, the save and the menu reset are skipped, but the step is
                    // still finished below.
                    if (!getInstance().busy4) {
                        menuTimer = 0;
                        menuPage = 0;
                        menuIndex2 = 0;
                        saveState = 0;
                        menuDone = false;

                        Player2.player.setAnimation(0);

                        // save game
                        try {

                            // The fields below are written in a fixed order, with no version or
                            // tag. Any loader must read them back in exactly this order and with
                            // exactly these widths.
                            RecordStore store = RecordStore.openRecordStore("jsctgsms", true);

                            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                            DataOutputStream stream = new DataOutputStream(byteStream);

                            stream.writeInt(locationId);
                            stream.writeInt(Player2.player.mapX);
                            stream.writeInt(Player2.player.mapZ);
                            stream.writeInt(Player2.player.posX);
                            stream.writeInt(Player2.player.posY);
                            stream.writeInt(Player2.player.gold);
                            stream.writeInt(Player2.player.hp);
                            stream.writeInt(Player2.player.mp);
                            stream.writeInt(Player2.player.maxHp);
                            stream.writeShort(Player2.player.str);
                            stream.writeShort(Player2.player.armor);
                            stream.writeShort(Player2.player.agi);
                            stream.writeShort(Player2.player.intel);
                            stream.writeInt(Player2.player.seed);

                            // Each bag2 entry is written as a short id plus one count byte. Counts
                            // above 127 read back negative if they are read as signed bytes.
                            stream.writeShort(bag2.count);
                            for (int i = 0; i < bag2.count; i++) {
                                Item2 item = bag2.entries[i];
                                stream.writeShort(item.id);
                                stream.writeByte(item.count);
                            }

                            stream.writeShort(inventory.count);
                            for (int i = 0; i < inventory.count; i++) {
                                stream.writeShort(inventory.entries[i].id);
                            }

                            stream.writeShort(bag.count);
                            for (int i = 0; i < bag.count; i++) {
                                Item item = (Item) bag.get(i);
                                stream.writeShort(item.id);
                                stream.writeByte(item.count);
                            }

                            // Exactly eight equipment slots are always written. Each slot has a
                            // tag byte (-1 for empty, 0 for Item2, 1 for Item) followed by a short
                            // id, which is -1 when the slot is empty.
                            for (int i = 0; i < 8; i++) {
                                Object equipment = equipSlots.get(i);
                                if (equipment == null) {
                                    stream.writeByte(-1);
                                    stream.writeShort(-1);
                                } else if (equipment instanceof Item2) {
                                    stream.writeByte(0);
                                    stream.writeShort(((Item2) equipment).id);
                                } else {
                                    stream.writeByte(1);
                                    stream.writeShort(((Item) equipment).id);
                                }
                            }

                            stream.writeShort(eventFlags.length);
                            for (int i = 0; i < eventFlags.length; i++) {
                                stream.writeShort(eventFlags[i]);
                            }

                            // Each fog dimension length is written as one byte, so every dimension
                            // must stay at or below 255 to round-trip. A null array at any level
                            // is written as length 0, so it reads back the same as an empty one.
                            if (fogMap != null) {
                                stream.writeByte(fogMap.length);
                                for (int f = 0; f < fogMap.length; f++) {
                                    if (fogMap[f] == null) {
                                        stream.writeByte(0);
                                    } else {
                                        stream.writeByte(fogMap[f].length);
                                        for (int g = 0; g < fogMap[f].length; g++) {
                                            if (fogMap[f][g] == null) {
                                                stream.writeByte(0);
                                            } else {
                                                stream.writeByte(fogMap[f][g].length);
                                                for (int h = 0; h < fogMap[f][g].length; h++) {
                                                    stream.writeBoolean(fogMap[f][g][h]);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                stream.writeByte(0);
                            }

                            byte[] data = byteStream.toByteArray();

                            // RMS record ids start at 1, so the first addRecord creates record 1.
                            // After that, every save overwrites that single record.
                            if (store.getNumRecords() > 0) {
                                store.setRecord(1, data, 0, data.length);
                            } else {
                                store.addRecord(data, 0, data.length);
                            }

                            store.closeRecordStore();
                            stream.close();

                        } catch (Exception e) {
                            Logger.log(e, "!!!save ");
                        }
                    }

                    Player2.stepCount = 1;
                    marqueeDone = true;
                    Player2.pending = false;
                    marqueeActive = false;
                    getInstance().handleAction(10, 15, null);
                } else {
                    Player2.stepCount = 1;
                    marqueeDone = true;
                    Player2.pending = false;
                }
            } else if (Player2.nextState == Player2.currentState && actionCount == 0 && Player2.pending) {
                Player2.stepCount = 1;
                marqueeDone = true;
                Player2.pending = false;
            }
        }
    }

    public static void showMarquee(String text) {
        // Starting at x = 240 places the text just past the right edge, so it scrolls in.
        scrollX = 240;
        marqueeActive = true;
        marqueeDone = false;
        marqueeText = text;
        clearKeys();
    }

    private static void hideMarquee() {
        marqueeActive = false;
        marqueeDone = true;
    }

    /**
     * marqueeActive is cleared before the text is dropped, so drawMarquee never measures a null
     * marqueeText.
     */
    public static void clearMarquee() {
        hideMarquee();
        marqueeText = null;
    }

}
