/*
 * Shared named values for the game: small byte and int values, several numbered groups, and the
 * sequence codes used by command 3 packets. MessageDispatcher switches on these same numbers
 * written as literals, and GameSession sends codes 31 to 35 and 50 as literals too, so changing a
 * code here also means editing it in those places.
 */
package com.valsaren.j2me.mahjong;

/**
 * Shared constants for the TDH mahjong game.
 */
public class GameConstants {
    // ====== Byte Values ======
    public static final byte BYTE_NEG_ONE = -1;
    public static final byte BYTE_ZERO = 0;
    public static final byte BYTE_ONE = 1;
    public static final byte BYTE_TWO = 2;
    public static final byte BYTE_THREE = 3;
    public static final byte BYTE_FOUR = 4;

    // ====== Int Values ======
    public static final int INT_NEG_TWO = -2;
    public static final int INT_NEG_ONE = -1;
    public static final int INT_ZERO = 0;
    public static final int INT_ONE = 1;
    public static final int INT_TWO = 2;
    public static final int INT_THREE = 3;
    /**
     * 255 is also the value HandTiles.removeTile returns for a position outside 0..13.
     */
    public static final int INT_MAX_BYTE = 255;

    public static final int STATE_A_ZERO = 0;
    public static final int STATE_A_ONE = 1;
    public static final int STATE_A_TWO = 2;
    public static final int STATE_A_THREE = 3;
    public static final int STATE_A_FOUR = 4;
    public static final int STATE_A_FIVE = 5;

    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    public static final int PHASE_ZERO = 0;
    public static final int PHASE_ONE = 1;
    public static final int PHASE_TWO = 2;

    public static final int SIDE_ZERO = 0;
    public static final int SIDE_ONE = 1;
    public static final int SIDE_TWO = 2;
    public static final int INT_264 = 264;

    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;

    public static final int STEP_FOUR = 4;
    public static final int STEP_FIVE = 5;
    public static final int STEP_SIX = 6;

    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    // ====== Protocol Messages ======
    public static final byte MSG_NEG_128 = -128;
    /**
     * handleUnknown sends -127 to onRoomInfo, -125 to onLoginResult, -121 to handleNoop and -120
     * to onPlayerLeft.
     */
    public static final byte MSG_START_GAME = -127;
    public static final byte MSG_RESUME_GAME = -125;
    public static final byte MSG_NOOP = -121;
    public static final byte MSG_DISMISS = -120;
    /**
     * -114, -107, -104 and -102 reach onEnterTable, onKickedByMember, onKickedByHost and
     * onToggleFlag. -128 and -99 have no case there and fall through to onUnhandled.
     */
    public static final byte MSG_NEG_114 = -114;
    public static final byte MSG_NEG_107 = -107;
    public static final byte MSG_NEG_104 = -104;
    public static final byte MSG_NEG_102 = -102;
    public static final byte MSG_NEG_99 = -99;
    public static final byte MSG_NEG_97 = -97;
    /**
     * 40 selects applyGameSettings and 41 selects showCancelNotice. 50 selects recordDiscard when
     * received and is also the code that sendDiscard sends.
     */
    public static final byte MSG_SETTINGS = 40;
    public static final byte MSG_DISCARD_RECORD = 50;
    public static final byte MSG_CANCEL_NOTICE = 41;
    /**
     * 31 to 35 are the codes of sendPlayTile, sendPass, sendTouchTile, sendGangTile and
     * sendCancelAction, in that order.
     */
    public static final byte MSG_CODE_31 = 31;
    public static final byte MSG_CODE_32 = 32;
    public static final byte MSG_CODE_33 = 33;
    public static final byte MSG_CODE_34 = 34;
    public static final byte MSG_CODE_35 = 35;

    // ====== Strings ======
    public static final String GAME_DESCRIPTION = "广东麻将推倒胡是一款流传广泛的游戏.";
}
