package unnamed;

import multime.MultiME;

/**
 * A boolean value of the script language; its literals are true and false.
 */
public final class BoolValue extends Value {
    static {
        MultiME.classLoaded("BoolValue");
    }

    public boolean value;

    public BoolValue(boolean value) {
        this.value = value;
    }

    /**
     * Any text other than true, in any case, gives false; this does not check that it is a
     * literal.
     */
    public BoolValue(String literal) {
        this(literal.equalsIgnoreCase("true"));
    }

    /**
     * The match ignores case, so TRUE and False are literals too.
     */
    public static boolean isLiteral(String text) {
        return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false");
    }

    public final String getText() {
        return value ? "true" : "false";
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("BoolValue");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
