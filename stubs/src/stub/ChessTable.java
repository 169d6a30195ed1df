package stub;

/**
 * Stand-in chess table of the game's server (not the real server): the table play of the
 * chess client (2 seats) on top of the stand-in's seats and watchers (see Table).
 */
public class ChessTable extends Table
{
    public ChessTable()
    {
        super(2);
    }
}
