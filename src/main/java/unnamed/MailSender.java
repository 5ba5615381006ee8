package unnamed;

import java.util.Vector;

import multime.MultiME;

/**
 * The address entries of the logged-in account, as its server keeps them (the roster): read
 * at login, kept current by the server's pushes, and changed by send.
 */
public final class MailSender implements IqHandler {
    static {
        MultiME.classLoaded("MailSender");
    }

    private static final String ROSTER = "jabber:iq:roster";
    /** An entry's type is the place of its subscription here, 4 while it is asked for */
    private static final String[] SUBSCRIPTIONS = {"both", "to", "from", "none"};
    /** The entries, in order */
    public final Vector entries = new Vector();
    /** The registry of the accounts */
    public final MailRegistry domains;
    /** The account whose entries these are */
    private Account owner;

    public MailSender(MailRegistry domains) {
        this.domains = domains;
    }

    /**
     * Asks the server of the account jid for its entries.
     */
    public final void load(String jid) {
        // The account is the address without its resource: "a@b/phone" gives "a@b".
        owner = domains.account(jid.indexOf('/') < 0 ? jid : jid.substring(0, jid.indexOf('/')));
        IqStanza get = new IqStanza(null, 1, "roster");
        get.addChild("query", ROSTER);
        AppContext.getInstance().service.send(get);
    }

    /**
     * Stores the entry for address, named name, on the server (in the group account, when
     * given) and, with ask, asks the other side to let it be seen.
     */
    public final void send(String address, String name, String account, boolean ask) {
        IqStanza set = new IqStanza(null, 0, "roster-set");
        Stanza item = set.addChild("query", ROSTER).addChild(new Stanza("item"));
        item.setAttribute("jid", address);
        // An empty name is treated like no name and sent as null.
        item.setAttribute("name", name == null || name.length() == 0 ? null : name);
        if (account != null) item.addChildText("group", account);
        XmppService service = AppContext.getInstance().service;
        service.send(set);
        // The subscribe presence is sent only after the roster set.
        if (ask) service.send(address, "subscribe", null);
    }

    public final int processIq(Stanza iq) {
        Stanza query = iq.getChild("query", ROSTER);
        if (query == null) return 0;
        // Children are read until getChild returns null.
        for (int i = 0; query.getChild(i) != null; i++) {
            Stanza item = query.getChild(i);
            String jid = item.getAttribute("jid");
            // Entries for this address are removed first, so a push replaces an entry instead of
            // adding one. The loop runs backwards so a removal skips nothing.
            for (int j = entries.size() - 1; j >= 0; j--) {
                if (((MailItem) entries.elementAt(j)).address.equals(jid)) entries.removeElementAt(j);
            }
            String subscription = item.getAttribute("subscription");
            // A removed item only deletes the entry.
            if ("remove".equals(subscription)) continue;
            // A missing or unknown subscription counts as "none", type 3.
            int type = 3;
            for (int k = 0; k < SUBSCRIPTIONS.length; k++) {
                if (SUBSCRIPTIONS[k].equals(subscription)) type = k;
            }
            // A pending request overrides the subscription and gives type 4.
            if ("subscribe".equals(item.getAttribute("ask"))) type = 4;
            MailItem entry = new MailItem(item.getAttribute("name"), jid, type, null);
            entry.owner = owner;
            // the group the form's "Other" account was kept as
            entry.label = item.getChildText("group");
            entry.destination.insert(entries, entry);
        }
        // A server push has type set and is answered with a result carrying the same id.
        if ("set".equals(iq.getType())) {
            AppContext.getInstance().service.send(new IqStanza(iq.getAttribute("from"), 2, iq.getAttribute("id")));
        }
        AppContext.getInstance().navigator.repaint();
        // Any roster query counts as taken, even one with no items.
        return 1;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MailSender");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
