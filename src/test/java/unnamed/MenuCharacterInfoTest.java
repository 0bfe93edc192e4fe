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
public class MenuCharacterInfoTest {
   // item ids of /Property.bin: 桃木剑 (level 1), 桃木剑_良 (level 3), 布衣, 粗纸符, 止血草
   private static final int SWORD = 0, GOOD_SWORD = 1, CLOTH = 25, PAPER = 55, HERB = 15;

   @BeforeClass
   public static void characterInfo() {
      newGameInWorld();
      int[] ids = { SWORD, GOOD_SWORD, CLOTH, PAPER, HERB };
      for (int i = 0; i < ids.length; i++) {
         GameScreen.itemBag.addItem(ids[i]);
      }
      gameMenuEntry(2);
      waitForState(22);
   }

   private static Equipment worn(int slot) {
      return GameScreen.wornEquipment.items[slot];
   }

   private static void wearFrom(int slot, int listState, int entry) {
      while (GameScreen.wornEquipment.cursor < slot) {
         press(DOWN);
      }
      press(FIRE);
      waitForState(listState);
      for (int i = 0; i < entry; i++) {
         press(DOWN);
      }
      press(FIRE);
   }

   private static void dismissMessage(String text) {
      waitFor(text, () -> text.equals(get("message")));
      press(FIRE);
      waitFor("the message closes", () -> !GameScreen.getInstance().messageVisible);
   }

   // OK on each worn slot opens the list of its type; OK on an entry wears it and the stats follow.
   @Test
   public void a_eachSlotOpensItsListAndWearsThePiece() {
      Actor p = Actor.player;
      int attack = p.attack;
      int defense = p.defense;
      press(FIRE);
      waitForState(24);
      Inventory list = GameScreen.activeList;
      assertEquals(2, list.count);
      assertTrue(list.items[0].type == 0 && list.items[1].type == 0);
      press(FIRE);
      waitForState(22);
      assertEquals(SWORD, worn(0).id);
      assertTrue(worn(0).equipped);
      assertEquals(attack + 4, p.attack);
      wearFrom(1, 27, 0);
      waitForState(22);
      assertEquals(CLOTH, worn(1).id);
      wearFrom(2, 25, 0);
      waitForState(22);
      assertEquals(PAPER, worn(2).id);
      assertEquals(defense + 3 + 1, p.defense);
      press(RIGHT_SOFT);
      waitForState(20);
      press(FIRE);
      waitForState(22);
   }

   // A level too low and the piece already worn are refused and change nothing.
   @Test
   public void b_wearingIsCheckedAndTheOldPieceGoesBackToTheBag() {
      Actor p = Actor.player;
      int attack = p.attack;
      wearFrom(0, 24, 1);
      dismissMessage("需要等级3");
      press(UP);
      press(FIRE);
      dismissMessage("已经装备");
      assertEquals(24, state());
      assertEquals(SWORD, worn(0).id);
      assertEquals(attack, p.attack);
      // two levels up (setup), the better sword replaces the first one
      p.level = 3;
      press(DOWN);
      press(FIRE);
      waitForState(22);
      assertEquals(GOOD_SWORD, worn(0).id);
      Equipment old = GameScreen.itemBag.get(SWORD);
      assertFalse(old.equipped);
      assertEquals(1, old.quantity);
      assertEquals(p.strength + GameScreen.itemTypes[GOOD_SWORD].attack, p.attack);
   }

   // Left and right step through 装备, 技能, 道具 and 快捷 and stop at either end.
   @Test
   public void c_tabsStepWithoutWrapping() {
      int[] tabs = { 22, 28, 30, 31 };
      press(LEFT);
      sleep(200);
      assertEquals(22, state());
      for (int i = 1; i < tabs.length; i++) {
         press(RIGHT);
         waitForState(tabs[i]);
         assertEquals(i, GameScreen.statusTab);
      }
      press(RIGHT);
      sleep(200);
      assertEquals(31, state());
      for (int i = tabs.length - 2; i >= 0; i--) {
         press(LEFT);
         waitForState(tabs[i]);
      }
      press(RIGHT_SOFT);
      waitForState(20);
   }
}
