package unnamed;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 15: the start (splash, activation screen without a second key, menu) marks nothing paid in
 * "startnote"; the item menu sells for in-game money and starts no SMS billing nor marks anything paid.
 */
public class PurchaseTest {
	@Test
	public void nothingIsMarkedPaidAndItemsCostGameMoney() throws Exception {
		final GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		assertNothingPaid();
		assertTrue(canvas.game.ready);
		Phone.roomList();
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE); // system menu entry 0: the item menu
		assertTrue(canvas.game.isHelpOpen());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN); // level-up item
		Phone.press(Phone.FIRE);
		assertTrue(canvas.game.isSlideOpen());
		Phone.press(Phone.RIGHT_SOFT); // declined: nothing changes
		assertEquals(20000, canvas.game.playerData.timeLimit);
		assertEquals(1, canvas.game.playerData.computeLevel());

		Phone.press(Phone.FIRE);
		// From 20000, the 4000 item leaves 16000 and raises the level from 1 to 2.
		Phone.press(Phone.LEFT_SOFT); // bought for 4000 of the game's money
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The money is read only after purchased is false again.
				return !canvas.game.purchased;
			}
		});
		assertEquals(16000, canvas.game.playerData.timeLimit);
		assertEquals(2, canvas.game.playerData.computeLevel());
		assertEquals(false, Phone.get(canvas.game, "smsAvailable"));
		assertNothingPaid();
	}

	private static void assertNothingPaid() throws Exception {
		// Opened with create set, so a missing store reads as empty rather than throwing.
		RecordStore store = RecordStore.openRecordStore("startnote", true);
		// RMS record ids start at 1.
		if (store.getNumRecords() > 0) {
			for (byte b : store.getRecord(1)) {
				// Every byte must be 0 or 1; 2 or above would mark something paid.
				assertTrue(b < 2);
			}
		}
		store.closeRecordStore();
	}
}
