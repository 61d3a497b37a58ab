/*
 * Presents one OA document as a WebView form plus native tabs for the document body, flow steps,
 * comments, attachments and related documents. It also bridges page script to native signing,
 * voice recording, picture uploads and attachment uploads. onCreate reads session and server
 * settings from the "login" preferences, then builds the views, the tabs and the WebView, whose
 * script calls the @JavascriptInterface methods. Those methods store form ids in fields and start
 * child screens; onActivityResult later reads the same fields to run upload tasks or reload the
 * form. The flow, comment and attachment tabs each load once through an AsyncTask that fills a
 * list field read by its adapter.
 */
package com.td.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.caltemex.showpdf.DJContentView;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.DocumentsLibrary;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.ChooseTypeFileManager;
import com.td.lib.ColorPickerDialog;
import com.td.lib.CommonUtils;
import com.td.lib.DialogUtils;
import com.td.lib.DocOperate;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.ImageAnimation;
import com.td.lib.PreferenceHelper;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.lib.UploadFile;
import com.td.model.DocFormAttachInfo;
import com.td.model.DocRelationsInfo;
import com.td.model.DocTabConfigInfo;
import com.td.model.FormUploadAttamentInfo;
import com.td.ui.adapter.DocRelationsAdapter;
import com.td.utils.DateUtils;
import com.td.utils.GsonUtils;
import com.td.utils.MyFileUtils;
import com.td.utils.MyHttpUtils;
import com.td.utils.NTKOOfficeUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.PhoneInfoUtils;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;
import dallaVex.Base64;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import okhttp3.Call;
import okhttp3.Request;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示html页的activity
 *
 * This activity hosts a WebView form and a DJContentView document. It routes camera, album,
 * file-picker and signature results back into uploads or script calls on the page.
 *
 * Document detail screen with tabs for the form, the document file, flow, comments, attachments
 * and related documents. It also pages the related-documents list on scroll.
 *
 * Document screen. It lazily loads the flow, comment and attachment lists. It opens the body
 * either in the embedded AIP viewer (DJContentView) or through the NTKO office SDK, depending on
 * isMoreThan1102, isHasAip and the server version.
 */
@SuppressWarnings("deprecation")
public class documentview2 extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener {

    /**
     * Holds one entry of the "opts" array parsed by buildHead: name is the visible label, and
     * action is the argument later passed to M.page.run in the page.
     */
    private class MenuItem {
        public String action;
        public String name;
    }

    /**
     * Server base address read from the "login" preferences in onCreate; every relative path
     * returned by the server or stored in string resources is appended to it before use.
     */
    private String OaUrl;// 基地址
    private String detail_url;
    /**
     * Set by buildHead from left.a; leftbtnclick runs it in the page and then closes the screen.
     */
    private String leftbtnfunc;// 返回
    /**
     * Action of the first "opts" entry; the right button runs it directly only when buildHead
     * found exactly one entry.
     */
    private String rightbtnfunc;// 菜单
    /**
     * Upload target for the saved AIP body, set by initOpenFile; the marker "notEditAip" makes
     * initOpenFile hide the editing buttons, and a cached open passes an empty value.
     */
    private String upload_url;
    private String filemimetype;
    private String fileUrl;
    private String fileName;
    private String fileExtension;
    private String phpsessidName;
    private String keyId;
    private String Uid;
    /**
     * Session value read from preferences; it is sent as a cookie named by phpsessidName and also
     * as the P query parameter in several list and download URLs.
     */
    private String Psession;
    private String voiceUploadUrl;

    private String ftype;

    private Resources resource;
    /**
     * Labels for the attachshow dialog; position 0 opens the file for reading and position 1
     * downloads it.
     */
    private String[] itemstring;
    /**
     * Number of "opts" entries from buildHead; 1 makes the right button run that action, and any
     * larger count makes it toggle the operation menu instead.
     */
    private int jsonrightsize;
    private boolean isbtnrightvisible = false;
    private Button btnLeft, btnRight;
    private TextView textTitle;
    private Context context;
    private RelativeLayout show_sinature_rl;
    private RelativeLayout moreLoadingLayout;

    private RelativeLayout titleItemsLayout;

