package midlet;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Resources the MIDlet has loaded ahead; the screens load what is not here themselves.
 */
public final class MidletResources {
    static {
        MultiME.classLoaded("MidletResources");
    }

    /**
     * Null until it is assigned, so code that draws it must check.
     */
    public static Image splash;

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("MidletResources");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
