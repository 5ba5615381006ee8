package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Detail screen for an item given by a prefix and a name.
 */
public final class DetailScreen extends BaseForm implements CommandListener {

    /**
     * Open viewer page.
     */
    public Command okCommand = new Command(Messages.viewLabel, Command.OK, 1);

    /**
     * Open the main menu.
     */
    public Command infoCommand = new Command(Messages.menuLabel, Command.SCREEN, 2);

    /**
     * Return to the previous screen.
     */
    public Command closeCommand = new Command(Messages.closeLabel, Command.EXIT, 99);

    /**
     * Name passed to the viewer.
     */
    private String name;

    /**
     * Prefix put before the name.
     */
    private String prefix;

    /**
     * Text item with the loaded text.
     */
    public TextItem contentForm;

    /**
     * Open text viewer displayable.
     */
    private TextFormatter viewer;

    static {
        MultiME.classLoaded("kv");
    }

    /**
     * Creates a new detail screen.
     * @param d Display instance.
     * @param prefix Prefix of the name.
     * @param name Name shown and opened.
     */
    public DetailScreen(FakeDisplay d, String prefix, String name) {
        super();

        this.name = name;
        this.prefix = prefix;
        display = d;
        // The current displayable is captured before this screen attaches itself, so closing
        // returns to it.
        previous = d.getCurrent();
        viewer = new TextFormatter(d);

        this.title = new ItemStore(Messages.detailsTitle);

        try {
            // If loading fails, contentForm stays null and null is appended below.
            contentForm = new TextItem(Messages.contentHeader + "\n" + TextFormatter.readPreview(prefix + name));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        append(new TextItem(Messages.nameLabel + ": " + name));
        append(contentForm);

        addCommand(okCommand);
        addCommand(closeCommand);
        addCommand(infoCommand);
        setCommandListener(this);

        // The screen is attached and refreshed only after all items and commands are in place.
        show(d);
        refresh();
    }

    /**
     * Display the viewer.
     */
    public final void showViewer() {
        // The text is opened first, so the viewer takes this screen as the one to go back to;
        // it shows the loading progress once current.
        viewer.open(prefix + name);
        display.setCurrent(viewer);
    }

    /**
     * Capture the key press. Show the viewer for the key 5 and key code 8.
     * @param key Key code.
     */
    public final void keyPressed(int key) {
        // Both key codes open the viewer; no other key is handled here.
        if(key == KEY_NUM5) showViewer();
        if(key == 8) showViewer();
    }

    /**
     * Command selection handler.
     * @param c Command.
     * @param s Source displayable.
     */
    public final void commandAction(Command c, Displayable s) {
        // A preview hook that returns true takes the command, and none of the local handlers run.
        if(!MultiME.previewCommandAction(this, c, s)) {
            if(c == okCommand) {
                showViewer();
            }
            if(c == closeCommand) {
                restoreDisplay();
            }
            if(c == infoCommand) {
                // The main menu is created with the shared display, and no reference to it is kept
                // here.
                new MainMenu(display);
            }
        }
    }

    /**
     * Go back to the previous screen.
     */
    public final void restoreDisplay() {
        if(display != null) display.setCurrent(previous);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("kv");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
