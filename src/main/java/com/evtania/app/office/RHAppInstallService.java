/*
 * Launches the system package installer for a local APK file from the IntentService worker thread,
 * then broadcasts an installing event. installApp checks the file and packs its absolute path into
 * an intent. onHandleIntent rebuilds the File from that path and hands it to handleActionInstall.
 * handleActionInstall uses a FileProvider content URI on Android N and later, and a plain file URI
 * on earlier versions.
 */
package com.evtania.app.office;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.RuntimeSessionId;
import com.evtania.app.support.internal.InternalIntents;

import java.io.File;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * 启动后台线程进行安装
 */
public class RHAppInstallService extends IntentService {
    private static final String ACTION_INSTALL = "com.evtania.app.office.action.INSTALL";
    private static final String APK_FILE_PATH = "com.evtania.app.office.extra.ApkFile";

    public RHAppInstallService() {
        super("RHAppInstallService");
    }

    /**
     * Does nothing when the context or file is null, missing or a directory, so the worker only
     * receives paths that existed when this was called.
     */
    public static void installApp(Context context, File apkFile) {
        if (context != null && apkFile != null && apkFile.exists() && !apkFile.isDirectory()) {
            Intent intent = new Intent(context, RHAppInstallService.class);
            intent.setAction(ACTION_INSTALL);
            intent.putExtra(APK_FILE_PATH, apkFile.getAbsolutePath());
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_INSTALL.equals(action)) {
                final String filePath = intent.getStringExtra(APK_FILE_PATH);
                handleActionInstall(new File(filePath));
            }
        }
    }

    /**
     * Starts the system installer for the given APK file and broadcasts
     * the installing event.
     */
    private void handleActionInstall(File apkFile) {
        Intent i = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N onward a file URI can't be passed to another app, so a content URI from the
            // provider with authority packageName + ".OfficeFileProvider" is used; the APK must
            // lie under a path that provider exposes.
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".OfficeFileProvider", apkFile);

            i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            grantUriPermission(getPackageName(), apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // NEW_TASK is required because startActivity is called from a Service context rather
            // than an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(apkFile);
            i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        this.startActivity(i);
        // Sent right after the installer is launched, so it marks the start of installation, not
        // its outcome.
        InternalIntents.broadcastSync(this, InternalEventType.TypeName.WPS_APP_INSTALLING, null, new RuntimeSessionId());
    }

}
