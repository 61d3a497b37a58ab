/*
 * Gives singleton access to app folders on external storage, built from a Context that is held
 * weakly. getFolder is the shared path: it checks that storage is mounted, takes the base
 * directory from getOrCreateFilesDir, creates the named child, and throws RuntimeException if that
 * is still not a directory. Every named folder getter and newTempFile go through it.
 */
package com.evtania.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AppStorages {
    private static AppStorages instance;
    private WeakReference<Context> reference;

    private AppStorages(Context context) {
        reference = new WeakReference<Context>(context);
    }

    /**
     * Creates the single instance lazily, without synchronization. The Context passed in replaces
     * the held one only when that one has been collected; otherwise the argument is ignored.
     */
    public static AppStorages getInstance(Context context) {
        if (null == instance) {
            instance = new AppStorages(context);
        }
        if ((null == instance.reference)
                || (null == instance.reference.get())) {
            instance.reference = new WeakReference<Context>(context);
        }

        return instance;
    }

    public static AppStorages of(Context context) {
        return getInstance(context);
    }

    /**
     * Returns a new empty file in the cache folder, or null on IOException; the RuntimeException
     * from getCacheDirectory is not caught. A null or blank name is replaced by the current time
     * in milliseconds.
     */
    public File newTempFile(String fileName, String ext) {
        try {
            if (null == fileName || 0 == fileName.trim().length()) {
                fileName = String.valueOf(System.currentTimeMillis());
            }

            File temp = new File(this.getCacheDirectory(), fileName + ext);
            // An existing file with the same name is deleted first so createNewFile can succeed.
            // If it still fails, createTempFile adds a random part between the name and ext.
            if (temp.exists()) {
                temp.delete();
            }

            if (!temp.createNewFile()) {
                temp = File.createTempFile(fileName, ext, this.getCacheDirectory());
            }
            return temp;
        } catch (IOException ex) {
            return null;
        }
    }

    public String getDownloadFolderPath() {
        File folder = getDownloadFolder();
        return folder.getAbsolutePath();
    }

    public File getDownloadFolder() {
        return getFolder("download");
    }

    public File getCacheDirectory() {
        return getFolder("cache");
    }

    public File getThumbsDirectory() {
        return getFolder("thumbs");
    }

    public File getSignaturesDir() {
        return getFolder("signatures");
    }

    /**
     * Signatures that are only cached share the general cache folder rather than a folder of their
     * own.
     */
    public File getSignaturesCacheDir() {
        return getCacheDirectory();
    }

    public File getStrokesDir() {
        return getFolder("strokes");
    }

    public String getStrokesFolder() {
        return getStrokesDir().getAbsolutePath();
    }

    public File getFolder(String name) {
        String storageState = Environment.getExternalStorageState();
        // Storage state is checked before any path is built, so an unmounted device fails at once
        // with its state in the message.
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            throw new RuntimeException("存储设备未就绪：" + storageState);
        }
        File folder = new File(getOrCreateFilesDir(), name);
        // mkdirs also returns false when the folder already exists, so the result is judged by
        // exists and isDirectory instead.
        folder.mkdirs();

        if (folder.exists() && folder.isDirectory()) {
            return folder;
        } else {
            throw new RuntimeException("无法创建临时文件：设备无读写权限? --> " + folder.toString());
        }
    }

    public String getOrCreateFilesDir() {
        Context context = reference.get();
        File fileDir;
        // Once the Context has been collected, the base falls back to the public Downloads
        // directory. The same folder name can therefore resolve to different places over the
        // instance's life.
        if (null == context) {
            fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            /**
             * 外部存储下的应用数据目录，例如：
             *       /storage/emulated/0/Android/data/<包名>
             */
            File androidDir = new File(Environment.getExternalStorageDirectory(), "Android");
            File dataDir = new File(androidDir, "data");
            fileDir = new File(dataDir, context.getPackageName());
        }

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        return fileDir.getAbsolutePath();
    }
}
