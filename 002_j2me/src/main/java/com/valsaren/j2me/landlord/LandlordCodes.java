/*
 * Byte and int constants shared by the game's network and table code: a protocol id, command
 * codes, numbered states, action flags, seat numbers, a card marker and role numbers. In the code
 * shown, NetRecvThread uses CMD_FIVE and CMD_END for the canvas's hand state, FLAG_SKIP to spot a
 * seat that passed, and MARK_MAX to fill opponents' hidden hands. The other groups are only named
 * numbers here.
 */
package com.valsaren.j2me.landlord;

public class LandlordCodes {

	public static final int PROTOCOL_ID = 0x00660000;
	public static final int PROTOCOL_ID_ALT = 0x00660000;
	public static final byte CMD_ONE = 1;
	public static final byte CMD_TWO = 2;
	public static final byte CMD_THREE = 3;
	public static final byte CMD_FOUR = 4;
	/**
	 * Set by NetRecvThread.parseGameState when the signed sum of payload bytes 30..32 is above
	 * zero.
	 */
	public static final byte CMD_FIVE = 5;
	/**
	 * handState becomes CMD_END when a player leaves, or when onRoomInfo meets CMD_FIVE.
	 */
	public static final byte CMD_END = 85;
	public static final byte STATE_NONE = 0;
	public static final byte STATE_ONE = 1;
	public static final byte STATE_TWO = 2;
	public static final byte STATE_THREE = 3;
	public static final byte STATE_FOUR = 4;
	public static final byte STATE_FIVE = 5;
	public static final byte STATE_SIX = 6;
	public static final byte STATE_SEVEN = 7;
	public static final byte STATE_EIGHT = 8;
	public static final byte STATE_NINE = 9;
	public static final byte STATE_TEN = 10;
	public static final byte STATE_ELEVEN = 11;
	/**
	 * 玩家没有操作
	 */
	public static final byte FLAG_NONE = -1;
	/**
	 * 玩家不出
	 */
	public static final byte FLAG_SKIP = -2;
	public static final byte SEAT_FIFTEEN = 15;
	public static final byte SEAT_FOURTEEN = 14;
	public static final byte SEAT_THIRTEEN = 13;
	public static final byte SEAT_TWELVE = 12;
	public static final byte SEAT_ELEVEN = 11;
	public static final byte SEAT_TEN = 10;
	public static final byte SEAT_NINE = 9;
	public static final byte SEAT_EIGHT = 8;
	public static final byte SEAT_SEVEN = 7;
	public static final byte SEAT_SIX = 6;
	public static final byte SEAT_FIVE = 5;
	public static final byte SEAT_FOUR = 4;
	public static final byte SEAT_THREE = 3;
	public static final byte SEAT_TWO = 2;
	public static final byte SEAT_ONE = 1;
	public static final byte SEAT_NONE = 0;
	/**
	 * Written into every entry of an opponent's hand when parseGameState rebuilds hands while
	 * paused, so the hand's length equals the counted cards.
	 */
	public static final byte MARK_MAX = 54;
	public static final byte ROLE_NONE = 0;
	public static final byte ROLE_ONE = 1;
	public static final byte ROLE_TWO = 2;
	public static final byte ROLE_THREE = 3;
	public static final byte ROLE_THREE_ALT = 0x00000003;
	public static final byte ROLE_FOUR = 4;
	public static final byte ROLE_FIVE = 5;
	public static final byte ROLE_SIX = 6;
	public static final byte ROLE_SEVEN = 7;
	public static final byte ROLE_EIGHT = 8;
	public static final byte ROLE_NINE = 9;
	public static final byte ROLE_TEN = 10;
	public static final byte ROLE_ELEVEN = 11;
	public static final byte ROLE_TWELVE = 12;
	public static final byte ROLE_THIRTEEN = 13;
	public static final byte ROLE_FOURTEEN = 14;
	public static final byte ROLE_FOURTEEN_ALT = 0x0000000e;
	public static final byte ROLE_FIFTEEN = 15;
	public static final byte ROLE_SIXTEEN = 16;

}
