package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class StartTest {
   // Logo, then the music prompt after about 45 frames; OK turns music on and opens the menu,
   // and the OK that made the switch does not also choose the menu's first entry.
   @Test
   public void logoThenMusicPromptThenMainMenu() {
      start();
      waitForState(1);
      waitForState(2);
      assertTrue(((Integer) get("counter")).intValue() > 45);
      press(FIRE);
      waitForState(4);
      assertTrue(GameScreen.musicEnabled);
      sleep(300);
      assertEquals(4, state());
   }
}
