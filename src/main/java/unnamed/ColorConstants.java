package unnamed;

import multime.MultiME;

/**
 * The colour theme.
 */
public final class ColorConstants {
    static {
        MultiME.classLoaded("ColorConstants");
    }

    // Screens and text
    public static int background = 0xFFFFFF;
    /**
     * These copy background when the class loads, so later changes to background do not reach
     * them. The same holds for textColor.
     */
    public static int BACKGROUND = background;
    public static int backgroundColor = background;
    public static int foreground = 0x000000;
    public static int textColor = foreground;
    public static int highlightColor = 0xC00000;
    public static int selectionColor = 0xC8D8F0;

    // Progress bar of the login splash
    public static int BAR_BORDER = 0x404040;
    public static int BAR_BACKGROUND = 0xE0E0E0;
    public static int BAR_FOREGROUND = 0x2050A0;

    // Template colours of the checkbox sprite
    public static int checkWhite = 0xFFFFFF;
    public static int checkGreen = 0x209020;
    public static int checkBlue = 0x2050A0;

    // Message types of the chat history
    public static int type1Color = 0x0000A0;
    public static int type2Color = 0x006000;
    public static int type3Color = 0x808080;
    public static int type10Color = 0x800080;
    public static int type12Color = 0x606060;
    public static int type15Color = 0xA05000;

    // Address entry types
    public static int TYPE0_COLOR = 0x000000;
    public static int TYPE1_COLOR = 0x0000A0;
    public static int TYPE2_COLOR = 0x006000;
    public static int TYPE3_COLOR = 0x808080;
    public static int TYPE4_COLOR = 0xA00000;

    /**
     * Colour of the characters above 0xff inside highlighted text, which would otherwise be
     * drawn in the highlight colour itself.
     */
    public static int wideCharColor(int color) {
        // Swaps the colours: the highlight colour gives the text colour, and any other colour
        // gives the highlight colour.
        return color == highlightColor ? textColor : highlightColor;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ColorConstants");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
