/*
 * Wraps a Graphics in a new SpriteBatch on each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenFactory {
   public static SpriteBatch create(Graphics graphics) {
      return new SpriteBatch(graphics);
   }
}
