/*
 * Receives server packets for the card table and turns their payloads into state on the shared
 * canvas in MIDletLandlord.gameCanvas. Command 3 packets are routed by sequence in handleUnknown,
 * while room-info and login results both go through parseGameState. That method validates the
 * whole layout with isGameStateComplete before writing anything, then decodes a fixed header and
 * three per-seat blocks. Seat data is placed by comparing wire seat numbers with the canvas's
 * side, otherSide and getRightSeat, so those must already be set. Replies such as pings are queued
 * on MIDletLandlord.netSendThread.
 */
package com.valsaren.j2me.landlord;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.MessageReceiver;
import com.valsaren.j2me.Utils;

import javax.microedition.lcdui.Display;

/**
 * 消息接收线程，这个线程负责接收服务器发送过来的网络消息。
 */
public class NetRecvThread extends MessageReceiver {

	/**
	 * Only command 3 is dispatched, by its sequence number; every other command and any unlisted
	 * sequence goes to onUnhandled. It returns true in every case, unhandled packets included.
	 */
	public boolean handleUnknown() throws Exception {
		switch(this.packet.getCommand()) {
			case 3: {
				switch(this.packet.getSequence()) {
					case 3: {
						onReserved3();
						break;
					}
					case 6: {
						markReady();
						break;
					}
					case 11: {
						setAutoFlag();
						break;
					}
					case 12: {
						onReserved12();
						break;
					}
					case 13: {
						onReserved13();
						break;
					}
					case 14: {
						onCloseRoom();
						break;
					}
					case 15: {
						setTimeouts();
						break;
					}
					case 16: {
						onReserved16();
						break;
					}

					default:{
						onUnhandled(this.packet);
						break;
					}
				}
				break;
			}
			
			default:{
				onUnhandled(this.packet);
				break;
			}
		}
		return true;
	}

	protected void onRoomInfo() throws Exception {
		// Returns at once while the login session's flags equal 1, so nothing is parsed or shown.
		if (MIDletLandlord.loginScreen.session != null && MIDletLandlord.loginScreen.session.getFlags() == 1) {
			return;
		}
		// If the payload is short or its seat blocks do not fit, parseGameState returns without
		// change and the checks below read the canvas's earlier state.
		parseGameState();
		// A CMD_FIVE set by parseGameState ends the handler here, before any screen switch or
		// redraw.
		if (MIDletLandlord.gameCanvas.handState == LandlordCodes.CMD_FIVE) {
			MIDletLandlord.gameCanvas.handState = LandlordCodes.CMD_END;
			return;
		}
		// Game states -1 and 0 bring the table canvas to the front as screen 4 and resume the turn
		// held in pendingAction. Both values also pass the test against 4 below, so updateFrame is
		// reached there as well.
		if (MIDletLandlord.gameCanvas.gameState == -1 || MIDletLandlord.gameCanvas.gameState == 0) {
			MIDletLandlord.netSendThread.sendPing();
			MainMidlet.roomScreen.resetMenu();
			MainMidlet.tableCanvas.resetMenu();
			Display.getDisplay(MainMidlet.instance).setCurrent(MIDletLandlord.gameCanvas);
			MainMidlet.currentScreenId = 4;
			MIDletLandlord.gameCanvas.updateFrame();
			MIDletLandlord.gameCanvas.onTurnChanged(MIDletLandlord.gameCanvas.pendingAction);
		}
		if (MIDletLandlord.gameCanvas.gameState != 4) {
			MIDletLandlord.gameCanvas.updateFrame();
		}
	}

	/**
	 * Unlike onRoomInfo, this always pings and switches to the table canvas, whatever gameState or
	 * handState the parse produced.
	 */
	protected void onLoginResult() throws Exception {
		if (MIDletLandlord.loginScreen.session != null && MIDletLandlord.loginScreen.session.getFlags() == 1) {
			return;
		}
		parseGameState();
		MIDletLandlord.netSendThread.sendPing();
		MIDletLandlord.gameCanvas.updateFrame();
		Display.getDisplay(MainMidlet.instance).setCurrent(MIDletLandlord.gameCanvas);
		MainMidlet.currentScreenId = 4;
		MIDletLandlord.gameCanvas.onTurnChanged(MIDletLandlord.gameCanvas.pendingAction);
	}

