package com.valsaren.j2me.dig;

import com.valsaren.j2me.Config;
import com.valsaren.j2me.ImageLoader;
import com.valsaren.j2me.MenuBase;
import com.valsaren.j2me.MenuEntry;

/**
 * GameMenu: MenuBase subclass for the Dig game.
 */
public class GameMenu extends MenuBase {

    public void run() {
        try {
            initItems();
            Config.iconScreen = new IconScreen();
            MIDletDig.gameView = new PokerCanvas();
        } catch (Exception e) {
            ImageLoader.showError("创建游戏用户界面失败：" + e.toString());
        }
        Config.iconScreen = Config.iconScreen;
        // Runs even if creation threw, so Config.gameView may be copied as null.
        Config.gameView = MIDletDig.gameView;
        super.run();
    }

    public void restart() {
        if (Config.gameScreen != null) {
            // The old screen is stopped and dropped before a new one is made, so the two do not
            // run together.
            Config.gameScreen.setRunning(false);
            Config.gameScreen.stop();
            Config.gameScreen = null;
        }
        Config.gameScreen = new GameScreen();
        Config.gameScreen.setMenu(this);
        // State comes from Config.menu, not from this instance.
        Config.gameScreen.setState(Config.menu.getState());
        Config.gameScreen.start();
    }

    public void addSpecialItem() {
        // Payload is three 4-byte ints at offsets 0, 4 and 8.
        byte[] data = new byte[12];
        ImageLoader.writeInt(data, 0, 0x100); // 256
        ImageLoader.writeInt(data, 4, 257);   // 0x101
        ImageLoader.writeInt(data, 8, 2);
        items.addElement(new MenuEntry(data, (short) data.length, (byte) 3, (byte) -60, (byte) 0));
    }

    public void addSkipItem() {
        byte[] data = new byte[0];
        items.addElement(new MenuEntry(data, (short) data.length, (byte) 3, (byte) 5, (byte) 0));
    }

    public void addPassItem() {
        byte[] data = new byte[0];
        items.addElement(new MenuEntry(data, (short) data.length, (byte) 3, (byte) 2, (byte) 0));
    }

    /**
     * data must not be null, since its length is read.
     */
    public void addItem(byte[] data) {
        items.addElement(new MenuEntry(data, (short) data.length, (byte) 3, (byte) 1, (byte) 0));
    }

    public void addBonusItem() {
        byte[] data = new byte[4];
        ImageLoader.writeInt(data, 0, 983054);
        items.addElement(new MenuEntry(data, (short) data.length, (byte) -127, (byte) -1, (byte) 0));
    }

    public void addEndItem() {
        byte[] data = new byte[0];
        items.addElement(new MenuEntry(data, (short) data.length, (byte) 4, (byte) 4, (byte) 0));
    }
}
