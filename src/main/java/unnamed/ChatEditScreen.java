/*
 * Shows a form that creates a chat or renames one, then returns to the chat list. The constructor
 * counts active sessions in the shared chat list, and when there are none it also asks for a name.
 * The OK handler chooses between rename, a plain add and a named add from the mode and that count.
 * Back and OK both go to the chat list itself, not to whatever screen was shown before.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class ChatEditScreen extends BaseForm implements CommandListener, PublicKeys {
    public ChatList chatList = AppContext.getInstance().chatList;
    public InputField nameField;
    public InputField inputField;
    public boolean renameMode;
    public String chatName;
    /**
     * Number of sessions marked active when the screen was built; it is not updated later, so the
     * fields shown and the add call used both follow this snapshot.
     */
    public int chatCount = 0;
    public Command okCommand = new Command(Messages.okLabel, Command.OK, 1);
    public Command backCommand = new Command(Messages.backLabel, Command.EXIT, 99);

    public ChatEditScreen(FakeDisplay display, String chatName, boolean renameMode) {
        this.display = display;
        display.getCurrent();
        this.title = new ItemStore(Messages.chatEditTitle);
        this.renameMode = renameMode;
        this.chatName = chatName;

        Enumeration chatEnum = this.chatList.sessions.elements();
        while (chatEnum.hasMoreElements()) {
            if (((ChatSession) chatEnum.nextElement()).active) {
                chatCount++;
            }
        }

        // nameField stays null unless no session is active, and commandAction reads it only under
        // that same condition outside rename mode.
        if (chatCount == 0) {
            this.nameField = new InputField(Messages.nameLabel, "", 200, 0);
        }

        // In rename mode the field is prefilled with the current chat name, which is also the name
        // passed to rename.
        this.inputField = new InputField(renameMode ? Messages.renameLabel : Messages.chatInputLabel, chatName, 100, 0);
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);

        // In rename mode the name field may be created but is not appended.
        if (!renameMode && chatCount == 0) {
            super.append(this.nameField);
        }

        super.append(this.inputField);
        this.setCommandListener(this);
        this.show(display);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (!MultiME.previewCommandAction(this, command, displayable)) {
            if (command == this.backCommand) {
                this.returnToPrevious();
            }

            if (command == this.okCommand) {
                // Outside rename mode with active sessions the text is added even when empty; with
                // none, both fields must be non-empty for addNamed. An empty rename is ignored,
                // and the screen closes in every OK case.
                if (!this.renameMode) {
                    if (chatCount != 0) {
                        this.chatList.add(this.inputField.getText());
                    } else if (this.nameField.getText().compareTo("") != 0 && this.inputField.getText().compareTo("") != 0) {
                        this.chatList.addNamed(this.nameField.getText(), this.inputField.getText());
                    }
                } else if (this.inputField.getText().compareTo("") != 0) {
                    this.chatList.rename(this.chatName, this.inputField.getText());
                }

                this.returnToPrevious();
            }
        }
    }

    public final void returnToPrevious() {
        if (this.display != null) {
            this.display.setCurrent(this.chatList);
        }
    }

    static {
        MultiME.classLoaded("el");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("el");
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
