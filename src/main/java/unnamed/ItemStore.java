package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import multime.MultiME;

/**
 * The title bar of a screen: a block of rich text, its first element the title. It can be kept
 * in a record store under its name (the title, or the address of a chat's screen): a
 * SaveManager attached to it writes it, load reads it back.
 */
public final class ItemStore extends RichTextBlock {
    static {
        MultiME.classLoaded("ItemStore");
    }

    private final String name;

    public ItemStore(String text) {
        name = text;
        addElement(text);
    }

    /**
     * Starts with no title element; load fills it from the chat's record.
     */
    public ItemStore(ChatSession chat) {
        name = chat.jid;
    }

    private String storeName() {
        String store = "bar " + name;
        // Record store names are limited to 32 characters, so "bar " plus a 40-character address,
        // 44 in all, keeps only its first 32.
        return store.length() > 32 ? store.substring(0, 32) : store;
    }

    /**
     * Adds the text elements kept under this store's name.
     */
    public final void load() {
        try {
            byte[] record = Settings.readRecord(storeName());
            // With no record yet, nothing is added.
            if (record == null) return;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            for (int n = in.readInt(); n > 0; n--) {
                addElement(in.readUTF());
            }
        } catch (Exception e) {
            // A damaged record leaves the elements read before the failure in place.
            e.printStackTrace();
        }
    }

    public final void attach(SaveManager manager) {
        manager.stores.addElement(this);
    }

    /**
     * Keeps the text elements after the title.
     */
    final void save() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int count = 0;
        // Starts at 1 to skip the title. Only String elements are written, so they are counted
        // first so that the count matches what follows.
        for (int i = 1; i < size(); i++) {
            if (elementAt(i) instanceof String) count++;
        }
        out.writeInt(count);
        for (int i = 1; i < size(); i++) {
            if (elementAt(i) instanceof String) out.writeUTF((String) elementAt(i));
        }
        Settings.writeRecord(storeName(), bytes.toByteArray());
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ItemStore");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
