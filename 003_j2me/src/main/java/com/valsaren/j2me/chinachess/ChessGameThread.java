/*
 * Turns incoming game packets into board updates and on-screen messages. handleUnknown routes
 * command 3 packets by their sequence byte to one handler each, while onRoomInfo and onLoginResult
 * rebuild a match from a full snapshot and replay its moves. The handlers act on
 * MIDletChess.boardCanvas and MainMidlet.tableCanvas, which NetSendThread.run points at the same
 * ChessBoard, so a result written through one is seen through the other. The game-ending handlers
 * call resetGame before they set exitCode.
 */
package com.valsaren.j2me.chinachess;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.MessageReceiver;
import com.valsaren.j2me.MessageScreen;
import com.valsaren.j2me.TransferStats;
import com.valsaren.j2me.Utils;

import javax.microedition.lcdui.Display;

public class ChessGameThread  extends MessageReceiver {

	/**
	 * Only command 3 carries game traffic; any other command, or an unknown sequence under command
	 * 3, goes to onUnhandled, and the method returns true in every case.
	 */
	public boolean handleUnknown() throws Exception {
		switch (packet.getCommand()) {
			case 3:
				switch (packet.getSequence()) {
					case ChessConstants.MSG_MOVE:
						handleMove();
						break;

					case ChessConstants.MSG_TIMEOUT:
						handleTimeout();
						break;

					case ChessConstants.MSG_CHECKMATE_NOTICE:
						handleCheckmate();
						break;

					case ChessConstants.MSG_MOVE_LIMIT:
						handleMoveLimit();
						break;

					case ChessConstants.MSG_DRAW_REPETITION:
						handleRepetitionDraw();
						break;

					case ChessConstants.MSG_RESIGN:
						handleResign();
						break;

					case ChessConstants.MSG_DRAW:
						showDrawOffer();
						break;

					case ChessConstants.MSG_DRAW_REQUEST:
						showDrawRequest();
						break;

					case ChessConstants.MSG_DRAW_REPLY:
						handleDrawReply();
						break;

					case ChessConstants.MSG_DRAW_ACCEPT:
						handleDrawAccepted();
						break;

					default:
						onUnhandled(packet);
						break;
				}
				break;

			default:
				onUnhandled(packet);
				break;
		}
		return true;
	}
	
	private static void showDrawRequest() {
		MessageScreen.show("悔棋请求", ((BasicGameCanvas)MIDletChess.boardCanvas).playerOne.getTitle() + "请求悔棋，是否同意？",
				MIDletChess.boardCanvas, 1, 5, 
				6);
	}
	
	
	private void handleDrawReply() {
		// A first byte of 1 means the take-back was agreed, and undoMove runs twice so two moves
		// come off the board; any other value only shows the refusal. An empty payload makes this
		// read throw.
		if (packet.getPayload()[0] == 1) {
			MIDletChess.boardCanvas.undoMove();
			MIDletChess.boardCanvas.undoMove();
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(  ((BasicGameCanvas)MIDletChess.boardCanvas).playerOne.getTitle() + "同意悔棋！");
		} else {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(((BasicGameCanvas)MIDletChess.boardCanvas).playerOne.getTitle() + "不同意悔棋！");
		}
	}

	private static void showDrawOffer() {
		MessageScreen.show("对方求和", ((BasicGameCanvas)MIDletChess.boardCanvas).playerOne.getTitle() + "请求和棋，是否同意？",
				MIDletChess.boardCanvas, 3, 5, 6);
	}
	
	private void handleDrawAccepted() {
		// Only a first byte of 1 ends the game, setting exitCode to GAME_DRAW; otherwise the game
		// goes on and only the refusal is shown.
		if (packet.getPayload()[0] == 1) {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(((BasicGameCanvas)MIDletChess.boardCanvas).playerOne.getTitle() + "同意求和，本局结束。");
			((BasicGameCanvas)MIDletChess.boardCanvas).exitCode = ChessConstants.GAME_DRAW;
		} else {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(((BasicGameCanvas)MIDletChess.boardCanvas).playerOne.getTitle() + "不同意求和！");
		}
	}

