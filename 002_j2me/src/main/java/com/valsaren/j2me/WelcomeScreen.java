/*
 * Full-screen start canvas that tiles a background, draws an optional image at the top-left and
 * centres a logo stacked above a splash image. layoutImages loads the shared images into
 * MainMidlet statics once, reloads the logo each time and computes clamped positions. The
 * constructor, sizeChanged and showNotify all run it. hideNotify drops the logo and splash to free
 * memory and showNotify reloads them, so paint checks each of those images for null before
 * drawing.
 */
package com.valsaren.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WelcomeScreen extends Canvas {
   private Image logoImage;
   private int logoX = 0;
   private int logoY = 0;
   private int footerX = 0;
   private int footerY = 0;

   public WelcomeScreen() {
      this.setFullScreenMode(true);

      // Load failures are reported rather than thrown, so the canvas can still be shown with
      // whatever images did load.
      try {
         this.layoutImages();
      } catch (Exception e) {
         Utils.reportExceptionWithContext("WellcomeScreen", e);
      } catch (Error e) {
         Utils.reportFatalError("WellcomeScreen", e);
      }

   }

   private void layoutImages() throws Exception {
      // Also stores this canvas's size in the BaseCanvas statics.
      BaseCanvas.screenWidth = this.getWidth();
      BaseCanvas.screenHeight = this.getHeight();
      if(MainMidlet.backgroundImage == null) {
         MainMidlet.backgroundImage = Utils.loadImageFromStream(this.getClass().getResourceAsStream("image/bg.png"));
      }

      if(MainMidlet.buttonImage == null) {
         try {
            MainMidlet.buttonImage = Utils.loadImageFromStream(this.getClass().getResourceAsStream("image/tel.png"));
         } catch (Exception e) {
            // This image is optional.
         }
      }

      if(MainMidlet.splashImage == null) {
         MainMidlet.splashImage = Utils.loadImageFromStream(this.getClass().getResourceAsStream("image/chinagames.png"));
      }

      // The logo is loaded on every layout, unlike the shared images, since hideNotify discards
      // it.
      this.logoImage = Utils.loadImageFromStream(MainMidlet.instance.getClass().getResourceAsStream("image/logo.png"));
      this.logoX = (this.getWidth() - this.logoImage.getWidth()) / 2;
      // Logo and splash are centred as one stacked block: with height 320, a logo 100 high and a
      // splash 40 high, logoY is (320 - 100 - 40) / 2 = 90 and footerY is 90 + 100 = 190.
      this.logoY = (this.getHeight() - this.logoImage.getHeight() - MainMidlet.splashImage.getHeight()) / 2;
      this.footerX = (this.getWidth() - MainMidlet.splashImage.getWidth()) / 2;
      this.footerY = (this.getHeight() - this.logoImage.getHeight() - MainMidlet.splashImage.getHeight()) / 2 + this.logoImage.getHeight();
      // Images larger than the screen are pinned to the top or left edge instead of going
      // negative.
      if(this.logoX < 0) {
         this.logoX = 0;
      }

      if(this.logoY < 0) {
         this.logoY = 0;
      }

      if(this.footerX < 0) {
         this.footerX = 0;
      }

      if(this.footerY < 0) {
         this.footerY = 0;
      }

      System.gc();
   }

   public void sizeChanged(int width, int height) {
      try {
         this.layoutImages();
      } catch (Exception e) {
         Utils.reportExceptionWithContext("WellcomeScreen sizeChanged init", e);
      } catch (Error e) {
         Utils.reportFatalError("WellcomeScreen sizeChanged init", e);
      }

      this.repaint();
   }

   protected void paint(Graphics graphics) {
      Utils.tileImage(MainMidlet.backgroundImage, graphics, 0, 0, this.getWidth(), this.getHeight());
      if(MainMidlet.buttonImage != null) {
         graphics.drawImage(MainMidlet.buttonImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      if(this.logoImage != null) {
         graphics.drawImage(this.logoImage, this.logoX, this.logoY, Graphics.TOP | Graphics.LEFT);
      }

      if(MainMidlet.splashImage != null) {
         graphics.drawImage(MainMidlet.splashImage, this.footerX, this.footerY, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Only the logo and splash are dropped; the background and button images stay loaded in
    * MainMidlet.
    */
   protected void hideNotify() {
      this.logoImage = null;
      MainMidlet.splashImage = null;
      System.gc();
   }

   /**
    * Loads again what hideNotify dropped, the way a size change lays the screen out anew.
    */
   protected void showNotify() {
      if(this.logoImage == null || MainMidlet.splashImage == null) {
         this.sizeChanged(this.getWidth(), this.getHeight());
      }
   }
}
