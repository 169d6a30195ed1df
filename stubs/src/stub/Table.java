package stub;

import java.util.Random;
import java.util.Vector;

/**
 * Stand-in for a game table of the game's server (not the real server). GameServer keeps the
 * seats and watchers and answers sit, watch, stand up, leave and ready itself; a game's subclass
 * gets the callbacks below and plays the game with the helpers. Every callback runs while the
 * server holds GameServer.LOCK, so a subclass needs no locking of its own.
 */
public abstract class Table
{
    /** The room the table belongs to; set by the server. */
    GameServer.Room room;
    /** Table index 0..n-1 in the room; set by the server. */
    int id;
    protected final Client[] seats;
    protected final boolean[] ready;
    /** Clients watching this table (Client.getSeat() is the seat watched). */
    protected final Vector watchers = new Vector();
    /** Seat order of arrival: the earliest seated client is the table's host (may kick). */
    final Vector arrivals = new Vector();
    private static final Random RANDOM = new Random();
    /** The kinds of a finished game for addResult, as the stats the room names (GameServer.STAT_NAMES). */
    static final int WIN = 1;
    static final int LOSS = 2;
    static final int DRAW = 3;
    static final int RUNAWAY = 4;

    protected Table(int seatCount)
    {
        seats = new Client[seatCount];
        ready = new boolean[seatCount];
    }

    public final int getId()
    {
        return id;
    }

    public final int getSeatCount()
    {
        return seats.length;
    }

    /** The client in this seat, or null. */
    public final Client getClient(int seat)
    {
        return seats[seat];
    }

    /** The seat of the client, or -1 when it does not sit here. */
    public final int seatOf(Client c)
    {
        for (int i = 0; i < seats.length; i++)
        {
            if (seats[i] == c)
            {
                return i;
            }
        }
        return -1;
    }

    public final int countSeated()
    {
        int n = 0;
        for (int i = 0; i < seats.length; i++)
        {
            if (seats[i] != null)
            {
                n++;
            }
        }
        return n;
    }

    public final boolean isFull()
    {
        return countSeated() == seats.length;
    }

    public final boolean isReady(int seat)
    {
        return ready[seat];
    }

    /** True when every seat is taken and every seated client has sent ready (4/4). */
    public final boolean allReady()
    {
        for (int i = 0; i < seats.length; i++)
        {
            if (seats[i] == null || !ready[i])
            {
                return false;
            }
        }
        return true;
    }

    /** Clears every ready flag (e.g. when a round ends); statuses are not sent. */
    public final void clearReady()
    {
        for (int i = 0; i < ready.length; i++)
        {
            ready[i] = false;
        }
    }

    /** The host: the client seated here longest, or null. */
    public final Client getHost()
    {
        return arrivals.isEmpty() ? null : (Client) arrivals.elementAt(0);
    }

    // ------------------------------------------------------------------ callbacks

    /** After c took the seat (-104/3 to the room, then 4/2 to c, are already sent). */
    protected void onSit(Client c, int seat)
    {
    }

    /**
     * When c has left the seat: stand up, leave room, kicked, or a link dropped mid-hand whose account
     * did not come back within 3 minutes. Sends c's -104/3 to the room; a table ending a game calls
     * it after the leaver's result (the client drops the leaver on it) and before its own 3/-120
     * (the client shows the last message of the two).
     */
    protected void onStand(Client c, int seat)
    {
        room.sendUpdate(c);
    }

    /** After c started watching (-104/3 and 4/8 are already sent). */
    protected void onWatch(Client c)
    {
    }

    /**
     * After c came back to its seat, whose link had dropped mid-hand (-104/3 with flags 5 is
     * already sent). Default: what a watcher of that seat gets (onWatch); a game whose watchers get
     * snapshot(seat) only with each change sends it here.
     */
    protected void onReturn(Client c, int seat)
    {
        onWatch(c);
    }

    /** After c stopped watching. */
    protected void onUnwatch(Client c)
    {
    }

