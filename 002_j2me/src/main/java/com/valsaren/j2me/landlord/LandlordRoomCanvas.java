/*
 * Room-list screen for this game: on construction it loads the seat icon into RoomCanvas's shared
 * static fields, and it maps a player's score to a rank title.
 */
package com.valsaren.j2me.landlord;

import com.valsaren.j2me.CardBoardScreen;
import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.Utils;

public class LandlordRoomCanvas extends CardBoardScreen {
	
	protected LandlordRoomCanvas(){
		// Load failures are reported and swallowed, so the canvas is still built without an icon.
		try {
			loadIcon();
		} catch (Exception ex) {
			Utils.reportExceptionWithContext("LandlordRoomCanvas", ex);
		} catch (Error err) {
			Utils.reportFatalError("LandlordRoomCanvas", err);
		}
	}

	/**
	 * icon
	 */
	public void loadIcon() throws Exception {
		RoomCanvas.seatImage = Utils.loadImage("/com/valsaren/j2me/landlord/image/icon.png");
		// viewMode takes the icon's height in pixels; both fields are static on RoomCanvas, so
		// every instance shares them.
		RoomCanvas.viewMode = RoomCanvas.seatImage.getHeight();
	}
	
	/**
	 * 格式化玩家的勋章
	 * @param jifen        玩家分数
	 * @return             玩家勋章
	 */
	public String formatTime(long jifen) {
		String teacherTitle = "";
		// Upper bounds are inclusive and mostly squares of multiples of ten; e.g. 500 passes 400
		// and stops at 900, giving 一级贫农. Zero or negative scores take the first title, anything
		// above 33800 the last.
		if (jifen <= 0) {
			teacherTitle = "一级乞丐";
		} else if (jifen <= 100) {
			teacherTitle = "二级乞丐";
		} else if (jifen <= 400) {
			teacherTitle = "三级乞丐";
		} else if (jifen <= 900) {
			teacherTitle = "一级贫农";
		} else if (jifen <= 1600) {
			teacherTitle = "二级贫农";
		} else if (jifen <= 2500) {
			teacherTitle = "三级贫农";
		} else if (jifen <= 3600) {
			teacherTitle = "一级中农";
		} else if (jifen <= 4900) {
			teacherTitle = "二级中农";
		} else if (jifen <= 6400) {
			teacherTitle = "三级中农";
		} else if (jifen <= 8100) {
			teacherTitle = "一级富农";
		} else if (jifen <= 10000) {
			teacherTitle = "二级富农";
		} else if (jifen <= 12100) {
			teacherTitle = "三级富农";
		} else if (jifen <= 14400) {
			teacherTitle = "小地主";
		} else if (jifen <= 16900) {
			teacherTitle = "大地主";
		}  else if (jifen <= 22500) {
			teacherTitle = "保长";
		} else if (jifen <= 25600) {
			teacherTitle = "乡长";
		} else if (jifen <= 28900) {
			teacherTitle = "镇长";
		} else if (jifen <= 33800) {
			teacherTitle = "县长";
		} else{
			teacherTitle = "县太爷";
		}
		return teacherTitle;
	}

}
