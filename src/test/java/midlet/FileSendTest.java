package midlet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

import unnamed.AppContext;
import unnamed.ChatList;
import unnamed.ChatSession;
import unnamed.FileSendForm;
import unnamed.IqHandler;
import unnamed.IqStanza;
import unnamed.LogEntry;
import unnamed.MainMenu;
import unnamed.Messages;
import unnamed.Stanza;
import unnamed.XmppService;

/**
 * FileSendForm, opened from the chat list, sending to bob: a connection of this test's own
 * that accepts (or refuses) the offer and collects the bytes.
 */
public class FileSendTest {
    private static final String IBB = "http://jabber.org/protocol/ibb";

    /** Logs in bob as resource "files"; he takes the offers when accept is set */
    private static XmppService receiver(final boolean accept, final ByteArrayOutputStream bytes) throws Exception {
        // Each mode logs in under its own resource, and the offer goes to that resource.
        final XmppService bob = MessengerTest.bob(accept ? "files" : "refuses", new Vector());
        // Put at index 0, so this handler sees the set iqs first.
        bob.handlers.insertElementAt(new IqHandler() {
            public int processIq(Stanza iq) {
                if (!"set".equals(iq.getType())) return 0;
                boolean offer = iq.getChild("si", "http://jabber.org/protocol/si") != null;
                Stanza data = iq.getChild("data", IBB);
                // Each data chunk is decoded and appended in the order it arrives; the sum must
                // equal the file.
                if (data != null) bytes.write(Base64.getDecoder().decode(data.text), 0,
                        Base64.getDecoder().decode(data.text).length);
                // Only a refused offer gets the cancel/forbidden error; every other set, the data
                // chunks included, gets a plain answer.
                IqStanza answer = new IqStanza(iq.getAttribute("from"), offer && !accept ? 3 : 2, iq.getAttribute("id"));
                if (offer && !accept) {
                    Stanza error = answer.addChild(new Stanza("error"));
                    error.setAttribute("type", "cancel");
                    error.addChild("forbidden", "urn:ietf:params:xml:ns:xmpp-stanzas");
                }
                bob.send(answer);
                return 1;
            }
        }, 0);
        return bob;
    }

    private static LogEntry send(String to, String path, String action) throws Exception {
        Emulator.start();
        ChatList chats = AppContext.getInstance().chatList;
        ChatSession chat = chats.add(to);
        chat.clearMessages();
        chats.show(Emulator.showMenu());
        Emulator.waitFor(ChatList.class);
        chats.showScreen(chats.entries.indexOf(chat));
        Emulator.press(chats, Messages.sendFileTitle);
        FileSendForm form = (FileSendForm) Emulator.waitFor(FileSendForm.class);
        form.setPath(path);
        form.commentField.text = "for you";
        Emulator.press(form, action);
        // Back sends nothing, so there is no report to wait for.
        if (action.equals(Messages.backLabel)) return null;
        assertNotNull(Emulator.waitFor(MainMenu.class));
        // Waits up to 200 × 50 ms = 10 s for the report to reach the history.
        for (int i = 0; i < 200 && chat.history.isEmpty(); i++) Thread.sleep(50);
        return (LogEntry) chat.history.lastElement();
    }

    @Test
    public void sendsTheBytesOfAFile() throws Exception {
        Emulator.start();
        byte[] content = new byte[20000];
        new Random(3).nextBytes(content);
        String path = Emulator.putFile("send.bin", content);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        XmppService bob = receiver(true, received);
        LogEntry report = send("bob@localhost/files", path, Messages.sendLabel);
        assertEquals(Messages.fileSent + "send.bin", report.text);
        assertArrayEquals(content, received.toByteArray());
        bob.abort();
    }

    @Test
    public void refusedOfferIsReportedAndBackReturns() throws Exception {
        Emulator.start();
        String path = Emulator.putFile("refused.txt", "no".getBytes());
        XmppService bob = receiver(false, new ByteArrayOutputStream());
        LogEntry report = send("bob@localhost/refuses", path, Messages.sendLabel);
        assertEquals(Messages.fileNotSent + "refused.txt", report.text);
        assertEquals(11, report.type);
        bob.abort();
        // The form is opened again and left with Back, so the chat list shows.
        assertNull(send("bob@localhost/refuses", path, Messages.backLabel));
        Emulator.waitFor(ChatList.class);
    }
}
