/*
 * Tests Base64 encoding with padding, rejection of malformed input, and the keyed variants that
 * XOR the bytes with a repeating key before encoding.
 */
package cn.zenrevik.base.utils.base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {

	@Test
	public void encodesWithPaddingAndDecodesBack() {
		// The length argument says how many bytes to encode: 3 give four characters with no
		// padding, 2 give one '=', and 1 gives two.
		assertEquals("TWFu", new String(Base64.encode("Man".getBytes(), 3)));
		assertEquals("TWE=", new String(Base64.encode("Ma".getBytes(), 2)));
		assertEquals("TQ==", new String(Base64.encode("M".getBytes(), 1)));
		assertArrayEquals("Ma".getBytes(), Base64.decode("TWE=".toCharArray()));
		assertArrayEquals("M".getBytes(), Base64.decode("TQ==".toCharArray()));
	}

	@Test
	public void decodeRefusesBadLengthAndBadCharacters() {
		// Length 3 is not a multiple of four, '!' is outside the alphabet, and é is not ASCII.
		for (String bad : new String[] { "TWE", "TW!u", "TW\u00e9u" }) {
			try {
				Base64.decode(bad.toCharArray());
				throw new AssertionError(bad + " was accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void keyXorsTheBytesAndDecodesInTheGivenCharset() throws Exception {
		byte[] text = "h\u00e9llo".getBytes("UTF-16LE");
		char[] keyed = Base64.encodeWithKey(text, text.length, "ab");
		byte[] xored = Base64.decode(keyed);
		for (int i = 0; i < xored.length; i++) {
			// Byte i is XORed with key character i % 2, so the key repeats every two bytes.
			assertEquals(text[i] ^ "ab".charAt(i % 2), xored[i]);
		}
		assertEquals("h\u00e9llo", Base64.decodeWithKey(new String(keyed), "UTF-16LE", "ab"));
		// An empty key with a null charset reads back the unkeyed text.
		assertEquals("plain", Base64.decodeWithKey(new String(Base64.encode("plain".getBytes(), 5)), null, ""));
	}

	@Test
	public void nullOrEmptyKeyEncodesPlain() {
		assertEquals("TWFu", new String(Base64.encodeWithKey("Man".getBytes(), 3, null)));
		assertEquals("TWFu", new String(Base64.encodeWithKey("Man".getBytes(), 3, "")));
	}
}
