/*
 * Shows a room as a scrolling grid of two-seat tables, each held in a CardPair whose first
 * occupant is drawn on the left and second on the right. applyRoomInfo builds the table array and
 * hands it to the base class as slots. drawPlayer and removePlayer place or clear occupants and
 * recompute a state code (0 empty, 1 one occupant, 2 both, 3 both with one flagged 5) that
 * drawing, taps and menus read. drawSeats and handleTap walk the same row and column geometry from
 * scrollOffset, so a tap lands on what was drawn. applyRoomInfo must run before any seat method,
 * since exitRoom nulls the array.
 */
package com.valsaren.j2me;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

public abstract class CardGridScreen extends RoomCanvas {
	/**
	 * Same array the base class sees as slots; index equals the table's slot index.
	 */
	private CardPair[] cards;

	/**
	 * Table count comes from getRoomNumber; slot indices are 0-based. In demo mode every third
	 * table is locked: i = 3, 6, 9 lock indices 2, 5, 8.
	 */
	protected void applyRoomInfo(RoomInfo gameData) {
		this.roomInfo = gameData;
		resetScroll();
		int slotCount = gameData.getRoomNumber();
		setTotalItems(slotCount);
		cards = new CardPair[slotCount];
		slots = cards;
		for (int i = 1; i <= slotCount; i++) {
			cards[(i - 1)] = new CardPair((short) (i - 1));
			if ((MainMidlet.demoMode) && (i % 3 == 0)) {
				cards[(i - 1)].setLocked(true);
			}
		}
	}

	/**
	 * onTick empties every seat first so repeated refreshes do not stack demo players. Fills at
	 * most min(capacity, 2 × tables) players; priority and mode carry the table index and side
	 * that drawPlayer reads, so i = 0 and 1 both go to table 0 on sides 0 and 1.
	 */
	protected void refreshView() {
		onTick();
		Random random = new Random();
		for (int i = 0; (i < this.roomInfo.getCapacity()) && (i < this.roomInfo.getRoomNumber() * 2); i++) {
			TransferStats card = new TransferStats();
			card.setLevel(10000 + i);
			card.setPriority((short) (i / 2));
			card.setMode((byte) (i % 2));
			card.setTitle("演示玩家" + (i + 1));
			card.setToggle((short) (byte) (Math.abs(random.nextInt()) % 2 + 1));
			// Flags land in 3..6; 4 shows the ready badge and 5 marks a table state 3 once both
			// seats are filled.
			card.setFlags((short) (byte) (Math.abs(random.nextInt()) % 4 + 3));
			// State picks the face icon from the sprite sheet in drawSeats.
			card.setState(i % 256);
			addPlayer(card);
			// The first demo player becomes the session when none is logged in.
			if (MainMidlet.loginScreen.session == null) {
				MainMidlet.loginScreen.session = card;
			}
		}
	}

	/**
	 * Without an image path the layout fields keep their previous values.
	 */
	protected void loadRoomSource() throws Exception {
		if (BaseCanvas.imagePath == null) {
			return;
		}
		this.marginTop = 10;
		this.marginLeft = 10;
		this.roomImage = Utils.loadImage(BaseCanvas.imagePath + "desk2.png");
		// Cell size follows the desk image, so grid spacing changes with the artwork.
		this.cellWidth = this.roomImage.getWidth();
		this.cellHeight = this.roomImage.getHeight();
	}

