/*
 * Sets up a card-grid screen for the game. The constructor loads an icon into shared RoomCanvas
 * fields, formatTime turns a score into a rank title through ascending thresholds, and enterRoom
 * sets the game's state after the superclass handles entry.
 */
package com.valsaren.j2me.gobang;

import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.CardGridScreen;
import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.Utils;

public class RankTitle extends CardGridScreen {
	protected RankTitle() {
		super();
		
		// A failed icon load goes to Utils.handleException rather than aborting construction, so
		// RoomCanvas.seatImage may stay unset.
		try {
			loadIcon();
		} catch(Exception e) { Utils.reportException(e); }
	}
	
	public void loadIcon() throws Exception {
		RoomCanvas.seatImage = Utils.loadImage("/com/valsaren/j2me/gobang/image/icon.png");
		// This runs only after loadImage returns, and viewMode takes the icon's pixel height.
		RoomCanvas.viewMode = RoomCanvas.seatImage.getHeight();
	}
	
	// Maps a score to its rank title.
	public String formatTime(long score) {
		// Each bound is exclusive and is tested in ascending order, so a score of 80 passes the
		// first two tests and returns "业余二段", while negative scores return here.
		if(score < 30)
			return "初学者";
		if(score < 80)
			return "业余初段";
		if(score < 160)
			return "业余二段";
		if(score < 282)
			return "业余三段";
		if(score < 450)
			return "业余四段";
		if(score < 680)
			return "业余五段";
		if(score < 980)
			return "业余六段";
		if(score < 1360)
			return "业余七段";
		if(score < 1830)
			return "业余八段";
		if(score < 2400)
			return "业余九段";

		if(score < 3880)
			return "职业初段";
		if(score < 4810)
			return "职业二段";
		if(score < 5880)
			return "职业三段";
		if(score < 7200)
			return "职业四段";
		if(score < 8780)
			return "职业五段";
		if(score < 10530)
			return "职业六段";
		if(score < 12460)
			return "职业七段";
		if(score < 14680)
			return "职业八段";
		if(score < 17200)
			return "职业九段";
		if(score < 20130)
			return "超一流";
		
		// Scores from 20130 up to Long.MAX_VALUE fall through to this title.
		return "棋圣";
	}
	
	protected void enterRoom(short phase, byte fpEx) {
		super.enterRoom(phase, fpEx);

		((BasicGameCanvas)MIDletGobang.game).gameState = 2;
	}
}
