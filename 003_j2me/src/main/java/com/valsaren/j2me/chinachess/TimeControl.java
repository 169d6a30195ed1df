/*
 * Timing settings for a match; the defaults last only until ChessGameThread overwrites all three
 * from the room or login payload before startMatch.
 */
package com.valsaren.j2me.chinachess;

public class TimeControl {
	private int baseTime = 900000;
	private int increment = 60000;
	private int byoyomi = 30000;

	public int getBaseTime() {
		return baseTime;
	}

	public void setBaseTime(int baseTime) {
		this.baseTime = baseTime;
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}

	public void setByoyomi(int byoyomi) {
		this.byoyomi = byoyomi;
	}

	public int getByoyomi() {
		return byoyomi;
	}

	public int getIncrement() {
		return increment;
	}
}
