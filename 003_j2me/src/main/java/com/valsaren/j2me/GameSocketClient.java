/*
 * Queues binary request packets for a game server and sends them from a background loop over a
 * socket connection. Each send method fills a byte buffer at fixed offsets and appends a Packet to
 * packetQueue. run() takes one packet per pass, connects lazily when the socket is null and calls
 * onConnected after a fresh connection. It also drops the link after 30 seconds without incoming
 * data and repaints the game canvas about once a second in certain screen states. It queues a
 * time-sync packet after 15 idle seconds, but only when reconnect is enabled. setServer or
 * useNextServer must set url before anything is sent.
 */
package com.valsaren.j2me;

import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Canvas;

public abstract class GameSocketClient extends BaseThread {
  
  public static final byte version=2;
  /**
   * Rotation list that useNextServer cycles through when no explicit host is set.
   */
  private static final String[] serverAddresses=new String[]{
    "socket://server.example:20000",
  };
  
  /**
   * -1 means no entry has been chosen yet, so the first useNextServer call picks a random starting
   * index.
   */
  private byte serverIndex=-1;
  private String url;
  private boolean usingDefaultServer;
  /**
   * Set only by setServer and cleared by useNextServer; run() sends keepalive time syncs only
   * while it is true.
   */
  private boolean reconnectEnabled;
  
  protected Vector packetQueue=new Vector(2,2);
  public abstract void onStart();
  public abstract void onConnected();
  
  /**
   * Makes at most two attempts. openConnection catches its own exceptions, so a failed attempt
   * comes back as false rather than as a throw.
   */
  public boolean connect() throws Exception{
    for(int i=0;i<2;i++){
      if(openConnection()){
        return true;
      }
    }
    return false;
  }
  
  /**
   * Resetting lastPacketTime here makes the 30-second receive watchdog in run() count from the new
   * connection, not from stale traffic. lastActivityTime is seeded only the first time, while it
   * is still 0.
   */
  private boolean openConnection(){
    try{
      socket=(SocketConnection)Connector.open(url,Connector.READ_WRITE,true);
      inputStream=((InputConnection)socket).openDataInputStream();
      outputStream=((OutputConnection)socket).openDataOutputStream();
      PacketDispatcher.lastPacketTime=System.currentTimeMillis();
      if(PacketDispatcher.lastActivityTime==0){
        PacketDispatcher.lastActivityTime=System.currentTimeMillis();
      }
      return true;
    }catch(Exception e){
      e.printStackTrace();
    }
    return false;
  }
  
  public void setServer(String host,int port){
    disconnect();
    AppContext.netThread.disconnect();
    url="socket://"+host+":"+port;
    usingDefaultServer=false;
    reconnectEnabled=true;
  }
  
  /**
   * With three entries and index 2, the increment gives 3, which wraps to 0. The random start also
   * lands in range because of the modulo.
   */
  public void useNextServer(){
    if(serverIndex==-1){
      serverIndex=(byte)(Math.abs(new Random().nextInt())%serverAddresses.length);
    }else{
      serverIndex++;
    }
    if(serverIndex>=serverAddresses.length){
      serverIndex=0;
    }
    // The connection is dropped but not reopened; run() reconnects lazily once a packet is queued.
    disconnect();
    url=serverAddresses[serverIndex];
    usingDefaultServer=true;
    reconnectEnabled=false;
  }
  
  /**
   * First rotates to a default server, waits 500 ms and marks both threads ready. setServer then
   * replaces the url with the host and port from gameState and enables keepalive, so the final
   * target is the gameState server.
   */
  public void reconnect(){
    AppContext.socketClient.useNextServer();
    ByteUtil.sleep(500L);
    AppContext.netThread.setReady(true);
    AppContext.socketClient.setReady(true);
    AppContext.socketClient.setServer(AppContext.gameState.getHost(),AppContext.gameState.getPort());
  }

  /**
   * Replaces the shared game state and session with fresh instances.
   */
  protected void initState(){
    AppContext.gameState=new GameState();
    AppContext.session=new Session();
  }

