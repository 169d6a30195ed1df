package stub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import com.valsaren.j2me.PacketReader;
import com.valsaren.j2me.Utils;

/**
 * A stand-in for the game's server, NOT the real one: a small local program that lets the six
 * clients run. It keeps accounts in memory and answers the lobby (register, login, the site list
 * and the rooms, one room per game) and the room (room login, tables, sit, watch, stand up,
 * leave, kick, ready) from what the clients send; each game's table play is in that game's Table
 * subclass. One process serves both roles: the room records carry its own address and port, so
 * the client's NetworkManager.setServer comes back to it. Framing, cipher and numbers are the
 * client's own PacketReader, PacketHeader, PacketCodec and Utils (see Client).
 *
 * Start: java -cp target/classes:target/test-classes:&lt;microemu jars&gt; stub.GameServer [bindAddress] [port]
 * (defaults 127.0.0.1 20000).
 */
public class GameServer
{
    /** Held while handling any packet and while running a table's callbacks or timers. */
    public static final Object LOCK = new Object();
    /** Tables per room. */
    static final int TABLE_COUNT = 20;
    static final int SITE_ID = 1;
    static final String SITE_NAME = "本地站点";
    /** How long a dropped player's seat is kept (ms): 3 minutes, as the client's 掉线提示 counts. */
    static final long DROP_WAIT = 180000;
    /**
     * The player stats a room keeps, as the client reads them (-105/2 names them; the index is the
     * kind byte): 积分, 胜局, 负局, 平局, 逃跑.
     */
    static final String[] STAT_NAMES = {"积分", "胜局", "负局", "平局", "逃跑"};

    static String bindAddress = "127.0.0.1";
    static int port = 20000;
    static final Timer timer = new Timer(true);

    /** Accounts by user id (Integer) and by name. */
    static final Hashtable accountsById = new Hashtable();
    static final Hashtable accountsByName = new Hashtable();
    static int nextUserId = 10001;
    /** Rooms by game id (Integer); made on first use. */
    static final Hashtable rooms = new Hashtable();
    static final Vector clients = new Vector();

