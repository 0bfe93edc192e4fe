package unnamed;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

// The rules under the world's jobs, on location 0 of a new game. The first tests run while the
// tutorial's first step holds the world still.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldRulesTest {
   @BeforeClass
   public static void world() {
      newGameInWorld();
   }

   // An enemy of that level, brought back if it was beaten.
   private static Actor enemy(int level) {
      for (int i = 0; i < GameScreen.activeCount; i++) {
         Actor a = GameScreen.activeSprites[i];
         if (a.kind == 1 && a.level == level) {
            a.reset();
            return a;
         }
      }
      throw new AssertionError("no enemy of level " + level);
   }

   // A hit takes attack - defense / 2 plus up to a quarter of the attack, at least 1; an enemy at
   // 0 health dies and gives 10 + 8 x level experience (twice that once double experience is
   // bought), 5 + 5 x level gold and the material 方解石.
   @Test
   public void a_damageAndDeath() throws Exception {
      Actor by = new Actor(), to = new Actor();
      by.attack = 20;
      to.defense = 10;
      for (int i = 0; i < 50; i++) {
         int d = ((Integer) call(Actor.class, "damage", by, to)).intValue();
         assertTrue(d >= 15 && d <= 20);
      }
      to.defense = 100;
      assertEquals(1, ((Integer) call(Actor.class, "damage", by, to)).intValue());
      Actor p = Actor.player;
      int exp = p.exp, money = p.money;
      Actor e = enemy(1);
      call(Actor.class, "hurt", e, e.hp - 1);
      assertEquals(1, e.hp);
      assertEquals(e.maxHp - 1, Actor.pendingDamage);
      assertTrue(e.alerted && e.chasing && e.target == p);
      call(Actor.class, "hurt", e, 5);
      assertTrue(e.hasFlag(4));
      assertEquals(exp + 18, p.exp);
      assertEquals(money + 10, p.money);
      assertEquals(1, GameScreen.itemBag.count);
      assertEquals("方解石", GameScreen.itemBag.items[0].name);
      GameScreen.upgradeUnlocked = true;
      try {
         Actor second = enemy(2);
         call(Actor.class, "hurt", second, second.hp);
         assertEquals(exp + 18 + 2 * 26, p.exp);
      } finally {
         GameScreen.upgradeUnlocked = false;
      }
   }

   // Level n + 1 takes 20 x n x (n + 1) experience (40, 120, 240, 400); a big gain climbs several
   // levels at once, and each level raises the stats and refills health.
   @Test
   public void b_levelUpThresholds() throws Exception {
      Actor p = Actor.player;
      p.level = 1;
      p.applyLevel(1);
      p.exp = 40 - 18 - 1;
      p.hp = 1;
      call(Actor.class, "hurt", enemy(1), 1000);
      assertEquals(1, p.level);
      assertEquals(40, p.nextExp);
      int maxHp = p.maxHp, attack = p.attack;
      call(Actor.class, "hurt", enemy(1), 1000);
      assertEquals(2, p.level);
      assertEquals(120, p.nextExp);
      assertTrue(p.maxHp > maxHp && p.attack > attack);
      assertEquals(p.maxHp, p.hp);
      p.exp = 400 - 18;
      call(Actor.class, "hurt", enemy(1), 1000);
      assertEquals(5, p.level);
      assertEquals(600, p.nextExp);
   }

   // Plane 2 of location 0: floor reads 0, walls (the border, the block of columns 4..8 and rows
   // 14..16) 1, off the map -1. The player's 12 px wide feet must stand on floor, and each axis
   // moves on its own: up and right along the block's bottom only the right move goes on until
   // the feet clear the block.
   @Test
   public void c_collision() {
      assertEquals(0, GameScreen.getTileAt(120, 520, 2, false, false));
      assertEquals(1, GameScreen.getTileAt(100, 240, 2, false, false));
      assertEquals(1, GameScreen.getTileAt(8, 300, 2, false, false));
      assertEquals(-1, GameScreen.getTileAt(-20, 300, 2, false, false));
      assertEquals(-1, GameScreen.getTileAt(120, GameScreen.mapPixelHeight, 2, false, false));
      walkTo(120, 250);
      Actor p = Actor.player;
      assertEquals(274, p.posY);
      game.Main.instance.keyPressed(UP);
      game.Main.instance.keyPressed(RIGHT);
      waitFor("a move along the block", () -> p.posX > 140);
      assertEquals(274, p.posY);
      waitFor("the feet clear the block", () -> p.posY < 274);
      assertTrue(p.posX >= 143 + 7);
      game.Main.instance.keyReleased(RIGHT);
      game.Main.instance.keyReleased(UP);
   }
}
