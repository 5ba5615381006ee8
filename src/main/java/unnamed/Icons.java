package unnamed;

import multime.MultiME;

/**
 * Marks shown in title bars.
 */
public final class Icons {
    static {
        MultiME.classLoaded("Icons");
    }

    /** An encrypted chat */
    public static final Object lockIcon = "[#]";

    /**
     * Repeats the static block's call and reports the class as loaded once more.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Icons");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
