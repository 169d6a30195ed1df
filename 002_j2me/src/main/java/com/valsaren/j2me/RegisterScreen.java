/*
 * Runs the new-account form as a canvas. beforeDraw lays out and paints the account name,
 * password, two gender choices and the avatar, and stores each row's tap zone in hitAreas for
 * onEmptyAreaPressed to read. Keys and taps move menuIndex across the five items. showEditor then
 * opens a TextBox for the name or password, sets the gender, or opens a TileSelectCanvas for the
 * avatar, and commandAction copies the TextBox text back into the field picked by menuIndex.
 * submitRegistration checks lengths, shows a wait message, starts the network workers and sends
 * the name, password and gender.
 */
package com.valsaren.j2me;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Provides the registration flow for new accounts.
 */
public class RegisterScreen extends BaseCanvas implements CommandListener, AvatarListener {
    /** Input form used while collecting user data. */
    private TextBox inputBox;

    /** Chosen account name. */
    private String userName;

    /** Chosen password. */
    private String password;

    /** Reset to 0 once a user name has been entered. */
    private int pendingState;

    /** Character gender (1 male, 2 female). */
    private byte gender;

    /** Unused. */
    protected String extraText;

    /** Unused. */
    protected String extraLabel;

    /** Unused. */
    protected short extraFlags;

    /** Avatar selected by the player. */
    public short avatarId;

    /** Image representing the current avatar. */
    private Image avatarImage;

    /** Cached copy of the UI icon sheet. */
    private Image iconSheet;

    /** Width/height of the gender icons. */
    private int sheetIconSize;

    /** Top margin of the title. */
    private static final int GUIDE_GAP = 10;

    /** Horizontal text inset. */
    private static final int LABEL_INSET = 5;

    /** Additional gap between input fields. */
    private static final int FIELD_GAP = 10;

    /** Gap between a field and its focus frame. */
    private static final int BORDER_WIDTH = 2;

    /** Currently focused field inside the form. */
    private int menuIndex;

    /** Number of logical menu items (input fields + controls). */
    private static final int MENU_ITEM_COUNT = 5;

    /** Tappable zones for each menu entry (top, bottom, left, right). */
    private int[][] hitAreas;

    /**
     * Initializes the form with default inputs and loads localized assets.
     */
    public RegisterScreen() {
        userName = "";
        password = "";
        menuIndex = 0;
        gender = 1;
        // One row per menu item, each holding top, bottom, left and right. Rows 0, 1 and 4 never
        // get left or right set, so those stay 0 and match on y alone in onEmptyAreaPressed.
        hitAreas = new int[MENU_ITEM_COUNT][4];

        // Both branches cut one iconSize square from the top row of RoomCanvas.faceImage. The full
        // version takes column avatarId0, so x = 0; the simplified one picks by gender, which has
        // just been set to 1, so x is also 0 here.
        if (!MainMidlet.simplifiedVersion) {
            short avatarId0=0;
            avatarImage = Image.createImage(RoomCanvas.faceImage,
                    avatarId0 * iconSize, 0, iconSize, iconSize, 0);
        } else {
            avatarImage = Image.createImage(RoomCanvas.faceImage,
                    (gender == 1) ? 0 : iconSize, 0, iconSize, iconSize, 0);
        }

        try {
            iconSheet = Utils.loadImage(RegisterScreen.imagePath + "ui" + ".png");
            // Each icon on the sheet is a square as tall as the sheet. beforeDraw reads the gender
            // icons at columns 2 and 3. If loading fails, the error is only reported, iconSheet
            // stays null and sheetIconSize stays 0.
            sheetIconSize = iconSheet.getHeight();
        } catch (Exception ex) {
            Utils.reportException(ex);
        }

        // Indices 1 and 9 are the values onButtonPressed checks before acting on the soft buttons.
        super.setLeftButtonIndex(1);

        super.setRightButtonIndex(9);
    }

    /**
     * Allows external screens to preselect an avatar.
     *
     * @param avatar The avatar bitmap.
     * @param avatarId The avatar identifier.
     */
    public void setAvatar(Image avatar, short avatarId) {
        // Implements AvatarListener; showEditor passes this screen to a TileSelectCanvas as its
        // view. The new image appears on the next beforeDraw, since nothing here requests a
        // repaint.
        this.avatarImage = avatar;
        this.avatarId = avatarId;
    }

