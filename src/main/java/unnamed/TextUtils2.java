/*
 * Byte-level helpers for parsing and formatting small numbers and for UTF-8 text. parseNumber
 * returns the value and writes the end of the scanned digits into out[0]. formatNumber builds its
 * text in one shared static buffer, so calls must not overlap.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class TextUtils2 {
	private static final int[] smallPowers = {
		1, 10, 100 };

	private static final int[] thousandsPowers = {
		10000, 1000, 100 };

	private static final int[] decimalPowers = {
		100000000, 10000000, 1000000, 100000, 10000, 1000, 100, 10 };

	/**
	 * The scan has no length check, so a non-digit byte must follow the number; "#-1F;" gives
	 * radix 16, value -31 and out[0] at the ';'.
	 */
	public static final int parseNumber(byte[] sequence,
			int textPosition, int[] out) {
		int value = 0;
		int radix = sequence[textPosition] == '#'
				? 16
				: 10;
		if (radix == 16) {
			++textPosition;
		}

		boolean negative = (sequence[textPosition] == '-');
		if (negative) {
			++textPosition;
		}

		int digitStart = textPosition;
		byte digit;
		while (((digit = (byte) (sequence[textPosition] & 0xFF)) >= '0'
				&& digit <= '9')
				|| ( radix==16
					&& (
							(digit >= 'A' && digit <= 'F')
							|| (digit >= 'a' && digit <= 'f')
						)
					)
				)
			++textPosition;


		// Set even when no digits follow, and the result is then 0; with "-x", out[0] is 1.
		out[0] = textPosition;
		if (textPosition > digitStart) {
			try {
				// A run that overflows int, such as ten nines, makes parseInt fail and leaves 0.
				value = Integer.parseInt(
						new String(sequence, digitStart,
								textPosition - digitStart),radix);
			} catch (Exception ignore) {
			}

			if (negative) {
				value = -value;
			}
		}

		return value;
	}
	
	private static byte[] buffer =  new byte[10];

	/**
	 * With format 0 the result has two columns: 7 gives " 7" and 123 gives "23". Bit 1 adds a
	 * leading column and a minus sign, and bits 1 and 2 together also add a plus for positives: -5
	 * gives " -5", -42 gives "-42", and 7 with format 3 gives " +7".
	 */
	public static final String formatNumber(int number, int format) {
		int length = 3;
		int start = 7;
		byte[] textBuffer = buffer;
		int textPosition = start;

		char sign;
		if((format & 1) != 0) {
			if(number < 0) {
				number = -number;
				sign = '-';
			} else if(number > 0 && (format & 3) == 3) {
				sign = '+';
			} else {
				sign = 0;
			}
			// leading column reserved for the sign
			textBuffer[--start] = ' ';
		} else {
			length = 2;
			sign = 0;
		}

		// keep at most two digits
		int rest = number > decimalPowers[7] ? number % decimalPowers[6] : number;

		// Bit 0x10 turns the pad into '0', since ' ' plus 0x10 is '0'; format 0x10 with 5 gives
		// "05".
		char padChar = (char) ((format & 0x10) + ' ');
		for (int i = 7; i < 8; ++i) {
			int power = decimalPowers[i];
			if (rest >= power) {
				int digit = rest / power;
				rest -= power * digit;

				textBuffer[textPosition] = (byte) (('0' + digit) & 0xFF);
				if(padChar != '0' || sign != 0) {
					if(sign != 0) {
						// The sign sits right before the tens digit.
						textBuffer[textPosition - 1] = (byte) sign;
						sign = 0;
					}
					padChar = 0x0030;
				}
			} else {
				textBuffer[textPosition] = (byte) (padChar & 0xFF);
			}
			++textPosition;
		}

		// A sign not already placed beside a tens digit replaces the pad in the tens column.
		if(sign != 0) {
			textBuffer[textPosition-1] = (byte) sign;
		}

		textBuffer[textPosition] = (byte) (('0' + rest) & 0xFF);

		return new String(textBuffer, start, length);
	}

	public static final String decodeUtf8(byte[] bytes,
			int length) {
		String s = null;
		try {
			s = new String(bytes, 0, length, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}
		return s;
	}
	
	public static final void utf8SequenceLength(int[] dst, byte[] sequence, int i) {
		// dst[0]: byte length of the sequence at i, dst[1]: display width
		// (U+FF61..U+FF90 counts as one column)
		int b = (sequence[i] & 0xFF);
		if(194 <= b && b <= 223) {
			dst[0] = 2;
			dst[1] = 2;
		} else if(224 <= b && b <= 239) {
			if(b == 0xEF) {
				int b2 = (sequence[i+1] & 0xFF);
				int b3 = (sequence[i+2] & 0xFF);
				b2 = (b2 << 8) | b3;
				// U+FF61 is EF BD A1 and U+FF90 is EF BE 90, so comparing the two trailing bytes
				// as one 16-bit number covers the range; both bytes after i are read unchecked.
				if(0xBDA1 <= b2 && b2 <= 0xBE90) {
					dst[0] = 3;
					dst[1] = 1;
					return;
				}
			}
			dst[0] = 3;
			dst[1] = 2;
		} else if(240 <= b && b <= 247) {
			dst[0] = 4;
			dst[1] = 2;
		} else {
			dst[0] = 1;
			dst[1] = 1;
		}
	}

	public static final byte[] encodeUtf8(String value) {
		byte[] buf = null;
		try {
			buf = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ignore) {
		}
		return buf;
	}
}
