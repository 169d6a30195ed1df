/*
 * Tests the single-player Gobang board by calling its methods directly. startPhone boots the
 * MIDlet once for the class, polls up to 5 s (50 × 100 ms) for MIDletGobang.game, and switches
 * that board to offline play in demo mode. newGame resets and redraws before every test, so no
 * stones carry over between tests. Stones are placed by side, row and column. The tests read
 * winLine, the [row, col] pair from findBestMove, exitCode and pendingAction.
 */
package com.valsaren.j2me.gobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Phone;

/** The single-player board as the start menu's 单机模式 opens it; the player is black (side 0). */
public class ComputerPlayerTest {
    private static GobangCanvas game;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("com.valsaren.j2me.gobang.MIDletGobang");
        // If the MIDlet never sets game, game stays null and startOffline throws, which fails the
        // whole class setup.
        for (int i = 0; i < 50 && MIDletGobang.game == null; i++) {
            Thread.sleep(100);
        }
        game = MIDletGobang.game;
        MainMidlet.demoMode = true;
        game.startOffline();
    }

    @Before
    public void newGame() {
        game.resetGame();
        game.updateFrame();
    }

    private static void place(int side, int row, int col) {
        game.placeStone((byte) side, (byte) row, (byte) col);
    }

    @Test
    public void fiveInARowEndsTheGameWithTheWinningLine() {
        for (int row = 3; row <= 7; row++) {
            place(0, row, 7);
        }
        // Entry 5 is the last stone; the four before it complete the line.
        for (int i = 1; i <= 5; i++) {
            // Entry i holds side, row and column, and its row is i + 2: entry 1 is the stone on
            // row 3 and entry 5 the one on row 7.
            assertEquals(0, game.winLine[i][0]);
            assertEquals(i + 2, game.winLine[i][1]);
            assertEquals(7, game.winLine[i][2]);
        }
    }

    @Test
    public void computerBlocksAnOpenFourUnlessItCanMakeFive() {
        for (int row = 3; row <= 6; row++) {
            place(0, row, 7);
        }
        // White's 8..10 column-9 three cannot yet become five, so the first answer must block
        // black's four at row 2 or row 7. After white's 11,9 it has an open four, and it makes
        // five at row 7 or 12 in preference to blocking.
        place(1, 0, 0);
        place(1, 8, 9);
        place(1, 9, 9);
        place(1, 10, 9);
        byte[] move = game.findBestMove();
        assertTrue(move[1] == 7 && (move[0] == 2 || move[0] == 7));
        place(0, 0, 14);
        place(1, 11, 9);
        move = game.findBestMove();
        assertTrue(move[1] == 9 && (move[0] == 7 || move[0] == 12));
    }

    @Test
    public void aDrawOnTheLastPointStopsTheComputer() {
        // A full board with no five: rows of pairs shifted by two from column to column.
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                if (row != 14 || col != 13) {
                    // (row + 2·col) % 4 alternates colours along a row and makes pairs down a
                    // column. Along a diagonal the values step by 3, giving 0, 3, 2, 1, so no line
                    // reaches five. Only 14,13 is left empty.
                    place((row + 2 * col) % 4 < 2 ? 0 : 1, row, col);
                }
            }
        }
        game.setCursor((byte) 14, (byte) 13);
        // Placing the last point fills the board. The computer must then not be handed the turn:
        // pendingAction stays away from otherSide.
        game.placeAtCursor();
        assertEquals(3, game.exitCode);
        assertTrue(game.pendingAction != game.otherSide);
    }
}
