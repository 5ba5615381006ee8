/*
 * Applies the RC4 stream cipher with a key fixed at construction. The constructor runs the key
 * schedule once into sbox. Encrypt and decrypt are identical, each working on its own copy of that
 * table, so every call restarts the keystream from its beginning and decrypt(encrypt(x)) returns
 * x.
 */
package unnamed;

import multime.MultiME;

public final class Rc4Cipher {
    private byte[] sbox;

    /**
     * The key's bytes come from the platform default encoding, and there must be at least one,
     * since keyBytes[0] is read in the first round.
     */
    public Rc4Cipher(String key) {
        byte[] keyBytes = key.getBytes();
        this.sbox = new byte[256];

        for (int i = 0; i < 256; i++) {
            this.sbox[i] = (byte) i;
        }

        int i = 0;
        int j = 0;

        for (int k = 0; k < 256; k++) {
            // Java bytes are signed, but masking with 255 after the addition gives the same index
            // as unsigned arithmetic modulo 256; the same holds for index below.
            j = (j + this.sbox[k] + keyBytes[i]) & 255;
            byte tmp = this.sbox[k];
            this.sbox[k] = this.sbox[j];
            this.sbox[j] = tmp;
            i = (i + 1) % keyBytes.length;
        }
    }

    public final byte[] encrypt(byte[] data) {
        int i = 0;
        int j = 0;
        int dataLength = data.length;
        // Working on a copy leaves sbox unchanged, so equal input always gives equal output and a
        // message split across calls does not continue one keystream.
        byte[] sboxCopy = new byte[256];
        byte[] output = new byte[dataLength];

        System.arraycopy(this.sbox, 0, sboxCopy, 0, sboxCopy.length);

        for (int k = 0; k < dataLength; k++) {
            i = (i + 1) & 255;
            j = (j + sboxCopy[i]) & 255;

            byte swapTmp = sboxCopy[i];
            sboxCopy[i] = sboxCopy[j];
            sboxCopy[j] = swapTmp;

            int index = (sboxCopy[i] + sboxCopy[j]) & 255;
            output[k] = (byte) (data[k] ^ sboxCopy[index]);
        }

        return output;
    }

    public final byte[] decrypt(byte[] data) {
        int i = 0;
        int j = 0;
        int dataLength = data.length;
        byte[] sboxCopy = new byte[256];
        byte[] output = new byte[dataLength];

        System.arraycopy(this.sbox, 0, sboxCopy, 0, sboxCopy.length);

        for (int k = 0; k < dataLength; k++) {
            i = (i + 1) & 255;
            j = (j + sboxCopy[i]) & 255;

            byte swapTmp = sboxCopy[i];
            sboxCopy[i] = sboxCopy[j];
            sboxCopy[j] = swapTmp;

            int index = (sboxCopy[i] + sboxCopy[j]) & 255;
            output[k] = (byte) (data[k] ^ sboxCopy[index]);
        }

        return output;
    }

    static {
        MultiME.classLoaded("eh");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("eh");
    }

    public static void staticSuperCleaningRoutine() {}
}
