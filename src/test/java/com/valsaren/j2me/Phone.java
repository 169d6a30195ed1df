/*
 * Lets JUnit tests run a phone client inside the test JVM: start launches the MIDlet through
 * MicroEmulator's Headless entry and waits for MainMidlet.instance, current reads the showing
 * screen through it, and key feeds presses straight into the showing canvas. Timed waits share one
 * static deadline: within sets it, and waitUntil and checkTime fail against it, so within must
 * come first. enterRoom, openRoom and sit chain these into the path from launch to a table seat.
 * say, run and Players carry tagged output lines from child JVMs back to a test that reads them in
 * order.
 */
package com.valsaren.j2me;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import stub.GameServer;

/**
 * Test helper: starts a MIDlet headless in MicroEmulator inside this JVM, the way the README's
 * start command runs it, and reads or drives the screen it shows. The framework keeps its state in
 * statics, so one JVM holds one phone (surefire forks a JVM per test class); a test with several
 * phones starts each in a JVM of its own (Players).
 */
public final class Phone {
    /** Marks the lines a client JVM says to its test (say), out of everything it prints. */
    private static final String TAG = "phone> ";
    /**
     * Absolute time in milliseconds after which checkTime throws; it starts at 0, so a wait whose
     * condition does not already hold fails at once unless within was called first.
     */
    private static long deadline;

    private Phone() {
    }

    /** Starts the MIDlet and waits until it has set MainMidlet.instance. */
    public static void start(final String midletClass) throws InterruptedException {
        // The arguments pick an in-memory record store and the system class loader, which lets
        // tests read the MIDlet's statics, such as MainMidlet.instance, on the same classes they
        // are compiled against.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
        // Polls at most 100 times, 100 ms apart, so about 10 s; it returns without error if the
        // instance never appears, leaving later calls to fail.
        for (int i = 0; i < 100 && MainMidlet.instance == null; i++) {
            Thread.sleep(100);
        }
    }

