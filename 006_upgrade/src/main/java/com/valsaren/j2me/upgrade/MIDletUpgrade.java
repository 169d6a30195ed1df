package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Utils;

/**
 * Entry MIDlet of the upgrade card game.
 */
public class MIDletUpgrade extends MainMidlet {
    static GradeNamer lobbyScreen;
    static GameScreen gameScreen;
    static Sender sender;
    static Receiver receiver;

    /**
     * Sets the game settings and creates the sender and the receiver.
     */
    public MIDletUpgrade() {
        gameName = "升级";
        authToken = "1.2.0";
        screenState = 3;
        updateCounter = 8;
        pendingAction = 7;
        instance = this;

        // If either constructor throws, the error is only printed and networkManager and
        // messageReceiver keep whatever they held before.
        try {
            sender = new Sender();
            receiver = new Receiver();
            networkManager = sender;
            messageReceiver = receiver;
        } catch (Exception e) {
            Utils.logMessage("程序启动错误：" + e.toString());
        }
    }
}
