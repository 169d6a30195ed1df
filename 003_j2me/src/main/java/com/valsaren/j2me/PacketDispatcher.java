/*
 * Runs a receive loop on its own thread that reads one packet at a time from a socket taken from a
 * GameSocketClient, stamps its arrival time, records it with PacketMonitor and routes it by type
 * and subtype to a handler. Most handlers decode fixed byte offsets from the packet body and push
 * the result into the shared AppContext screens, game data and message boxes. Subclasses must
 * supply handleOther, handleTableUpdate and handleSeatReset and may override the others. The list
 * stored by handlePlayerList sets how many 4-byte values handleTableDetail and handleSeatEnter
 * read, so it has to arrive before those packets. Until copyStateFrom supplies a socket, the loop
 * only polls.
 */
package com.valsaren.j2me;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

/**
 * <p>Description: 网络接收线程。用于读取并处理服务器的响应数据包。
 */
abstract public class PacketDispatcher extends BaseThread {
	/**
	 * A single Packet is reused for every read; handlers run on this same thread and read it
	 * before the next read overwrites it.
	 */
	protected Packet packet = new Packet();
	/**
	 * 最近一个数据包的接收时间
	 */
	protected static long lastPacketTime;
	public static long lastActivityTime;
	/**
	 * Holds a server notice caught by handleServerMessage and not shown yet; handleRegisterResult
	 * shows it with the next login or register result and then clears it.
	 */
	private String pendingMessage = null;

	/**
	 * 从网络连接线程复制连接本身
	 * @param thread 网络连接线程GameSocketClient的实例
	 */
	public void copyStateFrom(GameSocketClient thread) {
		this.inputStream = thread.inputStream;
		this.outputStream = thread.outputStream;
		this.socket = thread.socket;
		PacketMonitor.reset();
	}

	/**
	 * 前台运行和处理服务器来的包
	 */
	public void run() {
		// The label lets the stop check after the blocking read leave the loop directly, skipping
		// dispatch.
		exit:while (!stopped) {
			if (socket == null) {
				// No connection yet: poll every 100 ms instead of spinning.
				ByteUtil.sleep(100);
				continue;
			}
			try {
				// Blocks until a whole packet has been read into the shared packet object.
				packet.read(inputStream);
				lastPacketTime = System.currentTimeMillis();
				// A stop requested while the read was blocked drops the packet that just arrived,
				// so no handler runs after stop.
				if (stopped)
					break exit;
				PacketMonitor.record(packet);
				if (!dispatchPacket())
					throw new Exception("处理包失败！");
			} catch (Exception e) {
				// Handler and read exceptions go to handleException; the loop then continues
				// unless stopped is set.
				handleException(e);
			} catch (Error e) {
				// Errors are only logged, so the thread keeps reading after them.
				ByteUtil.logError("网络接收线程",e);
			}
		}
		// Reached only once stopped is set, so the connection is released once when the loop ends.
		release();
	}

