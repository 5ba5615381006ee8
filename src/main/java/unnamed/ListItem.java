package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * An entry of a list, its text in the entry's colour, wrapped to the width of the list's view.
 */
public class ListItem implements Paintable {
    static {
        MultiME.classLoaded("ListItem");
    }

    public LogEntry entry;
    private final Canvas view;
    public boolean selectable;

    public ListItem(LogEntry entry, Canvas view, boolean selectable) {
        this.entry = entry;
        this.view = view;
        this.selectable = selectable;
    }

    /**
     * The entry's text cut into lines that fit width.
     */
    private Vector lines(Font font, int width) {
        Vector lines = new Vector();
        String text = entry.toString();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            // Grows the line one character at a time while it still fits and no newline is
            // reached.
            while (end < text.length() && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= width) {
                if (text.charAt(end) == ' ') lastSpace = end;
                end++;
            }
            // When the text goes on, the line breaks at its last space. A word longer than the
            // line is cut where it stops fitting.
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) end = lastSpace;
            // A first character wider than width still makes a one-character line, so the loop
            // always advances.
            if (end == start) end++;
            lines.addElement(text.substring(start, end));
            // The newline or space the line broke at is dropped rather than starting the next
            // line.
            start = end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ')
                    ? end + 1 : end;
        }
        return lines;
    }

    public final void paint(Graphics g, int x, boolean accented) {
        Font font = FontFactory.getDefaultFont();
        // Leaves 2 pixels of margin on each side.
        Vector lines = lines(font, view.getWidth() - 4);
        g.setFont(font);
        g.setColor(entry.getColor());
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x + 2, i * font.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int measureHeight() {
        Font font = FontFactory.getDefaultFont();
        // An empty text still takes one line.
        return Math.max(1, lines(font, view.getWidth() - 4).size()) * font.getHeight();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ListItem");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
