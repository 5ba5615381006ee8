package midlet;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import translator.TranslatorStandIn;
import unnamed.AppContext;
import unnamed.ChatSession;
import unnamed.Encoder;
import unnamed.HistoryScreen;
import unnamed.LogEntry;
import unnamed.Messages;
import unnamed.StringUtils;
import unnamed.ViewerForm;
import unnamed.XmppService;

/**
 * ViewerForm opened on a received message, the translation service's stand-in reached as the
 * HTTP proxy.
 */
public class ViewerTest {
    private static HttpServer translator;

    @BeforeClass
    public static void proxy() throws Exception {
        translator = TranslatorStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(translator.getAddress().getPort()));
        Emulator.start();
    }

    @AfterClass
    public static void stop() {
        // The properties are cleared so later test classes do not go through the proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        translator.stop(0);
    }

    private static TextBox view(ChatSession chat, String text) throws Exception {
        // Clearing first makes the view show only this entry.
        chat.clearMessages();
        chat.addHistoryItem(new LogEntry(10, "bob@localhost/test", null, text));
        HistoryScreen history = new HistoryScreen(chat, AppContext.getInstance().display);
        AppContext.getInstance().display.setCurrent(history);
        Emulator.waitFor(HistoryScreen.class);
        Emulator.press(history, Messages.view);
        return (TextBox) Emulator.waitFor(TextBox.class);
    }

    /** Chooses a translation and waits for its result, which comes from a thread of its own. */
    private static String translate(TextBox box, String label) throws Exception {
        String before = box.getString();
        Emulator.press(box, label);
        // Waits up to 5 s for the text to change; a translation that leaves it unchanged returns
        // only after the wait.
        for (int i = 0; i < 100 && box.getString().equals(before); i++) Thread.sleep(50);
        return box.getString();
    }

    @Test
    public void translatesBothWays() throws Exception {
        TextBox box = view(AppContext.getInstance().chatList.getOrCreate("bob@localhost/test", false),
                "privet\n  drug & co");
        // The view joins the lines and collapses the whitespace: "privet\n  drug & co" becomes
        // "privet drug & co".
        assertEquals("privet drug & co", box.getString());
        assertEquals("\u043f\u0440\u0438\u0432\u0435\u0442 \u0434\u0440\u0443\u0433 & \u0446\u043e",
                translate(box, Messages.englishToRussianLabel));
        // Translating back must give the starting text.
        assertEquals("privet drug & co", translate(box, Messages.russianToGermanLabel));
        // the letters of windows-1251 beyond A..ya are sent as they are
        box.setString("d \u0451\u043b\u043a\u0430 \u2116 \u0456");
        assertEquals("\u0434 \u0451\u043b\u043a\u0430 \u2116 \u0456", translate(box, Messages.englishToRussianLabel));
    }

    @Test
    public void aFailedTranslationKeepsTheTextAndNoCommandWaitsForTheService() throws Exception {
        // The server holds its 500 reply for up to 5 s, until countDown; the press must return
        // within 2 s, so the request cannot run on the command's thread.
        final CountDownLatch held = new CountDownLatch(1);
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                try {
                    held.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
        failing.start();
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        try {
            TextBox box = view(AppContext.getInstance().chatList.getOrCreate("bob@localhost/test", false), "keep me");
            long start = System.currentTimeMillis();
            Emulator.press(box, Messages.englishToRussianLabel);
            assertTrue(System.currentTimeMillis() - start < 2000);
            held.countDown();
            Emulator.waitFor(Alert.class);
            assertEquals("keep me", box.getString());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(translator.getAddress().getPort()));
            failing.stop(0);
        }
    }

    @Test
    public void sendsTheTextToTheChat() throws Exception {
        Vector received = new Vector();
        XmppService carol = MessengerTest.bob("test", received);
        ChatSession chat = AppContext.getInstance().chatList.getOrCreate("bob@localhost/test", false);
        // What bob receives is noted in the program's chat list under the sender,
        // alice@localhost/phone.
        ChatSession atBob = AppContext.getInstance().chatList.getOrCreate("alice@localhost/phone", false);
        // Only the entries added after this count are scanned.
        int before = atBob.history.size();
        TextBox box = view(chat, "sent on");
        Emulator.press(box, Messages.copyLabel);
        Emulator.press(box, Messages.sendLabel);
        Emulator.waitFor(HistoryScreen.class);
        assertEquals(1, ((LogEntry) chat.history.lastElement()).type);
        // a subscription request of an earlier test may reach bob's new login first
        boolean arrived = false;
        // All new entries are scanned, not only the last, since another stanza may arrive before
        // the message.
        for (int i = 0; i < 100 && !arrived; i++, Thread.sleep(50)) {
            for (int j = before; j < atBob.history.size(); j++) {
                arrived |= "sent on".equals(((LogEntry) atBob.history.elementAt(j)).text);
            }
        }
        assertTrue(arrived);
        // Copy appends the text followed by a blank line.
        assertTrue(unnamed.Clipboard.text.endsWith("sent on\n\n"));
        carol.abort();
    }

    @Test
    public void textHelpersDecodeCutAndEncode() {
        // Named, decimal and hex entities are decoded; an unknown entity and a lone & are kept as
        // written.
        assertEquals("a & <b> \"c\" 'd'\u00a0e A \u0416 &unknown; & end",
                StringUtils.decodeEntities("a &amp; &lt;b&gt; &quot;c&quot; &apos;d&apos;&nbsp;e &#65; &#x416; &unknown; & end"));
        // With true a br becomes a newline; with false it is dropped.
        assertEquals("bold and\nline", StringUtils.stripMarkup("<b>bold</b> and<br/>line", true));
        assertEquals("bold andline", StringUtils.stripMarkup("<b>bold</b> and<br>line", false));
        assertEquals("middle", StringUtils.textBefore(StringUtils.textAfter("head b><i>middle</i>", "b><i>"), "</i"));
        assertEquals("", StringUtils.textAfter("no marker", "b><i>"));
        // Space becomes +, & and = are escaped, each Cyrillic letter is one windows-1251 byte
        // (%E0, %FF), and .-_* are kept.
        assertEquals("a+b%26c%3D%E0%FF.-_*", StringUtils.urlEncode(Encoder.encode("a b&c=\u0430\u044f.-_*")));
        // Trims the text and collapses CR+LF, tabs and double spaces to single spaces.
        assertEquals("one line of text", StringUtils.normalizeText(" one\r\n line\tof  text "));
    }
}
