package midlet;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

import unnamed.DetailScreen;
import unnamed.FileBrowser;
import unnamed.MainMenu;
import unnamed.Messages;
import unnamed.TextFormatter;
import unnamed.BookReader;

/**
 * The twin readers, opened from the main menu on a windows-1251 file as a user does.
 */
public class ReadersTest {
    /**
     * Every letter here exists in windows-1251, so the file bytes encoded with that charset decode
     * back to the same text.
     */
    private static final String CYRILLIC = "Съешь же ещё этих мягких французских булок, да выпей чаю. "
            + "Электрификация и индустриализация.";

    /** A reader's private state, read as its own paint code reads it */
    static final class Reader {
        final Canvas canvas;
        final String length;

        Reader(Canvas canvas) {
            this.canvas = canvas;
            // The two readers name their line-length method differently.
            length = canvas instanceof BookReader ? "getLineLength" : "lineLength";
        }

        Object field(String name) throws Exception {
            Field f = canvas.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(canvas);
        }

        Reader loaded() throws Exception {
            // Progress is nonzero while the text loads; waits up to 200 times 25 ms, about 5 s.
            for (int i = 0; i < 200 && ((Integer) field("progress")).intValue() != 0; i++) Thread.sleep(25);
            assertEquals(0, ((Integer) field("progress")).intValue());
            return this;
        }

        int top() throws Exception {
            return ((Integer) field("lineIndex")).intValue();
        }

        /** The lines as drawn, a hyphen after those that end inside a word */
        Vector lines() throws Exception {
            Method m = canvas.getClass().getDeclaredMethod(length, new Class[] {int.class});
            m.setAccessible(true);
            char[] text = (char[]) field("text");
            Vector lines = new Vector();
            int pos = 0;
            // The line-length method gives 0 past the last line and a negative length for a line
            // cut inside a word; its absolute value is always the count of chars consumed, so -7
            // adds 7 chars and a hyphen.
            for (int n = 0; ; n++) {
                int len = ((Integer) m.invoke(canvas, new Object[] {new Integer(n)})).intValue();
                if (len == 0) return lines;
                // Trimming drops the spaces and CRs a line takes from the text.
                String line = new String(text, pos, Math.abs(len)).trim();
                lines.addElement(len < 0 ? line + "-" : line);
                pos += Math.abs(len);
            }
        }

        void key(int keyCode) throws Exception {
            canvas.getClass().getMethod("keyPressed", new Class[] {int.class})
                    .invoke(canvas, new Object[] {new Integer(keyCode)});
        }
    }

    private static String book() {
        StringBuffer sb = new StringBuffer();
        // Twelve chapters joined by CR+LF, with none after the last, so the text ends with its
        // final sentence.
        for (int i = 1; i <= 12; i++) {
            sb.append("Chapter ").append(i).append(". The quick brown fox jumps over the lazy dog. ")
                    .append(CYRILLIC).append(i < 12 ? "\r\n" : "");
        }
        return sb.toString();
    }

    private static void pick(String entry) throws Exception {
        // Font size and wrap mode are fixed so the lines break the same way on every run.
        unnamed.Settings.getInstance().fontSize = 1;
        unnamed.Settings.getInstance().wrapMode = 1;
        Emulator.putFile("book.txt", book().getBytes("windows-1251"));
        MainMenu menu = Emulator.showMenu();
        Emulator.select(menu, entry);
        FileBrowser browser = (FileBrowser) Emulator.waitFor(FileBrowser.class);
        // The browser may open on a listing with a "c/" entry; it is entered only when shown.
        for (int i = 0; i < browser.size(); i++) {
            if (browser.getString(i).equals("c/")) Emulator.select(browser, "c/");
        }
        Emulator.select(browser, "book.txt");
    }

    static Reader openBookReader() throws Exception {
        Emulator.start();
        pick(Messages.readFileLabel);
        return new Reader((BookReader) Emulator.waitFor(BookReader.class)).loaded();
    }

