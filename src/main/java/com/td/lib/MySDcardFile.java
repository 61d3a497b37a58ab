/*
 * Caches bitmaps and app lists as files in one directory, by default a cache folder on external
 * storage, which SetFullPath can replace. Every method resolves a plain name against fullPath, so
 * all reads and writes for a name go to the same folder. saveAppInfoArrayList writes a JSON array
 * and one PNG per icon through saveBitMap. getAppInfoArrayList reads that JSON back and reloads
 * the icons through hasFile and getBitmap, so both calls need the same directory and name.
 */
package com.td.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.td.list.myAppList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * SD卡上的图片和应用列表缓存
 */
public class MySDcardFile {

	// 默认的缓存目录
	private String fullPath = Environment.getExternalStorageDirectory()
			+ File.separator + "TongDa" + File.separator + "cache" + File.separator;

	/**
	 * 改用指定的目录
	 */
	public void SetFullPath(String dir) {
		// Appending the separator keeps later concatenations such as fullPath + name valid: "/a/b"
		// becomes "/a/b/", and "/a/b/" is kept as is.
		fullPath = dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	public boolean hasFile(String name) {
		return new File(fullPath + name).exists();
	}

	public Bitmap getBitmap(String name) throws FileNotFoundException {
		FileInputStream input = new FileInputStream(fullPath + name);
		try {
			// decodeStream returns null instead of throwing when the bytes are not a decodable
			// image, so a corrupt cache file yields null. The finally block closes the stream in
			// both cases.
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 以PNG格式保存图片
	 */
	public void saveBitMap(String name, Bitmap bitmap) {
		// The directory is created on demand, since nothing else creates it before the first save.
		File dir = new File(fullPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(fullPath + name);
			// PNG is lossless, so the quality argument has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void deleteSDFile(String name) {
		new File(fullPath + name).delete();
	}

	/**
	 * 保存应用列表：文字存为JSON文件name，图标存为name_序号.png
	 */
	public void saveAppInfoArrayList(ArrayList<myAppList.AppInfo> list, String name) {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < list.size(); i++) {
				myAppList.AppInfo info = list.get(i);
				JSONObject obj = new JSONObject();
				obj.put("appName", info.appName);
				obj.put("packageName", info.packageName);
				obj.put("versionName", info.versionName);
				obj.put("versionCode", info.versionCode);
				obj.put("id", info.id);
				obj.put("appType", info.appType);
				obj.put("apkDownloadUrl", info.apkDownloadUrl);
				obj.put("image_url", info.image_url);
				Bitmap icon = info.appBitMap;
				// Only a BitmapDrawable icon is converted. Any other drawable type leaves the
				// entry without an icon file or an "icon" key.
				if (icon == null && info.appIcon instanceof android.graphics.drawable.BitmapDrawable) {
					icon = info.getIconBitmap();
				}
				if (icon != null) {
					// Icon files are named by list position: list "apps" at index 2 gives
					// "apps_2.png". The JSON stores that name under "icon", so reading never has
					// to rebuild it from the index.
					saveBitMap(name + "_" + i + ".png", icon);
					obj.put("icon", name + "_" + i + ".png");
				}
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error abandons the save before the list file is opened, so the previous list
			// file stays as it was. Icons already written for earlier entries stay on disk.
			return;
		}
		File dir = new File(fullPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(fullPath + name);
			// Written as UTF-8, which matches the decoding in getAppInfoArrayList.
			out.write(array.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读出saveAppInfoArrayList保存的应用列表，文件损坏时抛出异常
	 */
	public ArrayList<myAppList.AppInfo> getAppInfoArrayList(String name)
			throws IOException, JSONException {
		String json = new String(FileUtil.getFileByte(new FileInputStream(fullPath + name)), "UTF-8");
		JSONArray array = new JSONArray(json);
		ArrayList<myAppList.AppInfo> list = new ArrayList<myAppList.AppInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			myAppList.AppInfo info = new myAppList.AppInfo();
			info.appName = obj.optString("appName");
			info.packageName = obj.optString("packageName");
			info.versionName = obj.optString("versionName");
			info.versionCode = obj.optInt("versionCode");
			// JSONObject.put with a null value stores no key, so a null id or appType saved
			// earlier comes back as null here. Other string fields come back as "" through
			// optString.
			info.id = obj.has("id") ? obj.optString("id") : null;
			info.appType = obj.has("appType") ? obj.optString("appType") : null;
			info.apkDownloadUrl = obj.optString("apkDownloadUrl");
			info.image_url = obj.optString("image_url");
			String icon = obj.optString("icon", "");
			// An entry whose icon file has been deleted loads without a bitmap instead of failing
			// the whole list.
			if (icon.length() > 0 && hasFile(icon)) {
				info.appBitMap = getBitmap(icon);
			}
			list.add(info);
		}
		return list;
	}
}
