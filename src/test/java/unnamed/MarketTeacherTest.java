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
public class MarketTeacherTest {
   // 火符: 15 gold a level
   private static final int FIRE_CHARM = 1;

   @BeforeClass
   public static void atTheTeacher() {
      toMarket();
      // the teacher of the market stands at (190, 150)
      walkTo(175, 160);
      press(FIRE);
      waitForState(36);
   }

   private static ShopItem learned(int id) {
      for (int i = 0; i < GameScreen.learnedSkills.size; i++) {
         if (((ShopItem) GameScreen.learnedSkills.get(i)).id == id) {
            return (ShopItem) GameScreen.learnedSkills.get(i);
         }
      }
      return null;
   }

   // The skills of /magic.bin; a new game knows the first. OK asks, OK again learns a skill for
   // its cost, and then raises its level for the cost again.
   @Test
   public void a_learnASkillThenRaiseItsLevel() {
      assertSame(GameScreen.magicSpells, GameScreen.shopItems);
      assertEquals(1, GameScreen.learnedSkills.size);
      assertEquals(0, ((ShopItem) GameScreen.learnedSkills.get(0)).id);
      press(DOWN);
      assertEquals(FIRE_CHARM, GameScreen.skillCursor);
      press(FIRE);
      assertTrue(GameScreen.confirmShown);
      assertNull(learned(FIRE_CHARM));
      press(FIRE);
      assertFalse(GameScreen.confirmShown);
      assertEquals(1, learned(FIRE_CHARM).level);
      assertEquals(185, Actor.player.money);
      press(FIRE);
      press(FIRE);
      assertEquals(2, learned(FIRE_CHARM).level);
      assertEquals(170, Actor.player.money);
   }

   // Short of gold ("现金不够！") nothing changes; at level 9 ("已经是最高级") neither the level nor
   // the gold moves.
   @Test
   public void b_shortOfGoldAndTheLevelCap() {
      ShopItem skill = learned(FIRE_CHARM);
      Actor.player.money = 14;
      press(FIRE);
      press(FIRE);
      assertEquals(2, skill.level);
      assertEquals(14, Actor.player.money);
      // setup: raised to level 9
      while (skill.level < 9) {
         skill.apply();
      }
      Actor.player.money = 500;
      press(FIRE);
      assertTrue(GameScreen.confirmShown);
      press(FIRE);
      assertFalse(GameScreen.confirmShown);
      assertEquals(9, skill.level);
      assertEquals(500, Actor.player.money);
   }

   // Back leaves the teacher to the world.
   @Test
   public void c_backLeavesToTheWorld() {
      press(RIGHT_SOFT);
      waitForState(10);
      assertNull(GameScreen.shopItems);
      assertTrue(GameScreen.idle);
   }
}