    /** Starts the stand-in game server in this JVM on 127.0.0.1:20000, where stubs/hosts points the phone. */
    public static void startServer() {
        // The server runs on a daemon thread so it cannot keep the test JVM alive after the tests;
        // a startup failure is only printed, never thrown to the test.
        Thread server = new Thread() {
            public void run() {
                try {
                    GameServer.main(new String[] {"127.0.0.1", "20000"});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        server.setDaemon(true);
        server.start();
    }

    public static Displayable current() {
        return Display.getDisplay(MainMidlet.instance).getCurrent();
    }

    /** Waits up to the given time for a screen of the given class; returns it, or null. */
    public static Displayable waitFor(Class type, long millis) throws InterruptedException {
        // Unlike waitUntil, this wait ignores the shared deadline; with 2000 ms it checks about 40
        // times, 50 ms apart, then returns null rather than throwing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Presses a key on the current canvas. */
    public static void key(int keyCode) {
        ((BaseCanvas) current()).keyPressed(keyCode);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Sets the time by which the following waits must be over. */
    public static void within(long millis) {
        deadline = System.currentTimeMillis() + millis;
    }

    /** Fails when the deadline of within has passed. */
    public static void checkTime(String what) {
        if (System.currentTimeMillis() > deadline) {
            throw new IllegalStateException("timed out: " + what);
        }
    }

    /** Waits, within the deadline, until the condition holds. */
    public static void waitUntil(String what, Condition c) throws Exception {
        // The condition is tested before the clock, so one that already holds returns even after
        // the deadline; otherwise it is checked again every 50 ms.
        while (!c.holds()) {
            checkTime(what);
            Thread.sleep(50);
        }
    }

    /**
     * Starts the MIDlet, auto-registers (自动登陆 with no saved login), opens the site and enters the
     * game's room, within 30 s; returns when the room screen shows.
     */
    public static void enterRoom(String midletClass, Class roomScreen) throws Exception {
        // One 30 s budget covers starting, registering, opening the site and entering the room,
        // since openRoom's waits use the same deadline.
        within(30000);
        start(midletClass);
        waitUntil("start menu", () -> current() instanceof StartMenuScreen);
        key(-5); // 自动登陆: auto-register (100/1)
        // MessageScreen's private action field tells the registration box from other message
        // boxes, so it is read by reflection inside the wait below.
        Field action = MessageScreen.class.getDeclaredField("action");
        action.setAccessible(true);
        // The 注册成功 box (its action 2 asks for the sites), not the connecting box.
        waitUntil("registered", () -> current() instanceof MessageScreen && action.getInt(current()) == 2);
        key(-7); // OK on 注册成功 asks for the site list (101/100)
        openRoom();
        waitUntil("room", () -> roomScreen.isInstance(current()));
    }

    /** After a login: waits for the site list, opens the site and enters its room. */
    public static void openRoom() throws Exception {
        waitUntil("site list", () -> current() instanceof RoomListCanvas);
        // The room list's private row array is read by reflection to see when the room row has
        // been filled in.
        Field rows = RoomListCanvas.class.getDeclaredField("listItems");
        rows.setAccessible(true);
        key(-5); // open the site: its rooms (101/101)
        // Opening the site adds a nameless placeholder row until 101/103 arrives.
        waitUntil("room listed", () -> {
            Object[] list = (Object[]) rows.get(MainMidlet.roomListScreen);
            return list.length == 2 && ((RoomInfo) list[1]).getName() != null;
        });
        // Moves the cursor down from the site row to the room row before entering it.
        key(-2);
        key(-5); // enter the room: a new link to the address in the room record (-106/2)
    }

    /**
     * Player n (its order) sits at the first table after n others sit there, so no two ask for one
     * seat: '#' takes the first free seat; returns when the table screen shows.
     */
    public static void sit(String order, int seats, Class tableScreen) throws Exception {
        // The order doubles as the number of players who must already sit at table 0: for order
        // "2" and 4 seats, this client waits until exactly two of seats 0-3 hold a player.
        int players = Integer.parseInt(order);
        waitUntil(players + " seated", () -> {
            int seated = 0;
            for (byte seat = 0; seat < seats; seat++) {
                if (MainMidlet.roomScreen.getSeatPlayer((short) 0, seat) != null) {
                    seated++;
                }
            }
            return seated == players;
        });
        // If '#' does not bring the table screen within 2 s, it is pressed again, until the shared
        // deadline ends the loop.
        while (!tableScreen.isInstance(current())) {
            checkTime("seated");
            key('#'); // sit in the first free seat
            waitFor(tableScreen, 2000);
        }
    }

    /** In a client JVM: a line for its test (Players.next). */
    public static void say(String line) {
        // The prefix lets Players.collect pick this line out of everything else the child prints,
        // emulator output included.
        System.out.println(TAG + line);
    }

    public interface Play {
        void play(String[] args) throws Exception;
    }

    /** The main of a client JVM: runs the play, then exits (1 after printing a failure). */
    public static void run(Play play, String[] args) {
        try {
            // Output is rewrapped as auto-flushing UTF-8 to match collect's UTF-8 reader, so
            // Chinese text arrives intact and each line reaches the parent as soon as it is
            // printed.
            System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
            play.play(args);
            // The JVM is ended explicitly: 0 after the play returns, 1 after any Throwable, a
            // failed assertion included, whose stack trace goes to the client's log.
            System.exit(0);
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Several phones: main of the player class in a JVM of its own for each, with its order
     * (0..n-1) as the argument, then the given arguments. What each prints goes to
     * target/&lt;player class&gt;-&lt;order&gt;.log; the lines it says are queued for next.
     */
    public static final class Players implements AutoCloseable {
        /**
         * Indexed by client order, like lines.
         */
        private final Process[] processes;
        private final BlockingQueue[] lines;

        public Players(Class player, int count, String... args) throws Exception {
            processes = new Process[count];
            lines = new BlockingQueue[count];
            for (int i = 0; i < count; i++) {
                // Each child gets this JVM's java binary, class path and hosts-file property, so
                // it resolves the server name as the test does, then the player class and its
                // order.
                ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                        "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"), "-Djava.awt.headless=true",
                        "-cp", System.getProperty("java.class.path"), player.getName(), Integer.toString(i));
                // Extra arguments go after the order, so args[0] in the child is always the order
                // that sit parses.
                pb.command().addAll(java.util.Arrays.asList(args));
                // Merging the error stream puts stack traces in the same log and leaves one pipe
                // to drain, so the child never blocks on an unread error pipe.
                pb.redirectErrorStream(true);
                processes[i] = pb.start();
                // For a nested player class the name keeps its binary form, e.g.
                // target/com.valsaren.j2me.chinachess.GameTest$Player-0.log.
                lines[i] = collect(processes[i], new File("target", player.getName() + "-" + i + ".log"));
            }
        }

        /** The next line client i says, waiting up to the given time; null when none came. */
        public String next(int i, long seconds) throws InterruptedException {
            // Lines come back in the order said, each consumed once; null also results when the
            // child died before saying anything more.
            return (String) lines[i].poll(seconds, TimeUnit.SECONDS);
        }

        /** Ends client i's JVM at once, as a phone switched off (its links just close). */
        public void kill(int i) {
            processes[i].destroyForcibly();
        }

        /**
         * Asks each started client JVM to end without waiting for it; the test's
         * try-with-resources block calls this on pass or fail.
         */
        public void close() {
            for (int i = 0; i < processes.length; i++) {
                if (processes[i] != null) {
                    processes[i].destroy();
                }
            }
        }

        private static BlockingQueue collect(final Process p, final File log) {
            // Unbounded, so the reader never blocks while the test is not polling.
            final BlockingQueue queue = new LinkedBlockingQueue();
            Thread reader = new Thread() {
                public void run() {
                    try (PrintStream out = new PrintStream(new FileOutputStream(log), true, "UTF-8")) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                        // Every line is logged first, tagged or not; the loop ends when the
                        // child's output closes, and a read error ends the thread silently.
                        for (String line; (line = in.readLine()) != null;) {
                            out.println(line);
                            if (line.startsWith(TAG)) {
                                // The tag is stripped, so "phone> seated" is queued as "seated".
                                queue.add(line.substring(TAG.length()));
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            };
            // Daemon, so a reader still waiting on a child cannot keep the test JVM from exiting.
            reader.setDaemon(true);
            reader.start();
            return queue;
        }
    }
}
