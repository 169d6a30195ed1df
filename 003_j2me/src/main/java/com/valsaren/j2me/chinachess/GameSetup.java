/*
 * Plain holder for match settings that ChessGameThread decodes from a room or login payload and
 * hands, together with a TimeControl, to startMatch on the board canvas. Each field stays 0 or
 * false until its setter is called.
 */
package com.valsaren.j2me.chinachess;

/**
 * 游戏设置信息类
 */
public class GameSetup {
   
    
    /**
     * This is the header field, separate from the count of move records replayed later from the
     * same payload.
     */
    private int moveCount;
    private int handicap;
    private int redTime;
    private int blackTime;
    private int resultCode;
    private boolean reversed;
    private boolean flagged;
    
    public int getMoveCount() {
		return moveCount;
	}

	public int getHandicap() {
		return handicap;
	}

	public int getRedTime() {
		return redTime;
	}

	public int getBlackTime() {
		return blackTime;
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean isFlagged() {
		return flagged;
	}
	
	public boolean isReversed() {
		return reversed;
	}

	public void setMoveCount(int moveCount) {
		this.moveCount = moveCount;
	}

	public void setHandicap(int handicap) {
		this.handicap = handicap;
	}

	public void setRedTime(int redTime) {
		this.redTime = redTime;
	}

	public void setBlackTime(int blackTime) {
		this.blackTime = blackTime;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

    
}
