package unnamed;

/**
 * Handles the iq stanzas it knows: processIq gives 1 when it took the stanza, 0 otherwise.
 */
public interface IqHandler {
    /**
     * Return 0, not an error, for a stanza this handler does not recognise.
     */
    int processIq(Stanza iq);
}
