/*
 * Stand-in for MultiME's display wrapper: hands everything to the real Display. Like the
 * wrapper it stands in for, it keeps the screen it was last asked to show, which getCurrent
 * gives even before the real Display has switched to it.
 */
package multime;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class FakeDisplay {
    private final Display display;
    private Displayable current;

    public FakeDisplay(Display display) {
        this.display = display;
    }

    public Displayable getCurrent() {
        return current != null ? current : display.getCurrent();
    }

    public void setCurrent(Displayable next) {
        current = next;
        display.setCurrent(next);
    }

    public void setCurrent(Alert alert, Displayable next) {
        current = next;
        display.setCurrent(alert, next);
    }

    public boolean flashBacklight(int duration) {
        return display.flashBacklight(duration);
    }

    public boolean vibrate(int duration) {
        return display.vibrate(duration);
    }
}
