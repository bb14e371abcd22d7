/*
 * Checks that formatTime turns milliseconds into zero-padded minutes and seconds, dropping any
 * partial second.
 */
package cn.zenrevik.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

	@Test
	public void formatsMinutesAndSecondsWithTwoDigits() {
		assertEquals("00:00", TimeFormatter.formatTime(999));
		assertEquals("01:05", TimeFormatter.formatTime(65000));
		assertEquals("12:34", TimeFormatter.formatTime(754000));
	}
}
