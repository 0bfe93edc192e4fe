package unnamed;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
   // the colour of the portraits' placeholder art (a9.png)
   private static final int PORTRAIT = 0xD2B496;

   @BeforeClass
   public static void world() {
      newGameInWorld();
   }

   // OK next to the talking figure opens its dialog: its title, its portrait (number 1: left), its
   // words from /s.bin wrapped and paged; OK turns the pages and the last hands the keys back.
   @Test
   public void a_talkingFigureOpensItsDialogAndOkTurnsThePages() {
      walkTo(165, 520);
      press(FIRE);
      waitFor("the dialog", () -> GameScreen.dialogShown);
      assertEquals(GameScreen.getText(1), GameScreen.messageTitle);
      String[] lines = TextWrap.wrap(GameScreen.getText(2), GameScreen.font, 236, '^');
      assertArrayEquals(lines, GameScreen.messageLines);
      assertEquals(PORTRAIT, pixel(20, 240));
      int pages = (lines.length + GameScreen.messagePageLines - 1) / GameScreen.messagePageLines;
      assertTrue(pages > 1);
      for (int page = 1; page < pages; page++) {
         press(FIRE);
         assertEquals(page, GameScreen.messagePage);
      }
      press(FIRE);
      waitFor("the dialog closes", () -> !GameScreen.dialogShown);
      int x = Actor.player.posX;
      hold(LEFT, 300);
      assertTrue("the world has the keys again", Actor.player.posX < x);
   }

   // Walking into the story place opens its text box once: the text scrolls up, and back closes
   // it and hands the keys back.
   @Test
   public void b_storyPlaceOpensTheTextBoxWhichScrollsAndClosesOnBack() {
      walkTo(330, 520);
      waitFor("the text box", () -> GameScreen.textBoxOpen);
      assertArrayEquals(TextWrap.wrap(GameScreen.getText(3), GameScreen.font, 240, '^'), GameScreen.textBoxLines);
      int top = GameScreen.textBoxY;
      sleep(300);
      assertTrue("it scrolls up", GameScreen.textBoxY < top);
      press(FIRE);
      assertTrue(GameScreen.textBoxOpen);
      press(RIGHT_SOFT);
      waitFor("the text box closes", () -> !GameScreen.textBoxOpen);
      assertEquals(10, state());
      walkTo(250, 520);
      walkTo(330, 520);
      sleep(200);
      assertTrue("it opens only once", !GameScreen.textBoxOpen);
   }

   // Portrait numbers up to 5 sit on the left, the others on the right, an entry of -1 shows none;
   // a page holds messagePageLines lines and OK on the last one closes the dialog.
   @Test
   public void c_portraitSideAndPaging() {
      String text = "一^二^三^四^五";
      GameScreen.showMessage(7, "右", text);
      assertEquals(PORTRAIT, pixel(220, 240));
      assertNotEquals(PORTRAIT, pixel(20, 240));
      GameScreen.showMessage(5, "左", text);
      assertEquals(PORTRAIT, pixel(20, 240));
      assertNotEquals(PORTRAIT, pixel(220, 240));
      GameScreen.showMessage(14, "无", text);
      assertNotEquals(PORTRAIT, pixel(20, 240));
      int pages = (5 + GameScreen.messagePageLines - 1) / GameScreen.messagePageLines;
      for (int i = 1; i < pages; i++) {
         press(FIRE);
         assertTrue(GameScreen.dialogShown);
      }
      press(FIRE);
      waitFor("the dialog closes", () -> !GameScreen.dialogShown);
   }
}
