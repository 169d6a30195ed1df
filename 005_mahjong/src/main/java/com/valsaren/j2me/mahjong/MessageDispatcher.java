package com.valsaren.j2me.mahjong;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BaseMidlet;
import com.valsaren.j2me.BaseScreen;
import com.valsaren.j2me.MessageReceiver;
import com.valsaren.j2me.ScreenWindow;
import com.valsaren.j2me.Utils;

import javax.microedition.lcdui.Display;

public class MessageDispatcher extends MessageReceiver
{
    public MessageDispatcher() {}

    /**
     * Only category 3 commands get specific handlers. Every other packet goes to handleDefault.
     * Always returns true.
     */
    public boolean handleMessage()
        throws Exception
    {
        switch (currentPacket.getCategory())
        {
            case 3:
                switch (currentPacket.getCommand())
                {
                    case -127:
                        startNewRound();
                        break;
                    case -125:
                        resumeGame();
                        break;
                    case -121:
                        handleNoop();
                        break;
                    case -120:
                        dismissDialog();
                        break;
                    case -114:
                    	handleCommand8E();
                        break;
                    case -107:
                    	handleCommand95();
                        break;
                    case -104:
                    	handleCommand98();
                        break;
                    case -102:
                    	handleCommand9A();
                        break;
                    case -97:
                    	handleCommand9F();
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
                    	handleDefault(currentPacket);
                        break;
                }
            	break;
            default:
        		handleDefault(currentPacket);
                break;
        }
        return true;
    }

    /**
     * Layout: byte 0 is skipped, bytes 1 to 4 are flags where nonzero means true, then baseStake
     * and stakeLimit as ints at offsets 5 and 9. The packet needs at least 13 bytes.
     */
    private void applyGameSettings()
    {
        byte data[] = currentPacket.getData();
        int offset = 0;
        byte leadingByte = data[offset++];
        MIDletTdh.gameCanvas.firstRuleEnabled = data[offset++] != 0;
        MIDletTdh.gameCanvas.secondRuleEnabled = data[offset++] != 0;
        MIDletTdh.gameCanvas.thirdRuleEnabled = data[offset++] != 0;
        MIDletTdh.gameCanvas.useCoinUnit = data[offset++] != 0;
        MIDletTdh.gameCanvas.baseStake = Utils.readInt(data, offset);
        offset += 4;
        MIDletTdh.gameCanvas.stakeLimit = Utils.readInt(data, offset);
    }

    private void recordDiscard()
    {
        // Requires the count to be at most 3, which keeps the write index within chosenHorses
        // slots 0 to 3. The dealer's own seat ignores these packets.
        if (MIDletTdh.gameCanvas.gameState <= -1 && MIDletTdh.gameCanvas.chosenHorseCount <= 3)
        {
            {
                if (MIDletTdh.gameCanvas.mySeat == MIDletTdh.gameCanvas.dealerSeat)
                {
                    return;
                }
                byte data[] = currentPacket.getData();
                int offset = 0;
                // Only the first int is read, and it is truncated to a byte.
                MIDletTdh.gameCanvas.chosenHorses[MIDletTdh.gameCanvas.chosenHorseCount] = (byte)Utils.readInt(data, offset);
                offset += 4;
                MIDletTdh.gameCanvas.chosenHorseCount++;
                MIDletTdh.gameCanvas.repaint();
                MIDletTdh.gameCanvas.serviceRepaints();
                // Once enough horses are chosen and gameState is exactly -1, tick is set to 8.
                if (MIDletTdh.gameCanvas.chosenHorseCount >= MIDletTdh.gameCanvas.horseOptions[0] && MIDletTdh.gameCanvas.gameState == -1)
                {
                    MIDletTdh.gameCanvas.tick = 8;
                    return;
                }
            }
        }
    }

    private void showCancelNotice()
    {
        byte data[] = currentPacket.getData();
        if (!MIDletTdh.gameCanvas.noticesEnabled)
        {
            return;
        }
        int offset = 0;
        // The first byte is the target seat. Notices for other seats are ignored.
        int mySeatByte = data[offset++];
        if (mySeatByte == MIDletTdh.gameCanvas.mySeat)
        {
            byte noticeType = data[offset++];
            switch (noticeType)
            {
            case 0:
                MIDletTdh.gameCanvas.systemMessage = "\u7CFB\u7EDF\u6D88\u606F:\u7531\u4E8E\u60A8\u53D6\u6D88\u4E86\u80E1\u724C\uFF0C\u672C\u8F6E\u88AB\u7981\u80E1";
                break;

            case 1:
                // The tile name comes from the canvas's lastCardValue, not from the packet.
                // Unknown types leave systemMessage unchanged.
                MIDletTdh.gameCanvas.systemMessage = (new StringBuffer()).append("\u7CFB\u7EDF\u6D88\u606F:\u7531\u4E8E\u60A8\u53D6\u6D88\u4E86\u78B0\u724C\uFF0C\u672C\u8F6E").append(HandTiles.tileName(MIDletTdh.gameCanvas.lastCardValue)).append("\u88AB\u7981\u78B0").toString();
                break;

            case 2:
                MIDletTdh.gameCanvas.systemMessage = "\u7CFB\u7EDF\u6D88\u606F:\u7981\u80E1\u53D6\u6D88";
                break;

            case 3:
                MIDletTdh.gameCanvas.systemMessage = "\u7CFB\u7EDF\u6D88\u606F:\u7981\u78B0\u53D6\u6D88";
                break;

            default:
                break;
            }
        }
    }

