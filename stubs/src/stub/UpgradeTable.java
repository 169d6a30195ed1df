package stub;

import java.io.ByteArrayOutputStream;

import com.valsaren.j2me.Utils;

/**
 * Stand-in upgrade table of the game's server (not the real server): the table play of the
 * upgrade client (4 seats) on top of the stand-in's seats and watchers (see Table).
 *
 * Each hand starts with the table reset 3/-121. When the table is full it sends the settings request 3/10 (byte 2 = 0); seat 0 sets the game
 * (3/10 [min rounds, decks, from, to, int stake per level]) and gets the settings back with byte 2 = 1, which seat 0
 * takes with 3/16 and the others agree to with 3/6. Then two decks are dealt, 25 cards a seat
 * and 8 to the kitty. In the call phase a seat calls a trump with its cards of the level rank
 * (3/4 [count, card]) by the client's rules (more cards overcall, on a tie the seat that called
 * first with its first suit); when every seat sent its call-over 3/3 (or after 40 s) the banker
 * (the caller in the first hand) takes the kitty and buries 8 cards (3/5). Then tricks: the leader plays any
 * cards of one effective suit and the others the same count (3/9 [flags, suit, n, cards]); the
 * follow rules are the client's. The trick goes to the highest play as the client's card order
 * ranks it (jokers, level cards, trump suit, then the led suit; a follow must match the lead's
 * pairs and pair runs to beat it); the points (5, 10, K) of tricks the other side wins count for
 * it, the kitty twice when it wins the last trick. After the hand the levels change (below 80
 * points the banker's side goes up 1 to 3 levels, from 80 the other side takes the bank and goes
 * up a level for each 40 over 80); a side going past the settings' last rank ends the match.
 * Each seat then sends ready 3/8 for the next hand. Timeouts (3/7) are counted; a leave request
 * 3/12 goes to the others as 3/13 [seat] and their answers 3/14 back as 3/15 [seat, answer].
 * Every change goes to each seat (and watcher) as its own snapshot 3/-127 in the layout the
 * client's Receiver reads.
 */
public class UpgradeTable extends Table
{
    /** Phases as the snapshot's byte 24: -1 none, 2 call, 3 bury, 4 play, 5 hand over, 6 match over. */
    static final byte NONE = -1;
    static final byte CALL = 2;
    static final byte BURY = 3;
    static final byte PLAY = 4;
    static final byte HAND_OVER = 5;
    static final byte MATCH_OVER = 6;
    static final int MAX_TIMEOUTS = 3;

    /** The shuffled 108 cards of the hand: 25 per seat in seat order, then the kitty. */
    private byte[] deck;
    private byte phase = NONE;
    /** The settings of seat 0; dealPos 0 until they are set. */
    private byte dealPos;
    private byte minRounds = 1;
    private byte fromRank = 2;
    private byte toRank = 14;
    /** The stake per level (每级别差底注), shown to the others with the settings. */
    private int stakePerLevel;
    private final boolean[] agreed = new boolean[4];
    /** Level of the side of seats 0 and 2, and of seats 1 and 3. */
    private final byte[] levels = new byte[2];
    private int banker = -1;
    private int roundNo;
    private final byte[][] hands = new byte[4][];
    private byte[] kitty = new byte[0];
    /** The trump call: suit -1 while none, the card and count shown, the seat holding it. */
    private byte callSuit = -1;
    private byte callCard;
    private byte callCount;
    private int declarer = -1;
    /** The order of the seats' first calls and the suit each called then. */
    private final byte[] seatOrder = new byte[4];
    private final byte[] seatBase = new byte[4];
    private int calls;
    private final boolean[] callOver = new boolean[4];
    private int leader;
    private int turn = -1;
    private int trickNo;
    private final byte[][] plays = new byte[4][];
    private final byte[] playFlags = new byte[4];
    private final byte[] playSuits = new byte[4];
    private final byte[][] lastTrick = new byte[4][];
    private int points;
    private final boolean[] nextReady = new boolean[4];
    private final byte[] timeouts = new byte[4];
    private final int[] leaveRequests = new int[4];

