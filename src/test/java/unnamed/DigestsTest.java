package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DigestsTest {

    /**
     * Reset comes before any write, and finish must come before the digest is read.
     */
    private static Md5Digest md5(String text) {
        Md5Digest md5 = new Md5Digest();
        md5.reset();
        md5.writeAscii(text);
        md5.finish();
        return md5;
    }

    @Test
    public void md5MatchesKnownDigests() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5("").toHex());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc").toHex());
        // 80 bytes: more than one 64-byte block
        assertEquals("57edf4a22be3c955ac49da2e2107b67a", md5(
                "12345678901234567890123456789012345678901234567890123456789012345678901234567890").toHex());
    }

    @Test
    public void digestsOnTwoThreadsKeepApart() throws Exception {
        // Two 64 KiB inputs, one zeros and one sevens, are each hashed 50 times by new instances
        // on their own thread; any state shared between instances would give a digest unlike the
        // JDK's.
        final byte[][] inputs = {new byte[64 * 1024], new byte[64 * 1024]};
        java.util.Arrays.fill(inputs[1], (byte) 7);
        final byte[][] expected = new byte[2][];
        for (int i = 0; i < 2; i++) expected[i] = java.security.MessageDigest.getInstance("MD5").digest(inputs[i]);
        final boolean[] wrong = new boolean[2];
        Thread[] threads = new Thread[2];
        for (int t = 0; t < 2; t++) {
            final int i = t;
            threads[t] = new Thread() {
                public void run() {
                    for (int round = 0; round < 50 && !wrong[i]; round++) {
                        Md5Digest md5 = new Md5Digest();
                        md5.reset();
                        md5.writeBytes(inputs[i]);
                        md5.finish();
                        wrong[i] = !java.util.Arrays.equals(expected[i], md5.getBytes());
                    }
                }
            };
            threads[t].start();
        }
        for (int t = 0; t < 2; t++) threads[t].join();
        assertFalse(wrong[0]);
        assertFalse(wrong[1]);
    }

    @Test
    public void finishedDigestReadsAsBytesHexAndBase64() {
        Md5Digest md5 = new Md5Digest();
        md5.reset();
        md5.writeBytes("abc".getBytes());
        // Before finish, the digest reads as null.
        assertNull(md5.getBytes());
        assertNull(md5.toHex());
        md5.finish();
        assertEquals(16, md5.getBytes().length);
        assertEquals((byte) 0x90, md5.getBytes()[0]);
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", md5.toBase64());
        // Only the first two bytes are encoded, with one pad character.
        assertEquals("YWI=", Codec.encode("abc".getBytes(), 2));
    }

    @Test
    public void rc4EncryptsKnownVectorAndDecryptsBack() {
        Rc4Cipher rc4 = new Rc4Cipher("Key");
        byte[] secret = rc4.encrypt("Plaintext".getBytes());
        assertArrayEquals(new byte[] {(byte) 0xBB, (byte) 0xF3, 0x16, (byte) 0xE8, (byte) 0xD9,
                0x40, (byte) 0xAF, 0x0A, (byte) 0xD3}, secret);
        // Decrypting on the same instance must give back the plaintext, so encrypt must leave
        // decrypt's key stream unchanged.
        assertEquals("Plaintext", new String(rc4.decrypt(secret)));
    }

    @Test
    public void adler32OfKnownBytes() {
        assertEquals(0x11E60398L, Adler32Checksum.updateAdler32(1L, "Wikipedia".getBytes(), 0, 9));
        // A null buffer with length 0 returns the starting value 1 unchanged.
        assertEquals(1L, Adler32Checksum.updateAdler32(1L, null, 0, 0));
    }
}
