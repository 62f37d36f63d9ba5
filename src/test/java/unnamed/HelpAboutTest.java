package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

/** Job 9: Help and About open the overlay with the first and second text of help.bin; right soft closes it. */
public class HelpAboutTest {
	/**
	 * The overlay is a HelpScreen while open and null once closed.
	 */
	private static TextBox overlayText() throws Exception {
		return ((HelpScreen) Phone.get(Phone.canvas, "overlay")).textRenderer;
	}

	private static void closeOverlay() throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> Phone.get(Phone.canvas, "overlay") == null);
	}

	@Test
	public void helpAndAboutShowTheirTextsAndClose() throws Exception {
		DataInputStream in = new DataInputStream(HelpAboutTest.class.getResourceAsStream("/help.bin"));
		// help.bin holds two UTF strings in order: the help text, then the about text.
		String help = in.readUTF(), about = in.readUTF();
		Phone.toMenu(Phone.RIGHT_SOFT);
		// Entry 7 is Help; one DOWN from there is entry 8, About.
		Phone.menu(7);
		assertEquals(help, overlayText().text);
		Phone.press(Phone.DOWN); // the text fits, so it does not scroll past its end
		assertEquals(0, Phone.get(overlayText(), "firstLine"));
		closeOverlay();

		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(about, overlayText().text);
		closeOverlay();
		assertEquals(8, Phone.get(Phone.scene(), "menuState"));
	}

	@Test(timeout = 10000)
	public void linesWrapAfterTheLastCharacterThatFits() throws Exception {
		TextBox box = new TextBox(); // 18 pixels a CJK character
		box.setText("一二三", 0, 0, 40, 100, 0, 0, 0, false);
		// Start and end per line: 2 × 18 = 36 fits in 40, 54 does not, so [0,2) then [2,3).
		assertArrayEquals(new int[] { 0, 2, 2, 3 }, (int[]) Phone.get(box, "lineOffsets"));
		box.setText("一二", 0, 0, 10, 100, 0, 0, 0, false); // wider than the box: one a line
		// A character wider than the box still takes a line of its own, so the wrap never stalls.
		assertArrayEquals(new int[] { 0, 1, 1, 2 }, (int[]) Phone.get(box, "lineOffsets"));
	}
}
