/*
 * Opens the document file named by the "filePath" extra in a DJContentView and shows it with page
 * controls. onCreate starts openAipTask, whose constructor shows the progress dialog. The task's
 * work is posted back to the UI thread: it builds the view, writes the decoded temp file data back
 * to filePath, sets pen, licence-key and finger-writing options, and logs in. onPostExecute then
 * adds the view to the container, and onDestroy releases the view's resources.
 */
package com.td.view;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.TongDagov.R;
import com.caltemex.showpdf.DJContentView;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.DocOperate;

import dallaVex.Base64;

public class OpenAipFileActivity extends BaseActivity {

    private static int penRed =255, penGreen, penBlue;
    private DJContentView contentView;
    private ProgressDialog progressDialog;

    private LinearLayout aip_container_ll,change_page_ll;
    private String filePath ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openaip_layout);

        progressDialog = this.mpDialog;

        filePath = getIntent().getStringExtra("filePath");

        aip_container_ll = (LinearLayout)findViewById(R.id.aip_container_ll);

        change_page_ll   = (LinearLayout)findViewById(R.id.change_page_ll);

        new openAipTask().execute();
    }

    public void previousPage(View v){
        contentView.changePage(-1);
    }

    public void nextPage(View v){
        contentView.changePage(1);
    }

    public void back(View v){
        finish();
    }

    @Override
    protected void onDestroy() {
        // Resources are released only if the task created a view.
        if (contentView != null) {
            contentView.disposeResource();
        }
        super.onDestroy();
    }

    private class openAipTask extends AsyncTask<Void ,Void ,Void >{

        private openAipTask(){
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The view work goes through runOnUiThread, and that runnable is queued on the main
            // thread before onPostExecute, so contentView exists by the time it is added to the
            // layout.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // An existing view is saved and disposed before it is replaced.
                    if (contentView != null) {
                        contentView.saveFile("");
                        contentView.disposeResource();
                    }
                    contentView = new DJContentView(OpenAipFileActivity.this);
                    contentView.setValue("SET_FONTFILES_PATH", MyConstans.CALTEMEX_FOLDER_PATH);
                    Log.i("字体路径", MyConstans.CALTEMEX_FOLDER_PATH);

                    contentView.openTempFile(filePath);

                    // The Base64 text of the opened temp file is decoded and saved over filePath.
                    byte[] aipData = Base64.decode((contentView.getTempFileBase64()));// 临时文件的Base64数据解码后写回文件

                    DocOperate.saveDoc(filePath, aipData);

                    contentView.setPenProp(6,
                            Color.rgb(penBlue, penGreen, penRed));

                    SharedPreferences sharedPref = getSharedPreferences(
                            "VERIFY", 0);
                    // The licence key and the finger-writing flag come from the "VERIFY"
                    // preferences and default to "none" and true.
                    String str_key = sharedPref.getString("STRING_KEY","none");
                    contentView.verifyLic(str_key);

                    boolean useFingerWrite  = sharedPref.getBoolean("RADIOHANDWRITE",true);
                    contentView.setUseFingerWrite(useFingerWrite);

                    // A return value of 1 is logged as a successful login; other values are
                    // ignored.
                    if (1 == contentView.login("HWSEALDEMO1", 4, "")) {

                        Log.i("OpenAipFileActivity", "点聚登录成功");
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();

            aip_container_ll.addView(contentView);
            change_page_ll.setVisibility(View.VISIBLE);

            super.onPostExecute(aVoid);
        }
    }
}
