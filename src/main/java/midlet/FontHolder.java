package midlet;

import multime.MultiME;
import unnamed.TextRenderer;

/**
 * The bitmap font, used where Settings.useBitmapFont is on.
 */
public final class FontHolder {
    static {
        MultiME.classLoaded("FontHolder");
    }

    public static TextRenderer fnt = new TextRenderer();

    /**
     * Repeats what the static initializer does, so the two must stay the same.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FontHolder");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
