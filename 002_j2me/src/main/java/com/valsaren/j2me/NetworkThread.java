/*
 * Base for the socket worker threads, holding the connection, its data streams, a running flag and
 * a stopped flag, plus shared teardown. handleError closes the connections of both
 * MainMidlet.messageReceiver and MainMidlet.networkManager. If this thread is still running, it
 * then shows an error dialog chosen by the current screen id. disconnect clears running on both
 * threads before closing this thread's streams, so a later handleError on either of them returns
 * without a dialog.
 */
package com.valsaren.j2me;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Displayable;

public abstract class NetworkThread extends Thread {
    protected boolean stopped;
    protected SocketConnection socket;
    protected DataInputStream input;
    protected DataOutputStream output;
    /**
     * Starts true; it is cleared by disconnect or setRunning(false), after which handleError
     * closes connections without showing a dialog.
     */
    protected boolean running;

    public NetworkThread() {
        this.stopped = false;
        this.running = true;
    }

    public boolean isConnected() {
        // True only while socket, input and output are all set; closeConnection nulls all three
        // together.
        if (this.socket != null && this.input != null && this.output != null) {
            return true;
        }
        return false;
    }

    public void handleError(Exception ex) {
        if (MainMidlet.messageReceiver != null) {
            MainMidlet.messageReceiver.closeConnection();
        }
        MainMidlet.networkManager.closeConnection();
        // Both connections are already closed at this point; only the dialog is skipped.
        if (!this.running) {
            return;
        }
        ex.printStackTrace();
        String errorMessage = ex.getMessage();
        // A missing or empty exception message is replaced by a fixed text.
        if (errorMessage == null || errorMessage.length() < 1) {
            errorMessage = "\u8fde\u63a5\u6e38\u620f\u670d\u52a1\u5668\u5931\u8d25\uff01";
        }
        // Screen ids 1 and 2 return to the register and room-list screens. Ids 3 and 4 name the
        // selected room and return to the room list. Any other id returns to the login screen.
        switch (MainMidlet.currentScreenId) {
            case 1: {
                MessageScreen.show("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef", "\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff01\u9519\u8bef\u6d88\u606f\uff1a" + errorMessage, (Displayable)MainMidlet.registerScreen, (byte)1, 0, 3);
                break;
            }
            case 2: {
                MessageScreen.show("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef", "\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff01\u9519\u8bef\u6d88\u606f\uff1a" + errorMessage, (Displayable)MainMidlet.roomListScreen, (byte)2, 0, 3);
                break;
            }
            case 3: 
            case 4: {
                MessageScreen.show("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef", "\u4e0e\u6e38\u620f\u623f\u95f4\u670d\u52a1\u5668\u201c" + RoomListCanvas.selectedRoom.getName() + "\u201d\u7684\u8fde\u63a5\u65ad\u5f00\uff01\u9519\u8bef\u6d88\u606f\uff1a" + errorMessage + "\r\n\u5982\u679c\u60a8\u9700\u8981\u7ee7\u7eed\u6e38\u620f\uff0c\u8bf7\u91cd\u65b0\u767b\u9646\u8fdb\u5165\u201c" + RoomListCanvas.selectedRoom.getName() + "\u201d\u3002", (Displayable)MainMidlet.roomListScreen, (byte)2, 5, 3);
                break;
            }
            default: {
                MessageScreen.show("\u7f51\u7edc\u8fde\u63a5\u9519\u8bef", "\u7f51\u7edc\u6ca1\u6709\u54cd\u5e94\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\uff01\u9519\u8bef\u6d88\u606f\uff1a" + errorMessage, (Displayable)MainMidlet.loginScreen, (byte)0, 0, 3);
                break;
            }
        }
    }

    protected void closeConnection() {
        // Each close is tried separately, so a failure in one still lets the others run. All three
        // fields are nulled afterwards in every case, which makes isConnected return false.
        if (this.socket != null) {
            try {
                ((Connection)this.socket).close();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (this.input != null) {
            try {
                this.input.close();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (this.output != null) {
            try {
                this.output.close();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        this.socket = null;
        this.input = null;
        this.output = null;
    }

    public void disconnect() {
        // messageReceiver may be null here; networkManager is assumed set.
        if (MainMidlet.messageReceiver != null) {
            MainMidlet.messageReceiver.setRunning(false);
        }
        MainMidlet.networkManager.setRunning(false);
        this.closeConnection();
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setRunning(boolean value) {
        this.running = value;
    }

    public void shutdown() {
        // Sets only stopped; running and the connection are left unchanged.
        this.stopped = true;
    }

    public DataOutputStream getOutput() {
        return this.output;
    }

    public void setOutput(DataOutputStream output) {
        this.output = output;
    }
}
