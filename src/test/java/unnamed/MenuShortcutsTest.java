package unnamed;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuShortcutsTest {
   // 金创药 (+100 health), 回气草, 方解石 and 桃木剑 (not consumables); skills 落雷咒 (level 1,
   // 10 qi, one bolt), 回春术 (level 2, 20 qi, a fifth of the health back)
   private static final int POTION = 17, QI_HERB = 16, STONE = 85, SWORD = 0, BOLT = 0, HEAL = 2;
   private static final int[] SLOT_KEYS = { '1', '3', '7', '9' };

   @BeforeClass
   public static void shortcutTab() {
      newGameInWorld();
      GameScreen.itemBag.addItem(QI_HERB);
      GameScreen.itemBag.addItem(STONE);
      GameScreen.itemBag.addItem(SWORD);
      GameScreen.itemBag.addItem(POTION);
      GameScreen.itemBag.addItem(POTION);
      // a new game knows the bolt; the heal learned as the skill teacher adds it (setup)
      GameScreen.learnedSkills.add(GameScreen.magicSpells[HEAL]);
   }

   private static void openShortcuts() {
      gameMenuEntry(2);
      waitForState(22);
      for (int i = 0; i < 3; i++) {
         press(RIGHT);
      }
      waitForState(31);
   }

   private static void toWorld() {
      press(RIGHT_SOFT);
      waitForState(20);
      while (GameScreen.menuCursor > 0) {
         press(UP);
      }
      press(FIRE);
      waitForState(10);
   }

   // On the shortcut tab: the item or skill list, the slot (page by * and #), then the entry.
   private static void assign(boolean skill, int slot, int entry) {
      while (GameScreen.equipCursor != (skill ? 1 : 0)) {
         press(skill ? DOWN : UP);
      }
      press(FIRE);
      assertEquals(skill, GameScreen.inSpellMode);
      press(slot < 4 ? '*' : '#');
      while (GameScreen.pageOffset < slot % 4) {
         press(RIGHT);
      }
      while (GameScreen.pageOffset > slot % 4) {
         press(LEFT);
      }
      press(FIRE);
      assertEquals(2, GameScreen.selectedIndex);
      // the item list holds the consumables only
      assertTrue(skill || GameScreen.activeList.count == 2 && GameScreen.activeList.items[1].type == 4);
      for (int i = 0; i < entry; i++) {
         press(DOWN);
      }
      press(FIRE);
      assertEquals(1, GameScreen.selectedIndex);
      press(RIGHT_SOFT);
   }

   private static Object slot(int i) {
      return GameScreen.quickSlots.get(i);
   }

   private static void useSlot(int slot) {
      press(slot < 4 ? '*' : '#');
      press(SLOT_KEYS[slot % 4]);
   }

   // An item and a skill go into slots of both pages; an entry sits in one slot only.
   @Test
   public void a_itemsAndSkillsGoIntoSlots() {
      openShortcuts();
      assign(false, 1, 1);
      Equipment potion = GameScreen.itemBag.get(POTION);
      assertSame(potion, slot(1));
      assign(true, 6, 0);
      ShopItem bolt = (ShopItem) GameScreen.learnedSkills.get(0);
      assertEquals(BOLT, bolt.id);
      assertSame(bolt, slot(6));
      assign(false, 2, 1);
      assertSame(potion, slot(2));
      assertNull(slot(1));
      assign(true, 5, 1);
      assign(true, 4, 1);
      assertNull(slot(5));
      assertSame(GameScreen.magicSpells[HEAL], slot(4));
      toWorld();
   }

   // The world's HUD shows the page's slots; keys 1, 3, 7 and 9 use them: the item is used up
   // from itemBag, the skill cast.
   @Test
   public void b_quickSlotKeysUseTheirEntryInTheWorld() {
      press('*');
      waitFor("page 0 on the HUD", () -> GameScreen.returnPage == 0);
      // the potion's icon (consumable strip, image 25) in the third box
      assertEquals(pixelOf(25), pixel(91 + 2 * 36 + 20, 8 + 20));
      Actor p = Actor.player;
      p.hp = 10;
      useSlot(2);
      waitFor("the potion heals", () -> p.hp == p.maxHp);
      assertEquals(1, GameScreen.itemBag.count(GameScreen.itemTypes[POTION]));
      useSlot(2);
      waitFor("the last potion is used", () -> GameScreen.itemBag.get(POTION) == null);
      assertNull(slot(2));
      int stamina = p.stamina;
      useSlot(6);
      waitFor("qi spent on the bolt", () -> p.stamina <= stamina - 9);
   }

   private static int pixelOf(int image) {
      int[] rgb = new int[1];
      GameScreen.loadImage(image).getRGB(rgb, 0, 1, 20, 20, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   // castSkill: the level and qi checks, the health restored and the bolt hurting an enemy it
   // reaches.
   @Test
   public void c_castSkillChecksAndEffects() {
      Actor p = Actor.player;
      int stamina = p.stamina;
      useSlot(4);
      waitFor("等级不足", () -> "等级不足".equals(get("message")));
      assertTrue(p.stamina >= stamina);
      waitFor("the message goes", () -> !GameScreen.getInstance().messageVisible);
      // a level up (setup), then the heal: a fifth of the health back for 20 qi
      p.level = 2;
      p.applyLevel(2);
      p.restoreMp();
      p.hp = 10;
      int full = p.stamina;
      useSlot(4);
      waitFor("healed", () -> p.hp == 10 + p.maxHp / 5);
      assertTrue(p.stamina <= full - 20 + 1);
      p.stamina = 5;
      useSlot(6);
      waitFor("气力不足", () -> "气力不足".equals(get("message")));
      assertTrue(p.stamina <= 6);
      waitFor("the message goes", () -> !GameScreen.getInstance().messageVisible);
      p.restoreHp();
      Actor enemy = approachEnemy();
      p.restoreMp();
      int hp = enemy.hp;
      press(enemy.posX < p.posX ? LEFT : RIGHT);
      // a key that comes while the enemy's blow staggers the player is lost: cast again
      for (int i = 0; i < 3 && enemy.hp == hp; i++) {
         useSlot(6);
         sleep(600);
      }
      assertTrue(enemy.hp < hp);
   }

   // Walks toward the nearest enemy until it is close in front.
   private static Actor approachEnemy() {
      Actor p = Actor.player;
      Actor enemy = null;
      for (int i = 0; i < GameScreen.activeCount; i++) {
         Actor a = GameScreen.activeSprites[i];
         if (a.kind == 1 && (enemy == null || distance(a) < distance(enemy))) {
            enemy = a;
         }
      }
      long end = System.currentTimeMillis() + 15000;
      while (System.currentTimeMillis() < end && !(Math.abs(enemy.posY - p.posY) <= 6 && Math.abs(enemy.posX - p.posX) <= 30)) {
         int key = Math.abs(enemy.posY - p.posY) > 6 ? (enemy.posY < p.posY ? UP : DOWN) : enemy.posX < p.posX ? LEFT : RIGHT;
         hold(key, 60);
      }
      assertTrue("close to an enemy", Math.abs(enemy.posY - p.posY) <= 6 && Math.abs(enemy.posX - p.posX) <= 30);
      assertFalse(enemy.hasFlag(4));
      return enemy;
   }

   private static int distance(Actor a) {
      return Math.abs(a.posX - Actor.player.posX) + Math.abs(a.posY - Actor.player.posY);
   }
}
