package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * A list canvas: a title bar (list) over the items, one of them selected. Up and down move
 * the selection; other keys go to handleCommandKey. In displayMode 5 the bottom line shows
 * statusText. A subclass may list items of its own (getCount, getItem): entries then keeps
 * what is drawn for them. An EXIT command returns to the previous screen.
 */
public class ScreenBase extends BaseForm implements CommandListener {
    static {
        MultiME.classLoaded("ScreenBase");
    }

    public ItemStore list;
    public Vector entries = new Vector();
    public int selectedIndex;
    public int displayMode;
    public int savedDisplayMode;
    public String statusText;
    /** The key code of the select (fire) key */
    public int selectKey;

    public ScreenBase(FakeDisplay display) {
        this.display = display;
        // Element 0 of list is the title, which setHeader replaces and reload keeps.
        list = new ItemStore("");
        selectKey = getKeyCode(FIRE);
    }

    public final ItemStore getItems() {
        return list;
    }

    /**
     * By default the screen lists its own entries. A subclass overrides both this and getCount.
     */
    public Object getItem(int index) {
        return entries.elementAt(index);
    }

    /**
     * What is drawn for item index: the item itself, or a list item of its entry.
     */
    private Paintable entryAt(int index) {
        // Fills entries in order up to index, asking getItem for entries.size() each time. Items
        // that are not Paintable must be LogEntry objects and are wrapped in a ListItem.
        while (entries.size() <= index) {
            Object item = getItem(entries.size());
            entries.addElement(item instanceof Paintable ? item : new ListItem((LogEntry) item, this, true));
        }
        return (Paintable) entries.elementAt(index);
    }

    /** Called before the title bar is drawn */
    public void refreshList() {
    }

    /** Called when the selection moves to index */
    public void selectItem(int index) {
    }

    /** Called with the keys that do not move the selection */
    public void handleCommandKey(int keyCode) {
    }

    public void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        if (c.getCommandType() == Command.EXIT) {
            display.setCurrent(previous);
        }
    }

    public final void jumpToStart() {
        showScreen(0);
    }

    public final void jumpToEnd() {
        showScreen(getCount() - 1);
    }

    public final void redraw() {
        repaint();
    }

    /** Draws the items anew */
    public final void refreshDisplay() {
        // entryAt builds the cleared entries again from getItem.
        entries.removeAllElements();
        showScreen(selectedIndex);
    }

    public final void setHeader(String title) {
        list.setElementAt(title, 0);
    }

    public int getCount() {
        return entries.size();
    }

    /**
     * Selects entry index, kept within the list, and shows it.
     */
    public final void showScreen(int index) {
        // An empty list gives max(0, -1), which is 0.
        selectedIndex = Math.max(0, Math.min(index, getCount() - 1));
        repaint();
    }

    /**
     * Reads the title bar again from its store.
     */
    public final void reload() {
        Object title = list.elementAt(0);
        // The title is kept while the rest is read again.
        list.removeAllElements();
        list.addElement(title);
        list.load();
        repaint();
    }

    protected synchronized void paint(Graphics g) {
        int width = getWidth();
        refreshList();
        int top = paintTitle(g, list);
        int bottom = paintStatus(g, displayMode == 5 ? statusText : null);
        // Entries from the selected one up, then as many below as fit.
        int y = top;
        // y becomes where the selected entry would start if drawing began at the first entry.
        for (int i = 0; i < getCount() && i < selectedIndex; i++) {
            y += entryAt(i).measureHeight();
        }
        int first = 0;
        // Drops entries from the top until the selected entry fits. For example, with top 20,
        // bottom 200, rows 30 high and selection 7: y goes 230, 200, 170, so first is 2 and entry
        // 7 ends exactly at 200.
        while (first < selectedIndex && y + entryAt(selectedIndex).measureHeight() > bottom) {
            y -= entryAt(first++).measureHeight();
        }
        y = top;
        for (int i = first; i < getCount() && y < bottom; i++) {
            Paintable entry = entryAt(i);
            int h = entry.measureHeight();
            // The clip keeps a partly fitting last entry off the status line.
            g.setClip(0, y, width, Math.min(h, bottom - y));
            if (i == selectedIndex) {
                g.setColor(ColorConstants.selectionColor);
                g.fillRect(0, y, width, h);
            }
            // Items paint at their own origin, so the graphics move to y and back.
            g.translate(0, y);
            entry.paint(g, 0, i == selectedIndex);
            g.translate(0, -y);
            y += h;
        }
    }

    public void __keyPressed(int keyCode) {
        int action = actionOf(keyCode);
        // Up on the first entry, or down on the last, does nothing and does not reach
        // handleCommandKey.
        if (action == UP && selectedIndex > 0) {
            select(selectedIndex - 1);
        } else if (action == DOWN && selectedIndex < getCount() - 1) {
            select(selectedIndex + 1);
        } else if (action != UP && action != DOWN) {
            handleCommandKey(keyCode);
        }
        repaint();
    }

    /**
     * Moves the selection to index; items that selectItem pages in before it keep it on its
     * item, and are drawn anew.
     */
    private void select(int index) {
        int count = getCount();
        // selectedIndex is set before selectItem, so the subclass sees the new index.
        selectItem(selectedIndex = index);
        if (getCount() != count) {
            // If selectItem pages in 10 items before the current ones, index 5 becomes 15, which
            // is the same item. Entries are cleared because their indexes shifted.
            selectedIndex += getCount() - count;
            entries.removeAllElements();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ScreenBase");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
