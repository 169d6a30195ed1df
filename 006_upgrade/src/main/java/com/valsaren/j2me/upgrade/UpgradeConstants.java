/*
 * Holds only static final byte constants, grouped by name prefix such as STATE_, KIND_, CODE_,
 * MODE_, LEVEL_ and LIMIT_, with no behaviour of its own.
 */
package com.valsaren.j2me.upgrade;

public class UpgradeConstants {
    /**
     * The STATE_ values are 4, 1 and 2, declared out of numeric order.
     */
    public static final byte STATE_FINISHED = 4;
    public static final byte STATE_IDLE = 1;
    public static final byte STATE_PLAYING = 2;
    public static final byte KIND_THREE = 3;
    public static final byte KIND_FOUR = 4;
    public static final byte KIND_FIVE = 5;
    public static final byte KIND_SIX = 6;
    /**
     * NO_BYTE, NO_VOID and NO_ELSE all hold -1, so a test against any of them matches the same
     * value.
     */
    public static final byte NO_BYTE = -1;
    /**
     * CODE_THREE to CODE_SIXTEEN hold the consecutive values 3 to 16, each matching its name.
     */
    public static final byte CODE_THREE = 3;
    public static final byte CODE_FOUR = 4;
    public static final byte CODE_FIVE = 5;
    public static final byte CODE_SIX = 6;
    public static final byte CODE_SEVEN = 7;
    public static final byte CODE_EIGHT = 8;
    public static final byte CODE_NINE = 9;
    public static final byte CODE_TEN = 10;
    public static final byte CODE_ELEVEN = 11;
    public static final byte CODE_TWELVE = 12;
    public static final byte CODE_THIRTEEN = 13;
    public static final byte CODE_FOURTEEN = 14;
    public static final byte CODE_FIFTEEN = 15;
    public static final byte CODE_SIXTEEN = 16;
    public static final byte NO_VOID = -1;
    public static final byte LIMIT_FORTY = 40;
    public static final byte FLAG_FIVE = 5;
    public static final byte FLAG_SIXTEEN = 16;
    /**
     * The BIT_ values 1, 2, 4 and 8 are distinct powers of two, so any mix of them combines into
     * one byte without overlap.
     */
    public static final byte BIT_ONE = 1;
    public static final byte BIT_TWO = 2;
    public static final byte BIT_FOUR = 4;
    public static final byte BIT_EIGHT = 8;
    public static final byte ZERO = 0;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;
    public static final byte MODE_THREE = 3;
    public static final byte MODE_FOUR = 4;
    public static final byte MODE_FIVE = 5;
    public static final byte NO_ELSE = -1;
    public static final byte LEVEL_FOUR = 4;
    /**
     * LEVEL_TEN and LENGTH_TEN share the value 10.
     */
    public static final byte LEVEL_TEN = 10;
    public static final byte LENGTH_TEN = 10;
    public static final byte LEVEL_FIVE = 5;
    /**
     * LIMIT_FORTY_TWO and LIMIT_FORTY_ONE both hold 40, the same value as LIMIT_FORTY, so go by
     * the value rather than the name.
     */
    public static final byte LIMIT_FORTY_TWO = 40;
    public static final byte LIMIT_TWENTY_FIVE = 25;
    public static final byte LIMIT_FIFTY = 50;
    public static final byte LIMIT_FORTY_ONE = 40;
    public static final byte ROLE_ONE = 1;
    public static final byte ROLE_TWO = 2;
}
