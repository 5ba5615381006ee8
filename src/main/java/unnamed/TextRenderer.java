package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * The font the readers measure and draw with, at a size from Settings.fontSize (0 small,
 * 1 medium, 2 large). As the bitmap font of FontHolder it also draws text given in one-byte
 * windows-1251 codes (Encoder.encode).
 */
public final class TextRenderer {
    static {
        MultiME.classLoaded("TextRenderer");
    }

    private static final int[] SIZES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

    private Font font;
    public byte height;

    public TextRenderer() {
        setSize((byte) 0);
    }

    public final void setSize(byte size) {
        // A size outside 0..2 falls back to small.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, SIZES[size < 0 || size > 2 ? 0 : size]);
        height = (byte) font.getHeight();
    }

    public final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        g.setFont(font);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawString(Graphics g, int x, int y, String encoded, int color) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Windows-1251 codes 0xC0..0xFF are the Cyrillic letters U+0410..U+044F; adding 848
            // maps them, so 0xC0 becomes 0x410. Every other code is drawn as it is.
            if (chars[i] >= 0xC0 && chars[i] <= 0xFF) chars[i] += 848;
        }
        // Only the colour is set here; the other drawString sets the font.
        g.setColor(color);
        drawString(g, new String(chars), x, y);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("TextRenderer");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