    /** When the last seat is taken. Default: 3/-97 true to the seats (the client then sends 4/4). */
    protected void onFull()
    {
        for (int i = 0; i < seats.length; i++)
        {
            if (seats[i] != null)
            {
                seats[i].sendInt(3, -97, 1);
            }
        }
    }

    /** After the seated c sent 4/4 (ready flag set, status READY already sent to the room). */
    protected void onReady(Client c, int seat)
    {
    }

    /**
     * Every other packet from a client at this table (seated or watching): all type 3 except the
     * kick request, -127/x, and 4/x except 4/4.
     */
    protected void onGamePacket(Client c, int type, int sub, byte[] payload)
    {
    }

    // ------------------------------------------------------------------ helpers

    public final void send(Client c, int type, int sub, byte[] payload)
    {
        c.send(type, sub, payload);
    }

    /** To every seated client. */
    public final void sendToSeats(int type, int sub, byte[] payload)
    {
        for (int i = 0; i < seats.length; i++)
        {
            if (seats[i] != null)
            {
                seats[i].send(type, sub, payload);
            }
        }
    }

    /** To every seated client and every watcher. */
    public final void sendToAll(int type, int sub, byte[] payload)
    {
        sendToSeats(type, sub, payload);
        for (int i = 0; i < watchers.size(); i++)
        {
            ((Client) watchers.elementAt(i)).send(type, sub, payload);
        }
    }

    /** Sets c's status and tells the whole room (-104/3), e.g. Client.PLAYING. */
    public final void setStatus(Client c, int status)
    {
        c.status = status;
        room.sendUpdate(c);
    }

    /**
     * Sends each seated client, and each watcher as the seat it watches, that seat's view of the
     * table (3/-127), as the game's snapshot(seat) builds it.
     */
    protected void sendSnapshots()
    {
        for (int s = 0; s < seats.length; s++)
        {
            if (seats[s] != null)
            {
                seats[s].send(3, -127, snapshot(s));
            }
        }
        for (int i = 0; i < watchers.size(); i++)
        {
            Client w = (Client) watchers.elementAt(i);
            w.send(3, -127, snapshot(w.getSeat()));
        }
    }

    /** The table as the given seat sees it, for sendSnapshots; a game that uses it overrides it. */
    protected byte[] snapshot(int seat)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds a finished game to c's stats in the room (its score change and WIN, LOSS, DRAW or
     * RUNAWAY) and sends them to the room (-104/4).
     */
    protected final void addResult(Client c, int score, int kind)
    {
        room.addResult(c, score, kind);
    }

    /** The scores of a two-seat game won by the given seat (-1 a draw): points to it, as many off the other. */
    protected static int[] winnerScores(int winner, int points)
    {
        int[] scores = new int[2];
        if (winner >= 0)
        {
            scores[winner] = points;
            scores[1 - winner] = -points;
        }
        return scores;
    }

    /** addResult for each seated client: its score, and a win, loss or draw by the score's sign. */
    protected final void addResults(int[] scores)
    {
        for (int s = 0; s < seats.length; s++)
        {
            if (seats[s] != null)
            {
                addResult(seats[s], scores[s], scores[s] > 0 ? WIN : (scores[s] < 0 ? LOSS : DRAW));
            }
        }
    }

    /** Shuffles the cards in place (Fisher-Yates). */
    protected static void shuffle(byte[] cards)
    {
        for (int i = cards.length - 1; i > 0; i--)
        {
            int j = RANDOM.nextInt(i + 1);
            byte t = cards[i];
            cards[i] = cards[j];
            cards[j] = t;
        }
    }

    /** The text as UTF-8, the encoding of the client's server texts. */
    protected static byte[] utf8(String text)
    {
        try
        {
            return text.getBytes("UTF-8");
        }
        catch (Exception e)
        {
            return new byte[0];
        }
    }

    /** Runs r after delayMillis while holding GameServer.LOCK (e.g. a turn timer or a deal). */
    public final void later(final long delayMillis, final Runnable r)
    {
        GameServer.later(delayMillis, r);
    }
}