	/**
	 * index advances only in the inner loop, so cells fill row by row from scrollOffset and the
	 * last page may be partial. With pageStep 3 and scrollOffset 6, row 0 draws tables 6, 7, 8 and
	 * row 1 draws 9, 10, 11.
	 */
	protected void drawSeats() {
		int index = this.scrollOffset;
		for (int row = 0; row < this.pageSize; row++) {
			for (int col = 0; (col < this.pageStep) && (index < getTotalItems()); index++) {
				this.graphics.drawImage(this.roomImage, this.marginLeft + col * (this.cellWidth + this.colSpacing), this.marginTop
						+ row * (this.cellHeight + this.rowSpacing), 20);
				this.graphics.setColor(0);
				// Label is 1-based: slot 0 shows "1".
				this.graphics.drawString(Integer.toString(cards[index].getSlotIndex() + 1), this.marginLeft + 40 + col
						* (this.cellWidth + this.colSpacing), this.marginTop + 40 + row * (this.cellHeight + this.rowSpacing), 20);
				TransferStats first = cards[index].getFirstCard();
				TransferStats second = cards[index].getSecondCard();
				if (first != null) {
					// The sheet is 16 icons wide: state 37 gives column 5, row 2, so the source is
					// (5 × iconSize, 2 × iconSize).
					this.graphics.drawRegion(faceImage, first.getState() % 16 * iconSize, first.getState() / 16
							* iconSize, iconSize, iconSize, 0, this.marginLeft - 2 + col * (this.cellWidth + this.colSpacing),
							this.marginTop + 7 + row * (this.cellHeight + this.rowSpacing), 20);
					if (first.getFlags() == 4) {
						this.graphics.drawImage(readyImage, this.marginLeft + 22 + col * (this.cellWidth + this.colSpacing), this.marginTop
								+ 10 + row * (this.cellHeight + this.rowSpacing), 20);
					}
				}
				if (second != null) {
					this.graphics.drawRegion(faceImage, second.getState() % 16 * iconSize, second.getState() / 16
							* iconSize, iconSize, iconSize, 0, this.marginLeft + 57 + col * (this.cellWidth + this.colSpacing), this.marginTop
							+ 7 + row * (this.cellHeight + this.rowSpacing), 20);
					if (second.getFlags() == 4) {
						this.graphics.drawImage(readyImage, this.marginLeft + 50 + col * (this.cellWidth + this.colSpacing), this.marginTop
								+ 10 + row * (this.cellHeight + this.rowSpacing), 20);
					}
				}
				// State 3 shows seatImage and hides the lock icon even when the table is locked.
				if (cards[index].getState() == 3) {
					this.graphics.drawImage(seatImage, this.marginLeft + 33 + col * (this.cellWidth + this.colSpacing), this.marginTop + 8
							+ row * (this.cellHeight + this.rowSpacing), 20);
				}
				else if (cards[index].isLocked()) {
					this.graphics.drawImage(lockImage, this.marginLeft + 39 + col * (this.cellWidth + this.colSpacing),
							this.marginTop + 13 + row * (this.cellHeight + this.rowSpacing), 20);
				}
				if (index == this.cursorIndex) {
					this.graphics.setColor(16777215);
					// These bounds (5 left, 3 up, 12 wider, 14 taller than the cell) match the
					// cursor hit test in handleTap.
					this.graphics.drawRoundRect(this.marginLeft - 5 + col * (this.cellWidth + this.colSpacing), this.marginTop + row
							* (this.cellHeight + this.rowSpacing) - 3, this.cellWidth + 12, this.cellHeight + 14, 15, 15);
				}
				col++;
			}
		}
	}

	/**
	 * Action codes match the menu ids built in handleTap and onRefresh: 1 and 2 watch, 6 and 7
	 * show info, 16 joins.
	 */
	protected void onOtherKey(int action) {
		switch (action) {
		case 1:
			requestWatch(this.cards[this.cursorIndex], (short) 1);
			break;
		case 2:
			requestWatch(this.cards[this.cursorIndex], (short) 0);
			break;
		case 6:
			showUserInfo(this.cards[this.cursorIndex].getFirstCard());
			break;
		case 7:
			showUserInfo(this.cards[this.cursorIndex].getSecondCard());
			break;
		// Picks side 0 while the second seat is free, otherwise side 1, the same order probeSeat
		// reports.
		case 16:
			if (this.cards[this.cursorIndex].getSecondCard() == null)
				requestSit(this.cards[this.cursorIndex], (short) 0);
			else {
				requestSit(this.cards[this.cursorIndex], (short) 1);
			}
			break;
		}
	}

	protected void exitRoom() {
		super.exitRoom();
		// Cleared after super.exitRoom; seat methods then fail until applyRoomInfo runs again.
		this.cards = null;
	}

	/**
	 * Clears occupants only; table states and locks keep their values until drawPlayer or
	 * removePlayer recomputes them.
	 */
	protected void onTick() {
		for (int i = 0; (this.cards != null) && (i < this.cards.length); i++) {
			this.cards[i].setFirstCard(null);
			this.cards[i].setSecondCard(null);
		}
		if (this.seatsById != null) {
			this.seatsById.clear();
		}
	}

