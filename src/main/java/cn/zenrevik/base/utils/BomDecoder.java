/*
 * Turns bytes into text by choosing a charset. A known byte-order-mark prefix wins and is stripped
 * from the text; failing that, the range is tested as UTF-8; failing that, the caller's default or
 * the platform file.encoding is used. The chosen name is kept in detectedCharset on the instance.
 */
package cn.zenrevik.base.utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BomDecoder
{

	private static final byte[] UTF8_BOM = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };

	private static final byte[] UTF16BE_BOM = { (byte) 0xfe, (byte) 0xff };

	private static final byte[] UTF16LE_BOM = { (byte) 0xff, (byte) 0xfe };

	/**
	 * Iteration over this HashMap has no fixed order, and since UTF-8 and UTF8 share one prefix,
	 * either name may be recorded.
	 */
	protected static Map<String, byte[]> bomsByCharset = new HashMap<String, byte[]>();

	static
	{
		bomsByCharset.put("UTF-8", UTF8_BOM);
		bomsByCharset.put("UTF8", UTF8_BOM);
		bomsByCharset.put("UTF-16BE", UTF16BE_BOM);
		bomsByCharset.put("UTF-16LE", UTF16LE_BOM);
	}

	private boolean charsetFound = false;

	private String detectedCharset;

	public String decode(byte[] bytes, String defaultCharset)

	{
		return decodeRange(bytes, 0, bytes.length, defaultCharset);
	}

	public String decodeRange(byte[] bytes, int startIndex, int length, String defaultCharset)
	{
		String text = null;
		try
		{
			if (defaultCharset == null)
			{
				defaultCharset = System.getProperty("file.encoding");
			}
			detectedCharset = null;

			for (Map.Entry<String, byte[]> entry : bomsByCharset.entrySet())
			{
				byte[] bytesBom = entry.getValue();

				if (startsWith(bytes, startIndex, bytesBom))
				{
					detectedCharset = entry.getKey();
					// The length shrinks by the prefix size, so the decoded text still ends where
					// the requested range ends.
					text = new String(bytes, startIndex + bytesBom.length, length - bytesBom.length, detectedCharset);
					break;
				}
			}

			if (detectedCharset == null)
			{
				if (isValidUtf8(bytes, startIndex, length))
				{
					detectedCharset = "UTF-8";
					text = new String(bytes, startIndex, length, detectedCharset);
				}
				else
				{
					text = new String(bytes, startIndex, length, defaultCharset);
				}
			}
		} catch (UnsupportedEncodingException e)
		{
			/*
			 * rethrow the checked exception without declaring it
			 */
			throw sneakyThrow(e);
		}
		return text;
	}

	/**
	 * A range that starts with the UTF-8 prefix passes at once. Otherwise it passes only if at
	 * least one well-formed multi-byte sequence occurs and no sequence is broken, so pure ASCII
	 * returns false and decodeRange falls back to the default charset.
	 */
	public static boolean isValidUtf8(byte[] bytes, int startIndex, int length)
	{
		boolean valid = true;
		if (!startsWith(bytes, startIndex, UTF8_BOM))
		{
			valid = false;
			for (int i = startIndex; i < startIndex + length; i++)
			{
				/* 11xx.xxxx -> lead byte of a multi-byte sequence */
				if ((bytes[i] & 0xc0) == 0xc0)
				{
					int lengthOfSequence = 2;
					// Counts the leading one bits. For lead byte 0xE2 (1110 0010), bit 5 is set
					// and bit 4 is clear, giving a sequence length of 3.
					while (lengthOfSequence < 8 && ((1 << 7 - lengthOfSequence) & bytes[i]) != 0)
					{
						lengthOfSequence++;
					}
					for (int j = 1; j < lengthOfSequence; j++)
					{
						/*
						 * 10xx.xxxx -> trailing byte
						 */
						if (i + j >= startIndex + length || (bytes[i + j] & 0xc0) != 0x80)
						{
							return false;
						}
					}
					valid = true;
					i += lengthOfSequence - 1;
				}
				else if ((bytes[i] & 0xc0) == 0x80)
				{
					return false;
				}
			}
		}
		return valid;
	}

	/**
	 * Returns false when the prefix would run past the end of the array.
	 */
	private static boolean startsWith(byte[] bytes, int startIndex, byte[] prefix)
	{
		for (int i = 0; i < prefix.length; i++)
		{
			if (i + startIndex == bytes.length || bytes[i + startIndex] != prefix[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The unchecked cast to T is erased, so the checked exception escapes undeclared. The returned
	 * type lets callers write throw sneakyThrow(e), so the compiler sees the path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
