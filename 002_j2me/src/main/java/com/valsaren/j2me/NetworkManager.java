/*
 * Queues outgoing game packets and sends them one at a time from a background loop, picks which
 * server to use, and enforces a 30-second receive timeout. Each send* method packs fields into a
 * fixed-layout byte array, wraps it in a PacketHeader and appends it to pendingPackets. run()
 * removes packets first-in first-out, opens the socket lazily through connectWithRetry, and hands
 * each packet to PacketCodec.writePacket. setServer and useNextServer change the url only after
 * disconnecting, so the next queued packet triggers a connection to the new target. Timing state
 * is shared with MessageReceiver through lastReceiveTime and lastActiveTime, and login and screen
 * state is read from MainMidlet statics.
 */
package com.valsaren.j2me;

import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * 网络数据包发送器。负责向服务器发送网络数据包。
 * 发送数据时保存到this.pendingPackets中，由发送线程发送给服务器。
 */
public abstract class NetworkManager extends NetworkThread
{
    /**
     * 服务器列表。
     */
    private static final String[] SERVER_URLS = new String[] {"socket://game1.example:20000",};
    /**
     * 连接服务器的重试次数。
     */
    public static final byte RETRY_LIMIT = 2;
    /**
     * 当前连接的服务器index。
     */
    private byte serverIndex = -1;
    /**
     * 当前连接的服务器url。
     */
    private String url;
    /**
     * 待发送的数据包。
     */
    protected Vector pendingPackets = new Vector(2, 2);
    /**
     * 是否自定义服务器（false表示当前服务器从url数组获得）。
     */
    private boolean customServer;
    /**
     * 当前服务器是否来自服务器列表。
     */
    private boolean fromServerList;

    public NetworkManager()
    {
    }

    public abstract void onDisconnect();

    /**
     * Called by run() on the sender thread right after a lazy connection succeeds, before the
     * packet that caused the connection is written.
     */
    public abstract void onConnected();

    /**
     * 连接服务器，最多尝试RETRY_LIMIT次，成功即返回。
     * @return boolean
     * 是否连接成功
     * @throws Exception
     */
    public boolean connectWithRetry() throws Exception
    {
        // Each attempt is a full openSocket call with no pause between attempts, so with
        // RETRY_LIMIT 2 there are at most two tries. openSocket catches its own exceptions, so a
        // connection failure returns false here instead of throwing.
        for (int i = 0; i < RETRY_LIMIT; i++)
        {
            if (openSocket())
            {
                return true; //只有socket连接和流创建都成功才算成功。
            }
        }
        return false;
    }

