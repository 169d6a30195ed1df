package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.BaseMIDlet;
import com.valsaren.j2me.BaseScreen;
import com.valsaren.j2me.MessageDialog;
import com.valsaren.j2me.NetworkReceiver;
import com.valsaren.j2me.TableCanvas;
import com.valsaren.j2me.Util;

import javax.microedition.lcdui.Display;

public class Receiver extends NetworkReceiver {
    /**
     * Dispatches game packets by command.
     */
    public boolean dispatchCommand() throws Exception {
        // Only type 3 packets are handled. Other types and unlisted commands are ignored, and true
        // is always returned.
        switch (packet.getType()) {
            case 3:
                switch (packet.getCommand()) {
                    default:
                        break;
                    case 10:
                        // Settings are applied only when the current table index is 0 or more.
                        if (BaseMIDlet.session.currentTable.getIndex() >= 0) {
                            handleSettings();
                        }
                        break;
                    case 11:
                        markSeat();
                        break;
                    case 13:
                        showLeave();
                        break;
                    case 15:
                        showDecline();
                        break;
                    case 16:
                        loadHand();
                        break;
                }
                break;
        }

        return true;
    }

    private void loadHand() {
        byte data[] = packet.getData();

        // Each seat's flag takes a 4-byte slot, so seats 0 to 3 are at offsets 0, 4, 8 and 12.
        for (int seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatHasQuad[seat] = Util.readBoolean(data, seat * 4);
        }

        MIDletUpgrade.gameScreen.repaint();
    }

    /**
     * Update game state.
     */
    protected void update() throws Exception {
        // Nothing is parsed while the current table is in state 1.
        if (BaseMIDlet.session.currentTable != null && BaseMIDlet.session.currentTable.getState() == 1) {
            return;
        }

        parseGameState();
        // Status -1 or 0 resets the sender and both screens and switches to the game screen before
        // starting. Any status other than 4 then starts the game.
        if ((((TableCanvas) MIDletUpgrade.gameScreen).gameStatus == -1) || (((TableCanvas) MIDletUpgrade.gameScreen).gameStatus == 0)) {
            MIDletUpgrade.sender.reset();
            ((BaseScreen) BaseMIDlet.lobbyDisplay).clear();
            ((BaseScreen) BaseMIDlet.gameDisplay).clear();
            Display.getDisplay(BaseMIDlet.midlet).setCurrent(MIDletUpgrade.gameScreen);
            BaseMIDlet.screenState = 4;
            MIDletUpgrade.gameScreen.startGame();
        }

        if (((TableCanvas) MIDletUpgrade.gameScreen).gameStatus != 4) {
            MIDletUpgrade.gameScreen.startGame();
        }
    }

    /**
     * Runs the same steps as update().
     */
    protected void onTick() throws Exception {
        if (BaseMIDlet.session.currentTable != null && BaseMIDlet.session.currentTable.getState() == 1) {
            return;
        }

        parseGameState();
        if ((((TableCanvas) MIDletUpgrade.gameScreen).gameStatus == -1) || (((TableCanvas) MIDletUpgrade.gameScreen).gameStatus == 0)) {
            MIDletUpgrade.sender.reset();
            ((BaseScreen) BaseMIDlet.lobbyDisplay).clear();
            ((BaseScreen) BaseMIDlet.gameDisplay).clear();
            Display.getDisplay(BaseMIDlet.midlet).setCurrent(MIDletUpgrade.gameScreen);
            BaseMIDlet.screenState = 4;
            MIDletUpgrade.gameScreen.startGame();
        }

        if (((TableCanvas) MIDletUpgrade.gameScreen).gameStatus != 4) {
            MIDletUpgrade.gameScreen.startGame();
        }
    }

    public void markSeat() {
        byte data[] = packet.getData();
        // data[0] is used directly as a seat index with no range check.
        MIDletUpgrade.gameScreen.seatHasQuad[data[0]] = true;
    }

    public void showLeave() {
        // Viewers get no dialog, and roundState is left unchanged.
        if (((TableCanvas) MIDletUpgrade.gameScreen).viewOnly) {
            return;
        }

        byte data[] = packet.getData();
        // Sender.sendBid replies for the seat stored here.
        MIDletUpgrade.gameScreen.roundState = data[0];
        String name = MIDletUpgrade.gameScreen.getSeatName(MIDletUpgrade.gameScreen.roundState);
        MessageDialog.show("有事离开", name + "有事离开！", BaseMIDlet.gameDisplay, 1, 5, 6);
    }

