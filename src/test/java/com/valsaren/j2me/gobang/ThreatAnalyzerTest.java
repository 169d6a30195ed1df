/*
 * Checks forbidden points for black through ThreatAnalyzer.isForcedWin. A true result means
 * placing black there is forbidden. board builds a fresh 15×15 grid, sets listed points to score 0
 * for black and 1 for white, and forbidden asks about 7,7. The rows (y) hold the cases: fives,
 * overlines, double fours, and double threes whose key points may themselves be forbidden.
 */
package com.valsaren.j2me.gobang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Forbidden points for black (stone 0) at 7,7; boards are indexed [y][x]. */
public class ThreatAnalyzerTest {
    private static Move[][] board(int[][] black, int[][] white) {
        Move[][] map = new Move[15][15];
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 15; j++) {
                map[i][j] = new Move((byte) i, (byte) j, 0, 0);
            }
        }
        for (int i = 0; i < black.length; i++) {
            map[black[i][0]][black[i][1]].setScore((byte) 0);
        }
        // White is applied after black, so a point in both lists ends up white.
        for (int i = 0; i < white.length; i++) {
            map[white[i][0]][white[i][1]].setScore((byte) 1);
        }
        return map;
    }

    private static boolean forbidden(Move[][] map) {
        return ThreatAnalyzer.isForcedWin(map, (byte) 7, (byte) 7);
    }

    @Test
    public void fiveIsAllowedButAnOverlineIsNot() {
        // Black on rows 3..6 plus 7,7 is exactly five and allowed. Adding row 2 makes six, an
        // overline.
        assertFalse(forbidden(board(new int[][] {{3, 7}, {4, 7}, {5, 7}, {6, 7}}, new int[0][])));
        assertTrue(forbidden(board(new int[][] {{2, 7}, {3, 7}, {4, 7}, {5, 7}, {6, 7}}, new int[0][])));
    }

    @Test
    public void doubleFourIsForbidden() {
        // Row 7 columns 4..6 and column 7 rows 4..6 each become a four through 7,7. Each is capped
        // by white on one end only, so both still threaten five.
        assertTrue(forbidden(board(new int[][] {{7, 4}, {7, 5}, {7, 6}, {4, 7}, {5, 7}, {6, 7}},
                new int[][] {{7, 3}, {3, 7}})));
    }

    @Test
    public void doubleThreeIsForbiddenUnlessOneThreeCannotBecomeAFour() {
        // Columns 5..7 of row 7 and rows 5..7 of column 7 form two open threes.
        assertTrue(forbidden(board(new int[][] {{7, 5}, {7, 6}, {5, 7}, {6, 7}}, new int[0][])));
        // The column three's key points 4,7 and 8,7 are overlines, so only the row three is real.
        assertFalse(forbidden(board(new int[][] {{7, 5}, {7, 6}, {5, 7}, {6, 7},
                {4, 4}, {4, 5}, {4, 6}, {4, 8}, {4, 9}, {4, 10},
                {8, 4}, {8, 5}, {8, 6}, {8, 8}, {8, 9}, {8, 10}}, new int[0][])));
        // The row three's key point 7,8 is a double four once 7,7 is black, but 7,4 still makes a straight four.
        assertTrue(forbidden(board(new int[][] {{7, 5}, {7, 6}, {5, 7}, {6, 7}, {4, 8}, {5, 8}, {6, 8}},
                new int[0][])));
        // With white on 7,3 the double four on 7,8 is the row three's only key point.
        assertFalse(forbidden(board(new int[][] {{7, 5}, {7, 6}, {5, 7}, {6, 7}, {4, 8}, {5, 8}, {6, 8}},
                new int[][] {{7, 3}})));
    }

    @Test
    public void aThreeAgainstTheBoardEdgeIsNoThree() {
        // At 7,12 the row 7,12-7,14 touches the edge; only the column three is real.
        assertFalse(ThreatAnalyzer.isForcedWin(board(new int[][] {{7, 13}, {7, 14}, {5, 12}, {6, 12}}, new int[0][]),
                (byte) 7, (byte) 12));
    }
}
