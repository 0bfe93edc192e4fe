package unnamed;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

// The scene, animation and plane readers on the shipped data, and the camera's bounds.
public class WorldMapTest {
   @BeforeClass
   public static void mainMenu() {
      toMainMenu();
   }

   private static int s16(int at) {
      return (short) GameScreen.readBigEndian(GameScreen.sceneData, at, 2);
   }

   private static boolean floor(int x, int y) {
      return GameScreen.getTileAt(x - 6, y, 2, false, false) == 0 && GameScreen.getTileAt(x + 6, y, 2, false, false) == 0;
   }

   // Every location id reads as a scene with one player standing on floor, objects whose
   // animations the scene lists and /a.bin holds, no layers, and three planes of one size (the
   // collision plane last); every exit leads onto floor. Location 0 holds two enemies or more, the
   // save point, the talking figure and the way to 4; location 87 the merchant, the teacher and
   // the way back.
   @Test
   public void everyLocationReadsAndItsExitsLeadOntoFloor() throws Exception {
      int[][] exits = new int[88 * 4][];
      int exitCount = 0;
      for (int id = 0; id < 88; id++) {
         call(GameScreen.class, "loadSceneData", id);
         call(GameScreen.class, "decodeScene");
         call(GameScreen.class, "loadAnimations");
         call(GameScreen.class, "loadPlane", 0, id);
         call(GameScreen.class, "initPlaneLayout");
         assertEquals(6, GameScreen.sceneTable.length);
         assertEquals(0, GameScreen.layerCount);
         assertTrue(GameScreen.planeCount >= 3);
         assertEquals(GameScreen.mapData[0].length, GameScreen.mapData[2].length);
         assertEquals(GameScreen.mapData[0][0].length, GameScreen.mapData[2][0].length);
         int[] kinds = new int[9];
         for (int k = 0; k < GameScreen.objectCount; k++) {
            int n = GameScreen.objectStarts[k];
            int kind = GameScreen.sceneData[n + 2];
            kinds[kind]++;
            int animation = s16(n + 8);
            boolean listed = false;
            for (int i = 0; i < GameScreen.sceneAnimationIds.length; i++) {
               listed |= GameScreen.sceneAnimationIds[i] == animation;
            }
            assertTrue(id + ": animation " + animation, listed);
            DataInputStream in = (DataInputStream) call(GameScreen.class, "openResourceAt", "/a.bin", animation);
            in.readUnsignedShort();
            Animation a = new Animation();
            a.load(in);
            for (int i = 0; i < a.actions.length; i++) {
               for (int f = 1; f < a.actions[i].length; f++) {
                  assertTrue(a.actions[i][f] * 7 < a.frames.length);
               }
            }
            if (kind == 0) {
               assertTrue(id + ": the player's place", floor(s16(n + 10), s16(n + 12)));
            } else if (kind == 4) {
               // the way back of the market trip (-1) has no place of its own
               int to = GameScreen.objectValues[k];
               exits[exitCount++] = to < 0 ? new int[] { id, to } : new int[] { id, to, s16(n + 22), s16(n + 24) };
            }
         }
         assertEquals(id + ": one player", 1, kinds[0]);
         if (id == 0) {
            assertTrue(kinds[1] >= 2 && kinds[2] == 1 && kinds[3] == 1 && kinds[4] == 1);
         } else if (id == 87) {
            assertTrue(kinds[5] == 1 && kinds[6] == 1 && kinds[4] == 1);
         }
      }
      boolean toFour = false;
      for (int i = 0; i < exitCount; i++) {
         int[] exit = exits[i];
         toFour |= exit[0] == 0 && exit[1] == 4;
         if (exit[1] >= 0) {
            call(GameScreen.class, "loadPlane", 0, exit[1]);
            call(GameScreen.class, "initPlaneLayout");
            assertTrue("exit of " + exit[0] + " to " + exit[1], floor(exit[2], exit[3]));
         }
      }
      assertTrue(toFour);
   }

   // The view stays inside the map, centres on the target held within the zone around the focus
   // (z lifts it), moves a quarter of the way a frame unless told to snap, sits at the corner of
   // a map smaller than the screen, and shakes for 16 frames before its mode returns.
   @Test
   public void cameraKeepsInsideTheMapAndFollows() {
      Camera c = new Camera(0, 0, 240, 320, 120, 256);
      c.setBounds(0, 0, 384, 576);
      c.setFocus(1000, 1000, 0, true);
      c.setTarget(1000, 1000, 0, true);
      assertEquals(144, c.getX());
      assertEquals(256, c.getY());
      c.setFocus(-50, -50, 0, true);
      c.setTarget(-50, -50, 0, true);
      assertEquals(0, c.getX());
      assertEquals(0, c.getY());
      c.setFocus(192, 308, 20, false);
      c.setTarget(400, 308, 20, false);
      assertTrue(c.update());
      assertEquals((252 - 120) / 4, c.getX());
      assertEquals((288 - 160) / 4, c.getY());
      for (int i = 0; i < 30; i++) {
         c.update();
      }
      assertEquals(252 - 120, c.getX());
      assertEquals(288 - 160, c.getY());
      assertFalse(c.update());
      c.setMode(3, 0);
      for (int i = 0; i < 16; i++) {
         assertTrue(c.update());
      }
      assertEquals(0, Camera.mode);
      assertFalse(c.update());
      assertEquals(252 - 120, c.getX());
      c.setBounds(0, 0, 200, 300);
      c.setTarget(150, 250, 0, true);
      assertEquals(0, c.getX());
      assertEquals(0, c.getY());
   }
}