    public UpgradeTable()
    {
        super(4);
    }

    protected void onFull()
    {
        if (dealPos == 0)
        {
            sendSettings();
        }
    }

    /** A seat back after its link dropped mid-hand gets its view of the table (see Table.onReturn). */
    protected void onReturn(Client c, int seat)
    {
        c.send(3, -125, snapshot(seat));
    }

    protected void onStand(Client c, int seat)
    {
        if (phase != NONE)
        {
            addResult(c, 0, RUNAWAY);
        }
        super.onStand(c, seat);
        if (phase != NONE)
        {
            // A seat left in the middle of the match: it is over for the others.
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
        phase = NONE;
        dealPos = 0;
        banker = -1;
        turn = -1;
        for (int i = 0; i < 4; i++)
        {
            agreed[i] = false;
            nextReady[i] = false;
        }
        clearReady();
    }

    protected void onGamePacket(Client c, int type, int sub, byte[] payload)
    {
        int seat = seatOf(c);
        if (type != 3 || seat < 0)
        {
            return;
        }
        if (sub == 10 && seat == 0 && phase == NONE && isFull() && payload.length >= 4)
        {
            setSettings(payload);
        }
        else if ((sub == 6 || sub == 16) && phase == NONE && dealPos != 0)
        {
            agreed[seat] = true;
            sendReadyFlags(agreed);
            if (agreed[0] && agreed[1] && agreed[2] && agreed[3])
            {
                levels[0] = levels[1] = fromRank;
                banker = -1;
                roundNo = 0;
                deal();
            }
        }
        else if (sub == 4 && phase == CALL && payload.length >= 2)
        {
            call(seat, payload[0], payload[1]);
        }
        else if (sub == 3 && phase == CALL)
        {
            callOver[seat] = true;
            if (callOver[0] && callOver[1] && callOver[2] && callOver[3] && hands[3].length == 25)
            {
                endCall();
            }
        }
        else if (sub == 5 && phase == BURY && seat == banker && payload.length == 8)
        {
            bury(payload);
        }
        else if (sub == 9 && phase == PLAY && seat == turn && payload.length >= 3)
        {
            play(seat, payload);
        }
        else if (sub == 7 && phase == PLAY)
        {
            // The client ran out of time; its automatic play follows as 3/9.
            timeouts[seat]++;
        }
        else if (sub == 8 && (phase == HAND_OVER || phase == MATCH_OVER) && !nextReady[seat])
        {
            nextReady[seat] = true;
            sendReadyFlags(nextReady);
            if (nextReady[0] && nextReady[1] && nextReady[2] && nextReady[3])
            {
                if (phase == MATCH_OVER)
                {
                    levels[0] = levels[1] = fromRank;
                    banker = -1;
                    roundNo = 0;
                }
                deal();
            }
        }
        else if (sub == 12 && phase != NONE)
        {
            leaveRequests[seat]++;
            for (int i = 0; i < 4; i++)
            {
                if (i != seat && seats[i] != null)
                {
                    seats[i].send(3, 13, new byte[] {(byte) seat});
                }
            }
        }
        else if (sub == 14 && payload.length >= 2 && payload[0] >= 0 && payload[0] < 4 && seats[payload[0]] != null)
        {
            seats[payload[0]].send(3, 15, new byte[] {(byte) seat, payload[1]});
        }
    }

    // ------------------------------------------------------------------ settings

    /** 3/10: [0 banker vote][1 banker count][2 dealPos][3 deal round][4 min rounds][5 from][6 to][7 int stake]. */
    private void sendSettings()
    {
        byte[] data = new byte[] {0, 0, dealPos, 0, minRounds, fromRank, toRank, 0, 0, 0, 0};
        Utils.writeInt(data, 7, stakePerLevel);
        for (int i = 0; i < seats.length; i++)
        {
            if (seats[i] != null)
            {
                seats[i].send(3, 10, data);
            }
        }
        for (int i = 0; i < watchers.size(); i++)
        {
            ((Client) watchers.elementAt(i)).send(3, 10, data);
        }
    }

    private void setSettings(byte[] payload)
    {
        if (payload[0] < 1 || payload[0] > 99 || payload[2] < 2 || payload[3] > 14 || payload[2] > payload[3])
        {
            GameServer.log("upgrade table " + getId() + ": settings refused");
            return;
        }
        minRounds = payload[0];
        fromRank = payload[2];
        toRank = payload[3];
        stakePerLevel = payload.length >= 8 ? Utils.readInt(payload, 4) : 0;
        dealPos = 1;
        for (int i = 0; i < 4; i++)
        {
            agreed[i] = false;
        }
        GameServer.log("upgrade table " + getId() + ": settings " + minRounds + " rounds, " + fromRank + " to " + toRank);
        sendSettings();
    }

    /** 3/16: the four flags as ints (the ready icons). */
    private void sendReadyFlags(boolean[] flags)
    {
        byte[] data = new byte[16];
        for (int i = 0; i < 4; i++)
        {
            Utils.writeInt(data, i * 4, flags[i] ? 1 : 0);
        }
        sendToAll(3, 16, data);
    }

    // ------------------------------------------------------------------ hand

    private void deal()
    {
        byte[] deck = new byte[108];
        for (int i = 0; i < deck.length; i++)
        {
            deck[i] = (byte) (i % 54);
        }
        shuffle(deck);
        this.deck = deck;
        for (int s = 0; s < 4; s++)
        {
            hands[s] = new byte[0];
            plays[s] = null;
            lastTrick[s] = null;
            timeouts[s] = 0;
            callOver[s] = false;
            nextReady[s] = false;
            seatOrder[s] = -1;
            seatBase[s] = -1;
            leaveRequests[s] = 0;
        }
        kitty = new byte[8];
        System.arraycopy(deck, 100, kitty, 0, 8);
        callSuit = -1;
        callCard = 0;
        callCount = 0;
        declarer = -1;
        calls = 0;
        points = 0;
        trickNo = 0;
        turn = -1;
        roundNo++;
        phase = CALL;
        for (int s = 0; s < 4; s++)
        {
            setStatus(seats[s], Client.PLAYING);
        }
        GameServer.log("upgrade table " + getId() + ": hand " + roundNo + ", level " + level());
        // The table reset: each client starts its round afresh (GameScreen.resetGame).
        sendToAll(3, -121, new byte[0]);
        dealStep(roundNo);
    }

    /** Deals 5 more cards to each seat (25 in 5 steps, 0.6 s apart); calls may come meanwhile. */
    private void dealStep(final int hand)
    {
        if (phase != CALL || roundNo != hand)
        {
            return;
        }
        int dealt = hands[0].length;
        for (int s = 0; s < 4; s++)
        {
            byte[] more = new byte[dealt + 5];
            System.arraycopy(hands[s], 0, more, 0, dealt);
            System.arraycopy(deck, s * 25 + dealt, more, dealt, 5);
            hands[s] = more;
        }
        sendSnapshots();
        if (dealt + 5 < 25)
        {
            later(600, new Runnable()
            {
                public void run()
                {
                    dealStep(hand);
                }
            });
        }
        else
        {
            // The call phase also ends by the table's own clock, should a seat's call-over not come.
            later(40000, new Runnable()
            {
                public void run()
                {
                    if (phase == CALL && roundNo == hand)
                    {
                        endCall();
                    }
                }
            });
        }
    }

    /** The level being played: the banker side's, or the first side's before a banker is known. */
    private byte level()
    {
        return levels[banker < 0 ? 0 : banker % 2];
    }

    private void call(int seat, byte count, byte card)
    {
        int face = (level() - 1) % 13;
        if (card < 0 || card >= 52 || card % 13 != face || count < 1 || count(hands[seat], card) < count)
        {
            GameServer.log("upgrade table " + getId() + ": seat " + seat + " call refused");
            return;
        }
        byte suit = (byte) (card / 13);
        int position = positionOf(seat);
        boolean accepted;
        if (callSuit == -1)
        {
            accepted = true;
        }
        else if (seat == declarer)
        {
            accepted = suit == callSuit && count > callCount;
        }
        else if (count > callCount)
        {
            accepted = true;
        }
        else
        {
            // On a tie the seat that called before the declarer wins, with the suit it called then.
            accepted = count == callCount && position >= 0 && position <= positionOf(declarer) && suit == seatBase[position];
        }
        if (!accepted)
        {
            GameServer.log("upgrade table " + getId() + ": seat " + seat + " call refused");
            return;
        }
        if (position < 0)
        {
            seatOrder[calls] = (byte) seat;
            seatBase[calls] = suit;
            calls++;
        }
        callSuit = suit;
        callCard = card;
        callCount = count;
        declarer = seat;
        GameServer.log("upgrade table " + getId() + ": seat " + seat + " calls suit " + suit + " with " + count);
        sendSnapshots();
    }

    private int positionOf(int seat)
    {
        for (int i = 0; i < calls; i++)
        {
            if (seatOrder[i] == seat)
            {
                return i;
            }
        }
        return -1;
    }

    private void endCall()
    {
        if (callSuit == -1)
        {
            // Nobody called: the first suited card of the kitty names the trump.
            callSuit = 3;
            for (int i = kitty.length - 1; i >= 0; i--)
            {
                if (kitty[i] < 52)
                {
                    callSuit = (byte) (kitty[i] / 13);
                }
            }
        }
        if (banker < 0)
        {
            banker = declarer >= 0 ? declarer : 0;
        }
        byte[] hand = new byte[hands[banker].length + kitty.length];
        System.arraycopy(hands[banker], 0, hand, 0, hands[banker].length);
        System.arraycopy(kitty, 0, hand, hands[banker].length, kitty.length);
        hands[banker] = hand;
        phase = BURY;
        turn = banker;
        GameServer.log("upgrade table " + getId() + ": trump suit " + callSuit + ", seat " + banker + " buries");
        sendSnapshots();
    }

    private void bury(byte[] cards)
    {
        if (!holds(hands[banker], cards))
        {
            GameServer.log("upgrade table " + getId() + ": bury refused");
            sendSnapshots();
            return;
        }
        hands[banker] = remove(hands[banker], cards);
        kitty = cards;
        phase = PLAY;
        leader = turn = banker;
        GameServer.log("upgrade table " + getId() + ": kitty buried, seat " + banker + " leads");
        sendSnapshots();
    }

    private void play(int seat, byte[] payload)
    {
        int n = payload[2];
        byte[] cards = new byte[Math.max(0, Math.min(n, payload.length - 3))];
        System.arraycopy(payload, 3, cards, 0, cards.length);
        if (cards.length == 0 || !holds(hands[seat], cards)
                || (seat != leader && cards.length != plays[leader].length))
        {
            GameServer.log("upgrade table " + getId() + ": seat " + seat + " play refused");
            sendSnapshots();
            return;
        }
        hands[seat] = remove(hands[seat], cards);
        plays[seat] = cards;
        playFlags[seat] = payload[0];
        playSuits[seat] = payload[1];
        GameServer.log("upgrade table " + getId() + ": seat " + seat + " plays " + cards.length + " (flags " + payload[0]
                + ", suit " + payload[1] + "), " + hands[seat].length + " left");
        turn = (seat + 3) % 4;
        if (turn != leader)
        {
            sendSnapshots();
            return;
        }
        // The trick is complete: shown for a moment, then the winner leads the next one.
        int winner = trickWinner();
        int trickPoints = 0;
        for (int s = 0; s < 4; s++)
        {
            trickPoints += points(plays[s]);
        }
        if (winner % 2 != banker % 2)
        {
            points += trickPoints;
        }
        turn = -1;
        GameServer.log("upgrade table " + getId() + ": trick " + (trickNo + 1) + " to seat " + winner + ", " + trickPoints
                + " points, the other side has " + points);
        sendSnapshots();
        final int trick = ++trickNo;
        final int hand = roundNo;
        final int next = winner;
        later(1500, new Runnable()
        {
            public void run()
            {
                if (phase == PLAY && trickNo == trick && roundNo == hand)
                {
                    nextTrick(next);
                }
            }
        });
    }

    private void nextTrick(int winner)
    {
        for (int s = 0; s < 4; s++)
        {
            lastTrick[s] = plays[s];
            plays[s] = null;
        }
        if (hands[winner].length == 0)
        {
            if (winner % 2 != banker % 2)
            {
                points += 2 * points(kitty);
            }
            endHand();
            return;
        }
        leader = turn = winner;
        sendSnapshots();
    }

    private void endHand()
    {
        int side = banker % 2;
        int nextBanker;
        int up;
        int upSide;
        if (points < 80)
        {
            upSide = side;
            up = points == 0 ? 3 : (points < 40 ? 2 : 1);
            nextBanker = (banker + 2) % 4;
        }
        else
        {
            upSide = 1 - side;
            up = (points - 80) / 40;
            nextBanker = (banker + 3) % 4;
        }
        int newLevel = levels[upSide] + up;
        levels[upSide] = (byte) Math.min(14, newLevel);
        for (int s = 0; s < 4; s++)
        {
            addResult(seats[s], 0, s % 2 == upSide ? WIN : LOSS);
        }
        banker = nextBanker;
        phase = newLevel > toRank ? MATCH_OVER : HAND_OVER;
        turn = -1;
        GameServer.log("upgrade table " + getId() + ": hand " + roundNo + " over, " + points + " points, side " + upSide
                + " up " + up + " to " + levels[upSide] + (phase == MATCH_OVER ? ", match over" : ""));
        sendSnapshots();
    }

    // ------------------------------------------------------------------ the client's card order

    private int face()
    {
        return (level() - 1) % 13;
    }

    /** 4 for jokers, level cards and the trump suit, else the suit. */
    private int effectiveSuit(byte card)
    {
        if (card >= 52 || card % 13 == face() || card / 13 == callSuit)
        {
            return 4;
        }
        return card / 13;
    }

    /** Big joker 18, small joker 17, trump-suit level card 16, other level cards 15, A 14. */
    private int rank(byte card)
    {
        if (card == 53)
        {
            return 18;
        }
        if (card == 52)
        {
            return 17;
        }
        if (card % 13 == face())
        {
            return card / 13 == callSuit ? 16 : 15;
        }
        return card % 13 == 0 ? 14 : card % 13 + 1;
    }

    /** Ranks of the pairs in the cards, highest first. */
    private int[] pairRanks(byte[] cards)
    {
        int[] ranks = new int[cards.length / 2];
        int n = 0;
        boolean[] used = new boolean[cards.length];
        for (int i = 0; i < cards.length; i++)
        {
            for (int j = i + 1; j < cards.length && !used[i]; j++)
            {
                if (!used[j] && cards[i] == cards[j])
                {
                    used[i] = used[j] = true;
                    ranks[n++] = rank(cards[i]);
                }
            }
        }
        int[] result = new int[n];
        System.arraycopy(ranks, 0, result, 0, n);
        // Highest first (insertion sort).
        for (int i = 1; i < n; i++)
        {
            for (int j = i; j > 0 && result[j] > result[j - 1]; j--)
            {
                int t = result[j];
                result[j] = result[j - 1];
                result[j - 1] = t;
            }
        }
        return result;
    }

    /**
     * The longest pair run and the rank of its top pair, as [length, top]. Pairs follow each other
     * when their ranks differ by 1, or by 2 across the level rank (the client's findPairRun).
     */
    private int[] longestRun(int[] pairs)
    {
        int best = pairs.length > 0 ? 1 : 0;
        int top = pairs.length > 0 ? pairs[0] : 0;
        int length = 1;
        for (int i = 1; i < pairs.length; i++)
        {
            int step = pairs[i - 1] == level() + 1 ? 2 : 1;
            length = pairs[i - 1] - pairs[i] == step ? length + 1 : 1;
            if (length > best)
            {
                best = length;
                top = pairs[i - length + 1];
            }
        }
        return new int[] {best, top};
    }

    /** Strength of a play against the lead: class (1 trump, 0 led suit) * 100 + top rank; -1 = cannot win. */
    private int strength(byte[] cards, byte[] lead)
    {
        int leadSuit = effectiveSuit(lead[0]);
        int suit = effectiveSuit(cards[0]);
        for (int i = 0; i < cards.length; i++)
        {
            if (effectiveSuit(cards[i]) != suit)
            {
                return -1;
            }
        }
        if (suit != leadSuit && suit != 4)
        {
            return -1;
        }
        int[] leadPairs = pairRanks(lead);
        int[] pairs = pairRanks(cards);
        int[] leadRun = longestRun(leadPairs);
        int[] run = longestRun(pairs);
        if (pairs.length < leadPairs.length || (leadRun[0] >= 2 && run[0] < leadRun[0]))
        {
            return -1;
        }
        int top = 0;
        if (leadRun[0] >= 2)
        {
            top = run[1];
        }
        else if (leadPairs.length > 0)
        {
            top = pairs[0];
        }
        else
        {
            for (int i = 0; i < cards.length; i++)
            {
                top = Math.max(top, rank(cards[i]));
            }
        }
        return (suit == 4 ? 100 : 0) + top;
    }

    private int trickWinner()
    {
        int winner = leader;
        int best = strength(plays[leader], plays[leader]);
        for (int i = 1; i < 4; i++)
        {
            int s = (leader + 4 - i) % 4;
            int value = strength(plays[s], plays[leader]);
            if (value > best)
            {
                best = value;
                winner = s;
            }
        }
        return winner;
    }

    /**
     * The hand in the client's order (its HandSorter.arrangeCards), which its pair finding needs:
     * jokers and level cards, then the trump suit (spades while none is called), then the other
     * suits; in each group by suit, then rank, both descending.
     */
    private byte[] sorted(byte[] hand)
    {
        byte[] cards = new byte[hand.length];
        System.arraycopy(hand, 0, cards, 0, hand.length);
        for (int i = 1; i < cards.length; i++)
        {
            for (int j = i; j > 0 && sortKey(cards[j]) > sortKey(cards[j - 1]); j--)
            {
                byte t = cards[j];
                cards[j] = cards[j - 1];
                cards[j - 1] = t;
            }
        }
        return cards;
    }

    private int sortKey(byte card)
    {
        int trump = callSuit == -1 ? 3 : callSuit;
        int suit = card >= 52 ? 4 : card / 13;
        int group = card >= 52 || card % 13 == face() ? 2 : (suit == trump ? 1 : 0);
        return group * 10000 + suit * 100 + rank(card);
    }

    /** 5s count 5, 10s and Ks 10. */
    private static int points(byte[] cards)
    {
        int sum = 0;
        for (int i = 0; cards != null && i < cards.length; i++)
        {
            if (cards[i] < 52)
            {
                int face = cards[i] % 13;
                sum += face == 4 ? 5 : (face == 9 || face == 12 ? 10 : 0);
            }
        }
        return sum;
    }

    // ------------------------------------------------------------------ cards

    private static int count(byte[] hand, byte card)
    {
        int n = 0;
        for (int i = 0; i < hand.length; i++)
        {
            if (hand[i] == card)
            {
                n++;
            }
        }
        return n;
    }

    /** True when the hand holds every card, duplicates counted. */
    private static boolean holds(byte[] hand, byte[] cards)
    {
        boolean[] used = new boolean[hand.length];
        for (int i = 0; i < cards.length; i++)
        {
            boolean found = false;
            for (int j = 0; j < hand.length && !found; j++)
            {
                if (!used[j] && hand[j] == cards[i])
                {
                    used[j] = true;
                    found = true;
                }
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
        boolean[] used = new boolean[hand.length];
        for (int i = 0; i < cards.length; i++)
        {
            for (int j = 0; j < hand.length; j++)
            {
                if (!used[j] && hand[j] == cards[i])
                {
                    used[j] = true;
                    break;
                }
            }
        }
        byte[] rest = new byte[hand.length - cards.length];
        int n = 0;
        for (int j = 0; j < hand.length; j++)
        {
            if (!used[j])
            {
                rest[n++] = hand[j];
            }
        }
        return rest;
    }

    // ------------------------------------------------------------------ snapshot

    /** The table as seat self sees it, in the layout of the client's Receiver.parseGameState. */
    protected byte[] snapshot(int self)
    {
        boolean open = self == banker || phase == HAND_OVER || phase == MATCH_OVER;
        byte[] head = new byte[184];
        for (int s = 0; s < 4; s++)
        {
            Utils.writeInt(head, 8 + 4 * s, nextReady[s] ? 1 : 0);
        }
        head[24] = phase;
        head[25] = callCard;
        head[26] = callCount;
        if (open)
        {
            System.arraycopy(kitty, 0, head, 27, kitty.length);
        }
        head[35] = (byte) banker;
        head[36] = (byte) (phase == BURY ? banker : leader);
        head[37] = (byte) turn;
        head[38] = (byte) declarer;
        for (int s = 0; s < 4; s++)
        {
            Utils.writeInt(head, 39 + 4 * s, levels[s % 2]);
            head[59 + s] = timeouts[s];
        }
        head[79] = MAX_TIMEOUTS;
        head[80] = minRounds;
        head[81] = (byte) roundNo;
        head[82] = fromRank;
        head[83] = toRank;
        head[84] = levels[0];
        head[85] = levels[1];
        head[88] = level();
        head[89] = callSuit;
        Utils.writeInt(head, 92, phase == CALL ? 1 : 0);
        for (int s = 0; s < 4; s++)
        {
            Utils.writeShort(head, 112 + 2 * s, (short) 15);
            Utils.writeShort(head, 120 + 2 * s, (short) 30);
            Utils.writeInt(head, 148 + 4 * s, leaveRequests[s]);
            head[180 + s] = seatOrder[s];
        }
        Utils.writeInt(head, 128, points);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head, 0, head.length);
        for (int s = 0; s < 4; s++)
        {
            if (s == self)
            {
                byte[] hand = hands[s] == null ? new byte[0] : sorted(hands[s]);
                out.write(hand.length);
                out.write(hand, 0, hand.length);
            }
            out.write(0);
            out.write(0);
            byte[] last = lastTrick[s] == null ? new byte[0] : lastTrick[s];
            out.write(last.length);
            out.write(last, 0, last.length);
            out.write(plays[s] == null ? 0 : playFlags[s]);
            out.write(plays[s] == null ? 0 : playSuits[s]);
            byte[] now = plays[s] == null ? new byte[0] : plays[s];
            out.write(now.length);
            out.write(now, 0, now.length);
        }
        out.write(open ? kitty.length : 0);
        if (open)
        {
            out.write(kitty, 0, kitty.length);
        }
        out.write(seatBase, 0, 4);
        // The two round counts the client reads while its cursor is before the total length.
        out.write(new byte[8], 0, 8);
        byte[] result = out.toByteArray();
        Utils.writeInt(result, 0, result.length);
        return result;
    }

}
