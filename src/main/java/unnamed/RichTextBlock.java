package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import midlet.FontHolder;

import multime.MultiME;

/**
 * Rich text block class. Contains an array of strings and commands intermixed.
 */
public class RichTextBlock extends Vector implements Paintable {

    /**
     * Text style object.
     */
    private TextStyle style;

    /**
     * Screen font.
     */
    public Font font = FontFactory.getDefaultFont();

    /**
     * Default element background color.
     */
    private int backgroundColor = ColorConstants.backgroundColor;

    /**
     * Default element text color.
     */
    public int defaultColor = ColorConstants.textColor;

    /**
     * Cached width of the block. Flushed when the block changes.
     */
    private int cachedWidth;

    /**
     * Cached height of the block. Flushed when the block changes.
     */
    private int cachedHeight;

    static {
        MultiME.classLoaded("ku");
    }

    /**
     * Creates the default block.
     */
    public RichTextBlock() {
    }

    /**
     * Block with a reference to a text style.
     * @param style Text style object.
     */
    public RichTextBlock(TextStyle style) {
        this();
        this.style = style;
    }

    /**
     * Icon height of the style, used to center icons vertically.
     * @return Height in pixels, 0 without a style.
     */
    private int getIconHeight() {
        if(style == null) return 0;
        return style.frameHeight;
    }

    /**
     * Icon width of the style, used as icon width and height.
     * @return Width in pixels, 0 without a style.
     */
    private int getIconWidth() {
        if(style == null) return 0;
        return style.frameWidth;
    }

    /**
     * Width of a string in the font that draws it, the bitmap font or the screen font.
     */
    private int textWidth(String s) {
        return !Settings.getInstance().useBitmapFont ? font.stringWidth(s) : FontHolder.fnt.stringWidth(s);
    }

    /**
     * Returns default text color for this block.
     * @return Color integer.
     */
    public final int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Returns background color for this block.
     * @return Color integer.
     */
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Draw the content of this block on a graphics object.
     * @param g Graphics object for drawing.
     * @param x Ignored.
     * @param accented Ignored.
     */
    public final void paint(Graphics g, int x, boolean accented) {
        int xpos = 0;
        int width = 0;
        boolean alignRight = false;
        boolean underline = false;
        boolean highlight = false;

        // Icons are centred vertically, so a block 20 high with icons 12 high puts them at y 4.
        int ypos = measureHeight() - this.getIconHeight() >> 1;
        // Text is centred on the taller of its elements, e.g. height 20 with a 14-pixel font gives
        // ytext 3.
        int ytext = (measureHeight() - (!Settings.getInstance().useBitmapFont ? font.getHeight() : FontHolder.fnt.height)) >> 1;
        // Every icon advances the pen by the same amount.
        int iconWidth = getIconWidth();

        if (!Settings.getInstance().useBitmapFont) {
            g.setFont(font);
        }

        int i;
        String str = null;

        for (i = 0; i < elementCount; i++) {
            Object e = elementData[i];
            if (e != null) {
                if (e instanceof String) {
                    str = (String) e;
                    if (highlight) {
                        int oldColor = g.getColor();

                        int n1 = 0, n2;
                        while (n1 < str.length()) {
                            n2 = n1;
                            int j;
                            char c = str.charAt(n1);
                            // Run of characters sharing the same high byte
                            while (n2 < str.length() && (c & 0xff00) == (str.charAt(n2) & 0xff00)) {
                                n2++;
                            }
                            j = n2 - n1;

                            if (c > 0xff) {
                                // The color for characters above 0xff is derived from the color in
                                // effect before the highlighted string, not from the previous run.
                                g.setColor(ColorConstants.wideCharColor(oldColor));
                            } else {
                                g.setColor(oldColor);
                            }
                            int k = !Settings.getInstance().useBitmapFont ? font.substringWidth(str, n1, j) : FontHolder.fnt.stringWidth(str.substring(n1, n2));

                            // In right-aligned mode the pen sits at the right edge and moves left
                            // before each draw, so elements listed later appear further left.
                            if (alignRight) xpos -= k;

                            if (Settings.getInstance().useBitmapFont)
                                FontHolder.fnt.drawString(g, xpos, ytext, Encoder.encode(str.substring(n1, n2)), g.getColor());
                            else
                                g.drawSubstring(str, n1, j, xpos, ytext, Graphics.LEFT + Graphics.TOP);

                            if (!alignRight) xpos += k;

                            n1 = n2;
                        }

                        // The caller's color is restored so that the per-run colors do not leak
                        // into later elements; underline is not applied to highlighted text.
                        g.setColor(oldColor);
                        continue;
                    }

                    // Width comes from the font that draws the string.
                    width = textWidth(str);
                    if (alignRight)
                        xpos -= width;

                    if (Settings.getInstance().useBitmapFont)
                        FontHolder.fnt.drawString(g, xpos, ytext, (String) e, defaultColor);
                    else
                        g.drawString((String) e, xpos, ytext, Graphics.LEFT + Graphics.TOP);

                    if (underline) {
                        int lineY = measureHeight() - 1;
                        g.drawLine(xpos, lineY, xpos + width, lineY);
                        // Underline covers only the next string and is then cleared.
                        underline = false;
                    }

                    if (!alignRight) xpos += width;
                } else if (e instanceof Integer) {
                    int val = ((Integer) e).intValue();
                    // The top byte selects the tag kind; the lower 24 bits carry the payload, such
                    // as an RGB color or an icon reference.
                    switch (val & 0xff000000) {
                        case 0x00000000:
                            // Icon tags are skipped entirely when the block has no style, matching
                            // measureWidth, which does not count them.
                            if (style == null) continue;
                            if (alignRight) xpos -= iconWidth;
                            style.draw(g, (Integer) e, xpos, ypos);
                            if (!alignRight) xpos += iconWidth;
                            continue;

                        case 0x01000000:
                            g.setColor(val & 0x00ffffff);
                            continue;

                        case 0x02000000:
                            alignRight = true;
                            // Right alignment starts from the last visible column of the current
                            // clip and stays on for the rest of the block.
                            xpos = g.getClipWidth() - 1;
                            continue;

                        case 0x03000000:
                            underline = true;
                            continue;

                        case 0x04000000:
                            highlight = true;
                            continue;

                        case 0x05000000:
                            highlight = false;
                            continue;

                        default: continue;
                    }
                } else if (e instanceof Paintable) {
                    int clipWidth = g.getClipWidth();
                    int clipHeight = g.getClipHeight();

                    ((Paintable) e).paint(g, 0, false);

                    // A nested Paintable may narrow the clip; the clip's earlier size is restored
                    // at the translated origin.
                    g.setClip(g.getTranslateX(), g.getTranslateY(), clipWidth, clipHeight);
                }
            }
        }
    }

