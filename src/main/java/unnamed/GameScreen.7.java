package unnamed;

import game.Main;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen whose state lives in static fields shared by all instances; the static methods work on
 * that state.
 */
public final class GameScreen extends BaseCanvas implements Runnable {
    public Main main;
    public boolean redrawPending;
    public boolean exitRequested;
    public static boolean isFirstRun = false;
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font;
    public static final int charWidth;
    public static final int lineHeight;
    public static boolean active;
    public static byte[] sceneData;
    public static int objectCount;
    public static int tileCount;
    public static short[] tileIds;
    public static int[] objectOffsets;
    public static int[] objectStarts;
    public static short[] objectBounds;
    public static int layerCount;
    public static short[] layerData;
    public static short[] collisionData;
    public static short[][] mapTiles2;
    public static byte[][][] mapLayers;
    public static int mapId;
    public static int spriteCount;
    public static int spriteIndex;
    public static Actor mapSprite;
    public static boolean spritesReady;
    public static Image[] animationImages;
    public static Animation[] animations;
    public static int animationCount;
    public static int[] animationSizes;
    public static Actor[] activeSprites;
    public static Actor[] effects;
    /**
     * Number of valid entries in effects.
     */
    public static int cursorX;
    public static int activeCount;
    public static int cursorMax;
    /**
     * Next free pool index, which acquireSprite counts down from cursorMax.
     */
    public static int entityCount;
    public static int pendingUnits;
    public static boolean dialogShown;
    public static String messageTitle;
    public static String[] menuItems3;
    public static int menuSelection2;
    public static int menuOffset;
    public static boolean gameReady;
    public static final int menuRowHeight;
    public static int messageWidth;
    public static final int messageBoxHeight;
    public static final int messageBoxY;
    /**
     * Maps an icon index to an action of animation 51; -1 means no portrait.
     */
    public static final byte[] messageIcons;
    public static Actor messageSprite;
    public static boolean messageOnTop;
    public static boolean busy2;
    public static boolean mapLoaded;
    public static int speedMul;
    public static int speedAdd;
    public static Viewport camera;
    public static Actor focusSprite;
    public static boolean dirty;
    public static int mapIndex;
    public static short[][] mapTiles;
    /**
     * One grid per scroll map index. A cell is true once setMapCell has marked it.
     */
    public static boolean[][][] fogMap;
    public static int mapColumns;
    public static int mapRows;
    public static int playerCol;
    public static int playerRow;
    public static Image mapImage;
    public static int mapScrollX;
    public static int mapScrollY;
    public static int locationId;
    public static int spawnRow;
    public static int tileShiftX;
    public static int tileShiftY;
    public static boolean useTileImage;
    public static short[][][] mapData;
    public static Image[] tiles;
    public static byte[] planeImageLoaded;
    public static boolean needsRedraw;
    public static int planeCount;
    public static short[] planeRows;
    public static short[] planeCols;
    public static byte[] planeCellW;
    public static byte[] planeCellH;
    public static byte[] planeKinds;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static SpriteBatch currentPainter;
    public static int tileSheetWidth;
    public static int tileSheetHeight;
    public static int mapRows2;
    public static int mapCols;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static int viewRows;
    public static int viewCols;
    public static int altMapHeight;
    public static int altMapWidth;
    public static int cellWidth;
    public static int cellHeight;
    public static int altPixelWidth;
    public static int altPixelHeight;

    /**
     * Reads the layer table at offset mapId in sceneData. It is a count byte, then for each layer
     * a short, an entry count byte and that many entries. Each entry is a short, a length byte and
     * length*10 bytes. An entry with length 3 advances pos by 2+1+30 = 33. Counts are held in a
     * byte, so they must stay within 0..127.
     */
    private static void loadAnimations() {
        int pos = GameScreen.mapId;
        GameScreen.layerCount = readByte2(GameScreen.sceneData, pos);
        // With no layers, the arrays from the previous call are left in place.
        if (GameScreen.layerCount == 0) {
            return;
        }
        ++pos;
        GameScreen.layerData = new short[GameScreen.layerCount];
        GameScreen.collisionData = new short[GameScreen.layerCount];
        GameScreen.mapTiles2 = new short[GameScreen.layerCount][];
        GameScreen.mapLayers = new byte[GameScreen.layerCount][][];
        for (int i = 0; i < GameScreen.layerCount; ++i) {
            GameScreen.layerData[i] = readShort2(GameScreen.sceneData, pos);
            pos += 2;
            byte cnt = readByte2(GameScreen.sceneData, pos);
            ++pos;
            GameScreen.collisionData[i] = (short)cnt;
            GameScreen.mapTiles2[i] = new short[cnt];
            GameScreen.mapLayers[i] = new byte[cnt][];
            for (int j = 0; j < cnt; ++j) {
                GameScreen.mapTiles2[i][j] = readShort2(GameScreen.sceneData, pos);
                pos += 2;
                byte len = readByte2(GameScreen.sceneData, pos);
                ++pos;
                // each entry holds len records of 10 bytes
                GameScreen.mapLayers[i][j] = new byte[len * 10];
                copyBytes(GameScreen.sceneData, pos, GameScreen.mapLayers[i][j]);
                pos += GameScreen.mapLayers[i][j].length;
            }
        }
    }
    
