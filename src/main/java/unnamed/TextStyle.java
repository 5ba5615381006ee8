package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import multime.MultiME;

/**
 * Icons cut from one sprite image of rows x columns frames of equal size.
 */
public final class TextStyle {
    static {
        MultiME.classLoaded("TextStyle");
    }

    private final Image sprite;
    private final int columns;
    public int frameHeight;
    public int frameWidth;

    public TextStyle(Image sprite, int rows, int columns) {
        this.sprite = sprite;
        this.columns = columns;
        // Integer division: pixels that do not fill a whole frame at the right and bottom are
        // never drawn. rows and columns must not be zero.
        frameWidth = sprite.getWidth() / columns;
        frameHeight = sprite.getHeight() / rows;
    }

    /**
     * Draws frame number frame (counted row by row) with its top left corner at x, y.
     */
    public final void draw(Graphics g, Integer frame, int x, int y) {
        int n = frame.intValue();
        // With 3 columns, frame 7 is row 2, column 1: x = frameWidth, y = 2 * frameHeight.
        g.drawRegion(sprite, n % columns * frameWidth, n / columns * frameHeight, frameWidth,
                frameHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("TextStyle");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
