package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Full-screen canvas base: turns key codes into the game's key bits and keeps them per frame.
public abstract class BaseCanvas extends Canvas {
   // Keys pressed during the last frame, handed to the game by endUpdate.
   public static int pressedKeys;
   private static int heldKeys;
   private static int releasedKeys;
   private static int pressedSince;
   private static int releasedSince;
   private static boolean keysEnabled = true;
   private final int leftSoftKey;
   private final int rightSoftKey;

   public BaseCanvas(int leftSoftKey, int rightSoftKey) {
      this.leftSoftKey = -leftSoftKey;
      this.rightSoftKey = -rightSoftKey;
   }

   public abstract SpriteBatch createPainter(Graphics graphics);

   public abstract void paintScreen(SpriteBatch batch, Graphics graphics);

   protected final void paint(Graphics graphics) {
      paintScreen(createPainter(graphics), graphics);
   }

   // 1 left, 2 right, 4 up, 8 down, 16 fire/5, 32/64 soft keys, 256..2048 keys 2/4/6/8,
   // 4096..32768 keys 1/3/7/9, 65536 key 0, 524288 '*', 1048576 '#'.
   private int keyBit(int keyCode) {
      if (keyCode == leftSoftKey) {
         return 32;
      }
      if (keyCode == rightSoftKey) {
         return 64;
      }
      switch (keyCode) {
         case -1:
            return 4;
         case -2:
            return 8;
         case -3:
            return 1;
         case -4:
            return 2;
         case -5:
         case '5':
            return 16;
         case '2':
            return 256;
         case '4':
            return 512;
         case '6':
            return 1024;
         case '8':
            return 2048;
         case '1':
            return 4096;
         case '3':
            return 8192;
         case '7':
            return 16384;
         case '9':
            return 32768;
         case '0':
            return 65536;
         case '*':
            return 524288;
         case '#':
            return 1048576;
         default:
            return 0;
      }
   }

   protected void keyPressed(int keyCode) {
      int bit = keyBit(keyCode);
      synchronized (BaseCanvas.class) {
         if (keysEnabled) {
            heldKeys |= bit;
            pressedSince |= bit;
         }
      }
   }

   protected void keyReleased(int keyCode) {
      int bit = keyBit(keyCode);
      synchronized (BaseCanvas.class) {
         heldKeys &= ~bit;
         releasedSince |= bit;
      }
   }

   public static void setKeysEnabled(boolean enabled) {
      keysEnabled = enabled;
      if (!enabled) {
         clearKeys();
      }
   }

   // A state switch drops the frame's key edges, so the key that caused it acts only once.
   public static void beginUpdate() {
      pressedKeys = 0;
      releasedKeys = 0;
   }

   // Takes the edges gathered since the last input pass as this frame's.
   public static synchronized void endUpdate() {
      pressedKeys = pressedSince;
      releasedKeys = releasedSince;
      pressedSince = 0;
      releasedSince = 0;
   }

   public static boolean isKeyPressed(int bits) {
      return (pressedKeys & bits) != 0;
   }

   public static boolean isHeld(int bits) {
      return (heldKeys & bits) != 0;
   }

   public static boolean isReleased(int bits) {
      return (releasedKeys & bits) != 0;
   }

   public static synchronized void clearKeys() {
      pressedKeys = 0;
      heldKeys = 0;
      releasedKeys = 0;
      pressedSince = 0;
      releasedSince = 0;
   }
}
