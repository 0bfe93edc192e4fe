package unnamed;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static unnamed.GameHarness.*;

public class WorldMusicTest {
   // Only the track given is started (the build points the phone's sound at a null device).
   private static void assertOnlyStarted(int track) {
      assertEquals(track, GameScreen.currentMusicTrack);
      for (int i = 0; i < GameScreen.musicPlayers.length; i++) {
         Player player = GameScreen.musicPlayers[i];
         assertEquals("track " + i, i == track, player != null && player.getState() == Player.STARTED);
      }
   }

   // With music on, entering a location stops the track that played before its own starts: the
   // menu's on a new game, location 0's in the market, the market's on the way back.
   @Test
   public void eachLocationLeavesOnlyItsOwnTrackStarted() {
      musicOn = true;
      GameScreen screen = newGameInWorld();
      assertOnlyStarted(1);
      marketFromSavePoint(screen);
      assertOnlyStarted(3);
      walkTo(128, 320);
      waitFor("location 0", () -> GameScreen.locationId == 0 && state() == 10 && !screen.loading && !GameScreen.transitionActive);
      assertOnlyStarted(1);
   }
}
