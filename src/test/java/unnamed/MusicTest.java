package unnamed;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class MusicTest {
   // Music on starts the menu track of /sd.bin; hiding the MIDlet stops it, showing resumes it.
   // Where the machine has no sound device the player cannot be made and only that is logged.
   @Test
   public void menuTrackStopsWhenHiddenAndResumesWhenShown() {
      GameScreen screen = start();
      waitForState(2);
      press(FIRE);
      waitForState(4);
      assertEquals(0, GameScreen.currentMusicTrack);
      assertNotNull(GameScreen.musicPlayers);
      Player player = GameScreen.musicPlayers[0];
      if (player != null) {
         assertEquals(Player.STARTED, player.getState());
      }
      screen.hideNotify();
      assertTrue(GameScreen.musicMuted);
      if (player != null) {
         assertTrue(player.getState() != Player.STARTED);
      }
      screen.showNotify();
      assertFalse(GameScreen.musicMuted);
      if (player != null) {
         assertEquals(Player.STARTED, player.getState());
      }
      assertEquals(4, state());
   }
}
