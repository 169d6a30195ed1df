/*
 * Each socket gets one Client. read must take the link's first packet before send does anything,
 * because only read sets keyed and looks up the readPacket and writePacket methods of this link's
 * own PacketCodec copy. send is synchronized, so packets sent from several threads do not
 * interleave on the output stream, and a failed write closes the socket.
 */
package stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;

import com.valsaren.j2me.PacketHeader;
import com.valsaren.j2me.PacketReader;
import com.valsaren.j2me.Utils;

/**
 * Stand-in for one client connection of the game's server (not the real server): one TCP link
 * (lobby or room) of one user, with its own cipher state.
 *
 * The framing and the cipher are the client's own PacketReader, PacketHeader and PacketCodec.
 * PacketCodec keeps its state in static fields, so every connection loads its own copy of the
 * PacketCodec class through a CodecLoader. The client's first packet carries the key; it is put
 * into that copy's recvKey/sendKey, and sendCount is set to 1 so that writePacket does not make
 * a key of its own.
 */
public class Client
{
    /** Status values of -104/1 and -104/3 as the room screen draws them. */
    public static final int IN_ROOM = 1;
    public static final int SEATED = 3;
    public static final int READY = 4;
    public static final int PLAYING = 5;
    /** The link dropped mid-hand; the seat is kept for the account to come back. */
    public static final int DROPPED = 6;
    public static final int WATCHING = 7;

    /** The account behind this link; null until a login on this link. */
    GameServer.Account account;
    /** The room this link logged into, or null on a lobby link. */
    GameServer.Room room;
    /** The table this client sits at or watches, or null. */
    Table table;
    /** The seat held, or the seat watched; -1 when none. */
    int seat = -1;
    boolean watching;
    int status = IN_ROOM;

    private final Socket socket;
    private final DataInputStream input;
    private final DataOutputStream output;
    private Method readMethod;
    private Method writeMethod;
    private boolean keyed;
    long lastSend;

    Client(Socket socket) throws Exception
    {
        this.socket = socket;
        this.input = new DataInputStream(socket.getInputStream());
        this.output = new DataOutputStream(socket.getOutputStream());
    }

    public int getUserId()
    {
        return account == null ? 0 : account.userId;
    }

    public String getName()
    {
        return account == null ? "" : account.name;
    }

    public int getFace()
    {
        return account == null ? 0 : account.face;
    }

    public Table getTable()
    {
        return table;
    }

    /** The seat held (or watched, see isWatching); -1 when none. */
    public int getSeat()
    {
        return seat;
    }

    public boolean isWatching()
    {
        return watching;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Reads the next packet. The first one on the link carries the client's key in body bytes 1,
     * 3, 6 and 8; they are taken out and the rest is read again through PacketReader.
     */
    PacketReader read() throws Exception
    {
        PacketReader packet = new PacketReader();
        packet.readPacket(input);
        if (!keyed)
        {
            byte[] raw = packet.getBuffer();
            int key = (raw[1] & 0xff) | (raw[3] & 0xff) << 8 | (raw[6] & 0xff) << 16 | (raw[8] & 0xff) << 24;
            int length = packet.getLength() - 4;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0xff);
            frame.write(length & 0xff);
            frame.write((length >>> 8) & 0xff);
            for (int i = 0; i < packet.getLength(); i++)
            {
                if (i != 1 && i != 3 && i != 6 && i != 8)
                {
                    frame.write(raw[i]);
                }
            }
            packet = new PacketReader();
            packet.readPacket(new DataInputStream(new ByteArrayInputStream(frame.toByteArray())));
            Class codec = new CodecLoader().loadClass("com.valsaren.j2me.PacketCodec");
            setStatic(codec, "recvKey", key);
            setStatic(codec, "sendKey", key);
            setStatic(codec, "sendCount", 1);
            readMethod = codec.getMethod("readPacket", new Class[] {PacketReader.class});
            writeMethod = codec.getMethod("writePacket", new Class[] {PacketHeader.class, DataOutputStream.class});
            keyed = true;
        }
        invoke(readMethod, new Object[] {packet});
        return packet;
    }

    /**
     * Sends one packet type/sub with the payload. Nothing goes out before the client's first
     * packet (the cipher has no key before it) or after the link is closed.
     */
    public synchronized void send(int type, int sub, byte[] payload)
    {
        if (!keyed || socket.isClosed())
        {
            return;
        }
        try
        {
            invoke(writeMethod, new Object[] {new PacketHeader(payload, (short) payload.length, (byte) type, (byte) sub, (byte) 0), output});
            lastSend = System.currentTimeMillis();
        }
        catch (Exception ex)
        {
            GameServer.log("send " + type + "/" + sub + " to " + getUserId() + " failed: " + ex);
            close();
        }
    }

    /** Sends an int payload, e.g. 3/-97 true. */
    public void sendInt(int type, int sub, int value)
    {
        byte[] data = new byte[4];
        Utils.writeInt(data, 0, value);
        send(type, sub, data);
    }

    void close()
    {
        try
        {
            socket.close();
        }
        catch (Exception ex)
        {
        }
    }

    private static void setStatic(Class c, String name, int value) throws Exception
    {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }

    private static void invoke(Method method, Object[] args) throws Exception
    {
        try
        {
            method.invoke(null, args);
        }
        catch (java.lang.reflect.InvocationTargetException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();
            }
            throw ex;
        }
    }

    /**
     * Loads PacketCodec itself (child first) from the compiled class of the main build, so each
     * connection has its own static cipher state; every other class comes from the parent.
     */
    static class CodecLoader extends ClassLoader
    {
        CodecLoader()
        {
            super(Client.class.getClassLoader());
        }

        protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
        {
            if (!name.equals("com.valsaren.j2me.PacketCodec"))
            {
                return super.loadClass(name, resolve);
            }
            Class c = findLoadedClass(name);
            if (c == null)
            {
                try
                {
                    InputStream in = getParent().getResourceAsStream("com/valsaren/j2me/PacketCodec.class");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                    {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    byte[] code = bytes.toByteArray();
                    c = defineClass(name, code, 0, code.length);
                }
                catch (Exception ex)
                {
                    throw new ClassNotFoundException(name, ex);
                }
            }
            return c;
        }
    }
}