	protected void onRoomInfo() throws Exception {
		// A session whose flags equal 1 skips the whole snapshot, so no match is started.
		TransferStats card = MainMidlet.loginScreen.session;
		if (card != null && card.getFlags() == 1)
			return;
		
		byte[] data = packet.getPayload();
		// Parsing starts past the first 4 bytes, and the fields sit at fixed offsets: moveCount at
		// 4, handicap at 6, blackTime at 8, redTime at 12, resultCode at 16, reversed at 20,
		// flagged at 24, a skipped slot at 28, then baseTime at 32, increment at 36 and byoyomi at
		// 40; the replay count is read at 44 and the move records start at 46.
		int offset = 4;
		
		// 游戏设置数据
		GameSetup setup = new GameSetup();
		setup.setMoveCount(Utils.readUnsignedShort(data, offset));
		offset += 2;
		setup.setHandicap(Utils.readUnsignedShort(data, offset));
		offset += 2;
		setup.setBlackTime(Utils.readInt(data, offset));
		offset += 4;
		setup.setRedTime(Utils.readInt(data, offset));
		offset += 4;
		setup.setResultCode(Utils.readInt(data, offset));
		offset += 4;
		// Each boolean takes a full 4-byte slot in the offset count.
		setup.setReversed(Utils.readBoolean(data, offset));
		offset += 4;
		setup.setFlagged(Utils.readBoolean(data, offset));
		offset += 4;
		// 时间控制数据（跳过4字节）
		TimeControl timeControl = new TimeControl();
		offset += 4;
		timeControl.setBaseTime(Utils.readInt(data, offset));
		offset += 4;
		timeControl.setIncrement(Utils.readInt(data, offset));
		offset += 4;
		timeControl.setByoyomi(Utils.readInt(data, offset));
		offset += 4;
		
		// 开始游戏
		MIDletChess.boardCanvas.startMatch(setup, timeControl);
		((BasicGameCanvas)MIDletChess.boardCanvas).ready = true;
		// The board is started, marked ready, redrawn and made the current display before any move
		// is replayed.
		MIDletChess.boardCanvas.updateFrame();

		Display.getDisplay(MainMidlet.instance).setCurrent(MIDletChess.boardCanvas);
		MainMidlet.currentScreenId = 4;

		// 执行所有移动
		int moveCount = Utils.readUnsignedShort(data, offset);
		offset += 2;
		// Each record is 5 bytes: side, two source bytes, two target bytes, so 3 moves span
		// offsets 46 to 60. Replayed moves all pass step 0, while live moves carry their own step.
		for (int i = 0; i < moveCount; i++) {
			byte side = data[offset];
			offset++;
			byte from0 = data[offset];
			offset++;
			byte from1 = data[offset];
			offset++;
			byte to0 = data[offset];
			offset++;
			byte to1 = data[offset];
			offset++;

			// 执行移动
			int step = 0;
			MIDletChess.boardCanvas.applyMove(side, from0, from1, to0, to1, step);
		}
	}

	protected void onLoginResult() throws Exception {
		TransferStats card = MainMidlet.loginScreen.session;
		if (card != null && card.getFlags() == 1)
			return;
		
		byte[] data = packet.getPayload();
		// Same layout as onRoomInfo, but the display is not switched or marked ready, and the
		// single redraw comes after the replay and the ping.
		int offset = 4;
		// 游戏设置数据
		GameSetup setup = new GameSetup();
		setup.setMoveCount(Utils.readUnsignedShort(data, offset));
		offset += 2;
		setup.setHandicap(Utils.readUnsignedShort(data, offset));
		offset += 2;
		setup.setBlackTime(Utils.readInt(data, offset));
		offset += 4;
		setup.setRedTime(Utils.readInt(data, offset));
		offset += 4;
		setup.setResultCode(Utils.readInt(data, offset));
		offset += 4;
		setup.setReversed(Utils.readBoolean(data, offset));
		offset += 4;
		setup.setFlagged(Utils.readBoolean(data, offset));
		offset += 4;
		// 时间控制数据（跳过4字节）
		TimeControl timeControl = new TimeControl();
		offset += 4;
		timeControl.setBaseTime(Utils.readInt(data, offset));
		offset += 4;
		timeControl.setIncrement(Utils.readInt(data, offset));
		offset += 4;
		timeControl.setByoyomi(Utils.readInt(data, offset));
		offset += 4;
		
		// 开始游戏
		MIDletChess.boardCanvas.startMatch(setup, timeControl);
		// 执行所有移动
		int moveCount = Utils.readUnsignedShort(data, offset);
		offset += 2;
		for (int i = 0; i < moveCount; i++) {
			byte side = data[offset];
			offset++;
			byte from0 = data[offset];
			offset++;
			byte from1 = data[offset];
			offset++;
			byte to0 = data[offset];
			offset++;
			byte to1 = data[offset];
			offset++;

			// 执行移动
			int step = 0;
			MIDletChess.boardCanvas.applyMove(side, from0, from1, to0, to1, step);
		}
		MIDletChess.netSender.sendPing();
		MIDletChess.boardCanvas.updateFrame();
	}

	private void handleMove() {
		// Mirrors NetSendThread.sendMove: side at 0, four coordinate bytes at 1 to 4, and a 4-byte
		// step at offset 5, so the payload needs at least 9 bytes.
		byte[] data = packet.getPayload();
		int offset = 0;
		byte side = data[offset];
		offset++;
		byte from0 = data[offset];
		offset++;
		byte from1 = data[offset];
		offset++;
		byte to0 = data[offset];
		offset++;
		byte to1 = data[offset];
		offset++;
		int step = Utils.readInt(data, offset);

		MIDletChess.boardCanvas.applyMove(side, from0, from1, to0, to1, step);
	}

