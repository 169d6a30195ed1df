/*
 * play sounds one fixed tone through the MIDP Manager; any exception is swallowed, so a failed
 * tone never reaches the caller.
 */
package com.valsaren.j2me.gobang;

import javax.microedition.media.Manager;

/**
 * 准备提示音，用 MIDP 的 Manager.playTone 播放一声短促的提示音。
 */
class SoundPlayer {
    public void play() {
        try {
            // 音符 72（高八度的 C），持续 200 毫秒，音量 80
            Manager.playTone(72, 200, 80);
        } catch (Exception e) {
        }
    }
}
