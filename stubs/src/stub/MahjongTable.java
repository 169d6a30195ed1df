package stub;


import com.valsaren.j2me.Utils;

/**
 * Stand-in mahjong table of the game's server (not the real server): the table play of the
 * mahjong client (4 seats) on top of the stand-in's seats and watchers (see Table).
 *
 * A client that sits or watches gets 3/-114; its table request 3/-60 is answered with the
 * settings 3/40 and the table state 3/-127, and at an idle table with 3/-120 (no hand running:
 * the seat may press ready). When all four are ready the hand starts: the wall is shuffled, 8
 * horse tiles are put aside, 13 tiles go to each seat and a 14th to the dealer; everyone gets the
 * table reset 3/-121, the settings 3/40 and the table state 3/-127, and each seat then 3/-125
 * (new hand, the state after the deal in byte 4). The dealer's horse picks (3/50 slot) go to the
 * others as 3/50. The seat to play (turn order seat - 1) discards (3/31 tile, position); each
 * other seat that may take the discard (胡, 碰 with two, 杠 with three) gets the claim state 3
 * and answers 3/32 胡, 3/33 碰, 3/34 杠 or 3/35 cancel. A drawn tile may give the drawer 自摸 or
 * a 暗杠/明杠 (same answers). The hand ends on a win (one row per winner) or an empty wall
 * (流局); a seat leaving in a hand ends it as a runaway. Every change goes to each seat as its own
 * table state 3/-127 (watchers get the watched seat's) in the layout TdhGameCanvas reads; after
 * the result 3/-120 lets the seats ready again.
 */
public class MahjongTable extends Table
{
    /** Table states as the client's tdhState reads them. */
    static final byte WAITING = -2;
    static final byte OVER = 1;
    static final byte DISCARD = 2;
    static final byte CLAIM = 3;

    /** Settings 3/40: horse buying on with this many horses, 大/小胡 labels on, scores in 分. */
    static final boolean HORSE_BUY = true;
    static final int HORSES = 2;
    static final int STAKE = 1;

    private boolean playing;
    private byte state = WAITING;
    private int dealer = -1;
    private int acting;
    private final byte[] wall = new byte[136];
    private int wallPos;
    private int wallEnd;
    private int tilesUsed;
    private final byte[] horseTiles = new byte[8];
    private final int[] horsePicks = new int[4];
    private int horsePickCount;

    private final int[][] counts = new int[4][34];
    private final int[] drawn = new int[4];
    private final byte[][] pengTiles = new byte[4][4];
    private final byte[][] pengSrc = new byte[4][4];
    private final int[] pengCount = new int[4];
    private final byte[][] gangTiles = new byte[4][4];
    private final byte[][] gangSrc = new byte[4][4];
    private final byte[][] gangType = new byte[4][4];
    private final int[] gangCount = new int[4];
    private final byte[][] discards = new byte[4][35];

    private int lastCard = -1;
    private int lastDiscarder = -1;
    private int callerSeat = -1;
    private boolean selfDraw;
    private boolean gangFlag;
    private boolean pengFlag;
    private int gangSeat = -1;
    private int pengSeat = -1;

    /** Claim state: per seat the options (胡, 碰, 杠) and the answer (-1 none yet). */
    private final boolean[][] options = new boolean[4][3];
    private final int[] answers = new int[4];
    private final byte[][] gangChoices = new byte[4][4];
    private final int[] gangChoiceCount = new int[4];
    private int claimTile = -1;
    private boolean selfClaim;

    /** Result of the last hand. */
    private byte resultType;
    private final boolean[] won = new boolean[4];
    private final byte[] bigHu = new byte[4];
    private final byte[] otherSeat = new byte[4];
    private final byte[] winKind = new byte[4];
    private final byte[] winTile = new byte[4];
    private final int[] scores = new int[4];
    private int runaway = -1;

    public MahjongTable()
    {
        super(4);
    }

    protected void onSit(Client c, int seat)
    {
        c.sendInt(3, -114, getId());
    }

    /**
     * The returned seat gets 3/-114 as a watcher does, then its table state 3/-127 at once: a
     * seated client takes the first state after entering only as its start mark, so the state that
     * answers its table request 3/-60 is the one it plays on from.
     */
    protected void onReturn(Client c, int seat)
    {
        onWatch(c);
        c.send(3, -127, snapshot(seat, false));
    }

