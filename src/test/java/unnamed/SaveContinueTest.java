package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveContinueTest {
   // 金创药, 桃木剑 (worn), 方解石; skill 回春术
   private static final int POTION = 17, SWORD = 0, STONE = 85, HEAL = 2;

   // Without a save (this JVM's record stores start empty) continue enters location 0 with a
   // new player, as a first start does.
   @Test
   public void a_withoutASaveContinueStartsAtTheFirstLocation() {
      toMainMenu();
      select(1);
      press(FIRE);
      waitForState(10);
      assertEquals(0, GameScreen.locationId);
      assertEquals(1, Actor.player.level);
      assertEquals(200, Actor.player.money);
      assertEquals(120, Actor.player.posX);
      assertEquals(520, Actor.player.posY);
      waitFor("the fade-in ends", () -> !GameScreen.busy2);
      gameMenuEntry(1);
      waitForState(4);
   }

   // A save at the save point, then everything a restarted MIDlet forgets is lost; continue
   // brings back the place, the player, the bag, the worn piece, the skills, the quick slots,
   // the story flags and the visited mini-map cells.
   @Test
   public void b_continueRestoresTheSave() {
      select(0);
      press(FIRE);
      waitForState(10);
      waitFor("the fade-in ends", () -> !GameScreen.busy2);
      endTutorial();
      Actor p = Actor.player;
      // setup: what play would have gathered
      GameScreen.bag2.addItem(POTION);
      GameScreen.bag2.addItem(POTION);
      GameScreen.bag2.addItem(STONE);
      GameScreen.bag2.addItem(SWORD);
      GameScreen.inventory.cursor = 0;
      GameScreen.useItem(GameScreen.bag2.get(SWORD));
      ShopItem heal = new ShopItem(HEAL);
      heal.apply();
      GameScreen.bag.add(heal);
      GameScreen.equipSlots.set(GameScreen.bag2.get(POTION), 1);
      GameScreen.equipSlots.set(heal, 6);
      GameScreen.eventFlags[150] = 1;
      p.exp = 60;
      p.level = 2;
      p.applyLevel(2);
      p.money = 345;
      walkTo(70, 445);
      press(FIRE);
      waitForState(33);
      press(DOWN);
      press(FIRE);
      press(FIRE);
      waitFor("saved", () -> GameScreen.menuPage == 0 && GameScreen.saveState == 1);
      int x = p.posX, y = p.posY, maxHp = p.maxHp, attack = p.attack;
      press(UP);
      press(FIRE);
      waitForState(10);
      gameMenuEntry(1);
      waitForState(4);
      // a restart: the lists and flags as the constructor makes them, another location
      GameScreen.bag2 = new Inventory();
      GameScreen.inventory = new Inventory(5);
      GameScreen.equipSlots = new ObjectList(8);
      GameScreen.bag = new ObjectList();
      GameScreen.eventFlags = new short[200];
      GameScreen.fogMap = null;
      GameScreen.locationId = 4;

      select(1);
      press(FIRE);
      waitForState(10);
      waitFor("the fade-in ends", () -> !GameScreen.busy2);
      p = Actor.player;
      assertEquals(0, GameScreen.locationId);
      assertEquals(x, p.posX);
      assertEquals(y, p.posY);
      assertEquals(2, p.level);
      assertEquals(60, p.exp);
      assertEquals(345, p.money);
      assertEquals(maxHp, p.maxHp);
      assertEquals(attack, p.attack);
      assertEquals(2, GameScreen.bag2.count(GameScreen.itemTypes[POTION]));
      assertEquals(1, GameScreen.bag2.count(GameScreen.itemTypes[STONE]));
      Equipment sword = GameScreen.inventory.items[0];
      assertSame(GameScreen.bag2.get(SWORD), sword);
      assertTrue(sword.equipped);
      assertEquals(2, GameScreen.bag.size);
      ShopItem learned = (ShopItem) GameScreen.bag.get(1);
      assertEquals(HEAL, learned.id);
      assertEquals(2, learned.level);
      assertSame(GameScreen.bag2.get(POTION), GameScreen.equipSlots.get(1));
      assertSame(learned, GameScreen.equipSlots.get(6));
      assertEquals(1, GameScreen.eventFlags[150]);
      assertTrue(GameScreen.fogMap[0][GameScreen.playerRow][GameScreen.playerCol]);
   }
}
