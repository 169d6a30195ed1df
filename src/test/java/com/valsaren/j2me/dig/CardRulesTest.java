/*
 * Tests CardRules directly, without a phone: classifyHand's type codes, its rejections with the
 * text left in CardRules.message, and beats, where true means the second play tops the first.
 */
package com.valsaren.j2me.dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Card id c: face c % 13 + 1 (1 = A .. 13 = K), suit c / 13 (0 diamonds, 1 clubs, 2 hearts, 3 spades). */
public class CardRulesTest {
    private static byte[] cards(int... ids) {
        byte[] b = new byte[ids.length];
        for (int i = 0; i < ids.length; i++) {
            b[i] = (byte) ids[i];
        }
        return b;
    }

    private static byte type(int... ids) {
        return CardRules.classifyHand(cards(ids));
    }

    @Test
    public void eachHandType() {
        assertEquals(1, type(5));
        assertEquals(2, type(2, 15));
        assertEquals(3, type(2, 15, 28));
        // Faces 3, 4, 5, 6, 7 in mixed suits: straight, type 4.
        assertEquals(4, type(2, 16, 30, 44, 6));
        assertEquals(4, type(0, 14, 28, 42, 4));   // A2345
        assertEquals(4, type(9, 23, 37, 51, 13));  // 10JQKA
        // All diamonds, faces 3, 5, 8, 10, 12: flush, type 5.
        assertEquals(5, type(2, 4, 7, 9, 11));
        // Faces 3, 3, 6, 6, 6 give a full house (6); faces 1, 6, 6, 6, 6 give four of a kind with
        // one card (7).
        assertEquals(6, type(2, 15, 5, 18, 31));
        assertEquals(7, type(0, 5, 18, 31, 44));
        assertEquals(8, type(2, 3, 4, 5, 6));
    }

    @Test
    public void invalidPlays() {
        assertEquals(0, type(2, 15, 28, 41));
        assertEquals("规则不允许出四张牌!", CardRules.message);
        assertEquals(0, type(2, 3));
        assertEquals(0, type(10, 24, 38, 0, 14)); // JQKA2 is no straight
        // Card 24 is a club, breaking the flush.
        assertEquals(0, type(2, 4, 7, 9, 24));
    }

    @Test
    public void beatRule() {
        // The 2 ranks above the A.
        assertTrue(CardRules.beats(cards(0), cards(1)));          // 2 over A
        assertTrue(CardRules.beats(cards(2), cards(41)));         // same rank: spades over diamonds
        assertFalse(CardRules.beats(cards(41), cards(2)));
        assertTrue(CardRules.beats(cards(2, 15), cards(3, 16)));  // pair of 4s over 3s
        assertFalse(CardRules.beats(cards(2), cards(3, 16)));     // not the same count
        assertTrue(CardRules.beats(cards(2, 16, 30, 44, 6), cards(2, 4, 7, 9, 11)));   // flush over straight
        assertFalse(CardRules.beats(cards(2, 4, 7, 9, 11), cards(3, 17, 31, 45, 7)));  // straight under flush
        // Triple 5s beat triple 4s though the pair of 3s is below the pair of 6s.
        assertTrue(CardRules.beats(cards(3, 16, 29, 5, 18), cards(4, 17, 30, 2, 15))); // full house by the triple
        assertTrue(CardRules.beats(cards(2, 16, 30, 44, 6), cards(9, 23, 37, 51, 13))); // straight by the top card
    }
}
