package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A chat with one address: its name, history and state, drawn as a line of the chat list.
 */
public class ChatSession implements Paintable {
    static {
        MultiME.classLoaded("ChatSession");
    }

    public String jid;
    public String name;
    /** Shown in the chat list */
    public boolean active;
    /** 4 for a conference, whose messages come back from the room */
    public int type;
    public Vector history = new Vector();
    /** Older items set aside by moveTo, which the service pages back in */
    public Vector older = new Vector();
    public int unread;
    /** A message begun and not yet sent */
    public String draft;
    /** Items from this index on page older ones in when selected */
    public int offset;
    /** Set for an encrypted chat */
    public Object secured;
    /** 4 once a conference is joined */
    public int mode;

    public ChatSession(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    public final String title() {
        // An empty name counts as none.
        return name != null && name.length() > 0 ? name : jid;
    }

    public final void addHistoryItem(LogEntry item) {
        history.addElement(item);
    }

    /**
     * Sets the first count items aside, so the history starts after them.
     */
    public final void moveTo(int count) {
        // This stops when the history runs out, so a count beyond its size empties it. Zero or
        // less does nothing.
        for (int i = 0; i < count && !history.isEmpty(); i++) {
            // The oldest item goes first, so older keeps the history's order.
            older.addElement(history.elementAt(0));
            history.removeElementAt(0);
        }
    }

    public final void clearMessages() {
        history.removeAllElements();
        older.removeAllElements();
    }

    /**
     * Shows the whole history again, the items set aside first.
     */
    public final void reloadHistory() {
        // Walking backwards while inserting at 0 keeps the order. For example, older [a, b] and
        // history [c] give [a, b, c].
        for (int i = older.size() - 1; i >= 0; i--) {
            history.insertElementAt(older.elementAt(i), 0);
        }
        older.removeAllElements();
    }

    public final void paint(Graphics g, int x, boolean accented) {
        g.setFont(FontFactory.getDefaultFont());
        g.setColor(unread > 0 ? ColorConstants.highlightColor : ColorConstants.textColor);
        // Unread chats show their count, e.g. "Bob (3)".
        g.drawString(unread > 0 ? title() + " (" + unread + ")" : title(), x + 2, 1,
                Graphics.TOP | Graphics.LEFT);
    }

    public final int measureHeight() {
        return FontFactory.getDefaultFont().getHeight() + 2;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ChatSession");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
