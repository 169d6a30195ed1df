/*
 * Draws and runs a three-seat Landlord card table on a MIDP canvas. It loads the card sheet and
 * icons, fixes a screen layout, paints cards, avatars, timers and the result box each frame, and
 * turns key presses, taps and timeouts into plays or bids sent through
 * MIDletLandlord.netSendThread. Table data arrives through the public setters and onTurnChanged,
 * which fill the fields the painting methods read. Seat numbers 0..2 index every per-seat array,
 * and side, otherSide (drawn on the left) and sideIndex (drawn on the right) are set together by
 * setSide. handState selects the phase (2 bidding, 3 playing, 4 result), and the play to beat
 * lives in lastSuit, lastValue and lastCount, kept by recordLastPlay and cleared by onReset.
 */
package com.valsaren.j2me.landlord;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.Utils;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 斗地主牌桌画布
 */
public class LandlordTableCanvas extends BasicGameCanvas {

    // 每张牌：0 编号，1 牌值，2/3 在牌图中的位置
    protected short[][] cardTable = new short[55][4];
    /**
     * The seat drawn with seatImage; -1 means none.
     */
    public byte focusSeat = -1;
    /**
     * Index into handCards of the card that gets the frame and finger marker. Key and tap handlers
     * move it, and setHandCards and sendPlay pull it back to the last card when the hand shrinks.
     */
    private int cardCursor = 0;
    /**
     * Cards last shown for the left seat (otherSide), drawn as a row centred at one third of the
     * screen width.
     */
    private byte[] leftCards;
    /**
     * Cards last shown for the right seat (sideIndex), drawn as a row centred at two thirds of the
     * screen width.
     */
    private byte[] upperCards;
    /**
     * Cards the local seat last played. sendPlay fills it, and onTurnChanged empties it when a new
     * play turn starts for this seat.
     */
    private byte[] playedCards;
    /**
     * Left opponent's hand. Large screens draw it as a vertical column of overlapping cards; small
     * ones show only a "[n张]" count. setLeftHand turns out-of-range ids into 54, the face-down
     * card.
     */
    private byte[] leftHand;
    /**
     * Right opponent's hand, handled like leftHand but drawn at rightColumnX.
     */
    private byte[] rightHand;
    /**
     * The local seat's hand, in the order CardParser.sortCards leaves it; selected and cardCursor
     * both index into it.
     */
    private byte[] handCards;
    /**
     * Cards in the top row. drawSprites writes 54 (face down) into any entry that is negative, and
     * into every entry while bidging is under way; it writes into the array itself.
     */
    private byte[] topCards;
    /**
     * Parallel to handCards: true lifts the card 10 pixels and puts it in the next play. Twenty
     * slots cover the largest hand setHandCards builds (17 plus 3).
     */
    private boolean[] selected = new boolean[20];
    /**
     * Candidate plays from CardParser.selectCards, computed on the first hint key press. Any
     * change of the play to beat, any send and any clear set it back to null, so the next press
     * recomputes it.
     */
    private byte[][] hintSequences = null;
    /**
     * Next entry of hintSequences to show; it wraps to 0 past the end or at the first null entry.
     */
    private int hintIndex = 0;
    /**
     * Per-seat flags where 1 draws the ready mark. initPlayers sets them for players whose flags
     * equal 4, and checkReadyState reads them.
     */
    public byte[] seatReady = new byte[3];
    /**
     * Per-seat flags where 1 draws passImage at the seat's timer spot, except while that seat is
     * the one acting.
     */
    public byte[] seatPassed = new byte[3];
    /**
     * Per-seat flags drawn as alertImage during play (handState 3). setSeatAlerts replaces the
     * whole array.
     */
    private byte[] seatAlert = new byte[3];
    /**
     * Per-seat bids shown while bidding: 0 draws passImage, a positive value draws "n分", and a
     * negative value draws nothing.
     */
    private byte[] seatBids = new byte[3];
    /**
     * Per-seat scores listed in the result box, indexed by seat number like the other seat arrays.
     */
    public int[] seatScores = new int[3];
    /**
     * Highest entry of seatBids, never below 0. It limits the bids onTurnChanged offers and is
     * shown as the base score.
     */
    public byte maxBid;
    /**
     * Shown with the base score beside the hand and in the result box; setMultiplier sets it.
     */
    public int multiplier;
    /**
     * Seat that leads the trick. With roundPhase 0, a pendingAction equal to it means that seat
     * must play and may not pass.
     */
    public byte leadSeat;
    /**
     * 0 while a trick is being led; any other value means there is a previous play to beat. That
     * changes how the hint key, the play timeout and the play checks behave.
     */
    public byte roundPhase;
    /**
     * On the timeout that makes timeoutCount equal to this value, the warning text is not shown.
     */
    public byte maxTimeouts = 3;
    /**
     * Play timeouts of the local seat, cleared by resetGame.
     */
    public byte timeoutCount = 0;
    /**
     * Hand phase: 2 bidding, 3 playing, 4 showing the result. It is -1 after construction and 85
     * after returnToMenu, and the painting code acts on neither value.
     */
    protected byte handState = -1;
    /**
     * Type of the play to beat, -1 when there is none. Types 1 and 0 show bombImage;
     * recordLastPlay sets how types replace each other.
     */
    private byte lastSuit = -1;
    /**
     * Value of the play to beat, compared with the cardValue CardParser gives a new play.
     */
    private byte lastValue = -1;
    /**
     * Card count of the play to beat. A follow of the same type must have the same count.
     */
    private byte lastCount = -1;
    protected boolean paused = false;
    /**
     * True during the 20-second start countdown that checkReadyState arms once both opponents are
     * ready.
     */
    private boolean countdownActive;
    /**
     * Top-left of the opponents' hand columns. The x values are fixed in loadImages2; the y values
     * are recomputed every frame to centre each column vertically.
     */
    private int leftColumnX;
    private int leftColumnY;
    private int rightColumnX;
    private int rightColumnY;
    /**
     * Left x of the local hand. drawSprites recomputes it, and onPointerReleased reuses it so taps
     * land on the cards where they were drawn.
     */
    private int handStartX;
    /**
     * Top y of unselected hand cards; selected ones are drawn 10 pixels higher.
     */
    private int handY;
    /**
     * leftCardsX, upperCardsX and playedCardsX are recomputed every frame from the card count.
     * Their y values and the top-row position are fixed in loadImages2.
     */
    private int leftCardsX;
    private int leftCardsY;
    private int upperCardsX;
    private int upperCardsY;
    private int playedCardsX;
    private int playedCardsY;
    private int topRowX;
    private int topRowY;
    /**
     * waitTextX centres the waiting text. bottomY is the text line just above the soft-key bar and
     * also the lowest edge allowed for the result box.
     */
    private int waitTextX;
    private int bottomY;
    /**
     * Card size, taken from the card back image. cardTable's sheet offsets are multiples of it,
     * and most layout positions depend on it.
     */
    private int cardWidth;
    private int cardHeight;
    /**
     * Spots where the countdown, pass mark, bid and alert of the left, right and local seats are
     * drawn.
     */
    protected int leftTimerX;
    protected int leftTimerY;
    protected int rightTimerX;
    protected int rightTimerY;
    protected int selfTimerX;
    protected int selfTimerY;
    /**
     * Avatar positions. handleAvatarTap hit-tests against the same values that updateState draws
     * with.
     */
    protected int leftAvatarX;
    protected int rightAvatarX;
    protected int selfAvatarX;
    protected int leftAvatarY;
    protected int rightAvatarY;
    protected int selfAvatarY;
    /**
     * Extra downward shift of the local avatar on large screens before play. It is kept in a field
     * so handleAvatarTap tests the same rectangle updateState drew.
     */
    private int avatarOffsetY = 0;
    /**
     * Vertical step between cards in the opponents' hand columns.
     */
    private final int lineHeight4 = 9;
    /**
     * Horizontal step between overlapping cards in hands and played rows. loadImages2 sets it to a
     * twentieth of the screen width, capped at 10.
     */
    private int cardSpacing = 8;
    /**
     * Negative overlap added to cardWidth to step the three top-row cards. It becomes -40 on small
     * screens unless the simplified version puts it back to -20.
     */
    private int cardOverlap = -20;
    /**
     * Width of "[20张]", used to right-align the right opponent's card count.
     */
    private int countTextWidth;
    /**
     * Milliseconds allowed to bid; drawTimers also uses this limit during the result phase.
     */
    protected int bidTimeout = 30000;
    /**
     * Milliseconds allowed for one play turn.
     */
    protected int turnTimeout = 60000;
    /**
     * Start of the current countdown; drawTimers computes the time left as limit + turnStart −
     * now.
     */
    public long turnStart;
    public long now;
    /**
     * Time the result box first appeared, or 0 when it is not showing. The box stays for three
     * seconds after this time.
     */
    public long resultStart;
    /**
     * Sheet holding the card faces in rows of 13 cells, addressed through cardTable columns 2 and
     * 3.
     */
    private Image cardSheet;
    private Image cardBack;
    /**
     * jokerImage draws value 15, bigJokerImage value 14, and cardBack value 0, in place of a sheet
     * cell.
     */
    private Image jokerImage;
    private Image bigJokerImage;
    /**
     * Scratch slot for the special image the current card needs; null means the card is cut from
     * cardSheet.
     */
    private Image tmpImage;
    private Image passImage;
    private Image alertImage;
    private Image fingerImage;
    private Image bombImage;
    private Image background;
    public Image waitImage;
    /**
     * Classpath folder of the images. The card images come from its "big/" or "small/" subfolder,
     * chosen by MainMidlet.simplifiedVersion.
     */
    private String imageDir = "/com/valsaren/j2me/landlord/image/";

