package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.GameContext;
import com.valsaren.j2me.ImageUtil;
import com.valsaren.j2me.Resources;
import com.valsaren.j2me.TableCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends TableCanvas {

	public byte dealer;
	public byte turnSeat;
	public byte indicatorCard, indicatorCount;
	public byte focusSeat;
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
	private byte[] selectedBuf = new byte[8];
	public boolean seatHasQuad[];
	public boolean selected[], seatReady[], seatClosed[];
	public byte hand[], revealCards[], seatMarks[], timeoutCounts[];
	public byte[] pairSlots;
	public byte seatOrder[];
	public byte[] bottomCopy;
	public byte[] bottomCopy2;
	public byte[] seatBase;
	public byte[] playedCopy;
	public byte[] playedCards;
	public byte seatCardCounts[];
	public byte cardTotal, maxTimeoutCount, roundNo;
	public byte declaredSuit;// 当前宣布的花色
	public byte currentRank;
	public byte kittySize;
	public byte kittyIndex;
	public byte bottomRound;
	public byte bankerCount;
	public byte bankerRound;
	public byte seatCards[][], seatShowCards[][];
	public byte gameState, kittyMode, trumpSuit, playFlags;
	private byte[] suitBuf;
	public int scores[];
	public int[] winCounts;
	public int[] restartCounts;
	public int[] roundCounts;
	public int score;
	public boolean tableReady;
	public boolean canCall;
	public boolean viewingBottom;
	public boolean roundOver;
	public short seatWaits[], seatLimits[], seatTimes[];
	private boolean showPrevRound;
	private boolean showBottomRequested;
	public byte bankerSeatVote;
	public byte dealPos, dealRound;
	public byte callRound;
	public byte roundLimit;
	public byte fromRank, toRank;
	private int cursorIndex = 0;
	private final String imagePath = "/com/valsaren/j2me/upgrade/image/";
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
	private int showCount;
	private long turnStartTime;
	private long roundStartTime;
	private long nowTime;
	private long bottomRevealStart2;
	private long bottomRevealStart;
	private int cardSpacing;
	public UpgradeSettingsCanvas settings;
	private boolean firstCallPending;// 是否首次叫牌
	private boolean firstRound;
	private int waitCount;
	private boolean silentCheck;

	public GameScreen() {
		bottomRevealStart = -1L;
		firstCallPending = true;
		firstRound = true;
		waitCount = 0;
		loadResources();
	}

	// Loads images and data needed for the game screen
	public void loadResources() {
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
		// selected is indexed like hand and is always reallocated with 33 slots, so a hand holds
		// at most 33 cards.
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
		// Each seat row holds 25 cards; setSeatCards and setShowCards copy into these rows without
		// resizing them.
		seatShowCards = new byte[4][25];

		// --- Now load image resources ---
		if (imagePath == null)
			return;

		try {
			String cardFolder = "big/";
			// Small card images are used on small screens or when GameContext.smallImages is set;
			// the other images come in one version only.
			if (GameContext.smallImages || BaseCanvas.screenClass < 3) {
				cardFolder = "small/";
			}

			// Only load if not already loaded
			if (cardsImage == null) {
				// Images already loaded are kept, so calling this again only reallocates the game
				// arrays and recomputes the layout.
				cardsImage = ImageUtil.loadImage(imagePath + cardFolder + "pk.png");
				backJokerImage = ImageUtil.loadImage(imagePath + cardFolder
						+ "bjoker.png");
				jokerImage = ImageUtil.loadImage(imagePath + cardFolder + "joker.png");
			}

			if (fingerImage == null)
				fingerImage = ImageUtil.loadImage(imagePath + "finger.png");
			if (colorImage == null)
				colorImage = ImageUtil.loadImage(imagePath + "pk_color.png");
			if (turnMarkImage == null)
				turnMarkImage = ImageUtil.loadImage(imagePath + "z.png");
			if (backgroundImage == null)
				backgroundImage = ImageUtil.loadImage(imagePath + "bg.png");

		} catch (Exception ex) {
			// Any failure loading resources, just continue
		}

		// compute card size and UI coordinates (for each player's avatar/info)
		cardWidth = cardsImage.getWidth() / 13;
		// The card sheet is 13 columns by 4 rows, so a 520 × 240 sheet gives 40 × 60 cards.
		cardHeight = cardsImage.getHeight() / 4;

		bottomAvatarX = BaseCanvas.screenWidth - BaseCanvas.avatarSize - TableCanvas.timerWidth - 3;
		bottomAvatarY = (BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - cardHeight) / 2;
		topAvatarX = BaseCanvas.screenWidth / 2 - TableCanvas.timerSize;
		topAvatarY = BaseCanvas.avatarSize + 5;
		rightAvatarX = BaseCanvas.avatarSize + 5;
		rightAvatarY = (BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - cardHeight) / 2;
		leftAvatarX = BaseCanvas.screenWidth / 2 - TableCanvas.timerSize;
		leftAvatarY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - TableCanvas.timerSize - 3 - cardHeight;

		topInfoX = BaseCanvas.screenWidth / 2 - 16;
		topInfoY = 5;
		rightInfoX = 5;
		rightInfoY = (BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - cardHeight) / 2 - 16;
		bottomInfoX = BaseCanvas.screenWidth - BaseCanvas.avatarSize - 5;
		bottomInfoY = (BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - cardHeight) / 2 - 16;
		leftInfoX = 26;
		leftInfoY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - cardHeight - BaseCanvas.avatarSize;

		// Card layout positions
		centerX = BaseCanvas.screenWidth / 2;
		handBottomY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 1;
		rightHandX = BaseCanvas.screenWidth - BaseCanvas.avatarSize - 3;
		rightHandY = (BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - cardHeight) / 2;
		topHandCenterX = BaseCanvas.screenWidth / 2;
		topHandY = BaseCanvas.avatarSize + 3;
		leftHandX = BaseCanvas.avatarSize + 3;
		leftHandY = (BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - cardHeight) / 2;
		bottomHandCenterX = BaseCanvas.screenWidth / 2;
		bottomHandY = BaseCanvas.screenHeight - cardHeight - BaseCanvas.softKeyHeight - 3;

		// For small screens, adjust some card positions
		if (BaseCanvas.screenClass < 3) {
			// Small screens move my info, avatar and hand up by fixed amounts; onTableSet
			// recomputes these from the hand size.
			leftInfoY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 55 - BaseCanvas.avatarSize;
			leftAvatarY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 56 - TableCanvas.timerSize;
			bottomHandY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 58;
			handBottomY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 12;
		}

		resetRound();
		System.gc();
	}

	// ================ Main override for special escape ================

	public void goBack() {
		// During a game (tableState 4) in state 5 or 6, Back sends ready and returns to tableState
		// 1 instead of leaving the table.
		if (super.tableState == 4 && (gameState == 5 || gameState == 6)) {
			MIDletUpgrade.sender.sendReady();
			super.tableState = 1;
			updateMenu();
			this.repaint();
		} else {
			super.goBack();
		}
	}

	// ================== Round Reset =====================

	public void resetRound() {
		super.resetRound();
		cursorIndex = 0;
		seatHasQuad = new boolean[4];
		selected = new boolean[33];
		firstRound = true;
		tableReady = false;
		cardTotal = 0;

		nowTime = System.currentTimeMillis();
		turnStartTime = nowTime;
		roundStartTime = nowTime;
		super.currentTurn = -1;
	}

	public byte getMySeat() {
		return super.mySeat;
	}

	// ============== Load player names etc =====================
	public void loadPlayers() {
		super.myPlayer = GameContext.roomManager.getPlayer(roomId, super.mySeat);
		super.rightPlayer = GameContext.roomManager.getPlayer(roomId, super.rightSeat);
		super.topPlayer = GameContext.roomManager.getPlayer(roomId, super.topSeat);
		super.leftPlayer = GameContext.roomManager.getPlayer(roomId, super.leftSeat);

		// Status 4 marks the seat in seatHasQuad, which paintTableInfo uses to draw the ready
		// image outside state 2.
		if (super.myPlayer != null && super.myPlayer.getStatus() == 4) {
			seatHasQuad[super.mySeat] = true;
		}
		if (super.rightPlayer != null && super.rightPlayer.getStatus() == 4) {
			seatHasQuad[super.rightSeat] = true;
		}
		if (super.topPlayer != null && super.topPlayer.getStatus() == 4) {
			seatHasQuad[super.topSeat] = true;
		}
		if (super.leftPlayer != null && super.leftPlayer.getStatus() == 4) {
			seatHasQuad[super.leftSeat] = true;
		}

		updateMenu();
		this.repaint();
	}

	// ====================== Input handling =========================

	protected void handleFireKey(int key) {
		// Right-key modes 10 and 12 are the ones updateMenu sets for playing in state 4 and for
		// burying in state 3.
		if (key == 2 && rightKeyMode == 10) {
			playSelectedCards();
		}
		if (key == 2 && rightKeyMode == 12) {
			submitEightCards();
		}
	}

	/**
	 * Burying needs exactly 8 selected cards, state 3, my seat holding the turn, and a seated
	 * player rather than an observer. removeSelected clears the selection first, but sendBottom
	 * reads selectedBuf, which collectSelected filled beforehand.
	 */
	private void submitEightCards() {
		if (collectSelected() == 8 && gameState == 3
				&& turnSeat == super.mySeat && !super.observer) {
			removeSelected(selectedBuf);
			MIDletUpgrade.sender.sendBottom(selectedBuf);
		} else {
			showMessage("选择的牌数不对！");
		}
	}

	/**
	 * Copies the selected cards in hand order. As dealer, the play only has to be one effective
	 * suit and goes out as [0] classifyHand shape, [1] suit of the first card, [2] count and [3..]
	 * the cards. Otherwise tryPlayCards applies the follow rules.
	 */
	private void playSelectedCards() {
		int selectedCount = 0;
		for (int i = 0; i < cardTotal; i++) {
			if (selected[i])
				selectedCount++;
		}

		if (selectedCount < 1) {
			showMessage("请选择要出的牌。方法：移动左右方向键选牌，上下方向键弹出或者取消。");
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

		if (super.mySeat == this.dealer) {
			if (!HandSorter.allSameSuit(playedCopy)) {
				showMessage("必须出相同花色的牌或同是主牌!");
				return;
			}
			bundle[1] = HandSorter.effectiveSuit(playedCopy[0]);
			bundle[0] = HandSorter.classifyHand(playedCopy);
			bundle[2] = (byte) selectedCount;
			System.arraycopy(playedCards, 0, bundle, 3, selectedCount);
			MIDletUpgrade.sender.sendPlay(bundle);
			removeCards(playedCards);
		} else {
			tryPlayCards(playedCards);
		}
	}

	protected void handleCursorKey(int key) {
		// Keys are ignored for observers or an empty hand. Left and right wrap around the hand; -8
		// clears every selection by reallocating all 33 slots.
		if (hand == null || cardTotal < 1 || super.observer)
			return;
		if (key == -4) { // right
			if (cursorIndex < (cardTotal - 1))
				cursorIndex++;
			else
				cursorIndex = 0;
		} else if (key == -3) { // left
			if (cursorIndex > 0)
				cursorIndex--;
			else
				cursorIndex = cardTotal - 1;
		} else if (key == -2) { // down, unselect
			selected[cursorIndex] = false;
		} else if (key == -1) { // up, select
			selected[cursorIndex] = true;
		} else if (key == -5) { // toggle
			selected[cursorIndex] = !selected[cursorIndex];
		} else if (key == -8) { // clear all
			selected = new boolean[33];
		}
		this.repaint();
	}

	protected void handleCommand(int command) {
		switch (command) {
		case 1793:
			askForBottom(); // 有事要走
			break;
		case 1794:
			waitCount = 0;
			showPrevRound = true;
			break;
		case 1795:
			showBottomRequested = true; // 查看底牌
			break;
		case 5:
			showProfile(super.myPlayer);
			break;
		case 6:
			showProfile(super.rightPlayer);
			break;
		case 7:
			showProfile(super.topPlayer);
			break;
		case 8:
			showProfile(super.leftPlayer);
			break;
		case 18:
			this.reset(); // 返回
			break;
		case 518:
			playSelectedCards();
			break;
		case 64:
			if (super.rightPlayer != null) {
				GameContext.connection.kickPlayer(super.rightPlayer.getId());
			}
			break;
		case 65:
			if (super.topPlayer != null) {
				GameContext.connection.kickPlayer(super.topPlayer.getId());
			}
			break;
		case 66:
			if (super.leftPlayer != null) {
				GameContext.connection.kickPlayer(super.leftPlayer.getId());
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
	 * This hit test follows the big-screen layout in paintHands (9 px spacing, 25 cards per row),
	 * so a change to that layout needs the same change here. Every card but the last answers only
	 * in its visible 9 px strip; the last answers across its full cardWidth. Bands for selected
	 * cards are 8 px higher. A hit flips the selection and moves the cursor there.
	 */
	protected void handlePointerDown(int x, int y) {
		if (super.observer || gameState == 5) {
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
			// With more than 25 cards, cards from index 25 answer only in the lower-half band, and
			// top-row cards below cardTotal - 20 only in the upper-half band. The other top-row
			// cards use the full card height.
			if (cardTotal > 25 && (j < cardTotal - 20 || j >= 25)) {
				if (j >= 25) {
					if (!selected[j]) {
						if (j < cardTotal - 1) {
							if (x > centerX - 25 * cardSpacing / 2
									+ (j - 25) * cardSpacing
									&& x < centerX - 25 * cardSpacing
											/ 2
											+ (j - 25) * cardSpacing
											+ cardSpacing
									&& y < this.handBottomY
									&& y > this.handBottomY - cardHeight / 2) {

								this.selected[j] = !this.selected[j];// 反选
								this.cursorIndex = j;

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
								this.cursorIndex = j;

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
									this.cursorIndex = j;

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
									this.cursorIndex = j;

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
								this.cursorIndex = j;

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
								this.cursorIndex = j;

							}
						}
					}
				}
			} else {// 没超过20张牌
				if (!selected[j]) {

					if (j < visible - 1) {
						if (x > centerX - visible * cardSpacing / 2 + j
								* cardSpacing
								&& x < centerX - visible * cardSpacing / 2 + j
										* cardSpacing + cardSpacing
								&& y < this.handBottomY
								&& y > this.handBottomY - cardHeight) {

							this.selected[j] = !this.selected[j];// 反选
							this.cursorIndex = j;

						}
					} else if (j == visible - 1) {
						if (x > centerX - visible * cardSpacing / 2 + j
								* cardSpacing
								&& x < centerX - visible * cardSpacing / 2 + j
										* cardSpacing + cardWidth
								&& y < this.handBottomY
								&& y > this.handBottomY - cardHeight) {

							this.selected[j] = !this.selected[j];// 反选
							this.cursorIndex = j;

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
								this.cursorIndex = j;

							}
						} else if (j == visible - 1) {
							if (x > centerX - visible * cardSpacing / 2 + j
									* cardSpacing
									&& x < centerX - visible * cardSpacing / 2
											+ j * cardSpacing + cardWidth
									&& y < this.handBottomY - 8
									&& y > this.handBottomY - cardHeight - 8) {
								this.selected[j] = !this.selected[j];// 反选
								this.cursorIndex = j;

							}
						}
					}
				}
			}
		}

		this.repaint();
	}

	protected void handlePointerPress(int x, int y) {
		if (this.hitTestPlayerInfo(x, y))
			return;
	}

	/**
	 * Paints the main gameplay background.
	 */
	protected void paintBackground() {
		if (super.tableState != 4) {
			ImageUtil
					.drawBackground(GameContext.lobbyImage, graphics, 0, 0,
							BaseCanvas.screenWidth, BaseCanvas.screenHeight
									- BaseCanvas.softKeyHeight);
		} else {
			ImageUtil.drawBackground(backgroundImage, graphics, 0,
					0, BaseCanvas.screenWidth, BaseCanvas.screenHeight
							- BaseCanvas.softKeyHeight);
		}
	}

	/**
	 * Paints the cards in hand for each player.
	 */
	protected void paintHands() {
		if (showPrevRound) {
			paintShowCards();
		} else {
			// Top player (partner)
			if (seatCardCounts[super.topSeat] > 0) {
				// Other seats fan out at 10 px per card, centred on the seat. For example, 12
				// cards 40 px wide start at topHandCenterX - 80.
				for (int i = 0; i < seatCardCounts[super.topSeat]; i++) {
					// Values 0 to 51 index the sprite sheet at column value % 13 and row value /
					// 13, so 27 is column 1, row 2. Values 52 and 53 use the two joker images.
					// Anchor 20 is TOP|LEFT, 36 is BOTTOM|LEFT and 6 is VCENTER|LEFT.
					if (seatCards[super.topSeat][i] < 52) {
						graphics.drawRegion(cardsImage, seatCards[super.topSeat][i] % 13
								* cardWidth, (seatCards[super.topSeat][i] / 13)
								* cardHeight, cardWidth, cardHeight, 0,
								topHandCenterX
										- (seatCardCounts[super.topSeat] * 10 + cardWidth)
										/ 2 + i * 10, topHandY, 20);
					} else if (seatCards[super.topSeat][i] == 52) {
						graphics
								.drawImage(
										backJokerImage,
										topHandCenterX
												- (seatCardCounts[super.topSeat] * 10 + cardWidth)
												/ 2 + i * 10, topHandY, 20);
					} else if (seatCards[super.topSeat][i] == 53) {
						graphics.drawImage(jokerImage, topHandCenterX
								- (seatCardCounts[super.topSeat] * 10 + cardWidth)
								/ 2 + i * 10, topHandY, 20);
					}
				}
			}

			// Right player
			int lowOffset = 15;
			if (BaseCanvas.screenClass < 3)
				lowOffset = 0;

			// The right fan is right-aligned: its last card's left edge is rightHandX - 10 -
			// cardWidth. On big screens it is lifted by 15 px.
			if (seatCardCounts[super.rightSeat] > 0) {
				for (int i = 0; i < seatCardCounts[super.rightSeat]; i++) {
					if (seatCards[super.rightSeat][i] < 52) {
						int cardY = rightHandY - lowOffset;
						graphics.drawRegion(cardsImage, seatCards[super.rightSeat][i] % 13
								* cardWidth, (seatCards[super.rightSeat][i] / 13)
								* cardHeight, cardWidth, cardHeight, 0,
								rightHandX
										- (seatCardCounts[super.rightSeat] - i) * 10
										- cardWidth, cardY, 6);
					} else if (seatCards[super.rightSeat][i] == 52) {
						int cardY = rightHandY - lowOffset;

						graphics.drawImage(backJokerImage, rightHandX
								- (seatCardCounts[super.rightSeat] - i) * 10
								- cardWidth, cardY, 6);
					} else if (seatCards[super.rightSeat][i] == 53) {
						int cardY = rightHandY - lowOffset;

						graphics.drawImage(jokerImage, rightHandX
								- (seatCardCounts[super.rightSeat] - i) * 10
								- cardWidth, cardY, 6);
					}
				}
			}

			// Left player
			if (seatCardCounts[super.leftSeat] > 0) {
				for (int i = 0; i < seatCardCounts[super.leftSeat]; i++) {
					if (seatCards[super.leftSeat][i] < 52) {
						int cardY = leftHandY + 10;
						graphics.drawRegion(cardsImage, seatCards[super.leftSeat][i] % 13
								* cardWidth, (seatCards[super.leftSeat][i] / 13)
								* cardHeight, cardWidth, cardHeight, 0,
								leftHandX + i * 10, cardY, 6);
					} else if (seatCards[super.leftSeat][i] == 52) {
						int cardY = leftHandY + 10;

						graphics.drawImage(backJokerImage, leftHandX + i * 10, cardY,
								6);
					} else if (seatCards[super.leftSeat][i] == 53) {
						int cardY = leftHandY + 10;
						graphics.drawImage(jokerImage, leftHandX + i * 10, cardY, 6);
					}
				}
			}

			// My hand
			if (seatCardCounts[super.mySeat] > 0) {
				for (int i = 0; i < seatCardCounts[super.mySeat]; i++) {
					if (seatCards[super.mySeat][i] < 52) {
						graphics.drawRegion(cardsImage, seatCards[super.mySeat][i] % 13
								* cardWidth, (seatCards[super.mySeat][i] / 13)
								* cardHeight, cardWidth, cardHeight, 0,
								bottomHandCenterX
										- (seatCardCounts[super.mySeat] * 10 + cardWidth)
										/ 2 + i * 10, bottomHandY, 36);
					} else if (seatCards[super.mySeat][i] == 52) {
						graphics
								.drawImage(
										backJokerImage,
										bottomHandCenterX
												- (seatCardCounts[super.mySeat] * 10 + cardWidth)
												/ 2 + i * 10, bottomHandY, 36);
					} else if (seatCards[super.mySeat][i] == 53) {
						graphics.drawImage(jokerImage, bottomHandCenterX
								- (seatCardCounts[super.mySeat] * 10 + cardWidth)
								/ 2 + i * 10, bottomHandY, 36);

					}
				}
			}
		}

		// On big screens each row holds up to 25 cards at 9 px spacing, centred on centerX with
		// the bottom at handBottomY; 20 cards with centerX 120 start at x 30. Cards from index 25
		// form a second row whose top sits at handBottomY - cardHeight / 2, covering the lower
		// half of the first row. Selected cards sit 8 px higher.
		if (cardTotal > 0) {
			if (BaseCanvas.screenClass >= 3) {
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
							// The cursor card gets a red frame two pixels wide, with the finger
							// image 8 px to its left, just above the card.
							graphics.setColor(0xFF0000);
							if (!super.observer && j == cursorIndex) {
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
								if (!super.observer && j == cursorIndex) {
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
							if (!super.observer && j == cursorIndex) {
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
								if (!super.observer && j == cursorIndex) {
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

		// On small screens each row holds 17 cards at 10 px spacing. Cards from index 17 go into a
		// second row 26 px lower (18 + 8), and selected ones 18 px lower, which keeps them 8 px
		// raised.
		if (cardTotal > 0) {
			if (BaseCanvas.screenClass < 3) {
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
							if (!super.observer && i == cursorIndex) {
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
								if (!super.observer && i == cursorIndex) {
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
							if (!super.observer && i == cursorIndex) {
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
								if (!super.observer && i == cursorIndex) {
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

		// In states 2 to 4 the current declaration is shown beside focusSeat, one suit icon per
		// indicatorCount. Icons come from an 18 × 20 strip at x = (3 - declaredSuit) * 18, so
		// declaredSuit 1 uses x 36. In state 2 the indicatorCard face is also fanned at that
		// seat's hand position.
		if (gameState == 2 || gameState == 3 || gameState == 4) {
			if (focusSeat == super.rightSeat) {
				for (int j = 0; j < indicatorCount; j++) {
					graphics.drawRegion(colorImage, (3 - declaredSuit) * 18, 0, 18, 20, 0,
							bottomInfoX + 18 * j, bottomInfoY, 36);
					if (gameState == 2) {
						graphics.drawRegion(cardsImage, indicatorCard % 13 * cardWidth,
								(indicatorCard / 13) * cardHeight, cardWidth,
								cardHeight, 0, rightHandX
										- (indicatorCount - j) * 10 - cardWidth,
								rightHandY, 6);
					}
				}
			}
			if (focusSeat == super.topSeat) {

				for (int j = 0; j < indicatorCount; j++) {
					graphics.drawRegion(colorImage, (3 - declaredSuit) * 18, 0, 18, 20, 0,
							topInfoX + BaseCanvas.avatarSize + 18 * j, topInfoY
									+ BaseCanvas.font.getHeight(), 20);
					if (gameState == 2) {
						graphics.drawRegion(cardsImage, indicatorCard % 13 * cardWidth,
								(indicatorCard / 13) * cardHeight, cardWidth,
								cardHeight, 0, topHandCenterX - (indicatorCount
										* 10 + cardWidth)
										/ 2 + j * 10, topHandY, 20);

					}
				}
			}
			if (focusSeat == super.leftSeat) {
				for (int j = 0; j < indicatorCount; j++) {
					graphics.drawRegion(colorImage, (3 - declaredSuit) * 18, 0, 18, 20, 0,
							rightInfoX + 18 * j, rightInfoY, 36);
					if (gameState == 2) {
						graphics.drawRegion(cardsImage, indicatorCard % 13 * cardWidth,
								(indicatorCard / 13) * cardHeight, cardWidth,
								cardHeight, 0, leftHandX + j * 10, leftHandY, 6);
					}
				}
			}
			if (focusSeat == super.mySeat) {
				for (int j = 0; j < indicatorCount; j++) {
					graphics.drawRegion(colorImage, (3 - declaredSuit) * 18, 0, 18, 20, 0,
							leftInfoX + BaseCanvas.avatarSize + 18 * j, leftInfoY, 20);
					if (gameState == 2) {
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
		graphics.drawString("现在打：" + settings.cardLabel(currentRank),
				0, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("得分：" + Integer.toString(score), 0, 18,
				Graphics.LEFT | Graphics.TOP);
		paintBottomCards();
		updateTimers();
	}

	protected void paintTableInfo() {
		if (super.tableState != 4) {
			if (GameContext.lobbyImage != null)
				graphics.drawImage(GameContext.lobbyImage, 0, 0, Graphics.LEFT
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
		if (super.rightPlayer != null) {
			// Status 6 draws that position's 32 × 32 avatarPixels instead of a sprite. A sprite
			// index picks column index % 16 and row index / 16, so 37 gives column 5, row 2.
			if (super.rightPlayer.getStatus() == 6) {
				graphics.drawRGB(avatarPixels[1], 0, 32, bottomInfoX,
						bottomInfoY, 32, 32, true);
			} else
				graphics.drawRegion(Resources.avatarImage, super.rightPlayer.getAvatarIndex() % 16
						* BaseCanvas.avatarSize, super.rightPlayer.getAvatarIndex()
						/ 16 * BaseCanvas.avatarSize, BaseCanvas.avatarSize,
						BaseCanvas.avatarSize, 0, bottomInfoX, bottomInfoY, 20);
			graphics.drawString(super.rightPlayer.getName(), BaseCanvas.screenWidth
					- BaseCanvas.font.stringWidth(super.rightPlayer.getName()),
					bottomInfoY + BaseCanvas.avatarSize, 20);
			if (turnSeat == super.rightSeat) {
				graphics.drawImage(turnMarkImage, bottomInfoX, bottomInfoY
						+ BaseCanvas.avatarSize + BaseCanvas.font.getHeight(), 20);
			}
			if (this.seatHasQuad[super.rightSeat] && gameState != 2) {
				graphics.drawImage(Resources.readyImage, bottomAvatarX, bottomAvatarY,
						20);
			}
		}// end right

		if (super.topPlayer != null) {

			if (super.topPlayer.getStatus() == 6) {
				graphics.drawRGB(avatarPixels[2], 0, 32, topInfoX, topInfoY,
						32, 32, true);
			} else
				graphics.drawRegion(Resources.avatarImage, super.topPlayer.getAvatarIndex() % 16
						* BaseCanvas.avatarSize, super.topPlayer.getAvatarIndex()
						/ 16 * BaseCanvas.avatarSize, BaseCanvas.avatarSize,
						BaseCanvas.avatarSize, 0, topInfoX, topInfoY, 20);

			if (turnSeat == super.topSeat) {
				graphics.drawImage(turnMarkImage, topInfoX, topInfoY,
						24);
			}
			graphics.drawString(super.topPlayer.getName(), topInfoX + BaseCanvas.avatarSize,
					topInfoY, 20);
			if (this.seatHasQuad[super.topSeat] && gameState != 2) {
				graphics.drawImage(Resources.readyImage, topAvatarX, topAvatarY,
						20);
			}
		}// end top

		if (super.leftPlayer != null) {
			if (this.seatHasQuad[super.leftSeat] && gameState != 2) {
				graphics.drawImage(Resources.readyImage, rightAvatarX, rightAvatarY,
						20);
			}
			if (super.leftPlayer.getStatus() == 6) {
				graphics.drawRGB(avatarPixels[3], 0, 32, rightInfoX,
						rightInfoY, 32, 32, true);
			} else
				graphics.drawRegion(Resources.avatarImage, super.leftPlayer.getAvatarIndex() % 16
						* BaseCanvas.avatarSize, super.leftPlayer.getAvatarIndex()
						/ 16 * BaseCanvas.avatarSize, BaseCanvas.avatarSize,
						BaseCanvas.avatarSize, 0, rightInfoX, rightInfoY, 20);
			if (turnSeat == super.leftSeat) {
				graphics.drawImage(turnMarkImage, rightInfoX, rightInfoY
						+ BaseCanvas.avatarSize + BaseCanvas.font.getHeight(), 20);
			}
			graphics.drawString(super.leftPlayer.getName(), rightInfoX, rightInfoY
					+ BaseCanvas.avatarSize, 20);
		}// end left
		if (super.myPlayer != null) {
			if (super.myPlayer.getStatus() == 6) {
				graphics.drawRGB(avatarPixels[0], 0, 32, leftInfoX, leftInfoY,
						32, 32, true);
			} else
				graphics.drawRegion(Resources.avatarImage, super.myPlayer.getAvatarIndex() % 16
						* BaseCanvas.avatarSize, super.myPlayer.getAvatarIndex()
						/ 16 * BaseCanvas.avatarSize, BaseCanvas.avatarSize,
						BaseCanvas.avatarSize, 0, leftInfoX, leftInfoY, 20);
			graphics.drawString(super.myPlayer.getName(), leftInfoX + BaseCanvas.avatarSize,
					leftInfoY + BaseCanvas.avatarSize - BaseCanvas.font.getHeight(), 20);
			if (turnSeat == super.mySeat) {
				if (BaseCanvas.screenClass >= 3) {
					graphics.drawImage(turnMarkImage, leftInfoX, leftInfoY,
							24);
				} else {
					graphics.drawImage(turnMarkImage, leftInfoX, leftInfoY
							+ 8, 24);
				}
			}

			if (this.seatHasQuad[super.mySeat] && gameState != 2) {
				graphics.drawImage(Resources.readyImage, leftAvatarX, leftAvatarY,
						20);
			}
		}// end me

	}

	/**
	 * Shows the 8 bottom cards in the center for a few seconds once the round
	 * has ended.
	 */
	protected void paintRevealAnimation() {
		// The bottom cards show for 3 s from the first paint in state 5. A value of 0 means not
		// started, so leaving state 5 re-arms the next reveal.
		if (gameState != 5) {
			bottomRevealStart2 = 0;
			return;
		}
		if (bottomRevealStart2 == 0) {
			bottomRevealStart2 = System.currentTimeMillis();
		}
		nowTime = System.currentTimeMillis();
		if (nowTime - bottomRevealStart2 > 3000)
			return;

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
		// Starting at -1 keeps the bottom cards hidden until they are requested, since now - (-1)
		// is over 3000. A request sets 0, so the next paint opens a fresh 3 s window.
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
		// Eight cards 10 px apart; on a screen 240 wide with 40 px cards the first starts at x 60.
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
		// Countdowns come from the time elapsed at each paint, so the timer only advances while
		// repaints happen. State 2 gives 30 s from roundStartTime. States 3 and 4 give the seat's
		// limit from turnStartTime. State 5 gives 5 s while rounds remain.
		nowTime = System.currentTimeMillis();
		long diff = 0;
		if (gameState == 2) {
			diff = (30000 + roundStartTime - nowTime);
			firstRound = false;
		} else if (gameState == 3) {
			// Limits below 30 s (state 3) or 15 s (state 4) are raised and written back into the
			// arrays. For example, a seatTimes of 20 becomes 30, making the deadline turnStartTime
			// + 30000.
			if (seatTimes[super.mySeat] < 30)
				seatTimes[super.mySeat] = 30;
			diff = (seatTimes[super.mySeat] * 1000 + turnStartTime - nowTime);
		} else if (gameState == 4) {
			if (seatLimits[super.mySeat] < 15)
				seatLimits[super.mySeat] = 15;
			diff = (seatLimits[super.mySeat] * 1000 + turnStartTime - nowTime);
		} else if (gameState == 5 && roundNo <= roundLimit) {
			diff = (5000 + turnStartTime - nowTime);
			super.currentTurn = super.mySeat;
		} else
			return;

		// Shows whole seconds left, modulo 60 and clamped at 0: 17600 ms shows 17 and an expired
		// timer shows 0. Values of 60 s or more wrap, so 75000 ms shows 15.
		int disp = (int) (diff / 1000 % 60);
		if (disp < 0)
			disp = 0;

		if (super.currentTurn == super.rightSeat)
			drawCountdown(bottomAvatarX, bottomAvatarY, disp);
		if (super.currentTurn == super.topSeat)
			drawCountdown(topAvatarX, topAvatarY, disp);
		if (super.currentTurn == super.leftSeat)
			drawCountdown(rightAvatarX, rightAvatarY, disp);
		if (super.currentTurn == super.mySeat) {
			waitCount++;
			// waitCount counts repaints during my turn. After more than three in state 4 the
			// previous-trick view closes by itself; command 1794 resets the count.
			if (gameState == 4 && waitCount > 3) {
				showPrevRound = false;
			}
			drawCountdown(leftAvatarX, leftAvatarY, disp);
		}
		if (gameState == 2 || gameState == 5) {
			drawCountdown(leftAvatarX, leftAvatarY, disp);
		}

		// Observers, and states 6 and -1, still see the countdown but never trigger automatic
		// actions.
		if (super.observer || gameState == 6 || gameState == -1)
			return;

		if (diff < 0) {

			if (gameState == 5) {
				MIDletUpgrade.sender.sendReady();
				return;
			}

			// firstCallPending lets sendCallOver go out only once. onTableSet in state 3 and reset
			// both set it again.
			if (gameState == 2 && firstCallPending) {
				MIDletUpgrade.sender.sendCallOver();
				firstCallPending = false;
				return;
			}

			if (super.currentTurn != super.mySeat)
				return;
			// The warning only appears while this seat's timeout count is below maxTimeoutCount.
			if (timeoutCounts[super.mySeat] < maxTimeoutCount) {
				StringBuffer buf = new StringBuffer();
				buf.append("!!!超时未出牌警告!!!\n");
				buf.append("注意：您超时未出牌，系统将尽量帮你出牌，现在是第[");
				buf.append(timeoutCounts[super.mySeat] + 1);
				buf.append("]次。如果超过");
				buf.append(maxTimeoutCount);
				buf.append("次（每回合），程序将退出并记作“逃跑”！");
				showMessage(buf.toString());
			}

			if (gameState == 3 && turnSeat == super.mySeat) {
				int count = 0;
				for (int j = 0; j < cardTotal; j++) {
					if (selected[j])
						count++;
				}
				// Any selection other than exactly 8 cards is replaced by the last 8 cards of the
				// hand, e.g. indices 25 to 32 of a 33-card hand.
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
			if (gameState == 4) {

				// sendTimeout goes out before the automatic play is attempted.
				MIDletUpgrade.sender.sendTimeout();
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
				if (dealer == super.mySeat) {
					// As dealer with nothing usable selected, the last card in hand is played
					// alone.
					if (count <= 0 || !HandSorter.allSameSuit(sendCards)) {
						selected = new boolean[33];
						selected[cardTotal - 1] = true;
					}
					this.playSelectedCards();
				} else {
					// silentCheck hides rule messages on the first try with the player's own
					// selection. autoSelectCards clears it before its own attempt.
					silentCheck = true;
					if (!tryPlayCards(sendCards)) {
						autoSelectCards();
					}
				}
			}
		}// end if diff<0
	}

	protected void buildMenu() {
		clearMenu();
		if (super.rightPlayer != null) {
			addMenuItem(super.rightPlayer.getName() + "的资料", 6, false);
		}
		if (super.topPlayer != null) {
			addMenuItem(super.topPlayer.getName() + "的资料", 7, false);
		}
		if (super.leftPlayer != null) {
			addMenuItem(super.leftPlayer.getName() + "的资料", 8, false);
		}
		if (super.myPlayer != null) {
			addMenuItem(super.myPlayer.getName() + "的资料", 5, false);
		}

		if (!super.observer && super.tableState != 4 && super.rightPlayer != null)
			addMenuItem("请" + super.rightPlayer.getName() + "离开", 64, false);
		if (!super.observer && super.tableState != 4 && super.topPlayer != null)
			addMenuItem("请" + super.topPlayer.getName() + "离开", 65, false);
		if (!super.observer && super.tableState != 4 && super.leftPlayer != null)
			addMenuItem("请" + super.leftPlayer.getName() + "离开", 66, false);

		if (!super.observer && super.tableState == 4 && gameState != 6 && gameState != -1) {
			addMenuItem("有事要走", 1793, false);
		}

		if (!super.observer && gameState == 4) {
			addMenuItem("上一轮", 1794, false);
		}

		if (!super.observer && (gameState == 4) && super.mySeat == turnSeat) {
			addMenuItem("查看底牌", 1795, false);
		}

		addMenuItem("帮助信息", 19, false);
		addMenuItem("系统信息", 48, false);

		if (!super.observer && super.tableState == 4 && gameState != 6 && gameState != -1
				&& (roundNo <= roundLimit || roundNo > roundLimit && gameState != 5)) {
			addMenuItem("我要退出", 20, false);
		}
		if (!super.observer
				&& (super.tableState != 4
						|| gameState == 6
						|| gameState == -1 || (roundNo > roundLimit && gameState == 5))) {
			addMenuItem("返回", 18, false);
		}
		showMenu(0, BaseCanvas.screenHeight
				- BaseCanvas.softKeyHeight);
	}

	public void startGame() {
		super.tableState = 4;
		super.stepCount = 0;
		loadPlayers();
		nowTime = System.currentTimeMillis();
		this.cursorIndex = 0;

		if (super.myPlayer != null) {
			super.myName = super.myPlayer.getName();
		}
		if (super.rightPlayer != null) {
			super.rightName = super.rightPlayer.getName();
		}
		if (super.topPlayer != null) {
			super.topName = super.topPlayer.getName();
		}
		if (super.leftPlayer != null) {
			super.leftName = super.leftPlayer.getName();
		}
		this.repaint();
		System.gc();
	}

	public void setTurnStatus(byte status) {
		super.currentTurn = status;
		if (super.observer)
			return;
		this.updateMenu();
	}

	/**
	 * Seats go round 0 to 3: rightSeat is (seat + 3) % 4, topSeat is (seat + 2) % 4 and leftSeat
	 * is (seat + 1) % 4, so seat 1 gives 0, 3 and 2. Any other value leaves the three neighbours
	 * unchanged.
	 */
	public void setSeat(byte seat) {
		super.mySeat = seat;
		if (seat == 0) {
			super.rightSeat = 3;
			super.topSeat = 2;
			super.leftSeat = 1;
		} else if (seat == 1) {
			super.rightSeat = 0;
			super.topSeat = 3;
			super.leftSeat = 2;
		} else if (seat == 2) {
			super.rightSeat = 1;
			super.topSeat = 0;
			super.leftSeat = 3;
		} else if (seat == 3) {
			super.rightSeat = 2;
			super.topSeat = 1;
			super.leftSeat = 0;
		}
	}

	protected void reset() {
		// Neighbour players and per-game counters are cleared before super.reset; gameState
		// becomes -1 and currentRank 2.
		this.seatHasQuad = new boolean[4];
		gameState = -1;
		cardTotal = 0;
		currentRank = 2;
		score = 0;
		seatCardCounts = new byte[4];
		super.rightPlayer = null;
		super.topPlayer = null;
		super.leftPlayer = null;
		firstCallPending = true;
		firstRound = true;
		super.reset();
	}

	/**
	 * Updates the soft keys for the current game state.
	 */
	protected void updateMenu() {
		// The defaults are left key 0 and right key -1. The right key then becomes 2 in state 5,
		// 12 on my burying turn, 10 on my playing turn, or 1 for observers and between games.
		setLeftKey(0);
		setRightKey(-1);

		if (super.observer) {
			setRightKey(1);
		} else if (!super.observer && gameState == 5 && super.tableState != 1
				&& super.tableState != 3) {
			setRightKey(2);
		} else if (!super.observer && gameState == 6) {
			if (tableReady && super.tableState != 1 && super.tableState != 3)
				setLeftKey(2);
			setRightKey(1);
		} else if (!super.observer && gameState == 3) {
			if (turnSeat == super.mySeat && super.currentTurn == super.mySeat)
				setRightKey(12);
		} else if (gameState == 4 && !super.observer) {
			if (super.currentTurn == super.mySeat) {
				setRightKey(10);
			} else {
				setRightKey(-1);
				return;
			}
		} else if (!super.observer && super.tableState != 4 && gameState != 5) {
			setRightKey(1);
		} else if (!super.observer && gameState == -1) {
			if (super.tableState != 1 && super.tableState != 3) {
				if (tableReady && (super.tableState == 2 || super.tableState == -1)) {
					setRightKey(2);
				} else {
					setRightKey(1);
				}
			}
		}
	}

	/**
	 * Runs on each table update: it applies the layout, sorting, preselection and timer restart
	 * for the current gameState.
	 */
	public void onTableSet() {
		silentCheck = false;
		showPrevRound = false;
		tableReady = true;
		// Above 17 cards the small-screen hand needs a second row, so the hand and my info move
		// up. These are the same values loadResources sets for small screens.
		if (cardTotal > 17 && BaseCanvas.screenClass < 3) {
			this.leftInfoY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 55 - BaseCanvas.avatarSize;
			this.bottomHandY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 58;
			this.handBottomY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 12;
			leftAvatarY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 56 - timerSize;
		}
		if (cardTotal <= 17 && BaseCanvas.screenClass < 3) {
			this.leftInfoY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 44 - BaseCanvas.avatarSize;
			this.bottomHandY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 47;
			this.handBottomY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 1;
			leftAvatarY = BaseCanvas.screenHeight - BaseCanvas.softKeyHeight - 3 - timerSize - cardHeight;
		}
		if (gameState == 2) {
			// 排序此时currentRank自己的手牌
			HandSorter.arrangeCards(hand, (byte) ((currentRank - 1) % 13), (byte) 3, cardTotal);
			if (firstRound) {
				roundStartTime = System.currentTimeMillis();
			}
			if (super.observer) {
				return;
			}
			addDealOptions();
		}
		if (gameState == 3) {
			firstCallPending = true;
			firstRound = true;
			addDealOptions();
			if (turnSeat == super.mySeat) {
				HandSorter.arrangeCards(hand, (byte) ((currentRank - 1) % 13), declaredSuit,
						cardTotal);
				HandSorter.arrangeCards(revealCards, (byte) ((currentRank - 1) % 13), declaredSuit,
						8);
				// hand and revealCards were both sorted with the same key just above, so one
				// forward pass finds the 8 bottom cards in hand order and preselects them. m stops
				// the pass after 8 matches.
				int m = 0;
				if (!super.observer) {
					for (int j = 0; j < cardTotal; j++) {
						if (m <= 7) {
							if (revealCards[m] == hand[j]) {
								selected[j] = true;
								m = m + 1;
							}
						}
					}

					showMessage("点clear键收回所有底牌！");
				}
			} else {
				showMessage("等待庄家埋底牌！");
			}

		}
		if (gameState == 4) {
			if (!super.observer && super.currentTurn == super.mySeat
					&& super.mySeat != dealer) {
				autoSelectBottom();
				// When the dealer's play is as long as my whole hand there is nothing to choose,
				// so the whole hand is played at once.
				if (this.seatCardCounts[this.dealer] == this.cardTotal) {
					tryPlayCards(hand);
				}
			}
		}
		if (gameState == -1) {
			if (gameState == 6) {
				this.seatCardCounts = new byte[4];
			}
		}

		// Every table update restarts the turn countdown.
		turnStartTime = System.currentTimeMillis();
		updateMenu();
	}

	/** Offers the suits the player may call. */
	private void addDealOptions() {
		clearActionMenu();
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
		if (gameState == 2)
			showMenu(0, 0);
	}

	/**
	 * Counts again right before sending, because canOfferSuit checks for other suits leave their
	 * cards in suitBuf. suitBuf[0] is the first matching card.
	 */
	private void requestSquare() {
		byte count = (byte) countSuitCards((byte) 0);
		MIDletUpgrade.sender.sendCall(count, suitBuf[0]);

	}

	private void requestPlum() {
		byte count = (byte) countSuitCards((byte) 1);
		MIDletUpgrade.sender.sendCall(count, suitBuf[0]);

	}

	private void requestHeart() {
		byte count = (byte) countSuitCards((byte) 2);
		MIDletUpgrade.sender.sendCall(count, suitBuf[0]);

	}

	private void requestSpade() {
		byte count = (byte) countSuitCards((byte) 3);
		MIDletUpgrade.sender.sendCall(count, suitBuf[0]);

	}

	/**
	 * Returns true if the player can call the suit
	 */
	public boolean canOfferSuit(byte suit) {
		// Decides whether calling suit is allowed; calls are only allowed in state 2.
		// countSuitCards runs first and refills suitBuf even when the answer is false.
		int count = countSuitCards(suit);
		if (gameState != 2)
			return false;
		if (count == 0)
			return false;

		// With no declaration yet (declaredSuit -1), any suit held may be called.
		if (declaredSuit == -1)
			return true;
		else if (focusSeat == super.mySeat) {
			// The seat holding the current declaration may only repeat the same suit, and only
			// with more cards.
			if (suit != declaredSuit)
				return false;
			else if (count > indicatorCount)
				return true;
		} else {
			// Other seats need more cards than indicatorCount. On a tie, only a seat placed at or
			// before focusSeat in seatOrder may call, and only its own seatBase suit.
			if (count > indicatorCount)
				return true;
			else if (count == indicatorCount) {
				byte focalPoint = -1;
				byte position = -1;
				for (byte i = 0; i < 4; i++) {
					if (seatOrder[i] == focusSeat)
						focalPoint = i;
					if (seatOrder[i] == super.mySeat)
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
		// Counts cards of suit whose value % 13 equals (currentRank - 1) % 13; for example,
		// currentRank 5 matches values with remainder 4. suitBuf has two slots, so at most two
		// such cards per suit are expected.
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
	 * Copies selected cards into selectedBuf in hand order. On finding a ninth it returns 9 at
	 * once, so selectedBuf never takes more than 8 cards and the caller's test for 8 rejects the
	 * larger selection.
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
		return GameContext.roomManager.getPlayer(roomId, seat).getName();
	}

	public void setScore(int seat, int score) {
		scores[seat] = score;
	}

	public void setCardTotal(byte cardTotal) {
		this.cardTotal = cardTotal;
	}

	/**
	 * Call setCardTotal first, because cardTotal sizes the new hand and limits the copy.
	 */
	public void setHandCards(byte[] bytes, int offset) {
		this.hand = new byte[cardTotal];
		System.arraycopy(bytes, offset, this.hand, 0, cardTotal);
	}

	/**
	 * Sets the cards a seat played in the previous trick.
	 */
	public void setShowCards(int seat, byte[] bytes, int offset, byte cardTotal) {
		// showCount is shared by all four seats, so the last call sets how many cards
		// paintShowCards draws for every seat.
		this.showCount = cardTotal;
		System.arraycopy(bytes, offset, seatShowCards[seat], 0, cardTotal);
	}

	/**
	 * seatCardCounts is not changed here; the caller must keep it in step.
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
	 * Checks a play that follows the lead against seatCards[dealer], then sends it. The outgoing
	 * layout is [0] shape flags (bits 4, 1 and 16, taken from playFlags as they are matched), [1]
	 * suit, [2] count and [3..] the cards. On any rule failure it returns false and neither sends
	 * nor changes the hand. While silentCheck is set its messages are hidden, so the timeout path
	 * can retry through autoSelectCards.
	 */
	private boolean tryPlayCards(byte[] cards) {
		String inv = null;
		byte[] playedCopy = new byte[cards.length + 3];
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
		// The play must have exactly as many cards as the dealer's seat shows, e.g. a 4-card lead
		// rejects 3 or 5 cards.
		if (seatCardCounts[dealer] != cards.length) {
			if (!silentCheck)
				showMessage("你出的张数不对!");
			return false;
		}
		byte[] cardsCopy = cards;
		// temp holds my cards of the followed suit. Matched pairs are cut from it below, so it
		// only ever holds cards not yet matched.
		byte[] temp = cardsOfSuit(trumpSuit);
		boolean sameSuit = HandSorter.allSameSuit(cardsCopy);
		byte suit = HandSorter.effectiveSuit(cards[0]);

		// Holding some of the suit, but fewer cards than needed, means every one of them must be
		// in the play. Such a play goes out as suit 5 with no shape flags.
		if (temp.length < seatCardCounts[dealer] && temp.length > 0) {
			// 该花色张数不够时，必须把该花色全部出完
			playedCopy[1] = 5;
			playedCopy[0] = 0;
			if (isAllSuit(trumpSuit, cards)) {
				playedCopy[2] = (byte) cards.length;
				System.arraycopy(cards, 0, playedCopy, 3, cards.length);
				MIDletUpgrade.sender.sendPlay(playedCopy);
				removeCards(cards);
				return true;
			}
			if (!silentCheck)
				showMessage("你还有" + inv + "必须出" + inv + "！");
			return false;
		}
		// With none of the suit, any cards go out as suit 5. The exception is a single-suit play
		// of effective suit 4, which is checked further below as suit 4.
		if (temp.length == 0) {// 没有该花色
			if (suit != 4 || !sameSuit) {
				playedCopy[1] = 5;
				playedCopy[0] = 0;
				playedCopy[2] = (byte) cards.length;
				System.arraycopy(cards, 0, playedCopy, 3, cards.length);
				MIDletUpgrade.sender.sendPlay(playedCopy);
				removeCards(cards);
				return true;
			}
			// This writes the trumpSuit field itself, so later checks and autoSelectCards also see
			// 4.
			trumpSuit = 4;
		} else if (suit != trumpSuit || !sameSuit) {
			if (!silentCheck)
				showMessage("你还有" + inv + "必须出" + inv + "！");
			return false;
		}

		playedCopy[1] = trumpSuit;
		playedCopy[0] = 0;
		// 保留一个庄家出牌的副本
		byte[] dealerCardsCopy = new byte[seatCardCounts[dealer]];
		System.arraycopy(seatCards[dealer], 0, dealerCardsCopy, 0,
				seatCardCounts[dealer]);

		// HandSorter reports its last match through the shared pairIndex and pairLength. Read each
		// one right after its own findPairRun or hasPair call, because any HandSorter call in
		// between overwrites them.
		if ((playFlags & 4) != 0) {
			// For each run of pairs in the dealer's play, a run of the same length held among my
			// suit cards must be answered by one in the play. Matched cards are cut from all three
			// arrays so no pair is counted twice.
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
					cardsCopy = HandSorter.removeRange(cardsCopy, HandSorter.pairIndex, pairs * 2);
					dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, dPairIndex,
							pairs * 2);
					playedCopy[0] |= 4;
					if (!allTwos) {
						if (!silentCheck) {
							showMessage("你必须出" + inv + "两拖！");
						}
						return false;
					}
				}
				// If no equal run is held, the dealer's run length is split into the longest
				// shorter runs held, then into single pairs. For example, a 3-pair run met by a
				// held 2-pair run and one more pair needs both in the play. Once my suit cards
				// hold no more pairs, the whole check ends.
				if (thrown) {
					int remaining = dPairLength;
					int pairs = dPairLength;
					while (remaining > 1 && pairs > 1) {
						if (!HandSorter.findPairRun(temp, pairs)) {
							pairs--;
							continue;
						}
						temp = HandSorter.removeRange(temp, HandSorter.pairIndex, pairs * 2);
						if (!HandSorter.findPairRun(cardsCopy, pairs)) {
							if (!silentCheck) {
								showMessage("你必须出" + inv + "两拖！");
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
					for (; remaining > 0; remaining--) {
						if (!HandSorter.hasPair(temp)) {
							break outer;
						}
						temp = HandSorter.removeRange(temp, HandSorter.pairIndex, 2);
						if (!HandSorter.hasPair(cardsCopy)) {
							if (!silentCheck) {
								showMessage("你必须出" + inv + "对！");
							}
							return false;
						}
						cardsCopy = HandSorter.removeRange(cardsCopy, HandSorter.pairIndex, 2);
						dealerCardsCopy = HandSorter.removeRange(dealerCardsCopy, dPairIndex, 2);
					}
				}
			}
		}

		// Each pair led must be answered by a pair while my remaining suit cards still contain
		// one. After that the rest may be singles.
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
					showMessage("你必须出" + inv + "对！");
				}
				return false;
			}
		}
		// Bit 16 is passed on only when played cards are left over after all pair matching.
		if ((playFlags & 16) != 0 && cardsCopy.length > 0) {
			playedCopy[0] |= 16;
		}

		playedCopy[2] = (byte) cards.length;
		System.arraycopy(cards, 0, playedCopy, 3, cards.length);
		MIDletUpgrade.sender.sendPlay(playedCopy);
		removeCards(cards);
		return true;
	}

	/**
	 * 从手牌中移除已打出的牌并刷新显示
	 */
	private void removeCards(byte[] cards) {

		if (cards.length > 0) {
			// Copying the played cards into my seat row makes them show as my part of the trick on
			// the next paint.
			setSeatCards(super.mySeat, cards, 0, (byte) cards.length);
			seatCardCounts[super.mySeat] = (byte) cards.length;
			// The hand is rebuilt from the unselected cards, so at this point selected must mark
			// exactly the played cards.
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

		// An emptied hand leaves cursorIndex at -1.
		if (this.cursorIndex >= cardTotal) {
			this.cursorIndex = cardTotal - 1;
		}

		// Clearing currentTurn ends the local turn until setTurnStatus sets it again, so the
		// timeout play in updateTimers cannot fire a second time.
		super.currentTurn = -1;
		this.selected = new boolean[33];
		updateMenu();
		this.repaint();
	}

	// 取8张底牌
	private void removeSelected(byte[] cards) {

		// The rest of the hand is rebuilt into cardTotal - 8 slots from the unselected cards, so
		// exactly 8 cards must be selected; submitEightCards checks this before calling.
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

		if (this.cursorIndex >= cardTotal) {
			this.cursorIndex = cardTotal - 1;
		}

		super.currentTurn = -1;
		this.selected = new boolean[33];
		updateMenu();
		this.repaint();
	}

	public void onMenuResult(int kind, int value) {
		// Kind 1 answers with 1 for both values; kind 2 either leaves or resets the screen.
		if (kind == 1 && value == 1) {
			MIDletUpgrade.sender.sendAnswer((byte) 1);
		} else if (kind == 1 && value == 2) {
			MIDletUpgrade.sender.sendAnswer((byte) 1);
		} else if (kind == 2 && value == 1) {
			MIDletUpgrade.sender.sendLeave();
		} else if (kind == 2 && value == 2) {
			MIDletUpgrade.gameScreen.reset();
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

	/**
	 * Builds a play from my cards of the followed suit and hands it to tryPlayCards, which still
	 * checks and sends it. With too few of the suit, all of them are taken and the count is filled
	 * with cards from the end of the hand. Otherwise runs and pairs are matched first and the rest
	 * is taken from the end of temp.
	 */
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
			int j = temp.length - 1;
			for (int i = 0; i < cardTotal; i++) {
				if (j >= 0 && temp[j] == hand[i]) {
					selected[i] = true;
					j--;
				}
			}
			System.arraycopy(temp, 0, cards, 0, temp.length);
			// 选择非同花牌,从小到大
			byte[] maxCards = new byte[len];
			// maxCards is filled from its end while the hand is walked from its end, so the extra
			// cards keep hand order.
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
				while (HandSorter.findPairRun(dealerCardsCopy, 255)) {
					int dPairLength = HandSorter.pairLength;
					int dPairIndex = HandSorter.pairIndex;
					// 在同花中查找
					if (!HandSorter.findPairRun(temp, 255)) {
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

			// Remaining slots are filled from the end of temp. For example, 2 open slots with a
			// temp of 5 take temp[4] and then temp[3].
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
			// After sorting with the hand's key, one forward pass over hand can mark each chosen
			// card.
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
	 * Preselects a suggested follow without sending it. hand[cursorIndex] is read below, so the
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
		// If the cursor rests on another suit, it moves to the last card of the followed suit.
		if (temp.length > 0 && HandSorter.effectiveSuit(hand[cursorIndex]) != trumpSuit) {
			// 把光标移到一张该花色的牌上
			for (int i = cardTotal - 1; i >= 0; i--) {
				if (HandSorter.effectiveSuit(hand[i]) == trumpSuit) {
					cursorIndex = i;
					break;
				}
			}
		}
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
				while (HandSorter.findPairRun(dealerCardsCopy, 255)) {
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
							break;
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
		// restartCounts allows one leave request per seat.
		if (!super.observer && super.tableState == 4 && restartCounts[super.mySeat] <= 0) {
			MIDletUpgrade.sender.sendLeaveRequest();
			restartCounts[super.mySeat]++;
		}
	}

	protected boolean hitTestPlayerInfo(int x, int y) {
		if (super.rightPlayer != null && x >= bottomInfoX
				&& x <= bottomInfoX + BaseCanvas.avatarSize && y >= bottomInfoY
				&& y <= bottomInfoY + BaseCanvas.avatarSize) {
			clearMenu();
			addMenuItem("与" + super.rightPlayer.getName() + "对话", 69, false);
			addMenuItem(super.rightPlayer.getName() + "的资料", 6, false);
			if (!super.observer && super.tableState != 4)
				addMenuItem("请" + super.rightPlayer.getName() + "离开", 64, false);
			showMenu(x, y);
			return true;
		} else if (super.topPlayer != null && x >= topInfoX
				&& x <= topInfoX + BaseCanvas.avatarSize && y >= topInfoY
				&& y <= topInfoY + BaseCanvas.avatarSize) {
			clearMenu();
			addMenuItem("与" + super.topPlayer.getName() + "对话", 70, false);
			addMenuItem(super.topPlayer.getName() + "的资料", 7, false);
			if (!super.observer && super.tableState != 4)
				addMenuItem("请" + super.topPlayer.getName() + "离开", 65, false);
			showMenu(x, y);
			return true;
		} else if (super.leftPlayer != null && x >= rightInfoX
				&& x <= rightInfoX + BaseCanvas.avatarSize && y >= rightInfoY
				&& y <= rightInfoY + BaseCanvas.avatarSize) {
			clearMenu();
			addMenuItem("与" + super.leftPlayer.getName() + "对话", 71, false);
			addMenuItem(super.leftPlayer.getName() + "的资料", 8, false);
			if (!super.observer && super.tableState != 4)
				addMenuItem("请" + super.leftPlayer.getName() + "离开", 66, false);
			showMenu(x, y);
			return true;
		} else if (super.myPlayer != null && x >= leftInfoX
				&& x <= leftInfoX + BaseCanvas.avatarSize && y >= leftInfoY
				&& y <= leftInfoY + BaseCanvas.avatarSize) {
			clearMenu();
			if (super.observer) {
				addMenuItem("与" + super.myPlayer.getName() + "对话", 69, false);
			}
			addMenuItem(super.myPlayer.getName() + "的资料", 5, false);
			showMenu(x, y);
			return true;
		}
		return false;
	}

	private void paintShowCards() {
		if (showCount == 0)
			return;
		for (int i = 0; i < showCount; i++) {
			if (seatShowCards[super.topSeat][i] < 52) {
				graphics.drawRegion(cardsImage, seatShowCards[super.topSeat][i] % 13
						* cardWidth, (seatShowCards[super.topSeat][i] / 13)
						* cardHeight, cardWidth, cardHeight, 0, topHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10, topHandY,
						20);
			} else if (seatShowCards[super.topSeat][i] == 52) {
				graphics.drawImage(backJokerImage, topHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10, topHandY,
						20);
			} else if (seatShowCards[super.topSeat][i] == 53) {
				graphics.drawImage(jokerImage, topHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10, topHandY,
						20);

			}

		}
		// Right player
		int lowOffset = 15;
		if (BaseCanvas.screenClass < 3)
			lowOffset = 0;
		for (int i = 0; i < showCount; i++) {
			if (seatShowCards[super.rightSeat][i] < 52) {
				graphics.drawRegion(cardsImage, seatShowCards[super.rightSeat][i] % 13
						* cardWidth, (seatShowCards[super.rightSeat][i] / 13)
						* cardHeight, cardWidth, cardHeight, 0,
						rightHandX - (showCount - i) * 10 - cardWidth,
						rightHandY - lowOffset, 6);
			} else if (seatShowCards[super.rightSeat][i] == 52) {
				graphics.drawImage(backJokerImage, rightHandX
						- (showCount - i) * 10 - cardWidth, rightHandY
						- lowOffset, 6);
			} else if (seatShowCards[super.rightSeat][i] == 53) {
				graphics.drawImage(jokerImage, rightHandX
						- (showCount - i) * 10 - cardWidth, rightHandY
						- lowOffset, 6);

			}

		}
		// Left player
		for (int i = 0; i < showCount; i++) {
			if (seatShowCards[super.leftSeat][i] < 52) {
				graphics.drawRegion(cardsImage, seatShowCards[super.leftSeat][i] % 13
						* cardWidth, (seatShowCards[super.leftSeat][i] / 13)
						* cardHeight, cardWidth, cardHeight, 0, leftHandX
						+ i * 10, leftHandY + 10, 6);
			} else if (seatShowCards[super.leftSeat][i] == 52) {
				graphics.drawImage(backJokerImage, leftHandX + i * 10, leftHandY
						+ 10, 6);
			} else if (seatShowCards[super.leftSeat][i] == 53) {
				graphics.drawImage(jokerImage, leftHandX + i * 10, leftHandY
						+ 10, 6);

			}

		}
		// My hand
		for (int i = 0; i < showCount; i++) {
			if (seatShowCards[super.mySeat][i] < 52) {
				graphics.drawRegion(cardsImage, seatShowCards[super.mySeat][i] % 13
						* cardWidth, (seatShowCards[super.mySeat][i] / 13)
						* cardHeight, cardWidth, cardHeight, 0,
						bottomHandCenterX - (showCount * 10 + cardWidth)
								/ 2 + i * 10, bottomHandY, 36);
			} else if (seatShowCards[super.mySeat][i] == 52) {
				graphics.drawImage(backJokerImage, bottomHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10,
						bottomHandY, 36);
			} else if (seatShowCards[super.mySeat][i] == 53) {
				graphics.drawImage(jokerImage, bottomHandCenterX
						- (showCount * 10 + cardWidth) / 2 + i * 10,
						bottomHandY, 36);

			}

		}

	}

}
