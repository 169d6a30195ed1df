/*
 * Builds the Dig user interface before the inherited network loop starts, and queues outgoing game
 * packets. run creates the screens, publishes the table canvas to MainMidlet, then hands over to
 * NetworkManager.run. onConnected replaces the shared message receiver with a new GameScreen. Each
 * add method and onDisconnect only appends a PacketHeader to pendingPackets. They differ in
 * payload and in two byte codes.
 */
package com.valsaren.j2me.dig;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Utils;
import com.valsaren.j2me.NetworkManager;
import com.valsaren.j2me.PacketHeader;

/**
 * GameMenu: NetworkManager subclass for the Dig game.
 */
public class GameMenu extends NetworkManager {

    public void run() {
        try {
            // A failure here is reported to the user but does not stop run, so the network loop
            // still starts.
            initScreens();
            MainMidlet.roomScreen = new IconScreen();
            MIDletDig.gameView = new PokerCanvas();
        } catch (Exception e) {
            Utils.showInfoMessage("创建游戏用户界面失败：" + e.toString());
        }
        MainMidlet.roomScreen = MainMidlet.roomScreen;
        // Runs even if creation threw, so MainMidlet.tableCanvas may be copied as null.
        MainMidlet.tableCanvas = MIDletDig.gameView;
        super.run();
    }

    public void onConnected() {
        // The current receiver is stopped and shut down before the shared reference moves to the
        // new GameScreen.
        if (MainMidlet.messageReceiver != null) {
            MainMidlet.messageReceiver.setRunning(false);
            MainMidlet.messageReceiver.shutdown();
            MainMidlet.messageReceiver = null;
        }
        MainMidlet.messageReceiver = new GameScreen();
        // copyState runs before start, so the new receiver begins with this manager's state.
        MainMidlet.messageReceiver.copyState(this);
        // State comes from MainMidlet.networkManager, not from this instance.
        MainMidlet.messageReceiver.setOutput(MainMidlet.networkManager.getOutput());
        MainMidlet.messageReceiver.start();
    }

    public void onDisconnect() {
        byte[] data = new byte[12];
        Utils.writeInt(data, 0, 0x100); // 256
        Utils.writeInt(data, 4, 257);   // 0x101
        Utils.writeInt(data, 8, 2);
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) -60, (byte) 0));
    }

    public void addSkipItem() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 5, (byte) 0));
    }

    public void addPassItem() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 2, (byte) 0));
    }

    /**
     * The caller's array is queued as given, with its length as the packet length; a null array
     * throws NullPointerException at data.length.
     */
    public void addItem(byte[] data) {
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 1, (byte) 0));
    }

    public void addBonusItem() {
        byte[] data = new byte[4];
        Utils.writeInt(data, 0, 983054);
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) -127, (byte) -1, (byte) 0));
    }

    public void addEndItem() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 4, (byte) 4, (byte) 0));
    }
}
