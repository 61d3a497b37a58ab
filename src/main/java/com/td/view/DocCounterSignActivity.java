/*
 * Lets the user build a countersign for a document from three optional parts: typed opinion text,
 * a recorded voice clip and a handwritten signature image. It then posts them as one multipart
 * form. onCreate reads the document's identifying fields from the "signData" JSON extra, and the
 * session, user id and server base URL from the "login" preferences, before it builds the views
 * and fetches the phrase list. The phrase list fills pharaseBookList, and the phrase dialog
 * appends its items to the opinion box. The recorder callback sets recordVoicePath and the
 * signature screen's result sets picUrl. Submitting needs at least one of the three parts to be
 * non-empty, and a reply whose code is "200" closes the screen with RESULT_OK.
 */
package com.td.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.td.lib.BaseActivity;
import com.td.lib.PreferenceHelper;
import com.td.utils.MyFileUtils;
import com.td.utils.ToastUtils;
import com.td.voice.AudioRecorderButton;
import com.td.voice.MediaManage;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 文档会签界面（意见、语音、签字）
public class DocCounterSignActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private Button ok_btn;
    private EditText suggestion_et;
    private TextView phrase_book_tv, signature_tv;
    private Button play_voice_btn;
    private ImageView show_signature_iv, stop_voice_iv;
    private AudioRecorderButton audioRecorderButton;
    private TextView voice_time_tv;
    private ProgressDialog mpDialog;
    private SharedPreferences shared;
    /**
     * Read once in onCreate from the "login" preferences, each defaulting to "" when the key is
     * absent. Psession is sent as the cookie value under the cookie name taken from resources.
     */
    private String phpsessidName, Psession, Uid, OaUrl;
    /**
     * Filled by getData's response and shown by the phrase dialog. It is cleared before each
     * refill so a repeated load does not duplicate entries.
     */
    private List<String> pharaseBookList = new ArrayList<String>();
    /**
     * Kept in fields so onKeyDown can cancel a request that is still running.
     */
    private RequestCall phraseBookCall, uploadRequestCall;
    private PostFormBuilder postFormBuilder;

    /**
     * Matched in onActivityResult to recognise the result coming back from DocWriteSignActivity.
     */
    private final int SIGNATURE_REQUEST_CODE = 101;
    /**
     * Absolute path of the saved signature image returned by the signature screen. It stays null
     * until a result arrives, and TextUtils.isEmpty treats null as empty in the submit check.
     */
    private String picUrl;
    /**
     * An empty string means there is no recording. The recorder callback sets it, and a successful
     * delete resets it to "".
     */
    private String recordVoicePath = "";
    private RelativeLayout player_voice_rl;
    private boolean isLoadingPhraseBook = false, isUploadingData = false;
    /**
     * Whole seconds, truncated by the int cast. A 3.8 s clip is shown as 3".
     */
    private int recordVoiceTime;

    private String sign_data_upload_url;
    /**
     * These six fields and sign_content default to "" so the upload still sends every parameter
     * when the extra is missing or cannot be parsed.
     */
    private String data_id = "";
    private String form_id = "";
    private String item_id = "";
    private String task_pk = "";
    private String key_id = "";
    private String sign_order = "";
    private String sign_content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_counter_sign);
        context = DocCounterSignActivity.this;
        // Reuses the base activity's progress dialog for both network calls.
        mpDialog = super.mpDialog;

        String signData = getIntent().getStringExtra("signData");
        // Must run before initView, because initView copies sign_content into the opinion box.
        parseJson(signData);

        phpsessidName = getString(R.string.sessid_name);
        shared = getSharedPreferences("login", MODE_PRIVATE);
        Psession = shared.getString("Psession", "");
        Uid = shared.getString("UID", "");
        OaUrl = shared.getString("OaUrl", "");


        // Relative path, appended to OaUrl when the upload is built.
        sign_data_upload_url = getString(R.string.sign_data_upload_url);

        initView();
        // Runs after OaUrl is read, since the phrase URL is OaUrl plus a resource path.
        getData();
    }

    private void initView() {
        ok_btn = (Button) findViewById(R.id.ok_btn);
        suggestion_et = (EditText) findViewById(R.id.suggestion_et);
        phrase_book_tv = (TextView) findViewById(R.id.phrase_book_tv);
        signature_tv = (TextView) findViewById(R.id.signature_tv);
        play_voice_btn = (Button) findViewById(R.id.play_voice_btn);
        show_signature_iv = (ImageView) findViewById(R.id.show_signature_iv);
        audioRecorderButton = (AudioRecorderButton) findViewById(R.id.recorderButton);
        voice_time_tv = (TextView) findViewById(R.id.voice_time_tv);
        player_voice_rl = (RelativeLayout) findViewById(R.id.player_voice_rl);

        audioRecorderButton = (AudioRecorderButton) findViewById(R.id.recorderButton);
        stop_voice_iv = (ImageView) findViewById(R.id.stop_voice_iv);

        // Red and Black themes get their own button background, and every other theme falls back
        // to more_btn_bg1.
        int theme = PreferenceHelper.getTheme(context.getApplicationContext());
        if (theme == R.style.AppTheme_Red) {
            phrase_book_tv.setBackground(getResources().getDrawable(R.drawable.more_btn_bg3));
            signature_tv.setBackground(getResources().getDrawable(R.drawable.more_btn_bg3));
            audioRecorderButton.setBackground(getResources().getDrawable(R.drawable.more_btn_bg3));
        } else if (theme == R.style.AppTheme_Black) {
            phrase_book_tv.setBackground(getResources().getDrawable(R.drawable.more_btn_bg2));
            signature_tv.setBackground(getResources().getDrawable(R.drawable.more_btn_bg2));
            audioRecorderButton.setBackground(getResources().getDrawable(R.drawable.more_btn_bg2));
        } else {
            phrase_book_tv.setBackground(getResources().getDrawable(R.drawable.more_btn_bg1));
            signature_tv.setBackground(getResources().getDrawable(R.drawable.more_btn_bg1));
            audioRecorderButton.setBackground(getResources().getDrawable(R.drawable.more_btn_bg1));
        }

        // Pre-fills the box with the opinion text already stored for this sign entry.
        suggestion_et.setText(sign_content);

        ok_btn.setOnClickListener(this);
        phrase_book_tv.setOnClickListener(this);
        signature_tv.setOnClickListener(this);
        play_voice_btn.setOnClickListener(this);
        stop_voice_iv.setOnClickListener(this);

        // 长按播放按钮可删除已录语音
        play_voice_btn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the normal click that would start
                // playback does not also fire.
                if (TextUtils.isEmpty(recordVoicePath)) {
                    ToastUtils.show(context, getString(R.string.voice_not_exist));
                } else {
                    File file = new File(recordVoicePath);
                    if (file.exists()) {
                        deleteVoiceDialog(file);
                    } else {
                        ToastUtils.show(context, getString(R.string.voice_not_exist));
                    }
                }
                return true;
            }
        });

        audioRecorderButton.setAudioFinishRecorderListenter(new AudioRecorderButton.AudioFinishRecorderListenter() {

            @Override
            public void onFinish(float seconds, String voicePath) {
                // Stores the finished clip so the submit check and upload can use it. A new
                // recording replaces the previous path.
                recordVoiceTime = (int) seconds;
                recordVoicePath = voicePath;
                voice_time_tv.setText(recordVoiceTime + "\"");
                ToastUtils.show(context, getString(R.string.voice_record_success));
            }
        });
    }

    public void OnBackToMain(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                String counterSign = suggestion_et.getText().toString();
                // Any one non-empty part is enough to submit. Only when all three are empty is the
                // user prompted instead.
                if (TextUtils.isEmpty(counterSign) && TextUtils.isEmpty(recordVoicePath)
                        && TextUtils.isEmpty(picUrl)) {
                    ToastUtils.show(DocCounterSignActivity.this, getString(R.string.at_most_one_sign));
                } else {
                    uploadSignDataFile2(counterSign, recordVoicePath, picUrl);
                }
                break;
            case R.id.phrase_book_tv:
                // Copies the list into an array for the dialog. If the phrase request failed or
                // returned nothing, the dialog shows no items.
                String[] phraseBook = new String[pharaseBookList.size()];
                phraseBook = pharaseBookList.toArray(phraseBook);
                showPhraseBookDialog(phraseBook);
                break;
            case R.id.signature_tv:
                Intent intent = new Intent(DocCounterSignActivity.this, DocWriteSignActivity.class);
                startActivityForResult(intent, SIGNATURE_REQUEST_CODE);
                break;
            case R.id.play_voice_btn: {
                // With no recording the path is "", which does not exist as a file, so the
                // not-exist toast is shown.
                File file = new File(recordVoicePath);
                if (file.exists()) {
                    // The player panel is visible only while playback runs, and the completion
                    // listener hides it again.
                    player_voice_rl.setVisibility(View.VISIBLE);
                    MediaManage.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.i(TAG, "\u64ad\u653e\u5b8c\u6210");
                            player_voice_rl.setVisibility(View.GONE);
                        }
                    });
                } else {
                    ToastUtils.show(context, getString(R.string.voice_not_exist));
                }
                break;
            }
            case R.id.stop_voice_iv:
                // Pauses only when the panel shows that playback is in progress.
                if (player_voice_rl.getVisibility() == View.VISIBLE) {
                    MediaManage.pause();
                    player_voice_rl.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    // 短语列表，选中项追加到意见末尾
    private void showPhraseBookDialog(final String[] items) {
        new AlertDialog.Builder(context).setTitle("\u8bf7\u9009\u62e9\uff1a").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The chosen phrase is appended with no separator. For example, "Agree" followed
                // by a chosen "Proceed" gives "AgreeProceed", and the cursor moves to the end.
                String content = suggestion_et.getText().toString();
                suggestion_et.setText(content + items[arg1]);
                int editIndex = suggestion_et.getText().length();
                suggestion_et.setSelection(editIndex);
            }
        }).create().show();
    }

    private void deleteVoiceDialog(final File audioFile) {
        new AlertDialog.Builder(context).setTitle(getString(R.string.prompt))
                .setMessage("\u786e\u5b9a\u8981\u5220\u9664\u8be5\u8bed\u97f3\u5417\uff1f")
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The path and time label are cleared only when the delete
                                // succeeds, so a failed delete keeps the clip and lets the user
                                // try again.
                                if (audioFile.delete()) {
                                    recordVoicePath = "";
                                    voice_time_tv.setText("");
                                    ToastUtils.show(context, getString(R.string.already_delete_voice));
                                } else {
                                    ToastUtils.show(context, getString(R.string.delete_voice_failure));
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Each getString throws JSONException when its key is missing. Fields read before the missing
     * key keep their new values, and the rest keep "".
     */
    private void parseJson(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jo = new JSONObject(result);
                data_id = jo.getString("DATA_ID");
                form_id = jo.getString("FORM_ID");
                item_id = jo.getString("ITEM_ID");
                task_pk = jo.getString("TASK_PK");
                key_id = jo.getString("KEY_ID");
                sign_order = jo.getString("SIGN_ORDER");
                sign_content = jo.getString("SIGN_CONTENT");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseJsonAndUploadData(String result) {
        try {
            String suggestion = suggestion_et.getText().toString();
            if (TextUtils.isEmpty(suggestion) && TextUtils.isEmpty(recordVoicePath)
                    && TextUtils.isEmpty(picUrl)) {
                ToastUtils.show(DocCounterSignActivity.this, getString(R.string.at_most_one_sign));
            } else {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jo = new JSONObject(result);

                    String dataId = jo.getString("DATA_ID");
                    String formId = jo.getString("FORM_ID");
                    String itemId = jo.getString("ITEM_ID");
                    String taskPk = jo.getString("TASK_PK");
                    String keyId = jo.getString("KEY_ID");
                    String signOrder = jo.getString("SIGN_ORDER");
                    String signietem = jo.getString("SIGN_CONTENT");

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
    }

    // 获取短语列表
    private void getData() {
        // The session is sent twice: as a cookie and as the form parameter "p".
        phraseBookCall = OkHttpUtils.post().url(OaUrl + getString(R.string.phrase_book_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("p", Psession)
                .build();
        // onBefore shows the progress dialog and onAfter dismisses it whichever of onError or
        // onResponse ran.
        phraseBookCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                mpDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i(TAG, e.getMessage());
                ToastUtils.show(context, getString(R.string.get_data_error));
            }

            @Override
            public void onResponse(String response, int id) {
                if (pharaseBookList.size() > 0) {
                    pharaseBookList.clear();
                }

                JSONArray ja = null;
                try {
                    // Expects a JSON array of strings. If parsing fails partway, the phrases added
                    // before the bad element stay in the list.
                    ja = new JSONArray(response);
                    for (int i = 0; i < ja.length(); i++) {
                        String book = ja.getString(i);
                        pharaseBookList.add(book);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mpDialog.dismiss();
            }
        });
    }



    // 提交会签意见，语音和签字图片作为附件上传
    private void uploadSignDataFile2(String suggestion, String voicePath, String signaturePath) {
        // Here the session goes in a "p" header rather than a form parameter. SIGN_CONTENT carries
        // the current box text, which may be empty when only voice or signature is given.
        postFormBuilder = OkHttpUtils.post()
                .url(OaUrl + sign_data_upload_url)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addHeader("p", Psession)
                .addParams("DATA_ID", data_id)
                .addParams("FORM_ID", form_id)
                .addParams("ITEM_ID", item_id)
                .addParams("TASK_PK", task_pk)
                .addParams("KEY_ID", key_id)
                .addParams("SIGN_ORDER", sign_order)
                .addParams("SIGN_CONTENT", suggestion);
        // A file part is added only when its path is non-empty and the file is still on disk, so a
        // deleted recording adds no voice part.
        if (!TextUtils.isEmpty(voicePath) && new File(voicePath).exists()) {
            postFormBuilder.addFile("FormDataCountersign[attachment][]", MyFileUtils.getFileName(voicePath), new File(voicePath));
        }
        if (!TextUtils.isEmpty(signaturePath) && new File(signaturePath).exists()) {
            // The signature image goes in its own "SIGNATURE" part, separate from the voice
            // attachment field.
            postFormBuilder.addFile("SIGNATURE", MyFileUtils.getFileName(signaturePath), new File(signaturePath));
        }
        uploadRequestCall = postFormBuilder.build();
        uploadRequestCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Replaces the dialog message before showing it, so the submitting text is what
                // appears.
                mpDialog.setMessage(getString(R.string.dialog_submiting_text));
                mpDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, getString(R.string.submit_failure));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String code = jo.getString("code");
                    // Success depends only on the "code" field. Any other value shows the failure
                    // toast and leaves the screen open so the user can resubmit.
                    if ("200".equals(code)) {
                        ToastUtils.show(context, getString(R.string.submit_success));
                        // RESULT_OK tells the calling screen the countersign was stored.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(context, getString(R.string.submit_failure));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or has no "code", shows no toast and leaves the
                    // screen open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mpDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SIGNATURE_REQUEST_CODE) {
            // Data is null when the signature screen closes without setting a result, so the
            // previously chosen signature is kept.
            if (data != null) {
                picUrl = data.getStringExtra("picUrl");
                ImageLoader.getInstance().displayImage("file:///" + picUrl, show_signature_iv);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to swallow the key while cancelling a running request, when the matching
        // flag is set and its call exists. Otherwise the key gets default handling.
        if (isLoadingPhraseBook && phraseBookCall != null) {
            phraseBookCall.cancel();
            return true;
        }
        if (isUploadingData && uploadRequestCall != null) {
            uploadRequestCall.cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Hides the player panel and pauses playback together, so the two cannot get out of step.
     */
    public void stopVoicePlay() {
        player_voice_rl.setVisibility(View.GONE);
        MediaManage.pause();
    }

    @Override
    public void onPause() {
        // Stops playback when the screen leaves the foreground.
        stopVoicePlay();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (audioRecorderButton != null) {
            // Stops the recorder's timer thread before the media player is released.
            audioRecorderButton.stopTimeThread();
        }

        MediaManage.release();
        super.onDestroy();
    }
}