    private static void clearSequences() {
        GameScreen.animationImages = null;
        GameScreen.animations = null;
        GameScreen.animationCount = 0;
        GameScreen.animationSizes = null;
    }
    
    /**
     * Loads an animation from /a.bin on first use and caches it. The count in the file header
     * sizes both caches once. Failures are logged, and the cached slot, possibly null, is
     * returned.
     */
    private static Animation getStageInfo(final int index) {
        try {
            if (GameScreen.animations == null) {
                DataInputStream dataInputStream;
                GameScreen.animationCount = (dataInputStream = openResource("/a.bin")).readShort();
                closeStream(dataInputStream);
                GameScreen.animations = new Animation[GameScreen.animationCount];
                GameScreen.animationSizes = new int[GameScreen.animationCount];
            }
            if (GameScreen.animations[index] == null) {
                DataInputStream dataInputStream;
                (dataInputStream = openResourceAt("/a.bin", index)).readUnsignedShort();
                final Animation animation = new Animation();
                animation.load(dataInputStream);
                closeStream(dataInputStream);
                GameScreen.animations[index] = animation;
                GameScreen.animationSizes[index] = animation.flags;
            }
            // This runs on every call, even for a cached animation. Images already present are not
            // reloaded.
            loadAnimationImages(index);
        }
        catch (Exception ex) {
            Logger.log(ex, "anim");
        }
        return GameScreen.animations[index];
    }
    
    /**
     * Images are cached by image id across all animations, in an array sized to the full name
     * table. Animations with flag bit 0 set get no images, and their sprites are not rebound.
     */
    public static void loadAnimationImages(final int index) {
        if (GameScreen.animationImages == null) {
            GameScreen.animationImages = new Image[ResourceTable.animationImageNames.length];
        }
        final Animation animation;
        if (((animation = GameScreen.animations[index]).flags & 0x1) == 0x0) {
            for (int i = 0; i < animation.imageIds.length; ++i) {
                final int imageId = animation.imageIds[i];
                try {
                    if (GameScreen.animationImages[imageId] == null) {
                        GameScreen.animationImages[imageId] = Image.createImage(new StringBuffer().append("/").append(ResourceTable.animationImageNames[imageId]).toString());
                    }
                }
                catch (IOException ex) {
                    // The slot stays null, so sprites rebound below get a null frame for this
                    // image.
                    Logger.log(ex, new StringBuffer().append("   error animation image").append(ResourceTable.animationImageNames[imageId]).toString());
                }
            }
            // Only sprites below activeCount that already use this animation get a fresh frame
            // array.
            for (int j = 0; j < GameScreen.activeCount; ++j) {
                if (GameScreen.activeSprites[j] != null && GameScreen.activeSprites[j].animation != null && GameScreen.activeSprites[j].animationId == index) {
                    GameScreen.activeSprites[j].frameImages = new Image[animation.imageIds.length];
                    for (int k = 0; k < animation.imageIds.length; ++k) {
                        GameScreen.activeSprites[j].frameImages[k] = GameScreen.animationImages[animation.imageIds[k]];
                    }
                }
            }
        }
    }
    
    /**
     * Frees the images of one animation. Images are shared by id, so other animations using the
     * same ids lose them too; they load again on those animations' next getStageInfo. The
     * Animation itself stays cached.
     */
    public static void stopEffect(final int index) {
        if (GameScreen.animations == null) {
            return;
        }
        final Animation animation = GameScreen.animations[index];
        for (int i = 0; i < animation.imageIds.length; ++i) {
            final int imageId = animation.imageIds[i];
            GameScreen.animationImages[imageId] = null;
            for (int j = 0; j < GameScreen.activeCount; ++j) {
                if (GameScreen.activeSprites[j].animationId == index) {
                    GameScreen.activeSprites[j].frameImages = null;
                }
            }
        }
        System.gc();
    }
    
