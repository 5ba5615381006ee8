package unnamed;

import javax.microedition.midlet.MIDlet;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The program's shared objects.
 */
public final class AppContext {
    static {
        MultiME.classLoaded("AppContext");
    }

    private static AppContext instance;

    public MIDlet midlet;
    public FakeDisplay display;
    /** The program's main list screen */
    public ScreenBase navigator;
    /** The XMPP connection */
    public XmppService service;
    public ChatList chatList;
    /** The JID logged in with */
    public String currentUser;

    /**
     * Made on first use. There is no locking, so the first call must not race another thread.
     */
    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("AppContext");
    }

    public static void staticSuperCleaningRoutine() {
        // Dropping the instance makes the next getInstance build a fresh, empty context.
        instance = null;
    }
}
