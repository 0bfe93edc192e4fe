package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class ExitTest {
   // 退出 stops the game loop, the music and the MIDlet.
   @Test
   public void exitEndsTheMidlet() {
      toMainMenu();
      assertTrue(gameThreadRuns());
      select(6);
      press(FIRE);
      waitFor("the game thread ends", () -> !gameThreadRuns());
      assertTrue(game.Main.instance.exitRequested);
   }
}
