package stub;

/**
 * Stand-in gobang table of the game's server (not the real server): the table play of the
 * gobang client (2 seats) on top of the stand-in's seats and watchers (see Table).
 */
public class GobangTable extends Table
{
    public GobangTable()
    {
        super(2);
    }
}
