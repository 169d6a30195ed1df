package com.valsaren.j2me;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Abstract base canvas providing common UI infrastructure.
 *
 * <p>Manages a bottom button bar, navigation menu, drag scrollbar, dialog, and screen layout common to all screens.</p>
 *
 */
public abstract class BaseCanvas extends Canvas {
	/** Screen size level: -1=resources not loaded yet, 1=small, 2=medium, 3=large, 4=xlarge. */
	public static byte screenLevel = -1;
	/** Current graphics context, set at the start of each paint cycle. */
	protected Graphics graphics;
	/** Base path prefix for loading image assets from the JAR. */
	protected static String imagePath = "/com/valsaren/j2me/image/";
	/** Physical screen width in pixels. */
	public static int screenWidth;
	/** Physical screen height in pixels. */
	public static int screenHeight;
	/** Default UI font (system face, plain, small). */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Pixel height of {@link #font}. */
	protected static int fontHeight = font.getHeight();
	/** Size in pixels of avatar/icon bitmaps. */
	public static int iconSize;

	/** 1 while a bottom-bar button is held down, 0 otherwise. */
	protected byte pressState = 0;

	/** Sprite sheet containing two-state button images. */
	public static Image buttonImage;
	/** Tiled background image for the bottom button bar. */
	public static Image buttonBgImage;
	/** Server icon shown in dialogs that have no avatar. */
	public static Image serverImage;
	/** Nine-patch top edge for menu/dialog backgrounds. */
	protected static Image menuTopImage;
	/** Nine-patch bottom edge for menu/dialog backgrounds. */
	protected static Image menuBottomImage;
	/** Nine-patch left edge for menu/dialog backgrounds. */
	protected static Image menuLeftImage;
	/** Nine-patch right edge for menu/dialog backgrounds. */
	protected static Image menuRightImage;
	/** Nine-patch corner image 1. */
	protected static Image menuCorner1Image;
	/** Nine-patch corner image 2. */
	protected static Image menuCorner2Image;
	/** Nine-patch corner image 3. */
	protected static Image menuCorner3Image;
	/** Nine-patch corner image 4. */
	protected static Image menuCorner4Image;
	/** Nine-patch center (tiled) fill for menu/dialog backgrounds. */
	protected static Image menuCenterImage;

	/** Whether the button bar is drawn at the bottom of the screen. */
	private boolean barVisible = true;
	/** Pixel width of each button in the button bar. */
	public static int buttonWidth = 42;
	/** Pixel height of buttons in the button bar. */
	public static int buttonHeight = 20;
	/** Height of the bottom button bar (initially equal to {@link #buttonHeight}). */
	protected static int barHeight = buttonHeight;
	/**
	 * Cached screen-coordinate bounding boxes for the left and right buttons. Format: [buttonIndex][4], where each int is
	 * [left, top, right, bottom].
	 */
	protected static int[][] buttonBounds = new int[2][4];
	/** Index into the button sprite sheet for the left button (-1 = hidden). */
	protected int leftButtonIndex = -1;
	/** Index into the button sprite sheet for the right button (-1 = hidden). */
	protected int rightButtonIndex = -1;
	/** Whether the left button is currently in the pressed state. */
	protected boolean leftButtonDown;
	/** Whether the right button is currently in the pressed state. */
	protected boolean rightButtonDown;
	/** Whether the pointer was dragged off the pressed left button. */
	protected boolean leftArmed;
	/** Whether the pointer was dragged off the pressed right button. */
	protected boolean rightArmed;

	/** X coordinate of the navigation menu overlay. */
	protected int menuX;
	/** Y coordinate of the navigation menu overlay. */
	protected int menuY;
	/** Y coordinate requested when the menu was opened. */
	private int anchorY;
	/** Computed pixel width of the navigation menu. */
	protected int menuWidth;
	/** Computed pixel height of the navigation menu. */
	protected int menuHeight;
	/** Pixel height of each menu item row. */
	protected int lineHeight;
	/** Maximum number of visible rows when scrollable. */
	private int visibleRows;
	/** Index of the first visible menu item when scrolled. */
	private int scrollTop = 0;
	/** Whether the navigation menu is currently shown. */
	private boolean menuVisible;

	/** Whether pressing 0-9 immediately activates the corresponding menu item. */
	public boolean digitKeysEnabled = true;
	/** List of menu items being displayed. */
	private Vector items = new Vector(5, 3);
	/** Index of the currently highlighted menu item. */
	protected int selectedIndex = -1;
	/** Whether the menu ignores cancel keys and outside taps and has no close item. */
	private boolean persistent = false;
	/** Whether the menu supports scrolling (too many items to fit). */
	private boolean scrollable = false;
	/** Whether the menu switches to scrolling when items exceed two-thirds screen height. */
	private boolean autoScroll = true;
	/** Height of the up/down arrow buttons in the scrollable menu. */
	private static int scrollButtonHeight;
	/** Y positions of the scroll buttons: [0]=up button, [1]=down button. */
	private int[] scrollButtonY = new int[2];

	/** Scrollbar thumb image (draggable indicator). */
	public static Image scrollbarImage;
	/** Up arrow button image for the scrollbar. */
	public static Image upImage;
	/** Down arrow button image for the scrollbar. */
	public static Image downImage;
	/** Up arrow button image when pressed. */
	public static Image upClickImage;
	/** Down arrow button image when pressed. */
	public static Image downClickImage;
	/** Whether the scrollbar widget is drawn on the right side of the screen. */
	private boolean scrollbarVisible = false;
	/** Current vertical offset of the scrollbar thumb in pixels. */
	private int scrollbarPos = 0;
	/** Size in pixels of the scrollbar thumb image. */
	protected static int scrollbarWidth, scrollbarHeight;
	/** Size in pixels of the scroll arrow images. */
	protected static int arrowWidth, arrowHeight;
	/** Usable track length for the scrollbar thumb to move within. */
	private static int scrollbarTrackLength;
	/** Number of rows visible on one page. */
	protected int pageSize;
	/** Number of items per row; scrolling moves by one row. */
	protected int pageStep;
	/** Maximum number of scroll steps = max(0, totalRows - pageSize). */
	private int maxScrollSteps;
	/** 1-based row number of the topmost visible row. */
	private int firstPage;
	/** Total number of items available to scroll through. */
	private int totalItems;
	/** Index of the currently selected/focused item on screen (0-based). */
	protected int cursorIndex = 0;
	/** Offset of the first visible item in the scroll list (0-based). */
	protected int scrollOffset;
	/** Index of the last fully visible item on screen. */
	protected int lastVisible;
	/** Whether the up-arrow scrollbar button is held. */
	private boolean upPressed;
	/** Whether the down-arrow scrollbar button is held. */
	private boolean downPressed;

	private boolean thumbDragging;// dragging scrollbar thumb

	private int dragStartY; // pointer Y when drag starts
	/** X position of the right-hand scrollbar on screen. */
	private static int scrollbarX;// X of the right-hand scrollbar
	/** Y of scrollbar top */
	private static int scrollbarTopY;
	/** Visible track height = screenHeight - 2*arrowHeight - barHeight */
	private static int trackAreaHeight;
	/**
	 * When false, up and down start from the first or last visible item, not from the current
	 * cursor.
	 */
	private boolean pageAlignEnabled = true;
	/** Timer that runs a RefreshTask 3 seconds after a notification is shown. */
	private Timer messageTimer;
	/** Title string for the currently displayed notification dialog. */
	private String messageTitle;
	/** Icon index for the notification dialog (-1 = server icon). */
	private int messageIcon;
	/** Body text for the notification dialog. */
	private String messageText;

	public BaseCanvas() {
		// Set full screen mode
		this.setFullScreenMode(true);
		// Resources and bar geometry are static and loaded once per process; screenLevel stays -1
		// until then. screenWidth and screenHeight must be set before the first canvas is built,
		// because loadResources reads them.
		if (screenLevel<0) loadResources();
	}

	private static void loadResources() {
		// Levels build on each other from 1. For example, 176x220 gives 2, 240x300 gives 3 and
		// 240x320 gives 4.
		screenLevel=1;
		if (screenWidth >= 176 && screenHeight >= 220) {
			screenLevel++;
		}
		if (screenWidth >= 240 && screenHeight >= 297) {
			screenLevel++;
		}
		if (screenWidth >= 240 && screenHeight >= 320) {
			screenLevel++;
		}

		try {
			buttonImage = Utils.loadImage(imagePath + "button.png");

			// The button sheet stacks the normal and pressed frames vertically, so one button is
			// half the image height. The bar takes the same height.
			buttonHeight = buttonImage.getHeight() / 2;
			barHeight = buttonHeight;
			buttonBgImage = Utils.loadImage(imagePath + "button_bg.png");

			serverImage = Utils.loadImage(imagePath + "server.png");

			scrollbarImage = Utils.loadImage(imagePath + "scrollbar.png");
			scrollbarWidth = scrollbarImage.getWidth();
			scrollbarHeight = scrollbarImage.getHeight();

			upImage = Utils.loadImage(imagePath + "up.png");
			upClickImage = Utils.loadImage(imagePath + "up-click.png");
			arrowWidth = upImage.getWidth();
			arrowHeight = upImage.getHeight();
			// Menu arrows are drawn from the arrow images with 2 px cut from the top and bottom,
			// hence the 4 px reduction.
			scrollButtonHeight = arrowHeight - 4;

			downImage = Utils.loadImage(imagePath + "down.png");
			downClickImage = Utils.loadImage(imagePath + "down-click.png");

			menuTopImage = Utils.loadImage(imagePath + "m_top.png");
			menuBottomImage = Utils.loadImage(imagePath + "m_bottom.png");
			menuLeftImage = Utils.loadImage(imagePath + "m_left.png");
			menuRightImage = Utils.loadImage(imagePath + "m_right.png");
			menuCenterImage = Utils.loadImage(imagePath + "m_center.png");
			menuCorner1Image = Utils.loadImage(imagePath + "m_1.png");
			menuCorner2Image = Utils.loadImage(imagePath + "m_2.png");
			menuCorner3Image = Utils.loadImage(imagePath + "m_3.png");
			menuCorner4Image = Utils.loadImage(imagePath + "m_4.png");

		} catch (Exception e) {
			Utils.reportExceptionWithContext("BaseCanvas init", e);
		} catch (Error e) {
			Utils.reportFatalError("BaseCanvas init", e);
		}

		// On a 240x320 screen with 42x20 buttons, the left bounds are [0,300,42,320] and the right
		// bounds are [198,300,240,320].
		buttonBounds[0][0] = 0;
		buttonBounds[0][1] = screenHeight - barHeight;
		buttonBounds[0][2] = buttonBounds[0][0] + buttonWidth;
		buttonBounds[0][3] = buttonBounds[0][1] + buttonHeight;
		buttonBounds[1][0] = screenWidth - buttonWidth;
		buttonBounds[1][1] = screenHeight - barHeight;
		buttonBounds[1][2] = buttonBounds[1][0] + buttonWidth;
		buttonBounds[1][3] = buttonBounds[1][1] + buttonHeight;

		// This is the travel range for the thumb's top edge. A 320 px screen, 30 px thumb, 16 px
		// arrows and 20 px bar give 320 - 30 - 32 - 20 = 238.
		scrollbarTrackLength = screenHeight - scrollbarHeight - arrowHeight * 2 - barHeight;

		scrollbarX = screenWidth - scrollbarWidth;
		scrollbarTopY = arrowHeight;
		trackAreaHeight = screenHeight - arrowHeight * 2 - barHeight;
	}

	/**
	 * Executes the action associated with the selected menu item or dialog button. Handles built-in item codes (19=home,
	 * 48=info, 33=exit) and delegates custom codes to {@link #onMenuAction(int)}. Closes the menu for every code except 33.
	 */
	private void activateItem(LabeledOption item) {
		// Codes 19 and 48 are handled here and never reach onMenuAction(). Code 33 exits without
		// hiding the menu.
		if (item.getCount()==19){
			showHomeScreen();
			menuVisible=false;
			return;
		}
		if (item.getCount()==48){
			Utils.showSystemInfo();
			menuVisible=false;
			return;
		}
		if (item.getCount()==33){
			MainMidlet.exitApp();
			return;
		}
		
		// Hide the navigation menu
		menuVisible=false;

		// Handle menu selection
		onMenuAction(item.getCount());
	}

	public final void paint(Graphics g1) {
		// Update Graphics reference
		this.graphics=g1;
		graphics.setFont(font);

		// repaintMenu() requests a repaint whose clip is exactly the menu rectangle. A clip that
		// matches it exactly is taken as a menu-only refresh, so the screen underneath is not
		// redrawn. Any other clip leads to a full paint.
		if (g1.getClipX()==menuX&&g1.getClipY()==menuY&&g1.getClipWidth()==menuWidth&&g1.getClipHeight()==menuHeight) {
			drawMenu();
			return;
		}
		// The drawing order sets the stacking: subclass content first, then scrollbar, button bar
		// and notification, with the menu last so it covers everything.
		beforeDraw();
		if (scrollbarVisible) drawScrollbar();
		// Sets the default font again in case beforeDraw() changed it.
		g1.setFont(font);
		if (barVisible) drawButtons();

		drawMessage();
		if (menuVisible) {
			drawMenu();
		}
	}

	/**
	 * Draws the vertical scrollbar widget on the right edge of the screen. Includes a vertical track line, up/down
	 * arrow buttons (with pressed state), and the draggable thumb image at the current scroll offset.
	 */
	private void drawScrollbar() {
		graphics.setColor(0xAAF2);
		// Vertical line from top arrow to bottom arrow (just above bottom button area)
		graphics.drawLine(screenWidth - scrollbarWidth / 2, arrowHeight, screenWidth - scrollbarWidth / 2, screenHeight - barHeight - arrowHeight);
		// Up and down
		if (upPressed) {
			graphics.drawImage(upClickImage, screenWidth - scrollbarWidth, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(upImage, screenWidth - scrollbarWidth, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (downPressed) {
			graphics.drawImage(downClickImage, screenWidth - scrollbarWidth, screenHeight - barHeight - arrowHeight, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(downImage, screenWidth - scrollbarWidth, screenHeight - barHeight - arrowHeight, Graphics.TOP | Graphics.LEFT);
		}

		graphics.drawImage(scrollbarImage, screenWidth - scrollbarWidth, arrowHeight + scrollbarPos, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * Draws the navigation menu overlay with rounded rectangle background, item labels, and highlight bar on the selected item. If
	 * scrollable, draws up/down arrow buttons.
	 */
	protected void drawMenu() {
		int size = items.size();
		int top = 2;
		if (scrollable) { // scrollable listview mode, reset menuHeight
			// In scrollable mode the height is rebuilt on every paint, because the arrow rows
			// depend on scrollTop. With 10 rows of 16 px and scrollButtonHeight 12, the height is
			// 176 with only the up arrow, 174 with only the down arrow and 188 with both.
			menuHeight = visibleRows * lineHeight;
			// Calculate menu height and upper position
			if ((scrollTop>0)&&(scrollTop+visibleRows)>=size) { // with up button only
				top+=scrollButtonHeight;
				menuHeight+=top+2;
				// The menu is moved up so its bottom edge stays above the button bar.
				if (anchorY+menuHeight>screenHeight-barHeight) menuY=screenHeight-barHeight-menuHeight;
				scrollButtonY[0]=menuY+2;
				// -1 marks an arrow that is not drawn and cannot be hit; both the drawing and
				// handleMenuClick test for > 0.
				scrollButtonY[1]=-1;
			}else if ((scrollTop==0)) { // with down button only
				menuHeight+=2+scrollButtonHeight;
				if (anchorY+menuHeight>screenHeight-barHeight) menuY=screenHeight-barHeight-menuHeight;
				scrollButtonY[0]=-1;
				scrollButtonY[1]=menuY+menuHeight-scrollButtonHeight-1;
			}
			if ((scrollTop>0)&&(scrollTop+visibleRows)<size) { // with up and down button
				top+=scrollButtonHeight;
				menuHeight+=scrollButtonHeight*2+4;
				if (anchorY+menuHeight>screenHeight-barHeight) menuY=screenHeight-barHeight-menuHeight;
				scrollButtonY[0]=menuY+2;
				scrollButtonY[1]=menuY+menuHeight-scrollButtonHeight-1;
			}
		}
		graphics.setColor(0x40FBFD);
		graphics.fillRoundRect(menuX, menuY, menuWidth, menuHeight, 3, 3);
		graphics.setColor(0x000000);
		graphics.drawRoundRect(menuX, menuY, menuWidth, menuHeight, 3, 3);
		if (scrollable) {
			// draw up and bottom buttons
			if (scrollButtonY[0]>0) {
				graphics.drawRegion(upImage, 0, 2, arrowWidth, arrowHeight-4, Sprite.TRANS_NONE, menuX+(menuWidth-arrowWidth)/2, scrollButtonY[0], Graphics.TOP | Graphics.LEFT);
			}
			if (scrollButtonY[1]>0) {
				graphics.drawRegion(downImage, 0, 2, arrowWidth, arrowHeight-4, Sprite.TRANS_NONE, menuX+(menuWidth-arrowWidth)/2, scrollButtonY[1], Graphics.TOP | Graphics.LEFT);
			}
		}

		if (!scrollable) {
			// A non-scrollable menu always lists from item 0, whatever scrollTop was left at.
			scrollTop=0;
		}
		for (int i = scrollTop; i < size; i++) {
			LabeledOption item=(LabeledOption) items.elementAt(i);
			// Highlight selected item
			if (i==selectedIndex) {
				graphics.setColor(0x2E75F6);
				graphics.fillRect(menuX+2, menuY+top+(i-scrollTop)*lineHeight, menuWidth-4, lineHeight);
				graphics.setColor(0xFFFFFF);
			} else {
				graphics.setColor(0x000000);
			}
			graphics.drawString(item.getName(), menuX+10, menuY+top+(i-scrollTop)*lineHeight,Graphics.TOP | Graphics.LEFT);
			// Stops after visibleRows rows, so items below the window are not drawn.
			if (scrollable&&(i-scrollTop>=(visibleRows-1))) break;
		}
	}

	/**
	 * Draws the currently set system notification dialog (if not null). Called on every paint cycle; the dialog is managed by
	 * {@link #showTimedMessage(int, String, String)}.
	 */
	protected void drawMessage() {
		if (messageText!=null) {
			drawDialog(messageText, messageTitle, messageIcon);
		}
	}

	/**
	 * Draws a centered dialog box with title/icon header and multi-line body text using the nine-patch images. The title is
	 * shortened with ".." to fit its width and the body text is limited to 5 lines. Icon shows the server image (or a user
	 * avatar from the sprite sheet if icon &gt; -1).
	 */
	protected final void drawDialog(String mText, String title, int icon) {
		int dialogTop=30;
		int dialogWidth;
		if (screenLevel>2) {
			dialogWidth=180;
		}else{
			dialogWidth=120;
		}
		int stringWidth=font.stringWidth(mText);
		// A short text shrinks the box to its width plus 10, but never below 120. An 80 px text
		// gets 120, and a 150 px text on level 3 gets 160.
		if (stringWidth<=dialogWidth) {
			dialogWidth=stringWidth+10;
			if (dialogWidth<120) dialogWidth=120;
		}

		String[] wrapText=Utils.wrapText(mText, font, dialogWidth);
		// At most 5 lines are shown. When there are more, the fifth ends in "..." in place of its
		// last two characters.
		int textLines=wrapText.length>5?5:wrapText.length;
		if (wrapText.length>5) {
			wrapText[textLines-1]=(wrapText[textLines-1].substring(0, wrapText[textLines-1].length()-2))+"...";
		}
		// The nine-patch below extends 5 px beyond this box on every side.
		int dialogHeight=fontHeight*textLines+iconSize+10;
		int dialogLeft=(screenWidth-dialogWidth)/2;

		Utils.drawNinePatch(menuCorner1Image, menuCorner2Image, menuCorner3Image, menuCorner4Image, menuLeftImage, menuTopImage, menuRightImage, menuBottomImage, menuCenterImage, graphics, dialogLeft-5, dialogTop-5, dialogWidth+10, dialogHeight+10, 3);

		if (icon>-1) {
			// The face sheet holds 16 icons per row. Icon 35 is column 3, row 2.
			graphics.drawRegion(RoomCanvas.faceImage, icon%16*iconSize, icon/16*iconSize, iconSize, iconSize, Sprite.TRANS_NONE, dialogLeft+1, dialogTop+1, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawRegion(serverImage, 0, 0, serverImage.getWidth(), serverImage.getHeight(), Sprite.TRANS_NONE, dialogLeft, dialogTop, Graphics.TOP | Graphics.LEFT);
		}

		int titleLeft=dialogLeft+iconSize+5;
		int titleTop=dialogTop+(iconSize-fontHeight)/2;
		String foot=title;

		int titleWidth=dialogWidth-iconSize;
		if (title!=null&&font.stringWidth(title)>titleWidth) {
			// Characters are dropped from the end until the title plus ".." fits. If nothing fits,
			// the loop ends with only the first character and "..".
			for (int i = title.length(); i > 0; i--) {
				foot=title.substring(0, i)+"..";
				if (font.stringWidth(foot)<=titleWidth) {
					break;
				}
			}
		}
		graphics.setColor(0x990000);
		if (foot!=null) graphics.drawString(foot, titleLeft, titleTop,Graphics.TOP | Graphics.LEFT);

		graphics.setColor(0x000000);
		if (textLines==1) {
			int x=dialogLeft+(dialogWidth-font.stringWidth(wrapText[0]))/2;
			// For a single line the vertical offset works out to 0, since dialogHeight is then
			// fontHeight + iconSize + 10.
			int y=dialogTop+iconSize+(dialogHeight-iconSize-fontHeight-10)/2;
			graphics.drawString(wrapText[0], x, y,Graphics.TOP | Graphics.LEFT);
		} else {
			int x=dialogLeft;
			int y=dialogTop+iconSize+5;

			for (int i=0; i<textLines; i++) {
				graphics.drawString(wrapText[i], x, y,Graphics.TOP | Graphics.LEFT);
				y+=fontHeight;
			}
		}
	}

	/**
	 * Handles key repeat events by delegating to {@link #keyPressed(int)}.
	 */
	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected final void keyPressed(int keyCode) {
		// While the midlet has a pending message, any key goes to exitApp()
		if (MainMidlet.pendingMessage!=null) {
			MainMidlet.exitApp();
			return;
		}

		try {
			// If mapping fails, the raw key code is kept.
			keyCode=Utils.mapKeyCode(keyCode, this.getKeyName(keyCode));
		} catch (Exception e) {
		}

		try {
			// No menu shown: move the cursor through the scrolled grid
			if (!menuVisible&&scrollbarVisible) {
				// Both values are 1-based row numbers. With pageStep 4, scrollOffset 8 gives row
				// 3, and cursor 13 gives row 4.
				firstPage=scrollOffset/pageStep+1;
				int cursorPage=cursorIndex/pageStep+1;
				if (keyCode==-2) { // down
					// Without page alignment, continue from the last visible item
					if (!pageAlignEnabled) {
						cursorIndex=lastVisible;
						cursorPage=cursorIndex/pageStep+1;
					}
					// If the cursor is on the last visible row, the view scrolls one row first.
					// The cursor moves down only if the scroll happened, then it is clamped to the
					// last item and the last visible item.
					if (cursorPage-firstPage+1==pageSize) {
						if (scrollDown()) {
							cursorIndex+=pageStep;
						}
						if (cursorIndex>totalItems-1) cursorIndex=totalItems-1;
						if (cursorIndex>lastVisible) cursorIndex=lastVisible;
					} else {

						cursorIndex+=pageStep;
						if (cursorIndex>totalItems-1) cursorIndex=totalItems-1;
					}

					repaint();

				} else if (keyCode==-1) { // up
					// Without page alignment, continue from the first visible item
					if (!pageAlignEnabled) {
						cursorIndex=scrollOffset;
						cursorPage=cursorIndex/pageStep+1;
					}
					if (cursorPage==firstPage) {
						if (scrollUp()) {
							cursorIndex-=pageStep;
						}
						if (cursorIndex<0) {
							cursorIndex=0;
						}
						if (cursorIndex<scrollOffset) {
							cursorIndex=scrollOffset;
						}
					} else {
						cursorIndex-=pageStep;
						if (cursorIndex<0) {
							cursorIndex=0;
						}
					}

					repaint();

				} else if (keyCode==-3) { // left
					// Left and right stay within the cursor's row. Left stops at column 0. Right
					// stops at the last column or at the last item.
					if ((cursorIndex%pageStep!=0)&&cursorIndex>0) cursorIndex--;
					repaint();
				} else if (keyCode==-4) { // right
					if (((cursorIndex+1)%pageStep!=0)&&cursorIndex<totalItems-1) cursorIndex++;

					repaint();
				}
			}

			if (!menuVisible) {
				onUnhandledKey(keyCode);
				return;
			}
			// Attempt to convert the key code to a digit (0-9)
			byte digit=-1;
			// Digits are compared as characters, so only key codes '0' to '9' count.
			if (digitKeysEnabled&&keyCode>='0'&&keyCode<='9') {
				digit=(byte) (keyCode-'0');
			}

			// A persistent menu ignores the soft and clear keys
			if (!persistent&&(keyCode==-6||keyCode==-7||keyCode==-8)) {
				menuVisible=false;
				repaint();
				return;
			}

			// Navigation menu displayed state
			// Handle digit keys (directly navigate to menu items)
			if (digit>=0&&digit<items.size()) {
				selectedIndex=digit;
				activateItem((LabeledOption) items.elementAt(selectedIndex));
				return;
			}

			// Handle menu navigation
			if (keyCode==-2) { // down
				if (selectedIndex>=items.size()-1) { // Last item, cycle to first
					selectedIndex=0;
					if (scrollable) {
						scrollTop=0;
						repaint();
						return;
					}
				} else { // Move to next item
					selectedIndex++;
					// The menu pages by a whole window and is clamped so the last page is full.
					// With 12 items and 5 rows, scrollTop goes 0, 5, 7.
					if (scrollable&&selectedIndex>=(scrollTop+visibleRows)) {
						scrollTop+=visibleRows;
						if (scrollTop>items.size()-visibleRows) scrollTop=items.size()-visibleRows;
						repaint();
						return;
					}
				}
				// A menu-only repaint is enough here because the window did not move. Paths that
				// change scrollTop call a full repaint instead, since menuHeight and menuY may
				// change.
				repaintMenu();

			} else if (keyCode==-1) { // up
				if (selectedIndex<=0) { // the first item, cycle to last
					selectedIndex=items.size()-1;
					if (scrollable) {
						scrollTop=items.size()-visibleRows;
						repaint();
						return;
					}
				} else { // Move to previous item
					selectedIndex--;
					if (scrollable&&selectedIndex<scrollTop) {
						scrollTop-=visibleRows;
						if (scrollTop<0) scrollTop=0;
						repaint();
						return;
					}
				}
				repaintMenu();

			} else if (keyCode==-5) { // fire
				activateItem((LabeledOption) items.elementAt(selectedIndex));
				return;
			}
		} catch (Exception e) {
			Utils.reportExceptionWithContext("keyPressed", e);
		} catch (Error e) {
			Utils.reportFatalError("keyPressed", e);
		}
	}

	/**
	 * Scrolls up by one row (pageStep items). Called on key-UP and the up arrow.
	 *
	 * @return true if scrolling actually happened (false if already at top)
	 */
	protected boolean scrollUp() {
		if (scrollOffset<=0) return false;
		scrollOffset-=pageStep;
		if (scrollOffset<0) scrollOffset=0;
		// The thumb position is proportional to the row. With a 238 px track, maxScrollSteps 10
		// and row 3, the offset is 714/10 = 71 px.
		int currentStep=scrollOffset/pageStep;
		if (currentStep>0&&maxScrollSteps>0) {
			scrollbarPos=(scrollbarTrackLength*currentStep)/maxScrollSteps;
		} else {
			scrollbarPos=0;
		}

		lastVisible=scrollOffset+pageSize*pageStep-1;
		if (lastVisible>=totalItems) lastVisible=totalItems-1;
		if (cursorIndex<scrollOffset) cursorIndex=scrollOffset;
		if (cursorIndex>lastVisible) cursorIndex=lastVisible;
		return true;
	}

	/**
	 * Scrolls down by one row (pageStep items). Called on key-DOWN and the down arrow.
	 *
	 * @return true if the scroll actually happened; false if already at the bottom
	 */
	protected boolean scrollDown() {
		// Nothing happens once the last item is visible, so repeated calls, as in page-down, are
		// harmless at the bottom.
		if (lastVisible>=totalItems-1) return false;
		scrollOffset+=pageStep;
		// lastVisible is advanced by one row instead of being recomputed, then clamped to the last
		// item.
		lastVisible+=pageStep;
		if (lastVisible>=totalItems) lastVisible=totalItems-1;
		int currentStep=scrollOffset/pageStep;
		if (maxScrollSteps>0) {
			scrollbarPos=(scrollbarTrackLength*currentStep)/maxScrollSteps;
		}
		if (scrollbarPos>scrollbarTrackLength) {
			scrollbarPos=scrollbarTrackLength;
		}

		if (cursorIndex<scrollOffset) {
			cursorIndex=scrollOffset;
		}
		if (cursorIndex>lastVisible) {
			cursorIndex=lastVisible;
		}
		return true;
	}

	/**
	 * Draws the two-button bottom bar. The background is tiled across the bar width. Each button draws the lower "pressed"
	 * sprite frame while it is held.
	 */
	private void drawButtons() {
		// left and right icons
		Utils.tileImage(buttonBgImage, graphics, 0, screenHeight-barHeight, screenWidth, barHeight);
		// The sprite column is the button index times buttonWidth. Row 0 holds the normal frame;
		// the row at buttonHeight holds the pressed frame.
		if (leftButtonIndex>-1) graphics.drawRegion(buttonImage, leftButtonIndex*buttonWidth, leftButtonDown?buttonHeight:0, buttonWidth, buttonHeight, 0, buttonBounds[0][0], buttonBounds[0][1], Graphics.TOP | Graphics.LEFT);
		if (rightButtonIndex>-1) graphics.drawRegion(buttonImage, rightButtonIndex*buttonWidth, rightButtonDown?buttonHeight:0, buttonWidth, buttonHeight, 0, buttonBounds[1][0], buttonBounds[1][1], Graphics.TOP | Graphics.LEFT);
	}

	protected final void pointerDragged(int x, int y) {
		// Menu visible?
		if (menuVisible) {
			if (x>=menuX&&x<=menuX+menuWidth&&y>=menuY&&y<=menuY+menuHeight) {
				// A drag over the menu only moves the highlight; activation happens only on
				// release.
				handleMenuClick(y, false);
			}
			return;
		}
		// Dragging off a held button releases it visually and arms it. Dragging back onto it
		// (below) presses it again without a new tap.
		if (leftButtonDown&&(x<buttonBounds[0][0]||x>buttonBounds[0][2]||y<buttonBounds[0][1]||y>buttonBounds[0][3])) {
			leftButtonDown=false;
			repaint();
			leftArmed=true;
			return;
		}

		if (buttonBounds.length>1&&rightButtonDown&&(x<buttonBounds[1][0]||x>buttonBounds[1][2]||y<buttonBounds[1][1]||y>buttonBounds[1][3])) {
			rightButtonDown=false;
			repaint();
			rightArmed=true;
			return;
		}

		if (leftArmed&&x>=buttonBounds[0][0]&&x<=buttonBounds[0][2]&&y>=buttonBounds[0][1]&&y<=buttonBounds[0][3]) {
			leftButtonDown=true;
			repaint();
			leftArmed=false;
			return;
		}

		if (buttonBounds.length>1&&rightArmed&&x>=buttonBounds[1][0]&&x<=buttonBounds[1][2]&&y>=buttonBounds[1][1]&&y<=buttonBounds[1][3]) {
			rightButtonDown=true;
			repaint();
			rightArmed=false;
			return;
		}

		if (thumbDragging) {
			scrollbarPos=scrollbarPos+y-dragStartY;
			if (scrollbarPos>scrollbarTrackLength) scrollbarPos=scrollbarTrackLength;
			if (scrollbarPos<0) scrollbarPos=0;

			// Maps the thumb position to a whole row before multiplying by pageStep. The division
			// must come first. With pos 100, maxScrollSteps 10, track 238 and pageStep 4, the row
			// is 1000/238 = 4, giving offset 16.
			scrollOffset=scrollbarPos*maxScrollSteps/scrollbarTrackLength*pageStep;
			lastVisible=scrollOffset+pageSize*pageStep-1;
			if (lastVisible>=totalItems) lastVisible=totalItems-1;
			if (cursorIndex<scrollOffset) cursorIndex=scrollOffset;
			if (cursorIndex>lastVisible) cursorIndex=lastVisible;
			repaint();
			// The reference point is moved on every event, so each drag applies only the change
			// since the previous event.
			dragStartY=y;
			return;
		}else{
		onEmptyAreaDragged(x, y);// pointer dragged on an empty area
		}
	}

	protected final void pointerPressed(int x, int y) {
		// The checks run in priority order: menu, outside taps, bar buttons, thumb, arrows, and
		// only then the subclass.
		if ((menuVisible)&&x>=menuX&&x<=menuX+menuWidth&&y>=menuY&&y<=menuY+menuHeight) {
			handleMenuClick(y, false);
			return;
		}
		// A persistent menu ignores taps outside it
		if (menuVisible&&persistent) return;
		if (menuVisible&&(x<menuX || x>menuX+menuWidth || y<menuY || y>menuY+menuHeight)) {
			// Close the menu
			menuVisible=false;
			repaint();
			return;
		}

		if (x>=buttonBounds[0][0]&&x<=buttonBounds[0][2]&&y>=buttonBounds[0][1]&&y<=buttonBounds[0][3]) {
			leftButtonDown=true;
			pressState=1; // left button is being pressed
			repaint();

			return;
		}
		if (x>=buttonBounds[1][0]&&x<=buttonBounds[1][2]&&y>=buttonBounds[1][1]&&y<=buttonBounds[1][3]) {
			rightButtonDown=true;
			pressState=1; // right button is being pressed
			repaint();
			return;
		}

		// scrollbar
		if (scrollbarVisible&&x>screenWidth-scrollbarWidth&&x<screenWidth&&y>arrowHeight+scrollbarPos&&y<arrowHeight+scrollbarPos+scrollbarHeight) {
			thumbDragging=true;
			dragStartY=y;
			return;
		}
		// up
		if (scrollbarVisible&&x>=screenWidth-arrowWidth&&x<=screenWidth&&y>=0&&y<=arrowHeight) {
			upPressed=true;
			scrollUp();
			repaint();
			return;
		}
		// down
		if (scrollbarVisible&&x>=screenWidth-arrowWidth&&x<=screenWidth&&y>=screenHeight-barHeight-arrowHeight&&y<=screenHeight-barHeight) {
			downPressed=true;
			scrollDown();
			repaint();

			return;
		}
		onEmptyAreaPressed(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		// Released inside the menu: activate the item under the pointer
		if (menuVisible&&x>=menuX&&x<=menuX+menuWidth&&y>=menuY&&y<=menuY+menuHeight) {
			// Only a release over an item row activates it. Arrow rows and the area past the last
			// item return false.
			if (handleMenuClick(y, true)) {
				menuVisible=false;
				activateItem((LabeledOption) items.elementAt(selectedIndex));
			}
			return;
		}
		if (menuVisible&&(x<menuX||x>menuX+menuWidth||y<menuY||y>menuY+menuHeight)) {
			// Close the menu if clicking outside it
			if (persistent) return;
			menuVisible=false;
			repaint();
			return;
		}

		if (scrollbarVisible&&(upPressed||downPressed)) {
			upPressed=false;
			downPressed=false;
			repaint();
			return;
		}

		// thumb drag finished: snap the thumb to the current row
		if (scrollbarVisible&&thumbDragging) {
			thumbDragging=false;
			// After a drag the thumb snaps back to the exact position of the row already chosen,
			// so it lines up with keyboard scrolling.
			int currentStep=scrollOffset/pageStep;
			if (maxScrollSteps>0) {
				scrollbarPos=(scrollbarTrackLength*currentStep)/maxScrollSteps;
			} else {
				scrollbarPos=0;
			}
			if (scrollbarPos>scrollbarTrackLength) scrollbarPos=scrollbarTrackLength;
			repaint();
			return;
		}
		// Page-Up
		if (scrollbarVisible&&x>=screenWidth-scrollbarWidth&&x<=screenWidth&&y>arrowHeight&&y<scrollbarPos+arrowHeight) {
			// A tap in the track above or below the thumb scrolls one page, which is pageSize
			// single-row steps.
			for (int i=0; i<pageSize; i++) {
				scrollUp();
			}
			repaint();
			return;
		}
		// Page-Down
		if (scrollbarVisible&&x>=screenWidth-scrollbarWidth&&x<=screenWidth&&y>=(scrollbarPos+arrowHeight+scrollbarHeight)&&y<screenHeight-arrowHeight-barHeight) {
			for (int i=0; i<pageSize; i++) {
				scrollDown();
			}
			repaint();
			return;
		}
		menuVisible=false;
		// Once a button has been dragged off, releasing anywhere cancels both buttons, so
		// onButtonPressed() does not fire.
		if (leftArmed||rightArmed) {
			leftArmed=false;
			rightArmed=false;
			leftButtonDown=false;
			rightButtonDown=false;
		}

		// A button acts on release, and only if the press started on it and the pointer is still
		// inside its bounds.
		if (leftButtonDown&&x>=buttonBounds[0][0]&&x<=buttonBounds[0][2]&&y>=buttonBounds[0][1]&&y<=buttonBounds[0][3]) {
			onButtonPressed(1); // left button pressed
			leftButtonDown=false;
			pressState=0;
			repaint();

			return;
		}
		if (rightButtonDown&&x>=buttonBounds[1][0]&&x<=buttonBounds[1][2]&&y>=buttonBounds[1][1]&&y<=buttonBounds[1][3]) {
			onButtonPressed(2); // right button pressed
			rightButtonDown=false;
			pressState=0;
			repaint();

			return;
		}

		onEmptyAreaReleased(x, y);// pointer released on an empty area
	}

	/**
	 * Hit-tests a pointer y-coordinate against menu items (and scroll buttons if scrollable) and updates selectedIndex. Returns
	 * true if a menu item was tapped (ready to activate), false if scrolled or out of bounds.
	 *
	 * @param y the y-coordinate of the click/release within the menu area
	 * @param release true if this is a release event (activate item), false on press or drag (highlight only)
	 */
	private boolean handleMenuClick(int y, boolean release) {
		if (scrollable&&(scrollButtonY[0]>0)&&y>=scrollButtonY[0]&&y<=scrollButtonY[0]+scrollButtonHeight) {
			// The arrow rows scroll only on release. A press or drag over them does nothing.
			if (!(release)) return false;
			// Scroll the menu up
			scrollTop-=visibleRows;
			if (scrollTop<0) scrollTop=0;
			// Keeps the highlight inside the newly shown window.
			if (selectedIndex>=scrollTop+visibleRows) selectedIndex=scrollTop+visibleRows-1;
			repaint();
			return false;
		} else if (scrollable&&(scrollButtonY[1]>0)&&y>=scrollButtonY[1]&&y<=scrollButtonY[1]+scrollButtonHeight) {
			if (!(release)) return false;
			// Scroll the menu down
			scrollTop+=visibleRows;
			if (scrollTop>items.size()-visibleRows) scrollTop=items.size()-visibleRows;
			if (selectedIndex<scrollTop) selectedIndex=scrollTop;
			repaint();
			return false;
		}
		int index;
		if (!(scrollable)||scrollButtonY[0]<=0) {
			index=(y-menuY-2)/lineHeight;
		} else {
			index=(y-menuY-2-scrollButtonHeight)/lineHeight;
		}
		// A tap in the top margin selects the first row. A tap past the last item selects the last
		// item but returns false, so nothing is activated.
		if (index<0) index=0;
		selectedIndex=index;
		if (scrollable) selectedIndex+=scrollTop;
		if (selectedIndex>=items.size()) {
			selectedIndex=items.size()-1;
			return false;
		}
		repaintMenu();
		return true;
	}

	public final void resetMenu() {
		scrollable=false;
		scrollTop=0;
		menuVisible=false;
		persistent=false;
		selectedIndex=-1;
		items.removeAllElements();
	}

	public final void resetPersistentMenu() {
		scrollable=false;
		scrollTop=0;
		menuVisible=false;
		// persistent must be set before items are added, since addMenuItem decides from it whether
		// to insert the close item.
		persistent=true;
		selectedIndex=-1;
		items.removeAllElements();
	}

	protected final void addMenuItem(String name, int index, boolean enabled) {
		if (!persistent&&items.size()<1){
			// A non-persistent menu gets a close entry at position 0. Its code 0 reaches
			// onMenuAction() after the menu is hidden.
			items.addElement(new LabeledOption("0.关闭菜单",0, true));
		}
		// The label is prefixed with its position, which is what lets digit keys match items.
		LabeledOption item=new LabeledOption(items.size()+"."+name, index, enabled);
		items.addElement(item);
	}

	public void onCursorMoved(int oldCursor, int newCursor) {

	}

	protected final void resetScroll() {
		scrollbarPos=0;
		cursorIndex=0;
		scrollOffset=0;
		lastVisible=0;
	}

	public void setLeftButtonIndex(int index) {
		leftButtonIndex=index;
	}

	public void setRightButtonIndex(int index) {
		rightButtonIndex=index;
	}

	protected void showMenu(int x, int y) {
		anchorY=y;
		int count=items.size();
		// A non-persistent menu needs at least one item besides the close entry; a persistent one
		// needs at least one item.
		if ((!persistent)&&count<2) return;
		if (count<1) return;
		menuWidth=0;
		for (int i=0; i<count; i++) {
			LabeledOption item=(LabeledOption) items.elementAt(i);
			int width=font.stringWidth(item.getName());
			if (menuWidth<width) menuWidth=width;
			// Preselect the flagged item
			if (item.isEnabled()) selectedIndex=i;
		}
		// Adds 10 px on each side; labels are drawn at menuX + 10.
		menuWidth+=20;
		lineHeight=fontHeight;
		menuHeight=4+fontHeight*count;
		// Scrolling starts when the menu would exceed two-thirds of the screen. On a 320 px screen
		// with a 16 px font, that means above 213 px, giving 13 visible rows.
		if (menuHeight>screenHeight*2/3&&autoScroll) {
			scrollable=true;
			visibleRows=screenHeight*2/3/fontHeight;
			scrollTop=0;
		}
		menuX=x;
		menuY=y;
		// Default popup at screen center
		if (menuX==0&&menuY==0) {
			menuX=(screenWidth-menuWidth)/2;
			menuY=(screenHeight-menuHeight)/2;
		}
		// flip adjustment
		if (x+menuWidth>screenWidth) {
			menuX=x-menuWidth;
		}
		if (y+menuHeight>screenHeight) {
			menuY=y-menuHeight;
		}
		// Boundary protection
		if (menuX<0) menuX=0;
		if (menuY<0) menuY=0;
		menuVisible=true;
		repaint();
	}

	protected final void repaintMenu() {
		repaint(menuX, menuY, menuWidth, menuHeight);
	}

	/**
	 * Formats a user's profile (name, ID, gender, points, level, game statistics, network delay, membership level, coins,
	 * region and signature) and shows it on a text list screen.
	 *
	 * @param user the user whose info to display
	 */
	public final void showUserInfo(TransferStats user) {
		if (user==null) return;
		StringBuffer sb=new StringBuffer(256);

		sb.append("用户名：");
		sb.append(user.getTitle());
		sb.append("\n");
		sb.append("用户ID：");
		sb.append(user.getLevel());
		sb.append("\n");
		sb.append("性别：");
		sb.append(user.getToggle()==1?"男":"女");
		sb.append("\n");
		sb.append("积分：");
		sb.append(user.getStartTime());
		sb.append(" 级别：");
		sb.append(user.getText());
		sb.append("\n");
		sb.append("总局数：");
		sb.append(user.getBytesTotal());
		sb.append(" 胜率：");
		sb.append(user.getPercentDown());
		sb.append("%");
		sb.append("\n");
		sb.append("胜局：");
		sb.append(user.getBytesDown());
		sb.append(" 负局：");
		sb.append(user.getBytesUp());
		sb.append("\n");
		sb.append("平局：");
		sb.append(user.getBytesExtra());
		sb.append(" 逃跑率：");
		sb.append(user.getPercentUp());
		sb.append("%");
		sb.append("\n");
		sb.append("网络延时：");
		sb.append(user.getItemCount());
		sb.append("\n");
		sb.append("会员等级：");
		String level4UserID = null;
		// The membership label is looked up in MainMidlet.imageCache under the user index as a
		// string. A missing entry shows the non-member label.
		if (MainMidlet.imageCache!=null) { // try search it from cache
			level4UserID = (String) MainMidlet.imageCache.get((new StringBuffer().append(user.getIndex()).append("")).toString().trim());
		}
		sb.append(level4UserID==null?"非会员":level4UserID);
		sb.append("\n");
		// The coin line appears only for non-negative values.
		if (user.getNetworkBytes() >=0) {
			sb.append("金币：");
			sb.append(Long.toString(user.getNetworkBytes()));
			sb.append("\n");
		}
		sb.append("所在地区：");
		// Region parts are joined with spaces, and empty or null parts are skipped.
		if (user.getLabel()!=null&&user.getLabel().length()>0) sb.append(user.getLabel());
		if (user.getSubtitle()!=null&&user.getSubtitle().length()>0) sb.append(" "+user.getSubtitle());
		if (user.getFooter()!=null&&user.getFooter().length()>0) sb.append(" "+user.getFooter());
		sb.append("\n");
		if (user.getExtra()!=null&&user.getExtra().length()>0) {
			sb.append("个人签名："+user.getExtra());
			sb.append("\n");
		}

		// Show the text on a new screen
		Display.getDisplay(MainMidlet.instance).setCurrent(new TextListCanvas(Utils.wrapText(sb.toString(), BaseCanvas.font, BaseCanvas.screenWidth-BaseCanvas.scrollbarWidth), this));
	}

	/**
	 * Shows a plain system notification with no icon and title "系统提示".
	 *
	 * @param text the notification message
	 */
	public final void showSystemMessage(String text) {
		showTimedMessage(-1, "系统提示", text);
	}

	/**
	 * Displays a notification dialog and schedules a RefreshTask 3 seconds later. A null text clears the dialog and cancels
	 * the existing timer. Repaints in both cases.
	 *
	 * @param icon icon index (-1 = server icon)
	 * @param title title line of the dialog
	 * @param text body text
	 */
	public final void showTimedMessage(int icon, String title, String text) {
		this.messageIcon=icon;
		this.messageTitle=title;
		this.messageText=text;
		if (text==null) { // Clear the dialog
			if (messageTimer!=null) messageTimer.cancel();
			messageTimer=null;
			repaint();
			return;
		}
		// Run a RefreshTask after 3 seconds
		messageTimer=new Timer();
		messageTimer.schedule(new RefreshTask(this), 3000);
		repaint();
	}


	protected abstract void onMenuAction(int cmdId);

	protected abstract void onButtonPressed(int button);

	protected abstract void onUnhandledKey(int keyCode);

	protected abstract void onEmptyAreaReleased(int x, int y);

	protected abstract void onEmptyAreaPressed(int x, int y);

	protected abstract void onEmptyAreaDragged(int x, int y);

	protected abstract void beforeDraw();

	public boolean isScrollbarVisible() {
		return scrollbarVisible;
	}

	public boolean isBarVisible() {
		return barVisible;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public boolean isPageAlignEnabled() {
		return pageAlignEnabled;
	}

	public void setScrollbarVisible(boolean visible) {
		this.scrollbarVisible=visible;
	}

	public void setBarVisible(boolean visible) {
		this.barVisible=visible;
	}

	public void setPageAlignEnabled(boolean pageAlignEnabled) {
		this.pageAlignEnabled=pageAlignEnabled;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems=totalItems;
		// The row count is (totalItems - 1) / pageStep + 1. With 22 items, pageStep 4 and pageSize
		// 3, that is 6 rows and 3 steps. pageStep and pageSize must be set before this call. Zero
		// items gives lastVisible -1.
		maxScrollSteps=(totalItems-1)/pageStep+1-pageSize;
		if (maxScrollSteps<0) maxScrollSteps=0; // negative means no scrolling
		scrollbarPos=0;
		scrollOffset=0;
		cursorIndex=0;
		lastVisible=pageStep*pageSize-1;
		if (lastVisible>totalItems-1) lastVisible=totalItems-1;
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public void setScrollPosition(int offset, int cursor) {
		// The cursor is clamped to the last item. If the requested page would run past the end,
		// the offset is pulled back so the page ends on the last item.
		if (cursor>=totalItems) cursor=totalItems-1;
		this.scrollOffset=offset;
		this.cursorIndex=cursor;

		lastVisible=scrollOffset+pageSize*pageStep-1;
		if (lastVisible>=totalItems) {
			lastVisible=totalItems-1;
			scrollOffset=lastVisible-pageSize*pageStep+1;
			if (scrollOffset<0) scrollOffset=0;
		}

		// At row 0 the thumb position is left unchanged.
		int currentStep=scrollOffset/pageStep;
		if (currentStep>0&&maxScrollSteps>0) {
			scrollbarPos=(scrollbarTrackLength*currentStep)/maxScrollSteps;
		}
	}
	
	public void showHomeScreen() {
		TextListCanvas textListCanvas;
		textListCanvas = new TextListCanvas(MainMidlet.helpLines, this);
		Display.getDisplay(MainMidlet.instance).setCurrent(textListCanvas);
	}
}
