/*
 * Every draw goes through Graphics.drawRegion with anchor 0 taken as top-left; a null image or an
 * empty size draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the game's images onto one frame's Graphics: whole images, strip frames, regions, bitmap text.
public final class SpriteBatch {
   private final Graphics graphics;

   public SpriteBatch(Graphics graphics) {
      this.graphics = graphics;
   }

   /**
    * Lets callers pass 0 for the usual top-left placement.
    */
   private static int anchorOf(int anchor) {
      return anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor;
   }

   public final void drawImage(Image image, int x, int y, int transform, int anchor) {
      if (image != null) {
         this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchorOf(anchor));
      }
   }

   // Frames run left to right, then on in the next row of frameHeight.
   public final void drawFrame(int frame, Image image, int x, int y, int transform, int anchor, int frameWidth, int frameHeight) {
      if (image == null || frameWidth <= 0 || frameHeight <= 0) {
         return;
      }
      // At least one column, so an image narrower than a frame still maps frame 0 and never
      // divides by zero.
      int columns = Math.max(1, image.getWidth() / frameWidth);
      // Example: a 78 px wide strip of 26 px frames has 3 columns, so frame 4 is read at sx 26, sy
      // one frameHeight down.
      int sx = frame % columns * frameWidth;
      int sy = frame / columns * frameHeight;
      // A frame past the image's edge is skipped, since drawRegion rejects source areas outside
      // the image.
      if (sx + frameWidth <= image.getWidth() && sy + frameHeight <= image.getHeight()) {
         this.graphics.drawRegion(image, sx, sy, frameWidth, frameHeight, transform, x, y, anchorOf(anchor));
      }
   }

   public final void drawRegion(Image image, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
      if (image != null && width > 0 && height > 0) {
         this.graphics.drawRegion(image, sx, sy, width, height, transform, x, y, anchorOf(anchor));
      }
   }

   // Each character's cell is its index in charset along the font strip; the text is placed by anchor.
   public final void drawText(Image fontImage, String text, String charset, int x, int y, int cellWidth, int cellHeight, int anchor, int spacing, int transform) {
      int step = cellWidth + spacing;
      // No spacing after the last cell: 3 characters of 8 px with spacing 1 are 3 * 9 - 1 = 26 px
      // wide.
      int width = text.length() * step - spacing;
      anchor = anchorOf(anchor);
      if ((anchor & Graphics.RIGHT) != 0) {
         x -= width;
      } else if ((anchor & Graphics.HCENTER) != 0) {
         x -= width / 2;
      }
      if ((anchor & Graphics.BOTTOM) != 0) {
         y -= cellHeight;
      } else if ((anchor & Graphics.VCENTER) != 0) {
         y -= cellHeight / 2;
      }
      for (int i = 0; i < text.length(); i++) {
         // A character missing from charset draws nothing but still takes its step.
         int cell = charset.indexOf(text.charAt(i));
         if (cell >= 0) {
            drawFrame(cell, fontImage, x + i * step, y, transform, Graphics.TOP | Graphics.LEFT, cellWidth, cellHeight);
         }
      }
   }
}
