package unnamed;

/**
 * A screen that shows a list, told to show it again when it has changed.
 */
public interface ListDisplay {
    /**
     * Called after the list's data has changed; the screen redraws from it.
     */
    void refresh();
}
