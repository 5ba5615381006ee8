package unnamed;

import multime.MultiME;

/**
 * A file to send: to whom (a full JID), the transfer's id, the file's file:// path, and a
 * comment that goes with the offer.
 */
public final class SendFileRequest {
    static {
        MultiME.classLoaded("SendFileRequest");
    }

    public final String to;
    /**
     * Also the stream id of the offer and the transfer, and the prefix of every iq id sent for
     * this file.
     */
    public final String id;
    /**
     * Only the text after the last '/' is sent as the file name.
     */
    public final String path;
    public final String comment;

    public SendFileRequest(String to, String id, String path, String comment) {
        this.to = to;
        this.id = id;
        this.path = path;
        this.comment = comment;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("SendFileRequest");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
