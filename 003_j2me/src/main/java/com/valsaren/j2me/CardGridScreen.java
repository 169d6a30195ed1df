package com.valsaren.j2me;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

public abstract class CardGridScreen extends BaseScreen {
	private CardSlot[] cards;

	protected void initCards(GameData gameData) {
		this.gameData = gameData;
		initLayout();
		int slotCount = gameData.getSlotCount();
		setSlotCount(slotCount);
		cards = new CardSlot[slotCount];
		slots = cards;
		for (int i = 1; i <= slotCount; i++) {
			cards[(i - 1)] = new CardSlot((short) (i - 1));
			// In demo mode every third slot is locked: indices 2, 5, 8 and so on.
			if ((AppContext.demoMode) && (i % 3 == 0)) {
				cards[(i - 1)].setLocked(true);
			}
		}
	}

	protected void addDemoPlayers() {
		clearCards();
		Random random = new Random();
		// Two players fit per slot, so at most slotCount * 2 are made. For example, i = 5 goes to
		// slot 2, side 1.
		for (int i = 0; (i < this.gameData.getPlayerCount()) && (i < this.gameData.getSlotCount() * 2); i++) {
			Card card = new Card();
			card.setId(10000 + i);
			card.setSlotIndex((short) (i / 2));
			card.setSide((byte) (i % 2));
			card.setName("演示玩家" + (i + 1));
			// Level is 1 or 2, and rank is 3 to 6.
			card.setLevel((short) (byte) (Math.abs(random.nextInt()) % 2 + 1));
			card.setRank((short) (byte) (Math.abs(random.nextInt()) % 4 + 3));
			card.setAvatarId(i % 256);
			addCard(card);
			// Only the first demo card becomes pending, and only if none was set before.
			if (AppContext.instance.pendingCard == null) {
				AppContext.instance.pendingCard = card;
			}
		}
	}

	protected void loadBackground() throws Exception {
		// With no resource path, the origin, background and card size are left as they were.
		if (ChatPanel.resourcePath == null) {
			return;
		}
		this.originY = 10;
		this.originX = 10;
		this.background = ByteUtil.loadImage(ChatPanel.resourcePath + "desk2.png");
		// The card cell size is taken from the background image.
		this.cardWidth = this.background.getWidth();
		this.cardHeight = this.background.getHeight();
	}

	protected void paintCards() {
		int index = this.firstIndex;
		for (int row = 0; row < this.rowCount; row++) {
			// col advances only at the end of the body, while index advances each pass. The grid
			// stops at the last card even mid-row.
			for (int col = 0; (col < this.columnCount) && (index < getCardCount()); index++) {
				// Anchor 20 is TOP|LEFT.
				this.graphics.drawImage(this.background, this.originX + col * (this.cardWidth + this.gapX), this.originY
						+ row * (this.cardHeight + this.gapY), 20);
				this.graphics.setColor(0);
				this.graphics.drawString(Integer.toString(cards[index].getIndex() + 1), this.originX + 40 + col
						* (this.cardWidth + this.gapX), this.originY + 40 + row * (this.cardHeight + this.gapY), 20);
				Card first = cards[index].getFirstCard();
				Card second = cards[index].getSecondCard();
				if (first != null) {
					// The icon sheet is 16 cells wide. For example, icon 37 is cell column 5, row
					// 2.
					this.graphics.drawRegion(iconSheet, first.getIconIndex() % 16 * cellSize, first.getIconIndex() / 16
							* cellSize, cellSize, cellSize, 0, this.originX - 2 + col * (this.cardWidth + this.gapX),
							this.originY + 7 + row * (this.cardHeight + this.gapY), 20);
					if (first.getType() == 4) {
						this.graphics.drawImage(badgeImage, this.originX + 22 + col * (this.cardWidth + this.gapX), this.originY
								+ 10 + row * (this.cardHeight + this.gapY), 20);
					}
				}
				if (second != null) {
					this.graphics.drawRegion(iconSheet, second.getIconIndex() % 16 * cellSize, second.getIconIndex() / 16
							* cellSize, cellSize, cellSize, 0, this.originX + 57 + col * (this.cardWidth + this.gapX), this.originY
							+ 7 + row * (this.cardHeight + this.gapY), 20);
					if (second.getType() == 4) {
						this.graphics.drawImage(badgeImage, this.originX + 50 + col * (this.cardWidth + this.gapX), this.originY
								+ 10 + row * (this.cardHeight + this.gapY), 20);
					}
				}
				if (cards[index].getState() == 3) {
					this.graphics.drawImage(matchImage, this.originX + 33 + col * (this.cardWidth + this.gapX), this.originY + 8
							+ row * (this.cardHeight + this.gapY), 20);
				}
				else if (cards[index].isLocked()) {
					this.graphics.drawImage(lockImage, this.originX + 39 + col * (this.cardWidth + this.gapX),
							this.originY + 13 + row * (this.cardHeight + this.gapY), 20);
				}
				if (index == this.selectedIndex) {
					// 16777215 is 0xFFFFFF, white.
					this.graphics.setColor(16777215);
					this.graphics.drawRoundRect(this.originX - 5 + col * (this.cardWidth + this.gapX), this.originY + row
							* (this.cardHeight + this.gapY) - 3, this.cardWidth + 12, this.cardHeight + 14, 15, 15);
				}
				col++;
			}
		}
	}

