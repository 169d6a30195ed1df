package stub;

import java.util.Vector;

import com.valsaren.j2me.Utils;

/**
 * Stand-in gobang table of the game's server (not the real server): the table play of the
 * gobang client (2 seats) on top of the stand-in's seats and watchers (see Table).
 *
 * When both seats are ready it starts a game with 3/-127 (black seat, stage 0); black alternates
 * from game to game. Seat 0 then proposes the rules (3/8), the other seat applies and echoes them
 * (3/18); both go to the other seat and the watchers. The table keeps the board, whose turn it is
 * and the time each seat used. It relays each stone (3/1, only on the mover's turn and on an
 * empty point), the opening's two candidates (3/23) and the choice (3/24), undo (3/25, 3/10),
 * draw (3/11, 3/12), swap (3/22, the sender becomes black), resign (3/13) and timeout (3/9, both
 * with the sender's seat). A win claim (3/2, sent before the winning stone) is checked on the
 * table's board; it, the draw claim (3/17), an agreed draw, resign, timeout and a seat leaving
 * end the game with the result (3/-121, the score of each seat). A new watcher gets the game so
 * far (3/-125).
 */
public class GobangTable extends Table
{
    static final int MOVE = 1;
    static final int WIN = 2;
    static final int RULES = 8;
    static final int TIMEOUT = 9;
    static final int UNDO_ANSWER = 10;
    static final int DRAW_OFFER = 11;
    static final int DRAW_ANSWER = 12;
    static final int RESIGN = 13;
    static final int DRAW_CLAIM = 17;
    static final int RULES_ECHO = 18;
    static final int SWAP = 22;
    static final int CANDIDATES = 23;
    static final int CHOICE = 24;
    static final int UNDO_REQUEST = 25;
    /** Points a game moves from the loser to the winner. */
    static final int POINTS = 10;

    private boolean playing;
    /** The seat playing black (moves first); alternates from game to game. */
    private int blackSeat = 1;
    /** The board, indexed as the client sends it: -1 empty, 0 black, 1 white. */
    private final byte[][] board = new byte[15][15];
    /** Stones as sent: side, first index, second index. */
    private final Vector moves = new Vector();
    /** The last rules proposal (3/8), 28 bytes. */
    private byte[] rules = new byte[28];
    private final long[] used = new long[2];
    private long turnStart;
    /** The seat that claimed a win (3/2), -1 if none; its client sends the claim before the stone. */
    private int winClaim = -1;

