package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Jumps the reader TextFormatter to a place in its text: to the next place that holds the
 * text entered, which also becomes what its '*' key searches for.
 */
public final class PageJumpScreen extends TextBox implements CommandListener {
    static {
        MultiME.classLoaded("PageJumpScreen");
    }

    private final FakeDisplay display;
    private final TextFormatter reader;
    private final Command okCommand = new Command(Messages.okLabel, Command.OK, 1);
    private final Command backCommand = new Command(Messages.backLabel, Command.BACK, 2);

    public PageJumpScreen(FakeDisplay display) {
        super(Messages.searchLabel, TextFormatter.searchText, 100, TextField.ANY);
        this.display = display;
        this.reader = (TextFormatter) display.getCurrent();
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
        display.setCurrent(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        display.setCurrent(reader);
        if (c == okCommand) {
            TextFormatter.searchText = getString();
            reader.__keyRepeated(Canvas.KEY_STAR);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("PageJumpScreen");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
