/*
 * Tests BomDecoder: a leading byte order mark picks the charset and is dropped from the text.
 * Without a mark, valid UTF-8 wins; otherwise the given default charset is used, or the platform's
 * file.encoding when the default is null.
 */
package cn.zenrevik.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BomDecoderTest {
	/**
	 * The é makes the encodings differ: it is two bytes in UTF-8 but the single byte 0xE9 in
	 * ISO-8859-1, which alone is not valid UTF-8.
	 */
	private static final String TEXT = "h\u00e9llo";

	private static byte[] join(int[] bom, String text, String charset) throws Exception {
		byte[] body = text.getBytes(charset);
		byte[] all = new byte[bom.length + body.length];
		for (int i = 0; i < bom.length; i++) {
			all[i] = (byte) bom[i];
		}
		System.arraycopy(body, 0, all, bom.length, body.length);
		return all;
	}

	@Test
	public void eachBomPicksItsCharsetAndIsLeftOut() throws Exception {
		BomDecoder decoder = new BomDecoder();
		// ISO-8859-1 as the default shows that the mark, not the default, chose the charset.
		assertEquals(TEXT, decoder.decode(join(new int[] { 0xef, 0xbb, 0xbf }, TEXT, "UTF-8"), "ISO-8859-1"));
		assertEquals(TEXT, decoder.decode(join(new int[] { 0xfe, 0xff }, TEXT, "UTF-16BE"), "ISO-8859-1"));
		assertEquals(TEXT, decoder.decode(join(new int[] { 0xff, 0xfe }, TEXT, "UTF-16LE"), "ISO-8859-1"));
	}

	@Test
	public void decodeRangeReadsFromItsStart() throws Exception {
		byte[] bytes = join(new int[] { 'x', 'y', 0xfe, 0xff }, TEXT, "UTF-16BE");
		// Offset 2 skips the leading x and y, so the mark must be looked for at the start of the
		// range.
		assertEquals(TEXT, new BomDecoder().decodeRange(bytes, 2, bytes.length - 2, "ISO-8859-1"));
	}

	@Test
	public void withoutBomValidUtf8WinsElseTheDefaultCharset() throws Exception {
		BomDecoder decoder = new BomDecoder();
		assertEquals(TEXT, decoder.decode(TEXT.getBytes("UTF-8"), "ISO-8859-1"));
		assertEquals(TEXT, decoder.decode(TEXT.getBytes("ISO-8859-1"), "ISO-8859-1"));
		String fileEncoding = System.getProperty("file.encoding");
		assertEquals(new String(TEXT.getBytes("ISO-8859-1"), fileEncoding),
				decoder.decode(TEXT.getBytes("ISO-8859-1"), null));
	}

	@Test
	public void isValidUtf8() throws Exception {
		assertTrue(BomDecoder.isValidUtf8(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf }, 0, 3));
		byte[] utf8 = TEXT.getBytes("UTF-8");
		assertTrue(BomDecoder.isValidUtf8(utf8, 0, utf8.length));
		// Two bytes end in the middle of é's two-byte sequence.
		assertFalse(BomDecoder.isValidUtf8(utf8, 0, 2));
		assertFalse(BomDecoder.isValidUtf8(TEXT.getBytes("ISO-8859-1"), 0, 5));
		// Pure ASCII text is expected to report false.
		assertFalse(BomDecoder.isValidUtf8("hello".getBytes("UTF-8"), 0, 5));
	}
}
