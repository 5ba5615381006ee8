package unnamed;

import multime.MultiME;

/**
 * Where the scripts' output and errors go: MultiME.out.
 */
public final class Console {
    static {
        MultiME.classLoaded("Console");
    }

    private static Console instance;

    /**
     * Created on first use; all callers share one instance.
     */
    public static Console getInstance() {
        if (instance == null) {
            instance = new Console();
        }
        return instance;
    }

    /**
     * Prints one line; the interpreters report their errors at level 1.
     */
    public final void print(String text, int level) {
        // Each call prints its own line to MultiME.out.
        MultiME.out.println(text);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Console");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
