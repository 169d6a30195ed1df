package stub;


import com.valsaren.j2me.Utils;

/**
 * Stand-in dig table of the game's server (not the real server): the table play of the
 * dig client (4 seats) on top of the stand-in's seats and watchers (see Table).
 *
 * When all four are ready it deals 13 cards to each seat from a shuffled 52-card deck; the holder
 * of the three of diamonds (card 2) leads and must play it. It keeps the turn (seat s is followed
 * by seat (s + 3) % 4), the plays and passes of the current trick (3/1 [count, type, ids]) and
 * removes played cards from the hands; which play beats which is left to the client. Three passes
 * after a play give the lead to the seat that played. When a hand is empty the hand ends and each
 * seat gets its result from the cards left. Every change goes to each seat (and watcher) as its
 * own table snapshot 3/-127 in the layout GameScreen reads. Ready seats are echoed as 3/3 [seat];
 * after a hand the seats send 3/2 and the next hand is dealt when all four are ready again.
 */
public class DigTable extends Table
{
    /** Phases as the client's snapshot byte 4 reads them. */
    static final byte WAITING = 1;
    static final byte PLAYING = 2;
    static final byte RESULT = 3;
    /** The three of diamonds. */
    static final byte FIRST_CARD = 2;
    static final int MAX_TIMEOUTS = 3;

    private byte phase = WAITING;
    private final byte[][] hands = new byte[4][];
    private final byte[] timeouts = new byte[4];
    /** Plays and passes of the current trick, oldest first; a pass is an empty array. */
    private final java.util.Vector trick = new java.util.Vector();
    /** Hand type of the play to beat, 0 when the lead is free. */
    private byte lastType;
    private int leader;
    private int turn = -1;
    private int passes;
    private boolean firstLead;
    private int rounds;
    /** Round scores per seat (the last 7) and the totals. */
    private final int[][] roundScores = new int[4][7];
    private final int[] totals = new int[4];

    public DigTable()
    {
        super(4);
    }

    protected void onSit(Client c, int seat)
    {
        // A new player starts with no scores; an empty table starts counting rounds again.
        totals[seat] = 0;
        roundScores[seat] = new int[7];
        if (countSeated() == 1)
        {
            rounds = 0;
        }
    }

    protected void onReady(Client c, int seat)
    {
        sendToAll(3, 3, new byte[] {(byte) seat});
        if (allReady() && phase != PLAYING)
        {
            deal();
        }
    }

    /** A seat back after its link dropped mid-hand gets its view of the table (see Table.onReturn). */
    protected void onReturn(Client c, int seat)
    {
        c.send(3, -125, snapshot(seat));
    }

    protected void onStand(Client c, int seat)
    {
        if (phase == PLAYING)
        {
            addResult(c, 0, RUNAWAY);
        }
        super.onStand(c, seat);
        if (phase == PLAYING)
        {
            // A seat left in the middle of a hand: the hand is over for the others.
            byte[] text = utf8(c.getName() + "离开了，游戏结束。");
            for (int i = 0; i < seats.length; i++)
            {
                if (seats[i] != null)
                {
                    seats[i].send(3, -120, text);
                    setStatus(seats[i], Client.SEATED);
                }
            }
        }
        phase = WAITING;
        turn = -1;
        clearReady();
    }

    protected void onGamePacket(Client c, int type, int sub, byte[] payload)
    {
        int seat = seatOf(c);
        if (type != 3 || seat < 0)
        {
            return;
        }
        if (sub == 1 && phase == PLAYING && seat == turn && payload.length >= 2)
        {
            play(seat, payload);
        }
        else if (sub == 5 && phase == PLAYING)
        {
            // The client ran out of time; its auto-play or pass follows as 3/1.
            timeouts[seat]++;
            c.send(3, 6, new byte[] {timeouts[seat], (byte) MAX_TIMEOUTS});
        }
        else if (sub == 2 && phase != PLAYING && !ready[seat])
        {
            ready[seat] = true;
            setStatus(c, Client.READY);
            sendToAll(3, 3, new byte[] {(byte) seat});
            if (allReady())
            {
                deal();
            }
        }
    }

    private void deal()
    {
        byte[] deck = new byte[52];
        for (int i = 0; i < deck.length; i++)
        {
            deck[i] = (byte) i;
        }
        shuffle(deck);
        for (int s = 0; s < 4; s++)
        {
            hands[s] = new byte[13];
            System.arraycopy(deck, s * 13, hands[s], 0, 13);
            timeouts[s] = 0;
            for (int i = 0; i < 13; i++)
            {
                if (hands[s][i] == FIRST_CARD)
                {
                    leader = s;
                }
            }
        }
        clearReady();
        phase = PLAYING;
        turn = leader;
        trick.removeAllElements();
        lastType = 0;
        passes = 0;
        firstLead = true;
        for (int s = 0; s < 4; s++)
        {
            setStatus(seats[s], Client.PLAYING);
        }
        GameServer.log("dig table " + getId() + ": deal, seat " + leader + " holds the three of diamonds");
        sendSnapshots();
    }

