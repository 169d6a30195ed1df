/*
 * Plays a full online Gobang game between two client JVMs against the server that
 * Phone.startServer starts. Each Player says "seated" and later "result colour own s0 s1". The
 * test reads both lines through players.next, with a timeout per read. It then checks that each
 * client's own score has the sign its colour implies (black builds the five, so black wins), and
 * that both clients report the same two seat scores.
 */
package com.valsaren.j2me.gobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;

import com.valsaren.j2me.Phone;

/**
 * Two Gobang clients play a game online at a table of the stand-in server: ready, the rules
 * handshake, stones through the board's key handler, five in a row and the result. Each client
 * runs in a JVM of its own (Player); this JVM runs the stand-in.
 */
public class OnlineGameTest {

    @Test
    public void twoClientsPlayToFiveInARow() throws Exception {
        Phone.startServer();
        try (Phone.Players players = new Phone.Players(Player.class, 2)) {
            for (int i = 0; i < 2; i++) {
                assertEquals("seated", players.next(i, 60));
            }
            String[] results = new String[2];
            for (int i = 0; i < 2; i++) {
                results[i] = players.next(i, 90);
                assertNotNull("client " + i + " saw no result", results[i]);
            }
            // Black built the five: black shows +, white shows −, and both the same seat scores.
            String[] a = results[0].split(" ");
            String[] b = results[1].split(" ");
            for (String[] r : new String[][] {a, b}) {
                // Field 2 is the client's own score and field 1 its colour. A zero score fails
                // both branches of the sign check.
                int own = Integer.parseInt(r[2]);
                assertEquals(String.join(" ", r), r[1].equals("black") ? 1 : -1, Integer.signum(own));
            }
            // Seat scores are compared as text so the two clients must agree exactly.
            assertEquals(a[3] + " " + a[4], b[3] + " " + b[4]);
        }
    }

    /**
     * One client (argument: its order at the table): logs in (自动登陆), sits, presses start, then
     * on each of its turns moves the board cursor with the arrow keys and places with fire. Black
     * builds a column down from the centre, white plays along the top edge. Says its colour, its
     * own score and the two seat scores of the result.
     */
    public static class Player {
        public static void main(String[] args) {
            Phone.run(Player::play, args);
        }

        private static void play(String[] args) throws Exception {
            Phone.enterRoom(MIDletGobang.class.getName(), RankTitle.class);
            Phone.sit(args[0], 2, GobangCanvas.class);
            Phone.say("seated");
            GobangCanvas g = MIDletGobang.game;
            Phone.key(-7); // start
            Phone.within(90000);
            // The stone loop starts only after this condition holds. The within(90000) limit set
            // above bounds this wait and the loop's checkTime.
            Phone.waitUntil("the rules", () -> g.gameState == 4 && g.stage == 2);
            // Side 0 is black; only black's column can reach five here.
            boolean black = field("mySide").getByte(g) == 0;
            // Polls every 50 ms until stage 3. n counts this client's own stones.
            for (int n = 0; g.stage != 3; Thread.sleep(50)) {
                Phone.checkTime("the result");
                // Acts only while the turn is this client's.
                if (g.pendingAction != g.side) {
                    continue;
                }
                // The cursor's first board index goes up with right, its second with down.
                int first = black ? 7 : n;
                int second = black ? 7 + n : 0;
                Move c = (Move) field("cursor").get(g);
                // Each key press moves the cursor one cell: -4 while the target index is larger,
                // -3 while it is smaller. The loop stops exactly on the target.
                for (int i = c.getCol(); i != first; i += first > i ? 1 : -1) {
                    Phone.key(first > i ? -4 : -3);
                }
                for (int i = c.getRow(); i != second; i += second > i ? 1 : -1) {
                    Phone.key(second > i ? -2 : -1);
                }
                Phone.key(-5);
                n++;
            }
            // The colour word ends with a space so the line splits into five fields.
            Phone.say("result " + (black ? "black " : "white ") + g.scores[g.side] + " " + g.scores[0] + " "
                    + g.scores[1]);
        }

        private static Field field(String name) throws Exception {
            Field f = GobangCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
    }
}
