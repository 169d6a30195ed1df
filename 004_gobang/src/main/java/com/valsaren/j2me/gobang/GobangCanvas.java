/*
 * Implements the gobang board screen for both networked and single-player games: it lays out a 15
 * by 15 board sized to the screen, draws stones, cursor, timers and avatars, turns key presses and
 * taps into moves, and drives a rule-based computer opponent. A move flows from onSpecialKey or
 * onPointerPressed through placeAtCursor into placeStone, which updates the static board and move
 * stack and checks for a win or draw. Online the move then goes to MIDletGobang.sender; offline
 * playComputerMove answers it through findBestMove and evaluatePoint. Whose turn it is lives in
 * the inherited pendingAction, compared with side and otherSide, while gameState 4 marks a running
 * game and stage gates input and the score overlay. initLayout must run before any drawing because
 * it builds every board cell; updateFrame starts a game, resetGame stops play but leaves the
 * stones visible, and clearBoard empties the board.
 */
package com.valsaren.j2me.gobang;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.MessageScreen;
import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.StartMenuScreen;
import com.valsaren.j2me.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * 游戏界面，包括UI显示和UI事件的监听和处理。
 * <p>
 * 主要功能有：
 * <ul>
 * <li>绘制界面。包括屏幕生成和自绘制控件。
 * <li>游戏计时器实现。
 * <li>处理各种事件
 * </ul>
 */
public class GobangCanvas extends BasicGameCanvas {

	// 棋盘，记录棋盘上各点的状态，有黑（0）、白（1）和空（-1）
	static private Move[][] board = new Move[15][15];

	// 已经下完的棋子。堆栈结构，先行后出，用于悔棋。
	static private Stack moveHistory = new Stack();

	// 获胜时一条线上的连珠信息
	public byte[][] winLine = new byte[11][3];

	// 分数
	public int[] scores = new int[2];

	/**
	 * Stage -1 holds until setup starts; stages 0 and 1 block key input, and in setRole stage 0
	 * makes seat 0 send the time settings. Stage 2 allows moves: onPointerPressed requires it, and
	 * applySettings and the offline updateFrame set it. Stage 3 shows the score overlay in
	 * drawOverlay.
	 */
	public byte stage = -1; // 游戏阶段

	/**
	 * Holds two triples of colour, first board index and second board index: bytes 0 to 2 are
	 * black's first opening candidate and bytes 3 to 5 the second. onEnter and markPendingSwap
	 * read positions 1, 2, 4 and 5.
	 */
	public byte[] pendingMove = new byte[6]; // 开局时，对手还未响应时存放动作

	/**
	 * Set when black has sent both candidates or when markPendingSwap marks them. onEnter draws
	 * the candidates only while it is true, and clearBoard and resetGame clear it.
	 */
	public boolean swapPending = false; // 是否等待对方选择开局的子

	public boolean started = false; // 是否游戏开始

	public boolean resumed = false; // 是否为断线重连后恢复的对局

	/**
	 * initPlayers sets it to our seat when no opponent is seated. The leave-request menu item
	 * compares it with our seat as one of its conditions.
	 */
	public byte hostSeat = -1; // 桌主的座位，-1 为没有桌主

	/**
	 * Static, so one image is shared by every instance; initLayout loads it only while it is null.
	 */
	public static Image computerAvatar; // 单机模式时电脑的头像

	/**
	 * Takes the values 1, 2 or 3. It selects which rank-to-value table findBestMove uses and which
	 * win and loss pair recordResult and paintLevelScore touch, and it is saved with the record.
	 */
	public byte difficulty = 1; // 单机游戏的难度

	/**
	 * A value of 1 makes the human black and first to move in offline games; any other value gives
	 * black to the computer (see updateFrame).
	 */
	public byte colorPref = 1; // 颜色喜好，1 为执黑先行

	/**
	 * cellSize ends up as 12, 14 or 16 and pieceSize as two less. These values also form the image
	 * file names, so only those three size sets are ever requested.
	 */
	private int boardX, boardY, cellSize, boardSize, pieceSize; // 棋盘和棋子的尺寸

	/**
	 * The timer width comes from a sample of the widest timer text, measured in initLayout.
	 */
	private int timerWidth, timerX, timerY;

	/**
	 * The avatars sit below the board, centred in the margin left of the clock; the right avatar
	 * position mirrors the left one.
	 */
	private int leftAvatarX, rightAvatarX, avatarY;

	private int clockX, clockY;

	private Image boardImage, pieceImage;

	private int turnIconY = 0; // 走子图标Y坐标

	private Image cursorImage; // 棋盘光标

	private Image markImage; // 标记图片

	/**
	 * Set to null after our move and restored when our turn comes, through onReply, setCursor or
	 * assignWhite. moveCursor and placeAtCursor read it without a null check; onSpecialKey only
	 * reaches them when pendingAction is our seat.
	 */
	private Move cursor; // 光标当前所在的位置

	/**
	 * The most recent stone, which drawPieces marks; undoMove and clearBoard clear it.
	 */
	private Move lastMove; // 最近落子的位置

	/**
	 * The stone colour we play: 0 is black and 1 is white, matching the board scores. It is
	 * independent of our seat number super.side.
	 */
	private byte mySide = 0;

	private byte opponentSide = 1;

	/**
	 * Our whole-game balance in ms as of the last turn change or setTimes. The running value is
	 * recomputed into turnTimeLeft on each paint.
	 */
	private long myTimeLeft;

	private long opponentTimeLeft;

	/**
	 * The balance of whichever side is on the clock, recomputed by paintStatus as stored balance +
	 * turnStart - now. Offline, the move handlers copy it back into the mover's balance.
	 */
	private long turnTimeLeft;

	/**
	 * turnStart marks when the current turn began. now is refreshed only by paintStatus and
	 * drawOverlay, so a new turn starts at the time of the last paint. scoreStart times the
	 * overlay.
	 */
	private long turnStart, now, scoreStart;

	/**
	 * Scratch copies of the cursor position used by placeAtCursor; cursorRow is always used as the
	 * first board index.
	 */
	private byte cursorRow, cursorCol;

	/**
	 * Counts the stones on the board: placeStone increments it and undoMove decrements it. The
	 * opening-rule checks in placeAtCursor and the swap prompts key off counts 3 to 6.
	 */
	private int moveCount = 0; // 共下棋步数

	/**
	 * requestRegret limits this to five per game, and resetGame puts it back to 0.
	 */
	private int regretCount = 0; // 本局悔棋次数

	/**
	 * Milliseconds; the default 900000 gives 15 minutes per side. applySettings replaces it,
	 * multiplying the received seconds by 1000.
	 */
	private int totalTimeMs = 900000; // 每方总时间

	/**
	 * The per-move limit; paintStatus declares a loss for us when it runs out on our turn.
	 */
	private int moveTimeMs = 300000; // 每步时间

	/**
	 * Passed to sendMoveInfo in setRole together with the two limits above.
	 */
	private int byoyomiMs = 30000; // 读秒

	/**
	 * When set, the first stone must go on the centre point (7,7). A black stone on a point that
	 * ThreatAnalyzer.isForcedWin flags is refused.
	 */
	private boolean restrictedRules = false; // 是否使用禁手规则

	/**
	 * Allows white to request a colour swap once three stones are down (menu id 35).
	 */
	private boolean swapAllowed = false; // 是否允许交换

	/**
	 * Enables the two-candidate opening handled in placeAtCursor.
	 */
	private boolean openingRule = false; // 是否使用开局规则

	/**
	 * placeStone sets it on a win or draw, and clearBoard and updateFrame clear it.
	 * drawWinningLine draws only while it is set.
	 */
	private boolean gameOver = false; // 胜负已成

	private String imagePath = "/com/valsaren/j2me/gobang/image/";

	private Random random;

	/**
	 * Offline win and loss counts per difficulty, loaded by loadRecord and saved by recordResult.
	 */
	private int easyWins = 0, easyLosses = 0;

	private int mediumWins = 0, mediumLosses = 0;

	private int hardWins = 0, hardLosses = 0;

	/**
	 * 构造函数
	 */
	public GobangCanvas() {
		// The random generator is used only to choose the scan directions in findBestMove.
		random = new Random();
		// A failure in initLayout is reported rather than thrown, so the canvas is still created.
		// After an Exception the thread waits five seconds; after an Error it does not.
		try {
			initLayout();
		} catch (Exception e) {
			Utils.reportExceptionWithContext("init", e);
			Utils.sleepMillis(5000L);
		} catch (Error e) {
			Utils.reportFatalError("init", e);
		}
	}

	/**
	 * 初始化棋盘各组件的UI，基于当前屏幕的宽、高。
	 *
	 * @throws Exception
	 */
	public void initLayout() throws Exception {

		// 棋盘单格大小，取偶数
		cellSize = BaseCanvas.screenWidth / 15;

		// The screen width is divided by 15, lowered to an even number, then clamped. A 240-pixel
		// width gives 16, 208 gives 13 then 12, and 176 gives 11, then 10, then 12. The result is
		// always 12, 14 or 16.
		if (cellSize % 2 == 1) {
			cellSize--;
		}
		if (cellSize > 16) {
			cellSize = 16;
		}
		if (cellSize < 12) {
			cellSize = 12;
		}

		// 把大小放到变量中，免得每次都作乘法运算
		boardSize = cellSize * 15;
		// A stone two pixels smaller than a cell leaves a one-pixel gap on each side; the cell
		// loop below uses that gap to place each stone.
		pieceSize = cellSize - 2;

		// 棋盘的图片也根据屏幕尺寸大小选择
		if (boardImage == null) {
			// Each image loads only once, so a later initLayout call reuses it even if cellSize
			// has changed.
			boardImage = Utils.loadImage(imagePath + "chessbd_" + cellSize + ".png");
		}
		if (pieceImage == null) {
			pieceImage = Utils.loadImage(imagePath + "chess" + pieceSize + ".png");
		}
		// 同上，看屏幕大小选择不同尺寸的光标
		if (cursorImage == null) {
			cursorImage = Utils.loadImage(imagePath + "f" + cellSize + ".png");
		}
		if (markImage == null) {
			markImage = Utils.loadImage(imagePath + "flag" + pieceSize + ".png");
		}
		if (computerAvatar == null) {
			computerAvatar = Utils.loadImage(imagePath + "computer.png");
		}
		// 水平居中
		boardX = (BaseCanvas.screenWidth - boardSize) / 2;

		// Screens with screenLevel above 2 get a 5-pixel top margin.
		boardY = 0;
		if (BaseCanvas.screenLevel > 2) {
			boardY = 5;
		}

		// Measures a sample of the widest timer text so that the clock icon and the timer can be
		// centred as one block.
		timerWidth = BaseCanvas.font.stringWidth("局时09:56步时10:00");
		int space = BaseCanvas.screenWidth - timerWidth - BasicGameCanvas.clockImage.getWidth();
		if (space < 0) {
			space = 0;
		}

		// 顺便算出钟的坐标
		clockX = space / 2;
		// The clock icon takes the left of the centred block and the timer text follows right
		// after it.
		timerX = space / 2 + BasicGameCanvas.clockImage.getWidth();
		// The height left under the board, less one text line and the soft-key bar, is split
		// evenly above the timer. Negative space becomes 0, so the timer never moves up into the
		// board.
		space = BaseCanvas.screenHeight - boardY - boardSize - BaseCanvas.fontHeight - BaseCanvas.barHeight;
		if (space < 0) {
			space = 0;
		}
		timerY = boardY + boardSize + space / 2;

		// Centres the clock the same way, using the clock icon's height instead of the font
		// height.
		space = BaseCanvas.screenHeight - boardY - boardSize - BasicGameCanvas.clockImage.getHeight()
				- BaseCanvas.barHeight;
		if (space < 0) {
			space = 0;
		}
		clockY = boardY + boardSize + space / 2;

		// 小屏时调整计时器的位置
		if (BaseCanvas.screenLevel < 2) {
			// Small screens move the timer into the bottom bar, centred in the part to the right
			// of the left soft key and never overlapping it.
			timerX = (BaseCanvas.screenWidth - timerWidth - BaseCanvas.buttonWidth) / 2 + BaseCanvas.buttonWidth;
			if (timerX < BaseCanvas.buttonWidth) {
				timerX = BaseCanvas.buttonWidth;
			}
			timerY = BaseCanvas.screenHeight - BaseCanvas.barHeight
					+ (BaseCanvas.barHeight - BaseCanvas.fontHeight) / 2;
		}

		// 棋盘左右两侧的空地较宽，就放上两个玩家的头像
		if (clockX > BaseCanvas.iconSize + pieceSize) {
			// If the left margin fits an avatar plus a stone, the avatar is centred in the space
			// left after the stone. If only the avatar fits, it is centred alone; otherwise it
			// sits flush left at 0, which also turns off paintTurnIndicator.
			leftAvatarX = (clockX - BaseCanvas.iconSize - pieceSize) / 2;
		} else if (clockX > BaseCanvas.iconSize) {
			leftAvatarX = (clockX - BaseCanvas.iconSize) / 2;
		} else {
			leftAvatarX = 0;
		}

		// The right avatar mirrors the left one's distance from the screen edge.
		rightAvatarX = BaseCanvas.screenWidth - leftAvatarX - BaseCanvas.iconSize;

		// 头像位置居中显示
		space = BaseCanvas.screenHeight - boardSize - BaseCanvas.barHeight - BaseCanvas.iconSize;
		if (space < 0) {
			space = 0;
		}

		// Avatars are centred vertically in the space between the board and the bar, and the
		// turn-indicator stone is centred on the avatar's height.
		avatarY = boardY + boardSize + space / 2;
		turnIconY = avatarY + (BaseCanvas.iconSize - pieceSize) / 2;

		// 棋盘对象的实例化
		int pieceX = boardX + cellSize / 2 - pieceSize / 2;
		// Builds every cell with its screen position: the first index steps along x and the second
		// along y, one cellSize per step. With cellSize 16, cell [0][0] sits at boardX + 1, boardY
		// + 1 and cell [1][0] 16 pixels to its right. Every other method indexes these objects.
		for (int i = 0; i < 15; i++) {
			int pieceY = boardY + cellSize / 2 - pieceSize / 2;
			for (int j = 0; j < 15; j++) {
				board[i][j] = new Move((byte) i, (byte) j, pieceX, pieceY);
				pieceY += cellSize;
			}
			pieceX += cellSize;
		}

		// Restores the saved counters and offline settings before the first game.
		loadRecord();

		// Starts with no host and nobody to move; resetGame then sets gameState 2, the waiting
		// state.
		hostSeat = -1;
		super.pendingAction = -1;
		resetGame();
		System.gc();
	}

