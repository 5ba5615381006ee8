/*
 * Shows a form addressed to one recipient, with a path field, a comment field and send, browse and
 * back commands, and handles those commands. Browse opens a FileBrowser seeded with the current
 * path and passes this form, a PathListener whose setPath writes a path into the file field. Send
 * builds a SendFileRequest from the recipient, the current time in milliseconds as a string, the
 * path and the comment. It hands that request to the shared RequestQueue and then shows a
 * MainMenu. Back, and a send that throws, return to the screen that was current when the form was
 * built.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Form for sending a file to a contact. The user picks a file and adds a
 * comment before the transfer is queued.
 *
 */
public final class FileSendForm extends BaseForm implements CommandListener, PathListener {
    private Displayable previous;
    public InputField fileField;
    public InputField commentField;
    private String recipient;
    public Command sendCommand  = new Command(Messages.sendLabel,  Command.OK, 1);
    public Command backCommand  = new Command(Messages.backLabel, Command.BACK, 99);
    public Command browseCommand = new Command(Messages.browseLabel, Command.SCREEN, 2);

    static {
        MultiME.classLoaded("hy");
    }

    public FileSendForm(FakeDisplay display, String to) {
        this.display = display;
        recipient = to;
        // Captured before show() replaces the current screen, so back and a failed send can return
        // to it.
        previous = display.getCurrent();
        title = new ItemStore(Messages.sendFileTitle);
        append(new TextItem(new StringBuffer().append(Messages.sendFileToLabel).append(' ').append(to).toString()));
        fileField = new PathField(Messages.fileLabel, null, 256, 0x20000, "sendfile", display);
        append(fileField);
        commentField = new InputField(Messages.commentLabel, "", 128, 0);
        append(commentField);
        addCommand(sendCommand);
        addCommand(browseCommand);
        addCommand(backCommand);
        setCommandListener(this);
        show(display);
    }


    /**
     * Sets the file path shown in the file field.
     *
     * @param path file path to show
     */
    public final void setPath(String path) {
        // Assigns the field's text directly, replacing whatever the user had typed there.
        fileField.text = path;
    }


    public final void commandAction(Command command, Displayable displayable) {
        if (MultiME.previewCommandAction(this, command, displayable)) return;
        if (command == browseCommand) {
            new FileBrowser(fileField.getText(), display, this, false);
            return;
        }
        if (command == sendCommand) {
            try {
                SendFileRequest req = new SendFileRequest(recipient,
                        String.valueOf(System.currentTimeMillis()),
                        fileField.getText(), commentField.getText());
                RequestQueue queue = RequestQueue.getInstance();
                queue.send(req);
                MainMenu form = new MainMenu(display);
                form.show(previous);
                return;
            } catch (Exception exception) {
            }
        }
        // Reached by back, by any other command, and by a send whose request building or queueing
        // threw, since the empty catch falls through to here.
        display.setCurrent(previous);
    }

    public static void staticClinitSuperClone() { MultiME.classLoaded("hy"); }
    public static void staticSuperCleaningRoutine() {}
}
