/*
 * Read-only scrolling screen that draws an array of strings one per line over a tiled background.
 * Any soft button, or key -7, returns to the screen given at construction.
 */
package com.valsaren.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class TextListCanvas extends BaseCanvas {
	private String[] textLines;

	private Displayable returnScreen;

	private int lineHeight3;

	private int topMargin = 10;

	public TextListCanvas(String[] s, Displayable returnScreen) {
		this.textLines = s;
		this.returnScreen = returnScreen;

		// A null array becomes an empty one, so setTotalItems gets 0 and the draw loop has an
		// array to index.
		if (textLines == null) {
			textLines = new String[0];
		}

		setScrollbarVisible(true);
		setPageAlignEnabled(false);

		setRightButtonIndex(3);

		// Overrides the default of 10 with the scrollbar width.
		topMargin = scrollbarWidth;

		lineHeight3 = fontHeight + 3;
		pageStep = 1;
		// Scrolls one line per step. Example: screenHeight 320, topMargin 10, barHeight 30 and
		// fontHeight 15 give lineHeight3 18 and (320-10-30+4)/18 = 15 lines per page.
		pageSize = (screenHeight - topMargin - barHeight + 4) / lineHeight3;

		setTotalItems(textLines.length);

	}

	protected void beforeDraw() {
		Utils.tileImage(MainMidlet.backgroundImage, graphics, 0, 0,
				getWidth(), getHeight());
		graphics.setColor(0x000000);
		// Draws lines scrollOffset through lastVisible inclusive, each placed lineHeight3 pixels
		// below the one before.
		for (int i = scrollOffset; i <= lastVisible; i++) {
			graphics.drawString(textLines[i], 0, topMargin + lineHeight3
					* (i - scrollOffset), Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void onButtonPressed(int buttonIndex) {
		Display.getDisplay(MainMidlet.instance).setCurrent(returnScreen);
	}

	protected void onUnhandledKey(int keyCode) {
		if (keyCode == -7) {
			Display.getDisplay(MainMidlet.instance).setCurrent(returnScreen);
		}
	}

	protected void onMenuAction(int menuId) {

	}

	protected void onEmptyAreaDragged(int x, int y) {
	}

	protected void onEmptyAreaPressed(int x, int y) {

	}

	protected void onEmptyAreaReleased(int x, int y) {

	}

}
