/*
 * Runs a receive loop over a socket copied from a NetworkManager, reading each packet into a
 * shared PacketReader, passing it through PacketCodec and dispatching on command, then sequence,
 * to handlers that parse fixed-offset payloads. Handlers mostly write into static MainMidlet
 * screens (roomScreen, tableCanvas, loginScreen, roomListScreen) and send follow-up requests
 * through MainMidlet.networkManager. The seat layout stored by loadSeats (command -105, sequence
 * 2) is static, and onPlayerInfo and updatePlayer both walk it, so it must arrive before either of
 * those packets. A system notice about continued use is held in pendingNotice and shown by the
 * next auto-register packet.
 */
package com.valsaren.j2me;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Receive thread for one server connection. Each packet is read, decoded by PacketCodec, then
 * routed first on its command and then on its sequence. Most unmatched pairs go to the no-op
 * onUnhandled; unmatched command-3 sequences go to handleUnknown instead.
 */
public abstract class MessageReceiver extends NetworkThread {
	/**
	 * Reused for every packet, and readPacket overwrites it, so each handler must finish with the
	 * payload before the loop reads again. All handlers run on this thread.
	 */
	protected PacketReader packet = new PacketReader();

	/**
	 * Set after each packet is fully read, before decoding or dispatch. Because it is static,
	 * every receiver instance shares it.
	 */
	protected static long lastReceiveTime;

	public static long lastActiveTime;

	/**
	 * Stat-column layout built by loadSeats, one entry per 27-byte record. onPlayerInfo and
	 * updatePlayer read one four-byte value per entry, and the entry's count picks the setter.
	 * Being static, it outlives any one receiver instance.
	 */
	private static ItemInfo[] seatInfos;

	/**
	 * Notice text held by onSystemNotice. onAutoRegister appends it to or shows it in a dialog,
	 * then clears it.
	 */
	private String pendingNotice = null;

	/**
	 * Called for any command-3 packet whose sequence has no case in dispatch. Its return value is
	 * ignored there.
	 */
	public abstract boolean handleUnknown() throws Exception;

	protected abstract void onRoomInfo() throws Exception;

	protected abstract void onLoginResult() throws Exception;

	/**
	 * Adopts the streams and socket of an already open connection so run() can start reading.
	 * Resetting PacketCodec here gives the new connection fresh codec state before its first
	 * packet is decoded.
	 */
	public void copyState(NetworkManager connection) {
		input = connection.input;
		output = connection.output;
		socket = connection.socket;
		PacketCodec.reset();
	}

	/**
	 * Loops until stopped is set. While no socket is attached it polls every 100 ms instead of
	 * blocking. Exceptions from reading, decoding or dispatch go to handleError, and Errors are
	 * reported as fatal; in both cases the loop continues. The connection is closed only after the
	 * loop exits.
	 */
	public void run() {
		while (!stopped) {
			if (socket == null) {
				Utils.sleepMillis(100L);
				continue;
			}
			try {
				packet.readPacket(input);
				lastReceiveTime = System.currentTimeMillis();
				// readPacket blocks, so shutdown() may have been called while waiting. Such a packet
				// must not be dispatched.
				if (stopped)
					break;
				// Decoding works in place on the shared packet, so getCommand, getSequence and
				// getPayload in dispatch see the decoded values.
				PacketCodec.readPacket(this.packet);
				// dispatch returns true once a handler finishes. An exception thrown by a handler
				// reaches the catch below instead.
				if (!dispatch())
					throw new Exception("处理包失败！");
			} catch (Exception exception) {
				handleError(exception);
			} catch (Error error) {
				Utils.reportFatalError("网络接收线程", error);
			}
		}
		closeConnection();
	}

