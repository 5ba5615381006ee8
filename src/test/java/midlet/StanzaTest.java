package midlet;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.junit.Test;

import unnamed.AppContext;
import unnamed.ChatList;
import unnamed.IqStanza;
import unnamed.LastActivityHandler;
import unnamed.LogEntry;
import unnamed.Messages;
import unnamed.Stanza;
import unnamed.TimeUtil;

/**
 * Stanzas read and written, and the last-activity handler's branches.
 */
public class StanzaTest {
    /**
     * The parser must stand on the first start tag before Stanza.parse reads the element.
     */
    static Stanza parse(String xml) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        return Stanza.parse(parser);
    }

    @Test
    public void parsesAndWritesElements() throws Exception {
        // The entities are decoded on parse and escaped again by toXml, so the round trip keeps
        // the same text.
        Stanza iq = parse("<iq type='result' id='getlast' from='bob@localhost/x'>"
                + "<query xmlns='jabber:iq:last' seconds='65'>away &amp; &lt;busy&gt;</query></iq>");
        assertTrue(iq instanceof IqStanza);
        assertEquals("result", iq.getType());
        Stanza query = iq.getChild("query", "jabber:iq:last");
        assertEquals("65", query.getAttribute("seconds"));
        assertNull(iq.getChild("query", "jabber:iq:version"));
        assertEquals("away & <busy>", iq.getChildText("query"));
        // A missing child gives an empty string, not null.
        assertEquals("", iq.getChildText("missing"));
        Stanza again = parse(iq.toXml());
        assertEquals("away & <busy>", again.getChildText("query"));
        assertEquals("bob@localhost/x", again.getAttribute("from"));
    }

    @Test
    public void buildsTheLastActivityRequest() throws Exception {
        Stanza request = parse(LastActivityHandler.createGetRequest("bob@localhost/x").toXml());
        assertEquals("get", request.getType());
        assertEquals("bob@localhost/x", request.getAttribute("to"));
        assertEquals("getlast", request.getAttribute("id"));
        assertNotNull(request.getChild("query", "jabber:iq:last"));
    }

    private static LogEntry lastItem(String jid) {
        return (LogEntry) AppContext.getInstance().chatList.getOrCreate(jid, false).history.lastElement();
    }

    @Test
    public void handlerTakesAnswersToItsRequestOnly() throws Exception {
        Emulator.start();
        ChatList chats = AppContext.getInstance().chatList;
        LastActivityHandler handler = new LastActivityHandler();
        // The handler returns 0 for anything that is not the answer to its own request: a get
        // without a query, a non-iq, or another id.
        assertEquals("get without a query", 0, handler.processIq(parse("<iq type='get' id='a' from='c@localhost/r'/>")));
        assertEquals("not an iq", 0, handler.processIq(new Stanza("message")));
        assertEquals("other id", 0, handler.processIq(parse("<iq type='result' id='other' from='c@localhost/r'/>")));

        // Loading is set before each answer to show that the handler clears it.
        chats.loading = true;
        assertEquals(1, handler.processIq(parse("<iq type='result' id='getlast' from='c@localhost/r'>"
                + "<query xmlns='jabber:iq:last' seconds='3725'>gone</query></iq>")));
        assertFalse(chats.loading);
        LogEntry answer = lastItem("c@localhost/r");
        assertEquals(Messages.lastSeenResource, answer.subject);
        // 3725 seconds, 1 h 2 min 5 s, are formatted by TimeUtil, with the query text following in
        // parentheses.
        assertEquals(TimeUtil.formatDuration(3725) + " (gone)", answer.text);

        chats.loading = true;
        // An error from a bare address is noted under lastSeenOnline, with "error" as its text.
        assertEquals(1, handler.processIq(parse("<iq type='error' id='getlast' from='c@localhost'/>")));
        assertFalse(chats.loading);
        assertEquals(Messages.lastSeenOnline, lastItem("c@localhost").subject);
        assertEquals("error", lastItem("c@localhost").text);
    }
}
