/*
 * Shows a one-field form for the room nick and stores the entry through Clipboard.saveRoomNick.
 * The constructor remembers the screen that was current before it. Back returns there without
 * saving, and Save trims surrounding whitespace, stores the text and then returns there too.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class RoomNickScreen extends BaseForm implements CommandListener, PublicKeys {
    /**
     * Screen to restore on close, captured in the constructor before this form is shown.
     */
    private Displayable previous;
    public InputField roomNameField;
    public Command saveCommand = new Command(Messages.okLabel, Command.OK, 1);
    public Command backCommand = new Command(Messages.backLabel, Command.EXIT, 99);

    public RoomNickScreen(FakeDisplay display) {
        this.display = display;
        this.previous = display.getCurrent();
        this.title = new ItemStore(Messages.roomNickTitle);

        this.roomNameField = new PathField(Messages.roomNickLabel, "", 32, 0, "roomnick", display);

        super.append(this.roomNameField);

        this.addCommand(this.saveCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.show(display);
        // refresh runs only after show has made the form current.
        this.refresh();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (!MultiME.previewCommandAction(this, command, displayable)) {
            if (command == this.backCommand) {
                this.returnToPrevious();
            }

            if (command == this.saveCommand) {
                // The trimmed text is stored with no check for emptiness.
                Clipboard.saveRoomNick(this.roomNameField.getText().trim());
                this.returnToPrevious();
            }
        }
    }

    public final void returnToPrevious() {
        if (this.display != null) {
            this.display.setCurrent(this.previous);
        }
    }

    static {
        MultiME.classLoaded("ei");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ei");
    }

    /**
     * Key events go through MultiME's global handler; the __ variants call the base form's handler
     * directly.
     */
    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void __keyPressed(int k) {
        super.__keyPressed(k);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int k) {
        super.__keyRepeated(k);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int k) {
        super.__keyReleased(k);
    }

    public static void staticSuperCleaningRoutine() {}
}
