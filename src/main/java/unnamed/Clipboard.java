package unnamed;

import multime.MultiME;

/**
 * The program's clipboard, and the nick it joins rooms with.
 */
public final class Clipboard {
    static {
        MultiME.classLoaded("Clipboard");
    }

    public static String text = "";

    /**
     * Appends the text of item, from the chat session, as a line.
     */
    public static void copy(LogEntry item, ChatSession session) {
        // Appends rather than replaces, so the text grows by one line per copy.
        text = text + item.getPlainText() + "\n";
    }

    /**
     * Keeps nick as the room nick, also across restarts (the record store "roomnick").
     */
    public static void saveRoomNick(String nick) {
        PathField.remember("roomnick", nick);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Clipboard");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
