/*
 * Collects a missed-clock registration (a reason, a register type, an approver, CC recipients and
 * attachments) and posts it to the server as a multipart form. onCreate reads the server base URL
 * and session from the "login" preferences, and initView starts GetUerTask. That task fills
 * userList, registerTypeList and show_shenpi, which drive the two PickDialogs and the validation.
 * Picker results come back through onActivityResult and are appended to allAttachList or replace
 * choosedhuman. Submit runs SubmitTask: it validates in onPreExecute, builds the body in
 * uploadFile1, and in onPostExecute either opens the workflow view or finishes with RESULT_OK.
 */
package com.td.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.constans.MyConstans;
import com.td.dynamic.selectpictrue.Bimp;
import com.td.dynamic.selectpictrue.TestPicActivity;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PreferenceHelper;
import com.td.lib.TakePhotoUtils;
import com.td.model.DataInfo;
import com.td.ui.adapter.FileSelectorAdapter2;
import com.td.ui.widget.PickDialog;
import com.td.ui.widget.PickDialogListener;
import com.td.ui.widget.PopWindow;
import com.td.ui.widget.adapter.GridAdapter;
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
 * onClick below handles the approver field, the register-type row and the submit button, since
 * initView registers this activity as their click listener.
 */
public class PatchCardActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout receivelayout1, receivelayout2,receivelayout3,reason_hint_ll;
    /**
     * Request code for the workflow view opened after a successful submit; when that screen
     * returns RESULT_OK, this activity passes RESULT_OK on and finishes too.
     */
    private final int JUMP_WORKFLOW2VIEW_REQUEST_CODE = 103;
    /*添加审批人员*/
    private final static int ADD_RECEIVER_CODE = 2;

    private EditText reason;
    private TextView approvel_person, start_time,title,date_desc_tv,register_type_tv;
    private Button submit;
    private RelativeLayout add_receiver_rl,register_type_rl;
    private String addrs;
    private String OaUrl;
    private String weburl;
    private String approve_url;
    private String Psession;
    /**
     * Cookie name read from resources in onCreate and paired with Psession in the Cookie header
     * that uploadFile1 sends.
     */
    private static String phpsessidName;
    private ArrayList<DataInfo> leavelist;
    /**
     * userList holds approvers (key is the id, value is the display name) and registerTypeList
     * holds register types (key is the id, value is the description); toUserJson appends to both.
     */
    private ArrayList<DataInfo> userList,registerTypeList=new ArrayList<DataInfo>();
    private String type;
    /**
     * When this is "no", the approver row is hidden, isVerify skips the approver check and
     * leader_id is sent empty. It stays null unless the server answers with the object form.
     */
    private String show_shenpi;
    private String patchCardDate;
    private PopWindow menuWindow;
    private AlertView alertView;
    private SharedPreferences Shared;
    /**
     * positions is the userList index picked in the approver dialog; uploadFile1 reads leader_id
     * from userList at this index.
     */
    private int leave_type_position,positions=0;
    private String aprovel_persons;
    /**
     * registerTypeId starts from the "register_type" intent extra and is replaced by the
     * register-type dialog; it is sent as the register_type field. filePickerBgColor is chosen
     * from the theme in onCreate and handed to the SD card picker.
     */
    private String registerTypeId,registerTypeDesc="",filePickerBgColor;
    private MyGridView attachGridView;
    private GridAdapter adapter;
    private HttpRequest httprequest;
    private int isTiaoXiu=0,registerTypPosition=0;
 
    /**
     * CC recipients returned by the tree picker. Each map's "user_name" labels a button in
     * initreceiver, and its "user_uid" values are joined with commas into the to_id field.
     */
    ArrayList<Map<String, Object>> choosedhuman = new ArrayList<Map<String, Object>>();
    /**
     * Set when the action sheet's camera item is chosen; the TAKE_PHOTO_REQUESTCODE result accepts
     * it only if the file exists and is non-empty.
     */
    private File photoFile;
    public static final int TAKE_PHOTO = 1002;
    /**
     * Full path of the photo taken through itemsOnClick; the TAKE_PHOTO result adds it to
     * Bimp.drr.
     */
    private String path;
    public String strFilename;
    /*附件*/
    private ArrayList<String> allAttachList = new ArrayList<String>();
    /**
     * Wraps allAttachList itself, so appending to the list and calling notifyDataSetChanged is
     * enough to refresh the grid.
     */
    private FileSelectorAdapter2 fileSelectorAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patch_card);
        // The server base URL and session id come from the saved login; the resource paths read
        // below are appended to OaUrl in each task.
        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        weburl = getResources().getString(R.string.submit_patch_card_url);
        approve_url = getResources().getString(R.string.patch_card_approver_url);
        phpsessidName = getString(R.string.sessid_name);
        Psession = Shared.getString("Psession", "");
        adapter = new GridAdapter(this);
        Intent intent = this.getIntent();
        type = intent.getStringExtra("type");
        patchCardDate = intent.getStringExtra("date");
        registerTypeId= intent.getStringExtra("register_type");
        httprequest = new HttpRequest();
        userList = new ArrayList<DataInfo>();
        leavelist = new ArrayList<DataInfo>();
        // Must run before initView, because initView executes GetUerTask, and its onPreExecute
        // shows mpDialog synchronously inside execute().
        InitProgress();
        initView();
        // Maps the current theme to the picker background colour; the red and black themes get
        // their own colours and any other theme falls back to the last one.
        int theme = PreferenceHelper.getTheme(getApplicationContext());
        if (theme == R.style.AppTheme_Red){
            filePickerBgColor = "#CA0000";
        }else if (theme == R.style.AppTheme_Black){
            filePickerBgColor = "#02162B";
        }else {
            filePickerBgColor = "#1288C0";
        }

        // The grid's click listener treats a click at position allAttachList.size() as the request
        // to add a file.
        fileSelectorAdapter = new FileSelectorAdapter2(context,allAttachList);
        attachGridView.setAdapter(fileSelectorAdapter);
        attachGridView.setOnItemClickListener(onItemClickListener);
    }

    private void InitProgress() {
        String str = getString(R.string.loading_please_wait);
        // One spinner dialog is shared by GetUerTask and SubmitTask. It does not close on an
        // outside touch, so the user waits for each request.
        mpDialog = new ProgressDialog(this);
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(str);
        mpDialog.setIndeterminate(false);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.TextView04);
        register_type_rl = (RelativeLayout) findViewById(R.id.register_type_rl);
        register_type_tv = (TextView) findViewById(R.id.register_type_tv);
        date_desc_tv = (TextView) findViewById(R.id.date_desc_tv);
        reason_hint_ll = (LinearLayout) findViewById(R.id.reason_hint_ll);
        submit = (Button) findViewById(R.id.submit);
        reason = (EditText) findViewById(R.id.reason);
        approvel_person = (TextView) findViewById(R.id.approvel_person);
        add_receiver_rl = (RelativeLayout) findViewById(R.id.add_receiver_rl);
        receivelayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        receivelayout2 = (LinearLayout) findViewById(R.id.linearLayout4);
        receivelayout3 = (LinearLayout) findViewById(R.id.linearLayout5);
        attachGridView = (MyGridView) findViewById(R.id.attach_gridview);
        adapter.update();
        // The date passed in the "date" extra is shown with a fixed suffix.
        date_desc_tv.setText(patchCardDate+"打卡登记");
        // The label is built from the raw id: for example, an id of "2" gives 第2次登记. The dialog
        // later replaces it with the server's description.
        if(!TextUtils.isEmpty(registerTypeId)){
            String type_desc="第"+registerTypeId+"次登记";
            register_type_tv.setText(type_desc);
        }
        // Loads approvers and register types; the approver row's visibility is set only when this
        // task finishes.
        new GetUerTask().execute();
        approvel_person.setOnClickListener(this);
        submit.setOnClickListener(this);
        register_type_rl.setOnClickListener(this);
        reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint row is visible only while the reason field is empty.
                if (s.length() > 0) {
                    reason_hint_ll.setVisibility(View.GONE);
                } else {
                    reason_hint_ll.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Gson parsing is used only to detect whether the reply is an array or an object, and org.json
     * then reads the fields. An array reply holds only users and leaves show_shenpi untouched. An
     * object reply such as
     * {"show_shenpi":"no","user":[{"id":"7","name":"A"}],"register_type":[{"id":"1","desc":"D"}]}
     * yields userList [7→A], registerTypeList [1→D] and show_shenpi "no". Entries are appended,
     * not replaced. Malformed input or a missing key throws, the exception is printed, and
     * whatever was added before it stays.
     */
    private void toUserJson(String user_json) {
        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(user_json);
            boolean isJsonArray = element.isJsonArray();
            boolean isJson = element.isJsonObject();
            if (isJsonArray) {
                JSONArray jsonArray = new JSONArray(user_json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.setKey(jsonObj.getString("id"));
                    dataInfo.setValue(jsonObj.getString("name"));
                    userList.add(dataInfo);
                }
            } else if (isJson) {
                JSONObject jsonObject = new JSONObject(user_json);
                show_shenpi = jsonObject.getString("show_shenpi");
                JSONArray jsonArray = jsonObject.getJSONArray("user");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.setKey(jsonObj.getString("id"));
                    dataInfo.setValue(jsonObj.getString("name"));
                    userList.add(dataInfo);
                }
                JSONArray jsonArray2 = jsonObject.getJSONArray("register_type");
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObj = jsonArray2.getJSONObject(i);
                    DataInfo dataInfo = new DataInfo();
                    dataInfo.setKey(jsonObj.getString("id"));
                    dataInfo.setValue(jsonObj.getString("desc"));
                    registerTypeList.add(dataInfo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADD_RECEIVER_CODE:
                if (data != null) {
                    // The picker returns the whole selection, which replaces the current list
                    // rather than merging with it.
                    choosedhuman = (ArrayList<Map<String, Object>>) data.getSerializableExtra("mChoosedItems");
                    // ArrayList.clone gives a shallow copy, so later removals change only this
                    // activity's own list object.
                    choosedhuman = (ArrayList<Map<String, Object>>) choosedhuman.clone();
                    initreceiver();
                }
                break;
            case JUMP_WORKFLOW2VIEW_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case TAKE_PHOTO:
                // Used by the older camera path in itemsOnClick; the path is kept only while
                // Bimp.drr holds fewer than the max_photo_choosed resource allows.
                if(Bimp.drr.size() < Integer.parseInt(getString(R.string.max_photo_choosed))){
                    Bimp.drr.add(path);
                    adapter.notifyDataSetChanged();
                }
                break;
            // The gallery, download-folder and SD card pickers each return paths under a different
            // extra key, and each result is appended to the same attachment list.
            case MyConstans.ABLUM_REQUESTCODE:  //图片
                if (RESULT_OK == resultCode) {
                    List<String> imgs  = data.getStringArrayListExtra("select_result");
                    if(imgs != null && imgs.size() > 0){
                        allAttachList.addAll(imgs);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case MyConstans.LOCAL_REQUESTCODE:  //下载文件夹
                if (RESULT_OK == resultCode) {
                    List<String> files  = data.getStringArrayListExtra("files");
                    if(files != null && files.size() > 0){
                        allAttachList.addAll(files);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case MyConstans.SDCARD_REQUEST:  //SD卡
                if (RESULT_OK == resultCode) {
                    ArrayList<String> files = data.getStringArrayListExtra(Constant.RESULT_INFO);
                    if(files != null && files.size() > 0){
                        allAttachList.addAll(files);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case MyConstans.TAKE_PHOTO_REQUESTCODE:
                if (resultCode == RESULT_OK) {
                    // A missing or zero-length file means the camera returned no image, so a toast
                    // is shown instead of adding the path.
                    if(photoFile != null && photoFile.exists() && photoFile.length() >= 1){
                        allAttachList.add(photoFile.getAbsolutePath());
                        fileSelectorAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.show(context,getString(R.string.get_album_pic_error));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the recipient rows from choosedhuman. Indices 0–5 go in the first row and 6–11 in
     * the second. At index 12 a single ellipsis goes in the third row and the loop stops. For
     * example, 14 recipients give 6 buttons, 6 buttons and "······". Each button's tag is its list
     * index, which removereceiver uses.
     */
    public void initreceiver() {
        receivelayout1.removeAllViews();
        receivelayout2.removeAllViews();
        receivelayout3.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        params.leftMargin = 5;
        params.rightMargin = 5;
        params.topMargin = 5;
        for (int i = 0; i < choosedhuman.size(); i++) {
            if (i < 6) {
                String name = (String) (choosedhuman.get(i).get("user_name"));
                final Button button = new Button(this);
                // This index is valid only until the list changes, which is why every removal
                // calls this method again.
                button.setTag(i);
                button.setText(name);
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.btn_back);
                button.setPadding(4, 5, 4, 5);
                receivelayout1.addView(button, params);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        removereceiver(arg0);
                    }
                });
            }
            if (i >= 6 && i < 12) {
                String name = (String) (choosedhuman.get(i).get("user_name"));
                final Button button = new Button(this);
                button.setTag(i);
                button.setText(name);
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(R.drawable.btn_back);
                button.setPadding(4, 5, 4, 5);
                receivelayout2.addView(button, params);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        removereceiver(arg0);
                    }
                });
            }
            // Only one ellipsis is added however many recipients follow, because the loop breaks
            // here.
            if (i > 11) {
                TextView text = new TextView(this);
                text.setTextSize(14);
                text.setTextColor(Color.rgb(38, 38, 38));
                text.setText("······");
                receivelayout3.addView(text, params);
                break;
            }
        }
    }

    /**
     * Asks for confirmation and, on confirm, removes the tagged recipient and rebuilds the rows.
     * For example, removing index 2 of 5 shifts the later entries down, and initreceiver re-tags
     * them 0–3.
     */
    public void removereceiver(final View v) {

        String message = getString(R.string.delete_the_CC);
        String title = getString(R.string.prompt);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Unboxing to int selects List.remove(int), so the element is removed by index
                // rather than by value.
                int pos = (Integer) v.getTag();
                choosedhuman.remove(pos);
                receivelayout1.removeView(v);
                initreceiver();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }


    /**
     * Sends the current selection under "choosed" with request 1 so the tree picker can show it;
     * the result comes back as ADD_RECEIVER_CODE.
     */
    public void AddReceiver(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("choosed", choosedhuman);
        intent.putExtras(bundle);
        intent.putExtra("request", 1);
        intent.setClass(this, Tree_Structure_Activity.class);
        this.startActivityForResult(intent, ADD_RECEIVER_CODE);
    }


    /**
     * Finishes without setting a result.
     */
    public void OnBackToList(View v) {
        finish();
    }

    @Override
    protected void onRestart() {
        // Refreshes the picture grid adapter each time the activity comes back to the foreground.
        adapter.update();
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approvel_person:
                // Picking an approver stores its index for leader_id and its name for isVerify,
                // and shows the name in the field.
                PickDialog pickDialog = new PickDialog(this, "请选择审核人员", new PickDialogListener() {
                    @Override
                    public void onLeftBtnClick() {

                    }

                    @Override
                    public void onRightBtnClick() {

                    }

                    @Override
                    public void onListItemClick(int position, String data) {
                        positions = position;
                        aprovel_persons = userList.get(position).getValue();
                        approvel_person.setText(userList.get(position).getValue());
                        approvel_person.setBackgroundResource(R.drawable.btn_back);
                    }

                    @Override
                    public void onListItemLongClick(int position, String data) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                pickDialog.show();
                // The list is loaded from userList as GetUerTask filled it, so it is empty if that
                // request failed.
                pickDialog.initListViewData(userList);
                break;
            case R.id.register_type_rl:
                showRegisterTimeDialog();
                break;
            case R.id.submit:
                // Validation runs in SubmitTask.onPreExecute, not here.
                new SubmitTask().execute();
                break;
            default:
                break;
        }
    }

    /*登记选择*/
    private void showRegisterTimeDialog() {
        // The choices come from registerTypeList. A pick sets the id that is submitted and the
        // description that is shown.
        PickDialog pickDialog = new PickDialog(this, getString(R.string.register_times), new PickDialogListener() {
            @Override
            public void onLeftBtnClick() {

            }

            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onListItemClick(int position, String data) {
                registerTypPosition = position;
                registerTypeId = registerTypeList.get(position).getKey();
                registerTypeDesc=registerTypeList.get(position).getValue();
                register_type_tv.setText(registerTypeDesc);
            }

            @Override
            public void onListItemLongClick(int position, String data) {

            }

            @Override
            public void onCancel() {
            }
        });
        pickDialog.show();
        pickDialog.initListViewData(registerTypeList);
    }


    /**
     * Called from SubmitTask.doInBackground on a worker thread, so user messages go through
     * ToastUtils.showInMainThread. It returns the response body joined without line breaks. On a
     * missing attachment or any exception it returns "", which onPostExecute cannot parse.
     */
    private String uploadFile1(String requestUrl) {
        String result = "";
        String reason_edit = reason.getText().toString();
        String shenPiRenId = "";
        // Joins recipient uids with commas: uids 12 and 34 give "12,34", and an empty list gives
        // "".
        for (int i = 0; i < choosedhuman.size(); i++) {
            shenPiRenId += choosedhuman.get(i).get("user_uid");
            if (i != (choosedhuman.size() - 1)) {
                shenPiRenId += ",";
            }
        }
        // Every part starts with "--" plus this boundary, and the body ends with the same boundary
        // followed by "--".
        String BOUNDARY = "---------------------------11538186919912";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        URL url;
        try {
            url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            // The server recognises the logged-in user through this session cookie.
            conn.setRequestProperty("Cookie", phpsessidName+"=" + Psession);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Both the read and the connect timeouts are 100000 ms, that is 100 seconds.
            conn.setReadTimeout(100000);
            conn.setConnectTimeout(100000);
            conn.setRequestMethod("POST"); // 设置请求方式
            conn.setRequestProperty("Connection", "Keep-Alive");
            // 设置请求头里面的各个属性
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
                    + ";boundary=" + BOUNDARY);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            //登记类型
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"register_type\"" + "\r\n");
            // Field values are URL-encoded as UTF-8 inside the multipart part, and the "" + prefix
            // turns a null value into the text "null".
            dos.writeBytes("\r\n" + URLEncoder.encode("" + registerTypeId, "UTF-8") + "\r\n");
            //备注
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"remark\"" + "\r\n");
            dos.writeBytes("\r\n" + URLEncoder.encode("" + reason_edit, "UTF-8") + "\r\n");

            //日期
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"date\"" + "\r\n");
            dos.writeBytes("\r\n" + URLEncoder.encode("" + patchCardDate, "UTF-8") + "\r\n");

            dos.writeBytes("--" + BOUNDARY + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"to_id\"" + "\r\n");
            dos.writeBytes("\r\n" + URLEncoder.encode("" + shenPiRenId, "UTF-8") + "\r\n");
            // Leader_id is always sent: empty when show_shenpi is "no", otherwise the id at
            // positions in userList.
            if ("no".equals(show_shenpi)) {
                dos.writeBytes("--" + BOUNDARY + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"leader_id\"" + "\r\n");
                dos.writeBytes("\r\n" + URLEncoder.encode("" + "", "UTF-8") + "\r\n");
            } else {
                dos.writeBytes("--" + BOUNDARY + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"leader_id\"" + "\r\n");
                dos.writeBytes("\r\n" + URLEncoder.encode("" + userList.get(positions).getKey(), "UTF-8") + "\r\n");
            }
            // Each attachment's field name carries its list index. The filename is the last path
            // segment, URL-encoded, so "/sdcard/Download/a b.pdf" is sent as "a+b.pdf".
            for (int i = 0; i < allAttachList.size(); i++) {
                String str = allAttachList.get(i);
                File tempfile = new File(str);
                if(tempfile.exists()){
                    dos.writeBytes("--" + BOUNDARY + "\r\n");
                    dos.writeBytes("Content-Disposition: form-data; name=\"AttendAddDuty[attachment]["+i+"]\";filename=\"" + URLEncoder.encode("" + str.substring(str.lastIndexOf("/") + 1), "UTF-8") + "\"" + "\r\n");
                    System.out.println("-====" + URLEncoder.encode("" + str.substring(str.lastIndexOf("/") + 1), "UTF-8")+ "\"");
                    dos.writeBytes("\r\n");

                    FileInputStream fStream = new FileInputStream(tempfile);
                    // The file is copied into the request in 8 KB chunks.
                    byte[] buffer = new byte[8192];
                    int length = -1;
                    while ((length = fStream.read(buffer)) != -1) {
                        dos.write(buffer, 0, length);
                    }
                    fStream.close();
                    dos.writeBytes("\r\n");
                }else{
                    // One missing file stops the whole submission after a toast naming it.
                    ToastUtils.showInMainThread(this,getString(R.string.not_find_file)+": "+tempfile.getName());
                    return "";
                }
            }
            // The closing boundary must follow the last part before the body is flushed.
            dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
            dos.flush();
            dos.close();
            // Reading the input stream sends the request and waits for the server's reply.
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String tempresult = "";
            StringBuilder sblog = new StringBuilder();
            while ((tempresult = bufferedReader.readLine()) != null) {
                sblog.append(tempresult);
            }
            result = sblog.toString();
            dos.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showInMainThread(this, "提交失败");
        }
        return result;

    }

    /**
     * The reason is always required. When show_shenpi is "no", the approver check is skipped.
     * Otherwise an approver must have been picked, and the placeholder text counts as no pick.
     */
    private boolean isVerify() {
        String reasonText = reason.getText().toString();
        if (TextUtils.isEmpty(reasonText)) {
            Toast.makeText(this, "请输入登记说明", Toast.LENGTH_SHORT).show();
            return false;
        } else if ("no".equals(show_shenpi)) {
            return true;
        }
        if (aprovel_persons == null || aprovel_persons.equals("点击选择审批人")) {
            Toast.makeText(this, "请选择审批人员", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    class SubmitTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before any network work. Cancelling here stops doInBackground
            // and onPostExecute from running, so nothing is sent.
            if (isVerify()) {
                mpDialog.onStart();
                mpDialog.show();
            } else {
                cancel(true);
            }
        }

        protected String doInBackground(Void... params) {
            String requestUrl = OaUrl + weburl;
            String response = uploadFile1(requestUrl);
            return response;
        }

        /**
         * Any "code" other than the string "FALSE" counts as success. Success with flow_id "0"
         * shows the tips and finishes with RESULT_OK, while any other flow_id opens work_flowview2
         * with the detail URL prefixed by OaUrl. An empty or non-JSON result, or a missing key,
         * raises JSONException, which is printed, so only the dialog is dismissed.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mpDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.get("code").equals("FALSE")) {
                    // Bimp keeps the picture selection in static fields, so it is cleared after a
                    // successful submit to keep stale pictures from carrying over.
                    Bimp.drr.clear();
                    Bimp.max = 0;
                    Bimp.bmp.clear();
                    Bimp.max = 0;

                    String flowId = jsonObject.getString("flow_id");
                    String detailUrl = jsonObject.getString("detail_url");
                    if (!flowId.equals("0")) {
                        Intent intent = new Intent(PatchCardActivity.this, work_flowview2.class);
                        intent.putExtra("q_id", flowId);
                        intent.putExtra("detail_url", OaUrl + detailUrl);
                        intent.putExtra("ftype", "patch_card");
                        startActivityForResult(intent,JUMP_WORKFLOW2VIEW_REQUEST_CODE);
                    } else {
                        Toast.makeText(PatchCardActivity.this, jsonObject.getString("tips"), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                } else {
                    Toast.makeText(PatchCardActivity.this, jsonObject.getString("tips"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * Fetches approvers and register types, then shows or hides the approver row. show_shenpi
     * stays null after an array reply or a failed parse, and then the row is shown.
     */
    private class GetUerTask extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            mpDialog.onStart();
            mpDialog.show();
        }

        protected String doInBackground(Void... params) {
            String requestUrl = OaUrl + approve_url;
            // The session id is passed with the request so the server returns data for the
            // logged-in user.
            String response = httprequest.putRequest( requestUrl, Psession);
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            toUserJson(result);
            if ("no".equals(show_shenpi)) {
                add_receiver_rl.setVisibility(View.GONE);
            } else {
                add_receiver_rl.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Only a click at position allAttachList.size() opens the action sheet; clicks on existing
     * attachments do nothing here.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(position == allAttachList.size()){
                AlertView.Builder builder = new AlertView.Builder();
                alertView = builder.setContext(context)
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle(getString(R.string.choice_operate))
                        .setCancelText(getString(R.string.cancel))
                        .setOthers(getResources().getStringArray(R.array.attach_operate_items))
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // CANCELPOSITION comes from the cancel button and is ignored.
                                if(position != AlertView.CANCELPOSITION){
                                    // At most 9 attachments are allowed, and the remainder caps
                                    // each picker. For example, with 7 attached, leaveCount is 2;
                                    // at 9, a toast is shown instead.
                                    int leaveCount = 9 - allAttachList.size();
                                    if(leaveCount > 0){
                                        // Items 0 to 3 of attach_operate_items must stay in the
                                        // order camera, gallery, download folder, SD card to match
                                        // these branches.
                                        if(position == 0){   //拍照
                                           // The returned file is kept so that the
                                           // TAKE_PHOTO_REQUESTCODE result can check it once the
                                           // camera returns.
                                           photoFile = MyFileUtils.takePhoto(PatchCardActivity.this);
                                        }else if(position == 1){  //图片库
                                            MyFileUtils.gallery(PatchCardActivity.this,leaveCount);
                                        }else if(position == 2){  // 下载文件夹
                                            MyFileUtils.getDownloadLocalFiles(PatchCardActivity.this,leaveCount);
                                        }else if(position == 3){
                                            MyFileUtils.getSDCardFiles(PatchCardActivity.this,filePickerBgColor,leaveCount);
                                        }
                                    }else{
                                        ToastUtils.show(context,getString(R.string.selector_file_over));
                                    }
                                }
                            }
                        }).build()
                        .setCancelable(true);
                alertView.show();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back closes an open action sheet first, so a second press is needed to leave the
            // screen.
            if(alertView != null && alertView.isShowing()){
                alertView.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Handlers for menuWindow's buttons. The popup is dismissed before the chosen action
        // starts.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // The returned name is joined to TakePhotoUtils.SDPATH to form the path that
                    // the TAKE_PHOTO result adds to Bimp.drr.
                    strFilename = TakePhotoUtils.doTakePhoto1(PatchCardActivity.this, TAKE_PHOTO);
                    path = TakePhotoUtils.SDPATH + strFilename;
                    break;
                case R.id.btn_pick_photo:
                    Intent intent = new Intent(PatchCardActivity.this,TestPicActivity.class);
                    // Request code 0 has no case in onActivityResult, so it falls through to the
                    // default case.
                    startActivityForResult(intent,0);
                    break;
                default:
                    break;
            }


        }

    };

}