    /**
     * Loads images and layout, then resets the table state. A load failure is reported, and
     * construction goes on with whatever did load.
     */
    public LandlordTableCanvas() {
        try {
            this.loadImages2();
        } catch (Exception e) {
            Utils.reportExceptionWithContext("LandlordGameCanvas", e);
        } catch (Error e) {
            Utils.reportFatalError("LandlordGameCanvas", e);
        }

        this.resetGame();
    }

    /**
     * Loads each image only while its field is still null, so a repeat call reloads only what is
     * missing. It then builds cardTable and every fixed layout position from the card size, screen
     * size, font and bar height. The card size must be read before the table loop, because the
     * sheet offsets are multiples of it.
     */
    private void loadImages2() throws Exception {
        if (this.cardSheet == null) {
            // Runs the collector before the large card images are loaded.
            System.gc();
            String sizeDir = "big/";
            if (MainMidlet.simplifiedVersion) {
                sizeDir = "small/";
            }

            this.cardSheet = Utils.loadImage(this.imageDir + sizeDir + "pk.png");
            this.cardBack = Utils.loadImage(this.imageDir + sizeDir + "pk_bg.png");
            this.jokerImage = Utils.loadImage(this.imageDir + sizeDir + "joker.png");
            this.bigJokerImage = Utils.loadImage(this.imageDir + sizeDir + "bjoker.png");
            if (this.cardBack != null) {
                this.cardWidth = this.cardBack.getWidth();
                this.cardHeight = this.cardBack.getHeight();
            }
        }

        if (this.passImage == null) {
            this.passImage = Utils.loadImage(this.imageDir + "pass.png");
        }

        if (this.alertImage == null) {
            this.alertImage = Utils.loadImage(this.imageDir + "alert.png");
        }

        if (this.fingerImage == null) {
            this.fingerImage = Utils.loadImage(this.imageDir + "finger.png");
        }

        if (this.bombImage == null) {
            this.bombImage = Utils.loadImage(this.imageDir + "bomb.png");
        }

        if (this.waitImage == null) {
            this.waitImage = Utils.loadImage(this.imageDir + "wait.png");
        }

        if (this.background == null) {
            this.background = Utils.loadImage(this.imageDir + "bg.png");
        }

        // Maps each of the 55 card ids to a rank value. Within a row of 13, column 0 gets 12,
        // column 1 gets 13, and column k from 2 up gets k − 1. Ids 52, 53 and 54 are then
        // overridden with 14, 15 and 0. Example: id 28 is column 2 of row 2, so it gets value 1
        // and sheet offset (2·cardWidth, 2·cardHeight).
        for(byte card = 0; card < 55; ++card) {
            int value;
            if (card % 13 == 0) {
                value = 12;
            } else if (card % 13 == 1) {
                value = 13;
            } else {
                value = 1 + card % 13 - 2;
            }

            if (card == 52) {
                value = 14;
            }

            if (card == 53) {
                value = 15;
            }

            // Value 0 is what drawSprites draws with cardBack, and the setters write id 54 in
            // place of any id they cannot look up.
            if (card == 54) {
                value = 0;
            }

            this.cardTable[card][0] = (short)card;
            this.cardTable[card][1] = (short)((byte)value);
            this.cardTable[card][2] = (short)(card % 13 * this.cardWidth);
            this.cardTable[card][3] = (short)(card / 13 * this.cardHeight);
        }

        if (BaseCanvas.screenLevel < 3) {
            this.cardOverlap = -40;
        }

        // This check comes after the screen-level rule, so the simplified version always ends with
        // -20.
        if (MainMidlet.simplifiedVersion) {
            this.cardOverlap = -20;
        }

        // Example: a 240-pixel-wide screen gives 12, capped to 10; a 176-pixel screen gives 8.
        this.cardSpacing = BaseCanvas.screenWidth / 20;
        if (this.cardSpacing > 10) {
            this.cardSpacing = 10;
        }

        // Each timer spot is made wide enough for the clock or the pass image, whichever is wider,
        // since both are drawn in the same place.
        int timerWidth = BasicGameCanvas.timerX;
        if (timerWidth < this.passImage.getWidth()) {
            timerWidth = this.passImage.getWidth();
        }

        this.leftTimerX = 5;
        this.leftTimerY = BaseCanvas.iconSize + 15;
        this.rightTimerX = BaseCanvas.screenWidth - timerWidth - 5;
        this.rightTimerY = BaseCanvas.iconSize + BaseCanvas.fontHeight + 5;
        this.selfTimerX = BaseCanvas.screenWidth - timerWidth - 5;
        // The local timer sits above the hand and one text line, measured up from the soft-key
        // bar.
        this.selfTimerY = BaseCanvas.screenHeight - BaseCanvas.barHeight - this.cardHeight - BaseCanvas.fontHeight - 10;
        // If the local timer would sit 20 or more pixels above the right timer, it is moved down
        // 30 pixels.
        if (this.selfTimerY <= this.rightTimerY - 20) {
            this.selfTimerY += 30;
        }

        this.leftAvatarX = 5;
        this.leftAvatarY = 5;
        this.rightAvatarX = BaseCanvas.screenWidth - BaseCanvas.iconSize - 5;
        this.rightAvatarY = 5;
        // The local avatar is placed right of the base score and multiplier text drawn at
        // cardWidth + 5. That text's width is measured with a two-digit sample.
        this.selfAvatarX = this.cardWidth + 5 + BaseCanvas.font.stringWidth("倍数：00") + 2;
        this.selfAvatarY = BaseCanvas.screenHeight - BaseCanvas.barHeight - this.cardHeight - BaseCanvas.iconSize - 2;
        // Small screens put the local avatar at the left edge, directly above the soft-key bar.
        if (BaseCanvas.screenLevel < 3) {
            this.selfAvatarX = 2;
            this.selfAvatarY = BaseCanvas.screenHeight - BaseCanvas.barHeight - BaseCanvas.iconSize;
        }

        this.leftColumnX = 1;
        this.rightColumnX = BaseCanvas.screenWidth - this.cardWidth - 1;
        this.handY = BaseCanvas.screenHeight - BaseCanvas.barHeight - this.cardHeight - 1;
        this.leftCardsY = BaseCanvas.iconSize + 5;
        // The right seat's played row sits below the left seat's row: 20 pixels lower on large
        // screens, 10 on small ones.
        if (BaseCanvas.screenLevel > 2) {
            this.upperCardsY = this.leftCardsY + 20;
        } else {
            this.upperCardsY = this.leftCardsY + 10;
        }

        // The local played row sits one card and one text line above the hand. It moves down 30
        // pixels if it would reach the right seat's row, and small screens add 10 more.
        this.playedCardsY = this.handY - this.cardHeight - BaseCanvas.fontHeight - 5;
        if (this.playedCardsY <= this.upperCardsY) {
            this.playedCardsY += 30;
        }

        if (BaseCanvas.screenLevel < 3) {
            this.playedCardsY += 10;
        }

        // Centres three overlapped cards. Example: cardWidth 40 and overlap -20 give a row 3·40 −
        // 40 = 80 wide, so on a 240-pixel screen topRowX is 80.
        this.topRowX = (BaseCanvas.screenWidth - (this.cardWidth * 3 + 2 * this.cardOverlap)) / 2;
        this.topRowY = 1;
        this.countTextWidth = BaseCanvas.font.stringWidth("[20张]");
        this.waitTextX = (BaseCanvas.screenWidth - BaseCanvas.font.stringWidth("等待玩家加入...")) / 2;
        this.bottomY = BaseCanvas.screenHeight - BaseCanvas.barHeight - BaseCanvas.fontHeight - 5;
        System.gc();
    }

    /**
     * Clears per-hand display state: timers, the countdown, the ready, pass and alert flags,
     * hints, the focus seat, the pending action and the selection. Through onReset it also clears
     * the play to beat. Card arrays, bids and scores are left as they are.
     */
    public void resetGame() {
        super.resetGame();
        this.turnStart = this.now = System.currentTimeMillis();
        this.timeoutCount = 0;
        this.countdownActive = false;
        this.seatReady[0] = this.seatReady[1] = this.seatReady[2] = 0;
        this.seatPassed[0] = this.seatPassed[1] = this.seatPassed[2] = 0;
        this.seatAlert[0] = this.seatAlert[1] = this.seatAlert[2] = 0;
        this.hintSequences = null;
        this.hintIndex = 0;
        this.focusSeat = -1;
        super.pendingAction = -1;
        this.selected = new boolean[20];
        this.onReset();
    }

    /**
     * Enters the playing state (gameState 4) and reloads the players. It copies their names into
     * title, subtitle and hintText, which drawOverlay later lists as the local, left and right
     * names.
     */
    public void updateFrame() {
        // Demo mode fixes the seats to what setSide(0) would give.
        if (MainMidlet.demoMode) {
            super.side = 0;
            super.otherSide = 1;
            super.sideIndex = 2;
        }

        super.gameState = 4;
        super.exitCode = 0;
        this.initPlayers();
        this.now = this.turnStart = System.currentTimeMillis();
        this.cardCursor = 0;
        if (super.mainPlayer != null) {
            this.title = super.mainPlayer.getTitle();
        }

        if (super.playerOne != null) {
            this.subtitle = super.playerOne.getTitle();
        }

        if (super.playerTwo != null) {
            this.hintText = super.playerTwo.getTitle();
        }

        this.repaint();
        System.gc();
    }

