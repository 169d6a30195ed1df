package com.valsaren.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import stub.GameServer;

/**
 * Test helper: starts a MIDlet headless in MicroEmulator inside this JVM, the way the README's
 * start command runs it, and reads or drives the screen it shows. The framework keeps its state in
 * statics, so one JVM holds one phone (surefire forks a JVM per test class).
 */
public final class Phone {
    private Phone() {
    }

    /** Starts the MIDlet and waits until it has set MainMidlet.instance. */
    public static void start(final String midletClass) throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
        for (int i = 0; i < 100 && MainMidlet.instance == null; i++) {
            Thread.sleep(100);
        }
    }

    /** Starts the stand-in game server in this JVM on 127.0.0.1:20000, where stubs/hosts points the phone. */
    public static void startServer() {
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
}
