package unnamed;

/**
 * Told when an item of a form has changed its value.
 */
public interface FormStateListener {
    /**
     * Called after the item holds its new value, so item already shows it.
     */
    void onStateChanged(Paintable item);
}
