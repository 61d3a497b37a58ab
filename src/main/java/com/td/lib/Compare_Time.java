/*
 * Converts between epoch timestamps, fixed-pattern date strings and relative-age labels. The
 * send_time_* methods take second timestamps as strings, bucket the difference into labels and
 * fall back to calendar formats. The formatDate* methods take milliseconds. dateToshowdate and
 * parseDateToLong1 return seconds, while the other parsers return milliseconds. Each formatter or
 * parser is a new SimpleDateFormat made inside the call, in the default locale and time zone. The
 * static fields are constant patterns, so calls share no state.
 */
package com.td.lib;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class Compare_Time {

	/**
	 * Zero-padded patterns ordered from largest to smallest field, such as yyyy-MM-dd or HH:mm,
	 * sort as plain strings in time order, which the string-based dateCompare methods depend on.
	 */
	private static final String FORMAT_DATE_YYYY_MM_DD = "yyyy-MM-dd";
	private static final String FORMAT_DATE_HH_MM_SS = "HH:mm:ss";
	private static final String FORMAT_DATE_HH_MM = "HH:mm";
	private static final String FORMAT_DATE_AND_TIME_YYYY_MM_DD_HH_MM_ss = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_DATE_AND_TIME_MM_DD_HH_MM_SS = "MM月dd日HH时mm分ss秒";
	private static final String FORMAT_DATE_AND_TIME_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";

	/**
	 * 将秒级时间戳转化为月日.或者转化成刚刚，秒前，分钟前，小时前，天前，上周
	 * 
	 * @param currentTime
	 *            当前时间（秒）
	 * @param sendTime
	 *            发送的时间（秒）
	 * @return
	 */
	public static String send_time_list(String currentTime, String sendTime) {
		String strTime = null;
		SimpleDateFormat format = null;
		Long longTime = null;

		// With no current time there is no difference to bucket, so sendTime is shown as month-day
		// directly.
		if (currentTime != null) {

			// 时间差
			int timer = Integer.valueOf(currentTime)
					- Integer.valueOf(sendTime);

			// Buckets are tested in ascending order, so each lower bound is already implied, and a
			// negative difference also passes timer < 60. Example: 5000 fails the first three
			// tests and gives 5000/60/60 = 1 by integer division, so "1小时前".
			if (timer == 0) {
				strTime = "刚刚";
			} else if (timer < 60) {// 60秒
				strTime = String.valueOf(timer) + "秒前";
			} else if (timer >= 60 && timer < 3600) {// 一小时
				strTime = String.valueOf(timer / 60) + "分钟前";
			} else if (timer >= 3600 && timer < 86400) {// 一天

				strTime = String.valueOf((timer / 60 / 60)) + "小时前";
			} else if (timer >= 86400 && timer < 3600 * 24 * 7) {
				// Example: 200000 s gives 200000/60/60 = 55 hours, then 55/24 = 2 days.
				strTime = String.valueOf((timer / 60 / 60) / 24) + "天前";

			} else if (timer >= 3600 * 24 * 7 && timer < 3600 * 24 * 14) {

				strTime = "上周";

			} else {

				// longTime is a Long, so the seconds-to-milliseconds multiplication runs in long
				// arithmetic and cannot overflow int.
				format = new SimpleDateFormat("MM-dd");
				longTime = Long.valueOf(sendTime);
				strTime = format.format(new Date(longTime * 1000));
			}
		} else {
			format = new SimpleDateFormat("MM-dd");
			longTime = Long.valueOf(sendTime);
			strTime = format.format(new Date(longTime * 1000));
		}
		return strTime;
	}

	/**
	 * 将秒级时间戳转化为时分.或者对近一天的时间进行处理
	 * 
	 * @param currentTime
	 *            当前时间（秒）
	 * @param sendTime
	 *            发送的时间（秒）
	 * @return
	 */
	public static String send_time_view(String currentTime, String sendTime) {

		String strTime = null;
		SimpleDateFormat format = null;
		Long longTime = null;

		if (currentTime != null) {

			int timer = Integer.valueOf(currentTime)
					- Integer.valueOf(sendTime);

			if (timer == 0) {
				strTime = "刚刚";
			} else if (timer < 60) {// 60秒
				strTime = String.valueOf(timer) + "秒前";
			} else if (timer >= 60 && timer < 3600) {// 一小时
				strTime = String.valueOf(timer / 60) + "分钟前";
			} else if (timer >= 3600 && timer < 86400) {// 一天
				// From one hour up to a day the clock time of sendTime replaces a count, e.g. a
				// message 3 hours old shows its HH:mm.
				format = new SimpleDateFormat("HH:mm");
				longTime = Long.valueOf(sendTime);
				strTime = format.format(new Date(longTime * 1000));
			} else if (timer > 3600 && timer < 3600 * 2) {

				format = new SimpleDateFormat("HH:mm");
				longTime = Long.valueOf(sendTime);
				strTime = "昨天" + format.format(new Date(longTime * 1000));

			} else {

				format = new SimpleDateFormat("MM-dd HH:mm");
				longTime = Long.valueOf(sendTime);
				strTime = format.format(new Date(longTime * 1000));
			}
		} else {
			format = new SimpleDateFormat("MM-dd HH:mm");
			longTime = Long.valueOf(sendTime);
			strTime = format.format(new Date(longTime * 1000));
		}
		return strTime;
	}

	/**
	 * 把 yyyy-MM-dd HH:mm:ss 格式的时间字符串转换成10位的秒级时间戳字符串，解析失败时返回null
	 */
	public static String dateToshowdate(String datetime) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Date date;
		// Stays null when parsing fails, since the ParseException is caught below rather than
		// reaching the caller.
		String show_time = null;
		try {
			date = formatter.parse(datetime);

			// getTime is in milliseconds; keeping the first 10 digits of a 13-digit value drops
			// the last three, e.g. 1442900000123 becomes "1442900000" seconds.
			show_time = String.valueOf(date.getTime()).substring(0, 10);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return show_time;

	}

	/**
	 * 比较时间的大小
	 * 
	 * @param DATE1
	 * @param DATE2
	 * @return
	 * @throws Exception
	 */
	public static boolean dateCompare(String DATE1, String DATE2)
			throws Exception {

		// compareTo orders by character codes, not by time; e.g. "09:30" against "10:00" is
		// negative because '0' < '1', so this returns false.
		int i = DATE1.compareTo(DATE2);

		if (i > 0 || i == 0) {
			System.out.println("str1>str2");
			return true;

		} else {
			System.out.println("str1<str2");
			return false;

		}

	}

	public static boolean dateCompare1(String DATE1, String DATE2) {

		int i = DATE1.compareTo(DATE2);

		if (i > 0) {
			System.out.println("str1>str2");

			return true;

		} else {
			System.out.println("str1<str2");

			return false;

		}

	}

	public static boolean dateCompare2(String DATE1, String DATE2) {

		int i = DATE1.compareTo(DATE2);

		if (i == 0) {
			System.out.println("str1>str2");

			return true;

		} else {
			System.out.println("str1<str2");

			return false;

		}

	}

	/**
	 * 格式化日期。返回 月日时分秒
	 * 
	 * @param timestamp
	 *            毫秒时间戳
	 * @return 格式化之后的字符串
	 */
	public static String formatDate1(String timestamp) {
		// A null input yields an empty string; other non-numeric text makes Long.parseLong throw
		// NumberFormatException.
		if (timestamp == null) {
			return "";
		}
		// Unlike the send_time_* methods, the value is used as milliseconds without multiplying by
		// 1000.
		String formatted = new SimpleDateFormat(FORMAT_DATE_AND_TIME_MM_DD_HH_MM_SS)
				.format(new Date(Long.parseLong(timestamp)));
		return formatted;
	}

	/**
	 * 格式化日期。返回 年月日
	 * 
	 * @param timestamp
	 *            毫秒时间戳
	 * @return 格式化之后的字符串
	 */
	public static String formatDate2(String timestamp) {
		if (timestamp == null) {
			return "";
		}
		String formatted = new SimpleDateFormat(FORMAT_DATE_YYYY_MM_DD)
				.format(new Date(Long.parseLong(timestamp)));
		return formatted;
	}

	/**
	 * 格式化时间。返回 时分
	 * 
	 * @param timestamp
	 *            毫秒时间戳
	 * @return 格式化之后的字符串
	 */
	public static String formatDate3(String timestamp) {
		if (timestamp == null) {
			return "";
		}
		String formatted = new SimpleDateFormat(FORMAT_DATE_HH_MM)
				.format(new Date(Long.parseLong(timestamp)));
		return formatted;
	}

	/**
	 * 把时间字符串转换成时间戳
	 * 
	 * @param dateStr
	 *            时间字符串
	 * @return 时间戳
	 */
	public static Long parseDateToLong(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				FORMAT_DATE_AND_TIME_YYYY_MM_DD_HH_MM);
		Date date = null;
		try {
			// This overload returns null instead of throwing and stops once the pattern matches.
			// So "yyyy-MM-dd HH:mm:ss" text parses with the seconds ignored, while date-only text
			// falls through to midnight of that day.
			date = sdf.parse(dateStr, new ParsePosition(0));
			if (date == null) {
				sdf = new SimpleDateFormat(FORMAT_DATE_YYYY_MM_DD);
				date = sdf.parse(dateStr);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 把当前的系统时间转换成时间字符串，. 如2015-09-22
	 * 
	 * @return 当前的系统时间字符串
	 */
	public static String getSystemDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_YYYY_MM_DD);
		String dateStr = sdf.format(date);
		return dateStr;
	}

	/**
	 * 把当前的系统时间转换成时间字符串，. 如11:51
	 * 
	 * @return 当前的系统时间字符串
	 */
	public static String getSystemTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_HH_MM);
		String dateStr = sdf.format(date);
		return dateStr;
	}

	/**
	 * 把当前的系统时间（时分秒）转换成时间戳
	 * 
	 * @return 时间戳
	 */
	public static Long getLongSystemTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_HH_MM_SS);
		String dateStr = sdf.format(date);
		// Formatting then reparsing keeps only the clock time, so the result is the time of day
		// counted from the epoch, not now; with the zone at UTC, 11:51:00 gives (11*3600 +
		// 51*60)*1000 = 42660000.
		Long lSystemDate = parseTimeToLong(dateStr);
		return lSystemDate;
	}

	/**
	 * 把字符串转换成时间戳
	 * 
	 * @param datetime
	 *            时间字符串
	 * @return 时间戳
	 */
	public static Long parseTimeToLong(String datetime) {
		// Used by getLongSystemTime; parseTimeToLong2 is the HH:mm twin, e.g. "08:30" in UTC gives
		// 30600000.
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_HH_MM_SS);
		Date date = null;
		try {
			date = sdf.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 把字符串转换成时间戳
	 * 
	 * @param datetime
	 *            时间字符串
	 * @return 时间戳
	 */
	public static Long parseTimeToLong2(String datetime) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_HH_MM);
		Date date = null;
		try {
			date = sdf.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 从系统时间开始，获取n天时间
	 * 
	 * @param n
	 *            n天时间
	 * 
	 * @return n天时间字符串
	 */
	public static String getOthersDate(int n) {
		Calendar calendar = null;
		Date d = new Date();
		calendar = new GregorianCalendar();
		calendar.setTime(d);
		// add rolls over month and year boundaries and a negative n moves backwards, e.g. n = 1 on
		// a month's last day gives the next month's first.
		calendar.add(Calendar.DATE, n);
		d = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_YYYY_MM_DD);
		return sdf.format(d);
	}

	/**
	 * 由时间字符串转换为时间戳（单位：秒）
	 * 
	 * @param date
	 *            时间字符串
	 * 
	 * @return 时间戳
	 */
	public static Long parseDateToLong1(String date) {
		// Turns 年 and 月 into dashes and drops 日 so such text fits yyyy-MM-dd; the string still
		// needs an HH:mm:ss part to parse.
		if (date.contains("年") || date.contains("月") || date.contains("日")) {
			date = date.replace("年", "-").replace("月", "-").replace("日", "");
		}
		SimpleDateFormat sdf = new SimpleDateFormat(
				FORMAT_DATE_AND_TIME_YYYY_MM_DD_HH_MM_ss);
		Date d = null;
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Divides by 1000 to return seconds, the unit send_time_list and send_time_view expect.
		return d.getTime() / 1000;
	}

}
