package midlet;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import unnamed.AppContext;
import unnamed.ChatList;
import unnamed.ChatSession;
import unnamed.IqHandler;
import unnamed.LastActivityHandler;
import unnamed.LogEntry;
import unnamed.Settings;
import unnamed.SplashCanvas2;
import unnamed.Stanza;
import unnamed.XmppService;

/**
 * The messenger logged in as alice by the start, and bob, a second client made of the
 * program's own connection code, on the local prosody.
 */
public class MessengerTest {
    /** Logs bob in as resource and collects the iqs he receives */
    static XmppService bob(String resource, final Vector received) throws Exception {
        // Bob is a second login on the same local server, so each test can pick the resource that
        // his messages and queries come from.
        XmppService bob = new XmppService("127.0.0.1", "5222", "bob@localhost", "bob-pass", resource);
        // Every iq bob receives is kept in received, in arrival order, so await sees the first
        // one, whatever it is.
        bob.handlers.addElement(new IqHandler() {
            public int processIq(Stanza iq) {
                received.addElement(iq);
                return 1;
            }
        });
        // Login runs on the calling thread, so a refused login throws here before the reading
        // thread starts.
        bob.login(SplashCanvas2.getInstance());
        new Thread(bob).start();
        return bob;
    }

    /** A chat message to the program's account */
    static Stanza messageToAlice(String body) {
        Stanza message = new Stanza("message");
        message.setAttribute("to", "alice@localhost/phone");
        message.setAttribute("type", "chat");
        message.addChildText("body", body);
        return message;
    }

    /**
     * Polls up to 100 times 50 ms, about 5 s, then fails with "no answer"; it returns the oldest
     * iq, not the newest.
     */
    static Stanza await(Vector received) throws Exception {
        for (int i = 0; i < 100 && received.isEmpty(); i++) Thread.sleep(50);
        assertFalse("no answer", received.isEmpty());
        return (Stanza) received.elementAt(0);
    }

    @Test
    public void startLogsInToTheJadAccount() throws Exception {
        Emulator.start();
        assertTrue(AppContext.getInstance().service.isOnline());
        assertEquals("alice@localhost/phone", AppContext.getInstance().currentUser);
    }

    @Test
    public void lastActivityQueryIsAnsweredAndNoted() throws Exception {
        Emulator.start();
        Settings.getInstance().showActivity = true;
        ChatList chats = AppContext.getInstance().chatList;
        // Setting requestTime 90 s back means the answered seconds must be at least 90, with under
        // 10 s allowed for the round trip.
        chats.requestTime = System.currentTimeMillis() - 90000;
        Vector received = new Vector();
        XmppService bob = bob("test", received);
        bob.send(LastActivityHandler.createGetRequest("alice@localhost/phone"));
        Stanza answer = await(received);
        assertEquals("result", answer.getType());
        assertEquals("getlast", answer.getAttribute("id"));
        int seconds = Integer.parseInt(answer.getChild("query", "jabber:iq:last").getAttribute("seconds"));
        assertTrue(seconds >= 90 && seconds < 100);
        // The query is noted in the chat of the asking full address, as a severe entry whose text
        // is that address.
        ChatSession chat = chats.getOrCreate("bob@localhost/test", false);
        LogEntry noted = (LogEntry) chat.history.lastElement();
        assertTrue(noted.severe);
        assertEquals("bob@localhost/test", noted.text);
        bob.abort();
    }

    @Test
    public void aChatOfABareAddressTakesWhatItsResourcesSend() throws Exception {
        Emulator.start();
        ChatList chats = AppContext.getInstance().chatList;
        ChatSession bare = chats.add("bob@localhost");
        XmppService pc = bob("pc", new Vector());
        Stanza message = messageToAlice("from the pc");
        pc.send(message);
        // Waits until the bare chat has the message and no chat for the full address exists; the
        // assert after the loop checks that none was ever kept.
        for (int i = 0; i < 100 && (bare.history.isEmpty() || chats.find("bob@localhost/pc") != null); i++) {
            Thread.sleep(50);
        }
        assertEquals("from the pc", ((LogEntry) bare.history.lastElement()).text);
        assertNull(chats.find("bob@localhost/pc"));
        // a chat opened with the full address takes what it sends
        ChatSession full = chats.add("bob@localhost/pc");
        // The same stanza is sent again; now that a chat for the full address exists, the message
        // must land there instead.
        pc.send(message);
        for (int i = 0; i < 100 && full.history.isEmpty(); i++) Thread.sleep(50);
        assertEquals("from the pc", ((LogEntry) full.history.lastElement()).text);
        pc.abort();
    }

