/*
 * Shows a room of four-seat tables as a scrollable grid, keeping one Cell per table with left,
 * top, right and bottom occupants and a table state derived from them. applyRoomInfo must run
 * first to build the cells array; onTick empties it and exitRoom drops it. refreshView fills it
 * with generated players passed to addPlayer. drawPlayer, removePlayer and updateSeat each change
 * one table, recompute its state and repaint only when it is on screen. drawSeats and handleTap
 * walk the same visible page with the same pixel offsets, so drawing and hit testing must change
 * together.
 */
package com.valsaren.j2me;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public abstract class CellGrid extends RoomCanvas {
  /**
   * One entry per table, each built with its own array index; null before applyRoomInfo and after
   * exitRoom.
   */
  private Cell[] cells;
  protected void applyRoomInfo(RoomInfo level) {
    this.roomInfo=level;
    resetScroll();
    int total=level.getRoomNumber();
    setTotalItems(total);
    cells=new Cell[total];
    // slots points at the same array, so changes made through either name are seen by both.
    slots=cells;
    // Tables are counted from 1 in the loop but stored at i-1; in demo mode every third table
    // (indexes 2, 5, 8, ...) starts locked.
    for(int i=1;i<=total;i++) {
      cells[i-1]=new Cell((short)(i-1));
      if(MainMidlet.demoMode) {
        if(i%3==0) {
          cells[i-1].setLocked(true);
        }
      }
    }
  }
  protected void refreshView() {
    // Empties every seat and the id map first, so the generated players replace the previous
    // layout rather than adding to it.
    onTick();
    Random rnd=new Random();
    // Generates min(capacity, rooms*4) players, four per table: player i goes to table i/4, slot
    // i%4. For example, i=9 lands at table 2, slot 1 (bottom) with level 10009.
    for(int i=0;i<roomInfo.getCapacity()&&i<roomInfo.getRoomNumber()*4;i++) {
      TransferStats it=new TransferStats();
      it.setLevel(10000+i);
      it.setPriority((short)(i/4));
      it.setMode((byte)(i%4));
      it.setTitle("演示玩家"+(i+1));
      // toggle is randomly 1 or 2 and flags randomly 3 to 6; flags 4 draws the ready mark in
      // drawSeats and flags 5 gives the table state 3 in the state rule.
      it.setToggle((short)(byte)(1+Math.abs(rnd.nextInt())%2));
      it.setFlags((short)(byte)(3+Math.abs(rnd.nextInt())%4));
      // state picks the face icon; i%256 keeps it within a sheet of 16 by 16 icons.
      it.setState(i%256);
      addPlayer(it);
      // The first generated player becomes the session when none is set yet.
      if(MainMidlet.loginScreen.session==null){
        MainMidlet.loginScreen.session=it;
      }
    }
  }
  protected void loadRoomSource() throws Exception {
    marginTop=10;
    marginLeft=10;
    roomImage=Utils.loadImage(BaseCanvas.imagePath+"desk4.png");
    // Table size comes from the desk image, but the seat offsets in drawSeats and handleTap are
    // fixed pixel values, not derived from this size.
    cellWidth=roomImage.getWidth();
    cellHeight=roomImage.getHeight();
  }
  protected void drawSeats() {
    // Walks the visible page from scrollOffset: pageSize rows of pageStep tables, stopping at the
    // last table, so row i column j shows table scrollOffset+i*pageStep+j.
    int index=scrollOffset;
    for(int i=0;i<pageSize;i++) {
      for(int j=0;j<pageStep&&index<getTotalItems();j++,index++) {
        graphics.drawImage(roomImage,marginLeft+j*(cellWidth+colSpacing),marginTop+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
        graphics.setColor(0x000000);
        graphics.drawString(Integer.toString(cells[index].getSlotIndex()+1),marginLeft+75+j*(cellWidth+colSpacing),marginTop+70+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
        TransferStats l=cells[index].getFirstCard();
        TransferStats t=cells[index].getTop();
        TransferStats r=cells[index].getSecondCard();
        TransferStats b=cells[index].getPlayer();
        if(l!=null) {
          // Face icons are cut from a sheet 16 icons wide: state 35 gives column 3, row 2, so the
          // source is x 3*iconSize, y 2*iconSize.
          graphics.drawRegion(faceImage,(l.getState()%16)*BaseCanvas.iconSize,(l.getState()/16)*BaseCanvas.iconSize,BaseCanvas.iconSize,BaseCanvas.iconSize,0,marginLeft-7+j*(cellWidth+colSpacing),marginTop+23+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
          if(l.getFlags()==4) {
            graphics.drawImage(readyImage,marginLeft-7+j*(cellWidth+colSpacing),marginTop+15+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
          }
        }
        if(t!=null) {
          graphics.drawRegion(faceImage,(t.getState()%16)*BaseCanvas.iconSize,(t.getState()/16)*BaseCanvas.iconSize,BaseCanvas.iconSize,BaseCanvas.iconSize,0,marginLeft+26+j*(cellWidth+colSpacing),marginTop-5+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
          if(t.getFlags()==4) {
            graphics.drawImage(readyImage,marginLeft+20+j*(cellWidth+colSpacing),marginTop-5+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
          }
        }
        if(r!=null) {
          graphics.drawRegion(faceImage,(r.getState()%16)*BaseCanvas.iconSize,(r.getState()/16)*BaseCanvas.iconSize,BaseCanvas.iconSize,BaseCanvas.iconSize,0,marginLeft+60+j*(cellWidth+colSpacing),marginTop+23+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
          if(r.getFlags()==4) {
            graphics.drawImage(readyImage,marginLeft+80+j*(cellWidth+colSpacing),marginTop+15+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
          }
        }
        if(b!=null) {
          graphics.drawRegion(faceImage,(b.getState()%16)*BaseCanvas.iconSize,(b.getState()/16)*BaseCanvas.iconSize,BaseCanvas.iconSize,BaseCanvas.iconSize,0,marginLeft+26+j*(cellWidth+colSpacing),marginTop+53+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
          if(b.getFlags()==4) {
            graphics.drawImage(readyImage,marginLeft+15+j*(cellWidth+colSpacing),marginTop+50+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
          }
        }
        // State 3 shows seatImage instead of the lock mark, even when the table is locked.
        if(cells[index].getState()==3) {
          graphics.drawImage(seatImage,marginLeft+32+j*(cellWidth+colSpacing),marginTop+30+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
        }
        else if(cells[index].isLocked()) {
          graphics.drawImage(lockImage,marginLeft+39+j*(cellWidth+colSpacing),marginTop+35+i*(cellHeight+rowSpacing),Graphics.TOP|Graphics.LEFT);
        }
        // The cursor frame reaches 8 px left of and above the desk and is 16 px wider and 10 px
        // taller; handleTap tests the same box.
        if(index==cursorIndex) {
          graphics.setColor(0xffffff);
          graphics.drawRoundRect(marginLeft-8+j*(cellWidth+colSpacing),marginTop+i*(cellHeight+rowSpacing)-8,cellWidth+16,cellHeight+10,10,10);
        }
      }
    }
  }
  protected void onOtherKey(int command) {
    // Commands 1 to 4 watch and 6 to 9 show the profile of the left, top, right and bottom
    // occupant; for requestWatch these become slots 2, 3, 0 and 1. handleTap and onRefresh put
    // these same ids in their menus.
    switch(command) {
    case 1:
      requestWatch(cells[cursorIndex],(short)2);
      break;
    case 2:
      requestWatch(cells[cursorIndex],(short)3);
      break;
    case 3:
      requestWatch(cells[cursorIndex],(short)0);
      break;
    case 4:
      requestWatch(cells[cursorIndex],(short)1);
      break;
    case 6:
      showUserInfo(cells[cursorIndex].getFirstCard());
      break;
    case 7:
      showUserInfo(cells[cursorIndex].getTop());
      break;
    case 8:
      showUserInfo(cells[cursorIndex].getSecondCard());
      break;
    case 9:
      showUserInfo(cells[cursorIndex].getPlayer());
      break;
    // Takes the first free slot in the order right, bottom, left, top, the same order as
    // probeSeat. When all four are taken, it does nothing.
    case 16:
      if(cells[cursorIndex].getSecondCard()==null) {
        requestSit(cells[cursorIndex],(short)0);
      }
      else if(cells[cursorIndex].getPlayer()==null) {
        requestSit(cells[cursorIndex],(short)1);
      }
      else if(cells[cursorIndex].getFirstCard()==null) {
        requestSit(cells[cursorIndex],(short)2);
      }
      else if(cells[cursorIndex].getTop()==null) {
        requestSit(cells[cursorIndex],(short)3);
      }
      break;
    }
  }
  protected void exitRoom() {
    super.exitRoom();
    // After this, every method here that indexes cells, except onTick, needs applyRoomInfo to run
    // again.
    cells=null;
  }
  protected void onTick() {
    // The null check lets this run before applyRoomInfo or after exitRoom.
    for(int i=0;cells!=null&&i<cells.length;i++) {
      cells[i].setFirstCard(null);
      cells[i].setTop(null);
      cells[i].setSecondCard(null);
      cells[i].setPlayer(null);
    }
    if(seatsById!=null) {
      seatsById.clear();
    }
  }
  protected void removePlayer(int id) {
    // seatsById keys are the decimal string of the id.
    seatsById.remove(Long.toString(id));
    short cell=-1;
    // Clears only the first seat whose level equals id, checking tables in order and seats left,
    // top, right, bottom.
    for(short i=0;i<cells.length;i++) {
      if(cells[i].getFirstCard()!=null&&cells[i].getFirstCard().getLevel()==id) {
        cells[i].setFirstCard(null);
        cell=i;
        break;
      }
      if(cells[i].getTop()!=null&&cells[i].getTop().getLevel()==id) {
        cells[i].setTop(null);
        cell=i;
        break;
      }
      if(cells[i].getSecondCard()!=null&&cells[i].getSecondCard().getLevel()==id) {
        cells[i].setSecondCard(null);
        cell=i;
        break;
      }
      if(cells[i].getPlayer()!=null&&cells[i].getPlayer().getLevel()==id) {
        cells[i].setPlayer(null);
        cell=i;
        break;
      }
    }
    // Recomputes the table state in priority order: 0 when empty, 3 if any occupant has flags 5, 2
    // when all four seats are taken, otherwise 1. For example, four occupants with one at flags 5
    // give 3, not 2. drawPlayer repeats this rule, so keep both in step.
    if(cell>=0&&cell<cells.length) {
      TransferStats l=cells[cell].getFirstCard();
      TransferStats t=cells[cell].getTop();
      TransferStats r=cells[cell].getSecondCard();
      TransferStats b=cells[cell].getPlayer();
      if(l==null&&t==null&&r==null&&b==null) {
        cells[cell].setState(0);
      }
      else if((l!=null&&l.getFlags()==5)||(t!=null&&t.getFlags()==5)||(r!=null&&r.getFlags()==5)||(b!=null&&b.getFlags()==5)) {
        cells[cell].setState(3);
      }
      else if(l!=null&&t!=null&&r!=null&&b!=null) {
        cells[cell].setState(2);
      }
      else {
        cells[cell].setState(1);
      }
    }
    // Repaints only when the table lies in the visible range.
    if(cell>=scrollOffset&&cell<=lastVisible) {
      repaint();
    }
  }
  protected void updateSeat(short cell,byte state) {
    // Out-of-range tables are ignored; state 1 locks, 0 unlocks, and any other value leaves the
    // lock unchanged.
    if(cell<0||cell>=cells.length) {
      return;
    }
    if(state==1) {
      cells[cell].setLocked(true);
    }
    else if(state==0) {
      cells[cell].setLocked(false);
    }
  }
  protected void drawPlayer(TransferStats item) {
    // priority is the table index and mode the slot, as refreshView sets them.
    short cell=item.getPriority();
    short kind=item.getFlags();
    byte slot=item.getMode();
    // An out-of-range table or flags 7 means removal: the item is found by equals, its first
    // matching seat is cleared and cell becomes that table. If nothing matches, cell keeps the
    // item's own priority.
    if(cell<0||cell>=cells.length||kind==7) {
      for(short i=0;i<cells.length;i++) {
        if(item.equals(cells[i].getFirstCard())) {
          cells[i].setFirstCard(null);
          cell=i;
          break;
        }
        if(item.equals(cells[i].getTop())) {
          cells[i].setTop(null);
          cell=i;
          break;
        }
        if(item.equals(cells[i].getSecondCard())) {
          cells[i].setSecondCard(null);
          cell=i;
          break;
        }
        if(item.equals(cells[i].getPlayer())) {
          cells[i].setPlayer(null);
          cell=i;
          break;
        }
      }
    }
    else if(slot==0) {
      // Otherwise the item goes into its slot, replacing any occupant there; a mode outside 0 to 3
      // places nothing, but the state is still recomputed.
      cells[cell].setSecondCard(item);
    }
    else if(slot==1) {
      cells[cell].setPlayer(item);
    }
    else if(slot==2) {
      cells[cell].setFirstCard(item);
    }
    else if(slot==3) {
      cells[cell].setTop(item);
    }
    if(cell>=0&&cell<cells.length) {
      TransferStats l=cells[cell].getFirstCard();
      TransferStats t=cells[cell].getTop();
      TransferStats r=cells[cell].getSecondCard();
      TransferStats b=cells[cell].getPlayer();
      if(l==null&&t==null&&r==null&&b==null) {
        cells[cell].setState(0);
      }
      else if((l!=null&&l.getFlags()==5)||(t!=null&&t.getFlags()==5)||(r!=null&&r.getFlags()==5)||(b!=null&&b.getFlags()==5)) {
        cells[cell].setState(3);
      }
      else if(l!=null&&t!=null&&r!=null&&b!=null) {
        cells[cell].setState(2);
      }
      else {
        cells[cell].setState(1);
      }
    }
    if(cell>=scrollOffset&&cell<=lastVisible) {
      repaint();
    }
  }
  // slot numbers: 0 right, 1 bottom, 2 left, 3 top
  public TransferStats getSeatPlayer(short cell,byte slot) {
    // Returns null for an out-of-range table, a negative slot or a slot above 3.
    if(cell<0||cell>=cells.length||slot<0) {
      return null;
    }
    if(slot==0) {
      return cells[cell].getSecondCard();
    }
    else if(slot==1) {
      return cells[cell].getPlayer();
    }
    else if(slot==2) {
      return cells[cell].getFirstCard();
    }
    else if(slot==3) {
      return cells[cell].getTop();
    }
    return null;
  }
  protected boolean handleTap(int x,int y) {
    int index=scrollOffset;
    for(int i=0;i<pageSize;i++) {
      for(int j=0;j<pageStep&&index<getTotalItems();j++,index++) {
        // A tap inside a table's cursor frame moves the cursor but does not return, so the same
        // tap is still tested against that table's seats.
        if(x>=marginLeft-8+j*(cellWidth+colSpacing)&&x<=marginLeft+j*(cellWidth+colSpacing)-8+cellWidth+16&&y>=marginTop+i*(cellHeight+rowSpacing)-8&&y<=marginTop+i*(cellHeight+rowSpacing)-8+cellHeight+10) {
          cursorIndex=index;
          repaint();
        }
        TransferStats l=cells[index].getFirstCard();
        TransferStats t=cells[index].getTop();
        TransferStats r=cells[index].getSecondCard();
        TransferStats b=cells[index].getPlayer();
        // Slot hit boxes are iconSize squares at the same offsets drawSeats uses for the icons.
        // The first hit returns true.
        if(x>=marginLeft-7+j*(cellWidth+colSpacing)&&x<=marginLeft-7+j*(cellWidth+colSpacing)+BaseCanvas.iconSize&&y>=marginTop+23+i*(cellHeight+rowSpacing)&&y<=marginTop+23+i*(cellHeight+rowSpacing)+BaseCanvas.iconSize) {
          // An occupied seat opens a menu at the tap with its profile command, plus a watch
          // command when the table is in state 3. An empty seat sends a sit request for that slot
          // at once.
          if(l!=null) {
            resetMenu();
            addMenuItem(l.getTitle()+" 资料",6,false);
            if(cells[index].getState()==3) {
              addMenuItem("旁观 "+l.getTitle(),1,false);
            }
            showMenu(x,y);
            return true;
          }
          requestSit(cells[index],(short)2);
          return true;
        }
        if(x>=marginLeft+26+j*(cellWidth+colSpacing)&&x<=marginLeft+26+j*(cellWidth+colSpacing)+BaseCanvas.iconSize&&y>=marginTop+i*(cellHeight+rowSpacing)-5&&y<=marginTop+i*(cellHeight+rowSpacing)-5+BaseCanvas.iconSize) {
          if(t!=null) {
            resetMenu();
            addMenuItem(t.getTitle()+" 资料",7,false);
            if(cells[index].getState()==3) {
              addMenuItem("旁观 "+t.getTitle(),2,false);
            }
            showMenu(x,y);
            return true;
          }
          requestSit(cells[index],(short)3);
          return true;
        }
        if(x>=marginLeft+60+j*(cellWidth+colSpacing)&&x<=marginLeft+60+j*(cellWidth+colSpacing)+BaseCanvas.iconSize&&y>=marginTop+i*(cellHeight+rowSpacing)+23&&y<=marginTop+i*(cellHeight+rowSpacing)+23+BaseCanvas.iconSize) {
          if(r!=null) {
            resetMenu();
            addMenuItem(r.getTitle()+" 资料",8,false);
            if(cells[index].getState()==3) {
              addMenuItem("旁观 "+r.getTitle(),3,false);
            }
            showMenu(x,y);
            return true;
          }
          requestSit(cells[index],(short)0);
          return true;
        }
        if(x>=marginLeft+26+j*(cellWidth+colSpacing)&&x<=marginLeft+26+j*(cellWidth+colSpacing)+BaseCanvas.iconSize&&y>=marginTop+i*(cellHeight+rowSpacing)+53&&y<=marginTop+i*(cellHeight+rowSpacing)+53+BaseCanvas.iconSize) {
          if(b!=null) {
            resetMenu();
            addMenuItem(b.getTitle()+" 资料",9,false);
            if(cells[index].getState()==3) {
              addMenuItem("旁观 "+b.getTitle(),4,false);
            }
            showMenu(x,y);
            return true;
          }
          requestSit(cells[index],(short)1);
          return true;
        }
      }
    }
    // false means the tap hit no seat, even if it moved the cursor.
    return false;
  }
  protected void onRefresh() {
    // Builds the menu for the cursor's table: a profile entry per occupant, watch entries when the
    // state is 3, and the join entry 16 when it is 1.
    resetMenu();
    TransferStats l=cells[cursorIndex].getFirstCard();
    TransferStats t=cells[cursorIndex].getTop();
    TransferStats r=cells[cursorIndex].getSecondCard();
    TransferStats b=cells[cursorIndex].getPlayer();

    if(l!=null) {
      addMenuItem(l.getTitle()+" 资料",6,false);
    }
    if(t!=null) {
      addMenuItem(t.getTitle()+" 资料",7,false);
    }
    if(r!=null) {
      addMenuItem(r.getTitle()+" 资料",8,false);
    }
    if(b!=null) {
      addMenuItem(b.getTitle()+" 资料",9,false);
    }
    if(cells[cursorIndex].getState()==3) {
      if(l!=null) {
        addMenuItem("旁观 "+l.getTitle(),1,false);
      }
      if(t!=null) {
        addMenuItem("旁观 "+t.getTitle(),2,false);
      }
      if(r!=null) {
        addMenuItem("旁观 "+r.getTitle(),3,false);
      }
      if(b!=null) {
        addMenuItem("旁观 "+b.getTitle(),4,false);
      }
    }
    if(cells[cursorIndex].getState()==1) {
      addMenuItem("加入游戏",16,true);
    }
    // An empty table (state 0) gets no join entry and sends a sit request for slot 0 at once; the
    // menu is still shown afterwards.
    if(cells[cursorIndex].getState()==0) {
      requestSit(cells[cursorIndex],(short)0);
    }
    showMenu(0,0);
  }
  protected byte probeSeat(short cell) {
    // cell is not range-checked, so callers must pass a valid table index; the result is -1 when
    // all four seats are taken.
    if(cells[cell].getSecondCard()==null) {
      return 0;
    }
    if(cells[cell].getPlayer()==null) {
      return 1;
    }
    if(cells[cell].getFirstCard()==null) {
      return 2;
    }
    if(cells[cell].getTop()==null) {
      return 3;
    }
    return -1;
  }
}
