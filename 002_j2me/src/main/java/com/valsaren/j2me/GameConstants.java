/*
 * Holds only compile-time constants, with no methods or state: network timeouts in milliseconds, a
 * line-feed byte, long runs of small numeric codes grouped by prefix, packed RGB colours and
 * 32-bit IDs. Because every field is static final with a constant initializer, the compiler copies
 * each value into every class that reads it, so a changed value takes effect only in classes that
 * are recompiled. Several names share one value, which matters wherever these constants serve as
 * switch labels.
 */
package com.valsaren.j2me;

public class GameConstants {
    // === 通用常量 ===
    public static final String BASE_URL = "http://wap.portal.example/";
    public static final String WAITING_FOR_PLAYER_TEXT = "等待玩家加入...";
    // 网络超时
    public static final int CONNECT_TIMEOUT_MS = 15000;
    public static final int READ_TIMEOUT_MS = 3000;
    public static final int PING_TIMEOUT_MS = 5000;

    /**
     * Value 10 is the ASCII line feed, the same character as NEWLINE_STRING below; being a byte,
     * it compares directly against a byte read from a stream with no char conversion.
     */
    public static final byte LINE_FEED_BYTE = 10;
    public static final String NEWLINE_STRING = "\n";

    /**
     * Equal to NUM_5 and SIZE_5, but each name is inlined separately, so changing one leaves the
     * others at 5.
     */
    public static final int DEFAULT_COUNT = 5;
    /**
     * Each NUM_ constant holds exactly the number in its name; giving one a different value would
     * make its name misleading, so adding a new constant is the safer edit.
     */
    public static final int NUM_1 = 1;
    public static final int NUM_2 = 2;
    public static final int NUM_3 = 3;
    public static final int NUM_4 = 4;
    public static final int NUM_5 = 5;
    public static final int NUM_6 = 6;
    public static final int NUM_7 = 7;
    public static final int NUM_8 = 8;
    public static final int NUM_9 = 9;
    public static final int NUM_10 = 10;

    public static final int SIZE_2 = 2;
    public static final int SIZE_3 = 3;
    /**
     * SIZE_3, SIZE_3_ALT and SIZE_3_ALT2 are all 3; used as labels in one switch they would clash,
     * since Java rejects duplicate case values.
     */
    public static final int SIZE_3_ALT = 3;
    public static final int SIZE_3_ALT2 = 3;
    public static final int SIZE_4 = 4;
    public static final int SIZE_5 = 5;
    public static final int SIZE_8 = 8;
    public static final int SIZE_9 = 9;
    public static final int SIZE_13 = 13;
    public static final int SIZE_15 = 15;
    public static final int SIZE_16 = 16;
    public static final int SIZE_17 = 17;
    /**
     * SIZE_12 comes after SIZE_17, out of ascending order; declaration order has no effect on any
     * value.
     */
    public static final int SIZE_12 = 12;

    public static final int CODE_65 = 65;
    public static final int CODE_68 = 68;
    public static final int CODE_401 = 401;

    /**
     * RESULT_ values are negative bytes from -1 to -22 with gaps; any new one must stay at or
     * above -128, the smallest value a byte holds.
     */
    public static final byte RESULT_NEG_1 = -1;
    public static final byte RESULT_NEG_2 = -2;
    public static final byte RESULT_NEG_3 = -3;
    public static final byte RESULT_NEG_4 = -4;
    public static final byte RESULT_NEG_5 = -5;
    public static final byte RESULT_NEG_6 = -6;
    public static final byte RESULT_NEG_7 = -7;
    public static final byte RESULT_NEG_8 = -8;
    public static final byte RESULT_NEG_10 = -10;
    public static final byte RESULT_NEG_13 = -13;
    /**
     * The _ALT names repeat -2, -5 and -6 from above, so no comparison can tell RESULT_NEG_2 from
     * RESULT_NEG_2_ALT.
     */
    public static final byte RESULT_NEG_2_ALT = -2;
    public static final byte RESULT_NEG_5_ALT = -5;
    public static final byte RESULT_NEG_6_ALT = -6;
    public static final byte RESULT_NEG_20 = -20;
    public static final byte RESULT_NEG_21 = -21;
    public static final byte RESULT_NEG_22 = -22;

