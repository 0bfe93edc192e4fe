package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class WorldDyingTest {
   // At 0 health the revival is offered; its payment answers unpaid, so game over follows, and a
   // key from there returns to the main menu.
   @Test
   public void deathOffersRevivalThenGameOverThenMainMenu() {
      GameScreen screen = newGameInWorld();
      Actor.player.hp = 1;
      walkTo(200, 430);
      waitFor("the revival offer", () -> screen.dirty2 || state() == 34);
      assertTrue(Actor.player.hasFlag(4));
      answerPayment(LEFT_SOFT);
      waitForState(34);
      assertEquals(0, GameScreen.itemBag.count);
      press(FIRE);
      waitForState(4);
   }
}
