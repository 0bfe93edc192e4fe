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

   public static int state() {
      return ((Integer) get("gameState")).intValue();
   }

   public static void waitForState(int state) {
      waitFor("state " + state + " (now " + state() + ")", () -> state() == state && !Main.instance.loading);
   }

   public static void select(int entry) {
      while (((Integer) get("menuSelection")).intValue() > entry) {
         press(UP);
      }
      while (((Integer) get("menuSelection")).intValue() < entry) {
         press(DOWN);
      }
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

   // From the logo through the music prompt (music left off) to the main menu.
   public static GameScreen toMainMenu() {
      GameScreen screen = start();
      waitForState(2);
      press(RIGHT_SOFT);
      waitForState(4);
      return screen;
   }
}
