package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * A dialog: an alert shown at once, which returns to returnScreen (by default the screen
 * current when it was made). doneCommand stands for the dialog having run its course.
 */
public abstract class BaseDialog implements CommandListener {
    static {
        MultiME.classLoaded("BaseDialog");
    }

    public Alert alert;
    public FakeDisplay display;
    public Displayable returnScreen;
    public Command doneCommand = new Command(Messages.okLabel, Command.OK, 1);

    public BaseDialog(String title, String message, Image image, FakeDisplay display,
            Displayable returnScreen) {
        this.display = display;
        // This is read before setCurrent below, so the default is the screen under the dialog and
        // not the alert.
        this.returnScreen = returnScreen != null ? returnScreen : display.getCurrent();
        alert = new Alert(title, message, image, AlertType.INFO);
        // The subclass's commandAction receives the alert's commands.
        alert.setCommandListener(this);
        // Shown from inside the constructor, so subclass fields are not yet set when the alert
        // appears.
        display.setCurrent(alert);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("BaseDialog");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
