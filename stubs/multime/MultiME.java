/*
 * Stand-in for the MultiME runtime, which no registry serves: a plain pass-through to the
 * real MIDP platform. Commands are never previewed, keys go to the screen's own __key*
 * methods, resources, images and record stores come from the platform, out is System.out.
 */
package multime;

import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MultiME {
    public static PrintStream out = System.out;

    public static void classLoaded(String name) {
    }

    public static InputStream getResourceAsStream(Class cls, String name, String owner) {
        return cls.getResourceAsStream(name);
    }

    public static Image createImage(String name, String owner) throws java.io.IOException {
        return Image.createImage(name);
    }

    public static RecordStore openRecordStore(String name, boolean create, String owner)
            throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static boolean previewCommandAction(Object owner, Command c, Displayable d) {
        return false;
    }

    public static void globalKeyPressed(Object screen, int keyCode) {
        callKey(screen, "__keyPressed", keyCode);
    }

    public static void globalKeyReleased(Object screen, int keyCode) {
        callKey(screen, "__keyReleased", keyCode);
    }

    public static void globalKeyRepeated(Object screen, int keyCode) {
        callKey(screen, "__keyRepeated", keyCode);
    }

    private static void callKey(Object screen, String method, int keyCode) {
        try {
            screen.getClass().getMethod(method, new Class[] {int.class})
                    .invoke(screen, new Object[] {new Integer(keyCode)});
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new RuntimeException(cause);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
