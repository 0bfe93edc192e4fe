package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class MenuMiniMapTest {
   // The colour at the middle of mini-map cell (row, col) on the screen.
   private static int cellColour(int row, int col) {
      return pixel(96 + col * 16 + 6, 136 + row * 16 + 6);
   }

   // Key 0 in the world shows the visited cells and the player's cell, and back returns to the
   // world; from the game menu's entry back returns to the menu.
   @Test
   public void keyZeroOrTheMenuEntryShowsTheMapAndBackReturns() {
      newGameInWorld();
      press('0');
      waitForState(37);
      int row = GameScreen.playerRow, col = GameScreen.playerCol;
      assertTrue(GameScreen.fogMap[GameScreen.mapIndex][row][col]);
      int[] mapRgb = new int[1];
      GameScreen.mapImage.getRGB(mapRgb, 0, 1, 112 + 8, 8, 1, 1);
      assertEquals(mapRgb[0] & 0xFFFFFF, cellColour(row, col));
      int otherRow = (row + 3) % GameScreen.mapRows;
      assertTrue(!GameScreen.fogMap[GameScreen.mapIndex][otherRow][col]);
      assertEquals(0, cellColour(otherRow, col));
      press(RIGHT_SOFT);
      waitForState(10);
      gameMenuEntry(3);
      waitForState(37);
      press(RIGHT_SOFT);
      waitForState(20);
      assertEquals(3, GameScreen.menuCursor);
   }
}