    /**
     * Returns every pool slot to unassigned without reallocating, so createSpritePool must have
     * run first. entityCount and pendingUnits keep their values.
     */
    private static void loadSpriteSheets() {
        GameScreen.cursorX = 0;
        GameScreen.activeCount = 0;
        for (int i = 0; i < GameScreen.cursorMax; ++i) {
            GameScreen.activeSprites[i].reset();
            GameScreen.activeSprites[i].frameImages = null;
            GameScreen.activeSprites[i].slot = -1;
        }
    }
    
    /**
     * effects is a list filled only by rebuildActiveList, and its slots start empty. entityCount
     * starts at the pool size because acquireSprite hands out slots from the top down.
     */
    private static void createSpritePool() {
        GameScreen.cursorX = 0;
        GameScreen.activeCount = 0;
        GameScreen.activeSprites = new Actor[GameScreen.cursorMax];
        GameScreen.effects = new Actor[GameScreen.cursorMax];
        for (int i = 0; i < GameScreen.cursorMax; ++i) {
            GameScreen.activeSprites[i] = new Actor();
            GameScreen.activeSprites[i].slot = -1;
        }
        GameScreen.entityCount = GameScreen.cursorMax;
        GameScreen.pendingUnits = 0;
    }

    public static Actor acquireSprite(final int animationId, final int state) {
        getStageInfo(animationId);
        loadAnimationImages(animationId);
        // Slots are taken from the end: with cursorMax 40, the first call uses index 39. After
        // cursorMax calls without createSpritePool, the index goes negative and the array access
        // throws.
        --GameScreen.entityCount;
        final Actor actor = GameScreen.activeSprites[GameScreen.entityCount].init(GameScreen.entityCount, animationId, state);
        GameScreen.activeSprites[GameScreen.entityCount].start();
        ++GameScreen.pendingUnits;
        return actor;
    }
    
    private static void swapSprites(final Actor[] array, final int first, final int second) {
        final Actor actor = array[second];
        array[second] = array[first];
        array[first] = actor;
    }
    
    public static Actor getSprite(final int index) {
        return GameScreen.activeSprites[index];
    }
    
    /**
     * Indexes below objectCount are reset in place, keep a slot equal to their index and get flag
     * 28 set. Higher indexes are cleared and swapped with the next entry, whose slot drops by one,
     * and activeCount shrinks by one. The draw list is rebuilt either way.
     */
    private static void markDirty(final int index) {
        if (index < GameScreen.objectCount) {
            final int slot = index;
            GameScreen.activeSprites[index].reset();
            GameScreen.activeSprites[index].slot = slot;
            GameScreen.activeSprites[index].setFlag(28, true);
        }
        else {
            for (int i = index; i < GameScreen.activeCount && index < GameScreen.activeCount; ++i) {
                if (GameScreen.activeSprites[i].slot > -1) {
                    final Actor[] activeSprites = GameScreen.activeSprites;
                    // This reads the entry after i, so activeCount must stay below cursorMax.
                    --activeSprites[i + 1].slot;
                    GameScreen.activeSprites[i].slot = -1;
                    GameScreen.activeSprites[i].reset();
                    swapSprites(GameScreen.activeSprites, i + 1, i);
                }
            }
            --GameScreen.activeCount;
        }
        rebuildActiveList();
    }
    
    private static void addActiveSprite(final int index) {
        final Actor sprite;
        // Only sprites with an assigned slot, flag 80 clear and an animation whose flag bit 0 is
        // clear enter the list.
        if ((sprite = GameScreen.activeSprites[index]).slot > -1 && !sprite.hasFlag(80) && sprite.animation != null && (sprite.animation.flags & 0x1) == 0x0) {
            GameScreen.effects[GameScreen.cursorX] = sprite;
            ++GameScreen.cursorX;
        }
    }
    
    /**
     * cursorX counts the entries in effects. Entries past it remain from earlier builds and are
     * not part of the list.
     */
    public static void rebuildActiveList() {
        GameScreen.cursorX = 0;
        for (int i = 0; i < GameScreen.activeCount; ++i) {
            addActiveSprite(i);
        }
    }

