package com.valsaren.j2me.dig;

import com.valsaren.j2me.Config;
import com.valsaren.j2me.ImageLoader;

/**
 * MIDletDig: entry MIDlet of the Dig card game.
 * Extends Config; sets the application info and creates the menu and game screen.
 */
public class MIDletDig extends Config {
    static PokerCanvas gameView;

    static GameMenu menu;

    static GameScreen gameScreen;

    static IconScreen iconScreen;

    public MIDletDig() {
        appTitle = "锄大地";
        version = "1.2.0";
        playerCount = 3;
        rankCount = 13;
        maxPlayers = 5;
        // Set before the try block, so the MIDlet reference is in place even when building the
        // menu or game screen fails.
        midlet = this;
        try {
            menu = new GameMenu();
            gameScreen = new GameScreen();
            Config.menu = menu;
            Config.gameScreen = gameScreen;
        } catch (Exception e) {
            // Construction failures are only logged, so menu and gameScreen may be left null.
            ImageLoader.logError("MIDletDig\u521d\u59cb\u5316", e);
        } catch (Error er) {
            ImageLoader.logError("MIDletDig\u521d\u59cb\u5316", er);
        }
        System.gc();
    }
}
