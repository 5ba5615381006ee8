package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The chats, as a list screen; it sends their messages over the connection.
 */
public final class ChatList extends ScreenBase implements ListDisplay, CommandListener {
    static {
        MultiME.classLoaded("ChatList");
    }

    public XmppService connection;
    /** All chats; the list shows the active ones */
    public Vector sessions = new Vector();
    /** A last-activity request is waiting for its answer */
    public boolean loading;
    /** When the user last acted; the idle time told to others counts from it */
    public long requestTime = TimeUtil.now();
    private final Command openCommand = new Command(Messages.openLabel, Command.OK, 1);
    private final Command closeCommand = new Command(Messages.closeLabel, Command.EXIT, 9);
    private final Command sendFileCommand = new Command(Messages.sendFileTitle, Command.SCREEN, 4);
    private final Command addCommand = new Command(Messages.addChatLabel, Command.SCREEN, 2);
    private final Command renameCommand = new Command(Messages.renameChatLabel, Command.SCREEN, 3);
    private final Command backCommand = new Command(Messages.backLabel, Command.BACK, 9);

    public ChatList(FakeDisplay display) {
        super(display);
        setHeader(Messages.chatsTitle);
        addCommand(openCommand);
        addCommand(addCommand);
        addCommand(renameCommand);
        addCommand(sendFileCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void show(Displayable previous) {
        this.previous = previous;
        display.setCurrent(this);
    }

    /**
     * The chat with jid, or else with its bare address, made when there is none; activate also
     * shows it in the list.
     */
    public final ChatSession getOrCreate(String jid, boolean activate) {
        ChatSession session = find(jid);
        // A full address with a resource falls back to the chat with the bare address. Using > 0
        // avoids an empty bare address when the slash comes first.
        if (session == null && jid.indexOf('/') > 0) session = find(jid.substring(0, jid.indexOf('/')));
        if (session == null) {
            // A new chat keeps jid as given, resource included.
            session = new ChatSession(jid, null);
            sessions.addElement(session);
        }
        // With |=, a call with activate false never hides a chat already shown.
        session.active |= activate;
        refresh();
        return session;
    }

    public final ChatSession find(String jid) {
        for (int i = 0; i < sessions.size(); i++) {
            if (((ChatSession) sessions.elementAt(i)).jid.equals(jid)) {
                return (ChatSession) sessions.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Shows the chat with jid itself in the list, made when there is none.
     */
    public final ChatSession add(String jid) {
        // The exact jid is looked up first, so getOrCreate cannot fall back to the bare-address
        // chat. A chat for jid itself is made instead.
        if (find(jid) == null) sessions.addElement(new ChatSession(jid, null));
        return getOrCreate(jid, true);
    }

    public final void addNamed(String name, String jid) {
        add(jid).name = name;
    }

    /**
     * This matches by title, which is the name or else the jid. Every chat with that title is
     * renamed, not only one.
     */
    public final void rename(String title, String name) {
        for (int i = 0; i < sessions.size(); i++) {
            ChatSession session = (ChatSession) sessions.elementAt(i);
            if (session.title().equals(title)) session.name = name;
        }
        refresh();
    }

    /**
     * Adds item to the history of session, as not yet read; its history, when open, shows it.
     */
    public final void addItem(ChatSession session, LogEntry item) {
        session.addHistoryItem(item);
        session.active = true;
        // unread grows even while this chat's history is on screen.
        session.unread++;
        refresh();
        // Only the open history of the connection's current chat is redrawn.
        if (session == connection.chat && display.getCurrent() instanceof HistoryScreen) {
            HistoryScreen.refreshPending = true;
            ((HistoryScreen) display.getCurrent()).redraw();
        }
    }

    public final void sendMessage(ChatSession session, String id, String text, String subject,
            String thread) {
        Stanza message = new Stanza("message");
        message.setAttribute("to", session.jid);
        message.setAttribute("id", id);
        // Type 4 is a conference.
        message.setAttribute("type", session.type == 4 ? "groupchat" : "chat");
        message.addChildText("body", text);
        if (subject != null) message.addChildText("subject", subject);
        if (thread != null) message.addChildText("thread", thread);
        connection.send(message);
        // Sending counts as user activity, so the idle time starts again from now.
        requestTime = TimeUtil.now();
    }

    /**
     * Synchronized so that two refreshes on this object do not interleave clearing and refilling
     * entries.
     */
    public final synchronized void refresh() {
        entries.removeAllElements();
        for (int i = 0; i < sessions.size(); i++) {
            if (((ChatSession) sessions.elementAt(i)).active) entries.addElement(sessions.elementAt(i));
        }
        repaint();
    }

    /** The select key opens the selected chat */
    public final void handleCommandKey(int keyCode) {
        if (keyCode == selectKey) commandAction(openCommand, this);
    }

    public final void commandAction(Command c, Displayable d) {
        // When the preview handles the command, it is consumed here.
        if (MultiME.previewCommandAction(this, c, d)) return;
        // The index check skips an empty list, or a selection past the end after a refresh.
        if (c == openCommand && selectedIndex < entries.size()) {
            ChatSession session = (ChatSession) entries.elementAt(selectedIndex);
            session.unread = 0;
            // Opening a chat clears its unread count. It also makes it the connection's current
            // chat, which addItem checks before redrawing.
            connection.chat = session;
            HistoryScreen history = new HistoryScreen(session, display);
            history.previous = this;
            history.addCommand(closeCommand);
            history.jumpToEnd();
            display.setCurrent(history);
        } else if (c == addCommand) {
            new ChatEditScreen(display, "", false);
        } else if (c == renameCommand && selectedIndex < entries.size()) {
            // The form gets the chat's title, which rename matches on.
            new ChatEditScreen(display, ((ChatSession) entries.elementAt(selectedIndex)).title(), true);
        } else if (c == sendFileCommand && selectedIndex < entries.size()) {
            new FileSendForm(display, ((ChatSession) entries.elementAt(selectedIndex)).jid);
        } else if (c == backCommand) {
            display.setCurrent(previous);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ChatList");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
