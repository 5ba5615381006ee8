package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * The title bar of a form.
 */
public final class ItemStore implements Paintable {
    static {
        MultiME.classLoaded("ItemStore");
    }

    public String text;

    public ItemStore(String text) {
        this.text = text;
    }

    public final void paint(Graphics g, int x, boolean accented) {
        Font font = FontFactory.getFont();
        g.setColor(ColorConstants.BAR_FOREGROUND);
        g.fillRect(0, 0, g.getClipWidth(), measureHeight());
        g.setColor(ColorConstants.background);
        g.setFont(font);
        g.drawString(text, x + 2, 1, Graphics.TOP | Graphics.LEFT);
    }

    public final int measureHeight() {
        return FontFactory.getFont().getHeight() + 2;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ItemStore");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
