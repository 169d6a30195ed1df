/*
 * Abstract room screen that shows a grid of table slots, with subclasses supplying the drawing,
 * hit testing and seat probing. The constructor loads shared images, runs the subclass
 * loadRoomSource and then sizes the grid to the screen, in that order. Menu items, soft keys, the
 * # key and taps lead to an automatic seat search, sit or watch requests, or leaving the room. Sit
 * and watch requests are throttled to one per 5 seconds. A locked slot first opens a password box,
 * and commandAction later sends the stored request with the typed text. Known players live in
 * seatsById, keyed by the decimal string of their id.
 */
package com.valsaren.j2me;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public abstract class RoomCanvas extends BaseCanvas implements CommandListener {

	/**
	 * Indexed by slot index; autoSit skips null entries, and exitRoom sets the whole array to
	 * null.
	 */
	protected CardPair slots[];// 保存当前所有座位

	/**
	 * Static and shared with TileSelectCanvas, which cuts 32x32 tiles from it; loadImages replaces
	 * it on every construction.
	 */
	public static Image faceImage;

	protected Image roomImage;

	public static Image roomBgImage;

	public static Image readyImage;

	public static Image seatImage;

	public static Image lockImage;

	protected int cellWidth;

	protected int cellHeight;

	protected int availHeight;

	protected int availWidth;

	public static int viewMode;

	protected int marginTop = 5;// 显示座位图标的区域距离上边界的距离

	protected int marginLeft = 5;// 显示座位图标的区域距离分别左边界的距离

	protected int colSpacing = 5;// 同一行中的两个座位图片间的水平间距

	protected int rowSpacing = 12;// 两行座位之间的垂直间距

	/**
	 * Values are TransferStats; keys are the decimal string of getLevel() as stored by addPlayer,
	 * so int lookups must convert the same way.
	 */
	protected Hashtable seatsById = new Hashtable();

	protected RoomInfo roomInfo;

	/**
	 * Slot where the next autoSit scan starts; it moves past each probed slot and wraps to 0, so
	 * repeated searches rotate through the tables.
	 */
	private short scanIndex = 0;

	/**
	 * Time of the last sit request; a new one within 5000 ms of it is refused.
	 */
	protected long lastSitTime;

	/**
	 * Time of the last watch request; enterRoom and enterRoomAsWatcher reset it to 0 so the next
	 * watch request is not throttled.
	 */
	protected long lastWatchTime;

	/**
	 * Saved when a locked slot asks for a password; commandAction reads all three after OK, and
	 * pendingAction 1 means sit while 2 means watch.
	 */
	private short pendingTableId;

	private short pendingSeat;

	private int pendingAction;

	private TextBox passwordBox;

	protected abstract boolean handleTap(int x, int y);

	protected abstract void drawPlayer(TransferStats player);

	public abstract TransferStats getSeatPlayer(short tableId, byte seatIndex);

	protected abstract void drawSeats();

	protected abstract void applyRoomInfo(RoomInfo roomInfo);

	protected abstract void updateSeat(short tableId, byte seatIndex);

	protected abstract void refreshView();

	protected abstract void onTick();

	protected abstract void onRefresh();

	protected abstract void onOtherKey(int keyCode);

	protected abstract void loadRoomSource() throws Exception;

	protected abstract String formatTime(long seconds);

	protected abstract byte probeSeat(short index);

	/**
	 * Each step has its own try block, so a failure in image loading or loadRoomSource is reported
	 * and layout still runs. loadRoomSource runs inside the superclass constructor, so subclass
	 * field initializers have not yet run when it is called.
	 */
	protected RoomCanvas() {
		setScrollbarVisible(true);
		if (screenWidth <= 176) {
			colSpacing = 0;
			marginLeft = 0;
		}
		try {
			loadImages();
		} catch (Exception e) {
			Utils.reportExceptionWithContext(
					"BasicRoomCanvas initImage", e);
		} catch (Error e) {
			Utils.reportFatalError(
					"BasicRoomCanvas initImage", e);
		}
		try {
			loadRoomSource();
		} catch (Exception e) {
			Utils.reportExceptionWithContext(
					"BasicRoomCanvas initRoomSource", e);
		} catch (Error e) {
			Utils.reportFatalError(
					"BasicRoomCanvas initRoomSource", e);
		}
		try {
			layout();
		} catch (Exception e) {
			Utils.reportExceptionWithContext("BasicRoomCanvas init",
					e);
		} catch (Error e) {
			Utils.reportFatalError("BasicRoomCanvas init", e);
		}
	}

	/**
	 * Needs cellWidth and cellHeight to be set earlier, since this class never assigns them. It
	 * fits as many rows and columns as possible, then spreads the leftover space. Example:
	 * availHeight 300, cellHeight 60, spacing 12 gives pageSize 300/72 = 4 rows, rowSpacing
	 * (300-240)/4 = 15 and marginTop (60-45)/2 = 7.
	 */
	private void layout() {
		colSpacing = 5;
		rowSpacing = 12;
		marginTop = 5;
		marginLeft = 5;
		availHeight = screenHeight - marginTop - barHeight;
		availWidth = screenWidth - marginLeft
		- scrollbarWidth;

		pageSize = availHeight / (cellHeight + rowSpacing);
		if (pageSize < 1)
			pageSize = 1;
		rowSpacing = (availHeight - pageSize * cellHeight)
		/ pageSize;
		marginTop = (availHeight - pageSize * cellHeight - (pageSize - 1)
				* rowSpacing)
				/ 2;

		// Columns follow the same rule: availWidth 220 and cellWidth 50 give pageStep 220/55 = 4,
		// colSpacing (220-200)/4 = 5 and marginLeft (20-15)/2 = 2.
		pageStep = availWidth / (cellWidth + colSpacing);

		if (pageStep < 1)
			pageStep = 1;
		colSpacing = (availWidth - pageStep * cellWidth)
		/ pageStep;
		marginLeft = (availWidth - pageStep * cellWidth - (pageStep - 1)
				* colSpacing)
				/ 2;

		setLeftButtonIndex(0);
		setRightButtonIndex(1);
		System.gc();
	}

	/**
	 * If the simplified flag is already set, or the full sheet comes back null, the flag is set
	 * for good and face_2.png is used with iconSize at half its width. Otherwise iconSize is 1/16
	 * of the full sheet's width.
	 */
	private static void loadImages() throws Exception {
		if (!MainMidlet.simplifiedVersion) {
			faceImage = Utils.loadImage(imagePath + "face.png");
		}
		if (!MainMidlet.simplifiedVersion && faceImage != null) {
			iconSize = faceImage.getWidth() / 16;
		} else {
			MainMidlet.simplifiedVersion = true;
			faceImage = Utils.loadImage(imagePath + "face_2.png");
			iconSize = faceImage.getWidth() / 2;
		}

		readyImage = Utils.loadImage(imagePath+"ready.png");
		lockImage = Utils.loadImage(imagePath+"lock.png");

		roomBgImage = Utils.loadImage(imagePath+"room_bg.png");
	}

	/**
	 * The ids go to onMenuAction: 49 runs autoSit and 5 shows the session's user info, while the
	 * other ids fall through to onOtherKey. The menu opens just above the button bar.
	 */
	protected void showMainMenu() {
		resetMenu();
		addMenuItem("\u81ea\u52a8\u627e\u5750", 49, false);
		addMenuItem("\u6211\u7684\u8d44\u6599", 5, false);
		addMenuItem("\u7cfb\u7edf\u4fe1\u606f", 48, false);
		addMenuItem("\u5e2e\u52a9", 19, false);
		addMenuItem("\u9000\u51fa", 33, false);

		showMenu(0, screenHeight - barHeight);
	}

	/**
	 * Both network links are closed and the player table and slots are dropped before the room
	 * list is shown as screen 2.
	 */
	protected void exitRoom() {
		resetMenu();
		MainMidlet.networkManager.disconnect();
		MainMidlet.messageReceiver.disconnect();
		seatsById.clear();
		slots = null;
		Display.getDisplay(MainMidlet.instance).setCurrent(
				MainMidlet.roomListScreen);
		MainMidlet.currentScreenId = 2;
		System.gc();

		if (MainMidlet.demoMode)
			return;	
	}

	/**
	 * The throttle check comes first, so lastWatchTime is updated even when the room forbids
	 * watching or a password is asked for. A call 3000 ms after an accepted one is refused and
	 * does not move the window, which still ends 5000 ms after the accepted call.
	 */
	protected void requestWatch(CardPair slot, short seat) {
		// 5秒内重复请求旁观时，提示用户并直接返回
		if (System.currentTimeMillis() - lastWatchTime < 5000l) {
			MainMidlet.roomScreen.showSystemMessage(null);
			MainMidlet.roomScreen
					.showSystemMessage("\u4e0a\u6b21\u7684\u65c1\u89c2\u8bf7\u6c42\u8fd8\u6ca1\u6709\u6536\u5230\u54cd\u5e94...");
			return;
		} else {
			lastWatchTime = System.currentTimeMillis();
		}
		
		// A room status of 0 blocks watching before any request is sent.
		if (roomInfo.getStatus() == 0) {
			MainMidlet.roomScreen.showSystemMessage(null);
			MainMidlet.roomScreen
					.showSystemMessage("\u672c\u623f\u95f4\u4e0d\u5141\u8bb8\u65c1\u89c2\uff01");
			return;
		}

		// For a locked slot nothing is sent yet; the 16-character password box takes over the
		// display, and commandAction sends the request.
		if (slot.isLocked()) {
			pendingTableId = slot.getSlotIndex();
			pendingSeat = seat;
			pendingAction = 2;

			passwordBox = new TextBox("\u8be5\u684c\u9700\u8981\u5bc6\u7801\uff0c\u8bf7\u8f93\u5165\uff1a",
					"", 16,
					TextField.ANY);
			passwordBox.setCommandListener(this);
			passwordBox.addCommand(new Command("\u786e\u5b9a",
					Command.OK, 0));
			passwordBox.addCommand(new Command("\u53d6\u6d88",
					Command.CANCEL, 1));
			Display.getDisplay(MainMidlet.instance).setCurrent(passwordBox);

			return;
		}

		// Unlocked slots are requested at once with a null password.
		MainMidlet.networkManager.sendWatchRequest(slot
				.getSlotIndex(), seat, null);
	}

	/**
	 * Same throttle and password flow as requestWatch, with no room status check.
	 */
	protected void requestSit(CardPair slot, short seat) {
		if (System.currentTimeMillis() - lastSitTime < 5000l) {
			MainMidlet.roomScreen.showSystemMessage(null);
			MainMidlet.roomScreen
					.showSystemMessage("\u4e0a\u6b21\u7684\u5750\u4e0b\u8bf7\u6c42\u8fd8\u6ca1\u6709\u6536\u5230\u54cd\u5e94...");
			return;
		} else {
			lastSitTime = System.currentTimeMillis();
		}
		if (slot.isLocked()) {
			pendingTableId = slot.getSlotIndex();
			pendingSeat = seat;
			pendingAction = 1;

			passwordBox = new TextBox("\u8be5\u684c\u9700\u8981\u5bc6\u7801\uff0c\u8bf7\u8f93\u5165\uff1a",
					"", 16,
					TextField.ANY);
			passwordBox.setCommandListener(this);
			passwordBox.addCommand(new Command("\u786e\u5b9a",
					Command.OK, 0));
			passwordBox.addCommand(new Command("\u53d6\u6d88",
					Command.CANCEL, 1));
			Display.getDisplay(MainMidlet.instance).setCurrent(passwordBox);

			return;
		}

		MainMidlet.networkManager.sendSitRequest(slot
				.getSlotIndex(), seat, null);

		// In demo mode the table screen is shown right away instead of waiting.
		if (MainMidlet.demoMode)
			Display.getDisplay(MainMidlet.instance).setCurrent(
					MainMidlet.tableCanvas);
	}

	public void commandAction(Command c, Displayable d) {
		// Only OK sends a request; cancel just closes the box. Either way the screen moves to
		// roomScreen and the box is released.
		if (c.getCommandType() == Command.OK) {
			// A pendingAction other than 1 or 2 sends nothing even on OK.
			if (pendingAction == 1) {
				MainMidlet.networkManager.sendSitRequest(pendingTableId,
						pendingSeat, passwordBox.getString());
			} else if (pendingAction == 2) {
				MainMidlet.networkManager.sendWatchRequest(pendingTableId,
						pendingSeat, passwordBox.getString());
			}
		}

		Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomScreen);
		MainMidlet.currentScreenId = 4;

		passwordBox = null;
	}

	/**
	 * Prepares tableCanvas for a seated player: it clears roundOver, sets the table and side,
	 * rebuilds the players, resets the game, and then shows the table as screen 4.
	 */
	protected void enterRoom(short tableId, byte seatIndex) {
		lastWatchTime = 0;
		MainMidlet.tableCanvas.roundOver = false;
		MainMidlet.tableCanvas.roomId = tableId;
		MainMidlet.tableCanvas.setSide(seatIndex);
		MainMidlet.tableCanvas.initPlayers();
		MainMidlet.tableCanvas.resetGame();
		MainMidlet.tableCanvas.gameState=0;
		MainMidlet.tableCanvas.updateCommands();
		Display.getDisplay(MainMidlet.instance).setCurrent(
				MainMidlet.tableCanvas);
		MainMidlet.currentScreenId = 4;
	}

	/**
	 * Differs from enterRoom only in setting roundOver to true and skipping resetGame.
	 */
	protected void enterRoomAsWatcher(short tableId, byte seatIndex) {
		lastWatchTime = 0;
		MainMidlet.tableCanvas.roundOver = true;
		MainMidlet.tableCanvas.roomId = tableId;
		MainMidlet.tableCanvas.setSide(seatIndex);
		MainMidlet.tableCanvas.initPlayers();
		MainMidlet.tableCanvas.gameState=0;
		MainMidlet.tableCanvas.updateCommands();
		Display.getDisplay(MainMidlet.instance).setCurrent(
				MainMidlet.tableCanvas);
		MainMidlet.currentScreenId = 4;
	}

	/**
	 * Returns null when no player is stored under that id.
	 */
	protected TransferStats getPlayerById(int playerId) {
		return (TransferStats) seatsById.get(Integer
				.toString(playerId));
	}

	/**
	 * Linear scan that compares each player's getBlockSize to the seat index. If several match,
	 * the first one in Hashtable enumeration order is returned, and that order is unspecified.
	 * Returns null when none match.
	 */
	protected TransferStats findPlayerBySeat(int seatIndex) {
		for (Enumeration e = seatsById.elements(); e != null
				&& e.hasMoreElements();) {
			TransferStats player = (TransferStats) e.nextElement();
			if (player.getBlockSize() == seatIndex)
				return player;
		}

		return null;
	}

	protected void removePlayer(int playerId) {
		// For an int value, Long.toString gives the same digits as Integer.toString, so this key
		// matches the one addPlayer stored.
		seatsById.remove(Long.toString(playerId));
	}

	/**
	 * A player with the same getLevel replaces the earlier entry. The entry is stored before
	 * drawPlayer runs, and a player whose level equals the login game id becomes the session.
	 */
	protected void addPlayer(TransferStats player) {
		seatsById.put(player.getLevel() + "", player);
		drawPlayer(player);
		if (MainMidlet.loginScreen.getGameId() == player
				.getLevel()) {
			MainMidlet.loginScreen.session = player;
		}
	}

	/**
	 * Blocks the calling thread until a free seat is found, polling every 200 ms. It gives up
	 * once the wider search after 5 seconds finds no seat either.
	 */
	protected void autoSit() {
		if (slots == null)
			return;

		MainMidlet.roomScreen.showSystemMessage(null);
		MainMidlet.roomScreen
				.showSystemMessage("\u6b63\u5728\u67e5\u627e\u7a7a\u4f4d...");
		// Forces the "searching" message to paint before the loop blocks this thread.
		serviceRepaints();
		long startTime = System.currentTimeMillis();
		short index;
		byte seat;
		int misses = 0;
		// 循环查找可坐的桌子，5秒后也接受另一种状态的桌子，仍找不到空位则放弃
		while (true) {
			// First pass: starting at scanIndex, finds the first non-null, unlocked slot whose
			// state is 1.
			for (index = scanIndex; index < slots.length
					&& (slots[index] == null || slots[index].getState() != 1 || slots[index]
							.isLocked()); index++) {
			}
			// After 5 seconds with nothing found, a second pass from slot 0 also accepts unlocked
			// slots whose state is 0.
			if (index >= slots.length
					&& System.currentTimeMillis() - startTime > 5000L) {
				for (index = 0; index < slots.length
						&& (slots[index] == null
								|| slots[index].getState() != 0 || slots[index]
								.isLocked()); index++) {
				}
			}
			// With no candidate before 5 seconds, it sleeps 200 ms and rescans from 0; after 5
			// seconds it leaves with seat -1.
			if (index >= slots.length) {
				if (System.currentTimeMillis() - startTime > 5000L) {
					scanIndex = 0;
					seat = -1;
					break;
				}
				Utils.sleepMillis(200L);
				scanIndex = 0;
				continue;
			}
			// A negative result means no seat was found at this slot; scanIndex then moves to the
			// next slot, wrapping at the end.
			seat = probeSeat(index);
			scanIndex = index;
			scanIndex++;
			if (scanIndex >= slots.length) {
				scanIndex = 0;
			}
			if (seat >= 0) {
				break;
			}
			// The miss counter only counts after 5 seconds, because of short-circuit evaluation;
			// with 10 slots, the 11th failed probe after that ends the search.
			if (System.currentTimeMillis() - startTime > 5000L
					&& ++misses > slots.length) {
				break;
			}
		}
		// Both ways of giving up leave the loop with a negative seat.
		if (seat < 0) {
			MainMidlet.roomScreen.showSystemMessage(null);
			MainMidlet.roomScreen
					.showSystemMessage("\u672a\u627e\u5230\u7a7a\u4f4d");
			return;
		}
		requestSit(slots[index], (short) seat);
		// Traced values: with pageStep 4, index 6 gives row 5 and index 8 stays 8; both numbers go
		// to setScrollPosition.
		int row = index;
		if (row % pageStep != 0) {
			row--;
		}
		setScrollPosition(row, index);
	}

	/**
	 * The background is tiled over everything above the button bar before drawSeats, so the seats
	 * are painted over it.
	 */
	protected final void beforeDraw() {
		Utils.tileImage(roomBgImage, graphics, 0, 0, screenWidth,
				screenHeight - barHeight);

		drawSeats();
	}

	/**
	 * Every menu action, including those handled by onOtherKey, is followed by a repaint.
	 */
	protected void onMenuAction(int menuId) {
		switch (menuId) {
		case 49:// 自动找座
			autoSit();
			break;
		case 18:// 退出房间
			exitRoom();
			break;

		case 5:// 查看个人信息
			showUserInfo(MainMidlet.loginScreen.session);
			break;
		default:
			onOtherKey(menuId);
			break;
		}
		repaint();
	}

	/**
	 * Key -5 refreshes, -6 opens the menu, -7 leaves the room and # runs autoSit; any other key is
	 * ignored.
	 */
	protected void onUnhandledKey(int keyCode) {
		if (keyCode == -5)// 刷新
			onRefresh();
		else if (keyCode == -6) {
			// 菜单
			showMainMenu();
		} else if (keyCode == -7) {
			// 退出房间
			exitRoom();
		} else if (keyCode == Canvas.KEY_POUND) {
			// autoSit
			autoSit();
		}
	}

	/**
	 * Button 1 opens the menu only while leftButtonIndex is 0, and button 2 exits only while
	 * rightButtonIndex is 1; these are the values layout sets.
	 */
	protected void onButtonPressed(int buttonIndex) {
		if (buttonIndex==1 && leftButtonIndex==0) {
			showMainMenu();
		} else {
			if (buttonIndex==2 && rightButtonIndex==1) {
				exitRoom();
			}
		}
	}

	protected void onEmptyAreaPressed(int x, int y) {
	}

	/**
	 * Taps act only on release, because press and drag do nothing here.
	 */
	protected void onEmptyAreaReleased(int x, int y) {
		handleTap(x, y);
	}

	protected void onEmptyAreaDragged(int x, int y) {
	}

}
