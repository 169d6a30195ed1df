/*
 * Keeps one player's hand as tile indices 0..33, which suitOf groups into five suits: 0-8, 9-17,
 * 18-26, 27-30 and 31-33. Each row of tileCounts stores its count in slot 0 and its tiles in
 * ascending order after it. insertTile keeps that order, and removeTile addresses tiles by one
 * running position across the suits in suit order. flattenTiles copies tiles into sortedTiles in
 * that same order. In removeTile, position 13 stands for lastTile, not a stored tile.
 */
package com.valsaren.j2me.mahjong;

public class HandTiles
{
    /**
     * Holds 13 entries, and flattenTiles writes countTiles() of them, so the hand total must stay
     * at 13 or below.
     */
    protected byte[] sortedTiles;
    protected volatile byte lastTile;
    protected byte[][] tileCounts;
    protected int tileKindCount;
    protected int tileTotal;
    protected byte[] tileFlags;
    protected int flagCount;
    protected byte[] suitFlagsA;
    protected int suitFlagCount;
    protected byte[] suitFlagsB;
    protected byte[] suitFlagsC;
    protected byte[] suitFlagsD;
    protected int pendingCount;
    protected byte[] tileSlots;
    protected String playerName;
    protected int seatIndex;
    protected byte[] extraFlags;


    public HandTiles()
    {
        sortedTiles = new byte[13];
        tileCounts = new byte[5][15]; /* per suit: [suit][0] = count, [suit][1..count] = sorted tiles */
        tileFlags = new byte[34];
        suitFlagsA = new byte[4];
        suitFlagsB = new byte[4];
        suitFlagsC = new byte[4];
        suitFlagsD = new byte[4];
        tileSlots = new byte[35];
        extraFlags = new byte[4];
    }


    protected void resetHand()
    {
        // Slot 0 becomes 0 and slots 1..34 become -1; tileCounts, tileFlags and extraFlags are not
        // touched.
        tileSlots[0] = '\0';
        lastTile = -1;
        flagCount = 0;
        suitFlagCount = 0;
        for (int i = 1; i < 35; i++)
        {
            tileSlots[i] = -1;
        }

        for (int i = 0; i < 4; i++)
        {
            suitFlagsA[i] = -1;
            suitFlagsD[i] = -1;
            suitFlagsB[i] = -1;
            suitFlagsC[i] = -1;
        }

    }

    protected void flattenTiles()
    {
        for (int i = 0, index = 0; i < 5; i++)
        {
            // index carries across suits, so each suit's tiles follow straight after the previous
            // suit's.
            for (int count = tileCounts[i][0], j = 1; j <= count; j++, index++)
            {
                sortedTiles[index] = tileCounts[i][j];
            }

        }

    }

    protected int countTiles()
    {
        int total=0;
        for (int i = 0; i < 5; i++)
        {
            total += tileCounts[i][0];
        }

        return total;
    }

    protected int removeTile(int position)
    {
        if (position < 0 || position > 13)
        {
            MIDletTdh.logLine(new StringBuffer().append("CPlayer::CuPai(int index)\u3000index").append(position).toString());
            // Out-of-range positions are logged and answered with 255, which is not a tile index.
            return 255;
        }
        if (position == 13)
        {
            // The last tile is returned without being cleared, and no suit count changes.
            return lastTile;
        }
        else
        {
            byte tileValue = 0;
            int rangeEnd = 0;
            for (int typeIndex = 0; typeIndex < 5; typeIndex++)
            {
                // Example: suit 0 holds 3 tiles and suit 1 holds 2, with position 4. Suit 0 gives
                // rangeEnd 3, and 4 >= 3 skips it. Suit 1 gives rangeEnd 5 and slotIndex
                // 4-(5-2)=1, so tileCounts[1][2] is taken, there is nothing after it to shift, and
                // suit 1's count drops to 1.
                byte tileCount = tileCounts[typeIndex][0];
                rangeEnd += tileCount;
                if (position >= rangeEnd)
                {
                    continue;
                }
                int slotIndex = position - (rangeEnd - tileCount);
                tileValue = tileCounts[typeIndex][slotIndex + 1];
                for (int shiftSlot = slotIndex + 2; shiftSlot <= tileCount; shiftSlot++)
                {
                    tileCounts[typeIndex][shiftSlot - 1] = tileCounts[typeIndex][shiftSlot];
                }

                tileCounts[typeIndex][0]--;
                break;
            }

            // If position is at or past the tile total, no suit matches and 0 is returned with the
            // hand unchanged.
            return tileValue;
        }
    }