	protected void handleAction(int action) {
		switch (action) {
		case 1:
			setSeatState(this.cards[this.selectedIndex], (short) 1);
			break;
		case 2:
			setSeatState(this.cards[this.selectedIndex], (short) 0);
			break;
		case 6:
			showCardInfo(this.cards[this.selectedIndex].getFirstCard());
			break;
		case 7:
			showCardInfo(this.cards[this.selectedIndex].getSecondCard());
			break;
		// With the second card empty, join on side 0, otherwise on side 1.
		case 16:
			if (this.cards[this.selectedIndex].getSecondCard() == null)
				toggleSeat(this.cards[this.selectedIndex], (short) 0);
			else {
				toggleSeat(this.cards[this.selectedIndex], (short) 1);
			}
			break;
		}
	}

	protected void release() {
		super.release();
		this.cards = null;
	}

	protected void clearCards() {
		for (int i = 0; (this.cards != null) && (i < this.cards.length); i++) {
			this.cards[i].setFirstCard(null);
			this.cards[i].setSecondCard(null);
		}
		if (this.players != null) {
			this.players.clear();
		}
	}

	protected void removePlayer(int playerId) {
		// Players are keyed by the id's decimal string.
		this.players.remove(Long.toString(playerId));
		short found = -1;
		// Only the first match is cleared, so the id is expected to sit in one seat at most.
		for (short i = 0; i < this.cards.length; i++) {
			if ((this.cards[i].getFirstCard() != null) && (this.cards[i].getFirstCard().getId() == playerId)) {
				this.cards[i].setFirstCard(null);
				found = i;
				break;
			}
			if ((this.cards[i].getSecondCard() != null) && (this.cards[i].getSecondCard().getId() == playerId)) {
				this.cards[i].setSecondCard(null);
				found = i;
				break;
			}
		}
		if ((found >= 0) && (found < this.cards.length)) {
			Card first = this.cards[found].getFirstCard();
			Card second = this.cards[found].getSecondCard();
			if ((first == null) && (second == null)) {
				this.cards[found].setState(0);
			}
			else if ((first != null) && (second != null) && ((first.getType() == 5) || (second.getType() == 5))) {
				this.cards[found].setState(3);
			}
			else if (((first == null) && (second != null)) || ((first != null) && (second == null))) {
				this.cards[found].setState(1);
			}
			else {
				this.cards[found].setState(2);
			}
		}
		if ((found >= this.firstIndex) && (found <= this.lastIndex))
			repaint();
	}

	/**
	 * Flag values other than 0 and 1 leave the lock unchanged.
	 */
	protected void setSlotFlag(short index, byte flag) {
		if ((index >= 0) && (index < this.cards.length)) {
			if (flag == 1) {
				this.cards[index].setLocked(true);
			}
			else if (flag == 0)
				this.cards[index].setLocked(false);
		}
	}

	/**
	 * An out-of-range slot index or type 7 means the card is leaving. It is then found by equals
	 * and cleared, and slotIndex becomes the slot it left. If it is not found, the slot state is
	 * recomputed only when the index is in range.
	 */
	protected void placeCard(Card card) {
		short slotIndex = card.getSlotIndex();
		short type = card.getType();
		byte side = card.getSide();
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
		// Slot state: 0 empty, 1 one card, 2 two cards, 3 two cards with either of type 5.
		// removePlayer repeats this rule, so change both together.
		if ((slotIndex >= 0) && (slotIndex < this.cards.length)) {
			Card first = this.cards[slotIndex].getFirstCard();
			Card second = this.cards[slotIndex].getSecondCard();
			if ((first == null) && (second == null)) {
				this.cards[slotIndex].setState(0);
			}
			else if ((first != null) && (second != null) && ((first.getType() == 5) || (second.getType() == 5))) {
				this.cards[slotIndex].setState(3);
			}
			else if (((first == null) && (second != null)) || ((first != null) && (second == null))) {
				this.cards[slotIndex].setState(1);
			}
			else {
				this.cards[slotIndex].setState(2);
			}
		}
		if ((slotIndex >= this.firstIndex) && (slotIndex <= this.lastIndex))
			repaint();
	}

