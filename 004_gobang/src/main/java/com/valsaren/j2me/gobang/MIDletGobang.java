package com.valsaren.j2me.gobang;

import com.valsaren.j2me.BaseMIDlet;
import com.valsaren.j2me.MainMenu;
import com.valsaren.j2me.Tools;

public class MIDletGobang extends BaseMIDlet {
    public static GobangCanvas game = null;
    public static RankTitle session = null;
    public static ReceiveThread receiver = null;
    public static NetSendThread sender = null;

    public MIDletGobang() {
        gameName = "五子棋";
        version = "1.2.0";
        gameType = 2;
        gameId = 4;
        gameMode = 6;
        debug = true;
        MainMenu.menuImagePath = "gobang/image/menu.png";
        instance = this;
        try {
            sender = new NetSendThread();
            receiver = new ReceiveThread();
            sendThread = sender;
            receiveThread = receiver;
        } catch (Exception e) {
            Tools.logError("MIDletGobang初始化", e);
        } catch (Error e) {
            Tools.logError("MIDletGobang初始化", e);
        }
        System.gc();
    }
}
