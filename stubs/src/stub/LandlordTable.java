package stub;


import com.valsaren.j2me.Utils;

/**
 * Stand-in landlord table of the game's server (not the real server): the table play of the
 * landlord client (3 seats) on top of the stand-in's seats and watchers (see Table).
 *
 * When all three are ready it deals 17 cards to each seat and keeps 3 bottom cards, runs the
 * bidding in seat order (3/3 bid byte), gives the bottom cards to the highest bidder, keeps the
 * turn, each seat's last play and the passes (3/4 [type, value, n, ids]), and ends the hand when a
 * seat has no cards left. Which play beats which is left to the client; the table only relays.
 * Every change goes to each seat as its own table snapshot 3/-127 in the layout NetRecvThread
 * reads. After a hand the seats send 3/8 (ready), which is echoed as 3/6 [seat], and the next
 * hand is dealt when all three are ready again.
 */
public class LandlordTable extends Table
{
    /** Phases as the client's handState reads them. */
    static final byte BIDDING = 2;
    static final byte PLAYING = 3;
    static final byte RESULT = 4;
    static final byte BACK = 54;
    static final byte NONE = -1;
    static final byte PASS = -2;

    private byte phase = 0;
    private final byte[][] hands = new byte[3][];
    private final byte[] bottom = new byte[3];
    private final byte[] bids = new byte[3];
    private final byte[] lastType = new byte[3];
    private final byte[] lastValue = new byte[3];
    private final byte[][] lastCards = new byte[3][];
    private final int[] scores = new int[3];
    private final byte[] timeouts = new byte[3];
    private int firstBidder = 2;
    private int bidCount;
    private int landlord = -1;
    private int leader;
    private int turn;
    private int passes;
    private byte roundPhase;
    private int multiplier = 1;

    public LandlordTable()
    {
        super(3);
    }

    protected void onReady(Client c, int seat)
    {
        if (allReady() && phase != BIDDING && phase != PLAYING)
        {
            deal();
        }
    }

    protected void onStand(Client c, int seat)
    {
        if (phase == BIDDING || phase == PLAYING)
        {
            addResult(c, 0, RUNAWAY);
        }
        super.onStand(c, seat);
        if (phase == BIDDING || phase == PLAYING)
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
        phase = 0;
        clearReady();
    }

    /** A seat back after a dropped link gets its view as 3/-125, which always shows the table. */
    protected void onReturn(Client c, int seat)
    {
        c.send(3, -125, snapshot(seat));
    }

    protected void onGamePacket(Client c, int type, int sub, byte[] payload)
    {
        int seat = seatOf(c);
        if (type != 3 || seat < 0)
        {
            return;
        }
        if (sub == 3 && phase == BIDDING && seat == turn && payload.length >= 1)
        {
            bid(seat, payload[0]);
        }
        else if (sub == 4 && phase == PLAYING && seat == turn && payload.length >= 3)
        {
            play(seat, payload);
        }
        else if (sub == 5 && phase == PLAYING)
        {
            // The client ran out of time; its auto-play or pass follows as 3/4.
            timeouts[seat]++;
        }
        else if (sub == 8 && phase != BIDDING && phase != PLAYING)
        {
            ready[seat] = true;
            setStatus(c, Client.READY);
            sendToSeats(3, 6, new byte[] {(byte) seat});
            if (allReady())
            {
                deal();
            }
        }
    }

    private void deal()
    {
        byte[] deck = new byte[54];
        for (int i = 0; i < deck.length; i++)
        {
            deck[i] = (byte) i;
        }
        shuffle(deck);
        for (int s = 0; s < 3; s++)
        {
            hands[s] = new byte[17];
            System.arraycopy(deck, s * 17, hands[s], 0, 17);
            bids[s] = NONE;
            scores[s] = 0;
            timeouts[s] = 0;
            clearLastPlay(s);
        }
        System.arraycopy(deck, 51, bottom, 0, 3);
        clearReady();
        phase = BIDDING;
        landlord = -1;
        multiplier = 1;
        bidCount = 0;
        roundPhase = 0;
        firstBidder = (firstBidder + 1) % 3;
        turn = leader = firstBidder;
        for (int s = 0; s < 3; s++)
        {
            setStatus(seats[s], Client.PLAYING);
        }
        GameServer.log("landlord table " + getId() + ": deal, first bidder " + firstBidder);
        sendSnapshots();
    }

    private void bid(int seat, byte value)
    {
        bids[seat] = value;
        bidCount++;
        int best = 0;
        int bestSeat = -1;
        for (int s = 0; s < 3; s++)
        {
            if (bids[s] > best)
            {
                best = bids[s];
                bestSeat = s;
            }
        }
        if (value < 3 && bidCount < 3)
        {
            turn = (seat + 1) % 3;
            sendSnapshots();
            return;
        }
        if (bestSeat < 0)
        {
            // Nobody bid: deal again.
            GameServer.log("landlord table " + getId() + ": no bids, deal again");
            deal();
            return;
        }
        landlord = bestSeat;
        byte[] hand = new byte[20];
        System.arraycopy(hands[landlord], 0, hand, 0, 17);
        System.arraycopy(bottom, 0, hand, 17, 3);
        hands[landlord] = hand;
        phase = PLAYING;
        leader = turn = landlord;
        roundPhase = 0;
        passes = 0;
        GameServer.log("landlord table " + getId() + ": landlord seat " + landlord + " with " + best);
        sendSnapshots();
    }

