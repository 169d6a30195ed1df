/*
 * Outgoing side of the network pair: each send method wraps a payload in a PacketHeader and
 * appends it to the inherited pendingPackets queue, mostly under command 3 with a per-message
 * sequence. run builds the room and table canvases before the base send loop starts. onConnected
 * replaces the receiver thread so that it shares this thread's state and output stream.
 */
package com.valsaren.j2me.landlord;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.PacketHeader;
import com.valsaren.j2me.NetworkManager;
import com.valsaren.j2me.Utils;

public class NetSendThread extends NetworkManager {
	
	@Override
	public void onConnected() {
		// The old receiver is stopped and both references cleared before a new NetRecvThread is
		// made; afterwards only MainMidlet.messageReceiver refers to it, not
		// MIDletLandlord.netRecvThread.
		if (MainMidlet.messageReceiver != null) {
			MainMidlet.messageReceiver.setRunning(false);
			MainMidlet.messageReceiver.shutdown();
			MainMidlet.messageReceiver = null;
			MIDletLandlord.netRecvThread = null;
		}
		MainMidlet.messageReceiver = new NetRecvThread();
		MainMidlet.messageReceiver.copyState(this);
		MainMidlet.messageReceiver.setOutput(MainMidlet.networkManager.getOutput());
		MainMidlet.messageReceiver.start();
	}

	@Override
	public void run(){
		// Creation errors are reported, not rethrown, so super.run still starts, with any canvas
		// that failed left null.
		try {
			initScreens();
			MIDletLandlord.roomCanvas = new LandlordRoomCanvas();
			MainMidlet.roomScreen = MIDletLandlord.roomCanvas;
			MIDletLandlord.gameCanvas = new LandlordTableCanvas();
			MainMidlet.tableCanvas = MIDletLandlord.gameCanvas;
		} catch (Exception ex) {
			Utils.reportExceptionWithContext("NetSendThread run 初始化", ex);
		} catch (Error err) {
			Utils.reportFatalError("NetSendThread run 初始化", err);
		}
		super.run();
	}
	
	public void sendQuery(){
		byte[] data = new byte[0];
		this.pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)5, (byte)0));
	}
	
	public void sendByte(byte value) {
		byte[] data = new byte[1];
		data[0] = value;
		this.pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)3, (byte)0));
	}
	
	public void sendInit(){
		byte[] data = new byte[4];
		Utils.writeInt(data, 0, 983054);
		// (byte)255 narrows to -1 as a Java byte.
		this.pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)-127, (byte)255, (byte)0));
	}
	
	public void onDisconnect() {
		 byte[] data = new byte[12];
		 Utils.writeInt(data, 0, 256);
		 Utils.writeInt(data, 4, 257);
		 Utils.writeInt(data, 8, 2);
		 this.pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)196, (byte)0));
	}
	
	public void sendBytes(byte[] data){
		this.pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)4, (byte)0));
	}

	public void sendPing2(){
		byte[] data = new byte[0];
		this.pendingPackets.addElement(new PacketHeader(data, (short)data.length, (byte)3, (byte)8, (byte)0));
	}

}
