package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Displayable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The one XMPP connection: a socket:// stream, SASL PLAIN, resource binding and presence,
 * then a reader that hands each incoming iq to the registered handlers in order until one
 * takes it.
 */
public final class XmppService implements Runnable {
    static {
        MultiME.classLoaded("XmppService");
    }

    private final String server;
    private final String port;
    private final String user;
    /** The domain of user */
    private final String domain;
    private final String password;
    private final String resource;
    /** The full JID once bound */
    public String jid;
    private boolean online;
    /** Set by abort; a login that has not opened its socket yet closes it at once */
    private volatile boolean aborted;
    private volatile StreamConnection socket;
    private OutputStream out;
    private XmlPullParser parser;
    private InputStreamReader reader;
    public final Vector handlers = new Vector();
    /** The chat whose history is on screen */
    public ChatSession chat;

    /**
     * user is the bare JID (name@domain); server and port are where its server listens.
     */
    public XmppService(String server, String port, String user, String password, String resource) {
        this.server = server;
        this.port = port;
        this.user = user;
        // Without an '@', domain is the whole of user.
        this.domain = user.substring(user.indexOf('@') + 1);
        this.password = password;
        this.resource = resource;
    }

    public final boolean isOnline() {
        return online;
    }

    /**
     * Sends stanza; a connection that fails to take it is closed.
     */
    public final void send(Stanza stanza) {
        try {
            write(stanza.toXml());
        } catch (IOException e) {
            // A failed write closes the connection instead of reaching the caller; the reader then
            // ends.
            abort();
        }
    }

    /**
     * Synchronized so that two threads sending at once write whole stanzas one after the other.
     */
    private synchronized void write(String xml) throws IOException {
        // UTF-8, the same encoding the reader decodes with.
        out.write(xml.getBytes("UTF-8"));
        out.flush();
    }

