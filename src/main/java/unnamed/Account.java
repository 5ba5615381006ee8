package unnamed;

import multime.MultiME;

/**
 * An account the entries belong to: its name (the JID logged in with), its domain, and its
 * state (5 while it is off).
 */
public final class Account {
    static {
        MultiME.classLoaded("Account");
    }

    public String name;
    public String domain;
    public byte state;

    public Account(String name) {
        this.name = name;
        // With no '@', indexOf gives -1 and the domain is the whole name.
        this.domain = name.substring(name.indexOf('@') + 1);
    }

    public final boolean isEnabled() {
        return state != 5;
    }

    /**
     * An address escaped into a gateway's JID (XEP-0106: "\40" for '@') back as it was.
     */
    public static String decode(String escaped) {
        // "\40" is replaced before "\5c". The other order would turn "\5c40" (a backslash, then
        // 40) into '@'.
        return StringUtils.replace(StringUtils.replace(escaped, "\\40", "@"), "\\5c", "\\");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Account");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
