/*
 * Reads little-endian integers from a byte array, low byte first, without bounds checks.
 */
package unnamed;

public final class LittleEndianReader {

	public static final int readInt(byte[] data,
			int offset) {
		return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] << 24));
	}

	/**
	 * The high byte is not masked, so the result is sign-extended: bytes 0x34, 0xFF give -204,
	 * where readUnsignedShort gives 65332.
	 */
	public static final int readShort(byte[] data, int offset) {
		return (data[offset] & 0xFF)
				| ((data[offset + 1] << 8));
	}

	public static final int readUnsignedShort(byte[] data,
			int offset) {
		return (data[offset] & 0xFF)
				| (((data[offset + 1] & 0xFF) << 8));
	}
	
}
