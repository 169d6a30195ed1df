package com.valsaren.j2me.dig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import com.valsaren.j2me.Phone;

/**
 * Four Dig clients play one hand at a table of the stand-in server to the 成绩汇报 box, each in a JVM
 * of its own (Player) and through its own table screen's keys; all four show the same round scores.
 */
public class HandTest {

    @Test
    public void fourClientsPlayAHandToItsResult() throws Exception {
        Phone.startServer();
        try (Phone.Players players = new Phone.Players(Player.class, 4)) {
            for (int i = 0; i < 4; i++) {
                assertEquals("seated", players.next(i, 60));
            }
            int[][] scores = new int[4][];
            for (int i = 0; i < 4; i++) {
                String result = players.next(i, 120);
                assertNotNull("client " + i + " saw no result", result);
                // Drops the word "result" and parses the rest, e.g. "result 3 -1 -1 -1" gives [3,
                // -1, -1, -1].
                scores[i] = Arrays.stream(result.split(" ")).skip(1).mapToInt(Integer::parseInt).toArray();
            }
            for (int i = 1; i < 4; i++) {
                assertArrayEquals(scores[0], scores[i]);
            }
            // One round's scores must cancel out; the message shows them on failure.
            assertEquals(Arrays.toString(scores[0]), 0, Arrays.stream(scores[0]).sum());
        }
    }

    /**
     * One client (argument: its order at the table): logs in, sits, presses start, then on each of
     * its turns leads its lowest card, or follows a single with the lowest card that beats it, or
     * passes. Says the round score of each seat (0-3) in the result box and exits.
     */
    public static class Player {
        public static void main(String[] args) {
            Phone.run(Player::play, args);
        }

        private static Object get(PokerCanvas t, String name) throws Exception {
            Field f = PokerCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(t);
        }

        private static void play(String[] args) throws Exception {
            Phone.enterRoom(MIDletDig.class.getName(), IconScreen.class);
            Phone.sit(args[0], 4, PokerCanvas.class);
            Phone.say("seated");
            PokerCanvas t = MIDletDig.gameView;
            Phone.key(-7); // start
            Phone.within(100000);
            // handState 3 ends the loop, and the whole hand must reach it within the 100 s set
            // above.
            while ((Byte) get(t, "handState") != 3) {
                Phone.checkTime("the result");
                Thread.sleep(100);
                // Acts only while the game runs (state 4), the turn is its own and the hand is in
                // play (handState 2).
                if (t.gameState != 4 || t.pendingAction != t.side || (Byte) get(t, "handState") != 2) {
                    continue;
                }
                Thread.sleep(150); // the snapshot's buttons settle
                // The hand is sorted highest first, so the lowest card is the last.
                byte[] hand = ((byte[][]) get(t, "hands"))[t.side];
                int count = ((byte[]) get(t, "handCounts"))[t.side];
                byte[] last = (byte[]) get(t, "lastPlayedCards");
                int pick = count - 1;
                if ((Byte) get(t, "roundLeadType") != 0) {
                    // Following a play, scans upward from the lowest card for one that beats the
                    // single on the table; after a play of several cards the scan runs to -1 and
                    // the client passes.
                    while (pick >= 0 && (last.length != 1
                            || !CardRules.beats(new byte[] {last[0]}, new byte[] {hand[pick]}))) {
                        pick--;
                    }
                }
                if (pick < 0) {
                    Phone.key(-6); // pass
                } else {
                    Phone.key(-8); // clear, move the cursor to the card, raise it, play it
                    // The cursor is read after the clear key, then moved to the chosen index.
                    for (int c = (Integer) get(t, "cardCursor"); c < pick; c++) {
                        Phone.key(-4);
                    }
                    for (int c = (Integer) get(t, "cardCursor"); c > pick; c--) {
                        Phone.key(-3);
                    }
                    // Raises the card under the cursor, then plays the raised card.
                    Phone.key(-1);
                    Phone.key(-7);
                }
                // Waits up to 2 s for the turn to move on, so the same turn is not acted on twice.
                for (int i = 0; i < 20 && t.pendingAction == t.side && (Byte) get(t, "handState") == 2; i++) {
                    Thread.sleep(100);
                }
            }
            // One row per seat, indexed by scoreRound for the round reported.
            int[][] scores = (int[][]) get(t, "scores");
            int round = (Integer) get(t, "scoreRound");
            Phone.say("result " + scores[0][round] + " " + scores[1][round] + " " + scores[2][round] + " "
                    + scores[3][round]);
        }
    }
}
