/*
 * Hosts a web form page in a WebView and bridges it to native features through a JavaScript
 * interface registered as "Android". onCreate reads the session and server base URL from the
 * "login" preferences, builds the views, loads detail_url with the session cookie, and wires the
 * voice panel. Page scripts call the bridge methods to set the header, show tips, open or download
 * attachments, and start attachment, picture or voice uploads. The bridge methods only record form
 * identifiers in fields. The actual uploads run later from activity results or button gestures
 * through AsyncTasks that share one progress dialog. After a successful upload the page is
 * reloaded from detail_url.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.CommonUtils;
import com.td.lib.HttpRequest;
import com.td.lib.PreferenceHelper;
import com.td.lib.isAppAvailible;
import com.td.model.FormUploadAttamentInfo;
import com.td.utils.MyFileUtils;
import com.td.utils.MyHttpUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for enabling JavaScript, which InitWebView does because the page
 * drives the header and uploads through script calls.
 */
@SuppressLint("SetJavaScriptEnabled")
public class collectview extends BaseActivity {
    private WebView webview;
    private Button btnLeft;
    private Button btnRight;
    private TextView textTitle;
    /**
     * Session id sent as a cookie on page loads, uploads and the raw voice POST; empty when the
     * preference is missing.
     */
    private String Psession;
    /**
     * Server base URL; relative paths from the page (file_url, voice_url, upload endpoints) are
     * appended to it.
     */
    private String OaUrl;
    /**
     * Compared as a plain string in attachshow to choose which toast text to show.
     */
    private String webVersion;
    private String allAttachmentBaseDir;
    private SharedPreferences Shared;
    private ImageView loadinggif ;
    private ImageView loadinghead;
    private AnimationDrawable anim;
    private LinearLayout layout;
    private RelativeLayout layout2;
    private String detail_url;
    private String leftbtnfunc;
    private String leftbtnname;
    private String title;
    private String rightbtnname;
    private String rightbtnfunc;
    /**
     * Created during activity construction on the main thread, so runnables posted to it run on
     * the UI thread even when the poster is a JavaScript bridge thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Only ever set to true in buildHead; once a page has declared right-hand options, the right
     * button stays eligible to be shown.
     */
    private boolean isbtnrightvisible = false;
    /**
     * attachment_url, filename and fileExtension describe the attachment currently offered by
     * attachshow; they must be set before attachshow runs, because its dialog callbacks and
     * onActivityResult read them later.
     */
    private String attachment_url;
    private String filename;
    public String fileExtension;
    private HttpRequest httprequest;
    private String filemimetype;
    private RelativeLayout popupwindow_layout;
    /**
     * Created lazily on the first image-upload request and then reused for every later one.
     */
    private PopupWindows popupWindows;
    /**
     * Target file handed to the camera; onActivityResult checks it for content when the camera
     * returns.
     */
    private File takePhotoFile;
    /**
     * Request codes 129 and 130, together with FILE_PICKER_REQUEST_CODE (127) and
     * FILE_DOWNLOAD_CODE (0), select the branch taken in onActivityResult, so they must stay
     * distinct.
     */
    private final int TAKE_PHOTO_REQUESTCODE = 129;
    private final int ABLUM_REQUESTCODE = 130;
    private String phpsessidName;
    private String voiceUploadUrl;
    private MediaRecorder mediaRecorder;
    private ProgressDialog progressDialog;
    private String filePickerBgColor;
    /**
     * Form identifiers captured by mobile_Uploadattachments or mobile_Uploadimage. They are read
     * later by the upload tasks, so the latest bridge call decides which form item receives the
     * file.
     */
    private FormUploadAttamentInfo formUploadAttamentInfo;
    private static final int DIALOG_OFFICE_DOWNLOAD = 1;
    private static final int FILE_DOWNLOAD_CODE = 0;
    /**
     * Dialog entries loaded from R.array.itemstring; attachshow handles index 0 as open-to-read
     * and index 1 as save-to-download.
     */
    private String[] itemstring;

    private Thread recordThread;
    private int recordduration;
    private Dialog dialog;
    private ImageView dialog_img;
    private RelativeLayout record_voice_layout_rl;
    private Button voice_btn;
    private View record_voice_mask;
    private RelativeLayout player_voice_rl;
    private TextView player_text_tv;

