/*
 * Pins the input and output rules of the shared helpers in DateUtils, Md5Utils, StringOperateUtils
 * and StringUtils with fixed values, including the fallback each gives for empty or bad input.
 * Each test runs with the default time zone set to Asia/Shanghai, which setUp sets and tearDown
 * restores.
 */
package com.td.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

/** Rules of the shared utilities that screens and uploads rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsRulesTest {

	private TimeZone saved;

	@Before
	public void setUp() {
		// The date helpers use the default zone, so it is pinned here and restored afterwards so
		// that later tests in the same JVM are not affected.
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void dateFormats() {
		// Server times are seconds; 1546309800 is 2019-01-01 10:30 in Beijing.
		assertEquals("2019-01-01 10:30", DateUtils.formatDate3("1546309800"));
		// Empty input gives an empty string rather than an exception.
		assertEquals("", DateUtils.formatDate3(""));
		assertEquals("2019-01-01 10:30", DateUtils.formatMillsToDate4(1546309800000L));
		assertEquals("2019-01", DateUtils.formatMillsToYM(1546309800000L));
		assertEquals(1546309800000L, DateUtils.parseDateToLong2("2019-01-01 10:30:00"));
		// The arguments are end then start: 125 minutes is 2 hours and 5 minutes.
		assertEquals("2时5分", DateUtils.getTimeExpend(1546309800000L + 125 * 60000L, 1546309800000L));
		// An end before the start gives "0时0分" instead of a negative time.
		assertEquals("0时0分", DateUtils.getTimeExpend(1L, 2L));
		// Single-digit hours and minutes parse to the same value as zero-padded ones.
		assertEquals(DateUtils.parseHourSecondToLong("09:05"), DateUtils.parseHourSecondToLong("9:5"));
		// Text that does not parse gives null, not an exception.
		assertNull(DateUtils.parseYMDHMToDate("not a date"));
		assertNull(DateUtils.parseHourSecondToDate(""));
	}

	@Test
	public void fileMd5() throws Exception {
		File f = File.createTempFile("md5", ".txt");
		Files.write(f.toPath(), "abc".getBytes());
		// The lower-case hex MD5 of the three bytes "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getFileMD5(f));
		// A file that does not exist gives an empty string instead of throwing.
		assertEquals("", Md5Utils.getFileMD5(new File(f.getPath() + ".missing")));
	}

	@Test
	public void strings() {
		assertEquals("多云转晴 东北风", StringOperateUtils.traditionalCCToSimplifiedCC("多雲轉晴 東北風"));
		// The hyphen and the exclamation mark are dropped and the letters are kept.
		assertEquals("LiYi", StringUtils.format("Li-Yi!"));
		assertEquals(12, StringUtils.stringCaseToInt("12"));
		// Text that is not a number gives 0.
		assertEquals(0, StringUtils.stringCaseToInt("n/a"));
	}
}
