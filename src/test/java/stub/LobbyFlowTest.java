/*
 * Starts the server, brings the landlord client into its room screen, sits down with one key
 * press, and then checks on the server side that seat 0 of the first table holds the account the
 * phone logged in with.
 */
package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.landlord.LandlordRoomCanvas;
import com.valsaren.j2me.landlord.LandlordTableCanvas;

public class LobbyFlowTest {
    /** Auto-register, site list, the site's room, room login, then sitting at the first table. */
    @Test
    public void autoRegisterThenSitAtATable() throws Exception {
        Phone.startServer();
        Phone.enterRoom("com.valsaren.j2me.landlord.MIDletLandlord", LandlordRoomCanvas.class);
        Phone.key(-5); // the first table is empty: sit in seat 0 (-104/50)
        assertNotNull(Phone.waitFor(LandlordTableCanvas.class, 5000));
        // The server's state is read under its own lock, because its threads may still be changing
        // the tables.
        synchronized (GameServer.LOCK) {
            Client seated = GameServer.getRoom(15).tables[0].getClient(0);
            // The seated client's user id must equal the game id the login screen holds.
            assertEquals(MainMidlet.loginScreen.getGameId(), seated.getUserId());
        }
    }
}
