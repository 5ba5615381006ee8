package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something a screen lays out and draws: a form item or a block of rich text.
 */
public interface Paintable {
    /**
     * Draws at the graphics' origin; accented is true for the focused item.
     */
    void paint(Graphics g, int x, boolean accented);

    /**
     * The height, in pixels, that paint draws in. Screens stack items by it.
     */
    int measureHeight();
}