	/** 根据数据包来识别处理包类型 */
	private boolean dispatchPacket() throws Exception {
		// Two-level dispatch: any type and subtype pair not listed goes to handleUnknownPacket.
		// The exceptions are type 3, where unlisted subtypes go to the subclass's handleOther, and
		// type 31, whose subtype is ignored.
		switch (packet.getType()) {
			case -106 :
				switch (packet.getSubtype()) {
					case 50 :
						handleRoomAccepted();
						break;
					case 51 :
						handleRoomInfoDone();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			case -105 :
				switch (packet.getSubtype()) {
					case 1 :
						handleRoomJoin();
						break;
					case 2 :
						handlePlayerList();
						break;
					case 5 :
						handleMemberTypes();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			case -104 :
				switch (packet.getSubtype()) {
					case 1 :
						handleTableDetail();
						break;
					case 2 :
						handleSeatLeave();
						break;
					case 3 :
						handlePlayerStatus();
						break;
					case 4 :
						handleSeatEnter();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			case -103 :
				switch (packet.getSubtype()) {
					case 1 :
						handleSeatChange();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			case -56 :
				switch (packet.getSubtype()) {
					case 1 :
						handleServerMessage();
						break;
					case 2 :
						handleFullServer();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			case 0 :
				switch (packet.getSubtype()) {
					case 0 :
						handleShutdown();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			case 3 :
				switch (packet.getSubtype()) {
					case -127 :
						handleTableUpdate();
						break;
					case -125 :
						handleSeatReset();
						break;
					case -121 :
						handleClose();
						break;
					case -120 :
						handleLeaveNotice();
						break;
					case -114 :
						handleSetSeat();
						break;
					case -107 :
						handleKickMessage();
						break;
					case -104 :
						handleBeKicked();
						break;
					case -102 :
						handleSpectatorFlag();
						break;
					case -99 :
						handleReconnect();
						break;
					case -97 :
						handleSeatFlag();
						break;
					case -96 :
						handleInsufficientCoins();
						break;
					default :
						handleOther();
				}
				break;

			case 4 :
				switch (packet.getSubtype()) {
					case 2 :
						handleSitError();
						break;
					case 8 :
						handleSeatError();
						break;
					case 19 :
						handleKickedFromTable();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			case 22 :
				switch (packet.getSubtype()) {
					case 6 :
						handlePing();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			case 31 :
				handleTableRemoved();
				break;

			// 注册和忘记密码成功
			case 100 :
				// Subtypes 50 and 51 share one handler, so register and password recovery results
				// take the same path.
				switch (packet.getSubtype()) {
					case 50 :
						handleRegisterResult();
						break;
					case 51 :
						handleRegisterResult();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			case 101 :
				switch (packet.getSubtype()) {
					case 102 :
						handleRoomList();
						break;
					case 103 :
						handleTableList();
						break;
					default :
						handleUnknownPacket(packet);
				}
				break;

			// Every subtype of type 102 currently falls to the unknown handler.
			case 102 :
				switch (packet.getSubtype()) {
					default :
						handleUnknownPacket(packet);
				}
				break;
			default :
				handleUnknownPacket(packet);
				break;
		}
		return true;
	}

	//-----------------------------------------------------
	// 数据包的处理程序
	//-----------------------------------------------------
	/**
	 * 默认的未知包类型处理程序
	 * @param packet 收到的未知类型数据包
	 */
	protected void handleUnknownPacket(Packet packet) {
	}

	/** 房间请求成功 */
	protected void handleRoomAccepted() {
	}

	/** 房间信息接收完成 */
	protected void handleRoomInfoDone() throws Exception {
		((ChatPanel)AppContext.chatScreen).addMessage((String) null);
		((ChatPanel)AppContext.chatScreen).addMessage("房间信息接收完毕。按＃键可以自动加入游戏。移动方向键选择桌子，OK键坐下或者旁观。");
	}

	/** 新用户注册、忘记密码成功 */
	protected void handleRegisterResult() throws Exception {
		//0-3		conn id（连接）
		//4-5		level（等级）
		//7-54		username（用户名）
		//55-70		password（密码）

		byte[] data = packet.getData();

		//gameData:
		int connId = ByteUtil.readInt(data, 0);
		// Body layout: id in bytes 0-3, level in 4-5, byte 6 skipped, a 48-byte UTF-8 user name
		// from byte 7, then a 16-byte password from byte 55.
		int level = ByteUtil.readShort(data, 4);
		String username = ByteUtil.readString(data, 7, 48, "UTF-8");
		String password = ByteUtil.readFixedString(data, 7 + 48, 16);
		// Stores the account first, so the pending actions below already see the new user id.
		AppContext.gameData.setAccount(connId, username, password); // userid/password

		//user card:
		Card user = new Card();
		user.setName(username);
		user.setLevel(level);
		user.setUserId(connId);
		AppContext.gameData.user = user;
		// After an automatic registration, the new credentials are shown and the method returns
		// without sending any pending action.
		if (AppContext.gameData.isAutoRegister()) {
			AppContext.gameData.setAutoRegister(false);
			String msg =
				"恭喜，自动注册游戏帐号成功！请记住您的用户名："
					+ username
					+ "，游戏ID="
					+ connId
					+ "密码："
					+ password
					+ "。";
			// Any held notice from handleServerMessage is appended to the same box, so the user
			// sees it only once.
			if (pendingMessage != null)
				msg = msg + "\n" + pendingMessage;
			pendingMessage = null;
			MessageBox.show(
				"注册成功",
				msg,
				Display.getDisplay(AppContext.midlet).getCurrent(),
				AppContext.currentScreen,
				2,
				3);
			return;
		}

		// On a plain login with a held notice, the notice is shown and the method returns early;
		// pendingAction is not reset on this path or the one above.
		if (pendingMessage != null) {
			MessageBox.show(
				"登陆成功",
				pendingMessage,
				Display.getDisplay(AppContext.midlet).getCurrent(),
				AppContext.currentScreen,
				1,
				3);
			pendingMessage = null;
			return;
		}

		// pendingAction 1 joins the table chosen on the room list, 2 sends the stored room request
		// fields, and anything else sends a hello.
		switch (AppContext.gameData.pendingAction) {
			case 1 :
				AppContext.client.joinRoom(AppContext.roomListScreen.selectedTable);
				break;
			case 2 :
				AppContext.client.sendRoomInfo(
					AppContext.gameData.getUserId(),
					AppContext.gameData.getRoomName(),
					AppContext.gameData.getRoomPassword(),
					AppContext.gameData.pendingRoomId,
					AppContext.gameData.pendingSeat,
					AppContext.gameData.pendingLevel);
				break;
			default :
				AppContext.client.sendHello();
		}
		// Cleared so a later register or login result does not repeat the same request.
		AppContext.gameData.pendingAction = 0;
	}

	/** 其它类型，由子类继承覆盖 */
	abstract public boolean handleOther() throws Exception;

	/**
	 * 处理桌子状态更新，由子类实现。
	 * @throws Exception 解析错误抛出异常
	 */
	abstract protected void handleTableUpdate() throws Exception;

	/**
	 * 重置当前游戏相关状态，由子类实现。
	 * @throws Exception
	 */
	abstract protected void handleSeatReset() throws Exception;

	//-----------------------------------------------------------------------------
	// 公用类型的数据包处理程序
	//-----------------------------------------------------------------------------

	/** 传回会员类型表 */
	protected void handleMemberTypes() throws Exception {
		byte[] data = packet.getData();
		// An empty body installs two default entries keyed "20" and "30".
		if (data.length < 1) {
			AppContext.memberTypes = new Hashtable(2);
			AppContext.memberTypes.put("20", "任我游会员");
			AppContext.memberTypes.put("30", "经典会员");
			return;
		}
		// Records are 49 bytes: a 1-byte key, stored as a decimal string, and a 48-byte UTF-8
		// name. For example, a 98-byte body gives two entries read at offsets 0 and 49; a trailing
		// partial record makes the String constructor throw.
		AppContext.memberTypes = new Hashtable(data.length / 49);
		for (int offset = 0; offset < data.length; offset += 49) {
			AppContext.memberTypes.put(
				ByteUtil.readByte(data[offset]) + "",
				new String(data, offset + 1, 48, "UTF-8").trim());
		}
	}

	/**
	 * Static, so every dispatcher instance shares it. handlePlayerList replaces it, and
	 * handleTableDetail and handleSeatEnter read one 4-byte value per entry in this order; it is
	 * null until the first list arrives.
	 */
	static private PlayerInfo[] playerInfos;
	/** 传回房间内玩家的简单信息 */
	protected void handlePlayerList() throws Exception {
		//每项27字节
		//0		Id					[byte]
		//1		State				[byte]
		//2		ClubLevel			[byte]
		//3-26	Name				[String 24字节]
		byte[] data = packet.getData();
		// Records are 27 bytes. For example, a 54-byte body gives two entries, placed at indices
		// 0/27 = 0 and 27/27 = 1.
		playerInfos = new PlayerInfo[data.length / 27];
		for (int offset = 0; offset < data.length; offset += 27) {
			PlayerInfo p = new PlayerInfo();
			p.setUserId(ByteUtil.readByte(data[offset]));
			p.setStatus(ByteUtil.readByte(data[offset + 1]));
			p.setLevel(ByteUtil.readByte(data[offset + 2]));
			p.setName(new String(data, offset + 3, 24, "UTF-8").trim());
			playerInfos[offset / 27] = p;
		}
	}

	/** 传回房间信息 */
	protected void handleRoomJoin() throws Exception {
		//0		 Room id
		//1		 Room type
		//2-5	 table number
		//6-7	 port number
		//8 	 房间标志
		byte[] data = packet.getData();
		// The 9-byte header is decoded into a new GameData that replaces the chat screen's room
		// data.
		GameData rd = new GameData();
		rd.setRoomId(ByteUtil.readByte(data[0]));
		rd.setRoomType(ByteUtil.readByte(data[1]));
		rd.setTableCount(ByteUtil.readInt(data, 2));
		rd.setPort(ByteUtil.readShort(data, 6));
		rd.setFlag(ByteUtil.readByte(data[8]));

		//detect if all ready:
		while (AppContext.chatScreen == null)
			ByteUtil.sleep(50);

		//保存房间信息:
		AppContext.chatScreen.setGameData(rd);

		//清空消息:
		((ChatPanel)AppContext.chatScreen).clear();
		((ChatPanel)AppContext.tableScreen).clear();

		// 改变当前应用状态（到聊天屏幕，等待接收房间、桌子、用户信息）
		Display.getDisplay(AppContext.midlet).setCurrent(AppContext.chatScreen);
		// 3 is the value this class sets whenever it moves the user to the chat screen; MessageBox
		// calls pass currentScreen along.
		AppContext.currentScreen = 3;
		((ChatPanel)AppContext.chatScreen).addMessage("正在接收房间信息...");
	}

	//-----------------------------------------------------------------------------
	// 游戏中的数据包处理程序
	//-----------------------------------------------------------------------------

	/** 得到新用户的详细信息 */
	protected void handleTableDetail() throws Exception {
		//2-5		用户ID
		//6-13		四个2字节数值
		//14-15		桌子ID
		//16-19		房间ID
		//20-23		金币
		//24		椅子位置
		//25-27		状态、组队、座位号
		//28		名字长度
		//29, 31	之后两段数据的长度
		//32起		名字，之后按playerInfos顺序每项4字节，再之后为TLV格式的附加信息
		byte[] data = packet.getData();
		// Bytes 0-1 are not read; the fixed part ends at byte 31 and variable data starts at 32.
		Card c = new Card();
		c.setUserId(ByteUtil.readInt(data, 2));
		c.setScore(ByteUtil.readShort(data, 6));
		c.setWins(ByteUtil.readShort(data, 8));
		c.setLevel(ByteUtil.readShort(data, 10));
		c.setRank(ByteUtil.readShort(data, 12));
		c.setTableId((short)ByteUtil.readShort(data, 14));
		c.setRoomId(ByteUtil.readInt(data, 16));
		c.setCoins(ByteUtil.readInt(data, 20));
		c.setSeatIndex(data[24]);
		c.setStatus(ByteUtil.readByte(data[25]));
		c.setTeam(ByteUtil.readByte(data[26]));
		c.setSeatNo(ByteUtil.readByte(data[27]));

		// Despite its name, data[28] is used as the byte length of the UTF-8 name that starts at
		// byte 32.
		int nameOffset = ByteUtil.readByte(data[28]);
		int motoLength = ByteUtil.readByte(data[29]);
		// data[31] is used only as the length of a second block that is skipped before the TLV
		// section.
		int avatarIndex = ByteUtil.readByte(data[31]);

		try {
			c.setName(new String(data, 32, nameOffset, "UTF-8"));
		} catch (Exception e1) {
			c.setName("转码错误！");
			System.err.println("使用编码：UTF-8" + e1.getMessage());
		}

		// The per-player values come right after the name and the data[29] block. For example,
		// with a 6-byte name and a 10-byte block, the first value is read at 32 + 6 + 10 = 48 and
		// the next at 52.
		int offset = 32 + nameOffset + motoLength;
		for (int i = 0; i < playerInfos.length; i++, offset += 4) {
			int anInt = ByteUtil.readInt(data, offset);

			// Types not listed still advance the offset by 4, so their values are skipped without
			// shifting the ones that follow.
			switch (playerInfos[i].getType()) {
				case 0 :
					c.setPoints(anInt);
					break;
				case 1 :
					c.setChips(anInt);
					break;
				case 2 :
					c.setTotal(anInt);
					break;
				case 3 :
					c.setLevelValue(anInt);
					break;
				case 4 :
					c.setExp(anInt);
					break;
				case 5 :
					c.setGold(anInt);
					break;
				case 17 :
					c.setAvatarId(anInt);
					break;
			}
		}
		// The card is added before the TLV part is parsed; updateCard below then pushes the extra
		// text fields.
		c.addTo(AppContext.chatScreen);

		// 附加信息，TLV格式
		offset = 32 + nameOffset + motoLength + avatarIndex;
		try {
			while (offset < data.length) {
				int type = ByteUtil.readByte(data[offset]);
				int tlen = ByteUtil.readByte(data[offset + 1]);
				// tlen counts its own 2-byte header. A value below 2 would leave offset unchanged
				// or move it backwards, so parsing stops there.
				if (tlen < 2)
					break;
				String value = null;
				// Only these four types are decoded as text; any other entry is stepped over by
				// tlen.
				if (type == 4 || type == 27 || type == 28 || type == 29)
					try {
						// If decoding fails, value stays null and the matching setter receives
						// null.
						value = new String(data, offset + 2, tlen - 2, "UTF-8").trim();
					} catch (Exception e1) {
						System.err.println(e1.getMessage());
					}
				switch (type) {
					case 4 :
						c.setMotto(value);
						break;
					case 27 :
						c.setRemark(value);
						break;
					case 28 :
						c.setClub(value);
						break;
					case 29:
						c.setCity(value);
						break;
				}
				offset += tlen;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppContext.chatScreen.updateCard(c);
	}

	/** 玩家离开 */
	protected void handleSeatLeave() throws Exception {
		// Removes the card whose id is in the first four bytes.
		int userId = ByteUtil.readInt(packet.getData(), 0);
		AppContext.chatScreen.removeCard(userId);
	}

	/**
	 * 更新已有玩家的数值信息。
	 */
	protected int handleSeatEnter() throws Exception {
		byte[] data = packet.getData();
		// Byte 4 is not read; the per-player values start at byte 5, in the same order as
		// handleTableDetail.
		int userId = ByteUtil.readInt(data, 0);
		Card c = AppContext.chatScreen.findCard(userId);
		int anInt;
		int j = 5;

		// An unknown user skips the loop, but the id is still returned to callers.
		for (int i = 0; c != null && i < playerInfos.length; i++) {
			anInt = ByteUtil.readInt(data, j);

			// Type 5 falls to default here, so only handleTableDetail sets gold.
			switch (playerInfos[i].getType()) {
				case 0 :
					c.setPoints(anInt);
					break;
				case 1 :
					c.setChips(anInt);
					break;
				case 2 :
					c.setTotal(anInt);
					break;
				case 3 :
					c.setLevelValue(anInt);
					break;
				case 4 :
					c.setExp(anInt);
					break;
				case 17 :
					c.setAvatarId(anInt);
					break;
				default :
			}
			j += 4;
		}
		if (c != null)
			c.addTo(AppContext.chatScreen);
		return userId;
	}


	/** 处理玩家变换 */
	protected void handleSeatChange() throws Exception {
		//0000 2s user Id
		//00   1b seat inx
		byte[] data = packet.getData();
		// Two-byte user id, then the new seat index in byte 2.
		short userId = (short)ByteUtil.readShort(data, 0);
		byte siteIndex = data[2];
		AppContext.chatScreen.updateSeat(userId, siteIndex);
	}

	/** 收到断线命令，停止线程 */
	protected void handleShutdown() {
		ByteUtil.log("收到断线命令");
		// stop sets the flag that makes run leave its loop and call release.
		stop();
	}

	/** 处理更改玩家信息 */
	protected void handlePlayerStatus() throws Exception {
		//0-3		用户ID
		//4			玩家状态
		//5-6		等级
		//7-8		桌子ID
		//9			椅子位置
		byte[] status = packet.getData();
		// Layout: id 0-3, status 4, rank 5-6, table id 7-8, seat 9. A status for an id with no
		// card is logged and ignored.
		int userId = ByteUtil.readInt(status, 0);
		Card c = AppContext.chatScreen.findCard(userId);
		if (c == null) {
			System.err.println("发生错误：收到未知用户的状态信息,ID=" + userId);
			return;
		}
		// Kept so the arrival and reconnect messages below can test which status the player moved
		// from.
		int oldStatus = c.getStatus();
		c.setStatus(ByteUtil.readByte(status[4]));
		c.setRank(ByteUtil.readShort(status, 5));
		c.setTableId((short)ByteUtil.readShort(status, 7));
		c.setSeatIndex(status[9]);
		AppContext.chatScreen.updatePlayer(c);

		// Status 6 also removes the player from the table screen.
		if (c.getStatus() == 6)
			AppContext.tableScreen.removeCard(c);

		// For the local user, the table screen's seatState follows this table id, and it is the
		// reference the checks below compare against.
		if (userId == AppContext.gameData.getUserId()) {
			AppContext.tableScreen.seatState = c.getTableId();
			AppContext.tableScreen.setSeatIndex(c.getSeatIndex());

			// A negative table id means the local user is at no table, so both message panels and
			// the table state are reset.
			if (c.getTableId() < 0) {
				AppContext.tableScreen.clearState();
				((ChatPanel)AppContext.chatScreen).clear();
				((ChatPanel)AppContext.tableScreen).clear();
				AppContext.currentScreen = 3;
			}
		}
		// In any game state other than -1 or 0, a non-spectator at our table triggers a redraw,
		// and an arrival notice if the old status was 1.
		if (AppContext.tableScreen.gameState != -1
			&& AppContext.tableScreen.gameState != 0
			&& c.getTableId() == AppContext.tableScreen.seatState
			&& c.getStatus() != 7) {

			if (oldStatus == 1)
				((ChatPanel)AppContext.tableScreen).addMessage(c.getId(), c.getName(), "进来了！");
			AppContext.tableScreen.refresh();
		}
		// 有人进入旁观
		if (AppContext.tableScreen.gameState != -1
			&& c.getTableId() == AppContext.tableScreen.seatState
			&& c.getStatus() == 7) {
			Card seated = AppContext.chatScreen.findPlayerAt(c.getTableId(), c.getSeatIndex());
			((ChatPanel)AppContext.tableScreen).addMessage(
				c.getId(),
				c.getName(),
				"进来旁观" + (seated != null ? seated.getName() : "") + "了！");
		} else if (
			AppContext.tableScreen.gameState == 4
				&& c.getTableId() == AppContext.tableScreen.seatState
				&& c.getStatus() == 5
				&& oldStatus == 6) {
			((ChatPanel)AppContext.tableScreen).addMessage(
				c.getId(),
				c.getName(),
				"掉线回来了！");
		}
		// 有人换桌子了
		else if (c.getTableId() != AppContext.tableScreen.seatState) {
			AppContext.tableScreen.addCard(c);
		}
		if (userId == AppContext.gameData.getUserId()) {
		}
	}

	/** 玩家状态改变 */
	protected void handleSetSeat() throws Exception {
		// The first int is truncated to a byte for the own seat. Logout, code and start are then
		// sent in that order.
		int siteIndex = ByteUtil.readInt(packet.getData(), 0);
		AppContext.tableScreen.selfSeat = (byte)siteIndex;
		AppContext.client.sendLogout();
		AppContext.client.sendCode();
		AppContext.client.onStart();
	}

	/**服务器关闭 */
	protected void handleClose() throws Exception {
		AppContext.tableScreen.clearState();
	}

	/** 询问退出桌子，有人选择不玩 */
	protected void handleLeaveNotice() throws Exception {
		byte[] data = packet.getData();
		// The whole body is taken as one UTF-8 text.
		String name = new String(data, "UTF-8").trim();
		AppContext.tableScreen.clearState();
		AppContext.tableScreen.gameState = 2;
		// A non-empty name text is shown as given; an empty one gives the generic notice only
		// while roomState is 0.
		if (name.length() > 0) {
			((ChatPanel)AppContext.tableScreen).addMessage(name);
		} else if (AppContext.tableScreen.roomState == 0) {
			((ChatPanel)AppContext.tableScreen).addMessage("有人离开了，游戏结束。");
		}
	}

	/** 旁观者标志 */
	protected void handleSpectatorFlag() throws Exception {
		boolean flag = ByteUtil.readBoolean(packet.getData(), 0);
		AppContext.tableScreen.spectatorFlag = flag;
	}

	/** 坐下旁观或者坐下玩 */
	protected void handleSeatFlag() throws Exception {
		// A false flag changes nothing. In state 1 an ack is sent and the state moves to 3; state
		// 4 is kept; any other state becomes 2.
		boolean flag = ByteUtil.readBoolean(packet.getData(), 0);
		if (!flag) return;
		if (AppContext.tableScreen.gameState == 1) {
			AppContext.client.sendAck();
			AppContext.tableScreen.gameState = 3;
		} else if (AppContext.tableScreen.gameState != 4) {
			AppContext.tableScreen.gameState = 2;
		}
	}

	/** 文字消息 */
	protected void handleServerMessage() throws Exception {
		byte[] data = packet.getData();
		// Any non-zero first byte makes this a session-ending message. The text length is in bytes
		// 2-3 and the text starts at byte 4.
		int messageType = data[0] == 0 ? 0 : 1;
		int messageLength = ByteUtil.readShort(data, 2);
		String message = new String(data, 4, messageLength, "UTF-8").trim();

		// This notice is dropped while gameState is 4.
		if (message.indexOf("请登陆其它服务器") > -1 && AppContext.tableScreen.gameState == 4) {
			return;
		}

		// A "can still be used" notice is held in pendingMessage with update details added, and is
		// shown later by handleRegisterResult.
		if (message.indexOf("还可以继续使用") > -1) {
			pendingMessage = message + "\n" + "升级网址URL：" + "http://update.example/" + "。";
			return;
		}

		if(message.indexOf("必须升级到") > -1) {
			message += "\n" + "升级网址URL：" + "http://update.example/" + "。";
		}

		// 过滤消息中的链接
		int beginOffset = message.indexOf("<a");
		int endOffset = message.indexOf("</a>");
		if (beginOffset > -1 && endOffset > -1) {
			message =
				message.substring(0, beginOffset)
					+ message.substring(endOffset + 4);
		}
		if (message.indexOf("您进入的是防作弊服务器，请升级大厅后进入") > -1) 
			message = "您进入的是防作弊服务器，暂不支持手机用户登陆。";
		// These messages are not shown, but the session reset below still runs for them because it
		// comes before the null check.
		if (message.startsWith("你的") || message.startsWith("您的")
			|| message.indexOf("道具") > -1) {
			message = null;
		}
		if (messageType != 0) {
			AppContext.client.resetSession();
			AppContext.baseScreen.reset();
			AppContext.chatScreen.clearScreen();
		}
		if (message == null) 
			return;
		// For a session-ending message, the box is switched to type 4 after it is created.
		MessageBox mb = MessageBox.show(
				"系统消息",
				message,
				null,
				AppContext.currentScreen,
				0,
				3);
		if (messageType != 0) 
			mb.setType(4);

		// On a profile-update success text, the pending values are copied into game data and the
		// user card, then cleared.
		if (message.indexOf("用户资料修改成功") > -1) {
			AppContext.gameData.setPendingRoomId(AppContext.gameData.pendingRoomId);
			AppContext.gameData.user.setMotto(AppContext.gameData.pendingSeat);
			AppContext.gameData.user.setLevel(AppContext.gameData.pendingLevel);
			AppContext.gameData.clearPending();
		}
	}

	/** 踢出桌子事件, 一般是桌主踢人 */
	protected void handleBeKicked() throws Exception {
		// The chat screen is shown before the notice, so the box is attached to it.
		Display.getDisplay(AppContext.midlet).setCurrent(AppContext.chatScreen);
		AppContext.currentScreen = 3;
		MessageBox.show(
			"收到被踢出消息",
			"您被桌主踢出桌子，如果不想被踢或者拥有踢非会员出桌子的权限，请申请会员服务。",
			AppContext.chatScreen,
			(byte) 3,
			7,
			3);
	}

	/** 服务器文字消息（踢人信息） */
	protected void handleKickMessage() throws Exception {
		byte[] data = packet.getData();
		String message = new String(data, "UTF-8").trim();
		// Order matters: the member-kick text also contains the generic kick phrase, so it must be
		// tested first.
		if (message.startsWith("您被会员踢出桌子")) {
			MessageBox.show(
				"服务器消息",
				"您被会员踢出桌子，如果不想被踢或者拥有踢非会员出桌子的权限，请申请会员服务。",
				AppContext.chatScreen,
				(byte) 3,
				7,
				3);
		} else if (message.indexOf("踢出桌子") > -1) {
			MessageBox.show(
				"服务器消息",
				"您被桌主踢出桌子，如果不想被踢或者拥有踢非会员出桌子的权限，请申请会员服务。",
				AppContext.chatScreen,
				(byte) 3,
				7,
				3);
		} else if (message.indexOf("由于您不是会员或桌主") > -1) {
			// Failed-kick replies are shown over the table screen, and any other text is shown as
			// received.
			MessageBox.show(
				"服务器消息",
				"对不起,由于您不是会员或桌主,踢人不成功。如果不想被踢或者拥有踢人权限，请申请会员服务。",
				AppContext.tableScreen,
				(byte) 4,
				0,
				3);
		} else if (message.indexOf("由于您想踢的玩家是会员") > -1) {
			MessageBox.show(
				"服务器消息",
				"对不起,由于您想踢的玩家是会员,踢人不成功。",
				AppContext.tableScreen,
				(byte) 4,
				0,
				3);
		} else {
			MessageBox.show(
				"服务器消息",
				message,
				null,
				AppContext.currentScreen,
				0,
				3);
		}
	}

	/** 服务器满了 */
	protected void handleFullServer() throws Exception {
		byte[] data = packet.getData();
		// The layout differs from handleServerMessage: the length is in bytes 5-6 and the text
		// starts at byte 7.
		int messageType = data[0] == 0 ? 0 : 1;
		int messageLength = ByteUtil.readShort(data, 5);
		String message = new String(data, 7, messageLength, "UTF-8").trim();
		// The session is reset before the filters below, so it also happens for a message that is
		// then suppressed.
		if (messageType != 0) {
			AppContext.client.resetSession();
			AppContext.baseScreen.reset();
			AppContext.chatScreen.clearScreen();
		}
		//如果该系统提示信息包含以下消息，则提示服务器人数已满
		if (message.equals("只要成为会员就可以获得优先进入满员服务器权限，您希望立刻成为会员吗?")
			|| message.startsWith("服务器人数已满")) {
			message =
				"Sorry，该服务器爆满，请选择其它服务器进入！";
		}

		if (message.indexOf("您现在就要") > -1) {
			return;
		}
		MessageBox mb = MessageBox.show(
				"系统消息",
				message,
				null,
				AppContext.currentScreen,
				0,
				3);
		if (messageType != 0) {
			mb.setType(4);
		}
	}

	/** 余额不足 */
	protected void handleInsufficientCoins() {
		try {
			// Exceptions are caught here, for example when no user card is set yet, so this packet
			// never reaches handleException.
			AppContext.currentScreen = 3;
			MessageBox.show(
				"系统消息",
				"您的金币数："
					+ AppContext.gameData.user.getCoins()
					+ "，不够参加游戏。",
				AppContext.chatScreen,
				(byte) 3,
				7,
				3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------------------
	// 服务器信息的数据包处理程序
	//-----------------------------------------------------------------------------

	/** 房间列表 */
	protected void handleRoomList() throws Exception {
		byte[] data = packet.getData();
		// Records are 52 bytes: a 4-byte id and a 48-byte name. The array is sized for every
		// record, and names containing 三副 are skipped.
		RoomEntry[] rooms = new RoomEntry[data.length / 52];
		int index = 0;
		// 剔除名称中含“三副”的项
		for (int offset = 0; offset < data.length; offset += 4 + 48) {
			RoomEntry r = new RoomEntry();
			r.setId(ByteUtil.readInt(data, offset));
			r.setName(new String(data, offset + 4, 48, "UTF-8").trim());
			if (r.getName().indexOf("三副") > -1) continue;
			rooms[index++] = r;
		}
		// Copies only the kept entries. For example, three records with one skipped give a result
		// of length 2.
		RoomEntry[] result = new RoomEntry[index];
		System.arraycopy(rooms, 0, result, 0, index);
		AppContext.roomListScreen.setRooms(result);
		Display.getDisplay(AppContext.midlet).setCurrent(
			AppContext.roomListScreen);
		AppContext.currentScreen = 2;
	}

	/** 桌子列表 */
	protected void handleTableList() throws Exception {
		byte[] data = packet.getData();
		// Records are 76 bytes. Bytes 9 and 75 of each record are not read, the name takes bytes
		// 26-73, and the flag is byte 74.
		GameData[] tables = new GameData[data.length / 76];
		int index = 0;
		// 剔除名称中含“3副”或“三副”的项
		for (int offset = 0; offset < data.length; offset += 28 + 48) {
			GameData td = new GameData();
			td.setRoomIndex(ByteUtil.convertInt(ByteUtil.readInt(data, offset)));
			td.setTableCount(ByteUtil.readInt(data, offset + 4));
			td.setStatus(ByteUtil.readByteAt(data, offset + 8));
			td.setMaxPlayers(ByteUtil.readInt(data, offset + 10));
			td.setMinCoins(ByteUtil.readInt(data, offset + 14));
			td.setMaxCoins(ByteUtil.readInt(data, offset + 18));
			td.setLevel(ByteUtil.readInt(data, offset + 22));

			td.setName(new String(data, offset+26, 48, "UTF-8").trim());
			td.setTableFlag(ByteUtil.readByteAt(data, offset+26+48));

			// The filter tests getDescription rather than the raw name read above.
			if (td.getDescription().indexOf("3副") > -1)
				continue;
			if (td.getDescription().indexOf("三副") > -1)
				continue;
			tables[index++] = td;
		}
		GameData[] result = new GameData[index];
		System.arraycopy(tables, 0, result, 0, index);
		AppContext.roomListScreen.setTables(result);
		Display.getDisplay(AppContext.midlet).setCurrent(
			AppContext.roomListScreen);
		AppContext.currentScreen = 2;
	}

	//-----------------------------------------------------------------------------
	// 游戏数据包处理程序（续）
	//-----------------------------------------------------------------------------

	/** 玩家坐下失败 */
	protected void handleSitError() {
		// Resets lastSitTime first, on every reply.
		AppContext.chatScreen.lastSitTime = 0L;
		byte[] data = packet.getData();
		// A zero first byte means failure. The status code is the whole first int, so it includes
		// that zero byte.
		int messageType = data[0] == 0 ? 0 : 1;
		int status = ByteUtil.readInt(data, 0);
		short siteIndex = (short)ByteUtil.readShort(data, 4);
		byte chairIndex = data[6];

		if (messageType == 0) {
			switch (status) {
				case 67240192 :
					((ChatPanel)AppContext.chatScreen).addMessage("桌子ID或椅子ID不对！");
					break;
				case 67240448 :
					((ChatPanel)AppContext.chatScreen).addMessage("桌子已满！");
					break;
				case 67240704 :
					((ChatPanel)AppContext.chatScreen).addMessage("椅子被占！");
					break;
				case 67240960 :
					((ChatPanel)AppContext.chatScreen).addMessage("已经开始玩了！");
					break;
				case 67241216 :
					((ChatPanel)AppContext.chatScreen).addMessage("服务器错！");
					break;
				case 67241472 :
					((ChatPanel)AppContext.chatScreen).addMessage("该桌需要密码，请检查密码是否正确！");
					break;
				case 67241984 :
					((ChatPanel)AppContext.chatScreen).addMessage("桌子上有人拒绝和你玩！");
					break;
				case 67242240 :
					((ChatPanel)AppContext.chatScreen).addMessage("您的分数太高，有人不愿意与您同桌！");
					break;
				case 67242496 :
					((ChatPanel)AppContext.chatScreen).addMessage("您的分数太低，有人不愿意与您同桌！");
					break;
				case 67242752 :
					((ChatPanel)AppContext.chatScreen).addMessage("您的网速太慢，有人不愿意与您同桌！");
					break;
				case 67243008 :
					((ChatPanel)AppContext.chatScreen).addMessage("您的逃跑率太高，有人不愿意与您同桌！");
					break;
				case 67243264 :
					((ChatPanel)AppContext.chatScreen).addMessage("别人不允许你与桌上人有相同IP！");
					break;
				case 67243520 :
					((ChatPanel)AppContext.chatScreen).addMessage("桌上有人有相同IP！");
					break;
				case 67243776 :
					((ChatPanel)AppContext.chatScreen).addMessage("您的分数太低，在本服务器中只能旁观，不允许进入游戏。");
					break;

				default:
					((ChatPanel)AppContext.chatScreen).addMessage("未知的错误代码0x"+Integer.toHexString(status)+"，坐下桌子失败！");

			}

		} else {
			// On success, the table index in bytes 4-5 and the chair in byte 6 are passed on.
			AppContext.chatScreen.setSeat(siteIndex, chairIndex);
		}
	}

	/** 被踢出游戏桌 */
	protected void handleKickedFromTable() {
		String message;
		// Byte 2 equal to 1 selects the first text; any other value selects the table-owner text.
		if (packet.getData()[2] == 1) {
			message = "你被踢人出游戏桌！（赶快申请成为会员就不会被踢啦！）";
		} else {
			message = "你被桌主踢出游戏桌！（赶快申请成为会员就不会被踢啦！）";
		}
		MessageBox.show(
			"系统消息",
			message,
			AppContext.chatScreen,
			(byte) 3,
			7,
			3);
	}

	/** 旁观失败 */
	protected void handleSeatError() {
		// Same layout as handleSitError; unknown failure codes are not reported here.
		AppContext.chatScreen.lastSeatTime = 0L;
		byte[] data = packet.getData();
		int messageType = data[0] == 0 ? 0 : 1;
		int status = ByteUtil.readInt(data, 0);
		short siteIndex = (short)ByteUtil.readShort(data, 4);
		byte chairIndex = data[6];

		if (messageType == 0) {
			switch (status) {
				case 67633408 :
					((ChatPanel)AppContext.chatScreen).addMessage("该桌拒绝旁观！");
					break;
				case 67633664 :
					((ChatPanel)AppContext.chatScreen).addMessage("椅子为空！");
					break;
				case 67633920 :
					((ChatPanel)AppContext.chatScreen).addMessage("游戏未开始！");
					break;
				case 67634176 :
					((ChatPanel)AppContext.chatScreen).addMessage("用户正在玩！");
					break;
				case 67634432 :
					((ChatPanel)AppContext.chatScreen).addMessage("服务器错！");
					break;
				case 67634688 :
					((ChatPanel)AppContext.chatScreen).addMessage("桌子ID不对！");
					break;
				case 67634944 :
					((ChatPanel)AppContext.chatScreen).addMessage("桌子密码错！");
					break;
				default:
					break;
			}

		} else {
			AppContext.chatScreen.onSitFailed(siteIndex, chairIndex);
		}
	}

	/** 查找两个相关玩家的资料 */
	protected void handleTableRemoved() {
		byte[] data = packet.getData();
		// Two 2-byte user ids, at bytes 1 and 5; each is looked up only if it is above zero.
		int playTState = ByteUtil.readShort(data, 1);
		int watchTState = ByteUtil.readShort(data, 5);
		Card player = null;
		if (playTState > 0) {
			player = AppContext.chatScreen.getCard(playTState);
		}

		if (watchTState > 0) {
			AppContext.chatScreen.getCard(watchTState);
		}
	}

	/** 心跳包，未处理 */
	protected void handlePing() {
		byte[] data = packet.getData();
		int objtypes = 0;
		// The read is guarded so bodies shorter than four bytes do not throw.
		if (data.length >= 4)
			ByteUtil.readInt(data, 0);
	}

	/** 请求重连 */
	protected void handleReconnect() {
		// The ready flag is cleared only when no game is in progress.
		if (!AppContext.tableScreen.playing) {
			AppContext.client.setReady(false);
		}
	}

}
