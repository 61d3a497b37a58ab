/*
 * Builds and submits one of two request forms to the server at OaUrl, chosen by the "type" intent
 * extra, with optional attachments and CC recipients. onCreate reads the base URL and session
 * cookie from the "login" preferences. initView then picks the submit and approver endpoints for
 * the type and starts GetUerTask, which fills userList, and leavelist on the non-外出 branch, from
 * the server reply. Attachment paths collect in allAttachList ahead of a trailing add-button
 * entry, and CC recipients in choosedhuman come back from Tree_Structure_Activity. On submit,
 * SubmitTask validates on the UI thread, posts a multipart body in the background through
 * uploadFile or uploadFile1, and then reads the JSON reply to either finish the screen or show the
 * server's tips.
 */
package com.td.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.td.ui.adapter.FileSelectorAdapter;
import com.td.ui.widget.DateSheet;
import com.td.ui.widget.HomeGridView;
import com.td.ui.widget.PickDialog;
import com.td.ui.widget.PickDialogListener;
import com.td.ui.widget.PopWindow;
import com.td.ui.widget.adapter.GridAdapter;
import com.td.utils.InputMethodManagerUtils;
import com.td.utils.MyFileUtils;
import com.td.utils.MyGridView;
import com.td.utils.ToastUtils;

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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind both forms; the type string titles the screen and decides which fields are
 * validated, which endpoints are used and which upload method builds the body.
 */
