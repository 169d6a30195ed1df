/*
 * Shared codes for the chess client: piece kinds, the two sides, game results, table states,
 * display colours and the message sequences carried by packets with command 3. NetSendThread
 * writes the MSG values as the packet sequence and ChessGameThread.handleUnknown switches on them,
 * so both ends must keep the same numbers.
 */
package com.valsaren.j2me.chinachess;

public class ChessConstants {
    public static final byte HORSE_CODE = 0x04;
    public static final byte ELEPHANT_CODE = 0x03;

    public static final short MAX_STEPS = 400;
    public static final short ROW_HEIGHT = 120;

    /**
     * Sides are compared with the first payload byte of timeout, checkmate and resign packets, and
     * in Piece only SIDE_RED makes isRed return 1.
     */
    public static final byte SIDE_RED = 0x00;
    public static final byte SIDE_BLACK = 0x01;

    public static final byte CHARIOT_CODE = 0x05;
    public static final byte CANNON_CODE = 0x06;

    // 对局结果
    public static final byte GAME_TIMEOUT = 0x04;
    public static final byte GAME_DRAW = 0x03;
    public static final byte GAME_CHECKMATE = 0x02;
    public static final byte GAME_RESIGN = 0x01;
    /**
     * GAME_ values end up in the canvas exitCode, set both when this client sends a result and
     * when one arrives.
     */
    public static final byte GAME_NONE = 0x00;

    /**
     * Colours are 0xRRGGBB values.
     */
    public static final int RED_COLOR = 0x660000;
    public static final int BOARD_COLOR = 0xE7D6B4;
    public static final int LINE_COLOR = 0x999999;

    public static final byte STATE_IDLE = 0x01;
    public static final byte STATE_PLAYING = 0x02;
    public static final byte STATE_WAIT = 0x03;

    // 消息命令
    public static final byte MSG_MOVE = 0x01;
    public static final byte MSG_DRAW = 0x02;
    public static final byte MSG_DRAW_ACCEPT = 0x03;
    public static final byte MSG_RESIGN = 0x04;
    public static final byte MSG_UNDO = 0x05;
    public static final byte MSG_DRAW_REPETITION = 0x06;
    public static final byte MSG_TIMEOUT = 0x07;
    public static final byte MSG_HEARTBEAT = 0x08;
    public static final byte MSG_ROOM = 0x09;
    public static final byte MSG_DRAW_REQUEST = 0x11;
    public static final byte MSG_DRAW_REPLY = 0x12;
    public static final byte MSG_MOVE_LIMIT = 0x14;
    public static final byte MSG_NO_MOVE = 0x16;
    public static final byte MSG_CHECKMATE_NOTICE = 0x17;
    
    
    public static final byte MSG_END = 0x19;
}
