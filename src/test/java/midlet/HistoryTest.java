package midlet;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import unnamed.AppContext;
import unnamed.ChatList;
import unnamed.ChatSession;
import unnamed.Clipboard;
import unnamed.HistoryScreen;
import unnamed.InfoForm;
import unnamed.ItemDeleter;
import unnamed.LogEntry;
import unnamed.MessageForm;
import unnamed.Messages;
import unnamed.Settings;
import unnamed.Stanza;
import unnamed.XmppService;

/**
 * A chat's history, received from bob over the local prosody and opened from the chat list.
 * bob runs in this process with the program's connection code, so what he receives lands in
 * the program's chat list too, under alice's address.
 */
public class HistoryTest {
    private static XmppService bob;
    /** The iqs bob receives */
    private static final Vector bobIqs = new Vector();
    private ChatList chats;

    @Before
    public void start() throws Exception {
        Emulator.start();
        chats = AppContext.getInstance().chatList;
        // bob logs in once and serves every test; bobIqs collects his iqs across them.
        if (bob == null) bob = MessengerTest.bob("test", bobIqs);
    }

    private static void waitUntil(String what, ChatSession chat, int size) throws Exception {
        for (int i = 0; i < 100 && chat.history.size() < size; i++) Thread.sleep(50);
        assertTrue(what, chat.history.size() >= size);
    }

    private static void sendToAlice(String body) {
        bob.send(MessengerTest.messageToAlice(body));
    }

    private HistoryScreen openChat(String jid, String... bodies) throws Exception {
        ChatSession chat = chats.add(jid);
        // Cleared first, so the counts below start at zero.
        chat.clearMessages();
        for (int i = 0; i < bodies.length; i++) sendToAlice(bodies[i]);
        waitUntil("received", chat, bodies.length);
        chats.show(Emulator.showMenu());
        Emulator.waitFor(ChatList.class);
        chats.showScreen(chats.entries.indexOf(chat));
        Emulator.press(chats, Messages.openLabel);
        return (HistoryScreen) Emulator.waitFor(HistoryScreen.class);
    }

    /** The message form that key or command opens on history */
    private static MessageForm messageForm(HistoryScreen history, Object keyOrCommand) throws Exception {
        // The menu is shown first, so waitFor does not return a message form still current from an
        // earlier call.
        Emulator.showMenu();
        if (keyOrCommand instanceof String) {
            Emulator.press(history, (String) keyOrCommand);
        } else {
            history.keyPressed(((Character) keyOrCommand).charValue());
        }
        return (MessageForm) Emulator.waitFor(MessageForm.class);
    }

    @Test
    public void receivedMessagesAreListedAndAnswered() throws Exception {
        HistoryScreen history = openChat("bob@localhost/test", "first", "second");
        assertEquals(2, history.getCount());
        assertEquals("second", history.getItem(history.selectedIndex).text);
        // What bob receives lands in the session under alice's address, so its size counts his
        // messages.
        ChatSession atBob = chats.getOrCreate("alice@localhost/phone", false);
        int before = atBob.history.size();
        Emulator.press(history, Messages.back);
        MessageForm form = (MessageForm) Emulator.waitFor(MessageForm.class);
        form.textField.text = "an answer";
        Emulator.press(form, Messages.sendLabel);
        Emulator.waitFor(HistoryScreen.class);
        // the history goes on, the answer selected at its end
        assertEquals(3, history.getCount());
        assertEquals("an answer", history.getItem(history.selectedIndex).text);
        waitUntil("bob got the answer", atBob, before + 1);
        assertEquals("an answer", ((LogEntry) atBob.history.lastElement()).text);
        // a message that arrives shows at once
        sendToAlice("third");
        // Waits until the selection moves to index 3, the new fourth item.
        for (int i = 0; i < 100 && history.selectedIndex < 3; i++) Thread.sleep(50);
        assertEquals("third", history.getItem(history.selectedIndex).text);
    }

