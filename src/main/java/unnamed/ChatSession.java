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
    public int unread;

    public ChatSession(String jid, String name) {
        this.jid = jid;
        this.name = name;
    }

    public final String title() {
        return name != null && name.length() > 0 ? name : jid;
    }

    public final void addHistoryItem(LogEntry item) {
        history.addElement(item);
    }

    public final void paint(Graphics g, int x, boolean accented) {
        g.setFont(FontFactory.getDefaultFont());
        g.setColor(unread > 0 ? ColorConstants.highlightColor : ColorConstants.textColor);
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