  public void run(){
    long startTime=System.currentTimeMillis();
    long lastActivityTime, lastReconnectTime;
    lastActivityTime=lastReconnectTime=startTime;
    PacketDispatcher.lastPacketTime=startTime;
    while(!stopped){
      long currentTime=System.currentTimeMillis();
      {
        // Checked only while a socket exists; pending packets are discarded before handleError so
        // they are not sent after the error.
        if(socket!=null && currentTime-PacketDispatcher.lastPacketTime>30000){
          packetQueue.removeAllElements();
          handleError(new Exception("超过30秒没有从服务器接收到任何数据，关闭网络连接。"));
        }
      }
      // lastActivityTime moves only when a repaint happens, so outside those two states this test
      // succeeds on every pass.
      if(currentTime-lastActivityTime>=1000){
        if((AppContext.screenState==4 && AppContext.userId!=4)
            || (AppContext.inGame && AppContext.gameCanvas.stage==4)){
          lastActivityTime=currentTime;
          ((Canvas)AppContext.gameCanvas).repaint();
        }
      }
      // While AppContext.busy is set, nothing is sent. When packets are waiting, the loop skips
      // the sleep, so a burst goes out back to back.
      if(packetQueue.size()!=0 && !AppContext.busy){
        // Any send attempt restarts the 15-second keepalive timer.
        lastReconnectTime=System.currentTimeMillis();
        try{
          if(socket==null){
            if(connect()){
              onConnected();
            }else{
              throw new Exception("连接到服务器失败！");
            }
          }
          // The packet is removed before sending, so a failed send is never retried; the catch
          // clears the rest of the queue too.
          Packet packet=(Packet)packetQueue.firstElement();
          packetQueue.removeElementAt(0);
          PacketMonitor.send(packet,outputStream);
        }catch(Exception e){
          packetQueue.removeAllElements();
          handleError(e);
        }
      }else{
        // The idle pause keeps the loop from spinning when there is nothing to send.
        ByteUtil.sleep(100L);
        currentTime=System.currentTimeMillis();
        // keep the connection alive after 15 seconds without sending
        if(reconnectEnabled && currentTime-lastReconnectTime>15000){
          if(socket!=null){
            // Only enqueues the packet; the next pass of the loop actually sends it.
            sendTimeSync();
            lastReconnectTime=currentTime;
          }
        }
      }
    }
  }
  
  /**
   * Besides closing the connection, pending packets are discarded.
   */
  public void disconnect(){
    super.disconnect();
    packetQueue.removeAllElements();
  }
  