    protected void onWatch(Client c)
    {
        c.sendInt(3, -114, getId());
    }

    /** The seats get 3/-120 after the table request instead, so the table-full 3/-97 is not sent. */
    protected void onFull()
    {
    }

    protected void onReady(Client c, int seat)
    {
        if (allReady() && !playing)
        {
            startHand();
        }
    }

    protected void onStand(Client c, int seat)
    {
        if (playing)
        {
            GameServer.log("mahjong table " + getId() + ": seat " + seat + " left the hand");
            runaway = seat;
            for (int s = 0; s < 4; s++)
            {
                scores[s] = s == seat ? -6 * STAKE : 2 * STAKE;
            }
            addResult(c, scores[seat], RUNAWAY);
            endHand((byte) 1);
        }
        super.onStand(c, seat);
    }

    protected void onGamePacket(Client c, int type, int sub, byte[] payload)
    {
        if (type != 3)
        {
            return;
        }
        if (sub == -60)
        {
            sendEntry(c);
            return;
        }
        int seat = seatOf(c);
        if (seat < 0 || !playing)
        {
            return;
        }
        if (sub == 31 && state == DISCARD && seat == acting && payload.length >= 2)
        {
            discard(seat, payload[0], payload[1]);
        }
        else if (sub == 50 && seat == dealer && payload.length >= 1)
        {
            pickHorse(payload[0]);
        }
        else if (state == CLAIM && sub >= 32 && sub <= 35 && answers[seat] == -1
                && (options[seat][0] || options[seat][1] || options[seat][2]))
        {
            // 0 胡, 1 碰, 2 杠, 3 cancel; an option the seat does not have counts as cancel.
            int answer = sub - 32;
            if (answer < 3 && !options[seat][answer])
            {
                answer = 3;
            }
            if (answer == 2 && selfClaim)
            {
                answer = 3;
                for (int i = 0; i < gangChoiceCount[seat] && payload.length >= 1; i++)
                {
                    if (gangChoices[seat][i] == payload[0])
                    {
                        claimTile = payload[0];
                        answer = 2;
                    }
                }
            }
            answers[seat] = answer;
            if (selfClaim)
            {
                resolveSelfClaim(seat);
            }
            else
            {
                resolveClaims();
            }
        }
    }

    // ------------------------------------------------------------------ the hand

    private void startHand()
    {
        for (int i = 0; i < 136; i++)
        {
            wall[i] = (byte) (i / 4);
        }
        shuffle(wall);
        wallPos = 0;
        wallEnd = 136;
        for (int i = 0; i < 8; i++)
        {
            horseTiles[i] = wall[--wallEnd];
        }
        horsePickCount = 0;
        dealer = dealer < 0 ? 0 : next(dealer);
        for (int s = 0; s < 4; s++)
        {
            for (int t = 0; t < 34; t++)
            {
                counts[s][t] = 0;
            }
            for (int i = 0; i < 13; i++)
            {
                counts[s][wall[wallPos++]]++;
            }
            drawn[s] = -1;
            pengCount[s] = 0;
            gangCount[s] = 0;
            for (int i = 0; i < 4; i++)
            {
                pengTiles[s][i] = pengSrc[s][i] = gangTiles[s][i] = gangSrc[s][i] = gangType[s][i] = -1;
            }
            for (int i = 0; i < 35; i++)
            {
                discards[s][i] = i == 0 ? 0 : (byte) -1;
            }
            won[s] = false;
            scores[s] = 0;
            answers[s] = -1;
        }
        drawn[dealer] = wall[wallPos++];
        tilesUsed = wallPos + 8;
        acting = dealer;
        lastCard = lastDiscarder = callerSeat = -1;
        selfDraw = true;
        gangFlag = pengFlag = false;
        gangSeat = pengSeat = -1;
        runaway = -1;
        state = DISCARD;
        playing = true;
        for (int s = 0; s < 4; s++)
        {
            setStatus(seats[s], Client.PLAYING);
        }
        GameServer.log("mahjong table " + getId() + ": deal, dealer " + dealer);
        // Table reset (the client then takes the next state only as its start mark), settings,
        // that state, then the new hand.
        sendToAll(3, -121, new byte[0]);
        sendToAll(3, 40, settings());
        sendSnapshots();
        for (int s = 0; s < 4; s++)
        {
            seats[s].send(3, -125, snapshot(s, true));
        }
    }

