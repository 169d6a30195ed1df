package com.valsaren.j2me.gobang;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BaseMIDlet;
import com.valsaren.j2me.Link;
import com.valsaren.j2me.MessageDialog;
import com.valsaren.j2me.NetCanvas;
import com.valsaren.j2me.NetReceiver;
import com.valsaren.j2me.Tools;

import javax.microedition.lcdui.Display;

class ReceiveThread extends NetReceiver {

    public boolean handleMessage() throws Exception {
        switch (message.getType()) {
            case 3:  // 游戏消息
                switch (message.getCommand()) {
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
                        handleUnknown(message);
                        break;
                }
                break;

            default:
                handleUnknown(message);
                break;

        }
        return false;
    }

    //处理走法
    public void handleMove() {
        byte[] data = message.getData();
        byte row = data[0];
        byte col = data[1];
        byte stone = data[2];
        MIDletGobang.game.placeStone(row, col, stone);
        MIDletGobang.game.onReply(row, col, stone);
    }

    //收到时间信息后应用并回传
    public void handleMoveInfo() {
        byte[] data = message.getData();
        MIDletGobang.game.applySettings(data);
        MIDletGobang.sender.sendPosition(Tools.readInt(data, 4), Tools.readInt(data, 8), Tools.readInt(data, 12));
    }

    //处理超时
    public void handleTimeout() {
        byte player = message.getData()[0];
        if (player == ((NetCanvas) MIDletGobang.game).opponentSide) {
            ((BaseCanvas) MIDletGobang.game).showMessage(
                ((NetCanvas) MIDletGobang.game).opponent.getAvatar(),
                ((NetCanvas) MIDletGobang.game).opponent.getNickname(),
                    "走棋超时被判负");
        } else if (player == ((NetCanvas) MIDletGobang.game).localSide) {
            ((BaseCanvas) MIDletGobang.game).showMessage(
                ((NetCanvas) MIDletGobang.game).localPlayer.getAvatar(),
                ((NetCanvas) MIDletGobang.game).localPlayer.getNickname(),
                    "走棋超时被判负");
        }
        BaseMIDlet.canvas.reset();
        BaseMIDlet.canvas.resultState = 4;
    }

    //处理悔棋请求，发送应答，不用监听回调
    public void handleUndoRequest() {
        MessageDialog.show("悔棋请求",((NetCanvas) MIDletGobang.game).opponent.getNickname()
                + "请求悔棋，是否同意？",
                MIDletGobang.game, 1, 5, 6);
    }

    //处理悔棋应答
    public void handleUndoReply() {
        byte[] data = message.getData();
        byte reply = data[0];
        String nickname;
        int mode;
        if (data[1] == ((NetCanvas) MIDletGobang.game).localSide) {
            mode = ((NetCanvas) MIDletGobang.game).localPlayer.getAvatar();
            nickname = ((NetCanvas) MIDletGobang.game).localPlayer.getNickname();
        } else {
            mode = ((NetCanvas) MIDletGobang.game).opponent.getAvatar();
            nickname = ((NetCanvas) MIDletGobang.game).opponent.getNickname();
        }
        if (reply == 1) {
            MIDletGobang.game.undoMove();
            MIDletGobang.game.undoMove();
            MIDletGobang.game.started = false;
            ((BaseCanvas) MIDletGobang.game).showMessage(
                mode, nickname, "同意悔棋"
            );
        } else {
            ((BaseCanvas) MIDletGobang.game).showMessage(
                mode, nickname, "不同意悔棋"
            );
        }
    }

    //处理和棋请求，发送应答，不用监听回调
    public void handleDrawRequest() {
        MessageDialog.show("对方求和",((NetCanvas) MIDletGobang.game).opponent.getNickname()
                + "请求和棋，是否同意？",
                MIDletGobang.game, 2, 5, 6);
    }

    //处理和棋应答
    public void handleDrawReply() {
        byte reply = message.getData()[0];
        if (reply == 1) {
            ((BaseCanvas) MIDletGobang.game).showMessage(
                    ((NetCanvas) MIDletGobang.game).opponent.getAvatar(),
                    ((NetCanvas) MIDletGobang.game).opponent.getNickname(),
                    "同意求和，本局结束");
                    // 确认和棋后结束本局
                BaseMIDlet.canvas.resultState = 3;
        } else {
            ((BaseCanvas) MIDletGobang.game).showMessage(
                    ((NetCanvas) MIDletGobang.game).opponent.getAvatar(),
                    ((NetCanvas) MIDletGobang.game).opponent.getNickname(),
                    "不同意求和！");
        }
    }

