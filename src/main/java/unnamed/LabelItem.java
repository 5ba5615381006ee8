package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * A line of text in a form.
 */
public final class LabelItem implements Paintable {
    static {
        MultiME.classLoaded("LabelItem");
    }

    public String text;

    public LabelItem(String text) {
        this.text = text;
    }

    public final void paint(Graphics g, int x, boolean accented) {
        g.setColor(ColorConstants.textColor);
        g.setFont(FontFactory.getDefaultFont());
        // Drawn at y 1 while measureHeight is one font height plus 2, which leaves a pixel above
        // and below.
        g.drawString(text, x + 2, 1, Graphics.TOP | Graphics.LEFT);
    }

    public final int measureHeight() {
        return FontFactory.getDefaultFont().getHeight() + 2;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("LabelItem");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