    /**
     * Runs the page's left-button action by evaluating M.page.run with the name recorded by
     * buildHead. Before buildHead has run, the concatenation passes the text 'null'.
     */
    private View.OnClickListener leftbtnclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = "javascript:" + "M.page.run('" + leftbtnfunc + "')";
            webview.loadUrl(url);
        }
    };

    /**
     * Same as the left button, but it also sets the session cookie for the javascript: URL before
     * evaluating it.
     */
    private View.OnClickListener rightbtnclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = "javascript:" + "M.page.run('" + rightbtnfunc + "')";
            httprequest.setCookie(collectview.this, url, Psession);
            webview.loadUrl(url);
        }
    };

    /**
     * Preferences and the intent extra are read before InitWebView, because that method loads
     * detail_url with Psession at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectview);
        context=this;

        // Picks the file picker's header colour to match the app theme; any theme other than red
        // or black gets the default blue.
        int theme = PreferenceHelper.getTheme(getApplicationContext());
        if (theme == R.style.AppTheme_Red) {
            filePickerBgColor = "#CA0000";
        } else if (theme == R.style.AppTheme_Black) {
            filePickerBgColor = "#02162B";
        } else {
            filePickerBgColor = "#1288C0";
        }
        // All three upload tasks show and dismiss this single dialog inherited from the base
        // activity.
        progressDialog = mpDialog;

        Shared = this.getSharedPreferences("login", MODE_PRIVATE);
        Psession = Shared.getString("Psession", "");
        OaUrl = Shared.getString("OaUrl", "");
        webVersion = Shared.getString("Web_version", "");
        allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");
        phpsessidName = getString(R.string.sessid_name);
        voiceUploadUrl = getString(R.string.doc_upload_voice_url);

        detail_url = getIntent().getStringExtra("detail_url");
        // Placeholder drawable so that anim.stop() in buildHead has an object to act on before
        // onPageStarted replaces it with the loading GIF's animation.
        anim = new AnimationDrawable();
        // Views must be looked up before the WebView starts loading, because onPageStarted touches
        // layout, layout2 and loadinggif.
        InitView();
        InitWebView();
        setVoiceViewListener();
    }

    public void InitView(){
        popupwindow_layout = (RelativeLayout) findViewById(R.id.popupwindow_layout);
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        loadinghead = (ImageView)findViewById(R.id.loadinghead);
        // Both loading layouts start hidden; onPageStarted shows them when the first page begins
        // to load.
        layout.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);

        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnRight = (Button) findViewById(R.id.btnRight);
        textTitle = (TextView) findViewById(R.id.textTitle);
        btnLeft.setOnClickListener(leftbtnclick);
        btnRight.setOnClickListener(rightbtnclick);

        record_voice_layout_rl = (RelativeLayout) findViewById(R.id.record_voice_layout_rl);
        voice_btn = (Button) findViewById(R.id.voice_btn);
        record_voice_mask = findViewById(R.id.record_voice_mask);
        player_voice_rl = (RelativeLayout) findViewById(R.id.player_voice_rl);
        player_text_tv = (TextView) findViewById(R.id.player_text_tv);
    }

    public void InitWebView(){
        webview= (WebView) findViewById(R.id.webView1);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // Makes this activity reachable from page script as window.Android; only the methods
        // marked @JavascriptInterface can be called.
        webview.addJavascriptInterface(this, "Android");

        httprequest =new HttpRequest();
        // The cookie is written before the first loadUrl, so the very first request already
        // carries the session.
        httprequest.synCookies(this, detail_url, Psession);
        webview.loadUrl(detail_url);
        webview.setWebViewClient(new MyWebViewClient());
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        webview.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Called by page script on a WebView background thread, so it parses here and defers all view
     * changes to mHandler. It expects JSON like
     * {"title":"T","left":{"n":"Back","a":"goBack"},"opts":[{"n":"Save","a":"save"}]}. Only the
     * first entry in opts is used. If a key is missing, the JSONException is printed and the
     * fields keep their earlier values, but the header is still revealed.
     */
    @JavascriptInterface
    public void buildHead(String jsonheader){
        System.out.println("buildHead---------jsonheader===="+jsonheader);
        try {
            JSONObject headerjson = new JSONObject(jsonheader);
            JSONObject leftbtn = headerjson.getJSONObject("left");
            // optJSONArray returns null when "opts" is absent, which leaves the right button
            // hidden.
            JSONArray rightbtn = headerjson.optJSONArray("opts");
            if(rightbtn!=null){
                isbtnrightvisible = true;
                JSONObject rightbtnobject = rightbtn.getJSONObject(0);
                rightbtnname = rightbtnobject.getString("n");
                rightbtnfunc = rightbtnobject.getString("a");
            }
            leftbtnname=leftbtn.getString("n");
            leftbtnfunc = leftbtn.getString("a");
            title=headerjson.getString("title");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Ends the header placeholder animation and shows the title and buttons on the UI thread.
        // The right button's label comes from the parsed "n" value.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                anim.stop();
                loadinghead.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                textTitle.setVisibility(View.VISIBLE);
                textTitle.setText(title);
                if(isbtnrightvisible){
                    btnRight.setVisibility(View.VISIBLE);
                    btnRight.setText(rightbtnname);
                }
            }
        });
    }

    /**
     * Closes the activity; its View parameter lets it serve as a click handler.
     */
    public void OnBackToMain(View v){
        this.finish();
    }

    @JavascriptInterface
    public void backToList(){
        this.finish();
    }

    /**
     * Shows a custom toast pinned to the top of the screen. The vertical offset is 50 dp converted
     * to pixels, for example 100 px at density 2.0.
     */
    @JavascriptInterface
    public void showTips(final String strtips){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                float density = getResources().getDisplayMetrics().density;
                View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
                Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                TextView textview = (TextView) toastRoot.findViewById(R.id.toastinfo);
                textview.setText(strtips);
                textview.setTextColor(Color.WHITE);

                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
                        (int) (50 * density));
                toast.show();
            }
        });

    }

    /**
     * Opens an attachment that the page describes in JSON. Every field is read with getString, so
     * a missing key throws and is only logged. file_type "1" with an image_list goes to the
     * multi-image preview. Any other case records the file in the shared fields and opens the
     * read/download choice dialog. download_priv "1" grants the download option.
     */
    @JavascriptInterface
    public void docFormAttachData(final String param_json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        if (TextUtils.isEmpty(param_json)) {
            Toast.makeText(context,"查看附件失败！",Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject param_jsonObject = new JSONObject(param_json);
                // The value is discarded, but getString still throws when the key is absent, which
                // makes edit_priv and upload_url required keys.
                param_jsonObject.getString("edit_priv");
                String file_ext = param_jsonObject.getString("file_ext");
                String file_name = param_jsonObject.getString("file_name");
                String file_type = param_jsonObject.getString("file_type");
                String file_url = param_jsonObject.getString("file_url");
                param_jsonObject.getString("upload_url");
                String download_priv = param_jsonObject.getString("download_priv");
                // file_size must be a plain integer string: "2048" gives 2048, while "2KB" raises
                // NumberFormatException and shows the size-format toast.
                long fileSize = Long.valueOf(param_jsonObject.getString("file_size"));
                boolean permission;
                if ("1".equals(download_priv)) {
                    permission = true;
                } else {
                    permission = false;
                }
                if ("1".equals(file_type)) {
                    if (param_jsonObject.has("image_list")) {
                        String image_id = param_jsonObject.getString("image_id");
                        JSONArray array = param_jsonObject.getJSONArray("image_list");
                        Intent picturePreviewIntent = new Intent(collectview.this, PicturesPreviewActivity.class);
                        picturePreviewIntent.putExtra("jsonArray", array.toString());
                        picturePreviewIntent.putExtra("image_id", image_id);
                        startActivity(picturePreviewIntent);
                    } else {
                        attachment_url = OaUrl + file_url;
                        filename = file_name;
                        fileExtension = file_ext;
                        attachshow(permission, fileSize);
                    }
                } else {
                    attachment_url = OaUrl + file_url;
                    filename = file_name;
                    fileExtension = file_ext;
                    attachshow(permission, fileSize);
                }
            } catch (JSONException jsonEx) {
                Log.e("---work_flowview2---", jsonEx.getMessage());
            } catch (NumberFormatException numEx) {
                Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
            }
        }
            }
        });
    }

    /**
     * Downloads for reading. The result comes back to onActivityResult under FILE_DOWNLOAD_CODE,
     * which then opens the file by fileExtension.
     */
    public void downloadfile(String url, String file_name){
        Intent intent = new Intent(collectview.this, downloadprogress.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", file_name);
        intent.putExtra("attachOperate", "read");
        startActivityForResult(intent, FILE_DOWNLOAD_CODE);
    }

    /**
     * Downloads for saving only. It is started without a result, so nothing is opened afterwards,
     * and the name comes from the shared filename field.
     */
    public void downloadfile2(String url) {
        Intent intent = new Intent(collectview.this, downloadprogress.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", filename);
        intent.putExtra("attachOperate", "download");
        startActivity(intent);
    }

    /**
     * Dispatches on the request code to one of four flows: reading a downloaded file, uploading
     * picked files, uploading a camera photo, or uploading an album image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is the value of RESULT_CANCELED, which is also what an activity reports
        // when it never calls setResult. Success is therefore judged only by a non-empty
        // "filepath" extra.
        if (requestCode == FILE_DOWNLOAD_CODE && resultCode == 0) {
            String filepath = data != null ? data.getStringExtra("filepath") : null;
            if (TextUtils.isEmpty(filepath)) {
                Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
            } else {
                OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension, filepath);
            }
        } else if (FILE_PICKER_REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                // LFilePicker returns the chosen absolute paths under Constant.RESULT_INFO. They
                // are uploaded against the form item stored by mobile_Uploadattachments.
                List<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (list != null && list.size() > 0) {
                    new UploadPickerAttachment(list).execute();
                }
            }
        } else if (requestCode == TAKE_PHOTO_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                // takePhoto creates the target file empty before launching the camera, so a length
                // of at least one byte shows that the camera actually wrote an image.
                if (takePhotoFile != null && takePhotoFile.exists() && takePhotoFile.length() >= 1) {
                    Long size = takePhotoFile.length();
                    String pictureFilePath = "";
                    // This is long integer division before the BigDecimal is built. A
                    // 3,000,000-byte photo gives 2, which becomes 2.0 > 1, so it is recompressed.
                    // A 1,900,000-byte photo gives 1, which becomes 1.0, so the original file is
                    // uploaded.
                    BigDecimal fileSize = new BigDecimal(size / (1024 * 1024));
                    fileSize = fileSize.setScale(1, BigDecimal.ROUND_HALF_UP);
                    if (fileSize.doubleValue() > 1d) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(takePhotoFile.getAbsolutePath());
                            // The compressed copy always goes to the same fixed temp path,
                            // overwriting any earlier one, and is written as JPEG at quality 80.
                            FileOutputStream out = new FileOutputStream(MyConstans.FORM_PICTRURE_TEM_PATH);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                            pictureFilePath = MyConstans.FORM_PICTRURE_TEM_PATH;
                            out.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        pictureFilePath = takePhotoFile.getAbsolutePath();
                    }
                    new UploadPictureTask(pictureFilePath).execute();
                } else {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                }
            }
        } else if (requestCode == ABLUM_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column. If there is no cursor, no row or an empty path, the user gets the album
                // error toast instead of an upload.
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = collectview.this.getContentResolver().query(uri, proj, null, null, null);
                String filePath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(proj[0]);
                    if (columnIndex >= 0 && cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
                    cursor.close();
                }
                if (filePath == null || filePath.equals("")) {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                } else {
                    new UploadPictureTask(filePath).execute();
                }
            }
        }
    }

    /**
     * Offers to read or download the attachment named by the shared fields. An existing local copy
     * is reused only when its byte length equals fileSize: a cached 2048-byte file with fileSize
     * 2048 opens directly, while a 1500-byte one is downloaded again. Reading looks in the
     * ReadDownloadFiles directory, and downloading checks AttachmentRoot.
     */
    public void attachshow(boolean permission, final long fileSize) {
        isAppAvailible.isAvilible(this, getString(R.string.packagename_wps));
        itemstring = this.getResources().getStringArray(R.array.itemstring);
        String string_attachweb_tosee = this.getString(R.string.attachweb_tosee);
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
        localBuilder.setIcon(android.R.drawable.ic_dialog_info);
        localBuilder.setTitle(string_attachweb_tosee);
        localBuilder.setItems(itemstring, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        String filepath = Shared.getString("ReadDownloadFiles", "");
                        File read_file = new File(filepath, filename);
                        long lfile = read_file.length();
                        if (read_file.exists() && lfile == fileSize) {
                            OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, MyFileUtils.getFileExtensionName(filename), read_file.getAbsolutePath());
                        } else {
                            downloadfile(attachment_url, filename);
                        }
                        break;
                    case 1:
                        // Without download permission the save option only shows a toast; reading
                        // stays available either way.
                        if (permission) {
                            String fileDowloadPath = Shared.getString("AttachmentRoot", "");
                            File downloadedFile = new File(fileDowloadPath, filename);
                            if (!downloadedFile.exists() || downloadedFile.length() != fileSize) {
                                downloadfile2(attachment_url);
                            } else {
                                // String.compareTo compares character by character, not
                                // numerically, so the toast text chosen depends on lexicographic
                                // order of the two version strings.
                                if (webVersion.compareTo("2.0.20170731") >= 0) {
                                    ToastUtils.show(context,getString(R.string.toast_file_download_success));
                                } else {
                                    ToastUtils.show(context,getString(R.string.file_exit_toast_text));
                                }
                            }
                        } else {
                            ToastUtils.show(context,getString(R.string.not_download_permission));
                        }
                        break;
                }
            }
        });
        localBuilder.setIcon(android.R.drawable.ic_dialog_info);
        localBuilder.create().show();
    }

    /**
     * Builds the legacy managed dialog for DIALOG_OFFICE_DOWNLOAD. The positive button opens the
     * url_olivephone resource with ACTION_VIEW, and the negative button falls back to downloading
     * the current attachment for reading.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = null;
        switch (id) {
            case DIALOG_OFFICE_DOWNLOAD:
                String String_isinstall = this.getString(R.string.install);
                String string_td_oa = this.getString(R.string.td_oa);
                String string_download = this.getString(R.string.downloadnow);
                String string_notdownload = this.getString(R.string.notdownload);
                final String url_olivephone = this.getString(R.string.url_olivephone);
                builder = new AlertDialog.Builder(this);
                builder.setMessage(String_isinstall);
                builder.setTitle(string_td_oa);
                builder.setPositiveButton(string_download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Uri uri = Uri.parse(url_olivephone);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(string_notdownload, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadfile(attachment_url, filename);
                    }
                });
                Dialog download_dialog = builder.create();
                return download_dialog;
            default:
                break;
        }
        return null;
    }

    /**
     * Opens the single-image viewer with the URL and name passed by the page.
     */
    @JavascriptInterface
    public void ShowPic(String picurl, String filename) {
        Intent intent = new Intent(this, imageview.class);
        intent.putExtra("picurl", picurl);
        intent.putExtra("filename", filename);
        startActivity(intent);
    }

    /**
     * Records the target form item, then opens the file picker. The upload itself starts in
     * onActivityResult under FILE_PICKER_REQUEST_CODE. DATA_VALUE is URL-decoded here, while
     * mobile_Uploadimage stores it as received.
     */
    @JavascriptInterface
    public void mobile_Uploadattachments(String DATA_ID, String FORM_ID, String ITEM_ID, String MODULE, String DATA_VALUE) {
        formUploadAttamentInfo = new FormUploadAttamentInfo();
        formUploadAttamentInfo.setDataId(DATA_ID);
        formUploadAttamentInfo.setFormId(FORM_ID);
        formUploadAttamentInfo.setItemId(ITEM_ID);
        formUploadAttamentInfo.setModule(MODULE);
        String upPeizhi = URLDecoder.decode(DATA_VALUE);
        formUploadAttamentInfo.setDataValue(upPeizhi);
        new LFilePicker().withActivity(this)
                .withRequestCode(FILE_PICKER_REQUEST_CODE)
                .withTitle("文件选择")
                .withIconStyle(0)
                .withBackIcon(0)
                .withBackgroundColor(filePickerBgColor)
                .start();
    }

    /**
     * Records the target form item and shows the camera/album popup. It is posted to the WebView
     * because bridge calls do not arrive on the UI thread.
     */
    @JavascriptInterface
    public void mobile_Uploadimage(String DATA_ID, String FORM_ID, String ITEM_ID, String MODULE, String DATA_VALUE) {
        formUploadAttamentInfo = new FormUploadAttamentInfo();
        formUploadAttamentInfo.setDataId(DATA_ID);
        formUploadAttamentInfo.setFormId(FORM_ID);
        formUploadAttamentInfo.setItemId(ITEM_ID);
        formUploadAttamentInfo.setModule(MODULE);
        formUploadAttamentInfo.setDataValue(DATA_VALUE);
        webview.post(new Runnable() {
            @Override
            public void run() {
                if (popupWindows == null)
                    popupWindows = new PopupWindows(context, popupwindow_layout);
                popupWindows.showAtLocation(popupwindow_layout, Gravity.BOTTOM, 0, 0);
                popupWindows.update();
            }
        });
    }

    /**
     * Uploads the picked files in the background and reports the outcome on the UI thread. An
     * empty result or anything other than a case-insensitive "ok" counts as failure. On success
     * the page is reloaded so the new attachment appears.
     */
    private class UploadPickerAttachment extends AsyncTask<Void, Void, String> {
        private List<String> filePaths;

        public UploadPickerAttachment(List<String> filePaths) {
            this.filePaths = filePaths;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.uploading_voice_text));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String uploadAttachmentUrl = OaUrl + getString(R.string.form_attachment_upload_url);
            return httprequest.formUploadAttachments(uploadAttachmentUrl, Psession, formUploadAttamentInfo, filePaths);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(context, getString(R.string.voice_upload_failture));
            } else {
                if ("ok".equalsIgnoreCase(result)) {
                    ToastUtils.show(context, getString(R.string.voice_upload_success));
                    webview.loadUrl(detail_url);
                } else {
                    ToastUtils.show(context, getString(R.string.voice_upload_failture));
                }
            }
        }
    }

    /**
     * Same flow as UploadPickerAttachment, but for one image path sent to the picture upload
     * endpoint.
     */
    private class UploadPictureTask extends AsyncTask<Void, Void, String> {
        private String picturePath;

        public UploadPictureTask(String pictruePath) {
            this.picturePath = pictruePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.uploading_voice_text));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String uploadPictureUrl = OaUrl + getString(R.string.form_picture_upload_url);
            return httprequest.formUploadPicture(uploadPictureUrl, Psession, formUploadAttamentInfo, picturePath);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(context, getString(R.string.voice_upload_failture));
            } else {
                if ("ok".equalsIgnoreCase(result)) {
                    ToastUtils.show(context, getString(R.string.voice_upload_success));
                    webview.loadUrl(detail_url);
                } else {
                    ToastUtils.show(context, getString(R.string.voice_upload_failture));
                }
            }
        }
    }


    /**
     * Sets up the gestures for the voice panels. A long press starts recording, and lifting the
     * finger stops it. The button's touch listener returns false so the long-press detection still
     * receives the events.
     */
    private void setVoiceViewListener() {
        record_voice_mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.record_voice_mask) {
                    record_voice_layout_rl.setVisibility(View.GONE);
                    voiceMaskIsShow = false;
                }
                // Returning false lets the touch continue to the views below after the recording
                // panel is hidden.
                return false;
            }
        });
        voice_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                voice_btn.setText(getResources().getString(R.string.unpresstalk));
                voiceOperate("talk");
                return true;
            }
        });
        voice_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    voice_btn.setText(getResources().getString(R.string.presstalk));
                    // stopRecording acts only once a recording file exists, so a lift with no
                    // recording yet does nothing.
                    voiceOperate("stop");
                }
                return false;
            }
        });
        // While the player panel is shown, any touch on it closes the panel, cancels a voice
        // download still in progress, and stops and releases playback. It returns true to consume
        // the touch.
        player_voice_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (playerVoiceMaskIsShow) {
                    player_voice_rl.setVisibility(View.GONE);
                    playerVoiceMaskIsShow = false;
                    if (playerVoiceHttpHandler != null) playerVoiceHttpHandler.cancel();
                    if (mp != null && mp.isPlaying()) {
                        mp.stop();
                        mp.release();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Maps the gesture commands: "talk" starts the recorder and the level dialog, "stop" finishes
     * and offers the upload; any other value is ignored.
     */
    public void voiceOperate(String oper) {
        if ("talk".equals(oper)) {

            startRecording();
            showVoiceDialog();
        } else if ("stop".equals(oper)) {
            stopRecording();
        }
    }

    /**
     * Stores the form identifiers that uploadVoiceFile will send and shows the recording panel on
     * the UI thread.
     */
    @JavascriptInterface
    public void mobile_Voice(String voice_dataId, String voice_formId, String voice_itemId, String voice_module, String voice_dataValue) {
        System.out.println(voice_dataId);
        this.voice_dataId = voice_dataId;
        this.voice_formId = voice_formId;
        this.voice_itemId = voice_itemId;
        this.voice_module = voice_module;
        this.voice_dataValue = voice_dataValue;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                record_voice_layout_rl.setVisibility(View.VISIBLE);
                voiceMaskIsShow = true;
            }
        });
    }

    private String voice_dataId;
    private String voice_formId;
    private String voice_itemId;
    private String voice_module;
    private String voice_dataValue;
    /**
     * Tracks whether the recording panel is visible, so the back key and mask touches can close it
     * first.
     */
    private boolean voiceMaskIsShow = false;

    private final String FirstFolder = "TongDa/Collect";
    private final String SecondFolder = "RecordVoice";
    private final String voiceDownloadPth = "DownloadVoice";
    /**
     * Built when the activity is constructed: recordings go under Second_PATH and downloaded voice
     * files under downloadVoicePath, both inside ALBUM_PATH on external storage.
     */
    private String ALBUM_PATH = Environment.getExternalStorageDirectory()
            + File.separator + FirstFolder + File.separator;
    private String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
    private String downloadVoicePath = ALBUM_PATH + voiceDownloadPth + File.separator;

    private File audioRecFile;

    /**
     * Recording state: 0 before the first recording, RECORD_ING while recording, RECODE_ED after
     * stop. ImgThread keeps polling only while the state equals RECORD_ING.
     */
    private int RECORD_ING = 1;
    private int RECODE_ED = 2;
    private int RECODE_STATE = 0;

    private final int VOICE_AMPLITUDE_SIGN = 0x11;


    /**
     * Kept so that closing the player panel can cancel a voice download that has not finished.
     */
    private HttpHandler<File> playerVoiceHttpHandler;
    private MediaPlayer mp;
    private boolean playerVoiceMaskIsShow = false;


    /**
     * Plays a voice attachment, downloading it first only when there is no cached copy. The file
     * name comes from the page, so the resolved path is checked to lie inside the download folder.
     * For example, "../x.amr" resolves outside it and is refused with a toast.
     */
    @JavascriptInterface
    public void ShowVoice(String voice_url, final String voice_filename) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playerVoiceMaskIsShow = true;
                player_voice_rl.setVisibility(View.VISIBLE);
                player_text_tv.setText(getString(R.string.loading_please_wait));
                File file = new File(downloadVoicePath + voice_filename);
                if (!isInsideFolder(new File(downloadVoicePath), file)) {
                    ToastUtils.show(context, "无法播放该音频");
                    player_voice_rl.setVisibility(View.GONE);
                    playerVoiceMaskIsShow = false;
                    return;
                }
                // A file already cached under the same name is played directly; no size or
                // freshness check is made.
                if (file.isFile() && file.exists()) {
                    playerVoice(downloadVoicePath + voice_filename);
                } else {
                    HttpUtils httpUtils = MyHttpUtils.getHttpUtilsInstance();
                    playerVoiceHttpHandler = httpUtils.download(OaUrl + voice_url,
                            downloadVoicePath + voice_filename, new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    String voicePath = responseInfo.result.getAbsolutePath();
                                    playerVoice(voicePath);
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    ToastUtils.show(context, "无法播放该视频！");
                                    Log.e("---document2---", e.getMessage());
                                    player_voice_rl.setVisibility(View.GONE);
                                    playerVoiceMaskIsShow = false;
                                }
                            });
                }
            }
        });
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparison. The separator is
     * appended so that a sibling such as ".../DownloadVoice2/a.amr" does not pass for
     * ".../DownloadVoice". The folder itself, or any path that cannot be resolved, returns false.
     */
    private static boolean isInsideFolder(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates a fresh MediaPlayer for each playback and plays from the file's descriptor. On
     * completion the player is released and the panel hidden. Any setup failure also hides the
     * panel and shows a toast.
     */
    private void playerVoice(String voicePath) {
        player_text_tv.setText(getString(R.string.voice_playing_text));
        mp = new MediaPlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                player_voice_rl.setVisibility(View.GONE);
                playerVoiceMaskIsShow = false;
            }
        });
        try {
            FileInputStream fis = new FileInputStream(voicePath);
            mp.setDataSource(fis.getFD());
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "无法播放该音频");
            player_voice_rl.setVisibility(View.GONE);
            playerVoiceMaskIsShow = false;
        }

    }

    /**
     * Records AMR narrow-band audio from the microphone into Second_PATH/R_6_<millis>.amr,
     * creating the folders if needed. MediaRecorder requires this call order: source, format,
     * encoder, output file, prepare, start. If card space is unavailable, nothing starts and no
     * message is shown. An unmounted or read-only card shows the SD alert instead.
     */
    private void startRecording() {
        if (CommonUtils.isSdCardAvailable() && !CommonUtils.isSdCardReadOnly()) {
            File file = new File(ALBUM_PATH);
            if (!file.exists()) {
                file.mkdir();
            }
            File file2 = new File(Second_PATH);
            if (!file2.exists()) {
                file2.mkdir();
            }
            try {
                if (CommonUtils.isSdCardStorageAvailable()) {
                    String current_time = String.valueOf(System.currentTimeMillis());
                    audioRecFile = new File(file2.getPath() + "/R_6_" + current_time + ".amr");
                    audioRecFile.createNewFile();
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                    mediaRecorder.setOutputFile(audioRecFile.getAbsolutePath());
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    // Starts the amplitude polling thread only after the recorder has started,
                    // because the thread reads getMaxAmplitude.
                    mythread();
                }

            } catch (IOException e) {
                e.printStackTrace();

            }
        } else {
            sdcardalert();
        }
    }

    /**
     * Stops and releases the recorder, closes the level dialog, and ends the polling loop by
     * changing the state. Then it asks whether to upload the finished file.
     */
    private void stopRecording() {
        if (audioRecFile != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            final String voiceFilePath = audioRecFile.getAbsolutePath();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            RECODE_STATE = RECODE_ED;
            uploadDialog(voiceFilePath);
        }
    }

    /**
     * Cancelling only closes the prompt; the recorded file stays on disk and the recording panel
     * stays open.
     */
    private void uploadDialog(final String voiceFilePath) {
        new AlertDialog.Builder(context).setTitle(getString(R.string.voice_upload_title))
                .setMessage(getString(R.string.voice_upload_message))
                .setNegativeButton(getString(R.string.voice_upload_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.voice_upload_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new UploadVoiceTask().execute(voiceFilePath);
                    }
                }).create().show();
    }

    /**
     * Uploads the recorded file given as the first parameter. Whatever the outcome, it closes the
     * recording panel, and it reloads the page only on a case-insensitive "ok".
     */
    private class UploadVoiceTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.uploading_voice_text));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadVoiceFile(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            record_voice_layout_rl.setVisibility(View.GONE);
            voiceMaskIsShow = false;
            if ("ok".equalsIgnoreCase(s)) {
                ToastUtils.show(context, getString(R.string.voice_upload_success));
                webview.loadUrl(detail_url);
            } else {
                ToastUtils.show(context, getString(R.string.voice_upload_failture));
            }
        }
    }

    /**
     * Sends a hand-built multipart/form-data POST. It contains five text fields (DATA_ID, FORM_ID,
     * ITEM_ID, MODULE, DATA_VALUE) and one file part, with the session passed as the phpsessidName
     * cookie. The response is decoded as GBK and its lines are joined without separators. Any
     * exception is printed and null is returned, which the task reports as a failure.
     */
    private String uploadVoiceFile(String filePath) {
        String result = null;
        try {
            String urlStr = OaUrl + voiceUploadUrl;

            URL url = new URL(urlStr);
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            conexion.setDoInput(true);
            conexion.setDoOutput(true);

            conexion.setUseCaches(false);
            conexion.setRequestMethod("POST");

            conexion.setRequestProperty("Connection", "Keep-Alive");
            // The numbers are appended as text, not added, because the left operand is a String.
            // Every delimiter below must repeat this exact boundary with a "--" prefix, and the
            // final one also ends with "--".
            conexion.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "---------------------------" + 11538 + 186919 + 912);
            conexion.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
            DataOutputStream dos = new DataOutputStream(conexion.getOutputStream());

            dos.writeBytes("--" + "---------------------------" + 11538 + 186919 + 912 + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"DATA_ID\"" + "\r\n");
            // Each value is URL-encoded as UTF-8; a null field becomes the text "null" through the
            // "" + concatenation.
            dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_dataId, "UTF-8") + "\r\n");
            dos.writeBytes("--" + "---------------------------" + 11538 + 186919 + 912 + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"FORM_ID\"" + "\r\n");
            dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_formId, "UTF-8") + "\r\n");
            dos.writeBytes("--" + "---------------------------" + 11538 + 186919 + 912 + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"ITEM_ID\"" + "\r\n");
            dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_itemId, "UTF-8") + "\r\n");
            dos.writeBytes("--" + "---------------------------" + 11538 + 186919 + 912 + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"MODULE\"" + "\r\n");
            dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_module, "UTF-8") + "\r\n");
            dos.writeBytes("--" + "---------------------------" + 11538 + 186919 + 912 + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"DATA_VALUE\"" + "\r\n");
            dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_dataValue, "UTF-8") + "\r\n");

            dos.writeBytes("--" + "---------------------------" + 11538 + 186919 + 912 + "\r\n");
            // The file field is named after the item id, so an item id of "DATA_5" produces the
            // field "DATA_5[DATA_5][]". The filename is the text after the last "/" in the path.
            dos.writeBytes("Content-Disposition: form-data; name=\"" + voice_itemId + "[" + voice_itemId
                    + "][]\";filename=\"" + filePath.substring(filePath.lastIndexOf("/") + 1) + "\"\r\n");
            dos.writeBytes("\r\n");
            FileInputStream fis = new FileInputStream(filePath);
            byte[] buffer = new byte[8192];
            int count;
            // Copies the recording into the request body in 8 KiB chunks until read returns -1.
            while ((count = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
            }
            fis.close();
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + "---------------------------" + 11538 + 186919 + 912 + "--" + "\r\n");

            dos.flush();
            dos.close();
            InputStream inputStream = conexion.getInputStream();
            InputStreamReader isr = new InputStreamReader(inputStream, "GBK");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            result = builder.toString();
            System.out.println("UploadFile------uploadVoice--------result===" + result);
            dos.close();
            inputStream.close();
            System.out.println("UploadFile-----uploadFile----over  ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The state is set before the thread starts, so the polling loop sees RECORD_ING on its first
     * check.
     */
    void mythread() {
        RECODE_STATE = RECORD_ING;
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    /**
     * Every 200 ms it reads the recorder's peak amplitude since the previous read and hands it to
     * voiceHandler. It re-checks the state after sleeping, so it skips a read that would fall
     * after a stop.
     */
    private Runnable ImgThread = new Runnable() {

        public void run() {
            while (RECODE_STATE == RECORD_ING) {
                try {
                    Thread.sleep(200);
                    if (RECODE_STATE == RECORD_ING) {
                        int VoiceValue = mediaRecorder.getMaxAmplitude();
                        Message msg = voiceHandler.obtainMessage();
                        msg.what = VOICE_AMPLITUDE_SIGN;
                        msg.arg1 = VoiceValue;
                        voiceHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created on the main thread during construction, so it can update dialog_img, which belongs
     * to the UI.
     */
    private Handler voiceHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == VOICE_AMPLITUDE_SIGN) {
                int Amplitude = msg.arg1;
                setDialogImage(Amplitude);
            }
        }
    };

    /**
     * Shows the full-screen, title-less level dialog that setDialogImage updates. Outside touches
     * do not close it; stopRecording dismisses it.
     */
    void showVoiceDialog() {
        dialog = new Dialog(context, R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.my_dialog);
        dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
        dialog.show();
    }

    /**
     * Maps the peak amplitude to six level images, for example 150 to vol_1, 1000 to vol_2, 5500
     * to vol_3, 9000 to vol_4, 18000 to vol_5 and 30000 to vol_6. The comparisons are strict, so
     * exact boundary values such as 200 or 400 match no branch and leave the previous image in
     * place.
     */
    private void setDialogImage(int Amplitude) {
        if (Amplitude < 200) {
            dialog_img.setImageResource(R.mipmap.toast_vol_1);
        } else if (Amplitude > 200 && Amplitude < 400) {
            dialog_img.setImageResource(R.mipmap.toast_vol_2);
        } else if (Amplitude > 400 && Amplitude < 800) {
            dialog_img.setImageResource(R.mipmap.toast_vol_2);
        } else if (Amplitude > 800 && Amplitude < 1600) {
            dialog_img.setImageResource(R.mipmap.toast_vol_2);
        } else if (Amplitude > 1600 && Amplitude < 3200) {
            dialog_img.setImageResource(R.mipmap.toast_vol_3);
        } else if (Amplitude > 3200 && Amplitude < 5000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_3);
        } else if (Amplitude > 5000 && Amplitude < 7000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_3);
        } else if (Amplitude > 7000 && Amplitude < 10000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_4);
        } else if (Amplitude > 10000 && Amplitude < 14000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_4);
        } else if (Amplitude > 14000 && Amplitude < 17000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_4);
        } else if (Amplitude > 17000 && Amplitude < 20000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_5);
        } else if (Amplitude > 20000 && Amplitude < 24000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_5);
        } else if (Amplitude > 24000 && Amplitude < 28000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_5);
        } else if (Amplitude > 28000) {

            dialog_img.setImageResource(R.mipmap.toast_vol_6);
        }

    }

    /**
     * Tells the user that recording could not start because external storage is unavailable.
     */
    public void sdcardalert() {
        String titile = this.getString(R.string.recordingfailed);
        String message = this.getString(R.string.checkSD);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titile);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, null);
        builder.create().show();
    }

    /**
     * Creates a uniquely timestamped JPEG target in FORM_PICTRURE_PATH and has the camera write
     * into it through EXTRA_OUTPUT. The file is created empty first, and onActivityResult relies
     * on that to detect whether an image was written.
     */
    private void takePhoto() {
        File outDir = new File(MyConstans.FORM_PICTRURE_PATH);
        if (!outDir.exists()) {
            boolean isSuccess = outDir.mkdirs();
            Log.e("--头像图片存储路径", isSuccess + "");
        }
        long t = Calendar.getInstance().getTimeInMillis();
        takePhotoFile = new File(MyConstans.FORM_PICTRURE_PATH, t + ".jpg");
        if (takePhotoFile.exists()) {
            takePhotoFile.delete();
        }
        try {
            takePhotoFile.createNewFile();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
            startActivityForResult(intent, TAKE_PHOTO_REQUESTCODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps navigation inside this WebView. URLs that HttpRequest.openElsewhere accepts are handed
     * off; every other URL gets the session cookie synced and is loaded here. Returning true stops
     * the WebView's own navigation so the load is not doubled.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (HttpRequest.openElsewhere(collectview.this, url, OaUrl)) {
                return true;
            }
            httprequest.synCookies(collectview.this, url, Psession);
            view.loadUrl(url);
            Log.v("url", url);
            return true;
        }

        @SuppressLint("NewApi")
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling rejects the certificate error, so a page with an invalid certificate is
            // not loaded.
            handler.cancel();
        }

        /**
         * Hides the page and shows the loading layouts while a page loads. The loading GIF's
         * background must be an AnimationDrawable for the cast. Stopping before starting makes the
         * animation restart from its first frame on every navigation.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            webview.setVisibility(View.GONE);
            loadinggif.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            Drawable bg = loadinggif.getBackground();
            anim = (AnimationDrawable) bg;
            anim.stop();
            anim.start();
        }

        /**
         * Reveals the page and hides only the first loading layout; layout2 stays visible after
         * the first page start.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            webview.requestFocus();
            anim.stop();
            layout.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert text is also shown as a toast. Returning super's result lets the WebView
            // show its default alert dialog as well.
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Scales WebView progress (0 to 100) to the window progress range (0 to 10000); for
            // example, 50 becomes 5000.
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Routes downloads started by the page into the same read/download dialog, always with
     * download permission and the server's content length. A length of -1 for unknown size never
     * matches a local file, so the attachment is always fetched again.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            attachment_url = url;
            filename = HttpRequest.nameAfterFilename(url, contentDisposition, mimetype);
            if (!TextUtils.isEmpty(filename)) {
                // Takes the text after the last dot: "report.final.pdf" gives "pdf". A name
                // without a dot gives index -1 + 1 = 0, so the whole name is used.
                fileExtension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
            } else {
                Log.e(tag, "filename is empty");
            }
            filemimetype = mimetype;
            attachshow(true, contentLength);
        }
    }

    /**
     * Declared late, but set at construction time, before any bridge call can launch the picker.
     */
    private final int FILE_PICKER_REQUEST_CODE = 127;
    public String tag = collectview.class.getSimpleName();

    /**
     * The back key closes an open recording panel first, then an open player panel (stopping its
     * download and playback). Only when neither is shown does it fall through to the default
     * behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (voiceMaskIsShow) {
                record_voice_layout_rl.setVisibility(View.GONE);
                voiceMaskIsShow = false;
                return true;
            }
            if (playerVoiceMaskIsShow) {
                player_voice_rl.setVisibility(View.GONE);
                playerVoiceMaskIsShow = false;
                if (playerVoiceHttpHandler != null) playerVoiceHttpHandler.cancel();
                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                    mp.release();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Full-screen camera/album chooser for image uploads. Each button starts its flow and then
     * dismisses. Tapping the dimmed root also dismisses.
     */
    @SuppressLint("InflateParams")
    public class PopupWindows extends PopupWindow {

        @SuppressLint("NewApi")
        public PopupWindows(Context mContext, View parent) {
            super(mContext);
            View view = View.inflate(mContext, R.layout.item_popupwindows_two, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background together with focusable and outside-touchable lets outside
            // touches and the back key dismiss the popup.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
            Button btn_take_photo = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button btn_pick_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button btn_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            btn_take_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    dismiss();
                }
            });
            btn_pick_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks from the external image store; onActivityResult resolves the returned
                    // URI to a file path under ABLUM_REQUESTCODE.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, ABLUM_REQUESTCODE);
                    dismiss();
                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
