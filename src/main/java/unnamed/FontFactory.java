package unnamed;

import javax.microedition.lcdui.Font;

import multime.MultiME;

/**
 * The fonts of the screens.
 */
public final class FontFactory {
    static {
        MultiME.classLoaded("FontFactory");
    }

    /** Text of items and blocks */
    public static Font getDefaultFont() {
        // The device's default font, so line heights vary between phones.
        return Font.getDefaultFont();
    }

    /** Status lines and splash screens */
    public static Font getFont() {
        // The small plain system font.
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FontFactory");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
