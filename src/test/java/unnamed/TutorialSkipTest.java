package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

public class TutorialSkipTest {
   // The first step's right soft key is the save step: the game is saved at location 5, which
   // loads, and the tutorial is over; the world takes the keys (the left soft key opens the game
   // menu). Keys other than a soft key leave the step waiting.
   @Test
   public void rightSoftKeyInTheFirstStepSavesAndGoesOnToLocationFive() throws Exception {
      newGameWithTutorial();
      waitFor("the first step", () -> GameScreen.marqueeActive);
      assertEquals(GameScreen.getText(4), GameScreen.marqueeText);
      press(FIRE);
      press(UP);
      assertEquals(0, Actor.mode);
      assertTrue(!GameScreen.marqueeDone);
      press(RIGHT_SOFT);
      waitFor("location 5", () -> GameScreen.locationId == 5 && state() == 10 && !GameScreen.getInstance().loading);
      waitFor("the fade-in ends", () -> !GameScreen.transitionActive);
      RecordStore store = RecordStore.openRecordStore("jsctgsms", false);
      DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      store.closeRecordStore();
      assertEquals(5, saved.readInt());
      sleep(200);
      assertEquals(-2, Actor.mode);
      assertTrue(!GameScreen.marqueeActive);
      press(LEFT_SOFT);
      waitForState(20);
   }
}
