package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.BaseMIDlet;
import com.valsaren.j2me.NetworkSender;
import com.valsaren.j2me.Packet;
import com.valsaren.j2me.Util;

import java.io.UnsupportedEncodingException;

public class Sender extends NetworkSender {
    /**
     * Stops the current receiver and starts a new one on the same connection.
     */
    public void restartGame() {
        // The old receiver's loop flag is cleared before stop(). The reference is dropped before
        // gc so the old object can be collected before the new receiver starts.
        if (BaseMIDlet.activeReceiver != null) {
            BaseMIDlet.activeReceiver.setRunning(false);
            BaseMIDlet.activeReceiver.stop();
            BaseMIDlet.activeReceiver = null;
            System.gc();
        }
        BaseMIDlet.activeReceiver = new Receiver();
        BaseMIDlet.activeReceiver.setSender(this);
        // The connection comes from activeSender, not this instance, so activeSender must be
        // non-null here.
        BaseMIDlet.activeReceiver.setConnection(BaseMIDlet.activeSender.getConnection());
        BaseMIDlet.activeReceiver.start();
    }

    /**
     * Creates the screens, then runs the sending loop.
     */
    public void run() {
        // If screen creation fails, the error is only printed and the send loop still starts, with
        // the screen fields possibly null.
        try {
            prepare();
            BaseMIDlet.lobbyDisplay = MIDletUpgrade.lobbyScreen = new GradeNamer();
            BaseMIDlet.gameDisplay = MIDletUpgrade.gameScreen = new GameScreen();
        } catch (Exception e) {
            Util.printError("创建游戏用户界面失败：" + e.toString());
        }
        super.run();

    }

    /**
     * Sends the initial packet.
     */
    public void sendInitPacket() {
        // Three 4-byte ints at offsets 0, 4 and 8 fill the 12 bytes.
        byte data[] = new byte[12];
        Util.writeInt(data, 0, 256);
        Util.writeInt(data, 4, 257);
        Util.writeInt(data, 8, 2);
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) -60, (byte) 0));
    }

    public void sendLeave() {
        byte data[] = new byte[0];
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 6, (byte) 0));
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
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 14, (byte) 0));
    }

    public void sendPass() {
        byte data[] = new byte[0];
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 16, (byte) 0));
    }

    public void sendPlay(byte target, byte first, byte second, int value) {
        byte data[] = new byte[4];
        data[0] = target;
        data[1] = 2;
        data[2] = first;
        data[3] = second;
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 10, (byte) 0));
    }

    /**
     * Sends choice.
     */
    public void sendChoice(byte first, byte second) {
        byte data[] = new byte[2];
        data[0] = first;
        data[1] = second;
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 4, (byte) 0));
    }

    public void sendData(byte[] data) {
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 9, (byte) 0));
    }

    public void sendRaw(byte data[]) {
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 5, (byte) 0));
    }

    public void sendStart() {
        byte data[] = new byte[0];
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 7, (byte) 0));
    }

    public void sendReady() {
        byte data[] = new byte[0];
        queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 8, (byte) 0));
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
            queue.addElement(new Packet(data, (short) data.length, (byte) 3, (byte) 12, (byte) 0));
        } catch (UnsupportedEncodingException e) {
        }
    }
}
