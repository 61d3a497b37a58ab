/*
 * Opens a SQLite file named from DB_NAME, a caller-given suffix and ".db", and on first creation
 * builds nine tables. The tables hold message details, message lists, reminder times, safety
 * centres, companies and streets, road codes, intersections and photo categories. getInstance
 * holds one shared helper and replaces it when the suffix changes, so each suffix maps to its own
 * file. deleteDatabase removes a file by the same naming rule.
 */
package com.td.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

public class DataBaseHelper extends SQLiteOpenHelper{

	/**
	 * Cached helper and the suffix it was built with; both are written together inside the
	 * synchronized getInstance.
	 */
	private static DataBaseHelper mInstance= null;
	private static String mTs = null;
	
	/**
	 * This public constructor does not touch the cache; e.g. ts "42" opens message42.db.
	 */
	public DataBaseHelper(Context context, String ts) {
		super(context, DataContent.DB_NAME+ts+".db", null, DataContent.DATABASE_VERSION);
	}
	
/**获得DataBaseHelper的单例对象
 * @param context 上下文
 * @param ts 数据库名后缀
 * @return DataBaseHelper单例
 */
public static synchronized DataBaseHelper getInstance(Context context,String ts){
	// A call with a different ts than the current helper's gets a new helper bound to that file.
	if(mInstance == null || !TextUtils.equals(mTs, ts)) {
		// TextUtils.equals treats two nulls as equal, so repeated null suffixes reuse one helper.
		mInstance =new DataBaseHelper(context,ts);
		mTs = ts;
	}
	
	return mInstance;
}
		
	/**
	 * SQLiteOpenHelper calls this only when the database file is first created. Each table has an
	 * autoincrement integer id, and every other column is TEXT, including counts, flags and
	 * timestamps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.e(DataContent.TAG, "CREATE TABLE");
		
		//消息详情表
		db.execSQL("CREATE TABLE "+DataContent.TBLE_MESSAGE_DIALOG+" ("
				+DataContent.ID_DIALOG+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+DataContent.Q_ID_DIALOG+" TEXT ,"
				+DataContent.Q_NAME_DIALOG+" TEXT NOT NULL ,"
				+DataContent.CONTENT_DIALOG+" TEXT NOT NULL,"
				+DataContent.SEND_TIME_DIALOG+" TEXT NOT NULL,"
				+DataContent.AVATAR_DIALOG+" TEXT ,"
				+DataContent.MSG_TYPE_NAME_DIALOG+" TEXT ,"
				+DataContent.MSG_FROM_DIALOG+" TEXT ,"
				+DataContent.Q_UID_DIALOG+" TEXT ,"	
				+DataContent.SEND_TIMESTAMPS_DIALOG+" TEXT ,"
				+DataContent.MSG_CATE_DIALOG+" TEXT ,"
				+DataContent.Q_MYUID_DIALOG+" TEXT )");
		
		
		//消息表创建
		db.execSQL("CREATE TABLE "+DataContent.TBLE_MESSAGE_LIST+" ("
				+DataContent.ID_LIST+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+DataContent.Q_NAME_LIST+" TEXT ,"
				+DataContent.Q_ID_LIST+" TEXT ,"
				+DataContent.READ_FLAG_LIST+" TEXT ,"
				+DataContent.SEND_TIME_LIST+" TEXT ,"
				+DataContent.AVATAR_LIST+" TEXT,"
				+DataContent.CONTENT_LIST+" TEXT,"
				+DataContent.UNREAD_NUM_LIST+" TEXT ,"	
				+DataContent.ISFROMME_LIST+" TEXT ,"
				+DataContent.MSG_CATE_LIST+" TEXT ,"
				+DataContent.SEND_TIMESTAMPS_LIST+" TEXT ,"
				+DataContent.ONLINE_LIST+" TEXT )");
		
		
		
		//消息提醒时间表创建 ----------------
		db.execSQL("CREATE TABLE "+DataContent.TBLE_MESSAGE_TIME+" ("
				+DataContent.ID_MESSAGE+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+DataContent.Q_ID_MESSAGE+" TEXT ,"
				+DataContent.CATE_MESSAGE+" TEXT ,"
				+DataContent.TIME_MESSAGE+" TEXT )");		
				
		//生产安防表创建
		db.execSQL("CREATE TABLE "+DataContent.TABLE_ACCIDENT_CENTRE+" ("
				+DataContent.ID_ACCIDENT_CENTRE+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+DataContent.CENTRE_ID+" TEXT ,"
				+DataContent.CENTRE_NAME+" TEXT )");	
		
		
		db.execSQL("CREATE TABLE "+DataContent.TABLE_ACCIDENT_COMPANY+" ("
				+DataContent.ID_ACCIDENT_COMPANY+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+DataContent.COMPANY_ID+" TEXT ,"
				+DataContent.COMPANY_NAME+" TEXT )");
		
		
		// street_children is a single TEXT column; the road-code table below reuses the same
		// street_id column name.
		db.execSQL("CREATE TABLE "+DataContent.TABLE_ACCIDENT_STREET+" ("
				+DataContent.ID_ACCIDENT_STREET+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+DataContent.STREET_ID+" TEXT ,"
				+DataContent.STREET_NAME+" TEXT ,"
				+DataContent.STREET_CHILDREN+" TEXT )");	
		
		
		//道路编码表
		db.execSQL("CREATE TABLE "+DataContent.TABLE_ROAD_CODE+" ("
				+DataContent.ID_ROAD_CODE+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+DataContent.STREET_ID+" TEXT ,"
				+DataContent.KEY+" TEXT ,"
				+DataContent.AREA+" TEXT ,"
				+DataContent.NAME+" TEXT )");
		
		
		//道路交叉表
		db.execSQL("CREATE TABLE "+DataContent.TABLE_INTERSECTION+" ("
				+DataContent.ID_INTERSECTION+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+DataContent.STREET_INFO_ARRAY+" TEXT )");		
		
		//图片类型表
		db.execSQL("CREATE TABLE "+DataContent.TABLE_PHOTO_CATEGORY+" ("
				+DataContent.ID_PHOTO_CATEGORY+" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+DataContent.PHOTO_ID_CATEGORY+" TEXT ,"
				+DataContent.PHOTO_NAME_CATEGORY+" TEXT )");	
		
		
	}

	/**
	 * Empty, so raising DATABASE_VERSION changes no tables in files that already exist; new tables
	 * appear only in freshly created files.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
/**删除指定的数据库
 * @param context 上下文
 * @param ts 数据库名后缀
 * @return 是否删除成功
 */
public boolean deleteDatabase(Context context,String ts){
	// Builds the name the same way as the constructor, so it can remove any suffix's file, not
	// just this helper's; Context.deleteDatabase returns false when nothing was deleted.
	return context.deleteDatabase(DataContent.DB_NAME+ts+".db");
}

}
