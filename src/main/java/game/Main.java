/*
 * Starts the game: the first startApp builds the one GameScreen, and each later start shows that
 * same screen again and turns key input back on.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.GameScreen;

// The MIDlet: creates the one GameScreen and shows it.
public final class Main extends MIDlet {
   public static GameScreen instance;

   protected void startApp() {
      // A resume after a pause keeps the existing screen and its state.
      if (instance == null) {
         instance = new GameScreen(this);
      }
      Display.getDisplay(this).setCurrent(instance);
      BaseCanvas.setKeysEnabled(true);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public final void quit() {
      destroyApp(true);
      notifyDestroyed();
   }
}
