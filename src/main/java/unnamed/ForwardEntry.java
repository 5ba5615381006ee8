package unnamed;

import multime.MultiME;

/**
 * An entry that stands for another address, kept escaped in original.
 */
public final class ForwardEntry extends MailItem {
    static {
        MultiME.classLoaded("ForwardEntry");
    }

    public String original;

    /**
     * Does the same as the static block and reports this class as loaded to MultiME again.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ForwardEntry");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