    private Stanza read() throws Exception {
        // Skips text and end tags between stanzas. The end of the document or the closing stream
        // tag means the server ended the stream.
        while (parser.next() != XmlPullParser.START_TAG) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT
                    || parser.getEventType() == XmlPullParser.END_TAG && "stream:stream".equals(parser.getName())) {
                throw new IOException("stream closed");
            }
        }
        // The stream's own start tag is not a stanza; reading goes on to its first child.
        if (parser.getName().equals("stream:stream")) return read();
        return Stanza.parse(parser);
    }

    /**
     * Opens a stream, the first or one restarted after authentication, each read by a parser
     * of its own since each starts with an XML declaration.
     */
    private void openStream() throws Exception {
        parser = new KXmlParser();
        parser.setInput(reader);
        write("<stream:stream to='" + domain + "' xmlns='jabber:client' "
                + "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        Stanza features = read();
        // Anything but features fails the login, with the element's name as the message.
        if (!features.name.equals("stream:features")) throw new IOException(features.name);
    }

    /**
     * Connects and logs in; progress is shown on the login splash.
     */
    public final void login(SplashCanvas2 progress) throws Exception {
        progress.showMessage(Messages.connecting, 10);
        // Stored before the check so that an abort on another thread can close it.
        socket = (StreamConnection) Connector.open("socket://" + server + ":" + port);
        // Once closed, the stream openings below throw, which ends the login.
        if (aborted) socket.close();
        out = socket.openOutputStream();
        InputStream in = socket.openInputStream();
        reader = new InputStreamReader(in, "UTF-8");
        openStream();
        progress.showMessage(Messages.authenticating, 40);
        // The SASL PLAIN message: empty authorization id, NUL, local part of the JID, NUL,
        // password. "alice@localhost" with "pw" gives "\0alice\0pw".
        byte[] plain = ("\0" + user.substring(0, user.indexOf('@')) + "\0" + password).getBytes("UTF-8");
        Stanza auth = new Stanza("auth");
        auth.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
        auth.setAttribute("mechanism", "PLAIN");
        auth.text = Codec.encode(plain, plain.length);
        send(auth);
        // Any answer but success stops the login.
        if (!read().name.equals("success")) throw new IOException(Messages.loginFailed);
        // After success the stream starts over on the same socket, and the server sends new
        // features.
        openStream();
        progress.showMessage(Messages.binding, 70);
        IqStanza bind = new IqStanza(null, 0, "bind");
        bind.addChild("bind", "urn:ietf:params:xml:ns:xmpp-bind").addChildText("resource", resource);
        send(bind);
        Stanza bound = read();
        // Without a bind child this throws NullPointerException, which start takes as a failed
        // login. Without a jid child, jid is "".
        jid = bound.getChildElement("bind").getChildText("jid");
        send(new Stanza("presence"));
        // Set only after the initial presence has gone out.
        online = true;
        progress.showMessage(Messages.online, 100);
    }

    /**
     * Reads stanzas until the stream ends.
     */
    public final void run() {
        try {
            while (true) {
                Stanza stanza = read();
                try {
                    // Only a RuntimeException is caught per stanza; anything read throws ends the
                    // loop.
                    dispatch(stanza);
                } catch (RuntimeException e) {
                    // a stanza its handler could not take; the stream goes on
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // the stream has ended
        }
        // However the loop ends, the connection is closed and online cleared.
        abort();
    }

    /**
     * Hands an iq to the handlers, a message to its chat, a subscription request to the
     * sender's chat.
     */
    private void dispatch(Stanza stanza) {
        if (stanza.name.equals("iq")) {
            for (int i = 0; i < handlers.size(); i++) {
                // Handlers are asked in the order they were added; the first that returns 1 stops
                // the rest.
                if (((IqHandler) handlers.elementAt(i)).processIq(stanza) == 1) break;
            }
        } else if (stanza.name.equals("message") && stanza.getChildElement("body") != null) {
            received(stanza);
        } else if (stanza.name.equals("presence") && "subscribe".equals(stanza.getType())) {
            String from = stanza.getAttribute("from");
            ChatList chats = AppContext.getInstance().chatList;
            chats.addItem(chats.getOrCreate(from, true), new LogEntry(15, from,
                    Messages.presenceTitle, from + " " + Messages.subscriptionRequest));
        }
    }

    /**
     * Adds a message to its chat: a room's to the room's conference, under the sender's nick.
     */
    private void received(Stanza message) {
        ChatList chats = AppContext.getInstance().chatList;
        String from = message.getAttribute("from");
        String sender = from;
        if ("groupchat".equals(message.getType())) {
            // "room@host/nick" gives sender "nick" and from "room@host". Without a '/', sender is
            // the whole of from.
            sender = from.substring(from.indexOf('/') + 1);
            from = from.indexOf('/') < 0 ? from : from.substring(0, from.indexOf('/'));
            // The room's chat is created as a ConferenceSession before getOrCreate would make a
            // plain one.
            if (chats.find(from) == null) chats.sessions.addElement(new ConferenceSession(from));
        }
        // null when there is no subject element, "" when there is one without text.
        String subject = message.getChildElement("subject") == null ? null : message.getChildText("subject");
        chats.addItem(chats.getOrCreate(from, true), new LogEntry(2, sender, subject, message.getChildText("body")));
    }

    /**
     * Accepts the contact of session: lets it see the presence, and asks to see its own.
     */
    public final void startChat(ChatSession session) {
        // Accepts the contact's request first, then asks for its presence in return.
        send(session.jid, "subscribed", null);
        send(session.jid, "subscribe", null);
    }

    /**
     * Sends a presence of that type (null for available) to to, with status when not null.
     */
    public final void send(String to, String type, String status) {
        Stanza presence = new Stanza("presence");
        presence.setAttribute("to", to);
        // A null type leaves the attribute out, which makes the presence "available".
        presence.setAttribute("type", type);
        if (status != null) presence.addChildText("status", status);
        send(presence);
    }

    /**
     * What the title of the chat on screen shows of its older items: how many are set aside.
     */
    public final String getHistory() {
        // Twelve older items give " +12".
        return chat == null || chat.older.isEmpty() ? "" : " +" + chat.older.size();
    }

    /**
     * Pages up to ten older items of the chat on screen back in, in front of its history.
     */
    public final void fetchMore() {
        for (int i = 0; i < 10 && chat != null && !chat.older.isEmpty(); i++) {
            // Taking from the end of older each round keeps the order: older [a, b, c] before [d]
            // gives history [a, b, c, d]. offset counts every item moved.
            chat.history.insertElementAt(chat.older.lastElement(), 0);
            chat.older.removeElementAt(chat.older.size() - 1);
            chat.offset++;
        }
    }

    public final void abort() {
        online = false;
        // Set before the close, so a login that has not stored its socket yet closes it when it
        // does.
        aborted = true;
        try {
            // null until login has opened the socket.
            if (socket != null) socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    /**
     * Logs in in the background, showing the login splash over returnTo and, over it, a
     * progress dialog whose Cancel aborts; the reader then runs on that thread.
     */
    public final void start(final FakeDisplay display, final Displayable returnTo) {
        new Thread() {
            public void run() {
                final SplashCanvas2 splash = SplashCanvas2.getInstance();
                splash.open(display, returnTo);
                display.setCurrent(splash);
                ProgressDialog dialog = new ProgressDialog(Messages.loginTitle, user, display);
                dialog.returnScreen = splash;
                // its gauge runs from here; a login that outlasts it is aborted
                try {
                    login(splash);
                    // Reached only after a complete login.
                    AppContext.getInstance().currentUser = jid;
                    AppContext.getInstance().chatList.requestTime = TimeUtil.now();
                    Settings.getInstance().defaultDomain = domain;
                    MailRegistry.getInstance().accounts.load(jid);
                } catch (Exception e) {
                    abort();
                    dialog.running = false;
                    try {
                        // The dialog closes to the splash on its next tick; the failure shows then.
                        Thread.sleep(1100);
                    } catch (InterruptedException ignored) {
                    }
                    splash.showFailure();
                    return;
                }
                dialog.running = false;
                // The dialog closes to the splash, which then gives way to returnTo.
                MainMenu.whenShown(display, splash, new Runnable() {
                    public void run() {
                        splash.hide();
                    }
                });
                // The reader takes over this thread and returns only when the stream ends.
                XmppService.this.run();
            }
        }.start();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("XmppService");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
