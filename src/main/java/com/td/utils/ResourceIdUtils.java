/*
 * Turns an image name into a mipmap resource id by looking up a public field of that name on
 * R.mipmap. Any failed lookup falls back to the icon id and logs an error.
 */
package com.td.utils;

import android.util.Log;

import com.android.TongDagov.R;

import java.lang.reflect.Field;

public class ResourceIdUtils {
    public static int getResourceByReflect(String imageName) { 
		Class<?> drawable = R.mipmap.class;
		Field field;
		int r_id;
		try {
			field = drawable.getField(imageName);
			// The field is static, so the object passed to getInt is ignored.
			r_id = field.getInt(field.getName());
		} catch (Exception e) {
			r_id = R.mipmap.icon;
			Log.e("ERROR", "PICTURE NOT　FOUND！");
		}
		return r_id;
	}
}
