package com.valsaren.j2me.dig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.StartMenuScreen;

public class PokerCanvasTest {
    /** When the turn timer runs out on the opening lead, the three of diamonds alone is played. */
    @Test
    public void timeoutOnTheLeadPlaysTheThreeOfDiamonds() throws Exception {
        Phone.start("com.valsaren.j2me.dig.MIDletDig");
        assertNotNull(Phone.waitFor(StartMenuScreen.class, 5000));
        PokerCanvas table = (PokerCanvas) MainMidlet.serverScreen;
        table.setSide((byte) 0);
        table.setHandCount((byte) 0, (byte) 13);
        table.setHand((byte) 0, new byte[] {2, 15, 28, 41, 3, 16, 29, 42, 4, 17, 30, 43, 5});
        table.mustIncludeThree = true;
        table.setRoundLeadType((byte) 0);
        table.setGameState((byte) 2);
        table.gameState = 4;
        table.onTurnChanged((byte) 0);
        table.turnStartTime = System.currentTimeMillis() - 31000L;
        table.paint(Image.createImage(240, 320).getGraphics());
        assertArrayEquals(new byte[] {2}, table.playedCards[0]);
        Field counts = PokerCanvas.class.getDeclaredField("handCounts");
        counts.setAccessible(true);
        assertEquals(12, ((byte[]) counts.get(table))[0]);
    }
}
