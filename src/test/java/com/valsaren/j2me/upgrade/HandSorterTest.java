/*
 * Runs HandSorter's static ordering and pair finders, and GameScreen's follow check, against the
 * level and trump that buildTable sets on the one shared GameScreen. findPairRun and hasPair leave
 * their answers in the static fields pairIndex and pairLength, so each assertion reads them right
 * after the call that set them. The follow test fills the table's fields by hand and checks
 * cardTotal to see whether a selection left the hand.
 */
package com.valsaren.j2me.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valsaren.j2me.Phone;

/**
 * The upgrade card order and the pair and follow rules on the game screen's level and trump.
 * Card ids: suit * 13 + face, suits 0 diamonds, 1 clubs, 2 hearts, 3 spades; face 0 is an A, face
 * n a rank n + 1; 52 and 53 are the jokers. The level is 5 and hearts are trumps.
 */
public class HandSorterTest {
    static GameScreen table;

    @BeforeClass
    public static void buildTable() throws Exception {
        // The game screen as the started program builds it; plays go to a sender that is not
        // started, so nothing is sent.
        Phone.start("com.valsaren.j2me.upgrade.MIDletUpgrade");
        // Waits up to 100 × 100 ms for the started program to build its game screen.
        for (int i = 0; i < 100 && MIDletUpgrade.gameScreen == null; i++) {
            Thread.sleep(100);
        }
        MIDletUpgrade.sender = new Sender();
        table = MIDletUpgrade.gameScreen;
        table.currentRank = 5;
        table.declaredSuit = 2;
    }

    /**
     * Narrows card ids to bytes; every id up to 53 fits.
     */
    private static byte[] cards(int[] ids) {
        byte[] cards = new byte[ids.length];
        for (int i = 0; i < ids.length; i++)
            cards[i] = (byte) ids[i];
        return cards;
    }

    @Test
    public void handOrderIsTrumpsThenTrumpSuitThenTheOtherSuits() {
        // ♦2 ♠A ♥3 small joker ♣5 ♥A ♠4 big joker ♥5 ♣K
        byte[] hand = cards(new int[] {1, 39, 28, 52, 17, 26, 42, 53, 30, 25});
        // Face 4 is rank 5 and suit 2 is hearts: ♥5 (30) is placed ahead of ♣5 (17), and the other
        // suits follow as spades, clubs, diamonds.
        HandSorter.arrangeCards(hand, (byte) 4, (byte) 2, hand.length);
        // jokers, the level 5s, hearts A 3, then ♠A ♠4 ♣K ♦2
        assertArrayEquals(cards(new int[] {53, 52, 30, 17, 26, 28, 39, 42, 25, 1}), hand);
    }

    @Test
    public void pairsAndPairRunsAreFound() {
        // ♠7 ♠7 ♠6 ♠6 ♠4 ♠4: one run of three pairs, the level rank 5 left out.
        assertTrue(HandSorter.findPairRun(cards(new int[] {45, 45, 44, 44, 42, 42}), 255));
        assertEquals(0, HandSorter.pairIndex);
        assertEquals(3, HandSorter.pairLength);
        // ♠7 ♠7 ♠4 ♠4 are two pairs, not a run.
        assertFalse(HandSorter.findPairRun(cards(new int[] {45, 45, 42, 42}), 255));
        // ♣K ♣9 ♣9 ♣8: the pair at 1.
        assertTrue(HandSorter.hasPair(cards(new int[] {25, 21, 21, 20})));
        assertEquals(1, HandSorter.pairIndex);
        // run, pair and a single
        assertEquals(4 | 1 | 16, HandSorter.classifyHand(cards(new int[] {45, 45, 44, 44, 21, 21, 20})));
    }

    @Test
    public void aFollowThatBreaksThePairRunIsRefused() {
        // Seat 1 led the spade run ♠4 ♠4 ♠3 ♠3; I hold ♠7 ♠7 ♠6 ♠6, a run of the same length.
        table.setSide((byte) 0);
        table.dealer = 1;
        table.phase = 4;
        table.playFlags = 4;
        table.trumpSuit = 3;
        table.seatCardCounts[1] = 4;
        table.setSeatCards(1, cards(new int[] {42, 42, 41, 41}), 0, (byte) 4);
        // ♥A ♠K ♠Q ♠7 ♠7 ♠6 ♠6 ♣K; ♥A is a heart, so it counts as a trump and not as a spade.
        byte[] hand = cards(new int[] {26, 51, 50, 45, 45, 44, 44, 25});
        table.setCardTotal((byte) hand.length);
        table.setHandCards(hand, 0);
        table.setRightButtonIndex(10);
        // ♠K ♠Q ♠7 ♠6 instead of the run
        table.selected = new boolean[33];
        table.selected[1] = table.selected[2] = table.selected[3] = table.selected[5] = true;
        table.onCommand(2);
        // The hand still holds 8 cards, so the play was refused.
        assertEquals(8, table.cardTotal);
        // ♠7 ♠7 ♠6 ♠6 goes out
        table.selected = new boolean[33];
        table.selected[3] = table.selected[4] = table.selected[5] = table.selected[6] = true;
        table.onCommand(2);
        // The run of the same length is accepted, and 4 cards remain.
        assertEquals(4, table.cardTotal);
    }
}