    public static void showMessage(final int iconIndex, final String messageTitle, final String text) {
        GameScreen.messageOnTop = false;
        GameScreen.dialogShown = true;
        GameScreen.gameReady = false;
        GameScreen.menuSelection2 = 0;
        GameScreen.messageTitle = messageTitle;

        // Lines are wrapped to 236 px. With the 2 px x offset in drawMessage, this leaves 2 px on
        // each side of the 240 px screen. menuOffset holds the line count and menuSelection2 the
        // current page.
        GameScreen.menuItems3 = TextWrap.wrap(text, GameScreen.font, 236, '^');
        GameScreen.menuOffset = GameScreen.menuItems3.length;
    
        // An icon whose messageIcons entry is -1 shows no portrait and leaves messageSprite as it
        // was. drawMessage draws messageSprite whenever a title is shown, so titled messages need
        // a portrait.
        if (iconIndex != -1 && GameScreen.messageIcons[iconIndex] != -1) {
            GameScreen.messageSprite = new Actor();
    
            // Portraits are actions of animation 51.
            GameScreen.messageSprite.animation = getStageInfo(51);
    
            GameScreen.messageSprite.frameImages = new Image[GameScreen.messageSprite.animation.imageIds.length];
    
            for (int i = 0; i < GameScreen.messageSprite.animation.imageIds.length; ++i) {
                GameScreen.messageSprite.frameImages[i] = GameScreen.animationImages[GameScreen.messageSprite.animation.imageIds[i]];
            }
    
            // portraits up to 5 are shown on the left side
            if (GameScreen.messageIcons[iconIndex] <= 5) {
                GameScreen.messageOnTop = true;
            }
            else {
                GameScreen.messageOnTop = false;
            }
    
            GameScreen.messageSprite.setAction(GameScreen.messageIcons[iconIndex], true);
            GameScreen.messageSprite.updateFrame();
            GameScreen.messageSprite.x = 100;
            GameScreen.messageSprite.y = 100;
            GameScreen.messageSprite.z = 100;
            GameScreen.messageSprite.priority = 20;
        }
        BaseCanvas.clearKeys();
    }

    private static void drawMessage(final SpriteBatch spriteBatch, final Graphics graphics) {
        if (GameScreen.dialogShown) {
            if (GameScreen.messageTitle != "" && !GameScreen.messageTitle.equals("\u65e0")) {
                if (GameScreen.messageOnTop) {
                    GameScreen.messageSprite.draw(spriteBatch, 1, 273, false, false);
                }
                else {
                    GameScreen.messageSprite.draw(spriteBatch, 240, 273, false, false);
                }
            }
            if (GameScreen.messageOnTop) {
                if (GameScreen.messageTitle != "" && !GameScreen.messageTitle.equals("\u65e0")) {
                    GameScreen.messageWidth = GameScreen.messageTitle.length() * GameScreen.charWidth + 4;
                    graphics.setColor(0);
                    graphics.fillRect(43, GameScreen.messageBoxY, GameScreen.messageWidth, GameScreen.messageBoxHeight);
                    graphics.setColor(13027014);
                    graphics.drawRect(43, GameScreen.messageBoxY, GameScreen.messageWidth, GameScreen.messageBoxHeight);
                    graphics.setColor(15975197);
                    graphics.drawString(GameScreen.messageTitle, 45, GameScreen.messageBoxY + 2, 0);
                }
            }
            else if (GameScreen.messageTitle != "" && !GameScreen.messageTitle.equals("\u65e0")) {
                GameScreen.messageWidth = GameScreen.messageTitle.length() * GameScreen.charWidth + 4;
                graphics.setColor(0);
                // The right-hand box ends 43 px from the right edge, mirroring the left box at x
                // 43. Its width is the title length times charWidth plus 4.
                graphics.fillRect(240 - GameScreen.messageWidth - 43, GameScreen.messageBoxY, GameScreen.messageWidth, GameScreen.messageBoxHeight);
                graphics.setColor(13027014);
                graphics.drawRect(240 - GameScreen.messageWidth - 43, GameScreen.messageBoxY, GameScreen.messageWidth, GameScreen.messageBoxHeight);
                graphics.setColor(15975197);
                graphics.drawString(GameScreen.messageTitle, 240 - GameScreen.messageWidth - 43 + 2, GameScreen.messageBoxY + 2, 0);
            }
            graphics.drawImage(loadImage(9), 0, 265, 0);
            graphics.setColor(16777215);
            for (int i = 0; i < GameScreen.menuRowHeight; ++i) {
                final int line;
                if ((line = GameScreen.menuSelection2 * GameScreen.menuRowHeight + i) >= GameScreen.menuOffset) {
                    break;
                }
                drawOutlinedString(graphics, GameScreen.menuItems3[line], 2, 286 + GameScreen.lineHeight * i + 2, 0, 16777215, 0);
            }
        }
    }
    
