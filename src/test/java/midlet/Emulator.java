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
 * closed, so the main menu shows.
 */
public final class Emulator {
    private static FakeDisplay display;
    /** The main menu that the start reached */
    public static MainMenu menu;

    public static synchronized FakeDisplay start() throws Exception {
        if (display == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                    "--propertiesjad", "unnamed.jad", "midlet.MainMidlet"});
            for (int i = 0; i < 100 && AppContext.getInstance().midlet == null; i++) {
                Thread.sleep(100);
            }
            display = new FakeDisplay(Display.getDisplay(AppContext.getInstance().midlet));
            // Holding '#' closes the splash.
            SplashCanvas splash = (SplashCanvas) waitFor(SplashCanvas.class);
            splash.keyPressed('#');
            splash.keyRepeated('#');
            menu = (MainMenu) waitFor(MainMenu.class);
        }
        return display;
    }

    /**
     * Chooses the command labelled label on d, as a user does from its menu.
     */
    public static void press(Displayable d, String label) throws Exception {
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        java.util.Vector all = (java.util.Vector) commands.invoke(d);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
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
        for (int i = 0; i < 100; i++) {
            Displayable current = display.getCurrent();
            if (type.isInstance(current)) return current;
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + type.getName() + ", current: " + display.getCurrent());
    }
}
