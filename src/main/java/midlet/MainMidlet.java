package midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import multime.FakeDisplay;
import multime.MultiME;
import unnamed.AppContext;
import unnamed.MainMenu;
import unnamed.RichTextBlock;
import unnamed.SplashCanvas;

/**
 * The program's start: the splash over the main menu.
 */
public final class MainMidlet extends MIDlet {
    static {
        MultiME.classLoaded("MainMidlet");
    }

    private FakeDisplay display;

    protected void startApp() {
        if (display != null) return;
        display = new FakeDisplay(Display.getDisplay(this));
        AppContext.getInstance().midlet = this;
        new MainMenu(display);
        RichTextBlock status = new RichTextBlock();
        status.addElement(getAppProperty("MIDlet-Name") + " " + getAppProperty("MIDlet-Version"));
        // Holding '#' closes the splash.
        new SplashCanvas(display, status, (char) Canvas.KEY_POUND, false);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MainMidlet");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