    /**
     * Leaves the title and lines in place; clearMessage2 also drops them.
     */
    private static void hideMessage2() {
        GameScreen.dialogShown = false;
        GameScreen.gameReady = true;
        GameScreen.menuSelection2 = 0;
        GameScreen.menuOffset = 0;
    }
    
    public static void clearMessage2() {
        hideMessage2();
        GameScreen.messageTitle = null;
        GameScreen.menuItems3 = null;
    }
    
    private static void scrollMessage() {
        if (BaseCanvas.isKeyPressed(16)) {
            BaseCanvas.clearKeys();
            final int fullPages;
            // advance to the next page, or finish after the last one
            if (GameScreen.menuSelection2 + 1 < (fullPages = GameScreen.menuOffset / GameScreen.menuRowHeight) + ((GameScreen.menuOffset % GameScreen.menuRowHeight != 0) ? 1 : 0)) {
                ++GameScreen.menuSelection2;
            }
            else {
                // The message stays drawn, since dialogShown is cleared only by hideMessage2.
                GameScreen.gameReady = true;
            }
        }
    }
    
    private static void resetTransition() {
        // -1 means no transition, and drawTransition draws nothing. updateTransition takes the
        // counting-down path and finishes on the next tick.
        GameScreen.speedMul = -1;
        GameScreen.speedAdd = 0;
        GameScreen.busy2 = true;
        GameScreen.mapLoaded = false;
    }

    /**
     * Odd types count speedAdd up from 0 to 10, and even types count it down from 10 to 0. In Java
     * a negative odd type gives -1 from % 2, so it takes the even path.
     */
    public static void startTransition(final int type) {
        GameScreen.speedMul = type;
        if (type % 2 == 1) {
            GameScreen.speedAdd = 0;
        }
        else {
            GameScreen.speedAdd = 10;
        }
        GameScreen.busy2 = true;
        GameScreen.mapLoaded = false;
    }
    
    private static void updateTransition() {
        if (GameScreen.busy2) {
            if (GameScreen.speedMul % 2 == 1) {
                ++GameScreen.speedAdd;
                if (GameScreen.speedAdd >= 10) {
                    GameScreen.mapLoaded = true;
                    GameScreen.busy2 = false;
                    GameScreen.speedAdd = 10;
                }
            }
            else {
                --GameScreen.speedAdd;
                if (GameScreen.speedAdd < 0) {
                    GameScreen.mapLoaded = true;
                    GameScreen.busy2 = false;
                    GameScreen.speedAdd = 0;
                }
            }
        }
    }
    
    private static void drawTransition(final Graphics graphics) {
        if (GameScreen.speedMul == -1) {
            return;
        }
        graphics.setColor(0);
        // progress in 16.16 fixed point
        final int min = Math.min(GameScreen.speedAdd * 65536 / 10, 65536);
        if (!GameScreen.mapLoaded) {
            for (int i = 0; i < 15; ++i) {
                for (int j = 0; j < 20; ++j) {
                    final int cellX = j * 240 / 20;
                    final int cellY = i * 320 / 15;
                    // Cells with a larger row times column product grow faster, so the grid fills
                    // from the bottom-right toward the top row and left column. At speedAdd 5, min
                    // is 32768: cell (0,0) is half size, while cell (14,19) gets 32768 +
                    // 65536*266/64 and is clamped to full. 2*min*266 stays below 35 million, well
                    // inside int range.
                    final int scale = Math.min(min + 2 * min * (i * j) / 64, 65536);
                    // Width and height are the next cell's edge minus this one, so rounding leaves
                    // no gaps: rows start at 0, 21, 42 and 64, giving heights 21, 21 and 22.
                    graphics.fillRect(cellX + 0, cellY + 0, ((j + 1) * 240 / 20 - cellX) * scale / 65536, ((i + 1) * 320 / 15 - cellY) * scale / 65536);
                }
            }
        }
        else if (GameScreen.speedMul % 2 == 1) {
            // After an odd transition ends, the screen stays black until another transition
            // starts.
            graphics.fillRect(0, 0, 240, 320);
        }
    }
    
