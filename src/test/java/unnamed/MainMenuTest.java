/*
 * Brings the game to the main menu once for the whole class, with music off, then checks the
 * cursor and three of the entries. The tests share one menu and leave the cursor where it lands,
 * so each one moves it with select or clamping presses rather than assuming a start.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class MainMenuTest {
   @BeforeClass
   public static void toMenu() {
      toMainMenu();
      assertFalse(GameScreen.musicEnabled);
   }

   private static void choose(int entry) {
      select(entry);
      press(FIRE);
   }

   @Test
   public void upAndDownStayWithinTheSevenEntries() {
      // Eight presses pass the last of the seven entries (index 6) from any start, so the cursor
      // must clamp rather than wrap.
      for (int i = 0; i < 8; i++) {
         press(DOWN);
      }
      assertEquals(6, ((Integer) get("menuSelection")).intValue());
      for (int i = 0; i < 8; i++) {
         press(UP);
      }
      assertEquals(0, ((Integer) get("menuSelection")).intValue());
   }

   // A held key moves the cursor once: only the press is an edge.
   @Test
   public void aHeldKeyActsOnce() {
      select(0);
      int before = ((Integer) get("menuSelection")).intValue();
      game.Main.instance.keyPressed(DOWN);
      // 600 ms is four times the hold in press, long enough for a repeat to show if held keys
      // repeated.
      sleep(600);
      game.Main.instance.keyReleased(DOWN);
      sleep(100);
      assertEquals(before + 1, ((Integer) get("menuSelection")).intValue());
   }

   private static void scrollsInAndBackReturns(int entry, int state) {
      choose(entry);
      waitForState(state);
      assertTrue(GameScreen.textBoxOpen);
      int start = GameScreen.textBoxY;
      // textBoxY must drop within 400 ms with no key pressed, so the text scrolls up on its own.
      sleep(400);
      assertTrue(GameScreen.textBoxY < start);
      press(RIGHT_SOFT);
      waitForState(4);
      assertFalse(GameScreen.textBoxOpen);
   }

   @Test
   public void aboutScrollsItsTextAndBackReturns() {
      scrollsInAndBackReturns(4, 5);
   }

   @Test
   public void helpScrollsItsTextAndBackReturns() {
      scrollsInAndBackReturns(3, 6);
   }

   @Test
   public void musicSettingTogglesAndBackReturns() {
      choose(2);
      waitForState(7);
      toggleMusicOnAndOff();
      press(RIGHT_SOFT);
      waitForState(4);
   }
}
