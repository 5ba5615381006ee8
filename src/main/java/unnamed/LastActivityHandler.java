package unnamed;

import multime.MultiME;

/**
 * Handles jabber:iq:last (last activity) IQ stanzas.
 *
 */
public final class LastActivityHandler implements IqHandler {
    static {
        MultiME.classLoaded("i");
    }

    public final int processIq(Stanza stanza) {
        // A return of 0 means the stanza was not handled here, 1 means it was.
        if (!(stanza instanceof IqStanza)) return 0;
        String type = stanza.getType();
        String address = stanza.getAttribute("from");
        ChatList registry = AppContext.getInstance().chatList;
        if (type.equals("get")) {
            Stanza child;
            if ((child = stanza.getChild("query", "jabber:iq:last")) == null) return 0;
            registry.getOrCreate(address, true);
            // Seconds elapsed since registry.requestTime, e.g. 90500 ms gives 90.
            long connectionDuration = (TimeUtil.now() - registry.requestTime) / 1000L;
            IqStanza reply = new IqStanza(address, 2, stanza.getAttribute("id"));
            reply.setQuery(child);
            child.setAttribute("seconds", String.valueOf(connectionDuration));
            registry.connection.send(reply);
            // Optionally records that someone asked for our activity, as an unread history item.
            if (Settings.getInstance().showActivity) {
                address = stanza.getAttribute("from");
                LogEntry item = new LogEntry(10, address, Messages.presenceTitle, address);
                item.severe = true;
                ChatSession session = AppContext.getInstance().chatList.getOrCreate(address, false);
                AppContext.getInstance().chatList.addItem(session, item);
            }
            return 1;
        } else if (stanza.getAttribute("id").equals("getlast")) {
            String infoMessage = null;
            if (type.equals("error")) {
                infoMessage = "error";
                // The loading flag is cleared on both error and result, even when the result has
                // no query element.
                registry.loading = false;
            } else if (type.equals("result")) {
                Stanza child;
                if ((child = stanza.getChildElement("query")) != null)
                    infoMessage = formatLastSeen(child);
                registry.loading = false;
            } else return 0;
            if (infoMessage != null) {
                String title = Messages.lastSeenOnline;
                // A JID with a resource gets a different title.
                if (address.indexOf("/") > -1) {
                    title = Messages.lastSeenResource;
                }
                // Any text inside the query is shown in parentheses after the duration.
                String label = stanza.getChildText("query").length() != 0 ?
                        " (" + stanza.getChildText("query") + ")" : "";
                LogEntry item = new LogEntry(10, address, title, infoMessage + label);
                registry.addItem(registry.getOrCreate(address, false), item);
                registry.refresh();
                return 1;
            }
        }
        return 0;
    }

    /**
     * Creates an IQ get stanza requesting last-activity information for the
     * given address.
     *
     * @param jid full JID to query
     * @return last-activity IQ request stanza
     */
    public static Stanza createGetRequest(String jid) {
        // The id "getlast" is the one processIq checks when it matches the response.
        IqStanza iq = new IqStanza(jid, 1, "getlast");
        iq.addChild("query", "jabber:iq:last");
        return iq;
    }


    /**
     * Formats a last-activity query element into a human-readable duration
     * string.
     *
     * @param queryStanza IQ query element with last-activity namespace
     * @return formatted duration, or an empty string if no seconds are given
     */
    private static String formatLastSeen(Stanza queryStanza) {
        // Returns a fixed message, not a duration, when the namespace is wrong.
        if (!queryStanza.hasNamespace("jabber:iq:last")) return "unknown last namespace";
        String secondsAttribute = queryStanza.getAttribute("seconds");
        String durationText = "";
        if (secondsAttribute != null) {
            try {
                durationText = TimeUtil.formatDuration(Integer.parseInt(secondsAttribute));
            } catch (NumberFormatException e) {
                // a seconds value that is no number, or too large, gives no duration
            }
        }
        return durationText;
    }

    public static void staticClinitSuperClone() { MultiME.classLoaded("i"); }
    public static void staticSuperCleaningRoutine() {}
}
