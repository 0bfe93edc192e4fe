package unnamed;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import game.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketMerchantTest {
   // 止血草 (10 gold), 桃木剑 (40), 粗纸符 and 方解石 (the materials of 粗纸符_良, fee 90), 混天符
   private static final int HERB = 15, SWORD = 0, PAPER = 55, STONE = 85, GOOD_PAPER = 56, CHARM = 146;

   @BeforeClass
   public static void atTheMerchant() {
      toMarket();
      // the merchant of the market stands at (64, 150)
      walkTo(80, 160);
      press(FIRE);
      waitForState(32);
   }

   private static boolean quantityPromptOpen() {
      return ((Boolean) get("quantityPromptOpen")).booleanValue();
   }

   private static String message() {
      GameScreen screen = GameScreen.getInstance();
      return screen.messageVisible ? screen.message : null;
   }

   // Tab 0 buys from the stock: a count from 1 (up raises it, held it repeats, 99 at most) at the
   // full price each; too dear a count shows "金钱不足" and keeps the gold.
   @Test
   public void a_buyACountOfTheStock() {
      assertEquals(0, GameScreen.tab);
      press(FIRE);
      assertEquals(1, GameScreen.mode);
      assertEquals(8, GameScreen.activeList.count);
      while (GameScreen.activeList.selectedEntry().id != HERB) {
         press(DOWN);
      }
      press(FIRE);
      assertTrue(quantityPromptOpen());
      assertEquals(1, GameScreen.tradeQuantity);
      press(UP);
      press(UP);
      press(FIRE);
      assertFalse(quantityPromptOpen());
      assertEquals(170, Actor.player.money);
      assertEquals(3, held(HERB));
      press(FIRE);
      Main.instance.keyPressed(UP);
      waitFor("the count repeats up to 99", () -> GameScreen.tradeQuantity == 99);
      sleep(200);
      Main.instance.keyReleased(UP);
      waitFor("the hold ends", () -> GameScreen.holdTicks == 0);
      assertEquals(99, GameScreen.tradeQuantity);
      press(DOWN);
      assertEquals(98, GameScreen.tradeQuantity);
      press(FIRE);
      assertEquals("金钱不足", message());
      press(FIRE);
      assertNull(message());
      assertEquals(170, Actor.player.money);
      assertEquals(3, held(HERB));
      press(RIGHT_SOFT);
      assertFalse(quantityPromptOpen());
      press(RIGHT_SOFT);
      assertEquals(0, GameScreen.mode);
   }

   // Tab 1 sells from itemBag at half price, no more than held; a worn piece sold off is taken
   // off first.
   @Test
   public void b_sellFromTheBagAtHalfPrice() {
      // setup: a 桃木剑 worn
      GameScreen.itemBag.addItem(SWORD);
      GameScreen.wornEquipment.cursor = 0;
      GameScreen.useItem(GameScreen.itemBag.get(SWORD));
      int attack = Actor.player.attack - GameScreen.itemTypes[SWORD].attack;
      press(DOWN);
      press(FIRE);
      assertEquals(2, GameScreen.mode);
      assertEquals(GameScreen.itemBag, GameScreen.activeList);
      press(FIRE);
      for (int i = 0; i < 4; i++) {
         press(UP);
      }
      assertEquals(3, GameScreen.tradeQuantity);
      press(DOWN);
      press(FIRE);
      assertEquals(180, Actor.player.money);
      assertEquals(1, held(HERB));
      press(DOWN);
      assertEquals(SWORD, GameScreen.activeList.selectedEntry().id);
      press(FIRE);
      press(FIRE);
      assertEquals(200, Actor.player.money);
      assertEquals(0, held(SWORD));
      assertEquals(-1, GameScreen.wornEquipment.items[0].id);
      assertEquals(attack, Actor.player.attack);
      press(RIGHT_SOFT);
      assertEquals(0, GameScreen.mode);
   }

   // Tab 2 crafts: short materials refuse; without 混天符 the roll decides (a failure costs the
   // fee and the materials); 混天符 held makes it certain and is used up; buying 混天符 asks for
   // a payment, which answers unpaid and grants nothing.
   @Test
   public void c_craftEachWay() {
      press(DOWN);
      assertEquals(2, GameScreen.tab);
      press(FIRE);
      assertEquals(3, GameScreen.mode);
      assertEquals(5, GameScreen.activeList.count);
      assertEquals(GOOD_PAPER, GameScreen.activeList.selectedEntry().id);
      // short of materials; on the way, the 混天符 purchase
      press(FIRE);
      assertTrue(GameScreen.confirmingMerge);
      press(FIRE);
      assertTrue(GameScreen.confirmingUse);
      press(FIRE);
      assertTrue(GameScreen.confirmingBuy);
      press(FIRE);
      answerPayment(LEFT_SOFT);
      waitFor("the use prompt again", () -> GameScreen.confirmingUse && !GameScreen.confirmingBuy);
      assertEquals(0, held(CHARM));
      press(RIGHT);
      press(FIRE);
      waitFor("the refusal", () -> "数量不足！无法合成！".equals(message()));
      assertEquals(200, Actor.player.money);
      press(FIRE);
      // a failed roll (setup: the materials, a rate no roll meets)
      GameScreen.itemBag.addItem(PAPER);
      GameScreen.itemBag.addItem(STONE);
      GameScreen.recipes[0].successRate = -1;
      press(FIRE);
      press(FIRE);
      press(RIGHT);
      press(FIRE);
      waitFor("the failure", () -> "合成失败！".equals(message()));
      assertEquals(110, Actor.player.money);
      assertEquals(0, held(PAPER) + held(STONE) + held(GOOD_PAPER));
      press(FIRE);
      // certain with 混天符 held (setup: as bought)
      GameScreen.itemBag.addItem(PAPER);
      GameScreen.itemBag.addItem(STONE);
      GameScreen.itemBag.addItem(CHARM);
      GameScreen.itemBag.addItem(CHARM);
      press(FIRE);
      press(LEFT);
      press(FIRE);
      assertTrue(GameScreen.confirmingUse);
      press(FIRE);
      waitFor("the success", () -> "合成成功".equals(message()));
      assertEquals(20, Actor.player.money);
      assertEquals(1, held(GOOD_PAPER));
      assertEquals(1, held(CHARM));
      assertEquals(0, held(PAPER) + held(STONE));
      press(FIRE);
   }

   // Back leaves the lists, then the merchant, to the world.
   @Test
   public void d_backLeavesToTheWorld() {
      press(RIGHT_SOFT);
      assertEquals(0, GameScreen.mode);
      press(RIGHT_SOFT);
      waitForState(10);
      assertTrue(GameScreen.idle);
      assertNull(GameScreen.activeList);
   }
}
