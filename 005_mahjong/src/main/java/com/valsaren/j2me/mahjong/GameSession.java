/*
 * Game-side network session. Each send method wraps a payload in a PacketHeader built with 3 and
 * an action code and appends it to pendingPackets. run builds the screen objects and publishes
 * them to MainMidlet before entering the inherited loop. onConnected swaps in a fresh
 * MessageDispatcher bound to the network manager's output.
 */
package com.valsaren.j2me.mahjong;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.PacketHeader;
import com.valsaren.j2me.Utils;

public class GameSession extends com.valsaren.j2me.NetworkManager
{
    public GameSession()
    {
    }

    public void onConnected()
    {
        // Any previous receiver is stopped, shut down and both static references dropped before
        // the replacement is created, so the old one is stopped before the new one starts.
        if (MainMidlet.messageReceiver != null)
        {
            MainMidlet.messageReceiver.setRunning(false);
            MainMidlet.messageReceiver.shutdown();
            MainMidlet.messageReceiver = null;
            MIDletTdh.messageDispatcher = null;
        }
        MainMidlet.messageReceiver = new MessageDispatcher();
        // State and output are set before start is called, so they are in place when it runs;
        // MIDletTdh.messageDispatcher is left null by this method.
        MainMidlet.messageReceiver.copyState(this);
        MainMidlet.messageReceiver.setOutput(MainMidlet.networkManager.getOutput());
        MainMidlet.messageReceiver.start();
    }

    public void run()
    {
        try
        {
            initScreens();
            MIDletTdh.menuScreen = new TileNames();
            MIDletTdh.gameCanvas = new TdhGameCanvas();
        }
        catch (Exception exception)
        {
            Utils.showInfoMessage((new StringBuffer()).append("创建游戏用户界面失败：").append(exception.toString()).toString());
        }
        // These assignments run even if construction threw, in which case the MainMidlet slots get
        // whatever the MIDletTdh fields held before.
        MainMidlet.roomScreen = MIDletTdh.menuScreen;
        MainMidlet.tableCanvas = MIDletTdh.gameCanvas;
        super.run();
    }

    public void sendPlayTile(byte data[])
    {
        pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)31, (byte)0));
        // data[0] must be a tile index 0..33 for tileName and data[1] is logged as the hand
        // position, so the payload needs at least two bytes.
        MIDletTdh.logLine((new StringBuffer()).append("发送出牌消息,出了").append(HandTiles.tileName(data[0])).append(",是手上第").append(data[1]).append("张牌.").toString());
    }

    public void sendPass()
    {
        byte data[] = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)32, (byte)0));
    }

    public void sendTouchTile()
    {
        byte data[] = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)33, (byte)0));
        MIDletTdh.logLine("发送碰牌消息");
    }

    public void sendGangTile(byte tile)
    {
        byte data[] = new byte[1];
        data[0] = tile;
        pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)34, (byte)0));
        MIDletTdh.logLine((new StringBuffer()).append("发送杠牌消息,杠:").append(HandTiles.tileName(tile)).toString());
    }

    public void sendCancelAction()
    {
        byte data[] = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)35, (byte)0));
        MIDletTdh.logLine("发送取消操作消息");
    }

    public void onDisconnect()
    {
        // The payload is three 4-byte ints at offsets 0, 4 and 8 holding 1, 0 and 2, sent with
        // code -60.
        byte data[] = new byte[12];
        Utils.writeInt(data, 0, 1);
        Utils.writeInt(data, 4, 0);
        Utils.writeInt(data, 8, 2);
        pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)-60, (byte)0));
    }

    public void sendDiscard(byte value)
    {
        byte data[] = new byte[1];
        data[0] = value;
        pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)50, (byte)0));
    }
}
