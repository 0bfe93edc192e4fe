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
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      gameMenuEntry(1);
      waitForState(4);
   }

   // A save at the save point, then everything a restarted MIDlet forgets is lost; continue
   // brings back the place, the player, itemBag, the worn piece, the skills, the quick slots,
   // the story flags and the visited mini-map cells.
   @Test
   public void b_continueRestoresTheSave() {
      select(0);
      press(FIRE);
      waitForState(10);
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      endTutorial();
      Actor p = Actor.player;
      // setup: what play would have gathered
      GameScreen.itemBag.addItem(POTION);
      GameScreen.itemBag.addItem(POTION);
      GameScreen.itemBag.addItem(STONE);
      GameScreen.itemBag.addItem(SWORD);
      GameScreen.wornEquipment.cursor = 0;
      GameScreen.useItem(GameScreen.itemBag.get(SWORD));
      ShopItem heal = new ShopItem(HEAL);
      heal.apply();
      GameScreen.learnedSkills.add(heal);
      GameScreen.quickSlots.set(GameScreen.itemBag.get(POTION), 1);
      GameScreen.quickSlots.set(heal, 6);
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
      GameScreen.itemBag = new Inventory();
      GameScreen.wornEquipment = new Inventory(5);
      GameScreen.quickSlots = new ObjectList(8);
      GameScreen.learnedSkills = new ObjectList();
      GameScreen.eventFlags = new short[200];
      GameScreen.fogMap = null;
      GameScreen.locationId = 4;

      select(1);
      press(FIRE);
      waitForState(10);
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      p = Actor.player;
      assertEquals(0, GameScreen.locationId);
      assertEquals(x, p.posX);
      assertEquals(y, p.posY);
      assertEquals(2, p.level);
      assertEquals(60, p.exp);
      assertEquals(345, p.money);
      assertEquals(maxHp, p.maxHp);
      assertEquals(attack, p.attack);
      assertEquals(2, GameScreen.itemBag.count(GameScreen.itemTypes[POTION]));
      assertEquals(1, GameScreen.itemBag.count(GameScreen.itemTypes[STONE]));
      Equipment sword = GameScreen.wornEquipment.items[0];
      assertSame(GameScreen.itemBag.get(SWORD), sword);
      assertTrue(sword.equipped);
      assertEquals(2, GameScreen.learnedSkills.size);
      ShopItem learned = (ShopItem) GameScreen.learnedSkills.get(1);
      assertEquals(HEAL, learned.id);
      assertEquals(2, learned.level);
      assertSame(GameScreen.itemBag.get(POTION), GameScreen.quickSlots.get(1));
      assertSame(learned, GameScreen.quickSlots.get(6));
      assertEquals(1, GameScreen.eventFlags[150]);
      assertTrue(GameScreen.fogMap[0][GameScreen.playerRow][GameScreen.playerCol]);
   }
}
