/*
 * Receives Dig game packets and turns them into updates on the shared PokerCanvas in
 * MIDletDig.gameView. handleUnknown routes command 3 packets by their sequence byte, each to one
 * handler. Room-info and login packets both decode a full state snapshot through parseGameState,
 * then bring the game canvas to the display. parseGameState reads the payload with a moving offset
 * and checks each read with fits. It ends by announcing the current turn and repainting.
 */
package com.valsaren.j2me.dig;

import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Utils;
import com.valsaren.j2me.TransferStats;
import com.valsaren.j2me.MessageReceiver;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * GameScreen: main game screen for the Dig (锄大地) card game.
 * Dispatches received packets and passes game state updates,
 * card reveals, warnings and results on to PokerCanvas.
 */
public class GameScreen extends MessageReceiver {

    /**
     * Every packet is reported as handled, including other commands and unlisted sequences, which
     * are dropped.
     */
    public boolean handleUnknown() throws Exception {
        switch (packet.getCommand()) {
            case 3:
                switch (packet.getSequence()) {
                    case 6:
                        onTimeoutWarning();
                        break;
                    case 3:
                        onCardReveal();
                        break;
                    case 11:
                        onRoundStart();
                        break;
                    case 10:
                        onStartGame();
                        break;
                    case 8:
                        onCardPlayed();
                        break;
                    case 12:
                        onGameOver();
                        break;
                    case 9:
                        onShowResult();
                        break;
                    case 14:
                        onReset();
                        break;
                }
                break;
        }
        return true;
    }

    protected void onRoomInfo() throws Exception {
        TransferStats activeItem = MainMidlet.loginScreen.session;
        // A session with flags 1 skips the whole update, including the state parse.
        if (activeItem != null && activeItem.getFlags() == 1) {
            return;
        }
        parseGameState();
        // gameState is read after parseGameState has passed the new phase to setGameState; in
        // states -1 and 0 the canvas is shown and becomes screen 4.
        if (((BasicGameCanvas) MIDletDig.gameView).gameState == -1 || ((BasicGameCanvas) MIDletDig.gameView).gameState == 0) {
            MIDletDig.menu.sendPing();
            MainMidlet.roomScreen.resetMenu();
            MainMidlet.tableCanvas.resetMenu();
            Display.getDisplay(MainMidlet.instance).setCurrent(MIDletDig.gameView);
            MainMidlet.currentScreenId = 4;
            MIDletDig.gameView.updateFrame();
        }
        // In states -1 and 0 this runs updateFrame a second time; only state 4 skips it.
        if (((BasicGameCanvas) MIDletDig.gameView).gameState != 4) {
            MIDletDig.gameView.updateFrame();
        }
    }

    protected void onLoginResult() throws Exception {
        TransferStats activeItem = MainMidlet.loginScreen.session;
        if (activeItem != null && activeItem.getFlags() == 1) {
            return;
        }
        parseGameState();
        // Unlike onRoomInfo, login switches to the game canvas whatever the state.
        MIDletDig.menu.sendPing();
        MIDletDig.gameView.updateFrame();
        Display.getDisplay(MainMidlet.instance).setCurrent(MIDletDig.gameView);
        MainMidlet.currentScreenId = 4;
    }

    protected void onShowResult() {
        // Order: bag query, then the network manager's disconnect packet, then zone entry through
        // the game menu.
        MainMidlet.networkManager.sendQueryBag();
        MainMidlet.networkManager.onDisconnect();
        MIDletDig.menu.sendEnterZone();
    }

    protected void onTimeoutWarning() {
        byte[] payload = packet.getPayload();
        // Needs the count and limit bytes; payload [2,3] shows count 2 and limit 3, appended as
        // decimals since append(byte) widens to the int overload.
        if (payload.length < 2) {
            return;
        }
        byte timeoutCount = payload[0];
        byte maxTimeouts = payload[1];
        StringBuffer msg = new StringBuffer();
        msg.append("!!!超时未出牌警告!!!\n");
        msg.append("注意：您超时未出牌，系统将尽量帮你出牌，现在是第[");
        msg.append(timeoutCount);
        msg.append("]次。如果超过");
        msg.append(maxTimeouts);
        msg.append("次（每回合），程序将退出并记作“逃跑”！");
        MainMidlet.tableCanvas.showSystemMessage(msg.toString());
    }