    /**
     * ITEM_ runs without gaps from -1 to 14, so ITEM_0 to ITEM_14 fit the indexes of a 15-element
     * array while ITEM_NEG_1 lies outside any array index.
     */
    public static final byte ITEM_NEG_1 = -1;
    public static final byte ITEM_0 = 0;
    public static final byte ITEM_1 = 1;
    public static final byte ITEM_2 = 2;
    public static final byte ITEM_3 = 3;
    public static final byte ITEM_4 = 4;
    public static final byte ITEM_5 = 5;
    public static final byte ITEM_6 = 6;
    public static final byte ITEM_7 = 7;
    public static final byte ITEM_8 = 8;
    public static final byte ITEM_9 = 9;
    public static final byte ITEM_10 = 10;
    public static final byte ITEM_11 = 11;
    public static final byte ITEM_12 = 12;
    public static final byte ITEM_13 = 13;
    public static final byte ITEM_14 = 14;

    // === 颜色 ===
    public static final int COLOR_WHITE = 16777215;
    public static final int COLOR_GRAY_88 = 8947848;
    public static final int COLOR_GRAY_44 = 4473924;
    public static final int COLOR_BLACK = 0;
    public static final int COLOR_RED = 16711680;
    public static final int COLOR_ACCENT = 5406673;
    public static final int COLOR_LIGHT = 11909780;
    public static final int COLOR_MUTED = 4258813;
    public static final int COLOR_DIM = 3044854;
    public static final int COLOR_TINT = 207214;
    /**
     * Same value as COLOR_WHITE.
     */
    public static final int COLOR_WHITE_2 = 16777215;
    public static final int COLOR_GREEN = 43762;
    public static final int COLOR_DARK_RED = 10027008;
    public static final int COLOR_LIGHT_BLUE = 11996607;
    public static final int COLOR_OLIVE = 5538260;
    public static final int COLOR_PURPLE_DARK = 3342540;
    public static final int COLOR_BLUE_DARK = 3037869;

    /**
     * STATE_, STATUS_ and PHASE_ each run from -1 to 4, and MODE_ below from 0 to 2; the values
     * overlap across these sets, so a value such as 2 alone does not show which set it came from.
     */
    public static final byte STATE_NEG_1 = -1;
    public static final byte STATE_0 = 0;
    public static final byte STATE_1 = 1;
    public static final byte STATE_2 = 2;
    public static final byte STATE_3 = 3;
    public static final byte STATE_4 = 4;

    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;

    public static final byte STATUS_NEG_1 = -1;
    public static final byte STATUS_0 = 0;
    public static final byte STATUS_1 = 1;
    public static final byte STATUS_2 = 2;
    public static final byte STATUS_3 = 3;
    public static final byte STATUS_4 = 4;

    public static final byte PHASE_NEG_1 = -1;
    public static final byte PHASE_0 = 0;
    public static final byte PHASE_1 = 1;
    public static final byte PHASE_2 = 2;
    public static final byte PHASE_3 = 3;
    public static final byte PHASE_4 = 4;

    // === 记录存储标识 ===
    public static final String LOGIN_INFO_RECORD_NAME = "LoginInfo";  // 登录信息存档
    /**
     * 48 and 16 fit in a signed byte, but 192 does not because a byte tops out at 127, so
     * LENGTH_192 is a short; cast to byte it would become 192 - 256 = -64.
     */
    public static final byte LENGTH_48 = (byte) 48;
    public static final byte LENGTH_16 = (byte) 16;
    public static final byte LENGTH_68 = (byte) 68;
    public static final short LENGTH_192 = (short) 192;
    /**
     * Repeats LENGTH_48.
     */
    public static final byte LENGTH_48_ALT = (byte) 48;
    public static final byte KIND_0 = (byte) 0;
    public static final byte KIND_1 = (byte) 1;
    public static final byte KIND_2 = (byte) 2;
    public static final byte KIND_3 = (byte) 3;

    /**
     * SIDE_ starts at 1, while LEVEL_, TAB_ and OPTION_ start at 0; FLAG_SET is 1.
     */
    public static final byte SIDE_1 = (byte) 1;
    public static final byte SIDE_2 = (byte) 2;
    public static final byte LEVEL_0 = (byte) 0;
    public static final byte LEVEL_1 = (byte) 1;
    public static final byte LEVEL_2 = (byte) 2;
    public static final byte LEVEL_3 = (byte) 3;
    public static final byte TAB_0 = (byte) 0;
    public static final byte TAB_1 = (byte) 1;
    public static final byte TAB_2 = (byte) 2;
    public static final byte FLAG_SET = (byte) 1;
    public static final byte OPTION_0 = (byte) 0;
    public static final byte OPTION_1 = (byte) 1;
    public static final byte OPTION_2 = (byte) 2;

