/*
 * Checks that a Landlord player who drops mid-hand gets back to its seat. Three Player JVMs
 * register, sit and start, and each says its account and its dealt hand. Client 0 is then killed.
 * The other two report the dropped seat once its flags read 6 and the countdown dialog is painted.
 * A Returner JVM logs in with client 0's id and password, enters the room, and must report exactly
 * client 0's dealt line. The others must then see flags 5 on that seat. flags, painted and dealt
 * are shared helpers that run inside the client JVMs.
 */
package com.valsaren.j2me.landlord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.StartMenuScreen;
import com.valsaren.j2me.TransferStats;

/**
 * A Landlord client ends mid-hand: the other two show its seat dropped (flags 6) with the 掉线提示
 * countdown; the same account logs in again on a new client, enters the room and is back at its
 * seat with its cards, and the others see it back (flags 5).
 */
public class DropTest {

    @Test
    public void aDroppedPlayerComesBackToItsSeat() throws Exception {
        Phone.startServer();
        try (Phone.Players players = new Phone.Players(Player.class, 3)) {
            String[] account = null;
            String dealt = null;
            // Counts down so that, after the loop, account and dealt hold client 0's lines, the
            // client killed next.
            for (int i = 2; i >= 0; i--) {
                account = players.next(i, 60).split(" "); // "account id password"
                dealt = players.next(i, 120);
                assertTrue("client " + i + ": " + dealt, dealt != null && dealt.startsWith("dealt "));
            }
            // The dealt line is "dealt seat [cards]", so field 1 is client 0's seat.
            String seat = dealt.split(" ")[1];
            players.kill(0);
            for (int i = 1; i < 3; i++) {
                assertEquals("dropped " + seat, players.next(i, 60));
            }
            try (Phone.Players back = new Phone.Players(Returner.class, 1, account[1], account[2])) {
                // An identical line means the same seat and the same sorted 17 cards.
                assertEquals(dealt, back.next(0, 90));
                for (int i = 1; i < 3; i++) {
                    assertEquals("back " + seat, players.next(i, 30));
                }
            }
        }
    }

    /** Seat s's flags as this client's room holds them. */
    static int flags(int seat) {
        TransferStats p = MainMidlet.roomScreen.getSeatPlayer((short) 0, (byte) seat);
        // An empty seat gives -1, so it never matches the 6 or 5 the clients wait for.
        return p == null ? -1 : p.getFlags();
    }

    /** The texts the table canvas draws in one paint (on an off-screen image of the emulator). */
    static String painted() {
        StringBuilder text = new StringBuilder();
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, 240, 320);
        // The subclass records each drawn string followed by '|' and still draws it, so contains()
        // checks see the texts from one full paint.
        MIDletLandlord.gameCanvas.paint(new J2SEDisplayGraphics(g, image) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('|');
                super.drawString(s, x, y, anchor);
            }
        });
        return text.toString();
    }

    /** The seat and the sorted hand of this client, once dealt: "dealt seat cards". */
    static String dealt() throws Exception {
        LandlordTableCanvas t = MIDletLandlord.gameCanvas;
        Field hand = LandlordTableCanvas.class.getDeclaredField("handCards");
        hand.setAccessible(true);
        // The hand counts as dealt only once it holds 17 cards in the states shown; hand.get is
        // re-read on every poll.
        Phone.waitUntil("dealt", () -> t.gameState == 4 && t.handState == 2 && hand.get(t) != null
                && ((byte[]) hand.get(t)).length == 17);
        // Cloned before sorting, so the canvas's own hand order is left as it was.
        byte[] cards = ((byte[]) hand.get(t)).clone();
        Arrays.sort(cards);
        return "dealt " + t.side + " " + Arrays.toString(cards);
    }

    /**
     * One client (argument: its order): registers, says its account, sits, starts, says its hand
     * when dealt; then, when another seat drops, says which once the countdown dialog is drawn,
     * and which when it is back.
     */
    public static class Player {
        public static void main(String[] args) {
            Phone.run(Player::play, args);
        }

        private static void play(String[] args) throws Exception {
            Phone.enterRoom(MIDletLandlord.class.getName(), LandlordRoomCanvas.class);
            Phone.say("account " + MainMidlet.loginScreen.getGameId() + " "
                    + MainMidlet.loginScreen.getPassword());
            Phone.sit(args[0], 3, LandlordTableCanvas.class);
            Phone.key(-7); // start
            Phone.within(120000);
            Phone.say(dealt());
            LandlordTableCanvas t = MIDletLandlord.gameCanvas;
            // A one-element array lets the lambda leave the found seat for the code after the
            // wait. The loop skips this client's own side and stops on the first seat with flags
            // 6.
            int[] dropped = new int[1];
            Phone.waitUntil("a seat dropped", () -> {
                for (dropped[0] = 0; dropped[0] < 3; dropped[0]++) {
                    if (dropped[0] != t.side && flags(dropped[0]) == 6) {
                        return true;
                    }
                }
                return false;
            });
            // The name is read while the seat still holds the dropped player, and it builds the
            // expected 断线了！ text.
            String name = MainMidlet.roomScreen.getSeatPlayer((short) 0, (byte) dropped[0]).getTitle();
            Phone.waitUntil("the countdown", () -> {
                String text = painted();
                return text.contains(name + "断线了！") && text.contains("掉线提示（");
            });
            Phone.say("dropped " + dropped[0]);
            Phone.waitUntil("back", () -> flags(dropped[0]) == 5);
            Phone.say("back " + dropped[0]);
            // Keeps this client's JVM alive and seated, because it never returns.
            Thread.sleep(Long.MAX_VALUE);
        }
    }

    /** A new client of the account (arguments: order, id, password): logs in through the login screen. */
    public static class Returner {
        public static void main(String[] args) {
            Phone.run(Returner::play, args);
        }

        private static void play(String[] args) throws Exception {
            Phone.within(60000);
            Phone.start(MIDletLandlord.class.getName());
            Phone.waitUntil("start menu", () -> Phone.current() instanceof StartMenuScreen);
            Phone.key(-2);
            Phone.key(-2);
            Phone.key(-5); // 示例帐号登陆: the login screen
            // Item 1 fills 游戏ID from args[1] and item 2 fills 密码 from args[2]. Each round moves
            // down one more entry and opens that field's text box. The OK command is sent straight
            // to the login screen to confirm it.
            for (int item = 1; item <= 2; item++) {
                Phone.waitUntil("login screen", () -> Phone.current() == MainMidlet.loginScreen);
                Phone.key(-2); // 游戏ID, then 密码
                Phone.key(-5);
                Phone.waitUntil("text box", () -> Phone.current() instanceof TextBox);
                TextBox box = (TextBox) Phone.current();
                box.setString(args[item]);
                MainMidlet.loginScreen.commandAction(new Command("确定", Command.OK, 1), box);
            }
            Phone.waitUntil("login screen", () -> Phone.current() == MainMidlet.loginScreen);
            Phone.key(-7); // 登陆 (100/3), then the site list
            Phone.openRoom();
            // No sit step follows. Reaching the table canvas straight from the room is the return
            // to the old seat.
            Phone.waitUntil("its table", () -> Phone.current() == MIDletLandlord.gameCanvas);
            Phone.say(dealt());
        }
    }
}
