/*
 * Shows a room as a scrolling grid of tables with three seats each, and turns keys and taps on
 * that grid into sit, watch and user-info requests. applyRoomInfo builds the tables array, which
 * the superclass also holds as slots. drawPlayer and removePlayer place or clear occupants and
 * recompute a table's state, which drawSeats, handleTap and onRefresh then read. Seat codes 0, 1
 * and 2 stand for the second card, player and first card fields throughout. drawSeats and
 * handleTap share one cell and icon geometry, so an offset changed in one must change in the
 * other.
 */
package com.valsaren.j2me;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Most members below index tables with no null check, so applyRoomInfo must run before them, and
 * exitRoom, which nulls the array, ends their use; only onTick checks for null.
 */
public abstract class CardBoardScreen extends RoomCanvas {
   /**
    * One PlayerSlot per table, indexed by 0-based table number; a player's priority and the short
    * table arguments below index into it.
    */
   private PlayerSlot[] tables;

   /**
    * Resets scrolling and sizes both the item count and the slot array from info.getRoomNumber(),
    * so a room number of 0 gives an empty grid.
    */
   protected void applyRoomInfo(RoomInfo info) {
      super.roomInfo = info;
      this.resetScroll();
      int count = info.getRoomNumber();
      this.setTotalItems(count);
      this.tables = new PlayerSlot[count];
      // The superclass shares this same array, so replacing tables elsewhere must also update
      // super.slots.
      super.slots = this.tables;

      // One slot per table, with 0-based slot indices and a 1-based counter. With demoMode,
      // every third table (indices 2, 5, 8...) starts locked.
      for(int i1 = 1; i1 <= count; ++i1) {
         this.tables[i1 - 1] = new PlayerSlot((short)(i1 - 1));
         if(MainMidlet.demoMode && i1 % 3 == 0) {
            this.tables[i1 - 1].setLocked(true);
         }
      }
   }

   // Fills the tables with generated demo players, three seats per table.
   protected void refreshView() {
      // onTick empties every seat and the seatsById map first, so each call starts from bare
      // tables.
      this.onTick();
      Random random = new Random();

      // Stops at the room capacity or at three players per table, whichever comes first; with
      // capacity 10 and 4 tables, players 0 to 9 are made.
      for(int i = 0; i < super.roomInfo.getCapacity() && i < super.roomInfo.getRoomNumber() * 3; ++i) {
         TransferStats player = new TransferStats();
         // Player i gets level 10000 + i, table i / 3 and seat code i % 3, so player 4 carries
         // table 1 and seat code 1, the player field.
         player.setLevel(10000 + i);
         player.setPriority((short)(i / 3));
         player.setMode((byte)(i % 3));
         player.setTitle(new StringBuffer().append("演示玩家").append(i + 1).toString());
         // Always 1 or 2: the remainder of a non-negative value by 2 is 0 or 1, and
         // Math.abs(Integer.MIN_VALUE), which stays negative, still leaves remainder 0.
         player.setToggle((short)(byte)(Math.abs(random.nextInt()) % 2 + 1));
         player.setFlags((short)5);
         // The state picks the face icon drawn for this player, and it wraps every 256 players.
         player.setState(i % 256);
         this.addPlayer(player);
         // The first demo player becomes the login session only when no session exists yet.
         if(MainMidlet.loginScreen.session == null) {
            MainMidlet.loginScreen.session = player;
         }
      }
   }

   /**
    * Cell width and height come from desk3.png, so a different image changes the grid pitch, while
    * the icon offsets inside a cell stay fixed.
    */
   protected void loadRoomSource() throws Exception {
      super.marginTop = 10;
      super.marginLeft = 10;
      super.roomImage = Utils.loadImage(new StringBuffer().append(imagePath).append("desk3.png").toString());
      super.cellWidth = super.roomImage.getWidth();
      super.cellHeight = super.roomImage.getHeight();
   }

