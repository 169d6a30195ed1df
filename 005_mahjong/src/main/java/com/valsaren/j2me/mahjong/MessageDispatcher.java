/*
 * Receives packets and applies them to the shared game canvas. handleUnknown routes command 3
 * packets by sequence code to handlers that read the payload and then change MIDletTdh.gameCanvas
 * fields, repaint it or switch the current screen. onPlayerLeft and onRoomInfo share state through
 * restartPending: onPlayerLeft sets it, and onRoomInfo clears it when it restarts the game.
 * onRoomInfo and onLoginResult both return early while the login screen's session reports flags 1.
 */
package com.valsaren.j2me.mahjong;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.MessageReceiver;
import com.valsaren.j2me.TransferStats;
import com.valsaren.j2me.Utils;

import javax.microedition.lcdui.Display;

public class MessageDispatcher extends MessageReceiver
{
    public MessageDispatcher() {}

    /**
     * Only category 3 commands get specific handlers. Every other packet goes to onUnhandled.
     * Always returns true.
     */
    public boolean handleUnknown()
        throws Exception
    {
        switch (packet.getCommand())
        {
            case 3:
                switch (packet.getSequence())
                {
                    case -127:
                        onRoomInfo();
                        break;
                    case -125:
                        onLoginResult();
                        break;
                    case -121:
                        handleNoop();
                        break;
                    case -120:
                        onPlayerLeft();
                        break;
                    case -114:
                    	onEnterTable();
                        break;
                    case -107:
                    	onKickedByMember();
                        break;
                    case -104:
                    	onKickedByHost();
                        break;
                    case -102:
                    	onToggleFlag();
                        break;
                    case -97:
                    	onStateChanged();
                        break;
                    case 40:
                        applyGameSettings();
                        break;
                    case 41:
                        showCancelNotice();
                        break;
                    case 50:
                        recordDiscard();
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

    private void applyGameSettings()
    {
        // Payload layout is one leading byte, then four flag bytes at offsets 1 to 4 where any
        // non-zero value means true, then ints at offsets 5 and 9. At least 13 bytes are needed.
        byte data[] = packet.getPayload();
        int offset = 0;
        byte leadingByte = data[offset++];
        MIDletTdh.gameCanvas.extraFlagA = data[offset++] != 0;
        MIDletTdh.gameCanvas.horseBuy = data[offset++] != 0;
        MIDletTdh.gameCanvas.showLabels = data[offset++] != 0;
        MIDletTdh.gameCanvas.useCoinUnit = data[offset++] != 0;
        MIDletTdh.gameCanvas.extraState = Utils.readInt(data, offset);
        offset += 4;
        MIDletTdh.gameCanvas.lastPhase = Utils.readInt(data, offset);
    }

    private void recordDiscard()
    {
        // Runs only while tdhState is -1 or lower and at most 3 entries are recorded, so writes
        // land in chosenHorses indices 0..3. The packet is ignored when mySeat is the dealer's
        // seat.
        if (MIDletTdh.gameCanvas.tdhState <= -1 && MIDletTdh.gameCanvas.chosenHorseCount <= 3)
        {
            {
                if (MIDletTdh.gameCanvas.mySeat == MIDletTdh.gameCanvas.dealerSeat)
                {
                    return;
                }
                byte data[] = packet.getPayload();
                int offset = 0;
                // The first 4-byte int of the payload is narrowed to a byte before it is stored.
                MIDletTdh.gameCanvas.chosenHorses[MIDletTdh.gameCanvas.chosenHorseCount] = (byte)Utils.readInt(data, offset);
                offset += 4;
                MIDletTdh.gameCanvas.chosenHorseCount++;
                // serviceRepaints blocks until the queued paint is done, so the new entry is drawn
                // before the count check.
                MIDletTdh.gameCanvas.repaint();
                MIDletTdh.gameCanvas.serviceRepaints();
                // Example: with horseOptions[0] = 2 and tdhState -1, the second packet brings the
                // count to 2 and sets tick to 8. With tdhState below -1 the count still grows, but
                // tick is left alone.
                if (MIDletTdh.gameCanvas.chosenHorseCount >= MIDletTdh.gameCanvas.horseOptions[0] && MIDletTdh.gameCanvas.tdhState == -1)
                {
                    MIDletTdh.gameCanvas.tick = 8;
                    return;
                }
            }
        }
    }

    private void showCancelNotice()
    {
        byte data[] = packet.getPayload();
        // Packets are ignored while bonusFlag is false, and a notice applies only when the first
        // payload byte equals mySeat.
        if (!MIDletTdh.gameCanvas.bonusFlag)
        {
            return;
        }
        int offset = 0;
        int mySeatByte = data[offset++];
        if (mySeatByte == MIDletTdh.gameCanvas.mySeat)
        {
            // The second byte picks one of four fixed notices, 0 to 3.
            byte noticeType = data[offset++];
            switch (noticeType)
            {
            case 0:
                MIDletTdh.gameCanvas.statusText = "\u7CFB\u7EDF\u6D88\u606F:\u7531\u4E8E\u60A8\u53D6\u6D88\u4E86\u80E1\u724C\uFF0C\u672C\u8F6E\u88AB\u7981\u80E1";
                break;

            case 1:
                // The tile name comes from the canvas's lastCardValue, not from the packet.
                // Unknown types leave statusText unchanged.
                MIDletTdh.gameCanvas.statusText = (new StringBuffer()).append("\u7CFB\u7EDF\u6D88\u606F:\u7531\u4E8E\u60A8\u53D6\u6D88\u4E86\u78B0\u724C\uFF0C\u672C\u8F6E").append(HandTiles.tileName(MIDletTdh.gameCanvas.lastCardValue)).append("\u88AB\u7981\u78B0").toString();
                break;

            case 2:
                MIDletTdh.gameCanvas.statusText = "\u7CFB\u7EDF\u6D88\u606F:\u7981\u80E1\u53D6\u6D88";
                break;

            case 3:
                MIDletTdh.gameCanvas.statusText = "\u7CFB\u7EDF\u6D88\u606F:\u7981\u78B0\u53D6\u6D88";
                break;

            default:
                break;
            }
        }
    }

    protected void onRoomInfo()
        throws Exception
    {
        TransferStats activeWindow = MainMidlet.loginScreen.session;
        // While the login screen's session reports flags 1, start packets are dropped without
        // reading the payload.
        if (activeWindow != null && activeWindow.getFlags() == 1)
        {
            return;
        }
        byte data[] = packet.getPayload();
        // For gameState -1 or 0 the full entry path runs: ping, reset both menus, update the
        // frame, clear restartPending and apply the update. The canvas is then made current and
        // screen id 4 recorded, which onLoginResult requires.
        if (((BasicGameCanvas) (MIDletTdh.gameCanvas)).gameState == -1 || ((BasicGameCanvas) (MIDletTdh.gameCanvas)).gameState == 0)
        {
        	MIDletTdh.gameSession.sendPing();
        	MainMidlet.roomScreen.resetMenu();
            MainMidlet.tableCanvas.resetMenu();
            MIDletTdh.gameCanvas.updateFrame();
            MIDletTdh.gameCanvas.restartPending = false;
            MIDletTdh.gameCanvas.applyServerUpdate(data, false);
        	Display.getDisplay(MainMidlet.instance).setCurrent(MIDletTdh.gameCanvas);
        	MainMidlet.currentScreenId = 4;
        }
        else
        {
        	// Restarts only when onPlayerLeft has flagged a pending restart during play.
        	if (((BasicGameCanvas) (MIDletTdh.gameCanvas)).roundOver && MIDletTdh.gameCanvas.restartPending)
            {
                MIDletTdh.gameCanvas.updateFrame();
                MIDletTdh.gameCanvas.restartPending = false;
            }
            MIDletTdh.gameCanvas.applyServerUpdate(data, false);
            // gameState is checked after the update has been applied. The game is started again
            // unless the update set state 4.
            if (((BasicGameCanvas) (MIDletTdh.gameCanvas)).gameState != 4)
            {
                MIDletTdh.gameCanvas.updateFrame();
            }
        }
    }

    /**
     * Acts only while the game screen is current (currentScreenId 4) and no state-1 window is open.
     */
    protected void onLoginResult()
        throws Exception
    {
        TransferStats activeWindow = MainMidlet.loginScreen.session;
        if (activeWindow != null && activeWindow.getFlags() == 1)
        {
            return;
        }
        if (MainMidlet.currentScreenId != 4)
        {
            return;
        }
        byte data[] = packet.getPayload();
        // Here the update is applied before sendPing and updateFrame, with true instead of false.
        MIDletTdh.gameCanvas.applyServerUpdate(data, true);
    	// After the update the ping and frame update follow, and the canvas is made current again.
    	MIDletTdh.gameSession.sendPing();
        MIDletTdh.gameCanvas.updateFrame();
    	Display.getDisplay(MainMidlet.instance).setCurrent(MIDletTdh.gameCanvas);
    	MainMidlet.currentScreenId = 4;
    }

    protected void onIdleCheck()
    {
    }

    protected void syncTableState()
        throws Exception
    {
        // When networkManager is the GameSession registered by MIDletTdh's constructor, this
        // queues the query first and then the 12-byte code -60 packet from
        // GameSession.onDisconnect.
        MainMidlet.networkManager.sendQueryBag();
        MainMidlet.networkManager.onDisconnect();
    }

    /**
     * Sequence -121 packets stop here with no effect.
     */
    protected void handleNoop()
        throws Exception
    {
    }

    protected void onPlayerLeft()
        throws Exception
    {
        System.out.println("dismiss begin!");
        ((BasicGameCanvas) (MIDletTdh.gameCanvas)).gameState = 2;
        ((BaseCanvas) (MIDletTdh.gameCanvas)).resetMenu();
        // The state-2 screen is painted at once, before the restart flags are set.
        MIDletTdh.gameCanvas.repaint();
        MIDletTdh.gameCanvas.serviceRepaints();
        // onRoomInfo uses this flag to restart the game on the next start packet.
        MIDletTdh.gameCanvas.restartPending = true;
        // roundEnded is set together with restartPending, and neither is cleared in this method.
        MIDletTdh.gameCanvas.roundEnded = true;
        if (MIDletTdh.gameCanvas.showingScores)
        {
            // updateCommands runs only while a result is shown. The canvas is then repainted again so
            // the menu change is drawn.
            MIDletTdh.gameCanvas.updateCommands();
        }
        MIDletTdh.gameCanvas.repaint();
        MIDletTdh.gameCanvas.serviceRepaints();
        System.out.println("dismiss over!");
    }
}
