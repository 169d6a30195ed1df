/*
 * Turns incoming game packets into state on the shared static MIDletUpgrade.gameScreen and, where
 * a reply is due, into calls on MIDletUpgrade.sender. handleUnknown routes command 3 packets by
 * sequence to small handlers, and each handler reads the inherited packet payload. onRoomInfo and
 * onLoginResult both decode the full table snapshot through parseGameState, then bring the game
 * screen to the front when gameState is -1 or 0. No handler checks gameScreen for null, so it must
 * exist before any packet arrives.
 */
package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.MessageReceiver;
import com.valsaren.j2me.MessageScreen;
import com.valsaren.j2me.Utils;

import javax.microedition.lcdui.Display;

public class Receiver extends MessageReceiver {
    /**
     * Dispatches game packets by command.
     */
    public boolean handleUnknown() throws Exception {
        // Every packet ends in true, including commands other than 3 and unknown sequences, which
        // have no effect. Case 10 reads loginScreen.session without the null check onRoomInfo
        // makes, so a session must exist by then.
        switch (packet.getCommand()) {
            case 3:
                switch (packet.getSequence()) {
                    default:
                        break;
                    case 10:
                        if (MainMidlet.loginScreen.session.getPriority() >= 0) {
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

    /**
     * Overwrites all four seatHasQuad entries, reading one flag every 4 bytes (offsets 0, 4, 8,
     * 12), then repaints; markSeat sets a single flag and does not repaint.
     */
    private void loadHand() {
        byte data[] = packet.getPayload();

        for (int seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatHasQuad[seat] = Utils.readBoolean(data, seat * 4);
        }

        MIDletUpgrade.gameScreen.repaint();
    }

    /**
     * Update game state.
     */
    protected void onRoomInfo() throws Exception {
        // A session with flags 1 skips the whole update, while a null session does not skip it.
        if (MainMidlet.loginScreen.session != null && MainMidlet.loginScreen.session.getFlags() == 1) {
            return;
        }

        parseGameState();
        // gameState is read after parseGameState has run. Only in states -1 and 0 does the client
        // ping, reset both menus and make the game screen current as screen 4.
        if ((((BasicGameCanvas) MIDletUpgrade.gameScreen).gameState == -1) || (((BasicGameCanvas) MIDletUpgrade.gameScreen).gameState == 0)) {
            MIDletUpgrade.sender.sendPing();
            MainMidlet.roomScreen.resetMenu();
            MainMidlet.tableCanvas.resetMenu();
            Display.getDisplay(MainMidlet.instance).setCurrent(MIDletUpgrade.gameScreen);
            MainMidlet.currentScreenId = 4;
            MIDletUpgrade.gameScreen.updateFrame();
        }

        // Any state but 4 gets updateFrame here, so states -1 and 0 get it twice, once in each
        // block.
        if (((BasicGameCanvas) MIDletUpgrade.gameScreen).gameState != 4) {
            MIDletUpgrade.gameScreen.updateFrame();
        }
    }

    /**
     * Runs the same steps as onRoomInfo().
     */
    protected void onLoginResult() throws Exception {
        // Same checks and steps as onRoomInfo line for line, so keeping both packet kinds handled
        // alike needs any change made in both.
        if (MainMidlet.loginScreen.session != null && MainMidlet.loginScreen.session.getFlags() == 1) {
            return;
        }

        parseGameState();
        if ((((BasicGameCanvas) MIDletUpgrade.gameScreen).gameState == -1) || (((BasicGameCanvas) MIDletUpgrade.gameScreen).gameState == 0)) {
            MIDletUpgrade.sender.sendPing();
            MainMidlet.roomScreen.resetMenu();
            MainMidlet.tableCanvas.resetMenu();
            Display.getDisplay(MainMidlet.instance).setCurrent(MIDletUpgrade.gameScreen);
            MainMidlet.currentScreenId = 4;
            MIDletUpgrade.gameScreen.updateFrame();
        }

        if (((BasicGameCanvas) MIDletUpgrade.gameScreen).gameState != 4) {
            MIDletUpgrade.gameScreen.updateFrame();
        }
    }

    public void markSeat() {
        byte data[] = packet.getPayload();
        // data[0] is used directly as the seat index, so it must lie within seatHasQuad.
        MIDletUpgrade.gameScreen.seatHasQuad[data[0]] = true;
    }

    public void showLeave() {
        // Once roundOver is set the packet is ignored and roundState keeps its old seat.
        if (((BasicGameCanvas) MIDletUpgrade.gameScreen).roundOver) {
            return;
        }

        byte data[] = packet.getPayload();
        // roundState is what Sender.sendBid puts as the first byte of its reply, so a later answer
        // goes out for this seat.
        MIDletUpgrade.gameScreen.roundState = data[0];
        String name = MIDletUpgrade.gameScreen.getSeatName(MIDletUpgrade.gameScreen.roundState);
        MessageScreen.show("有事离开", name + "有事离开！", MainMidlet.tableCanvas, 1, 5, 6);
    }

    /**
     * Reads the table settings and shows them when a game is set up.
     */
    public void handleSettings() {
        byte data[] = packet.getPayload();
        // These seven bytes are stored even for viewers, since the roundOver return comes after
        // them.
        MIDletUpgrade.gameScreen.bankerSeatVote = data[0];
        MIDletUpgrade.gameScreen.bankerCount = data[1];
        MIDletUpgrade.gameScreen.dealPos = data[2];
        MIDletUpgrade.gameScreen.dealRound = data[3];
        MIDletUpgrade.gameScreen.roundLimit = data[4];
        MIDletUpgrade.gameScreen.fromRank = data[5];
        MIDletUpgrade.gameScreen.toRank = data[6];
        if (((BasicGameCanvas) MIDletUpgrade.gameScreen).roundOver) {
            return;
        }

        // When dealPos is 0, getMySeat() 0 opens the settings screen and any other seat waits
        // with tableReady false. Otherwise getMySeat() 0 passes automatically and any other
        // seat sees the settings dialog.
        if (MIDletUpgrade.gameScreen.dealPos == 0) {
            if (MIDletUpgrade.gameScreen.getMySeat() == 0) {
                Display.getDisplay(MainMidlet.instance).setCurrent(MIDletUpgrade.gameScreen.settings);
            } else {
                MIDletUpgrade.gameScreen.tableReady = false;
            }
        } else {
            MIDletUpgrade.gameScreen.tableReady = true;
            if (MIDletUpgrade.gameScreen.getMySeat() == 0) {
                MIDletUpgrade.sender.sendPass();
            } else {
                int baseBet = 0;
                // The base bet is optional: a 7-byte payload shows 0, while a longer one has it
                // read as an int starting at byte 7.
                if (data.length > 7) {
                    baseBet = Utils.readInt(data, 7);
                }

                StringBuffer text = new StringBuffer();
                text.append("打几副牌： ");
                // The deck count is always shown as two, whatever the packet holds.
                text.append("两副");
                text.append("\n");
                text.append("最小回合数： ");
                text.append(MIDletUpgrade.gameScreen.roundLimit);
                text.append("\n");
                text.append("开打： ");
                // fromRank and toRank become text through settings.cardLabel, the same settings
                // screen that seat 0 is shown when dealPos is 0.
                text.append(MIDletUpgrade.gameScreen.settings.cardLabel(MIDletUpgrade.gameScreen.fromRank));
                text.append("\n");
                text.append("至少打过： ");
                text.append(MIDletUpgrade.gameScreen.settings.cardLabel(MIDletUpgrade.gameScreen.toRank));
                text.append("\n");
                text.append("每级别差底注： ");
                text.append(baseBet);
                MessageScreen.show("升级（拖拉机）牌局设置：", text.toString(), MainMidlet.tableCanvas, 2, 5, 6);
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
        byte data[] = packet.getPayload();

        // totalLength is read before the size check and later bounds the optional roundCounts
        // tail; bytes 4 to 7 are never read.
        totalLength = Utils.readInt(data, 0);
        // Payloads under 180 bytes are dropped with no state change and no repaint. The 180 bytes
        // cover the fixed fields up to the end of seatClosed. seatOrder and the variable seat
        // blocks after it sit at positions set by length bytes inside the packet.
        if (data.length < 180) {
            return;
        }
        offset = 8;
        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatHasQuad[seat] = Utils.readBoolean(data, offset);
            offset += 4;
        }

        MIDletUpgrade.gameScreen.phase = data[offset];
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
            MIDletUpgrade.gameScreen.setScore(seat, Utils.readInt(data, offset));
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
            MIDletUpgrade.gameScreen.seatReady[seat] = Utils.readBoolean(data, offset);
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
        MIDletUpgrade.gameScreen.pairSlots[0] = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.pairSlots[1] = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.dealRound = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.callRound = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.currentRank = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.declaredSuit = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.kittySize = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.kittyIndex = data[offset];
        offset++;
        MIDletUpgrade.gameScreen.canCall = Utils.readBoolean(data, offset);
        offset += 4;
        MIDletUpgrade.gameScreen.viewingBottom = Utils.readBoolean(data, offset);
        offset += 4;
        MIDletUpgrade.gameScreen.canReveal = Utils.readBoolean(data, offset);
        offset += 4;
        // One scratch array serves all three short groups; each arraycopy takes its four values
        // before the next loop overwrites them.
        short[] values = new short[4];
        for (seat = 0; seat < 4; ++seat) {
            values[seat] = Utils.readShort(data, offset);
            offset += 2;
        }

        System.arraycopy(values, 0, MIDletUpgrade.gameScreen.seatWaits, 0, values.length);

        for (seat = 0; seat < 4; ++seat) {
            values[seat] = Utils.readShort(data, offset);
            offset += 2;
        }

        System.arraycopy(values, 0, MIDletUpgrade.gameScreen.seatLimits, 0, values.length);

        for (seat = 0; seat < 4; ++seat) {
            values[seat] = Utils.readShort(data, offset);
            offset += 2;
        }

        System.arraycopy(values, 0, MIDletUpgrade.gameScreen.seatTimes, 0, values.length);
        // cursor takes over at offset 128, where the fixed byte, flag and short fields end.
        cursor = offset;
        MIDletUpgrade.gameScreen.score = Utils.readInt(data, cursor);
        cursor += 4;
        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.winCounts[seat] = Utils.readInt(data, cursor);
            cursor += 4;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.restartCounts[seat] = Utils.readInt(data, cursor);
            cursor += 4;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatClosed[seat] = Utils.readBoolean(data, cursor);
            cursor += 4;
        }

        for (seat = 0; seat < 4; ++seat) {
            MIDletUpgrade.gameScreen.seatOrder[seat] = data[cursor];
            ++cursor;
        }

        // Each seat block holds, for the local side only, a hand length byte and that many cards.
        // Every block then has two skipped bytes, a shown-card length and cards, a flags byte, a
        // trump byte, and a card count and cards. Example: a non-local seat with 2 shown and 3
        // held cards uses 2+1+2+1+1+1+3 = 11 bytes.
        for (seat = 0; seat < 4; ++seat) {
            if (seat == ((BasicGameCanvas) MIDletUpgrade.gameScreen).side) {
                length = data[cursor];
                MIDletUpgrade.gameScreen.setCardTotal(length);
                // ++cursor hands setHandCards the position just past the length byte, and the
                // following += length moves past the cards.
                MIDletUpgrade.gameScreen.setHandCards(data, ++cursor);
                cursor += length;
            }

            ++cursor;
            ++cursor;
            length = data[cursor];
            MIDletUpgrade.gameScreen.setShowCards(seat, data, ++cursor, length);
            cursor += length;
            flags = data[cursor];
            // Flags and trump are read for every seat to keep the cursor aligned, but only the
            // block of the dealer read earlier in this packet is kept.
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

        // The kitty length byte both sets kittyMode and gives the card count.
        length = data[cursor];
        MIDletUpgrade.gameScreen.kittyMode = length;
        MIDletUpgrade.gameScreen.setBottomCards(data, ++cursor, length);
        cursor += length;
        // The played-card block exists only when kittySize, read in the fixed part, is 1;
        // otherwise seatBase follows the kitty directly.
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

        // The two roundCounts ints are read only while cursor is still short of totalLength; a
        // packet that ends before them leaves the previous values.
        if (cursor < totalLength) {
            MIDletUpgrade.gameScreen.roundCounts[0] = Utils.readInt(data, cursor);
            cursor += 4;
            MIDletUpgrade.gameScreen.roundCounts[1] = Utils.readInt(data, cursor);
        }

        // onTableSet runs only after every field above is set, and the repaint follows it.
        MIDletUpgrade.gameScreen.onTableSet();
        MIDletUpgrade.gameScreen.repaint();
    }

    private void showDecline() {
        if (((BasicGameCanvas) MIDletUpgrade.gameScreen).roundOver) {
            return;
        }

        byte data[] = packet.getPayload();
        // data[1] of 0 is shown as a refusal, and any other value as agreement.
        byte seat = data[0];
        byte agreed = data[1];
        String name = MIDletUpgrade.gameScreen.getSeatName(seat);
        if (agreed == 0) {
            ((BaseCanvas) MIDletUpgrade.gameScreen).showSystemMessage(name + "不同意你离开！");
        } else {
            ((BaseCanvas) MIDletUpgrade.gameScreen).showSystemMessage(name + "同意你离开！");
        }
    }
}
