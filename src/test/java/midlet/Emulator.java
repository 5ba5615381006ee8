package midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;

import org.microemu.app.Headless;

import unnamed.AppContext;
import unnamed.MainMenu;
import unnamed.SplashCanvas;

/**
 * Starts the program once per test run, as a user does: MainMidlet in MicroEmulator without
 * a window, its classes on the test class path, record stores in memory; the splash is
 * closed and the login done, so the main menu shows.
 */
public final class Emulator {
    private static FakeDisplay display;
    /** The main menu that the start reached */
    public static MainMenu menu;

    public static synchronized FakeDisplay start() throws Exception {
        // Runs once per test run; later calls return the same display, and synchronized keeps two
        // tests from starting it twice.
        if (display == null) {
            // The program logs in to the local XMPP server.
            if (new ProcessBuilder("bash", "xmpp/start").inheritIO().start().waitFor() != 0) {
                throw new IllegalStateException("xmpp/start failed");
            }
            // The file system (file:///c/ and file:///e/) is kept under user.home.
            System.setProperty("user.home", new java.io.File("target/emulator-home").getAbsolutePath());
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                    "--impl", "org.microemu.cldc.file.FileSystem",
                    "--propertiesjad", "unnamed.jad", "midlet.MainMidlet"});
            // Waits up to 100 × 100 ms = 10 s for the midlet to appear.
            for (int i = 0; i < 100 && AppContext.getInstance().midlet == null; i++) {
                Thread.sleep(100);
            }
            display = new FakeDisplay(Display.getDisplay(AppContext.getInstance().midlet));
            // Holding '#' closes the splash.
            SplashCanvas splash = (SplashCanvas) waitFor(SplashCanvas.class);
            splash.keyPressed('#');
            // A press and then a repeat make the hold that closes the splash.
            splash.keyRepeated('#');
            // then the login, which ends on the main menu
            for (int i = 0; i < 100 && !AppContext.getInstance().service.isOnline(); i++) {
                Thread.sleep(50);
            }
            menu = (MainMenu) waitFor(MainMenu.class);
        }
        return display;
    }

    /**
     * Brings the main menu back, as the screens' Back commands do, and gives it.
     */
    public static MainMenu showMenu() throws Exception {
        display.setCurrent(menu);
        return (MainMenu) waitFor(MainMenu.class);
    }

    /**
     * Writes a file into the phone's file system, file:///c/name.
     */
    public static String putFile(String name, byte[] content) throws Exception {
        java.io.File file = new java.io.File(System.getProperty("user.home"), ".microemulator/filesystem/c/" + name);
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        out.write(content);
        out.close();
        return "file:///c/" + name;
    }

    /**
     * Selects the entry labelled entry of list, as a user does with the fire key.
     */
    public static void select(javax.microedition.lcdui.List list, String entry) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                ((CommandListener) list).commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /**
     * Chooses the command labelled label on d, as a user does from its menu.
     */
    public static void press(Displayable d, String label) throws Exception {
        // The commands and listener are read from Displayable by reflection.
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        java.util.Vector all = (java.util.Vector) commands.invoke(d);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            // The first command with that label wins.
            if (c.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(d)).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /**
     * Waits until the display shows an instance of type, and returns it.
     */
    public static Displayable waitFor(Class type) throws Exception {
        // Polls up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100; i++) {
            Displayable current = display.getCurrent();
            if (type.isInstance(current)) return current;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + type.getName() + ", current: " + display.getCurrent());
    }
}
