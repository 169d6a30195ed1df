/*
 * Plays one full Landlord hand between three client JVMs against the server that Phone.startServer
 * starts. Each Player bids, leads or follows by keys until handState reaches 4. It then says
 * "result s0 s1 s2" and, once its stats update, "info own 积分 总局数 胜局 负局". The test checks that all
 * three results agree and follow the landlord-versus-farmers scoring. It also checks that each
 * player's info counts exactly one game, won or lost by the sign of its score.
 */
package com.valsaren.j2me.landlord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valsaren.j2me.Phone;

/**
 * Three Landlord clients play one hand at a table of the stand-in server: ready, bidding, the
 * landlord's bottom cards, plays and passes, and the result. The framework keeps its state in
 * statics, so each client runs in a JVM of its own (Player) and plays through its own screens' key
 * handlers; this JVM runs the stand-in.
 */
public class HandTest {

    @Test
    public void threeClientsPlayAHandToItsResult() throws Exception {
        Phone.startServer();
        try (Phone.Players players = new Phone.Players(Player.class, 3)) {
            for (int i = 0; i < 3; i++) {
                assertEquals("seated", players.next(i, 60));
            }
            int[][] scores = new int[3][];
            for (int i = 0; i < 3; i++) {
                String result = players.next(i, 240);
                assertNotNull("client " + i + " saw no result", result);
                String[] f = result.split(" ");
                scores[i] = new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])};
            }
            // Every client shows the same result: the landlord wins or loses twice what each
            // farmer loses or wins.
            assertArrayEquals(scores[0], scores[1]);
            assertArrayEquals(scores[0], scores[2]);
            // Sorted copy: either two equal farmers come first and the landlord is third, as in
            // [-1, -1, 2], or the landlord comes first, as in [-2, 1, 1]. The s[1] != 0 check
            // rules out an all-zero result.
            int[] s = (int[]) scores[0].clone();
            java.util.Arrays.sort(s);
            assertTrue(java.util.Arrays.toString(s), s[1] != 0
                    && (s[0] == s[1] ? s[2] == -2 * s[0] : s[1] == s[2] && s[0] == -2 * s[1]));
            // Each one's info (积分, 总局数, 胜局, 负局) after the stand-in's stats update.
            for (int i = 0; i < 3; i++) {
                String[] f = players.next(i, 30).split(" ");
                int score = Integer.parseInt(f[1]);
                // For example, a score of 2 must give "2 1 1 0", and -1 must give "-1 1 0 1".
                assertEquals(score + " 1 " + (score > 0 ? "1 0" : "0 1"), f[2] + " " + f[3] + " " + f[4] + " " + f[5]);
            }
        }
    }

    /**
     * One client (argument: its order at the table): logs in, sits, presses start, then on each of its turns bids the lowest bid
     * offered, leads the card under the cursor, or follows with the '#' hint (which passes when
     * nothing beats). Says the seat scores of the result box, then its own score and info, and exits.
     */
    public static class Player {
        public static void main(String[] args) {
            Phone.run(Player::play, args);
        }

        private static void play(String[] args) throws Exception {
            Phone.enterRoom(MIDletLandlord.class.getName(), LandlordRoomCanvas.class);
            Phone.sit(args[0], 3, LandlordTableCanvas.class);
            Phone.say("seated");
            LandlordTableCanvas t = MIDletLandlord.gameCanvas;
            Phone.key(-7); // start
            Phone.within(200000);
            // Polls every 100 ms and acts only on its own turn in hand state 2 (bidding) or 3
            // (playing).
            while (t.handState != 4) {
                Phone.checkTime("the result");
                Thread.sleep(100);
                if (t.gameState != 4 || t.pendingAction != t.side || (t.handState != 2 && t.handState != 3)) {
                    continue;
                }
                Thread.sleep(150); // the snapshot's menu and buttons settle
                if (t.handState == 2) {
                    Phone.key(-2); // the bid menu: the lowest bid offered
                    Phone.key(-5);
                } else if (t.roundPhase == 0) {
                    Phone.key(-8); // clear, raise the card under the cursor, play it
                    Phone.key(-1);
                    Phone.key(-7);
                } else {
                    Phone.key(-8);
                    Phone.key('#'); // the lowest play that beats, or a pass
                    // If the hint passed, the turn has already moved on. -7 is pressed only when a
                    // play was raised.
                    if (t.pendingAction == t.side) {
                        Phone.key(-7);
                    }
                }
                // Waits up to 2 s (20 × 100 ms) for the turn to leave, so the same turn is not
                // acted on twice.
                for (int i = 0; i < 20 && t.pendingAction == t.side && t.handState != 4; i++) {
                    Thread.sleep(100);
                }
            }
            Phone.say("result " + t.seatScores[0] + " " + t.seatScores[1] + " " + t.seatScores[2]);
            com.valsaren.j2me.TransferStats me = t.mainPlayer;
            // getBytesTotal is the 总局数 field, and it reaches 1 once the server has counted this
            // hand.
            Phone.waitUntil("my stats", () -> me.getBytesTotal() == 1);
            Phone.say("info " + t.seatScores[t.side] + " " + me.getStartTime() + " " + me.getBytesTotal() + " "
                    + me.getBytesDown() + " " + me.getBytesUp());
        }
    }
}
