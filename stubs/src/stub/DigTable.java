package stub;

/**
 * Stand-in dig table of the game's server (not the real server): the table play of the
 * dig client (4 seats) on top of the stand-in's seats and watchers (see Table).
 */
public class DigTable extends Table
{
    public DigTable()
    {
        super(4);
    }
}
