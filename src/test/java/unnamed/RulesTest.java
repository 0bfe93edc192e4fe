package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

// The rules the start-up jobs rest on, checked on the running emulator.
public class RulesTest {
   @BeforeClass
   public static void startGame() {
      toMainMenu();
   }

   // Each character is drawn from its own cell of the font strip, found by its place in charset.
   @Test
   public void bitmapTextTakesEachCharactersCell() {
      int[] colours = { 0xff0000, 0x00ff00, 0x0000ff };
      Image font = Image.createImage(12, 4);
      Graphics fg = font.getGraphics();
      for (int i = 0; i < 3; i++) {
         fg.setColor(colours[i]);
         fg.fillRect(i * 4, 0, 4, 4);
      }
      Image target = Image.createImage(20, 4);
      // The assertions imply a five-pixel advance per character: 'c' (place 2 in charset) fills x
      // 0–3, 'a' fills 5–8 and 'b' fills 10–13, so column 4 keeps a new mutable image's white.
      new SpriteBatch(target.getGraphics()).drawText(font, "cab", "abc", 0, 0, 4, 4, 0, 1, 0);
      int[] row = new int[20];
      target.getRGB(row, 0, 20, 0, 1, 20, 1);
      assertEquals(colours[2], row[1] & 0xffffff);
      assertEquals(colours[0], row[6] & 0xffffff);
      assertEquals(colours[1], row[11] & 0xffffff);
      assertEquals(0xffffff, row[4] & 0xffffff);
   }

   @Test
   public void textWrapsAtTheMarkAndAtTheWidth() {
      int w = GameScreen.font.charWidth('中');
      // With room for five characters only the '^' mark breaks the line; with room for two,
      // "中中中中中" splits into 2, 2 and 1.
      assertArrayEquals(new String[] { "中中", "中" }, TextWrap.wrap("中中^中", GameScreen.font, w * 5, '^'));
      assertArrayEquals(new String[] { "中中", "中中", "中" }, TextWrap.wrap("中中中中中", GameScreen.font, w * 2, '^'));
   }

   // The indexed record reader: an entry starts at the end of the last entry before it that has
   // an end offset, and an alias entry reads the data of the entry it names.
   @Test
   public void indexedRecordsAndAliases() throws Exception {
      // The file goes into the test classpath root so that openResourceAt can reach it as
      // "/index.bin".
      java.io.File dir = new java.io.File(RulesTest.class.getResource("/").toURI());
      java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(new java.io.File(dir, "index.bin")));
      // Each row is an end offset and an alias. Entry 2 starts at 3, the end of entry 0, because
      // entry 1 has no end (-1), so it reads 'd'. Entry 3 names entry 0 and reads 'a'.
      int[][] table = { { 3, 0xffff }, { -1, 0xffff }, { 5, 0xffff }, { 5, 0 } };
      out.writeShort(table.length);
      for (int i = 0; i < table.length; i++) {
         out.writeInt(table[i][0]);
         out.writeShort(table[i][1]);
      }
      out.writeBytes("abcde");
      out.close();
      java.io.DataInputStream in = (java.io.DataInputStream) call(GameScreen.class, "openResourceAt", "/index.bin", 2);
      assertEquals('d', in.read());
      in = (java.io.DataInputStream) call(GameScreen.class, "openResourceAt", "/index.bin", 3);
      assertEquals('a', in.read());
      assertEquals(3, ((Integer) call(GameScreen.class, "getRecordLength", 0)).intValue());
   }

   @Test
   public void settingsRoundTrip() throws Exception {
      GameScreen.upgradeUnlocked = true;
      GameScreen.payKind = 2;
      GameScreen.intSetting = 77;
      GameScreen.byteSetting = 3;
      call(GameScreen.class, "saveSettings");
      GameScreen.upgradeUnlocked = false;
      GameScreen.payKind = 0;
      GameScreen.intSetting = 0;
      GameScreen.byteSetting = 0;
      call(GameScreen.class, "loadSettings");
      assertTrue(GameScreen.upgradeUnlocked);
      assertEquals(2, GameScreen.payKind);
      assertEquals(77, GameScreen.intSetting);
      assertEquals(3, GameScreen.byteSetting);
      // The cleared values are saved again so the store does not keep the unlocked state for later
      // tests.
      GameScreen.upgradeUnlocked = false;
      GameScreen.payKind = 0;
      GameScreen.byteSetting = 0;
      call(GameScreen.class, "saveSettings");
   }

   /**
    * The dialog is opened on its own thread, and the caller joins that thread before reading the
    * answer. The 300 ms sleep lets the dialog show before the left soft key answers yes.
    */
   private static boolean answerYes(final int messages) throws Exception {
      final GameScreen screen = game.Main.instance;
      Thread t = new Thread() {
         public void run() {
            screen.dialog.open(screen, 1, messages, "", "test");
         }
      };
      t.start();
      sleep(300);
      screen.dialog.keyPressed(LEFT_SOFT);
      t.join(5000);
      return screen.dialog.isAccepted();
   }

   // The billing stand-in answers unpaid, so a yes is not accepted and nothing is counted.
   @Test
   public void unpaidAnswerIsNotAccepted() throws Exception {
      GameScreen.byteSetting = 0;
      assertFalse(answerYes(3));
      assertEquals(0, GameScreen.byteSetting);
      SmsBilling.setPaid(true);
      try {
         // When the answer is paid, the three messages are added to byteSetting. A second read of
         // isAccepted then returns false.
         assertTrue(answerYes(3));
         assertEquals(3, GameScreen.byteSetting);
         assertFalse(game.Main.instance.dialog.isAccepted());
      } finally {
         SmsBilling.setPaid(false);
         GameScreen.byteSetting = 0;
      }
   }
}