	/**
	 * 在屏幕的指定位置中绘制各棋子
	 *
	 */
	public void drawPieces() {
		byte stone;
		// 黑白两种棋子合并在一张图片中，按颜色裁剪绘制
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 15; j++) {
				// getScore returns -1 for an empty cell and otherwise the colour. The colour also
				// picks the horizontal offset in the two-stone image: 0 draws the left sprite and
				// 1 the sprite pieceSize further right.
				stone = board[i][j].getScore();
				if (stone != -1) {
					graphics.drawRegion(pieceImage, stone * pieceSize, 0, pieceSize,
							pieceSize, 0, board[i][j].getScreenX(),
							board[i][j].getScreenY(), Graphics.TOP
									| Graphics.LEFT);
				}
				// The cursor frame is drawn one pixel up and left of the stone so that it covers
				// the whole cell.
				if (board[i][j].equals(cursor)) {
					graphics.drawImage(cursorImage, board[i][j].getScreenX() - 1,
							board[i][j].getScreenY() - 1, Graphics.TOP
									| Graphics.LEFT);
				}
				if( board[i][j].equals(lastMove) ) {
					// 标记最后一步所走的位置
					graphics.drawImage(markImage, board[i][j].getScreenX(),
							 board[i][j].getScreenY(), Graphics.TOP
									| Graphics.LEFT);

				}
			}
		}
	}

	/**
	 * 重设界面上的各个变量
	 *
	 */
	public void resetGame() {
		// Ends play without clearing the stones. gameState 2 stops the clock and the in-game menu,
		// and the emptied move stack makes regret impossible after the game ends.
		super.resetGame();
		swapPending = false;
		regretCount = 0;
		turnStart = now = System.currentTimeMillis();
		super.gameState = 2;
		moveHistory.removeAllElements();
	}

	/**
	 * 重设棋盘，即将所有棋盘位置上恢复空。
	 *
	 */
	public void clearBoard() {
		// Sets every cell back to -1 (empty) and resets the opening, cursor and marker state with
		// it.
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 15; j++) {
				board[i][j].setScore((byte) -1);
			}
		}
		swapPending = false;
		gameOver = false;
		moveCount = 0;
		moveHistory.removeAllElements();
		cursor = null;
		lastMove = null;
	}

	/**
	 * 结束游戏，这可能是在游戏设置过程中，还没有真正开始游戏。
	 *
	 */
	public void endGame() {
		// Used when leaving offline mode; it also drops host status and the started flag.
		clearBoard();
		started = false;
		hostSeat = -1;
	}

	 /**
	  * 移动光标
	  *
	  * @param direction
	  *            光标移动方向：1 列加一，2 行加一，3 列减一，4 行减一
	  */
    public void moveCursor(int direction) {
    	// getCol feeds the first board index and getRow the second. Direction 1 therefore moves
    	// along x, matching the layout loop in initLayout.
    	int col = cursor.getCol();
    	int row = cursor.getRow();

		if( direction == 1) {
			col = col + 1;
		} else if ( direction == 2 ) {
			row = row + 1;
		} else if ( direction == 3 ) {
			col = col - 1;
		} else if ( direction == 4 ) {
			row = row - 1;
		}
    	// A step that would leave the 0 to 14 range keeps the cursor where it is. For example,
    	// direction 3 at the left edge does nothing, though the screen still repaints.
    	if( row >= 0 && row <= 14 && col >= 0 && col <= 14) {
    	    cursor = board[col][row];
    	}
		this.repaint();
	}

	/**
	 * 放置棋子。棋子颜色根据自己当前身份而定。
	 *
	 * @return 是否成功放子
	 */
	public boolean placeAtCursor() {
		// Takes the first board index from getCol, as in moveCursor; every board lookup below uses
		// cursorRow first.
		cursorRow = cursor.getCol();
		cursorCol = cursor.getRow();

		// 开局规则：执白方从对方给出的两个点中选择一个
		if (openingRule && mySide == 1 && moveCount == 4 && !MainMidlet.demoMode) {
			if ((cursorRow == pendingMove[1] && cursorCol == pendingMove[2]) || (cursorRow == pendingMove[4] && cursorCol == pendingMove[5])) {
				MIDletGobang.sender.sendColorSwap(cursorRow, cursorCol);
				placeStone((byte) 0, cursorRow, cursorCol);
				super.pendingAction = super.otherSide;
				swapPending = false;
				repaint();
				return true;
			}
			return false;
		}
		// An occupied point is rejected silently.
		if (board[cursorRow][cursorCol].getScore() != -1) {
			return false;
		}

		// Under restricted rules the opening stone must go on the centre, (7,7). Demo mode skips
		// the rule checks in this method.
		if (restrictedRules && moveCount == 0 && (cursorCol != 7 || cursorRow != 7)
				&& !MainMidlet.demoMode) {
			showSystemMessage("第一个子请落在天元");
			return false;
		}

		// The forbidden-point test applies only when we play black.
		if (mySide == 0 && restrictedRules && ThreatAnalyzer.isForcedWin(board, cursorRow, cursorCol) &&
				!MainMidlet.demoMode) {
			showSystemMessage("该点为禁手点，请重新落子");
			return false;
		}

		// placeStone may end the game here, before the opening-rule and sending steps below run.
		placeStone(mySide, cursorRow, cursorCol);

		// 开局规则：黑方的第二个候选点，与第一个一起发给对方
		if (openingRule && moveCount == 6 && mySide == 0) {
			// moveCount 6 means this stone is black's second candidate. Both triples are sent
			// together, our turn ends, and swapPending lets onEnter mark the two points.
			pendingMove[3] = mySide;
			pendingMove[4] = cursorRow;
			pendingMove[5] = cursorCol;
			MIDletGobang.sender.sendRecordData(pendingMove);
			swapPending = true;
			turnStart = now;
			super.pendingAction = super.otherSide;
			return true;
		}

		// 开局规则：黑方的第一个候选点，先暂存
		if (openingRule && moveCount == 5 && mySide == 0) {
			// At moveCount 5 the stone is only recorded. pendingAction is left unchanged, so black
			// keeps the move and places the second candidate next.
			pendingMove[1] = cursorRow;
			pendingMove[2] = cursorCol;
			pendingMove[0] = mySide;
			return true;
		}

		// After a win or a draw, the cursor stays on the final stone.
		if (!gameOver) {
			cursor = null;
		}
		// now holds the time of the last paint, so the new turn is timed from that moment.
		turnStart = now;
		super.pendingAction = super.otherSide;
		// Online, the move goes to the server. Offline, the clocks switch here: our stored balance
		// takes the value paintStatus last computed, and the computer's balance goes on the clock.
		if (!MainMidlet.demoMode) {
			MIDletGobang.sender.sendMove(mySide, cursorRow, cursorCol);
		} else {
			myTimeLeft = turnTimeLeft;
			turnTimeLeft = opponentTimeLeft;
			// A finished game leaves nobody to move, so playComputerMove below returns at once.
			if (gameOver) {
				super.pendingAction = -1;
			}
		}
		repaint();
		// serviceRepaints shows our stone before playComputerMove blocks during its pause.
		serviceRepaints();
		if (MainMidlet.demoMode) {
			playComputerMove();
		}
		return true;
	}

	/**
	 * 放子
	 *
	 * @param side
	 *            落子的颜色
	 * @param row
	 *            放的行
	 * @param col
	 *            放的列
	 */
	public void placeStone(byte side, byte row, byte col) {
		// Rejects any colour other than 0 or 1 and any occupied point, so a repeated move leaves
		// moveCount and the stack unchanged.
		if (side != 0 && side != 1
				|| board[row][col].getScore() != -1) {
			return;
		}
		// moveCount is incremented first and stored as the cell weight, so weights record move
		// order; the fifth stone gets weight 5.
		moveCount++;
		board[row][col].setScore(side);
		board[row][col].setWeight(moveCount);
		moveHistory.addElement(board[row][col]);
		lastMove = board[row][col];
		// A true result from ThreatAnalyzer.storeThreatLine is handled as a win for side.
		if (ThreatAnalyzer.storeThreatLine(board, row, col)) {
			// Only the winner's own client sends the win notice; offline the result is also
			// recorded. Online, screens at screenLevel 2 or below get no message.
			if (side == mySide && !super.roundOver) {
				if (!MainMidlet.demoMode) {
					MIDletGobang.sender.sendWin();
				}
				if (MainMidlet.demoMode) {
					recordResult((byte) 1);
					showSystemMessage("你赢了！");
				} else if (BaseCanvas.screenLevel > 2) {
					showSystemMessage("你赢了！");
				}
			} else if (side == opponentSide && !super.roundOver) {
				if (MainMidlet.demoMode) {
					recordResult((byte) -1);
					showSystemMessage("你输了");
				} else  if (BaseCanvas.screenLevel > 2) {
					showSystemMessage("你输了");
				}
			}
			// resetGame here empties the move stack and ends the running state but keeps the
			// stones, and gameOver lets drawWinningLine mark the line.
			gameOver = true;
			setCursor(row, col);
			resetGame();
			return;
		}
		// When ThreatAnalyzer.allEmptyCellsSafe holds, the game ends as a draw. As with a win,
		// only the client that made the move sends a notice.
		if (ThreatAnalyzer.allEmptyCellsSafe(board)) {
			// 和棋
			if (side == mySide && !super.roundOver && !MainMidlet.demoMode) {
				MIDletGobang.sender.sendRuleRequest();
			}
			((BasicGameCanvas) MIDletGobang.game).exitCode = 3;
			// Like a win, a draw ends the game, so the computer does not answer it.
			gameOver = true;
			resetGame();
			showSystemMessage("和棋！");
			return;
		}
	}

	/**
	 * 根据对方传来的双方剩余时间数据，算出自己和对手所剩时间
	 * @param times 双方已用时间（秒），先走方在前
	 */
	public void setTimes(int[] times) {
		// times holds seconds used, with the first mover's entry first, and seat 0 takes entry 0.
		// For example, totalTimeMs 900000 with times {120, 45} in seat 0 leaves 780000 ms for us
		// and 855000 for the opponent.
		if (super.side == 0) {
			myTimeLeft = totalTimeMs - times[0] * 1000;
			opponentTimeLeft = totalTimeMs - times[1] * 1000;
		} else {
			opponentTimeLeft = totalTimeMs - times[0] * 1000;
			myTimeLeft = totalTimeMs - times[1] * 1000;
		}
	}

	/**
	 * 处理落子消息。
	 *
	 * @param side
	 *            落子颜色
	 * @param row
	 *            落子所在的行
	 * @param col
	 *            落子所在的列
	 *
	 */
	public void onReply(byte side, byte row, byte col) {
		// White is told about the swap option once three stones are down.
		if (swapAllowed && mySide == 1 && moveCount == 3  && !super.roundOver ) {
			showSystemMessage("你可以选择菜单中的“我要交换”与对方交换棋子");
		}

		// This method does not call placeStone; it only updates the marker, the clock start and
		// whose turn it is.
		lastMove = board[row][col];
		turnStart = now;

		// pendingAction equal to our seat means it is our turn. After roundOver, -2 records that
		// we moved and -3 that the opponent did. paintStatus and paintTurnIndicator treat -2 as
		// the opponent's clock and -3 as ours; -1 covers every other case.
		if (!super.roundOver && side == opponentSide) {
			setCursor(row, col);
			// 轮到自己走
			super.pendingAction = super.side;
		} else if( !super.roundOver && side == mySide) {
			cursor = null;
		} else if( super.roundOver && side == mySide) {
			super.pendingAction = -2;
		} else if( super.roundOver && side == opponentSide) {
			super.pendingAction = -3;
		} else {
			super.pendingAction = -1;
		}

		repaint();
	}

	/**
	 * 标记胜利的五子线路
	 */
	public void drawWinningLine() {
		// The line is drawn only after placeStone has ended the game.
		if( !gameOver ) {
			return;
		}
		byte col, row, i;
		// Each winLine entry holds the colour, the first board index at [1] and the second at [2].
		// Index 5 is the centre, with entries 0 to 4 on one side and 6 to 10 on the other.
		byte side = winLine[5][0];

		byte endCol = winLine[5][2], endRow = winLine[5][1];
		graphics.drawImage(markImage, board[endRow][endCol].getScreenX(),
				board[endRow][endCol].getScreenY(), Graphics.TOP
						| Graphics.LEFT);

		// 往前标记，直到不是同一方的棋子
		for (i = 4; i >= 0; i--) {
			// Each walk stops at the first entry of another colour, so only the unbroken run
			// through the centre is marked, up to five cells each way.
			if (winLine[i][0] != side) {
				break;
			}
			col = winLine[i][2];
			row = winLine[i][1];
			graphics.drawImage(markImage, board[row][col].getScreenX(),
					board[row][col].getScreenY(), Graphics.TOP
							| Graphics.LEFT);
		}

		// 往后标记，直到不是同一方的棋子
		for (i = 6; i <= 10; i++) {
			if (winLine[i][0] != side) {
				break;
			}
			col = winLine[i][2];
			row = winLine[i][1];
			graphics.drawImage(markImage, board[row][col].getScreenX(),
					board[row][col].getScreenY(), Graphics.TOP
							| Graphics.LEFT);
		}
	}

	/**
	 * 标记待选择的两个子的位置。
	 *
	 */
	protected void onEnter( ) {
		// Draws only while a two-candidate choice is pending. It also hands the move to our seat,
		// so a repaint during that phase lets us choose.
		if(!swapPending) {
			return;
		}
		super.pendingAction = super.side;
		// The values i = 0 and 3 read the first and second triple of pendingMove. Both points are
		// drawn with the sprite at offset pieceSize, the one drawPieces uses for score 1, plus the
		// marker.
		for (int i = 0; i < 4; i += 3) {
			byte row = pendingMove[i + 1];
			byte col = pendingMove[i + 2];

			graphics.drawRegion(pieceImage, pieceSize, 0,
					pieceSize , pieceSize, 0, board[row][col].getScreenX(),
					board[row][col].getScreenY(), Graphics.TOP | Graphics.LEFT);

			graphics.drawImage(markImage, board[row][col].getScreenX(),
					board[row][col].getScreenY(), Graphics.TOP
							| Graphics.LEFT);
		}
	}

	/**
	 * 撤销最后一步棋。
	 */
	public void undoMove() {
		// pop takes the most recent stone; its cell is emptied and its weight set to -1. The
		// marker and cursor are cleared because the previous stone is not looked up here.
		Move move = (Move) moveHistory.pop();
		if( move == null ) {
			return;
		}

		moveCount--;

		move.setScore((byte) -1);
		move.setWeight( -1 );
		lastMove = null;
		cursor = null;
		this.repaint();
	}

	protected void onKeyPressed(int cmdid) {
		// These command ids match those passed to addMenuItem in onPlay and onPointerReleased. Ids
		// 19, 20, 48 and 69 fall to default and are not handled here.
		switch (cmdid) {
		case 5:
			showUserInfo(super.mainPlayer);
			break;
		case 6:
			showUserInfo(super.playerOne);
			break;
		case 18:
			// Offline, 返回 ends the game, leaves demo mode and switches to the start menu, creating
			// it only if it is null. The menu's image path and item count are adjusted before it
			// is shown.
			if (MainMidlet.demoMode) {
				endGame();
				StartMenuScreen.MENU_IMAGE_PATH = "gobang/image/menu.png";
				StartMenuScreen.menuItemCount--;
				MainMidlet.demoMode = false;
				if (MainMidlet.startMenu == null) {
					MainMidlet.startMenu = new StartMenuScreen();
				}
				MainMidlet.currentScreenId = 0;
				Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.startMenu);
				break;
			}
			// Online, 返回 leaves the table for the room.
			returnToMenu();
			break;
		case 35:
			// Requests a swap: we become black locally, lose the cursor and wait for the other
			// seat.
			MIDletGobang.sender.sendResumeRequest();
			mySide = 0;
			opponentSide = 1;
			cursor = null;
			super.pendingAction = super.otherSide;
			break;
		case 40:
			// Reloads the difficulty and colour preference from the store before opening
			// SettingsForm.
			loadRecord();
			Display.getDisplay(MainMidlet.instance).setCurrent(new SettingsForm());
			break;
		case 64:
			// Asks the server to remove the opponent; this needs a seated opponent.
			if (super.playerOne != null) {
				MainMidlet.networkManager.sendLeaveRequest(super.playerOne.getLevel());
			}
			break;
		case 257:
		 	offerDraw();
			break;
		case 258:
			acceptDefeat();
			break;
		case 259:
			requestRegret();
			break;
		default:
			break;
		}
	}

	public void offerDraw() {
		// Offline, the computer always refuses a draw.
		if( MainMidlet.demoMode ) {
			showSystemMessage("对方不同意求和");
		} else {
			MIDletGobang.sender.sendDrawRequest();
		}
	}

	public void requestRegret() {
	    // A request needs at least six stones and at most five requests per game. Offline, the
	    // last two moves (ours and the computer's) are taken back at once; online, the request
	    // goes to the opponent.
	    if( moveHistory.size() < 6 ) {
	    	showSystemMessage("刚开局不能请求悔棋");
	    	return;
	    }
	    if( regretCount >= 5 ) {
	    	showSystemMessage("一局请求悔棋不能超过五次！");
	    	return;
	    }
	    if( MainMidlet.demoMode ) {
	    	// 单机时直接撤销双方各一步
	    	undoMove();
	    	undoMove();
	    	// A pop followed by a push reads the top of the stack without removing it. At least
	    	// four stones remain after the two undos, so the stack is not empty.
	    	lastMove = (Move) moveHistory.pop();
	    	moveHistory.push(lastMove);

	    	cursor = lastMove;

	    } else {
	    	MIDletGobang.sender.sendUndoRequest();
	    }
	    // The request is counted even if the online opponent refuses it.
	    regretCount++;
	}

	public void acceptDefeat( ) {
		// Offline, a surrender counts as a loss; in both modes play stops with the stones left on
		// the board.
		if( MainMidlet.demoMode ) {
			recordResult( (byte) -1 );
		} else {
			MIDletGobang.sender.sendSurrender();
		}
		resetGame();
	}

	/**
	 * 设置游戏相关设置选项，如时间、开局规则等。
	 */
	public void applySettings( byte[] rules ) {
		// rules is read as ints at offsets 4, 8 and 12 (seconds, converted to ms) and as booleans
		// at 16, 20 and 24; for example, 900 at offset 4 gives totalTimeMs 900000. Setting stage 2
		// at the end enables moves.
		totalTimeMs = Utils.readInt( rules, 4 );
		totalTimeMs *= 1000;
		moveTimeMs = Utils.readInt( rules, 8 );
		moveTimeMs *= 1000;
		byoyomiMs = Utils.readInt( rules, 12 );
		byoyomiMs *= 1000;
		restrictedRules = Utils.readBoolean( rules, 16 );
		swapAllowed = Utils.readBoolean( rules, 20 );
		openingRule = Utils.readBoolean( rules, 24 );
		MIDletGobang.game.stage = 2;
	}

	public void assignWhite( ) {
		// Makes us white without changing seats; our seat moves next and the cursor starts on the
		// last stone.
		mySide = 1;
		opponentSide = 0;
		super.pendingAction = super.side;
		cursor = lastMove;
	}

	/**
	 * 处理屏幕点击事件。<p>
	 *
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 */
	protected void onPointerPressed(int x, int y) {
		// Taps are ignored outside the board, when no game is running (gameState not 4), before
		// stage 2, and when it is not our move.
		if (super.gameState != 4 || x < boardX || x > boardX + boardSize || y < boardY
				|| y > boardY + boardSize) {
			return;
		} else if (stage != 2) {
			return;
		} else if (super.pendingAction != super.side) { // 不是我方走棋
			return;
		}

		byte row = -1, col = -1;

		// Finds the column whose stone centre lies within half a stone of x. With pieceSize 14, a
		// tap counts only within 6 pixels of a centre, so a tap between two centres does nothing.
		for (int i = 0; i < board.length; i++) {
			if (Math.abs(board[i][0].getScreenX() + pieceSize / 2 - x) < pieceSize / 2) {
				col = board[i][0].getCol();
				break;
			}
		}

		if (col == -1) {
			return;
		}

		// Applies the same test along y, using the first column of cells.
		for (int i = 0; i < board[0].length; i++) {
			if (Math.abs(board[0][i].getScreenY() + pieceSize / 2 - y) < pieceSize / 2) {
				row = board[0][i].getRow();
				break;
			}
		}
		if (row == -1) {
			return;
		}

		// A single tap both selects the cell and places the stone; placeAtCursor applies all the
		// rule checks.
		cursor = board[col][row];
		placeAtCursor();
	}

	protected void onPointerReleased(int x, int y) {
		// Avatar taps open a small context menu, only on larger screens and only in online games.
		if (BaseCanvas.screenLevel >= 3 && !MainMidlet.demoMode) {
			if ((super.playerOne != null) && (x >= rightAvatarX)
					&& (x <= rightAvatarX + BaseCanvas.iconSize)
					&& (y >= avatarY) && (y <= avatarY + BaseCanvas.iconSize)) {
				resetMenu();
				addMenuItem("与" + super.playerOne.getTitle() + "对话", 69, false);

				String title;
				if (opponentSide == 1) {
					title = "（白）";
				} else {
					title = "（黑）";
				}
				addMenuItem(title + super.playerOne.getTitle() + "资料", 6, false);
				// The leave request is offered only when no game is running and roundOver is
				// clear. It also needs either that we are host and the opponent's index is 0 or
				// less, or that the main player's index exceeds 10.
				if (!super.roundOver
						&& (super.gameState != 4)
						&& ((super.playerOne.getIndex() <= 0 && hostSeat == super.side) || (super.mainPlayer != null && super.mainPlayer
								.getIndex() > 10))) {
					addMenuItem("请" + super.playerOne.getTitle() + "离开", 64, false);
				}
				showMenu(x, y);
				return;
			}
			if ((super.mainPlayer != null) && (x >= leftAvatarX)
					&& (x <= leftAvatarX + BaseCanvas.iconSize)
					&& (y >= avatarY) && (y <= avatarY + BaseCanvas.iconSize)) {
				resetMenu();
				// The chat entry on our own avatar is added only when roundOver is set.
				if (super.roundOver) {
					addMenuItem("与" + super.mainPlayer.getTitle() + "对话", 69, false);
				}
				String title;
				if (mySide == 1) {
					title = "（白）";
				} else {
					title = "（黑）";
				}
				addMenuItem(title + super.mainPlayer.getTitle() + "资料", 5, false);
				showMenu(x, y);
				return;
			}
		}
	}

	/**
	 * 重绘棋盘、棋子及状态，使之与实际游戏状态一致。
	 */
	protected void drawSprites() {
		// Draws the board image first, then the stones, winning line, turn stone and timer bar, so
		// each later item draws over the earlier ones.
		graphics.drawImage(boardImage, boardX, boardY, Graphics.TOP | Graphics.LEFT);
		drawPieces();
		drawWinningLine();
		paintTurnIndicator();
		paintStatus();
	}

	/**
	 * 在屏幕的棋盘左右双方，画出双方头像
	 *
	 */
	protected void updateState() {
		// Avatars are drawn only at screenLevel 3 and above.
		if (BaseCanvas.screenLevel < 3) {
			return;
		}
		if (super.playerOne != null) {
			// Flag value 6 draws the player's own 32 by 32 pixels from pixelBuffers, index 1 for
			// the opponent and 0 for us. Otherwise getState picks a tile from a 16-column face
			// sheet; for example, state 18 gives column 2, row 1.
			if (super.playerOne.getFlags() == 6 && !MainMidlet.demoMode) {
				graphics.drawRGB(pixelBuffers[1], 0, 32,
						rightAvatarX, avatarY, 32, 32,
						true);
			} else {
				graphics.drawRegion(RoomCanvas.faceImage, super.playerOne.getState()
						% 16 * BaseCanvas.iconSize, super.playerOne
						.getState()
						/ 16 * BaseCanvas.iconSize,
						BaseCanvas.iconSize, BaseCanvas.iconSize, 0,
						rightAvatarX, avatarY, Graphics.TOP | Graphics.LEFT);
			}
			// Flag value 4 adds the ready image just outside the avatar.
			if (super.playerOne.getFlags() == 4 && !MainMidlet.demoMode) {
				graphics.drawImage(RoomCanvas.readyImage, rightAvatarX
						- RoomCanvas.readyImage.getWidth(), avatarY
						+ (BaseCanvas.iconSize - RoomCanvas.readyImage.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		if (super.mainPlayer != null) {
			if( super.mainPlayer.getFlags() == 6 && !MainMidlet.demoMode ) {
				graphics.drawRGB(pixelBuffers[0], 0, 32,
						leftAvatarX, avatarY, 32, 32,
						true);
			} else {
				graphics.drawRegion(RoomCanvas.faceImage, super.mainPlayer.getState()
						% 16 * BaseCanvas.iconSize, super.mainPlayer.getState()
						/ 16 * BaseCanvas.iconSize,
						BaseCanvas.iconSize, BaseCanvas.iconSize, 0, leftAvatarX, avatarY,
						Graphics.TOP | Graphics.LEFT);
			}
			if (super.mainPlayer.getFlags() == 4) {
				graphics.drawImage(RoomCanvas.readyImage, leftAvatarX + BaseCanvas.iconSize,
						avatarY + (BaseCanvas.iconSize - RoomCanvas.readyImage.getHeight()) / 2,
						Graphics.TOP | Graphics.LEFT);
			}
		}

		// Offline, the computer image and the first face tile are drawn over whatever was drawn
		// above.
		if( MainMidlet.demoMode ) {
			graphics.drawImage(computerAvatar, rightAvatarX, avatarY, Graphics.LEFT | Graphics.TOP);
			graphics.drawRegion(RoomCanvas.faceImage, 0, 0, BaseCanvas.iconSize, BaseCanvas.iconSize, 0, leftAvatarX,
					avatarY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 显示双方成绩的提示框，显示5秒。
	 *
	 */
	protected void drawOverlay() {
		// The overlay shows only in stage 3, for five seconds from the first paint in that stage.
		// Leaving stage 3 resets the start time, so the next results get a fresh five seconds.
		if( stage != 3) {
			scoreStart = 0;
			return;
		}
		if( scoreStart == 0 ) {
			scoreStart = System.currentTimeMillis();
		}

		now = System.currentTimeMillis();
		if( now - scoreStart > 5000 ) {
			return;
		}
		int maxLen = BaseCanvas.font.stringWidth(subtitle);

		int width1 = 0, width2 = 0;
		if(title != null) {
			width2 = BaseCanvas.font.stringWidth(title);
		}
		if( subtitle != null) {
			width1 = BaseCanvas.font.stringWidth(subtitle);
		}

		if (width2 > maxLen) {
			maxLen = width2;
		}
		if (width1 > maxLen) {
			maxLen = width1;
		}
		// The box is as wide as the longest name, with a minimum of three fifths of the screen,
		// plus room for a score like " -00分" and 20 pixels of margin. On a 240-pixel screen that
		// is at least 144 plus the score width.
		if (maxLen < BaseCanvas.screenWidth * 3 / 5) {
			maxLen = BaseCanvas.screenWidth * 3 / 5;
		}

		int width = maxLen
				+ (BaseCanvas.font.stringWidth(" -00分") + 20);
		int lines = 5;
		// The height fits five text lines with 5 pixels each, plus 10 pixels of padding.
		int height = (BaseCanvas.fontHeight + 5) * lines + 10;

		int x = (BaseCanvas.screenWidth - width) / 2;
		int y = (BaseCanvas.screenHeight - height) / 2;
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		int fY = y + 5;
		Utils.drawNinePatch(markerImage1, markerImage2,
				markerImage3, markerImage4, leftBorderImage,
				topBorderImage,
				rightBorderImage, bottomBorderImage,
				centerImage, graphics, x, y, width, height, 3);

		graphics.setColor(0x990000);
		// This local title hides the field of the same name; the player names below use this.title
		// and subtitle, which updateFrame sets.
		String title = "成绩汇报";
		int titleX = (BaseCanvas.screenWidth - BaseCanvas.font.stringWidth(title)) / 2;
		graphics.drawString(title, titleX, fY, Graphics.TOP | Graphics.LEFT);

		fY += BaseCanvas.fontHeight + 10;

		graphics.drawString("用户名", x + 10, fY,
				Graphics.TOP | Graphics.LEFT);
		graphics.drawString("得分", x + width
				- BaseCanvas.font.stringWidth("得分") - 10, fY, Graphics.TOP
				| Graphics.LEFT);

		fY += BaseCanvas.fontHeight + 5;
		graphics.setColor(0xb70dbf);
	    // Scores are indexed by seat, not by colour.
	    String score = Integer.toString(scores[super.side]);
		graphics.drawString(this.title, x + 10, fY, Graphics.TOP | Graphics.LEFT);
	    graphics.drawString(score, x + width - BaseCanvas.font.stringWidth(score) - 10, fY, Graphics.TOP | Graphics.LEFT );

		fY += BaseCanvas.fontHeight + 5;
		score =  Integer.toString(scores[super.otherSide]);
		graphics.drawString(subtitle, x + 10, fY, Graphics.TOP | Graphics.LEFT);
		graphics.drawString(score, x + width - BaseCanvas.font.stringWidth(score) - 10, fY,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 屏幕下方的提示条，显示等待信息或双方计时。
	 */
	protected void paintStatus() {
		// 未开始游戏
		if (super.gameState != 4) {
			// Before a game, players are asked to start if an opponent is seated (or in offline
			// mode) and to join otherwise. Small screens centre the text between the soft keys,
			// allowing for one key when roundOver is set and two otherwise.
			graphics.setColor(0x660000);
			if (BaseCanvas.screenLevel >= 2 && super.playerOne != null || MainMidlet.demoMode) {
				graphics.drawString("等待玩家开始...",
						(BaseCanvas.screenWidth - BaseCanvas.font
								.stringWidth("等待玩家加入...")) / 2, timerY,
						Graphics.TOP | Graphics.LEFT);
			} else if (BaseCanvas.screenLevel >= 2 && super.playerOne == null) {
				graphics.drawString("等待玩家加入...",
						(BaseCanvas.screenWidth - BaseCanvas.font
								.stringWidth("等待玩家加入...")) / 2, timerY,
						Graphics.TOP | Graphics.LEFT);
			} else if (super.roundOver) {
				graphics.drawString(
						"等待玩家加入...",
						BaseCanvas.buttonWidth
								+ (BaseCanvas.screenWidth
										- BaseCanvas.buttonWidth - BaseCanvas.font
										.stringWidth("等待玩家加入...")) / 2,
						timerY, Graphics.TOP | Graphics.LEFT);
			} else if (!super.roundOver) {
				graphics.drawString(
						"等待玩家加入...",
						BaseCanvas.buttonWidth
								+ (BaseCanvas.screenWidth - BaseCanvas.buttonWidth * 2
										- BaseCanvas.font
										.stringWidth("等待玩家加入...")) / 2,
						timerY, Graphics.TOP | Graphics.LEFT);
			}
			return;
		}

		now = System.currentTimeMillis();
		// Until the first stone, the turn start follows the clock, so no time is charged.
		if (moveCount == 0) {
			turnStart = now;
		}

		StringBuffer buffer = new StringBuffer(30);
		long turnRemain = 0;
		buffer.append("局时");
		long snow;

		// Our stored balance is on the clock during our turn or when pendingAction is -3. For
		// example, 900000 ms with 65 s gone leaves 835000, shown as 13:55; negative parts are
		// shown as 00.
		if (super.pendingAction == super.side || super.pendingAction == -3) {
			turnTimeLeft = myTimeLeft + turnStart - now;
			turnRemain = (turnTimeLeft / 1000) / 60; // 分
			snow = (turnTimeLeft / 1000) % 60; // 秒
		} else {
			turnTimeLeft = opponentTimeLeft + turnStart - now;
			turnRemain = (turnTimeLeft / 1000) / 60; // 分
			snow = (turnTimeLeft / 1000) % 60; // 秒
		}
		if (turnRemain < 0) {
			turnRemain = 0;
		}
		if (snow < 0) {
			snow = 0;
		}
		if (turnRemain < 10) {
			buffer.append(0);
		}
		buffer.append(Long.toString(turnRemain));
		buffer.append(":");
		if (snow < 10) {
			buffer.append(0);
		}
		buffer.append(Long.toString(snow));
		buffer.append("步时");
		// The per-move countdown uses the same turn start; for example, 300000 ms with 50 s gone
		// shows 步时04:10.
		long stepLeft = moveTimeMs + turnStart - now;
		long sMinute = stepLeft / 1000 / 60;
		long sSecond = stepLeft / 1000 % 60;
		if (sMinute < 0) {
			sMinute = 0;
		}
		if (sSecond < 0) {
			sSecond = 0;
		}
		if (sMinute < 10) {
			buffer.append(0);
		}
		buffer.append(Long.toString(sMinute));
		buffer.append(":");
		if (sSecond < 10) {
			buffer.append(0);
		}
		buffer.append(Long.toString(sSecond));

		// The text is white while white is to move and black otherwise: on our turn when we are
		// white, or on the opponent's turn when we are black. After roundOver, -3 and -2 stand for
		// our clock and the opponent's.
		if (mySide == 1 && super.side == super.pendingAction) {
			graphics.setColor(0xffffff);
		} else if (!super.roundOver && mySide == 0 && super.side != super.pendingAction) {
			graphics.setColor(0xffffff);
		} else if (super.roundOver && mySide == 1 && super.pendingAction == -3) {
			graphics.setColor(0xffffff);
		} else if (super.roundOver && mySide == 0 && super.pendingAction == -2) {
			graphics.setColor(0xffffff);
		} else {
			graphics.setColor(0x000000);
		}
		if (BaseCanvas.screenLevel >= 2) {
			graphics.drawImage(BasicGameCanvas.clockImage,
					clockX, clockY, Graphics.TOP
							| Graphics.LEFT);
		}
		graphics.drawString(buffer.toString(), timerX,
				timerY, Graphics.TOP | Graphics.LEFT);
		// 我方步时或局时用完即判负
		if (super.pendingAction == super.side && !super.roundOver && (stepLeft < 0 || myTimeLeft < 0)) {
			// Only our own timeout is enforced here. Online, the server is told through
			// sendStartGame, and resetGame stops the clock either way.
			showSystemMessage("你走棋超时了，被判负");
			if (!MainMidlet.demoMode) {
				MIDletGobang.sender.sendStartGame();
			}
			resetGame();
		}
	}

	/**
	 * 在走棋一方的头像旁显示其棋子颜色。
	 *
	 */
	public void paintTurnIndicator() {
		// Needs screenLevel 3 and a left margin wide enough for leftAvatarX to be above 0. The
		// stone is drawn right of our avatar while our clock runs and left of the opponent's while
		// theirs runs.
		if ((BaseCanvas.screenLevel < 3) || (leftAvatarX == 0)) {
			return;
		}
		if( super.pendingAction == super.side || super.pendingAction == -3) {
			graphics.drawRegion(pieceImage, mySide * pieceSize, 0,
					pieceSize, pieceSize, 0, (leftAvatarX + BaseCanvas.iconSize),
					turnIconY, Graphics.TOP | Graphics.LEFT);

		} else if(super.pendingAction == super.otherSide || super.pendingAction == -2) {
			graphics.drawRegion(pieceImage, opponentSide * pieceSize, 0,
					pieceSize, pieceSize, 0, rightAvatarX - pieceSize, turnIconY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 生成菜单。
	 */
	protected void onPlay() {
		resetMenu();
		// onKeyPressed handles these menu ids; the settings entry exists only offline.
		if (MainMidlet.demoMode) {
			addMenuItem("设置", 40, false);
		}

		if (super.mainPlayer != null) {
			String title;
			if (mySide == 0) {
				title = "（黑）";
			} else {
				title = "（白）";
			}
			addMenuItem(title + super.mainPlayer.getTitle() + "的资料", 5, false);
		}

		if (super.playerOne != null) {
			String title;
			if (opponentSide == 0) {
				title = "（黑）";
			} else {
				title = "（白）";
			}
			addMenuItem(title + super.playerOne.getTitle() + "的资料", 6,
					false);
		}

		// Uses the same host and index conditions as the avatar menu, and also requires a seated
		// opponent.
		if (!super.roundOver
				&& (super.gameState != 4)
				&& super.playerOne != null
				&& ((super.playerOne.getIndex() <= 0 && hostSeat == super.side) || (super.mainPlayer != null && super.mainPlayer
						.getIndex() > 10))) {
			addMenuItem("请" + super.playerOne.getTitle() + "离开", 64,
					false);
		}
		// During a game the menu offers draw, surrender and regret, plus swap when it is allowed,
		// we are white and three stones are down. Between games it offers only help, info and 返回.
		if (!super.roundOver && super.gameState == 4) {
			addMenuItem("我要求和", 257, false);
			addMenuItem("我要认输", 258, false);
			addMenuItem("我要悔棋", 259, false);
			if (swapAllowed && moveCount == 3 && mySide == 1) {
				addMenuItem("我要交换", 35,
						false);
			}

			addMenuItem("帮助信息", 19,
					false);
			addMenuItem("系统信息", 48, false);
			addMenuItem("我要退出", 20, false);
		}

		if (super.roundOver || super.gameState != 4) {
			addMenuItem("帮助信息", 19,
					false);
			addMenuItem("系统信息", 48, false);
			addMenuItem("返回", 18, false);
		}
		// The menu opens at the bottom left, just above the soft-key bar.
		showMenu(0, BaseCanvas.screenHeight - BaseCanvas.barHeight);
	}

	/**
	 * 开始游戏，初始化界面所需的环境
	 *
	 */
	public void updateFrame() {
		// Offline, seat 0 is always ours, colorPref only picks the colour, and stage 2 enables
		// input at once. Online, initPlayers loads the seats and stage is not changed here.
		started = true;
		gameOver = false;
		if (MainMidlet.demoMode) {
			super.side = 0;
			super.otherSide = 1;
			if (colorPref == 1) {
				mySide = 0;
				opponentSide = 1;
				super.pendingAction = super.side;
			} else {
				mySide = 1;
				opponentSide = 0;
				super.pendingAction = super.otherSide;
			}
			stage = 2;
		} else {
			initPlayers();
		}
		if (super.mainPlayer != null) {
			title = super.mainPlayer.getTitle();
		}
		if (super.playerOne != null) {
			subtitle = super.playerOne.getTitle();
		}
		// A board left over from a finished game (gameState not 4) is cleared; a call during a
		// running game keeps the stones.
		if (super.gameState != 4) {
			clearBoard();
		}
		super.gameState = 4;
		turnStart = now = System.currentTimeMillis();
		// Both balances and the displayed clock start from the full totalTimeMs.
		myTimeLeft = opponentTimeLeft = turnTimeLeft = totalTimeMs;
		updateCommands();

		// 我方先手时，光标放在天元
		if (super.pendingAction == super.side && !super.roundOver && moveCount == 0) {
			setCursor((byte) 7, (byte) 7);
		}
		repaint();
		System.gc();
	}

	/**
	 * 单机模式：显示棋盘，按“开始”后与电脑对弈。
	 */
	public void startOffline() {
		// Leaves the stones in place and shows the room; a game starts only when advanceState
		// runs.
		resetGame();
		showGameRoom();
	}

	protected void setCursor( byte row, byte col ) {
		// row is the first board index, as in placeStone.
		cursor = board[row][col];
	}

	/**
	 * 设置菜单项和软键的可用状态
	 */
	protected void updateCommands() {
		// Larger screens use the inherited soft-key setup. Small screens get left button 0, plus a
		// right button only while waiting (gameState 0 or 2) outside roundOver.
		if ( BaseCanvas.screenLevel >= 2) {
			super.updateCommands();
			return;
		}
		setLeftButtonIndex(0);
		setRightButtonIndex(-1);
		if (!super.roundOver
				&& (super.gameState == 0 || super.gameState == 2)) {
			setRightButtonIndex(2);
		} else if (super.gameState == 4) {
			setRightButtonIndex(-1);
		}
	}

	protected void onCommand(int resultFlag) {
	}

	/**
	 * 处理从键盘输入的事件，移动光标或落子。
	 *
	 * @param keyCode
	 *            键码
	 */
	protected void onSpecialKey(int keyCode) {
		// Keys do nothing in stages 0 and 1 or when it is not our move; -5 and -20 both place a
		// stone at the cursor.
		if( stage == 1 || stage == 0 ) {
			return;
		}
		if( super.pendingAction != super.side ) {
			return;
		}
		if( keyCode == -4 ) {			// 向右
			moveCursor(1);
		} else if( keyCode == -2 ) {	// 向下
			moveCursor(2);
		} else if( keyCode == -3 ) {	// 向左
			moveCursor(3);
		} else if( keyCode == -1 ) {	// 向上
			moveCursor(4);
		} else if( keyCode == -5 || keyCode == -20 ) {	// 确认，选择
			placeAtCursor();
		}
	}

	public void setRole(int role, byte ps) {
		// A role equal to our seat makes us black and first to move. In stage 0, seat 0 also sends
		// the time limits and moves to stage 1, which keeps keys blocked until stage 2 is set, as
		// applySettings does.
		stage = ps;
		if (role == super.side) {
			mySide = 0;
			opponentSide = 1;
			super.pendingAction = super.side;
		} else {
			mySide = 1;
			opponentSide = 0;
			super.pendingAction = super.otherSide;
		}
		if (stage == 0 && super.side == 0
				&& !super.roundOver
				&& !MainMidlet.demoMode) {
			MIDletGobang.sender.sendMoveInfo(totalTimeMs, moveTimeMs,
					byoyomiMs);
			stage = 1;
		}
	}

	/**
	 * 处理电脑落子<p>
	 */
	public void playComputerMove() {
		// Acts only on the computer's turn, so advanceState calls it every time and it plays only
		// when the computer moves first.
		if (super.pendingAction != super.otherSide) {
			return;
		}
		byte[] target = new byte[2];
		// The opening stone goes to the centre; otherwise findBestMove picks the point. An
		// out-of-range result is ignored and the turn stays with the computer.
		if (moveCount == 0) {
			target[0] = 7;
			target[1] = 7;
		} else {
			target = findBestMove();
		}

		byte row = target[0];
		byte col = target[1];
		if (row < 0 || row > 14 || col < 0 || col > 14) {
			return;
		}

		// Pauses 300 ms before placing the stone. The clocks then switch back the other way from
		// placeAtCursor, and the cursor jumps to the computer's stone for the human's turn.
		Utils.sleepMillis(300L);
		placeStone(opponentSide, row, col);
		turnStart = now;
		opponentTimeLeft = turnTimeLeft;
		turnTimeLeft = myTimeLeft;
		super.pendingAction = super.side;

		setCursor(row, col);
		repaint();
	}

	public byte[] findBestMove() {
		// 按 较小分值 * 45 + 较大分值 存放候选点，下标越小越优先
		byte[][] moveScore = new byte[45 * 45][2];
		// Every slot starts empty (-1), and a point goes to slot min*45 + max of its two values.
		// The lowest filled slot is the point whose better value is smallest, with the other value
		// breaking ties; values stay below 45, so the 2025 slots cover every pair.
		for (int i = 0; i < 45 * 45; i++) {
			moveScore[i][0] = moveScore[i][1] = -1;
		}
		byte[] point = new byte[2];
		int begin = 0, end = 0, step = 1;
		int value = 0;
		int opponentValue = 0; // 对方在该点的分值
		// Rows ascend only when nextInt is odd and positive (a negative odd value gives -1), and
		// each row reseeds from the clock to choose its column direction. A later point with the
		// same slot replaces an earlier one, so the scan order decides between equal points.
		random.setSeed(System.currentTimeMillis());
		boolean ascending = random.nextInt() % 2 == 1;
		if (ascending) {
			begin = 0;
			end = 15;
			step = 1;
		} else {
			begin = 14;
			end = -1;
			step = -1;
		}
		boolean bAsc = false;
		for (int row = begin; ascending ? row < end : row > end; row += step) {
			random.setSeed(System.currentTimeMillis());
			bAsc = random.nextInt() % 2 == 1;
			int bBegin = 0, bEnd = 0, bStep = 1;
			if (bAsc) {
				bBegin = 0;
				bEnd = 15;
				bStep = 1;
			} else {
				bBegin = 14;
				bEnd = -1;
				bStep = -1;
			}
			for (int col = bBegin; bAsc ? col < bEnd : col > bEnd; col += bStep) {
				if (board[row][col].getScore() != -1) {
					continue;
				}

				point[0] = (byte) row;
				point[1] = (byte) col;
				// attack rates the computer's colour at this point and defense the human's.
				// founded is the colour + 1, so an empty cell (-1 + 1 = 0) never matches.
				int attack = evaluatePoint(row, col, opponentSide + 1);
				int defense = evaluatePoint(row, col, mySide + 1);

				// 按难度把评估等级换算成分值，分值越小越优先
				 if( difficulty == 3 ) {
					 // Hard maps attack ranks to values 0 to 40 and defense ranks to 1 to 41, so
					 // at equal rank the attacking point wins; rank 1 gives 2 for attack and 3 for
					 // defense, and an own five (0) beats blocking one (1).
					 switch ( attack ) {
					 case 0:
						 value = 0;
						 break;
					 case 1:
						 value = 2;
						 break;
					 case 2:
						 value = 4;
						 break;
					 case 3:
						 value = 5;
						 break;
					 case 4:
						 value = 8;
						 break;
					 case 5:
						 value = 10;
						 break;
					 case 6:
						 value = 11;
						 break;
					 case 7:
						 value = 12;
						 break;
					 case 8:
						 value = 13;
						 break;
					 case 9:
						 value = 14;
						 break;
					 case 10:
						 value = 15;
						 break;
					 case 11:
						 value = 16;
						 break;
					 case 12:
						 value = 17;
						 break;
					 case 13:
						 value = 18;
						 break;
					 case 14:
						 value = 19;
						 break;
					 case 15:
						 value = 20;
						 break;
					 case 16:
						 value = 32;
						 break;
					 case 17:
						 value = 34;
						 break;
					 case 18:
						 value = 36;
						 break;
					 case 19:
						 value = 38;
						 break;
					 case 20:
						 value = 40;
						 break;
					 default:
						 value = 40;
					 }
					 switch ( defense ) {
					 case 0:
						 opponentValue = 1;
						 break;
					 case 1:
						 opponentValue = 3;
						 break;
					 case 2:
						 opponentValue = 6;
						 break;
					 case 3:
						 opponentValue = 7;
						 break;
					 case 4:
						 opponentValue = 9;
						 break;
					 case 5:
						 opponentValue = 21;
						 break;
					 case 6:
						 opponentValue = 22;
						 break;
					 case 7:
						 opponentValue = 23;
						 break;
					 case 8:
						 opponentValue = 24;
						 break;
					 case 9:
						 opponentValue = 25;
						 break;
					 case 10:
						 opponentValue = 26;
						 break;
					 case 11:
						 opponentValue = 27;
						 break;
					 case 12:
						 opponentValue = 28;
						 break;
					 case 13:
						 opponentValue = 29;
						 break;
					 case 14:
						 opponentValue = 30;
						 break;
					 case 15:
						 opponentValue = 31;
						 break;
					 case 16:
						 opponentValue = 33;
						 break;
					 case 17:
						 opponentValue = 35;
						 break;
					 case 18:
						 opponentValue = 37;
						 break;
					 case 19:
						 opponentValue = 39;
						 break;
					 case 20:
						 opponentValue = 41;
						 break;
					 default:
						 opponentValue = 41;
					 }
				 }

				 if( difficulty == 2 ) {
					 // Medium gives ranks 5 to 7, 8 to 10 and 13 to 15 one value each, so it tells
					 // fewer shapes apart than hard.
					 switch ( attack ) {
					 case 0:
						 value = 0;
						 break;
					 case 1:
						 value = 2;
						 break;
					 case 2:
						 value = 4;
						 break;
					 case 3:
						 value = 5;
						 break;
					 case 4:
						 value = 8;
						 break;
					 case 5:
					 case 6:
					 case 7:
						 value = 10;
						 break;
					 case 8:
					 case 9:
					 case 10:
						 value = 11;
						 break;
					 case 11:
						 value = 12;
						 break;
					 case 12:
						 value = 13;
						 break;
					 case 13:
					 case 14:
					 case 15:
						 value = 14;
						 break;
					 case 16:
						 value = 20;
						 break;
					 case 17:
						 value = 22;
						 break;
					 case 18:
						 value = 24;
						 break;
					 case 19:
						 value = 26;
						 break;
					 case 20:
						 value = 28;
						 break;
					 default:
						 value = 28;
					 }
					 switch ( defense ) {
					 case 0:
						 opponentValue = 1;
						 break;
					 case 1:
						 opponentValue = 3;
						 break;
					 case 2:
						 opponentValue = 6;
						 break;
					 case 3:
						 opponentValue = 7;
						 break;
					 case 4:
						 opponentValue = 9;
						 break;
					 case 5:
					 case 6:
					 case 7:
						 opponentValue = 15;
						 break;
					 case 8:
					 case 9:
					 case 10:
						 opponentValue = 16;
						 break;
					 case 11:
						 opponentValue = 17;
						 break;
					 case 12:
						 opponentValue = 18;
						 break;
					 case 13:
					 case 14:
					 case 15:
						 opponentValue = 19;
						 break;
					 case 16:
						 opponentValue = 21;
						 break;
					 case 17:
						 opponentValue = 23;
						 break;
					 case 18:
						 opponentValue = 25;
						 break;
					 case 19:
						 opponentValue = 27;
						 break;
					 case 20:
						 opponentValue = 29;
						 break;
					 default:
						 opponentValue = 29;
					 }
				 }

				 if( difficulty == 1 ) {
					 // Easy gives ranks 5 to 10 and 11 to 15 one value each, making it the
					 // coarsest of the three tables.
					 switch ( attack ) {
					 case 0:
						 value = 0;
						 break;
					 case 1:
						 value = 2;
						 break;
					 case 2:
						 value = 4;
						 break;
					 case 3:
						 value = 5;
						 break;
					 case 4:
						 value = 8;
						 break;
					 case 5:
					 case 6:
					 case 7:
					 case 8:
					 case 9:
					 case 10:
						 value = 10;
						 break;
					 case 11:
					 case 12:
					 case 13:
					 case 14:
					 case 15:
						 value = 11;
						 break;
					 case 16:
						 value = 14;
						 break;
					 case 17:
						 value = 16;
						 break;
					 case 18:
						 value = 18;
						 break;
					 case 19:
						 value = 20;
						 break;
					 case 20:
						 value = 22;
						 break;
					 default:
						 value = 22;
					 }
					 switch ( defense ) {
					 case 0:
						 opponentValue = 1;
						 break;
					 case 1:
						 opponentValue = 3;
						 break;
					 case 2:
						 opponentValue = 6;
						 break;
					 case 3:
						 opponentValue = 7;
						 break;
					 case 4:
						 opponentValue = 9;
						 break;
					 case 5:
					 case 6:
					 case 7:
					 case 8:
					 case 9:
					 case 10:
						 opponentValue = 12;
						 break;
					 case 11:
					 case 12:
					 case 13:
					 case 14:
					 case 15:
						 opponentValue = 13;
						 break;
					 case 16:
						 opponentValue = 15;
						 break;
					 case 17:
						 opponentValue = 17;
						 break;
					 case 18:
						 opponentValue = 19;
						 break;
					 case 19:
						 opponentValue = 21;
						 break;
					 case 20:
						 opponentValue = 23;
						 break;
					 default:
						 opponentValue = 23;
					 }
				 }

				// For example, hard with attack rank 3 (value 5) and defense rank 1 (value 3)
				// lands in slot 3*45 + 5 = 140.
				int i = min(value, opponentValue) * 45 + max(value, opponentValue);
				moveScore[i][0] = point[0];
				moveScore[i][1] = point[1];
			}
		}

		int resolution = 0;
		// The first filled slot is the answer, returned as the row {first index, second index} of
		// moveScore.
		for (resolution = 0; resolution < (45 * 45); resolution++) {
			if (moveScore[resolution][0] != -1
					&& moveScore[resolution][1] != -1) {
				break;
			}
		}
		if (moveScore[resolution][0] == -1 && moveScore[resolution][1] == -1) {

		}
		return moveScore[resolution];
	}

	/**
	 * 比较两个参数的值大小，返回最小值
	 *
	 * @param a
	 * @param b
	 * @return a > b ? b : a;
	 */
	public int min(int a, int b) {
		return (a > b) ? b : a;
	}

	/**
	 * 比较两个参数的值大小，返回最大值，如果相等返回b
	 *
	 * @param a
	 * @param b
	 * @return a > b ? a : b;
	 */
	public int max(int a, int b) {
		return (a > b) ? a : b;
	}

	/**
	 * 评估在该点落下指定颜色棋子后的棋形等级，0 为成五，数值越大越弱。
	 *
	 * @param row
	 *            棋盘第一维下标
	 * @param col
	 *            棋盘第二维下标
	 * @param founded
	 *            棋子颜色加一
	 * @return 棋形等级 0 - 20
	 */
	public int evaluatePoint(int row, int col, int founded) {
		// 八个方向上与该点相连的同色子的端点
		int vertHigh = row, vertLow = row;
		int horzHigh = col, horzLow = col;
		int antiHigh = row, antiLow = row;
		int diagHigh = row, diagLow = row;
		// 连子端点外隔一个空位后的同色子数
		int diagLowExtra = 0, antiLowExtra = 0, horzLowExtra = 0, vertLowExtra = 0;
		int diagHighExtra = 0, antiHighExtra = 0, horzHighExtra = 0, vertHighExtra = 0;
		// 连子端点外是否为空位
		boolean diagLowOpen = false, antiLowOpen = false, horzLowOpen = false, vertLowOpen = false;
		boolean diagHighOpen = false, antiHighOpen = false, horzHighOpen = false, vertHighOpen = false;
		// 隔子之外是否为空位
		boolean diagLowExtraOpen = false, antiLowExtraOpen = false, horzLowExtraOpen = false, vertLowExtraOpen = false;
		boolean diagHighExtraOpen = false, antiHighExtraOpen = false, horzHighExtraOpen = false, vertHighExtraOpen = false;

		// Each of the eight walks extends the run of founded stones through the point, counting
		// the point itself as placed. At the first non-matching cell it records whether that cell
		// is empty and, if so, counts the matching stones beyond the gap and whether the next cell
		// is empty. From index 7, stones at 6 and 5, a gap at 4 and a stone at 3 give vertLow 5,
		// vertLowOpen and vertLowExtra 1.
		for (int i = row - 1; i >= 0; i--) {
			if (board[i][col].getScore() + 1 == founded) {
				vertLow = i;
				continue;
			}
			if (board[i][col].getScore() == -1) {
				vertLowOpen = true;
				for (int j = i - 1; j >= 0; j--) {
					if (board[j][col].getScore() + 1 == founded) {
						vertLowExtra = i - j;
						continue;
					}
					if (board[j][col].getScore() == -1) {
						vertLowExtraOpen = true;
					}
					break;
				}
			}
			break;
		}
		// The far side is walked the same way. Each extra count is a distance from the gap, which
		// equals the number of stones after it because the walk stops at the first non-matching
		// cell.
		for (int i = row + 1; i < 15; i++) {
			if (board[i][col].getScore() + 1 == founded) {
				vertHigh = i;
				continue;
			}
			if (board[i][col].getScore() == -1) {
				vertHighOpen = true;
				for (int j = i + 1; j < 15; j++) {
					if (board[j][col].getScore() + 1 == founded) {
						vertHighExtra = j - i;
						continue;
					}
					if (board[j][col].getScore() == -1) {
						vertHighExtraOpen = true;
					}
					break;
				}
			}
			break;
		}
		for (int i = col - 1; i >= 0; i--) {
			if (board[row][i].getScore() + 1 == founded) {
				horzLow = i;
				continue;
			}
			if (board[row][i].getScore() == -1) {
				horzLowOpen = true;
				for (int j = i - 1; j >= 0; j--) {
					if (board[row][j].getScore() + 1 == founded) {
						horzLowExtra = i - j;
						continue;
					}
					if (board[row][j].getScore() == -1) {
						horzLowExtraOpen = true;
					}
					break;
				}
			}
			break;
		}
		for (int i = col + 1; i < 15; i++) {
			if (board[row][i].getScore() + 1 == founded) {
				horzHigh = i;
				continue;
			}
			if (board[row][i].getScore() == -1) {
				horzHighOpen = true;
				for (int j = i + 1; j < 15; j++) {
					if (board[row][j].getScore() + 1 == founded) {
						horzHighExtra = j - i;
						continue;
					}
					if (board[row][j].getScore() == -1) {
						horzHighExtraOpen = true;
					}
					break;
				}
			}
			break;
		}
		// The two diagonals step both indices together; the Low and High values store only the
		// first index, which is enough to measure a run's length.
		for (int i = row - 1, j = col + 1; i >= 0 && j < 15; i--, j++) {
			if (board[i][j].getScore() + 1 == founded) {
				antiLow = i;
				continue;
			}
			if (board[i][j].getScore() == -1) {
				antiLowOpen = true;
				for (int m = i - 1, n = j + 1; m >= 0 && n < 15; m--, n++) {
					if (board[m][n].getScore() + 1 == founded) {
						antiLowExtra = i - m;
						continue;
					}
					if (board[m][n].getScore() == -1) {
						antiLowExtraOpen = true;
					}
					break;
				}
			}
			break;
		}
		for (int i = row + 1, j = col - 1; i < 15 && j >= 0; i++, j--) {
			if (board[i][j].getScore() + 1 == founded) {
				antiHigh = i;
				continue;
			}
			if (board[i][j].getScore() == -1) {
				antiHighOpen = true;
				for (int m = i + 1, n = j - 1; n >= 0 && m < 15; m++, n--) {
					if (board[m][n].getScore() + 1 == founded) {
						antiHighExtra = m - i;
						continue;
					}
					if (board[m][n].getScore() == -1) {
						antiHighExtraOpen = true;
					}
					break;
				}
			}
			break;
		}
		for (int i = row - 1, j = col - 1; i >= 0 && j >= 0; i--, j--) {
			if (board[i][j].getScore() + 1 == founded) {
				diagLow = i;
				continue;
			}
			if (board[i][j].getScore() == -1) {
				diagLowOpen = true;
				for (int m = i - 1, n = j - 1; m >= 0 && n >= 0; m--, n--) {
					if (board[m][n].getScore() + 1 == founded) {
						diagLowExtra = i - m;
						continue;
					}
					if (board[m][n].getScore() == -1) {
						diagLowExtraOpen = true;
					}
					break;
				}
			}
			break;
		}
		for (int i = row + 1, j = col + 1; i < 15 && j < 15; i++, j++) {
			if (board[i][j].getScore() + 1 == founded) {
				diagHigh = i;
				continue;
			}
			if (board[i][j].getScore() == -1) {
				diagHighOpen = true;
				for (int m = i + 1, n = j + 1; n < 15 && m < 15; m++, n++) {
					if (board[m][n].getScore() + 1 == founded) {
						diagHighExtra = m - i;
						continue;
					}
					if (board[m][n].getScore() == -1) {
						diagHighExtraOpen = true;
					}
					break;
				}
			}
			break;
		}

		// A run's length includes the point itself: stones at 5 and 6 below a point at 7, plus one
		// at 8, give 8 - 5 + 1 = 4.
		int vertCount = vertHigh - vertLow + 1;
		int horzCount = horzHigh - horzLow + 1;
		int antiCount = antiHigh - antiLow + 1;
		int diagCount = diagHigh - diagLow + 1;

		// 活四
		boolean openFourVert = vertCount == 4 && vertLowOpen && vertHighOpen;
		boolean openFourHorz = horzCount == 4 && horzLowOpen && horzHighOpen;
		boolean openFourAnti = antiCount == 4 && antiLowOpen && antiHighOpen;
		boolean openFourDiag = diagCount == 4 && diagLowOpen && diagHighOpen;
		// 冲四
		boolean fourVert = vertCount == 4 && (vertLowOpen || vertHighOpen);
		boolean fourHorz = horzCount == 4 && (horzLowOpen || horzHighOpen);
		boolean fourAnti = antiCount == 4 && (antiLowOpen || antiHighOpen);
		boolean fourDiag = diagCount == 4 && (diagLowOpen || diagHighOpen);
		// 活三
		boolean openThreeVert = vertCount == 3 && vertLowOpen && vertHighOpen;
		boolean openThreeHorz = horzCount == 3 && horzLowOpen && horzHighOpen;
		boolean openThreeAnti = antiCount == 3 && antiLowOpen && antiHighOpen;
		boolean openThreeDiag = diagCount == 3 && diagLowOpen && diagHighOpen;
		// 眠三
		boolean threeVert = vertCount == 3 && (vertLowOpen || vertHighOpen);
		boolean threeHorz = horzCount == 3 && (horzLowOpen || horzHighOpen);
		boolean threeAnti = antiCount == 3 && (antiLowOpen || antiHighOpen);
		boolean threeDiag = diagCount == 3 && (diagLowOpen || diagHighOpen);
		// 活二
		boolean openTwoVert = vertCount == 2 && vertLowOpen && vertHighOpen;
		boolean openTwoHorz = horzCount == 2 && horzLowOpen && horzHighOpen;
		boolean openTwoAnti = antiCount == 2 && antiLowOpen && antiHighOpen;
		boolean openTwoDiag = diagCount == 2 && diagLowOpen && diagHighOpen;
		// 眠二
		boolean twoVert = vertCount == 2 && (vertLowOpen || vertHighOpen);
		boolean twoHorz = horzCount == 2 && (horzLowOpen || horzHighOpen);
		boolean twoAnti = antiCount == 2 && (antiLowOpen || antiHighOpen);
		boolean twoDiag = diagCount == 2 && (diagLowOpen || diagHighOpen);
		// 活一
		boolean openOneVert = vertCount == 1 && vertLowOpen && vertHighOpen;
		boolean openOneHorz = horzCount == 1 && horzLowOpen && horzHighOpen;
		boolean openOneAnti = antiCount == 1 && antiLowOpen && antiHighOpen;
		boolean openOneDiag = diagCount == 1 && diagLowOpen && diagHighOpen;

		// 取隔子较多的一侧，该侧的开口改为隔子之外的开口
		int vertExtra;
		// For split shapes only the side with more stones beyond its gap counts, and that side's
		// openness becomes that of the cell after those stones. The plain shapes above were
		// already computed from the original flags. For example, a run of 2 plus one stone past an
		// open gap, with empty cells beyond and on the other end, is a split open three.
		if (vertHighExtra >= vertLowExtra) {
			vertExtra = vertHighExtra;
			vertHighOpen = vertHighExtraOpen;
		} else {
			vertExtra = vertLowExtra;
			vertLowOpen = vertLowExtraOpen;
		}
		int horzExtra;
		if (horzHighExtra >= horzLowExtra) {
			horzExtra = horzHighExtra;
			horzHighOpen = horzHighExtraOpen;
		} else {
			horzExtra = horzLowExtra;
			horzLowOpen = horzLowExtraOpen;
		}
		int antiExtra;
		if (antiHighExtra >= antiLowExtra) {
			antiExtra = antiHighExtra;
			antiHighOpen = antiHighExtraOpen;
		} else {
			antiExtra = antiLowExtra;
			antiLowOpen = antiLowExtraOpen;
		}
		int diagExtra;
		if (diagHighExtra >= diagLowExtra) {
			diagExtra = diagHighExtra;
			diagHighOpen = diagHighExtraOpen;
		} else {
			diagExtra = diagLowExtra;
			diagLowOpen = diagLowExtraOpen;
		}
		// 跳四
		boolean splitFourVert = vertCount + vertExtra >= 4 && (vertLowOpen || vertHighOpen);
		boolean splitFourHorz = horzCount + horzExtra >= 4 && (horzLowOpen || horzHighOpen);
		boolean splitFourAnti = antiCount + antiExtra >= 4 && (antiLowOpen || antiHighOpen);
		boolean splitFourDiag = diagCount + diagExtra >= 4 && (diagLowOpen || diagHighOpen);
		// 跳活三
		boolean splitThreeVert = vertCount + vertExtra == 3 && vertLowOpen && vertHighOpen;
		boolean splitThreeHorz = horzCount + horzExtra == 3 && horzLowOpen && horzHighOpen;
		boolean splitThreeAnti = antiCount + antiExtra == 3 && antiLowOpen && antiHighOpen;
		boolean splitThreeDiag = diagCount + diagExtra == 3 && diagLowOpen && diagHighOpen;

		int rank;
		// Ranks run from 0 (five or longer) to 20 (nothing), and a lower rank is stronger. The
		// order is: open four 1, two fours 2, four with open three 3, two open threes 4, and a
		// four with an open two, three, open one or two 5 to 8. Then come a lone four 9, an open
		// three with an open two, three, open one or two 10 to 13, and a lone open three 14. Last
		// are open two 16, three 17, two 18 and open one 19.
		if (vertCount < 5 && horzCount < 5 && antiCount < 5 && diagCount < 5) {
			if (!openFourVert && !openFourHorz && !openFourAnti && !openFourDiag) {
				if (fourVert && (fourHorz || fourAnti || fourDiag || splitFourHorz || splitFourAnti || splitFourDiag)
						|| fourHorz && (fourVert || fourAnti || fourDiag || splitFourVert || splitFourAnti || splitFourDiag)
						|| fourAnti && (fourHorz || fourVert || fourDiag || splitFourHorz || splitFourVert || splitFourDiag)
						|| fourDiag && (fourHorz || fourAnti || fourVert || splitFourHorz || splitFourAnti || splitFourVert)
						|| splitFourVert && (fourHorz || fourAnti || fourDiag || splitFourHorz || splitFourAnti || splitFourDiag)
						|| splitFourHorz && (fourVert || fourAnti || fourDiag || splitFourVert || splitFourAnti || splitFourDiag)
						|| splitFourAnti && (fourHorz || fourVert || fourDiag || splitFourHorz || splitFourVert || fourDiag)
						|| splitFourDiag && (fourHorz || fourAnti || fourVert || splitFourHorz || splitFourAnti || splitFourVert)) {
					rank = 2;
				} else if (fourVert && (openThreeHorz || openThreeAnti || openThreeDiag || splitThreeHorz || splitThreeAnti || splitThreeDiag)
						|| fourHorz && (openThreeVert || openThreeAnti || openThreeDiag || splitThreeVert || splitThreeAnti || splitThreeDiag)
						|| fourAnti && (openThreeHorz || openThreeVert || openThreeDiag || splitThreeHorz || splitThreeVert || splitThreeDiag)
						|| fourDiag && (openThreeHorz || openThreeAnti || openThreeVert || splitThreeHorz || splitThreeAnti || splitThreeVert)
						|| splitFourVert && (openThreeHorz || openThreeAnti || openThreeDiag || splitThreeHorz || splitThreeAnti || splitThreeDiag)
						|| splitFourHorz && (openThreeVert || openThreeAnti || openThreeDiag || splitThreeVert || splitThreeAnti || splitThreeDiag)
						|| splitFourAnti && (openThreeHorz || openThreeVert || openThreeDiag || splitThreeHorz || splitThreeVert || splitThreeDiag)
						|| splitFourDiag && (openThreeHorz || openThreeAnti || openThreeVert || splitThreeHorz || splitThreeAnti || splitThreeVert)) {
					rank = 3;
				} else if (openThreeVert && (openThreeHorz || openThreeAnti || openThreeDiag || splitThreeHorz || splitThreeAnti || splitThreeDiag)
						|| openThreeHorz && (openThreeVert || openThreeAnti || openThreeDiag || splitThreeVert || splitThreeAnti || splitThreeDiag)
						|| openThreeAnti && (openThreeHorz || openThreeVert || openThreeDiag || splitThreeHorz || splitThreeVert || splitThreeDiag)
						|| openThreeDiag && (openThreeHorz || openThreeAnti || openThreeVert || splitThreeHorz || splitThreeAnti || splitThreeVert)
						|| splitThreeVert && (openThreeHorz || openThreeAnti || openThreeDiag || splitThreeHorz || splitThreeAnti || splitThreeDiag)
						|| splitThreeHorz && (openThreeVert || openThreeAnti || openThreeDiag || splitThreeVert || splitThreeAnti || splitThreeDiag)
						|| splitThreeAnti && (openThreeHorz || openThreeVert || openThreeDiag || splitThreeHorz || splitThreeVert || splitThreeDiag)
						|| splitThreeDiag && (openThreeHorz || openThreeAnti || openThreeVert || splitThreeHorz || splitThreeAnti || splitThreeVert)) {
					rank = 4;
				} else if (fourAnti && (openTwoDiag || openTwoHorz || openTwoVert)
						|| fourDiag && (openTwoAnti || openTwoHorz || openTwoVert)
						|| fourVert && (openTwoAnti || openTwoDiag || openTwoHorz)
						|| fourHorz && (openTwoAnti || openTwoDiag || openTwoVert)) {
					rank = 5;
				} else if (fourAnti && (threeDiag || threeHorz || threeVert)
						|| fourDiag && (threeAnti || threeHorz || threeVert)
						|| fourVert && (threeAnti || threeDiag || threeHorz)
						|| fourHorz && (threeAnti || threeDiag || threeVert)) {
					rank = 6;
				} else if (fourAnti && (openOneDiag || openOneHorz || openOneVert)
						|| fourDiag && (openOneAnti || openOneHorz || openOneVert)
						|| fourVert && (openOneAnti || openOneDiag || openOneHorz)
						|| fourHorz && (openOneAnti || openOneDiag || openOneVert)) {
					rank = 7;
				} else if (fourAnti && (twoDiag || twoHorz || twoVert)
						|| fourDiag && (twoAnti || twoHorz || twoVert)
						|| fourVert && (twoAnti || twoDiag || twoHorz)
						|| fourHorz && (twoAnti || twoDiag || twoVert)) {
					rank = 8;
				} else if (!fourAnti && !fourDiag && !fourVert && !fourHorz) {
					if (openThreeAnti && (openTwoDiag || openTwoHorz || openTwoVert)
							|| openThreeDiag && (openTwoAnti || openTwoHorz || openTwoVert)
							|| openThreeVert && (openTwoAnti || openTwoDiag || openTwoHorz)
							|| openThreeHorz && (openTwoAnti || openTwoDiag || openTwoVert)) {
						rank = 10;
					} else if (openThreeAnti && (threeDiag || threeHorz || threeVert)
							|| openThreeDiag && (threeAnti || threeHorz || threeVert)
							|| openThreeVert && (threeAnti || threeDiag || threeHorz)
							|| openThreeHorz && (threeAnti || threeDiag || threeVert)) {
						rank = 11;
					} else if (openThreeAnti && (openOneDiag || openOneHorz || openOneVert)
							|| openThreeDiag && (openOneAnti || openOneHorz || openOneVert)
							|| openThreeVert && (openOneAnti || openOneDiag || openOneHorz)
							|| openThreeHorz && (openOneAnti || openOneDiag || openOneVert)) {
						rank = 12;
					} else if (openThreeAnti && (twoDiag || twoHorz || twoVert)
							|| openThreeDiag && (twoAnti || twoHorz || twoVert)
							|| openThreeVert && (twoAnti || twoDiag || twoHorz)
							|| openThreeHorz && (twoAnti || twoDiag || twoVert)) {
						rank = 13;
					} else if (!openThreeAnti && !openThreeDiag && !openThreeVert && !openThreeHorz) {
						if (!openTwoAnti && !openTwoDiag && !openTwoVert && !openTwoHorz) {
							if (!threeAnti && !threeDiag && !threeVert && !threeHorz) {
								if (!twoAnti && !twoDiag && !twoVert && !twoHorz) {
									if (!openOneAnti && !openOneDiag && !openOneVert && !openOneHorz) {
										rank = 20;
									} else {
										rank = 19;
									}
								} else {
									rank = 18;
								}
							} else {
								rank = 17;
							}
						} else {
							rank = 16;
						}
					} else {
						rank = 14;
					}
				} else {
					rank = 9;
				}
			} else {
				rank = 1;
			}
		} else {
			rank = 0;
		}

		// 弱点位若与周围同色子构成方形棋形，则提升等级
		if (rank > 15 && col - 1 > 0
				&& (board[row][col - 1].getScore() == 0 || board[row][col - 1].getScore() + 1 == founded)
				&& row + 1 < 15
				&& (board[row + 1][col].getScore() == 0 || board[row + 1][col].getScore() + 1 == founded)
				&& col + 1 < 15
				&& (board[row][col + 1].getScore() == 0 || board[row][col + 1].getScore() + 1 == founded)
				&& row - 1 >= 0
				&& (board[row - 1][col].getScore() == 0 || board[row - 1][col].getScore() + 1 == founded)
				&& (row + 2 < 15 && col - 2 >= 0
						&& (board[row + 2][col - 2].getScore() == 0 || board[row + 2][col - 2].getScore() + 1 == founded)
						&& board[row][col - 2].getScore() + 1 == founded
						&& board[row + 1][col - 1].getScore() + 1 == founded
						&& board[row + 2][col].getScore() + 1 == founded
					|| row + 2 < 15 && col + 2 < 15
						&& (board[row + 2][col + 2].getScore() == 0 || board[row + 2][col + 2].getScore() + 1 == founded)
						&& board[row][col + 2].getScore() + 1 == founded
						&& board[row + 1][col + 1].getScore() + 1 == founded
						&& board[row + 2][col].getScore() + 1 == founded
					|| row - 2 >= 0 && col + 2 < 15
						&& (board[row - 2][col + 2].getScore() == 0 || board[row - 2][col + 2].getScore() + 1 == founded)
						&& board[row][col + 2].getScore() + 1 == founded
						&& board[row - 1][col + 1].getScore() + 1 == founded
						&& board[row - 2][col].getScore() + 1 == founded
					|| row - 2 >= 0 && col - 2 >= 0
						&& (board[row - 2][col - 2].getScore() == 0 || board[row - 2][col - 2].getScore() + 1 == founded)
						&& board[row][col - 2].getScore() + 1 == founded
						&& board[row - 1][col - 1].getScore() + 1 == founded
						&& board[row - 2][col].getScore() + 1 == founded)) {
			// This is reached only for ranks 16 to 20, and only when all four orthogonal
			// neighbours hold score 0 or the evaluated colour and one of four 2 by 2 corner shapes
			// is complete. The first test needs col to be at least 2.
			rank = 15;
		}

		return rank;
	}

	/**
	 * 开始游戏。单机时直接开始，联网时通知对方已准备好。
	 */
	protected void advanceState() {
		// Offline, the start key begins a game and lets the computer open if it is black. Online,
		// it moves a waiting table (gameState 0 or 2) to gameState 3, notifies the network manager
		// and plays the sound.
		if (MainMidlet.demoMode) {
			updateFrame();
			// 机先人后时电脑先走
			playComputerMove();
			return;
		}

		if (super.gameState == 2 || super.gameState == 0) {
			super.gameState = 3;
			MainMidlet.networkManager.sendHeartbeat();
			MIDletGobang.soundPlayer.play();
		}
		updateCommands();
		repaint();
	}

	public void markPendingSwap( ) {
		// Marks the two received candidates for choice; the cursor starts on the first one, and
		// onEnter draws both.
		swapPending = true;
		cursor = board[pendingMove[1]][pendingMove[2]];
		lastMove = null;
	}

	protected void drawMessage() {
		// On small screens paintStatus is drawn here as well, since initLayout put the timer in
		// the bottom bar.
		super.drawMessage();
		paintLevelScore();
		if (BaseCanvas.screenLevel < 2) {
			paintStatus();
		}
	}

	// 单机游戏时在屏幕下方显示当前难度的胜负数
	protected void paintLevelScore() {
		// Shown only offline at screenLevel 2 and above, as text like "简单: 3:1" for the current
		// difficulty. During a game it shifts right by half a button.
		if (!MainMidlet.demoMode
				|| BaseCanvas.screenLevel < 2) {
			return;
		}
		StringBuffer text = new StringBuffer();
		if (difficulty == 1) {
			text.append("简单: ");
			text.append(easyWins);
			text.append(":");
			text.append(easyLosses);
		} else if (difficulty == 2) {
			text.append("中等: ");
			text.append(mediumWins);
			text.append(":");
			text.append(mediumLosses);
		} else if (difficulty == 3) {
			text.append("难: ");
			text.append(hardWins);
			text.append(":");
			text.append(hardLosses);
		}
		int x, y;

		if (super.gameState != 4) {
			x = BaseCanvas.screenWidth / 2;
		} else {
			x = BaseCanvas.screenWidth / 2 + BaseCanvas.buttonWidth / 2;
		}
		y = BaseCanvas.screenHeight - (BaseCanvas.barHeight / 2)
				- (BaseCanvas.font.getHeight() / 2);
		graphics.setColor(0x660000);
		graphics.drawString(text.toString(), x, y, Graphics.TOP
				| Graphics.HCENTER);
	}

	public void recordResult( byte winSide ) {
		// A positive winSide is a win and a negative one a loss; 0 changes no counter but still
		// saves. A difficulty outside 1 to 3 changes no counter either.
		if( winSide > 0 ) {
			if (difficulty == 1) {
				easyWins++;
			} else if (difficulty == 2) {
				mediumWins++;
			} else if (difficulty == 3) {
				hardWins++;
			}
		} else if( winSide < 0 ){
			if (difficulty == 1) {
				easyLosses++;
			} else if (difficulty == 2) {
				mediumLosses++;
			} else if (difficulty == 3) {
				hardLosses++;
			}
		}

		try {
			// The store is deleted and recreated so that it holds a single record. A failure here,
			// for example when no store exists yet, is ignored.
			RecordStore.deleteRecordStore("gobangdemo");
		} catch (Exception e) {
		}

		try {
			RecordStore record = RecordStore.openRecordStore("gobangdemo",
					true, RecordStore.AUTHMODE_ANY, true);

			// Six ints and two bytes make exactly 26 bytes, the size loadRecord requires.
			ByteArrayOutputStream out = new ByteArrayOutputStream(26);
			DataOutputStream data = new DataOutputStream(out);
			data.writeInt(easyWins);
			data.writeInt(easyLosses);
			data.writeInt(mediumWins);
			data.writeInt(mediumLosses);
			data.writeInt(hardWins);
			data.writeInt(hardLosses);
			data.writeByte(difficulty);
			data.writeByte(colorPref);
			record.addRecord(out.toByteArray(), 0, 26);
			record.closeRecordStore();
			data.close();
			data = null;
			out = null;
		} catch (Exception e) {
			Utils.reportException(e);
		}
	}

	/**
	 * 读取历史战绩和单机设置。
	 *
	 */
	public void loadRecord() {
		try {
			// Opening creates the store when it is missing, and an empty store leaves the
			// defaults. The last enumerated record wins, and a record of any length other than 26
			// bytes is ignored.
			RecordStore record = RecordStore.openRecordStore("gobangdemo",
					true, RecordStore.AUTHMODE_ANY, false);
			if (record == null || record.getSize() < 1) {
				return;
			}
			byte[] data = null;
			RecordEnumeration enumeration = record.enumerateRecords(null, null,
					false);
			while ((enumeration != null) && enumeration.hasNextElement()) {
				data = enumeration.nextRecord();
			}
			if (data == null) {
				return;
			}
			record.closeRecordStore();
			record = null;
			enumeration = null;
			DataInputStream inStream = new DataInputStream(
					new ByteArrayInputStream(data));
			if (inStream.available() != 26) {
				return;
			}
			this.easyWins = inStream.readInt();
			this.easyLosses = inStream.readInt();
			this.mediumWins = inStream.readInt();
			this.mediumLosses = inStream.readInt();
			this.hardWins = inStream.readInt();
			this.hardLosses = inStream.readInt();
			this.difficulty = inStream.readByte();
			this.colorPref = inStream.readByte();
			inStream.close();
			inStream = null;
		} catch (Exception e) {
			Utils.reportException(e);
		}

	}

	protected void confirmExit() {
		// Offline, the app exits at once. Online, a confirmation warns that quitting counts as
		// escaping and costs points.
		if (MainMidlet.demoMode) {
			MainMidlet.exitApp();
			return;
		}
		MessageScreen.show("", "游戏正在进行中，"
				+ "强行退出将计“逃跑”一次，并被扣很多分！确认要强行退出吗？", this, 0, 3, 4);
	}

	public void initPlayers() {
		super.initPlayers();
		// With nobody else at the table, we are the host.
		if( super.playerOne == null) {
			hostSeat = super.side;
		}
		repaint();
	}

	public void onEvent(int dialogID, int result) {
		// Dialog 1 answers the opponent's regret request: agreeing takes back two moves before
		// replying 1. Dialog 2 answers a draw offer: agreeing sets exitCode 3, the same code
		// placeStone sets on a draw.
		if (dialogID == 1 && result == 1) {
			MIDletGobang.game.undoMove();
			MIDletGobang.game.undoMove();
			MIDletGobang.sender.sendUndoReply((byte) 1);
		} else if (dialogID == 1 && result == 2) {
			MIDletGobang.sender.sendUndoReply((byte) 0);
		} else if (dialogID == 2 && result == 1) {
			((BasicGameCanvas) MIDletGobang.game).exitCode = 3;
			MIDletGobang.sender.sendDrawReply((byte) 1);
		} else if (dialogID == 2 && result == 2) {
			MIDletGobang.sender.sendDrawReply((byte) 0);
		}
	}

}
