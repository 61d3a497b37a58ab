/*
 * Captures a handwritten signature and returns it to the caller as the path of a saved image file.
 * onStart chooses the drawing surface by device model. When Build.MODEL contains "EBEN", it builds
 * a PennableLayout once and places it in frameLayout; otherwise it shows the LinePathView. isEben
 * records this choice for the rewrite button and the save task. onOk runs SaveSignaureTask, which
 * writes the image under the external-storage Signature folder off the main thread and, on
 * success, returns its path as the "picUrl" extra with RESULT_OK.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.ebensz.eink.api.PennableLayout;
import com.td.lib.BaseActivity;
import com.td.lib.LinePathView;
import com.td.lib.PreferenceHelper;
import com.td.utils.DateUtils;
import com.td.utils.MyBitmapUtils;
import com.td.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文档签字功能
 */
@SuppressWarnings("deprecation")
public class DocWriteSignActivity extends BaseActivity implements View.OnClickListener {
    private PennableLayout pennableLayout;
    /**
     * Set in onStart and read by onClick and the save task to pick the matching surface.
     */
    private boolean isEben;
    /**
     * Cleared on rewrite and set only after a save finishes without an exception.
     */
    private String signturePicSavePath = "";
    private LinePathView signatureView;
    private FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_write_sign);
        initView();
    }

    private void initView() {
        signatureView = (LinePathView) findViewById(R.id.signature_view);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        TextView rewrite_tv = (TextView) findViewById(R.id.rewrite_tv);

        // Red and Black themes get their own background, and any other theme uses more_btn_bg1.
        int theme = PreferenceHelper.getTheme(context.getApplicationContext());
        if (theme == R.style.AppTheme_Red) {
            rewrite_tv.setBackground(getResources().getDrawable(R.drawable.more_btn_bg3));
        } else if (theme == R.style.AppTheme_Black) {
            rewrite_tv.setBackground(getResources().getDrawable(R.drawable.more_btn_bg2));
        } else {
            rewrite_tv.setBackground(getResources().getDrawable(R.drawable.more_btn_bg1));
        }

        rewrite_tv.setOnClickListener(this);
    }

    /**
     * 签字功能初始化
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Build.MODEL.indexOf("EBEN") != -1) {
            // onStart runs each time the activity comes back to the foreground. This check stops a
            // second layout from being created and added to frameLayout.
            if (pennableLayout != null) {
                return;
            }
            pennableLayout = new PennableLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pennableLayout.setLayoutParams(lp);
            pennableLayout.setEnabled(true);
            pennableLayout.setStrokeColor(Color.BLACK);
            pennableLayout.setStrokeWidth(5);
            pennableLayout.showPenIconOnTaskBar(true);
            isEben = true;
            // 切换控件显示
            signatureView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
            frameLayout.addView(pennableLayout);
        } else {
            isEben = false;
            signatureView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 签字图片存储路径
     */
    @SuppressLint("SdCardPath")
    private String preparePath() {
        // Creates the folder if needed, then checks again. If it still does not exist, the
        // RuntimeException is caught by doInBackground and reported as a failed save.
        String path = Environment.getExternalStorageDirectory() + "/TongDa/Signature";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.exists()) {
            throw new RuntimeException("保存失败，请检查SD卡.");
        }
        return path;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.rewrite_tv:
                // Clears the saved path and the drawing, and re-enables input on whichever surface
                // is active.
                signturePicSavePath = "";
                if (isEben) {
                    pennableLayout.setEnabled(true);
                    pennableLayout.clear();
                    pennableLayout.invalidate();
                } else {
                    signatureView.clear();
                    signatureView.setIsCanDraw(true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Optionally trims blank margins using blankThreshold, encodes the bitmap as PNG, removes any
     * existing file at savepath, then writes the bytes. The quality value 100 has no effect for
     * lossless PNG.
     */
    public void saveBitmap(Bitmap bitmap, String savepath, boolean isClearBlank, int blankThreshold) throws IOException {
        if (isClearBlank) {
            bitmap = MyBitmapUtils.clearBlank(bitmap, blankThreshold); // 清除空白处
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //第一个参数:保存图片格式,第二个是保存的图片质量,第三个是输出流
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        if (b != null) {
            File file = new File(savepath);
            if (file.exists()) {
                file.delete();
            }

            OutputStream outStream = new FileOutputStream(file);
            outStream.write(b);
            outStream.close();
        }
    }

    public String getSignturePicSavePath() {
        return signturePicSavePath;
    }

    public void OnBack(View v) {
        finish();
    }

    public void onOk(View v) {
        // Saving runs in an AsyncTask so file writing stays off the main thread.
        new SaveSignaureTask().execute();
    }


    @Override
    public void onDestroy() {
        if (pennableLayout != null) {
            // Removes the task-bar pen icon that onStart turned on for the pen device.
            pennableLayout.showPenIconOnTaskBar(false);
        }
        super.onDestroy();
    }

    private class SaveSignaureTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mpDialog.setMessage(getString(R.string.saveing));
            mpDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;
            try {
                // The file name comes from the current time, formatted by DateUtils.
                String time = DateUtils.formatMillsToDate3(System.currentTimeMillis());
                File file = new File(preparePath(), time + ".jpg");
                if (isEben) {
                    // Both branches pass true and 10, so both surfaces trim blank margins with the
                    // same threshold.
                    saveBitmap(pennableLayout.exportBitmap(), file.getAbsolutePath(), true, 10);
                } else {
                    signatureView.save(file.getAbsolutePath(), true, 10);
                }
                signturePicSavePath = file.getAbsolutePath();
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            } catch (RuntimeException e) {
                result = false;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            // On success the saved path becomes the "picUrl" extra that DocCounterSignActivity
            // reads in onActivityResult.
            if (result) {
                ToastUtils.show(context, getString(R.string.opeSuccess));
                Intent i = new Intent();
                i.putExtra("picUrl", signturePicSavePath);
                setResult(RESULT_OK, i);
                finish();
            } else {
                ToastUtils.show(context, getString(R.string.savefailed));
            }
        }
    }
}
