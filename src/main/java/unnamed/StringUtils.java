package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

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
        // what must not be empty: an empty match is found at the same place every round.
        for (int i; (i = text.indexOf(what, start)) >= 0; start = i + what.length()) {
            sb.append(text.substring(start, i)).append(with);
        }
        return sb.append(text.substring(start)).toString();
    }

    /**
     * The parts of text between the separators.
     */
    public static String[] split(String text, char separator) {
        java.util.Vector parts = new java.util.Vector();
        int start = 0;
        // Empty parts are kept: "a,,b" gives {"a", "", "b"}, "a," gives {"a", ""}, and "" gives
        // {""}.
        for (int i; (i = text.indexOf(separator, start)) >= 0; start = i + 1) {
            parts.addElement(text.substring(start, i));
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * The text on one line: line breaks and tabs become spaces, runs of spaces one space.
     */
    public static String normalizeText(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // Every character below ' ' (line breaks, tabs) counts as a space. A space is kept
            // only after a non-space, so "a \n\tb" becomes "a b". The trim drops a single trailing
            // space.
            char c = text.charAt(i) < ' ' ? ' ' : text.charAt(i);
            if (c != ' ' || sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(c);
        }
        return sb.toString().trim();
    }

    /**
     * %-escapes every character but letters, digits and "-_.*" (a space as '+'); each
     * character is taken as one byte, as Encoder.encode gives them.
     */
    public static String urlEncode(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII letters and digits pass unescaped.
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) >= 0) {
                sb.append(c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                // Only the low eight bits of c are written, so c must be a one-byte code: 0xE9
                // gives "%E9".
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4 & 15)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /**
     * The body of a GET of url over HTTP.
     */
    public static byte[] httpGet(String url) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(url);
        try {
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The whole body is held in memory before it is returned.
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            // Closed in finally, so a failed read still releases the connection.
            connection.close();
        }
    }

    public static String readString(byte[] bytes, String encoding) throws IOException {
        return new String(bytes, encoding);
    }

    /**
     * What follows the first marker in text; "" without one.
     */
    public static String textAfter(String text, String marker) {
        int i = text.indexOf(marker);
        return i < 0 ? "" : text.substring(i + marker.length());
    }

    /**
     * What comes before the first marker in text; all of it without one.
     */
    public static String textBefore(String text, String marker) {
        int i = text.indexOf(marker);
        return i < 0 ? text : text.substring(0, i);
    }

    /**
     * Drops the tags from text; with lineBreaks, a br tag becomes a line break.
     */
    public static String stripMarkup(String text, boolean lineBreaks) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        for (int open; (open = text.indexOf('<', start)) >= 0;) {
            int close = text.indexOf('>', open);
            // A '<' with no '>' after it ends the scan; it and the rest are kept as text.
            if (close < 0) break;
            sb.append(text.substring(start, open));
            // Case and spaces inside the tag are ignored, so "<BR/>" and "< br >" both count.
            if (lineBreaks && text.substring(open + 1, close).trim().toLowerCase().startsWith("br")) {
                sb.append('\n');
            }
            start = close + 1;
        }
        return sb.append(text.substring(start)).toString();
    }

    private static final String[] ENTITIES = {"amp", "lt", "gt", "quot", "apos", "nbsp"};

    /**
     * Replaces the character entities: the named ones of XML, &nbsp; and numeric ones.
     */
    public static String decodeEntities(String text) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        for (int amp; (amp = text.indexOf('&', start)) >= 0;) {
            int semi = text.indexOf(';', amp);
            String name = semi < 0 ? "" : text.substring(amp + 1, semi);
            sb.append(text.substring(start, amp));
            // Without a ';', name is "" and start is 0 here; the not-an-entity branch below resets
            // start.
            start = semi + 1;
            if (name.startsWith("#x")) {
                // "&#x41;" and "&#65;" both give 'A'. Digits that do not parse throw
                // NumberFormatException.
                sb.append((char) Integer.parseInt(name.substring(2), 16));
                continue;
            } else if (name.startsWith("#")) {
                sb.append((char) Integer.parseInt(name.substring(1)));
                continue;
            }
            for (int k = 0; k < ENTITIES.length; k++) {
                if (ENTITIES[k].equals(name)) {
                    // The characters here are in the same order as ENTITIES; keep the two in step.
                    // nbsp becomes U+00A0.
                    sb.append("&<>\"'\u00a0".charAt(k));
                    // A null name marks that an entity matched.
                    name = null;
                    break;
                }
            }
            if (name != null) {
                // not an entity: the '&' stays as it is
                sb.append('&');
                // Scanning resumes just after the '&', so the text after it is copied as plain
                // text.
                start = amp + 1;
            }
        }
        return sb.append(text.substring(start)).toString();
    }

    /**
     * A translation as shown: without the spaces around it.
     */
    public static String cleanResult(String text) {
        return text.trim();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("StringUtils");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