    private void pickHorse(int slot)
    {
        if (slot < 0 || slot >= 8 || horsePickCount >= HORSES)
        {
            return;
        }
        for (int i = 0; i < horsePickCount; i++)
        {
            if (horsePicks[i] == slot)
            {
                return;
            }
        }
        horsePicks[horsePickCount++] = slot;
        byte[] data = new byte[4];
        Utils.writeInt(data, 0, slot);
        for (int s = 0; s < 4; s++)
        {
            if (s != dealer)
            {
                seats[s].send(3, 50, data);
            }
        }
        for (int i = 0; i < watchers.size(); i++)
        {
            ((Client) watchers.elementAt(i)).send(3, 50, data);
        }
    }

    private void discard(int seat, int tile, int position)
    {
        if (position == 13 && drawn[seat] == tile)
        {
            drawn[seat] = -1;
        }
        else if (tile >= 0 && tile < 34 && counts[seat][tile] > 0)
        {
            counts[seat][tile]--;
            if (drawn[seat] >= 0)
            {
                counts[seat][drawn[seat]]++;
                drawn[seat] = -1;
            }
        }
        else
        {
            GameServer.log("mahjong table " + getId() + ": seat " + seat + " cannot discard " + tile);
            return;
        }
        discards[seat][++discards[seat][0]] = (byte) tile;
        lastCard = tile;
        lastDiscarder = seat;
        callerSeat = seat;
        gangFlag = pengFlag = false;
        selfDraw = false;
        boolean any = false;
        for (int s = 0; s < 4; s++)
        {
            answers[s] = -1;
            options[s][0] = options[s][1] = options[s][2] = false;
            gangChoiceCount[s] = 0;
            if (s == seat)
            {
                continue;
            }
            counts[s][tile]++;
            options[s][0] = isWin(counts[s], pengCount[s] + gangCount[s]);
            counts[s][tile]--;
            options[s][1] = counts[s][tile] >= 2;
            options[s][2] = counts[s][tile] >= 3 && wallPos < wallEnd;
            if (options[s][2])
            {
                gangChoices[s][0] = (byte) tile;
                gangChoiceCount[s] = 1;
            }
            any |= options[s][0] || options[s][1] || options[s][2];
        }
        GameServer.log("mahjong table " + getId() + ": seat " + seat + " discards " + tile + (any ? ", claims open" : ""));
        if (any)
        {
            claimTile = tile;
            selfClaim = false;
            state = CLAIM;
            sendSnapshots();
        }
        else
        {
            drawFor(next(seat));
        }
    }

    /** The seat draws from the wall (after a discard or a gang); an empty wall ends the hand. */
    private void drawFor(int seat)
    {
        if (wallPos >= wallEnd)
        {
            GameServer.log("mahjong table " + getId() + ": wall empty");
            endHand((byte) 0);
            return;
        }
        acting = seat;
        drawn[seat] = wall[wallPos++];
        tilesUsed++;
        selfDraw = true;
        for (int s = 0; s < 4; s++)
        {
            answers[s] = -1;
            options[s][0] = options[s][1] = options[s][2] = false;
            gangChoiceCount[s] = 0;
        }
        counts[seat][drawn[seat]]++;
        options[seat][0] = isWin(counts[seat], pengCount[seat] + gangCount[seat]);
        for (int t = 0; t < 34 && wallPos < wallEnd; t++)
        {
            boolean added = false;
            for (int i = 0; i < pengCount[seat]; i++)
            {
                added |= pengTiles[seat][i] == t && counts[seat][t] > 0;
            }
            if ((counts[seat][t] == 4 || added) && gangChoiceCount[seat] < 4)
            {
                gangChoices[seat][gangChoiceCount[seat]++] = (byte) t;
            }
        }
        counts[seat][drawn[seat]]--;
        options[seat][2] = gangChoiceCount[seat] > 0;
        if (options[seat][0] || options[seat][2])
        {
            selfClaim = true;
            claimTile = drawn[seat];
            state = CLAIM;
        }
        else
        {
            state = DISCARD;
        }
        sendSnapshots();
    }

