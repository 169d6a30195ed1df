package stub;

/**
 * Stand-in upgrade table of the game's server (not the real server): the table play of the
 * upgrade client (4 seats) on top of the stand-in's seats and watchers (see Table).
 */
public class UpgradeTable extends Table
{
    public UpgradeTable()
    {
        super(4);
    }
}
