/*
 * Base type for screens driven by a GameCanvas2: subclasses implement init, paint and release and
 * may override update and keyPressed. Also holds static helpers that lay out text one char at a
 * time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**定义场面的基类*/
public abstract class BaseScene {
	/**
	 * Spaces are 8 px wide and any char above 0xFF is 18 px; only Latin-1 chars use the font's own
	 * width.
	 */
	public static final int charWidth(final char c) {
		if (c == ' ' || c == '\u3000') {
			return 8;
		}
		if (c > '\u00ff') {
			return 18;
		}
		return GameCanvas2.gameFont.charWidth(c);
	}
	/**
	 * Spaces are not drawn but still advance the pen by charWidth; each char is anchored top-left,
	 * one pixel above n2.
	 */
	public static final void drawText(final Graphics graphics,
			final String s, final int n, final int n2, final int n3) {
		for (int width = 0, i = 0; i < s.length(); ++i) {
			final char char1;
			if ((char1 = s.charAt(i)) != ' ' && char1 != '\u3000') {
				graphics.drawChar(char1, n + width, n2 - 1, 20);
			}
			width += charWidth(char1);
		}
	}
	
	// 所属画布
	public GameCanvas2 canvas;


	/**场面的初始化*/
	public abstract void init();

	/**场面的绘制*/
	public abstract void paint(Graphics graphics);

	/**场面的释放*/
	public abstract void release();

	protected byte lastKey = -1;

	/**场面的逻辑更新函数*/
	public void update() {
	}

	/**按键按下的时候的监听器函数*/
	public void keyPressed(int keycode) {
	}
}
