package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/*
 * ClientInfo form
 */

public final class ClientInfoForm extends ContentForm implements
        CommandListener {
    public TextInputItem clientName;

    public Command saveCommand = new Command(MessageTable.cmdSave,
            Command.OK, 1);

    public Command backCommand = new Command(MessageTable.cmdBack,
            Command.EXIT, 99);

    public TextInputItem clientVersion;

    public TextInputItem clientOs;

    public TextInputItem capsName;

    public TextInputItem capsVersion;

    static {
        MultiME.classLoaded("jv");
    }

    /**
     * Each field starts from the current Settings2 value and accepts up to 512 characters.
     */
    public ClientInfoForm(FakeDisplay display) {
        super();
        this.display = display;
        // The result is not used; goBack() always returns to the navigator instead.
        display.getCurrent();
        title = new TitleItem(MessageTable.titleClientInfo);
        clientName = new TextInputItem("Client name",
                Settings2.getInstance().clientName,
                512, 0);
        clientVersion = new TextInputItem("Client version",
                Settings2.getInstance().clientVersion,
                512, 0);
        clientOs = new TextInputItem("Client OS",
                Settings2.getInstance().clientOs,
                512, 0);
        capsName = new TextInputItem("Caps name",
                Settings2.getInstance().capsName,
                512, 0);
        
        capsVersion = new TextInputItem("Caps version",
                Settings2.getInstance().capsVersion,
                512, 0);
        addCommand(saveCommand);
        addCommand(backCommand);
        addItem(clientName);
        addItem(clientVersion);
        addItem(clientOs);
        addItem(capsName);
        addItem(capsVersion);
        setCommandListener(this);
        show(display);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // MultiME gets first refusal. Commands run here only if previewCommandAction returns
        // false.
        if (!MultiME.previewCommandAction(this, command, displayable)) {
            if (command == backCommand) {
                goBack();
            }

            if (command == saveCommand) {
                // All values must be copied into Settings2 before the navigator reloads and the
                // settings are saved, otherwise the old values would persist.
                Settings2.getInstance().clientName = clientName.getValue();
                Settings2.getInstance().clientVersion = clientVersion.getValue();
                Settings2.getInstance().clientOs = clientOs.getValue();
                Settings2.getInstance().capsName = capsName.getValue();
                Settings2.getInstance().capsVersion = capsVersion.getValue();
                
                AppController.getInstance().navigator.showScreen(-100);
                // The steps run in this order: attach a new SaveManager, flush, commit, then
                // reload the navigator. Reordering them would reload before the data is written.
                AppController.getInstance().navigator.store
                        .attach(new SaveManager());
                SaveManager.flush();
                SaveManager.commit();
                AppController.getInstance().navigator.reload();
                // save the settings
                Settings2.getInstance().save();
                goBack();
            }
        }
    }

    public final void goBack() {
        if (display != null) {
            display.setCurrent(AppController.getInstance().navigator);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("jv");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
