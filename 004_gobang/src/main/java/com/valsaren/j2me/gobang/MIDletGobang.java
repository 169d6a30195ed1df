/*
 * Entry MIDlet for the gobang game. The constructor fills the inherited menu and state fields,
 * then creates the send and receive threads and registers them with MainMidlet. The static fields
 * let other classes reach the shared game canvas, room screen and threads, and game and session
 * stay null until NetSendThread.run builds them.
 */
package com.valsaren.j2me.gobang;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.StartMenuScreen;
import com.valsaren.j2me.Utils;

public class MIDletGobang extends MainMidlet {
    public static GobangCanvas game = null;
    public static RankTitle session = null;
    public static ReceiveThread receiver = null;
    public static NetSendThread sender = null;
    public static SoundPlayer soundPlayer = new SoundPlayer();

    public MIDletGobang() {
        gameName = "五子棋";
        authToken = "1.2.0";
        screenState = 2;
        updateCounter = 4;
        pendingAction = 6;
        hasSinglePlayer = true;
        StartMenuScreen.MENU_IMAGE_PATH = "gobang/image/menu.png";
        instance = this;
        try {
            sender = new NetSendThread();
            receiver = new ReceiveThread();
            networkManager = sender;
            messageReceiver = receiver;
        } catch (Exception e) {
            Utils.reportExceptionWithContext("MIDletGobang初始化", e);
        } catch (Error e) {
            Utils.reportFatalError("MIDletGobang初始化", e);
        }
        System.gc();
    }
}
