/*
 * Incoming side of the gobang link. handleUnknown routes command 3 packets to one handler per
 * sequence byte and sends everything else to onUnhandled. Handlers read the current packet's
 * payload, act on the shared MIDletGobang.game canvas and sometimes answer through
 * MIDletGobang.sender. onLoginResult restores a game in progress from a fixed-offset payload by
 * replaying stones in order, while onRoomInfo and onDisconnect set role, stage and scores, and
 * several handlers end a game by setting tableCanvas.exitCode.
 */
package com.valsaren.j2me.gobang;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.MessageReceiver;
import com.valsaren.j2me.MessageScreen;
import com.valsaren.j2me.TransferStats;
import com.valsaren.j2me.Utils;

import javax.microedition.lcdui.Display;

class ReceiveThread extends MessageReceiver {

    /**
     * Always returns false, whether a handler ran or the packet went to onUnhandled.
     */
    public boolean handleUnknown() throws Exception {
        switch (packet.getCommand()) {
            case 3:  // 游戏消息
                switch (packet.getSequence()) {
                    case 1:
                        handleMove();
                        break;
                    case 8:
                        handleMoveInfo();
                        break;
                    case 9:
                        handleTimeout();
                        break;
                    case 10:
                        handleUndoReply();
                        break;
                    case 11:
                        handleDrawRequest();
                        break;
                    case 12:
                        handleDrawReply();
                        break;
                    case 13:
                        handleSurrender();
                        break;
                    case 14:
                        handleSyncRequest();
                        break;
                    case 15:
                        handleNoop();
                        break;
                    case 16:
                        handleRuleRejected();
                        break;
                    case 18:
                        handleBoardState();
                        break;
                    case 22:
                        handleThreeSwap();
                        break;
                    case 23:
                        handleRecord();
                        break;
                    case 24:
                        handleColorSwap();
                        break;
                    case 25:
                        handleUndoRequest();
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
        return false;
    }

    //处理走法
    public void handleMove() {
        byte[] data = packet.getPayload();
        byte row = data[0];
        byte col = data[1];
        byte stone = data[2];
        // placeStone puts the stone on the board before onReply is told about the same cell.
        MIDletGobang.game.placeStone(row, col, stone);
        MIDletGobang.game.onReply(row, col, stone);
    }

    //收到时间信息后应用并回传
    public void handleMoveInfo() {
        byte[] data = packet.getPayload();
        // applySettings takes the 28-byte block as sent. The reply rebuilds milliseconds from the
        // ints at 4, 8 and 12, so sendPosition's division restores the same values. The peer
        // applies them in handleBoardState, which sends nothing back, so the exchange ends there.
        MIDletGobang.game.applySettings(data);
        MIDletGobang.sender.sendPosition(Utils.readInt(data, 4) * 1000, Utils.readInt(data, 8) * 1000, Utils.readInt(data, 12) * 1000);
    }

    //处理超时
    public void handleTimeout() {
        byte player = packet.getPayload()[0];
        // A message appears only when the player byte equals otherSide or side, but the reset and
        // exitCode 4 happen for any value.
        if (player == ((BasicGameCanvas) MIDletGobang.game).otherSide) {
            ((BaseCanvas) MIDletGobang.game).showTimedMessage(
                ((BasicGameCanvas) MIDletGobang.game).playerOne.getState(),
                ((BasicGameCanvas) MIDletGobang.game).playerOne.getTitle(),
                    "走棋超时被判负");
        } else if (player == ((BasicGameCanvas) MIDletGobang.game).side) {
            ((BaseCanvas) MIDletGobang.game).showTimedMessage(
                ((BasicGameCanvas) MIDletGobang.game).mainPlayer.getState(),
                ((BasicGameCanvas) MIDletGobang.game).mainPlayer.getTitle(),
                    "走棋超时被判负");
        }
        MainMidlet.tableCanvas.resetGame();
        MainMidlet.tableCanvas.exitCode = 4;
    }

    //处理悔棋请求，发送应答，不用监听回调
    public void handleUndoRequest() {
        // Same dialog form as handleDrawRequest, apart from the title, the text and the 1 passed
        // where that method passes 2.
        MessageScreen.show("悔棋请求",((BasicGameCanvas) MIDletGobang.game).playerOne.getTitle()
                + "请求悔棋，是否同意？",
                MIDletGobang.game, 1, 5, 6);
    }

    //处理悔棋应答
    public void handleUndoReply() {
        byte[] data = packet.getPayload();
        byte reply = data[0];
        String nickname;
        int mode;
        // data[1] chooses whose name and state head the message: our own when it equals side, the
        // opponent's otherwise.
        if (data[1] == ((BasicGameCanvas) MIDletGobang.game).side) {
            mode = ((BasicGameCanvas) MIDletGobang.game).mainPlayer.getState();
            nickname = ((BasicGameCanvas) MIDletGobang.game).mainPlayer.getTitle();
        } else {
            mode = ((BasicGameCanvas) MIDletGobang.game).playerOne.getState();
            nickname = ((BasicGameCanvas) MIDletGobang.game).playerOne.getTitle();
        }
        // Only 1 counts as agreement, and any other byte is shown as a refusal. On agreement
        // undoMove runs twice and started is cleared.
        if (reply == 1) {
            MIDletGobang.game.undoMove();
            MIDletGobang.game.undoMove();
            MIDletGobang.game.started = false;
            ((BaseCanvas) MIDletGobang.game).showTimedMessage(
                mode, nickname, "同意悔棋"
            );
        } else {
            ((BaseCanvas) MIDletGobang.game).showTimedMessage(
                mode, nickname, "不同意悔棋"
            );
        }
    }

    //处理和棋请求，发送应答，不用监听回调
    public void handleDrawRequest() {
        MessageScreen.show("对方求和",((BasicGameCanvas) MIDletGobang.game).playerOne.getTitle()
                + "请求和棋，是否同意？",
                MIDletGobang.game, 2, 5, 6);
    }

    //处理和棋应答
    public void handleDrawReply() {
        byte reply = packet.getPayload()[0];
        // Accepting sets exitCode 3, the value of RESULT_DRAW. Any reply other than 1 only shows a
        // message.
        if (reply == 1) {
            ((BaseCanvas) MIDletGobang.game).showTimedMessage(
                    ((BasicGameCanvas) MIDletGobang.game).playerOne.getState(),
                    ((BasicGameCanvas) MIDletGobang.game).playerOne.getTitle(),
                    "同意求和，本局结束");
                    // 确认和棋后结束本局
                MainMidlet.tableCanvas.exitCode = 3;
        } else {
            ((BaseCanvas) MIDletGobang.game).showTimedMessage(
                    ((BasicGameCanvas) MIDletGobang.game).playerOne.getState(),
                    ((BasicGameCanvas) MIDletGobang.game).playerOne.getTitle(),
                    "不同意求和！");
        }
    }

    //处理投子，不用发送应答消息
    public void handleSurrender() {
        byte player = packet.getPayload()[0];
        if (player == ((BasicGameCanvas) MIDletGobang.game).otherSide) {
            ((BaseCanvas) MIDletGobang.game).showTimedMessage(
                    ((BasicGameCanvas) MIDletGobang.game).playerOne.getState(),
                    MainMidlet.tableCanvas.playerOne.getTitle(),
                    "投子认输了");
        } else if (player == ((BasicGameCanvas) MIDletGobang.game).side) {
            ((BaseCanvas) MIDletGobang.game).showTimedMessage(
                    ((BasicGameCanvas) MIDletGobang.game).mainPlayer.getState(),
                    MainMidlet.tableCanvas.mainPlayer.getTitle(),
                    "投子认输了");
        }
        // Set for every player byte, matching the code sendSurrender sets locally.
        MainMidlet.tableCanvas.exitCode = 1;
    }

    public void handleSyncRequest() {
        // The answer only goes into the sender's queue, and nothing on the game is changed.
        MIDletGobang.sender.sendNoop((byte) 0);
    }

    public void handleNoop() {
    }

    public void handleRuleRejected() {
        //对方不同意规则，游戏结束
        ((BaseCanvas) MIDletGobang.game).
                showSystemMessage("    对方不同意你设定的规则，游戏结束！");
        // resetGame follows the message, and unlike handleTimeout no exitCode is set.
        MainMidlet.tableCanvas.resetGame();
    }

    public void handleRecord() {
        byte[] reply = packet.getPayload();
        // The whole payload becomes pendingMove and markPendingSwap then flags it, while
        // onLoginResult sets the same pair directly through swapPending.
        MIDletGobang.game.pendingMove = reply;
        MIDletGobang.game.markPendingSwap();
    }

    public void handleBoardState() {
        byte[] data = packet.getPayload();
        MIDletGobang.game.applySettings(data);
    }

    public void handleColorSwap() {
        byte[] data = packet.getPayload();
        byte row = data[0];
        byte col = data[1];
        byte stone = data[2];
        // Two undoMove calls come before the received stone is placed. The turn then passes to
        // otherSide, and the same row, col and stone are forwarded with sendMove for the peer's
        // handleMove to place.
        MIDletGobang.game.undoMove();
        MIDletGobang.game.undoMove();
        MIDletGobang.game.placeStone(row, col, stone);
        MIDletGobang.game.swapPending = false;
        ((BasicGameCanvas) MIDletGobang.game).pendingAction = ((BasicGameCanvas) MIDletGobang.game).otherSide;
        MIDletGobang.sender.sendMove(row, col, stone);
    }

    public void handleThreeSwap() {
        MIDletGobang.game.assignWhite();
        ((BaseCanvas) MIDletGobang.game).
                showSystemMessage(((BasicGameCanvas) MIDletGobang.game).playerOne.getTitle() +
                        "执行了“三手交换”，你现在执白棋");
    }

    protected void onRoomInfo() throws Exception {
        //连接成功开始准备游戏
        TransferStats link = MainMidlet.loginScreen.session;
        // A session whose flags equal 1 skips setup entirely.
        if (link != null && link.getFlags() == 1) return;
        
        MIDletGobang.sender.sendPing();

        byte[] data = packet.getPayload();
        // side is the short at byte 4 and level the short at byte 6, cast to byte. level is both
        // passed to setRole and stored as stage.
        int side = Utils.readShort(data, 4);
        byte level = (byte) Utils.readShort(data, 6);

        MIDletGobang.game.setRole(side, level);
        MIDletGobang.game.updateFrame();
        MIDletGobang.game.stage = level;
    }

    protected void onLoginResult() throws Exception {
        //已建立连接
        TransferStats link = MainMidlet.loginScreen.session;
        if (link != null && link.getFlags() == 1) return;

        byte[] data = packet.getPayload();
        int side = Utils.readShort(data, 4);
        byte level = (byte) Utils.readShort(data, 6);
        int[] scores = new int[2];

        // Scores are the ints at bytes 8 and 12. They are applied even when started is already
        // true, because setTimes runs before the early return.
        scores[0] = Utils.readInt(data, 8);
        scores[1] = Utils.readInt(data, 12);
        MIDletGobang.game.setTimes(scores);
        //已开始对局时不再重新初始化
        if (MIDletGobang.game.started)
            return;
        //初始化游戏，做准备工作
        MIDletGobang.game.updateFrame();
        MIDletGobang.game.setRole(side, level);
        //恢复第一手
        byte[] pending = new byte[6];
        // Bytes 28..33 hold the pending first move. A first byte of NO_MOVE means there is none,
        // and pendingMove and swapPending are then left untouched.
        System.arraycopy(data, 28, pending, 0, 6);
        if (pending[0] != GameConstants.NO_MOVE) {
            MIDletGobang.game.pendingMove = pending;
            MIDletGobang.game.swapPending = true;
        }
        //恢复对弈状态
        byte[] board = new byte[28];
        // Bytes 37..64 are a 28-byte settings block, the same size that sendPosition and
        // sendMoveInfo produce, and it is handed to applySettings after the canvas is shown.
        System.arraycopy(data, 37, board, 0, 28);
        if (MIDletGobang.game.resumed) {
        }
        Display.getDisplay(MainMidlet.instance).setCurrent(MIDletGobang.game);
        MainMidlet.currentScreenId = 4;
        MIDletGobang.game.applySettings(board);
        MIDletGobang.game.setTimes(scores);

        //恢复走子棋谱
        int count = Utils.readShort(data, 65);
        // The short at byte 65 counts 3-byte triples starting at byte 67; with a count of 2 the
        // loop reads 67 and 70 and stops at 73. The loop also stops early when a triple would pass
        // the payload end or its cell is off the board, and row, col and stone keep the last stone
        // placed.
        byte row = GameConstants.NO_MOVE;
        byte col = GameConstants.NO_MOVE;
        byte stone = GameConstants.NO_MOVE;
        for (int i = 67; i < 67 + count * 3 && i + 2 < data.length; i += 3) {
            if (!isOnBoard(data[i], data[i + 1])) {
                break;
            }
            row = data[i];
            col = data[i + 1];
            stone = data[i + 2];
            MIDletGobang.game.placeStone(row, col, stone);
        }
        // Only the last replayed stone reaches onReply. If nothing was replayed, stone stays
        // NO_MOVE and the call is skipped.
        if (stone != GameConstants.NO_MOVE && col != GameConstants.NO_MOVE) {
            MIDletGobang.game.onReply(row, col, stone);
        }
    }

    /**
     * Both coordinates must lie in 0..14 for a BOARD_SIZE of 15, so the NO_MOVE value -1 fails.
     */
    private static boolean isOnBoard(byte row, byte col) {
        return row >= 0 && row < GameConstants.BOARD_SIZE
                && col >= 0 && col < GameConstants.BOARD_SIZE;
    }

    protected void onDisconnect() throws Exception {
    	//重新对弈
        byte[] data = packet.getPayload();
        // The ints at bytes 0 and 20 become the two scores, so the payload needs at least 24
        // bytes. stage is fixed at 3 before resetGame runs.
        int blackScore = Utils.readInt(data, 0);
        int mineScore = Utils.readInt(data, 20);
        int stage = 3;
        int[] scores = new int[] {blackScore, mineScore};
        MIDletGobang.game.stage = (byte) stage;
        MIDletGobang.game.scores = scores;
        MIDletGobang.game.resetGame();
    }
}
