/*
 * Tests ZipUtils.inflate, which decompresses a zlib stream from a slice of an array and gives null
 * when the data is not a complete zlib stream.
 */
package cn.zenrevik.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

	@Test
	public void inflatesTheStreamAtStart() {
		byte[] text = "zenrevik zenrevik zenrevik".getBytes();
		Deflater deflater = new Deflater();
		deflater.setInput(text);
		deflater.finish();
		byte[] data = new byte[100];
		// The stream is written from offset 3, so inflate must start reading at its offset
		// argument.
		int length = deflater.deflate(data, 3, data.length - 3);
		assertArrayEquals(text, ZipUtils.inflate(data, 3, length));
	}

	@Test
	public void dataThatIsNotZlibGivesNull() {
		assertNull(ZipUtils.inflate("not zlib data".getBytes(), 0, 13));
	}

	@Test
	public void truncatedStreamGivesNull() throws InterruptedException {
		byte[] text = "zenrevik zenrevik zenrevik".getBytes();
		Deflater deflater = new Deflater();
		deflater.setInput(text);
		deflater.finish();
		byte[] data = new byte[100];
		int length = deflater.deflate(data);
		final byte[] truncated = Arrays.copyOf(data, length / 2);
		// The result starts non-null, so a call that doesn't return within ten seconds fails the
		// assertion instead of hanging the test, and the daemon thread doesn't keep the JVM alive.
		final byte[][] result = { truncated };
		Thread inflating = new Thread(() -> result[0] = ZipUtils.inflate(truncated, 0, truncated.length));
		inflating.setDaemon(true);
		inflating.start();
		inflating.join(10000);
		assertNull(result[0]);
	}
}