    /**
     * Reads the table settings and shows them when a game is set up.
     */
    public void handleSettings() {
        byte data[] = packet.getData();
        // These seven bytes are stored even for viewers, since the viewOnly return comes after
        // them.
        MIDletUpgrade.gameScreen.bankerSeatVote = data[0];
        MIDletUpgrade.gameScreen.bankerCount = data[1];
        MIDletUpgrade.gameScreen.dealPos = data[2];
        MIDletUpgrade.gameScreen.dealRound = data[3];
        MIDletUpgrade.gameScreen.roundLimit = data[4];
        MIDletUpgrade.gameScreen.fromRank = data[5];
        MIDletUpgrade.gameScreen.toRank = data[6];
        if (((TableCanvas) MIDletUpgrade.gameScreen).viewOnly) {
            return;
        }

        // When dealPos is 0, getBankerSeat() 0 opens the cardNames screen and any other seat waits
        // with tableReady false. Otherwise getBankerSeat() 0 passes automatically and any other
        // seat sees the settings dialog.
        if (MIDletUpgrade.gameScreen.dealPos == 0) {
            if (MIDletUpgrade.gameScreen.getBankerSeat() == 0) {
                Display.getDisplay(BaseMIDlet.midlet).setCurrent(MIDletUpgrade.gameScreen.cardNames);
            } else {
                MIDletUpgrade.gameScreen.tableReady = false;
            }
        } else {
            MIDletUpgrade.gameScreen.tableReady = true;
            if (MIDletUpgrade.gameScreen.getBankerSeat() == 0) {
                MIDletUpgrade.sender.sendPass();
            } else {
                int baseBet = 0;
                // The base bet is optional. A packet of only 7 bytes shows 0.
                if (data.length > 7) {
                    baseBet = Util.readNumber(data, 7);
                }

                StringBuffer text = new StringBuffer();
                text.append("打几副牌： ");
                text.append("两副");
                text.append("\n");
                text.append("最小回合数： ");
                text.append(MIDletUpgrade.gameScreen.roundLimit);
                text.append("\n");
                text.append("开打： ");
                text.append(MIDletUpgrade.gameScreen.cardNames.cardLabel(MIDletUpgrade.gameScreen.fromRank));
                text.append("\n");
                text.append("至少打过： ");
                text.append(MIDletUpgrade.gameScreen.cardNames.cardLabel(MIDletUpgrade.gameScreen.toRank));
                text.append("\n");
                text.append("每级别差底注： ");
                text.append(baseBet);
                MessageDialog.show("升级（拖拉机）牌局设置：", text.toString(), BaseMIDlet.gameDisplay, 2, 5, 6);
            }
        }
    }

    /**
     * Reads the full table state packet into the game screen.
     */
    private void parseGameState() {
        int totalLength = 0;
        int offset = 0;
        int seat = 0;
        int cursor = 0;
        byte length = 0;
        byte flags = 0;
        byte trump = 0;
        byte count = 0;
        byte data[] = packet.getData();

        // totalLength is read before the size check. It only bounds the optional round counts at
        // the end.
        totalLength = Util.readInt(data, 0);
        // Packets under 180 bytes are ignored, and the screen keeps its old state. 180 is the
        // fixed part: the walk below reaches offset 180 right after seatGains.
        if (data.length < 180) {
            return;
        }
        // Bytes 4 to 7 are skipped.
        offset = 8;
        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatHasQuad[seat] = Util.readBoolean(data, offset);
            offset += 4;
        }

