package com.valsaren.j2me.landlord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.MessageScreen;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.RoomInfo;
import com.valsaren.j2me.RoomListCanvas;
import com.valsaren.j2me.StartMenuScreen;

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
        Process[] players = new Process[3];
        BlockingQueue[] lines = new BlockingQueue[3];
        try {
            for (int i = 0; i < 3; i++) {
                ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                        "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "-Djava.awt.headless=true",
                        "-cp", System.getProperty("java.class.path"), Player.class.getName(), Integer.toString(i));
                pb.redirectErrorStream(true);
                players[i] = pb.start();
                lines[i] = collect(players[i]);
            }
            for (int i = 0; i < 3; i++) {
                assertEquals("seated", lines[i].poll(60, TimeUnit.SECONDS));
            }
            int[][] scores = new int[3][];
            for (int i = 0; i < 3; i++) {
                String result = (String) lines[i].poll(240, TimeUnit.SECONDS);
                assertNotNull("client " + i + " saw no result", result);
                String[] f = result.split(" ");
                scores[i] = new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])};
            }
            // Every client shows the same result: the landlord wins or loses twice what each
            // farmer loses or wins.
            assertArrayEquals(scores[0], scores[1]);
            assertArrayEquals(scores[0], scores[2]);
            int[] s = (int[]) scores[0].clone();
            java.util.Arrays.sort(s);
            assertTrue(java.util.Arrays.toString(s), s[1] != 0
                    && (s[0] == s[1] ? s[2] == -2 * s[0] : s[1] == s[2] && s[0] == -2 * s[1]));
        } finally {
            for (int i = 0; i < 3; i++) {
                if (players[i] != null) {
                    players[i].destroy();
                }
            }
        }
    }

    /** The client's own lines ("seated", "result ..."), out of everything the client prints. */
    private static BlockingQueue collect(final Process p) {
        final BlockingQueue queue = new LinkedBlockingQueue();
        Thread reader = new Thread() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                    for (String line; (line = in.readLine()) != null;) {
                        if (line.equals("seated") || line.startsWith("result ")) {
                            queue.add(line);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        return queue;
    }

    /**
     * One client (argument: its order at the table): logs in, sits, presses start, then on each of its turns bids the lowest bid
     * offered, leads the card under the cursor, or follows with the '#' hint (which passes when
     * nothing beats). Prints the seat scores of the result box and exits.
     */
    public static class Player {
        private static long deadline;

        private static void checkTime(String what) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("timed out: " + what);
            }
        }

        public static void main(String[] args) {
            try {
                play(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"), args);
                System.exit(0);
            } catch (Throwable ex) {
                ex.printStackTrace();
                System.exit(1);
            }
        }

        private static void play(PrintStream out, String[] args) throws Exception {
            deadline = System.currentTimeMillis() + 60000;
            Phone.start(MIDletLandlord.class.getName());
            assertNotNull(Phone.waitFor(StartMenuScreen.class, 10000));
            Phone.key(-5); // 自动登陆: auto-register
            Field action = MessageScreen.class.getDeclaredField("action");
            action.setAccessible(true);
            while (!(Phone.current() instanceof MessageScreen && action.getInt(Phone.current()) == 2)) {
                checkTime("registered");
                Thread.sleep(50);
            }
            Phone.key(-7); // OK on 注册成功: the site list
            assertNotNull(Phone.waitFor(RoomListCanvas.class, 10000));
            Field rows = RoomListCanvas.class.getDeclaredField("items3");
            rows.setAccessible(true);
            Phone.key(-5); // open the site
            for (Object[] list; (list = (Object[]) rows.get(MainMidlet.mainScreen)).length < 2
                    || ((RoomInfo) list[1]).getName() == null;) {
                checkTime("room listed");
                Thread.sleep(50);
            }
            Phone.key(-2);
            Phone.key(-5); // enter the landlord room
            assertNotNull(Phone.waitFor(LandlordRoomCanvas.class, 10000));
            // Player n sits after n others sit at the first table, so no two ask for one seat.
            int order = Integer.parseInt(args[0]);
            for (int seated = 0; seated != order;) {
                checkTime("my turn to sit");
                Thread.sleep(100);
                seated = 0;
                for (byte seat = 0; seat < 3; seat++) {
                    if (MainMidlet.resourceManager.getSeatPlayer((short) 0, seat) != null) {
                        seated++;
                    }
                }
            }
            while (!(Phone.current() instanceof LandlordTableCanvas)) {
                checkTime("seated");
                Phone.key('#'); // sit in the first free seat
                Phone.waitFor(LandlordTableCanvas.class, 2000);
            }
            out.println("seated");
            LandlordTableCanvas t = MIDletLandlord.gameCanvas;
            Phone.key(-7); // start
            deadline = System.currentTimeMillis() + 200000;
            while (t.gameState2 != 4) {
                checkTime("the result");
                Thread.sleep(100);
                if (t.gameState != 4 || t.pendingAction != t.side || (t.gameState2 != 2 && t.gameState2 != 3)) {
                    continue;
                }
                Thread.sleep(150); // the snapshot's menu and buttons settle
                if (t.gameState2 == 2) {
                    Phone.key(-2); // the bid menu: the lowest bid offered
                    Phone.key(-5);
                } else if (t.roundPhase == 0) {
                    Phone.key(-8); // clear, raise the card under the cursor, play it
                    Phone.key(-1);
                    Phone.key(-7);
                } else {
                    Phone.key(-8);
                    Phone.key('#'); // the lowest play that beats, or a pass
                    if (t.pendingAction == t.side) {
                        Phone.key(-7);
                    }
                }
                for (int i = 0; i < 20 && t.pendingAction == t.side && t.gameState2 != 4; i++) {
                    Thread.sleep(100);
                }
            }
            out.println("result " + t.seatScores[0] + " " + t.seatScores[1] + " " + t.seatScores[2]);
        }
    }
}
