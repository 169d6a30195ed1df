package com.valsaren.j2me.dig;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Utils;

/**
 * MIDletDig: entry MIDlet of the Dig card game.
 * Extends MainMidlet; sets the application info and creates the menu and game screen.
 */
public class MIDletDig extends MainMidlet {
    static PokerCanvas gameView;

    static GameMenu menu;

    static GameScreen gameScreen;

    static IconScreen iconScreen;

    public MIDletDig() {
        gameName = "锄大地";
        authToken = "1.2.0";
        screenState = 3;
        updateCounter = 13;
        pendingAction = 5;
        // Set before the try block, so the MIDlet reference is in place even when building the
        // menu or game screen fails.
        instance = this;
        try {
            menu = new GameMenu();
            gameScreen = new GameScreen();
            MainMidlet.networkManager = menu;
            MainMidlet.messageReceiver = gameScreen;
        } catch (Exception e) {
            // Construction failures are only logged, so menu and gameScreen may be left null.
            Utils.reportExceptionWithContext("MIDletDig\u521d\u59cb\u5316", e);
        } catch (Error er) {
            Utils.reportFatalError("MIDletDig\u521d\u59cb\u5316", er);
        }
        System.gc();
    }
}
