/*
 * Shows a form for changing the logged-in account: masked old, new and confirm password rows, a
 * signature row and an avatar row, all redrawn from scratch in beforeDraw. Keys, soft buttons and
 * taps move focusIndex over the five rows. Activating the focused row opens a TextBox, or the
 * avatar chooser, and the TextBox's OK command copies its text back into the matching field.
 * submitChanges checks the passwords against the login screen, stashes the new values there, and
 * either sends them at once or asks the network manager to reconnect first. Each draw also records
 * every row's vertical bounds in fieldBounds, which pointer hit-testing reads.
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
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public class ChangeAccountScreen extends BaseCanvas implements AvatarListener,CommandListener {
	/**
	 * Reused for every text edit: showInputBox replaces it and commandAction reads it, using
	 * focusIndex to pick the target field.
	 */
	private TextBox textBox;
    private String oldPassword = "";
	private String    newPassword = "";
	private String    confirmPassword = "";
	private String    signature = "";
	public short avatarId;
	private Image     avatarImage;

	private static final int     TITLE_Y        = 10;
	private static final int     LABEL_X        = 5;
	private static final int     ROW_GAP       = 10;
	private static final int     ROUND_INSET    = 2;

	/**
	 * Index of the highlighted row: 0 old password, 1 new password, 2 confirm, 3 signature, 4
	 * avatar; it wraps within 0..FIELD_COUNT-1.
	 */
	private int focusIndex = 0;     
	private static final int     FIELD_COUNT    = 5;
	/**
	 * Per row, [0] is the top y and [1] the bottom y, written on each draw; [2] and [3] are not
	 * written in this class, so they stay 0 and hit-testing uses only the y range.
	 */
	private int[][] fieldBounds = new int[FIELD_COUNT][4];
	public ChangeAccountScreen(){
		// Without a login session, a placeholder session is built so the rest of the constructor
		// can still read a state, a toggle and extra text from it.
		if(MainMidlet.loginScreen.session == null){
			TransferStats session = new TransferStats();
			session.setLevel(10000);
			session.setPriority((short)1);
			session.setMode((byte)0);
			session.setTitle("演示玩家1");
			session.setToggle((short)0);
			session.setFlags((short)1);
			session.setState(1);
			MainMidlet.loginScreen.session = session; 
		}
		// The face kept on the server is the session's state, in either version.
		avatarId = (short)MainMidlet.loginScreen.session.getState();
		// The face sheet is a grid of 16 icons per row, so state 20 gives source x = 4*iconSize
		// and y = 32.
		if(!MainMidlet.simplifiedVersion){
			int v = MainMidlet.loginScreen.session.getState();
		avatarImage = Image.createImage(RoomCanvas.faceImage, (v%16)*iconSize,(v/16)*32, iconSize,iconSize,Sprite.TRANS_NONE);
		}else{
			// The simplified version offers two faces chosen by the toggle: 1 takes the first icon
			// and any other value the second.
			short v = MainMidlet.loginScreen.session.getToggle();
			avatarImage = Image.createImage(RoomCanvas.faceImage,(v==1)?0:iconSize, 0, iconSize,iconSize,Sprite.TRANS_NONE);
		}
        this.signature =  MainMidlet.loginScreen.session.getExtra();
        // A null extra text becomes empty so that drawing and measuring the signature never see
        // null.
        if(this.signature==null){
        	this.signature = "";
        }
		// Left button index 1 goes back to the room list and right button index 3 submits, as
		// onButtonPressed checks.
		setLeftButtonIndex(1);
		setRightButtonIndex(3);
	}

	/**
	 * Receives the chosen face from the avatar chooser; the next paint shows the image and
	 * submitChanges sends the id.
	 */
	public void setAvatar(Image avatarImage, short avatarId){
		this.avatarImage = avatarImage;
		this.avatarId = avatarId;
	}

	protected void beforeDraw() {
		Font  font       = Font.getDefaultFont();
		int   lineHeight = font.getHeight();

		// background
		Utils.tileImage(MainMidlet.backgroundImage,super.graphics, 0, 0, getWidth(), getHeight());

		// title
		super.graphics.setColor(0x00000000);
		Font titleFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
		super.graphics.setFont(titleFont);
		super.graphics.drawString("修改帐号资料",(screenWidth-titleFont.stringWidth("修改帐号资料") ) / 2, TITLE_Y,Graphics.TOP|Graphics.LEFT);
		
		// vertically center the form
		int totalPixels = 5 * lineHeight + iconSize + (ROW_GAP * 6);
		// The block is the username row, four field rows and the avatar row plus six gaps,
		// centered between the title and the bottom bar: screenHeight 320, title font 20,
		// lineHeight 16, iconSize 32 and barHeight 30 give totalPixels 172 and topOffset
		// (320-10-20-172-30)/2 = 44.
		int topOffset = (screenHeight - TITLE_Y - titleFont.getHeight() - totalPixels-barHeight) / 2;
		// On screens too short for the form, the offset is clamped so the form starts right under
		// the title.
		if(topOffset < 0){
			topOffset = 0;
		}
		int y = TITLE_Y + titleFont.getHeight()+topOffset;
		super.graphics.setFont(font);
		// Every text value starts in one column, the width of the old-password label past the left
		// margin.
		int x =( LABEL_X + font.stringWidth("输入旧密码："));
		super.graphics.drawString("我的用户名：", LABEL_X, y,Graphics.TOP|Graphics.LEFT);
		super.graphics.drawString(MainMidlet.loginScreen.getUserName(), x, y,Graphics.TOP|Graphics.LEFT);
		y += lineHeight + ROW_GAP;

		// old Password
		int inputWidth = font.stringWidth  ("1") * 10;
		int mark = 0;
		// The minimum underline length of ten digit widths is shrunk to fit between x and a right
		// margin of LABEL_X when needed.
		if (inputWidth + x > screenWidth) {
			inputWidth = screenWidth - x- LABEL_X; 
		}
		super.graphics.setColor(0x00000000);
		super.graphics.drawString("输入旧密码：",LABEL_X, y,  Graphics.TOP|Graphics.LEFT);
		// Bounds span the row plus the highlight frame's inset, matching the rectangle drawn when
		// the row is focused.
		fieldBounds[mark][0] = y - ROUND_INSET; 
		fieldBounds[mark][1] = y + lineHeight + ROUND_INSET+2;
		
		// Passwords are drawn masked, one asterisk per character.
		StringBuffer oldmima = new StringBuffer(oldPassword.length());
    	for(int j = 0;j < oldPassword.length();j++){
    		oldmima.append("*");
    	}
		super.graphics.drawString(oldmima.toString(), x, y, Graphics.TOP|Graphics.LEFT);
        if (focusIndex == mark) {
        	int sw = font.stringWidth (oldmima.toString());
    		// The underline covers the longer of the typed text and the minimum width, then is cut
    		// at the screen edge.
    		int lineLength = (inputWidth < sw ? sw : inputWidth);
    		if(lineLength> screenWidth-x){
    			lineLength = screenWidth-x;
    		}
            super.graphics.drawLine(x, y + lineHeight, x + lineLength, y + lineHeight);
            super.graphics.setColor(0x003300CC);
            super.graphics.drawRoundRect(ROUND_INSET, fieldBounds[mark][0],
            		x + lineLength+6, lineHeight + ROUND_INSET+2, 3,3);
        }
		y += lineHeight + ROW_GAP;
		mark += 1;
		// new Password
		super.graphics.setColor(0x00000000);
		super.graphics.drawString("输入新密码：",LABEL_X, y, Graphics.TOP|Graphics.LEFT);	
		fieldBounds[mark][0] = y - ROUND_INSET; 
		fieldBounds[mark][1] = y + lineHeight + ROUND_INSET+2;
		StringBuffer newmima = new StringBuffer(newPassword.length());
    	for(int j = 0;j < newPassword.length();j++){
    		newmima.append("*");
    	}
		super.graphics.drawString(newmima.toString(), x, y, Graphics.TOP|Graphics.LEFT);
		if (focusIndex == mark) {
	    	int sw = font.stringWidth (newmima.toString());
    		int lineLength = (inputWidth < sw ? sw : inputWidth);

    		if(lineLength> screenWidth-x){
    			lineLength = screenWidth-x;
    		}
            super.graphics.drawLine(x, y + lineHeight, x + lineLength, y + lineHeight);
            super.graphics.setColor(0x003300CC);
            super.graphics.drawRoundRect(ROUND_INSET, fieldBounds[mark][0],
            		x + lineLength+6, lineHeight + ROUND_INSET+2, 3,3);
        }    
		y += lineHeight + ROW_GAP;
		mark +=1;
		// confirm Password
		super.graphics.setColor(0x00000000);
		super.graphics.drawString("重复新密码：",LABEL_X, y,  Graphics.TOP|Graphics.LEFT);
		fieldBounds[mark][0] = y - ROUND_INSET; 
		fieldBounds[mark][1] = y + lineHeight + ROUND_INSET+2;
		StringBuffer confirmmima = new StringBuffer(confirmPassword.length());
    	for(int j = 0;j < confirmPassword.length();j++){
    		confirmmima.append("*");
    	}
		super.graphics.drawString(confirmmima.toString(), x, y,  Graphics.TOP|Graphics.LEFT);
		if (focusIndex == mark) {
	    	int sw = font.stringWidth (confirmmima.toString());
    		int lineLength = (inputWidth < sw ? sw : inputWidth);
    		
    		if(lineLength> screenWidth-x){
    			lineLength = screenWidth-x;
    		}
            super.graphics.drawLine(x, y + lineHeight, x + lineLength, y + lineHeight);
            super.graphics.setColor(0x003300CC);
            super.graphics.drawRoundRect(ROUND_INSET, fieldBounds[mark][0],
            		x + lineLength+6, lineHeight + ROUND_INSET+2, 3,3);
        }	        
		y += lineHeight + ROW_GAP;
		mark += 1;
		// signature
		super.graphics.setColor(0x00000000);
		super.graphics.drawString("个人签名：",LABEL_X, y,  Graphics.TOP|Graphics.LEFT);	
		fieldBounds[mark][0] = y - ROUND_INSET; 
		fieldBounds[mark][1] = y + lineHeight + ROUND_INSET+2;
		// The signature is drawn in clear text, unlike the password rows.
		super.graphics.drawString(signature, x, y,  Graphics.TOP|Graphics.LEFT);
		if (focusIndex == mark) {
	    	int sw = font.stringWidth (signature);
    		int lineLength = (inputWidth < sw ? sw : inputWidth);

    		if(lineLength> screenWidth-x){
    			lineLength = screenWidth-x;
    		}
            super.graphics.drawLine(x, y + lineHeight, x + lineLength, y + lineHeight);
            super.graphics.setColor(0x003300CC);
            super.graphics.drawRoundRect(ROUND_INSET, fieldBounds[mark][0],
            		x + lineLength+6, lineHeight + ROUND_INSET+2, 3, 3);
        }
		y += lineHeight + ROW_GAP;
		mark += 1;
		
		// avatar
		int ty = (iconSize - lineHeight) / 2;
		super.graphics.setColor(0x00000000);
        // ty, half the difference between icon and line height, centers the label text against the
        // taller icon.
        super.graphics.drawString("选择您的头像：",LABEL_X, y + ty, Graphics.TOP|Graphics.LEFT);
        // The avatar row places the icon after its own label, not in the shared value column.
        x = LABEL_X + font.stringWidth("选择您的头像：");
    	fieldBounds[mark][0] = y - ROUND_INSET; 
		fieldBounds[mark][1] = y + iconSize + ROUND_INSET+2;
        super.graphics.drawImage(avatarImage, x, y,Graphics.TOP|Graphics.LEFT);
        if (focusIndex == mark) {
            super.graphics.setColor(0x003300CC);
            super.graphics.drawRoundRect(ROUND_INSET, fieldBounds[mark][0],
            		font.stringWidth("选择您的头像：") + iconSize+6, iconSize + ROUND_INSET+2, 3, 3);
        }
        super.graphics.setColor(0x00000000);
        // The bottom hint depends on the version, since the simplified version cannot change the
        // face.
        if(MainMidlet.simplifiedVersion){
        	super.graphics.drawString("简化版不能自定义头像",(screenWidth-font.stringWidth("简化版不能自定义头像")  ) / 2,screenHeight - barHeight - lineHeight- 5, Graphics.TOP|Graphics.LEFT);
        }else{
        	super.graphics.drawString("不修改密码可以留空",(screenWidth-font.stringWidth("不修改密码可以留空")  ) / 2,screenHeight - barHeight - lineHeight- 5, Graphics.TOP|Graphics.LEFT);
        }
	}

    

    public void commandAction(Command cmd, Displayable d) {
    	// This screen replaces the TextBox for both OK and Cancel; on Cancel the edited text is
    	// dropped and the field keeps its old value.
    	Display.getDisplay(MainMidlet.instance).setCurrent(this);
        if(cmd.getCommandType() == Command.CANCEL){
      		return;
      	}else{
	        // The target field is the row focused when the command arrives; row 4 never opens a
	        // TextBox, so it falls to default.
	        switch(focusIndex){
	        case 0:
	        	oldPassword = textBox.getString();
	        	break;
	        case 1:
	        	newPassword = textBox.getString();
	        	break;
	        case 2:
	        	confirmPassword = textBox.getString();
	        	break;
	        case 3:
	        	signature = textBox.getString();
	        	break;
	        default:break;
	        }
      	}
    }
	public void submitChanges() {
		// An empty new password means keep the old one, and it passes the confirm check when the
		// confirm entry is empty too.
		int len = newPassword.length();//可能是0
		String msg = null;
		// The old password must match the login screen's, then both new entries must match; the
		// first failing check sets the message and nothing is sent.
		if (!oldPassword.equals(MainMidlet.loginScreen.getPassword())) {
			msg = "您输入的旧密码不对，请重新输入。";
		} else if (!confirmPassword.equals(newPassword)) {
			msg = "两次新密码输入不符，请重新输入。";
		}
		if (msg != null) {
			MessageScreen.show("填写错误", msg, (Displayable) this,
					(byte) 2, 0, 3);
			return;
		}
		// The waiting dialog has no left button and type 4, so it animates; it is shown before the
		// send, and its action 6 disconnects when its button is pressed.
		MessageScreen.show("连接服务器", "请稍候，正在连接广场服务器...",
				(Displayable) this, (byte) 2, 6, 4);
		// The values are stashed on the login screen so that, when stateCode is 2, MessageScreen's
		// action 1 can resend the same request after reconnecting.
		if (len != 0) {
			MainMidlet.loginScreen.pendingText = newPassword;
		} else {
			MainMidlet.loginScreen.pendingText = oldPassword;
		}
		MainMidlet.loginScreen.notice = signature;
		MainMidlet.loginScreen.menuFlags = avatarId;

		try {
			if (MainMidlet.networkManager.isConnected()) {
				MainMidlet.networkManager.sendCreateRole(MainMidlet.loginScreen.getGameId(),
						MainMidlet.loginScreen.getUserName(), oldPassword,
						(len != 0 ? newPassword : oldPassword),
						signature, avatarId);
			} else {
				MainMidlet.loginScreen.stateCode = 2;// reconnect for create role
				MainMidlet.networkManager.reconnect();
			}
		} catch (Exception ex) {
			// Failures while building or sending the request replace the waiting dialog with an
			// error dialog that returns here.
			ex.printStackTrace();
			MessageScreen
					.show("填写错误", "可能您的手机不支持UTF8编码。错误信息:"
							+ ex.getMessage(), (Displayable) this, (byte) 2, 0, 3);
		}
	}

	protected void onMenuAction(int menuIndex) {
        // Every menu action first leaves demo mode; only action 100 turns it back on.
        MainMidlet.demoMode = false;
		switch(menuIndex){
		case 96:
			// The register screen is created on first use and kept for later visits.
			if (MainMidlet.registerScreen == null) {
						MainMidlet.registerScreen = new RegisterScreen();
					}
					Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.registerScreen);
					MainMidlet.currentScreenId = 1;
			break;
		case 99:
			// WEB
			try {	
			  	((MIDlet) (MainMidlet.instance)).platformRequest("http://3g.mobileplaza.example/");
		        // The app exits once the browser request returns; if the request throws, a dialog
		        // returning to the login screen shows the error.
		        MainMidlet.exitApp();
			}catch(Exception e){
  				MessageScreen.show("系统信息", "调用外部浏览器失败："+e.getMessage(), (Displayable)MainMidlet.loginScreen, (byte)0, 0, 3);
			}
			break;
		case 100:
			// demo
            MainMidlet.demoMode = true;
        	MainMidlet.roomListScreen.loadDemoData();
        	Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomListScreen);
			break;
		}
		this.repaint();
		
	}

	/**
	 * Button 1 only counts while the left index is 1 and button 2 only while the right index is 3,
	 * so other button layouts do nothing here.
	 */
	protected void onButtonPressed(int buttonIndex) {
		if (buttonIndex == 1
				&& super.leftButtonIndex == 1) {
			Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomListScreen);
			MainMidlet.currentScreenId = 2;
		} else if (buttonIndex == 2  && super.rightButtonIndex == 3) { 
			submitChanges();
		}
		
	}

	protected void onUnhandledKey(int keyCode) {
		switch (keyCode){
		case -4:
		case -2:
			// Codes -4 and -2 move to the next row and -3 and -1 to the previous one, wrapping at
			// both ends: from row 4 the next row is 0.
			focusIndex++;
			if(focusIndex > FIELD_COUNT-1)
				focusIndex =0;
			repaint();
		break;
		case -3:
		case -1:
			focusIndex--;
			if(focusIndex < 0){
				focusIndex = FIELD_COUNT-1;
			}
			repaint();
		break;
		// Codes -6 and -7 do the same as the left and right buttons.
		case -6:
			Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomListScreen);
			MainMidlet.currentScreenId = 2;
			break;
		case -7: 
			// submit
			submitChanges();
			break;
		// Any other key edits the focused row.
		default:
			showInputBox();
			break;
		}
	
	}
	
	private void showInputBox(){
		switch(focusIndex){
		case 0:
			// Password boxes accept up to 16 characters and the signature up to 128; TextField.ANY
			// leaves the text unmasked while typing.
			textBox = new TextBox("输入原密码：",oldPassword,16,TextField.ANY);	
			break;
		case 1:
			String newMima = newPassword;
			if(newMima==null){
				newMima = "";
			}
			textBox = new TextBox("输入新密码：",newMima,16,TextField.ANY);
			break;
		case 2:
			String confirmMima = confirmPassword;
			if(confirmMima==null){
				confirmMima = "";
			}
			textBox = new TextBox("重复新密码：",confirmMima,16,TextField.ANY);
			break;
		case 3:
			String signatureTmp = signature;
			if(signatureTmp==null){
				signatureTmp = "";
			}
			textBox = new TextBox("个人签名：",signatureTmp,128,TextField.ANY);
			break;
		case 4:
			// In the simplified version the avatar row cannot be edited, so nothing opens.
			if(MainMidlet.simplifiedVersion){
	        	return;
	        }
			TileSelectCanvas tileSelect = new TileSelectCanvas();
	    	// The chooser holds this screen as its view; no TextBox is built, so the return skips
	    	// adding commands.
	    	tileSelect.view = this;
	    	
	    	Display.getDisplay(MainMidlet.instance).setCurrent(tileSelect);
	    	return;
		}
		// OK and Cancel both come back to commandAction through the listener.
		textBox.addCommand(new Command("确定", Command.OK, 1));
		textBox.addCommand(new Command("取消", Command.CANCEL, 1));
		textBox.setCommandListener(this);
		Display.getDisplay(MainMidlet.instance).setCurrent(textBox);
	}

	protected void onEmptyAreaReleased(int pointerX, int pointerY) {
	}

	protected void onEmptyAreaPressed(int pointerX, int pointerY) {
		// A row is hit when the pointer's y lies within its bounds, and also x when columns 2 and
		// 3 are set; bounds 100..122 hit a press at y 110. A press on the focused row opens its
		// editor, otherwise it only moves focus, and only the first hit row counts.
		for(int i =0;i < FIELD_COUNT;i++){
			if(((fieldBounds[i][2] < 1 && fieldBounds[i][3] < 1)
			&&(pointerY < fieldBounds[i][0]|| pointerY > fieldBounds[i][1]))
			||((fieldBounds[i][2] > 0 && fieldBounds[i][3] > 0)
			&&(pointerX < fieldBounds[i][2] || pointerX > fieldBounds[i][3]
			  || pointerY < fieldBounds[i][0]|| pointerY > fieldBounds[i][1]))){
			   continue;
			}else{
			    if(focusIndex == i){
			    	showInputBox();
			    }
				focusIndex = i;
				repaint();
				break;
			}
		}
	}

	protected void onEmptyAreaDragged(int pointerX, int pointerY) {;
	}
}
