package com.valsaren.j2me.chinachess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.Phone;

/**
 * Two chess clients play a game at the first table of the stand-in's chess room to its end: red
 * brings both cannons onto the centre file (a double-cannon mate, 5 moves) while black only moves
 * its rooks. The mated client finds the mate and reports it (3/0x17), and the stand-in tells
 * both. Each client runs in a JVM of its own (Player) and plays through its board's key handler;
 * this JVM runs the stand-in.
 */
public class GameTest {

    @Test
    public void twoClientsPlayToAMate() throws Exception {
        Phone.startServer();
        try (Phone.Players players = new Phone.Players(Player.class, 2)) {
            for (int i = 0; i < 2; i++) {
                // A null here means that client never got seated within 60 s.
                assertEquals("seated", players.next(i, 60));
            }
            // Each says: its result code, its colour, its name, the result line it shows.
            String[][] r = new String[2][];
            for (int i = 0; i < 2; i++) {
                String result = players.next(i, 90);
                assertNotNull("client " + i + " saw no result", result);
                // The limit of 4 keeps the shown line whole as the fourth part: "2 red <name>
                // <line>" splits into code, colour, name and line.
                r[i] = result.split(" ", 4);
            }
            // Order does not fix colour, so red's index comes from client 0's report, and the
            // other client must then be black.
            int red = r[0][1].equals("red") ? 0 : 1;
            assertEquals("black", r[1 - red][1]);
            // Both show the mate (result code 2): black is mated, red wins.
            String mate = r[1 - red][2] + "被将死，" + r[red][2] + "赢了！";
            for (int i = 0; i < 2; i++) {
                assertEquals("2", r[i][0]);
                assertEquals(mate, r[i][3]);
            }
            // Each one's 成绩汇报 box: its own score, then the other's; red won the stand-in's 10.
            assertEquals("10 -10", players.next(red, 30));
            assertEquals("-10 10", players.next(1 - red, 30));
        }
    }

    /**
     * One client (argument: its order at the table): logs in, sits, presses start, plays its
     * side's moves with the cursor keys and FIRE, then says its result code, colour and name and
     * the result line the board shows.
     */
    public static class Player {
        /** Moves in the mover's own view (row 9 its back rank): fromRow, fromCol, toRow, toCol. */
        private static final int[][] RED = {{7, 7, 7, 4}, {7, 4, 3, 4}, {3, 4, 4, 4}, {7, 1, 5, 1}, {5, 1, 5, 4}};
        /**
         * Black has one move fewer: red's fifth move mates, so black is never asked for a fifth.
         */
        private static final int[][] BLACK = {{9, 0, 8, 0}, {9, 8, 8, 8}, {8, 0, 7, 0}, {8, 8, 7, 8}};

        public static void main(String[] args) {
            Phone.run(Player::play, args);
        }

        private static void play(String[] args) throws Exception {
            Phone.enterRoom(MIDletChess.class.getName(), ChessRoomCanvas.class);
            Phone.sit(args[0], 2, ChessBoard.class);
            Phone.say("seated");
            ChessBoard b = MIDletChess.boardCanvas;
            Phone.key(-7); // start
            Phone.within(60000);
            Phone.waitUntil("the game", () -> b.gameState == 4);
            // Whichever side holds the first turn plays red's list.
            int[][] moves = b.pendingAction == b.side ? RED : BLACK;
            Field target = field(ChessBoard.class, "targetSquare");
            Field message = field(BaseCanvas.class, "messageText");
            for (int i = 0; i < moves.length; i++) {
                Phone.waitUntil("my turn", () -> b.pendingAction == b.side);
                Thread.sleep(150);
                Phone.key(-5); // pick up the own piece under the cursor, then walk with it
                // The cursor square is read after the first press, so the walk starts from where
                // the cursor really is; for red's first move {7,7,7,4} the second walk presses
                // left three times.
                BoardPosition at = (BoardPosition) target.get(b);
                walk(at.getRow(), at.getColumn(), moves[i][0], moves[i][1]);
                Phone.key(-5); // pick up the piece to move
                walk(moves[i][0], moves[i][1], moves[i][2], moves[i][3]);
                Phone.key(-5); // move it there
                // Keys are handled on this thread, so the turn must have passed by the time the
                // move key returns.
                assertTrue("move " + i, b.pendingAction != b.side);
            }
            // Waits until both a nonzero exit code and the winner's line are set.
            Phone.waitUntil("the result", () -> b.exitCode != 0 && String.valueOf(message.get(b)).contains("赢了"));
            Phone.say(b.exitCode + (moves == RED ? " red " : " black ") + b.mainPlayer.getTitle() + " " + message.get(b));
            Field popup = field(ChessBoard.class, "popupShowing");
            // The scores are read only once the score box is open.
            Phone.waitUntil("the score box", () -> (Boolean) popup.get(b));
            Phone.say(b.myScore + " " + b.opponentScore);
        }

        /** The cursor keys from one square to another (up -1, down -2, left -3, right -4). */
        private static void walk(int row, int col, int toRow, int toCol) {
            // Rows before columns; down (-2) raises the row number, toward the own back rank on
            // row 9.
            for (; row < toRow; row++) {
                Phone.key(-2);
            }
            for (; row > toRow; row--) {
                Phone.key(-1);
            }
            for (; col < toCol; col++) {
                Phone.key(-4);
            }
            for (; col > toCol; col--) {
                Phone.key(-3);
            }
        }

        /**
         * getDeclaredField looks only in the given class, which is why messageText is looked up on
         * BaseCanvas.
         */
        private static Field field(Class type, String name) throws Exception {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
    }
}
