/*
 * Checks that main menu entry 5 hands a URL to the device. A MicroEmulator message listener
 * collects the request texts, and the test opens the entry and waits for the first request. It
 * then checks the request's text, and that the MIDlet is still running and the main menu is still
 * showing.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import Engine.Midlet;

/** Job 7: More games asks the phone to open the shipped WAPURL; without WAPEXIT the game stays. */
public class MoreGamesTest {
	@Test
	public void moreGamesRequestsTheShippedUrl() throws Exception {
		final List<String> requests = new Vector<String>();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				// Only the device's URL requests are kept; other emulator messages are ignored.
				if (text.startsWith("MIDlet requests")) {
					requests.add(text);
				}
			}
		});
		Phone.toMenu(Phone.RIGHT_SOFT);
		Phone.menu(5);
		Phone.waitFor(() -> !requests.isEmpty());
		assertEquals("MIDlet requests that the device handle the following URL: http://localhost/", requests.get(0));
		assertNotNull(Midlet.instance);
		assertTrue(Phone.scene() instanceof MenuScene);
	}
}
