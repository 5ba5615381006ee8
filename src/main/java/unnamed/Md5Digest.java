/*
 * Computes an MD5 hash one byte at a time: writeByte collects bytes into a 64-byte buffer and runs
 * the compression step on each full block, updating four chaining words. finish appends padding
 * and the 64-bit little-endian bit length through the inherited writeBytes. It then stores the
 * 16-byte result in data and sets ready. reset must be called before the first byte because the
 * constructor leaves the chaining words at zero, and it can be called again to reuse the instance.
 */
package unnamed;

import multime.MultiME;

/**
 * Pure-Java implementation of the MD5 message digest algorithm.
 * Operates on 512-bit blocks producing a 128-bit hash.
 *
 */
public final class Md5Digest extends ByteSink {
    /**
     * Chaining words A to D; transform adds each block's result into them and finish serialises
     * them as the hash.
     */
    private int[] state = new int[4];
    /**
     * Message length in bits, growing by 8 per byte; its low bits give the buffer position and
     * finish encodes it as the length trailer.
     */
    private long bitCount = 0L;
    private byte[] buffer;
    /**
     * The words of the block being transformed; each instance has its own, so digests on
     * different threads keep apart.
     */
    private int[] block;

    static {
        MultiME.classLoaded("ic");
    }

    /**
     * Creates a new MD5 digest with empty buffers; the chaining state is set
     * by reset().
     */
    public Md5Digest() {
        // data is the 16-byte output array from ByteSink, and ready stays false until finish fills
        // it.
        block = new int[16];
        buffer = new byte[64];
        data = new byte[16];
        ready = false;
    }

    /**
     * Round-one mixing: takes bits of y where x is set and bits of z elsewhere.
     */
    private static int auxF(int x, int y, int z) {
        return x & y | ~x & z;
    }

    /**
     * Round-two mixing: takes bits of x where z is set and bits of y elsewhere.
     */
    private static int auxG(int x, int y, int z) {
        return x & z | y & ~z;
    }

