package com.valsaren.j2me.gobang;

/**
 * All state is static and shared. Every load call overwrites lineBuffer, and the analysis methods
 * write pivotA, pivotB and lineCount, so calls must not overlap between threads. An empty cell
 * reads -1, 0 and 1 are the stone values the patterns test, and cells beyond the 15 by 15 board
 * also read -1.
 */
public class ThreatAnalyzer {

    /** Threshold for the long-line count in isForcedWin; reset to 0 before each analysis */
    private static int lineCount = 0;

    /** Line buffer index of the first key point found by findFourGap or findBlockPoint, -1 if none */
    private static byte pivotA = -1;

    /** Line buffer index of the second key point found by findFourGap, -1 if none */
    private static byte pivotB = -1;

    /**
     * Temporary line buffer: 11 cells around the piece (5 before + self + 5 after).
     * Each entry holds the cell value, its first board index and its second board index.
     */
    private static byte[][] lineBuffer = new byte[11][3];

    /**
     * The class has only static methods, and no instances are made.
     */
    private ThreatAnalyzer() {
    }

    /**
     * Examines the four lines through the empty cell (y, x) and decides whether
     * a stone of value 0 placed there forms one of the flagged shapes
     * (a line longer than five, or several fours or threes at once).
     * Shapes are not flagged when the move completes five.
     * @param map the board layout
     * @param y first board index of the move
     * @param x second board index of the move
     * @return true if the move forms a flagged shape
     */
    public static boolean isForcedWin(Move[][] map, byte y, byte x) {
        // Only the upper bound is tested; any index of 15 or more returns false at once.
        if (x < 15 && y < 15) {
            // There is one slot per direction and per key point. The -1 fill means no key point,
            // so such entries fail the on-board tests below and are skipped.
            Move[][] dsPoints = new Move[4][2];
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 2; j++) {
                    dsPoints[i][j] = new Move((byte) -1, (byte) -1, -1, -1);
                }
            }

            // With the threshold at 0, the test after the loop returns true as soon as one line
            // yields six or more.
            lineCount = 0;
            hasFiveAt(map, y, x);
            byte fourCount = 0;
            byte openFourCount = 0;
            byte doubleThreeCount = 0;
            byte secondFourCount = 0;
            byte fiveChanceCount = 0;
            byte npCount = 0;

            for (int d = 0; d < 4; ++d) {
                // The pivots are cleared per direction so one found on an earlier line is never
                // used for this one.
                pivotA = -1;
                pivotB = -1;

                switch (d) {
                    case 0:
                        loadColumn(map, y, x);
                        break;
                    case 1:
                        loadRow(map, y, x);
                        break;
                    case 2:
                        loadDiagonal(map, y, x);
                        break;
                    case 3:
                        loadAntiDiagonal(map, y, x);
                        break;
                }

                // An empty center that joins six or more 0s counts as a long line; for example, 0
                // 0 0 [_] 0 0 makes six.
                if (isEmptySix()) {
                    ++fiveChanceCount;
                } else {
                    // The && runs hasFiveAt only after the shape test has read this line, because
                    // hasFiveAt reloads lineBuffer. The shape is flagged only when the move does
                    // not also make five.
                    if (isSplitThreeA() && !hasFiveAt(map, y, x)) {
                        return true;
                    }
                    if (isSplitThreeB() && !hasFiveAt(map, y, x)) {
                        return true;
                    }
                    // The else-if chain stops at the first match, so each line adds to at most one
                    // of these four counters.
                    if (isOpenThreat()) {
                        ++openFourCount;
                    } else if (isSplitFour()) {
                        ++secondFourCount;
                    } else if (findFourGap()) {
                        if (pivotA >= 0) {
                            // The buffer entry of the key point holds its board indices, in every
                            // direction. The row field takes the second index and the col field
                            // the first, and the recursive calls below pass getCol() as y and
                            // getRow() as x.
                            dsPoints[d][0].setRow(lineBuffer[pivotA][2]);
                            dsPoints[d][0].setCol(lineBuffer[pivotA][1]);
                        }
                        if (pivotB >= 0) {
                            dsPoints[d][1].setRow(lineBuffer[pivotB][2]);
                            dsPoints[d][1].setCol(lineBuffer[pivotB][1]);
                        }
                        ++fourCount;
                    } else if (findBlockPoint()) {
                        if (pivotA >= 0) {
                            dsPoints[d][0].setRow(lineBuffer[pivotA][2]);
                            dsPoints[d][0].setCol(lineBuffer[pivotA][1]);
                        }
                        ++npCount;
                    }
                }

                // This runs on every line, including those that matched a test above, so one line
                // can add here and to another counter.
                doubleThreeCount += countOpenThrees();
            }