    private void resolveClaims()
    {
        for (int s = 0; s < 4; s++)
        {
            if (answers[s] == -1 && (options[s][0] || options[s][1] || options[s][2]))
            {
                return;
            }
        }
        boolean anyWin = false;
        for (int s = 0; s < 4; s++)
        {
            if (answers[s] == 0)
            {
                anyWin = true;
                won[s] = true;
                counts[s][claimTile]++;
                winKind[s] = 1;
                otherSeat[s] = (byte) lastDiscarder;
                winTile[s] = (byte) claimTile;
            }
        }
        if (anyWin)
        {
            discards[lastDiscarder][discards[lastDiscarder][0]--] = -1;
            settleWin();
            return;
        }
        for (int i = 1; i <= 3; i++)
        {
            int s = (lastDiscarder + 4 - i) % 4;
            if (answers[s] == 2)
            {
                counts[s][claimTile] -= 3;
                addGang(s, claimTile, lastDiscarder, 1);
                discards[lastDiscarder][discards[lastDiscarder][0]--] = -1;
                gangFlag = true;
                gangSeat = s;
                callerSeat = -1;
                GameServer.log("mahjong table " + getId() + ": seat " + s + " gangs " + claimTile);
                drawFor(s);
                return;
            }
        }
        for (int i = 1; i <= 3; i++)
        {
            int s = (lastDiscarder + 4 - i) % 4;
            if (answers[s] == 1)
            {
                counts[s][claimTile] -= 2;
                pengTiles[s][pengCount[s]] = (byte) claimTile;
                pengSrc[s][pengCount[s]++] = (byte) lastDiscarder;
                discards[lastDiscarder][discards[lastDiscarder][0]--] = -1;
                pengFlag = true;
                pengSeat = s;
                callerSeat = -1;
                acting = s;
                selfDraw = false;
                state = DISCARD;
                GameServer.log("mahjong table " + getId() + ": seat " + s + " pengs " + claimTile);
                sendSnapshots();
                return;
            }
        }
        drawFor(next(lastDiscarder));
    }

    private void resolveSelfClaim(int seat)
    {
        if (answers[seat] == 0)
        {
            // The drawn tile stays apart (shown as the seat's drawn tile at the end).
            counts[seat][drawn[seat]]++;
            won[seat] = true;
            winKind[seat] = 0;
            otherSeat[seat] = (byte) seat;
            winTile[seat] = (byte) drawn[seat];
            settleWin();
            return;
        }
        if (answers[seat] == 2)
        {
            int t = claimTile;
            counts[seat][drawn[seat]]++;
            drawn[seat] = -1;
            int peng = -1;
            for (int i = 0; i < pengCount[seat]; i++)
            {
                if (pengTiles[seat][i] == t)
                {
                    peng = i;
                }
            }
            if (peng >= 0 && counts[seat][t] >= 1)
            {
                // 明杠: the fourth tile joins a 碰.
                counts[seat][t]--;
                for (int i = peng; i < 3; i++)
                {
                    pengTiles[seat][i] = pengTiles[seat][i + 1];
                    pengSrc[seat][i] = pengSrc[seat][i + 1];
                }
                pengTiles[seat][3] = pengSrc[seat][3] = -1;
                pengCount[seat]--;
                addGang(seat, t, seat, 2);
            }
            else
            {
                counts[seat][t] = 0;
                addGang(seat, t, seat, 0);
            }
            gangFlag = true;
            gangSeat = seat;
            callerSeat = -1;
            GameServer.log("mahjong table " + getId() + ": seat " + seat + " gangs " + t + " from the hand");
            drawFor(seat);
            return;
        }
        // Cancelled: the seat discards.
        state = DISCARD;
        sendSnapshots();
    }

    /**
     * The seat that plays after `seat`: seat - 1, the order the client's turn pointer and discard
     * marks follow (after its own discard it points at leftSeat, seat - 1).
     */
    private static int next(int seat)
    {
        return (seat + 3) % 4;
    }

    private void addGang(int seat, int tile, int src, int type)
    {
        int i = gangCount[seat]++;
        gangTiles[seat][i] = (byte) tile;
        gangSrc[seat][i] = (byte) src;
        gangType[seat][i] = (byte) type;
    }