    private void play(int seat, byte[] payload)
    {
        int n = payload[0];
        if (n <= 0)
        {
            if (lastType == 0)
            {
                // The leader may not pass; the client refuses it too.
                return;
            }
            trick.addElement(new byte[0]);
            passes++;
            if (passes >= 3)
            {
                // Three passes after a play: the seat that played leads the next trick.
                leader = turn = (seat + 3) % 4;
                trick.removeAllElements();
                lastType = 0;
                passes = 0;
            }
            else
            {
                turn = (seat + 3) % 4;
            }
            sendSnapshots();
            return;
        }
        byte[] cards = new byte[Math.min(n, payload.length - 2)];
        System.arraycopy(payload, 2, cards, 0, cards.length);
        if (!holds(hands[seat], cards))
        {
            GameServer.log("dig table " + getId() + ": seat " + seat + " played cards it does not hold");
            sendSnapshots();
            return;
        }
        hands[seat] = remove(hands[seat], cards);
        trick.addElement(cards);
        lastType = payload[1];
        leader = seat;
        passes = 0;
        firstLead = false;
        GameServer.log("dig table " + getId() + ": seat " + seat + " plays type " + payload[1] + ", " + cards.length
                + " cards, " + hands[seat].length + " left");
        if (hands[seat].length == 0)
        {
            endHand(seat);
            return;
        }
        turn = (seat + 3) % 4;
        sendSnapshots();
    }

    /**
     * Each loser pays one point per card left, and the winner gets what the others pay.
     */
    private void endHand(int winner)
    {
        int[] score = new int[4];
        for (int s = 0; s < 4; s++)
        {
            if (s != winner)
            {
                score[s] = -hands[s].length;
                score[winner] += hands[s].length;
            }
        }
        rounds++;
        for (int s = 0; s < 4; s++)
        {
            if (rounds > 7)
            {
                System.arraycopy(roundScores[s], 1, roundScores[s], 0, 6);
            }
            roundScores[s][Math.min(rounds, 7) - 1] = score[s];
            totals[s] += score[s];
        }
        addResults(score);
        phase = RESULT;
        turn = -1;
        clearReady();
        for (int s = 0; s < 4; s++)
        {
            setStatus(seats[s], Client.SEATED);
        }
        GameServer.log("dig table " + getId() + ": seat " + winner + " went out, scores " + score[0] + " " + score[1]
                + " " + score[2] + " " + score[3]);
        sendSnapshots();
    }

    private static boolean holds(byte[] hand, byte[] cards)
    {
        for (int j = 0; j < cards.length; j++)
        {
            boolean found = false;
            for (int i = 0; i < hand.length; i++)
            {
                found |= hand[i] == cards[j];
            }
            if (!found)
            {
                return false;
            }
        }
        return true;
    }

    private static byte[] remove(byte[] hand, byte[] cards)
    {
        byte[] rest = new byte[hand.length];
        int n = 0;
        for (int i = 0; i < hand.length; i++)
        {
            boolean played = false;
            for (int j = 0; j < cards.length; j++)
            {
                played |= cards[j] == hand[i];
            }
            if (!played)
            {
                rest[n++] = hand[i];
            }
        }
        byte[] result = new byte[n];
        System.arraycopy(rest, 0, result, 0, n);
        return result;
    }

    /**
     * The table as seat `self` sees it: its own hand and the counts of the others (every hand at
     * the end of a hand), then the current trick, oldest first, and the scores after a hand.
     */
    protected byte[] snapshot(int self)
    {
        byte[] data = new byte[20 + 4 * 14 + 2 + 4 * 7 + 2 + 4 * 18];
        data[4] = phase;
        data[5] = (byte) passes;
        data[6] = (byte) leader;
        data[7] = (byte) turn;
        data[8] = (byte) (firstLead ? 1 : 0);
        data[9] = -1;
        for (int s = 0; s < 4; s++)
        {
            data[10 + s] = (byte) (ready[s] ? 1 : 0);
            data[15 + s] = 13;
        }
        int index = 20;
        for (int s = 0; s < 4; s++)
        {
            byte[] hand = hands[s] == null ? new byte[0] : hands[s];
            data[index++] = (byte) hand.length;
            if (s == self || phase == RESULT)
            {
                System.arraycopy(hand, 0, data, index, hand.length);
                index += hand.length;
            }
        }
        data[index++] = lastType;
        // The last three moves of the trick at most (none once the hand is over); the client maps
        // entry i of n to seat (turn + n - i) % 4.
        int last = phase == PLAYING ? trick.size() : 0;
        int first = Math.max(0, last - 3);
        data[index++] = (byte) (last - first);
        for (int i = first; i < last; i++)
        {
            byte[] cards = (byte[]) trick.elementAt(i);
            data[index++] = (byte) cards.length;
            data[index++] = 0;
            System.arraycopy(cards, 0, data, index, cards.length);
            index += cards.length;
        }
        if (phase == RESULT)
        {
            Utils.writeShort(data, index, (short) rounds);
            index += 2;
            for (int s = 0; s < 4; s++)
            {
                for (int i = 0; i < 7; i++)
                {
                    Utils.writeShort(data, index + 2 * i, (short) roundScores[s][i]);
                }
                Utils.writeInt(data, index + 14, totals[s]);
                index += 18;
            }
        }
        byte[] result = new byte[Math.max(index, 27)];
        System.arraycopy(data, 0, result, 0, index);
        Utils.writeInt(result, 0, result.length);
        return result;
    }

}
