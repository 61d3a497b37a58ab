/*
 * Collects a new document's title, number, sending department, one main body file and a grid of
 * extra attachments, uploads them in one multipart POST to the OA server, and on success opens the
 * created document. onCreate reads the intent extras and the saved login values, then initView
 * wires the views. Attachment choices go through AlertView action sheets to MyFileUtils pickers,
 * and their results come back through onActivityResult, which sets zhengwenFile or extends
 * allAttachList. The OK button starts CreateDocumentTask, which runs requestCreateDocument2 off
 * the UI thread and hands the reply to parseResultJson on it. allAttachList always ends with the
 * add-icon entry, and every step that reads or changes it relies on that.
 */
package com.td.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.PreferenceHelper;
import com.td.list.NewDocDepartChoiceList;
import com.td.model.DocTabConfigInfo;
import com.td.ui.adapter.FileSelectorAdapter;
import com.td.utils.MyFileUtils;
import com.td.utils.MyGridView;
import com.td.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 新建公文
public class NewDocumentView extends BaseActivity implements View.OnClickListener {
    private Button back_btn;    // 返回按钮
    private Button ok_btn;      // 确定按钮

    private Button choise_depart_btn;           // 选择发送部门按钮
    private Button clear_depart_btn;            // 清空选择按钮

    private MyGridView attachGridView;          // MyGridView展示的公文附件列表

    private ImageView add_attachment_iv;        // 选择正文附件的按钮
    private ImageView file_pic_iv;              // 正文附件图片

    private EditText input_doc_title_et;        // 输入的公文标题
    private TextView send_doc_department_tv;    // 显示选择的发送部门

    private RelativeLayout show_attach_info_rl; // 显示附件信息的RelativeLayout
    private TextView file_name_tv;              // 正文附件名称
    private ImageButton delete_ibtn;            // 清空正文附件按钮

    /**
     * Kept apart from the MyConstans picker codes (244 to 249) handled in onActivityResult; 0x0097 is 151.
     */
    private final int CHOICE_DEPART_REQUEST_CODE = 0x0097;  // 定义跳转到选择部门界面的RequestCode

    /**
     * Document type ID from the launching intent; sent unencoded as the TYPE_ID form field.
     */
    private String q_id;    // 公文类型ID

    /**
     * Path of the create endpoint, appended to oaUrl to form the POST URL.
     */
    private String weburl;         // 创建公文的url

    private String name;    // 公文类型名称

    /**
     * The last element is the string form of the add-icon resource ID. Real file paths sit before
     * it, so the upload loop and the attachment count both subtract that one entry.
     */
    private ArrayList<String> allAttachList = new ArrayList<>();    // 存储所有公文附件，包括正文
    private FileSelectorAdapter fileSelectorAdapter;                // GridView显示的文件列表适配器

    /**
     * Set when the camera is chosen, so the TAKE_PHOTO result handler can check the file that was
     * actually written.
     */
    private File photoFile; // 使用相机获得的照片文件对象
    /**
     * At most one main body file. Null means none, and the upload then writes no main_doc part.
     */
    private File zhengwenFile;  // 正文附件

    private String org_id;              // 单位ID
    /**
     * Null or empty means no department was picked, and onClick then sends org_id as BEGIN_DEPT.
     */
    private String depart_id;           // 部门ID
    private String org_name;            // 单位名称

    private Intent dataIntent;          // 获取启动此activity时传入的Intent数据

    private ProgressDialog mpDialog;    // 显示加载框

    // 定义一个枚举类型，标志正在选择的附件是正文附件类型还是其它附件
    enum ZhengWenOrDocAttachEnum {
        ZHENG_WEN_TYPE,
        DOC_ATTACH
    }

    /**
     * Session value sent as the Cookie named by phpsessidName on the create request.
     */
    private String Psession;
    /**
     * Base server address, prefixed both to the create endpoint and to the detail_url the server
     * returns.
     */
    private String oaUrl;
    private String phpsessidName;
    private SharedPreferences Shared;

    /**
     * Colour string passed to the SD card file picker, picked from the current theme in onCreate.
     */
    private String filePickerBgColor;   // 文件选择器背景颜色

