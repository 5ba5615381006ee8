package unnamed;

import multime.MultiME;

/**
 * An item of a list with an id, a type and mode, and two counts (kept one higher than they
 * are reported, 0 for none); its label is formatted from a text.
 */
public class BaseItem {
    static {
        MultiME.classLoaded("BaseItem");
    }

    public String id;
    public int itemType;
    public int itemMode;
    public int spareCount;
    public int freeCount;

    public BaseItem(String id) {
        this.id = id;
    }

    /**
     * The label shown for text: the text itself.
     */
    public final String formatLabel(String text) {
        // Gives text back unchanged, null included. Being final, it cannot be overridden.
        return text;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("BaseItem");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