    /**
     * Scores: a 小胡 is worth 2, a 大胡 (七对, 碰碰胡, 清一色) 4, each horse that names a winner's
     * seat 1 more. 自摸: each other seat pays; 放炮: the discarder pays. Gangs: 暗杠 2 from each
     * other seat, 明杠 1 from each, 放杠 3 from the feeder.
     */
    private void settleWin()
    {
        fillHorses();
        for (int s = 0; s < 4; s++)
        {
            if (!won[s])
            {
                continue;
            }
            int melds = pengCount[s] + gangCount[s];
            boolean big = isBig(s, melds);
            bigHu[s] = (byte) (big ? 0 : 1);
            int value = (big ? 4 : 2) * STAKE;
            for (int i = 0; HORSE_BUY && i < HORSES; i++)
            {
                if (horseSeat(horseTiles[horsePicks[i]]) == s)
                {
                    value += STAKE;
                }
            }
            for (int o = 0; o < 4; o++)
            {
                if (o != s && (winKind[s] == 0 || o == otherSeat[s]))
                {
                    scores[o] -= value;
                    scores[s] += value;
                }
            }
            // The winning tile is shown on its own, so it leaves the hand rows again.
            counts[s][winTile[s]]--;
        }
        for (int s = 0; s < 4; s++)
        {
            for (int i = 0; i < gangCount[s]; i++)
            {
                int pay = gangType[s][i] == 0 ? 2 : gangType[s][i] == 2 ? 1 : 3;
                for (int o = 0; o < 4; o++)
                {
                    if (o != s && (gangType[s][i] != 1 || o == gangSrc[s][i]))
                    {
                        scores[o] -= pay * STAKE;
                        scores[s] += pay * STAKE;
                    }
                }
            }
        }
        String winners = "";
        for (int s = 0; s < 4; s++)
        {
            winners += won[s] ? " seat " + s + (winKind[s] == 0 ? " 自摸" : " 放炮 by " + otherSeat[s]) : "";
        }
        GameServer.log("mahjong table " + getId() + ": win" + winners + ", scores " + scores[0] + " " + scores[1] + " "
                + scores[2] + " " + scores[3]);
        endHand((byte) 2);
    }

    private void fillHorses()
    {
        for (int slot = 0; slot < 8 && horsePickCount < HORSES; slot++)
        {
            boolean taken = false;
            for (int i = 0; i < horsePickCount; i++)
            {
                taken |= horsePicks[i] == slot;
            }
            if (!taken)
            {
                horsePicks[horsePickCount++] = slot;
            }
        }
    }

    /** The seat a horse tile names: its number (1-9, 东南西北 1-4, 中发白 1-3) counted from the dealer. */
    private int horseSeat(int tile)
    {
        int n = tile < 27 ? tile % 9 : tile < 31 ? tile - 27 : tile - 31;
        return (dealer + 4 * 9 - n) % 4;
    }

    private void endHand(byte type)
    {
        resultType = type;
        playing = false;
        state = OVER;
        clearReady();
        addResults(scores);
        for (int s = 0; s < 4; s++)
        {
            if (seats[s] != null)
            {
                setStatus(seats[s], Client.SEATED);
            }
        }
        sendSnapshots();
        for (int s = 0; s < 4; s++)
        {
            if (seats[s] != null)
            {
                seats[s].send(3, -120, new byte[0]);
            }
        }
        for (int i = 0; i < watchers.size(); i++)
        {
            ((Client) watchers.elementAt(i)).send(3, -120, new byte[0]);
        }
    }

    // ------------------------------------------------------------------ rules

