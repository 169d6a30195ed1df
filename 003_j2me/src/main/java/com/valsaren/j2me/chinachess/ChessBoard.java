/*
 * Lays out and draws a Chinese chess board sized to the screen, and runs one side of a networked
 * game on it. The constructor's initBoard sizes the cells, loads the images, fixes the screen
 * positions of the clock and avatars, and fills the static 10×9 grid of BoardPosition objects. It
 * must finish before updateFrame places the pieces or clearBoard empties them, because both reuse
 * those objects. Local moves come from keys or taps and go through tryMove and endTurn, which send
 * them via MIDletChess.netSender. Incoming moves arrive through applyMove, which rotates them into
 * this board's view. Both paths push GameState records onto the static moveHistory, which undoMove
 * pops. pendingAction decides whose clock runs and whether input is accepted; paintStatus shows
 * the clocks and calls a timeout while painting.
 */
package com.valsaren.j2me.chinachess;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.MessageScreen;
import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.Utils;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 棋盘窗体绘制。
 */
public class ChessBoard extends BasicGameCanvas {
    /** 棋盘左边框 */
    private int boardX;
    /** 棋盘上边框 */
    private int boardY;
    /** 棋盘右边框 */
    private int boardRight;
    /** 棋盘下边框 */
    private int boardBottom;
    /** 单元格大小 */
    private int cellSize = 22;
    /** 棋子宽（高）度 */
    private int pieceSize = 20;

    /** “局时00:00步时00:00”宽度 */
    protected int timeTextWidth;
    /** 时间X坐标 */
    protected int timerX;
    /** 时间Y坐标 */
    protected int timerY;

    /** 我方头像X坐标 */
    protected int redCapturedX;
    /** 对方头像X坐标 */
    protected int blackCapturedX;
    /** 头像Y坐标 */
    protected int capturedY;
    /** 时钟图标X坐标 */
    protected int iconX;
    /** 时钟图标Y坐标 */
    protected int iconY;

    /** 棋子初始布局 */
    public static final byte[][] initialLayout = {
            // 0 1 2 3 4 5 6 7 8
            { -1, -1, -1, -1, -1, -1, -1, -1, -1 },
            { 5, -1, 5, -1, 5, -1, 5, -1, 5 },
            { -1, 6, -1, -1, -1, -1, -1, 6, -1 },
            { -1, -1, -1, -1, -1, -1, -1, -1, -1 },
            { 4, 3, 2, 1, 0, 1, 2, 3, 4 },
    };

    /** 棋盘图片 */
    private Image boardImage;
    /** 棋子图片 */
    private Image pieceImage;
    /** 走子提示图片F1 */
    private Image hintImageA;
    /** 走子提示图片F2 */
    private Image hintImageB;

    /** 棋子图片与单元格大小偏移量 */
    private int pieceOffset = 1;
    /** 走子提示图片F1、F2与单元格大小偏移量 */
    private int hintOffset = 1;

    /** 棋盘绘制宽度 */
    private int boardPixelWidth;
    /** 棋盘绘制高度 */
    private int boardPixelHeight;

    /* Logic parts */
    /** 棋盘上的位置。[行][列]，0行为对方底线，9行为我方底线。 */
    public static BoardPosition[][] board = new BoardPosition[10][9];
    /** 上一步走子出发点，当前选定的原点 */
    private BoardPosition selectedSquare;
    /** 上一步走子目标，当前选定的落子点 */
    private BoardPosition targetSquare;
    /** 走子提示F1 */
    private BoardPosition highlightFrom;
    /** 走子提示F2 */
    private BoardPosition highlightTo;
    /** 记录鼠标对应的行 */
    private int clickedRow;
    /** 记录鼠标对应的列 */
    private int clickedCol;
    /** 我方阴阳 */
    private byte mySide = 0;
    /** 对方阴阳 */
    private byte opponentSide = 1;
    /** 开局时间 */
    private int totalTime = 2700000;
    /** 步时 */
    private int stepTime = 180000;
    /** 我方总时间 */
    public long myRemainingTime;
    /** 对方总时间 */
    public long opponentRemainingTime;

    /** 本轮开始时间，走完一步等待后收到对方走子记录时，相当于对方步时开始。 */
    public long turnStartTime;
    /** 记录当前时间 */
    public long currentTime;

    /** 走子开始行 */
    private byte fromRow;
    /** 走子开始列 */
    private byte fromCol;
    /** 走子结束行 */
    private byte toRow;
    /** 走子结束列 */
    private byte toCol;

    /** 总步数 */
    private int moveCount = 0;
    /** 未吃子步数 */
    private int noCaptureCount = 0;
    /** 历史走棋记录 */
    public static Stack moveHistory = new Stack();

    /** 请求和局次数 */
    private int drawRequestCount = 0;
    /** 请求悔棋次数 */
    private int undoRequestCount = 0;
    /** 我的成绩 */
    protected int myScore;
    /** 对方成绩 */
    protected int opponentScore;
    /** 弹出菜单开始时间 */
    private long popupStartTime;
    /** 是否弹出菜单 */
    private boolean popupShowing;

    /** 长将攻击次数 */
    private int perpetualCheckCount = 0;
    /** 上一次将军使用的棋子 */
    private Piece perpetualCheckPiece = null;

    /** 对局模式：布子时为0，同意和棋时为3 */
    byte mode;
    /** 棋盘是否已翻转；未翻转时收到的我方走子左右镜像。我方走子按我方视角传来（快照重放、旁观），所以为true。 */
    protected boolean isFlipped = true;

    /** 等待玩家加入 */
    private static final String waitingText = "等待玩家加入";

    /** 图片资源路径 */
    private static final String imagePath = "/com/valsaren/j2me/chinachess/image/";

    /**
     * 棋盘窗体。
     */
    public ChessBoard() {
        // initBoard failures are only reported: an Exception also pauses for five seconds, and an
        // Error goes to reportFatalError. In both cases the object is still built, possibly with
        // null images, which drawSprites later detects.
        try {
            initBoard();
        } catch (Exception e) {
            Utils.reportExceptionWithContext("init Chess", e);
            Utils.sleepMillis(5000L);
        } catch (Error er) {
            Utils.reportFatalError("init Chess", er);
        }
    }

