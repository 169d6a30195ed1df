/*
 * Draws and drives a four-seat card table on a MIDP canvas: the local hand along the bottom, the
 * three opponents' hands and last plays at the right, top and left, turn timers, pass marks and a
 * result box. Network code pushes table state in through the public setters and onTurnChanged, and
 * the canvas turns key, soft-key and pointer input into a card selection in selectedCards. Plays
 * and passes leave as 7-byte packets through MIDletDig.menu. Cards are values 0..51 that index a
 * sprite sheet of 13 columns by 4 rows, so value % 13 picks the column and value / 13 the row.
 * pendingAction names the seat whose turn it is and gates both input and the timeout that plays or
 * passes from inside painting. A demo mode deals locally and keeps the turn with seat 0.
 */
package com.valsaren.j2me.dig;

import com.valsaren.j2me.Utils;
import com.valsaren.j2me.BasicGameCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Seat roles: side is the local player drawn at the bottom, otherSide is drawn on the right,
 * sideIndex at the top and previousSeat on the left; setSide keeps the three in step with side.
 */
public class PokerCanvas extends BasicGameCanvas {

	/**
	 * Seat that opens the trick; when it equals pendingAction and roundLeadType is 0, the local
	 * player must play and may not pass.
	 */
	public byte leadSeat;

	private byte[][] cardMatrix = new byte[52][3];
	/**
	 * Size of one card cell, set in initLayout from the sprite sheet split into 13 columns and 4
	 * rows.
	 */
	private int cardWidth;
	private int cardHeight;

	/**
	 * Anchors for each opponent's hand: side seats fan vertically around a centre Y, the top seat
	 * horizontally around a centre X.
	 */
	private int rightCardX;
	private int rightCardCenterY;

	private int topCardCenterX;
	private int topCardY;

	private int leftCardX;
	private int leftCardCenterY;

	private int bottomCardCenterX;
	private int bottomCardY;

	/**
	 * Where each seat's last play and pass mark are drawn.
	 */
	private int rightPassX;
	private int rightPassY;

	private int topPassX;
	private int topPassY;

	private int leftPassX;
	private int leftPassY;

	private int bottomPassX;
	private int bottomPassY;

	/**
	 * Top-left of the waiting text; drawOverlay also uses its Y as the lower limit of the result
	 * box on large screens.
	 */
	private int waitTextX;
	private int waitTextY;

	/**
	 * Pass-mark spots used on screens with screenLevel below 3, where initLayout places them 18 px
	 * above the side seats' avatars.
	 */
	private int smallRightPassX;
	private int smallRightPassY;

	private int smallLeftPassX;
	private int smallLeftPassY;

	private Image cardsImage;
	private Image passImage;
	private Image fingerImage;
	private Image cardBackImage;
	private Image backgroundImage;

	/**
	 * Card value that, in checkAutoPlay, makes the local player pass at once when it appears in a
	 * following play of one to three cards.
	 */
	public byte wildCardValue;

	/** 0 = by rank, 1 = by suit, 2 = by hand type. */
	private int sortMode = 0;

	/**
	 * Where each seat's turn timer and ready mark are drawn.
	 */
	protected int rightInfoX;
	protected int rightInfoY;

	protected int topInfoX;
	protected int topInfoY;

	protected int leftInfoX;
	protected int leftInfoY;

	protected int bottomInfoX;
	protected int bottomInfoY;

	protected int extraOffset;

	/**
	 * Top-left of each seat's avatar; names and card counts are placed relative to these.
	 */
	protected int topNameX;
	protected int topNameY;

	protected int leftNameX;
	protected int leftNameY;

	protected int rightNameX;
	protected int rightNameY;

	protected int bottomNameX;
	protected int bottomNameY;

	private String imageDir = "/com/valsaren/j2me/dig/image/";

	public byte passCount;

	/**
	 * When set, the local player's opening play (roundLeadType 0) must contain card value 2, and
	 * an automatic opening on timeout picks that card.
	 */
	public boolean mustIncludeThree;

	public static boolean soundEnabled;

	/**
	 * Number of cards in each seat's last play; zero hides that seat's played cards in
	 * drawSprites.
	 */
	public int[] cardCountsShown = new int[4];

	/**
	 * Per-seat ready mark: 1 draws RoomCanvas.readyImage next to that seat, and 1 on all three
	 * opponents arms autoPlayReady.
	 */
	public static byte[] finishedFlags = new byte[4];

	/**
	 * True once all three opponents are ready; drawTurnTimer then counts 10 s instead of 30 s and
	 * returns to the menu when it runs out.
	 */
	private boolean autoPlayReady;

	/**
	 * Millis at which the current countdown began; drawTurnTimer measures the remaining time from
	 * it.
	 */
	public long turnStartTime;

	private long currentTime;

	/**
	 * Index into the local hand of the card under the cursor, moved by onSpecialKey and by taps.
	 */
	private int cardCursor;

	/**
	 * Hand phase: 2 is live play, where the soft keys appear and the turn timeout fires; 3 shows
	 * the result and reveals every hand; 1 is set on dealing and on return to the menu.
	 */
	private byte handState;

	/**
	 * Millis when the result box first appeared, 0 while no result is shown.
	 */
	private long resultStartTime;

	/**
	 * Selection flags parallel to the local hand; recordPlay removes the flagged cards, so the
	 * flags must mark exactly the cards being played.
	 */
	private boolean[] selectedCards = new boolean[13];

	/**
	 * Number of local turns that ran out of time.
	 */
	private byte timeoutCount = 0;

	/**
	 * Cards of the play the local player must beat, without the leading count byte.
	 */
	private byte[] lastPlayedCards = null;

	private byte lastPlayedCount = 0;

	private final long turnTimeout = 30000L;

	/**
	 * 0 while the current trick is being opened, so any valid hand may be played; otherwise a play
	 * must match lastPlayedCount and beat lastPlayedCards.
	 */
	private byte roundLeadType;

	/**
	 * Cards per absolute seat number; only the first handCounts[seat] entries are live.
	 */
	private byte[][] hands;

	private byte[] handCounts = new byte[4];

	/**
	 * Each seat's last play as bare card values.
	 */
	public byte[][] playedCards;

	/**
	 * Seats that passed; drawTurnTimer shows a pass mark for them and drawSprites hides their
	 * played cards.
	 */
	public boolean[] playerPassed;

	/**
	 * Per seat, round scores in slots 0..6 and the running total in slot 7.
	 */
	private int[][] scores;

	/**
	 * Score slot shown as the round column of the result box, kept in 0..6 by setScoreRound.
	 */
	private int scoreRound = 0;

	/**
	 * Layout failures are reported rather than thrown: Exceptions go to the contextual report,
	 * Errors to the fatal one.
	 */
	public PokerCanvas() {
		super();
		try {
			initLayout();
		} catch (Exception e) {
			Utils.reportExceptionWithContext("initDigGameCanvas", e);
		} catch (Error e) {
			Utils.reportFatalError("initDigGameCanvas", e);
		}
	}