	/**
	 * Two-level switch: the outer level is the command, the inner level the sequence. Command 31
	 * ignores the sequence entirely, and command 102 has no sequence cases, so every 102 packet
	 * reaches onUnhandled. For example, command 3 with sequence -125 runs onLoginResult, while
	 * command 3 with sequence 7 runs handleUnknown.
	 */
	private boolean dispatch() throws Exception {
		switch (packet.getCommand()) {
		case -106:
			switch (packet.getSequence()) {
			case 50:
				onEmpty();
				break;
			case 51:
				onRoomInfoReceived();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case -105:
			switch (packet.getSequence()) {
			case 1:
				onJoinRoom();
				break;
			case 2:
				loadSeats();
				break;
			case 5:
				loadMemberTypes();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case -104:
			switch (packet.getSequence()) {
			case 1:
				onPlayerInfo();
				break;
			case 2:
				onLeaveTable();
				break;
			case 3:
				onPlayerUpdate();
				break;
			case 4:
				updatePlayer();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case -103:
			switch (packet.getSequence()) {
			case 1:
				onStatusChange();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case -56:
			switch (packet.getSequence()) {
			case 1:
				onSystemNotice();
				break;
			case 2:
				onFullServer();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case 0:
			switch (packet.getSequence()) {
			case 0:
				onDisconnectCommand();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case 3:
			switch (packet.getSequence()) {
			case -127:
				onRoomInfo();
				break;
			case -125:
				onLoginResult();
				break;
			case -121:
				onDisconnect();
				break;
			case -120:
				onPlayerLeft();
				break;
			case -114:
				onEnterTable();
				break;
			case -107:
				onKickedByMember();
				break;
			case -104:
				onKickedByHost();
				break;
			case -102:
				onToggleFlag();
				break;
			case -99:
				onIdleCheck();
				break;
			case -97:
				onStateChanged();
				break;
			case -96:
				onNotEnoughCoins();
				break;
			default:
				handleUnknown();
				break;
			}
			break;
		case 4:
			switch (packet.getSequence()) {
			case 2:
				onSitResult();
				break;
			case 8:
				onSitFailure();
				break;
			case 19:
				onKickedFromTable();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case 22:
			switch (packet.getSequence()) {
			case 6:
				onAck();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case 31:
			onLookupPlayers();
			break;
		case 100:
			switch (packet.getSequence()) {
			// Sequences 50 and 51 of this command both go to onAutoRegister.
			case 50:
				onAutoRegister();
				break;
			case 51:
				onAutoRegister();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case 101:
			switch (packet.getSequence()) {
			case 102:
				onRoomList();
				break;
			case 103:
				onTableList();
				break;
			default:
				onUnhandled(packet);
				break;
			}
			break;
		case 102:
			switch (packet.getSequence()) {
			default:
				onUnhandled(packet);
				break;
			}
			break;
		default:
			onUnhandled(packet);
			break;
		}
		return true;
	}

	protected void onUnhandled(PacketReader packet) {
	}

	protected void onEmpty() {
	}

	/**
	 * Ends the room download that onJoinRoom announced by showing a help hint on the room screen.
	 * A call with null comes first, then the hint.
	 */
	protected void onRoomInfoReceived() throws Exception {
		MainMidlet.roomScreen.showSystemMessage(null);
		MainMidlet.roomScreen.showSystemMessage("房间信息接收完毕。按＃键可以自动加入游戏。移动方向键选择桌子，OK键坐下或者旁观。");
	}

	/**
	 * Payload layout: int user id at 0, unsigned short state at 4, 48-byte UTF-8 name at 7 and
	 * 16-byte C-string password at 55, so at least 71 bytes are read. The parsed values become the
	 * login screen's session. One of three paths then runs: a registration dialog, a login dialog
	 * for a held notice, or a follow-up request.
	 */
	protected void onAutoRegister() throws Exception {
		byte[] data = packet.getPayload();
		int userId = Utils.readInt(data, 0);
		int state = Utils.readUnsignedShort(data, 4);
		String userName = Utils.readStringWithCharset(data, 7, 48, "UTF-8");
		String password = Utils.readCString(data, 55, 16);
		MainMidlet.loginScreen.setLoginInfo(userId, userName, password);
		TransferStats userInfo = new TransferStats();
		userInfo.setTitle(userName);
		userInfo.setState(state);
		userInfo.setLevel(userId);
		MainMidlet.loginScreen.session = userInfo;
		// A login screen that is still connecting means the account was just registered, so the
		// credentials are shown. Any held notice is appended after a newline and then cleared.
		if (MainMidlet.loginScreen.isConnecting()) {
			MainMidlet.loginScreen.setConnecting(false);
			String message = "恭喜，自动注册游戏帐号成功！请记住您的用户名：" + userName + "，游戏ID=" + userId + "密码：" + password + "。";
			if (pendingNotice != null)
				message = message + "\n" + pendingNotice;
			pendingNotice = null;
			MessageScreen.show("注册成功", message, Display.getDisplay(MainMidlet.instance).getCurrent(),
					MainMidlet.currentScreenId, 2, 3);
		} else if (pendingNotice != null) {
			MessageScreen.show("登陆成功", pendingNotice, Display.getDisplay(MainMidlet.instance).getCurrent(),
					MainMidlet.currentScreenId, 1, 3);
			pendingNotice = null;
		} else {
			// With no dialog to show, stateCode picks the next request: 1 sends the selected
			// site's action code, 2 sends a create-role request with the values staged on the
			// login screen, and anything else queries the map. stateCode is then reset to 0, so
			// the choice applies only once.
			if (MainMidlet.loginScreen.stateCode == 1) {
				MainMidlet.networkManager.sendActionCode(MainMidlet.roomListScreen.selectedSiteId);
			} else if (MainMidlet.loginScreen.stateCode == 2) {
				MainMidlet.networkManager.sendCreateRole(MainMidlet.loginScreen.getGameId(),
						MainMidlet.loginScreen.getUserName(), MainMidlet.loginScreen.getPassword(),
						MainMidlet.loginScreen.pendingText, MainMidlet.loginScreen.notice,
						MainMidlet.loginScreen.menuFlags);
			} else {
				MainMidlet.networkManager.sendQueryMap();
			}
			MainMidlet.loginScreen.stateCode = 0;
		}
	}

	/**
	 * Rebuilds MainMidlet.imageCache as a table keyed by the unsigned type byte written as a
	 * decimal string. An empty payload installs two built-in entries keyed 20 and 30. Otherwise
	 * each 49-byte record is one key byte plus 48 bytes of trimmed UTF-8 text; a 98-byte payload,
	 * for example, takes its keys from bytes 0 and 49. The old table is replaced, not merged.
	 */
	protected void loadMemberTypes() throws Exception {
		byte[] data = packet.getPayload();
		if (data.length < 1) {
			MainMidlet.imageCache = new Hashtable(2);
			MainMidlet.imageCache.put("20", "任我游会员");
			MainMidlet.imageCache.put("30", "经典会员");
			return;
		}
		MainMidlet.imageCache = new Hashtable(data.length / 49);
		for (int i = 0; i < data.length; i += 49)
			MainMidlet.imageCache.put(Utils.toUnsigned(data[i]) + "", new String(data, i + 1, 48, "UTF-8").trim());
	}

	/**
	 * Each 27-byte record holds three unsigned bytes (level, count, score) and a 24-byte UTF-8
	 * label. The record at offset i lands at index i / 27, so a 54-byte payload gives two entries.
	 * Each call replaces the previous array.
	 */
	protected void loadSeats() throws Exception {
		byte[] data = packet.getPayload();
		seatInfos = new ItemInfo[data.length / 27];
		for (int i = 0; i < data.length; i += 27) {
			ItemInfo seatInfo = new ItemInfo();
			seatInfo.setLevel(Utils.toUnsigned(data[i]));
			seatInfo.setCount(Utils.toUnsigned(data[(i + 1)]));
			seatInfo.setScore(Utils.toUnsigned(data[(i + 2)]));
			seatInfo.setLabel(new String(data, i + 3, 24, "UTF-8").trim());
			seatInfos[(i / 27)] = seatInfo;
		}
	}

	/**
	 * Reads watch mode and status bytes at 0 and 1, viewer count int at 2, room number unsigned
	 * short at 6 and flags at 8. It then shows the room screen, records screen id 3 and announces
	 * that room information is being received.
	 */
	protected void onJoinRoom() throws Exception {
		byte[] data = packet.getPayload();
		RoomInfo roomInfo = new RoomInfo();
		roomInfo.setWatchMode(Utils.toUnsigned(data[0]));
		roomInfo.setStatus(Utils.toUnsigned(data[1]));
		roomInfo.setViewerCount(Utils.readInt(data, 2));
		roomInfo.setRoomNumber(Utils.readUnsignedShort(data, 6));
		roomInfo.setFlags(Utils.toUnsigned(data[8]));
		// Busy-waits in 50 ms steps until the room screen exists. This blocks the receive thread,
		// so no later packet is handled in the meantime.
		while (MainMidlet.roomScreen == null)
			Utils.sleepMillis(50L);
		MainMidlet.roomScreen.applyRoomInfo(roomInfo);
		MainMidlet.roomScreen.resetMenu();
		MainMidlet.tableCanvas.resetMenu();
		Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomScreen);
		MainMidlet.currentScreenId = 3;
		MainMidlet.roomScreen.showSystemMessage("正在接收房间信息...");
	}

	/**
	 * Fixed header: an int at 2, unsigned shorts from 6 to 14, ints at 16 and 20, then single
	 * bytes from 24 to 27. Bytes 28, 29 and 31 give the lengths of the title, a skipped header
	 * section and the stats block. Title text starts at 32.
	 */
	protected void onPlayerInfo() throws Exception {
		byte[] data = packet.getPayload();
		TransferStats player = new TransferStats();
		player.setLevel(Utils.readInt(data, 2));
		player.setBlockSize(Utils.readUnsignedShort(data, 6));
		player.setRetryCount(Utils.readUnsignedShort(data, 8));
		player.setState(Utils.readUnsignedShort(data, 10));
		player.setItemCount(Utils.readUnsignedShort(data, 12));
		player.setPriority((short) Utils.readUnsignedShort(data, 14));
		player.setSpeed(Utils.readInt(data, 16));
		player.setLimit(Utils.readInt(data, 20));
		player.setMode(data[24]);
		player.setFlags(Utils.toUnsigned(data[25]));
		player.setToggle(Utils.toUnsigned(data[26]));
		player.setIndex(Utils.toUnsigned(data[27]));
		short titleLength = Utils.toUnsigned(data[28]);
		short headerLength = Utils.toUnsigned(data[29]);
		short statsLength = Utils.toUnsigned(data[31]);
		// A bad title length or encoding gives a placeholder title instead of dropping the player.
		try {
			player.setTitle(new String(data, 32, titleLength, "UTF-8"));
		} catch (Exception e) {
			player.setTitle("转码错误！");
			System.err.println("使用编码：UTF-8" + e.getMessage());
		}
		// Stats start after the title and header. For example, titleLength 6 and headerLength 2
		// put the first value at 40. Each seatInfos entry uses four bytes, whether or not its
		// count matches a case.
		int offset = 32 + titleLength + headerLength;
		for (int j = 0; j < seatInfos.length; j++) {
			int value = Utils.readInt(data, offset);
			// Counts other than 0 to 5 and 17 are read and discarded.
			switch (seatInfos[j].getCount()) {
			case 0:
				player.setStartTime(value);
				break;
			case 1:
				player.setBytesDown(value);
				break;
			case 2:
				player.setBytesUp((long) value);
				break;
			case 3:
				player.setBytesExtra(value);
				break;
			case 4:
				player.setBytesSent(value);
				break;
			case 5:
				player.setBytesTotal(value);
				break;
			case 17:
				player.setNetworkBytes(value);
			}
			offset += 4;
		}
		player.refresh(MainMidlet.roomScreen);
		// tagged text fields follow the stats block: tag byte, total length byte, text
		int pos = 32 + titleLength + headerLength + statsLength;
		try {
			while (pos < data.length) {
				short tag = Utils.toUnsigned(data[pos]);
				short length = Utils.toUnsigned(data[(pos + 1)]);
				// A record length below 2, or one that runs past the payload, ends parsing; this
				// also prevents an endless loop on a zero length. Example: tag 27 with length 8
				// yields a 6-byte label and advances pos by 8.
				if (length < 2 || pos + length > data.length)
					break;
				String str = null;
				// Only tags 4, 27, 28 and 29 are decoded. Records with other tags are skipped by
				// their length.
				if ((tag == 4) || (tag == 27) || (tag == 28) || (tag == 29))
					try {
						str = new String(data, pos + 2, length - 2, "UTF-8").trim();
					} catch (Exception e) {
						System.err.println(e.getMessage());
					}
				switch (tag) {
				case 4:
					player.setExtra(str);
					break;
				case 29:
					player.setFooter(str);
					break;
				case 28:
					player.setSubtitle(str);
					break;
				case 27:
					player.setLabel(str);
				}
				pos += length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MainMidlet.roomScreen.addPlayer(player);
	}

	/**
	 * Zeroes lastSitTime whatever the outcome. On success, bytes 4 and 5 give the table and byte 6
	 * the seat. On failure, the four-byte code at 0 picks a room-screen message, and an unlisted
	 * code is shown in hexadecimal.
	 */
	protected void onSitResult() throws Exception {
		MainMidlet.roomScreen.lastSitTime = 0L;
		byte[] data = packet.getPayload();
		// Success depends only on the first byte, while the code read next also includes that
		// byte.
		int success = data[0] == 0 ? 0 : 1;
		int code = Utils.readInt(data, 0);
		short tableId = (short) Utils.readUnsignedShort(data, 4);
		byte seatId = data[6];
		if (success == 0) {
			switch (code) {
			case 67241472:
				MainMidlet.roomScreen.showSystemMessage("该桌需要密码，请检查密码是否正确！");
				break;
			case 67242240:
				MainMidlet.roomScreen.showSystemMessage("您的分数太高，有人不愿意与您同桌！");
				break;
			case 67242496:
				MainMidlet.roomScreen.showSystemMessage("您的分数太低，有人不愿意与您同桌！");
				break;
			case 67243008:
				MainMidlet.roomScreen.showSystemMessage("您的逃跑率太高，有人不愿意与您同桌！");
				break;
			case 67241984:
				MainMidlet.roomScreen.showSystemMessage("桌子上有人拒绝和你玩！");
				break;
			case 67242752:
				MainMidlet.roomScreen.showSystemMessage("您的网速太慢，有人不愿意与您同桌！");
				break;
			case 67240192:
				MainMidlet.roomScreen.showSystemMessage("桌子ID或椅子ID不对！");
				break;
			case 67240960:
				MainMidlet.roomScreen.showSystemMessage("已经开始玩了！");
				break;
			case 67240704:
				MainMidlet.roomScreen.showSystemMessage("椅子被占！");
				break;
			case 67240448:
				MainMidlet.roomScreen.showSystemMessage("桌子已满！");
				break;
			case 67241216:
				MainMidlet.roomScreen.showSystemMessage("服务器错！");
				break;
			case 67243264:
				MainMidlet.roomScreen.showSystemMessage("别人不允许你与桌上人有相同IP！");
				break;
			case 67243520:
				MainMidlet.roomScreen.showSystemMessage("桌上有人有相同IP！");
				break;
			case 67243776:
				MainMidlet.roomScreen.showSystemMessage("您的分数太低，在本服务器中只能旁观，不允许进入游戏。");
				break;
			default:
				MainMidlet.roomScreen.showSystemMessage("未知的错误代码0x" + Integer.toHexString(code) + "，坐下桌子失败！");
				break;
			}
		} else {
			MainMidlet.roomScreen.enterRoom(tableId, seatId);
		}
	}

	/**
	 * Looks up the player by the int id at 0, then reads one int per seatInfos entry from offset
	 * 5, as onPlayerInfo does, except that count 5 is not handled here. An unknown id skips both
	 * the loop and the refresh. The id is returned in either case.
	 */
	protected int updatePlayer() throws Exception {
		byte[] data = packet.getPayload();
		int userId = Utils.readInt(data, 0);
		TransferStats player = MainMidlet.roomScreen.getPlayerById(userId);
		int j = 0;
		for (int offset = 5; (player != null) && (j < seatInfos.length); offset += 4) {
			int value = Utils.readInt(data, offset);
			switch (seatInfos[j].getCount()) {
			case 0:
				player.setStartTime(value);
				break;
			case 1:
				player.setBytesDown(value);
				break;
			case 2:
				player.setBytesUp((long) value);
				break;
			case 3:
				player.setBytesExtra(value);
				break;
			case 4:
				player.setBytesSent(value);
				break;
			case 17:
				player.setNetworkBytes(value);
			}
			j++;
		}
		if (player != null)
			player.refresh(MainMidlet.roomScreen);
		return userId;
	}

	/**
	 * Payload: unsigned short table id at 0 and a state byte at 2, both passed to the room screen.
	 */
	protected void onStatusChange() throws Exception {
		byte[] data = packet.getPayload();
		short tableId = (short) Utils.readUnsignedShort(data, 0);
		byte state = data[2];
		MainMidlet.roomScreen.updateSeat(tableId, state);
	}

	protected void onLeaveTable() throws Exception {
		int userId = Utils.readInt(packet.getPayload(), 0);
		MainMidlet.roomScreen.removePlayer(userId);
	}

	/**
	 * Updates flags, item count, priority and mode from offsets 4, 5, 7 and 9, keeping the old
	 * flags so transitions can be detected. An unknown id is logged and ignored.
	 */
	protected void onPlayerUpdate() throws Exception {
		byte[] data = packet.getPayload();
		int userId = Utils.readInt(data, 0);
		TransferStats player = MainMidlet.roomScreen.getPlayerById(userId);
		if (player == null) {
			System.err.println("发生错误：收到未知用户的状态信息,ID=" + userId);
			return;
		}
		short oldFlags = player.getFlags();
		player.setFlags(Utils.toUnsigned(data[4]));
		player.setItemCount(Utils.readUnsignedShort(data, 5));
		player.setPriority((short) Utils.readUnsignedShort(data, 7));
		player.setMode(data[9]);
		MainMidlet.roomScreen.drawPlayer(player);
		// A flags value of 6 loads that player's image on the table canvas.
		if (player.getFlags() == 6)
			MainMidlet.tableCanvas.loadPlayerImage(player);
		// For the local player, priority becomes the table id the canvas follows and mode becomes
		// its side. A negative priority resets the game and menus and sets the screen id back to
		// 3.
		if (userId == MainMidlet.loginScreen.getGameId()) {
			MainMidlet.tableCanvas.roomId = player.getPriority();
			MainMidlet.tableCanvas.setSide(player.getMode());
			if (player.getPriority() < 0) {
				MainMidlet.tableCanvas.resetGame();
				MainMidlet.roomScreen.resetMenu();
				MainMidlet.tableCanvas.resetMenu();
				MainMidlet.currentScreenId = 3;
			}
		}
		// When another player reaches the followed table while the game state is neither -1 nor 0,
		// the table's players are rebuilt. An entry is announced when the old flags were 1. Flags
		// 7 are excluded here and handled below.
		if ((MainMidlet.tableCanvas.gameState != -1) && (MainMidlet.tableCanvas.gameState != 0)
				&& (player.getPriority() == MainMidlet.tableCanvas.roomId) && (player.getFlags() != 7)) {
			if (oldFlags == 1)
				MainMidlet.tableCanvas.showTimedMessage(player.getState(), player.getTitle(), "进来了！");
			MainMidlet.tableCanvas.initPlayers();
		}
		// At most one table message follows. Flags 7 announce a watcher, naming the player seated
		// at the same priority and mode if one exists. In state 4, a change from flags 6 to 5
		// announces a reconnect. A player whose priority differs from the followed table is passed
		// to onPlayerLeft.
		if ((MainMidlet.tableCanvas.gameState != -1) && (player.getPriority() == MainMidlet.tableCanvas.roomId)
				&& (player.getFlags() == 7)) {
			TransferStats watched = MainMidlet.roomScreen.getSeatPlayer(player.getPriority(),
					player.getMode());
			MainMidlet.tableCanvas.showTimedMessage(player.getState(), player.getTitle(), "进来旁观"
					+ (watched != null ? watched.getTitle() : "") + "了！");
		} else if ((MainMidlet.tableCanvas.gameState == 4) && (player.getPriority() == MainMidlet.tableCanvas.roomId)
				&& (player.getFlags() == 5) && (oldFlags == 6))
			MainMidlet.tableCanvas.showTimedMessage(player.getState(), player.getTitle(), "掉线回来了！");
		else if (player.getPriority() != MainMidlet.tableCanvas.roomId)
			MainMidlet.tableCanvas.onPlayerLeft(player);
		if (userId == MainMidlet.loginScreen.getGameId()) {
		}
	}

	/**
	 * Stores the int at 0, narrowed to a byte, as the seat index. It then sends the enter-zone and
	 * bag queries and calls the manager's onDisconnect, in that order.
	 */
	protected void onEnterTable() throws Exception {
		int tableNumber = Utils.readInt(packet.getPayload(), 0);
		MainMidlet.tableCanvas.seatIndex = ((byte) tableNumber);
		MainMidlet.networkManager.sendEnterZone();
		MainMidlet.networkManager.sendQueryBag();
		MainMidlet.networkManager.onDisconnect();
	}

	protected void onDisconnect() throws Exception {
		MainMidlet.tableCanvas.resetGame();
	}

	/**
	 * The boolean at offset 0 sets the canvas ready flag.
	 */
	protected void onToggleFlag() throws Exception {
		boolean enabled = Utils.readBoolean(packet.getPayload(), 0);
		MainMidlet.tableCanvas.ready = enabled;
	}

	/**
	 * Replies with a false toggle unless canvas input is locked.
	 */
	protected void onIdleCheck() {
		if (!MainMidlet.tableCanvas.inputLocked)
			MainMidlet.networkManager.sendToggle(false);
	}

	/**
	 * Logs the request, then calls shutdown. The run loop checks stopped after each read and
	 * closes the connection when it exits.
	 */
	protected void onDisconnectCommand() {
		Utils.logMessage("收到断线命令");
		shutdown();
	}

	/**
	 * Reads two unsigned shorts, at offsets 1 and 5, and looks up a room-screen player for each
	 * one that is positive.
	 */
	protected void onLookupPlayers() {
		byte[] data = packet.getPayload();
		int firstId = Utils.readUnsignedShort(data, 1);
		int secondId = Utils.readUnsignedShort(data, 5);
		TransferStats first = null;
		Object second = null;
		if (firstId > 0)
			first = MainMidlet.roomScreen.findPlayerBySeat(firstId);
		if (secondId > 0)
			MainMidlet.roomScreen.findPlayerBySeat(secondId);
	}

	/**
	 * Splits the payload into 52-byte records (int state, 48-byte UTF-8 name), drops names that
	 * contain a fixed substring and copies the rest into an array of exact size. For example, 156
	 * bytes with one dropped name gives two sites. The room list screen is then shown as screen 2.
	 */
	protected void onRoomList() throws Exception {
		byte[] data = packet.getPayload();
		SessionData[] sessions = new SessionData[data.length / 52];
		int i = 0;
		for (int j = 0; j < data.length; j += 52) {
			SessionData session = new SessionData();
			session.setState(Utils.readInt(data, j));
			session.setAccountName(new String(data, j + 4, 48, "UTF-8").trim());
			if (session.getAccountName().indexOf("三副") <= -1)
				sessions[(i++)] = session;
		}
		SessionData[] result = new SessionData[i];
		System.arraycopy(sessions, 0, result, 0, i);
		MainMidlet.roomListScreen.setSites(result);
		Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomListScreen);
		MainMidlet.currentScreenId = 2;
	}

	/**
	 * Each 76-byte record holds an int at 0 turned into an IP string, ints at 4, 10, 14, 18 and
	 * 22, a short at 8, a 48-byte UTF-8 name at 26 and a short at 74. Names containing either of
	 * two fixed substrings are dropped. The rest are added to the room list screen, which is then
	 * shown.
	 */
	protected void onTableList() throws Exception {
		byte[] data = packet.getPayload();
		RoomInfo[] rooms = new RoomInfo[data.length / 76];
		int i = 0;
		for (int j = 0; j < data.length; j += 76) {
			RoomInfo roomInfo = new RoomInfo();
			roomInfo.setPassword(Utils.ipToString(Utils.readInt(data, j)));
			roomInfo.setViewerCount(Utils.readInt(data, j + 4));
			roomInfo.setCapacity(Utils.readShort(data, j + 8));
			roomInfo.setRowCount(Utils.readInt(data, j + 10));
			roomInfo.setRoomId(Utils.readInt(data, j + 14));
			roomInfo.setTableId(Utils.readInt(data, j + 18));
			roomInfo.setMaxSeats(Utils.readInt(data, j + 22));
			roomInfo.setName(new String(data, j + 26, 48, "UTF-8").trim());
			roomInfo.setPlayerCount(Utils.readShort(data, j + 26 + 48));
			if ((roomInfo.getName().indexOf("3副") <= -1) && (roomInfo.getName().indexOf("三副") <= -1)) {
				rooms[(i++)] = roomInfo;
			}
		}
		RoomInfo[] result = new RoomInfo[i];
		System.arraycopy(rooms, 0, result, 0, i);
		MainMidlet.roomListScreen.addRooms(result);
		Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomListScreen);
		MainMidlet.currentScreenId = 2;
	}

	/**
	 * Same layout as onSitResult, but for watch requests. It clears lastWatchTime, and on success
	 * enters the table as a watcher using the table at 4 and seat at 6. An unlisted failure code
	 * shows nothing.
	 */
	protected void onSitFailure() {
		MainMidlet.roomScreen.lastWatchTime = 0L;
		byte[] data = packet.getPayload();
		int success = data[0] == 0 ? 0 : 1;
		int code = Utils.readInt(data, 0);
		short tableId = (short) Utils.readUnsignedShort(data, 4);
		byte seatId = data[6];
		if (success == 0) {
			switch (code) {
			case 67633408:
				MainMidlet.roomScreen.showSystemMessage("该桌拒绝旁观！");
				break;
			case 67634944:
				MainMidlet.roomScreen.showSystemMessage("桌子密码错！");
				break;
			case 67633920:
				MainMidlet.roomScreen.showSystemMessage("游戏未开始！");
				break;
			case 67634176:
				MainMidlet.roomScreen.showSystemMessage("用户正在玩！");
				break;
			case 67634432:
				MainMidlet.roomScreen.showSystemMessage("服务器错！");
				break;
			case 67634688:
				MainMidlet.roomScreen.showSystemMessage("桌子ID不对！");
				break;
			case 67633664:
				MainMidlet.roomScreen.showSystemMessage("椅子为空！");
			}
		} else {
			MainMidlet.roomScreen.enterRoomAsWatcher(tableId, seatId);
		}
	}

	/**
	 * The length check stops a short payload from being read past its end.
	 */
	protected void onAck() {
		byte[] data = packet.getPayload();
		int i = 0;
		if (data.length >= 4)
			Utils.readInt(data, 0);
	}

	/**
	 * Byte 2 of the payload chooses between two kick messages. The dialog is shown over the room
	 * screen.
	 */
	protected void onKickedFromTable() {
		String str;
		if (packet.getPayload()[2] == 1) {
			str = "你被踢人出游戏桌！（赶快申请成为会员就不会被踢啦！）";
		} else
			str = "你被桌主踢出游戏桌！（赶快申请成为会员就不会被踢啦！）";
		MessageScreen.show("系统消息", str, (Displayable) MainMidlet.roomScreen, (byte) 3, 7, 3);
	}

	/**
	 * Acts only when the flag at 0 is true. State 1 sends a heartbeat and moves to 3, state 4 is
	 * left as is, and any other state becomes 2.
	 */
	protected void onStateChanged() throws Exception {
		if (Utils.readBoolean(packet.getPayload(), 0)) {
			if (MainMidlet.tableCanvas.gameState == 1) {
				MainMidlet.networkManager.sendHeartbeat();
				MainMidlet.tableCanvas.gameState = 3;
			} else if (MainMidlet.tableCanvas.gameState != 4) {
				MainMidlet.tableCanvas.gameState = 2;
			}
		}
	}

	/**
	 * Payload: flag byte at 0, unsigned short length at 5, UTF-8 text from 7. A non-zero flag
	 * disconnects, stops this receiver and ticks the room screen before any dialog, and that
	 * dialog then gets action 4. Two server-full texts are replaced by one fixed message. A text
	 * containing one particular phrase is not shown at all, even though the disconnect has already
	 * happened.
	 */
	protected void onFullServer() throws Exception {
		byte[] data = packet.getPayload();
		boolean bool = data[0] == 0 ? false : true;
		int length = Utils.readUnsignedShort(data, 5);
		String str = new String(data, 7, length, "UTF-8").trim();
		if (bool) {
			MainMidlet.networkManager.disconnect();
			MainMidlet.messageReceiver.shutdown();
			MainMidlet.roomScreen.onTick();
		}
		if ((str.equals("只要成为会员就可以获得优先进入满员服务器权限，您希望立刻成为会员吗?")) || (str.startsWith("服务器人数已满")))
			str = "Sorry，该服务器爆满，请选择其它服务器进入！";
		if (str.indexOf("您现在就要") > -1)
			return;
		MessageScreen notice = MessageScreen.show("系统消息", str, (Displayable) null, MainMidlet.currentScreenId, 0, 3);
		if (bool)
			notice.setAction(4);
	}

	/**
	 * Same flag-then-text layout as onFullServer, but the length is at 2 and the text starts at 4.
	 * Filters run in order. A server-switch notice in game state 4 is dropped. A continued-use
	 * notice is held in pendingNotice with an upgrade address, and the method returns. A
	 * must-upgrade notice gets the address appended. Later steps may replace the text or set it to
	 * null.
	 */
	protected void onSystemNotice() throws Exception {
		byte[] data = packet.getPayload();
		boolean bool = data[0] == 0 ? false : true;
		int length = Utils.readUnsignedShort(data, 2);
		String str = new String(data, 4, length, "UTF-8").trim();
		if ((str.indexOf("请登陆其它服务器") > -1) && (MainMidlet.tableCanvas.gameState == 4)) {
			return;
		}
		if (str.indexOf("还可以继续使用") > -1) {
			pendingNotice = str + "\n" + "升级网址URL：" + "http://mobile.example/" + "。";
			return;
		}
		if (str.indexOf("必须升级到") > -1) {
			str = str + "\n" + "升级网址URL：" + "http://mobile.example/" + "。";
		}
		// Cuts everything from the first <a up to and including the first </a>; for example, abc<a
		// href>x</a>def becomes abcdef.
		int linkStart = str.indexOf("<a");
		int linkEnd = str.indexOf("</a>");
		if ((linkStart > -1) && (linkEnd > -1)) {
			str = str.substring(0, linkStart) + str.substring(linkEnd + 4);
		}
		if (str.indexOf("您进入的是防作弊服务器，请升级大厅后进入") > -1) {
			str = "您进入的是防作弊服务器，暂不支持手机用户登陆。";
		}
		// Texts that start with either form of "your", or that mention items, are suppressed by
		// setting them to null.
		if ((str.startsWith("你的")) || (str.startsWith("您的")) || (str.indexOf("道具") > -1)) {
			str = null;
		}
		// The disconnect runs even when the message was suppressed above.
		if (bool) {
			MainMidlet.networkManager.disconnect();
			MainMidlet.messageReceiver.shutdown();
			MainMidlet.roomScreen.onTick();
		}
		if (str == null) {
			return;
		}
		MessageScreen notice = MessageScreen.show("系统消息", str, (Displayable) null, MainMidlet.currentScreenId, 0, 3);
		if (bool)
			notice.setAction(4);
		// A successful profile update copies the values staged on the login screen into session.
		if (str.indexOf("用户资料修改成功") > -1) {
			MainMidlet.loginScreen.setPassword(MainMidlet.loginScreen.pendingText);
			MainMidlet.loginScreen.session.setExtra(MainMidlet.loginScreen.notice);
			MainMidlet.loginScreen.session.setState(MainMidlet.loginScreen.menuFlags);
			MainMidlet.loginScreen.reset();
		}
	}

	/**
	 * Shows the room screen as screen 3 first, then the kick dialog over it.
	 */
	protected void onKickedByHost() throws Exception {
		Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomScreen);
		MainMidlet.currentScreenId = 3;
		MessageScreen.show("收到被踢出消息", "您被桌主踢出桌子，如果不想被踢或者拥有踢非会员出桌子的权限，请申请会员服务。",
				(Displayable) MainMidlet.roomScreen, (byte) 3, 7, 3);
	}

	/**
	 * Decodes the whole payload as UTF-8 and tests phrases in order: kicked by a member, kicked in
	 * general, kick failed for lack of rights, kick failed because the target is a member. The
	 * first match wins, and any other text is shown as received. Dialogs for a failed kick return
	 * to the table canvas; dialogs for being kicked return to the room screen.
	 */
	protected void onKickedByMember() throws Exception {
		byte[] data = packet.getPayload();
		String str = new String(data, "UTF-8").trim();
		if (str.startsWith("您被会员踢出桌子")) {
			MessageScreen.show("服务器消息", "您被会员踢出桌子，如果不想被踢或者拥有踢非会员出桌子的权限，请申请会员服务。", (Displayable) MainMidlet.roomScreen,
					(byte) 3, 7, 3);
		} else if (str.indexOf("踢出桌子") > -1) {
			MessageScreen.show("服务器消息", "您被桌主踢出桌子，如果不想被踢或者拥有踢非会员出桌子的权限，请申请会员服务。", (Displayable) MainMidlet.roomScreen,
					(byte) 3, 7, 3);
		} else if (str.indexOf("由于您不是会员或桌主") > -1) {
			MessageScreen.show("服务器消息", "对不起,由于您不是会员或桌主,踢人不成功。如果不想被踢或者拥有踢人权限，请申请会员服务。", (Displayable) MainMidlet.tableCanvas,
					(byte) 4, 0, 3);
		} else if (str.indexOf("由于您想踢的玩家是会员") > -1) {
			MessageScreen.show("服务器消息", "对不起,由于您想踢的玩家是会员,踢人不成功。", (Displayable) MainMidlet.tableCanvas, (byte) 4, 0, 3);
		} else
			MessageScreen.show("服务器消息", str, (Displayable) null, MainMidlet.currentScreenId, 0, 3);
	}

	/**
	 * Resets the game and forces state 2. The payload text is shown if it is non-empty; otherwise
	 * a default message is shown, but only when exitCode is 0.
	 */
	protected void onPlayerLeft() throws Exception {
		byte[] data = packet.getPayload();
		String str = new String(data, "UTF-8").trim();
		MainMidlet.tableCanvas.resetGame();
		MainMidlet.tableCanvas.gameState = 2;
		if (str.length() > 0)
			MainMidlet.tableCanvas.showSystemMessage(str);
		else if (MainMidlet.tableCanvas.exitCode == 0)
			MainMidlet.tableCanvas.showSystemMessage("有人离开了，游戏结束。");
	}

	/**
	 * Uses the session's network-bytes value as the coin count in the dialog. Any exception, for
	 * example from a missing session, is printed and does not reach the receive loop.
	 */
	protected void onNotEnoughCoins() {
		try {
			MainMidlet.currentScreenId = 3;
			MessageScreen.show(
					"系统消息",
					"您的金币数："
							+ MainMidlet.loginScreen.session.getNetworkBytes() + "，不够参加游戏。",
					(Displayable) MainMidlet.roomScreen, (byte) 3, 7, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
