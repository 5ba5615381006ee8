/*
 * Downloads a URL with HTTP GET into a file at a user-chosen directory and file name,
 * synchronously inside the command handler. In mode 1 the URL comes from the constructor and is
 * shown as a label; in mode 0 an editable URL field is read when Download is pressed. Data is
 * streamed in 10 KB chunks to a FileSink while a percentage label replaces the status item and the
 * form repaints. downloadedBytes and totalBytes keep their values across attempts, so a retry
 * after a failure sends a Range header starting at the bytes already received. Success stores the
 * destination path in Settings and returns to the previous screen, while failure shows the error
 * and leaves the form open.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

/*
 * Download form
 */

public final class DownloadForm extends BaseForm implements CommandListener,
        Runnable, PublicKeys {
    
    private Displayable previousDisplay;
    
    public int downloadedBytes;
    
    public int totalBytes;
 
    public int downloadMode;
    
    public String url;

    public LabelItem urlLabel;
    
    public InputField urlField;
    
    public LabelItem statusLabel;
    
    public InputField destPathField;
    
    public InputField fileNameField;

    public Command downloadCommand = new Command(Messages.cmdDownload,
            Command.OK, 1);

    public Command backCommand = new Command(Messages.cmdBack,
            Command.EXIT, 99);
    
    private int progressPercent;
    
    private String errorMessage;

    static {
        MultiME.classLoaded("k");
    }

    public DownloadForm(String url, int mode, FakeDisplay display) {
        super();
        this.display = display;
        this.url = url;
        this.downloadMode = mode;
        // Captured before show, so goBack returns to the screen that was current when the form
        // opened.
        previousDisplay = display.getCurrent();
        title = new ItemStore(Messages.initialStatus);
        urlField = new InputField(Messages.urlLabelText, "http://", 4096, 0);
        urlLabel = new LabelItem("URL: " + url);
        destPathField = new PathField(Messages.destPathLabel, Settings.getInstance().lastPath, 256, 2556, "fdPaths", display);
        fileNameField = new InputField(Messages.fileNameLabel, url.substring(url.lastIndexOf('/') + 1), 256, 0);
        statusLabel = new LabelItem(Messages.statusIdle);
        // Any mode other than 0 or 1 appends neither URL item.
        if (mode == 1) {
            append(urlLabel);
        }
        if (mode == 0) {
            append(urlField);
        }
        // With one URL item first, the path field sits at index 1, the file name at 2 and the
        // status label at 3, which the progress loop replaces.
        append(destPathField);
        append(fileNameField);
        append(statusLabel);
        addCommand(downloadCommand);
        addCommand(backCommand);
        setCommandListener(this);
        show(display);
        refresh();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (!MultiME.previewCommandAction(this, command, displayable)) {
            if (command == backCommand) {
                goBack();
            }

            if (command == downloadCommand) {
                title = new ItemStore("Do not press 'Back' or 'OK'...");
                statusKind = 5;
                statusMessage = "Please wait...";
                FileSink sink = null;
                try {
                    OutputStream os;
                    if (downloadMode == 0)
                        url = urlField.getText();
                    // An empty file name falls back to the URL tail, written straight into the
                    // field's text.
                    if (fileNameField.getText().compareTo("") == 0) {
                        fileNameField.text = url.substring(url.lastIndexOf('/') + 1);
                    }
                    String referer = url.substring(0, url.lastIndexOf('/'));
                    String host = url.substring(url.indexOf("//") + 2);
                    host = host.substring(0, host.indexOf('/'));
                    // The path text and file name are joined directly, so the path must already
                    // end with its separator.
                    sink = FileSink.open(destPathField.getText() + fileNameField.getText());
                    os = sink.openOutputStream();
                    HttpConnection c = null;
                    InputStream is = null;
                    try {
                        c = (HttpConnection) Connector.open(url, Connector.READ);
                        c.setRequestMethod(HttpConnection.GET);
                        c.setRequestProperty("Host", host);
                        c.setRequestProperty("Referer", referer);
                        c.setRequestProperty("Accept", "*/*");
                        c.setRequestProperty("User-Agent", "Mozilla/4.0");
                        c.setRequestProperty("Pragma", "no-cache");
                        c.setRequestProperty("Control", "no-cache");
                        c.setRequestProperty("Connection", "close");
                        int responseCode;
                        // resume a partial download
                        if (downloadedBytes != 0) {
                            c.setRequestProperty("Range", "bytes=" + downloadedBytes + "-"); 
                        }
                        // 200 is a full response and 206 a partial one for a Range request; any
                        // other code becomes an error carrying that code.
                        if ((responseCode = c.getResponseCode()) != 200 && responseCode != 206) {
                            throw new Exception(Messages.httpErrorPrefix + responseCode);
                        }
                        // Set only on the first response that reaches here, so a resumed 206
                        // response does not overwrite the full length. getLength returns -1 when
                        // the length is unknown, and then no percentage is computed.
                        if (totalBytes == 0) {
                            totalBytes = (int)c.getLength();
                        }
                        is = c.openInputStream();
                        byte[] b = new byte[10240];
                        int bytesRead;
                        while ((bytesRead = is.read(b)) != -1) {
                            os.write(b, 0, bytesRead);
                            os.flush();
                            downloadedBytes += bytesRead;
                            if (totalBytes > 0) {
                                // The long cast keeps downloadedBytes * 100 from overflowing int
                                // on large files; for example, 5120 of 20480 bytes gives 25.
                                progressPercent = (int) ((long) downloadedBytes * 100 / totalBytes);
                            }
                            setItemAt(3, new LabelItem(Messages.progressPrefix 
                                    + Integer.toString(progressPercent) + "%"));
                            repaint();
                        }
                    } 
                    catch (Exception e) {
                        // An empty string still counts as a failure, because only null means
                        // success below.
                        errorMessage = e.getMessage() == null ? "" : e.getMessage();
                    }
                    finally {
                        // Input and connection are closed even after a failed transfer, before the
                        // sink is closed on the normal path.
                        if (is != null) is.close();
                        if (c != null) c.close();
                    }
                    os.close();
                    sink.closeSink();
                } 
                catch (Exception e) {
                    // Covers failures opening or closing the sink and its stream; the sink is then
                    // closed as far as possible, and any error from that close is ignored.
                    errorMessage = e.getMessage() == null ? "" : e.getMessage();
                    try {
                        if (sink != null) sink.closeSink();
                    } catch (Exception closed) {
                    }
                }
                // A failure shows its message, or the default text when it has none, and the form
                // stays for another try.
                if (errorMessage != null) {
                    statusKind = 5;
                    statusMessage = errorMessage.equals("") ? Messages.defaultError : errorMessage;
                    // Cleared so that the next attempt starts without an earlier error.
                    errorMessage = null;
                    repaint();
                    return;
                }
                // Save persistent settings
                Settings.getInstance().lastPath = destPathField.getText();
                Settings.getInstance().save();
                statusKind = 5;
                statusMessage = "Download completed";
                goBack();
            }
        }
    }

    public final void goBack() {
        if (display != null) {
            display.setCurrent(previousDisplay);
        }
    }

    public final void run() {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("k");
    }

    /**
     * Key events are routed through MultiME first; the __ variants fall back to the BaseForm
     * handling.
     */
    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void __keyPressed(int keyCode) {
        super.__keyPressed(keyCode);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int keyCode) {
        super.__keyRepeated(keyCode);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int keyCode) {
        super.__keyReleased(keyCode);
    }

    public static void staticSuperCleaningRoutine() {
    }
}
