package unnamed;

import javax.microedition.lcdui.Canvas;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Jumps the reader TextFormatter to a place in its text: to the next place that holds the
 * text entered, which also becomes what its '*' key searches for.
 */
public final class PageJumpScreen extends OptionsScreen {
    static {
        MultiME.classLoaded("PageJumpScreen");
    }

    public PageJumpScreen(FakeDisplay display) {
        // Starts from TextFormatter's search text, not BookReader's.
        super(display, TextFormatter.searchText);
    }

    /**
     * Searches once the reader shows again, so that its "not found" alert comes over it.
     */
    protected final void apply(String searchText) {
        TextFormatter.searchText = searchText;
        // reader is cast to TextFormatter, so this screen must be opened while a TextFormatter is
        // current.
        MainMenu.whenShown(display, reader, new Runnable() {
            public void run() {
                ((TextFormatter) reader).__keyRepeated(Canvas.KEY_STAR);
            }
        });
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("PageJumpScreen");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
