package unnamed;

import game.Main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// 游戏画布类，负责游戏的主循环和用户界面
public final class GameScreen extends BaseCanvas implements Runnable {
   // 游戏主类实例
   public Main main;
   // 暂停标志
   public boolean paused;
   public boolean needsRedraw2;
   public boolean exitRequested;
   public boolean newGame;
   public boolean isVisible;
   public boolean dirty2;
   public boolean running;
   public static boolean saved;
   public static boolean isFirstRun = false;
   public static Font smallFont = Font.getFont(0, 0, 8);
   // 当前使用的字体
   public static Font font;
   // 汉字宽度
   public static final int charWidth;
   // 字母宽度
   public static final int numberWidth;
   // 行高
   public static final int lineHeight;
   public static final int digitWidth;
   public static final int iconHalf;
   // 当前游戏状态
   private int gameState;
   // 切换前的游戏状态
   private int menuIndex3;
   // 要切换到的游戏状态
   private int loadTarget;
   /**
    * Arguments given to handleAction for the target state.
    */
   private Object[] menuArgs;
   // 底部提示文字的滚动X坐标
   public static int scrollX;
   // 状态标志位
   public int flags;
   /**
    * Set at the end of every handleAction.
    */
   public boolean loadingDone;
   // 是否在加载中
   public boolean loading;
   /**
    * From bit 0x1 of handleAction. Only then are the loading bar and its text drawn.
    */
   public boolean threaded;
   // 加载进度
   public int loadProgress = 0;
   public int loadStep = 1;
   public static int loadMax;
   public static int barY;
   public static final int[] menuItems;
   public int counter;
   public static final int[] menuCodes;
   public int menuSelection;
   public static boolean textReady;
   public static int mergeCount;
   public static int mode;
   public static int pendingAction;
   public static int holdTicks;
   public static boolean idle;
   public Inventory defaultBag;
   public static int tab;
   private static boolean pauseLocked;
   public static ShopItem[] items;
   public int screenIndex;
   public int[] slots = new int[4];
   // 底部提示文字是否在滚动
   public static boolean busy;
   public String message;
   public boolean timed;
   public boolean closing;
   public boolean closable;
   public int messageTimer;
   public int messageX;
   public int messageY;
   public static final String[] menuItems2;
   public static final int modeTown;
   public static final int modeField;
   public static final int modeStore;
   public static int menuCursor;
   public static boolean locked;
   public static int animFrame;
   public static int menuIndex;
   public static final String[] menuNames;
   public boolean hasType1 = false;
   public boolean hasType0 = false;
   public boolean hasType2 = false;
   public static Inventory inventory;
   public static Inventory activeMember;
   public static int cursorIndex;
   public static int lastAction;
   public static boolean cursorActive;
   public static int pendingCount;
   public static ObjectList equipSlots;
   public final int[] backgroundIds = { 11 };
   public boolean inMainList;
   public static int selectedIndex;
   public static int pageOffset;
   public static int returnPage;
   public static boolean inSpellMode;
   public static Equipment[] itemTypes;
   public static ShopItem[] magicSpells;
   public static ObjectList bag;
   public static short[] eventFlags;
   // 音乐播放器数组
   public static Player[] musicPlayers;
   public static boolean musicEnabled;
   public static int currentMusicTrack;
   public static int currentLoopCount;
   public static long lastMusicTime;
   public static boolean musicMuted;
   public static byte[] sceneData;
   public static int sceneCount;
   public static byte[] sceneTable;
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
   public static int mapVariant;
   public static int mapFlags;
   public static Actor focusUnit;
   public static boolean battleActive;
   public static boolean inShop;
   public static boolean inDialog;
   public static Image[] animationImages;
   public static Animation[] animations;
   public static int animationCount;
   public static int[] animationSizes;
   public static Actor[] activeSprites;
   public static Actor[] effects;
   public static int cursorX;
   public static int activeCount;
   public static int cursorMax;
   public static int entityCount;
   public static int pendingUnits;
   public static boolean dialogShown;
   public static String messageTitle;
   public static String[] menuItems3;
   public static int menuSelection2;
   public static int menuOffset;
   public static boolean gameReady;
   public static final int menuRowHeight;
   public static int menuPad;
   public static final int panelHeight;
   public static final int panelY;
   public static final byte[] keyCodes;
   public static Actor messageSprite;
   public static boolean messageOnTop;
   public static boolean busy2;
   public static boolean mapLoaded;
   public static int speedMul;
   public static int speedAdd;
   public static Camera camera;
   public static Actor focusSprite;
   public static boolean dirty;
   public static int mapIndex;
   public static short[][] mapTiles;
   public static boolean[][][] fogMap;
   public static int mapColumns;
   public static int mapRows;
   public static int viewX;
   public static int viewY;
   public static Image mapImage;
   public static int mapScrollX;
   public static int mapScrollY;
   public static Inventory bag2;
   public static Inventory storeBag;
   public static int locationId;
   public static int currentSlot;
   public static int slotOffset;
   public static int cursorX2;
   public static int cursorY;
   public static int cursorZ;
   public static int savedExp;
   public static int savedGold;
   public static int savedExp2;
   public static int savedMaxHp;
   public static int savedFlags;
   public static short savedStr;
   public static short savedArmor;
   public static short savedAgi;
   public static short savedInt;
   public static int savedSeed;
   public static int savedHpMax;
   public static int savedMpMax;
   public static int savedPrevSlot;
   public static int tileShiftX;
   public static int tileShiftY;
   public static boolean useTileImage;
   public static short[][][] mapData;
   public static Image[] tiles;
   public static byte[] planeImageLoaded;
   public static boolean needsRedraw;
   public static int planeCount;
   public static short[] planeIds;
   public static short[] planeOffsets;
   public static byte[] planeFlags;
   public static byte[] planeData;
   public static byte[] planeLayout;
   public static Image bufferImage;
   public static Graphics bufferGraphics;
   public static SpriteBatch currentPainter;
   public static int tileSheetWidth;
   public static int tileSheetHeight;
   public static int mapRows2;
   public static int mapCols;
   public static int tileWidth;
   public static int tileHeight;
   public static int scrollRows;
   public static int scrollCols;
   public static int viewRows;
   public static int viewCols;
   public static int clipLeft;
   public static int clipRight;
   public static int clipTop;
   public static int clipBottom;
   public static int altMapHeight;
   public static int altMapWidth;
   public static int cellWidth;
   public static int cellHeight;
   public static int cellX;
   public static int cellY;
   public static int menuTimer;
   public static boolean menuDone;
   public static int menuPage;
   public static int menuIndex2;
   public static int saveState;
   public static String[] menuItems4;
   public static final Image[] imageCache;
   public static boolean hidden;
   public static byte[] recordData;
   public static int musicTrackCount;
   public static byte hintCount;
   public static byte hintLevel;
   public static final int[] hintCode;
   public static int[] keyHistory;
   public static final int[][] slotPositions;
   public static final String[] equipMenuNames;
   public static int equipCursor;
   public static boolean dialogOpen;
   public static boolean busy3;
   public static boolean confirmingMerge;
   public static boolean confirmingBuy;
   public static boolean confirmingUse;
   public static boolean craftAllowFail;
   public static boolean finishMerge;
   public static int blinkTimer;
   public static boolean canAutoMerge;
   public static byte choice;
   public static boolean exitPending;
   public static MergeRecipe[] recipes;
   public String[] helpTexts = { "2.4.6.8键:控制人物移动^确认键.5键:攻击^", "*.#键:切换快捷栏^左右软键:菜单及暂停^",
         "-菜单界面-^2.4.6.8键:选择^确认键.5键:确认^",
         "-合成-^在鬼集的商人处，可以用从敌人身上搜集来的废物合成强力装备。", "-合成-^合成材料“方解石”是十分稀有的。^",
         "-合成-^合成成功率并不是100%，越好的东西，越有可能失败。^", "-合成-^合成失败是会损失合成材料的，包括参与合成的装备。^",
         "-技能升级-^鬼集的尸二哥会教你所有技能,当然贪财的他不会免费教你 。^", "-技能升级-^技能等级越高，伤害越高。^",
         "-道具购买-^药品和装备商人都在鬼集，多准备些药品，以备不时之需。^", "-必杀技提示-^连击12次，就可以释放全屏必杀技。^",
         "-存储-^路边的墓碑就是存储点，遇到了一定要存哦。", "-设置快捷键-^角色信息=〉快捷=〉要定义的道具或技能=〉快捷键位=〉具体技能或道具^",
         "-装备-^角色信息=〉状态=〉装备位置=〉具体装备^" };
   public String[] textLines = null;
   public byte textIndex;
   public static int textY;
   public static boolean marqueeActive;
   public static boolean marqueeDone;
   public static String marqueeText;
   public static int actionCount;
   // 底部提示栏高度
   public static final int marqueeHeight;
   // 底部提示栏Y坐标
   public static final int marqueeY;
   private static int blinkTick;
   public static String[] textLines2;
   public static int lineHeight2;
   public static int textHeight;
   public static boolean menuReady;
   public static boolean gameOver;
   public static int textScroll;
   public static boolean clearBackground;
   public static Image logoImage;
   public static boolean autoAdvance;
   public static boolean blinkOn;
   public static String[] pauseMenuItems;
   public static boolean upgradeUnlocked;
   public static boolean storyFlagB;
   public static boolean storyFlagC;
   public static boolean paidFlag;
   public static boolean storyFlagE;
   public static int payKind;
   public static boolean extraFlag;
   public static byte byteSetting;
   public static int intSetting;
   // 对话框
   public DialogBox dialog;
   public boolean[] keyStates = new boolean[10];
   public int menuCursor2;
   public static final int menuWidth;
   public static final int menuHeight;
   /**
    * peakMemory starts at the total heap size when the canvas is built.
    */
   public long lastFpsTime;
   public int fpsCounter;
   public long peakMemory;
   // 是否显示调试信息
   public static boolean showDebug;

