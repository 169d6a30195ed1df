/*
 * Shared base for the game table screens. It loads the table artwork, tracks up to four seated
 * players with their grayscale face icons, runs a small gameState machine, and routes soft keys,
 * menu buttons and pointer events to abstract hooks that each game implements. Every paint goes
 * through beforeDraw, which clears the background, calls updateState, drawSprites and drawOverlay,
 * and adds a disconnect countdown in state 4. Leaving a table runs returnToMenu, which sends a
 * leave packet, resets the state and shows the room screen. Several calls reach the shared
 * MainMidlet.tableCanvas rather than this instance.
 */
package com.valsaren.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BasicGameCanvas extends BaseCanvas {
    /**
     * initPlayers fills mainPlayer and playerOne from the room screen; loadPlayerImage puts
     * mainPlayer's icon in pixelBuffers[0] and playerOne, playerTwo and playerThree's icons in
     * slots 1 to 3.
     */
    public TransferStats mainPlayer;
    public TransferStats playerOne;
    public TransferStats playerTwo;
    public TransferStats playerThree;
    public byte pendingAction;
    /**
     * setSide keeps otherSide at 1 - side.
     */
    public byte side;
    public byte otherSide;
    public byte sideIndex;
    /** The fourth seat index at a 4-seat table (playerThree sits there). */
    public byte previousSeat;
    public byte roundState;
    public byte turnCount;
    /** The table number from the enter-table packet (3/-114). */
    public byte seatIndex;
    protected String title = "";
    protected String subtitle = "";
    protected String hintText = "";
    protected String footerText = "";
    protected short roomId;
    /**
     * Four ARGB buffers of 1024 ints, one per seat, filled by loadPlayerImage; an iconSize by
     * iconSize icon must fit in 1024 pixels (32 by 32 at most) or getRGB throws.
     */
    protected int[][] pixelBuffers;
    /**
     * Stays -1 until resetGame sets it to 0; advanceState moves 0 to 1 and 2 to 3, and state 4
     * shows the disconnect countdown.
     */
    public byte gameState;
    public boolean ready;
    public boolean roundOver;
    /** True when the table plays for stakes (coins); the game's settings then offer a stake. */
    public boolean stakesEnabled;
    public boolean inputLocked;
    public byte exitCode;
    public static Image clockImage;
    public static int clockHeight;
    public static Image numberImage;
    private static byte numberHeight;
    private static byte digitWidth;
    public static int timerX;
    /**
     * Reset whenever a face icon is reloaded; showDisconnectWarning counts its 180-second window
     * from this time.
     */
    private long lastActionTime;
    protected Image topBorderImage;
    protected Image bottomBorderImage;
    protected Image leftBorderImage;
    protected Image rightBorderImage;
    protected Image markerImage1;
    protected Image markerImage2;
    protected Image markerImage3;
    protected Image markerImage4;
    protected Image centerImage;

    abstract public void updateFrame();
    protected abstract void onPlay();
    protected abstract void onKeyPressed(int keyIndex);
    protected abstract void onSpecialKey(int keyCode);
    protected abstract void onCommand(int actionIndex);
    protected abstract void drawSprites();
    protected abstract void onEnter();
    protected abstract void updateState();
    protected abstract void onPointerPressed(int xPos, int yPos);
    protected abstract void onPointerReleased(int xPos, int yPos);
    protected abstract void drawOverlay();

    /**
     * A failure in loadImages is reported but not rethrown, so the canvas is still built with
     * whatever images loaded before the failure. gameState starts at -1, which matches none of the
     * states advanceState handles.
     */
    protected BasicGameCanvas() {
        this.pixelBuffers = new int[4][1024];
        this.gameState = -1;
        try {
            this.loadImages();
            return;
        }
        catch (Exception exception) {
            Utils.reportExceptionWithContext("initBasicGameCanvas", exception);
            return;
        }
        catch (Error error) {
            Utils.reportFatalError("initBasicGameCanvas", error);
        }
    }

    private void loadImages() throws Exception {
        clockImage = Utils.loadImage(imagePath + "clock.png");
        clockHeight = clockImage.getHeight();
        this.topBorderImage = Utils.loadImage(imagePath + "s_top.png");
        this.bottomBorderImage = Utils.loadImage(imagePath + "s_bottom.png");
        this.leftBorderImage = Utils.loadImage(imagePath + "s_left.png");
        this.rightBorderImage = Utils.loadImage(imagePath + "s_right.png");
        this.centerImage = Utils.loadImage(imagePath + "s_center.png");
        this.markerImage1 = Utils.loadImage(imagePath + "s_1.png");
        this.markerImage2 = Utils.loadImage(imagePath + "s_2.png");
        this.markerImage3 = Utils.loadImage(imagePath + "s_3.png");
        this.markerImage4 = Utils.loadImage(imagePath + "s_4.png");
        numberImage = Utils.loadImage(imagePath + "number.png");
        // The number strip holds ten equal digit cells, 0 to 9 from left to right, so a strip 70
        // pixels wide gives 7-pixel digits.
        numberHeight = (byte)numberImage.getHeight();
        digitWidth = (byte)(numberImage.getWidth() / 10);
        // Offset past the clock icon, a 5-pixel gap and three digit cells; for example,
        // clockHeight 16 and digitWidth 7 give 16 + 5 + 21 = 42. drawTimer uses the same gap and
        // treats clockHeight as the clock's width.
        timerX = clockHeight + 5 + digitWidth * 3;
    }

    public void resetGame() {
        // updateCommands reads gameState, so the state must be set before the soft keys are
        // rebuilt.
        this.gameState = 0;
        this.pendingAction = -1;
        this.updateCommands();
        this.resetMenu();
        this.inputLocked = false;
        this.repaint();
    }

    public void initPlayers() {
        // roomId and side (see setSide) must be set before this, because the seats are looked up
        // by them.
        this.mainPlayer = MainMidlet.roomScreen.getSeatPlayer(this.roomId, this.side);
        this.playerOne = MainMidlet.roomScreen.getSeatPlayer(this.roomId, this.otherSide);
        this.repaint();
    }

    protected void clearBackground() {
        this.graphics.setColor(11909780);
        this.graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    protected void updateCommands() {
        this.setLeftButtonIndex(0);
        this.setRightButtonIndex(-1);
        // The left key always maps to index 0 (play). The right key maps to 2, which
        // onButtonPressed routes to advanceState, only while the round is running in state 0 or 2;
        // otherwise it stays hidden.
        if (!this.roundOver && (this.gameState == 0 || this.gameState == 2)) {
            this.setRightButtonIndex(2);
        } else if (!this.roundOver && this.gameState == 4) {
            this.setRightButtonIndex(-1);
        }
    }

    protected void returnToMenu() {
        // This sets gameState to -1 and sends the leave packet, but the later resetGame puts
        // gameState back to 0 and repaints. onReset then lets an overriding class clear its own
        // table state before the room screen is shown as screen 3.
        this.resetMenu();
        this.roundOver = false;
        this.gameState = -1;
        // When no session exists, this step is skipped and the rest of the exit still runs.
        if (MainMidlet.loginScreen.session != null) {
            MainMidlet.loginScreen.session.setFlags((short)1);
            MainMidlet.loginScreen.session.setPriority((short)-1);
        }
        MainMidlet.networkManager.sendLeave();
        this.resetGame();
        this.onReset();
        this.playerOne = null;
        Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomScreen);
        MainMidlet.currentScreenId = 3;
    }

    public void onEvent(int timer, int turnCount) {
    }

    protected void advanceState() {
        if (MainMidlet.demoMode) {
            this.updateFrame();
        }
        // Only states 0 and 2 advance: 2 goes to 3 and sends a heartbeat, and 0 goes to 1. Any
        // other state only refreshes the soft keys and repaints.
        if (this.gameState == 2) {
            this.gameState = 3;
            MainMidlet.networkManager.sendHeartbeat();
        } else if (this.gameState == 0) {
            this.gameState = 1;
        }
        this.updateCommands();
        this.repaint();
    }

    public void onReset() {
    }

    protected final void loadPlayerImage(TransferStats player) {
        // The slot is chosen by the first seat that equals player, checked in the order playerOne,
        // playerTwo, playerThree, mainPlayer, so player must not be null. The face sheet is 16
        // icons wide: state 35 reads column 35 % 16 = 3 and row 35 / 16 = 2, starting at
        // (3*iconSize, 2*iconSize).
        if (player.equals(this.playerOne)) {
            RoomCanvas.faceImage.getRGB(this.pixelBuffers[1], 0, iconSize, this.playerOne.getState() % 16 * iconSize, this.playerOne.getState() / 16 * iconSize, iconSize, iconSize);
            Utils.toGrayscale(this.pixelBuffers[1]);
            this.lastActionTime = System.currentTimeMillis();
        } else if (player.equals(this.playerTwo)) {
            RoomCanvas.faceImage.getRGB(this.pixelBuffers[2], 0, iconSize, this.playerTwo.getState() % 16 * iconSize, this.playerTwo.getState() / 16 * iconSize, iconSize, iconSize);
            Utils.toGrayscale(this.pixelBuffers[2]);
            this.lastActionTime = System.currentTimeMillis();
        } else if (player.equals(this.playerThree)) {
            RoomCanvas.faceImage.getRGB(this.pixelBuffers[3], 0, iconSize, this.playerThree.getState() % 16 * iconSize, this.playerThree.getState() / 16 * iconSize, iconSize, iconSize);
            Utils.toGrayscale(this.pixelBuffers[3]);
            this.lastActionTime = System.currentTimeMillis();
        } else if (player.equals(this.mainPlayer)) {
            RoomCanvas.faceImage.getRGB(this.pixelBuffers[0], 0, iconSize, this.mainPlayer.getState() % 16 * iconSize, this.mainPlayer.getState() / 16 * iconSize, iconSize, iconSize);
            Utils.toGrayscale(this.pixelBuffers[0]);
            this.lastActionTime = System.currentTimeMillis();
        }
        // Repaints even when player matched no seat and nothing was loaded.
        this.repaint();
    }

    protected final void onPlayerLeft(TransferStats player) {
        // Only the three other seats are checked, not mainPlayer. A match shows a timed notice
        // with the player's face state and title, then refreshes the seats on the shared
        // tableCanvas.
        if (this.playerOne != null && this.playerOne.equals(player)) {
            this.showTimedMessage(player.getState(), player.getTitle(), "\u79bb\u5f00\u4e86");
            MainMidlet.tableCanvas.initPlayers();
        } else if (this.playerTwo != null && this.playerTwo.equals(player)) {
            this.showTimedMessage(player.getState(), player.getTitle(), "\u79bb\u5f00\u4e86");
            MainMidlet.tableCanvas.initPlayers();
        } else if (this.playerThree != null && this.playerThree.equals(player)) {
            this.showTimedMessage(player.getState(), player.getTitle(), "\u79bb\u5f00\u4e86");
            MainMidlet.tableCanvas.initPlayers();
        }
    }

    public void setSide(byte value) {
        this.side = value;
        // Assumes side is 0 or 1, so 0 gives 1 and 1 gives 0; any other value falls outside that
        // pair, for example 2 gives -1.
        this.otherSide = (byte)(1 - this.side);
    }

    /**
     * Single-player play from the start menu, which sets demoMode first, so updateFrame
     * sets up the local table. Games with a computer player override it.
     */
    public void startOffline() {
        this.updateFrame();
        this.showGameRoom();
    }

    public void showGameRoom() {
        // Screen id 4 marks the table as current; NetworkThread.handleError reads this id to
        // choose its error dialog.
        MainMidlet.currentScreenId = 4;
        Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.tableCanvas);
    }

    protected void confirmExit() {
        MessageScreen.show("", "\u6e38\u620f\u6b63\u5728\u8fdb\u884c\u4e2d\uff0c\u5f3a\u884c\u9000\u51fa\u5c06\u8ba1\u201c\u9003\u8dd1\u201d\u4e00\u6b21\uff0c\u5e76\u88ab\u6263\u5f88\u591a\u5206\uff01\u786e\u8ba4\u8981\u5f3a\u884c\u9000\u51fa\u5417\uff1f", this, 0, 3, (byte)4);
    }

    public void drawTimer(int xPos, int yPos, int value) {
        this.graphics.drawImage(clockImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
        String timeString = Integer.toString(value);
        // Pads to at least two digits: 7 draws as 07, and 123 draws three cells, the width that
        // timerX reserves.
        if (timeString.length() < 2) {
            timeString = "0" + timeString;
        }
        for (int i = 0; i < timeString.length(); ++i) {
            // '0' is 48, so each character becomes its cell index in the number strip. Each digit
            // is centred vertically against the clock's height.
            int digit = timeString.charAt(i) - 48;
            this.graphics.drawRegion(numberImage, digit * digitWidth, 0, digitWidth, numberHeight, 0, xPos + clockHeight + 5 + i * digitWidth, yPos + (clockHeight - numberHeight) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void beforeDraw() {
        // Background first, then game state, sprites and overlay, with the disconnect notice last
        // so it draws on top. An exception in any step skips the rest of that frame.
        this.clearBackground();
        try {
            this.updateState();
            this.drawSprites();
            this.drawOverlay();
            if (this.gameState == 4 && !MainMidlet.demoMode) {
                this.showDisconnectWarning();
            }
        }
        catch (Exception exception) {
            // drawing errors are ignored
        }
    }

    protected void showDisconnectWarning() {
        // Seconds left out of 180 since lastActionTime, floored at 0; for example, 45000 ms
        // elapsed gives 180 - 45 = 135.
        int countdown = 180 - (int)(System.currentTimeMillis() - this.lastActionTime) / 1000;
        if (countdown < 0) {
            countdown = 0;
        }
        // Only the first seat whose flags equal 6 is shown, checked in the order playerOne,
        // playerTwo, playerThree, then mainPlayer; if none match, nothing is drawn.
        if (this.playerOne != null && this.playerOne.getFlags() == 6) {
            this.drawDialog(this.playerOne.getTitle() + "\u65ad\u7ebf\u4e86\uff01\u8bf7\u8010\u5fc3\u7b49\u5f85\uff0c3\u5206\u949f\u5185\u6ca1\u6709\u56de\u6765\u7b97\u9003\u8dd1\u3002", "\u6389\u7ebf\u63d0\u793a\uff08" + countdown + "\uff09", -1);
        } else if (this.playerTwo != null && this.playerTwo.getFlags() == 6) {
            this.drawDialog(this.playerTwo.getTitle() + "\u65ad\u7ebf\u4e86\uff01\u8bf7\u8010\u5fc3\u7b49\u5f85\uff0c3\u5206\u949f\u5185\u6ca1\u6709\u56de\u6765\u7b97\u9003\u8dd1\u3002", "\u6389\u7ebf\u63d0\u793a\uff08" + countdown + "\uff09", -1);
        } else if (this.playerThree != null && this.playerThree.getFlags() == 6) {
            this.drawDialog(this.playerThree.getTitle() + "\u65ad\u7ebf\u4e86\uff01\u8bf7\u8010\u5fc3\u7b49\u5f85\uff0c3\u5206\u949f\u5185\u6ca1\u6709\u56de\u6765\u7b97\u9003\u8dd1\u3002", "\u6389\u7ebf\u63d0\u793a\uff08" + countdown + "\uff09", -1);
        } else if (this.mainPlayer != null && this.mainPlayer.getFlags() == 6) {
            this.drawDialog(this.mainPlayer.getTitle() + "\u65ad\u7ebf\u4e86\uff01\u8bf7\u8010\u5fc3\u7b49\u5f85\uff0c3\u5206\u949f\u5185\u6ca1\u6709\u56de\u6765\u7b97\u9003\u8dd1\u3002", "\u6389\u7ebf\u63d0\u793a\uff08" + countdown + "\uff09", -1);
        }
    }

    protected void onButtonPressed(int code) {
        // Code 1 is the left soft key and 2 the right (see onUnhandledKey). That button's index
        // picks the action: 0 plays, 2 advances the state and 1 leaves the table. Any other
        // combination goes to onCommand with the raw code.
        if (code == 1 && this.leftButtonIndex == 0) {
            this.onPlay();
            return;
        }
        if (code == 2 && this.rightButtonIndex == 0) {
            this.onPlay();
            return;
        }
        if (code == 1 && this.leftButtonIndex == 2) {
            this.advanceState();
            return;
        }
        if (code == 2 && this.rightButtonIndex == 2) {
            this.advanceState();
            return;
        }
        if (code == 1 && this.leftButtonIndex == 1) {
            this.returnToMenu();
            return;
        }
        if (code == 2 && this.rightButtonIndex == 1) {
            this.returnToMenu();
            return;
        }
        this.onCommand(code);
    }

    protected final void onUnhandledKey(int index) {
        // Key codes -6 and -7 are mapped to the left and right soft keys; every other code goes to
        // onSpecialKey.
        if (index == -6) {
            this.onButtonPressed(1);
            return;
        }
        if (index == -7) {
            this.onButtonPressed(2);
            return;
        }
        this.onSpecialKey(index);
    }

    protected final void onEmptyAreaReleased(int xPos, int yPos) {
        this.onPointerReleased(xPos, yPos);
    }

    protected final void onEmptyAreaPressed(int xPos, int yPos) {
        this.onPointerPressed(xPos, yPos);
    }

    protected final void onMenuAction(int buttonId) {
        // Id 20 asks for confirmation before leaving a running game. Id 23 goes back to the room
        // screen without sending a leave packet. Other ids reach onKeyPressed, and a repaint
        // follows every case.
        switch (buttonId) {
            case 20: {
                this.confirmExit();
                break;
            }
            case 23: {
                Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomScreen);
                MainMidlet.currentScreenId = 3;
                break;
            }
            default: {
                this.onKeyPressed(buttonId);
                break;
            }
        }
        this.repaint();
    }

    protected void onEmptyAreaDragged(int xPos, int yPos) {
    }

    public final void onCursorMoved(int timer, int turnCount) {
        // Timer 0 with turnCount 1 ends the session through tableCanvas, not this instance; timer
        // 0 never reaches onEvent.
        if (timer == 0 && turnCount == 1) {
            MainMidlet.networkManager.sendLeave();
            MainMidlet.tableCanvas.resetGame();
            MainMidlet.tableCanvas.returnToMenu();
        }
        if (timer != 0) {
            this.onEvent(timer, turnCount);
        }
    }
}
