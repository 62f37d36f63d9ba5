package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1: start, the splash and its sound question, kept in "setting" and read back at the next start. */
public class StartTest {
	@Test
	public void splashAsksForSoundAndKeepsTheChoice() throws Exception {
		GameCanvas2 canvas = Phone.start();
		assertNotNull(canvas.game);
		assertNotNull(canvas.table);
		Phone.pressUntil(Phone.RIGHT_SOFT, ActivationScreen.class);
		byte[] setting = RecordStore.openRecordStore("setting", false).getRecord(1);
		assertEquals(0, setting[0]);
		assertEquals(0, Globals.volume);

		// The next start's splash reads the kept choice back.
		Globals.volume = 7;
		// Finishing the splash item runs a fresh start. Volume 7 must be replaced by the kept 0.
		canvas.itemFinished(canvas.splash);
		Phone.waitForScene(SplashScreen.class);
		assertEquals(0, Globals.volume);
		assertTrue(canvas.soundPlayer.isMuted());
	}
}
