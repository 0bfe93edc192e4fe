package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class MenuSkillsTest {
   // The skills tab lists the learned skills (level, cost, the description scrolling below); the
   // cursor stays on the list and a window of four rows follows it.
   @Test
   public void learnedSkillsWithTheirDescriptionScrolling() {
      newGameInWorld();
      // the first skill a new game knows, five more learned as the teacher adds them (setup)
      assertEquals(1, GameScreen.learnedSkills.size);
      for (int i = 1; i < 6; i++) {
         GameScreen.learnedSkills.add(GameScreen.magicSpells[i]);
      }
      gameMenuEntry(2);
      waitForState(22);
      press(RIGHT);
      waitForState(28);
      assertEquals(0, GameScreen.skillCursor);
      int x = GameScreen.skillTextX;
      waitFor("the description scrolls", () -> GameScreen.skillTextX < x - 6);
      press(UP);
      assertEquals(0, GameScreen.skillCursor);
      for (int i = 0; i < 7; i++) {
         press(DOWN);
      }
      assertEquals(5, GameScreen.skillCursor);
      assertEquals(2, GameScreen.skillListTop);
      for (int i = 0; i < 4; i++) {
         press(UP);
      }
      assertEquals(1, GameScreen.skillCursor);
      assertEquals(1, GameScreen.skillListTop);
      press(RIGHT_SOFT);
      waitForState(20);
      assertTrue(GameScreen.cursorActive);
   }
}
