package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class HintTest {
   // up up down down left right left right 7 9 on the main menu shows the hint letters;
   // a sequence off by more than two keys does not.
   @Test
   public void theHintCodeSetsTheHint() {
      toMainMenu();
      int[] wrong = { UP, UP, UP, UP, UP, UP, UP, UP, '1', '3' };
      for (int i = 0; i < wrong.length; i++) {
         press(wrong[i]);
      }
      assertFalse(GameScreen.hasHint());
      int[] code = { UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT, '7', '9' };
      for (int i = 0; i < code.length; i++) {
         press(code[i]);
      }
      assertTrue(GameScreen.hasHint());
   }
}