    /**
     * Looks up the three seat players in the room screen and marks as ready each one whose flags
     * equal 4. checkReadyState then decides whether to arm the start countdown, and the soft keys
     * are refreshed.
     */
    public void initPlayers() {
        super.mainPlayer = MainMidlet.roomScreen.getSeatPlayer(super.roomId, super.side);
        super.playerOne = MainMidlet.roomScreen.getSeatPlayer(super.roomId, super.otherSide);
        super.playerTwo = MainMidlet.roomScreen.getSeatPlayer(super.roomId, super.sideIndex);
        if (super.mainPlayer != null && super.mainPlayer.getFlags() == 4) {
            this.seatReady[super.side] = 1;
        }

        if (super.playerOne != null && super.playerOne.getFlags() == 4) {
            this.seatReady[super.otherSide] = 1;
        }

        if (super.playerTwo != null && super.playerTwo.getFlags() == 4) {
            this.seatReady[super.sideIndex] = 1;
        }

        this.checkReadyState();
        this.updateCommands();
        this.repaint();
    }

    /**
     * Paints the card groups back to front: top row, opponents' columns, base score text, right
     * and left played rows, local played row, local hand, then timers, small-screen card counts
     * and the bomb mark. Most groups draw values 0, 14 and 15 with cardBack, bigJokerImage and
     * jokerImage, while the played rows special-case only the two jokers. Every other value is cut
     * from its cardSheet cell.
     */
    public void drawSprites() {
        for(int i = 0; this.topCards != null && i < this.topCards.length; ++i) {
            // Turns the card face down while bidding, and keeps negative entries from being used
            // as a cardTable index.
            if (this.topCards[i] < 0 || this.handState == 2) {
                this.topCards[i] = 54;
            }

            this.tmpImage = null;
            if (this.cardTable[this.topCards[i]][1] == 0) {
                this.tmpImage = this.cardBack;
            } else if (this.cardTable[this.topCards[i]][1] == 14) {
                this.tmpImage = this.bigJokerImage;
            } else if (this.cardTable[this.topCards[i]][1] == 15) {
                this.tmpImage = this.jokerImage;
            }

            if (this.tmpImage != null) {
                // Each card steps cardWidth + cardOverlap to the right; with the default -20 and a
                // 40-pixel card, that is 20 pixels.
                this.graphics.drawImage(this.tmpImage, this.topRowX + (this.cardOverlap + this.cardWidth) * i, this.topRowY, Graphics.TOP | Graphics.LEFT);
            } else {
                this.graphics.drawRegion(this.cardSheet, this.cardTable[this.topCards[i]][2], this.cardTable[this.topCards[i]][3],
                        this.cardWidth, this.cardHeight, 0, this.topRowX + (this.cardOverlap + this.cardWidth) * i, this.topRowY, 20);
            }
        }

        this.graphics.setColor(6684672);
        if (BaseCanvas.screenLevel > 2 && this.leftHand != null && this.leftHand.length > 0) {
            // Centres the column vertically. Example: 17 cards, a 320-pixel screen and 50-pixel
            // cards give (320 − 16·9 − 50) / 2 = 63.
            this.leftColumnY = (BaseCanvas.screenHeight - (this.leftHand.length - 1) * this.lineHeight4 - this.cardHeight) / 2;

            for(int i = 0; i < this.leftHand.length; ++i) {
                this.tmpImage = null;
                if (this.cardTable[this.leftHand[i]][1] == 0) {
                    this.tmpImage = this.cardBack;
                } else if (this.cardTable[this.leftHand[i]][1] == 14) {
                    this.tmpImage = this.bigJokerImage;
                } else if (this.cardTable[this.leftHand[i]][1] == 15) {
                    this.tmpImage = this.jokerImage;
                }

                if (this.tmpImage != null) {
                    this.graphics.drawImage(this.tmpImage, this.leftColumnX, this.leftColumnY + this.lineHeight4 * i, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.graphics.drawRegion(this.cardSheet, this.cardTable[this.leftHand[i]][2], this.cardTable[this.leftHand[i]][3],
                            this.cardWidth, this.cardHeight, 0, this.leftColumnX, this.leftColumnY + this.lineHeight4 * i, 20);
                }
            }
        }

        if (BaseCanvas.screenLevel > 2 && this.rightHand != null && this.rightHand.length > 0) {
            this.rightColumnY = (BaseCanvas.screenHeight - (this.rightHand.length - 1) * this.lineHeight4 - this.cardHeight) / 2;

            for(int i = 0; i < this.rightHand.length; ++i) {
                this.tmpImage = null;
                if (this.cardTable[this.rightHand[i]][1] == 0) {
                    this.tmpImage = this.cardBack;
                } else if (this.cardTable[this.rightHand[i]][1] == 14) {
                    this.tmpImage = this.bigJokerImage;
                } else if (this.cardTable[this.rightHand[i]][1] == 15) {
                    this.tmpImage = this.jokerImage;
                }

                if (this.tmpImage != null) {
                    this.graphics.drawImage(this.tmpImage, this.rightColumnX, this.rightColumnY + this.lineHeight4 * i, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.graphics.drawRegion(this.cardSheet, this.cardTable[this.rightHand[i]][2], this.cardTable[this.rightHand[i]][3],
                            this.cardWidth, this.cardHeight, 0, this.rightColumnX, this.rightColumnY + this.lineHeight4 * i, 20);
                }
            }
        }

        // During play, the base score and multiplier are written right of the card-wide margin, in
        // the two text lines above the hand.
        if (this.handState == 3) {
            this.graphics.setColor(0);
            String baseText = "底分：" + this.maxBid;
            this.graphics.drawString(baseText, this.cardWidth + 5, this.handY - BaseCanvas.fontHeight * 2, Graphics.TOP | Graphics.LEFT);
            String multiplierText = "倍数：" + this.multiplier;
            this.graphics.drawString(multiplierText, this.cardWidth + 5, this.handY - BaseCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
        }

        // The right seat's row is hidden while that seat is acting, so its old play disappears
        // when its turn comes. On the result screen it stays visible.
        if (this.upperCards != null && this.upperCards.length > 0 && (this.handState == 4 || super.pendingAction != super.sideIndex)) {
            // Centred on two thirds of the width and clamped to x 2. Example: width 240, 5 cards,
            // spacing 10 and card width 40 give 160 − (40 + 40) / 2 = 120.
            this.upperCardsX = BaseCanvas.screenWidth / 3 * 2;
            this.upperCardsX -= ((this.upperCards.length - 1) * this.cardSpacing + this.cardWidth) / 2;
            if (this.upperCardsX <= 2) {
                this.upperCardsX = 2;
            }

            for(int i = 0; i < this.upperCards.length; ++i) {
                this.tmpImage = null;
                if (this.cardTable[this.upperCards[i]][1] == 14) {
                    this.tmpImage = this.bigJokerImage;
                } else if (this.cardTable[this.upperCards[i]][1] == 15) {
                    this.tmpImage = this.jokerImage;
                }

                if (this.tmpImage != null) {
                    this.graphics.drawImage(this.tmpImage, this.upperCardsX + this.cardSpacing * i, this.upperCardsY, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.graphics.drawRegion(this.cardSheet, this.cardTable[this.upperCards[i]][2], this.cardTable[this.upperCards[i]][3],
                            this.cardWidth, this.cardHeight, 0, this.upperCardsX + this.cardSpacing * i, this.upperCardsY, 20);
                }
            }
        }

        // The left seat's row follows the same rule as the right seat's row, centred on one third
        // of the width.
        if (this.leftCards != null && this.leftCards.length > 0 && (this.handState == 4 || super.pendingAction != super.otherSide)) {
            this.leftCardsX = BaseCanvas.screenWidth / 3;
            this.leftCardsX -= ((this.leftCards.length - 1) * this.cardSpacing + this.cardWidth) / 2;
            if (this.leftCardsX <= 2) {
                this.leftCardsX = 2;
            }

            for(int i = 0; i < this.leftCards.length; ++i) {
                this.tmpImage = null;
                if (this.cardTable[this.leftCards[i]][1] == 14) {
                    this.tmpImage = this.bigJokerImage;
                } else if (this.cardTable[this.leftCards[i]][1] == 15) {
                    this.tmpImage = this.jokerImage;
                }

                if (this.tmpImage != null) {
                    this.graphics.drawImage(this.tmpImage, this.leftCardsX + this.cardSpacing * i, this.leftCardsY, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.graphics.drawRegion(this.cardSheet, this.cardTable[this.leftCards[i]][2], this.cardTable[this.leftCards[i]][3],
                            this.cardWidth, this.cardHeight, 0, this.leftCardsX + this.cardSpacing * i, this.leftCardsY, 20);
                }
            }
        }

        // The local played row is hidden during the local turn, except in demo mode, where
        // sendPlay keeps the turn with the local seat.
        if (this.playedCards != null && this.playedCards.length > 0
                && (this.handState == 4 || super.pendingAction != super.side || MainMidlet.demoMode)) {
            this.playedCardsX = (BaseCanvas.screenWidth - ((this.playedCards.length - 1) * this.cardSpacing + this.cardWidth)) / 2;

            for(int i = 0; i < this.playedCards.length; ++i) {
                this.tmpImage = null;
                if (this.cardTable[this.playedCards[i]][1] == 14) {
                    this.tmpImage = this.bigJokerImage;
                } else if (this.cardTable[this.playedCards[i]][1] == 15) {
                    this.tmpImage = this.jokerImage;
                }

                if (this.tmpImage != null) {
                    this.graphics.drawImage(this.tmpImage, this.playedCardsX + this.cardSpacing * i, this.playedCardsY, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.graphics.drawRegion(this.cardSheet, this.cardTable[this.playedCards[i]][2], this.cardTable[this.playedCards[i]][3],
                            this.cardWidth, this.cardHeight, 0, this.playedCardsX + this.cardSpacing * i, this.playedCardsY, 20);
                }
            }
        }

        if (this.handCards != null) {
            // Centres the hand by its steps only. Example: 17 cards at spacing 10 on a 240-pixel
            // screen give (240 − 170) / 2 = 35.
            this.handStartX = (BaseCanvas.screenWidth - this.handCards.length * this.cardSpacing) / 2;
            // On small screens a hand that would start left of an avatar's width is right-aligned
            // with a 10-pixel margin instead, and clamped at 0. Example: 20 cards at spacing 8 on
            // 176 pixels give 176 − 160 − 10 = 6.
            if (BaseCanvas.screenLevel < 3 && this.handStartX < BaseCanvas.iconSize) {
                this.handStartX = BaseCanvas.screenWidth - this.handCards.length * this.cardSpacing - 10;
                if (this.handStartX < 0) {
                    this.handStartX = 0;
                }
            }
        }

        this.graphics.setColor(16711680);
        for(int i = 0; this.handCards != null && i < this.handCards.length; ++i) {
            if (this.selected[i]) {
                // 选中的牌向上弹出
                this.tmpImage = null;
                if (this.cardTable[this.handCards[i]][1] == 0) {
                    this.tmpImage = this.cardBack;
                } else if (this.cardTable[this.handCards[i]][1] == 14) {
                    this.tmpImage = this.bigJokerImage;
                } else if (this.cardTable[this.handCards[i]][1] == 15) {
                    this.tmpImage = this.jokerImage;
                }

                if (this.tmpImage != null) {
                    this.graphics.drawImage(this.tmpImage, this.handStartX + this.cardSpacing * i, this.handY - 10, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.graphics.drawRegion(this.cardSheet, this.cardTable[this.handCards[i]][2], this.cardTable[this.handCards[i]][3],
                            this.cardWidth, this.cardHeight, 0, this.handStartX + this.cardSpacing * i, this.handY - 10, 20);
                }

                // Two offset rectangles make a thicker frame round the cursor card. The finger
                // image sits directly above the card and 8 pixels left of its edge.
                if (i == this.cardCursor) {
                    this.graphics.drawRect(this.handStartX + this.cardSpacing * i, this.handY - 10, this.cardWidth, this.cardHeight);
                    this.graphics.drawRect(this.handStartX + this.cardSpacing * i + 1, this.handY - 9, this.cardWidth, this.cardHeight);
                    this.graphics.drawImage(this.fingerImage, this.handStartX + this.cardSpacing * i - 8,
                            this.handY - 10 - this.fingerImage.getHeight(), 20);
                }
            } else {
                this.tmpImage = null;
                if (this.cardTable[this.handCards[i]][1] == 0) {
                    this.tmpImage = this.cardBack;
                } else if (this.cardTable[this.handCards[i]][1] == 14) {
                    this.tmpImage = this.bigJokerImage;
                } else if (this.cardTable[this.handCards[i]][1] == 15) {
                    this.tmpImage = this.jokerImage;
                }

                if (this.tmpImage != null) {
                    this.graphics.drawImage(this.tmpImage, this.handStartX + this.cardSpacing * i, this.handY, Graphics.TOP | Graphics.LEFT);
                } else {
                    this.graphics.drawRegion(this.cardSheet, this.cardTable[this.handCards[i]][2], this.cardTable[this.handCards[i]][3],
                            this.cardWidth, this.cardHeight, 0, this.handStartX + this.cardSpacing * i, this.handY, 20);
                }

                if (i == this.cardCursor) {
                    this.graphics.drawRect(this.handStartX + this.cardSpacing * i, this.handY, this.cardWidth, this.cardHeight);
                    this.graphics.drawRect(this.handStartX + this.cardSpacing * i + 1, this.handY - 1, this.cardWidth, this.cardHeight);
                    this.graphics.drawImage(this.fingerImage, this.handStartX + this.cardSpacing * i - 8,
                            this.handY - this.fingerImage.getHeight(), 20);
                }
            }
        }

        this.drawTimers();
        this.graphics.setColor(0);
        // Small screens do not draw the opponents' columns, so during bidding and play each
        // opponent's card count appears under its timer instead.
        if (BaseCanvas.screenLevel < 3 && this.leftHand != null && this.leftHand.length > 0 && super.gameState == 4
                && (this.handState == 2 || this.handState == 3)) {
            this.graphics.drawString("[" + this.leftHand.length + "张]", 5, this.leftTimerY + BasicGameCanvas.clockHeight, Graphics.TOP | Graphics.LEFT);
        }

        if (BaseCanvas.screenLevel < 3 && this.rightHand != null && this.rightHand.length > 0 && super.gameState == 4
                && (this.handState == 2 || this.handState == 3)) {
            this.graphics.drawString("[" + this.rightHand.length + "张]", BaseCanvas.screenWidth - this.countTextWidth - 5,
                    this.rightTimerY + BasicGameCanvas.clockHeight, 20);
        }

        // bombImage is centred in the area above the bar while the play to beat has type 1 or 0.
        if (this.lastSuit == 1 || this.lastSuit == 0) {
            this.graphics.drawImage(this.bombImage, (BaseCanvas.screenWidth - this.bombImage.getWidth()) / 2,
                    (BaseCanvas.screenHeight - BaseCanvas.barHeight - this.bombImage.getHeight()) / 2, 20);
        }
    }

    /**
     * Shows the result box for three seconds once handState is 4. resultStart is stamped on the
     * first frame of that phase and set to 0 in any other phase, so the next result starts its own
     * three seconds.
     */
    protected void drawOverlay() {
        byte self = super.side;
        byte left = super.otherSide;
        byte right = super.sideIndex;
        if (this.handState != 4) {
            this.resultStart = 0L;
            return;
        }

        if (this.resultStart == 0L) {
            this.resultStart = System.currentTimeMillis();
        }

        this.now = System.currentTimeMillis();
        // 成绩汇报只显示三秒
        if (this.now - this.resultStart > 3000L) {
            return;
        }

        // The name column is as wide as the longest of the three names, but at least three fifths
        // of the screen. Example: short names on a 240-pixel screen give 144, to which the width
        // of a sample score and 20 pixels of padding are added.
        int nameWidth = BaseCanvas.font.stringWidth(this.title);
        int selfWidth = 0;
        int leftWidth = 0;
        int rightWidth = 0;
        if (this.title != null) {
            selfWidth = BaseCanvas.font.stringWidth(this.title);
        }

        if (this.subtitle != null) {
            leftWidth = BaseCanvas.font.stringWidth(this.subtitle);
        }

        if (this.hintText != null) {
            rightWidth = BaseCanvas.font.stringWidth(this.hintText);
        }

        if (selfWidth > nameWidth) {
            nameWidth = selfWidth;
        }

        if (leftWidth > nameWidth) {
            nameWidth = leftWidth;
        }

        if (rightWidth > nameWidth) {
            nameWidth = rightWidth;
        }

        if (nameWidth < BaseCanvas.screenWidth * 3 / 5) {
            nameWidth = BaseCanvas.screenWidth * 3 / 5;
        }

        int boxWidth = nameWidth + (BaseCanvas.font.stringWidth(" -00分") + 20);
        // Six rows: heading, column labels, three players and the summary line.
        int boxHeight = (BaseCanvas.fontHeight + 5) * 6 + 10;
        int boxX = (BaseCanvas.screenWidth - boxWidth) / 2;
        int boxY = (BaseCanvas.screenHeight - boxHeight) / 2;
        if (boxX < 0) {
            boxX = 0;
        }

        if (boxY < 0) {
            boxY = 0;
        }

        // Keeps the box above bottomY, but never above y 5.
        if (boxY + boxHeight > this.bottomY) {
            boxY = this.bottomY - boxHeight - 5;
            if (boxY < 5) {
                boxY = 5;
            }
        }

        int y = boxY + 5;
        // The frame and fill come from the base class's corner, edge and centre images and are
        // drawn before any text.
        Utils.drawNinePatch(this.markerImage1, this.markerImage2, this.markerImage3, this.markerImage4, this.leftBorderImage,
                this.topBorderImage, this.rightBorderImage, this.bottomBorderImage, this.centerImage, this.graphics, boxX, boxY,
                boxWidth, boxHeight, 3);
        this.graphics.setColor(10027008);
        int titleX = (BaseCanvas.screenWidth - BaseCanvas.font.stringWidth("成绩汇报")) / 2;
        this.graphics.drawString("成绩汇报", titleX, y, Graphics.TOP | Graphics.LEFT);
        y += BaseCanvas.fontHeight + 10;
        this.graphics.drawString("用户名", boxX + 10, y, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("得分", boxX + boxWidth - BaseCanvas.font.stringWidth("得分") - 10, y, Graphics.TOP | Graphics.LEFT);
        y += BaseCanvas.fontHeight + 5;
        this.graphics.setColor(11996607);
        // Rows follow seat roles rather than seat numbers: local, then left, then right, using the
        // names updateFrame stored.
        String selfScore = Integer.toString(this.seatScores[self]);
        this.graphics.drawString(this.title, boxX + 10, y, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString(selfScore, boxX + boxWidth - BaseCanvas.font.stringWidth(selfScore) - 10, y, Graphics.TOP | Graphics.LEFT);
        y += BaseCanvas.fontHeight + 5;
        String leftScore = Integer.toString(this.seatScores[left]);
        this.graphics.drawString(this.subtitle, boxX + 10, y, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString(leftScore, boxX + boxWidth - BaseCanvas.font.stringWidth(leftScore) - 10, y, Graphics.TOP | Graphics.LEFT);
        y += BaseCanvas.fontHeight + 5;
        String rightScore = Integer.toString(this.seatScores[right]);
        this.graphics.drawString(this.hintText, boxX + 10, y, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString(rightScore, boxX + boxWidth - BaseCanvas.font.stringWidth(rightScore) - 10, y, Graphics.TOP | Graphics.LEFT);
        y += BaseCanvas.fontHeight + 5;
        this.graphics.setColor(10027008);
        String summary = "底分：" + this.maxBid + " 倍数：" + this.multiplier;
        int summaryX = (BaseCanvas.screenWidth - BaseCanvas.font.stringWidth(summary)) / 2;
        this.graphics.drawString(summary, summaryX, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Works out the time left for the current phase and draws the countdown at whichever seat is
     * acting. It then draws pass, bid and alert marks, and when the local seat is acting and its
     * time has run out, takes the default action for it. It runs from drawSprites, so expiry is
     * checked as frames are painted.
     */
    protected void drawTimers() {
        byte self = super.side;
        byte left = super.otherSide;
        byte right = super.sideIndex;
        this.now = System.currentTimeMillis();
        long remaining;
        // Bidding and the result phase use bidTimeout, the start countdown uses 20 s, and play
        // uses turnTimeout. In any other phase the method returns before drawing anything, marks
        // included.
        if (this.handState != 2 && this.handState != 4) {
            if (this.countdownActive) {
                remaining = 20000L + this.turnStart - this.now;
            } else {
                if (this.handState != 3) {
                    return;
                }

                remaining = this.turnTimeout + this.turnStart - this.now;
            }
        } else {
            remaining = this.bidTimeout + this.turnStart - this.now;
        }

        // Whole seconds modulo 60, floored at 0. Example: 45 500 ms left shows 45, and an expired
        // timer shows 0.
        long seconds = remaining / 1000L % 60L;
        if (seconds < 0L) {
            seconds = 0L;
        }

        if (super.pendingAction == super.otherSide) {
            this.drawTimer(this.leftTimerX, this.leftTimerY, (int)seconds);
        }

        if (super.pendingAction == super.sideIndex) {
            this.drawTimer(this.rightTimerX, this.rightTimerY, (int)seconds);
        }

        if (super.pendingAction == super.side) {
            this.drawTimer(this.selfTimerX, this.selfTimerY, (int)seconds);
        }

        // A pass mark is hidden at the seat that is acting, where the countdown is drawn instead.
        if (this.seatPassed[left] == 1 && super.pendingAction != super.otherSide) {
            this.graphics.drawImage(this.passImage, this.leftTimerX, this.leftTimerY, Graphics.TOP | Graphics.LEFT);
        }

        if (this.seatPassed[right] == 1 && super.pendingAction != super.sideIndex) {
            this.graphics.drawImage(this.passImage, this.rightTimerX, this.rightTimerY, Graphics.TOP | Graphics.LEFT);
        }

        if (this.seatPassed[self] == 1 && super.pendingAction != super.side) {
            this.graphics.drawImage(this.passImage, this.selfTimerX, this.selfTimerY, Graphics.TOP | Graphics.LEFT);
        }

        // While bidding, every seat's bid is drawn over its timer spot.
        if (this.handState == 2) {
            if (this.seatBids[left] == 0) {
                this.graphics.drawImage(this.passImage, this.leftTimerX, this.leftTimerY, Graphics.TOP | Graphics.LEFT);
            } else if (this.seatBids[left] > 0) {
                this.graphics.drawString(this.seatBids[left] + "分", this.leftTimerX, this.leftTimerY, Graphics.TOP | Graphics.LEFT);
            }

            if (this.seatBids[right] == 0) {
                this.graphics.drawImage(this.passImage, this.rightTimerX, this.rightTimerY, Graphics.TOP | Graphics.LEFT);
            } else if (this.seatBids[right] > 0) {
                this.graphics.drawString(this.seatBids[right] + "分", this.rightTimerX, this.rightTimerY, Graphics.TOP | Graphics.LEFT);
            }

            if (this.seatBids[self] == 0) {
                this.graphics.drawImage(this.passImage, this.selfTimerX, this.selfTimerY, Graphics.TOP | Graphics.LEFT);
            } else if (this.seatBids[self] > 0) {
                this.graphics.drawString(this.seatBids[self] + "分", this.selfTimerX, this.selfTimerY, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (this.handState == 3 && this.seatAlert[left] == 1) {
            this.graphics.drawImage(this.alertImage, this.leftTimerX, this.leftTimerY + BaseCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
        }

        if (this.handState == 3 && this.seatAlert[right] == 1) {
            this.graphics.drawImage(this.alertImage, this.rightTimerX, this.rightTimerY + BaseCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
        }

        if (this.handState == 3 && this.seatAlert[self] == 1) {
            this.graphics.drawImage(this.alertImage, this.selfTimerX, this.selfTimerY + this.passImage.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
        }

        // Only the local seat's expiry is acted on, and not once the round is over.
        if (super.roundOver) {
            return;
        }

        if (super.pendingAction != super.side) {
            return;
        }

        if (this.handState == 3 && remaining <= 0L) {
            // 出牌超时，自动出牌或者PASS
            ++this.timeoutCount;
            if (this.timeoutCount != this.maxTimeouts) {
                this.showSystemMessage("你已经出牌超时" + this.timeoutCount + "次。超过" + this.maxTimeouts + "次将算逃跑。");
            }

            MIDletLandlord.netSendThread.sendQuery();
            // A leading seat must play, so the last card of the sorted hand is played alone as
            // type 2, count 1. selected is set on that card because sendPlay removes the selected
            // cards from the hand. A following seat passes instead.
            if (this.roundPhase == 0) {
                this.selected = new boolean[20];
                this.selected[this.handCards.length - 1] = true;
                byte[] play = new byte[4];
                play[0] = 2;
                play[1] = (byte)this.cardTable[this.handCards[this.handCards.length - 1]][1];
                play[2] = 1;
                play[3] = this.handCards[this.handCards.length - 1];
                this.sendPlay(play);
            } else {
                byte[] play = new byte[3];
                play[0] = -2;
                play[1] = -1;
                this.sendPlay(play);
            }
        } else if (this.handState == 2 && remaining <= 0L) {
            // An expired bid sends 0, the same byte as the 不叫 menu item. Clearing pendingAction
            // makes the check above return on later frames, so the bid is sent once.
            MIDletLandlord.netSendThread.sendByte((byte)0);
            super.pendingAction = -1;
            this.resetMenu();
            this.repaint();
        } else if (this.handState == 4 && this.countdownActive && remaining <= 0L) {
            this.returnToMenu();
        }
    }

    /**
     * The table background is tiled only while playing; every other state uses the shared menu
     * background.
     */
    protected void clearBackground() {
        if (super.gameState != 4) {
            Utils.tileImage(MainMidlet.backgroundImage, this.graphics, 0, 0, BaseCanvas.screenWidth,
                    BaseCanvas.screenHeight - BaseCanvas.barHeight);
        } else {
            Utils.tileImage(this.background, this.graphics, 0, 0, BaseCanvas.screenWidth,
                    BaseCanvas.screenHeight - BaseCanvas.barHeight);
        }
    }

    /**
     * Draws the waiting banner when not playing, then the three avatars with their names, the
     * focus-seat marker and the ready mark. Small screens (screenLevel below 3) place the local
     * name and marks differently.
     */
    protected void updateState() {
        byte self = super.side;
        byte left = super.otherSide;
        byte right = super.sideIndex;
        if (super.gameState != 4 && this.waitImage != null) {
            int waitX = (BaseCanvas.screenWidth - this.waitImage.getWidth()) / 2;
            int waitY = (BaseCanvas.screenHeight - this.waitImage.getHeight() - BaseCanvas.barHeight) / 2;
            this.graphics.drawImage(this.waitImage, waitX, waitY, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(6684672);
            this.graphics.drawString("等待玩家加入...", this.waitTextX, this.bottomY, Graphics.TOP | Graphics.LEFT);
        }

        this.graphics.setColor(0);
        if (super.playerOne != null) {
            if (super.playerOne.getFlags() == 6) {
                // Status 6 draws the 32x32 ARGB pixels from pixelBuffers instead of the shared
                // sheet.
                this.graphics.drawRGB(this.pixelBuffers[1], 0, 32, this.leftAvatarX, this.leftAvatarY, 32, 32, true);
            } else {
                // The state picks a cell in a 16-column grid of iconSize squares. Example: state
                // 35 is column 3, row 2.
                this.graphics.drawRegion(RoomCanvas.faceImage, super.playerOne.getState() % 16 * BaseCanvas.iconSize,
                        super.playerOne.getState() / 16 * BaseCanvas.iconSize, BaseCanvas.iconSize, BaseCanvas.iconSize, 0,
                        this.leftAvatarX, this.leftAvatarY, 20);
            }

            this.graphics.drawString(super.playerOne.getTitle(), this.leftAvatarX + BaseCanvas.iconSize,
                    this.leftAvatarY + RoomCanvas.viewMode, 20);
            if (this.focusSeat == left) {
                this.graphics.drawImage(RoomCanvas.seatImage, this.leftAvatarX + BaseCanvas.iconSize, this.leftAvatarY, Graphics.TOP | Graphics.LEFT);
            }

            if (this.seatReady[left] == 1) {
                this.graphics.drawImage(RoomCanvas.readyImage, this.leftAvatarX, this.leftAvatarY + BaseCanvas.iconSize, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (super.playerTwo != null) {
            if (super.playerTwo.getFlags() == 6) {
                this.graphics.drawRGB(this.pixelBuffers[2], 0, 32, this.rightAvatarX, this.rightAvatarY, 32, 32, true);
            } else {
                this.graphics.drawRegion(RoomCanvas.faceImage, super.playerTwo.getState() % 16 * BaseCanvas.iconSize,
                        super.playerTwo.getState() / 16 * BaseCanvas.iconSize, BaseCanvas.iconSize, BaseCanvas.iconSize, 0,
                        this.rightAvatarX, this.rightAvatarY, 20);
            }

            int nameWidth = BaseCanvas.font.stringWidth(super.playerTwo.getTitle());
            // The right player's name is right-aligned to the screen edge, just under the avatar.
            this.graphics.drawString(super.playerTwo.getTitle(), BaseCanvas.screenWidth - nameWidth,
                    this.rightAvatarY + BaseCanvas.iconSize, 20);
            if (this.focusSeat == right) {
                this.graphics.drawImage(RoomCanvas.seatImage, this.rightAvatarX - RoomCanvas.viewMode, this.rightAvatarY, Graphics.TOP | Graphics.LEFT);
            }

            if (this.seatReady[right] == 1) {
                this.graphics.drawImage(RoomCanvas.readyImage, this.rightAvatarX - RoomCanvas.viewMode, this.rightAvatarY + 5, Graphics.TOP | Graphics.LEFT);
            }
        }

        if (super.mainPlayer != null) {
            this.avatarOffsetY = 0;
            // On large screens before play, the local avatar drops by cardHeight − 25.
            // handleAvatarTap applies the same shift.
            if (BaseCanvas.screenLevel > 2 && super.gameState != 4) {
                this.avatarOffsetY = this.cardHeight - 25;
            }

            if (super.mainPlayer.getFlags() == 6) {
                this.graphics.drawRGB(this.pixelBuffers[0], 0, 32, this.selfAvatarX, this.selfAvatarY, 32, 32, true);
            } else {
                this.graphics.drawRegion(RoomCanvas.faceImage, super.mainPlayer.getState() % 16 * BaseCanvas.iconSize,
                        super.mainPlayer.getState() / 16 * BaseCanvas.iconSize, BaseCanvas.iconSize, BaseCanvas.iconSize, 0,
                        this.selfAvatarX, this.selfAvatarY + this.avatarOffsetY, 20);
            }

            if (BaseCanvas.screenLevel > 2) {
                this.graphics.drawString(super.mainPlayer.getTitle(), this.selfAvatarX + BaseCanvas.iconSize,
                        this.selfAvatarY + BaseCanvas.iconSize - BaseCanvas.fontHeight + this.avatarOffsetY, 20);
            } else {
                this.graphics.drawString(super.mainPlayer.getTitle(), this.selfAvatarX, this.selfAvatarY - BaseCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
            }

            if (BaseCanvas.screenLevel < 3 && this.focusSeat == self) {
                this.graphics.drawImage(RoomCanvas.seatImage, this.selfAvatarX,
                        this.selfAvatarY - BaseCanvas.fontHeight - RoomCanvas.viewMode, 20);
            }

            if (BaseCanvas.screenLevel < 3 && this.seatReady[self] == 1) {
                this.graphics.drawImage(RoomCanvas.readyImage, this.selfAvatarX,
                        this.selfAvatarY - BaseCanvas.fontHeight - RoomCanvas.viewMode, 20);
            }

            if (BaseCanvas.screenLevel > 2 && this.focusSeat == self) {
                this.graphics.drawImage(RoomCanvas.seatImage, this.selfAvatarX + BaseCanvas.iconSize,
                        this.selfAvatarY - 5 + this.avatarOffsetY, 20);
            }

            if (BaseCanvas.screenLevel > 2 && this.seatReady[self] == 1) {
                this.graphics.drawImage(RoomCanvas.readyImage, this.selfAvatarX - RoomCanvas.readyImage.getWidth(),
                        this.selfAvatarY + 5 + this.avatarOffsetY, 20);
            }
        }
    }

    /**
     * The soft keys act only when updateCommands has set the play-turn pair: left index 11 passes
     * and right index 10 plays the selection.
     */
    protected void onCommand(int command) {
        if (command == 1 && this.leftButtonIndex == 11) {
            this.passTurn();
        } else {
            if (command == 2 && this.rightButtonIndex == 10) {
                this.playSelectedCards();
                return;
            }

        }
    }

    /**
     * Handles key code 35 (the # key) as select-all or hint, -8 as clear, and the cursor and
     * selection keys. The cursor and selection keys need a non-empty hand and a round that is not
     * over.
     */
    protected void onSpecialKey(int keyCode) {
        // When leading, a press selects the whole hand if it forms one valid type. All 20 slots
        // are set, but only those below the hand length are read.
        if (keyCode == 35 && !super.roundOver && super.pendingAction == super.side && this.roundPhase == 0 && super.gameState == 4) {
            Hashtable parsed = CardParser.parseHand(this.handCards);
            byte suitType = ((Byte)parsed.get("suitType")).byteValue();
            if (suitType != -1) {
                for(int i = 0; i < this.selected.length; ++i) {
                    this.selected[i] = true;
                }

                this.repaint();
                return;
            }
        }

        // When following, presses cycle through the CardParser.selectCards candidates against the
        // play to beat. When there is no candidate, the key passes for the local seat if it is
        // that seat's turn.
        if (keyCode == 35 && this.roundPhase != 0 && super.gameState == 4 && this.handState != 4) {
            if (this.hintSequences == null) {
                this.hintSequences = CardParser.selectCards(this.handCards, this.lastSuit, this.lastValue, this.lastCount, true);
            }

            if (this.hintSequences == null || this.hintSequences.length < 1 || this.hintSequences[this.hintIndex] == null) {
                this.hintIndex = 0;
                if (!super.roundOver && super.pendingAction == super.side) {
                    this.passTurn();
                }

                return;
            }

            if (this.hintSequences[this.hintIndex] != null) {
                this.selected = new boolean[20];

                // Marks every hand card that appears in the candidate; the cursor ends on the
                // rightmost marked card.
                for(int i = 0; i < this.handCards.length; ++i) {
                    for(int j = 0; j < this.hintSequences[this.hintIndex].length; ++j) {
                        if (this.handCards[i] == this.hintSequences[this.hintIndex][j]) {
                            this.selected[i] = true;
                            this.cardCursor = i;
                        }
                    }
                }

                this.repaint();
            }

            // Moves to the next candidate and wraps to the first at the end of the array or at its
            // first null entry.
            ++this.hintIndex;
            if (this.hintIndex >= this.hintSequences.length || this.hintSequences[this.hintIndex] == null) {
                this.hintIndex = 0;
            }
        }

        // Drops the selection and the hint list, so the next hint press starts over from the first
        // candidate.
        if (keyCode == -8) {
            this.selected = new boolean[20];
            this.hintSequences = null;
            this.hintIndex = 0;
            this.repaint();
        }

        if (this.handCards != null && this.handCards.length >= 1 && !super.roundOver) {
            // -4 and -3 move the cursor right and left, wrapping at both ends; -2 lowers, -1
            // raises and -5 toggles the card under the cursor.
            if (keyCode == -4) {
                if (this.cardCursor < this.handCards.length - 1) {
                    ++this.cardCursor;
                } else {
                    this.cardCursor = 0;
                }

                this.repaint();
            } else if (keyCode == -3) {
                if (this.cardCursor > 0) {
                    --this.cardCursor;
                } else {
                    this.cardCursor = this.handCards.length - 1;
                }

                this.repaint();
            } else if (keyCode == -2) {
                this.selected[this.cardCursor] = false;
                this.repaint();
            } else if (keyCode == -1) {
                this.selected[this.cardCursor] = true;
                this.repaint();
            } else if (keyCode == -5) {
                this.selected[this.cardCursor] = !this.selected[this.cardCursor];
                this.repaint();
            }

        }
    }

    protected void returnToMenu() {
        super.returnToMenu();
        // 85 matches none of the handState values tested in this class, so timers, bid marks and
        // the result box all stop.
        this.handState = 85;
        // Drops both opponents and every card array, so drawSprites has nothing to paint until new
        // table data arrives.
        super.playerOne = null;
        super.playerTwo = null;
        this.leftHand = null;
        this.rightHand = null;
        this.handCards = null;
        this.leftCards = null;
        this.upperCards = null;
        this.playedCards = null;
        this.topCards = null;
    }

    /**
     * Defaults to left button 0 and no right button. Button 2 appears before play (gameState 0 or
     * 2) or on the result screen, unless gameState is 1. Button 1 appears once the round is over,
     * and the pass and play pair (11 and 10) only on the local seat's play turn.
     */
    protected void updateCommands() {
        this.setLeftButtonIndex(0);
        this.setRightButtonIndex(-1);
        if (!super.roundOver && (super.gameState == 0 || super.gameState == 2 || this.handState == 4) && super.gameState != 1) {
            this.setRightButtonIndex(2);
        } else if (super.roundOver) {
            this.setRightButtonIndex(1);
        } else if (super.gameState == 4 && !super.roundOver) {
            if (super.pendingAction != super.side || this.handState != 3) {
                this.setRightButtonIndex(-1);
                return;
            }

            this.setLeftButtonIndex(11);
            this.setRightButtonIndex(10);
        }
    }

    /**
     * Builds the options menu from the current seats and state; ids 5, 6, 7, 18, 64 and 65 are
     * handled in onKeyPressed. Asking a player to leave is offered only before play. The quit and
     * return conditions are exact opposites, so exactly one of them is listed.
     */
    protected void onPlay() {
        this.resetMenu();
        if (super.playerOne != null) {
            this.addMenuItem(super.playerOne.getTitle() + "的资料", 6, false);
        }

        if (super.playerTwo != null) {
            this.addMenuItem(super.playerTwo.getTitle() + "的资料", 7, false);
        }

        if (super.mainPlayer != null) {
            this.addMenuItem(super.mainPlayer.getTitle() + "的资料", 5, false);
        }

        if (!super.roundOver && super.gameState != 4 && super.playerOne != null) {
            this.addMenuItem("请" + super.playerOne.getTitle() + "离开", 64, false);
        }

        if (!super.roundOver && super.gameState != 4 && super.playerTwo != null) {
            this.addMenuItem("请" + super.playerTwo.getTitle() + "离开", 65, false);
        }

        this.addMenuItem("帮助信息", 19, false);
        this.addMenuItem("系统信息", 48, false);
        if (!super.roundOver && super.gameState == 4 && this.handState != 4) {
            this.addMenuItem("我要退出", 20, false);
        }

        if (super.roundOver || super.gameState != 4 || this.handState == 4) {
            this.addMenuItem("返回", 18, false);
        }

        this.showMenu(0, BaseCanvas.screenHeight - BaseCanvas.barHeight);
    }

    /**
     * Dispatches menu ids. 513 to 516 are the bid items from onTurnChanged and send 1, 2, 3 or 0.
     * pendingAction is cleared first so the bid timeout in drawTimers cannot send a second bid.
     */
    protected void onKeyPressed(int itemId) {
        switch(itemId) {
            case 5:
                this.showUserInfo(super.mainPlayer);
                break;
            case 6:
                this.showUserInfo(super.playerOne);
                break;
            case 7:
                this.showUserInfo(super.playerTwo);
                break;
            case 18:
                this.returnToMenu();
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
            case 69:
                this.showSystemMessage("暂不支持...");
                break;
            case 70:
                this.showSystemMessage("暂不支持...");
                break;
            case 513:
                super.pendingAction = -1;
                MIDletLandlord.netSendThread.sendByte((byte)1);
                break;
            case 514:
                super.pendingAction = -1;
                MIDletLandlord.netSendThread.sendByte((byte)2);
                break;
            case 515:
                super.pendingAction = -1;
                MIDletLandlord.netSendThread.sendByte((byte)3);
                break;
            case 516:
                super.pendingAction = -1;
                MIDletLandlord.netSendThread.sendByte((byte)0);
                break;
            case 517:
                this.passTurn();
                break;
            case 518:
                this.playSelectedCards();
                break;
            default:
                break;
        }

    }

    protected void onPointerPressed(int x, int y) {
    }

    protected void onEnter() {
    }

    /**
     * Hit-tests the hand from left to right. Each card answers only on its exposed strip,
     * cardSpacing wide, except the last card, which answers on its full width; raised cards are
     * tested in a band 10 pixels higher. Example: handStartX 20 and spacing 10 put x 47 on card 2
     * (40 to 50). A tap on no card goes to the avatars, and failing that plays the selection on
     * the local play turn.
     */
    protected void onPointerReleased(int x, int y) {
        if (this.handCards != null && this.handCards.length >= 1) {
            // 最后一张牌整张可点，其余只有露出的部分
            int hitWidth = this.cardSpacing;

            for(int i = 0; i < this.handCards.length; ++i) {
                if (i == this.handCards.length - 1) {
                    hitWidth = this.cardWidth;
                }

                if (this.selected[i] && x >= this.handStartX + this.cardSpacing * i && x <= this.handStartX + this.cardSpacing * i + hitWidth
                        && y >= this.handY - 10 && y <= this.handY - 10 + this.cardHeight) {
                    this.selected[i] = false;
                    this.cardCursor = i;
                    this.repaint();
                    return;
                }

                if (!this.selected[i] && x >= this.handStartX + this.cardSpacing * i && x <= this.handStartX + this.cardSpacing * i + hitWidth
                        && y >= this.handY && y <= this.handY + this.cardHeight) {
                    this.selected[i] = true;
                    this.cardCursor = i;
                    this.repaint();
                    return;
                }
            }

            if (!this.handleAvatarTap(x, y)) {
                if (super.pendingAction == super.side && this.handState == 3) {
                    byte selectedCount = 0;

                    for(int i = 0; this.handCards != null && i < this.handCards.length; ++i) {
                        if (this.selected[i]) {
                            ++selectedCount;
                        }
                    }

                    if (selectedCount > 0) {
                        this.playSelectedCards();
                    }

                    return;
                }

            }
        } else {
            this.handleAvatarTap(x, y);
        }
    }

    /**
     * Left is the next seat and right the one after it: side 1 gives otherSide 2 and sideIndex 0.
     * A value outside 0 to 2 sets side but leaves the other two unchanged.
     */
    public void setSide(byte seat) {
        super.side = seat;
        if (seat == 0) {
            super.otherSide = 1;
            super.sideIndex = 2;
        } else if (seat == 1) {
            super.otherSide = 2;
            super.sideIndex = 0;
        } else if (seat == 2) {
            super.otherSide = 0;
            super.sideIndex = 1;
        }

    }

    /**
     * Clears every card array. If a hand has just ended (gameState 4, handState 4), it switches to
     * gameState 1 and sends sendPing2, restarting at once in demo mode; any other state goes to
     * the base class.
     */
    protected void advanceState() {
        this.handCards = null;
        this.rightHand = null;
        this.leftHand = null;
        this.playedCards = null;
        this.upperCards = null;
        this.leftCards = null;
        this.topCards = null;
        if (super.gameState == 4 && this.handState == 4) {
            super.gameState = 1;
            MIDletLandlord.netSendThread.sendPing2();
            if (MainMidlet.demoMode) {
                this.updateFrame();
            }

            this.updateCommands();
            this.repaint();
        } else {
            super.advanceState();
        }

    }

    /**
     * Clears the play to beat. Each table snapshot runs this first, so the record is rebuilt from
     * the seats' last plays of the current trick.
     */
    public void onReset() {
        // lastSuit -1 makes recordLastPlay accept the next play of any type.
        this.lastSuit = -1;
        this.lastValue = -1;
        this.lastCount = 0;
    }

    /**
     * Tests the left, right and local avatar squares in turn, edges included, and opens a context
     * menu at the tap point. It returns false when no avatar was hit, which lets onPointerReleased
     * treat the tap as a play. The local square is shifted by avatarOffsetY to match where
     * updateState drew it.
     */
    protected boolean handleAvatarTap(int x, int y) {
        if (super.playerOne != null && x >= this.leftAvatarX && x <= this.leftAvatarX + BaseCanvas.iconSize && y >= this.leftAvatarY
                && y <= this.leftAvatarY + BaseCanvas.iconSize) {
            this.resetMenu();
            this.addMenuItem("与" + super.playerOne.getTitle() + "对话", 69, false);
            this.addMenuItem(super.playerOne.getTitle() + "的资料", 6, false);
            if (!super.roundOver && super.gameState != 4) {
                this.addMenuItem("请" + super.playerOne.getTitle() + "离开", 64, false);
            }

            this.showMenu(x, y);
            return true;
        } else if (super.playerTwo != null && x >= this.rightAvatarX && x <= this.rightAvatarX + BaseCanvas.iconSize
                && y >= this.rightAvatarY && y <= this.rightAvatarY + BaseCanvas.iconSize) {
            this.resetMenu();
            this.addMenuItem("与" + super.playerTwo.getTitle() + "对话", 70, false);
            this.addMenuItem(super.playerTwo.getTitle() + "的资料", 7, false);
            if (!super.roundOver && super.gameState != 4) {
                this.addMenuItem("请" + super.playerTwo.getTitle() + "离开", 65, false);
            }

            this.showMenu(x, y);
            return true;
        } else if (super.mainPlayer != null && x >= this.selfAvatarX && x <= this.selfAvatarX + BaseCanvas.iconSize
                && y >= this.selfAvatarY + this.avatarOffsetY && y <= this.selfAvatarY + BaseCanvas.iconSize + this.avatarOffsetY) {
            this.resetMenu();
            if (super.roundOver) {
                this.addMenuItem("与" + super.mainPlayer.getTitle() + "对话", 69, false);
            }

            this.addMenuItem(super.mainPlayer.getTitle() + "的资料", 5, false);
            this.showMenu(x, y);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the caller's array without copying; the next frame draws it.
     */
    public void setLeftCards(byte[] cards) {
        this.leftCards = cards;
    }

    public void setUpperCards(byte[] cards) {
        this.upperCards = cards;
    }

    public void setPlayedCards(byte[] cards) {
        this.playedCards = cards;
    }

    /**
     * Stores the array, writes 54 over any id outside the 55-entry table in the caller's array,
     * and then drops the hand entirely when the base class's ready flag is set.
     */
    public void setLeftHand(byte[] cards) {
        this.leftHand = cards;

        for(int i = 0; this.leftHand != null && i < this.leftHand.length; ++i) {
            if (this.leftHand[i] < 0 || this.leftHand[i] >= this.cardTable.length) {
                this.leftHand[i] = 54;
            }
        }

        if (super.ready) {
            this.leftHand = null;
        }

    }

    public void setRightHand(byte[] cards) {
        this.rightHand = cards;

        for(int i = 0; this.rightHand != null && i < this.rightHand.length; ++i) {
            if (this.rightHand[i] < 0 || this.rightHand[i] >= this.cardTable.length) {
                this.rightHand[i] = 54;
            }
        }

        if (super.ready) {
            this.rightHand = null;
        }

    }

    /**
     * Cleans ids the same way as setLeftHand. When ready is set and the round is over, the hand is
     * replaced by face-down cards. Otherwise it is sorted and the cursor is pulled back inside it.
     */
    public void setHandCards(byte[] cards) {
        this.handCards = cards;

        for(int i = 0; this.handCards != null && i < this.handCards.length; ++i) {
            if (this.handCards[i] < 0 || this.handCards[i] >= this.cardTable.length) {
                this.handCards[i] = 54;
            }
        }

        if (super.ready && super.roundOver) {
            // The face-down hand holds 17 cards, or 20 when the local seat is the focus seat.
            int count = 17;
            if (this.focusSeat == super.side) {
                count += 3;
            }

            this.handCards = new byte[count];

            for(int i = 0; i < count; ++i) {
                this.handCards[i] = 54;
            }
        } else {
            CardParser.sortCards(this.handCards);
            if (this.cardCursor >= this.handCards.length) {
                this.cardCursor = this.handCards.length - 1;
            }
        }

    }

    public void setTopCards(byte[] cards) {
        this.topCards = cards;
    }

    public void setSeatAlerts(byte[] alerts) {
        this.seatAlert = alerts;
    }

    /**
     * maxBid is the largest of the first three entries, never below 0. Example: {1, -1, 3} gives
     * 3. The array itself is kept for drawTimers.
     */
    public void setSeatBids(byte[] bids) {
        this.seatBids = bids;
        this.maxBid = 0;

        for(int i = 0; i < bids.length && i < 3; ++i) {
            if (bids[i] > this.maxBid) {
                this.maxBid = bids[i];
            }
        }

    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public byte getRightSeat() {
        return super.sideIndex;
    }

    /**
     * Records whose turn it is. For the local seat, with the round not over, it prepares the turn:
     * a bid menu while bidding, or a clean play turn during play.
     */
    public void onTurnChanged(byte seat) {
        super.pendingAction = seat;
        if (super.roundOver) {
            return;
        }

        if (super.pendingAction != super.side) {
            return;
        }

        if (this.handState == 2) {
            this.resetPersistentMenu();
            // 不叫 (id 516) is always offered, and each bid only if it beats maxBid. Example: maxBid
            // 1 offers 2分 and 3分.
            this.addMenuItem("不叫", 516, true);
            if (this.maxBid < 1) {
                this.addMenuItem(" 1分", 513, false);
            }

            if (this.maxBid < 2) {
                this.addMenuItem(" 2分", 514, false);
            }

            if (this.maxBid < 3) {
                this.addMenuItem(" 3分", 515, false);
            }

            // Large screens open the menu at the top-left corner. Small screens centre it above
            // the hand, sized for four text lines.
            if (BaseCanvas.screenLevel > 2) {
                this.showMenu(0, 0);
            } else {
                int menuX = (BaseCanvas.screenWidth - 20 - BaseCanvas.font.stringWidth(" 3分")) / 2;
                int menuHeight = BaseCanvas.fontHeight * 4;
                this.showMenu(menuX, BaseCanvas.screenHeight - BaseCanvas.barHeight - this.cardHeight - menuHeight - 5);
            }
        }

        if (this.handState == 3) {
            this.hintSequences = null;
            this.hintIndex = 0;
            this.playedCards = null;
            this.updateCommands();
            // When following a play of type 0, the local seat passes at once without choosing
            // cards.
            if (this.leadSeat != super.pendingAction || this.roundPhase != 0) {
                if (this.lastSuit == 0) {
                    this.passTurn();
                }
            }
        }

    }

    /**
     * Updates the play to beat. It accepts any play when there is none yet, and any type-0 play.
     * Otherwise a type-1 play replaces a different type other than 0, and a play of the same type
     * replaces it only with the same count and a higher value. Example: after type 3, value 5,
     * count 2, a type-3 pair of value 7 or any type-1 play replaces it, but a type-3 triple does
     * not.
     */
    protected void recordLastPlay(byte suit, byte value, byte count) {
        if (this.lastSuit != -1 && suit != 0) {
            if (this.lastSuit != 0 && this.lastSuit != suit) {
                if (suit == 1) {
                    this.lastSuit = suit;
                    this.lastValue = value;
                    this.lastCount = count;
                    this.hintSequences = null;
                    this.hintIndex = 0;
                }

            } else {
                if (suit == this.lastSuit && this.lastCount == count && value > this.lastValue) {
                    this.lastSuit = suit;
                    this.lastValue = value;
                    this.lastCount = count;
                    this.hintSequences = null;
                    this.hintIndex = 0;
                }

            }
        } else {
            this.lastSuit = suit;
            this.lastValue = value;
            this.lastCount = count;
            this.hintSequences = null;
            this.hintIndex = 0;
        }
    }

    /**
     * Collects the selected cards in hand order, asks CardParser.parseHand for their type and
     * value, and sends the play if it is legal. A leading seat may send any valid type; a
     * following seat must pass the checks below against the play to beat. Each rejection shows a
     * message and sends nothing.
     */
    private void playSelectedCards() {
        if (!super.roundOver && super.pendingAction == super.side) {
            byte selectedCount = 0;

            for(int i = 0; this.handCards != null && i < this.handCards.length; ++i) {
                if (this.selected[i]) {
                    ++selectedCount;
                }
            }

            if (selectedCount < 1) {
                this.showSystemMessage("请选择要出的牌。方法：移动左右方向键选牌，上下方向键弹出或者取消。");
                return;
            } else {
                byte[] cards = new byte[selectedCount];
                int pos = 0;

                for(int i = 0; this.handCards != null && i < this.handCards.length; ++i) {
                    if (this.selected[i]) {
                        cards[pos++] = this.handCards[i];
                    }
                }

                Hashtable parsed = CardParser.parseHand(cards);
                byte suitType = ((Byte)parsed.get("suitType")).byteValue();
                byte cardValue = ((Byte)parsed.get("cardValue")).byteValue();
                // 消息格式：牌型、牌值、张数、牌
                byte[] play = new byte[3 + selectedCount];
                play[0] = suitType;
                play[1] = cardValue;
                play[2] = selectedCount;
                System.arraycopy(cards, 0, play, 3, selectedCount);
                if (suitType == -1) {
                    this.showSystemMessage((String)parsed.get("strError"));
                    return;
                } else {
                    // Leading the trick: any valid type is sent without comparison.
                    if (this.leadSeat == super.pendingAction && this.roundPhase == 0) {
                        this.sendPlay(play);
                    } else {
                        // Types 1 and 0 may follow any type; every other type must match the play
                        // to beat.
                        if (suitType != 1 && suitType != 0 && this.lastSuit != suitType) {
                            this.showSystemMessage("牌型不对。你必须跟上家同样的牌型。");
                            return;
                        }

                        if (this.lastSuit == suitType && this.lastCount != selectedCount) {
                            this.showSystemMessage("牌型相同，张数也必须一样！");
                            return;
                        }

                        if (suitType != 1 && suitType != 0 && this.lastValue >= cardValue) {
                            this.showSystemMessage("你出的牌必须比上家的牌大。");
                            return;
                        }

                        // A type-1 play over another type-1 play must also have a higher value.
                        if (suitType == 1 && this.lastSuit == 1 && this.lastValue >= cardValue) {
                            this.showSystemMessage("你出的炸弹必须比上家的大。");
                            return;
                        }

                        this.sendPlay(play);
                    }

                }
            }
        }
    }

    /**
     * Updates the local view before the network send. The played cards move from handCards to
     * playedCards, the turn is cleared, and serviceRepaints paints the new state before sendBytes.
     * A pass (three bytes) leaves the hand unchanged.
     */
    private void sendPlay(byte[] play) {
        this.hintSequences = null;
        this.hintIndex = 0;
        if (play.length > 3) {
            this.playedCards = new byte[play.length - 3];
            System.arraycopy(play, 3, this.playedCards, 0, play.length - 3);
            // The remaining hand is sized by the played count, so selected must mark exactly the
            // cards in the play. playSelectedCards and the timeout path in drawTimers both keep
            // the two in step.
            byte[] remaining = new byte[this.handCards.length - this.playedCards.length];
            int pos = 0;

            for(int i = 0; this.handCards != null && i < this.handCards.length; ++i) {
                if (!this.selected[i]) {
                    remaining[pos++] = this.handCards[i];
                }
            }

            this.handCards = remaining;
        }

        if (this.cardCursor >= this.handCards.length) {
            this.cardCursor = this.handCards.length - 1;
        }

        // Restarts the countdown from the last cached now.
        this.turnStart = this.now;
        super.pendingAction = -1;
        // Demo mode hands the turn back to the local seat and ends the hand once the hand is
        // empty.
        if (MainMidlet.demoMode) {
            super.pendingAction = super.side;
            if (this.handCards == null || this.handCards.length < 1) {
                this.handState = 4;
            }

            this.repaint();
        }

        this.selected = new boolean[20];
        this.updateCommands();
        this.serviceRepaints();
        MIDletLandlord.netSendThread.sendBytes(play);
    }

    /**
     * A leading seat may not pass. With the round running and outside demo mode, a pass is sent as
     * type -2, value -1, count 0 with no cards. Otherwise the action leaves the table through
     * returnToMenu.
     */
    private void passTurn() {
        if (!super.roundOver && !MainMidlet.demoMode) {
            if (this.leadSeat == super.pendingAction && this.roundPhase == 0) {
                this.showSystemMessage("轮到你第一个出牌了，不能PASS。");
            } else {
                this.hintSequences = null;
                this.hintIndex = 0;
                super.pendingAction = -1;
                byte[] play = new byte[3];
                play[0] = -2;
                play[1] = -1;
                play[2] = 0;
                this.sendPlay(play);
            }
        } else {
            this.returnToMenu();
        }

    }

    /**
     * Arms the 20-second start countdown for the local seat when both other seats are ready,
     * judged either by seatReady or by both players having flags 4. Otherwise the countdown stays
     * off.
     */
    protected void checkReadyState() {
        this.countdownActive = false;
        if (super.otherSide > -1 && this.seatReady[super.otherSide] == 1 && super.sideIndex > -1 && this.seatReady[super.sideIndex] == 1) {
            this.turnStart = System.currentTimeMillis();
            super.pendingAction = super.side;
            this.countdownActive = true;
        } else if (super.playerOne != null && super.playerOne.getFlags() == 4 && super.playerTwo != null && super.playerTwo.getFlags() == 4) {
            this.turnStart = System.currentTimeMillis();
            super.pendingAction = super.side;
            this.countdownActive = true;
        }

    }
}
