package com.valsaren.j2me;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start menu screen with login options, help and an about page.
 */
public class StartMenuScreen extends BaseCanvas {
    /** Artwork drawn for the big menu button. */
    private Image menuImage;

    /** Path of the backing menu image. */
    public static String MENU_IMAGE_PATH = "image/menu.png";

    /** Number of entries listed on the start menu. */
    public static int menuItemCount = 6;

    /** Vertical spacing between the about lines. */
    private final int itemSpacing = 10;

    /** Whether the "about" overlay is currently visible. */
    private boolean showingAbout = false;

    /**
     * Creates the menu, loads its artwork and the help text.
     */
    public StartMenuScreen() {
        super.setBarVisible(false);
        super.setAutoScroll(false);

        // Counts the offline entry that buildMenu adds when hasSinglePlayer is set. showMenu
        // divides the artwork height by this count.
        if (MainMidlet.hasSinglePlayer) {
            ++menuItemCount;
        }

        try {
            // On failure menuImage stays null and the screen uses the base class's text menu.
            // Errors are caught separately from exceptions.
            menuImage = Utils.loadImageFromStream(getClass()
                    .getResourceAsStream(MENU_IMAGE_PATH));
        } catch (Exception e) {
            Utils.reportExceptionWithContext("StartMenuScreen init", e);
        } catch (Error e) {
            Utils.reportFatalError("StartMenuScreen init", e);
        }

        buildMenu();

        // The help text is loaded once and kept in MainMidlet.helpLines. A failed load leaves it
        // null, so the next construction tries again.
        if (MainMidlet.helpLines != null) {
            return;
        }

        try {
            // Only the first 5120 bytes of help.txt are read, in a single read call. The text is
            // then wrapped to the screen width minus the scrollbar.
            byte[] helpContent = new byte[5120];

            int read = new DataInputStream(MainMidlet.instance.getClass().
                    getResourceAsStream(
                    "help.txt")).read(helpContent);

            MainMidlet.helpLines = Utils.wrapText(new String(
                    helpContent, 0, read, "UTF-8"),
                    BaseCanvas.font, BaseCanvas.screenWidth -
                    BaseCanvas.scrollbarWidth);

            helpContent = null;
        } catch (Exception ex) {
        }
    }
    /**
     * Entry order must match the rows of menu.png, because selectedIndex picks the highlighted row
     * from the image. The action ids are matched in onMenuAction.
     */
    protected void buildMenu() {
        if (menuImage != null) {
            digitKeysEnabled = false;
        }

        resetPersistentMenu();
        addMenuItem("自动登陆", 80, true);
        addMenuItem("手机帐号登陆", 82, false);
        addMenuItem("示例帐号登陆", 81, false);
        // When present, the offline entry shifts every later row down by one.
        if (MainMidlet.hasSinglePlayer) {
            addMenuItem("单机模式", 83, false);
        }
        addMenuItem("帮助", 84, false);
        addMenuItem("关于", 85, false);
        addMenuItem("退出", 33, false);
        showMenu(0, 0);
    }

    /**
     * Ignores drag events; the menu system handles pointer interaction.
     *
     * @param x Pointer X coordinate.
     * @param y Pointer Y coordinate.
     */
    protected void onEmptyAreaDragged(int x, int y) {
    }

    /**
     * Ignores press events; selection occurs on release.
     *
     * @param x Pointer X coordinate.
     * @param y Pointer Y coordinate.
     */
    protected void onEmptyAreaPressed(int x, int y) {
    }

    /**
     * Clears the about overlay when the player touches the background.
     *
     * @param x Pointer X coordinate.
     * @param y Pointer Y coordinate.
     */
    protected void onEmptyAreaReleased(int x, int y) {
        // A touch only dismisses the about overlay.
        if (!showingAbout) {
            return;
        }

        buildMenu();
        showingAbout = false;
        repaint();
    }

    /**
     * No-op in this screen.
     *
     * @param skipReinit Ignored.
     */
    protected void onShow(int skipReinit) {
    }

    /**
     * No-op in this screen.
     *
     * @param button Identifier of the pressed button.
     */
    protected void onButtonPressed(int button) {
    }

