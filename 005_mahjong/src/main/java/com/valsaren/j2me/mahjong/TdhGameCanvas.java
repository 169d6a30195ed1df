/*
 * Draws and runs a four-seat mahjong table on a J2ME canvas: each seat's hidden hand, melds and
 * discards, a horse-choosing board, the peng/gang/hu action menu and the end-of-round result
 * panels. Server packets enter through applyServerUpdate, which parses a fixed byte layout into
 * the per-seat HandTiles and a set of phase flags, then restarts the timer thread. That thread
 * (run) repaints, advances tick once per waitMillis and turns timeouts into actions such as
 * auto-discard, auto-cancel or the move from dealing into play. Key and pointer handlers read the
 * same flags to move cursors and send choices through MIDletTdh.gameSession, and tdhState decides
 * both what drawSprites paints and which input handler runs.
 */
package com.valsaren.j2me.mahjong;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.TransferStats;
import com.valsaren.j2me.Utils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas is its own Runnable, so run() below is the body of the single timer thread that
 * startTaskThread creates; paint code, network callbacks and that thread all share the fields
 * declared here.
 */
public class TdhGameCanvas extends BasicGameCanvas implements Runnable {
	/**
	 * Copied from BaseCanvas.screenWidth in loadResources; every horizontal layout position below
	 * is derived from it, so it must be set before any of them are computed.
	 */
	public static int screenWidth; // 屏幕宽

	/**
	 * Screen height minus 20 pixels; the strip below it is where drawMessage writes the page
	 * number or the remaining-tile count.
	 */
	public static int boardBottom; // 牌桌区域的高

	/**
	 * Indexed by absolute seat 0..3 from the server, not by screen position; mySeat, rightSeat,
	 * oppositeSeat and leftSeat translate screen positions into these indices.
	 */
	private HandTiles[] hands = new HandTiles[4]; // 各家手牌

	/**
	 * Phase code that selects drawing and input handling: the code's own comments name -1 horse
	 * choosing, 0 dealing, 1 round over, 2 discarding and 3 the call menu; updateFrame sets -2
	 * before any deal and returnToMenu sets 255. Volatile because the timer thread reads and
	 * writes it alongside the UI and network paths.
	 */
	protected volatile int tdhState;

	/**
	 * Upper bound used to reject an actingSeat from the packet before it indexes hands.
	 */
	private static final int MAX_SEATS = 4;

	/**
	 * Read from the packet as an unsigned byte; drawMessage shows 136 minus this value as the
	 * tiles left.
	 */
	private int wallLeft;

	/**
	 * Checked by an assertion in applyServerUpdate to lie in 0..3.
	 */
	protected int dealerSeat; // 当前庄家

	protected int lastCardValue; // 最近牌

	/**
	 * Absolute seat taken from each packet; compared against mySeat and the other three seats to
	 * decide focus, menus and whose melds to hide while a discard badge is shown.
	 */
	private int actingSeat; // 当前玩家索引

	/**
	 * Guard that makes updateFrame reset the table only once per round; the round-over packet and
	 * returnToMenu clear it so the next updateFrame runs again.
	 */
	protected boolean gameStarted;

	protected boolean roundEnded;

	protected boolean restartPending; // 本局被结束后，下一个牌局状态包到来时重新开始

	/**
	 * Set by run once every horse has been revealed and the score view is reached; updateFrame
	 * clears it.
	 */
	private boolean settleDone;

	/**
	 * Both tile sheets are 9 cells wide and 8 cells high; a tile value v is drawn from column v %
	 * 9 and row v / 9, and adding 4 to the row picks the lower half of the sheet used for face-up
	 * tiles at round end and in the result panels.
	 */
	private static Image bigCardSheet; // 大型牌的图片

	private static Image smallCardSheet; // 小型牌

	private static int bigCardW; // 大牌宽

	private static int bigCardH; // 大牌高

	/**
	 * Only set for screenLevel 1 to 4 in loadResources; on other levels it keeps its previous
	 * value, 0 at first load.
	 */
	private static int bigLift; // 大牌向上抬起量

	private static int smallCardW; // 小牌宽

	private static int smallCardH; // 小牌高

	private static int smallLift; // 小牌抬起量

	private static int groupGap; // 牌组之间的间隔

	private static int sideRowSpan; // 侧向手牌宽度

	/**
	 * All computed once in loadResources and static, so every instance shares the layout of the
	 * last loaded screen.
	 */
	private static int bottomRowSpan, bottomRowX, bottomRowY, leftColumnX,
			leftColumnY, rightColumnX, rightColumnY, oppositeRowX, oppositeRowY;

	/**
	 * Number of horse slots on the horse board; sizes handCellRects and bounds the slot loops that
	 * wrap horseCursor at 8.
	 */
	private static final int BOARD_COLS = 8;

	/**
	 * Top-left of the eight horse slots: centred horizontally, three big-tile heights above
	 * boardBottom.
	 */
	private static int horseBoardX, horseBoardY;

	private static final int MELD_ROWS = 4;

	private static final int SEAT_COUNT = 4;

	/**
	 * Hit rectangles for the eight horse slots as {left, top, right, bottom}, edges inclusive in
	 * indexOfCell; the top is raised by bigLift to match the drawn row.
	 */
	private int[][] handCellRects = new int[BOARD_COLS][4];

	/**
	 * Hit rectangles for the bottom hand: cells 0..12 are hand positions aligned to the right end,
	 * cell 13 is the separate drawn tile half a tile further right.
	 */
	private int[][] actionCellRects = new int[14][4];

	/**
	 * Six menu rows stacked just above the hand; an open action menu uses only the last
	 * actionCount of them, so its last row always touches the hand.
	 */
	private int[][] menuCellRects = new int[6][4];