    /**
     * Receives notifications back from the {@link TextBox} dialogs.
     *
     * @param c Command triggered by the MIDP runtime.
     * @param d Displayable that hosted the command.
     */
    public void commandAction(Command c, Displayable d) {
        // The form is shown again before the command type is checked, so both OK and Cancel close
        // the TextBox; Cancel then leaves the stored values unchanged.
        Display.getDisplay(MainMidlet.instance).setCurrent(this);

        if (c.getCommandType() == Command.CANCEL) {
            return;
        }

        // menuIndex still holds the item that opened the box, because showEditor only builds a
        // TextBox for items 0 and 1 and does not change focus.
        switch (menuIndex) {
            case 0: {
                userName = inputBox.getString();
                if ((userName != null) && (userName.length() > 0)) {
                    pendingState = 0;
                }

                break;
            }
            case 1: {
                password = inputBox.getString();

                break;
            }

            case 2: {
                password = inputBox.getString();
                break;
            }

            case 3: {
                password = inputBox.getString();

                break;
            }

            case 4:
                break;
        }
    }

    /**
     * Sends the collected registration data to the server after basic
     * client-side validation.
     */
    public void submitRegistration() {
        // Checks run in order and a later failure overwrites an earlier message, so only the last
        // one that applies is shown.
        String validationMessage = null;

        if ((userName.length() < 1) || (password.length() < 1)) {
            validationMessage = "请填写您要注册的游戏帐户名和初始密码。";
        }

        try {
            // Limits are in bytes. The name is measured as UTF-8, where each CJK character takes 3
            // bytes, so 16 such characters give 48 and pass while 17 give 51 and fail. The
            // password uses the platform default encoding and may be at most 16 bytes.
            if ((userName != null) && (password != null) &&
                    ((userName.getBytes("UTF-8").length > 48)
                            || (password.getBytes().length > 16))) {
                validationMessage = "帐户名或者密码长度超出范围，请重新输入。";
            }
        } catch (Exception e) {
            // getBytes throws for an unsupported encoding name, so handsets without UTF-8 land
            // here.
            validationMessage = "您的手机可能不支持UTF8编码，请使用字母数字用户名。";
        }

        // On any failure the error box returns to the shared registerScreen and nothing is sent.
        if (validationMessage != null) {
            MessageScreen.show("填写错误",
                    validationMessage, (Displayable) MainMidlet.registerScreen, (byte) 1,
                    0, 3);

            return;
        }

        // The wait box is shown first. The next server is then selected, and after a 200 ms pause
        // the receiver and network manager are marked running before the command is sent.
        MessageScreen.show("登陆服务器",
                "请稍候，正在连接注册服务器...", (Displayable) MainMidlet.registerScreen, (byte) 1,
                6, 4);
        MainMidlet.networkManager.useNextServer();
        Utils.sleepMillis(200);
        MainMidlet.messageReceiver.setRunning(true);
        MainMidlet.networkManager.setRunning(true);

        // The credentials are copied so the login screen holds the newly registered name and
        // password.
        MainMidlet.loginScreen.setUserName(userName);
        MainMidlet.loginScreen.setPassword(password);

        try {
            // Sends the name, password and chosen gender plus the fixed values 0 and 255; a send
            // failure is only reported.
            MainMidlet.networkManager.sendCommand(userName, password, gender, (byte)0, (short)255);
        } catch (Exception ex) {
            Utils.reportException(ex);
        }
    }