	/**
	 * Allocates the per-seat arrays, loads the card images and derives every screen position from
	 * the screen size and the card cell size, then resets the game. The large image set is used
	 * only when screenLevel is above 2 outside the simplified version, and each image loads only
	 * while its field is still null, so a second call reuses what is loaded.
	 */
	private void initLayout() {
		finishedFlags = new byte[4];
		selectedCards = new boolean[13];
		playedCards = new byte[4][5];
		hands = new byte[4][13];
		handCounts = new byte[4];
		scores = new int[4][8];
		try {
			if (cardsImage == null) {
				if ((com.valsaren.j2me.BaseCanvas.screenLevel > 2)
						&& (!com.valsaren.j2me.MainMidlet.simplifiedVersion)) {
					cardsImage = Utils.loadImage(imageDir + "big/pk.png");
					cardBackImage = Utils
							.loadImage(imageDir + "big/pk_bg.png");
				} else {
					cardsImage = Utils
							.loadImage(imageDir + "small/pk.png");
					cardBackImage = Utils.loadImage(imageDir
							+ "small/pk_bg.png");
				}
			}
			if (fingerImage == null) {
				fingerImage = Utils.loadImage(imageDir + "finger.png");
			}

			if (passImage == null) {
				passImage = Utils.loadImage(imageDir + "pass.png");
			}

			if (backgroundImage == null) {
				backgroundImage = Utils.loadImage(imageDir + "bg.png");
			}

		} catch (Exception ignored) {
		}

		// The sheet holds 13 columns by 4 rows; for example a 260x160 sheet gives 20x40 cells.
		this.cardWidth = cardsImage.getWidth() / 13;
		this.cardHeight = cardsImage.getHeight() / 4;
		for (byte i = 0; i < 52; i += 1) {
			cardMatrix[i][0] = i;
		}
		// Timer spots: the right seat sits just left of its card column, the left seat just right
		// of it, and top and bottom are shifted left of centre by clockHeight.
		rightInfoX = ((com.valsaren.j2me.BaseCanvas.screenWidth - cardWidth - BasicGameCanvas.timerX) - 3);
		rightInfoY = ((com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight - BasicGameCanvas.clockHeight) / 2);
		topInfoX = ((com.valsaren.j2me.BaseCanvas.screenWidth / 2) - BasicGameCanvas.clockHeight);
		topInfoY = (cardHeight + 5);
		leftInfoX = (cardWidth + 3);
		leftInfoY = ((com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight - BasicGameCanvas.clockHeight) / 2);
		bottomInfoX = ((com.valsaren.j2me.BaseCanvas.screenWidth / 2) - BasicGameCanvas.clockHeight);
		bottomInfoY = (com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight - cardHeight - BasicGameCanvas.clockHeight - 3);
		// Avatar spots: top and bottom start 16 px left of centre, the sides sit at the screen
		// edges halfway down the play area.
		topNameX = ((com.valsaren.j2me.BaseCanvas.screenWidth / 2) - 16);
		topNameY = 5;
		leftNameX = 0;
		leftNameY = ((com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight) / 2 - 16);
		rightNameX = (com.valsaren.j2me.BaseCanvas.screenWidth - com.valsaren.j2me.BaseCanvas.iconSize);
		rightNameY = ((com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight) / 2 - 16);
		bottomNameX = ((com.valsaren.j2me.BaseCanvas.screenWidth / 2) - 16);
		bottomNameY = (com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight - com.valsaren.j2me.BaseCanvas.iconSize);
		// Opponent hand anchors keep a 1 px margin from the screen edges; the local hand sits 1 px
		// above the soft-key bar.
		rightCardX = (com.valsaren.j2me.BaseCanvas.screenWidth - cardWidth - 1);
		rightCardCenterY = (com.valsaren.j2me.BaseCanvas.screenHeight / 2);
		topCardCenterX = (com.valsaren.j2me.BaseCanvas.screenWidth / 2);
		topCardY = 1;
		leftCardX = 1;
		leftCardCenterY = (com.valsaren.j2me.BaseCanvas.screenHeight / 2);
		bottomCardCenterX = (com.valsaren.j2me.BaseCanvas.screenWidth / 2);
		bottomCardY = (com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight - cardHeight - 1);
		// Last-play spots sit 3 px inside each opponent's card column and 3 px above the local
		// hand.
		rightPassX = (com.valsaren.j2me.BaseCanvas.screenWidth - cardWidth - 3);
		rightPassY = ((com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight) / 2);
		topPassX = (com.valsaren.j2me.BaseCanvas.screenWidth / 2);
		topPassY = (cardHeight + 3);
		leftPassX = (cardWidth + 3);
		leftPassY = ((com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight) / 2);
		bottomPassX = (com.valsaren.j2me.BaseCanvas.screenWidth / 2);
		bottomPassY = (com.valsaren.j2me.BaseCanvas.screenHeight - cardHeight
				- com.valsaren.j2me.BaseCanvas.barHeight - 3);
		// Centres the waiting text horizontally, one line plus 37 px above the soft-key bar.
		waitTextX = ((com.valsaren.j2me.BaseCanvas.screenWidth - com.valsaren.j2me.BaseCanvas.font
				.stringWidth("等待玩家加入...")) / 2);
		waitTextY = (com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight
				- com.valsaren.j2me.BaseCanvas.font.getHeight() - 37);
		// Small screens move the local hand 32 px right of centre and the local avatar to the left
		// edge, lift the left avatar by 4 px and bring the top timer up to y 37.
		if (com.valsaren.j2me.BaseCanvas.screenLevel < 3) {
			leftNameY = ((com.valsaren.j2me.BaseCanvas.screenHeight - com.valsaren.j2me.BaseCanvas.barHeight) / 2 - 20);
			bottomNameX = 0;
			bottomCardCenterX = (com.valsaren.j2me.BaseCanvas.screenWidth / 2 + 32);
			topInfoY = 37;
			smallRightPassX = com.valsaren.j2me.BaseCanvas.screenWidth;
			smallRightPassY = (rightNameY - 18);
			smallLeftPassX = 0;
			smallLeftPassY = (leftNameY - 18);
		}
		// resetGame uses the arrays allocated above, so it runs last.
		resetGame();
		System.gc();
	}

	public byte getLeadSeat() {
		return this.side;
	}

	public void clearScores() {
		this.scores = (int[][]) null;
	}

	/**
	 * Looks up the player in each of the four seats and marks finishedFlags for any whose getFlags
	 * reads 4; the flags are set before updateAutoReady because it reads them.
	 */
	public void initPlayers() {
		this.mainPlayer = com.valsaren.j2me.MainMidlet.roomScreen.getSeatPlayer(this.roomId,
				this.side);
		this.playerOne = com.valsaren.j2me.MainMidlet.roomScreen.getSeatPlayer(this.roomId,
				this.otherSide);
		this.playerTwo = com.valsaren.j2me.MainMidlet.roomScreen.getSeatPlayer(this.roomId,
				this.sideIndex);
		this.playerThree = com.valsaren.j2me.MainMidlet.roomScreen.getSeatPlayer(this.roomId,
				this.previousSeat);
		if ((this.mainPlayer != null) && (this.mainPlayer.getFlags() == 4)) {
			finishedFlags[this.side] = 1;
		}
		if ((this.playerOne != null) && (this.playerOne.getFlags() == 4)) {
			finishedFlags[this.otherSide] = 1;
		}
		if ((this.playerTwo != null) && (this.playerTwo.getFlags() == 4)) {
			finishedFlags[this.sideIndex] = 1;
		}
		if ((this.playerThree != null) && (this.playerThree.getFlags() == 4)) {
			finishedFlags[this.previousSeat] = 1;
		}
		updateAutoReady();
		updateCommands();
		repaint();
	}

