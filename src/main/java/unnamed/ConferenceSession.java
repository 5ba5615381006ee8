package unnamed;

import multime.MultiME;

/**
 * A chat in a room (groupchat), joined: its messages come back from the room.
 */
public final class ConferenceSession extends ChatSession {
    static {
        MultiME.classLoaded("ConferenceSession");
    }

    public ConferenceSession(String jid) {
        super(jid, null);
        // Type 4 makes sendMessage send groupchat. Mode 4 marks the room as joined from the start.
        type = 4;
        mode = 4;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ConferenceSession");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
