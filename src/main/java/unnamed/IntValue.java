package unnamed;

import multime.MultiME;

/**
 * An integer value of the script language.
 */
public final class IntValue extends Value {
    static {
        MultiME.classLoaded("IntValue");
    }

    public int value;

    public IntValue(int value) {
        this.value = value;
    }

    /**
     * Integer.parseInt throws NumberFormatException for a literal that is not a decimal int or
     * does not fit one.
     */
    public IntValue(String literal) {
        this(Integer.parseInt(literal));
    }

    public final String getText() {
        return String.valueOf(value);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("IntValue");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
