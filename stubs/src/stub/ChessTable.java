/*
 * Table's hooks drive this class: onReady starts a game only once every seat is ready, and
 * onGamePacket acts only on type 3 from a seated client during play. start resets turn, used times
 * and moves, and alternates firstSeat, so the first game opens with seat 0. end clears playing and
 * the ready marks before the close goes out.
 */
package stub;

import java.util.Vector;

import com.valsaren.j2me.Utils;

/**
 * Stand-in chess table of the game's server (not the real server): the table play of the
 * chess client (2 seats) on top of the stand-in's seats and watchers (see Table).
 *
 * When both seats are ready it starts a game: the snapshot 3/-127 (first mover, clocks, move
 * list) goes to the seats and, later, to each new watcher. It keeps whose turn it is, the moves
 * and the time each seat used, and relays the moves (3/1), take-back request and answer
 * (3/0x11, 3/0x12) and draw offer and answer (3/2, 3/3) to the other seat; moves and answers also
 * go to the watchers. Resign (3/4), timeout (3/7) and checkmate (3/0x17) come empty from the
 * client and go to everyone with the sender's seat byte; repetition (3/6) and move limit (3/0x14)
 * go to everyone as sent. Those, an agreed draw and a seat leaving end the game (3/-121), after
 * each seat's stats (-104/4): the sender of a resign, timeout or checkmate and a seat leaving lose
 * POINTS, the other wins them; the rest are draws. Which move is legal is left to the clients;
 * the table only relays.
 */
public class ChessTable extends Table
{
    static final int MOVE = 0x01;
    static final int DRAW_OFFER = 0x02;
    static final int DRAW_ANSWER = 0x03;
    static final int RESIGN = 0x04;
    static final int REPETITION = 0x06;
    static final int TIMEOUT = 0x07;
    static final int UNDO_REQUEST = 0x11;
    static final int UNDO_ANSWER = 0x12;
    static final int MOVE_LIMIT = 0x14;
    static final int CHECKMATE = 0x17;
    /** Total time per side and time per move, as the client's defaults. */
    static final int TOTAL_TIME = 2700000;
    static final int MOVE_TIME = 180000;
    /** Points a game moves from the loser to the winner (the stand-in's own rule, as Gobang's). */
    static final int POINTS = 10;

    private boolean playing;
    /** The seat that moves first (plays red); alternates from game to game. */
    private int firstSeat = 1;
    private int turn;
    private final int[] used = new int[2];
    /** Moves as the movers sent them: side, fromCol, fromRow, toCol, toRow. */
    private final Vector moves = new Vector();

    public ChessTable()
    {
        super(2);
    }

    protected void onSit(Client c, int seat)
    {
        // The client answers with its table handshake (-127/-1, 3/-55, 3/-60).
        c.sendInt(3, -114, getId());
    }

    protected void onReady(Client c, int seat)
    {
        if (allReady() && !playing)
        {
            start();
        }
    }

    protected void onWatch(Client c)
    {
        if (playing)
        {
            send(c, 3, -127, snapshot());
        }
    }

    protected void onStand(Client c, int seat)
    {
        if (playing)
        {
            addResult(c, -POINTS, RUNAWAY);
        }
        super.onStand(c, seat);
        if (playing)
        {
            sendToAll(3, -120, utf8(c.getName() + "离开了，游戏结束。"));
            end(1 - seat);
        }
        clearReady();
    }

    protected void onGamePacket(Client c, int type, int sub, byte[] payload)
    {
        int seat = seatOf(c);
        if (type != 3 || seat < 0 || !playing)
        {
            return;
        }
        Client other = seats[1 - seat];
        switch (sub)
        {
            case MOVE:
                if (seat == turn && payload.length >= 9)
                {
                    byte[] move = new byte[5];
                    System.arraycopy(payload, 0, move, 0, 5);
                    moves.addElement(move);
                    used[seat] += Utils.readInt(payload, 5);
                    turn = 1 - seat;
                    relay(other, sub, payload);
                }
                break;
            case DRAW_OFFER:
            case UNDO_REQUEST:
                send(other, 3, sub, payload);
                break;
            case DRAW_ANSWER:
                relay(other, sub, payload);
                if (payload.length >= 1 && payload[0] == 1)
                {
                    end(-1);
                }
                break;
            case UNDO_ANSWER:
                // The granting seat has already taken back the last two moves; the turn stays
                // with the seat that asked.
                if (payload.length >= 1 && payload[0] == 1)
                {
                    for (int i = 0; i < 2 && !moves.isEmpty(); i++)
                    {
                        moves.removeElementAt(moves.size() - 1);
                    }
                }
                relay(other, sub, payload);
                break;
            case RESIGN:
            case TIMEOUT:
            case CHECKMATE:
                sendToAll(3, sub, new byte[] {(byte) seat});
                end(1 - seat);
                break;
            case REPETITION:
            case MOVE_LIMIT:
                sendToAll(3, sub, payload);
                end(-1);
                break;
            default:
                break;
        }
    }

    private void start()
    {
        playing = true;
        clearReady();
        firstSeat = 1 - firstSeat;
        turn = firstSeat;
        used[0] = 0;
        used[1] = 0;
        moves.removeAllElements();
        for (int s = 0; s < seats.length; s++)
        {
            setStatus(seats[s], Client.PLAYING);
        }
        GameServer.log("chess table " + getId() + ": start, first mover seat " + firstSeat);
        sendToAll(3, -127, snapshot());
    }

    /**
     * Closes the game, won by the given seat (-1 a draw): the seats' stats first, as the client
     * reads them with the close; the seats may press start again.
     */
    private void end(int winner)
    {
        playing = false;
        clearReady();
        addResults(winnerScores(winner, POINTS));
        sendToAll(3, -121, new byte[0]);
        for (int s = 0; s < seats.length; s++)
        {
            if (seats[s] != null)
            {
                setStatus(seats[s], Client.SEATED);
            }
        }
        if (isFull())
        {
            onFull();
        }
        GameServer.log("chess table " + getId() + ": game over after " + moves.size() + " moves");
    }

    /** To the given seat (if any) and the watchers. */
    private void relay(Client other, int sub, byte[] payload)
    {
        if (other != null)
        {
            send(other, 3, sub, payload);
        }
        for (int i = 0; i < watchers.size(); i++)
        {
            send((Client) watchers.elementAt(i), 3, sub, payload);
        }
    }

    /** The layout ChessGameThread reads: first mover @4, used times @8/@12, clocks @32/@36, moves @44. */
    private byte[] snapshot()
    {
        byte[] data = new byte[46 + moves.size() * 5];
        Utils.writeInt(data, 0, getId());
        Utils.writeShort(data, 4, (short) firstSeat);
        Utils.writeInt(data, 8, used[0]);
        Utils.writeInt(data, 12, used[1]);
        Utils.writeInt(data, 32, TOTAL_TIME);
        Utils.writeInt(data, 36, MOVE_TIME);
        Utils.writeShort(data, 44, (short) moves.size());
        for (int i = 0; i < moves.size(); i++)
        {
            System.arraycopy((byte[]) moves.elementAt(i), 0, data, 46 + i * 5, 5);
        }
        return data;
    }

}
