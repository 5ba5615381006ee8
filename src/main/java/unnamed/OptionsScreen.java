package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The book reader's options: the text that its '*' key searches for.
 */
public class OptionsScreen extends TextBox implements CommandListener {
    static {
        MultiME.classLoaded("OptionsScreen");
    }

    protected final FakeDisplay display;
    protected final Displayable reader;
    private final Command okCommand = new Command(Messages.okLabel, Command.OK, 1);
    private final Command backCommand = new Command(Messages.backLabel, Command.BACK, 2);

    public OptionsScreen(FakeDisplay display) {
        this(display, BookReader.searchText);
    }

    protected OptionsScreen(FakeDisplay display, String searchText) {
        // The search text is limited to 100 characters.
        super(Messages.searchLabel, searchText, 100, TextField.ANY);
        this.display = display;
        // The screen shown before this one. It has to be read before display.setCurrent(this)
        // below, because commandAction returns to it.
        this.reader = display.getCurrent();
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
        display.setCurrent(this);
    }

    /**
     * Every command goes back to the reader, but only OK applies the text. Back discards it.
     */
    public final void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        // The reader is shown again before apply, so a subclass can act once it is back on screen.
        display.setCurrent(reader);
        if (c == okCommand) {
            apply(getString());
        }
    }

    protected void apply(String searchText) {
        BookReader.searchText = searchText;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("OptionsScreen");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