    //处理投子，不用发送应答消息
    public void handleSurrender() {
        byte player = message.getData()[0];
        if (player == ((NetCanvas) MIDletGobang.game).opponentSide) {
            ((BaseCanvas) MIDletGobang.game).showMessage(
                    ((NetCanvas) MIDletGobang.game).opponent.getAvatar(),
                    BaseMIDlet.canvas.opponent.getNickname(),
                    "投子认输了");
        } else if (player == ((NetCanvas) MIDletGobang.game).localSide) {
            ((BaseCanvas) MIDletGobang.game).showMessage(
                    ((NetCanvas) MIDletGobang.game).localPlayer.getAvatar(),
                    BaseMIDlet.canvas.localPlayer.getNickname(),
                    "投子认输了");
        }
        BaseMIDlet.canvas.resultState = 1;
    }

    public void handleSyncRequest() {
        MIDletGobang.sender.sendNoop((byte) 0);
    }

    public void handleNoop() {
    }

    public void handleRuleRejected() {
        //对方不同意规则，游戏结束
        ((BaseCanvas) MIDletGobang.game).
                showMessage("    对方不同意你设定的规则，游戏结束！");
        BaseMIDlet.canvas.reset();
    }

    public void handleRecord() {
        byte[] reply = message.getData();
        MIDletGobang.game.pendingMove = reply;
        MIDletGobang.game.markPendingSwap();
    }

    public void handleBoardState() {
        byte[] data = message.getData();
        MIDletGobang.game.applySettings(data);
    }

    public void handleColorSwap() {
        byte[] data = message.getData();
        byte row = data[0];
        byte col = data[1];
        byte stone = data[2];
        MIDletGobang.game.undoMove();
        MIDletGobang.game.undoMove();
        MIDletGobang.game.placeStone(row, col, stone);
        MIDletGobang.game.swapPending = false;
        ((NetCanvas) MIDletGobang.game).turnSide = ((NetCanvas) MIDletGobang.game).opponentSide;
        MIDletGobang.sender.sendMove(row, col, stone);
    }

    public void handleThreeSwap() {
        MIDletGobang.game.assignWhite();
        ((BaseCanvas) MIDletGobang.game).
                showMessage(((NetCanvas) MIDletGobang.game).opponent.getNickname() +
                        "执行了“三手交换”，你现在执白棋");
    }

    protected void onConnected() throws Exception {
        //连接成功开始准备游戏
        Link link = BaseMIDlet.lobby.link;
        if (link != null && link.getStatus() == 1) return;
        
        MIDletGobang.sender.onLinked();

        byte[] data = message.getData();
        int side = Tools.readShort(data, 4);
        byte level = (byte) Tools.readShort(data, 6);

        MIDletGobang.game.setRole(side, level);
        MIDletGobang.game.startGame();
        MIDletGobang.game.stage = level;
    }

    protected void onStateSync() throws Exception {
        //已建立连接
        Link link = BaseMIDlet.lobby.link;
        if (link != null && link.getStatus() == 1) return;

        byte[] data = message.getData();
        int side = Tools.readShort(data, 4);
        byte level = (byte) Tools.readShort(data, 6);
        int[] scores = new int[2];

        scores[0] = Tools.readInt(data, 8);
        scores[1] = Tools.readInt(data, 12);
        MIDletGobang.game.setTimes(scores);
        //已开始对局时不再重新初始化
        if (MIDletGobang.game.started)
            return;
        //初始化游戏，做准备工作
        MIDletGobang.game.startGame();
        MIDletGobang.game.setRole(side, level);
        //恢复第一手
        byte[] pending = new byte[6];
        System.arraycopy(data, 28, pending, 0, 6);
        if (pending[0] != GameConstants.NO_MOVE) {
            MIDletGobang.game.pendingMove = pending;
            MIDletGobang.game.swapPending = true;
        }
        //恢复对弈状态
        byte[] board = new byte[28];
        System.arraycopy(data, 37, board, 0, 28);
        if (BaseMIDlet.canvas.resumed) {
        }
        Display.getDisplay(BaseMIDlet.instance).setCurrent(MIDletGobang.game);
        BaseMIDlet.screenState = 4;
        MIDletGobang.game.applySettings(board);

        //恢复走子棋谱
        int count = Tools.readShort(data, 65);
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
        if (stone != GameConstants.NO_MOVE && col != GameConstants.NO_MOVE) {
            MIDletGobang.game.onReply(row, col, stone);
        }
    }

    private static boolean isOnBoard(byte row, byte col) {
        return row >= 0 && row < GameConstants.BOARD_SIZE
                && col >= 0 && col < GameConstants.BOARD_SIZE;
    }

    public void onResumeSync() throws Exception {
    	//重新对弈
        byte[] data = message.getData();
        int blackScore = Tools.readInt(data, 0);
        int mineScore = Tools.readInt(data, 20);
        int stage = 3;
        int[] scores = new int[] {blackScore, mineScore};
        MIDletGobang.game.stage = (byte) stage;
        MIDletGobang.game.scores = scores;
        MIDletGobang.game.reset();
    }
}
