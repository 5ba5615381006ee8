/*
 * Stand-in for the MultiME runtime, which no registry serves: a plain pass-through to the
 * real MIDP platform. Commands are never previewed, keys go to the screen's own __key*
 * methods, resources, images and record stores come from the platform, out is System.out.
 */
package multime;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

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
        // Through a method handle: Method.invoke defines an accessor class after some calls,
        // which MicroEmulator's MIDlet class loader cannot load.
        try {
            MethodHandles.lookup().findVirtual(screen.getClass(), method,
                    MethodType.methodType(void.class, int.class)).invoke(screen, keyCode);
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