	/**
	 * Enters play (gameState 4) and refreshes the seat players and the four names the result box
	 * shows. In demo mode it first seats the local player at 0 with the turn, deals 13 cards to
	 * each seat and sorts seat 0's hand by rank.
	 */
	public void updateFrame() {
		System.gc();
		if (com.valsaren.j2me.MainMidlet.demoMode) {
			this.side = 0;
			this.otherSide = 1;
			this.sideIndex = 2;
			this.previousSeat = 3;
			this.pendingAction = this.side;
			this.hands = new byte[4][13];
			int index = 0;
			byte[] allCards = new byte[52];
			Random random = new Random();
			do {
				boolean exists;
				int randomCard;
				for (;;) {
					exists = false;
					// The unsigned shift clears the sign bit, so the remainder is always 0..51; a
					// value already present in allCards is drawn again.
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
			// Round-robin deal: seat k takes entries k, k+4, k+8 and so on, 13 cards each.
			for (byte i = 0; i < 13; i = (byte) (i + 1)) {
				this.hands[0][i] = allCards[index];
				this.hands[1][i] = allCards[(index + 1)];
				this.hands[2][i] = allCards[(index + 2)];
				this.hands[3][i] = allCards[(index + 3)];
				index += 4;
			}
			CardRules.sortByRank(this.hands[0],
					this.hands[0].length);
			this.handCounts[3] = (this.handCounts[2] = this.handCounts[1] = this.handCounts[0] = 13);
			this.handState = 1;
		}
		this.gameState = 4;
		this.exitCode = 0;
		initPlayers();
		this.currentTime = System.currentTimeMillis();
		this.cardCursor = 0;
		if (this.mainPlayer != null) {
			// These four strings feed the result rows in the order local, right, top, left.
			this.title = this.mainPlayer.getTitle();
		}
		if (this.playerOne != null) {
			this.subtitle = this.playerOne.getTitle();
		}
		if (this.playerTwo != null) {
			this.hintText = this.playerTwo.getTitle();
		}
		if (this.playerThree != null) {
			this.footerText = this.playerThree.getTitle();
		}
		repaint();
		System.gc();
	}

	/**
	 * Starts a fresh table: restarts the countdown base, clears passes, selections, ready marks
	 * and shown play counts, leaves no seat with the turn (pendingAction -1) and forgets the play
	 * to beat.
	 */
	public void resetGame() {
		super.resetGame();
		this.turnStartTime = (this.currentTime = System.currentTimeMillis());
		this.playerPassed = new boolean[4];
		this.selectedCards = new boolean[13];
		this.finishedFlags = new byte[4];
		this.pendingAction = -1;
		this.cardCountsShown = new int[4];
		clearLastPlay();
	}

	protected void clearLastPlay() {
		this.lastPlayedCards = null;
		this.lastPlayedCount = 0;
	}

	/**
	 * The sort choice returns to rank order. Leaving the result screen of a finished hand sets
	 * gameState to 1 and, in demo mode, deals a new hand at once; every other case goes to the
	 * parent class.
	 */
	protected void advanceState() {
		this.sortMode = 0;
		if ((gameState == 4) && (handState == 3)) {
			MIDletDig.menu.addPassItem();
			gameState = 1;
			if (com.valsaren.j2me.MainMidlet.demoMode) {
				updateFrame();
			}
			updateCommands();
			repaint();
		} else {
			super.advanceState();
		}
	}

	/**
	 * Builds the popup menu. Options that ask an opponent to leave appear only before play
	 * (gameState not 4) and outside roundOver; sort options only while a hand is in play. The exit
	 * item (20) and return item (18) use exactly opposite conditions, so one of them is always
	 * present.
	 */
	protected void onPlay() {
		resetMenu();
		if (playerOne != null) {
			addMenuItem(playerOne.getTitle() + "的资料", 6, false);
		}
		if (playerTwo != null) {
			addMenuItem(playerTwo.getTitle() + "的资料", 7, false);
		}
		if (playerThree != null) {
			addMenuItem(playerThree.getTitle() + "的资料", 8, false);
		}
		if (mainPlayer != null) {
			addMenuItem(mainPlayer.getTitle() + "的资料", 5, false);
		}
		if ((!roundOver) && (gameState != 4) && (playerOne != null)) {
			addMenuItem("请" + playerOne.getTitle() + "离开", 64,
					false);
		}
		if ((!roundOver) && (gameState != 4) && (playerTwo != null)) {
			addMenuItem("请" + playerTwo.getTitle() + "离开", 65,
					false);
		}
		if ((!roundOver) && (gameState != 4) && (playerThree != null)) {
			addMenuItem("请" + playerThree.getTitle() + "离开", 66,
					false);
		}
		if ((gameState == 4) && (handState != 3)) {
			addMenuItem("按大小排序", 1281, false);
			addMenuItem("按花色排序", 1282, false);
			addMenuItem("按牌型排序", 1283, false);
		}
		addMenuItem("帮助信息", 19, false);
		if ((!roundOver) && (gameState == 4) && (handState != 3)) {
			addMenuItem("我要退出", 20, false);
		}
		if ((roundOver) || (gameState != 4) || (handState == 3)) {
			addMenuItem("返回", 18, false);
		}
		showMenu(0, com.valsaren.j2me.BaseCanvas.screenHeight
				- com.valsaren.j2me.BaseCanvas.barHeight);
	}

	/**
	 * Dispatches menu and command codes. 517 passes and 518 submits the selection; the sort codes
	 * also store sortMode so setHand can apply the same order when new cards arrive.
	 */
	protected void onKeyPressed(int code) {
		switch (code) {
		case 5:
			showUserInfo(mainPlayer);
			break;
		case 6:
			showUserInfo(playerOne);
			break;
		case 7:
			showUserInfo(playerTwo);
			break;
		case 8:
			showUserInfo(playerThree);
			break;
		case 18:
			returnToMenu();
			break;
		case 64:
			if (playerOne != null) {
				// The leave request carries the value from that player's getLevel.
				com.valsaren.j2me.MainMidlet.networkManager.sendLeaveRequest(playerOne
						.getLevel());
			}
			break;
		case 65:
			if (playerTwo != null) {
				com.valsaren.j2me.MainMidlet.networkManager.sendLeaveRequest(playerTwo
						.getLevel());
			}
			break;
		case 66:
			if (playerThree != null) {
				com.valsaren.j2me.MainMidlet.networkManager.sendLeaveRequest(playerThree
						.getLevel());
			}
			break;
		case 69:
			showSystemMessage("功能开发中...");
			break;
		case 70:
			showSystemMessage("功能开发中...");
			break;
		case 71:
			showSystemMessage("功能开发中...");
			break;
		case 517:
			playSelectedCards();
			break;
		case 518:
			submitPlay();
			break;
		case 1281:
			this.sortMode = 0;
			CardRules.sortByRank(this.hands[this.side],
					this.handCounts[this.side]);
			repaint();
			break;
		case 1282:
			this.sortMode = 1;
			CardRules.sortBySuit(this.hands[this.side],
					this.handCounts[this.side]);
			repaint();
			break;
		case 1283:
			this.sortMode = 2;
			CardRules.groupSets(this.hands[this.side],
					this.handCounts[this.side]);
			repaint();
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the cursor and edits the selection of the local hand; does nothing with an empty hand
	 * or during roundOver. -4 and -3 step up and down the hand with wrap-around, so from index 12
	 * of 13 cards -4 lands on 0; -1 selects, -2 deselects and -5 toggles the card under the
	 * cursor, and -8 clears every selection.
	 */
	protected void onSpecialKey(int key) {
		if ((this.hands[this.side] == null)
				|| (this.handCounts[this.side] < 1)
				|| (this.roundOver)) {
			return;
		}
		if (key == -4) {
			if (this.cardCursor < this.handCounts[this.side] - 1) {
				this.cardCursor += 1;
			} else {
				this.cardCursor = 0;
			}
		} else if (key == -3) {
			if (this.cardCursor > 0) {
				this.cardCursor -= 1;
			} else {
				this.cardCursor = (this.handCounts[this.side] - 1);
			}
		} else if (key == -2) {
			this.selectedCards[this.cardCursor] = false;
		} else if (key == -1) {
			this.selectedCards[this.cardCursor] = true;
		} else if (key == -5) {
			if (this.selectedCards[this.cardCursor]) {
				this.selectedCards[this.cardCursor] = false;
			} else {
				this.selectedCards[this.cardCursor] = true;
			}
		} else if (key == -8) {
			// The cleared array is sized to the current hand; recordPlay gives it 13 slots again
			// after the next play.
			this.selectedCards = new boolean[this.handCounts[this.side]];
		}
		repaint();
	}

	/**
	 * After the parent's handling, clears the ready marks, sets handState back to 1 and forgets
	 * the three opponents while keeping mainPlayer.
	 */
	protected void returnToMenu() {
		super.returnToMenu();
		finishedFlags = new byte[4];
		this.handState = 1;
		this.playerOne = null;
		this.playerTwo = null;
		this.playerThree = null;
	}

	/**
	 * Adds soft-key commands; the info codes 5..8 and return code 18 are the ones onKeyPressed
	 * handles.
	 */
	protected void onEnter() {
		if (this.playerOne != null) {
			addCommand(new Command(this.playerOne.getTitle() + "的资料",
					6, 1));
		}
		if (this.playerTwo != null) {
			addCommand(new Command(this.playerTwo.getTitle() + "的资料",
					7, 1));
		}
		if (this.playerThree != null) {
			addCommand(new Command(this.playerThree.getTitle() + "的资料",
					8, 1));
		}
		if (this.mainPlayer != null) {
			addCommand(new Command(this.mainPlayer.getTitle() + "的资料",
					5, 1));
		}
		addCommand(new Command("帮助", 19, 1));
		addCommand(new Command("返回", 18, 1));
	}

	/**
	 * Soft keys act only while updateCommands has put up the play buttons: the left key with index
	 * 11 passes and the right key with index 10 submits the selection.
	 */
	protected void onCommand(int keyFlag) {
		if ((keyFlag == 1) && (leftButtonIndex == 11)) {
			playSelectedCards();
		} else if ((keyFlag == 2) && (rightButtonIndex == 10)) {
			submitPlay();
		}
	}

	/**
	 * cards starts with a count byte, so copying begins at index 1; for example {2, 14, 27} with
	 * count 2 stores {14, 27}.
	 */
	public void setLastPlayed(byte[] cards, byte count) {
		this.lastPlayedCards = new byte[count];
		System.arraycopy(cards, 1, this.lastPlayedCards, 0, count);
		this.lastPlayedCount = count;
	}

	/**
	 * Makes forced choices for the local player. While following, it passes when the play to beat
	 * has more cards than the hand holds, or when a play of one to three cards contains
	 * wildCardValue.
	 */
	public void checkAutoPlay() {
		if (!this.roundOver) {
			if ((this.pendingAction == this.side)
					&& (this.roundLeadType != 0)) {
				if (this.lastPlayedCount > this.handCounts[this.side]) {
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
			// The turn is still local only if no pass was sent above. A hand of five or fewer
			// cards other than four is classified as a whole and played out at once when it is a
			// valid type that opens the trick or beats lastPlayedCards.
			if ((this.pendingAction == this.side)
					&& (this.handCounts[this.side]
							<= 5) && (this.handCounts[this.side] != 4)) {
				byte[] cards = new byte[this.handCounts[this.side]];
				// Packet layout: count, hand type, up to five cards padded with -1.
				byte[] packet = new byte[7];
				System.arraycopy(this.hands[this.side], 0, cards, 0,
						this.handCounts[this.side]);
				byte type = CardRules.classifyHand(cards);
				packet[6] = -1;
				packet[5] = -1;
				packet[4] = -1;
				packet[3] = -1;
				packet[2] = -1;
				// For a three-card hand the packet reads {3, type, c0, c1, c2, -1, -1}.
				packet[0] = this.handCounts[this.side];
				packet[1] = type;
				System.arraycopy(cards, 0, packet, 2, this.handCounts[this.side]);
				// A type of 0 means classifyHand found no valid hand.
				if ((type != 0)
						&& ((this.roundLeadType == 0)
								|| (CardRules.beats(this.lastPlayedCards, cards)))) {
					recordPlay(cards);
					MIDletDig.menu.addItem(packet);
				}
			}
		}
	}

	/**
	 * Sends a pass, which is a count of 0 with every other byte at -1, and gives up the turn at
	 * once by setting pendingAction to -1. Offline it resets the table instead.
	 */
	private void playSelectedCards() {
		if (com.valsaren.j2me.MainMidlet.demoMode) {
			returnToMenu();
			return;
		}
		// An opening cannot be passed: with the leading seat on turn and roundLeadType 0 the pass
		// is refused with a message and the turn stays local.
		if ((this.leadSeat == this.pendingAction)
				&& (this.roundLeadType == 0)) {
			showSystemMessage("轮到你第一个出牌了，不能PASS。");
		} else {
			byte[] packet = new byte[7];
			packet[0] = 0;
			packet[1] = -1;
			packet[2] = -1;
			packet[3] = -1;
			packet[4] = -1;
			packet[5] = -1;
			packet[6] = -1;
			MIDletDig.menu.addItem(packet);
			this.pendingAction = -1;
			updateCommands();
		}
	}

	/**
	 * Validates the selected cards and sends them as a play, only on the local turn outside
	 * roundOver. Sizes 1, 2, 3 and 5 are accepted; none asks the player to pick cards, and 4 or
	 * more than 5 asks for a valid hand. Then come, in order, the required card 2 on an opening,
	 * the hand type, and, when following, the same count as lastPlayedCount and a hand that beats
	 * lastPlayedCards.
	 */
	private void submitPlay() {
		if ((this.roundOver) || (this.pendingAction != this.side)) {
			return;
		}
		byte selectedCount = 0;
		for (int i = 0;
				(this.hands[this.side] != null) && (i < this.handCounts[this.side]); i++) {
			if (this.selectedCards[i] != false) {
				selectedCount = (byte) (selectedCount + 1);
			}
		}
		if (selectedCount < 1) {
			showSystemMessage("请选择要出的牌。方法：移动左右方向键选牌，上下方向键弹出或者取消。");
		} else if (selectedCount == 4) {
			showSystemMessage("请选择正确的牌型。");
		} else if (selectedCount > 5) {
			showSystemMessage("请选择正确的牌型。");
		} else {
			// Copies the selected cards in hand order, so the play follows the current sort.
			int index = 0;
			byte[] cards = new byte[selectedCount];
			for (int i = 0;
					(this.hands[this.side] != null) && (i < this.handCounts[this.side]); i++) {
				if (this.selectedCards[i] != false) {
					cards[index] = this.hands[this.side][i];
					index += 1;
				}
			}
			byte type = CardRules.classifyHand(cards);
			byte[] packet = new byte[7];
			// Unused card slots stay -1.
			for (int i = 0; i < 7; i++) {
				packet[i] = -1;
			}
			packet[0] = selectedCount;
			packet[1] = type;
			System.arraycopy(cards, 0, packet, 2, selectedCount);
			if ((this.mustIncludeThree)
					&& (this.roundLeadType == 0)) {
				boolean found = false;
				for (int i = 0; i < selectedCount; i++) {
					if (cards[i] == 2) {
						found = true;
					}
				}
				if (!found) {
					showSystemMessage("你出的牌中必须包含方块3。");
					return;
				}
			}
			if (type == 0) {
				// CardRules.message holds the text explaining why classifyHand rejected the hand.
				showSystemMessage(CardRules.message);
				return;
			}
			// An opening accepts any valid type without comparison.
			if ((this.leadSeat == this.pendingAction)
					&& (this.roundLeadType == 0)) {
				recordPlay(cards);
				MIDletDig.menu.addItem(packet);
			} else if (this.lastPlayedCount != selectedCount) {
				showSystemMessage("牌长度不对，你必须出跟上家同样张数的牌。");
			} else if (!CardRules.beats(this.lastPlayedCards, cards)) {
				showSystemMessage("你出的牌必须比上家的牌大。");
			} else {
				recordPlay(cards);
				MIDletDig.menu.addItem(packet);
			}
		}
	}

	/**
	 * Applies a local play: shows it as the seat's last play, rebuilds the hand from the cards not
	 * flagged in selectedCards, lowers handCounts by the number played, restarts the countdown and
	 * hands the turn away. For example 13 cards with 3 flagged leave 10 live entries at the front
	 * of a 13-slot array.
	 */
	private void recordPlay(byte[] cards) {
		if (cards.length > 0) {
			this.playedCards[this.side] = cards;
			this.cardCountsShown[this.side] = cards.length;
			byte[] remain = new byte[this.handCounts[this.side]];
			int index = 0;
			for (int i = 0;
					(this.hands[this.side] != null) && (i < this.handCounts[this.side]); i++) {
				if (this.selectedCards[i] == false) {
					remain[index] = this.hands[this.side][i];
					index += 1;
				}
			}
			this.hands[this.side] = remain;
			this.handCounts[this.side] = (byte) (this.handCounts[this.side] - cards.length);
		}
		// Keeps the cursor within the shrunken hand: going from 13 to 10 cards, a cursor at 12
		// moves to 9.
		if (this.cardCursor >= this.handCounts[this.side]) {
			this.cardCursor = (this.handCounts[this.side] - 1);
		}
		this.turnStartTime = this.currentTime;
		this.pendingAction = -1;
		// In demo mode the turn stays with the local seat, and an emptied hand switches to the
		// result phase.
		if (com.valsaren.j2me.MainMidlet.demoMode) {
			this.pendingAction = this.side;
			if ((this.hands[this.side] == null)
					|| (this.handCounts[this.side] < 1)) {
				this.handState = 3;
			}
		}
		// New 13-slot flags, since the old flags indexed the hand before removal.
		this.selectedCards = new boolean[13];
		updateCommands();
		repaint();
	}

	/**
	 * Paints each seat's last play, the four hands and the card counts, then seat info and the
	 * turn timer. A seat's last play is hidden when it passed, when it now holds the turn, or when
	 * its shown count is zero. Horizontal fans start at centre - (count * 10 + cardWidth) / 2 and
	 * step 10 px per card: 13 cards of width 20 around x 120 start at 45, and the last one sits at
	 * 165.
	 */
	protected void drawSprites() {
		byte myIndex = this.side;
		byte playerNextTo = this.otherSide;
		byte PlayerAcross = this.sideIndex;
		byte playerPrevious = this.previousSeat;
		if ((!this.playerPassed[PlayerAcross])
				&& (this.playedCards[PlayerAcross] != null)
				&& (this.pendingAction != this.sideIndex)
				&& (this.cardCountsShown[PlayerAcross] != 0)) {
			for (int i = 0; i < this.playedCards[PlayerAcross].length; i++) {
				graphics.drawRegion(this.cardsImage, this.playedCards[PlayerAcross][i]
						% 13 * this.cardWidth, this.playedCards[PlayerAcross][i]
						/ 13
						* this.cardHeight, this.cardWidth, this.cardHeight, 0,
						this.topPassX - (this.playedCards[PlayerAcross].length
								* 10 + this.cardWidth) / 2
								+ i * 10, this.topPassY, 20);
			}
		}
		// The right seat's play runs leftwards from rightPassX: card i sits at rightPassX -
		// (length - i) * 10 - cardWidth, so with three cards the last starts 10 px plus one card
		// width left of it. Anchor 6 is VCENTER | LEFT, raised by 15 px on large screens and 7 px
		// on small ones.
		if ((!this.playerPassed[playerNextTo])
				&& (this.playedCards[playerNextTo] != null)
				&& (this.pendingAction != this.otherSide)
				&& (this.cardCountsShown[playerNextTo] != 0)) {
			for (int i = 0; i < this.playedCards[playerNextTo].length; i++) {
				if (com.valsaren.j2me.BaseCanvas.screenLevel > 2) {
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
				&& (this.pendingAction != this.previousSeat)
				&& (this.cardCountsShown[playerPrevious] != 0)) {
			// The left seat's play runs rightwards from leftPassX, 10 px per card.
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
		// Anchor 36 is BOTTOM | LEFT, so the local play rises above bottomPassY.
		if ((!this.playerPassed[myIndex]) && (this.playedCards[myIndex] != null)
				&& (this.pendingAction != this.side)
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
		if (this.gameState == 4) {
			// Opponents' hands show faces only on the result screen (handState 3). Card backs are
			// drawn only when screenLevel > 2, so small screens show just the counts.
			for (int i = 0; i < this.handCounts[playerNextTo]; i++) {
				// Side seats fan vertically with the same centring rule, using cardHeight in place
				// of cardWidth.
				if (this.handState == 3) {
					graphics.drawRegion(this.cardsImage, this.hands[playerNextTo][i]
							% 13 * this.cardWidth, this.hands[playerNextTo][i]
							/ 13
							* this.cardHeight, this.cardWidth, this.cardHeight,
							0, this.rightCardX,
							this.rightCardCenterY - (this.handCounts[playerNextTo]
									* 10 + this.cardHeight) / 2
									+ i * 10, 20);
				} else if ((this.handState != 3)
						&& (com.valsaren.j2me.BaseCanvas.screenLevel > 2)) {
					graphics.drawImage(this.cardBackImage, this.rightCardX,
							this.rightCardCenterY
									- (this.handCounts[playerNextTo]
											* 10 + this.cardHeight) / 2
									+ i * 10, 20);
				}
			}

			for (int i = 0; i < this.handCounts[PlayerAcross]; i++) {
				if (this.handState == 3) {
					graphics.drawRegion(this.cardsImage, this.hands[PlayerAcross][i]
							% 13 * this.cardWidth, this.hands[PlayerAcross][i]
							/ 13
							* this.cardHeight, this.cardWidth, this.cardHeight,
							0,
							this.topCardCenterX - (this.handCounts[PlayerAcross]
									* 10 + this.cardWidth) / 2
									+ i * 10, this.topCardY, 20);
				} else if ((this.handState != 3)
						&& (com.valsaren.j2me.BaseCanvas.screenLevel > 2)) {
					graphics.drawImage(this.cardBackImage, this.topCardCenterX
							- (this.handCounts[PlayerAcross]
									* 10 + this.cardWidth) / 2
							+ i * 10, this.topCardY, 20);
				}
			}

			for (int i = 0; i < this.handCounts[playerPrevious]; i++) {
				if (this.handState == 3) {
					graphics.drawRegion(this.cardsImage, this.hands[playerPrevious][i]
							% 13 * this.cardWidth, this.hands[playerPrevious][i]
							/ 13 * this.cardHeight, this.cardWidth,
							this.cardHeight, 0, this.leftCardX,
							this.leftCardCenterY - (this.handCounts[playerPrevious]
									* 10 + this.cardHeight) / 2
									+ i * 10, 20);
				} else if ((this.handState != 3)
						&& (com.valsaren.j2me.BaseCanvas.screenLevel > 2)) {
					graphics.drawImage(this.cardBackImage, this.leftCardX,
							this.leftCardCenterY
									- (this.handCounts[playerPrevious]
											* 10 + this.cardHeight) / 2
									+ i * 10, 20);
				}
			}
			// Red outlines mark the cursor card in the local hand.
			graphics.setColor(16711680);

			// Three cases per local card: a selected card during play is drawn 8 px higher; the
			// middle branch is reached only in roundOver and draws faces only for values 0..51;
			// the last covers unselected cards during play.
			for (int i = 0; i < this.handCounts[myIndex]; i++) {
				if ((!this.roundOver) && (this.selectedCards[i] != false)) {
					graphics.drawRegion(this.cardsImage, this.hands[myIndex][i] % 13
							* this.cardWidth, this.hands[myIndex][i] / 13
							* this.cardHeight, this.cardWidth, this.cardHeight,
							0,
							this.bottomCardCenterX - (this.handCounts[myIndex]
									* 10 + this.cardWidth) / 2
									+ i * 10, this.bottomCardY - 8, 20);
					// The cursor frame is two rectangles 1 px apart, giving a 2 px border, with
					// the finger image 8 px left of the card and resting on its top edge.
					if (i == this.cardCursor) {
						graphics.drawRect(this.bottomCardCenterX
								- (this.handCounts[myIndex]
										* 10 + this.cardWidth) / 2
								+ this.cardCursor * 10, this.bottomCardY - 8,
								this.cardWidth, this.cardHeight);

						graphics.drawRect(this.bottomCardCenterX
								- (this.handCounts[myIndex]
										* 10 + this.cardWidth) / 2 + 1
								+ this.cardCursor * 10, this.bottomCardY - 8,
								this.cardWidth, this.cardHeight);

						graphics.drawImage(
								this.fingerImage,
								this.bottomCardCenterX
										- (this.handCounts[myIndex]
												* 10 + this.cardWidth) / 2
										+ this.cardCursor * 10 - 8,
								this.bottomCardY - 8
										- this.fingerImage.getHeight(), 20);
					}
				} else if ((this.roundOver) || (this.selectedCards[i]) != false) {
					if ((this.roundOver) && (this.hands[myIndex][i] >= 0)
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
					if (i == this.cardCursor) {
						graphics.drawRect(
								this.bottomCardCenterX
										- (this.handCounts[myIndex]
												* 10 + this.cardWidth) / 2
										+ this.cardCursor * 10,
								this.bottomCardY, this.cardWidth,
								this.cardHeight);

						graphics.drawRect(
								this.bottomCardCenterX
										- (this.handCounts[myIndex]
												* 10 + this.cardWidth) / 2 + 1
										+ this.cardCursor * 10,
								this.bottomCardY, this.cardWidth,
								this.cardHeight);

						graphics.drawImage(
								this.fingerImage,
								this.bottomCardCenterX
										- (this.handCounts[myIndex]
												* 10 + this.cardWidth) / 2
										+ this.cardCursor * 10 - 8,
								this.bottomCardY - this.fingerImage.getHeight(),
								20);
					}
				}
			}
			// Each seat's card count sits beside its avatar; for the side seats it goes below the
			// avatar and name line.
			graphics.setColor(0);
			graphics.drawString(Integer.toString(this.handCounts[playerNextTo])
					+ "张", this.rightNameX + 5, this.rightNameY
					+ com.valsaren.j2me.BaseCanvas.iconSize
					+ com.valsaren.j2me.BaseCanvas.font.getHeight()
					+ 2, 20);

			graphics.drawString(Integer.toString(this.handCounts[PlayerAcross])
					+ "张", this.topNameX
					+ com.valsaren.j2me.BaseCanvas.iconSize + 5,
					this.topNameY + com.valsaren.j2me.BaseCanvas.font.getHeight() + 2,
					20);

			graphics.drawString(Integer.toString(this.handCounts[playerPrevious])
					+ "张", this.leftNameX + 5, this.leftNameY
					+ com.valsaren.j2me.BaseCanvas.iconSize
					+ com.valsaren.j2me.BaseCanvas.font.getHeight()
					+ 2, 20);

			graphics.drawString(Integer.toString(this.handCounts[myIndex])
					+ "张", this.bottomNameX
					+ com.valsaren.j2me.BaseCanvas.iconSize + 2,
					this.bottomNameY, 20);
		}
		// paintSeatInfo runs only when screenLevel is above 2.
		if (com.valsaren.j2me.BaseCanvas.screenLevel > 2) {
			paintSeatInfo();
		}
		drawTurnTimer();
	}

	/**
	 * Runs on every repaint, so the timeout branch below fires from painting. It stops repeating
	 * because recordPlay and playSelectedCards set pendingAction away from the local seat.
	 */
	protected void drawTurnTimer() {
		byte myIndex = this.side;
		byte playerNextTo = this.otherSide;
		byte PlayerAcross = this.sideIndex;
		byte playerPrevious = this.previousSeat;

		this.currentTime = System.currentTimeMillis();
		long deltaTime = 0L;
		if (this.autoPlayReady) {
			// Autoplay allows 10 s and live play 30 s from turnStartTime; 12 000 ms into a play
			// turn, deltaTime is 18 000 and the timer shows 18.
			deltaTime = 10000L + this.turnStartTime - this.currentTime;
		} else if (this.gameState == 4) {
			deltaTime = 30000L + this.turnStartTime - this.currentTime;
		} else {
			return;
		}
		// The % 60 keeps the shown value below 60, and an expired turn shows 0.
		long secondsLeft = deltaTime / 1000L % 60L;
		if (secondsLeft < 0L) {
			secondsLeft = 0L;
		}
		// Only the seat holding the turn gets a timer.
		if (this.pendingAction == this.otherSide) {
			drawTimer(this.rightInfoX, this.rightInfoY, (int) secondsLeft);
		}

		if (this.pendingAction == this.sideIndex) {
			drawTimer(this.topInfoX, this.topInfoY, (int) secondsLeft);
		}

		if (this.pendingAction == this.previousSeat) {
			drawTimer(this.leftInfoX, this.leftInfoY, (int) secondsLeft);
		}
		if (this.pendingAction == this.side) {
			drawTimer(this.bottomInfoX, this.bottomInfoY, (int) secondsLeft);
		}
		// Pass marks show for seats that passed and no longer hold the turn; on small screens the
		// right mark uses anchor 24, TOP | RIGHT, and the left one 20, TOP | LEFT.
		if ((this.playerPassed[playerNextTo] != false)
				&& (this.pendingAction != this.otherSide)) {
			if (com.valsaren.j2me.BaseCanvas.screenLevel > 2) {
				graphics.drawImage(this.passImage, this.rightPassX, this.rightPassY, Graphics.VCENTER | Graphics.RIGHT);
			} else {
				graphics.drawImage(this.passImage, this.smallRightPassX,
						this.smallRightPassY, 24);
			}
		}
		if ((this.playerPassed[PlayerAcross] != false)
				&& (this.pendingAction != this.sideIndex)) {
			graphics.drawImage(this.passImage, this.topPassX, this.topPassY, Graphics.TOP | Graphics.HCENTER);
		}
		if ((this.playerPassed[playerPrevious] != false)
				&& (this.pendingAction != this.previousSeat)) {
			if (com.valsaren.j2me.BaseCanvas.screenLevel > 2) {
				graphics.drawImage(passImage, leftPassX, leftPassY, Graphics.VCENTER | Graphics.LEFT);
			} else {
				graphics.drawImage(this.passImage, this.smallLeftPassX,
						this.smallLeftPassY, 20);
			}
		}

		if ((this.playerPassed[myIndex] != false) && (this.pendingAction != this.side)) {
			graphics.drawImage(passImage, bottomPassX, bottomPassY, Graphics.BOTTOM | Graphics.HCENTER);
		}
		// Beyond drawing, only the local player's own turn outside roundOver can time out.
		if (this.roundOver) {
			return;
		}
		if (this.pendingAction != this.side) {
			return;
		}
		// In live play an expired turn is reported with addSkipItem and then resolved: an opening
		// plays one card, following passes.
		if ((this.handState == 2) && (deltaTime <= 0L)) {
			this.timeoutCount = (byte) (this.timeoutCount + 1);
			MIDletDig.menu.addSkipItem();
			if (this.roundLeadType == 0) {
				// Time is up while leading: play a single card automatically.
				this.selectedCards = new boolean[13];
				byte[] packet = new byte[7];
				byte[] cards = new byte[3];
				// With mustIncludeThree the card with value 2 is flagged so recordPlay removes it;
				// otherwise the last card of the hand is taken.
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
				// The packet sends count 1 and type 1 for one card; cards only mirrors the first
				// three packet bytes, and recordPlay receives just the chosen card.
				packet[0]=(cards[0] = 1);
				packet[1]=(cards[1] = 1);
				packet[3] = -1;
				packet[4] = -1;
				packet[5] = -1;
				packet[6] = -1;
				recordPlay(new byte[] {cards[2]});
				MIDletDig.menu.addItem(packet);
			} else {
				playSelectedCards();
			}
		} else if (((this.handState == 3) || (this.autoPlayReady))
				&& (deltaTime <= 0L)) {
			// When the result phase or the autoplay countdown runs out, the table returns to the
			// menu.
			returnToMenu();
		}
	}

	/**
	 * Outside play the shared room background is tiled, during play the table's own bg.png; both
	 * stop above the soft-key bar.
	 */
	protected void clearBackground() {
		if (this.gameState != 4) {
			Utils.tileImage(com.valsaren.j2me.MainMidlet.backgroundImage,
					graphics, 0, 0,
					com.valsaren.j2me.BaseCanvas.screenWidth,
					com.valsaren.j2me.BaseCanvas.screenHeight
							- com.valsaren.j2me.BaseCanvas.barHeight);
		} else {
			Utils.tileImage(this.backgroundImage, graphics, 0, 0,
					com.valsaren.j2me.BaseCanvas.screenWidth,
					com.valsaren.j2me.BaseCanvas.screenHeight
							- com.valsaren.j2me.BaseCanvas.barHeight);
		}
	}
	/**
	 * Draws each present seat's avatar, name and ready mark, plus the waiting text before play. A
	 * player whose getFlags is 6 gets a 32x32 ARGB picture from pixelBuffers (index 0 local, 1
	 * right, 2 top, 3 left); anyone else gets a faceImage cell chosen by getState with 16 cells
	 * per row, so state 35 is column 3, row 2.
	 */
	protected void paintSeatInfo() {
		byte myIndex = this.side;
		byte playerNextTo = this.otherSide;
		byte PlayerAcross = this.sideIndex;
		byte playerPrevious = this.previousSeat;
		if (this.gameState != 4) {
			graphics.setColor(6684672);
			graphics.drawString("等待玩家加入...", this.waitTextX,
					this.waitTextY, 20);
		}
		graphics.setColor(0);
		if (this.playerOne != null) {
			if (this.playerOne.getFlags() == 6) {
				graphics.drawRGB(this.pixelBuffers[1], 0, 32,
						this.rightNameX, this.rightNameY, 32, 32, true);
			} else {
				graphics.drawRegion(
						com.valsaren.j2me.RoomCanvas.faceImage,
						this.playerOne.getState() % 16
								* com.valsaren.j2me.BaseCanvas.iconSize,
						this.playerOne.getState() / 16
								* com.valsaren.j2me.BaseCanvas.iconSize,
						com.valsaren.j2me.BaseCanvas.iconSize,
						com.valsaren.j2me.BaseCanvas.iconSize, 0,
						this.rightNameX, this.rightNameY, 20);
			}

			// Right-aligned to the screen edge by subtracting the name's width.
			graphics.drawString(this.playerOne.getTitle(), com.valsaren.j2me.BaseCanvas.screenWidth
					- com.valsaren.j2me.BaseCanvas.font
							.stringWidth(this.playerOne.getTitle()),
					this.rightNameY + com.valsaren.j2me.BaseCanvas.iconSize, 20);
			if (this.finishedFlags[playerNextTo] == 1) {
				graphics.drawImage(com.valsaren.j2me.RoomCanvas.readyImage,
						this.rightInfoX, this.rightInfoY, 20);
			}
		}
		if (this.playerTwo != null) {
			if (this.playerTwo.getFlags() == 6) {
				graphics.drawRGB(this.pixelBuffers[2], 0, 32,
						this.topNameX, this.topNameY, 32, 32, true);
			} else {
				graphics.drawRegion(
						com.valsaren.j2me.RoomCanvas.faceImage,
						this.playerTwo.getState() % 16
								* com.valsaren.j2me.BaseCanvas.iconSize,
						this.playerTwo.getState() / 16
								* com.valsaren.j2me.BaseCanvas.iconSize,
						com.valsaren.j2me.BaseCanvas.iconSize,
						com.valsaren.j2me.BaseCanvas.iconSize, 0,
						this.topNameX, this.topNameY, 20);
			}

			graphics.drawString(this.playerTwo.getTitle(), this.topNameX
					+ com.valsaren.j2me.BaseCanvas.iconSize, this.topNameY, 20);
			if (this.finishedFlags[PlayerAcross] == 1) {
				graphics.drawImage(com.valsaren.j2me.RoomCanvas.readyImage,
						this.topInfoX, this.topInfoY, 20);
			}
		}
		if (this.playerThree != null) {
			if (this.playerThree.getFlags() == 6) {
				graphics.drawRGB(this.pixelBuffers[3], 0, 32,
						this.leftNameX, this.leftNameY, 32, 32, true);
			} else {
				graphics.drawRegion(
						com.valsaren.j2me.RoomCanvas.faceImage,
						this.playerThree.getState() % 16
								* com.valsaren.j2me.BaseCanvas.iconSize,
						this.playerThree.getState() / 16
								* com.valsaren.j2me.BaseCanvas.iconSize,
						com.valsaren.j2me.BaseCanvas.iconSize,
						com.valsaren.j2me.BaseCanvas.iconSize, 0,
						this.leftNameX, this.leftNameY, 20);
			}

			graphics.drawString(this.playerThree.getTitle(), this.leftNameX, this.leftNameY
					+ com.valsaren.j2me.BaseCanvas.iconSize, 20);
			if (this.finishedFlags[playerPrevious] == 1) {
				graphics.drawImage(com.valsaren.j2me.RoomCanvas.readyImage,
						this.leftInfoX, this.leftInfoY, 20);
			}
		}
		if (this.mainPlayer != null) {
			if (this.mainPlayer.getFlags() == 6) {
				graphics.drawRGB(this.pixelBuffers[0], 0, 32, this.bottomNameX,
						this.bottomNameY, 32, 32, true);
			} else {
				graphics.drawRegion(com.valsaren.j2me.RoomCanvas.faceImage, this.mainPlayer.getState()
						% 16 * com.valsaren.j2me.BaseCanvas.iconSize, this.mainPlayer.getState()
						/ 16 * com.valsaren.j2me.BaseCanvas.iconSize,
						com.valsaren.j2me.BaseCanvas.iconSize, com.valsaren.j2me.BaseCanvas.iconSize,
						0, this.bottomNameX, this.bottomNameY, 20);

			}

			graphics.drawString(this.mainPlayer.getTitle(), this.bottomNameX
					+ com.valsaren.j2me.BaseCanvas.iconSize, this.bottomNameY
					+ com.valsaren.j2me.BaseCanvas.iconSize
					- com.valsaren.j2me.BaseCanvas.font.getHeight(), 20);
			if (this.finishedFlags[myIndex] == 1) {
				if (com.valsaren.j2me.BaseCanvas.screenLevel > 2) {
					graphics.drawImage(com.valsaren.j2me.RoomCanvas.readyImage,
							this.bottomInfoX, this.bottomInfoY, 20);
				} else {
					graphics.drawImage(com.valsaren.j2me.RoomCanvas.readyImage, 16, this.bottomInfoY,
							20);
				}
			}
		}
	}

	/**
	 * A tap toggles the touched card of the local hand and moves the cursor to it, while a hand is
	 * on the table outside roundOver and the result screen. Each card but the last exposes only a
	 * 10 px strip because the next card covers the rest, while the last accepts its full width;
	 * selected cards are hit 8 px higher, where drawSprites raises them. With the fan starting at
	 * 45, card 3 responds for 75 < x < 85.
	 */
	protected void onPointerReleased(int x, int y) {
		if ((this.gameState == 4) && (!this.roundOver)
				&& (this.handState != 3)) {
			for (int i = 0; i < this.handCounts[this.side]; i++) {
				if (this.selectedCards[i] == false) {
					if (i < this.handCounts[this.side] - 1) {
						if ((x >
								this.bottomCardCenterX - (this.handCounts[this.side]
										* 10 + this.cardWidth) / 2 + i * 10)
								&& (x <
										this.bottomCardCenterX
												- (this.handCounts[this.side]
														* 10 + this.cardWidth) / 2
												+ i * 10 + 10)
								&& (y > this.bottomCardY)
								&& (y < this.bottomCardY + this.cardHeight)) {
							if (this.selectedCards[i] != false) {
								this.selectedCards[i] = false;
							} else {
								this.selectedCards[i] = true;
							}
							this.cardCursor = i;
						}
					} else if ((i == this.handCounts[this.side] - 1) &&
							(x >
									this.bottomCardCenterX - (this.handCounts[this.side]
											* 10 + this.cardWidth) / 2 + i * 10) &&
							(x <
									this.bottomCardCenterX - (this.handCounts[this.side]
											* 10 + this.cardWidth) / 2 + i * 10
											+ this.cardWidth) && (y > this.bottomCardY) &&
							(y < this.bottomCardY + this.cardHeight)) {
						if (this.selectedCards[i] != false) {
							this.selectedCards[i] = false;
						} else {
							this.selectedCards[i] = true;
						}
						this.cardCursor = i;
					}

				} else if (this.selectedCards[i] != false) {
					if (i < this.handCounts[this.side] - 1) {
						if ((x >
								this.bottomCardCenterX - (this.handCounts[this.side]
										* 10 + this.cardWidth) / 2 + i * 10) &&
								(x <
										this.bottomCardCenterX - (this.handCounts[this.side]
												* 10 + this.cardWidth) / 2 + i * 10 + 10) &&
								(y > this.bottomCardY - 8) &&
								(y < this.bottomCardY + this.cardHeight - 8)) {
							if (this.selectedCards[i] != false) {
								this.selectedCards[i] = false;
							} else {
								this.selectedCards[i] = true;
							}
							this.cardCursor = i;
						}
					} else if ((i == this.handCounts[this.side] - 1) &&
							(x >
									this.bottomCardCenterX - (this.handCounts[this.side]
											* 10 + this.cardWidth) / 2 + i * 10) &&
							(x <
									this.bottomCardCenterX - (this.handCounts[this.side]
											* 10 + this.cardWidth) / 2 + i * 10
											+ this.cardWidth) && (y > this.bottomCardY - 8) &&
							(y < this.bottomCardY + this.cardHeight - 8)) {
						if (this.selectedCards[i] != false) {
							this.selectedCards[i] = false;
						} else {
							this.selectedCards[i] = true;
						}
						this.cardCursor = i;
					}

				}
			}
		}
		repaint();
	}

	protected void onPointerPressed(int x, int y) {
	}

	/**
	 * Shows the result box for 5 s after handState becomes 3. resultStartTime is reset whenever
	 * another state is painted, so the next result gets a fresh 5 s.
	 */
	protected void drawOverlay() {
		byte myIndex = this.side;
		byte playerNextTo = this.otherSide;
		byte PlayerAcross = this.sideIndex;
		byte playerPrevious = this.previousSeat;
		if (this.handState != 3) {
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
		// While the box shows, last plays and pass marks are cleared, so drawSprites and
		// drawTurnTimer draw none of them.
		this.cardCountsShown = new int[4];
		this.playerPassed = new boolean[4];
		int childWidth = com.valsaren.j2me.BaseCanvas.font.stringWidth(this.title);

		String tempName1 = this.title;
		String tempName2 = this.subtitle;
		String tempName3 = this.hintText;
		String tempName4 = this.footerText;
		// Names are cut to four characters to fit the name column.
		if (this.title.length() > 4) {
			tempName1 = this.title.substring(0, 4);
		}
		if (this.subtitle.length() > 4) {
			tempName2 = this.subtitle.substring(0, 4);
		}
		if (this.hintText.length() > 4) {
			tempName3 = this.hintText.substring(0, 4);
		}
		if (this.footerText.length() > 4) {
			tempName4 = this.footerText.substring(0, 4);
		}

		// Width is the first name's width or 3/5 of the screen, whichever is larger, plus room for
		// a score such as " -000" and 20 px of padding.
		if (childWidth < com.valsaren.j2me.BaseCanvas.screenWidth * 3 / 5) {
			childWidth = com.valsaren.j2me.BaseCanvas.screenWidth * 3 / 5;
		}
		childWidth += com.valsaren.j2me.BaseCanvas.font
				.stringWidth(" -000") + 20;
		// Six rows of line height plus 5, plus 10: a 16 px font gives 21 * 6 + 10 = 136.
		int childHeight = (com.valsaren.j2me.BaseCanvas.font.getHeight() + 5) * 6 + 10;
		int childX = (com.valsaren.j2me.BaseCanvas.screenWidth - childWidth) / 2;
		int childY = (com.valsaren.j2me.BaseCanvas.screenHeight - childHeight) / 2;
		if (childX < 0) {
			childX = 0;
		}
		if (childY < 0) {
			childY = 0;
		}
		int titleY = childY;
		// On large screens the box is lifted to end 5 px above the waiting text when it would
		// overlap it, and the heading moves with it.
		if ((childY + childHeight > this.waitTextY)
				&& (com.valsaren.j2me.BaseCanvas.screenLevel > 2)) {
			childY = this.waitTextY - childHeight - 5;
			titleY = childY + 5;
		}
		Utils.drawNinePatch(
				this.markerImage1, this.markerImage2, this.markerImage3,
				this.markerImage4, this.leftBorderImage, this.topBorderImage,
				this.rightBorderImage, this.bottomBorderImage, this.centerImage,
				graphics, childX, childY,
				childWidth, childHeight, 3);
		graphics.setColor(10027008);

		int ceneterTextWidth = com.valsaren.j2me.BaseCanvas.font
				.stringWidth("成绩汇报");
		// The round-score column shares the x of the centred heading.
		int titleX = (com.valsaren.j2me.BaseCanvas.screenWidth - ceneterTextWidth) / 2;
		graphics.drawString("成绩汇报", titleX, titleY + 5, Graphics.TOP | Graphics.LEFT);
		int titleY2 = titleY + com.valsaren.j2me.BaseCanvas.font.getHeight() + 10;
		graphics.drawString("用户名", childX + 5, titleY2, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("局成绩", titleX, titleY2, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("总成绩", childX + childWidth
				- com.valsaren.j2me.BaseCanvas.font.stringWidth("用户名") - 10,
				titleY2, 20);

		int playerInfo1Y = titleY2 + com.valsaren.j2me.BaseCanvas.font.getHeight() + 5;
		graphics.setColor(11996607);
		// Each row shows the seat's round score from slot scoreRound and its total from slot 7,
		// right-aligned 10 px inside the box.
		String childStr = Integer.toString(this.scores[myIndex][this.scoreRound]);
		graphics.drawString(tempName1, childX + 5, playerInfo1Y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(childStr, titleX, playerInfo1Y, Graphics.TOP | Graphics.LEFT);
		childStr = Integer.toString(this.scores[myIndex][7]);
		graphics.drawString(childStr, childX + childWidth
				- com.valsaren.j2me.BaseCanvas.font.stringWidth(childStr) - 10,
				playerInfo1Y, 20);

		int playerInfo2Y = playerInfo1Y + com.valsaren.j2me.BaseCanvas.font.getHeight() + 5;
		childStr = Integer.toString(this.scores[playerNextTo][this.scoreRound]);
		graphics.drawString(tempName2, childX + 5, playerInfo2Y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(childStr, titleX, playerInfo2Y, Graphics.TOP | Graphics.LEFT);
		childStr = Integer.toString(this.scores[playerNextTo][7]);
		graphics.drawString(childStr, childX + childWidth
				- com.valsaren.j2me.BaseCanvas.font.stringWidth(childStr) - 10,
				playerInfo2Y, 20);

		int playerInfo3Y = playerInfo2Y + com.valsaren.j2me.BaseCanvas.font.getHeight() + 5;
		childStr = Integer.toString(this.scores[PlayerAcross][this.scoreRound]);
		graphics.drawString(tempName3, childX + 5, playerInfo3Y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(childStr, titleX, playerInfo3Y, Graphics.TOP | Graphics.LEFT);
		childStr = Integer.toString(this.scores[PlayerAcross][7]);
		graphics.drawString(childStr, childX + childWidth
				- com.valsaren.j2me.BaseCanvas.font.stringWidth(childStr) - 10,
				playerInfo3Y, 20);

		int playerInfo4Y = playerInfo3Y + com.valsaren.j2me.BaseCanvas.font.getHeight() + 5;
		childStr = Integer.toString(this.scores[playerPrevious][this.scoreRound]);
		graphics.drawString(tempName4, childX + 5, playerInfo4Y, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(childStr, titleX, playerInfo4Y, Graphics.TOP | Graphics.LEFT);
		childStr = Integer.toString(this.scores[playerPrevious][7]);
		graphics.drawString(childStr, childX + childWidth
				- com.valsaren.j2me.BaseCanvas.font.stringWidth(childStr) - 10,
				playerInfo4Y, 20);

		int playerInfo5Y = playerInfo4Y + com.valsaren.j2me.BaseCanvas.font.getHeight() + 5;
	}

	/**
	 * Arms autoPlayReady, restarting the countdown and giving the local seat the turn, when all
	 * three opponents are present and either all have finishedFlags 1 or all report getFlags 4;
	 * otherwise it stays false.
	 */
	protected void updateAutoReady() {
		this.autoPlayReady = false;
		if ((this.playerOne != null)
				&& (this.finishedFlags[this.otherSide] == 1)
				&& (this.playerTwo != null)
				&& (this.finishedFlags[this.sideIndex] == 1)
				&& (this.playerThree != null) && (this.finishedFlags[this.previousSeat] == 1)) {
			this.turnStartTime = System.currentTimeMillis();
			this.pendingAction = this.side;
			this.autoPlayReady = true;
		} else if ((this.playerOne != null)
				&& (this.playerOne.getFlags() == 4)
				&& (this.playerTwo != null)
				&& (this.playerTwo.getFlags() == 4)
				&& (this.playerThree != null)
				&& (this.playerThree.getFlags() == 4)) {
			this.turnStartTime = System.currentTimeMillis();
			this.pendingAction = this.side;
			this.autoPlayReady = true;
		}
	}

	protected void updateState() {
		if (this.mainPlayer == null) {
			return;
		}
		if (!this.roundOver) {
		}
	}

	/**
	 * Maps the local seat to its neighbours as next = (seat + 3) % 4, across = (seat + 2) % 4 and
	 * previous = (seat + 1) % 4. For example, seat 1 gives next 0, across 3 and previous 2. A flag
	 * outside 0..3 changes side but leaves the three neighbour seats as they were.
	 */
	public void setSide(byte flag) {
		this.side = flag;
		if (flag == 0) {
			this.otherSide = 3;
			this.sideIndex = 2;
			this.previousSeat = 1;
		} else if (flag == 1) {
			this.otherSide = 0;
			this.sideIndex = 3;
			this.previousSeat = 2;
		} else if (flag == 2) {
			this.otherSide = 1;
			this.sideIndex = 0;
			this.previousSeat = 3;
		} else if (flag == 3) {
			this.otherSide = 2;
			this.sideIndex = 1;
			this.previousSeat = 0;
		}
	}

	/**
	 * Records whose turn it is. When the turn reaches the local player during live play, their
	 * previous play leaves the table and the soft keys are rebuilt.
	 */
	public void onTurnChanged(byte flag) {
		this.pendingAction = flag;
		if (this.roundOver) {
			return;
		}
		if (this.pendingAction != this.side) {
			return;
		}
		if (this.handState == 2) {
			this.playedCards[this.side] = null;
			updateCommands();
		}
	}

	/**
	 * Writes handState, not the inherited gameState.
	 */
	public void setGameState(byte state) {
		this.handState = state;
	}

	/**
	 * Returns the seat drawn at the top.
	 */
	public byte getDownSeat() {
		return this.sideIndex;
	}

	/**
	 * Returns the seat drawn on the left.
	 */
	public byte getUpSeat() {
		return this.previousSeat;
	}

	/**
	 * Stores a seat's cards and re-sorts the local hand by the remembered sortMode. The sort
	 * covers handCounts[side] entries, so the local seat's count should be set before its cards.
	 */
	public void setHand(byte seat, byte[] cards) {
		this.hands[seat] = cards;
		if (seat == this.side) {
			if (this.sortMode == 0) {
				CardRules.sortByRank(this.hands[this.side],
						this.handCounts[this.side]);
			} else if (this.sortMode == 1) {
				CardRules.sortBySuit(this.hands[this.side],
						this.handCounts[this.side]);
			} else if (this.sortMode == 2) {
				CardRules.groupSets(this.hands[this.side],
						this.handCounts[this.side]);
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
	 * cards starts with a count byte: {3, 5, 18, 31} stores {5, 18, 31} and a shown count of 3.
	 */
	public void setPlayedCards(byte seat, byte[] cards) {
		byte[] out = new byte[cards[0]];
		this.cardCountsShown[seat] = cards[0];
		this.playedCards[seat] = new byte[cards[0]];
		System.arraycopy(cards, 1, out, 0, out.length);
		this.playedCards[seat] = out;
	}

	public void setScore(int seat, int index, int score) {
		// Slots 0..6 hold round scores and slot 7 the total that drawOverlay reads.
		this.scores[seat][index] = score;
	}

	/**
	 * Maps a 1-based round to a slot: rounds 1..7 give 0..6, 0 or less gives 0 and anything above
	 * 7 gives 6; round 3 selects slot 2.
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
	 * during play (handState 2). Command 2 is offered while seated and waiting or on the result
	 * screen, and command 1 while roundOver.
	 */
	protected void updateCommands() {
		// Both soft keys are reset first so each branch below starts from the same baseline.
		setLeftButtonIndex(0);
		setRightButtonIndex(-1);
		// handState 3 offers command 2 only while gameState is neither 1 nor 3.
		if ((!roundOver) && ((gameState == 0) || (gameState == 2) || (handState == 3))
				&& (gameState != 1) && (gameState != 3)) {
			setRightButtonIndex(2);
		} else if (roundOver) {
			setRightButtonIndex(1);
		} else if ((gameState == 4) && (!roundOver)) {
			if ((pendingAction != side) || (handState != 2)) {
				setRightButtonIndex(-1);
				return;
			}
			setLeftButtonIndex(11);
			setRightButtonIndex(10);
		}
	}
}
