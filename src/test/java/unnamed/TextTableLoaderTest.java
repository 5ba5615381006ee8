package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class TextTableLoaderTest {

    private static ByteArrayInputStream in(String text) throws Exception {
        // Tests write their text in windows-1251 so the loader has to decode that encoding.
        return new ByteArrayInputStream(text.getBytes("windows-1251"));
    }

    @Test
    public void columnsSkipCommentsAndKeepRowsAligned() throws Exception {
        // CRLF, a lone CR and a lone LF each end a row, and the comment line adds none. Empty or
        // missing fields become null, so all three columns stay the same length.
        Vector[] cols = new TextTableLoader().readColumns(
                in("// header\r\na\t\tc\rd\ne\tf\r\n"), 3);
        assertEquals(3, cols[0].size());
        assertEquals("a", cols[0].elementAt(0));
        assertNull(cols[1].elementAt(0));       // empty field
        assertEquals("c", cols[2].elementAt(0));
        assertEquals("d", cols[0].elementAt(1)); // after a lone CR
        assertNull(cols[1].elementAt(1));       // missing columns
        assertNull(cols[2].elementAt(1));
        assertEquals("e", cols[0].elementAt(2)); // after LF
        assertEquals("f", cols[1].elementAt(2));
    }

    @Test
    public void tableMapsKeysAndDecodesWindows1251() throws Exception {
        Hashtable table = new TextTableLoader().readTable(
                in("// c\nkey\t\u041f\u0440\u0438\u0432\u0435\u0442\nnotab\n\tx\nk2\tv2"));
        // "notab" has no tab and "\tx" has an empty key, so neither gives an entry. The last line
        // counts without a newline.
        assertEquals(2, table.size());
        assertEquals("\u041f\u0440\u0438\u0432\u0435\u0442", table.get("key"));
        assertEquals("v2", table.get("k2"));
    }
}
