package unnamed;

/**
 * Work under way on an entry's items, released when they are removed.
 */
public interface EntryJob {
    /**
     * Called once the entry's items are removed.
     */
    void release();
}
