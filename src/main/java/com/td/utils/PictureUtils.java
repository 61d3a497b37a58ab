/*
 * Turns an image Uri from the gallery or document picker into a file-system path. It returns null
 * when the Uri form is not recognized or the lookup fails.
 */
package com.td.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片工具
 */
public class PictureUtils {

	/**
	 * 由图库返回的Uri取得图片的文件路径，取不到时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form "type:rest", e.g. "primary:DCIM/a.jpg" or "image:42"; ids
			// with fewer than two parts cannot be resolved.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length < 2) {
				return null;
			}
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())
					&& "primary".equalsIgnoreCase(split[0])) {
				// "primary:DCIM/a.jpg" becomes the external storage root plus "/DCIM/a.jpg"; other
				// volumes and authorities fall through to null.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())
					&& "image".equals(split[0])) {
				// A media document is looked up by its row id in the external images table, e.g.
				// "image:42" queries _id=42.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[] { split[1] });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// A plain content Uri is queried directly for its data column.
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String column = MediaStore.MediaColumns.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			// An empty cursor or any query exception yields null, and the cursor is closed in
			// finally either way.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
