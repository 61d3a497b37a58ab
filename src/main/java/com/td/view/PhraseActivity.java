/*
 * Lets the user type a common phrase and save it to the server, creating a new one or changing an
 * existing one depending on the "type" intent extra ("create" or "edit"). onCreate reads that
 * extra, binds the views, then loads the server base URL, session and user id from the "login"
 * preferences, which both request builders use. Tapping save posts the text through OkHttpUtils.
 * Each callback shows the shared progress dialog in onBefore, sets RESULT_OK and finishes when the
 * reply's JSON "code" is "ok", and hides the dialog in onAfter. Cancelling the dialog cancels
 * whichever request its busy flag marks as running.
 */
package com.td.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.model.PhaseInfo;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短语编辑
 */
public class PhraseActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    private Button back_btn;
    private Button save_btn;
    private EditText input_phrase_et;

    private Intent dataIntent;
    /**
     * Holds "create" or "edit", or null when the extra is missing, in which case save does
     * nothing.
     */
    private String type;
    /**
     * Set only in edit mode; its id is sent back when the phrase is modified.
     */
    private PhaseInfo phaseInfo;

    /**
     * Points to the base class's mpDialog, so both requests show and hide the same dialog.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences Shared;
    /**
     * Name of the session cookie, taken from a string resource.
     */
    String phpsessidName;    //PHPSSIDName

    /**
     * All three come from the "login" preferences and are empty strings when absent; an empty
     * OaUrl leaves only the relative request path.
     */
    private String Uid;
    private String OaUrl;
    private String Psession;

    /**
     * Each flag is true from a request's onBefore until its onAfter; onCancel uses them to decide
     * which call to cancel.
     */
    private boolean isCreating;
    private boolean isModifing;

    /**
     * Kept in fields so onCancel can reach the call after the request has started.
     */
    private RequestCall requestCreateCall;
    private RequestCall requestModifyCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase2);
        // Must be assigned before initView, which registers the cancel listener on this dialog.
        progressDialog = mpDialog;
        dataIntent = getIntent();
        type = dataIntent.getStringExtra("type");
        initView();
        // Runs after initView; the stored values are only needed once save is tapped.
        readSPData();
    }

    /**
     * 获取存储数据
     */
    private void readSPData() {
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");
        phpsessidName = getString(R.string.sessid_name);//PHPSSIDName
    }

    private void initView() {
        back_btn = (Button) findViewById(R.id.back_btn);
        save_btn = (Button) findViewById(R.id.save_btn);
        input_phrase_et = (EditText) findViewById(R.id.input_phrase_et);
        progressDialog.setOnCancelListener(this);

        back_btn.setOnClickListener(this);
        save_btn.setOnClickListener(this);

        // Only edit mode pre-fills the field; create starts empty.
        if ("edit".equals(type)) {
            phaseInfo = (PhaseInfo) dataIntent.getSerializableExtra("phaseInfo");
            if (phaseInfo != null) {
                input_phrase_et.setText(phaseInfo.getContent());
                // Places the cursor at the end, e.g. content "hello" gives selection 5.
                input_phrase_et.setSelection(phaseInfo.getContent().length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: //回退
                finish();
                break;
            case R.id.save_btn: //保存
                // Create refuses empty text with a toast; edit below sends the content even when
                // empty.
                if ("create".equals(type)) {//新建常用语
                    String input_txt = input_phrase_et.getText().toString();
                    if (TextUtils.isEmpty(input_txt)) {
                        ToastUtils.show(context, getString(R.string.please_input_phrase));
                    } else {
                        requetCreatePhrase(input_txt);
                    }
                } else if ("edit".equals(type)) {//修改常用语
                    // The id comes from the PhaseInfo passed in when the screen opened.
                    String qId = phaseInfo.getQ_id();
                    String content = input_phrase_et.getText().toString();
                    requestModifyPhrase(qId, content);
                }
                break;

        }
    }

    /**
     * 请求修改常用语
     *
     * @param qId     常用语id
     * @param content 常用语内容
     */
    private void requestModifyPhrase(String qId, String content) {
        // Final URL is OaUrl plus the edit path. The session travels twice: as a cookie named by
        // phpsessidName and in "p" as uid;session, e.g. Uid "12" and Psession "abc" give p
        // "12;abc".
        requestModifyCall = OkHttpUtils.post().url(OaUrl + getString(R.string.edit_phrase_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("p", Uid + ";" + Psession)
                .addParams("q_id", qId)
                .addParams("content", content)
                .build();

        // execute is asynchronous; the callbacks below report the outcome.
        requestModifyCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The flag is set before the dialog appears, so cancelling the dialog finds this
                // request marked as running.
                isModifing = true;
                progressDialog.setMessage(getString(R.string.dialog_modifing));
                progressDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only shows a toast; the dialog is hidden in onAfter.
                ToastUtils.show(context, getString(R.string.operate_error));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "code", or one that isn't JSON, throws JSONException, which
                    // is only logged, so the screen stays open without a toast.
                    String code = jsonObject.getString("code");

                    if ("ok".equals(code)) {

                        ToastUtils.show(context, getString(R.string.toast_modify_success));

                        // RESULT_OK tells the calling screen the phrase was saved before this one
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(context, getString(R.string.toast_modify_failure));
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Clears the flag so a later dialog cancel doesn't target this finished call.
                isModifing = false;
                progressDialog.dismiss();
            }
        });
    }


    /**
     * 请求服务器创建常用语
     *
     * @param content 常用语内容
     */
    private void requetCreatePhrase(String content) {
        // Same request shape as the modify call, minus q_id, sent to the create path.
        requestCreateCall = OkHttpUtils.post().url(OaUrl + getString(R.string.create_phrase_url))
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("p", Uid + ";" + Psession)
                .addParams("content", content)
                .build();
        requestCreateCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                isCreating = true;
                progressDialog.setMessage(getString(R.string.dialog_creating_phrase));
                progressDialog.show();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, getString(R.string.operate_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // The dialog is already hidden here, so onAfter checks isShowing before
                // dismissing.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");

                    if ("ok".equals(code)) {

                        ToastUtils.show(context, getString(R.string.dialog_create_success));

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(context, getString(R.string.dialog_create_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                isCreating = false;
                // Also hides the dialog after onError, which doesn't dismiss it itself.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Both flags are checked on their own; whichever request is running gets cancelled.
        if (isCreating) {
            if (requestCreateCall != null) {
                requestCreateCall.cancel();
            }
        }

        if (isModifing) {
            if (requestModifyCall != null) {
                requestModifyCall.cancel();
            }
        }
    }

}