	/**
	 * Fixed header: byte 4 hand state, 5 focus seat, 6 lead seat, 7 passed to onTurnChanged at the
	 * end, 9..11 ready flags, 12..13 multiplier, 14 round phase, 15..17 bids, 18..29 three ints of
	 * scores, 30..32 flags, 34..36 three cards, 37..39 alerts, 40 and 41 timeout counts. From 42
	 * come three seat blocks, each holding a count-prefixed block that is skipped, the hand, then
	 * the previous and last plays as type, multiplier and count-prefixed cards.
	 */
	private void parseGameState(){
		byte[] data =  this.packet.getPayload();
		// 43 bytes reach the first seat count at index 42. The full walk runs before onReset, so a
		// rejected payload leaves the canvas as it was.
		if (data.length < 43 || !isGameStateComplete(data)) {
			return;
		}
		
		MIDletLandlord.gameCanvas.onReset();
		MIDletLandlord.gameCanvas.handState = data[4];
		MIDletLandlord.gameCanvas.focusSeat = data[5];

		MIDletLandlord.gameCanvas.leadSeat = data[6];
		byte turnIndex = data[7];
		
		MIDletLandlord.gameCanvas.seatReady = new byte[3];
		System.arraycopy(data, 9, MIDletLandlord.gameCanvas.seatReady, 0, 3);
		
		int multiplier = Utils.readUnsignedShort(data, 12);
		MIDletLandlord.gameCanvas.setMultiplier(multiplier);
		
		MIDletLandlord.gameCanvas.roundPhase = data[14];
		
		byte[] tmpBids = new byte[3];
		System.arraycopy(data, 15, tmpBids, 0, 3);
		MIDletLandlord.gameCanvas.setSeatBids(tmpBids);
		
		int[] tmpScores = new int[3];
		tmpScores[0] = Utils.readInt(data, 18);
		tmpScores[1] = Utils.readInt(data, 22);
		tmpScores[2] = Utils.readInt(data, 26);
		MIDletLandlord.gameCanvas.seatScores = tmpScores;
		
		byte[] tmpFlags = new byte[3];
		System.arraycopy(data, 30, tmpFlags, 0, 3);
		// Bytes are signed: {0, 1, 0} sums to 1 and sets CMD_FIVE, while {1, -1, 0} sums to 0 and
		// keeps the value from byte 4.
		int tmpTotal = tmpFlags[0] + tmpFlags[1] + tmpFlags[2];
		if (tmpTotal > 0) {
			MIDletLandlord.gameCanvas.handState = LandlordCodes.CMD_FIVE;
		}
		//下面3张暗牌
		byte[] tmpUnknown = new byte[3];
		MIDletLandlord.gameCanvas.setTopCards(tmpUnknown);
		System.arraycopy(data, 34, tmpUnknown, 0, 3);
		
		byte[] tmpTrustees = new byte[3];
		System.arraycopy(data, 37, tmpTrustees, 0, 3);
		MIDletLandlord.gameCanvas.setSeatAlerts(tmpTrustees);
		MIDletLandlord.gameCanvas.timeoutCount = data[40];
		MIDletLandlord.gameCanvas.maxTimeouts = data[41];
		// index walks the seat blocks in the same order isGameStateComplete checked, so every
		// count read below fits in data.
		int index = 42;
		// The first count-prefixed block of each seat is read only to advance index; its bytes are
		// not kept.
		byte tmpHandCount = data[index++];
		System.arraycopy(data, 43, new byte[tmpHandCount], 0, tmpHandCount); index += tmpHandCount;
		byte tmpPlayerCount = data[index++];
		byte[] tmpHandCards = new byte[tmpPlayerCount];
		System.arraycopy(data, index, tmpHandCards, 0, tmpPlayerCount); index += tmpPlayerCount;
		//按座位号分发给对应的玩家
		if (MIDletLandlord.gameCanvas.side == 0) {
			MIDletLandlord.gameCanvas.setHandCards(tmpHandCards);
		} else if (MIDletLandlord.gameCanvas.otherSide == 0) {
			MIDletLandlord.gameCanvas.setLeftHand(tmpHandCards);
		} else if (MIDletLandlord.gameCanvas.getRightSeat() == 0) {
			MIDletLandlord.gameCanvas.setRightHand(tmpHandCards);
		}
		// The previous play is only stepped over; just the last play's type, multiplier and cards
		// are used.
		byte prevCardType = data[index++];
		byte prevMultiplier = data[index++];
		byte prevCount = data[index++];
		System.arraycopy(data, index, new byte[prevCount], 0, prevCount); index += prevCount;
		byte lastCardType = data[index++];
		byte lastMultiplier = data[index++];
		byte lastCount = data[index++];
		byte[] tmpPlayerCards = new byte[lastCount];
		System.arraycopy(data, index, tmpPlayerCards, 0, lastCount); index += lastCount;
		if (MIDletLandlord.gameCanvas.side == 0) {
			MIDletLandlord.gameCanvas.setPlayedCards(tmpPlayerCards);
		} else if (MIDletLandlord.gameCanvas.otherSide == 0) {
			MIDletLandlord.gameCanvas.setLeftCards(tmpPlayerCards);
		} else if (MIDletLandlord.gameCanvas.getRightSeat() == 0) {
			MIDletLandlord.gameCanvas.setUpperCards(tmpPlayerCards);
		}
		// seatPassed is indexed by wire seat, not by screen position. A skip sets it to 1 and
		// keeps the play out of recordLastPlay.
		if (lastCardType == LandlordCodes.FLAG_SKIP) {
			MIDletLandlord.gameCanvas.seatPassed[0] = 1;
		} else {
			MIDletLandlord.gameCanvas.seatPassed[0] = 0;
		}
		if (lastCardType != LandlordCodes.FLAG_SKIP) {
			// recordLastPlay runs for each seat that did not skip, in seat order 0, 1, 2.
			MIDletLandlord.gameCanvas.recordLastPlay(lastCardType, lastMultiplier, lastCount);
		}
		// Seats 1 and 2 repeat the same layout, each routed by comparing side, otherSide and
		// getRightSeat with its own seat number.
		tmpHandCount = data[index++];
		System.arraycopy(data, 43, new byte[tmpHandCount], 0, tmpHandCount); index += tmpHandCount;
		tmpPlayerCount = data[index++];
		byte[] tmpHandCards2 = new byte[tmpPlayerCount];
		System.arraycopy(data, index, tmpHandCards2, 0, tmpPlayerCount); index += tmpPlayerCount;
		if (MIDletLandlord.gameCanvas.side == 1) {
			MIDletLandlord.gameCanvas.setHandCards(tmpHandCards2);
		} else if (MIDletLandlord.gameCanvas.otherSide == 1) {
			MIDletLandlord.gameCanvas.setLeftHand(tmpHandCards2);
		} else if (MIDletLandlord.gameCanvas.getRightSeat() == 1) {
			MIDletLandlord.gameCanvas.setRightHand(tmpHandCards2);
		}
		prevCardType = data[index++];
		prevMultiplier = data[index++];
		prevCount = data[index++];
		System.arraycopy(data, index, new byte[prevCount], 0, prevCount); index += prevCount;
		lastCardType = data[index++];
		lastMultiplier = data[index++];
		byte lastCount2 = data[index++];
		byte[] tmpPlayerCards2 = new byte[lastCount2];
		System.arraycopy(data, index, tmpPlayerCards2, 0, lastCount2); index += lastCount2;
		if (MIDletLandlord.gameCanvas.side == 1) {
			MIDletLandlord.gameCanvas.setPlayedCards(tmpPlayerCards2);
		} else if (MIDletLandlord.gameCanvas.otherSide == 1) {
			MIDletLandlord.gameCanvas.setLeftCards(tmpPlayerCards2);
		} else if (MIDletLandlord.gameCanvas.getRightSeat() == 1) {
			MIDletLandlord.gameCanvas.setUpperCards(tmpPlayerCards2);
		}
		if (lastCardType == LandlordCodes.FLAG_SKIP) {
			MIDletLandlord.gameCanvas.seatPassed[1] = 1;
		} else {
			MIDletLandlord.gameCanvas.seatPassed[1] = 0;
		}
		if (lastCardType != LandlordCodes.FLAG_SKIP) {
			MIDletLandlord.gameCanvas.recordLastPlay(lastCardType, lastMultiplier, lastCount2);
		}
		tmpHandCount = data[index++];
		System.arraycopy(data, 43, new byte[tmpHandCount], 0, tmpHandCount); index += tmpHandCount;
		tmpPlayerCount = data[index++];
		byte[] tmpHandCards3 = new byte[tmpPlayerCount];
		System.arraycopy(data, index, tmpHandCards3, 0, tmpPlayerCount); index += tmpPlayerCount;
		if (MIDletLandlord.gameCanvas.side == 2) {
			MIDletLandlord.gameCanvas.setHandCards(tmpHandCards3);
		} else if (MIDletLandlord.gameCanvas.otherSide == 2) {
			MIDletLandlord.gameCanvas.setLeftHand(tmpHandCards3);
		} else if (MIDletLandlord.gameCanvas.getRightSeat() == 2) {
			MIDletLandlord.gameCanvas.setRightHand(tmpHandCards3);
		}
		prevCardType = data[index++];
		prevMultiplier = data[index++];
		prevCount = data[index++];
		System.arraycopy(data, index, new byte[prevCount], 0, prevCount); index += prevCount;
		lastCardType = data[index++];
		lastMultiplier = data[index++];
		byte lastCount3 = data[index++];
		byte[] tmpPlayerCards3 = new byte[lastCount3];
		System.arraycopy(data, index, tmpPlayerCards3, 0, lastCount3); index += lastCount3;
		if (MIDletLandlord.gameCanvas.side == 2) {
			MIDletLandlord.gameCanvas.setPlayedCards(tmpPlayerCards3);
		} else if (MIDletLandlord.gameCanvas.otherSide == 2) {
			MIDletLandlord.gameCanvas.setLeftCards(tmpPlayerCards3);
		} else if (MIDletLandlord.gameCanvas.getRightSeat() == 2) {
			MIDletLandlord.gameCanvas.setUpperCards(tmpPlayerCards3);
		} 
		if (lastCardType == LandlordCodes.FLAG_SKIP) {
			MIDletLandlord.gameCanvas.seatPassed[2] = 1;
		} else {
			MIDletLandlord.gameCanvas.seatPassed[2] = 0;
		}
		if (lastCardType != LandlordCodes.FLAG_SKIP) {
			MIDletLandlord.gameCanvas.recordLastPlay(lastCardType, lastMultiplier, lastCount3);
		}
		// The tail needs at least three bytes left, as many as it reads. For example, with index
		// 66 the length must be at least 69.
		if (data.length - index >= 3) {
			// Three per-seat card counts follow the seat blocks.
			byte[] tmpFlags2 = new byte[3];
			System.arraycopy(data, index, tmpFlags2, 0, tmpFlags2.length); index += tmpFlags2.length;
			// While paused, both opponents' hands are rebuilt as MARK_MAX entries, one per counted
			// card: a count of 17 gives 17 entries of 54, and a negative count gives an empty
			// hand. otherSide and getRightSeat must be 0..2 to index this array.
			if (MIDletLandlord.gameCanvas.paused) {
				//其他座位的牌数，以54填充
				byte[] leftCards = new byte[Math.max(0, tmpFlags2[MIDletLandlord.gameCanvas.otherSide])];
				for (int i = 0; i < leftCards.length; i++) {
					leftCards[i] = LandlordCodes.MARK_MAX;
				}
				MIDletLandlord.gameCanvas.setLeftHand(leftCards);
				byte[] rightCards = new byte[Math.max(0, tmpFlags2[MIDletLandlord.gameCanvas.getRightSeat()])];
				for (int i = 0; i < rightCards.length; i++) {
					rightCards[i] = LandlordCodes.MARK_MAX;
				}
				MIDletLandlord.gameCanvas.setRightHand(rightCards);
			}
		}
		MIDletLandlord.gameCanvas.turnStart = System.currentTimeMillis();
		MIDletLandlord.gameCanvas.onTurnChanged(turnIndex);
		MIDletLandlord.gameCanvas.repaint();
	}
	
