/*
 * Gives a player a title picked from a ladder of rising score bounds. On construction it also
 * loads an icon image into static fields of RoomCanvas, which other code can then draw and read
 * the height of.
 */
package com.valsaren.j2me.upgrade;

import com.valsaren.j2me.CellGrid;
import com.valsaren.j2me.RoomCanvas;
import com.valsaren.j2me.Utils;

public class GradeNamer extends CellGrid {
   public GradeNamer() {
      loadIcon();
   }

   private static void loadIcon() {
      try {
         RoomCanvas.seatImage = Utils.loadImage("/com/valsaren/j2me/upgrade/image/icon.png");
         // viewMode takes the icon's height. Any exception is swallowed, so a failed load leaves
         // viewMode at its earlier value.
         RoomCanvas.viewMode = RoomCanvas.seatImage.getHeight();
      } catch (Exception e) {
         ;
      }

   }

   public String formatTime(long score) {
      String name;
      // The first bound the score falls below picks the title: negative scores get the first title
      // and 26450 or more gets the last. Each gap between bounds is 100 wider than the one before
      // (50, 150, 250, …), so a score of 500 falls between 450 and 800 and gets the fifth title.
      if(score < 0L) {
         name = "幼小班";
      } else if(score < 50L) {
         name = "幼中班";
      } else if(score < 200L) {
         name = "幼大班";
      } else if(score < 450L) {
         name = "学前班";
      } else if(score < 800L) {
         name = "一年级";
      } else if(score < 1250L) {
         name = "二年级";
      } else if(score < 1800L) {
         name = "三年级";
      } else if(score < 2450L) {
         name = "四年级";
      } else if(score < 3200L) {
         name = "第一副处";
      } else if(score < 4050L) {
         name = "五年级";
      } else if(score < 5000L) {
         name = "六年级";
      } else if(score < 6050L) {
         name = "初一";
      } else if(score < 7200L) {
         name = "初二";
      } else if(score < 8450L) {
         name = "初三";
      } else if(score < 9800L) {
         name = "高一";
      } else if(score < 11250L) {
         name = "高二";
      } else if(score < 12800L) {
         name = "高三";
      } else if(score < 14450L) {
         name = "大一";
      } else if(score < 16200L) {
         name = "大二";
      } else if(score < 18050L) {
         name = "大三";
      } else if(score < 20000L) {
         name = "博士";
      } else if(score < 22050L) {
         name = "研究生";
      } else if(score < 24200L) {
         name = "博士后";
      } else if(score < 26450L) {
         name = "院士";
      } else {
         name = "诺贝尔";
      }

      return name;
   }
}
