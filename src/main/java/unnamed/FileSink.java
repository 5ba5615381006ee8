package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import multime.MultiME;

/**
 * A file on the phone's file system (JSR-75), named by its file:// URL, to read or to write.
 */
public final class FileSink {
    static {
        MultiME.classLoaded("FileSink");
    }

    private final FileConnection connection;

    private FileSink(FileConnection connection) {
        this.connection = connection;
    }

    public static FileSink open(String url) throws IOException {
        // url must name a file; any other connection type fails the cast.
        return new FileSink((FileConnection) Connector.open(url));
    }

    public final InputStream openInputStream() throws IOException {
        return connection.openInputStream();
    }

    /**
     * Writes after what the file already holds; a missing file is created.
     */
    public final OutputStream openOutputStream() throws IOException {
        // The file is created first, because JSR-75 cannot open an output stream on a missing
        // file.
        if (!connection.exists()) {
            connection.create();
        }
        // Opening at the current size makes every write append; a new file starts at 0.
        return connection.openOutputStream(connection.fileSize());
    }

    public final void closeSink() throws IOException {
        connection.close();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileSink");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
