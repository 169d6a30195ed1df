package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.BaseMIDlet;
import com.valsaren.j2me.Util;

/**
 * Entry MIDlet of the upgrade card game.
 */
public class MIDletUpgrade extends BaseMIDlet {
    static GradeNamer lobbyScreen;
    static GameScreen gameScreen;
    static Sender sender;
    static Receiver receiver;

    /**
     * Sets the game settings and creates the sender and the receiver.
     */
    public MIDletUpgrade() {
        gameName = "升级";
        version = "1.2.0";
        gameId = 3;
        roomType = 8;
        clientType = 7;
        midlet = this;

        // If either constructor throws, the error is only printed and activeSender and
        // activeReceiver keep whatever they held before.
        try {
            sender = new Sender();
            receiver = new Receiver();
            activeSender = sender;
            activeReceiver = receiver;
        } catch (Exception e) {
            Util.printError("程序启动错误：" + e.toString());
        }
    }
}
