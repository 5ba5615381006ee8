package unnamed;

import multime.MultiME;

/**
 * Base64 (RFC 4648, with '=' padding).
 */
public final class Codec {
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    static {
        MultiME.classLoaded("Codec");
    }

    /**
     * Encodes the first length bytes of data.
     */
    public static String encode(byte[] data, int length) {
        // Four characters for each started group of three bytes; length 4 gives 8.
        StringBuffer sb = new StringBuffer((length + 2) / 3 * 4);
        for (int i = 0; i < length; i += 3) {
            // The & 0xFF keeps negative bytes from sign-extending into the higher bits.
            int n = (data[i] & 0xFF) << 16;
            if (i + 1 < length) n |= (data[i + 1] & 0xFF) << 8;
            if (i + 2 < length) n |= data[i + 2] & 0xFF;
            sb.append(ALPHABET.charAt(n >> 18 & 63));
            sb.append(ALPHABET.charAt(n >> 12 & 63));
            // A last group of one byte ends in "==" and one of two bytes in "="; "Ma" gives
            // "TWE=".
            sb.append(i + 1 < length ? ALPHABET.charAt(n >> 6 & 63) : '=');
            sb.append(i + 2 < length ? ALPHABET.charAt(n & 63) : '=');
        }
        return sb.toString();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("Codec");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
