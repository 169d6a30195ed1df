package com.valsaren.j2me;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;

class ScreenSwitchTask extends TimerTask {
   /**
    * Runs on the timer's thread and makes MainMidlet.startMenu the current screen.
    */
   public void run() {
      Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.startMenu);
   }
}
