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
public final class MainMenu extends List implements CommandListener, PathListener {
    static {
        MultiME.classLoaded("MainMenu");
    }

    private final FakeDisplay display;
    /**
     * Priority 99 places Exit after commands of lower priority numbers.
     */
    private final Command exitCommand = new Command(Messages.exitLabel, Command.EXIT, 99);
    /**
     * Added only by show, so the menu the constructor shows has no Back.
     */
    private final Command backCommand = new Command(Messages.backLabel, Command.BACK, 2);
    private Displayable previous;
    /** The entry whose file FileBrowser picks */
    private String picking;

    public MainMenu(FakeDisplay display) {
        super(Messages.mainMenuTitle, List.IMPLICIT);
        this.display = display;
        append(Messages.chatsTitle, null);
        append(Messages.contactsLabel, null);
        append(Messages.newContactLabel, null);
        append(Messages.readFileLabel, null);
        append(Messages.fileDetailsLabel, null);
        append(Messages.cmdDownload, null);
        append(Messages.titleClientInfo, null);
        append(Messages.roomNickTitle, null);
        append(Messages.exitLabel, null);
        addCommand(exitCommand);
        setCommandListener(this);
        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        if (c == backCommand) {
            display.setCurrent(previous);
            return;
        }
        // Entries are told apart by their text, so each label must be unique. The Exit command
        // maps to the Exit entry's text, so both take the same path.
        String entry = c == exitCommand ? Messages.exitLabel : getString(getSelectedIndex());
        if (entry.equals(Messages.chatsTitle)) {
            AppContext.getInstance().chatList.show(this);
        } else if (entry.equals(Messages.contactsLabel)) {
            display.setCurrent(AppContext.getInstance().navigator);
        } else if (entry.equals(Messages.newContactLabel)) {
            new MailComposeForm(display, null);
        } else if (entry.equals(Messages.readFileLabel) || entry.equals(Messages.fileDetailsLabel)) {
            // Remembered so setPath knows which of the two entries asked for the file.
            picking = entry;
            new FileBrowser(Settings.getInstance().lastPath, display, this, false);
        } else if (entry.equals(Messages.cmdDownload)) {
            new DownloadForm("", 0, display);
        } else if (entry.equals(Messages.titleClientInfo)) {
            new ClientInfoForm(display);
        } else if (entry.equals(Messages.roomNickTitle)) {
            new RoomNickScreen(display);
        } else if (entry.equals(Messages.exitLabel)) {
            AppContext.getInstance().midlet.notifyDestroyed();
        }
    }

    /**
     * Shows the menu, with a Back command to previous.
     */
    public final void show(Displayable previous) {
        this.previous = previous;
        // Adding a command that is already present has no effect, so showing the menu again adds
        // no second Back.
        addCommand(backCommand);
        display.setCurrent(this);
    }

    /**
     * Opens the file picked, once the menu shows again: the screens opened return to the
     * screen current when they are made.
     */
    public final void setPath(final String path) {
        // Waits for the menu to be current, so the new screen records the menu as its previous
        // screen, not the file browser.
        whenShown(display, this, new Runnable() {
            public void run() {
                if (Messages.readFileLabel.equals(picking)) {
                    BookReader reader = new BookReader(display);
                    reader.open(path);
                    display.setCurrent(reader);
                } else {
                    // Splits after the last slash: "/a/b.txt" gives folder "/a/" and name "b.txt".
                    // With no slash the folder is empty.
                    int slash = path.lastIndexOf('/') + 1;
                    new DetailScreen(display, path.substring(0, slash), path.substring(slash));
                }
            }
        });
    }

    /**
     * Runs action in the background once screen is current; setCurrent takes effect later.
     */
    public static void whenShown(final FakeDisplay display, final Displayable screen,
            final Runnable action) {
        new Thread() {
            public void run() {
                try {
                    while (display.getCurrent() != screen) Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
                // The action runs on this background thread, not the UI thread.
                action.run();
            }
        }.start();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MainMenu");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
