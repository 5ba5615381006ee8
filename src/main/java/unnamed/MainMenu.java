package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The main menu: the screens that nothing else opens.
 */
public final class MainMenu extends List implements CommandListener {
    static {
        MultiME.classLoaded("MainMenu");
    }

    private final FakeDisplay display;
    private final Command exitCommand = new Command(Messages.exitLabel, Command.EXIT, 99);

    public MainMenu(FakeDisplay display) {
        super(Messages.mainMenuTitle, List.IMPLICIT);
        this.display = display;
        append(Messages.roomNickTitle, null);
        append(Messages.exitLabel, null);
        addCommand(exitCommand);
        setCommandListener(this);
        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        String entry = c == exitCommand ? Messages.exitLabel : getString(getSelectedIndex());
        if (entry.equals(Messages.roomNickTitle)) {
            new RoomNickScreen(display);
        } else if (entry.equals(Messages.exitLabel)) {
            AppContext.getInstance().midlet.notifyDestroyed();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MainMenu");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
