/*
 * Grid picker over 256 32x32 tiles cut from RoomCanvas.faceImage, read as a sheet with 16 tiles
 * per row. Each tile sits in a 35-pixel cell, centred in the space left by the scrollbar and
 * button bar. Taps move cursorIndex. Confirming copies the chosen tile into a new Image, passes it
 * with its index to view.setAvatar and shows view again, while cancelling only shows view.
 */
package com.valsaren.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileSelectCanvas extends BaseCanvas {
	private int marginTop;
	private int marginLeft;
	private int availHeight;
	private int availWidth;
	private Image tileImage;
	/**
	 * Must be set by the caller before any button or key is handled; it is cast to Displayable, so
	 * it must also be a screen.
	 */
	protected AvatarListener view;

	public TileSelectCanvas() {
		setScrollbarVisible(true);
		layout();
	}

	private void layout() {
		marginTop = 5;
		marginLeft = 5;
		availHeight = BaseCanvas.screenHeight - marginTop - BaseCanvas.barHeight;
		availWidth = BaseCanvas.screenWidth - marginLeft
				- BaseCanvas.scrollbarWidth;
		// A 35-pixel cell is the 32-pixel tile plus a 3-pixel gap. Example: screenHeight 320 and
		// barHeight 30 give availHeight 285, pageSize 8 and marginTop (285-280)/2 = 2.
		pageSize = availHeight / 35;
		if (pageSize < 1)
			pageSize = 1;
		marginTop = (availHeight - pageSize * 35) / 2;

		// Example: screenWidth 240 and scrollbarWidth 10 give availWidth 225, pageStep 6 and
		// marginLeft (225-210)/2 = 7.
		pageStep = availWidth / 35;
		if (pageStep < 1)
			pageStep = 1;
		marginLeft = (availWidth - pageStep * 35) / 2;

		// 256 items, one for each tile in the 16x16 sheet.
		setTotalItems(256);
		setLeftButtonIndex(4);
		setRightButtonIndex(3);
		System.gc();
	}

	protected void onButtonPressed(int buttonIndex) {
		// Button 1 returns without changing the avatar; any other button confirms the tile under
		// the cursor.
		if (buttonIndex != 1) {
			// Tile position on the sheet: index 37 gives column 37%16 = 5 and row 37/16 = 2, so
			// the crop starts at x 160, y 64.
			tileImage = Image.createImage(RoomCanvas.faceImage,
					(cursorIndex % 16) * 32, (cursorIndex / 16) * 32, 32, 32,
					Sprite.TRANS_NONE);
			view.setAvatar(tileImage, (short) cursorIndex);
		}
		Display.getDisplay(MainMidlet.instance).setCurrent((Displayable) view);
	}

	protected void onUnhandledKey(int keyCode) {
		// Key -6 cancels, while -7 and -5 confirm the same way a button does.
		if (keyCode == -6) {
			Display.getDisplay(MainMidlet.instance).setCurrent((Displayable) view);
		} else if (keyCode == -7 || keyCode == -5) {
			tileImage = Image.createImage(RoomCanvas.faceImage,
					(cursorIndex % 16) * 32, (cursorIndex / 16) * 32, 32, 32,
					Sprite.TRANS_NONE);
			view.setAvatar(tileImage, (short) cursorIndex);
			Display.getDisplay(MainMidlet.instance).setCurrent((Displayable) view);
		}
	}

	protected void onMenuAction(int menuId) {

	}

	protected void onEmptyAreaDragged(int x, int y) {
	}

	protected void onEmptyAreaPressed(int x, int y) {
		// Each cell accepts points strictly right of or below its top-left corner and up to 35
		// pixels beyond it. Cells past index 255 are ignored, and a point outside every cell
		// leaves the cursor unchanged.
		for (int i = 0; i < pageSize; i++) {
			for (int j = 0; j < pageStep; j++) {
				if (x > j * 35 + marginLeft && x <= j * 35 + 35 + marginLeft
						&& y > i * 35 + marginTop
						&& y <= i * 35 + 35 + marginTop
						&& i * pageStep + j + scrollOffset < 256) {
					cursorIndex = i * pageStep + j + scrollOffset;
				}
			}

		}
		repaint();
	}

	protected void onEmptyAreaReleased(int x, int y) {
		// Release repeats the press hit test, so the cell under the finger when it lifts is the
		// one selected.
		onEmptyAreaPressed(x, y);
	}

	protected void beforeDraw() {
		// The whole screen is filled with one colour first, so gaps between tiles and leftover
		// margins are covered.
		graphics.setColor(2714268);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		for (int i = 0; i < pageSize; i++) {
			for (int j = 0; j < pageStep; j++) {
				if (scrollOffset + i * pageStep + j < 256) {
					graphics.drawRegion(
							RoomCanvas.faceImage,
							((i * pageStep + j + scrollOffset) % 16) * 32,
							((i * pageStep + j + scrollOffset) / 16) * 32, 32,
							32, Sprite.TRANS_NONE, marginLeft + j * 35, marginTop
									+ i * 35, Graphics.TOP
									| Graphics.LEFT);
				}
			}
		}
		graphics.setColor(0xff0000);
		// The frame is placed relative to scrollOffset. Example: pageStep 6, scrollOffset 12 and
		// cursor 20 give offset 8, so column 2 and row 1, drawn at marginLeft+70 and marginTop+35.
		if (cursorIndex < 256) {
			graphics.drawRect((cursorIndex - scrollOffset) % pageStep * 35
					+ marginLeft, (cursorIndex - scrollOffset) / pageStep * 35
					+ marginTop, 32, 32);
		}

	}

}
