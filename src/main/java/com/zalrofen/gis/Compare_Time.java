/*
 * Static helpers that convert between epoch values, formatted date strings and relative "time ago"
 * labels. Each call creates its own SimpleDateFormat in the default locale and time zone, so the
 * methods share no state. The send_time_* methods take two epoch-second strings and label the
 * second by its distance from the first; other helpers parse and format millisecond values or the
 * fixed patterns declared at the top.
 */
package com.zalrofen.gis;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Compare_Time {
	private static final String FORMAT_DATE_AND_TIME_MM_DD_HH_MM_SS = "MM月dd日HH时mm分ss秒";
	private static final String FORMAT_DATE_AND_TIME_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	private static final String FORMAT_DATE_AND_TIME_YYYY_MM_DD_HH_MM_ss = "yyyy-MM-dd HH:mm:ss";

	private static final String FORMAT_DATE_YYYY_MM_DD = "yyyy-MM-dd";

	private static final String FORMAT_DATE_HH_MM = "HH:mm";
	private static final String FORMAT_DATE_HH_MM_SS = "HH:mm:ss";


	/**
	 * Labels time2 relative to time1, both in epoch seconds. For example, 1000 and 880 give a
	 * difference of 120, which yields "2分钟前"; a difference of 90000 yields "1天前". At 1209600
	 * seconds (14 days) or more, or when time1 is null, it shows time2's month and day.
	 */
	public static String send_time_list(String time1, String time2) {
		String show;
		if (time1 != null) {
			int send_time = Integer.valueOf(time1) - Integer.valueOf(time2);
			if (send_time == 0) {
				show = "刚刚";
			} else if (send_time < 60) {
				show = String.valueOf(send_time) + "秒前";
			} else if (send_time >= 60 && send_time < 3600) {
				show = String.valueOf(send_time / 60) + "分钟前";
			} else if (send_time >= 3600 && send_time < 86400) {
				show = String.valueOf(send_time / 60 / 60) + "小时前";
			} else if (send_time >= 86400 && send_time < 604800) {
				show = String.valueOf(send_time / 60 / 60 / 24) + "天前";
			} else if (send_time >= 604800 && send_time < 1209600) {
				show = "上周";
			} else {
				SimpleDateFormat dt1 = new SimpleDateFormat("MM-dd");
				// time2 is in seconds, so it is multiplied by 1000 for Date, which takes
				// milliseconds.
				Long lt = new Long(time2);
				Date dt = new Date(lt * 1000);
				show = dt1.format(dt);
			}
		} else {
			SimpleDateFormat dt1 = new SimpleDateFormat("MM-dd");
			Long lt = new Long(time2);
			Date dt = new Date(lt * 1000);
			show = dt1.format(dt);
		}
		return show;
	}

	/**
	 * Same thresholds as send_time_list below one hour. From one hour up to one day it shows
	 * time2's clock time, and beyond that, or when time1 is null, its month, day and time.
	 */
	public static String send_time_view(String time1, String time2) {
		String show;
		if(time1!=null){
			int send_time = Integer.valueOf(time1) - Integer.valueOf(time2);
			if (send_time == 0) {
				show = "刚刚";
			} else if (send_time < 60) {
				show = String.valueOf(send_time) + "秒前";
			} else if (send_time >= 60 && send_time < 3600) {
				show = String.valueOf(send_time / 60) + "分钟前";
			} else if (send_time >= 3600 && send_time < 86400) {
				SimpleDateFormat dt1 = new SimpleDateFormat("HH:mm");
				Long lt = new Long(time2);
				Date dt = new Date(lt * 1000);
				show = dt1.format(dt);
			} else if (send_time > 3600 && send_time < (3600 * 2)) {
				SimpleDateFormat dt1 = new SimpleDateFormat("HH:mm");
				Long lt = new Long(time2);
				Date dt = new Date(lt * 1000);
				show = "昨天" + dt1.format(dt);
			}  else {
				SimpleDateFormat dt1 = new SimpleDateFormat("MM-dd HH:mm");
				Long lt = new Long(time2);
				Date dt = new Date(lt * 1000);
				show = dt1.format(dt);
			}
		}else{
			SimpleDateFormat dt1 = new SimpleDateFormat("MM-dd HH:mm");
			Long lt = new Long(time2);
			Date dt = new Date(lt * 1000);
			show = dt1.format(dt);
		}
		return show  ;
	}

	/**
	 * Parses the date to milliseconds and keeps the first ten digits, which gives epoch seconds
	 * for a 13-digit value: 1234567890123 becomes "1234567890". It returns null when parsing
	 * fails.
	 */
	public static String dateToshowdate(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_AND_TIME_YYYY_MM_DD_HH_MM_ss);
		String show = null;
		try {
			Date d = sdf.parse(date);
			long l = d.getTime();
			String str = String.valueOf(l);
			show = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return show;

	}

	/**
	 * A lexicographic string comparison, so it follows date order only for fixed-width strings
	 * such as yyyy-MM-dd; equal strings return true.
	 */
	public static boolean dateCompare(String str1, String str2) throws Exception {
		int result = str1.compareTo(str2);
		if (result > 0 || result == 0) {
			System.out.println("str1>str2");
			return true;
		} else {
			System.out.println("str1<str2");
			return false;
		}

	}
	/**
	 * True only when str1 sorts strictly after str2.
	 */
	public static boolean dateCompare1(String str1, String str2){
		if(str1.compareTo(str2)>0){
			System.out.println("str1>str2");
			return true;
		}else{
			System.out.println("str1<str2");
			return false;
		}
	}
	/**
	 * True only when the two strings are equal.
	 */
	public static boolean dateCompare2(String str1,String str2){
		if(str1.compareTo(str2)==0){
			System.out.println("str1>str2");
			return true ;
		}else{
			System.out.println("str1<str2");
			return false ;
		}
	}
	/**
	 * The input here is epoch milliseconds, unlike the seconds used by the send_time_* methods;
	 * null returns an empty string.
	 */
	public static String formatDate1(String dateString) {
		if (dateString == null) {
			return "";
		}
		long date = Long.parseLong(dateString);

		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_AND_TIME_MM_DD_HH_MM_SS);
		return sdf.format(new Date(date));
	}

	public static String formatDate2(String dateString) {
		if (dateString == null) {
			return "";
		}
		long date = Long.parseLong(dateString);

		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_YYYY_MM_DD);
		return sdf.format(new Date(date));
	}

	public static String formatDate3(String dateString) {
		if (dateString == null) {
			return "";
		}
		long date = Long.parseLong(dateString);

		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_HH_MM);
		return sdf.format(new Date(date));
	}
	public static Long parseDateToLong(String time) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE_AND_TIME_YYYY_MM_DD_HH_MM);
		Date date = null;
		try {
			// The ParsePosition overload returns null instead of throwing, so a date-only string
			// falls through to the yyyy-MM-dd pattern and is read as midnight of that day.
			date = format.parse(time, new ParsePosition(0));
			if (date == null) {
				format = new SimpleDateFormat(FORMAT_DATE_YYYY_MM_DD);
				date = format.parse(time);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}


	public static  String getSystemDate() {
		Date  dt=new Date();
		DateFormat df = new SimpleDateFormat(FORMAT_DATE_YYYY_MM_DD);
		return df.format(dt);
	}

	public static  String getSystemTime() {
		Date dt = new Date();
		DateFormat df = new SimpleDateFormat(FORMAT_DATE_HH_MM);
		return df.format(dt);
	}

	public static  Long getLongSystemTime() {
		Date dt = new Date();
		// Formatting to HH:mm:ss and parsing it back drops the date, so the result is that time of
		// day on the epoch's first day in the default zone. This makes it comparable with values
		// from parseTimeToLong.
		DateFormat df = new SimpleDateFormat(FORMAT_DATE_HH_MM_SS);
		String time = df.format(dt);
		Long millinSeconds = parseTimeToLong(time);
		return millinSeconds;
	}

	public static Long parseTimeToLong(String timeText) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE_HH_MM_SS);
		Date date = null;
		try {
			date = format.parse(timeText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	public static Long parseTimeToLong2(String timeText) {
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE_HH_MM);
		Date date = null;
		try {
			date = format.parse(timeText);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * len is a day offset from today and may be negative; Calendar carries the change across month
	 * and year ends.
	 */
	public static String getOthersDate(int len) {
		Date nowDate = new Date();
		Calendar updateTime = new GregorianCalendar();
		updateTime.setTime(nowDate);
		updateTime.add(Calendar.DAY_OF_MONTH, len);
		Date updatetime = updateTime.getTime();
		return new SimpleDateFormat(FORMAT_DATE_YYYY_MM_DD).format(updatetime);
	}




	public static Long parseDateToLong1(String time) {
		// Turns "年", "月" and "日" into the yyyy-MM-dd form, so a Chinese-style date with an
		// HH:mm:ss time parses with the pattern below; the result is in epoch seconds.
		if(time.contains("年")||time.contains("月")||time.contains("日")){
			time = time.replace("年","-").replace("月","-").replace("日","");
		}
		SimpleDateFormat format = new SimpleDateFormat(FORMAT_DATE_AND_TIME_YYYY_MM_DD_HH_MM_ss);
		Date date = null;
		try {
			date = format.parse(time);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime()/1000;

	}


}
