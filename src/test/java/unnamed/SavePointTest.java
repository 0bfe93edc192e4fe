package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.Main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static unnamed.GameHarness.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavePointTest {
   @BeforeClass
   public static void besideTheSavePoint() {
      newGameInWorld();
      // the tombstone of location 0 stands at (60, 440)
      walkTo(70, 445);
   }

   // OK opens the save menu; 存储 asks, saves ("正在保存游戏", then "游戏保存成功") and the menu
   // comes back; the record starts with the place and the player's values; back leaves.
   @Test
   public void a_storeAsksSavesAndReportsIt() throws Exception {
      press(FIRE);
      waitForState(33);
      assertArrayEquals(new String[] { "返回游戏", "存储", "进入鬼集" }, GameScreen.savePointItems);
      press(DOWN);
      press(FIRE);
      assertEquals(1, GameScreen.menuPage);
      assertEquals(1, GameScreen.saveState);
      Main.instance.keyPressed(FIRE);
      waitFor("saving", () -> GameScreen.saveState == 0);
      Main.instance.keyReleased(FIRE);
      waitFor("saved", () -> GameScreen.saveState == 2);
      assertEquals(1, GameScreen.menuPage);
      waitFor("the menu again", () -> GameScreen.menuPage == 0 && GameScreen.saveState == 1);
      RecordStore store = RecordStore.openRecordStore("jsctgsms", false);
      DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      Actor p = Actor.player;
      int[] head = { 0, p.posX, p.baseY, p.facing, p.exp, p.money, p.nextExp, p.maxHp, p.flags };
      for (int i = 0; i < head.length; i++) {
         assertEquals(head[i], record.readInt());
      }
      assertEquals(p.strength, record.readShort());
      press(RIGHT_SOFT);
      waitForState(10);
   }

   // 进入鬼集 leads to location 87, the market; its way out brings the player back to the place
   // beside the tombstone.
   @Test
   public void b_marketTripAndBack() {
      int x = Actor.player.posX, y = Actor.player.posY;
      press(FIRE);
      waitForState(33);
      press(DOWN);
      press(DOWN);
      press(FIRE);
      waitFor("the market", () -> GameScreen.locationId == 87 && state() == 10 && !GameScreen.getInstance().loading);
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      assertEquals(128, Actor.player.posX);
      walkTo(128, 320);
      waitFor("location 0", () -> GameScreen.locationId == 0 && state() == 10 && !GameScreen.getInstance().loading);
      assertEquals(x, Actor.player.posX);
      assertEquals(y, Actor.player.posY);
   }

   // A save that the store refuses (its record 1 is gone) is not reported as saved: the question
   // comes back.
   @Test
   public void c_aFailedSaveAsksAgain() throws Exception {
      RecordStore store = RecordStore.openRecordStore("jsctgsms", false);
      store.addRecord(new byte[1], 0, 1);
      store.deleteRecord(1);
      store.closeRecordStore();
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      press(FIRE);
      waitForState(33);
      press(DOWN);
      press(FIRE);
      Main.instance.keyPressed(FIRE);
      waitFor("saving", () -> GameScreen.saveState == 0);
      Main.instance.keyReleased(FIRE);
      waitFor("the save's end", () -> GameScreen.saveState != 0);
      assertEquals(1, GameScreen.saveState);
      assertEquals(1, GameScreen.menuPage);
   }
}
