package midlet;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import unnamed.AppContext;
import unnamed.ChatSession;
import unnamed.LogEntry;
import unnamed.MailComposeForm;
import unnamed.MailItem;
import unnamed.MailRegistry;
import unnamed.Messages;
import unnamed.ScreenBase;

/**
 * The address form and the address entries, kept on the local prosody.
 */
public class ContactsTest {
    /**
     * Entries change on another thread, so this polls up to 100 times 50 ms before failing.
     */
    private static MailItem entry(String address, String name) throws Exception {
        Vector entries = MailRegistry.getInstance().accounts.entries;
        for (int i = 0; i < 100; i++) {
            for (int j = 0; j < entries.size(); j++) {
                MailItem item = (MailItem) entries.elementAt(j);
                // A null name matches an entry of any name.
                if (item.address.equals(address) && (name == null || name.equals(item.name))) return item;
            }
            Thread.sleep(50);
        }
        fail("no entry " + address + " " + name);
        return null;
    }

    private static MailComposeForm newEntry() throws Exception {
        Emulator.start();
        Emulator.select(Emulator.showMenu(), Messages.newContactLabel);
        return (MailComposeForm) Emulator.waitFor(MailComposeForm.class);
    }

    @Test
    public void newEntryIsStoredAndTheOtherSideAsked() throws Exception {
        MessengerTest.bob("test", new Vector());
        ChatSession atBob = AppContext.getInstance().chatList.getOrCreate("alice@localhost", false);
        // Ends any earlier subscription so the new entry asks again. Clearing bob's history leaves
        // only what arrives after this to check.
        AppContext.getInstance().service.send("bob@localhost", "unsubscribe", null);
        atBob.clearMessages();
        MailComposeForm form = newEntry();
        form.addressField.text = "bob@localhost";
        form.subjectField.text = "Bob";
        Emulator.press(form, Messages.mailSendLabel);
        assertEquals("Bob", entry("bob@localhost", "Bob").name);
        for (int i = 0; i < 100 && atBob.history.isEmpty(); i++) Thread.sleep(50);
        // 15 is the type dispatch gives a subscription request.
        assertEquals(15, ((LogEntry) atBob.history.lastElement()).type);
    }

    @Test
    public void aShortAddressIsSent() throws Exception {
        MailComposeForm form = newEntry();
        // An address with a two-letter domain is still accepted; the main menu showing again means
        // the form closed.
        form.addressField.text = "d@lo";
        Emulator.press(form, Messages.mailSendLabel);
        Emulator.waitFor(unnamed.MainMenu.class);
        entry("d@lo", null);
    }

    @Test
    public void existingEntryIsEditedFromTheList() throws Exception {
        Emulator.start();
        // carol is created through the registry, not through the form.
        MailRegistry.getInstance().accounts.send("carol@localhost", "Carol", null, false);
        MailItem carol = entry("carol@localhost", "Carol");
        ScreenBase list = AppContext.getInstance().navigator;
        Emulator.select(Emulator.showMenu(), Messages.contactsLabel);
        Emulator.waitFor(ScreenBase.class);
        list.showScreen(list.entries.indexOf(carol));
        Emulator.press(list, Messages.extraCommandLabel);
        MailComposeForm form = (MailComposeForm) Emulator.waitFor(MailComposeForm.class);
        assertEquals("Carol", form.subjectField.text);
        form.subjectField.text = "Caroline";
        Emulator.press(form, Messages.replyLabel);
        entry("carol@localhost", "Caroline");
    }

    @Test
    public void otherAccountAndDomain() throws Exception {
        MailComposeForm form = newEntry();
        form.stateListener = form;
        // The last account choice is the other account, which shows fallbackField.
        form.accountChoice.setSelected(form.accountChoice.size() - 1, true);
        form.onStateChanged(form.accountChoice);
        form.fallbackField.text = "friends";
        // chosen again after another account, the field is not added twice
        form.accountChoice.setSelected(0, true);
        form.onStateChanged(form.accountChoice);
        form.accountChoice.setSelected(form.accountChoice.size() - 1, true);
        form.onStateChanged(form.accountChoice);
        // Reads the form's private item list to see which fields are shown.
        java.lang.reflect.Field items = unnamed.BaseForm.class.getDeclaredField("items");
        items.setAccessible(true);
        Vector shown = (Vector) items.get(form);
        // Equal first and last indexes mean the field is shown at most once; both would be -1 if
        // it were not shown.
        assertEquals(shown.indexOf(form.fallbackField), shown.lastIndexOf(form.fallbackField));
        form.addressField.text = "erin";
        form.onStateChanged(form.addressField);
        // A name without '@' selects the last domain choice; choosing the first one adds
        // "@localhost".
        assertEquals(form.domainChoice.size() - 1, form.domainChoice.getSelectedIndex());
        form.domainChoice.setSelected(0, true);
        form.onStateChanged(form.domainChoice);
        assertEquals("erin@localhost", form.addressField.text);
        form.optionsChoice.fire();
        // The time in the name keeps it from matching an entry left by an earlier run.
        String name = "Erin " + System.currentTimeMillis();
        form.subjectField.text = name;
        Emulator.press(form, Messages.mailSendLabel);
        MailItem erin = entry("erin@localhost", name);
        assertTrue("not asked", erin.type != 4);
        // edited from the list, the entry shows its group as the other account, and keeps it
        ScreenBase list = AppContext.getInstance().navigator;
        Emulator.select(Emulator.showMenu(), Messages.contactsLabel);
        Emulator.waitFor(ScreenBase.class);
        list.showScreen(list.entries.indexOf(erin));
        Emulator.press(list, Messages.extraCommandLabel);
        form = (MailComposeForm) Emulator.waitFor(MailComposeForm.class);
        assertEquals(form.accountChoice.size() - 1, form.accountChoice.getSelectedIndex());
        assertEquals("friends", form.fallbackField.text);
        form.subjectField.text = name + " again";
        Emulator.press(form, Messages.replyLabel);
        // The group typed in fallbackField is kept as the entry's label.
        assertEquals("friends", entry("erin@localhost", name + " again").label);
    }
}
