/*
 * Stand-in for MultiME's display wrapper: hands everything to the real Display.
 */
package multime;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class FakeDisplay {
    private final Display display;

    public FakeDisplay(Display display) {
        this.display = display;
    }

    public Displayable getCurrent() {
        return display.getCurrent();
    }

    public void setCurrent(Displayable next) {
        display.setCurrent(next);
    }

    public void setCurrent(Alert alert, Displayable next) {
        display.setCurrent(alert, next);
    }

    public boolean flashBacklight(int duration) {
        return display.flashBacklight(duration);
    }

    public boolean vibrate(int duration) {
        return display.vibrate(duration);
    }
}
