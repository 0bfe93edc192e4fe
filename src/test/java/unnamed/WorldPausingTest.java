package unnamed;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class WorldPausingTest {
   private static void selectPurchase(int entry) {
      while (((Integer) get("menuCursor2")).intValue() != entry) {
         press(((Integer) get("menuCursor2")).intValue() < entry ? DOWN : UP);
      }
   }

   // The right soft key opens the purchase menu: each of its three entries asks for payment,
   // answered unpaid it grants nothing; back returns to the game. Hiding the MIDlet pauses it
   // ("暂停中"); back resumes it and its music.
   @Test
   public void purchaseMenuAndPauseOnHide() {
      musicOn = true;
      GameScreen screen = newGameInWorld();
      int money = Actor.player.money;
      assertEquals(3, GameScreen.pauseMenuItems.length);
      for (int entry = 0; entry < 3; entry++) {
         press(RIGHT_SOFT);
         assertTrue(screen.paused && !screen.needsRedraw2);
         selectPurchase(entry);
         press(FIRE);
         answerPayment(LEFT_SOFT);
         waitFor("back in the game", () -> !screen.paused);
      }
      assertEquals(money, Actor.player.money);
      assertEquals(0, GameScreen.itemBag.count);
      assertFalse(GameScreen.upgradeUnlocked);
      press(RIGHT_SOFT);
      press(RIGHT_SOFT);
      waitFor("back in the game", () -> !screen.paused);
      screen.hideNotify();
      assertTrue(screen.paused && screen.needsRedraw2);
      screen.showNotify();
      assertTrue(screen.paused);
      Player music = GameScreen.musicPlayers == null ? null : GameScreen.musicPlayers[1];
      if (music != null) {
         assertTrue(music.getState() != Player.STARTED);
      }
      press(RIGHT_SOFT);
      waitFor("resumed", () -> !screen.paused);
      assertEquals(1, GameScreen.currentMusicTrack);
      if (music != null) {
         assertEquals(Player.STARTED, music.getState());
      }
   }
}
