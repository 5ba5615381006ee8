package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Asks a yes-or-no question; yes tells the listener to refresh.
 */
public final class ConfirmDialog extends BaseDialog {
    static {
        MultiME.classLoaded("ConfirmDialog");
    }

    private final ListDisplay listener;
    private final Command yesCommand = new Command(Messages.yesLabel, Command.OK, 1);
    private final Command noCommand = new Command(Messages.noLabel, Command.CANCEL, 2);

    public ConfirmDialog(FakeDisplay display, String title, String text, ListDisplay listener) {
        super(title, text, null, display, null);
        this.listener = listener;
        // FOREVER keeps the alert up until yes or no is chosen.
        alert.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
        alert.addCommand(yesCommand);
        alert.addCommand(noCommand);
    }

    public final void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        // Both answers go back to returnScreen first. Only yes then calls refresh, once that
        // screen is current.
        display.setCurrent(returnScreen);
        if (c == yesCommand) listener.refresh();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ConfirmDialog");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
