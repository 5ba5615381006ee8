package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Picks a file on the phone's file system, starting from the folder of path; the roots are
 * listed above the top folders. The pick goes to the listener, and the screen that was
 * current comes back.
 */
public final class FileBrowser extends List implements CommandListener {
    static {
        MultiME.classLoaded("FileBrowser");
    }

    private static final String UP = "..";
    private final FakeDisplay display;
    private final Displayable previous;
    private final PathListener listener;
    private String folder;
    private final Command selectCommand = new Command(Messages.okLabel, Command.OK, 1);
    private final Command backCommand = new Command(Messages.backLabel, Command.BACK, 2);

    public FileBrowser(String path, FakeDisplay display, PathListener listener, boolean folders) {
        super(Messages.browseLabel, List.IMPLICIT);
        this.display = display;
        // The current screen is taken before this list is shown at the end of the constructor.
        this.previous = display.getCurrent();
        this.listener = listener;
        String start = path != null && path.startsWith("file:///") ? path : "file:///";
        list(start.substring(0, start.lastIndexOf('/') + 1));
        addCommand(selectCommand);
        addCommand(backCommand);
        setCommandListener(this);
        display.setCurrent(this);
    }

    private void list(String url) {
        deleteAll();
        folder = url;
        try {
            Enumeration names;
            if (url.equals("file:///")) {
                names = FileSystemRegistry.listRoots();
            } else {
                // ".." comes first in every folder below the roots. The roots themselves have
                // none.
                append(UP, null);
                FileConnection dir = (FileConnection) Connector.open(url);
                names = dir.list();
                dir.close();
            }
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                append(name, null);
            }
        } catch (Exception e) {
            // an unreadable folder falls back to the roots
            if (!url.equals("file:///")) list("file:///");
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) return;
        if (c == backCommand) {
            display.setCurrent(previous);
            return;
        }
        // Does nothing when no entry is selected.
        if (getSelectedIndex() < 0) return;
        String name = getString(getSelectedIndex());
        if (name.equals(UP)) {
            String parent = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
            list(parent.length() < "file:///".length() ? "file:///" : parent);
        } else if (name.endsWith("/")) {
            list(folder + name);
        } else {
            pick(folder + name);
        }
    }

    private void pick(String path) {
        // The earlier screen comes back before the listener hears of the pick, so a screen the
        // listener sets stays current.
        display.setCurrent(previous);
        listener.setPath(path);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("FileBrowser");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
