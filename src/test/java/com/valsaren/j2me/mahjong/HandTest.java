/*
 * Starts the server and four Player processes, then reads each client's spoken lines in order:
 * "seated" first, then one "result" line per hand. For each hand, all four lines must match
 * exactly. The result type must be 0 or 2, and the four seat scores must sum to zero. After both
 * hands, the dealer seat of the second hand must differ from the first. Since whole lines are
 * compared, the clients must also agree on the horse count and picks.
 */
package com.valsaren.j2me.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.Phone;

/**
 * Four Mahjong clients play two hands in a row at a table of the stand-in server: horse picks,
 * the deal, discards, claims and the result. The dealer moves on after the first hand, so each
 * client deals once as a seat that is not the dealer (where the deal could hang). Each client runs
 * in a JVM of its own (Player) and plays through its own screens' key handlers.
 */
public class HandTest {

    @Test
    public void fourClientsPlayTwoHandsToTheirResults() throws Exception {
        Phone.startServer();
        try (Phone.Players players = new Phone.Players(Player.class, 4)) {
            // No client's hand lines are read until all four have sat down.
            for (int i = 0; i < 4; i++) {
                assertEquals("seated", players.next(i, 60));
            }
            String[] dealers = new String[2];
            for (int hand = 0; hand < 2; hand++) {
                String[] results = new String[4];
                for (int i = 0; i < 4; i++) {
                    // A null line means the client said nothing within the limit, which the
                    // assertion reports per client and hand.
                    results[i] = players.next(i, 75);
                    assertNotNull("client " + i + " saw no result of hand " + hand, results[i]);
                }
                // Every client shows the same dealer, result (0 drawn, 2 won) and seat scores.
                for (int i = 1; i < 4; i++) {
                    assertEquals("client " + i + ", hand " + hand, results[0], results[i]);
                }
                // Fields follow Player's say line: f[0] "result", f[1] the dealer seat, f[2] the
                // result type and f[3] to f[6] the seat scores; for example, scores -6 2 2 2 sum
                // to 0.
                String[] f = results[0].split(" ");
                assertTrue(results[0], f[2].equals("0") || f[2].equals("2"));
                int sum = 0;
                for (int s = 3; s < 7; s++) {
                    sum += Integer.parseInt(f[s]);
                }
                assertEquals(results[0], 0, sum);
                dealers[hand] = f[1];
            }
            // The dealer seat of hand 1 must differ from that of hand 0.
            assertNotEquals(dealers[0], dealers[1]);
        }
    }

    /**
     * One client (argument: its order at the table): logs in, sits, presses ready; the dealer picks
     * the horses under the cursor, after a seat that is not the dealer has tapped one (which must not
     * count); on its turn it discards the tile under the cursor, and it takes the first offer of a
     * claim menu (胡, else 碰 or 杠). Says the result of each hand and the horse picks it holds.
     */
    public static class Player {
        public static void main(String[] args) {
            // Phone.run hands the process arguments to play, so args[0] is this client's order at
            // the table.
            Phone.run(Player::play, args);
        }

        /**
         * getDeclaredField does not search superclasses, so type must be the class that declares
         * the field, which is why rightButtonIndex is read through BaseCanvas and the table fields
         * through TdhGameCanvas.
         */
        private static Object get(Class type, Object o, String name) throws Exception {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }

        private static void play(String[] args) throws Exception {
            // The "seated" said after sitting is the first line the test waits for from each
            // client.
            Phone.enterRoom(MIDletTdh.class.getName(), TileNames.class);
            Phone.sit(args[0], 4, TdhGameCanvas.class);
            Phone.say("seated");
            TdhGameCanvas t = MIDletTdh.gameCanvas;
            // The table is entered (or the result shown) and offers ready (继续) on the right soft key.
            Phone.Condition ready = () -> t.gameState == 2 && (Integer) get(BaseCanvas.class, t, "rightButtonIndex") == 2;
            for (int hand = 0; hand < 2; hand++) {
                // Each hand gets a fresh 60000 ms limit, which the waits and checkTime calls below
                // are held to.
                Phone.within(60000);
                Phone.waitUntil("ready", ready);
                Phone.key(-7); // ready, or 继续 after a result
                // Without this wait, the loop below would see tdhState 1 with ready still offered
                // and end before the hand had started.
                Phone.waitUntil("the deal of hand " + hand, () -> t.tdhState != 1 && t.tdhState != -2);
                // Each pass sleeps 50 ms and takes at most one action, chosen from tdhState: -1
                // horse picks, 2 my discard, 3 a claim menu.
                while (t.tdhState != 1 || !ready.holds()) {
                    Phone.checkTime("the result of hand " + hand);
                    Thread.sleep(50);
                    // Only a non-dealer taps, and only before any horse is chosen, so every client
                    // must still report the same picks afterwards.
                    if (t.tdhState == -1 && t.mySeat != t.dealerSeat && t.chosenHorseCount == 0) {
                        int[] cell = ((int[][]) get(TdhGameCanvas.class, t, "handCellRects"))[7];
                        // The tap lands one pixel inside the corner of the eighth hand cell.
                        t.onPointerPressed(cell[0] + 1, cell[1] + 1); // only the dealer may pick: no effect
                    } else if (t.tdhState == -1 && t.mySeat == t.dealerSeat && t.chosenHorseCount < t.horseOptions[0]
                            && t.tick >= 2 && t.tick < 8) {
                        // Picks continue until horseOptions[0] horses are chosen, and only while
                        // tick is from 2 to 7.
                        Phone.key(-5); // pick the horse under the cursor
                    } else if (t.tdhState == 2 && (Boolean) get(TdhGameCanvas.class, t, "awaitingMyAction")
                            && (Integer) get(TdhGameCanvas.class, t, "actingSeat") == t.mySeat) {
                        // The cursor is raised first so that the following -5 discards a tile
                        // instead of only raising the cursor.
                        if (!(Boolean) get(TdhGameCanvas.class, t, "cursorActive")) {
                            Phone.key(-1); // raise the cursor
                        }
                        Phone.key(-5); // discard the tile under the cursor
                    } else if (t.tdhState == 3 && (Boolean) get(TdhGameCanvas.class, t, "actionMenuOpen")) {
                        Phone.key(-5); // the first offer
                    }
                }
                // The line reads "result dealer type s0 s1 s2 s3 horses count h0 h1", the field
                // order the test splits on.
                Phone.say("result " + t.dealerSeat + " " + t.resultType + " " + t.scores[0] + " " + t.scores[1] + " "
                        + t.scores[2] + " " + t.scores[3] + " horses " + t.chosenHorseCount + " " + t.chosenHorses[0] + " "
                        + t.chosenHorses[1]);
            }
        }
    }
}