    private static void initScreenBuffer() {
        GameScreen.camera = new Viewport(0, 0, 240, 320, 120, 256);
        // The camera bounds use the map pixel size, so initPlaneLayout must run first.
        GameScreen.camera.setBounds(0, 0, GameScreen.mapPixelWidth, GameScreen.mapPixelHeight);
    }
    
    private static void setFocusSprite(final Actor focusSprite) {
        GameScreen.focusSprite = focusSprite;
        // A null focus is replaced by a new Actor, and the camera is placed on that actor's
        // position.
        if (GameScreen.focusSprite == null) {
            GameScreen.focusSprite = new Actor();
        }
        GameScreen.camera.scrollToX(GameScreen.focusSprite.x, 0, 0, true);
        GameScreen.camera.scrollToY(GameScreen.focusSprite.y, 0, 0, true);
        GameScreen.dirty = GameScreen.camera.update();
        GameScreen.needsRedraw = true;
    }
    
    private static void loadBanks() {
        GameScreen.camera = null;
        GameScreen.focusSprite = null;
    }
    
    /**
     * A mapIndex of -1 means no scroll map, and nothing is loaded. fogMap has 9 slots, so mapIndex
     * must be 0..8. Tiles load only when mapTiles is null, so loadSounds must run before a
     * different map file can load.
     */
    public static void loadScrollMap(final int scrollMapFile, final int mapIndex) {
        GameScreen.mapIndex = mapIndex;
        if (GameScreen.mapIndex == -1) {
            return;
        }
        GameScreen.mapImage = loadImage(64);
        if (GameScreen.fogMap == null) {
            // Visited cells are kept per map index across loads; loadSounds does not clear them.
            GameScreen.fogMap = new boolean[9][][];
        }
        if (GameScreen.mapTiles == null) {
            try {
                DataInputStream dataInputStream;
                (dataInputStream = openResource(new StringBuffer().append("/sm_").append(scrollMapFile).append(".bin").toString())).readByte();
                final byte valueSize = dataInputStream.readByte();
                dataInputStream.readShort();
                dataInputStream.readShort();
                GameScreen.mapColumns = dataInputStream.readShort();
                GameScreen.mapRows = dataInputStream.readShort();
                GameScreen.mapTiles = new short[GameScreen.mapRows][GameScreen.mapColumns];
                if (GameScreen.fogMap[mapIndex] == null) {
                    // The fog grid is sized by the first file loaded for this index.
                    GameScreen.fogMap[mapIndex] = new boolean[GameScreen.mapRows][GameScreen.mapColumns];
                }
                for (int i = 0; i < GameScreen.mapRows; ++i) {
                    for (int j = 0; j < GameScreen.mapColumns; ++j) {
                        GameScreen.mapTiles[i][j] = (short)readValue(dataInputStream, valueSize, true);
                    }
                }
                closeStream(dataInputStream);
            }
            catch (Exception ex) {
                // If the grid was already allocated, cells not yet read stay 0, which drawMap
                // treats as empty.
                Logger.log(ex, "smd");
            }
        }
    }
    
    public static void setMapCell(final int mapIndex, final int playerRow, final int playerCol) {
        GameScreen.playerCol = playerCol;
        GameScreen.playerRow = playerRow;
        GameScreen.mapIndex = mapIndex;
        // fogMap[mapIndex] must exist, so loadScrollMap must run first for this index.
        GameScreen.fogMap[mapIndex][playerRow][playerCol] = true;
        GameScreen.mapScrollX = 0;
        GameScreen.mapScrollY = 0;
        if (GameScreen.mapScrollX < 0) {
            GameScreen.mapScrollX = 0;
        }
        if (GameScreen.mapScrollY < 0) {
            GameScreen.mapScrollY = 0;
        }
    }
    
    private static void loadSounds() {
        GameScreen.mapImage = null;
        loadSetting(64);
        GameScreen.mapTiles = null;
        GameScreen.mapColumns = 0;
        GameScreen.mapRows = 0;
        GameScreen.playerCol = 0;
        GameScreen.playerRow = 0;
        GameScreen.mapScrollX = 0;
        GameScreen.mapScrollY = 0;
        // -1 makes drawMap return without drawing.
        GameScreen.mapIndex = -1;
    }
    
