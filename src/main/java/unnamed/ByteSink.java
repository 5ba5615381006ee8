package unnamed;

import multime.MultiME;

/**
 * Base class for sinks that take data byte by byte.
 */
public abstract class ByteSink {

	public byte[] data;
	public boolean ready;

	static {
		MultiME.classLoaded("fd");
	}

	public abstract void writeByte(byte b);

	/**
	 * Big-endian: the high byte goes first, so 0x1234 writes 0x12 and then 0x34.
	 */
	public final synchronized void writeShort(short s) {
		writeByte((byte) ((s >>> 8) & 0xFF));
		writeByte((byte) (s & 0xFF));
	}

	/**
	 * Writes src[ofs] through src[ofs + count - 1]. A count of 0 writes nothing.
	 */
	public final synchronized void writeRange(byte[] src, int ofs, int count) {
		for (int i = 0; i < count; i++) {
			writeByte(src[i + ofs]);
		}
	}

	public synchronized void writeBytes(byte[] b) {
		writeRange(b, 0, b.length);
	}

	public final void writeChars(String str) {
		for (int i = 0, len = str.length(); i < len; i++) {
			// Each char becomes two bytes, high byte first, the same layout as
			// DataOutputStream.writeChars.
			writeShort((short) str.charAt(i));
		}
	}

	/**
	 * Copies all the chars from a string into the box, as is
	 * into each respective <code>byte</code>.
	 * @param s string to reside there.
	 */
	public final void writeAscii(String s) {
		for (int i = 0, len = s.length(); i < len; i++) {
			// Only the low 8 bits of each char are kept, so U+0141 is written as 0x41.
			byte b = (byte) (s.charAt(i) & 0xFF);
			writeByte(b);
		}
	}

	/**
	 * Gives the direct reference to the internal data array, content
	 * of this box. It is highly discouraged to do anything outside the
	 * reading scope with it.
	 * @return full array of data in the box. If it is not ready yet, it
	 * gives <code>null</code> instead.
	 */
	public final byte[] getBytes() {
		return (ready ? data : null);
	}

	/**
	 * Extracts the original data, transforms it to a hexadecimal String
	 * representation.
	 * @return the stream content with 2 letters for every byte.
	 * These letters in the set a-f or 0-9, symbolizing 1/16 of the
	 * byte's value.
	 */
	public final String toHex() {
		if (!ready) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The high nibble comes first. Masking after the shift removes sign extension, so byte
			// -1 gives "ff" and 0x0A gives "0a".
			char q = (char) ((data[i] >> 4) & 0xF);
			int k = (q > 9 ? 'a' - 10 : '0');
			sb.append((char) (q + k));

			q = (char) (data[i] & 0xF);
			k = (q > 9 ? 'a' - 10 : '0');
			sb.append((char) (q + k));
		}
		return sb.toString();
	}

	/**
	 * Encoded representation of the bytes inside.
	 * @return byte series encoded as string.
	 */
	public final String toBase64() {
		// Unlike getBytes and toHex, this does not check ready.
		return Codec.encode(data, data.length);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("fd");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
