package unnamed;

import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// The payment dialog: shows its offer full screen and blocks the game thread until answered.
public final class DialogBox extends Canvas {
   // The request of the last answer, -1 once a state switch has passed it by.
   public int requestId = -1;
   private final Main main;
   private String[] lines;
   private boolean accepted;
   private boolean answered;
   private int answer;

   public DialogBox(Main main, GameScreen screen, boolean[] keyStates) {
      this.main = main;
   }

   // Shows text until yes or no; a yes sends messageCount SMS, each counted in byteSetting.
   public final void open(GameScreen caller, int id, int messageCount, String title, String text) {
      this.requestId = id;
      this.accepted = false;
      this.lines = TextWrap.wrap(title.length() > 0 ? title + "^" + text : text, GameScreen.font, 230, '^');
      synchronized (this) {
         this.answer = 0;
         Display.getDisplay(this.main).setCurrent(this);
         this.repaint();
         while (this.answer == 0) {
            try {
               this.wait();
            } catch (InterruptedException e) {
               return;
            }
         }
      }
      if (this.answer == 1) {
         int sent = 0;
         while (sent < messageCount && SmsBilling.send()) {
            sent++;
            GameScreen.byteSetting++;
         }
         this.accepted = sent == messageCount;
      }
      this.answered = true;
      BaseCanvas.clearKeys();
      Display.getDisplay(this.main).setCurrent(caller);
   }

   // True once for a paid answer; the call after a switch that follows no answer forgets it.
   public final boolean isAccepted() {
      if (!this.answered) {
         this.requestId = -1;
      }
      this.answered = false;
      boolean result = this.accepted;
      this.accepted = false;
      return result;
   }

   protected final void keyPressed(int keyCode) {
      synchronized (this) {
         if (keyCode == -6 || keyCode == -5 || keyCode == '5') {
            this.answer = 1;
         } else if (keyCode == -7) {
            this.answer = 2;
         } else {
            return;
         }
         this.notifyAll();
      }
   }

   protected final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setFont(GameScreen.font);
      g.setColor(16777215);
      for (int i = 0; this.lines != null && i < this.lines.length; i++) {
         g.drawString(this.lines[i], 5, 10 + i * GameScreen.lineHeight, 20);
      }
      g.drawString("是", 2, this.getHeight() - 2, 36);
      g.drawString("否", this.getWidth() - 2, this.getHeight() - 2, 40);
   }
}
