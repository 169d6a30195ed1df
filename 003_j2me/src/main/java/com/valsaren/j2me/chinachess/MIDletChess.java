package com.valsaren.j2me.chinachess;

import com.valsaren.j2me.AppContext;
import com.valsaren.j2me.ByteUtil;

public class MIDletChess extends AppContext{

	static NetSendThread netSender;
	static ChessGameThread gameThread;

	static ChessRoomCanvas roomCanvas;
	static ChessBoard boardCanvas;

	public MIDletChess() {
		appTitle = "中国象棋";
		appVersion = "1.2.0";
		maxPlayers = 2;
		maxSeats = 3;
		gameMode = 1;
		midlet = this;

		
		// Both Exception and Error are logged and swallowed, so construction always finishes; a
		// thread that failed to build stays null in both static fields.
		try {
			netSender = new NetSendThread();
			gameThread = new ChessGameThread();
			AppContext.netSender = netSender;
			AppContext.gameThread = gameThread;
		} catch (Exception e) {
			ByteUtil.logError("MIDletChess初始化", e);
		} catch (Error e) {
			ByteUtil.logError("MIDletChess初始化", e);
		}

		System.gc();
	}
}
