/*
 * Outgoing side of the gobang network link. Each send method builds a payload, wraps it in a
 * PacketHeader with command 3 (sendPositionShort uses 4) and a sequence byte, and appends it to
 * pendingPackets; nothing is written to the connection here. The sequence bytes are the values
 * ReceiveThread.handleUnknown switches on, so sendMove's 1 reaches the peer's handleMove. run
 * builds the room screen and game canvas before the inherited loop starts, and onConnected swaps
 * in a fresh ReceiveThread.
 */
package com.valsaren.j2me.gobang;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.NetworkManager;
import com.valsaren.j2me.PacketHeader;
import com.valsaren.j2me.Utils;

class NetSendThread extends NetworkManager {
    public void onConnected() {
        // Any earlier receiver is stopped and dropped first, so it is not left running beside the
        // new one. MIDletGobang.receiver is cleared but not reassigned, which leaves only
        // MainMidlet.messageReceiver pointing at the new thread.
        if (MainMidlet.messageReceiver != null) {
            MainMidlet.messageReceiver.setRunning(false);
            MainMidlet.messageReceiver.shutdown();
            MainMidlet.messageReceiver = null;
            MIDletGobang.receiver = null;
        }
        MainMidlet.messageReceiver = new ReceiveThread();
        // State and output are copied before start, so the new thread has them from its first
        // read.
        MainMidlet.messageReceiver.copyState(this);
        MainMidlet.messageReceiver.setOutput(MainMidlet.networkManager.getOutput());
        MainMidlet.messageReceiver.start();
    }

    public void run() {
        try {
            // The canvas and room screen are built before super.run, so incoming handlers that
            // reach MIDletGobang.game find it set. An exception here is only reported, and
            // super.run still executes.
            initScreens();
            MIDletGobang.session = new RankTitle();
            MainMidlet.roomScreen = MIDletGobang.session;
            MIDletGobang.game = new GobangCanvas();
            MainMidlet.tableCanvas = MIDletGobang.game;
        } catch (Exception e) {
            Utils.reportExceptionWithContext("NetSendThread run 初始化", e);
        } catch (Error e) {
            Utils.reportFatalError("NetSendThread run 初始化", e);
        }
        super.run();
    }

    public void sendMove(byte row, byte col, byte stone) {
        // The payload order row, col, stone is the order handleMove reads back.
        byte[] moveData = new byte[3];
        moveData[0] = row;
        moveData[1] = col;
        moveData[2] = stone;
        pendingPackets.addElement(new PacketHeader(moveData,
            (short) moveData.length, (byte) 3, (byte) 1, (byte) 0));
    }

    public void sendWin() {
        byte[] moveData = new byte[0];
        pendingPackets.addElement(new PacketHeader(moveData,
                (short) moveData.length, (byte) 3, (byte) 2, (byte) 0));
    }
    
    public void sendMoveInfo(int rand, int block, int round) {
        byte[] moveData = new byte[28];
        // Layout: the int 28 (the array length) at byte 0, then three ints at 4, 8 and 12 holding
        // milliseconds divided by 1000. For example, 900000 becomes 900 and 1500 truncates to 1.
        // Bytes 16 to 27 stay zero.
        Utils.writeInt(moveData, 0, 28);
        Utils.writeInt(moveData, 4, rand / 1000);
        Utils.writeInt(moveData, 8, block / 1000);
        Utils.writeInt(moveData, 12, round / 1000);
        moveData[16] = 0;
        moveData[20] = 0;
        moveData[24] = 0;
        pendingPackets.addElement(new PacketHeader(moveData,
            (short) moveData.length, (byte) 3, (byte) 8, (byte) 0));
    }

    public void sendStartGame() {
        byte[] moveData = new byte[0];
        pendingPackets.addElement(new PacketHeader(moveData,
                (short) moveData.length, (byte) 3, (byte) 9, (byte) 0));
    }

