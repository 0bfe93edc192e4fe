/*
 * Runs the whole game as one full-screen MIDP canvas. The constructor starts a thread that loops
 * run(), calling updateScreen for input, updateState for logic, then repaint and serviceRepaints,
 * and waiting 40 ms each frame. The integer gameState picks the handler, logic step and paint
 * method used in each frame, and it changes only in finishLoading, after switchState has released
 * the old state and initialized the new one as its flag bits ask. Overlays (pause, loading,
 * messages, dialog text, tutorial marquee, transition, text box) are checked first in a fixed
 * order and take over input and drawing while shown. Most game data is static and shared by every
 * screen: the image cache, item bag, worn equipment, learned skills, quick slots, scene and map
 * planes, and the actor pool. Progress goes to the record store "jsctgsms" through saveGame and
 * the tutorial step and comes back through loadGame, while purchase flags use a second store
 * handled by loadSettings and saveSettings.
 */
package unnamed;

import game.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// 游戏画布类，负责游戏的主循环和用户界面
public final class GameScreen extends BaseCanvas implements Runnable {
   // 游戏主类实例
   public Main main;
   // 暂停标志
   public boolean paused;
   /**
    * Chooses between the two pause screens while paused is set. False shows the option list of
    * drawPauseMenu and updateMenu, and true shows the plain pause text of paintPaused, which only
    * the back key (updateBack) leaves. pauseGame sets it true and the in-game back key sets it
    * false.
    */
   public boolean needsRedraw2;
   /**
    * Ends the loop in run(). After that the current music player is stopped and closed, and
    * main.quit() is called.
    */
   public boolean exitRequested;
   /**
    * Set by the main menu's continue option only when hasSavedGame finds a record. resetGameState
    * then calls loadGame and clears the flag, and while it is set the tutorial's save step writes
    * no record.
    */
   public boolean resumeSaved;
   /**
    * Set by the main menu's new-game option. resetGameState then forgets the fog map, cursor and
    * location, resets the event flags and gives the first skill, and clears the flag at the end.
    */
   public boolean newGame;
   /**
    * Checked by finishText. When set, closing the text box sends the game to the main menu (state
    * 4), starts the one-tick transition from resetTransition and clears the flag.
    */
   public boolean isVisible;
   /**
    * While set, checkPayment opens the revive offer (request 5) instead of updating the world.
    * applyMenuChoice clears it whether the offer is taken or refused.
    */
   public boolean dirty2;
   public boolean running;
   /**
    * Set true when the tutorial's last step writes its save record, and false when that write
    * throws.
    */
   public static boolean saved;
   /**
    * Set when the continue option finds locationId at 4, 6 or 7; the new-game option clears it.
    */
   public static boolean lateChapter = false;
   /**
    * Face 0, style 0 and size 8 are Font.FACE_SYSTEM, Font.STYLE_PLAIN and Font.SIZE_SMALL. The
    * static block makes this the font used for all text measuring and drawing.
    */
   public static Font smallFont = Font.getFont(0, 0, 8);
   // 当前使用的字体
   // 主要字体
   public static Font font;
   // 汉字宽度
   public static final int charWidth;
   // 字母宽度
   public static final int numberWidth;
   // 行高
   public static final int lineHeight;
   /**
    * Width in pixels of one glyph cell in the digit strip drawn with the characters "1234567890/".
    */
   public static final int digitWidth;
   /**
    * Width of one glyph cell in the nine-character label strip of image 68. It is used as the cell
    * size there and in the x offsets around the money display.
    */
   public static final int iconHalf;
   // 当前游戏状态
   // 游戏流程状态
   private int gameState;
   // 切换前的游戏状态
   private int previousState;
   // 要切换到的游戏状态
   private int loadTarget;
   /**
    * Arguments given to switchState for the target state.
    */
   private Object[] menuArgs;
   // 底部提示文字的滚动X坐标
   public static int scrollX;
   // 状态标志位
   public int flags;
   /**
    * Set at the end of every switchState.
    */
   public boolean loadingDone;
   // 是否在加载中
   public boolean loading;
   /**
    * From bit 0x1 of switchState. Only then are the loading bar and its text drawn.
    */
   public boolean threaded;
   // 加载进度
   public int loadProgress = 0;
   /**
    * Amount the loading thread adds per 20 ms tick. It stays 1 until loadingDone, then grows by 4
    * each tick, so the bar fills quickly once the work is finished.
    */
   public int loadStep = 1;
   public static int loadMax;
   /**
    * Y position of the loading bar segments in drawLoadingBar.
    */
   public static int barY;
   /**
    * Image ids preloaded for the title screen (state 1) and released when that state ends.
    */
   public static final int[] logoImageIds;
   /**
    * Frames spent on the title screen; advanceCounter leaves it after 46 frames.
    */
   public int counter;
   /**
    * Images preloaded for the main menu (state 4) by resetMenuIndex. They are released only when
    * state 4 itself is released.
    */
   public static final int[] mainMenuImageIds;
   /**
    * Main menu row, kept in 0..6 by handleMenuInput and used as the frame index of image 6.
    */
   public int menuSelection;
   /**
    * True while the merchant or skill-teacher screen is open. paintMerchant draws nothing without
    * it, and activate or releaseAssets clears it.
    */
   public static boolean actionPending;
   /**
    * Units in the open trade. handleInput keeps it between 1 and 99 when buying, and between 1 and
    * the held quantity when selling.
    */
   public static int tradeQuantity;
   /**
    * Merchant sub-screen: 0 the three-tab choice, 1 buying from merchantStock, 2 selling from
    * itemBag at half price, 3 crafting from a view of craftList.
    */
   public static int mode;
   /**
    * X position of the scrolling description under the selected trade row; navigation puts it back
    * at 120.
    */
   public static int descriptionX;
   /**
    * Frames a quantity key has been held. Once past 10 the quantity changes every frame, and
    * releasing the key resets the count.
    */
   public static int holdTicks;
   /**
    * Cleared while the merchant or skill teacher is open. updateState runs the world update
    * (checkPayment) only while it is set.
    */
   public static boolean idle;
   /**
    * The list handed to openItemList, shown when tab 0 is opened.
    */
   public Inventory merchantStock;
   /**
    * Merchant tab 0..2 (buy, sell, craft), moved with the up and down keys in mode 0.
    */
   public static int tab;
   /**
    * True while the quantity box of a buy or sell is shown; handleInput then sends keys to the
    * quantity instead of the list.
    */
   private static boolean quantityPromptOpen;
   /**
    * The skill teacher's list, which updateShop and paintShop index with skillCursor;
    * releaseAssets drops it.
    */
   public static ShopItem[] shopItems;
   /**
    * Skill teacher page; only page 0 has input and drawing.
    */
   public int screenIndex;
   /**
    * Cleared to zeros each time the skill teacher opens.
    */
   public int[] slots = new int[4];
   // 底部提示文字是否在滚动
   public static boolean busy;
   /**
    * Text of the single-line message box; hideMessage sets it to null.
    */
   public String message;
   /**
    * When set, tickMessage closes the message after 30 ticks, and the dismiss key has no effect.
    */
   public boolean timed;
   /**
    * With closable also set, the message box replaces the state's drawing and input. Without
    * closable it is drawn over the state and input goes on.
    */
   public boolean messageVisible;
   /**
    * A closable message is painted alone with its key icons. It holds both updateScreen and
    * updateState until it is dismissed or times out.
    */
   public boolean closable;
   /**
    * Ticks counted by tickMessage for timed messages.
    */
   public int messageTimer;
   /**
    * Left edge that centers the box: (240 - (text width + 4)) / 2.
    */
   public int messageX;
   /**
    * Top of the box: 106 in the world, otherwise centered vertically.
    */
   public int messageY;
   /**
    * Labels of the in-game menu (state 20). paintGameMenu draws them from strips of image 13
    * rather than with the font.
    */
   public static final String[] gameMenuItems;
   public static final int gameMenuCount;
   /**
    * Sized for five-character labels plus 2 px, so a 12 px CJK glyph gives 62 px.
    */
   public static final int gameMenuWidth;
   public static final int gameMenuHeight;
   /**
    * Row of the in-game menu, kept inside the item list by updateGameMenu.
    */
   public static int menuCursor;
   /**
    * Set when the in-game menu opens and cleared by closeMenu; handleGameInput ignores keys while
    * it is set.
    */
   public static boolean locked;
   /**
    * Shared animation counter cycling 0..5 on list screens. Frames with animFrame % 4 < 2 draw
    * cursor image 45 and the others image 46, which makes the cursor blink.
    */
   public static int animFrame;
   /**
    * Index of the tab shown in the status header (MENU_NAMES). Keys 1 and 2 step it, and
    * selectSubMenu opens the matching screen.
    */
   public static int statusTab;
   /**
    * Tabs of the status screens. selectSubMenu maps 0 to equipment (state 22), 1 to skills (28), 2
    * to items (30) and 3 to quick slots (31).
    */
   public static final String[] MENU_NAMES;
   /**
    * paintEquipment sets each of these flags when an equipped item of that type fills its box, and
    * draws "无" for a box whose flag stays false. Only resetEquipView clears them.
    */
   public boolean hasType1 = false;
   public boolean hasType0 = false;
   public boolean hasType2 = false;
   // 玩家背包
   public static Inventory wornEquipment;
   /**
    * The list the current list screen draws and reads. Each screen's init replaces it, and the
    * merchant, item and quick-slot screens set it to null when they close.
    */
   public static Inventory activeList;
   /**
    * Selected row in the skill lists (teacher, skill tab and quick-slot skill choice); the
    * handlers keep it inside the list.
    */
   public static int skillCursor;
   /**
    * First visible row of those skill lists; the handlers move it by one when the cursor leaves
    * the window.
    */
   public static int skillListTop;
   /**
    * Set by the skill tab's init; handleItemInput reads keys only while it is true.
    */
   public static boolean cursorActive;
   /**
    * X position of the scrolling name or description under the selected skill row. It moves 3 px
    * left per frame and restarts at 240.
    */
   public static int skillTextX;
   /**
    * Eight quick slots in two pages of four, each null, an Equipment or a ShopItem. The slot
    * number is returnPage * 4 + column.
    */
   public static ObjectList quickSlots;
   /**
    * Background image loaded with the status screens.
    */
   public final int[] backgroundIds = { 11 };
   /**
    * True while the quick-slot screen shows its two-entry choice (items or skills), and false once
    * one is chosen.
    */
   public boolean inMainList;
   /**
    * Stage of the quick-slot screen: 0 the choice list, 1 picking a slot on the bar, 2 picking the
    * entry to put there.
    */
   public static int selectedIndex;
   /**
    * Column 0..3 of the quick slot being set, moved with keys 1 and 2.
    */
   public static int pageOffset;
   /**
    * Quick-slot page, 0 or 1. drawSlots shows that page's four slots and handleEquipInput switches
    * it.
    */
   public static int returnPage;
   /**
    * True when the quick-slot screen lists learned skills instead of items.
    */
   public static boolean inSpellMode;
   /**
    * Item table read from /Property.bin and indexed by item id, since each entry's id is its
    * position.
    */
   public static Equipment[] itemTypes;
   /**
    * Spell table read from /magic.bin, indexed by id like itemTypes.
    */
   public static ShopItem[] magicSpells;
   /**
    * Skills the player owns. updateShop adds to it, and a new game adds ShopItem 0 when it is
    * empty.
    */
   public static ObjectList learnedSkills;
   /**
    * 200 story flags, saved and loaded whole. clearSceneFlags sets flags 0 and 1 and clears the
    * rest.
    */
   public static short[] eventFlags;
   // 音乐播放器数组
   public static Player[] musicPlayers;
   /**
    * Music switch chosen on the splash screen and in the music settings; playMusic plays nothing
    * while it is false.
    */
   public static boolean musicEnabled;
   /**
    * Track and loop count of the last playMusic call. They are kept even when nothing plays, so
    * resume and finishLoading can start the same music again.
    */
   public static int currentMusicTrack;
   public static int currentLoopCount;
   /**
    * Time of the last track load or stop. playMusic waits 100 ms before starting if less time has
    * passed.
    */
   public static long lastMusicTime;
   /**
    * Set while the canvas is hidden. It is volatile because the loading thread reads it, and while
    * it is set that thread spins without moving the bar.
    */
   public static volatile boolean musicMuted;
   /**
    * Raw scene record of the current location, read from /c.bin by loadSceneData and parsed by
    * decodeScene and loadAnimations.
    */
   public static byte[] sceneData;
   /**
    * Parsed by decodeScene: one count byte with that many bytes of sceneTable, then tileCount
    * animation ids, then objectCount object records.
    */
   public static int sceneCount;
   public static byte[] sceneTable;
   public static int objectCount;
   public static int tileCount;
   /**
    * Animation ids used by the scene. resetGameState loads each one and its images before actors
    * start.
    */
   public static short[] sceneAnimationIds;
   /**
    * Per object, the 4-byte value at offset 4 of its record.
    */
   public static int[] objectValues;
   /**
    * Byte offset of each object record in sceneData.
    */
   public static int[] objectStarts;
   /**
    * Four shorts per object, read from offsets 14, 16, 18 and 20 of its record.
    */
   public static short[] objectBounds;
   /**
    * Layer block parsed by loadAnimations from sceneData at mapId. Per layer there is one short
    * (layerData) and an entry count (collisionData). Per entry there is an id (layerEntryIds) and
    * count × 10 bytes (layerEntryData).
    */
   public static int layerCount;
   public static short[] layerData;
   public static short[] collisionData;
   public static short[][] layerEntryIds;
   public static byte[][][] layerEntryData;
   /**
    * Byte offset in sceneData where the layer block begins, set by decodeScene after the last
    * object record.
    */
   public static int mapId;
   public static int mapVariant;
   public static int mapFlags;
   /**
    * When set, checkPayment points the camera at this actor instead of at focusSprite.
    */
   public static Actor focusUnit;
   /**
    * Set during a fight. It blocks the pause key in handleGameInput and lets drawGame blink the
    * prompt icon.
    */
   public static boolean battleActive;
   public static boolean inShop;
   public static boolean inDialog;
   /**
    * Animation frame images by image id, shared by all animations that use the same id.
    */
   public static Image[] animationImages;
   /**
    * Animations by index in /a.bin, loaded on first use by getAnimation and kept until
    * clearSequences.
    */
   public static Animation[] animations;
   public static int animationCount;
   /**
    * Each loaded animation's flags value.
    */
   public static int[] animationSizes;
   /**
    * Actor pool of poolSize entries. Slots 0..objectCount-1 hold scene objects and the rest up to
    * activeCount hold spawned actors, while acquireSprite takes new ones from the top end.
    */
   public static Actor[] activeSprites;
   /**
    * Draw list of active actors, rebuilt by rebuildActiveList and sorted by depth on each world
    * update. Only the first drawCount entries count.
    */
   public static Actor[] effects;
   public static int drawCount;
   public static int activeCount;
   /**
    * Pool size; createSpritePool allocates this many actors.
    */
   public static int poolSize;
   /**
    * Next free pool index, which acquireSprite counts down from poolSize.
    */
   public static int nextFreeSlot;
   /**
    * Actors acquired since the last world update; checkPayment moves them from the top of the pool
    * into the active range.
    */
   public static int pendingUnits;
   /**
    * True while a dialog message is shown; updateScreen then sends keys only to scrollMessage.
    */
   public static boolean dialogShown;
   public static String messageTitle;
   public static String[] messageLines;
   public static int messagePage;
   public static int messageLineCount;
   /**
    * Cleared while a dialog message is unread; the world update in state 10 waits for it.
    */
   public static boolean gameReady;
   /**
    * Dialog lines per page: the 34 px text area divided by lineHeight, which is 2 with a 14 px
    * line.
    */
   public static final int messagePageLines;
   private static final int tradeRowHeight = 36;
   /**
    * Width of the dialog title box, recomputed in drawMessage from the title length.
    */
   public static int messageWidth;
   /**
    * Height and top of the dialog title box, whose bottom edge is at y 273.
    */
   public static final int messageBoxHeight;
   public static final int messageBoxY;
   /**
    * Maps a message icon index to the portrait action; the last entry, -1, means no portrait.
    */
   public static final byte[] portraitActions;
   /**
    * Portrait actor of the current dialog message.
    */
   public static Actor messageSprite;
   /**
    * True when the portrait and title box are drawn at the left edge, false for the right edge.
    */
   public static boolean messageOnTop;
   /**
    * Transition state. It is active while cells are still growing or shrinking and done after 10
    * steps, and type -1 draws nothing.
    */
   public static boolean transitionActive;
   public static boolean transitionDone;
   public static int transitionType;
   public static int transitionStep;
   /**
    * Camera over the current map, created by initScreenBuffer and cleared by loadBanks.
    */
   public static Camera camera;
   /**
    * Actor the camera follows when no focusUnit is set. setFocusSprite puts a blank actor here
    * instead of null.
    */
   public static Actor focusSprite;
   /**
    * Result of the last camera.update call.
    */
   public static boolean dirty;
   /**
    * Mini map being shown, or -1 for none; it is also the first index into fogMap.
    */
   public static int mapIndex;
   /**
    * Mini map cells read by loadScrollMap: the low 12 bits are tile number + 1 and the high 4 bits
    * the transform.
    */
   public static short[][] mapTiles;
   /**
    * Visited cells per mini map index, row and column. setMapCell marks them, drawMap shows only
    * visited cells, and the game saves them.
    */
   public static boolean[][][] fogMap;
   public static int mapColumns;
   public static int mapRows;
   public static int playerCol;
   public static int playerRow;
   /**
    * Mini map tile image (image 64) with 16 px cells; the cell at x 112 marks the player.
    */
   public static Image mapImage;
   public static int mapScrollX;
   public static int mapScrollY;
   /**
    * Everything the player carries; loadGame replaces it with a rebuilt Inventory.
    */
   public static Inventory itemBag;
   /**
    * Source of the crafting list; craftView and rebuild derive the list shown in merchant mode 3.
    */
   public static Inventory craftList;
   /**
    * Current location. It is the record index in /c.bin and /p0.bin and the row in the location
    * tile lists.
    */
   public static int locationId;
   /**
    * Location entered through the save point's third option.
    */
   public static int currentSlot;
   /**
    * Row of the last cell holding 0 in the last map plane, as found by loadPlane.
    */
   public static int spawnRow;
   /**
    * Position and facing read from the save record, or -1 when none was loaded.
    */
   public static int cursorX2;
   public static int cursorY;
   public static int cursorZ;
   /**
    * Player stats read from the save record by loadGame, or copied from the player by the
    * tutorial's save step.
    */
   public static int savedExp;
   public static int savedGold;
   public static int savedNextExp;
   public static int savedMaxHp;
   public static int savedFlags;
   public static short savedStr;
   public static short savedArmor;
   public static short savedAgi;
   public static short savedInt;
   public static int savedSeed;
   /**
    * Where the player stood before entering currentSlot through the save point. While in that
    * location, saveGame writes these instead of the live position, so a loaded game starts
    * outside.
    */
   public static int returnX;
   public static int returnY;
   public static int savedPrevSlot;
   /**
    * Tile size as a shift: 4 means 16 px. It turns pixel positions into tile columns and rows.
    */
   public static int tileShiftX;
   public static int tileShiftY;
   /**
    * When true, drawBackground draws tiles into a wrapping off-screen buffer and copies it to the
    * screen. When false it draws the visible tiles straight to the screen each frame.
    */
   public static boolean useTileImage;
   /**
    * Map planes by index, row and column. Plane 0 is drawn as tiles, and plane 2 has its own size
    * for getTileAt.
    */
   public static short[][][] mapData;
   /**
    * Tile images for the current location, one per entry of its tile list.
    */
   public static Image[] tiles;
   /**
    * For each tile image, its width divided by the cell width of the plane with the same index.
    * drawTiles uses entry 0 as tiles per row.
    */
   public static byte[] planeImageLoaded;
   /**
    * Makes drawBackground redraw the whole visible range into the buffer.
    */
   public static boolean needsRedraw;
   public static int planeCount;
   public static short[] planeRows;
   public static short[] planeCols;
   public static byte[] planeCellW;
   public static byte[] planeCellH;
   public static byte[] planeKinds;
   /**
    * Wrapping tile buffer, created only when useTileImage is set.
    */
   public static Image bufferImage;
   public static Graphics bufferGraphics;
   public static SpriteBatch currentPainter;
   /**
    * Size of the wrapping buffer: the screen rounded up to whole tiles plus one tile, which is 256
    * × 336 px with 16 px tiles.
    */
   public static int tileSheetWidth;
   public static int tileSheetHeight;
   /**
    * Size of plane 0 in tiles and in pixels.
    */
   public static int mapRowCount;
   public static int mapColCount;
   public static int tileWidth;
   public static int tileHeight;
   public static int mapPixelWidth;
   public static int mapPixelHeight;
   /**
    * Buffer size in tiles. Tile (col, row) lands at (col % viewCols, row % viewRows) in the
    * buffer.
    */
   public static int viewRows;
   public static int viewCols;
   /**
    * Tile range already in the buffer, compared each frame with the visible range.
    */
   public static int clipLeft;
   public static int clipRight;
   public static int clipTop;
   public static int clipBottom;
   /**
    * Size of plane 2 in cells and in pixels, used by getTileAt for layer 2.
    */
   public static int altMapHeight;
   public static int altMapWidth;
   public static int cellWidth;
   public static int cellHeight;
   public static int altPixelWidth;
   public static int altPixelHeight;
   /**
    * Frame counter for the save messages and the save wait.
    */
   public static int menuTimer;
   /**
    * False while a save point menu or save message is pending; the world update in state 10 waits
    * for it.
    */
   public static boolean menuDone;
   /**
    * Save progress: 1 asking, 0 saving, 2 saved.
    */
   public static int saveState;
   /**
    * Row of the save point menu: 0 back, 1 save, 2 enter the location in currentSlot.
    */
   public static int savePointCursor;
   /**
    * Save point page: 0 the menu, 1 the save question and its result.
    */
   public static int menuPage;
   public static String[] savePointItems;
   /**
    * Images by ImageList index, loaded lazily by loadImage and dropped by unloadImage.
    */
   public static final Image[] imageCache;
   /**
    * Set while the canvas is hidden; playMusic plays nothing then.
    */
   public static boolean hidden;
   /**
    * Index table of the resource file last opened with openResourceAt, 6 bytes per entry;
    * closeStream drops it.
    */
   public static byte[] recordData;
   /**
    * Entry count from the last index table read. It sizes musicPlayers after /sd.bin is opened.
    */
   public static int musicTrackCount;
   /**
    * Position in keyHistory for the next recorded key. While the hint is drawn it counts frames
    * instead.
    */
   public static byte hintCount;
   /**
    * 0 means no hint, 1 means at least 8 of the 10 recorded keys match hintCode, 2 means all of
    * them match.
    */
   public static byte hintLevel;
   /**
    * Key sequence that recordKey compares with keyHistory position by position.
    */
   public static final int[] hintCode;
   public static int[] keyHistory;
   /**
    * Top-left corners of the three equipment slot boxes on the status screens.
    */
   public static final int[][] slotPositions;
   public static final String[] equipMenuNames;
   /**
    * Row 0 or 1 of the quick-slot choice list.
    */
   public static int equipCursor;
   // set by the first confirm press, the second one uses the selected equipment
   public static boolean confirmPending;
   /**
    * True while the skill teacher's buy or upgrade box is shown; the second confirm press buys.
    */
   public static boolean confirmShown;
   /**
    * Craft flow flags read by handleInput and paintMerchant in mode 3. confirmingMerge shows the
    * recipe, confirmingUse asks about item 146, confirmingBuy offers to buy it, and finishMerge
    * runs tryCraft on the next frame.
    */
   public static boolean confirmingMerge;
   public static boolean confirmingBuy;
   public static boolean confirmingUse;
   /**
    * Set when the player chose to use item 146; tryCraft then takes the path without a success
    * roll.
    */
   public static boolean craftAllowFail;
   public static boolean finishMerge;
   /**
    * Frame counter for the blinking prompt icon, cycling through 0..10.
    */
   public static int blinkTimer;
   /**
    * True when the merchant was opened from the in-game menu, so leaving returns to that menu
    * rather than to the world.
    */
   public static boolean bagFromMenu;
   /**
    * Yes (0) or no (1) in the craft prompts.
    */
   public static byte choice;
   public static boolean miniMapFromWorld;
   /**
    * Crafting recipes from /Mixture.bin, matched to items by name.
    */
   public static MergeRecipe[] recipes;
   /**
    * Tips for the loading screen; '^' marks a line break for TextWrap.
    */
   public String[] tipTexts = { "2.4.6.8键:控制人物移动^确认键.5键:攻击^", "*.#键:切换快捷栏^左右软键:菜单及暂停^",
         "-菜单界面-^2.4.6.8键:选择^确认键.5键:确认^",
         "-合成-^在鬼集的商人处，可以用从敌人身上搜集来的废物合成强力装备。", "-合成-^合成材料“方解石”是十分稀有的。^",
         "-合成-^合成成功率并不是100%，越好的东西，越有可能失败。^", "-合成-^合成失败是会损失合成材料的，包括参与合成的装备。^",
         "-技能升级-^鬼集的尸二哥会教你所有技能,当然贪财的他不会免费教你 。^", "-技能升级-^技能等级越高，伤害越高。^",
         "-道具购买-^药品和装备商人都在鬼集，多准备些药品，以备不时之需。^", "-必杀技提示-^连击12次，就可以释放全屏必杀技。^",
         "-存储-^路边的墓碑就是存储点，遇到了一定要存哦。", "-设置快捷键-^角色信息=〉快捷=〉要定义的道具或技能=〉快捷键位=〉具体技能或道具^",
         "-装备-^角色信息=〉状态=〉装备位置=〉具体装备^" };
   /**
    * Lines of the tip shown while loading, wrapped to 240 px and cleared when loading ends.
    */
   public String[] textLines = null;
   public byte textIndex;
   /**
    * Y position of the first tip line on the loading screen.
    */
   public static int textY;
   /**
    * Tutorial marquee. While it is active, updateScreen sends keys to updateTutorial and the text
    * scrolls in the bottom bar.
    */
   public static boolean marqueeActive;
   public static boolean marqueeDone;
   public static String marqueeText;
   /**
    * Frames counted in the merchant state after the marquee has finished. It goes back to 0 after
    * reaching 10 unless Actor.blocked is set.
    */
   public static int actionCount;
   // 底部提示栏高度
   public static final int marqueeHeight;
   // 底部提示栏Y坐标
   public static final int marqueeY;
   /**
    * Frame counter cycling through 0..20 for the blinking arrows in merchant mode 3.
    */
   private static int blinkTick;
   /**
    * Scrolling text box: the wrapped lines, their total height and the current top, which
    * scrollText moves up 2 px per frame.
    */
   public static String[] textBoxLines;
   public static int textBoxHeight;
   public static int textBoxY;
   /**
    * False while a text box is open and set again when it finishes.
    */
   public static boolean menuReady;
   public static boolean textBoxOpen;
   public static int textScroll;
   /**
    * Whether drawTextBox first clears the screen to black.
    */
   public static boolean clearBackground;
   /**
    * Image drawn above the text box; the text is clipped below it.
    */
   public static Image logoImage;
   /**
    * When set, the text box closes by itself about 42 frames after it stops scrolling.
    */
   public static boolean autoAdvance;
   /**
    * Set once the text box has scrolled into place, which lets the prompt icon blink.
    */
   public static boolean blinkOn;
   /**
    * Purchase options of the pause menu.
    */
   public static String[] pauseMenuItems;
   /**
    * Purchase and story flags kept in the settings store. saveSettings and loadSettings write and
    * read them in one fixed order.
    */
   public static boolean upgradeUnlocked;
   public static boolean storyFlagB;
   public static boolean storyFlagC;
   public static boolean paidFlag;
   public static boolean storyFlagE;
   /**
    * Offer selector. At 2 it makes checkPayment open offer 7, and applyMenuChoice sets it to 1 or
    * 0 depending on the answer.
    */
   public static int payKind;
   public static boolean extraFlag;
   /**
    * Shown as the sent-message count in the location-4 offer. Any value above 2 sets paidFlag.
    */
   public static byte byteSetting;
   public static int intSetting;
   // 对话框
   public DialogBox dialog;
   /**
    * Key state array shared with the dialog.
    */
   public boolean[] keyStates = new boolean[10];
   /**
    * Row of the pause menu, clamped to the item list.
    */
   public int menuCursor2;
   public static final int menuWidth;
   public static final int menuHeight;
   /**
    * Debug overlay state: time of the last frame-counter reset, frames since then, and the lowest
    * free memory seen.
    */
   public long lastFpsTime;
   public int fpsCounter;
   public long peakMemory;
   // 是否显示调试信息
   public static boolean showDebug;

