/*
 * Walks the text once, keeping the current line in a buffer and summing its width from the font's
 * character widths; finished lines gather in a Vector that is copied into the returned array.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

// Splits text into lines at the break character and wherever a line would pass the width.
public final class TextWrap {
   public static String[] wrap(String text, Font font, int width, char lineBreak) {
      Vector lines = new Vector();
      StringBuffer line = new StringBuffer();
      int lineWidth = 0;
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         // The break character is dropped, so two in a row give an empty line.
         if (c == lineBreak) {
            lines.addElement(line.toString());
            line.setLength(0);
            lineWidth = 0;
            continue;
         }
         int w = font.charWidth(c);
         // The length check lets a character wider than width stand alone on a line instead of
         // pushing an empty line first.
         if (lineWidth + w > width && line.length() > 0) {
            lines.addElement(line.toString());
            line.setLength(0);
            lineWidth = 0;
         }
         line.append(c);
         lineWidth += w;
      }
      if (line.length() > 0) {
         lines.addElement(line.toString());
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
