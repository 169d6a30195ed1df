/*
 * Keeps transfer counters and display settings for one session, mostly as plain fields behind
 * setters and getters. refresh derives bytesTotal and the two percentages from the byte counters
 * and formats startTime into text through the canvas, so the counters are set first and refresh is
 * called after. setToggle and setState share the state field: in simplified mode state follows
 * toggle, 1 giving state 0 and any other value giving state 1.
 */
package com.valsaren.j2me;

public class TransferStats
{

	public TransferStats()
	{
	}

	private int level;

	private String extra;

	private long startTime;

	private long bytesDown;

	private long bytesUp;

	private long bytesExtra;

	private long bytesSent;

	private long bytesTotal;

	private int percentDown;

	private int percentUp;

	private byte mode;

	private short index;

	private short flags;

	private short toggle;

	private int speed;

	private int limit;

	private String url;

	private String message;

	private String title;

	private int state;

	private int itemCount;

	private int retryCount;

	private short priority;

	private int blockSize;

	private long networkBytes;

	/**
	 * Starts empty so getText returns a non-null string before the first refresh.
	 */
	private String text = "";

	private String label;

	private String subtitle;

	private String footer;

	public void refresh(RoomCanvas canvas)
	{
		// When all three counters are zero, bytesTotal keeps its previous value, such as one given
		// through setBytesTotal, and the percentages below are recomputed only if that value is
		// non-zero.
		if (bytesDown + bytesUp + bytesExtra != 0)
		{
			bytesTotal = bytesDown + bytesUp + bytesExtra;
		}
		if (bytesTotal != 0)
		{
			// Example: down 300, up 100, extra 0 gives total 400 and percentDown 300*100/400 = 75;
			// with sent 100, percentUp is 100*100/(400+100) = 20. Each guard avoids division by
			// zero.
			if (bytesDown + bytesUp > 0)
			{
				percentDown = (int) (((long) bytesDown * 100L) / ((long) bytesDown + bytesUp));
			}
			else
			{
				percentDown = 0;
			}
			if (bytesTotal + bytesSent > 0)
			{
				percentUp = (int) (((long) bytesSent * 100L) / ((long) bytesTotal + bytesSent));
			}
			else
			{
				percentUp = 0;
			}
		}
		// Runs on every call even when no counter changed, and needs a non-null canvas.
		text = canvas.formatTime(startTime);
	}

	public void setLevel(int v)
	{
		level = v;
	}

	public int getLevel()
	{
		return level;
	}

	public void setStartTime(long v)
	{
		startTime = v;
	}

	public void setBytesDown(long v)
	{
		bytesDown = v;
	}

	public void setBytesUp(long v)
	{
		bytesUp = v;
	}

	public void setBytesExtra(long v)
	{
		bytesExtra = v;
	}

	public void setBytesSent(long v)
	{
		bytesSent = v;
	}

	public void setBytesTotal(long v)
	{
		bytesTotal = v;
	}

	public void setPercentDown(int v)
	{
		percentDown = v;
	}

	public void setPercentUp(int v)
	{
		percentUp = v;
	}

	public void setMode(byte v)
	{
		mode = v;
	}

	public void setFlags(short v)
	{
		flags = v;
	}

	public void setToggle(short v)
	{
		toggle = v;
		// In simplified mode this call also sets state, so a later setState keeps the same derived
		// value rather than the caller's.
		if (MainMidlet.simplifiedVersion)
		{
			if (toggle == 1)
			{
				this.state = 0;
			}
			else
			{
				this.state = 1;
			}
		}
	}

	public void setIndex(short v)
	{
		index = v;
	}

	public void setSpeed(int v)
	{
		speed = v;
	}

	public void setLimit(int v)
	{
		limit = v;
	}

	public void setUrl(String v)
	{
		url = v;
	}

	public void setMessage(String v)
	{
		message = v;
	}

	public void setTitle(String v)
	{
		title = v;
	}

	public void setState(int v)
	{
		// Out-of-range values become 0, so 300 or -1 store 0; the simplified-mode branch below
		// then replaces the argument entirely.
		if (v < 0 || v > 255)
		{
			v = 0;
		}
		// In the simplified version the state is derived from the toggle
		if (MainMidlet.simplifiedVersion)
		{
			if (toggle == 1)
			{
				v = 0;
			}
			else
			{
				v = 1;
			}
		}
		state = v;
	}

	public void setItemCount(int v)
	{
		itemCount = v;
	}

	public void setRetryCount(int v)
	{
		retryCount = v;
	}

	public void setPriority(short v)
	{
		priority = v;
	}

	public void setBlockSize(int v)
	{
		blockSize = v;
	}

	public void setNetworkBytes(long v)
	{
		networkBytes = v;
	}

	public void setLabel(String v)
	{
		label = v;
	}

	public void setSubtitle(String v)
	{
		subtitle = v;
	}

	public void setFooter(String v)
	{
		footer = v;
	}

	public void setExtra(String v)
	{
		extra = v;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getBytesDown()
	{
		return bytesDown;
	}

	public long getBytesUp()
	{
		return bytesUp;
	}

	public long getBytesExtra()
	{
		return bytesExtra;
	}

	public long getBytesSent()
	{
		return bytesSent;
	}

	public long getBytesTotal()
	{
		return bytesTotal;
	}

	public int getPercentDown()
	{
		return percentDown;
	}

	public int getPercentUp()
	{
		return percentUp;
	}

	public byte getMode()
	{
		return mode;
	}

	public short getIndex()
	{
		return index;
	}

	public short getToggle()
	{
		return toggle;
	}

	public short getFlags()
	{
		return flags;
	}

	public int getSpeed()
	{
		return speed;
	}

	public int getLimit()
	{
		return limit;
	}

	public String getUrl()
	{
		return url;
	}

	public String getMessage()
	{
		return message;
	}

	public String getTitle()
	{
		return title;
	}

	public int getState()
	{
		return state;
	}

	public int getItemCount()
	{
		return itemCount;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public short getPriority()
	{
		return priority;
	}

	/**
	 * The cast keeps the low 16 bits: a block size of 70000 returns 4464 and 40000 returns -25536.
	 */
	public short getBlockSize()
	{
		return (short) blockSize;
	}

	public long getNetworkBytes()
	{
		return networkBytes;
	}

	public String getLabel()
	{
		return label;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public String getFooter()
	{
		return footer;
	}

	public String getExtra()
	{
		return extra;
	}

	public String getText()
	{
		return text;
	}
}