    public static void main(String[] args) throws Exception
    {
        if (args.length > 0)
        {
            bindAddress = args[0];
        }
        if (args.length > 1)
        {
            port = Integer.parseInt(args[1]);
        }
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(bindAddress));
        log("stand-in game server on " + bindAddress + ":" + port);
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                keepAlive();
            }
        }, 1000, 1000);
        while (true)
        {
            final Socket socket = server.accept();
            new Thread()
            {
                public void run()
                {
                    serve(socket);
                }
            }.start();
        }
    }

    /** The table class of a game (the game id is the B int of 101/100 and 101/101). */
    static Table newTable(int gameId)
    {
        switch (gameId)
        {
        case 15:
            return new LandlordTable();
        case 13:
            return new DigTable();
        case 3:
            return new ChessTable();
        case 4:
            return new GobangTable();
        case 68:
            return new MahjongTable();
        case 8:
            return new UpgradeTable();
        default:
            return null;
        }
    }

    static String gameName(int gameId)
    {
        switch (gameId)
        {
        case 15:
            return "斗地主";
        case 13:
            return "挖坑";
        case 3:
            return "象棋";
        case 4:
            return "五子棋";
        case 68:
            return "麻将";
        case 8:
            return "升级";
        default:
            return null;
        }
    }

    static Room getRoom(int gameId)
    {
        Room room = (Room) rooms.get(new Integer(gameId));
        if (room == null && gameName(gameId) != null)
        {
            room = new Room(gameId);
            rooms.put(new Integer(gameId), room);
        }
        return room;
    }

    static void log(String text)
    {
        System.out.println(text);
    }

    /** Runs r after delayMillis under LOCK. */
    static void later(long delayMillis, final Runnable r)
    {
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    try
                    {
                        r.run();
                    }
                    catch (RuntimeException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }, delayMillis);
    }

    /** The client drops a link silent for 30 s: 22/6 on every link quiet for 10 s. */
    static void keepAlive()
    {
        long now = System.currentTimeMillis();
        Vector copy;
        synchronized (LOCK)
        {
            copy = (Vector) clients.clone();
        }
        for (int i = 0; i < copy.size(); i++)
        {
            Client c = (Client) copy.elementAt(i);
            if (now - c.lastSend >= 10000)
            {
                c.sendInt(22, 6, (int) now);
            }
        }
    }

    static void serve(Socket socket)
    {
        Client c = null;
        try
        {
            c = new Client(socket);
            synchronized (LOCK)
            {
                clients.addElement(c);
            }
            while (true)
            {
                PacketReader packet = c.read();
                synchronized (LOCK)
                {
                    handle(c, packet.getCommand(), packet.getSequence(), packet.getPayload());
                }
            }
        }
        catch (Exception ex)
        {
            log((c == null ? 0 : c.getUserId()) + " link closed: " + ex);
        }
        if (c != null)
        {
            synchronized (LOCK)
            {
                clients.removeElement(c);
                if (c.room != null && c.table != null && !c.watching && c.status == Client.PLAYING)
                {
                    c.room.drop(c);
                }
                else if (c.room != null)
                {
                    c.room.leave(c);
                }
            }
            c.close();
        }
    }

    static void handle(Client c, int type, int sub, byte[] data) throws Exception
    {
        log(c.getUserId() + " -> " + type + "/" + sub + " (" + data.length + " B)");
        switch (type)
        {
        case 22:
            if (sub == 5)
            {
                c.sendInt(22, 6, (int) System.currentTimeMillis());
            }
            return;
        case 100:
            if (sub == 1)
            {
                register(c, data);
            }
            else if (sub == 2)
            {
                login(c, (Account) accountsByName.get(Utils.readStringWithCharset(data, 0, 48, "UTF-8")), Utils.readCString(data, 48, 16));
            }
            else if (sub == 3)
            {
                login(c, (Account) accountsById.get(new Integer(Utils.readInt(data, 0))), Utils.readCString(data, 4, 16));
            }
            return;
        case 101:
            if (c.account != null && data.length >= 8)
            {
                c.account.game = Utils.readInt(data, 4);
            }
            if (sub == 100)
            {
                sendSites(c);
            }
            else if (sub == 101)
            {
                sendRooms(c, Utils.readInt(data, 4), Utils.readInt(data, 12));
            }
            return;
        case 102:
            if (sub == 50)
            {
                changeProfile(c, data);
            }
            return;
        case -106:
            if (sub == 2)
            {
                enterRoom(c, (Account) accountsById.get(new Integer(Utils.readInt(data, 0))), Utils.readCString(data, 4, 16), Utils.readInt(data, 20));
            }
            else if (sub == 1)
            {
                Account a = (Account) accountsByName.get(Utils.readStringWithCharset(data, 0, 48, "UTF-8"));
                enterRoom(c, a, Utils.readCString(data, 48, 16), a == null ? 0 : a.game);
            }
            return;
        }
        if (c.room == null)
        {
            return;
        }
        if (type == -104 && sub == 50)
        {
            if (data.length == 0)
            {
                c.room.standUp(c);
            }
            else
            {
                c.room.sit(c, Utils.readShort(data, 2), data[4]);
            }
        }
        else if (type == -104 && sub == 51)
        {
            c.room.watch(c, Utils.readShort(data, 2), data[4]);
        }
        else if (type == 4 && sub == 4)
        {
            c.room.ready(c);
        }
        else if (type == 3 && sub == -59)
        {
            c.room.kick(c, Utils.readInt(data, 0));
        }
        else if (c.table != null)
        {
            c.table.onGamePacket(c, type, sub, data);
        }
    }

    // ------------------------------------------------------------------ lobby

    /** 100/1: name[48], pw[16], u8 gender, u8, int, ver[5], short. An empty name auto-registers. */
    static void register(Client c, byte[] data) throws Exception
    {
        String name = Utils.readStringWithCharset(data, 0, 48, "UTF-8").trim();
        String password = Utils.readCString(data, 48, 16);
        Account a = new Account();
        a.userId = nextUserId++;
        if (name.length() == 0)
        {
            name = "游客" + a.userId;
            password = Integer.toString(100000 + (int) (Math.random() * 900000));
        }
        else if (accountsByName.get(name) != null)
        {
            nextUserId--;
            sendNotice(c, true, "用户名“" + name + "”已被注册，请换一个用户名！");
            return;
        }
        a.name = name;
        a.password = password;
        a.gender = data[64];
        a.face = a.gender == 2 ? 1 : 0;
        accountsById.put(new Integer(a.userId), a);
        accountsByName.put(a.name, a);
        log("registered " + a.userId + " " + a.name);
        login(c, a, password);
    }

    /** 100/50: int userId, u16 face, u8, name[48], pw[16]; a wrong password gets -56/1. */
    static void login(Client c, Account a, String password) throws Exception
    {
        if (a == null || !a.password.equals(password))
        {
            sendNotice(c, true, "用户名或密码错误，登陆失败！");
            return;
        }
        c.account = a;
        byte[] data = new byte[71];
        Utils.writeInt(data, 0, a.userId);
        Utils.writeShort(data, 4, (short) a.face);
        putString(data, 7, a.name, 48);
        putString(data, 55, a.password, 16);
        c.send(100, 50, data);
    }

    /** 101/102: n x {int siteId, name[48]}. */
    static void sendSites(Client c) throws Exception
    {
        byte[] data = new byte[52];
        Utils.writeInt(data, 0, SITE_ID);
        putString(data, 4, SITE_NAME, 48);
        c.send(101, 102, data);
    }

    /** 101/103: the room of the client's game in the site, 76 bytes (protocol.md room record). */
    static void sendRooms(Client c, int gameId, int siteId) throws Exception
    {
        Room room = getRoom(gameId);
        if (room == null || siteId != SITE_ID)
        {
            c.send(101, 103, new byte[0]);
            return;
        }
        byte[] data = new byte[76];
        byte[] ip = InetAddress.getByName(bindAddress).getAddress();
        Utils.writeInt(data, 0, (ip[0] & 0xff) << 24 | (ip[1] & 0xff) << 16 | (ip[2] & 0xff) << 8 | (ip[3] & 0xff));
        Utils.writeInt(data, 4, port);
        Utils.writeShort(data, 8, (short) room.members.size());
        Utils.writeInt(data, 10, TABLE_COUNT);
        Utils.writeInt(data, 14, gameId);
        Utils.writeInt(data, 18, gameId);
        Utils.writeInt(data, 22, SITE_ID);
        putString(data, 26, room.name, 48);
        Utils.writeShort(data, 74, (short) 500);
        c.send(101, 103, data);
    }

    /** 102/50: int userId, name[48], oldPw[16], newPw[16], signature[192], short face. */
    static void changeProfile(Client c, byte[] data) throws Exception
    {
        Account a = (Account) accountsById.get(new Integer(Utils.readInt(data, 0)));
        if (a == null || !a.password.equals(Utils.readCString(data, 52, 16)))
        {
            sendNotice(c, false, "原密码错误，修改资料失败！");
            return;
        }
        String password = Utils.readCString(data, 68, 16);
        if (password.length() > 0)
        {
            a.password = password;
        }
        a.signature = Utils.readStringWithCharset(data, 84, 192, "UTF-8");
        a.face = Utils.readShort(data, 276);
        sendNotice(c, false, "用户资料修改成功！");
    }

    /** -56/1: u8 disconnect, u8, u16 length, UTF-8 text. */
    static void sendNotice(Client c, boolean disconnect, String text) throws Exception
    {
        byte[] bytes = text.getBytes("UTF-8");
        byte[] data = new byte[4 + bytes.length];
        data[0] = (byte) (disconnect ? 1 : 0);
        Utils.writeShort(data, 2, (short) bytes.length);
        System.arraycopy(bytes, 0, data, 4, bytes.length);
        c.send(-56, 1, data);
    }

    /** -106/2 (or -106/1): checks the password and logs the link into the game's room. */
    static void enterRoom(Client c, Account a, String password, int gameId) throws Exception
    {
        Room room = getRoom(gameId);
        if (a == null || !a.password.equals(password) || room == null)
        {
            sendNotice(c, true, room == null ? "房间不存在！" : "用户名或密码错误，进入房间失败！");
            return;
        }
        c.account = a;
        room.enter(c);
    }

    static void putString(byte[] data, int offset, String text, int max) throws Exception
    {
        byte[] bytes = text.getBytes("UTF-8");
        System.arraycopy(bytes, 0, data, offset, Math.min(bytes.length, max - 1));
    }

    /** An account kept in memory. */
    static class Account
    {
        int userId;
        String name;
        String password;
        String signature = "";
        int face;
        int gender;
        /** The game id of the last 101/x, for a -106/1 room login. */
        int game;
        /** The stats of each game room (game id Integer to int[STAT_NAMES.length]). */
        final Hashtable stats = new Hashtable();
    }

    /** One game's room: its members and tables. */
    static class Room
    {
        final int gameId;
        final String name;
        final Vector members = new Vector();
        final Table[] tables = new Table[TABLE_COUNT];

        Room(int gameId)
        {
            this.gameId = gameId;
            this.name = gameName(gameId) + "房间";
            for (int i = 0; i < tables.length; i++)
            {
                tables[i] = newTable(gameId);
                tables[i].room = this;
                tables[i].id = i;
            }
        }

        void sendToAll(int type, int sub, byte[] data)
        {
            for (int i = 0; i < members.size(); i++)
            {
                ((Client) members.elementAt(i)).send(type, sub, data);
            }
        }

        /**
         * -106/50, -105/1, -105/5, -105/2, -104/1 for each member, -106/51; -104/1 to the rest. An
         * account whose link dropped mid-hand takes its seat back instead: -104/3 (flags 5) to the
         * room, then the table from its seat (Table.onReturn).
         */
        void enter(Client c) throws Exception
        {
            Table back = null;
            for (int i = 0; i < members.size(); i++)
            {
                Client old = (Client) members.elementAt(i);
                if (old.getUserId() == c.getUserId() && old.status == Client.DROPPED)
                {
                    back = old.table;
                    back.seats[old.seat] = c;
                    back.arrivals.setElementAt(c, back.arrivals.indexOf(old));
                    c.seat = old.seat;
                    old.table = null;
                    old.room = null;
                    members.removeElement(old);
                    break;
                }
                if (old.getUserId() == c.getUserId())
                {
                    leave(old);
                    old.close();
                    break;
                }
            }
            c.room = this;
            c.table = back;
            c.status = back == null ? Client.IN_ROOM : Client.PLAYING;
            members.addElement(c);
            c.send(-106, 50, new byte[0]);
            byte[] info = new byte[9];
            info[0] = 1;
            info[1] = 1;
            Utils.writeInt(info, 2, tables.length);
            Utils.writeShort(info, 6, (short) tables.length);
            c.send(-105, 1, info);
            c.send(-105, 5, new byte[0]);
            byte[] kinds = new byte[27 * STAT_NAMES.length];
            for (int i = 0; i < STAT_NAMES.length; i++)
            {
                kinds[27 * i + 1] = (byte) i;
                putString(kinds, 27 * i + 3, STAT_NAMES[i], 24);
            }
            c.send(-105, 2, kinds);
            for (int i = 0; i < members.size(); i++)
            {
                c.send(-104, 1, playerInfo((Client) members.elementAt(i)));
            }
            c.send(-106, 51, new byte[0]);
            if (back != null)
            {
                sendUpdate(c);
                back.onReturn(c, c.seat);
                return;
            }
            byte[] mine = playerInfo(c);
            for (int i = 0; i < members.size(); i++)
            {
                Client other = (Client) members.elementAt(i);
                if (other != c)
                {
                    other.send(-104, 1, mine);
                }
            }
        }

        /** The link closed: off the table, then -104/2 to the rest. */
        void leave(Client c)
        {
            standUp(c);
            members.removeElement(c);
            c.room = null;
            byte[] data = new byte[4];
            Utils.writeInt(data, 0, c.getUserId());
            sendToAll(-104, 2, data);
        }

        /**
         * The link of a player seated at a table in play closed: the seat stays (flags 6, -104/3 to
         * the room) for 3 minutes; if the account has not come back by then, it leaves (the
         * table ends the hand as for any player leaving mid-hand).
         */
        void drop(final Client c)
        {
            c.status = Client.DROPPED;
            sendUpdate(c);
            later(DROP_WAIT, new Runnable()
            {
                public void run()
                {
                    if (c.room != null)
                    {
                        leave(c);
                    }
                }
            });
        }

        /** The account's stats in this room, in STAT_NAMES order. */
        int[] stats(Account a)
        {
            int[] values = (int[]) a.stats.get(new Integer(gameId));
            if (values == null)
            {
                values = new int[STAT_NAMES.length];
                a.stats.put(new Integer(gameId), values);
            }
            return values;
        }

        /**
         * Adds a finished game to c's stats (its score change and one of the kinds 胜局, 负局,
         * 平局 or 逃跑) and sends them to the room: -104/4, int userId, then one int a stat from 5.
         */
        void addResult(Client c, int score, int kind)
        {
            int[] values = stats(c.account);
            values[0] += score;
            values[kind]++;
            byte[] data = new byte[5 + 4 * values.length];
            Utils.writeInt(data, 0, c.getUserId());
            for (int i = 0; i < values.length; i++)
            {
                Utils.writeInt(data, 5 + 4 * i, values[i]);
            }
            log("stats of " + c.getUserId() + " in " + name + ": " + values[0] + " " + values[1] + " " + values[2] + " "
                    + values[3] + " " + values[4]);
            sendToAll(-104, 4, data);
        }

        /**
         * -104/1: the layout MessageReceiver.onPlayerInfo reads; the stats (one int a stat) follow
         * the name, then tag 4, the signature.
         */
        byte[] playerInfo(Client c) throws Exception
        {
            byte[] name = c.getName().getBytes("UTF-8");
            byte[] sign = c.account.signature.getBytes("UTF-8");
            int tag = sign.length > 0 ? 2 + sign.length : 0;
            int[] values = stats(c.account);
            byte[] data = new byte[32 + name.length + 4 * values.length + tag];
            Utils.writeInt(data, 2, c.getUserId());
            Utils.writeShort(data, 10, (short) c.getFace());
            Utils.writeShort(data, 14, (short) (c.table == null ? -1 : c.table.id));
            Utils.writeInt(data, 16, gameId);
            data[24] = (byte) (c.table == null ? 0 : c.seat);
            data[25] = (byte) c.status;
            data[26] = (byte) c.account.gender;
            data[28] = (byte) name.length;
            data[31] = (byte) (4 * values.length);
            System.arraycopy(name, 0, data, 32, name.length);
            int at = 32 + name.length;
            for (int i = 0; i < values.length; i++, at += 4)
            {
                Utils.writeInt(data, at, values[i]);
            }
            if (tag > 0)
            {
                data[at] = 4;
                data[at + 1] = (byte) tag;
                System.arraycopy(sign, 0, data, at + 2, sign.length);
            }
            return data;
        }

        /** -104/3 to the room: int userId, u8 status, u16 rank, u16 tableId (-1 none), u8 seat. */
        void sendUpdate(Client c)
        {
            byte[] data = new byte[10];
            Utils.writeInt(data, 0, c.getUserId());
            data[4] = (byte) c.status;
            Utils.writeShort(data, 7, (short) (c.table == null ? -1 : c.table.id));
            data[9] = (byte) (c.table == null ? 0 : c.seat);
            sendToAll(-104, 3, data);
        }

        /** 4/2 (sit) or 4/8 (watch) with a failure code 0x04ssee00, ee = error. */
        void refuse(Client c, int sub, int error)
        {
            byte[] data = new byte[7];
            Utils.writeInt(data, 0, 0x04000000 | sub << 16 | error << 8);
            c.send(4, sub, data);
        }

        void accept(Client c, int sub, int tableId, int seat)
        {
            byte[] data = new byte[7];
            data[0] = 1;
            Utils.writeShort(data, 4, (short) tableId);
            data[6] = (byte) seat;
            c.send(4, sub, data);
        }

        /** -104/50: errors 01 bad table/seat, 03 seat taken. */
        void sit(Client c, int tableId, int seat)
        {
            if (tableId < 0 || tableId >= tables.length || seat < 0 || seat >= tables[tableId].seats.length)
            {
                refuse(c, 2, 1);
                return;
            }
            Table t = tables[tableId];
            if (t.seats[seat] == c)
            {
                accept(c, 2, tableId, seat);
                return;
            }
            if (t.seats[seat] != null)
            {
                refuse(c, 2, 3);
                return;
            }
            standUp(c);
            t.seats[seat] = c;
            t.ready[seat] = false;
            t.arrivals.addElement(c);
            c.table = t;
            c.seat = seat;
            c.watching = false;
            c.status = Client.SEATED;
            sendUpdate(c);
            accept(c, 2, tableId, seat);
            t.onSit(c, seat);
            if (t.isFull())
            {
                t.onFull();
            }
        }

        /** -104/51: errors 06 bad table, 02 empty seat. */
        void watch(Client c, int tableId, int seat)
        {
            if (tableId < 0 || tableId >= tables.length || seat < 0 || seat >= tables[tableId].seats.length)
            {
                refuse(c, 8, 6);
                return;
            }
            Table t = tables[tableId];
            if (t.seats[seat] == null)
            {
                refuse(c, 8, 2);
                return;
            }
            standUp(c);
            t.watchers.addElement(c);
            c.table = t;
            c.seat = seat;
            c.watching = true;
            c.status = Client.WATCHING;
            sendUpdate(c);
            accept(c, 8, tableId, seat);
            t.onWatch(c);
        }

        /**
         * Off the seat or out of the watchers (-104/50 empty, leaving, kick); -104/3 to the room (a
         * seat's from Table.onStand).
         */
        void standUp(Client c)
        {
            Table t = c.table;
            if (t == null)
            {
                return;
            }
            int seat = c.seat;
            boolean watched = c.watching;
            if (watched)
            {
                t.watchers.removeElement(c);
            }
            else
            {
                t.seats[seat] = null;
                t.ready[seat] = false;
                t.arrivals.removeElement(c);
            }
            c.table = null;
            c.seat = -1;
            c.watching = false;
            c.status = Client.IN_ROOM;
            if (watched)
            {
                sendUpdate(c);
                t.onUnwatch(c);
            }
            else
            {
                t.onStand(c, seat);
            }
        }

        /** 4/4 from a seated client. */
        void ready(Client c)
        {
            if (c.table == null || c.watching)
            {
                return;
            }
            c.table.ready[c.seat] = true;
            c.status = Client.READY;
            sendUpdate(c);
            c.table.onReady(c, c.seat);
        }

        /** 3/-59 int userId: the host of a table may kick a player seated there. */
        void kick(Client c, int userId) throws Exception
        {
            Table t = c.table;
            Client target = null;
            for (int i = 0; t != null && i < t.seats.length; i++)
            {
                if (t.seats[i] != null && t.seats[i].getUserId() == userId)
                {
                    target = t.seats[i];
                }
            }
            if (target == null || target == c || c.watching || t.getHost() != c)
            {
                c.send(3, -107, "对不起,由于您不是会员或桌主,踢人不成功。".getBytes("UTF-8"));
                return;
            }
            standUp(target);
            target.send(3, -104, new byte[0]);
        }
    }
}