    /**
     * 初始化棋盘。
     */
    private void initBoard() throws Exception {
        // 棋盘大小
        cellSize = BaseCanvas.screenWidth / 9; // 单元格宽度
        // cellSize starts as a ninth of the screen width, and maxCell caps it so ten rows fit
        // above the bottom bar. From screenLevel 3 up, the cap also leaves room for the clock
        // strip. Example: a 240×320 screen with a 20px bar and a 16px clock gives 240/9 = 26 and
        // (320−20−16)/10 = 28, so cellSize stays 26.
        int maxCell;
        if (BaseCanvas.screenLevel > 2) {
            // 中极以上分辨率，底部还需要一个显示计时或棋子信息的区域
            maxCell = (BaseCanvas.screenHeight - BaseCanvas.barHeight - BasicGameCanvas.clockImage.getHeight()) / 10; // 高度的极限值
        } else {
            maxCell = (BaseCanvas.screenHeight - BaseCanvas.barHeight) / 10; // 高度的极限值
        }
        if (cellSize > maxCell) {
            cellSize = maxCell;
        }
        // An odd size drops by one, e.g. 25 becomes 24. The 176×220 override and the cap of 26
        // come after this step, so they have the final say.
        if (cellSize % 2 == 1) { // 单元格必须是偶数像素
            cellSize--;
        }
        if (BaseCanvas.screenWidth == 176 && BaseCanvas.screenHeight == 220) {
            cellSize = 20; // 专门针对176*220分辨率的特殊处理
        }
        if (cellSize > 26) { // 限制最大格子。
            cellSize = 26;
        }

        // The board image file name is built from these pixel sizes, e.g. cellSize 24 loads
        // chessbd_216_240.png. If no image is loaded for a size, drawSprites shows the resolution
        // error instead of the board.
        boardPixelWidth = 9 * cellSize;
        boardPixelHeight = 10 * cellSize;

        // 棋盘图片
        if (boardImage == null) {
            boardImage = Utils.loadImage(imagePath + "chessbd_" + boardPixelWidth + "_" + boardPixelHeight + ".png");
        }
        // 装入棋子图片
        if (pieceImage == null && BaseCanvas.screenLevel < 3) {
            pieceImage = Utils.loadImage(imagePath + "chess18.png");
        }
        if (pieceImage == null && BaseCanvas.screenLevel >= 3) {
            pieceImage = Utils.loadImage(imagePath + "chess24.png");
        }
        if (pieceImage != null) {
            // The piece sheet holds seven piece images per row, so a 168px-wide sheet gives
            // pieceSize 24. drawBoard picks the column with getPoints() and the row with isRed().
            pieceSize = pieceImage.getWidth() / 7; // 加载图片后才能得知
        }
        // 装入F图片
        if (BaseCanvas.screenLevel < 3) {
            hintImageA = Utils.loadImage(imagePath + "f1.png");
        }
        if (BaseCanvas.screenLevel < 3) {
            hintImageB = Utils.loadImage(imagePath + "f2.png");
        }
        if (BaseCanvas.screenLevel >= 3) {
            hintImageA = Utils.loadImage(imagePath + "f3.png");
        }
        if (BaseCanvas.screenLevel >= 3) {
            hintImageB = Utils.loadImage(imagePath + "f4.png");
        }
        // The offsets centre a larger image on the cellSize square whose top-left corner is the
        // stored position coordinate. Example: pieceSize 24 on cellSize 22 gives 1, so the piece
        // is drawn 1px up and left. If the image is smaller than the cell, the offset is negative.
        pieceOffset = (pieceSize - cellSize) / 2;
        if (hintImageA != null) {
            hintOffset = (hintImageA.getWidth() - cellSize) / 2;
        }

        // boardRight and boardBottom are the origins of the last column (8 cells in) and last row
        // (9 cells in), not the outer edges. The grid-building and clearing loops run up to and
        // including them, which yields exactly 9 columns and 10 rows.
        boardX = (BaseCanvas.screenWidth - boardPixelWidth) / 2; // 棋盘居中
        boardY = 0; // 棋盘靠上
        boardRight = boardX + 8 * cellSize;
        boardBottom = boardY + 9 * cellSize;
        // 时间框
        timeTextWidth = BaseCanvas.font.stringWidth("局时09:56步时10:00");
        // 时钟图标的位置
        int iconSpace = BaseCanvas.screenWidth - timeTextWidth - BasicGameCanvas.clockImage.getWidth() - 2 * BaseCanvas.iconSize;
        if (iconSpace < 0) {
            iconSpace = 0;
        }
        iconX = BaseCanvas.iconSize + iconSpace / 2;
        timerX = iconX + BasicGameCanvas.clockImage.getWidth(); // 时钟图标的后面
        // iconY2 is the vertical space under the board minus one text line and the bar. Adding
        // half of it to the board bottom centres the timer text in that strip. The icon position
        // below uses the icon height the same way.
        int iconY2 = BaseCanvas.screenHeight - boardY - boardPixelHeight - BaseCanvas.fontHeight - BaseCanvas.barHeight;
        if (iconY2 < 0) {
            iconY2 = 0;
        }
        timerY = boardY + boardPixelHeight + iconY2 / 2; // 控制定时功能所在直线
        // 时钟图标图片的位置
        int iconY3 = BaseCanvas.screenHeight - boardY - boardPixelHeight - BasicGameCanvas.clockImage.getHeight() - BaseCanvas.barHeight;
        if (iconY3 < 0) {
            iconY3 = 0;
        }
        iconY = boardY + boardPixelHeight + iconY3 / 2; // 时钟图标图片所在直线
        // 低极以下分辨率，底部直接显示文字消息
        if (BaseCanvas.screenLevel < 3) {
            // On small screens the timer text moves into the bottom bar. It is centred in the
            // width that remains right of the left button, but never starts left of that button,
            // and it is vertically centred within the bar height.
            timerX = (BaseCanvas.screenWidth - timeTextWidth - BaseCanvas.buttonWidth) / 2 + BaseCanvas.buttonWidth;
            if (timerX < BaseCanvas.buttonWidth) {
                timerX = BaseCanvas.buttonWidth;
            }
            timerY = BaseCanvas.screenHeight - BaseCanvas.barHeight + (BaseCanvas.barHeight - BaseCanvas.fontHeight) / 2; // 控制定时功能所在直线
        }
        // 头像的位置
        int unitSpaceY = BaseCanvas.screenHeight - boardY - boardPixelHeight - BaseCanvas.iconSize - BaseCanvas.barHeight;
        if (unitSpaceY < 0) {
            unitSpaceY = 0;
        }
        redCapturedX = 0; // 我方头像X坐标
        blackCapturedX = BaseCanvas.screenWidth - BaseCanvas.iconSize; // 对方头像X坐标
        capturedY = boardY + boardPixelHeight + unitSpaceY / 2; // 头像图片所在直线

        // 单元格坐标
        int rowNo = 0;
        int top = boardY;
        while (top <= boardBottom) { // top to bottom;
            int colNo = 0;
            int left = boardX;
            while (left <= boardRight) { // left to right;
                board[rowNo][colNo] = new BoardPosition((byte) rowNo, (byte) colNo, left, top);
                left += cellSize;
                colNo++;
            }
            top += cellSize;
            rowNo++;
        }

        // The positions must exist before resetGame and updateFrame use them.
        resetGame();
        System.gc();
    }

    /**
     * 重置对局。
     * 
     * @see com.valsaren.j2me.BasicGameCanvas#resetGame()
     */
    public void resetGame() {
        // Restores both clocks to totalTime, which startMatch may have changed, and restarts turn
        // timing at now. It also empties the static history, so undo and the draw or undo request
        // checks start from zero.
        super.resetGame();
        myRemainingTime = totalTime;
        opponentRemainingTime = totalTime;
        turnStartTime = currentTime = System.currentTimeMillis();
        moveHistory.removeAllElements();
    }

    /**
     * 开始。
     */
    protected void returnToMenu() {
        // The pieces are put back in their starting layout before the superclass handles the
        // return.
        updateFrame();
        super.returnToMenu();
    }

