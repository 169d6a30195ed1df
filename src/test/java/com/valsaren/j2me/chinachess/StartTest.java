/*
 * Runs the chess MIDlet from launch to the login screen: the welcome screen must appear within 2 s
 * and the start menu within 5 s, both static canvases must exist by then, and two down presses
 * then FIRE must open LoginScreen within 2 s.
 */
package com.valsaren.j2me.chinachess;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valsaren.j2me.LoginScreen;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.StartMenuScreen;
import com.valsaren.j2me.WelcomeScreen;

public class StartTest {
    @Test
    public void welcomeThenStartMenuThenLogin() throws Exception {
        Phone.start("com.valsaren.j2me.chinachess.MIDletChess");
        assertNotNull(Phone.waitFor(WelcomeScreen.class, 2000));
        assertNotNull(Phone.waitFor(StartMenuScreen.class, 5000));
        // The sender thread has built the 2-seat room and the board on the framework's classes.
        assertTrue(MIDletChess.roomCanvas != null && MIDletChess.boardCanvas != null);
        // 示例帐号登陆 is the third entry.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        assertNotNull(Phone.waitFor(LoginScreen.class, 2000));
    }
}