            // The long-line case is decided first, ahead of the four and three counts.
            if (fiveChanceCount > 0 && fiveChanceCount >= lineCount) {
                return true;
            } else {
                // The left side holds only when openFourCount, secondFourCount and
                // doubleThreeCount add up to at most 1. For example, one open four plus one open
                // three fails it and returns true at the final else. A move that makes five passes
                // whatever the counts are.
                if ((openFourCount <= 1 && secondFourCount <= 1 && doubleThreeCount <= 1
                        && (openFourCount <= 0 || doubleThreeCount <= 0)
                        && (secondFourCount <= 0 || doubleThreeCount <= 0)
                        && (secondFourCount <= 0 || openFourCount <= 0))
                        || hasFiveAt(map, y, x)) {
                    // This is reached when at most one of those shapes is present. Two or more
                    // shapes from findFourGap or findBlockPoint, in any mix, send the move to the
                    // trial below; otherwise it is not flagged.
                    if (fourCount > 1 || npCount > 1 || fourCount > 0 && npCount > 0) {
                        // Completing five clears the flag before any trial is run.
                        if (hasFiveAt(map, y, x)) {
                            return false;
                        }

                        // A fresh board copy is refilled from map before each trial, with the move
                        // under test put on it, which removes the stone placed by the previous
                        // trial.
                        Move[][] tempMap = new Move[15][15];
                        boolean isForced = true;

                        for (int i = 0; i < 15; ++i) {
                            for (int j = 0; j < 15; ++j) {
                                tempMap[i][j] = new Move((byte) -1, (byte) -1, -1, -1);
                            }
                        }

                        // The recursion below overwrites lineBuffer, pivotA, pivotB and lineCount.
                        // That does not affect this call, because the direction loop is finished
                        // and only locals are read from here on.
                        for (int i = 0; i < 4; ++i) {
                            // Only key points that lie on the board are tried
                            if (dsPoints[i][0].getRow() < 15 && dsPoints[i][0].getRow() >= 0
                                    && dsPoints[i][0].getCol() < 15 && dsPoints[i][0].getCol() >= 0) {
                                for (int j = 0; j < 15; j++) {
                                    for (int k = 0; k < 15; k++) {
                                        tempMap[j][k].setScore(map[j][k].getScore());
                                        tempMap[j][k].setRow(map[j][k].getRow());
                                        tempMap[j][k].setCol(map[j][k].getCol());
                                    }
                                }
                                tempMap[y][x].setScore((byte) 0);

                                // A stone of value 1 goes on the key point before the other
                                // directions are re-examined on the copy.
                                tempMap[dsPoints[i][0].getCol()][dsPoints[i][0].getRow()].setScore((byte) 1);

                                int j;
                                // && binds tighter than ||, so direction j is passed over when it
                                // is i, or when each of its two key points is off the board or
                                // flagged by isForcedWin on the copy. The loop reaches 4 only when
                                // no other direction has an on-board key point that isForcedWin
                                // leaves unflagged; that clears isForced and ends the search. Any
                                // such key point breaks out early and leaves isForced as it was.
                                for (j = 0; j < 4; ++j) {
                                    if (j == i
                                            || (dsPoints[j][0].getRow() >= 15 || dsPoints[j][0].getRow() < 0
                                            || dsPoints[j][0].getCol() >= 15 || dsPoints[j][0].getCol() < 0
                                            || isForcedWin(tempMap, dsPoints[j][0].getCol(), dsPoints[j][0].getRow()))
                                            && (dsPoints[j][1].getRow() >= 15
                                            || dsPoints[j][1].getRow() < 0 || dsPoints[j][1].getCol() >= 15
                                            || dsPoints[j][1].getCol() < 0
                                            || isForcedWin(tempMap, dsPoints[j][1].getCol(), dsPoints[j][1].getRow()))) {
                                        continue;
                                    }
                                    break;
                                }

                                if (j >= 4) {
                                    isForced = false;
                                    break;
                                }
                            }

                            // This runs only when the second key point of direction i is on the
                            // board, and it repeats the trial on a fresh copy of map.
                            if (dsPoints[i][1].getRow() < 15 && dsPoints[i][1].getRow() >= 0
                                    && dsPoints[i][1].getCol() < 15 && dsPoints[i][1].getCol() >= 0) {
                                for (int j = 0; j < 15; j++) {
                                    for (int k = 0; k < 15; k++) {
                                        tempMap[j][k].setScore(map[j][k].getScore());
                                        tempMap[j][k].setRow(map[j][k].getRow());
                                        tempMap[j][k].setCol(map[j][k].getCol());
                                    }
                                }
                                tempMap[y][x].setScore((byte) 0);

                                tempMap[dsPoints[i][1].getCol()][dsPoints[i][1].getRow()].setScore((byte) 1);

                                int j;
                                for (j = 0; j < 4; ++j) {
                                    if (j == i
                                            || (dsPoints[j][0].getRow() >= 15 || dsPoints[j][0].getRow() < 0
                                            || dsPoints[j][0].getCol() >= 15 || dsPoints[j][0].getCol() < 0
                                            || isForcedWin(tempMap, dsPoints[j][0].getCol(), dsPoints[j][0].getRow()))
                                            && (dsPoints[j][1].getRow() >= 15
                                            || dsPoints[j][1].getRow() < 0 || dsPoints[j][1].getCol() >= 15
                                            || dsPoints[j][1].getCol() < 0
                                            || isForcedWin(tempMap, dsPoints[j][1].getCol(), dsPoints[j][1].getRow()))) {
                                        continue;
                                    }
                                    break;
                                }

                                if (j >= 4) {
                                    isForced = false;
                                    break;
                                }
                            }
                        }

                        // This is true only if no trial cleared the flag.
                        if (isForced) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Check whether a stone of value 0 at (y, x) completes five in any line through it.
     * @param map current board layout
     * @param y first board index to check
     * @param x second board index to check
     * @return true if any line containing (y, x) has five identical pieces
     */
    public static boolean hasFiveAt(Move[][] map, byte y, byte x) {
        // Counts are kept per direction, but any one line with five is enough.
        int fiveCount = 0;
        for (int i = 0; i < 4; ++i) {
            switch (i) {
                case 0:
                    loadColumn(map, y, x);
                    break;
                case 1:
                    loadRow(map, y, x);
                    break;
                case 2:
                    loadDiagonal(map, y, x);
                    break;
                case 3:
                    loadAntiDiagonal(map, y, x);
                    break;
            }

            // The center is forced to 0 after loading, so the test asks what a 0 stone would do
            // here whatever the cell holds. The next load resets it.
            lineBuffer[5][0] = 0;
            if (isFiveInLine()) {
                ++fiveCount;
            }
        }

        if (fiveCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Load the vertical line containing (y, x) from the map.
     * The stored line is centered: lineBuffer[5] is the piece itself,
     * lineBuffer[0..4] are the 5 cells with smaller y, and
     * lineBuffer[6..10] are the 5 cells with larger y.
     * @param map current board layout
     * @param y y coordinate
     * @param x x coordinate
     */
    public static void loadColumn(Move[][] map, byte y, byte x) {
        // The buffer is reset first so cells past the board edge read -1 and keep board index -1.
        for (int n = 0; n <= 10; ++n) {
            lineBuffer[n][0] = -1;
            lineBuffer[n][1] = -1;
            lineBuffer[n][2] = -1;
        }

        lineBuffer[5][0] = map[y][x].getScore();
        lineBuffer[5][1] = y;
        lineBuffer[5][2] = x;

        // Check 5 cells "south" (larger y values): y+1 .. y+5
        for (int n = 6, iy = y + 1; n < 11 && iy < 15; ++n, ++iy) {
            lineBuffer[n][0] = map[iy][x].getScore();
            lineBuffer[n][1] = (byte) iy;
            lineBuffer[n][2] = x;
        }

        // Check 5 cells "north" (smaller y values): y-5 .. y-1
        for (int n = 0, iy = y - 5; n < 5; ++n, ++iy) {
            if (iy >= 0) {
                lineBuffer[n][0] = map[iy][x].getScore();
                lineBuffer[n][1] = (byte) iy;
                lineBuffer[n][2] = x;
            }
        }
    }

    /**
     * Load the horizontal row containing (y, x) from the map.
     * lineBuffer[5] is the piece itself,
     * lineBuffer[0..4] are the 5 cells to the left (smaller x), and
     * lineBuffer[6..10] are the 5 cells to the right (larger x).
     * @param map current board layout
     * @param y y coordinate
     * @param x x coordinate
     */
    public static void loadRow(Move[][] map, byte y, byte x) {
        for (int n = 0; n <= 10; ++n) {
            lineBuffer[n][0] = -1;
            lineBuffer[n][1] = -1;
            lineBuffer[n][2] = -1;
        }

        lineBuffer[5][0] = map[y][x].getScore();
        lineBuffer[5][1] = y;
        lineBuffer[5][2] = x;

        // Check 5 cells to the right (larger x values): x+1 .. x+5
        for (int n = 6, ix = x + 1; n < 11 && ix < 15; ++n, ++ix) {
            lineBuffer[n][0] = map[y][ix].getScore();
            lineBuffer[n][1] = y;
            lineBuffer[n][2] = (byte) ix;
        }

        // Check 5 cells to the left (smaller x values): x-5 .. x-1
        for (int n = 0, ix = x - 5; n < 5; ++n, ++ix) {
            if (ix >= 0) {
                // ix - x + 5 equals n on every pass; for example, x 3 and ix 0 give index 2.
                lineBuffer[ix - x + 5][0] = map[y][ix].getScore();
                lineBuffer[ix - x + 5][1] = y;
                lineBuffer[ix - x + 5][2] = (byte) ix;
            }
        }
    }

    /**
     * Load the diagonal line containing (y, x) from the map.
     * This goes from upper-left to lower-right on the board.
     * lineBuffer[5] is the piece itself,
     * lineBuffer[0..4] are the 5 cells toward upper-left (smaller x and y), and
     * lineBuffer[6..10] the 5 cells toward lower-right (larger x and y).
     * @param map current board layout
     * @param y y coordinate
     * @param x x coordinate
     */
    public static void loadDiagonal(Move[][] map, byte y, byte x) {
        for (int n = 0; n <= 10; ++n) {
            lineBuffer[n][0] = -1;
            lineBuffer[n][1] = -1;
            lineBuffer[n][2] = -1;
        }

        lineBuffer[5][0] = map[y][x].getScore();
        lineBuffer[5][1] = y;
        lineBuffer[5][2] = x;

        // Check 5 cells toward lower-right (larger x, larger y)
        int n, iy, ix;
        for (n = 6, ix = x + 1, iy = y + 1; n < 11 && ix < 15 && iy < 15; ++n, ++ix, ++iy) {
            lineBuffer[n][0] = map[iy][ix].getScore();
            lineBuffer[n][1] = (byte) iy;
            lineBuffer[n][2] = (byte) ix;
        }

        // Check 5 cells toward upper-left (smaller x, smaller y)
        for (n = 0, ix = x - 5, iy = y - 5; n < 5; ++n, ++ix, ++iy) {
            if (ix >= 0 && iy >= 0) {
                lineBuffer[n][0] = map[iy][ix].getScore();
                lineBuffer[n][1] = (byte) iy;
                lineBuffer[n][2] = (byte) ix;
            }
        }
    }

    /**
     * Load the anti-diagonal line containing (y, x) from the map.
     * This goes from upper-right to lower-left on the board.
     * lineBuffer[5] is the piece itself,
     * lineBuffer[0..4] are the 5 cells toward lower-left (smaller x, larger y), and
     * lineBuffer[6..10] are the 5 cells toward upper-right (larger x, smaller y).
     * @param map current board layout
     * @param y y coordinate
     * @param x x coordinate
     */
    public static void loadAntiDiagonal(Move[][] map, byte y, byte x) {
        for (int n = 0; n <= 10; ++n) {
            lineBuffer[n][0] = -1;
            lineBuffer[n][1] = -1;
            lineBuffer[n][2] = -1;
        }

        lineBuffer[5][0] = map[y][x].getScore();
        lineBuffer[5][1] = y;
        lineBuffer[5][2] = x;

        // Check 5 cells toward upper-right (larger x, smaller y)
        int n, iy, ix;
        for (n = 6, ix = x + 1, iy = y - 1; n < 11 && ix < 15 && iy >= 0; ++n, ++ix, --iy) {
            lineBuffer[n][0] = map[iy][ix].getScore();
            lineBuffer[n][1] = (byte) iy;
            lineBuffer[n][2] = (byte) ix;
        }

        // Check 5 cells toward lower-left (smaller x, larger y)
        for (n = 4, ix = x - 1, iy = y + 1; n >= 0 && ix >= 0 && iy < 15; --n, --ix, ++iy) {
            lineBuffer[n][0] = map[iy][ix].getScore();
            lineBuffer[n][1] = (byte) iy;
            lineBuffer[n][2] = (byte) ix;
        }
    }

    /**
     * Check whether the value at lineBuffer[5] and the equal values directly
     * next to it on both sides make at least five in a row.
     * @return true if there are five identical pieces
     */
    public static boolean isFiveInLine() {
        // The center counts itself, so the count can reach at most 11.
        int count = 1;
        // The run ends at the first unequal cell, so a gap or a different value stops the count.
        // For example, two equal cells on each side, each run then broken, give exactly 5.
        for (int i = 4; i >= 0; --i) {
            // Values are compared as they are, so an empty center (-1) also counts the empty and
            // off-board cells next to it.
            if (lineBuffer[i][0] == lineBuffer[5][0]) {
                count++;
            } else {
                break;
            }
        }

        for (int i = 6; i <= 10; ++i) {
            if (lineBuffer[i][0] == lineBuffer[5][0]) {
                count++;
            } else {
                break;
            }
        }

        if (count >= 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if the center of the loaded line is empty and a stone of value 0
     * placed there would join at least six such stones in a row.
     * @return true if the line would be six or longer
     */
    public static boolean isEmptySix() {
        if (lineBuffer[5][0] != -1) {
            return false;
        } else {
            int count = 1;
            for (int i = 4; i >= 0; --i) {
                if (lineBuffer[i][0] == 0) {
                    count++;
                } else {
                    break;
                }
            }

            for (int i = 6; i <= 10; ++i) {
                if (lineBuffer[i][0] == 0) {
                    count++;
                } else {
                    break;
                }
            }

            // A run of exactly five does not qualify; it takes six or more.
            if (count >= 6) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Check if the currently loaded line has a "double four" of the shape
     * 0 0 0 _ [_] _ 0 0 0 around the empty center.
     * @return true if the line has this shape
     */
    public static boolean isSplitThreeA() {
        // A filled center rules the shape out, and the same guard opens each pattern test below.
        if (lineBuffer[5][0] != -1) {
            return false;
        } else {
            // With a 0 at the center, filling index 4 or index 6 completes five, so one line holds
            // two fours. Indices 0 and 10 are not read.
            if (lineBuffer[1][0] == 0 && lineBuffer[2][0] == 0 && lineBuffer[3][0] == 0
                    && lineBuffer[4][0] == -1) {
                if (lineBuffer[6][0] == -1
                        && lineBuffer[7][0] == 0
                        && lineBuffer[8][0] == 0
                        && lineBuffer[9][0] == 0) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Check if the currently loaded line has a "double four" of the shape
     * _ 0 _ 0 [_] 0 _ 0 _ around the empty center.
     * @return true if the line has this shape
     */
    public static boolean isSplitThreeB() {
        if (lineBuffer[5][0] != -1) {
            return false;
        } else {
            // With a 0 at the center, filling index 3 gives five 0s at indices 2 to 6, and filling
            // index 7 gives five at 4 to 8. The -1 tests also match off-board cells.
            if (lineBuffer[1][0] == -1 && lineBuffer[2][0] == 0 && lineBuffer[3][0] == -1
                    && lineBuffer[4][0] == 0) {
                if (lineBuffer[6][0] == 0
                        && lineBuffer[7][0] == -1
                        && lineBuffer[8][0] == 0
                        && lineBuffer[9][0] == -1) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Check if the current line, with a stone placed on the empty center,
     * matches one of the shapes counted as an open threat.
     * @return true if one of the shapes matches
     */
    public static boolean isOpenThreat() {
        if (lineBuffer[5][0] != -1) {
            return false;
        }
        // Each of the four nested tests is the negation of one placement of four 0s (three in the
        // buffer plus the center). The cell left of them is 1 or -1, the cell right of them is
        // empty, and the cell beyond that is not 0, so filling it makes exactly five. Any match
        // returns true from its else branch; for example, 1 0 0 0 [_] _ x at indices 1 to 7, with
        // x not 0.
        if ((lineBuffer[1][0] != 1 && lineBuffer[1][0] != -1
                && (lineBuffer[0][0] != 0 || lineBuffer[1][0] != -1))
                || lineBuffer[2][0] != 0 || lineBuffer[3][0] != 0 || lineBuffer[4][0] != 0
                || lineBuffer[6][0] != -1 || lineBuffer[7][0] == 0) {
            if ((lineBuffer[2][0] != 1 && lineBuffer[2][0] != -1
                    && (lineBuffer[1][0] != 0 || lineBuffer[2][0] != -1))
                    || lineBuffer[3][0] != 0 || lineBuffer[4][0] != 0 || lineBuffer[6][0] != 0
                    || lineBuffer[7][0] != -1 || lineBuffer[8][0] == 0) {
                if ((lineBuffer[3][0] != 1 && lineBuffer[3][0] != -1
                        && (lineBuffer[2][0] != 0 || lineBuffer[3][0] != -1))
                        || lineBuffer[4][0] != 0 || lineBuffer[6][0] != 0 || lineBuffer[7][0] != 0
                        || lineBuffer[8][0] != -1 || lineBuffer[9][0] == 0) {
                    if ((lineBuffer[4][0] != 1 && lineBuffer[4][0] != -1
                            && (lineBuffer[3][0] != 0 || lineBuffer[4][0] != -1))
                            || lineBuffer[6][0] != 0 || lineBuffer[7][0] != 0 || lineBuffer[8][0] != 0
                            || lineBuffer[9][0] != -1 || lineBuffer[10][0] == 0) {
                        // These are the mirror shapes: the empty end is on the left with a cell
                        // beyond it that is not 0, and the right end is 1 or -1.
                        if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == -1 && lineBuffer[2][0] == 0
                                && lineBuffer[3][0] == 0 && lineBuffer[4][0] == 0
                                && (lineBuffer[6][0] == 1 || lineBuffer[6][0] == -1
                                || lineBuffer[7][0] == 0 && lineBuffer[6][0] == -1)) {
                            return true;
                        }
                        if (lineBuffer[1][0] != 0 && lineBuffer[2][0] == -1 && lineBuffer[3][0] == 0
                                && lineBuffer[4][0] == 0 && lineBuffer[6][0] == 0
                                && (lineBuffer[7][0] == 1 || lineBuffer[7][0] == -1
                                || lineBuffer[8][0] == 0 && lineBuffer[7][0] == -1)) {
                            return true;
                        }
                        if (lineBuffer[2][0] != 0 && lineBuffer[3][0] == -1 && lineBuffer[4][0] == 0
                                && lineBuffer[6][0] == 0 && lineBuffer[7][0] == 0
                                && (lineBuffer[8][0] == 1 || lineBuffer[8][0] == -1
                                || lineBuffer[9][0] == 0 && lineBuffer[8][0] == -1)) {
                            return true;
                        }
                        if (lineBuffer[3][0] != 0 && lineBuffer[4][0] == -1 && lineBuffer[6][0] == 0
                                && lineBuffer[7][0] == 0 && lineBuffer[8][0] == 0
                                && (lineBuffer[9][0] == 1 || lineBuffer[9][0] == -1
                                || lineBuffer[10][0] == 0 && lineBuffer[9][0] == -1)) {
                            return true;
                        }
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Check if the current line, with a stone placed on the empty center,
     * gives four stones of value 0 in a row with an empty cell at both ends.
     * @return true if the line has this shape
     */
    public static boolean isSplitFour() {
        // Each test places four 0s with an empty cell at both ends and non-0 cells beyond those,
        // so filling either end makes exactly five; for example, x _ 0 0 0 [_] _ y at indices 0 to
        // 7.
        if (lineBuffer[5][0] != -1) {
            return false;
        } else if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == -1 && lineBuffer[2][0] == 0 && lineBuffer[3][0] == 0
                && lineBuffer[4][0] == 0 && lineBuffer[6][0] == -1 && lineBuffer[7][0] != 0) {
            return true;
        } else if (lineBuffer[1][0] != 0 && lineBuffer[2][0] == -1 && lineBuffer[3][0] == 0 && lineBuffer[4][0] == 0
                && lineBuffer[6][0] == 0 && lineBuffer[7][0] == -1 && lineBuffer[8][0] != 0) {
            return true;
        } else if (lineBuffer[2][0] != 0 && lineBuffer[3][0] == -1 && lineBuffer[4][0] == 0 && lineBuffer[6][0] == 0
                && lineBuffer[7][0] == 0 && lineBuffer[8][0] == -1 && lineBuffer[9][0] != 0) {
            return true;
        } else if (lineBuffer[3][0] != 0 && lineBuffer[4][0] == -1 && lineBuffer[6][0] == 0 && lineBuffer[7][0] == 0
                && lineBuffer[8][0] == 0 && lineBuffer[9][0] == -1 && lineBuffer[10][0] != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Count the shapes in lineBuffer where a stone on the empty center gives
     * four stones of value 0 within five cells, with one gap among them.
     * @return the number of matching shapes, 0 if the center is not empty
     */
    public static int countOpenThrees() {
        int threeCount = 0;
        if (lineBuffer[5][0] != -1) {
            return 0;
        } else {
            // Each test is a five-cell window through the center holding four 0s (center included)
            // and one empty gap, with non-0 cells just outside it, so filling the gap makes
            // exactly five. For example, x 0 0 0 _ [_] y at indices 0 to 6 gives one. Windows on
            // both sides can match the same line, so the result can exceed 1.
            if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == 0 && lineBuffer[2][0] == 0 && lineBuffer[3][0] == 0
                    && lineBuffer[4][0] == -1 && lineBuffer[6][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == 0 && lineBuffer[2][0] == 0 && lineBuffer[3][0] == -1
                    && lineBuffer[4][0] == 0 && lineBuffer[6][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == 0 && lineBuffer[2][0] == -1 && lineBuffer[3][0] == 0
                    && lineBuffer[4][0] == 0 && lineBuffer[6][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[1][0] != 0 && lineBuffer[2][0] == 0 && lineBuffer[3][0] == 0 && lineBuffer[4][0] == -1
                    && lineBuffer[6][0] == 0 && lineBuffer[7][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[1][0] != 0 && lineBuffer[2][0] == 0 && lineBuffer[3][0] == -1 && lineBuffer[4][0] == 0
                    && lineBuffer[6][0] == 0 && lineBuffer[7][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[2][0] != 0 && lineBuffer[3][0] == 0 && lineBuffer[4][0] == -1 && lineBuffer[6][0] == 0
                    && lineBuffer[7][0] == 0 && lineBuffer[8][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[2][0] != 0 && lineBuffer[3][0] == 0 && lineBuffer[4][0] == 0 && lineBuffer[6][0] == -1
                    && lineBuffer[7][0] == 0 && lineBuffer[8][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[3][0] != 0 && lineBuffer[4][0] == 0 && lineBuffer[6][0] == -1 && lineBuffer[7][0] == 0
                    && lineBuffer[8][0] == 0 && lineBuffer[9][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[3][0] != 0 && lineBuffer[4][0] == 0 && lineBuffer[6][0] == 0 && lineBuffer[7][0] == -1
                    && lineBuffer[8][0] == 0 && lineBuffer[9][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[4][0] != 0 && lineBuffer[6][0] == -1 && lineBuffer[7][0] == 0 && lineBuffer[8][0] == 0
                    && lineBuffer[9][0] == 0 && lineBuffer[10][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[4][0] != 0 && lineBuffer[6][0] == 0 && lineBuffer[7][0] == -1 && lineBuffer[8][0] == 0
                    && lineBuffer[9][0] == 0 && lineBuffer[10][0] != 0) {
                ++threeCount;
            }

            if (lineBuffer[4][0] != 0 && lineBuffer[6][0] == 0 && lineBuffer[7][0] == 0 && lineBuffer[8][0] == -1
                    && lineBuffer[9][0] == 0 && lineBuffer[10][0] != 0) {
                ++threeCount;
            }

            return threeCount;
        }
    }

    /**
     * Check if the current line, with a stone on the empty center, matches one
     * of the three-stone shapes with two gaps. The buffer index of the key
     * empty cell is stored in pivotA, and a second one in pivotB where there is one.
     * @return true if the current line has this shape
     */
    public static boolean findFourGap() {
        // Shapes are grouped by where the two buffered 0s sit: indices 3 and 4, then 4 and 6, then
        // 6 and 7. Within a group the tests run in order, and the first match sets the pivots.
        // pivotB is set only by the shapes that return one key cell on each side.
        // Where the key cell beyond the three lies off the board, the first test of a group keeps
        // that off-board pivot, which the trials in isForcedWin skip.
        if (lineBuffer[5][0] != -1) {
            return false;
        } else if ((lineBuffer[1][0] == 1 || lineBuffer[1][1] == -1
                || lineBuffer[1][0] == -1 && lineBuffer[6][1] == -1) && lineBuffer[2][0] == -1
                && lineBuffer[3][0] == 0 && lineBuffer[4][0] == 0 && lineBuffer[6][0] == -1
                && lineBuffer[7][0] == -1 && lineBuffer[8][0] != 0) {
            pivotA = 6;
            return true;
        } else {
            // This test also needs index 7 to hold 1 or lie off the board; when it does not match,
            // the else branches below are tried.
            if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == -1 && lineBuffer[2][0] == -1
                    && lineBuffer[3][0] == 0 && lineBuffer[4][0] == 0
                    && lineBuffer[6][0] == -1 && (lineBuffer[7][0] == 1 || lineBuffer[7][1] == -1)) {
                if (lineBuffer[7][0] == 1 || lineBuffer[7][0] == -1) {
                    pivotA = 2;
                    return true;
                }
            } else if (lineBuffer[0][0] == 0 && lineBuffer[1][0] == -1 && lineBuffer[2][0] == -1
                    && lineBuffer[3][0] == 0 && lineBuffer[4][0] == 0
                    && lineBuffer[6][0] == -1 && lineBuffer[7][0] == -1 && lineBuffer[8][0] != 0) {
                pivotA = 6;
                return true;
            } else {
                if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == -1 && lineBuffer[2][0] == -1
                        && lineBuffer[3][0] == 0 && lineBuffer[4][0] == 0
                        && lineBuffer[6][0] == -1
                        && lineBuffer[7][0] == -1
                        && lineBuffer[8][0] == 0) {
                    pivotA = 2;
                    return true;
                }

                if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == -1 && lineBuffer[2][0] == -1
                        && lineBuffer[3][0] == 0 && lineBuffer[4][0] == 0
                        && lineBuffer[6][0] == -1
                        && lineBuffer[7][0] == -1
                        && lineBuffer[8][0] != 0) {
                    pivotA = 2;
                    pivotB = 6;
                    return true;
                }
            }

            if ((lineBuffer[2][0] == 1 || lineBuffer[2][1] == -1
                    || lineBuffer[2][0] == -1 && lineBuffer[7][1] == -1) && lineBuffer[3][0] == -1
                    && lineBuffer[4][0] == 0 && lineBuffer[6][0] == 0 && lineBuffer[7][0] == -1
                    && lineBuffer[8][0] == -1 && lineBuffer[9][0] != 0) {
                pivotA = 7;
                return true;
            } else if (lineBuffer[1][0] != 0 && lineBuffer[2][0] == -1 && lineBuffer[3][0] == -1
                    && lineBuffer[4][0] == 0 && lineBuffer[6][0] == 0 && lineBuffer[7][0] == -1
                    && (lineBuffer[8][0] == 1 || lineBuffer[8][1] == -1)) {
                pivotA = 3;
                return true;
            } else if (lineBuffer[1][0] == 0 && lineBuffer[2][0] == -1 && lineBuffer[3][0] == -1
                    && lineBuffer[4][0] == 0 && lineBuffer[6][0] == 0 && lineBuffer[7][0] == -1
                    && lineBuffer[8][0] == -1 && lineBuffer[9][0] != 0) {
                pivotA = 7;
                return true;
            } else {
                if (lineBuffer[1][0] != 0 && lineBuffer[2][0] == -1 && lineBuffer[3][0] == -1
                        && lineBuffer[4][0] == 0 && lineBuffer[6][0] == 0
                        && lineBuffer[7][0] == -1
                        && lineBuffer[8][0] == -1
                        && lineBuffer[9][0] == 0) {
                    pivotA = 3;
                    return true;
                }

                if (lineBuffer[1][0] != 0 && lineBuffer[2][0] == -1 && lineBuffer[3][0] == -1
                        && lineBuffer[4][0] == 0 && lineBuffer[6][0] == 0
                        && lineBuffer[7][0] == -1
                        && lineBuffer[8][0] == -1
                        && lineBuffer[9][0] != 0) {
                    pivotA = 3;
                    pivotB = 7;
                    return true;
                }
            }

            if ((lineBuffer[3][0] == 1 || lineBuffer[3][1] == -1
                    || lineBuffer[3][0] == -1 && lineBuffer[8][1] == -1) && lineBuffer[4][0] == -1
                    && lineBuffer[6][0] == 0 && lineBuffer[7][0] == 0 && lineBuffer[8][0] == -1
                    && lineBuffer[9][0] == -1 && lineBuffer[10][0] != 0) {
                pivotA = 8;
                return true;
            } else if (lineBuffer[2][0] != 0 && lineBuffer[3][0] == -1 && lineBuffer[4][0] == -1
                    && lineBuffer[6][0] == 0 && lineBuffer[7][0] == 0 && lineBuffer[8][0] == -1
                    && (lineBuffer[9][0] == 1 || lineBuffer[9][1] == -1)) {
                pivotA = 4;
                return true;
            } else if (lineBuffer[2][0] == 0 && lineBuffer[3][0] == -1 && lineBuffer[4][0] == -1
                    && lineBuffer[6][0] == 0 && lineBuffer[7][0] == 0 && lineBuffer[8][0] == -1
                    && lineBuffer[9][0] == -1 && lineBuffer[10][0] != 0) {
                pivotA = 8;
                return true;
            } else {
                if (lineBuffer[2][0] != 0 && lineBuffer[3][0] == -1 && lineBuffer[4][0] == -1
                        && lineBuffer[6][0] == 0 && lineBuffer[7][0] == 0
                        && lineBuffer[8][0] == -1
                        && lineBuffer[9][0] == -1
                        && lineBuffer[10][0] == 0) {
                    pivotA = 4;
                    return true;
                }

                if (lineBuffer[2][0] != 0 && lineBuffer[3][0] == -1 && lineBuffer[4][0] == -1
                        && lineBuffer[6][0] == 0 && lineBuffer[7][0] == 0
                        && lineBuffer[8][0] == -1
                        && lineBuffer[9][0] == -1
                        && lineBuffer[10][0] != 0) {
                    pivotA = 4;
                    pivotB = 8;
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Check if the current line, with a stone on the empty center, matches one
     * of the split three-stone shapes; the buffer index of the key empty cell
     * is stored in pivotA.
     * @return true if one of the shapes matches
     */
    public static boolean findBlockPoint() {
        // pivotA is always the single gap inside the three 0s, center included. Both ends of the
        // three must be empty and the cells beyond them not 0; for example, x _ 0 0 _ [_] _ y at
        // indices 0 to 7 gives 4.
        if (lineBuffer[5][0] != -1) {
            return false;
        } else if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == -1 && lineBuffer[2][0] == 0
                && lineBuffer[3][0] == 0 && lineBuffer[4][0] == -1 && lineBuffer[6][0] == -1
                && lineBuffer[7][0] != 0) {
            pivotA = 4;
            return true;
        } else if (lineBuffer[0][0] != 0 && lineBuffer[1][0] == -1 && lineBuffer[2][0] == 0
                && lineBuffer[3][0] == -1 && lineBuffer[4][0] == 0 && lineBuffer[6][0] == -1
                && lineBuffer[7][0] != 0) {
            pivotA = 3;
            return true;
        } else if (lineBuffer[1][0] != 0 && lineBuffer[2][0] == -1 && lineBuffer[3][0] == 0
                && lineBuffer[4][0] == -1 && lineBuffer[6][0] == 0 && lineBuffer[7][0] == -1
                && lineBuffer[8][0] != 0) {
            pivotA = 4;
            return true;
        } else if (lineBuffer[2][0] != 0 && lineBuffer[3][0] == -1 && lineBuffer[4][0] == 0
                && lineBuffer[6][0] == -1 && lineBuffer[7][0] == 0 && lineBuffer[8][0] == -1
                && lineBuffer[9][0] != 0) {
            pivotA = 6;
            return true;
        } else if (lineBuffer[3][0] != 0 && lineBuffer[4][0] == -1 && lineBuffer[6][0] == 0
                && lineBuffer[7][0] == -1 && lineBuffer[8][0] == 0 && lineBuffer[9][0] == -1
                && lineBuffer[10][0] != 0) {
            pivotA = 7;
            return true;
        } else if (lineBuffer[3][0] != 0 && lineBuffer[4][0] == -1 && lineBuffer[6][0] == -1
                && lineBuffer[7][0] == 0 && lineBuffer[8][0] == 0 && lineBuffer[9][0] == -1
                && lineBuffer[10][0] != 0) {
            pivotA = 6;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Test if the piece at (y, x) forms a five-in-a-row in any direction.
     * When it does, the line buffer of that line is handed to the game.
     * @param map current board layout
     * @param y first board index to test
     * @param x second board index to test
     * @return true if any line containing (y, x) has five identical pieces
     */
    public static boolean storeThreatLine(Move[][] map, byte y, byte x) {
        // Directions are tried in the order column, row, anti-diagonal, diagonal, and the first
        // line with five wins. Unlike hasFiveAt, the center keeps the value the cell holds.
        loadColumn(map, y, x);
        if (isFiveInLine()) {
            // winLine receives the shared buffer itself, not a copy, so any later load call in
            // this class changes what it holds.
            MIDletGobang.game.winLine = lineBuffer;
            return true;
        } else {
            loadRow(map, y, x);
            if (isFiveInLine()) {
                MIDletGobang.game.winLine = lineBuffer;
                return true;
            } else {
                loadAntiDiagonal(map, y, x);
                if (isFiveInLine()) {
                    MIDletGobang.game.winLine = lineBuffer;
                    return true;
                } else {
                    loadDiagonal(map, y, x);
                    if (isFiveInLine()) {
                        MIDletGobang.game.winLine = lineBuffer;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }

    /**
     * Test whether isForcedWin holds for every empty cell on the board.
     * @param map current board layout
     * @return true if every empty cell is flagged by isForcedWin
     */
    public static boolean allEmptyCellsSafe(Move[][] map) {
        // The scan stops at the first empty cell that isForcedWin does not flag, and a board with
        // no empty cells returns true. Each call may run the recursive trials.
        for (byte y = 0; y < 15; ++y) {
            for (byte x = 0; x < 15; ++x) {
                // Only cells reading -1 are tested; stones are skipped.
                if (map[y][x].getScore() == -1 && !isForcedWin(map, y, x)) {
                    return false;
                }
            }
        }

        return true;
    }
}
