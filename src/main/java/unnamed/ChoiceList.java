package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.ItemCommandListener;

import multime.MultiME;

/**
 * A labelled choice of a form, of type Choice.POPUP (one selected; fire selects the next) or
 * Choice.MULTIPLE (fire switches the entries in turn), each entry drawn with the checkbox
 * sprite of CheckboxImages, a selected one in the highlight colour.
 */
public final class ChoiceList implements Paintable {
    static {
        MultiME.classLoaded("ChoiceList");
    }

    public String label;
    private final int type;
    private final Vector items = new Vector();
    private final Vector selected = new Vector();
    private int cursor;

    public ChoiceList(String label, int type) {
        this.label = label;
        this.type = type;
    }

    /**
     * Adds an entry; listener is told the commands of the entry (none so far).
     */
    public final int append(String text, ItemCommandListener listener) {
        items.addElement(text);
        // The first entry of a popup starts selected, so a non-empty popup has one selected.
        // Entries of a multiple choice start off.
        selected.addElement(type == Choice.POPUP && items.size() == 1 ? Boolean.TRUE : Boolean.FALSE);
        return items.size() - 1;
    }

    public final int size() {
        return items.size();
    }

    public final String getItem(int index) {
        return (String) items.elementAt(index);
    }

    public final int getSelectedIndex() {
        // Gives -1 when none is selected.
        return selected.indexOf(Boolean.TRUE);
    }

    public final void setSelected(int index, boolean on) {
        // A popup clears all entries first, so at most one is on. Turning one off there leaves
        // none selected.
        if (type == Choice.POPUP) {
            for (int i = 0; i < selected.size(); i++) selected.setElementAt(Boolean.FALSE, i);
        }
        selected.setElementAt(on ? Boolean.TRUE : Boolean.FALSE, index);
    }

    /**
     * Sets flags[i] to whether entry i is selected; gives how many are.
     */
    public final int getFlags(boolean[] flags) {
        int count = 0;
        // This stops at the shorter of entries and flags. Flags past the entries are left as they
        // were.
        for (int i = 0; i < selected.size() && i < flags.length; i++) {
            // Comparing by identity works because only Boolean.TRUE and Boolean.FALSE are ever
            // stored.
            flags[i] = selected.elementAt(i) == Boolean.TRUE;
            if (flags[i]) count++;
        }
        return count;
    }

    /**
     * What the fire key does on it.
     */
    public final void fire() {
        if (items.isEmpty()) return;
        if (type == Choice.POPUP) {
            // The next entry wraps around. With 3 entries, 2 goes to 0, and none selected (-1)
            // goes to 0.
            setSelected((getSelectedIndex() + 1) % items.size(), true);
        } else {
            // This switches the entry under the cursor, then moves the cursor on, so repeated
            // fires walk the entries.
            setSelected(cursor, selected.elementAt(cursor) != Boolean.TRUE);
            cursor = (cursor + 1) % items.size();
        }
    }

    public final void paint(Graphics g, int x, boolean accented) {
        Font font = FontFactory.getDefaultFont();
        TextStyle sprite = CheckboxImages.getInstance().checkboxSprite;
        g.setFont(font);
        g.setColor(ColorConstants.textColor);
        g.drawString(label, x + 2, 1, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < items.size(); i++) {
            // Row 0 holds the label, and each row is the font height plus 1. With height 12, entry
            // 0 is at 14 and entry 1 at 27.
            int y = (i + 1) * (font.getHeight() + 1) + 1;
            boolean on = selected.elementAt(i) == Boolean.TRUE;
            if (sprite != null) sprite.draw(g, new Integer(on ? 1 : 0), x + 4, y);
            g.setColor(on ? ColorConstants.highlightColor : ColorConstants.textColor);
            g.drawString(getItem(i), x + 6 + (sprite == null ? 0 : sprite.frameWidth), y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int measureHeight() {
        // Must match paint: the label row plus one row per entry, and 2 more.
        return (items.size() + 1) * (FontFactory.getDefaultFont().getHeight() + 1) + 2;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ChoiceList");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