	private void handleTimeout() {
		// The first payload byte is the side that ran out of time: if it equals this table's side,
		// mainPlayer is named as the loser, and any other value names playerOne.
		if (packet.getPayload()[0] == MainMidlet.tableCanvas.side) {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(MainMidlet.tableCanvas.mainPlayer.getTitle() + "走棋超时被判负。");
		} else {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(MainMidlet.tableCanvas.playerOne.getTitle() + "走棋超时被判负。");
		}

		MainMidlet.tableCanvas.resetGame();
		MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_TIMEOUT;
	}

	private void handleCheckmate() {
		if (packet.getPayload()[0] == MainMidlet.tableCanvas.side) {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(MainMidlet.tableCanvas.mainPlayer.getTitle() + "被将死，"+ MainMidlet.tableCanvas.playerOne.getTitle()+ "赢了！");
		} else {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(MainMidlet.tableCanvas.playerOne.getTitle() + "被将死，"+ MainMidlet.tableCanvas.mainPlayer.getTitle()+ "赢了！");
		}
		MainMidlet.tableCanvas.resetGame();
		MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_CHECKMATE;
	}

	private void handleResign() {
		if (packet.getPayload()[0] == MainMidlet.tableCanvas.side) {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(MainMidlet.tableCanvas.mainPlayer.getTitle() + "投子认负了！");
		} else {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage(MainMidlet.tableCanvas.playerOne.getTitle() + "投子认负了！");
		}
		MainMidlet.tableCanvas.resetGame();
		MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_RESIGN;
	}

	private void handleMoveLimit() {
		// Reason 1 is the total move limit and 2 the no-capture limit; any other value shows no
		// text but still ends the game as GAME_DRAW.
		byte reason = packet.getPayload()[0];
		if (reason == 1) {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage("总步数达到上限,被强制判和棋！");
		} else if (reason == 2) {
			((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage("无吃子步数达到上限,被强制判和棋！");
		}
		MainMidlet.tableCanvas.resetGame();
		MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_DRAW;
	}

	private void handleRepetitionDraw() {
		((BaseCanvas)MIDletChess.boardCanvas).showSystemMessage("棋局结束，由于双方都不愿意变着，被判和棋！");
		MainMidlet.tableCanvas.resetGame();
		MainMidlet.tableCanvas.exitCode = ChessConstants.GAME_DRAW;
	}

	/**
	 * Stores how far the updated player's score moved across the base stats update; the base
	 * returns the player's user id. Example: 1500 before and 1620 after gives myScore 120. An id
	 * matching neither player changes no score.
	 */
	protected int updatePlayer() throws Exception {
		// 记录座位事件前后双方的计时差
		long myPastTime = 0, oppPastTime = 0, myFutureTime =0, oppFutureTime = 0;
		// Both start times are read before the base update, since afterwards only the new values
		// are left; a null player keeps its past value at 0, so a player who only appears in this
		// update gets its whole new value as the difference.
		if (((BasicGameCanvas)MIDletChess.boardCanvas).mainPlayer != null) {
			myPastTime = ((BasicGameCanvas)MIDletChess.boardCanvas).mainPlayer.getStartTime();
		}
		if (((BasicGameCanvas)MIDletChess.boardCanvas).playerOne != null) {
			oppPastTime = ((BasicGameCanvas)MIDletChess.boardCanvas).playerOne.getStartTime();
		}
		
		int seat = super.updatePlayer();
		
		// The returned id is matched against getLevel, with mainPlayer checked first, so if both
		// players match only myScore changes; the (int) cast wraps a difference outside int range.
		if (((BasicGameCanvas)MIDletChess.boardCanvas).mainPlayer != null && seat == ((BasicGameCanvas)MIDletChess.boardCanvas).mainPlayer.getLevel()) {
			myFutureTime = ((BasicGameCanvas)MIDletChess.boardCanvas).mainPlayer.getStartTime();
			MIDletChess.boardCanvas.myScore = (int)(myFutureTime - myPastTime);
		} else if (((BasicGameCanvas)MIDletChess.boardCanvas).playerOne != null && seat == ((BasicGameCanvas)MIDletChess.boardCanvas).playerOne.getLevel()) {
			oppFutureTime = ((BasicGameCanvas)MIDletChess.boardCanvas).playerOne.getStartTime();
			MIDletChess.boardCanvas.opponentScore = (int)(oppFutureTime - oppPastTime);
		}
		
		return seat;
	}
	
	protected void onDisconnect() throws Exception {
		super.onDisconnect();
		MIDletChess.boardCanvas.showScorePopup();
	}
}
