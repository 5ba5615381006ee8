package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Where sortable items go: kept in order, and the services of their addresses ranked in the
 * order they were first seen.
 */
public final class SortableDestination {
    static {
        MultiME.classLoaded("SortableDestination");
    }

    private static SortableDestination instance;
    private final Vector services = new Vector();

    public static SortableDestination getInstance() {
        if (instance == null) {
            instance = new SortableDestination();
        }
        return instance;
    }

    /**
     * Ranks start at 0 in first-seen order. An unseen service takes the next rank, and ranks never
     * change because nothing is removed.
     */
    public final int rankOf(String service) {
        if (!services.contains(service)) {
            services.addElement(service);
        }
        return services.indexOf(service);
    }

    /**
     * Puts item into items, before the first one that sorts after it.
     */
    public final void insert(Vector items, SortableItem item) {
        int i = 0;
        // Using <= 0 puts the item after those equal to it, so ties keep the order they were
        // inserted.
        while (i < items.size() && ((SortableItem) items.elementAt(i)).compareWith(item) <= 0) {
            i++;
        }
        items.insertElementAt(item, i);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("SortableDestination");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
