/*
 * Formatting helpers turn epoch values into fixed patterns. Parsing helpers go through parse,
 * which maps empty text or a ParseException to null, and parseToLong turns that null into 0.
 */
package com.td.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具。每次调用新建SimpleDateFormat（默认时区），不在线程间共享。
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * These patterns are shared by the formatting and parsing helpers below.
	 */
	private static final String FORMAT_YMDHM = "yyyy-MM-dd HH:mm";
	private static final String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_YMD = "yyyy-MM-dd";
	private static final String FORMAT_YM = "yyyy-MM";
	private static final String FORMAT_HM = "HH:mm";

	/**
	 * 服务端的秒级时间戳转为 yyyy-MM-dd HH:mm；为空时返回空串，不是数字时原样返回
	 */
	public static String formatDate3(String timestamp) {
		if (TextUtils.isEmpty(timestamp)) {
			return "";
		}
		long seconds;
		try {
			// The text is trimmed first, so " 90" is read as 90 seconds and formatted from 90000
			// ms after the epoch.
			seconds = Long.parseLong(timestamp.trim());
		} catch (NumberFormatException e) {
			// Non-numeric text, including an already formatted date, comes back unchanged.
			return timestamp;
		}
		return new SimpleDateFormat(FORMAT_YMDHM).format(new Date(seconds * 1000));
	}

	/** 文件修改时间 yyyy-MM-dd HH:mm */
	public static String formatMillsToDate(long millis) {
		return new SimpleDateFormat(FORMAT_YMDHM).format(new Date(millis));
	}

	/** 用于文件名 yyyyMMddHHmmss */
	public static String formatMillsToDate2(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
	}

	/** 用于文件名，精确到毫秒 yyyyMMddHHmmssSSS */
	public static String formatMillsToDate3(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(millis));
	}

	/** yyyy-MM-dd HH:mm，提交给服务端 */
	public static String formatMillsToDate4(long millis) {
		return new SimpleDateFormat(FORMAT_YMDHM).format(new Date(millis));
	}

	/** yyyy-MM */
	public static String formatMillsToYM(long millis) {
		return new SimpleDateFormat(FORMAT_YM).format(new Date(millis));
	}

	/** yyyy-MM-dd */
	public static String formatMillsToYMD(long millis) {
		return new SimpleDateFormat(FORMAT_YMD).format(new Date(millis));
	}

	/** yyyy-MM-dd HH:mm */
	public static String formatMillsToYMDMH(long millis) {
		return new SimpleDateFormat(FORMAT_YMDHM).format(new Date(millis));
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getSystemDate() {
		return new SimpleDateFormat(FORMAT_YMD).format(new Date());
	}

	/**
	 * 两个毫秒时间之差，返回"X时Y分"；结束不晚于开始时返回"0时0分"
	 */
	public static String getTimeExpend(long endTime, long startTime) {
		// Negative or zero differences, including equal times, return early.
		long diff = endTime - startTime;
		if (diff <= 0) {
			return "0时0分";
		}
		// Integer division drops leftover seconds. 5,430,000 ms is 90 minutes, giving "1时30分", and
		// 59,999 ms gives "0时0分".
		long minutes = diff / (60 * 1000);
		return (minutes / 60) + "时" + (minutes % 60) + "分";
	}

	/** yyyy-MM-dd HH:mm:ss 转毫秒，解析失败返回0 */
	public static long parseDateToLong2(String date) {
		return parseToLong(date, FORMAT_YMDHMS);
	}

	/** yyyy-MM-dd HH:mm:ss 转毫秒，解析失败返回0 */
	public static long parseTimeToLong2(String date) {
		return parseToLong(date, FORMAT_YMDHMS);
	}

	/** HH:mm 转毫秒（1970-01-01当天），解析失败返回0 */
	public static long parseHourSecondToLong(String time) {
		// The time lands on the epoch day in the default time zone, so in UTC+8 "08:00" yields 0.
		return parseToLong(time, FORMAT_HM);
	}

	/** HH:mm 转Date，解析失败返回null */
	public static Date parseHourSecondToDate(String time) {
		return parse(time, FORMAT_HM);
	}

	/** yyyy-MM-dd HH:mm 转Date，解析失败返回null */
	public static Date parseYMDHMToDate(String date) {
		return parse(date, FORMAT_YMDHM);
	}

	private static long parseToLong(String str, String format) {
		Date date = parse(str, format);
		return date == null ? 0 : date.getTime();
	}

	private static Date parse(String str, String format) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		try {
			// parse reads from the start and ignores trailing characters, so "12:30abc" with HH:mm
			// gives 12:30. Text that does not match from the start throws ParseException.
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
