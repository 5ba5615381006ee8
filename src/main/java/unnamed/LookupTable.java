package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * Base class holding an array of names that can be looked up by index.
 * Subclasses create entries from parsed data.
 *
 */
public abstract class LookupTable {
    public String[] items = null;

    static {
        MultiME.classLoaded("ib");
    }


    /**
     * Returns the index of the given entry, comparing against the lower-cased
     * names.
     *
     * @param entryName entry name
     * @return index of the entry, or -1 if not found
     */
    public final int indexOf(String entryName) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // Only the stored names are lower-cased, so entryName must already be lower-case
                // to match. A null entry in items throws.
                if (entryName.equals(items[i].toLowerCase()))
                    return i;
            }
        }
        return -1;
    }


    /**
     * Creates an entry from the given data.
     *
     * @param entries entry data to parse
     * @param entryCount number of entries to consume
     */
    public abstract Value createEntry(Vector entries, int entryCount);

    public static void staticClinitSuperClone() { MultiME.classLoaded("ib"); }
    public static void staticSuperCleaningRoutine() {}
}
