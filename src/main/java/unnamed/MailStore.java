package unnamed;

import multime.MultiME;

/**
 * The state of the address entries: dirty once an entry has changed.
 */
public final class MailStore {
    static {
        MultiME.classLoaded("MailStore");
    }

    /**
     * Static, so one flag is shared by all entries.
     */
    public static boolean dirty;

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MailStore");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
