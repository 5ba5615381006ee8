package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The one registry of address entries: the accounts they belong to, their entries (kept by
 * the sender, accounts) and the defaults the address form starts from.
 */
public final class MailRegistry {
    static {
        MultiME.classLoaded("MailRegistry");
    }

    private static MailRegistry instance;
    public final MailSender accounts = new MailSender(this);
    public final Settings defaults = Settings.getInstance();
    private final Vector accountList = new Vector();

    /**
     * Made on first use. staticSuperCleaningRoutine drops it, so the next call builds a fresh
     * registry.
     */
    public static MailRegistry getInstance() {
        if (instance == null) {
            instance = new MailRegistry();
        }
        return instance;
    }

    /**
     * The account named name, added when it is new.
     */
    public final Account account(String name) {
        // Linear search by exact name. Only a new name adds an account, so the list never holds a
        // name twice.
        for (int i = 0; i < accountList.size(); i++) {
            if (((Account) accountList.elementAt(i)).name.equals(name)) {
                return (Account) accountList.elementAt(i);
            }
        }
        Account account = new Account(name);
        accountList.addElement(account);
        return account;
    }

    /** The names of the accounts */
    public final Vector names() {
        Vector names = new Vector();
        for (int i = 0; i < accountList.size(); i++) {
            names.addElement(((Account) accountList.elementAt(i)).name);
        }
        return names;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MailRegistry");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