    protected void onCardReveal() {
        byte[] payload = packet.getPayload();
        if (payload.length < 1) {
            return;
        }
        byte playerIdx = payload[0];
        // A seat index outside finishedFlags is ignored instead of throwing.
        if (playerIdx < 0 || playerIdx >= PokerCanvas.finishedFlags.length) {
            return;
        }
        PokerCanvas.finishedFlags[playerIdx] = 1;
        MIDletDig.gameView.updateAutoReady();
        ((Canvas) MIDletDig.gameView).repaint();
    }

    protected void onStartGame() {
    }

    protected void onReset() {
        MIDletDig.gameView.resetGame();
    }

    protected void onGameOver() {
    }

    protected void onCardPlayed() {
    }

    protected void onRoundStart() {
    }

    protected void onPlayerLeft() throws Exception {
        byte[] payload = packet.getPayload();
        // An empty payload trims to an empty string and takes the default branch.
        String msg = new String(payload, "UTF-8");
        msg = msg.trim();
        MainMidlet.tableCanvas.resetGame();
        MainMidlet.tableCanvas.gameState = 2;
        if (msg.length() > 0) {
            MainMidlet.tableCanvas.showSystemMessage(msg);
        } else if (MainMidlet.tableCanvas.exitCode == 0) {
            MainMidlet.tableCanvas.showSystemMessage("有人离开了，游戏结束。");
        }
    }

