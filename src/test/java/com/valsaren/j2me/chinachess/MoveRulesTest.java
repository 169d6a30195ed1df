/*
 * Each test starts from a board holding only the two generals, places pieces with put, and asks
 * MoveRules whether a move is valid, whether side 0 is in check, and whether it cannot escape the
 * attackers findAttackers reports. The chess MIDlet is started once for the class, and every test
 * works on the static ChessBoard.board. Pieces put earlier in a test stay for its later
 * assertions.
 */
package com.valsaren.j2me.chinachess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valsaren.j2me.Phone;

/**
 * MoveRules on positions set up on ChessBoard.board, seen from the local side 0 (rows 5-9, own
 * back rank on row 9). Kinds: 0 general, 1 advisor, 2 elephant, 3 knight, 4 rook, 5 soldier,
 * 6 cannon.
 */
public class MoveRulesTest {
    private static final byte ME = 0;
    private static final byte HIM = 1;

    @BeforeClass
    public static void startPhone() throws Exception {
        // MoveRules reads the local side from the board canvas, which the running MIDlet builds.
        Phone.start("com.valsaren.j2me.chinachess.MIDletChess");
        // Waits up to about 10 s for the board canvas, which appears after start returns.
        for (int i = 0; i < 100 && MIDletChess.boardCanvas == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(MIDletChess.boardCanvas);
        // Side 0 must be local, or rows 5-9 would not be this side's half.
        assertEquals(ME, MIDletChess.boardCanvas.side);
    }

    @Before
    public void emptyBoard() {
        for (int r = 0; r < 10; r++) {
            for (int c = 0; c < 9; c++) {
                ChessBoard.board[r][c].setPiece(null);
            }
        }
        // The other general sits on column 3, off the own general's file, so it never lies on the
        // file these tests check along.
        put(9, 4, 0, ME);
        put(0, 3, 0, HIM);
    }

    private static void put(int row, int col, int kind, byte side) {
        ChessBoard.board[row][col].setPiece(new Piece((byte) kind, side, side));
    }

    private static boolean move(int fromRow, int fromCol, int toRow, int toCol) {
        return MoveRules.isValidMove(ChessBoard.board[fromRow][fromCol], ChessBoard.board[toRow][toCol]);
    }

    @Test
    public void legalAndIllegalMoveOfEachPiece() {
        // general: one step inside the palace, not out of it
        assertTrue(move(9, 4, 8, 4));
        // 7,5 is the palace's upper corner; row 6 lies outside.
        put(7, 5, 0, ME);
        assertFalse(move(7, 5, 6, 5));
        // advisor: diagonal step, not straight
        put(9, 3, 1, ME);
        assertTrue(move(9, 3, 8, 4));
        assertFalse(move(9, 3, 8, 3));
        // elephant: two diagonal steps, not with its eye blocked
        put(9, 6, 2, ME);
        assertTrue(move(9, 6, 7, 8));
        // 8,7 is the elephant's eye for 9,6 to 7,8.
        put(8, 7, 5, HIM);
        assertFalse(move(9, 6, 7, 8));
        // knight: one straight and one diagonal, not with its leg blocked
        put(9, 1, 3, ME);
        assertTrue(move(9, 1, 7, 2));
        // 8,1 is the leg for the jumps from 9,1 to both 7,2 and 7,0.
        put(8, 1, 5, ME);
        assertFalse(move(9, 1, 7, 0));
        // rook: along an open line, not through a piece
        put(6, 8, 4, ME);
        assertTrue(move(6, 8, 1, 8));
        put(3, 8, 5, HIM);
        assertFalse(move(6, 8, 1, 8));
        // soldier: forward, and sideways only across the river
        put(6, 2, 5, ME);
        assertTrue(move(6, 2, 5, 2));
        // Row 6 is still on the own side of the river; the soldier on row 4 has crossed.
        assertFalse(move(6, 2, 6, 3));
        put(4, 6, 5, ME);
        assertTrue(move(4, 6, 4, 7));
        // cannon: captures over exactly one piece, not over none
        put(7, 4, 6, ME);
        put(3, 4, 5, HIM);
        // Nothing stands between 7,4 and 3,4 yet; the own soldier put on 5,4 becomes the one
        // screen.
        assertFalse(move(7, 4, 3, 4));
        put(5, 4, 5, ME);
        assertTrue(move(7, 4, 3, 4));
    }

    @Test
    public void rookOnTheOpenFileChecksUntilBlocked() {
        put(0, 4, 4, HIM);
        assertTrue(MoveRules.isInCheck(ME));
        // The rook on 0,4 sees the general on 9,4 down the empty file until the soldier on 4,4
        // blocks it.
        put(4, 4, 5, ME);
        assertFalse(MoveRules.isInCheck(ME));
    }

    @Test
    public void doubleCannonIsMateButNotWithAFreeSquare() {
        // The position the two clients reached through the stand-in: both cannons on the
        // general's file, the advisors hemming the general in.
        put(9, 3, 1, ME);
        put(9, 5, 1, ME);
        put(5, 4, 6, HIM);
        put(4, 4, 6, HIM);
        assertTrue(MoveRules.isInCheck(ME));
        // The cannon on 4,4 checks over the one on 5,4; the advisors fill 9,3 and 9,5, and 8,4
        // stays on the checked file.
        assertTrue(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
        // Without the right advisor the general steps aside.
        ChessBoard.board[9][5].setPiece(null);
        assertFalse(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
    }

    @Test
    public void advisorScreenHemmedInIsMate() {
        // A cannon checks over the own advisor on the palace centre; the advisor's corners and the
        // general's squares are all taken by own soldiers.
        put(8, 4, 1, ME);
        put(9, 3, 5, ME);
        put(9, 5, 5, ME);
        put(7, 3, 5, ME);
        put(7, 5, 5, ME);
        put(4, 4, 6, HIM);
        // Moving the advisor off 8,4 would lift the screen, but all its diagonal squares hold own
        // soldiers, and the general's sideways squares are taken too.
        assertTrue(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
    }

    @Test
    public void cannonCaptureOverAScreenIsAnEscape() {
        put(9, 3, 5, ME);
        put(9, 5, 5, ME);
        // The rook checking down the file can be taken by the own cannon jumping its screen,
        // with a further piece behind the cannon.
        put(6, 4, 4, HIM);
        put(6, 2, 5, HIM);
        put(6, 1, 6, ME);
        put(6, 0, 3, HIM);
        // The own cannon on 6,1 takes the rook on 6,4 over the enemy soldier on 6,2, with 6,3
        // empty; the knight on 6,0 lies on the cannon's far side.
        assertFalse(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
        // The cannon screening a cannon check leaves the file by taking the rook beside it.
        emptyBoard();
        put(9, 3, 5, ME);
        put(9, 5, 5, ME);
        put(5, 4, 6, HIM);
        put(7, 4, 6, ME);
        put(7, 5, 5, ME);
        put(7, 3, 5, HIM);
        put(7, 2, 4, HIM);
        put(7, 1, 3, HIM);
        // The own cannon on 7,4 screens the check from 5,4; it can leave the file by capturing
        // over the soldier on 7,3 onto the rook on 7,2.
        assertFalse(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
    }

    @Test
    public void rookBehindTheGeneralChecksCannonNeedsAScreen() {
        ChessBoard.board[9][4].setPiece(null);
        put(7, 4, 0, ME);
        put(9, 4, 4, HIM);
        // General on 7,4 with 8,4 empty, so the rook on 9,4 behind it checks; the cannon put there
        // later needs the advisor on 8,4 as screen.
        assertTrue(MoveRules.isInCheck(ME));
        put(9, 4, 6, HIM);
        assertFalse(MoveRules.isInCheck(ME));
        put(8, 4, 1, ME);
        assertTrue(MoveRules.isInCheck(ME));
    }

    @Test
    public void knightTakingTheCheckerNeedsItsOwnLegFree() {
        put(9, 3, 5, ME);
        put(9, 5, 5, ME);
        put(5, 4, 4, HIM);
        put(4, 6, 3, ME);
        // The leg of the knight's jump to row 5 column 4 is row 4 column 5, next to the knight.
        put(5, 5, 5, HIM);
        // The knight on 4,6 can take the checking rook on 5,4 while its leg 4,5 is free; the
        // soldier on 5,5 is off that leg, and the soldier later put on 4,5 blocks it.
        assertFalse(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
        ChessBoard.board[5][5].setPiece(null);
        put(4, 5, 5, HIM);
        assertTrue(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
    }

    @Test
    public void soldierTakesTheCannonStraightAheadBeforeTheRiver() {
        put(9, 3, 5, ME);
        put(9, 5, 5, ME);
        put(6, 4, 5, ME);
        put(5, 4, 6, HIM);
        // The soldier on 6,4 screens the cannon and has not crossed the river, yet its forward
        // step to 5,4 captures the checker.
        assertFalse(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
    }

    @Test
    public void screenOnTheBackRankIsJudgedWithoutLeavingTheBoard() {
        // A cannon on column 8 checks along the back rank over the own knight on column 7.
        put(9, 8, 6, HIM);
        put(9, 7, 3, ME);
        put(8, 7, 5, HIM);
        // Some jumps from 9,7 would land beyond row 9; escapes still exist, such as the knight to
        // 8,5 or the general to 8,4.
        assertFalse(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
        // The screen is an own cannon that cannot step up.
        ChessBoard.board[9][7].setPiece(null);
        ChessBoard.board[8][7].setPiece(null);
        put(9, 6, 6, ME);
        put(8, 6, 5, HIM);
        assertFalse(MoveRules.cannotEscapeCheck(MoveRules.findAttackers(ME, true)));
    }
}
