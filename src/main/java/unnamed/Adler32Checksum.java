/*
 * Computes an Adler-32 checksum over a byte range. It continues from an earlier checksum value, so
 * a stream can be summed in pieces. A single static method keeps two running sums, the byte total
 * and the total of those totals, and packs them into one value. The static parts only report the
 * class's loading to MultiME.
 */
package unnamed;

import multime.MultiME;

public final class Adler32Checksum {
    /**
     * Pass 1 as the starting value for fresh data. A null array returns 1 without reading
     * anything, and a length of zero or less returns the starting value's two 16-bit halves packed
     * again. Example: one byte 97 from start 1 gives low 98, high 98, so the result is 98 << 16 |
     * 98.
     */
    public static long updateAdler32(long initialValue, byte[] data, int offset, int length) {
        if (data == null) {
            return 1L;
        } else {
            long low = initialValue & 65535L;
            long high = initialValue >> 16 & 65535L;

            while (length > 0) {
                // Bytes are taken in blocks of at most 5552, and both sums are reduced by the
                // Adler-32 modulus 65521 after each block.
                int blockCount = length < 5552 ? length : 5552;
                length -= blockCount;

                // Sixteen bytes per pass, each masked with 255 to read it as 0 to 255; the loop
                // below handles the remaining 0 to 15 bytes of the block.
                while (blockCount >= 16) {
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    low += data[offset++] & 255;
                    high += low;
                    blockCount -= 16;
                }

                while (blockCount != 0) {
                    low += data[offset++] & 255;
                    high += low;
                    --blockCount;
                }

                low %= 65521L;
                high %= 65521L;
            }

            return high << 16 | low;
        }
    }

    static {
        MultiME.classLoaded("ej");
    }

    /**
     * Repeats the load report made by the static initializer.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ej");
    }

    public static void staticSuperCleaningRoutine() {}
}