	public Card getCardAt(short slotIndex, byte side) {
		if ((slotIndex >= 0) && (slotIndex < this.cards.length)) {
			if (side == 0) {
				return this.cards[slotIndex].getSecondCard();
			}
			return this.cards[slotIndex].getFirstCard();
		}

		return null;
	}

	protected boolean handleTouch(int x, int y) {
		int index = this.firstIndex;
		for (int row = 0; row < this.rowCount; row++) {
			for (int col = 0; (col < this.columnCount) && (index < getCardCount()); index++) {
				// This rectangle must match the selection outline drawn in paintCards. A hit here
				// does not return, so the icon checks below still run.
				if ((x >= this.originX - 5 + col * (this.cardWidth + this.gapX))
						&& (x <= this.originX - 5 + col * (this.cardWidth + this.gapX) + this.cardWidth + 12)
						&& (y >= this.originY + row * (this.cardHeight + this.gapY) - 3)
						&& (y <= this.originY + row * (this.cardHeight + this.gapY) - 3 + this.cardHeight + 14)) {
					this.selectedIndex = index;
					repaint();
				}
				Card first = this.cards[index].getFirstCard();
				Card second = this.cards[index].getSecondCard();
				// The icon hit boxes use the same offsets as the icons drawn in paintCards (-2 and
				// +57 across, +7 down).
				if ((x >= this.originX - 2 + col * (this.cardWidth + this.gapX))
						&& (x <= this.originX - 2 + col * (this.cardWidth + this.gapX) + cellSize)
						&& (y >= this.originY + 7 + row * (this.cardHeight + this.gapY))
						&& (y <= this.originY + 7 + row * (this.cardHeight + this.gapY) + cellSize)) {
					if (first != null) {
						clearInfo();
						addInfoItem(first.getName() + " 资料", 6, false);
						if (this.cards[index].getState() == 3) {
							addInfoItem("旁观 " + first.getName(), 1, false);
						}
						showInfoAt(x, y);
						return true;
					}
					// Touching an empty left icon joins on side 1, and an empty right icon on side
					// 0.
					toggleSeat(this.cards[index], (short) 1);
					return true;
				}

				if ((x >= this.originX + 57 + col * (this.cardWidth + this.gapX))
						&& (x <= this.originX + 57 + col * (this.cardWidth + this.gapX) + cellSize)
						&& (y >= this.originY + 7 + row * (this.cardHeight + this.gapY))
						&& (y <= this.originY + 7 + row * (this.cardHeight + this.gapY) + cellSize)) {
					if (second != null) {
						clearInfo();
						addInfoItem(second.getName() + " 资料", 7, false);
						if (this.cards[index].getState() == 3) {
							addInfoItem("旁观 " + second.getName(), 2, false);
						}
						showInfoAt(x, y);
						return true;
					}
					toggleSeat(this.cards[index], (short) 0);
					return true;
				}
				col++;
			}
		}
		return false;
	}

	protected void showSelectedInfo() {
		clearInfo();
		Card first = this.cards[this.selectedIndex].getFirstCard();
		Card second = this.cards[this.selectedIndex].getSecondCard();
		if (first != null) {
			addInfoItem(first.getName() + " 资料", 6, false);
		}
		if (second != null) {
			addInfoItem(second.getName() + " 资料", 7, false);
		}
		if ((this.cards[this.selectedIndex].getState() == 3) && (first != null) && (second != null)) {
			addInfoItem("旁观 " + first.getName(), 1, false);
			addInfoItem("旁观 " + second.getName(), 2, false);
		}
		if (this.cards[this.selectedIndex].getState() == 1) {
			addInfoItem("加入游戏", 16, true);
		}
		// An empty slot is joined straight away on side 0.
		if (this.cards[this.selectedIndex].getState() == 0) {
			toggleSeat(this.cards[this.selectedIndex], (short) 0);
		}
		showInfoAt(0, 0);
	}

	/**
	 * Gives the side to join: 0 while the second card is empty (whatever the first holds), 1 when
	 * only the first is empty, -1 when both are taken.
	 */
	protected byte getSlotState(short index) {
		if (this.cards[index].getSecondCard() == null) {
			return 0;
		}
		if (this.cards[index].getFirstCard() == null) {
			return 1;
		}
		return -1;
	}
}