   static {
      Font.getDefaultFont();
      font = smallFont;
      charWidth = font.charWidth('中');
      numberWidth = font.charWidth('A');
      // When the font is exactly as tall as a CJK glyph is wide, 2 px are added so lines do not
      // touch. Otherwise the font height is used as is.
      lineHeight = charWidth == font.getHeight() ? charWidth + 2 : font.getHeight();
      "力防灵体躲闪暴击护武经验气血等级金".length();
      // Integer division over the 11 characters of the string: 88 / 11 = 8 px per digit.
      digitWidth = 88 / "1234567890/".length();
      // Integer division over the 9 characters of the string: 153 / 9 = 17.
      iconHalf = 153 / "合计价格金钱持有数".length();
      // Full value of the loading bar. handleAction jumps straight to it when loading is not
      // threaded.
      loadMax = 250;
      barY = 269;
      menuItems = new int[] { 7 };
      menuCodes = new int[] { 63, 5, 6, 14 };
      idle = true;
      busy = false;
      menuItems2 = new String[] { "返回游戏", "返回菜单", "角色信息", "迷你地图", "设置" };
      // modeTown is the number of pause menu items, 5.
      modeTown = menuItems2.length;
      // Wide enough for five CJK characters plus a 2 px border.
      modeField = charWidth * 5 + 2;
      // One line per menu item plus 2 px. With lineHeight 14 this is 14 * 5 + 2 = 72.
      modeStore = lineHeight * modeTown + 2;
      animFrame = 0;
      menuNames = new String[] { "装备", "技能", "道具", "快捷" };
      inventory = new Inventory(5);
      equipSlots = new ObjectList(8);
      bag = new ObjectList();
      eventFlags = new short[200];
      currentMusicTrack = 0;
      currentLoopCount = -1;
      cursorMax = 255;
      gameReady = true;
      // Integer division: lineHeight 14 gives 2 rows, and any lineHeight over 34 gives 0.
      menuRowHeight = 34 / lineHeight;
      menuPad = charWidth * 4 + 4;
      panelHeight = lineHeight + 4;
      // The panel's bottom edge sits at y = 273.
      panelY = 273 - panelHeight;
      keyCodes = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, -1 };
      mapLoaded = true;
      speedMul = -1;
      bag2 = new Inventory();
      storeBag = new Inventory();
      locationId = 0;
      currentSlot = 87;
      cursorX2 = -1;
      cursorY = -1;
      cursorZ = -1;
      savedHpMax = -1;
      savedMpMax = -1;
      savedPrevSlot = 0;
      useTileImage = false;
      menuDone = true;
      menuItems4 = new String[] { "返回游戏", "存储", "进入鬼集" };
      // One cache slot per ImageList entry, so image ids index both arrays.
      imageCache = new Image[ImageList.entries.length];
      hintCode = new int[] { 4, 4, 8, 8, 1, 2, 1, 2, 16384, 32768 };
      // One history slot per hintCode entry, 10 in all.
      keyHistory = new int[hintCode.length];
      slotPositions = new int[][] { { 14, 48 }, { 88, 90 }, { 24, 149 } };
      equipMenuNames = new String[] { "道具", "技能" };
      equipCursor = 0;
      dialogOpen = false;
      busy3 = false;
      confirmingMerge = false;
      confirmingBuy = false;
      confirmingUse = false;
      craftAllowFail = false;
      finishMerge = false;
      blinkTimer = 0;
      canAutoMerge = false;
      choice = 0;
      exitPending = false;
      textY = 130;
      marqueeDone = true;
      actionCount = 0;
      marqueeHeight = lineHeight + 4;
      // The marquee bar fills the bottom of the 320-pixel-high screen.
      marqueeY = 320 - marqueeHeight;
      blinkTick = 0;
      menuReady = true;
      pauseMenuItems = new String[] { "购买金钱", "购买混天符", "双倍经验" };
      payKind = 0;
      extraFlag = false;
      byteSetting = 0;
      intSetting = 0;
      // Same width rule as modeField: five CJK characters plus 2 px.
      menuWidth = charWidth * 5 + 2;
      // One line per purchase item, 3 here, plus 2 px.
      menuHeight = lineHeight * pauseMenuItems.length + 2;
      showDebug = false;
   }

   public static GameScreen getInstance() {
      // 获取游戏画布单例实例
      return Main.instance;
   }

   // 构造函数
   public GameScreen(Main mainApp) {
      super(6, 7);

      this.lastFpsTime = 0L;
      this.fpsCounter = 0;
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
      // Settings, scene flags and the data tables are filled before the thread starts and before
      // the first state switch.
      loadSettings();
      clearSceneFlags();
      loadItemProperties();
      loadMixtures();
      loadMagicSpells();
      // 禁用按键输入
      BaseCanvas.setKeysEnabled(false);

      new Thread(this).start();

      // The first switch goes to state 1 with only bit 0x4: no background loading, no release,
      // just resetCounter. The bar is set to full.
      handleAction(1, 4, null);
   }

   // 切换到指定状态，flagBits决定是否释放旧状态、初始化新状态等
   public final void handleAction(int action, int flagBits, Object[] args) {
      BaseCanvas.beginUpdate();
      // Kept so later code can see which bits this switch asked for.
      this.flags = flagBits;
      if ((flagBits & 0x8) != 0) {
         this.restartMusic();
      }
      // 重置滚动位置
      scrollX = 0;

      this.loadTarget = action;
      // 记录切换前的状态
      this.menuIndex3 = this.gameState;
      this.threaded = (flagBits & 0x1) != 0;
      this.menuArgs = args;
      this.startLoadingThread();
      if ((flagBits & 0x2) != 0) {
         // 释放旧状态的资源
         this.loadStage(this.menuIndex3);
      }
      if ((flagBits & 0x4) != 0) {
         this.initTimer();
      }
      // Without bit 0x1 the bar is set straight to full (loadMax, 250), so nothing is left to
      // count up.
      if (!threaded) {
         loadProgress = loadMax;
      }
      // This is set only after release and init have returned. Init exceptions are caught inside
      // initTimer, so a failing init still gets here.
      this.loadingDone = true;
   }

   // 根据目标状态执行初始化
   private void initTimer() {
      // Exceptions from any init are printed and swallowed so a failed init does not escape
      // handleAction. The listed states that only break have no init step, and 32 and 38 share
      // one.
      try {
         switch (this.loadTarget) {
            case 1:
               this.resetCounter();
               return;
            case 2:
               this.loadMenuPage();
               return;
            case 3:
               this.loadSpecialMenu();
               return;
            case 4:
               this.resetMenuIndex();
               return;
            case 5:
               this.showAboutText();
               return;
            case 6:
               this.loadTownMenu();
               return;

            case 7:
               this.loadFieldMenu();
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
               resetGameState();
               return;
            case 20:
               initMainMenu();
               return;
            case 21:
               initSubMenu();
               return;
            case 22:
               resetPanelState();
               return;

            case 24:
               initPartyTarget();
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
               showCredits();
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
   private void loadStage(int stage) {
      // The default label sits in the middle, but cases 32, 34 and 36 after it still match
      // normally. States with no case release nothing, yet the gc call below still runs.
      switch (stage) {
         case 1:
            this.loadItemsPage();
            break;
         case 2:
            this.loadSkills();
            break;
         case 3:
            this.loadEquipPage();
            break;
         case 4:
            this.loadBattle();
            break;

         case 5:
            this.loadTown();
            break;

         case 6:
            this.loadBank();
            break;
         case 7:
            this.loadChest();
            break;
         case 10:
            this.loadEnding();
            break;
         case 20:
            loadCommonImages();
            break;
         case 21:
            unloadResources();
            break;
         default:
            break;
         case 32:
            activate();
            break;
         case 34:
            unloadCredits();
            break;
         case 36:
            releaseAssets();
            break;

      }
      // 垃圾回收
      System.gc();
   }

   private static void loadCommonImages() {
      loadSetting(11);
      loadSetting(13);
      loadSetting(28);
   }

   // 按键处理，按当前状态分发
   private void updateScreen() {
      // 结束更新
      BaseCanvas.endUpdate();
      // Input goes to the first overlay that applies, in this order: pause, loading, modal
      // message, dialog, marquee, transition, game-over. Only when none apply is it sent to the
      // current state. While loading, keys are ignored.
      if (paused) {
         if (!needsRedraw2) {
            updateMenu();
         } else {
            updateBack();
         }
         return;
      } else if (loading) {
         return;
      } else if (closing && closable) {
         checkMessageDismiss();
         return;
      } else if (dialogShown) {
         scrollMessage();
         return;
      } else if (marqueeActive) {
         handleInput2();
         return;
      } else if (busy2) {
         return;
      } else if (gameOver) {
         handleAnyKey();
         return;
      }

      switch (gameState) {
         case 1:
            return;
         case 2:
            this.handleMusicKey();
            return;
         case 3:
            this.handleBackKey();
            return;
         case 4:
            this.handleMenuInput();
            return;
         case 5:
            this.handleHelpKey();
            return;
         case 6:
            this.updateFieldMode();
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
            this.updateMainMenu();
            return;
         case 21:
            this.updateSubMenu();
            return;
         case 22:
            this.updateEquipment();
            return;
         case 24:
            this.updateEquipInput();
            return;
         case 25:
            this.updateEquipPage();
            return;
         case 27:
            this.updateShopPage();
            return;
         case 28:
            this.handleItemInput();
            return;
         case 30:
            this.handleMainInput();
            return;
         case 31:
            this.handleEquipInput();
            return;
         case 32:
            this.handleInput();
            return;
         case 33:
            this.updateMenu2();
            return;
         case 34:
            this.updatePause();
            return;
         case 36:
            this.updateShop();
            return;
         case 37:
            this.handleSubMenuKey();
            break;

      }
   }

   // 逻辑更新，按当前状态分发
   private void updateState() {
      // Pause freezes all logic. Loading advances only the bar, and a modal message (closable)
      // blocks state logic.
      if (paused) {
         return;
      }
      if (loading) {
         tickLoadingBar();
         return;
      }
      if (busy2) {
         updateTransition();
         return;
      } else if (closing && closable) {
         tickMessage();
         return;
      } else if (gameOver) {
         scrollText();
         return;
      }
      switch (gameState) {

         case 1:
            this.advanceCounter();
            break;
         case 5:
            this.handleSaveKey();
            break;
         case 6:
            this.updateLoading();
            break;
         case 10:
            // Two timed phases share one counter: page 0 moves to page 2 after 20 ticks, then page
            // 2 moves to page 1 and sets menuDone. Both checks run in the same tick, so the
            // counter restarts at 1, not 0, after the first switch. From page 0 this takes 39
            // ticks in all.
            if (menuPage == 0) {
               menuTimer++;
               if (menuTimer >= 20) {
                  menuPage = 2;
                  menuTimer = 0;
               }
            }

            if (menuPage == 2) {
               menuTimer++;
               if (menuTimer >= 20) {
                  menuDone = true;
                  menuTimer = 0;
                  menuPage = 1;
               }
            }

            // Reaching this return skips the non-modal message tick at the end of the method, so
            // in state 10 that message only advances on ticks where every readiness flag is set.
            if (mapLoaded && menuDone && gameReady && marqueeDone && idle && menuReady && !gameOver) {
               checkPayment();
               break;
            }
            return;
         case 32:
            if (marqueeDone) {
               actionCount++;
               // actionCount is only reset when the action fires, so while Actor.blocked holds it
               // keeps climbing past 10 and fires on the first unblocked tick.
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
      // A non-modal message ticks after the state logic rather than instead of it.
      if (closing && !closable) {
         tickMessage();
      }
   }

   // 绘制当前画面
   public final void paintScreen(SpriteBatch batch, Graphics graphics) {
      graphics.setFont(font);
      // The clip is reset to the full 240x320 screen every frame, so a clip left by the previous
      // frame cannot cut off drawing.
      graphics.setClip(0, 0, 240, 320);

      if (paused) {
         if (!needsRedraw2) {
            drawPauseMenu(batch, graphics);
         } else {
            paintPaused(batch, graphics);
         }
         return;
      }
      if (loading) {
         // A non-threaded load draws nothing while loading is set.
         if (threaded) {
            drawLoadingBar(batch, graphics);
            drawTextLines(batch, graphics);
            if (showDebug) {
               paintDebugInfo(graphics);
            }
         }
         return;
      }
      if (closing && closable) {
         // 渲染消息对话框
         paintMessage(batch, graphics);
         return;
      }
      // The drawing order sets the stacking: state, transition, game-over info, non-modal message,
      // footer, marquee, ticker, then debug text on top.
      switch (gameState) {
         case 1:
            drawTitle(graphics);
            break;
         case 2:
            this.drawSplash(batch, graphics);
            break;
         case 3:
            this.drawTitleScreen(batch, graphics);
            break;
         case 4:
            drawMenu(batch, graphics);
            break;
         case 5:
            this.drawHelp(batch, graphics);
            break;
         case 6:
            this.drawBattle(batch, graphics);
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
            this.paintMainMenu(batch, graphics);
            break;
         case 22:
            this.paintEquipment(batch, graphics);
            break;
         case 24:
            this.paintStatus(batch, graphics);
            break;

         case 25:
            this.drawEquipPage(batch, graphics);
            break;

         case 28:
            this.drawInventoryPage(batch, graphics);
            break;

         case 27:
            this.drawShopPage(batch, graphics);
            break;
         case 30:
            this.drawItemList(batch, graphics);
            break;

         case 31:
            this.drawUsePrompt(batch, graphics);
            break;
         case 32:
            this.paintScreen2(batch, graphics);
            break;
         case 33:
            this.drawSaveMenu(batch, graphics);
            break;
         case 34:
            this.drawExit(batch, graphics);
            break;
         case 36:
            this.paintShop(batch, graphics);
            break;
         case 37:
            this.drawSubMenu(batch, graphics);
            break;
         default:
            break;

      }
      drawTransition(graphics);

      if (gameOver) {
         drawInfo(batch, graphics);
         if (this.gameState == 10) {
            // blinkTimer runs 1..10, then wraps to 0, an 11-frame cycle. With % 10 < 5 the icon
            // shows at 0-4 and 10, which is 6 of every 11 frames.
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
      if (closing && !closable) {
         // 渲染消息对话框
         paintMessage(batch, graphics);
      }
      drawFooter(batch, graphics);

      drawMarquee(graphics);

      // 底部滚动提示文字
      if (busy) {
         // The ticker moves 6 px per painted frame, so its speed follows the paint rate, not
         // updateState.
         scrollX -= 6;
         // Once the whole text has passed the left edge, it restarts at x = 240, is cleared, and
         // scrolling stops.
         if (scrollX + font.stringWidth(Actor.tickerText) < 0) {
            scrollX = 240;
            Actor.tickerText = "";
            busy = false;
         }
         graphics.setColor(0);
         graphics.fillRect(0, marqueeY, 239, marqueeHeight);
         // Black fill, grey outline, white text, as plain RGB values.
         graphics.setColor(13027014);
         graphics.drawRect(0, marqueeY, 239, marqueeHeight);
         graphics.setColor(16777215);

         // Anchor 20 is TOP|LEFT. The 2 px offset keeps the text inside the outline.
         graphics.drawString(Actor.tickerText, 2 + scrollX, marqueeY + 2, 20);
      }

      if (showDebug) {
         paintDebugInfo(graphics);
      }

   }
}
