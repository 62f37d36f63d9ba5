package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 14: left soft on the room list opens Globals' system menu; "save" writes the record, the last entry goes back to the main menu. */
public class SystemMenuTest {
	@Test
	public void systemMenuSavesAndGoesBackToMainMenu() throws Exception {
		GameCanvas2 canvas = Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.roomList();
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(true, Phone.get(canvas.game, "systemMenuOpen"));
		// The cursor starts on entry 0, so two presses land on entry 2.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // entry 2: save
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("save", false).getRecord(1)));
		assertEquals(20000, in.readInt());

		// From entry 2, two presses reach entry 0 and the third wraps to the last entry.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP); // wraps to entry 6: back to the main menu
		Phone.press(Phone.FIRE);
		assertEquals(false, Phone.get(canvas.game, "systemMenuOpen"));
		// The round scene stays until the prompt is answered.
		assertTrue(Phone.scene() instanceof RoundState);
		Phone.press(Phone.LEFT_SOFT); // confirms the prompt
		Phone.waitForScene(MenuScene.class);
	}
}
