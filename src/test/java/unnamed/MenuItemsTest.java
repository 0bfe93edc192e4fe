package unnamed;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuItemsTest {
   // 止血草 (+30 health), 回气草 (+20 qi), 大力丹 (attack +5), 灵元丹 (level effect +1), 方解石
   // (a material), 桃木剑 (worn, not listed here), and three more consumables
   private static final int HERB = 15, QI_HERB = 16, STRENGTH = 21, LEVEL_PILL = 22, STONE = 85, SWORD = 0;

   @BeforeClass
   public static void itemsTab() {
      newGameInWorld();
      int[] ids = { HERB, HERB, QI_HERB, STRENGTH, LEVEL_PILL, STONE, SWORD, 18, 19, 23 };
      for (int i = 0; i < ids.length; i++) {
         GameScreen.itemBag.addItem(ids[i]);
      }
      gameMenuEntry(2);
      waitForState(22);
      press(RIGHT);
      waitForState(28);
      press(RIGHT);
      waitForState(30);
   }

   private static void toEntry(int id) {
      while (GameScreen.activeList.selectedEntry().id != id) {
         press(DOWN);
      }
   }

   // Consumables and materials only; five rows show, the window follows the cursor, which stops
   // at both ends.
   @Test
   public void a_listAndItsScrollWindow() {
      Inventory list = GameScreen.activeList;
      assertEquals(8, list.count);
      for (int i = 0; i < list.count; i++) {
         assertTrue(list.items[i].type == 3 || list.items[i].type == 4);
      }
      press(UP);
      assertEquals(0, list.cursor);
      for (int i = 0; i < 5; i++) {
         press(DOWN);
      }
      assertEquals(5, list.cursor);
      assertEquals(1, list.offset);
      for (int i = 0; i < 4; i++) {
         press(DOWN);
      }
      assertEquals(7, list.cursor);
      assertEquals(3, list.offset);
      for (int i = 0; i < 7; i++) {
         press(UP);
      }
      assertEquals(0, list.cursor);
      assertEquals(0, list.offset);
   }

   // OK asks, OK again uses one: the health comes back and the unit leaves itemBag.
   @Test
   public void b_okTwiceUsesOne() {
      Actor p = Actor.player;
      p.hp = 20;
      press(FIRE);
      assertTrue(GameScreen.confirmPending);
      assertEquals(20, p.hp);
      press(FIRE);
      waitFor("the herb is used", () -> held(HERB) == 1);
      assertEquals(50, p.hp);
      assertFalse(GameScreen.confirmPending);
   }

   // Qi, the attack boost and the level boost; the last unit takes its entry off the list.
   @Test
   public void c_eachConsumableHasItsEffect() {
      Actor p = Actor.player;
      p.stamina = 0;
      toEntry(QI_HERB);
      press(FIRE);
      press(FIRE);
      waitFor("qi restored", () -> p.stamina == 20);
      int attack = p.attack;
      toEntry(STRENGTH);
      press(FIRE);
      press(FIRE);
      waitFor("attack boosted", () -> p.attack == attack + 5);
      int maxHp = p.maxHp;
      toEntry(LEVEL_PILL);
      press(FIRE);
      press(FIRE);
      waitFor("stats of one level more", () -> p.maxHp > maxHp);
      assertEquals(1, p.boostLevel);
      assertEquals(1, p.level);
      assertNull(GameScreen.itemBag.get(LEVEL_PILL));
      assertEquals(5, GameScreen.activeList.count);
   }

   // A material cannot be used: the second OK only closes the prompt. Back closes the prompt,
   // then the tab.
   @Test
   public void d_aMaterialIsNotUsedAndBackClosesPromptThenTab() {
      toEntry(STONE);
      press(FIRE);
      press(FIRE);
      assertFalse(GameScreen.confirmPending);
      assertEquals(1, held(STONE));
      press(FIRE);
      assertTrue(GameScreen.confirmPending);
      press(RIGHT_SOFT);
      assertFalse(GameScreen.confirmPending);
      assertEquals(30, state());
      press(RIGHT_SOFT);
      waitForState(20);
   }
}
