package unnamed;

import multime.MultiME;

/**
 * The title bar of a screen: a block of rich text, its first element the title.
 */
public final class ItemStore extends RichTextBlock {
    static {
        MultiME.classLoaded("ItemStore");
    }

    public ItemStore(String text) {
        addElement(text);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ItemStore");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