    static Reader openTextFormatter() throws Exception {
        Emulator.start();
        pick(Messages.fileDetailsLabel);
        DetailScreen details = (DetailScreen) Emulator.waitFor(DetailScreen.class);
        assertTrue(details.contentForm.text.startsWith(Messages.contentHeader + "\nChapter 1."));
        Emulator.press(details, Messages.viewLabel);
        return new Reader((TextFormatter) Emulator.waitFor(TextFormatter.class)).loaded();
    }

    private static void opensDecodesWrapsAndGoesBack(Reader reader, Class previous) throws Exception {
        Vector lines = reader.lines();
        assertTrue(lines.size() > 24);
        assertEquals("Chapter 1. The quick brown", ((String) lines.elementAt(0)).substring(0, 26));
        StringBuffer all = new StringBuffer();
        boolean hyphenated = false;
        // Line widths are checked against the medium system font.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= reader.canvas.getWidth());
            // A line ending in " -" holds a dash from the text, not a hyphen the reader added.
            hyphenated |= line.endsWith("-") && !line.endsWith(" -");
            // Hyphenated lines are joined without a gap and the others with a space, so the
            // sentence reappears whole only if decoding and hyphenation keep every letter; indexOf
            // > 0 because it never starts the text.
            all.append(line.endsWith("-") ? line.substring(0, line.length() - 1) : line + " ");
        }
        assertTrue("windows-1251 decoded", all.toString().indexOf(CYRILLIC) > 0);
        assertTrue("long words are hyphenated", hyphenated);
        // Key 7 must move far down and 1 back to the top; 6 and 4 move down and back up, and #
        // returns to the previous screen.
        reader.key('7');
        assertTrue(reader.top() > 20);
        // the CRs of the CR+LF line ends take no room: the text ends with its last line, whole
        // though no line end follows it
        assertTrue(((String) reader.lines().lastElement()).endsWith("индустриализация."));
        reader.key('1');
        assertEquals(0, reader.top());
        reader.key('6');
        assertTrue(reader.top() > 5);
        reader.key('4');
        assertEquals(0, reader.top());
        reader.key('#');
        Emulator.waitFor(previous);
    }

    @Test
    public void bookReaderReadsAFileFromTheMenu() throws Exception {
        opensDecodesWrapsAndGoesBack(openBookReader(), MainMenu.class);
    }

    @Test
    public void textFormatterReadsTheFileOfDetailScreen() throws Exception {
        opensDecodesWrapsAndGoesBack(openTextFormatter(), DetailScreen.class);
    }

    private static void searches(Reader reader, String option) throws Exception {
        reader.key('0');
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) Emulator.waitFor(
                javax.microedition.lcdui.TextBox.class);
        box.setString("Chapter 9.");
        Emulator.press(box, Messages.okLabel);
        Emulator.waitFor(reader.canvas.getClass());
        // The text formatter jumps to the entered text at once; the book reader needs '*' to
        // search the text set in its options.
        if (option != null) reader.key('*');
        for (int i = 0; i < 100 && !((String) reader.lines().elementAt(reader.top())).startsWith("Chapter 9."); i++) {
            Thread.sleep(50);
        }
        assertTrue(((String) reader.lines().elementAt(reader.top())).startsWith("Chapter 9."));
        int found = reader.top();
        // searched again, it is not found past its one place
        reader.key('*');
        Emulator.waitFor(Alert.class);
        // The search runs as a load, so progress must be back to 0 before the top line is read.
        reader.loaded();
        assertEquals(found, reader.top());
    }

    @Test
    public void bookReaderSearchesTheTextSetInItsOptions() throws Exception {
        searches(openBookReader(), "*");
    }

    @Test
    public void textFormatterJumpsToTheTextEntered() throws Exception {
        searches(openTextFormatter(), null);
    }
}
