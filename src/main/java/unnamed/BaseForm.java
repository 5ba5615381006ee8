package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * A form of items under a title bar, drawn on a canvas. Up and down move the focus, fire
 * edits the focused field. A status message, when set, shows on the bottom line.
 */
public class BaseForm extends Canvas {
    static {
        MultiME.classLoaded("BaseForm");
    }

    public FakeDisplay display;
    public Displayable previous;
    public ItemStore title;
    public FormStateListener stateListener;
    public int statusKind;
    public String statusMessage;
    private final Vector items = new Vector();
    private int selected;

    public BaseForm() {
    }

    public BaseForm(String title) {
        // Only this constructor makes a title bar; without one, paintTitle returns 0 and items
        // start at the top.
        this.title = new ItemStore(title);
    }

    public final void show(FakeDisplay display) {
        display.setCurrent(this);
    }

    /**
     * Adds item at the end; gives its index.
     */
    public final int append(Paintable item) {
        items.addElement(item);
        repaint();
        // The index holds only until something is inserted before it.
        return items.size() - 1;
    }

    /**
     * selected is not adjusted, so an insert at or before it moves the focus to another item.
     */
    public final void append(int index, Paintable item) {
        items.insertElementAt(item, index);
        repaint();
    }

    public final void setItemAt(int index, Paintable item) {
        // Unlike append, this does not repaint; call refresh to show the change.
        items.setElementAt(item, index);
    }

    public void refresh() {
        repaint();
    }

    /**
     * Clears the screen and draws bar as its title bar; gives the height of the bar.
     */
    protected final int paintTitle(Graphics g, ItemStore bar) {
        int width = getWidth();
        // Widens the clip to the whole canvas, so the clear covers all of it.
        g.setClip(0, 0, width, getHeight());
        g.setColor(ColorConstants.background);
        g.fillRect(0, 0, width, getHeight());
        if (bar == null) return 0;
        g.setClip(0, 0, width, bar.measureHeight());
        g.setColor(ColorConstants.selectionColor);
        g.fillRect(0, 0, width, bar.measureHeight());
        g.setColor(ColorConstants.textColor);
        bar.paint(g, 0, false);
        return bar.measureHeight();
    }

    /**
     * Draws text, when there is one, on the bottom line; gives where the line starts.
     */
    protected final int paintStatus(Graphics g, String text) {
        int height = getHeight();
        // With no text, the whole height below the title stays for the items.
        if (text == null) return height;
        LabelItem status = new LabelItem(text);
        int bottom = height - status.measureHeight();
        g.setClip(0, bottom, getWidth(), height - bottom);
        g.translate(0, bottom);
        status.paint(g, 0, false);
        g.translate(0, -bottom);
        return bottom;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int top = paintTitle(g, title);
        int bottom = paintStatus(g, statusKind != 0 ? statusMessage : null);
        // Scrolls so that the focused item ends inside the screen.
        int y = top;
        // Sums the heights up to and including the focused item, so y is where that item ends.
        for (int i = 0; i <= selected && i < items.size(); i++) {
            y += ((Paintable) items.elementAt(i)).measureHeight();
        }
        // E.g. top 20, bottom 160 and a focused item ending at 200 shift everything up by 40, so
        // drawing starts at -20.
        y = top - Math.max(0, y - bottom);
        for (int i = 0; i < items.size(); i++) {
            Paintable item = (Paintable) items.elementAt(i);
            if (item == null) continue;
            int h = item.measureHeight();
            // Only items overlapping the band between the title and the status are drawn, and the
            // clip keeps parts of them off both bars.
            if (y + h > top && y < bottom) {
                g.setClip(0, Math.max(y, top), width, Math.min(y + h, bottom) - Math.max(y, top));
                g.translate(0, y);
                if (i == selected) {
                    g.setColor(ColorConstants.selectionColor);
                    g.fillRect(0, 0, width, h);
                }
                item.paint(g, 0, i == selected);
                // Undoes the translation, so y stays measured from the top of the canvas.
                g.translate(0, -y);
            }
            y += h;
        }
    }

    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    /**
     * The game action of keyCode, 0 for none.
     */
    protected final int actionOf(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public void __keyPressed(int keyCode) {
        int action = actionOf(keyCode);
        if (action == UP && selected > 0) {
            selected--;
        } else if (action == DOWN && selected < items.size() - 1) {
            selected++;
        } else if (action == FIRE && selected < items.size()) {
            Object item = items.elementAt(selected);
            if (item instanceof InputField) {
                ((InputField) item).edit(this);
            } else if (item instanceof ChoiceList) {
                ((ChoiceList) item).fire();
                if (stateListener != null) stateListener.onStateChanged((ChoiceList) item);
            }
        }
        repaint();
    }

    public void __keyRepeated(int keyCode) {
        // A held key acts as repeated presses, FIRE included.
        __keyPressed(keyCode);
    }

    public void __keyReleased(int keyCode) {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("BaseForm");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