    /**
     * SCREEN_ runs from 0 to 7 and PAGE_ from 0 to 8, each without gaps.
     */
    public static final byte SCREEN_0 = (byte) 0;
    public static final byte SCREEN_1 = (byte) 1;
    public static final byte SCREEN_2 = (byte) 2;
    public static final byte SCREEN_3 = (byte) 3;
    public static final byte SCREEN_4 = (byte) 4;
    public static final byte SCREEN_5 = (byte) 5;
    public static final byte SCREEN_6 = (byte) 6;
    public static final byte SCREEN_7 = (byte) 7;
    public static final byte PAGE_0 = (byte) 0;
    public static final byte PAGE_1 = (byte) 1;
    public static final byte PAGE_2 = (byte) 2;
    public static final byte PAGE_3 = (byte) 3;
    public static final byte PAGE_4 = (byte) 4;
    public static final byte PAGE_5 = (byte) 5;
    public static final byte PAGE_6 = (byte) 6;
    public static final byte PAGE_7 = (byte) 7;
    public static final byte PAGE_8 = (byte) 8;

    /**
     * MESSAGE_ codes are shorts because values from 257 up exceed the byte range; in hex, 257–259
     * are 0x0101–0x0103, 513–518 are 0x0201–0x0206, 769–772 are 0x0301–0x0304, 1281–1283 are
     * 0x0501–0x0503 and 1793–1795 are 0x0701–0x0703, while the rest stay below 0x0100.
     */
    public static final short MESSAGE_0 = 0;
    public static final short MESSAGE_1 = 1;
    public static final short MESSAGE_2 = 2;
    public static final short MESSAGE_3 = 3;
    public static final short MESSAGE_4 = 4;
    public static final short MESSAGE_5 = 5;
    public static final short MESSAGE_6 = 6;
    public static final short MESSAGE_7 = 7;
    public static final short MESSAGE_8 = 8;
    public static final short MESSAGE_16 = 16;
    public static final short MESSAGE_17 = 17;
    public static final short MESSAGE_18 = 18;
    public static final short MESSAGE_19 = 19;
    public static final short MESSAGE_20 = 20;
    public static final short MESSAGE_21 = 21;
    public static final short MESSAGE_22 = 22;
    public static final short MESSAGE_23 = 23;
    public static final short MESSAGE_24 = 24;
    public static final short MESSAGE_25 = 25;
    public static final short MESSAGE_32 = 32;
    public static final short MESSAGE_33 = 33;
    public static final short MESSAGE_48 = 48;
    public static final short MESSAGE_49 = 49;
    public static final short MESSAGE_64 = 64;
    public static final short MESSAGE_65 = 65;
    public static final short MESSAGE_66 = 66;
    public static final short MESSAGE_69 = 69;
    /**
     * Equal to MESSAGE_69, so the two cannot both be case labels in one switch.
     */
    public static final short MESSAGE_69_ALT = 69;
    public static final short MESSAGE_70 = 70;
    public static final short MESSAGE_71 = 71;
    public static final short MESSAGE_80 = 80;
    public static final short MESSAGE_81 = 81;
    public static final short MESSAGE_82 = 82;
    public static final short MESSAGE_83 = 83;
    public static final short MESSAGE_84 = 84;
    public static final short MESSAGE_85 = 85;
    public static final short MESSAGE_96 = 96;
    public static final short MESSAGE_97 = 97;
    public static final short MESSAGE_99 = 99;
    public static final short MESSAGE_100 = 100;
    public static final short MESSAGE_257 = 257;
    public static final short MESSAGE_258 = 258;
    public static final short MESSAGE_259 = 259;
    public static final short MESSAGE_513 = 513;
    public static final short MESSAGE_514 = 514;
    public static final short MESSAGE_515 = 515;
    public static final short MESSAGE_516 = 516;
    public static final short MESSAGE_517 = 517;
    public static final short MESSAGE_518 = 518;
    public static final short MESSAGE_769 = 769;
    public static final short MESSAGE_770 = 770;
    public static final short MESSAGE_771 = 771;
    public static final short MESSAGE_772 = 772;
    public static final short MESSAGE_1281 = 1281;
    public static final short MESSAGE_1282 = 1282;
    public static final short MESSAGE_1283 = 1283;
    public static final short MESSAGE_1793 = 1793;
    public static final short MESSAGE_1794 = 1794;
    public static final short MESSAGE_1795 = 1795;

    /**
     * REQUEST_100 is declared before REQUEST_1; all four values fit in a byte, so the casts leave
     * them unchanged.
     */
    public static final byte REQUEST_100 = (byte) 100;
    public static final byte REQUEST_1 = (byte) 1;
    public static final byte REQUEST_2 = (byte) 2;
    public static final byte REQUEST_3 = (byte) 3;

