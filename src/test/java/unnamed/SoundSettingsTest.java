package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 8: the sound dialog turns sound on/off, keeps the choice in "setting" on FIRE and restores it on right soft. */
public class SoundSettingsTest {
	/**
	 * The store is opened without creating it, so this fails unless the game has already written
	 * "setting".
	 */
	private static byte[] setting() throws Exception {
		RecordStore store = RecordStore.openRecordStore("setting", false);
		byte[] b = store.getRecord(1);
		store.closeRecordStore();
		return b;
	}

	/** Draws the dialog as the scenes do; true when the filled square is the one by "开" (on), on the right. */
	private static boolean markedOn() {
		Image screen = Image.createImage(240, 320);
		Globals.drawSoundSettings(screen.getGraphics());
		int[] on = new int[1], off = new int[1];
		// The dialog draws "开" (on) at x=152 and off at x=88; both are sampled on row 167.
		screen.getRGB(on, 0, 1, 152, 167, 1, 1);
		screen.getRGB(off, 0, 1, 88, 167, 1, 1);
		// The alpha byte is masked off, so black is 0. Exactly one of the two squares may be
		// black.
		assertTrue((on[0] & 0xffffff) == 0 ^ (off[0] & 0xffffff) == 0);
		return (on[0] & 0xffffff) == 0;
	}

	@Test
	public void soundDialogKeepsOrRestoresTheChoice() throws Exception {
		GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.menu(6);
		assertTrue(Globals.showSoundDialog);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertFalse(Globals.showSoundDialog);
		// The store is written on FIRE: first byte 1 for on, then volume 9.
		assertArrayEquals(new byte[] { 1, 9 }, setting());
		assertEquals(9, Globals.volume);
		assertFalse(canvas.soundPlayer.isMuted());
		assertTrue(markedOn());

		// Off, then cancelled: the kept choice comes back and the store is not written.
		Phone.press(Phone.FIRE);
		// Moving left takes effect at once (volume 0, muted) before anything is confirmed.
		Phone.press(Phone.LEFT);
		assertEquals(0, Globals.volume);
		assertTrue(canvas.soundPlayer.isMuted());
		assertFalse(markedOn());
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(Globals.showSoundDialog);
		assertEquals(9, Globals.volume);
		assertFalse(canvas.soundPlayer.isMuted());
		assertArrayEquals(new byte[] { 1, 9 }, setting());
	}
}