    /**
     * Block width includes all text and icons.
     * @return Block width in pixels.
     */
    public final int measureWidth() {
        // Zero means the cache is invalid, so an empty block is measured again on every call.
        if (cachedWidth > 0) return cachedWidth;

        int n = 0;
        int pw = getIconWidth();
        for (int i = 0; i < elementCount; i++) {
            Object e = elementData[i];
            if (e != null) {
                if (e instanceof String) {
                    n += textWidth((String) e);
                } else if (e instanceof Integer && style != null) {
                    int val = ((Integer) e).intValue();
                    switch (val & 0xff000000) {
                        // Icons add the fixed icon width; other tags take no horizontal space.
                        case 0x00000000: n += pw;
                        // Falling through to continue is harmless, because both paths end the
                        // iteration.
                        default: continue;
                    }
                }
            }
        }
        return cachedWidth = n;
    }

    /**
     * Sets an element, growing the vector if needed, and invalidates the cached sizes.
     * @param o Object parameter.
     * @param i Index in element array.
     */
    public void setElementAt(Object o, int i) {
        // Caches are cleared before the write so that size changes made by setSize are covered
        // too.
        cachedWidth = cachedHeight = 0;
        // Writing past the end grows the vector, padding it with nulls, which paint and the
        // measure methods skip.
        if (i >= elementCount) setSize(i + 1);
        super.setElementAt(o, i);
    }

    /**
     * Does nothing for this block.
     */
    public final void invalidate() {
    }

    /**
     * Block height, taken from the element with maximal height.
     * Supports nested Paintable elements.
     * @return Block height in pixels.
     */
    public final int measureHeight() {
        // An all-empty block measures 0, so it is rescanned each time.
        if (cachedHeight != 0) return cachedHeight;

        int paw;
        for (int i = 0; i < elementCount; i++) {
            paw = 0;
            Object e = elementData[i];
            if (e != null) {
                if (e instanceof String) {
                    paw = !Settings.getInstance().useBitmapFont ? font.getHeight() : FontHolder.fnt.height;
                } else if (e instanceof Integer) {
                    int val = ((Integer) e).intValue();
                    switch (val & 0xff000000) {
                        case 0x00000000: paw = getIconWidth(); break;
                    }
                } else if (e instanceof Paintable) {
                    paw = ((Paintable) e).measureHeight();
                }
                // cachedHeight doubles as the running maximum while the scan is in progress.
                if (paw > cachedHeight) cachedHeight = paw;
            }
        }
        return cachedHeight;
    }

    /**
     * Add an element to the end of the vector.
     * @param o Element object.
     */
    public void addElement(Object o) {
        cachedWidth = cachedHeight = 0;
        super.addElement(o);
    }

    /**
     * Adds an integer tag to the contents; values below 0x01000000 are icon references.
     * @param color Tag value.
     */
    public final void addColor(int color) {
        // Any int is accepted; its top byte decides whether it acts as an icon, a color or another
        // tag.
        addElement(new Integer(color));
    }

    /**
     * Add right alignment tag to the list.
     */
    public final void addRightAlign() {
        addElement(new Integer(0x02000000));
    }

    /**
     * Add underline tag to the list.
     */
    public final void addUnderline() {
        addElement(new Integer(0x03000000));
    }

    /**
     * Returns null label.
     * @return null.
     */
    public final String getLabel() {
        return null;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ku");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
