/*
 * Tests CardParser's Landlord rules on real card ids. startLandlord waits up to 10 s for the
 * MIDlet's table canvas, whose cardTable CardParser reads. parse sorts like a hand and checks the
 * suitType and cardValue in parseHand's table. A refused hand gives type -1 and value 0. hand
 * builds ids from values and suits, and the selectCards tests count every hint listed against a
 * given play, described by type, value and card count.
 */
package com.valsaren.j2me.landlord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valsaren.j2me.Phone;

/**
 * The Landlord play rules of CardParser on the card table LandlordTableCanvas builds. Card ids:
 * id % 13 == 0 is an A (value 12), == 1 a 2 (13), else a 3..K (value id % 13 - 1); 52 and 53 are
 * the jokers (14, 15).
 */
public class CardParserTest {

    @BeforeClass
    public static void startLandlord() throws Exception {
        // The send thread of the headless MIDlet builds the table canvas, whose card table
        // CardParser reads.
        Phone.start(MIDletLandlord.class.getName());
        for (int i = 0; i < 100 && MIDletLandlord.gameCanvas == null; i++)
            Thread.sleep(100);
        // Without the canvas, every CardParser call below would have no card table to read.
        assertNotNull(MIDletLandlord.gameCanvas);
    }

    /** Sorts like the hand, parses, and checks type and value. */
    private static byte[] parse(int[] ids, int suitType, int cardValue) {
        byte[] cards = new byte[ids.length];
        for (int i = 0; i < ids.length; i++)
            cards[i] = (byte) ids[i];
        // Sorting first matters: parseHand reads the cards in the order sortCards leaves them.
        CardParser.sortCards(cards);
        Hashtable ht = CardParser.parseHand(cards);
        assertEquals("type of " + java.util.Arrays.toString(ids), suitType, ((Byte) ht.get("suitType")).intValue());
        assertEquals("value of " + java.util.Arrays.toString(ids), cardValue, ((Byte) ht.get("cardValue")).intValue());
        return cards;
    }

    @Test
    public void everyKindIsRecognised() {
        parse(new int[] {53, 52}, 0, 15);                         // rocket
        parse(new int[] {7, 20, 33, 46}, 1, 6);                   // bomb of 8s
        parse(new int[] {0}, 2, 12);                              // single A
        parse(new int[] {12, 25}, 3, 11);                         // pair of Ks
        parse(new int[] {1, 14, 27}, 4, 13);                      // three 2s
        // Triple with one: the triple goes first whatever its rank.
        assertEquals(1, MIDletLandlord.gameCanvas.cardTable[parse(new int[] {2, 15, 28, 12}, 5, 1)[0]][1]);
        parse(new int[] {3, 16, 29, 5, 18}, 6, 2);                // three 4s and two 6s
        parse(new int[] {2, 3, 4, 5, 6, 7}, 7, 6);                // straight 3..8
        parse(new int[] {8, 21, 9, 22, 10, 23}, 8, 9);            // pairs 9, 10, J
        parse(new int[] {2, 15, 28, 3, 16, 29}, 9, 2);            // triples 3, 4
        parse(new int[] {2, 15, 28, 3, 16, 29, 6, 9}, 10, 2);     // plane with two singles
        parse(new int[] {11, 24, 37, 50, 2, 6}, 11, 10);          // four Qs and two singles
    }

    @Test
    public void planeWithPairsPutsTheRunFirst() {
        // Triples 3, 4, 5 with pairs of K, Q and 6, which all sort ahead of the run.
        byte[] cards = parse(new int[] {2, 15, 28, 3, 16, 29, 4, 17, 30, 12, 25, 11, 24, 5, 18}, 10, 3);
        // Expected order: the 5s (30, 17, 4), 4s, 3s, then the pairs K (25, 12), Q (24, 11) and 6
        // (18, 5). The run comes first, highest triple first, then the pairs by falling value.
        assertArrayEquals(new byte[] {30, 17, 4, 29, 16, 3, 28, 15, 2, 25, 12, 24, 11, 18, 5}, cards);
    }