    /**
     * Draws every cell from the scroll origin to the last row and column, 16 px each, offset to
     * (94, 134). With scroll 0, row 1 column 2 lands at (126, 150). Only marked cells with a tile
     * are drawn.
     */
    private static void drawMap(final SpriteBatch currentPainter, final Graphics graphics) {
        if (GameScreen.mapIndex == -1) {
            return;
        }
        int firstCol = GameScreen.mapScrollX;
        int lastCol = GameScreen.mapColumns;
        int firstRow = GameScreen.mapScrollY;
        int lastRow = GameScreen.mapRows;
        if (firstRow < 0) {
            firstRow = 0;
        }
        if (lastRow >= GameScreen.mapRows) {
            lastRow = GameScreen.mapRows - 1;
        }
        if (firstCol < 0) {
            firstCol = 0;
        }
        if (lastCol >= GameScreen.mapColumns) {
            lastCol = GameScreen.mapColumns - 1;
        }
        graphics.setColor(2368549);
        for (int j = firstRow; j <= lastRow; ++j) {
            for (int k = firstCol; k <= lastCol; ++k) {
                // low 12 bits: tile number + 1, high 4 bits: transform
                final int tile = (GameScreen.mapTiles[j][k] & 0xFFF) - 1;
                final int transform = (GameScreen.mapTiles[j][k] & 0xF000) >> 12;
                final int drawX = 96 + (k << 4) - (GameScreen.mapScrollX << 4) - 2;
                final int drawY = 136 + (j << 4) - (GameScreen.mapScrollY << 4) - 2;
                if (tile >= 0 && GameScreen.fogMap[GameScreen.mapIndex][j][k]) {
                    final int srcX = tile << 4;
                    currentPainter.drawRegion(GameScreen.mapImage, srcX, 0, 16, 16, transform, drawX, drawY, 0);
                    if (GameScreen.playerCol == k && GameScreen.playerRow == j) {
                        // The player marker is the 16 px cell at x 112 of the same strip, drawn
                        // over the player's cell.
                        currentPainter.drawRegion(GameScreen.mapImage, 112, 0, 16, 16, 0, drawX, drawY, 0);
                    }
                }
            }
        }
    }

    private static void clearPlaneData() {
        GameScreen.planeImageLoaded = null;
        GameScreen.planeRows = null;
        GameScreen.planeCols = null;
        GameScreen.planeCellW = null;
        GameScreen.planeCellH = null;
        GameScreen.mapData = null;
    }
    
    /**
     * Reads the plane table for locationId from /p<planeFile>.bin. Each plane header is a kind
     * byte, columns, rows, cell width and cell height.
     */
    private static void loadPlane(final int planeFile, final int locationId) {
        try {
            GameScreen.locationId = locationId;
            DataInputStream dataInputStream;
            GameScreen.planeCount = (dataInputStream = openResourceAt(new StringBuffer().append("/p").append(planeFile).append(".bin").toString(), locationId)).readUnsignedByte();
            GameScreen.planeKinds = new byte[GameScreen.planeCount];
            GameScreen.planeRows = new short[GameScreen.planeCount];
            GameScreen.planeCols = new short[GameScreen.planeCount];
            GameScreen.planeCellW = new byte[GameScreen.planeCount];
            GameScreen.planeCellH = new byte[GameScreen.planeCount];
            GameScreen.mapData = new short[GameScreen.planeCount][][];
            for (int i = 0; i < GameScreen.planeCount; ++i) {
                GameScreen.planeKinds[i] = dataInputStream.readByte();
                GameScreen.planeCols[i] = dataInputStream.readShort();
                GameScreen.planeRows[i] = dataInputStream.readShort();
                GameScreen.planeCellW[i] = dataInputStream.readByte();
                GameScreen.planeCellH[i] = dataInputStream.readByte();
                GameScreen.mapData[i] = new short[GameScreen.planeRows[i]][GameScreen.planeCols[i]];
                // the last plane is stored as bytes, the others as shorts
                if (i + 1 == GameScreen.planeCount) {
                    for (int j = 0; j < GameScreen.planeRows[i]; ++j) {
                        for (int k = 0; k < GameScreen.planeCols[i]; ++k) {
                            GameScreen.mapData[i][j][k] = (short)dataInputStream.readByte();
                            if (GameScreen.mapData[i][j][k] == 0) {
                                // Scanning row by row, spawnRow ends as the last row holding a 0.
                                // If there is none, it keeps its earlier value.
                                GameScreen.spawnRow = j;
                            }
                        }
                    }
                }
                else {
                    for (int row = 0; row < GameScreen.planeRows[i]; ++row) {
                        for (int col = 0; col < GameScreen.planeCols[i]; ++col) {
                            GameScreen.mapData[i][row][col] = dataInputStream.readShort();
                        }
                    }
                }
            }
            closeStream(dataInputStream);
        }
        catch (Exception ex) {
            Logger.log(ex, "plfd");
        }
    }
    
