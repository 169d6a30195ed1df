/*
 * Shows a scrollable two-level list of sites (SessionData) and their rooms (RoomInfo), and turns
 * key, touch and soft-key menu input into expanding or collapsing sites, asking
 * MainMidlet.networkManager for room lists, and entering a room. setSites and addRooms merge
 * incoming arrays into the mixed listItems array, and rebuildList flattens it into the parallel
 * labels and itemIndexes arrays that beforeDraw, the touch handlers and the key handlers all read.
 * A site's isLoggedIn flag acts as its expanded state: rooms owned by a site get rows only while
 * it is set. computeLayout runs once in the constructor after the icon strip loads, and
 * rebuildList must follow every change to listItems so the row arrays and the base class item
 * count stay in step.
 */
package com.valsaren.j2me;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 游戏房间列表界面
 */
public class RoomListCanvas extends BaseCanvas {
  /** 广场服务器列表 */
  private String title = "广场服务器列表";
  /** 列表项目数组 */
  private Object[] listItems;
  /** 列表项目显示标签 */
  private String[] labels;
  /** 列表项目所对应的items数组中的索引 */
  private int[] itemIndexes;
  /** 列表头部条高度 */
  private int headerHeight;
  /** 列表顶边距 */
  private int listTop;
  /** 列表可视程度高度 */
  private int listHeight;
  /** 标题文字上边距 */
  private int titleY;
  /** 列表项目高度 */
  private int rowHeight;
  /** 图块间距 */
  private final int pad = 2;
  /** 图块半宽 */
  private final int halfGap = 5;
  /** 图块高度 */
  private final int boxSize = 10;
  /** 图块X坐标 */
  private int boxX = halfGap;
  /** 文字离图标间距 */
  private final int textGap = 10;
  /** 图块垂直间距 */
  private final int boxGap = 10;
  /** 图块Y坐标 */
  private int boxY;
  /** 图标Y坐标 */
  private int iconY;
  /** 文字Y坐标 */
  private int textY;
  /** 分站点后面挂接线X坐标 */
  private int lineX;
  /** 文字X坐标 */
  private int textX;
  /** 图标 */
  private Image iconImage;
  /** 背景 */
  private Image backgroundImage;
  /**
   * Side length of one square cell in list.png, read as a horizontal strip: cell 0 is the title
   * icon, cell 1 the site icon, cells 2 and 3 the room icons. loadImages replaces it with the
   * strip's height.
   */
  private int listIconSize = 18;
  /** 等待登陆的分站编号 */
  public int selectedSiteId;
  /** 选择的房间 */
  public static RoomInfo selectedRoom;
  
  /**
   * 计算行高、图块位置、图标位置、文字位置、线X坐标等
   */
  private void computeLayout() {
    // 标题条高度采用字体高度为基准
    headerHeight = Font.getDefaultFont().getHeight() + 8;
    // 修正为文字和图标高的较大者
    if (iconImage != null && listIconSize > headerHeight) {
      // With a 14-pixel default font the bar is 22, so an 18-pixel icon leaves it alone, while a
      // 24-pixel icon raises it to 24.
      headerHeight = listIconSize;
    }
    // 计算文字Y基准坐标
    titleY = (headerHeight - Font.getDefaultFont().getHeight()) / 2;
    // 列表顶边距等于标题条高度
    listTop = headerHeight;
    // 计算可见列表区域
    listHeight = screenHeight - headerHeight - barHeight - 10 + 4;
    // 计算行高，为字体和图标高的较大者
    rowHeight = fontHeight > listIconSize ? fontHeight : listIconSize;
    // 留一点间距
    rowHeight += 4;
    // 同步可视列表数量
    this.pageSize = listHeight / rowHeight;
    // 图块Y坐标在行内居中
    boxY = (rowHeight - boxSize) / 2;
    // 图标Y坐标在行内居中
    iconY = (rowHeight - listIconSize) / 2;
    // 文字Y坐标在行内居中
    textY = (rowHeight - font.getHeight()) / 2;
    // 图块X坐标在图标宽度内居中
    boxX = (listIconSize - boxSize) / 2;
    // 分站点之间挂接线X坐标
    lineX = listIconSize / 2;
    // 文字X坐标
    textX = boxX + boxSize + textGap + listIconSize / 2;
  }
  
