package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.NetworkManager;
import com.valsaren.j2me.PacketHeader;
import com.valsaren.j2me.Utils;

import java.io.UnsupportedEncodingException;

public class Sender extends NetworkManager {
    /**
     * Stops the current receiver and starts a new one on the same connection.
     */
    public void onConnected() {
        // The old receiver's loop flag is cleared before shutdown(). The reference is dropped before
        // gc so the old object can be collected before the new receiver starts.
        if (MainMidlet.messageReceiver != null) {
            MainMidlet.messageReceiver.setRunning(false);
            MainMidlet.messageReceiver.shutdown();
            MainMidlet.messageReceiver = null;
            System.gc();
        }
        MainMidlet.messageReceiver = new Receiver();
        MainMidlet.messageReceiver.copyState(this);
        // The connection comes from networkManager, not this instance, so networkManager must be
        // non-null here.
        MainMidlet.messageReceiver.setOutput(MainMidlet.networkManager.getOutput());
        MainMidlet.messageReceiver.start();
    }

    /**
     * Creates the screens, then runs the sending loop.
     */
    public void run() {
        // If screen creation fails, the error is only printed and the send loop still starts, with
        // the screen fields possibly null.
        try {
            initScreens();
            MainMidlet.roomScreen = MIDletUpgrade.lobbyScreen = new GradeNamer();
            MainMidlet.tableCanvas = MIDletUpgrade.gameScreen = new GameScreen();
        } catch (Exception e) {
            Utils.logMessage("创建游戏用户界面失败：" + e.toString());
        }
        super.run();

    }

    /**
     * Sends the initial packet.
     */
    public void onDisconnect() {
        // Three 4-byte ints at offsets 0, 4 and 8 fill the 12 bytes.
        byte data[] = new byte[12];
        Utils.writeInt(data, 0, 256);
        Utils.writeInt(data, 4, 257);
        Utils.writeInt(data, 8, 2);
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) -60, (byte) 0));
    }

    public void sendAgree() {
        byte data[] = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 6, (byte) 0));
    }

    /**
     * Sends a reply for the seat stored in roundState.
     */
    public void sendBid(byte answer) {
        byte data[] = new byte[2];
        // Receiver.showLeave sets roundState to the seat asking to leave, so this answers that
        // request.
        data[0] = MIDletUpgrade.gameScreen.roundState;
        data[1] = answer;
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 14, (byte) 0));
    }

    public void sendPass() {
        byte data[] = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 16, (byte) 0));
    }

    public void sendPlay(byte target, byte first, byte second, int value) {
        byte data[] = new byte[8];
        data[0] = target;
        data[1] = 2;
        data[2] = first;
        data[3] = second;
        Utils.writeInt(data, 4, value);
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 10, (byte) 0));
    }

    /**
     * Sends choice.
     */
    public void sendChoice(byte first, byte second) {
        byte data[] = new byte[2];
        data[0] = first;
        data[1] = second;
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 4, (byte) 0));
    }

    /**
     * Tells the server that this seat's 30 s for the trump call are over.
     */
    public void sendCallOver() {
        byte data[] = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 3, (byte) 0));
    }

    public void sendData(byte[] data) {
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 9, (byte) 0));
    }

    public void sendRaw(byte data[]) {
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 5, (byte) 0));
    }

    public void sendStart() {
        byte data[] = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 7, (byte) 0));
    }

    public void sendReady() {
        byte data[] = new byte[0];
        pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 8, (byte) 0));
    }

    /**
     * Sends the leave request message, prefixed with its UTF-8 length.
     */
    public void sendChat() {
        // The full 50-byte buffer is always sent, with byte 0 holding the UTF-8 length and the
        // text after it. This message is 5 characters of 3 bytes, so 15 bytes. Text over 49 bytes
        // would not fit.
        byte data[] = new byte[50];
        String message = "有事要走！";

        // If UTF-8 is unsupported, nothing is queued and no error is shown.
        try {
            byte bytes[] = message.getBytes("UTF-8");
            data[0] = (byte) bytes.length;
            System.arraycopy(bytes, 0, data, 1, bytes.length);
            pendingPackets.addElement(new PacketHeader(data, (short) data.length, (byte) 3, (byte) 12, (byte) 0));
        } catch (UnsupportedEncodingException e) {
        }
    }
}
