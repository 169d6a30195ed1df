/*
 * Static helpers shared across the program: little-endian reading and writing of shorts and ints
 * in byte buffers, zero-terminated string reading, message dialogs for errors, info and system
 * status through MessageScreen, device key-name mapping, text wrapping, tiled and nine-part image
 * drawing, grayscale conversion, and image loading that retries once after garbage collection. The
 * byte readers and writers use the same byte order, so values written here read back unchanged.
 */
package com.valsaren.j2me;

import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Utils
{

	/**
	 * Any exception, including an interrupt, is swallowed, so the sleep may end early with no sign
	 * to the caller.
	 */
	public static void sleepMillis(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Reads four bytes as a little-endian int; any non-zero byte among them gives true.
	 */
	public static boolean readBoolean(byte[] data, int offset)
	{
		return readInt(data, offset) != 0;
	}

	/**
	 * Maps a signed byte to 0..255, for example -1 to 255 and -128 to 128.
	 */
	public static short toUnsigned(byte b)
	{
		return (short) (b < 0 ? b + 256 : b);
	}

	/**
	 * The byte at offset is the low-order one: bytes {0x34, 0x12} give 0x1234 = 4660, and the
	 * result always lies in 0..65535.
	 */
	public static int readUnsignedShort(byte[] data, int offset)
	{
		int high = 0;
		high = (short) (0xFFFF & (data[offset] < 0 ? data[offset] + 256 : data[offset]));
		int low = 0;
		low = (short) (0xFFFF & (data[offset + 1] < 0 ? data[offset + 1] + 256 : data[offset + 1]));
		return high + (low << 8);
	}

	/**
	 * Same byte order as readUnsignedShort, but the final cast makes values above 32767 negative,
	 * so {0xFF, 0xFF} gives -1.
	 */
	public static short readShort(byte[] data, int offset)
	{
		short high = 0;
		high = (short) (0xFFFF & (short) (data[offset] < 0 ? data[offset] + 256 : data[offset]));
		short low = 0;
		low = (short) (0xFFFF & (short) (data[offset + 1] < 0 ? data[offset + 1] + 256 : data[offset + 1]));
		return (short) (high + (low << 8));
	}

	/**
	 * Little-endian: data[offset] is the lowest byte, data[offset + 3] the highest.
	 */
	public static int readInt(byte[] data, int offset)
	{
		int i0 = 0;
		i0 = 0xFF & (data[offset] < 0 ? data[offset] + 256 : data[offset]);
		int i1 = 0;
		i1 = 0xFF & (data[offset + 1] < 0 ? data[offset + 1] + 256 : data[offset + 1]);
		i1 <<= 8;
		int i2 = 0;
		i2 = 0xFF & (data[offset + 2] < 0 ? data[offset + 2] + 256 : data[offset + 2]);
		i2 <<= 16;
		int i3 = 0;
		i3 = 0xFF & (data[offset + 3] < 0 ? data[offset + 3] + 256 : data[offset + 3]);
		i3 <<= 24;
		// The four parts occupy separate bits, so adding them equals OR-ing them; {0, 0, 0, 0x80}
		// yields Integer.MIN_VALUE.
		int i = i0 + i1 + i2 + i3;
		return i;
	}

	/**
	 * Stops at the first zero byte or after maxLen bytes, whichever comes first, and decodes with
	 * the platform default charset; {'a', 'b', 0, 'c'} with maxLen 4 gives "ab". Reading beyond
	 * the array throws ArrayIndexOutOfBoundsException.
	 */
	public static String readCString(byte[] data, int offset, int maxLen)
	{
		int i = 0;
		for (i = 0; i < maxLen; i++)
		{
			if (data[offset + i] == 0)
			{
				break;
			}
		}
		return new String(data, offset, i);
	}

	/**
	 * Same scan as readCString but decodes with the named charset; an unsupported charset name
	 * surfaces as the declared exception.
	 */
	public static String readStringWithCharset(byte[] data, int offset, int maxLen, String charset) throws Exception
	{
		int i = 0;
		for (i = 0; i < maxLen; i++)
		{
			if (data[offset + i] == 0)
			{
				break;
			}
		}
		return new String(data, offset, i, charset);
	}

	/**
	 * Writes the low byte first, the inverse of readShort.
	 */
	public static void writeShort(byte[] data, int offset, short value)
	{
		data[offset] = (byte) (0xFF & value);
		data[offset + 1] = (byte) ((0xFF00 & value) >>> 8);
	}

	/**
	 * Writes the lowest byte first, the inverse of readInt; the unsigned shift keeps the top byte
	 * from sign extension.
	 */
	public static void writeInt(byte[] data, int offset, int value)
	{
		data[offset] = (byte) (0xFF & value);
		data[offset + 1] = (byte) ((0xFF00 & value) >>> 8);
		data[offset + 2] = (byte) ((0xFF0000 & value) >>> 16);
		data[offset + 3] = (byte) ((0xFF000000 & value) >>> 24);
	}

	public static String ipToString(int ip)
	{
		String result = "";
		result += toUnsigned((byte) ((0xFF000000 & ip) >>> 24)) + ".";
		result += toUnsigned((byte) ((0xFF0000 & ip) >>> 16)) + ".";
		result += toUnsigned((byte) ((0xFF00 & ip) >>> 8)) + ".";
		result += toUnsigned((byte) (0xFF & ip));
		return result;
	}

	/**
	 * Prints the stack trace, then shows a dialog naming the place, error class and memory totals
	 * in kilobytes.
	 */
	public static void reportFatalError(String place, Error e)
	{
		e.printStackTrace();
		// Out-of-memory errors also keep their message in MainMidlet.pendingMessage and pass 8
		// instead of 0 to MessageScreen.show; any Error thrown while showing that dialog is
		// caught.
		if (e instanceof OutOfMemoryError)
		{
			MainMidlet.pendingMessage = place + "处发生严重错误：" + e.getClass().getName() + "，程序运行内存不够！您的手机不适合运行本游戏程序。"
					+ "Java总内存:" + (Runtime.getRuntime().totalMemory() / 1024) + "K," + "剩余内存"
					+ (Runtime.getRuntime().freeMemory() / 1024) + "K";
			try
			{
				MessageScreen.show("内存溢出", MainMidlet.pendingMessage, (Displayable) null, MainMidlet.currentScreenId, 8, 3);
			}
			catch (Error e0)
			{
				e.printStackTrace();
			}
		}
		else
		{
			MessageScreen.show("严重错误", place + "处发生严重错误：" + "错误类型：" + e.getClass().getName() + "，错误信息：" + e.getMessage() + "," + "Java总内存:"
					+ (Runtime.getRuntime().totalMemory() / 1024) + "K," + "剩余内存" + (Runtime.getRuntime().freeMemory() / 1024) + "K",
					(Displayable) null, MainMidlet.currentScreenId, 0, 3);
		}
	}

	public static void showInfoMessage(String msg)
	{
		MessageScreen.show("提示消息", msg, (Displayable) null, MainMidlet.currentScreenId, 0, 3);
	}

	public static void reportException(Exception e)
	{
		e.printStackTrace();
		MessageScreen.show("程序运行异常", "异常类型：" + e.getClass().getName() + "，异常信息：" + e.getMessage(), (Displayable) null, MainMidlet.currentScreenId, 0, 3);
	}

	public static void reportExceptionWithContext(String place, Exception e)
	{
		e.printStackTrace();
		MessageScreen.show("程序运行异常", place + "处发生异常，异常类型：" + e.getClass().getName() + "，异常信息：" + e.getMessage(),
				(Displayable) null, MainMidlet.currentScreenId, 0, 3);
	}

	/**
	 * Prints each byte as an unsigned decimal separated by spaces; a null array prints nothing.
	 */
	public static void dumpBytes(String desc, byte[] data)
	{
		if (data == null)
		{
			return;
		}
		System.out.print(desc + "(十进制)：");
		for (int i = 0; i < data.length; i++)
		{
			System.out.print(toUnsigned(data[i]) + " ");
		}
		System.out.println();
	}

	// Maps a device key name to the common key codes:
	// -6 left soft key, -7 right soft key, -1 up, -2 down, -3 left, -4 right, -5 select
	public static int mapKeyCode(int keyCode, String keyName)
	{
		// With no name the raw code is returned unchanged; any name that matches none of the
		// checks below also returns the raw code.
		if (keyName == null)
		{
			return keyCode;
		}
		int result = keyCode;
		String upKeyName = keyName.toUpperCase();
		if (upKeyName.equals("LEFT") && keyCode == -6)
		{
			return -6;
		}
		if (upKeyName.equals("RIGHT") && keyCode == -7)
		{
			return -7;
		}
		// Order matters: names holding both LEFT and SOFT map to -6 before the plain LEFT test
		// could return -3, and any name containing UP wins over the later soft-key tests.
		if (upKeyName.indexOf("LEFT") > -1 && upKeyName.indexOf("SOFT") > -1)
		{
			return -6;
		}
		if (upKeyName.indexOf("RIGHT") > -1 && upKeyName.indexOf("SOFT") > -1)
		{
			return -7;
		}
		if (upKeyName.indexOf("UP") > -1)
		{
			return -1;
		}
		if (upKeyName.indexOf("LEFT") > -1)
		{
			return -3;
		}
		if (upKeyName.indexOf("RIGHT") > -1)
		{
			return -4;
		}
		if (upKeyName.indexOf("DOWN") > -1)
		{
			return -2;
		}
		// When MainMidlet.frameCounter is 401 the SOFT1 and SOFT2 mappings are swapped; otherwise
		// "Soft2" uppercases to SOFT2 and returns -7.
		if (MainMidlet.frameCounter == 401 && (upKeyName.indexOf("SOFT2") > -1))
		{
			return -6;
		}
		if (MainMidlet.frameCounter == 401 && (upKeyName.indexOf("SOFT1") > -1))
		{
			return -7;
		}
		if (upKeyName.indexOf("SOFT1") > -1)
		{
			return -6;
		}
		if (upKeyName.indexOf("SOFT2") > -1)
		{
			return -7;
		}
		if (upKeyName.indexOf("ENTER") > -1)
		{
			return -5;
		}
		if (upKeyName.indexOf("SELECT") > -1)
		{
			return -5;
		}
		return result;
	}

	public static void showSystemInfo()
	{
		// Collects garbage first so the free-memory figure excludes objects already unreachable.
		System.gc();
		int total = (int) (Runtime.getRuntime().totalMemory() / 1024l);
		int free = (int) (Runtime.getRuntime().freeMemory() / 1024l);
		long timeMillis = System.currentTimeMillis();
		// hour in UTC+8
		int hour = (int) (timeMillis / 1000 / 3600 + 8) % 24;
		// The UTC+8 offset is whole hours, so minutes need no adjustment; 16h30m past midnight UTC
		// gives hour (16 + 8) % 24 = 0 and prints "00:30".
		int minute = (int) (timeMillis / 1000 % 3600 / 60);
		StringBuffer buff = new StringBuffer(512);
		buff.append("当前手机内存：");
		buff.append(total + "K，已用" + (total - free) + "K，剩余" + free + "K。");
		buff.append("\n");
		buff.append("手机系统时间：" + (hour < 10 ? ("0" + hour) : Integer.toString(hour)));
		buff.append(":" + (minute < 10 ? ("0" + minute) : Integer.toString(minute)));
		buff.append("\n");
		// Online time is measured from MessageReceiver.lastActiveTime and traffic from
		// PacketCodec.sentByteCount; both lines are left out in demo mode.
		if (!MainMidlet.demoMode)
		{
			long online = timeMillis - MessageReceiver.lastActiveTime;
			int hour0 = (int) (online / 1000 / 3600);
			int minute0 = (int) (online / 1000 % 3600 / 60);
			buff.append("当前在线时长：");
			if (hour0 > 0)
			{
				buff.append(hour0 + "小时");
			}
			buff.append(minute0 + "分钟");
			buff.append("\n");
			buff.append("当前网络流量：参考值大约" + (PacketCodec.sentByteCount / 1024) + "K，实际流量以移动通讯公司计费单为准。");
		}
		MessageScreen.show("系统信息", buff.toString(), (Displayable) null, MainMidlet.currentScreenId, 0, 3);
	}

	public static String[] wrapText(String text, Font font, int width)
	{
		// Number of full-width characters that fit in width; with width 120 and a 12-pixel glyph
		// this is 10, and lines shorter than that are never measured.
		int avgWordCount = width / font.stringWidth("汉");
		Vector vec = new Vector(50, 20);
		int startIndex = 0;
		for (int i = 0, lenI = text.length(); i < lenI; i++)
		{
			if (text.charAt(i) == '\n')
			{
				vec.addElement(text.substring(startIndex, i));
				startIndex = i + 1;
			}
			else if (i - startIndex >= avgWordCount)
			{
				if (font.stringWidth(text.substring(startIndex, i + 1)) > width)
				{
					// When the text through char i overflows, the line ends before char i and the next
					// line starts at it. Newline characters go into no line.
					vec.addElement(text.substring(startIndex, i));
					startIndex = i;
				}
			}
		}
		// The remainder is always added, so empty text yields one empty line and a trailing
		// newline yields a trailing empty line.
		vec.addElement(text.substring(startIndex, text.length()));
		String[] result = new String[vec.size()];
		for (int i = 0; i < vec.size(); i++)
		{
			result[i] = (String) vec.elementAt(i);
		}
		return result;
	}

	public static void tileImage(Image image, Graphics g, int startX, int startY, int width, int height)
	{
		if (image == null)
		{
			return;
		}
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// Rows come from height and columns from width, each rounded up, so width 50 with 16-pixel
		// tiles draws 4 columns covering 64 pixels; the last row and column may spill past the
		// area since no clip is set.
		int xNum = (height % imageHeight == 0) ? (height / imageHeight) : (height / imageHeight + 1);
		int yNum = (width % imageWidth == 0) ? (width / imageWidth) : (width / imageWidth + 1);

		for (int i = 0; i < xNum; i++)
		{
			for (int j = 0; j < yNum; j++)
			{
				g.drawImage(image, startX + j * imageWidth, startY + i * imageHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public static void drawNinePatch(Image topLeft, Image topRight,
			Image bottomLeft, Image bottomRight, Image left, Image top,
			Image right, Image bottom, Image middle, Graphics g, int startX,
			int startY, int width, int height, int corner)
	{
		// The middle is drawn first so that edges and corners drawn afterwards cover its overflow;
		// likewise each corner is drawn after the edge tiles it overlaps. Every image other than
		// middle must be non-null because their sizes are read directly.
		Utils.tileImage(middle, g, startX + corner, startY + corner, width
				- 2 * corner, height - 2 * corner);
		g.drawImage(topLeft, startX, startY, Graphics.TOP | Graphics.LEFT);
		Utils.tileImage(top, g, startX + topLeft.getWidth(), startY, width
				- topLeft.getWidth() - topRight.getWidth(), top.getHeight());
		g.drawImage(topRight, startX + width - topRight.getWidth(), startY,
				Graphics.TOP | Graphics.LEFT);
		Utils.tileImage(left, g, startX, startY + topLeft.getHeight(), left
				.getWidth(), height - topLeft.getHeight()
				- bottomLeft.getHeight());
		Utils.tileImage(right, g, startX + width - right.getWidth(), startY
				+ topRight.getHeight(), right.getWidth(), height
				- topLeft.getHeight() - bottomLeft.getHeight());
		g.drawImage(bottomLeft, startX, startY + height
				- bottomLeft.getHeight(), Graphics.TOP | Graphics.LEFT);
		Utils.tileImage(bottom, g, startX + bottomLeft.getWidth(), startY
				+ height - bottom.getHeight(), width - bottomLeft.getWidth()
				- bottomRight.getWidth(), bottom.getHeight());
		g.drawImage(bottomRight, startX + width - bottomRight.getWidth(),
				startY + height - bottomRight.getHeight(), Graphics.TOP
						| Graphics.LEFT);
	}

	public static void toGrayscale(int[] rgb)
	{
		for (int i = 0; i < rgb.length; i++)
		{
			// The shift sign-extends, but only a fully transparent pixel yields 0 and is skipped;
			// every other pixel becomes fully opaque.
			int alpha = (rgb[i] & 0xFF000000) >> 24;
			if (alpha == 0)
			{
				continue;
			}
			int red = (rgb[i] & 0xFF0000) >> 16;
			int green = (rgb[i] & 0xFF00) >> 8;
			int blue = rgb[i] & 0xFF;
			// The channel sum is divided by 4, so white becomes 765 >> 2 = 191 and 0x80FF0000
			// becomes 0xFF3F3F3F.
			int gray = (red + green + blue) >> 2;
			rgb[i] = (0xFF << 24) | (gray << 16) | (gray << 8) | gray;
		}
	}

	/**
	 * Exceptions give null; an Error such as OutOfMemoryError triggers one garbage collection and
	 * a single retry.
	 */
	public static final Image loadImage(String name)
	{
		try
		{
			return Image.createImage(name);
		}
		catch (Exception ex)
		{
			return null;
		}
		catch (Error ex)
		{
			// The retry returns null on an exception, but an Error from it is not caught and
			// reaches the caller.
			System.gc();
			return loadImageQuietly(name);
		}
	}

	private static final Image loadImageQuietly(String name)
	{
		try
		{
			return Image.createImage(name);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Exceptions give null; an Error triggers one garbage collection and a retry from the same
	 * stream, which returns null on an exception.
	 */
	public static Image loadImageFromStream(InputStream is) throws Exception
	{
		try
		{
			return Image.createImage(is);
		}
		catch (Exception ex)
		{
		}
		catch (Error ex)
		{
			System.gc();
			try
			{
				return Image.createImage(is);
			}
			catch (Exception ex1)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Prefixes each message with the current date and time from Date.toString.
	 */
	public static void logMessage(String msg)
	{
		System.out.println(new Date().toString() + " " + msg);
	}
}