	/**
	 * Dry run of the seat-block layout from index 42: for each of 3 seats, four count-prefixed
	 * blocks, the last two preceded by two bytes for type and multiplier. It fails when a count
	 * lies past the end, is negative, or claims more bytes than remain; counts above 127 read as
	 * negative and fail. With every count zero each seat takes 8 bytes, 24 in all.
	 */
	private static boolean isGameStateComplete(byte[] data) {
		int index = 42;
		for (int seat = 0; seat < 3; seat++) {
			for (int part = 0; part < 4; part++) {
				if (part >= 2) {
					index += 2;
				}
				// Checked before the read, so data[index] stays in range; for parts 2 and 3 this
				// also covers the two bytes just skipped.
				if (index >= data.length) {
					return false;
				}
				int count = data[index++];
				if (count < 0 || count > data.length - index) {
					return false;
				}
				index += count;
			}
		}
		return true;
	}
	
	private static void onReserved16(){
		
	}
	
	/**
	 * Byte 8 equal to 1 sets paused and any other value clears it; shorter payloads leave paused
	 * as it was.
	 */
	protected void setAutoFlag(){
			byte[] data =  this.packet.getPayload();
			if (data.length < 9) {
				return;
			}
			boolean flag =  data[8] == 1;
			MIDletLandlord.gameCanvas.paused = flag;
	}
	