    protected void insertTile(int pai)
    {
        // assertTrue only prints a stack trace, so the insert still goes ahead after a failed
        // check.
        MIDletTdh.assertTrue(pai >= 0 && pai < 34, (new StringBuffer()).append("CPlayer::GetPaiType index").append(pai).toString());
        int type = HandTiles.suitOf(pai);
        MIDletTdh.assertTrue(tileCounts[type][0] < 13, (new StringBuffer()).append("CPlayer::InsertPai Count=%d ").append(tileCounts[type][0]).toString());
        int position = 1;
        // The loop stops at the first tile not smaller than pai, so an equal tile goes before
        // existing copies. Inserting 5 into [2,5,7] stops at position 2 and gives [2,5,5,7].
        for (; position <= tileCounts[type][0] && pai > tileCounts[type][position]; position++)
        {
        }
        // Shifting from the top down moves each tile before its old slot is overwritten.
        for (int shiftSlot = tileCounts[type][0]; shiftSlot >= position; shiftSlot--)
        {
            tileCounts[type][shiftSlot + 1] = tileCounts[type][shiftSlot];
        }

        tileCounts[type][position] = (byte)pai;
        tileCounts[type][0]++;
    }

    protected static int suitOf(int pai)
    {
        MIDletTdh.assertTrue(pai >= 0 && pai < 34, (new StringBuffer()).append("CPlayer::GetPaiType index").append(pai).toString());
        int i = pai % 34;
        // Example: 20 is past 17 but within 18..26, so it returns 2.
        return i < 0 || i > 8 ? ((i < 9 || i > 17 ? ((i < 18 || i > 26 ? ((i < 27 || i > 30 ? 4 : 3)) : 2)) : 1)) : 0;
    }

    protected static String tileName(int pai)
    {
        String s = "";
        MIDletTdh.assertTrue(pai >= 0 && pai <= 33, (new StringBuffer()).append("Wrong pai index ").append(pai).toString());
        // Suits 1 and 2 are shifted down to 0..8 for numeralName. Suit 3 subtracts 26, which turns
        // 27..30 into 1..4 for the inner switch.
        int j = HandTiles.suitOf(pai);

        switch (j)
        {
            case 0:
                s = (new StringBuffer()).append(HandTiles.numeralName(pai)).append("\u4E07").toString();
                break;

            case 1:
                String s2 = "\u6761";
                pai -= 9;
                s = (new StringBuffer()).append(HandTiles.numeralName(pai)).append(s2).toString();
                break;

            case 2:
                String s3 = "\u7B52";
                pai -= 18;
                s = (new StringBuffer()).append(HandTiles.numeralName(pai)).append(s3).toString();
                break;

            case 3:
                pai -= 26;

                switch (pai)
                {
                    case 1:
                        s = "\u4E1C";
                        break;

                    case 2:
                        s = "\u5357";
                        break;

                    case 3:
                        s = "\u897F";
                        break;

                    case 4:
                        s = "\u5317";
                        break;

                }

                break;

            case 4:
                // Suit 4 matches the unshifted indices 31..33.
                switch (pai)
                {
                    case 31:
                        s = "\u4E2D";
                        break;

                    case 32:
                        s = "\u53D1";
                        break;

                    case 33:
                        s = "\u767D";
                        break;

                }

                break;
        }

        return s;
    }

    protected static String numeralName(int pai)
    {
        // Outside 0..8 the assertion only logs, and an empty string is returned.
        MIDletTdh.assertTrue(pai >= 0 && pai <= 8, (new StringBuffer()).append("cbXiaoXieSZ should 0 - 8,now value is ").append(pai).toString());
        String s = "";
        switch (pai)
        {
            case 0:
                s = "\u4E00";
                break;

            case 1:
                s = "\u4E8C";
                break;

            case 2:
                s = "\u4E09";
                break;

            case 3:
                s = "\u56DB";
                break;

            case 4:
                s = "\u4E94";
                break;

            case 5:
                s = "\u516D";
                break;

            case 6:
                s = "\u4E03";
                break;

            case 7:
                s = "\u516B";
                break;

            case 8:
                s = "\u4E5D";
                break;

        }
        return s;
    }

}
