/*
 * Writes, reads and deletes events and calendar accounts through the Android calendar content
 * provider. addEvent, addEvent2, getAllEvents and the two deleteEventBy methods choose provider
 * URIs from the SDK level on each call and use whatever calendars exist. The account methods
 * instead use the static URIs and find their calendar by an account name built from the user name
 * plus a fixed suffix, creating it first when missing. Every insert path writes the event row
 * before the reminder row, because the reminder needs the event id that first insert returns.
 * Deletions match events by id, time range, title or owning account.
 */
package com.td.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import com.td.lib.CalenderModel;
import com.td.lib.Compare_Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CalanderTools
{
	/**
	 * Fixed provider URIs used by the account-based methods and the dump and title-delete helpers;
	 * unlike the other methods they never switch to the older authority.
	 */
	private static String CALENDAR_EVENT_URL = "content://com.android.calendar/events";
	private static String CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders";
	private static String CALENDAR_URL = "content://com.android.calendar/calendars";
	
	/**
	 * 向日历添加事件
	 * 
	 * @param title 事件标题
	 * @param starttime 开始时间
	 * @param endtime 结束时间
	 * @param minutes 提前几分钟有提醒
	 * @param description 不为空时作为事件id写入
	 * @return 事件id，没有日历时返回null，出错时返回"-1"
	 */
	public static  String addEvent(Context context, String title, long starttime, long endtime,
			String minutes, String description)
	{
		// The catch covers every provider call below, so a failure at the event insert and one at
		// the reminder insert both give the same "-1", even though in the second case the event
		// row already exists.
		try
		{
			String CALANDER_URL = "";
			String CALANDER_EVENT_URL = "";
			String CALANDER_REMIND_URL = "";
			String SDK_VERSION = android.os.Build.VERSION.SDK;
			// Build.VERSION.SDK is the API level as text; from FROYO (API 8) on, the
			// com.android.calendar authority is used, below it the older calendar authority.
			int Version = Integer.parseInt(SDK_VERSION);
			if(Version >= Build.VERSION_CODES.FROYO){
	             CALANDER_URL = "content://com.android.calendar/calendars";
	             CALANDER_EVENT_URL = "content://com.android.calendar/events";
	             CALANDER_REMIND_URL = "content://com.android.calendar/reminders";
	        } else {
	             CALANDER_URL = "content://calendar/calendars";
	             CALANDER_EVENT_URL = "content://calendar/events";
	             CALANDER_REMIND_URL = "content://calendar/reminders";
	        }

			// With no calendar rows, moveToNext fails and the method returns null without
			// inserting anything.
			Cursor userCursor = context.getContentResolver().query(Uri.parse(CALANDER_URL), null, null, null, null);
			// 使用第一个日历
			if (userCursor.moveToNext())
			{
				userCursor.getString(userCursor.getColumnIndex(Calendars.NAME));
				double calId = userCursor.getDouble(userCursor.getColumnIndex(Calendars._ID));

				ContentValues calEvent = new ContentValues();
				calEvent.put(CalendarContract.Events.DTSTART, starttime);
				calEvent.put(CalendarContract.Events.DTEND, endtime);
				calEvent.put(CalendarContract.Events.TITLE, title);
				calEvent.put(CalendarContract.Events.CALENDAR_ID, calId);
				if (description != null)
				{
					// A non-null description becomes the new row's _ID, so that same string can
					// later be passed to deleteEventById; with null the provider assigns the id.
					calEvent.put(CalendarContract.Events._ID, description);
				}
				// 开启提醒
				calEvent.put(CalendarContract.Events.HAS_ALARM, 1);
				// The event time zone is fixed at GMT+8 rather than the device zone that
				// insertCalendarEvent uses.
				calEvent.put(CalendarContract.Events.EVENT_TIMEZONE, "GMT+8");
				Date date = new Date(starttime);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// 返回Uri参数为content://com.android.calendar/events/8
				Uri newEvent = context.getContentResolver().insert(Uri.parse(CALANDER_EVENT_URL), calEvent);
				// The last URI segment is the event id as text; it links the reminder row to this
				// event and is also the return value.
				String eventId = newEvent.getLastPathSegment();
				Uri uri = Uri.parse(CALANDER_REMIND_URL);
				ContentValues values = new ContentValues();
				values.put(CalendarContract.Reminders.EVENT_ID, eventId);// 事件id，需要结合Events来使用
				// TextUtils.isEmpty treats null and "" alike, so both fall back to the default
				// lead time; any other string is stored as given, e.g. "30" for half an hour.
				if (TextUtils.isEmpty(minutes))
				{
					values.put(CalendarContract.Reminders.MINUTES, 10);// 默认提前10分钟提醒
				}
				else
				{
					values.put(CalendarContract.Reminders.MINUTES, minutes);// 提前指定分钟数提醒
				}
				values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);// 提醒方式
				// The result of the reminder insert is not inspected, so once the event row exists
				// its id is returned, unless this insert throws.
				context.getContentResolver().insert(uri, values);

				return eventId;
			}
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "-1";
		}	
	}
	
	/**
	 * 向日历添加事件  数据库id不插入
	 * 
	 * @param title 事件标题
	 * @param starttime 开始时间
	 * @param endtime 结束时间
	 * @param minutes 提前几分钟有提醒
	 * @param description 未使用
	 * @return 事件id，没有日历时返回null，出错时返回"-1"
	 */
	public static  String addEvent2(Context context, String title, long starttime, long endtime,
			String minutes, String description)
	{
		// Same steps as addEvent, except no _ID is written, so the provider always picks the event
		// id.
		try
		{
			String CALANDER_URL = "";
			String CALANDER_EVENT_URL = "";
			String CALANDER_REMIND_URL = "";
			String SDK_VERSION = android.os.Build.VERSION.SDK;
			int Version = Integer.parseInt(SDK_VERSION);
			if(Version >= Build.VERSION_CODES.FROYO){
				CALANDER_URL = "content://com.android.calendar/calendars";
				CALANDER_EVENT_URL = "content://com.android.calendar/events";
				CALANDER_REMIND_URL = "content://com.android.calendar/reminders";
			} else {
				CALANDER_URL = "content://calendar/calendars";
				CALANDER_EVENT_URL = "content://calendar/events";
				CALANDER_REMIND_URL = "content://calendar/reminders";
			}
			
			Cursor userCursor = context.getContentResolver().query(Uri.parse(CALANDER_URL), null, null, null, null);
			// 使用第一个日历
			if (userCursor.moveToNext())
			{
				userCursor.getString(userCursor.getColumnIndex(Calendars.NAME));
				double calId = userCursor.getDouble(userCursor.getColumnIndex(Calendars._ID));
				
				ContentValues calEvent = new ContentValues();
				calEvent.put(CalendarContract.Events.DTSTART, starttime);
				calEvent.put(CalendarContract.Events.DTEND, endtime);
				calEvent.put(CalendarContract.Events.TITLE, title);
				calEvent.put(CalendarContract.Events.CALENDAR_ID, calId);
				// 开启提醒
				calEvent.put(CalendarContract.Events.HAS_ALARM, 1);
				calEvent.put(CalendarContract.Events.EVENT_TIMEZONE, "GMT+8");
				// 返回Uri参数为content://com.android.calendar/events/8
				Uri newEvent = context.getContentResolver().insert(Uri.parse(CALANDER_EVENT_URL), calEvent);
				// This id ties the reminder to the event; passing it to deleteEventById removes
				// the event later.
				String eventId = newEvent.getLastPathSegment();
				Uri uri = Uri.parse(CALANDER_REMIND_URL);
				ContentValues values = new ContentValues();
				values.put(CalendarContract.Reminders.EVENT_ID, eventId);// 事件id，需要结合Events来使用
				if (TextUtils.isEmpty(minutes))
				{
					values.put(CalendarContract.Reminders.MINUTES, 10);// 默认提前10分钟提醒
				}
				else
				{
					values.put(CalendarContract.Reminders.MINUTES, minutes);// 提前指定分钟数提醒
				}
				values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);// 提醒方式
				context.getContentResolver().insert(uri, values);
				
				return eventId;
			}
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "-1";
		}	
	}

	/**
	 * Prints the id and name of every calendar, then builds one CalenderModel per event row across
	 * all calendars, with no filtering by calendar or date; formatting of the start and end values
	 * is left to Compare_Time.
	 */
	public static List<CalenderModel> getAllEvents(Context context)
	{
		List<CalenderModel> list = new ArrayList<>();
		String CALENDER_URL="";
		String CALENDER_EVENT_URL="";
		String SDK_VERSION = android.os.Build.VERSION.SDK;
		int Version = Integer.parseInt(SDK_VERSION);
		if(Version >= Build.VERSION_CODES.FROYO){
            CALENDER_URL = "content://com.android.calendar/calendars";
            CALENDER_EVENT_URL = "content://com.android.calendar/events";
       } else {
            CALENDER_URL = "content://calendar/calendars";
            CALENDER_EVENT_URL = "content://calendar/events";
       }
		Cursor l_cur = context.getContentResolver().query(Uri.parse(CALENDER_URL), null, null, null, null);

		// 遍历所有的日历
		while (l_cur.moveToNext())
		{
			// 日历Id
			String calanderId = l_cur.getString(l_cur.getColumnIndex(Calendars._ID));
			// 日历名称
			String accountName = l_cur.getString(l_cur.getColumnIndex(Calendars.NAME));
			System.out.println("calanderID-->" + calanderId + ",name=" + accountName);

		}
		// ================遍历日历信息==================
		System.out.println("--------show-----------");
		// 取得系统里所有的事件
		Cursor l_cur_event = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, null, null, null);

		// 遍历所有的事件
		while (l_cur_event.moveToNext())
		{
			CalenderModel cal=new CalenderModel();
			String content = l_cur_event.getString(l_cur_event.getColumnIndex("title"));
			// dtstart and dtend hold epoch milliseconds; they are read as text and handed
			// unchanged to the Compare_Time formatters.
			String startTime = l_cur_event.getString(l_cur_event.getColumnIndex("dtstart"));
			String end_time = l_cur_event.getString(l_cur_event.getColumnIndex("dtend"));
			String description = l_cur_event.getString(l_cur_event.getColumnIndex("description"));
			// Description is appended after a space unless it is null, empty or the literal text
			// "null"; e.g. title "Meeting" with description "Room 3" gives "Meeting Room 3".
			if(null!=description&&!description.equals("")&&!description.equals("null")){
				content=content+" "+description;
			}
			// cal_time and end_time come from formatDate3, while cal_date applies formatDate2 to
			// the start value, so one millisecond string feeds two formats.
			cal.setCal_time(Compare_Time.formatDate3(startTime));
			cal.setEnd_time(Compare_Time.formatDate3(end_time));
			cal.setContent(content);
			cal.setCal_date(Compare_Time.formatDate2(startTime));
			list.add(cal);
		}
		return list;
	}

	/**
	 * Picks the events URI by SDK level just as addEvent does, so an id from addEvent is deleted
	 * through the same authority it was inserted under.
	 */
	public static void deleteEventById(Context context, String eventId)
	{
		String CALENDER_EVENT_URL = "";
		String SDK_VERSION = android.os.Build.VERSION.SDK;
		int Version = Integer.parseInt(SDK_VERSION);
		if(Version >= Build.VERSION_CODES.FROYO){
            CALENDER_EVENT_URL = "content://com.android.calendar/events";
       } else {
            CALENDER_EVENT_URL = "content://calendar/events";
       }
		//以事件id作为条件来删除
		//通过addEvent插入返回的事件id
		int result = context.getContentResolver().delete(Uri.parse(CALENDER_EVENT_URL), "_id=?", new String[] { eventId });
		// The affected-row count is only printed, so deleting an unknown id (0 rows) looks the
		// same to the caller as a success.
		System.out.println("del events lines ==>"+result);
	}
	
	/**
	 * Deletes every event lying wholly inside the range: dtstart >= start and dtend <= end, both
	 * inclusive, with start and end given as millisecond strings. For start "1000" and end "5000",
	 * an event at 2000-4000 is removed and one at 4000-6000 stays. Returns the number of rows
	 * deleted.
	 */
	public static int deleteEventByTime(Context context, String start, String end)
	{
		String CALENDER_EVENT_URL = "";
		String SDK_VERSION = android.os.Build.VERSION.SDK;
		int version = Integer.parseInt(SDK_VERSION);
		if(version >= Build.VERSION_CODES.FROYO){
            CALENDER_EVENT_URL = "content://com.android.calendar/events";
       } else {
            CALENDER_EVENT_URL = "content://calendar/events";
       }
		// 删除时间范围内的事件
		int result = context.getContentResolver().delete(Uri.parse(CALENDER_EVENT_URL), "dtstart >= ? and dtend <= ?", new String[] { start, end});
		System.out.println("del events lines ==>"+result);
		return result;
	}
	
	
	/**
	 * 检查日历账户，不存在时插入，部分手机需要权限
	 * @param mail 用户名
	 * @return 账户id，失败返回-1
	 */
	private static int checkAndAddCalendarAccount(Context context, String mail) {
		// Looks the account up first; only on a miss is a calendar added and then looked up again,
		// so the id returned is the one found by account name rather than the id
		// addCalendarAccount parsed. A failed insert gives -1.
		int oldId = checkCalendarAccount(context, mail);
		// Zero or more counts as found, since checkCalendarAccount signals absence only with -1.
		if (oldId >= 0) {
			return oldId;
		} else {
			long addId = addCalendarAccount(context, mail);
			if (addId >= 0) {
				return checkCalendarAccount(context, mail);
			} else {
				return -1;
			}
		}
	}

	/**
	 * 检查日历账户，部分手机需要权限
	 * @param mail  用户名
	 * @return 账户id，不存在返回-1
	 */
	public static int checkCalendarAccount(Context context,String mail) {
		// The suffix must match the one addCalendarAccount and deleteCalendarEventByUid append, or
		// lookups miss the account they created.
		mail=mail+"@calendar.example";//以邮箱为账户名
		Cursor userCursor = context.getContentResolver().query(Uri.parse(CALENDAR_URL), null, null, null, null);
		if(userCursor == null){//查询返回空值
			return -1;
		}
		try {
			int count = userCursor.getCount();
			
			//存在现有账户，返回与邮箱匹配的账户id
			String accountName = "";
			if(count > 0){
				// Scans calendar rows in cursor order and returns on the first whose ACCOUNT_NAME
				// equals the suffixed name, so a later duplicate is never seen.
				while (userCursor.moveToNext()) {
					int id = userCursor.getInt(userCursor.getColumnIndex(Calendars._ID));
					accountName = userCursor.getString(userCursor.getColumnIndex(Calendars.ACCOUNT_NAME));
					
					if (!TextUtils.isEmpty(mail) && mail.equals(accountName)) {
						return id;
					}
				}
			}
			return -1;
		} finally {
			if(userCursor != null){
				userCursor.close();
			}
		}
	}

	/**
	 * 添加日历账户，部分手机需要权限
	 * @param userName 用户名
	 * @return 新账户id，失败返回-1
	 */
	@Deprecated
	public static long addCalendarAccount(Context context, String userName) {
		// Account name and type are both derived from userName; deleteCalendarEventByUid rebuilds
		// the same pair to find this calendar, so the two constructions must stay identical.
		String mail =userName+"@calendar.example";
		String accountType = "com.android.szt"+userName;
		
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues value = new ContentValues();
		value.put(Calendars.NAME, userName);
		value.put(Calendars.ACCOUNT_NAME, mail);
		value.put(Calendars.ACCOUNT_TYPE, accountType);
		value.put(Calendars.CALENDAR_DISPLAY_NAME, userName);
		value.put(Calendars.VISIBLE, 1);
		value.put(Calendars.CALENDAR_COLOR, Color.BLUE);
		value.put(Calendars.CALENDAR_ACCESS_LEVEL,
				Calendars.CAL_ACCESS_OWNER);
		value.put(Calendars.SYNC_EVENTS, 1);
		value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		value.put(Calendars.OWNER_ACCOUNT, mail);
		value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);
		Uri calendarUri = Uri.parse(CALENDAR_URL);
		// The calendar provider accepts new calendar rows only from a sync adapter, so the URI
		// marks the caller as one and names the account the row belongs to.
		calendarUri = calendarUri
				.buildUpon()
				.appendQueryParameter(
						CalendarContract.CALLER_IS_SYNCADAPTER,
						"true")
				.appendQueryParameter(
						Calendars.ACCOUNT_NAME, mail)
				.appendQueryParameter(
						Calendars.ACCOUNT_TYPE,accountType)
				.build();
		Uri result = context.getContentResolver().insert(calendarUri, value);

		// parseId reads the numeric last path segment as the new calendar's id; a null insert
		// result maps to -1.
		return result == null ? -1 : ContentUris.parseId(result);
	}

	/**
	 * 向日历插入事件  部分手机需要权限
	 * @param userName  用户名
	 * @param eventTitle 事件标题
	 * @param eventNotes 事件描述
	 * @param beginTime  开始时间
	 * @param endTime  结束时间
	 * @param prehoureStr  弹窗提醒提前的分钟数
	 * @return 是否插入成功
	 */
	public static boolean insertCalendarEvent(Context context, String userName, String eventTitle, String eventNotes,
			long beginTime, long endTime, String prehoureStr) {
		// A null context or empty title returns false before any provider access, so no account is
		// created.
		if (context == null || TextUtils.isEmpty(eventTitle)) {
			return false;
		}

		// May create the calendar account on first use; a negative id means neither the lookup nor
		// the creation succeeded.
		int calendarId = checkAndAddCalendarAccount(context, userName);
		if (calendarId < 0) {
			return false;
		}

		// Zero acts as "not given": a missing start means now, and a missing end means start plus
		// 30 * 60 * 1000 = 1,800,000 ms, e.g. start 1,000,000 gives end 2,800,000.
		if (beginTime == 0) {
			beginTime = Calendar.getInstance().getTimeInMillis();
		}
		if (endTime == 0) {
			endTime = beginTime + 30 * 60 * 1000; // 30分钟
		}
		try {
			ContentValues value = new ContentValues();
			// 时间
			value.put(CalendarContract.Events.DTSTART, beginTime);
			value.put(CalendarContract.Events.DTEND, endTime);
			// 内容
			value.put(CalendarContract.Events.TITLE, eventTitle);
			value.put(CalendarContract.Events.DESCRIPTION, eventNotes);
			// 插入账户
			value.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			// 地点
			value.put(CalendarContract.Events.EVENT_LOCATION, "");
			// 时区
			value.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDAR_EVENT_URL), value);
			// A null insert result makes parseId throw, which the catch below turns into false; an
			// id of 0 is also treated as failure.
			long id = ContentUris.parseId(newEvent);
			if (id == 0) {
				return false;
			}
			// 事件提醒的设定
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Reminders.EVENT_ID, id);
			// 提前prehoureStr分钟有提醒
			values.put(CalendarContract.Reminders.MINUTES, prehoureStr);
			values.put(CalendarContract.Reminders.METHOD,
					CalendarContract.Reminders.METHOD_ALERT);
			Uri newReminder = context.getContentResolver().insert(
					Uri.parse(CALENDAR_REMINDER_URL), values);
			// True only when the reminder row was created with a nonzero id; on false the event
			// row inserted above is kept, not removed.
			return newReminder != null && ContentUris.parseId(newReminder) != 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除日历账户及其事件，部分手机需要权限
	 * @param userName  用户名
	 * @return 是否删除成功
	 */
	public static boolean deleteCalendarEventByUid(Context context, String userName) {
		// Removes the calendar whose account name and account type both match the pair built by
		// addCalendarAccount, then every event in it.
		Cursor userCursor = null;
        String mail =userName+"@calendar.example";
        String accountType = "com.android.szt"+userName;

		if(context == null){
			return false;
		}

		try {

			ContentResolver resolver = context.getContentResolver();
			userCursor = resolver.query(Uri.parse(CALENDAR_URL), null, null, null, null);
			if(userCursor != null){
				int calendarId = -1;
				while (userCursor.moveToNext()) {
                    String accountName = userCursor.getString(userCursor.getColumnIndex(Calendars.ACCOUNT_NAME));
					String rowAccountType =  userCursor.getString(userCursor.getColumnIndex(Calendars.ACCOUNT_TYPE));

                    // Both fields must match, so a calendar with the same account name but another
                    // type is left alone; the first match ends the scan.
                    if(mail.equals(accountName) && accountType.equals(rowAccountType)){
    					calendarId = userCursor.getInt(userCursor.getColumnIndex(Calendars._ID));
                        break;
                    }
				}
				// Only a positive id is acted on; -1 remains when no row matched, and the method
				// then returns false.
				if(calendarId > 0){

					// The calendar row goes first, then its events by calendar_id; the delete
					// counts are not checked, so true means a matching calendar was found.
					resolver.delete(Uri.parse(CALENDAR_URL), Calendars._ID+"=?", new String[]{calendarId+""} );
					resolver.delete(Uri.parse(CALENDAR_EVENT_URL), "calendar_id=?", new String[]{calendarId+""});
					return true;
				}
			}


		} catch (Exception e) {
			// Any exception leads to false; the finally block still closes the cursor.
			e.printStackTrace();
		} finally {
			if(userCursor != null){
				userCursor.close();
			}
		}

		return false;
	}

	/**
	 * Prints every column name and value of every calendar row to standard output, one line per
	 * column.
	 */
	private static void queryAllAccount(Context context){
		Cursor userCursor = context.getContentResolver().query(Uri.parse(CALENDAR_URL), null, null, null, null);
		if(userCursor != null){
			try {
				while(userCursor.moveToNext()){
					int count = userCursor.getColumnCount();
					for(int i=0; i<count; i++){
						String name = userCursor.getColumnName(i);
						String value = userCursor.getString(userCursor.getColumnIndex(name));
						System.out.println("name："+name+";value："+value);
					}
				}
			} finally {
				if(userCursor != null){
					userCursor.close();
				}
			}
		}
	
	}
	
	private static void queryAllEvents(Context context){
		Cursor userCursor = context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null, null, null, null);
		if(userCursor != null){
			try {
				while(userCursor.moveToNext()){
					int count = userCursor.getColumnCount();
					for(int i=0; i<count; i++){
						String name = userCursor.getColumnName(i);
						String value = userCursor.getString(userCursor.getColumnIndex(name));
						System.out.println("name："+name+";value："+value);
					}
				}
			} finally {
				if(userCursor != null){
					userCursor.close();
				}
			}
		}
	
	}
	
	/**
	 * 删除日历的事件
	 * @param title 标题
	 */
	public static void deleteCalendarEvent(Context context, String title) {
		// Returns early on a null context or null cursor without deleting anything.
		if(context == null){
			return;
		}
		
		// Fetches all events and compares titles in Java rather than filtering in the query.
		Cursor eventCursor =context.getContentResolver().query(Uri.parse(CALENDAR_EVENT_URL), null, null, null, null);
		if(eventCursor == null){
			return;
		}
		
		try {
			if(eventCursor.getCount()>0) {
				eventCursor.moveToFirst();
				// The cursor is stepped by hand with moveToFirst and then moveToNext, count times,
				// so every row fetched by the query is visited once.
				for (int j = 0; j < eventCursor.getCount(); j++) {

					String eventTitle = eventCursor.getString(eventCursor.getColumnIndex("title"));

					// A null or empty title matches nothing; otherwise every event whose title
					// equals it exactly is deleted through its _ID URI.
					if(!TextUtils.isEmpty(title) && title.equals(eventTitle)) {

						int id = eventCursor.getInt(eventCursor.getColumnIndex(Events._ID));//取得id
						Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDAR_EVENT_URL), id);
						int rows = context.getContentResolver().delete(deleteUri, null, null);
						// A result of -1 stops the scan and leaves later matches in place; a
						// result of 0 rows just moves on to the next event.
						if (rows == -1) {//事件删除失败
							return;
						}
					}

					eventCursor.moveToNext();
				}
			}
		} finally {
			if(eventCursor != null){
				eventCursor.close();
			}
		}
		
		

	}
}