    /**
     * 落子，初始化虚拟棋盘上的棋子。
     */
    public void updateFrame() {
        // Demo mode forces side 0 and otherSide 1 both before the layout is placed and again at
        // the end, after initPlayers.
        System.gc();
        if (MainMidlet.demoMode) {
            side = 0;
            otherSide = 1;
        }
        clearBoard();
        // The opponent fills rows 0–4 with the layout rows reversed, so row 0 takes layout row 4,
        // the back rank. Our side fills rows 5–9 in layout order, so row 9 also takes the back
        // rank. Example: both row 0 column 4 and row 9 column 4 receive type 0.
        for (int rowNo = 0; rowNo < 5; rowNo++) { // 0 - 4
            for (int colNo = 0; colNo < 9; colNo++) { // 0 - 8
                if (initialLayout[4 - rowNo][colNo] >= 0) {
                    Piece piece = new Piece(initialLayout[4 - rowNo][colNo], otherSide, opponentSide);
                    board[rowNo][colNo].setPiece(piece);
                }
            }
        }
        for (int rowNo = 5; rowNo < 10; rowNo++) { // 5 - 9
            for (int colNo = 0; colNo < 9; colNo++) { // 0 - 8
                if (initialLayout[rowNo - 5][colNo] >= 0) {
                    Piece piece = new Piece(initialLayout[rowNo - 5][colNo], side, mySide);
                    board[rowNo][colNo].setPiece(piece);
                }
            }
        }
        // Setting gameState to 4 is what lets paintStatus show clocks instead of the waiting text
        // and lets onPointerPressed accept board taps.
        gameState = 4;
        mode = 0;
        selectedSquare = null;
        targetSquare = null;
        updateCommands();
        // When it is our turn, the cursor goes to our first piece. At the start that is row 6
        // column 0, because row 5 is empty in the layout.
        if (side == pendingAction) {
            selectKing();
        }
        currentTime = this.turnStartTime = System.currentTimeMillis();
        noCaptureCount = 0;
        moveCount = 0;
        drawRequestCount = 0;
        undoRequestCount = 0;
        // title and subtitle come from the two players. The score popup and the menus label the
        // players with them.
        initPlayers();
        if (mainPlayer != null) {
            title = mainPlayer.getTitle();
        }
        if (playerOne != null) {
            subtitle = playerOne.getTitle();
        }
        if (MainMidlet.demoMode) {
            side = 0;
            otherSide = 1;
            pendingAction = side;
            selectKing();
        }
        repaint();
        System.gc();
    }

    /**
     * 绘制棋盘。
     */
    public void drawSprites() {
        // A missing board or piece image replaces all board drawing with an error screen that
        // reports the detected resolution.
        if (boardImage == null || pieceImage == null) {
            MessageScreen.show("运行错误", "您下载的游戏程序和您的屏幕分辨率不符合，程序装入棋盘、棋子图片失败，不能运行。检测到您的手机屏幕分辨率为："
                    + BaseCanvas.screenWidth + "×" + BaseCanvas.screenHeight + "，建议您重新下载符合该分辨率的程序。", (Displayable) MainMidlet.roomScreen, (byte) 3,
                    7, 3);
        } else {
            graphics.drawImage(boardImage, boardX, boardY, Graphics.TOP | Graphics.LEFT);
            drawBoard();
            // On larger screens the status line is drawn here. On smaller ones drawMessage draws
            // it instead, so either way it appears exactly once per paint.
            if (BaseCanvas.screenLevel > 2) { //只有更高级别的分辨率才绘制此信息
                paintStatus(); //在超大屏幕上，显示“局时00:00步时00:00”
            }
        }
    }

    /**
     * 绘制页头线下面的框
     */
    protected void drawMessage() {
        super.drawMessage();
        if (BaseCanvas.screenLevel < 3) { //分辨率太低时，显示在pic line的位置
            paintStatus(); //在超小屏幕上，显示“局时00:00步时00:00”
        }
    }

