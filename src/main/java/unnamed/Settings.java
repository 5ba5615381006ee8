package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * The program's settings, kept in the record store "settings".
 */
public final class Settings {
    static {
        MultiME.classLoaded("Settings");
    }

    private static Settings instance;

    // Readers
    public byte fontSize = 1;
    /** Wrap long words with syllable hyphenation when above 0 */
    public byte wrapMode = 1;
    public boolean useBitmapFont;
    public boolean fullScreen;
    // Downloads
    public String lastPath = "file:///c/";
    // Chat history
    public boolean showIcons = true;
    public boolean showDates;
    public boolean showActivity = true;
    public boolean skipClearConfirm;
    public boolean highlightEnabled = true;
    public int truncateLength = 512;
    public String replyPrefix = ">";
    public String sharePrefix = "FW: ";
    /** The text before and after a quote, separated by ';' */
    public String shareTemplate = "\u00ab;\u00bb";
    /** The domain the address form offers first: the logged-in account's */
    public String defaultDomain = "localhost";
    // Client info that the messenger gives
    public String clientName = "unnamed";
    public String clientVersion = "1.0";
    public String clientOs = "MIDP 2.0";
    public String capsName = "http://unnamed/caps";
    public String capsVersion = "1.0";

    /**
     * Read from the store once, on first use.
     */
    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
            instance.load();
        }
        return instance;
    }

    /**
     * The first record of the record store name, or null while it has none.
     */
    static byte[] readRecord(String name) throws Exception {
        RecordStore store = MultiME.openRecordStore(name, true, "Settings");
        try {
            // Record ids start at 1. Only record 1 is used.
            return store.getNumRecords() == 0 ? null : store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Makes record the first record of the record store name.
     */
    static void writeRecord(String name, byte[] record) throws Exception {
        RecordStore store = MultiME.openRecordStore(name, true, "Settings");
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                // Overwritten in place, so the store keeps a single record.
                store.setRecord(1, record, 0, record.length);
            }
        } finally {
            store.closeRecordStore();
        }
    }

    private void load() {
        try {
            byte[] record = readRecord("settings");
            // With no record yet, every field keeps its default.
            if (record == null) return;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            // The order must match save exactly, and new fields go at the end of both. A shorter
            // record stops here with an exception: fields read so far keep the stored values, and
            // the rest keep their defaults.
            fontSize = in.readByte();
            wrapMode = in.readByte();
            useBitmapFont = in.readBoolean();
            fullScreen = in.readBoolean();
            lastPath = in.readUTF();
            showIcons = in.readBoolean();
            showDates = in.readBoolean();
            showActivity = in.readBoolean();
            skipClearConfirm = in.readBoolean();
            highlightEnabled = in.readBoolean();
            // Four bytes, big-endian, as written by writeInt.
            truncateLength = in.readInt();
            replyPrefix = in.readUTF();
            sharePrefix = in.readUTF();
            shareTemplate = in.readUTF();
            clientName = in.readUTF();
            clientVersion = in.readUTF();
            clientOs = in.readUTF();
            capsName = in.readUTF();
            capsVersion = in.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // writeByte keeps only the low 8 bits.
            out.writeByte(fontSize);
            out.writeByte(wrapMode);
            out.writeBoolean(useBitmapFont);
            out.writeBoolean(fullScreen);
            // writeUTF throws when a string encodes to more than 65535 bytes. Then nothing is
            // written and the old record stays.
            out.writeUTF(lastPath);
            out.writeBoolean(showIcons);
            out.writeBoolean(showDates);
            out.writeBoolean(showActivity);
            out.writeBoolean(skipClearConfirm);
            out.writeBoolean(highlightEnabled);
            out.writeInt(truncateLength);
            out.writeUTF(replyPrefix);
            out.writeUTF(sharePrefix);
            out.writeUTF(shareTemplate);
            out.writeUTF(clientName);
            out.writeUTF(clientVersion);
            out.writeUTF(clientOs);
            out.writeUTF(capsName);
            out.writeUTF(capsVersion);
            writeRecord("settings", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Settings");
    }

    public static void staticSuperCleaningRoutine() {
        // The next getInstance reads the store again.
        instance = null;
    }
}
