/*
 * Inflates a zlib-compressed byte array, from a given offset to its end, into a new array. It
 * returns null when memory runs out or when the stream is corrupt, truncated or needs a preset
 * dictionary.
 */
package cn.zenrevik.base.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

public class ZipUtils {

	private static String TAG = "ZipUtils";

	public static byte[] inflate(byte[] data, int start, int byteNum) {
		byte[] value = null;
		ByteArrayOutputStream bos = null;
		try{
			bos = new ByteArrayOutputStream(data.length);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return value;
		}
		Inflater infl = new Inflater();
		infl.setInput(data, start, data.length-start);

		Log.d(TAG, "length : " +data.length +" start : " +start);

		try {
			byte[] buf = new byte[1024];
			while (!infl.finished()) {
				int count = infl.inflate(buf);
				// A zero count while the inflater still needs input or a dictionary means the
				// stream cannot finish from this data.
				if (count == 0 && (infl.needsInput() || infl.needsDictionary())) {
					return null;
				}
				bos.write(buf, 0, count);
			}
		} catch (Throwable e) {
			return null;
		} finally {
			// end releases the inflater's native memory on every path.
			infl.end();
		}
		try {
			value = bos.toByteArray();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		try {
			bos.close();
		} catch (IOException e) {
		}
		return value;
	}
}
