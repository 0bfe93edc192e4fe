package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class WorldBossTest {
   private static Actor boss;

   // Strikes at 阎王 (animation 8) from his left until `what` holds.
   private static void beatUntil(String what, java.util.function.BooleanSupplier done) {
      long end = System.currentTimeMillis() + 30000;
      while (!done.getAsBoolean()) {
         assertTrue("timed out beating 阎王 until " + what, System.currentTimeMillis() < end);
         walkTo(boss.posX - 30, boss.posY);
         press(RIGHT);
         press(FIRE);
      }
   }

   // In location 4, paid for by this test's own call, a beating leaves 阎王 standing while
   // request 7 is unpaid and its dialog comes back at the next; paid, the next beating kills
   // him, the ending's text box shows, and once closed it returns to the main menu.
   @Test
   public void yanWangStandsUntilRequestSevenIsPaidThenHisDeathEndsTheGame() {
      GameScreen screen = newGameInWorld();
      walkOutNorth();
      SmsBilling.setPaid(true);
      answerPayment(LEFT_SOFT);
      SmsBilling.setPaid(false);
      waitFor("location 4", () -> GameScreen.locationId == 4 && state() == 10 && !screen.loading && !GameScreen.transitionActive);
      for (int i = 0; i < GameScreen.activeCount; i++) {
         if (GameScreen.activeSprites[i].animationId == 8) {
            boss = GameScreen.activeSprites[i];
         }
      }
      walkTo(160, 120);
      // a short fight: 阎王 down to his last point, the player standing it
      boss.hp = 1;
      Actor.player.hp = 100000;
      beatUntil("his dialog", () -> screen.dialog.isShown());
      answerPayment(LEFT_SOFT);
      assertTrue(boss.hp > 0 && !boss.hasFlag(4));
      assertEquals(0, GameScreen.payKind);
      beatUntil("his dialog again", () -> screen.dialog.isShown());
      SmsBilling.setPaid(true);
      answerPayment(LEFT_SOFT);
      assertTrue(GameScreen.storyFlagE && boss.hp > 0);
      beatUntil("the ending", () -> GameScreen.textBoxOpen);
      assertTrue(boss.hasFlag(4));
      assertArrayEquals(TextWrap.wrap(GameScreen.getText(17), GameScreen.font, 240, '^'), GameScreen.textBoxLines);
      press(RIGHT_SOFT);
      waitForState(4);
   }
}
