package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Writes a message to a chat: Send sends it and adds it to the chat's history (a conference
 * sends it back), then tells callback; Back keeps the text as the chat's draft.
 */
public final class MessageForm extends BaseForm implements CommandListener {
    static {
        MultiME.classLoaded("MessageForm");
    }

    /** The history the form was opened from; it then shows the message sent at its end */
    public ScreenBase callback;
    private final ChatSession session;
    public final InputField textField;
    private final Command sendCommand = new Command(Messages.sendLabel, Command.OK, 1);
    private final Command backCommand = new Command(Messages.backLabel, Command.BACK, 2);

    public MessageForm(FakeDisplay display, ChatSession session, String text) {
        this.display = display;
        this.session = session;
        // Both Send and Back return to this screen.
        previous = display.getCurrent();
        title = new ItemStore(session.title());
        // Up to 4096 characters, with input mode 0, which is TextField.ANY.
        textField = new InputField(Messages.messageLabel, text, 4096, 0);
        append(textField);
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
        show(display);
    }

    public final void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        // An empty text neither sends nor replaces the draft; the form just returns.
        if (c == sendCommand && textField.getText().length() > 0) {
            ChatList chats = AppContext.getInstance().chatList;
            chats.sendMessage(session, String.valueOf(TimeUtil.now()), textField.getText(), null, null);
            // A type 4 session gets the message back from the server, so adding it here would show
            // it twice.
            if (session.type != 4) {
                session.addHistoryItem(new LogEntry(1, AppContext.getInstance().currentUser, null,
                        textField.getText()));
            }
            if (callback != null) callback.jumpToEnd();
        } else if (c == backCommand && textField.getText().length() > 0) {
            // Only a non-empty text replaces the draft, so backing out of an empty field keeps the
            // old draft.
            session.draft = textField.getText();
        }
        display.setCurrent(previous);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MessageForm");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
