package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.MultiME;

/**
 * A conference's settings: the nick used in the room. Save changes it there (a presence to
 * room/nick) and keeps it as the room nick.
 */
public final class SettingsForm extends BaseForm implements CommandListener {
    static {
        MultiME.classLoaded("SettingsForm");
    }

    private final ChatSession session;
    private final InputField nickField;
    private final Command saveCommand = new Command(Messages.cmdSave, Command.OK, 1);
    private final Command backCommand = new Command(Messages.backLabel, Command.BACK, 2);

    public SettingsForm(ChatSession session) {
        this.display = AppContext.getInstance().display;
        this.session = session;
        previous = display.getCurrent();
        title = new ItemStore(Messages.settings);
        // The "roomnick" store gives the field the last nick saved and offers the recent ones. At
        // most 32 characters.
        nickField = new PathField(Messages.roomNickLabel, "", 32, 0, "roomnick", display);
        append(nickField);
        addCommand(saveCommand);
        addCommand(backCommand);
        setCommandListener(this);
        show(display);
    }

    public final void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        // The nick is trimmed. A blank nick saves nothing, but the form still closes.
        String nick = nickField.getText().trim();
        if (c == saveCommand && nick.length() > 0) {
            // Sent to the room jid, '/', then the nick, for example room@host/nick.
            AppContext.getInstance().service.send(session.jid + "/" + nick, null, null);
            Clipboard.saveRoomNick(nick);
        }
        // Both Save and Back return to the screen shown before.
        display.setCurrent(previous);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("SettingsForm");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
