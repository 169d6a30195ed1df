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
        assertNotNull(MIDletLandlord.gameCanvas);
    }

    /** Sorts like the hand, parses, and checks type and value. */
    private static byte[] parse(int[] ids, int suitType, int cardValue) {
        byte[] cards = new byte[ids.length];
        for (int i = 0; i < ids.length; i++)
            cards[i] = (byte) ids[i];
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
        assertArrayEquals(new byte[] {30, 17, 4, 29, 16, 3, 28, 15, 2, 25, 12, 24, 11, 18, 5}, cards);
    }

    @Test
    public void straightWithATwoIsRefused() {
        parse(new int[] {1, 12, 11, 10, 9}, -1, 0);               // 2 K Q J 10
        byte[] cards = {1, 12, 11, 10, 9};
        assertNotNull(CardParser.parseHand(cards).get("strError"));
    }
}
