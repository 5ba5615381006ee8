package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Saves the stores attached to it: flush writes the stores of every manager made since the
 * last commit, commit closes that round.
 */
public final class SaveManager {
    static {
        MultiME.classLoaded("SaveManager");
    }

    /**
     * Every manager made since the last commit, in the order they were made.
     */
    private static Vector pending = new Vector();
    final Vector stores = new Vector();

    public SaveManager() {
        // A manager made after a commit belongs to the next round.
        pending.addElement(this);
    }

    public static void flush() {
        for (int i = 0; i < pending.size(); i++) {
            Vector stores = ((SaveManager) pending.elementAt(i)).stores;
            for (int j = 0; j < stores.size(); j++) {
                // A store that fails to save is skipped, and the others are still saved.
                try {
                    ((ItemStore) stores.elementAt(j)).save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void commit() {
        // Only drops the managers. Nothing is saved here.
        pending = new Vector();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("SaveManager");
    }

    public static void staticSuperCleaningRoutine() {
        pending = new Vector();
    }
}
