package unnamed;

import multime.MultiME;

/**
 * A value of the script language.
 */
public abstract class Value {
    static {
        MultiME.classLoaded("Value");
    }

    /**
     * The value as the script shows it; each kind of value gives its own.
     */
    public abstract String getText();

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Value");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
