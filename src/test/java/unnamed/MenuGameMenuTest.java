package unnamed;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuGameMenuTest {
   @BeforeClass
   public static void world() {
      newGameInWorld();
   }

   // The left soft key opens the five entries (the cursor stops at both ends); the music
   // setting's back returns to the menu, 返回游戏 to the world. 角色信息 and 迷你地图: the
   // MenuCharacterInfoTest and MenuMiniMapTest.
   @Test
   public void a_fiveEntriesMusicSettingAndBackToTheGame() {
      press(LEFT_SOFT);
      waitForState(20);
      assertTrue(GameScreen.locked);
      press(UP);
      assertEquals(0, GameScreen.menuCursor);
      for (int i = 0; i < 6; i++) {
         press(DOWN);
      }
      assertEquals(4, GameScreen.menuCursor);
      press(FIRE);
      waitForState(7);
      toggleMusicOnAndOff();
      press(RIGHT_SOFT);
      waitForState(20);
      assertEquals(4, GameScreen.menuCursor);
      for (int i = 0; i < 4; i++) {
         press(UP);
      }
      press(FIRE);
      waitForState(10);
      assertFalse(GameScreen.locked);
      // the world takes its keys again: the right soft key pauses it
      press(RIGHT_SOFT);
      assertTrue(GameScreen.getInstance().paused);
      press(RIGHT_SOFT);
      waitFor("the purchase menu closes", () -> !GameScreen.getInstance().paused);
   }

   // 返回菜单 leaves nothing of the game over the main menu: its keys work and a new game starts.
   @Test
   public void b_returnToMainMenuLeavesNoOverlay() {
      gameMenuEntry(1);
      waitForState(4);
      GameScreen screen = GameScreen.getInstance();
      assertFalse(screen.messageVisible || screen.paused || GameScreen.dialogShown || GameScreen.marqueeActive
            || GameScreen.textBoxOpen || GameScreen.transitionActive);
      select(2);
      assertEquals(2, ((Integer) get("menuSelection")).intValue());
      select(0);
      press(FIRE);
      waitForState(10);
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      // the new location is whole: its actors are in and its mini-map cell is marked
      assertEquals(0, GameScreen.locationId);
      assertTrue(GameScreen.activeCount > 2);
      assertTrue(GameScreen.fogMap[GameScreen.mapIndex][GameScreen.playerRow][GameScreen.playerCol]);
   }
}