    @Test
    public void restartPagesTheOlderItemsBackInOrder() throws Exception {
        HistoryScreen history = openChat("bob@localhost/test", "alpha", "bravo", "charlie", "delta", "echo");
        history.showScreen(2);
        Emulator.press(history, Messages.restart);
        // After Restart the selection is the fourth message; moving down adds "echo", and all five
        // are back.
        assertEquals("delta", history.getItem(history.selectedIndex).text);
        // drawn, then paged by moving down
        for (int i = 0; i < 100 && history.entries.size() < 2; i++) Thread.sleep(50);
        history.keyPressed(history.getKeyCode(Canvas.DOWN));
        assertEquals(5, history.getCount());
        assertEquals("echo", history.getItem(history.selectedIndex).text);
        for (int i = 0; i < 100 && history.entries.size() < 5; i++) Thread.sleep(50);
        for (int i = 0; i < history.entries.size(); i++) {
            // Each drawn entry holds the same LogEntry that getItem gives at its index.
            assertSame(history.getItem(i), ((unnamed.ListItem) history.entries.elementAt(i)).entry);
        }
    }

    @Test
    public void forwardQuoteAndShareStartFromTheSelectedText() throws Exception {
        HistoryScreen history = openChat("bob@localhost/test", "quoted");
        // The template is split at ';': "<<;>>" puts the quote between "<<" and ">>"; without ';'
        // it falls back to double quotes.
        Settings.getInstance().shareTemplate = "<<;>>";
        String quoted = history.getItem(0).getPlainText();
        assertTrue(quoted.endsWith("quoted"));
        assertEquals("<<" + quoted + ">>\n\n", messageForm(history, new Character('9')).textField.text);
        Settings.getInstance().shareTemplate = "no separator";
        assertEquals("\"" + quoted + "\"\n\n", messageForm(history, new Character('9')).textField.text);
        // '*' opens an empty message form.
        assertEquals("", messageForm(history, new Character('*')).textField.text);
        assertEquals(Settings.getInstance().sharePrefix + quoted + "\n",
                messageForm(history, Messages.share).textField.text);
        // forwarding keeps the text, but not of types 1 and 12
        Emulator.showMenu();
        history.getItem(0).type = 12;
        history.commandAction(history.forwardCommand, history);
        history.getItem(0).type = 1;
        history.commandAction(history.forwardCommand, history);
        Thread.sleep(200);
        // After the forwards of types 12 and 1 the menu shown before stays current.
        assertTrue(AppContext.getInstance().display.getCurrent() instanceof unnamed.MainMenu);
    }

    @Test
    public void offlineTheMessageCommandsDoNothing() throws Exception {
        HistoryScreen history = openChat("bob@localhost/test", "while offline");
        XmppService online = AppContext.getInstance().service;
        AppContext.getInstance().service = new XmppService("127.0.0.1", "1", "x@localhost", "", "");
        try {
            Emulator.press(history, Messages.share);
            Thread.sleep(200);
            assertSame(history, Emulator.waitFor(HistoryScreen.class));
        } finally {
            // The logged-in service is put back, so later tests stay online.
            AppContext.getInstance().service = online;
        }
    }

    @Test
    public void removeArchivesClipboardCopiesClearEmpties() throws Exception {
        HistoryScreen history = openChat("bob@localhost/test", "keep me");
        // Counts the records before Remove; the removed message is expected as the next record, at
        // index archived.
        ItemDeleter archive = new ItemDeleter(1);
        int archived = archive.getRecordCount();
        archive.close();
        Emulator.press(history, Messages.remove);
        archive = new ItemDeleter(1);
        assertEquals(archived + 1, archive.getRecordCount());
        assertEquals("keep me", archive.loadRecord(archived).text);
        archive.close();

        Clipboard.text = "";
        history.keyPressed('#');
        // '#' copies the item's plain text plus a newline and sets display mode 5; '0' then
        // empties the clipboard.
        assertEquals(history.getItem(0).getPlainText() + "\n", Clipboard.text);
        assertEquals(5, history.displayMode);
        history.keyPressed('0');
        assertEquals("", Clipboard.text);

        Emulator.press(history, Messages.clear);
        assertEquals(0, history.getCount());
        // the select key asks nothing when the list is empty
        history.keyPressed(history.selectKey);
        Thread.sleep(200);
        assertFalse(AppContext.getInstance().display.getCurrent() instanceof Alert);
    }

