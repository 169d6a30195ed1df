/*
 * A login canvas that draws a four-item form (account name, numeric ID, masked password and a
 * remember checkbox) and sends credentials to the server through MainMidlet's shared network
 * manager. Arrow keys and taps move selectedItem, and picking an item again opens a TextBox whose
 * OK result commandAction copies back into the fields. Credentials persist as one fixed 68-byte
 * record in the "LoginInfo" record store, read by the constructor and rewritten by saveLogin
 * before each credentialed login. beforeDraw records each row's vertical hit range in itemBounds,
 * which onEmptyAreaPressed then reads, so taps only line up after a paint.
 */
package com.valsaren.j2me;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class LoginScreen
    extends BaseCanvas implements CommandListener {
    private TextBox inputBox;
    private String userName = "";
    private int gameId;
    private String password = "";
    /**
     * Set true only by loginAnonymous; onMenuAction and the right soft key clear it, and
     * isConnecting exposes it.
     */
    private boolean connecting = false;
    /**
     * Read by saveLogin: when false the stored record is deleted and nothing is written back.
     * Toggled by item 3 and drawn as the checkbox frame.
     */
    private boolean rememberPassword = true;
    protected String pendingText;
    protected String notice;
    protected short menuFlags;
    public TransferStats session;
    private Image uiImage;
    private int imageHeight;
    public int stateCode;
    private static final int PADDING = 10;
    private static final int MARGIN = 5;
    private static final int ITEM_GAP = 10;
    private static final int FIELD_COUNT = 2;
    /**
     * Index of the highlighted form item, kept within 0 to ITEM_COUNT - 1 by the wrap-around in
     * onUnhandledKey.
     */
    private int selectedItem = 0;
    private static final int ITEM_COUNT = 4;
    /**
     * Per item, the top and bottom y of its tap area, inclusive; written on every beforeDraw.
     */
    private int[][] itemBounds = new int[4][2];

    /**
     * Stored credentials are loaded before the image, so a missing ui.png still leaves the fields
     * filled. Button indexes 0 and 8 are the values onButtonPressed checks.
     */
    public LoginScreen() {
        loadLogin();
        try {
            uiImage = Utils.loadImage(BaseCanvas.imagePath + "ui.png");
            imageHeight = uiImage.getHeight();
        } catch (Exception ex) {
            Utils.reportException(ex);
        }
        setLeftButtonIndex(0);
        setRightButtonIndex(8);
    }

    /**
     * The numeric codes given to addMenuItem are the selection values handled by onMenuAction's
     * cases (96, 97, 99).
     */
    private void buildMenu() {
        resetMenu();
        addMenuItem("注册新帐号", 96, false);
        addMenuItem("自动注册新帐号", 97, false);
        if(MainMidlet.hasSinglePlayer) {
            addMenuItem("单机模式", 83, false);
        }
        addMenuItem("帮助信息", 19, false);
        addMenuItem("检查升级", 99, false);
        addMenuItem("退出", 33, false);
        showMenu(0, screenHeight - barHeight);
    }

    /**
     * Record layout: bytes 0-47 hold the UTF-8 account name padded with zeros, 48-51 the ID as a
     * big-endian int, 52-67 the password padded with zeros.
     */
    public void loadLogin() {
        try {
            RecordStore rs = RecordStore.openRecordStore("LoginInfo", true,
                RecordStore.AUTHMODE_ANY, true);
            if(rs == null) {
                return;
            }
            if(rs.getSize() < 1) {
                return;
            }

            byte[] buf = null;
            DataInputStream dis = null;
            // The loop walks the whole enumeration and keeps only the last record returned;
            // saveLogin deletes the store first, so normally there is just one.
            RecordEnumeration res = rs.enumerateRecords(null, null, false);
            do {
                if(res != null && res.hasNextElement()) {
                    buf = res.nextRecord();
                } else {
                    break;
                }
            } while (true);
            if(buf == null) {
                return;
            }

            rs.closeRecordStore();

            String userName = null;
            String password = null;

            dis = new DataInputStream(new ByteArrayInputStream(buf));

            // 帐号名
            int i;
            // The name ends at the first zero byte or at byte 48; for "abc" the loop stops at i =
            // 3 and the name is bytes 0-2.
            for(i = 0; i < 48; i++) {
                if(buf[i] == 0) {
                    break;
                }
            }
            this.userName = new String(buf, 0, i, "UTF-8");
            // Skipping the full 48-byte field leaves the stream at offset 48 whatever the name
            // length, so readInt takes bytes 48-51.
            dis.skip(48);

            // 游戏ID
            this.gameId = dis.readInt();

            // 密码
            for(i = 52; i < 68; i++) {
                if(buf[i] == 0) {
                    break;
                }
            }
            this.password = new String(buf, 52, i -52, "UTF-8");
            dis.close();
            dis = null;
        } catch(Exception ex) {
            System.err.println("处理RMS:" + ex.getMessage());
        }
    }

    /**
     * Deleting first leaves at most one record; when remembering is off the method still returns
     * true, so login goes on with nothing stored.
     */
    protected boolean saveLogin() {
        try {
            RecordStore.deleteRecordStore("LoginInfo");
        } catch(Exception ex) {
        }

        if(!rememberPassword) {
            return true;
        }

        try {
            RecordStore rs = RecordStore.openRecordStore("LoginInfo", true,
                RecordStore.AUTHMODE_PRIVATE, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(68);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.write(userName.getBytes("UTF-8"));
            // Pads the name to 48 bytes using its encoded length, so multibyte characters take
            // their real byte count.
            for(int i = 0; i < 48 - userName.getBytes("UTF-8").length; i++) {
                dos.writeByte(0);
            }
            dos.writeInt(gameId);
            dos.write(password.getBytes());
            for(int i = 0; i < 16 - password.length(); i++) {
                dos.writeByte(0);
            }
    
            byte[] key = baos.toByteArray();
            // Exactly 68 bytes are stored, matching the offsets loadLogin reads.
            rs.addRecord(key, 0, 68);
            rs.closeRecordStore();
            dos.close();
            dos = null;
            baos = null;
            return true;
        } catch(Exception ex) {
            System.err.println("处理RMS:" + ex.getMessage());
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on OK or Cancel from the TextBox that openEditor created. The canvas is shown again
     * first in both cases, and Cancel then drops the edited text.
     */
    public void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(MainMidlet.instance).setCurrent(this);
        if (command.getCommandType() == Command.CANCEL) {
            return;
        }

        switch(selectedItem) {
        case 0: // 用户名
            userName = inputBox.getString();
            if(userName != null && userName.length() > 0) {
                // Account name and ID are exclusive: a non-empty name clears the ID, and a
                // positive ID clears the name below, so login sends only one of them.
                gameId = 0;
            }
            break;

        case 1: // 游戏ID
            try {
                // An empty or unparseable entry makes parseInt throw and the ID falls back to 0,
                // meaning "not set".
                gameId = Integer.parseInt(inputBox.getString());
                if(gameId > 0) {
                    userName = "";
                }
            } catch(Exception ex) {
                gameId = 0;
            }
            break;

        case 2: // 密码
            password = inputBox.getString();
            break;
        }
    }

    public void login() {
        // Needs a password plus either a name or a positive ID; otherwise it shows a prompt and
        // returns without touching the network.
        if((userName.length() <= 0 && gameId <= 0) || password.length() <= 0) {
            MessageScreen.show("提示信息", "请填写星河游戏游戏帐户名或者游戏ID，登陆密码。如果没有帐号，请注册新帐号。", (Displayable) MainMidlet.loginScreen,
                (byte)0, 0, 3);
            return;
        }

        // The waiting message is shown before saveLogin, so a failed save returns with that
        // message still on screen.
        MessageScreen.show("登陆服务器", "请稍候，正在连接广场服务器...", (Displayable) MainMidlet.loginScreen,
                (byte)0, 6, 4);
        if(!saveLogin()) {
            return;
        }
        // Order matters: choose the next server, pause 200 ms, start the receiver before the
        // network manager, and only then send credentials.
        MainMidlet.networkManager.useNextServer();
        Utils.sleepMillis(200);
        MainMidlet.messageReceiver.setRunning(true);
        MainMidlet.networkManager.setRunning(true);
        // A positive ID takes priority over the account name.
        if(gameId > 0) {
            MainMidlet.networkManager.sendName(gameId, password);
        } else {
            try {
                MainMidlet.networkManager.sendAccount(userName, password);
            } catch(Exception ex) {
                Utils.reportException(ex);
            }
        }
    }

    /**
     * Picks the ID login, then the name login, each needing a non-empty password; with neither it
     * falls back to an anonymous request, unlike login, which would only prompt.
     */
    public void tryLogin() {
        if(gameId > 0 && password != null && password.length() > 0) {
            login();
        } else if(userName != null && userName.length() > 0 &&
                password != null && password.length() > 0) {
            login();
        } else {
            loginAnonymous();
        }
    }

    /**
     * Same startup sequence as login but without saving credentials; it sends a command with no
     * payload and code 255 and marks the screen as connecting.
     */
    public void loginAnonymous() {
        connecting = true;
        MessageScreen.show("登陆服务器", "请稍候，正在连接广场服务器...", (Displayable) MainMidlet.loginScreen,
                (byte)0, 6, 4);
        MainMidlet.networkManager.useNextServer();
        Utils.sleepMillis(200);
        MainMidlet.messageReceiver.setRunning(true);
        MainMidlet.networkManager.setRunning(true);
        try {
            MainMidlet.networkManager.sendCommand(null, null, (byte)0, (byte)0, (short)255);
        } catch(Exception ex) {
            Utils.reportException(ex);
        }
    }

    /**
     * Updates all three fields and persists them at once, subject to the remember setting.
     */
    public void setLoginInfo(int gameId, String userName, String password) {
        setGameId(gameId);
        setUserName(userName);
        setPassword(password);
        saveLogin();
    }

    public String getUserName() {
        return userName;
    }

    public int getGameId() {
        return this.gameId;
    }

    public String getPassword() {
        return password;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    /**
     * Clears the profile values staged by ChangeAccountScreen once the server has taken them.
     */
    public void reset() {
        pendingText = null;
        notice = null;
        menuFlags = 0;
    }

    protected void onMenuAction(int selection) {
        // Both flags are reset for every selection. Only case 100 sets demoMode back to
        // true.
        MainMidlet.demoMode = false;
        connecting = false;
        switch(selection) {
        case 96: // 注册新帐号
            if(MainMidlet.registerScreen == null) {
                MainMidlet.registerScreen = new RegisterScreen();
            }
            Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.registerScreen);
            MainMidlet.currentScreenId = 1;
            break;

        case 97: // 自动注册新帐号
            loginAnonymous();
            break;

        case 99: // 检查版本升级
            try {
                ((MIDlet) MainMidlet.instance).platformRequest("http://update.example/");
                MainMidlet.exitApp();
            } catch(Exception ex) {
                MessageScreen.show("系统信息", "调用外部浏览器失败：" + ex.getMessage(), (Displayable) MainMidlet.loginScreen,
                    (byte)0, 0, 3);
            }
            break;

        case 100: // 登录返回
            MainMidlet.demoMode = true;
            // Demo data is loaded before the room list is shown, so that screen opens filled.
            MainMidlet.roomListScreen.loadDemoData();
            Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomListScreen);
            break;
        }
        repaint();
    }

    protected void onButtonPressed(int index) {
        if(index == 1 && leftButtonIndex == 0) {
            // 菜单
            buildMenu();
        } else if(index == 2 && rightButtonIndex == 8) {
            login();
        }
    }

    /**
     * Keys the base class did not consume. Up/down move the selection with wrap-around: up from
     * item 0 goes to 3, down from 3 goes to 0.
     */
    protected void onUnhandledKey(int keyCode) {
        switch(keyCode) {
        case -1: // Up
        case -3:
            selectedItem--;
            if(selectedItem < 0) {
                selectedItem = ITEM_COUNT - 1;
            }
            repaint();
            break;

        case -2: // Down
        case -4:
            selectedItem++;
            if(selectedItem > ITEM_COUNT - 1) {
                selectedItem = 0;
            }
            repaint();
            break;

        case -6: // left
            buildMenu();
            break;

        case -7: // right
            // Same resets as onMenuAction, so a login started from the soft key never keeps demo
            // mode or the anonymous flag.
            MainMidlet.demoMode = false;
            connecting = false;
            login();
            break;

        // Any other key edits the selected item, or toggles the checkbox when item 3 is selected.
        default:
            openEditor();
            break;
        }
    }

    /**
     * The TextBox limits follow the stored layout: 16 characters matches the 16-byte password
     * field, and 10 digits is enough for any positive int.
     */
    private void openEditor() {
        switch(selectedItem) {
        case 0:
            inputBox = new TextBox("请输入星河用户名", userName != null ? userName : "",
                32, TextField.ANY);
            break;

        case 1:
            inputBox = new TextBox("请输入星河ID", gameId > 0 ? Integer.toString(gameId) : "",
                10, TextField.NUMERIC);
            break;

        case 2:
            inputBox = new TextBox("请输入帐号的密码", password != null ? password : "", 
                16, TextField.ANY);
            break;

        case 3:
            rememberPassword = !rememberPassword;
            repaint();
            // The checkbox has no editor, so it returns before the command setup that expects
            // inputBox.
            return;
        }
        inputBox.addCommand(new Command("确定", Command.OK, 1));
        inputBox.addCommand(new Command("取消", Command.CANCEL, 1));
        inputBox.setCommandListener(this);
        Display.getDisplay(MainMidlet.instance).setCurrent(inputBox);
    }

    protected void onEmptyAreaReleased(int x, int y) {
    }

    /**
     * The first tap on a row only selects it; a second tap on the already-selected row opens its
     * editor. The first row whose range holds y wins.
     */
    protected void onEmptyAreaPressed(int x, int y) {
        for(int i = 0; i < ITEM_COUNT; i++) {
            if(y < itemBounds[i][0] || y > itemBounds[i][1]) {
                continue;
            }

            if(selectedItem == i) {
                openEditor();
            }

            selectedItem = i;
            repaint();
            break;
        }
    }

    protected void onEmptyAreaDragged(int x, int y) {
    }

    protected void beforeDraw() {
        Font defaultFont = Font.getDefaultFont();
        int lineHeight = defaultFont.getHeight();
        Utils.tileImage(MainMidlet.backgroundImage, graphics, 0, 0,
            getWidth(), getHeight());

        graphics.setColor(0);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        graphics.setFont(f);
        graphics.drawString("星河帐户登陆", (screenWidth - f.stringWidth("星河帐户登陆")) / 2, 
            PADDING, Graphics.LEFT | Graphics.TOP);

        int y = PADDING + f.getHeight();
        // Half of the height left over after the title, the fields and the bar goes above the
        // fields to center them. With screenHeight 320, title height 20, lineHeight 16 and
        // barHeight 30 that is (320-10-20-40-64-30)/2 = 78; a negative result becomes 0.
        int space = (screenHeight - PADDING - f.getHeight() - 40 - lineHeight * 4 - barHeight) / 2;
        if(space < 0) {
            space = 0;
        }
        y += space;

        // 用户名
        int x = MARGIN + defaultFont.stringWidth("星河用户名：");
        // Default field width is ten digit widths, shrunk so it stays inside the screen with the
        // right margin.
        int w = defaultFont.stringWidth("1") * 10;
        if(x + w > screenWidth) {
            w = screenWidth - x - MARGIN;
        }
        graphics.setFont(defaultFont);
        graphics.drawString("星河用户名：", MARGIN, y, Graphics.LEFT | Graphics.TOP);
        itemBounds[0][0] = y - 2;
        itemBounds[0][1] = y + lineHeight + 4;
        if(userName != null) {
            graphics.drawString(userName, x, y, Graphics.LEFT | Graphics.TOP);
        }
        if(selectedItem == 0) {
            // The underline and highlight stretch to the name's width when it is longer than the
            // default, but never past the screen edge.
            int uw = defaultFont.stringWidth(userName);
            int width = w;
            if(width < uw) {
                width = uw;
            }
            if(width > screenWidth - x) {
                width = screenWidth - x;
            }
            graphics.drawLine(x, y + lineHeight, x + width, y + lineHeight);
            graphics.setColor(0x3300CC);
            graphics.drawRoundRect(2, itemBounds[0][0], x + width + 6, 
                lineHeight + 4, 3, 3);
        }

        // 游戏ID
        y += lineHeight + ITEM_GAP;
        graphics.setColor(0);
        graphics.drawString("或者星河ID：", MARGIN, y, Graphics.LEFT | Graphics.TOP);
        itemBounds[1][0] = y - 2;
        itemBounds[1][1] = y + lineHeight + 4;
        if(gameId > 0) {
            graphics.drawString(Integer.toString(gameId), x, y, Graphics.LEFT | Graphics.TOP);
        }
        if(selectedItem == 1) {
            graphics.drawLine(x, y + lineHeight, x + w, y + lineHeight);
            graphics.setColor(0x3300CC);
            graphics.drawRoundRect(2, itemBounds[1][0], x+ w + 6, 
                lineHeight + 4, 3, 3);
        }

        y += lineHeight + ITEM_GAP;

        // 密码
        graphics.setColor(0);
        graphics.drawString("密      码：", MARGIN, y, Graphics.LEFT | Graphics.TOP);
        itemBounds[2][0] = y - 2;
        itemBounds[2][1] = y + lineHeight + 4;
        StringBuffer sb = null;
        // One asterisk per password character, so only its length is shown.
        if(password != null) {
            sb = new StringBuffer(password.length());
            for(int i = 0; i < password.length(); i++) {
                sb.append("*");
            }
            graphics.drawString(sb.toString(), x, y, Graphics.LEFT | Graphics.TOP);
        }
        if(selectedItem == 2) {
            int pw = 0;
            if(sb != null) {
                pw = defaultFont.stringWidth(sb.toString());
            }
            int width = w;
            if(w < pw) {
                width = pw;
            }
            if(width > screenWidth - x) {
                width = screenWidth - x;
            }
            graphics.drawLine(x, y + lineHeight, x + width, y + lineHeight);
            graphics.setColor(0x3300CC);
            graphics.drawRoundRect(2, itemBounds[2][0], x + width+ 6, 
                lineHeight + 4, 3, 3);
        }

        // 记住密码
        y += lineHeight + 10;
        int cy = (imageHeight - lineHeight) / 2;
        graphics.drawRegion(uiImage, rememberPassword ? 0 : imageHeight, 0, 
            imageHeight, imageHeight, Sprite.TRANS_NONE, 
            MARGIN, y, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(0);
        graphics.drawString("记住用户名和密码", MARGIN + imageHeight, y + cy,
            Graphics.LEFT | Graphics.TOP);
        itemBounds[3][0] = y + cy - 2;
        // The tap area ends below the taller of the text line and the icon, plus 4 pixels.
        itemBounds[3][1] = y + ( lineHeight > imageHeight ? lineHeight : imageHeight ) + 4;
        if(selectedItem == 3) {
            graphics.setColor(0x3300CC);
            graphics.drawRoundRect(2, itemBounds[3][0], 
                defaultFont.stringWidth("记住用户名和密码") + 
                (lineHeight > imageHeight ? lineHeight : imageHeight) + 6, 
                lineHeight + 4, 
                3, 3);
        }
    }
}