   static {
      Font.getDefaultFont();
      font = smallFont;
      // Width of one CJK glyph, the unit used to center Chinese text throughout.
      charWidth = font.charWidth('中');
      // Width of a Latin letter, used as the width of digits and spaces when centering mixed text.
      numberWidth = font.charWidth('A');
      // When the glyph is exactly as tall as the font, 2 px of spacing are added, so a 12 px glyph
      // in a 12 px font gives a 14 px line.
      lineHeight = charWidth == font.getHeight() ? charWidth + 2 : font.getHeight();
      "力防灵体躲闪暴击护武经验气血等级金".length();
      // An 88 px strip over 11 glyphs gives 8 px per digit.
      digitWidth = 88 / "1234567890/".length();
      // 153 px over 9 labels gives 17 px per label glyph.
      iconHalf = 153 / "合计价格金钱持有数".length();
      // Full value of the loading bar. switchState jumps straight to it when loading is not
      // threaded.
      loadMax = 250;
      barY = 269;
      logoImageIds = new int[] { 7 };
      mainMenuImageIds = new int[] { 63, 5, 6, 14 };
      idle = true;
      busy = false;
      gameMenuItems = new String[] { "返回游戏", "返回菜单", "角色信息", "迷你地图", "设置" };
      // gameMenuCount is the number of pause menu items, 5.
      gameMenuCount = gameMenuItems.length;
      gameMenuWidth = charWidth * 5 + 2;
      // One line per item plus 2 px, which is 72 px with 14 px lines.
      gameMenuHeight = lineHeight * gameMenuCount + 2;
      animFrame = 0;
      MENU_NAMES = new String[] { "装备", "技能", "道具", "快捷" };
      // Five worn-equipment slots until loadGame replaces the list.
      wornEquipment = new Inventory(5);
      quickSlots = new ObjectList(8);
      learnedSkills = new ObjectList();
      eventFlags = new short[200];
      currentMusicTrack = 0;
      // -1 is the MMAPI loop count for playing without end.
      currentLoopCount = -1;
      poolSize = 255;
      gameReady = true;
      messagePageLines = 34 / lineHeight;
      messageWidth = charWidth * 4 + 4;
      messageBoxHeight = lineHeight + 4;
      // The dialog title box ends at y 273.
      messageBoxY = 273 - messageBoxHeight;
      portraitActions = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, -1 };
      transitionDone = true;
      transitionType = -1;
      itemBag = new Inventory();
      craftList = new Inventory();
      locationId = 0;
      currentSlot = 87;
      cursorX2 = -1;
      cursorY = -1;
      cursorZ = -1;
      returnX = -1;
      returnY = -1;
      savedPrevSlot = 0;
      // Tiles are drawn directly unless this is changed.
      useTileImage = false;
      menuDone = true;
      savePointItems = new String[] { "返回游戏", "存储", "进入鬼集" };
      imageCache = new Image[ImageList.entries.length];
      hintCode = new int[] { 4, 4, 8, 8, 1, 2, 1, 2, 16384, 32768 };
      // Same length as hintCode, so recordKey can compare the two position by position.
      keyHistory = new int[hintCode.length];
      slotPositions = new int[][] { { 14, 48 }, { 88, 90 }, { 24, 149 } };
      equipMenuNames = new String[] { "道具", "技能" };
      equipCursor = 0;
      confirmPending = false;
      confirmShown = false;
      confirmingMerge = false;
      confirmingBuy = false;
      confirmingUse = false;
      craftAllowFail = false;
      finishMerge = false;
      blinkTimer = 0;
      bagFromMenu = false;
      choice = 0;
      miniMapFromWorld = false;
      textY = 130;
      marqueeDone = true;
      actionCount = 0;
      marqueeHeight = lineHeight + 4;
      // The bar sits at the bottom of the 320 px screen.
      marqueeY = 320 - marqueeHeight;
      blinkTick = 0;
      menuReady = true;
      pauseMenuItems = new String[] { "购买金钱", "购买混天符", "双倍经验" };
      payKind = 0;
      extraFlag = false;
      byteSetting = 0;
      intSetting = 0;
      // Same width rule as gameMenuWidth: five CJK characters plus 2 px.
      menuWidth = charWidth * 5 + 2;
      menuHeight = lineHeight * pauseMenuItems.length + 2;
      showDebug = false;
   }

   /**
    * Main.instance holds the canvas, which is how static methods reach instance members such as
    * showMessage and switchState.
    */
   public static GameScreen getInstance() {
      // 获取游戏画布单例实例
      return Main.instance;
   }

   // 构造函数
   public GameScreen(Main mainApp) {
      super(6, 7);

      this.lastFpsTime = 0L;
      this.fpsCounter = 0;
      // Start value for the lowest free memory, which paintDebugInfo lowers.
      this.peakMemory = Runtime.getRuntime().totalMemory();
      // 设置主类引用
      this.main = mainApp;
      // 设置全屏模式
      this.setFullScreenMode(true);
      // 禁用按键输入
      BaseCanvas.setKeysEnabled(false);

      // 创建对话框
      this.dialog = new DialogBox(mainApp, this, this.keyStates);
      // 设置对话框全屏
      this.dialog.setFullScreenMode(true);
      // Settings, story flags and the item, recipe and spell tables are loaded before the loop
      // thread starts, because the menu and shop screens index them.
      loadSettings();
      clearSceneFlags();
      loadItemProperties();
      loadMixtures();
      loadMagicSpells();
      // 禁用按键输入
      BaseCanvas.setKeysEnabled(false);

      // The loop thread runs from here. The first switch below has no 0x1 bit, so the bar is full
      // at once and the next updateState enters the title screen.
      new Thread(this).start();

      switchState(1, 4, null);
   }

   // 切换到指定状态，flagBits决定是否释放旧状态、初始化新状态等
   public final void switchState(int action, int flagBits, Object[] args) {
      // Bit 0x1 shows the loading bar with a tip, 0x2 releases previousState, 0x4 initializes the
      // target, 0x8 stops the music, and 0x10 replays it when loading ends. Release and init run
      // on the calling thread before the state changes. For example, switchState(4, 15, null) from
      // state 20 releases the game menu images, runs resetMenuIndex and shows the bar, and
      // gameState becomes 4 only in finishLoading.
      BaseCanvas.beginUpdate();
      // Kept for finishLoading, which checks bit 0x10.
      this.flags = flagBits;
      if ((flagBits & 0x8) != 0) {
         this.restartMusic();
      }
      // 重置滚动位置
      scrollX = 0;

      this.loadTarget = action;
      // 记录切换前的状态
      this.previousState = this.gameState;
      this.threaded = (flagBits & 0x1) != 0;
      this.menuArgs = args;
      // Sets loading, which makes updateScreen drop keys and updateState call finishLoading until
      // both the bar and this method are done.
      this.startLoadingThread();
      if ((flagBits & 0x2) != 0) {
         // 释放旧状态的资源
         this.releaseState(this.previousState);
      }
      if ((flagBits & 0x4) != 0) {
         this.initTargetState();
      }
      // Without the bar there is nothing to animate, so the next finishLoading can complete.
      if (!threaded) {
         loadProgress = loadMax;
      }
      // This is set only after release and init have returned. Init exceptions are caught inside
      // initTargetState, so a failing init still gets here.
      this.loadingDone = true;
   }

   // 根据目标状态执行初始化
   private void initTargetState() {
      // Exceptions from any init are printed and swallowed so a failed init does not escape
      // switchState. The listed states that only break have no init step, and 32 and 38 share
      // one.
      try {
         switch (this.loadTarget) {
            case 1:
               this.resetCounter();
               return;
            case 2:
               this.loadMenuImage();
               return;
            case 3:
               this.loadIntroImage();
               return;
            case 4:
               this.resetMenuIndex();
               return;
            case 5:
               this.showAboutText();
               return;
            case 6:
               this.showHelpText();
               return;

            case 7:
               this.loadMusicImage();
               return;
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
            case 26:
            case 29:
            case 35:
            case 37:
               break;
            case 10:
               // Full world load: scene, planes, actors and camera for locationId.
               resetGameState();
               return;
            case 20:
               initGameMenu();
               return;
            case 21:
               loadStatusResources();
               return;
            case 22:
               resetEquipView();
               return;

            case 24:
               openFirstPage();
               return;
            case 25:
               createEquipPage();
               return;

            case 27:
               createInventoryPage();
               return;

            case 28:
               resetCursor();
               return;

            case 30:
               createShopPage();
               return;
            case 31:
               initEquipScreen();
               return;
            case 32:
               initResources();
               return;
            case 33:
               resetMenuState();
               return;
            case 34:
               loadIconAndStart();
               return;
            case 36:
               resetState();
               return;
            case 38:
               initResources();
               return;

            default:
               return;
         }
      } catch (Exception e) {
         // 捕获异常并打印堆栈跟踪
         e.printStackTrace();
      }
   }

   // 释放指定状态的资源
   private void releaseState(int stage) {
      // Each state that loads images or text has a release step here, and states not listed
      // release nothing. State 32's release is activate, which also ends the merchant session.
      switch (stage) {
         case 1:
            this.releaseMenuItems();
            break;
         case 2:
            this.releaseMenuImage();
            break;
         case 3:
            this.releaseIntroImage();
            break;
         case 4:
            this.releaseSubMenuItems();
            break;

         case 5:
            this.finishTextAndCollect();
            break;

         case 6:
            this.finishTextAndCollectAlt();
            break;
         case 7:
            this.releaseMusicImage();
            break;
         case 10:
            this.releaseAllData();
            break;
         case 20:
            releaseGameMenuImages();
            break;
         case 21:
            releaseStatusResources();
            break;
         default:
            break;
         case 32:
            activate();
            break;
         case 34:
            releaseIcon();
            break;
         case 36:
            releaseAssets();
            break;

      }
      // 垃圾回收
      System.gc();
   }

   /**
    * Images of the in-game menu: background 11, the label strip 13 and pointer 28.
    */
   private static void releaseGameMenuImages() {
      unloadImage(11);
      unloadImage(13);
      unloadImage(28);
   }

   // 按键处理，按当前状态分发
   private void updateScreen() {
      // 结束更新
      BaseCanvas.endUpdate();
      // Overlays are checked in priority order, and the first one that applies takes all input for
      // the frame. The gameState handler runs only when none is up.
      if (paused) {
         if (!needsRedraw2) {
            updateMenu();
         } else {
            updateBack();
         }
         return;
      } else if (loading) {
         return;
      } else if (messageVisible && closable) {
         checkMessageDismiss();
         return;
      } else if (dialogShown) {
         scrollMessage();
         return;
      } else if (marqueeActive) {
         updateTutorial();
         return;
      } else if (transitionActive) {
         return;
      } else if (textBoxOpen) {
         handleAnyKey();
         return;
      }

      // States listed with a bare break have no input handler.
      switch (gameState) {
         case 1:
            return;
         case 2:
            this.handleMusicKey();
            return;
         case 3:
            this.handleSkipConfirm();
            return;
         case 4:
            this.handleMenuInput();
            return;
         case 5:
            this.handleHelpKey();
            return;
         case 6:
            this.handleHelpExit();
            return;
         case 7:
            this.handleMusicToggle();
            return;
         case 8:
         case 9:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 23:
         case 26:
         case 29:
         case 35:
            break;
         case 10:
            this.handleGameInput();
            return;
         case 20:
            this.updateGameMenu();
            return;
         case 21:
            this.updateTabs();
            return;
         case 22:
            this.updateEquipment();
            return;
         case 24:
            this.updateEquipInput();
            return;
         case 25:
            this.updateInventoryInput();
            return;
         case 27:
            this.updateShopInput();
            return;
         case 28:
            this.handleItemInput();
            return;
         case 30:
            this.handleItemScreenInput();
            return;
         case 31:
            this.handleEquipInput();
            return;
         case 32:
            this.handleInput();
            return;
         case 33:
            this.updateSavePoint();
            return;
         case 34:
            this.handleStartKey();
            return;
         case 36:
            this.updateShop();
            return;
         case 37:
            this.handleMiniMapKey();
            break;

      }
   }

   // 逻辑更新，按当前状态分发
   private void updateState() {
      // While paused, no logic runs; only updateScreen works the pause screens.
      if (paused) {
         return;
      }
      if (loading) {
         finishLoading();
         return;
      }
      if (transitionActive) {
         updateTransition();
         return;
      } else if (messageVisible && closable) {
         tickMessage();
         return;
      } else if (textBoxOpen) {
         scrollText();
         return;
      }
      switch (gameState) {

         case 1:
            this.advanceCounter();
            break;
         case 5:
            this.updateAbout();
            break;
         case 6:
            this.updateHelp();
            break;
         case 10:
            // In the world, saveState 0 and then 2 each last 20 frames, so drawGame's "saving" and
            // "saved" texts show for 20 frames apiece before menuDone returns control.
            if (saveState == 0) {
               menuTimer++;
               if (menuTimer >= 20) {
                  saveState = 2;
                  menuTimer = 0;
               }
            }

            if (saveState == 2) {
               menuTimer++;
               if (menuTimer >= 20) {
                  menuDone = true;
                  menuTimer = 0;
                  saveState = 1;
               }
            }

            // The world moves only when no transition, menu, dialog, tutorial, shop or text box is
            // pending.
            if (transitionDone && menuDone && gameReady && marqueeDone && idle && menuReady && !textBoxOpen) {
               checkPayment();
               break;
            }
            return;
         case 32:
            // In the merchant state, once the tutorial marquee is done, frames are counted. After
            // 10 of them the player gets state 8 and the marquee is cleared, unless Actor.blocked
            // is set.
            if (marqueeDone) {
               actionCount++;
               if (actionCount >= 10 && !Actor.blocked) {
                  Actor.player.setState(8, true);
                  marqueeActive = false;
                  clearMarquee();
                  actionCount = 0;
               }
               Actor.player.setState(8, false);
            }
            break;
         case 33:
            this.updateSaveWait();
            break;

         default:
            break;
      }
      // Non-closable messages time out after the state logic has run, so they never hold the game.
      if (messageVisible && !closable) {
         tickMessage();
      }
   }

   // 绘制当前画面
   public final void paintScreen(SpriteBatch batch, Graphics graphics) {
      // Every frame starts with the game font and a full 240 × 320 clip, since drawTextBox and
      // drawBackground change the clip.
      graphics.setFont(font);
      graphics.setClip(0, 0, 240, 320);

      if (paused) {
         if (!needsRedraw2) {
            drawPauseMenu(batch, graphics);
         } else {
            paintPaused(batch, graphics);
         }
         return;
      }
      // Only a threaded switch draws the loading screen; other switches paint nothing until
      // finishLoading.
      if (loading) {
         if (threaded) {
            drawLoadingBar(batch, graphics);
            drawTextLines(batch, graphics);
            if (showDebug) {
               paintDebugInfo(graphics);
            }
         }
         return;
      }
      if (messageVisible && closable) {
         // 渲染消息对话框
         paintMessage(batch, graphics);
         return;
      }
      switch (gameState) {
         case 1:
            drawTitle(graphics);
            break;
         case 2:
            this.drawSplash(batch, graphics);
            break;
         case 3:
            this.drawSkipPrompt(batch, graphics);
            break;
         case 4:
            drawMenu(batch, graphics);
            break;
         case 5:
            this.drawHelp(batch, graphics);
            break;
         case 6:
            this.drawBlankPage(batch, graphics);
            break;
         case 7:
            drawMusic(batch, graphics);
            break;
         case 10:
            this.drawGame(batch, graphics);
            break;
         case 21:
            this.paintSubMenu(batch, graphics);
            break;
         case 20:
            this.paintGameMenu(batch, graphics);
            break;
         case 22:
            this.paintEquipment(batch, graphics);
            break;
         case 24:
            this.drawInventoryPage(batch, graphics);
            break;

         case 25:
            this.drawEquipPage(batch, graphics);
            break;

         case 28:
            this.drawItemList(batch, graphics);
            break;

         case 27:
            this.drawShopPage(batch, graphics);
            break;
         case 30:
            this.drawUsePrompt(batch, graphics);
            break;

         case 31:
            this.drawEquipScreen(batch, graphics);
            break;
         case 32:
            this.paintMerchant(batch, graphics);
            break;
         case 33:
            this.drawSaveMenu(batch, graphics);
            break;
         case 34:
            this.drawGameOver(batch, graphics);
            break;
         case 36:
            this.paintShop(batch, graphics);
            break;
         case 37:
            this.drawMiniMap(batch, graphics);
            break;
         default:
            break;

      }
      // The transition, text box, messages and marquees are drawn over the state in this order, so
      // later ones cover earlier ones.
      drawTransition(graphics);

      if (textBoxOpen) {
         drawTextBox(batch, graphics);
         if (this.gameState == 10) {
            blinkTimer++;
            if (blinkTimer > 10) {
               blinkTimer = 0;
            }
            // 闪烁的提示图标
            if (blinkTimer % 10 < 5 && blinkOn) {
               batch.drawImage(loadImage(61), 235, 318, 0, 40);
            }
         }
      }
      if (messageVisible && !closable) {
         // 渲染消息对话框
         paintMessage(batch, graphics);
      }
      drawMessage(batch, graphics);

      drawMarquee(graphics);

      // 底部滚动提示文字
      if (busy) {
         // Actor's ticker text scrolls 6 px per frame. A 120 px text starting at 240 is fully off
         // screen after 61 frames, when it is cleared and busy drops. It shares scrollX with the
         // tutorial marquee and the list descriptions.
         scrollX -= 6;
         if (scrollX + font.stringWidth(Actor.tickerText) < 0) {
            scrollX = 240;
            Actor.tickerText = "";
            busy = false;
         }
         graphics.setColor(0);
         graphics.fillRect(0, marqueeY, 239, marqueeHeight);
         graphics.setColor(13027014);
         graphics.drawRect(0, marqueeY, 239, marqueeHeight);
         graphics.setColor(16777215);

         graphics.drawString(Actor.tickerText, 2 + scrollX, marqueeY + 2, 20);
      }

      if (showDebug) {
         paintDebugInfo(graphics);
      }

   }


    /**
     * Resets the progress and, when the bar is shown, picks a tip and starts a thread that only
     * animates the bar. The actual work runs on the caller's thread in switchState.
     */
    private void startLoadingThread() {
        loadingDone = false;
        // The tip is chosen before loading is set, so that no frame draws the loading screen
        // without one.
        if (threaded) {
            pickLoadingTip();
        }
        loading = true;
        loadProgress = 0;
        loadStep = 1;
        applyMenuChoice();
        if (threaded) {
            // Image 55 holds the two frames of a bar segment.
            loadImage(55);
        }

        if (threaded) {
            // Advances and repaints the loading bar until it is full.
            (new Thread() {
                public final void run() {
                    // Runs until the bar is full. Before loadingDone the step is 1 per 20 ms tick,
                    // so with loadMax 250 a slow load fills the bar in 5 s. After loadingDone the
                    // steps grow to 5, 9, 13 and so on.
                    while (loadProgress != loadMax) {
                        if (!musicMuted) {
                            loadProgress += loadStep;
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

                            if (loadProgress > loadMax) {
                                loadProgress = loadMax;
                            }

                            try {
                                if (threaded) {
                                    // The bar is repainted from this thread, while the main loop
                                    // keeps running and ignores keys during loading.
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

    /**
     * Releases the bar image once loading is over.
     */
    private static void resetLoading() {
        unloadImage(55);
    }

    /**
     * Completes a switch. The target state becomes current only when switchState has finished and
     * the bar is full. Then the tip is dropped and the new state gets its first logic tick in the
     * same frame.
     */
    private void finishLoading() {
        if (loadingDone && loadProgress >= loadMax) {
            loading = false;
            gameState = loadTarget;
            loadProgress = loadMax;
            resetLoading();
            clearText();
            updateState();
            // Bit 0x10 restarts the remembered track after a load.
            if ((flags & 16) != 0) {
                playMusic(currentMusicTrack, currentLoopCount);
            }

        }
    }

    /**
     * A full bar has 13 segments, 12 px apart, starting at x 40. For example, progress 125 of 250
     * is 50 %, which gives 6 segments. All segments switch frame together every 5 units of
     * progress.
     */
    private void drawLoadingBar(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        int percent = loadProgress * 100 / loadMax;
        int segments = percent * 13 / 100;

        for (int i = 0; i < segments; ++i) {
            if (loadProgress % 10 < 5) {
                batch.drawFrame(1, loadImage(55), 40 + i * 12, barY, 0, 0, 6, 11);
            } else {
                batch.drawFrame(0, loadImage(55), 40 + i * 12, barY, 0, 0, 6, 11);
            }
        }
    }

    /**
     * Title screen init: loads image 7 and starts the frame count.
     */
    private void resetCounter() {
        preloadImages(logoImageIds);
        counter = 0;
    }

    private static void releaseMenuItems() {
        unloadImages(logoImageIds);
    }

    /**
     * Flags 6 release the title images and initialize state 2 without the bar.
     */
    private void advanceCounter() {
        ++counter;
        if (counter > 45) {
            switchState(2, 6, (Object[]) null);
        }

    }

    /**
     * Anchor 3 centers image 7 on the screen.
     */
    private void drawTitle(Graphics g) {
        clearScreen(g, 16777215);
        g.drawImage(loadImage(7), 120, 160, 3);
    }

    private static void loadMenuImage() {
        loadImage(63);
    }

    private static void releaseMenuImage() {
        unloadImage(63);
    }

    /**
     * Splash screen (state 2), where the player chooses music on or off.
     */
    private void drawSplash(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        drawCenterIcon(batch);
        drawBottomLeftIcon(batch);
        drawBottomRightIcon(batch);
    }

    /**
     * Confirm turns music on and back turns it off. Both go to the main menu with the bar, since
     * flags 7 also release this screen and initialize the menu.
     */
    private void handleMusicKey() {
        if (isKeyPressed(48)) {
            musicEnabled = true;
            switchState(4, 7, (Object[]) null);
        } else if (isKeyPressed(64)) {
            musicEnabled = false;
            switchState(4, 7, (Object[]) null);
        }

    }

    private static void loadIntroImage() {
        loadImage(63);
    }

    private static void releaseIntroImage() {
        unloadImage(63);
    }

    /**
     * State 3 offers to skip the intro; confirm goes to the main menu.
     */
    private void drawSkipPrompt(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        g.setColor(16777215);
        g.drawString("跳过开场", 120, 160, 17);
        drawTopLeftIcon(batch);
    }

    private void handleSkipConfirm() {
        if (isKeyPressed(48)) {
            switchState(4, 7, (Object[]) null);
        }

    }

    /**
     * Main menu init: the first row is selected, the images are loaded and track 0 loops.
     */
    private void resetMenuIndex() {
        menuSelection = 0;
        preloadImages(mainMenuImageIds);
        playMusic(0, -1);
    }

    private static void releaseSubMenuItems() {
        unloadImages(mainMenuImageIds);
    }

    /**
     * Image 6 holds one 102 × 37 frame per menu row, so the selection picks the frame.
     */
    private void drawMenu(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        g.setColor(16711680);
        batch.drawImage(loadImage(5), 0, 0, 0, 0);
        batch.drawImage(loadImage(14), 120, 250, 0, 17);
        batch.drawFrame(menuSelection, loadImage(6), 120, 254, 0, 17, 102, 37);
        drawTopLeftIcon(batch);
        drawHint(batch, g);
    }

    /**
     * Up and down move within rows 0..6, and confirm acts on the row. Every frame's keys also feed
     * recordKey for the hint sequence.
     */
    private void handleMenuInput() {
        if (isKeyPressed(4) && menuSelection > 0) {
            --menuSelection;
        }

        if (isKeyPressed(8)) {
            if (menuSelection + 1 < 7) {
                ++menuSelection;
            }
        } else if (isKeyPressed(48)) {
            switch (menuSelection) {
                case 0:
                    // New game: flags 15 show the bar, release the menu, run resetGameState and
                    // stop the music.
                    eventFlags[0] = 1;
                    newGame = true;
                    lateChapter = false;
                    switchState(10, 15, (Object[])null);
                    break;
                case 1:
                    // Continue loads the save only if a record exists. Otherwise resetGameState
                    // starts from the current static state.
                    if(hasSavedGame()) {
                        resumeSaved = true;
                    }
                    if(locationId == 6 || locationId == 7 || locationId == 4) {
                        lateChapter = true;
                    }
                    switchState(10, 15, (Object[])null);
                    break;
                case 2:
                    // The music settings get 4 as the state to return to.
                    switchState(7, 4, new Integer[]{new Integer(4)});
                    break;
                case 3:
                    // Row 3 opens help (state 6) and row 4 the about text (state 5).
                    switchState(6, 4, (Object[])null);
                    break;
                case 4:
                    switchState(5, 4, (Object[])null);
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

        // The keys of every menu frame go into the hint sequence.
        recordKey(pressedKeys);
    }

    /**
     * About screen init (state 5): opens the text box with a fixed text, no black background and
     * no auto close.
     */
    private static void showAboutText() {
        String text = "关于^开发公司:^示例工作室^官方网站:^www.studio.example^";
        showText(text, false, false, (Image)null);
    }

    /**
     * Release of state 5 closes the text box and requests a collection.
     */
    private static void finishTextAndCollect() {
        finishText();
        System.gc();
    }

    /**
     * While the text box is open, updateScreen sends keys to handleAnyKey, so this handler only
     * sees keys after the text has closed. Flags 2 release this screen but do not initialize the
     * menu again, so its row and images stay.
     */
    private void handleHelpKey() {
        if (isKeyPressed(64)) {
            switchState(4, 2, (Object[]) null);
        }

    }

    /**
     * Leaves for the menu as soon as the text box has closed, however it was closed.
     */
    private void updateAbout() {
        if (!textBoxOpen) {
            switchState(4, 2, (Object[])null);
        }

    }

    /**
     * Clears the screen and draws the text box with the back icon.
     */
    private void drawHelp(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        drawTextBox(batch, g);
        drawFooter(batch);
    }

    /**
     * Help screen init (state 6); '^' starts a new line in the text box.
     */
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
            switchState(4, 2, (Object[]) null);
        }

    }

    private void updateHelp() {
        if (!textBoxOpen) {
            switchState(4, 2, (Object[])null);
        }

    }

    /**
     * State 6 paints only the background and the back icon; the help text comes from paintScreen's
     * text box step.
     */
    private void drawBlankPage(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        drawFooter(batch);
    }

    /**
     * Music settings init (state 7): background image 11.
     */
    private static void loadMusicImage() {
        loadImage(11);
    }

    private static void releaseMusicImage() {
        unloadImage(11);
    }

    /**
     * Back returns to the state passed in menuArgs[0] (4 or 20) with flags 2, which releases image
     * 11 without initializing that state again. Confirm toggles music, and turning it off only
     * stops the current track.
     */
    private void handleMusicToggle() {
        if (isKeyPressed(64)) {
            switchState(((Integer)menuArgs[0]).intValue(), 2, (Object[])null);
        } else if (isKeyPressed(48)) {
            musicEnabled = !musicEnabled;
            if (musicEnabled) {
                playMusic(currentMusicTrack, currentLoopCount);
            } else {
                restartMusic();
            }
        }
    }

    /**
     * The label names the action confirm will take: "关闭音乐" while music is on, "打开音乐" while it is
     * off.
     */
    private void drawMusic(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        g.drawImage(loadImage(11), 120, 160, 3);
        g.setColor(7027339);
        if (musicEnabled) {
            g.drawString("关闭音乐", 120, 160, 17);
        } else {
            g.drawString("打开音乐", 120, 160, 17);
        }

        drawTopLeftIcon(batch);
        drawFooter(batch);
    }

    /**
     * State 34 init: image 3 and track 2 looping.
     */
    private static void loadIconAndStart() {
        loadImage(3);
        playMusic(2, -1);
    }

    private static void releaseIcon() {
        unloadImage(3);
    }

    /**
     * Flags 15 load the main menu again with the bar and stop the music.
     */
    private void handleStartKey() {
        if (isKeyPressed(112)) {
            switchState(4, 15, (Object[])null);
        }

    }

    private void drawGameOver(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        batch.drawImage(loadImage(3), 120, 160, 0, 3);
        drawFooter(batch);
    }

    /**
     * Back leaves the mini map.
     */
    private void handleMiniMapKey() {
        if (isKeyPressed(64)) {
            closeMiniMap();
        }

    }

    private void drawMiniMap(SpriteBatch batch, Graphics g) {
        clearScreen(g, 0);
        drawMap(batch, g);
        drawFooter(batch);
    }

    /**
     * Flags 4 keep the world loaded, since state 10 is not released, and state 37 has no init
     * step. drawMap reads mapTiles and fogMap from loadScrollMap.
     */
    private void openMiniMap() {
        switchState(37, 4, (Object[])null);
    }

    /**
     * Flags 0 go back without initializing the world or the menu again.
     */
    private void closeMiniMap() {
        if (miniMapFromWorld) {
            switchState(10, 0, (Object[])null);
        } else {
            switchState(20, 0, (Object[])null);
        }

        // miniMapFromWorld is cleared after each use, so only the exit that set it goes to state 10.
        miniMapFromWorld = false;
    }

    /**
     * World init (state 10). It clears every overlay flag, loads the save or resets for a new
     * game, then builds the actor pool, scene, planes, camera and HUD resources for locationId.
     * Last it runs checkPayment once so the first frame shows placed actors.
     */
    private void resetGameState() {
        busy = false;
        marqueeDone = true;
        transitionDone = true;
        menuDone = true;
        gameReady = true;
        idle = true;
        menuReady = true;
        battleActive = false;
        focusUnit = null;
        transitionActive = false;
        // With transitionDone set and type 1, drawTransition covers the screen in black until
        // startTransition is called.
        transitionType = 1;
        transitionStep = 0;
        dialogShown = false;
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
        // loadGame sets locationId and the item lists before the scene for that location is loaded
        // below.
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
            // A new game starts knowing the first skill: the skill teacher (updateShop) teaches
            // only a player who knows one.
            if (learnedSkills.isEmpty()) {
                learnedSkills.add(new ShopItem(0));
            }
        }

        // The pool must exist before the scene loads, because loadAnimationImages looks through
        // activeSprites.
        createSpritePool();
        // Scene data must be loaded and decoded before sceneAnimationIds and the per-scene stage info and
        // images below can be read.
        loadSceneData(locationId);
        decodeScene();
        loadAnimations();

        short sceneId;
        int index;
        // Caches every animation the scene uses, together with its images.
        for(index = 0; index < sceneAnimationIds.length; ++index) {
            sceneId = sceneAnimationIds[index];
            getAnimation(sceneId);
        }

        // The planes come from record locationId of /p0.bin. initPlaneLayout needs them, and
        // initScreenBuffer needs the pixel sizes it computes.
        loadPlane(0, locationId);
        initPlaneLayout();

        for(index = 0; index < sceneAnimationIds.length; ++index) {
            sceneId = sceneAnimationIds[index];
            loadAnimationImages(sceneId);
        }

        initScreenBuffer();
        drawCount = 0;
        activeCount = 0;

        Actor sprite;
        // The first objectCount pool slots become the scene's objects and count as active.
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
        // The camera follows the player.
        setFocusSprite(Actor.player);
        camera.setFocus(focusSprite.posX, 0, 0, true);
        camera.setTarget(focusSprite.anchorX, 0, 0, true);
        dirty = camera.update();
        // The calls above place the view on the map's top row; the player's row is taken here, so
        // the view starts on the player.
        camera.setFocus(focusSprite.posX, focusSprite.posY, focusSprite.posZ, true);
        camera.setTarget(focusSprite.targetX, focusSprite.targetY, focusSprite.targetZ, true);
        // Resources the world screens draw every frame: the slot and digit animations and images
        // 29, 44 and 59.
        getAnimation(31);
        getAnimation(22);
        getAnimation(23);
        loadImage(29);
        loadImage(44);
        loadImage(59);
        // The flags are cleared only after this first update.
        checkPayment();
        newGame = false;
        resumeSaved = false;
    }

    /**
     * World release (state 10), the reverse of resetGameState. Scene, layers, animations, pool
     * slots, camera, planes and mini map are dropped, and fogMap is kept.
     */
    private static void releaseAllData() {
        clearSceneData();
        clearSceneRefs();
        clearSequences();
        // Resets every pool slot; the pool itself stays allocated.
        loadSpriteSheets();
        loadBanks();
        clearPlaneData();
        releaseMapData();
        releaseMiniMap();
        unloadImage(29);
        unloadImage(44);
        unloadImage(59);
        System.gc();
    }

    /**
     * The per-frame world update of state 10, preceded by purchase offers. At location 4 without
     * paidFlag, and while dirty2 is set, an offer dialog opens and the world does not update that
     * frame.
     */
    private void checkPayment() {
        if (byteSetting > 2) {
            // More than 2 sent messages counts as paid.
            paidFlag = true;
        }

        if (locationId == 4 && !paidFlag) {
            extraFlag = true;
            dialog.open(this, 6, 3, "", "想要继续游戏，进行捧腹不止的旅行吗？一次性收费六元，2.00元/次，不含通信费，付费后可继续本次游戏（请记得存储游戏），需发送3条短信。已发送" + byteSetting + "条" + "");
            applyMenuChoice();
            return;
        } else if (payKind == 2) {
            dialog.open(this, 7, 1, "", "想要彻底打败阎王，要神仙水，购买成功后才能打破阎王不死身,现在购买还能得3个混天符和大红10瓶，2.00元/次。不含通信费，付费后可继续本次游戏（请记得存储游戏），需发送1条短信。");
            applyMenuChoice();
        }

        if (dirty2) {
            dialog.open(this, 5, 1, "", "立刻复活投入战斗，2.00元/次，不含通信费，购买后立刻复活，需发送1条短信，再次复活需重新发送短信。");
            applyMenuChoice();
        } else {
            int slot;
            int index;
            // Pending actors are swapped from the top of the pool into the slots after
            // activeCount. With activeCount 10 and two actors acquired at 254 and 253,
            // nextFreeSlot is 253. The actor at 253 goes to slot 10, the one at 254 to slot 11,
            // and nextFreeSlot climbs back to 255.
            if (pendingUnits > 0) {
                for(index = 0; index < pendingUnits; ++index) {
                    slot = activeCount + index;
                    swapSprites(activeSprites, slot, nextFreeSlot);
                    activeSprites[slot].index = slot;
                    activeSprites[nextFreeSlot].spawn();
                    addActiveSprite(slot);
                    ++nextFreeSlot;
                }

                activeCount += pendingUnits;
                pendingUnits = 0;
            }

            // Every active actor updates, those with flag 64 are removed, and the draw list is
            // then sorted by depth.
            for(index = 0; index < activeCount; ++index) {
                activeSprites[index].update();
            }

            Actor sprite;
            for(index = 0; index < activeCount; ++index) {
                if ((sprite = activeSprites[index]).hasFlag(64)) {
                    removeSprite(sprite.index);
                }
            }

            sortSprites(effects, drawCount);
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

    /**
     * Draws the world: background tiles, HP bar, actors (hidden behind the text box), quick slot
     * bar, damage numbers, combo bar, save messages and the blinking prompt icon.
     */
    private void drawGame(SpriteBatch batch, Graphics g) {
        long time = System.currentTimeMillis();
        drawBackground(batch, g);
        time = System.currentTimeMillis();
        drawHud(batch, g);
        if (!textBoxOpen) {
            for (int i = 0; i < drawCount; i++) {
                effects[i].draw(batch, g);
            }
        }

        time = System.currentTimeMillis();

        // The four quick slot boxes and their labels are hidden while the player is in state 26.
        for (int i = 0; i < 4; i++) {
            if (Actor.player.getState() != 26) {
                batch.drawImage(loadImage(18), 91 + i * 36, 8, 0, 0);
                batch.drawFrame(i, loadImage(31), 84 + i * 36, 25, 0, 0, 6, 9);
            }
        }

        if (Actor.player.getState() != 26) {
            drawSlots(batch, g, 91, 8);
        }

        // Damage is drawn once with the large digit image 53 (15 px glyphs), and on later frames
        // with image 51 (10 px glyphs).
        if (Actor.pendingDamage > 0) {
            if (Actor.tickFrames++ == 0) {
                batch.drawText(loadImage(53), String.valueOf(Actor.pendingDamage), "0123456789", 191, 50, 150 / "0123456789".length(), 21, 10, 1, 0);
                batch.drawImage(loadImage(54), 235, 50, 0, 10);
            } else {
                batch.drawText(loadImage(51), String.valueOf(Actor.pendingDamage), "0123456789", 191, 50, 100 / "0123456789".length(), 14, 10, 1, 0);
                batch.drawImage(loadImage(54), 230, 50, 0, 10);
            }
        }

        // The combo bar. First come six frames of alternating black and white full-screen flashes.
        // Then a 68 px box is drawn with a red fill of barFill × 17 px and one icon per bar value.
        if (Actor.player.showBar) {
            if (Actor.player.flashing) {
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
                g.fillRect(86, 150, 68, 19);
                g.setColor(16711680);
                g.fillRect(86, 150, Actor.barFill * 17, 19);

                for (int i = 0; i < Actor.barValues.length; ++i) {
                    batch.drawFrame(Actor.getBarIcon(Actor.barValues[i]), loadImage(66), 86 + i * 17, 150, 0, 0, 17, 19);
                }
            }
        }

        // Save messages while menuDone is false: saveState 1 asks, 0 is saving, 2 is saved.
        if (!menuDone) {
            if (saveState == 1) {
                drawCenteredText(batch, g, "是否保存游戏", 16777215);
            } else if (saveState == 0) {
                drawCenteredText(batch, g, "正在保存游戏", 16777215);
            } else if (saveState == 2) {
                drawCenteredText(batch, g, "游戏保存成功", 16777215);
            }
        }

        if (textBoxOpen || battleActive) {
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

    /**
     * World input, read only when no transition, menu lock, text box, pause or message is up. Mask
     * 32 opens the in-game menu, back pauses (not in battle), and 65536 opens the mini map.
     */
    private void handleGameInput() {
        if (!transitionActive && !locked && !textBoxOpen) {
            if (!paused) {
                if (!messageVisible) {
                    if (isKeyPressed(32)) {
                        openStatusMenu();
                    } else if (!battleActive && isKeyPressed(64)) {
                        // needsRedraw2 false makes the pause screen the purchase menu.
                        paused = true;
                        needsRedraw2 = false;
                        restartMusic();
                    } else if (isKeyPressed(65536)) {
                        // miniMapFromWorld makes closeMiniMap choose state 10 instead of 20.
                        miniMapFromWorld = true;
                        openMiniMap();
                    }

                }
            }
        }
    }

    /**
     * HP bar, 238 px at full health, so 50 of 200 HP fills 59 px; it is drawn over image 44.
     */
    private static void drawHud(SpriteBatch batch, Graphics g) {
        g.setColor(13209);
        g.fillRect(1, 1, 238, 3);
        batch.drawImage(loadImage(44), 0, 0, 0, 0);
        g.setColor(52479);
        g.fillRect(1, 1, Actor.player.hp * 238 / Actor.player.maxHp, 3);
    }

    // Draws a scroll bar whose thumb is sized by visible / total and placed by scroll.
    private static void drawScrollBar(Graphics g, int x, int y, int width, int height, int scroll, int visible, int total) {
        // For height 106 with 3 of 10 rows visible and scroll 7, the thumb is 31 px tall at offset
        // 75. Every caller draws the bar only when total > visible, so range is never 0.
        int range = total - visible;
        int thumbHeight = height * visible / total;
        int thumbOffset = (height - thumbHeight) * scroll / range;
        g.setColor(10715322);
        g.drawRect(x, y, width, height);
        g.setColor(9001130);
        g.fillRect(x, y + thumbOffset, width, thumbHeight);
    }

    // Opens the scrolling text box; lines are split at '^'.
    public static void openTextBox(String text, boolean clear, Image logo) {
        textBoxLines = TextWrap.wrap(text, font, 240, '^');
        // textBoxHeight holds the total text height in pixels, e.g. 12 lines of 16 px give 192;
        // textBoxY starts at the 320-px screen height.
        textBoxHeight = textBoxLines.length * lineHeight;
        textBoxY = 320;
        menuReady = false;
        // Setting textBoxOpen hides the effects in drawGame and blocks handleGameInput while the text
        // is shown.
        textBoxOpen = true;
        textScroll = 0;
        clearBackground = clear;
        logoImage = logo;
    }

    /**
     * Centered one-line box. A text 84 px wide gives an 88 px box starting at x 76, since the
     * shift applies to the whole difference.
     */
    private static void drawCenteredText(SpriteBatch batch, Graphics g, String text, int color) {
        int width = font.stringWidth(text) + 4;
        int height = lineHeight + 4;
        int x = 240 - (font.stringWidth(text) + 4) >> 1;
        int y = 320 - (lineHeight + 4) >> 1;
        drawBox(g, x, y, width, height);
        g.setColor(color);
        g.drawString(text, x + 2, y + 2, 0);
    }

    /**
     * Back closes the text box. Keys are cleared first so the press does not reach the next
     * screen.
     */
    private static void handleAnyKey() {
        if (isKeyPressed(64)) {
            clearKeys();
            finishText();
        }

    }

    /**
     * Dark box with a lighter top edge and a darker left edge.
     */
    private static void drawBox(Graphics g, int x, int y, int width, int height) {
        g.setColor(1118992);
        g.fillRect(x, y, width, height);
        g.setColor(6381914);
        g.drawLine(x, y, x + width, y);
        g.setColor(4144956);
        g.drawLine(x, y, x, y + height);
    }


  /**
   * Opens the merchant on a list. The world stays loaded, since there is no 0x2 bit, and it stops
   * updating while idle is false. Flags 5 show the bar and run initResources.
   */
  public final void openItemList(Inventory list) {
    idle = false;
    actionPending = true;
    activeList = list;
    merchantStock = list;
    switchState(32, 5, null);
  }
  /**
   * Draws row rowY of the visible page: icon, name (dark red if equipped) and price (halved in
   * sell mode). The selected row also gets a frame, the scrolling stats and description, and the
   * money and held count at the bottom.
   */
  private void drawTradeItem(Graphics g, SpriteBatch r, int rowY) {
    int index = activeList.scroll + rowY;
    Equipment entry = activeList.items[index];
    int price = mode == 2 ? entry.price >> 1 : entry.price;
    // Rows are 36 px apart from y 40, so row 2 starts at 112.
    int rowTop = 40 + tradeRowHeight * rowY;
    g.drawImage(loadImage(43), 50, rowTop, 0);
    entry.drawIcon(r, 20, rowTop, 26);
    // Centers the text in the 30 px row: with 14 px lines it sits (30 - 14 + 3) / 4 = 4 px down.
    int textY = rowTop + (30 - lineHeight + 3) / 4;
    r.drawText(loadImage(59), String.valueOf(price),
        "1234567890/", 201, textY + 2, digitWidth,
        13, 24, 0, 0);
    if (entry.equipped)
      g.setColor(0x660000);
    else
      g.setColor(0xFFFFFF);
    g.drawString(entry.name, 65, textY, 20);

    if (activeList.selected != index)
      return;
    int frameX = 20;
    int frameW = 196;
    int frameH = 30;
    // scrolls the description line to the left
    descriptionX -= 3;
    drawFrameOutside(g, frameX, rowTop, frameW, frameH);
    g.drawImage(loadImage(41), 120, 320, Graphics.BOTTOM | Graphics.HCENTER);

    // Items of type 4 show only their description. The others list HP, attack and defense bonuses
    // above zero, then the required level.
    if (entry.type != 4) {
      StringBuffer stats = new StringBuffer();
      if (entry.hp > 0)
        stats.append("\u8840+").append(entry.hp).append(",");
      if (entry.attack > 0)
        stats.append("\u529b+").append(entry.attack).append(",");
      if (entry.defense > 0)
        stats.append("\u9632+").append(entry.defense).append(",");
      stats.append(entry.requiredLevel).append("\u7ea7\u53ef\u88c5\u5907,").append(entry.description);
      g.setColor(0xFF9900);
      g.drawString(stats.toString(), descriptionX, 240 + 53, 0);
      if (descriptionX + font.stringWidth(stats.toString()) < 0)
        descriptionX = 240;
    } else {
      g.setColor(0xFF9900);
      g.drawString(entry.description, descriptionX, 240 + 53, 0);
      if (descriptionX + font.stringWidth(entry.description) < 0)
        descriptionX = 240;
    }

    r.drawImage(loadImage(36), 123, 270, 0, 0);
    r.drawImage(loadImage(15), 143, 259, 0, 0);
    r.drawText(loadImage(59),
        String.valueOf(Actor.player.money),
        "1234567890/", 144 + (iconHalf << 1), 283,
        digitWidth, 13, 36, 0, 0);
    r.drawText(loadImage(68), "\u6301\u6709\u6570", "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570", 22, 288, iconHalf, 17,
        36, 0, 0);
    int inv;
    // This is the quantity already held in itemBag, or 0 when the entry is not there.
    if ((inv = itemBag.indexOf(entry.id)) != -1) {
      r.drawText(loadImage(59),
          String.valueOf(itemBag.items[inv].quantity),
          "1234567890/", 22 + iconHalf * 3 + 4, 285,
          digitWidth, 13, 36, 0, 0);
    } else
      r.drawText(loadImage(59),
          String.valueOf(0),
          "1234567890/", 22 + iconHalf * 3 + 4, 285,
          digitWidth, 13, 36, 0, 0);

  }

  /**
   * Quantity box below the selected row, showing the quantity, the total price and the up/down
   * arrow frames from image 1. In sell mode the unit price is halved before multiplying.
   */
  private void drawQuantityPrompt(Graphics g, SpriteBatch r, int rowY) {
    rowY = 40 + tradeRowHeight * rowY + 6;
    int boxX = 60;
    int boxY = rowY;
    int boxW = 100;
    int boxH = 55;
    drawHighlightBar(g, boxX, boxY, boxW, boxH, 0x52524A);
    r.drawText(loadImage(68), "\u5408\u8ba1", "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570", boxX + 2, boxY + 2,
        iconHalf, 17, 0, 0, 0);
    r.drawText(loadImage(68), "\u4ef7\u683c", "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570", boxX + 2,
        boxY + 17 + 8, iconHalf, 17, 0, 0, 0);
    r.drawText(loadImage(59),
        String.valueOf(tradeQuantity),
        "1234567890/", boxX + 70, boxY + 2,
        digitWidth, 13, 17, 0, 0);
    int totalPrice = activeList.selectedEntry().price * tradeQuantity;
    if (mode == 2)
      totalPrice = (activeList.selectedEntry().price >> 1) * tradeQuantity;
    r.drawText(loadImage(59),
        String.valueOf(totalPrice),
        "1234567890/", boxX + 70, boxY + 8 + 17,
        digitWidth, 13, 17, 0, 0);
    r.drawFrame(0, loadImage(1), boxX + 77, boxY + 2, 0, 0, 7, 4);
    r.drawFrame(0, loadImage(1), boxX + 77,
        boxY + 3 + 4, 1, 0, 7, 4);
  }

  /**
   * Recipe box for the selected craft entry. For each material it shows the held count over the
   * required count, centered by estimating width from character counts. A third material of -1 or
   * 146 is not listed.
   */
  private void showRecipePrompt(Graphics g, SpriteBatch r) {
    int boxw = 180;
    int boxh = 4 * lineHeight + 2 * 2;
    int x = 240 - boxw >> 1;
    int y = 320 - (6 * lineHeight + 4) >> 1;
    drawHighlightBar(g, x, y, boxw, boxh, 0x5F3CBE);
    g.setColor(0xFF9900);
    Equipment selectedEntry = activeList.selectedEntry();
    StringBuffer hintBuf = new StringBuffer();
    hintBuf.append("\u5408\u6210").append(selectedEntry.name).append("\u9700\u8981");
    g.drawString(hintBuf.toString(), 240 - hintBuf.length() * charWidth >> 1, y + 4, 0);

    for (int i = 0; i < recipes.length; i++) {
      if (!selectedEntry.name.equals(recipes[i].name))
        continue;
      g.setColor(0xFFFFFF);
      g.drawString(itemTypes[recipes[i].material1].name + " " + itemBag.countOf(itemTypes[recipes[i].material1])
              + " /" + recipes[i].count1,
          240 - (itemTypes[recipes[i].material1].name + " ").length() * charWidth
              - (itemBag.countOf(itemTypes[recipes[i].material1]) + " /" + recipes[i].count1)
              .length() * numberWidth >> 1,
          (320 - (4 * lineHeight + 2 * 2) >> 1) + 4, 0);
      g.drawString(itemTypes[recipes[i].material2].name + " " + itemBag.countOf(itemTypes[recipes[i].material2])
              + " /" + recipes[i].count2,
          240 - (itemTypes[recipes[i].material2].name + " ").length() * charWidth
              - (itemBag.countOf(itemTypes[recipes[i].material2]) + " /" + recipes[i].count2)
              .length() * numberWidth >> 1,
          (320 - (2 * lineHeight + 2 * 2) >> 1) + 4, 0);
      if (recipes[i].material3 != -1 && recipes[i].material3 != 146) {
        g.drawString(itemTypes[recipes[i].material3].name + " " + itemBag.countOf(itemTypes[recipes[i].material3])
                + " /" + recipes[i].count3,
            240 - (itemTypes[recipes[i].material3].name + " ").length() * charWidth
                - (itemBag.countOf(itemTypes[recipes[i].material3]) + " /" + recipes[i].count3)
                .length() * numberWidth >> 1,
            164, 0);
      }
    }
  }

  /**
   * Yes/no box for buying item 146; the chosen answer is red.
   */
  private void showBuyPrompt(Graphics g) {
    int boxw = 180;
    int boxh = 4 * lineHeight + 4;
    int x = 240 - boxw >> 1;
    int y = 320 - (6 * lineHeight + 4) >> 1;
    drawHighlightBar(g, x, y, boxw, boxh, 0x5F3CBE);
    g.setColor(0xFF9900);
    String header = "\u662f\u5426\u8d2d\u4e70\u6df7\u5929\u7b26";
    x = 240 - header.length() * charWidth >> 1;
    g.drawString(header, x, y + 4, 0);
    g.setColor(0xFFFFFF);
    x = 34;
    y = 320 - (2 * lineHeight + 4) >> 1;
    if (choice == 0) {
      g.setColor(0xFF0000);
      g.drawString("\u662f", x, y + 4, 0);
      g.setColor(0xFFFFFF);
      g.drawString("\u5426", 206 - 1 * charWidth, y + 4, 0);
    } else {
      g.setColor(0xFFFFFF);
      g.drawString("\u662f", x, y + 4, 0);
      g.setColor(0xFF0000);
      g.drawString("\u5426", 206 - 1 * charWidth, y + 4, 0);
    }

  }

  /**
   * The same box, asking whether to use item 146 for the craft.
   */
  private void showUsePrompt(Graphics g) {
    int boxw = 180;
    int boxh = 4 * lineHeight + 4;
    int x = 240 - boxw >> 1;
    int y = 320 - (6 * lineHeight + 4) >> 1;
    drawHighlightBar(g, x, y, boxw, boxh, 0x5F3CBE);
    g.setColor(0xFF9900);
    String header = "\u662f\u5426\u4f7f\u7528\u6df7\u5929\u7b26";
    x = 240 - header.length() * charWidth >> 1;
    g.drawString(header, x, y + 4, 0);
    g.setColor(0xFFFFFF);
    x = 34;
    y = 320 - (2 * lineHeight + 4) >> 1;
    if (choice == 0) {
      g.setColor(0xFF0000);
      g.drawString("\u662f", x, y + 4, 0);
      g.setColor(0xFFFFFF);
      g.drawString("\u5426", 206 - 1 * charWidth, y + 4, 0);
    } else {
      g.setColor(0xFFFFFF);
      g.drawString("\u662f", x, y + 4, 0);
      g.setColor(0xFF0000);
      g.drawString("\u5426", 206 - 1 * charWidth, y + 4, 0);
    }

  }
  /**
   * Merchant drawing; nothing is drawn unless actionPending is set.
   */
  private void paintMerchant(SpriteBatch r, Graphics g) {
    if (!actionPending)
      return;
    r.drawImage(loadImage(11), 0, 0, 0, 0);
    switch (mode) {
      case 0:
        drawFrameOutside(g, 17, 0, charWidth * 6, lineHeight + 4);
        if (tab == 0)
          g.drawImage(loadImage(28), 66, 100, 0);
        else if (tab == 1)
          g.drawImage(loadImage(28), 66, 160, 0);
        else
          g.drawImage(loadImage(28), 66, 220, 0);
        g.setColor(0xFFFFFF);
        g.drawImage(loadImage(24), 120, 100, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(loadImage(16), 120, 160, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(loadImage(26), 120, 220, Graphics.TOP | Graphics.HCENTER);
        drawTopLeftIcon(r);
        drawBottomRightIcon(r);
        break;
      case 1:
      case 2:
      case 3:
        if (activeList == null || activeList.size == 0) {
          if (BaseCanvas.isKeyPressed(64)) {
            mode = 0;
            if (activeList != null) {
              activeList.selected = 0;
              activeList.scroll = 0;
            }
          }
          return;
        }
        int check = 0;
        int count = activeList.size;
        // The loop stops at rowsPerPage or at the end of the list; check keeps the on-screen row
        // of the selection for drawQuantityPrompt.
        for (int i = 0; i < activeList.rowsPerPage && activeList.scroll + i < count; i++) {
          drawTradeItem(g, r, i);
          if (activeList.selected == activeList.scroll + i) {
            check = i;
          }
        }

        if (quantityPromptOpen) {
          drawQuantityPrompt(g, r, check);
        }

        if (mode == 3) {
          if (confirmingMerge) {
            showRecipePrompt(g, r);
          } else if (confirmingBuy) {
            showBuyPrompt(g);
          } else if (confirmingUse) {
            showUsePrompt(g);
          }
        }

        if (mode == 3) {
          blinkTick++;
          if (blinkTick > 20)
            blinkTick = 0;
          if (blinkTick % 20 < 10) {
            r.drawImage(loadImage(49), 0, 240 - 20, 3, 6);
            r.drawImage(loadImage(49), 240, 240 - 20, 0, 10);
          } else {
            r.drawImage(loadImage(49), 5, 240 - 20, 3, 6);
            r.drawImage(loadImage(49), 240 - 5, 240 - 20, 0, 10);
          }
        }
        drawTopLeftIcon(r);
        drawBottomRightIcon(r);
        if (activeList.size > activeList.rowsPerPage)
          drawScrollBar(g, 240 - 13, 40, 5,
              activeList.rowsPerPage * tradeRowHeight - 10,
              activeList.scroll, activeList.rowsPerPage, activeList.size);
        break;
    }
  }

  private void handleInput() {
    if (messageVisible)
      return;
    switch (mode) {
      case 0:
        // Mask 48 opens the list for the current tab: 0 uses merchantStock, 1 uses itemBag, 2 uses a
        // fresh craftView of craftList.
        if (BaseCanvas.isKeyPressed(48)) {
          if (tab == 0) {
            mode = 1;
            activeList = merchantStock;
          } else if (tab == 1) {
            mode = 2;
            activeList = itemBag;
            activeList.layout(0, 5, 40);
          } else {
            mode = 3;
            activeList = craftList.craftView();
            activeList.layout(0, 5, 40);
          }
          descriptionX = 240 / 2;
          return;
        }
        if (BaseCanvas.isKeyPressed(1 << 2)) {
          if (tab > 0)
            tab--;
          return;
        } else if (BaseCanvas.isKeyPressed(1 << 3)) {
          // three entries: indices 0 to 2
          if (tab < 2)
            tab++;
          return;
        }
        if (BaseCanvas.isKeyPressed(1 << 6)) {
          activate();
          if (bagFromMenu) {
            openStatusMenu();
          } else {
            switchState(10, 0, null);
          }
          return;
        } else {
          return;
        }
      case 1:
      case 2:
        if (!quantityPromptOpen) {
          if (activeList.navigate()) {
            descriptionX = 240 / 2;
            return;
          }
          if (BaseCanvas.isKeyPressed(48)) {
            holdTicks = 0;
            tradeQuantity = 1;
            quantityPromptOpen = true;
            return;
          } else if (BaseCanvas.isKeyPressed(1 << 6)) {
            mode = 0;
            activeList.selected = 0;
            activeList.scroll = 0;
            return;
          }
        } else {
          if (BaseCanvas.isKeyPressed(1 << 2)) {
            if (tab == 0) {
              if (tradeQuantity < 99)
                tradeQuantity++;
            } else if (tradeQuantity < activeList.selectedEntry().quantity)
              tradeQuantity++;
            return;
          } else if (BaseCanvas.isKeyPressed(1 << 3)) {
            if (tradeQuantity > 1)
              tradeQuantity--;
            return;
          } else if (BaseCanvas.isHeld(1 << 2)) {
            holdTicks++;
            if (holdTicks > 10) {
              if (tab == 0) {
                if (tradeQuantity < 99)
                  tradeQuantity++;
              } else if (tradeQuantity < activeList.selectedEntry().quantity)
                tradeQuantity++;
            }
            return;
          } else if (BaseCanvas.isHeld(1 << 3)) {
            holdTicks++;
            if (holdTicks > 10) {
              if (tradeQuantity > 1)
                tradeQuantity--;
            }
            return;
          } else if (BaseCanvas.isReleased(1 << 2 | 1 << 3)) {
            holdTicks = 0;
            return;
          } else if (BaseCanvas.isKeyPressed(48)) {
            int cost = activeList.selectedEntry().price * tradeQuantity;
            int totalPrice = tab == 0 ? cost : cost >> 1;
            if (tab == 0) {
              if (Actor.player.money >= totalPrice) {
                quantityPromptOpen = false;
                Actor.player.money -= totalPrice;
                int i;
                for (i = 0; i < tradeQuantity; i++) {
                  itemBag.add(activeList.selectedEntry().copy());
                }
                itemBag.removeUnit(itemBag.findById(146));
              } else
                showMessage("\u91d1\u94b1\u4e0d\u8db3", true, false);
            } else {
              quantityPromptOpen = false;
              Actor.player.money += totalPrice;
              // When all held units of an equipped item go, its wornEquipment slot is replaced with an
              // empty Equipment and equipment is refreshed, before the units leave itemBag.
              if (activeList.selectedEntry().equipped && activeList.selectedEntry().quantity <= tradeQuantity) {
                wornEquipment.set(new Equipment(), wornEquipment.indexOf(activeList.selectedEntry().id));
                Actor.player.refreshEquipment(Actor.player.equipment);
              }
              for (int i = 0; i < tradeQuantity; i++) {
                itemBag.removeUnit(activeList.selectedEntry());
                activeList = itemBag;
              }
            }
            return;
          } else if (BaseCanvas.isKeyPressed(1 << 6)) {
            quantityPromptOpen = false;
            return;
          }
        }
        break;
      case 3:
        if (!confirmingMerge && !confirmingBuy && !confirmingUse && !finishMerge) {
          if (activeList.navigateRecipes()) {
            descriptionX = 240 / 2;
            return;
          }
          if (BaseCanvas.isKeyPressed(48)) {
            confirmingMerge = true;
            return;
          } else if (BaseCanvas.isKeyPressed(1 << 6)) {
            mode = 0;
            return;
          }
        } else {
          if (confirmingMerge && !confirmingBuy && !confirmingUse && !finishMerge) {
            if (BaseCanvas.isKeyPressed(513)) {
              if (choice > 0)
                choice = 0;
            } else if (BaseCanvas.isKeyPressed(1026)) {
              if (choice <= 0)
                choice = 1;
            }
            if (BaseCanvas.isKeyPressed(48)) {
              if (choice == 0) {
                confirmingMerge = false;
                confirmingUse = true;
                return;
              }
              confirmingMerge = false;
              return;
            } else if (BaseCanvas.isKeyPressed(1 << 6)) {
              confirmingMerge = false;
              return;
            }
            break;
          }
          if (!confirmingMerge && confirmingBuy && !confirmingUse && !finishMerge) {
            if (BaseCanvas.isKeyPressed(513)) {
              if (choice > 0)
                choice = 0;
            } else if (BaseCanvas.isKeyPressed(1026)) {
              if (choice <= 0)
                choice = 1;
            }
            if (BaseCanvas.isKeyPressed(48)) {
              if (choice == 0) {
                dialog.open(this, 1, 1, "", "\u5bb3\u6015\u8d35\u91cd\u7684\u6750\u6599\u5408\u6210\u5931\u8d25\uff1f\u4e00\u6b21\u8d2d\u4e703\u4e2a\u6df7\u5929\u7b26\u5c31\u518d\u9001\u4f602\u4e2a\uff0c5\u6b21\u5408\u6210\u5fc5\u5b9a\u6210\u529f\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2.00\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002");
                applyMenuChoice();
                return;
              }
              confirmingUse = true;
              confirmingBuy = false;
              return;
            } else if (BaseCanvas.isKeyPressed(1 << 6)) {
              confirmingUse = true;
              confirmingBuy = false;
              return;
            }
            break;
          }
          if (!confirmingMerge && !confirmingBuy && confirmingUse && !finishMerge) {
            if (BaseCanvas.isKeyPressed(513)) {
              if (choice > 0)
                choice = 0;
            } else if (BaseCanvas.isKeyPressed(1026)) {
              if (choice <= 0)
                choice = 1;
            }
            if (BaseCanvas.isKeyPressed(48)) {
              if (choice == 0) {
                // Yes without item 146 in itemBag goes to the buy prompt instead of crafting.
                if (itemBag.indexOf(146) == -1) {
                  confirmingBuy = true;
                  confirmingUse = false;
                  return;
                }
                craftAllowFail = true;
                finishMerge = true;
                confirmingUse = false;
                return;
              }
              craftAllowFail = false;
              confirmingUse = false;
              finishMerge = true;
              return;
            } else if (BaseCanvas.isKeyPressed(1 << 6)) {
              craftAllowFail = false;
              confirmingUse = false;
              finishMerge = true;
              return;
            }
            break;
          }
          if (finishMerge) {
            tryCraft(activeList.selectedEntry());
            activeList = craftList.rebuild();
            activeList.layout(0, 5, 40);
            finishMerge = false;
          }
        }
        break;
    }
    return;
  }
  private static void drawHighlightBar(
      Graphics g, int x, int y, int w, int h, int color) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
    g.setColor(0xFFFFFF);
    g.drawLine(x + 1, y, x + 1, y + h);
    g.drawLine(x + 3, y, x + 3, y + h);
    g.drawLine(x + w - 2, y, x + w - 2, y + h);
    g.drawLine(x + w - 4, y, x + w - 4, y + h);
  }

  private static void drawFrameOutside(
      Graphics g, int x, int y, int w, int h) {
    g.setColor(0x9142D3);
    g.drawRect(x - 3, y - 3, w + 5, h + 5);
    g.setColor(0xECF5F4);
    g.drawRect(x - 2, y - 2, w + 3, h + 3);
    g.setColor(0x502AA6);
    g.drawRect(x - 1, y - 1, w + 1, h + 1);
  }

  private static void initResources() {
    activeList.layout(0, 4, 40);
    mode = 0;
    holdTicks = 0;
    tab = 0;
    loadImage(68);
    loadImage(11);
    loadImage(59);
    loadImage(60);
    loadImage(1);
  }

  public static void activate() {
    idle = true;
    actionPending = false;
    activeList = null;
    tradeQuantity = 1;
    unloadImage(68);
    unloadImage(11);
    unloadImage(1);
  }

  private void resetState() {
    confirmShown = false;
    idle = false;
    actionPending = true;
    screenIndex = 0;
    for (int i = 0; i < slots.length; i++)
      slots[i] = 0;
    loadImage(67);
    loadImage(68);
    loadImage(11);
    loadImage(59);
    loadImage(60);
  }

  private static void releaseAssets() {
    shopItems = null;
    idle = true;
    actionPending = false;
  }



  // The first press of key 48 opens the purchase prompt, the second one confirms it.
  private void updateShop() {
      switch (screenIndex) {
      case 0:
          if (actionPending) {
              if (BaseCanvas.isKeyPressed(4)) {
                  if (skillCursor > 0) {
                      confirmShown = false;
                      skillCursor--;
                      // Four rows are shown from skillListTop. Moving past either edge shifts
                      // the window by one, e.g. offset 2 shows slots 2–5, and selecting 6 makes
                      // the offset 3.
                      if (skillCursor < skillListTop) {
                          skillListTop--;
                      }
                  }
                  skillTextX = 120;
                  return;
              }
              if (BaseCanvas.isKeyPressed(8)) {
                  if (skillCursor < shopItems.length - 1) {
                      confirmShown = false;
                      skillCursor++;
                      if (skillCursor > skillListTop + 4 - 1) {
                          skillListTop++;
                      }
                  }
                  skillTextX = 120;
                  return;
              }
              if (BaseCanvas.isKeyPressed(64)) {
                  switchState(10, 2, null);
                  return;
              }
              if (BaseCanvas.isKeyPressed(48)) {
                  if (!confirmShown) {
                      confirmShown = true;
                      return;
                  }
                  // Reached only on the second press. If learnedSkills is null or empty, nothing is
                  // bought and the prompt stays up, because confirmShown is not reset on that
                  // path.
                  if (confirmShown && learnedSkills != null && !learnedSkills.isEmpty() && shopItems != null) {
                      ShopItem selectedEntry = shopItems[skillCursor];
                      boolean found = false;
                      for (int i = 0; i < learnedSkills.size; i++) {
                          if (((ShopItem) learnedSkills.get(i)).id == selectedEntry.id) {
                              selectedEntry = (ShopItem) learnedSkills.get(i);
                              found = true;
                          }
                      }
                      // For a skill already owned, the cost is charged and apply() is called on
                      // the owned copy. Otherwise the shop entry itself is added to learnedSkills.
                      if (found) {
                          // Level 9 is the cap: nothing is charged, the prompt closes.
                          if (selectedEntry.level >= ShopItem.MAX_LEVEL) {
                              confirmShown = false;
                              return;
                          }
                          if (Actor.player.money >= 0 &&
                              Actor.player.money >= selectedEntry.cost) {
                              Actor.player.money -= selectedEntry.cost;
                              selectedEntry.apply();
                          }
                          confirmShown = false;
                          return;
                      }
                      if (Actor.player.money >= 0 &&
                          Actor.player.money >= selectedEntry.cost) {
                          Actor.player.money -= selectedEntry.cost;
                          learnedSkills.add(selectedEntry);
                      }
                      confirmShown = false;
                  }
              }
          }
          break;
      default:
          break;
      }
  }

  private void paintShop(SpriteBatch renderer, Graphics graphics) {
      renderer.drawImage(loadImage(11), 0, 0, 0, 0);
      graphics.drawImage(loadImage(39), 120, 10, 17);

      switch (screenIndex) {
      case 0:
          {
              for (int i = 0; i < 3; i++) {
                  renderer.drawImage(loadImage(19), 30 + i * 64, 45, 0, 0);
                  renderer.drawFrame(i, loadImage(32), 30 + i * 64 + 8, 48, 0, 0, 37, 19);
              }

              int count = shopItems.length;

              int slot;
              for (int index = 0; index < 4 && (slot = skillListTop + index) < count; index++) {
                  ShopItem shopItem = shopItems[slot];
                  int rowY = 75 + index * 40;
                  int centerY = rowY + (40 - lineHeight + 3) / 4;

                  shopItem.draw(renderer, 35, rowY + 1);

                  for (int matchIdx = 0; matchIdx < learnedSkills.size; matchIdx++) {
                      if (shopItem.id == ((ShopItem) learnedSkills.get(matchIdx)).id) {
                          shopItem = (ShopItem) learnedSkills.get(matchIdx);
                          renderer.drawFrame(shopItem.level - 1, loadImage(42), 108, rowY + 1, 0, 0, 26, 26);
                          renderer.drawText(loadImage(59), String.valueOf(shopItem.level), "1234567890/",
                                  158 + (54 - String.valueOf(shopItem.level).length() * digitWidth) / 2,
                                  centerY + 5, digitWidth, 13, 0, 0, 0);
                      }
                  }
                  renderer.drawText(loadImage(59), String.valueOf(shopItem.level), "1234567890/",
                          158 + (54 - String.valueOf(shopItem.level).length() * digitWidth) / 2,
                          centerY + 5, digitWidth, 13, 0, 0, 0);
                  if (skillCursor == slot && actionPending) {
                      // The name of the selected skill scrolls along the bottom bar.
                      skillTextX -= 3;
                      if (skillTextX + font.stringWidth(shopItem.name) < 0) {
                          skillTextX = 240;
                      }
                      graphics.drawImage(loadImage(41), 120, 320, 33);
                      graphics.setColor(0xff9900);
                      graphics.drawString(shopItem.name, skillTextX, 293, 0);

                      if (animFrame % 4 < 2) {
                          graphics.drawImage(loadImage(45), 33, rowY + 1, 0);
                      } else {
                          graphics.drawImage(loadImage(46), 33, rowY + 1, 0);
                      }
                  }
                  if (confirmShown) {
                      drawHighlightBar(graphics, 30, 320 - (2 * lineHeight + 4) >> 1, 180,
                              2 * lineHeight + 4, 0x5f3cbe);
                      graphics.setColor(0xff9900);

                      ShopItem selectedShop = shopItems[skillCursor];
                      for (int i3 = 0; i3 < learnedSkills.size; i3++) {
                          if (selectedShop.id == ((ShopItem) learnedSkills.get(i3)).id) {
                              selectedShop = (ShopItem) learnedSkills.get(i3);
                          }
                      }
                      if (learnedSkills.indexOf(selectedShop) == -1) {
                          if (selectedShop.level < 9 &&
                                  Actor.player.money >= selectedShop.cost) {
                              graphics.setColor(0xff9900);
                              graphics.drawString("是否购买", 240 - "是否升级".length() * charWidth >> 1,
                                      (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                              graphics.setColor(0xffffff);
                              graphics.drawString("花费" + selectedShop.cost, 240 - "花费".length() * charWidth -
                                      new StringBuffer().append("").append(selectedShop.cost).toString().length() *
                                      numberWidth >> 1,
                                      (320 - (2 * lineHeight + 4) >> 1) + 4 + lineHeight, 0);
                          } else if (Actor.player.money < selectedShop.cost) {
                              graphics.setColor(0xff0000);
                              graphics.drawString("现金不够！", 240 - "现金不够！".length() * charWidth >> 1,
                                      (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                          }
                      } else if (selectedShop.level < 9 &&
                              Actor.player.money >= selectedShop.cost) {
                          graphics.setColor(0xff9900);
                          graphics.drawString("是否升级", 240 - "是否升级".length() * charWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                          graphics.setColor(0xffffff);
                          graphics.drawString("花费" + selectedShop.cost, 240 - "花费".length() * charWidth -
                                  new StringBuffer().append("").append(selectedShop.cost).toString().length() *
                                  numberWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4 + lineHeight, 0);
                      } else if (selectedShop.level >= 9) {
                          graphics.setColor(0xff0000);
                          graphics.drawString("已经是最高级", 240 - "已经是最高级".length() * charWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                          graphics.drawString("无法升级", 240 - "无法升级".length() * charWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4 +
                                  lineHeight, 0);
                      } else if (Actor.player.money < selectedShop.cost) {
                          graphics.setColor(0xff0000);
                          graphics.drawString("现金不够！", 240 - "现金不够！".length() * charWidth >> 1,
                                  (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
                      }
                  }
              }
              if (count > 4) {
                  drawScrollBar(graphics, 223, 75, 5, 146, skillListTop, 4, count);
              }
              renderer.drawImage(loadImage(36), 123, 270, 0, 0);
              renderer.drawImage(loadImage(15), 143, 259, 0, 0);
              renderer.drawText(loadImage(59), String.valueOf(Actor.player.money),
                      "1234567890/", 144 + (iconHalf << 1), 283, digitWidth, 13, 36, 0, 0);
              drawTopLeftIcon(renderer);
              drawBottomRightIcon(renderer);
              break;
          }
      default:
          break;
      }
  }

  public final void showMessage(String message, boolean closable, boolean timed) {
      this.closable = closable;
      messageVisible = true;
      this.message = message;
      messageTimer = 0;
      this.timed = timed;
      messageX = 240 - (font.stringWidth(this.message) + 4) >> 1;
      if (gameState == 10) {
          messageY = 106;
          return;
      }
      messageY = 320 - (lineHeight + 4) >> 1;
  }

  private void clearMessage() {
      message = null;
  }

  private void hideMessage() {
      messageVisible = false;
      clearMessage();
  }

  // A timed message closes by itself after 30 ticks.
  private void tickMessage() {
      if (timed) {
          messageTimer++;
          if (messageTimer > 30) {
              hideMessage();
          }
      }
  }

  private void checkMessageDismiss() {
      if (closable && !timed && BaseCanvas.isKeyPressed(16)) {
          hideMessage();
          BaseCanvas.clearKeys();
      }
  }

  private void paintMessage(SpriteBatch renderer, Graphics graphics) {
      if (!messageVisible) {
          return;
      }
      int width = font.stringWidth(message) + 4;
      int height = lineHeight + 4;
      graphics.setColor(0x111310);
      graphics.fillRect(messageX, messageY, width, height);
      graphics.setColor(0xffffff);
      graphics.drawRect(messageX, messageY, width, height);
      graphics.setColor(0xffffff);
      graphics.drawString(message, messageX + 2, messageY + 2, 0);
      if (closable) {
          drawTopLeftIcon(renderer);
          drawFooter(renderer);
      }
  }

  private static void initGameMenu() {
      locked = true;
      menuCursor = 0;
      animFrame = 0;
  }

  private void openStatusMenu() {
      bagFromMenu = false;
      statusTab = 0;
      switchState(20, 4, null);
  }

  private void closeMenu() {
      locked = false;
      switchState(10, 0, null);
  }

  private void paintGameMenu(SpriteBatch renderer, Graphics graphics) {
      renderer.drawImage(loadImage(11), 0, 0, 0, 0);
      for (int i = 0; i < gameMenuItems.length; i++) {
          renderer.drawRegion(loadImage(13), 0, i * 165 / gameMenuItems.length, 102, 165 / gameMenuItems.length, 0, 69,
                  70 + i * (165 / gameMenuItems.length) + 10, 0);
          if (i == menuCursor) {
              renderer.drawImage(loadImage(28), 44, 70 + i * (165 / gameMenuItems.length) + 15, 0, 0);
          }
      }
      drawTopLeftIcon(renderer);
      drawBottomRightIcon(renderer);
  }

  private void updateGameMenu() {
      if (BaseCanvas.isKeyPressed(4)) {
          if (menuCursor > 0) {
              menuCursor--;
              return;
          }
      } else if (BaseCanvas.isKeyPressed(8)) {
          if (menuCursor + 1 < gameMenuItems.length) {
              menuCursor++;
              return;
          }
      } else {
          if (BaseCanvas.isKeyPressed(48)) {
              switch (menuCursor) {
              case 0:
                  closeMenu();
                  return;
              case 1:
                  closeMenu();
                  resetGame();
                  switchState(4, 15, null);
                  return;
              case 2:
                  openEquipment();
                  return;
              case 3:
                  openMiniMap();
                  return;
              case 4:
                  switchState(7, 4, new Integer[] { new Integer(20) });
                  return;
              case 5:
                  bagFromMenu = true;
                  openItemList(itemBag);
                  break;
              default:
                  break;
              }
              return;
          }
          if (BaseCanvas.isKeyPressed(64)) {
              closeMenu();
          }
      }
  }

  private void loadStatusResources() {
      statusTab = 0;
      loadImage(67);
      loadImage(59);
      loadImage(60);
      loadImage(11);
      loadImage(37);
      loadImage(29);
      preloadImages(backgroundIds);
  }

  private void returnToStatus() {
      switchState(20, 0, null);
  }

  private void releaseStatusResources() {
      unloadImage(67);
      unloadImage(59);
      unloadImage(60);
      unloadImage(11);
      unloadImage(37);
      unloadImage(29);
      unloadImage(29);
      unloadImages(backgroundIds);
  }

  private void selectSubMenu(int tab) {
      switch (tab) {
      case 0:
          openEquipment();
          return;
      case 1:
          openSkillTab();
          return;
      case 2:
          openItemTab();
          return;
      case 3:
          openEquipMenu();
          break;
      default:
          break;
      }
  }

  private void paintSubMenu(SpriteBatch renderer, Graphics graphics) {
      drawHeader(renderer);
      renderer.drawImage(loadImage(37), 14, 45, 0, 0);
      for (int i = 0; i < slotPositions.length; i++) {
          renderer.drawImage(loadImage(17), slotPositions[i][0], slotPositions[i][1], 0, 0);
          renderer.drawFrame(i, loadImage(48), 122, slotPositions[i][1] + 2, 0, 0, 23, 69 / slotPositions.length);
          renderer.drawImage(loadImage(14), 147, slotPositions[i][1], 0, 0);
      }
      renderer.drawImage(loadImage(38), 61, 190, 0, 0);
      for (int i = 0; i < 5; i++) {
          renderer.drawImage(loadImage(18), 61 + i * 36, 248, 0, 0);
      }
      drawBottomRightIcon(renderer);
  }

  private void updateTabs() {
      if (BaseCanvas.isKeyPressed(1)) {
          if (statusTab > 0) {
              statusTab--;
              selectSubMenu(statusTab);
              return;
          }
      } else if (BaseCanvas.isKeyPressed(2)) {
          if (statusTab + 1 < MENU_NAMES.length) {
              statusTab++;
              selectSubMenu(statusTab);
              return;
          }
      } else if (BaseCanvas.isKeyPressed(64)) {
          returnToStatus();
      }
  }

  private void resetEquipView() {
      Inventory selected = wornEquipment;
      hasType1 = false;
      hasType0 = false;
      hasType2 = false;
      statusTab = 0;
      selected.setLayout(0, 3, 36);
      selected.visible = true;
      confirmPending = false;
  }

  private void openEquipment() {
      switchState(22, 4, null);
  }

  private void closeEquipment() {
      switchState(20, 0, null);
  }

  private void paintEquipment(SpriteBatch renderer, Graphics graphics) {
      if (animFrame++ > 4) {
          animFrame = 0;
      }
      clearScreen(graphics, 0);
      drawHeader(renderer);
      renderer.drawImage(loadImage(37), 14, 45, 0, 0);
      for (int i = 0; i < slotPositions.length; i++) {
          renderer.drawImage(loadImage(17), slotPositions[i][0], slotPositions[i][1], 0, 0);
          renderer.drawFrame(i, loadImage(48), 122, slotPositions[i][1] + 2, 0, 0, 23, 69 / slotPositions.length);
          renderer.drawImage(loadImage(15), 147, slotPositions[i][1], 0, 0);
      }
      renderer.drawImage(loadImage(38), 85, 190, 0, 0);
      renderer.drawImage(loadImage(8), 15, 190, 0, 0);
      graphics.setColor(0x6b3a8b);
      renderer.drawText(loadImage(59), String.valueOf(Actor.player.level), "1234567890/", 60, 195, digitWidth, 13, 20, 0, 0);
      renderer.drawText(loadImage(59), String.valueOf(Actor.player.attack), "1234567890/", 165, 190, digitWidth, 13, 20, 0, 0);
      renderer.drawText(loadImage(59), String.valueOf(Actor.player.exp), "1234567890/", 65, 285, digitWidth, 13, 20, 0, 0);
      renderer.drawText(loadImage(59), String.valueOf(Actor.player.defense), "1234567890/", 205, 225, digitWidth, 13, 20, 0, 0);
      renderer.drawText(loadImage(59), String.valueOf(Actor.player.stamina), "1234567890/", 55, 225, digitWidth, 13, 20, 0, 0);
      renderer.drawText(loadImage(59), String.valueOf(Actor.player.agility), "1234567890/", 190, 285, digitWidth, 13, 20, 0, 0);
      Inventory selected = wornEquipment;
      Equipment[] entries = selected.items;
      int entryCount = selected.count;
      int cursor = wornEquipment.cursor;
      for (int i = 0; i < entryCount; i++) {
          graphics.setColor(0xffffff);
          if (entries[i].equipped) {
              if (entries[i].type == 2) {
                  renderer.drawFrame(entries[i].frame, loadImage(27), slotPositions[2][0] + 3, slotPositions[2][1] + 3, 0, 0, 26, 26);
                  graphics.drawString(entries[i].name, 155, slotPositions[2][1] + 3 + 3, 0);
                  hasType2 = true;
              } else if (entries[i].type == 0) {
                  renderer.drawFrame(entries[i].frame, loadImage(20), slotPositions[0][0] + 3, slotPositions[0][1] + 3, 0, 0, 26, 26);
                  graphics.drawString(entries[i].name, 155, slotPositions[0][1] + 3 + 3, 0);
                  hasType0 = true;
              } else if (entries[i].type == 1) {
                  renderer.drawFrame(entries[i].frame, loadImage(47), slotPositions[1][0] + 3, slotPositions[1][1] + 3, 0, 0, 26, 26);
                  graphics.drawString(entries[i].name, 155, slotPositions[1][1] + 3 + 3, 0);
                  hasType1 = true;
              }
          }
      }
      if (cursor == 0) {
          if (animFrame % 4 < 2) {
              graphics.drawImage(loadImage(45), slotPositions[0][0] + 1, slotPositions[0][1] + 1, 0);
          } else {
              graphics.drawImage(loadImage(46), slotPositions[0][0] + 1, slotPositions[0][1] + 1, 0);
          }
      } else if (cursor == 1) {
          if (animFrame % 4 < 2) {
              graphics.drawImage(loadImage(45), slotPositions[1][0] + 1, slotPositions[1][1] + 1, 0);
          } else {
              graphics.drawImage(loadImage(46), slotPositions[1][0] + 1, slotPositions[1][1] + 1, 0);
          }
      } else if (cursor == 2) {
          if (animFrame % 4 < 2) {
              graphics.drawImage(loadImage(45), slotPositions[2][0] + 1, slotPositions[2][1] + 1, 0);
          } else {
              graphics.drawImage(loadImage(46), slotPositions[2][0] + 1, slotPositions[2][1] + 1, 0);
          }
      }
      if (!hasType2) {
          graphics.drawString("无", 165, slotPositions[2][1] + 3 + 3, 0);
      }
      if (!hasType0) {
          graphics.drawString("无", 165, slotPositions[0][1] + 3 + 3, 0);
      }
      if (!hasType1) {
          graphics.drawString("无", 165, slotPositions[1][1] + 3 + 3, 0);
      }
      drawTopLeftIcon(renderer);
      drawBottomRightIcon(renderer);
  }

  private void updateEquipment() {
      if (!wornEquipment.isScrolling()) {
          if (BaseCanvas.isKeyPressed(48)) {
              switch (wornEquipment.cursor) {
              case 0:
                  openWeaponList();
                  break;
              case 1:
                  openArmorList();
                  break;
              case 2:
                  openAccessoryList();
                  break;
              default:
                  break;
              }
              BaseCanvas.clearKeys();
          } else if (BaseCanvas.isKeyPressed(64)) {
              wornEquipment.visible = false;
              wornEquipment.cursor = 0;
              closeEquipment();
          }
      }
      if (BaseCanvas.isKeyPressed(1)) {
          if (statusTab > 0) {
              statusTab--;
              selectSubMenu(statusTab);
              return;
          }
      } else if (BaseCanvas.isKeyPressed(2) && statusTab + 1 < MENU_NAMES.length) {
          statusTab++;
          selectSubMenu(statusTab);
      }
  }

  // Puts the item into the given slot; what was worn there goes back into itemBag.
  private static boolean equipAt(Equipment item, int slot) {
      Equipment worn = wornEquipment.items[slot];
      if (Actor.player.level < item.requiredLevel) {
          getInstance().showMessage("需要等级" + item.requiredLevel, true, false);
          return false;
      }
      // An id above -1 means the slot is taken. Only then is a duplicate refused: the same item id
      // anywhere in wornEquipment blocks the swap.
      if (worn.id > -1) {
          if (wornEquipment.indexOf(item.id) > -1) {
              getInstance().showMessage("已经装备", true, false);
              return false;
          }
          worn.equipped = false;
          itemBag.add(worn);
          Actor.player.equipAttack -= worn.attack;
          Actor.player.equipDefense -= worn.defense;
      }
      item.equipped = true;
      wornEquipment.set(item, slot);
      Actor.player.applyLevel(Actor.player.level);
      return true;
  }

  public static boolean useItem(Equipment item) {
      if (item.isEquipment()) {
          // Equipment always goes to the slot under wornEquipment.cursor, so that cursor must point
          // at the intended slot.
          return equipAt(item, wornEquipment.cursor);
      }
      // Type 4 items are consumed.
      if (item.type == 4) {
          Actor.player.addHp(item.hp);
          Actor.player.addMp(item.maxMp);
          Actor.player.boostAttack += item.attack;
          Actor.player.boostDefense += item.defense;
          Actor.player.boostLevel += item.effectValue;
          Actor.player.applyLevel(Actor.player.level + Actor.player.boostLevel);
          itemBag.removeUnit(item);
      }
      // Items that are neither equipment nor type 4 stay in itemBag and still report success.
      return true;
  }

  public static boolean castSkill(ShopItem skill) {
      if (Actor.player.level < skill.minValue) {
          getInstance().showMessage("等级不足", false, true);
          return false;
      }
      if (Actor.player.stamina < skill.cost) {
          getInstance().showMessage("气力不足", false, true);
          return false;
      }
      Actor.player.stamina -= skill.cost;
      Actor.player.addHp(skill.effectChance * Actor.player.maxHp / 100);
      Actor.player.addMp(skill.power);
      // Task entries are six ints long; [3] is the skill id and [4] == 1 marks a pending task.
      for (int i = 0; i < Actor.player.taskTable.length / 6; i++) {
          if (Actor.player.taskTable[i * 6 + 3] == skill.id && Actor.player.taskTable[i * 6 + 4] == 1) {
              Actor.player.completeTask(i);
              break;
          }
      }
      for (int i = 0; i < skill.hitCount; i++) {
          int variant = 0;
          if (skill.level <= 3) {
              variant = 0;
          } else if (skill.level >= 4 && skill.level <= 6) {
              variant = 2;
          } else if (skill.level > 6) {
              variant = 1;
          }
          if (skill.id == 6) {
              variant = 0;
          }
          Actor effect = acquireSprite(skill.animationId + variant, skill.effectType);
          effect.owner = Actor.player;
          effect.faction = effect.owner.faction;
          effect.launch();
      }
      return true;
  }

  private static void openFirstPage() {
      activeList = itemBag.openSub(0);
      activeList.setLayout(0, 3, 36);
      scrollX = 240;
  }

  private void openWeaponList() {
      switchState(24, 4, null);
  }

  private void goBack() {
      switchState(22, 0, null);
  }


    private void drawEquipPage(SpriteBatch renderer, Graphics g) {
        Image cursorImage;
        Equipment[] items;
        int scrollOffset;
        int total;
        int produceIndex;
        int row;
        int row1;
        if (animFrame++ > 4) {
            animFrame = 0;
        }

        clearScreen(g, 0);
        drawHeader(renderer);

        items = activeList.items;
        scrollOffset = activeList.offset;
        total = activeList.count;
        produceIndex = activeList.cursor;
        row1 = activeList.rowsPerPage;

        // Stops at rowsPerPage rows or at the end of the list, whichever comes first. row is assigned
        // inside the condition, so the body always sees a valid index below total.
        for (int i = 0; i < row1 && (row = scrollOffset + i) < total; i++) {
            int rowY = 50 + i * 40;
            items[row].draw(renderer, 18, rowY, 26);
            if (produceIndex == row) {
                if (animFrame % 4 < 2) {
                    cursorImage = loadImage(46);
                } else {
                    cursorImage = loadImage(46);
                }
                g.drawImage(cursorImage, 16, rowY, 0);

                Image nameBar = loadImage(12);
                g.drawImage(nameBar, 63, 50, 0);
                if (items[row].equipped) {
                    g.setColor(6684672);
                } else {
                    g.setColor(16750848);
                }
                g.drawString(items[row].name, 73, 54, 20);
                renderer.drawText(loadImage(67), "防",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items[row].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "体",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items[row].hp), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "力",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items[row].strength), "1234567890/", 109, 125, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(68), "持有", "合计价格金钱持有数",
                        72, 148, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), ""
                        + items[row].owned, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);

                // scrolling description line at the bottom of the screen
                scrollX -= 3;
                cursorImage = loadImage(41);
                g.drawImage(cursorImage, 120, 320, 33);
                Equipment iType = itemTypes[items[row].id];
                StringBuffer statsText = new StringBuffer();
                if (items[row].hp > 0) {
                    statsText.append("体+" + items[row].hp + ",");
                }
                if (items[row].strength > 0) {
                    statsText.append("力+" + items[row].strength + ",");
                }
                if (items[row].defense > 0) {
                    statsText.append("防+" + items[row].defense + ",");
                }
                statsText.append(iType.requiredLevel + "级可装备,"
                        + iType.description);
                g.setColor(16750848);
                g.drawString(statsText.toString(), scrollX, 293, 0);
                if (scrollX + font.stringWidth(statsText.toString()) < 0) {
                    scrollX = 240;
                }
            }
        }
        // A scroll bar appears only when the list holds more items than one page. Its height is
        // rowsPerPage*40-14, so 3 rows give 106 px.
        if (total > row1) {
            drawScrollBar(g, 227, 50, 5, row1 * 40 - 14, scrollOffset, row1, total);
        }
        if (total <= 0) {
            String noItemText = "没有装备";
            drawOutlinedString(g, noItemText, 120, 320 - lineHeight >> 1, 0, 16777215, 17);
            noItemText = "(按返回键回到上一层)";
            drawOutlinedString(g, noItemText, 120, 324 + lineHeight >> 1, 0, 16777215, 17);
        }
        drawTopLeftIcon(renderer);
        drawBottomRightIcon(renderer);
    }

    private void updateEquipInput() {
        if (activeList.handleInput()) {
            scrollX = 240;
            return;
        }
        if (BaseCanvas.isKeyPressed(64)) {
            goBack();
        } else if (BaseCanvas.isKeyPressed(48)) {
            // The item is removed only when handleUse returns true. selectedEntry is read again
            // after goBack returns, so the removal sees the list state as it is after the page
            // switch.
            if (activeList.count > 0
                    && useItem(activeList.selectedEntry())) {
                goBack();
                activeList.removeItem(activeList.selectedEntry());
            }
        } else {
            return;
        }
        BaseCanvas.clearKeys();
    }

    /**
     * Opens sub-list 2 of itemBag and restarts the marquee at x 240 so it does not continue from the
     * previous page's position.
     */
    private static void createEquipPage() {
        activeList = itemBag.openSub(2);
        activeList.init(0, 3, 36);
        scrollX = 240;
    }

    private void openAccessoryList() {
        switchState(25, 4, null);
    }

    private void returnToMenu() {
        switchState(22, 0, null);
    }

    private void drawInventoryPage(SpriteBatch renderer, Graphics g) {
        clearScreen(g, 0);
        if (animFrame++ > 4) {
            animFrame = 0;
        }

        drawHeader(renderer);
        Equipment[] items2 = activeList.items;
        int offset2 = activeList.offset;
        int count2 = activeList.count;
        int cursor2 = activeList.cursor;
        int pageSize2 = activeList.rowsPerPage;
        int row;

        for (int i = 0; i < pageSize2 && (row = offset2 + i) < count2; i++) {
            int itemY = 50 + i * 40;
            items2[row].draw(renderer, 18, itemY, 26);

            if (cursor2 == row) {
                if (animFrame % 4 < 2) {
                    g.drawImage(loadImage(45), 16, itemY, 0);
                } else {
                    g.drawImage(loadImage(46), 16, itemY, 0);
                }

                g.drawImage(loadImage(12), 63, 50, 0);
                if (items2[row].equipped) {
                    g.setColor(6684672);
                } else {
                    g.setColor(16750848);
                }

                g.drawString(items2[row].name, 73, 54, 20);
                renderer.drawText(loadImage(67), "防", "力防灵体躲闪暴击护武经验气血等级金", 72,
                        74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items2[row].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "体", "力防灵体躲闪暴击护武经验气血等级金", 72,
                        98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items2[row].hp), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "力", "力防灵体躲闪暴击护武经验气血等级金", 72,
                        123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), items2[row].strength + "", "1234567890/",
                        109, 125, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(68), "持有", "合计价格金钱持有数", 72,
                        148, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), ""
                        + items2[row].owned, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);
                scrollX -= 3;

                g.drawImage(loadImage(41), 120, 320, 33);
                Equipment item2 = itemTypes[items2[row].id];
                StringBuffer strBuf = new StringBuffer();
                if (items2[row].hp > 0) {
                    strBuf.append("体+" + items2[row].hp + ",");
                }
                if (items2[row].strength > 0) {
                    strBuf.append("力+" + items2[row].strength + ",");
                }

                if (items2[row].defense > 0) {
                    strBuf.append("防+" + items2[row].defense + ",");
                }

                strBuf.append(item2.requiredLevel + "级可装备,"
                        + item2.description);
                g.setColor(16750848);
                g.drawString(strBuf.toString(), scrollX, 293, 0);

                if (scrollX + font.stringWidth(strBuf.toString()) < 0) {
                    scrollX = 240;
                }
            }
        }

        if (count2 > pageSize2) {
            drawScrollBar(g, 227, 50, 5, pageSize2 * 40 - 14, offset2, pageSize2, count2);
        }

        if (count2 <= 0) {
            String emptyText = "没有装备";
            drawOutlinedString(g, emptyText, 120, 320 - lineHeight >> 1, 0, 16777215, 17);
            emptyText = "(按返回键回到上一层)";
            drawOutlinedString(g, emptyText, 120, 324 + lineHeight >> 1, 0, 16777215, 17);
        }

        drawTopLeftIcon(renderer);
        drawBottomRightIcon(renderer);
    }


    private void updateInventoryInput() {
        if (activeList.handleInput()) {
            scrollX = 240;
            return;
        }

        if (BaseCanvas.isKeyPressed(64)) {
            returnToMenu();
        } else if (BaseCanvas.isKeyPressed(48)) {
            if (activeList.count > 0
                    && useItem(activeList.selectedEntry())) {
                returnToMenu();
                activeList.removeItem(activeList.selectedEntry());
            }
        } else {
            return;
        }
        BaseCanvas.clearKeys();
    }

    /**
     * Opens sub-list 1 of itemBag and restarts the marquee at x 240.
     */
    private static void createInventoryPage() {
        activeList = itemBag.openSub(1);
        activeList.init(0, 3, 36);
        scrollX = 240;
    }

    private void openArmorList() {
        switchState(27, 4, null);
    }

    private void returnToMenuFromShop() {
        switchState(22, 0, null);
    }

    private void drawShopPage(SpriteBatch renderer, Graphics graphics) {
        clearScreen(graphics, 0);
        if (animFrame++ > 4) {
            animFrame = 0;
        }

        drawHeader(renderer);

        Equipment[] items = activeList.items;
        int firstIndex = activeList.offset;
        int count = activeList.count;
        int selected = activeList.cursor;
        int rowsPerPage = activeList.rowsPerPage;
        int i = 0;
        while (i < rowsPerPage) {
            int itemIndex = firstIndex + i;
            if (itemIndex >= count) {
                break;
            }
            int rowY = 50 + i * 40;
            items[itemIndex].draw(renderer, 18, rowY, 26);
            if (selected == itemIndex) {
                Image cursorImg;
                if (animFrame % 4 < 2) {
                    cursorImg = loadImage(45);
                } else {
                    cursorImg = loadImage(46);
                }
                graphics.drawImage(cursorImg, 16, rowY, 0);
                graphics.drawImage(loadImage(12), 63, 50, 0);

                if (items[itemIndex].equipped) {
                    graphics.setColor(6684672);
                } else {
                    graphics.setColor(16750848);
                }
                graphics.drawString(items[itemIndex].name, 73, 54, 20);
                renderer.drawText(loadImage(67), "防", "力防灵体躲闪暴击护武经验气血等级金", 72,
                        74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), String.valueOf(items[itemIndex].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "体",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items[itemIndex].hp), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(67), "力",
                        "力防灵体躲闪暴击护武经验气血等级金",
                        72, 123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59),
                        String.valueOf(items[itemIndex].strength), "1234567890/", 109, 125, digitWidth, 13, 20, 0, 0);
                renderer.drawText(loadImage(68), "持有", "合计价格金钱持有数",
                        72, 148, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                renderer.drawText(loadImage(59), ""
                        + items[itemIndex].owned, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);

                scrollX -= 3;
                graphics.drawImage(loadImage(41), 120, 320, 33);
                Equipment item2 = itemTypes[items[itemIndex].id];
                StringBuffer sb = new StringBuffer();
                if (items[itemIndex].hp > 0) {
                    sb.append("体+" + items[itemIndex].hp + ",");
                }
                if (items[itemIndex].strength > 0) {
                    sb.append("力+" + items[itemIndex].strength + ",");
                }
                if (items[itemIndex].defense > 0) {
                    sb.append("防+" + items[itemIndex].defense + ",");
                }
                sb.append(item2.requiredLevel + "级可装备," + item2.description);
                graphics.setColor(16750848);
                graphics.drawString(sb.toString(), scrollX, 293, 0);
                if (scrollX + font.stringWidth(sb.toString()) < 0) {
                    scrollX = 240;
                }
            }
            i++;
        }
        if (count > rowsPerPage) {
            drawScrollBar(graphics, 227, 50, 5, rowsPerPage * 40 - 14, firstIndex, rowsPerPage, count);
        }
        if (count <= 0) {
            drawOutlinedString(graphics, "没有装备", 120, 320 - lineHeight >> 1, 0, 16777215, 17);
            drawOutlinedString(graphics, "(按返回键回到上一层)", 120, 324 + lineHeight >> 1, 0, 16777215, 17);
        }
        drawTopLeftIcon(renderer);
        drawBottomRightIcon(renderer);
    }

    private void updateShopInput() {
        if (activeList.handleInput()) {
            scrollX = 120;
            return;
        }
        if (BaseCanvas.isKeyPressed(64)) {
            returnToMenuFromShop();
        } else if (BaseCanvas.isKeyPressed(48)) {
            if (activeList.count > 0
                    && useItem(activeList.selectedEntry())) {
                returnToMenuFromShop();
                activeList.removeItem(activeList.selectedEntry());
            }
        } else {
            return;
        }
        BaseCanvas.clearKeys();
    }

    /**
     * detailShown lets drawUsePrompt show the description marquee and the cursor. confirmPending is
     * cleared so the page opens with no prompt showing.
     */
    private static void createShopPage() {
        activeList = itemBag.openTypedSub(4, 3);
        activeList.init(0, 5, 36);
        activeList.detailShown = true;
        confirmPending = false;
    }

    private void openItemTab() {
        switchState(30, 4, null);
    }


    /**
     * activeList is null until a new list is opened. The draw and update methods here
     * dereference it, so none of them may run before that.
     */
    private void closeItemScreen() {
        activeList = null;
        switchState(20, 0, null);
    }


    /**
     * Draws the list with names and owned counts, the player's gold, and a prompt box while
     * confirmPending is set.
     */
    private void drawUsePrompt(SpriteBatch renderer, Graphics g) {
        clearScreen(g, 0);
        drawHeader(renderer);

        if (animFrame++ > 4) {
            animFrame = 0;
        }
        Equipment[] items2 = activeList.items;
        int offset2 = activeList.offset;
        int count2 = activeList.count;
        int cursor2 = activeList.cursor;
        int pageSize2 = activeList.rowsPerPage;

        for (int i = 0; i < pageSize2; i++) {
            int row = offset2 + i;
            if (row >= count2) {
                break;
            }

            int y1 = 50 + i * 40;
            int y2 = y1 + ((40 - lineHeight + 3) / 4);
            g.drawImage(loadImage(43), 48, y1 + 1, 0);
            items2[row].draw(renderer, 18, y1, 26);
            g.setColor(16777215);
            g.drawString(items2[row].name, 66, y2, 20);

            renderer.drawText(loadImage(59),
                    String.valueOf(items2[row].owned), "1234567890/", 192,
                    y2 + 5, digitWidth, 13, 24, 0, 0);
            if (cursor2 == row && activeList.detailShown) {
                scrollX -= 3;
                if (scrollX + font.stringWidth(items2[row].description) < 0) {
                    scrollX = 240;
                }

                Image cursorImage;
                g.drawImage(loadImage(41), 120, 320, 33);
                g.setColor(16750848);
                g.drawString(items2[row].description, scrollX, 293, 0);
                if (animFrame % 4 < 2) {
                    cursorImage = loadImage(45);
                } else {
                    cursorImage = loadImage(46);
                }
                g.drawImage(cursorImage, 16, y1, 0);
            }
        }
        renderer.drawImage(loadImage(36), 123, 270, 0, 0);
        renderer.drawImage(loadImage(15), 143, 259, 0, 0);
        renderer.drawText(loadImage(59),
                String.valueOf(Actor.player.money), "1234567890/", 144
                + (iconHalf << 1), 279 + 4, digitWidth, 13, 36, 0, 0);
        if (count2 > pageSize2) {
            drawScrollBar(g, 227, 50, 5, pageSize2 * 40 - 14, offset2, pageSize2, count2);
        }

        String text;
        if (confirmPending && activeList.selectedType() != 3) {
            drawHighlightBar(g, 30, 320 - ((1 << 1) * lineHeight + 4) >> 1, 180,
                    (1 << 1) * lineHeight + 4, 6241470);
            g.setColor(16750848);
            text = "是否使用";
            g.drawString(text,
                    240 - text.length() * charWidth >> 1,
                    (320 - ((1 << 1) * lineHeight + 4) >> 1) + 4, 0);
        } else if (confirmPending && activeList.selectedType() == 3) {
            drawHighlightBar(g, 30, 320 - ((1 << 1) * lineHeight + 4) >> 1, 180,
                    (1 << 1) * lineHeight + 4, 6241470);
            g.setColor(16711680);
            text = "不能使用";
            g.drawString(text,
                    240 - text.length() * charWidth >> 1,
                    (320 - ((1 << 1) * lineHeight + 4) >> 1) + 4, 0);
        }

        drawTopLeftIcon(renderer);
        drawBottomRightIcon(renderer);
    }


    private void handleItemScreenInput() {
        if (GameScreen.activeList.detailShown) {
            if (GameScreen.activeList.handleInput()) {
                GameScreen.scrollX = 120;
                return;
            }
            if (BaseCanvas.isKeyPressed(48)) {
                if (!GameScreen.confirmPending) {
                    GameScreen.confirmPending = true;
                    return;
                }
                if (GameScreen.confirmPending && GameScreen.activeList.selectedType() != 3) {
                    if (GameScreen.activeList != null && !GameScreen.activeList.isEmpty()) {
                        useItem(GameScreen.activeList.selectedEntry());
                        // After a use, the list is rebuilt from itemBag and row 0 is selected,
                        // so no selection carries over from the previous list.
                        GameScreen.activeList = GameScreen.itemBag.openTypedSub(4, 3);
                        GameScreen.activeList.setLayout(0, 5, 36);
                        GameScreen.activeList.detailShown = true;
                        GameScreen.activeList.select(0);
                        GameScreen.confirmPending = false;
                        BaseCanvas.clearKeys();
                        return;
                    }
                }
                else if (GameScreen.confirmPending && GameScreen.activeList.selectedType() == 3) {
                    GameScreen.confirmPending = false;
                    BaseCanvas.clearKeys();
                    return;
                }
            }
            else {
                if (BaseCanvas.isKeyPressed(64)) {
                    if (GameScreen.confirmPending) {
                        GameScreen.confirmPending = false;
                        return;
                    }
                    GameScreen.confirmPending = false;
                    GameScreen.activeList.detailShown = true;
                    GameScreen.activeList.selected = 0;
                    closeItemScreen();
                    return;
                }
                // Keys 1 and 2 step statusTab through MENU_NAMES, stopping at both ends.
                if (BaseCanvas.isKeyPressed(1)) {
                    if (GameScreen.statusTab > 0) {
                        --GameScreen.statusTab;
                        selectSubMenu(GameScreen.statusTab);
                        return;
                    }
                }
                else if (BaseCanvas.isKeyPressed(2) && GameScreen.statusTab + 1 < MENU_NAMES.length) {
                    ++GameScreen.statusTab;
                    selectSubMenu(GameScreen.statusTab);
                }
            }
        }
    }

    private static void resetCursor() {
        GameScreen.skillCursor = 0;
        GameScreen.skillListTop = 0;
        GameScreen.cursorActive = true;
        GameScreen.skillTextX = 0;
    }

    private void openSkillTab() {
        switchState(28, 4, null);
    }

    private void enterPartyScreen() {
        switchState(20, 0, null);
    }

    private void drawItemList(final SpriteBatch spriteBatch, final Graphics graphics) {
        clearScreen(graphics, 0);
        if (GameScreen.animFrame++ > 4) {
            GameScreen.animFrame = 0;
        }
        drawHeader(spriteBatch);
        for (int i = 0; i < 3; ++i) {
            spriteBatch.drawImage(loadImage(19), 30 + i * 64, 45, 0, 0);
            spriteBatch.drawFrame(i, loadImage(32), 30 + i * 64 + 8, 48, 0, 0, 37, 19);
        }
        final int count = GameScreen.learnedSkills.size;
        int index;
        for (int row = 0; row < 4 && (index = GameScreen.skillListTop + row) < count; ++row) {
            final ShopItem shopItem = (ShopItem)GameScreen.learnedSkills.get(index);
            final int y = 75 + row * 40;
            final int textY = y + (40 - lineHeight + 3) / 4;
            shopItem.drawIcon(spriteBatch, 35, y + 1);
            spriteBatch.drawFrame(shopItem.level - 1, loadImage(42), 108, y + 1, 0, 0, 26, 26);
            final StringBuilder append = new StringBuilder().append(shopItem.cost);
            spriteBatch.drawText(loadImage(59), append.toString(), "1234567890/", 158 + (54 - append.toString().length() * GameScreen.digitWidth) / 2, textY + 5, GameScreen.digitWidth, 13, 0, 0, 0);
            if (GameScreen.skillCursor == index && GameScreen.cursorActive) {
                // skillTextX is the x position of the scrolling description. It moves left 3 px
                // per frame, and once the text's right end passes x 0 it restarts at 240.
                GameScreen.skillTextX -= 3;
                if (GameScreen.skillTextX + GameScreen.font.stringWidth(shopItem.description) < 0) {
                    GameScreen.skillTextX = 240;
                }
                graphics.drawImage(loadImage(41), 120, 320, 33);
                graphics.setColor(16750848);
                graphics.drawString(shopItem.description, GameScreen.skillTextX, 293, 0);
                if (GameScreen.animFrame % 4 < 2) {
                    graphics.drawImage(loadImage(45), 33, y + 1, 0);
                }
                else {
                    graphics.drawImage(loadImage(46), 33, y + 1, 0);
                }
            }
        }
        // The scroll bar appears only when the learnedSkills holds more than the 4 visible rows. Its height
        // of 146 px is 4 * 40 - 14.
        if (count > 4) {
            drawScrollBar(graphics, 223, 75, 5, 146, GameScreen.skillListTop, 4, count);
        }
        drawTopLeftIcon(spriteBatch);
        drawBottomRightIcon(spriteBatch);
    }

    private void handleItemInput() {
        if (GameScreen.cursorActive) {
            if (BaseCanvas.isKeyPressed(4)) {
                if (GameScreen.skillCursor > 0) {
                    --GameScreen.skillCursor;
                    // skillListTop is the first visible row. Moving past either edge of the 4-row
                    // window scrolls by one. For example, skillListTop 2 shows rows 2..5, and moving
                    // to 6 makes it 3.
                    if (GameScreen.skillCursor < GameScreen.skillListTop) {
                        --GameScreen.skillListTop;
                    }
                }
                GameScreen.skillTextX = 120;
                return;
            }
            if (BaseCanvas.isKeyPressed(8)) {
                // For an empty learnedSkills, learnedSkills.size - 1 is -1, so the cursor never moves.
                if (GameScreen.skillCursor < GameScreen.learnedSkills.size - 1) {
                    ++GameScreen.skillCursor;
                    if (GameScreen.skillCursor > GameScreen.skillListTop + 4 - 1) {
                        ++GameScreen.skillListTop;
                    }
                }
                GameScreen.skillTextX = 120;
                return;
            }
            if (BaseCanvas.isKeyPressed(64)) {
                this.enterPartyScreen();
                GameScreen.cursorActive = true;
                GameScreen.skillTextX = 120;
                return;
            }
            if (BaseCanvas.isKeyPressed(1)) {
                if (GameScreen.statusTab > 0) {
                    --GameScreen.statusTab;
                    selectSubMenu(GameScreen.statusTab);
                    return;
                }
            }
            else {
                if (BaseCanvas.isKeyPressed(2) && GameScreen.statusTab + 1 < MENU_NAMES.length) {
                    ++GameScreen.statusTab;
                    selectSubMenu(GameScreen.statusTab);
                }
            }
        }
    }

    private void initEquipScreen() {
        GameScreen.selectedIndex = 0;
        GameScreen.equipCursor = 0;
        GameScreen.inSpellMode = false;
        this.inMainList = true;
        // The list is rebuilt from itemBag category 4 and starts unfocused, with the spell
        // cursor and scroll reset.
        GameScreen.activeList = GameScreen.itemBag.openSub(4);
        GameScreen.activeList.setLayout(0, 5, 38);
        GameScreen.activeList.detailShown = false;
        GameScreen.skillCursor = 0;
        GameScreen.skillListTop = 0;
    }

    private void openEquipMenu() {
        GameScreen.pageOffset = 0;
        switchState(31, 4, null);
    }

    private void closeEquipScreen() {
        GameScreen.activeList = null;
        this.inMainList = true;
        GameScreen.selectedIndex = 0;
        GameScreen.inSpellMode = false;
        switchState(20, 0, null);
    }

    private static int indexOfItem(final Object item) {
        for (int i = 0; i < GameScreen.quickSlots.size; ++i) {
            final Object entry;
            if ((entry = GameScreen.quickSlots.get(i)) != null && entry.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    private void drawEquipScreen(final SpriteBatch spriteBatch, final Graphics graphics) {
        if (GameScreen.animFrame++ > 4) {
            GameScreen.animFrame = 0;
        }
        spriteBatch.drawImage(loadImage(11), 120, 160, 0, 3);
        drawHeader(spriteBatch);
        if (this.inMainList) {
            for (int i = 0; i < GameScreen.equipMenuNames.length; ++i) {
                spriteBatch.drawImage(loadImage(15), 74, 61 + i * 32, 0, 0);
                if (i == 0) {
                    spriteBatch.drawRegion(loadImage(32), 0, 57, 37, 19, 0, 101, 67 + i * 32, 0);
                }
                else if (i == 1) {
                    spriteBatch.drawRegion(loadImage(32), 0, 0, 37, 19, 0, 101, 67 + i * 32, 0);
                }
                if (i == GameScreen.equipCursor) {
                    spriteBatch.drawImage(loadImage(28), 59, 63 + i * 32, 0, 0);
                }
            }
        }
        else {
            for (int j = 0; j < 4; ++j) {
                spriteBatch.drawImage(loadImage(18), 50 + j * 36, 268, 0, 0);
                spriteBatch.drawFrame(j, loadImage(31), 42 + j * 36, 294, 0, 36, 6, 9);
            }
            if (!GameScreen.inSpellMode) {
                final Equipment[] items = GameScreen.activeList.items;
                final int scroll = GameScreen.activeList.scroll;
                final int count = GameScreen.activeList.count;
                final int selected = GameScreen.activeList.selected;
                final int rows = GameScreen.activeList.rowsPerPage;
                int index;
                for (int k = 0; k < rows && (index = scroll + k) < count; ++k) {
                    final int y = 50 + k * 40;
                    final int textY = y + (40 - lineHeight + 3) / 4;
                    graphics.drawImage(loadImage(43), 48, y + 1, 0);
                    items[index].drawIcon(spriteBatch, 18, y, 26);
                    graphics.setColor(16777215);
                    graphics.drawString(items[index].name, 66, textY, 20);
                    final StringBuilder append = new StringBuilder().append(items[index].quantity);
                    spriteBatch.drawText(loadImage(59), append.toString(), "1234567890/", 192, textY + 5, GameScreen.digitWidth, 13, 24, 0, 0);
                    if (selected == index) {
                        if (GameScreen.animFrame % 4 < 2) {
                            graphics.drawImage(loadImage(45), 16, y, 0);
                        }
                        else {
                            graphics.drawImage(loadImage(46), 16, y, 0);
                        }
                    }
                }
                if (count > rows) {
                    drawScrollBar(graphics, 227, 50, 5, rows * 40 - 14, scroll, rows, count);
                }
            }
            else {
                final int count = GameScreen.learnedSkills.size;
                int index;
                for (int l = 0; l < 5 && (index = GameScreen.skillListTop + l) < count; ++l) {
                    final ShopItem shopItem = (ShopItem)GameScreen.learnedSkills.get(index);
                    final int y = 50 + l * 40;
                    final int textY = y + (40 - lineHeight + 3) / 4;
                    graphics.drawImage(loadImage(43), 48, y + 1, 0);
                    shopItem.drawIcon(spriteBatch, 18, y);
                    graphics.setColor(16777215);
                    graphics.drawString(shopItem.name, 66, textY, 20);
                    final StringBuilder append2 = new StringBuilder().append(shopItem.level);
                    spriteBatch.drawText(loadImage(59), append2.toString(), "1234567890/", 192, textY + 5, GameScreen.digitWidth, 13, 24, 0, 0);
                    if (GameScreen.skillCursor == index) {
                        if (GameScreen.animFrame % 4 < 2) {
                            graphics.drawImage(loadImage(45), 16, y, 0);
                        }
                        else {
                            graphics.drawImage(loadImage(46), 16, y, 0);
                        }
                    }
                }
                if (count > 5) {
                    drawScrollBar(graphics, 227, 50, 5, 186, GameScreen.skillListTop, 5, count);
                }
            }
            drawSlots(spriteBatch, graphics, 50, 267);
            if (GameScreen.selectedIndex == 1) {
                if (GameScreen.animFrame % 4 < 2) {
                    graphics.drawImage(loadImage(45), 50 + GameScreen.pageOffset * 36 - 2, 266, 0);
                }
                else {
                    graphics.drawImage(loadImage(46), 50 + GameScreen.pageOffset * 36 - 2, 266, 0);
                }
            }
        }
        drawTopLeftIcon(spriteBatch);
        drawBottomRightIcon(spriteBatch);
    }

    private void handleEquipInput() {
        if (this.inMainList) {
            if (BaseCanvas.isKeyPressed(4)) {
                if (GameScreen.equipCursor > 0) {
                    --GameScreen.equipCursor;
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(8)) {
                if (GameScreen.equipCursor < GameScreen.equipMenuNames.length - 1) {
                    ++GameScreen.equipCursor;
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(1)) {
                if (GameScreen.statusTab > 0) {
                    --GameScreen.statusTab;
                    selectSubMenu(GameScreen.statusTab);
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(2)) {
                if (GameScreen.statusTab + 1 < MENU_NAMES.length) {
                    ++GameScreen.statusTab;
                    selectSubMenu(GameScreen.statusTab);
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(48)) {
                switch (GameScreen.equipCursor) {
                    case 0: {
                        this.inMainList = false;
                        GameScreen.selectedIndex = 1;
                        GameScreen.inSpellMode = false;
                        break;
                    }
                    case 1: {
                        this.inMainList = false;
                        GameScreen.selectedIndex = 1;
                        GameScreen.inSpellMode = true;
                        break;
                    }
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(64)) {
                this.closeEquipScreen();
                BaseCanvas.clearKeys();
            }
        }
        else if (GameScreen.selectedIndex == 1) {
            // quickSlots.cursor and pageOffset move together, and each is clamped to 0..3, the
            // four slots shown on a page.
            if (BaseCanvas.isKeyPressed(1)) {
                --GameScreen.quickSlots.cursor;
                if (GameScreen.quickSlots.cursor < 0) {
                    GameScreen.quickSlots.cursor = 0;
                }
                --GameScreen.pageOffset;
                if (GameScreen.pageOffset < 0) {
                    GameScreen.pageOffset = 0;
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(2)) {
                ++GameScreen.quickSlots.cursor;
                if (GameScreen.quickSlots.cursor > 3) {
                    GameScreen.quickSlots.cursor = 3;
                }
                ++GameScreen.pageOffset;
                if (GameScreen.pageOffset > 3) {
                    GameScreen.pageOffset = 3;
                }
                return;
            }
            if (BaseCanvas.isKeyPressed(48)) {
                GameScreen.selectedIndex = 2;
                return;
            }
            if (BaseCanvas.isKeyPressed(64)) {
                this.inMainList = true;
                GameScreen.selectedIndex = 0;
                GameScreen.inSpellMode = false;
                return;
            }
            if (BaseCanvas.isKeyPressed(524288)) {
                GameScreen.returnPage = 0;
                return;
            }
            if (BaseCanvas.isKeyPressed(1048576)) {
                GameScreen.returnPage = 1;
            }
        }
        else if (GameScreen.selectedIndex == 2) {
            if (GameScreen.inSpellMode) {
                if (BaseCanvas.isKeyPressed(4)) {
                    if (GameScreen.skillCursor > 0) {
                        --GameScreen.skillCursor;
                        if (GameScreen.skillCursor < GameScreen.skillListTop) {
                            --GameScreen.skillListTop;
                        }
                    }
                }
                else if (BaseCanvas.isKeyPressed(8)) {
                    if (GameScreen.skillCursor < GameScreen.learnedSkills.size - 1) {
                        ++GameScreen.skillCursor;
                        // Five rows fit in this list, so the top row follows once the cursor
                        // passes skillListTop + 4.
                        if (GameScreen.skillCursor > GameScreen.skillListTop + 5 - 1) {
                            ++GameScreen.skillListTop;
                        }
                    }
                }
                else if (BaseCanvas.isKeyPressed(64)) {
                    --GameScreen.selectedIndex;
                }
                else if (BaseCanvas.isKeyPressed(48)) {
                    // With an empty learnedSkills, confirm assigns nothing but still returns to slot choice.
                    if (!GameScreen.learnedSkills.isEmpty()) {
                        final ShopItem shopItem = (ShopItem)GameScreen.learnedSkills.get(GameScreen.skillCursor);
                        final int indexOfItem;
                        // an entry can occupy only one slot: clear its previous slot first
                        if ((indexOfItem = indexOfItem(shopItem)) != -1) {
                            GameScreen.quickSlots.set(null, indexOfItem);
                        }
                        GameScreen.quickSlots.set(shopItem, GameScreen.returnPage * 4 + GameScreen.pageOffset);
                    }
                    --GameScreen.selectedIndex;
                }
            }
            else {
                if (GameScreen.activeList.handleInput()) {
                    return;
                }
                if (BaseCanvas.isKeyPressed(64)) {
                    --GameScreen.selectedIndex;
                }
                else if (BaseCanvas.isKeyPressed(48)) {
                    if (!GameScreen.activeList.isEmpty()) {
                        final int previousSlot;
                        if ((previousSlot = indexOfItem(GameScreen.activeList.selectedEntry())) != -1) {
                            GameScreen.quickSlots.set(null, previousSlot);
                        }
                        GameScreen.quickSlots.set(GameScreen.activeList.selectedEntry(), GameScreen.returnPage * 4 + GameScreen.pageOffset);
                    }
                    --GameScreen.selectedIndex;
                }
            }
        }
    }

    private static void drawSlots(final SpriteBatch spriteBatch, final Graphics graphics, final int x, final int y) {
        for (int i = 0; i < 4; ++i) {
            final int slot = GameScreen.returnPage * 4 + i;
            if (GameScreen.returnPage % 2 == 0) {
                spriteBatch.drawFrame(1, loadImage(30), 238, y + 26 + 4, 0, 40, 11, 12);
            }
            else if (GameScreen.returnPage % 2 == 1) {
                spriteBatch.drawFrame(0, loadImage(30), 238, y + 26 + 4, 0, 40, 11, 12);
            }
            final Object entry;
            if ((entry = GameScreen.quickSlots.get(slot)) != null) {
                if (entry instanceof Equipment) {
                    final Equipment equipment = (Equipment)entry;
                    equipment.drawIcon(spriteBatch, x + i * 36, y, 26);
                    final StringBuilder append = new StringBuilder().append(equipment.quantity);
                    spriteBatch.drawText(loadImage(59), append.toString(), "1234567890/", x + i * 36 + 2, y, GameScreen.digitWidth, 13, 0, 0, 0);
                }
                else {
                    ((ShopItem)entry).drawIcon(spriteBatch, x + i * 36, y);
                }
            }
        }
    }

    private static void drawHeader(final SpriteBatch spriteBatch) {
        spriteBatch.drawImage(loadImage(11), 120, 160, 0, 3);
        spriteBatch.drawImage(loadImage(23), 28, 8, 0, 0);
        spriteBatch.drawFrame(GameScreen.statusTab, loadImage(22), 28 + GameScreen.statusTab * 50, 8, 0, 0, 32, 16);
    }

    private static void loadItemProperties() {
        try {
            final DataInputStream openResource = openResource("/Property.bin");
            // skip the header bytes
            for (int i = 0, n = openResource.readUnsignedByte(); i < n; ++i) {
                openResource.readByte();
            }
            int remaining = openResource.readUnsignedShort();
            GameScreen.itemTypes = new Equipment[remaining];
            int index = 0;
            while (remaining > 0) {
                final Equipment equipment;
                (equipment = new Equipment()).id = index;
                equipment.name = openResource.readUTF();
                equipment.description = openResource.readUTF();
                equipment.type = openResource.readByte();
                equipment.slot = openResource.readByte();
                equipment.price = openResource.readShort();
                equipment.requiredLevel = openResource.readByte();
                equipment.attack = openResource.readShort();
                equipment.defense = openResource.readShort();
                equipment.magicAttack = openResource.readShort();
                equipment.magicDefense = openResource.readShort();
                equipment.hp = openResource.readShort();
                equipment.maxMp = openResource.readShort();
                equipment.speed = openResource.readShort();
                equipment.evasion = openResource.readShort();
                equipment.frame = openResource.readByte();
                equipment.effectType = openResource.readByte();
                equipment.effectValue = openResource.readShort();
                equipment.effectChance = openResource.readShort();
                equipment.effectDuration = openResource.readShort();
                equipment.resistance = openResource.readShort();
                equipment.weight = openResource.readShort();
                GameScreen.itemTypes[index] = equipment;
                ++index;
                --remaining;
            }
            closeStream(openResource);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void loadMagicSpells() {
        try {
            final DataInputStream openResource = openResource("/magic.bin");
            // skip the header bytes
            for (int i = 0, n = openResource.readUnsignedByte(); i < n; ++i) {
                openResource.readByte();
            }
            int remaining = openResource.readUnsignedShort();
            GameScreen.magicSpells = new ShopItem[remaining];
            int index = 0;
            while (remaining > 0) {
                final ShopItem shopItem;
                (shopItem = new ShopItem()).id = index;
                shopItem.name = openResource.readUTF();
                shopItem.description = openResource.readUTF();
                shopItem.category = openResource.readByte();
                shopItem.price = openResource.readShort();
                shopItem.targetType = openResource.readByte();
                shopItem.element = openResource.readByte();
                shopItem.power = openResource.readShort();
                shopItem.cost = openResource.readShort();
                shopItem.accuracy = openResource.readShort();
                shopItem.hitCount = openResource.readShort();
                shopItem.effectType = openResource.readByte();
                shopItem.effectChance = openResource.readByte();
                shopItem.effectTurns = openResource.readByte();
                shopItem.animationId = openResource.readShort();
                shopItem.soundId = openResource.readShort();
                shopItem.minValue = openResource.readShort();
                shopItem.maxValue = openResource.readShort();
                shopItem.attackBonus = openResource.readShort();
                shopItem.defenseBonus = openResource.readShort();
                shopItem.speedBonus = openResource.readShort();
                shopItem.duration = openResource.readShort();
                shopItem.cooldown = openResource.readShort();
                GameScreen.magicSpells[index] = shopItem;
                ++index;
                --remaining;
            }
            closeStream(openResource);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void clearSceneFlags() {
        GameScreen.eventFlags[0] = 1;
        GameScreen.eventFlags[1] = 1;
        GameScreen.eventFlags[2] = 0;
        GameScreen.eventFlags[3] = 0;
        for (int i = 4; i < GameScreen.eventFlags.length; i++) {
            GameScreen.eventFlags[i] = 0;
        }
    }

    private static void loadMusicTrack(final int n) {
        if (GameScreen.musicPlayers[n] == null) {
            try {
                final DataInputStream openResourceAt = openResourceAt("/sd.bin", n);
                final byte[] array = new byte[getRecordLength(n)];
                openResourceAt.readFully(array);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
                GameScreen.musicPlayers[n] = Manager.createPlayer(byteArrayInputStream, "audio/midi");
                GameScreen.musicPlayers[n].realize();
                ((VolumeControl)((Controllable)GameScreen.musicPlayers[n]).getControl("VolumeControl")).setLevel(80);
                byteArrayInputStream.close();
                closeStream(openResourceAt);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            GameScreen.lastMusicTime = System.currentTimeMillis();
        }
    }

    public static void playMusic(final int currentMusicTrack, final int currentLoopCount) {
        if (currentMusicTrack < 0) {
            return;
        }
        GameScreen.currentLoopCount = currentLoopCount;
        GameScreen.currentMusicTrack = currentMusicTrack;
        if (GameScreen.musicEnabled && !GameScreen.hidden && !GameScreen.musicMuted) {
            if (GameScreen.musicPlayers == null) {
                try {
                    openResourceAt("/sd.bin", 0).close();
                    GameScreen.musicPlayers = new Player[GameScreen.musicTrackCount];
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            loadMusicTrack(currentMusicTrack);
            // 400 is Player.STARTED
            if (GameScreen.musicPlayers[currentMusicTrack] == null || GameScreen.musicPlayers[currentMusicTrack].getState() == 400) {
                restartMusic();
            }
            try {
                if (System.currentTimeMillis() - GameScreen.lastMusicTime < 100L) {
                    Thread.sleep(100L);
                }
                GameScreen.currentLoopCount = currentLoopCount;
                GameScreen.currentMusicTrack = currentMusicTrack;
                GameScreen.musicPlayers[currentMusicTrack].setLoopCount(currentLoopCount);
                GameScreen.musicPlayers[currentMusicTrack].start();
            }
            catch (Exception ex2) {}
            return;
        }
    }

    private static void stopMusic(final int n, final boolean b) {
        if (n < 0 || GameScreen.musicPlayers == null || GameScreen.musicPlayers[n] == null) {
            return;
        }
        try {
            GameScreen.musicPlayers[n].stop();
            if (b) {
                GameScreen.musicPlayers[n].close();
                GameScreen.musicPlayers[n] = null;
                System.gc();
            }
            GameScreen.lastMusicTime = System.currentTimeMillis();
        }
        catch (Exception ex) {}
    }

    public static void restartMusic() {
        stopMusic(GameScreen.currentMusicTrack, false);
    }

    /**
     * Loads s.bin file and returns selected record
     */
    public static String getText(int n) {
        String utf = "";
        try {
            final DataInputStream stream;
            (stream = openResource("/s.bin")).readUnsignedShort();
            for (int i = 0; i < n; ++i) {
                stream.readUTF();
            }
            utf = stream.readUTF();
            closeStream(stream);
        }
        catch (Exception ex) {
            Logger.warn(ex, "s");
        }
        return utf;
    }

    private static void loadSceneData(final int n) {
        try {
            final DataInputStream openResourceAt = openResourceAt("/c.bin", n);
            sceneData = new byte[getRecordLength(n)];
            openResourceAt.readFully(sceneData, 0, sceneData.length);
            closeStream(openResourceAt);
        }
        catch (Exception ex) {
            Logger.warn(ex, "scene");
        }
    }

    private static void decodeScene() {
        int n = 0;
        GameScreen.sceneCount = readByteAt(GameScreen.sceneData, 0);
        ++n;
        GameScreen.sceneTable = new byte[GameScreen.sceneCount];
        for (int i = 0; i < GameScreen.sceneCount; ++i) {
            GameScreen.sceneTable[i] = readByteAt(GameScreen.sceneData, n);
            ++n;
        }
        GameScreen.tileCount = readBigEndian(GameScreen.sceneData, n, 2);
        n += 2;
        GameScreen.sceneAnimationIds = new short[GameScreen.tileCount];
        for (int j = 0; j < GameScreen.tileCount; ++j) {
            GameScreen.sceneAnimationIds[j] = (short)readBigEndian(GameScreen.sceneData, n, 2);
            n += 2;
        }
        GameScreen.objectCount = readBigEndian(GameScreen.sceneData, n, 2);
        n += 2;
        GameScreen.objectStarts = new int[GameScreen.objectCount];
        GameScreen.objectBounds = new short[GameScreen.objectCount * 4];
        GameScreen.objectValues = new int[GameScreen.objectCount];
        for (int k = 0; k < GameScreen.objectCount; ++k) {
            GameScreen.objectStarts[k] = n;
            GameScreen.objectValues[k] = readBigEndian(GameScreen.sceneData, n + 4, 4);
            GameScreen.objectBounds[k * 4] = (short)readBigEndian(GameScreen.sceneData, n + 10 + 3 + 1, 2);
            GameScreen.objectBounds[k * 4 + 1] = (short)readBigEndian(GameScreen.sceneData, n + 12 + 3 + 1, 2);
            GameScreen.objectBounds[k * 4 + 2] = (short)readBigEndian(GameScreen.sceneData, n + 14 + 3 + 1, 2);
            GameScreen.objectBounds[k * 4 + 3] = (short)readBigEndian(GameScreen.sceneData, n + 16 + 3 + 1, 2);
            // each object record is its 2-byte length plus 6 header bytes
            n += 6 + readBigEndian(GameScreen.sceneData, n, 2);
        }
        GameScreen.mapId = n;
        GameScreen.activeCount = GameScreen.objectCount;
    }

    private static void clearSceneData() {
        GameScreen.sceneCount = 0;
        GameScreen.sceneTable = null;
        GameScreen.objectCount = 0;
        GameScreen.tileCount = 0;
        GameScreen.sceneAnimationIds = null;
        GameScreen.objectValues = null;
        GameScreen.objectStarts = null;
        GameScreen.objectBounds = null;
    }

    private static void clearSceneRefs() {
        GameScreen.layerCount = 0;
        GameScreen.layerData = null;
        GameScreen.collisionData = null;
        GameScreen.layerEntryIds = (short[][])null;
        GameScreen.layerEntryData = (byte[][][])null;
    }


    private static void loadAnimations() {
        int pos = GameScreen.mapId;
        GameScreen.layerCount = readByteAt(GameScreen.sceneData, pos);
        if (GameScreen.layerCount == 0) {
            return;
        }
        ++pos;
        GameScreen.layerData = new short[GameScreen.layerCount];
        GameScreen.collisionData = new short[GameScreen.layerCount];
        GameScreen.layerEntryIds = new short[GameScreen.layerCount][];
        GameScreen.layerEntryData = new byte[GameScreen.layerCount][][];
        for (int i = 0; i < GameScreen.layerCount; ++i) {
            GameScreen.layerData[i] = readShortAt(GameScreen.sceneData, pos);
            pos += 2;
            byte cnt = readByteAt(GameScreen.sceneData, pos);
            ++pos;
            GameScreen.collisionData[i] = (short)cnt;
            GameScreen.layerEntryIds[i] = new short[cnt];
            GameScreen.layerEntryData[i] = new byte[cnt][];
            for (int j = 0; j < cnt; ++j) {
                GameScreen.layerEntryIds[i][j] = readShortAt(GameScreen.sceneData, pos);
                pos += 2;
                byte len = readByteAt(GameScreen.sceneData, pos);
                ++pos;
                // each entry holds len records of 10 bytes
                GameScreen.layerEntryData[i][j] = new byte[len * 10];
                copyBytes(GameScreen.sceneData, pos, GameScreen.layerEntryData[i][j]);
                pos += GameScreen.layerEntryData[i][j].length;
            }
        }
    }
    
    private static void clearSequences() {
        GameScreen.animationImages = null;
        GameScreen.animations = null;
        GameScreen.animationCount = 0;
        GameScreen.animationSizes = null;
    }
    
    private static Animation getAnimation(final int index) {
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
            loadAnimationImages(index);
        }
        catch (Exception ex) {
            Logger.warn(ex, "anim");
        }
        return GameScreen.animations[index];
    }
    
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
                    Logger.warn(ex, new StringBuffer().append("   error animation image").append(ResourceTable.animationImageNames[imageId]).toString());
                }
            }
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
     * same ids lose them too; they load again on those animations' next getAnimation. The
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
     * run first. nextFreeSlot and pendingUnits keep their values.
     */
    private static void loadSpriteSheets() {
        GameScreen.drawCount = 0;
        GameScreen.activeCount = 0;
        for (int i = 0; i < GameScreen.poolSize; ++i) {
            GameScreen.activeSprites[i].reset();
            GameScreen.activeSprites[i].frameImages = null;
            GameScreen.activeSprites[i].slot = -1;
        }
    }
    
    /**
     * effects is a list filled only by rebuildActiveList, and its slots start empty. nextFreeSlot
     * starts at the pool size because acquireSprite hands out slots from the top down.
     */
    private static void createSpritePool() {
        GameScreen.drawCount = 0;
        GameScreen.activeCount = 0;
        GameScreen.activeSprites = new Actor[GameScreen.poolSize];
        GameScreen.effects = new Actor[GameScreen.poolSize];
        for (int i = 0; i < GameScreen.poolSize; ++i) {
            GameScreen.activeSprites[i] = new Actor();
            GameScreen.activeSprites[i].slot = -1;
        }
        GameScreen.nextFreeSlot = GameScreen.poolSize;
        GameScreen.pendingUnits = 0;
    }

    public static Actor acquireSprite(final int animationId, final int state) {
        getAnimation(animationId);
        loadAnimationImages(animationId);
        // Slots are taken from the end: with poolSize 40, the first call uses index 39. After
        // poolSize calls without createSpritePool, the index goes negative and the array access
        // throws.
        --GameScreen.nextFreeSlot;
        final Actor actor = GameScreen.activeSprites[GameScreen.nextFreeSlot].init(GameScreen.nextFreeSlot, animationId, state);
        GameScreen.activeSprites[GameScreen.nextFreeSlot].start();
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
    
    private static void removeSprite(final int index) {
        if (index < GameScreen.objectCount) {
            final int slot = index;
            GameScreen.activeSprites[index].reset();
            GameScreen.activeSprites[index].slot = slot;
            GameScreen.activeSprites[index].setState(28, true);
        }
        else {
            for (int i = index; i < GameScreen.activeCount && index < GameScreen.activeCount; ++i) {
                if (GameScreen.activeSprites[i].slot > -1) {
                    final Actor[] activeSprites = GameScreen.activeSprites;
                    // This reads the entry after i, so activeCount must stay below poolSize.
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
        if ((sprite = GameScreen.activeSprites[index]).slot > -1 && !sprite.hasFlag(80) && sprite.animation != null && (sprite.animation.flags & 0x1) == 0x0) {
            GameScreen.effects[GameScreen.drawCount] = sprite;
            ++GameScreen.drawCount;
        }
    }
    
    /**
     * drawCount counts the entries in effects. Entries past it remain from earlier builds and are
     * not part of the list.
     */
    public static void rebuildActiveList() {
        GameScreen.drawCount = 0;
        for (int i = 0; i < GameScreen.activeCount; ++i) {
            addActiveSprite(i);
        }
    }

    public static void showMessage(final int iconIndex, final String messageTitle, final String text) {
        GameScreen.messageOnTop = false;
        GameScreen.dialogShown = true;
        GameScreen.gameReady = false;
        GameScreen.messagePage = 0;
        // drawMessage tells an empty title by comparing it with "" by reference.
        GameScreen.messageTitle = messageTitle.intern();

        // Lines are wrapped to 236 px. With the 2 px x offset in drawMessage, this leaves 2 px on
        // each side of the 240 px screen. messageLineCount holds the line count and messagePage the
        // current page.
        GameScreen.messageLines = TextWrap.wrap(text, GameScreen.font, 236, '^');
        GameScreen.messageLineCount = GameScreen.messageLines.length;
    
        // An icon whose portraitActions entry is -1 shows no portrait and leaves messageSprite as it
        // was. drawMessage draws messageSprite whenever a title is shown, so titled messages need
        // a portrait.
        if (iconIndex != -1 && GameScreen.portraitActions[iconIndex] != -1) {
            GameScreen.messageSprite = new Actor();
    
            GameScreen.messageSprite.animation = getAnimation(51);
    
            GameScreen.messageSprite.frameImages = new Image[GameScreen.messageSprite.animation.imageIds.length];
    
            for (int i = 0; i < GameScreen.messageSprite.animation.imageIds.length; ++i) {
                GameScreen.messageSprite.frameImages[i] = GameScreen.animationImages[GameScreen.messageSprite.animation.imageIds[i]];
            }
    
            // portraits up to 5 are shown on the left side
            if (GameScreen.portraitActions[iconIndex] <= 5) {
                GameScreen.messageOnTop = true;
            }
            else {
                GameScreen.messageOnTop = false;
            }
    
            GameScreen.messageSprite.setAction(GameScreen.portraitActions[iconIndex], true);
            GameScreen.messageSprite.updateFrame();
            GameScreen.messageSprite.posX = 100;
            GameScreen.messageSprite.anchorX = 100;
            GameScreen.messageSprite.posZ = 100;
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
                graphics.fillRect(240 - GameScreen.messageWidth - 43, GameScreen.messageBoxY, GameScreen.messageWidth, GameScreen.messageBoxHeight);
                graphics.setColor(13027014);
                graphics.drawRect(240 - GameScreen.messageWidth - 43, GameScreen.messageBoxY, GameScreen.messageWidth, GameScreen.messageBoxHeight);
                graphics.setColor(15975197);
                graphics.drawString(GameScreen.messageTitle, 240 - GameScreen.messageWidth - 43 + 2, GameScreen.messageBoxY + 2, 0);
            }
            graphics.drawImage(loadImage(9), 0, 265, 0);
            graphics.setColor(16777215);
            for (int i = 0; i < GameScreen.messagePageLines; ++i) {
                final int line;
                if ((line = GameScreen.messagePage * GameScreen.messagePageLines + i) >= GameScreen.messageLineCount) {
                    break;
                }
                drawOutlinedString(graphics, GameScreen.messageLines[line], 2, 286 + GameScreen.lineHeight * i + 2, 0, 16777215, 0);
            }
        }
    }
    
    /**
     * Leaves the title and lines in place; clearDialogMessage also drops them.
     */
    private static void hideDialogMessage() {
        GameScreen.dialogShown = false;
        GameScreen.gameReady = true;
        GameScreen.messagePage = 0;
        GameScreen.messageLineCount = 0;
    }
    
    public static void clearDialogMessage() {
        hideDialogMessage();
        GameScreen.messageTitle = null;
        GameScreen.messageLines = null;
    }
    
    private static void scrollMessage() {
        if (BaseCanvas.isKeyPressed(16)) {
            BaseCanvas.clearKeys();
            final int fullPages;
            // advance to the next page, or finish after the last one
            if (GameScreen.messagePage + 1 < (fullPages = GameScreen.messageLineCount / GameScreen.messagePageLines) + ((GameScreen.messageLineCount % GameScreen.messagePageLines != 0) ? 1 : 0)) {
                ++GameScreen.messagePage;
            }
            else {
                // The message stays drawn, since dialogShown is cleared only by hideDialogMessage.
                GameScreen.gameReady = true;
            }
        }
    }
    
    private static void resetTransition() {
        GameScreen.transitionType = -1;
        GameScreen.transitionStep = 0;
        GameScreen.transitionActive = true;
        GameScreen.transitionDone = false;
    }

    /**
     * Odd types count transitionStep up from 0 to 10, and even types count it down from 10 to 0. In Java
     * a negative odd type gives -1 from % 2, so it takes the even path.
     */
    public static void startTransition(final int type) {
        GameScreen.transitionType = type;
        if (type % 2 == 1) {
            GameScreen.transitionStep = 0;
        }
        else {
            GameScreen.transitionStep = 10;
        }
        GameScreen.transitionActive = true;
        GameScreen.transitionDone = false;
    }
    
    private static void updateTransition() {
        if (GameScreen.transitionActive) {
            if (GameScreen.transitionType % 2 == 1) {
                ++GameScreen.transitionStep;
                if (GameScreen.transitionStep >= 10) {
                    GameScreen.transitionDone = true;
                    GameScreen.transitionActive = false;
                    GameScreen.transitionStep = 10;
                }
            }
            else {
                --GameScreen.transitionStep;
                if (GameScreen.transitionStep < 0) {
                    GameScreen.transitionDone = true;
                    GameScreen.transitionActive = false;
                    GameScreen.transitionStep = 0;
                }
            }
        }
    }
    
    private static void drawTransition(final Graphics graphics) {
        if (GameScreen.transitionType == -1) {
            return;
        }
        graphics.setColor(0);
        // progress in 16.16 fixed point
        final int min = Math.min(GameScreen.transitionStep * 65536 / 10, 65536);
        if (!GameScreen.transitionDone) {
            for (int i = 0; i < 15; ++i) {
                for (int j = 0; j < 20; ++j) {
                    final int cellX = j * 240 / 20;
                    final int cellY = i * 320 / 15;
                    // Cells with a larger row times column product grow faster, so the grid fills
                    // from the bottom-right toward the top row and left column. At transitionStep 5, min
                    // is 32768: cell (0,0) is half size, while cell (14,19) gets 32768 +
                    // 65536*266/64 and is clamped to full. 2*min*266 stays below 35 million, well
                    // inside int range.
                    final int scale = Math.min(min + 2 * min * (i * j) / 64, 65536);
                    graphics.fillRect(cellX + 0, cellY + 0, ((j + 1) * 240 / 20 - cellX) * scale / 65536, ((i + 1) * 320 / 15 - cellY) * scale / 65536);
                }
            }
        }
        else if (GameScreen.transitionType % 2 == 1) {
            graphics.fillRect(0, 0, 240, 320);
        }
    }
    
    private static void initScreenBuffer() {
        GameScreen.camera = new Camera(0, 0, 240, 320, 120, 256);
        GameScreen.camera.setBounds(0, 0, GameScreen.mapPixelWidth, GameScreen.mapPixelHeight);
    }
    
    private static void setFocusSprite(final Actor focusSprite) {
        GameScreen.focusSprite = focusSprite;
        if (GameScreen.focusSprite == null) {
            GameScreen.focusSprite = new Actor();
        }
        GameScreen.camera.setFocus(GameScreen.focusSprite.posX, 0, 0, true);
        GameScreen.camera.setTarget(GameScreen.focusSprite.anchorX, 0, 0, true);
        GameScreen.dirty = GameScreen.camera.update();
        GameScreen.needsRedraw = true;
    }
    
    private static void loadBanks() {
        GameScreen.camera = null;
        GameScreen.focusSprite = null;
    }
    
    /**
     * A mapIndex of -1 means no scroll map, and nothing is loaded. fogMap has 9 slots, so mapIndex
     * must be 0..8. Tiles load only when mapTiles is null, so releaseMiniMap must run before a
     * different map file can load.
     */
    public static void loadScrollMap(final int scrollMapFile, final int mapIndex) {
        GameScreen.mapIndex = mapIndex;
        if (GameScreen.mapIndex == -1) {
            return;
        }
        GameScreen.mapImage = loadImage(64);
        if (GameScreen.fogMap == null) {
            // Visited cells are kept per map index across loads; releaseMiniMap does not clear them.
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
                Logger.warn(ex, "smd");
            }
        }
    }
    
    public static void setMapCell(final int mapIndex, final int playerRow, final int playerCol) {
        GameScreen.playerCol = playerCol;
        GameScreen.playerRow = playerRow;
        GameScreen.mapIndex = mapIndex;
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
    
    private static void releaseMiniMap() {
        GameScreen.mapImage = null;
        unloadImage(64);
        GameScreen.mapTiles = null;
        GameScreen.mapColumns = 0;
        GameScreen.mapRows = 0;
        GameScreen.playerCol = 0;
        GameScreen.playerRow = 0;
        GameScreen.mapScrollX = 0;
        GameScreen.mapScrollY = 0;
        GameScreen.mapIndex = -1;
    }
    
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
            Logger.warn(ex, "plfd");
        }
    }
    
    private static void initPlaneLayout() {
        GameScreen.mapRowCount = GameScreen.planeRows[0];
        GameScreen.mapColCount = GameScreen.planeCols[0];
        GameScreen.tileWidth = GameScreen.planeCellW[0];
        GameScreen.tileHeight = GameScreen.planeCellH[0];
        GameScreen.mapPixelWidth = GameScreen.mapColCount * GameScreen.tileWidth;
        GameScreen.mapPixelHeight = GameScreen.mapRowCount * GameScreen.tileHeight;
        GameScreen.altMapHeight = GameScreen.planeRows[2];
        GameScreen.altMapWidth = GameScreen.planeCols[2];
        GameScreen.cellWidth = GameScreen.planeCellW[2];
        GameScreen.cellHeight = GameScreen.planeCellH[2];
        GameScreen.altPixelWidth = GameScreen.altMapWidth * GameScreen.cellWidth;
        GameScreen.altPixelHeight = GameScreen.altMapHeight * GameScreen.cellHeight;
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
                Logger.warn(ex, new StringBuffer().append("!!! /").append(ResourceTable.tileImageNames[ResourceTable.locationTileIndexes[GameScreen.locationId][i]]).toString());
            }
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
        System.gc();
    }


  private void drawBackground(SpriteBatch painter, Graphics graphics)
  {
    int i1 = graphics.getClipWidth();
    int i2 = graphics.getClipHeight();

    int i3 = camera.getX();
    int i4 = camera.getY();
    int i5 = camera.width;
    int i6 = camera.height;
    
    int i9 = i4 / tileHeight;
    int i7 = i3 >> tileShiftX;
    int i8 = i3 + i5 >> tileShiftX;
    int i10 = i4 + i6 >> tileShiftY;

    i9 = i9 < 0 ? 0 : i9;
    i10 = i10 >= mapRowCount ? mapRowCount - 1 : i10;

    i7 = i7 < 0 ? 0 : i7;
    i8 = i8 >= mapColCount ? mapColCount - 1 : i8;
    		
    if (textBoxOpen)
    {
      return;
    }
    else
    {
      if (useTileImage)
      {
        currentPainter = createPainter(bufferGraphics);
        if (needsRedraw)
        {
          clipLeft = i7;
          clipRight = i8;
          clipTop = i9;
          clipBottom = i10;

          drawTiles(currentPainter, bufferGraphics, clipLeft, clipTop, clipRight, clipBottom, true, 0, 0);
          needsRedraw = false;
        }
        else
        {
          // only the newly exposed columns and rows are drawn into the wrapping buffer
          if ((i7 != clipLeft) || (i8 != clipRight))
          {
            if (i8 > clipRight) {
              drawTiles(currentPainter, bufferGraphics, clipRight + 1, i9, i8, i10, true, 0, 0);
            }
            else {
              drawTiles(currentPainter, bufferGraphics, i7, i9, clipLeft - 1, i10, true, 0, 0);
            }
            clipLeft = i7;
            clipRight = i8;
          }
          if ((i9 != clipTop) || (i10 != clipBottom))
          {
            if (i10 > clipBottom) {
              drawTiles(currentPainter, bufferGraphics, i7, clipBottom + 1, i8, i10, true, 0, 0);
            }
            else {
              drawTiles(currentPainter, bufferGraphics, i7, i9, i8, clipTop - 1, true, 0, 0);
            }
            clipTop = i9;
            clipBottom = i10;
          }
        }
        int i11 = i3 % tileSheetWidth;
        int i12 = i4 % tileSheetHeight;

        int i13 = (i3 + i5) % tileSheetWidth;
        int i14 = (i4 + i6) % tileSheetHeight;

        int i15 = 0;
        int i16 = 0;

        // the buffer wraps around, so the view may need up to four pieces
        if (i13 > i11)
        {
          if (i14 > i12)
          {
            painter.drawRegion(bufferImage, i11, i12, i5, i6, i15, i16, 0, i16);
          }
          else
          {
            painter.drawRegion(bufferImage, i11, i12, i5, i6 - i14, i15, i16, i15, i16);
            painter.drawRegion(bufferImage, i11, i15, i5, i14, i15, i16, i16 + i6 - i14, i16);
          }
        }
        else if (i14 > i12)
        {
          painter.drawRegion(bufferImage, i11, i12, i5 - i13, i6, i15, i16, i15, i16);
          painter.drawRegion(bufferImage, i15, i12, i13, i6, i15, i16 + i5 - i13, i15, i16);
        }
        else
        {
          painter.drawRegion(bufferImage, i11, i12, i5 - i13, i6 - i14, i15, i16, i15, i16);

          painter.drawRegion(bufferImage, i11, i15, i5 - i13, i14, i15, i16, i16 + i6 - i14, i16);

          painter.drawRegion(bufferImage, i15, i12, i13, i6 - i14, i15, i16 + i5 - i13, i15, i16);
  
          painter.drawRegion(bufferImage, i15, i15, i13, i14, i15, i16 + i5 - i13, i16 + i6 - i14, i16);
        }
      }
      else
      {
        if (tiles.length > 1)
        {
          if (tiles[1] != null) {
            painter.drawImage(tiles[1], 0, 32, 0, 0);
          }
        }
        drawTiles(painter, graphics, i7, i9, i8, i10, false, i3, i4);
      }
    }

    graphics.setClip(0, 0, i1, i2);
  }

  private static void drawTiles(SpriteBatch painter, Graphics graphics, int fromX, int fromY, int toX, int toY, boolean wrap, int camX, int camY)
  {
    int i9 = 0;

    int i12 = 0;
    int i13 = 0;
    int i10 = 0;
    int i11 = 0;
    int i5 = 0;
    int i4 = 0;

    graphics.setColor(0);
    if (wrap)
    {
      for (int i1 = fromY; i1 <= toY; i1++)
      {
        for (int i2 = fromX; i2 <= toX; i2++)
        {
          // low 12 bits: tile index + 1, high 4 bits: transform
          short s1;
          int i3 = (s1 = mapData[0][i1][i2]) & 0xFFF;
          i3--;
          int i8 = (s1 & 0xF000) >> 12;

          int i7 = i2 % viewCols;
          int i6 = i1 % viewRows;
          i7 <<= tileShiftX;
          i6 <<= tileShiftY;

          i5 = i3 % planeImageLoaded[0];
          i4 = i3 / planeImageLoaded[0];

          i5 <<= tileShiftX;
          i4 <<= tileShiftY;

          if (i3 >= 0)
          {
            i9 = i8;

            i12 = i7;
            i13 = i6;

            i10 = i5;
            i11 = i4;

            painter.drawRegion(tiles[0], i10, i11, tileWidth, tileHeight, i9, i12, i13, 0);

          }
          else
          {
            // The buffer is reused as the view scrolls, so an empty cell is cleared to black.
            graphics.fillRect(i7, i6, tileWidth, tileHeight);
          }

        }

      }

    }
    else
    {
      for (int row = fromY; row <= toY; row++)
      {
        for (int col = fromX; col <= toX; col++)
        {
          short s0;
          int i6 = (s0 = mapData[0][row][col]) & 0xFFF;
          i6--;
          int transform = (s0 & 0xF000) >> 12;

          int drawX = col * tileWidth - camX;
          int drawY = row * tileHeight - camY;

          int i8 = i6 % planeImageLoaded[0];
          int i7 = i6 / planeImageLoaded[0];

          i8 <<= tileShiftX;
          i7 <<= tileShiftY;

          if (i6 >= 0)
          {
            i9 = transform;

            i12 = drawX;
            i13 = drawY;

            i10 = i8;
            i11 = i7;

            painter.drawRegion(tiles[0], i10, i11, tileWidth, tileHeight, i9, i12, i13, 0);

          }

        }

      }

    }

  }

  public final void setAudioFlag(boolean flag)
  {
    switchState(33, 4, null);
    if (flag)
    {
      saveState = 1;
    }
    else
    {
      saveState = 0;

    }

  }

  private void openMenu()
  {
    switchState(previousState, 2, null);
  }

  private static void resetMenuState()
  {
    menuTimer = 0;
    saveState = 0;
    savePointCursor = 0;
    menuPage = 0;
    menuDone = false;
  }

  private void updateSavePoint()
  {
    if (BaseCanvas.isKeyPressed(260))if (savePointCursor > 0) {
        savePointCursor -= 1;
      }
    if (BaseCanvas.isKeyPressed(2056)) if (savePointCursor < savePointItems.length - 1) {
        savePointCursor += 1;
      }
    if (savePointCursor == 0)
    {
      if (BaseCanvas.isKeyPressed(48))
      {
        openMenu();
        menuDone = true;
      }
      else if (BaseCanvas.isKeyPressed(64)) {
        openMenu();
        menuDone = true;
      }
    }
    else if (savePointCursor == 1)
    {
      if (menuPage == 0)
      {
        if (BaseCanvas.isKeyPressed(48)) {
          menuPage = 1;
        }
        else if (BaseCanvas.isKeyPressed(64)) {
          openMenu();
          menuDone = true;
        }
      }
      else if (menuPage == 1) {
        if (saveState == 1) {
          if (BaseCanvas.isKeyPressed(48)) {
            saveState = 0;
          }
          else if (BaseCanvas.isKeyPressed(64)) {
            menuPage = 0;
          }
        }
        else if (saveState == 2) {
          if (BaseCanvas.isKeyPressed(48)) {
            menuPage = 0;
          }
          else if (BaseCanvas.isKeyPressed(64)) {
            menuPage = 0;
          }
        }
      }
    }
    else
    {
      if (BaseCanvas.isKeyPressed(48))
      {
        savedPrevSlot = locationId;

        locationId = currentSlot;

        cursorZ = Actor.player.facing;

        returnX = Actor.player.posX;
        returnY = Actor.player.posY;

        releaseMiniMap();

        menuDone = true;

        switchState(10, 15, null);
      }
      else if (BaseCanvas.isKeyPressed(64)) {
        openMenu();
        menuDone = true;
      }
    }
  }

  private void updateSaveWait()
  {
    if (savePointCursor == 1)
    {
      if (saveState == 0)
      {
        menuTimer += 1;
        if (menuTimer == 5)
        {
          // A failed save asks again, and the wait counts from 0 once more.
          if (saveGame()) {
            saveState = 2;
          } else {
            saveState = 1;
            menuTimer = 0;
          }
        }
      }
      else if (saveState == 2)
      {
        menuTimer += 1;
        if (menuTimer > 20)
        {
          menuPage = 0;
          menuTimer = 0;
          saveState = 1;
          menuDone = true;
        }
      }
    }
  }

  private void drawSaveMenu(SpriteBatch painter, Graphics graphics)
  {
    painter.drawImage(loadImage(11), 120, 160, 0, 3);
    if (menuPage == 0)
    {
      for (int i1 = 0; i1 < savePointItems.length; i1++)
      {
        painter.drawRegion(loadImage(35), 0, 
          i1 * (loadImage(35).getHeight() / savePointItems.length), 
          loadImage(35).getWidth(), 
          loadImage(35).getHeight() / savePointItems.length, 0, 
          120, 80 + i1 * (240 / savePointItems.length), 17);

        painter.drawImage(loadImage(28), 54, 80 + Math.abs(99 / savePointItems.length - 17) / 2 + savePointCursor * (240 / savePointItems.length), 0, 0);
      }
    }
    else if (menuPage == 1) {
      if (saveState == 1) {
        drawCenteredText(painter, graphics, "是否保存游戏", 16777215);
      }
      else if (saveState == 0) {
        drawCenteredText(painter, graphics, "正在保存游戏", 16777215);
      }
      else if (saveState == 2) {
        drawCenteredText(painter, graphics, "游戏保存成功", 16777215);
      }
    }

    drawTopLeftIcon(painter);

    drawBottomRightIcon(painter);
  }

  /**
   * Record layout, read back field by field in loadGame, so any change to order or width here must
   * be mirrored there. All counts and ids are shorts; per-entry counts and fog dimensions are
   * single bytes, so only values up to 127 read back as positive.
   * False when the save failed.
   */
  private static boolean saveGame()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("jsctgsms", true);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      if (locationId == currentSlot)
      {
        dos.writeInt(savedPrevSlot);
        dos.writeInt(returnX);
        dos.writeInt(returnY);
      }
      else
      {
        dos.writeInt(locationId);
        dos.writeInt(Actor.player.posX);
        dos.writeInt(Actor.player.baseY);
      }

      dos.writeInt(Actor.player.facing);
      dos.writeInt(Actor.player.exp);
      dos.writeInt(Actor.player.money);
      dos.writeInt(Actor.player.nextExp);
      dos.writeInt(Actor.player.maxHp);
      dos.writeInt(Actor.player.flags);
      dos.writeShort(Actor.player.strength);
      dos.writeShort(Actor.player.armor);
      dos.writeShort(Actor.player.agility);
      dos.writeShort(Actor.player.intelligence);
      dos.writeInt(Actor.player.seed);

      dos.writeShort(itemBag.count);
      for (int i1 = 0; i1 < itemBag.count; i1++)
      {
        Equipment equipment = itemBag.items[i1];
        dos.writeShort(equipment.id);
        dos.writeByte(equipment.count);
      }

      dos.writeShort(wornEquipment.count);
      for (int i2 = 0; i2 < wornEquipment.count; i2++) {
        // Only ids are stored; loadGame resolves each id through itemBag, so an equipped item must
        // also be present in itemBag.
        dos.writeShort(wornEquipment.items[i2].id);
      }
      dos.writeShort(learnedSkills.size);
      for (int i3 = 0; i3 < learnedSkills.size; i3++)
      {
        ShopItem item = (ShopItem)learnedSkills.get(i3);
        dos.writeShort(item.id);
        dos.writeByte(item.level);
      }

      // each slot: kind (-1 empty, 0 equipment, 1 item) and id
      for (int i4 = 0; i4 < 8; i4++)
      {
        Object obj;
        if ((obj = quickSlots.get(i4)) == null)
        {
          dos.writeByte(-1);
          dos.writeShort(-1);
        }
        else
        {
          if ((obj instanceof Equipment)) {
            dos.writeByte(0);
            Equipment equipment = (Equipment)obj;
            dos.writeShort(equipment.id);
          }
          else
          {
            dos.writeByte(1);
            ShopItem item = (ShopItem)obj;
            dos.writeShort(item.id);
          }
        }

      }

      dos.writeShort(eventFlags.length);
      for (int i5 = 0; i5 < eventFlags.length; i5++) {
        dos.writeShort(eventFlags[i5]);
      }
      if (fogMap != null)
      {
        dos.writeByte(fogMap.length);

        for (int i6 = 0; i6 < fogMap.length; i6++)
        {
          if (fogMap[i6] == null)
          {
            dos.writeByte(0);
          }
          else
          {
            dos.writeByte(fogMap[i6].length);
            for (int i7 = 0; i7 < fogMap[i6].length; i7++)
            {
              if (fogMap[i6][i7] == null)
              {
                dos.writeByte(0);
              }
              else
              {
                dos.writeByte(fogMap[i6][i7].length);
                for (int i8 = 0; i8 < fogMap[i6][i7].length; i8++)
                {
                  dos.writeBoolean(fogMap[i6][i7][i8]);
                }
              }
            }
          }
        }
      }
      else
      {
        dos.writeByte(0);
      }

      byte[] data = baos.toByteArray();

      if (rs.getNumRecords() > 0)
        rs.setRecord(1, data, 0, data.length);
      else {
        rs.addRecord(data, 0, data.length);
      }

      rs.closeRecordStore();
      dos.close();
    }
    catch (Exception localException)
    {
      Logger.warn(localException, "!!!save ");
      return false;
    }
    return true;
  }

  private static void loadGame()
  {
    try {
      RecordStore rs = RecordStore.openRecordStore("jsctgsms", false);

      byte[] data = rs.getRecord(1);

      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);
      locationId = dis.readInt();
      cursorX2 = dis.readInt();
      cursorY = dis.readInt();
      cursorZ = dis.readInt();
      savedExp = dis.readInt();
      savedGold = dis.readInt();
      savedNextExp = dis.readInt();
      savedMaxHp = dis.readInt();
      savedFlags = dis.readInt();
      savedStr = dis.readShort();
      savedArmor = dis.readShort();
      savedAgi = dis.readShort();
      savedInt = dis.readShort();
      savedSeed = dis.readInt();

      // The old wornEquipment is emptied before being replaced, so other holders of it see it empty.
      itemBag.clear();
      itemBag = new Inventory();
      short c0 = dis.readShort();
      for (int i1 = 0; i1 < c0; i1++)
      {
        short c1 = dis.readShort();
        byte n0 = dis.readByte();
        for (int i2 = 0; i2 < n0; i2++) {
          itemBag.add(c1);
        }
      }

      wornEquipment.clear();
      wornEquipment = new Inventory(8);
      c0 = dis.readShort();
      for (int i3 = 0; i3 < c0; i3++)
      {
        short c1;
        if ((c1 = dis.readShort()) != -1)
        {
          // The id must exist in itemBag, which is why itemBag is rebuilt first.
          Equipment equipment = itemBag.find(c1);
          equipment.equipped = true;
          wornEquipment.set(equipment, i3);
        }
        else {
          wornEquipment.set(new Equipment(), i3);
        }
      }

      learnedSkills.clear();
      c0 = dis.readShort();
      for (int i4 = 0; i4 < c0; i4++)
      {
        ShopItem item = new ShopItem(dis.readShort());
        byte n0 = dis.readByte();
        for (int i5 = 1; i5 < n0; i5++) {
          item.increment();
        }
        learnedSkills.add(item);
      }

      quickSlots.clear();

      quickSlots.resize(8);
      for (int i6 = 0; i6 < 8; i6++)
      {
        byte n0 = dis.readByte();
        c0 = dis.readShort();
        if (n0 == 0)
        {
          for (int i7 = 0; i7 < itemBag.count; i7++)
          {
            Equipment equipment = itemBag.items[i7];
            if (c0 == equipment.id)
            {
              quickSlots.set(equipment, i6);
              break;
            }

          }

        }
        else if (n0 == 1)
        {
          for (int i8 = 0; i8 < learnedSkills.size; i8++)
          {
            ShopItem item = (ShopItem)learnedSkills.get(i8);

            if (c0 == item.id)
            {
              quickSlots.set(item, i6);
              break;
            }

          }

        }
        else {
          quickSlots.set(null, i6);
        }
      }

      c0 = dis.readShort();
      for (int i9 = 0; i9 < c0; i9++) {
        eventFlags[i9] = dis.readShort();
      }
      byte n0;
      if ((n0 = dis.readByte()) > 0)
      {
        fogMap = new boolean[n0][][];
        for (int i10 = 0; i10 < n0; i10++)
        {
          byte n1;
          if ((n1 = dis.readByte()) > 0)
          {
            fogMap[i10] = new boolean[n1][];
            for (int i11 = 0; i11 < n1; i11++)
            {
              byte n2;
              if ((n2 = dis.readByte()) > 0)
              {
                fogMap[i10][i11] = new boolean[n2];
                for (int i12 = 0; i12 < n2; i12++) {
                  fogMap[i10][i11][i12] = dis.readBoolean();
                }
              }
            }
          }
        }
      }
      rs.closeRecordStore();
      closeStream(dis);
      return;
    } catch (Exception localException) {
      Logger.warn(localException, "!!!lod");
    }
  }

  private static boolean hasSavedGame()
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore("jsctgsms", false);
      if (rs.getNumRecords() > 0) {
        rs.closeRecordStore();
        return true;
      }
      rs.closeRecordStore();
      return false;
    }
    catch (Exception e)
    {
    } return false;
  }

  // maps a point to a cell of the diamond grid, packed as column << 16 | row
  private static int diamondCellAt(int pointX, int pointY)
  {
    int i1 = 0;
    int i2 = 0;

    int i6 = pointX / cellWidth * cellWidth + cellWidth / 2;
    int i7 = pointY / cellHeight * cellHeight + cellHeight / 2;

    int i8 = (pointX - i6) * cellHeight / 2;
    int i9 = (pointY - i7) * cellWidth / 2;
    int i10;
    int i11;
    if (Math.abs(i8) + Math.abs(i9) <= cellWidth * cellHeight / 4)
    {
      i10 = pointX / cellWidth;
      i11 = pointY / cellHeight * 2;
    }
    else
    {
      int i3 = pointX - cellWidth / 2;
      int i4 = pointY - cellHeight / 2;
      i10 = i3 / cellWidth;
      i11 = i4 / cellHeight * 2 + 1;
    }

    return i10 << 16 | i11;
  }

  // maps a point to a tile, packed as column << 16 | row
  private static int tileCellAt(int pointX, int pointY)
  {
    pointX /= tileWidth;
    pointY /= tileHeight;

    return pointX << 16 | pointY;
  }

  public static int getTileAt(int row, int col, int layer, boolean diamondGrid, boolean cellIndices)
  {
    if (cellIndices)
    {
      if ((row < 0) || (col < 0) || (row >= mapColCount) || (col >= mapRowCount))
      {
        return -1;
      }
      return mapData[layer][col][row] - 1;
    }

    if (layer == 2)
    {
      // Layer 2 uses its own dimensions and, with diamondGrid set, the diamond grid.
      int i1 = tileCellAt(row, col);
      if (diamondGrid) {
        i1 = diamondCellAt(row, col);
      }
      int i2 = (i1 & 0xFFFF0000) >> 16;
      int i3 = i1 & 0xFFFF;
      if ((i2 < 0) || (i3 < 0) || (i2 >= altMapWidth) || (i3 >= altMapHeight))
      {
        return -1;
      }
      return mapData[layer][i3][i2] - 1;
    }

    int i1 = tileCellAt(row, col);

    int i2 = (i1 & 0xFFFF0000) >> 16;
    int i3 = i1 & 0xFFFF;
    if ((i2 < 0) || (i3 < 0) || (i2 >= mapColCount) || (i3 >= mapRowCount))
    {
      return -1;
    }
    return mapData[layer][i3][i2] - 1;
  }
  private void sortSprites(Actor[] actors, int count) {			
    if (count > 1) 
    {
      Actor[] firstHalf = new Actor[count >> 1];
      Actor[] secondHalf = new Actor[count - (count >> 1)];

      for (int i0 = 0; i0 < count >> 1; i0++) {
        firstHalf[i0] = actors[i0];
      }

      for (int i1 = count >> 1; i1 < count; i1++) {
        secondHalf[i1 - (count >> 1)] = actors[i1];
      }

      sortSprites(firstHalf, count >> 1);
      sortSprites(secondHalf, count - (count >> 1));

      mergeSprites(actors, firstHalf, secondHalf, count >> 1, count - (count >> 1));
    }
  }

  private void mergeSprites(Actor[] actors, Actor[] firstHalf, Actor[] secondHalf, int firstCount, int secondCount)
  {
    int i0 = 0;
    int i1 = 0;

    for (int i2 = 0; i2 < firstCount + secondCount; i2++)
    {
      if ((i0 < firstCount) && (i1 < secondCount) && (isSmaller(firstHalf[i0], secondHalf[i1])))
      {
        actors[i2] = firstHalf[i0];

        i0++; continue;
      }if ((i0 < firstCount) && (i1 < secondCount) && (!isSmaller(firstHalf[i0], secondHalf[i1])))
      {
        actors[i2] = secondHalf[i1];

        i1++; continue;
      }if (i0 >= firstCount)
      {
        actors[i2] = secondHalf[i1];

        i1++; continue;
      }if (i1 >= secondCount)
      {
        actors[i2] = firstHalf[i0];
        i0++;
      }
    }
  }
  private static boolean isSmaller(Actor first, Actor second)
  {
    if (first.baseY * first.depthFactor <= second.baseY * second.depthFactor) {
      return true;
    }

    return false;
  }

  public static short readShortAt(byte[] buffer, int index)
  {
    int v = buffer[index] << 8;
    v += (buffer[(index + 1)] & 0xFF);

    return (short)v;
  }

  public static byte readByteAt(byte[] data, int offset)
  {
    return data[offset];
  }
  
  private static byte[] copyBytes(byte[] src, int srcOffset, byte[] dst)
  {
    System.arraycopy(src, srcOffset, dst, 0, dst.length);

    return dst;
  }

  public static Image loadImage(int id)
  {
    if (imageCache[id] == null) {
      try {
        imageCache[id] = Image.createImage(ImageList.entries[id]);
      }
      catch (IOException exception) {
        Logger.warn(exception, "!!! " + ImageList.entries[id]);
      }
    }
    return imageCache[id];
  }

  private static void preloadImages(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      loadImage(indices[i]);
    }
  }

  private static void unloadImages(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      imageCache[indices[i]] = null;
    }
  }


    private static void unloadImage(Image image) {
        if (image != null) {
            for (int i = 0; i < imageCache.length; i++) {
                if (image.equals(imageCache[i])) {
                    imageCache[i] = null;
                    return;
                }
            }
        }
    }

    public static void unloadImage(int index) {
        imageCache[index] = null;
    }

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

        stopMusic(currentMusicTrack, true);
        main.quit();
    }

    private static void waitMillis(int duration) {
        long start = System.currentTimeMillis();
        do {
            Thread.yield();
        } while (System.currentTimeMillis() - start < duration);
    }

    public final void hideNotify() {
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
            if (!paused) {
                needsRedraw2 = false;
                playMusic(currentMusicTrack, currentLoopCount);
            }
        }
    }

    private static DataInputStream openResource(String path) {
        return new DataInputStream(GameScreen.class.getResourceAsStream(path));
    }

    private static DataInputStream openResourceAt(String path, int index) throws Exception {
        DataInputStream stream = openResource(path);
        musicTrackCount = stream.readUnsignedShort();
        // index table: 6 bytes per entry, a 4-byte end offset followed by a 2-byte alias index
        recordData = new byte[musicTrackCount * 6];
        stream.readFully(recordData, 0, musicTrackCount * 6);
        short value = (short) readBigEndian(recordData, index * 6 + 4, 2);
        int offset;
        if (value == -1) {
            offset = index > 0 ? readBigEndian(recordData, (index - 1) * 6, 4) : 0;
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
        // skip may stop short of the offset, so the rest is skipped before the call below.
        for (long skipped; offset > 0 && (skipped = stream.skip(offset)) > 0; offset -= skipped) {
        }
        stream.skip(offset);
        return stream;
    }

    private static void closeStream(DataInputStream stream) throws IOException {
        stream.close();
        recordData = null;
        System.gc();
    }

    private static int getRecordLength(int index) {
        int start = 0;
        if (index > 0) {
            start = readBigEndian(recordData, (index - 1) * 6, 4);
        }
        int end = readBigEndian(recordData, index * 6, 4);
        return end - start;
    }

    public static int readBigEndian(byte[] buffer, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value <<= 8;
            value |= buffer[offset + i] & 0xff;
        }
        return value;
    }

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
        graphics.fillRect(0, 0, 240, 320);
    }

    public static void drawTopLeftIcon(SpriteBatch renderer) {
        renderer.drawFrame(1, loadImage(63), 0, 300, 0, 20, 20, 20);
    }

    private static void drawFooter(SpriteBatch renderer) {
        renderer.drawFrame(2, loadImage(63), 220, 300, 0, 20, 20, 20);
    }

    private static void drawBottomLeftIcon(SpriteBatch renderer) {
        renderer.drawFrame(3, loadImage(63), 0, 300, 0, 20, 20, 20);
    }

    public static void drawBottomRightIcon(SpriteBatch renderer) {
        renderer.drawFrame(4, loadImage(63), 220, 300, 0, 20, 20, 20);
    }

    private static void drawCenterIcon(SpriteBatch renderer) {
        renderer.drawFrame(5, loadImage(63), 120, 160, 0, 3, 20, 20);
    }

    public final SpriteBatch createPainter(Graphics graphics) {
        return ScreenFactory.create(graphics);
    }

    public static boolean hasHint() {
        return hintLevel != 0;
    }

    private static void recordKey(int key) {
        byte matched = 0;
        if (key == 0 || hasHint()) {
            return;
        }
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

        if (hintCount + 1 > keyHistory.length || key == Canvas.KEY_NUM0) {
            hintCount = 0;
            keyHistory = new int[hintCode.length];
        }
    }

    private static void drawHint(SpriteBatch renderer, Graphics screenGraphics) {
        if (hintCount < 40 && hasHint() && hintLevel > 0) {
            // characters 'H', 'i', 'Q', 'N'
            short[] charCodes = new short[] { 72, 105, 81, 78 };
            screenGraphics.setColor(0xff00);
            int x = 120 + numberWidth;
            for (int i = 0; i < charCodes.length; i++) {
                screenGraphics.drawChar((char) charCodes[i], x, 160, Graphics.TOP | Graphics.HCENTER);
                x += numberWidth;
            }

            hintCount++;
        }
    }

    private static void loadMixtures() {
        try {
            DataInputStream stream = openResource("/Mixture.bin");
            int count = stream.readUnsignedByte();
            for (int i = 0; i < count; i++) {
                stream.readByte();
            }
            recipes = new MergeRecipe[count = stream.readUnsignedShort()];
            for (int i = 0; i < count; i++) {
                MergeRecipe mixture = new MergeRecipe();
                mixture.name = stream.readUTF();
                mixture.material1 = stream.readShort();
                mixture.count1 = stream.readShort();
                mixture.material2 = stream.readShort();
                mixture.count2 = stream.readShort();
                mixture.material3 = stream.readShort();
                mixture.count3 = stream.readShort();
                mixture.successRate = stream.readShort();
                recipes[i] = mixture;
            }
            closeStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickLoadingTip() {
        textIndex = (byte) RandomUtil.nextInt(0, this.tipTexts.length - 1);
        textLines = TextWrap.wrap(tipTexts[textIndex], font, 240, '^');
    }

    private void clearText() {
        textIndex = 0;
        textLines = null;
        System.gc();
    }

    private void drawTextLines(SpriteBatch renderer, Graphics screenGraphics) {
        for (int i = 0; i < textLines.length; i++) {
            screenGraphics.setColor(0x333333);
            screenGraphics.drawString(textLines[i], 121, textY + i * lineHeight + 1, Graphics.TOP | Graphics.HCENTER);
            screenGraphics.setColor(0xffffff);
            screenGraphics.drawString(textLines[i], 120, textY + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void drawMarquee(Graphics renderer) {
        if (marqueeActive) {
            scrollX -= 6;
            if (scrollX + font.stringWidth(marqueeText) < 0) {
                scrollX = 240;
            }
            renderer.setColor(0x000000);
            renderer.fillRect(0, marqueeY, 239, marqueeHeight);
            renderer.setColor(0xc6c6c6);
            renderer.drawRect(0, marqueeY, 239, marqueeHeight);
            renderer.setColor(0xffffff);
            renderer.drawString(marqueeText, 2 + scrollX, marqueeY + 2, 0);
        }
    }

    private void updateTutorial() {
        Actor.nextState = -1;
        if (Actor.mode == 2 || Actor.mode == 3 || Actor.mode == 4) {
            if (Actor.mode == 2) {
                Actor.player.updateFrame();
                if (quickSlots.get(1) == null) {
                    Actor.nextState = 6;
                    Actor.pending = true;
                }
            } else if (Actor.mode == 3) {
                Actor.player.updateFrame();
                if (quickSlots.get(0) == null) {
                    Actor.nextState = 7;
                    Actor.pending = true;
                }
            } else if (Actor.mode == 4) {
                Actor.player.updateFrame();
                if (Actor.player.hp < Actor.player.maxHp) {
                    Actor.nextState = 8;
                    Actor.pending = true;
                }
            }
        } else {
            if (isHeld(513)) {
                Actor.pending = true;
                Actor.nextState = 4;
                if (Actor.mode == 6) {
                    Actor.nextState = 12;
                    Actor.pending = false;
                    Actor.inputLocked = true;
                }
                Actor.player.setAction(18);
            } else if (!isHeld(1024) && !isHeld(2)) {
                if (!isKeyPressed(256) && !isKeyPressed(4)) {
                    if (!isKeyPressed(2048) && !isKeyPressed(8)) {
                        if (isKeyPressed(1029)) {
                            Actor.pending = true;
                            Actor.nextState = 2;
                            Actor.player.direction = Actor.facingLeft;
                            if (Actor.mode == 6) {
                                Actor.nextState = 12;
                                Actor.pending = false;
                                Actor.inputLocked = true;
                            }
                            Actor.player.setAction(1);
                        } else if (isKeyPressed(514)) {
                            Actor.pending = true;
                            Actor.nextState = 3;
                            Actor.player.direction = Actor.facingRight;
                            if (Actor.mode == 6) {
                                Actor.nextState = 12;
                                Actor.pending = false;
                                Actor.inputLocked = true;
                            }
                            Actor.player.setAction(1);
                        } else if (isKeyPressed(8)) {
                            Actor.pending = true;
                            if (Actor.mode == 6) {
                                Actor.nextState = 12;
                                Actor.pending = false;
                                Actor.inputLocked = true;
                            }
                            if (Actor.player.walking) {
                                Actor.player.setAction(Actor.player.animFrame);
                            } else if (Actor.player.animFrame == 10) {
                                Actor.player.setAction(Actor.player.animFrame + 1);
                            } else {
                                Actor.player.setAction(10);
                            }
                        } else if (isKeyPressed(32)) {
                            Actor.pending = true;
                            Actor.nextState = 10;
                        } else if (isKeyPressed(64)) {
                            Actor.pending = false;
                            Actor.nextState = 10;
                        }
                    } else {
                        Actor.pending = true;
                        Actor.nextState = 1;
                        Actor.player.direction &= ~Actor.facingUp;
                        Actor.player.direction |= Actor.facingDown;
                        if (Actor.mode == 6) {
                            Actor.nextState = 12;
                            Actor.pending = false;
                            Actor.inputLocked = true;
                        }
                        Actor.player.setAction(2);
                    }
                } else {
                    Actor.pending = true;
                    Actor.nextState = 0;
                    Actor.player.direction &= ~Actor.facingDown;
                    Actor.player.direction |= Actor.facingUp;
                    if (Actor.mode == 6) {
                        Actor.nextState = 12;
                        Actor.pending = false;
                        Actor.inputLocked = true;
                    }
                    Actor.player.setAction(2);
                }
            } else {
                Actor.pending = true;
                Actor.nextState = 5;
                if (Actor.mode == 6) {
                    Actor.nextState = 12;
                    Actor.pending = false;
                    Actor.inputLocked = true;
                }
                Actor.player.setAction(18);
            }
            if (Actor.currentState == 100) {
                Actor.nextState = 100;
                Actor.pending = true;
            }
        }

        if (Actor.mode == 6) {
            Actor.inputLocked = true;
            for (int i = 0; i < itemTypes.length; i++) {
                // The id is reset on every pass, so the state change fires only for the item type
                // whose name matches the literal and only when itemBag holds that id.
                int unlocksB = -1;
                if (itemTypes[i].name.equals("方解石")) {
                    unlocksB = itemTypes[i].id;
                }
                if (itemBag.indexOf(unlocksB) != -1 && unlocksB != -1) {
                    Actor.nextState = 12;
                    Actor.pending = true;
                    Actor.inputLocked = false;
                }
            }
        }

        // A save made in the save point's step ends its wait with menuDone set, which the branch
        // below reads as the menu closed: the save menu's own keys take over again.
        if (Actor.mode == 7 && gameState == 33 && menuDone) {
            updateSavePoint();
        }
        if (Actor.mode == 7) {
            Actor.inputLocked = true;
            Actor.nextState = 13;
            if (!menuDone) {
                // Menu index changes are clamped to 0 and savePointItems.length - 1.
                if (isKeyPressed(260) && savePointCursor > 0) {
                    savePointCursor--;
                }

                if (isKeyPressed(2056) && savePointCursor < savePointItems.length - 1) {
                    savePointCursor++;
                }

                if (savePointCursor == 0) {
                    if (isKeyPressed(48)) {
                        openMenu();
                        menuDone = true;
                    }
                } else if (savePointCursor == 1) {
                    if (menuPage == 0) {
                        if (isKeyPressed(48)) {
                            menuPage = 1;
                        }
                    } else if (menuPage == 1) {
                        if (saveState == 1) {
                            if (isKeyPressed(48)) {
                                saveState = 0;
                            } else if (isKeyPressed(64)) {
                                menuPage = 0;
                            }
                        } else if (saveState == 2) {
                            if (isKeyPressed(48)) {
                                menuPage = 0;
                            } else if (isKeyPressed(64)) {
                                menuPage = 0;
                            }
                        }
                    }
                } else {
                    if (isKeyPressed(48)) {
                        savedPrevSlot = 1;
                        locationId = currentSlot;
                        cursorZ = Actor.player.facing;
                        returnX = Actor.player.posX;
                        returnY = Actor.player.posY;
                        releaseMiniMap();
                        menuDone = true;
                        this.switchState(10, 15, null);
                    }
                }

            } else {
                if (actionPending) {
                    handleInput();
                }
            }

            if (actionPending) {
                Actor.inputLocked = false;
            }
        }
        if (Actor.mode == 8) {
            Actor.inputLocked = true;
            Actor.nextState = 14;
            if (actionPending) {
                handleInput();
            }
            for (int i = 0; i < itemTypes.length; i++) {
                int unlocksB = -1;
                if (itemTypes[i].name.equals("粗纸符_良")) {
                    unlocksB = itemTypes[i].id;
                }
                if (itemBag.indexOf(unlocksB) != -1 && unlocksB != -1) {
                    Actor.nextState = 14;
                    Actor.pending = true;
                    Actor.inputLocked = false;

                    marqueeDone = true;
                    marqueeActive = false;
                    Actor.stepCount = 1;
                    Actor.nextState = -2;
                    Actor.currentState = -2;
                    Actor.mode = -2;
                    Actor.pending = false;
                    Actor.inputLocked = false;
                }
            }
        }

        if (Actor.nextState != -1) {
            if (Actor.nextState == Actor.currentState && actionCount == 0 && !Actor.pending) {
                if (Actor.mode == 0 && Actor.nextState == 10) {
                    activeSprites[6].setState(8, true);
                    saved = true;
                    locationId = 5;

                    cursorX2 = -1;
                    cursorY = -1;

                    cursorZ = Actor.player.facing;
                    savedExp = Actor.player.exp;
                    savedGold = Actor.player.money;
                    savedNextExp = Actor.player.nextExp;
                    savedStr = Actor.player.strength;
                    savedArmor = Actor.player.armor;
                    savedAgi = Actor.player.agility;
                    savedInt = Actor.player.intelligence;
                    savedSeed = Actor.player.seed;
                    savedMaxHp = Actor.player.maxHp;
                    savedFlags = Actor.player.flags;

                    // While resumeSaved is set, the save and the menu reset are skipped, but the step is
                    // still finished below.
                    if (!getInstance().resumeSaved) {
                        menuTimer = 0;
                        menuPage = 0;
                        savePointCursor = 0;
                        saveState = 0;
                        menuDone = false;

                        Actor.player.setAction(0);

                        // save game
                        try {

                            RecordStore store = RecordStore.openRecordStore("jsctgsms", true);

                            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                            DataOutputStream stream = new DataOutputStream(byteStream);

                            stream.writeInt(locationId);
                            stream.writeInt(Actor.player.posX);
                            stream.writeInt(Actor.player.baseY);
                            stream.writeInt(Actor.player.facing);
                            stream.writeInt(Actor.player.exp);
                            stream.writeInt(Actor.player.money);
                            stream.writeInt(Actor.player.nextExp);
                            stream.writeInt(Actor.player.maxHp);
                            stream.writeInt(Actor.player.flags);
                            stream.writeShort(Actor.player.strength);
                            stream.writeShort(Actor.player.armor);
                            stream.writeShort(Actor.player.agility);
                            stream.writeShort(Actor.player.intelligence);
                            stream.writeInt(Actor.player.seed);

                            // Each itemBag entry is written as a short id plus one count byte. Counts
                            // above 127 read back negative if they are read as signed bytes.
                            stream.writeShort(itemBag.count);
                            for (int i = 0; i < itemBag.count; i++) {
                                Equipment item = itemBag.items[i];
                                stream.writeShort(item.id);
                                stream.writeByte(item.count);
                            }

                            stream.writeShort(wornEquipment.count);
                            for (int i = 0; i < wornEquipment.count; i++) {
                                stream.writeShort(wornEquipment.items[i].id);
                            }

                            stream.writeShort(learnedSkills.size);
                            for (int i = 0; i < learnedSkills.size; i++) {
                                ShopItem item = (ShopItem) learnedSkills.get(i);
                                stream.writeShort(item.id);
                                stream.writeByte(item.level);
                            }

                            // Exactly eight equipment slots are always written. Each slot has a
                            // tag byte (-1 for empty, 0 for Equipment, 1 for ShopItem) followed by a short
                            // id, which is -1 when the slot is empty.
                            for (int i = 0; i < 8; i++) {
                                Object equipment = quickSlots.get(i);
                                if (equipment == null) {
                                    stream.writeByte(-1);
                                    stream.writeShort(-1);
                                } else if (equipment instanceof Equipment) {
                                    stream.writeByte(0);
                                    stream.writeShort(((Equipment) equipment).id);
                                } else {
                                    stream.writeByte(1);
                                    stream.writeShort(((ShopItem) equipment).id);
                                }
                            }

                            stream.writeShort(eventFlags.length);
                            for (int i = 0; i < eventFlags.length; i++) {
                                stream.writeShort(eventFlags[i]);
                            }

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

                            if (store.getNumRecords() > 0) {
                                store.setRecord(1, data, 0, data.length);
                            } else {
                                store.addRecord(data, 0, data.length);
                            }

                            store.closeRecordStore();
                            stream.close();

                        } catch (Exception e) {
                            Logger.warn(e, "!!!save ");
                            saved = false;
                        }
                    }

                    Actor.stepCount = 1;
                    marqueeDone = true;
                    Actor.pending = false;
                    marqueeActive = false;
                    getInstance().switchState(10, 15, null);
                } else {
                    Actor.stepCount = 1;
                    marqueeDone = true;
                    Actor.pending = false;
                }
            } else if (Actor.nextState == Actor.currentState && actionCount == 0 && Actor.pending) {
                Actor.stepCount = 1;
                marqueeDone = true;
                Actor.pending = false;
            }
        }
    }

    public static void showMarquee(String text) {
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

    public static void clearMarquee() {
        hideMarquee();
        marqueeText = null;
    }



    private static boolean tryCraft(Equipment equipment) {
        boolean hasFirst = false;

        boolean hasSecond = false;

        boolean hasThird = false;

        int equippedSlot = -1;
        if (Actor.player.money < equipment.price) {
            getInstance().showMessage("金钱不足", true, false);
            return false;
        } else {
            for (int i = 0; i < recipes.length; i++) {
                if (equipment.name.equals(recipes[i].name)) {
                    if (recipes[i].material1 != -1) {
                        if (recipes[i].count1 > itemBag.count(itemTypes[recipes[i].material1])) {
                            getInstance().showMessage("数量不足！无法合成！", true, false);
                            confirmingMerge = false;
                            confirmingUse = false;
                            confirmingBuy = false;
                            craftAllowFail = false;
                            choice = 0;
                            return false;
                        }
                        hasFirst = true;
                    }
                    if (recipes[i].material2 != -1) {
                        if (recipes[i].count2 > itemBag.count(itemTypes[recipes[i].material2])) {
                            getInstance().showMessage("数量不足！无法合成！", true, false);
                            confirmingMerge = false;
                            confirmingUse = false;
                            confirmingBuy = false;
                            craftAllowFail = false;
                            choice = 0;
                            return false;
                        }
                        hasSecond = true;
                    }
                    if (recipes[i].material3 != -1 && recipes[i].material3 != 146) {
                        if (recipes[i].count3 > itemBag.count(itemTypes[recipes[i].material3])) {
                            getInstance().showMessage("数量不足！无法合成！", true, false);
                            confirmingMerge = false;
                            confirmingUse = false;
                            confirmingBuy = false;
                            craftAllowFail = false;
                            choice = 0;
                            return false;
                        }
                        hasThird = true;
                    }
                    if (recipes[i].material3 == -1 || recipes[i].material3 == 146) {
                        hasThird = true;
                    }

                    if (hasFirst && hasSecond && hasThird && Actor.chapter == 8) {
                        Actor.player.money -= equipment.price;
                        // 若配方存在，消耗材料并创建物品
                        for (int j = 0; j < recipes[i].count1; j++) {
                            itemBag.removeUnit(itemTypes[recipes[i].material1]);
                        }
                        for (int k = 0; k < recipes[i].count2; k++) {
                            itemBag.removeUnit(itemTypes[recipes[i].material2]);
                        }
                        for (int l = 0; l < recipes[i].count3; l++) {
                            itemBag.removeUnit(itemTypes[recipes[i].material3]);
                        }
                        getInstance().showMessage("合成成功", true, false);
                        itemBag.add(equipment);

                        confirmingMerge = false;
                        confirmingUse = false;
                        confirmingBuy = false;
                        craftAllowFail = false;
                        choice = 0;
                        return true;
                    }
                    else {
                        if (!craftAllowFail) {
                            if (hasFirst && hasSecond && hasThird && RandomUtil.nextInt(0, 100) <= recipes[i].successRate) {
                                // 合成成功
                                Actor.player.money -= equipment.price;
                                // 若配方存在，消耗材料并创建物品
                                for (int j = 0; j < recipes[i].count1; j++) {
                                    if (wornEquipment.equippedId(itemTypes[recipes[i].material1]) == recipes[i].material1) {
                                        wornEquipment.get(recipes[i].material1).equipped = false;
                                        Actor.player.equipAttack -= wornEquipment.get(recipes[i].material1).attack;
                                        Actor.player.equipDefense -= wornEquipment.get(recipes[i].material1).defense;
                                        Actor.player.attack -= wornEquipment.get(recipes[i].material1).attack;
                                        Actor.player.defense -= wornEquipment.get(recipes[i].material1).defense;
                                        Actor.player.applyLevel(Actor.player.level);
                                        equippedSlot = wornEquipment.slotOf(recipes[i].material1);
                                    }
                                    itemBag.removeUnit(itemTypes[recipes[i].material1]);
                                }
                                for (int k = 0; k < recipes[i].count2; k++) {
                                    itemBag.removeUnit(itemTypes[recipes[i].material2]);
                                }
                                for (int l = 0; l < recipes[i].count3; l++) {
                                    itemBag.removeUnit(itemTypes[recipes[i].material3]);
                                }
                                getInstance().showMessage("合成成功", true, false);
                                itemBag.add(equipment);
                                if (equippedSlot > -1) {
                                    wornEquipment.equip(equipment, equippedSlot);
                                    equipment.equipped = true;
                                    itemBag.get(equipment.id).equipped = true;
                                }

                                confirmingMerge = false;
                                confirmingUse = false;
                                confirmingBuy = false;
                                craftAllowFail = false;
                                choice = 0;
                                return true;
                            }
                            // 合成失败
                            Actor.player.money -= equipment.price;
                            for (int j = 0; j < recipes[i].count1; j++) {
                                if (wornEquipment.equippedId(itemTypes[recipes[i].material1]) == recipes[i].material1) {
                                    wornEquipment.get(recipes[i].material1).equipped = false;
                                    Actor.player.equipAttack -= wornEquipment.get(recipes[i].material1).attack;
                                    Actor.player.equipDefense -= wornEquipment.get(recipes[i].material1).defense;
                                    Actor.player.attack -= wornEquipment.get(recipes[i].material1).attack;
                                    Actor.player.defense -= wornEquipment.get(recipes[i].material1).defense;
                                    Actor.player.applyLevel(Actor.player.level);
                                }
                                itemBag.removeUnit(itemTypes[recipes[i].material1]);
                            }
                            for (int k = 0; k < recipes[i].count2; k++) {
                                itemBag.removeUnit(itemTypes[recipes[i].material2]);
                            }
                            for (int l = 0; l < recipes[i].count3; l++) {
                                itemBag.removeUnit(itemTypes[recipes[i].material3]);
                            }
                        }
                        else {
                            // 必定成功
                            if (hasFirst && hasSecond && hasThird) {
                                Actor.player.money -= equipment.price;
                                // 若配方存在，消耗材料并创建物品
                                for (int j = 0; j < recipes[i].count1; j++) {
                                    if (wornEquipment.equippedId(itemTypes[recipes[i].material1]) == recipes[i].material1) {
                                        wornEquipment.get(recipes[i].material1).equipped = false;
                                        Actor.player.equipAttack -= wornEquipment.get(recipes[i].material1).attack;
                                        Actor.player.equipDefense -= wornEquipment.get(recipes[i].material1).defense;
                                        Actor.player.attack -= wornEquipment.get(recipes[i].material1).attack;
                                        Actor.player.defense -= wornEquipment.get(recipes[i].material1).defense;
                                        Actor.player.applyLevel(Actor.player.level);
                                        equippedSlot = wornEquipment.slotOf(recipes[i].material1);
                                    }
                                    itemBag.removeUnit(itemTypes[recipes[i].material1]);
                                }
                                for (int k = 0; k < recipes[i].count2; k++) {
                                    itemBag.removeUnit(itemTypes[recipes[i].material2]);
                                }
                                for (int l = 0; l < recipes[i].count3; l++) {
                                    itemBag.removeUnit(itemTypes[recipes[i].material3]);
                                }
                                getInstance().showMessage("合成成功", true, false);
                                itemBag.add(equipment);
                                if (equippedSlot > -1) {
                                    wornEquipment.equip(equipment, equippedSlot);
                                    equipment.equipped = true;
                                    itemBag.get(equipment.id).equipped = true;
                                }

                                confirmingMerge = false;
                                confirmingUse = false;
                                confirmingBuy = false;
                                craftAllowFail = false;
                                choice = 0;
                                return true;
                            }
                        }
                    }
                }
            }

            confirmingMerge = false;
            confirmingUse = false;
            confirmingBuy = false;
            craftAllowFail = false;
            getInstance().showMessage("合成失败！", true, false);
            return false;
        }
    }
    
    private static void showText(final String text, final boolean b, final boolean b2, final Image image) {
        textBoxLines = TextWrap.wrap(text, font, 240, '^');
        textBoxHeight = textBoxLines.length * lineHeight;
        textBoxY = 320;
        menuReady = false;
        textBoxOpen = true;
        blinkOn = false;
        textScroll = 0;
        GameScreen.clearBackground = b;
        logoImage = image;
        autoAdvance = b2;
    }
    
    private static void scrollText() {
        textBoxY -= 2;
        if (textBoxY + textBoxHeight < 288) {
            textBoxY += 2;
            blinkOn = true;
            if (autoAdvance && textScroll++ > 40) {
                menuReady = true;
                finishText();
            }
        }
    }
    
    private static void finishText() {
        blinkOn = false;
        textBoxOpen = false;
        textBoxLines = null;
        menuReady = true;
        unloadImage(logoImage);
        unloadImage(50);
        if (logoImage != null) {
            loadAnimationImages(0);
            logoImage = null;
        }
        if (getInstance().isVisible) {
            getInstance().switchState(4, 15, null);
            getInstance().isVisible = false;
            resetTransition();
        }
    }
    
    private static void drawTextBox(final SpriteBatch spriteBatch, final Graphics graphics) {
        if (clearBackground) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        if (logoImage != null) {
            spriteBatch.drawImage(logoImage, 120, 35, 0, 17);
            spriteBatch.drawImage(loadImage(50), 0, 0, 0, 0);
            graphics.setClip(0, 35 + logoImage.getHeight() + 10, 240, 320 - (35 + logoImage.getHeight() + 10));
        }
        for (int i = 0; i < textBoxLines.length; ++i) {
            graphics.setColor(3355443);
            graphics.drawString(textBoxLines[i], 121, i * lineHeight + textBoxY + 1, 17);
            graphics.setColor(16777215);
            graphics.drawString(textBoxLines[i], 120, i * lineHeight + textBoxY, 17);
        }
    }
    
    private void pauseGame() {
        this.paused = true;
        this.needsRedraw2 = true;
        restartMusic();
        BaseCanvas.clearKeys();
    }
    
    private void resumeGame() {
        this.paused = false;
        this.needsRedraw2 = false;
        playMusic(GameScreen.currentMusicTrack, GameScreen.currentLoopCount);
        BaseCanvas.clearKeys();
    }
    
    public static void drawOutlinedString(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int color, final int n4) {
        graphics.setFont(GameScreen.font);
        graphics.setColor(n3);
        graphics.drawString(s, n + 1, n2, n4);
        graphics.drawString(s, n - 1, n2, n4);
        graphics.drawString(s, n, n2 + 1, n4);
        graphics.drawString(s, n, n2 - 1, n4);
        graphics.drawString(s, n + 1, n2 + 1, n4);
        graphics.drawString(s, n - 1, n2 - 1, n4);
        graphics.drawString(s, n + 1, n2 - 1, n4);
        graphics.drawString(s, n - 1, n2 + 1, n4);
        graphics.setColor(color);
        graphics.drawString(s, n, n2, n4);
    }
    
    private void paintPaused(final SpriteBatch spriteBatch, final Graphics graphics) {
        graphics.setColor(0);
        graphics.drawString("暂停中", 121, 161, 17);
        graphics.setColor(16777215);
        graphics.drawString("暂停中", 120, 160, 17);
        drawFooter(spriteBatch);
    }
    
    private void drawPauseMenu(final SpriteBatch spriteBatch, final Graphics graphics) {
        if (this.gameState == 10 && !textBoxOpen) {
            this.drawGame(spriteBatch, graphics);
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(loadImage(11), 0, 0, 0);
        for (int i = 0; i < GameScreen.pauseMenuItems.length; ++i) {
            if (this.menuCursor2 == i) {
                graphics.setColor(16711680);
                drawOutlinedString(graphics, GameScreen.pauseMenuItems[i], 120, (320 - GameScreen.pauseMenuItems.length * (GameScreen.lineHeight + 4) >> 1) + this.menuCursor2 * (GameScreen.lineHeight + 2), 0, 16711680, 17);
            }
            else {
                graphics.setColor(16777215);
                drawOutlinedString(graphics, GameScreen.pauseMenuItems[i], 120, (320 - GameScreen.pauseMenuItems.length * (GameScreen.lineHeight + 4) >> 1) + i * (GameScreen.lineHeight + 2), 0, 16777215, 17);
            }
        }
        drawFooter(spriteBatch);
    }
    
    private void updateMenu() {
        // 向上
        if (BaseCanvas.isKeyPressed(4)) {
            --this.menuCursor2;
            if (this.menuCursor2 < 0) {
                this.menuCursor2 = 0;
            }
        }
        // 向下(暂停菜单选项)
        else if (BaseCanvas.isKeyPressed(8)) {
            ++this.menuCursor2;
            if (this.menuCursor2 + 1 > GameScreen.pauseMenuItems.length) {
                this.menuCursor2 = GameScreen.pauseMenuItems.length - 1;
            }
        }
        // 取消
        else if (BaseCanvas.isKeyPressed(64)) {
            this.resumeGame();
            BaseCanvas.clearKeys();
        }
        // 确认
        else if (BaseCanvas.isKeyPressed(48)) {
            switch (menuCursor2) {
                case 0: {
                    dialog.open(this, this.menuCursor2, 1, "", "金钱立刻增加！发送1条短信获得10000金币并额外获得我们馈赠的2000金币。2.00元/条，不含通信费。");
                    break;
                }
                case 1: {
                    dialog.open(this, this.menuCursor2, 1, "", "害怕贵重的材料合成失败？一次购买3个混天符就再送你2个，5次合成必定成功，发送1条短信，2.00元/条，不含通信费。");
                    break;
                }
                case 2: {
                    if (upgradeUnlocked) {
                        return;
                    }
                    dialog.open(this, this.menuCursor2, 1, "", "升级太辛苦了？立即发送短信，即可获得永久双倍经验。2.00元/条 ，不含通信费，需发送短信1条，2.00元/条。");
                    break;
                }
                case 3: {
                    dialog.open(this, this.menuCursor2, 1, "", "练级太麻烦？轻轻松松升1级。2.00元/次，不含通信费，付费1次升1级，需发送短信1条。");
                    break;
                }
                case 4: {
                    dialog.open(this, this.menuCursor2, 1, "", "血气全满");
                    break;
                }
                default: {
                    break;
                }
            }
            this.applyMenuChoice();
        }
    }
    
    private void updateBack() {
        if (BaseCanvas.isKeyPressed(64)) {
            this.resumeGame();
            BaseCanvas.clearKeys();
        }
    }
    
    private static void saveSettings() {
        RecordWriter writer = null;
        try {
            writer = new RecordWriter("jsctgsmssms");
            writer.writeBoolean(upgradeUnlocked);
            writer.writeBoolean(storyFlagB);
            writer.writeBoolean(storyFlagC);
            writer.writeBoolean(paidFlag);
            writer.writeBoolean(storyFlagE);
            writer.writeInt(intSetting);
            writer.writeInt(payKind);
            writer.writeBoolean(extraFlag);
            writer.writeByte(byteSetting);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                writer.close();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }
    
    private static void loadSettings() {
        RecordReader reader = null;
        try {
            reader = new RecordReader("jsctgsmssms");
            upgradeUnlocked = reader.readBoolean();
            storyFlagB = reader.readBoolean();
            storyFlagC = reader.readBoolean();
            paidFlag = reader.readBoolean();
            storyFlagE = reader.readBoolean();
            intSetting = reader.readInt();
            payKind = reader.readInt();
            extraFlag = reader.readBoolean();
            byteSetting = reader.readByte();
            return;
        }
        catch (Exception ex) {}
        finally {
            try {
                reader.close();
            }
            catch (Exception ex2) {}
        }
    }
    
    private void applyMenuChoice() {
        if (dialog.isAccepted()) {
            this.resumeGame();
            switch (dialog.requestId) {
                case 0: {
                    Actor.player.money += 12000;
                    saveGame();
                    break;
                }
                case 1: {
                    for (int i = 0; i < 5; ++i) {
                        itemBag.addItem(146);
                    }
                    confirmingUse = true;
                    confirmingBuy = false;
                    choice = 0;
                    break;
                }
                case 2: {
                    upgradeUnlocked = true;
                    break;
                }
                case 3: {
                    Actor.player.level += 3;
                    Actor.player.applyLevel(Actor.player.level);
                    Actor.player.restoreHp();
                    Actor.player.restoreMp();
                    camera.setMode(3, Camera.mode);
                    Actor.setFocus(Actor.player);
                    for (int j = 0; j < nextFreeSlot; ++j) {
                        final Actor enemy;
                        if ((enemy = effects[j]) != null && enemy.animation != null && (enemy.animation.flags & 0x4) != 0x0 && enemy.kind != 0) {
                            enemy.alerted = true;
                            enemy.target = Actor.player;
                            enemy.chasing = true;
                            if (enemy.kind != 67) {
                                enemy.setAction(6);
                            }
                            else {
                                enemy.setAction(0);
                            }
                            enemy.setDelay(1000);
                        }
                    }
                    break;
                }
                case 4: {
                    Actor.player.restoreHp();
                    Actor.player.restoreMp();
                    break;
                }
                case 5: {
                    dirty2 = false;
                    Actor.player.setState(4, false);
                    Actor.player.setAction(0);
                    Actor.player.restoreHp();
                    Actor.player.restoreMp();
                    for (int k = 0; k < 10; ++k) {
                        itemBag.addItem(17);
                        itemBag.addItem(20);
                    }
                    dialog.open(this, 3, 1, "", "敌人是不是太厉害了？立即发送短信，人物级别飞涨3级，拥有无人匹敌的力量。2.00元/次，不含通信费，付费1次升3级，需发送短信1条。");
                    this.applyMenuChoice();
                    break;
                }
                case 6: {
                    extraFlag = true;
                    this.switchState(10, 0, null);
                    break;
                }
                case 7: {
                    GameScreen.storyFlagE = true;
                    GameScreen.payKind = 1;
                    break;
                }
            }
            saveSettings();
            return;
        }
        this.resumeGame();
        switch (dialog.requestId) {
            case 3: {
                camera.setMode(3, Camera.mode);
                Actor.setFocus(Actor.player);
                for (int l = 0; l < nextFreeSlot; ++l) {
                    final Actor enemy;
                    if ((enemy = effects[l]) != null && enemy.animation != null && (enemy.animation.flags & 0x4) != 0x0 && enemy.kind != 0) {
                        enemy.alerted = true;
                        enemy.target = Actor.player;
                        enemy.chasing = true;
                        if (enemy.kind != 67) {
                            enemy.setAction(6);
                        }
                        else {
                            enemy.setAction(0);
                        }
                        enemy.setDelay(1000);
                    }
                }
                break;
            }
            case 1: {
                confirmingUse = true;
                confirmingBuy = false;
                choice = 0;
                break;
            }
            case 5: {
                getInstance().switchState(34, 15, null);
                dirty2 = false;
                break;
            }
            case 6: {
                resetTransition();
                break;
            }
            case 7: {
                GameScreen.payKind = 0;
                break;
            }
        }
    }
    
    private void paintDebugInfo(final Graphics graphics) {
        if (System.currentTimeMillis() - this.lastFpsTime > 3000L) {
            this.lastFpsTime = System.currentTimeMillis();
            this.fpsCounter = 0;
        }
        ++this.fpsCounter;
        graphics.setClip(0, 0, 240, 320);
        if (Runtime.getRuntime().freeMemory() < this.peakMemory) {
            this.peakMemory = Runtime.getRuntime().freeMemory();
        }
        graphics.setColor(255);
        graphics.drawSubstring("-------------------------------------------------", 0, 0, 0, 0, 0);
        graphics.setColor(16711680);
        graphics.setFont(GameScreen.font);
        graphics.drawString(new StringBuffer().append("use").append(this.peakMemory / 1024L).append("KB").toString(), 0, 0, 0);
        graphics.drawString(new StringBuffer().append("free:").append(Runtime.getRuntime().freeMemory() / 1024L).append("KB").toString(), 0, 30, 0);
        graphics.drawString(new StringBuffer().append("map:").append(locationId).toString(), 0, 50, 0);
    }

    // Back to the main menu: no in-game overlay (dialog, marquee, message, text box, transition)
    // may stay up and hold the menu's keys.
    private void resetGame() {
        clearDialogMessage();
        clearMarquee();
        hideMessage();
        textBoxOpen = false;
        textBoxLines = null;
        menuReady = true;
        transitionType = -1;
        transitionActive = false;
        transitionDone = true;
        // The switch to the main menu releases the game menu, not the world: release the world
        // here, or the next new game finds its old mini map and never marks a cell.
        releaseAllData();
    }
}
