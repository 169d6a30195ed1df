/*
 * Shared constants for the gobang game: board size and cell markers, timeouts in milliseconds, the
 * record store name, the undo limit, AI difficulty and move-order labels, a board colour and
 * numbered message types. Every member is a static final, so other classes read them directly and
 * nothing here holds state.
 */
package com.valsaren.j2me.gobang;

public class GameConstants {

    // ===== 棋盘 =====
    public static final byte BOARD_SIZE = 15;  // 棋盘大小 15x15
    public static final byte EMPTY_CELL = 0;   // 空位
    public static final byte BLACK_STONE = 1;  // 黑子
    /**
     * -1 is the unset marker. Move starts score and weight at it, ReceiveThread uses it to spot a
     * missing pending first move or a missing replayed stone, and isOnBoard rejects it because it
     * is below 0.
     */
    public static final byte NO_MOVE = -1;     // 无效落子
    public static final byte NO_PLAYER = -1;   // 无玩家

    // ===== 时间参数 =====
    public static final int LONG_TIMEOUT_MS = 900000;   // 15分钟
    /**
     * 900000 ms above is 15 × 60 × 1000, and 300000 here is 5 × 60 × 1000.
     */
    public static final int SHORT_TIMEOUT_MS = 300000;  // 5分钟
    public static final int ACK_TIMEOUT_MS = 30000;     // 30秒

    public static final String RECORD_STORE_NAME = "gobangdemo";
    public static final byte MAX_UNDO_STEPS = 26;

    // ===== 游戏难度 =====
    public static final String[] DIFFICULTY_NAMES = {
        "简单", "中等", "难"
    };

    // ===== 先后手模式 =====
    public static final String[] MODE_NAMES = {
        "人先机后", "机先人后"
    };

    /**
     * These match the positions in DIFFICULTY_NAMES, but SettingsForm stores the chosen index plus
     * one, so the first entry is stored as 1 rather than DIFFICULTY_EASY.
     */
    public static final byte DIFFICULTY_EASY = 0;
    public static final byte DIFFICULTY_MEDIUM = 1;
    public static final byte DIFFICULTY_HARD = 2;

    /**
     * Same value as the exitCode that ReceiveThread sets when the other side accepts a draw.
     */
    public static final byte RESULT_DRAW = 3;

    public static final byte MOVE_ACCEPT = 1;
    public static final byte MOVE_REJECT = 2;

    // ===== 棋盘背景色 =====
    public static final int BOARD_BG_COLOR = 0x660000;

    // ===== 游戏消息类型 =====
    public static final byte MSG_NONE = 0;
    /**
     * NetSendThread and ReceiveThread use literal sequence numbers rather than these names.
     * Several values repeat (MSG_STATE and MSG_MOVE are both 1), so a value alone does not
     * identify one entry.
     */
    public static final byte MSG_MOVE = 1;
    public static final byte MSG_MOVE_ACK = 2;
    public static final byte MSG_GROUP = 3;
    public static final byte MSG_SETTINGS = 35;
    public static final byte MSG_GOTO = 40;
    public static final byte MSG_STATE = 1;
    public static final byte MSG_SURRENDER = 2;
    public static final byte MSG_BYTE = 8;
    public static final byte MSG_UNDO = 9;
    public static final byte MSG_UNDO_REQUEST = 25;
    public static final byte MSG_UNDO_REPLY = 10;
    public static final byte MSG_DRAW_REQUEST = 11;
    public static final byte MSG_DRAW_REPLY = 12;
    public static final byte MSG_SYNC = 13;
    public static final byte MSG_SYNC_REQUEST = 14;
    public static final byte MSG_NOOP = 15;
    public static final byte MSG_RULE_REQUEST = 16;
    public static final byte MSG_RULE_REJECT = 17;
    public static final byte MSG_POSITION = 18;
    public static final byte MSG_RECORD_REQUEST = 19;
    public static final byte MSG_HANDSHAKE = 20;
    public static final byte MSG_RESUME = 21;
    public static final byte MSG_RECORD = 22;
    public static final byte MSG_COLOR_SWAP = 23;
    public static final byte MSG_FORCED_MOVE = 24;


}