    private void parseGameState() {
        byte[] payload = packet.getPayload();
        // A short payload changes nothing; past this point any failed check returns with earlier
        // fields already set and skips the turn update and repaint at the end.
        if (payload.length < 27) {
            return;
        }
        MIDletDig.gameView.clearLastPlay();
        // Bytes 0-3 are skipped; bytes 4-9 hold phase, pass count, lead seat, current turn, the
        // must-include-three flag and wildcard.
        int pos = 4;
        byte gamePhase = payload[pos++];
        MIDletDig.gameView.setGameState(gamePhase);
        byte passCount = payload[pos++];
        MIDletDig.gameView.passCount = passCount;
        byte leadSeat = payload[pos++];
        MIDletDig.gameView.leadSeat = leadSeat;
        byte currentTurn = payload[pos++];
        byte mustInclude3 = payload[pos++];
        MIDletDig.gameView.mustIncludeThree = (mustInclude3 == 1);
        byte wildcard = payload[pos++];
        MIDletDig.gameView.wildCardValue = wildcard;
        // Bytes 10-13 are the four finished flags; byte 14 is skipped, so pos reaches 15.
        System.arraycopy(payload, 10, PokerCanvas.finishedFlags, 0, 4);
        pos += 5;
        byte[] startingCounts = new byte[4];
        // Bytes 15-18 are copied, then pos jumps past byte 19 to 20, where the seat sections
        // begin.
        System.arraycopy(payload, 15, startingCounts, 0, 4);
        pos += 5;
        for (byte seat = 0; seat < 4; seat++) {
            if (!fits(payload, pos, 1)) {
                return;
            }
            // Each seat section is a count byte, followed by that many card bytes for the local
            // seat (side), or for every seat in phase 3; otherwise only the count is read.
            if (seat == ((BasicGameCanvas) MIDletDig.gameView).side) {
                byte cardCount = payload[pos++];
                if (!fits(payload, pos, cardCount)) {
                    return;
                }
                byte[] hand = new byte[cardCount];
                System.arraycopy(payload, pos, hand, 0, cardCount);
                MIDletDig.gameView.setHandCount(seat, cardCount);
                MIDletDig.gameView.setHand(seat, hand);
                pos += cardCount;
            } else if (gamePhase == 3) {
                byte cardCount = payload[pos++];
                if (!fits(payload, pos, cardCount)) {
                    return;
                }
                byte[] hand = new byte[cardCount];
                System.arraycopy(payload, pos, hand, 0, cardCount);
                MIDletDig.gameView.setHandCount(seat, cardCount);
                MIDletDig.gameView.setHand(seat, hand);
                pos += cardCount;
            } else {
                byte cardCount = payload[pos++];
                // A negative count stops parsing, as fits does in the other two branches.
                if (cardCount < 0) {
                    return;
                }
                MIDletDig.gameView.setHandCount(seat, cardCount);
            }
        }
        if (!fits(payload, pos, 2)) {
            return;
        }
        byte lastCardCount = payload[pos++];
        MIDletDig.gameView.setRoundLeadType(lastCardCount);
        byte playCount = payload[pos++];
        // Normalised to 0-3 even for a negative sum; currentTurn 1 and playCount 2 give baseSeat
        // 3, and entries 0 and 1 go to seats 3 and 2, one seat back per entry.
        byte baseSeat = (byte) (((playCount + currentTurn) % 4 + 4) % 4);
        for (int i = 0; i < playCount; i++) {
            if (!fits(payload, pos, 1)) {
                return;
            }
            byte playedCount = payload[pos++];
            if (playedCount < 0) {
                return;
            }
            if (playedCount != 0) {
                if (!fits(payload, pos + 1, playedCount)) {
                    return;
                }
                // The count goes at index 0, followed by the cards, the form setPlayedCards and
                // setLastPlayed receive.
                byte[] playedCards = new byte[playedCount + 1];
                playedCards[0] = playedCount;
                // one byte lies between the count and the cards
                System.arraycopy(payload, pos + 1, playedCards, 1, playedCount);
                MIDletDig.gameView.playerPassed[(byte) ((4 + baseSeat - i % 4) % 4)] = false;
                MIDletDig.gameView.setPlayedCards((byte) ((4 + baseSeat - i % 4) % 4), playedCards);
                MIDletDig.gameView.setLastPlayed(playedCards, playedCards[0]);
            } else if (playedCount == 0) {
                MIDletDig.gameView.playerPassed[(byte) ((4 + baseSeat - i % 4) % 4)] = true;
                MIDletDig.gameView.cardCountsShown[(4 + baseSeat - i % 4) % 4] = 0;
            }
            // Each entry takes count + 2 bytes: with count 2 at offset p, the cards are at p+2 and
            // p+3 and the next entry starts at p+4; a pass takes 2 bytes.
            pos += playedCount + 1;
        }
        if (gamePhase == 3) {
            if (!fits(payload, pos, 2)) {
                return;
            }
            int playCount2 = Utils.readUnsignedShort(payload, pos);
            MIDletDig.gameView.setScoreRound(playCount2);
            pos += 2;
            for (int seat = 0; seat < 4; seat++) {
                // Each seat block is 18 bytes: up to seven shorts at offsets 0-12 and an int at
                // offset 14, stored as slot 7.
                if (!fits(payload, pos, 18)) {
                    return;
                }
                // Both branches read min(playCount2, 7) shorts, so 3 rounds fill slots 0-2; the
                // fixed 18-byte step skips the rest of the block.
                if (playCount2 < 7) {
                    for (int i = 0; i < playCount2; i++) {
                        short score = Utils.readShort(payload, pos + 2 * i);
                        MIDletDig.gameView.setScore(seat, i, score);
                    }
                    int listCount = Utils.readInt(payload, pos + 14);
                    MIDletDig.gameView.setScore(seat, 7, listCount);
                } else if (playCount2 >= 7) {
                    for (int i = 0; i < 7; i++) {
                        short score = Utils.readShort(payload, pos + 2 * i);
                        MIDletDig.gameView.setScore(seat, i, score);
                    }
                    int listCount = Utils.readInt(payload, pos + 14);
                    MIDletDig.gameView.setScore(seat, 7, listCount);
                }
                pos += 13 + 5;
            }
        }
        MIDletDig.gameView.onTurnChanged(currentTurn);
        // The turn start time comes from the local clock at parse time, not from the packet.
        MIDletDig.gameView.turnStartTime = System.currentTimeMillis();
        MIDletDig.gameView.updateCommands();
        ((Canvas) MIDletDig.gameView).repaint();
    }

    protected void onEnterTable() throws Exception {
    }

    private static boolean fits(byte[] payload, int pos, int count) {
        // With a 30-byte payload, pos 28 fits 2 bytes but not 3; negative counts from signed bytes
        // always fail.
        return count >= 0 && pos >= 0 && pos + count <= payload.length;
    }
}
