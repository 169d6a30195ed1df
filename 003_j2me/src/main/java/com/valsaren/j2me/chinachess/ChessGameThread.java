package com.valsaren.j2me.chinachess;

import com.valsaren.j2me.AppContext;
import com.valsaren.j2me.ByteUtil;
import com.valsaren.j2me.Card;
import com.valsaren.j2me.ChatPanel;
import com.valsaren.j2me.MessageBox;
import com.valsaren.j2me.PacketDispatcher;
import com.valsaren.j2me.Settings;

import javax.microedition.lcdui.Display;

/**
 * Handles incoming game packets. Only module 3 reaches the chess handlers; any other module or
 * unknown command goes to handleUnknownPacket.
 */
public class ChessGameThread  extends PacketDispatcher {

	/**
	 * Always returns true, unknown packets included.
	 */
	public boolean processCommand() throws Exception {
		switch (packet.getModule()) {
			case 3:
				switch (packet.getCommand()) {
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
						handleUnknownPacket(packet);
						break;
				}
				break;

			default:
				handleUnknownPacket(packet);
				break;
		}
		return true;
	}
	
	/**
	 * Despite the name, the prompt asks whether to let the opponent take back a move.
	 */
	private static void showDrawRequest() {
		MessageBox.show("悔棋请求", ((Settings)MIDletChess.boardCanvas).opponentPlayer.getName() + "请求悔棋，是否同意？",
				MIDletChess.boardCanvas, 1, 5, 
				6);
	}
	
	
	private void handleDrawReply() {
		// A first payload byte of 1 means the take-back was granted; any other value means
		// refused. An empty payload throws.
		if (packet.getData()[0] == 1) {
			// undoMove runs twice, so the last two moves are rolled back, not one.
			MIDletChess.boardCanvas.undoMove();
			MIDletChess.boardCanvas.undoMove();
			((ChatPanel)MIDletChess.boardCanvas).addMessage(  ((Settings)MIDletChess.boardCanvas).opponentPlayer.getName() + "同意悔棋！");
		} else {
			((ChatPanel)MIDletChess.boardCanvas).addMessage(((Settings)MIDletChess.boardCanvas).opponentPlayer.getName() + "不同意悔棋！");
		}
	}

	private static void showDrawOffer() {
		MessageBox.show("对方求和", ((Settings)MIDletChess.boardCanvas).opponentPlayer.getName() + "请求和棋，是否同意？",
				MIDletChess.boardCanvas, 3, 5, 6);
	}
	
	private void handleDrawAccepted() {
		// A first byte of 1 ends the game as a draw; any other value only shows a refusal and play
		// goes on.
		if (packet.getData()[0] == 1) {
			((ChatPanel)MIDletChess.boardCanvas).addMessage(((Settings)MIDletChess.boardCanvas).opponentPlayer.getName() + "同意求和，本局结束。");
			((Settings)MIDletChess.boardCanvas).gameResult = ChessConstants.GAME_DRAW;
		} else {
			((ChatPanel)MIDletChess.boardCanvas).addMessage(((Settings)MIDletChess.boardCanvas).opponentPlayer.getName() + "不同意求和！");
		}
	}

