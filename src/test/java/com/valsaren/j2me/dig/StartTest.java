/*
 * Starts the dig MIDlet and checks that the welcome screen comes first and the start menu follows
 * within 5 s. It then checks that the shared MainMidlet slots hold the dig subclasses rather than
 * the framework's own screens.
 */
package com.valsaren.j2me.dig;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.StartMenuScreen;
import com.valsaren.j2me.WelcomeScreen;

public class StartTest {
    @Test
    public void welcomeThenStartMenuWithTheDigScreensBuilt() throws Exception {
        Phone.start("com.valsaren.j2me.dig.MIDletDig");
        assertNotNull(Phone.waitFor(WelcomeScreen.class, 2000));
        assertNotNull(Phone.waitFor(StartMenuScreen.class, 5000));
        // GameMenu.run builds the 4-seat room grid and the table next to the framework screens.
        assertTrue(MainMidlet.roomScreen instanceof IconScreen);
        assertTrue(MainMidlet.tableCanvas instanceof PokerCanvas);
        assertTrue(MainMidlet.messageReceiver instanceof GameScreen);
    }
}