public class DaoXiuRegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for Tree_Structure_Activity; its result replaces choosedhuman and redraws the
     * recipient rows.
     */
    private static final int ADD_RECEIVER_CODE = 2;
    /**
     * Request code passed to TakePhotoUtils.doTakePhoto1 from the picture popup; its result
     * appends path to Bimp.drr.
     */
    public static final int TAKE_PHOTO = 1002;

    private TextView title;
    private TextView start_time;
    private TextView end_time;
    private TextView approvel_person;
    private Button submit;
    private EditText addr_et;
    /**
     * start_times, end_times and addrs hold the last values read from the views by isVerify
     * (uploadFile1 rereads the dates itself).
     */
    private String start_times;
    private String end_times;
    private String addrs;
    private EditText reason;
    private TextView leave_type;
    /**
     * Filled only on the non-外出 branch from the reply's "type" array; leave_type_position indexes
     * into it when the body is built.
     */
    private ArrayList<DataInfo> leavelist;
    private String leave_types;
    private SharedPreferences Shared;
    private String Psession;
    private String OaUrl;
    private static String phpsessidName;
    private HttpRequest httprequest;
    private RelativeLayout out_addr_rl;
    private String weburl;
    private String approve_url;
    /**
     * Approvers parsed by GetUerTask; positions indexes into it for the leader_id field.
     */
    private ArrayList<DataInfo> userList;
    private String type;
    /**
     * Defaults to 0, but isVerify refuses to submit until an approver is picked, and that same
     * pick sets positions.
     */
    private int positions = 0;
    private int leave_type_position;
    /**
     * Stays null until an approver is picked in onClick; isVerify treats null as not chosen.
     */
    private String aprovel_persons;
    private LinearLayout receivelayout1, receivelayout2, receivelayout3;
    /**
     * CC recipients; each map is read for "user_name" when drawing chips and for "user_uid" when
     * building to_id.
     */
    ArrayList<Map<String, Object>> choosedhuman = new ArrayList<Map<String, Object>>();
    private HomeGridView noScrollgridview;
    private GridAdapter adapter;
    private PopWindow menuWindow;
    public String strFilename;

    /**
     * Full path of the camera capture, set before the camera starts so the TAKE_PHOTO result can
     * add it.
     */
    private String path;

    private AlertView alertView;

    /**
     * Hex background colour for the SD-card file picker, picked from the current theme in
     * onCreate.
     */
    private String filePickerBgColor;

    /**
     * Invariant: the last element is always the add-button icon resource id as a string, and real
     * file paths come before it, so the uploads and the add-cell check both rely on size() - 1.
     */
    private ArrayList<String> allAttachList = new ArrayList<>();

    /**
     * Target file of the most recent camera request from the attachment sheet; checked when the
     * take-photo result comes back.
     */
    private File photoFile;

    /**
     * Order matters here: the adapter must exist before initView calls adapter.update(), the lists
     * before GetUerTask can post into them, and InitProgress before initView because the task's
     * onPreExecute shows mpDialog.
     */
    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daoxiu_register);
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        phpsessidName = getString(R.string.sessid_name);
        Psession = Shared.getString("Psession", "");
        adapter = new GridAdapter(this);
        type = getIntent().getStringExtra("type");
        httprequest = new HttpRequest();

        userList = new ArrayList<DataInfo>();
        leavelist = new ArrayList<DataInfo>();
        InitProgress();
        initView();
        // Set only after initView, because that is where noScrollgridview is looked up.
        noScrollgridview.setAdapter(adapter);
        // Maps the red and black themes to their colours; any other theme id falls back to the
        // third colour.
        int themeId = PreferenceHelper.getTheme(getApplicationContext());
        if (themeId == R.style.AppTheme_Red) {
            filePickerBgColor = "#CA0000";
        } else if (themeId == R.style.AppTheme_Black) {
            filePickerBgColor = "#02162B";
        } else {
            filePickerBgColor = "#1288C0";
        }
        // Seeds the trailing add-button entry that every attachment result keeps at the end of the
        // list.
        allAttachList.add(String.valueOf(R.mipmap.icon_addpic_unfocused));
        fileSelectorAdapter = new FileSelectorAdapter(context, allAttachList);
        attachGridView.setAdapter(fileSelectorAdapter);
        attachGridView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Spinner dialog shared by GetUerTask and SubmitTask; touching outside does not close it, so
     * only the tasks dismiss it.
     */
    private void InitProgress() {
        String msgString = getString(R.string.loading_please_wait);
        mpDialog = new ProgressDialog(this);
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(msgString);
        mpDialog.setIndeterminate(false);
    }

    private MyGridView attachGridView;
    private FileSelectorAdapter fileSelectorAdapter;

    /**
     * Binds the views, wires the picture grid, chooses endpoints by type and starts the approver
     * load before the click listeners are attached.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void initView() {
        title = (TextView) findViewById(R.id.TextView04);
        title.setText(type);
        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        submit = (Button) findViewById(R.id.submit);
        addr_et = (EditText) findViewById(R.id.addr_et);
        reason = (EditText) findViewById(R.id.reason);
        leave_type = (TextView) findViewById(R.id.leave_type);
        approvel_person = (TextView) findViewById(R.id.approvel_person);
        out_addr_rl = (RelativeLayout) findViewById(R.id.out_addr_rl);
        receivelayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        receivelayout2 = (LinearLayout) findViewById(R.id.linearLayout4);
        receivelayout3 = (LinearLayout) findViewById(R.id.linearLayout5);
        noScrollgridview = (HomeGridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        attachGridView = (MyGridView) findViewById(R.id.attach_gridview);
        adapter.update();
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DaoXiuRegisterActivity.this.adapter.setAdapter(adapter);
                InputMethodManagerUtils.hideSoftInputFromWindow(DaoXiuRegisterActivity.this);
                // The cell at index Bimp.bmp.size() is one past the last picture, so it acts as
                // the add cell; with two pictures, position 2 opens the popup and positions 0 or 1
                // open PhotoActivity at that index.
                if (position == Bimp.bmp.size()) {
                    menuWindow = new PopWindow(DaoXiuRegisterActivity.this, itemsOnClick,getString(R.string.takephoto),getString(R.string.gallery));
                    menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Intent intent = new Intent(DaoXiuRegisterActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        // type comes straight from the intent extra, so a missing extra makes this call throw
        // NullPointerException.
        if (type.equals("外出")) {
            weburl = getResources().getString(R.string.new_out_url);
            approve_url = getResources()
                    .getString(R.string.get_approve_out_url);
        } else {
            // The non-外出 branch hides the address row, shows the leave-type picker and uses the
            // leave endpoints.
            out_addr_rl.setVisibility(View.GONE);
            weburl = getResources().getString(R.string.new_leave_url);
            leave_type.setVisibility(View.VISIBLE);
            approve_url = getResources().getString(
                    R.string.get_approvel_leave_url);
        }
        // The load runs asynchronously, so the pickers can open on empty lists until onPostExecute
        // has parsed the reply.
        GetUerTask task1 = new GetUerTask();
        task1.execute();
        leave_type.setOnClickListener(this);
        start_time.setOnClickListener(this);
        end_time.setOnClickListener(this);
        approvel_person.setOnClickListener(this);
        submit.setOnClickListener(this);

    }

    /**
     * Parses a top-level JSON array of {id, name} objects into userList, id as key and name as
     * value; a malformed entry stops the loop, and entries added before it are kept.
     */
    private void toUserJson(String strjson) {

        try {
            JSONArray jsonarray = new JSONArray(strjson);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                DataInfo u = new DataInfo();
                u.setKey(jsonobject.getString("id"));
                u.setValue(jsonobject.getString("name"));
                userList.add(u);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses an object holding a "user" array into userList and a "type" array into leavelist; if
     * "type" is missing, the users already added stay and leavelist stays empty.
     */
    private void toUserJson1(String strjson) {

        try {
            JSONObject jsonobject1 = new JSONObject(strjson);
            JSONArray jsonarray = jsonobject1.getJSONArray("user");
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                DataInfo u = new DataInfo();
                u.setKey(jsonobject.getString("id"));
                u.setValue(jsonobject.getString("name"));
                userList.add(u);

            }
            JSONArray jsonarray2 = jsonobject1.getJSONArray("type");
            for (int i = 0; i < jsonarray2.length(); i++) {
                JSONObject jsonobject = jsonarray2.getJSONObject(i);
                DataInfo u = new DataInfo();
                u.setKey(jsonobject.getString("id"));
                u.setValue(jsonobject.getString("name"));
                leavelist.add(u);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each file-picker branch removes the trailing add entry, appends the new paths and re-adds
     * the entry so it stays last; for example [a, +] with files [b, c] becomes [a, b, c, +].
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MyConstans.SDCARD_REQUEST: {
                if (resultCode == RESULT_OK) {
                    // Constant.RESULT_INFO is the result key of the lfilepicker library used for
                    // SD-card selection.
                    List<String> files = data.getStringArrayListExtra(Constant.RESULT_INFO);
                    if (null != files && files.size() > 0) {
                        String removeItem = allAttachList.remove(allAttachList.size() - 1);
                        allAttachList.addAll(files);
                        allAttachList.add(removeItem);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case MyConstans.LOCAL_REQUESTCODE: {
                if (resultCode == RESULT_OK) {
                    List<String> files = data.getStringArrayListExtra("files");
                    if (null != files && files.size() > 0) {
                        String removeItem = allAttachList.remove(allAttachList.size() - 1);
                        allAttachList.addAll(files);
                        allAttachList.add(removeItem);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case MyConstans.ABLUM_REQUESTCODE: {
                if (resultCode == RESULT_OK) {
                    List<String> files = data.getStringArrayListExtra("select_result");
                    if (null != files && files.size() > 0) {
                        String removeItem = allAttachList.remove(allAttachList.size() - 1);
                        allAttachList.addAll(files);
                        allAttachList.add(removeItem);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case MyConstans.TAKE_PHOTO_REQUESTCODE: {//拍照
                if (resultCode == RESULT_OK) {
                    // Only an existing, non-empty capture file is accepted; otherwise the album
                    // error toast is shown and the list is unchanged.
                    if (null != photoFile && photoFile.exists() && photoFile.length() >= 1) {
                        String removeItem = allAttachList.remove(allAttachList.size() - 1);
                        allAttachList.add(photoFile.getAbsolutePath());
                        allAttachList.add(removeItem);
                        fileSelectorAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(context, getString(R.string.get_album_pic_error));
                    }
                }
                break;
            }
            case ADD_RECEIVER_CODE: {
                // data is null when the picker returns without a result, and the current
                // recipients are then kept; otherwise the list is replaced by a shallow clone of
                // the returned list.
                if (data != null) {
                    choosedhuman = (ArrayList<Map<String, Object>>) ((ArrayList<Map<String, Object>>) data
                            .getSerializableExtra("mChoosedItems")).clone();
                    initreceiver();
                }
                break;
            }
            case TAKE_PHOTO:
                // Caps Bimp.drr at the count stored in the max_photo_choosed string resource,
                // which must parse as an int or this branch throws NumberFormatException.
                if (Bimp.drr.size() < Integer.parseInt(getString(R.string.max_photo_choosed))) {
                    Bimp.drr.add(path);
                    adapter.notifyDataSetChanged();
                }

                break;
            default:

                break;
        }


    }

    /**
     * Rebuilds all recipient rows from choosedhuman: indices 0 to 5 go to the first row, 6 to 11
     * to the second, and index 12 adds a single ellipsis to the third row and stops; with 14
     * recipients that gives 6 chips, 6 chips and one ellipsis.
     */
    public void initreceiver() {
        receivelayout1.removeAllViews();
        receivelayout2.removeAllViews();
        receivelayout3.removeAllViews();
        // One params object is shared by every view added here, giving each chip 5 px margins
        // left, right and top.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        for (int i = 0; i < choosedhuman.size(); i++) {
            if (i < 6) {
                String username = (String) choosedhuman.get(i).get("user_name");
                Button tx_user = new Button(this);
                // The tag is the chip's index in choosedhuman at build time; removereceiver reads
                // it back.
                tx_user.setTag(i);
                tx_user.setText(username);
                tx_user.setTextColor(android.graphics.Color.WHITE);
                tx_user.setBackgroundResource(R.drawable.btn_back);
                tx_user.setPadding(4, 5, 4, 5);
                receivelayout1.addView(tx_user, lp);

                tx_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removereceiver(v);
                    }
                });
            }
            if (i >= 6 && i < 12) {
                String username = (String) choosedhuman.get(i).get("user_name");
                Button tx_user = new Button(this);
                tx_user.setTag(i);
                tx_user.setText(username);
                tx_user.setTextColor(android.graphics.Color.WHITE);
                tx_user.setBackgroundResource(R.drawable.btn_back);
                tx_user.setPadding(4, 5, 4, 5);
                receivelayout2.addView(tx_user, lp);
                tx_user.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removereceiver(v);
                    }
                });
            }
            if (i > 11) {
                TextView tx = new TextView(this);
                tx.setTextSize(14);
                tx.setTextColor(android.graphics.Color.rgb(38, 38, 38));
                tx.setText("······");
                receivelayout3.addView(tx, lp);
                break;
            }
        }
    }

    /**
     * Asks for confirmation before removing a CC chip; on confirm it removes the recipient at the
     * chip's tag and rebuilds every row, so the remaining chips get fresh tags that match their
     * new indices.
     */
    public void removereceiver(final View view) {

        String text = getString(R.string.delete_the_CC);
        String title = getString(R.string.prompt);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The tag is unboxed to a primitive int, so List.remove(int) removes by
                        // index rather than by object equality.
                        int i = (Integer) view.getTag();
                        choosedhuman.remove(i);
                        receivelayout1.removeView(view);
                        initreceiver();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Sends the current selection under "choosed" plus request 1 to the tree picker; the new list
     * comes back under ADD_RECEIVER_CODE as "mChoosedItems".
     */
    public void AddReceiver(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("choosed", choosedhuman);
        intent.putExtras(bundle);
        intent.putExtra("request", 1);
        intent.setClass(this, Tree_Structure_Activity.class);
        startActivityForResult(intent, ADD_RECEIVER_CODE);
    }

    /**
     * Closes the form without submitting; it takes a View to match a click handler signature.
     */
    public void OnBackToList(View v) {
        finish();
    }

    /**
     * Refreshes the picture grid each time the activity restarts after being stopped, before the
     * superclass runs.
     */
    @Override
    protected void onRestart() {
        adapter.update();

        super.onRestart();
    }

    /**
     * Dispatches clicks from the two date fields, the leave-type and approver pickers and the
     * submit button.
     */
    @Override
    public void onClick(View v) {
    switch (v.getId()) {
    case R.id.start_time:
    DateSheet.buttonClick(start_time,this,start_time);
    break;
    case R.id.end_time:
    DateSheet.buttonClick(start_time,this,end_time);
    break;
    case R.id.leave_type:
    // Lists leavelist; a tap stores the index for the leave_type field and the name that isVerify
    // checks.
    PickDialog pickDialog =new PickDialog(this,"请选择请假类型",new PickDialogListener() {
    @Override
    public void onRightBtnClick() {
    }
    @Override
    public void onListItemLongClick(int position, String value) {
    }
    @Override
    public void onListItemClick(int position, String value) {
    // 处理Item点击事件
    leave_type_position=position;
    // leave_types becomes non-empty here, which is the condition isVerify tests on the non-外出
    // branch.
    leave_types = leavelist.get(position).getValue();
    leave_type.setText(leavelist.get(position).getValue());
    }
    @Override
    public void onLeftBtnClick() {
    }
    @Override
    public void onCancel() {
    }
    });
    pickDialog.show();//显示
    pickDialog.initListViewData(leavelist);
    break;
    case R.id.approvel_person:
    // Lists userList; a tap stores positions for leader_id and sets aprovel_persons, which unlocks
    // isVerify.
    PickDialog pickDialog1 =new PickDialog(this,"请选择审核人员",new PickDialogListener() {
    @Override
    public void onRightBtnClick() {
    }
    @Override
    public void onListItemLongClick(int position, String value) {
    }
    @Override
    public void onListItemClick(int position, String value) {
    // 处理Item点击事件
    positions=position;
    aprovel_persons = userList.get(position).getValue();
    approvel_person.setText(userList.get(position).getValue());
    approvel_person.setBackgroundResource(R.drawable.btn_back);
    }
    @Override
    public void onLeftBtnClick() {
    }
    @Override
    public void onCancel() {
    }
    });
    pickDialog1.show();//显示
    pickDialog1.initListViewData(userList);

    break;
    case R.id.submit:
    // A new task is created on every click because an AsyncTask instance can be executed only
    // once.
    new SubmitTask().execute();
    break;
    default:
    break;
    }
    }

    /**
     * Loads the approver list, and on the non-外出 branch the leave types too, with the progress
     * dialog shown during the request.
     */
    private class GetUerTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mpDialog.onStart();
            mpDialog.show();
        }

        /**
         * Runs off the UI thread; the endpoint is OaUrl plus the approve_url chosen in initView,
         * sent with the stored session.
         */
        @Override
        protected String doInBackground(Void... params) {
            String result = httprequest.putRequest(
                    OaUrl + approve_url, Psession);
            return result;
        }

        /**
         * Back on the UI thread, the dialog is dismissed before parsing so a parse failure cannot
         * leave it showing.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            // The 外出 endpoint replies with a bare array, the other endpoint with an object holding
            // the "user" and "type" arrays.
            if (type.equals("外出"))
                toUserJson(result);
            else
                toUserJson1(result);
        }
    }

    /**
     * Builds the non-外出 multipart body: leave_date1, leave_date2, reason, leader_id, leave_type,
     * to_id, then one AttendLeave[attachment][i] part per file; returns the reply with line breaks
     * removed, or "" on any failure.
     */
    private String uploadFile1(String actionUrl) {
        String reslut = "";
        start_times = start_time.getText().toString();
        end_times = end_time.getText().toString();
        String reason_str = reason.getText().toString();
        // to_id is the comma-joined user_uid values, so uids u1, u2, u3 give "u1,u2,u3" and no
        // recipients give "".
        String tos = "";
        for (int i = 0; i < choosedhuman.size(); i++) {
            tos += choosedhuman.get(i).get("user_uid");
            if (i < (choosedhuman.size() - 1)) {
                tos += ",";
            }
        }
        try {

            // The session travels as a cookie named by the sessid_name resource, the same session
            // GetUerTask sends.
            URL url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置传输参数
            conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
            // 允许输入流
            conn.setDoInput(true);
            // 允许输出流
            conn.setDoOutput(true);
            // 不允许使用缓存
            conn.setUseCaches(false);
            // 设置请求方式
            conn.setReadTimeout(100000);
            conn.setConnectTimeout(100000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");

            // Every part below opens with "--" plus this boundary and CRLF, then a
            // Content-Disposition header, a blank line, the value and a CRLF; the body ends with
            // the boundary followed by "--".
            conn.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + "---------------------------11538186919912");

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"leave_date1\""
                    + "\r\n");
            // Text values are URL-encoded as UTF-8 first, so the server gets percent-escaped text
            // (a space becomes "+"); writeBytes keeps only the low byte of each char, and the
            // encoded text is pure ASCII.
            os.writeBytes("\r\n" + URLEncoder.encode("" + start_times, "UTF-8")
                    + "\r\n");

            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"leave_date2\""
                    + "\r\n");
            os.writeBytes("\r\n" + URLEncoder.encode("" + end_times, "UTF-8")
                    + "\r\n");

            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"reason\""
                    + "\r\n");
            os.writeBytes("\r\n" + URLEncoder.encode("" + reason_str, "UTF-8")
                    + "\r\n");

            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"leader_id\""
                    + "\r\n");
            // Indexes userList with positions; an empty list throws IndexOutOfBoundsException,
            // which the catch below turns into an empty result.
            os.writeBytes("\r\n"
                    + URLEncoder.encode(""
                    + (userList.get(positions).getKey()), "UTF-8")
                    + "\r\n");

            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"leave_type\""
                    + "\r\n");
            // Indexes leavelist with the picked leave type; an empty leavelist fails the same way
            // as leader_id.
            os.writeBytes("\r\n"
                    + URLEncoder
                    .encode(""
                                    + leavelist
                                    .get(leave_type_position)
                                    .getKey(), "UTF-8")
                    + "\r\n");
            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"to_id\""
                    + "\r\n");

            os.writeBytes("\r\n" + URLEncoder.encode("" + tos, "UTF-8") + "\r\n");

            // Stops one short of the end to skip the trailing add-button entry, so [a.jpg, b.pdf,
            // +] sends parts 0 and 1.
            for (int i = 0; i < allAttachList.size() - 1; i++) {
                String filePath_str = allAttachList.get(i);
                File file = new File(filePath_str);
                // One missing file aborts the whole request: a toast is posted to the main thread
                // and "" is returned before the closing boundary is written.
                if (!file.exists()) {
                    ToastUtils.showInMainThread(this, getString(R.string.not_find_file)+ ": " + file.getName());
                    return "";
                }
                os.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
                // The filename is the path segment after the last "/", URL-encoded, and no
                // per-file Content-Type header is sent.
                os.writeBytes("Content-Disposition: form-data; name=\"AttendLeave[attachment][" + i + "]\";filename="
                        + "\"" + URLEncoder.encode("" + filePath_str.substring(filePath_str.lastIndexOf("/") + 1), "UTF-8") + "\"" + "\r\n");
                System.out.println("-====" + URLEncoder.encode("" + filePath_str.substring(filePath_str.lastIndexOf("/") + 1), "UTF-8") + "\"");
                os.writeBytes("\r\n");

                // Streams the file in 8 KB chunks, so it is never held in memory in full.
                byte[] buffer = new byte[8192]; // 8k

                int count = 0;
                InputStream fileInput = new FileInputStream(file);
                while ((count = fileInput.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
                fileInput.close();
                os.writeBytes("\r\n");
            }

            // Closing boundary; the server reads the request as finished only after this line.
            os.writeBytes("--" + "---------------------------11538186919912" + "--" + "\r\n");
            os.flush();

            os.close();

            // The reply is read only after the request body has been flushed and closed.
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            reslut = sb.toString();
            os.close();
            is.close();
        } catch (Exception e) {
            // Any I/O, JSON-free or index error lands here and leaves reslut as "".
            e.printStackTrace();
        }
        return reslut;
    }

    /**
     * Builds the 外出 multipart body with the same layout as uploadFile1 but with out_time1,
     * out_time2, reason, leader_id, place and to_id, and AttendOut[attachment][i] file parts; it
     * sends no leave type.
     */
    private String uploadFile(String actionUrl) {
        String reslut = "";
        String start_str = start_time.getText().toString();
        String end_str = end_time.getText().toString();
        String addr_str = addr_et.getText().toString();
        String reason_str = reason.getText().toString();

        String tos = "";
        for (int i = 0; i < choosedhuman.size(); i++) {
            tos += choosedhuman.get(i).get("user_uid");
            if (i < (choosedhuman.size() - 1)) {
                tos += ",";
            }
        }

        try {

            // Same cookie, timeout and multipart headers as uploadFile1.
            URL url = new URL(actionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 设置传输参数
            conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
            // 允许输入流
            conn.setDoInput(true);
            // 允许输出流
            conn.setDoOutput(true);
            // 不允许使用缓存
            conn.setUseCaches(false);
            // 设置请求方式
            conn.setReadTimeout(100000);
            conn.setConnectTimeout(100000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + "---------------------------11538186919912");

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"out_time1\""
                    + "\r\n");
            os.writeBytes("\r\n" + URLEncoder.encode("" + start_str, "UTF-8")
                    + "\r\n");

            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"out_time2\""
                    + "\r\n");
            os.writeBytes("\r\n" + URLEncoder.encode("" + end_str, "UTF-8")
                    + "\r\n");

            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"reason\""
                    + "\r\n");
            os.writeBytes("\r\n" + URLEncoder.encode("" + reason_str, "UTF-8")
                    + "\r\n");

            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"leader_id\""
                    + "\r\n");
            os.writeBytes("\r\n"
                    + URLEncoder.encode(""
                    + (userList.get(positions).getKey()), "UTF-8")
                    + "\r\n");

            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"place\""
                    + "\r\n");
            os.writeBytes("\r\n" + URLEncoder.encode("" + addr_str, "UTF-8")
                    + "\r\n");

            os.writeBytes("--" + "---------------------------11538186919912"
                    + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"to_id\""
                    + "\r\n");

            os.writeBytes("\r\n" + URLEncoder.encode("" + tos, "UTF-8") + "\r\n");
            // Same add-entry skip and missing-file abort as in uploadFile1.
            for (int i = 0; i < allAttachList.size() - 1; i++) {
                String filePath_str = allAttachList.get(i);
                File file = new File(filePath_str);
                if (!file.exists()) {
                    ToastUtils.showInMainThread(this, getString(R.string.not_find_file) + ": " + file.getName());
                    return "";
                }
                os.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
                os.writeBytes("Content-Disposition: form-data; name=\"AttendOut[attachment][" + i + "]\";filename="
                        + "\"" + URLEncoder.encode("" + filePath_str.substring(filePath_str.lastIndexOf("/") + 1), "UTF-8") + "\"" + "\r\n");
                System.out.println("-====" + URLEncoder.encode("" + filePath_str.substring(filePath_str.lastIndexOf("/") + 1), "UTF-8") + "\"");
                os.writeBytes("\r\n");

                byte[] buffer = new byte[8192]; // 8k

                int count = 0;
                InputStream fileInput = new FileInputStream(file);
                while ((count = fileInput.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
                fileInput.close();
                os.writeBytes("\r\n");
            }
            os.writeBytes("--" + "---------------------------11538186919912" + "--" + "\r\n");
            os.flush();

            os.close();

            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            reslut = sb.toString();
            os.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reslut;
    }

    /**
     * Runs on the UI thread from SubmitTask.onPreExecute because it reads views and shows toasts;
     * it returns false at the first failed check, so only one message appears at a time.
     */
    private boolean isVerify() {
        start_times = start_time.getText().toString();
        end_times = end_time.getText().toString();
        addrs = addr_et.getText().toString();
        String reason_str = reason.getText().toString();

        if (type.equals("外出")) {
            // A date field still showing its placeholder prompt counts as unset; any other text
            // passes without further checks.
            if (start_times.equals("请选择开始日期")) {
                Toast.makeText(DaoXiuRegisterActivity.this, "请选择开始日期",
                        Toast.LENGTH_SHORT).show();
                return false;
            } else if (end_times.equals("请选择结束日期")) {
                Toast.makeText(DaoXiuRegisterActivity.this, "请选择结束日期",
                        Toast.LENGTH_SHORT).show();
                return false;
            } else if (addrs.equals("")) {
                Toast.makeText(DaoXiuRegisterActivity.this, "外出地点不能为空",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (aprovel_persons == null || aprovel_persons.equals("点击选择审批人")) {
                Toast.makeText(DaoXiuRegisterActivity.this, "请选择审批人员",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // On the non-外出 branch the leave type is checked first and no address is required.
            if (leave_types == null || leave_types.equals("")) {
                Toast.makeText(DaoXiuRegisterActivity.this, "请您选择请假类型",
                        Toast.LENGTH_SHORT).show();
                return false;
            } else if (start_times.equals("请选择开始日期")) {
                Toast.makeText(DaoXiuRegisterActivity.this, "请选择开始日期",
                        Toast.LENGTH_SHORT).show();

                return false;
            } else if (end_times.equals("请选择结束日期")) {
                Toast.makeText(DaoXiuRegisterActivity.this, "请选择结束日期",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (aprovel_persons == null || aprovel_persons.equals("点击选择审批人")) {
                Toast.makeText(DaoXiuRegisterActivity.this, "请选择审批人员",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Validates, uploads and then acts on the server's JSON reply.
     */
    class SubmitTask extends AsyncTask<Void, Void, String> {
        /**
         * If validation fails, cancel(true) is called before the work is queued, so doInBackground
         * and onPostExecute never run and the dialog is never shown.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isVerify()) {
                mpDialog.onStart();
                mpDialog.show();
            }else {
                cancel(true);
            }
        }

        /**
         * Chooses the body builder by type and posts to OaUrl plus the weburl chosen in initView.
         */
        @Override
        protected String doInBackground(Void... params) {
            String result1;
            if (type.equals("外出")) {
                result1 = uploadFile(OaUrl + weburl);
            } else {
                result1 = uploadFile1(OaUrl + weburl);
            }
            return result1;
        }

        /**
         * An empty or non-JSON result throws JSONException, which is only printed, so the form
         * stays open with no message.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            try {
                JSONObject jsonobj = new JSONObject(result);
                // Any "code" value other than the string "FALSE" counts as success; a missing
                // "code" key throws and is caught below.
                if (!jsonobj.get("code").equals("FALSE")) {
                    // Clears the static picture buffers in Bimp so the next form starts with no
                    // pictures.
                    Bimp.drr.clear();
                    Bimp.max = 0;
                    Bimp.bmp.clear();
                    Bimp.max = 0;
                    if (!type.equals("外出")) {
                        String flowId = jsonobj.getString("flow_id");
                        String detail_url = jsonobj.getString("detail_url");
                        // A flow_id of "0" shows the server tips instead of opening
                        // work_flowview2; both cases then finish the activity.
                        if (!flowId.equals("0")) {
                            Intent intent = new Intent(DaoXiuRegisterActivity.this, work_flowview2.class);
                            intent.putExtra("q_id", flowId);
                            intent.putExtra("detail_url", OaUrl + detail_url);
                            startActivity(intent);
                        } else {
                            Toast.makeText(DaoXiuRegisterActivity.this, jsonobj.getString("tips"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    finish();
                } else {
                    Toast.makeText(DaoXiuRegisterActivity.this, jsonobj.getString("tips"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 为弹出窗口实现监听类
     */
    View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Handles the picture popup: the camera option stores the file path for the TAKE_PHOTO
        // result, and the album option opens TestPicActivity.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // doTakePhoto1 returns the file name only, so the full path is built by
                    // prefixing TakePhotoUtils.SDPATH.
                    strFilename = TakePhotoUtils.doTakePhoto1(DaoXiuRegisterActivity.this, TAKE_PHOTO);
                    path = TakePhotoUtils.SDPATH + strFilename;
                    break;
                case R.id.btn_pick_photo:

                    // Request code 0 has no branch of its own in onActivityResult and reaches the
                    // default case.
                    Intent intent1 = new Intent(DaoXiuRegisterActivity.this, TestPicActivity.class);
                    startActivityForResult(intent1, 0);
                default:
                    break;
            }

        }

    };

    /**
     * Only the last cell, the add-button entry, reacts; tapping an attachment does nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == allAttachList.size() - 1) {
                alertView = new AlertView.Builder()
                        .setContext(context)
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle(getString(R.string.choice_operate))
                        .setCancelText(getString(R.string.cancel))
                        .setOthers(getResources().getStringArray(R.array.attach_operate_items))
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int which) {
                                if (which != AlertView.CANCELPOSITION) {
                                    // allAttachList.size() counts the add entry, so this equals 9
                                    // minus the files already chosen; 3 files leave room for 6,
                                    // and 9 files give 0 and show the limit toast.
                                    int canChoosedFileNum = 9 - allAttachList.size() + 1;
                                    if (canChoosedFileNum > 0) {
                                        // which follows the order of the attach_operate_items
                                        // array: 0 camera, 1 album, 2 recent downloads, 3 SD-card
                                        // picker, each limited to canChoosedFileNum files.
                                        if (which == 0) {//拍照
                                            // Keeps the returned file so the take-photo branch of
                                            // onActivityResult can check that it exists and is not
                                            // empty.
                                            photoFile = MyFileUtils.takePhoto(DaoXiuRegisterActivity.this);
                                        } else if (which == 1) {//本地相册
                                            MyFileUtils.gallery(DaoXiuRegisterActivity.this, canChoosedFileNum);
                                        } else if (which == 2) {//最近下载
                                            MyFileUtils.getDownloadLocalFiles(DaoXiuRegisterActivity.this, canChoosedFileNum);
                                        } else if (which == 3) {//文件选择
                                            MyFileUtils.getSDCardFiles(DaoXiuRegisterActivity.this, filePickerBgColor, canChoosedFileNum);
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

    /**
     * Back closes an open attachment sheet and consumes the key; otherwise it falls through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
