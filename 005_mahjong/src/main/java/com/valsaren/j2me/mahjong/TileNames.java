/*
 * Loads an icon image into static fields shared through RoomCanvas when the object is built, and
 * turns a long value into one of a fixed set of title strings. Construction calls loadIcon once,
 * and formatTime is independent of that state.
 */
package com.valsaren.j2me.mahjong;

import com.valsaren.j2me.CellGrid;
import com.valsaren.j2me.Utils;

public class TileNames extends CellGrid {
    /**
     * Any failure while loading the icon goes to Utils.reportException instead of being thrown, so
     * construction still completes.
     */
    protected TileNames() {
        try {
            loadIcon();
        } catch (Exception ex) {
            Utils.reportException(ex);
        }
    }

    /**
     * Sets RoomCanvas.seatImage from TdhGameCanvas.imagePath plus "icon.png", then copies that
     * image's height into RoomCanvas.viewMode. Exceptions propagate to the caller; the constructor
     * is what swallows them.
     */
    public void loadIcon() throws Exception {
        com.valsaren.j2me.RoomCanvas.seatImage = Utils.loadImage(TdhGameCanvas.imagePath
                + "icon.png");
        // Must run after the assignment above, since it reads the height of the image just stored.
        com.valsaren.j2me.RoomCanvas.viewMode = com.valsaren.j2me.RoomCanvas.seatImage.getHeight();
    }

    // Maps a score to its rank title.
    public String formatTime(long value) {
        String res;
        // Zero and every negative value share the lowest title.
        if (value <= 0) {
            res = "白板";
        } else if (value < 10) {
            res = "一筒";
        } else if (value < 26) {
            res = "二筒";
        } else if (value < 40) {
            res = "三筒";
        } else if (value < 60) {
            res = "四筒";
        } else if (value < 90) {
            res = "五筒";
        } else if (value < 140) {
            res = "六筒";
        } else if (value < 200) {
            res = "七筒";
        } else if (value < 380) {
            res = "八筒";
        } else if (value < 480) {
            res = "九筒";
        } else if (value < 600) {
            res = "筒一色";
        } else if (value < 750) {
            res = "一条";
        } else if (value < 950) {
            res = "二条";
        } else if (value < 1200) {
            res = "三条";
        } else if (value < 1500) {
            res = "四条";
        } else if (value < 1900) {
            res = "五条";
        } else if (value < 2400) {
            res = "六条";
        } else if (value < 3000) {
            res = "七条";
        } else if (value < 3700) {
            res = "八条";
        } else if (value < 4500) {
            res = "九条";
        } else if (value < 5500) {
            res = "条一色";
        } else if (value < 6700) {
            res = "一万";
        } else if (value < 8200) {
            res = "二万";
        } else if (value < 9900) {
            res = "三万";
        } else if (value < 11800) {
            res = "四万";
        } else if (value < 13800) {
            res = "五万";
        } else if (value < 16000) {
            res = "六万";
        } else if (value < 18500) {
            res = "七万";
        } else if (value < 21500) {
            res = "八万";
        } else if (value < 25000) {
            res = "九万";
        } else if (value < 30000) {
            res = "万一色";
        } else if (value < 36000) {
            res = "小三元";
        } else if (value < 43000) {
            res = "大三元";
        } else if (value < 52000) {
            res = "小四喜";
        } else if (value < 62000) {
            res = "大四喜";
        } else if (value < 75000) {
            res = "九连宝灯";
        } else if (value < 90000) {
            res = "十八罗汉";
        } else {
            res = "国士无双";
        }
        return res;
    }
}
