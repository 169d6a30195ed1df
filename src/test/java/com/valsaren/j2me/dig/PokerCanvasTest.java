/*
 * Both tests start the Dig MIDlet, set its table canvas by hand into an opening lead for side 0
 * with a 13-card hand that must include the three, push the turn's start 31 s back and paint once,
 * which runs the timeout. The helper asserts the timed-out play was card 2 alone and the hand
 * shrank to 12; the second test marks hand index 4 selected first and checks what stays.
 */
package com.valsaren.j2me.dig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.StartMenuScreen;

public class PokerCanvasTest {
    /** When the turn timer runs out on the opening lead, the three of diamonds alone is played. */
    @Test
    public void timeoutOnTheLeadPlaysTheThreeOfDiamonds() throws Exception {
        timeoutOnTheLead(false);
    }

    /** A card selected but not played when the timer runs out stays in the hand. */
    @Test
    public void timeoutOnTheLeadKeepsASelectedCard() throws Exception {
        PokerCanvas table = timeoutOnTheLead(true);
        Field hands = PokerCanvas.class.getDeclaredField("hands");
        hands.setAccessible(true);
        byte[] rest = new byte[12];
        // Only the first 12 entries are live; sorted, they must be the dealt cards minus card 2,
        // so the selected card 3 at index 4 stayed.
        System.arraycopy(((byte[][]) hands.get(table))[0], 0, rest, 0, 12);
        Arrays.sort(rest);
        assertArrayEquals(new byte[] {3, 4, 5, 15, 16, 17, 28, 29, 30, 41, 42, 43}, rest);
    }

    private static PokerCanvas timeoutOnTheLead(boolean selectOne) throws Exception {
        Phone.start("com.valsaren.j2me.dig.MIDletDig");
        assertNotNull(Phone.waitFor(StartMenuScreen.class, 5000));
        PokerCanvas table = (PokerCanvas) MainMidlet.tableCanvas;
        table.setSide((byte) 0);
        table.setHandCount((byte) 0, (byte) 13);
        table.setHand((byte) 0, new byte[] {2, 15, 28, 41, 3, 16, 29, 42, 4, 17, 30, 43, 5});
        table.mustIncludeThree = true;
        table.setRoundLeadType((byte) 0);
        table.setGameState((byte) 2);
        table.gameState = 4;
        table.onTurnChanged((byte) 0);
        if (selectOne) {
            Field selected = PokerCanvas.class.getDeclaredField("selectedCards");
            selected.setAccessible(true);
            ((boolean[]) selected.get(table))[4] = true;
        }
        // Backdating the turn start by 31 s makes the next paint treat the turn as timed out.
        table.turnStartTime = System.currentTimeMillis() - 31000L;
        table.paint(Image.createImage(240, 320).getGraphics());
        // Card 2 is face 3 of suit 0, the three of diamonds in CardRulesTest's numbering.
        assertArrayEquals(new byte[] {2}, table.playedCards[0]);
        Field counts = PokerCanvas.class.getDeclaredField("handCounts");
        counts.setAccessible(true);
        assertEquals(12, ((byte[]) counts.get(table))[0]);
        return table;
    }
}