	/**
	 * Six unsigned shorts in seconds: the first three are per seat for bidTimeout, the next
	 * three for turnTimeout. For example, side 1 takes offsets 2 and 8, and 30 becomes 30000 ms.
	 * side must be 0..2.
	 */
	protected void setTimeouts(){
			byte[] data =  this.packet.getPayload();
			// Twelve bytes hold the six shorts; a shorter payload leaves both timeouts unchanged.
			if (data.length < 12) {
				return;
			}
			int timeout0 = Utils.readUnsignedShort(data, 0);
			int timeout1 = Utils.readUnsignedShort(data, 2);
			int timeout2 = Utils.readUnsignedShort(data, 4);
			int timeout3 = Utils.readUnsignedShort(data, 6);
			int timeout4 = Utils.readUnsignedShort(data, 8);
			int timeout5 = Utils.readUnsignedShort(data, 10);
			MIDletLandlord.gameCanvas.bidTimeout = (new int[]{timeout0, timeout1, timeout2, timeout3, timeout4, timeout5})[MIDletLandlord.gameCanvas.side] * 1000;
			MIDletLandlord.gameCanvas.turnTimeout = (new int[]{timeout0, timeout1, timeout2, timeout3, timeout4, timeout5})[MIDletLandlord.gameCanvas.side + 3] * 1000;
	}
	