        MIDletUpgrade.gameScreen.gameState = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.indicatorCard = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.indicatorCount = data[offset];
        offset++;
        System.arraycopy(data, offset, MIDletUpgrade.gameScreen.revealCards, 0, 8);
        offset += 8;
        MIDletUpgrade.gameScreen.turnSeat = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.dealer = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.setTurnStatus(data[offset]);
        offset++;
        MIDletUpgrade.gameScreen.focusSeat = data[offset];
        offset++;
        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.setScore(seat, Util.readInt(data, offset));
            offset += 4;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatMarks[seat] = data[offset];
            ++offset;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.timeoutCounts[seat] = data[offset];
            ++offset;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatPoints[seat] = Util.readBoolean(data, offset);
            offset += 4;
        }

        MIDletUpgrade.gameScreen.maxTimeoutCount = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.roundLimit = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.roundNo = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.fromRank = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.toRank = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.seatSlot[0] = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.seatSlot[1] = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.dealRound = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.dealCount = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.currentRank = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.callSuit = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.kittySize = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.kittyIndex = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.canCall = Util.readBoolean(data, offset);
        offset += 4;
        MIDletUpgrade.gameScreen.cardsPlayed = Util.readBoolean(data, offset);
        offset += 4;
        MIDletUpgrade.gameScreen.canReveal = Util.readBoolean(data, offset);
        offset += 4;
        short[] values = new short[4];
        for (seat = 0; seat < 4; ++seat) {
            values[seat] = Util.readShort(data, offset);
            offset += 2;
        }

        System.arraycopy(values, 0, MIDletUpgrade.gameScreen.seatWaits, 0, values.length);

        for (seat = 0; seat < 4; ++seat) {
            values[seat] = Util.readShort(data, offset);
            offset += 2;
        }

        System.arraycopy(values, 0, MIDletUpgrade.gameScreen.seatLimits, 0, values.length);

        for (seat = 0; seat < 4; ++seat) {
            values[seat] = Util.readShort(data, offset);
            offset += 2;
        }

        System.arraycopy(values, 0, MIDletUpgrade.gameScreen.seatTimes, 0, values.length);
        cursor = offset;
        MIDletUpgrade.gameScreen.score = Util.readInt(data, cursor);
        cursor += 4;
        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.winCounts[seat] = Util.readInt(data, cursor);
            cursor += 4;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.restartCounts[seat] = Util.readInt(data, cursor);
            cursor += 4;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatGains[seat] = Util.readBoolean(data, cursor);
            cursor += 4;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatOrder[seat] = data[cursor];
            ++cursor;
        }

        // Only the local seat starts with a hand length and hand cards. Every seat then has 2
        // skipped bytes, a show length and its cards, a flags byte, a trump byte, and a count and
        // its cards. Example: a non-local seat with 2 shown and 3 held cards takes 2+1+2+1+1+1+3 =
        // 11 bytes.
        for (seat = 0; seat < 4; ++seat) {
            if (seat == ((TableCanvas) MIDletUpgrade.gameScreen).localSeat) {
                length = data[cursor];
                MIDletUpgrade.gameScreen.setCardTotal(length);
                MIDletUpgrade.gameScreen.setHandCards(data, ++cursor);
                cursor += length;
            }

            ++cursor;
            ++cursor;
            length = data[cursor];
            MIDletUpgrade.gameScreen.setShowCards(seat, data, ++cursor, length);
            cursor += length;
            flags = data[cursor];
            // Flags and trump are read for every seat but kept only for the dealer's seat.
            if (seat == MIDletUpgrade.gameScreen.dealer) {
                MIDletUpgrade.gameScreen.playFlags = flags;
            }

            ++cursor;
            trump = data[cursor];
            if (seat == MIDletUpgrade.gameScreen.dealer) {
                MIDletUpgrade.gameScreen.trumpSuit = trump;
            }

            ++cursor;
            count = data[cursor];
            MIDletUpgrade.gameScreen.seatCardCounts[seat] = count;
            MIDletUpgrade.gameScreen.setSeatCards(seat, data, ++cursor, count);
            cursor += count;
        }

        // The bottom-card length is also stored as kittyMode.
        length = data[cursor];
        MIDletUpgrade.gameScreen.kittyMode = length;
        MIDletUpgrade.gameScreen.setBottomCards(data, ++cursor, length);
        cursor += length;
        // A played-cards block follows only when kittySize is 1. Otherwise seatBase comes next.
        if (MIDletUpgrade.gameScreen.kittySize == 1) {
            length = data[cursor];
            ++cursor;
            MIDletUpgrade.gameScreen.bottomRound = length;
            MIDletUpgrade.gameScreen.setPlayedCards(data, cursor, length);
            cursor += length;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatBase[seat] = data[cursor];
            ++cursor;
        }

        // Round counts are optional trailing data, read only while the cursor is before
        // totalLength. Only the first int is checked against it.
        if (cursor < totalLength) {
            MIDletUpgrade.gameScreen.roundCounts[0] = Util.readInt(data, cursor);
            cursor += 4;
            MIDletUpgrade.gameScreen.roundCounts[1] = Util.readInt(data, cursor);
        }

        // Runs after every field above is set, so onTableSet sees the whole new state.
        MIDletUpgrade.gameScreen.onTableSet();
        MIDletUpgrade.gameScreen.repaint();
    }

    private void showDecline() {
        // Viewers get no message.
        if (((TableCanvas) MIDletUpgrade.gameScreen).viewOnly) {
            return;
        }

        byte data[] = packet.getData();
        byte seat = data[0];
        byte agreed = data[1];
        String name = MIDletUpgrade.gameScreen.getSeatName(seat);
        // Only 0 means refused. Any other value shows the agreed message.
        if (agreed == 0) {
            ((BaseScreen) MIDletUpgrade.gameScreen).showMessage(name + "不同意你离开！");
        } else {
            ((BaseScreen) MIDletUpgrade.gameScreen).showMessage(name + "同意你离开！");
        }
    }
}
