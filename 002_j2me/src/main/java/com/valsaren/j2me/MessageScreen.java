/*
 * Displays a modal message dialog with a centered title, message text wrapped to the screen width
 * and, for waiting dialogs, a progress bar animated by a background thread. The two show factories
 * differ by the type of the return screen. The Displayable form sets no left button; on a press it
 * switches to a screen chosen by afterAction, then runs an action code. The BaseCanvas form uses
 * progressState as its left button and hands the pressed button and action back to the caller
 * through onCursorMoved. layout computes all positions once at construction, so beforeDraw only
 * paints.
 */
package com.valsaren.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageScreen extends BaseCanvas {

    private String title;
    private String message;
    private Displayable returnScreen;
    /**
     * Stored as currentScreenId on a press; showCurrentScreen maps 0 login, 1 register, 2 room
     * list, 3 room, 4 table.
     */
    private byte afterAction; 
    /**
     * Code run after a press in the Displayable form, or passed to onCursorMoved in the BaseCanvas
     * form.
     */
    private int action;
    /**
     * Also the left button index; -1 means no left button and selects the Displayable form's
     * handling in onButtonPressed.
     */
    private int progressState;
    /**
     * Also the right button index; type 4 with no left button marks a waiting dialog with a
     * progress bar.
     */
    private int dialogType;
    private Font titleFont    = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);

    private int titleLineHeight = titleFont.getHeight();
    private int titleX, titleY;
    /**
     * Loop condition of the animation thread; cleared when a press in the Displayable form closes
     * the dialog.
     */
    boolean animating;

    /**
     * Loaded by the first dialog and shared by every later one.
     */
    private static   Image progressBarImage;
    private int progressX, progressY;      
    int progressWidth;
    private String[] lines;
	private int lineSpacing;
	private int textY, textX;

    // Dialog without a left button; afterAction selects the screen shown afterwards
    private MessageScreen(String title, String message,
                          Displayable returnScreen, byte afterAction,
                          int action, int dialogType)
    {
        this.title        = title;
        this.message      = message;
        this.returnScreen = returnScreen;
        this.action       = action;
        this.afterAction  = afterAction;
        this.progressState    = -1;
        this.dialogType   = dialogType;

        layout();
    }

    // Dialog that passes the pressed button back to the calling canvas
    private MessageScreen(String title, String message, BaseCanvas returnScreen,
                          int action, int progressState, int dialogType) {
        this.title        = title;
        this.message      = message;
        this.returnScreen = (Displayable) returnScreen;
        this.action       = action;
        this.progressState    = progressState;
        this.dialogType   = dialogType;

        layout();
    }

    private void layout() {
        if (progressBarImage == null) progressBarImage = Utils.loadImage(imagePath + "progressbar.png");

        if (message == null) {
            lines = new String[0];
        } else {
        	// The wrap width leaves one wide glyph of margin, split through textX as half a glyph
        	// on each side.
        	lines = Utils.wrapText(message, font, screenWidth-font.stringWidth("国"));
		}
        // Line pitch is the font height plus a quarter of it, so height 16 gives 20.
        lineSpacing = font.getHeight() + (font.getHeight()  >> 2);

        titleX = (screenWidth - titleFont.stringWidth(title)) >> 1;
        titleY = titleLineHeight >> 1; 

        textX  = font.stringWidth("国") >> 1;

        // Waiting dialogs without a left button show an animated progress bar
        if (progressState == -1 && dialogType == 4) {
            animating = true;
            // The bar is centered and sits an eighth of the screen above the buttons: screenHeight
            // 320, buttonHeight 30 and a 12-pixel bar give progressY 320-30-40-12 = 238.
            progressX = (screenWidth - progressBarImage.getWidth()) >> 1;
            // Place progress bar above the button area
            progressY = screenHeight - buttonHeight - (screenHeight >>> 3) - progressBarImage.getHeight();
            // The text block is centered in the space above the bar after reserving one and a half
            // title heights.
            textY     = (progressY - titleLineHeight - (titleLineHeight >> 1) - lineSpacing * lines.length) >> 1;
            progressWidth = 0;
            // Each frame grows the fill by 3 pixels and sleeps out the rest of 100 ms, so 40
            // frames reach 120; the next step clamps to 120, draws a full bar and restarts at 0
            // without sleeping, about four seconds per sweep.
            new Thread() {
                public void run() {
                    while (animating) {
                        long startTime = System.currentTimeMillis();
                        progressWidth += 3;
                        if (progressWidth > 120) {
                            progressWidth = 120;
                            repaint();
                            serviceRepaints();
                            progressWidth = 0; // reset to start
                        } else {
                            repaint();
                            serviceRepaints();
                            long endTime = System.currentTimeMillis();
                            long elapsed = endTime - startTime;
                            if (elapsed < 100) {
                                try {
                                    Thread.sleep(100 - elapsed);
                                } catch (Exception e) {}
                            }
                        }
                    }
                }
            }.start();
        } else {
            // Without a bar, the text is centered between the title area and the buttons.
            textY = (screenHeight - buttonHeight - titleLineHeight - (titleLineHeight >> 1) - lineSpacing * lines.length) >> 1;
        }

        // These indexes decide which soft buttons BaseCanvas shows, and onButtonPressed tests
        // progressState the same way.
        setLeftButtonIndex(progressState);
        setRightButtonIndex(dialogType);
        repaint();
    }

    // Shows a dialog without a left button
    public static MessageScreen show(String title, String message,
                                     Displayable returnScreen, byte afterAction,
                                     int action, int dialogType) {
        MessageScreen screen = new MessageScreen(title, message, returnScreen,
                                                 afterAction, action, dialogType);
        Display.getDisplay(MainMidlet.instance).setCurrent(screen);
        return screen;
    }

    // Shows a dialog that reports the pressed button to the calling canvas
    public static MessageScreen show(String title, String message,
                                     BaseCanvas returnScreen, int action,
                                     int progressState, int dialogType) {
        MessageScreen screen = new MessageScreen(title, message, returnScreen,
                                                 action, progressState, dialogType);
        Display.getDisplay(MainMidlet.instance).setCurrent(screen);
        return screen;
    }

    protected void beforeDraw() {
        // paint background
        Utils.tileImage(MainMidlet.backgroundImage,super.graphics, 0, 0, getWidth(), getHeight());

        // draw title
        super.graphics.setColor(0x00ffffff);
        super.graphics.setFont(titleFont);
        
        super.graphics.drawString(title, titleX, titleY,Graphics.TOP|Graphics.LEFT);
       
        // draw message text lines
        super.graphics.setFont(font);
        for(int i = 0; i < lines.length; i++){
        	 // A single line is centered; several lines are left-aligned at textX.
        	 if(lines.length==1){
             	super.graphics.drawString(lines[0], (screenWidth-font.stringWidth(lines[0])) >> 1, textY,Graphics.TOP|Graphics.LEFT);
             	break;
             }
        	super.graphics.drawString(lines[i], textX, textY+ i*lineSpacing,Graphics.TOP|Graphics.LEFT);
        }
        // draw progress bar
        if (progressState == -1 && dialogType == 4) {
            super.graphics.drawImage(progressBarImage, progressX ,progressY , Graphics.TOP|Graphics.LEFT);
            super.graphics.setColor(0, 240, 85); 
            // The fill starts 10 pixels into the bar image and grows to at most 120 pixels wide.
            super.graphics.fillRect(progressX + 10, progressY + 2,progressWidth, 8);
        }
    }
    


    protected void onButtonPressed(int buttonIndex) {
        // The BaseCanvas form returns to the caller and lets it handle the button; no action code
        // runs here.
        if (progressState != -1) {
      		Display.getDisplay(MainMidlet.instance).setCurrent(returnScreen);
      		((BaseCanvas)returnScreen).onCursorMoved(action, buttonIndex);
        } else {
        	// Stops the animation thread before the dialog is left.
        	animating=false;
            // return to the room screen instead of the game screen when the session priority is negative
            if(afterAction == 4 && MainMidlet.loginScreen.session != null && MainMidlet.loginScreen.session.getPriority()<0){
            	returnScreen = MainMidlet.roomScreen;
            	afterAction=3;
            }
            
            // Set before showCurrentScreen and the switch, so both see the new id.
            MainMidlet.currentScreenId = afterAction;
            // An explicit return screen wins; with null, the screen for the new currentScreenId is
            // shown.
            if (returnScreen != null)
            	Display.getDisplay(MainMidlet.instance).setCurrent(returnScreen);
            else
                showCurrentScreen();
        // Actions run after the screen switch, so any screen they show replaces it.
        switch (action) {
            case 1:
                // Every branch of action 1 ends with stateCode back at 0, so a later dialog does
                // not repeat the request.
                if(MainMidlet.loginScreen.stateCode == 1) //after select game server
                	MainMidlet.networkManager.sendActionCode(MainMidlet.roomListScreen.selectedSiteId);
                else if(MainMidlet.loginScreen.stateCode == 2) //after create role
					try {
						// Resends the account change with the values
						// ChangeAccountScreen.submitChanges stashed before reconnecting.
						MainMidlet.networkManager.sendCreateRole(MainMidlet.loginScreen.getGameId(),
								MainMidlet.loginScreen.getUserName(),
								MainMidlet.loginScreen.getPassword(),
								MainMidlet.loginScreen.pendingText, MainMidlet.loginScreen.notice,
								MainMidlet.loginScreen.menuFlags);
					} catch (Exception ex) {
						Utils.reportException(ex);
					}
                else
                  MainMidlet.networkManager.sendQueryMap();
                MainMidlet.loginScreen.stateCode = 0;
                break;

            case 2:
            	MainMidlet.networkManager.sendQueryMap();
                break;

            case 4:
                // currentScreenId already equals afterAction here; ids 3 and 4 reset the table,
                // show the room list and reconnect.
                if(MainMidlet.currentScreenId == 2) {
                	Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomListScreen);
				} else if (MainMidlet.currentScreenId == 0) {
					Display.getDisplay(MainMidlet.instance).setCurrent(
							MainMidlet.loginScreen);
				} else if (MainMidlet.currentScreenId == 1) {
					Display.getDisplay(MainMidlet.instance).setCurrent(
							MainMidlet.registerScreen);
				} else if (MainMidlet.currentScreenId == 3 || MainMidlet.currentScreenId == 4) {
					MainMidlet.tableCanvas.resetGame();
					MainMidlet.tableCanvas.onReset();
					Display.getDisplay(MainMidlet.instance).setCurrent(
							MainMidlet.roomListScreen);
					MainMidlet.networkManager.reconnect();
				}
                break;

            case 5:
                MainMidlet.tableCanvas.resetGame();
                MainMidlet.tableCanvas.onReset();
                break;

            case 6:
                // Waiting dialogs use this action to drop the connection and stop the receiver.
                MainMidlet.networkManager.disconnect();
                MainMidlet.messageReceiver.shutdown();
                break;
               
            case 7:
            	MainMidlet.tableCanvas.gameState = -1;
                MainMidlet.tableCanvas.resetGame();
                break;
                
            case 8:
            	MainMidlet.exitApp();
                break;
        }
        }
    }
    
    /**
     * Ids outside 0..4 leave the display unchanged.
     */
    private static void showCurrentScreen(){
        if(MainMidlet.currentScreenId == 2)
            Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomListScreen);
        else if (MainMidlet.currentScreenId == 0)
			Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.loginScreen);
		else if (MainMidlet.currentScreenId == 1)
			Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.registerScreen);
        else if (MainMidlet.currentScreenId == 3)
            Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomScreen);
        else if (MainMidlet.currentScreenId == 4)
            Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.tableCanvas);
    }

    protected void onMenuAction(int menuIndex) {
    }

    protected void onUnhandledKey(int keyCode) {
        // Key -7 always acts as the right button; -6 acts as the left button only when one is
        // shown.
        if (keyCode == -7)
            onButtonPressed(2);
        else if(progressState != -1 && keyCode == -6)
            onButtonPressed(1);
    }

    protected void onEmptyAreaReleased(int x, int y) {
    }

    protected void onEmptyAreaPressed(int x, int y) {
    }

    protected void onEmptyAreaDragged(int x, int y) {
    }

	/**
	 * Changes the action code used by the next press, for example while the dialog is still on
	 * screen.
	 */
	public void setAction(int action) {
		this.action = action;
	}
}