  /**
   * 构建广场服务器列表
   */
  public RoomListCanvas() {
    // 允许滚动条显示
    this.setScrollbarVisible(true);
    // 向父类说明显示小项目
    this.pageSize = 0;
    // pageSize is overwritten from the screen height by computeLayout later in this constructor.
    this.pageStep = 1;
    // 如果当前用户不为null，则把用户名称加在标题前面
    if (MainMidlet.gameName != null) {
      // The prefix is applied once here, so a later change to MainMidlet.gameName does not reach
      // the title.
      title = MainMidlet.gameName + title;
    }
    // Error is caught as well, so a failed image load still lets construction finish with the
    // default listIconSize of 18.
    try {
      // 加载图片
      loadImages();
    } catch (Exception ex) {
      // iconImage may then stay null; every place that draws it checks for null first.
      Utils.reportExceptionWithContext("RoomListCanvas initImage", ex);
    } catch (Error ex) {
      Utils.reportFatalError("RoomListCanvas initImage", ex);
    }
    // 计算布局
    computeLayout();
    // 初始化左右按钮，当前菜单索引
    this.setLeftButtonIndex(0);
    // Indexes 0 and 1 are the values onButtonPressed tests to open the menu or go back to the
    // login screen.
    this.setRightButtonIndex(1);
  }

  /**
   * 加载图片资源
   * @throws Exception 加载出错
   */
  private void loadImages() throws Exception {
    // Without an image path nothing is loaded and listIconSize keeps its default.
    if (imagePath == null) {
      return;
    }
    // 加载标题图标
    if (iconImage == null) {
      // The null checks keep an image that is already loaded.
      iconImage = Utils.loadImage(imagePath + "list.png");
    }
    // The cells are taken as square: a 24-pixel-high strip gives cells at x offsets 0, 24, 48 and
    // 72.
    if (iconImage != null) {
      // 修正列表项目图标宽高
      listIconSize = iconImage.getHeight();
    }
    if (backgroundImage == null) {
      // Tiled over everything above the soft-key bar at the start of beforeDraw.
      backgroundImage = Utils.loadImage(imagePath + "list_bg.png");
    }
  }

  /**
   * 清空列表
   */
  public void clearList() {
    // itemIndexes keeps its old rows; setSites and addRooms both treat a null listItems as an
    // empty list and replace it.
    listItems = null;
    labels = null;
    this.resetScroll();
  }