    private void play(int seat, byte[] payload)
    {
        int n = payload[2];
        if (payload[0] == PASS || n <= 0)
        {
            lastType[seat] = PASS;
            lastValue[seat] = NONE;
            lastCards[seat] = new byte[0];
            passes++;
            if (passes >= 2)
            {
                // Two passes after a play: the seat that played leads the next trick.
                turn = leader = (seat + 1) % 3;
                for (int s = 0; s < 3; s++)
                {
                    clearLastPlay(s);
                }
                roundPhase = 0;
                passes = 0;
            }
            else
            {
                turn = (seat + 1) % 3;
                roundPhase = 1;
            }
            sendSnapshots();
            return;
        }
        byte[] cards = new byte[Math.min(n, payload.length - 3)];
        System.arraycopy(payload, 3, cards, 0, cards.length);
        hands[seat] = remove(hands[seat], cards);
        lastType[seat] = payload[0];
        lastValue[seat] = payload[1];
        lastCards[seat] = cards;
        passes = 0;
        // A rocket (0) or a bomb (1) doubles the stake.
        if (payload[0] == 0 || payload[0] == 1)
        {
            multiplier *= 2;
        }
        if (hands[seat].length == 0)
        {
            endHand(seat);
            return;
        }
        turn = (seat + 1) % 3;
        roundPhase = 1;
        sendSnapshots();
    }

    private void endHand(int winner)
    {
        // The landlord wins or loses twice the stake, each farmer once; stake = bid x multiplier.
        int stake = bids[landlord] * multiplier;
        int sign = winner == landlord ? 1 : -1;
        for (int s = 0; s < 3; s++)
        {
            scores[s] = s == landlord ? 2 * stake * sign : -stake * sign;
        }
        addResults(scores);
        phase = RESULT;
        turn = -1;
        clearReady();
        GameServer.log("landlord table " + getId() + ": seat " + winner + " went out, scores " + scores[0] + " "
                + scores[1] + " " + scores[2]);
        sendSnapshots();
        // After the result: the status update makes the clients refresh their buttons (start).
        for (int s = 0; s < 3; s++)
        {
            setStatus(seats[s], Client.SEATED);
        }
    }

    private void clearLastPlay(int seat)
    {
        lastType[seat] = NONE;
        lastValue[seat] = NONE;
        lastCards[seat] = new byte[0];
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

    protected void sendSnapshots()
    {
        GameServer.log("landlord table " + getId() + ": phase " + phase + " turn " + turn + " ("
                + (turn < 0 ? 0 : seats[turn].getUserId()) + ") round " + roundPhase + " cards "
                + (hands[0] == null ? 0 : hands[0].length) + "/" + (hands[1] == null ? 0 : hands[1].length) + "/"
                + (hands[2] == null ? 0 : hands[2].length));
        super.sendSnapshots();
    }

    /**
     * The table as seat `self` may see it: its own hand, backs for the other hands (all shown at
     * the end of a hand), the bottom cards once the landlord has them.
     */
    protected byte[] snapshot(int self)
    {
        byte[] data = new byte[42 + 3 * 8 + 20 * 3 + 20 * 3];
        data[4] = phase;
        data[5] = (byte) landlord;
        data[6] = (byte) leader;
        data[7] = (byte) turn;
        for (int s = 0; s < 3; s++)
        {
            data[9 + s] = (byte) (ready[s] ? 1 : 0);
            data[15 + s] = bids[s];
            Utils.writeInt(data, 18 + 4 * s, scores[s]);
            data[34 + s] = landlord < 0 ? NONE : bottom[s];
        }
        Utils.writeShort(data, 12, (short) multiplier);
        data[14] = roundPhase;
        data[40] = timeouts[self];
        data[41] = 3;
        int index = 42;
        for (int s = 0; s < 3; s++)
        {
            data[index++] = 0;
            byte[] hand = hands[s] == null ? new byte[0] : hands[s];
            data[index++] = (byte) hand.length;
            for (int i = 0; i < hand.length; i++)
            {
                data[index++] = s == self || phase == RESULT ? hand[i] : BACK;
            }
            data[index++] = NONE;
            data[index++] = NONE;
            data[index++] = 0;
            data[index++] = lastType[s];
            data[index++] = lastValue[s];
            data[index++] = (byte) lastCards[s].length;
            System.arraycopy(lastCards[s], 0, data, index, lastCards[s].length);
            index += lastCards[s].length;
        }
        byte[] result = new byte[index];
        System.arraycopy(data, 0, result, 0, index);
        Utils.writeInt(result, 0, index);
        return result;
    }

}
