/*
 * Runs one four-seat card table for a trump-calling game. It draws every seat's avatar, hand and
 * played cards, turns key and pointer input into card selections, and sends calls, buried cards
 * and plays through MIDletUpgrade.sender. Incoming table data lands in the public fields and the
 * setters; onTableSet then re-sorts the hand, preselects cards and restarts the turn clock for the
 * current phase. The painting hooks clearBackground, updateState, drawSprites and drawOverlay each
 * draw part of the screen, and drawSprites ends by calling updateTimers, which counts down the
 * turn and acts for the player when time runs out. Cards are byte codes: 0 to 51 are cut from a 13
 * × 4 sprite sheet, and 52 and 53 come from their own images.
 */
package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.Utils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Works on BasicGameCanvas's seat fields: side is this client's seat, setSide derives otherSide,
 * sideIndex and previousSeat from it, and pendingAction names the seat expected to act, which the
 * timers and soft keys compare against side.
 */
public class GameScreen extends BasicGameCanvas {

	/**
	 * Seat whose table cards set the pattern to follow. When it equals side, playSelectedCards
	 * only checks that the play is one effective suit; otherwise tryPlayCards must match
	 * seatCards[dealer].
	 */
	public byte dealer;
	/**
	 * Seat holding the turn. It is compared with side to allow burying in state 3, and updateState
	 * places turnMarkImage next to that seat's avatar.
	 */
	public byte turnSeat;
	/**
	 * Shown while phase is 2, 3 or 4: indicatorCount suit icons beside focusSeat's panel and, in
	 * state 2, indicatorCard drawn indicatorCount times over that seat's hand.
	 */
	public byte indicatorCard, indicatorCount;
	/**
	 * Seat holding the current declaration; canOfferSuit compares it with side and looks up its
	 * position in seatOrder.
	 */
	public byte focusSeat;
	/**
	 * Size of one cell of the card sheet, set from cardsImage in loadResources and used for every
	 * card cut and hit band.
	 */
	private int cardWidth;
	private int cardHeight;
	private int centerX;
	private int handBottomY;
	private int rightHandX;
	private int rightHandY;
	private int topHandCenterX;
	private int topHandY;
	private int leftHandX;
	private int leftHandY;
	private int bottomHandCenterX;
	private int bottomHandY;
	private Image cardsImage = null;
	private Image fingerImage = null;
	private Image backJokerImage = null;
	private Image jokerImage = null;
	private Image colorImage = null;
	private Image turnMarkImage = null;
	private Image backgroundImage = null;
	/**
	 * The eight cards of a bury, filled in hand order by collectSelected or by the timeout path in
	 * updateTimers, then sent whole by submitEightCards.
	 */
	private byte[] selectedBuf = new byte[8];
	/**
	 * Per seat, set from a player status of 4 in initPlayers; updateState draws readyImage for
	 * such a seat outside state 2.
	 */
	public boolean seatHasQuad[];
	/**
	 * selected is indexed like hand and sized 33 so it covers any hand index; assigning a fresh
	 * array clears every flag at once.
	 */
	public boolean selected[], seatReady[], seatClosed[];
	/**
	 * hand holds my cards, and only its first cardTotal entries count, because removeCards keeps
	 * the old array length. revealCards holds the eight cards that drawOverlay and
	 * paintBottomCards draw in the centre.
	 */
	public byte hand[], revealCards[], seatMarks[], timeoutCounts[];
	public byte[] pairSlots;
	public byte seatOrder[];
	public byte[] bottomCopy;
	public byte[] bottomCopy2;
	public byte[] seatBase;
	public byte[] playedCopy;
	public byte[] playedCards;
	/**
	 * Number of table cards per seat; drawSprites uses it for the fans and the follow checks read
	 * seatCardCounts[dealer] as the size a play must have.
	 */
	public byte seatCardCounts[];
	public byte cardTotal, maxTimeoutCount, roundNo;
	public byte declaredSuit;// 当前宣布的花色
	public byte currentRank;
	public byte kittySize;
	public byte kittyIndex;
	public byte bottomRound;
	public byte bankerCount;
	public byte bankerRound;
	/**
	 * Fixed rows of 25 card codes per seat: seatCards holds the cards on the table this trick, and
	 * seatShowCards the previous trick drawn by paintShowCards.
	 */
	public byte seatCards[][], seatShowCards[][];
	/**
	 * phase drives nearly every branch: 2 while suits can be called, 3 while eight cards are
	 * buried, 4 while cards are played, 5 while the bottom cards are revealed and a ready is due,
	 * and -1 after returnToMenu. trumpSuit is the effective suit a follow is checked against.
	 * playFlags bits 4, 1 and 16 switch on the pair-run, pair and extra checks in tryPlayCards.
	 */
	public byte phase, kittyMode, trumpSuit, playFlags;
	private byte[] suitBuf;
	public int scores[];
	public int[] winCounts;
	public int[] restartCounts;
	public int[] roundCounts;
	public int score;
	/**
	 * Set by every onTableSet; until the first one, updateState shows a waiting line instead of
	 * the table settings.
	 */
	public boolean tableReady;
	public boolean canCall;
	public boolean viewingBottom;
	public boolean canReveal;
	/**
	 * Per-seat turn lengths in seconds. updateTimers raises seatTimes to at least 30 in state 3
	 * and seatLimits to at least 15 in state 4 before using them.
	 */
	public short seatWaits[], seatLimits[], seatTimes[];
	/**
	 * showPrevRound swaps the table fans for seatShowCards. It is set from the menu and cleared by
	 * onTableSet, or by updateTimers once waitCount passes 3 on my own turn in state 4.
	 */
	private boolean showPrevRound;
	/**
	 * One-shot flag that paintBottomCards turns into a fresh three-second reveal.
	 */
	private boolean showBottomRequested;
	public byte bankerSeatVote;
	public byte dealPos, dealRound;
	public byte callRound;
	public byte roundLimit;
	public byte fromRank, toRank;
	/**
	 * Index into hand of the card under the red frame; removeCards and removeSelected pull it back
	 * when the hand shrinks.
	 */
	private int handCursor = 0;
	private final String gameImagePath = "/com/valsaren/j2me/upgrade/image/";
	private int bottomAvatarX;
	private int topAvatarX;
	private int rightAvatarX;
	private int rightAvatarY;
	private int leftAvatarX;
	private int bottomAvatarY;
	private int topAvatarY;
	private int leftAvatarY;
	private int topInfoX;
	private int topInfoY;
	private int rightInfoX;
	private int rightInfoY;
	private int bottomInfoX;
	private int bottomInfoY;
	private int leftInfoX;
	private int leftInfoY;
	/**
	 * Card count drawn for every seat by paintShowCards, taken from the most recent setShowCards
	 * call.
	 */
	private int showCount;
	/**
	 * turnStartTime is restarted by each onTableSet and dates the countdowns of states 3, 4 and 5;
	 * roundStartTime dates the 30-second countdown of state 2.
	 */
	private long turnStartTime;
	private long roundStartTime;
	private long nowTime;
	/**
	 * Start times of the two three-second reveals; 0 means the next painted frame starts the
	 * clock.
	 */
	private long bottomRevealStart2;
	private long bottomRevealStart;
	/**
	 * Card step in pixels for my hand, set to 9 on big screens and 10 on small ones just before
	 * each use.
	 */
	private int cardSpacing;
	public UpgradeSettingsCanvas settings;
	private boolean firstCallPending;// 是否首次叫牌
	private boolean firstRound;
	/**
	 * Frames counted on my own turn since the previous-trick view was opened.
	 */
	private int waitCount;
	/**
	 * When set, tryPlayCards refuses without showing messages, so a timed-out attempt can fail
	 * quietly before autoSelectCards retries with messages on.
	 */
	private boolean silentCheck;

	public GameScreen() {
		// Starting at -1 keeps paintBottomCards hidden until requested: the current time minus -1
		// is far over 3000, while 0 would start a reveal on the first frame.
		bottomRevealStart = -1L;
		firstCallPending = true;
		firstRound = true;
		waitCount = 0;
		loadResources();
	}

	// Loads images and data needed for the game screen
	public void loadResources() {
		// Creates the settings canvas and the per-seat arrays for four seats, then loads images
		// and works out screen coordinates, and finally resets the round; each call replaces the
		// arrays listed here, so table data received earlier is dropped.
		settings = new UpgradeSettingsCanvas();

		revealCards = new byte[8];
		seatCardCounts = new byte[4];
		seatMarks = new byte[4];
		timeoutCounts = new byte[4];
		pairSlots = new byte[2];
		seatOrder = new byte[4];
		seatBase = new byte[4];
		suitBuf = new byte[2];
		seatClosed = new boolean[4];
		seatReady = new boolean[4];
		seatHasQuad = new boolean[4];
		selected = new boolean[33];
		scores = new int[4];
		winCounts = new int[4];
		restartCounts = new int[4];
		roundCounts = new int[4];

		// Reset timer-related
		seatWaits = new short[4];
		seatLimits = new short[4];
		seatTimes = new short[4];

		// Reset card arrays
		seatCards = new byte[4][25];
		// Each seat row holds up to 25 codes; setSeatCards and setShowCards copy into these rows
		// without growing them.
		seatShowCards = new byte[4][25];

		// --- Now load image resources ---
		if (gameImagePath == null)
			return;

		try {
			// Only the card art has two sizes; everything else in the folder is shared by both
			// layouts.
			String cardFolder = "big/";
			// Small card images are used on small screens or when MainMidlet.simplifiedVersion is set;
			// the other images come in one version only.
			if (MainMidlet.simplifiedVersion || BaseCanvas.screenLevel < 3) {
				cardFolder = "small/";
			}

			// Only load if not already loaded
			if (cardsImage == null) {
				cardsImage = Utils.loadImage(gameImagePath + cardFolder + "pk.png");
				backJokerImage = Utils.loadImage(gameImagePath + cardFolder
						+ "bjoker.png");
				jokerImage = Utils.loadImage(gameImagePath + cardFolder + "joker.png");
			}

			if (fingerImage == null)
				fingerImage = Utils.loadImage(gameImagePath + "finger.png");
			if (colorImage == null)
				colorImage = Utils.loadImage(gameImagePath + "pk_color.png");
			if (turnMarkImage == null)
				turnMarkImage = Utils.loadImage(gameImagePath + "z.png");
			if (backgroundImage == null)
				backgroundImage = Utils.loadImage(gameImagePath + "bg.png");

		} catch (Exception ex) {
			// Any failure loading resources, just continue
		}

		// compute card size and UI coordinates (for each player's avatar/info)
		cardWidth = cardsImage.getWidth() / 13;
		cardHeight = cardsImage.getHeight() / 4;

		// Avatar slots hold each seat's countdown from drawTimer and its readyImage.
		bottomAvatarX = BaseCanvas.screenWidth - BaseCanvas.iconSize - BasicGameCanvas.timerX - 3;
		bottomAvatarY = (BaseCanvas.screenHeight - BaseCanvas.barHeight - cardHeight) / 2;
		topAvatarX = BaseCanvas.screenWidth / 2 - BasicGameCanvas.clockHeight;
		topAvatarY = BaseCanvas.iconSize + 5;
		rightAvatarX = BaseCanvas.iconSize + 5;
		rightAvatarY = (BaseCanvas.screenHeight - BaseCanvas.barHeight - cardHeight) / 2;
		leftAvatarX = BaseCanvas.screenWidth / 2 - BasicGameCanvas.clockHeight;
		leftAvatarY = BaseCanvas.screenHeight - BaseCanvas.barHeight - BasicGameCanvas.clockHeight - 3 - cardHeight;

		// Info slots hold each seat's face and title; hitTestPlayerInfo tests the same iconSize
		// squares, so moving a slot also moves its tap area.
		topInfoX = BaseCanvas.screenWidth / 2 - 16;
		topInfoY = 5;
		rightInfoX = 5;
		rightInfoY = (BaseCanvas.screenHeight - BaseCanvas.barHeight - cardHeight) / 2 - 16;
		bottomInfoX = BaseCanvas.screenWidth - BaseCanvas.iconSize - 5;
		bottomInfoY = (BaseCanvas.screenHeight - BaseCanvas.barHeight - cardHeight) / 2 - 16;
		leftInfoX = 26;
		leftInfoY = BaseCanvas.screenHeight - BaseCanvas.barHeight - cardHeight - BaseCanvas.iconSize;

		// Card layout positions
		centerX = BaseCanvas.screenWidth / 2;
		handBottomY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 1;
		rightHandX = BaseCanvas.screenWidth - BaseCanvas.iconSize - 3;
		rightHandY = (BaseCanvas.screenHeight - BaseCanvas.barHeight - cardHeight) / 2;
		topHandCenterX = BaseCanvas.screenWidth / 2;
		topHandY = BaseCanvas.iconSize + 3;
		leftHandX = BaseCanvas.iconSize + 3;
		leftHandY = (BaseCanvas.screenHeight - BaseCanvas.barHeight - cardHeight) / 2;
		bottomHandCenterX = BaseCanvas.screenWidth / 2;
		bottomHandY = BaseCanvas.screenHeight - cardHeight - BaseCanvas.barHeight - 3;

		// For small screens, adjust some card positions
		if (BaseCanvas.screenLevel < 3) {
			leftInfoY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 55 - BaseCanvas.iconSize;
			leftAvatarY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 56 - BasicGameCanvas.clockHeight;
			bottomHandY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 58;
			handBottomY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 12;
		}

		// resetGame clears the cursor, selection and clocks so the first round starts from a clean
		// state.
		resetGame();
		System.gc();
	}

