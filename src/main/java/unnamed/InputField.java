package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.MultiME;

/**
 * A labelled text field of a form, edited through a TextBox when selected.
 */
public class InputField implements Paintable, CommandListener {
    static {
        MultiME.classLoaded("InputField");
    }

    public String label;
    public String text;
    private int maxSize;
    private int constraints;
    private BaseForm form;
    protected TextBox editor;
    private Command okCommand = new Command(Messages.okLabel, Command.OK, 1);
    private Command backCommand = new Command(Messages.backLabel, Command.BACK, 2);

    /**
     * An input mode above DECIMAL is dropped but its flags are kept, so 0x10007 becomes 0x10000,
     * which is ANY plus that flag.
     */
    public InputField(String label, String text, int maxSize, int constraints) {
        this.label = label;
        // A null text becomes empty, so length, substring and drawString need no null check.
        this.text = text == null ? "" : text;
        this.maxSize = maxSize;
        // Only the TextField input modes ANY..DECIMAL and the modifier flags are valid.
        this.constraints = (constraints & 0xFFFF) > TextField.DECIMAL
                ? constraints & 0xFFFF0000 : constraints;
    }

    public final String getText() {
        return text;
    }

    /**
     * Where an '@' goes in a text that has none: at its end.
     */
    public final int defaultAtIndex() {
        return text.length();
    }

    public final void paint(Graphics g, int x, boolean accented) {
        Font font = FontFactory.getDefaultFont();
        // The box spans the clip width the form gives this item, less x and a small margin.
        int width = g.getClipWidth();
        g.setFont(font);
        g.setColor(ColorConstants.textColor);
        g.drawString(label, x + 2, 1, Graphics.TOP | Graphics.LEFT);
        // The box sits under the label line: one font height plus a 2-pixel gap.
        int y = font.getHeight() + 2;
        g.setColor(accented ? ColorConstants.highlightColor : ColorConstants.BAR_BORDER);
        g.drawRect(x + 2, y, width - x - 5, font.getHeight() + 2);
        g.setColor(ColorConstants.textColor);
        g.drawString(text, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
    }

    public final int measureHeight() {
        // The label line and the box: two font heights plus 7 pixels of padding, matching what
        // paint draws.
        return 2 * FontFactory.getDefaultFont().getHeight() + 7;
    }

    /**
     * Opens the editor; OK takes its text and returns to the form.
     */
    public void edit(BaseForm form) {
        this.form = form;
        // A TextBox rejects initial text longer than its maximum size, so longer text is cut to
        // maxSize first.
        editor = new TextBox(label, text.length() > maxSize ? text.substring(0, maxSize) : text,
                maxSize, constraints);
        editor.addCommand(okCommand);
        editor.addCommand(backCommand);
        editor.setCommandListener(this);
        form.display.setCurrent(editor);
    }

    /**
     * OK takes the text, runs committed and then tells the listener. Back returns unchanged. Any
     * other command writes its label into the editor and stays there.
     */
    public void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        if (c == okCommand) {
            text = editor.getString();
            // Runs before the listener, so a subclass can change text before the change is
            // reported.
            committed();
            if (form.stateListener != null) form.stateListener.onStateChanged(this);
        } else if (c != backCommand) {
            // The editor stays current, so no return to the form follows.
            editor.setString(c.getLabel());
            return;
        }
        form.show(form.display);
    }

    /**
     * Called when the editor's text has been taken.
     */
    protected void committed() {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("InputField");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