    @Test
    public void subscriptionRequestIsAnswered() throws Exception {
        ChatSession request = chats.getOrCreate("bob@localhost", false);
        // no request may be pending from an earlier run
        AppContext.getInstance().service.send("bob@localhost", "unsubscribed", null);
        Thread.sleep(200);
        request.clearMessages();
        Stanza subscribe = new Stanza("presence");
        subscribe.setAttribute("to", "alice@localhost");
        subscribe.setAttribute("type", "subscribe");
        bob.send(subscribe);
        waitUntil("request", request, 1);
        assertEquals(15, ((LogEntry) request.history.lastElement()).type);
        chats.show(Emulator.showMenu());
        chats.showScreen(chats.entries.indexOf(request));
        Emulator.press(chats, Messages.openLabel);
        HistoryScreen history = (HistoryScreen) Emulator.waitFor(HistoryScreen.class);
        history.showNotify();
        // bob's roster tells what he received: his entry of alice changes with each answer
        unnamed.IqStanza roster = new unnamed.IqStanza(null, 1, "roster");
        roster.addChild("query", "jabber:iq:roster");
        bob.send(roster);
        Thread.sleep(200);
        // Cleared after the roster answer, so only pushes caused by the answers below are matched.
        bobIqs.removeAllElements();
        Emulator.press(history, Messages.reply);
        // Reply turns bob's entry of alice to "to"; unsubscribe turns it to "none".
        awaitBobsEntryOfAlice("to");
        bobIqs.removeAllElements();
        Emulator.press(history, Messages.unsubscribe);
        awaitBobsEntryOfAlice("none");
    }

    /** Waits for the roster push that gives bob's entry of alice that subscription */
    private static void awaitBobsEntryOfAlice(String subscription) throws Exception {
        // Polls up to 100 × 50 ms = 5 s while bob's thread adds iqs.
        for (int i = 0; i < 100; i++) {
            for (int j = 0; j < bobIqs.size(); j++) {
                Stanza query = ((Stanza) bobIqs.elementAt(j)).getChild("query", "jabber:iq:roster");
                Stanza item = query == null ? null : query.getChildElement("item");
                if (item != null && "alice@localhost".equals(item.getAttribute("jid"))
                        && subscription.equals(item.getAttribute("subscription"))) return;
            }
            Thread.sleep(50);
        }
        fail("bob's entry of alice is not " + subscription + ": " + bobIqs);
    }

    @Test
    public void profileShowsTheLastActivityAnswer() throws Exception {
        HistoryScreen history = openChat("bob@localhost/test", "who are you");
        // Put at index 0, so bob answers the get with a last activity of 42 seconds.
        bob.handlers.insertElementAt(new unnamed.IqHandler() {
            public int processIq(Stanza iq) {
                if (!"get".equals(iq.getType())) return 0;
                unnamed.IqStanza answer = new unnamed.IqStanza(iq.getAttribute("from"), 2, iq.getAttribute("id"));
                answer.addChild("query", "jabber:iq:last").setAttribute("seconds", "42");
                bob.send(answer);
                return 1;
            }
        }, 0);
        history.keyPressed('3');
        InfoForm info = (InfoForm) Emulator.waitFor(InfoForm.class);
        // The label is read from the form by reflection.
        java.lang.reflect.Field shown = InfoForm.class.getDeclaredField("lastActivity");
        shown.setAccessible(true);
        unnamed.LabelItem lastActivity = (unnamed.LabelItem) shown.get(info);
        // The label reads Messages.loading until the answer arrives, for up to 5 s.
        for (int i = 0; i < 100 && lastActivity.text.equals(Messages.loading); i++) Thread.sleep(50);
        assertEquals(Messages.lastSeenResource + unnamed.TimeUtil.formatDuration(42), lastActivity.text);
    }
}
