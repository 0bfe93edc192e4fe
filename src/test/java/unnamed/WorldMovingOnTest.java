package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class WorldMovingOnTest {
   // The way north out of location 0 fades out, loads location 4 and fades in; its payment check
   // stays in force while unpaid; each location marks its mini-map cell. The dialog is answered
   // as a player answers it, after the game has been hidden behind it for a while: the loading
   // bar holds meanwhile and then finishes.
   @Test
   public void theWayOutLeadsToLocationFourBehindItsPayment() {
      GameScreen screen = newGameInWorld();
      assertTrue(GameScreen.fogMap[0][4][2]);
      walkOutNorth();
      waitFor("the payment dialog", () -> GameScreen.hidden);
      sleep(1500);
      answerPayment(LEFT_SOFT);
      waitFor("the load finishes", () -> !screen.loading);
      assertEquals(4, GameScreen.locationId);
      assertEquals(160, Actor.player.posX);
      assertEquals(360, Actor.player.posY);
      assertTrue(GameScreen.fogMap[0][2][2]);
      // unpaid, the dialog comes back and the player stays where it came in
      answerPayment(RIGHT_SOFT);
      hold(LEFT, 300);
      answerPayment(LEFT_SOFT);
      assertEquals(160, Actor.player.posX);
      assertEquals(0, GameScreen.byteSetting);
   }
}
