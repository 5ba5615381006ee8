package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * An input field that keeps the last values entered under its id, in a record store of that
 * name. It starts with the latest of them when given no text, and its editor offers them all
 * as commands.
 */
public final class PathField extends InputField {
    static {
        MultiME.classLoaded("PathField");
    }

    /**
     * remember writes back only the 5 latest values.
     */
    private static final int KEPT = 5;
    private final String id;

    public PathField(String label, String text, int maxSize, int constraints, String id,
            FakeDisplay display) {
        super(label, text, maxSize, constraints);
        this.id = id;
        Vector recent = recent(id);
        // A given text wins over the remembered one.
        if (this.text.length() == 0 && recent.size() > 0) {
            this.text = (String) recent.elementAt(0);
        }
    }

    public final void edit(BaseForm form) {
        super.edit(form);
        Vector recent = recent(id);
        for (int i = 0; i < recent.size(); i++) {
            // One command per kept value, latest first, with priorities starting at 3.
            editor.addCommand(
                    new Command((String) recent.elementAt(i), Command.SCREEN, 3 + i));
        }
    }

    protected final void committed() {
        remember(id, text);
    }

    /**
     * The values kept under id, the latest first.
     */
    private static Vector recent(String id) {
        Vector values = new Vector();
        try {
            RecordStore store = MultiME.openRecordStore(id, true, "PathField");
            try {
                // Reads from the highest record id down, because remember writes the oldest value
                // first. This gives the latest first.
                for (int i = store.getNumRecords(); i > 0; i--) {
                    values.addElement(new String(store.getRecord(i), "UTF-8"));
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // On failure, the values read so far are returned, possibly none.
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Makes value the latest kept under id.
     */
    public static void remember(String id, String value) {
        // Null and empty values are never kept.
        if (value == null || value.length() == 0) return;
        Vector values = recent(id);
        // A value already kept moves to the front instead of appearing twice.
        values.removeElement(value);
        values.insertElementAt(value, 0);
        try {
            // The store is rebuilt from scratch so record ids run from 1 to n with no gaps, which
            // recent counts on.
            RecordStore.deleteRecordStore(id);
        } catch (Exception e) {
            // none kept yet
        }
        try {
            RecordStore store = MultiME.openRecordStore(id, true, "PathField");
            try {
                // Writes the oldest first, so the latest gets the highest id. With 7 values, only
                // the first 5 are written, in the order 4, 3, 2, 1, 0.
                for (int i = Math.min(values.size(), KEPT) - 1; i >= 0; i--) {
                    byte[] record = ((String) values.elementAt(i)).getBytes("UTF-8");
                    store.addRecord(record, 0, record.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("PathField");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
