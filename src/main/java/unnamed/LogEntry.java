package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import multime.MultiME;

/**
 * Log entry with a type, category, text and timestamp.
 */
public final class LogEntry {

    /**
     * The type of this log entry, as passed in the constructor.
     * Entries loaded from a stream get type 10.
     */
    public int type;

    /**
     * Category string, saved and restored with the entry.
     */
    public String category;

    /**
     * Text of the log entry.
     */
    public String text;

    /**
     * Original time stamp.
     */
    public long timestamp;

    /**
     * Auxiliary string data provided in the entry constructor.
     * Saved after the timestamp when present.
     */
    public String subject;

    /**
     * Set for types 10 and above.
     */
    public boolean severe = false;

    /**
     * Ordering index, -1 when unset.
     */
    public int sequence = -1;

    /**
     * Set for types 2 and 11, and for long texts except type 12.
     */
    public boolean truncated;

    public boolean flagged;

    /**
     * When set and enabled in the settings, the entry uses the highlight color.
     */
    public boolean highlighted;
    /** Changed since the history was read; reading it reloads the history */
    public boolean dirty;
    /** Read back from a record store */
    public boolean stored;

    public String sourceTag;

    static {
        MultiME.classLoaded("kw");
    }

    /**
     * Creates a log entry.
     * @param type Category value, 0+.
     * @param category String category.
     * @param subject Auxiliary parameter.
     * @param text Message text.
     */
    public LogEntry(int type, String category, String subject, String text) {
        this.type = type;

        this.category = category;
        this.text = text;
        this.subject = subject;

        // The timestamp is the time of construction; setTimestamp can overwrite it later.
        this.timestamp = TimeUtil.now();

        if(type >= 10) severe = true;
        if(type == 2 || type == 11) truncated = true;
        // Long texts are marked truncated when they exceed the configured limit; type 12 is
        // exempt, and null text never is marked.
        if(text != null && type != 12 && text.length() > Settings.getInstance().truncateLength) truncated = true;
    }

    /**
     * Time prefix.
     * @return Local time in brackets followed by a space.
     */
    public final String getTimePrefix() {
        return new StringBuffer().append('[').append(TimeUtil.formatTime(timestamp)).append("] ").toString();
    }

    /**
     * Date and time prefix.
     * @return Date and time in brackets followed by a space.
     */
    public final String getFullPrefix() {
        return new StringBuffer().append('[').append(
                TimeUtil.formatDate(timestamp)).append(TimeUtil.formatTime(timestamp)).append("] ").toString();
    }

    /**
     * Updates original time stamp.
     * @param timestamp Time stamp string.
     */
    public final void setTimestamp(String timestamp) {
        this.timestamp = TimeUtil.parseTime(timestamp);
    }

    /**
     * Returns color corresponding to the message type.
     * @return Color integer.
     */
    public final int getColor() {
        // The highlight color takes precedence over every per-type color, but only while the
        // setting is enabled.
        if(highlighted && Settings.getInstance().highlightEnabled) return ColorConstants.highlightColor;
        switch(type) {
            case 1: return ColorConstants.type1Color;
            case 2: return ColorConstants.type2Color;
            case 3: return ColorConstants.type3Color;
            case 10: return ColorConstants.type10Color;
            // Types 10 and 11 share a color.
            case 11: return ColorConstants.type10Color;
            case 12: return ColorConstants.type12Color;
            case 15: return ColorConstants.type15Color;
            default: return ColorConstants.textColor;
        }
    }

    /**
     * Text representation.
     * @return Text, with the time prefix for type 2.
     */
    public final String toString() {
        if(type == 2)
            return new StringBuffer().append(getTimePrefix()).append(text).toString();
        return text;
    }

    /**
     * Returns message text without characters below code 3.
     * @return String without UI formatting tags.
     */
    public final String getPlainText() {
        StringBuffer content = new StringBuffer(toString());
        int i = 0;
        while(i < content.length()) {
            // Characters 0 to 2 are removed, and the index stays put after each deletion so that
            // adjacent codes are also caught.
            if(content.charAt(i) < 3) {
                content.deleteCharAt(i);
                continue;
            }
            i++;
        }
        return content.toString();
    }

    /**
     * @return true for entries of type 2.
     */
    public final boolean isDetailType() {
        if(type == 2) return true;
        return false;
    }

    /**
     * Saves entry to a data stream.
     * @param out Log file stream.
     * @throws IOException
     */
    public final void writeTo(DataOutputStream out) throws IOException {
        // writeUTF needs non-null category and text; the order here must match the stream
        // constructor.
        out.writeUTF(category);
        out.writeUTF(text);
        out.writeLong(timestamp);
        // An absent subject is written empty, so the next entry in the stream starts after it.
        out.writeUTF(subject == null ? "" : subject);
    }

    /**
     * Loads an entry from a data stream.
     * @param in Log file stream.
     * @throws IOException
     */
    public LogEntry(DataInputStream in) throws IOException {
        this.category = in.readUTF();
        this.text = in.readUTF();
        this.timestamp = in.readLong();

        // Loaded entries are fixed at type 10, which makes them severe for getColor but leaves the
        // severe and truncated flags unset.
        this.type = 10;

        try {
            // An empty subject, or none at the end of the data, maps to null.
            this.subject = in.readUTF();
            if(subject.length() == 0) this.subject = null;
        } catch(Exception ignored) {
            this.subject = null;
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("kw");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
