/*
 * Application entry for this game. The constructor fills the inherited MainMidlet settings and
 * registers a GameSession and a MessageDispatcher in MainMidlet's networkManager and
 * messageReceiver slots. The static fields give GameSession and MessageDispatcher a shared handle
 * on the menu screen, the game canvas and those two objects. logLine and assertTrue are the
 * logging helpers the other classes call.
 */
package com.valsaren.j2me.mahjong;

import com.valsaren.j2me.Utils;

public class MIDletTdh extends com.valsaren.j2me.MainMidlet
{
    public static TileNames menuScreen;
    public static TdhGameCanvas gameCanvas;
    public static GameSession gameSession;
    public static MessageDispatcher messageDispatcher;
    public static String encodedHtmlFirst =
        "3C 66 6F 6E 74 20 73 74 79 6C 65 3D 27 66 6F 6E 74 2D 73 69 7A 65 3A 39 70 74 27 3E 3C " +
        "66 6F 6E 74 20 63 6F 6C 6F 72 3D 27 23 30 30 30 30 30 30 27 3E 31 32 33 34 35 3C 69 6D " +
        "67 20 73 72 63 3D 27 66 69 6C 65 3A 2F 2F 25 6C 6F 63 61 6C 5F 64 69 72 65 63 74 6F 72 " +
        "79 25 2F 69 6D 61 67 65 73 2F 31 2E 67 69 66 27 3E 3C 2F 66 6F 6E 74 3E 3C 2F 66 6F 6E " +
        "74 3E";
    public static String encodedHtmlSecond =
        "3C 66 6F 6E 74 20 73 74 79 6C 65 3D 27 66 6F 6E 74 2D 73 69 7A 65 3A 39 70 74 27 3E 3C " +
        "66 6F 6E 74 20 63 6F 6C 6F 72 3D 27 23 66 66 30 30 30 30 27 3E 31 32 33 34 35 36 3C 69 " +
        "6D 67 20 73 72 63 3D 27 66 69 6C 65 3A 2F 2F 25 6C 6F 63 61 6C 5F 64 69 72 65 63 74 6F " +
        "72 79 25 2F 69 6D 61 67 65 73 2F 31 2E 67 69 66 27 3E 31 32 33 34 3C 69 6D 67 20 73 72 " +
        "63 3D 27 66 69 6C 65 3A 2F 2F 25 6C 6F 63 61 6C 5F 64 69 72 65 63 74 6F 72 79 25 2F 69 " +
        "6D 61 67 65 73 2F 33 2E 67 69 66 27 3E 3C 2F 66 6F 6E 74 3E 3C 2F 66 6F 6E 74 3E";
    public static String encodedHtmlThird =
        "3C 66 6F 6E 74 20 73 74 79 6C 65 3D 27 66 6F 6E 74 2D 73 69 7A 65 3A 39 70 74 27 3E 3C " +
        "66 6F 6E 74 20 63 6F 6C 6F 72 3D 27 23 30 30 30 30 30 30 27 3E 31 32 33 34 35 3C 69 6D " +
        "67 20 73 72 63 3D 27 66 69 6C 65 3A 2F 2F 25 6C 6F 63 61 6C 5F 64 69 72 65 63 74 6F 72 " +
        "79 25 2F 69 6D 61 67 65 73 2F 31 2E 67 69 66 27 3E 3C 2F 66 6F 6E 74 3E 3C 2F 66 6F 6E " +
        "74 3E";


    public MIDletTdh()
    {
        gameName = "广东麻将推倒胡";
        authToken = "1.2.0";
        instance = this;
        screenState = 3;
        updateCounter = 68;
        pendingAction = 4;
        try
        {
            // If either constructor throws, the error is shown and the later assignments are
            // skipped, so the MainMidlet slots keep their previous values.
            gameSession = new GameSession();
            messageDispatcher = new MessageDispatcher();
            networkManager = gameSession;
            messageReceiver = messageDispatcher;
        }
        catch (Exception exception)
        {
            Utils.showInfoMessage("程序启动错误：" + exception.toString());
        }
        System.gc();
    }

    public void destroyApp(boolean flag)
    {
        // The inherited shutdown runs first, then the canvas's task is stopped.
        super.destroyApp(true);
        gameCanvas.stopTask();
    }

    /** Prints the characters encoded as space-separated hex byte pairs. */
    public static void printHexBytes(String hexString)
    {
        // index never changes, so each inner loop strips spaces from the front of the buffer. Each
        // outer pass then consumes two characters as the high and low hex digit of one char.
        // Example: "A0" gives 10 << 4 | 0 = 160. Input must hold an even count of uppercase hex
        // digits.
        int index = 0;
        String hexDigits = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer(hexString);
        while (sb.length() != 0)
        {
            while (sb.charAt(index) == ' ')
            {
                sb.deleteCharAt(0);
            }
            char high = sb.charAt(0);
            char low = sb.charAt(1);
            char decoded = (char) (hexDigits.indexOf(high, 0) << 4 | hexDigits.indexOf(low, 0));
            System.out.print(decoded);
            sb.delete(0, 2);
        }
    }

    public static void logLine(String message)
    {
        System.out.println(message);
    }

    public static void assertTrue(boolean condition, String message)
    {
        // The exception is thrown and caught right here, so a failed check only prints a stack
        // trace and the caller carries on.
        if (!condition)
        {
            try
            {
                throw new Exception(message);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

}