    @Test
    public void straightWithATwoIsRefused() {
        parse(new int[] {1, 12, 11, 10, 9}, -1, 0);               // 2 K Q J 10
        byte[] cards = {1, 12, 11, 10, 9};
        // The array is unsorted here, and parseHand still reports the refusal through strError.
        assertNotNull(CardParser.parseHand(cards).get("strError"));
    }

    /** A sorted hand of the given values (3..K = 1..11, A 12, 2 13, jokers 14 and 15) and suits. */
    private static byte[] hand(int[] values, int[] suits) {
        byte[] cards = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            int v = values[i];
            // Values 1..11 map to id value + 1, A to 0 and 2 to 1, plus 13 per suit. For example,
            // value 2 (a 4) in suit 1 gives 3 + 13 = 16.
            cards[i] = (byte) (v == 14 ? 52 : v == 15 ? 53 : (v == 12 ? 0 : v == 13 ? 1 : v + 1) + 13 * suits[i]);
        }
        CardParser.sortCards(cards);
        return cards;
    }

    @Test
    public void fiveLooseTriplesAreRefused() {
        // Triples 3, 5, 7, 9, J: no run, so no plane.
        parse(new int[] {2, 15, 28, 4, 17, 30, 6, 19, 32, 8, 21, 34, 10, 23, 36}, -1, 0);
    }

    @Test
    public void manyTriplesWithOneAreAllListed() {
        // Triples 4..8 and singles 9..K against 333+x: five triples, nine kickers each.
        byte[] cards = hand(new int[] {2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 8, 9, 10, 11},
                new int[] {0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 0, 0, 0, 0});
        // Against 333+x (type 5, value 1, four cards): each of the five triples takes a kicker
        // from the other four triple ranks or the five singles 9..K, which is nine choices. 5 × 9
        // = 45.
        assertEquals(45, CardParser.selectCards(cards, (byte) 5, (byte) 1, (byte) 4, true).length);
    }

    @Test
    public void fourWithTwoListsEveryPairOfSingles() {
        // Fours of 4 and 5 and singles 6..2 and both jokers against 3333+2: C(13,2) each, two
        // bombs and the rocket.
        byte[] cards = hand(new int[] {2, 2, 2, 2, 3, 3, 3, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
                new int[] {0, 1, 2, 3, 0, 1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // Each four's kicker pool is the ten singles, both jokers and the other four's rank: 13
        // ranks. 2 × C(13,2) = 156, plus the two bombs and the rocket = 159.
        assertEquals(159, CardParser.selectCards(cards, (byte) 11, (byte) 1, (byte) 6, true).length);
    }

    @Test
    public void planeWithSinglesListsEveryKickerChoice() {
        // Triples 6..9 and singles 3, 4, 5, 10..A against 333444555+3: two runs, C(9,3) each.
        byte[] cards = hand(new int[] {4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 1, 2, 3, 8, 9, 10, 11, 12},
                new int[] {0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 3, 3, 3, 0, 0, 0, 0, 0});
        // The value 3 is the highest triple of 333444555, so 678 and 789 beat it. Each run leaves
        // nine kickers: eight singles and the unused triple rank. 2 × C(9,3) = 2 × 84 = 168.
        assertEquals(168, CardParser.selectCards(cards, (byte) 10, (byte) 3, (byte) 12, true).length);
    }

    @Test
    public void onlyTheBigJokerBeatsTheSmallOne() {
        // Against a small joker: the big joker, then the rocket.
        byte[][] hints = CardParser.selectCards(hand(new int[] {15, 14, 5}, new int[] {0, 0, 0}), (byte) 2, (byte) 14, (byte) 1, true);
        assertEquals(2, hints.length);
        assertArrayEquals(new byte[] {53}, hints[0]);
        assertArrayEquals(new byte[] {53, 52}, hints[1]);
    }
}