	/**
	 * Players are matched on getLevel as their id; the search stops at the first seat that
	 * matches.
	 */
	protected void removePlayer(int playerId) {
		this.seatsById.remove(Long.toString(playerId));
		short found = -1;
		for (short i = 0; i < this.cards.length; i++) {
			if ((this.cards[i].getFirstCard() != null) && (this.cards[i].getFirstCard().getLevel() == playerId)) {
				this.cards[i].setFirstCard(null);
				found = i;
				break;
			}
			if ((this.cards[i].getSecondCard() != null) && (this.cards[i].getSecondCard().getLevel() == playerId)) {
				this.cards[i].setSecondCard(null);
				found = i;
				break;
			}
		}
		// Same state rules as drawPlayer: if the first occupant leaves and the second stays, the
		// table becomes 1.
		if ((found >= 0) && (found < this.cards.length)) {
			TransferStats first = this.cards[found].getFirstCard();
			TransferStats second = this.cards[found].getSecondCard();
			if ((first == null) && (second == null)) {
				this.cards[found].setState(0);
			}
			else if ((first != null) && (second != null) && ((first.getFlags() == 5) || (second.getFlags() == 5))) {
				this.cards[found].setState(3);
			}
			else if (((first == null) && (second != null)) || ((first != null) && (second == null))) {
				this.cards[found].setState(1);
			}
			else {
				this.cards[found].setState(2);
			}
		}
		// Repaints only when the table lies between scrollOffset and lastVisible.
		if ((found >= this.scrollOffset) && (found <= this.lastVisible))
			repaint();
	}

	/**
	 * Out-of-range indices and flags other than 0 or 1 are ignored.
	 */
	protected void updateSeat(short index, byte flag) {
		if ((index >= 0) && (index < this.cards.length)) {
			if (flag == 1) {
				this.cards[index].setLocked(true);
			}
			else if (flag == 0)
				this.cards[index].setLocked(false);
		}
	}

	/**
	 * Priority is the table index and mode the side: side 0 fills the second seat, side 1 the
	 * first.
	 */
	protected void drawPlayer(TransferStats card) {
		short slotIndex = card.getPriority();
		short type = card.getFlags();
		byte side = card.getMode();
		// An out-of-range table or flags 7 means leaving: the player is found by equals and
		// cleared. If not found, an out-of-range index skips the state update; an in-range index
		// with flags 7 still recomputes that table's state.
		if ((slotIndex < 0) || (slotIndex >= this.cards.length) || (type == 7)) {
			for (short i = 0; i < this.cards.length; i++) {
				if (card.equals(this.cards[i].getFirstCard())) {
					this.cards[i].setFirstCard(null);
					slotIndex = i;
					break;
				}
				if (card.equals(this.cards[i].getSecondCard())) {
					this.cards[i].setSecondCard(null);
					slotIndex = i;
					break;
				}
			}
		}
		else if (side == 0) {
			this.cards[slotIndex].setSecondCard(card);
		}
		else if (side == 1) {
			this.cards[slotIndex].setFirstCard(card);
		}
		// A side value other than 0 or 1 places nobody but still recomputes the state.
		if ((slotIndex >= 0) && (slotIndex < this.cards.length)) {
			TransferStats first = this.cards[slotIndex].getFirstCard();
			TransferStats second = this.cards[slotIndex].getSecondCard();
			if ((first == null) && (second == null)) {
				this.cards[slotIndex].setState(0);
			}
			else if ((first != null) && (second != null) && ((first.getFlags() == 5) || (second.getFlags() == 5))) {
				this.cards[slotIndex].setState(3);
			}
			else if (((first == null) && (second != null)) || ((first != null) && (second == null))) {
				this.cards[slotIndex].setState(1);
			}
			else {
				this.cards[slotIndex].setState(2);
			}
		}
		if ((slotIndex >= this.scrollOffset) && (slotIndex <= this.lastVisible))
			repaint();
	}

	/**
	 * Side 0 returns the second seat; any other side returns the first.
	 */
	public TransferStats getSeatPlayer(short slotIndex, byte side) {
		if ((slotIndex >= 0) && (slotIndex < this.cards.length)) {
			if (side == 0) {
				return this.cards[slotIndex].getSecondCard();
			}
			return this.cards[slotIndex].getFirstCard();
		}

		return null;
	}

