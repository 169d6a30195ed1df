/*
 * Exercises HandTiles directly, with no phone or server: tiles are inserted in mixed order and
 * then checked in sortedTiles after flattenTiles, in the per-row counts of tileCounts, and through
 * removeTile by position, including the drawn tile and a position past it.
 */
package com.valsaren.j2me.mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HandTilesTest {
    /** Inserts in any order; the hand comes out sorted within each suit, suits in order 万 条 筒 风 箭. */
    @Test
    public void insertKeepsSuitRowsSortedAndCounts() {
        HandTiles hand = new HandTiles();
        // Thirteen tiles, with 5 given twice to check that duplicates are kept.
        int[] tiles = {33, 5, 27, 18, 5, 12, 0, 30, 26, 9, 31, 8, 17};
        for (int i = 0; i < tiles.length; i++) {
            hand.insertTile(tiles[i]);
        }
        hand.flattenTiles();
        assertEquals(13, hand.countTiles());
        assertArrayEquals(new byte[] {0, 5, 5, 8, 9, 12, 17, 18, 26, 27, 30, 31, 33}, hand.sortedTiles);
        // Row 0 holds 0, 5, 5 and 8 (four tiles), and row 4 holds 31 and 33.
        assertEquals(4, hand.tileCounts[0][0]);
        assertEquals(2, hand.tileCounts[4][0]);
    }

    /** Positions count across the suit rows; 13 is the drawn tile and is not taken out. */
    @Test
    public void removeByPositionAcrossRows() {
        HandTiles hand = new HandTiles();
        int[] tiles = {1, 2, 3, 10, 11, 12, 13};
        for (int i = 0; i < tiles.length; i++) {
            hand.insertTile(tiles[i]);
        }
        hand.lastTile = 20;
        // Counting positions from 0 over 1 2 3 10 11 12 13, position 5 is 12.
        assertEquals(12, hand.removeTile(5));
        assertEquals(6, hand.countTiles());
        hand.flattenTiles();
        assertArrayEquals(new byte[] {1, 2, 3, 10, 11, 13}, java.util.Arrays.copyOf(hand.sortedTiles, 6));
        assertEquals(20, hand.removeTile(13));
        assertEquals(20, hand.lastTile);
        // Position 14 gives 255 and removes nothing, so the count stays 6.
        assertEquals(255, hand.removeTile(14));
        assertEquals(6, hand.countTiles());
    }
}
