package com.valsaren.j2me.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.MessageScreen;
import com.valsaren.j2me.Phone;

/**
 * Four Upgrade clients play one hand at a table of the stand-in server: the host's settings, a
 * trump call, the bury, the tricks and the hand's result. Each client runs in a JVM of its own
 * (Player) and plays through its own screens' key handlers.
 */
public class HandTest {

    @Test
    public void fourClientsPlayAHandToItsResult() throws Exception {
        Phone.startServer();
        try (Phone.Players players = new Phone.Players(Player.class, 4)) {
            for (int i = 0; i < 4; i++) {
                assertEquals("seated", players.next(i, 60));
            }
            String result = null;
            int suggestions = 0;
            int stakes = 0;
            for (int i = 0; i < 4; i++) {
                String line = players.next(i, 240);
                if (line != null && line.startsWith("stake ")) {
                    // The others' settings box shows the host's stake per level.
                    assertEquals("stake 每级别差底注： 5", line);
                    stakes++;
                    line = players.next(i, 240);
                }
                if (line != null && line.startsWith("suggested ")) {
                    // The follow suggestion raised cards of the led suit only, as many as the
                    // lead asks for (or all of that suit when fewer).
                    String[] f = line.split(" ");
                    assertEquals(line, f[2], f[1]);
                    assertEquals(line, f[1], f[3]);
                    suggestions++;
                    line = players.next(i, 240);
                }
                assertNotNull("client " + i + " saw no result", line);
                assertEquals(result == null ? line : result, line);
                result = line;
            }
            assertEquals(3, stakes);
            assertTrue("no follow turn holding the led suit", suggestions > 0);
            // "result points level0 level1 rank declarer": a seat called the trump, one side is
            // still at the first rank 2, and the next hand is played at one side's level.
            String[] f = result.split(" ");
            assertTrue(result, Integer.parseInt(f[5]) >= 0 && (f[2].equals("2") || f[3].equals("2")));
            assertTrue(result, f[4].equals(f[2]) || f[4].equals(f[3]));
        }
    }

    /**
     * One client (argument: its order at the table): logs in and sits; as the host it confirms the
     * settings with a stake per level of 5 (the stand-in gives no coins to raise it by key),
     * otherwise says the settings box's stake and agrees to them; calls a trump once when offered;
     * buries the kitty it is offered; leads the card under the cursor and follows with the cards
     * its follow suggestion raised (the card under the cursor when none). Says what the suggestion
     * raised on its first follow turn holding the led suit, and the hand's result.
     */
    public static class Player {
        public static void main(String[] args) {
            Phone.run(Player::play, args);
        }

        private static void play(String[] args) throws Exception {
            boolean stakeSaid = false;
            Phone.enterRoom(MIDletUpgrade.class.getName(), GradeNamer.class);
            Phone.sit(args[0], 4, GameScreen.class);
            Phone.say("seated");
            GameScreen g = MIDletUpgrade.gameScreen;
            Field action = MessageScreen.class.getDeclaredField("action");
            Field message = MessageScreen.class.getDeclaredField("message");
            message.setAccessible(true);
            Field menu = BaseCanvas.class.getDeclaredField("menuVisible");
            Field items = BaseCanvas.class.getDeclaredField("items");
            action.setAccessible(true);
            menu.setAccessible(true);
            items.setAccessible(true);
            boolean called = false;
            boolean suggested = false;
            Phone.within(200000);
            while (g.phase != 5 && g.phase != 6) {
                Phone.checkTime("the result");
                Thread.sleep(100);
                if (Phone.current() instanceof UpgradeSettingsCanvas) {
                    ((UpgradeSettingsCanvas) Phone.current()).levelGapBase = 5;
                    Phone.key(-7); // the host confirms the settings
                    Thread.sleep(500);
                } else if (Phone.current() instanceof MessageScreen && action.getInt(Phone.current()) == 2) {
                    String text = (String) message.get(Phone.current());
                    if (!stakeSaid) {
                        Phone.say("stake " + text.substring(text.lastIndexOf('\n') + 1));
                        stakeSaid = true;
                    }
                    Phone.key(-6); // the others agree to them
                    Thread.sleep(500);
                } else if (Phone.current() == g && g.phase == 2 && !called && menu.getBoolean(g)
                        && ((Vector) items.get(g)).size() > 0) {
                    Thread.sleep(200);
                    Phone.key(-2); // the call menu: the first suit offered
                    Phone.key(-5);
                    // A table update can close the menu first; its keys then raise a card, which
                    // the follow suggestion would later add to.
                    Phone.key(-8);
                    called = true;
                } else if (g.phase == 3 && g.turnSeat == g.side && g.pendingAction == g.side) {
                    Thread.sleep(300); // the kitty is preselected
                    Phone.key(-7);
                    Thread.sleep(500);
                } else if (g.phase == 4 && g.pendingAction == g.side) {
                    Thread.sleep(300); // the table update's suggestion settles
                    if (g.phase != 4 || g.pendingAction != g.side) {
                        continue; // my last card went out by itself
                    }
                    int lead = g.seatCardCounts[g.dealer];
                    byte suit = HandSorter.effectiveSuit(g.seatCards[g.dealer][0]);
                    int held = 0;
                    int raised = 0;
                    int ofSuit = 0;
                    for (int i = 0; i < g.cardTotal; i++) {
                        held += HandSorter.effectiveSuit(g.hand[i]) == suit ? 1 : 0;
                        raised += g.selected[i] ? 1 : 0;
                        ofSuit += g.selected[i] && HandSorter.effectiveSuit(g.hand[i]) == suit ? 1 : 0;
                    }
                    if (g.dealer != g.side && held > 0 && !suggested) {
                        Phone.say("suggested " + raised + " " + Math.min(lead, held) + " " + ofSuit);
                        suggested = true;
                    }
                    if (g.dealer == g.side || raised == 0) {
                        Phone.key(-8);
                        Phone.key(-1); // raise the card under the cursor
                    }
                    Phone.key(-7);
                    for (int i = 0; i < 20 && g.pendingAction == g.side && g.phase == 4; i++) {
                        Thread.sleep(100);
                    }
                }
            }
            Thread.sleep(300); // the last table update settles
            Phone.say("result " + g.score + " " + g.pairSlots[0] + " " + g.pairSlots[1] + " " + g.currentRank + " "
                    + g.focusSeat);
        }
    }
}
