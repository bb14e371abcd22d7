/*
 * Encodes bytes to the standard alphabet with '=' padding and decodes them back, and decodeWithKey
 * also turns the result into a string. The static block fills ENCODE_TABLE with the 64 characters
 * in order and maps each ASCII code in DECODE_TABLE to its index, or to -1. When a key is used,
 * byte i is XORed with key byte i modulo the key length, so the same key undoes it. Key bytes come
 * from the platform default charset.
 */
package cn.zenrevik.base.utils.base64;

import java.io.UnsupportedEncodingException;

// Base64 coding with an optional repeating XOR key over the raw bytes
public final class Base64 {
	private static char[] ENCODE_TABLE = new char[64];

	private static byte[] DECODE_TABLE;
	static {

		int i = 0;
		for (char ch = 'A'; ch <= 'Z'; ch++)
			ENCODE_TABLE[i++] = ch;
		for (char ch = 'a'; ch <= 'z'; ch++)
			ENCODE_TABLE[i++] = ch;
		for (char ch = '0'; ch <= '9'; ch++)
			ENCODE_TABLE[i++] = ch;
		ENCODE_TABLE[i++] = '+';
		ENCODE_TABLE[i++] = '/';
		DECODE_TABLE = new byte[128];
		for (i = 0; i < DECODE_TABLE.length; i++)
			DECODE_TABLE[i] = -1;

		for (i = 0; i < 64; i++)
			DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
	}

	public static char[] encode(byte[] inData, int size) {
		return encodeWithKey(inData, size, null);
	}

	public static char[] encodeWithKey(byte[] inData, int size, String key) {
		if (key != null && !key.equals("")) {
			byte[] keyBuffer = key.getBytes();
			// The clone keeps the caller's array unchanged by the XOR.
			inData = inData.clone();
			int keyLength = keyBuffer.length;
			int inDataLen = inData.length;
			
			for(int i = 0; i < inDataLen;) {
				for(int j = 0;j < keyLength && i < inDataLen; j++, i++) {
					inData[i] = (byte) (inData[i]^keyBuffer[j]);
				}
			}
		}
		
		// inByteLength counts the output characters that carry data, and later slots become '='.
		// For size 4 there are 6 data characters in an 8-character result ending in ==.
		int inByteLength = (size * 4 + 2) / 3;
		char outdata[] = new char[(size + 2) / 3 * 4];

		int j = 0, i = 0;
		while (i < size) {

			int i0 = inData[i++] & 0xff;

			int i1 = i < size ? inData[i++] & 0xff : 0;

			int i2 = i < size ? inData[i++] & 0xff : 0;

			int o0 = i0 >>> 2;

			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);

			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);

			int o3 = i2 & 0x3f;

			outdata[j++] = ENCODE_TABLE[o0];

			outdata[j++] = ENCODE_TABLE[o1];

			outdata[j] = j < inByteLength ? ENCODE_TABLE[o2] : '=';
			j++;

			outdata[j] = j < inByteLength ? ENCODE_TABLE[o3] : '=';
			j++;
		}
		return outdata;
	}

	/**
	 * An empty key leaves the bytes as they are. An unsupported charsetName yields null, as does
	 * running out of memory.
	 */
	public static String decodeWithKey(String inData, String charsetName, String key) {
		try {
			byte[] decodeData = decode(inData.toCharArray());
			byte[] keyBuffer = key.getBytes();
			int keyLength = keyBuffer.length;
			int decodeDataLen = decodeData.length;
			if (keyLength > 0) {
				for (int i = 0; i < decodeDataLen;) {
					for (int j = 0; j < keyLength && i < decodeDataLen; j++, i++) {
						decodeData[i] = (byte) (decodeData[i] ^ keyBuffer[j]);
					}
				}
			}
			String decodeString = null;
			try {
				if (charsetName == null) {
					decodeString = new String(decodeData);
				} else {
					decodeString = new String(decodeData, charsetName);
				}
			} catch (UnsupportedEncodingException e) {
			}
			return decodeString;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static byte[] decode(char[] inData) {

		int iLen = inData.length;
		if (iLen % 4 != 0)
			throw new IllegalArgumentException("Length of Base64 encoded input"
					+ " string is not a multiple of 4.");
		// Padding is stripped before decoding, so an '=' anywhere else hits its -1 table entry and
		// is rejected.
		while (iLen > 0 && inData[iLen - 1] == '=')
			iLen--;
		// Each 4 characters hold 3 bytes, so 8 characters ending in == leave 6 characters and give
		// 4 output bytes.
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = 0;
		int op = 0;
		while (ip < iLen) {

			char i0 = inData[ip++];
			char i1 = inData[ip++];
			// Missing characters of the last group read as 'A', value 0, and the op < oLen checks
			// drop the bytes those characters would add.
			char i2 = ip < iLen ? inData[ip++] : 'A';
			char i3 = ip < iLen ? inData[ip++] : 'A';
			// This range check keeps the lookups inside the 128-entry table.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			byte b0 = DECODE_TABLE[i0];
			byte b1 = DECODE_TABLE[i1];
			byte b2 = DECODE_TABLE[i2];
			byte b3 = DECODE_TABLE[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
				throw new IllegalArgumentException(
						"Illegal character in Base64 encoded data.");
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			if (op < oLen)
				out[op++] = (byte) o1;
			if (op < oLen)
				out[op++] = (byte) o2;
		}
		return out;
	}

}
