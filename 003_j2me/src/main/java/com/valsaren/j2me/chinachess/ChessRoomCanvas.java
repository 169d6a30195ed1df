/*
 * Room screen for chess: on construction it loads the seat icon into the shared RoomCanvas
 * statics, and it maps a numeric score to a rank title for display.
 */
package com.valsaren.j2me.chinachess;

import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.Utils;
import com.valsaren.j2me.CardGridScreen;

public class ChessRoomCanvas  extends CardGridScreen {

	protected ChessRoomCanvas() {
		// A failed image load is reported and swallowed, so the screen is still constructed.
		try {
			loadImages();
		} catch (Exception e) {
			Utils.reportExceptionWithContext("ChessRoomCanvas init", e);
		}
	}
	public void loadImages() throws Exception {

		// 加载图标图片
		RoomCanvas.seatImage = Utils
				.loadImage("/com/valsaren/j2me/chinachess/image/icon.png");
		// viewMode takes the icon height, so the image must load first.
		RoomCanvas.viewMode = RoomCanvas.seatImage.getHeight(); // 设置图标高度
	}
	  public String formatTime(long score) {
	        // 按积分返回段位名称
	        String rankName;
			
	        // Each bound is an exclusive upper limit, checked in ascending order, so a score equal
	        // to a bound gets the next title: 449 gives 一等童生 and 450 gives 五等秀才. Negative scores
	        // get the lowest title, and 23460 or more gives 大学士.
	        if (score < 30) {
	            rankName = "五等童生";
	        } else if (score < 80) {
	            rankName = "四等童生";
	        } else if (score < 160) {
	            rankName = "三等童生";
	        } else if (score < 280) {
	            rankName = "二等童生";
	        } else if (score < 450) {
	            rankName = "一等童生";
	        } else if (score < 680) {
	            rankName = "五等秀才";
	        } else if (score < 980) {
	            rankName = "四等秀才";
	        } else if (score < 1360) {
	            rankName = "三等秀才";
	        } else if (score < 1830) {
	            rankName = "二等秀才";
	        } else if (score < 2400) {
	            rankName = "一等秀才";
	        } else if (score < 3800) {
	            rankName = "五等举人";
	        } else if (score < 4810) {
	            rankName = "四等举人";
	        } else if (score < 5880) {
	            rankName = "三等举人";
	        } else if (score < 7100) {
	            rankName = "二等举人";
	        } else if (score < 8480) {
	            rankName = "一等举人";
	        } else if (score < 10030) {
	            rankName = "解元";
	        } else if (score < 11760) {
	            rankName = "三等进士";
	        } else if (score < 13680) {
	            rankName = "二等进士";
	        } else if (score < 15800) {
	            rankName = "一等进士";
	        } else if (score < 18130) {
	            rankName = "探花";
	        } else if (score < 20680) {
	            rankName = "榜眼";
	        } else if (score < 23460) {
	            rankName = "状元";
	        } else {
	            rankName = "大学士";
	        }

	        return rankName;
	    }

}
