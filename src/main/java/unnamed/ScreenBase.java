package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * A list canvas: a title bar (list) over the entries, one of them selected. Up and down move
 * the selection; in displayMode 5 the bottom line shows statusText.
 */
public class ScreenBase extends BaseForm {
    static {
        MultiME.classLoaded("ScreenBase");
    }

    public ItemStore list;
    public Vector entries = new Vector();
    public int selectedIndex;
    public int displayMode;
    public String statusText;

    public ScreenBase(FakeDisplay display) {
        this.display = display;
        list = new ItemStore("");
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
        selectedIndex = Math.max(0, Math.min(index, getCount() - 1));
        repaint();
    }

    /**
     * Reads the title bar again from its store.
     */
    public final void reload() {
        Object title = list.elementAt(0);
        list.removeAllElements();
        list.addElement(title);
        list.load();
        repaint();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(ColorConstants.background);
        g.fillRect(0, 0, width, height);
        int top = list.measureHeight();
        g.setColor(ColorConstants.selectionColor);
        g.fillRect(0, 0, width, top);
        g.setColor(ColorConstants.textColor);
        list.paint(g, 0, false);
        int bottom = height;
        if (displayMode == 5 && statusText != null) {
            bottom -= FontFactory.getDefaultFont().getHeight();
            g.setColor(ColorConstants.textColor);
            g.setFont(FontFactory.getDefaultFont());
            g.drawString(statusText, 2, bottom, Graphics.TOP | Graphics.LEFT);
        }
        // Entries from the selected one up, then as many below as fit.
        int y = top;
        for (int i = 0; i < entries.size() && i < selectedIndex; i++) {
            y += ((Paintable) entries.elementAt(i)).measureHeight();
        }
        int first = 0;
        while (first < selectedIndex && y + ((Paintable) entries.elementAt(selectedIndex)).measureHeight() > bottom) {
            y -= ((Paintable) entries.elementAt(first++)).measureHeight();
        }
        y = top;
        for (int i = first; i < entries.size() && y < bottom; i++) {
            Paintable entry = (Paintable) entries.elementAt(i);
            int h = entry.measureHeight();
            g.setClip(0, y, width, Math.min(h, bottom - y));
            if (i == selectedIndex) {
                g.setColor(ColorConstants.selectionColor);
                g.fillRect(0, y, width, h);
            }
            g.translate(0, y);
            entry.paint(g, 0, i == selectedIndex);
            g.translate(0, -y);
            y += h;
        }
    }

    public void __keyPressed(int keyCode) {
        int action = actionOf(keyCode);
        if (action == UP && selectedIndex > 0) {
            selectedIndex--;
        } else if (action == DOWN && selectedIndex < entries.size() - 1) {
            selectedIndex++;
        }
        repaint();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ScreenBase");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
