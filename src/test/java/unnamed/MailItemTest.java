package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules of an address entry.
 */
public class MailItemTest {
    private static MailItem item(String name, String address, int type) {
        return new MailItem(name, address, type, null);
    }

    private static LogEntry marked(int type) {
        return new LogEntry(type, "bob", null, "text");
    }

    /**
     * A lower sortId comes first, then type 0 before type 1; for the same name, priority 5 comes
     * before the default.
     */
    @Test
    public void ordersBySortIdTypeNameThenPriorityAndRank() {
        MailItem anna = item("Anna", "anna@localhost", 1);
        MailItem bert = item("bert", "bert@localhost", 1);
        assertTrue(anna.compareWith(bert) < 0);
        assertTrue(item("Zed", "zed@localhost", 0).compareWith(anna) < 0);
        MailItem urgent = item("Anna", "anna2@localhost", 1);
        urgent.priority = 5;
        assertTrue(urgent.compareWith(anna) < 0);
        anna.sortId = -1;
        assertTrue(anna.compareWith(urgent) < 0);
    }

    @Test
    public void iconFollowsMarksBadgeTypeAndRank() {
        MailItem entry = item("Anna", "anna@localhost", 2);
        int rank = entry.ownerRank;
        // Type 2 gives type plus ownerRank and type 5 gives 7 plus it; type 9 ignores the rank.
        assertEquals(2 + rank, entry.iconIndex());
        entry.type = 5;
        assertEquals(7 + rank, entry.iconIndex());
        entry.type = 9;
        assertEquals(9, entry.iconIndex());
        // A badge gives 34, and entries of type 10 and 15 then set 32 and 33 over it.
        entry.setBadged(true);
        assertEquals(34, entry.iconIndex());
        entry.addEntry(marked(10));
        assertEquals(32, entry.iconIndex());
        entry.addEntry(marked(15));
        assertEquals(33, entry.iconIndex());
    }

    @Test
    public void markedCountIsCachedUntilInvalidated() {
        MailItem entry = item("Anna", "anna@localhost", 1);
        entry.addEntry(marked(10));
        entry.addEntry(marked(1));
        // Of types 10 and 1, only 10 is counted.
        assertEquals(1, entry.countMarked());
        // Adding to entries directly bypasses the cached count until invalidateCount; addEntry
        // keeps a valid cache counting on.
        entry.entries.addElement(marked(11));
        assertEquals("cached", 1, entry.countMarked());
        entry.invalidateCount();
        assertEquals(2, entry.countMarked());
        entry.addEntry(marked(12));
        assertEquals("a valid cache counts on", 3, entry.countMarked());
        entry.owner = new Account("alice@localhost");
        // An owner in state 5 makes the count 0.
        entry.owner.state = 5;
        assertEquals(0, entry.countMarked());
    }

    @Test
    public void twoDetailEntriesCollapseUnlessStateIs4() {
        MailItem entry = item("Anna", "anna@localhost", 1);
        // A second type 2 entry in a row replaces the first, unless the state is 4.
        entry.addEntry(marked(2));
        LogEntry second = marked(2);
        entry.addEntry(second);
        assertEquals(1, entry.entries.size());
        assertSame(second, entry.entries.elementAt(0));
        entry.state = 4;
        entry.addEntry(marked(2));
        assertEquals(2, entry.entries.size());
    }

    @Test
    public void removeEntriesDropsFromTheFront() {
        MailItem entry = item("Anna", "anna@localhost", 1);
        for (int i = 0; i < 4; i++) entry.addEntry(marked(i == 3 ? 3 : 1));
        // Removing n entries from the front moves the cursor back by n, here 3 to 0; once the list
        // is empty the cursor is -1.
        entry.cursor = 3;
        entry.removeEntries(3);
        assertEquals(1, entry.entries.size());
        assertEquals(3, ((LogEntry) entry.entries.elementAt(0)).type);
        assertEquals(0, entry.cursor);
        entry.removeEntries(1);
        assertEquals(0, entry.entries.size());
        assertEquals(-1, entry.cursor);
    }

    @Test
    public void textCarriesTheStatePrefixes() {
        // The prefixes are "<= " for received, "+ " for added, "(x) " for failed and "=> " for
        // sent; state 4 shows the address without its resource and state 5 the name alone. A null
        // name falls back to the address.
        MailItem entry = item("Anna", "anna@localhost/phone", 1);
        assertEquals("Anna/phone", entry.toString());
        entry.received = true;
        assertEquals("<= Anna/phone", entry.toString());
        entry.received = false;
        entry.added = true;
        assertEquals("+ Anna/phone", entry.toString());
        entry.state = 4;
        assertEquals("anna@localhost", entry.toString());
        entry.added = false;
        entry.failed = true;
        assertEquals("(x) anna@localhost", entry.toString());
        entry.state = 5;
        entry.failed = false;
        entry.sent = true;
        assertEquals("=> Anna", entry.toString());
        assertEquals("+ bert@localhost", added(item(null, "bert@localhost", 1)).toString());
    }

    @Test
    public void shortAddressesAndEveryTypeAreTaken() {
        // A three-char address is shown as it is, and type 6 gives a level value of 0.
        MailItem entry = item(null, "a@b", 6);
        assertEquals("a@b", entry.toString());
        assertEquals(0, entry.levelValue());
        entry.type = 1;
        assertEquals(ColorConstants.TYPE1_COLOR, entry.levelValue());
    }

    private static MailItem added(MailItem entry) {
        entry.added = true;
        return entry;
    }
}