	// ================ Main override for special escape ================

	public void advanceState() {
		// During a game (gameState 4) in state 5 or 6, Back sends ready and returns to gameState
		// 1 instead of leaving the table.
		if (super.gameState == 4 && (phase == 5 || phase == 6)) {
			// Tells the server this seat is ready for the next hand; updateCommands then rebuilds
			// the soft keys for gameState 1.
			MIDletUpgrade.sender.sendReady();
			super.gameState = 1;
			updateCommands();
			this.repaint();
		} else {
			super.advanceState();
		}
	}

	// ================== Round Reset =====================

	public void resetGame() {
		// The base reset runs first. pendingAction -1 matches none of the four seats, so the seat
		// timers and the timed-out play stay off until setTurnStatus names a seat.
		super.resetGame();
		handCursor = 0;
		seatHasQuad = new boolean[4];
		selected = new boolean[33];
		firstRound = true;
		tableReady = false;
		cardTotal = 0;

		nowTime = System.currentTimeMillis();
		turnStartTime = nowTime;
		roundStartTime = nowTime;
		super.pendingAction = -1;
	}

	public byte getMySeat() {
		return super.side;
	}

	// ============== Load player names etc =====================
	public void initPlayers() {
		// Each neighbour seat is looked up in the room list for roomId; a null result leaves that
		// player unset, and the drawing and menu code skip it.
		super.mainPlayer = MainMidlet.roomScreen.getSeatPlayer(roomId, super.side);
		super.playerOne = MainMidlet.roomScreen.getSeatPlayer(roomId, super.otherSide);
		super.playerTwo = MainMidlet.roomScreen.getSeatPlayer(roomId, super.sideIndex);
		super.playerThree = MainMidlet.roomScreen.getSeatPlayer(roomId, super.previousSeat);

		// Status 4 marks the seat in seatHasQuad, which updateState uses to draw the ready
		// image outside state 2.
		if (super.mainPlayer != null && super.mainPlayer.getFlags() == 4) {
			seatHasQuad[super.side] = true;
		}
		if (super.playerOne != null && super.playerOne.getFlags() == 4) {
			seatHasQuad[super.otherSide] = true;
		}
		if (super.playerTwo != null && super.playerTwo.getFlags() == 4) {
			seatHasQuad[super.sideIndex] = true;
		}
		if (super.playerThree != null && super.playerThree.getFlags() == 4) {
			seatHasQuad[super.previousSeat] = true;
		}

		updateCommands();
		this.repaint();
	}

	// ====================== Input handling =========================

	protected void onCommand(int key) {
		// Right-key modes 10 and 12 are the ones updateCommands sets for playing in state 4 and for
		// burying in state 3.
		if (key == 2 && rightButtonIndex == 10) {
			playSelectedCards();
		}
		if (key == 2 && rightButtonIndex == 12) {
			submitEightCards();
		}
	}

	/**
	 * Burying needs exactly 8 selected cards, state 3, my seat holding the turn, and a seated
	 * player rather than an observer. removeSelected clears the selection first, but sendRaw
	 * reads selectedBuf, which collectSelected filled beforehand.
	 */
	private void submitEightCards() {
		if (collectSelected() == 8 && phase == 3
				&& turnSeat == super.side && !super.roundOver) {
			removeSelected(selectedBuf);
			MIDletUpgrade.sender.sendRaw(selectedBuf);
		} else {
			showSystemMessage("选择的牌数不对！");
		}
	}

	/**
	 * Sends the selected cards as a play. When this seat is dealer, the play only has to be of one
	 * effective suit and is packed as hand type, suit, count, then the cards; otherwise
	 * tryPlayCards checks it against the dealer's cards and packs it itself. Selecting indices 2
	 * and 5 of a 10-card hand puts hand[2] then hand[5] into playedCards.
	 */
	private void playSelectedCards() {
		int selectedCount = 0;
		// Only flags below cardTotal are counted, so stale flags past the end of the hand are
		// ignored.
		for (int i = 0; i < cardTotal; i++) {
			if (selected[i])
				selectedCount++;
		}

		if (selectedCount < 1) {
			showSystemMessage("请选择要出的牌。方法：移动左右方向键选牌，上下方向键弹出或者取消。");
			return;
		}

		playedCards = new byte[selectedCount];
		playedCopy = new byte[selectedCount];
		byte[] bundle = new byte[3 + selectedCount];
		int idx = 0;
		for (int j = 0; j < cardTotal; j++) {
			if (selected[j]) {
				playedCards[idx] = hand[j];
				playedCopy[idx] = hand[j];
				idx++;
			}
		}

		// removeCards runs only after sendData and rebuilds the hand from the unselected flags, so
		// the selection must still match playedCards at that point.
		if (super.side == this.dealer) {
			if (!HandSorter.allSameSuit(playedCopy)) {
				showSystemMessage("必须出相同花色的牌或同是主牌!");
				return;
			}
			bundle[1] = HandSorter.effectiveSuit(playedCopy[0]);
			bundle[0] = HandSorter.classifyHand(playedCopy);
			bundle[2] = (byte) selectedCount;
			System.arraycopy(playedCards, 0, bundle, 3, selectedCount);
			MIDletUpgrade.sender.sendData(bundle);
			removeCards(playedCards);
		} else {
			tryPlayCards(playedCards);
		}
	}

	/**
	 * Moves the cursor with wrap-around, or changes the flag under it. With cardTotal 5, right on
	 * index 4 goes to 0 and left on 0 goes to 4. Input is ignored with no hand, an empty hand or
	 * once roundOver is set.
	 */
	protected void onSpecialKey(int key) {
		if (hand == null || cardTotal < 1 || super.roundOver)
			return;
		if (key == -4) { // right
			if (handCursor < (cardTotal - 1))
				handCursor++;
			else
				handCursor = 0;
		} else if (key == -3) { // left
			if (handCursor > 0)
				handCursor--;
			else
				handCursor = cardTotal - 1;
		} else if (key == -2) { // down, unselect
			selected[handCursor] = false;
		} else if (key == -1) { // up, select
			selected[handCursor] = true;
		} else if (key == -5) { // toggle
			selected[handCursor] = !selected[handCursor];
		} else if (key == -8) { // clear all
			selected = new boolean[33];
		}
		this.repaint();
	}

