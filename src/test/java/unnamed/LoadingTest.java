/*
 * Starts a new game from the main menu with FIRE held down, then checks two things while it loads:
 * a known tip is shown and the bar advances. Once in the world, it checks that the bar is full.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class LoadingTest {
   // A threaded switch (new game) shows the loading bar filling and one of the tips.
   @Test
   public void threadedSwitchShowsTheBarAndATip() {
      GameScreen screen = toMainMenu();
      select(0);
      screen.keyPressed(FIRE);
      waitFor("loading starts", () -> screen.loading);
      assertTrue(screen.threaded);
      String[] tip = screen.textLines;
      assertTrue(tip != null && tip.length > 0);
      boolean known = false;
      for (int i = 0; i < screen.tipTexts.length; i++) {
         // Only the first shown line is checked, as the prefix of some tip.
         known |= screen.tipTexts[i].startsWith(tip[0]);
      }
      assertTrue(known);
      int progress = screen.loadProgress;
      waitFor("the bar fills", () -> screen.loadProgress > progress);
      screen.keyReleased(FIRE);
      waitForState(10);
      assertTrue(screen.loadProgress == GameScreen.loadMax);
   }
}
