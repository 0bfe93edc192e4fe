package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class WorldNewGameTest {
   // The first entry loads, then location 0 fades in (even transition) with its player, enemies
   // and objects, and the HUD shows the health bar, the four quick-slot boxes and their labels.
   @Test
   public void newGameFadesIntoLocationZeroWithTheHud() {
      GameScreen screen = toMainMenu();
      select(0);
      press(FIRE);
      waitFor("the loading bar", () -> screen.loading);
      waitFor("the fade-in", () -> state() == 10 && !screen.loading && GameScreen.transitionActive);
      assertEquals(0, GameScreen.transitionType % 2);
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      assertEquals(0, GameScreen.locationId);
      // the view starts on the player, at the bottom of the map
      assertEquals(GameScreen.mapPixelHeight - 320, GameScreen.camera.getY());
      assertTrue(Actor.player.hp > 0 && Actor.player.hp == Actor.player.maxHp);
      int enemies = 0;
      for (int i = 0; i < GameScreen.activeCount; i++) {
         enemies += GameScreen.activeSprites[i].kind == 1 ? 1 : 0;
      }
      assertTrue(enemies >= 2);
      assertEquals(0x00CCFF, pixel(200, 2));
      for (int i = 0; i < 4; i++) {
         assertEquals("box " + i, 0x46465A, pixel(91 + i * 36 + 20, 30));
         assertEquals("label " + i, 0xFFFFA0, pixel(84 + i * 36 + 3, 29));
      }
   }
}
