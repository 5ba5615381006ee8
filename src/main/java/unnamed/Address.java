package unnamed;

import multime.MultiME;

/**
 * An address (a JID) split into its text (without the resource), its service (the first part
 * of the domain, which names a gateway's service) and its suffix ("/resource", or "").
 */
public final class Address {
    static {
        MultiME.classLoaded("Address");
    }

    private final String text;
    private final String service;
    public final String suffix;

    public Address(String address) {
        int slash = address.indexOf('/');
        text = slash < 0 ? address : address.substring(0, slash);
        // The suffix keeps its '/', so text followed by suffix gives the address back.
        suffix = slash < 0 ? "" : address.substring(slash);
        String domain = text.substring(text.indexOf('@') + 1);
        service = domain.indexOf('.') < 0 ? domain : domain.substring(0, domain.indexOf('.'));
    }

    public final String getText() {
        return text;
    }

    public final String getService() {
        return service;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Address");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