    /**
     * Derives map and buffer sizes from planes 0 and 2. loadPlane must run first, and
     * initScreenBuffer depends on the pixel sizes set here.
     */
    private static void initPlaneLayout() {
        GameScreen.mapRows2 = GameScreen.planeRows[0];
        GameScreen.mapCols = GameScreen.planeCols[0];
        GameScreen.tileWidth = GameScreen.planeCellW[0];
        GameScreen.tileHeight = GameScreen.planeCellH[0];
        GameScreen.mapPixelWidth = GameScreen.mapCols * GameScreen.tileWidth;
        GameScreen.mapPixelHeight = GameScreen.mapRows2 * GameScreen.tileHeight;
        // Plane 2 is read here, so the plane file must hold at least three planes.
        GameScreen.altMapHeight = GameScreen.planeRows[2];
        GameScreen.altMapWidth = GameScreen.planeCols[2];
        GameScreen.cellWidth = GameScreen.planeCellW[2];
        GameScreen.cellHeight = GameScreen.planeCellH[2];
        GameScreen.altPixelWidth = GameScreen.altMapHeight * GameScreen.cellWidth;
        GameScreen.altPixelHeight = GameScreen.altMapWidth * GameScreen.cellHeight;
        // Rounds the screen up to whole tiles plus one spare tile. With 16 px tiles the size is
        // 256 by 336, so viewCols is 16 and viewRows 21. With 36 px tiles the width is (240+24)/36
        // = 7 tiles, giving 7*36+36 = 288.
        GameScreen.tileSheetWidth = (240 + 240 % GameScreen.tileWidth) / GameScreen.tileWidth * GameScreen.tileWidth + GameScreen.tileWidth;
        GameScreen.tileSheetHeight = (320 + 320 % GameScreen.tileHeight) / GameScreen.tileHeight * GameScreen.tileHeight + GameScreen.tileHeight;
        GameScreen.viewRows = GameScreen.tileSheetHeight / GameScreen.tileHeight;
        GameScreen.viewCols = GameScreen.tileSheetWidth / GameScreen.tileWidth;
        if (GameScreen.useTileImage) {
            GameScreen.bufferImage = Image.createImage(GameScreen.tileSheetWidth, GameScreen.tileSheetHeight);
            GameScreen.bufferGraphics = GameScreen.bufferImage.getGraphics();
        }
        GameScreen.tiles = new Image[ResourceTable.locationTileIndexes[GameScreen.locationId].length];
        GameScreen.planeImageLoaded = new byte[GameScreen.tiles.length];
        for (int i = 0; i < GameScreen.tiles.length; ++i) {
            try {
                GameScreen.tiles[i] = Image.createImage(new StringBuffer().append("/").append(ResourceTable.tileImageNames[ResourceTable.locationTileIndexes[GameScreen.locationId][i]]).toString());
            }
            catch (IOException ex) {
                Logger.log(ex, new StringBuffer().append("!!! /").append(ResourceTable.tileImageNames[ResourceTable.locationTileIndexes[GameScreen.locationId][i]]).toString());
            }
            // This is the number of cells across tile image i, using plane i's cell width, so
            // planeCellW needs at least as many entries as this location has tile images.
            GameScreen.planeImageLoaded[i] = (byte)(GameScreen.tiles[i].getWidth() / GameScreen.planeCellW[i]);
        }
        GameScreen.tileShiftX = 4;
        GameScreen.tileShiftY = 4;
        GameScreen.needsRedraw = true;
    }
    
    private static void releaseMapData() {
        GameScreen.mapData = null;
        GameScreen.tiles = null;
        GameScreen.planeRows = null;
        GameScreen.planeCols = null;
        GameScreen.planeCellW = null;
        GameScreen.planeCellH = null;
        GameScreen.bufferImage = null;
        GameScreen.bufferGraphics = null;
        GameScreen.currentPainter = null;
        // Dropping these references lets the images be collected. System.gc is only a request.
        System.gc();
    }
}