	/**
	 * Rebuilds a game from a snapshot packet. After 4 skipped bytes come moveCount and handicap (2
	 * bytes each), then blackTime, redTime, resultCode, two booleans in 4-byte slots, 4 unused
	 * bytes, baseTime, increment and byoyomi. The move list count sits at offset 44 and 5-byte
	 * moves start at 46, so 3 moves need 61 bytes.
	 */
	protected void restoreReplay() throws Exception {
		Card card = AppContext.currentScreen.card;
		// When the current screen's card is in state 1 the packet is dropped without touching the
		// board.
		if (card != null && card.getState() == 1)
			return;
		
		byte[] data = packet.getData();
		int offset = 4;
		
		// 游戏设置数据
		GameSetup setup = new GameSetup();
		setup.setMoveCount(ByteUtil.readShort(data, offset));
		offset += 2;
		setup.setHandicap(ByteUtil.readShort(data, offset));
		offset += 2;
		// Black time comes before red time in the packet.
		setup.setBlackTime(ByteUtil.readInt(data, offset));
		offset += 4;
		setup.setRedTime(ByteUtil.readInt(data, offset));
		offset += 4;
		setup.setResultCode(ByteUtil.readInt(data, offset));
		offset += 4;
		// Each boolean takes a 4-byte slot, so the offset advances by 4, not 1.
		setup.setReversed(ByteUtil.readBoolean(data, offset));
		offset += 4;
		setup.setFlagged(ByteUtil.readBoolean(data, offset));
		offset += 4;
		// 时间控制数据（跳过4字节）
		TimeControl timeControl = new TimeControl();
		// These 4 bytes are skipped; baseTime starts at offset 32.
		offset += 4;
		timeControl.setBaseTime(ByteUtil.readInt(data, offset));
		offset += 4;
		timeControl.setIncrement(ByteUtil.readInt(data, offset));
		offset += 4;
		timeControl.setByoyomi(ByteUtil.readInt(data, offset));
		offset += 4;
		
		// 开始游戏
		MIDletChess.boardCanvas.startMatch(setup, timeControl);
		((Settings)MIDletChess.boardCanvas).started = true;
		// Unlike restoreGame, the board is shown, state set to 4 and pieces placed before any move
		// is replayed.
		MIDletChess.boardCanvas.placePieces();

		Display.getDisplay(AppContext.midlet).setCurrent(MIDletChess.boardCanvas);
		AppContext.state = 4;

		// 执行所有移动
		int moveCount = ByteUtil.readShort(data, offset);
		offset += 2;
		// A count of zero or less applies no moves. Each record is side, from0, from1, to0, to1.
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

	/**
	 * Same packet layout as restoreReplay, but the board is not shown and started is not set here.
	 */
	protected void restoreGame() throws Exception {
		Card card = AppContext.currentScreen.card;
		if (card != null && card.getState() == 1)
			return;
		
		byte[] data = packet.getData();
		int offset = 4;
		// 游戏设置数据
		GameSetup setup = new GameSetup();
		setup.setMoveCount(ByteUtil.readShort(data, offset));
		offset += 2;
		setup.setHandicap(ByteUtil.readShort(data, offset));
		offset += 2;
		setup.setBlackTime(ByteUtil.readInt(data, offset));
		offset += 4;
		setup.setRedTime(ByteUtil.readInt(data, offset));
		offset += 4;
		setup.setResultCode(ByteUtil.readInt(data, offset));
		offset += 4;
		setup.setReversed(ByteUtil.readBoolean(data, offset));
		offset += 4;
		setup.setFlagged(ByteUtil.readBoolean(data, offset));
		offset += 4;
		// 时间控制数据（跳过4字节）
		TimeControl timeControl = new TimeControl();
		offset += 4;
		timeControl.setBaseTime(ByteUtil.readInt(data, offset));
		offset += 4;
		timeControl.setIncrement(ByteUtil.readInt(data, offset));
		offset += 4;
		timeControl.setByoyomi(ByteUtil.readInt(data, offset));
		offset += 4;
		
		// 开始游戏
		MIDletChess.boardCanvas.startMatch(setup, timeControl);
		// 执行所有移动
		int moveCount = ByteUtil.readShort(data, offset);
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
		// Pieces are placed only after every move is applied and a ping is queued.
		MIDletChess.boardCanvas.placePieces();
	}

	/**
	 * Payload matches sendMove: side, four coordinate bytes, then a 4-byte step at offset 5, 9
	 * bytes in all.
	 */
	private void handleMove() {
		byte[] data = packet.getData();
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
		int step = ByteUtil.readInt(data, offset);

		MIDletChess.boardCanvas.applyMove(side, from0, from1, to0, to1, step);
	}

	private void handleTimeout() {
		// The first byte is the side that timed out; matching mySide means the local player lost.
		if (packet.getData()[0] == AppContext.boardCanvas.mySide) {
			((ChatPanel)MIDletChess.boardCanvas).addMessage(AppContext.boardCanvas.myPlayer.getName() + "走棋超时被判负。");
		} else {
			((ChatPanel)MIDletChess.boardCanvas).addMessage(AppContext.boardCanvas.opponentPlayer.getName() + "走棋超时被判负。");
		}

		AppContext.boardCanvas.resetGame();
		// Assigned after resetGame, so this is the result the board holds when the handler
		// returns.
		AppContext.boardCanvas.gameResult = ChessConstants.GAME_TIMEOUT;
	}

	private void handleCheckmate() {
		// The first byte is the checkmated side; the other player is named the winner.
		if (packet.getData()[0] == AppContext.boardCanvas.mySide) {
			((ChatPanel)MIDletChess.boardCanvas).addMessage(AppContext.boardCanvas.myPlayer.getName() + "被将死，"+ AppContext.boardCanvas.opponentPlayer.getName()+ "赢了！");
		} else {
			((ChatPanel)MIDletChess.boardCanvas).addMessage(AppContext.boardCanvas.opponentPlayer.getName() + "被将死，"+ AppContext.boardCanvas.myPlayer.getName()+ "赢了！");
		}
		AppContext.boardCanvas.resetGame();
		AppContext.boardCanvas.gameResult = ChessConstants.GAME_CHECKMATE;
	}

	private void handleResign() {
		// The first byte is the resigning side.
		if (packet.getData()[0] == AppContext.boardCanvas.mySide) {
			((ChatPanel)MIDletChess.boardCanvas).addMessage(AppContext.boardCanvas.myPlayer.getName() + "投子认负了！");
		} else {
			((ChatPanel)MIDletChess.boardCanvas).addMessage(AppContext.boardCanvas.opponentPlayer.getName() + "投子认负了！");
		}
		AppContext.boardCanvas.resetGame();
		AppContext.boardCanvas.gameResult = ChessConstants.GAME_RESIGN;
	}

	private void handleMoveLimit() {
		// 1 means the total move limit, 2 the no-capture limit; other values print nothing but
		// still end the game as a draw.
		byte reason = packet.getData()[0];
		if (reason == 1) {
			((ChatPanel)MIDletChess.boardCanvas).addMessage("总步数达到上限,被强制判和棋！");
		} else if (reason == 2) {
			((ChatPanel)MIDletChess.boardCanvas).addMessage("无吃子步数达到上限,被强制判和棋！");
		}
		AppContext.boardCanvas.resetGame();
		AppContext.boardCanvas.gameResult = ChessConstants.GAME_DRAW;
	}

	private void handleRepetitionDraw() {
		((ChatPanel)MIDletChess.boardCanvas).addMessage("棋局结束，由于双方都不愿意变着，被判和棋！");
		AppContext.boardCanvas.resetGame();
		AppContext.boardCanvas.gameResult = ChessConstants.GAME_DRAW;
	}

	/**
	 * Stores how far the entering seat's elapsed time moved across the base seat handling.
	 * Example: 1500 before and 1620 after gives myScore 120. A seat matching neither player
	 * changes no score.
	 */
	protected int handleSeatEnter() throws Exception {
		// 记录座位事件前后双方的计时差
		long myPastTime = 0, oppPastTime = 0, myFutureTime =0, oppFutureTime = 0;
		if (((Settings)MIDletChess.boardCanvas).myPlayer != null) {
			myPastTime = ((Settings)MIDletChess.boardCanvas).myPlayer.getElapsedTime();
		}
		if (((Settings)MIDletChess.boardCanvas).opponentPlayer != null) {
			oppPastTime = ((Settings)MIDletChess.boardCanvas).opponentPlayer.getElapsedTime();
		}
		
		// Past times are read before this call so the difference spans it.
		int seat = super.handleSeatEnter();
		
		if (((Settings)MIDletChess.boardCanvas).myPlayer != null && seat == ((Settings)MIDletChess.boardCanvas).myPlayer.getSeat()) {
			myFutureTime = ((Settings)MIDletChess.boardCanvas).myPlayer.getElapsedTime();
			// The long difference is truncated to int.
			MIDletChess.boardCanvas.myScore = (int)(myFutureTime - myPastTime);
		} else if (((Settings)MIDletChess.boardCanvas).opponentPlayer != null && seat == ((Settings)MIDletChess.boardCanvas).opponentPlayer.getSeat()) {
			oppFutureTime = ((Settings)MIDletChess.boardCanvas).opponentPlayer.getElapsedTime();
			MIDletChess.boardCanvas.opponentScore = (int)(oppFutureTime - oppPastTime);
		}
		
		return seat;
	}
	
	protected void handleClose() throws Exception {
		// Base close handling runs before the score popup appears.
		super.handleClose();
		MIDletChess.boardCanvas.showScorePopup();
	}
}
