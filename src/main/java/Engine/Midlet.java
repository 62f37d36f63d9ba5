/*
 * Runs the MIDlet lifecycle and reads application properties. The first startApp creates the
 * GameCanvas2, shows it and starts its timer. Later resumes and pauses only forward showNotify or
 * hideNotify to that canvas. getProperty reads a descriptor attribute and falls back to key:value
 * lines parsed from the "/asjad" resource. shutdown stops the canvas timer, ends the MIDlet and
 * clears both statics, so getProperty returns null after it.
 */
package Engine;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas2;

public class Midlet extends MIDlet {
	// 静态引用实例自己
	public static Midlet instance;
	/**
	 * Null until the first startApp and again after shutdown; pauseApp and startApp only touch it
	 * while it is the displayed screen.
	 */
	private static GameCanvas2 canvas;
	/**
	 * Filled lazily on the first missing attribute; if the resource is absent it stays null, so
	 * the load is tried again on each later miss.
	 */
	private static Hashtable propertyCache = null;
	
	public Midlet() {
		try {
			instance = this;
		} catch (Exception ex) {
			GameCanvas2.ignore(ex);
		}
	}

	// 首次启动时创建画布，否则恢复显示
	protected void startApp() {
		Displayable current;
		// The display has no current screen only on the first start; on a resume the existing
		// canvas is reused rather than rebuilt.
		if ((current = Display.getDisplay(this).getCurrent()) == null) {
			canvas = null;
			canvas = new GameCanvas2(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startTimer();
		} else if (canvas != null && current == canvas) {
			canvas.showNotify();
		}
	}

	// 处理程序运行时暂停
	protected void pauseApp() {
		Displayable current = Display.getDisplay(this).getCurrent();
		if (canvas != null && current == canvas) {
			canvas.hideNotify();
		}
	}

	// 销毁程序
	protected void destroyApp(boolean unconditional) {
		shutdown();
	}

	// 读取应用属性，没有时从/asjad文件里读取
	public static String getProperty(final String s) {
		try{
		// If instance is null, this throws a NullPointerException, which is caught so the method
		// returns null.
		final String appProperty = Midlet.instance.getAppProperty(s);
		boolean b = false;
		String s2 = null;
		scan: {
			if (appProperty != null) {
				s2 = appProperty;
				// 含有0x80-0xFF字符时按UTF-8重新解码
				for (int i = 0; i < appProperty.length(); ++i) {
					// Each char in this range maps back to one byte under ISO-8859-1, so a UTF-8
					// sequence held as two such chars becomes one char again after re-decoding.
					if (appProperty.charAt(i) >= '\u0080'
							&& appProperty.charAt(i) <= '\u00ff') {
						b = true;
						break scan;
					}
				}
			} else {
				if (Midlet.propertyCache == null) {
					propertyCache = loadPropertiesFile( "/asjad");
				}
				if (propertyCache != null) {
					if (propertyCache.containsKey(s)) {
						s2 = propertyCache.get(s).toString();
					} else {
						s2 = null;
					}
				}
			}
		}
		if (!b) {
			return s2;
		}
		return new String(s2.getBytes("ISO-8859-1"), "utf-8");
		}catch(final Exception e) {
			GameCanvas2.ignore(e);
		}
		return null;
	}

	// 读取描述文件 -- key-value
	private static Hashtable loadPropertiesFile(final String s) {
		final Hashtable hashtable = new Hashtable();
		try {
			int n = 0;
			InputStream inputStream;
			if ((inputStream = s.getClass().getResourceAsStream(s)) == null) {
				return null;
			}
			// Counts the bytes by reading the stream once, then reopens the resource so exactly n
			// bytes can be read in full.
			while (inputStream.read() != -1) {
				++n;
			}
			inputStream.close();
			(inputStream = s.getClass().getResourceAsStream(s))
					.skip(-1L);
			final byte[] b = new byte[n];
			new DataInputStream(inputStream).readFully(b);
			inputStream.close();
			String s2;
			int n2;
			// Each pass cuts off the text up to the first newline, and a later duplicate key
			// overwrites an earlier one. A line is kept only if its first colon is past index 0,
			// and it is split there with both sides trimmed, which also drops a trailing \r. For
			// example, "name : Foo\r" gives key "name" and value "Foo".
			for (s2 = new String(b, "UTF-8"), n2 = s2
					.indexOf("\n"); n2 != -1; n2 = s2.indexOf("\n")) {
				final String substring;
				if ((substring = s2.substring(0, s2.indexOf("\n")))
						.indexOf(":") > 0) {
					final String substring2 = substring.substring(0,
							substring.indexOf(":"));
					final String substring3 = substring.substring(
							substring.indexOf(":") + 1, substring.length());
					hashtable.put(substring2.trim(), substring3.trim());
				}
				s2 = s2.substring(substring.length() + 1, s2.length());
			}
			// The text after the last newline is taken as a final entry.
			if (s2.indexOf(":") != -1) {
				final String substring4 = s2.substring(0, s2.indexOf(":"));
				final String substring5 = s2.substring(s2.indexOf(":") + 1,
						s2.length());
				hashtable.put(substring4.trim(), substring5.trim());
			}
		} catch (Exception ex) {
			// A read failure returns whatever entries were parsed before it.
			return hashtable;
		} finally {
			System.gc();
		}
		return hashtable;
	}

	/**
	 * Clearing each static after use makes a second call do nothing.
	 */
	public static final void shutdown() {
		if(canvas != null) {
			canvas.stopTimer();
			canvas = null;
		}
		if (Midlet.instance != null) {
			instance.notifyDestroyed();
			Midlet.instance = null;
		}
	}
}
