package stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.MessageScreen;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.RoomInfo;
import com.valsaren.j2me.RoomListCanvas;
import com.valsaren.j2me.StartMenuScreen;
import com.valsaren.j2me.landlord.LandlordRoomCanvas;
import com.valsaren.j2me.landlord.LandlordTableCanvas;

public class LobbyFlowTest {
    private static void waitUntil(String what, Condition c) throws Exception {
        for (int i = 0; i < 100 && !c.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, c.holds());
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /** Auto-register, site list, the site's room, room login, then sitting at the first table. */
    @Test
    public void autoRegisterThenSitAtATable() throws Exception {
        Phone.startServer();
        Phone.start("com.valsaren.j2me.landlord.MIDletLandlord");
        assertNotNull(Phone.waitFor(StartMenuScreen.class, 5000));
        Phone.key(-5); // 自动登陆: no saved login in a memory RMS, so it auto-registers (100/1)
        final Field action = MessageScreen.class.getDeclaredField("action");
        action.setAccessible(true);
        waitUntil("registered", new Condition() {
            public boolean holds() throws Exception {
                // The 注册成功 box (its action 2 asks for the sites), not the connecting box.
                return Phone.current() instanceof MessageScreen && action.getInt(Phone.current()) == 2;
            }
        });
        Phone.key(-7); // OK on 注册成功 asks for the site list (101/100)
        assertNotNull(Phone.waitFor(RoomListCanvas.class, 5000));
        final Field rows = RoomListCanvas.class.getDeclaredField("items3");
        rows.setAccessible(true);
        Phone.key(-5); // open the site: its rooms (101/101)
        waitUntil("room listed", new Condition() {
            public boolean holds() throws Exception {
                // Opening the site adds a nameless placeholder row until 101/103 arrives.
                Object[] list = (Object[]) rows.get(MainMidlet.mainScreen);
                return list.length == 2 && ((RoomInfo) list[1]).getName() != null;
            }
        });
        Phone.key(-2);
        Phone.key(-5); // enter the room: a new link to the address in the room record (-106/2)
        assertNotNull(Phone.waitFor(LandlordRoomCanvas.class, 5000));
        Phone.key(-5); // the first table is empty: sit in seat 0 (-104/50)
        assertNotNull(Phone.waitFor(LandlordTableCanvas.class, 5000));
        synchronized (GameServer.LOCK) {
            Client seated = GameServer.getRoom(15).tables[0].getClient(0);
            assertEquals(MainMidlet.loginScreen.getGameId(), seated.getUserId());
        }
    }
}
