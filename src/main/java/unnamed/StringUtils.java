package unnamed;

import multime.MultiME;

/**
 * String helpers.
 */
public final class StringUtils {
    static {
        MultiME.classLoaded("StringUtils");
    }

    /**
     * Replaces every occurrence of what in text by with.
     */
    public static String replace(String text, String what, String with) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        for (int i; (i = text.indexOf(what, start)) >= 0; start = i + what.length()) {
            sb.append(text.substring(start, i)).append(with);
        }
        return sb.append(text.substring(start)).toString();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("StringUtils");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