    /** Four sets (刻子 or, in a suit, 顺子) and a pair, or seven pairs. */
    static boolean isWin(int[] c, int melds)
    {
        int total = 0;
        for (int t = 0; t < 34; t++)
        {
            total += c[t];
        }
        if (total != 14 - 3 * melds)
        {
            return false;
        }
        if (melds == 0)
        {
            boolean pairs = true;
            for (int t = 0; t < 34; t++)
            {
                pairs &= c[t] % 2 == 0;
            }
            if (pairs)
            {
                return true;
            }
        }
        int[] w = new int[34];
        for (int p = 0; p < 34; p++)
        {
            if (c[p] >= 2)
            {
                System.arraycopy(c, 0, w, 0, 34);
                w[p] -= 2;
                if (sets(w))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sets(int[] w)
    {
        int t = 0;
        while (t < 34 && w[t] == 0)
        {
            t++;
        }
        if (t == 34)
        {
            return true;
        }
        if (w[t] >= 3)
        {
            w[t] -= 3;
            boolean ok = sets(w);
            w[t] += 3;
            if (ok)
            {
                return true;
            }
        }
        if (t < 27 && t % 9 <= 6 && w[t + 1] > 0 && w[t + 2] > 0)
        {
            w[t]--;
            w[t + 1]--;
            w[t + 2]--;
            boolean ok = sets(w);
            w[t]++;
            w[t + 1]++;
            w[t + 2]++;
            return ok;
        }
        return false;
    }

    /** 大胡: 七对, 碰碰胡 (no 顺子 needed) or 清一色 (one suit, melds included). */
    private boolean isBig(int s, int melds)
    {
        int[] c = counts[s];
        boolean pairs = melds == 0;
        boolean triplets = true;
        int suit = -1;
        boolean oneSuit = true;
        for (int t = 0; t < 34; t++)
        {
            pairs &= c[t] % 2 == 0;
            triplets &= c[t] == 0 || c[t] == 2 || c[t] == 3;
            if (c[t] > 0)
            {
                oneSuit &= t < 27 && (suit == -1 || suit == t / 9);
                suit = t / 9;
            }
        }
        for (int i = 0; i < pengCount[s]; i++)
        {
            oneSuit &= pengTiles[s][i] < 27 && pengTiles[s][i] / 9 == suit;
        }
        for (int i = 0; i < gangCount[s]; i++)
        {
            oneSuit &= gangTiles[s][i] < 27 && gangTiles[s][i] / 9 == suit;
        }
        return pairs || triplets || oneSuit;
    }

    // ------------------------------------------------------------------ packets

    private void sendEntry(Client c)
    {
        c.send(3, 40, settings());
        int seat = c.isWatching() ? c.getSeat() : seatOf(c);
        if (seat < 0)
        {
            return;
        }
        c.send(3, -127, snapshot(seat, false));
        if (!playing)
        {
            c.send(3, -120, new byte[0]);
            if (!c.isWatching() && !isReady(seat))
            {
                // Repeats the seat's status, so the client redraws its buttons with ready on.
                setStatus(c, Client.SEATED);
            }
        }
    }

    private byte[] settings()
    {
        byte[] data = new byte[13];
        data[1] = 0;
        data[2] = (byte) (HORSE_BUY ? 1 : 0);
        data[3] = 1;
        data[4] = 0;
        Utils.writeInt(data, 5, STAKE);
        Utils.writeInt(data, 9, 0);
        return data;
    }

    protected void sendSnapshots()
    {
        for (int s = 0; s < 4; s++)
        {
            if (seats[s] != null)
            {
                seats[s].send(3, -127, snapshot(s, false));
            }
        }
        sendToWatchers();
    }

    private void sendToWatchers()
    {
        for (int i = 0; i < watchers.size(); i++)
        {
            Client w = (Client) watchers.elementAt(i);
            w.send(3, -127, snapshot(w.getSeat(), false));
        }
    }

    /**
     * The table as seat `self` sees it (notes 005 section 5): header, the melds and discards of all
     * seats, the hand counts, its own hand by suit rows, its drawn tile when it is to act, the last
     * discard and claim marks, then the tail of the state. `initial` is the new-hand packet 3/-125,
     * whose byte 4 is the state to enter after the deal.
     */
    private byte[] snapshot(int self, boolean initial)
    {
        byte[] d = new byte[1024];
        d[4] = state;
        d[5] = (byte) (drawn[self] >= 0 ? 1 : 0);
        d[6] = (byte) (dealer < 0 ? 0 : dealer);
        d[7] = (byte) (HORSE_BUY ? HORSES : 0);
        d[8] = (byte) (initial ? 1 : 0);
        d[10] = (byte) acting;
        int o = 11;
        for (int s = 0; s < 4; s++)
        {
            System.arraycopy(pengTiles[s], 0, d, o, 4);
            d[o + 4] = (byte) pengCount[s];
            System.arraycopy(pengSrc[s], 0, d, o + 5, 4);
            System.arraycopy(gangTiles[s], 0, d, o + 9, 4);
            System.arraycopy(gangSrc[s], 0, d, o + 13, 4);
            System.arraycopy(gangType[s], 0, d, o + 17, 4);
            d[o + 21] = (byte) gangCount[s];
            o += 22;
        }
        for (int s = 0; s < 4; s++)
        {
            System.arraycopy(discards[s], 0, d, o, 35);
            o += 35;
        }
        for (int s = 0; s < 4; s++)
        {
            d[o++] = (byte) (handSize(s) + (drawn[s] >= 0 && state != OVER ? 1 : 0));
        }
        d[o++] = 0;
        o = rows(self, d, o);
        d[o++] = (byte) tilesUsed;
        o += 4;
        d[o++] = (byte) callerSeat;
        d[o++] = (byte) (state == OVER && resultType == 2 && winKind[firstWinner()] == 1 ? 1 : 0);
        if (acting == self)
        {
            d[o++] = (byte) drawn[self];
        }
        d[o++] = (byte) lastCard;
        d[o++] = (byte) (state == OVER && resultType == 2 ? 1 : 0);
        d[o++] = (byte) (selfDraw ? 1 : 0);
        d[o++] = (byte) (gangFlag ? 1 : 0);
        d[o++] = (byte) (pengFlag ? 1 : 0);
        d[o++] = (byte) gangSeat;
        d[o++] = (byte) pengSeat;
        if (initial)
        {
            return trim(d, o);
        }
        if (state == DISCARD)
        {
            d[o++] = (byte) (callerSeat >= 0 ? 1 : 0);
        }
        else if (state == CLAIM)
        {
            boolean any = options[self][0] || options[self][1] || options[self][2];
            d[o++] = (byte) (options[self][0] ? 1 : 0);
            d[o++] = (byte) (options[self][1] ? 1 : 0);
            d[o++] = (byte) (options[self][2] ? 1 : 0);
            // The next seat to act is not known while claims are open (0xFF).
            d[o++] = (byte) -1;
            if (any)
            {
                d[o++] = (byte) claimTile;
                if (options[self][2])
                {
                    d[o++] = (byte) gangChoiceCount[self];
                    System.arraycopy(gangChoices[self], 0, d, o, 4);
                    o += 4;
                }
            }
        }
        else if (state == OVER)
        {
            d[o++] = resultType;
            for (int s = 0; s < 4; s++)
            {
                o = rows(s, d, o);
            }
            for (int s = 0; s < 4; s++)
            {
                d[o++] = (byte) drawn[s];
            }
            if (resultType == 2)
            {
                for (int s = 0; s < 4; s++)
                {
                    d[o++] = (byte) (won[s] ? 1 : 0);
                }
                System.arraycopy(bigHu, 0, d, o, 4);
                System.arraycopy(otherSeat, 0, d, o + 4, 4);
                System.arraycopy(winKind, 0, d, o + 8, 4);
                System.arraycopy(winTile, 0, d, o + 12, 4);
                o += 16;
                d[o++] = (byte) lastCard;
                o += 256;
                o = scores(d, o);
                if (HORSE_BUY)
                {
                    d[o++] = (byte) HORSES;
                    for (int i = 0; i < 4; i++)
                    {
                        d[o++] = i < HORSES ? horseTiles[horsePicks[i]] : -1;
                    }
                }
            }
            else if (resultType == 1)
            {
                d[o++] = (byte) runaway;
                o = scores(d, o);
            }
        }
        return trim(d, o);
    }

    private int scores(byte[] d, int o)
    {
        for (int s = 0; s < 4; s++)
        {
            Utils.writeInt(d, o, scores[s]);
            o += 4;
        }
        return o;
    }

    /** The seat's concealed tiles as 5 suit rows of 15 bytes: count, then the tiles in order. */
    private int rows(int seat, byte[] d, int o)
    {
        int[] first = {0, 9, 18, 27, 31, 34};
        for (int r = 0; r < 5; r++)
        {
            int n = 0;
            for (int t = first[r]; t < first[r + 1]; t++)
            {
                for (int k = 0; k < counts[seat][t]; k++)
                {
                    d[o + 1 + n++] = (byte) t;
                }
            }
            d[o] = (byte) n;
            o += 15;
        }
        return o;
    }

    private int handSize(int seat)
    {
        int n = 0;
        for (int t = 0; t < 34; t++)
        {
            n += counts[seat][t];
        }
        return n;
    }

    private int firstWinner()
    {
        for (int s = 0; s < 4; s++)
        {
            if (won[s])
            {
                return s;
            }
        }
        return 0;
    }

    private static byte[] trim(byte[] d, int n)
    {
        byte[] result = new byte[n];
        System.arraycopy(d, 0, result, 0, n);
        Utils.writeInt(result, 0, n);
        return result;
    }
}
