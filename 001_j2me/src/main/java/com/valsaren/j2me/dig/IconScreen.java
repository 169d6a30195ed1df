package com.valsaren.j2me.dig;

import com.valsaren.j2me.CellGrid;
import com.valsaren.j2me.GameBase;
import com.valsaren.j2me.ImageLoader;

/**
 * IconScreen: loads the Dig game icon image.
 */
public class IconScreen extends CellGrid {

    public IconScreen() {
        loadIcon();
    }

    private static void loadIcon() {
        // Any exception is swallowed; if loadImage itself throws, both statics keep their previous
        // values.
        try {
            GameBase.iconImage = ImageLoader.loadImage("/com/valsaren/j2me/dig/image/icon.png");
            GameBase.iconHeight = GameBase.iconImage.getHeight();
        } catch (Exception e) {
        }
    }

    public String formatTime(long time) {
        // Returns an empty string for every time.
        return "";
    }
}
