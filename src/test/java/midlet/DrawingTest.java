package midlet;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.CheckboxImages;
import unnamed.ColorConstants;
import unnamed.RichTextBlock;
import unnamed.Settings;
import unnamed.TextStyle;

/**
 * RichTextBlock and CheckboxImages drawn into images of the emulator.
 */
public class DrawingTest {
    /**
     * The image width; columns() turns a pixel index into a column with it, so both must use the
     * same W.
     */
    private static final int W = 120;

    @Before
    public void start() throws Exception {
        Emulator.start();
    }

    private static int[] paint(RichTextBlock block) {
        Image image = Image.createImage(W, block.measureHeight());
        Graphics g = image.getGraphics();
        // A white ground, so the colour checks find only what the block draws.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, W, block.measureHeight());
        g.setColor(0);
        block.paint(g, 0, false);
        int[] pixels = new int[W * block.measureHeight()];
        image.getRGB(pixels, 0, W, 0, 0, W, block.measureHeight());
        return pixels;
    }

    /** Leftmost and rightmost columns holding a pixel of rgb, or -1 */
    private static int[] columns(int[] pixels, int rgb) {
        int[] range = {-1, -1};
        for (int i = 0; i < pixels.length; i++) {
            // getRGB gives alpha in the top byte; masking it leaves the 24-bit colour compared
            // here.
            if ((pixels[i] & 0xFFFFFF) == rgb) {
                // With W = 120, index 245 is column 5 of row 2.
                int x = i % W;
                if (range[0] < 0 || x < range[0]) range[0] = x;
                range[1] = Math.max(range[1], x);
            }
        }
        return range;
    }

    @Test
    public void blockMeasuresAndPaintsItsStrings() {
        RichTextBlock block = new RichTextBlock();
        block.addElement("Hi");
        Font font = block.font;
        assertEquals(font.stringWidth("Hi"), block.measureWidth());
        assertEquals(font.getHeight(), block.measureHeight());
        int[] ink = columns(paint(block), 0);
        assertTrue(ink[0] >= 0 && ink[1] < font.stringWidth("Hi"));
    }

    @Test
    public void colourRightAlignAndUnderlineTags() {
        RichTextBlock block = new RichTextBlock();
        block.addColor(0x01FF0000);
        block.addElement("ab");
        block.addRightAlign();
        block.addUnderline();
        block.addElement("cd");
        int[] pixels = paint(block);
        int[] red = columns(pixels, 0xFF0000);
        // Allows up to 3 blank columns at the right edge and 2 at the left.
        assertTrue("right-aligned text ends at the right edge", red[1] >= W - 3);
        assertTrue("left text starts at the left", red[0] <= 2);
        int underline = 0;
        for (int x = 0; x < W; x++) {
            // The underline is sought only in the bottom row, measureHeight() - 1.
            if ((pixels[(block.measureHeight() - 1) * W + x] & 0xFFFFFF) == 0xFF0000) underline++;
        }
        assertTrue("underline under the right-aligned string", underline >= block.font.stringWidth("cd"));
    }

    @Test
    public void bitmapFontDrawsWhereItMeasures() {
        // A global setting, reset in finally so later tests draw with the screen font.
        Settings.getInstance().useBitmapFont = true;
        try {
            RichTextBlock block = new RichTextBlock();
            // a screen font wider than the bitmap font
            block.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            block.addElement("ab");
            block.addElement("cd");
            block.addColor(0x04000000);
            block.addElement("ef\u0436\u0436");
            int[] pixels = paint(block);
            int[] ink = columns(pixels, 0);
            int[] wide = columns(pixels, ColorConstants.wideCharColor(0));
            assertTrue("text within its width", ink[1] < block.measureWidth() && wide[1] < block.measureWidth());
            // Every pixel of the wide-colour run lies to the right of all black ink.
            assertTrue("the wide run in its own colour, after the rest", wide[0] > ink[1]);
        } finally {
            Settings.getInstance().useBitmapFont = false;
        }
    }

    @Test
    public void iconsComeFromTheStyleSprite() {
        Image sprite = Image.createImage(8, 6);
        Graphics g = sprite.getGraphics();
        g.setColor(0x00FF00);
        // Only the right half, columns 4 to 7, is green.
        g.fillRect(4, 0, 4, 6);
        RichTextBlock block = new RichTextBlock(new TextStyle(sprite, 1, 2));
        block.addColor(1);
        block.addElement("x");
        // The icon adds 4 columns to the width, and its green lands in columns 0 to 3.
        assertEquals(4 + block.font.stringWidth("x"), block.measureWidth());
        int[] green = columns(paint(block), 0x00FF00);
        assertEquals(0, green[0]);
        assertEquals(3, green[1]);
        // without a style, icon tags are skipped
        RichTextBlock plain = new RichTextBlock();
        plain.addColor(1);
        assertEquals(0, plain.measureWidth());
    }

    @Test
    public void checkboxTemplatePixelsTakeThemeColours() {
        int white = ColorConstants.checkWhite;
        // A colour no template pixel has, so the check shows the sprite takes the theme colour.
        ColorConstants.checkWhite = 0xFEFDFC;
        // Rebuilds the sprite so it picks up the changed colour.
        CheckboxImages.staticSuperCleaningRoutine();
        try {
            TextStyle sprite = CheckboxImages.getInstance().checkboxSprite;
            int[] expected = {ColorConstants.checkWhite, ColorConstants.checkGreen, ColorConstants.checkBlue};
            for (int frame = 0; frame < 3; frame++) {
                Image image = Image.createImage(1, 1);
                // Frames 0, 1 and 2 are checked against white, green and blue in that order.
                sprite.draw(image.getGraphics(), new Integer(frame), 0, 0);
                int[] pixel = new int[1];
                image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
                assertEquals(expected[frame], pixel[0] & 0xFFFFFF);
            }
        } finally {
            // the theme as it was, for the tests after this one
            ColorConstants.checkWhite = white;
            CheckboxImages.staticSuperCleaningRoutine();
        }
    }
}
