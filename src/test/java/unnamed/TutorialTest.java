package unnamed;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

// A new game's tutorial in location 0, step by step: each step's instruction in the marquee, the
// input that ends it, and input that must not.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
   @BeforeClass
   public static void newGame() {
      newGameWithTutorial();
   }

   // The step whose instruction is s.bin text `text` runs with this mode and state.
   private static void assertStep(int text, int mode, int state) {
      String instruction = GameScreen.getText(text);
      waitFor("the step of text " + text, () -> GameScreen.marqueeActive && Actor.mode == mode && instruction.equals(GameScreen.marqueeText));
      assertEquals(state, Actor.currentState);
   }

   // Input that leaves the step and the held world as they are.
   private static void assertWaits(int mode, Runnable input) {
      int x = Actor.player.posX, y = Actor.player.posY;
      input.run();
      assertEquals(mode, Actor.mode);
      assertTrue(!GameScreen.marqueeDone);
      assertEquals(x, Actor.player.posX);
      assertEquals(y, Actor.player.posY);
   }

   @Test
   public void a_keyStepsEndOnlyOnTheirKey() {
      assertStep(4, 0, 10);
      assertWaits(0, () -> press(FIRE));
      press(LEFT_SOFT);
      assertStep(5, 1, 0);
      assertWaits(1, () -> press(DOWN));
      assertWaits(1, () -> hold(LEFT, 150));
      press(UP);
      assertStep(6, 1, 1);
      assertWaits(1, () -> press(UP));
      press(DOWN);
      assertStep(7, 1, 4);
      // a tap released before the frame reads it is not a held key
      assertWaits(1, () -> {
         GameScreen.getInstance().keyPressed(LEFT);
         GameScreen.getInstance().keyReleased(LEFT);
         sleep(150);
      });
      hold(LEFT, 150);
      assertStep(8, 1, 5);
      assertWaits(1, () -> hold(LEFT, 150));
      hold(RIGHT, 150);
      assertStep(9, 1, 10);
      assertWaits(1, () -> press(FIRE));
      press(RIGHT_SOFT);
      assertStep(10, 6, 12);
      assertTrue("no pause", !GameScreen.getInstance().paused);
      assertEquals(0, GameScreen.locationId);
   }

   // Mode 6: a move lets the world run on under the instruction, but only 方解石 in itemBag (an
   // enemy's drop) ends the step; a screen it does not drive hides it meanwhile.
   @Test
   public void b_materialStepEndsWithTheMaterialInTheBag() {
      press(FIRE);
      assertTrue(!GameScreen.marqueeDone);
      press(UP);
      assertTrue(GameScreen.marqueeDone);
      assertEquals(6, Actor.mode);
      assertTrue(Actor.inputLocked);
      // the talking figure's dialog takes the step down, so that no banner covers its pages, and
      // the step shows again after the last page; so does the story's text box once it closes
      walkTo(165, 520);
      press(FIRE);
      waitFor("the dialog", () -> GameScreen.dialogShown);
      while (GameScreen.dialogShown) {
         assertTrue(!GameScreen.marqueeActive);
         press(FIRE);
      }
      assertStep(10, 6, 12);
      walkTo(330, 520);
      waitFor("the text box", () -> GameScreen.textBoxOpen);
      assertTrue(!GameScreen.marqueeActive);
      press(RIGHT_SOFT);
      waitFor("the text box closes", () -> !GameScreen.textBoxOpen);
      assertStep(10, 6, 12);
      press(UP);
      long end = System.currentTimeMillis() + 60000;
      while (GameScreen.itemBag.indexOf(85) < 0) {
         assertTrue("an enemy drops 方解石", System.currentTimeMillis() < end);
         assertEquals(6, Actor.mode);
         strikeNearestEnemy();
      }
      assertStep(11, 7, 13);
   }

   private static void strikeNearestEnemy() {
      Actor nearest = null;
      for (int i = 0; i < GameScreen.activeCount; i++) {
         Actor a = GameScreen.activeSprites[i];
         if (a.kind == 1 && a.slot > -1 && !a.hasFlag(4) && (nearest == null
               || Math.abs(a.posX - Actor.player.posX) + Math.abs(a.posY - Actor.player.posY)
               < Math.abs(nearest.posX - Actor.player.posX) + Math.abs(nearest.posY - Actor.player.posY))) {
            nearest = a;
         }
      }
      walkTo(nearest.posX - 30, nearest.posY);
      press(RIGHT);
      press(FIRE);
      sleep(200);
   }

   // Mode 7: the save point's menu is the step's own (a save leaves it working); entering 鬼集
   // does not end the step, its merchant's screen does (it takes the marquee down).
   @Test
   public void c_savePointStepEndsAtTheMerchantOfTheMarket() {
      waitFor("the world runs on", () -> GameScreen.marqueeDone);
      walkTo(60, 462);
      press(FIRE);
      waitForState(33);
      assertTrue(GameScreen.marqueeActive);
      press(DOWN);
      press(FIRE);
      press(FIRE);
      waitFor("the save is made", () -> GameScreen.menuDone && GameScreen.menuPage == 0);
      press(DOWN);
      assertEquals(2, GameScreen.savePointCursor);
      press(FIRE);
      waitFor("鬼集", () -> GameScreen.locationId == 87 && state() == 10 && !GameScreen.getInstance().loading);
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      walkTo(64, 176);
      assertEquals(7, Actor.mode);
      assertTrue(Actor.inputLocked);
      press(FIRE);
      waitForState(32);
      waitFor("the step ends", () -> !Actor.inputLocked);
      waitFor("the merchant screen takes the marquee down", () -> !GameScreen.marqueeActive);
      press(RIGHT_SOFT);
      waitForState(10);
      assertStep(12, 8, 14);
   }

   // Mode 8: buying 粗纸符 does not end the step; 粗纸符_良 in itemBag ends the tutorial, and the
   // world plays on (the left soft key opens the game menu).
   @Test
   public void d_lastStepEndsWithTheCharmAndTheWorldPlaysOn() {
      waitFor("the world runs on", () -> GameScreen.marqueeDone);
      press(FIRE);
      waitForState(32);
      press(FIRE);
      buy(2);
      sleep(300);
      assertEquals(8, Actor.mode);
      buy(3);
      press(RIGHT_SOFT);
      press(RIGHT_SOFT);
      waitForState(10);
      waitFor("the tutorial ends", () -> Actor.mode == -2 && !GameScreen.marqueeActive);
      press(LEFT_SOFT);
      waitForState(20);
   }

   // In the merchant's stock list: entry `index`, one unit bought.
   private static void buy(int index) {
      while (GameScreen.activeList.selected < index) {
         press(DOWN);
      }
      press(FIRE);
      press(FIRE);
   }
}
