package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * A contact's details: address, name, and the answer to a last-activity request sent when the
 * form opens (the answer also lands in the chat).
 */
public final class InfoForm extends BaseForm implements CommandListener, Runnable {
    static {
        MultiME.classLoaded("InfoForm");
    }

    private final ChatSession session;
    private final LabelItem lastActivity = new LabelItem(Messages.loading);
    private final Command backCommand = new Command(Messages.backLabel, Command.BACK, 1);

    public InfoForm(FakeDisplay display, ChatSession session) {
        this.display = display;
        this.session = session;
        // Taken before show, so Back returns to the screen that opened this form.
        previous = display.getCurrent();
        title = new ItemStore(Messages.profile);
        append(new LabelItem(session.jid));
        append(new LabelItem(session.title()));
        append(lastActivity);
        addCommand(backCommand);
        setCommandListener(this);
        show(display);
        // The request and the wait run off the UI thread, so the form shows at once with the
        // loading text.
        new Thread(this).start();
    }

    public final void run() {
        ChatList chats = AppContext.getInstance().chatList;
        // The history length before the request; a longer history afterwards is taken to mean the
        // answer arrived.
        int known = session.history.size();
        chats.loading = true;
        chats.connection.send(LastActivityHandler.createGetRequest(session.jid));
        try {
            // Polls up to 100 times at 100 ms, about 10 seconds, and stops early once loading is
            // cleared.
            for (int i = 0; i < 100 && chats.loading; i++) Thread.sleep(100);
        } catch (InterruptedException e) {
            // When interrupted, the label keeps showing the loading text.
            return;
        }
        if (session.history.size() > known) {
            // The newest history entry is taken as the answer, and its subject and text are shown
            // joined.
            LogEntry answer = (LogEntry) session.history.lastElement();
            lastActivity.text = answer.subject + answer.text;
        } else {
            lastActivity.text = Messages.notFound;
        }
        repaint();
    }

    public final void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        display.setCurrent(previous);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("InfoForm");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