    /**
     * Ignored while the active window is in state 1.
     */
    protected void startNewRound()
        throws Exception
    {
        ScreenWindow activeWindow = BaseMidlet.uiManager.activeWindow;
        if (activeWindow != null && activeWindow.getState() == 1)
        {
            return;
        }
        byte data[] = currentPacket.getData();
        // The table is not yet entered (-1 or 0). This path enters it, resets both screens, starts
        // the game, applies the data and then shows the canvas.
        if (((BaseCanvas) (MIDletTdh.gameCanvas)).tableState == -1 || ((BaseCanvas) (MIDletTdh.gameCanvas)).tableState == 0)
        {
        	MIDletTdh.gameSession.enterTable();
        	((BaseScreen)BaseMidlet.mainScreen).reset();
            ((BaseScreen)BaseMidlet.gameScreen).reset();
            MIDletTdh.gameCanvas.startGame();
            MIDletTdh.gameCanvas.restartPending = false;
            MIDletTdh.gameCanvas.applyServerUpdate(data, false);
        	Display.getDisplay(BaseMidlet.midlet).setCurrent(MIDletTdh.gameCanvas);
        	BaseMidlet.screenState = 4;
        }
        else
        {
        	// Restarts only when dismissDialog has flagged a pending restart during play.
        	if (((BaseCanvas) (MIDletTdh.gameCanvas)).inGame && MIDletTdh.gameCanvas.restartPending)
            {
                MIDletTdh.gameCanvas.startGame();
                MIDletTdh.gameCanvas.restartPending = false;
            }
            MIDletTdh.gameCanvas.applyServerUpdate(data, false);
            // tableState is checked after the update has been applied. The game is started again
            // unless the update set state 4.
            if (((BaseCanvas) (MIDletTdh.gameCanvas)).tableState != 4)
            {
                MIDletTdh.gameCanvas.startGame();
            }
        }
    }

    /**
     * Acts only while the game screen is current (screenState 4) and no state-1 window is open.
     */
    protected void resumeGame()
        throws Exception
    {
        ScreenWindow activeWindow = BaseMidlet.uiManager.activeWindow;
        if (activeWindow != null && activeWindow.getState() == 1)
        {
            return;
        }
        if (BaseMidlet.screenState != 4)
        {
            return;
        }
        byte data[] = currentPacket.getData();
        // Here the update is applied before enterTable and startGame, with true instead of false.
        MIDletTdh.gameCanvas.applyServerUpdate(data, true);
    	MIDletTdh.gameSession.enterTable();
        MIDletTdh.gameCanvas.startGame();
    	Display.getDisplay(BaseMidlet.midlet).setCurrent(MIDletTdh.gameCanvas);
    	BaseMidlet.screenState = 4;
    }

    protected void onIdle()
    {
    }

    protected void syncTableState()
        throws Exception
    {
        BaseMidlet.client.prepareSetup();
        BaseMidlet.client.sendSetup();
    }

    protected void handleNoop()
        throws Exception
    {
    }

    protected void dismissDialog()
        throws Exception
    {
        System.out.println("dismiss begin!");
        ((BaseCanvas) (MIDletTdh.gameCanvas)).tableState = 2;
        ((BaseCanvas) (MIDletTdh.gameCanvas)).selectedIndex = -1;
        ((BaseCanvas) (MIDletTdh.gameCanvas)).selectionActive = false;
        MIDletTdh.gameCanvas.repaint();
        MIDletTdh.gameCanvas.serviceRepaints();
        // startNewRound uses this flag to restart the game on the next start packet.
        MIDletTdh.gameCanvas.restartPending = true;
        MIDletTdh.gameCanvas.dismissed = true;
        if (MIDletTdh.gameCanvas.showingResult)
        {
            // updateMenu runs only while a result is shown. The canvas is then repainted again so
            // the menu change is drawn.
            MIDletTdh.gameCanvas.updateMenu();
        }
        MIDletTdh.gameCanvas.repaint();
        MIDletTdh.gameCanvas.serviceRepaints();
        System.out.println("dismiss over!");
    }
}