    /**
     * 绘制成绩汇报弹出框，显示5秒后消失。
     */
    protected void drawOverlay() {
        // The popup lives for 5000 ms after showScorePopup. The expiry is checked only while
        // painting, so the popup disappears on the first repaint after that, which also zeroes
        // both scores.
        if (!popupShowing) {
            return;
        }
        currentTime = System.currentTimeMillis();
        if (currentTime - popupStartTime > 5000) { //过了5秒
            myScore = 0;
            opponentScore = 0;
            popupStartTime = 0;
            popupShowing = false;
            return;
        }
        int resultWidth;
        int nameWidth;
        int scoreWidth;

        //计算框的大小 
        int popWidth = BaseCanvas.font.stringWidth(title);
        nameWidth = 0;
        scoreWidth = 0;
        resultWidth = 0;
        if (title != null) {
            nameWidth = BaseCanvas.font.stringWidth(title);
        }
        if (subtitle != null) {
            scoreWidth = BaseCanvas.font.stringWidth(subtitle);
        }
        if (hintText != null) {
            resultWidth = BaseCanvas.font.stringWidth(hintText);
        }
        if (nameWidth > popWidth) {
            popWidth = nameWidth;
        }
        if (scoreWidth > popWidth) {
            popWidth = scoreWidth;
        }
        if (resultWidth > popWidth) {
            popWidth = resultWidth;
        }
        if (popWidth < BaseCanvas.screenWidth * 3 / 5) {
            popWidth = BaseCanvas.screenWidth * 3 / 5;
        }
        popWidth = popWidth + BaseCanvas.font.stringWidth(" -00分") + 20;
        if (popWidth > BaseCanvas.screenWidth) {
            popWidth = BaseCanvas.screenWidth;
        }
        // The height fits five text rows of fontHeight+5 plus 10px of padding. With fontHeight 12
        // that is 95px, capped at the screen height.
        int popHeight = (BaseCanvas.fontHeight + 5) * 5 + 5 + 5;
        if (popHeight > BaseCanvas.screenHeight) {
            popHeight = BaseCanvas.screenHeight;
        }
        int popX = (BaseCanvas.screenWidth - popWidth) / 2;
        int popY = (BaseCanvas.screenHeight - popHeight) / 2;

        //画框
        int xPos;
        int yPos = popY + 5;
        Utils.drawNinePatch(markerImage1, markerImage2, markerImage3, markerImage4, leftBorderImage, topBorderImage, rightBorderImage, bottomBorderImage, centerImage, graphics, popX, popY, popWidth,
                popHeight, 3);
        //画标题
        graphics.setColor(10027008);
        // The heading is centred on the screen rather than on the popup, which comes to the same
        // thing because the popup itself is centred.
        xPos = (BaseCanvas.screenWidth - BaseCanvas.font.stringWidth("成绩汇报")) / 2;
        graphics.drawString("成绩汇报", xPos, yPos, Graphics.TOP | Graphics.LEFT);
        //画姓名、得分
        yPos = yPos + BaseCanvas.fontHeight + 10;
        graphics.drawString("用户名", popX + 10, yPos, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("得分", popX + popWidth - BaseCanvas.font.stringWidth("得分") - 10, yPos,
                Graphics.TOP | Graphics.LEFT);
        //我的记录
        yPos = yPos + BaseCanvas.fontHeight + 5;
        graphics.setColor(11996607);
        String scorez = Integer.toString(myScore);
        String myNamez;
        // The side tag comes from mySide (0 shows 红). A name too long to fit beside the score is
        // cut to the first line that Utils.wrapText returns for the remaining width.
        if (mySide == 0) {
            myNamez = "（红）" + title;
        } else {
            myNamez = "（黑）" + title;
        }
        if (BaseCanvas.font.stringWidth(myNamez) > popWidth - BaseCanvas.font.stringWidth(scorez) - 10) {
            myNamez = Utils.wrapText(myNamez, BaseCanvas.font, popWidth - BaseCanvas.font.stringWidth(scorez) - 10)[0];
        }
        graphics.drawString(myNamez, popX + 10, yPos, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(scorez, popX + popWidth - BaseCanvas.font.stringWidth(scorez) - 10, yPos, Graphics.TOP | Graphics.LEFT);
        //对方记录
        yPos = yPos + BaseCanvas.fontHeight + 5;
        scorez = Integer.toString(opponentScore);
        String opponentNamez;
        if (opponentSide == 0) {
            opponentNamez = "（红）" + subtitle;
        } else {
            opponentNamez = "（黑）" + subtitle;
        }
        if (BaseCanvas.font.stringWidth(opponentNamez) > popWidth - BaseCanvas.font.stringWidth(scorez) - 10) {
            opponentNamez = Utils.wrapText(opponentNamez, BaseCanvas.font, popWidth - BaseCanvas.font.stringWidth(scorez) - 10)[0];
        }
        graphics.drawString(opponentNamez, popX + 10, yPos, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(scorez, popX + popWidth - BaseCanvas.font.stringWidth(scorez) - 10, yPos, Graphics.TOP | Graphics.LEFT);
        yPos = yPos + BaseCanvas.fontHeight + 5;
    }

    /**
     * 绘制走棋信息状态信息。
     */
    protected void paintStatus() {
        // Until gameState is 4, only the waiting text is drawn. On small screens it is centred
        // beside one button width when roundOver is true, or between two button widths otherwise.
        if (gameState != 4) { //还未真正开局
            graphics.setColor(0x660000);
            if (BaseCanvas.screenLevel > 2) {
                graphics.drawString(waitingText, (BaseCanvas.screenWidth - BaseCanvas.font.stringWidth(waitingText)) / 2, timerY, Graphics.TOP | Graphics.LEFT);
            } else {
                if (roundOver) {
                    graphics.drawString(waitingText,
                            BaseCanvas.buttonWidth + (BaseCanvas.screenWidth - BaseCanvas.buttonWidth - BaseCanvas.font.stringWidth(waitingText)) / 2, timerY, Graphics.TOP
                                    | Graphics.LEFT);
                } else if (!roundOver) {
                    graphics.drawString(waitingText, BaseCanvas.buttonWidth
                            + (BaseCanvas.screenWidth - BaseCanvas.buttonWidth * 2 - BaseCanvas.font.stringWidth(waitingText)) / 2, timerY, Graphics.TOP | Graphics.LEFT);
                }
            }
            return;
        }
        currentTime = System.currentTimeMillis();
        long leftTime;
        long leftTimeM;
        long leftTimeS;
        long leftSecondTimeM;
        long leftSecondTimeS;

        StringBuffer timeInfo = new StringBuffer(30);
        timeInfo.append("局时");
        // Our clock is shown when it is our turn, or when pendingAction is -3 (set by applyMove
        // for observers). Otherwise the opponent's clock is shown. Remaining time is the stored
        // total minus the time since turnStartTime. Example: 2700000 with 65000 elapsed gives
        // 2635000, shown as 43:55.
        if (pendingAction == side || pendingAction == -3) {
            leftTime = myRemainingTime + turnStartTime - currentTime;
            leftTimeM = leftTime / 1000 / 60; // 局时剩余分钟
            leftTimeS = leftTime / 1000 % 60; // 局时剩余秒钟
        } else {
            leftTime = opponentRemainingTime + turnStartTime - currentTime;
            leftTimeM = leftTime / 1000 / 60; // 局时剩余分钟
            leftTimeS = leftTime / 1000 % 60; // 局时剩余秒钟
        }
        // Integer division truncates toward zero, so small overruns already read 0. Larger
        // overruns such as −61000 ms give −1 minute and −1 second, which these clamps turn into
        // 00:00.
        if (leftTimeM < 0) { // 超时后不显示负数
            leftTimeM = 0;
        }
        if (leftTimeS < 0) {
            leftTimeS = 0;
        }
        if (leftTimeM < 10) {
            timeInfo.append("0");
        }
        timeInfo.append(Long.toString(leftTimeM));
        timeInfo.append(":");
        if (leftTimeS < 10) {
            timeInfo.append("0");
        }
        timeInfo.append(Long.toString(leftTimeS));
        timeInfo.append("步时");
        // The step clock always counts down from stepTime, whichever side is moving. Example:
        // 180000 with 65000 elapsed shows 步时01:55.
        long leftSecondTime = stepTime + turnStartTime - currentTime;
        leftSecondTimeM = leftSecondTime / 1000 / 60; // 本步剩余分钟
        leftSecondTimeS = leftSecondTime / 1000 % 60; // 本步剩余秒钟
        if (leftSecondTimeM < 0) { // 超时后不显示负数
            leftSecondTimeM = 0;
        }
        if (leftSecondTimeS < 0) {
            leftSecondTimeS = 0;
        }
        if (leftSecondTimeM < 10) {
            timeInfo.append("0");
        }
        timeInfo.append(Long.toString(leftSecondTimeM));
        timeInfo.append(":");
        if (leftSecondTimeS < 10) {
            timeInfo.append("0");
        }
        timeInfo.append(Long.toString(leftSecondTimeS));

        // 计时文字颜色
        if (mySide == 0 && side == pendingAction) {
            graphics.setColor(0xff0000);
        } else if (!roundOver && mySide == 1 && side != pendingAction) {
            graphics.setColor(0xff0000);
        } else if (roundOver && mySide == 0 && pendingAction == -3) {
            graphics.setColor(0xff0000);
        } else if (roundOver && mySide == 1 && pendingAction == -2) {
            graphics.setColor(0xff0000);
        } else {
            graphics.setColor(0);
        }
        if (BaseCanvas.screenLevel > 2) {
            graphics.drawImage(BasicGameCanvas.clockImage, iconX, iconY, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawString(timeInfo.toString(), timerX, timerY, Graphics.TOP | Graphics.LEFT);
        // The timeout is checked only while the status is painted, only on our own turn, and only
        // while roundOver is false. It reports the timeout, resets the game and shows the loss
        // message.
        if (pendingAction == side && !roundOver && (leftSecondTime <= 0 || leftTime <= 0)) {
            MIDletChess.netSender.sendTimeout();
            resetGame();
            showSystemMessage("你走棋超时了，被判负。");
        }
    }

    /**
     * 绘制对手和我的图标。
     */
    protected void updateState() {
        // Avatars are drawn only from screenLevel 3 up. A player with flags 6 is drawn from a
        // 32×32 ARGB pixel buffer; otherwise the face comes from the faceImage grid. Example:
        // state 35 uses column 35%16 = 3 and row 35/16 = 2. Flags 4 adds the ready image on the
        // board side of the avatar.
        if (BaseCanvas.screenLevel < 3) {
            return;
        }
        if (playerOne != null) {
            if (playerOne.getFlags() == 6) {
                graphics.drawRGB(pixelBuffers[1], 0, 32, blackCapturedX, capturedY, 32, 32, true);
            } else {
                graphics.drawRegion(RoomCanvas.faceImage, playerOne.getState() % 16 * BaseCanvas.iconSize, (playerOne.getState() / 16) * BaseCanvas.iconSize, BaseCanvas.iconSize,
                        BaseCanvas.iconSize, 0, blackCapturedX, capturedY, Graphics.TOP | Graphics.LEFT);
            }
            if (playerOne.getFlags() == 4) {
                graphics.drawImage(RoomCanvas.readyImage, blackCapturedX - RoomCanvas.readyImage.getWidth(), capturedY, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (mainPlayer != null) {
            if (mainPlayer.getFlags() == 6) {
                graphics.drawRGB(pixelBuffers[0], 0, 32, redCapturedX, capturedY, 32, 32, true);
            } else {
                graphics.drawRegion(RoomCanvas.faceImage, (mainPlayer.getState()) % 16 * BaseCanvas.iconSize, (mainPlayer.getState() / 16) * BaseCanvas.iconSize, BaseCanvas.iconSize,
                        BaseCanvas.iconSize, 0, redCapturedX, capturedY, Graphics.TOP | Graphics.LEFT);
            }
            if (mainPlayer.getFlags() == 4) {
                graphics.drawImage(RoomCanvas.readyImage, redCapturedX + BaseCanvas.iconSize, capturedY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /* ------------------------------------------------------------------------- *
     * 下面是状态处理
     * ------------------------------------------------------------------------- */
    /** 
     * 不做处理。
     */
    protected void onCommand(int second) {
    }

    /**
     * 不做处理。
     */
    protected void onEnter() {
    }

    /**
     * 按键。
     * 
     * @param keyCode 键值。
     */
    protected void onSpecialKey(int keyCode) {
        // Keys are ignored unless it is our turn; demo mode bypasses this check. Directions map to
        // moveCursor as -4 → column+1, -2 → row+1, -3 → column−1, -1 → row−1.
        if (pendingAction != side && !MainMidlet.demoMode) {
            return;
        }
        if (keyCode == -4) {
            moveCursor(1);
        } else if (keyCode == -2) {
            moveCursor(2);
        } else if (keyCode == -3) {
            moveCursor(3);
        } else if (keyCode == -1) {
            moveCursor(4);
        } else if (keyCode == -5) {
            // Fire on our own piece (any piece in demo mode) selects it. Otherwise, if a piece is
            // already selected, it tries to move it to the cursor square.
            if (targetSquare != null && targetSquare.getPiece() != null && (targetSquare.getPiece().getIndex() == side || MainMidlet.demoMode)) {
                selectedSquare = targetSquare; //选择子
                repaint();
            } else if (selectedSquare != null) {
                tryMove();
            }
        }
    }

    /**
     * 建立窗体菜单。
     * 
     * @see BaseCanvas#resetMenu()
     * @see BaseCanvas#addMenuItem(String,int,boolean)
     * @see BaseCanvas#showMenu(int,int)
     */
    protected void onPlay() {
        // The numbers passed to addMenuItem are the command codes that onKeyPressed switches on.
        // Kicking the opponent is offered only before the game starts. Draw, resign, undo and quit
        // are offered only while a game is running.
        resetMenu();
        if (playerOne != null) {
            String opSide;
            if (opponentSide == 0) {
                opSide = "（红）";
            } else {
                opSide = "（黑）";
            }
            addMenuItem(opSide + playerOne.getTitle() + "的资料", 6, false); //查看对手资料
        }
        if (mainPlayer != null) {
            String mySide;
            if (this.mySide == 0) {
                mySide = "（红）";
            } else {
                mySide = "（黑）";
            }
            addMenuItem(mySide + mainPlayer.getTitle() + "的资料", 5, false); //查看玩家资料
        }
        if (!roundOver && gameState != 4 && playerOne != null) {
            addMenuItem("请" + playerOne.getTitle() + "离开", 64, false); //踢掉对方
        }
        if (!roundOver && gameState == 4) {
            addMenuItem("我要求和", 257, false);
            addMenuItem("我要认输", 258, false);
            addMenuItem("我要悔棋", 259, false);
            addMenuItem("我要退出", 20, false);
        }
        addMenuItem("帮助信息", 19, false);
        addMenuItem("系统信息", 48, false);
        if (roundOver || gameState != 4) {
            addMenuItem("返回", 18, false);
        }
        showMenu(0, BaseCanvas.screenHeight - BaseCanvas.barHeight);
    }

    /**
     * 处理按钮动作。
     * 
     * @param command 操作命令。
     */
    protected void onKeyPressed(int command) {
        switch (command) {
        case 5: { //我的资料
            ((BaseCanvas)this).showUserInfo(mainPlayer);
            break;
        }
        case 6: { //对手资料
            ((BaseCanvas)this).showUserInfo(playerOne);
            break;
        }
        // Returning resets the pieces through updateFrame before the superclass takes over.
        case 18: { //返回
            returnToMenu();
            break;
        }
        case 64: { //踢掉对方
            if (playerOne != null) {
                MainMidlet.networkManager.sendLeaveRequest(playerOne.getLevel());
            }
            break;
        }
        case 257: { //我要求和
            requestDraw();
            break;
        }
        case 258: { //我要认输
            surrender();
            break;
        }
        case 259: { //我要悔棋
            requestUndo();
            break;
        }
        default:
            break;
        }
    }

    /**
     * 处理鼠标点击事件。
     * 
     * @param x 点击的x坐标。
     * @param y 点击的y坐标。
     */
    protected void onPointerReleased(int x, int y) {
        // Hit tests are inclusive on both ends, and the opponent's avatar is checked first.
        // Tapping an avatar opens a small menu at the tap point with that player's info item, and
        // for the opponent also the kick item before the game starts.
        if (playerOne != null) { // 对方头像
            if (x >= blackCapturedX && x <= blackCapturedX + BaseCanvas.iconSize && y >= capturedY && y <= capturedY + BaseCanvas.iconSize) {
                resetMenu();
                String opSide;
                if (opponentSide == 0) {
                    opSide = "（红）";
                } else {
                    opSide = "（黑）";
                }
                addMenuItem(opSide + playerOne.getTitle() + "资料", 6, false); //查看对手资料
                if (!roundOver && gameState != 4) {
                    addMenuItem("请" + playerOne.getTitle() + "离开", 64, false); //踢掉对方
                }
                showMenu(x, y);
                return;
            }
        }
        if (mainPlayer != null) { // 我方头像
            if (x >= redCapturedX && x <= redCapturedX + BaseCanvas.iconSize && y >= capturedY && y <= capturedY + BaseCanvas.iconSize) {
                resetMenu();
                String mySide;
                if (this.mySide == 0) {
                    mySide = "（红）";
                } else {
                    mySide = "（黑）";
                }
                addMenuItem(mySide + mainPlayer.getTitle() + "资料", 5, false); //查看玩家资料
                showMenu(x, y);
                return;
            }
        }
    }

    /**
     * 鼠标点在棋盘上（但不在菜单上）。
     * 
     * @param x 点击的x坐标。
     * @param y 点击的y坐标。
     */
    protected void onPointerPressed(int x, int y) {
        // Only taps inside the board rectangle, edges included, during a running game reach
        // clickBoard.
        if (gameState == 4 && x >= boardX && x <= boardX + boardPixelWidth && y >= boardY && y <= boardY + boardPixelHeight) {
            clickBoard(x, y);
        }
    }

    /**
     * 处理消息框回调。
     * 
     * @param id 消息框标识。
     * @param option 选择实际选项的索引。
     */
    public void onEvent(int id, int option) {
        // id 1 is answered by undoing two history entries, which takes back the last move of each
        // side. id 2 answers tryMove's repetition prompt: confirm sends the move that was already
        // made on the board, cancel takes it back. id 3 accepting sets mode to 3. Each case calls
        // through MIDletChess.boardCanvas rather than this.
        if (id == 1 && option == 1) { //同意悔棋
            MIDletChess.boardCanvas.undoMove();
            MIDletChess.boardCanvas.undoMove();
            MIDletChess.netSender.sendDrawReply((byte)1);
        } else if (id == 1 && option == 2) { //拒绝悔棋
            MIDletChess.netSender.sendDrawReply((byte)0);
        } else if (id == 2 && option == 1) {
            MIDletChess.boardCanvas.endTurn();
        } else if (id == 2 && option == 2) {
            MIDletChess.boardCanvas.undoMove();
        } else if (id == 3 && option == 1) { //同意和棋
            MIDletChess.boardCanvas.mode = 3;
            MIDletChess.netSender.sendDrawAccept((byte) 1);
        } else if (id == 3 && option == 2) {
            MIDletChess.netSender.sendDrawAccept((byte)0);
        }
    }

    /**
     * 建立右键菜单。
     * 
     * @see BasicGameCanvas#updateCommands()
     */
    protected void updateCommands() {
        // From screenLevel 3 up the superclass chooses the buttons. Below that the left button is
        // fixed at index 0. The right button is shown only before the game while gameState is 0 or
        // 2.
        if (BaseCanvas.screenLevel > 2) {
            super.updateCommands();
            return;
        }
        this.setLeftButtonIndex(0);
        this.setRightButtonIndex(-1);
        if (!roundOver && (gameState == 0 || gameState == 2)) {
            this.setRightButtonIndex(2);
        } else if (roundOver && BaseCanvas.screenLevel > 2) {
            this.setRightButtonIndex(1);
        } else if (gameState == 4) {
            this.setRightButtonIndex(-1);
        }
    }

    /* ------------------------------------------------------------------------- *
     * 下面是棋盘操作
     * ------------------------------------------------------------------------- */
    /**
     * 选择子与落子
     */
    private boolean tryMove() {
        // Nothing happens without a selected piece or when the target is the selected square
        // itself. MoveRules.isValidMove then checks the pair of squares.
        if (selectedSquare == null || selectedSquare.getPiece() == null) {
            return false;
        }
        if (selectedSquare.equals(targetSquare)) { //同一个子
            return false;
        }
        if (!MoveRules.isValidMove(selectedSquare, targetSquare)) {
            return false; //走棋步法不合法
        }
        // 走子前我方是否被将军
        boolean selfInCheckBefore = MoveRules.isInCheck(side);
        //记录出发点、目标点。
        fromCol = selectedSquare.getColumn();
        fromRow = selectedSquare.getRow();
        toCol = targetSquare.getColumn();
        toRow = targetSquare.getRow();
        boolean capture = false;
        if (targetSquare.getPiece() != null) { //吃子
            capture = true;
        }
        Piece piece1 = selectedSquare.getPiece();
        Piece piece2 = targetSquare.getPiece();
        //走一步
        targetSquare.setPiece(piece1);
        selectedSquare.setPiece(null);
        //记录历史走步
        moveHistory.push(new GameState(moveCount, selectedSquare, targetSquare, piece1, piece2));
        boolean selfInCheckAfter = MoveRules.isInCheck(side);
        //被将军时必须应将，也不能送将。
        String failStr = null;
        // Staying in check or moving into check is rejected: the move is undone, a message is
        // shown, and moveCount is not incremented.
        if (selfInCheckBefore && selfInCheckAfter) {
            failStr = "必须应对将军，否则输了！";
        } else if (!selfInCheckBefore && selfInCheckAfter) {
            failStr = "不能送将，否则输了！";
        }
        if (failStr != null) {
            undoMove(); //撤销这一步
            showSystemMessage(failStr);
            return false;
        }
        moveCount++;
        if (!capture) { //未吃子
            noCaptureCount++;
        } else {
            noCaptureCount = 0;
        }
        // Once a draw rule has been reported, the move is not sent.
        if (checkDrawRule()) { //判和规则
            return false;
        }
        //三步不变
        if (!roundOver && MoveRules.isRepeatingMoves()) {
            MessageScreen.show("三步不变", "如果走这步棋，由于双方长期不变着，将判和棋。【确认】继续，【取消】返回变着。", this, 2,
                    3, 4);
            return false;
        }
        //连将禁招（禁止长将）
        Vector attackers = MoveRules.findAttackers(otherSide, true);
        if (attackers != null && attackers.size() > 0 && perpetualCheckPiece != null) {
            for (int i = 0; i < attackers.size(); i++) {
                if (((BoardPosition)attackers.elementAt(i)).getPiece().equals(perpetualCheckPiece)) {
                    perpetualCheckCount++;
                }
            }
        } else if (attackers != null && attackers.size() > 0 && perpetualCheckPiece == null) {
            perpetualCheckPiece = ((BoardPosition)attackers.firstElement()).getPiece();
            perpetualCheckCount = 1;
        } else {
            perpetualCheckCount = 0;
            perpetualCheckPiece = null;
        }
        if (perpetualCheckCount > 3) {
            undoMove();
            showSystemMessage("走棋犯规：连续将军超过3次，不合规则。");
            return false;
        }
        endTurn();
        repaint();
        return true;
    }

    /**
     * 结束本轮走棋。
     */
    public void endTurn() {
        // The opponent's highlights are cleared and our clock is charged with the time from
        // turnStartTime to currentTime. currentTime is the value from the last paint or tickClock,
        // not a fresh reading. The same elapsed time in ms is sent with the move.
        highlightFrom = null;
        highlightTo = null;
        myRemainingTime = myRemainingTime + turnStartTime - currentTime;
        MIDletChess.netSender.sendMove(fromCol, fromRow, toCol, toRow, (int) (currentTime - turnStartTime));
        turnStartTime = currentTime;
        // -1 matches no side, so onSpecialKey and clickBoard reject input until applyMove hands
        // the turn back.
        pendingAction = (byte) -1; //防止对方未走子时又被选定。
        if (MainMidlet.demoMode) {
            side = 0;
            otherSide = 1;
            pendingAction = side;
        }
    }

    /**
     * 应用走子。
     * 
     * @param piecesMove 走子的一方。
     * @param fromCol 出发点x坐标（列）。
     * @param fromRow 出发点y坐标（行）。
     * @param toCol 目标点x坐标（列）。
     * @param toRow 目标点y坐标（行）。
     * @param usedTime 本走子所用时间。
     */
    public void applyMove(byte piecesMove, byte fromCol, byte fromRow, byte toCol, byte toRow, int usedTime) {
        // The opponent's coordinates are turned 180°, e.g. column 1 row 0 becomes column 7 row 9.
        // Our own moves are only mirrored left to right when isFlipped is false.
        if (piecesMove != side) { //对方走子，坐标旋转180度
            fromCol = (byte) (8 - fromCol);
            toCol = (byte) (8 - toCol);
            fromRow = (byte) (9 - fromRow);
            toRow = (byte) (9 - toRow);
        } else if (piecesMove == side && !isFlipped) { //我方走子且未翻转，左右镜像
            fromCol = (byte) (8 - fromCol);
            toCol = (byte) (8 - toCol);
        }
        // Coordinates outside 10 rows by 9 columns are dropped without any change.
        if (!isOnBoard(fromRow, fromCol) || !isOnBoard(toRow, toCol)) {
            return;
        }
        BoardPosition fromSquare = board[fromRow][fromCol];
        BoardPosition toSquare = board[toRow][toCol];
        // Ownership is decided by the piece on the source square, not by piecesMove. Our own move
        // keeps the selection markers and charges our clock. The opponent's move is shown with the
        // highlight images and charges their clock with usedTime.
        if (fromSquare.getPiece() != null && fromSquare.getPiece().getIndex() == side) { // 我走
            selectedSquare = fromSquare;
            targetSquare = toSquare;
            highlightFrom = null;
            highlightTo = null;
            myRemainingTime = myRemainingTime - usedTime;
        } else { // 对方走
            highlightFrom = fromSquare;
            highlightTo = toSquare;
            targetSquare = null;
            selectedSquare = null;
            opponentRemainingTime = opponentRemainingTime - usedTime;
        }
        // The new turn starts at the last stored currentTime, not at the moment the move arrives.
        turnStartTime = currentTime;
        boolean catching;
        // Capture is detected before the destination is overwritten a few lines below. The
        // counters are shared with tryMove and undoMove, so checkDrawRule's totals include both
        // sides' moves.
        if (toSquare.getPiece() != null) { //吃子
            catching = true;
        } else {
            catching = false;
        }
        moveCount++;
        if (!catching) { //未吃子
            noCaptureCount++;
        } else {
            noCaptureCount = 0;
        }

        Piece piece1 = fromSquare.getPiece();
        Piece piece2 = toSquare.getPiece();
        //应用走棋
        toSquare.setPiece(piece1);
        fromSquare.setPiece(null);
        //记录，否则后无法悔棋
        ChessBoard.moveHistory.push(new GameState(moveCount, fromSquare, toSquare, piece1, piece2));
        // pendingAction becomes side (our turn), -2 or -3 when roundOver is true, or -1 (no one).
        // paintStatus shows our clock for -3 and only raises a timeout when pendingAction equals
        // side.
        if (!roundOver && piecesMove != side) { //轮到我走
            pendingAction = side;
        } else if (roundOver && piecesMove == side) { //观察者
            pendingAction = -2;
        } else if (roundOver && piecesMove != side) { //观察者
            pendingAction = -3;
        } else {
            pendingAction = (byte) -1; //-1为无状态，否则将误判走棋超时
        }
        if (!roundOver) {
            fromSquare = null;
            toSquare = null;
            // The cursor moves to our first piece ready for the next turn.
            selectKing();
        }
        // Repetition is reported and the method returns early, which skips the check counting, the
        // mate test and the repaint.
        if (!roundOver && MoveRules.isRepeatingMoves()) {
            MIDletChess.netSender.sendDrawByRule(); //报三步不变
            return;
        }
        //连将禁招（禁止长将）
        if (!roundOver && piecesMove == side) {
            Vector attackers = MoveRules.findAttackers(otherSide, true);
            if (attackers != null && attackers.size() > 0 && perpetualCheckPiece != null && hasPiece(attackers, perpetualCheckPiece)) {
                perpetualCheckCount++;
            } else if (attackers != null && attackers.size() > 0) {
                perpetualCheckPiece = ((BoardPosition)attackers.firstElement()).getPiece();
                perpetualCheckCount = 1;
            } else {
                perpetualCheckCount = 0;
                perpetualCheckPiece = null;
            }
        }
        //判输赢
        if (!roundOver && piecesMove != side) {
            // 判断我方是否被将死
            Vector attackers = MoveRules.findAttackers(side, true);
            boolean checkmated = false;
            try {
                checkmated = MoveRules.cannotEscapeCheck(attackers);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (checkmated) {
                MIDletChess.netSender.sendCheckmate();
                MIDletChess.boardCanvas.resetGame();
            }
        }
        repaint();
    }

    /**
     * 判断行列是否位于棋盘之内。
     */
    private boolean isOnBoard(int row, int col) {
        // The bounds come from the array itself, so rows run 0–9 and columns 0–8.
        return row >= 0 && row < board.length && col >= 0 && col < board[row].length;
    }

    /**
     * 判断位置列表中是否有指定棋子。
     */
    private boolean hasPiece(Vector squares, Piece piece) {
        // equals is called on the given piece, so empty squares in the list simply do not match.
        for (int i = 0; i < squares.size(); i++) {
            if (piece.equals(((BoardPosition) squares.elementAt(i)).getPiece())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将光标定位到找到的第一个我方棋子上。
     */
    private void selectKing() {
        // Scans row by row from row 0, left to right. If we have no piece on the board,
        // targetSquare is left unchanged.
        for (int rowNo = 0; rowNo < 10; rowNo++) {
            for (int colNo = 0; colNo < 9; colNo++) {
                if (board[rowNo][colNo].getPiece() != null && board[rowNo][colNo].getPiece().getIndex() == side) {
                    targetSquare = board[rowNo][colNo];
                    return;
                }
            }
        }
    }

    /**
     * 移动光标
     * 
     * @param where 1列加一，2行加一，3列减一，4行减一。
     */
    private void moveCursor(int where) {
        // The cursor starts from targetSquare, or from selectedSquare when targetSquare is null.
        if (targetSquare == null) {
            targetSquare = selectedSquare;
        }
        int boardRowNo, boardColNo;
        int rowNo = targetSquare.getRow();
        int colNo = targetSquare.getColumn();
        boardRowNo = rowNo;
        boardColNo = colNo;
        // With nothing selected, the cursor jumps to our next piece in that direction. When none
        // is found the loop ends with i past the edge, so i no longer equals the column and the
        // cursor steps one square instead, stopping at the edge. With a piece selected the search
        // loop does not run, so every press steps one square. Example: at row 9 column 0 with no
        // selection, pressing right scans column 1 first and lands there if it holds our piece.
        if (where == 1) {
            int i;
            for (i = colNo + 1; selectedSquare == null && i < 9; i++) {
                //向前找同色子
                if (board[rowNo][i].getPiece() != null && board[rowNo][i].getPiece().getIndex() == side) {
                    boardColNo = i;
                    break;
                }
            }
            //未找到同色子时移动一格
            if (boardColNo != i && boardColNo < 8) {
                boardColNo++;
            }
        } else if (where == 2) {
            int i;
            for (i = rowNo + 1; selectedSquare == null && i < 10; i++) {
                //向前找同色子
                if (board[i][colNo].getPiece() != null && board[i][colNo].getPiece().getIndex() == side) {
                    boardRowNo = i;
                    break;
                }
            }
            //未找到同色子时移动一格
            if (boardRowNo != i && boardRowNo < 9) {
                boardRowNo++;
            }
        } else if (where == 3) {
            int i;
            for (i = colNo - 1; selectedSquare == null && i >= 0; i--) {
                //向后找同色子
                if (board[rowNo][i].getPiece() != null && board[rowNo][i].getPiece().getIndex() == side) {
                    boardColNo = i;
                    break;
                }
            }
            //未找到同色子时移动一格
            if (boardColNo != i && boardColNo > 0) {
                boardColNo--;
            }
        } else if (where == 4) {
            int i;
            for (i = rowNo - 1; selectedSquare == null && i >= 0; i--) {
                //向后找同色子
                if (board[i][colNo].getPiece() != null && board[i][colNo].getPiece().getIndex() == side) {
                    boardRowNo = i;
                    break;
                }
            }
            //未找到同色子时移动一格
            if (boardRowNo != i && boardRowNo > 0) {
                boardRowNo--;
            }
        }
        targetSquare = board[boardRowNo][boardColNo];
        repaint();
    }

    /**
     * 处理点击棋盘事件。
     * 
     * @param x 点击的x坐标。
     * @param y 点击的y坐标。
     */
    private void clickBoard(int x, int y) {
        // Unlike keys, taps are never accepted in demo mode unless it is our turn.
        if (pendingAction != side) {
            return;
        }
        // The column is the one with the smallest |x − tap + pieceSize/2|. A tap whose distance
        // equals the best so far is ignored as ambiguous. Example: boardX 10, cellSize 24,
        // pieceSize 24 and a tap at 60 gives 14 for column 1, 10 for column 2 and 34 for column 3,
        // so column 2 wins.
        int[] distX = new int[board[0].length];
        int gap = -1;
        clickedCol = 0;
        int newX = 0;
        //找到点击列
        for (int i = 0; i < board[0].length; i++) { //9列
            distX[i] = Math.abs(board[0][i].getValue() - x + pieceSize / 2);
            if (distX[i] == gap) { //有两列的距离相同，直接放弃处理。
                return;
            }
            if (gap < 0) {
                gap = distX[i];
                clickedCol = i; //列
            }
            if (distX[i] < gap) { //记录指向最近的列
                gap = distX[i];
                clickedCol = i; //列
            }
        }
        //找到点击行，与上面类似
        int[] distY = new int[board.length];
        // newX holds the smallest row distance so far, and rows are chosen the same way from each
        // row's y coordinate.
        newX = -1;
        clickedRow = 0;
        for (int i = 0; i < board.length; i++) { //10行
            distY[i] = Math.abs(board[i][0].getOrder() - y + pieceSize / 2);
            if (distY[i] == newX) {
                return;
            }
            if (newX < 0) {
                newX = distY[i];
                clickedRow = i; //行
            }
            if (distY[i] < newX) {
                newX = distY[i];
                clickedRow = i; //行
            }
        }
        // 未选子时点击对方棋子不处理
        if (selectedSquare == null && board[clickedRow][clickedCol].getPiece() != null
                && board[clickedRow][clickedCol].getPiece().getIndex() != side) {
            return;
        }
        // Tapping our own piece (any piece in demo mode) makes it the selection. Tapping an empty
        // square or an enemy piece makes it the target and tries the move.
        if (board[clickedRow][clickedCol].getPiece() != null && (board[clickedRow][clickedCol].getPiece().getIndex() == side || MainMidlet.demoMode)) {
            targetSquare = null;
            selectedSquare = board[clickedRow][clickedCol];
            repaint();
        } else { // 空位或对手子的位置
            targetSquare = board[clickedRow][clickedCol];
            tryMove();
        }
    }

    /**
     * 处理请求悔棋事件。
     */
    private void requestUndo() {
        // Undo can be requested only on our turn, with at least three history entries, and at most
        // three times per game. The counter is reset in updateFrame. The request goes out through
        // netSender.sendDrawRequest.
        if (pendingAction != side) {
            showSystemMessage("轮到您走的时候才能悔棋！");
            return;
        }
        if (moveHistory.size() < 3) { //历史记录不足3步时不允许请求悔棋
            showSystemMessage("刚开局不能请求悔棋。");
            return;
        }
        if (undoRequestCount >= 3) {
            showSystemMessage("一局请求悔棋不能超过3次。");
            return;
        } else {
            undoRequestCount++;
        }
        MIDletChess.netSender.sendDrawRequest();
    }

    /**
     * 处理认输事件。
     */
    private void surrender() {
        // The resignation is sent first, then the local game is reset.
        MIDletChess.netSender.sendResign();
        resetGame();
    }

    /**
     * 处理请求和棋事件。
     */
    private void requestDraw() {
        // Draw offers have no turn check. They need three history entries and are limited to three
        // per game.
        if (moveHistory.size() < 3) { //历史记录不足3步时不允许求和
            showSystemMessage("当前状态不能请求求和。");
            return;
        }
        if (drawRequestCount >= 3) {
            showSystemMessage("一局求和不能超过3次。");
            return;
        } else {
            drawRequestCount++;
        }
        MIDletChess.netSender.sendDrawOffer();
    }

    /**
     * 开始比赛
     * 
     * @param gameResults 本局比赛信息。
     * @param timeParam 新一局时间参数。
     */
    public void startMatch(GameSetup gameResults, TimeControl timeParam) {
        // Colour and first turn come from comparing gameResults.getMoveCount() with side. Each
        // clock becomes the new totalTime minus the time that gameResults reports for the side
        // chosen by side. The board is not touched here.
        if (gameResults.getMoveCount() == side) {
            mySide = 0;
            opponentSide = 1;
            pendingAction = side;
        } else {
            mySide = 1;
            opponentSide = 0;
            pendingAction = otherSide;
        }
        gameState = 4;
        totalTime = timeParam.getBaseTime();
        stepTime = timeParam.getIncrement();
        if (side == 0) {
            myRemainingTime = totalTime - gameResults.getBlackTime();
            opponentRemainingTime = totalTime - gameResults.getRedTime();
        } else {
            myRemainingTime = totalTime - gameResults.getRedTime();
            opponentRemainingTime = totalTime - gameResults.getBlackTime();
        }
    }

    /**
     * 检查是否和棋。
     * 
     * @return 如果符合和棋规则，返回true。
     */
    private boolean checkDrawRule() {
        // 400 total moves (both sides, counted in tryMove and applyMove) reports code 1. 120 moves
        // without a capture reports code 2. Either returns true.
        if (moveCount >= 400) {
            MIDletChess.netSender.sendNoLegalMove((byte) 1);
            return true;
        }
        if (noCaptureCount >= 120) {
            MIDletChess.netSender.sendNoLegalMove((byte) 2);
            return true;
        }
        return false;
    }

    /**
     * 悔棋。
     */
    public void undoMove() {
        // Pops the newest entry and puts the moved piece back on its origin and the captured
        // piece, or null, back on the destination. Those two squares become the selection and
        // cursor.
        GameState last = (GameState) moveHistory.pop();
        if (last == null) {
            return;
        }
        selectedSquare = last.getRedPlayer();
        targetSquare = last.getBlackPlayer();
        boolean catching = false;
        if (last.getBlackPieces() != null) {
            catching = true;
        } else {
            catching = false;
        }
        moveCount--;
        // A capture sets the no-capture count to zero rather than restoring its earlier value.
        if (!catching) {
            noCaptureCount--;
        } else {
            noCaptureCount = 0;
        }
        selectedSquare.setPiece(last.getRedPieces());
        targetSquare.setPiece(last.getBlackPieces());
        repaint();
    }

    /**
     * “清空棋盘”。
     */
    public void clearBoard() {
        // Uses the same pixel walk as initBoard, so it relies on initBoard having created all 90
        // positions. It also clears every selection and highlight marker.
        int rowNo = 0;
        int top = boardY;
        while (top <= boardBottom) {
            int colNo = 0;
            int left = boardX;
            while (left <= boardRight) {
                board[rowNo][colNo].setPiece(null);
                left += cellSize;
                colNo++;
            }
            top += cellSize;
            rowNo++;
        }
        selectedSquare = null;
        targetSquare = null;
        highlightFrom = null;
        highlightTo = null;
    }

    /**
     * 显示成绩汇报弹出框。
     */
    protected void showScorePopup() {
        // Starts the five-second window that drawOverlay checks.
        popupShowing = true;
        popupStartTime = System.currentTimeMillis();
        repaint();
    }

    /**
     * 刷新当前时间并重绘。
     */
    public void tickClock() {
        // Refreshes the time that endTurn charges and applyMove starts from. The repaint also
        // reruns paintStatus and its timeout check.
        currentTime = System.currentTimeMillis();
        repaint();
    }

    /**
     * 绘制棋盘上的棋子。
     */
    private void drawBoard() {

        int imageY = 0;
        // 将记录器行列的值转换为窗体的像素坐标
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                // 画棋子
                Piece piece = board[i][j].getPiece();
                if (piece != null) {
                    imageY = piece.isRed();
                    graphics.drawRegion(pieceImage, (piece.getPoints()) * pieceSize, imageY * pieceSize, pieceSize, pieceSize, 0, board[i][j].getValue() - pieceOffset, board[i][j]
                            .getOrder() - pieceOffset, Graphics.TOP | Graphics.LEFT);
                }
                // 画走棋提示
                if (board[i][j].equals(highlightFrom) || board[i][j].equals(highlightTo)) {
                    // The last opponent move is highlighted with one hint image and the selection
                    // and cursor with the other. Which image plays which role swaps when mySide is
                    // 1.
                    graphics.drawImage(mySide == 1 ? hintImageB : hintImageA, board[i][j].getValue() - hintOffset, board[i][j].getOrder() - hintOffset,
                            Graphics.TOP | Graphics.LEFT);
                }
                // 画选子提示
                if (board[i][j].equals(selectedSquare) || board[i][j].equals(targetSquare)) {
                    graphics.drawImage(mySide == 1 ? hintImageA : hintImageB, board[i][j].getValue() - hintOffset, board[i][j].getOrder() - hintOffset,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

}
