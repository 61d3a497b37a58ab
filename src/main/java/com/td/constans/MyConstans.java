/*
 * Shared constants for the app: activity request codes, contact and message category codes, server
 * version strings, paths under external storage, intent extra keys and values, and layout and font
 * sizes. The storage paths are built once, when the class is loaded. APP_ICON_SAVE_PATH and
 * WEI_XUN_FILE_CACHE are not final, so any caller can reassign them at runtime.
 */
package com.td.constans;

import android.graphics.Color;
import android.os.Environment;

import java.io.File;

public class MyConstans {

	/** 拍照返回code */
	public static final int TAKE_PHOTO_REQUESTCODE = 0xf4;
	/** 相册返回code */
	public static final int ABLUM_REQUESTCODE = 0xf5;
	/**
	 * The request codes in this group all have distinct values, so a result handler can tell which
	 * picker returned; a new code must not reuse any of them.
	 */
	public static final int LOCAL_REQUESTCODE = 0xf6;
	/** 手机内存 */
	public static final int SDCARD_REQUEST = 0xf7;
	public static final int LOCAL_WITH_EXTENSION_REQUESTCODE = 0xf8;
	/** 手机内存 */
	public static final int SDCARD_WITH_EXTENSION_REQUEST = 0xf9;

	/**
	 * Non-static inner class used only as a namespace; its fields are compile-time constants, so
	 * callers read them as MyConstans.MessageContants.X without an instance.
	 */
	public class MessageContants {
		public static final int SAME_DEPART = 0x240;
		public static final int FREQUENT_CONTACTS = 0x241;
		public static final int ALL_CONTACTS = 0x242;

		public static final int GROUP_MESSAGE = 0x243;
	}

	public static final String ALL_ATTACHMENTS_PATH_SP_NAME = "AttachmentRoot";

	/**
	 * 服务端版本号常量
	 */
	public static final String SERVER_VERSION_170731 = "2.0.20170731";
	public static final String SERVER_VERSION_171116 = "2.0.20171116";
	public static final String SERVER_VERSION_180710 = "2.0.20180710";
	public static final String SERVER_VERSION_190430 = "2.0.20190430";

	public static final String SERVER_VERSION_181016 = "2.0.20181016";
	public static final String SERVER_VERSION_181226 = "2.0.20181226";

	/** 附件名根目录 */
	private static String FirstFolder = "OfficeData";
	/** 电巨文件夹名 */
	private static String DiaJuFolder = "CalteMex";

	/** 附件根目录 */
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + FirstFolder
			+ File.separator;

	/** 电巨文件夹路径 */
	public static final String CALTEMEX_FOLDER_PATH = ALBUM_PATH + DiaJuFolder + File.separator;

	/** 表单图片生成的根目录 */
	public static final String FORM_PICTRURE_PATH = ALBUM_PATH + "FormPictures";
	/**
	 * A single fixed file name inside FORM_PICTRURE_PATH, joined with a literal slash because that
	 * constant ends without a separator.
	 */
	public static final String FORM_PICTRURE_TEM_PATH = ALBUM_PATH + "FormPictures/temp.jpg";

	/** 图标保存路径 */
	public static String APP_ICON_SAVE_PATH = Environment.getExternalStorageDirectory() + "/DIO/picture/";
	/** 微讯的附件根目录 */
	public static String WEI_XUN_FILE_CACHE = "";

	/** 手写正文字体颜色 */
	public static final int HANDWRITING_COLOR = Color.BLACK;

	/**
	 * Interface fields are implicitly public static final.
	 */
	public interface BroadcastActions {
		/**
		 * The sender and the receiver must use this exact action string for the broadcast to
		 * match.
		 */
		String OFFLINE_ACTION = "com.bjszt.user.offline";
	}

	public class FileConstans {
		/*** 回复 */
		public static final int REPLY_EMAIL_CODE = 0x122;
		/*** 转发 */
		public static final int FORWARD_EAMIL_CODE = 0x123;

	}

	/**
	 * Extra key whose value is one of the two strings below.
	 */
	public static final String ATTACHE_OPERATE_WAYS = "attachOperate";
	public static final String READ_OPERATE_EXTRA = "read";
	public static final String DOWNLOAD_OPEREAT_EXTRA = "download";

	public static final String CHOICE_FILE_KEY = "choice";

	public static final String READ_DOWNLOAD_FILES_SP_NAME = "ReadDownloadFiles";

	public static final int FILE_DOWNLOAD_REQUEST_CODE = 0xE7;

	/**
	 * The tablet-style and phone values are currently identical.
	 */
	public interface PageSizeConstans {
		float EBEN_APP_PAGE_SIZE = 16f;
		int EBEN_COLUMN_NUM = 4;

		float PHONE_APP_PAGE_SIZE = 16f;
		int PHONE_COLUMN_NUM = 4;
	}

	public static final int WEIXUN_ITEM_TYPE_ONE = 1;
	public static final int WEIXUN_ITEM_TYPE_TWO = 2;
	public static final int WEIXUN_ITEM_TYPE_THREE = 3;
	public static final int WEIXUN_ITEM_TYPE_FOUR = 4;

	public static final String WEIXUN_GROUP_FLAG = "group";
	public static final String WEIXUN_PERSONAL_FLAG = "personal";

	/**
	 * Takes the next value after the reply and forward email codes in FileConstans.
	 */
	public static final int LOCAL_SHARE_EMAIL_CODE = 0x124;

	public interface IntentValues {
		String PATCH_CARD = "patch_card";
	}

	public interface FontCostans {
		int DEFAULT_WRITE_FONT_SIZE = 8;
	}

	public static final String NTKO_OFFICE_AUTHORIZATION_CODE = "";

	public static final int FILE_READ_REQUEST_CODE = 0x12c;

	public static final int PATCH_CARD_REQUEST_CODE = 0x130;

	public static final String SPLIT_APP_SERACH_FLAG = "splitApp";

	public static final int BACKGROUND_SERVICE_NOTIFY_CODE = 0x12f;
}