    /**
     * 尝试连接服务器。
     * @return boolean
     * 是否连接成功。
     */
    private boolean openSocket()
    {
        try
        {
            // url must already be set by setServer or useNextServer; the true flag asks Connector
            // for timeout exceptions. socket, input and output are inherited fields that run() and
            // the codec write through.
            socket = (SocketConnection) Connector.open(url, Connector.READ_WRITE,
                    true);
            input = socket.openDataInputStream();
            output = socket.openDataOutputStream();
            MessageReceiver.lastReceiveTime = System.currentTimeMillis(); //防止刚登入就因为超过30秒而被断开连接。
            // lastActiveTime is set only while it is still zero, so the first connection's time is
            // kept across later reconnects.
            if (0 == MessageReceiver.lastActiveTime)
            {
                MessageReceiver.lastActiveTime = System.currentTimeMillis();
            }
            return true;
        }
        catch (Exception ex)
        {
            // Any failure, including one while opening a stream after the socket opened, is
            // reported as false so connectWithRetry can try again.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 设置服务器IP和端口号。
     * @param host String
     * @param port int
     */
    public void setServer(String host, int port)
    {
        // Both the sender and the receiver are dropped before the url changes, and
        // this.disconnect() also empties the queue, so nothing built for the old server is sent to
        // the new one.
        this.disconnect();
        MainMidlet.messageReceiver.disconnect();
        this.url = "socket://" + host + ":" + port;
        this.fromServerList = false;
        this.customServer = true; //使用自定义服务器。
    }

    /**
     * 切换下一个服务器。
     */
    public void useNextServer()
    {
        //------------------------------------------------------------------------
        // 轮流使用服务器列表上的每个服务器。第一次使用时随机选择一个。
        //------------------------------------------------------------------------
        if (serverIndex == -1)
        {
            // The first call starts at a random list position; with the single entry currently in
            // SERVER_URLS this is always 0.
            serverIndex = (byte) (Math.abs(new Random().nextInt()) % SERVER_URLS.length);
        }
        else
        {
            // Later calls step through the list; with one entry the index becomes 1 and is wrapped
            // back to 0 below.
            serverIndex++;
        }
        if (serverIndex >= SERVER_URLS.length)
        {
            serverIndex = 0;
        }
        // Disconnecting also clears pendingPackets, so the switch discards any unsent packets.
        this.disconnect();
        this.url = SERVER_URLS[serverIndex];
        this.fromServerList = true;
        this.customServer = false;
    }

    /**
     * Always moves to the next list server, which clears customServer even if setServer was used
     * before. After a 500 ms pause both threads are marked running and a sendName packet is queued
     * with the login screen's game id and password. The sender loop then connects lazily when it
     * finds that packet.
     */
    public void reconnect()
    {
        //-------------------------------------------------
        // 切换到下一个服务器
        //-------------------------------------------------
        MainMidlet.networkManager.useNextServer();
        Utils.sleepMillis(500);
        MainMidlet.messageReceiver.setRunning(true);
        MainMidlet.networkManager.setRunning(true);
        MainMidlet.networkManager.sendName(MainMidlet.loginScreen.getGameId(),
                MainMidlet.loginScreen.getPassword());
    }

    /**
     * 初始化页面。
     */
    protected void initScreens()
    {
        // Creates the login and room-list screens and stores them in MainMidlet statics for the
        // other screens to use.
        MainMidlet.loginScreen = new LoginScreen();
        MainMidlet.roomListScreen = new RoomListCanvas();
    }

    /**
     * 发送线程。
     */
    public void run()
    {
        // Both timers start at the same instant, so the first repaint and the first heartbeat are
        // measured from thread start.
        long nowMillis = System.currentTimeMillis();
        long lastSendTime = nowMillis;
        long lastRepaintTime = nowMillis;
        MessageReceiver.lastReceiveTime = nowMillis; //避免刚启动线程就因为超过30秒而被断开连接。
        while (!this.stopped)
        {
            long timeMillis = System.currentTimeMillis();
            //------------------------------------------------------------------------------------
            // 如果已连接但超过30秒没有从服务器接收到任何数据，则断开连接。
            //------------------------------------------------------------------------------------
            if (socket != null && timeMillis - MessageReceiver.lastReceiveTime >
                30000)
            {
                // The queue is emptied before handleError so packets built for the timed-out
                // connection are not sent after it.
                pendingPackets.removeAllElements();
                handleError(new Exception("超过30秒没有从服务器接收到任何数据，关闭网络连接。"));
            }
            // The repaint check runs at most once per second. lastRepaintTime moves forward only
            // when a repaint actually happens, so the check repeats on every loop pass until one
            // of the conditions below holds.
            if (timeMillis - lastRepaintTime >= 1000)
            {
                // A repaint happens when screen id 4 is showing and pendingAction is not 4, or
                // when single-player mode is on and the table's gameState is 4.
                if ((MainMidlet.currentScreenId == 4
                     && MainMidlet.pendingAction != 4)
                    || (MainMidlet.hasSinglePlayer &&
                        MainMidlet.tableCanvas.gameState == 4))
                {
                    //-----------------------------------
                    // 每秒刷新一次界面。
                    //-----------------------------------
                    lastRepaintTime = timeMillis;
                    MainMidlet.tableCanvas.repaint();
                }
            }
            //------------------------------------
            // 如果包队列中没有东西，无需发送任何数据，只需降低线程占用的系统资源。
            //------------------------------------
            if (pendingPackets.size() == 0 || MainMidlet.demoMode)
            {
                // An empty queue or demo mode makes the loop poll every 100 ms. In demo mode
                // queued packets are kept, not sent, until demo mode ends.
                Utils.sleepMillis(100);
                timeMillis = System.currentTimeMillis();
                // The heartbeat is sent only to a custom server, only while connected, and only
                // after 15 s without a send. For example, with the last send at t=0, the idle pass
                // at about t=15100 queues a time-sync packet and the next pass writes it.
                if (this.customServer && timeMillis - lastSendTime > 15000 &&
                    socket != null)
                {
                    //----------------------------------------------------------
                    // 向自定义服务器发送时间同步心跳信息。
                    //----------------------------------------------------------
                    this.sendTimeSync();
                    lastSendTime = timeMillis;
                }
                continue;
            }
            // Every real send resets the heartbeat timer, so an active connection never gets
            // time-sync packets.
            lastSendTime = timeMillis = System.currentTimeMillis();
            try
            {
                // No socket means the connection was never opened or was dropped; reconnecting
                // here is driven by the first queued packet.
                if (socket == null)
                {
                    //---------------------------------------------------
                    // 与服务器断开连接后重新连接。
                    //---------------------------------------------------
                    if (!connectWithRetry())
                    {
                        // Throwing sends control to the catch below, which drops the whole queue
                        // and reports the error.
                        throw new Exception("连接到服务器失败！");
                    }
                    onConnected();
                }
                // The packet is removed before it is written, so a packet whose write fails is
                // lost and not retried; the catch then clears the rest.
                PacketHeader writingPacket = (PacketHeader) pendingPackets.
                    firstElement();
                pendingPackets.removeElementAt(0);
                //--------------------------
                // 发送一个完整的待发包。
                //--------------------------
                PacketCodec.writePacket(writingPacket, output);
            }
            catch (Exception ex)
            {
                pendingPackets.removeAllElements();
                handleError(ex);
            }
        }
    }

    /**
     * 断开与服务器的连接。同时需清空待发送的数据包。
     */
    public void disconnect()
    {
        // The base-class disconnect runs first; the queue is emptied afterwards so packets queued
        // for the old connection never reach a new one.
        super.disconnect();
        pendingPackets.removeAllElements();
    }

    public void sendLogin(String loginName, String password)
    {
        // Layout is 64 bytes: the name from offset 0, the password at 48 cut to 16 bytes, and
        // unused bytes left zero.
        byte[] buffer = new byte[64];
        System.arraycopy(loginName.getBytes(), 0, buffer, 0,
                         loginName.getBytes().length);
        System.arraycopy(password.getBytes(), 0, buffer, 48,
                         Math.min(password.getBytes().length, 16));
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) -106,
                                           (byte) 1,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    public void sendRoleInfo(int roleIndex, String roleName, RoomInfo roomInfo)
    {
        // Layout is 28 bytes: the role index at 0, the name at 4 cut to 16 bytes, the room id at
        // 20 and the table id at 24.
        byte[] buffer = new byte[7 * 4];
        Utils.writeInt(buffer, 0, roleIndex);
        System.arraycopy(roleName.getBytes(), 0, buffer, 4,
                         Math.min(roleName.getBytes().length, 16));
        Utils.writeInt(buffer, 20, roomInfo.getRoomId());
        Utils.writeInt(buffer, 24, roomInfo.getTableId());
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) -106,
                                           (byte) 2,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    public void sendName(int roleIndex, String roleName)
    {
        int nLen1 = Math.min(roleName.getBytes().length, 16);
        //------------------------------------------------------------------
        // 角色序号 + 角色名 + 动作码 + 认证字符串。
        //------------------------------------------------------------------
        byte[] buffer = new byte[4 + 16 + 4 + 5];
        // Layout is 29 bytes: the index at 0, the name at 4..19, pendingAction at 20..23, and the
        // auth token in the last 5 bytes, 24..28.
        Utils.writeInt(buffer, 0, roleIndex);
        System.arraycopy(roleName.getBytes(), 0, buffer, 4, nLen1);
        Utils.writeInt(buffer, 20, MainMidlet.pendingAction);
        System.arraycopy(MainMidlet.authToken.getBytes(), 0, buffer, 24,
                         MainMidlet.authToken.length());
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 100,
                                           (byte) 3,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    public void sendAccount(String loginName, String password) throws Exception
    {
        // Layout is 73 bytes: the UTF-8 login in a 48-byte field at 0, the password at 48..63,
        // pendingAction at 64 and the auth token at 68..72. The login uses UTF-8 while the
        // password uses the platform default encoding.
        byte[] buffer = new byte[48 + 16 + 4 + 5];
        System.arraycopy(loginName.getBytes("UTF-8"), 0, buffer, 0,
                         loginName.getBytes("UTF-8").length);
        System.arraycopy(password.getBytes(), 0, buffer, 48,
                         Math.min(password.getBytes().length, 16));
        Utils.writeInt(buffer, 64, MainMidlet.pendingAction);
        System.arraycopy(MainMidlet.authToken.getBytes(), 0, buffer, 68,
                         MainMidlet.authToken.length());
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 100,
                                           (byte) 2,
                                           (byte) 0);
        pendingPackets.addElement(ph);

    }

    public void sendCommand(String loginName, String password, byte pkgNo,
                            byte errId, short cmdId) throws Exception
    {
        // Layout is 77 bytes: the login at 0, the password at 48, pkgNo at 64, errId at 65,
        // pendingAction at 66..69, the token at 70..74 and cmdId at 75..76. A null login or
        // password leaves its field all zero.
        byte[] buffer = new byte[48 + 16 + 1 + 1 + 4 + 5 + 2];
        if (loginName != null)
        {
            System.arraycopy(loginName.getBytes("UTF-8"), 0, buffer, 0,
                             loginName.getBytes("UTF-8").length);
        }
        if (password != null)
        {
            System.arraycopy(password.getBytes(), 0, buffer, 48,
                             Math.min(password.getBytes().length, 16));
        }
        buffer[64] = pkgNo;
        buffer[65] = errId;
        Utils.writeInt(buffer, 66, MainMidlet.pendingAction);
        System.arraycopy(MainMidlet.authToken.getBytes(), 0, buffer, 70,
                         MainMidlet.authToken.length());
        Utils.writeShort(buffer, 75, cmdId);
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 100,
                                           (byte) 1,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    public void sendCreateRole(int roleIndex, String roleName, String fullName,
                               String email, String intro, short sex) throws
        Exception
    {
        // The intro is capped at 192 UTF-8 bytes; a 300-byte intro copies only 192 bytes. The full
        // name and email are capped at 16 bytes each.
        int nLen1 = roleName.getBytes("UTF-8").length;
        int nLen2 = Math.min(fullName.getBytes().length, 16);
        int nLen3 = Math.min(email.getBytes().length, 16);
        int nLen4 = intro.getBytes("UTF-8").length;
        if (nLen4 > 192)
        {
            nLen4 = 192;
        }
        // Layout is 278 bytes: the index at 0, the UTF-8 role name from 4 (a 48-byte field ending
        // at 52), the full name at 52, the email at 68, the intro at 84..275 and sex at 276..277.
        byte[] buffer = new byte[278];
        Utils.writeInt(buffer, 0, roleIndex);
        System.arraycopy(roleName.getBytes("UTF-8"), 0, buffer, 4, nLen1);
        System.arraycopy(fullName.getBytes(), 0, buffer, 52, nLen2);
        System.arraycopy(email.getBytes(), 0, buffer, 68, nLen3);
        System.arraycopy(intro.getBytes("UTF-8"), 0, buffer, 84, nLen4);
        Utils.writeShort(buffer, 276, sex);
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 102,
                                           (byte) 50,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    public void sendQueryMap()
    {
        // Three ints are packed in order: screenState, updateCounter and pendingAction.
        byte[] buffer = new byte[12];
        Utils.writeInt(buffer, 0, MainMidlet.screenState);
        Utils.writeInt(buffer, 4, MainMidlet.updateCounter);
        Utils.writeInt(buffer, 8, MainMidlet.pendingAction);
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 101,
                                           (byte) 100,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    public void sendActionCode(int actionCode)
    {
        // Same first 12 bytes as sendQueryMap, followed by the action code at offset 12.
        byte[] buffer = new byte[16];
        Utils.writeInt(buffer, 0, MainMidlet.screenState);
        Utils.writeInt(buffer, 4, MainMidlet.updateCounter);
        Utils.writeInt(buffer, 8, MainMidlet.pendingAction);
        Utils.writeInt(buffer, 12, actionCode);
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 101,
                                           (byte) 101,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    /**
     * 请求坐下。
     * @param tableId short
     * 桌子号。
     * @param seatIndex short
     * 坐位号。
     * @param password String
     * 密码。
     */
    public void sendSitRequest(short tableId, short seatIndex,
                               String password)
    {
        // The length is variable. For password "ab" the buffer is 8 bytes: two zero bytes, the
        // 2-byte table id, the seat as one byte, the length 2, then 'a' and 'b'.
        int len = 0;
        if (password != null)
        {
            len = password.length();
        }
        //---------------------------------------------------------------
        // 2字节0 + 桌子号 + 坐位号 + 密码长度 + 密码(不含结束字符) = 2+2+1+1+密码长度。
        //---------------------------------------------------------------
        byte[] buffer = new byte[6 + len];
        buffer[0] = 0;
        buffer[1] = 0;
        Utils.writeShort(buffer, 2, tableId);
        // seatIndex is narrowed to a single byte.
        buffer[4] = (byte) seatIndex;
        buffer[5] = (byte) len;
        if (password != null)
        {
            System.arraycopy(password.getBytes(), 0, buffer, 6, len);
        }
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) -104,
                                           (byte) 50,
                                           (byte) 0);
        pendingPackets.addElement(ph);
        // The status message appears as soon as the request is queued, before it is actually sent.
        MainMidlet.roomScreen.showSystemMessage("请求坐下...");
    }

    public void sendLeave()
    {
        // The header values match sendSitRequest, so the only difference between the two packets
        // is the empty payload.
        byte[] buffer = new byte[0];
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) -104,
                                           (byte) 50,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    /**
     * 请求把指定用户踢出桌子。
     * @param userId int
     */
    public void sendLeaveRequest(int userId)
    {
        // The payload is the target user id as a 4-byte int.
        byte[] buffer = new byte[4];
        Utils.writeInt(buffer, 0, userId);
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 3,
                                           (byte) -59,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    /**
     * 向服务器发送心跳数据包。
     */
    public void sendPing()
    {
        // The payload is empty; only the header values identify the packet.
        byte[] buffer = new byte[0];
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 3,
                                           (byte) -63,
                                           (byte) 0
                                           );
        pendingPackets.addElement(ph);
    }

    /**
     * 进入游戏区。
     */
    public void sendEnterZone()
    {
        byte[] buffer = new byte[4];
        Utils.writeInt(buffer, 0, 983054);
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) -127,
                                           (byte) -1,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    /**
     * 查询背包。
     */
    public void sendQueryBag()
    {
        byte[] buffer = new byte[4];
        Utils.writeInt(buffer, 0, 917519);
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 3,
                                           (byte) -55,
                                           (byte) 0
                                           );
        pendingPackets.addElement(ph);
    }

    /**
     * 发送心跳数据包。
     */
    public void sendHeartbeat()
    {
        byte[] buffer = new byte[0];
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 4,
                                           (byte) 4,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    /**
     * 请求旁观。
     * @param tableId short
     * 桌子号。
     * @param seatIndex short
     * 坐位号。
     * @param password String
     * 密码。
     */
    public void sendWatchRequest(short tableId, short seatIndex,
                                 String password)
    {
        // The password is capped at 16 bytes, so 6 + 16 = 22 always fits. A 20-character password
        // sends 16 bytes with the length byte set to 16, and unused tail bytes stay zero.
        byte pwdlen = 0;
        if (password != null)
        {
            pwdlen = (byte) Math.min(password.length(), 16);
        }

        //---------------------------------------------------------------
        // 2字节0 + 桌子号 + 坐位号 + 密码长度 + 密码(不含结束字符)，固定22字节。
        //---------------------------------------------------------------
        byte[] buffer = new byte[22];

        Utils.writeShort(buffer, 0, (short) 0);
        Utils.writeShort(buffer, 2, tableId);
        buffer[4] = (byte) seatIndex;
        buffer[5] = (byte) pwdlen;
        if (password != null)
        {
            System.arraycopy(password.getBytes(), 0, buffer, 6, pwdlen);
        }

        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) -104,
                                           (byte) 51,
                                           (byte) 0);
        pendingPackets.addElement(ph);
        MainMidlet.roomScreen.showSystemMessage("发送旁观请求...");
    }

    /**
     * 刷新列表。
     */
    public void sendRefreshList()
    {
        byte[] buffer = new byte[0];
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 4,
                                           (byte) 3,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    public void sendTimeSync()
    {
        byte[] buffer = new byte[4];
        // Only the low 32 bits of the millisecond clock are sent, because the cast to int
        // truncates.
        Utils.writeInt(buffer, 0, (int) System.currentTimeMillis());
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 22,
                                           (byte) 5,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    /**
     * 发送选中的目标。
     * @param selectedTarget short
     */
    public void sendSelect(short selectedTarget)
    {
        // The payload is the target as a 2-byte short.
        byte[] buffer = new byte[2];
        Utils.writeShort(buffer, 0, selectedTarget);
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 3,
                                           (byte) -54,
                                           (byte) 0
                                           );
        pendingPackets.addElement(ph);
    }

    /**
     * The payload is empty; the second header value is 24 when decimal is true and 12 otherwise.
     */
    public void sendToggle(boolean decimal)
    {
        byte[] buffer = new byte[0];
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 3,
                                           decimal ?
                                           (byte) 24 :
                                           (byte) 12,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    public void sendKeepAlive()
    {
        // The payload is empty and all three header values are zero.
        byte[] buffer = new byte[0];
        PacketHeader ph = new PacketHeader(buffer, (short) buffer.length,
                                           (byte) 0,
                                           (byte) 0,
                                           (byte) 0);
        pendingPackets.addElement(ph);
    }

    public boolean isCustomServer()
    {
        // setServer and useNextServer always leave this flag and fromServerList opposite to each
        // other; before either is called, both are false.
        return customServer;
    }

    public boolean isFromServerList()
    {
        return fromServerList;
    }

}
