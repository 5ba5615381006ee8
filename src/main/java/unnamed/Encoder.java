package unnamed;

import multime.MultiME;

/**
 * Text for the bitmap font, whose glyphs are indexed by windows-1251 code.
 */
public final class Encoder {
    static {
        MultiME.classLoaded("Encoder");
    }

    /**
     * Maps the Cyrillic letters U+0410..U+044F to their one-byte codes 0xC0..0xFF, and the
     * other characters of BookReader's windows-1251 table to theirs, 0xA0..0xBF.
     */
    public static String encode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int code = BookReader.WINDOWS_1251.indexOf(chars[i]);
            // 0x410 - 848 is 0xC0, and 0x44F - 848 is 0xFF.
            if (chars[i] >= 0x410 && chars[i] <= 0x44F) chars[i] -= 848;
            else if (chars[i] >= 0xA0 && code >= 0) chars[i] = (char) (0xA0 + code);
        }
        return new String(chars);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Encoder");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
