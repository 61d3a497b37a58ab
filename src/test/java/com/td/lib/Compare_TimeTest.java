/*
 * Pins the default time zone to Asia/Shanghai around each test, so second and millisecond
 * timestamps always format to the same wall-clock text. The relative-time helpers take the current
 * time first and the send time second, both in seconds as strings. The millisecond helpers take
 * milliseconds as strings.
 */
package com.td.lib;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

/** Compare_Time 的相对时间和日期格式 */
public class Compare_TimeTest {
	private TimeZone saved;

	@Before
	public void setUp() {
		saved = TimeZone.getDefault();
		// The previous zone is saved first and restored in tearDown, so other tests in the same
		// JVM keep their own default.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void relativeTimesInLists() {
		assertEquals("刚刚", Compare_Time.send_time_list("1000", "1000"));
		// The gaps here are 59 s, 125 s (rounded down to 2 minutes), 7199 s (rounded down to 1
		// hour), 172800 s (2 days) and exactly 7 days (last week).
		assertEquals("59秒前", Compare_Time.send_time_list("1059", "1000"));
		assertEquals("2分钟前", Compare_Time.send_time_list("1125", "1000"));
		assertEquals("1小时前", Compare_Time.send_time_list("8199", "1000"));
		assertEquals("2天前", Compare_Time.send_time_list("173800", "1000"));
		assertEquals("上周", Compare_Time.send_time_list(String.valueOf(1000 + 7 * 86400), "1000"));
		// 两周以上及没有当前时间时显示发送日期 MM-dd；1556670600 = 2019-05-01 08:30 (UTC+8)
		assertEquals("05-01", Compare_Time.send_time_list("1600000000", "1556670600"));
		// A null current time falls back to the send date, the same result as a gap of two weeks
		// or more.
		assertEquals("05-01", Compare_Time.send_time_list(null, "1556670600"));
		// 详情页：一天内只显示时分
		assertEquals("08:30", Compare_Time.send_time_view("1556680600", "1556670600"));
		// The detail-view check above uses a 10000 s gap, which is under a day, so it shows only
		// hours and minutes; with no current time the view shows month, day and time.
		assertEquals("05-01 08:30", Compare_Time.send_time_view(null, "1556670600"));
	}

	@Test
	public void millisecondFormatsAndBack() {
		// Parsing happens in the pinned zone, so 08:30 on that day maps to 1556670600000 ms, the
		// value the format checks feed back in.
		long ms = Compare_Time.parseDateToLong("2019-05-01 08:30");
		assertEquals(1556670600000L, ms);
		assertEquals("2019-05-01", Compare_Time.formatDate2(String.valueOf(ms)));
		assertEquals("08:30", Compare_Time.formatDate3(String.valueOf(ms)));
		assertEquals("05月01日08时30分00秒", Compare_Time.formatDate1(String.valueOf(ms)));
		// A null input gives an empty string rather than an exception.
		assertEquals("", Compare_Time.formatDate2(null));
	}
}
