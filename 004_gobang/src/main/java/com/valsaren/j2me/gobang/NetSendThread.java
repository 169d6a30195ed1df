package com.valsaren.j2me.gobang;

import com.valsaren.j2me.BaseMIDlet;
import com.valsaren.j2me.NetSender;
import com.valsaren.j2me.Packet;
import com.valsaren.j2me.Tools;

class NetSendThread extends NetSender {
    public void startReceiver() {
        if (BaseMIDlet.receiveThread != null) {
            BaseMIDlet.receiveThread.setRunning(false);
            BaseMIDlet.receiveThread.stop();
            BaseMIDlet.receiveThread = null;
            MIDletGobang.receiver = null;
        }
        BaseMIDlet.receiveThread = new ReceiveThread();
        BaseMIDlet.receiveThread.setSender(this);
        BaseMIDlet.receiveThread.setConnection(BaseMIDlet.sendThread.getConnection());
        BaseMIDlet.receiveThread.start();
    }

    public void run() {
        try {
            prepare();
            MIDletGobang.session = new RankTitle();
            BaseMIDlet.rankTitle = MIDletGobang.session;
            MIDletGobang.game = new GobangCanvas();
            BaseMIDlet.canvas = MIDletGobang.game;
        } catch (Exception e) {
            Tools.logError("NetSendThread run 初始化", e);
        } catch (Error e) {
            Tools.logError("NetSendThread run 初始化", e);
        }
        super.run();
    }

    public void sendMove(byte row, byte col, byte stone) {
        byte[] moveData = new byte[3];
        moveData[0] = row;
        moveData[1] = col;
        moveData[2] = stone;
        queue.addElement(new Packet(moveData,
            (short) moveData.length, (byte) 3, (byte) 1, (byte) 0));
    }

    public void sendHeartbeat() {
        byte[] moveData = new byte[0];
        queue.addElement(new Packet(moveData,
                (short) moveData.length, (byte) 3, (byte) 2, (byte) 0));
    }
    
    public void sendMoveInfo(int rand, int block, int round) {
        byte[] moveData = new byte[28];
        Tools.writeInt(moveData, 0, 28);
        Tools.writeInt(moveData, 4, rand / 1000);
        Tools.writeInt(moveData, 8, block / 1000);
        Tools.writeInt(moveData, 12, round / 1000);
        moveData[16] = 0;
        moveData[20] = 0;
        moveData[24] = 0;
        queue.addElement(new Packet(moveData,
            (short) moveData.length, (byte) 3, (byte) 8, (byte) 0));
    }

    public void sendStartGame() {
        byte[] moveData = new byte[0];
        queue.addElement(new Packet(moveData,
                (short) moveData.length, (byte) 3, (byte) 9, (byte) 0));
    }

    public void sendUndoRequest() {
        byte[] data = new byte[0];
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 25, (byte) 0));
    }

    public void sendUndoReply(byte reply) {
        byte[] data = new byte[1];
        data[0] = reply;
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 10, (byte) 0));
    }

    public void sendDrawRequest() {
        byte[] data = new byte[0];
        queue.addElement(new Packet(data,
                (short) data.length, (byte) 3, (byte) 11, (byte) 0));
    }

    public void sendDrawReply(byte reply) {
        byte[] data = new byte[1];
        data[0] = reply;
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 12, (byte) 0));
    }

    public void sendSurrender() {
        byte[] data = new byte[0];
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 13, (byte) 0));
        // 发送投子后立即设置对局状态
        BaseMIDlet.canvas.resultState = 1;
    }

    public void sendSyncRequest() {
        byte[] data = new byte[0];
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 14, (byte) 0));
    }

    public void sendNoop(byte exit) {
        byte[] data = new byte[1];
        data[0] = exit;
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 15, (byte) 0));
    }

    public void sendNothing() {
    }

    //规则要求
    public void sendRuleRequest() {
        byte[] data = new byte[0];
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 17, (byte) 0));
    }

    //发送对弈信息
    public void sendPosition(int black, int start, int mode) {
        byte[] data = new byte[28];
        Tools.writeInt(data, 0, 28);
        Tools.writeInt(data, 4, black / 1000);
        Tools.writeInt(data, 8, start / 1000);
        Tools.writeInt(data, 12, mode / 1000);
        data[16] = 0;
        data[20] = 0;
        data[24] = 0;
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 18, (byte) 0));
    }

    public void sendRecordRequest() {
        byte[] data = new byte[0];
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 19, (byte) 0));
    }

    public void sendPing() {
    }

    public void sendHandshake() {
        byte[] data = new byte[4];
        Tools.writeInt(data, 0, 0);
        queue.addElement(new Packet(data,
                (short) data.length, (byte) 3, (byte) 21, (byte) 0));
    }

    public void sendResumeRequest() {
        byte[] data = new byte[0];
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) 22, (byte) 0));
    }

    public void sendRecordData(byte[] record) {
        queue.addElement(new Packet(record,
            (short) record.length, (byte) 3, (byte) 23, (byte) 0));
    }

    public void sendColorSwap(byte row, byte col) {
        byte[] data = new byte[3];
        data[0] = 0;
        data[1] = row;
        data[2] = col;
        queue.addElement(new Packet(data,
                (short) data.length, (byte) 3, (byte) 24, (byte) 0));
    }

    public void sendConfig() {
        byte[] data = new byte[12];
        Tools.writeInt(data, 0, 3);
        Tools.writeInt(data, 4, 3);
        Tools.writeInt(data, 8, 3);
        queue.addElement(new Packet(data,
            (short) data.length, (byte) 3, (byte) -60, (byte) 0));
    }

    public void sendPositionShort(short row, short col) {
        byte[] data = new byte[5];
        Tools.writeShort(data, 0, row);
        Tools.writeShort(data, 2, col);
        if (BaseMIDlet.canvas.firstSide == BaseMIDlet.canvas.localSide) {
            data[4] = GameConstants.MOVE_REJECT;
        } else {
            data[4] = GameConstants.MOVE_ACCEPT;
        }
        queue.addElement(new Packet(data,
                (short) data.length, (byte) 4, (byte) 18, (byte) 0));
    }
}