	/**
	 * Dispatches menu command codes. The numbers are the ones onPlay, addDealOptions and
	 * hitTestPlayerInfo pass to addMenuItem, so changing a code means changing it in both places.
	 * Every command ends with a repaint.
	 */
	protected void onKeyPressed(int command) {
		switch (command) {
		case 1793:
			askForBottom(); // 有事要走
			break;
		case 1794:
			// Resetting waitCount keeps the previous-trick view open until updateTimers counts
			// past 3 on my own turn in state 4.
			waitCount = 0;
			showPrevRound = true;
			break;
		case 1795:
			// paintBottomCards picks this flag up on the next frame and shows revealCards for
			// three seconds.
			showBottomRequested = true; // 查看底牌
			break;
		case 5:
			showUserInfo(super.mainPlayer);
			break;
		case 6:
			showUserInfo(super.playerOne);
			break;
		case 7:
			showUserInfo(super.playerTwo);
			break;
		case 8:
			showUserInfo(super.playerThree);
			break;
		case 18:
			this.returnToMenu(); // 返回
			break;
		case 518:
			playSelectedCards();
			break;
		case 64:
			if (super.playerOne != null) {
				MainMidlet.networkManager.sendLeaveRequest(super.playerOne.getLevel());
			}
			break;
		case 65:
			if (super.playerTwo != null) {
				MainMidlet.networkManager.sendLeaveRequest(super.playerTwo.getLevel());
			}
			break;
		case 66:
			if (super.playerThree != null) {
				MainMidlet.networkManager.sendLeaveRequest(super.playerThree.getLevel());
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
		case 513:
			// 方块
			this.requestSquare();
			break;
		case 514:
			// 梅花
			this.requestPlum();
			break;
		case 515:
			// 红桃
			this.requestHeart();
			break;
		case 516:
			// 黑桃
			this.requestSpade();
			break;
		}
		this.repaint();
	}

	/**
	 * This hit test follows the big-screen layout in drawSprites (9 px spacing, 25 cards per row),
	 * so a change to that layout needs the same change here. Every card but the last answers only
	 * in its visible 9 px strip; the last answers across its full cardWidth. Bands for selected
	 * cards are 8 px higher. A hit flips the selection and moves the cursor there.
	 */
	protected void onPointerPressed(int x, int y) {
		// In state 5 or after roundOver, taps only repaint, so the selection cannot change.
		if (super.roundOver || phase == 5) {
			this.repaint();
			return;
		}

		// Card selection for big cards screen
		cardSpacing = 9;
		byte visible;
		if (cardTotal > 25) {
			visible = 25;
		} else {
			visible = cardTotal;
		}
		for (int j = 0; j < cardTotal; j++) {
			// With more than 25 cards, a second row of cards 25 and up lies over the lower half of
			// the first row. First-row cards below index cardTotal - 20 answer only in the upper
			// half, cards 25 and up only in the lower half, and the rest of the first row falls
			// through to the full-height test further down. With cardTotal 30 that gives 0–9 upper
			// half, 10–24 full height and 25–29 lower half.
			if (cardTotal > 25 && (j < cardTotal - 20 || j >= 25)) {
				if (j >= 25) {
					if (!selected[j]) {
						if (j < cardTotal - 1) {
							// Second-row x starts at centerX - 112 (25 * 9 / 2 in integer
							// arithmetic), so card 25 lines up with card 0.
							if (x > centerX - 25 * cardSpacing / 2
									+ (j - 25) * cardSpacing
									&& x < centerX - 25 * cardSpacing
											/ 2
											+ (j - 25) * cardSpacing
											+ cardSpacing
									&& y < this.handBottomY
									&& y > this.handBottomY - cardHeight / 2) {

								this.selected[j] = !this.selected[j];// 反选
								this.handCursor = j;

							}
						} else if (j == cardTotal - 1) {
							if (x > centerX - 25 * cardSpacing / 2
									+ (j - 25) * cardSpacing
									&& x < centerX - 25 * cardSpacing
											/ 2
											+ (j - 25) * cardSpacing
											+ cardWidth
									&& y < this.handBottomY
									&& y > this.handBottomY - cardHeight / 2) {

								this.selected[j] = !this.selected[j];// 反选
								this.handCursor = j;

							}
						}
					} else {
						if (selected[j]) {
							if (j < cardTotal - 1) {
								if (x > centerX - 25 * cardSpacing / 2
										+ (j - 25) * cardSpacing
										&& x < centerX - 25 * cardSpacing
												/ 2
												+ (j - 25) * cardSpacing
												+ cardSpacing
										&& y < this.handBottomY
										&& y > this.handBottomY
												- cardHeight / 2 - 8) {
									this.selected[j] = !this.selected[j];// 反选
									this.handCursor = j;

								}
							} else if (j == cardTotal - 1) {
								if (x > centerX - 25 * cardSpacing / 2
										+ (j - 25) * cardSpacing
										&& x < centerX - 25 * cardSpacing
												/ 2
												+ (j - 25) * cardSpacing
												+ cardWidth
										&& y < this.handBottomY
										&& y > this.handBottomY
												- cardHeight / 2 - 8) {
									this.selected[j] = !this.selected[j];// 反选
									this.handCursor = j;

								}
							}
						}
					}
				} else {// 有超过20张牌 j<cardTotal-20
					if (j < cardTotal - 20) {
						if (!selected[j]) {
							if (x > centerX - visible * cardSpacing / 2 + j
									* cardSpacing
									&& x < centerX - visible * cardSpacing / 2
											+ j * cardSpacing + cardSpacing
									&& y < this.handBottomY - cardHeight / 2
									&& y > this.handBottomY - cardHeight) {

								this.selected[j] = !this.selected[j];// 反选
								this.handCursor = j;

							}

						} else if (selected[j]) {
							if (x > centerX - visible * cardSpacing / 2 + j
									* cardSpacing
									&& x < centerX - visible * cardSpacing / 2
											+ j * cardSpacing + cardSpacing
									&& y < this.handBottomY - cardHeight / 2
											- 8
									&& y > this.handBottomY - cardHeight - 8) {

								this.selected[j] = !this.selected[j];// 反选
								this.handCursor = j;

							}
						}
					}
				}
			} else {// 没超过20张牌
				// Full-height band, used for rows of up to 25 cards and for the first-row cards
				// that the second row does not cover.
				if (!selected[j]) {

					if (j < visible - 1) {
						if (x > centerX - visible * cardSpacing / 2 + j
								* cardSpacing
								&& x < centerX - visible * cardSpacing / 2 + j
										* cardSpacing + cardSpacing
								&& y < this.handBottomY
								&& y > this.handBottomY - cardHeight) {

							this.selected[j] = !this.selected[j];// 反选
							this.handCursor = j;

						}
					} else if (j == visible - 1) {
						if (x > centerX - visible * cardSpacing / 2 + j
								* cardSpacing
								&& x < centerX - visible * cardSpacing / 2 + j
										* cardSpacing + cardWidth
								&& y < this.handBottomY
								&& y > this.handBottomY - cardHeight) {

							this.selected[j] = !this.selected[j];// 反选
							this.handCursor = j;

						}
					}

				} else {// 如果该牌已经弹起
					if (selected[j]) {
						if (j < visible - 1) {
							if (x > centerX - visible * cardSpacing / 2 + j
									* cardSpacing
									&& x < centerX - visible * cardSpacing / 2
											+ j * cardSpacing + cardSpacing
									&& y < this.handBottomY - 8
									&& y > this.handBottomY - cardHeight - 8) {
								this.selected[j] = !this.selected[j];// 反选
								this.handCursor = j;

							}
						} else if (j == visible - 1) {
							if (x > centerX - visible * cardSpacing / 2 + j
									* cardSpacing
									&& x < centerX - visible * cardSpacing / 2
											+ j * cardSpacing + cardWidth
									&& y < this.handBottomY - 8
									&& y > this.handBottomY - cardHeight - 8) {
								this.selected[j] = !this.selected[j];// 反选
								this.handCursor = j;

							}
						}
					}
				}
			}
		}

		this.repaint();
	}

	/**
	 * A tap on an avatar opens that player's menu; any other release does nothing.
	 */
	protected void onPointerReleased(int x, int y) {
		if (this.hitTestPlayerInfo(x, y))
			return;
	}

	protected void onEnter() {
	}

	/**
	 * Paints the main gameplay background.
	 */
	protected void clearBackground() {
		// Outside gameState 4 the lobby background fills the area above the soft-key bar; during a
		// game the table image bg.png is tiled there instead.
		if (super.gameState != 4) {
			Utils.tileImage(MainMidlet.backgroundImage, graphics, 0, 0,
							BaseCanvas.screenWidth, BaseCanvas.screenHeight
									- BaseCanvas.barHeight);
		} else {
			Utils.tileImage(backgroundImage, graphics, 0,
					0, BaseCanvas.screenWidth, BaseCanvas.screenHeight
							- BaseCanvas.barHeight);
		}
	}

	/**
	 * Paints the cards in hand for each player.
	 */
	protected void drawSprites() {
		// The previous-trick view replaces the four table-card fans; my selectable hand, the
		// indicators and the reveals below are still drawn.
		if (showPrevRound) {
			paintShowCards();
		} else {
			// Top player (partner)
			if (seatCardCounts[super.sideIndex] > 0) {
				// Fans step 10 px per card and are centred by subtracting half of count * 10 +
				// cardWidth; with 4 cards and cardWidth 20, the first card starts 30 px left of
				// topHandCenterX.
				for (int i = 0; i < seatCardCounts[super.sideIndex]; i++) {
					if (seatCards[super.sideIndex][i] < 52) {
						graphics.drawRegion(cardsImage, seatCards[super.sideIndex][i] % 13
								* cardWidth, (seatCards[super.sideIndex][i] / 13)
								* cardHeight, cardWidth, cardHeight, 0,
								topHandCenterX
										- (seatCardCounts[super.sideIndex] * 10 + cardWidth)
										/ 2 + i * 10, topHandY, 20);
					} else if (seatCards[super.sideIndex][i] == 52) {
						graphics
								.drawImage(
										backJokerImage,
										topHandCenterX
												- (seatCardCounts[super.sideIndex] * 10 + cardWidth)
												/ 2 + i * 10, topHandY, 20);
					} else if (seatCards[super.sideIndex][i] == 53) {
						graphics.drawImage(jokerImage, topHandCenterX
								- (seatCardCounts[super.sideIndex] * 10 + cardWidth)
								/ 2 + i * 10, topHandY, 20);
					}
				}
			}

			// Right player
			int lowOffset = 15;
			if (BaseCanvas.screenLevel < 3)
				lowOffset = 0;

			if (seatCardCounts[super.otherSide] > 0) {
				for (int i = 0; i < seatCardCounts[super.otherSide]; i++) {
					if (seatCards[super.otherSide][i] < 52) {
						int cardY = rightHandY - lowOffset;
						// Anchor 6 is VCENTER | LEFT, and x steps back by the number of cards
						// still to come, so the last card's left edge sits at rightHandX - 10 -
						// cardWidth and the fan ends near rightHandX.
						graphics.drawRegion(cardsImage, seatCards[super.otherSide][i] % 13
								* cardWidth, (seatCards[super.otherSide][i] / 13)
								* cardHeight, cardWidth, cardHeight, 0,
								rightHandX
										- (seatCardCounts[super.otherSide] - i) * 10
										- cardWidth, cardY, 6);
					} else if (seatCards[super.otherSide][i] == 52) {
						int cardY = rightHandY - lowOffset;

						graphics.drawImage(backJokerImage, rightHandX
								- (seatCardCounts[super.otherSide] - i) * 10
								- cardWidth, cardY, 6);
					} else if (seatCards[super.otherSide][i] == 53) {
						int cardY = rightHandY - lowOffset;

						graphics.drawImage(jokerImage, rightHandX
								- (seatCardCounts[super.otherSide] - i) * 10
								- cardWidth, cardY, 6);
					}
				}
			}

			// Left player
			if (seatCardCounts[super.previousSeat] > 0) {
				for (int i = 0; i < seatCardCounts[super.previousSeat]; i++) {
					if (seatCards[super.previousSeat][i] < 52) {
						// The left fan grows rightward from leftHandX and is lowered 10 px.
						int cardY = leftHandY + 10;
						graphics.drawRegion(cardsImage, seatCards[super.previousSeat][i] % 13
								* cardWidth, (seatCards[super.previousSeat][i] / 13)
								* cardHeight, cardWidth, cardHeight, 0,
								leftHandX + i * 10, cardY, 6);
					} else if (seatCards[super.previousSeat][i] == 52) {
						int cardY = leftHandY + 10;

						graphics.drawImage(backJokerImage, leftHandX + i * 10, cardY,
								6);
					} else if (seatCards[super.previousSeat][i] == 53) {
						int cardY = leftHandY + 10;
						graphics.drawImage(jokerImage, leftHandX + i * 10, cardY, Graphics.VCENTER | Graphics.LEFT);
					}
				}
			}

			// My hand
			if (seatCardCounts[super.side] > 0) {
				for (int i = 0; i < seatCardCounts[super.side]; i++) {
					if (seatCards[super.side][i] < 52) {
						// Anchor 36 is BOTTOM | LEFT, so bottomHandY is the bottom edge of my
						// table cards.
						graphics.drawRegion(cardsImage, seatCards[super.side][i] % 13
								* cardWidth, (seatCards[super.side][i] / 13)
								* cardHeight, cardWidth, cardHeight, 0,
								bottomHandCenterX
										- (seatCardCounts[super.side] * 10 + cardWidth)
										/ 2 + i * 10, bottomHandY, 36);
					} else if (seatCards[super.side][i] == 52) {
						graphics
								.drawImage(
										backJokerImage,
										bottomHandCenterX
												- (seatCardCounts[super.side] * 10 + cardWidth)
												/ 2 + i * 10, bottomHandY, 36);
					} else if (seatCards[super.side][i] == 53) {
						graphics.drawImage(jokerImage, bottomHandCenterX
								- (seatCardCounts[super.side] * 10 + cardWidth)
								/ 2 + i * 10, bottomHandY, 36);

					}
				}
			}
		}

		if (cardTotal > 0) {
			// Big-screen hand: one row of up to 25 cards at 9 px steps with its bottom edge on
			// handBottomY, and a second row for cards 25 and up whose top sits half a card above
			// handBottomY. A selected card is drawn 8 px higher. The cursor card gets a two-pixel
			// red frame and fingerImage at its upper left.
			if (BaseCanvas.screenLevel >= 3) {
				// 在9px作为最大间距，选中的牌半张被挡住
				cardSpacing = 9;
				byte visible;
				if (cardTotal > 25) {
					visible = 25;
				} else {
					visible = cardTotal;
				}
				for (int j = 0; j < cardTotal; j++) {
					if (j < 25) {
						if (!selected[j]) {
							// Codes outside 0–53 draw no card but can still carry the cursor
							// frame.
							if (hand[j] < 52 && hand[j] >= 0) {
								graphics.drawRegion(cardsImage, hand[j] % 13
										* cardWidth, (hand[j] / 13)
										* cardHeight, cardWidth, cardHeight, 0,
										centerX - visible * cardSpacing / 2
												+ j * cardSpacing, handBottomY,
										36);
							} else if (hand[j] == 52) {
								graphics.drawImage(backJokerImage, centerX - visible
										* cardSpacing / 2 + j * cardSpacing,
										handBottomY, 36);
							} else if (hand[j] == 53) {
								graphics.drawImage(jokerImage, centerX - visible
										* cardSpacing / 2 + j * cardSpacing,
										handBottomY, 36);
							}
							graphics.setColor(0xFF0000);
							if (!super.roundOver && j == handCursor) {
								graphics.drawRect(centerX - visible * cardSpacing / 2
										+ j * cardSpacing, handBottomY
										- cardHeight, cardWidth, cardHeight);
								graphics.drawRect(centerX - visible * cardSpacing / 2
										+ j * cardSpacing + 1, handBottomY
										- cardHeight, cardWidth, cardHeight);
								graphics
										.drawImage(
												fingerImage,
												centerX - visible * cardSpacing
														/ 2 + j * cardSpacing
														- 8,
												handBottomY - cardHeight
														- fingerImage
																.getHeight(), 20);
							}
						} else {// 牌被选中弹出
							if (selected[j]) {
								if (hand[j] < 52 && hand[j] >= 0) {
									graphics.drawRegion(cardsImage, hand[j] % 13
											* cardWidth, (hand[j] / 13)
											* cardHeight, cardWidth,
											cardHeight, 0, centerX - visible
													* cardSpacing / 2 + j
													* cardSpacing, handBottomY
													- 8, 36);
								} else if (hand[j] == 52) {
									graphics.drawImage(backJokerImage, centerX
											- visible * cardSpacing / 2 + j
											* cardSpacing, handBottomY - 8, 36);
								} else if (hand[j] == 53) {
									graphics.drawImage(jokerImage, centerX - visible
											* cardSpacing / 2 + j * cardSpacing,
											handBottomY - 8, 36);
								}
								graphics.setColor(0xFF0000);
								if (!super.roundOver && j == handCursor) {
									graphics.drawRect(centerX - visible * cardSpacing
											/ 2 + j * cardSpacing, handBottomY
											- cardHeight - 8, cardWidth,
											cardHeight);
									graphics
											.drawRect(centerX - visible
													* cardSpacing / 2 + j
													* cardSpacing + 1,
													handBottomY - cardHeight - 8,
													cardWidth, cardHeight);
									graphics.drawImage(fingerImage, centerX - visible
											* cardSpacing / 2 + j * cardSpacing
											- 8, handBottomY - cardHeight - 8
											- fingerImage.getHeight(), 20);
								}
							}

						}

					} else {// j>=25
						// Second-row cards use anchor 20 (TOP | LEFT), so their y is the top edge
						// rather than the bottom.
						if (!selected[j]) {
							if (hand[j] < 52 && hand[j] >= 0) {
								graphics.drawRegion(cardsImage, hand[j] % 13
										* cardWidth, (hand[j] / 13)
										* cardHeight, cardWidth, cardHeight, 0,
										centerX - 25 * cardSpacing / 2 + (j - 25)
												* cardSpacing, handBottomY
												- cardHeight / 2, 20);
							} else if (hand[j] == 52) {
								graphics
										.drawImage(
												backJokerImage,
												centerX - 25 * cardSpacing / 2
														+ (j - 25)
														* cardSpacing,
												handBottomY - cardHeight / 2, 20);
							} else if (hand[j] == 53) {
								graphics.drawImage(jokerImage, centerX - 25
										* cardSpacing / 2 + (j - 25)
										* cardSpacing, handBottomY - cardHeight
										/ 2, 20);
							}
							graphics.setColor(0xFF0000);
							if (!super.roundOver && j == handCursor) {
								graphics.drawRect(centerX - 25 * cardSpacing / 2
										+ (j - 25) * cardSpacing, handBottomY
										- cardHeight / 2, cardWidth, cardHeight);
								graphics.drawRect(centerX - 25 * cardSpacing / 2
										+ (j - 25) * cardSpacing + 1,
										handBottomY - cardHeight / 2,
										cardWidth, cardHeight);
								graphics
										.drawImage(
												fingerImage,
												centerX - 25 * cardSpacing / 2
														+ (j - 25)
														* cardSpacing - 8,
												handBottomY - cardHeight / 2
														- fingerImage
																.getHeight(), 20);
							}
						} else {// 牌被选中弹出
							if (selected[j]) {
								if (hand[j] < 52 && hand[j] >= 0) {
									graphics.drawRegion(cardsImage, hand[j] % 13
											* cardWidth, (hand[j] / 13)
											* cardHeight, cardWidth,
											cardHeight, 0, centerX - 25
													* cardSpacing / 2 + (j - 25)
													* cardSpacing, handBottomY
													- cardHeight / 2 - 8, 20);
								} else if (hand[j] == 52) {
									graphics.drawImage(backJokerImage, centerX - 25
											* cardSpacing / 2 + (j - 25)
											* cardSpacing, handBottomY
											- cardHeight / 2 - 8, 20);
								} else if (hand[j] == 53) {
									graphics.drawImage(jokerImage, centerX - 25
											* cardSpacing / 2 + (j - 25)
											* cardSpacing, handBottomY
											- cardHeight / 2 - 8, 20);
								}
								graphics.setColor(0xFF0000);
								if (!super.roundOver && j == handCursor) {
									graphics.drawRect(centerX - 25 * cardSpacing / 2
											+ (j - 25) * cardSpacing,
											handBottomY - cardHeight / 2 - 8,
											cardWidth, cardHeight);
									graphics.drawRect(centerX - 25 * cardSpacing / 2
											+ (j - 25) * cardSpacing + 1,
											handBottomY - cardHeight / 2 - 8,
											cardWidth, cardHeight);
									graphics
											.drawImage(
													fingerImage,
													centerX - 25 * cardSpacing
															/ 2
															+ (j - 25)
															* cardSpacing - 8,
													handBottomY - cardHeight
															/ 2
															- 8
															- fingerImage
																	.getHeight(),
													20);
								}
							}

						}
					}
				}
			}

		}

		if (cardTotal > 0) {
			// Small-screen hand: rows of 17 at 10 px steps, centred on 17 slots whatever the
			// count, so the row starts at centerX - 85. Cards 17 and up form a second row 26 px
			// lower, or 18 px lower when selected.
			if (BaseCanvas.screenLevel < 3) {
				// 在10px作为最大间距，选中的牌不被挡住
				cardSpacing = 10;
				for (int i = 0; i < cardTotal; i++) {
					if (i < 17) {
						if (!selected[i]) {
							if (hand[i] < 52 && hand[i] >= 0) {
								graphics.drawRegion(cardsImage, hand[i] % 13
										* cardWidth, (hand[i] / 13) * cardHeight,
										cardWidth, cardHeight, 0, centerX - 17
												* cardSpacing / 2 + i * cardSpacing,
										handBottomY, 36);
							} else if (hand[i] == 52) {
								graphics.drawImage(backJokerImage, centerX - 17
										* cardSpacing / 2 + i * cardSpacing,
										handBottomY, 36);
							} else if (hand[i] == 53) {
								graphics.drawImage(jokerImage, centerX - 17
										* cardSpacing / 2 + i * cardSpacing,
										handBottomY, 36);
							}
							graphics.setColor(0xFF0000);
							if (!super.roundOver && i == handCursor) {
								graphics
										.drawRect(centerX - 17 * cardSpacing / 2
												+ i * cardSpacing, handBottomY
												- cardHeight, cardWidth,
												cardHeight);
								graphics.drawRect(centerX - 17 * cardSpacing / 2 + i
										* cardSpacing + 1, handBottomY
										- cardHeight, cardWidth, cardHeight);
								graphics
										.drawImage(
												fingerImage,
												centerX - 17 * cardSpacing / 2
														+ i * cardSpacing - 8,
												handBottomY - cardHeight
														- fingerImage
																.getHeight(), 20);
							}
						} else {// 牌被选中弹出
							if (selected[i]) {
								if (hand[i] < 52 && hand[i] >= 0) {
									graphics.drawRegion(cardsImage, hand[i] % 13
											* cardWidth, (hand[i] / 13)
											* cardHeight, cardWidth,
											cardHeight, 0, centerX - 17
													* cardSpacing / 2 + i
													* cardSpacing, handBottomY
													- 8, 36);
								} else if (hand[i] == 52) {
									graphics.drawImage(backJokerImage, centerX - 17
											* cardSpacing / 2 + i * cardSpacing,
											handBottomY - 8, 36);
								} else if (hand[i] == 53) {
									graphics.drawImage(jokerImage, centerX - 17
											* cardSpacing / 2 + i * cardSpacing,
											handBottomY - 8, 36);
								}
								graphics.setColor(0xFF0000);
								if (!super.roundOver && i == handCursor) {
									graphics.drawRect(centerX - 17 * cardSpacing / 2
											+ i * cardSpacing,
											handBottomY - cardHeight - 8,
											cardWidth, cardHeight);
									graphics.drawRect(centerX - 17 * cardSpacing / 2
											+ i * cardSpacing + 1, handBottomY
											- cardHeight - 8, cardWidth,
											cardHeight);
									graphics
											.drawImage(
													fingerImage,
													centerX - 17 * cardSpacing
															/ 2 + i
															* cardSpacing - 8,
													handBottomY - cardHeight - 8
															- fingerImage
																	.getHeight(),
													20);
								}
							}

						}

					} else {// i>=17
						if (!selected[i]) {
							if (hand[i] < 52 && hand[i] >= 0) {
								graphics.drawRegion(cardsImage, hand[i] % 13
										* cardWidth, (hand[i] / 13)
										* cardHeight, cardWidth, cardHeight, 0,
										centerX - 17 * cardSpacing / 2 + (i - 17)
												* cardSpacing, handBottomY
												+ 18 + 8, 36);
							} else if (hand[i] == 52) {
								graphics
										.drawImage(
												backJokerImage,
												centerX - 17 * cardSpacing / 2
														+ (i - 17)
														* cardSpacing,
												handBottomY + 18 + 8, 36);
							} else if (hand[i] == 53) {
								graphics.drawImage(jokerImage, centerX - 17
										* cardSpacing / 2 + (i - 17)
										* cardSpacing, handBottomY + 18 + 8, 36);
							}
							graphics.setColor(0xFF0000);
							if (!super.roundOver && i == handCursor) {
								graphics.drawRect(centerX - 17 * cardSpacing / 2
										+ (i - 17) * cardSpacing, handBottomY
										- cardHeight + 18 + 8, cardWidth,
										cardHeight);
								graphics.drawRect(centerX - 17 * cardSpacing / 2
										+ (i - 17) * cardSpacing + 1,
										handBottomY - cardHeight + 18 + 8,
										cardWidth, cardHeight);
								graphics.drawImage(fingerImage, centerX - 17
										* cardSpacing / 2 + (i - 17)
										* cardSpacing - 8, handBottomY
										- cardHeight + 18 + 8
										- fingerImage.getHeight(), 20);
							}
						} else {// 牌被选中弹出
							if (selected[i]) {
								if (hand[i] < 52 && hand[i] >= 0) {
									graphics.drawRegion(cardsImage, hand[i] % 13
											* cardWidth, (hand[i] / 13)
											* cardHeight, cardWidth,
											cardHeight, 0, centerX - 17
													* cardSpacing / 2 + (i - 17)
													* cardSpacing, handBottomY
													+ 18, 36);
								} else if (hand[i] == 52) {
									graphics.drawImage(backJokerImage, centerX - 17
											* cardSpacing / 2 + (i - 17)
											* cardSpacing, handBottomY
											+ 18, 36);
								} else if (hand[i] == 53) {
									graphics.drawImage(jokerImage, centerX - 17
											* cardSpacing / 2 + (i - 17)
											* cardSpacing, handBottomY
											+ 18, 36);
								}
								graphics.setColor(0xFF0000);
								if (!super.roundOver && i == handCursor) {
									graphics.drawRect(centerX - 17 * cardSpacing / 2
											+ (i - 17) * cardSpacing,
											handBottomY - cardHeight + 18,
											cardWidth, cardHeight);
									graphics.drawRect(centerX - 17 * cardSpacing / 2
											+ (i - 17) * cardSpacing + 1,
											handBottomY - cardHeight + 18,
											cardWidth, cardHeight);
									graphics
											.drawImage(
													fingerImage,
													centerX - 17 * cardSpacing
															/ 2 + (i - 17)
															* cardSpacing - 8,
													handBottomY - cardHeight
															+ 18
															- fingerImage
																	.getHeight(),
													20);

								}
							}

						}

					}
				}

			}

		}

		// In states 2 to 4 the current declaration is shown for focusSeat: indicatorCount suit
		// icons whose 18 × 20 cells are read at x (3 - declaredSuit) * 18, so suit 0 uses x 54 and
		// suit 3 uses x 0. In state 2 the called card is also drawn once per count over that
		// seat's hand.
		if (phase == 2 || phase == 3 || phase == 4) {
			if (focusSeat == super.otherSide) {
				for (int j = 0; j < indicatorCount; j++) {
					graphics.drawRegion(colorImage, (3 - declaredSuit) * 18, 0, 18, 20, 0,
							bottomInfoX + 18 * j, bottomInfoY, 36);
					if (phase == 2) {
						graphics.drawRegion(cardsImage, indicatorCard % 13 * cardWidth,
								(indicatorCard / 13) * cardHeight, cardWidth,
								cardHeight, 0, rightHandX
										- (indicatorCount - j) * 10 - cardWidth,
								rightHandY, 6);
					}
				}
			}
			if (focusSeat == super.sideIndex) {

				for (int j = 0; j < indicatorCount; j++) {
					graphics.drawRegion(colorImage, (3 - declaredSuit) * 18, 0, 18, 20, 0,
							topInfoX + BaseCanvas.iconSize + 18 * j, topInfoY
									+ BaseCanvas.font.getHeight(), 20);
					if (phase == 2) {
						graphics.drawRegion(cardsImage, indicatorCard % 13 * cardWidth,
								(indicatorCard / 13) * cardHeight, cardWidth,
								cardHeight, 0, topHandCenterX - (indicatorCount
										* 10 + cardWidth)
										/ 2 + j * 10, topHandY, 20);

					}
				}
			}
			if (focusSeat == super.previousSeat) {
				for (int j = 0; j < indicatorCount; j++) {
					graphics.drawRegion(colorImage, (3 - declaredSuit) * 18, 0, 18, 20, 0,
							rightInfoX + 18 * j, rightInfoY, 36);
					if (phase == 2) {
						graphics.drawRegion(cardsImage, indicatorCard % 13 * cardWidth,
								(indicatorCard / 13) * cardHeight, cardWidth,
								cardHeight, 0, leftHandX + j * 10, leftHandY, 6);
					}
				}
			}
			if (focusSeat == super.side) {
				for (int j = 0; j < indicatorCount; j++) {
					graphics.drawRegion(colorImage, (3 - declaredSuit) * 18, 0, 18, 20, 0,
							leftInfoX + BaseCanvas.iconSize + 18 * j, leftInfoY, 20);
					if (phase == 2) {
						graphics.drawRegion(cardsImage, indicatorCard % 13 * cardWidth,
								(indicatorCard / 13) * cardHeight, cardWidth,
								cardHeight, 0, bottomHandCenterX
										- (indicatorCount * 10 + cardWidth)
										/ 2 + j * 10, bottomHandY, 36);

					}
				}
			}
		}// end if

		graphics.setColor(0x000000);
		// Shows the rank being played, as labelled by settings.cardLabel, and the score in the
		// top-left corner.
		graphics.drawString("现在打：" + settings.cardLabel(currentRank),
				0, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("得分：" + Integer.toString(score), 0, 18,
				Graphics.LEFT | Graphics.TOP);
		// Both run on every frame from here: paintBottomCards draws only inside its three-second
		// window, and updateTimers draws the countdowns and handles timeouts.
		paintBottomCards();
		updateTimers();
	}

	/**
	 * Draws either a waiting line or the table settings, then for each present player the face or
	 * 32 × 32 pixel buffer, the title, the turn mark and the ready mark.
	 */
	protected void updateState() {
		// Outside a game the lobby background is drawn once at the origin over what
		// clearBackground tiled.
		if (super.gameState != 4) {
			if (MainMidlet.backgroundImage != null)
				graphics.drawImage(MainMidlet.backgroundImage, 0, 0, Graphics.LEFT
						| Graphics.TOP);
		}
		graphics.setColor(0xFF0000);
		if (!tableReady) {
			graphics.drawString("等待东家设置牌局！", BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight
					/ 2, Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			graphics.drawString("牌局设置如下：", BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2
					- 35, Graphics.HCENTER | Graphics.BOTTOM);
			graphics.drawString("从 " + settings.cardLabel(fromRank) + " 到 "
					+ settings.cardLabel(toRank), BaseCanvas.screenWidth / 2,
					BaseCanvas.screenHeight / 2 - 15, Graphics.HCENTER
							| Graphics.BOTTOM);
			graphics.drawString("回合 " + Integer.toString(roundNo) + " (至少打 "
					+ Integer.toString(roundLimit) + " 局)", BaseCanvas.screenWidth / 2,
					BaseCanvas.screenHeight / 2 + 5, Graphics.HCENTER
							| Graphics.BOTTOM);
		}

		graphics.setColor(0);
		if (super.playerOne != null) {
			// Status 6 draws that position's 32 × 32 pixelBuffers instead of a sprite. A sprite
			// index picks column index % 16 and row index / 16, so 37 gives column 5, row 2.
			if (super.playerOne.getFlags() == 6) {
				graphics.drawRGB(pixelBuffers[1], 0, 32, bottomInfoX,
						bottomInfoY, 32, 32, true);
			} else
				graphics.drawRegion(RoomCanvas.faceImage, super.playerOne.getState() % 16
						* BaseCanvas.iconSize, super.playerOne.getState()
						/ 16 * BaseCanvas.iconSize, BaseCanvas.iconSize,
						BaseCanvas.iconSize, 0, bottomInfoX, bottomInfoY, 20);
			graphics.drawString(super.playerOne.getTitle(), BaseCanvas.screenWidth
					- BaseCanvas.font.stringWidth(super.playerOne.getTitle()),
					bottomInfoY + BaseCanvas.iconSize, 20);
			// turnMarkImage goes beside the panel of the seat named by turnSeat.
			if (turnSeat == super.otherSide) {
				graphics.drawImage(turnMarkImage, bottomInfoX, bottomInfoY
						+ BaseCanvas.iconSize + BaseCanvas.font.getHeight(), 20);
			}
			if (this.seatHasQuad[super.otherSide] && phase != 2) {
				graphics.drawImage(RoomCanvas.readyImage, bottomAvatarX, bottomAvatarY,
						20);
			}
		}// end right

		if (super.playerTwo != null) {

			if (super.playerTwo.getFlags() == 6) {
				graphics.drawRGB(pixelBuffers[2], 0, 32, topInfoX, topInfoY,
						32, 32, true);
			} else
				graphics.drawRegion(RoomCanvas.faceImage, super.playerTwo.getState() % 16
						* BaseCanvas.iconSize, super.playerTwo.getState()
						/ 16 * BaseCanvas.iconSize, BaseCanvas.iconSize,
						BaseCanvas.iconSize, 0, topInfoX, topInfoY, 20);

			if (turnSeat == super.sideIndex) {
				graphics.drawImage(turnMarkImage, topInfoX, topInfoY,
						24);
			}
			graphics.drawString(super.playerTwo.getTitle(), topInfoX + BaseCanvas.iconSize,
					topInfoY, 20);
			if (this.seatHasQuad[super.sideIndex] && phase != 2) {
				graphics.drawImage(RoomCanvas.readyImage, topAvatarX, topAvatarY,
						20);
			}
		}// end top

		if (super.playerThree != null) {
			if (this.seatHasQuad[super.previousSeat] && phase != 2) {
				graphics.drawImage(RoomCanvas.readyImage, rightAvatarX, rightAvatarY,
						20);
			}
			if (super.playerThree.getFlags() == 6) {
				graphics.drawRGB(pixelBuffers[3], 0, 32, rightInfoX,
						rightInfoY, 32, 32, true);
			} else
				graphics.drawRegion(RoomCanvas.faceImage, super.playerThree.getState() % 16
						* BaseCanvas.iconSize, super.playerThree.getState()
						/ 16 * BaseCanvas.iconSize, BaseCanvas.iconSize,
						BaseCanvas.iconSize, 0, rightInfoX, rightInfoY, 20);
			if (turnSeat == super.previousSeat) {
				graphics.drawImage(turnMarkImage, rightInfoX, rightInfoY
						+ BaseCanvas.iconSize + BaseCanvas.font.getHeight(), 20);
			}
			graphics.drawString(super.playerThree.getTitle(), rightInfoX, rightInfoY
					+ BaseCanvas.iconSize, 20);
		}// end left
		if (super.mainPlayer != null) {
			if (super.mainPlayer.getFlags() == 6) {
				graphics.drawRGB(pixelBuffers[0], 0, 32, leftInfoX, leftInfoY,
						32, 32, true);
			} else
				graphics.drawRegion(RoomCanvas.faceImage, super.mainPlayer.getState() % 16
						* BaseCanvas.iconSize, super.mainPlayer.getState()
						/ 16 * BaseCanvas.iconSize, BaseCanvas.iconSize,
						BaseCanvas.iconSize, 0, leftInfoX, leftInfoY, 20);
			graphics.drawString(super.mainPlayer.getTitle(), leftInfoX + BaseCanvas.iconSize,
					leftInfoY + BaseCanvas.iconSize - BaseCanvas.font.getHeight(), 20);
			// On small screens the turn mark drops 8 px.
			if (turnSeat == super.side) {
				if (BaseCanvas.screenLevel >= 3) {
					graphics.drawImage(turnMarkImage, leftInfoX, leftInfoY,
							24);
				} else {
					graphics.drawImage(turnMarkImage, leftInfoX, leftInfoY
							+ 8, 24);
				}
			}

			if (this.seatHasQuad[super.side] && phase != 2) {
				graphics.drawImage(RoomCanvas.readyImage, leftAvatarX, leftAvatarY,
						20);
			}
		}// end me

	}

	/**
	 * Shows the 8 bottom cards in the center for a few seconds once the round
	 * has ended.
	 */
	protected void drawOverlay() {
		// Leaving state 5 zeroes the start time, so each new entry into state 5 starts its own
		// three-second reveal; after that, the overlay draws nothing until state 5 is left and
		// entered again.
		if (phase != 5) {
			bottomRevealStart2 = 0;
			return;
		}
		if (bottomRevealStart2 == 0) {
			bottomRevealStart2 = System.currentTimeMillis();
		}
		nowTime = System.currentTimeMillis();
		if (nowTime - bottomRevealStart2 > 3000)
			return;

		// Eight cards, 10 px apart, centred as a fan of width 80 + cardWidth; anchor 6 centres
		// them vertically on rightHandY, and codes above 53 are skipped.
		for (int i = 0; i < 8; i++) {
			if (revealCards[i] < 52) {
				graphics.drawRegion(cardsImage, revealCards[i] % 13 * cardWidth,
						(revealCards[i] / 13) * cardHeight, cardWidth,
						cardHeight, 0, BaseCanvas.screenWidth / 2 - (80 + cardWidth) / 2
								+ i * 10, rightHandY, 6);
			} else if (revealCards[i] == 52) {
				graphics.drawImage(backJokerImage, BaseCanvas.screenWidth / 2 - (80 + cardWidth) / 2
						+ i * 10, rightHandY, 6);
			} else if (revealCards[i] == 53) {
				graphics.drawImage(jokerImage, BaseCanvas.screenWidth / 2 - (80 + cardWidth) / 2
						+ i * 10, rightHandY, 6);
			}
		}
	}

	/**
	 * Shows the bottom cards for a few seconds after they were requested.
	 */
	private void paintBottomCards() {
		// A request sets the clock to 0, so the next step starts a new three-second window even if
		// one is still running.
		if (showBottomRequested) {
			bottomRevealStart = 0;
			showBottomRequested = false;
		}
		if (bottomRevealStart == 0) {
			bottomRevealStart = System.currentTimeMillis();
		}
		nowTime = System.currentTimeMillis();
		if (nowTime - bottomRevealStart > 3000) {
			return;
		}
		for (int i = 0; i < 8; i++) {
			if (revealCards[i] < 52) {
				graphics.drawRegion(cardsImage, revealCards[i] % 13 * cardWidth,
						(revealCards[i] / 13) * cardHeight, cardWidth,
						cardHeight, 0, BaseCanvas.screenWidth / 2 - (80 + cardWidth) / 2
								+ i * 10, rightHandY, 6);
			} else if (revealCards[i] == 52) {
				graphics.drawImage(backJokerImage, BaseCanvas.screenWidth / 2 - (80 + cardWidth) / 2
						+ i * 10, rightHandY, 6);
			} else if (revealCards[i] == 53) {
				graphics.drawImage(jokerImage, BaseCanvas.screenWidth / 2 - (80 + cardWidth) / 2
						+ i * 10, rightHandY, 6);
			}
		}
	}

	/**
	 * Turn timer update, plays automatically when the player's time runs out.
	 */
	protected void updateTimers() {
		// Chooses the deadline by phase: 30 s from roundStartTime in state 2; seatTimes seconds
		// (at least 30) in state 3; seatLimits seconds (at least 15) in state 4; and 5 s in state
		// 5 while roundNo <= roundLimit, all counted from turnStartTime. Any other state returns
		// without drawing a timer.
		nowTime = System.currentTimeMillis();
		long diff = 0;
		if (phase == 2) {
			diff = (30000 + roundStartTime - nowTime);
			// firstRound is cleared on the first frame of state 2, so later table updates in state
			// 2 no longer restart roundStartTime.
			firstRound = false;
		} else if (phase == 3) {
			if (seatTimes[super.side] < 30)
				seatTimes[super.side] = 30;
			diff = (seatTimes[super.side] * 1000 + turnStartTime - nowTime);
		} else if (phase == 4) {
			if (seatLimits[super.side] < 15)
				seatLimits[super.side] = 15;
			diff = (seatLimits[super.side] * 1000 + turnStartTime - nowTime);
		} else if (phase == 5 && roundNo <= roundLimit) {
			diff = (5000 + turnStartTime - nowTime);
			// In state 5 the countdown is this seat's own, so it is drawn in my slot.
			super.pendingAction = super.side;
		} else
			return;

		// Seconds left for display, truncated toward zero and floored at 0: 12345 ms shows 12, and
		// -1500 ms gives -1, shown as 0.
		int disp = (int) (diff / 1000 % 60);
		if (disp < 0)
			disp = 0;

		// Each count is drawn in the avatar slot of the seat that pendingAction names.
		if (super.pendingAction == super.otherSide)
			drawTimer(bottomAvatarX, bottomAvatarY, disp);
		if (super.pendingAction == super.sideIndex)
			drawTimer(topAvatarX, topAvatarY, disp);
		if (super.pendingAction == super.previousSeat)
			drawTimer(rightAvatarX, rightAvatarY, disp);
		if (super.pendingAction == super.side) {
			waitCount++;
			if (phase == 4 && waitCount > 3) {
				showPrevRound = false;
			}
			drawTimer(leftAvatarX, leftAvatarY, disp);
		}
		// States 2 and 5 also draw the count in my own slot, whatever pendingAction holds.
		if (phase == 2 || phase == 5) {
			drawTimer(leftAvatarX, leftAvatarY, disp);
		}

		if (super.roundOver || phase == 6 || phase == -1)
			return;

		// Past this check the deadline has passed; state 5 sends ready, and state 2 sends the end
		// of calling.
		if (diff < 0) {

			if (phase == 5) {
				MIDletUpgrade.sender.sendReady();
				return;
			}

			// firstCallPending lets sendCallOver go out only once. onTableSet in state 3 and returnToMenu
			// both set it again.
			if (phase == 2 && firstCallPending) {
				MIDletUpgrade.sender.sendCallOver();
				firstCallPending = false;
				return;
			}

			if (super.pendingAction != super.side)
				return;
			// The warning shows while this seat's timeoutCounts is below maxTimeoutCount, and its
			// text gives the attempt number as timeoutCounts + 1.
			if (timeoutCounts[super.side] < maxTimeoutCount) {
				StringBuffer buf = new StringBuffer();
				buf.append("!!!超时未出牌警告!!!\n");
				buf.append("注意：您超时未出牌，系统将尽量帮你出牌，现在是第[");
				buf.append(timeoutCounts[super.side] + 1);
				buf.append("]次。如果超过");
				buf.append(maxTimeoutCount);
				buf.append("次（每回合），程序将退出并记作“逃跑”！");
				showSystemMessage(buf.toString());
			}

			// Burying on timeout: any selection other than exactly eight is replaced by the last
			// eight hand cards, so with cardTotal 33 that is indices 25 to 32.
			if (phase == 3 && turnSeat == super.side) {
				int count = 0;
				for (int j = 0; j < cardTotal; j++) {
					if (selected[j])
						count++;
				}
				if (count != 8) {
					selected = new boolean[33];
					// 选择底牌
					for (int j = 0; j < 8; j++) {
						selectedBuf[j] = hand[cardTotal - 8 + j];
						selected[cardTotal - 8 + j] = true;
					}
				}
				this.submitEightCards();
			}
			if (phase == 4) {

				// sendStart (the timeout) goes out before the automatic play is attempted.
				MIDletUpgrade.sender.sendStart();
				// Gathers the current selection in hand order into sendCards.
				byte[] tempCards = new byte[cardTotal];
				int count = 0;
				for (int j = 0; j < cardTotal; j++) {
					if (selected[j]) {
						tempCards[count] = hand[j];
						count++;
					}
				}
				byte[] sendCards = new byte[count];
				System.arraycopy(tempCards, 0, sendCards, 0, count);
				if (dealer == super.side) {
					// A leader must play one effective suit; an empty or mixed selection is
					// replaced by the last card of the hand alone.
					if (count <= 0 || !HandSorter.allSameSuit(sendCards)) {
						selected = new boolean[33];
						selected[cardTotal - 1] = true;
					}
					this.playSelectedCards();
				} else {
					silentCheck = true;
					// A follower's selection is tried quietly, and if it is refused,
					// autoSelectCards builds a legal follow and sends it.
					if (!tryPlayCards(sendCards)) {
						autoSelectCards();
					}
				}
			}
		}// end if diff<0
	}

	/**
	 * Rebuilds the options menu from the current state and shows it at the left edge above the
	 * bar. Profile items appear for every present player, requests to leave only outside a game,
	 * and the leave, previous-trick and bottom-card items only while roundOver is unset. Whenever
	 * roundOver is unset, exactly one of quit (20) and back (18) is offered, because their
	 * conditions are exact opposites.
	 */
	protected void onPlay() {
		resetMenu();
		if (super.playerOne != null) {
			addMenuItem(super.playerOne.getTitle() + "的资料", 6, false);
		}
		if (super.playerTwo != null) {
			addMenuItem(super.playerTwo.getTitle() + "的资料", 7, false);
		}
		if (super.playerThree != null) {
			addMenuItem(super.playerThree.getTitle() + "的资料", 8, false);
		}
		if (super.mainPlayer != null) {
			addMenuItem(super.mainPlayer.getTitle() + "的资料", 5, false);
		}

		if (!super.roundOver && super.gameState != 4 && super.playerOne != null)
			addMenuItem("请" + super.playerOne.getTitle() + "离开", 64, false);
		if (!super.roundOver && super.gameState != 4 && super.playerTwo != null)
			addMenuItem("请" + super.playerTwo.getTitle() + "离开", 65, false);
		if (!super.roundOver && super.gameState != 4 && super.playerThree != null)
			addMenuItem("请" + super.playerThree.getTitle() + "离开", 66, false);

		if (!super.roundOver && super.gameState == 4 && phase != 6 && phase != -1) {
			addMenuItem("有事要走", 1793, false);
		}

		if (!super.roundOver && phase == 4) {
			addMenuItem("上一轮", 1794, false);
		}

		if (!super.roundOver && (phase == 4) && super.side == turnSeat) {
			addMenuItem("查看底牌", 1795, false);
		}

		addMenuItem("帮助信息", 19, false);
		addMenuItem("系统信息", 48, false);

		if (!super.roundOver && super.gameState == 4 && phase != 6 && phase != -1
				&& (roundNo <= roundLimit || roundNo > roundLimit && phase != 5)) {
			addMenuItem("我要退出", 20, false);
		}
		if (!super.roundOver
				&& (super.gameState != 4
						|| phase == 6
						|| phase == -1 || (roundNo > roundLimit && phase == 5))) {
			addMenuItem("返回", 18, false);
		}
		showMenu(0, BaseCanvas.screenHeight
				- BaseCanvas.barHeight);
	}

	/**
	 * Enters the game view: it sets gameState 4, loads the seat players and copies their titles
	 * into the base canvas's four text slots.
	 */
	public void updateFrame() {
		super.gameState = 4;
		super.exitCode = 0;
		initPlayers();
		nowTime = System.currentTimeMillis();
		this.handCursor = 0;

		if (super.mainPlayer != null) {
			super.title = super.mainPlayer.getTitle();
		}
		if (super.playerOne != null) {
			super.subtitle = super.playerOne.getTitle();
		}
		if (super.playerTwo != null) {
			super.hintText = super.playerTwo.getTitle();
		}
		if (super.playerThree != null) {
			super.footerText = super.playerThree.getTitle();
		}
		this.repaint();
		System.gc();
	}

	/**
	 * Records the seat expected to act; the soft keys are rebuilt only while roundOver is unset.
	 */
	public void setTurnStatus(byte status) {
		super.pendingAction = status;
		if (super.roundOver)
			return;
		this.updateCommands();
	}

	/**
	 * Seats go round 0 to 3: the right seat otherSide is (seat + 3) % 4, the top seat sideIndex is
	 * (seat + 2) % 4 and the left seat previousSeat is (seat + 1) % 4, so seat 1 gives 0, 3 and 2. Any other value leaves the three neighbours
	 * unchanged.
	 */
	public void setSide(byte seat) {
		super.side = seat;
		if (seat == 0) {
			super.otherSide = 3;
			super.sideIndex = 2;
			super.previousSeat = 1;
		} else if (seat == 1) {
			super.otherSide = 0;
			super.sideIndex = 3;
			super.previousSeat = 2;
		} else if (seat == 2) {
			super.otherSide = 1;
			super.sideIndex = 0;
			super.previousSeat = 3;
		} else if (seat == 3) {
			super.otherSide = 2;
			super.sideIndex = 1;
			super.previousSeat = 0;
		}
	}

	protected void returnToMenu() {
		// Neighbour players and per-game counters are cleared before super.returnToMenu; phase
		// becomes -1 and currentRank 2.
		this.seatHasQuad = new boolean[4];
		phase = -1;
		cardTotal = 0;
		currentRank = 2;
		score = 0;
		seatCardCounts = new byte[4];
		super.playerOne = null;
		super.playerTwo = null;
		super.playerThree = null;
		firstCallPending = true;
		firstRound = true;
		super.returnToMenu();
	}

	/**
	 * Updates the soft keys for the current game state.
	 */
	protected void updateCommands() {
		// Branches are tried in order, so roundOver wins over every phase. The right key becomes 1
		// after the round; 2 in state 5 outside gameState 1 and 3; 12 to bury and 10 to play when
		// it is this seat's action; and -1 otherwise in state 4. onCommand acts on 10 and 12 only.
		setLeftButtonIndex(0);
		setRightButtonIndex(-1);

		if (super.roundOver) {
			setRightButtonIndex(1);
		} else if (!super.roundOver && phase == 5 && super.gameState != 1
				&& super.gameState != 3) {
			setRightButtonIndex(2);
		} else if (!super.roundOver && phase == 6) {
			if (tableReady && super.gameState != 1 && super.gameState != 3)
				setLeftButtonIndex(2);
			setRightButtonIndex(1);
		} else if (!super.roundOver && phase == 3) {
			if (turnSeat == super.side && super.pendingAction == super.side)
				setRightButtonIndex(12);
		} else if (phase == 4 && !super.roundOver) {
			if (super.pendingAction == super.side) {
				setRightButtonIndex(10);
			} else {
				setRightButtonIndex(-1);
				return;
			}
		} else if (!super.roundOver && super.gameState != 4 && phase != 5) {
			setRightButtonIndex(1);
		} else if (!super.roundOver && phase == -1) {
			if (super.gameState != 1 && super.gameState != 3) {
				if (tableReady && (super.gameState == 2 || super.gameState == -1)) {
					setRightButtonIndex(2);
				} else {
					setRightButtonIndex(1);
				}
			}
		}
	}

	/**
	 * Runs on each table update: it applies the layout, sorting, preselection and timer restart
	 * for the current phase.
	 */
	public void onTableSet() {
		// Each update first clears the quiet-check flag and closes the previous-trick view.
		silentCheck = false;
		showPrevRound = false;
		tableReady = true;
		// Small screens pick the two-row or one-row hand layout from cardTotal, using the same
		// 17-card row limit as drawSprites.
		if (cardTotal > 17 && BaseCanvas.screenLevel < 3) {
			this.leftInfoY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 55 - BaseCanvas.iconSize;
			this.bottomHandY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 58;
			this.handBottomY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 12;
			leftAvatarY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 56 - clockHeight;
		}
		if (cardTotal <= 17 && BaseCanvas.screenLevel < 3) {
			this.leftInfoY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 44 - BaseCanvas.iconSize;
			this.bottomHandY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 47;
			this.handBottomY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 1;
			leftAvatarY = BaseCanvas.screenHeight - BaseCanvas.barHeight - 3 - clockHeight - cardHeight;
		}
		if (phase == 2) {
			// 排序此时currentRank自己的手牌
			HandSorter.arrangeCards(hand, (byte) ((currentRank - 1) % 13), (byte) 3, cardTotal);
			if (firstRound) {
				roundStartTime = System.currentTimeMillis();
			}
			if (super.roundOver) {
				return;
			}
			// A table update that arrives after roundOver is set skips the suit menu.
			addDealOptions();
		}
		if (phase == 3) {
			firstCallPending = true;
			firstRound = true;
			addDealOptions();
			// The burying seat sorts both the hand and revealCards the same way, so one forward
			// pass can mark the hand entries equal to revealCards in order; each match advances m,
			// and at most eight entries are marked.
			if (turnSeat == super.side) {
				HandSorter.arrangeCards(hand, (byte) ((currentRank - 1) % 13), declaredSuit,
						cardTotal);
				HandSorter.arrangeCards(revealCards, (byte) ((currentRank - 1) % 13), declaredSuit,
						8);
				int m = 0;
				if (!super.roundOver) {
					for (int j = 0; j < cardTotal; j++) {
						if (m <= 7) {
							if (revealCards[m] == hand[j]) {
								selected[j] = true;
								m = m + 1;
							}
						}
					}

					showSystemMessage("点clear键收回所有底牌！");
				}
			} else {
				showSystemMessage("等待庄家埋底牌！");
			}

		}
		if (phase == 4) {
			// A follower on turn gets a suggested selection; when the dealer's play is as large as
			// the whole hand, the whole hand is played at once.
			if (!super.roundOver && super.pendingAction == super.side
					&& super.side != dealer) {
				autoSelectBottom();
				if (this.seatCardCounts[this.dealer] == this.cardTotal) {
					tryPlayCards(hand);
				}
			}
		}
		if (phase == -1) {
			if (phase == 6) {
				this.seatCardCounts = new byte[4];
			}
		}

		// Every table update restarts the countdown used by states 3, 4 and 5.
		turnStartTime = System.currentTimeMillis();
		updateCommands();
	}

	/** Offers the suits the player may call. */
	private void addDealOptions() {
		// Replaces the persistent menu with the suit commands 513 to 516 that canOfferSuit allows.
		// In state 3 canOfferSuit refuses every suit, so the call only clears the menu; only in
		// state 2 is the menu opened.
		resetPersistentMenu();
		if (canOfferSuit((byte) 0)) {
			addMenuItem("方块", 513, false);
		}
		if (canOfferSuit((byte) 1)) {
			addMenuItem("梅花", 514, false);
		}
		if (canOfferSuit((byte) 2)) {
			addMenuItem("红桃", 515, false);
		}
		if (canOfferSuit((byte) 3)) {
			addMenuItem("黑桃", 516, false);
		}
		if (phase == 2)
			showMenu(0, 0);
	}

	private void requestSquare() {
		// countSuitCards refills suitBuf, so suitBuf[0] is this suit's first card of the current
		// rank; the count and that card go out together.
		byte count = (byte) countSuitCards((byte) 0);
		MIDletUpgrade.sender.sendChoice(count, suitBuf[0]);

	}

	private void requestPlum() {
		byte count = (byte) countSuitCards((byte) 1);
		MIDletUpgrade.sender.sendChoice(count, suitBuf[0]);

	}

	private void requestHeart() {
		byte count = (byte) countSuitCards((byte) 2);
		MIDletUpgrade.sender.sendChoice(count, suitBuf[0]);

	}

	private void requestSpade() {
		byte count = (byte) countSuitCards((byte) 3);
		MIDletUpgrade.sender.sendChoice(count, suitBuf[0]);

	}

	/**
	 * Returns true if the player can call the suit
	 */
	public boolean canOfferSuit(byte suit) {
		// countSuitCards runs before the state check, so suitBuf is refilled even when false is
		// returned.
		int count = countSuitCards(suit);
		if (phase != 2)
			return false;
		if (count == 0)
			return false;

		if (declaredSuit == -1)
			return true;
		else if (focusSeat == super.side) {
			if (suit != declaredSuit)
				return false;
			else if (count > indicatorCount)
				return true;
		} else {
			if (count > indicatorCount)
				return true;
			else if (count == indicatorCount) {
				byte focalPoint = -1;
				byte position = -1;
				for (byte i = 0; i < 4; i++) {
					if (seatOrder[i] == focusSeat)
						focalPoint = i;
					if (seatOrder[i] == super.side)
						position = i;
				}
				if (position == -1)
					return false;
				if (position <= focalPoint) {
					if (suit == seatBase[position])
						return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Counts the cards of the current rank in the given suit and keeps them
	 * in suitBuf.
	 * 
	 * @param suit
	 */
	public int countSuitCards(byte suit) {
		// A hand card matches when suitIndex gives the suit and its code % 13 equals (currentRank
		// - 1) % 13; with currentRank 5 those are the codes whose remainder is 4. Matches are kept
		// in hand order.
		suitBuf = new byte[2];
		int count = 0;
		for (int i = 0; i < cardTotal; i++) {
			if (HandSorter.suitIndex(hand[i]) == suit && hand[i] % 13 == (currentRank - 1) % 13) {
				suitBuf[count] = hand[i];
				count++;
			}
		}
		return count;
	}

	/**
	 * Copies the selected hand cards into selectedBuf in hand order and returns their count; a
	 * ninth selected card stops the scan with 9, so larger selections always report 9.
	 */
	private byte collectSelected() {
		byte count = 0;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				if (count > 7) {
					return (byte) (count + 1); // More than 8 selected
				}
				selectedBuf[count] = hand[i];

				count++;

			}
		}
		return count;
	}

	public String getSeatName(byte seat) {
		return MainMidlet.roomScreen.getSeatPlayer(roomId, seat).getTitle();
	}

	public void setScore(int seat, int score) {
		scores[seat] = score;
	}

	public void setCardTotal(byte cardTotal) {
		this.cardTotal = cardTotal;
	}

	/**
	 * setCardTotal must come first, because the copy length is cardTotal and the new array is
	 * exactly that long.
	 */
	public void setHandCards(byte[] bytes, int offset) {
		this.hand = new byte[cardTotal];
		System.arraycopy(bytes, offset, this.hand, 0, cardTotal);
	}

	/**
	 * Sets the cards a seat played in the previous trick.
	 */
	public void setShowCards(int seat, byte[] bytes, int offset, byte cardTotal) {
		// showCount is shared by all seats, so the last call decides how many cards paintShowCards
		// draws for each of them.
		this.showCount = cardTotal;
		System.arraycopy(bytes, offset, seatShowCards[seat], 0, cardTotal);
	}

	/**
	 * Copies into the seat's fixed 25-slot row; seatCardCounts is not changed here, so callers set
	 * the count separately, as removeCards does.
	 */
	public void setSeatCards(int seat, byte[] bytes, int offset, byte cardTotal) {
		System.arraycopy(bytes, offset, seatCards[seat], 0, cardTotal);
	}

	public void setBottomCards(byte[] bytes, int offset, byte cardTotal) {
		bottomCopy = new byte[cardTotal];
		System.arraycopy(bytes, offset, bottomCopy, 0, cardTotal);
	}

	public void setPlayedCards(byte[] bytes, int offset, byte cardTotal) {
		bottomCopy2 = new byte[cardTotal];
		System.arraycopy(bytes, offset, bottomCopy2, 0, cardTotal);
	}

	/**
	 * Checks a follow against the dealer's cards and, if it passes, sends it and removes it from
	 * the hand; the result says whether it was sent. The packet is flag bits, suit, count, then
	 * the cards, where suit 5 marks a play that could not fully follow. With silentCheck set,
	 * refusals show no message.
	 */
	private boolean tryPlayCards(byte[] cards) {
		String inv = null;
		byte[] playedCopy = new byte[cards.length + 3];
		// inv only names the suit for the messages.
		switch (trumpSuit) {
		case 0:
			inv = "方块";
			break;
		case 1:
			inv = "梅花";
			break;
		case 2:
			inv = "红桃";
			break;
		case 3:
			inv = "黑桃";
			break;
		case 4:
			inv = "主牌";
			break;
		}
		// The play must have exactly as many cards as the dealer's.
		if (seatCardCounts[dealer] != cards.length) {
			if (!silentCheck)
				showSystemMessage("你出的张数不对!");
			return false;
		}
		byte[] cardsCopy = cards;
		// temp holds my cards of the effective suit in trumpSuit; the pattern checks below take
		// matched groups out of temp, cardsCopy and the dealer copy.
		byte[] temp = cardsOfSuit(trumpSuit);
		boolean sameSuit = HandSorter.allSameSuit(cardsCopy);
		byte suit = HandSorter.effectiveSuit(cards[0]);

		if (temp.length < seatCardCounts[dealer] && temp.length > 0) {
			// 该花色张数不够时，必须把该花色全部出完
			playedCopy[1] = 5;
			playedCopy[0] = 0;
			if (isAllSuit(trumpSuit, cards)) {
				playedCopy[2] = (byte) cards.length;
				System.arraycopy(cards, 0, playedCopy, 3, cards.length);
				MIDletUpgrade.sender.sendData(playedCopy);
				removeCards(cards);
				return true;
			}
			if (!silentCheck)
				showSystemMessage("你还有" + inv + "必须出" + inv + "！");
			return false;
		}
		// Holding none of the suit, any play is sent with suit 5, except one made wholly of
		// effective suit 4, which sets trumpSuit to 4 and goes on to the pattern checks.
		if (temp.length == 0) {// 没有该花色
			if (suit != 4 || !sameSuit) {
				playedCopy[1] = 5;
				playedCopy[0] = 0;
				playedCopy[2] = (byte) cards.length;
				System.arraycopy(cards, 0, playedCopy, 3, cards.length);
				MIDletUpgrade.sender.sendData(playedCopy);
				removeCards(cards);
				return true;
			}
			trumpSuit = 4;
		} else if (suit != trumpSuit || !sameSuit) {
			if (!silentCheck)
				showSystemMessage("你还有" + inv + "必须出" + inv + "！");
			return false;
		}

		playedCopy[1] = trumpSuit;
		playedCopy[0] = 0;
		// 保留一个庄家出牌的副本
		byte[] dealerCardsCopy = new byte[seatCardCounts[dealer]];
		System.arraycopy(seatCards[dealer], 0, dealerCardsCopy, 0,
				seatCardCounts[dealer]);

		if ((playFlags & 4) != 0) {
			outer: while (HandSorter.findPairRun(dealerCardsCopy, 255)) {
				boolean thrown = false;
				int dPairIndex = HandSorter.pairIndex;
				int dPairLength = HandSorter.pairLength;
				if (!HandSorter.findPairRun(temp, dPairLength)) {
					thrown = true;
				} else {
					int startIndex = HandSorter.pairIndex;
					int pairs = HandSorter.pairLength;
					temp = HandSorter.removeRange(temp, startIndex, pairs * 2);
					boolean allTwos = HandSorter.findPairRun(cardsCopy, pairs);
					if (!allTwos) {
						if (!silentCheck) {
							showSystemMessage("你必须出" + inv + "两拖！");
						}
						return false;
					}
					cardsCopy = HandSorter.removeRange(cardsCopy, HandSorter.pairIndex, pairs * 2);
					dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, dPairIndex,
							pairs * 2);
					// Flag bit 4 in the packet records that a run was matched.
					playedCopy[0] |= 4;
				}
				if (thrown) {
					int remaining = dPairLength;
					int pairs = dPairLength;
					// Tries run lengths from dPairLength downward. A run found in temp is taken
					// out, must also be in the play, and costs the dealer copy as many pairs.
					while (remaining > 1 && pairs > 1) {
						if (!HandSorter.findPairRun(temp, pairs)) {
							pairs--;
							continue;
						}
						temp = HandSorter.removeRange(temp, HandSorter.pairIndex, pairs * 2);
						if (!HandSorter.findPairRun(cardsCopy, pairs)) {
							if (!silentCheck) {
								showSystemMessage("你必须出" + inv + "两拖！");
							}
							return false;
						}
						cardsCopy = HandSorter.removeRange(cardsCopy, HandSorter.pairIndex,
								pairs * 2);
						dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, dPairIndex,
								pairs * 2);
						remaining -= pairs;
						pairs = remaining;
					}
					// Each remaining pair of the dealer's run is matched by a single pair; when my
					// suit cards have no pair left, break outer ends the run checks for all later
					// runs too.
					for (; remaining > 0; remaining--) {
						if (!HandSorter.hasPair(temp)) {
							break outer;
						}
						temp = HandSorter.removeRange(temp, HandSorter.pairIndex, 2);
						if (!HandSorter.hasPair(cardsCopy)) {
							if (!silentCheck) {
								showSystemMessage("你必须出" + inv + "对！");
							}
							return false;
						}
						cardsCopy = HandSorter.removeRange(cardsCopy, HandSorter.pairIndex, 2);
						dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, dPairIndex, 2);
					}
				}
			}
		}

		// Bit 1: each dealer pair needs a pair in the play while my suit cards still hold one. n
		// keeps the dealer pair's position, because the later searches report their own positions.
		if ((playFlags & 1) != 0) {
			while (HandSorter.hasPair(dealerCardsCopy)) {
				int n = HandSorter.pairIndex;
				if (!HandSorter.hasPair(temp)) {
					break;
				}
				temp = HandSorter.removeRange(temp, HandSorter.pairIndex, 2);
				if (HandSorter.hasPair(cardsCopy)) {
					cardsCopy = HandSorter.removeRange(cardsCopy, HandSorter.pairIndex, 2);
					dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, n, 2);
					playedCopy[0] |= 1;
					continue;
				}
				if (!silentCheck) {
					showSystemMessage("你必须出" + inv + "对！");
				}
				return false;
			}
		}
		// Bit 16 is passed on when played cards remain after the pair matching.
		if ((playFlags & 16) != 0 && cardsCopy.length > 0) {
			playedCopy[0] |= 16;
		}

		playedCopy[2] = (byte) cards.length;
		System.arraycopy(cards, 0, playedCopy, 3, cards.length);
		MIDletUpgrade.sender.sendData(playedCopy);
		removeCards(cards);
		return true;
	}

	/**
	 * 从手牌中移除已打出的牌并刷新显示
	 */
	private void removeCards(byte[] cards) {

		// My played cards become this seat's table cards, then hand is rebuilt from the unselected
		// entries. The new array keeps the old length, so entries past the new cardTotal are
		// leftovers: with 10 cards and 3 played, hand keeps length 10 and cardTotal becomes 7.
		if (cards.length > 0) {
			setSeatCards(super.side, cards, 0, (byte) cards.length);
			seatCardCounts[super.side] = (byte) cards.length;
			byte[] temp = new byte[cardTotal];
			int count = 0;

			for (int i = 0; hand != null && i < cardTotal; i++) {
				if (selected[i] == false) {
					temp[count++] = hand[i];
				}
			}

			this.hand = temp;
			cardTotal -= cards.length;
		}

		// An emptied hand leaves handCursor at -1.
		if (this.handCursor >= cardTotal) {
			this.handCursor = cardTotal - 1;
		}

		// Clearing pendingAction ends the local turn until setTurnStatus sets it again, so the
		// timeout play in updateTimers cannot fire a second time.
		super.pendingAction = -1;
		this.selected = new boolean[33];
		updateCommands();
		this.repaint();
	}

	// 取8张底牌
	private void removeSelected(byte[] cards) {

		// Expects exactly eight selected entries: the new hand is sized cardTotal - 8 and filled
		// from the unselected ones, so a 33-card hand leaves 25.
		if (cards.length == 8) {
			byte[] temp = new byte[cardTotal - 8];
			int count = 0;
			for (int i = 0; i < cardTotal; i++) {
				if (!selected[i]) {
					temp[count] = hand[i];
					count++;
				}
			}

			this.hand = temp;
			cardTotal -= cards.length;
		}

		if (this.handCursor >= cardTotal) {
			this.handCursor = cardTotal - 1;
		}

		super.pendingAction = -1;
		this.selected = new boolean[33];
		updateCommands();
		this.repaint();
	}

	public void onEvent(int kind, int value) {
		// Dialog answers: kind 1 sends a bid of 1 for answer 1 or 2; kind 2 agrees on answer 1 and
		// returns to the menu through MIDletUpgrade.gameScreen on answer 2.
		if (kind == 1 && value == 1) {
			MIDletUpgrade.sender.sendBid((byte) 1);
		} else if (kind == 1 && value == 2) {
			MIDletUpgrade.sender.sendBid((byte) 1);
		} else if (kind == 2 && value == 1) {
			MIDletUpgrade.sender.sendAgree();
		} else if (kind == 2 && value == 2) {
			MIDletUpgrade.gameScreen.returnToMenu();
		}
	}

	/**
	 * Checks whether the given cards contain every card of the suit that is
	 * still in the hand.
	 * 
	 * @param suit
	 * @param currentCards
	 * @return
	 */
	private boolean isAllSuit(byte suit, byte[] currentCards) {
		int count = 0;
		for (int i = 0; i < currentCards.length; i++) {
			if (HandSorter.effectiveSuit(currentCards[i]) == suit) {
				count++;
			}
		}
		if (count == cardsOfSuit(suit).length) {
			return true;
		}
		return false;
	}

	/**
	 * Returns my cards of that effective suit in hand order, trimmed to their count.
	 */
	private byte[] cardsOfSuit(byte suit) {
		byte[] temp = new byte[cardTotal];
		int count = 0;
		for (int i = 0; i < cardTotal; i++) {
			if (HandSorter.effectiveSuit(hand[i]) == suit) {
				temp[count] = hand[i];

				count++;

			}
		}
		byte[] temp2 = new byte[count];
		System.arraycopy(temp, 0, temp2, 0, count);
		return temp2;
	}

	private void autoSelectCards() {
		silentCheck = false;
		selected = new boolean[33];
		byte[] temp = cardsOfSuit(trumpSuit);
		byte[] cards = new byte[seatCardCounts[dealer]];
		byte du = playFlags;
		byte[] dealerCardsCopy = new byte[seatCardCounts[dealer]];
		System.arraycopy(seatCards[dealer], 0, dealerCardsCopy, 0,
				seatCardCounts[dealer]);
		if (temp.length <= seatCardCounts[dealer]) {
			System.arraycopy(temp, 0, cards, 0, temp.length);
			// 同花色张数不足，先出全部同花色
			int len = seatCardCounts[dealer] - temp.length;
			int j = 0;
			for (int i = 0; i < cardTotal; i++) {
				// The suit cards can be marked in one forward pass because temp keeps hand order.
				if (j < temp.length && temp[j] == hand[i]) {
					selected[i] = true;
					j++;
				}
			}
			System.arraycopy(temp, 0, cards, 0, temp.length);
			// 选择非同花牌,从小到大
			byte[] maxCards = new byte[len];
			len--;
			for (int i = cardTotal - 1; i >= 0; i--) {
				if (!selected[i] && len >= 0) {
					maxCards[len] = hand[i];
					selected[i] = true;
					len--;
				}
			}
			System.arraycopy(maxCards, 0, cards, temp.length, maxCards.length);
		} else {
			int count = 0;
			if ((du & 4) != 0) {
				// Bit 4: a run found in my suit cards is taken whole if it is no longer than the
				// dealer's run, and otherwise only its first dPairLength pairs are taken. With no
				// run left, single pairs are taken against the dealer's pairs until my suit cards
				// run out of pairs.
				runs: while (HandSorter.findPairRun(dealerCardsCopy, 255)) {
					int dPairLength = HandSorter.pairLength;
					int dPairIndex = HandSorter.pairIndex;
					// 在同花中查找
					if (!HandSorter.findPairRun(temp, 255)) {
						while (HandSorter.hasPair(dealerCardsCopy)) {
							int n = HandSorter.pairIndex;
							if (!HandSorter.hasPair(temp)) {
								break runs;
							}
							dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, n, 2);
							int e = HandSorter.pairIndex;
							System.arraycopy(temp, e, cards, count, 2);
							count = count + 2;
							temp = HandSorter.removeRange(temp, e, 2);
						}
						continue;
					}
					int pairLength = HandSorter.pairLength;
					int pairIndex = HandSorter.pairIndex;
					if (pairLength <= dPairLength) {
						dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, dPairIndex,
								pairLength * 2);
						System.arraycopy(temp, pairIndex, cards, count, pairLength * 2);
						count = count + pairLength * 2;
						temp = HandSorter.removeRange(temp, pairIndex,
								pairLength * 2);
						continue;
					}
					dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, dPairIndex,
							dPairLength * 2);
					System.arraycopy(temp, pairIndex, cards, count, dPairLength * 2);
					count = count + dPairLength * 2;
					temp = HandSorter.removeRange(temp, pairIndex,
							dPairLength * 2);
				}
			}

