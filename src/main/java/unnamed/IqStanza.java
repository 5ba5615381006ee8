package unnamed;

import multime.MultiME;

/**
 * An iq stanza; its type is given by number: 0 set, 1 get, 2 result, 3 error.
 */
public final class IqStanza extends Stanza {
    static {
        MultiME.classLoaded("IqStanza");
    }

    /**
     * The type number indexes this array, so a number outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TYPES = {"set", "get", "result", "error"};

    /**
     * Makes an iq without attributes.
     */
    IqStanza() {
        super("iq");
    }

    public IqStanza(String to, int type, String id) {
        super("iq");
        setAttribute("to", to);
        setAttribute("type", TYPES[type]);
        setAttribute("id", id);
    }

    public final void setQuery(Stanza query) {
        addChild(query);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("IqStanza");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