    public void sendUndoRequest() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 25, (byte) 0));
    }

    public void sendUndoReply(byte reply) {
        byte[] data = new byte[1];
        data[0] = reply;
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 10, (byte) 0));
    }

    public void sendDrawRequest() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data,
                (short) data.length, (byte) 3, (byte) 11, (byte) 0));
    }

    public void sendDrawReply(byte reply) {
        byte[] data = new byte[1];
        data[0] = reply;
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 12, (byte) 0));
    }

    /**
     * Sequence 13 routes to the peer's handleSurrender, which sets the same exitCode 1 there.
     */
    public void sendSurrender() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 13, (byte) 0));
        // 发送投子后立即设置对局状态
        MainMidlet.tableCanvas.exitCode = 1;
    }

    /**
     * The peer's handleSyncRequest answers with sendNoop(0), sequence 15, which handleNoop
     * ignores.
     */
    public void sendSyncRequest() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 14, (byte) 0));
    }

    public void sendNoop(byte exit) {
        byte[] data = new byte[1];
        data[0] = exit;
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 15, (byte) 0));
    }

    /**
     * Queues nothing. sendPing below is also empty, so the call in onRoomInfo sends no packet.
     */
    public void sendNothing() {
    }

    //规则要求
    public void sendRuleRequest() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 17, (byte) 0));
    }

    //发送对弈信息
    public void sendPosition(int black, int start, int mode) {
        // Same 28-byte layout as sendMoveInfo, but with sequence 18, which the peer routes to
        // handleBoardState. handleMoveInfo calls this with the received ints times 1000, so 900
        // goes back as 900000 and is divided back to 900.
        byte[] data = new byte[28];
        Utils.writeInt(data, 0, 28);
        Utils.writeInt(data, 4, black / 1000);
        Utils.writeInt(data, 8, start / 1000);
        Utils.writeInt(data, 12, mode / 1000);
        data[16] = 0;
        data[20] = 0;
        data[24] = 0;
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 18, (byte) 0));
    }

    public void sendRecordRequest() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 19, (byte) 0));
    }

    public void sendPing() {
    }

    public void sendHandshake() {
        // Four bytes, all zero, because writeInt stores 0.
        byte[] data = new byte[4];
        Utils.writeInt(data, 0, 0);
        pendingPackets.addElement(new PacketHeader(data,
                (short) data.length, (byte) 3, (byte) 21, (byte) 0));
    }

    public void sendResumeRequest() {
        byte[] data = new byte[0];
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) 22, (byte) 0));
    }

    public void sendRecordData(byte[] record) {
        // record is passed to PacketHeader as is, and its length is cast to short, so a length
        // over 32767 wraps.
        pendingPackets.addElement(new PacketHeader(record,
            (short) record.length, (byte) 3, (byte) 23, (byte) 0));
    }

    public void sendColorSwap(byte row, byte col) {
        // Byte 0 is always 0 and row and col follow it, whereas in sendMove row comes first.
        byte[] data = new byte[3];
        data[0] = 0;
        data[1] = row;
        data[2] = col;
        pendingPackets.addElement(new PacketHeader(data,
                (short) data.length, (byte) 3, (byte) 24, (byte) 0));
    }

    public void onDisconnect() {
        // Twelve bytes holding the int 3 three times, sent with sequence -60.
        byte[] data = new byte[12];
        Utils.writeInt(data, 0, 3);
        Utils.writeInt(data, 4, 3);
        Utils.writeInt(data, 8, 3);
        pendingPackets.addElement(new PacketHeader(data,
            (short) data.length, (byte) 3, (byte) -60, (byte) 0));
    }

    public void sendPositionShort(short row, short col) {
        byte[] data = new byte[5];
        Utils.writeShort(data, 0, row);
        Utils.writeShort(data, 2, col);
        // Row and column go as shorts at bytes 0 and 2. Byte 4 is MOVE_REJECT when the game's
        // hostSeat equals the table's side, and MOVE_ACCEPT otherwise.
        if (MIDletGobang.game.hostSeat == MainMidlet.tableCanvas.side) {
            data[4] = GameConstants.MOVE_REJECT;
        } else {
            data[4] = GameConstants.MOVE_ACCEPT;
        }
        pendingPackets.addElement(new PacketHeader(data,
                (short) data.length, (byte) 4, (byte) 18, (byte) 0));
    }
}
