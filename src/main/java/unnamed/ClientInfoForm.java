/*
 * Lets the user edit five client identity strings kept in Settings: client name, version and OS,
 * plus caps name and caps version. The constructor fills each field from Settings, attaches Save
 * and Back, and shows the form. Save writes all five back, runs the navigator through a
 * SaveManager flush and commit and a reload, persists Settings and returns to the navigator. Back
 * returns to the navigator without writing anything.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/*
 * ClientInfo form
 */

public final class ClientInfoForm extends BaseForm implements
        CommandListener {
    public InputField clientName;

    public Command saveCommand = new Command(Messages.cmdSave,
            Command.OK, 1);

    public Command backCommand = new Command(Messages.cmdBack,
            Command.EXIT, 99);

    public InputField clientVersion;

    public InputField clientOs;

    public InputField capsName;

    public InputField capsVersion;

    static {
        MultiME.classLoaded("jv");
    }

    /**
     * Each field starts from the current Settings value and accepts up to 512 characters.
     */
    public ClientInfoForm(FakeDisplay display) {
        super();
        this.display = display;
        // The return value is not kept; goBack always returns to the navigator, not to whatever
        // screen was current here.
        display.getCurrent();
        title = new ItemStore(Messages.titleClientInfo);
        clientName = new InputField("Client name",
                Settings.getInstance().clientName,
                512, 0);
        clientVersion = new InputField("Client version",
                Settings.getInstance().clientVersion,
                512, 0);
        clientOs = new InputField("Client OS",
                Settings.getInstance().clientOs,
                512, 0);
        capsName = new InputField("Caps name",
                Settings.getInstance().capsName,
                512, 0);
        
        capsVersion = new InputField("Caps version",
                Settings.getInstance().capsVersion,
                512, 0);
        addCommand(saveCommand);
        addCommand(backCommand);
        append(clientName);
        append(clientVersion);
        append(clientOs);
        append(capsName);
        append(capsVersion);
        setCommandListener(this);
        show(display);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Commands are handled here only when MultiME.previewCommandAction returns false, that is,
        // when it has not consumed the event.
        if (!MultiME.previewCommandAction(this, command, displayable)) {
            if (command == backCommand) {
                goBack();
            }

            if (command == saveCommand) {
                // All values must be copied into Settings before the navigator reloads and the
                // settings are saved, otherwise the old values would persist.
                Settings.getInstance().clientName = clientName.getText();
                Settings.getInstance().clientVersion = clientVersion.getText();
                Settings.getInstance().clientOs = clientOs.getText();
                Settings.getInstance().capsName = capsName.getText();
                Settings.getInstance().capsVersion = capsVersion.getText();
                
                // The navigator steps run in a fixed sequence: show the screen, attach a new
                // SaveManager to its list, flush and commit, then reload.
                AppContext.getInstance().navigator.showScreen(-100);
                AppContext.getInstance().navigator.list
                        .attach(new SaveManager());
                SaveManager.flush();
                SaveManager.commit();
                AppContext.getInstance().navigator.reload();
                // save the settings
                Settings.getInstance().save();
                // Save ends on the same screen as Back, after Settings has been written.
                goBack();
            }
        }
    }

    public final void goBack() {
        // Without a display nothing is switched and the form stays current.
        if (display != null) {
            display.setCurrent(AppContext.getInstance().navigator);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("jv");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
