package com.td.view;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.bigkoo.alertview.AlertView;
import com.caltemex.showpdf.DJContentView;
import com.lidroid.xutils.http.HttpHandler;
import com.evtania.app.support.DocumentsCompatAgent;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocRelationsInfo;
import com.td.model.DocTabConfigInfo;
import com.td.model.FormUploadAttamentInfo;
import com.td.ui.adapter.DocRelationsAdapter;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.request.RequestCall;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class documentview2 extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener {

    /**
     * Non-static, so each MenuItem holds a reference to its activity.
     */
    private class MenuItem {
        public String action;
        public String name;
    }

    private String OaUrl;// 基地址
    private String detail_url;
    private String leftbtnfunc;// 返回
    private String rightbtnfunc;// 菜单
    private String upload_url;
    private String filemimetype;
    private String fileUrl;
    private String fileName;
    private String fileExtension;
    private String phpsessidName;
    private String keyId;
    private String Uid;
    private String Psession;
    private String voiceUploadUrl;

    private String ftype;

    private Resources resource;
    private String[] itemstring;
    private int jsonrightsize;
    private boolean isbtnrightvisible = false;
    private Button btnLeft, btnRight;
    private TextView textTitle;
    private Context context;
    private RelativeLayout show_sinature_rl;
    private RelativeLayout moreLoadingLayout;

    private RelativeLayout titleItemsLayout;

    final Handler handler = new Handler() {// 根据当前批注动作高亮对应按钮
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only what == 1 is handled. Action 3 turns b_xiangpi red, 4 turns b_shouxie red, 5
            // turns b_gaizhang red, and 0 turns all three white. Any other action leaves the
            // colours as they were.
            if (msg.what == 1) {
                // contentView must be assigned before message 1 is sent.
                int currAction = contentView.getCurrAction();
                if (currAction == 3) {
                    b_gaizhang.setTextColor(0xffffffff);
                    b_shouxie.setTextColor(0xffffffff);
                    b_xiangpi.setTextColor(0xffff0000);
                } else if (currAction == 4) {
                    b_gaizhang.setTextColor(0xffffffff);
                    b_shouxie.setTextColor(0xffff0000);
                    b_xiangpi.setTextColor(0xffffffff);
                } else if (currAction == 5) {
                    b_gaizhang.setTextColor(0xffff0000);
                    b_shouxie.setTextColor(0xffffffff);
                    b_xiangpi.setTextColor(0xffffffff);
                } else if (currAction == 0) {
                    b_gaizhang.setTextColor(0xffffffff);
                    b_shouxie.setTextColor(0xffffffff);
                    b_xiangpi.setTextColor(0xffffffff);
                }
            }
            super.handleMessage(msg);
        }
    };

    private LinearLayout loadingLayout;
    private ImageView loadinggif;
    private ImageView loadinghead;
    private AnimationDrawable anim;

    private String username;
    private String loginName;

    private LinearLayout nodataLayout;

    // 是否为用户签章
    private boolean isSignature = false;

    private boolean isCanDownloadZhengWenFile = true;

    private String attachment_url;
    private String filename;
    long docFileSize;

    private List<DocTabConfigInfo> docTabConfigInfos;

    private static SeekBar seekBar1;
    private static SeekBar seekBar2;
    private static SeekBar seekBar3;
    private static SeekBar seekBar4;

    private static View colorview;

    private static final int DIALOG_OFFICE_DOWNLOAD = 1;

    private String[] defaultTabs;
    /**
     * Evaluated once when the class loads.
     */
    private static final String SDPATH =
            Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/DocOffice/";

    private ProgressDialog mpDialog;

    /**
     * Request codes must not repeat across the startActivityForResult calls of this activity, or
     * their results would be mixed up. DIALOG_OFFICE_DOWNLOAD is a dialog id and has its own
     * number space.
     */
    private static final int DOWNLOAD_SIGNATURE_CODE = 0x02;// 签章下载请求码
    private static final int DOWNLOAD_SIGNATURE_CODE_0 = 0x16;// 图片下载请求码
    private static final int WRITESIGNATURE_RESULT_CODE = 0x03;// 手写签章请求码
    private static final int ElcSIGNATURE_RESULT_CODE = 0x04;// 电子印章签章请求码
    private static final int REQUEST_DOWNLOAD_PATH = 0x06;
    private static final int FILE_DOWNLOAD_CODE = 0x65;

    /**
     * These are static, so every instance of this activity shares them, including one opened from
     * a related document. The same holds for the seek bars and colorview, whose references the
     * newest instance overwrites.
     */
    private static int r = 255, g = 0, b = 0;

    private static final int RESULT_TANCHU = 0x66;
    private static final int RESULT_GAIZHANG = 0x67;

    private static int s = 5;

    private String authorization_code;
    private ImageView loading_pic_iv;
    private ProgressDialog progressDialog;
    private String filePickerBgColor;
    private float density;
    private ProgressBar loading_signature_pic_pb;
    private AlertView alertView;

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

    private HttpHandler<File> playerVoiceHttpHandler;
    private RequestCall requestCheckNtkoLicenseCall;

    private HttpRequest httprequest;

    /*-----------------------------------+
     |         控件和按钮，布局            |
     +-----------------------------------*/
    private WebView webview;

    private PullToRefreshListView pullToRefreshListView;
    private ListView flowList, commentList, attachmentList;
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
    private String mobile_online_edit;
    private String isCanUploadAttach;
    private String isCanDelAttach;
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
    boolean hasClickOptation = false;

    /**
     * Takes the runtime class name, while tag below takes this class's name; the two differ only
     * in a subclass.
     */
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
    private boolean isShouxie = true;

    private SharedPreferences Shared;
    private RelativeLayout aipLayout;
    private String allAttachmentBaseDir;
    private String attachmentFileType;
    private String bind_data;
    private String document_id;
    private String form_id;
    private boolean isCanSeal;
    private boolean isMoreThan1102;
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
    private File takePhotoAvatarFile;
    private String taskPk;
    private LinearLayout titleItemsLayout00;
    private String uploadUrl;
    private String voice_dataId;
    private String voice_dataValue;
    private String voice_formId;
    private String voice_itemId;
    private String voice_module;
    private String webVersion;

    private final int ELECTRON_SIGN_REQUEST_CODE = 121;
    /**
     * A result code checked together with ELECTRON_SIGN_REQUEST_CODE; it is not a request code.
     */
    private final int ELECTRON_SIGN_RESULT_CODE = 123;
    private final int DOC_TAKE_PHOTO_UPLOAD_REQEST_CODE = 302;
    private final int DOC_ABLUM_UPLOAD_REQEST_CODE = 303;
    private final int DOC_LOCAL_FILE_UPLOAD_REQEST_CODE = 304;
    private final int DOC_SDCARD_FILE_UPLOAD_REQEST_CODE = 305;
    private final int DOC_SIGN_REQUEST_CODE = 406;
    private Handler mHandler = new Handler();

    private String relationsUrl = "";

    // 点击关联文档，打开对应的文档详情
    private AdapterView.OnItemClickListener relationsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes docRelationsInfoList directly, so the list must stay in the same
            // order as the rows the adapter shows.
            DocRelationsInfo info = docRelationsInfoList.get(position);
            if (info != null) {
                Intent intent = new Intent(context, documentview2.class);
                // The detail URL in the item is relative and is joined to OaUrl.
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

    private final int TAKE_PHOTO_FORM_UPLOAD_ATTACH = 501;
    private File takePhotoFormUploadAttachFile = null;
    private final int FILE_PICKER_REQUEST_CODE = 127;
    private boolean voiceMaskIsShow = false;
    /**
     * These folder names repeat the literals in ALBUM_PATH, Second_PATH and downloadVoicePath, so
     * the two sets must change together.
     */
    private final String FirstFolder = "DocOffice/Document";
    private final String SecondFolder = "RecordVoice";
    private final String voiceDownloadPth = "DownloadVoice";
    /**
     * Fields initialise top to bottom, so ALBUM_PATH must come before the two paths built from it.
     * Example: ALBUM_PATH is <external>/DocOffice/Document/, Second_PATH is
     * <external>/DocOffice/Document/RecordVoice/, and downloadVoicePath is
     * <external>/DocOffice/Document/DownloadVoice/.
     */
    private String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator
            + "DocOffice/Document" + File.separator;
    private String Second_PATH = ALBUM_PATH + "RecordVoice" + File.separator;
    private String downloadVoicePath = ALBUM_PATH + "DownloadVoice" + File.separator;
    /**
     * RECODE_STATE is 0 when idle, RECORD_ING (1) while recording and RECODE_ED (2) once recording
     * has ended.
     */
    private int RECORD_ING = 1;
    private int RECODE_ED = 2;
    private int RECODE_STATE = 0;
    private final int VOICE_AMPLITUDE_SIGN = 17;
    private final int REQUEST_CODE_RECORD_AUDIO = 1927;
    private boolean playerVoiceMaskIsShow = false;

    // 录音期间每200毫秒读取一次音量，交给voiceHandler更新图片
    private Runnable ImgThread = new Runnable() {
        @Override
        public void run() {
            // The state is checked again after the sleep so the amplitude is not read once
            // recording has left RECORD_ING. An interrupt does not end the loop; only a state
            // change does.
            while (RECODE_STATE == RECORD_ING) {
                try {
                    Thread.sleep(200L);
                    if (RECODE_STATE == RECORD_ING) {
                        // getMaxAmplitude reports the peak since the previous call, so each value
                        // covers one 200 ms interval.
                        int maxAmplitude = mediaRecorder.getMaxAmplitude();
                        Message message = voiceHandler.obtainMessage();
                        message.what = VOICE_AMPLITUDE_SIGN;
                        message.arg1 = maxAmplitude;
                        voiceHandler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built while the activity is constructed, so it runs on the main thread and setDialogImage
     * can touch views.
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

    private View.OnClickListener leftbtnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // leftbtnfunc is placed inside single quotes, so it must not itself contain a single
            // quote.
            String url = "javascript:M.page.run('" + leftbtnfunc + "')";
            System.out.println("documentview---leftbtnfunc===" + url);
            webview.loadUrl(url);
            // The script call and formOperate are issued before finish() closes the page.
            formOperate();
            finish();
        }
    };

    private View.OnClickListener rightbtnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A single right action runs directly. With more than one, each click toggles the
            // operation panel and its mask, and hasClickOptation records whether they are shown.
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

    private View.OnClickListener maskclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This resets the same state as the second click on the right button, so both ways of
            // closing stay consistent.
            operation_btn.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
            hasClickOptation = false;
        }
    };

    private ArrayList<MenuItem> menuItems = new ArrayList<>();

    // 长按评论：自己发表的评论可删除
    private AdapterView.OnItemLongClickListener commentOnLongItemClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only "1" allows deletion and "0" shows a toast; any other value does nothing.
            // Returning true consumes the long press so the item click does not also fire.
            String isCreate = (String) commentListItems.get(position).get("is_create");
            if ("1".equals(isCreate)) {
                isDelDocCommentShow(position);
            } else if ("0".equals(isCreate)) {
                ToastUtils.showForLong(context, getString(R.string.not_can_delete_comment));
            }
            return true;
        }
    };

    private AdapterView.OnItemLongClickListener attachmentItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Deletion is offered only when the flag is exactly "1"; the long press is consumed
            // either way.
            if ("1".equals(isCanDelAttach)) {
                isDelDocAttachmentShow(position);
            }
            return true;
        }
    };

    private AdapterView.OnItemClickListener attachmentItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // file_type, upload_url and file_ext are read with toString(), so each item must hold
            // them as non-null values. The cast fields may be null.
            attachmentFileType = attachmentListItems.get(position).get("file_type").toString();
            String attachFileUrl = (String) attachmentListItems.get(position).get("fileUrl");
            String attachFileName = (String) attachmentListItems.get(position).get("fileName");
            String editPriv = (String) attachmentListItems.get(position).get("edit_priv");
            String attachUploadUrl = attachmentListItems.get(position).get("upload_url").toString();
            String fileExt = attachmentListItems.get(position).get("file_ext").toString();
            String downloadPriv = (String) attachmentListItems.get(position).get("download_priv");
            // fileSize must be stored as a numeric String; a non-numeric value throws
            // NumberFormatException before anything opens.
            long fileSize = Long.valueOf((String) attachmentListItems.get(position).get("fileSize"));
            // These two fields are kept for the attachshow path too, so they are set before the
            // version branch.
            attachment_url = OaUrl + attachFileUrl;
            filename = attachFileName;
            if (isMoreThan1102) {
                boolean canEdit = "true".equals(editPriv);
                // With no upload path, pass an empty string rather than OaUrl alone.
                String fullUploadUrl = !TextUtils.isEmpty(attachUploadUrl) ? OaUrl + attachUploadUrl : "";
                boolean isPdf = "pdf".equals(fileExt);
                // 旧版本服务端按download_priv判断是否可下载，新版本一律可下载
                boolean canDownload = "2.0.20170731".compareTo(webVersion) >= 0 ? !"false".equals(downloadPriv)
                        : true;
                choiceOpenWpsDocWay(canDownload, isPdf, attachFileName, fileSize, attachment_url, fullUploadUrl,
                        canEdit);
            } else {
                attachshow(true, fileSize);
            }
        }
    };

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
}
