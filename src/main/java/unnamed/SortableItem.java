package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * An entry of a sorted list, drawn as its text in the colour of its level.
 */
public abstract class SortableItem implements Paintable {
    static {
        MultiME.classLoaded("SortableItem");
    }

    /** The list the item sorts into */
    public final SortableDestination destination;

    public SortableItem(SortableDestination destination) {
        this.destination = destination;
    }

    /**
     * Below 0 when this item comes before other, above 0 after it.
     */
    public abstract int compareWith(SortableItem other);

    public abstract int levelValue();

    public final void paint(Graphics g, int x, boolean accented) {
        g.setFont(FontFactory.getDefaultFont());
        // levelValue is used directly as the 0xRRGGBB colour.
        g.setColor(levelValue());
        // Drawn 2 pixels in and 1 pixel down, inside the margin that measureHeight adds.
        g.drawString(toString(), x + 2, 1, Graphics.TOP | Graphics.LEFT);
    }

    public final int measureHeight() {
        // Font height plus 1 pixel above and 1 below.
        return FontFactory.getDefaultFont().getHeight() + 2;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("SortableItem");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
