/*
 * Game's MIDlet: the constructor fills MainMidlet's name, token and counters, registers itself as
 * instance, and builds the send and receive threads that the base class reaches as networkManager
 * and messageReceiver.
 */
package com.valsaren.j2me.landlord;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Utils;

public class MIDletLandlord extends MainMidlet {
    /**
     * 消息发送线程
     */
    static NetSendThread netSendThread;
    /**
     * 消息接收线程
     */
    static NetRecvThread netRecvThread;

    /**
     * Both canvases are created by NetSendThread.run, so they stay null until that thread runs.
     */
    static LandlordRoomCanvas roomCanvas;

    static LandlordTableCanvas gameCanvas;


    public MIDletLandlord() {
        gameName = "斗地主";
        authToken = "1.2.0";
        screenState = 3;
        updateCounter = 15;
        pendingAction = 2;
        instance = this;
        try {
            netSendThread = new NetSendThread();
            netRecvThread = new NetRecvThread();
            // networkManager and messageReceiver point at the same two static threads; if either
            // constructor throws, neither is assigned.
            networkManager = netSendThread;
            messageReceiver = netRecvThread;
        } catch (Exception ex) {
            Utils.reportExceptionWithContext("MIDletLandlord初始化", ex);
        } catch (Error err) {
            Utils.reportFatalError("MIDletLandlord初始化", err);
        }
        System.gc();
    }
}
