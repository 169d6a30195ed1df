/*
 * Loads the shared seat image for RoomCanvas and supplies an empty time format.
 */
package com.valsaren.j2me.dig;

import com.valsaren.j2me.CellGrid;
import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.Utils;

/**
 * IconScreen: loads the Dig game icon image.
 */
public class IconScreen extends CellGrid {

    public IconScreen() {
        loadIcon();
    }

    private static void loadIcon() {
        // Any exception here is swallowed, so the constructor still completes.
        try {
            RoomCanvas.seatImage = Utils.loadImage("/com/valsaren/j2me/dig/image/icon.png");
            RoomCanvas.viewMode = RoomCanvas.seatImage.getHeight();
        } catch (Exception e) {
        }
    }

    public String formatTime(long time) {
        return "";
    }
}
