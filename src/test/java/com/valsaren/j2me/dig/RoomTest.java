/*
 * Drives the dig room screen through Phone's simulated keys. showFullDemoRoom starts the dig
 * MIDlet and waits for the start menu. It then feeds a 16-place RoomInfo, in demo mode, into the
 * room grid through reflection and puts the grid on the display. One test opens a seat's 资料 entry
 * and reads the info list's private lines. The other presses the auto-seat key on a thread of its
 * own, so a search that never returns shows up as a thread still alive after the join.
 */
package com.valsaren.j2me.dig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.valsaren.j2me.CellGrid;
import com.valsaren.j2me.MainMidlet;
import com.valsaren.j2me.Phone;
import com.valsaren.j2me.RoomInfo;
import com.valsaren.j2me.StartMenuScreen;
import com.valsaren.j2me.TextListCanvas;

public class RoomTest {
    /**
     * Invokes a private CellGrid method on the shared MainMidlet.roomScreen. A null type selects
     * the no-argument method, and arg is then ignored.
     */
    private static Object call(String name, Class type, Object arg) throws Exception {
        Method m = type == null ? CellGrid.class.getDeclaredMethod(name) : CellGrid.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        return type == null ? m.invoke(MainMidlet.roomScreen) : m.invoke(MainMidlet.roomScreen, arg);
    }

    /** The table menu's 资料 entry for the bottom seat shows that seat's player. */
    @Test
    public void bottomSeatInfoShowsTheBottomPlayer() throws Exception {
        showFullDemoRoom();
        Phone.key(-5);  // the selected table's menu: close, then 资料 left, top, right, bottom
        Phone.key('4');
        TextListCanvas info = (TextListCanvas) Phone.waitFor(TextListCanvas.class, 2000);
        assertNotNull(info);
        Field lines = TextListCanvas.class.getDeclaredField("textLines");
        lines.setAccessible(true);
        // The lines are joined into one string so that a failed assertion prints every line the
        // list holds.
        String text = Arrays.toString((String[]) lines.get(info));
        assertTrue(text, text.indexOf("演示玩家2") >= 0);
    }

    /** # (自动找座) in a room with every seat taken gives up instead of blocking for good. */
    @Test
    public void autoSitInAFullRoomReturns() throws Exception {
        showFullDemoRoom();
        // The key is pressed off the test thread because a search that never gives up would
        // otherwise hang the test itself. The join waits at most 10 s before the liveness check.
        Thread search = new Thread() {
            public void run() {
                Phone.key('#');
            }
        };
        search.start();
        search.join(10000);
        assertFalse(search.isAlive());
    }

    /** Demo room: player i sits at table i / 4, seat i % 4, so all four tables are full. */
    private static void showFullDemoRoom() throws Exception {
        Phone.start("com.valsaren.j2me.dig.MIDletDig");
        assertNotNull(Phone.waitFor(StartMenuScreen.class, 5000));
        // Table 1 holds 演示玩家1..4 with 演示玩家2 in seat 1, the bottom.
        RoomInfo room = new RoomInfo();
        // Capacity 16 with four seats per table gives four tables: 16 / 4 = 4.
        room.setRoomNumber(4);
        room.setCapacity((short) 16);
        // demoMode is switched on before the two reflective calls, so both run with it already
        // set.
        MainMidlet.demoMode = true;
        call("applyRoomInfo", RoomInfo.class, room);
        // applyRoomInfo comes first, so refreshView redraws from the room just applied.
        call("refreshView", null, null);
        Display.getDisplay(MainMidlet.instance).setCurrent(MainMidlet.roomScreen);
        assertNotNull(Phone.waitFor(IconScreen.class, 2000));
    }
}