   protected void drawSeats() {
      // Draws pageSize rows of pageStep tables starting at scrollOffset; the inner test stops
      // partway through a row when the tables run out.
      int startSeat = this.scrollOffset;

      for(int row = 0; row < super.pageSize; ++row) {
         for(int col = 0; col < super.pageStep && startSeat < this.getTotalItems(); ++col, ++startSeat) {
            // A cell's origin is marginLeft + col * (cellWidth + colSpacing), and likewise for
            // rows; with marginLeft 10, cellWidth 80 and colSpacing 4, column 2 starts at x 178.
            this.graphics.drawImage(super.roomImage, super.marginLeft + col * (super.cellWidth + super.colSpacing), super.marginTop + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(0);
            // Labels are 1-based, so slot index 0 shows as 1.
            String seatNumber = Integer.toString(this.tables[startSeat].getSlotIndex() + 1);
            this.graphics.drawString(seatNumber, super.marginLeft + 64 + col * (super.cellWidth + super.colSpacing), super.marginTop + 50 + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
            TransferStats firstCard = this.tables[startSeat].getFirstCard();
            TransferStats secondCard = this.tables[startSeat].getSecondCard();
            TransferStats seatPlayer = this.tables[startSeat].getPlayer();
            if(firstCard != null) {
               // faceImage is a sheet of iconSize squares, 16 per row, indexed by the occupant's
               // state; state 37 takes column 5, row 2.
               this.graphics.drawRegion(faceImage, firstCard.getState() % 16 * iconSize, firstCard.getState() / 16 * iconSize, iconSize, iconSize, 0, super.marginLeft - 3 + col * (super.cellWidth + super.colSpacing), super.marginTop + 5 + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
               // Flags 4 adds the ready mark next to that occupant's icon.
               if(firstCard.getFlags() == 4) {
                  this.graphics.drawImage(readyImage, super.marginLeft + 25 + col * (super.cellWidth + super.colSpacing), super.marginTop + 10 + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
               }
            }

            if(secondCard != null) {
               this.graphics.drawRegion(faceImage, secondCard.getState() % 16 * iconSize, secondCard.getState() / 16 * iconSize, iconSize, iconSize, 0, super.marginLeft + 58 + col * (super.cellWidth + super.colSpacing), super.marginTop + 5 + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
               if(secondCard.getFlags() == 4) {
                  this.graphics.drawImage(readyImage, super.marginLeft + 48 + col * (super.cellWidth + super.colSpacing), super.marginTop + 10 + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
               }
            }

            if(seatPlayer != null) {
               this.graphics.drawRegion(faceImage, seatPlayer.getState() % 16 * iconSize, seatPlayer.getState() / 16 * iconSize, iconSize, iconSize, 0, super.marginLeft + 28 + col * (super.cellWidth + super.colSpacing), super.marginTop + 35 + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
               if(seatPlayer.getFlags() == 4) {
                  this.graphics.drawImage(readyImage, super.marginLeft + 38 + col * (super.cellWidth + super.colSpacing), super.marginTop + 25 + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
               }
            }

            // State 3 shows seatImage and hides the lock mark, even on a locked table.
            if(this.tables[startSeat].getState() == 3) {
               this.graphics.drawImage(seatImage, super.marginLeft + 32 + col * (super.cellWidth + super.colSpacing), super.marginTop + 10 + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
            } else if(this.tables[startSeat].isLocked()) {
               this.graphics.drawImage(lockImage, super.marginLeft + 37 + col * (super.cellWidth + super.colSpacing), super.marginTop + 15 + row * (super.cellHeight + super.rowSpacing), Graphics.TOP | Graphics.LEFT);
            }

            // Highlight the selected table.
            if(startSeat == this.cursorIndex) {
               // This rectangle starts 5 px left of and 8 px above the cell and is 12 by 15 px
               // larger than it; handleTap uses the same area to move the cursor.
               this.graphics.setColor(16777215);
               this.graphics.drawRoundRect(super.marginLeft - 5 + col * (super.cellWidth + super.colSpacing), super.marginTop + row * (super.cellHeight + super.rowSpacing) - 8, super.cellWidth + 12, super.cellHeight + 15, 10, 10);
            }
         }
      }

   }

   /**
    * The key codes are the menu item ids built in handleTap and onRefresh. Codes 1 to 3 watch the
    * first card, second card or player, sending seat codes 2, 0 and 1, and codes 6 to 8 show that
    * seat's user info.
    */
   protected void onOtherKey(int key) {
      switch (key)
      {
         case 1:
            this.requestWatch(this.tables[this.cursorIndex], (short) 2);
            return;
         case 2:
            this.requestWatch(this.tables[this.cursorIndex], (short) 0);
            return;
         case 3:
            this.requestWatch(this.tables[this.cursorIndex], (short) 1);
            return;
         case 6:
            this.showUserInfo(this.tables[this.cursorIndex].getFirstCard());
            break;
         case 7:
            this.showUserInfo(this.tables[this.cursorIndex].getSecondCard());
            break;
         case 8:
            this.showUserInfo(this.tables[this.cursorIndex].getPlayer());
            return;
         // Join takes the first free seat in the order 0, 1, 2, as probeSeat does; a full table
         // sends nothing.
         case 16:
            if(this.tables[this.cursorIndex].getSecondCard() == null) {
               this.requestSit(this.tables[this.cursorIndex], (short) 0);
               return;
            } else if(this.tables[this.cursorIndex].getPlayer() == null) {
               this.requestSit(this.tables[this.cursorIndex], (short) 1);
               return;
            } else if(this.tables[this.cursorIndex].getFirstCard() == null) {
               this.requestSit(this.tables[this.cursorIndex], (short) 2);
            }
         default:
            break;
      }

   }

   /**
    * Nulling tables after the superclass exit is the case onTick's null check allows for.
    */
   protected void exitRoom() {
      super.exitRoom();
      this.tables = null;
   }

   /**
    * Empties every seat but keeps each table's locked flag and state value, and also clears
    * seatsById when it exists.
    */
   protected void onTick() {
      for(int i = 0; this.tables != null && i < this.tables.length; ++i) {
         this.tables[i].setFirstCard(null);
         this.tables[i].setSecondCard(null);
         this.tables[i].setPlayer(null);
      }

      if(super.seatsById != null) {
         super.seatsById.clear();
      }

   }

   /**
    * Drops the id from seatsById, keyed by its decimal string. It then clears the first seat whose
    * occupant's level equals playerId, scanning tables in order and, within a table, the first
    * card, the second card and then the player.
    */
   protected void removePlayer(int playerId) {
      super.seatsById.remove(Long.toString(playerId));
      short seat = -1;

      for(short s1 = 0; s1 < this.tables.length; ++s1) {
         if(this.tables[s1].getFirstCard() != null && this.tables[s1].getFirstCard().getLevel() == playerId) {
            this.tables[s1].setFirstCard((TransferStats)null);
            seat = s1;
            break;
         }

         if(this.tables[s1].getSecondCard() != null && this.tables[s1].getSecondCard().getLevel() == playerId) {
            this.tables[s1].setSecondCard((TransferStats)null);
            seat = s1;
            break;
         }

         if(this.tables[s1].getPlayer() != null && this.tables[s1].getPlayer().getLevel() == playerId) {
            this.tables[s1].setPlayer((TransferStats)null);
            seat = s1;
            break;
         }
      }

      // State 0 is empty, and 3 is all three seated with any of them at flags 5. Otherwise, all
      // three seated give 2, and a partly filled table gives 1.
      if(seat >= 0 && seat < this.tables.length) {
         // This state derivation is repeated in drawPlayer, and the two copies must agree, or a
         // table's drawn state and menus would depend on which update reached it.
         TransferStats firstCard = this.tables[seat].getFirstCard();
         TransferStats secondCard = this.tables[seat].getSecondCard();
         TransferStats seatPlayer = this.tables[seat].getPlayer();
         if(firstCard == null && secondCard == null && seatPlayer == null) {
            this.tables[seat].setState(0);
         } else if(firstCard != null && secondCard != null && seatPlayer != null && (firstCard.getFlags() == 5 || secondCard.getFlags() == 5 || seatPlayer.getFlags() == 5)) {
            this.tables[seat].setState(3);
         } else if(firstCard != null && secondCard != null && seatPlayer != null) {
            this.tables[seat].setState(2);
         } else {
            this.tables[seat].setState(1);
         }
      }

      // Repaints only when the changed table lies in the visible range from scrollOffset to
      // lastVisible.
      if(seat >= this.scrollOffset && seat <= this.lastVisible) {
         this.repaint();
      }

   }

   /**
    * Lock code 1 sets the lock and 0 clears it; any other code, or an index outside the array,
    * leaves every table unchanged.
    */
   protected void updateSeat(short index, byte locked) {
      if(index >= 0 && index < this.tables.length) {
         if(locked == 1) {
            this.tables[index].setLocked(true);
         } else if(locked == 0) {
            this.tables[index].setLocked(false);
         }
      }

   }

   /**
    * Applies one player update. The priority gives the table and the mode gives the seat code (0
    * second card, 1 player, 2 first card), while flags 7 or a table outside the array removes the
    * player instead.
    */
   protected void drawPlayer(TransferStats player) {
      short seat = player.getPriority();
      short flags = player.getFlags();
      byte mode = player.getMode();
      if(seat < 0 || seat >= this.tables.length || flags == 7) {
         // Player left or has no valid table: find and clear the seat holding them.
         for(short s = 0; s < this.tables.length; ++s) {
            // Matching uses TransferStats.equals against each seat, in the same table and seat
            // order as removePlayer; if no seat matches, seat keeps the player's own table number.
            if(player.equals(this.tables[s].getFirstCard())) {
               this.tables[s].setFirstCard((TransferStats)null);
               seat = s;
               break;
            }

            if(player.equals(this.tables[s].getSecondCard())) {
               this.tables[s].setSecondCard((TransferStats)null);
               seat = s;
               break;
            }

            if(player.equals(this.tables[s].getPlayer())) {
               this.tables[s].setPlayer((TransferStats)null);
               seat = s;
               break;
            }
         }
      } else if(mode == 0) {
         // Placing a player overwrites whoever held that seat; a mode other than 0, 1 or 2 places
         // nothing, but the state is still recomputed below.
         this.tables[seat].setSecondCard(player);
      } else if(mode == 1) {
         this.tables[seat].setPlayer(player);
      } else if(mode == 2) {
         this.tables[seat].setFirstCard(player);
      }

      // The state is recomputed even when the same player is placed again, so a flags change to or
      // from 5 on a full table moves it into or out of state 3.
      if(seat >= 0 && seat < this.tables.length) {
         TransferStats firstCard = this.tables[seat].getFirstCard();
         TransferStats secondCard = this.tables[seat].getSecondCard();
         TransferStats seatPlayer = this.tables[seat].getPlayer();
         if(firstCard == null && secondCard == null && seatPlayer == null) {
            this.tables[seat].setState(0);
         } else if(firstCard != null && secondCard != null && seatPlayer != null && (firstCard.getFlags() == 5 || secondCard.getFlags() == 5 || seatPlayer.getFlags() == 5)) {
            this.tables[seat].setState(3);
         } else if(firstCard != null && secondCard != null && seatPlayer != null) {
            this.tables[seat].setState(2);
         } else {
            this.tables[seat].setState(1);
         }
      }

      if(seat >= this.scrollOffset && seat <= this.lastVisible) {
         this.repaint();
      }

   }

   /**
    * Maps a seat code to its field the same way drawPlayer does; a table outside the array or a
    * code other than 0, 1 or 2 gives null.
    */
   public TransferStats getSeatPlayer(short table, byte seatIndex) {
      if(table >= 0 && table < this.tables.length) {
         if(seatIndex == 0) {
            return this.tables[table].getSecondCard();
         }

         if(seatIndex == 1) {
            return this.tables[table].getPlayer();
         }

         if(seatIndex == 2) {
            return this.tables[table].getFirstCard();
         }

         return null;
      }

      return null;
   }

   /**
    * Walks the visible cells in the same order and geometry as drawSeats. A tap inside a cell's
    * highlight area moves the cursor but the scan goes on, so the method returns true only when
    * the tap lands on one of the three seat icons.
    */
   protected boolean handleTap(int x, int y) {
      int startSeat = this.scrollOffset;

      for(int row = 0; row < super.pageSize; ++row) {
         for(int col = 0; col < super.pageStep && startSeat < this.getTotalItems(); ++col, ++startSeat) {
            if(x >= super.marginLeft - 5 + col * (super.cellWidth + super.colSpacing)
                  && x <= super.marginLeft + col * (super.cellWidth + super.colSpacing) - 5 + super.cellWidth + 12
                  && y >= super.marginTop + row * (super.cellHeight + super.rowSpacing) - 8
                  && y <= super.marginTop + row * (super.cellHeight + super.rowSpacing) - 8 + super.cellHeight + 15) {
               this.cursorIndex = startSeat;
               this.repaint();
            }

            TransferStats firstCard = this.tables[startSeat].getFirstCard();
            TransferStats secondCard = this.tables[startSeat].getSecondCard();
            TransferStats seatPlayer = this.tables[startSeat].getPlayer();
            // On the first card icon, an occupant opens a menu with info item 6 and, on a state 3
            // table, watch item 1; an empty seat asks to sit with seat code 2.
            if(x >= super.marginLeft - 3 + col * (super.cellWidth + super.colSpacing)
                  && x <= super.marginLeft - 3 + col * (super.cellWidth + super.colSpacing) + iconSize
                  && y >= super.marginTop + 5 + row * (super.cellHeight + super.rowSpacing)
                  && y <= super.marginTop + 5 + row * (super.cellHeight + super.rowSpacing) + iconSize) {
               if(firstCard != null) {
                  this.resetMenu();
                  this.addMenuItem(new StringBuffer().append(firstCard.getTitle()).append(" 资料").toString(), 6, false);
                  if(this.tables[startSeat].getState() == 3) {
                     this.addMenuItem(new StringBuffer().append("旁观 ").append(firstCard.getTitle()).toString(), 1, false);
                  }

                  this.showMenu(x, y);
                  return true;
               }

               this.requestSit(this.tables[startSeat], (short) 2);
               return true;
            }

            // On the second card icon, the menu uses ids 7 and 2, and an empty seat asks for seat
            // code 0.
            if(x >= super.marginLeft + 58 + col * (super.cellWidth + super.colSpacing)
                  && x <= super.marginLeft + 58 + col * (super.cellWidth + super.colSpacing) + iconSize
                  && y >= super.marginTop + row * (super.cellHeight + super.rowSpacing) + 5
                  && y <= super.marginTop + row * (super.cellHeight + super.rowSpacing) + 5 + iconSize) {
               if(secondCard != null) {
                  this.resetMenu();
                  this.addMenuItem(new StringBuffer().append(secondCard.getTitle()).append(" 资料").toString(), 7, false);
                  if(this.tables[startSeat].getState() == 3) {
                     this.addMenuItem(new StringBuffer().append("旁观 ").append(secondCard.getTitle()).toString(), 2, false);
                  }

                  this.showMenu(x, y);
                  return true;
               }

               this.requestSit(this.tables[startSeat], (short) 0);
               return true;
            }

            // On the player icon, the menu uses ids 8 and 3, and an empty seat asks for seat code
            // 1.
            if(x >= super.marginLeft + 28 + col * (super.cellWidth + super.colSpacing)
                  && x <= super.marginLeft + 28 + col * (super.cellWidth + super.colSpacing) + iconSize
                  && y >= super.marginTop + row * (super.cellHeight + super.rowSpacing) + 35
                  && y <= super.marginTop + row * (super.cellHeight + super.rowSpacing) + 35 + iconSize) {
               if(seatPlayer != null) {
                  this.resetMenu();
                  this.addMenuItem(new StringBuffer().append(seatPlayer.getTitle()).append(" 资料").toString(), 8, false);
                  if(this.tables[startSeat].getState() == 3) {
                     this.addMenuItem(new StringBuffer().append("旁观 ").append(seatPlayer.getTitle()).toString(), 3, false);
                  }

                  this.showMenu(x, y);
                  return true;
               }

               this.requestSit(this.tables[startSeat], (short) 1);
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Builds the action menu for the table under the cursor: one info item per occupant, watch
    * items only for a full table in state 3, and a join item for state 1.
    */
   protected void onRefresh() {
      this.resetMenu();
      TransferStats firstCard = this.tables[this.cursorIndex].getFirstCard();
      TransferStats secondCard = this.tables[this.cursorIndex].getSecondCard();
      TransferStats seatPlayer = this.tables[this.cursorIndex].getPlayer();
      if(firstCard != null) {
         this.addMenuItem(new StringBuffer().append(firstCard.getTitle()).append(" 资料").toString(), 6, false);
      }

      if(secondCard != null) {
         this.addMenuItem(new StringBuffer().append(secondCard.getTitle()).append(" 资料").toString(), 7, false);
      }

      if(seatPlayer != null) {
         this.addMenuItem(new StringBuffer().append(seatPlayer.getTitle()).append(" 资料").toString(), 8, false);
      }

      if(this.tables[this.cursorIndex].getState() == 3 && firstCard != null && secondCard != null && seatPlayer != null) {
         this.addMenuItem(new StringBuffer().append("旁观 ").append(firstCard.getTitle()).toString(), 1, false);
         this.addMenuItem(new StringBuffer().append("旁观 ").append(secondCard.getTitle()).toString(), 2, false);
         this.addMenuItem(new StringBuffer().append("旁观 ").append(seatPlayer.getTitle()).toString(), 3, false);
      }

      if(this.tables[this.cursorIndex].getState() == 1) {
         this.addMenuItem("加入游戏", 16, true);
      }

      // A table in state 0 skips the join choice and asks to sit at seat code 0 right away, but
      // the menu is still shown afterwards.
      if(this.tables[this.cursorIndex].getState() == 0) {
         this.requestSit(this.tables[this.cursorIndex], (short) 0);
      }

      this.showMenu(0, 0);
   }

   // Returns the first free seat of the table, or -1 if it is full.
   protected byte probeSeat(short index) {
      // Checks seat codes in the order 0, 1, 2, the same order the join key uses in onOtherKey.
      if(this.tables[index].getSecondCard() == null) {
         return 0;
      } else if(this.tables[index].getPlayer() == null) {
         return 1;
      } else {
         return (byte)(this.tables[index].getFirstCard() == null?2:-1);
      }
   }

}
