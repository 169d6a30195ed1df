/*
 * Runs the application's lifecycle and holds shared state in static fields that screens read and
 * write directly: screen singletons, the network manager, the message receiver and
 * currentScreenId. startApp shows a welcome screen, creates the start menu once, schedules
 * ScreenSwitchTask after three seconds and starts networkManager and messageReceiver, which must
 * already be assigned. A pause makes the next startApp return at once, keeping the current screen
 * and running threads.
 */
package com.valsaren.j2me;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// File: MainMidlet.java
public class MainMidlet extends MIDlet {
    public static int pendingAction = 0;
    public static int screenState = 0;
    public static int updateCounter = 0;
    public static boolean hasSinglePlayer = false;
    public static int frameCounter = 0;
    public static String gameName;
    public static String authToken;
    public static boolean simplifiedVersion = false;
    public static final String encoding  = "UTF-8";
    /**
     * MessageScreen reads this to pick a screen: 0 login, 1 register, 2 room list, 3 room, 4
     * table.
     */
    public static byte currentScreenId = 0;
    public static boolean demoMode = false;
    public static String pendingMessage = null;
    
    public static MainMidlet instance;
    public static StartMenuScreen startMenu;
    public static RegisterScreen registerScreen;
    public static LoginScreen loginScreen;
    public static RoomListCanvas roomListScreen;
    public static RoomCanvas roomScreen;
    public static BasicGameCanvas tableCanvas;
    
    public static NetworkManager networkManager;
    public static MessageReceiver messageReceiver;
    
    public static String helpLines[];
    protected  static Hashtable imageCache;
    
    private boolean skipResume = false;
    public static Image backgroundImage;
    public static Image buttonImage;
    public static Image splashImage;

    public final void startApp() {
        if (skipResume) {// resuming after a pause keeps the current screen
            skipResume = false;
            return;
        }
        
        Display.getDisplay(this).setCurrent(new WelcomeScreen());

        if (startMenu == null) {
            startMenu = new StartMenuScreen();
        }

        // ScreenSwitchTask runs once, 3000 ms later, on the timer's own thread.
        new Timer().schedule(new ScreenSwitchTask(), 3000);
        networkManager.start();
        messageReceiver.start();
        
    }

    public final void pauseApp() {
    	skipResume = true;
    }

    // Cleans up the application
    public void destroyApp(boolean unconditional) {
        networkManager.shutdown();
        networkManager.disconnect();
        messageReceiver.shutdown();
    }
    
    public static void exitApp() {
        networkManager.shutdown();
        networkManager.disconnect();
        messageReceiver.shutdown();
        // destroyApp repeats the shutdown and disconnect, then the platform is told the MIDlet has
        // ended and instance is cleared.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
