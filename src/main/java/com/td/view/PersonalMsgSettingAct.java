/*
 * Shows one colleague's profile, fetched from the OA server, and lets the user pin or clear the
 * chat with them, add or remove them as a frequent contact, email them, or call or text their
 * numbers. Every request is a POST to OaUrl plus a resource path, sent with the saved session
 * cookie and the person's q_uid from the launching intent. On the shared message endpoint, the "A"
 * parameter selects info, clear, top or nottop. onCreate reads preferences, binds views and
 * attaches listeners before getData runs, and that response fills msgInfo and top_contact, which
 * the later handlers rely on. A successful clear is reported to the caller as RESULT_OK when the
 * screen closes.
 */
package com.td.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.newemail;
import com.kyleduo.switchbutton.SwitchButton;
import com.td.lib.BaseActivity;
import com.td.model.PersonalMsgInfo;
import com.td.utils.NetworkUtils;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人人员信息设置Activity
 */
public class PersonalMsgSettingAct extends BaseActivity {

    /**
     * Log tag taken from the runtime class name; most network error handlers log with it.
     */
    private final String TAG = getClass().getSimpleName();
    private Context context;
    /**
     * Points at the base class's mpDialog; only the frequent-contact request shows and dismisses
     * it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set after a successful frequent-contact toggle. The exit paths read isMsgCleared, not this
     * flag.
     */
    private boolean isOperated;

    private TextView name_and_sex_tv;
    private TextView role_tv;
    private TextView department_tv;
    private LinearLayout gangwei_ll;
    private View gangwei_view;
    private TextView gangwei_tv;
    private TextView qq_tv;
    private TextView work_phone_tv;
    private TextView phone_number_tv;
    private TextView emial_tv;
    private TextView signature_tv;
    private View load_mask_view;
    private RelativeLayout send_email_rl;              // 发送邮件布局
    private SwitchButton msgTopSwitchBtn;              // 消息置顶
    private RelativeLayout msg_clear_rl;                 // 清空消息
    private Button set_frequent_contact_btn;        // 设置为常用联系人按钮

    private RelativeLayout layout;
    private ImageView loadinggif;
    private AnimationDrawable anim;


    /**
     * Login preferences from which onCreate reads the server base URL and session value once.
     */
    private SharedPreferences Shared;
    /**
     * Cookie name; every request sends the header as name=Psession, so an empty Psession still
     * sends the header with an empty value.
     */
    private String phpsessidName;
    private String OaUrl;
    private String Psession;

