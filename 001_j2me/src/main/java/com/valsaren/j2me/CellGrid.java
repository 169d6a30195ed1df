package com.valsaren.j2me;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps one Cell per table in a fixed array. Each cell has four item slots, coded 0 right, 1
 * bottom, 2 left, 3 top.
 */
public abstract class CellGrid extends GameBase {
  private Cell[] cells;
  protected void init(Level level) {
    this.level=level;
    ((GameCanvas)this).initLayout();
    int total=level.getCellCount();
    ((GameCanvas)this).setCellCount(total);
    cells=new Cell[total];
    // gridCells points at the same array, so changes made through either name are seen by both.
    gridCells=cells;
    for(int i=1;i<=total;i++) {
      cells[i-1]=new Cell((short)(i-1));
      // With demo locks on, every third cell is locked, i.e. indices 2, 5, 8 and so on.
      if(Config.demoLocks) {
        if(i%3==0) {
          cells[i-1].setLocked(true);
        }
      }
    }
  }
  /**
   * Clears first so that running it again does not add items on top of the old ones.
   */
  protected void populateDemoItems() {
    clearCells();
    Random rnd=new Random();
    // Capped at four items per cell, since each cell has only four slots.
    for(int i=0;i<level.getItemCount()&&i<level.getCellCount()*4;i++) {
      Item it=new Item();
      it.setId(10000+i);
      // Items fill cells in slot order: item 9 goes to cell 2 (9/4), slot 1 (9%4), the bottom.
      it.setCell((short)(i/4));
      it.setSlot((byte)(i%4));
      it.setName("演示玩家"+(i+1));
      // Attack is 1 or 2 and defense is 3 to 6, so both fit in a byte.
      it.setAttack((short)(byte)(1+Math.abs(rnd.nextInt())%2));
      it.setDefense((short)(byte)(3+Math.abs(rnd.nextInt())%4));
      // The icon stays below 256, which keeps its row (icon/16) within a 16 by 16 sheet.
      it.setIcon(i%256);
      addItem(it);
      // The first demo item becomes the selection only if nothing is selected yet.
      if(Config.current.selectedItem==null){
        Config.current.selectedItem=it;
      }
    }
  }
  protected void loadResources() throws Exception {
    gridTop=10;
    gridLeft=10;
    deskImage=ImageLoader.loadImage(GameCanvas.resourcePath+"desk4.png");
    // Cell size comes from the desk image, so the layout follows that image's size.
    cellWidth=deskImage.getWidth();
    cellHeight=deskImage.getHeight();
  }
  protected void paintGrid() {
    // Walks the visible cells in row-major order, starting at firstIndex. It stops at the cell
    // count, so the last row may be partial.
    int index=((GameCanvas)this).firstIndex;
    for(int i=0;i<((GameCanvas)this).rowCount;i++) {
      for(int j=0;j<((GameCanvas)this).colCount&&index<((GameCanvas)this).getCellCount();j++,index++) {
        ((GameCanvas)this).graphics.drawImage(deskImage,gridLeft+j*(cellWidth+gapX),gridTop+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
        ((GameCanvas)this).graphics.setColor(0x000000);
        ((GameCanvas)this).graphics.drawString(Integer.toString(cells[index].getIndex()+1),gridLeft+75+j*(cellWidth+gapX),gridTop+70+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
        Item l=cells[index].getLeft();
        Item t=cells[index].getTop();
        Item r=cells[index].getRight();
        Item b=cells[index].getBottom();
        if(l!=null) {
          ((GameCanvas)this).graphics.drawRegion(iconSheet,(l.getIcon()%16)*GameCanvas.iconSize,(l.getIcon()/16)*GameCanvas.iconSize,GameCanvas.iconSize,GameCanvas.iconSize,0,gridLeft-7+j*(cellWidth+gapX),gridTop+23+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
          if(l.getKind()==4) {
            ((GameCanvas)this).graphics.drawImage(badgeImage,gridLeft-7+j*(cellWidth+gapX),gridTop+15+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
          }
        }
        if(t!=null) {
          ((GameCanvas)this).graphics.drawRegion(iconSheet,(t.getIcon()%16)*GameCanvas.iconSize,(t.getIcon()/16)*GameCanvas.iconSize,GameCanvas.iconSize,GameCanvas.iconSize,0,gridLeft+26+j*(cellWidth+gapX),gridTop-5+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
          if(t.getKind()==4) {
            ((GameCanvas)this).graphics.drawImage(badgeImage,gridLeft+20+j*(cellWidth+gapX),gridTop-5+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
          }
        }
        if(r!=null) {
          ((GameCanvas)this).graphics.drawRegion(iconSheet,(r.getIcon()%16)*GameCanvas.iconSize,(r.getIcon()/16)*GameCanvas.iconSize,GameCanvas.iconSize,GameCanvas.iconSize,0,gridLeft+60+j*(cellWidth+gapX),gridTop+23+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
          if(r.getKind()==4) {
            ((GameCanvas)this).graphics.drawImage(badgeImage,gridLeft+80+j*(cellWidth+gapX),gridTop+15+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
          }
        }
        if(b!=null) {
          ((GameCanvas)this).graphics.drawRegion(iconSheet,(b.getIcon()%16)*GameCanvas.iconSize,(b.getIcon()/16)*GameCanvas.iconSize,GameCanvas.iconSize,GameCanvas.iconSize,0,gridLeft+26+j*(cellWidth+gapX),gridTop+53+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
          if(b.getKind()==4) {
            ((GameCanvas)this).graphics.drawImage(badgeImage,gridLeft+15+j*(cellWidth+gapX),gridTop+50+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
          }
        }
        // A state-3 cell shows the lock image instead of the star, even when it is marked.
        if(cells[index].getState()==3) {
          ((GameCanvas)this).graphics.drawImage(lockImage,gridLeft+32+j*(cellWidth+gapX),gridTop+30+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
        }
        else if(cells[index].isMarked()) {
          ((GameCanvas)this).graphics.drawImage(starImage,gridLeft+39+j*(cellWidth+gapX),gridTop+35+i*(cellHeight+gapY),Graphics.TOP|Graphics.LEFT);
        }
        if(index==((GameCanvas)this).selectedIndex) {
          ((GameCanvas)this).graphics.setColor(0xffffff);
          ((GameCanvas)this).graphics.drawRoundRect(gridLeft-8+j*(cellWidth+gapX),gridTop+i*(cellHeight+gapY)-8,cellWidth+16,cellHeight+10,10,10);
        }
      }
    }
  }
  protected void handleCommand(int command) {
    switch(command) {
    // Commands 1 to 4 act on the left, top, right and bottom slots, in that order. They match the
    // codes of the "旁观" menu entries.
    case 1:
      doCellAction(cells[((GameCanvas)this).selectedIndex],(short)2);
      break;
    case 2:
      doCellAction(cells[((GameCanvas)this).selectedIndex],(short)3);
      break;
    case 3:
      doCellAction(cells[((GameCanvas)this).selectedIndex],(short)0);
      break;
    case 4:
      doCellAction(cells[((GameCanvas)this).selectedIndex],(short)1);
      break;
    case 6:
      ((GameCanvas)this).showItem(cells[((GameCanvas)this).selectedIndex].getLeft());
      break;
    case 7:
      ((GameCanvas)this).showItem(cells[((GameCanvas)this).selectedIndex].getTop());
      break;
    case 8:
      ((GameCanvas)this).showItem(cells[((GameCanvas)this).selectedIndex].getRight());
      break;
    // Takes the first free slot in the order right, bottom, left, top, the same order as
    // getSlotState. When all four are taken, it does nothing.
    case 16:
      if(cells[((GameCanvas)this).selectedIndex].getRight()==null) {
        openSlotDialog(cells[((GameCanvas)this).selectedIndex],(short)0);
      }
      else if(cells[((GameCanvas)this).selectedIndex].getBottom()==null) {
        openSlotDialog(cells[((GameCanvas)this).selectedIndex],(short)1);
      }
      else if(cells[((GameCanvas)this).selectedIndex].getLeft()==null) {
        openSlotDialog(cells[((GameCanvas)this).selectedIndex],(short)2);
      }
      else if(cells[((GameCanvas)this).selectedIndex].getTop()==null) {
        openSlotDialog(cells[((GameCanvas)this).selectedIndex],(short)3);
      }
      break;
    }
  }
  protected void release() {
    super.release();
    cells=null;
  }
  /**
   * Tolerates a null array, which is what release leaves behind.
   */
  protected void clearCells() {
    for(int i=0;cells!=null&&i<cells.length;i++) {
      cells[i].setLeft(null);
      cells[i].setTop(null);
      cells[i].setRight(null);
      cells[i].setBottom(null);
    }
    if(itemMap!=null) {
      itemMap.clear();
    }
  }
  protected void removeItem(int id) {
    // itemMap keys are the decimal string of the id.
    itemMap.remove(Long.toString(id));
    // Stays -1 when the id is in no slot. The state update below is then skipped.
    short cell=-1;
    for(short i=0;i<cells.length;i++) {
      if(cells[i].getLeft()!=null&&cells[i].getLeft().getId()==id) {
        cells[i].setLeft(null);
        cell=i;
        break;
      }
      if(cells[i].getTop()!=null&&cells[i].getTop().getId()==id) {
        cells[i].setTop(null);
        cell=i;
        break;
      }
      if(cells[i].getRight()!=null&&cells[i].getRight().getId()==id) {
        cells[i].setRight(null);
        cell=i;
        break;
      }
      if(cells[i].getBottom()!=null&&cells[i].getBottom().getId()==id) {
        cells[i].setBottom(null);
        cell=i;
        break;
      }
    }
    if(cell>=0&&cell<cells.length) {
      Item l=cells[cell].getLeft();
      Item t=cells[cell].getTop();
      Item r=cells[cell].getRight();
      Item b=cells[cell].getBottom();
      if(l==null&&t==null&&r==null&&b==null) {
        cells[cell].setState(0);
      }
      else if(l!=null&&t!=null&&r!=null&&b!=null&&(l.getKind()==5||t.getKind()==5||r.getKind()==5||b.getKind()==5)) {
        cells[cell].setState(3);
      }
      else if((l==null&&t!=null&&r!=null&&b!=null)||(l!=null&&t==null&&r==null&&b==null)) {
        cells[cell].setState(1);
      }
      else {
        cells[cell].setState(2);
      }
    }
    if(cell>=((GameCanvas)this).firstIndex&&cell<=((GameCanvas)this).lastIndex) {
      repaint();
    }
  }
  /**
   * Out-of-range cells are ignored. Only 1 locks and 0 unlocks; any other value leaves the lock
   * unchanged.
   */
  protected void setCellState(short cell,byte state) {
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
  protected void placeItem(Item item) {
    short cell=item.getCell();
    short kind=item.getKind();
    byte slot=item.getSlot();
    // An out-of-range cell or kind 7 means removal. The first slot holding an equal item is
    // cleared, and that cell's state is recomputed.
    if(cell<0||cell>=cells.length||kind==7) {
      for(short i=0;i<cells.length;i++) {
        if(item.equals(cells[i].getLeft())) {
          cells[i].setLeft(null);
          cell=i;
          break;
        }
        if(item.equals(cells[i].getTop())) {
          cells[i].setTop(null);
          cell=i;
          break;
        }
        if(item.equals(cells[i].getRight())) {
          cells[i].setRight(null);
          cell=i;
          break;
        }
        if(item.equals(cells[i].getBottom())) {
          cells[i].setBottom(null);
          cell=i;
          break;
        }
      }
    }
    else if(slot==0) {
      cells[cell].setRight(item);
    }
    else if(slot==1) {
      cells[cell].setBottom(item);
    }
    else if(slot==2) {
      cells[cell].setLeft(item);
    }
    else if(slot==3) {
      cells[cell].setTop(item);
    }
    if(cell>=0&&cell<cells.length) {
      Item l=cells[cell].getLeft();
      Item t=cells[cell].getTop();
      Item r=cells[cell].getRight();
      Item b=cells[cell].getBottom();
      // State rule: 0 when empty, 3 when any occupant is kind 5, 2 when all four slots are filled,
      // otherwise 1.
      if(l==null&&t==null&&r==null&&b==null) {
        cells[cell].setState(0);
      }
      else if((l!=null&&l.getKind()==5)||(t!=null&&t.getKind()==5)||(r!=null&&r.getKind()==5)||(b!=null&&b.getKind()==5)) {
        cells[cell].setState(3);
      }
      else if(l!=null&&t!=null&&r!=null&&b!=null) {
        cells[cell].setState(2);
      }
      else {
        cells[cell].setState(1);
      }
    }
    // Repaints only when the cell is in the visible range.
    if(cell>=((GameCanvas)this).firstIndex&&cell<=((GameCanvas)this).lastIndex) {
      repaint();
    }
  }
  // slot numbers: 0 right, 1 bottom, 2 left, 3 top
  public Item getItemAt(short cell,byte slot) {
    // Any slot above 3 also yields null, through the final return.
    if(cell<0||cell>=cells.length||slot<0) {
      return null;
    }
    if(slot==0) {
      return cells[cell].getRight();
    }
    else if(slot==1) {
      return cells[cell].getBottom();
    }
    else if(slot==2) {
      return cells[cell].getLeft();
    }
    else if(slot==3) {
      return cells[cell].getTop();
    }
    return null;
  }
  protected boolean handlePointer(int x,int y) {
    int index=((GameCanvas)this).firstIndex;
    for(int i=0;i<((GameCanvas)this).rowCount;i++) {
      for(int j=0;j<((GameCanvas)this).colCount&&index<((GameCanvas)this).getCellCount();j++,index++) {
        // A hit here updates the selection but does not return. The slot icons below are still
        // tested.
        if(x>=gridLeft-8+j*(cellWidth+gapX)&&x<=gridLeft+j*(cellWidth+gapX)-8+cellWidth+16&&y>=gridTop+i*(cellHeight+gapY)-8&&y<=gridTop+i*(cellHeight+gapY)-8+cellHeight+10) {
          ((GameCanvas)this).selectedIndex=index;
          repaint();
        }
        Item l=cells[index].getLeft();
        Item t=cells[index].getTop();
        Item r=cells[index].getRight();
        Item b=cells[index].getBottom();
        // Slot hit boxes are iconSize squares at the same offsets paintGrid uses for the icons.
        // The first hit returns true.
        if(x>=gridLeft-7+j*(cellWidth+gapX)&&x<=gridLeft-7+j*(cellWidth+gapX)+GameCanvas.iconSize&&y>=gridTop+23+i*(cellHeight+gapY)&&y<=gridTop+23+i*(cellHeight+gapY)+GameCanvas.iconSize) {
          // An occupied slot opens an info menu, plus a spectate entry when the cell is in state
          // 3. An empty slot opens the slot dialog for that slot code.
          if(l!=null) {
            ((GameCanvas)this).clearInfo();
            ((GameCanvas)this).addMenuEntry(l.getName()+" 资料",6,false);
            if(cells[index].getState()==3) {
              ((GameCanvas)this).addMenuEntry("旁观 "+l.getName(),1,false);
            }
            ((GameCanvas)this).showMenuAt(x,y);
            return true;
          }
          openSlotDialog(cells[index],(short)2);
          return true;
        }
        if(x>=gridLeft+26+j*(cellWidth+gapX)&&x<=gridLeft+26+j*(cellWidth+gapX)+GameCanvas.iconSize&&y>=gridTop+i*(cellHeight+gapY)-5&&y<=gridTop+i*(cellHeight+gapY)-5+GameCanvas.iconSize) {
          if(t!=null) {
            ((GameCanvas)this).clearInfo();
            ((GameCanvas)this).addMenuEntry(t.getName()+" 资料",7,false);
            if(cells[index].getState()==3) {
              ((GameCanvas)this).addMenuEntry("旁观 "+t.getName(),2,false);
            }
            ((GameCanvas)this).showMenuAt(x,y);
            return true;
          }
          openSlotDialog(cells[index],(short)3);
          return true;
        }
        if(x>=gridLeft+60+j*(cellWidth+gapX)&&x<=gridLeft+60+j*(cellWidth+gapX)+GameCanvas.iconSize&&y>=gridTop+i*(cellHeight+gapY)+23&&y<=gridTop+i*(cellHeight+gapY)+23+GameCanvas.iconSize) {
          if(r!=null) {
            ((GameCanvas)this).clearInfo();
            ((GameCanvas)this).addMenuEntry(r.getName()+" 资料",8,false);
            if(cells[index].getState()==3) {
              ((GameCanvas)this).addMenuEntry("旁观 "+r.getName(),3,false);
            }
            ((GameCanvas)this).showMenuAt(x,y);
            return true;
          }
          openSlotDialog(cells[index],(short)0);
          return true;
        }
        if(x>=gridLeft+26+j*(cellWidth+gapX)&&x<=gridLeft+26+j*(cellWidth+gapX)+GameCanvas.iconSize&&y>=gridTop+i*(cellHeight+gapY)+53&&y<=gridTop+i*(cellHeight+gapY)+53+GameCanvas.iconSize) {
          if(b!=null) {
            ((GameCanvas)this).clearInfo();
            ((GameCanvas)this).addMenuEntry(b.getName()+" 资料",5,false);
            if(cells[index].getState()==3) {
              ((GameCanvas)this).addMenuEntry("旁观 "+b.getName(),4,false);
            }
            ((GameCanvas)this).showMenuAt(x,y);
            return true;
          }
          openSlotDialog(cells[index],(short)1);
          return true;
        }
      }
    }
    // Returns false when no slot icon was hit, even if the selection changed.
    return false;
  }
  protected void showSelectedMenu() {
    ((GameCanvas)this).clearInfo();
    Item l=cells[((GameCanvas)this).selectedIndex].getLeft();
    Item t=cells[((GameCanvas)this).selectedIndex].getTop();
    Item r=cells[((GameCanvas)this).selectedIndex].getRight();
    Item b=cells[((GameCanvas)this).selectedIndex].getBottom();

    if(l!=null) {
      ((GameCanvas)this).addMenuEntry(l.getName()+" 资料",6,false);
    }
    if(t!=null) {
      ((GameCanvas)this).addMenuEntry(t.getName()+" 资料",7,false);
    }
    if(r!=null) {
      ((GameCanvas)this).addMenuEntry(r.getName()+" 资料",8,false);
    }
    if(b!=null) {
      ((GameCanvas)this).addMenuEntry(b.getName()+" 资料",5,false);
    }
    if(cells[((GameCanvas)this).selectedIndex].getState()==3) {
      if(l!=null) {
        ((GameCanvas)this).addMenuEntry("旁观 "+l.getName(),1,false);
      }
      if(t!=null) {
        ((GameCanvas)this).addMenuEntry("旁观 "+t.getName(),2,false);
      }
      if(r!=null) {
        ((GameCanvas)this).addMenuEntry("旁观 "+r.getName(),3,false);
      }
      if(b!=null) {
        ((GameCanvas)this).addMenuEntry("旁观 "+b.getName(),4,false);
      }
    }
    // The join entry is offered only in state 1.
    if(cells[((GameCanvas)this).selectedIndex].getState()==1) {
      ((GameCanvas)this).addMenuEntry("加入游戏",16,true);
    }
    // For an empty cell, opens the slot dialog for the right slot and still shows the menu.
    if(cells[((GameCanvas)this).selectedIndex].getState()==0) {
      openSlotDialog(cells[((GameCanvas)this).selectedIndex],(short)0);
    }
    ((GameCanvas)this).showMenuAt(0,0);
  }
  /**
   * Returns the first free slot in the order right, bottom, left, top, or -1 when all four are
   * full. The cell must be in range, since the array is indexed directly.
   */
  protected byte getSlotState(short cell) {
    if(cells[cell].getRight()==null) {
      return 0;
    }
    if(cells[cell].getBottom()==null) {
      return 1;
    }
    if(cells[cell].getLeft()==null) {
      return 2;
    }
    if(cells[cell].getTop()==null) {
      return 3;
    }
    return -1;
  }
}
