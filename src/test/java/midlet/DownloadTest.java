package midlet;

import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DownloadForm;
import unnamed.MainMenu;
import unnamed.Messages;

/**
 * DownloadForm, opened from the main menu, against a web server on loopback.
 */
public class DownloadTest {
    private static HttpServer server;
    /**
     * 300 KiB filled from a fixed seed, so the served bytes are the same on every run and can be
     * compared after the download.
     */
    private static final byte[] FILE = new byte[300 * 1024];

    @BeforeClass
    public static void serve() throws Exception {
        new Random(1).nextBytes(FILE);
        // Port 0 lets the system pick a free port; openForm reads it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/files/data.bin");
                // A length of -1 sends the 404 with no body, and only /files/data.bin is found.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? FILE.length : -1);
                if (found) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(FILE);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static DownloadForm openForm(String path) throws Exception {
        Emulator.start();
        Emulator.select(Emulator.showMenu(), Messages.cmdDownload);
        DownloadForm form = (DownloadForm) Emulator.waitFor(DownloadForm.class);
        form.urlField.text = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        form.destPathField.text = "file:///c/downloads/";
        File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/downloads");
        folder.mkdirs();
        // Removes the file an earlier run saved, so the first test reads only this run's download.
        new File(folder, "data.bin").delete();
        // Left empty so the saved name comes from the URL, which the first test checks as
        // data.bin.
        form.fileNameField.text = "";
        Emulator.press(form, Messages.cmdDownload);
        return form;
    }

    @Test
    public void downloadsAFileUnderTheUrlsName() throws Exception {
        openForm("/files/data.bin");
        Emulator.waitFor(MainMenu.class);
        File saved = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/downloads/data.bin");
        assertArrayEquals(FILE, Files.readAllBytes(saved.toPath()));
        assertEquals("file:///c/downloads/", unnamed.Settings.getInstance().lastPath);
    }

    @Test
    public void httpErrorIsShownAndTheFormStays() throws Exception {
        DownloadForm form = openForm("/missing.bin");
        assertEquals(Messages.httpErrorPrefix + 404, form.statusMessage);
        assertSame(form, Emulator.waitFor(DownloadForm.class));
    }
}
