/*
 * Queues outgoing chess packets and sets up the receiving side. Each sender appends a PacketHeader
 * with command 3 and a ChessConstants sequence to pendingPackets. The result senders also set
 * tableCanvas.exitCode at once, without waiting for a reply. run builds the room and board
 * canvases before the base network loop, and onConnected swaps in a new ChessGameThread on each
 * connection.
 */
package com.valsaren.j2me.chinachess;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Utils;
import com.valsaren.j2me.NetworkManager;
import com.valsaren.j2me.PacketHeader;

public class NetSendThread extends NetworkManager {

	public void onConnected() {
		// An existing receiver is stopped, shut down and dropped, followed by a short sleep,
		// before the new one starts reading.
		if (MainMidlet.messageReceiver != null) {
			MainMidlet.messageReceiver.setRunning(false);
			MainMidlet.messageReceiver.shutdown();
			MainMidlet.messageReceiver = null;
			
			MIDletChess.gameThread = null;
			Utils.sleepMillis(200L);
		}
		// The new receiver copies this sender's state and takes the shared output before start is
		// called.
		MainMidlet.messageReceiver = new ChessGameThread();
		MainMidlet.messageReceiver.copyState(this);
		MainMidlet.messageReceiver.setOutput(MainMidlet.networkManager.getOutput());

		// 启动新线程
		MainMidlet.messageReceiver.start();
	}

	public void run() {
		try {
			initScreens();
			
			// Both canvases are stored in MainMidlet and MIDletChess statics that point at the
			// same objects, and this happens before super.run, so the board exists when the base
			// loop proceeds.
			MainMidlet.roomScreen =  MIDletChess.roomCanvas = new ChessRoomCanvas();
			MainMidlet.tableCanvas = MIDletChess.boardCanvas = new ChessBoard();
		} catch (Exception e) {
			Utils.reportExceptionWithContext("NetSendThread run 初始化", e);
		} catch (Error e) {
			Utils.reportFatalError("NetSendThread run 初始化", e);
		}

		super.run();
	}
	
	 public void sendDrawByRule() {
        byte[] data = new byte[0]; 
        pendingPackets.addElement(new PacketHeader(data, (short) data.length,
        		(byte) 3, ChessConstants.MSG_DRAW_REPETITION, (byte) 0));
        MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_DRAW;
    }
	 
	 public void sendCheckmate() {
	        byte[] data = new byte[0]; 
	        pendingPackets.addElement(new PacketHeader(data, (short) data.length,
	        		(byte) 3, ChessConstants.MSG_CHECKMATE_NOTICE, (byte) 0));
	        MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_CHECKMATE;
	    }
	 
	public void sendResign() {
		byte[] data = new byte[0]; 

		// 创建数据包并加入发送队列
		pendingPackets.addElement(new PacketHeader(data, (short) data.length,
				(byte) 3, ChessConstants.MSG_RESIGN, (byte) 0));
		MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_RESIGN;
	}

	public void sendDrawRequest() {
		byte[] data = new byte[0];

		// 创建数据包并加入发送队列
		pendingPackets.addElement(new PacketHeader(data, (short) data.length,
				(byte) 3, ChessConstants.MSG_DRAW_REQUEST, (byte) 0));
	}

	public void sendDrawReply(byte flag) {
		byte[] data = new byte[1];
		data[0] = flag;

		// 创建数据包并加入发送队列
		pendingPackets.addElement(new PacketHeader(data, (short) data.length,
				(byte) 3, ChessConstants.MSG_DRAW_REPLY, (byte) 0));
	}

	public void sendDrawOffer() {

		byte[] data = new byte[0];

		// 创建数据包并加入发送队列

		pendingPackets.addElement(new PacketHeader(data, (short) data.length,
				(byte) 3, ChessConstants.MSG_DRAW, (byte) 0));
	}

	public void sendDrawAccept(byte flag) {
		byte[] data = new byte[1];
		data[0] = flag;

		// 创建数据包并加入发送队列
		pendingPackets.addElement(new PacketHeader(data, (short) data.length,
				(byte) 3, ChessConstants.MSG_DRAW_ACCEPT, (byte) 0));
	}
	
	public void sendMove(byte from0, byte from1, byte to0, byte to1, int step) {
		// Side at 0, from bytes at 1 and 2, to bytes at 3 and 4, and the step as a 4-byte int at
		// 5; ChessGameThread.handleMove reads the same offsets.
		byte[] data = new byte[9]; // 阵营+4个坐标+4字节整数

		int offset = 0;
		data[offset] = MainMidlet.tableCanvas.side;    // 我方阵营
		offset++;
		data[offset] = from0;
		offset++;
		data[offset] = from1;
		offset++;
		data[offset] = to0;
		offset++;
		data[offset] = to1;
		offset++;
		Utils.writeInt(data, offset, step);

		// 创建移动数据包并加入发送队列
		pendingPackets.addElement(new PacketHeader(data, (short) data.length,
				(byte) 3, ChessConstants.MSG_MOVE, (byte) 0));
	}
	
	public void sendNoLegalMove(byte sideWin) {
		// The byte is sent unchanged under the MSG_MOVE_LIMIT sequence, whose receiver reads 1 or
		// 2 as the reason; the local result is set to GAME_DRAW.
		byte[] data = new byte[1]; 
		data[0] = sideWin;

		pendingPackets.addElement(new PacketHeader(data, (short) data.length,
				(byte) 3, ChessConstants.MSG_MOVE_LIMIT, (byte) 0));
		MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_DRAW;
		
		
	}
	
	public void sendTimeout() {
		byte[] data = new byte[0]; 

		// 创建数据包并加入发送队列
		pendingPackets.addElement(new PacketHeader(data, (short) data.length,
				(byte) 3, ChessConstants.MSG_TIMEOUT, (byte) 0));
		MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_TIMEOUT;
	}
	
	
	 // 发送游戏设置信息
    public void onDisconnect() {
        
        // Three 4-byte ints, 2, 4 and 2, written at offsets 0, 4 and 8 and sent with sequence -60
        // under command 3.
        byte[] data = new byte[12];   

        int offset = 0;
        Utils.writeInt(data, offset, 2);
        offset += 4;
        Utils.writeInt(data, offset, 4);
        offset += 4;
        Utils.writeInt(data, offset, 2);

        pendingPackets.addElement(new PacketHeader(data, (short) data.length,
        		(byte) 3, (byte) -60, (byte) 0));

    }

}
