package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class WorldWalkingTest {
   // Arrows and 2/4/6/8 move the player while held; a wall block and the map's edge stop it; the
   // camera follows; the actors are drawn in depth order.
   @Test
   public void heldKeysWalkWallsStopAndTheCameraFollows() {
      newGameInWorld();
      Actor p = Actor.player;
      int x = p.posX;
      waitFor("the view reaches the map's bottom", () -> GameScreen.camera.getY() == GameScreen.mapPixelHeight - 320);
      hold('6', 200);
      assertTrue(p.posX > x);
      // under the wall block, whatever the frame rate made of the step right
      walkTo(104, p.posY);
      int y = p.posY;
      hold(UP, 800);
      assertTrue(p.posY < y);
      // the wall block of columns 4..8, rows 14..16 (up to y 271) stops it below
      hold('2', 5000);
      assertEquals(274, p.posY);
      assertEquals(Actor.facingUp, p.facing);
      waitFor("the camera follows", () -> GameScreen.camera.getY() == 274 - 160);
      // the map's border wall (column 0, up to x 15) stops it at the left edge
      hold('4', 4000);
      assertTrue(p.posX >= 16 + 6 && p.posX < 16 + 6 + 3);
      waitFor("the camera reaches the left edge", () -> GameScreen.camera.getX() == 0);
      hold(DOWN, 400);
      assertTrue(p.posY > 274);
      for (int i = 1; i < GameScreen.drawCount; i++) {
         Actor a = GameScreen.effects[i - 1], b = GameScreen.effects[i];
         assertTrue(a.baseY * a.depthFactor <= b.baseY * b.depthFactor);
      }
   }
}