    /**
     * Receives what == 1 every 500 ms from aipTimer, started in initOpenFile, and also runs the
     * delayed load-more runnable posted by onScrollStateChanged. The action codes map 3 to the
     * eraser button, 4 to handwriting and 5 to the seal button, each lit red, while 0 turns all
     * three white again.
     */
    final Handler handler = new Handler() {// 根据当前批注动作高亮对应按钮
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // The timer is only started by initOpenFile, which binds these buttons in the same
                // UI-thread call, so by the first tick 500 ms later contentView and all three
                // buttons are set.
                int currAction = contentView.getCurrAction();
                if (currAction == 3) {
                    b_gaizhang.setTextColor(Color.WHITE);
                    b_shouxie.setTextColor(Color.WHITE);
                    b_xiangpi.setTextColor(Color.RED);
                } else if (currAction == 4) {
                    b_gaizhang.setTextColor(Color.WHITE);
                    b_shouxie.setTextColor(Color.RED);
                    b_xiangpi.setTextColor(Color.WHITE);
                } else if (currAction == 5) {
                    b_gaizhang.setTextColor(Color.RED);
                    b_shouxie.setTextColor(Color.WHITE);
                    b_xiangpi.setTextColor(Color.WHITE);
                } else if (currAction == 0) {
                    b_gaizhang.setTextColor(Color.WHITE);
                    b_shouxie.setTextColor(Color.WHITE);
                    b_xiangpi.setTextColor(Color.WHITE);
                }
            }
            super.handleMessage(msg);
        }
    };

    private LinearLayout loadingLayout;
    private ImageView loadinggif;
    private ImageView loadinghead;
    /**
     * Frame animation for the loader; the empty instance built in onCreate is replaced when
     * InitView calls initLoading, and onPageStarted takes it again from the loading image's
     * background.
     */
    private AnimationDrawable anim;

    private String username;
    private String loginName;

    private LinearLayout nodataLayout;

    // 是否为用户签章
    private boolean isSignature = false;

    /**
     * Starts true and is changed only by supportDownloadLayout on servers at or above
     * 2.0.20170731, where download_priv "false" clears it.
     */
    private boolean isCanDownloadZhengWenFile = true;

    /**
     * This field and filename describe the file that the current dialog acts on; every open path
     * (list click, form script, download listener, document tab) overwrites both before showing
     * attachshow or a download screen.
     */
    private String attachment_url;
    private String filename;
    /**
     * Expected size of the document body, compared with the length of a local copy to treat that
     * copy as complete; it is only set on servers at or above 2.0.20170731, so otherwise it stays
     * 0.
     */
    long docFileSize;

    /**
     * Tab configuration from the "tabconfig" extra; entry i labels and drives layout i+1, and its
     * key picks the panel in tabOerate. It stays null when the extra is missing.
     */
    private List<DocTabConfigInfo> docTabConfigInfos;

    /**
     * Static so onProgressChanged can read all four bars at once; showDialog rebinds them each
     * time the pen dialog opens.
     */
    private static SeekBar seekBar1;
    private static SeekBar seekBar2;
    private static SeekBar seekBar3;
    private static SeekBar seekBar4;

    private static View colorview;

    private static final int DIALOG_OFFICE_DOWNLOAD = 1;

    private String[] defaultTabs;
	private static int defaultTabIndex = 5;
    private static final String SDPATH =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/DocOffice/";

    /**
     * The result for this code opens the downloaded file inside this screen through initOpenFile,
     * while request code 22 opens it in OpenFileActivity instead.
     */
    private static final int DOWNLOAD_SIGNATURE_CODE = 0x02;// 签章下载请求码
    private static final int DOWNLOAD_SIGNATURE_CODE_0 = 0x16;// 图片下载请求码
    private static final int WRITESIGNATURE_REQUEST_CODE = 0x03;// 手写签章请求码
    private static final int ElcSIGNATURE_REQUEST_CODE = 0x04;// 电子印章签章请求码
    private static final int REQUEST_DOWNLOAD_PATH = 0x06;
    private static final int FILE_DOWNLOAD_CODE = 0x65;

    /**
     * Pen colour channels, each 0–255 as set by the colour picker or the seek bars; being static,
     * the last choice persists for later instances in the same process.
     */
    private static int r = 255, g = 0, b = 0;

    private static final int TANCHU_REQUEST_CODE = 0x66;
    private static final int GAIZHANG_REQUEST_CODE = 0x67;

    /**
     * Pen width taken from the fourth seek bar and saved as "penWidth" when the pen dialog is
     * confirmed.
     */
    private static int s = 5;

    /**
     * Passed to NTKOOfficeUtils.initOfficeLib and to retrieveLicense; onCreate turns a missing
     * value into an empty string.
     */
    private String authorization_code;
    private ImageView loading_pic_iv;
    /**
     * Alias of the base class's mpDialog, taken in onCreate. initOpenFile later assigns a new
     * mpDialog, but this field keeps the first dialog, which the upload, delete and license tasks
     * show and dismiss.
     */
    private ProgressDialog progressDialog;
    private String filePickerBgColor;
    private float density;
    private ProgressBar loading_signature_pic_pb;
    private AlertView alertView;

    /**
     * Theme-dependent resource id and colour chosen in onCreate; lineImageID draws the tab
     * underline and textColorID colours the selected tab label.
     */
    private int lineImageID;
    private int textColorID;

    private View mask;
    private LinearLayout operation_btn;
    private Button b_gaizhang;
    private Button b_shouxie;
    private Button b_xiangpi;
    private Button b_tanchu;
    private Button b_shezhi;
    private Button b_baocun;
    private Button b_chexiao;
    private Button b_xiaye;
    private Button b_shangye;
    private int btn_popwindowID;
    private Bitmap bitmap;

    /**
     * Download of a voice clip still in progress; dismissing the player overlay by touch or by the
     * back key cancels it.
     */
    private HttpHandler<File> playerVoiceHttpHandler;
    private RequestCall requestCheckNtkoLicenseCall;

    private HttpRequest httprequest;

    /*-----------------------------------+
     |         控件和按钮，布局            |
     +-----------------------------------*/
    private WebView webview;

    private PullToRefreshListView pullToRefreshListView;
    private ListView flowList, commentList, attachmentList;
    /**
     * Each list stays null until its tab is first opened: null means not requested yet, and an
     * empty list means loaded with no rows. The adapters read these lists directly, and the load
     * tasks append to them.
     */
    private LinkedList<Map<String, Object>> flowListItems;
    private LinkedList<Map<String, Object>> commentListItems;
    private LinkedList<Map<String, Object>> attachmentListItems;
    private FlowListAdapter flowAdapter;
    private CommentListAdapter commentAdapter;
    private AttachmentListAdapter attachmentAdapter;
    // 评论输入框和发布按钮
    private EditText commentEditText;
    private RelativeLayout sendCommentLayout;
    private LinearLayout linearLayoutAttachment;
    private LinearLayout linearLayoutMaintext;
    // 是否可以编辑正文，是否可以上传附件，是否可以删除附件
    private boolean isCanEdit;
    /**
     * Preference value; "0" removes the online-open option from choiceOpenWpsDocWay and hides
     * ntko_open_btn, and any other value keeps both.
     */
    private String mobile_online_edit;
    /**
     * Strings from buildHead's "attachment" object; only "1" enables upload or delete, and both
     * stay null until the page calls buildHead.
     */
    private String isCanUploadAttach;
    private String isCanDelAttach;
    /**
     * Embedded document viewer. initOpenFile creates a new one for each open after saving and
     * disposing the previous one, and onDestroy saves and disposes the last.
     */
    private DJContentView contentView;

    private ImageView imageView01, imageView02, imageView03, imageView04,
            imageView05, imageView06;
    private TextView tabtext1, tabtext2, tabtext3, tabtext4, tabtext5, tabtext6;
    private RelativeLayout layout1, layout2, layout3, layout4, layout5, layout6;
    private ListView relation_listview;
    private LinearLayout relation_ll;

    private DocRelationsAdapter docRelationsAdapter;
    private Dialog dialog;

    // 是否有手写签批权限
    private boolean isAipCanWrite;

    // 是否加入拍照签批，电子印章，手写签批权限
    private boolean isHasAip;

    private String signOrder;


    /**
     * Document id from the intent, used in the list, comment, download and upload URLs.
     */
    private String q_id;
    private RelativeLayout popupwindow_layout;

    private Button ntko_open_btn;
    private File audioRecFile;

    // 声明一个MediaRecorder对象
    private MediaRecorder mediaRecorder;

    private View mSelectedItem;// 记录操作栏模式中选中的一项
    private int mItemWidth = 0;// 菜单单个Item的比例为屏幕/按钮数量
    private int startX = 0;// 按下时的X坐标
    private boolean isAttachShow = false;// 附件上传是否可见
    /**
     * True while the operation menu and mask are shown; rightbtnclick and maskclick flip it so the
     * right button alternately opens and closes the menu.
     */
    boolean hasClickOptation = false;

    private final String TAG = this.getClass().getSimpleName();

    private String data_id;
    private String item_id;

    private String title;

    private Button upload_attach_btn;
    private LinearLayout downloadLayout;

    private LinearLayout flowLayout;
    private LinearLayout commentLayout;
    private LinearLayout attachmentLayout;
    private Button downloadDocumentBtn, readDocumentBtn, writeDocumentBtn;

    private Button voice_btn;

    private TextView titleText;

    private LinearLayout contentLayout;

    String filePath = "";
    private int count = 0;

    // 判断关联文档是否已经加载
    private boolean relationsIsLoaded = false;

    // 判断是否加载更多附件
    private boolean isLoadingMore;

    // 文档关联信息队列
    private List<DocRelationsInfo> docRelationsInfoList = new ArrayList<DocRelationsInfo>();
    private ImageView dialog_img;


    private FormUploadAttamentInfo formUploadAttamentInfo;
    /**
     * True means the next tap on the handwriting button switches to action 4; the eraser and seal
     * handlers set it back to true so a following tap starts writing again.
     */
    private boolean isShouxie = true;

    private SharedPreferences Shared;
    private RelativeLayout aipLayout;
    private String allAttachmentBaseDir;
    private String attachmentFileType;
    private String bind_data;
    private String document_id;
    private String form_id;
    private boolean isCanSeal;
    /**
     * Feature flag from preferences, false when absent. It chooses configured tabs, the newer JSON
     * fields of the document response and the open-choice dialog for attachments.
     */
    private boolean isMoreThan1102;
    /**
     * Updated by onScroll; onScrollStateChanged compares it with the adapter count to decide when
     * to fetch the next page.
     */
    private int lastVisibleIndex;
    private ProgressDialog loadingDialog;
    private TextView loadingText;
    private RelativeLayout morebutton;
    private TextView moretext;
    private View moreview;
    private MediaPlayer mp;
    private DocumentsCompatAgent officeSdk;
    private File photoFile;
    private TextView player_text_tv;
    private RelativeLayout player_voice_rl;
    private PopupWindows popupWindows;
    private Thread recordThread;
    private RelativeLayout record_voice_layout_rl;
    private View record_voice_mask;
    private int recordduration;
    private String rightbtnname;
    private ImageView show_signature_iv;
    private ImageView signatureIv;
    private File takePhotoFile;
    private String taskPk;
    private LinearLayout titleItemsLayout00;
    private String uploadUrl;
    private String voice_dataId;
    private String voice_dataValue;
    private String voice_formId;
    private String voice_itemId;
    private String voice_module;
    /**
     * Server version from preferences, compared with String.compareTo, which is lexicographic:
     * "2.0.20180101" compares at or above "2.0.20170731" because at the first differing character
     * 8 is larger than 7.
     */
    private String webVersion;

    private final int ELECTRON_SIGN_REQUEST_CODE = 121;
    private final int ELECTRON_SIGN_RESULT_CODE = 123;
    private final int DOC_TAKE_PHOTO_UPLOAD_REQEST_CODE = 302;
    private final int DOC_ABLUM_UPLOAD_REQEST_CODE = 303;
    private final int DOC_LOCAL_FILE_UPLOAD_REQEST_CODE = 304;
    private final int DOC_SDCARD_FILE_UPLOAD_REQEST_CODE = 305;
    private final int DOC_SIGN_REQUEST_CODE = 406;
    /**
     * Handler on the main thread; buildHead and showTips post UI work through it because page
     * script calls them on another thread.
     */
    private Handler mHandler = new Handler();
    private Timer aipTimer;

    /**
     * List endpoint for related documents; both the first page and later pages append q_id as a
     * query parameter.
     */
    private String relationsUrl = "";

    // 点击关联文档，打开对应的文档详情
    private AdapterView.OnItemClickListener relationsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DocRelationsInfo info = docRelationsInfoList.get(position);
            // Opens another instance of this screen for the related document, with an empty ftype
            // and the item's own tab config, so the new screen builds its tabs from that config.
            if (info != null) {
                Intent intent = new Intent(context, documentview2.class);
                intent.putExtra("detail_url", OaUrl + info.getDetail_url());
                intent.putExtra("q_id", info.getQ_id());
                intent.putExtra("ftype", "");
                intent.putExtra("title", info.getDoc_title());
                intent.putExtra("tabconfig",
                        (Serializable) docRelationsInfoList.get(position).getTabconfig());
                startActivity(intent);
            }
        }
    };

    /**
     * Request code for the camera shot taken from the form attachment picker; its result is
     * recompressed when large and sent with UploadPickerAttachment.
     */
    private final int TAKE_PHOTO_FORM_UPLOAD_ATTACH = 501;
    private File takePhotoFormUploadAttachFile = null;
    private final int FILE_PICKER_REQUEST_CODE = 127;
    private boolean voiceMaskIsShow = false;
    private final String FirstFolder = "DocOffice/Document";
    private final String SecondFolder = "RecordVoice";
    private final String voiceDownloadPth = "DownloadVoice";
    /**
     * Expands to <external>/DocOffice/Document/; recordings go into its RecordVoice folder and
     * downloaded clips into its DownloadVoice folder.
     */
    private String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator
            + "DocOffice/Document" + File.separator;
    private String Second_PATH = ALBUM_PATH + "RecordVoice" + File.separator;
    private String downloadVoicePath = ALBUM_PATH + "DownloadVoice" + File.separator;
    /**
     * Recording state shared by the UI thread and the amplitude thread: RECORD_ING while
     * recording, RECODE_ED after a stop, and 0 before the first recording.
     */
    private int RECORD_ING = 1;
    private int RECODE_ED = 2;
    private int RECODE_STATE = 0;
    private final int VOICE_AMPLITUDE_SIGN = 17;
    private final int REQUEST_CODE_RECORD_AUDIO = 1927;
    /**
     * True while the voice player overlay is visible; the back key and a touch on the overlay both
     * close it and stop playback.
     */
    private boolean playerVoiceMaskIsShow = false;

    // 录音期间每200毫秒读取一次音量，交给voiceHandler更新图片
    private Runnable ImgThread = new Runnable() {
        @Override
        public void run() {
            // The outer check ends the loop once stopRecording changes the state; the inner check
            // under the lock is needed because the state can change during the 200 ms sleep.
            while (RECODE_STATE == RECORD_ING) {
                try {
                    Thread.sleep(200L);
                    // stopRecording changes the state and releases the recorder while holding this
                    // same lock, so getMaxAmplitude never runs on a released recorder.
                    synchronized (documentview2.this) {
                        if (RECODE_STATE == RECORD_ING) {
                            int maxAmplitude = mediaRecorder.getMaxAmplitude();
                            Message message = voiceHandler.obtainMessage();
                            message.what = VOICE_AMPLITUDE_SIGN;
                            message.arg1 = maxAmplitude;
                            voiceHandler.sendMessage(message);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created on the main thread, so setDialogImage runs there even though the amplitude value
     * comes from recordThread.
     */
    private Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == VOICE_AMPLITUDE_SIGN) {
                int amplitude = message.arg1;
                setDialogImage(amplitude);
            }
        }
    };

    /**
     * Runs the page's left action, switches to the form panel and finishes at once; loadUrl only
     * queues the script, so nothing waits for it to complete.
     */
    private View.OnClickListener leftbtnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String url = "javascript:M.page.run('" + leftbtnfunc + "')";
            System.out.println("documentview---leftbtnfunc===" + url);
            webview.loadUrl(url);
            formOperate();
            finish();
        }
    };

    /**
     * With one menu entry the right button acts as that action; with more it toggles the drop-down
     * built by initMenu and the dimming mask behind it.
     */
    private View.OnClickListener rightbtnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (jsonrightsize == 1) {
                javascript(rightbtnfunc);
            } else {
                if (hasClickOptation) {
                    operation_btn.setVisibility(View.GONE);
                    mask.setVisibility(View.GONE);
                    hasClickOptation = false;
                    return;
                }
                hasClickOptation = true;
                mask.setVisibility(View.VISIBLE);
                operation_btn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Also triggered from each menu row through performClick, so choosing an action closes the
     * menu before the action runs.
     */
    private View.OnClickListener maskclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            operation_btn.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
            hasClickOptation = false;
        }
    };

    /**
     * Rebuilt by each buildHead call; entry 0 belongs to the right button and entries from index 1
     * become rows in operation_btn.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();

    // 长按评论：自己发表的评论可删除
    private AdapterView.OnItemLongClickListener commentOnLongItemClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // is_create comes from optString in GetCommentListTask, so a missing field is empty
            // and neither branch acts. Returning true consumes the long press so no click follows
            // it.
            String isCreate = (String) commentListItems.get(position).get("is_create");
            if ("1".equals(isCreate)) {
                showDelDocCommentDialog(position);
            } else if ("0".equals(isCreate)) {
                ToastUtils.showForLong(context, getString(R.string.not_can_delete_comment));
            }
            return true;
        }
    };

    /**
     * Deletion is offered only after buildHead set delete to "1"; before that the field is null
     * and the long press is consumed without effect.
     */
    private AdapterView.OnItemLongClickListener attachmentItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if ("1".equals(isCanDelAttach)) {
                showDelDocAttachmentDialog(position);
            }
            return true;
        }
    };

    /**
     * Reads the row map built by GetAttachmentListTask and stores the absolute URL and name in the
     * shared fields used by the dialogs. fileSize must be a decimal string, since Long.valueOf
     * throws on anything else.
     */
    private AdapterView.OnItemClickListener attachmentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            attachmentFileType = attachmentListItems.get(position).get("file_type").toString();
            String attachFileUrl = (String) attachmentListItems.get(position).get("fileUrl");
            String attachFileName = (String) attachmentListItems.get(position).get("fileName");
            String editPriv = (String) attachmentListItems.get(position).get("edit_priv");
            String attachUploadUrl = attachmentListItems.get(position).get("upload_url").toString();
            String fileExt = attachmentListItems.get(position).get("file_ext").toString();
            String downloadPriv = (String) attachmentListItems.get(position).get("download_priv");
            long fileSize = Long.valueOf((String) attachmentListItems.get(position).get("fileSize"));
            attachment_url = OaUrl + attachFileUrl;
            filename = attachFileName;
            // Newer servers get the open-choice dialog, with edit rights only when edit_priv is
            // "true"; older servers go to attachshow with downloading always allowed.
            if (isMoreThan1102) {
                boolean canEdit = "true".equals(editPriv);
                String fullUploadUrl = !TextUtils.isEmpty(attachUploadUrl) ? OaUrl + attachUploadUrl : "";
                boolean isPdf = "pdf".equals(fileExt);
                // 新版本服务端按download_priv判断是否可下载，旧版本一律可下载
                boolean canDownload = webVersion.compareTo("2.0.20170731") >= 0 ? !"false".equals(downloadPriv)
                        : true;
                choiceOpenWpsDocWay(canDownload, isPdf, attachFileName, fileSize, attachment_url, fullUploadUrl,
                        canEdit);
            } else {
                attachshow(true, fileSize);
            }
        }
    };

    /**
     * Folder listed by the seal picker in initOpenFile and base of the seal and certificate paths
     * below.
     */
    private final String SEAL_FIEL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/DocOffice/CalteMex/";
    /**
     * Example: sealPath resolves to <external>/DocOffice/CalteMex/djtest.sel, and pfxPath to
     * <external>/DocOffice/CalteMex/caltemex/test.pfx.
     */
    String sealPath = SEAL_FIEL_PATH + "djtest.sel";
    String pfxPath = SEAL_FIEL_PATH + "caltemex/test.pfx";
    String pfxPwd = "PFX_PASSWORD_PLACEHOLDER";
    List<int[]> popAreas = new ArrayList<>();
    private String tag = documentview2.class.getSimpleName();
    private final int TAKE_PHOTO_REQUESTCODE = 129;
    private final int CHOICE_PICTURE_REQUESTCODE = 130;

	/**
	 * Order matters here: preferences must be read before InitView, because initTab checks
	 * isMoreThan1102 and may call InitWebView, which uses httprequest and detail_url. The theme
	 * ids must also be set before InitView applies them to the tab underlines.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentview2);
		context = this;
		// progressDialog keeps this mpDialog instance, even after initOpenFile assigns a new one.
		progressDialog = mpDialog;
		
		// The footer is built first so GetRelationsListTask can attach it to the relations list
		// later.
		moreView();
		
		httprequest = new HttpRequest();
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		OaUrl = Shared.getString("OaUrl", "");
		voiceUploadUrl=getString(R.string.doc_upload_voice_url);
		
		// The related-document URL is fixed here from the server base and a string resource.
		relationsUrl=OaUrl+getString(R.string.doc_relations_list_url);
		
		username = Shared.getString("User_name", "");
		loginName = Shared.getString("username", "");
		webVersion = Shared.getString("Web_version", "");
		authorization_code = Shared.getString("authorization_code", "");
		mobile_online_edit = Shared.getString("mobile_online_edit", "");
		if (android.text.TextUtils.isEmpty(authorization_code))
			authorization_code = "";
		isMoreThan1102 = Shared.getBoolean("isMoreThan1102", false);// 默认不大于1102版本
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");

		Intent intent = getIntent();
		detail_url = intent.getStringExtra("detail_url");// 表单详情地址
		q_id = intent.getStringExtra("q_id");// 单据id
		ftype = intent.getStringExtra("ftype");
		title = intent.getStringExtra("title");// 单据标题
		/******** 动态标签 ******************/
		docTabConfigInfos = (List<DocTabConfigInfo>) intent.getSerializableExtra("tabconfig");
		defaultTabs = new String[] { "form", "doc", "flow", "comment",
				"attachment" };
		// The theme picks the underline image, selected-label colour, menu row background and
		// file-picker colour; any theme other than red or black falls to the blue set.
		int theme = PreferenceHelper.getTheme(getApplicationContext());
		titleItemsLayout00 = (LinearLayout) findViewById(R.id.titleItemsLayout00);
		if (theme == R.style.AppTheme_Red) {
			lineImageID = R.mipmap.line_red_no;
			textColorID = Color.rgb(165, 42, 42);
			btn_popwindowID = R.drawable.btn_popwindow2;
			filePickerBgColor = "#CA0000";
		} else if (theme == R.style.AppTheme_Black) {
			lineImageID = R.mipmap.line_black_no;
			textColorID = Color.rgb(165, 42, 42);
			btn_popwindowID = R.drawable.btn_popwindow3;
			filePickerBgColor = "#02162B";
		} else {
			lineImageID = R.mipmap.line_blue_no;
			textColorID = Color.rgb(18, 136, 192);
			btn_popwindowID = R.drawable.btn_popwindow1;
			filePickerBgColor = "#1288C0";
		}

		anim = new AnimationDrawable();

		InitView();

		// Called with true only here, so the WebView client, download listener and chrome client
		// are installed once; initTab's call with false only loads the page.
		InitWebView(true);
		initDialog();
		// Office library handle later used by useNtkoOpenFile, initialised with the authorization
		// code read above.
		officeSdk = NTKOOfficeUtils.initOfficeLib(this, authorization_code);
	}

	/**
	 * 加载更多
	 */
	private void moreView(){
		// Inflated once; GetRelationsListTask adds it as the list footer when a full page arrives
		// and removes it when a short page arrives.
		moreview=this.getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		moreLoadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView) moreview.findViewById(R.id.textView1);
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set before the task starts so the scroll trigger in onScrollStateChanged does
				// not start a second page load at the same time.
				isLoadingMore = true;
				new GetRelationsMoreTask().execute();//加载更多相关文档
			}
		});
	}
	
	private void initDialog() {
		// Dialog for showing a signature image; showVoiceDialog later assigns a new Dialog to this
		// same field, after which it refers to the recording dialog.
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_signature, null);
		signatureIv = (ImageView) view.findViewById(R.id.show_signature_imageview);
		loading_pic_iv = (ImageView) view.findViewById(R.id.loading_pic_iv);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * initLoading must run before anything touches nodataLayout or loadingLayout, because
	 * Initchooseview ends with a click on the first tab that hides nodataLayout.
	 */
	public void InitView() {

		popupwindow_layout = (RelativeLayout) findViewById(R.id.popupwindow_layout);
		initLoading();
		loadinghead = (ImageView) findViewById(R.id.loadinghead);

		loadingLayout.setVisibility(View.GONE);

		operation_btn = (LinearLayout) findViewById(R.id.operation_btn);

		mask = findViewById(R.id.mask);

		mask.setOnClickListener(maskclick);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		textTitle = (TextView) findViewById(R.id.textTitle);
		btnLeft.setOnClickListener(leftbtnclick);
		btnRight.setOnClickListener(rightbtnclick);
		textTitle.setText(title);

		titleItemsLayout = (RelativeLayout) findViewById(R.id.titleItemsLayout);
		webview = (WebView) findViewById(R.id.webView1);
		// The relations listener passes an empty string rather than null, which keeps both tab
		// bars visible for related documents.
		if (ftype.equals("alreadysign")) {
			titleItemsLayout00.setVisibility(View.GONE);
			titleItemsLayout.setVisibility(View.GONE);
		}
		downloadLayout = (LinearLayout) findViewById(R.id.downloadLayout);
		flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		attachmentLayout = (LinearLayout) findViewById(R.id.attachmentLayout);
		relation_ll=(LinearLayout) findViewById(R.id.relation_ll);
		
		flowList = (ListView) findViewById(R.id.flowlist);
		commentList = (ListView) findViewById(R.id.commentlist);
		attachmentList = (ListView) findViewById(R.id.attachmentlist);
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.relations_ptrlistview);
		// The list inside the pull-to-refresh wrapper; adapter, footer and scroll listener are
		// attached to this list, not to the wrapper.
		relation_listview=pullToRefreshListView.getRefreshableView();
		upload_attach_btn = (Button) findViewById(R.id.upload_attach_btn);

		downloadDocumentBtn = (Button) findViewById(R.id.downloadDocumentBtn);
		ntko_open_btn = (Button) findViewById(R.id.ntko_open_btn);

		tabtext1 = (TextView) findViewById(R.id.tabtext1);
		tabtext2 = (TextView) findViewById(R.id.tabtext2);
		tabtext3 = (TextView) findViewById(R.id.tabtext3);
		tabtext4 = (TextView) findViewById(R.id.tabtext4);
		tabtext5 = (TextView) findViewById(R.id.tabtext5);
		tabtext6 = (TextView) findViewById(R.id.tabtext6);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout4 = (RelativeLayout) findViewById(R.id.layout4);
		layout5 = (RelativeLayout) findViewById(R.id.layout5);
		layout6 = (RelativeLayout) findViewById(R.id.layout6);
		
		record_voice_layout_rl=(RelativeLayout)findViewById(R.id.record_voice_layout_rl);
		voice_btn=(Button)findViewById(R.id.voice_btn);
		record_voice_mask=findViewById(R.id.record_voice_mask);
		
		player_voice_rl=(RelativeLayout)findViewById(R.id.player_voice_rl);
		
		player_text_tv=(TextView)findViewById(R.id.player_text_tv);
		show_sinature_rl = (RelativeLayout) findViewById(R.id.show_sinature_rl);
		show_signature_iv = (ImageView) findViewById(R.id.show_signature_iv);
		loading_signature_pic_pb = (ProgressBar) findViewById(R.id.loading_signature_pic_pb);

		upload_attach_btn.setOnClickListener(this);

		show_sinature_rl.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);

		imageView01 = (ImageView) findViewById(R.id.imageView01);
		imageView02 = (ImageView) findViewById(R.id.imageView02);
		imageView03 = (ImageView) findViewById(R.id.imageView03);
		imageView04 = (ImageView) findViewById(R.id.imageView04);
		imageView05 = (ImageView) findViewById(R.id.imageView05);
		imageView06 = (ImageView) findViewById(R.id.imageView06);

		imageView01.setBackgroundResource(lineImageID);
		imageView02.setBackgroundResource(lineImageID);
		imageView03.setBackgroundResource(lineImageID);
		imageView04.setBackgroundResource(lineImageID);
		imageView05.setBackgroundResource(lineImageID);
		imageView06.setBackgroundResource(lineImageID);

		// initTab decides which tab layouts are visible, so it must run before Initchooseview
		// clicks the first one.
		initTab();
		webview = (WebView) findViewById(R.id.webView1);

		downloadLayout = (LinearLayout) findViewById(R.id.downloadLayout);
		flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		attachmentLayout = (LinearLayout) findViewById(R.id.attachmentLayout);

		flowList = (ListView) findViewById(R.id.flowlist);
		commentList = (ListView) findViewById(R.id.commentlist);
		attachmentList = (ListView) findViewById(R.id.attachmentlist);

		attachmentList.setOnItemClickListener(attachmentItemClickListener);
		attachmentList.setOnItemLongClickListener(attachmentItemLongClickListener);
		commentList.setOnItemLongClickListener(commentOnLongItemClickListener);

		relation_listview.setOnItemClickListener(relationsItemClickListener);
		
		Initchooseview();
		setVoiceViewListener();
		
		// Pull-to-refresh reloads the first page without the full-screen loader, and the task
		// calls onRefreshComplete when done.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetRelationsListTask(false).execute();
			}
		});
	}

	/**
	 * 加载标签 大于11.02版本且非已签时按标签配置显示，配置为空则隐藏标签；其他情景默认显示标签
	 */
	private void initTab() {
		if (isMoreThan1102 && !"alreadysign".equals(ftype)) {
			if (docTabConfigInfos != null && docTabConfigInfos.size() == 0) {
				titleItemsLayout00.setVisibility(View.GONE);
				titleItemsLayout.setVisibility(View.GONE);
				formOperate();
			} else {
				// Up to six entries are shown; entry i labels layout i+1 and shows its underline,
				// and entries past the sixth are ignored.
				for (int i = 0; i < docTabConfigInfos.size(); i++) {
					String value = docTabConfigInfos.get(i).getValue();
					if (i == 0) {
						tabtext1.setText(value);
						layout1.setVisibility(View.VISIBLE);
						imageView01.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 1) {
						tabtext2.setText(value);
						layout2.setVisibility(View.VISIBLE);
						imageView02.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 2) {
						tabtext3.setText(value);
						layout3.setVisibility(View.VISIBLE);
						imageView03.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 3) {
						tabtext4.setText(value);
						layout4.setVisibility(View.VISIBLE);
						imageView04.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 4) {
						tabtext5.setText(value);
						layout5.setVisibility(View.VISIBLE);
						imageView05.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 5) {
						tabtext6.setText(value);
						layout6.setVisibility(View.VISIBLE);
						imageView06.setVisibility(RelativeLayout.VISIBLE);
					}
				}
			}
		} else {
			// On older servers or in "alreadysign" the page is loaded here and the five fixed tabs
			// (form, body, flow, comment, attachment) are shown, while layout6 stays hidden.
			InitWebView(false);

			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);
			layout5.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compares with equals through Arrays.asList, so a null target matches a null element; a null
	 * array throws NullPointerException.
	 */
	public boolean contains(String[] arr, String targetValue) {
		if (Arrays.asList(arr).contains(targetValue)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView(boolean type) {
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		// Exposes every @JavascriptInterface method of this activity to page script as the object
		// "Android"; WebView calls them on a background thread, which is why many of them post
		// their UI work.
		webview.addJavascriptInterface(this, "Android");
		// Cookies are synced before loadUrl so the first request already carries the session.
		httprequest.synCookies(this, detail_url, Psession);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.loadUrl(detail_url);
		if (type) {
			webview.setWebViewClient(new MyWebViewClient());
			webview.setDownloadListener(new MyWebViewDownLoadListener());
			// 设置webChromeClient类
			webview.setWebChromeClient(new MyWebChromeClient());
		}
	}

	/**
	 * 切换到表单的标签
	 */
	public void switchFormTab2() {
		// Finds the first tab whose key is "form" and clicks it. Only the first five positions are
		// handled, and a missing key leaves the current tab. javascript() calls this after each
		// menu action so the form, where the action runs, is on screen.
		if (docTabConfigInfos == null || docTabConfigInfos.size() <= 0)
			return;
		int tabIndex = -1;
		for (int i = 0; i < docTabConfigInfos.size(); i++) {
			if ("form".equals(docTabConfigInfos.get(i).getKey())) {
				tabIndex = i;
				break;
			}
		}
		if (tabIndex == 0) {
			viewPerformClick(layout1);
		} else if (tabIndex == 1) {
			viewPerformClick(layout2);
		} else if (tabIndex == 2) {
			viewPerformClick(layout3);
		} else if (tabIndex == 3) {
			viewPerformClick(layout4);
		} else if (tabIndex == 4) {
			viewPerformClick(layout5);
		}
	}

	/**
	 * 前台调用后台方法
	 */
	@JavascriptInterface
	public void switchFormTab() {
		// Callable from page script, but it only writes a log line; the actual switching is done
		// by switchFormTab2.
		Log.i("documentview2", "后台调用了切换表单页签方法");
	}

	private void viewPerformClick(final ViewGroup layout) {
		// Posting through the WebView makes the click run on the UI thread even when the caller is
		// on the script thread.
		webview.post(new Runnable() {
			@Override
			public void run() {
				layout.performClick();
			}
		});
	}

	@JavascriptInterface
	public void docFormAttachData(final String docFormAttachData) {
		// Receives JSON describing a form attachment and handles it on the UI thread. file_type
		// "0" is an office file sent to the open-choice dialog, "1" is an image that opens the
		// gallery when image_list is present, and "2" sets document_id to "notEditAip" so a later
		// AIP download opens read-only.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		if (TextUtils.isEmpty(docFormAttachData)) {
			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(docFormAttachData);
			String edit_priv = json.getString("edit_priv");
			String file_ext = json.getString("file_ext");
			String file_name = json.getString("file_name");
			String file_type = json.getString("file_type");
			String file_url = json.getString("file_url");
			String upload_url = json.getString("upload_url");
			String download_priv = json.optString("download_priv");
			long file_size = Long.valueOf(json.getString("file_size"));
			boolean download_permission = true;
			// From server 2.0.20170731 on, download_priv "0" blocks downloading here; a missing
			// value reads as empty and allows it.
			if (webVersion.compareTo("2.0.20170731") >= 0) {//如果版本号大等于此值，则判断是否有权限下载
				download_permission = !"0".equals(download_priv);
			}
			DocFormAttachInfo docFormAttachInfo = new DocFormAttachInfo();
			docFormAttachInfo.setEdit_priv(edit_priv);
			docFormAttachInfo.setFile_ext(file_ext);
			docFormAttachInfo.setFile_name(file_name);
			docFormAttachInfo.setFile_type(file_type);
			docFormAttachInfo.setFile_url(file_url);
			docFormAttachInfo.setUpload_url(upload_url);

			if ("0".equals(file_type)) {
				// Only "1" grants editing; any other value, including "0", gives false.
				boolean isCanEdit = "0".equals(edit_priv) ? false : "1".equals(edit_priv);
				String myFileUrl = OaUrl + file_url;
				String myUploadUrl = "";
				if (!TextUtils.isEmpty(upload_url)) {
					myUploadUrl = OaUrl + upload_url;
				}
				boolean isPdf = "pdf".equals(file_ext);
				// Documents in the "over" state are always opened without edit rights.
				if ("over".equals(ftype)) {
					choiceOpenWpsDocWay(download_permission, isPdf, file_name, file_size, myFileUrl, myUploadUrl, false);
				} else {
					choiceOpenWpsDocWay(download_permission, isPdf, file_name, file_size, myFileUrl, myUploadUrl, isCanEdit);
				}
			} else if ("1".equals(file_type)) {//进入图片浏览器
				if (json.has("image_list")) {
					String image_id = json.getString("image_id");
					JSONArray jsonArray = json.getJSONArray("image_list");
					// 跳转到图片浏览界面
					Intent intent = new Intent(documentview2.this,PicturesPreviewActivity.class);
					intent.putExtra("jsonArray", jsonArray.toString());
					intent.putExtra("image_id", image_id);
					startActivity(intent);
				} else {
					attachment_url = OaUrl + file_url;
					filename = file_name;
					attachshow(download_permission, file_size);
				}
			} else if ("2".equals(file_type)) {
				document_id = "notEditAip";
				attachment_url = OaUrl + file_url;
				filename = file_name;
				attachshow(download_permission, file_size);
			}
		} catch (JSONException e) {
			// A missing required key makes getString throw, so only a warning is logged and
			// nothing opens.
			Log.w(tag, e.getMessage());
		}
			}
		});
	}

	public void OnBackToMain(View v) {
		// Takes a View so it fits the onClick handler signature; it only closes the screen.
		finish();
	}

	// 以下是供javascript调用的方法
	// 供javascript调用的buildHead方法，用于获得json配置数据从而生成按钮
	@JavascriptInterface
	public void buildHead(String jsonheader) {
		// Called by page script with JSON such as
		// {"left":{"a":"back"},"title":"T","opts":[{"n":"Send","a":"send"},{"n":"Return","a":"ret"}],"attachment":{"delete":"1","upload":"0"}}.
		// That example gives jsonrightsize 2, a right button labelled Send and one menu row
		// Return. Parsing runs on the script thread and the header update is posted to the main
		// thread.
		System.out.println("documentview---buildHead----jsonheader===="
				+ jsonheader);
		try {
			JSONObject jsonObject = new JSONObject(jsonheader);
			JSONObject jsonleft = jsonObject.getJSONObject("left");
			JSONArray jsonrightArr = jsonObject.optJSONArray("opts");
			JSONObject jsonAttachment = jsonObject.optJSONObject("attachment");

			// Without an "attachment" object the upload and delete flags keep their previous
			// values.
			if (jsonAttachment != null) {
				isCanDelAttach = jsonAttachment.getString("delete");
				isCanUploadAttach = jsonAttachment.getString("upload");
			}

			menuItems.clear();
			if (jsonrightArr != null) {
				isbtnrightvisible = true;
				jsonrightsize = jsonrightArr.length();
				for (int j = 0; j < jsonrightsize; j++) {
					JSONObject entry = jsonrightArr.getJSONObject(j);
					MenuItem item = new MenuItem();
					item.name = entry.getString("n");
					item.action = entry.getString("a");
					menuItems.add(item);
				}
				rightbtnname = menuItems.get(0).name;
				rightbtnfunc = menuItems.get(0).action;
			} else {
				isbtnrightvisible = false;
			}
			// "left" and "title" are required; if either is missing the JSONException skips the
			// posted update, so the loading header stays.
			leftbtnfunc = jsonleft.getString("a");
			title = jsonObject.getString("title");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					anim.stop(); 
					loadinghead.setVisibility(View.GONE);
					btnLeft.setVisibility(View.VISIBLE);
					textTitle.setVisibility(View.VISIBLE);
					textTitle.setText(title);
					if (isbtnrightvisible) {
						btnRight.setVisibility(View.VISIBLE);
						btnRight.setText(rightbtnname);
						// The drop-down is rebuilt only when there are right-side actions.
						initMenu();
					} else {
						btnRight.setVisibility(View.INVISIBLE);
					}
					
					// upload_attach_btn appears only when the page grants upload with "1".
					if ("1".equals(isCanUploadAttach)) {
						upload_attach_btn.setVisibility(View.VISIBLE);
					} else {
						upload_attach_btn.setVisibility(View.GONE);
					}
				}

			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化正文和附件按钮的点击与触摸监听
	 */
	private void initImagebtn() {
		// Both click listeners only print a line, and the touch listeners return false so clicks
		// still reach them.
		linearLayoutMaintext = (LinearLayout) findViewById(R.id.linearLayoutMainText);
		linearLayoutAttachment = (LinearLayout) findViewById(R.id.linearLayoutAttachment);
		linearLayoutMaintext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("点击了下端的删除图标!!!!!!!!q_id-----");
			}
		});
		linearLayoutAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("点击了下端的回复图标!!!!!!!!!!!!");
			}
		});

		linearLayoutMaintext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});

		linearLayoutAttachment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				}
				return false;
			}
		});
	}


	// 供javascript调用的backToList方法，用于返回列表
	@JavascriptInterface
	public void backToList() {
		// In the "over" state the caller receives RESULT_OK; otherwise the result stays at its
		// default.
		if ("over".equals(ftype)) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	/**
	 * 签批功能(不要随便改动方法名字 需要在js里调用)
	 */
	@JavascriptInterface
	public void Signature(String url) {
		System.out.println("签批按钮的url=====" + url);
		System.out.println("签批按钮的isSignature=====" + isSignature);
		// isSignature blocks a second launch until the result for request code 22 arrives.
		// document_id is the text after the last "id/", so "/doc/aip/id/57" gives "57".
		if (!isSignature) {
			isSignature = true;
			document_id = url.substring(url.lastIndexOf("id/") + 3);
			String oa = httprequest.getDetailAddress(OaUrl);
			url = oa + url;
			Intent intent = new Intent(this, download_for_signature.class);
			intent.putExtra("url", url);
			startActivityForResult(intent, 22);
		}
	}

	@JavascriptInterface
	public void mobileSelectDate(String data_id, String type) {
		// data_id is kept for the later M.page.setDate call; type "date" shows a date picker and
		// any other value a date-and-time picker.
		this.data_id = data_id;
		if (type.equals("date")) {
			showEditCalendarDialog();
		} else {
			showEditCalendarTimeDialog();

		}
	}

	/**
	 * 该方法为了实显示签名
	 */
	@JavascriptInterface
	public void ShowSignature(String str) {
		// The image task is started on the UI thread, hence runOnUiThread; the image path is
		// appended to the server address returned by httprequest.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String oaurl = httprequest.getDetailAddress(OaUrl);
				new GetIamgeview().execute(oaurl + str);
			}
		});
	}

	/**
	 * 手写新方法 用于控件手写签批
	 */
	@JavascriptInterface
	public void WriteSignature(String form_id, String data_id, String item_id,
			String bindData) {// 手写签批
		// form_id, data_id and item_id are stored because onActivityResult calls Forms.loadImage
		// with them after signing.
		this.form_id = form_id;
		this.data_id = data_id;
		this.item_id = item_id;
		Intent intent;
		String s = android.os.Build.MODEL;
		System.out.println(" --------------" + s + s.indexOf("EBEN"));
		// A device model containing "EBEN" uses DocumentScrawlDialog; every other device uses
		// write_signature2.
		if (s.indexOf("EBEN") != -1) {
			intent = new Intent(this, DocumentScrawlDialog.class);
		} else {
			intent = new Intent(this, write_signature2.class);
		}
		intent.putExtra("form_id", form_id);
		intent.putExtra("data_id", data_id);
		intent.putExtra("item_id", item_id);
		intent.putExtra("bind_data", bindData);
		intent.putExtra("type", "sign");// 用于标识是否为手写签批
		startActivityForResult(intent, WRITESIGNATURE_REQUEST_CODE);
		overridePendingTransition(R.anim.alpha_scale_rotate1,
				R.anim.my_alpha_action);
	}
	
	/*
	 * 电子印章
	 */
	@JavascriptInterface
	public void ElectronicSignature(String form_id, String data_id,
			String item_id,String bind_data) {

		this.form_id = form_id;
		this.data_id = data_id;
		this.item_id = item_id;
		this.bind_data = bind_data;
		// bind_data is a JSON array of seals. Exactly one seal whose password is empty is saved at
		// once through savesealTask, e.g. [{"seal_pic":"p1","password":""}]; otherwise
		// Electronic_signature lets the user choose or enter a password. A seal object without a
		// "password" key throws, which is only printed.
		try {
			JSONArray array = new JSONArray(bind_data);
			if(array.length()==1){
				JSONObject jsonobj = array.getJSONObject(0);
				String seal_pic = jsonobj.optString("seal_pic");
				if(TextUtils.isEmpty(jsonobj.getString("password"))){
					new savesealTask("sign",seal_pic).execute();
				}else{
					Intent intent = new Intent(this,Electronic_signature.class);
					intent.putExtra("form_id", form_id);
					intent.putExtra("data_id",data_id);
					intent.putExtra("item_id", item_id);
					intent.putExtra("bind_data", bind_data);
					intent.putExtra("type", "sign");
					startActivityForResult(intent, ElcSIGNATURE_REQUEST_CODE);
				}
			}else{
				Intent intent = new Intent(this,Electronic_signature.class);
				intent.putExtra("form_id", form_id);
				intent.putExtra("data_id",data_id);
				intent.putExtra("item_id", item_id);
				intent.putExtra("bind_data", bind_data);
				intent.putExtra("type", "sign");
				startActivityForResult(intent, ElcSIGNATURE_REQUEST_CODE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 手机公文 电子印章方法
	 */
	@JavascriptInterface
	public void mobile_SealSignature(String form_id, String dataId,
			String item_id,String taskPk,String signOrder,String keyId,String bind_data) {
		// Same choice as ElectronicSignature, but the direct save uses the countersign endpoint
		// with task, order and key ids, and the chooser returns under ELECTRON_SIGN_REQUEST_CODE;
		// all seven values are kept for the later Forms.loadImage call.
		this.form_id = form_id;
		this.data_id = dataId;
		this.item_id = item_id;
		this.taskPk = taskPk;
		this.signOrder = signOrder;
		this.keyId = keyId;
		this.bind_data = bind_data;
		try {
			JSONArray array = new JSONArray(bind_data);
			if(array.length()==1){
				JSONObject jsonobj = array.getJSONObject(0);
				String seal_pic = jsonobj.optString("seal_pic");
				if(TextUtils.isEmpty(jsonobj.getString("password"))){
					new savesealTask("electronSign",seal_pic).execute();
				}else{
					Intent intent = new Intent(this,Electronic_signature.class);
					intent.putExtra("form_id", form_id);
					intent.putExtra("data_id",data_id);
					intent.putExtra("item_id", item_id);
					intent.putExtra("taskPk", taskPk);
					intent.putExtra("signOrder", signOrder);
					intent.putExtra("keyId", keyId);
					intent.putExtra("bind_data", bind_data);
					intent.putExtra("type", "electronSign");
					startActivityForResult(intent, ELECTRON_SIGN_REQUEST_CODE);
				}
			}else{
				Intent intent = new Intent(this,Electronic_signature.class);
				intent.putExtra("form_id", form_id);
				intent.putExtra("data_id",data_id);
				intent.putExtra("item_id", item_id);
				intent.putExtra("taskPk", taskPk);
				intent.putExtra("signOrder", signOrder);
				intent.putExtra("keyId", keyId);
				intent.putExtra("bind_data", bind_data);
				intent.putExtra("type", "electronSign");
				startActivityForResult(intent, ELECTRON_SIGN_REQUEST_CODE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 手机公文手写方法
	 */
	@JavascriptInterface
	public void mobile_WriteSignature(String form_id, String dataId,
			String item_id,String taskPk,String signOrder,String keyId) {// 手写签批
		// Marks the screen with type "write"; form_id, taskPk and item_id are stored here, while
		// the other values travel only in the intent.
		this.form_id = form_id;
		this.taskPk = taskPk;
		this.item_id = item_id;
		Intent intent;
		String s = android.os.Build.MODEL;
		System.out.println(" --------------" + s + s.indexOf("EBEN"));
		if (s.indexOf("EBEN") != -1) {
			intent = new Intent(this, DocumentScrawlDialog.class);
		} else {
			intent = new Intent(this, write_signature2.class);
		}
		intent.putExtra("type", "write");// 用于标识是否为手写签批
		intent.putExtra("form_id", form_id);
		intent.putExtra("data_id", dataId);
		intent.putExtra("item_id", item_id);
		intent.putExtra("taskPk", taskPk);
		intent.putExtra("signOrder", signOrder);
		intent.putExtra("keyId", keyId);
		startActivityForResult(intent, WRITESIGNATURE_REQUEST_CODE);
		overridePendingTransition(R.anim.alpha_scale_rotate1,
				R.anim.my_alpha_action);
	}
	
	@JavascriptInterface
	public void mobile_CountersignVoice(final String json){
		// Launched through the WebView's message queue so the activity start happens on the UI
		// thread; a RESULT_OK reply under DOC_SIGN_REQUEST_CODE reloads the page.
		webview.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(documentview2.this,
						DocCounterSignActivity.class);
				intent.putExtra("signData", json);
				startActivityForResult(intent, DOC_SIGN_REQUEST_CODE);
			}
		});
	}


	/**
	 * 手机公文上传附件
	 */
	@JavascriptInterface
	public void mobile_Uploadattachments(String data_id, String form_id,
			String item_id, String module, String data_value) {
		// Keeps the form target in formUploadAttamentInfo, which UploadPickerAttachment reads when
		// the picked files return. data_value is URL-decoded here, while mobile_Uploadimage stores
		// it as received.
		formUploadAttamentInfo = new FormUploadAttamentInfo();
		formUploadAttamentInfo.setDataId(data_id);
		formUploadAttamentInfo.setFormId(form_id);
		formUploadAttamentInfo.setItemId(item_id);
		formUploadAttamentInfo.setModule(module);
		data_value = URLDecoder.decode(data_value);
		formUploadAttamentInfo.setDataValue(data_value);
		webview.post(new Runnable() {
			@Override
			public void run() {
				showChoiceAttachDialog();

			}
		});
	}

	/**
	 * * 手机公文上传图片
	 */
	@JavascriptInterface
	public void mobile_Uploadimage(String data_id, String form_id,
			String item_id, String module, String data_value) {
		// Keeps the form target for UploadPictureTask and shows the camera-or-album choice on the
		// UI thread.
		formUploadAttamentInfo = new FormUploadAttamentInfo();
		formUploadAttamentInfo.setDataId(data_id);
		formUploadAttamentInfo.setFormId(form_id);
		formUploadAttamentInfo.setItemId(item_id);
		formUploadAttamentInfo.setModule(module);
		formUploadAttamentInfo.setDataValue(data_value);
		webview.post(new Runnable() {
			@Override
			public void run() {
				showChoicePictureDialog();
			}
		});
	}

	/**
	 * 手机公文上传附件--选择操作弹窗
	 */
	private void showChoiceAttachDialog() {
		webview.post(new Runnable() {
			@Override
			public void run() {
				// Form attachment sources: the camera returns under TAKE_PHOTO_FORM_UPLOAD_ATTACH,
				// while album, downloaded files and phone files use the request codes chosen
				// inside MyFileUtils.
				alertView = new AlertView.Builder()
						.setContext(context)
						.setStyle(AlertView.Style.ActionSheet)
						.setTitle(getString(R.string.choice_operate))
						.setCancelText(getString(R.string.cancel))
						.setOthers(
								getResources().getStringArray(
										R.array.attach_operate_items))
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								// -1 is the cancel position of AlertView, so it does nothing.
								if (position != -1) {
									if (position == 0) {// 照相
										takePhotoFormUploadAttachFile = MyFileUtils
												.takePhoto(documentview2.this, TAKE_PHOTO_FORM_UPLOAD_ATTACH);
									} else if (position == 1) {// 从相册中选择
										MyFileUtils
												.gallery(
														documentview2.this,
														9);
									} else if (position == 2) {// 从下载文件中选择
										MyFileUtils
												.getDownloadLocalFiles(
														documentview2.this,
														9);
									} else if (position == 3) {// 从手机文件中选择
										MyFileUtils
												.getSDCardFiles(
														documentview2.this,
														filePickerBgColor,
														9);
									}
								}
							}
						}).build().setCancelable(true);
				alertView.show();
			}
		});
	}
	private void showChoicePictureDialog() {
		// Picture choice for a form field: position 0 takes a photo through MyFileUtils into
		// photoFile, and position 1 opens the gallery with request code 130, which
		// onActivityResult handles as CHOICE_PICTURE_REQUESTCODE and uploads with
		// UploadPictureTask.
		alertView = new AlertView.Builder()
				.setContext(context)
				.setStyle(AlertView.Style.ActionSheet)
				.setTitle(getString(R.string.choice_operate))
				.setMessage(null)
				.setCancelText(getString(R.string.cancel))
				.setDestructive(
						getResources().getStringArray(
								R.array.choice_upload_pic_texts)).setOthers(null)
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {
						if (position != -1) {
							if (position == 0) {
								photoFile = MyFileUtils.takePhoto(documentview2.this);
							} else if (position == 1) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(
										intent,
										130);
							}
						}
					}
				}).build().setCancelable(true);
		alertView.show();
	}
	

	/**
	 * 工作流上传附件--选择操作弹窗
	 */
	private void showUploadDocAttachDialog() {
		// Uses the DOC_* request codes so results go to DocAttachmentUploadTask and the document's
		// own attachment list, not to a form field.
		alertView = new AlertView.Builder()
				.setContext(context)
				.setStyle(AlertView.Style.ActionSheet)
				.setTitle(getString(R.string.choice_operate))
				.setMessage(null)
				.setCancelText(getString(R.string.cancel))
				.setOthers(
						getResources().getStringArray(
								R.array.attach_operate_items))
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position != -1) {
							if (position == 0) {
								photoFile = MyFileUtils
										.takePhoto(
												documentview2.this,
												DOC_TAKE_PHOTO_UPLOAD_REQEST_CODE);
							} else if (position == 1) {
								MyFileUtils
										.gallery(
												documentview2.this,
												9,
												DOC_ABLUM_UPLOAD_REQEST_CODE);
							} else if (position == 2) {
								MyFileUtils
										.getDownloadLocalFiles(
												documentview2.this,
												9,
												DOC_LOCAL_FILE_UPLOAD_REQEST_CODE);
							} else if (position == 3) {
								MyFileUtils
										.getSDCardFiles(
												documentview2.this,
												filePickerBgColor,
												9,
												DOC_SDCARD_FILE_UPLOAD_REQEST_CODE);
							}
						}
					}
				}).build().setCancelable(true);
		alertView.show();
	}

	/**
	 * 设置按钮被长按和抬起事件的监听器
	 */
	private void setVoiceViewListener() {
		/** 触摸背景透明图层时隐藏录音界面 */
		record_voice_mask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the transparent mask closes the record panel; returning true keeps the
				// touch from reaching views behind it.
				if(v.getId()==R.id.record_voice_mask){
					record_voice_layout_rl.setVisibility(View.GONE);
					voiceMaskIsShow = false;
				}
				
				return true;
			}
		});
		
		
		// A long press starts recording and shows the volume dialog.
		voice_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				voice_btn.setText(getResources().getString(R.string.unpresstalk));
				voiceOperate("talk");
				return false;
			}
		});
		voice_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the long-click detector still see the touch; lifting the
				// finger always calls stop, and without a running recording stopRecording does
				// nothing.
				if(event.getAction()==MotionEvent.ACTION_UP){
					voice_btn.setText(getResources().getString(R.string.presstalk));
					voiceOperate("stop");
				}
				return false;
			}
		});
		
		player_voice_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the visible player overlay closes it, cancels a pending download
				// and stops playback.
				if(playerVoiceMaskIsShow){
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					if(playerVoiceHttpHandler!=null){
						playerVoiceHttpHandler.cancel();
					}
					if(mp!=null && mp.isPlaying()){
						mp.stop();
						mp.release();
						mp = null;
					}
				}
				return true;
			}
		});
	}
	
	public void voiceOperate(String command){
		// "talk" starts recording and shows the volume dialog, "stop" ends it, and other commands
		// are ignored.
		if ("talk".equals(command)) {
			startRecording();
			showVoiceDialog();
		} else if ("stop".equals(command)) {
			stopRecording();
		}
	}
	/**
	 * 手机公文录音
	 */
	@JavascriptInterface
	public void mobile_Voice(String data_id, String form_id,
			String item_id, String module, String data_value) {
		System.out.println(data_id);
		// Stores the form target for the multipart upload in uploadVoiceFile. If microphone
		// permission is missing, the answer arrives in onRequestPermissionsResult, which shows the
		// panel when granted.
		this.voice_dataId = data_id;
		this.voice_formId = form_id;
		this.voice_itemId = item_id;
		this.voice_module = module;
		this.voice_dataValue = data_value;
		//申请权限
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 调用系统麦克风权限申请
				int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
				if (permissionState != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(documentview2.this, new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_CODE_RECORD_AUDIO);
				} else {
					record_voice_layout_rl.setVisibility(View.VISIBLE);
					voiceMaskIsShow = true;
				}
			}
		});
	}

	@JavascriptInterface
	public void ShowVoice(final String partialPath, final String voiceName) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Plays a clip stored under DownloadVoice, downloading it from the server first
				// when no local copy exists; the overlay shows waiting text until playback starts.
				playerVoiceMaskIsShow = true;
				player_voice_rl.setVisibility(View.VISIBLE);
				player_text_tv.setText(getString(R.string.loading_please_wait));

				File file = new File(downloadVoicePath + voiceName);
				// A voiceName such as "../x.amr" resolves outside the download folder and is
				// refused before any file access.
				if (!isInVoiceDir(file)) {
					ToastUtils.show(context, "无法播放该音频");
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					return;
				}
				if (file.isFile() && file.exists()) {
					playerVoice(downloadVoicePath + voiceName);
				} else {
					HttpUtils httpUtils = MyHttpUtils.getHttpUtilsInstance();
					playerVoiceHttpHandler = httpUtils.download(OaUrl + partialPath, downloadVoicePath + voiceName, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> info) {
							String savePath = info.result.getAbsolutePath();
							playerVoice(savePath);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.show(context, "无法播放该视频！");
							Log.e("---document2---", error.getMessage());
							player_voice_rl.setVisibility(View.GONE);
							playerVoiceMaskIsShow = false;
						}
					});
				}
			}
		});
	}

	private boolean isInVoiceDir(File file) {
		// Compares canonical paths, so "." and ".." parts are resolved first. The base gets a
		// trailing separator so a sibling folder such as "DownloadVoiceOld" does not pass the
		// prefix test.
		try {
			String base = new File(downloadVoicePath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void playerVoice(String voiceName) {
		// The completion listener clears the field only if it still holds this player, since a
		// newer one may have replaced it. Any failure in opening or preparing closes the overlay
		// with a toast.
		player_text_tv.setText(getString(R.string.voice_playing_text));
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				if (documentview2.this.mp == mp) documentview2.this.mp = null;
				player_voice_rl.setVisibility(View.GONE);
				playerVoiceMaskIsShow = false;
			}
		});
		try {
			FileInputStream fis = new FileInputStream(voiceName);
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

	private void startRecording() {
		// Needs writable external storage; the two folders are made with mkdir, which creates only
		// the last level. Each recording gets a name like R_6_<milliseconds>.amr, and mythread
		// starts the volume sampling only after the recorder has started.
		if (CommonUtils.isSdCardAvailable() && (!CommonUtils.isSdCardReadOnly())) {
			File albumDir = new File(ALBUM_PATH);
			if (!albumDir.exists())
				albumDir.mkdir();
			File Second_Dir = new File(Second_PATH);
			if (!Second_Dir.exists())
				Second_Dir.mkdir();
			try {
				if (CommonUtils.isSdCardStorageAvailable()) {
					String timeStr = String.valueOf(System.currentTimeMillis());
					audioRecFile = new File(Second_Dir.getPath() + "/R_6_" + timeStr + ".amr");
					audioRecFile.createNewFile();
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(3);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mediaRecorder.setOutputFile(audioRecFile.getAbsolutePath());
					mediaRecorder.prepare();
					mediaRecorder.start();
					mythread();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			sdcardalert();
		}
	}

	private void stopRecording() {
		// A null audioRecFile means no recording is in progress, so there is no recorder to stop.
		if (audioRecFile != null) {
			// Setting the state under the lock before stop and release makes the sampling thread
			// skip its next read.
			synchronized (this) {
				RECODE_STATE = RECODE_ED;
				mediaRecorder.stop();
				mediaRecorder.release();
			}
			final String voiceFilePath = audioRecFile.getAbsolutePath();
			// Clearing the file makes a second finger-up a no-op; the user is then asked whether
			// to upload the saved path.
			audioRecFile = null;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			RECODE_STATE = RECODE_ED;
			uploadDialog(voiceFilePath);
		}
	}

	private void uploadDialog(final String voiceFilePath) {
		// Cancel keeps the file on disk without uploading; OK starts UploadVoiceTask with the
		// path.
		new AlertDialog.Builder(documentview2.this).setTitle(getString(R.string.voice_upload_title)).setMessage(getString(R.string.voice_upload_message))
				.setNegativeButton(getString(R.string.voice_upload_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.voice_upload_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						new UploadVoiceTask().execute(voiceFilePath);
					}
				}).create().show();
	}

	private String uploadVoiceFile(final String srcPath) {
		// Builds the multipart body by hand; the boundary in the Content-Type header must match
		// each "--" separator line and the closing line with the extra "--". Text fields are
		// URL-encoded and the reply is read as GBK. Any exception returns null, which
		// UploadVoiceTask reports as failure.
		String response = null;
		try {
			URL url = new URL(OaUrl + voiceUploadUrl);
			HttpURLConnection con;
			con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "---------------------------11538186919912");
			con.setRequestProperty("Cookie", phpsessidName + "=" + Psession);

			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"DATA_ID\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_dataId, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"FORM_ID\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_formId, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"ITEM_ID\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_itemId, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"MODULE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_module, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"DATA_VALUE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_dataValue, "UTF-8") + "\r\n");

			dos.writeBytes("--" + "---------------------------11538186919912" + "\r\n");
			// The file part is named from the item id, e.g. item "f1" gives f1[f1][], and its
			// filename is the part of the path after the last slash.
			dos.writeBytes("Content-Disposition: form-data; " + "name=\"" + voice_itemId + "[" + voice_itemId + "][]\"" + ";filename=\""
					+ srcPath.substring(srcPath.lastIndexOf("/") + 1) + "\"" + "\r\n");
			dos.writeBytes("\r\n");

			FileInputStream fis = new FileInputStream(srcPath);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();

			dos.writeBytes("\r\n");
			dos.writeBytes("--" + "---------------------------11538186919912" + "--" + "\r\n");

			dos.flush();
			dos.close();
			// Reading the response completes the request; an error status throws here and lands in
			// the catch.
			InputStream is = con.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "GBK");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			response = sb.toString();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	void mythread() {

		// The state is set before the thread starts so its loop condition holds on the first
		// check.
		RECODE_STATE = RECORD_ING;
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	void showVoiceDialog() {
		// Replaces the shared dialog field, so stopRecording dismisses this dialog; touching
		// outside does not close it.
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog.show();
	}

	private void setDialogImage(int volume) {
		// Maps MediaRecorder's peak amplitude, at most 32767, onto six volume images; for example
		// 1000 selects toast_vol_2 and 30000 selects toast_vol_6.
		if (volume < 200.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_1);
		} else if (volume > 200.0 && volume < 400) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (volume > 400.0 && volume < 800) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (volume > 800.0 && volume < 1600) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (volume > 1600.0 && volume < 3200) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (volume > 3200.0 && volume < 5000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (volume > 5000.0 && volume < 7000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (volume > 7000.0 && volume < 10000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (volume > 10000.0 && volume < 14000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (volume > 14000.0 && volume < 17000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (volume > 17000.0 && volume < 20000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (volume > 20000.0 && volume < 24000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (volume > 24000.0 && volume < 28000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (volume > 28000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_6);
		}
	}

	public void sdcardalert() {
		String strtitle = getString(R.string.recordingfailed);
		String strsdcard = getString(R.string.checkSD);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(strtitle);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(strsdcard);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the topmost overlay in this order: record panel, voice player (also stopping
		// playback), signature preview, then an open AlertView; only when none is shown does the
		// default action run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (voiceMaskIsShow) {
				record_voice_layout_rl.setVisibility(View.GONE);
				voiceMaskIsShow = false;
				return true;
			} else if (playerVoiceMaskIsShow) {
				player_voice_rl.setVisibility(View.GONE);
				playerVoiceMaskIsShow = false;
				if (playerVoiceHttpHandler != null) {
					playerVoiceHttpHandler.cancel();
				}
				if (mp != null && mp.isPlaying()) {
					mp.stop();
					mp.release();
					mp = null;
				}
				return true;
			} else if (show_sinature_rl.isShown()) {
				show_sinature_rl.setVisibility(View.GONE);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK && alertView != null && alertView.isShowing()) {
				alertView.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private ProgressDialog showLoadingDialog(String msg) {
		// Reuses one dialog across calls and configures it, but the caller must show it.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
		}
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(msg);
		return loadingDialog;
	}

	public Bitmap GetImage(String imgUrl) {
		// Blocks on the network, so it is called from GetIamgeview's background step. It sends the
		// session cookie and returns null if the request fails or the bytes do not decode as an
		// image.
		Bitmap bitmap = null;
		try {
			URL url = new URL(imgUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(data)) != -1) {
				outputStream.write(data, 0, len);
			}
			byte[] bytes = outputStream.toByteArray();
			// 关闭流
			outputStream.close();
			inputStream.close();
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// Scales both axes independently; for example 400×200 to 800×400 uses factors 2.0 and 2.0.
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) newWidth / width);
		float scaleHeight = ((float) newHeight / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbmp;
	}

	private void showSignatureDialog() {
		// Window size is the bitmap size times the density truncated to an int, clamped to the
		// screen minus 12 pixels; at density 2.75 a 300-pixel-wide bitmap becomes 600 pixels wide.
		DisplayMetrics metric = getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		int density = (int) metric.density;// 屏幕密度
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int widthTemp = bitmap.getWidth() * density;
		int heightTemp = bitmap.getHeight() * density;
		if (heightTemp >= height) {
			heightTemp = height - 12;
		}
		if (widthTemp >= width) {
			widthTemp = width - 12;
		}
		lp.width = widthTemp;
		lp.height = heightTemp;
		dialogWindow.setAttributes(lp);
		signatureIv.setImageBitmap(bitmap);
		dialog.show();
	}

	// 签收确认对话框
	public void OnSign() {
		// Confirming only closes the screen; cancel does nothing.
		new AlertDialog.Builder(documentview2.this).setTitle(R.string.prompt).setMessage("确定要签收吗？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).create().show();
	}

	@JavascriptInterface
	public void showTips(final String strtips) {
		// Custom full-width toast placed 50 dp below the top edge; posted because page script
		// calls it off the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				dm = getResources().getDisplayMetrics();
				float density = dm.density; // 屏幕密度（像素比例）
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);

				TextView textView = (TextView) view.findViewById(R.id.toastinfo);
				textView.setText(strtips);
				textView.setTextColor(Color.WHITE);
				toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, (int) (50 * density));
				toast.show();

			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private void initMenu() {
		// 40dp 转换为像素
		int menuItemHeight = (int) (context.getResources().getDisplayMetrics().density * 40.0f + 0.5f);
		operation_btn.removeAllViewsInLayout();
		System.out.println("initMenu------menuItems.size()===" + menuItems.size());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, menuItemHeight);

		// Rows start at index 1 because entry 0 is on the right button, and each row follows a
		// one-pixel divider.
		for (int i = 1; i < menuItems.size(); i++) {
			final MenuItem item = menuItems.get(i);

			RelativeLayout rl = new RelativeLayout(context);
			rl.setLayoutParams(relParams);
			rl.setBackgroundResource(btn_popwindowID);
			rl.setGravity(Gravity.CENTER);

			TextView text = new TextView(context);
			text.setText(item.name);
			text.setTextColor(Color.WHITE);
			rl.addView(text);

			rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mask.performClick();
					javascript(item.action);
				}
			});

			View v = new View(context);
			v.setLayoutParams(layoutParams);
			v.setBackgroundColor(Color.rgb(200, 207, 212));
			operation_btn.addView(v);
			operation_btn.addView(rl);
		}
	}

	private void javascript(String action) {
		// Logs and sets the session cookie for the call, runs the action through M.page.run, then
		// switches to the form tab so its result is visible.
		getCookie("javascript()");
		String url = "javascript:M.page.run('" + action + "')";
		httprequest.setCookie(context, url, Psession);
		webview.loadUrl(url);
		switchFormTab2();
	}

	public void downloadfile(String urlpath, String filename) {
		// Marked "read"; the result returns under FILE_DOWNLOAD_CODE and the saved file is opened
		// with a viewer for its extension.
		Intent download_intent = new Intent(this, downloadprogress.class);
		download_intent.putExtra("url", urlpath);
		download_intent.putExtra("filename", filename);
		download_intent.putExtra("cookie", Psession);
		download_intent.putExtra("attachOperate", "read");
		System.out.println("downloadfile-------url===" + urlpath + "---filename====" + filename);
		startActivityForResult(download_intent, FILE_DOWNLOAD_CODE);
	}

	public void downloadfile2(String urlpath) {
		// Uses the shared filename field rather than an argument and marks the download
		// "download"; no result is expected.
		Intent download_intent = new Intent(this, downloadprogress.class);
		download_intent.putExtra("url", urlpath);
		download_intent.putExtra("filename", filename);
		download_intent.putExtra("attachOperate", "download");
		startActivity(download_intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code picks the follow-up: a viewer after a read download, AIP openers after
        // signature downloads, Forms.loadImage plus a reload after signing, and upload tasks after
        // camera, album and file pickers.
        if (requestCode == FILE_DOWNLOAD_CODE) {
            String filepath = data.getStringExtra("filepath");
            if (TextUtils.isEmpty(filepath)) {
                Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
            } else {
                String ext = MyFileUtils.getFileExtensionName(filepath);
                OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, ext, filepath);
            }

        } else if (requestCode == 22) {
            // resultCode 9 is treated as a read failure from the called screen. A result without data
            // (backed out or failed download) frees the signature button; any other reads "filepath".
            if (resultCode == download_for_signature.DOWNLOAD_SIGNATURE_ERROR_CODE) {
                DialogUtils.showDialog(this, "抱歉！",
                        "文件读取失败，请联系系统管理员!");
            } else if (data == null) {
                isSignature = false;
            } else {
                String filepath;
                String upload_url;
                filepath = data.getStringExtra("filepath");
                // "notEditAip" is passed through unchanged in place of an upload address.
                if (document_id.equals("notEditAip")) {
                    upload_url = document_id;
                } else {
                    upload_url = OaUrl + getString(R.string.url_upload_document) + document_id;
                }
                System.out.println("documentview--onActivityResult--upload_url===" + upload_url);
                Intent intent = new Intent();
                intent.setClass(documentview2.this, OpenFileActivity.class);
                intent.putExtra("filePath", filepath);
                intent.putExtra("upload_url", upload_url);
                intent.putExtra("Psession", Psession);
                startActivity(intent);
                isSignature = false;
            }
        } else if (requestCode == DOWNLOAD_SIGNATURE_CODE) {
            // Same choice of upload target as the request-22 branch, but the file opens inside
            // this screen through initOpenFile.
            if (resultCode == download_for_signature.DOWNLOAD_SIGNATURE_ERROR_CODE) {
                DialogUtils.showDialog(this, "抱歉！",
                        "文件读取失败，请联系系统管理员!");
            } else if (data != null) {
                String filepath;
                filepath = data.getStringExtra("filepath");
                String upload_url;
                if (document_id.equals("notEditAip")) {
                    upload_url = document_id;
                } else {
                    upload_url = OaUrl + getString(R.string.url_upload_document) + document_id;
                }
                initOpenFile(filepath, upload_url);
                isSignature = false;
            }
        } else if (requestCode == WRITESIGNATURE_REQUEST_CODE) {
            // 移动签章返回事件
            if (resultCode == write_signature2.WRITESIGNATURE_RESULT_CODE) {
                System.out.println("移动签章回掉函数");
                // Only a result from write_signature2 refreshes the signed field; Forms.loadImage
                // is queued and then the page reloads.
                String jsfunc = "javascript:Forms.loadImage('" + form_id + "','" + data_id + "','" + item_id + "')";
                webview.loadUrl(jsfunc);
                webview.reload();
            }
        } else if (requestCode == ElcSIGNATURE_REQUEST_CODE) {
            // The seal chooser refreshes the field whatever the result code, including a cancel.
            String jsfunc = "javascript:Forms.loadImage('" + form_id + "','" + data_id + "','" + item_id + "')";
            webview.loadUrl(jsfunc);

            webview.reload();
        } else if (requestCode == ELECTRON_SIGN_REQUEST_CODE && resultCode == ELECTRON_SIGN_RESULT_CODE) {
            // Countersign seals refresh only on ELECTRON_SIGN_RESULT_CODE and pass order, task and
            // key ids to Forms.loadImage.
            String jsfunc = "javascript:Forms.loadImage('" + form_id + "','" + data_id + "'," +
                    "'" + item_id + "','" + signOrder + "','" + taskPk + "','" + keyId + "')";
            ///层层返回后更新表单内容
            webview.loadUrl(jsfunc);
            webview.reload();
        } else if (requestCode == TANCHU_REQUEST_CODE) {
            // 无需处理

        } else if (requestCode == GAIZHANG_REQUEST_CODE) {
            if (data != null) {
                Bundle pData = data.getExtras();
                if (pData != null) {
                    String sFile = pData.getString("file");
                    String sFileName = sFile.substring(sFile.lastIndexOf("/") + 1);
                    // The chosen seal file is added to the open document with the certificate path
                    // and the password field.
                    contentView.addSeal(sFile, pfxPath, pfxPwd, 0);
                }
            }
        } else if (requestCode == 127) {//相册多选返回数据
            // 127 is FILE_PICKER_REQUEST_CODE; the picked paths are uploaded to the form field.
            if (resultCode == RESULT_OK) {
                List<String> paths = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (paths != null && paths.size() > 0) {
                    new UploadPickerAttachment(paths).execute();
                    System.out.println(paths.toString());
                }
            }
        } else if (requestCode == TAKE_PHOTO_REQUESTCODE) {//拍照返回并上传
            if (resultCode == RESULT_OK) {
                if (takePhotoFile != null && takePhotoFile.exists() && takePhotoFile.length() >= 1) {
                    // The size is divided in whole mebibytes before scaling, so a 1.9 MiB photo
                    // gives 1 and is uploaded as is, while 2 MiB or more is recompressed to JPEG
                    // quality 80 in temp.jpg. A failed compression passes an empty path to
                    // UploadPictureTask.
                    BigDecimal divide = new BigDecimal(takePhotoFile.length() / (1024 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double compressRef = 1.0;
                    String uploadPath;
                    if (divide.doubleValue() > compressRef) {
                        try {
                            Bitmap image = BitmapFactory.decodeFile(takePhotoFile.getAbsolutePath());

                            File imgfile = null;
                            File path = new File(MyConstans.FORM_PICTRURE_PATH);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            imgfile = new File(path, "temp.jpg");
                            FileOutputStream fos = new FileOutputStream(imgfile);
                            //压缩质量quality是0-100
                            image.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            uploadPath = imgfile.getAbsolutePath();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uploadPath = "";
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadPath = "";
                        }
                    } else {
                        uploadPath = takePhotoFile.getAbsolutePath();
                    }
                    //压缩完成上传
                    new UploadPictureTask(uploadPath).execute();
                } else {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                }
            }
        } else if (requestCode == CHOICE_PICTURE_REQUESTCODE) {//从相册选择照片返回并上传
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // The path comes from the DATA column of the picked image's media record.
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(uri, filePathColumns, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                String uploadPath = c.getString(columnIndex);
                c.close();
                if (uploadPath.equals("")) {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                } else {
                    new UploadPictureTask(uploadPath).execute();
                }
            }

        } else if (requestCode == TAKE_PHOTO_FORM_UPLOAD_ATTACH) {//表单附件拍照返回
            if (resultCode == RESULT_OK) {
                if (takePhotoFormUploadAttachFile != null && takePhotoFormUploadAttachFile.exists() && takePhotoFormUploadAttachFile.length() >= 1) {
                    // Same size rule as the camera case, but recompressed at quality 55 under a
                    // time-based name so earlier files are not overwritten.
                    BigDecimal divide = new BigDecimal(takePhotoFormUploadAttachFile.length() / (1024 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double compressRef = 1.0;
                    String uploadPath;
                    if (divide.doubleValue() > compressRef) {
                        try {
                            Bitmap image = BitmapFactory.decodeFile(takePhotoFormUploadAttachFile.getAbsolutePath());
                            File imgfile = null;
                            File path = new File(MyConstans.FORM_PICTRURE_PATH);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            imgfile = new File(path, DateUtils.formatMillsToDate2(System.currentTimeMillis()) + ".jpg");
                            FileOutputStream fos = new FileOutputStream(imgfile);
                            //压缩质量quality是0-100
                            image.compress(Bitmap.CompressFormat.JPEG, 55, fos);
                            uploadPath = imgfile.getAbsolutePath();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uploadPath = "";
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadPath = "";
                        }
                    } else {
                        uploadPath = takePhotoFormUploadAttachFile.getAbsolutePath();
                    }
                    //压缩完成上传
                    List<String> paths = new ArrayList<>();
                    // A failed compression leaves uploadPath empty, and then nothing is uploaded.
                    if (!TextUtils.isEmpty(uploadPath)) {
                        paths.add(uploadPath);
                        new UploadPickerAttachment(paths).execute();
                    }
                } else {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                }
            }
        } else if (requestCode == 245) {//相册多选返回数据
            if (resultCode == RESULT_OK) {
                // Codes 245, 246 and 247 read the paths from "select_result", "files" and the
                // picker's RESULT_INFO extra respectively, and upload them to the form field.
                List<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && paths.size() > 0) {
                    new UploadPickerAttachment(paths).execute();
                }
            }
        } else if (requestCode == 246) {//自定义相册数据返回数据
            if (resultCode == RESULT_OK) {
                List<String> paths = data.getStringArrayListExtra("files");
                if (paths != null && paths.size() > 0) {
                    new UploadPickerAttachment(paths).execute();
                }
            }
        } else if (requestCode == 247) {//多选文件返回数据
            if (resultCode == RESULT_OK) {
                List<String> paths = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (paths != null && paths.size() > 0) {
                    new UploadPickerAttachment(paths).execute();
                }
            }
        } else if (requestCode == 244) {//拍照并上传
            if (resultCode == RESULT_OK) {
                // Camera shot for a form picture field; shots of 2 MiB or more are recompressed at
                // quality 55 into temp.jpg.
                if (photoFile != null && photoFile.exists() && photoFile.length() >= 1) {
                    BigDecimal divide = new BigDecimal(photoFile.length() / (1024 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double compressRef = 1.0;
                    String uploadPath;
                    if (divide.doubleValue() > compressRef) {
                        try {
                            Bitmap image = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                            File imgfile = null;
                            File path = new File(MyConstans.FORM_PICTRURE_PATH);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            imgfile = new File(path, "temp.jpg");
                            FileOutputStream fos = new FileOutputStream(imgfile);
                            //压缩质量quality是0-100
                            image.compress(Bitmap.CompressFormat.JPEG, 55, fos);
                            uploadPath = imgfile.getAbsolutePath();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uploadPath = "";
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadPath = "";
                        }
                    } else {
                        uploadPath = photoFile.getAbsolutePath();
                    }
                    //压缩完成上传
                    new UploadPictureTask(uploadPath).execute();
                } else {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                }
            }
        } else if (requestCode == DOC_TAKE_PHOTO_UPLOAD_REQEST_CODE) {//审批表单附件处拍照返回
            if (resultCode == RESULT_OK) {
                if (photoFile != null && photoFile.exists() && photoFile.length() >= 1) {
                    List<String> paths = new ArrayList<>();
                    BigDecimal divide = new BigDecimal(photoFile.length() / (1024 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP);
                    double compressRef = 1.0;
                    String uploadPath;
                    if (divide.doubleValue() > compressRef) {
                        try {
                            Bitmap image = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                            File imgfile = null;
                            File path = new File(MyConstans.FORM_PICTRURE_PATH);
                            if (!path.exists()) {
                                path.mkdirs();
                            }
                            // For the document attachment photo, the recompressed copy keeps the
                            // photo's own name in the form picture folder.
                            imgfile = new File(path, photoFile.getName());
                            FileOutputStream fos = new FileOutputStream(imgfile);
                            //压缩质量quality是0-100
                            image.compress(Bitmap.CompressFormat.JPEG, 55, fos);
                            uploadPath = imgfile.getAbsolutePath();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            uploadPath = "";
                        } catch (IOException e) {
                            e.printStackTrace();
                            uploadPath = "";
                        }
                    } else {
                        uploadPath = photoFile.getAbsolutePath();
                    }
                    paths.add(uploadPath);
                    //压缩完成上传
                    new DocAttachmentUploadTask(paths).execute();
                } else {
                    ToastUtils.show(context, getString(R.string.get_album_pic_error));
                }
            }
        } else if (requestCode == DOC_ABLUM_UPLOAD_REQEST_CODE && resultCode == RESULT_OK) {//审批表单附件多选相册返回数据
            // The remaining DOC_* codes upload the picked paths to the document's attachment list
            // after a RESULT_OK.
            List<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && paths.size() > 0) {
                new DocAttachmentUploadTask(paths).execute();
            }
        } else if (requestCode == DOC_LOCAL_FILE_UPLOAD_REQEST_CODE && resultCode == RESULT_OK) {//审批表单附件自定义相册多选返回数据
            List<String> paths = data.getStringArrayListExtra("files");
            if (paths != null && paths.size() > 0) {
                new DocAttachmentUploadTask(paths).execute();
            }
        } else if (requestCode == DOC_SDCARD_FILE_UPLOAD_REQEST_CODE) {//审批表单附件多选文件返回数据
            if (resultCode == RESULT_OK) {
                List<String> paths = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (paths != null && paths.size() > 0) {
                    new DocAttachmentUploadTask(paths).execute();
                }
            }
        } else if (requestCode == DOC_SIGN_REQUEST_CODE && resultCode == RESULT_OK) {//返回后刷新页面
            // The countersign screen finished; reloading shows its result in the form.
            webview.reload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the recording request is handled; a grant opens the record panel that mobile_Voice
        // asked for.
        if (requestCode == REQUEST_CODE_RECORD_AUDIO) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                record_voice_layout_rl.setVisibility(View.VISIBLE);
                voiceMaskIsShow = true;
                // 权限被允许
                Log.i("CMCC", "权限被允许");
            } else {
                // 权限被拒绝
                Log.i("CMCC", "权限被拒绝");
                ToastUtils.show(context, "无法录制语音,请开启录音权限！");
            }
        }
    }

    private void showDelDocAttachmentDialog(final int position) {
        // The row position is captured when the dialog opens; index 0 of the extra buttons
        // confirms, while the cancel position and any other index do nothing.
        alertView = new AlertView.Builder().setContext(documentview2.this)
                .setStyle(AlertView.Style.Alert).setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.dialog_msg_delete_attach_text))
                .setOthers(new String[]{getString(R.string.confirm_text)})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position2) {
                        if (position2 == AlertView.CANCELPOSITION) {// 取消按钮
                        } else {
                            if (position2 == 0) {// 确定按钮
                                new DocAttachDeleteTask(position).execute();
                            } else {
                            }
                        }
                    }
                }).build().setCancelable(true);
        alertView.show();
    }

    // 删除评论提示信息
    private void showDelDocCommentDialog(final int itemPosition) {
        // Same confirm rule for comments; DocCommenteleteTask reads comment_id from the row at
        // that position.
        alertView = new AlertView.Builder().setContext(documentview2.this)
                .setStyle(AlertView.Style.Alert).setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.dialog_msg_delete_comment))
                .setOthers(new String[]{getString(R.string.confirm_text)})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position2) {
                        if (position2 == AlertView.CANCELPOSITION) {// 取消按钮
                        } else {
                            if (position2 == 0) {// 确定按钮
                                new DocCommenteleteTask(itemPosition).execute();
                            } else {
                            }
                        }
                    }
                }).build().setCancelable(true);
        alertView.show();
    }

    // 审批表单打开附件提示对话框
    public void attachshow(final boolean isCanDownloadFile, final long fileSize) {
        // isAttachShow stays true while the dialog is open so the download listener does not open
        // a second one. Reading first looks in the ReadDownloadFiles cache and opens a file whose
        // name and length match; otherwise it downloads. Downloading checks permission and skips a
        // file already in AttachmentRoot with the expected length.
        isAttachShow = true;
        final int CANCELLED = 0;
        final int CONFIRMED = 1;
        itemstring = getResources().getStringArray(R.array.itemstring);
        String attachweb_tosee = getString(R.string.attachweb_tosee);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle(attachweb_tosee);
        dialog.setItems(itemstring, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case CANCELLED:
                        // The name is made fit for the cache folder: "a/b:c.doc" becomes
                        // "a-b-c.doc", and the shared field keeps that form.
                        filename = toLocalFileName(filename.replace(':', '-'));
                        String downloadCachePath = Shared.getString("ReadDownloadFiles", "");
                        File readDownloadFiles = new File(downloadCachePath, filename);
                        long len = readDownloadFiles.length();
                        // 判断下载缓存文件夹是否有相同附件名字的文件
                        if (readDownloadFiles.exists() && len == fileSize) {
                            OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,
                                    MyFileUtils.getFileExtensionName(filename), readDownloadFiles.getAbsolutePath());
                        } else {
                            downloadfile(attachment_url, filename);
                        }
                        break;
                    case CONFIRMED:
                        // 判断附件下载权限
                        if (isCanDownloadFile) {
                            String downloadPath = Shared.getString("AttachmentRoot", "");
                            File downloadFile = new File(downloadPath, toLocalFileName(filename));
                            if (downloadFile.exists() && downloadFile.length() == fileSize) {
                                // The two toasts differ only by server version.
                                if (webVersion.compareTo("2.0.20170731") >= 0) {
                                    ToastUtils.show(context, getString(R.string.toast_file_download_success));
                                } else {
                                    ToastUtils.show(context, getString(R.string.file_exit_toast_text));
                                }

                            } else {
                                downloadfile2(attachment_url);
                            }
                        } else {
                            ToastUtils.show(context, getString(R.string.not_download_permission));
                        }
                        break;
                }
                // Any choice clears the flag; a cancel clears it through the listener below.
                isAttachShow = false;
            }
        });

        //选择对话框消失的监听
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isAttachShow = false;
            }
        });
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.create().show();
    }

    // 附件名中的路径分隔符替换为'-'，使文件保持在下载目录内
    private static String toLocalFileName(String name) {
        // Separators become '-', so "../x.doc" turns into "..-x.doc", and a bare "." or ".." turns
        // into "-" or "--"; each result is a single name inside the target folder.
        String result = name.replace('/', '-').replace('\\', '-');
        if (result.equals(".") || result.equals("..")) {
            result = result.replace('.', '-');
        }
        return result;
    }

    // 安装提示对话框
    @Override
    protected Dialog onCreateDialog(int id) {
        // id 1 is DIALOG_OFFICE_DOWNLOAD; the positive button opens the link from url_olivephone
        // and the negative one downloads the file for reading anyway. Any other id returns null.
        Dialog dialog = null;
        switch (id) {
            case 1:
                String install = getString(R.string.install);
                String tdOa = getString(R.string.td_oa);
                String downloadnow = getString(R.string.downloadnow);
                String notdownload = getString(R.string.notdownload);
                String url_olivephone = getString(R.string.url_olivephone);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(install);
                builder.setTitle(tdOa);
                builder.setPositiveButton(downloadnow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Uri uri = Uri.parse(url_olivephone);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(notdownload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadfile(attachment_url, filename);
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    // 自定义表单js回调，显示大图
    @JavascriptInterface
    public void ShowPic(String picurl, String file_name) {
        // Starts imageview with the picture URL and name exactly as the page passed them.
        Intent intent = new Intent(this, imageview.class);
        intent.putExtra("picurl", picurl);
        intent.putExtra("filename", file_name);
        startActivity(intent);
    }

    @JavascriptInterface
    public void showPictures(String jsonData) {
        Intent intent = new Intent(this, PicturesPreviewActivity.class);
        intent.putExtra("jsonData", jsonData);
        startActivity(intent);
    }


    /**
     * 日历选择控件
     */
    private void showEditCalendarDialog() {
        // Months arrive 0-based, so monthOfYear 2 becomes "03", and days under 10 get a leading
        // zero; the year-MM-dd result goes to M.page.setDate with the stored data_id.
        Calendar ca = Calendar.getInstance();
        int mYear = ca.get(Calendar.YEAR);
        int mMonth = ca.get(Calendar.MONTH);
        int mDay = ca.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(documentview2.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String monthStr, dayStr;
                int monthTemp = monthOfYear + 1;
                if (monthTemp < 10) {
                    monthStr = "0" + String.valueOf(monthTemp);
                } else {
                    monthStr = String.valueOf(monthTemp);
                }
                if (dayOfMonth < 10) {
                    dayStr = "0" + String.valueOf(dayOfMonth);
                } else {
                    dayStr = String.valueOf(dayOfMonth);
                }
                String dateStr = year + "-" + monthStr + "-" + dayStr;
                final String jsfun = "javascript:M.page.setDate('" + data_id + "','" + dateStr + "')";
                webview.post(new Runnable() {
                    @Override
                    public void run() {
                        webview.loadUrl(jsfun);
                    }
                });

            }
        }, mYear, mMonth, mDay).show();
    }


	private void showEditCalendarTimeDialog() {
		// The result has the form year-MM-dd HH:mm, so hour 9 and minute 5 give "09:05". The date
		// starts at today and the hour at the current hour.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View datetimepicker = View.inflate(this, R.layout.date_time_picker,
				null);
		final DatePicker datePicker = (DatePicker) datetimepicker
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) datetimepicker
				.findViewById(R.id.time_picker);

		builder.setView(datetimepicker);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选择具体时间:");

		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 月份是从0开始所以此处需要+1
						StringBuffer sb = new StringBuffer();
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						sb.append(" ");
						sb.append(String.format("%02d:%02d",
								timePicker.getCurrentHour(),
								timePicker.getCurrentMinute()));
						
						System.out.println("datetime==------------==============" + sb);
						final String jsfunc = "javascript:M.page.setDate('"
								+ data_id + "'" + "," + "'" + sb+ "'"+ ")";
						webview.post(new Runnable() {
							@Override
							public void run() {
								webview.loadUrl(jsfunc);
							}
						});
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void Initchooseview(){
		DisplayMetrics dm = new DisplayMetrics();
		// Only older servers get the sliding underline: its width is (screen − 4 dp)/5, so a
		// 1080-pixel screen at density 3 gives 213 pixels, and its height is 8 dp. The final click
		// selects the first tab through onClick.
		density = getResources().getDisplayMetrics().density;
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();


		mSelectedItem = new View(this);
		if(isMoreThan1102 == false){
			mSelectedItem.setBackgroundResource(lineImageID);
			RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(
					(int) ((screenWidth - 1.0f * density * 4) / 5),
					(int) (8 * density));
			lineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			if(!ftype.equals("alreadysign")){
				titleItemsLayout.addView(mSelectedItem, lineLp);
			}
		}

		layout1.performClick();
	}

	@Override
	public void onClick(View view) {
		// mItemWidth is read at click time; on the first automatic click the layout may not be
		// measured yet, so it can be 0. With fixed tabs the underline slides from startX to index
		// × (width + 1 dp); for width 213 and density 3 the third tab lands at 432.
		mItemWidth = layout1.getWidth();
		int itemID = view.getId();
		switch (itemID) {
		case R.id.layout1:
			if ("alreadysign".equals(ftype)) {
				ImageAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
				startX = 0;
				tabtext1.setTextColor(textColorID);
				tabtext2.setTextColor(Color.BLACK);
				tabtext3.setTextColor(Color.BLACK);
				tabtext4.setTextColor(Color.BLACK);
				tabtext5.setTextColor(Color.BLACK);
				webview.setVisibility(View.VISIBLE);
				downloadLayout.setVisibility(View.GONE);
				flowLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
				attachmentLayout.setVisibility(View.GONE);
				nodataLayout.setVisibility(View.GONE);
			} else {
				// With configured tabs, layout i+1 runs the panel for docTabConfigInfos entry i.
				if(isMoreThan1102 && docTabConfigInfos.size() > 0){
					viewVivibleOrInvisible(imageView01, tabtext1);
					tabOerate(docTabConfigInfos.get(0).getKey());
				}else{
					ImageAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
					startX = 0;
					tabtext1.setTextColor(textColorID);
					tabtext2.setTextColor(Color.BLACK);
					tabtext3.setTextColor(Color.BLACK);
					tabtext4.setTextColor(Color.BLACK);
					tabtext5.setTextColor(Color.BLACK);
					webview.setVisibility(View.VISIBLE);
					downloadLayout.setVisibility(View.GONE);
					flowLayout.setVisibility(View.GONE);
					commentLayout.setVisibility(View.GONE);
					attachmentLayout.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.layout2:
			if(isMoreThan1102 && docTabConfigInfos.size() > 0){
				viewVivibleOrInvisible(imageView02, tabtext2);
				tabOerate(docTabConfigInfos.get(1).getKey());
			}else {
				ImageAnimation.SetImageSlide(mSelectedItem, startX,
						(int) (mItemWidth + 1.0f * density), 0, 0);
				startX = (int) (mItemWidth + 1.0f * density);
				tabtext1.setTextColor(Color.BLACK);
				tabtext2.setTextColor(textColorID);
				tabtext3.setTextColor(Color.BLACK);
				tabtext4.setTextColor(Color.BLACK);
				tabtext5.setTextColor(Color.BLACK);
				webview.setVisibility(View.GONE);
				downloadLayout.setVisibility(View.VISIBLE);
				flowLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
				attachmentLayout.setVisibility(View.GONE);
				supportDownloadLayout();
			}
			break;
		case R.id.layout3:
			if(isMoreThan1102 && docTabConfigInfos.size() > 0){
				viewVivibleOrInvisible(imageView03, tabtext3);
				tabOerate(docTabConfigInfos.get(2).getKey());
			}else {
				ImageAnimation.SetImageSlide(mSelectedItem, startX,
					(int) (mItemWidth * 2 + 2.0f * density), 0, 0);
			startX = (int) (mItemWidth * 2 + 2.0f * density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(textColorID);
			tabtext4.setTextColor(Color.BLACK);
			tabtext5.setTextColor(Color.BLACK);
			webview.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.GONE);
			supportFlowLayout();
			}
			break;
		case R.id.layout4:
			if(isMoreThan1102 && docTabConfigInfos.size() > 0){
				viewVivibleOrInvisible(imageView04, tabtext4);
				tabOerate(docTabConfigInfos.get(3).getKey());
			}else {
			ImageAnimation.SetImageSlide(mSelectedItem, startX,
					(int) (mItemWidth * 3 + 3.0f * density), 0, 0);
			startX = (int) (mItemWidth * 3 + 3.0f * density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(textColorID);
			tabtext5.setTextColor(Color.BLACK);
			webview.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			attachmentLayout.setVisibility(View.GONE);
			supportCommentLayout();
			}
			break;
		case R.id.layout5:
			if(isMoreThan1102 && docTabConfigInfos.size() > 0){
				viewVivibleOrInvisible(imageView05, tabtext5);
				tabOerate(docTabConfigInfos.get(4).getKey());
			}else {
			ImageAnimation.SetImageSlide(mSelectedItem, startX,
					(int) (mItemWidth * 4 + 4.0f * density), 0, 0);
			startX = (int) (mItemWidth * 4 + 4.0f * density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(Color.BLACK);
			tabtext5.setTextColor(textColorID);
			webview.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.VISIBLE);
			supportAttachmentList();
			}
			break;
		case R.id.layout6:
			// The sixth tab only reacts on servers at or above 2.0.20181226 and uses config entry
			// 5.
			if(webVersion.compareTo("2.0.20181226") >= 0){
				viewVivibleOrInvisible(imageView06, tabtext6);
				tabOerate(docTabConfigInfos.get(5).getKey());
			}
			break;
		case R.id.show_sinature_rl:
			show_sinature_rl.setVisibility(View.GONE);
			break;
		case R.id.upload_attach_btn:
			showUploadDocAttachDialog();
			break;

		default:
			break;
		}
	}


	private void viewVivibleOrInvisible(ImageView imageView, TextView textView){
		// Clears every underline and label colour, then highlights only the chosen tab.
		imageView01.setVisibility(View.GONE);
		imageView02.setVisibility(View.GONE);
		imageView03.setVisibility(View.GONE);
		imageView04.setVisibility(View.GONE);
		imageView05.setVisibility(View.GONE);
		imageView06.setVisibility(View.GONE);

		tabtext1.setTextColor(getResources().getColor(R.color.black));
		tabtext2.setTextColor(getResources().getColor(R.color.black));
		tabtext3.setTextColor(getResources().getColor(R.color.black));
		tabtext4.setTextColor(getResources().getColor(R.color.black));
		tabtext5.setTextColor(getResources().getColor(R.color.black));
		tabtext6.setTextColor(getResources().getColor(R.color.black));

		textView.setTextColor(textColorID);
		imageView.setVisibility(View.VISIBLE);
	}

	private void tabOerate(String key){
		// An unknown key leaves the current panel in place.
		if("form".equals(key)){
			formOperate();
		}else if("doc".equals(key)){
			docOperate();
		}else if("flow".equals(key)){
			flowOperate();
		}else if("comment".equals(key)){
			commentOperate();
		}else if("attachment".equals(key)){
			attachmentOperate();
		}else if("relations".equals(key)){
			relationOperate();
		}

	}

	private void formOperate(){
		// Each of these panel methods shows one panel, hides the others including the relations
		// list, and sets startX to that tab's fixed offset.
		startX = 0;
		webview.setVisibility(View.VISIBLE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.GONE);
	}

	private void docOperate(){
		// Shows the document body panel and fetches its metadata once through
		// supportDownloadLayout.
		startX = (int) (mItemWidth + 1.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.VISIBLE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.GONE);
		supportDownloadLayout();
	}

	private void flowOperate(){
		startX = (int) (mItemWidth * 2 + 2.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.VISIBLE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.GONE);
		supportFlowLayout();
	}

	private void commentOperate(){
		startX = (int) (mItemWidth * 3 + 3.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.VISIBLE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.GONE);
		supportCommentLayout();
	}

	private void attachmentOperate(){
		startX = (int) (mItemWidth * 4 + 4.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.VISIBLE);
		relation_ll.setVisibility(View.GONE);
		supportAttachmentList();
	}

	private void relationOperate(){
		// Loads related documents only the first time; later visits keep the list, and
		// pull-to-refresh reloads it.
		startX = (int) (mItemWidth * 5 + 5.0f * density);
		webview.setVisibility(View.GONE);
		downloadLayout.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		commentLayout.setVisibility(View.GONE);
		attachmentLayout.setVisibility(View.GONE);
		relation_ll.setVisibility(View.VISIBLE);
		nodataLayout.setVisibility(View.GONE);
		if (relationsIsLoaded != true) {
			new GetRelationsListTask(true).execute();
		}
	}

	private List<DocRelationsInfo> parseJsonData(String json) {
		// Each element is mapped with Gson; anything other than a JSON array, or a parse failure,
		// gives an empty list, never null.
		List<DocRelationsInfo> tdRelationsList = new ArrayList<DocRelationsInfo>();
		try {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(json);
			if (element.isJsonArray()) {
				JsonArray array = element.getAsJsonArray();

				Gson gson = GsonUtils.getInstance();
				for (JsonElement jsonElement : array) {
					DocRelationsInfo tdRelations = gson.fromJson(jsonElement,
							DocRelationsInfo.class);
					tdRelationsList.add(tdRelations);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tdRelationsList;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Example: first visible row 3 with 8 rows visible gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Starts paging when the row at position getCount() is on screen after scrolling stops,
		// e.g. 10 related items and lastVisibleIndex 10; isLoadingMore blocks repeats until the
		// page arrives.
		if (lastVisibleIndex == docRelationsAdapter.getCount()
				&& !isLoadingMore && scrollState == SCROLL_STATE_IDLE) {
			isLoadingMore = true;
			// 500ms后加载更多数据
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						new GetRelationsMoreTask().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 500);
		}
	}

	private void supportDownloadLayout() {
		nodataLayout.setVisibility(View.GONE);
		// Fetches the body's metadata only while fileName is null, so a failed request is retried
		// on the next visit and a successful one is not repeated.
		if (fileName == null) {
			aipLayout = (RelativeLayout) findViewById(R.id.aipLayout);
			titleText = (TextView) findViewById(R.id.titleText);
			readDocumentBtn = (Button) findViewById(R.id.readDocumentBtn);
			writeDocumentBtn = (Button) findViewById(R.id.writeDocumentBtn);

			String path = OaUrl + "/mobile/document/downloadurl?P=" + Psession
					+ "&id=" + q_id;


			if(isMoreThan1102 && "todo".equals(ftype)) {
				// Newer servers get type=handle for to-do items, the same as the attachment list
				// request.
				path += "&type=handle";
			}

			HttpUtils httpUtils = MyHttpUtils.getHttpUtilsInstance();

			RequestParams rp = new RequestParams();
			// 根据P参数（session）获得相关的cookie数据
			rp.setHeader("Cookie", phpsessidName + "=" + Psession);

			com.lidroid.xutils.http.client.HttpRequest.HttpMethod method = com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET;

			httpUtils.send(method, path, rp,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							showLoading();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							stopLoading(false);
							String results = responseInfo.result;
							// "\"NODATA\"" is a JSON string literal meaning nothing to show, and
							// "IsLost" sends the user to login and closes this screen.
							if (results.equals("\"NODATA\"")) {
								aipLayout.setVisibility(View.GONE);
								nodataLayout.setVisibility(View.VISIBLE);
							} else if (results.equals("IsLost")) {
								// 如果session在服务端过期，跳转至用户登陆界面
								Intent intent = new Intent();
								intent.putExtra("RELOGIN", "isLost");
								intent.setClass(context, login.class);
								startActivity(intent);
								finish();
							} else {
								if(isMoreThan1102){
									// Newer servers send edit, seal, write and download rights
									// plus file details; a missing boolean key throws and leaves
									// the buttons as they were.
									try {
										JSONObject jsonObject = new JSONObject(results);
										isCanEdit = jsonObject.getBoolean("edit_priv");
										fileExtension = jsonObject.getString("file_ext");
										fileName = jsonObject.getString("file_name");
										fileUrl = jsonObject.getString("file_url");
										isHasAip = jsonObject.getBoolean("has_aip");
										isCanSeal = jsonObject.getBoolean("seal_priv");
										uploadUrl = jsonObject.getString("upload_url");
										isAipCanWrite = jsonObject.getBoolean("write_priv");
										String downloadPriv = jsonObject.optString("download_priv");


										// docFileSize and the download flag are only taken from
										// servers at or above 2.0.20170731.
										if(webVersion.compareTo("2.0.20170731") >= 0){
											docFileSize = Long.valueOf(jsonObject.getString("file_size"));
											if ("false".equals(downloadPriv)){
												isCanDownloadZhengWenFile = false;
											}else{
												isCanDownloadZhengWenFile = true;
											}
										}


										if (!TextUtils.isEmpty(fileName)
												&& fileName.contains(":")) {
											filename = fileName.replace(':', '-');
										} else {
											filename = fileName;
										}
										filename = fileName;
										attachment_url = OaUrl + fileUrl;
										// A body with AIP gets read and download buttons and sets
										// document_id for the signing upload; otherwise online
										// editing also appears unless mobile_online_edit is "0".
										if (isHasAip) {
											titleText.setVisibility(View.VISIBLE);
											titleText.setText(fileName);
											readDocumentBtn.setVisibility(View.VISIBLE);
											downloadDocumentBtn.setVisibility(View.VISIBLE);
											ntko_open_btn.setVisibility(View.GONE);
											document_id = q_id;
										} else {
											titleText.setVisibility(View.VISIBLE);
											titleText.setText(fileName);
											readDocumentBtn.setVisibility(View.VISIBLE);
											downloadDocumentBtn.setVisibility(View.VISIBLE);
											ntko_open_btn.setVisibility(View.VISIBLE);
											aipLayout.setVisibility(View.GONE);
											// 是否显示在线编辑按钮
											if ("0".equals(mobile_online_edit)){
												ntko_open_btn.setVisibility(View.GONE);
											}else{
												ntko_open_btn.setVisibility(View.VISIBLE);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}



								}else{
									// On older servers has_aip "0" is a plain file opened by the
									// read button; any other value starts the AIP download at
									// once, which returns under DOWNLOAD_SIGNATURE_CODE and opens
									// in place.
									try {
										JSONObject jsonObject = new JSONObject(
												results);
										fileName = jsonObject.getString("doc_title");
										String has_aip = jsonObject.getString("has_aip");
										if (has_aip.equals("0")) {
											fileUrl = jsonObject.getString("main_url");
											titleText.setVisibility(View.VISIBLE);
											titleText.setText(fileName);
											readDocumentBtn.setVisibility(View.VISIBLE);
											aipLayout.setVisibility(View.GONE);
										} else {
											readDocumentBtn.setVisibility(View.GONE);
											aipLayout.setVisibility(View.VISIBLE);
											fileUrl = jsonObject.getString("aip_url");
											document_id = q_id;
											Intent signatureIntent = new Intent(documentview2.this, download_for_signature.class);
											signatureIntent.putExtra("url", OaUrl + fileUrl);
											signatureIntent.putExtra("fileName", fileName);
											startActivityForResult(signatureIntent, DOWNLOAD_SIGNATURE_CODE);
										}
									} catch (JSONException e) {
										Log.w(tag, e.getMessage());
									}
								}


							}
						}

						@Override
						public void onFailure(HttpException error,
											  String msg) {
							// A failed request hides the body panel and shows the no-data view.
							System.out.println(msg);
							downloadLayout.setVisibility(View.GONE);
							stopLoading(true);
						}
					});
		}
	}

	public void onReadDocumentBtnClick(View view){
		// Newer servers open AIP bodies through openZhengWenAip and other bodies through
		// downloadfile, whose result opens a viewer; on older servers ':' in the name is replaced
		// first.
		final String finalFileUrl = OaUrl + fileUrl;
		if (isMoreThan1102 ){
			if(isHasAip){
				openZhengWenAip();
			}else{
//				文档是否是pdf格式
				boolean isPdf = "pdf".equals(fileExtension);
				String finalUploadUrl = "";
				if(!TextUtils.isEmpty(uploadUrl)){
					finalUploadUrl = OaUrl + uploadUrl;
				}
				downloadfile(finalFileUrl,filename);
			}
		}else{
			if (!TextUtils.isEmpty(fileName) && fileName.contains(":")){
				filename = fileName.replace(':', '-');
			}else{
				filename = fileName;
			}
			downloadfile(finalFileUrl,filename);
		}
	}

	public void onDownloadDocumentBtnClick(View view){
		// A copy in AttachmentRoot whose length equals docFileSize counts as already downloaded;
		// for example 52,000 bytes on disk against 52,000 expected shows a toast, and any other
		// length downloads again.
		final  String ReadDownloadFiles;
		ReadDownloadFiles = Shared.getString("AttachmentRoot", "");
		File file = new File(ReadDownloadFiles,filename);
		if (file.exists()){
			if (file.length() == docFileSize){
				if(webVersion.compareTo("2.0.20170731")>=0){
					ToastUtils.show(context,getString(R.string.toast_file_download_success));
				}else {
					ToastUtils.show(context,getString(R.string.file_exit_toast_text));
				}
			}else{
				downloadfile2(attachment_url);
			}
		}else{
			downloadfile2(attachment_url);
		}
	}

	public void onNtkoOpenDocument(View view){
		// From server 2.0.20180710 on, the license is checked on the server before the office
		// library opens the file.
		String finalFileUrl = OaUrl + fileUrl;
		boolean isPdf = "pdf".equals(fileExtension);
		String finalUploadUrl = "";
		if(!TextUtils.isEmpty(uploadUrl)){
			finalUploadUrl = OaUrl + uploadUrl;
		}
//		打开文档
		//判断appServer版本
		if (webVersion.compareTo("2.0.20180710")>=0){
			requestCheckNtkoLicense(isPdf,fileName,finalFileUrl,finalUploadUrl,isCanEdit);
		}else{
			useNtkoOpenFile(isPdf,fileName,finalFileUrl,finalUploadUrl,isCanEdit);
		}
	}


	public void onWriteDocumentBtnClick(View view){
		// The request-22 result opens the file in OpenFileActivity with an upload URL built from
		// this document_id.
		document_id = q_id;
		Intent intent = new Intent(documentview2.this,download_for_signature.class);
		intent.putExtra("url", OaUrl + fileUrl);
		startActivityForResult(intent, 22);
	}

	private void openZhengWenAip() {
		// Opens a cached copy from ReadDownloadFiles when its length equals docFileSize, with an
		// empty upload target; otherwise downloads it under DOWNLOAD_SIGNATURE_CODE.
		filename = filename.replace(':','-');
		final  String ReadDownloadFiles;
        ReadDownloadFiles = Shared.getString("ReadDownloadFiles", "");
		File file = new File(ReadDownloadFiles,filename);
		long length = file.length();
		if (file.exists() && (length == docFileSize)) {
			initOpenFile(file.getAbsolutePath(),"");
		} else {
			Intent intent = new Intent(documentview2.this,
					download_for_signature.class);
			intent.putExtra("url", attachment_url);
			intent.putExtra("fileName", filename);
			startActivityForResult(intent, DOWNLOAD_SIGNATURE_CODE);
		}
	}



	private void choiceOpenWpsDocWay(final boolean isCanDownloadFile,
									 final boolean isPdf, final String myFileName, long myFileSize,
									 final String myFileUrl,
									 final String myUploadUrl,
									 final boolean mIsCanEdit) {
		// Offers open, download and, unless mobile_online_edit is "0", online editing. The shared
		// filename gets ':' replaced with '-' because downloadfile and downloadfile2 use it.
		// Download requires permission and also records the URL in attachment_url.
		if (!TextUtils.isEmpty(myFileName) && myFileName.contains(":")){
			filename = myFileName.replace(':', '-');
		}else{
			filename = myFileName;
		}
		String[] items = null;
		if ("0".equals(mobile_online_edit)){
			items = new String[]{getString(R.string.normal_open_file_text),getString(R.string.download_text)};
		}else{
			items = new String[]{getString(R.string.normal_open_file_text),getString(R.string.download_text),getString(R.string.online_open_file_text)};
		}
		new AlertDialog.Builder(context).setCancelable(true)
				.setTitle("请选择打开文档的方式：")
				.setItems(items, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							downloadfile(myFileUrl,filename);
							break;
						case 1:
							if(isCanDownloadFile){
								attachment_url = myFileUrl;
								downloadfile2(myFileUrl);
							}else{
								ToastUtils.show(context, getString(R.string.not_download_permission));
							}
							break;
						case 2:
							if (webVersion.compareTo("2.0.20180710")>=0){
								requestCheckNtkoLicense(isPdf,myFileName,myFileUrl,
										myUploadUrl,mIsCanEdit);
							}else{
								useNtkoOpenFile(isPdf,myFileName,myFileUrl,
										myUploadUrl,mIsCanEdit);
							}
							break;
						default:
							break;
						}
					}

				}).create().show();
	}


	private void useNtkoOpenFile(boolean isPdf,String fileName,String fileUrl,
								 String uploadUrl,boolean canEdit){
		// PDF and other files go to different NTKOOfficeUtils openers with the same user, name,
		// URLs and edit flag.
		if(isPdf){
			NTKOOfficeUtils.openPDFFromURL2(officeSdk,this, username, fileName, fileUrl, uploadUrl,canEdit);
		} else {
    		NTKOOfficeUtils.openSeverDocument(officeSdk,this, username, fileName, fileUrl, uploadUrl,canEdit);

		}
	}

	/**
	 * NTKO授权验证
			 * @param isPdf
			 * @param myFileName
			 * @param myFileUrl
     * @param myUploadUrl
	 * @param mIsCanEdit
     */
	public void checkNtkoBindStatus(final boolean isPdf, final String myFileName,
									final String myFileUrl, final String myUploadUrl, final boolean mIsCanEdit){
		// Opens the file only after the license is retrieved; the not-found and not-valid
		// callbacks are just logged.
		DocumentsLibrary.getInstance().retrieveLicense(context,authorization_code,new DocumentsLibrary.LicenseCallback() {
			@Override
			public void onLicenseNotFound() {
				Log.i(TAG, "onLicenseNotFound");
			}

			@Override
			public void onLicenseNotValid(String reason) {
				Log.i(TAG, "onLicenseNotValid");
			}

			@Override
			public void onLicenseRetrieved(String name, String version, int allowedUsers, int allowedDevices, Date expirationDate) {
				Log.i(TAG, name + ";" + version + ";" + allowedUsers + ";" + allowedDevices + ";" + expirationDate.toString());
				useNtkoOpenFile(isPdf,myFileName,myFileUrl,
						myUploadUrl,mIsCanEdit);
			}
		});
	}


	/**
	 * 检测NTKO授权
     */
	private void requestCheckNtkoLicense(final boolean isPdf,final String myFileName,final String myFileUrl,
										 final String myUploadUrl,final boolean mIsCanEdit){
		// Posts the login name and device IMEI with the session cookie. Code "200" continues with
		// the library license check, "-1" and "-2" show their messages, and any other code does
		// nothing. onAfter hides the progress dialog in every case.
		requestCheckNtkoLicenseCall = OkHttpUtils.post()
				.url(OaUrl + getString(R.string.check_ntko_liscense_url))
				.addHeader("Cookie",phpsessidName + "=" + Psession)
				.addParams("user_id",loginName)
				.addParams("imei",PhoneInfoUtils.getIMEI(getApplicationContext()))
				.build();
		requestCheckNtkoLicenseCall.execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context,getString(R.string.operate_error));
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					if ("200".equals(code)){
						checkNtkoBindStatus(isPdf,myFileName,myFileUrl,
								myUploadUrl,mIsCanEdit);
					}else if ("-1".equals(code)){
						ToastUtils.show(context,getString(R.string.ntko_check_error_one));
					}else if ("-2".equals(code)){
						ToastUtils.show(context,getString(R.string.ntko_check_error_two));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				progressDialog.dismiss();
			}
		});
	}

	// 流程列表：首次进入时加载，之后只切换无数据提示
	private void supportFlowLayout(){
		if(flowListItems == null){
			// The list is created before the task starts, so revisiting the tab while it loads
			// does not send a second request.
			flowListItems = new LinkedList<Map<String, Object>>();
			showLoading();
			new GetFlowListTask().execute();
		}else if(flowListItems.size() == 0){
			nodataLayout.setVisibility(View.VISIBLE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
	}

	// 评论列表：只有待办时才显示发送评论栏
	private void supportCommentLayout(){
		if(commentListItems == null){
			commentListItems = new LinkedList<Map<String, Object>>();
			sendCommentLayout = (RelativeLayout)findViewById(R.id.sendCommentLayout);
			if(!"todo".equals(ftype)){
				sendCommentLayout.setVisibility(View.GONE);
			}else{
				commentEditText = (EditText)findViewById(R.id.editContent);
			}
			showLoading();
			new GetCommentListTask().execute();
		}else if(commentListItems.size() == 0){
			nodataLayout.setVisibility(View.VISIBLE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
	}

	public void OnSend(View view){
		// Clears the box before sending; SendSuggestionTask reloads the list on success.
		String content = commentEditText.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(this, R.string.enter_sendcontent, Toast.LENGTH_SHORT).show();
		}else{
			commentEditText.setText("");
			new SendSuggestionTask(content).execute();
		}
	}

	private void supportAttachmentList(){
		// Same load-once rule as the flow and comment tabs.
		if(attachmentListItems == null){
			attachmentListItems = new LinkedList<Map<String, Object>>();
			showLoading();
			new GetAttachmentListTask().execute();
		}else if(attachmentListItems.size() == 0){
			nodataLayout.setVisibility(View.VISIBLE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
	}

	private void initLoading() {
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		loadinggif = (ImageView)findViewById(R.id.imageView2);
		loadingText=(TextView)loadingLayout.findViewById(R.id.loadingText);
		nodataLayout=(LinearLayout)findViewById(R.id.nodataLayout);
		// The loading image's background must be an AnimationDrawable for this cast.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
	}
	private void showLoading(){
		showLoading(null);
	}

	private void showLoading(String content){
		// null selects the default loading text; the no-data view is hidden while loading.
		if(content==null){
			loadingText.setText(R.string.loading);
		}else{
			loadingText.setText(content);
		}
		nodataLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		anim.start();
	}
	private Boolean stopLoading(Boolean error){
		// Returns its argument so list tasks can stop the loader and leave early in one step when
		// no data came back.
		loadingLayout.setVisibility(View.GONE);
		if(error){
			nodataLayout.setVisibility(View.VISIBLE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
		anim.stop();
		return error;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		contentView.setKeepScreenOn(true);// 设置屏幕在显示时常亮
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// 跳转AIP正文
    void initOpenFile(String path,String uploadUrl) {
		// Opens a local file in a fresh DJContentView: the old view is saved and disposed,
		// openAipTask loads the file, and a 500 ms daemon timer keeps the action buttons' colours
		// in step. Read-only targets and finished states hide editing, then newer servers
		// re-enable seal and writing by permission.
		aipLayout.setVisibility(View.VISIBLE);
		readDocumentBtn.setVisibility(View.GONE);
		downloadDocumentBtn.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		filePath = path;
		upload_url = uploadUrl;
		System.out.println("openfile:" + filePath);
		resource = getResources();
		popAreas.add(new int[] { 16700, 29600, 26400, 51300, 0 });
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout1);
		downloadLayout.setVisibility(View.GONE);
		// Saving and disposing happen before the field is replaced, since afterwards the old view
		// can no longer be reached.
		if (contentView != null) {
			//打开文档之前先清除浮动图片
			contentView.saveFile("");
			contentView.disposeResource();
		}
		contentView = new DJContentView(this);
		new openAipTask().execute();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// Cancelling any previous timer keeps a single tick source per open document.
		if (aipTimer != null) {
			aipTimer.cancel();
		}
		aipTimer = new Timer(true);
		aipTimer.schedule(task, 500, 500);
		b_shouxie = (Button) findViewById(R.id.shouxie);
		b_tanchu = (Button) findViewById(R.id.tanchu);
		b_xiangpi = (Button) findViewById(R.id.xiangpi);
		b_gaizhang = (Button) findViewById(R.id.gaizhang);
		b_shangye = (Button) findViewById(R.id.shangye);
		b_xiaye = (Button) findViewById(R.id.xiaye);
		b_baocun = (Button) findViewById(R.id.baocun);
		b_chexiao = (Button) findViewById(R.id.chexiao);
		b_shezhi = (Button) findViewById(R.id.shezhi);
		// this.upload_url must not be null; callers pass a URL, "notEditAip" or an empty string.
		if(this.upload_url.equals("notEditAip")||ftype.equals("over")||"alreadyread".equals(ftype)){
			b_shouxie.setVisibility(View.GONE);
			b_tanchu.setVisibility(View.GONE);
			b_xiangpi.setVisibility(View.GONE);
			b_gaizhang.setVisibility(View.GONE);
			b_baocun.setVisibility(View.GONE);
			b_chexiao.setVisibility(View.GONE);
			b_shezhi.setVisibility(View.GONE);
		}
		//添加aip相关操作
		if(isMoreThan1102){
			if (!"over".equals(ftype) && !"alreadyread".equals(ftype)){
				//判断用户是否有盖章权限
				if (isCanSeal){
					b_gaizhang.setVisibility(View.VISIBLE);
				}else{
					b_gaizhang.setVisibility(View.GONE);
				}
				if (isAipCanWrite){
					b_shouxie.setVisibility(View.VISIBLE);
					b_xiangpi.setVisibility(View.VISIBLE);
					b_chexiao.setVisibility(View.VISIBLE);
					b_baocun.setVisibility(View.VISIBLE);
					b_shezhi.setVisibility(View.VISIBLE);
					b_shangye.setVisibility(View.VISIBLE);
					b_xiaye.setVisibility(View.VISIBLE);
				}else{
					b_shouxie.setVisibility(View.GONE);
					b_xiangpi.setVisibility(View.GONE);
					b_chexiao.setVisibility(View.GONE);
					b_baocun.setVisibility(View.GONE);
					b_shezhi.setVisibility(View.GONE);
					b_shangye.setVisibility(View.VISIBLE);
					b_xiaye.setVisibility(View.VISIBLE);
				}
			}
		}
		// 手写：在书写与不操作之间切换
		b_shouxie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag flips after each tap, so taps alternate between writing and no action.
				if (isShouxie) {
					contentView.setCurrAction(4);
				} else {
					contentView.setCurrAction(0);
				}
				isShouxie = !isShouxie;
			}
		});
		// 弹出手写窗口
		b_tanchu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentView.setCurrAction(0);
				Intent intent = new Intent();
				intent.setClass(documentview2.this, PopWriteActivity.class);
				startActivityForResult(intent,TANCHU_REQUEST_CODE);
			}
		});
		// 橡皮擦
		b_xiangpi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isShouxie = true; 
				contentView.setCurrAction(3);
			}
		});
		// 撤销
		b_chexiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentView.undoAll(true);
			}
		});
		// 设置
		b_shezhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});
		// 上页
		b_shangye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentView.changePage(-1);
			}
		});
		// 下页
		b_xiaye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentView.changePage(1);
			}
		});
		// 盖章：选择印章文件
		b_gaizhang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isShouxie = true;
				Intent intent = new Intent();
				intent.putExtra("path", SEAL_FIEL_PATH);
				intent.putExtra("type", ".sel");
				intent.putExtra("hasDirectory", false);
				intent.setClass(documentview2.this, ChooseTypeFileManager.class);
				startActivityForResult(intent,GAIZHANG_REQUEST_CODE);
			}
		});
		// 保存
		b_baocun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The viewer's temporary copy is written back to filePath; only when that write
				// succeeds is the file uploaded to upload_url.
				byte[] b = Base64.decode(contentView.getTempFileBase64());
				String result = DocOperate.saveDoc(filePath, b);
				if ("true".equals(result)) {
					mpDialog.setMessage(getString(R.string.saveing));
					mpDialog.show();
					new upload().execute();
				} else {
					Toast.makeText(documentview2.this, R.string.opeFailed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		String mypDialogmessage = getString(R.string.sending_please_wait);
		// A new mpDialog is created for each open; progressDialog still refers to the one taken in
		// onCreate.
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(mypDialogmessage);
		mpDialog.setIndeterminate(false);
	}
	
// 设置画笔
	public void showDialog() {

		// Builds the pen dialog: confirming applies width s and the chosen colour and saves both
		// in "djsignDemo". The dialog also registers a license code in "VERIFY" and switches
		// finger writing, stored there as RADIOHANDWRITE.
		View myView = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.setting, (ViewGroup) findViewById(R.id.customDialog));
        SharedPreferences mySharedPreferences = getSharedPreferences("VERIFY",
				Context.MODE_PRIVATE);
        
		AlertDialog penset = new AlertDialog.Builder(this)
				.setView(myView)
				.setPositiveButton(resource.getString(R.string.button_confirm), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						contentView
								.setPenProp(
										s,
										Color.rgb(b, g,
												r));
						SharedPreferences mySharedPreferences = getSharedPreferences("djsignDemo", Context.MODE_PRIVATE);
						
						SharedPreferences.Editor sharedata=mySharedPreferences.edit();
						sharedata.putInt("penWidth", s);
						int penColor = Color.rgb(b, g, r);
						sharedata.putInt("penColor", penColor);		
						sharedata.commit();
						
					}
					
				})
				.setNegativeButton(resource.getString(R.string.button_cancel), null)
				.create();
		// The colour swatch uses an id from com.evtania.app.R; the picker callback updates r, g
		// and b.
		colorview = myView.findViewById(com.evtania.app.R.id.view1);
		final documentview2 context = this;
		// 触发事件，选择画笔的颜色
		colorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ColorPickerDialog(context, Color.rgb(r, g,
						b), "点击中心颜色确认", new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						colorview.setBackgroundColor(color);
						r = Color.red(color);
						g = Color.green(color);
						b = Color.blue(color);
					}
				}).show();

			}
		});

		// button_zhuce===点击注册
		Button button_zhuce = (Button) myView.findViewById(R.id.zhuce);
		button_zhuce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView serialno = (TextView) myView
						.findViewById(R.id.serialno);

				EditText editText = (EditText) myView
						.findViewById(R.id.regis_code);
				System.out.println(editText.getText().toString());
				// verifyLic returns 1 for a valid code, and only then is the code saved as
				// STRING_KEY.
				int lic = contentView.verifyLic(editText.getText().toString());
				System.out.println("lic:" + lic);

				if (lic == 1) {
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"VERIFY", Context.MODE_PRIVATE);
					SharedPreferences.Editor sharedata = mySharedPreferences
							.edit();
					sharedata.putString("STRING_KEY", editText.getText()
							.toString());
					sharedata.commit();

					Toast.makeText(documentview2.this,
							resource.getString(R.string.opeSuccess), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(documentview2.this,
							resource.getString(R.string.opeFailed), Toast.LENGTH_SHORT).show();
				}

			}

		});
		RadioGroup radioGroup = (RadioGroup) myView
				.findViewById(R.id.radioGroup);
		boolean isshoucan = mySharedPreferences.getBoolean("RADIOHANDWRITE",
				true);
		Log.d("SP", String.valueOf(isshoucan));
		if (isshoucan) {
			radioGroup.check(R.id.radioEnable);
		} else {
			radioGroup.check(R.id.radioDisable);
		}

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioB = (RadioButton) myView
								.findViewById(checkedId);
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"VERIFY", Context.MODE_PRIVATE);
						SharedPreferences.Editor sharedata = mySharedPreferences
								.edit();
						// The choice is recognised by comparing the checked button's text with the
						// finger_enable string.
						if (resource.getString(R.string.finger_enable).equals(radioB.getText()
								.toString())) {

							sharedata.putBoolean("RADIOHANDWRITE", true);
							sharedata.commit();
							contentView.setUseFingerWrite(true);
						} else {

							sharedata.putBoolean("RADIOHANDWRITE", false);
							sharedata.commit();
							contentView.setUseFingerWrite(false);
						}
					}
				});

		String SerialNo = contentView.getserialno();
		System.out.println("serialno:" + SerialNo);
		TextView serialno = (TextView) myView.findViewById(R.id.serialno);
		serialno.setText(SerialNo);
		// A saved code that still verifies is shown in the input field.
		if (contentView.verifyLic(mySharedPreferences.getString("STRING_KEY",
				"none")) == 1) {
			EditText editText2 = (EditText) myView
					.findViewById(R.id.regis_code);
			editText2.setText(mySharedPreferences.getString("STRING_KEY",
					"none"));
		}

		penset.show();
		// 触发事件，选择画笔的颜色和大小
		seekBar1 = (SeekBar) myView.findViewById(R.id.seek1);
		seekBar2 = (SeekBar) myView.findViewById(R.id.seek2);
		seekBar3 = (SeekBar) myView.findViewById(R.id.seek3);
		seekBar4 = (SeekBar) myView.findViewById(R.id.seek4);
		colorview.setBackgroundColor(Color.rgb(r, g, b));
		// Progress is set before the listeners are attached, so these calls do not trigger
		// onProgressChanged.
		seekBar1.setProgress(r);
		seekBar2.setProgress(g);
		seekBar3.setProgress(b);
		seekBar4.setProgress(s);
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		seekBar4.setOnSeekBarChangeListener(this);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// Reads all four bars whichever one moved, so the swatch and width always reflect the
		// whole dialog.
		r = seekBar1.getProgress();
		g = seekBar2.getProgress();
		b = seekBar3.getProgress();
		s = seekBar4.getProgress();
		colorview.setBackgroundColor(Color.rgb(r, g, b));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		// The file is created before the camera starts so EXTRA_OUTPUT points to an existing file;
		// the result returns under TAKE_PHOTO_REQUESTCODE.
		File dir = new File(MyConstans.FORM_PICTRURE_PATH);
		if (!dir.exists()) {
			Log.e("--头像图片存储路径", "" + dir.mkdirs());
		}
		Calendar c = Calendar.getInstance();
		long time = c.getTimeInMillis();
		takePhotoFile = new File(MyConstans.FORM_PICTRURE_PATH,
				time + ".jpg");// 指定图片存储路径
		if (takePhotoFile.exists()) {
			takePhotoFile.delete();
		}
		try {
			takePhotoFile.createNewFile();// 创建新文件
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(takePhotoFile));// 指定存储路径
			startActivityForResult(intent, TAKE_PHOTO_REQUESTCODE);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 弹出窗
	 */
	public class PopupWindows extends PopupWindow {

		/**
		 * Full-screen camera-or-album sheet: camera goes through takePhoto, album through
		 * CHOICE_PICTURE_REQUESTCODE, and tapping outside the buttons dismisses it.
		 */
		public PopupWindows(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext,
					R.layout.item_popupwindows_two, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isShowing()) {
						dismiss();
					}
				}
			});
              			
			Button bt_take_photo = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt_pick_photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			
			bt_take_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					takePhoto();
					dismiss();
				}
			});
			bt_pick_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, CHOICE_PICTURE_REQUESTCODE);
					dismiss();
				}
			});

			bt_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	
	// 文档上传操作
	private class upload extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Sends the saved body to upload_url; a "code" of "ok" in the reply means success and
			// anything else failure. The mpDialog from initOpenFile is dismissed in either case.
			String docJSONStr = UploadFile.document_signature(
					upload_url, Psession, filePath);
			return docJSONStr;
		}

		@Override
		protected void onPostExecute(String docJSONStr) {
			mpDialog.cancel();
			try {

				JSONObject docJSON = new JSONObject(docJSONStr);
				if (docJSON.getString("code").equals("ok")) {
					File srcFile = new File(filePath);
					Toast.makeText(documentview2.this, R.string.opeSuccess,
							Toast.LENGTH_SHORT).show();
					
				} else {
					docJSON.getString("tips");
					Toast.makeText(documentview2.this, R.string.opeFailed,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(docJSONStr);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	
	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Only logs the cookie for the page before pausing.
		getCookie("onPause()");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Close the library,你的文档--之后关闭该文档,释放资源
		DocumentsLibrary.getInstance().destroy(this);
		if (aipTimer != null) {
			aipTimer.cancel();
		}
		if (contentView != null) {
			// 你的文档--关闭时,保存该文档
			contentView.saveFile("");
			// 释放所有资源/缓存资源
			contentView.disposeResource();
		}
	}

	private void getCookie(String url) {
		// Reads the cookie stored for detail_url and prints it with a label; the argument is only
		// that label.
		String rt = CookieManager.getInstance().getCookie(detail_url);
		System.out.println(url + "-------cookie====" + rt);
	}

	// 保存公章
	private class savesealTask extends AsyncTask<Void, Void, String> {
		/**
		 * Saves a password-less seal directly: "electronSign" posts to SaveCountersignSeal with
		 * task, order and key ids, other types to saveseal. The body counts only on HTTP 200, and
		 * a reply equal to "OK" ignoring case refreshes the form field.
		 */
		private String result = "";
		private String type = "";
		private String seal_pic = "";

		public savesealTask(String type, String seal_pic) {
			this.type = type;
			this.seal_pic = seal_pic;
		}

		@Override
		protected String doInBackground(Void... params) {
			// 保存公章
			String url = "";
			if ("electronSign".equals(type)) {
				url = OaUrl + "/mobile/document/SaveCountersignSeal";
			} else {
				url = OaUrl + "/mobile/document/saveseal";
			}
			HttpPost request = new HttpPost(url);
			request.setHeader("Cookie",
					getString(R.string.sessid_name) + "=" + Psession);
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("FORM_ID", form_id));
			params1.add(new BasicNameValuePair("DATA_ID", data_id));
			params1.add(new BasicNameValuePair("ITEM_ID", item_id));
			params1.add(new BasicNameValuePair("BIND_DATA", bind_data));
			params1.add(new BasicNameValuePair("seal_pic", seal_pic));
			if ("electronSign".equals(type)) {
				params1.add(new BasicNameValuePair("TASK_PK", taskPk));
				params1.add(new BasicNameValuePair("SIGN_ORDER", signOrder));
				params1.add(new BasicNameValuePair("KEY_ID", keyId));
			}
			try {
				request.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(request);
				String conString = "";
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					StringBuilder stringBuilder = new StringBuilder();

					String line = bufferedReader.readLine();
					while (line != null) {
						stringBuilder.append(line);
						line = bufferedReader.readLine();
					}
					conString = stringBuilder.toString();
					result = conString;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("OK".equalsIgnoreCase(result)) {
				if ("electronSign".equals(type)) {
					String url = "javascript:Forms.loadImage('" + form_id
							+ "','" + data_id + "','" + item_id + "','"+signOrder +"','"+taskPk+"','"+keyId+"')";
					webview.loadUrl(url);
					webview.reload();
				} else {
					String url = "javascript:Forms.loadImage('" + form_id
							+ "','" + data_id + "','" + item_id + "')";
					webview.loadUrl(url);
					webview.reload();
				}

			}
		}

	}
	
	private  class openAipTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("正在打开AIP文件，请稍后....");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// doInBackground only queues the viewer setup on the UI thread and returns, so that
			// runnable is queued before onPostExecute and has run by the time the view is added to
			// the layout.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					contentView.setValue("SET_FONTFILES_PATH",MyConstans.CALTEMEX_FOLDER_PATH);
					contentView.openTempFile(filePath);
					// 获取文档的base64数据
					String strBase64 = contentView.getTempFileBase64();
					byte[] dataBuf = Base64.decode(strBase64);
					DocOperate.saveDoc(filePath,dataBuf);							

					// 设置画笔颜色，线宽
					contentView.setPenProp(6,
							Color.rgb(b, g, r));
					

					// 验证硬件设备授权

					SharedPreferences mySharedPreferences = getSharedPreferences(
							"VERIFY", Context.MODE_PRIVATE);

					// The stored license code is applied before writing starts; "none" is the
					// default when nothing was saved.
					contentView.verifyLic(mySharedPreferences.getString(
							"STRING_KEY", "none"));// 硬件设备授权
					boolean isShoucan = mySharedPreferences.getBoolean(
							"RADIOHANDWRITE", true);
					contentView.setUseFingerWrite(isShoucan);// 设置手写

					// 加载印章
					if (1 == contentView.login("HWSEALDEMO1", 4,
	                       		 "")) {
	                       	 // login returns 1 on success, which is only logged.
	                       	 Log.i(tag, "点聚登录成功");
	                        }
				}
			});
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			downloadLayout.setVisibility(LinearLayout.VISIBLE);
			contentLayout.addView(contentView);
			stopLoading(false);
			super.onPostExecute(result);
		}	
		
	}
	
	// 附件列表适配器
	public class AttachmentListAdapter extends BaseAdapter {
		/**
		 * Reads attachmentListItems directly; the icon is replaced when DownloadBitmapTask loads
		 * the thumbnail, and a non-numeric size is shown as received.
		 */
		private LayoutInflater inflater;

		public AttachmentListAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return attachmentListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return attachmentListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_lv_attachment, null);
			}
			ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
			TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
			
			timeText.setVisibility(View.GONE);		
			avatarImage.setImageResource(R.mipmap.file_64);
			
			// 从map中取出数据显示
			String fileUrl = (String) attachmentListItems.get(position).get("fileUrl");	
			String fileName = (String) attachmentListItems.get(position).get("fileName");
			String fileSize = (String) attachmentListItems.get(position).get("fileSize");
			String imageUrl = (String) attachmentListItems.get(position).get("imageUrl");

			// 显示图片
			new DownloadBitmapTask(OaUrl + imageUrl,
					Psession, avatarImage).execute();
			
			// 转换文件大小
			try{
				long size = Long.parseLong(fileSize);
				fileSize = MyFileUtils.getReadableFileSize(size);
			}catch(NumberFormatException e){
				Log.e("--work_flowview2--", "无法将文件大小转换成long型");
			}
			
			// 显示标题和内容
			nameText.setText(fileName);
			contentText.setText(fileSize);
			
			return convertView;
		}
	}

    private class GetAttachmentListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Appends rows to attachmentListItems and returns null for "\"NODATA\"" or an empty
            // array, which shows the no-data view. A JSON error still returns "OK", keeping the
            // rows parsed so far; optional fields missing from a row become empty strings.
            String url = OaUrl + "/mobile/document/attachmentlist?P=" + Psession
                    + "&id=" + q_id;
            if (isMoreThan1102 && "todo".equals(ftype)) {
                url += "&type=handle";
            }
            String result = httprequest.getDataList(url, Psession, "", Uid);
            System.out.println("GetAttachmentListTask---------result=======" + result);
            if (result.equals("\"NODATA\"")) {
                return null;
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int len = jsonArray.length();
                    if (len == 0) {
                        return null;
                    }
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String file_ext = jo.getString("file_ext");
                        String file_name = jo.getString("file_name");
                        String file_size = jo.getString("file_size");
                        String file_type = jo.getString("file_type");
                        String is_image = jo.getString("is_image");
                        String file_url = jo.getString("file_url");
                        String image_url = jo.getString("image_url");
                        //编辑权限
                        String edit_priv = jo.optString("edit_priv");
                        String upload_url = jo.optString("upload_url");
                        //下载权限
                        String download_priv = jo.optString("download_priv");
                        String file_id = jo.optString("file_id");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("fileName", file_name);
                        map.put("fileUrl", file_url);
                        map.put("imageUrl", image_url);
                        map.put("fileSize", file_size);
                        map.put("file_ext", file_ext);
                        map.put("file_type", file_type);
                        map.put("is_image", is_image);

                        map.put("edit_priv", edit_priv);
                        map.put("upload_url", upload_url);
                        map.put("download_priv", download_priv);
                        map.put("file_id", file_id);
                        attachmentListItems.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            boolean isEmpty = (result == null);

            if (stopLoading(isEmpty)) return;

            attachmentAdapter = new AttachmentListAdapter(documentview2.this);
            attachmentList.setAdapter(attachmentAdapter);

            super.onPostExecute(result);
        }
    }

    private class SendSuggestionTask extends AsyncTask<Void, Void, String> {
        private String contenttext; // 内容

        public SendSuggestionTask(String contenttext) {
            // Posts the comment as CONTENT; a non-200 reply leaves the result empty and parsing it
            // fails into the catch. "success" clears and reloads the list, and "error" shows the
            // server's content text.
            super();
            this.contenttext = contenttext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            HttpPost httpreqest = new HttpPost(OaUrl
                    + "/mobile/document/createcomment/id/" + q_id);
            httpreqest.setHeader("Cookie", phpsessidName + "=" + Psession);
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("CONTENT", contenttext));

            try {
                httpreqest.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
                HttpResponse response = new DefaultHttpClient()
                        .execute(httpreqest);

                StringBuilder sBuilder = new StringBuilder();
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(response.getEntity()
                                    .getContent()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sBuilder.append(line);
                    }
                    result = sBuilder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject tempObject;
            try {
                tempObject = new JSONObject(result);
                String codestr = tempObject.getString("type");
                if (codestr != null && codestr.equals("success")) {
                    // Clearing first lets GetCommentListTask refill the list from scratch.
                    commentListItems.clear();
                    new GetCommentListTask().execute();

                } else if (codestr != null && codestr.equals("error")) {
                    String msg = tempObject.getString("content");
                    Toast.makeText(documentview2.this, msg, Toast.LENGTH_SHORT)
                            .show();
                }
                commentEditText.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public class CommentListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Rows show the avatar, name, content, time and task from the maps built by
         * GetCommentListTask.
         */
        public CommentListAdapter(Context context) {
            super();
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commentListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return commentListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.commentitem, null);
            }

            ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
            TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
            String avatarUrl = (String) commentListItems.get(position).get("avatarUrl");
            new DownloadBitmapTask(OaUrl + avatarUrl, Psession, avatarImage).execute();
            nameText.setText((String) commentListItems.get(position).get("name"));
            contentText.setText((String) commentListItems.get(position).get("content"));
            timeText.setText((String) commentListItems.get(position).get("time"));
            TextView task_tv = (TextView) convertView.findViewById(R.id.task_tv);
            task_tv.setText((String) commentListItems.get(position).get("task"));

            return convertView;
        }
    }

    private class GetCommentListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String url = OaUrl + "/mobile/document/commentlist/id/" + q_id;
            String result = httprequest.getDataList(url, Psession, "", Uid);
            System.out.println("GetCommentListTask---------result=======" + result);
            if (result.equals("\"NODATA\"")) {
                return null;
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int len = jsonArray.length();
                    if (len == 0) {
                        return null;
                    }
                    // 逆序添加数据
                    for (int i = len - 1; i >= 0; i--) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String avatarUrl = jo.getString("user_avatar");
                        String name = jo.getString("user_name");
                        String content = jo.getString("content");
                        String time = jo.getString("create_time");
                        String task = jo.getString("task");
                        String comment_id = jo.optString("comment_id");
                        String is_create = jo.optString("is_create");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("avatarUrl", avatarUrl);
                        map.put("name", name);
                        map.put("content", content);
                        map.put("task", task);
                        map.put("time", time);
                        map.put("comment_id", comment_id);
                        map.put("is_create", is_create);
                        if (!commentListItems.contains(map)) {
                            commentListItems.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            boolean isEmpty = (result == null);

            if (stopLoading(isEmpty)) return;

            commentAdapter = new CommentListAdapter(documentview2.this);
            commentList.setAdapter(commentAdapter);

            super.onPostExecute(result);
        }
    }

    public class FlowListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public FlowListAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return flowListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return flowListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.flowitem, null);
            }

            TextView stepText = (TextView) convertView.findViewById(R.id.stepText);
            TextView step_num_tv = (TextView) convertView.findViewById(R.id.step_num_tv);
            TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
            TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
            TextView startTimeText = (TextView) convertView.findViewById(R.id.startTimeText);
            TextView endTimeText = (TextView) convertView.findViewById(R.id.endTimeText);
            TextView useTimeText = (TextView) convertView.findViewById(R.id.useTimeText);
            stepText.setText((String) flowListItems.get(position).get("step"));
            titleText.setText((String) flowListItems.get(position).get("title"));
            nameText.setText((String) flowListItems.get(position).get("name"));
            startTimeText.setText((String) flowListItems.get(position).get("startTime"));
            endTimeText.setText((String) flowListItems.get(position).get("endTime"));
            useTimeText.setText((String) flowListItems.get(position).get("useTime"));
            step_num_tv.setText((String) flowListItems.get(position).get("step"));


            // useTime starting with "结束" is shown red and starting with "办理中" green; other values
            // keep the layout colour.
            String useTime = (String) flowListItems.get(position).get("useTime");
            if (!TextUtils.isEmpty(useTime)) {
                try {
                    SpannableString spannableString = new SpannableString(useTime);
                    if (useTime.startsWith("结束")) {
                        useTimeText.setTextColor(getResources().getColor(R.color.normal_red));
                    } else if (useTime.startsWith("办理中")) {
                        useTimeText.setTextColor(getResources().getColor(R.color.normal_green));
                    }
                    useTimeText.setText(spannableString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }
    }

    private class GetFlowListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Builds one map per step; a non-empty end time gets the "至" prefix, so "10:00" shows
            // as "至10:00".
            String url = OaUrl + "/mobile/document/flowlist/id/" + q_id;
            String result = httprequest.getDataList(url, Psession, "", Uid);
            System.out.println("GetFlowListTask---------result=======" + result);
            if (result.equals("\"NODATA\"")) {
                return null;
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    int len = jsonArray.length();
                    if (len == 0) {
                        return null;
                    }
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String step = jo.getString("task_num");
                        String title = jo.getString("task_name");
                        String name = jo.getString("task_user");
                        String startTime = jo.getString("start_time");
                        String endTime = jo.getString("end_time");
                        String useTime = jo.getString("task_time");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("step", step);
                        map.put("title", title);
                        map.put("name", name);
                        if ("".equals(startTime)){
                            map.put("startTime", "");
                        }else {
                            map.put("startTime", startTime);
                        }

                        if ("".equals(endTime)){
                            map.put("endTime", "");
                        }else {
                            map.put("endTime", "至" + endTime);
                        }

                        map.put("useTime", useTime);
                        flowListItems.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            boolean isEmpty = (result == null);

            if (stopLoading(isEmpty)) return;

            flowAdapter = new FlowListAdapter(documentview2.this);
            flowList.setAdapter(flowAdapter);

            super.onPostExecute(result);
        }
    }

    private class GetRelationsListTask extends AsyncTask<Void, Void, String> {

        private boolean isShowLoading = false;

        public GetRelationsListTask(boolean isShowLoading) {
            this.isShowLoading = isShowLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowLoading) {
                showLoading();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Replaces the whole list with the first page. A page under 10 items removes the
            // footer and scroll listener, while a page of 10 or more adds the footer and starts
            // listening for scrolls. An empty reply leaves the view unchanged, and an empty parsed
            // list shows no data.
            String url = relationsUrl + "?q_id=" + q_id;
            String result = httprequest.getDataList(url, Psession, "document_relations", Uid);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isShowLoading) {
                stopLoading(false);
            } else {
                pullToRefreshListView.onRefreshComplete();
            }
            relationsIsLoaded = true;
            if (!TextUtils.isEmpty(result)) {
                List<DocRelationsInfo> resultList = parseJsonData(result);
                if (resultList != null && resultList.size() > 0) {
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    nodataLayout.setVisibility(View.GONE);
                    if (docRelationsInfoList.size() > 0) {
                        docRelationsInfoList.clear();
                    }
                    docRelationsInfoList.addAll(resultList);
                    if (docRelationsAdapter == null) {
                        docRelationsAdapter = new DocRelationsAdapter(context, R.layout.item_doc_relations, docRelationsInfoList);
                        relation_listview.setAdapter(docRelationsAdapter);
                    } else {
                        docRelationsAdapter.replaceAll(docRelationsInfoList);
                    }

                    if (resultList.size() < 10) {// 只有一页不显示加载更多
                        if (relation_listview.getFooterViewsCount() > 0) {// 最后一页，加载更多无数据，不再监听滚动
                            relation_listview.removeFooterView(moreview);// 移除加载更多
                        }
                        relation_listview.setOnScrollListener(null);// 不再监听滚动
                    } else {
                        //布置listview底部提示加载更多
                        relation_listview.addFooterView(moreview);// 添加加载更多视图
                        relation_listview.setFooterDividersEnabled(false);// 隐藏分隔线
                        relation_listview.setOnScrollListener(documentview2.this);// 添加监听滚动
                    }
                } else {
                    pullToRefreshListView.setVisibility(View.GONE);
                    nodataLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private class GetRelationsMoreTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingMore = true;
            moreLoadingLayout.setVisibility(View.VISIBLE);
            morebutton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Asks for the next page starting at the current count, e.g. 20 loaded items send
            // "20". "\"NOMOREDATA\"" stops paging and marks the footer finished; other replies are
            // appended.
            String url = relationsUrl + "?q_id=" + q_id;
            String n = docRelationsInfoList.size() + "";
            return httprequest.getDataMore(url, Psession, "document_relations", n);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isLoadingMore = false;
            morebutton.setVisibility(View.VISIBLE);
            moreLoadingLayout.setVisibility(View.GONE);
            if ("\"NOMOREDATA\"".equals(result)) {// 到底了，不再监听滚动，不可再点击加载更多
                relation_listview.setOnScrollListener(null);
                moreview.setOnClickListener(null);
                moretext.setText(R.string.all_been_loaded);
                moreview.setFadingEdgeLength(0);
            } else if (!TextUtils.isEmpty(result)) {
                List<DocRelationsInfo> mAllRecevingsList = parseJsonData(result);
                if (mAllRecevingsList != null && mAllRecevingsList.size() > 0) {
                    docRelationsInfoList.addAll(mAllRecevingsList);

                    docRelationsAdapter.replaceAll(docRelationsInfoList);
                }
            }
        }
    }


    /**
     * Web view client that keeps the session cookie on each navigation within the OA server, hands
     * links to other hosts to another app, and shows the frame animation while a page loads.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("-------shouldOverrideUrlLoading()--------");
            // When openElsewhere reports the URL handled, this WebView does not load it.
            if (HttpRequest.openElsewhere(documentview2.this, url, OaUrl)) {
                return true;
            }
            // 同步cookies
            httprequest.synCookies(documentview2.this, url, Psession);
            // Returning true after loading the URL here keeps navigation inside this WebView with
            // the synced cookies.
            view.loadUrl(url);
            return true;
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            getCookie("onPageStarted()");
            // Each page start shows the loader and restarts the animation taken from the image
            // background; onPageFinished hides it and gives the WebView focus.
            loadinggif.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            //使用动画
            Drawable mdrawable = loadinggif.getBackground();
            anim = ((AnimationDrawable) mdrawable);
            anim.stop();
            anim.start();//开始播放帧动画
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            getCookie("onPageFinished()");
            anim.stop();// 停止播放帧动画
            loadingLayout.setVisibility(View.GONE);
            webview.requestFocus();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
	/**
	 * Shows the overlay with a spinner, loads the image with GetImage and scales it to the screen
	 * width minus 32 pixels; on a 1080-pixel screen a 600×300 image becomes 1048×524. A failed
	 * load closes the overlay with a toast.
	 */
	private class GetIamgeview extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			show_sinature_rl.setVisibility(View.VISIBLE);
			loading_signature_pic_pb.setVisibility(View.VISIBLE);
			show_signature_iv.setVisibility(View.GONE);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			return GetImage(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result == null) {
				show_sinature_rl.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), R.string.failed_to_load,
						Toast.LENGTH_LONG).show();
			} else {
				loading_signature_pic_pb.setVisibility(View.GONE);
				show_signature_iv.setVisibility(View.VISIBLE);

				// Scale the picture to the screen width, keeping its aspect ratio
				int w = result.getWidth();
				int h = result.getHeight();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				final float density = dm.density;
				int requestWidth = dm.widthPixels - 32;
				if (w >= requestWidth) {
					w = requestWidth;
				}
				if (h >= dm.heightPixels) {
					h = dm.heightPixels - 96;
				}
				h = h * requestWidth / w;
				Bitmap target = zoomImg(result, requestWidth, h);
				show_signature_iv.setImageBitmap(target);
				show_signature_iv.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * onJsAlert shows the message as a toast and returns the default result, so the WebView still
	 * handles the alert itself. onProgressChanged scales 0–100 by 100 into the window's 0–10000
	 * progress range, e.g. 50 becomes 5000.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
					.show();
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			documentview2.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					newProgress * 100);
			super.onProgressChanged(view, newProgress);

		}
	}

	/**
	 * Handles file links in the page: the name comes from the quoted filename in
	 * Content-Disposition, e.g. attachment; filename="report.doc" gives report.doc, otherwise
	 * URLUtil guesses it. ".aip" files go to download_for_signature as read-only; others open
	 * attachshow with contentLength as the expected size unless one is already open.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			attachment_url = url;
			int i = contentDisposition == null ? -1 : contentDisposition.indexOf("filename");
			// Takes the quoted name out of filename="..."
			if (i >= 0 && contentDisposition.startsWith("filename=\"", i)
					&& i + 10 <= contentDisposition.length() - 1) {
				filename = contentDisposition.substring(i + 10,
						contentDisposition.length() - 1);
			} else {
				filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
			}
			System.out.println("filename=====" + filename);

			filemimetype = mimetype;
			int dot = filename.lastIndexOf(".");
			// A name without a dot yields an empty type and goes to attachshow.
			String type = dot >= 0 ? filename.substring(dot) : "";
			System.out.println("MyWebViewDownLoadListener-----type=======" + type);
			if (type.equals(".aip")) {
				document_id = "notEditAip";
				String  tempUrl = attachment_url;
				Intent intent = new Intent(documentview2.this,
						download_for_signature.class);
				intent.putExtra("url", tempUrl);
				intent.putExtra("fileName", filename);
				startActivityForResult(intent, 22);
			}else {
				if (!isAttachShow) {
					 attachshow(true,contentLength);			
				}
			}
		}
			
	}

	private class DocAttachDeleteTask extends AsyncTask<Void, Void, String>{
		private String file_id;
		private int position;
		
		public DocAttachDeleteTask(int position){
			this.position = position;
			// file_id is read when the task is created, before the list can change; "ok" then
			// removes the row at the saved position.
			this.file_id = (String)attachmentListItems.get(position).get(
					"file_id");
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.dialog_msg_deleting_attach));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strUrlLogin = OaUrl
					+ getString(R.string.doc_attachment_delete_url);
			return httprequest.docAttachDelete(strUrlLogin, Psession,file_id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultString = jsonObject.getString("result");
				if ("ok".equalsIgnoreCase(resultString)) {
					ToastUtils
							.show(context,
									getString(R.string.doc_attach_del_success));
					attachmentListItems.remove(position);
					attachmentAdapter.notifyDataSetChanged();
				} else {
					ToastUtils
							.show(context, getString(R.string.doc_attach_del_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private class DocCommenteleteTask extends AsyncTask<Void, Void, String>{
		private String comment_id;
		private int position;
		
		public DocCommenteleteTask(int position){
			this.position = position;
			// Same flow for comments, using comment_id.
			this.comment_id = (String)commentListItems.get(position).get(
					"comment_id");
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.dialog_msg_deleting_comment));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strUrlLogin = OaUrl
					+ getString(R.string.doc_delete_comment_url);
			return httprequest.docCommentDelete(strUrlLogin, Psession,comment_id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(result);
				String resultString = jsonObject.getString("result");
				if ("ok".equalsIgnoreCase(resultString)) {
					ToastUtils
							.show(context,
									getString(R.string.doc_comment_del_success));
					commentListItems.remove(position);
					commentAdapter.notifyDataSetChanged();
				} else {
					ToastUtils
							.show(context, getString(R.string.doc_comment_del_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	private class DocAttachmentUploadTask extends
			AsyncTask<Void, Void, String> {
		private List<String> filePaths;

		/**
		 * Uploads to the document's attachment list; a JSON reply whose result is "ok" clears the
		 * list and reloads it.
		 */
		public DocAttachmentUploadTask(List<String> filePaths) {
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
			String strUrlLogin = OaUrl
					+ getString(R.string.doc_attachment_upload_url);
			return httprequest.docUploadAttachments(strUrlLogin, Psession,
					filePaths, q_id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultString = jsonObject.getString("result");
					if ("ok".equalsIgnoreCase(resultString)) {
						ToastUtils.show(context,
								getString(R.string.voice_upload_success));
						attachmentListItems.clear();
						showLoading();
						new GetAttachmentListTask().execute();
					} else {
						ToastUtils.show(context,
								getString(R.string.voice_upload_failture));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

	
	
	
	private class UploadPickerAttachment extends AsyncTask<Void, Void, String> {
		private List<String> filePaths;

		/**
		 * Sends to the form field described by formUploadAttamentInfo; the reply is plain text,
		 * and only "ok" ignoring case reloads the form page.
		 */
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
			String strUrlLogin = OaUrl
					+ getString(R.string.form_attachment_upload_url);
			return httprequest.formUploadAttachments(strUrlLogin, Psession,
					formUploadAttamentInfo, filePaths);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			}
		}

	}

	private class UploadPictureTask extends AsyncTask<Void, Void, String> {
		private String picturePath;

		/**
		 * Same reply rules as UploadPickerAttachment, for a single picture.
		 */
		public UploadPictureTask(String picturePath) {
			this.picturePath = picturePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strUrlLogin = OaUrl
					+ getString(R.string.form_picture_upload_url);
			return httprequest.formUploadPicture(strUrlLogin, Psession,
					formUploadAttamentInfo, picturePath);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			}
		}

	}

	

	private class UploadVoiceTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String sFile = params[0];
			return uploadVoiceFile(sFile);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Closes the record panel whatever the outcome; only an "ok" reply reloads the form
			// page.
			record_voice_layout_rl.setVisibility(View.GONE);
			voiceMaskIsShow = false;
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result)) {
				ToastUtils.show(context,
						getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else {
				ToastUtils.show(context,
						getString(R.string.voice_upload_failture));
			}
		}
	}
}
