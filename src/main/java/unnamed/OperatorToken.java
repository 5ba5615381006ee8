package unnamed;

import multime.MultiME;

/**
 * An operator of the script language. Its type is its place in SYMBOLS, 0 for none:
 * + - * / > < = >= <= <> not(!) and(&) or(|) ( ).
 */
public final class OperatorToken {
    static {
        MultiME.classLoaded("OperatorToken");
    }

    private static final String[] SYMBOLS = {
        null, "+", "-", "*", "/", ">", "<", "=", ">=", "<=", "<>", "!", "&", "|", "(", ")"
    };

    public int type;

    /**
     * An unknown symbol leaves type at 0. The loop starts at 1 because SYMBOLS[0] is null.
     */
    public OperatorToken(String symbol) {
        for (int i = 1; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equals(symbol)) {
                type = i;
            }
        }
    }

    /** > < = >= <= <> */
    public final boolean isComparison() {
        // Types 5 to 10 are > < = >= <= <>. Reordering SYMBOLS changes these ranges and the one in
        // isLogical.
        return type >= 5 && type <= 10;
    }

    /** The operators whose result is a boolean: the comparisons, not, and, or. */
    public final boolean isLogical() {
        return type >= 5 && type <= 13;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("OperatorToken");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