			if ((du & 1) != 0) {
				while (HandSorter.hasPair(dealerCardsCopy)) {
					int n = HandSorter.pairIndex;
					if (!HandSorter.hasPair(temp)) {
						break;
					}
					dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, n, 2);
					int e = HandSorter.pairIndex;
					System.arraycopy(temp, e, cards, count, 2);
					count = count + 2;
					temp = HandSorter.removeRange(temp, e, 2);
				}
			}

			// The missing len cards are taken from the end of the remaining suit cards.
			int len = seatCardCounts[dealer] - count;
			if (len > 0) {
				byte[] maxCards = new byte[len];
				// 同花从大到小
				for (int i = 0; i < len; i++) {
					maxCards[i] = temp[temp.length - 1 - i];
				}
				System.arraycopy(maxCards, 0, cards, count, len);
			}
			// 对数组进行排序
			HandSorter.arrangeCards(cards, (byte) ((currentRank - 1) % 13), declaredSuit, cards.length);
			// Marks each hand entry that equals the next chosen card, so selected mirrors cards
			// for removeCards.
			for (int i = 0, j = 0; i < cardTotal; i++) {
				if (j < cards.length && cards[j] == hand[i]) {
					selected[i] = true;
					j++;
				}
			}
		}
		tryPlayCards(cards);
	}

	/**
	 * Preselects a suggested follow without sending it. hand[handCursor] is read below, so the
	 * hand must not be empty.
	 */
	private void autoSelectBottom() {
		byte trumpSuit = this.trumpSuit;
		byte[] temp = cardsOfSuit(trumpSuit);
		byte[] cards = new byte[seatCardCounts[dealer]];
		byte du = playFlags;
		byte[] dealerCardsCopy = new byte[seatCardCounts[dealer]];
		System.arraycopy(seatCards[dealer], 0, dealerCardsCopy, 0,
				seatCardCounts[dealer]);
		// If the cursor is not on a card of the suit, it moves to the highest-index card of that
		// suit.
		if (temp.length > 0 && HandSorter.effectiveSuit(hand[handCursor]) != trumpSuit) {
			// 把光标移到一张该花色的牌上
			for (int i = cardTotal - 1; i >= 0; i--) {
				if (HandSorter.effectiveSuit(hand[i]) == trumpSuit) {
					handCursor = i;
					break;
				}
			}
		}
		// Short of the suit, only the suit cards are preselected and the rest is left to the
		// player.
		if (temp.length <= seatCardCounts[dealer]) {
			for (int i = 0, j = 0; i < cardTotal; i++) {
				if (j < temp.length && temp[j] == hand[i]) {
					selected[i] = true;
					j++;
				}
			}
		} else {
			int count = 0;
			if ((du & 4) != 0) {
				runs: while (HandSorter.findPairRun(dealerCardsCopy, 255)) {
					int dPairLength = HandSorter.pairLength;
					int dPairIndex = HandSorter.pairIndex;
					// 在同花中查找
					if (HandSorter.findPairRun(temp, 255)) {
						int pairLength = HandSorter.pairLength;
						int pairIndex = HandSorter.pairIndex;
						if (pairLength <= dPairLength) {
							dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, dPairIndex,
									pairLength * 2);
							System.arraycopy(temp, pairIndex, cards, count, pairLength * 2);
							count = count + pairLength * 2;
							temp = HandSorter.removeRange(temp, pairIndex,
									pairLength * 2);
							continue;
						}
						dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, dPairIndex,
								dPairLength * 2);
						System.arraycopy(temp, pairIndex, cards, count, dPairLength * 2);
						count = count + dPairLength * 2;
						temp = HandSorter.removeRange(temp, pairIndex,
								dPairLength * 2);
						continue;
					}
					while (HandSorter.hasPair(dealerCardsCopy)) {
						int n = HandSorter.pairIndex;
						if (!HandSorter.hasPair(temp)) {
							break runs;
						}
						dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, n, 2);
						int e = HandSorter.pairIndex;
						System.arraycopy(temp, e, cards, count, 2);
						count = count + 2;
						temp = HandSorter.removeRange(temp, e, 2);
					}
				}
			}

			if ((du & 1) != 0) {
				while (HandSorter.hasPair(dealerCardsCopy)) {
					int n = HandSorter.pairIndex;
					if (!HandSorter.hasPair(temp)) {
						break;
					}
					dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, n, 2);
					int e = HandSorter.pairIndex;
					System.arraycopy(temp, e, cards, count, 2);
					count = count + 2;
					temp = HandSorter.removeRange(temp, e, 2);
				}
			}

			// The rest of the count comes from the end of temp, as in autoSelectCards.
			for (int i = temp.length - 1; count < cards.length; i--) {
				cards[count++] = temp[i];
			}
			// 对数组进行排序
			HandSorter.arrangeCards(cards, (byte) ((currentRank - 1) % 13), declaredSuit, count);
			for (int i = 0, j = 0; i < cardTotal; i++) {
				if (j < count && cards[j] == hand[i]) {
					selected[i] = true;
					j++;
				}
			}
		}
	}

	private void askForBottom() {
		// Sends at most once while this seat's restartCounts stays above zero, and only during a
		// game before roundOver.
		if (!super.roundOver && super.gameState == 4 && restartCounts[super.side] <= 0) {
			MIDletUpgrade.sender.sendChat();
			restartCounts[super.side]++;
		}
	}

	/**
	 * Tests the tap against each avatar square, iconSize wide from the info position, and opens
	 * that player's menu at the tap point; true means the tap was used. The chat items use codes
	 * 69 to 71, which onKeyPressed answers with a notice.
	 */
	protected boolean hitTestPlayerInfo(int x, int y) {
		if (super.playerOne != null && x >= bottomInfoX
				&& x <= bottomInfoX + BaseCanvas.iconSize && y >= bottomInfoY
				&& y <= bottomInfoY + BaseCanvas.iconSize) {
			resetMenu();
			addMenuItem("与" + super.playerOne.getTitle() + "对话", 69, false);
			addMenuItem(super.playerOne.getTitle() + "的资料", 6, false);
			if (!super.roundOver && super.gameState != 4)
				addMenuItem("请" + super.playerOne.getTitle() + "离开", 64, false);
			showMenu(x, y);
			return true;
		} else if (super.playerTwo != null && x >= topInfoX
				&& x <= topInfoX + BaseCanvas.iconSize && y >= topInfoY
				&& y <= topInfoY + BaseCanvas.iconSize) {
			resetMenu();
			addMenuItem("与" + super.playerTwo.getTitle() + "对话", 70, false);
			addMenuItem(super.playerTwo.getTitle() + "的资料", 7, false);
			if (!super.roundOver && super.gameState != 4)
				addMenuItem("请" + super.playerTwo.getTitle() + "离开", 65, false);
			showMenu(x, y);
			return true;
		} else if (super.playerThree != null && x >= rightInfoX
				&& x <= rightInfoX + BaseCanvas.iconSize && y >= rightInfoY
				&& y <= rightInfoY + BaseCanvas.iconSize) {
			resetMenu();
			addMenuItem("与" + super.playerThree.getTitle() + "对话", 71, false);
			addMenuItem(super.playerThree.getTitle() + "的资料", 8, false);
			if (!super.roundOver && super.gameState != 4)
				addMenuItem("请" + super.playerThree.getTitle() + "离开", 66, false);
			showMenu(x, y);
			return true;
		} else if (super.mainPlayer != null && x >= leftInfoX
				&& x <= leftInfoX + BaseCanvas.iconSize && y >= leftInfoY
				&& y <= leftInfoY + BaseCanvas.iconSize) {
			resetMenu();
			if (super.roundOver) {
				addMenuItem("与" + super.mainPlayer.getTitle() + "对话", 69, false);
			}
			addMenuItem(super.mainPlayer.getTitle() + "的资料", 5, false);
			showMenu(x, y);
			return true;
		}
		return false;
	}

	/**
	 * Draws the previous trick in the same fan positions as the table cards, using showCount for
	 * every seat; nothing is drawn while showCount is 0.
	 */
	private void paintShowCards() {
		if (showCount == 0)
			return;
		for (int i = 0; i < showCount; i++) {
			if (seatShowCards[super.sideIndex][i] < 52) {
				graphics.drawRegion(cardsImage, seatShowCards[super.sideIndex][i] % 13
						* cardWidth, (seatShowCards[super.sideIndex][i] / 13)
						* cardHeight, cardWidth, cardHeight, 0, topHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10, topHandY,
						20);
			} else if (seatShowCards[super.sideIndex][i] == 52) {
				graphics.drawImage(backJokerImage, topHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10, topHandY,
						20);
			} else if (seatShowCards[super.sideIndex][i] == 53) {
				graphics.drawImage(jokerImage, topHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10, topHandY,
						20);

			}

		}
		// Right player
		int lowOffset = 15;
		if (BaseCanvas.screenLevel < 3)
			lowOffset = 0;
		for (int i = 0; i < showCount; i++) {
			if (seatShowCards[super.otherSide][i] < 52) {
				graphics.drawRegion(cardsImage, seatShowCards[super.otherSide][i] % 13
						* cardWidth, (seatShowCards[super.otherSide][i] / 13)
						* cardHeight, cardWidth, cardHeight, 0,
						rightHandX - (showCount - i) * 10 - cardWidth,
						rightHandY - lowOffset, 6);
			} else if (seatShowCards[super.otherSide][i] == 52) {
				graphics.drawImage(backJokerImage, rightHandX
						- (showCount - i) * 10 - cardWidth, rightHandY
						- lowOffset, 6);
			} else if (seatShowCards[super.otherSide][i] == 53) {
				graphics.drawImage(jokerImage, rightHandX
						- (showCount - i) * 10 - cardWidth, rightHandY
						- lowOffset, 6);

			}

		}
		// Left player
		for (int i = 0; i < showCount; i++) {
			if (seatShowCards[super.previousSeat][i] < 52) {
				graphics.drawRegion(cardsImage, seatShowCards[super.previousSeat][i] % 13
						* cardWidth, (seatShowCards[super.previousSeat][i] / 13)
						* cardHeight, cardWidth, cardHeight, 0, leftHandX
						+ i * 10, leftHandY + 10, 6);
			} else if (seatShowCards[super.previousSeat][i] == 52) {
				graphics.drawImage(backJokerImage, leftHandX + i * 10, leftHandY
						+ 10, 6);
			} else if (seatShowCards[super.previousSeat][i] == 53) {
				graphics.drawImage(jokerImage, leftHandX + i * 10, leftHandY
						+ 10, 6);

			}

		}
		// My hand
		for (int i = 0; i < showCount; i++) {
			if (seatShowCards[super.side][i] < 52) {
				graphics.drawRegion(cardsImage, seatShowCards[super.side][i] % 13
						* cardWidth, (seatShowCards[super.side][i] / 13)
						* cardHeight, cardWidth, cardHeight, 0,
						bottomHandCenterX - (showCount * 10 + cardWidth)
								/ 2 + i * 10, bottomHandY, 36);
			} else if (seatShowCards[super.side][i] == 52) {
				graphics.drawImage(backJokerImage, bottomHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10,
						bottomHandY, 36);
			} else if (seatShowCards[super.side][i] == 53) {
				graphics.drawImage(jokerImage, bottomHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10,
						bottomHandY, 36);

			}

		}

	}

}