    /**
     * Handles buttons appearing in the floating command menu.
     *
     * @param action Notification identifier.
     */
    protected void onMenuAction(int action) {
        // demoMode is cleared for every action, and only action 100 sets it again.
        MainMidlet.demoMode = false;

        switch (action) {
            // Reuses the shared registerScreen, creating it on first use.
            case 96: {
                if (MainMidlet.registerScreen == null) {
                    MainMidlet.registerScreen = new RegisterScreen();
                }

                Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.registerScreen);
                // Screen id 1 marks this screen; onButtonPressed and key -6 set it back to 0 when
                // they return to the login screen.
                MainMidlet.currentScreenId = 1;

                break;
            }

            case 100: {
                // Demo data is loaded before the room list is displayed.
                MainMidlet.demoMode = true;
                MainMidlet.roomListScreen.loadDemoData();
                Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomListScreen);

                break;
            }
            case 99:{
                try {
                    ((MIDlet) MainMidlet.instance).platformRequest("http://3g.portal.example/");

                    // The app exits only if platformRequest returns without throwing; otherwise an
                    // error box leading to the login screen is shown.
                    MainMidlet.exitApp();
                } catch (Exception ex) {
                    MessageScreen.show("系统信息",
                            "调用外部浏览器失败：" + ex.getMessage(), (Displayable) MainMidlet.loginScreen,
                            (byte) 0, 0, 3);
                }

                break;
            }
        }

        repaint();
    }

    /**
     * Handles the soft buttons: the left one returns to the login screen,
     * the right one submits the form.
     *
     * @param button Identifier of the pressed button.
     */
    protected void onButtonPressed(int button) {
        // Each soft button acts only while its index still matches the one set in the constructor.
        if (button == 1 && super.leftButtonIndex == 1) {
            Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.loginScreen);
            MainMidlet.currentScreenId = 0;
        } else if (button == 2 && super.rightButtonIndex == 9) {
            submitRegistration();
        }
    }

    /**
     * Processes directional and action keys that are not automatically mapped to
     * the menu.
     *
     * @param keyCode The pressed key.
     */
    protected void onUnhandledKey(int keyCode) {
        // raw handset key codes: -1..-4 directions, -6/-7 soft keys
        switch (keyCode) {
            case -4:
            case -2:
                // Codes -4 and -2 move focus forward with wrap-around, e.g. 4 → 0; codes -3 and -1
                // move back, e.g. 0 → 4.
                ++menuIndex;

                if (menuIndex > (MENU_ITEM_COUNT - 1)) {
                    menuIndex = 0;
                }

                repaint();

                break;

            case -3:
            case -1:
                --menuIndex;

                if (menuIndex < 0) {
                    menuIndex = MENU_ITEM_COUNT - 1;
                }

                repaint();

                break;

            // The left soft key returns to the login screen like button 1, and the right soft key
            // submits like button 2.
            case -6:
                Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.loginScreen);
                MainMidlet.currentScreenId = 0;

                break;
            case -7:
                submitRegistration();
                break;

            default:{
                // Any other key acts as select and opens the editor for the focused item.
                showEditor();
            }
        }
    }

    /**
     * Displays an input dialog or gender choice based on the current focus.
     */
    private void showEditor() {

        // menuIndex is always 0 to 4 here, because the key and tap handlers keep it in range.
        // Items 0 and 1 therefore reach the shared TextBox setup below with inputBox freshly
        // built.
        switch (menuIndex) {
            case 0:
                // The box allows at most 32 characters, and submitRegistration separately limits
                // the name to 48 UTF-8 bytes.
                inputBox = new TextBox(
                        "请输入要注册的用户名", (userName != null) ? userName : "", 32,
                        TextField.ANY);

                break;

            case 1:
                inputBox = new TextBox(
                        "请设定您的密码", (password != null) ? password : "", 16,
                        TextField.ANY);

                break;

            case 2:
                // A gender item sets the gender at once instead of opening a dialog. In the
                // simplified version the avatar follows it: column 0 for gender 1 and column
                // iconSize for gender 2.
                gender = 1;

                if (MainMidlet.simplifiedVersion) {
                    avatarImage = Image.createImage(RoomCanvas.faceImage,
                            (gender == 1) ? 0 : iconSize, 0, iconSize, iconSize, 0);
                }

                repaint();

                return;

            case 3:
                gender = 2;

                if (MainMidlet.simplifiedVersion) {
                    avatarImage = Image.createImage(RoomCanvas.faceImage,
                            (gender == 1) ? 0 : iconSize, 0, iconSize, iconSize, 0);
                }

                repaint();

                return;

            case 4:
                // The avatar picker is offered only in the full version.
                if (MainMidlet.simplifiedVersion) {
                    return;
                }

                TileSelectCanvas tileCanvas = new TileSelectCanvas();
                // The picker gets this screen as its view, which, as an AvatarListener, can take
                // the chosen image through setAvatar.
                tileCanvas.view = this;
                Display.getDisplay(MainMidlet.instance).setCurrent(tileCanvas);
                return;
        }

        // Only the name and password items get here; commandAction handles both commands and
        // restores the form.
        inputBox.addCommand(new Command("确定", Command.OK, 1));
        inputBox.addCommand(new Command("取消", Command.CANCEL, 1));
        inputBox.setCommandListener(this);
        Display.getDisplay(MainMidlet.instance).setCurrent(inputBox);
    }

    /**
     * Ignores pointer releases.
     *
     * @param x Pointer X coordinate.
     * @param y Pointer Y coordinate.
     */
    protected void onEmptyAreaReleased(int x, int y) {
    }

    /**
     * Handles pointer presses directed at the virtual form controls.
     *
     * @param lastPenX Pointer X coordinate.
     * @param lastPenY Pointer Y coordinate.
     */
    protected void onEmptyAreaPressed(int lastPenX, int lastPenY) {
        // Rows whose left and right are both below 1 (rows 0, 1 and 4) match on y alone, while
        // gender rows 2 and 3 also need x within their span; the first matching row wins. A tap on
        // the item that already has focus opens its editor, and any other tap only moves focus.
        for (int i = 0; i < MENU_ITEM_COUNT; ++i) {
            if (((hitAreas[i][2] < 1) && (hitAreas[i][3] < 1) &&
                    (lastPenY >= hitAreas[i][0]) && (lastPenY <= hitAreas[i][1])) ||
                    ((hitAreas[i][2] > 0) && (hitAreas[i][3] > 0) &&
                    (lastPenX >= hitAreas[i][2]) && (lastPenX <= hitAreas[i][3]) &&
                    (lastPenY >= hitAreas[i][0]) && (lastPenY <= hitAreas[i][1]))) {
                if (menuIndex == i) {
                    showEditor();
                }

                menuIndex = i;
                repaint();

                break;
            }
        }
    }

    /**
     * Processes pointer drag gestures (currently unused).
     *
     * @param lastPenX Pointer X coordinate.
     * @param lastPenY Pointer Y coordinate.
     */
    protected void onEmptyAreaDragged(int lastPenX, int lastPenY) {
    }

    /**
     * Draws the registration form.
     */
    protected void beforeDraw() {
        Font smallFont = Font.getDefaultFont();
        int smallFontHeight = smallFont.getHeight();

        Utils.tileImage(MainMidlet.backgroundImage, super.graphics, 0, 0,
                getWidth(), getHeight());

        super.graphics.setColor(0);

        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_LARGE);
        super.graphics.setFont(f);

        super.graphics.drawString("注册示例新帐号",
                ((BaseCanvas.screenWidth
                - f.stringWidth("注册示例新帐号")) / 2), GUIDE_GAP,
                Graphics.TOP | Graphics.LEFT);

        // Height left after the title, four field gaps, three text rows, the avatar row and the
        // bottom bar is halved to center the form vertically. E.g. height 320, title font 20,
        // small font 16, iconSize 32, bar 30 gives (290 − 40 − 48 − 32 − 30) / 2 = 70, so startY =
        // 10 + 20 + 70 = 100. A negative result is clamped to 0.
        int wholeHeight = BaseCanvas.screenHeight - GUIDE_GAP - f.getHeight();
        wholeHeight = wholeHeight - (FIELD_GAP * 4) - (smallFontHeight * 3) -
                iconSize - BaseCanvas.barHeight;

        wholeHeight = wholeHeight / 2;

        if (wholeHeight < 0) {
            wholeHeight = 0;
        }

        int startY = GUIDE_GAP + f.getHeight() + wholeHeight;
        // Values start after the longest label. The underline is at least ten digit widths, e.g.
        // 10 × 6 = 60 pixels, cut back to fit the screen.
        int valueOffset = LABEL_INSET +
                smallFont.stringWidth("游戏帐户名称：");
        int valueWidth;

        valueWidth = (smallFont.stringWidth("1") * 10);

        if (valueWidth + valueOffset > BaseCanvas.screenWidth) {
            valueWidth = BaseCanvas.screenWidth - valueOffset - LABEL_INSET;
        }

        super.graphics.setFont(smallFont);
        super.graphics.drawString("游戏帐户名称：", LABEL_INSET, startY,
                Graphics.TOP | Graphics.LEFT);
        // Each row's tap band runs from 2 pixels above the text to 4 pixels below it. It is
        // rewritten on every paint, so taps follow the current layout.
        hitAreas[0][0] = startY - BORDER_WIDTH;
        hitAreas[0][1] = startY + smallFontHeight + (BORDER_WIDTH * 2);

        if (userName != null) {
            super.graphics.drawString(userName, valueOffset, startY,
                    Graphics.TOP | Graphics.LEFT);
        }

        // When this row has focus, the underline grows to the typed text's width, capped at the
        // screen edge, and a rounded frame starting at x = 2 is drawn around label and value.
        if (menuIndex == 0) {
            int fieldWidth = smallFont.stringWidth(userName);

            if (valueWidth < fieldWidth) {
                valueWidth = fieldWidth;
            }

            if (valueWidth + valueOffset > BaseCanvas.screenWidth) {
                valueWidth = BaseCanvas.screenWidth - valueOffset;
            }

            super.graphics.drawLine(valueOffset, startY + smallFontHeight,
                    valueOffset + valueWidth, startY + smallFontHeight);

            super.graphics.setColor(0x3300cc);
            super.graphics.drawRoundRect(BORDER_WIDTH, hitAreas[0][0],
                    valueOffset + valueWidth + (BORDER_WIDTH * 3),
                    smallFontHeight + (BORDER_WIDTH * 2), 3,
                    3);
        }

        startY += smallFontHeight + FIELD_GAP;

        // Color is reset because the focus frame leaves it at 0x3300cc.
        super.graphics.setColor(0);
        super.graphics.drawString("设定初始密码：", LABEL_INSET, startY,
                Graphics.TOP | Graphics.LEFT);
        hitAreas[1][0] = startY - BORDER_WIDTH;
        hitAreas[1][1] = startY + smallFontHeight + (BORDER_WIDTH * 2);

        StringBuffer ps = null;

        // The password is drawn as one asterisk per character.
        if (password != null) {
            ps = new StringBuffer(password.length());

            for (int i = 0; i < password.length(); i++) {
                ps.append("*");
            }

            super.graphics.drawString(ps.toString(), valueOffset, startY,
                    Graphics.TOP | Graphics.LEFT);
        }

        // Uses the same focus drawing as the name row, with the underline sized from the password.
        if (menuIndex == 1) {
            int fieldWidth1 = 0;

            if (ps != null) {
                fieldWidth1 = smallFont.stringWidth(password);
            }

            if (valueWidth < fieldWidth1) {
                valueWidth = fieldWidth1;
            }

            if (valueWidth + valueOffset > BaseCanvas.screenWidth) {
                valueWidth = BaseCanvas.screenWidth - valueOffset;
            }

            super.graphics.drawLine(valueOffset, startY + smallFontHeight,
                    valueOffset + valueWidth, startY + smallFontHeight);

            super.graphics.setColor(0x3300cc);
            super.graphics.drawRoundRect(BORDER_WIDTH, hitAreas[1][0],
                    valueOffset + valueWidth + (BORDER_WIDTH * 3),
                    smallFontHeight + (BORDER_WIDTH * 2), 3,
                    3);
        }

        startY += smallFontHeight + FIELD_GAP;

        // This offset centers text on the gender icon, e.g. (24 − 16) / 2 = 4; it goes negative
        // when the font is taller than the icon.
        int iconDiff = (sheetIconSize - smallFontHeight) / 2;

        super.graphics.setColor(0);
        super.graphics.drawString("性        别：", LABEL_INSET,
                startY + iconDiff,
                Graphics.TOP | Graphics.LEFT);

        int menu2sy = startY;
        int menu3sy = startY;
        // Each gender row ends 4 pixels below the taller of icon and text.
        int menu2ey = startY + (sheetIconSize >
                smallFontHeight ? sheetIconSize : smallFontHeight) + (2 * BORDER_WIDTH);

        int menu3ey = startY + (sheetIconSize >
                smallFontHeight ? sheetIconSize : smallFontHeight) + (2 * BORDER_WIDTH);

        int left = LABEL_INSET;
        left = left + (smallFont.stringWidth("性        别：") + 5);
        // Gender x ranges: item 2 spans from 5 pixels before its icon to just past the first
        // label. Item 3 starts 4 pixels before the second icon and ends after the second label
        // plus the inset.
        hitAreas[2][2] = left - LABEL_INSET;
        // The chosen gender's icon is read at x = 2 × sheetIconSize and the other at x = 3 ×
        // sheetIconSize.
        super.graphics.drawRegion(iconSheet, (gender == 1) ? sheetIconSize * 2 :
                sheetIconSize * 3, 0, sheetIconSize, sheetIconSize, 0, left, startY,
                Graphics.TOP | Graphics.LEFT);
        left = left + sheetIconSize;
        super.graphics.drawString("男", left, startY + iconDiff,
                Graphics.TOP | Graphics.LEFT);

        left = left + (smallFont.stringWidth("男") + 10);
        hitAreas[2][3] = left - LABEL_INSET;

        hitAreas[3][2] = left - BORDER_WIDTH - BORDER_WIDTH;
        super.graphics.drawRegion(iconSheet, (gender == 2) ? sheetIconSize * 2 :
                sheetIconSize * 3, 0, sheetIconSize, sheetIconSize, 0, left, startY,
                Graphics.TOP | Graphics.LEFT);
        left = left + sheetIconSize;
        super.graphics.drawString("女", left, startY + iconDiff,
                Graphics.TOP | Graphics.LEFT);
        left = left + smallFont.stringWidth("女") + LABEL_INSET;
        hitAreas[3][3] = left;
        hitAreas[2][0] = menu2sy + iconDiff - BORDER_WIDTH;
        hitAreas[2][1] = menu2ey;
        hitAreas[3][0] = menu3sy + iconDiff - BORDER_WIDTH;
        hitAreas[3][1] = menu3ey;

        // The gender frame takes its left edge and width from the stored hit area, so the focus
        // outline and the tap zone line up horizontally.
        if (menuIndex == 2) {
            super.graphics.setColor(0x3300cc);
            super.graphics.drawRoundRect(hitAreas[2][2], hitAreas[2][0],
                    (hitAreas[2][3] -
                    hitAreas[2][2]), smallFontHeight + (BORDER_WIDTH * 2),
                    3, 3);
        }

        if (menuIndex == 3) {
            super.graphics.setColor(0x3300cc);
            super.graphics.drawRoundRect(hitAreas[3][2], hitAreas[3][0],
                    (hitAreas[3][3] -
                    hitAreas[3][2]), smallFontHeight + (BORDER_WIDTH * 2),
                    3, 3);
        }

        // The avatar row centers its label on BaseCanvas.iconSize instead of on the sheet icon
        // size.
        iconDiff = (BaseCanvas.iconSize - smallFontHeight) / 2;

        // The step down uses the text height, not the gender icon height.
        startY += smallFontHeight + FIELD_GAP;

        super.graphics.setColor(0);
        super.graphics.drawString("选择您的头像：", LABEL_INSET, startY + iconDiff,
                Graphics.TOP | Graphics.LEFT);
        left = LABEL_INSET;
        left = left + smallFont.stringWidth("选择您的头像：");
        hitAreas[4][0] = startY - BORDER_WIDTH;
        hitAreas[4][1] = startY + BaseCanvas.iconSize +
                (2 * BORDER_WIDTH);
        // avatarImage is set by the constructor, by the gender items or by setAvatar.
        super.graphics.drawImage(avatarImage, left, startY,
                Graphics.TOP | Graphics.LEFT);

        if (menuIndex == 4) {
            super.graphics.setColor(0x3300cc);
            super.graphics.drawRoundRect(BORDER_WIDTH, hitAreas[4][0],
                    smallFont.stringWidth("选择您的头像：") +
                    BaseCanvas.iconSize + (BORDER_WIDTH * 3),
                    BaseCanvas.iconSize + (BORDER_WIDTH * 2), 3,
                    3);
        }

        // In the simplified version, a note that only male and female avatars exist is drawn at
        // the bottom, above the bar.
        if (MainMidlet.simplifiedVersion) {
            super.graphics.setColor(0);

            String warnMessage = "简化版只有男女两种头像";
            super.graphics.drawString(warnMessage,
                    (BaseCanvas.screenWidth -
                    smallFont.stringWidth(warnMessage)) / 2,
                    BaseCanvas.screenHeight - BaseCanvas.barHeight -
                    smallFontHeight - LABEL_INSET,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}
