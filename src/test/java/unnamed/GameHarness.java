package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import game.Main;

import static org.junit.Assert.assertTrue;

// Starts game.Main headless in MicroEmulator once per JVM and drives it with key events.
public final class GameHarness {
   public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

   public static GameScreen start() {
      if (Main.instance == null) {
         System.setProperty("java.awt.headless", "true");
         org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "game.Main" });
         waitFor("the MIDlet starts", () -> Main.instance != null);
      }
      return Main.instance;
   }

   public static void waitFor(String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 20000;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
         sleep(20);
      }
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   // One key press as the emulator sends it: down, held over a few frames, up.
   public static void press(int keyCode) {
      Main.instance.keyPressed(keyCode);
      sleep(150);
      Main.instance.keyReleased(keyCode);
      sleep(100);
   }

   public static Object get(String name) {
      try {
         Field f = GameScreen.class.getDeclaredField(name);
         f.setAccessible(true);
         return f.get(Main.instance);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   // Calls the static method of `type` with that name and as many arguments, private or not.
   public static Object call(Class<?> type, String name, Object... args) throws Exception {
      for (java.lang.reflect.Method m : type.getDeclaredMethods()) {
         if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
            m.setAccessible(true);
            return m.invoke(null, args);
         }
      }
      throw new NoSuchMethodException(name);
   }

   public static int state() {
      return ((Integer) get("gameState")).intValue();
   }

   public static void waitForState(int state) {
      waitFor("state " + state + " (now " + state() + ")", () -> state() == state && !Main.instance.loading);
   }

   public static void select(int entry) {
      for (int i = 0; i < 20 && ((Integer) get("menuSelection")).intValue() != entry; i++) {
         press(((Integer) get("menuSelection")).intValue() > entry ? UP : DOWN);
      }
      assertTrue("menu entry " + entry + " in state " + state() + (GameScreen.textBoxOpen ? " under the text box" : ""),
            ((Integer) get("menuSelection")).intValue() == entry);
   }

   // True while the game thread still runs GameScreen.run.
   public static boolean gameThreadRuns() {
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
         for (StackTraceElement e : stack) {
            if (e.getClassName().equals("unnamed.GameScreen") && e.getMethodName().equals("run")) {
               return true;
            }
         }
      }
      return false;
   }

   // Whether toMainMenu answers the music prompt with music on.
   public static boolean musicOn;

   // From the logo through the music prompt (music left off unless musicOn) to the main menu.
   public static GameScreen toMainMenu() {
      GameScreen screen = start();
      waitForState(2);
      press(musicOn ? FIRE : RIGHT_SOFT);
      waitForState(4);
      return screen;
   }

   // A new game from the main menu, until location 0 has faded in, its tutorial ended.
   public static GameScreen newGameInWorld() {
      GameScreen screen = newGameWithTutorial();
      endTutorial();
      return screen;
   }

   // Holds a key down for a while (the world moves the player while a key is held).
   public static void hold(int keyCode, long millis) {
      Main.instance.keyPressed(keyCode);
      sleep(millis);
      Main.instance.keyReleased(keyCode);
      sleep(100);
   }

   // From the world: the left soft key opens the game menu, then OK on one of its five entries.
   public static void gameMenuEntry(int entry) {
      press(LEFT_SOFT);
      waitForState(20);
      while (GameScreen.menuCursor > entry) {
         press(UP);
      }
      while (GameScreen.menuCursor < entry) {
         press(DOWN);
      }
      press(FIRE);
   }

   // Walks the player with the arrow keys held, first across, then up or down, until it stands
   // within 3 px of (x, y) on each axis or something stops it.
   public static void walkTo(int x, int y) {
      walkAxis(true, x);
      walkAxis(false, y);
   }

   private static void walkAxis(boolean across, int to) {
      int from = across ? Actor.player.posX : Actor.player.posY;
      if (Math.abs(from - to) <= 3) {
         return;
      }
      int key = across ? (to < from ? LEFT : RIGHT) : (to < from ? UP : DOWN);
      Main.instance.keyPressed(key);
      long still = System.currentTimeMillis();
      int last = from;
      while (true) {
         sleep(10);
         int now = across ? Actor.player.posX : Actor.player.posY;
         if (Math.abs(now - to) <= 3 || (to - now) * (to - from) < 0) {
            break;
         }
         if (now != last) {
            last = now;
            still = System.currentTimeMillis();
         } else if (System.currentTimeMillis() - still > 1000) {
            break;
         }
      }
      Main.instance.keyReleased(key);
      sleep(100);
   }

   // From location 0 up the way north, until the fade-out toward location 4 has begun.
   public static void walkOutNorth() {
      walkTo(192, 300);
      walkTo(192, 62);
      Main.instance.keyPressed(UP);
      waitFor("the fade-out", () -> GameScreen.transitionActive && GameScreen.transitionType == 1);
      Main.instance.keyReleased(UP);
   }

   // A new game from the main menu until location 0 has faded in, its tutorial left running.
   public static GameScreen newGameWithTutorial() {
      GameScreen screen = toMainMenu();
      select(0);
      press(FIRE);
      waitForState(10);
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      return screen;
   }

   // Ends a new game's tutorial as its last step does (mode -2, no marquee), for tests of the
   // world that do not play it; nothing when none runs.
   public static void endTutorial() {
      if (Actor.mode == -2) {
         return;
      }
      // the step's text is the last thing showMarquee sets; the world then waits for a key
      waitFor("the tutorial's first step", () -> GameScreen.marqueeActive && GameScreen.marqueeText != null);
      sleep(50);
      Actor.mode = -2;
      GameScreen.clearMarquee();
      sleep(100);
   }

   // Units of item type id held in itemBag.
   public static int held(int id) {
      return GameScreen.itemBag.count(GameScreen.itemTypes[id]);
   }

   // The colour at (x, y) of one frame of the current screen painted off screen.
   public static int pixel(int x, int y) {
      javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(240, 320);
      javax.microedition.lcdui.Graphics g = frame.getGraphics();
      Main.instance.paintScreen(Main.instance.createPainter(g), g);
      int[] rgb = new int[1];
      frame.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   // Waits until the payment dialog is on the display and the game has been told it is hidden
   // (a late hideNotify would pause the world after the answer), then answers it with the key
   // given (LEFT_SOFT yes, RIGHT_SOFT no); the game thread goes on once it is answered.
   public static void answerPayment(int key) {
      final DialogBox dialog = Main.instance.dialog;
      waitFor("the payment dialog", () -> dialog.isShown() && GameScreen.hidden);
      dialog.keyPressed(key);
      sleep(300);
   }

   // A new game without its tutorial, then from the save point's menu (进入鬼集) to the 鬼集
   // market, location 87, until it has faded in.
   public static GameScreen toMarket() {
      GameScreen screen = newGameInWorld();
      marketFromSavePoint(screen);
      return screen;
   }

   // From location 0: the save point's menu (进入鬼集) to the market, until it has faded in.
   public static void marketFromSavePoint(GameScreen screen) {
      walkTo(70, 445);
      press(FIRE);
      waitForState(33);
      press(DOWN);
      press(DOWN);
      press(FIRE);
      waitFor("the market", () -> GameScreen.locationId == 87 && state() == 10 && !screen.loading);
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
   }

   // On the music setting (7) with music off: OK turns it on, OK again turns it off.
   public static void toggleMusicOnAndOff() {
      press(FIRE);
      waitFor("music on", () -> GameScreen.musicEnabled);
      press(FIRE);
      waitFor("music off", () -> !GameScreen.musicEnabled);
   }
}