    @Test
    public void cancelAbortsTheLogin() throws Exception {
        multime.FakeDisplay display = Emulator.start();
        // A listening socket that never answers, with a backlog of 1, keeps the login hanging
        // until cancel ends it.
        java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        AppContext context = AppContext.getInstance();
        XmppService online = context.service;
        XmppService hanging = new XmppService("127.0.0.1", String.valueOf(silent.getLocalPort()),
                "alice@localhost", "alice-pass", "x");
        // The cancel dialog acts on context.service, so the hanging login is swapped in; the
        // finally puts alice's online service back for the later tests.
        context.service = hanging;
        try {
            hanging.start(display, Emulator.menu);
            javax.microedition.lcdui.Alert dialog = (javax.microedition.lcdui.Alert) Emulator.waitFor(
                    javax.microedition.lcdui.Alert.class);
            Emulator.press(dialog, unnamed.Messages.cancelLabel);
            SplashCanvas2 splash = (SplashCanvas2) Emulator.waitFor(SplashCanvas2.class);
            assertFalse(hanging.isOnline());
            // The splash message is private and set from another thread, so it is read by
            // reflection and polled for up to 2.5 s.
            java.lang.reflect.Field message = SplashCanvas2.class.getDeclaredField("message");
            message.setAccessible(true);
            for (int i = 0; i < 50 && !"Failed".equals(message.get(splash)); i++) Thread.sleep(50);
            assertEquals("Failed", message.get(splash));
            Emulator.press(splash, "Hide Splash");
            Emulator.waitFor(unnamed.MainMenu.class);
        } finally {
            context.service = online;
            silent.close();
        }
        assertTrue(online.isOnline());
    }

    @Test
    public void chatsAreAddedAndRenamed() throws Exception {
        Emulator.start();
        Emulator.select(Emulator.showMenu(), unnamed.Messages.chatsTitle);
        ChatList chats = (ChatList) Emulator.waitFor(ChatList.class);
        Emulator.press(chats, unnamed.Messages.addChatLabel);
        unnamed.ChatEditScreen edit = (unnamed.ChatEditScreen) Emulator.waitFor(unnamed.ChatEditScreen.class);
        edit.inputField.text = "carol@localhost";
        // The name is filled in only when the edit screen has a name field.
        if (edit.nameField != null) edit.nameField.text = "Carol";
        Emulator.press(edit, unnamed.Messages.okLabel);
        Emulator.waitFor(ChatList.class);
        ChatSession carol = chats.getOrCreate("carol@localhost", false);
        assertTrue(chats.entries.contains(carol));
        // Showing the list at carol's index selects her, so the rename command acts on her chat.
        chats.showScreen(chats.entries.indexOf(carol));
        Emulator.press(chats, unnamed.Messages.renameChatLabel);
        edit = (unnamed.ChatEditScreen) Emulator.waitFor(unnamed.ChatEditScreen.class);
        assertEquals(carol.title(), edit.inputField.text);
        edit.inputField.text = "Caroline";
        Emulator.press(edit, unnamed.Messages.okLabel);
        Emulator.waitFor(ChatList.class);
        assertEquals("Caroline", carol.title());
    }

    @Test
    public void clientInfoIsSavedAcrossARestart() throws Exception {
        Emulator.start();
        Emulator.select(Emulator.showMenu(), unnamed.Messages.titleClientInfo);
        unnamed.ClientInfoForm form = (unnamed.ClientInfoForm) Emulator.waitFor(unnamed.ClientInfoForm.class);
        form.clientName.text = "Tester";
        form.capsVersion.text = "2.5";
        Emulator.press(form, unnamed.Messages.cmdSave);
        Emulator.waitFor(unnamed.ScreenBase.class);
        // The values must still read back through Settings.getInstance after
        // Settings.staticSuperCleaningRoutine.
        Settings.staticSuperCleaningRoutine();
        assertEquals("Tester", Settings.getInstance().clientName);
        assertEquals("2.5", Settings.getInstance().capsVersion);
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        Emulator.start();
        // A wrong password must make login throw IOException and leave the service offline; any
        // other exception fails the test.
        XmppService wrong = new XmppService("127.0.0.1", "5222", "bob@localhost", "wrong", "test");
        try {
            wrong.login(SplashCanvas2.getInstance());
            fail("logged in");
        } catch (java.io.IOException e) {
            assertFalse(wrong.isOnline());
        }
    }
}
