/*
 * Encodes longs, and null, in a variable-length form: the first byte holds a sign in bit 0, six
 * magnitude bits above it and a continuation flag in bit 7, and each later byte adds seven bits
 * plus the flag. Null is written as negative zero, byte 0x01, and read back as null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.google.common.base.Preconditions;

public class SignedVarInt
{
	/**
	 * Long.MIN_VALUE needs 64 magnitude bits, so 10 bytes; Integer.MIN_VALUE needs 32, so 5.
	 */
	public static final int MIN_LONG_SIZE = sizeOf(Long.MIN_VALUE);

	public static final int MIN_INT_SIZE = sizeOf(Integer.MIN_VALUE);

	public static byte[] toBytes(Long value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			writeValue(value, baos);
			return baos.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] toBytesPadded(Long value, int size) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			writeValue(value, baos);
			int actualSize = baos.size();
			byte[] result;
			if (actualSize == size) {
				result = baos.toByteArray();
			} else {
				// Padding can only lengthen an encoding; a value longer than size throws
				// IllegalArgumentException.
				Preconditions.checkArgument(actualSize < size);
				// Pads with 0x80 bytes and a final 0, then sets the flag on the value's last byte.
				// Example: 5 in 3 bytes gives 0x8A 0x80 0x00, which read decodes as 5 since the
				// extra digits are zero.
				while (baos.size() < size - 1) {
					baos.write(0x80);
				}
				baos.write(0);
				result = baos.toByteArray();
				result[actualSize - 1] |= 0x80;
			}
			return result;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static int sizeOf(long value) {
		return toBytes(value).length;
	}

	public static void writeValue(Long value, OutputStream out)
			throws IOException {
		if (value == null) {
			out.write(0x01);
		} else {
			writeLong(value, out);
		}
	}

	public static void writeLong(long value, OutputStream out)
			throws IOException {
		int sign = 0;
		if (value < 0) {
			sign = 1;
			// For Long.MIN_VALUE the negation overflows to itself, but the unsigned shifts below
			// still emit magnitude 2^63.
			value = -value;
		}
		// Example: 100 gives 0xC8 (its low six bits, 36, shifted left with the flag set) then
		// 0x01.
		int v = (((int) (value & 0x3f)) << 1) | sign;
		value >>>= 6;
		while (value != 0) {
			out.write(v | 0x80);
			v = (int) (value & 0x7f);
			value >>>= 7;
		}
		out.write(v);
	}

	public static Long read(InputStream in) throws IOException {
		int b = readByte(in);
		int sign = b & 1;
		long result = (b >> 1) & 0x3f;
		int shift = 6;
		while ((b & 0x80) != 0) {
			b = readByte(in);
			long val = b & 0x7f;
			// Only the tenth byte may carry bits 62 and 63; any nonzero digit beyond that throws,
			// while zero padding digits are accepted.
			if (shift >= 62 && val != 0
					&& !(shift == 62 && (val == 1 || (val == 2 && result == 0)))) {
				throw new IllegalArgumentException("Value too long");
			}
			result |= val << shift;
			shift += 7;
		}
		// Sign 1 with magnitude 0 is the null encoding.
		return sign == 0 ? Long.valueOf(result) : (result == 0 ? null : Long.valueOf(-result));
	}

	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		// Input ending mid-value throws EOFException rather than returning a partial number.
		if (b == -1) {
			throw new EOFException();
		} else {
			return b;
		}
	}
}
