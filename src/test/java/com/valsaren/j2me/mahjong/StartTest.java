/*
 * Follows the same start path for the mahjong MIDlet, and also checks that, once the start menu
 * shows, MainMidlet's room screen and table canvas are already the mahjong TileNames and
 * TdhGameCanvas.
 */
package com.valsaren.j2me.mahjong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valsaren.j2me.LoginScreen;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.StartMenuScreen;
import com.valsaren.j2me.WelcomeScreen;

public class StartTest {
    @Test
    public void welcomeThenStartMenuThenLogin() throws Exception {
        Phone.start("com.valsaren.j2me.mahjong.MIDletTdh");
        assertNotNull(Phone.waitFor(WelcomeScreen.class, 2000));
        assertNotNull(Phone.waitFor(StartMenuScreen.class, 5000));
        // GameSession.run has built the room and the table.
        assertTrue(MainMidlet.roomScreen instanceof TileNames);
        assertTrue(MainMidlet.tableCanvas instanceof TdhGameCanvas);
        // 示例帐号登陆 is the third entry.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        assertNotNull(Phone.waitFor(LoginScreen.class, 2000));
    }
}