	/**
	 * Reads two unsigned shorts at offsets 0 and 2 as bid and turn timeouts in seconds, so the
	 * payload needs at least four bytes; e.g. 15 and 20 give 15000 and 20000 ms.
	 */
	protected void setTimeout(){
			byte[] data =  this.packet.getPayload();
			int timeout0 = Utils.readUnsignedShort(data, 0);
			int timeout1 = Utils.readUnsignedShort(data, 2);
			MIDletLandlord.gameCanvas.bidTimeout = timeout0 * 1000;
			MIDletLandlord.gameCanvas.turnTimeout = timeout1 * 1000;
	}
	
	protected void onReserved3(){
		
	}
	
	protected void onReserved12(){
		
	}
	
	protected void onReserved13(){
		
	}
	
	/**
	 * seatReady is the 3-byte array parseGameState installs. An empty payload or a seat byte
	 * outside its range is ignored, and checkReadyState runs only after the flag is set, so it
	 * sees the new seat.
	 */
	protected void markReady(){
			//准备状态
			byte[] data =  this.packet.getPayload();
			if (data.length < 1) {
				return;
			}
			byte index =  data[0];
			if (index < 0 || index >= MIDletLandlord.gameCanvas.seatReady.length) {
				return;
			}
			MIDletLandlord.gameCanvas.seatReady[index] = 1;
			MIDletLandlord.gameCanvas.checkReadyState();
			MIDletLandlord.gameCanvas.repaint();
	}
	
	protected void onEnterTable(){
		
	}
	
	/**
	 * Calls sendQueryBag and onDisconnect on MainMidlet.networkManager, then queues the init
	 * packet on MIDletLandlord.netSendThread. The MIDletLandlord constructor points both fields at
	 * the same thread.
	 */
	protected void onCloseRoom(){
			MainMidlet.networkManager.sendQueryBag();
			MainMidlet.networkManager.onDisconnect();
			MIDletLandlord.netSendThread.sendInit();
	}
	
	protected void onPlayerLeft() throws Exception {
			super.onPlayerLeft();
			MIDletLandlord.gameCanvas.handState = LandlordCodes.CMD_END;
	}

}
