/*
 * Wraps a string as a list entry attached to the navigator; its LogEntry shows "---" in place of
 * an empty string, while text and toString keep the original string.
 */
package unnamed;

import multime.MultiME;

/*
 * ListItem that holds a text string; an empty string is shown as "---".
 */

public final class TextItem extends ListItem {
    
    public String text;

    static {
        MultiME.classLoaded("jz");
    }

    public TextItem(String s) {
        super(new LogEntry(10, "", "", (s.compareTo("") == 0 ? "---" : s)),
                AppContext.getInstance().navigator, false);
        this.text = s;
    }
    
    public final String toString() {
        return this.text;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("jz");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
