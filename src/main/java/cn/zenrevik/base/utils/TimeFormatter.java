/*
 * Formats milliseconds as zero-padded minutes and seconds: 125000 gives 02:05, and minutes are
 * uncapped, so 3725000 gives 62:05.
 */
package cn.zenrevik.base.utils;

public class TimeFormatter {

	public static String formatTime(long time) {
		StringBuffer buf = new StringBuffer();
		long secs = time / 1000;
		long mins = secs / 60;
		long sec = secs % 60;

		buf.append(mins < 10 ? "0" : "").append(mins);
		buf.append(":");
		buf.append(sec < 10 ? "0" : "").append(sec);
		return buf.toString();
	}
}
