/*
 * Settings screen shown before a game starts. It has rows for minRounds, openPlay and atLeastWon
 * (the last two are card ranks shown through cardLabel), plus levelGapBase, which appears only
 * when stakes are enabled. selectedRow marks the active row; direction keys, or taps on the arrows
 * drawn by drawOption, change the row and its value, and beforeDraw redraws everything from the
 * fields on each repaint. Confirming sends the four values through MIDletUpgrade.sender and shows
 * MIDletUpgrade.gameScreen, while going back calls its showGameRoom. The bounds keep minRounds
 * within 1–99 and 2 ≤ openPlay ≤ atLeastWon ≤ 14.
 */
package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.BaseCanvas;
import com.valsaren.j2me.BasicGameCanvas;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Utils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UpgradeSettingsCanvas extends BaseCanvas {
   private Image arrowNormal;
   private Image arrowSelected;
   private Image opNormal;
   private Image opSelected;
   /**
    * Active row: 0–2, or 0–3 when stakes are enabled.
    */
   private int selectedRow = 0;
   /**
    * Starts at 0. Once raised, the decrease steps stop at 1, so it cannot return to 0.
    */
   public int levelGapBase = 0;
   public byte minRounds = 1;
   public byte openPlay = 2;
   /**
    * 14 is shown as the ace by cardLabel.
    */
   public byte atLeastWon = 14;
   /**
    * Width of the option box image, used to centre the value text.
    */
   private int opWidth;
   private Font labelFont;

   public UpgradeSettingsCanvas() {
      this.labelFont = Font.getDefaultFont();
      this.setScrollbarVisible(false);
      this.setBarVisible(true);
      this.setRightButtonIndex(3);
      this.setLeftButtonIndex(1);

      try {
         // Each image field is still null here, so each image is loaded once per canvas; a load
         // exception is swallowed.
         if(this.arrowNormal == null) {
            this.arrowNormal = Image.createImage("/com/valsaren/j2me/upgrade/image/arrow1.png");
         }

         if(this.arrowSelected == null) {
            this.arrowSelected = Image.createImage("/com/valsaren/j2me/upgrade/image/arrow2.png");
         }

         if(this.opNormal == null) {
            this.opNormal = Image.createImage("/com/valsaren/j2me/upgrade/image/op1.png");
         }

         if(this.opSelected == null) {
            this.opSelected = Image.createImage("/com/valsaren/j2me/upgrade/image/op2.png");
         }
      } catch (Exception e) {
         ;
      }

      this.opWidth = this.opNormal.getWidth();
      System.gc();
   }

   protected void beforeDraw() {
      this.graphics.setFont(this.labelFont);
      this.graphics.setColor(16777215);
      // The white fill covers the whole canvas, including the bar, and the background is then
      // tiled only over the area above the bar.
      this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      Utils.tileImage(MainMidlet.backgroundImage, this.graphics, 0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight - barHeight);
      this.graphics.setColor(0);
      this.graphics.drawString("升级（拖拉机）牌局设置：", 0, 0, Graphics.TOP | Graphics.LEFT);
      this.graphics.drawString("打几副牌：", 5, 25, Graphics.TOP | Graphics.LEFT);
      this.graphics.drawString("最小回合数：", 5, 65, Graphics.BOTTOM | Graphics.LEFT);
      this.graphics.drawString("注释：没有打够最小回合数离开算逃跑。", 5, 68, Graphics.TOP | Graphics.LEFT);
      this.graphics.drawString("开打：", 5, 110, Graphics.BOTTOM | Graphics.LEFT);
      this.graphics.drawString("至少打过：", 5, 135, Graphics.BOTTOM | Graphics.LEFT);
      if(this.selectedRow == 0) {
         // Option x is label width + 16, so the left arrow drawn at x - 11 sits at label + 5;
         // onEmptyAreaPressed hit boxes assume this.
         this.drawOption(this.graphics, this.labelFont.stringWidth("最小回合数：") + 16, 45, true, Integer.toString(this.minRounds));
      } else {
         this.drawOption(this.graphics, 16 + this.labelFont.stringWidth("最小回合数："), 45, false, Integer.toString(this.minRounds));
      }

      if(this.selectedRow == 1) {
         this.drawOption(this.graphics, this.labelFont.stringWidth("开打：") + 16, 90, true, this.cardLabel(this.openPlay));
      } else {
         this.drawOption(this.graphics, this.labelFont.stringWidth("开打：") + 16, 90, false, this.cardLabel(this.openPlay));
      }

      if(this.selectedRow == 2) {
         this.drawOption(this.graphics, this.labelFont.stringWidth("至少打过：") + 16, 115, true, this.cardLabel(this.atLeastWon));
      } else {
         this.drawOption(this.graphics, this.labelFont.stringWidth("至少打过：") + 16, 115, false, this.cardLabel(this.atLeastWon));
      }

      // Row 3 exists only with stakes; onUnhandledKey and onEmptyAreaPressed check the same flag.
      if(((BasicGameCanvas)MIDletUpgrade.gameScreen).stakesEnabled) {
         this.graphics.setColor(0);
         this.graphics.drawString("每级别差底注：", 5, 160, Graphics.BOTTOM | Graphics.LEFT);
         if(this.selectedRow == 3) {
            this.drawOption(this.graphics, this.labelFont.stringWidth("每级别差底注：") + 16, 140, true, Integer.toString(this.levelGapBase));
         } else {
            this.drawOption(this.graphics, this.labelFont.stringWidth("每级别差底注：") + 16, 140, false, Integer.toString(this.levelGapBase));
         }
      }

   }

   public void drawOption(Graphics g, int x, int y, boolean selected, String text) {
      if(selected) {
         // The arrow is a 10×11 region, drawn as is on the left and with transform 3
         // (Sprite.TRANS_ROT180) on the right at x + 42, so one image serves both directions.
         g.drawRegion(this.arrowSelected, 0, 0, 10, 11, 0, x - 11, y + 5, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(this.arrowSelected, 0, 0, 10, 11, 3, x + 42, y + 5, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.opSelected, x, y, Graphics.TOP | Graphics.LEFT);
         g.setColor(16777215);
         // The text is centred on the box using opWidth and the width measured with
         // BaseCanvas.font, with its bottom edge at y + 19.
         g.drawString(text, x + this.opWidth / 2 - BaseCanvas.font.stringWidth(text) / 2, y + 19, Graphics.BOTTOM | Graphics.LEFT);
         g.setColor(0, 0, 200);
      } else {
         g.drawRegion(this.arrowNormal, 0, 0, 10, 11, 0, x - 11, y + 5, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(this.arrowNormal, 0, 0, 10, 11, 3, x + 42, y + 5, Graphics.TOP | Graphics.LEFT);
         g.drawImage(this.opNormal, x, y, Graphics.TOP | Graphics.LEFT);
         g.setColor(0);
         g.drawString(text, x + this.opWidth / 2 - BaseCanvas.font.stringWidth(text) / 2, y + 19, Graphics.BOTTOM | Graphics.LEFT);
      }

   }

   public void onUnhandledKey(int keyCode) {
      // Key -2 moves the selection down and -1 moves it up, stopping at the last row that exists,
      // which depends on stakesEnabled.
      if(keyCode == -2) {
         if(((BasicGameCanvas)MIDletUpgrade.gameScreen).stakesEnabled) {
            if(this.selectedRow < 3) {
               ++this.selectedRow;
            }
         } else if(this.selectedRow < 2) {
            ++this.selectedRow;
         }
      }

      if(keyCode == -1 && this.selectedRow > 0) {
         --this.selectedRow;
      }

      // -3 lowers the selected value and -4 raises it. atLeastWon cannot fall below openPlay, and
      // openPlay cannot rise above atLeastWon, so with both at 5 neither key changes them.
      if(keyCode == -3) {
         if(this.selectedRow == 0) {
            if(this.minRounds > 1) {
               --this.minRounds;
            }
         } else if(this.selectedRow == 1) {
            if(this.openPlay > 2) {
               --this.openPlay;
            }
         } else if(this.selectedRow == 2) {
            if(this.atLeastWon > this.openPlay) {
               --this.atLeastWon;
            }
         } else if(this.selectedRow == 3 && this.levelGapBase > 1) {
            --this.levelGapBase;
         }
      }

      if(keyCode == -4) {
         if(this.selectedRow == 0) {
            if(this.minRounds < 99) {
               ++this.minRounds;
            }
         } else if(this.selectedRow == 1) {
            if(this.openPlay < this.atLeastWon) {
               ++this.openPlay;
            }
         } else if(this.selectedRow == 2) {
            if(this.atLeastWon < 14) {
               ++this.atLeastWon;
            }
         } else if(this.selectedRow == 3) {
            // The stake per level is capped by half the player's chips per round, and by 30000.
            if(((BasicGameCanvas)MIDletUpgrade.gameScreen).mainPlayer.getNetworkBytes() / 2L / (long)this.minRounds >= 30000L) {
               if(this.levelGapBase < 30000) {
                  ++this.levelGapBase;
               }
            } else if((long)this.levelGapBase < ((BasicGameCanvas)MIDletUpgrade.gameScreen).mainPlayer.getNetworkBytes() / 2L / (long)this.minRounds) {
               ++this.levelGapBase;
            }
         }
      }

      // -7 or -22 sends the settings and shows the game screen, and -6 or -21 returns to the game
      // room. Several checks can apply in one call, and the canvas is repainted whatever key came
      // in.
      if(keyCode == -7 || keyCode == -22) {
         MIDletUpgrade.sender.sendPlay(this.minRounds, this.openPlay, this.atLeastWon, this.levelGapBase);
         Display.getDisplay(MainMidlet.instance).setCurrent(MIDletUpgrade.gameScreen);
      }

      if(keyCode == -6 || keyCode == -21) {
         MIDletUpgrade.gameScreen.showGameRoom();
      }

      this.repaint();
   }

   public String cardLabel(int rank) {
      // Ranks 2–10 show as digits, 11–13 as J, Q and K, and any other value, including 14, as A.
      if(rank >= 2 && rank < 11) {
         return Integer.toString(rank);
      } else if(rank == 11) {
         return "J";
      } else if(rank == 12) {
         return "Q";
      } else {
         return rank == 13?"K":"A";
      }
   }

   protected void onMenuAction(int keyCode) {
   }

   protected void onButtonPressed(int softKey) {
      // Same actions as the back and confirm keys in onUnhandledKey.
      if(softKey == 1 && this.leftButtonIndex == 1) {
         MIDletUpgrade.gameScreen.showGameRoom();
      }

      // The index checks compare against the values the constructor sets with setLeftButtonIndex
      // and setRightButtonIndex.
      if(softKey == 2 && this.rightButtonIndex == 3) {
         MIDletUpgrade.sender.sendPlay(this.minRounds, this.openPlay, this.atLeastWon, this.levelGapBase);
         Display.getDisplay(MainMidlet.instance).setCurrent(MIDletUpgrade.gameScreen);
      }

   }

   protected void onEmptyAreaReleased(int x, int y) {
   }

   protected void onEmptyAreaPressed(int x, int y) {
      // Each hit box covers the strip where drawOption places an arrow, from y + 5 to y + 15 of
      // its row. A tap selects that row and applies the same bounds as the -3 and -4 keys.
      if(x > this.labelFont.stringWidth("最小回合数：") + 5 && x < this.labelFont.stringWidth("最小回合数：") + 16 && y > 50 && y < 60) {
         this.selectedRow = 0;
         if(this.minRounds > 1) {
            --this.minRounds;
         }
      }

      // Right arrows are drawn at option x + 42, which is label width + 58, and are 10 pixels
      // wide, matching this box.
      if(x > this.labelFont.stringWidth("最小回合数：") + 58 && x < this.labelFont.stringWidth("最小回合数：") + 69 && y > 50 && y < 60) {
         this.selectedRow = 0;
         if(this.minRounds < 99) {
            ++this.minRounds;
         }
      }

      if(x > this.labelFont.stringWidth("开打：") + 5 && x < this.labelFont.stringWidth("开打：") + 16 && y > 95 && y < 105) {
         this.selectedRow = 1;
         if(this.openPlay > 2) {
            --this.openPlay;
         }
      }

      if(x > this.labelFont.stringWidth("开打：") + 58 && x < this.labelFont.stringWidth("开打：") + 69 && y > 95 && y < 105) {
         this.selectedRow = 1;
         if(this.openPlay < this.atLeastWon) {
            ++this.openPlay;
         }
      }

      if(x > this.labelFont.stringWidth("至少打过：") + 5 && x < this.labelFont.stringWidth("至少打过：") + 16 && y > 120 && y < 130) {
         this.selectedRow = 2;
         if(this.atLeastWon > this.openPlay) {
            --this.atLeastWon;
         }
      }

      if(x > this.labelFont.stringWidth("至少打过：") + 58 && x < this.labelFont.stringWidth("至少打过：") + 69 && y > 120 && y < 130) {
         this.selectedRow = 2;
         if(this.atLeastWon < 14) {
            ++this.atLeastWon;
         }
      }

      // The stake row's boxes also require stakesEnabled, since that row is drawn only then.
      if(x > this.labelFont.stringWidth("每级别差底注：") + 5 && x < this.labelFont.stringWidth("每级别差底注：") + 16 && y > 145 && y < 155 && ((BasicGameCanvas)MIDletUpgrade.gameScreen).stakesEnabled) {
         this.selectedRow = 3;
         if(this.levelGapBase > 1) {
            --this.levelGapBase;
         }
      }

      if(x > this.labelFont.stringWidth("每级别差底注：") + 58 && x < this.labelFont.stringWidth("每级别差底注：") + 69 && y > 145 && y < 155 && ((BasicGameCanvas)MIDletUpgrade.gameScreen).stakesEnabled) {
         this.selectedRow = 3;
         // Same cap as the -4 key path in onUnhandledKey.
         if(((BasicGameCanvas)MIDletUpgrade.gameScreen).mainPlayer.getNetworkBytes() / 2L / (long)this.minRounds >= 30000L) {
            if(this.levelGapBase < 30000) {
               ++this.levelGapBase;
            }
         } else if((long)this.levelGapBase < ((BasicGameCanvas)MIDletUpgrade.gameScreen).mainPlayer.getNetworkBytes() / 2L / (long)this.minRounds) {
            ++this.levelGapBase;
         }
      }

      this.repaint();
   }

   protected void onEmptyAreaDragged(int x, int y) {
   }
}