  /**
   * 64-byte payload: account at offset 0 in a 48-byte field, then password at 48, cut to 16 bytes.
   * Unused bytes stay zero.
   */
  public void sendLogin(String account,String password){
    byte[] sendBuf=new byte[48+16];
    System.arraycopy(account.getBytes(),0, sendBuf, 0, account.getBytes().length);
    System.arraycopy(password.getBytes(),0, sendBuf, 48, Math.min(password.getBytes().length,16));
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)-106,(byte)1,(byte)0));
  }
  
  /**
   * 28 bytes: userId at 0, userName cut to 16 bytes at 4, gameData user id at 20, room number at
   * 24.
   */
  public void sendRequest(int userId,String userName,GameData gameData){
    int len=4+16+8;
    byte[] sendBuf=new byte[len];
    ByteUtil.writeInt(sendBuf,0,userId);
    System.arraycopy(userName.getBytes(),0, sendBuf, 4, Math.min(userName.getBytes().length,16));
    ByteUtil.writeInt(sendBuf,4+16,gameData.getUserId());
    ByteUtil.writeInt(sendBuf,4+16+4,gameData.getRoomNo());
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)-106,(byte)2,(byte)0));
  }
  
  /**
   * 29 bytes: target userId at 0, message cut to 16 bytes at 4, own userId at 20, own userName at
   * 24 in a 5-byte field.
   */
  public void sendMessage(int userId,String message){
    int len=Math.min(message.getBytes().length,16);
    byte[] sendBuf=new byte[4+16+4+5];
    ByteUtil.writeInt(sendBuf,0,userId);
    System.arraycopy(message.getBytes(),0, sendBuf, 4, len);
    ByteUtil.writeInt(sendBuf,4+16,AppContext.userId);
    System.arraycopy(AppContext.userName.getBytes(),0, sendBuf, 4+16+4, AppContext.userName.length());
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)100,(byte)3,(byte)0));
  }
  
  /**
   * 73 bytes: sysName as UTF-8 at 0, userName cut to 16 at 48, own userId at 64, own userName at
   * 68.
   */
  public void sendAccount(String sysName,String userName) throws Exception{
    byte[] sendBuf=new byte[48+16+4+5];
    System.arraycopy(sysName.getBytes("UTF-8"),0, sendBuf, 0, sysName.getBytes("UTF-8").length);
    System.arraycopy(userName.getBytes(),0, sendBuf, 48, Math.min(userName.getBytes().length,16));
    ByteUtil.writeInt(sendBuf, 48+16, AppContext.userId);
    System.arraycopy(AppContext.userName.getBytes(),0, sendBuf, 48+16+4, AppContext.userName.length());
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)100,(byte)2,(byte)0));
  }
  
  /**
   * 79 bytes: command (UTF-8) at 0, value cut to 16 at 48, actionId at 64, actionType at 65,
   * userId at 66, userName at 70, toIndex at 75. A null command or value leaves its field zeroed.
   */
  public void sendCommand(String command,String value,byte actionId,byte actionType,short toIndex) throws Exception{
    byte[] sendBuf=new byte[48+16+2+4+5+2];
    if(command!=null){
      System.arraycopy(command.getBytes("UTF-8"),0, sendBuf, 0, command.getBytes("UTF-8").length);
    }
    if(value!=null){
      System.arraycopy(value.getBytes(),0, sendBuf, 48, Math.min(value.getBytes().length,16));
    }
    sendBuf[48+16]=actionId;
    sendBuf[48+16+1]=actionType;
    ByteUtil.writeInt(sendBuf, 48+16+2, AppContext.userId);
    System.arraycopy(AppContext.userName.getBytes(),0, sendBuf, 48+16+2+4, AppContext.userName.length());
    ByteUtil.writeShort(sendBuf, 48+16+2+4+5, toIndex);
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)100,(byte)1,(byte)0));
  }
  
  /**
   * 278 bytes: roomId at 0, name at 4, sceneBack at 52, sceneMiddle at 68, desc at 84 capped at
   * 192 bytes, maxPlayers in the last two bytes (offset 276).
   */
  public void sendRoomInfo(int roomId,String name,String sceneBack,String sceneMiddle,String desc,short maxPlayers)throws Exception{
    int nameLen=name.getBytes("UTF-8").length;
    int sceneBackLen=sceneBack.getBytes().length;
    int sceneMiddlePath=sceneMiddle.getBytes().length;
    int descLen=desc.getBytes("UTF-8").length;
    if(descLen>64*3){
      descLen=64*3;
    }
    byte[] sendBuf=new byte[4+ 48+16+16+64*3+ 2];
    ByteUtil.writeInt(sendBuf,0,roomId);
    System.arraycopy(name.getBytes("UTF-8"), 0, sendBuf, 4, nameLen);
    System.arraycopy(sceneBack.getBytes(),0, sendBuf, 4+48, sceneBackLen);
    System.arraycopy(sceneMiddle.getBytes(),0, sendBuf, 4+48+16, sceneMiddlePath);
    System.arraycopy(desc.getBytes("UTF-8"),0, sendBuf, 4+48+16+16, descLen);
    ByteUtil.writeShort(sendBuf,sendBuf.length-2,maxPlayers);
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)102,(byte)50,(byte)0));
  }
  
  /**
   * 12 bytes: current room, table and user ids, four bytes each.
   */
  public void sendQuery(){
    byte[] sendBuf=new byte[12];
    ByteUtil.writeInt(sendBuf,0,AppContext.roomId);
    ByteUtil.writeInt(sendBuf,4,AppContext.tableId);
    ByteUtil.writeInt(sendBuf,8,AppContext.userId);
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)101,(byte)100,(byte)0));
  }
  
  /**
   * Same 12-byte prefix as sendQuery, plus actionId at offset 12, for 16 bytes in total.
   */
  public void sendAction(int actionId){
    byte[] sendBuf=new byte[16];
    ByteUtil.writeInt(sendBuf,0,AppContext.roomId);
    ByteUtil.writeInt(sendBuf,4,AppContext.tableId);
    ByteUtil.writeInt(sendBuf,8,AppContext.userId);
    ByteUtil.writeInt(sendBuf,12,actionId);
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)101,(byte)101,(byte)0));
  }
  
  /**
   * Variable size: 6 header bytes plus message.length(). Example: "hi" gives 8 bytes, with 0 in
   * bytes 0-1, state at 2, the low byte of seatId at 4 and 2 at 5.
   */
  public void sendSitRequest(short state,short seatId,String message){
    int len=message==null?0:message.length();
    byte[] sendBuf=new byte[2+2+1+1+len];
    sendBuf[0]=0;
    sendBuf[1]=0;
    ByteUtil.writeShort(sendBuf,2,state);
    sendBuf[4]=(byte)seatId;
    sendBuf[5]=(byte)len;
    if(message!=null){
      System.arraycopy(message.getBytes(),0, sendBuf, 6, len);
    }
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)-104,(byte)50,(byte)0));
    ((ChatPanel)AppContext.chatPanel).addMessage("请求坐下...");
  }
  
  /**
   * Uses the same type codes as sendSitRequest but with an empty payload.
   */
  public void sendLeave(){
    byte[] sendBuf=new byte[0];
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)-104,(byte)50,(byte)0));
  }
  
  public void sendPing(){
    byte[] sendBuf=new byte[0];
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)3,(byte)(-63),(byte)0));
  }
  
  public void sendLogout(){
    byte[] sendBuf=new byte[4];
    ByteUtil.writeInt(sendBuf,0,983054);
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)(-127),(byte)(-1),(byte)0));
  }
  
  public void sendCode(){
    byte[] sendBuf=new byte[4];
    ByteUtil.writeInt(sendBuf,0,917519);
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)3,(byte)(-55),(byte)0));
  }
  
  public void sendAck(){
    byte[] sendBuf=new byte[0];
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)4,(byte)4,(byte)0));
  }
  
  /**
   * Fixed 22 bytes: the same 6-byte header as sendSitRequest plus a 16-byte message area. The
   * length byte is capped at 16 so the copy fits.
   */
  public void sendWatch(short state,short seatId,String message){
    byte len=message==null?0:(byte)Math.min(message.length(),16);
    byte[] sendBuf=new byte[22];
    ByteUtil.writeShort(sendBuf,0,(short)0);
    ByteUtil.writeShort(sendBuf,2,state);
    sendBuf[4]=(byte)seatId;
    sendBuf[5]=len;
    if(message!=null){
      System.arraycopy(message.getBytes(),0, sendBuf, 6, len);
    }
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)-104,(byte)51,(byte)0));
    ((ChatPanel)AppContext.chatPanel).addMessage("发送旁观请求...");
  }

  public void sendRefresh(){
    byte[] sendBuf=new byte[0];
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)4,(byte)3,(byte)0));
  }

  /**
   * Only the low 32 bits of the millisecond clock are sent.
   */
  public void sendTimeSync(){
    byte[] sendBuf=new byte[4];
    ByteUtil.writeInt(sendBuf,0,(int)System.currentTimeMillis());
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)22,(byte)5,(byte)0));
  }

  public void sendSeat(short seatId){
    byte[] sendBuf=new byte[2];
    ByteUtil.writeShort(sendBuf,0,seatId);
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)3,(byte)(-54),(byte)0));
  }

  /**
   * The packet carries no payload; the ready flag is expressed only through the subtype byte.
   */
  public void sendReady(boolean ready){
    byte[] sendBuf=new byte[0];
    byte type=ready?(byte)24:(byte)12;
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)3,type,(byte)0));
  }

  public void sendHandshake(){
    byte[] sendBuf=new byte[0];
    packetQueue.addElement(new Packet(sendBuf,(short)sendBuf.length,(byte)0,(byte)0,(byte)0));
  }
  
  public boolean isReconnectEnabled(){
    return reconnectEnabled;
  }
  
  public boolean isUsingDefaultServer(){
    return usingDefaultServer;
  }
 
}