	protected static final Font gameFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE); // 游戏内字体

	/**
	 * Centre of the board area where drawTurnTimer places its two digits.
	 */
	private static int centerX, centerY;

	private static Image dialogImage;

	/**
	 * Dialog size comes from the loaded image; position is recomputed on every drawTileBadge call
	 * for the seat being marked.
	 */
	private int dialogWidth, dialogHeight, dialogX, dialogY; // 提示框

	private static final int HORSE_TIMEOUT = 8;

	private static final int MELD_MAX = 15;

	private static final int TILE_TICKS = 10;

	private static int myMeldX, myMeldY, leftMeldX, leftMeldY, oppMeldX,
			oppMeldY, rightMeldX, rightMeldY;

	/**
	 * Whether the countdown digits are drawn; cleared during the deal and at round end, set again
	 * once play starts.
	 */
	private boolean timerVisible;

	private static Image pointImage;

	private static Image backgroundImage;

	private int pointWidth, pointHeight; // 指示焦点图标的大小

	private static Image digitImage;

	private static int digitWidth; // 倒计时数字的宽

	private static int digitHeight;

	private static final int READY_TICKS = 25;

	/**
	 * Per seat, whether that seat appears in the hu settlement; each true entry becomes one row in
	 * the result panel.
	 */
	private boolean[] seatSettled = new boolean[4];

	/**
	 * Per-seat result flag copied into result rows; drawResultPanel labels 0 as 大胡 and anything
	 * else as 小胡. Reset to 2 between rounds.
	 */
	private byte[] seatResultFlag = new byte[4];

	/**
	 * Chooses coinScores with the label 金币 over scores with 分, and also decides whether the
	 * round-over packet carries the coin and tax blocks, so it must match what the server sends or
	 * later fields are misread.
	 */
	protected boolean useCoinUnit;

	protected int[] scores = new int[4]; // 各家分数

	protected boolean extraFlagA;

	/**
	 * When true, a new round passes through horse choosing (state -1) before dealing, the
	 * round-over packet carries five horse bytes, and the result panel reserves a horse row.
	 */
	protected boolean horseBuy;

	protected boolean showLabels;

	/**
	 * Index 0 holds the horse count, clamped to 0..4 whenever it is read from a packet so it never
	 * exceeds chosenHorses; indices 1..4 hold the revealed horse tiles.
	 */
	protected byte[] horseOptions = new byte[5]; // 马的数量与各张马牌

	protected int extraState;

	protected int[] coinScores = new int[4]; // 金币结果

	/**
	 * Read only when useCoinUnit is true; layoutResult appends it for the local player only when
	 * positive.
	 */
	protected int[] taxes = new int[4];

	protected int lastPhase;

	/**
	 * Kind of round end: the layout comments name 2 as a hu settlement, 0 as a drawn game and 1 as
	 * a runaway.
	 */
	protected int resultType; // 游戏结果类别

	/**
	 * Tiles the local player may gang, filled from the packet only when horseFlags[2] is 1;
	 * gangCount says how many entries are valid.
	 */
	private byte[] gangTiles = new byte[4];

	private int gangCount;

	private boolean hasDrawnTile; // "我"是否摸上来牌了

	/**
	 * Per seat, the other seat involved in the result (who discarded, or who was robbed); used to
	 * index playerNames, so it must be 0..3 for settled seats.
	 */
	private byte[] seatResultArg = new byte[4];

	/**
	 * Per-seat result kind: drawResultPanel labels 0 自摸, 1 放炮给, 2 抢杠胡 and 3 包牌; settlement badges
	 * show 摸 for 0 and 3 and 胡 for 1 and 2.
	 */
	private byte[] seatResultKind = new byte[4];

	/**
	 * Per seat, the tile drawn at the start of that seat's result row; for a winning seat of kind
	 * 0 or 3 it is also copied into lastTile.
	 */
	private byte[] horseCards = new byte[4];

	/**
	 * One thirty-second of the screen width; used as the width of the result panel's page bar.
	 */
	private static int barWidth;

	private String pageLabel = "";

	private int barX, barFillY, barFillH, resultBarTop, barMarkY; // 翻页条相关

	/**
	 * First of three result sub-phases that run steps through in order: settling shows badges for
	 * one tick, revealingHorses turns horses over one per tick, showingScores shows the final
	 * panel.
	 */
	private boolean settling;

	private boolean revealingHorses;

	protected boolean showingScores; // 正在显示结算分数

	/**
	 * Result panel geometry, recomputed by layoutResult for each result type; oppScoreY is the top
	 * of the opposite seat's score box above the panel.
	 */
	private int resultX;

	private int resultY;

	private int oppScoreY;

	private int resultW;

	private int resultH;

	/**
	 * Total rows in the hu panel: entry rows plus one horse row when horseBuy plus one total line.
	 */
	private int horseRows;

	/**
	 * Number of entry rows shown per page in the hu panel, i.e. horseRows minus the horse and
	 * total rows.
	 */
	private int resultRowSlots;

	private static final int RESULT_ROWS_PER_PAGE = 2;

	/**
	 * A quarter of a small tile width; spacing between meld groups and panel borders in result
	 * layouts.
	 */
	private int cellPad;

	/**
	 * About one twelfth of a font line plus a small tile, used as vertical padding inside result
	 * rows.
	 */
	private int linePad;

	/**
	 * Height of one result row: one text line, one tile face without its lift, three paddings and
	 * one pixel for the separator line.
	 */
	private int resultLineH;

	private int fontHeight = TdhGameCanvas.gameFont.getHeight();

	/**
	 * Page count of the hu result entries, two entries per page, rounded up; resultPageStep is the
	 * page being shown, 0-based.
	 */
	private int resultPages;

	private int resultPageStep;

	private int resultRowCount;

	private static final String SETTLE_TITLE = "结  算";

	private static final String RUNAWAY_SUFFIX = "(逃跑)";

	private static final String NO_TILE_TEXT = "无  牌";

	/**
	 * Up to 20 result entries of 5 bytes: [0] row type (0 a hu row, 2 a gang row), [1] seat, then
	 * per-type values. Four hu rows plus four gangs for each of four seats fill exactly 20.
	 */
	private static byte[][] resultRows = new byte[20][5];

	private String resultTitle = "";

	private String resultText = "";

	private String unitLabel = "";

	private StringBuffer resultBuffer = new StringBuffer("");

	private static final int PANEL_SHADE_W = 30;

	private static final int PANEL_SHADE_H = 30;

	/**
	 * A 30 by 30 ARGB block filled with BLANK_PIXEL in loadResources; drawTiledImage repeats it to
	 * shade panels, which is why its size matches PANEL_SHADE_W and PANEL_SHADE_H.
	 */
	private int[] panelPixels;

	private static final int BLANK_PIXEL = 0xC8709ECD;

	/**
	 * Score boxes are two font lines high so the text sits in the middle using textBaseline.
	 */
	private static final int scoreBoxH = BaseCanvas.font.getHeight() << 1;

	/**
	 * Slot 0 is the right seat, 1 the opposite seat, 2 the left seat; the local player's total is
	 * shown in the result panel instead.
	 */
	private int[] scoreSeats = new int[3];

	private int[] scoreBoxX = new int[3];

	private int[] scoreBoxY = new int[3];

	private int[] scoreBoxW = new int[3];

	private String[] scoreTexts = new String[3]; // 结算分显示

	private int[] scoreTextX = new int[3];

	private int[] scoreTextY = new int[3];

	/**
	 * Half the width of one CJK glyph; horizontal padding inside each score box and its distance
	 * from the screen edge.
	 */
	private static final int boxPad = BaseCanvas.font.stringWidth("国") >> 1;

	private static final int textBaseline = BaseCanvas.font.getHeight() >> 1;

	/**
	 * Avatar positions fixed in loadResources: the local player bottom-left, the next two at the
	 * top corners, the last bottom-right, each iconSize square.
	 */
	private int myIconX;

	private int nextIconX;

	private int oppositeIconX;

	private int previousIconX;

	private int myIconY;

	private int nextIconY;

	private int oppositeIconY;

	private int previousIconY;

	/**
	 * Discard review mode; while set, drawSprites shows only the paged discard list, drawOverlay
	 * draws nothing and the soft keys switch to a single back button.
	 */
	private boolean showingPages;

	private static final String DISCARDED_TITLE = "已 出 牌";

	/** 当前正在查看的出牌信息的页数，从0开始 */
	private int pageIndex;

	/**
	 * Discard list layout from loadResources: row height, offsets inside a row, tiles per row,
	 * rows per page, rows per seat block, total rows and page count.
	 */
	private static int listPad, listRowH, listTextY, listTileY, tilesPerRow,
			rowsPerPage, blockSize, totalRows, pageCount;

	private int horseCursor; // 当前焦点在哪一个马上

	protected static final int HORSE_SLOTS = 9;

	/**
	 * How many horse slots the dealer has picked so far; capped by horseOptions[0], which never
	 * exceeds 4.
	 */
	protected int chosenHorseCount = 0;

	protected byte[] chosenHorses = new byte[4]; // 已选择的马的位置

	private boolean dealerChoosing;

	private static final int STEP_LIMIT = 25;

	private static Image fingerImage;

	private int fingerWidth;

	private int fingerHeight;

	/**
	 * Text over the horse board: a pick request for the dealer, a wait notice for everyone else.
	 */
	private String horsePrompt;

	/**
	 * Three option flags from the packet; a 1 at index 0, 1 or 2 makes buildActionMenu add hu,
	 * peng or gang entries respectively.
	 */
	private byte[] horseFlags = new byte[3];

	/**
	 * True while the local player may discard; the timer thread reads it to auto-discard after 20
	 * ticks, so it is volatile.
	 */
	private volatile boolean awaitingMyAction;

	/**
	 * Index into the sorted hand (0..countTiles-1), or 13 for the drawn tile; drawMyHand lifts the
	 * tile at this index when cursorActive.
	 */
	private int handCursor;

	private boolean cursorActive;

	/**
	 * Row of the open action menu under the finger pointer, 0..actionCount-1.
	 */
	private int actionCursor;

	private boolean actionMenuOpen;

	/**
	 * Number of rows in the open action menu, the cancel row included.
	 */
	private int actionCount;

	private boolean actionHu;

	private boolean actionPengOn;

	private int pengTile;

	private boolean actionGangOn;

	/**
	 * Width of the action menu panel: four small tiles, one and a half glyph widths and a
	 * thirty-second of the screen.
	 */
	private static int resultPanelW;

	/**
	 * Height of one menu row: the taller of a tile face without lift and a font line.
	 */
	private static int actionRowH;

	private int menuH;

	/**
	 * Menu entries as {kind, tile}: kind 0 hu, 1 peng, 2 gang with its tile, 3 cancel;
	 * buildActionMenu always ends the list with cancel.
	 */
	private byte[][] actionOptions = new byte[6][2];

	private static int resultPanelX;

	private int menuY;

	private int menuRowOffsetA;

	private static int resultTextPadY;

	private int menuIconX;

	private int menuTextX;

	private int menuBobOffset;

	/**
	 * True only when checkCanStart finds all three other seats with flags 4 and the local player
	 * without 4 or 5; run then returns to the menu after 25 ticks in state -2.
	 */
	private boolean allAiSeats;

	/**
	 * Per absolute seat, set when that seat's player reports getFlags() of 4; drawOverlay shows
	 * the ready mark for such seats in state -2.
	 */
	private boolean[] seatIsAi = new boolean[4];

	protected int mySeat;

	protected int oppositeSeat;

	protected int rightSeat;

	protected int leftSeat;

	/**
	 * Names per absolute seat, cut to eight characters plus ".." wherever they are refreshed so
	 * they fit result columns.
	 */
	protected String[] playerNames = new String[4];

	/**
	 * Packet flag; when set and the round is not over, applyServerUpdate starts a new round with
	 * horse choosing or dealing instead of normal play handling.
	 */
	private boolean isInitialState;

	private boolean hasExtraInfo;

	/**
	 * Meld counts per screen position copied by initTileFlags from the hands.
	 */
	private int myFlagCount;

	private int rightFlagCount;

	private int leftFlagCount;

	private int oppFlagCount;

	private int myExtraCount;

	private int rightExtraCount;

	private int leftExtraCount;

	private int oppExtraCount;

	private int totalExtra;

	/**
	 * Per screen position and gang slot: 1 when the gang's source seat equals its owner, and the
	 * table drawing renders such gangs face-down.
	 */
	private byte[] myExposed = new byte[4];

	private byte[] rightExposed = new byte[4];

	private byte[] leftExposed = new byte[4];

	private byte[] oppExposed = new byte[4];

	private boolean lastRoundFlag;

	/**
	 * Per absolute seat, whether that seat passed on the current call; a local decline stops
	 * applyServerUpdate from showing the pending caller's badge.
	 */
	private boolean[] seatDeclined = new boolean[4];

	/**
	 * Seat that made the pending call; the call branches are skipped when it equals 255.
	 */
	private int callerSeat;

	/**
	 * While set, hands stay face-down even in state 1 and the caller's discard badge is shown; run
	 * clears it one tick after it is raised.
	 */
	private boolean callPending;

	private boolean huFlag;

	private boolean selfDrawFlag;

	private boolean gangFlag;

	private boolean pengFlag;

	private int gangSeat;

	private int pengSeat;

	private int focusSeat; // 当前焦点玩家id

	/**
	 * Seat whose dialog badge drawTileBadge places.
	 */
	private int actionSeat;

	/**
	 * When true the dialog shows actionTile as a tile; when false and showingCallBadges is true it
	 * shows the peng/gang text badges instead.
	 */
	private boolean showingDiscard;

	private boolean showingCallBadges;

	/**
	 * Tile value shown in the discard badge; drawTileBadge refuses values outside 0..33.
	 */
	private int actionTile;

	/**
	 * Set when the call menu opens on the local player's own turn and consumed by the next discard
	 * packet for that player.
	 */
	private boolean resumeNext;

	private int nextSeat;

	/**
	 * Set for the first settled seat whose result kind is 0 or 3, cleared when the first settled
	 * seat has another kind.
	 */
	private boolean autoDiscard;

	private int autoSeat;

	private int runawaySeat;

	private boolean runawayFlag;

	protected boolean bonusFlag;

	protected String statusText;

	private int drawGameCount;

	protected boolean waitingForFirstSync;

	/**
	 * State to enter when the dealing animation ends; read from the first packet of a round, while
	 * later packets write tdhState directly.
	 */
	protected int nextState;

	public static String imagePath = "/com/valsaren/j2me/tdh/image/";

	/**
	 * Ticks since the timer thread was last restarted; startTaskThread zeroes it and run adds one
	 * per waitMillis. Countdowns, deal animation and horse reveal are all measured in it.
	 */
	public volatile int tick;

	/**
	 * Static, so one timer thread serves whichever canvas started it last.
	 */
	private static Thread taskThread;

	private boolean threadRunning;

	/**
	 * Set only by stopTask and cleared by loadResources; once set, run leaves its loop.
	 */
	private boolean stopRequested;

	/**
	 * While true, run parks in monitor.wait(). notifyTask sets it and startTaskThread clears it,
	 * so notifyTask followed by startTaskThread pauses the thread and restarts its count at tick
	 * 0.
	 */
	private boolean wakePending;

	/**
	 * Shared lock for the timer thread's waits and for applyServerUpdate waiting for the deal or
	 * horse phase to end.
	 */
	private Object monitor = new Object();

	/**
	 * Milliseconds between ticks: 500 during the deal, 1000 otherwise.
	 */
	private int waitMillis;

	private int idleTicks;

	/**
	 * A single static save slot for saveClip and restoreClip, so clip saves cannot nest.
	 */
	private static int clipX, clipY, clipWidth, clipHeight;

	/**
	 * Builds the hands before loading resources so the demo branch and later packets can fill
	 * them; resource failures are reported and the canvas is still constructed.
	 */
	public TdhGameCanvas() {
		gameStarted = false;
		waitingForFirstSync = true;
		for (int i = 0; i < hands.length; i++) {
			hands[i] = new HandTiles();
		}
		try {
			loadResources();
		} catch (Exception e) {
			Utils.reportExceptionWithContext("TdhGameCanvas init", e);
		} catch (Error e) {
			Utils.reportFatalError("TdhGameCanvas init", e);
		}
		// Demo mode fills a sample finished round so the result panel can be shown without a
		// server.
		if (MainMidlet.demoMode) {
			// 演示模式下填入一局示例牌面
			tdhState = 1;
			resultType = 1;
			runawaySeat = 1;
			for (int i = 0; i < hands.length; i++) {
				hands[i].resetHand();
			}
			// Seat 0 gives mySeat 0, rightSeat 1, oppositeSeat 2 and leftSeat 3.
			setSide((byte) 0);
			hands[mySeat].flagCount = 1;
			hands[mySeat].suitFlagsA[0] = 2;
			hands[mySeat].suitFlagCount = 2;
			hands[mySeat].suitFlagsB[0] = 0;
			hands[mySeat].suitFlagsB[1] = 1;
			hands[mySeat].suitFlagsC[0] = (byte) mySeat;
			hands[mySeat].suitFlagsC[1] = (byte) rightSeat;
			hands[mySeat].tileCounts[0][0] = 4;
			hands[mySeat].tileCounts[0][1] = 4;
			hands[mySeat].tileCounts[0][2] = 4;
			hands[mySeat].tileCounts[0][3] = 4;
			hands[mySeat].tileCounts[0][4] = 4;
			// flattenTiles runs after tileCounts is filled so sortedTiles reflects the counts
			// before anything draws it.
			hands[mySeat].flattenTiles();
			hands[mySeat].lastTile = 27;
			hands[mySeat].tileSlots[0] = 24;
			dealerSeat = mySeat;
			// tileSlots[0] holds the discard count and entries 1..count hold the tiles, so 24
			// discards use slots 1..24.
			for (int i = 1; i <= hands[mySeat].tileSlots[0]; i++) {
				hands[mySeat].tileSlots[i] = (byte) i;
			}
			hands[rightSeat].flagCount = 1;
			hands[rightSeat].suitFlagsA[0] = 2;
			hands[rightSeat].suitFlagCount = 2;
			hands[rightSeat].suitFlagsB[0] = 9;
			hands[rightSeat].suitFlagsB[1] = 10;
			hands[rightSeat].suitFlagsC[0] = (byte) mySeat;
			hands[rightSeat].suitFlagsC[1] = (byte) rightSeat;
			hands[rightSeat].seatIndex = 4;
			hands[rightSeat].tileCounts[0][0] = 4;
			hands[rightSeat].tileCounts[0][1] = 5;
			hands[rightSeat].tileCounts[0][2] = 5;
			hands[rightSeat].tileCounts[0][3] = 5;
			hands[rightSeat].tileCounts[0][4] = 5;
			hands[rightSeat].flattenTiles();
			hands[rightSeat].tileSlots[0] = 24;
			for (int i = 1; i <= hands[rightSeat].tileSlots[0]; i++) {
				hands[rightSeat].tileSlots[i] = (byte) i;
			}
			hands[rightSeat].flagCount = 1;
			hands[rightSeat].suitFlagsA[0] = 2;
			hands[rightSeat].suitFlagCount = 2;
			hands[rightSeat].suitFlagsB[0] = 9;
			hands[rightSeat].suitFlagsB[1] = 10;
			hands[rightSeat].suitFlagsC[0] = (byte) mySeat;
			hands[rightSeat].suitFlagsC[1] = (byte) rightSeat;
			hands[oppositeSeat].flagCount = 1;
			hands[oppositeSeat].suitFlagsA[0] = 13;
			hands[oppositeSeat].suitFlagCount = 2;
			hands[oppositeSeat].suitFlagsB[0] = 11;
			hands[oppositeSeat].suitFlagsB[1] = 12;
			hands[oppositeSeat].suitFlagsC[0] = (byte) mySeat;
			hands[oppositeSeat].suitFlagsC[1] = (byte) oppositeSeat;
			hands[oppositeSeat].flattenTiles();
			hands[oppositeSeat].seatIndex = 4;
			hands[oppositeSeat].tileSlots[0] = 24;
			for (int i = 1; i <= hands[oppositeSeat].tileSlots[0]; i++) {
				hands[oppositeSeat].tileSlots[i] = (byte) i;
			}
			hands[leftSeat].suitFlagCount = 4;
			hands[leftSeat].flagCount = 1;
			hands[leftSeat].suitFlagsA[0] = 18;
			hands[leftSeat].suitFlagCount = 2;
			hands[leftSeat].suitFlagsB[0] = 15;
			hands[leftSeat].suitFlagsB[1] = 16;
			hands[leftSeat].suitFlagsC[0] = (byte) mySeat;
			hands[leftSeat].suitFlagsC[1] = (byte) leftSeat;
			hands[leftSeat].flattenTiles();
			hands[leftSeat].seatIndex = 4;
			hands[leftSeat].tileSlots[0] = 24;
			for (int i = 1; i <= hands[leftSeat].tileSlots[0]; i++) {
				hands[leftSeat].tileSlots[i] = (byte) i;
			}
			// initTileFlags must follow the meld setup because it copies meld counts and derives
			// the face-down gang markers from them.
			initTileFlags();
			mainPlayer.setTitle("me");
			playerOne.setTitle("LEFT");
			playerTwo.setTitle("UP");
			playerThree.setTitle("RIGHT");
			settling = false;
			revealingHorses = false;
			showingScores = false;
			useCoinUnit = true;
			horseBuy = true;
			showLabels = true;
			horseOptions[0] = 3;
			horseOptions[1] = 5;
			horseOptions[2] = 15;
			horseOptions[3] = 25;
			hasDrawnTile = true;
			seatSettled[mySeat] = true;
			seatSettled[rightSeat] = true;
			horseCards[mySeat] = 6;
			horseCards[rightSeat] = 17;
			seatResultKind[rightSeat] = 1;
			seatResultArg[rightSeat] = 3;
			scores[mySeat] = 100;
			updateCommands();
			enterPagedView();
			showingScores = true;
			// layoutResult runs after showingScores and the result fields are set, since it reads
			// them to size the panel.
			layoutResult();
			for (int i = 0; i < playerNames.length; i++) {
				if (playerAtSeat(i) != null) {
					playerNames[i] = playerAtSeat(i).getTitle();
				}
				// Names longer than eight characters are cut and marked with ".." so result
				// columns stay within the panel.
				if (playerNames[i] != null && playerNames[i].length() > 8) {
					playerNames[i] = playerNames[i].substring(0, 8) + "..";
				}
			}
		}
		System.out.println("size=900");
		System.gc();
	}

	/**
	 * Returns the seat before the given one with wrap-around (0 gives 3, 2 gives 1); any value
	 * outside 0..3 returns 255.
	 */
	public int previousSeat(int seat) {
		if (seat >= 0 && seat <= 3) {
			if (seat == 0) {
				return 3;
			}
			return seat - 1;
		}
		return 255;
	}

	/**
	 * Loads every image and derives all static layout from the screen and tile sizes; the order
	 * matters because later values use earlier ones.
	 */
	private void loadResources() throws Exception {
		String dir = "middle/";
		// Screen levels 1 and 2 take their tile sheets from the smart folder, all others from
		// middle.
		if (BaseCanvas.screenLevel == 1 || BaseCanvas.screenLevel == 2) {
			dir = "smart/";
		}
		bigCardSheet = Utils.loadImage(imagePath + dir + "card_b.png");
		smallCardSheet = Utils.loadImage(imagePath + dir + "card_s.png");
		pointImage = Utils.loadImage(imagePath + "point.png");
		backgroundImage = Utils.loadImage(imagePath + "back.png");
		pointWidth = pointImage.getWidth();
		pointHeight = pointImage.getHeight();
		digitImage = Utils.loadImage(imagePath + "num.png");
		// The digit strip holds ten digits side by side, so one digit is a tenth of its width.
		digitWidth = digitImage.getWidth() / 10;
		digitHeight = digitImage.getHeight();
		dialogImage = Utils.loadImage(imagePath + "dialog.png");
		dialogWidth = dialogImage.getWidth();
		dialogHeight = dialogImage.getHeight();
		fingerImage = Utils.loadImage(imagePath + "finger.png");
		fingerWidth = fingerImage.getWidth();
		fingerHeight = fingerImage.getHeight();
		screenWidth = BaseCanvas.screenWidth;
		boardBottom = BaseCanvas.screenHeight - 20;
		myIconX = 0;
		myIconY = boardBottom - BaseCanvas.iconSize;
		nextIconX = 0;
		nextIconY = 0;
		oppositeIconX = screenWidth - BaseCanvas.iconSize;
		oppositeIconY = 0;
		previousIconX = screenWidth - BaseCanvas.iconSize;
		previousIconY = boardBottom - BaseCanvas.iconSize;
		// 牌图每行9张、共8行
		bigCardW = bigCardSheet.getWidth() / 9;
		bigCardH = bigCardSheet.getHeight() / 8;
		smallCardW = smallCardSheet.getWidth() / 9;
		smallCardH = smallCardSheet.getHeight() / 8;
		// Lift amounts are only set for levels 1 to 4.
		if (BaseCanvas.screenLevel != 1 && BaseCanvas.screenLevel != 2) {
			if (BaseCanvas.screenLevel == 3 || BaseCanvas.screenLevel == 4) {
				bigLift = 3;
				smallLift = 2;
			}
		} else {
			bigLift = 2;
			smallLift = 2;
		}
		// Gap between meld groups: a quarter of a small tile.
		groupGap = smallCardW >> 2;
		// Length of a side seat's row: 14 small tiles plus four group gaps.
		sideRowSpan = smallCardW * 14 + groupGap * 4;
		// Bottom row width: 14 big tiles, four gaps, and half a tile separating the drawn tile
		// from the hand.
		bottomRowSpan = bigCardW * 14 + (groupGap << 2) + (bigCardW >> 1);
		// Shift binds looser than minus, so this is (screenWidth - bottomRowSpan) / 2; with width
		// 240 and span 200 the row starts at x = 20. The same pattern centres the other positions
		// below.
		bottomRowX = screenWidth - bottomRowSpan >> 1;
		// The hand row sits 1.1 big-tile heights above boardBottom.
		bottomRowY = boardBottom - bigCardH * 11 / 10;
		// x sits one and a half small-tile heights in from the right edge; the matching right
		// column below sits the same distance in from the left edge.
		leftColumnX = screenWidth - smallCardH - (smallCardH >> 1);
		// Vertical midpoint offset by half the side row, computed as (boardBottom + sideRowSpan) /
		// 2; the other column uses (boardBottom - sideRowSpan) / 2.
		leftColumnY = boardBottom + sideRowSpan >> 1;
		rightColumnX = smallCardH + (smallCardH >> 1);
		rightColumnY = boardBottom - sideRowSpan >> 1;
		oppositeRowX = screenWidth + sideRowSpan >> 1;
		oppositeRowY = smallCardH + smallLift;
		// The horse board is eight big tiles wide, centred, and three big-tile heights above
		// boardBottom.
		horseBoardX = screenWidth - bigCardW * 8 >> 1;
		horseBoardY = boardBottom - bigCardH * 3;
		centerX = screenWidth >> 1;
		centerY = boardBottom >> 1;
		// Discard areas are sized for 15 tiles across the top and bottom and 10 tiles along the
		// sides, matching the row lengths in the discard drawing methods.
		myMeldX = screenWidth - smallCardW * 15 >> 1;
		myMeldY = bottomRowY - smallCardH - BaseCanvas.font.getHeight();
		leftMeldX = leftColumnX - smallCardH - BaseCanvas.font.getHeight();
		leftMeldY = boardBottom + smallCardW * 10 >> 1;
		oppMeldX = screenWidth + smallCardW * 15 >> 1;
		oppMeldY = oppositeRowY + smallCardH + BaseCanvas.font.getHeight();
		rightMeldX = rightColumnX + smallCardH + BaseCanvas.font.getHeight();
		rightMeldY = boardBottom - smallCardW * 10 >> 1;
		barWidth = screenWidth >> 5;
		// listPad is a quarter of the sum of font height and a tile face.
		listPad = BaseCanvas.fontHeight + bigCardH - bigLift >> 2;
		// List row height is the taller of a font line and a tile face, plus a quarter of their
		// sum as spacing.
		listRowH = (BaseCanvas.fontHeight > bigCardH - bigLift ? BaseCanvas.fontHeight
				: bigCardH - bigLift)
				+ (BaseCanvas.fontHeight + bigCardH - bigLift >> 2);
		listTextY = listRowH - BaseCanvas.fontHeight >> 1;
		listTileY = listRowH - (smallCardH - smallLift) >> 1;
		// Number of discard tiles per list row, the width minus one tile divided by a tile and
		// rounded up; with width 240 and tile 20 this gives 220 / 20 = 11.
		tilesPerRow = (screenWidth - bigCardW) % bigCardW == 0 ? (screenWidth - bigCardW) / bigCardW
				: (screenWidth - bigCardW) / bigCardW + 1;
		// Rows per list page after a two-line title area.
		rowsPerPage = (boardBottom - (gameFont.getHeight() << 1)) / listRowH;
		// Rows per seat in the list: one name row plus 24 tiles divided into rows, rounded up;
		// with 11 per row that is 1 + 3 = 4.
		blockSize = 24 % tilesPerRow == 0 ? 24 / tilesPerRow + 1 : 24 / tilesPerRow + 2;
		// Four seats, each with blockSize rows.
		totalRows = blockSize << 2;
		// Pages needed for all rows, rounded up; 16 rows at 7 per page give 3 pages.
		pageCount = totalRows % rowsPerPage == 0 ? totalRows / rowsPerPage : totalRows / rowsPerPage + 1;
		resultPanelW = smallCardW * 4 + gameFont.stringWidth("碰") + (gameFont.stringWidth("碰") >> 1)
				+ (screenWidth >> 5);
		actionRowH = smallCardH - smallLift > BaseCanvas.fontHeight ? smallCardH - smallLift
				: BaseCanvas.fontHeight;
		// The action menu panel hugs the right edge with a one-pixel margin.
		resultPanelX = screenWidth - resultPanelW - 1;
		resultTextPadY = actionRowH - gameFont.getHeight() >> 1;
		menuIconX = resultPanelX + (screenWidth >> 6);
		// Text column of the menu starts after four small tiles and half a glyph from the icon
		// column.
		menuTextX = menuIconX + (smallCardW << 2) + (gameFont.stringWidth("碰") >> 1);
		cellPad = smallCardW >> 2;
		linePad = (BaseCanvas.fontHeight + smallCardH) / 12;
		resultLineH = BaseCanvas.fontHeight + (smallCardH - smallLift) + linePad * 3 + 1;
		// 900 entries make a 30 by 30 block, the scan length drawTiledImage passes to drawRGB.
		panelPixels = new int[900];
		for (int i = 0; i < panelPixels.length; i++) {
			panelPixels[i] = BLANK_PIXEL;
		}
		// Horse slot hit boxes match the raised row drawn by drawSprites, bigLift above
		// horseBoardY.
		for (int i = 0; i < 8; i++) {
			handCellRects[i][0] = horseBoardX + bigCardW * i;
			handCellRects[i][1] = horseBoardY - bigLift;
			handCellRects[i][2] = handCellRects[i][0] + bigCardW;
			handCellRects[i][3] = handCellRects[i][1] + bigCardH;
		}
		// Row i's top is (6 - i) menu rows above the hand, so row 5 sits directly on it.
		for (int i = 0; i < 6; i++) {
			menuCellRects[i][0] = resultPanelX;
			menuCellRects[i][1] = bottomRowY - actionRowH * (6 - i);
			menuCellRects[i][2] = menuCellRects[i][0] + resultPanelW;
			menuCellRects[i][3] = menuCellRects[i][1] + actionRowH;
		}
		// Cell i lies (13 - i) tiles left of cell 12, and cell 12 ends half a tile before the
		// drawn-tile slot, matching drawMyHand.
		for (int i = 0; i < 14; i++) {
			if (i != 13) {
				actionCellRects[i][0] = bottomRowX + bottomRowSpan - bigCardW - (bigCardW >> 1) - (13 - i) * bigCardW;
				actionCellRects[i][1] = bottomRowY;
				actionCellRects[i][2] = actionCellRects[i][0] + bigCardW;
				actionCellRects[i][3] = bottomRowY + bigCardH;
			} else if (i == 13) {
				// 摸上来的牌与手牌之间隔开半张牌
				actionCellRects[i][0] = actionCellRects[12][0] + bigCardW + (bigCardW >> 1);
				actionCellRects[i][2] = actionCellRects[12][2] + bigCardW + (bigCardW >> 1);
			}
		}
		// Resetting the thread flags lets startTaskThread create a fresh thread after the canvas
		// is rebuilt.
		threadRunning = false;
		stopRequested = false;
		wakePending = false;
	}

	/**
	 * Puts the canvas back into waiting for the first sync packet and clears the first three
	 * seatIsAi entries; initPlayers rewrites all four entries on the next round.
	 */
	public void resetGame() {
		super.resetGame();
		waitingForFirstSync = true;
		seatIsAi[0] = seatIsAi[1] = seatIsAi[2] = false;
	}

	/**
	 * Runs once per round because gameStarted guards it; resets every phase flag, enters state -2,
	 * refreshes players and names, and outside demo mode clears the hands and result arrays.
	 */
	public void updateFrame() {
		if (gameStarted) {
			return;
		}
		gameStarted = true;
		roundEnded = false;
		settleDone = false;
		idleTicks = 0;
		tdhState = -2;
		gameState = 4;
		MainMidlet.currentScreenId = 4;
		showingDiscard = false;
		showingCallBadges = false;
		timerVisible = false;
		actionMenuOpen = false;
		dealerChoosing = false;
		awaitingMyAction = false;
		gangFlag = false;
		pengFlag = false;
		settling = false;
		revealingHorses = false;
		showingScores = false;
		cursorActive = false;
		showingPages = false;
		nextState = -1;
		horseCursor = 0;
		// initPlayers fetches the seat players and may start the timer thread through
		// checkCanStart, so it runs after the flags are reset.
		initPlayers();
		for (int i = 0; i < playerNames.length; i++) {
			if (playerAtSeat(i) != null) {
				playerNames[i] = playerAtSeat(i).getTitle();
			}
			if (playerNames[i] != null && playerNames[i].length() > 8) {
				playerNames[i] = playerNames[i].substring(0, 8) + "..";
			}
		}
		if (!MainMidlet.demoMode) {
			for (int i = 0; i < 4; i++) {
				hands[i].resetHand();
				seatResultFlag[i] = 2;
				seatSettled[i] = false;
				seatResultArg[i] = -1;
			}
		}
		tick = 0;
		horseCursor = 0;
		// One-second ticks for the waiting phase before the deal.
		waitMillis = 1000;
		System.gc();
	}

	protected void drawMessage() {
		super.drawMessage();
		if (showingPages) {
			graphics.setFont(BaseCanvas.font);
			graphics.setColor(255, 255, 0);
			// In review mode the bottom strip shows the list page, counted from 1, and the page
			// total.
			String text = (pageIndex + 1) + "\\" + pageCount + "页";
			graphics.drawString(text, screenWidth - BaseCanvas.font.stringWidth(text) >> 1,
					boardBottom + (BaseCanvas.barHeight - BaseCanvas.fontHeight >> 1),
					Graphics.TOP | Graphics.LEFT);
		} else if (tdhState == 3 || tdhState == 2 || tdhState == 1) {
			graphics.setFont(BaseCanvas.font);
			graphics.setColor(255, 255, 0);
			// During play, the call menu and the round-over view, the strip shows 136 minus the
			// wall count.
			String text = "剩余" + (136 - wallLeft) + "张";
			graphics.drawString(text, screenWidth - BaseCanvas.font.stringWidth(text) >> 1,
					boardBottom + (BaseCanvas.barHeight - BaseCanvas.fontHeight >> 1),
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Paints the board layer for the current phase; the review list replaces everything, and
	 * exceptions are printed so one bad frame does not stop later repaints.
	 */
	public void drawSprites() {
		try {
			if (showingPages) {
				drawDiscardList();
				return;
			}
			if (tdhState == -1) { // 选马
				graphics.setFont(gameFont);
				graphics.setColor(255, 0, 0);
				// The prompt and finger appear only until the dealer has picked the required
				// number of horses; only the dealer sees the finger at horseCursor.
				if (chosenHorseCount < horseOptions[0]) {
					graphics.drawString(horsePrompt, screenWidth - gameFont.stringWidth(horsePrompt) >> 1,
							horseBoardY - bigLift - gameFont.getHeight(), Graphics.BASELINE | Graphics.LEFT);
					if (mySeat == dealerSeat) {
						graphics.drawRegion(fingerImage, 0, 0, fingerWidth, fingerHeight, 0,
								horseBoardX + horseCursor * bigCardW, horseBoardY - bigLift,
								Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				// A bottom row of eight face-down cells is always drawn; the raised row drawn next
				// covers it.
				for (int i = 0; i < 8; i++) {
					graphics.drawRegion(bigCardSheet, 8 * bigCardW, 7 * bigCardH, bigCardW, bigCardH, 0,
							horseBoardX + bigCardW * i, horseBoardY, Graphics.TOP | Graphics.LEFT);
				}
				for (int i = 0; i < 8; i++) {
					boolean chosen = false;
					for (int j = 0; j < chosenHorseCount; j++) {
						if (chosenHorses[j] == i) {
							chosen = true;
							break;
						}
					}
					// The dealer sees picked slots as gaps in the raised row, while other players
					// always see all eight raised.
					if (mySeat != dealerSeat || !chosen) {
						graphics.drawRegion(bigCardSheet, 8 * bigCardW, 7 * bigCardH, bigCardW, bigCardH, 0,
								horseBoardX + bigCardW * i, horseBoardY - bigLift, Graphics.TOP | Graphics.LEFT);
					}
				}
				// Picked horses appear in pick order, left-aligned, half a tile below the board.
				for (int i = 0; i < chosenHorseCount; i++) {
					graphics.drawRegion(bigCardSheet, 8 * bigCardW, 3 * bigCardH, bigCardW, bigCardH, 0,
							horseBoardX + bigCardW * i, horseBoardY + bigCardH + (bigCardH >> 1),
							Graphics.TOP | Graphics.LEFT);
				}
				drawTurnTimer();
			} else if (tdhState == 0) { // 发牌
				drawRightHand();
				drawMyHand();
				drawLeftHand();
				drawOppositeHand();
			} else if (tdhState != 2 && tdhState != 3) {
				if (tdhState == 1) { // 结束
					drawRightHand();
					drawMyHand();
					drawLeftHand();
					drawOppositeHand();
					// Discards are drawn only on screen levels 3 and 4; levels 1 and 2 offer the
					// 回看 list instead.
					if (BaseCanvas.screenLevel == 3 || BaseCanvas.screenLevel == 4) {
						drawRightDiscards();
						drawMyDiscards();
						drawLeftDiscards();
						drawOppositeDiscards();
					}
					// A pending call takes priority over the settlement visuals: the caller's
					// discard, or the peng/gang text badges.
					if (callPending) {
						if (showingDiscard) {
							drawTileBadge(99, actionSeat);
						} else if (showingCallBadges) {
							if (gangFlag) {
								drawTileBadge(2, gangSeat);
							}
							if (pengFlag) {
								drawTileBadge(1, pengSeat);
							}
						}
					} else if (settling) {
						// During the settling tick each settled seat gets 胡 for kinds 1 and 2 and
						// 摸 for kinds 0 and 3.
						for (int i = 0; i < 4; i++) {
							if (seatSettled[i]) {
								if (seatResultKind[i] != 0 && seatResultKind[i] != 3) {
									if (seatResultKind[i] == 1 || seatResultKind[i] == 2) {
										drawTileBadge(5, i);
									}
								} else {
									drawTileBadge(4, i);
								}
							}
						}
					} else if (revealingHorses) {
						// The horse reveal and the final scores share one panel; drawResultPanel
						// checks the flags to decide how many horses to show face up.
						drawResultPanel();
					} else if (showingScores) {
						drawResultPanel();
						// Score boxes for the other three seats exist only for a hu result,
						// because layoutScores is only called for that type.
						if (resultType == 2) {
							drawSettleScores();
						}
					}
				}
			} else {
				drawMyHand();
				drawRightHand();
				drawLeftHand();
				drawOppositeHand();
				if (BaseCanvas.screenLevel == 3 || BaseCanvas.screenLevel == 4) {
					drawRightDiscards();
					drawMyDiscards();
					drawLeftDiscards();
					drawOppositeDiscards();
				}
				if (timerVisible) {
					drawTurnTimer();
				}
				if (actionMenuOpen) {
					drawActionMenu();
				}
				if (showingDiscard) {
					drawTileBadge(99, actionSeat);
				} else if (showingCallBadges) {
					if (gangFlag) {
						drawTileBadge(2, gangSeat);
					}
					if (pengFlag) {
						drawTileBadge(1, pengSeat);
					}
				}
			}
			graphics.setFont(BaseCanvas.font);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first rectangle containing the point, edges inclusive, or -1; with touching
	 * rectangles a point on the shared edge goes to the lower index.
	 */
	private static int indexOfCell(int[][] cells, int x, int y) {
		for (int i = 0; i < cells.length; i++) {
			if (x >= cells[i][0] && y >= cells[i][1] && x <= cells[i][2] && y <= cells[i][3]) {
				return i;
			}
		}
		return -1;
	}

	protected boolean isPointerEnabled(int x, int y) {
		return true;
	}

	protected void onEmptyAreaDragged(int x, int y) {
	}

	protected void onPointerReleased(int x, int y) {
	}

	/**
	 * Pointer input mirrors the key handlers per phase: picking horses, choosing a menu row, or
	 * selecting and then playing a hand tile.
	 */
	protected void onPointerPressed(int x, int y) {
		if (tdhState == -1) { // 选马
			int pressedCell = indexOfCell(handCellRects, x, y);
			// Only the dealer picks, only inside a slot, only while picks remain and before tick
			// 8, the point where run fills the remaining picks.
			if (mySeat != dealerSeat || pressedCell == -1 || chosenHorseCount >= horseOptions[0] || tick >= 8) {
				return;
			}
			horseCursor = pressedCell;
			// The slot is sent before it is recorded; chosenHorses then drives which slots the
			// dealer sees as gaps.
			MIDletTdh.gameSession.sendDiscard((byte) horseCursor);
			chosenHorses[chosenHorseCount] = (byte) horseCursor;
			chosenHorseCount++;
			// With all picks made, tick jumps to 8 so the timer thread moves on; otherwise the
			// cursor moves to the next free slot, which always exists because at most four of
			// eight are taken.
			if (chosenHorseCount >= horseOptions[0]) {
				tick = 8;
			} else {
				do {
					horseCursor++;
					if (horseCursor >= 8) {
						horseCursor = 0;
					}
				} while (isHorseChosen(horseCursor));
			}
			repaint();
			serviceRepaints();
		} else if (tdhState == 3) { // 碰杠胡菜单
			int pressedCell = indexOfCell(menuCellRects, x, y);
			// The open menu uses the last actionCount of six rows; with actionCount 3, rows 3, 4
			// and 5 map to options 0, 1 and 2, and presses above them are ignored.
			if (!actionMenuOpen || pressedCell == -1 || pressedCell < menuCellRects.length - actionCount) {
				return;
			}
			executeAction(pressedCell - (menuCellRects.length - actionCount));
			repaint();
			serviceRepaints();
		} else if (tdhState == 2) { // 出牌
			// A press outside every hand cell only drops the selection; the first press on a tile
			// selects it and a second one plays it.
			int pressedCell = indexOfCell(actionCellRects, x, y);
			if (pressedCell == -1) {
				if (cursorActive) {
					cursorActive = false;
					repaint();
					serviceRepaints();
				}
				return;
			}
			if (!cursorActive) {
				if (pressedCell == 13) {
					if (!hasDrawnTile) {
						return;
					}
					handCursor = 13;
					cursorActive = true;
					repaint();
					serviceRepaints();
				} else {
					// Cells left of the hand are empty. With 10 tiles, cells 3..12 are valid and
					// cell 7 maps to hand index 7 - 13 + 10 = 4.
					if (pressedCell < 13 - hands[mySeat].countTiles()) {
						return;
					}
					cursorActive = true;
					handCursor = pressedCell - 13 + hands[mySeat].countTiles();
					repaint();
					serviceRepaints();
				}
			} else if (awaitingMyAction) {
				// Once a tile is selected, the second press plays whatever valid cell was pressed,
				// not necessarily the selected one.
				if (pressedCell == 13 && hasDrawnTile) {
					playCard((byte) 13);
				} else if (pressedCell >= 13 - hands[mySeat].countTiles()) {
					playCard((byte) (pressedCell - 13 + hands[mySeat].countTiles()));
				}
			} else {
				cursorActive = false;
				repaint();
				serviceRepaints();
			}
		}
	}

	/**
	 * Draws the local hand right-aligned so its last tile ends half a tile before the drawn-tile
	 * slot; each tile is drawn by clipping to one cell and offsetting the whole sheet so the
	 * wanted cell falls inside the clip.
	 */
	private void drawMyHand() {
		int x = TdhGameCanvas.bottomRowX + bottomRowSpan - bigCardW - (bigCardW >> 1)
				- hands[mySeat].countTiles() * bigCardW;
		if (tdhState == 0) { // 刚开始的画面
			// The deal animation reveals four tiles per tick, capped at the hand size; the drawn
			// tile appears from tick 4.
			for (int i = 0; i < 4 * tick && i < hands[mySeat].countTiles(); i++) {
				saveClip(graphics);
				graphics.setClip(x, bottomRowY, bigCardW, bigCardH);
				graphics.drawImage(bigCardSheet, x - hands[mySeat].sortedTiles[i] % 9 * bigCardW,
						bottomRowY - hands[mySeat].sortedTiles[i] / 9 * bigCardH, Graphics.TOP | Graphics.LEFT);
				restoreClip(graphics);
				x += bigCardW;
			}
			int tilePos = x + (bigCardW >> 1); // 牌组与牌组间隔一定大小
			if (hasDrawnTile && hands[mySeat].lastTile != -1 && tick >= 4) {
				saveClip(graphics);
				graphics.setClip(tilePos, bottomRowY, bigCardW, bigCardH);
				graphics.drawImage(bigCardSheet, tilePos - hands[mySeat].lastTile % 9 * bigCardW,
						bottomRowY - hands[mySeat].lastTile / 9 * bigCardH, Graphics.TOP | Graphics.LEFT);
				restoreClip(graphics);
			}
			return;
		}
		// Keeps the cursor cell's hit rectangle on the raised position so pointer presses match
		// where the tile is drawn.
		if (cursorActive) {
			actionCellRects[handCursor][1] = bottomRowY - bigLift;
			actionCellRects[handCursor][3] = bottomRowY - bigLift + bigCardH;
		} else {
			actionCellRects[handCursor][1] = bottomRowY;
			actionCellRects[handCursor][3] = bottomRowY + bigCardH;
		}
		// At round end without a pending call, tiles come from the lower half of the sheet and
		// none is lifted.
		if (tdhState == 1 && !callPending) {
			for (int i = 0; i < hands[mySeat].countTiles(); i++) {
				saveClip(graphics);
				graphics.setClip(x, bottomRowY, bigCardW, bigCardH);
				graphics.drawImage(bigCardSheet, x - hands[mySeat].sortedTiles[i] % 9 * bigCardW,
						bottomRowY - (hands[mySeat].sortedTiles[i] / 9 + 4) * bigCardH, Graphics.TOP | Graphics.LEFT);
				restoreClip(graphics);
				x += bigCardW;
			}
		} else {
			for (int i = 0; i < hands[mySeat].countTiles(); i++) {
				saveClip(graphics);
				// The cursor tile is drawn bigLift pixels higher, inside a clip moved up by the
				// same amount.
				graphics.setClip(x, bottomRowY - (cursorActive && handCursor == i ? bigLift : 0), bigCardW, bigCardH);
				graphics.drawImage(bigCardSheet, x - hands[mySeat].sortedTiles[i] % 9 * bigCardW,
						bottomRowY - (cursorActive && handCursor == i ? bigLift : 0)
								- hands[mySeat].sortedTiles[i] / 9 * bigCardH,
						Graphics.TOP | Graphics.LEFT);
				restoreClip(graphics);
				x += bigCardW;
			}
		}
		// The drawn tile sits half a tile right of the hand, the same place as
		// actionCellRects[13].
		int tilePos = x + (bigCardW >> 1); // 牌组与牌组间隔一定大小
		if (hasDrawnTile) {
			if (tdhState == 1) {
				saveClip(graphics);
				graphics.setClip(tilePos, bottomRowY, bigCardW, bigCardH);
				graphics.drawImage(bigCardSheet, tilePos - hands[mySeat].lastTile % 9 * bigCardW,
						bottomRowY - (hands[mySeat].lastTile / 9 + 4) * bigCardH, Graphics.TOP | Graphics.LEFT);
				restoreClip(graphics);
			} else {
				saveClip(graphics);
				graphics.setClip(tilePos, bottomRowY - (cursorActive && handCursor == 13 ? bigLift : 0), bigCardW,
						bigCardH);
				graphics.drawImage(bigCardSheet, tilePos - hands[mySeat].lastTile % 9 * bigCardW,
						bottomRowY - (cursorActive && handCursor == 13 ? bigLift : 0)
								- hands[mySeat].lastTile / 9 * bigCardH,
						Graphics.TOP | Graphics.LEFT);
				restoreClip(graphics);
			}
		}
		// Melds run from the left end of the row: each peng as three small tiles, then each gang
		// as three tiles with a fourth drawn lifted over the middle one.
		int colPos = TdhGameCanvas.bottomRowX; // 碰杠的牌从左边开始画
		for (int j = 0; j < hands[mySeat].flagCount; j++) {
			for (int i = 0; i < 3; i++) {
				graphics.drawRegion(smallCardSheet, hands[mySeat].suitFlagsA[j] % 9 * smallCardW,
						(hands[mySeat].suitFlagsA[j] / 9 + 4) * smallCardH, smallCardW, smallCardH, 0, colPos,
						bottomRowY, Graphics.TOP | Graphics.LEFT);
				colPos += smallCardW;
			}
			colPos += groupGap;
		}
		for (int j = 0; j < hands[mySeat].suitFlagCount; j++) {
			// A face-down gang uses the sheet cell at column 8, row 7 for its three base tiles and
			// shows the real face only on the lifted fourth.
			if (myExposed[j] == 1) { // 暗杠
				for (int i = 0; i < 3; i++) {
					saveClip(graphics);
					graphics.setClip(colPos, bottomRowY, smallCardW, smallCardH);
					graphics.drawImage(smallCardSheet, colPos - 8 * smallCardW, bottomRowY - 7 * smallCardH,
							Graphics.TOP | Graphics.LEFT);
					restoreClip(graphics);
					colPos += smallCardW;
				}
				saveClip(graphics);
				// colPos has already moved past the three base tiles, so colPos minus two widths
				// is the middle tile's x.
				graphics.setClip(colPos - (smallCardW << 1), bottomRowY - smallLift, smallCardW, smallCardH);
				graphics.drawImage(smallCardSheet,
						colPos - (smallCardW << 1) - hands[mySeat].suitFlagsB[j] % 9 * smallCardW,
						bottomRowY - smallLift - (hands[mySeat].suitFlagsB[j] / 9 + 4) * smallCardH,
						Graphics.TOP | Graphics.LEFT);
				restoreClip(graphics);
			} else {
				for (int i = 0; i < 3; i++) {
					graphics.drawRegion(smallCardSheet, hands[mySeat].suitFlagsB[j] % 9 * smallCardW,
							(hands[mySeat].suitFlagsB[j] / 9 + 4) * smallCardH, smallCardW, smallCardH, 0, colPos,
							bottomRowY, Graphics.TOP | Graphics.LEFT);
					colPos += smallCardW;
				}
				graphics.drawRegion(smallCardSheet, hands[mySeat].suitFlagsB[j] % 9 * smallCardW,
						(hands[mySeat].suitFlagsB[j] / 9 + 4) * smallCardH, smallCardW, smallCardH, 0,
						colPos - (smallCardW << 1), bottomRowY - smallLift, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws the right seat rotated 90 degrees (drawRegion transform 5), tiles stacked downward;
	 * seatIndex serves as that seat's hidden tile count, and the start is chosen so the last tile
	 * ends at the bottom of the side span.
	 */
	private void drawRightHand() {
		int rowPos = TdhGameCanvas.rightColumnY + sideRowSpan - hands[rightSeat].seatIndex * smallCardW;
		if (tdhState == 0) { // 刚开始时的画面
			// Same four-per-tick deal animation as the local hand, using the cell at column 8, row
			// 3 for tiles whose faces are not shown.
			for (int i = 0; i < 4 * tick && i < hands[rightSeat].seatIndex; i++) {
				graphics.drawRegion(smallCardSheet, 8 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 5,
						rightColumnX, rowPos, Graphics.TOP | Graphics.RIGHT);
				rowPos += smallCardW;
			}
			return;
		}
		// Faces are only revealed at round end with no call pending; otherwise every tile uses the
		// hidden cell.
		if (tdhState == 1 && !callPending) {
			for (int i = 0; i < hands[rightSeat].countTiles(); i++) {
				graphics.drawRegion(smallCardSheet, hands[rightSeat].sortedTiles[i] % 9 * smallCardW,
						hands[rightSeat].sortedTiles[i] / 9 * smallCardH, smallCardW, smallCardH, 5, rightColumnX,
						rowPos, Graphics.TOP | Graphics.RIGHT);
				rowPos += smallCardW;
			}
		} else {
			for (int i = 0; i < hands[rightSeat].seatIndex; i++) {
				graphics.drawRegion(smallCardSheet, 8 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 5,
						rightColumnX, rowPos, Graphics.TOP | Graphics.RIGHT);
				rowPos += smallCardW;
			}
		}
		if (hands[rightSeat].lastTile != -1 && tdhState == 1) {
			graphics.drawRegion(smallCardSheet, hands[rightSeat].lastTile % 9 * smallCardW,
					hands[rightSeat].lastTile / 9 * smallCardH, smallCardW, smallCardH, 5, rightColumnX, rowPos,
					Graphics.TOP | Graphics.RIGHT);
		}
		int rightY = TdhGameCanvas.rightColumnY;
		for (int j = 0; j < hands[rightSeat].flagCount; j++) {
			// While this seat's discard badge is shown, a peng whose tile equals actionTile is
			// left out of the drawing.
			if (!showingDiscard || actingSeat != rightSeat || hands[rightSeat].suitFlagsA[j] != actionTile) {
				for (int i = 0; i < 3; i++) {
					graphics.drawRegion(smallCardSheet, hands[rightSeat].suitFlagsA[j] % 9 * smallCardW,
							hands[rightSeat].suitFlagsA[j] / 9 * smallCardH, smallCardW, smallCardH, 5,
							rightColumnX, rightY, Graphics.TOP | Graphics.RIGHT);
					rightY += smallCardW;
				}
				rightY += groupGap;
			}
		}
		for (int j = 0; j < hands[rightSeat].suitFlagCount; j++) {
			if (!showingDiscard || actingSeat != rightSeat || hands[rightSeat].suitFlagsB[j] != actionTile) {
				// For a face-down gang only the fourth, offset tile shows its face; other gangs
				// show all four.
				if (rightExposed[j] == 1) {
					for (int i = 0; i < 3; i++) {
						graphics.drawRegion(smallCardSheet, 8 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 5,
								rightColumnX, rightY, Graphics.TOP | Graphics.RIGHT);
						rightY += smallCardW;
					}
					graphics.drawRegion(smallCardSheet, hands[rightSeat].suitFlagsB[j] % 9 * smallCardW,
							hands[rightSeat].suitFlagsB[j] / 9 * smallCardH, smallCardW, smallCardH, 5,
							rightColumnX - smallLift, rightY - (smallCardW << 1), Graphics.TOP | Graphics.RIGHT);
					rightY += groupGap;
				} else {
					for (int i = 0; i < 3; i++) {
						graphics.drawRegion(smallCardSheet, hands[rightSeat].suitFlagsB[j] % 9 * smallCardW,
								hands[rightSeat].suitFlagsB[j] / 9 * smallCardH, smallCardW, smallCardH, 5,
								rightColumnX, rightY, Graphics.TOP | Graphics.RIGHT);
						rightY += smallCardW;
					}
					graphics.drawRegion(smallCardSheet, hands[rightSeat].suitFlagsB[j] % 9 * smallCardW,
							hands[rightSeat].suitFlagsB[j] / 9 * smallCardH, smallCardW, smallCardH, 5,
							rightColumnX - smallLift, rightY - (smallCardW << 1), Graphics.TOP | Graphics.RIGHT);
					rightY += groupGap;
				}
			}
		}
	}

	/**
	 * Mirror of drawRightHand for the left seat, rotated 270 degrees (transform 6), anchored
	 * bottom-left and growing upward.
	 */
	private void drawLeftHand() {
		int colPos = TdhGameCanvas.leftColumnY - sideRowSpan + hands[leftSeat].seatIndex * smallCardW;
		if (tdhState == 0) {
			for (int i = 0; i < 4 * tick && i < hands[leftSeat].seatIndex; i++) {
				graphics.drawRegion(smallCardSheet, 8 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 6,
						leftColumnX, colPos, Graphics.BOTTOM | Graphics.LEFT);
				colPos -= smallCardW;
			}
			return;
		}
		if (tdhState == 1 && !callPending) {
			for (int i = 0; i < hands[leftSeat].countTiles(); i++) {
				graphics.drawRegion(smallCardSheet, hands[leftSeat].sortedTiles[i] % 9 * smallCardW,
						hands[leftSeat].sortedTiles[i] / 9 * smallCardH, smallCardW, smallCardH, 6, leftColumnX,
						colPos, Graphics.BOTTOM | Graphics.LEFT);
				colPos -= smallCardW;
			}
		} else {
			for (int i = 0; i < hands[leftSeat].seatIndex; i++) {
				graphics.drawRegion(smallCardSheet, 8 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 6,
						leftColumnX, colPos, Graphics.BOTTOM | Graphics.LEFT);
				colPos -= smallCardW;
			}
		}
		if (hands[leftSeat].lastTile != -1 && tdhState == 1) {
			graphics.drawRegion(smallCardSheet, hands[leftSeat].lastTile % 9 * smallCardW,
					hands[leftSeat].lastTile / 9 * smallCardH, smallCardW, smallCardH, 6, leftColumnX, colPos,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		int leftY = TdhGameCanvas.leftColumnY;
		for (int j = 0; j < hands[leftSeat].flagCount; j++) {
			if (!showingDiscard || actingSeat != leftSeat || hands[leftSeat].suitFlagsA[j] != actionTile) {
				for (int i = 0; i < 3; i++) {
					graphics.drawRegion(smallCardSheet, hands[leftSeat].suitFlagsA[j] % 9 * smallCardW,
							hands[leftSeat].suitFlagsA[j] / 9 * smallCardH, smallCardW, smallCardH, 6, leftColumnX,
							leftY, Graphics.BOTTOM | Graphics.LEFT);
					leftY -= smallCardW;
				}
				leftY -= groupGap;
			}
		}
		for (int j = 0; j < hands[leftSeat].suitFlagCount; j++) {
			if (!showingDiscard || actingSeat != leftSeat || hands[leftSeat].suitFlagsB[j] != actionTile) {
				if (leftExposed[j] == 1) {
					for (int i = 0; i < 3; i++) {
						graphics.drawRegion(smallCardSheet, 8 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 6,
								leftColumnX, leftY, Graphics.BOTTOM | Graphics.LEFT);
						leftY -= smallCardW;
					}
					graphics.drawRegion(smallCardSheet, hands[leftSeat].suitFlagsB[j] % 9 * smallCardW,
							hands[leftSeat].suitFlagsB[j] / 9 * smallCardH, smallCardW, smallCardH, 6,
							leftColumnX + smallLift, leftY + (smallCardW << 1), Graphics.BOTTOM | Graphics.LEFT);
					leftY -= groupGap;
				} else {
					for (int i = 0; i < 3; i++) {
						graphics.drawRegion(smallCardSheet, hands[leftSeat].suitFlagsB[j] % 9 * smallCardW,
								hands[leftSeat].suitFlagsB[j] / 9 * smallCardH, smallCardW, smallCardH, 6,
								leftColumnX, leftY, Graphics.BOTTOM | Graphics.LEFT);
						leftY -= smallCardW;
					}
					graphics.drawRegion(smallCardSheet, hands[leftSeat].suitFlagsB[j] % 9 * smallCardW,
							hands[leftSeat].suitFlagsB[j] / 9 * smallCardH, smallCardW, smallCardH, 6,
							leftColumnX + smallLift, leftY + (smallCardW << 1), Graphics.BOTTOM | Graphics.LEFT);
					leftY -= groupGap;
				}
			}
		}
	}

	/**
	 * Opposite seat rotated 180 degrees (transform 3), growing leftward from oppositeRowX.
	 */
	private void drawOppositeHand() {
		int xPos = TdhGameCanvas.oppositeRowX - sideRowSpan + hands[oppositeSeat].seatIndex * smallCardW;
		if (tdhState == 0) {
			for (int i = 0; i < 4 * tick && i < hands[oppositeSeat].seatIndex; i++) {
				graphics.drawRegion(smallCardSheet, 8 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 3, xPos,
						oppositeRowY, Graphics.BOTTOM | Graphics.RIGHT);
				xPos -= smallCardW;
			}
			return;
		}
		if (tdhState == 1 && !callPending) {
			for (int i = 0; i < hands[oppositeSeat].countTiles(); i++) {
				graphics.drawRegion(smallCardSheet, hands[oppositeSeat].sortedTiles[i] % 9 * smallCardW,
						hands[oppositeSeat].sortedTiles[i] / 9 * smallCardH, smallCardW, smallCardH, 3, xPos,
						oppositeRowY, Graphics.BOTTOM | Graphics.RIGHT);
				xPos -= smallCardW;
			}
		} else {
			for (int i = 0; i < hands[oppositeSeat].seatIndex; i++) {
				graphics.drawRegion(smallCardSheet, 8 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 3, xPos,
						oppositeRowY, Graphics.BOTTOM | Graphics.RIGHT);
				xPos -= smallCardW;
			}
		}
		if (hands[oppositeSeat].lastTile != -1 && tdhState == 1) {
			graphics.drawRegion(smallCardSheet, hands[oppositeSeat].lastTile % 9 * smallCardW,
					hands[oppositeSeat].lastTile / 9 * smallCardH, smallCardW, smallCardH, 3, xPos, oppositeRowY,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
		int meldX = TdhGameCanvas.oppositeRowX;
		for (int j = 0; j < hands[oppositeSeat].flagCount; j++) {
			if (!showingDiscard || actingSeat != oppositeSeat || hands[oppositeSeat].suitFlagsA[j] != actionTile) {
				for (int i = 0; i < 3; i++) {
					// The peng x is computed from j and i directly while meldX still advances, so
					// the gang loop below starts after the pengs.
					graphics.drawRegion(smallCardSheet, hands[oppositeSeat].suitFlagsA[j] % 9 * smallCardW,
							hands[oppositeSeat].suitFlagsA[j] / 9 * smallCardH, smallCardW, smallCardH, 3,
							TdhGameCanvas.oppositeRowX - j * (3 * smallCardW + groupGap) - i * smallCardW,
							oppositeRowY, Graphics.BOTTOM | Graphics.RIGHT);
					meldX -= smallCardW;
				}
				meldX -= groupGap;
			}
		}
		for (int j = 0; j < hands[oppositeSeat].suitFlagCount; j++) {
			if (!showingDiscard || actingSeat != oppositeSeat || hands[oppositeSeat].suitFlagsB[j] != actionTile) {
				if (oppExposed[j] == 1) {
					for (int i = 0; i < 3; i++) {
						graphics.drawRegion(smallCardSheet, 8 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 3,
								meldX, oppositeRowY, Graphics.BOTTOM | Graphics.RIGHT);
						meldX -= smallCardW;
					}
					graphics.drawRegion(smallCardSheet, hands[oppositeSeat].suitFlagsB[j] % 9 * smallCardW,
							hands[oppositeSeat].suitFlagsB[j] / 9 * smallCardH, smallCardW, smallCardH, 3,
							meldX + (smallCardW << 1), oppositeRowY - smallLift, Graphics.BOTTOM | Graphics.RIGHT);
					meldX -= groupGap;
				} else {
					for (int i = 0; i < 3; i++) {
						graphics.drawRegion(smallCardSheet, hands[oppositeSeat].suitFlagsB[j] % 9 * smallCardW,
								hands[oppositeSeat].suitFlagsB[j] / 9 * smallCardH, smallCardW, smallCardH, 3,
								meldX, oppositeRowY, Graphics.BOTTOM | Graphics.RIGHT);
						meldX -= smallCardW;
					}
					graphics.drawRegion(smallCardSheet, hands[oppositeSeat].suitFlagsB[j] % 9 * smallCardW,
							hands[oppositeSeat].suitFlagsB[j] / 9 * smallCardH, smallCardW, smallCardH, 3,
							meldX + (smallCardW << 1), oppositeRowY - smallLift, Graphics.BOTTOM | Graphics.RIGHT);
					meldX -= groupGap;
				}
			}
		}
	}

	/**
	 * Draws a dialog bubble toward a seat, holding either a text badge (1 碰, 2 杠, 4 摸, 5 胡) or,
	 * for any other kind such as 99, the tile actionTile.
	 */
	private void drawTileBadge(int kind, int seat) {
		// A tile badge for a value outside 0..33 would point into the wrong sheet cells, so
		// nothing is drawn.
		if (kind == 99 && (actionTile < 0 || actionTile > 33)) {
			return;
		}
		String text = "";
		int direction = 0;
		switch (kind) {
		case 1:
			text = "碰";
			break;
		case 2:
			text = "杠";
			break;
		case 4:
			text = "摸";
			break;
		case 5:
			text = "胡";
			break;
		default:
			break;
		}
		// Rotation of the bubble per seat: 0 for the local player, 5 right, 3 opposite, 6 left,
		// the same transforms the hands use.
		if (seat == mySeat) {
			direction = 0;
		} else if (seat == rightSeat) {
			direction = 5;
		} else if (seat == oppositeSeat) {
			direction = 3;
		} else if (seat == leftSeat) {
			direction = 6;
		}
		int tileX = 0;
		int tileY = 0;
		int textLen;
		int textHeight;
		// The content size is a tile face without its lift row, or the measured text.
		if (text.length() == 0) { // 没有文字时画出打出的那张牌
			textLen = TdhGameCanvas.bigCardW;
			textHeight = bigCardH - bigLift;
		} else {
			textLen = gameFont.stringWidth(text);
			textHeight = gameFont.getHeight();
		}
		graphics.setFont(gameFont);
		// 根据方向的不同来最后确定各个图片，文字的坐标
		if (seat == mySeat) {
			// For the rotated side bubbles the image width runs vertically, which is why
			// dialogWidth is used to centre them on the board height; the 8-pixel term keeps
			// content off the bubble's pointer side.
			dialogX = screenWidth - dialogWidth >> 1;
			dialogY = bottomRowY - dialogHeight;
			tileX = screenWidth - textLen >> 1;
			tileY = dialogY + (dialogHeight - 8 - textHeight >> 1);
		} else if (seat == rightSeat) {
			dialogX = rightColumnX;
			dialogY = boardBottom - dialogWidth >> 1;
			if (text.length() == 0) {
				tileX = rightColumnX + 8 + (dialogHeight - 8 - textHeight >> 1);
				tileY = boardBottom - textLen >> 1;
			} else {
				tileX = rightColumnX + 8 + (dialogHeight - 8 - textLen >> 1);
				tileY = dialogY + (dialogWidth - textHeight >> 1);
			}
		} else if (seat == oppositeSeat) {
			dialogX = screenWidth - dialogWidth >> 1;
			dialogY = oppositeRowY;
			if (text.length() == 0) {
				tileX = screenWidth - textLen >> 1;
				tileY = oppositeRowY + 8 + (dialogHeight - 8 - textHeight >> 1);
			} else {
				tileX = screenWidth - textLen >> 1;
				tileY = oppositeRowY + 8 + (dialogHeight - 8 - textHeight >> 1);
			}
		} else if (seat == leftSeat) {
			dialogX = leftColumnX - dialogHeight;
			dialogY = boardBottom - dialogWidth >> 1;
			if (text.length() == 0) {
				tileX = dialogX + (dialogHeight - 8 - textHeight >> 1);
				tileY = boardBottom - textLen >> 1;
			} else {
				tileX = dialogX + (dialogHeight - 8 - textLen >> 1);
				tileY = boardBottom - textHeight >> 1;
			}
		}
		graphics.drawRegion(dialogImage, 0, 0, dialogWidth, dialogHeight, direction, dialogX, dialogY,
				Graphics.TOP | Graphics.LEFT);
		if (text.length() == 0) {
			// The source region starts bigLift rows into the cell, so only the tile face without
			// its raised edge is copied.
			graphics.drawRegion(bigCardSheet, actionTile % 9 * TdhGameCanvas.bigCardW, actionTile / 9 * bigCardH + bigLift,
					TdhGameCanvas.bigCardW, bigCardH - bigLift, direction, tileX, tileY, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.setColor(0, 0, 0);
			graphics.drawString(text, tileX, tileY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * tileSlots[0] is the discard count. Rows hold slots 1..15, 16..28 shifted one tile right, and
	 * 29 onward shifted two right, each row stacked upward and overlapping the row below by
	 * smallLift.
	 */
	private void drawMyDiscards() {
		// 第三行
		if (hands[mySeat].tileSlots[0] > 28) {
			// The bound count - 30 + 2 equals count - 28, so a count of 31 draws slots 29, 30 and
			// 31.
			for (int i = 1; i <= hands[mySeat].tileSlots[0] - 30 + 2; i++) {
				graphics.drawRegion(smallCardSheet, hands[mySeat].tileSlots[28 + i] % 9 * smallCardW,
						(hands[mySeat].tileSlots[28 + i] / 9 + 4) * smallCardH, smallCardW, smallCardH, 0,
						myMeldX + (i + 1) * smallCardW, myMeldY - (smallCardH << 1) + (smallLift << 1),
						Graphics.TOP | Graphics.LEFT);
			}
		}
		// 第二行
		if (hands[mySeat].tileSlots[0] > 15) {
			// The rows are drawn third first and first last, so nearer rows cover the overlap of
			// farther ones.
			for (int i = 1; i <= 13 && i <= hands[mySeat].tileSlots[0] - 15; i++) {
				graphics.drawRegion(smallCardSheet, hands[mySeat].tileSlots[15 + i] % 9 * smallCardW,
						(hands[mySeat].tileSlots[15 + i] / 9 + 4) * smallCardH, smallCardW, smallCardH, 0,
						myMeldX + i * smallCardW, myMeldY - smallCardH + smallLift, Graphics.TOP | Graphics.LEFT);
			}
		}
		// 第一行
		if (hands[mySeat].tileSlots[0] > 0) {
			for (int i = 1; i <= 15 && i <= hands[mySeat].tileSlots[0]; i++) {
				graphics.drawRegion(smallCardSheet, hands[mySeat].tileSlots[i] % 9 * smallCardW,
						(hands[mySeat].tileSlots[i] / 9 + 4) * smallCardH, smallCardW, smallCardH, 0,
						myMeldX + (i - 1) * smallCardW, myMeldY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Right seat discards: slots 1..10, then 11..18, then 19 onward, each further column offset
	 * outward by one tile height minus the lift.
	 */
	private void drawRightDiscards() {
		if (hands[rightSeat].tileSlots[0] > 0) {
			for (int i = 1; i <= 10 && i <= hands[rightSeat].tileSlots[0]; i++) {
				graphics.drawRegion(smallCardSheet, hands[rightSeat].tileSlots[i] % 9 * smallCardW,
						hands[rightSeat].tileSlots[i] / 9 * smallCardH, smallCardW, smallCardH, 5, rightMeldX,
						rightMeldY + (i - 1) * smallCardW, Graphics.TOP | Graphics.RIGHT);
			}
		}
		if (hands[rightSeat].tileSlots[0] > 10) {
			for (int i = 1; i <= 8 && i <= hands[rightSeat].tileSlots[0] - 10; i++) {
				graphics.drawRegion(smallCardSheet, hands[rightSeat].tileSlots[10 + i] % 9 * smallCardW,
						hands[rightSeat].tileSlots[10 + i] / 9 * smallCardH, smallCardW, smallCardH, 5,
						rightMeldX + smallCardH - smallLift, rightMeldY + i * smallCardW,
						Graphics.TOP | Graphics.RIGHT);
			}
		}
		if (hands[rightSeat].tileSlots[0] > 18) {
			// The bound count - 20 + 2 equals count - 18, covering slots 19 to count.
			for (int i = 1; i <= hands[rightSeat].tileSlots[0] - 20 + 2; i++) {
				graphics.drawRegion(smallCardSheet, hands[rightSeat].tileSlots[18 + i] % 9 * smallCardW,
						hands[rightSeat].tileSlots[18 + i] / 9 * smallCardH, smallCardW, smallCardH, 5,
						rightMeldX + (smallCardH << 1) - (smallLift << 1), rightMeldY + (i + 1) * smallCardW,
						Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	/**
	 * Mirror of drawRightDiscards for the left seat, growing upward with columns moving left.
	 */
	private void drawLeftDiscards() {
		if (hands[leftSeat].tileSlots[0] > 0) {
			for (int i = 1; i <= 10 && i <= hands[leftSeat].tileSlots[0]; i++) {
				graphics.drawRegion(smallCardSheet, hands[leftSeat].tileSlots[i] % 9 * smallCardW,
						hands[leftSeat].tileSlots[i] / 9 * smallCardH, smallCardW, smallCardH, 6, leftMeldX,
						leftMeldY - (i - 1) * smallCardW, Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		if (hands[leftSeat].tileSlots[0] > 10) {
			for (int i = 1; i <= 8 && i <= hands[leftSeat].tileSlots[0] - 10; i++) {
				graphics.drawRegion(smallCardSheet, hands[leftSeat].tileSlots[10 + i] % 9 * smallCardW,
						hands[leftSeat].tileSlots[10 + i] / 9 * smallCardH, smallCardW, smallCardH, 6,
						leftMeldX - smallCardH + smallLift, leftMeldY - i * smallCardW,
						Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		if (hands[leftSeat].tileSlots[0] > 18) {
			for (int i = 1; i <= hands[leftSeat].tileSlots[0] - 20 + 2; i++) {
				graphics.drawRegion(smallCardSheet, hands[leftSeat].tileSlots[18 + i] % 9 * smallCardW,
						hands[leftSeat].tileSlots[18 + i] / 9 * smallCardH, smallCardW, smallCardH, 6,
						leftMeldX - (smallCardH << 1) + (smallLift << 1), leftMeldY - (i + 1) * smallCardW,
						Graphics.BOTTOM | Graphics.LEFT);
			}
		}
	}

	/**
	 * Opposite seat discards rotated 180 degrees: 15, then 13, then the rest, growing leftward and
	 * stacked downward.
	 */
	private void drawOppositeDiscards() {
		if (hands[oppositeSeat].tileSlots[0] > 0) {
			for (int i = 1; i <= 15 && i <= hands[oppositeSeat].tileSlots[0]; i++) {
				graphics.drawRegion(smallCardSheet, hands[oppositeSeat].tileSlots[i] % 9 * smallCardW,
						hands[oppositeSeat].tileSlots[i] / 9 * smallCardH, smallCardW, smallCardH, 3,
						oppMeldX - (i - 1) * smallCardW, oppMeldY, Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		if (hands[oppositeSeat].tileSlots[0] > 15) {
			for (int i = 1; i <= 13 && i <= hands[oppositeSeat].tileSlots[0] - 15; i++) {
				graphics.drawRegion(smallCardSheet, hands[oppositeSeat].tileSlots[15 + i] % 9 * smallCardW,
						hands[oppositeSeat].tileSlots[15 + i] / 9 * smallCardH, smallCardW, smallCardH, 3,
						oppMeldX - i * smallCardW, oppMeldY + smallCardH - smallLift,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
		if (hands[oppositeSeat].tileSlots[0] > 28) {
			for (int i = 1; i <= hands[oppositeSeat].tileSlots[0] - 30 + 2; i++) {
				graphics.drawRegion(smallCardSheet, hands[oppositeSeat].tileSlots[28 + i] % 9 * smallCardW,
						hands[oppositeSeat].tileSlots[28 + i] / 9 * smallCardH, smallCardW, smallCardH, 3,
						oppMeldX - (i + 1) * smallCardW, oppMeldY + (smallCardH << 1) - (smallLift << 1),
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

	/**
	 * Shows a two-digit countdown of 25 ticks in state -2, 8 ticks while choosing horses and 20
	 * otherwise, never below 0; with tick 7 in play, 13 is shown as 1 right-anchored and 3
	 * left-anchored at centerX.
	 */
	private void drawTurnTimer() {
		int counter = this.tick;
		int remaining;
		if (tdhState == -2) {
			remaining = 25 - counter;
		} else if (tdhState == -1) {
			remaining = 8 - counter;
		} else {
			remaining = 20 - counter;
		}
		if (remaining < 0) {
			remaining = 0;
		}
		int tens = remaining / 10; // 这是要显示的两个数值
		int units = remaining % 10;
		graphics.drawRegion(digitImage, tens * digitWidth, 0, digitWidth, digitHeight, 0, centerX, centerY,
				Graphics.VCENTER | Graphics.RIGHT);
		graphics.drawRegion(digitImage, units * digitWidth, 0, digitWidth, digitHeight, 0, centerX, centerY,
				Graphics.VCENTER | Graphics.LEFT);
		// The pointer image turns toward the focus seat; for the local seat or the waiting phase
		// it sits below the digits unrotated.
		if (focusSeat != mySeat && tdhState != -2) {
			if (focusSeat == leftSeat) {
				int anchorX = centerX + (digitWidth << 2) / 3;
				int anchorY = boardBottom - pointWidth >> 1;
				graphics.drawRegion(pointImage, 0, 0, pointImage.getWidth(), pointImage.getHeight(), 6, anchorX, anchorY,
						Graphics.TOP | Graphics.LEFT);
			} else if (focusSeat == oppositeSeat) {
				int anchorX = screenWidth - pointWidth >> 1;
				int anchorY = centerY - digitHeight * 2 / 3 - pointHeight;
				graphics.drawRegion(pointImage, 0, 0, pointImage.getWidth(), pointImage.getHeight(), 3, anchorX, anchorY,
						Graphics.TOP | Graphics.LEFT);
			} else if (focusSeat == rightSeat) {
				int anchorX = centerX - (digitWidth << 2) / 3 - pointHeight;
				int anchorY = boardBottom - pointWidth >> 1;
				graphics.drawRegion(pointImage, 0, 0, pointImage.getWidth(), pointImage.getHeight(), 5, anchorX, anchorY,
						Graphics.TOP | Graphics.LEFT);
			}
		} else {
			// 指向自己，画在数字的下方
			int anchorX = screenWidth - pointWidth >> 1;
			int anchorY = centerY + digitHeight * 2 / 3;
			graphics.drawRegion(pointImage, 0, 0, pointImage.getWidth(), pointImage.getHeight(), 0, anchorX, anchorY,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Sizes and positions the result panel for the current resultType and fills the title and
	 * summary strings; it must run after the result fields have been read from the packet.
	 */
	private void layoutResult() {
		resultTitle = "";
		resultText = "";
		resultBuffer.delete(0, resultBuffer.length());
		// Each settled seat adds a row sized by its tile total: hidden tiles, 4 per gang, 3 per
		// peng and 1 horse card. Seven hidden tiles, one peng and one gang give 15 tiles, plus (1
		// + 1 + 2) pads and half a tile.
		if (resultType == 2) { // 胡牌结算的布局
			resultRowCount = 0;
			resultW = 0;
			resultH = 0;
			for (int i = 0; i < 4; i++) {
				if (seatSettled[i]) {
					resultRows[resultRowCount][0] = 0;
					resultRows[resultRowCount][1] = (byte) i;
					resultRows[resultRowCount][2] = seatResultFlag[i];
					resultRows[resultRowCount][3] = seatResultKind[i];
					resultRows[resultRowCount][4] = seatResultArg[i];
					int tileTotal = hands[i].seatIndex + hands[i].suitFlagCount * 4 + hands[i].flagCount * 3 + 1;
					resultRowCount++;
					int rowWidth = smallCardW * tileTotal + (hands[i].suitFlagCount + hands[i].flagCount + 2) * cellPad
							+ (smallCardW >> 1);
					if (rowWidth > resultW) {
						resultW = rowWidth;
					}
				}
			}
			resultW += barWidth;
			// Every seat's gangs are appended after the hu rows as type-2 rows, with the gang
			// tile, its extra flag and its source seat.
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < hands[i].suitFlagCount; j++) {
					resultRows[resultRowCount][0] = 2;
					resultRows[resultRowCount][1] = (byte) i;
					resultRows[resultRowCount][2] = hands[i].suitFlagsB[j];
					resultRows[resultRowCount][3] = hands[i].extraFlags[j];
					resultRows[resultRowCount][4] = hands[i].suitFlagsC[j];
					resultRowCount++;
				}
			}
			resultH += fontHeight;
			resultLineH = BaseCanvas.fontHeight + (smallCardH - smallLift) + linePad * 3 + 1;
			// Rows shown: at most two entries, plus a horse row when horseBuy, plus the total
			// line; one entry with horseBuy gives 3, two or more give 4.
			if (resultRowCount < 2) {
				if (horseBuy) {
					horseRows = resultRowCount + 2;
				} else {
					horseRows = resultRowCount + 1;
				}
			} else if (horseBuy) {
				horseRows = 4;
			} else {
				horseRows = 3;
			}
			resultH += resultLineH * horseRows;
			resultX = screenWidth - resultW >> 1;
			// Centres the panel together with one score box above it and two below, plus their
			// gaps; the opposite box goes at oppScoreY, above the panel.
			oppScoreY = boardBottom - (scoreBoxH << 1) - (BaseCanvas.fontHeight << 1) - resultH >> 1;
			resultY = oppScoreY + scoreBoxH + BaseCanvas.fontHeight;
			// Two entries per page, rounded up: five entries give three pages.
			resultPages = resultRowCount % 2 == 0 ? resultRowCount / 2 : resultRowCount / 2 + 1;
			resultPageStep = 0;
			barX = resultX + resultW - barWidth;
			resultBarTop = resultY + fontHeight;
			if (horseBuy) {
				resultRowSlots = horseRows - 2;
			} else {
				resultRowSlots = horseRows - 1;
			}
			barMarkY = resultY + fontHeight + resultRowSlots * resultLineH;
			// The page bar's thumb height is the entry area divided by the page count.
			barFillH = resultRowSlots * resultLineH / resultPages;
			if (!horseBuy) {
				horseOptions[0] = 0; // 如果没有买马，则不显示买马
			}
			pageLabel = "第" + (resultPageStep + 1) + "页//共" + resultPages + "页";
			if (useCoinUnit) {
				unitLabel = "金币";
			} else {
				unitLabel = "分";
			}
			// The title follows the sign of the local score; the total uses coins or points per
			// useCoinUnit, and tax is listed only for a winner with a positive tax.
			if (scores[mySeat] > 0) {
				resultTitle = "赢:";
				resultBuffer.append("个人合计:+" + (useCoinUnit ? coinScores[mySeat] : scores[mySeat]) + unitLabel);
				if (taxes[mySeat] > 0) {
					resultBuffer.append("税:" + taxes[mySeat] + unitLabel);
				}
			} else if (scores[mySeat] < 0) {
				resultTitle = "输:";
				resultBuffer.append("个人合计:" + (useCoinUnit ? coinScores[mySeat] : scores[mySeat]) + unitLabel);
			} else {
				resultTitle = "平";
			}
			resultText = resultBuffer.toString();
			// layoutScores reads resultY, resultH, oppScoreY and unitLabel, so it must come after
			// they are set above.
			layoutScores();
		} else if (resultType == 0) { // 流局的布局
			// A drawn game shows only the 结 算 title and 无 牌, so the panel is two text lines wide
			// and high.
			resultW = (cellPad << 1) + gameFont.stringWidth(SETTLE_TITLE);
			resultH = (gameFont.getHeight() << 1) + (linePad << 2) + 1;
			resultX = screenWidth - resultW >> 1;
			resultY = boardBottom - resultH >> 1;
		} else if (resultType == 1) { // 逃跑的布局
			// The runaway panel is as wide as the longest name with its sign, runaway suffix and
			// unit, and four text lines high.
			resultW = 0;
			resultH = 0;
			if (useCoinUnit) {
				unitLabel = "金币";
			} else {
				unitLabel = "分";
			}
			for (int i = 0; i < 4; i++) {
				int tmpLen = BaseCanvas.font.stringWidth(playerNames[i])
						+ (scores[i] > 0 ? BaseCanvas.font.stringWidth("+") : 0)
						+ (i == runawaySeat ? BaseCanvas.font.stringWidth(RUNAWAY_SUFFIX) : 0)
						+ BaseCanvas.font.stringWidth(unitLabel);
				if (resultW < tmpLen) {
					resultW = tmpLen;
				}
			}
			resultW += cellPad << 2;
			resultH = (BaseCanvas.fontHeight << 2) + (cellPad << 3) + 4;
			resultX = screenWidth - resultW >> 1;
			resultY = boardBottom - resultH >> 1;
		}
	}

	/**
	 * Paints the panel laid out by layoutResult: for a hu, a title, two entries of the current
	 * page, a page bar, the horse row and the total line; for a draw or a runaway, a short table.
	 */
	private void drawResultPanel() {
		if (resultType == 2) { // 胡牌的结果显示
			graphics.setColor(112, 158, 205);
			saveClip(graphics);
			graphics.setClip(resultX, resultY, resultW, resultH);
			drawTiledImage(graphics, panelPixels, resultX, resultY, resultW, resultH, PANEL_SHADE_W, PANEL_SHADE_H);
			restoreClip(graphics);
			graphics.setColor(13, 18, 198);
			if (horseBuy) {
				resultRowSlots = horseRows - 2;
			} else {
				resultRowSlots = horseRows - 1;
			}
			graphics.fillRect(barX, resultY, barWidth, fontHeight);
			// The thumb moves down in proportion to the page: with two entry rows and 3 pages,
			// page 1 starts 2 × resultLineH / 3 below the bar top.
			barFillY = resultBarTop + resultRowSlots * resultLineH * resultPageStep / resultPages;
			graphics.setColor(255, 0, 0);
			graphics.fillRect(barX, barFillY, barWidth, barFillH);
			graphics.setColor(13, 18, 198);
			// The lower block of the bar covers the horse and total rows, or only the total row
			// without horse buying.
			graphics.fillRect(barX, barMarkY, barWidth, (horseBuy ? 2 : 1) * resultLineH);
			for (int i = 0; i < horseRows; i++) {
				graphics.drawLine(resultX, resultY + fontHeight + resultLineH * i, resultX + (resultW - barWidth),
						resultY + fontHeight + resultLineH * i);
			}
			graphics.drawLine(resultX + (resultW - barWidth), resultY, resultX + (resultW - barWidth), resultY + resultH);
			resultBarTop = resultY + fontHeight;
			graphics.drawRect(resultX, resultY, resultW, resultH);
			graphics.setColor(255, 0, 0);
			graphics.setFont(gameFont);
			graphics.drawString(SETTLE_TITLE, screenWidth - gameFont.stringWidth(SETTLE_TITLE) >> 1, resultY + 1,
					Graphics.TOP | Graphics.LEFT);
			// Page p shows entries 2p and 2p + 1, fewer on a last page with one entry.
			int index = 2 * resultPageStep;
			graphics.setFont(BaseCanvas.font);
			for (int i = 0; i < 2 && i < resultRowCount - index; i++) {
				if (resultRows[index + i][0] == 0) { // 胡牌玩家的一行
					// A hu row: the seat's horse card, its hand, its pengs, then its gangs, each
					// group separated by cellPad.
					int tmpX = resultX + cellPad;
					int posY = resultY + fontHeight + resultLineH * i + linePad;
					int rowLeft = resultX;
					int textY = posY + smallCardH + linePad;
					graphics.drawRegion(smallCardSheet, horseCards[resultRows[index + i][1]] % 9 * smallCardW,
							(horseCards[resultRows[index + i][1]] / 9 + 4) * smallCardH, smallCardW,
							smallCardH - smallLift, 0, tmpX, posY, Graphics.TOP | Graphics.LEFT);
					int tileX = tmpX + (smallCardW + (smallCardW >> 1));
					for (int j = 0; j < hands[resultRows[index + i][1]].countTiles(); j++) {
						graphics.drawRegion(smallCardSheet, hands[resultRows[index + i][1]].sortedTiles[j] % 9 * smallCardW,
								(hands[resultRows[index + i][1]].sortedTiles[j] / 9 + 4) * smallCardH, smallCardW,
								smallCardH - smallLift, 0, tileX, posY, Graphics.TOP | Graphics.LEFT);
						tileX += smallCardW;
					}
					int meldX = tileX + cellPad;
					for (int j = 0; j < hands[resultRows[index + i][1]].flagCount; j++) {
						for (int k = 0; k < 3; k++) {
							graphics.drawRegion(smallCardSheet,
									hands[resultRows[index + i][1]].suitFlagsA[j] % 9 * smallCardW,
									(hands[resultRows[index + i][1]].suitFlagsA[j] / 9 + 4) * smallCardH, smallCardW,
									smallCardH - smallLift, 0, meldX, posY, Graphics.TOP | Graphics.LEFT);
							meldX += smallCardW;
						}
						meldX += cellPad;
					}
					for (int j = 0; j < hands[resultRows[index + i][1]].suitFlagCount; j++) {
						boolean anFlag = false;
						// A gang whose source seat equals its owner shows one face followed by
						// three copies of the cell at column 7, row 7.
						if (hands[resultRows[index + i][1]].suitFlagsC[j] == resultRows[index + i][1]) {
							anFlag = true;
						}
						for (int k = 0; k < 4; k++) {
							if (k > 0 && anFlag) { // 画暗杠牌
								graphics.drawRegion(smallCardSheet, 7 * smallCardW, 7 * smallCardH, smallCardW,
										smallCardH - smallLift, 0, meldX, posY, Graphics.TOP | Graphics.LEFT);
								meldX += smallCardW;
							} else {
								graphics.drawRegion(smallCardSheet,
										hands[resultRows[index + i][1]].suitFlagsB[j] % 9 * smallCardW,
										(hands[resultRows[index + i][1]].suitFlagsB[j] / 9 + 4) * smallCardH,
										smallCardW, smallCardH - smallLift, 0, meldX, posY,
										Graphics.TOP | Graphics.LEFT);
								meldX += smallCardW;
							}
						}
						meldX += cellPad;
					}
					String sHuo = "";
					String sDo = "";
					String sTo = "";
					String sYaKou = "";
					// The text line is split into four equal columns: actor, action, other party
					// and, when showLabels is set, the 大胡/小胡 label.
					if (resultRows[index + i][3] == 0) {
						sHuo = playerNames[resultRows[index + i][1]];
						sDo = "自摸";
						sYaKou = resultRows[index + i][2] == 0 ? "大胡" : "小胡";
					} else if (resultRows[index + i][3] == 1) {
						sHuo = playerNames[resultRows[index + i][4]];
						sDo = "放炮给";
						sTo = playerNames[resultRows[index + i][1]];
						sYaKou = resultRows[index + i][2] == 0 ? "大胡" : "小胡";
					} else if (resultRows[index + i][3] == 2) {
						sHuo = playerNames[resultRows[index + i][1]];
						sDo = "抢杠胡";
						sTo = playerNames[resultRows[index + i][4]];
						sYaKou = resultRows[index + i][2] == 0 ? "大胡" : "小胡";
					} else if (resultRows[index + i][3] == 3) {
						sHuo = playerNames[resultRows[index + i][4]];
						sDo = "包牌";
						sTo = playerNames[resultRows[index + i][1]];
						sYaKou = resultRows[index + i][2] == 0 ? "大胡" : "小胡";
					}
					graphics.setColor(0, 0, 0);
					int posX = resultX + ((resultW - barWidth >> 2) - BaseCanvas.font.stringWidth(sHuo) >> 1);
					graphics.drawString(sHuo, posX, textY, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(255, 0, 0);
					posX = resultX + (resultW - barWidth >> 2)
							+ ((resultW - barWidth >> 2) - BaseCanvas.font.stringWidth(sDo) >> 1);
					graphics.drawString(sDo, posX, textY, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(0, 0, 0);
					posX = resultX + (resultW - barWidth >> 1)
							+ ((resultW - barWidth >> 2) - BaseCanvas.font.stringWidth(sTo) >> 1);
					graphics.drawString(sTo, posX, textY, Graphics.TOP | Graphics.LEFT);
					if (showLabels) {
						graphics.setColor(255, 0, 0);
						posX = resultX + (resultW - barWidth >> 2) * 3
								+ ((resultW - barWidth >> 2) - BaseCanvas.font.stringWidth(sYaKou) >> 1);
						graphics.drawString(sYaKou, posX, textY, Graphics.TOP | Graphics.LEFT);
					}
				} else if (resultRows[index + i][0] == 2) { // 杠牌的一行
					// A gang row centres four tiles; extraFlags 0 shows one face and three hidden
					// tiles and labels it 暗杠, 1 names the giver and receiver, 2 names only the
					// owner.
					int tmpX = (screenWidth >> 1) - (smallCardW << 1);
					int posY = resultY + fontHeight + resultLineH * i;
					int rowLeft = resultX;
					int textY = posY + smallCardH + linePad;
					for (int k = 0; k < 4; k++) {
						boolean anFlag = resultRows[index + i][3] == 0;
						if (k > 0 && anFlag) { // 画暗杠牌
							graphics.drawRegion(smallCardSheet, 7 * smallCardW, 3 * smallCardH, smallCardW, smallCardH, 0,
									tmpX, posY, Graphics.TOP | Graphics.LEFT);
							tmpX += smallCardW;
						} else {
							graphics.drawRegion(smallCardSheet, resultRows[index + i][2] % 9 * smallCardW,
									resultRows[index + i][2] / 9 * smallCardH, smallCardW, smallCardH, 0, tmpX, posY,
									Graphics.TOP | Graphics.LEFT);
							tmpX += smallCardW;
						}
					}
					String sHuo = "";
					String sDo = "";
					String sTo = "";
					if (resultRows[index + i][3] == 0) {
						sHuo = playerNames[resultRows[index + i][1]]; // 杠的人
						sDo = "暗杠";
					} else if (resultRows[index + i][3] == 1) { // 放杠
						sHuo = playerNames[resultRows[index + i][4]];
						sDo = "放杠给";
						sTo = playerNames[resultRows[index + i][1]];
					} else if (resultRows[index + i][3] == 2) {
						sHuo = playerNames[resultRows[index + i][1]]; // 杠的人
						sDo = "明杠";
					}
					graphics.setColor(0, 0, 0);
					// Gang rows use three equal text columns instead of four.
					int xPos = resultX + ((resultW - barWidth) / 3 - BaseCanvas.font.stringWidth(sHuo) >> 1);
					graphics.drawString(sHuo, xPos, textY, Graphics.TOP | Graphics.LEFT);
					xPos = resultX + (resultW - barWidth) / 3
							+ ((resultW - barWidth) / 3 - BaseCanvas.font.stringWidth(sDo) >> 1);
					graphics.setColor(255, 0, 0);
					graphics.drawString(sDo, xPos, textY, Graphics.TOP | Graphics.LEFT);
					xPos = resultX + (resultW - barWidth << 1) / 3
							+ ((resultW - barWidth) / 3 - BaseCanvas.font.stringWidth(sTo) >> 1);
					graphics.setColor(0, 0, 0);
					graphics.drawString(sTo, xPos, textY, Graphics.TOP | Graphics.LEFT);
					xPos = resultX + (resultW - barWidth) - cellPad;
					graphics.drawString(pageLabel, xPos, textY, Graphics.TOP | Graphics.LEFT);
				}
			}
			// The horse row is second to last; while revealing, horse i stays face down until tick
			// reaches i, so one more horse turns over each tick.
			if (horseBuy) { // 买马的一行
				int index2 = horseRows - 1 - 1;
				int textX = resultX + cellPad;
				int textY = resultY + fontHeight + resultLineH * index2 + linePad;
				int posX = textX + BaseCanvas.font.stringWidth(playerAtSeat(dealerSeat).getTitle() + "  买马");
				int posY = textY + BaseCanvas.fontHeight + linePad;
				for (int i = 1; i <= horseOptions[0]; i++) {
					if (tick < i && !showingScores) { // 还未翻开的马
						graphics.drawRegion(smallCardSheet, 8 * smallCardW, 7 * smallCardH, smallCardW,
								smallCardH - smallLift, 0, posX, posY, Graphics.TOP | Graphics.LEFT);
					} else {
						graphics.drawRegion(smallCardSheet, horseOptions[i] % 9 * smallCardW,
								(horseOptions[i] / 9 + 4) * smallCardH, smallCardW, smallCardH - smallLift, 0, posX,
								posY, Graphics.TOP | Graphics.LEFT);
					}
					posX += smallCardW;
				}
				graphics.setColor(255, 0, 0);
				graphics.drawString(playerNames[dealerSeat] + "  买马", textX, textY, Graphics.TOP | Graphics.LEFT);
			}
			// The total line sits on the last row, drawn on a baseline below the row's tile
			// height; colour follows the sign of the local score.
			if (showingScores) {
				int index2 = horseRows - 1;
				int posX = resultX + cellPad;
				int posY = resultY + fontHeight + resultLineH * index2 + (smallCardH - smallLift) + (linePad << 1)
						+ BaseCanvas.font.getHeight();
				if (scores[mySeat] > 0) {
					graphics.setColor(255, 255, 0);
				} else if (scores[mySeat] < 0) {
					graphics.setColor(255, 0, 0);
				} else {
					graphics.setColor(0, 0, 0);
				}
				graphics.setFont(gameFont);
				graphics.drawString(resultTitle, posX, posY, Graphics.BASELINE | Graphics.LEFT);
				graphics.setFont(BaseCanvas.font);
				graphics.drawString(resultText, posX + gameFont.stringWidth(resultTitle), posY,
						Graphics.BASELINE | Graphics.LEFT);
			}
		} else if (resultType == 0) {
			// A drawn game shows a separator under the title and 无 牌 below it.
			saveClip(graphics);
			graphics.setClip(resultX, resultY, resultW, resultH);
			drawTiledImage(graphics, panelPixels, resultX, resultY, resultW, resultH, PANEL_SHADE_W, PANEL_SHADE_H);
			restoreClip(graphics);
			graphics.setColor(13, 18, 198);
			graphics.drawLine(resultX, resultY + gameFont.getHeight() + 1, resultX + resultW,
					resultY + gameFont.getHeight() + 1);
			graphics.drawRect(resultX, resultY, resultW, resultH);
			graphics.setFont(gameFont);
			graphics.setColor(255, 0, 0);
			graphics.drawString(SETTLE_TITLE, resultX + cellPad, resultY + linePad, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0, 0, 0);
			graphics.drawString(NO_TILE_TEXT, resultX + cellPad, resultY + gameFont.getHeight() + (linePad << 1),
					Graphics.TOP | Graphics.LEFT);
		} else if (resultType == 1) { // 逃跑的处理
			// The runaway seat is listed first in red with its amount right-aligned; the other
			// three follow, with a separator drawn above each of them.
			saveClip(graphics);
			graphics.setClip(resultX, resultY, resultW, resultH);
			drawTiledImage(graphics, panelPixels, resultX, resultY, resultW, resultH, PANEL_SHADE_W, PANEL_SHADE_H);
			restoreClip(graphics);
			int posY = resultY + linePad + 1;
			graphics.setColor(255, 0, 0);
			graphics.setFont(BaseCanvas.font);
			graphics.drawString(playerNames[runawaySeat] + RUNAWAY_SUFFIX, resultX + cellPad, posY,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString((scores[runawaySeat] > 0 ? "+" : "")
					+ (useCoinUnit ? coinScores[runawaySeat] : scores[runawaySeat]), resultX + resultW - cellPad,
					posY, Graphics.TOP | Graphics.RIGHT);
			int index = 1;
			for (int i = 0; i < 4; i++) {
				graphics.setColor(0, 0, 0);
				if (i != runawaySeat) {
					graphics.drawString(playerNames[i], resultX + cellPad,
							posY + index * (BaseCanvas.fontHeight + (linePad << 1)), Graphics.TOP | Graphics.LEFT);
					graphics.drawString((scores[i] > 0 ? "+" : "") + (useCoinUnit ? coinScores[i] : scores[i]),
							resultX + resultW - cellPad, posY + index * (BaseCanvas.fontHeight + (linePad << 1)),
							Graphics.TOP | Graphics.RIGHT);
					graphics.setColor(13, 18, 198);
					if (index <= 3) {
						graphics.drawLine(resultX, resultY + index * (BaseCanvas.fontHeight + (linePad << 1)) + 1,
								resultX + resultW, resultY + index * (BaseCanvas.fontHeight + (linePad << 1)) + 1);
					}
					index++;
				}
			}
			graphics.drawRect(resultX, resultY, resultW, resultH);
		}
	}

	/**
	 * Places score boxes for the other seats from scores: the right seat at bottom-left under the
	 * panel, the opposite seat centred above it, the left seat at bottom-right.
	 */
	private void layoutScores() {
		scoreSeats[0] = rightSeat;
		scoreSeats[1] = oppositeSeat;
		scoreSeats[2] = leftSeat;
		for (int i = 0; i < scoreTexts.length; i++) {
			scoreTexts[i] = "";
		}
		for (int i = 0; i < scoreSeats.length; i++) {
			if (scores[scoreSeats[i]] > 0) {
				scoreTexts[i] = unitLabel + ":+" + scores[scoreSeats[i]];
			} else {
				scoreTexts[i] = unitLabel + ":" + scores[scoreSeats[i]];
			}
			scoreBoxW[i] = BaseCanvas.font.stringWidth(scoreTexts[i]) + (boxPad << 1);
			if (scoreSeats[i] == rightSeat) {
				scoreBoxX[i] = boxPad;
				scoreBoxY[i] = resultY + resultH + BaseCanvas.fontHeight;
			} else if (scoreSeats[i] == oppositeSeat) {
				scoreBoxX[i] = screenWidth - scoreBoxW[i] >> 1;
				scoreBoxY[i] = oppScoreY;
			} else if (scoreSeats[i] == leftSeat) {
				scoreBoxX[i] = screenWidth - boxPad - scoreBoxW[i];
				scoreBoxY[i] = resultY + resultH + BaseCanvas.fontHeight;
			}
			scoreTextX[i] = scoreBoxX[i] + boxPad;
			scoreTextY[i] = scoreBoxY[i] + textBaseline;
		}
	}

	/**
	 * Each box gets the panel shading and a border; positive totals are red, negative black and
	 * zero yellow.
	 */
	private void drawSettleScores() {
		for (int i = 0; i < scoreSeats.length; i++) {
			saveClip(graphics);
			graphics.setClip(scoreBoxX[i], scoreBoxY[i], scoreBoxW[i], scoreBoxH);
			drawTiledImage(graphics, panelPixels, scoreBoxX[i], scoreBoxY[i], scoreBoxW[i], scoreBoxH, PANEL_SHADE_W,
					PANEL_SHADE_H);
			restoreClip(graphics);
			graphics.setColor(13, 18, 198);
			graphics.drawRect(scoreBoxX[i], scoreBoxY[i], scoreBoxW[i], scoreBoxH);
			if (scores[scoreSeats[i]] > 0) {
				graphics.setColor(255, 0, 0);
			} else if (scores[scoreSeats[i]] < 0) {
				graphics.setColor(0, 0, 0);
			} else if (scores[scoreSeats[i]] == 0) {
				graphics.setColor(255, 255, 0);
			}
			graphics.drawString(scoreTexts[i], scoreTextX[i], scoreTextY[i], Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Copies meld counts per screen position and marks each gang as 1 when its source seat equals
	 * its owner; must run after suitFlagsC and suitFlagCount are filled.
	 */
	private void initTileFlags() { // 记录各家的杠是否为暗杠
		myFlagCount = hands[mySeat].flagCount;
		myExtraCount = hands[mySeat].suitFlagCount;
		rightFlagCount = hands[rightSeat].flagCount;
		rightExtraCount = hands[rightSeat].suitFlagCount;
		leftFlagCount = hands[leftSeat].flagCount;
		leftExtraCount = hands[leftSeat].suitFlagCount;
		oppFlagCount = hands[oppositeSeat].flagCount;
		oppExtraCount = hands[oppositeSeat].suitFlagCount;
		totalExtra = myExtraCount + rightExtraCount + leftExtraCount + oppExtraCount;
		for (int i = 0; i < myExtraCount; i++) {
			if (hands[mySeat].suitFlagsC[i] == mySeat) {
				myExposed[i] = 1;
			} else {
				myExposed[i] = 0;
			}
		}
		for (int i = 0; i < rightExtraCount; i++) {
			if (hands[rightSeat].suitFlagsC[i] == rightSeat) {
				rightExposed[i] = 1;
			} else {
				rightExposed[i] = 0;
			}
		}
		for (int i = 0; i < leftExtraCount; i++) {
			if (hands[leftSeat].suitFlagsC[i] == leftSeat) {
				leftExposed[i] = 1;
			} else {
				leftExposed[i] = 0;
			}
		}
		for (int i = 0; i < oppExtraCount; i++) {
			if (hands[oppositeSeat].suitFlagsC[i] == oppositeSeat) {
				oppExposed[i] = 1;
			} else {
				oppExposed[i] = 0;
			}
		}
	}

	protected void onEnter() {
	}

	protected void onLeave() {
	}

	/**
	 * Draws the four players' names and avatars in the corners: the local player bottom-left, the
	 * base class's otherSide top-left, sideIndex top-right, previousSeat bottom-right.
	 */
	protected void drawOverlay() { // 绘制四家的头像与名字
		if (showingPages) {
			return;
		}
		byte seatAIndex = super.side;
		byte seatBIndex = super.otherSide;
		byte seatCIndex = super.sideIndex;
		byte seatDIndex = super.previousSeat;
		graphics.setFont(BaseCanvas.font);
		graphics.setColor(0, 0, 0);
		int markWidth = RoomCanvas.readyImage.getWidth();
		// 自家
		if (mainPlayer != null) {
			String sname = mainPlayer.getTitle();
			graphics.drawString(sname, 0, boardBottom - BaseCanvas.iconSize - BaseCanvas.font.getHeight(),
					Graphics.TOP | Graphics.LEFT);
			// Players with flags 6 are drawn from a 32 by 32 pixel buffer; others from the face
			// sheet, 16 faces per row indexed by getState().
			if (mainPlayer.getFlags() == 6) {
				graphics.drawRGB(pixelBuffers[0], 0, 32, myIconX, myIconY, 32, 32, true);
			} else {
				graphics.drawRegion(RoomCanvas.faceImage, mainPlayer.getState() % 16 * BaseCanvas.iconSize,
						mainPlayer.getState() / 16 * BaseCanvas.iconSize, BaseCanvas.iconSize, BaseCanvas.iconSize,
						0, myIconX, myIconY, Graphics.TOP | Graphics.LEFT);
				// The ready mark appears only before the deal (state -2) and only for seats
				// flagged in seatIsAi.
				if (seatIsAi[seatAIndex] && tdhState == -2) {
					graphics.drawImage(RoomCanvas.readyImage, myIconX + BaseCanvas.iconSize + markWidth, myIconY,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// 下家
		if (playerOne != null) {
			String sname = playerOne.getTitle();
			graphics.drawString(sname, 0, nextIconY + BaseCanvas.iconSize, Graphics.TOP | Graphics.LEFT);
			if (playerOne.getFlags() == 6) {
				graphics.drawRGB(pixelBuffers[1], 0, 32, nextIconX, nextIconY, 32, 32, true);
			} else {
				graphics.drawRegion(RoomCanvas.faceImage, playerOne.getState() % 16 * BaseCanvas.iconSize,
						playerOne.getState() / 16 * BaseCanvas.iconSize, BaseCanvas.iconSize,
						BaseCanvas.iconSize, 0, nextIconX, nextIconY, Graphics.TOP | Graphics.LEFT);
				if (seatIsAi[seatBIndex] && tdhState == -2) {
					graphics.drawImage(RoomCanvas.readyImage, BaseCanvas.iconSize + markWidth, nextIconY,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// 对家
		if (playerTwo != null) {
			String sname = playerTwo.getTitle();
			graphics.drawString(sname, screenWidth - BaseCanvas.font.stringWidth(sname),
					oppositeIconY + BaseCanvas.iconSize, Graphics.TOP | Graphics.LEFT);
			if (playerTwo.getFlags() == 6) {
				graphics.drawRGB(pixelBuffers[2], 0, 32, oppositeIconX, oppositeIconY, 32, 32, true);
			} else {
				graphics.drawRegion(RoomCanvas.faceImage, playerTwo.getState() % 16 * BaseCanvas.iconSize,
						playerTwo.getState() / 16 * BaseCanvas.iconSize, BaseCanvas.iconSize,
						BaseCanvas.iconSize, 0, oppositeIconX, oppositeIconY, Graphics.TOP | Graphics.LEFT);
				if (seatIsAi[seatCIndex] && tdhState == -2) {
					graphics.drawImage(RoomCanvas.readyImage, oppositeIconX - BaseCanvas.iconSize - markWidth,
							oppositeIconY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// 上家
		if (playerThree != null) {
			String sname = playerThree.getTitle();
			graphics.drawString(sname, screenWidth - BaseCanvas.font.stringWidth(sname),
					previousIconY - BaseCanvas.fontHeight, Graphics.TOP | Graphics.LEFT);
			if (playerThree.getFlags() == 6) {
				graphics.drawRGB(pixelBuffers[3], 0, 32, previousIconX, previousIconY, 32, 32, true);
			} else {
				graphics.drawRegion(RoomCanvas.faceImage, playerThree.getState() % 16 * BaseCanvas.iconSize,
						playerThree.getState() / 16 * BaseCanvas.iconSize, BaseCanvas.iconSize,
						BaseCanvas.iconSize, 0, previousIconX, previousIconY, Graphics.TOP | Graphics.LEFT);
				if (seatIsAi[seatDIndex] && tdhState == -2) {
					graphics.drawImage(RoomCanvas.readyImage, previousIconX - BaseCanvas.iconSize, previousIconY,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// drawSprites paints nothing in state -2, so the waiting countdown is drawn here.
		if (timerVisible && tdhState == -2) {
			drawTurnTimer();
		}
	}

	/**
	 * Leaves the table: state 255, the three other players dropped (mainPlayer kept), and every
	 * hand and result array reset so the next round starts clean.
	 */
	protected void returnToMenu() {
		super.returnToMenu();
		gameStarted = false;
		tdhState = 255;
		super.playerOne = null;
		super.playerTwo = null;
		super.playerThree = null;
		for (int i = 0; i < 4; i++) {
			hands[i].resetHand();
			seatResultFlag[i] = 2;
			seatSettled[i] = false;
			seatResultArg[i] = -1;
		}
		System.gc();
	}

	protected void updateState() {
	}

	/**
	 * 根据当前状态设置左右软键
	 */
	protected void updateCommands() {
		setLeftButtonIndex(0);
		setRightButtonIndex(-1);
		// Right button 2 (restart or advance) is offered only when the round is not over and the
		// base state allows it, or once the final scores of a finished round are on screen.
		if (!super.roundOver
				&& (super.gameState == 0 || super.gameState == 2 || tdhState == 1 && showingScores && roundEnded)
				&& super.gameState != 1) {
			setRightButtonIndex(2);
		} else if (super.roundOver) {
			setRightButtonIndex(1);
		}
		// While discarding, the right button becomes 10, which onCommand turns into playing the
		// cursor tile, but only when the local player may act now.
		if (!super.roundOver && tdhState == 2) {
			if (actingSeat == mySeat && awaitingMyAction) {
				setRightButtonIndex(10);
			} else {
				setRightButtonIndex(-1);
			}
		}
		// Review mode overrides everything else with just button 1, which closes the list.
		if (showingPages) {
			setLeftButtonIndex(-1);
			setRightButtonIndex(1);
		}
	}

	/**
	 * Rebuilds the pop-up menu each time; every item id is handled in onKeyPressed.
	 */
	protected void onPlay() {
		resetMenu(); // 清空菜单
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
		// Asking another player to leave is offered only outside the play state 4 and while the
		// round is not over.
		if (!super.roundOver && super.gameState != 4 && super.playerOne != null) {
			addMenuItem("请" + super.playerOne.getTitle() + "离开", 64, false);
		}
		if (!super.roundOver && super.gameState != 4 && super.playerTwo != null) {
			addMenuItem("请" + super.playerTwo.getTitle() + "离开", 65, false);
		}
		if (!super.roundOver && super.gameState != 4 && super.playerThree != null) {
			addMenuItem("请" + super.playerThree.getTitle() + "离开", 66, false);
		}
		addMenuItem("帮助信息", 19, false);
		addMenuItem("系统信息", 48, false);
		if (!super.roundOver && super.gameState == 4 && tdhState != 1) {
			addMenuItem("我要退出", 20, false);
		}
		if (super.roundOver || super.gameState != 4 || tdhState == 1) {
			addMenuItem("返回", 18, false);
		}
		// On small screens, which draw no discards on the table, 回看 opens the paged discard list
		// during play.
		if ((BaseCanvas.screenLevel == 1 || BaseCanvas.screenLevel == 2) && (tdhState == 3 || tdhState == 2)) {
			addMenuItem("回看", 264, false);
		}
		showMenu(0, boardBottom);
	}

	protected void onKeyPressed(int nId) { // 菜单选择
		switch (nId) {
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
			returnToMenu();
			break;
		case 64:
			if (super.playerOne != null) {
				// The leave request passes the player's getLevel() value to the network manager.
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
		case 264:
			enterPagedView();
			updateCommands();
			repaint();
			serviceRepaints();
			break;
		default:
			break;
		}
	}

	private void enterPagedView() {
		showingPages = true;
		pageIndex = 0;
	}

	/**
	 * List rows are numbered across all pages: row / blockSize is the seat and row % blockSize ==
	 * 0 is its name row. With 11 tiles per row and blockSize 4, row 6 is seat 1, sub-row 2, slots
	 * 12 to 22.
	 */
	private void drawDiscardList() {
		// 显示：已出牌 标题
		graphics.setColor(255, 0, 0);
		graphics.drawString(DISCARDED_TITLE, screenWidth - gameFont.stringWidth(DISCARDED_TITLE) >> 1,
				gameFont.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
		int row = rowsPerPage * pageIndex;
		// Stops at the end of the page or at the last row, whichever comes first.
		for (int line = 0; line < totalRows - rowsPerPage * pageIndex && line < rowsPerPage; line++) {
			if (row % blockSize == 0) { // 每个玩家的第一行画名字
				graphics.drawString(playerNames[row / blockSize], smallCardW >> 1,
						(gameFont.getHeight() << 1) + line * listRowH + listTextY, Graphics.TOP | Graphics.LEFT);
			} else {
				int tileTop = tilesPerRow * (row % blockSize - 1) + 1;
				for (int j = 1; j <= tilesPerRow
						&& j <= hands[row / blockSize].tileSlots[0] - tilesPerRow * (row % blockSize - 1); j++) {
					graphics.drawRegion(bigCardSheet, hands[row / blockSize].tileSlots[tileTop] % 9 * bigCardW,
							hands[row / blockSize].tileSlots[tileTop] / 9 * bigCardH + bigLift, bigCardW,
							bigCardH - bigLift, 0, (bigCardW >> 1) + bigCardW * (j - 1),
							(gameFont.getHeight() << 1) + line * listRowH + listTileY, Graphics.TOP | Graphics.LEFT);
					tileTop++;
				}
			}
			row++;
		}
	}

	/**
	 * Only when all three other seats report flags 4 and the local player neither 4 nor 5 does the
	 * waiting countdown start; run then returns to the menu after 25 ticks.
	 */
	protected void checkCanStart() {
		allAiSeats = false;
		if (super.playerOne != null && super.playerOne.getFlags() == 4 && super.playerTwo != null
				&& super.playerTwo.getFlags() == 4 && super.playerThree != null
				&& super.playerThree.getFlags() == 4 && super.mainPlayer != null
				&& super.mainPlayer.getFlags() != 4 && super.mainPlayer.getFlags() != 5) {
			allAiSeats = true;
			notifyTask();
			timerVisible = true;
			startTaskThread();
		}
	}

	/**
	 * Key 1 is the left soft key and key 2 the right; the handler acts on the button index
	 * updateCommands assigned, and any other case falls through to onCommand.
	 */
	protected void onButtonPressed(int key) {
		if (key == 1 && leftButtonIndex == 0) {
			onPlay();
			return;
		}
		if (key == 2 && rightButtonIndex == 0) {
			onPlay();
			return;
		}
		if (key == 1 && leftButtonIndex == 2) {
			advanceState();
			return;
		}
		if (key == 2 && rightButtonIndex == 2) {
			// Restarting from the round-over view: updateFrame resets the table (gameStarted was
			// cleared by the round-over packet), then the base class advances.
			if (tdhState == 1) {
				updateFrame();
				super.gameState = 2;
				advanceState();
				serviceRepaints();
			} else {
				advanceState();
			}
			return;
		}
		if (key == 1 && leftButtonIndex == 1) {
			returnToMenu();
			return;
		}
		if (key == 2 && rightButtonIndex == 1) {
			if (showingPages) {
				showingPages = false;
				updateCommands();
				repaint();
				serviceRepaints();
			} else {
				returnToMenu();
			}
			return;
		}
		onCommand(key);
	}

	protected void onCommand(int key) {
		if (key == 2 && rightButtonIndex == 10) {
			playCard((byte) handCursor);
		}
	}

	/**
	 * The review list takes paging keys first: -2 next page and -1 previous, both wrapping;
	 * otherwise keys go to the handler for the current phase.
	 */
	protected void onSpecialKey(int keyCode) {
		MIDletTdh.logLine("onGameKeyPressed,tdhState =" + tdhState);
		if (showingPages) {
			int before = this.pageIndex;
			switch (keyCode) {
			case -2:
				this.pageIndex++;
				if (this.pageIndex >= pageCount) {
					this.pageIndex = 0;
				}
				break;
			case -1:
				this.pageIndex--;
				if (this.pageIndex < 0) {
					this.pageIndex = pageCount - 1;
				}
				break;
			default:
				break;
			}
			// No repaint when the page did not change, e.g. with a single page.
			if (before == this.pageIndex) {
				return;
			}
			repaint();
			serviceRepaints();
			return;
		}
		switch (tdhState) {
		case -1:
			handleHorseKey(keyCode);
			break;
		case 1:
			handleResultKey(keyCode);
			break;
		case 2:
		case 3:
			handlePlayingKey(keyCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the dealer can pick horses: -5 picks the slot under the cursor, -4 and -3 move right
	 * and left, skipping picked slots with wrap-around.
	 */
	private void handleHorseKey(int keyCode) {
		if (mySeat != dealerSeat) {
			return;
		}
		switch (keyCode) {
		case -5:
			// A pick is only accepted while picks remain and before tick 8, otherwise the key does
			// nothing and no repaint happens.
			if (chosenHorseCount < horseOptions[0] && tick < 8) {
				MIDletTdh.gameSession.sendDiscard((byte) horseCursor);
				chosenHorses[chosenHorseCount] = (byte) horseCursor;
				chosenHorseCount++;
				if (chosenHorseCount >= horseOptions[0]) {
					tick = 8; // 已经选完马，触发结算
					break;
				}
				// Cursor loops always end because at most four of the eight slots are ever picked.
				do {
					horseCursor++;
					if (horseCursor >= 8) {
						horseCursor = 0;
					}
				} while (isHorseChosen(horseCursor));
				break;
			}
			return;
		case -4:
			do {
				horseCursor++;
				if (horseCursor >= 8) {
					horseCursor = 0;
				}
			} while (isHorseChosen(horseCursor));
			break;
		case -3:
			do {
				horseCursor--;
				if (horseCursor < 0) {
					horseCursor = 7;
				}
			} while (isHorseChosen(horseCursor));
			break;
		default:
			break;
		}
		repaint();
		serviceRepaints();
	}

	private boolean isHorseChosen(int slot) {
		for (int i = 0; i < chosenHorseCount; i++) {
			if (chosenHorses[i] == slot) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pages through hu result entries while scores are shown: -2 forward, -1 back, both wrapping;
	 * with one page the step is unchanged and no repaint happens.
	 */
	private void handleResultKey(int gameAction) {
		if (showingScores) {
			int oldStep = this.resultPageStep;
			switch (gameAction) {
			case -2:
				this.resultPageStep++;
				this.resultPageStep %= resultPages;
				if (this.resultPageStep == oldStep) {
					return;
				}
				repaint();
				serviceRepaints();
				break;
			case -1:
				this.resultPageStep--;
				if (this.resultPageStep < 0) {
					this.resultPageStep = resultPages - 1;
				}
				if (this.resultPageStep == oldStep) {
					return;
				}
				repaint();
				serviceRepaints();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts the deal animation with half-second ticks; notifyTask then startTaskThread restarts
	 * the count at tick 0.
	 */
	private void beginDeal() {
		tdhState = 0;
		tick = 0;
		setWaitMillis(500);
		notifyTask();
		startTaskThread();
	}

	/**
	 * Builds the call menu in a fixed order: hu, peng on lastCardValue, one gang row per gang
	 * tile, and cancel last. Hu plus two gangs gives 4 rows; the gang loop keeps one row free so
	 * cancel always fits.
	 */
	private void buildActionMenu() {
		actionCount = 0;
		actionCursor = 0;
		if (horseFlags[0] == 1) {
			actionHu = true;
			actionOptions[actionCount][0] = 0;
			actionCount++;
		} else {
			actionHu = false;
		}
		if (horseFlags[1] == 1) {
			actionPengOn = true;
			pengTile = lastCardValue;
			actionOptions[actionCount][0] = 1;
			actionOptions[actionCount][1] = (byte) pengTile;
			actionCount++;
		} else {
			actionPengOn = false;
		}
		if (horseFlags[2] == 1) {
			actionGangOn = true;
			for (int i = 0; i < gangCount && i < gangTiles.length && actionCount < actionOptions.length - 1; i++) {
				actionOptions[actionCount][0] = 2;
				actionOptions[actionCount][1] = gangTiles[i];
				actionCount++;
			}
		} else {
			actionGangOn = false;
		}
		actionOptions[actionCount][0] = 3; // 最后一项总是取消
		actionCount++;
		// The menu sits one pixel above the hand, its height one row per option.
		menuH = actionRowH * actionCount;
		menuY = bottomRowY - menuH - 1;
		menuRowOffsetA = actionRowH - (smallCardH - smallLift) >> 1;
		// The finger is drawn rotated (transform 6), so its width is its vertical size when
		// centring it in a row.
		menuBobOffset = actionRowH - fingerWidth >> 1;
	}

	private void drawActionMenu() {
		graphics.setColor(100, 225, 0);
		saveClip(graphics);
		graphics.setClip(resultPanelX, menuY, resultPanelW, menuH);
		drawTiledImage(graphics, panelPixels, resultPanelX, menuY, resultPanelW, menuH, PANEL_SHADE_W, PANEL_SHADE_H);
		restoreClip(graphics);
		graphics.setFont(gameFont);
		graphics.setColor(0, 0, 0);
		for (int i = 0; i < actionCount; i++) {
			if (actionOptions[i][0] == 0) {
				graphics.drawString("胡", menuTextX, menuY + actionRowH * i + resultTextPadY, Graphics.TOP | Graphics.LEFT);
			} else if (actionOptions[i][0] == 1) {
				for (int j = 0; j < 3; j++) {
					// Menu icons skip the top smallLift rows of each tile cell, matching the row
					// height.
					graphics.drawRegion(smallCardSheet, smallCardW * (pengTile % 9), smallCardH * (pengTile / 9) + smallLift,
							smallCardW, smallCardH - smallLift, 0, menuIconX + j * smallCardW,
							menuY + i * actionRowH + menuRowOffsetA, Graphics.TOP | Graphics.LEFT);
				}
				graphics.drawString("碰", menuTextX, menuY + i * actionRowH + resultTextPadY, Graphics.TOP | Graphics.LEFT);
			} else if (actionOptions[i][0] == 2) {
				for (int j = 0; j < 4; j++) {
					graphics.drawRegion(smallCardSheet, smallCardW * (actionOptions[i][1] % 9),
							smallCardH * (actionOptions[i][1] / 9) + smallLift, smallCardW, smallCardH - smallLift, 0,
							menuIconX + j * smallCardW, menuY + i * actionRowH + menuRowOffsetA,
							Graphics.TOP | Graphics.LEFT);
				}
				graphics.drawString("杠", menuTextX, menuY + i * actionRowH + resultTextPadY, Graphics.TOP | Graphics.LEFT);
			} else if (actionOptions[i][0] == 3) {
				graphics.drawString("取消", resultPanelX + (resultPanelW >> 1), menuY + actionRowH * i + resultTextPadY,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
		graphics.setColor(255, 0, 0);
		graphics.drawRoundRect(resultPanelX, menuY, resultPanelW, menuH, 3, 3);
		graphics.drawRegion(fingerImage, 0, 0, fingerWidth, fingerHeight, 6, resultPanelX - fingerHeight,
				menuY + actionCursor * actionRowH + menuBobOffset, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Moves the hand cursor or menu cursor for direction keys and confirms with -5 or 53;
	 * afterwards it repaints only the finger strip for menu moves, only the hand row for hand
	 * moves, and the whole screen after a confirm.
	 */
	private void handlePlayingKey(int gameAction) {
		boolean changed = true;
		boolean menuAction = false;
		switch (gameAction) {
		case -5:
		case 53: // 决定
			changed = false;
			if (actionMenuOpen) {
				executeAction(actionCursor);
				break;
			}
			if (cursorActive && awaitingMyAction) {
				playCard((byte) handCursor);
				break;
			}
			return;
		case -4:
		case 54: // 向右
			if (actionMenuOpen) {
				return;
			}
			if (!cursorActive) {
				return;
			}
			// With a drawn tile, moving right past the last hand tile jumps to 13 and past 13
			// wraps to 0; with 10 tiles, 9 goes to 13 and 13 goes to 0. Without one, the index
			// wraps modulo the hand size.
			handCursor++;
			if (hasDrawnTile) {
				if (handCursor >= hands[mySeat].countTiles()) {
					if (handCursor > 13) {
						handCursor = 0;
						break;
					}
					if (handCursor >= hands[mySeat].countTiles()) {
						handCursor = 13;
					}
				}
				break;
			}
			handCursor %= hands[mySeat].countTiles();
			break;
		case -3:
		case 52: // 向左
			if (actionMenuOpen) {
				return;
			}
			if (!cursorActive) {
				return;
			}
			// Moving left mirrors it: 13 goes to the last hand tile and 0 goes to 13.
			if (hasDrawnTile) {
				if (handCursor == 13) {
					handCursor = hands[mySeat].countTiles() - 1;
					break;
				}
				if (handCursor == 0) {
					handCursor = 13;
					break;
				}
				handCursor--;
				break;
			}
			handCursor--;
			if (handCursor < 0) {
				handCursor = hands[mySeat].countTiles() - 1;
			}
			break;
		// Down moves the menu cursor or, outside the menu, lowers the hand selection.
		case -2:
		case 56: // 向下
			if (actionMenuOpen) {
				menuAction = true;
				actionCursor++;
				actionCursor %= actionCount;
				break;
			}
			if (cursorActive) {
				cursorActive = false;
			}
			break;
		case -1:
		// Up moves the menu cursor or, outside the menu, raises the selection onto the drawn tile
		// if there is one, else onto the first tile.
		case 50: // 向上
			if (actionMenuOpen) {
				menuAction = true;
				actionCursor--;
				if (actionCursor < 0) {
					actionCursor = actionCount - 1;
				}
				break;
			}
			if (!cursorActive) {
				cursorActive = true;
			}
			if (hasDrawnTile) {
				handCursor = 13;
				break;
			}
			handCursor = 0;
			break;
		default:
			break;
		}
		MIDletTdh.logLine("cur_my_pai = " + handCursor);
		if (changed && menuAction) {
			repaint(resultPanelX - fingerHeight, menuY - Math.abs(menuBobOffset), fingerHeight,
					menuH + (Math.abs(menuBobOffset) << 1));
		} else if (changed && !menuAction) {
			repaint(bottomRowX, bottomRowY - bigLift, bottomRowSpan, bigCardH + bigLift);
		} else {
			repaint();
		}
		serviceRepaints();
	}

	/**
	 * Sends the chosen option's message; hu also pauses the timer thread through notifyTask. The
	 * menu closes whatever was chosen.
	 */
	private void executeAction(int index) {
		if (actionOptions[index][0] == 0) {
			MIDletTdh.gameSession.sendPass();
			notifyTask();
		} else if (actionOptions[index][0] == 1) {
			MIDletTdh.gameSession.sendTouchTile();
		} else if (actionOptions[index][0] == 2) {
			MIDletTdh.gameSession.sendGangTile(actionOptions[index][1]);
		} else if (actionOptions[index][0] == 3) {
			MIDletTdh.gameSession.sendCancelAction();
		}
		actionMenuOpen = false;
	}

	/**
	 * Discard used by the timeout: the selected tile, else the drawn tile at 13, else the last
	 * hand tile; state changes and the send happen only when the removed value is a valid tile
	 * 0..33.
	 */
	private synchronized void submitDiscard() {
		// 从手牌删除要打出的牌
		byte[] cbOutCard = new byte[2];
		if (cursorActive) {
			cbOutCard[0] = (byte) hands[mySeat].removeTile(handCursor);
			cbOutCard[1] = (byte) handCursor;
		} else if (hasDrawnTile) { // 摸进来的牌
			cbOutCard[0] = (byte) hands[mySeat].removeTile(13);
			cbOutCard[1] = 13;
		} else { // 最后一张
			cbOutCard[0] = (byte) hands[mySeat].removeTile(hands[mySeat].seatIndex - 1);
			cbOutCard[1] = (byte) (hands[mySeat].seatIndex - 1);
		}
		if (cbOutCard[0] >= 0 && cbOutCard[0] <= 33) {
			cursorActive = false;
			actionSeat = mySeat;
			actionTile = cbOutCard[0];
			showingDiscard = true;
			awaitingMyAction = false;
			notifyTask();
			updateCommands();
			hands[mySeat].flattenTiles();
			repaint();
			serviceRepaints();
			// 发送消息给server
			MIDletTdh.gameSession.sendPlayTile(cbOutCard);
		}
	}

	/**
	 * Plays hand index 0..12 or 13 for the drawn tile; playing from the hand while holding a drawn
	 * tile moves the drawn tile into the hand first, and the drawn flag is cleared in every case.
	 */
	private synchronized void playCard(byte optionType) {
		if (optionType >= 0 && optionType <= 13) {
			byte[] cbOutCard = new byte[2];
			cbOutCard[0] = (byte) hands[mySeat].removeTile(optionType);
			cbOutCard[1] = optionType;
			// 记录打出的牌，用于显示
			actionSeat = mySeat;
			actionTile = cbOutCard[0];
			showingDiscard = true;
			if (hands[mySeat].lastTile != -1 && optionType < 13) {
				byte drawTemp = hands[mySeat].lastTile;
				hands[mySeat].insertTile(drawTemp);
			}
			hasDrawnTile = false;
			// Only a valid tile value 0..33 clears the selection, pauses the timer, refreshes
			// commands and is sent; otherwise the value is just logged.
			if (cbOutCard[0] >= 0 && cbOutCard[0] <= 33) {
				cursorActive = false;
				awaitingMyAction = false;
				notifyTask();
				updateCommands();
				hands[mySeat].flattenTiles();
				repaint();
				serviceRepaints();
				// 发送消息给server
				MIDletTdh.gameSession.sendPlayTile(cbOutCard);
				return;
			}
			MIDletTdh.logLine(" CGameView::CuPai(int index) cbOutCard=" + cbOutCard[0]);
			return;
		}
		MIDletTdh.logLine("CGameView::CuPai(int index) error");
	}

	/**
	 * Derives the other screen positions from the local seat: right is +1, opposite +2, left -1,
	 * all modulo 4, so seat 3 gives right 0, opposite 1, left 2. Also writes the base class's seat
	 * bytes that playerAtSeat and drawOverlay read.
	 */
	public void setSide(byte seat) {
		this.mySeat = seat;
		rightSeat = (this.mySeat + 1) % 4;
		oppositeSeat = ((this.mySeat + 1) % 4 + 1) % 4;
		leftSeat = this.mySeat > 0 ? this.mySeat - 1 : 3;
		super.side = (byte) this.mySeat;
		super.otherSide = (byte) rightSeat;
		super.sideIndex = (byte) oppositeSeat;
		super.previousSeat = (byte) leftSeat;
	}

	/**
	 * Fetches the four seat players from the room screen and marks seats whose players report
	 * flags 4; in the round-over state it skips the command refresh and repaint.
	 */
	public void initPlayers() {
		super.mainPlayer = MainMidlet.roomScreen.getSeatPlayer(roomId, super.side);
		super.playerOne = MainMidlet.roomScreen.getSeatPlayer(roomId, super.otherSide);
		super.playerTwo = MainMidlet.roomScreen.getSeatPlayer(roomId, super.sideIndex);
		super.playerThree = MainMidlet.roomScreen.getSeatPlayer(roomId, super.previousSeat);
		if (super.mainPlayer != null && super.mainPlayer.getFlags() == 4) {
			seatIsAi[super.side] = true;
		} else {
			seatIsAi[super.side] = false;
		}
		if (super.playerOne != null && super.playerOne.getFlags() == 4) {
			seatIsAi[super.otherSide] = true;
		} else {
			seatIsAi[super.otherSide] = false;
		}
		if (super.playerTwo != null && super.playerTwo.getFlags() == 4) {
			seatIsAi[super.sideIndex] = true;
		} else {
			seatIsAi[super.sideIndex] = false;
		}
		if (super.playerThree != null && super.playerThree.getFlags() == 4) {
			seatIsAi[super.previousSeat] = true;
		} else {
			seatIsAi[super.previousSeat] = false;
		}
		checkCanStart();
		if (tdhState == 1) {
			return;
		}
		updateCommands();
		repaint();
	}

	/**
	 * Maps an absolute seat to its player through the base class's seat bytes, or null when no
	 * position matches.
	 */
	private TransferStats playerAtSeat(int seatIndex) {
		if (seatIndex == super.side) {
			return super.mainPlayer;
		}
		if (seatIndex == super.otherSide) {
			return super.playerOne;
		}
		if (seatIndex == super.sideIndex) {
			return super.playerTwo;
		}
		if (seatIndex == super.previousSeat) {
			return super.playerThree;
		}
		return null;
	}

	/**
	 * Parses one state packet into hands and phase flags. It first blocks on monitor while horse
	 * choosing or dealing runs, until the timer thread moves tdhState on and calls notifyAll, so
	 * those phases cannot be overwritten mid-animation.
	 */
	protected synchronized void applyServerUpdate(byte[] stateBuf, boolean first) {
		if (tdhState == -1 || tdhState == 0) {
			synchronized (monitor) {
				while (tdhState == -1 || tdhState == 0) {
					try {
						monitor.wait();
					} catch (Exception e) {
					}
				}
			}
		}
		// The first packet after a reset only switches the base state and pauses the timer; it is
		// parsed further only when the base round is already over.
		if (waitingForFirstSync) {
			waitingForFirstSync = false;
			super.gameState = 4;
			notifyTask();
			if (!super.roundOver) {
				return;
			}
		}
		// Layout after the 4-byte header: state, drawn flag, dealer, horse count, initial and
		// extra flags, acting seat, then per seat 4 peng tiles, peng count, 4 unnamed bytes, 4
		// gang tiles, 4 gang sources, 4 gang flags and gang count.
		int offset = 0;
		offset += 4; // 跳过消息头
		if (first) {
			// The first packet's state is kept in nextState for after the deal; later packets set
			// tdhState directly.
			nextState = stateBuf[offset++];
			for (int i = 0; i < playerNames.length; i++) {
				if (playerAtSeat(i) != null) {
					playerNames[i] = playerAtSeat(i).getTitle();
				}
				if (playerNames[i] != null && playerNames[i].length() > 8) {
					playerNames[i] = playerNames[i].substring(0, 8) + "..";
				}
			}
		} else {
			tdhState = stateBuf[offset++];
		}
		hasDrawnTile = stateBuf[offset++] != 0;
		dealerSeat = stateBuf[offset++];
		MIDletTdh.assertTrue(dealerSeat >= 0 && dealerSeat <= 3, "庄家的id为错误值!");
		horseOptions[0] = stateBuf[offset++];
		if (horseOptions[0] < 0 || horseOptions[0] > chosenHorses.length) {
			horseOptions[0] = 0;
		}
		isInitialState = stateBuf[offset++] != 0;
		hasExtraInfo = stateBuf[offset++] != 0;
		actingSeat = stateBuf[offset++];
		for (int i = 0; i < 4; i++) {
			System.arraycopy(stateBuf, offset, hands[i].suitFlagsA, 0, 4);
			offset += 4;
			hands[i].flagCount = stateBuf[offset];
			// Both meld counts are clamped to their array sizes so the draw loops cannot index
			// past the 4-entry meld arrays.
			if (hands[i].flagCount < 0 || hands[i].flagCount > hands[i].suitFlagsA.length) {
				hands[i].flagCount = 0;
			}
			offset++;
			System.arraycopy(stateBuf, offset, hands[i].suitFlagsD, 0, 4);
			offset += 4;
			System.arraycopy(stateBuf, offset, hands[i].suitFlagsB, 0, 4);
			offset += 4;
			System.arraycopy(stateBuf, offset, hands[i].suitFlagsC, 0, 4);
			offset += 4;
			System.arraycopy(stateBuf, offset, hands[i].extraFlags, 0, 4);
			offset += 4;
			hands[i].suitFlagCount = stateBuf[offset];
			if (hands[i].suitFlagCount < 0 || hands[i].suitFlagCount > hands[i].suitFlagsB.length) {
				hands[i].suitFlagCount = 0;
			}
			offset++;
		}
		initTileFlags();
		for (int i = 0; i < 4; i++) {
			// Next come 35 discard bytes per seat (count plus slots), 4 hand counts, a flag, and
			// 15 tile-count bytes per row of the local hand.
			System.arraycopy(stateBuf, offset, hands[i].tileSlots, 0, 35);
			offset += 35;
		}
		for (int i = 0; i < 4; i++) {
			hands[i].seatIndex = stateBuf[offset++];
			MIDletTdh.assertTrue(hands[i].seatIndex > 0 && hands[i].seatIndex <= 14,
					"玩家" + i + "手上的牌的数量不对！=" + hands[i].seatIndex);
		}
		lastRoundFlag = stateBuf[offset++] != 0;
		for (int i = 0; i < hands[mySeat].tileCounts.length; i++) {
			System.arraycopy(stateBuf, offset, hands[mySeat].tileCounts[i], 0, 15);
			offset += 15;
		}
		hands[mySeat].flattenTiles();
		// The wall count is read unsigned, so values above 127 are not negative.
		wallLeft = stateBuf[offset++] & 0xff;
		for (int i = 0; i < 4; i++) {
			seatDeclined[i] = stateBuf[offset++] != 0;
		}
		callerSeat = stateBuf[offset++];
		callPending = stateBuf[offset++] != 0;
		// The drawn-tile byte is present only when the local player is acting, so every later
		// offset shifts by one on that player's turn.
		if (actingSeat == mySeat) {
			hands[mySeat].lastTile = stateBuf[offset++];
		}
		lastCardValue = stateBuf[offset++];
		huFlag = stateBuf[offset++] != 0;
		selfDrawFlag = stateBuf[offset++] != 0;
		gangFlag = stateBuf[offset++] != 0;
		pengFlag = stateBuf[offset++] != 0;
		gangSeat = stateBuf[offset++];
		pengSeat = stateBuf[offset++];
		timerVisible = true;
		// 一局刚开始：先发牌或选马
		if (isInitialState && !super.roundOver) {
			// A new round: when its next state is the call menu for the local player, the option
			// flags and any gang tiles follow; then it goes to horse choosing if horseBuy is set,
			// else straight to dealing.
			timerVisible = false;
			if ((first ? nextState : tdhState) == 3 && actingSeat == mySeat) {
				System.arraycopy(stateBuf, offset, horseFlags, 0, 3);
				offset += 3;
				if (horseFlags[2] == 1) {
					gangCount = stateBuf[offset++];
					System.arraycopy(stateBuf, offset, gangTiles, 0, 4);
					offset += 4;
				}
			}
			if (horseBuy) {
				// Clearing picks to -1 keeps a previous round's slots from being treated as
				// picked.
				chosenHorseCount = 0;
				for (int i = 0; i < 4; i++) {
					chosenHorses[i] = -1;
				}
				if (dealerSeat == mySeat) {
					dealerChoosing = true;
				}
				tdhState = -1;
				focusSeat = dealerSeat;
				if (mySeat == dealerSeat) {
					horsePrompt = "请选择" + horseOptions[0] + "个马";
				} else {
					horsePrompt = "请等待庄家选择马:";
				}
				notifyTask();
				startTaskThread();
			} else {
				tdhState = 0;
				tick = 0;
				notifyTask();
				startTaskThread();
			}
			return;
		}
		// An acting seat outside 0..3 would index past hands, so such packets stop here during
		// play.
		if ((tdhState == 2 || tdhState == 3) && (actingSeat < 0 || actingSeat >= MAX_SEATS)) {
			return;
		}
		if (tdhState == 2 || tdhState == 3) {
			// Another seat's call is pending and the local player has not declined: show that
			// seat's discard badge, restart the timer and skip the rest of the packet.
			int extraSlot = hands[actingSeat].suitFlagCount;
			if (callPending && (pengFlag || gangFlag && extraSlot > 0 && hands[actingSeat].extraFlags[extraSlot - 1] == 1)
					&& !seatDeclined[mySeat] && callerSeat != 255) {
				if (callerSeat == rightSeat) {
					focusSeat = rightSeat;
					actionSeat = rightSeat;
				}
				if (callerSeat == leftSeat) {
					focusSeat = leftSeat;
					actionSeat = leftSeat;
				}
				if (callerSeat == oppositeSeat) {
					focusSeat = oppositeSeat;
					actionSeat = oppositeSeat;
				}
				showingDiscard = true;
				actionTile = lastCardValue;
				notifyTask();
				startTaskThread();
				return;
			}
		}
		if (tdhState == 2) {
			// A discard packet carries one more byte, whether the last discard is shown.
			showingDiscard = stateBuf[offset++] != 0;
			if (actingSeat == mySeat) { // 轮到我打牌
				focusSeat = mySeat;
				if (!super.roundOver) {
					awaitingMyAction = true;
					updateCommands();
				}
				// After a draw, the selection starts on the drawn tile; otherwise it starts on the
				// last hand tile, unless a selection already exists.
				if (hands[actingSeat].lastTile != -1) { // 有摸上来的牌
					actionSeat = rightSeat;
					actionTile = lastCardValue;
					showingCallBadges = false;
					if (!cursorActive) {
						cursorActive = true;
						handCursor = 13;
					}
				} else if (!cursorActive) {
					cursorActive = true;
					handCursor = hands[mySeat].countTiles() - 1;
				}
				if (pengFlag || gangFlag) {
					actionSeat = mySeat;
					showingDiscard = false;
					showingCallBadges = true;
				}
				if (resumeNext) {
					tick = 20;
					awaitingMyAction = true;
					resumeNext = false;
				} else {
					tick = 0;
				}
			} else { // 轮到别人打牌
				// On another seat's turn, focus follows the acting seat and the badge follows the
				// caller, unless peng or gang text badges take precedence.
				awaitingMyAction = false;
				if (actingSeat == rightSeat) {
					focusSeat = rightSeat;
				}
				if (actingSeat == leftSeat) {
					focusSeat = leftSeat;
				}
				if (actingSeat == oppositeSeat) {
					focusSeat = oppositeSeat;
				}
				if (callerSeat != 255) {
					actionTile = lastCardValue;
					showingDiscard = true;
					showingCallBadges = false;
					if (callerSeat == rightSeat) {
						actionSeat = rightSeat;
					}
					if (callerSeat == leftSeat) {
						actionSeat = leftSeat;
					}
					if (callerSeat == oppositeSeat) {
						actionSeat = oppositeSeat;
					}
					if (callerSeat == mySeat) {
						actionSeat = mySeat;
					}
				}
				if (pengFlag || gangFlag) {
					showingDiscard = false;
					showingCallBadges = true;
				}
				tick = 0;
			}
			notifyTask();
			startTaskThread();
		}
		// Call-menu packets carry three option flags and a next seat; when any option is set, a
		// fresh last tile and possibly a gang count with four gang tiles follow.
		if (tdhState == 3) {
			awaitingMyAction = false;
			System.arraycopy(stateBuf, offset, horseFlags, 0, 3);
			offset += 3;
			printBytes(horseFlags);
			nextSeat = stateBuf[offset++];
			actionTile = lastCardValue;
			// With no options for the local player only focus and badges change; a valid next seat
			// just moves focus and returns before the timer is restarted.
			if (horseFlags[0] != 1 && horseFlags[1] != 1 && horseFlags[2] != 1) {
				actionMenuOpen = false;
				if (actingSeat == mySeat) {
					showingDiscard = true;
					focusSeat = leftSeat;
					actionSeat = mySeat;
					if (selfDrawFlag) {
						focusSeat = mySeat;
						actionSeat = mySeat;
						showingDiscard = false;
						showingCallBadges = true;
					}
				} else {
					if (nextSeat != -1) {
						showingDiscard = false;
						if (nextSeat == rightSeat) {
							focusSeat = rightSeat;
						}
						if (nextSeat == leftSeat) {
							focusSeat = leftSeat;
						}
						if (nextSeat == oppositeSeat) {
							focusSeat = oppositeSeat;
						}
						return;
					}
					if (actingSeat == rightSeat) {
						focusSeat = rightSeat;
						actionSeat = oppositeSeat;
					}
					if (actingSeat == leftSeat) {
						focusSeat = leftSeat;
						actionSeat = mySeat;
					}
					if (actingSeat == oppositeSeat) {
						focusSeat = oppositeSeat;
						actionSeat = leftSeat;
					}
					showingDiscard = true;
					showingCallBadges = false;
					if (pengFlag || gangFlag) {
						showingDiscard = false;
						showingCallBadges = true;
					}
				}
			} else { // 我可以胡、碰或杠
				// The local player can act: the menu opens unless the round is over, and
				// resumeNext is set when the call happens on the local player's own turn.
				focusSeat = mySeat;
				if (!super.roundOver) {
					actionMenuOpen = true;
				}
				lastCardValue = stateBuf[offset++];
				actionTile = lastCardValue;
				if (actingSeat != mySeat) {
					showingDiscard = true;
					showingCallBadges = false;
					if (actingSeat == rightSeat) {
						actionSeat = rightSeat;
					}
					if (actingSeat == leftSeat) {
						actionSeat = leftSeat;
					}
					if (actingSeat == oppositeSeat) {
						actionSeat = oppositeSeat;
					}
				} else {
					showingDiscard = true;
					showingCallBadges = false;
					actionSeat = rightSeat;
					if (pengFlag || gangFlag) {
						showingDiscard = false;
						showingCallBadges = true;
					}
				}
				if (pengFlag || gangFlag) {
					showingDiscard = false;
					showingCallBadges = true;
				}
				if (horseFlags[2] == 1) {
					gangCount = stateBuf[offset++];
					System.arraycopy(stateBuf, offset, gangTiles, 0, 4);
					offset += 4;
				}
				if (actingSeat == mySeat) {
					resumeNext = true;
				}
				buildActionMenu();
			}
			notifyTask();
			startTaskThread();
		}
		// Round over: every play flag is cleared, then the result type, every seat's tile counts
		// and last tiles are read, followed by a tail that depends on the type.
		if (tdhState == 1) {
			System.out.println("over");
			showingDiscard = false;
			showingCallBadges = false;
			timerVisible = false;
			actionMenuOpen = false;
			dealerChoosing = false;
			awaitingMyAction = false;
			gangFlag = false;
			pengFlag = false;
			showingPages = false;
			gameStarted = false;
			resultType = stateBuf[offset++];
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < hands[i].tileCounts.length; j++) {
					System.arraycopy(stateBuf, offset, hands[i].tileCounts[j], 0, 15);
					offset += 15;
				}
				hands[i].flattenTiles();
			}
			for (int i = 0; i < 4; i++) {
				hands[i].lastTile = stateBuf[offset++];
			}
			// Hu tail: four bytes each of settled, flag, arg, kind and horse card, the last tile,
			// 64 skipped bytes per seat, coins and taxes when useCoinUnit, four 4-byte scores, and
			// five horse bytes when horseBuy.
			if (resultType == 2) { // 有人胡牌
				for (int i = 0; i < 4; i++) {
					seatSettled[i] = stateBuf[offset++] != 0;
				}
				for (int i = 0; i < 4; i++) {
					seatResultFlag[i] = stateBuf[offset++];
				}
				for (int i = 0; i < 4; i++) {
					seatResultArg[i] = stateBuf[offset++];
				}
				for (int i = 0; i < 4; i++) {
					seatResultKind[i] = stateBuf[offset++];
				}
				for (int i = 0; i < 4; i++) {
					horseCards[i] = stateBuf[offset++];
				}
				lastCardValue = stateBuf[offset++];
				for (int i = 0; i < 4; i++) {
					offset += 64;
				}
				if (useCoinUnit) {
					for (int i = 0; i < 4; i++) {
						coinScores[i] = Utils.readInt(stateBuf, offset);
						offset += 4;
					}
					for (int i = 0; i < 4; i++) {
						taxes[i] = Utils.readInt(stateBuf, offset);
						offset += 4;
					}
				}
				for (int i = 0; i < 4; i++) {
					scores[i] = Utils.readInt(stateBuf, offset);
					offset += 4;
				}
				if (horseBuy) {
					System.arraycopy(stateBuf, offset, horseOptions, 0, 5);
					offset += 5;
					if (horseOptions[0] < 0 || horseOptions[0] > chosenHorses.length) {
						horseOptions[0] = 0;
					}
				}
				// Only the first settled seat decides: kind 0 or 3 copies its horse card into that
				// seat's last tile, any other kind does not.
				for (int i = 0; i < 4; i++) {
					if (seatSettled[i] && (seatResultKind[i] == 0 || seatResultKind[i] == 3)) {
						autoDiscard = true;
						autoSeat = i;
						hands[i].lastTile = horseCards[i];
						break;
					}
					if (seatSettled[i] && seatResultKind[i] != 0) {
						autoDiscard = false;
						break;
					}
				}
				settling = true;
				revealingHorses = false;
				showingScores = false;
				layoutResult();
				// With a call still pending, the caller's discard is shown first; run's
				// callPending branch later switches to settling.
				if (callPending && !seatDeclined[mySeat]) {
					if (actingSeat == rightSeat) {
						focusSeat = rightSeat;
						actionSeat = rightSeat;
					}
					if (actingSeat == leftSeat) {
						focusSeat = leftSeat;
						actionSeat = leftSeat;
					}
					if (actingSeat == oppositeSeat) {
						focusSeat = oppositeSeat;
						actionSeat = oppositeSeat;
					}
					showingDiscard = true;
					settling = false;
					revealingHorses = false;
					showingScores = false;
					actionTile = lastCardValue;
				}
			} else if (resultType == 0) { // 流局
				// A drawn game zeroes both score arrays and goes straight to the score panel.
				if (!super.roundOver) {
					drawGameCount++;
				}
				for (int i = 0; i < 4; i++) {
					scores[i] = 0;
					coinScores[i] = 0;
				}
				settling = false;
				revealingHorses = false;
				showingScores = true;
				layoutResult();
			} else if (resultType == 1) { // 有人逃跑
				if (!super.roundOver) {
				}
				// Runaway tail: the runaway seat, coins and taxes when useCoinUnit, then four
				// scores.
				runawaySeat = stateBuf[offset++];
				runawayFlag = true;
				if (useCoinUnit) {
					for (int i = 0; i < 4; i++) {
						coinScores[i] = Utils.readInt(stateBuf, offset);
						offset += 4;
					}
					for (int i = 0; i < 4; i++) {
						taxes[i] = Utils.readInt(stateBuf, offset);
						offset += 4;
					}
				}
				for (int i = 0; i < 4; i++) {
					scores[i] = Utils.readInt(stateBuf, offset);
					offset += 4;
				}
				settling = false;
				revealingHorses = false;
				showingScores = true;
				layoutResult();
			}
			notifyTask();
			startTaskThread();
		}
	}

	/**
	 * Zeroes tick, creates a new thread only when none is running, then clears wakePending and
	 * notifies so a parked run loop resumes.
	 */
	public void startTaskThread() {
		tick = 0;
		if (!threadRunning) {
			if (taskThread != null) {
				taskThread = null;
			}
			taskThread = new Thread(this);
			taskThread.start();
		}
		wakePending = false;
		synchronized (monitor) {
			monitor.notify();
		}
	}

	public void setWaitMillis(int millis) {
		this.waitMillis = millis;
	}

	/**
	 * Sets wakePending so the run loop parks before its next tick; the notifyAll also wakes
	 * applyServerUpdate if it is waiting for a phase change.
	 */
	public void notifyTask() {
		wakePending = true;
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	/**
	 * Sets both flags and wakes the thread; run checks stopRequested after waking and leaves its
	 * loop.
	 */
	public void stopTask() {
		wakePending = true;
		stopRequested = true;
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	public void wakeAll() {
		synchronized (monitor) {
			try {
				monitor.notifyAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Timer loop: park while wakePending, handle any timeout for the current phase, otherwise
	 * repaint, add one to tick and wait waitMillis. Most timeout branches end with notifyTask and
	 * continue, which parks the thread until the next startTaskThread.
	 */
	public void run() {
		threadRunning = true;
		MIDletTdh.logLine("TdhTasks run!");
		while (!stopRequested) {
			synchronized (monitor) {
				while (wakePending) {
					try {
						monitor.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (stopRequested) {
				break;
			}
			// 其余三家都是AI时等待超时后退出
			if (tdhState == -2 && allAiSeats && tick >= 25) {
				repaint();
				serviceRepaints();
				// With all three other seats flagged and 25 ticks gone in state -2, the table is
				// left and the thread parks.
				returnToMenu();
				notifyTask();
				continue;
			}
			if (tdhState == -1) {
				// At tick 8 any missing horse picks are filled with the lowest free slots in
				// order; from tick 9 the deal begins.
				if (tick == 8) { // 选马超时，自动补齐
					if (chosenHorseCount < horseOptions[0]) {
						for (int i = 0; i < 8; i++) {
							boolean ok = true;
							for (int j = 0; j < chosenHorseCount; j++) {
								if (chosenHorses[j] == i) {
									ok = false;
								}
							}
							if (ok) {
								chosenHorses[chosenHorseCount] = (byte) i;
								chosenHorseCount++;
								if (chosenHorseCount == horseOptions[0]) {
									break;
								}
							}
						}
					}
				} else if (tick >= 9) {
					beginDeal();
				}
			} else if (tdhState == 0 && tick > 4) { // 发牌动画结束
				// The deal lasts until tick 4 passes, five ticks of 500 ms, and then the phase
				// saved from the first packet takes over.
				tdhState = nextState;
				if (tdhState == 2) {
					setWaitMillis(1000);
					if (mySeat == actingSeat) { // 轮到我
						focusSeat = mySeat;
						if (!super.roundOver) {
							awaitingMyAction = true;
						}
						cursorActive = true;
						handCursor = 13;
					} else {
						awaitingMyAction = false;
						if (actingSeat == rightSeat) {
							focusSeat = rightSeat;
						}
						if (actingSeat == leftSeat) {
							focusSeat = leftSeat;
						}
						if (actingSeat == oppositeSeat) {
							focusSeat = oppositeSeat;
						}
					}
					updateCommands();
					timerVisible = true;
					notifyTask();
					startTaskThread();
				}
				if (tdhState == 3) {
					if (actingSeat == mySeat) {
						// Entering the call menu for the local player with any option opens and
						// builds the menu, then skips the rest of this iteration.
						if (horseFlags[0] == 1 || horseFlags[1] == 1 || horseFlags[2] == 1) {
							focusSeat = mySeat;
							if (!super.roundOver) {
								actionMenuOpen = true;
							}
							notifyTask();
							startTaskThread();
							buildActionMenu();
							continue;
						}
					} else {
						if (actingSeat == rightSeat) {
							focusSeat = rightSeat;
						}
						if (actingSeat == leftSeat) {
							focusSeat = leftSeat;
						}
						if (actingSeat == oppositeSeat) {
							focusSeat = oppositeSeat;
						}
					}
				}
				// Wakes applyServerUpdate, which waits on monitor while the state is -1 or 0.
				synchronized (monitor) {
					monitor.notifyAll();
				}
			}
			// After 20 ticks on the local turn a tile is discarded automatically, if the round is
			// not over.
			if (awaitingMyAction && tick > 20) { // 出牌超时，自动出牌
				if (actingSeat == mySeat && !super.roundOver) {
					submitDiscard();
				}
				awaitingMyAction = false;
				timerVisible = true;
				repaint();
				serviceRepaints();
				notifyTask();
				continue;
			}
			// After 20 ticks with the menu open the last row is chosen, which buildActionMenu
			// always makes cancel.
			if (actionMenuOpen && tick >= 20) { // 操作超时，自动取消
				executeAction(actionCount - 1);
				actionMenuOpen = false;
				repaint();
				serviceRepaints();
				notifyTask();
				continue;
			}
			// A pending call is shown for one tick; at round end settlement badges follow.
			if (callPending && tick >= 1) {
				callPending = false;
				showingDiscard = false;
				if (pengFlag || gangFlag) {
					showingCallBadges = true;
				}
				if (tdhState == 1) {
					settling = true;
					revealingHorses = false;
					showingDiscard = false;
				}
				if (actingSeat == mySeat) {
					focusSeat = mySeat;
				}
				if (actingSeat == rightSeat) {
					focusSeat = rightSeat;
				}
				if (actingSeat == leftSeat) {
					focusSeat = leftSeat;
				}
				if (actingSeat == oppositeSeat) {
					focusSeat = oppositeSeat;
				}
				notifyTask();
				startTaskThread();
			} else if (settling && tick >= 1) {
				// Settlement badges last one tick before the horses start turning over.
				timerVisible = false;
				settling = false;
				revealingHorses = true;
				notifyTask();
				startTaskThread();
			} else if (revealingHorses && tick >= horseOptions[0] + 1) { // 马全部翻开
				// Each tick reveals one more horse; after count + 1 ticks the scores appear, so
				// three horses finish at tick 4.
				settling = false;
				revealingHorses = false;
				showingScores = true;
				settleDone = true;
				updateCommands();
				notifyTask();
			} else if (tdhState == -2 && tick > 25 || tdhState == -1 && tick > 9 || tdhState == 0 && tick > 4
					|| tdhState == 3 && tick > 20 || tdhState == 2 && tick > 20) {
				// Past each phase's limit the thread parks instead of counting further, until a
				// packet or input restarts it.
				notifyTask();
				MIDletTdh.logLine("!!!continue!");
				continue;
			}
			repaint();
			serviceRepaints();
			tick++;
			synchronized (monitor) {
				try {
					monitor.wait(waitMillis);
				} catch (Exception e) {
				}
			}
		}
		threadRunning = false;
	}

	/**
	 * Prints each byte as two lowercase hex digits followed by a space, without a line break.
	 */
	public void printBytes(byte[] buf) {
		for (int i = 0; i < buf.length; i++) {
			String s = Integer.toHexString(buf[i] & 0xff);
			if (s.length() < 2) {
				s = "0" + s;
			}
			System.out.print(s + " ");
		}
	}

	public void applyLegacyUpdate(byte[] stateBuf, boolean first) {
	}

	/**
	 * Tiles the background image over the board area only, leaving the strip below boardBottom.
	 */
	protected void clearBackground() {
		Utils.tileImage(backgroundImage, graphics, 0, 0, screenWidth, boardBottom);
	}

	/**
	 * Saves the clip into the single static slot; a second save before the restore overwrites the
	 * first.
	 */
	public static void saveClip(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
	}

	public static void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Covers a rectangle with copies of a 30 by 30 ARGB block, rounding the tile count up and
	 * cutting the last column and row to fit; a width of 75 gives three columns, the last 15
	 * pixels wide.
	 */
	public void drawTiledImage(Graphics g, int[] rgbArray, int rgbX, int rgbY, int rgbWidth, int rgbHeight,
			int arrayTileWidth, int arrayTileHeight) {
		int xLen = rgbWidth % arrayTileWidth == 0 ? rgbWidth / arrayTileWidth : rgbWidth / arrayTileWidth + 1;
		int yLen = rgbHeight % arrayTileHeight == 0 ? rgbHeight / arrayTileHeight : rgbHeight / arrayTileHeight + 1;
		for (int i = 0; i < xLen; i++) {
			for (int k = 0; k < yLen; k++) {
				// 最后一列、一行截到区域内：有的模拟器的drawRGB不受剪裁区限制
				g.drawRGB(rgbArray, 0, 30, rgbX + arrayTileWidth * i, rgbY + arrayTileHeight * k,
						Math.min(30, rgbWidth - arrayTileWidth * i), Math.min(30, rgbHeight - arrayTileHeight * k), true);
			}
		}
	}
}
