package stub;

/**
 * Stand-in mahjong table of the game's server (not the real server): the table play of the
 * mahjong client (4 seats) on top of the stand-in's seats and watchers (see Table).
 */
public class MahjongTable extends Table
{
    public MahjongTable()
    {
        super(4);
    }
}