    //设置正在选择的附件是正文附件类型还是其它附件
    private ZhengWenOrDocAttachEnum zhengWenOrDocAttachEnum;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_document_view);
        // Kept as a field so that anonymous listeners and the task can reach the activity.
        context = this;
        // 获得跳转过来时的Intent对象，并获取传过来的 q_id 和 name,org_id, org_name
        dataIntent = getIntent();
        q_id = dataIntent.getStringExtra("q_id");
        name = dataIntent.getStringExtra("name");
        org_id = dataIntent.getStringExtra("org_id");
        org_name = dataIntent.getStringExtra("org_name");

        //获取保存在SharedPreferences中的参数
        phpsessidName = getString(R.string.sessid_name);
        // Missing keys fall back to empty strings. With an empty OaUrl the request URL is weburl
        // alone.
        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        weburl = getString(R.string.url_document_create);
        oaUrl = Shared.getString("OaUrl", "");   //OA服务器地址
        Psession = Shared.getString("Psession", "");
        // Reuses the base activity's progress dialog; CreateDocumentTask shows it before the
        // request and dismisses it afterwards.
        mpDialog = super.mpDialog;

        int theme = PreferenceHelper.getTheme(getApplicationContext());
        /**文件选择器 背景颜色*/
        if (theme == R.style.AppTheme_Red) {
            filePickerBgColor = "#CA0000";
        } else if (theme == R.style.AppTheme_Black) {
            filePickerBgColor = "#02162B";
        } else {
            filePickerBgColor = "#1288C0";
        }

        // Must run after org_name is read, because initView shows it as the default department.
        initView();
    }

    /**
     * 执行公文创建作业的异步task
     */
    private class CreateDocumentTask extends AsyncTask<Void, Void, String> {
        private String docTitle;
        /**
         * Shadows the activity field and holds whichever ID onClick chose, either the picked
         * department or org_id.
         */
        private String depart_id;
        private String docZiHao;

        public CreateDocumentTask(String docTitle, String depart_id, String docZiHao) {
            super();
            this.docTitle = docTitle;
            this.depart_id = depart_id;
            this.docZiHao = docZiHao;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mpDialog.setMessage(getString(R.string.create_doc_dialog_msg));
            mpDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return requestCreateDocument2(docTitle, depart_id, docZiHao);
        }

        @Override
        protected void onPostExecute(String resultJson) {
            super.onPostExecute(resultJson);
            mpDialog.dismiss();
            // A failed request yields an empty string, so the JSONObject constructor throws;
            // parseResultJson catches and logs that, and no toast is shown.
            parseResultJson(resultJson);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 返回及确定按钮
        back_btn = (Button) findViewById(R.id.back_btn);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        // 输入公文标题
        input_doc_title_et = (EditText) findViewById(R.id.input_doc_title_et);

        // 显示发送部门
        send_doc_department_tv = (TextView) findViewById(R.id.send_doc_department_tv);
        // 输入公文字号
        zihao_input_et = (EditText) findViewById(R.id.zihao_input_et);

        // 选择发送部门按钮
        choise_depart_btn = (Button) findViewById(R.id.choise_depart_btn);
        // 清空选择部门按钮
        clear_depart_btn = (Button) findViewById(R.id.clear_depart_btn);

        // MyGridView及其控制按钮
        attachGridView = (MyGridView) findViewById(R.id.attach_gridview);
        add_attachment_iv = (ImageView) findViewById(R.id.add_attachment_iv);

        // 显示正文附件相关信息的RelativeLayout
        show_attach_info_rl = (RelativeLayout) findViewById(R.id.show_attach_info_rl);
        // 显示正文附件图片
        file_pic_iv = (ImageView) findViewById(R.id.file_pic_iv);
        // 删除正文按钮
        delete_ibtn = (ImageButton) findViewById(R.id.delete_ibtn);
        // 显示正文附件名称
        file_name_tv = (TextView) findViewById(R.id.file_name_tv);

        //默认显示单位名称
        send_doc_department_tv.setText(org_name);

        // 初始化MyGridView
        allAttachList.add(String.valueOf(R.mipmap.icon_addpic_unfocused));
        // The adapter gets this same list object, so later edits in onActivityResult appear after
        // notifyDataSetChanged.
        fileSelectorAdapter = new FileSelectorAdapter(context, allAttachList);
        attachGridView.setAdapter(fileSelectorAdapter);
        // Only the last cell, the add icon, reacts; taps on file cells do nothing here.
        attachGridView.setOnItemClickListener(onItemClickListener);

        back_btn.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        choise_depart_btn.setOnClickListener(this);
        clear_depart_btn.setOnClickListener(this);
        add_attachment_iv.setOnClickListener(this);
        delete_ibtn.setOnClickListener(this);
    }

    /**
     * 监听事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ok_btn:
                // The document number is optional and may be empty. Only the title is checked.
                String zihao = zihao_input_et.getText().toString();     // 获取输入的公文字号
                String docTitle = input_doc_title_et.getText().toString();
                if (TextUtils.isEmpty(docTitle)) {
                    ToastUtils.show(context,getString(R.string.doc_title_empty));
                } else {
                    //判断depart_id是否为空
                    if (TextUtils.isEmpty(depart_id)) {
                        new CreateDocumentTask(docTitle, org_id, zihao).execute();
                    } else {
                        new CreateDocumentTask(docTitle, depart_id, zihao).execute();
                    }
                }
                break;
            case R.id.choise_depart_btn:        // 选择部门
                Intent intent_depart = new Intent(context, NewDocDepartChoiceList.class);
                // The picked ID and name come back under this request code in onActivityResult.
                startActivityForResult(intent_depart, CHOICE_DEPART_REQUEST_CODE);
                break;
            case R.id.clear_depart_btn:         // 清空部门选择
                send_doc_department_tv.setText(org_name);
                // Reset to empty rather than null, so the next submit again falls back to org_id.
                this.depart_id = "";
                break;
            case R.id.add_attachment_iv:    // 选择附件
                // 设置正在选择的附件为正文附件，设置后，剩下的工作交给函数onActivityResult处理
                zhengWenOrDocAttachEnum = ZhengWenOrDocAttachEnum.ZHENG_WEN_TYPE;
                showChoiceAttachDialog();
                break;
            case R.id.delete_ibtn:
                // 删除正文附件
                zhengwenFile = null;
                add_attachment_iv.setVisibility(View.VISIBLE);
                show_attach_info_rl.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Document number input, bound in initView and read when the OK button is pressed.
     */
    private EditText zihao_input_et;    // 输入公文字号

    /**
     * Shared by both action sheets and holds the most recently built one.
     */
    private AlertView alertView;

    /**
     * 显示附件类型选择列表Dialog
     */
    private void showChoiceAttachDialog() {
        // Offers two sources for the main body: position 0 is the download folder, position 1 is
        // the file picker. Both are limited to one file and to the extensions in new_doc_exts, and
        // the choice arrives later in onActivityResult.
        alertView = new AlertView.Builder()
                .setContext(context)
                .setStyle(AlertView.Style.ActionSheet)
                .setTitle(getString(R.string.choice_operate))
                .setCancelText(getString(R.string.cancel))
                .setOthers(getResources().getStringArray(R.array.file_operate_items))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // The cancel entry does nothing, so the previous main body file is kept.
                        if (position != AlertView.CANCELPOSITION) {
                            // 获取允许的文件的后缀名数组
                            String[] permitExts = getResources().getStringArray(R.array.new_doc_exts);
                            //  0=下载目录中的文件，1=文件选择器
                            if (position == 0) {
                                // 从下载目录获取文件
                                MyFileUtils.getDownloadLocalFiles(NewDocumentView.this, 1, permitExts);
                            } else if (position == 1) {
                                // 调用自定义的文件选择器
                                MyFileUtils.getSDCardFiles(NewDocumentView.this, filePickerBgColor, 1, permitExts);
                            }
                        }
                    }
                })
                .build()
                .setCancelable(true);
        alertView.show();

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The add icon is always the last item, so its position equals size - 1.
            if (position == allAttachList.size() - 1) {// 当点击GridView的最后一个 + 号 按钮时进行
                zhengWenOrDocAttachEnum = ZhengWenOrDocAttachEnum.DOC_ATTACH;   // 表明所选择的是公文附件
                alertView = new AlertView.Builder()
                        .setContext(NewDocumentView.this.context)
                        .setStyle(AlertView.Style.ActionSheet)
                        .setTitle(getString(R.string.choice_operate))
                        .setCancelText(getString(R.string.cancel))
                        .setOthers(getResources().getStringArray(R.array.attach_operate_items))
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position != AlertView.CANCELPOSITION) {
                                    // 计算剩下的文件选择个数
                                    int attachMaxCount = 9;
                                    // The placeholder is not a file, hence +1. Example: three
                                    // files give a size of 4, so 9 - 4 + 1 = 6 more may be picked;
                                    // nine files give 0, and the toast is shown.
                                    int fileAttachMaxCount = attachMaxCount - allAttachList.size() + 1;
                                    if (fileAttachMaxCount > 0) {
                                        //  0=拍照，1=相册，2=下载目录中的文件，3=文件选择器
                                        if (position == 0) {
                                            // 调用相机拍照
                                            photoFile =MyFileUtils.takePhoto(NewDocumentView.this);
                                        } else if (position == 1) {
                                            MyFileUtils.gallery(NewDocumentView.this, fileAttachMaxCount);
                                        } else if (position == 2) {
                                            // 从下载文件夹中获取文件
                                            MyFileUtils.getDownloadLocalFiles(NewDocumentView.this, fileAttachMaxCount);
                                        } else if (position == 3) {
                                            // 自定义文件选择器已支持多文件选择
                                            MyFileUtils.getSDCardFiles(NewDocumentView.this,filePickerBgColor, fileAttachMaxCount);
                                        }
                                    }else {
                                        ToastUtils.show(context,getString(R.string.selector_file_over));
                                    }
                                }
                            }
                        })
                        .build()
                        .setCancelable(true);
                alertView.show();
            }
        }
    };

    /**
     * 解析返回的数据结果
     *
     * @param resultJson
     */
    private void parseResultJson(String resultJson) {
        try {
            JSONObject rootJsonObject = new JSONObject(resultJson);
            // 获得操作结果status
            String status = rootJsonObject.getString("status");
            // Matched case-insensitively, so "OK" and "ok" both count as success. Any other value
            // shows the error toast.
            if ("ok".equalsIgnoreCase(status)) {
                ToastUtils.show(context,getString(R.string.create_doc_success));

                try {
                    // 获取返回的公文内容url(公文内容为html)
                    String detail_url = rootJsonObject.getString("detail_url");
                    // 获取返回的公文的ID
                    String document_id = rootJsonObject.getString("document_id");

                    JSONArray tabShowJsonArray = rootJsonObject.getJSONArray("tabShow"); // 获得tabShow数组
                    List<DocTabConfigInfo> tabConfigInfoList = new ArrayList<>();

                    // Copies each tabShow entry in order into a DocTabConfigInfo for the detail
                    // screen's tabs.
                    for (int i = 0; i < tabShowJsonArray.length(); i++) {
                        DocTabConfigInfo info = new DocTabConfigInfo();
                        JSONObject tabObj = tabShowJsonArray.getJSONObject(i);
                        String key = tabObj.getString("key");
                        String value = tabObj.getString("value");
                        info.setKey(key);
                        info.setValue(value);
                        tabConfigInfoList.add(info);
                    }

                    Intent intent = new Intent(context, documentview2.class);
                    // 传递相应的参数，例如公文url，公文ID,以及公文类型
                    intent.putExtra("detail_url", oaUrl + detail_url);
                    // Under this key the detail screen receives the new document's ID, not the
                    // type ID this activity was given.
                    intent.putExtra("q_id", document_id);
                    intent.putExtra("ftype", "todo");
                    // The list goes into the intent as a Serializable, so DocTabConfigInfo must be
                    // serializable too for the extra to be marshalled.
                    intent.putExtra("tabconfig", (Serializable) tabConfigInfoList); // 公文标签列表
                    startActivity(intent);
                    // Set before finish so that the screen that launched this one sees RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(context,getString(R.string.create_doc_error));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建公文，向服务器提交新建公文请求，使用 HttpURLConnection
     *
     * @return 服务器返回的json字符串
     */
    private String requestCreateDocument2(String title, String depart_id, String docZiHao) {
        String resultJson = "";
        try {
            //服务器中响应webUrl
            URL url = new URL(oaUrl + weburl);   // 基础路径 + 子路径
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();// 获取服务器连接
            httpUrlConnection.setRequestProperty("Cookie", phpsessidName + "=" + Psession);    // 设置Cookie
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);  // 不允许使用缓存
            // Both timeouts are 100 seconds, which leaves room for large file uploads.
            httpUrlConnection.setReadTimeout(100000);
            httpUrlConnection.setConnectTimeout(100000);
            httpUrlConnection.setRequestMethod("POST"); // 利用 POST方法
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");   // 保持激活
            // A fixed boundary. It must match the Content-Type header and every part separator
            // written below.
            String BOUNDARY = "---------------------------" + "11538186919912"; // 定义最前面的字符串
            // 设置请求头字段
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            // 表单数据部分
            DataOutputStream ds = new DataOutputStream(httpUrlConnection.getOutputStream());
            // Each text part is the boundary line, a Content-Disposition line, a blank line, then
            // the value ending in CRLF.
            ds.writeBytes("--" + BOUNDARY + "\r\n");   // 定义最前面的字符串
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"TYPE_ID\"" + "\r\n");
            ds.writeBytes("\r\n");
            // The type ID is written raw, while the following text fields are URL-encoded in
            // UTF-8. The server therefore receives percent-encoded text; a space, for example,
            // becomes "+".
            ds.writeBytes(q_id + "\r\n");

            ds.writeBytes("--" + BOUNDARY + "\r\n");   // 定义最前面的字符串
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"" + "DOC_TITLE" + "\"" + "\r\n");
            ds.writeBytes("\r\n");
            // The "" + prefix turns a null into the text "null" instead of throwing.
            ds.writeBytes(URLEncoder.encode("" + title, "UTF-8") + "\r\n");

            ds.writeBytes("--" + BOUNDARY + "\r\n");   // 定义最前面的字符串
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"" + "DOC_NUM" + "\"" + "\r\n");
            ds.writeBytes("\r\n");
            ds.writeBytes(URLEncoder.encode("" + docZiHao, "UTF-8") + "\r\n");

            ds.writeBytes("--" + BOUNDARY + "\r\n");   // 定义最前面的字符串
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"" + "BEGIN_DEPT" + "\"" + "\r\n");
            ds.writeBytes("\r\n");
            ds.writeBytes(URLEncoder.encode("" + depart_id, "UTF-8") + "\r\n");

            // 写入正文附件, 注意不要在网址字符串中出现其他汉字或特殊字符（如空格），否则上传公文服务器返回错误
            if (zhengwenFile != null) {
                ds.writeBytes("--" + BOUNDARY + "\r\n");   // 定义最前面的字符串
                // Only the last path segment is sent as the filename, URL-encoded so that
                // non-ASCII names travel as plain bytes in the header.
                ds.writeBytes("Content-Disposition: form-data; name=\"Document[main_doc][]\";" +
                        "filename=\"" + URLEncoder.encode("" + zhengwenFile.getAbsolutePath().
                        substring(zhengwenFile.getAbsolutePath().lastIndexOf("/") + 1), "UTF-8") + "\"" + "\r\n");
                ds.writeBytes("\r\n");
                FileInputStream fStream = new FileInputStream(zhengwenFile.getAbsolutePath());
                // 建立一个缓冲区
                int bufferSize = 8192;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                // 每次写入缓冲区大小的数据
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
                ds.writeBytes("\r\n");
            }
            // 写入除正文外其它附件，注意不要在网址字符串中出现其他汉字或特殊字符（如空格），否则上传公文服务器返回错误
            String pathFile = "";
            File file;

            // Stops one short of the end to skip the add-icon placeholder.
            for (int i = 0; i < allAttachList.size() - 1; ++i) {     // 去掉最后一个为 + 号的图片
                pathFile = allAttachList.get(i);
                // 打开文件
                file = new File(pathFile);

                // 如果文件存在
                if (file.exists()) {
                    ds.writeBytes("--" + BOUNDARY + "\r\n");   // 定义最前面的字符串
                    // The field index is the list position. If the path at index 1 is missing, the
                    // parts sent are attachment[0] and attachment[2].
                    ds.writeBytes("Content-Disposition: form-data; name=\"Document[attachment][" + i + "]\";"
                            + "filename=\"" + URLEncoder.encode("" +
                            pathFile.substring(pathFile.lastIndexOf("/") + 1), "UTF-8") + "\"" + "\r\n");
                    ds.writeBytes("\r\n");
                    FileInputStream fStream = new FileInputStream(pathFile);
                    /*
                     * 设置每次写入8192bytes
                     */
                    int bufferSize = 8192;
                    byte[] buffer = new byte[bufferSize];
                    int length = -1;
                    // 从文件读取数据到缓冲区
                    while ((length = fStream.read(buffer)) != -1) {
                        // 将数据写入DataOutputStream中
                        ds.write(buffer, 0, length);
                    }
                    fStream.close();
                    ds.writeBytes("\r\n");
                } else {
                    // A missing file is only logged, and the upload goes on without it.
                    Log.e("NewDocumentView", getString(R.string.not_find_file) + ": " + file.getName());
                }
            }

            // 数据结束标志
            ds.writeBytes("--" + BOUNDARY + "--" + "\r\n");     // 定义最后最后数据分隔线
            ds.flush(); // 表示必须强制将数据发送出去
            ds.close();

            // 通过getInputStream方法来向服务器发送请求，同时获得服务器返回的数据
            InputStream is = httpUrlConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder resultBuilder = new StringBuilder();
            String line;
            // Lines are joined without separators, which leaves JSON content unchanged.
            while ((line = bufferedReader.readLine()) != null) {
                resultBuilder.append(line);
            }
            // 关闭输入输出流并解析服务器返回的json格式数据
            resultJson = resultBuilder.toString();
            ds.close(); // 上传完成，关闭输出流
            is.close(); // 关闭输入流
        } catch (Exception e) {
            e.printStackTrace();
            final String error = e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, because the exception is raised on the task's
                    // background thread.
                    setTitle(error);
                }
            });
        }
        return resultJson;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHOICE_DEPART_REQUEST_CODE:
                //  如果返回正确，就把选定信息填入 TextView中显示
                if (resultCode == RESULT_OK && data != null) {
                    // 获得返回的数据
                    depart_id = data.getStringExtra("depart_id");
                    String department_name = data.getStringExtra("depart_name");
                    send_doc_department_tv.setText(department_name);
                }
                break;

            case MyConstans.TAKE_PHOTO_REQUESTCODE:   // 拍照
                // The result code is not checked here; a missing or zero-length file is treated as
                // failure instead.
                if (photoFile != null && photoFile.exists() && photoFile.length() >= 1){
                    // Removes the placeholder, appends the new path and re-adds the placeholder so
                    // it stays last. Example: [icon] becomes [photo, icon].
                    String lastAddIcon = allAttachList.remove(allAttachList.size() - 1);
                    allAttachList.add(photoFile.getAbsolutePath());
                    allAttachList.add(lastAddIcon);
                    fileSelectorAdapter.notifyDataSetChanged();
                }else {
                    ToastUtils.show(context,getString(R.string.get_album_pic_error));
                }
                break;

            case MyConstans.ABLUM_REQUESTCODE:   // 相册
                // The data is only read on RESULT_OK; any other result leaves the list unchanged.
                ArrayList<String> pictureList = resultCode == RESULT_OK ? data.getStringArrayListExtra("select_result") : null;
                if (pictureList != null && pictureList.size() > 0) {
                    String lastAddIcon = allAttachList.remove(allAttachList.size() - 1);
                    allAttachList.addAll(pictureList);
                    allAttachList.add(lastAddIcon);
                    fileSelectorAdapter.notifyDataSetChanged();
                }
                break;
            case MyConstans.LOCAL_REQUESTCODE: { // 下载目录中的附件
                if (resultCode == RESULT_OK) {
                    // Download-folder picks are returned under the "files" key, unlike the SD card
                    // picker's Constant.RESULT_INFO.
                    ArrayList<String> downLoadList = data.getStringArrayListExtra("files");
                    if (downLoadList != null && downLoadList.size() > 0) {
                        String lastAddIcon = allAttachList.remove(allAttachList.size() - 1);
                        allAttachList.addAll(downLoadList);
                        allAttachList.add(lastAddIcon);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
            case MyConstans.SDCARD_REQUEST: { // 文件选择器中的附件
                if (resultCode == RESULT_OK) {
                    ArrayList<String> selectList = data.getStringArrayListExtra(Constant.RESULT_INFO);
                    if (selectList != null && selectList.size() > 0) {
                        String lastAddIcon = allAttachList.remove(allAttachList.size() - 1);
                        allAttachList.addAll(selectList);
                        allAttachList.add(lastAddIcon);
                        fileSelectorAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
            case MyConstans.LOCAL_WITH_EXTENSION_REQUESTCODE:{  // 下载目录中的正文
                if (resultCode == RESULT_OK) {
                    ArrayList<String> downLoadSelectFileList = data.getStringArrayListExtra("files");
                    if (downLoadSelectFileList != null && downLoadSelectFileList.size() > 0) {
                        // Only the first returned path is used, and it is taken only if it exists;
                        // otherwise the previous main body file is kept.
                        File file = new File(downLoadSelectFileList.get(0));
                        if (file.exists()) {
                            // 获取第一个文件进行操作
                            zhengwenFile = file;
                            // 显示正文附件的名称和图片
                            changeZhengWenAttachViewShow(file);
                        }
                    }
                }
            }
            break;
            case MyConstans.SDCARD_WITH_EXTENSION_REQUEST: { // 文件选择器中的正文
                if (resultCode == RESULT_OK) {
                    ArrayList<String> selectFileList = data.getStringArrayListExtra(Constant.RESULT_INFO);
                    if (selectFileList != null && selectFileList.size() > 0) {
                        // Same rule as LOCAL_WITH_EXTENSION_REQUESTCODE: first path only, and it must exist.
                        File file = new File(selectFileList.get(0));
                        if (file.exists()) {
                            // 获取第一个文件进行操作
                            zhengwenFile = file;
                            // 显示正文附件的名称和图片
                            changeZhengWenAttachViewShow(file);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * 显示正文附件相关信息
     *
     * @param file
     */
    private void changeZhengWenAttachViewShow(File file) {
        // 隐藏添加附件按钮
        add_attachment_iv.setVisibility(View.GONE);
        show_attach_info_rl.setVisibility(View.VISIBLE);
        file_name_tv.setText(file.getName());   // 显示正文附件名称
        // 设置对应的文件图标
        String suffix = MyFileUtils.getFileExtensionName(file.getName()); // 获得文件的后缀名
        // The extension is compared case-insensitively, so "DOCX" gets the Word icon. Any
        // extension not listed gets the generic icon.
        if (suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("docx")) { // word文档
            file_pic_iv.setBackgroundResource(R.mipmap.file_icon_word);
        } else if (suffix.equalsIgnoreCase("xls") || suffix.equalsIgnoreCase("xlsx")) { // excel文档
            file_pic_iv.setBackgroundResource(R.mipmap.file_icon_excel);
        } else if (suffix.equalsIgnoreCase("ppt") || suffix.equalsIgnoreCase("pptx")) { // ppt文档
            file_pic_iv.setBackgroundResource(R.mipmap.file_icon_ppt);
        } else if (suffix.equalsIgnoreCase("pdf")) {   // pdf文档
            file_pic_iv.setBackgroundResource(R.mipmap.file_icon_pdf);
        } else if (suffix.equalsIgnoreCase("txt")) {   // 文本文档
            file_pic_iv.setBackgroundResource(R.mipmap.file_icon_txt);
        } else if (suffix.equalsIgnoreCase("aip")) {   // aip文档
            file_pic_iv.setBackgroundResource(R.mipmap.file_icon_aip);
        } else if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg") ||
                suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("gif")) {   // 图片文档
            file_pic_iv.setBackgroundResource(R.mipmap.file_icon_image);
        } else {    // 其它文档
            file_pic_iv.setBackgroundResource(R.mipmap.file_icon_other);
        }
    }
}
