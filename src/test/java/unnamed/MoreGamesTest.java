package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class MoreGamesTest {
   // The "more games" entry asks the platform to open its page, then the game ends.
   @Test
   public void moreGamesCallsThePlatformAndEnds() {
      toMainMenu();
      select(5);
      press(FIRE);
      waitFor("the game thread ends", () -> !gameThreadRuns());
      assertTrue(game.Main.instance.exitRequested);
   }
}