    /**
     * Performs the action of the selected menu entry.
     *
     * @param action Menu notification identifier.
     */
    protected void onMenuAction(int action) {
        // Menu actions are ignored while a message is pending.
        if (MainMidlet.pendingMessage != null) {
            return;
        }

        switch (action) {

            // Leaving for login drops this screen's images.
            case 80:
                MainMidlet.loginScreen.tryLogin();
                releaseResources();
                return;
            case 81: {
                Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.loginScreen);
                releaseResources();

                return;
            }
            case 82:
                // The menu is rebuilt so it shows again after the message.
                this.showSystemMessage("暂不支持手机帐户登陆。");
                buildMenu();
                break;
            case 83: {
                MainMidlet.demoMode = true;
                MainMidlet.tableCanvas.startOffline();
                releaseResources();

                break;
            }

            case 84:
                showHomeScreen();
                buildMenu();
                break;
            case 85:
                showAbout();
                break;

        }
    }

    protected void showAbout(){
         showingAbout = true;
         repaint();
    }

    /**
     * Handles stray key presses when the about overlay is active.
     *
     * @param keyCode Pressed key code.
     */
    protected void onUnhandledKey(int keyCode) {
        if (!showingAbout) {
            return;
        }

        buildMenu();
        showingAbout = false;
        repaint();
    }

    /**
     * Calculates the coordinates for each menu entry and requests a repaint.
     *
     * @param startX Passed to the base implementation.
     * @param startY Passed to the base implementation.
     */
    protected void showMenu(int startX, int startY) {
        // With artwork, the base layout is replaced. The image holds two columns: plain on the
        // left and highlighted on the right. Example: a 280 px tall image with 7 entries gives 40
        // px rows.
        super.showMenu(startX, startY);

        if (this.menuImage == null) {
            return;
        }

        super.selectedIndex = 0;
        super.menuWidth = this.menuImage.getWidth() / 2;
        super.menuHeight = this.menuImage.getHeight();
        super.lineHeight = super.menuHeight / StartMenuScreen.menuItemCount;
        super.menuX = (BaseCanvas.screenWidth - super.menuWidth) / 2;
        super.menuY = (BaseCanvas.screenHeight - super.menuHeight) / 2;

        repaint();
    }

    /**
     * Draws either the fallback textual menu or the button sprite.
     */
    protected void drawMenu() {
        if (MainMidlet.pendingMessage != null) {
            return;
        }

        if (this.menuImage == null) {
            super.drawMenu();

            return;
        }

        super.graphics.drawRegion(menuImage, 0, 0,
                              super.menuWidth, super.menuHeight,
                              0, super.menuX, super.menuY + 2,
                              Graphics.TOP | Graphics.LEFT);
        // Overlays the selected row from the right half at the same vertical offset. The +2
        // matches the plain image drawn above.
        super.graphics.drawRegion(menuImage, super.menuWidth, super.selectedIndex * lineHeight, super.menuWidth,
                              super.lineHeight, 0,
                              super.menuX, super.menuY + 2 + super.selectedIndex * super.lineHeight,
                              Graphics.TOP | Graphics.LEFT);
    }
    protected void beforeDraw() {
        Utils.tileImage(MainMidlet.backgroundImage, super.graphics, 0, 0, screenWidth, screenHeight);
         if (MainMidlet.buttonImage != null) {
            super.graphics.drawImage(MainMidlet.buttonImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          }

        super.graphics.setColor(0xff9966);
        String message = "Ver:" + MainMidlet.authToken;
        super.graphics.drawString(message,
                screenWidth - BaseCanvas.font.stringWidth(message), 10, Graphics.TOP | Graphics.LEFT);


        if (showingAbout) {
             // Example: 5 lines at font height 16 with 10 px spacing give 80 + 40 = 120 px. On a
             // 320 px screen this starts at (320 − 120 − 50) / 2 = 75.
             int textBlockHeight = (BaseCanvas.font.getHeight() * aboutLines.length) + ((aboutLines.length - 1) * itemSpacing);

             int startY = ((screenHeight - textBlockHeight - 50) / 2);

             if (screenLevel < 3) {
                 startY = startY + 15;
             }

             super.graphics.setColor(0xffcc99);

             for (int i = 0; i < aboutLines.length; i++) {
                 int startX = (screenWidth - BaseCanvas.font.stringWidth(aboutLines[i])) / 2;

                 // Lines wider than the screen start at the left edge instead of off-screen.
                 if (startX < 0) {
                     startX = 0;
                 }

                 super.graphics.drawString(aboutLines[i], startX,
                                           startY + (i * (itemSpacing + BaseCanvas.font.getHeight())),
                                           Graphics.TOP | Graphics.LEFT);
             }

             super.graphics.setColor(0xff9966);

             String exitMessage = "按任意键返回";
             super.graphics.drawString(exitMessage,
                     (screenWidth - font.stringWidth(exitMessage)) / 2, screenHeight - 40,
                     Graphics.TOP | Graphics.LEFT);
       }
    }

    /**
     * Renders the modal message overlay on a blue background.
     */
    protected void drawMessage() {
        // Without a pending message, the base class draws as usual.
        if (MainMidlet.pendingMessage == null) {
            super.drawMessage();
            return;
        }

        super.graphics.setColor(0x5481d4);
        super.graphics.fillRect(0, 0, screenWidth, screenHeight);

        super.graphics.setColor(0x000000);

        String[] lines = Utils.wrapText(MainMidlet.pendingMessage, font, screenWidth);
        // The wrapped lines are centered vertically as one block.
        int startY = ((screenHeight - (lines.length * fontHeight)) / 2);

        for (int i = 0; i < lines.length; i++) {
            super.graphics.drawString(lines[i],
                                  0,
                                  startY,
                                  Graphics.TOP | Graphics.LEFT);

            startY += fontHeight;
        }
    }

    /**
     * Drops the menu artwork and shared start images and requests garbage
     * collection.
     */
    protected void releaseResources() {
         // Also clears shared MainMidlet images; beforeDraw checks buttonImage before drawing it.
         menuImage = null;
         MainMidlet.buttonImage = null;
         MainMidlet.startMenu = null;
         System.gc();
    }

    /** Text displayed on the about overlay. */
    private static final String[] aboutLines = {
            "示例联网手机游戏",
            "http://3g.portal.example",
            "客服电话：(0000)00000000",
            "支持邮箱：support@portal.example",
            "版权所有：示例公司"
    };
}