	/**
	 * A tap inside a table's outline moves the cursor but keeps testing icon areas. An occupied
	 * seat icon opens its menu; an empty one asks to sit there. Returns false when no icon is hit,
	 * even if the cursor moved.
	 */
	protected boolean handleTap(int x, int y) {
		int index = this.scrollOffset;
		for (int row = 0; row < this.pageSize; row++) {
			for (int col = 0; (col < this.pageStep) && (index < getTotalItems()); index++) {
				if ((x >= this.marginLeft - 5 + col * (this.cellWidth + this.colSpacing))
						&& (x <= this.marginLeft - 5 + col * (this.cellWidth + this.colSpacing) + this.cellWidth + 12)
						&& (y >= this.marginTop + row * (this.cellHeight + this.rowSpacing) - 3)
						&& (y <= this.marginTop + row * (this.cellHeight + this.rowSpacing) - 3 + this.cellHeight + 14)) {
					this.cursorIndex = index;
					repaint();
				}
				TransferStats first = this.cards[index].getFirstCard();
				TransferStats second = this.cards[index].getSecondCard();
				// Left icon area, the first seat, where drawSeats paints the first face.
				if ((x >= this.marginLeft - 2 + col * (this.cellWidth + this.colSpacing))
						&& (x <= this.marginLeft - 2 + col * (this.cellWidth + this.colSpacing) + iconSize)
						&& (y >= this.marginTop + 7 + row * (this.cellHeight + this.rowSpacing))
						&& (y <= this.marginTop + 7 + row * (this.cellHeight + this.rowSpacing) + iconSize)) {
					if (first != null) {
						resetMenu();
						addMenuItem(first.getTitle() + " 资料", 6, false);
						if (this.cards[index].getState() == 3) {
							addMenuItem("旁观 " + first.getTitle(), 1, false);
						}
						showMenu(x, y);
						return true;
					}
					// Side 1 sits in the first seat, matching drawPlayer's mapping.
					requestSit(this.cards[index], (short) 1);
					return true;
				}

				// Right icon area, the second seat, sitting on side 0.
				if ((x >= this.marginLeft + 57 + col * (this.cellWidth + this.colSpacing))
						&& (x <= this.marginLeft + 57 + col * (this.cellWidth + this.colSpacing) + iconSize)
						&& (y >= this.marginTop + 7 + row * (this.cellHeight + this.rowSpacing))
						&& (y <= this.marginTop + 7 + row * (this.cellHeight + this.rowSpacing) + iconSize)) {
					if (second != null) {
						resetMenu();
						addMenuItem(second.getTitle() + " 资料", 7, false);
						if (this.cards[index].getState() == 3) {
							addMenuItem("旁观 " + second.getTitle(), 2, false);
						}
						showMenu(x, y);
						return true;
					}
					requestSit(this.cards[index], (short) 0);
					return true;
				}
				col++;
			}
		}
		return false;
	}

	/**
	 * Builds the menu for the cursor's table from its state. An empty table (state 0) sends a sit
	 * request at once, and the menu is still shown.
	 */
	protected void onRefresh() {
		resetMenu();
		TransferStats first = this.cards[this.cursorIndex].getFirstCard();
		TransferStats second = this.cards[this.cursorIndex].getSecondCard();
		if (first != null) {
			addMenuItem(first.getTitle() + " 资料", 6, false);
		}
		if (second != null) {
			addMenuItem(second.getTitle() + " 资料", 7, false);
		}
		if ((this.cards[this.cursorIndex].getState() == 3) && (first != null) && (second != null)) {
			addMenuItem("旁观 " + first.getTitle(), 1, false);
			addMenuItem("旁观 " + second.getTitle(), 2, false);
		}
		if (this.cards[this.cursorIndex].getState() == 1) {
			addMenuItem("加入游戏", 16, true);
		}
		if (this.cards[this.cursorIndex].getState() == 0) {
			requestSit(this.cards[this.cursorIndex], (short) 0);
		}
		showMenu(0, 0);
	}

	/**
	 * Returns 0 when the second seat is free, 1 when only the first is free, and -1 when both are
	 * taken. The index is not bounds-checked.
	 */
	protected byte probeSeat(short index) {
		if (this.cards[index].getSecondCard() == null) {
			return 0;
		}
		if (this.cards[index].getFirstCard() == null) {
			return 1;
		}
		return -1;
	}
}