    public GobangTable()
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
            send(c, 3, -125, snapshot());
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
                if (payload.length >= 3 && place(seat, payload[0], payload[1], payload[2]))
                {
                    relay(other, sub, payload);
                    checkWin();
                }
                break;
            case RULES:
                if (payload.length >= 28)
                {
                    rules = payload;
                }
                relay(other, sub, payload);
                break;
            case RULES_ECHO:
            case CANDIDATES:
            case CHOICE:
                relay(other, sub, payload);
                break;
            case UNDO_REQUEST:
            case DRAW_OFFER:
                send(other, 3, sub, payload);
                break;
            case UNDO_ANSWER:
                // The granting seat has already taken back the last two stones.
                if (payload.length >= 1 && payload[0] == 1)
                {
                    for (int i = 0; i < 2 && !moves.isEmpty(); i++)
                    {
                        byte[] m = (byte[]) moves.lastElement();
                        board[m[1]][m[2]] = -1;
                        moves.removeElementAt(moves.size() - 1);
                    }
                }
                relay(other, sub, new byte[] {payload.length > 0 ? payload[0] : 0, (byte) seat});
                break;
            case DRAW_ANSWER:
                send(other, 3, sub, payload);
                if (payload.length >= 1 && payload[0] == 1)
                {
                    end(-1);
                }
                break;
            case SWAP:
                blackSeat = seat;
                relay(other, sub, payload);
                break;
            case RESIGN:
            case TIMEOUT:
                relay(other, sub, new byte[] {(byte) seat});
                end(1 - seat);
                break;
            case WIN:
                winClaim = seat;
                checkWin();
                break;
            case DRAW_CLAIM:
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
        blackSeat = 1 - blackSeat;
        for (int i = 0; i < 15; i++)
        {
            for (int j = 0; j < 15; j++)
            {
                board[i][j] = -1;
            }
        }
        moves.removeAllElements();
        winClaim = -1;
        used[0] = 0;
        used[1] = 0;
        turnStart = System.currentTimeMillis();
        for (int s = 0; s < seats.length; s++)
        {
            setStatus(seats[s], Client.PLAYING);
        }
        GameServer.log("gobang table " + getId() + ": start, black seat " + blackSeat);
        byte[] data = new byte[8];
        Utils.writeInt(data, 0, getId());
        Utils.writeShort(data, 4, (short) blackSeat);
        Utils.writeShort(data, 6, (short) 0);
        sendToAll(3, -127, data);
    }

    /** Closes the game; winner is a seat or -1 for a draw. The seats may press start again. */
    private void end(int winner)
    {
        playing = false;
        clearReady();
        byte[] data = new byte[24];
        int[] scores = winnerScores(winner, POINTS);
        Utils.writeInt(data, 0, scores[0]);
        Utils.writeInt(data, 20, scores[1]);
        addResults(scores);
        sendToAll(3, -121, data);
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
        GameServer.log("gobang table " + getId() + ": game over after " + moves.size()
                + " stones, winner seat " + winner);
    }

    /** Ends the game when the claiming seat has five in a line on the table's board. */
    private void checkWin()
    {
        if (winClaim >= 0 && hasFive(sideOf(winClaim)))
        {
            end(winClaim);
        }
    }

    /** The colour the seat plays: 0 black, 1 white. */
    private int sideOf(int seat)
    {
        return seat == blackSeat ? 0 : 1;
    }

    /** Puts the seat's stone on the board when it is its turn, its colour and an empty point. */
    private boolean place(int seat, byte side, byte i, byte j)
    {
        int toMove = moves.size() % 2;
        if (side != sideOf(seat) || side != toMove || i < 0 || i > 14 || j < 0 || j > 14
                || board[i][j] != -1)
        {
            return false;
        }
        board[i][j] = side;
        moves.addElement(new byte[] {side, i, j});
        long now = System.currentTimeMillis();
        used[seat] += now - turnStart;
        turnStart = now;
        return true;
    }

    /** True when five or more stones of the side stand in a line. */
    private boolean hasFive(int side)
    {
        int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
        for (int i = 0; i < 15; i++)
        {
            for (int j = 0; j < 15; j++)
            {
                for (int d = 0; d < dirs.length; d++)
                {
                    int n = 0;
                    int x = i;
                    int y = j;
                    while (x >= 0 && x < 15 && y >= 0 && y < 15 && board[x][y] == side)
                    {
                        n++;
                        x += dirs[d][0];
                        y += dirs[d][1];
                    }
                    if (n >= 5)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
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

    /**
     * The layout ReceiveThread.onLoginResult reads: black seat @4, stage @6, used seconds @8/@12,
     * no opening candidates @28, rules @37, stone count @65, stones @67.
     */
    private byte[] snapshot()
    {
        byte[] data = new byte[67 + moves.size() * 3];
        Utils.writeShort(data, 4, (short) blackSeat);
        Utils.writeShort(data, 6, (short) 2);
        Utils.writeInt(data, 8, (int) (used[0] / 1000));
        Utils.writeInt(data, 12, (int) (used[1] / 1000));
        data[28] = -1;
        System.arraycopy(rules, 0, data, 37, 28);
        Utils.writeShort(data, 65, (short) moves.size());
        for (int i = 0; i < moves.size(); i++)
        {
            System.arraycopy((byte[]) moves.elementAt(i), 0, data, 67 + i * 3, 3);
        }
        return data;
    }

}
