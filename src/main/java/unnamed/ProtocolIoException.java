/*
 * An IOException subtype with a no-argument constructor and a detail-message constructor; its
 * static initializer reports the class to MultiME.classLoaded.
 */
package unnamed;

import java.io.IOException;

import multime.MultiME;

/**
 * An I/O exception type used by the application.
 *
 */
public final class ProtocolIoException extends IOException {
    static {
        MultiME.classLoaded("ia");
    }

    public ProtocolIoException() {
    }

    public ProtocolIoException(String detail) {
        super(detail);
    }

    public static void staticClinitSuperClone() { MultiME.classLoaded("ia"); }
    public static void staticSuperCleaningRoutine() {}

}
