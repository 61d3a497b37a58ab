/*
 * Downloads one file over HTTP into the attachment root directory while showing its progress, then
 * hands the saved file's absolute path back to the activity that started it. onCreate reads the
 * session cookie and target directory from the "login" preferences, takes the URL and a file name
 * from the intent, and starts the request at once. The callback drives the progress bar and
 * finishes the activity on both success and failure. Only success sets a result, so a caller gets
 * no data when the download fails or is abandoned.
 */
package com.td.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Calendar;

import okhttp3.Call;

public class download_for_signature extends Activity {

    int downLoadFileSize;
    int fileSize;
    private String url;
    private String filename;
    private String Psession;
    private SharedPreferences Shared;
    private ProgressBar pb;
    private TextView tv;
    private String filepath;
    private Context context;
    String fileEx;
    String fileNa;
    private String phpsessidName;
    /**
     * Result code sent with the "filepath" extra on success; callers must match this value, not
     * RESULT_OK.
     */
    private static final int DOWNLOAD_SIGNATURE_CODE = 2;

    private String allAttachmentBaseDir;

    private String tag=this.getClass().getSimpleName();
    public static final int DOWNLOAD_SIGNATURE_ERROR_CODE = 9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the window open when the user touches outside it, so a stray tap cannot abandon a
        // running download.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.downloadprogress);

        context = this;
        phpsessidName = getString(R.string.sessid_name);
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        // Session id sent as a cookie on the request; an empty string when no login has been
        // stored.
        Psession = Shared.getString("Psession", "");

        // Directory the file is written into; FileCallBack receives this together with filename.
        allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // baseName drops any directory part, so a name like "x/../y.doc" is saved as "y.doc"
        // inside the attachment root.
        filename = baseName(intent.getStringExtra("fileName"));
        // Null, empty, "." or ".." all end up empty here, and the file is then named after the
        // current time in milliseconds with an ".aip" suffix.
        if (TextUtils.isEmpty(filename)) {
            Calendar now = Calendar.getInstance();
            filename = String.valueOf(now.getTimeInMillis()) + ".aip";
        }

        pb = (ProgressBar) findViewById(R.id.down_pb);
        tv = (TextView) findViewById(R.id.tv);

        down_file2(url);
    }

    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        // Only the last path element is kept, and "." or ".." become an empty string so the caller
        // falls back to a generated name.
        return ".".equals(base) || "..".equals(base) ? "" : base;
    }

    /**
     * 下载文件到附件根目录，完成后将文件路径返回给调用方
     */
    public void down_file2(String url) {
        // Sends the session cookie as "name=value" using the configured cookie name, and asks for
        // an uncompressed body.
        OkHttpUtils
                .get()
                .url(url)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addHeader("Accept-Encoding", "identity")
                .build()
                .execute(new FileCallBack(allAttachmentBaseDir, filename){
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // The fraction is scaled to a whole percent and truncated, e.g. 0.456
                        // becomes 45.
                        int currentProgress = (int) (progress*100);
                        pb.setProgress(currentProgress);
                        tv.setText( getString(R.string.loading_has_beencompleted) + currentProgress +"%");
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        //使用intent将文件路径返回给调用方
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("filepath",file.getAbsolutePath());
                        setResult(DOWNLOAD_SIGNATURE_CODE,returnIntent);
                        // Finishing right after setResult delivers the path to the caller's
                        // onActivityResult.
                        download_for_signature.this.finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(context, "文件下载失败: " + e.getMessage());
                        Log.e(tag, "文件下载失败", e);
                        // Finishes without setResult, so the caller receives no data and must
                        // handle a null intent.
                        download_for_signature.this.finish();
                    }
        });



    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only shows a message; super still handles the back key, so the screen closes without
            // a result.
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        }
        return super.onKeyDown(keyCode, event);
    }
}
