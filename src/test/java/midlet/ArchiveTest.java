package midlet;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ItemDeleter;
import unnamed.LogEntry;

/**
 * The record archive: ItemDeleter's public calls on its "progs" store.
 */
public class ArchiveTest {
    /**
     * Clears the store and reopens it, so each test starts from zero records.
     */
    private static ItemDeleter fresh() throws Exception {
        Emulator.start();
        ItemDeleter store = new ItemDeleter(0);
        store.clearAll();
        store.close();
        return new ItemDeleter(0);
    }

    @Test
    public void savesLoadsAndCountsRecords() throws Exception {
        ItemDeleter empty = fresh();
        assertEquals(0, empty.getRecordCount());
        // A store that is open reports free space; once closed it reports 0, as the end of the
        // test checks.
        assertTrue(empty.getFreeKb() > 0);
        empty.close();
        // Saved through the static call, then counted on a store opened afterwards.
        ItemDeleter.saveRecord(new LogEntry(2, "bob@localhost", "subject", "one"), 0);
        ItemDeleter.saveRecord(new LogEntry(1, "alice@localhost", null, "two"), 0);
        ItemDeleter store = new ItemDeleter(0);
        assertEquals(2, store.getRecordCount());
        // the order of the records is the store's enumeration order
        LogEntry first = store.loadRecord(0);
        LogEntry second = store.loadRecord(1);
        // The enumeration order is not fixed, so the two are put in order by their text.
        if (first.text.equals("two")) {
            LogEntry swap = first;
            first = second;
            second = swap;
        }
        assertEquals("one", first.text);
        assertEquals("two", second.text);
        assertEquals("subject", first.subject);
        assertNull(second.subject);
        assertTrue(first.stored);
        // Saved with type 2 but loaded back as type 10, and marked stored.
        assertEquals(10, first.type);
        // An index past the last record gives null.
        assertNull(store.loadRecord(5));
        store.close();
        assertEquals(0, store.getFreeKb());
    }

    @Test
    public void entriesWithAndWithoutSubjectFollowEachOtherInOneStream() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        // An entry without a subject written just before one with a subject: each must read back
        // exactly what it wrote, or the second would come out shifted.
        new LogEntry(1, "alice@localhost", null, "first").writeTo(out);
        new LogEntry(2, "bob@localhost", "subject", "second").writeTo(out);
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
        LogEntry first = new LogEntry(in);
        LogEntry second = new LogEntry(in);
        assertNull(first.subject);
        assertEquals("first", first.text);
        assertEquals("bob@localhost", second.category);
        assertEquals("second", second.text);
        assertEquals("subject", second.subject);
    }

    @Test
    public void deletesOneRecordOrAll() throws Exception {
        fresh().close();
        for (int i = 0; i < 3; i++) ItemDeleter.saveRecord(new LogEntry(2, "c", "s", "item " + i), 0);
        ItemDeleter store = new ItemDeleter(0);
        String deleted = store.loadRecord(1).text;
        store.deleteRecord(1);
        assertEquals(2, store.getRecordCount());
        // Indexes shift after the delete, so the deleted text must be at neither remaining index.
        assertFalse(deleted.equals(store.loadRecord(0).text) || deleted.equals(store.loadRecord(1).text));
        store.clearAll();
        store.close();
        assertEquals(0, new ItemDeleter(0).getRecordCount());
    }
}
