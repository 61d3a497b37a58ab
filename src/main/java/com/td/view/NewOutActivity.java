/*
 * Builds a form for filing either an out-of-office request or a leave request and submits it as a
 * hand-built multipart POST. The form type comes from the "type" intent extra: "外出" selects the
 * out request, and any other value is handled as "请假". On creation it reads the server base URL
 * and session value from the "login" preferences and picks the matching submit and approver URLs.
 * GetUerTask then loads approvers into userList, and for leave also loads the types and their
 * units into leavelist and leaveUnit. Dialogs set the times, the leave type index and the approver
 * index, Tree_Structure_Activity returns CC recipients into choosedhuman, and the attachment
 * pickers append paths to allAttachList. For leave, each valid time or type change asks the server
 * for the duration, and SubmitTask validates with isVerify, uploads in the background, then opens
 * the leave detail screen or shows the server's tip.
 */
package com.td.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.constans.MyConstans;
import com.td.dynamic.selectpictrue.Bimp;
import com.td.dynamic.selectpictrue.PhotoActivity;
import com.td.dynamic.selectpictrue.TestPicActivity;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PreferenceHelper;
import com.td.lib.TakePhotoUtils;
import com.td.model.DataInfo;
import com.td.ui.adapter.FileSelectorAdapter2;
import com.td.ui.widget.HomeGridView;
import com.td.ui.widget.PickDialog;
import com.td.ui.widget.PickDialogListener;
import com.td.ui.widget.PopWindow;
import com.td.ui.widget.adapter.GridAdapter;
import com.td.utils.DateUtils;
import com.td.utils.InputMethodManagerUtils;
import com.td.utils.MyFileUtils;
import com.td.utils.MyGridView;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOutActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code for the CC-recipient picker; onActivityResult matches it to copy the returned
     * selection into choosedhuman.
     */
    private static final int ADD_RECEIVER_CODE = 2;
    /**
     * Cookie name read from resources in onCreate; every request pairs it with Psession as
     * "name=value" in the Cookie header. Being static, it is shared across instances and rewritten
     * on each onCreate.
     */
    private static String phpsessidName;
    private HomeGridView noScrollgridview;
    private GridAdapter adapter;
    private RelativeLayout out_addr_rl, leave_type_rl, add_receiver_rl, start_time_rl, end_time_rl,
            leave_days_rl;
    private LinearLayout receivelayout1, receivelayout2, receivelayout3, reason_hint_ll;
    private TextView reason_hint_tv;
    private Button submit;
    private EditText addr_et, reason, leave_days_et;
    private MyGridView attachGridView;
    private TextView title, start_time, end_time, approvel_person, leave_type, leave_days_et2,
            leave_time;
    /**
     * Paths relative to OaUrl, chosen in initView by type: weburl receives the submission, and
     * approve_url returns the approver list (and, for leave, the leave types).
     */
    private String weburl, approve_url;
    private SharedPreferences Shared;
    /**
     * Read from the "login" preferences in onCreate; OaUrl prefixes every request URL and Psession
     * is sent as the session cookie value.
     */
    private String Uid, OaUrl, Psession;
    private PopWindow menuWindow;
    /* 调用拍照的相机页面代表 */
    public static final int TAKE_PHOTO = 1002;
    /* 记录拍照的照片的文件名 */
    public String strFilename;
    /**
     * Absolute path of the photo being taken from the popup menu; it is set before the camera
     * returns so the TAKE_PHOTO result can add it to Bimp.drr.
     */
    private String path;// 图片路径
    /**
     * Index into userList of the chosen approver; its key is sent as leader_id. It stays 0 until
     * the approver dialog sets it.
     */
    private int positions = 0;// 被选择人员索引
    /**
     * Index into both leavelist and leaveUnit for the chosen leave type; the initial 0 matches the
     * first type that toUserJson1 preselects.
     */
    private int leave_type_position = 0;// 请假类型索引
    private HttpRequest httprequest;
    private ArrayList<DataInfo> userList, leavelist;
    /**
     * aprovel_persons holds the chosen approver's display name and is what isVerify checks;
     * leave_types holds the chosen leave type's name, where null or empty means none chosen.
     */
    private String aprovel_persons, addrs, start_times, end_times, type,
            leave_types;// 获取审批人员和出差地点
    /**
     * Time unit per leave type, filled in the same loop and order as leavelist so one index serves
     * both lists.
     */
    private List<String> leaveUnit = new ArrayList<String>();
    /**
     * CC recipients returned by Tree_Structure_Activity, each a map read for "user_name" (the
     * button label) and "user_uid" (joined into to_id). AddReceiver sends it back to the picker so
     * the current selection is shown there.
     */
    ArrayList<Map<String, Object>> choosedhuman = new ArrayList<Map<String, Object>>();
    /**
     * 附件列表
     */
    private ArrayList<String> allAttachList = new ArrayList<>();

    /**
     * 显示审批
     */
    private String show_shenpi;
    /**
     * Action sheet for choosing an attachment source; kept as a field so onKeyDown can close it on
     * back.
     */
    private AlertView alertView;
    /**
     * 开始时间
     */
    private Date startTime = null;
    /**
     * 结束时间
     */
    private Date endTime = null;
    /**
     * File the camera writes to for an attachment photo; its existence and non-zero length are
     * checked when the result arrives.
     */
    private File photoFile;
    /**
     * 文件选择背景色
     */
    private String filePickerBgColor;
    /**
     * 版本号
     */
    private String webVersion;
    /**
     * 拍照、相册、本地文件和SD卡选择附件适配器
     */
    private FileSelectorAdapter2 fileSelectorAdapter;
    private final String TAG = "NewOutActivity";
    /**
     * 选择附件的各种方式
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cell just past the last attachment acts as the add cell; taps on existing
            // attachments do nothing in this listener.
            int size = allAttachList.size();
            if (position == size) {
                alertView = new AlertView.Builder().setContext(context)
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle(getString(R.string.choice_operate))
                        .setCancelText(getString(R.string.cancel))
                        .setOthers(getResources().getStringArray(R.array.attach_operate_items))
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position != AlertView.CANCELPOSITION) {
                                    // Attachments are capped at 9 in total, and the remaining room
                                    // is passed to each picker as its limit. For example, 7
                                    // attached leaves room for 2, while 9 attached shows the
                                    // over-limit toast instead of opening a picker.
                                    int pickMaxCount = 9 - allAttachList.size();
                                    if (pickMaxCount > 0) {
                                        if (position == 0) {//拍照
                                            // The returned File is kept so the
                                            // TAKE_PHOTO_REQUESTCODE result can locate the
                                            // picture.
                                            photoFile = MyFileUtils.takePhoto(NewOutActivity.this);
                                        } else if (position == 1) {//调用相册
                                            MyFileUtils.gallery(NewOutActivity.this, pickMaxCount);
                                        } else if (position == 2) {//手机本地文件
                                            MyFileUtils.getDownloadLocalFiles(NewOutActivity.this, pickMaxCount);
                                        } else if (position == 3) {//SD卡文件
                                            MyFileUtils.getSDCardFiles(NewOutActivity.this, filePickerBgColor, pickMaxCount);
                                        }
                                    } else {
                                        ToastUtils.show(context, getString(R.string.selector_file_over));
                                    }
                                }
                            }
                        }).build().setCancelable(true);
                alertView.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_out_layout);
        // Preferences must be read before initView, which starts GetUerTask using OaUrl and
        // Psession.
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        webVersion = Shared.getString("Web_version", "");
        OaUrl = Shared.getString("OaUrl", "");
        Uid = Shared.getString("UID", "");
        phpsessidName = getString(R.string.sessid_name);
        Psession = Shared.getString("Psession", "");
        // The photo adapter is created before initView because initView calls adapter.update() and
        // its click listener uses the adapter.
        adapter = new GridAdapter(this);
        // type must be non-null from here on, since initView and the tasks call equals on it.
        type = getIntent().getStringExtra("type");
        httprequest = new HttpRequest();
        userList = new ArrayList<DataInfo>();
        leavelist = new ArrayList<DataInfo>();
        // The progress dialog must exist before initView, because GetUerTask shows it in
        // onPreExecute.
        InitProgress();
        initView();

        noScrollgridview.setAdapter(adapter);

        int theme = PreferenceHelper.getTheme(getApplicationContext());

        // 根据主题设置文件选择背景色
        if (theme == R.style.AppTheme_Red) {
            // Maps the current theme to the background color handed to the SD-card file picker;
            // any theme other than red or black gets the blue value.
            filePickerBgColor = "#CA0000";
        } else if (theme == R.style.AppTheme_Black) {
            filePickerBgColor = "#02162B";
        } else {
            filePickerBgColor = "#1288C0";
        }

        // The adapter is built over allAttachList itself, so onActivityResult only appends to the
        // list and calls notifyDataSetChanged.
        fileSelectorAdapter = new FileSelectorAdapter2(context, allAttachList);
        //附件
        attachGridView.setAdapter(fileSelectorAdapter);
        attachGridView.setOnItemClickListener(onItemClickListener);

        // This runs after initView and overrides the visibility set there. The duration row is
        // hidden for out requests; for leave it is shown only when the stored web version is at
        // least a fixed threshold. String.compareTo works character by character, so an empty
        // stored version sorts below the threshold and hides the row.
        if ("外出".equals(type)) {
            leave_days_rl.setVisibility(View.GONE);
        } else {
            if (webVersion.compareTo("2.0.20190430") >= 0) {
                leave_days_rl.setVisibility(View.VISIBLE);
            } else {
                leave_days_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the shared spinner dialog; touches outside it do not dismiss it, so it stays until a
     * task dismisses it.
     */
    private void InitProgress() {
        String str = getString(R.string.loading_please_wait);
        mpDialog = new ProgressDialog(this);
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(str);
        mpDialog.setIndeterminate(false);

    }

    /**
     * Looks up the views and wires the photo grid. It then sets the title, hint, row visibility
     * and URLs for the request type, starts GetUerTask and registers the click and text listeners.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.TextView04);
        start_time_rl = (RelativeLayout) findViewById(R.id.start_time_rl);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time_rl = (RelativeLayout) findViewById(R.id.end_time_rl);
        end_time = (TextView) findViewById(R.id.end_time);
        reason_hint_ll = (LinearLayout) findViewById(R.id.reason_hint_ll);
        reason_hint_tv = (TextView) findViewById(R.id.reason_hint_tv);
        leave_type_rl = (RelativeLayout) findViewById(R.id.leave_type_rl);
        leave_type = (TextView) findViewById(R.id.leave_type);
        leave_days_rl = (RelativeLayout) findViewById(R.id.leave_days_rl);
        leave_days_et = (EditText) findViewById(R.id.leave_days_et);
        leave_time = findViewById(R.id.leave_days_desc_tv);
        leave_days_et2 = findViewById(R.id.leave_days_et2);
        submit = (Button) findViewById(R.id.submit);
        addr_et = (EditText) findViewById(R.id.addr_et);
        reason = (EditText) findViewById(R.id.reason);
        approvel_person = (TextView) findViewById(R.id.approvel_person);
        out_addr_rl = (RelativeLayout) findViewById(R.id.out_addr_rl);
        add_receiver_rl = (RelativeLayout) findViewById(R.id.add_receiver_rl);
        receivelayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        receivelayout2 = (LinearLayout) findViewById(R.id.linearLayout4);
        receivelayout3 = (LinearLayout) findViewById(R.id.linearLayout5);
        noScrollgridview = (HomeGridView) findViewById(R.id.noScrollgridview);
        // A transparent selector means a pressed cell shows no highlight.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        attachGridView = (MyGridView) findViewById(R.id.attach_gridview);
        adapter.update();
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.setAdapter(adapter);
                // 收起键盘
                InputMethodManagerUtils.hideSoftInputFromWindow(NewOutActivity.this);
                // The cell at index Bimp.bmp.size() is the add cell and opens the
                // take-photo/gallery popup; any earlier index opens PhotoActivity with that index
                // passed as "ID".
                if (position == Bimp.bmp.size()) {
                    menuWindow = new PopWindow(NewOutActivity.this, itemsOnClick, getString(R.string.takephoto), getString(R.string.gallery));
                    // 显示窗口
                    menuWindow.showAtLocation((View) NewOutActivity.this.findViewById(R.id.main),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Intent intent = new Intent(NewOutActivity.this,
                            PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        if (type.equals("外出")) {
            reason_hint_tv.setText(getString(R.string.go_out_reason));
            title.setText(getString(R.string.check_out_str));
            out_addr_rl.setVisibility(View.VISIBLE);
            leave_type_rl.setVisibility(View.GONE);
            leave_days_rl.setVisibility(View.GONE);
            weburl = getResources().getString(R.string.new_out_url);
            approve_url = getResources().getString(R.string.get_approve_out_url);
        } else {
            reason_hint_tv.setText(getString(R.string.qingjia_reason));
            title.setText(getString(R.string.check_leave_str));
            out_addr_rl.setVisibility(View.GONE);
            leave_type_rl.setVisibility(View.VISIBLE);
            leave_days_rl.setVisibility(View.VISIBLE);
            weburl = getResources().getString(R.string.new_leave_url);
            approve_url = getResources().getString(R.string.get_approvel_leave_url);
        }
        // The approver and leave-type lists load asynchronously; until onPostExecute parses them,
        // the pick dialogs show whatever the lists already hold.
        new GetUerTask().execute();
        leave_type_rl.setOnClickListener(this);
        start_time_rl.setOnClickListener(this);
        end_time_rl.setOnClickListener(this);
        approvel_person.setOnClickListener(this);
        submit.setOnClickListener(this);
        reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint overlay shows only while the reason box is empty; for example, deleting
                // the last character brings it back.
                if (s.length() > 0) {
                    reason_hint_ll.setVisibility(View.GONE);
                } else {
                    reason_hint_ll.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parses the approver list for out requests, accepting two shapes: a bare array of {id, name}
     * objects, or an object with show_shenpi and a "user" array of the same items. Gson only
     * detects the shape, and org.json does the reading. Each item becomes a DataInfo with key id
     * and value name. On any exception, items already appended stay and the rest are skipped.
     * Because show_shenpi is read with getString, an object lacking it adds no users.
     */
    private void toUserJson(String json) {
        try {
            JsonElement jsonElement = new JsonParser().parse(json);
            boolean isJsonArray = jsonElement.isJsonArray();
            boolean isJsonObject = jsonElement.isJsonObject();
            if (isJsonArray) {
                JSONArray jArr = new JSONArray(json);

                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject item = jArr.getJSONObject(i);
                    DataInfo info = new DataInfo();
                    info.setKey(item.getString("id"));
                    info.setValue(item.getString("name"));
                    userList.add(info);
                }
            } else if (isJsonObject) {
                JSONObject jsonObject = new JSONObject(json);
                show_shenpi = jsonObject.getString("show_shenpi");
                JSONArray jArr = jsonObject.getJSONArray("user");

                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject item = jArr.getJSONObject(i);
                    DataInfo info = new DataInfo();
                    info.setKey(item.getString("id"));
                    info.setValue(item.getString("name"));
                    userList.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析请假转换人员
    private void toUserJson1(String json) {
        // Expects an object with an optional show_shenpi (a missing one reads as an empty string),
        // a "user" array appended to userList, and a "type" array of {id, name, unit}. leaveUnit
        // is cleared, then refilled in step with leavelist. A JSONException stops parsing at that
        // point, and entries added earlier remain.
        try {
            JSONObject jsonObject = new JSONObject(json);
            show_shenpi = jsonObject.optString("show_shenpi");
            JSONArray jArr = jsonObject.getJSONArray("user");
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject item = jArr.getJSONObject(i);
                DataInfo info = new DataInfo();
                info.setKey(item.getString("id"));
                info.setValue(item.getString("name"));
                userList.add(info);
            }
            JSONArray typeArr = jsonObject.getJSONArray("type");
            leaveUnit.clear();
            for (int i = 0; i < typeArr.length(); i++) {
                JSONObject item = typeArr.getJSONObject(i);
                DataInfo info = new DataInfo();
                info.setKey(item.getString("id"));
                info.setValue(item.getString("name"));
                leaveUnit.add(item.getString("unit"));
                leavelist.add(info);
            }

            // Preselecting the first type keeps leave_types in line with leave_type_position 0, so
            // isVerify's leave-type check passes unless the server sends no types.
            if (null != leavelist && leavelist.size() > 0) {
                leave_types = leavelist.get(0).getValue();
                leave_type.setText(leave_types);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results by request code: the CC picker replaces choosedhuman, the four attachment
        // sources append paths to allAttachList, and the popup camera adds to Bimp.drr. Codes not
        // listed are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        List<String> files;
        switch (requestCode) {
            case ADD_RECEIVER_CODE:
                if (data != null) {
                    // The returned list is cloned, a shallow copy sharing the same maps, before it
                    // is stored; the recipient rows are then rebuilt from it.
                    choosedhuman = (ArrayList<Map<String, Object>>) ((ArrayList<Map<String, Object>>) data
                            .getSerializableExtra("mChoosedItems")).clone();
                    initreceiver();
                }
                break;
            case MyConstans.SDCARD_REQUEST:
                //SD卡文件选择返回
                if (resultCode == RESULT_OK) {
                    // Each picker returns its paths under a different extra: the library's
                    // Constant.RESULT_INFO for the SD card, "files" for the local file manager and
                    // "select_result" for the gallery.
                    files = data.getStringArrayListExtra(Constant.RESULT_INFO);
                    if (files != null && files.size() > 0) {
                        allAttachList.addAll(files);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case MyConstans.LOCAL_REQUESTCODE://调用文件管理器返回
                if (resultCode == RESULT_OK) {
                    files = data.getStringArrayListExtra("files");
                    if (files != null && files.size() > 0) {
                        allAttachList.addAll(files);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case MyConstans.ABLUM_REQUESTCODE:
                //相册选择返回
                if (resultCode == RESULT_OK) {
                    files = data.getStringArrayListExtra("select_result");
                    if (files != null && files.size() > 0) {
                        allAttachList.addAll(files);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case MyConstans.TAKE_PHOTO_REQUESTCODE:
                //拍照返回
                if (resultCode == RESULT_OK) {
                    // A missing or zero-length file means the camera wrote nothing, so the path is
                    // not added and an error toast shows instead.
                    if (photoFile != null && photoFile.exists() && photoFile.length() >= 1) {
                        allAttachList.add(photoFile.getAbsolutePath());
                        fileSelectorAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(context, getString(R.string.get_album_pic_error));
                    }
                }
                break;
            case TAKE_PHOTO:
                // The cap is the max_photo_choosed string resource parsed as an int; a photo
                // beyond it is dropped without notice.
                if (Bimp.drr.size() < Integer.parseInt(getString(R.string.max_photo_choosed))) {
                    Bimp.drr.add(path);
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    /**
     * 收信人按钮
     */
    public void initreceiver() {
        // Rebuilds all three recipient rows from choosedhuman: indices 0–5 go to the first row and
        // 6–11 to the second. At index 12 a single ellipsis goes into the third row and the loop
        // stops. For example, 15 recipients give 6 buttons, 6 buttons and "······". Each button's
        // tag is its list index, which removereceiver reads.
        receivelayout1.removeAllViews();
        receivelayout2.removeAllViews();
        receivelayout3.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // LayoutParams margins are raw pixels, not dp.
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        for (int i = 0; i < choosedhuman.size(); i++) {

            if (i < 6) {
                final String item = (String) choosedhuman.get(i).get("user_name");
                final Button bt = new Button(NewOutActivity.this);
                bt.setTag(i);
                bt.setText(item);
                bt.setTextColor(Color.WHITE);
                bt.setBackgroundResource(R.drawable.btn_back);
                bt.setPadding(4, 5, 4, 5);
                receivelayout1.addView(bt, lp);
                bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removereceiver(v);
                    }

                });
            }

            if (i >= 6 && i < 12) {
                final String item = (String) choosedhuman.get(i).get("user_name");
                final Button bt = new Button(NewOutActivity.this);
                bt.setTag(i);
                bt.setText(item);
                bt.setTextColor(Color.WHITE);
                bt.setBackgroundResource(R.drawable.btn_back);
                bt.setPadding(4, 5, 4, 5);
                receivelayout2.addView(bt, lp);
                bt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removereceiver(v);
                    }

                });
            }
            if (i > 11) {
                TextView bt = new TextView(NewOutActivity.this);
                bt.setTextSize(14);
                bt.setTextColor(Color.rgb(38, 38, 38));
                bt.setText("······");
                receivelayout3.addView(bt, lp);
                break;
            }
        }
    }

    /***
     * 删除收信人
     */
    public void removereceiver(final View view) {
        // Asks for confirmation, then removes the recipient whose list index is the button's tag
        // and rebuilds the rows. Rebuilding renumbers every tag, so the remaining buttons point at
        // the right entries after the removal.
        String msg = getString(R.string.delete_the_CC);
        String title = getString(R.string.prompt);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除收信人
                int selectedNo = (Integer) view.getTag();
                // The tag is unboxed to int, so remove(int) removes by position; for example, tag
                // 2 drops the third recipient.
                choosedhuman.remove(selectedNo);
                receivelayout1.removeView(view);
                initreceiver();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 添加抄送人
     */
    public void AddReceiver(View v) {
        // Passes the current selection as "choosed" and request 1 to the tree picker; its result
        // comes back under ADD_RECEIVER_CODE.
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putSerializable("choosed", choosedhuman);
        intent.putExtras(bd);
        intent.putExtra("request", 1);
        intent.setClass(this, Tree_Structure_Activity.class);
        startActivityForResult(intent, ADD_RECEIVER_CODE);
    }

    public void OnBackToList(View view) {
        finish();
    }

    @Override
    protected void onRestart() {
        // Refreshes the photo grid when returning from other screens, such as PhotoActivity or the
        // gallery picker.
        adapter.update();
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the taps on the leave-type row, start and end time rows, approver field and
        // submit button.
        switch (v.getId()) {

            // 请假类型
            case R.id.leave_type_rl:
                PickDialog leaveTypeDialog = new PickDialog(this, "请选择请假类型",
                        new PickDialogListener() {
                            @Override
                            public void onLeftBtnClick() {
                            }

                            @Override
                            public void onListItemClick(int pos, String content) {
                                // Choosing a type stores its index and name. For leave, any
                                // in-flight duration request is cancelled and a new one is sent
                                // once both time fields have text, because the server's result
                                // depends on the type.
                                leave_type_position = pos;
                                leave_types = leavelist.get(pos).getValue();
                                leave_type.setText(leavelist.get(pos).getValue());
                                if ("请假".equals(type)) {
                                    if (isRequestingCalTime && requestCalTimeCall != null) {
                                        requestCalTimeCall.cancel();
                                    }
                                    if (!TextUtils.isEmpty(start_time.getText().toString()) && !TextUtils.isEmpty(end_time.getText().toString())) {
                                        requestCalculationTime();
                                    }
                                }
                            }

                            @Override
                            public void onListItemLongClick(int pos, String content) {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onRightBtnClick() {
                            }
                        });
                leaveTypeDialog.show();
                // List data is filled after show(), from leavelist as loaded by GetUerTask.
                leaveTypeDialog.initListViewData(leavelist);
                break;
            case R.id.start_time_rl:
                DatePickDialog dialog = new DatePickDialog(context);
                //设置上下年分限制
                dialog.setYearLimt(5);
                //设置标题
                dialog.setTitle(context.getString(R.string.choice));
                //设置类型
                dialog.setType(DateType.TYPE_YMDHM);
                //设置消息体的显示格式，日期格式
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                //设置选择回调
                dialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // The raw Date is kept for comparisons and the formatted text is shown;
                        // the text field, not the Date, is what gets submitted.
                        startTime = date;
                        start_time.setText(DateUtils.formatMillsToDate4(date.getTime()));
                        // Duration is only requested for leave, and only once both ends are
                        // chosen. The end must be strictly later: for example, start and end both
                        // 09:00 on the same day is rejected, the toast shows and both duration
                        // fields are cleared. A pending request is cancelled first so its late
                        // answer cannot overwrite the new one.
                        if ("请假".equals(type) && null != endTime && null != startTime) {
                            if (endTime.getTime() > startTime.getTime()) {
                                if (isRequestingCalTime && requestCalTimeCall != null) {
                                    requestCalTimeCall.cancel();
                                }
                                requestCalculationTime();
                            } else {
                                ToastUtils.show(context, "开始时间不能大于或等于结束时间！");
                                leave_days_et.setText("");
                                leave_days_et2.setText("");
                            }
                        }
                    }
                });
                dialog.show();

                break;


            case R.id.end_time_rl:  // 结束时间
                DatePickDialog endDialog = new DatePickDialog(context);
                //设置上下年分限制
                endDialog.setYearLimt(5);
                //设置标题
                endDialog.setTitle(context.getString(R.string.choice));
                //设置类型
                endDialog.setType(DateType.TYPE_YMDHM);
                //设置消息体的显示格式，日期格式
                endDialog.setMessageFormat("yyyy-MM-dd HH:mm");
                //设置选择回调
                endDialog.setOnChangeLisener(null);
                //设置点击确定按钮回调
                endDialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        // Mirrors the start-time handler with the roles swapped; the same strict
                        // ordering check and cancellation apply.
                        endTime = date;
                        end_time.setText(DateUtils.formatMillsToDate4(date.getTime()));
                        if ("请假".equals(type) && null != endTime && null != startTime) {
                            if (endTime.getTime() > startTime.getTime()) {
                                if (isRequestingCalTime && requestCalTimeCall != null) {
                                    requestCalTimeCall.cancel();
                                }
                                requestCalculationTime();
                            } else {
                                ToastUtils.show(context, "结束时间需要大于开始时间！");
                                leave_days_et.setText("");
                                leave_days_et2.setText("");
                            }
                        }
                    }
                });
                endDialog.show();
                break;


            case R.id.approvel_person:
                PickDialog pDialog = new PickDialog(this, "请选择审核人员",
                        new PickDialogListener() {
                            @Override
                            public void onLeftBtnClick() {
                            }

                            @Override
                            public void onListItemClick(int pos, String content) {
                                // positions selects the key sent as leader_id on submit;
                                // aprovel_persons is the name that isVerify checks.
                                positions = pos;
                                aprovel_persons = userList.get(pos).getValue();
                                approvel_person.setText(userList.get(pos).getValue());
                                approvel_person.setBackgroundResource(R.drawable.btn_back);
                            }

                            @Override
                            public void onListItemLongClick(int pos, String content) {
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onRightBtnClick() {
                            }
                        });
                pDialog.show();
                pDialog.initListViewData(userList);
                break;



            case R.id.submit:

                // SubmitTask validates in onPreExecute and does nothing further if validation
                // fails.
                new SubmitTask().execute();
                break;

        }
    }

    /**
     * Sends the leave submission as multipart/form-data over HttpURLConnection and returns the
     * response body, or an empty string on any failure. Fields are leave_date1, leave_date2,
     * reason, leader_id, leave_type, leave_days and to_id, followed by each attachment as
     * AttendLeave[attachment][i]. It runs on SubmitTask's background thread but reads the text of
     * the views.
     */
    private String uploadFile1(String url) {
        String data = "";
        start_times = start_time.getText().toString();
        end_times = end_time.getText().toString();
        String reason_news = reason.getText().toString();
        String leave_days = leave_days_et.getText().toString();
        String to_id = "";
        // Joins the recipient uids with commas and no trailing comma; for example, uids 5, 8 and
        // 13 give "5,8,13", and no recipients give "".
        for (int i = 0; i < choosedhuman.size(); i++) {
            to_id += choosedhuman.get(i).get("user_uid");
            if (i < choosedhuman.size() - 1) {
                to_id += ",";
            }
        }
        try {
            // Each part starts with "--" plus this boundary, and the body ends with "--" plus the
            // boundary plus "--".
            String BOUNDARY = "---------------------------11538186919912"; // 分隔字符串
            URL urlObj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) urlObj
                    .openConnection();
            // Sends the session stored at login as a cookie with the request.
            con.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
            /**
             * 设置关键值
             */
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false); // 不使用缓存
            // Read and connect timeouts are 100000 ms each, i.e. 100 seconds.
            con.setReadTimeout(100000);
            con.setConnectTimeout(100000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + BOUNDARY);
            DataOutputStream ds = new DataOutputStream(
                    con.getOutputStream());
            /**
             * 以下添加参数
             */
            // 开始时间
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"leave_date1\""
                    + "\r\n");
            // Every text value is URL-encoded because DataOutputStream.writeBytes keeps only the
            // low byte of each char. Encoding turns Chinese text, for example, into ASCII percent
            // escapes that pass through intact, leaving the decoding to the server.
            ds.writeBytes("\r\n" + URLEncoder.encode("" + start_times, "UTF-8")
                    + "\r\n");
            // 结束时间
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"leave_date2\""
                    + "\r\n");
            ds.writeBytes("\r\n" + URLEncoder.encode("" + end_times, "UTF-8")
                    + "\r\n");
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"reason\""
                    + "\r\n");
            ds.writeBytes("\r\n"
                    + URLEncoder.encode("" + reason_news, "UTF-8") + "\r\n");
            // When show_shenpi is "no", leader_id is sent empty; otherwise it is the key of the
            // userList entry at positions.
            if ("no".equals(show_shenpi)) {
                ds.writeBytes("--" + BOUNDARY + "\r\n");
                ds.writeBytes("Content-Disposition: form-data; name=\"leader_id\""
                        + "\r\n");
                ds.writeBytes("\r\n" + URLEncoder.encode("", "UTF-8") + "\r\n");
            } else {
                ds.writeBytes("--" + BOUNDARY + "\r\n");
                ds.writeBytes("Content-Disposition: form-data; name=\"leader_id\""
                        + "\r\n");
                ds.writeBytes("\r\n"
                        + URLEncoder.encode("" + userList.get(positions).getKey(),
                        "UTF-8") + "\r\n");

            }
            // 请假类型
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"leave_type\""
                    + "\r\n");
            // The value is leavelist's key at leave_type_position, so leavelist must hold at least
            // that many entries here.
            ds.writeBytes("\r\n"
                    + URLEncoder.encode("" + leavelist.get(leave_type_position).getKey(),
                    "UTF-8") + "\r\n");
            // 传送请假天数
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"leave_days\""
                    + "\r\n");
            // leave_days is whatever the duration field shows, whether from the server calculation
            // or typed by the user.
            ds.writeBytes("\r\n" + URLEncoder.encode("" + leave_days, "UTF-8") + "\r\n");
            // 收信人
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"to_id\""
                    + "\r\n");
            ds.writeBytes("\r\n" + URLEncoder.encode("" + to_id, "UTF-8") + "\r\n");
            // 需要上传的文件
            for (int i = 0; i < allAttachList.size(); i++) {
                String filePath = allAttachList.get(i);
                File file = new File(filePath);
                // A missing file ends the upload before the closing boundary and returns the empty
                // string. The toast is posted through showInMainThread because this code runs in
                // the background.
                if (!file.exists()) {
                    ToastUtils.showInMainThread(this, getString(R.string.not_find_file) + ": " + file.getName());
                    return data;
                }
                ds.writeBytes("--" + BOUNDARY + "\r\n");
                // The filename is the text after the last "/", URL-encoded for the same byte
                // reason as the text values; no Content-Type header is written for file parts.
                ds.writeBytes("Content-Disposition: form-data; name=\"AttendLeave[attachment][" + i + "]\";" + "filename=" + "\""
                        + URLEncoder.encode("" + filePath.substring(filePath.lastIndexOf("/") + 1), "UTF-8") + "\"" + "\r\n");
                System.out.println("-====" + URLEncoder.encode("" + filePath.substring(filePath.lastIndexOf("/") + 1), "UTF-8") + "\"");
                ds.writeBytes("\r\n");
                FileInputStream fStream = new FileInputStream(file);
                /*
                 * 设置每次写入8192bytes
                  */
                int bufferSize = 8192;
                // Copies the file in 8192-byte chunks, writing only the number of bytes actually
                // read on each pass.
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                // 从文件读取数据至缓冲区
                while ((length = fStream.read(buffer)) != -1) {
                    // 将资料写入DataOutputStream中
                    ds.write(buffer, 0, length);
                }
                fStream.close();
                ds.writeBytes("\r\n");
            }

            ds.writeBytes("--" + BOUNDARY + "--" + "\r\n"); // 结束分隔符
            ds.flush();
            ds.close();
            // 取得返回的输入流
            InputStream is = con.getInputStream();
            InputStreamReader inreader = new InputStreamReader(is);
            BufferedReader buffer1 = new BufferedReader(inreader);
            StringBuilder sb = new StringBuilder();
            String s = null;
            while ((s = buffer1.readLine()) != null) {

                sb.append(s);
            }
            data = sb.toString();
            ds.close();
            is.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }


    /**
     * Performs the same multipart upload for an out request, with fields out_time1, out_time2,
     * reason, leader_id, place and to_id, and attachments as AttendOut[attachment][i]. It returns
     * the response body, or an empty string on failure or when an attachment file is missing.
     */
    private String uploadFile(String url) {
        String data = "";
        String out_time1 = start_time.getText().toString();
        String out_time2 = end_time.getText().toString();
        String place = addr_et.getText().toString();
        String reason_news = reason.getText().toString();
        String to_id = "";

        for (int i = 0; i < choosedhuman.size(); i++) {
            to_id += choosedhuman.get(i).get("user_uid");
            if (i < choosedhuman.size() - 1) {
                to_id += ",";
            }
        }
        try {
            String BOUNDARY = "---------------------------11538186919912"; // 分隔字符串
            URL urlObj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) urlObj
                    .openConnection();
            con.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
            /**
             * 设置关键值
             */
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false); // 不使用缓存
            con.setReadTimeout(100000);
            con.setConnectTimeout(100000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + BOUNDARY);
            DataOutputStream ds = new DataOutputStream(
                    con.getOutputStream());
            /**
             * 以下添加参数
             */
            // 开始时间
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"out_time1\""
                    + "\r\n");
            ds.writeBytes("\r\n" + URLEncoder.encode("" + out_time1, "UTF-8")
                    + "\r\n");
            // 结束时间
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"out_time2\""
                    + "\r\n");
            ds.writeBytes("\r\n" + URLEncoder.encode("" + out_time2, "UTF-8")
                    + "\r\n");
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"reason\""
                    + "\r\n");
            ds.writeBytes("\r\n"
                    + URLEncoder.encode("" + reason_news, "UTF-8") + "\r\n");
            // Same approver rule as the leave upload: leader_id is empty when show_shenpi is "no",
            // and the selected approver's key otherwise.
            if ("no".equals(show_shenpi)) {
                ds.writeBytes("--" + BOUNDARY + "\r\n");
                ds.writeBytes("Content-Disposition: form-data; name=\"leader_id\""
                        + "\r\n");
                ds.writeBytes("\r\n" + URLEncoder.encode("", "UTF-8") + "\r\n");
            } else {
                ds.writeBytes("--" + BOUNDARY + "\r\n");
                ds.writeBytes("Content-Disposition: form-data; name=\"leader_id\""
                        + "\r\n");
                ds.writeBytes("\r\n"
                        + URLEncoder.encode("" + userList.get(positions).getKey(),
                        "UTF-8") + "\r\n");

            }
            // 外出地点
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"place\""
                    + "\r\n");
            // place is the address box text, which isVerify has already required to be non-empty.
            ds.writeBytes("\r\n" + URLEncoder.encode("" + place, "UTF-8")
                    + "\r\n");
            // 收信人
            ds.writeBytes("--" + BOUNDARY + "\r\n");
            ds.writeBytes("Content-Disposition: form-data; name=\"to_id\""
                    + "\r\n");
            ds.writeBytes("\r\n" + URLEncoder.encode("" + to_id, "UTF-8") + "\r\n");
            // 需要上传的文件
            for (int i = 0; i < allAttachList.size(); i++) {
                String filePath = allAttachList.get(i);
                File file = new File(filePath);
                // A missing attachment ends the upload with an empty result, as in the leave
                // upload.
                if (!file.exists()) {
                    ToastUtils.showInMainThread(this, getString(R.string.not_find_file) + ": " + file.getName());
                    return data;
                }
                ds.writeBytes("--" + BOUNDARY + "\r\n");
                ds.writeBytes("Content-Disposition: form-data; name=\"AttendOut[attachment][" + i + "]\";" + "filename=" + "\""
                        + URLEncoder.encode("" + filePath.substring(filePath.lastIndexOf("/") + 1), "UTF-8") + "\"" + "\r\n");
                System.out.println("-====" + URLEncoder.encode("" + filePath.substring(filePath.lastIndexOf("/") + 1), "UTF-8") + "\"");
                ds.writeBytes("\r\n");
                FileInputStream fStream = new FileInputStream(file);
                /*
                 * 设置每次写入8192bytes
                 */
                int bufferSize = 8192;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                // 从文件读取数据至缓冲区
                while ((length = fStream.read(buffer)) != -1) {
                    // 将资料写入DataOutputStream中
                    ds.write(buffer, 0, length);
                }
                fStream.close();
                ds.writeBytes("\r\n");
            }

            ds.writeBytes("--" + BOUNDARY + "--" + "\r\n"); // 结束分隔符
            ds.flush();
            ds.close();
            // 取得返回的输入流
            InputStream is = con.getInputStream();
            InputStreamReader inreader = new InputStreamReader(is);
            BufferedReader buffer1 = new BufferedReader(inreader);
            StringBuilder sb = new StringBuilder();
            String s = null;
            while ((s = buffer1.readLine()) != null) {

                sb.append(s);
            }
            data = sb.toString();
            ds.close();
            is.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * Runs the submission in three steps: validation and the progress dialog on the main thread,
     * the upload in the background, and result handling back on the main thread.
     */
    class SubmitTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here, before the background work is queued, keeps the upload from
            // running. Completion then goes to onCancelled rather than onPostExecute, so the
            // dialog is never shown.
            if (isVerify()) {
                mpDialog.onStart();
                mpDialog.show();
            } else {
                cancel(true);
            }

        }

        @Override
        protected String doInBackground(Void... arg0) {

            String back = "";
            // Both branches post to OaUrl plus weburl; only the field layout differs between the
            // two request types.
            if (type.equals("外出")) {
                back = uploadFile(OaUrl + weburl);
            } else {
                back = uploadFile1(OaUrl + weburl);
            }

            return back;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            try {
                // An empty or non-JSON body, as after a failed upload or a missing file, throws
                // here and is only printed, leaving the form open.
                JSONObject jsonObject = new JSONObject(result);
                // Any value of code other than "FALSE" counts as success. get returns the raw
                // value, so only a string "FALSE" matches.
                if (!jsonObject.get("code").equals("FALSE")) {
                    // Clears the shared photo-picker state so the next form starts without the
                    // previous photos.
                    Bimp.drr.clear();
                    Bimp.max = 0;
                    Bimp.bmp.clear();
                    Bimp.max = 0;

                    if (!type.equals("外出")) {// 请假提交成功,跳转到请假详情界面
                        String flow_id = jsonObject.getString("flow_id");
                        String detail_url = jsonObject.getString("detail_url");
                        // For leave, flow_id "0" opens no detail screen and shows the server's
                        // tips instead; the activity finishes in both cases.
                        if (!flow_id.equals("0")) {
                            Intent intent = new Intent(NewOutActivity.this,
                                    work_flowview2.class);
                            intent.putExtra("q_id", flow_id);
                            intent.putExtra(
                                    "detail_url",
                                    OaUrl + detail_url);
                            startActivity(intent);
                        } else {
                            Toast.makeText(NewOutActivity.this,
                                    jsonObject.getString("tips"),
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    finish();
                } else {
                    Toast.makeText(NewOutActivity.this,
                            jsonObject.getString("tips"),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the form and checks the fields in a fixed order, toasting only the first problem
     * found. Out requests need start, end, place and reason; leave requests need a type, start,
     * end and reason. If show_shenpi is "no", no approver is needed; otherwise aprovel_persons
     * must be set and differ from the initial label text. It also refreshes start_times, end_times
     * and addrs.
     */
    private boolean isVerify() {
        start_times = start_time.getText().toString();
        end_times = end_time.getText().toString();
        addrs = addr_et.getText().toString();
        String reason_news = reason.getText().toString();
        if (type.equals("外出")) {
            if (TextUtils.isEmpty(start_times)) {
                Toast.makeText(NewOutActivity.this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(end_times)) {
                Toast.makeText(NewOutActivity.this, "请选择结束日期", Toast.LENGTH_SHORT).show();
                return false;
            } else if (addrs.equals("")) {
                Toast.makeText(NewOutActivity.this, "外出地点不能为空", Toast.LENGTH_SHORT)
                        .show();
                return false;

            } else if (TextUtils.isEmpty(reason_news)) {
                Toast.makeText(NewOutActivity.this, "请填写外出原因", Toast.LENGTH_SHORT).show();
                return false;
            } else if ("no".equals(show_shenpi)) {
                return true;
            } else {
                // Matching the initial label text treats an untouched approver field as no choice.
                if (aprovel_persons == null
                        || aprovel_persons.equals("点击选择审批人")) {
                    Toast.makeText(NewOutActivity.this, "请选择审批人员",
                            Toast.LENGTH_SHORT).show();

                    return false;
                }
            }
        } else {
            if (leave_types == null || leave_types.equals("")) {
                Toast.makeText(NewOutActivity.this, "请您选择请假类型",
                        Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(start_times)) {
                Toast.makeText(NewOutActivity.this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(end_times)) {
                Toast.makeText(NewOutActivity.this, "请选择结束日期", Toast.LENGTH_SHORT).show();
                return false;
            } else if (TextUtils.isEmpty(reason_news)) {
                Toast.makeText(NewOutActivity.this, "请填写请假原因", Toast.LENGTH_SHORT).show();
                return false;
            } else if ("no".equals(show_shenpi)) {
                return true;
            } else {
                if (aprovel_persons == null
                        || aprovel_persons.equals("点击选择审批人")) {
                    Toast.makeText(NewOutActivity.this, "请选择审批人员",
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }
        }
        return true;

    }


    /**
     * 拍照
     */
    View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the popup first, then starts the camera or the gallery picker. The camera
            // writes to TakePhotoUtils.SDPATH plus the returned name, and that full path is kept
            // in path for the TAKE_PHOTO result.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    strFilename = TakePhotoUtils.doTakePhoto1(NewOutActivity.this, TAKE_PHOTO);
                    path = TakePhotoUtils.SDPATH + strFilename;
                    break;
                case R.id.btn_pick_photo:
                    Intent intent1 = new Intent(NewOutActivity.this, TestPicActivity.class);
                    startActivityForResult(intent1, 0);
                    break;
            }
        }

    };
    /**
     * Loads the approver data while the progress dialog is shown, then parses it by request type
     * and shows the CC row unless show_shenpi is "no". Parsing happens in onPostExecute, so list
     * and view updates stay on the UI thread.
     */
    private class GetUerTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mpDialog.onStart();
            mpDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return httprequest.putRequest(OaUrl + approve_url,
                    Psession);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Test", result);
            mpDialog.dismiss();
            if (type.equals("外出")) {

                toUserJson(result);
            } else {  //请假
                toUserJson1(result);

            }
            // show_shenpi is set by the parse just above, so this check must come after it.
            if ("no".equals(show_shenpi)) {
                add_receiver_rl.setVisibility(View.GONE);

            } else {
                add_receiver_rl.setVisibility(View.VISIBLE);
            }
        }
    }


    //拦截返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the attachment action sheet if it is showing; only otherwise does the
        // default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && alertView != null && alertView.isShowing()) {
            alertView.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 开始时间与结束时间计算时长
     */
    private void setLeaveTime() {
        // Estimates the duration locally from startTime and endTime using the chosen type's unit.
        // Whole days and leftover hours come from the millisecond difference, with minutes
        // dropped. For "day", a leftover over 12 hours rounds up a day, 1–12 hours adds ".5", and
        // 0 shows whole days: 2 days 5 hours gives "2.5", and 2 days 13 hours gives "3". Other
        // units show total hours, e.g. "53" for 2 days 5 hours.
        if (startTime != null && endTime != null && leaveUnit.size() != 0) {
            String unit = leaveUnit.get(leave_type_position);
            long diff = endTime.getTime() - startTime.getTime();
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            if (unit.equals("day")) {
                // hours is already below 24, so remainder always equals hours.
                long remainder = hours % 24;
                if (remainder > 12) {
                    days = days + 1;
                    leave_days_et.setText(days + "");
                }
                if (remainder > 0 && remainder <= 12) {
                    leave_days_et.setText(days + ".5");
                }
                if (remainder == 0) {
                    leave_days_et.setText(days + "");
                }
                leave_days_et2.setText("天");
            } else {
                leave_days_et.setText((hours + days * 24) + "");
                leave_days_et2.setText("小时");
            }
        }
    }

    /**
     * Set between onBefore and onAfter of a duration request; callers cancel requestCalTimeCall
     * only while this is true.
     */
    private boolean isRequestingCalTime = false;
    private RequestCall requestCalTimeCall;

    /**
     * 根据开始时间、结束时间以及请假类型计算时长
     */
    private void requestCalculationTime() {
        // Sends the displayed start and end text, with the key of the selected leave type, to a
        // fixed endpoint under OaUrl along with the session cookie.
        String start_time = this.start_time.getText().toString();
        String end_time = this.end_time.getText().toString();
        String leaveType = leavelist.get(leave_type_position).getKey();
        requestCalTimeCall = OkHttpUtils.post()
                .url(OaUrl + "/mobile/attendance/getleaveday")
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("leave_date1", start_time)
                .addParams("leave_date2", end_time)
                .addParams("leave_type", leaveType)
                .build();
        requestCalTimeCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                isRequestingCalTime = true;
                // Clearing the duration fields when a request starts means an old value never sits
                // beside new inputs.
                leave_days_et.setText("");
                leave_days_et2.setText("");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Failures are only logged, and the duration fields stay empty.
                Log.e(TAG, e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only a string code "200" fills the fields, using the server's number and
                    // unit label.
                    if ("200".equals(jObj.getString("code"))) {
                        String unit = jObj.getString("unit");
                        String data = jObj.getString("data");
                        leave_days_et.setText(data);
                        leave_days_et2.setText(unit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Reset in onAfter so the flag clears after both success and error.
                isRequestingCalTime = false;
            }
        });
    }
}