    /**
     * Becomes true only after a clear request answers status "ok"; both exit paths turn it into
     * RESULT_OK.
     */
    private boolean isMsgCleared = false;
    private String webUrl;
    /**
     * Holds only the latest pin/unpin call so that a quick second toggle cancels the first before
     * sending its own.
     */
    private RequestCall requestCall;
    /**
     * Person whose profile is shown; it is sent as user_uid to the message endpoint and as user_id
     * to the frequent-contact endpoint and the email screen.
     */
    private String q_uid;
    private String top_contact;         // 当前用户联系人分组 （联系人分组，0：否，1：是）top_contact为0时点击按钮后设置当前用户为联系人，为1时则点击后取消联系人
    /**
     * Null until getData parses a complete response, and it stays null if parsing fails; the email
     * and frequent-contact handlers bail out while it is null.
     */
    private PersonalMsgInfo msgInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_msg_setting);


        // The order below matters: the fields must be set before any request builds its URL, views
        // must be bound before listeners attach, and getData comes last because its callbacks
        // write into those views.
        context = this;
        progressDialog = mpDialog;
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        phpsessidName = getString(R.string.sessid_name);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");

        webUrl = getString(R.string.personal_msg_manage_url);
        // If the extra is absent this is null, and it is then passed as the user parameter to
        // every request.
        q_uid = getIntent().getStringExtra("q_uid");

        initView();

        setViewListener();

        getData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        name_and_sex_tv = (TextView) findViewById(R.id.name_and_sex_tv);
        role_tv = (TextView) findViewById(R.id.role_tv);
        department_tv = (TextView) findViewById(R.id.department_tv);
        gangwei_ll = (LinearLayout) findViewById(R.id.gangwei_ll);
        gangwei_view = findViewById(R.id.gangwei_view);
        gangwei_tv = (TextView) findViewById(R.id.gangwei_tv);
        qq_tv = (TextView) findViewById(R.id.qq_tv);
        work_phone_tv = (TextView) findViewById(R.id.work_phone_tv);
        phone_number_tv = (TextView) findViewById(R.id.phone_number_tv);
        emial_tv = (TextView) findViewById(R.id.emial_tv);
        signature_tv = (TextView) findViewById(R.id.signature_tv);
        load_mask_view = findViewById(R.id.load_mask_view);
        msg_clear_rl = (RelativeLayout) findViewById(R.id.msg_clear_rl);
        send_email_rl = (RelativeLayout) findViewById(R.id.send_email_rl);
        msgTopSwitchBtn = (SwitchButton) findViewById(R.id.msg_top_switch_button);
        set_frequent_contact_btn = (Button) findViewById(R.id.set_frequent_contact_btn);

        layout = (RelativeLayout) findViewById(R.id.loading_relativelayout);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        anim = new AnimationDrawable();
        // The overlay starts visible, so the screen stays covered until getData's onAfter hides
        // it, whether the request succeeded or failed.
        layout.setVisibility(View.VISIBLE);
        loadinggif.setVisibility(View.VISIBLE);
        anim = (AnimationDrawable) loadinggif.getBackground();
        // AnimationDrawable.start does nothing while already running, so stopping first makes the
        // spinner restart from its first frame; the request callbacks use the same stop-then-start
        // step.
        anim.stop();
        anim.start();
    }

    /**
     * 设置监听事件
     */
    private void setViewListener() {
        send_email_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入写邮件界面
                Intent it = new Intent(context, newemail.class);
                // msgInfo is filled only by a successful getData, so the tap does nothing until
                // then.
                if (msgInfo == null) {
                    return;
                }
                it.putExtra("user_name", msgInfo.getUser_name());
                it.putExtra("user_id", q_uid);
                it.putExtra("chooseintent", 2);
                startActivity(it);
            }
        });


        work_phone_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialed number is whatever text the view shows, which getData set from
                // tel_no_dept.
                String number = work_phone_tv.getText().toString();
                sendMsgOrCall(number);
            }
        });

        phone_number_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = phone_number_tv.getText().toString();
                sendMsgOrCall(number);
            }
        });

        // Returning true consumes every touch, so while this mask view is shown, taps do not reach
        // the views beneath it.
        load_mask_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Fires on user toggles; getData sets the state with setCheckedNoEvent, so loading the
        // profile does not send a top/nottop request back.
        msgTopSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                requestMsgTopOperate(b);
            }
        });

        msg_clear_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing is destructive, so it runs only after the user confirms; cancel just
                // closes the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.prompt))
                        .setMessage(getString(R.string.alert_msg_clear))
                        .setPositiveButton(
                                getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        clearAllMessage();
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create()
                        .show();
            }
        });
    }

    /**
     * 清除所有消息记录
     */
    private void clearAllMessage() {
        // Sends A=clear for this user; only a JSON reply whose status is "ok" (any case) sets
        // isMsgCleared.
        OkHttpUtils
                .post()
                .url(OaUrl + webUrl)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("A", "clear")
                .addParams("user_uid", q_uid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        layout.setVisibility(View.VISIBLE);
                        if(anim.isRunning()){
                            anim.stop();
                        }
                        anim.start();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.getString("status");
                            if ("ok".equalsIgnoreCase(status)) {
                                isMsgCleared = true;
                                ToastUtils.show(context, getString(R.string.clear_msg_sucess));
                            } else {
                                ToastUtils.show(context, getString(R.string.clear_msg_failure));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures only log; unlike the pin request, no toast is shown
                        // here.
                        Log.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onAfter(int id) {
                        // onAfter runs after both success and error, so the overlay is always
                        // hidden again; the three requests share this one overlay, so whichever
                        // finishes first hides it.
                        super.onAfter(id);
                        anim.stop();
                        layout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 请求数据
     */
    private void getData() {
        // Sends A=info; the reply is a flat JSON object of profile fields, which parseJsonData
        // reads.
        OkHttpUtils
                .post()
                .url(OaUrl + webUrl)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("A", "info")
                .addParams("user_uid", q_uid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        layout.setVisibility(View.VISIBLE);
                        if(anim.isRunning()){
                            anim.stop();
                        }
                        anim.start();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // 解析json数据
                        msgInfo = parseJsonData(response);
                        // top_contact is kept apart from msgInfo because the frequent-contact
                        // handler flips it locally after each successful toggle.
                        top_contact = msgInfo != null ? msgInfo.getTop_contact() : null;

                        if (msgInfo != null) {
                            // Only "0" means not pinned; any other is_top value, including an
                            // empty one, shows the switch as on.
                            if ("0".equals(msgInfo.getIs_top())) {      // 消息未置顶
                                msgTopSwitchBtn.setCheckedNoEvent(false);
                            } else {
                                msgTopSwitchBtn.setCheckedNoEvent(true);
                            }

                            // 当没设置为联系人时显示  设置为联系人
                            if ("0".equals(top_contact)) {
                                set_frequent_contact_btn.setText(getString(R.string.set_frequent_contact));
                            } else {
                                set_frequent_contact_btn.setText(getString(R.string.cancel_frequent_contact));
                            }

                            String nameAndSex = null;
                            // For example, user_name "Li" with sex "M" shows "Li(M)", and with an
                            // empty sex just "Li".
                            if (TextUtils.isEmpty(msgInfo.getSex())) {
                                nameAndSex = msgInfo.getUser_name();
                            } else {
                                nameAndSex =msgInfo.getUser_name()+ "(" + msgInfo.getSex() + ")";
                            }
                            name_and_sex_tv.setText(nameAndSex);
                            role_tv.setText(msgInfo.getUser_priv());
                            department_tv.setText(msgInfo.getDept_name());
                            qq_tv.setText(msgInfo.getOicq_no());
                            work_phone_tv.setText(msgInfo.getTel_no_dept());
                            phone_number_tv.setText(msgInfo.getMobile_no());
                            emial_tv.setText(msgInfo.getEmail());
                            signature_tv.setText(msgInfo.getSignature());
                            // Position is optional, so an empty value hides both its row and its
                            // divider instead of showing a blank line.
                            if (TextUtils.isEmpty(msgInfo.getGangwei())) {
                                gangwei_ll.setVisibility(View.GONE);
                                gangwei_view.setVisibility(View.GONE);
                            } else {
                                gangwei_ll.setVisibility(View.VISIBLE);
                                gangwei_view.setVisibility(View.VISIBLE);
                                gangwei_tv.setText(msgInfo.getGangwei());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        anim.stop();
                        layout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 解析json数据
     */
    private PersonalMsgInfo parseJsonData(String response) {
        PersonalMsgInfo info = null;
        try {
            // The twelve getString keys are required: if any is missing, or the reply is not JSON,
            // getString throws and the method returns null rather than a partly filled object. For
            // example, a reply lacking "signature" yields null, and getData then leaves every view
            // unchanged.
            JSONObject dataJson = new JSONObject(response);
            String avatar = dataJson.getString("avatar");
            String dept_name = dataJson.getString("dept_name");
            String email = dataJson.getString("email");
            String is_top = dataJson.getString("is_top");
            String mobile_no = dataJson.getString("mobile_no");
            String oicq_no = dataJson.getString("oicq_no");
            String sex = dataJson.getString("sex");
            String signature = dataJson.getString("signature");
            String tel_no_dept = dataJson.getString("tel_no_dept");
            String top_contact = dataJson.getString("top_contact");
            String user_name = dataJson.getString("user_name");
            String user_priv = dataJson.getString("user_priv");
            // optString returns an empty string when "position" is absent, so this one field can
            // be missing without failing the whole parse.
            String gangwei = dataJson.optString("position");
            info = new PersonalMsgInfo();
            info.setAvatar(avatar);
            info.setDept_name(dept_name);
            info.setEmail(email);
            info.setIs_top(is_top);
            info.setMobile_no(mobile_no);
            info.setOicq_no(oicq_no);
            info.setSex(sex);
            info.setSignature(signature);
            info.setTel_no_dept(tel_no_dept);
            info.setTop_contact(top_contact);
            info.setUser_name(user_name);
            info.setUser_priv(user_priv);
            info.setGangwei(gangwei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 请求消息置顶操作
     */
    private void requestMsgTopOperate(final boolean isTop) {
        // Cancelling the previous call means that, after fast repeated toggles, only the last
        // request's response is expected to reach its handlers.
        if (requestCall != null) {
            requestCall.cancel();
        }

        // For example, turning the switch on sends A=top, and turning it off sends A=nottop.
        String action = isTop ? "top" : "nottop";
        requestCall = OkHttpUtils
                .post()
                .url(OaUrl + webUrl)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("A", action)
                .addParams("user_uid", q_uid)
                .build();

        requestCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                layout.setVisibility(View.VISIBLE);
                if(anim.isRunning()){
                    anim.stop();
                }
                anim.start();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("status");
                    // On "ok" the switch is set to the state that was requested; it already shows
                    // that state from the user's tap, so this only confirms it.
                    if (isTop) {
                        if ("ok".equalsIgnoreCase(status)) {
                            msgTopSwitchBtn.setChecked(true);
                        }
                    } else {
                        if ("ok".equalsIgnoreCase(status)) {
                            msgTopSwitchBtn.setChecked(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, e.getMessage());
                // Unlike getData and clearAllMessage, a network failure here tells the user with a
                // toast.
                ToastUtils.show(context, getString(R.string.group_top_operate_error));
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                anim.stop();
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置或取消常用联系人
     */
    public void setFrequentContactsClick(View view) {
        // Checked before the msgInfo guard, so with no network the user always gets a toast, even
        // before the profile has loaded.
        if(!NetworkUtils.isNetworkConnected(context)){
            ToastUtils.show(context,getString(R.string.network_not_connection_text));
            return;
        }

        // Without loaded data the current state is unknown, and the request carries no direction,
        // so the tap is ignored.
        if (msgInfo == null || TextUtils.isEmpty(top_contact)) {
            return;
        }

        String frequentContactsUrl = getString(R.string.set_frequentContacts_url);

        // The request sends only user_id, so the server decides whether to add or remove the
        // contact; the client flips its own copy of the state to match.
        OkHttpUtils
                .post()
                .url(OaUrl + frequentContactsUrl)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("user_id", q_uid)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        progressDialog.show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = json.getString("status");
                            // Unlike the other handlers, status is matched case-sensitively here,
                            // so a reply of "OK" counts as a failure.
                            if ("ok".equals(status)) {
                                isOperated = true;
                                // For example, with top_contact "0" an "ok" reply switches the
                                // button to the cancel text and stores "1", so the next tap takes
                                // the other branch.
                                if ("0".equals(top_contact)) {
                                    set_frequent_contact_btn.setText(getString(R.string.cancel_frequent_contact));
                                    top_contact = "1";
                                    Toast.makeText(context, "设置成功！", Toast.LENGTH_SHORT).show();

                                } else {
                                    set_frequent_contact_btn.setText(getString(R.string.set_frequent_contact));
                                    top_contact = "0";
                                    Toast.makeText(context, "取消成功！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // On failure top_contact is unchanged, so the toast names the
                                // action that was just attempted.
                                if ("0".equals(top_contact)) {
                                    Toast.makeText(context, "设置失败！", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(context, "取消失败！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors are only logged; onAfter still dismisses the progress dialog.
                        Log.e("WeiXunAllConteacts", e.getMessage());
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * 拨打电话或发送短信
     */
    public void sendMsgOrCall(final String number) {
        // Offers two items; the item index picks the action: 0 calls and 1 opens an SMS to the
        // same number.
        String title = getString(R.string.telephone);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(
                new String[]{getString(R.string.str_phonecall),
                        getString(R.string.str_message)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Uri uri = null;
                        Intent intent = null;
                        switch (which) {
                            case 0:
                                // ACTION_CALL dials at once without showing the dialer, and
                                // Android allows it only when the app holds the CALL_PHONE
                                // permission.
                                intent = new Intent(
                                        Intent.ACTION_CALL, Uri
                                        .parse("tel:"
                                                + number));
                                startActivity(intent);

                                break;
                            case 1:
                                // The smsto: scheme opens a messaging app with the number filled
                                // in as the recipient.
                                uri = Uri.parse("smsto:" + number);
                                intent = new Intent(
                                        Intent.ACTION_SENDTO, uri);
                                startActivity(intent);

                                break;
                        }
                    }
                });
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.create().show();
    }


    public void OnBack(View view) {
        // Without a successful clear no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (isMsgCleared) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exit rule as OnBack: RESULT_OK only after a successful clear, so the caller can
        // tell that messages were removed.
        if (keyCode == event.KEYCODE_BACK) {   // 监听返回键
            if (isMsgCleared) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
