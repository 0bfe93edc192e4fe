package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class WorldFightingTest {
   // The enemy near the path notices the player, chases it and strikes; OK strikes back, each hit
   // shows its damage and counts the combo; twelve hits set off the full-screen strike, which
   // also hurts the enemy further off; the beaten enemy leaves the world and pays out.
   @Test
   public void strikesComboFullScreenStrikeAndTheSpoils() {
      newGameInWorld();
      Actor p = Actor.player;
      Actor near = GameScreen.activeSprites[1], far = GameScreen.activeSprites[2];
      walkTo(200, 430);
      waitFor("the enemy comes and strikes", () -> p.hp < p.maxHp);
      assertTrue(near.alerted && near.chasing);
      // enough health for twelve hits, and just short of the next level
      near.hp = 1000;
      p.exp = p.nextExp - 1;
      int level = p.level, maxHp = p.maxHp, money = p.money;
      for (int i = 0; i < 40 && !p.flashing; i++) {
         press(FIRE);
         if (Actor.pendingDamage > 0 && !p.flashing) {
            assertTrue(p.showBar && Actor.barValues.length > 0);
         }
      }
      assertTrue("the full-screen strike", p.flashing);
      assertEquals(3, Camera.mode);
      assertTrue(far.hp < far.maxHp);
      waitFor("the flash ends", () -> !p.flashing);
      near.hp = 1;
      for (int i = 0; i < 6 && !near.hasFlag(4); i++) {
         press(FIRE);
      }
      waitFor("the enemy leaves the world", () -> near.hasFlag(16));
      assertFalse(java.util.Arrays.asList(GameScreen.effects).subList(0, GameScreen.drawCount).contains(near));
      assertTrue(p.money > money);
      assertEquals(level + 1, p.level);
      assertTrue(p.maxHp > maxHp && p.hp == p.maxHp);
      Equipment material = GameScreen.itemBag.items[0];
      assertEquals("方解石", material.name);
      assertTrue(Actor.tickerText.contains("方解石"));
   }
}
