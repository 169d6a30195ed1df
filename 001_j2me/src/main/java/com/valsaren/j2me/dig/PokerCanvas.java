package com.valsaren.j2me.dig;

import com.valsaren.j2me.ImageLoader;
import com.valsaren.j2me.BaseGameCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class PokerCanvas extends BaseGameCanvas {

	public byte leadSeat;

	private byte[][] cardMatrix = new byte[52][3];
	private int cardWidth;
	private int cardHeight;

	private int rightCardX;
	private int rightCardCenterY;

	private int topCardCenterX;
	private int topCardY;

	private int leftCardX;
	private int leftCardCenterY;

	private int bottomCardCenterX;
	private int bottomCardY;

	private int rightPassX;
	private int rightPassY;

	private int topPassX;
	private int topPassY;

	private int leftPassX;
	private int leftPassY;

	private int bottomPassX;
	private int bottomPassY;

	private int waitTextX;
	private int waitTextY;

	private int smallRightPassX;
	private int smallRightPassY;

	private int smallLeftPassX;
	private int smallLeftPassY;

	private Image cardsImage;
	private Image passImage;
	private Image fingerImage;
	private Image cardBackImage;
	private Image backgroundImage;

	public byte wildCardValue;

	/** 0 = by rank, 1 = by suit, 2 = by hand type. */
	private int sortMode = 0;

	protected int rightInfoX;
	protected int rightInfoY;

	protected int topInfoX;
	protected int topInfoY;

	protected int leftInfoX;
	protected int leftInfoY;

	protected int bottomInfoX;
	protected int bottomInfoY;

	protected int extraOffset;

	protected int topNameX;
	protected int topNameY;

	protected int leftNameX;
	protected int leftNameY;

	protected int rightNameX;
	protected int rightNameY;

	protected int bottomNameX;
	protected int bottomNameY;

	private String imagePath = "/com/valsaren/j2me/dig/image/";

	public byte passCount;

	public boolean mustIncludeThree;

	public static boolean soundEnabled;

	public int[] cardCountsShown = new int[4];

	public static byte[] finishedFlags = new byte[4];

	private boolean autoPlayReady;

	public long turnStartTime;

	private long currentTime;

	private int selectedIndex;

	private byte gameState;

	private long resultStartTime;

	private boolean[] selectedCards = new boolean[13];

	private byte timeoutCount = 0;

	private byte[] lastPlayedCards = null;

	private byte lastPlayedCount = 0;

	private final long turnTimeout = 30000L;

	private byte roundLeadType;

	private byte[][] hands;

	private byte[] handCounts = new byte[4];

	public byte[][] playedCards;

	public boolean[] playerPassed;

	private int[][] scores;

	private int scoreRound = 0;

	/**
	 * Errors are caught as well as exceptions, so a failed image load or an out-of-memory during
	 * layout is logged instead of ending the MIDlet.
	 */
	public PokerCanvas() {
		super();
		try {
			initLayout();
		} catch (Exception e) {
			ImageLoader.logError("initDigGameCanvas", e);
		} catch (Error e) {
			ImageLoader.logError("initDigGameCanvas", e);
		}
	}

	private void initLayout() {
		finishedFlags = new byte[4];
		selectedCards = new boolean[13];
		playedCards = new byte[4][5];
		hands = new byte[4][13];
		handCounts = new byte[4];
		scores = new int[4][8];
		try {
			// Images are loaded only once and reused when the layout is rebuilt. Big card images
			// are used only above screenLevel 2 when small cards are not forced.
			if (cardsImage == null) {
				if ((com.valsaren.j2me.GameCanvas.screenLevel > 2)
						&& (!com.valsaren.j2me.Config.smallCards)) {
					cardsImage = ImageLoader.loadImage(imagePath + "big/pk.png");
					cardBackImage = ImageLoader
							.loadImage(imagePath + "big/pk_bg.png");
				} else {
					cardsImage = ImageLoader
							.loadImage(imagePath + "small/pk.png");
					cardBackImage = ImageLoader.loadImage(imagePath
							+ "small/pk_bg.png");
				}
			}
			if (fingerImage == null) {
				fingerImage = ImageLoader.loadImage(imagePath + "finger.png");
			}

			if (passImage == null) {
				passImage = ImageLoader.loadImage(imagePath + "pass.png");
			}

			if (backgroundImage == null) {
				backgroundImage = ImageLoader.loadImage(imagePath + "bg.png");
			}

		} catch (Exception ignored) {
		}

		// The card sheet is 13 columns by 4 rows, so one cell is a thirteenth of the width and a
		// quarter of the height. If the image failed to load, this throws and the constructor logs
		// it.
		this.cardWidth = cardsImage.getWidth() / 13;
		this.cardHeight = cardsImage.getHeight() / 4;
		for (byte i = 0; i < 52; i += 1) {
			cardMatrix[i][0] = i;
		}
		rightInfoX = ((com.valsaren.j2me.GameCanvas.screenWidth - cardWidth - BaseGameCanvas.timerWidth) - 3);
		rightInfoY = ((com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight - BaseGameCanvas.timerHeight) / 2);
		topInfoX = ((com.valsaren.j2me.GameCanvas.screenWidth / 2) - BaseGameCanvas.timerHeight);
		topInfoY = (cardHeight + 5);
		leftInfoX = (cardWidth + 3);
		leftInfoY = ((com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight - BaseGameCanvas.timerHeight) / 2);
		bottomInfoX = ((com.valsaren.j2me.GameCanvas.screenWidth / 2) - BaseGameCanvas.timerHeight);
		bottomInfoY = (com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight - cardHeight - BaseGameCanvas.timerHeight - 3);
		topNameX = ((com.valsaren.j2me.GameCanvas.screenWidth / 2) - 16);
		topNameY = 5;
		leftNameX = 0;
		leftNameY = ((com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight) / 2 - 16);
		rightNameX = (com.valsaren.j2me.GameCanvas.screenWidth - com.valsaren.j2me.GameCanvas.avatarSize);
		rightNameY = ((com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight) / 2 - 16);
		bottomNameX = ((com.valsaren.j2me.GameCanvas.screenWidth / 2) - 16);
		bottomNameY = (com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight - com.valsaren.j2me.GameCanvas.avatarSize);
		rightCardX = (com.valsaren.j2me.GameCanvas.screenWidth - cardWidth - 1);
		rightCardCenterY = (com.valsaren.j2me.GameCanvas.screenHeight / 2);
		topCardCenterX = (com.valsaren.j2me.GameCanvas.screenWidth / 2);
		topCardY = 1;
		leftCardX = 1;
		leftCardCenterY = (com.valsaren.j2me.GameCanvas.screenHeight / 2);
		bottomCardCenterX = (com.valsaren.j2me.GameCanvas.screenWidth / 2);
		bottomCardY = (com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight - cardHeight - 1);
		rightPassX = (com.valsaren.j2me.GameCanvas.screenWidth - cardWidth - 3);
		rightPassY = ((com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight) / 2);
		topPassX = (com.valsaren.j2me.GameCanvas.screenWidth / 2);
		topPassY = (cardHeight + 3);
		leftPassX = (cardWidth + 3);
		leftPassY = ((com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight) / 2);
		bottomPassX = (com.valsaren.j2me.GameCanvas.screenWidth / 2);
		bottomPassY = (com.valsaren.j2me.GameCanvas.screenHeight - cardHeight
				- com.valsaren.j2me.GameCanvas.barHeight - 3);
		waitTextX = ((com.valsaren.j2me.GameCanvas.screenWidth - com.valsaren.j2me.GameCanvas.font
				.stringWidth("等待玩家加入...")) / 2);
		waitTextY = (com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight
				- com.valsaren.j2me.GameCanvas.font.getHeight() - 37);
		// Small screens place the local fan 32 px right of centre and put pass markers beside the
		// side players' names instead of near their cards.
		if (com.valsaren.j2me.GameCanvas.screenLevel < 3) {
			leftNameY = ((com.valsaren.j2me.GameCanvas.screenHeight - com.valsaren.j2me.GameCanvas.barHeight) / 2 - 20);
			bottomNameX = 0;
			bottomCardCenterX = (com.valsaren.j2me.GameCanvas.screenWidth / 2 + 32);
			topInfoY = 37;
			smallRightPassX = com.valsaren.j2me.GameCanvas.screenWidth;
			smallRightPassY = (rightNameY - 18);
			smallLeftPassX = 0;
			smallLeftPassY = (leftNameY - 18);
		}
		resetRound();
		System.gc();
	}

	public byte getLeadSeat() {
		return this.mySeat;
	}

	public void clearScores() {
		this.scores = (int[][]) null;
	}

	public void refreshSeats() {
		this.selfPlayer = com.valsaren.j2me.Config.roomPlayers.getPlayer(this.tableId,
				this.mySeat);
		this.nextPlayer = com.valsaren.j2me.Config.roomPlayers.getPlayer(this.tableId,
				this.nextSeat);
		this.acrossPlayer = com.valsaren.j2me.Config.roomPlayers.getPlayer(this.tableId,
				this.acrossSeat);
		this.previousPlayer = com.valsaren.j2me.Config.roomPlayers.getPlayer(this.tableId,
				this.previousSeat);
		// Status 4 marks a seat as finished. Flags are only ever set here, and they are cleared by
		// resetRound and resetPlayers.
		if ((this.selfPlayer != null) && (this.selfPlayer.getStatus() == 4)) {
			finishedFlags[this.mySeat] = 1;
		}
		if ((this.nextPlayer != null) && (this.nextPlayer.getStatus() == 4)) {
			finishedFlags[this.nextSeat] = 1;
		}
		if ((this.acrossPlayer != null) && (this.acrossPlayer.getStatus() == 4)) {
			finishedFlags[this.acrossSeat] = 1;
		}
		if ((this.previousPlayer != null) && (this.previousPlayer.getStatus() == 4)) {
			finishedFlags[this.previousSeat] = 1;
		}
		updateAutoReady();
		updateMenus();
		repaint();
	}

	public void startNewRound() {
		System.gc();
		if (com.valsaren.j2me.Config.offline) {
			this.mySeat = 0;
			this.nextSeat = 1;
			this.acrossSeat = 2;
			this.previousSeat = 3;
			this.turnSeat = this.mySeat;
			this.hands = new byte[4][13];
			int index = 0;
			byte[] allCards = new byte[52];
			Random random = new Random();
			do {
				boolean exists;
				int randomCard;
				for (;;) {
					exists = false;
					// The unsigned shift clears the sign bit, so the remainder is always 0..51.
					randomCard = (random.nextInt() >>> 1) % 52;
					for (int i = 0; i < 52; i++) {
						if (allCards[i] == (byte) randomCard) {
							exists = true;
						}
					}
					if (!exists) {
						break;
					}
				}
				allCards[index] = (byte) randomCard;
				index++;
			} while (index < 51);
			index = 0;
			// Cards are dealt in turn: seat s receives allCards[4i + s]. For example, at i = 2,
			// seat 0 gets allCards[8] and seat 3 gets allCards[11].
			for (byte i = 0; i < 13; i = (byte) (i + 1)) {
				this.hands[0][i] = allCards[index];
				this.hands[1][i] = allCards[(index + 1)];
				this.hands[2][i] = allCards[(index + 2)];
				this.hands[3][i] = allCards[(index + 3)];
				index += 4;
			}
			// Offline the local player always sits at seat 0, so only that hand is sorted for
			// display.
			CardRules.sortByRank(this.hands[0],
					this.hands[0].length);
			this.handCounts[3] = (this.handCounts[2] = this.handCounts[1] = this.handCounts[0] = 13);
			this.gameState = 1;
		}
		this.tableState = 4;
		this.tableStep = 0;
		refreshSeats();
		this.currentTime = System.currentTimeMillis();
		this.selectedIndex = 0;
		if (this.selfPlayer != null) {
			this.selfName = this.selfPlayer.getName();
		}
		if (this.nextPlayer != null) {
			this.nextName = this.nextPlayer.getName();
		}
		if (this.acrossPlayer != null) {
			this.acrossName = this.acrossPlayer.getName();
		}
		if (this.previousPlayer != null) {
			this.previousName = this.previousPlayer.getName();
		}
		repaint();
		System.gc();
	}

	public void resetRound() {
		super.resetRound();
		this.turnStartTime = (this.currentTime = System.currentTimeMillis());
		this.playerPassed = new boolean[4];
		this.selectedCards = new boolean[13];
		this.finishedFlags = new byte[4];
		// -1 means no seat is to move.
		this.turnSeat = -1;
		this.cardCountsShown = new int[4];
		clearLastPlay();
	}

	protected void clearLastPlay() {
		this.lastPlayedCards = null;
		this.lastPlayedCount = 0;
	}

	protected void onBackKey() {
		this.sortMode = 0;
		// Leaving the result screen returns the table to waiting. Offline, a new deal starts at
		// once.
		if ((tableState == 4) && (gameState == 3)) {
			MIDletDig.menu.leaveResult();
			tableState = 1;
			if (com.valsaren.j2me.Config.offline) {
				startNewRound();
			}
			updateMenus();
			repaint();
		} else {
			super.onBackKey();
		}
	}

	protected void buildMenu() {
		clearMenu();
		if (nextPlayer != null) {
			addMenuItem(nextPlayer.getName() + "的资料", 6, false);
		}
		if (acrossPlayer != null) {
			addMenuItem(acrossPlayer.getName() + "的资料", 7, false);
		}
		if (previousPlayer != null) {
			addMenuItem(previousPlayer.getName() + "的资料", 8, false);
		}
		if (selfPlayer != null) {
			addMenuItem(selfPlayer.getName() + "的资料", 5, false);
		}
		// Kicking other players is allowed only for seated players when no game is running.
		if ((!watching) && (tableState != 4) && (nextPlayer != null)) {
			addMenuItem("请" + nextPlayer.getName() + "离开", 64,
					false);
		}
		if ((!watching) && (tableState != 4) && (acrossPlayer != null)) {
			addMenuItem("请" + acrossPlayer.getName() + "离开", 65,
					false);
		}
		if ((!watching) && (tableState != 4) && (previousPlayer != null)) {
			addMenuItem("请" + previousPlayer.getName() + "离开", 66,
					false);
		}
		// Sort options appear only during a game that has not finished.
		if ((tableState == 4) && (gameState != 3)) {
			addMenuItem("按大小排序", 1281, false);
			addMenuItem("按花色排序", 1282, false);
			addMenuItem("按牌型排序", 1283, false);
		}
		addMenuItem("帮助信息", 19, false);
		if ((!watching) && (tableState == 4) && (gameState != 3)) {
			addMenuItem("我要退出", 20, false);
		}
		if ((watching) || (tableState != 4) || (gameState == 3)) {
			addMenuItem("返回", 18, false);
		}
		showMenu(0, com.valsaren.j2me.GameCanvas.screenHeight
				- com.valsaren.j2me.GameCanvas.barHeight);
	}

	protected void handleCommand(int code) {
		switch (code) {
		case 5:
			showPlayerInfo(selfPlayer);
			break;
		case 6:
			showPlayerInfo(nextPlayer);
			break;
		case 7:
			showPlayerInfo(acrossPlayer);
			break;
		case 8:
			showPlayerInfo(previousPlayer);
			break;
		case 18:
			resetPlayers();
			break;
		case 64:
			if (nextPlayer != null) {
				com.valsaren.j2me.Config.client.kick(nextPlayer
						.getId());
			}
			break;
		case 65:
			if (acrossPlayer != null) {
				com.valsaren.j2me.Config.client.kick(acrossPlayer
						.getId());
			}
			break;
		case 66:
			if (previousPlayer != null) {
				com.valsaren.j2me.Config.client.kick(previousPlayer
						.getId());
			}
			break;
		case 69:
			showMessage("功能开发中...");
			break;
		case 70:
			showMessage("功能开发中...");
			break;
		case 71:
			showMessage("功能开发中...");
			break;
		case 517:
			playSelectedCards();
			break;
		case 518:
			submitPlay();
			break;
		case 1281:
			this.sortMode = 0;
			CardRules.sortByRank(this.hands[this.mySeat],
					this.handCounts[this.mySeat]);
			repaint();
			break;
		case 1282:
			this.sortMode = 1;
			CardRules.sortBySuit(this.hands[this.mySeat],
					this.handCounts[this.mySeat]);
			repaint();
			break;
		case 1283:
			this.sortMode = 2;
			CardRules.groupSets(this.hands[this.mySeat],
					this.handCounts[this.mySeat]);
			repaint();
			break;
		default:
			break;
		}
	}

	/**
	 * Ignored for watchers and for an empty hand. -4 and -3 move the cursor forward and back with
	 * wraparound. -1 raises the cursor card, -2 lowers it, -5 toggles it and -8 clears every
	 * selection.
	 */
	protected void handleKey(int key) {
		if ((this.hands[this.mySeat] == null)
				|| (this.handCounts[this.mySeat] < 1)
				|| (this.watching)) {
			return;
		}
		if (key == -4) {
			if (this.selectedIndex < this.handCounts[this.mySeat] - 1) {
				this.selectedIndex += 1;
			} else {
				this.selectedIndex = 0;
			}
		} else if (key == -3) {
			if (this.selectedIndex > 0) {
				this.selectedIndex -= 1;
			} else {
				this.selectedIndex = (this.handCounts[this.mySeat] - 1);
			}
		} else if (key == -2) {
			this.selectedCards[this.selectedIndex] = false;
		} else if (key == -1) {
			this.selectedCards[this.selectedIndex] = true;
		} else if (key == -5) {
			if (this.selectedCards[this.selectedIndex]) {
				this.selectedCards[this.selectedIndex] = false;
			} else {
				this.selectedCards[this.selectedIndex] = true;
			}
		} else if (key == -8) {
			// The cleared selection array is sized to the current hand count, not to 13.
			this.selectedCards = new boolean[this.handCounts[this.mySeat]];
		}
		repaint();
	}

	protected void resetPlayers() {
		super.resetPlayers();
		finishedFlags = new byte[4];
		this.gameState = 1;
		this.nextPlayer = null;
		this.acrossPlayer = null;
		this.previousPlayer = null;
	}

	protected void addMenuCommands() {
		if (this.nextPlayer != null) {
			addCommand(new Command(this.nextPlayer.getName() + "的资料",
					6, 1));
		}
		if (this.acrossPlayer != null) {
			addCommand(new Command(this.acrossPlayer.getName() + "的资料",
					7, 1));
		}
		if (this.previousPlayer != null) {
			addCommand(new Command(this.previousPlayer.getName() + "的资料",
					8, 1));
		}
		if (this.selfPlayer != null) {
			addCommand(new Command(this.selfPlayer.getName() + "的资料",
					5, 1));
		}
		addCommand(new Command("帮助", 19, 1));
		addCommand(new Command("返回", 18, 1));
	}

	/**
	 * A soft key acts only when its matching command is currently shown, so keys pressed out of
	 * turn do nothing.
	 */
	protected void handleGameKey(int keyFlag) {
		if ((keyFlag == 1) && (leftCommand == 11)) {
			playSelectedCards();
		} else if ((keyFlag == 2) && (rightCommand == 10)) {
			submitPlay();
		}
	}

	/**
	 * Copies count cards starting at offset 1, skipping the leading byte in the same way
	 * setPlayedCards does.
	 */
	public void setLastPlayed(byte[] cards, byte count) {
		this.lastPlayedCards = new byte[count];
		System.arraycopy(cards, 1, this.lastPlayedCards, 0, count);
		this.lastPlayedCount = count;
	}

	/**
	 * Acts for the local player on their turn without input. It passes when the last play cannot
	 * be followed or contains the wild value. It sends the whole hand as one play when 1, 2, 3 or
	 * 5 cards are left and they form a hand that either leads or beats the table.
	 */
	public void checkAutoPlay() {
		if (!this.watching) {
			if ((this.turnSeat == this.mySeat)
					&& (this.roundLeadType != 0)) {
				// More cards on the table than in hand means no legal follow is possible.
				if (this.lastPlayedCount > this.handCounts[this.mySeat]) {
					playSelectedCards();
				} else if ((this.lastPlayedCount == 1)
						|| (this.lastPlayedCount == 2)
						|| (this.lastPlayedCount == 3)) {
					for (int i = 0; i < this.lastPlayedCount; i++) {
						if (this.lastPlayedCards[i] == this.wildCardValue) {
							playSelectedCards();
						}
					}
				}
			}
			if ((this.turnSeat == this.mySeat)
					&& (this.handCounts[this.mySeat]
							<= 5) && (this.handCounts[this.mySeat] != 4)) {
				// Packet layout: count, hand type, then the cards in bytes 2..6 with unused bytes
				// left at -1. Five cards fill every slot.
				byte[] cards = new byte[this.handCounts[this.mySeat]];
				// Packet layout: count, hand type, up to five cards padded with -1.
				byte[] packet = new byte[7];
				System.arraycopy(this.hands[this.mySeat], 0, cards, 0,
						this.handCounts[this.mySeat]);
				byte type = CardRules.classifyHand(cards);
				packet[6] = -1;
				packet[5] = -1;
				packet[4] = -1;
				packet[3] = -1;
				packet[2] = -1;
				packet[0] = this.handCounts[this.mySeat];
				packet[1] = type;
				System.arraycopy(cards, 0, packet, 2, this.handCounts[this.mySeat]);
				if ((type != 0)
						&& ((this.roundLeadType == 0)
								|| (CardRules.beats(this.lastPlayedCards, cards)))) {
					recordPlay(cards);
					MIDletDig.menu.sendPlay(packet);
				}
			}
		}
	}

	/**
	 * Sends a pass, which is a count of 0 with every other byte at -1, and gives up the turn at
	 * once by setting turnSeat to -1. Offline it resets the table instead.
	 */
	private void playSelectedCards() {
		if (com.valsaren.j2me.Config.offline) {
			resetPlayers();
			return;
		}
		// The leader of a fresh round, where no lead type is set yet, may not pass.
		if ((this.leadSeat == this.turnSeat)
				&& (this.roundLeadType == 0)) {
			showMessage("轮到你第一个出牌了，不能PASS。");
		} else {
			byte[] packet = new byte[7];
			packet[0] = 0;
			packet[1] = -1;
			packet[2] = -1;
			packet[3] = -1;
			packet[4] = -1;
			packet[5] = -1;
			packet[6] = -1;
			MIDletDig.menu.sendPlay(packet);
			this.turnSeat = -1;
			updateMenus();
		}
	}

	/**
	 * Validates the selection locally before sending it. Only 1, 2, 3 or 5 cards can form a play.
	 */
	private void submitPlay() {
		if ((this.watching) || (this.turnSeat != this.mySeat)) {
			return;
		}
		byte selectedCount = 0;
		for (int i = 0;
				(this.hands[this.mySeat] != null) && (i < this.handCounts[this.mySeat]); i++) {
			if (this.selectedCards[i] != false) {
				selectedCount = (byte) (selectedCount + 1);
			}
		}
		// Four cards never make a valid play, and more than five do not fit in the packet.
		if (selectedCount < 1) {
			showMessage("请选择要出的牌。方法：移动左右方向键选牌，上下方向键弹出或者取消。");
		} else if (selectedCount == 4) {
			showMessage("请选择正确的牌型。");
		} else if (selectedCount > 5) {
			showMessage("请选择正确的牌型。");
		} else {
			int index = 0;
			byte[] cards = new byte[selectedCount];
			for (int i = 0;
					(this.hands[this.mySeat] != null) && (i < this.handCounts[this.mySeat]); i++) {
				if (this.selectedCards[i] != false) {
					cards[index] = this.hands[this.mySeat][i];
					index += 1;
				}
			}
			byte type = CardRules.classifyHand(cards);
			byte[] packet = new byte[7];
			for (int i = 0; i < 7; i++) {
				packet[i] = -1;
			}
			packet[0] = selectedCount;
			packet[1] = type;
			System.arraycopy(cards, 0, packet, 2, selectedCount);
			// On the opening lead with this rule on, the play must include card id 2, the card the
			// message names.
			if ((this.mustIncludeThree)
					&& (this.roundLeadType == 0)) {
				boolean found = false;
				for (int i = 0; i < selectedCount; i++) {
					if (cards[i] == 2) {
						found = true;
					}
				}
				if (!found) {
					showMessage("你出的牌中必须包含方块3。");
					return;
				}
			}
			if (type == 0) {
				showMessage(CardRules.message);
				return;
			}
			// A fresh lead accepts any valid hand type. Every other play must have the same card
			// count as the last play and beat it.
			if ((this.leadSeat == this.turnSeat)
					&& (this.roundLeadType == 0)) {
				recordPlay(cards);
				MIDletDig.menu.sendPlay(packet);
			} else if (this.lastPlayedCount != selectedCount) {
				showMessage("牌长度不对，你必须出跟上家同样张数的牌。");
			} else if (!CardRules.beats(this.lastPlayedCards, cards)) {
				showMessage("你出的牌必须比上家的牌大。");
			} else {
				recordPlay(cards);
				MIDletDig.menu.sendPlay(packet);
			}
		}
	}

	/**
	 * Rebuilds the hand from the cards whose selectedCards flag is false, so the flags must still
	 * mark the played cards when this runs. They are cleared only at the end.
	 */
	private void recordPlay(byte[] cards) {
		if (cards.length > 0) {
			this.playedCards[this.mySeat] = cards;
			this.cardCountsShown[this.mySeat] = cards.length;
			// The new array keeps the old length. Only the first handCounts entries are valid once
			// the count is reduced below.
			byte[] remain = new byte[this.handCounts[this.mySeat]];
			int index = 0;
			for (int i = 0;
					(this.hands[this.mySeat] != null) && (i < this.handCounts[this.mySeat]); i++) {
				if (this.selectedCards[i] == false) {
					remain[index] = this.hands[this.mySeat][i];
					index += 1;
				}
			}
			this.hands[this.mySeat] = remain;
			this.handCounts[this.mySeat] = (byte) (this.handCounts[this.mySeat] - cards.length);
		}
		if (this.selectedIndex >= this.handCounts[this.mySeat]) {
			this.selectedIndex = (this.handCounts[this.mySeat] - 1);
		}
		// Restarts the turn timer from the time of the last repaint or round reset rather than
		// reading the clock again.
		this.turnStartTime = this.currentTime;
		this.turnSeat = -1;
		// Offline there is no server to pass the turn on, so it comes straight back to the local
		// seat, and an empty hand ends the game.
		if (com.valsaren.j2me.Config.offline) {
			this.turnSeat = this.mySeat;
			if ((this.hands[this.mySeat] == null)
					|| (this.handCounts[this.mySeat] < 1)) {
				this.gameState = 3;
			}
		}
		// Clears the selection only after the hand has been rebuilt from it.
		this.selectedCards = new boolean[13];
		updateMenus();
		repaint();
	}

	protected void paintHands() {
		byte myIndex = this.mySeat;
		byte playerNextTo = this.nextSeat;
		byte PlayerAcross = this.acrossSeat;
		byte playerPrevious = this.previousSeat;
		// Played cards are hidden while it is that seat's turn and after the seat has passed.
		if ((!this.playerPassed[PlayerAcross])
				&& (this.playedCards[PlayerAcross] != null)
				&& (this.turnSeat != this.acrossSeat)
				&& (this.cardCountsShown[PlayerAcross] != 0)) {
			for (int i = 0; i < this.playedCards[PlayerAcross].length; i++) {
				// A card id selects its sprite cell as column id % 13 and row id / 13, matching
				// the 13×4 split of cardsImage. For example, id 27 is column 1, row 2. Cards in a
				// fan are spaced 10 px apart and centred: the fan is count × 10 + cardWidth wide.
				graphics.drawRegion(this.cardsImage, this.playedCards[PlayerAcross][i]
						% 13 * this.cardWidth, this.playedCards[PlayerAcross][i]
						/ 13
						* this.cardHeight, this.cardWidth, this.cardHeight, 0,
						this.topPassX - (this.playedCards[PlayerAcross].length
								* 10 + this.cardWidth) / 2
								+ i * 10, this.topPassY, 20);
			}
		}
		if ((!this.playerPassed[playerNextTo])
				&& (this.playedCards[playerNextTo] != null)
				&& (this.turnSeat != this.nextSeat)
				&& (this.cardCountsShown[playerNextTo] != 0)) {
			for (int i = 0; i < this.playedCards[playerNextTo].length; i++) {
				if (com.valsaren.j2me.GameCanvas.screenLevel > 2) {
					graphics.drawRegion(this.cardsImage,
							this.playedCards[playerNextTo][i] % 13
									* this.cardWidth,
							this.playedCards[playerNextTo][i] / 13
									* this.cardHeight, this.cardWidth,
							this.cardHeight, 0,
							this.rightPassX
									- (this.playedCards[playerNextTo].length - i)
									* 10 - this.cardWidth,
							this.rightPassY - 15, 6);
				} else {
					graphics.drawRegion(this.cardsImage,
							this.playedCards[playerNextTo][i] % 13
									* this.cardWidth,
							this.playedCards[playerNextTo][i] / 13
									* this.cardHeight, this.cardWidth,
							this.cardHeight, 0,
							this.rightPassX
									- (this.playedCards[playerNextTo].length - i)
									* 10 - this.cardWidth,
							this.rightPassY - 7, 6);
				}
			}
		}
		if ((!this.playerPassed[playerPrevious])
				&& (this.playedCards[playerPrevious] != null)
				&& (this.turnSeat != this.previousSeat)
				&& (this.cardCountsShown[playerPrevious] != 0)) {
			for (int i = 0; i < this.playedCards[playerPrevious].length; i++) {
				graphics.drawRegion(
						this.cardsImage,
						this.playedCards[playerPrevious][i] % 13
								* this.cardWidth,
						this.playedCards[playerPrevious][i] / 13
								* this.cardHeight, this.cardWidth,
						this.cardHeight, 0, this.leftPassX + i * 10,
						this.leftPassY + 5, 6);
			}
		}
		if ((!this.playerPassed[myIndex]) && (this.playedCards[myIndex] != null)
				&& (this.turnSeat != this.mySeat)
				&& (this.cardCountsShown[myIndex] != 0)) {
			for (int i = 0; i < this.playedCards[myIndex].length; i++) {
				graphics.drawRegion(this.cardsImage, this.playedCards[myIndex][i] % 13
						* this.cardWidth, this.playedCards[myIndex][i] / 13
						* this.cardHeight, this.cardWidth, this.cardHeight, 0,
						this.bottomPassX - (this.playedCards[myIndex].length
								* 10 + this.cardWidth) / 2
								+ i * 10, this.bottomPassY, 36);
			}
		}
		if (this.tableState == 4) {
			// Opponents' hands show faces only on the result screen (gameState 3). Card backs are
			// drawn only when screenLevel > 2, so small screens show just the counts.
			for (int i = 0; i < this.handCounts[playerNextTo]; i++) {
				if (this.gameState == 3) {
					graphics.drawRegion(this.cardsImage, this.hands[playerNextTo][i]
							% 13 * this.cardWidth, this.hands[playerNextTo][i]
							/ 13
							* this.cardHeight, this.cardWidth, this.cardHeight,
							0, this.rightCardX,
							this.rightCardCenterY - (this.handCounts[playerNextTo]
									* 10 + this.cardHeight) / 2
									+ i * 10, 20);
				} else if ((this.gameState != 3)
						&& (com.valsaren.j2me.GameCanvas.screenLevel > 2)) {
					graphics.drawImage(this.cardBackImage, this.rightCardX,
							this.rightCardCenterY
									- (this.handCounts[playerNextTo]
											* 10 + this.cardHeight) / 2
									+ i * 10, 20);
				}
			}

			for (int i = 0; i < this.handCounts[PlayerAcross]; i++) {
				if (this.gameState == 3) {
					graphics.drawRegion(this.cardsImage, this.hands[PlayerAcross][i]
							% 13 * this.cardWidth, this.hands[PlayerAcross][i]
							/ 13
							* this.cardHeight, this.cardWidth, this.cardHeight,
							0,
							this.topCardCenterX - (this.handCounts[PlayerAcross]
									* 10 + this.cardWidth) / 2
									+ i * 10, this.topCardY, 20);
				} else if ((this.gameState != 3)
						&& (com.valsaren.j2me.GameCanvas.screenLevel > 2)) {
					graphics.drawImage(this.cardBackImage, this.topCardCenterX
							- (this.handCounts[PlayerAcross]
									* 10 + this.cardWidth) / 2
							+ i * 10, this.topCardY, 20);
				}
			}

			for (int i = 0; i < this.handCounts[playerPrevious]; i++) {
				if (this.gameState == 3) {
					graphics.drawRegion(this.cardsImage, this.hands[playerPrevious][i]
							% 13 * this.cardWidth, this.hands[playerPrevious][i]
							/ 13 * this.cardHeight, this.cardWidth,
							this.cardHeight, 0, this.leftCardX,
							this.leftCardCenterY - (this.handCounts[playerPrevious]
									* 10 + this.cardHeight) / 2
									+ i * 10, 20);
				} else if ((this.gameState != 3)
						&& (com.valsaren.j2me.GameCanvas.screenLevel > 2)) {
					graphics.drawImage(this.cardBackImage, this.leftCardX,
							this.leftCardCenterY
									- (this.handCounts[playerPrevious]
											* 10 + this.cardHeight) / 2
									+ i * 10, 20);
				}
			}
			graphics.setColor(16711680);

			// The local fan is centred on bottomCardCenterX. For example, 13 cards of width 30
			// span 160 px starting 80 px left of centre. Selected cards are drawn 8 px higher, and
			// the cursor card gets a 2 px red frame and the finger image.
			for (int i = 0; i < this.handCounts[myIndex]; i++) {
				if ((!this.watching) && (this.selectedCards[i] != false)) {
					graphics.drawRegion(this.cardsImage, this.hands[myIndex][i] % 13
							* this.cardWidth, this.hands[myIndex][i] / 13
							* this.cardHeight, this.cardWidth, this.cardHeight,
							0,
							this.bottomCardCenterX - (this.handCounts[myIndex]
									* 10 + this.cardWidth) / 2
									+ i * 10, this.bottomCardY - 8, 20);
					if (i == this.selectedIndex) {
						graphics.drawRect(this.bottomCardCenterX
								- (this.handCounts[myIndex]
										* 10 + this.cardWidth) / 2
								+ this.selectedIndex * 10, this.bottomCardY - 8,
								this.cardWidth, this.cardHeight);

						graphics.drawRect(this.bottomCardCenterX
								- (this.handCounts[myIndex]
										* 10 + this.cardWidth) / 2 + 1
								+ this.selectedIndex * 10, this.bottomCardY - 8,
								this.cardWidth, this.cardHeight);

						graphics.drawImage(
								this.fingerImage,
								this.bottomCardCenterX
										- (this.handCounts[myIndex]
												* 10 + this.cardWidth) / 2
										+ this.selectedIndex * 10 - 8,
								this.bottomCardY - 8
										- this.fingerImage.getHeight(), 20);
					}
				} else if ((this.watching) || (this.selectedCards[i]) != false) {
					// A watcher sees the hand face up, but only entries that are valid card ids
					// 0..51 are drawn.
					if ((this.watching) && (this.hands[myIndex][i] >= 0)
							&& (this.hands[myIndex][i] < 52)) {
						graphics.drawRegion(this.cardsImage, this.hands[myIndex][i]
								% 13 * this.cardWidth, this.hands[myIndex][i]
								/ 13 * this.cardHeight, this.cardWidth,
								this.cardHeight, 0,
								this.bottomCardCenterX - (this.handCounts[myIndex]
										* 10 + this.cardWidth) / 2
										+ i * 10, this.bottomCardY, 20);
					}
				} else {
					graphics.drawRegion(this.cardsImage, this.hands[myIndex][i] % 13
							* this.cardWidth, this.hands[myIndex][i] / 13
							* this.cardHeight, this.cardWidth, this.cardHeight,
							0,
							this.bottomCardCenterX - (this.handCounts[myIndex]
									* 10 + this.cardWidth) / 2
									+ i * 10, this.bottomCardY, 20);
					if (i == this.selectedIndex) {
						graphics.drawRect(
								this.bottomCardCenterX
										- (this.handCounts[myIndex]
												* 10 + this.cardWidth) / 2
										+ this.selectedIndex * 10,
								this.bottomCardY, this.cardWidth,
								this.cardHeight);

						graphics.drawRect(
								this.bottomCardCenterX
										- (this.handCounts[myIndex]
												* 10 + this.cardWidth) / 2 + 1
										+ this.selectedIndex * 10,
								this.bottomCardY, this.cardWidth,
								this.cardHeight);

						graphics.drawImage(
								this.fingerImage,
								this.bottomCardCenterX
										- (this.handCounts[myIndex]
												* 10 + this.cardWidth) / 2
										+ this.selectedIndex * 10 - 8,
								this.bottomCardY - this.fingerImage.getHeight(),
								20);
					}
				}
			}
			graphics.setColor(0);
			graphics.drawString(Integer.toString(this.handCounts[playerNextTo])
					+ "张", this.rightNameX + 5, this.rightNameY
					+ com.valsaren.j2me.GameCanvas.avatarSize
					+ com.valsaren.j2me.GameCanvas.font.getHeight()
					+ 2, 20);

			graphics.drawString(Integer.toString(this.handCounts[PlayerAcross])
					+ "张", this.topNameX
					+ com.valsaren.j2me.GameCanvas.avatarSize + 5,
					this.topNameY + com.valsaren.j2me.GameCanvas.font.getHeight() + 2,
					20);

			graphics.drawString(Integer.toString(this.handCounts[playerPrevious])
					+ "张", this.leftNameX + 5, this.leftNameY
					+ com.valsaren.j2me.GameCanvas.avatarSize
					+ com.valsaren.j2me.GameCanvas.font.getHeight()
					+ 2, 20);

			graphics.drawString(Integer.toString(this.handCounts[myIndex])
					+ "张", this.bottomNameX
					+ com.valsaren.j2me.GameCanvas.avatarSize + 2,
					this.bottomNameY, 20);
		}
		if (com.valsaren.j2me.GameCanvas.screenLevel > 2) {
			paintSeatInfo();
		}
		drawTurnTimer();
	}

	/**
	 * Runs on every repaint, so the timeout branch below fires from painting. It stops repeating
	 * because recordPlay and playSelectedCards set turnSeat away from the local seat.
	 */
	protected void drawTurnTimer() {
		byte myIndex = this.mySeat;
		byte playerNextTo = this.nextSeat;
		byte PlayerAcross = this.acrossSeat;
		byte playerPrevious = this.previousSeat;

		this.currentTime = System.currentTimeMillis();
		long deltaTime = 0L;
		if (this.autoPlayReady) {
			// The auto-ready wait counts down 10 s, and a normal turn counts down 30 s.
			deltaTime = 10000L + this.turnStartTime - this.currentTime;
		} else if (this.tableState == 4) {
			deltaTime = 30000L + this.turnStartTime - this.currentTime;
		} else {
			return;
		}
		// Whole seconds left, wrapped to 0..59 and floored at 0. For example, 12 000 ms after
		// turnStartTime in play gives 30 000 − 12 000 = 18 000 ms, which is 18 s.
		long secondsLeft = deltaTime / 1000L % 60L;
		if (secondsLeft < 0L) {
			secondsLeft = 0L;
		}
		if (this.turnSeat == this.nextSeat) {
			drawTimer(this.rightInfoX, this.rightInfoY, (int) secondsLeft);
		}

		if (this.turnSeat == this.acrossSeat) {
			drawTimer(this.topInfoX, this.topInfoY, (int) secondsLeft);
		}

		if (this.turnSeat == this.previousSeat) {
			drawTimer(this.leftInfoX, this.leftInfoY, (int) secondsLeft);
		}
		if (this.turnSeat == this.mySeat) {
			drawTimer(this.bottomInfoX, this.bottomInfoY, (int) secondsLeft);
		}
		// A pass marker is shown only for a seat that has passed and is not the one to move.
		if ((this.playerPassed[playerNextTo] != false)
				&& (this.turnSeat != this.nextSeat)) {
			if (com.valsaren.j2me.GameCanvas.screenLevel > 2) {
				// The anchor values are MIDP Graphics flags: 10 is VCENTER|RIGHT, 24 is TOP|RIGHT,
				// 17 is TOP|HCENTER, 6 is VCENTER|LEFT, 20 is TOP|LEFT and 33 is BOTTOM|HCENTER.
				graphics.drawImage(this.passImage, this.rightPassX, this.rightPassY, 10);
			} else {
				graphics.drawImage(this.passImage, this.smallRightPassX,
						this.smallRightPassY, 24);
			}
		}
		if ((this.playerPassed[PlayerAcross] != false)
				&& (this.turnSeat != this.acrossSeat)) {
			graphics.drawImage(this.passImage, this.topPassX, this.topPassY, 17);
		}
		if ((this.playerPassed[playerPrevious] != false)
				&& (this.turnSeat != this.previousSeat)) {
			if (com.valsaren.j2me.GameCanvas.screenLevel > 2) {
				graphics.drawImage(passImage, leftPassX, leftPassY, 6);
			} else {
				graphics.drawImage(this.passImage, this.smallLeftPassX,
						this.smallLeftPassY, 20);
			}
		}

		if ((this.playerPassed[myIndex] != false) && (this.turnSeat != this.mySeat)) {
			graphics.drawImage(passImage, bottomPassX, bottomPassY, 33);
		}
		if (this.watching) {
			return;
		}
		if (this.turnSeat != this.mySeat) {
			return;
		}
		// Reports the timeout to the server, then either leads one card automatically or passes
		// when following.
		if ((this.gameState == 2) && (deltaTime <= 0L)) {
			this.timeoutCount = (byte) (this.timeoutCount + 1);
			MIDletDig.menu.reportTimeout();
			if (this.roundLeadType == 0) {
				// Time is up while leading: play a single card automatically.
				byte[] packet = new byte[7];
				byte[] cards = new byte[3];
				// With the opening-card rule on, the card with id 2 is chosen. Otherwise the last
				// card in the hand is used.
				if (this.mustIncludeThree) {
					for (int i = 0; i < this.handCounts[myIndex]; i++) {
						if (this.hands[myIndex][i] != 2) {
							continue;
						}
						this.selectedCards[i] = true;
						cards[2] = 2;
						packet[2] = 2;
					}
				} else {
					this.selectedCards[(this.handCounts[myIndex] - 1)] = true;
					packet[2]=(cards[2] = this.hands[myIndex][(this.handCounts[myIndex] - 1)]);
				}
				packet[0]=(cards[0] = 1);
				packet[1]=(cards[1] = 1);
				packet[3] = -1;
				packet[4] = -1;
				packet[5] = -1;
				packet[6] = -1;
				recordPlay(cards);
				MIDletDig.menu.sendPlay(packet);
			} else {
				playSelectedCards();
			}
		} else if (((this.gameState == 3) || (this.autoPlayReady))
				&& (deltaTime <= 0L)) {
			// When the result screen or the auto-ready wait runs out, the table is reset.
			resetPlayers();
		}
	}

	protected void paintBackground() {
		if (this.tableState != 4) {
			ImageLoader.drawTiled(com.valsaren.j2me.Config.defaultBackground,
					graphics, 0, 0,
					com.valsaren.j2me.GameCanvas.screenWidth,
					com.valsaren.j2me.GameCanvas.screenHeight
							- com.valsaren.j2me.GameCanvas.barHeight);
		} else {
			ImageLoader.drawTiled(this.backgroundImage, graphics, 0, 0,
					com.valsaren.j2me.GameCanvas.screenWidth,
					com.valsaren.j2me.GameCanvas.screenHeight
							- com.valsaren.j2me.GameCanvas.barHeight);
		}
	}
	protected void paintSeatInfo() {
		byte myIndex = this.mySeat;
		byte playerNextTo = this.nextSeat;
		byte PlayerAcross = this.acrossSeat;
		byte playerPrevious = this.previousSeat;
		if (this.tableState != 4) {
			graphics.setColor(6684672);
			graphics.drawString("等待玩家加入...", this.waitTextX,
					this.waitTextY, 20);
		}
		graphics.setColor(0);
		if (this.nextPlayer != null) {
			if (this.nextPlayer.getStatus() == 6) {
				// A player with status 6 is drawn from the 32×32 raw pixel buffer for that
				// position instead of the shared avatar sheet.
				graphics.drawRGB(this.avatarPixels[1], 0, 32,
						this.rightNameX, this.rightNameY, 32, 32, true);
			} else {
				// Avatar index i is taken from a sheet 16 avatars wide: column i % 16, row i / 16.
				graphics.drawRegion(
						com.valsaren.j2me.GameBase.avatarImage,
						this.nextPlayer.getAvatarIndex() % 16
								* com.valsaren.j2me.GameCanvas.avatarSize,
						this.nextPlayer.getAvatarIndex() / 16
								* com.valsaren.j2me.GameCanvas.avatarSize,
						com.valsaren.j2me.GameCanvas.avatarSize,
						com.valsaren.j2me.GameCanvas.avatarSize, 0,
						this.rightNameX, this.rightNameY, 20);
			}

			graphics.drawString(this.nextPlayer.getName(), com.valsaren.j2me.GameCanvas.screenWidth
					- com.valsaren.j2me.GameCanvas.font
							.stringWidth(this.nextPlayer.getName()),
					this.rightNameY + com.valsaren.j2me.GameCanvas.avatarSize, 20);
			if (this.finishedFlags[playerNextTo] == 1) {
				graphics.drawImage(com.valsaren.j2me.GameBase.statusIcon,
						this.rightInfoX, this.rightInfoY, 20);
			}
		}
		if (this.acrossPlayer != null) {
			if (this.acrossPlayer.getStatus() == 6) {
				graphics.drawRGB(this.avatarPixels[2], 0, 32,
						this.topNameX, this.topNameY, 32, 32, true);
			} else {
				graphics.drawRegion(
						com.valsaren.j2me.GameBase.avatarImage,
						this.acrossPlayer.getAvatarIndex() % 16
								* com.valsaren.j2me.GameCanvas.avatarSize,
						this.acrossPlayer.getAvatarIndex() / 16
								* com.valsaren.j2me.GameCanvas.avatarSize,
						com.valsaren.j2me.GameCanvas.avatarSize,
						com.valsaren.j2me.GameCanvas.avatarSize, 0,
						this.topNameX, this.topNameY, 20);
			}

			graphics.drawString(this.acrossPlayer.getName(), this.topNameX
					+ com.valsaren.j2me.GameCanvas.avatarSize, this.topNameY, 20);
			if (this.finishedFlags[PlayerAcross] == 1) {
				graphics.drawImage(com.valsaren.j2me.GameBase.statusIcon,
						this.topInfoX, this.topInfoY, 20);
			}
		}
		if (this.previousPlayer != null) {
			if (this.previousPlayer.getStatus() == 6) {
				graphics.drawRGB(this.avatarPixels[3], 0, 32,
						this.leftNameX, this.leftNameY, 32, 32, true);
			} else {
				graphics.drawRegion(
						com.valsaren.j2me.GameBase.avatarImage,
						this.previousPlayer.getAvatarIndex() % 16
								* com.valsaren.j2me.GameCanvas.avatarSize,
						this.previousPlayer.getAvatarIndex() / 16
								* com.valsaren.j2me.GameCanvas.avatarSize,
						com.valsaren.j2me.GameCanvas.avatarSize,
						com.valsaren.j2me.GameCanvas.avatarSize, 0,
						this.leftNameX, this.leftNameY, 20);
			}

			graphics.drawString(this.previousPlayer.getName(), this.leftNameX, this.leftNameY
					+ com.valsaren.j2me.GameCanvas.avatarSize, 20);
			if (this.finishedFlags[playerPrevious] == 1) {
				graphics.drawImage(com.valsaren.j2me.GameBase.statusIcon,
						this.leftInfoX, this.leftInfoY, 20);
			}
		}
		if (this.selfPlayer != null) {
			if (this.selfPlayer.getStatus() == 6) {
				graphics.drawRGB(this.avatarPixels[0], 0, 32, this.bottomNameX,
						this.bottomNameY, 32, 32, true);
			} else {
				graphics.drawRegion(com.valsaren.j2me.GameBase.avatarImage, this.selfPlayer.getAvatarIndex()
						% 16 * com.valsaren.j2me.GameCanvas.avatarSize, this.selfPlayer.getAvatarIndex()
						/ 16 * com.valsaren.j2me.GameCanvas.avatarSize,
						com.valsaren.j2me.GameCanvas.avatarSize, com.valsaren.j2me.GameCanvas.avatarSize,
						0, this.bottomNameX, this.bottomNameY, 20);

			}

			graphics.drawString(this.selfPlayer.getName(), this.bottomNameX
					+ com.valsaren.j2me.GameCanvas.avatarSize, this.bottomNameY
					+ com.valsaren.j2me.GameCanvas.avatarSize
					- com.valsaren.j2me.GameCanvas.font.getHeight(), 20);
			if (this.finishedFlags[myIndex] == 1) {
				if (com.valsaren.j2me.GameCanvas.screenLevel > 2) {
					graphics.drawImage(com.valsaren.j2me.GameBase.statusIcon,
							this.bottomInfoX, this.bottomInfoY, 20);
				} else {
					graphics.drawImage(com.valsaren.j2me.GameBase.statusIcon, 16, this.bottomInfoY,
							20);
				}
			}
		}
	}

	/**
	 * Hit-tests the fanned hand. Every card except the last exposes only a 10 px strip before the
	 * next one covers it, while the last card is hit across its full cardWidth. Raised (selected)
	 * cards are tested 8 px higher, matching how they are drawn.
	 */
	protected void handlePointer(int x, int y) {
		if ((this.tableState == 4) && (!this.watching)
				&& (this.gameState != 3)) {
			for (int i = 0; i < this.handCounts[this.mySeat]; i++) {
				if (this.selectedCards[i] == false) {
					if (i < this.handCounts[this.mySeat] - 1) {
						if ((x >
								this.bottomCardCenterX - (this.handCounts[this.mySeat]
										* 10 + this.cardWidth) / 2 + i * 10)
								&& (x <
										this.bottomCardCenterX
												- (this.handCounts[this.mySeat]
														* 10 + this.cardWidth) / 2
												+ i * 10 + 10)
								&& (y > this.bottomCardY)
								&& (y < this.bottomCardY + this.cardHeight)) {
							if (this.selectedCards[i] != false) {
								this.selectedCards[i] = false;
							} else {
								this.selectedCards[i] = true;
							}
							this.selectedIndex = i;
						}
					} else if ((i == this.handCounts[this.mySeat] - 1) &&
							(x >
									this.bottomCardCenterX - (this.handCounts[this.mySeat]
											* 10 + this.cardWidth) / 2 + i * 10) &&
							(x <
									this.bottomCardCenterX - (this.handCounts[this.mySeat]
											* 10 + this.cardWidth) / 2 + i * 10
											+ this.cardWidth) && (y > this.bottomCardY) &&
							(y < this.bottomCardY + this.cardHeight)) {
						if (this.selectedCards[i] != false) {
							this.selectedCards[i] = false;
						} else {
							this.selectedCards[i] = true;
						}
						this.selectedIndex = i;
					}

				} else if (this.selectedCards[i] != false) {
					if (i < this.handCounts[this.mySeat] - 1) {
						if ((x >
								this.bottomCardCenterX - (this.handCounts[this.mySeat]
										* 10 + this.cardWidth) / 2 + i * 10) &&
								(x <
										this.bottomCardCenterX - (this.handCounts[this.mySeat]
												* 10 + this.cardWidth) / 2 + i * 10 + 10) &&
								(y > this.bottomCardY - 8) &&
								(y < this.bottomCardY + this.cardHeight - 8)) {
							if (this.selectedCards[i] != false) {
								this.selectedCards[i] = false;
							} else {
								this.selectedCards[i] = true;
							}
							this.selectedIndex = i;
						}
					} else if ((i == this.handCounts[this.mySeat] - 1) &&
							(x >
									this.bottomCardCenterX - (this.handCounts[this.mySeat]
											* 10 + this.cardWidth) / 2 + i * 10) &&
							(x <
									this.bottomCardCenterX - (this.handCounts[this.mySeat]
											* 10 + this.cardWidth) / 2 + i * 10
											+ this.cardWidth) && (y > this.bottomCardY - 8) &&
							(y < this.bottomCardY + this.cardHeight - 8)) {
						if (this.selectedCards[i] != false) {
							this.selectedCards[i] = false;
						} else {
							this.selectedCards[i] = true;
						}
						this.selectedIndex = i;
					}

				}
			}
		}
		repaint();
	}

	protected void handlePointerDrag(int x, int y) {
	}

	/**
	 * Shows the result box for 5 s after gameState becomes 3. resultStartTime is reset whenever
	 * another state is painted, so the next result gets a fresh 5 s.
	 */
	protected void drawScoreboard() {
		byte myIndex = this.mySeat;
		byte playerNextTo = this.nextSeat;
		byte PlayerAcross = this.acrossSeat;
		byte playerPrevious = this.previousSeat;
		if (this.gameState != 3) {
			this.resultStartTime = 0L;
			return;
		}
		if (this.resultStartTime == 0L) {
			this.resultStartTime = System.currentTimeMillis();
		}
		this.currentTime = System.currentTimeMillis();
		if (this.currentTime - this.resultStartTime > 5000L) {
			return;
		}
		// Clears the played-card and pass markers on every frame while the result box is visible.
		this.cardCountsShown = new int[4];
		this.playerPassed = new boolean[4];
		int childWidth = com.valsaren.j2me.GameCanvas.font.stringWidth(this.selfName);

		String tempName1 = this.selfName;
		String tempName2 = this.nextName;
		String tempName3 = this.acrossName;
		String tempName4 = this.previousName;
		// Names longer than 4 characters are cut so they fit in the first column.
		if (this.selfName.length() > 4) {
			tempName1 = this.selfName.substring(0, 4);
		}
		if (this.nextName.length() > 4) {
			tempName2 = this.nextName.substring(0, 4);
		}
		if (this.acrossName.length() > 4) {
			tempName3 = this.acrossName.substring(0, 4);
		}
		if (this.previousName.length() > 4) {
			tempName4 = this.previousName.substring(0, 4);
		}

		// The box is at least 3/5 of the screen wide, plus room for a score such as " -000" and 20
		// px of margin.
		if (childWidth < com.valsaren.j2me.GameCanvas.screenWidth * 3 / 5) {
			childWidth = com.valsaren.j2me.GameCanvas.screenWidth * 3 / 5;
		}
		childWidth += com.valsaren.j2me.GameCanvas.font
				.stringWidth(" -000") + 20;
		// Six rows of font height + 5, plus 10 px. For example, a 12 px font gives 17 × 6 + 10 =
		// 112.
		int childHeight = (com.valsaren.j2me.GameCanvas.font.getHeight() + 5) * 6 + 10;
		int childX = (com.valsaren.j2me.GameCanvas.screenWidth - childWidth) / 2;
		int childY = (com.valsaren.j2me.GameCanvas.screenHeight - childHeight) / 2;
		if (childX < 0) {
			childX = 0;
		}
		if (childY < 0) {
			childY = 0;
		}
		int titleY = childY;
		// On larger screens the box is moved up so it stays above the waiting text line.
		if ((childY + childHeight > this.waitTextY)
				&& (com.valsaren.j2me.GameCanvas.screenLevel > 2)) {
			childY = this.waitTextY - childHeight - 5;
			titleY = childY + 5;
		}
		ImageLoader.drawBox(
				this.frameTopLeft, this.frameTop, this.frameTopRight,
				this.frameLeft, this.frameCenter, this.frameRight,
				this.frameBottomLeft, this.frameBottom, this.frameBottomRight,
				graphics, childX, childY,
				childWidth, childHeight, 3);
		graphics.setColor(10027008);

		int ceneterTextWidth = com.valsaren.j2me.GameCanvas.font
				.stringWidth("成绩汇报");
		int titleX = (com.valsaren.j2me.GameCanvas.screenWidth - ceneterTextWidth) / 2;
		graphics.drawString("成绩汇报", titleX, titleY + 5, 20);
		int titleY2 = titleY + com.valsaren.j2me.GameCanvas.font.getHeight() + 10;
		graphics.drawString("用户名", childX + 5, titleY2, 20);
		graphics.drawString("局成绩", titleX, titleY2, 20);
		graphics.drawString("总成绩", childX + childWidth
				- com.valsaren.j2me.GameCanvas.font.stringWidth("用户名") - 10,
				titleY2, 20);

		int playerInfo1Y = titleY2 + com.valsaren.j2me.GameCanvas.font.getHeight() + 5;
		graphics.setColor(11996607);
		// Each row shows this round's score from column scoreRound and the total from column 7.
		String childStr = Integer.toString(this.scores[myIndex][this.scoreRound]);
		graphics.drawString(tempName1, childX + 5, playerInfo1Y, 20);
		graphics.drawString(childStr, titleX, playerInfo1Y, 20);
		childStr = Integer.toString(this.scores[myIndex][7]);
		graphics.drawString(childStr, childX + childWidth
				- com.valsaren.j2me.GameCanvas.font.stringWidth(childStr) - 10,
				playerInfo1Y, 20);

		int playerInfo2Y = playerInfo1Y + com.valsaren.j2me.GameCanvas.font.getHeight() + 5;
		childStr = Integer.toString(this.scores[playerNextTo][this.scoreRound]);
		graphics.drawString(tempName2, childX + 5, playerInfo2Y, 20);
		graphics.drawString(childStr, titleX, playerInfo2Y, 20);
		childStr = Integer.toString(this.scores[playerNextTo][7]);
		graphics.drawString(childStr, childX + childWidth
				- com.valsaren.j2me.GameCanvas.font.stringWidth(childStr) - 10,
				playerInfo2Y, 20);

		int playerInfo3Y = playerInfo2Y + com.valsaren.j2me.GameCanvas.font.getHeight() + 5;
		childStr = Integer.toString(this.scores[PlayerAcross][this.scoreRound]);
		graphics.drawString(tempName3, childX + 5, playerInfo3Y, 20);
		graphics.drawString(childStr, titleX, playerInfo3Y, 20);
		childStr = Integer.toString(this.scores[PlayerAcross][7]);
		graphics.drawString(childStr, childX + childWidth
				- com.valsaren.j2me.GameCanvas.font.stringWidth(childStr) - 10,
				playerInfo3Y, 20);

		int playerInfo4Y = playerInfo3Y + com.valsaren.j2me.GameCanvas.font.getHeight() + 5;
		childStr = Integer.toString(this.scores[playerPrevious][this.scoreRound]);
		graphics.drawString(tempName4, childX + 5, playerInfo4Y, 20);
		graphics.drawString(childStr, titleX, playerInfo4Y, 20);
		childStr = Integer.toString(this.scores[playerPrevious][7]);
		graphics.drawString(childStr, childX + childWidth
				- com.valsaren.j2me.GameCanvas.font.stringWidth(childStr) - 10,
				playerInfo4Y, 20);

		int playerInfo5Y = playerInfo4Y + com.valsaren.j2me.GameCanvas.font.getHeight() + 5;
	}

	/**
	 * When all three other seats are present and marked finished, or all have status 4, a 10 s
	 * auto-ready countdown starts on the local seat.
	 */
	protected void updateAutoReady() {
		this.autoPlayReady = false;
		if ((this.nextPlayer != null)
				&& (this.finishedFlags[this.nextSeat] == 1)
				&& (this.acrossPlayer != null)
				&& (this.finishedFlags[this.acrossSeat] == 1)
				&& (this.previousPlayer != null) && (this.finishedFlags[this.previousSeat] == 1)) {
			this.turnStartTime = System.currentTimeMillis();
			this.turnSeat = this.mySeat;
			this.autoPlayReady = true;
		} else if ((this.nextPlayer != null)
				&& (this.nextPlayer.getStatus() == 4)
				&& (this.acrossPlayer != null)
				&& (this.acrossPlayer.getStatus() == 4)
				&& (this.previousPlayer != null)
				&& (this.previousPlayer.getStatus() == 4)) {
			this.turnStartTime = System.currentTimeMillis();
			this.turnSeat = this.mySeat;
			this.autoPlayReady = true;
		}
	}

	protected void updateSelf() {
		if (this.selfPlayer == null) {
			return;
		}
		if (!this.watching) {
		}
	}

	/**
	 * Maps the local seat to its neighbours as next = (seat + 3) % 4, across = (seat + 2) % 4 and
	 * previous = (seat + 1) % 4. For example, seat 1 gives next 0, across 3 and previous 2. A flag
	 * outside 0..3 changes mySeat but leaves the three neighbour seats as they were.
	 */
	public void setSeatIndex(byte flag) {
		this.mySeat = flag;
		if (flag == 0) {
			this.nextSeat = 3;
			this.acrossSeat = 2;
			this.previousSeat = 1;
		} else if (flag == 1) {
			this.nextSeat = 0;
			this.acrossSeat = 3;
			this.previousSeat = 2;
		} else if (flag == 2) {
			this.nextSeat = 1;
			this.acrossSeat = 0;
			this.previousSeat = 3;
		} else if (flag == 3) {
			this.nextSeat = 2;
			this.acrossSeat = 1;
			this.previousSeat = 0;
		}
	}

	public void onTurnChanged(byte flag) {
		this.turnSeat = flag;
		if (this.watching) {
			return;
		}
		if (this.turnSeat != this.mySeat) {
			return;
		}
		// When the turn comes back during play, the local player's previous play is cleared from
		// the table.
		if (this.gameState == 2) {
			this.playedCards[this.mySeat] = null;
			updateMenus();
		}
	}

	public void setGameState(byte state) {
		this.gameState = state;
	}

	public byte getDownSeat() {
		return this.acrossSeat;
	}

	public byte getUpSeat() {
		return this.previousSeat;
	}

	/**
	 * The sort uses handCounts for the local seat as it stands at call time, so setHandCount
	 * should run before setHand for the new hand.
	 */
	public void setHand(byte seat, byte[] cards) {
		this.hands[seat] = cards;
		if (seat == this.mySeat) {
			if (this.sortMode == 0) {
				CardRules.sortByRank(this.hands[this.mySeat],
						this.handCounts[this.mySeat]);
			} else if (this.sortMode == 1) {
				CardRules.sortBySuit(this.hands[this.mySeat],
						this.handCounts[this.mySeat]);
			} else if (this.sortMode == 2) {
				CardRules.groupSets(this.hands[this.mySeat],
						this.handCounts[this.mySeat]);
			}
		}
	}

	public void setHandCount(byte seat, byte count) {
		this.handCounts[seat] = count;
	}

	public void setRoundLeadType(byte type) {
		this.roundLeadType = type;
	}

	/**
	 * The first byte of cards is the number of cards that follow. For example, {2, 14, 27} stores
	 * {14, 27} and shows a count of 2.
	 */
	public void setPlayedCards(byte seat, byte[] cards) {
		byte[] out = new byte[cards[0]];
		this.cardCountsShown[seat] = cards[0];
		this.playedCards[seat] = new byte[cards[0]];
		System.arraycopy(cards, 1, out, 0, out.length);
		this.playedCards[seat] = out;
	}

	public void setScore(int seat, int index, int score) {
		this.scores[seat][index] = score;
	}

	/**
	 * Turns a round number into a score column. Round 1 maps to column 0, rounds of 7 or more map
	 * to column 6, and 0 or a negative round maps to column 0. Column 7 is not reachable this way
	 * because drawScoreboard reads it as the running total.
	 */
	public void setScoreRound(int round) {
		scoreRound = 0;
		if (round <= 0)
			return;
		else if (round < 7)
			scoreRound = round - 1;
		else
			scoreRound = 6;
	}

	/**
	 * The play and pass soft keys (11 and 10) are offered only on the local player's own turn
	 * during play (gameState 2). Command 2 is offered while seated and waiting or on the result
	 * screen, and command 1 while watching.
	 */
	protected void updateMenus() {
		setLeftCommand(0);
		setRightCommand(-1);
		if ((!watching) && ((tableState == 0) || (tableState == 2) || (gameState == 3))
				&& (tableState != 1) && (tableState != 3)) {
			setRightCommand(2);
		} else if (watching) {
			setRightCommand(1);
		} else if ((tableState == 4) && (!watching)) {
			if ((turnSeat != mySeat) || (gameState != 2)) {
				setRightCommand(-1);
				return;
			}
			setLeftCommand(11);
			setRightCommand(10);
		}
	}
}
