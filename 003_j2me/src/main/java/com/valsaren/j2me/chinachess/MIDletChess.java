/*
 * Chess entry point: it fills in MainMidlet's game settings, creates the sender and receiver
 * threads, and publishes them in its own statics and in MainMidlet. boardCanvas and roomCanvas
 * stay null until NetSendThread.run builds them.
 */
package com.valsaren.j2me.chinachess;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Utils;

public class MIDletChess extends MainMidlet{

	static NetSendThread netSender;
	static ChessGameThread gameThread;

	static ChessRoomCanvas roomCanvas;
	static ChessBoard boardCanvas;

	public MIDletChess() {
		gameName = "中国象棋";
		authToken = "1.2.0";
		screenState = 2;
		updateCounter = 3;
		pendingAction = 1;
		instance = this;

		
		try {
			netSender = new NetSendThread();
			gameThread = new ChessGameThread();
			MainMidlet.networkManager = netSender;
			MainMidlet.messageReceiver = gameThread;
		} catch (Exception e) {
			Utils.reportExceptionWithContext("MIDletChess初始化", e);
		} catch (Error e) {
			// Errors are caught as well as exceptions, so a failure while creating the threads is
			// reported instead of escaping the constructor.
			Utils.reportFatalError("MIDletChess初始化", e);
		}

		System.gc();
	}
}