    private static int auxH(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private static int auxI(int x, int y, int z) {
        return y ^ (x | ~z);
    }

    /**
     * Unsigned right shift fills with zeros; the shifts used here are 4 to 23, so the right shift
     * stays between 9 and 28.
     */
    private static int rotateLeft(int x, int shift) {
        return x << shift | x >>> 32 - shift;
    }

    private int stepF(int a, int b, int c, int d, int x, int shift,
                      int terminalSum) {
        // Int addition wraps on overflow, which gives the arithmetic modulo 2^32 that each step
        // needs.
        return rotateLeft(a + (auxF(b, c, d) + x + terminalSum), shift) + b;
    }

    private int stepG(int a, int b, int c, int d, int x, int shift,
                      int terminalSum) {
        return rotateLeft(a + (auxG(b, c, d) + x + terminalSum), shift) + b;
    }

    private int stepH(int a, int b, int c, int d, int x, int s,
                      int terminalSum) {
        return rotateLeft(a + (auxH(b, c, d) + x + terminalSum), s) + b;
    }

    private int stepI(int a, int b, int c, int d, int x, int s,
                      int terminalSum) {
        return rotateLeft(a + (auxI(b, c, d) + x + terminalSum), s) + b;
    }

    /**
     * Reads 16 little-endian words from the block at offset (bytes 01 02 03 04 give 0x04030201),
     * then runs four rounds of sixteen steps with fixed word orders, rotations and constants.
     */
    private void transform(byte[] processedBuffer, int offset) {
        int[] x = block;
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        for (int j = 0; j < 16; j++) {
            x[j] = processedBuffer[j * 4 + offset] & 255;
            for (int k = 1; k < 4; k++) {
                x[j] += (processedBuffer[j * 4 + k + offset] & 255) << k * 8;
            }
        }
        // The roles of a, b, c and d rotate each step, so every fourth step updates the same
        // variable.
        a = stepF(a, b, c, d, x[0], 7, -680876936);
        d = stepF(d, a, b, c, x[1], 12, -389564586);
        c = stepF(c, d, a, b, x[2], 17, 606105819);
        b = stepF(b, c, d, a, x[3], 22, -1044525330);
        a = stepF(a, b, c, d, x[4], 7, -176418897);
        d = stepF(d, a, b, c, x[5], 12, 1200080426);
        c = stepF(c, d, a, b, x[6], 17, -1473231341);
        b = stepF(b, c, d, a, x[7], 22, -45705983);
        a = stepF(a, b, c, d, x[8], 7, 1770035416);
        d = stepF(d, a, b, c, x[9], 12, -1958414417);
        c = stepF(c, d, a, b, x[10], 17, -42063);
        b = stepF(b, c, d, a, x[11], 22, -1990404162);
        a = stepF(a, b, c, d, x[12], 7, 1804603682);
        d = stepF(d, a, b, c, x[13], 12, -40341101);
        c = stepF(c, d, a, b, x[14], 17, -1502002290);
        b = stepF(b, c, d, a, x[15], 22, 1236535329);
        a = stepG(a, b, c, d, x[1], 5, -165796510);
        d = stepG(d, a, b, c, x[6], 9, -1069501632);
        c = stepG(c, d, a, b, x[11], 14, 643717713);
        b = stepG(b, c, d, a, x[0], 20, -373897302);
        a = stepG(a, b, c, d, x[5], 5, -701558691);
        d = stepG(d, a, b, c, x[10], 9, 38016083);
        c = stepG(c, d, a, b, x[15], 14, -660478335);
        b = stepG(b, c, d, a, x[4], 20, -405537848);
        a = stepG(a, b, c, d, x[9], 5, 568446438);
        d = stepG(d, a, b, c, x[14], 9, -1019803690);
        c = stepG(c, d, a, b, x[3], 14, -187363961);
        b = stepG(b, c, d, a, x[8], 20, 1163531501);
        a = stepG(a, b, c, d, x[13], 5, -1444681467);
        d = stepG(d, a, b, c, x[2], 9, -51403784);
        c = stepG(c, d, a, b, x[7], 14, 1735328473);
        b = stepG(b, c, d, a, x[12], 20, -1926607734);
        a = stepH(a, b, c, d, x[5], 4, -378558);
        d = stepH(d, a, b, c, x[8], 11, -2022574463);
        c = stepH(c, d, a, b, x[11], 16, 1839030562);
        b = stepH(b, c, d, a, x[14], 23, -35309556);
        a = stepH(a, b, c, d, x[1], 4, -1530992060);
        d = stepH(d, a, b, c, x[4], 11, 1272893353);
        c = stepH(c, d, a, b, x[7], 16, -155497632);
        b = stepH(b, c, d, a, x[10], 23, -1094730640);
        a = stepH(a, b, c, d, x[13], 4, 681279174);
        d = stepH(d, a, b, c, x[0], 11, -358537222);
        c = stepH(c, d, a, b, x[3], 16, -722521979);
        b = stepH(b, c, d, a, x[6], 23, 76029189);
        a = stepH(a, b, c, d, x[9], 4, -640364487);
        d = stepH(d, a, b, c, x[12], 11, -421815835);
        c = stepH(c, d, a, b, x[15], 16, 530742520);
        b = stepH(b, c, d, a, x[2], 23, -995338651);
        a = stepI(a, b, c, d, x[0], 6, -198630844);
        d = stepI(d, a, b, c, x[7], 10, 1126891415);
        c = stepI(c, d, a, b, x[14], 15, -1416354905);
        b = stepI(b, c, d, a, x[5], 21, -57434055);
        a = stepI(a, b, c, d, x[12], 6, 1700485571);
        d = stepI(d, a, b, c, x[3], 10, -1894986606);
        c = stepI(c, d, a, b, x[10], 15, -1051523);
        b = stepI(b, c, d, a, x[1], 21, -2054922799);
        a = stepI(a, b, c, d, x[8], 6, 1873313359);
        d = stepI(d, a, b, c, x[15], 10, -30611744);
        c = stepI(c, d, a, b, x[6], 15, -1560198380);
        b = stepI(b, c, d, a, x[13], 21, 1309151649);
        a = stepI(a, b, c, d, x[4], 6, -145523070);
        d = stepI(d, a, b, c, x[11], 10, -1120210379);
        c = stepI(c, d, a, b, x[2], 15, 718787259);
        b = stepI(b, c, d, a, x[9], 21, -343485551);
        // Adds the block result into the chaining words, so each block's output depends on all
        // earlier blocks.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }


    /**
     * Resets the message digest to its initial state, clearing all processed
     * input and internal state so the instance can be reused for a new hash.
     */
    public final void reset() {
        bitCount = 0L;
        // Initial chaining words from the MD5 standard; data is zeroed so no earlier hash can be
        // read before the next finish.
        state[0] = 1732584193;
        state[1] = -271733879;
        state[2] = -1732584194;
        state[3] = 271733878;
        ready = false;
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
    }


    /**
     * Updates the digest calculation with an additional input byte.
     *
     * @param inputByte next input byte to hash
     */
    public final synchronized void writeByte(byte inputByte) {
        // bits/8 mod 64 is the position in the 64-byte buffer, e.g.
        // after 70 bytes (560 bits) the position is 6.
        int position = (int) (bitCount >>> 3 & 63L);
        // Counting before storing means the 64th byte lands at position 63, triggers the
        // transform, and the next byte starts again at position 0.
        bitCount += 8L;
        buffer[position] = inputByte;
        if (position >= 63)
            transform(buffer, 0);
    }


    /**
     * Finalizes the digest calculation and writes the resulting MD5 hash
     * into the digest output array, padding and processing the remaining data.
     */
    public final void finish() {
        // Bit length taken before padding, because writing the padding and trailer bytes increases
        // bitCount.
        byte[] lengthBytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            lengthBytes[i] = (byte) (bitCount >>> i * 8 & 255L);
        }
        int used = (int) (bitCount >> 3) & 63;
        // Padding brings the byte count to 56 mod 64, leaving room for the 8 length bytes: 10
        // bytes used needs 46 padding bytes, while 60 used needs 60, reaching 56 in the next
        // block.
        int neededPaddingLength = used < 56 ? 56 : 120;
        byte[] paddingBytes = new byte[neededPaddingLength - used];
        // The first padding byte is 0x80, a single 1 bit, and the rest stay zero.
        paddingBytes[0] = -128;
        writeBytes(paddingBytes);
        writeBytes(lengthBytes);
        // Each chaining word is written low byte first, giving the 16 output bytes.
        for (int word = 0; word < 4; word++) {
            for (int b = 0; b < 4; b++) {
                data[word * 4 + b] = (byte) (state[word] >>> b * 8 & 255);
            }
        }
        ready = true;
    }

    public static void staticClinitSuperClone() { MultiME.classLoaded("ic"); }
    public static void staticSuperCleaningRoutine() { }
}