    public static final byte OP_50 = (byte) 50;
    public static final byte OP_51 = (byte) 51;
    /**
     * OP_101_ALT on the next line is also 101.
     */
    public static final byte OP_101 = (byte) 101;
    public static final byte OP_100 = (byte) 100;
    public static final byte OP_101_ALT = (byte) 101;
    public static final byte OP_102 = (byte) 102;
    public static final byte OP_103 = (byte) 103;

    public static final byte SUB_OP_1 = (byte) 1;
    public static final byte SUB_OP_2 = (byte) 2;
    public static final byte SUB_OP_3 = (byte) 3;
    public static final byte SUB_OP_4 = (byte) 4;
    public static final byte SUB_OP_5 = (byte) 5;
    public static final byte SUB_OP_6 = (byte) 6;
    public static final byte SUB_OP_7 = (byte) 7;
    public static final byte SUB_OP_8 = (byte) 8;
    public static final byte SUB_OP_9 = (byte) 9;
    /**
     * Repeats SUB_OP_9.
     */
    public static final byte SUB_OP_9_ALT = (byte) 9;

    public static final byte SUB_OP_51 = (byte) 51;
    public static final byte SUB_OP_52 = (byte) 52;
    public static final byte SUB_OP_53 = (byte) 53;
    /**
     * Each GROUP_ header is followed by constants whose suffix matches their own value, e.g.
     * GROUP_102_50 is 50; values 1, 2, 50 and 51 recur under several headers, so such a value
     * alone does not show which header it follows.
     */
    public static final byte GROUP_102 = (byte) 102;
    public static final byte GROUP_102_1 = (byte) 1;
    public static final byte GROUP_102_2 = (byte) 2;
    public static final byte GROUP_102_3 = (byte) 3;
    public static final byte GROUP_102_50 = (byte) 50;
    /**
     * Negative group values are ordinary signed bytes; read unsigned, -106 is 150, -105 is 151,
     * -104 is 152, -103 is 153 and -56 is 200, so a byte widened with & 0xFF will not equal these
     * constants unless compared as a byte.
     */
    public static final byte GROUP_NEG_106 = (byte) -106;
    public static final byte GROUP_NEG_106_1 = (byte) 1;
    public static final byte GROUP_NEG_106_2 = (byte) 2;
    public static final byte GROUP_NEG_106_50 = (byte) 50;
    public static final byte GROUP_NEG_106_51 = (byte) 51;
    public static final byte GROUP_NEG_105 = (byte) -105;
    public static final byte GROUP_NEG_105_1 = (byte) 1;
    public static final byte GROUP_NEG_105_2 = (byte) 2;
    public static final byte GROUP_NEG_105_5 = (byte) 5;
    public static final byte GROUP_NEG_105_50 = (byte) 50;
    public static final byte GROUP_NEG_104 = (byte) -104;
    public static final byte GROUP_NEG_104_1 = (byte) 1;
    public static final byte GROUP_NEG_104_2 = (byte) 2;
    public static final byte GROUP_NEG_104_3 = (byte) 3;
    public static final byte GROUP_NEG_104_4 = (byte) 4;
    public static final byte GROUP_NEG_104_20 = (byte) 20;
    public static final byte GROUP_NEG_104_21 = (byte) 21;
    public static final byte GROUP_NEG_104_22 = (byte) 22;
    public static final byte GROUP_NEG_104_50 = (byte) 50;
    public static final byte GROUP_NEG_104_51 = (byte) 51;
    public static final byte GROUP_NEG_104_52 = (byte) 52;
    public static final byte GROUP_NEG_104_53 = (byte) 53;
    public static final byte GROUP_NEG_104_54 = (byte) 54;
    public static final byte GROUP_NEG_104_55 = (byte) 55;
    public static final byte GROUP_NEG_104_56 = (byte) 56;
    public static final byte GROUP_NEG_103 = (byte) -103;
    public static final byte GROUP_NEG_103_1 = (byte) 1;
    public static final byte GROUP_NEG_103_2 = (byte) 2;
    public static final byte GROUP_NEG_56 = (byte) -56;
    public static final byte GROUP_NEG_56_1 = (byte) 1;
    public static final byte GROUP_NEG_56_2 = (byte) 2;
    /**
     * Repeats FIELD_0.
     */
    public static final byte FIELD_0 = (byte) 0;
    public static final byte FIELD_0_ALT = (byte) 0;
    public static final byte FIELD_3 = (byte) 3;
    public static final byte FIELD_4 = (byte) 4;
    public static final byte FIELD_22 = (byte) 22;
    public static final byte FIELD_31 = (byte) 31;
    /**
     * KEY_NEG_128 and KEY_NEG_127 hold the same values as TAG_NEG_128 and TAG_NEG_127; -128 is the
     * smallest value a byte can hold.
     */
    public static final byte KEY_NEG_128 = (byte) -128;
    public static final byte KEY_NEG_127 = (byte) -127;
    public static final byte KEY_10 = (byte) 10;
    public static final byte KEY_11 = (byte) 11;
    public static final byte KEY_12 = (byte) 12;
    public static final byte KEY_19 = (byte) 19;
    public static final byte KEY_21 = (byte) 21;
    public static final byte KEY_24 = (byte) 24;
    /**
     * TAG_ values are all negative and listed in ascending order, from -128 up to -51.
     */
    public static final byte TAG_NEG_128 = (byte) -128;
    public static final byte TAG_NEG_127 = (byte) -127;
    public static final byte TAG_NEG_125 = (byte) -125;
    public static final byte TAG_NEG_121 = (byte) -121;
    public static final byte TAG_NEG_120 = (byte) -120;
    public static final byte TAG_NEG_114 = (byte) -114;
    public static final byte TAG_NEG_107 = (byte) -107;
    public static final byte TAG_NEG_104 = (byte) -104;
    public static final byte TAG_NEG_102 = (byte) -102;
    public static final byte TAG_NEG_99 = (byte) -99;
    public static final byte TAG_NEG_97 = (byte) -97;
    public static final byte TAG_NEG_96 = (byte) -96;
    public static final byte TAG_NEG_64 = (byte) -64;
    public static final byte TAG_NEG_63 = (byte) -63;
    public static final byte TAG_NEG_60 = (byte) -60;
    public static final byte TAG_NEG_55 = (byte) -55;
    public static final byte TAG_NEG_54 = (byte) -54;
    public static final byte TAG_NEG_53 = (byte) -53;
    public static final byte TAG_NEG_52 = (byte) -52;
    public static final byte TAG_NEG_51 = (byte) -51;
    public static final byte TYPE_5 = (byte) 5;
    public static final byte TYPE_6 = (byte) 6;
    /**
     * ACTION_ skips 5 and lists 18 and 19 before 10 to 14; declaration order does not affect the
     * values.
     */
    public static final byte ACTION_1 = (byte) 1;
    public static final byte ACTION_2 = (byte) 2;
    public static final byte ACTION_3 = (byte) 3;
    public static final byte ACTION_4 = (byte) 4;
    public static final byte ACTION_6 = (byte) 6;
    public static final byte ACTION_7 = (byte) 7;
    public static final byte ACTION_8 = (byte) 8;
    public static final byte ACTION_9 = (byte) 9;
    public static final byte ACTION_18 = (byte) 18;
    public static final byte ACTION_19 = (byte) 19;
    public static final byte ACTION_10 = (byte) 10;
    public static final byte ACTION_11 = (byte) 11;
    public static final byte ACTION_12 = (byte) 12;
    public static final byte ACTION_13 = (byte) 13;
    public static final byte ACTION_14 = (byte) 14;
    /**
     * Each ID_ literal is the decimal form of the hex in its name, e.g. 0x04020100 = 67240192;
     * within a run the third byte steps by one, so consecutive IDs differ by 256, and the 0x0408
     * run starts at 67633408.
     */
    public static final int ID_04020100 = 67240192;
    public static final int ID_04020200 = 67240448;
    public static final int ID_04020300 = 67240704;
    public static final int ID_04020400 = 67240960;
    public static final int ID_04020500 = 67241216;
    public static final int ID_04020600 = 67241472;
    public static final int ID_04020700 = 67241728;
    public static final int ID_04020800 = 67241984;
    public static final int ID_04020900 = 67242240;
    public static final int ID_04020A00 = 67242496;
    public static final int ID_04020B00 = 67242752;
    public static final int ID_04020C00 = 67243008;
    public static final int ID_04020D00 = 67243264;
    public static final int ID_04020E00 = 67243520;
    public static final int ID_04020F00 = 67243776;
    public static final int ID_04080100 = 67633408;
    public static final int ID_04080200 = 67633664;
    public static final int ID_04080300 = 67633920;
    public static final int ID_04080400 = 67634176;
    public static final int ID_04080500 = 67634432;
    public static final int ID_04080600 = 67634688;
    public static final int ID_04080700 = 67634944;
    /**
     * LIMIT_27 to LIMIT_29 are consecutive; LIMIT_4 stands apart.
     */
    public static final int LIMIT_4 = 4;
    public static final int LIMIT_27 = 27;
    public static final int LIMIT_28 = 28;
    public static final int LIMIT_29 = 29;
}