  /**
   * 处理按键按下操作
   * @param id 按键ID
   */
  protected void onButtonPressed(int id) {
    // 左按钮为 “菜单”
    if (id == 1 && this.leftButtonIndex == 0) {
      // 显示软键菜单
      showSiteMenu();
    // 右按钮为 “返回”
    } else if (id == 2 && this.rightButtonIndex == 1) {
      // 关闭网络连接
      MainMidlet.networkManager.disconnect();
      // 关闭TCP连接
      MainMidlet.messageReceiver.shutdown();
      // 显示登陆界面
      Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.loginScreen);
      // 指向登陆界面
      MainMidlet.currentScreenId = 0;
    }
  }

  /**
   * 空白区域拖动了
   * @param x int
   * @param y int
   */
  protected void onEmptyAreaDragged(int x, int y) {
    // Only points inside the visible rows and left of the scrollbar count. The row is (y -
    // listTop) / rowHeight plus scrollOffset: with listTop 22, rowHeight 22 and scrollOffset 3, y
    // = 70 gives 48 / 22 = 2, so row 5.
    if (y >= listTop && y <= listTop + this.pageSize * rowHeight
       && x < screenWidth - scrollbarWidth) {
      // 计算点中的项目
      int idx = (y - listTop) / rowHeight + this.scrollOffset;
      // Rows past lastVisible are ignored, so dragging below the last item leaves the cursor where
      // it is.
      if (idx > lastVisible) {
        return;
      }
      // Repaints only when the row changes, not on every drag event within one row.
      if (idx != this.cursorIndex) {
        // 更新光标
        this.cursorIndex = idx;
        // 重新绘制
        this.repaint();
      }
    }
  }

  /**
   * 空白区域按下了
   * @param x int
   * @param y int
   */
  protected void onEmptyAreaPressed(int x, int y) {
    // Same hit test as the drag handler. A first tap moves the cursor; a tap on the row already
    // under the cursor acts on it.
    if (y >= listTop && y <= listTop + this.pageSize * rowHeight
       && x < screenWidth - scrollbarWidth) {
      // 计算点中的项目
      int idx = (y - listTop) / rowHeight + this.scrollOffset;
      if (idx > lastVisible) {
        return;
      }
      // 点了分站图块直接展开或收起
      if (x >= boxX && x <= boxX + boxSize
         && y >= listTop + (idx - this.scrollOffset) * rowHeight + boxY
         && y <= listTop + (idx - this.scrollOffset) * rowHeight + boxY + boxSize) {
        // The tap fell inside the square box drawn at the left of the row. Only site rows act at
        // once; room and placeholder rows fall through to the cursor logic.
        if (itemIndexes[idx] >= 0 && listItems[itemIndexes[idx]] instanceof SessionData) {
          this.cursorIndex = idx;
          // enterRoom sees a site and passes it to activateSite, which opens or closes it.
          enterRoom();
          return;
        }
      }
      if (idx != this.cursorIndex) {
        // 更新光标
        this.cursorIndex = idx;
        // 重新绘制
        this.repaint();
      } else {
        // Second tap on the selected row.
        enterRoom();
      }
    }
  }

  /**
   * 空白区域被释放了
   * @param x int
   * @param y int
   */
  protected void onEmptyAreaReleased(int x, int y) {
  }

  /**
   * 绘制前的额外操作，主要是填充背景
   */
  protected void beforeDraw() {
    // Drawn first so the title, tree lines and rows all land on top of it.
    Utils.tileImage(backgroundImage, graphics, 0, 0, screenWidth, screenHeight - barHeight);
    // 绘制标题图标
    graphics.setColor(0);
    // Used as the y offset of the title icon and as the start of the tree line; centred in the
    // title bar and clamped to zero when the icon is taller than the bar.
    int leftMargin = (headerHeight - listIconSize) / 2;
    if (leftMargin < 0) {
      leftMargin = 0;
    }
    // 绘制标题图标
    if (iconImage != null) {
      // Cell 0 of the strip is the title icon.
      graphics.drawRegion(iconImage, 0, 0, listIconSize, listIconSize,
                          Sprite.TRANS_NONE, 0, leftMargin, Graphics.LEFT | Graphics.TOP);
    }
    // 生成标题文字
    graphics.setFont(Font.getDefaultFont());
    // The title text starts right of the icon, at x = listIconSize.
    graphics.drawString(title, listIconSize, titleY, Graphics.LEFT | Graphics.TOP);
    // 还原字体
    graphics.setFont(font);
    int top = listTop;
    int siteIndex = -1;
    // Scans rows from the end for the last site row, or the last room whose getMaxSeats is below
    // 1; its position decides where the vertical tree line stops. Placeholder and out-of-range
    // indexes are skipped.
    for (int idx = itemIndexes.length - 1; idx >= 0; idx--) {
      if (itemIndexes[idx] < 0 || itemIndexes[idx] >= listItems.length){ 
        continue;
      }
      if (listItems[itemIndexes[idx]] instanceof SessionData) {
        siteIndex = idx;
        break;
      } 
      if (listItems[itemIndexes[idx]] instanceof RoomInfo && ((RoomInfo)listItems[itemIndexes[idx]]).getMaxSeats() < 1) {
        siteIndex = idx;
        break;
      }
    }
    // The tree line starts just under the title icon.
    int lineStartY = leftMargin + listIconSize;
    int lineEndY;
    // When that row is followed by other visible rows, the line ends near the middle of its box:
    // with top 22, boxY 6, leftMargin 2, icon 18, rowHeight 22, siteIndex 4 and scrollOffset 0
    // this is 22+6+5-2-18+5*22+5 = 128.
    if (siteIndex > -1 && lastVisible > siteIndex) {
      // 当前有效项目的绘制Y坐标，修正最后项目图块中线
      lineEndY = top + boxY + 5 - leftMargin - listIconSize + 
                 (siteIndex - this.scrollOffset + 1) * rowHeight + 5;
    } else {
      // Otherwise the line ends by the last visible row's box.
      lineEndY = top + boxY + 5 - leftMargin - listIconSize + 
                 (lastVisible - this.scrollOffset + 1) * rowHeight + 5;
      // More rows lie below the screen, so the line runs down to the bar to show the tree goes on.
      if (lastVisible < labels.length - 1) {
        // 修正线迄点
        lineEndY = screenHeight - barHeight;
      }
    }
    // 首先绘制树枝
    graphics.setColor(0xffffff);
    // Tree lines are dotted; the stroke is set back to solid at the end of the method.
    graphics.setStrokeStyle(Graphics.DOTTED);
    graphics.drawLine(lineX, lineStartY,
                      lineX, lineEndY);
    Object item;
    // Only rows scrollOffset through lastVisible are drawn, top advancing by rowHeight per row.
    for (int i = this.scrollOffset; i <= lastVisible; i++) {
      // -1 marks a placeholder row, which has no list item and takes the plain-text branch.
      if (itemIndexes[i] >= 0) {
        item = listItems[itemIndexes[i]];
      } else {
        item = null;
      }
      graphics.setColor(0xffffff);
      // A site row draws its highlight, a box with a horizontal bar, a vertical bar when
      // isLoggedIn is true, a stub to the icon, icon cell 1 and the label.
      if (item != null && item instanceof SessionData) {
        // 是分站，绘制不同样式
        if (i == this.cursorIndex) {
          // 绘制光标
          graphics.setColor(0x2E5AAD);
          // The highlight starts at boxX + 2 * boxSize, where the icon begins, and stops at the
          // scrollbar.
          graphics.fillRect(boxX + boxSize + boxSize, top,
              screenWidth - (boxX + boxSize + boxSize) - scrollbarWidth, rowHeight);
          graphics.setColor(0xffffff);
        }
        // 绘制图块外框
        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.drawRect(boxX, top + boxY, boxSize, boxSize);
        // 绘制水平线
        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.drawLine(boxX, top + boxY + halfGap,
                          boxX + boxSize, top + boxY + halfGap);
        // Only expanded sites get the vertical stroke, so open and closed boxes look different.
        if (((SessionData)item).isLoggedIn()) {
          // 绘制垂直线
          graphics.setColor(0x527FD1);
          graphics.setStrokeStyle(Graphics.SOLID);
          graphics.drawLine(boxX + halfGap, top + boxY,
                            boxX + halfGap, top + boxY + boxSize);
          graphics.setColor(0xffffff);
          graphics.setStrokeStyle(Graphics.DOTTED);
        }
        // 绘制水平最右边线
        graphics.drawLine(boxX + boxSize, top + boxY + halfGap,
                          boxX + boxSize + boxSize, top + boxY + halfGap);
        // 绘制图标
        if (iconImage != null) {
          // Cell 1 of the strip is the site icon.
          graphics.drawRegion(iconImage, listIconSize * 1, 0, listIconSize, listIconSize,
                              Sprite.TRANS_NONE, boxX + boxSize + boxSize,
                              top + iconY, Graphics.LEFT | Graphics.TOP);
        }
        // 绘制项目文字
        graphics.setColor(0);
        graphics.drawString(labels[i], boxX + boxSize + boxSize + listIconSize, top + textY,
                            Graphics.LEFT | Graphics.TOP);
      } else if (item != null) {
        // 房间列表项目
        RoomInfo room = (RoomInfo)item;
        // textX is a field shared by every row; it is saved here and restored at the end of this
        // branch so the indent change below does not carry over to later rows.
        int savedTextX = textX;
        // Rooms with getMaxSeats below 1 are drawn at the tree line instead of indented under a
        // site.
        if (room.getMaxSeats() < 1) {
          // 在线列表
          textX = lineX;
        }
        if (i == this.cursorIndex) {
          // 绘制光标
          graphics.setColor(0x2E5AAD);
          // The room highlight starts at the connector's right end.
          graphics.fillRect(textX + boxSize, top,
              screenWidth - (textX + boxSize) - scrollbarWidth, rowHeight);
          graphics.setColor(0xffffff);
        }
        // 绘制分站与房间之间挂接线
        graphics.drawLine(textX, top + boxY + halfGap,
            textX + boxSize, top + boxY + halfGap);
        // For a room under a site, a vertical connector runs from the row top to the row middle,
        // or to the row bottom when the next row is also a room, so consecutive rooms join into
        // one line.
        if (room.getMaxSeats() > 0) {
          int iconIndex = top + rowHeight / 2;
          // 房间属于分站，绘制纵线
          if (itemIndexes.length > i + 1 && itemIndexes[i + 1] >= 0) {
            if (listItems[itemIndexes[i + 1]] instanceof RoomInfo) {
              iconIndex = top + rowHeight;
            }
          }
          // 中线到下边线
          graphics.drawLine(textX, top, textX, iconIndex);
        } else if (room.getMaxSeats() < 1 && i == itemIndexes.length - 1) {
          graphics.setColor(0x527FD1);
          // Stroke style 0 is Graphics.SOLID; this solid lower half-line is drawn only when the
          // last row is a room with getMaxSeats below 1.
          graphics.setStrokeStyle(0);
          graphics.drawLine(textX, top + rowHeight / 2, textX, top + rowHeight);
        }
        // Cell 2 is the usual room icon. Cell 3 is chosen when getPlayerCount exceeds 50 and
        // getCapacity is at least getPlayerCount - 50; with the demo count of 500, a capacity of
        // 450 or more picks cell 3.
        int iconIndex = 2;
        if (room.getCapacity() >= room.getPlayerCount() - 50 && room.getPlayerCount() > 50) {
          // 接近饱和
          iconIndex = 3;
        }
        // 绘制图标
        if (iconImage != null) {
          graphics.drawRegion(iconImage, listIconSize * iconIndex, 0, listIconSize, listIconSize,
                              Sprite.TRANS_NONE, textX + boxSize,
                              top + iconY, Graphics.LEFT | Graphics.TOP);
        }
        // 绘制项目文字
        graphics.setColor(0);
        graphics.drawString(labels[i], textX + boxSize + listIconSize, top + textY,
                            Graphics.LEFT | Graphics.TOP);
        // Restores the shared indent saved above.
        textX = savedTextX;
      } else {
        // Placeholder rows draw just the label at textX + boxSize, with no icon or connector.
        if (i == this.cursorIndex) {
          // 绘制光标
          graphics.setColor(0x2E5AAD);
          graphics.fillRect(textX + boxSize, top,
            screenWidth - (textX + boxSize + listIconSize) - scrollbarWidth, rowHeight);
        }
        // 绘制项目文字
        graphics.setColor(0);
        graphics.drawString(labels[i], textX + boxSize, top + textY,
                            Graphics.LEFT | Graphics.TOP);
      }
      top += rowHeight;
    }
    // Leaves the stroke solid for whatever draws after this method.
    graphics.setStrokeStyle(Graphics.SOLID);
  }

  /**
   * 软键菜单选择
   * @param action int
   */
  protected void onMenuAction(int action) {
    // Codes are the ones showSiteMenu gives addMenuItem; 48, 19 and 33 have no case here, so they
    // only cause the repaint below.
    switch (action) {
    case 25 : // 进入房间
      // 25 serves both the site and the room menu entry; enterRoom chooses by the selected item's
      // type.
      enterRoom();
      break;
    case 18 : // 返回登陆界面
      // Here the list is cleared before disconnecting; the -7 key path disconnects first. Both end
      // on the login screen with currentScreenId 0.
      clearList();
      // 关闭网络连接
      MainMidlet.networkManager.disconnect();
      // 关闭TCP连接
      MainMidlet.messageReceiver.shutdown();
      // 切换到登陆界面
      Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.loginScreen);
      // 指向登陆界面
      MainMidlet.currentScreenId = 0;
      break;
    case 24 : // 修改资料
      // 创建修改资料界面
      final ChangeAccountScreen changeAccountScreen = new ChangeAccountScreen();
      // 切换到修改资料界面
      Display.getDisplay(MainMidlet.instance).setCurrent(changeAccountScreen);
      break;
    case 32 : // 刷新服务器列表
      showSystemMessage("重新获取站点列表中...");
      // setSites and addRooms both clear this message with showSystemMessage(null).
      MainMidlet.networkManager.sendQueryMap();
      break;
    }
    this.repaint();
  }
  
  /**
   * 处理按键操作
   * @param keyCode int
   */
  protected void onUnhandledKey(int keyCode) {
    // Each code is compared directly: -5 enters, -4 expands, -3 collapses, -6 opens the menu and
    // -7 returns to the login screen.
    if (keyCode == -5) {
      enterRoom();
    } else if (keyCode == -4) {
      // 检验当前列表
      if (this.getTotalItems() < 1 || itemIndexes[cursorIndex] < 0) {
        // Guards an empty list and placeholder rows before listItems is indexed.
        return;
      }
      // 展开分站
      Object item = listItems[itemIndexes[cursorIndex]];
      // 房间不能展开
      if (item instanceof RoomInfo) {
        return;
      }
      SessionData site = (SessionData)item;
      // Already expanded: this key does nothing, while activateSite would collapse it.
      if (site.isLoggedIn()) {
        return;
      }
      activateSite(site);
      // When the site is the last visible row, scrolls one step so the rows opening under it can
      // come into view.
      if (cursorIndex == lastVisible) {
        // 光标在最后可见项时向下滚动
        this.scrollDown();
      }
    } else if (keyCode == -3) {
      // 检验当前列表
      if (this.getTotalItems() < 1 || itemIndexes[cursorIndex] < 0) {
        return;
      }
      // 收起分站
      Object item = listItems[itemIndexes[cursorIndex]];
      // 不是分站，不允许
      if (item instanceof RoomInfo) {
        return;
      }
      SessionData site = (SessionData)item;
      if (!site.isLoggedIn()) {
        return;
      }
      // Collapsing only clears the flag; the rooms stay in listItems and rebuildList gives them no
      // rows.
      site.setLoggedIn(false);
      rebuildList();
    } else if (keyCode == -6) {
      showSiteMenu();
    } else if (keyCode == -7) {
      // 返回登陆界面
      // 关闭网络连接
      MainMidlet.networkManager.disconnect();
      // 关闭TCP连接
      MainMidlet.messageReceiver.shutdown();
      clearList();
      // 切换到登陆界面
      Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.loginScreen);
      // 指向登陆界面
      MainMidlet.currentScreenId = 0;
    }
  }

  /**
   * 展开或收起分站，未获取房间列表时请求房间列表
   * @param site 分站
   */
  private void activateSite(SessionData site) {
    // A second activation of an open site closes it.
    if (site.isLoggedIn()) {
      site.setLoggedIn(false);
      rebuildList();
      return;
    }
    // Taken when the site has no rooms or its first room has no name, meaning only a placeholder;
    // the else branch is a site with named rooms, which just needs opening.
    if (site.getServers() == null || site.getServers().length < 1 || 
       site.getServers()[0].getName() == null) {
      // A placeholder already exists, so the site is reopened without adding another.
      if (site.getServers() != null && site.getServers().length >= 1) {
        // 已经有房间列表，则展开效果
        site.setLoggedIn(true);
        rebuildList();
      } else {
        // 没有房间列表，创建占位的房间项目
        RoomInfo[] rooms = new RoomInfo[1];
        rooms[0] = new RoomInfo();
        rooms[0].setOwner(site);
        rooms[0].setMaxSeats(site.getState());
        site.setLoggedIn(true);
        // addRooms inserts it right after the site and stores it as the site's servers, so the
        // real room list later replaces exactly this one entry.
        addRooms(rooms);
      }
      if (cursorIndex == lastVisible) {
        // 光标在最后可见项时向下滚动
        this.scrollDown();
      }
      // 请求分站房间列表
      if (MainMidlet.networkManager.isConnected()) {
        // Both loops are switched on before sending; setSites and addRooms switch them off again
        // when data arrives.
        MainMidlet.networkManager.setRunning(true);
        MainMidlet.messageReceiver.setRunning(true);
        MainMidlet.networkManager.sendActionCode(site.getState());
      } else {
        // 设置等待登陆分站
        MainMidlet.loginScreen.stateCode = 1;
        selectedSiteId = site.getState();
        MainMidlet.networkManager.sendQueryMap();
      }
    } else {
      if (cursorIndex == lastVisible) {
        // 光标在最后可见项时向下滚动
        this.scrollDown();
      }
      // 已经有房间列表，则展开效果
      site.setLoggedIn(true);
      rebuildList();
    }
    // 刷新画面
    this.repaint();
  }

  /**
   * 进入房间
   */
  private void enterRoom() {
    // 检验当前列表
    if (this.getTotalItems() < 1 || itemIndexes[cursorIndex] < 0) {
      return;
    }
    Object item2 = listItems[itemIndexes[cursorIndex]];
    // 选中分站则展开
    if (item2 instanceof SessionData) {
      // A site is opened or closed instead of entered.
      activateSite((SessionData)item2);
      return;
    }
    // 已经选择了房间
    RoomInfo room = (RoomInfo)item2;
    // Static, so the chosen room is shared across instances and with other screens.
    RoomListCanvas.selectedRoom = room;
    MessageScreen.show("登陆服务器",
                       "请稍候，正在连接游戏房间服务器...",
                       (Displayable) MainMidlet.roomListScreen, (byte) 2, 6, 4);
    // Demo mode skips the network: the room screen is filled from this RoomInfo and shown at once.
    if (MainMidlet.demoMode) {
      MainMidlet.roomScreen.applyRoomInfo(room);
      MainMidlet.roomScreen.refreshView();
      Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomScreen);
      return;
    }
    MainMidlet.networkManager.setServer(room.getPassword(), room.getViewerCount());
    // Waits 200 ms after setServer before the receiver and sender are started.
    Utils.sleepMillis(200L);
    MainMidlet.messageReceiver.setRunning(true);
    MainMidlet.networkManager.setRunning(true);
    // Sends the login screen's getGameId and getPassword together with the chosen room.
    MainMidlet.networkManager.sendRoleInfo(MainMidlet.loginScreen.getGameId(),
                                    MainMidlet.loginScreen.getPassword(), room);
    System.gc();
  }

  /**
   * 显示此项目的软键菜单
   */
  private void showSiteMenu() {
    // The menu is rebuilt each time so its first entry matches the selected row.
    this.resetMenu();
    // A site row gets 展开站点 and a named room gets 进入房间, both as action 25; placeholders and
    // nameless rooms get neither. listItems must be non-null here, as its length is read.
    if (listItems.length > 0 && itemIndexes[cursorIndex] >= 0
        && listItems[itemIndexes[cursorIndex]] instanceof SessionData) {
      this.addMenuItem("展开站点", 25, true);
    } else if (listItems.length > 0 && itemIndexes[cursorIndex] >= 0
        && listItems[itemIndexes[cursorIndex]] instanceof RoomInfo) {
      if (((RoomInfo)listItems[itemIndexes[cursorIndex]]).getName() != null) {
        this.addMenuItem("进入房间", 25, true);
      }
    }
    // The remaining entries are added whatever row is selected.
    this.addMenuItem("刷新列表", 32, false);
    this.addMenuItem("修改资料", 24, false);
    this.addMenuItem("系统信息", 48, false);
    this.addMenuItem("帮助", 19, false);
    this.addMenuItem("退出", 33, false);
    this.showMenu(0, screenHeight - barHeight);
  }
  
  /**
   * 设置分站列表
   * @param sites SessionData[]
   */
  public void setSites(SessionData[] sites) {
    // Clears the status message and stops both network loops first, even when the array turns out
    // empty.
    showSystemMessage(null);
    MainMidlet.networkManager.setRunning(false);
    MainMidlet.messageReceiver.setRunning(false);
    // Empty input leaves the current list untouched.
    if (sites == null || sites.length < 1) {
      return;
    }
    // 列表中已有分站或分站房间时整体替换，否则追加在后面
    boolean replaceAll = true;
    // The sites are appended only when the list holds nothing but rooms with getMaxSeats below 1;
    // any site, or any room with getMaxSeats above 0, makes the new array replace everything, as
    // does a null or empty list.
    if (listItems != null && listItems.length > 0) {
      replaceAll = false;
      for (int i = 0; i < listItems.length; i++) {
        if (listItems[i] instanceof SessionData) {
          replaceAll = true;
          break;
        } else if (((RoomInfo)listItems[i]).getMaxSeats() > 0) {
          replaceAll = true;
          break;
        }
      }
    }
    if (replaceAll) {
      // 替换为新的分站列表
      listItems = sites;
      // listItems now refers to the caller's array itself.
      rebuildList();
      return;
    }
    if (listItems == null) {
      listItems = new Object[0];
    }
    // Sites go after the existing rooms: 3 rooms plus 10 sites give a 13-slot array.
    Object[] temp = new Object[listItems.length + sites.length];
    System.arraycopy(listItems, 0, temp, 0, listItems.length);
    System.arraycopy(sites, 0, temp, listItems.length, sites.length);
    listItems = temp;
    // 重新组织列表
    rebuildList();
  }

  /**
   * 更新房间列表
   * @param rooms RoomInfo[]
   */
  public void addRooms(RoomInfo[] rooms) {
    // Same start as setSites: message cleared and both loops stopped before the input is checked.
    showSystemMessage(null);
    MainMidlet.networkManager.setRunning(false);
    MainMidlet.messageReceiver.setRunning(false);
    if (rooms == null || rooms.length < 1) {
      return;
    }
    // 列表中没有分站和分站房间时整体替换
    boolean replaceAll = true;
    // The mirror of setSites: the rooms replace the list only when it holds no site and no room
    // with getMaxSeats above 0, or is null or empty.
    if (listItems != null && listItems.length > 0) {
      for (int i = 0; i < listItems.length; i++) {
        if (listItems[i] instanceof SessionData) {
          replaceAll = false;
          break;
        } else if (((RoomInfo)listItems[i]).getMaxSeats() > 0) {
          replaceAll = false;
          break;
        }
      }
    }
    if (replaceAll) {
      listItems = rooms;
      rebuildList();
      return;
    } else {
      if (listItems == null) {
        listItems = new Object[0];
      }
      // The first room's getMaxSeats picks the path and is taken as the owning site's getState for
      // the whole batch; below 1 the batch is appended at the end.
      if (rooms[0].getMaxSeats() >= 1) {
        // 是添加分站下的房间列表
        int itemCount = 0;
        // First pass finds the site with that getState, counts its current rooms so their slots
        // can be dropped, and clears its servers.
        for (int i = 0; i < listItems.length; i++) {
          if (listItems[i] instanceof RoomInfo) {
            continue;
          }
          SessionData site = (SessionData)listItems[i];
          if (site.getState() == rooms[0].getMaxSeats()) {
            // 相同Id的分站已经存在，删除并替换掉
            if (site.getServers() != null) {
              // itemCount stays 0 when the site had no rooms. If no site matches, the second loop
              // finds none and listItems is not replaced.
              itemCount = site.getServers().length;
            }
            site.setServers((RoomInfo[])null);
            break;
          }
        }
        // 替换该分站下的房间列表
        Object[] temp = new Object[listItems.length - itemCount + rooms.length];
        for (int i = 0; i < listItems.length; i++) {
          if (listItems[i] instanceof RoomInfo) {
            continue;
          }
          SessionData site = (SessionData)listItems[i];
          if (site.getState() == rooms[0].getMaxSeats()) {
            // Links each room to the site and totals getCapacity into setServerIndex; rebuildList
            // shows that total after the site name as [N人].
            int seatTotal = 0;
            for (int j = 0; j < rooms.length; j++) {
              rooms[j].setOwner(site);
              seatTotal += rooms[j].getCapacity();
            }
            site.setServers(rooms);
            site.setServerIndex(seatTotal);
            // Copies items up to and including the site, then the new rooms right after it.
            System.arraycopy(listItems, 0, temp, 0, i + 1);
            System.arraycopy(rooms, 0, temp, i + 1, rooms.length);
            // Copies the entries after the site's old rooms, which are assumed to sit right after
            // the site. For example, with 8 items, the site at i=2 with 3 old rooms and 5 new
            // rooms, temp has 10 slots: listItems[0..2], then rooms at 3..7, then listItems[6..7] at
            // 8..9.
            System.arraycopy(listItems, i + itemCount + 1, temp,
                             i + 1 + rooms.length,
                             temp.length - i - 1 - rooms.length);
            listItems = temp;
            break;
          }
        }
      } else {
        // 追加房间
        Object[] temp = new Object[listItems.length + rooms.length];
        // Append path: existing items first, then the batch in order.
        if (listItems.length > 0) {
          System.arraycopy(listItems, 0, temp, 0, listItems.length);
        }
        for (int i = 0; i < rooms.length; i++) {
          temp[i + listItems.length] = rooms[i];
        }
        listItems = temp;
      }
    }
    // 重新组织列表
    rebuildList();
  }

  /**
   * 重新构建项目列表
   */
  private void rebuildList() {
    // Walks listItems once, adding one label and one listItems index per shown row, so the two
    // Vectors always have the same length.
    Vector sample = new Vector(listItems.length);
    Vector indexes = new Vector(listItems.length);
    String name;
    for (int i = 0; i < listItems.length; i++) {
      if (listItems[i] instanceof SessionData) {
        SessionData site = (SessionData)listItems[i];
        // The [N人] total is added only when the site has a named first room, so a site with only a
        // placeholder shows just its name.
        name = site.getAccountName();
        if (site.getServers() != null && site.getServers().length > 0 &&
                                         site.getServers()[0].getName() != null) {
          name += "[" + site.getServerIndex() + "人]";
        }
        sample.addElement(name);
        indexes.addElement(new Integer(i));
      } else {
        RoomInfo room = (RoomInfo)listItems[i];
        SessionData site = room.getOwner();
        // Rooms with no owner always get a row; owned rooms only while the owner is open. Hidden
        // rooms get no row, which is why row positions and listItems positions differ.
        if (site == null || site.isLoggedIn()) {
          // 分站展开后才会显示下级列表
          if (room.getName() != null) {
            // Capacity in brackets, then the name, for example [120人]模拟房间1.
            sample.addElement("[" + room.getCapacity() + "人]" + room.getName());
            indexes.addElement(new Integer(i));
          } else {
            // 房间名没被设置，以"获取房间列表中..."代替
            sample.addElement("获取房间列表中...");
            // -1 marks a placeholder row with no listItems entry. Every reader checks itemIndexes[x]
            // >= 0 before indexing listItems.
            indexes.addElement(new Integer( -1));
          }
        }
      }
    }
    labels = new String[sample.size()];
    itemIndexes = new int[indexes.size()];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = (String)sample.elementAt(i);
    }
    for (int i = 0; i < itemIndexes.length; i++) {
      itemIndexes[i] = ( (Integer)indexes.elementAt(i)).intValue();
    }
    // 重新设置界面
    int offset = this.scrollOffset, cursor = this.cursorIndex;
    this.setTotalItems(labels.length);
    this.setScrollPosition(offset, cursor);
    this.repaint();
  }

  /**
   * 加载演示数据
   */
  public void loadDemoData() {
    // Clearing first makes listItems null, so setSites replaces instead of appending.
    clearList();
    Random random = new Random();
    SessionData[] sites = new SessionData[10];
    for (int i =0; i < 10; i++) {
      SessionData site = new SessionData();
      site.setAccountName("模拟分站点" + (i + 1));
      // States 1 to 10 are the keys addRooms matches against each batch's getMaxSeats.
      site.setState(i + 1);
      sites[i] = site;
    }
    // setSites keeps this array itself, so sites[i] below are the same objects that sit in the
    // list.
    setSites(sites);
    for (int i = 0; i < 10; i++) {
      RoomInfo[] rooms = new RoomInfo[5];
      for (int j = 0; j < 5; j++) {
        RoomInfo room = new RoomInfo();
        room.setName("模拟房间" + (j + 1));
        room.setPlayerCount(500);
        // A random capacity from 0 to 499, so rooms at 450 or more draw icon cell 3.
        room.setCapacity((short)Math.abs(random.nextInt() % 500));
        room.setRoomNumber(200);
        // getMaxSeats i + 1 ties this batch to the site with state i + 1.
        room.setMaxSeats(i + 1);
        room.setOwner(sites[i]);
        rooms[j] = room;
      }
      // Each call inserts five rooms after their site; rebuildList hides them while that site's
      // isLoggedIn is false.
      addRooms(rooms);
    }
  }
}
