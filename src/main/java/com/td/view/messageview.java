/*
 * Runs a one-to-one chat screen with the user whose id arrives as the "q_id" extra. getlist loads
 * the whole history into list, while getSingleNew, VoiceSendTask and getVoiceSend fetch only
 * records newer than the last entry's timestamp and append them. Text goes out through
 * SendMessegeTask and held voice clips through MediaRecorder plus UploadVoice; pictures, files and
 * map locations go through other activities whose results return in onActivityResult. Server calls
 * run in AsyncTask background methods or an OkHttp callback, and list, adapter and views change
 * only on the main thread. A "pushmsg_view" broadcast and the refresh button also start the
 * incremental fetch, and the adapter calls back into onShowFile and onForwardMsg.
 */
package com.td.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.Userinfo;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.lib.BaseFragmentActivity;
import com.td.lib.ChatAdapter;
import com.td.lib.ChatEntity;
import com.td.lib.CommonUtils;
import com.td.lib.MyBaiduMap;
import com.td.lib.PreferenceHelper;
import com.td.lib.UploadFile;
import com.td.utils.MyFileUtils;
import com.td.utils.NetworkUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat activity that also receives emoji-panel clicks and ChatAdapter callbacks for opening and
 * forwarding attachments. Its state is shared by the inner tasks and listeners below, which read
 * the session fields set in onCreate.
 */
public class messageview extends BaseFragmentActivity implements
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatAdapter.IWeiXunForwardListener {

    /**
     * Messages in display order. The last element's timestamp is the MSG_TIME cursor sent with
     * every "getnew" request, so the order matters. getlist replaces this list wholesale; the
     * other fetches append to it.
     */
    LinkedList<ChatEntity> list;
    /**
     * Screen density and screenwidth are handed to every ChatAdapter built here.
     */
    private float density;
    ListView chatlist = null;

    private Context context;
    /**
     * Server base URL. It is prefixed to every relative endpoint and used to make avatar paths
     * absolute, and it is loaded from the "login" preferences in onCreate.
     */
    private String OaUrl;
    /**
     * Session id, sent as a cookie named by phpsessidName on each request and passed to uploads,
     * downloads and the adapter.
     */
    private String Psession;
    /**
     * Peer user id from the "q_id" extra, sent as USER_UID when reading and as DEST_UID when
     * sending.
     */
    private String q_uid = "", q_name;
    private EditText editcontent;
    /**
     * Relative endpoints from string resources: weburl serves the "loadlist" and "getnew" reads,
     * and websendurl accepts text sends.
     */
    private String websendurl, weburl;
    private ImageButton refreshBtn;
    private ImageButton msg_setting_ibtn;
    private Button btnsendvoice, btn_send;
    private ImageButton btnvoice, btntext, btnemotion, btnfuntion;
    private ImageView image, loadinggif;
    private AnimationDrawable anim;
    private LinearLayout layout;
    private ChatAdapter adapter;
    private TextView textview;
    private GridView funtionGrid;
    /**
     * Track whether the emoji panel (fragment) and the function grid are open. Handlers that close
     * the other panel flip its flag as well, so the next toggle goes the right way.
     */
    private boolean emotionIsShow = false;
    private boolean funtionFoused = false;
    DataReceiver dataReceiver;
    /**
     * Press-to-talk phase: "talk" while a hold starts or after a cancel or short tap, and "listen"
     * once a long enough release asks setImageButtonBackground to stop and send.
     */
    private String flag;
    public static String FirstFolder = "TongDa/WeiXun";
    public static String SecondFolder = "MessageVoice";
    /**
     * Request code for the per-user message settings screen; onActivityResult ignores its result.
     */
    private final int MSG_OPERATE_REQUEST_CODE = 1009;
    /**
     * True from the moment picked files start uploading until UPLOAD_FILE_OVER. While it is set,
     * onResume skips the full reload, so the list is not replaced mid-upload.
     */
    private boolean isUploadFileOperate = false;
    /**
     * Recording directory on external storage. Second_PATH holds the voice clips beneath it, and
     * PHOTO_DIR holds camera output.
     */
    private static final String ALBUM_PATH = Environment
            .getExternalStorageDirectory() + File.separator + FirstFolder
            + File.separator;
    private static final String Second_PATH = ALBUM_PATH + SecondFolder
            + File.separator;
    private static final File PHOTO_DIR = new File(ALBUM_PATH + "ASoohue/CameraCache");

    private Dialog dialog;
    private ImageView dialog_img;
    private File audioRecFile;
    private File mCurrentPhotoFile;
    private MediaRecorder mediaRecorder;
    private final int REQUEST_CODE_RECORD_AUDIO = 1927;
    /**
     * Handler message codes: one for an amplitude sample from the level thread, one for the end of
     * a multi-file upload.
     */
    private final int VOICE_AMPLITUDE_SIGN = 17;
    private final int UPLOAD_FILE_OVER = 11;
    /**
     * Request code for the user picker that chooses forward recipients.
     */
    private final int ADD_FORWARD_USER_REQEUST_CODE = 249;
    /**
     * Recorder states for RECODE_STATE. The state is static volatile so the level thread sees
     * writes made on the main thread.
     */
    private static int RECORD_ING = 1;
    private static int RECODE_ED = 2;
    private static volatile int RECODE_STATE = 0;
    private Thread recordThread;
    /**
     * Length of the last clip in milliseconds, measured in stopRecording and sent with the upload.
     */
    private int recordduration;
    private String uploadurl;
    private String phpsessidName;
    private String myUid;
    private String webVersion;
    private SharedPreferences Shared;
    private Userinfo userinfo;
    private int ismessageview;
    private int screenwidth;
    private AlertView alertView;
    /**
     * Hex colour for the SD-card file picker, chosen from the current theme in onCreate.
     */
    private String filePickerBgColor;
    /**
     * One progress dialog reused for uploads and forwarding; each user sets its own message before
     * showing it.
     */
    private ProgressDialog mpDialog;
    /**
     * Request codes for the camera, the gallery, the image preview-and-upload screen and the
     * location picker.
     */
    private static final int CAMERA_CODE = 1001;
    private static final int PHOTO_PICKED_CODE = 1002;
    private static final int UPLOAD_IMAGE_CODE = 1005;
    private static final int LOCATION_CODE = 101;
    /**
     * Name of the camera output file. doTakePhoto sets it, and it is passed to the preview screen
     * when the camera returns.
     */
    private String FileName;
    /**
     * Number of files in the current batch. UploadFileTask2 compares the running sendFileCount
     * against it to detect the last completion.
     */
    private int fileNumber;
    /**
     * Local folder where onShowFile looks for already downloaded attachments.
     */
    private String allAttachmentBaseDir;
    /**
     * Id of the message being forwarded. onForwardMsg stores it, and requestForwardMsg reads it
     * after recipients are picked.
     */
    private String msgId;
    private String no_photo;
    /**
     * Bitmap that is recycled before each new gallery or camera pick.
     */
    private Bitmap bitMap;
    /**
     * Recipients chosen in the last forward. They are sent back to the picker and replaced by its
     * result.
     */
    private ArrayList<Map<String, Object>> choosedcopyhuman = new ArrayList<Map<String, Object>>();

    /**
     * Reads session data from the "login" preferences, wires every view and listener, and
     * registers the push receiver. The message list itself is loaded later, by onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messageview);
        this.context = this;
        // Builds mpDialog first so that any later path that shows it finds it ready.
        InitProgress();
        this.phpsessidName = getString(R.string.sessid_name);
        Shared = this.getSharedPreferences("login", MODE_PRIVATE);
        weburl = getString(R.string.url_messagedetail);
        websendurl = getString(R.string.url_sendmessage);
        uploadurl = getString(R.string.url_uploadvoice);
        userinfo = (Userinfo) getApplicationContext();
        // Writes 1 under "MessageView" while this screen exists; onDestroy writes 0.
        Shared.edit().putInt("MessageView", 1).commit();

        userinfo.SetMessageView(ismessageview);
        // webVersion must be read here, before initfuntion runs further down, because the function
        // grid's items depend on it.
        webVersion = Shared.getString("Web_version", "");
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        myUid = Shared.getString("UID", "");
        // ReadDownloadFiles holds the base folder that onShowFile checks for already downloaded
        // attachments.
        allAttachmentBaseDir = Shared.getString("ReadDownloadFiles", "");
        no_photo = getString(R.string.no_photo);

        dataReceiver = new DataReceiver();

        IntentFilter filter = new IntentFilter();

        // Only "pushmsg_view" broadcasts reach DataReceiver, which then filters on the "msgdata"
        // extra.
        filter.addAction("pushmsg_view");

        // Display width in pixels from the older Display API, handed to ChatAdapter together with
        // density.
        screenwidth = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();

        DisplayMetrics disp = new DisplayMetrics();
        density = getResources().getDisplayMetrics().density;

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(dataReceiver, filter);
        chatlist = (ListView) this.findViewById(R.id.chatlist);
        textview = (TextView) findViewById(R.id.textView1);
        editcontent = (EditText) findViewById(R.id.editContent);
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        refreshBtn = (ImageButton) findViewById(R.id.imageButton1);
        msg_setting_ibtn= (ImageButton) findViewById(R.id.msg_setting_ibtn);

        Intent intent = getIntent();

        q_uid = intent.getStringExtra("q_id");
        q_name = intent.getStringExtra("q_name");
        textview.setText(q_name);

        btnvoice = (ImageButton) findViewById(R.id.btnvoice);
        btntext = (ImageButton) findViewById(R.id.btntext);
        btnsendvoice = (Button) findViewById(R.id.btnsendvoice);
        btn_send = (Button) findViewById(R.id.btn_send);
        btnemotion = (ImageButton) findViewById(R.id.btnemotion);
        btnfuntion = (ImageButton) findViewById(R.id.btnfuntion);
        image = (ImageView) findViewById(R.id.imageView1);
        anim = new AnimationDrawable();
        loadinggif.setVisibility(View.VISIBLE);

        // The loading spinner is the ImageView's background AnimationDrawable; it replaces the
        // instance created just above.
        anim = (AnimationDrawable) loadinggif.getBackground();

        // Opens per-user settings for this conversation. The result comes back to
        // onActivityResult, which ignores it.
        msg_setting_ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(messageview.this,PersonalMsgSettingAct.class);
                intent.putExtra("q_uid", q_uid);
                startActivityForResult(intent, MSG_OPERATE_REQUEST_CODE);
            }
        });

        // A long press starts recording. The label switches to release-to-send text, flag becomes
        // "talk", and setImageButtonBackground shows the level dialog and starts MediaRecorder.
        // Returning true consumes the long click.
        btnsendvoice.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                btnsendvoice.setText(messageview.this.getResources().getString(R.string.unpresstalk));
                flag = "talk";
                setImageButtonBackground();
                return true;
            }

        });

        // The touch listener decides on release whether the clip is sent or discarded; see
        // MyClickListener.
        btnsendvoice.setOnTouchListener(new MyClickListener());

        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh fetches only messages newer than the last one shown. Without a
                // connection it shows a toast and sends nothing.
                if (NetworkUtils.isNetworkConnected(messageview.this)) {
                    OnRefresh();
                } else {
                    Toast.makeText(messageview.this, messageview.this.getString(R.string.network_not_connection_text), Toast.LENGTH_SHORT).show();
                }

            }
        });
        funtionGrid = (GridView) findViewById(R.id.funtionGrid);
        // ------------更多----------
        initfuntion();
        fragment = findViewById(R.id.emojicons);
        fragment.setVisibility(View.GONE);
        nodata_ll = (LinearLayout) findViewById(R.id.nodata_ll);
        // Tapping the input closes both panels, so the keyboard does not sit on top of them.
        editcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                funtionGrid.setVisibility(View.GONE);
                fragment.setVisibility(View.GONE);
            }
        });

        // Swaps the send and more buttons: any text shows send and hides more, and an empty field
        // reverses that.
        editcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(editcontent.getText())) {
                    btn_send.setVisibility(View.VISIBLE);
                    btnfuntion.setVisibility(View.INVISIBLE);
                } else {
                    btn_send.setVisibility(View.GONE);
                    btnfuntion.setVisibility(View.VISIBLE);
                }

            }
        });
        // Starts empty, so getSingleNewMsg sends MSG_TIME "0" if a refresh finishes before getlist
        // fills it.
        list = new LinkedList<ChatEntity>();
        // Theme-to-colour mapping: the red and black themes get their own colours, and any other
        // theme gets the blue default.
        int currentTheme = PreferenceHelper.getTheme(getApplicationContext());
        //根据主题切换颜色
        if (currentTheme == R.style.AppTheme_Red) {
            filePickerBgColor = "#CA0000";
        } else if (currentTheme == R.style.AppTheme_Black) {
            filePickerBgColor = "#02162B";
        } else {
            filePickerBgColor = "#1288C0";
        }
    }

    /**
     * Layout click handler. Finishing leads to onDestroy, which clears the MessageView flag.
     */
    public void OnBack(View v) {
        finish();
    }

    /**
     * Spinner style and not dismissable by outside taps, so the dialog stays until code dismisses
     * it.
     */
    private void InitProgress() {
        String message = getString(R.string.sending_please_wait);
        mpDialog = new ProgressDialog(this);
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(message);
        mpDialog.setIndeterminate(false);
    }

    /**
     * Reloads the full history each time the screen resumes, unless a file upload is running.
     * onActivityResult runs before onResume, so the flag is already set when returning from a file
     * picker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isUploadFileOperate) {
            new getlist().execute();
        }
    }

    /**
     * Incremental fetch through getSingleNew; the full list is not reloaded.
     */
    public void OnRefresh() {
        System.out.println("messageview ---- Onrefresh.....");
        new getSingleNew().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Undoes onCreate: the receiver is released and "MessageView" is set back to 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dataReceiver);
        userinfo = (Userinfo) getApplicationContext();
        Shared.edit().putInt("MessageView", 0).commit();
        userinfo.SetMessageView(ismessageview);
    }

    /**
     * Dispatches on flag: "talk" opens the level dialog and starts recording, "listen" stops and
     * uploads, and any other value does nothing.
     */
    public void setImageButtonBackground() {
        if ("talk".equals(flag)) {
            showVoiceDialog();
            startRecording();
        } else if ("listen".equals(flag)) {
            stopRecording(true);
        }
    }

    /**
     * Records only when external storage is mounted and writable; otherwise sdcardalert explains
     * why recording failed.
     */
    private void startRecording() {
        if (CommonUtils.isSdCardAvailable()
                && !CommonUtils.isSdCardReadOnly()) {
            // The base folder is created before the clip folder because mkdir makes only a single
            // level.
            File recPath = new File(ALBUM_PATH);

            if (!recPath.exists()) {
                recPath.mkdir();
            }

            File reSecondPath = new File(Second_PATH);
            if (!reSecondPath.exists()) {
                reSecondPath.mkdir();
            }

            try {
                // Checks free space before creating the clip file; without space the recorder is
                // never created.
                if (CommonUtils.isSdCardStorageAvailable()) {
                    String time = String.valueOf(System.currentTimeMillis());
                    // The clip name is "R_6_" plus the current time in milliseconds, for example
                    // R_6_123456.amr, so each hold gets a new file.
                    audioRecFile = new File(reSecondPath.getPath() + "/"
                            + "R_6" + "_" + time + ".amr");
                    audioRecFile.createNewFile();
                    // MediaRecorder must be configured in this order: source, output format,
                    // encoder, output file, then prepare and start. Any other order throws
                    // IllegalStateException.
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder
                            .setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mediaRecorder.setOutputFile(audioRecFile.getAbsolutePath());
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    // Starts the level thread only after start succeeded, because the thread polls
                    // getMaxAmplitude on this recorder.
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
     * Both paths stop and release the recorder and end the level thread; on the isSend path the clip is
     * uploaded only if its file exists and is non-empty. The duration is read back from the file
     * with MediaPlayer, in milliseconds, before UploadVoice starts, because the task sends that
     * field with the clip.
     */
    private void stopRecording(boolean isSend) {
        try {
            if (audioRecFile != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Set before stop, so the level thread stops polling a recorder that is being
                // released.
                RECODE_STATE = RECODE_ED;
                // stop throws if the clip holds no valid data, as after a very short hold.
                // Releasing in finally frees the recorder either way, and the outer catch absorbs
                // the throw.
                try {
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.release();
                }
                if (isSend) {
                    String path = audioRecFile.getPath();
                    File file = new File(path);
                    if (file.exists() && file.length() > 0) {
                        // MediaPlayer reads the clip header to get its duration; a 3.2 s clip, for
                        // example, gives 3200.
                        MediaPlayer mediaPlayer = MediaPlayer.create(this,
                                Uri.parse(path));
                        recordduration = mediaPlayer.getDuration();
                        new UploadVoice().execute(audioRecFile.getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Level thread body: it samples the recorder every 200 ms and posts each value to handler,
     * because only the main thread may change dialog_img.
     */
    private Runnable ImgThread = new Runnable() {
        @Override
        public void run() {
            while (RECODE_STATE == RECORD_ING) {
                try {
                    Thread.sleep(200); // 200毫秒更新一下图片
                    // Checked again after the sleep because stopRecording may have ended recording
                    // during the 200 ms wait. RECODE_STATE is static, written on the main thread
                    // and read here. The loop ends once stopRecording sets it to RECODE_ED.
                    if (RECODE_STATE == RECORD_ING) {
                        // 录音中。。。
                        int vuSize = mediaRecorder.getMaxAmplitude();
                        Message msg = handler.obtainMessage();
                        msg.what = VOICE_AMPLITUDE_SIGN;
                        msg.arg1 = vuSize;
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    // The recorder was stopped between the state check and this call.
                    e.printStackTrace();
                }

            }
        }

    };

    /**
     * Maps peak amplitude to six level images: below 200 shows level 1, up to 1600 level 2, up to
     * 7000 level 3, up to 17000 level 4, up to 28000 level 5, and above that level 6. A sample of
     * 2500, for example, falls in the 1600 to 3200 band and shows level 3.
     */
    private void setDialogImage(int vuSize) {
        if (vuSize < 200) {
            dialog_img.setImageResource(R.mipmap.toast_vol_1);
        } else if (vuSize > 200 && vuSize < 400) {
            dialog_img.setImageResource(R.mipmap.toast_vol_2);
        } else if (vuSize > 400 && vuSize < 800) {
            dialog_img.setImageResource(R.mipmap.toast_vol_2);
        } else if (vuSize > 800 && vuSize < 1600) {
            dialog_img.setImageResource(R.mipmap.toast_vol_2);
        } else if (vuSize > 1600 && vuSize < 3200) {
            dialog_img.setImageResource(R.mipmap.toast_vol_3);
        } else if (vuSize > 3200 && vuSize < 5000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_3);
        } else if (vuSize > 5000 && vuSize < 7000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_3);
        } else if (vuSize > 7000 && vuSize < 10000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_4);
        } else if (vuSize > 10000 && vuSize < 14000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_4);
        } else if (vuSize > 14000 && vuSize < 17000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_4);
        } else if (vuSize > 17000 && vuSize < 20000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_5);
        } else if (vuSize > 20000 && vuSize < 24000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_5);
        } else if (vuSize > 24000 && vuSize < 28000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_5);
        } else if (vuSize > 28000) {
            dialog_img.setImageResource(R.mipmap.toast_vol_6);
        }
    }

    /**
     * 录音时显示Dialog
     *
     */
    void showVoiceDialog() {
        // A new dialog for each recording. The dialog_img found here is what setDialogImage
        // updates, and stopRecording dismisses this instance.
        dialog = new Dialog(messageview.this,
                R.style.DialogStyle);
        // Must come before setContentView, or the window feature request throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//除去title.

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Outside taps do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);//设置不能点击覆盖区域消失。
        dialog.setContentView(R.layout.my_dialog);
        dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
        dialog.show();
    }

    void mythread() {
        // The state is set before the thread starts, so its loop condition is already true on the
        // first check.
        RECODE_STATE = RECORD_ING;
        recordThread = new Thread(ImgThread);
        recordThread.start();
    }

    /**
     * Runs on the main thread. An amplitude sample updates the level image; the upload-over
     * message resets the batch counters, clears isUploadFileOperate and closes the progress
     * dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case VOICE_AMPLITUDE_SIGN:
                    int vuSize = msg.arg1;
                    setDialogImage(vuSize);
                    break;
                case UPLOAD_FILE_OVER:
                    Log.i("fileSendCount", sendFileCount + "");
                    isUploadFileOperate = false;
                    fileNumber = 0;
                    sendFileCount = 0;
                    mpDialog.dismiss();
                    break;
                default:
                    break;

            }
        }

        ;
    };

    /**
     * Fetches the whole conversation with A=loadlist and returns a new list without touching the
     * field list, so getlist can swap it in on the main thread. A non-200 status, "NODATA" or any
     * exception yields an empty or partial list.
     */
    public LinkedList<ChatEntity> getMessageList() {
        LinkedList<ChatEntity> list = new LinkedList<ChatEntity>();
        HttpPost httppost = new HttpPost(OaUrl + weburl);
        // The session travels as a cookie of the form phpsessidName=Psession.
        httppost.addHeader("Cookie", phpsessidName + "=" + Psession);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("USER_UID", q_uid));
        // A picks the server action: loadlist here, and getnew in the incremental fetches.
        params.add(new BasicNameValuePair("TYPE", "user"));
        params.add(new BasicNameValuePair("A", "loadlist"));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(params,
                    HTTP.UTF_8));
            HttpResponse httpResponse = new DefaultHttpClient()
                    .execute(httppost);
            StringBuilder builder = new StringBuilder();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                BufferedReader bufferedReader2 = new BufferedReader(
                        new InputStreamReader(entity.getContent()));
                String nextLine2 = null;
                while ((nextLine2 = bufferedReader2.readLine()) != null) {
                    builder.append(nextLine2);
                }
                String result = builder.toString();


                System.out
                        .println("messageview--getMessageList--result==" + result);

                // "NODATA" is a plain-text reply rather than JSON, so it is checked before
                // parsing.
                if (result != null && result.equals("NODATA")) {
                    return list;
                } else {
                    JSONArray json = new JSONArray(result);
                    // Walks the array from the last index down to 0; a length of 3 gives i = 2, 1,
                    // 0. Entries are therefore added in reverse server order.
                    for (int i = json.length() - 1; i + 1 > 0; i--) {
                        JSONObject record = json.getJSONObject(i);

                        String user_uid = record.getString("user_uid");
                        String user_name = record.getString("user_name");
                        String content = record.getString("content");
                        String send_time = record.getString("send_time");
                        String avatar = record.getString("avatar");
                        String msg_type_name = record
                                .getString("msg_type_name");
                        String msg_from = record.getString("msg_from");
                        String isvoicemsg = record.getString("isvoicemsg");
                        String attachment_url = record
                                .getString("attachment_url");
                        String attachment_name = record
                                .getString("attachment_name");

                        // Extension and size use optString, so records without them still parse.
                        // Every other field uses getString, and a missing one throws, which ends
                        // the loop with the records added so far.
                        String attachment_exp = record.optString("attachment_exp");//扩展名
                        String attachment_size = record.optString("attachment_size");//文件大小
                        String duration = record.getString("duration");
                        String timestamp = record.getString("timestamp");
                        String msg_id = record.getString("msg_id");

                        if (avatar.length() > 1) {
                            if (OaUrl.startsWith("http://")) {
                                String str = OaUrl.substring(7);
                                avatar = "http://" + str + avatar;
                            } else if (OaUrl.startsWith("https://")) {
                                String str = OaUrl.substring(8);
                                avatar = "https://" + str + avatar;
                            }
                        }

                        // msg_from "1" selects the chatb row layout and any other value chata. The
                        // layout id is stored in the entity for the adapter.
                        if (!msg_from.equals("1")) {
                            ChatEntity chat_an = new ChatEntity(user_uid,
                                    msg_id, user_name, content, send_time,
                                    avatar, msg_type_name, isvoicemsg,
                                    attachment_url, attachment_name,
                                    R.layout.chata, duration, "", timestamp, attachment_exp, attachment_size);
                            list.add(chat_an);
                        } else {
                            ChatEntity chat_an = new ChatEntity(user_uid,
                                    msg_id, user_name, content, send_time,
                                    avatar, msg_type_name, isvoicemsg,
                                    attachment_url, attachment_name,
                                    R.layout.chatb, duration, "", timestamp, attachment_exp, attachment_size);

                            list.add(chat_an);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return list;
    }

    /**
     * Send button handler, also called by the location result with the coordinates string already
     * in the field. Empty text only shows a toast.
     */
    public void OnSend(View view) {
        String content = editcontent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(messageview.this, R.string.enter_sendcontent, Toast.LENGTH_SHORT).show();
        } else {
            new SendMessegeTask().execute(content);
            // The text has already been passed to the task, so clearing the field right away does
            // not change what is sent.
            editcontent.setText("");
        }
    }

    /**
     * 以multipart表单上传录音文件
     */
    private void uploadFile(String uploadUrl) {
        System.out.println("messageview--uploadFile--uploadUrl==" + uploadUrl);
        // Writes a multipart/form-data body by hand. Each part starts with "--" plus the boundary,
        // followed by headers, a blank line and the value, and the body ends with "--boundary--".
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "---------------------------11538186919912";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(uploadUrl).openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            con.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"UPLOAD_MODE\"" + end);
            // Each form value is URL-encoded before writing. writeBytes keeps only the low byte of
            // each char, which suits these ASCII values.
            ds.writeBytes(end + URLEncoder.encode("1", "UTF-8") + end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"DEST_UID\"" + end);
            ds.writeBytes(end + URLEncoder.encode("" + q_uid, "UTF-8") + end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"DURATION\"" + end);
            // DURATION comes from recordduration, so stopRecording must measure the clip before
            // this runs.
            ds.writeBytes(end + URLEncoder.encode("" + recordduration, "UTF-8") + end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"P_VER\"" + end);
            ds.writeBytes(end + URLEncoder.encode("6", "UTF-8") + end);
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"MSG_CATE\"" + end);
            ds.writeBytes(end + URLEncoder.encode("voice", "UTF-8") + end);
            String path = audioRecFile.getPath();
            System.out.println("\u4e0a\u4f20\u97f3\u9891\u6587\u4ef6\u7684\u4f4d\u7f6e\u4e3a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a\uff1a"
                    + path);
            ds.writeBytes(twoHyphens + boundary + end);
            // The file part is named uploadedfile_1, and its filename is the text after the last
            // "/"; ".../R_6_123.amr" gives "R_6_123.amr".
            ds.writeBytes("Content-Disposition: form-data; name=\"uploadedfile_1\";filename=\""
                    + path.substring(path.lastIndexOf("/") + 1) + "\"" + end);
            ds.writeBytes(end);
            FileInputStream fStream = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int length;
            // Copies the clip in 8 KB chunks straight into the request body.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            fStream.close();
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            ds.flush();
            ds.close();
            // Reading the response completes the request. The body is decoded as GBK and only
            // collected into builder.
            InputStream is = con.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            ds.close();
            is.close();
            System.out.println("messageview-----uploadFile----over  ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns press-and-hold into record or discard. ACTION_DOWN notes the time, ACTION_UP sends
     * only if the hold lasted 500 ms or more, and ACTION_CANCEL stops without sending.
     */
    class MyClickListener implements View.OnTouchListener {
        private long firstTime;


        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    if (mediaRecorder != null) {
                        stopRecording(false);
                    }
                    btnsendvoice.setText(getString(R.string.presstalk));
                    flag = "talk";
                    break;
                case MotionEvent.ACTION_DOWN:
                    firstTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // A hold under 500 ms counts as a tap, so 300 ms discards the clip. A 1200 ms
                    // hold sets flag to "listen", and setImageButtonBackground then stops and
                    // uploads.
                    long secondTime = System.currentTimeMillis();
                    if (secondTime - firstTime < 500) {
                        stopRecording(false);
                        btnsendvoice.setText(getString(R.string.presstalk));
                        flag = "talk";
                    }else{
                        btnsendvoice.setText(messageview.this
                                .getResources().getString(R.string.presstalk));
                        flag = "listen";
                        setImageButtonBackground();
                    }

                    break;
                default:
                    break;
            }

            // Returning false lets the button's own handling continue, and the long-click listener
            // that starts recording depends on that.
            return false;
        }

    }

    /**
     * Uploads the clip path given to execute, then refreshes. The "OK" result is fixed and is not
     * checked.
     */
    private class UploadVoice extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            UploadFile.uploadVoice(OaUrl + uploadurl, recordduration, Psession,
                    q_uid, params[0]);
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            anim.stop();
            layout.setVisibility(View.GONE);
            // Cleared here so that a later stopRecording call finds no pending clip.
            audioRecFile = null;
            // When the peer is the current user, getSingleNew appends the clip with msg_id
            // duplicate checks; otherwise VoiceSendTask(false) fetches and parses the new records.
            if (myUid.equals(q_uid)) {
                new getSingleNew().execute();
            } else {
                new VoiceSendTask(false).execute();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Switches input to press-to-talk and closes whichever panel is open, flipping that panel's
     * flag so the toggle state stays matched.
     */
    public void voiceshow(View v) { // 点击语音
        btnsendvoice.setVisibility(View.VISIBLE);
        btntext.setVisibility(View.VISIBLE);
        btnvoice.setVisibility(View.GONE);
        editcontent.setVisibility(View.GONE);

        if (funtionGrid.isShown()) {
            funtionFoused = !funtionFoused;
            funtionGrid.setVisibility(View.GONE);
        }
        if (fragment.isShown()) {
            emotionIsShow = !emotionIsShow;
            fragment.setVisibility(View.GONE);
            btnemotion.setImageResource(R.mipmap.face_normal);
        }
    }

    /**
     * Returns to text input and leaves the panels as they are.
     */
    public void textshow(View v) {
        btnsendvoice.setVisibility(View.GONE);
        btntext.setVisibility(View.GONE);
        btnvoice.setVisibility(View.VISIBLE);
        editcontent.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the emoji panel after hiding the keyboard; the button icon shows the keyboard while
     * the panel is open. An open function grid is closed and its flag flipped.
     */
    public void onClickEmotion(View v) {
        //隐藏系统键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                editcontent.getWindowToken(), 0);
        if (emotionIsShow) {
            fragment.setVisibility(View.GONE);
            btnemotion.setImageResource(R.mipmap.face_normal);
        } else {
            fragment.setVisibility(View.VISIBLE);
            btnemotion.setImageResource(R.mipmap.chatting_keyboard_btn_normal);
        }
        emotionIsShow = !emotionIsShow;
        if (funtionGrid.isShown()) {
            funtionFoused = !funtionFoused;
            funtionGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Increments and returns the completion count; the third finished upload, for example, gets 3.
     */
    private synchronized int setFileNumber() {
        return ++sendFileCount;
    }

    private LinearLayout nodata_ll;
    View fragment;
    /**
     * Completed uploads in the current batch, reset to 0 along with fileNumber by
     * UPLOAD_FILE_OVER.
     */
    private int sendFileCount = 0;

    /**
     * Toggles the function grid after hiding the keyboard, and closes the emoji panel if it is
     * open.
     */
    public void moreBtnFunction(View view) {
        //隐藏系统键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                editcontent.getWindowToken(), 0);
        if (funtionFoused) {
            funtionGrid.setVisibility(View.GONE);
        } else {
            funtionGrid.setVisibility(View.VISIBLE);
        }
        funtionFoused = !funtionFoused;
        if (fragment.isShown()) {
            emotionIsShow = !emotionIsShow;
            fragment.setVisibility(View.GONE);
            btnemotion.setImageResource(R.mipmap.face_normal);
        }
    }

    /**
     * 通过HttpPost返回的结果进行解析
     */
    private synchronized boolean parseVoiceSendJson(String result, boolean isSendFile) {
        // Parses a "getnew" JSON array into list, from the last index down, like the other
        // parsers. When isSendFile is true, only records with both attachment_url and content are
        // kept. Returns false on malformed JSON, and records added before the failing one stay in
        // list.
        boolean isSuccess = true;
        try {
            JSONArray records = new JSONArray(result);
            for (int i = records.length() - 1; i + 1 > 0; i--) {
                JSONObject record = records.getJSONObject(i);

                String user_uid = record.getString("user_uid");
                String user_name = record.getString("user_name");
                String content = record.getString("content");
                String send_time = record.getString("send_time");
                String avatar = record.getString("avatar");

                String msg_type_name = record.getString("msg_type_name");
                String msg_from = record.getString("msg_from");
                // 判断消息类型是文字还是语音
                String isvoicemsg = record.getString("isvoicemsg");
                String attachment_url = record.getString("attachment_url");
                String attachment_name = record.getString("attachment_name");
                String attachment_exp = record.optString("attachment_exp");//扩展名
                String attachment_size = record.optString("attachment_size");//文件大小
                String duration = record.getString("duration");
                String timestamp = record.getString("timestamp");
                String msg_id = record.getString("msg_id");
                if (isSendFile) {
                    if (!TextUtils.isEmpty(attachment_url) && !TextUtils.isEmpty(content)) {
                        if (avatar.length() > 1) {
                            if (OaUrl.startsWith("http://")) {
                                String str = OaUrl.substring(7);
                                avatar = "http://" + str + avatar;
                            } else if (OaUrl.startsWith("https://")) {
                                String str = OaUrl.substring(8);
                                avatar = "https://" + str + avatar;
                            }
                        }
                        if (!msg_from.equals("1")) {
                            ChatEntity chat_an = new ChatEntity(user_uid,
                                    msg_id, user_name, content, send_time,
                                    avatar, msg_type_name, isvoicemsg,
                                    attachment_url, attachment_name,
                                    R.layout.chata, duration, "", timestamp, attachment_exp, attachment_size);
                            //解决重复数据
                            if (!list.contains(chat_an)) {
                                // Added only when list holds no equal ChatEntity, so a record
                                // fetched twice appears once; equality is decided by ChatEntity
                                // itself.
                                list.add(chat_an);
                            }

                        } else {
                            ChatEntity chat_an = new ChatEntity(user_uid,
                                    msg_id, user_name, content, send_time,
                                    avatar, msg_type_name, isvoicemsg,
                                    attachment_url, attachment_name,
                                    R.layout.chatb, duration, "", timestamp, attachment_exp, attachment_size);
                            //解决重复数据
                            if (!list.contains(chat_an)) {
                                list.add(chat_an);
                            }
                        }
                    }

                } else {
                    if (avatar.length() > 1) {
                        if (OaUrl.startsWith("http://")) {
                            String str = OaUrl.substring(7);
                            avatar = "http://" + str + avatar;
                        } else if (OaUrl.startsWith("https://")) {
                            String str = OaUrl.substring(8);
                            avatar = "https://" + str + avatar;
                        }
                    }
                    if (!msg_from.equals("1")) {
                        ChatEntity chat_an = new ChatEntity(user_uid,
                                msg_id, user_name, content, send_time,
                                avatar, msg_type_name, isvoicemsg,
                                attachment_url, attachment_name,
                                R.layout.chata, duration, "", timestamp, attachment_exp, attachment_size);

                        //解决重复数据
                        if (!list.contains(chat_an)) {
                            list.add(chat_an);
                        }

                    } else {
                        ChatEntity chat_an = new ChatEntity(user_uid,
                                msg_id, user_name, content, send_time,
                                avatar, msg_type_name, isvoicemsg,
                                attachment_url, attachment_name,
                                R.layout.chatb, duration, "", timestamp, attachment_exp, attachment_size);
                        //解决重复数据
                        if (!list.contains(chat_an)) {
                            list.add(chat_an);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Returns records newer than the last shown message without touching list. getSingleNew
     * removes records whose msg_id is already present before appending. The request is built and
     * parsed here, on the calling background thread.
     */
    public List<ChatEntity> getSingleNewMsg() {
        List<ChatEntity> list = new ArrayList<ChatEntity>();
        HttpPost httppost = new HttpPost(OaUrl + weburl);
        String result = "";
        httppost.addHeader("Cookie", phpsessidName + "=" + Psession);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("A", "getnew"));
        params.add(new BasicNameValuePair("USER_UID", q_uid));
        params.add(new BasicNameValuePair("TYPE", "user"));
        // Cursor: "0" for an empty list, otherwise the last entry's timestamp, so the server
        // returns only later messages.
        String msgTime = "0";
        if (this.list.size() > 0) {
            ChatEntity entity = this.list.getLast();
            msgTime = entity.getTimestamp();
        }

        params.add(new BasicNameValuePair("MSG_TIME", msgTime));
        try {
            httppost.setEntity(new UrlEncodedFormEntity(params,
                    HTTP.UTF_8));
            HttpResponse httpResponse = new DefaultHttpClient().execute(
                    httppost);
            StringBuilder builder = new StringBuilder();
            System.out.println("messageview---if==HttpStatus.SC_OK--00000");

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = httpResponse.getEntity();
                BufferedReader bufferedReader2 = new BufferedReader(
                        new InputStreamReader(entity.getContent()));
                String nextLine2 = null;
                while ((nextLine2 = bufferedReader2.readLine()) != null) {
                    builder.append(nextLine2);
                }
                result = builder.toString();
                System.out
                        .println("messageview--getSingleNewMsg--newresult==" + result);

            }
            // A non-200 status leaves result empty, which fails JSON parsing; the catch absorbs
            // that and an empty list is returned. "NONEWDATA" returns an empty list without
            // parsing.
            if (!result.equals("NONEWDATA")) {
                JSONArray json = new JSONArray(result);
                for (int i = json.length() - 1; i + 1 > 0; i--) {
                    JSONObject record = json.getJSONObject(i);

                    String user_uid = record.getString("user_uid");
                    String user_name = record.getString("user_name");
                    String content = record.getString("content");
                    String send_time = record.getString("send_time");
                    String avatar = record.getString("avatar");
                    String msg_type_name = record.getString("msg_type_name");
                    String msg_from = record.getString("msg_from");
                    String isvoicemsg = record.getString("isvoicemsg");
                    String attachment_url = record.getString("attachment_url");
                    String attachment_name = record
                            .getString("attachment_name");
                    String attachment_exp = record.optString("attachment_exp");//扩展名
                    String attachment_size = record.optString("attachment_size");//文件大小
                    String duration = record.getString("duration");
                    String timestamp = record.getString("timestamp");
                    String msg_id = record.getString("msg_id");
                    if (avatar.length() > 1) {
                        if (OaUrl.startsWith("http://")) {
                            String str = OaUrl.substring(7);
                            avatar = "http://" + str + avatar;
                        } else if (OaUrl.startsWith("https://")) {
                            String str = OaUrl.substring(8);
                            avatar = "https://" + str + avatar;
                        }

                    }


                    if (!msg_from.equals("1")) {
                        ChatEntity chat_an = new ChatEntity(user_uid,
                                msg_id, user_name, content, send_time, avatar,
                                msg_type_name, isvoicemsg, attachment_url,
                                attachment_name, R.layout.chata,
                                duration, "", timestamp, attachment_exp, attachment_size);

                        list.add(chat_an);
                    } else {
                        ChatEntity chat_an = new ChatEntity(user_uid,
                                msg_id, user_name, content, send_time, avatar,
                                msg_type_name, isvoicemsg, attachment_url,
                                attachment_name, R.layout.chatb,
                                duration, "", timestamp, attachment_exp, attachment_size);

                        list.add(chat_an);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Linear scan comparing msg_id strings. An empty or null id never counts as a repeat, so such
     * records are always appended.
     */
    private boolean isMsgRepeat(String sendMsgId) {
        String msgId;
        for (int i = 0; i < list.size(); i++) {

            msgId = list.get(i).getMsg_id();
            if (!TextUtils.isEmpty(sendMsgId)) {
                if (sendMsgId.equals(msgId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 用于VoiceSend
     */
    private class VoiceSendTask extends AsyncTask<Void, Void, String> {
        /**
         * When true, parseVoiceSendJson keeps only records that have both an attachment URL and
         * content.
         */
        private boolean isAttachment = false;//是否是拍照获取图片或者直接发送的文件

        public VoiceSendTask(boolean isSufixFile) {
            this.isAttachment = isSufixFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading layout and spinner; onPostExecute hides them even when nothing new
            // arrived.
            layout.setVisibility(View.VISIBLE);
            anim.start();
        }

        @Override
        protected String doInBackground(Void... params) {
            String message = "";
            HttpPost httppost = new HttpPost(OaUrl + weburl);
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            httppost.setHeader("Cookie", phpsessidName + "=" + Psession);

            params1.add(new BasicNameValuePair("A", "getnew"));
            params1.add(new BasicNameValuePair("USER_UID", q_uid));
            params1.add(new BasicNameValuePair("TYPE", "user"));

            // Reads list on the background thread to build the MSG_TIME cursor, the same way
            // getSingleNewMsg does.
            String msgTime = "0";
            if (list.size() > 0) {
                ChatEntity entity = list.getLast();
                msgTime = entity.getTimestamp();
            }
            params1.add(new BasicNameValuePair("MSG_TIME", msgTime));

            try {
                httppost.setEntity(new UrlEncodedFormEntity(params1,
                        HTTP.UTF_8));
                HttpResponse httpResponse = new DefaultHttpClient().execute(
                        httppost);
                StringBuilder builder = new StringBuilder();
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = httpResponse.getEntity();
                    BufferedReader bufferedReader2 = new BufferedReader(
                            new InputStreamReader(entity.getContent()));
                    String nextLine2 = null;
                    while ((nextLine2 = bufferedReader2.readLine()) != null) {
                        builder.append(nextLine2);
                    }
                    message = builder.toString();
                    Log.i("SingleMsg", message);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns an empty string on any failure, and onPostExecute treats that like
            // "NONEWDATA".
            return message;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            anim.stop();
            layout.setVisibility(View.GONE);
            // Parsing and the adapter rebuild happen only when the reply is non-empty and not
            // "NONEWDATA".
            if (!TextUtils.isEmpty(result) && !"NONEWDATA".equals(result)) {
                System.out.println("VoiceSendTask" + result);

                // The adapter is rebuilt over the same list field after parsing, whether or not
                // parsing succeeded.
                parseVoiceSendJson(result, isAttachment);
                adapter = new ChatAdapter(messageview.this, list,
                        chatlist, Psession, OaUrl, density, screenwidth);
                adapter.setWeiXunForwardListener(messageview.this);
                chatlist.setAdapter(adapter);
            }

        }

    }

    /***
     * 发送消息
     */

    private class SendMessegeTask extends AsyncTask<String, Void, String> {
        /**
         * Text send task. It posts the text as CONTENT with DEST_UID. On a JSON status of "ok" it
         * fetches new messages so the sent one appears; on "failed" it shows the server's tips in
         * a toast.
         */
        @Override
        protected String doInBackground(String... params) {
            String content = params[0];
            HttpPost httppost = new HttpPost(OaUrl + websendurl);
            httppost.setHeader("Cookie", phpsessidName + "=" + Psession);
            List<NameValuePair> sendmessage = new ArrayList<NameValuePair>();
            sendmessage.add(new BasicNameValuePair("CONTENT", content));
            sendmessage.add(new BasicNameValuePair("DEST_UID", q_uid));
            // Stays null on a non-200 status or an exception, and onPostExecute then returns
            // early.
            String result = null;
            try {
                httppost.setEntity(new UrlEncodedFormEntity(sendmessage,
                        HTTP.UTF_8));
                HttpResponse httpResponse = new DefaultHttpClient()
                        .execute(httppost);
                StringBuilder builder = new StringBuilder();

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    HttpEntity entity = httpResponse.getEntity();
                    BufferedReader bufferedReader2 = new BufferedReader(
                            new InputStreamReader(entity.getContent()));
                    String nextLine2 = null;
                    while ((nextLine2 = bufferedReader2.readLine()) != null) {
                        builder.append(nextLine2);
                    }
                    result = builder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("OnSend----result======" + result);
            if (TextUtils.isEmpty(result)) {
                return;
            }
            try {
                JSONObject r = new JSONObject(result);
                String status = r.getString("status");
                // On "ok" only the incremental fetch runs, so the sent text appears once the
                // server returns it.
                if (status != null && status.equals("ok")) {
                    new getSingleNew().execute();

                } else if (status != null && status.equals("failed")) {
                    String tips = r.getString("tips");
                    Toast.makeText(messageview.this, tips, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Shown when external storage is missing or read-only at recording time; its button only
     * closes the dialog.
     */
    public void sdcardalert() {
        String title = getString(R.string.recordingfailed);
        String message = getString(R.string.checkSD);

        AlertDialog.Builder builder = new AlertDialog.Builder(messageview.this);
        builder.setTitle(title);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, null);
        builder.create().show();

    }

    /**
     * 更多面板点击函数
     */

    public void funtion(View view) { // 点击更多按钮跳转
        // View.VISIBLE is 0, INVISIBLE is 4 and GONE is 8, so a value above 0 means the grid is
        // hidden; it is then shown and the emoji panel closed. Otherwise the grid is hidden. The
        // keyboard is hidden in both cases.
        if (funtionGrid.getVisibility() > 0) {
            funtionGrid.setVisibility(View.VISIBLE);
            fragment.setVisibility(View.GONE);
        } else {
            funtionGrid.setVisibility(View.GONE);
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Full reload: shows the spinner, fetches through getMessageList, then replaces list and shows
     * either the empty placeholder or a new adapter.
     */
    private class getlist extends AsyncTask<Void, Void, LinkedList<ChatEntity>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A running animation is stopped first so that start runs it again from the beginning.
            if (anim.isRunning()) {
                anim.stop();
            }
            layout.setVisibility(View.VISIBLE);

            anim.start();

        }

        @Override
        protected LinkedList<ChatEntity> doInBackground(Void... params) {

            return getMessageList();
        }

        @Override
        protected void onPostExecute(LinkedList<ChatEntity> result) {
            super.onPostExecute(result);

            anim.stop();
            layout.setVisibility(View.GONE);

            // Replaced, not merged; later "getnew" cursors come from this new list.
            list = result;
            // getMessageList never returns null, so an empty result is the only case that shows
            // nodata_ll.
            if (list != null && list.size() == 0) {
                chatlist.setVisibility(View.GONE);
                nodata_ll.setVisibility(View.VISIBLE);
            } else {
                nodata_ll.setVisibility(View.GONE);
                chatlist.setVisibility(View.VISIBLE);

                adapter = new ChatAdapter(messageview.this, result,
                        chatlist, Psession, OaUrl, density, screenwidth);
                adapter.setWeiXunForwardListener(messageview.this);
                chatlist.setAdapter(adapter);
            }
        }
    }

    /**
     * 单条信息服务器请求
     */
    private class getSingleNew extends AsyncTask<Void, Void, List<ChatEntity>> {
        /**
         * Incremental fetch task. It runs getSingleNewMsg in the background, then appends each
         * record whose msg_id is not yet in list, rebuilds the adapter and scrolls to the bottom.
         */
        @Override
        protected List<ChatEntity> doInBackground(Void... params) {
            return getSingleNewMsg();
        }

        @Override
        protected void onPostExecute(List<ChatEntity> result) {
            // The list is shown and the placeholder hidden before the result is checked, so this
            // happens even when nothing new arrived.
            nodata_ll.setVisibility(View.GONE);
            chatlist.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                ChatEntity entity;

                for (int i = 0; i < result.size(); i++) {
                    entity = result.get(i);
                    String sendmsgId = entity.getMsg_id();
                    boolean isRepeat = isMsgRepeat(sendmsgId);
                    if (!isRepeat) {
                        list.add(entity);
                    }

                }
                adapter = new ChatAdapter(messageview.this, list, chatlist,
                        Psession, OaUrl, density, screenwidth);
                adapter.setWeiXunForwardListener(messageview.this);
                chatlist.setAdapter(adapter);
                // Scrolls to the last row; with 12 messages that is position 11.
                chatlist.setSelection(list.size() - 1);
            }


        }

    }

    /**
     * Reacts to push broadcasts whose "msgdata" starts with "n^message" by fetching new messages;
     * other payloads are ignored.
     */
    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgdata = intent.getStringExtra("msgdata");
            System.out.println("messageview----DataReceiver---onReceiver");

            if (msgdata.startsWith("n^message")) {
                // 新建SyncTask获取微讯
                new getSingleNew().execute();
            }

        }

    }


    /**
     * 批量上传文件
     */
    private class UploadFileTask extends AsyncTask<Void, Void, String> {
        /**
         * Paths uploaded together in one UploadFile.uploadFile call. On a status of "ok", this
         * task fetches new records and keeps only those with attachments.
         */
        private List<String> filePaths;

        public UploadFileTask(List<String> fPaths) {
            filePaths = fPaths;
            if (null == fPaths || fPaths.size() == 0) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same mpDialog as batch uploads, keeping whatever message was last set.
            mpDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends all paths with the "personal" type to the endpoint that voice uploads also
            // use.
            return UploadFile.uploadFile(messageview.this, OaUrl
                    + uploadurl, Psession, q_uid, filePaths, "personal");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mpDialog.dismiss();
            try {
                JSONObject r = new JSONObject(result);
                String status = r.getString("status");
                if ("ok".equalsIgnoreCase(status)) {
                    //发送成功，获取最新消息
                    getVoiceSend(true);

                } else {
                    ToastUtils.show(context, getString(R.string.sendfailed));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 用于上传文件
     */
    private class UploadFileTask2 extends AsyncTask<Void, Void, String> {
        /**
         * Single path for this upload. uploadFile(List) starts one task per file, and the last one
         * to finish triggers the refresh.
         */
        private String filePath;

        public UploadFileTask2(String fPath) {
            filePath = fPath;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            // Uploads one file with the "personal" type to the shared upload endpoint.
            return UploadFile.uploadFile(messageview.this, OaUrl
                    + uploadurl, Psession, q_uid, filePath, "personal");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so completions are counted one at a time in
            // whatever order the uploads finish.
            int count = setFileNumber();
            Log.i("count", count + "");
            //所有文件上传完毕后，再请求最新消息
            if (count == fileNumber) {
                // Fires once per batch. With 3 files the count goes 1, 2, 3, and only the third
                // starts VoiceSendTask(true) and posts UPLOAD_FILE_OVER, which resets both
                // counters. Failed uploads count too, since the result is not checked.
                new VoiceSendTask(true).execute();
                handler.sendEmptyMessage(UPLOAD_FILE_OVER);

            }

        }
    }

    /**
     * 打开附件，本地没有完整文件时先下载
     */
    @Override
    public void onShowFile(String msg, String filename, long filesize) {

        // Adapter callback for tapping an attachment; msg is a path relative to OaUrl. A local
        // file of exactly filesize bytes is opened by its extension. Anything else is downloaded
        // again, for example a missing file or a 512-byte partial of a 1024-byte file.
        String remoteFileUrl = OaUrl + msg;
        File target = new File(allAttachmentBaseDir, filename);
        // Names that resolve outside allAttachmentBaseDir, such as ones containing "../", are
        // refused with the download-failed toast before any file access.
        if (!isInsideDir(new File(allAttachmentBaseDir, "."), target)) {
            Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
            return;
        }
        long filelength = target.length();//获取当前文件的长度
        Log.e("Test", "file.exists():" + target.exists());
        Log.e("Test", "fileLength:" + filelength);
        Log.e("Test", "filesize:" + filesize);
        if (target.exists() && filelength == filesize) {//判断是否已经下载
            Log.e("Test", "1");
            OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, MyFileUtils.getFileExtensionName(filename), target.getAbsolutePath());
        } else {
            Log.e("Test", "2");
            //未下载，就去下载

            downloadfile(remoteFileUrl, filename);
        }
    }

    /**
     * Compares canonical paths, which resolves "." and ".." segments and symbolic links. The
     * separator is appended to the base so a sibling such as /base2/x does not match /base. With
     * /base, "x" passes, while "../x", which resolves to /x, fails. An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hands the URL, file name and session to downloadprogress, whose result comes back under
     * request code 300.
     */
    public void downloadfile(String url, String filename) {
        Intent intent = new Intent(this, downloadprogress.class);
        intent.putExtra("url", url);
        intent.putExtra("filename", filename);
        intent.putExtra("cookie", Psession);
        startActivityForResult(intent, 300);

    }

    /**
     * Routes each sub-activity result by request code: downloads, file and photo picks, forward
     * recipients, image upload confirmations, the camera and the location picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MSG_OPERATE_REQUEST_CODE:
                break;
            case 300:
                // The download screen reports through result code 0 with a "filepath" extra; an
                // empty path means the download failed.
                if (resultCode == 0) {
                    String filepath = data.getStringExtra("filepath");
                    if (filepath.equals("")) {
                        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
                    } else {
                        String post = MyFileUtils.getFileExtensionName(filepath);
                        OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, post, filepath);
                    }
                }
                break;
            // Requests 245, 246 and 247 return path lists under different extra keys. A non-empty
            // list marks an upload in progress and starts uploadFile; an empty or missing list
            // does nothing.
            case 245:
                if (resultCode == RESULT_OK) {
                    List<String> photos = data.getStringArrayListExtra("select_result");
                    if (photos != null) {
                        if (photos.size() > 0) {
                            isUploadFileOperate = true;
                            uploadFile(photos);
                        }
                    }
                }
                break;
            case 246:
                if (resultCode == RESULT_OK) {
                    List<String> dir = data.getStringArrayListExtra("files");
                    if (dir != null) {
                        if (dir.size() > 0) {
                            isUploadFileOperate = true;
                            uploadFile(dir);
                        }
                    }
                }
                break;
            case 247:
                if (resultCode == RESULT_OK) {
                    List<String> files = data.getStringArrayListExtra(Constant.RESULT_INFO);
                    if (files != null) {
                        if (files.size() > 0) {
                            isUploadFileOperate = true;
                            uploadFile(files);
                        }
                    }
                }
                break;
            case ADD_FORWARD_USER_REQEUST_CODE:
                // Result code 2 carries the chosen recipients. The list is cloned so that
                // choosedcopyhuman does not share the returned list object.
                if (resultCode == 2 && null != data) {
                    ArrayList<String> selectuids = new ArrayList<String>();
                    ArrayList<Map<String, Object>> choosedItems = (ArrayList<Map<String, Object>>) data.getSerializableExtra("mChoosedItems");
                    choosedcopyhuman.clear();
                    choosedcopyhuman = (ArrayList<Map<String, Object>>) choosedItems
                            .clone();
                    // Joins user_uid values with commas, so ids 5 and 9 give "5,9". An empty
                    // choice only shows a toast.
                    String uids = "";
                    if (choosedcopyhuman.size() >= 1) {
                        for (int i = 0; i < choosedcopyhuman.size(); i++) {
                            uids += choosedcopyhuman.get(i).get("user_uid");
                            if (i < (choosedcopyhuman.size() - 1)) {
                                uids += ",";
                            }
                        }
                        requestForwardMsg(uids);
                    } else {
                        ToastUtils.show(context, getString(R.string.select_forward_user_text));
                    }
                }
                break;

            // The preview screen reports a finished image upload with upload_code "OK", after
            // which new messages are fetched unfiltered.
            case UPLOAD_IMAGE_CODE:
                if (data != null) {
                    String uploadCode = data.getStringExtra("upload_code");
                    if (uploadCode != null) {
                        if (uploadCode.equals("OK")) {

                            getVoiceSend(false);
                        }
                    }

                }

                break;
            // A cancelled gallery pick returns from the method. Otherwise the picked Uri goes to
            // showimageview with chooseintent 1, and its result returns under UPLOAD_IMAGE_CODE.
            case PHOTO_PICKED_CODE:// 相册
                if (resultCode != RESULT_OK) {
                    return;
                }
                //是否缓存bitmap
                if (bitMap != null && !bitMap.isRecycled()) {
                    bitMap.recycle();
                }
                final Uri uri = data.getData();
                Intent upload = new Intent();
                upload.setData(uri);
                //选择相册的上传
                upload.putExtra("chooseintent", 1);
                upload.putExtra("uploadurl", OaUrl
                        + uploadurl);
                upload.putExtra("Psession", Psession);
                upload.putExtra("q_uid", q_uid);
                upload.putExtra("type", "message");
                upload.setClass(messageview.this, showimageview.class);
                startActivityForResult(upload, UPLOAD_IMAGE_CODE);

                break;
            case CAMERA_CODE:
                if (resultCode != RESULT_OK) {
                    break;
                }
                //是否缓存bitmap
                if (bitMap != null && !bitMap.isRecycled()) {
                    bitMap.recycle();
                }
                //拍摄，传送过去
                Intent upload1 = new Intent();
                // The camera wrote to mCurrentPhotoFile in PHOTO_DIR, so only FileName is passed,
                // with chooseintent 2 instead of the gallery's 1.
                upload1.putExtra("FileName", FileName);
                upload1.putExtra("chooseintent", 2);
                upload1.putExtra("uploadurl", OaUrl
                        + uploadurl);
                upload1.putExtra("Psession", Psession);
                upload1.putExtra("q_uid", q_uid);
                upload1.putExtra("type", "message");
                upload1.setClass(messageview.this, showimageview.class);
                startActivityForResult(upload1, UPLOAD_IMAGE_CODE);
                // If the camera result itself carries upload_code "OK", new messages are fetched
                // as well.
                if (data != null) {
                    String uploadCode = data.getStringExtra("upload_code");
                    if (uploadCode != null && uploadCode.equals("OK")) {
                        getVoiceSend(false);
                    }
                }
                break;
            // A location comes back as latitude, longitude and address and is sent as one text
            // message; 30.5, 114.3 and an address give "30.5|114.3|" followed by the address.
            case LOCATION_CODE:
                if (data != null) {
                    String latitude = data.getStringExtra("latitude");
                    String lontitude = data.getStringExtra("lontitude");
                    String address = data.getStringExtra("address");
                    if (latitude != null && lontitude != null) {
                        String latlng = latitude + "|" + lontitude + "|" + address;
                        editcontent.setText(latlng);
                        OnSend(btntext);
                    }
                }
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs even when the picker was cancelled, leaving the keyboard and function grid
                // closed.
                imm.hideSoftInputFromWindow(editcontent.getWindowToken(), 0);
                funtionGrid.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * 获取最新消息并刷新列表
     *
     * @param isSendFile 是否只保留带附件的消息
     */
    public void getVoiceSend(final boolean isSendFile) {
        // Fetches records newer than the last one in list and appends them without a duplicate
        // check, filtered like parseVoiceSendJson when isSendFile is true. The request and its
        // MSG_TIME cursor are built here on the main thread; the anonymous task only sends it and
        // parses the reply.
        final HttpPost httppost = new HttpPost(OaUrl + weburl);
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        httppost.setHeader("Cookie",
                phpsessidName + "=" + Psession);
        params.add(new BasicNameValuePair("A","getnew"));
        params.add(new BasicNameValuePair("USER_UID", q_uid));
        params.add(new BasicNameValuePair("TYPE", "user"));
        String msgTime = "0";


        if (list.size() > 0) {
            ChatEntity entity = list.getLast();

            msgTime = entity.getTimestamp();
        }
        params.add(new BasicNameValuePair("MSG_TIME", msgTime));

        // The background part returns the raw body, or an empty string on a non-200 status or an
        // exception.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String message = "";
        try {
            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = new DefaultHttpClient().execute(httppost);
            StringBuilder builder = new StringBuilder();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(
                        entity.getContent()));
                String nextLine2 = null;
                while ((nextLine2 = bufferedReader2.readLine()) != null) {

                    builder.append(nextLine2);
                }
                message = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
                return message;
            }

            @Override
            protected void onPostExecute(String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                // An empty body and "NONEWDATA" both end here without rebuilding the adapter.
                if (message.equals("NONEWDATA")) {

                    return;
                }
                JSONArray json = new JSONArray(message);
                for (int i = json.length() - 1; i + 1 > 0; i--) {
                    JSONObject record = json.getJSONObject(i);

                    String user_uid = record.getString("user_uid");
                    String user_name = record.getString("user_name");
                    String content = record.getString("content");
                    String send_time = record.getString("send_time");
                    String avatar = record.getString("avatar");
                    String msg_type_name = record.getString("msg_type_name");
                    String msg_from = record.getString("msg_from");
                    String isvoicemsg = record.getString("isvoicemsg");
                    String attachment_url = record.getString("attachment_url");
                    String attachment_name = record
                            .getString("attachment_name");
                    String attachment_exp = record.optString("attachment_exp");//扩展名
                    String attachment_size = record.optString("attachment_size");//文件大小
                    String duration = record.getString("duration");
                    String timestamp = record.getString("timestamp");
                    String msg_id = record.getString("msg_id");
                    // With isSendFile, records lacking attachment_url or content are skipped
                    // entirely.
                    if (isSendFile) {
                        if (!TextUtils.isEmpty(attachment_url) && !TextUtils.isEmpty(content)) {
                            if (avatar.length() > 1) {
                                if (OaUrl.startsWith("http://")) {
                                    String str = OaUrl.substring(7);
                                    avatar = "http://" + str + avatar;
                                } else if (OaUrl.startsWith("https://")) {
                                    String str = OaUrl.substring(8);
                                    avatar = "https://" + str + avatar;
                                }
                            }
                            if (!msg_from.equals("1")) {
                                ChatEntity chat_an = new ChatEntity(
                                        user_uid, msg_id, user_name,
                                        content, send_time, avatar,
                                        msg_type_name, isvoicemsg,
                                        attachment_url, attachment_name,
                                        R.layout.chata, duration, "",
                                        timestamp, attachment_exp, attachment_size);
                                list.add(chat_an);
                            } else {
                                ChatEntity chat_an = new ChatEntity(
                                        user_uid, msg_id, user_name,
                                        content, send_time, avatar,
                                        msg_type_name, isvoicemsg,
                                        attachment_url, attachment_name,
                                        R.layout.chatb, duration, "",
                                        timestamp, attachment_exp, attachment_size);
                                list.add(chat_an);
                            }
                        }
                    } else {
                        if (avatar.length() > 1) {
                            if (OaUrl.startsWith("http://")) {
                                String str = OaUrl.substring(7);
                                avatar = "http://" + str + avatar;
                            } else if (OaUrl.startsWith("https://")) {
                                String str = OaUrl.substring(8);
                                avatar = "https://" + str + avatar;
                            }
                        }
                        if (!msg_from.equals("1")) {
                            ChatEntity chat_an = new ChatEntity(
                                    user_uid, msg_id, user_name,
                                    content, send_time, avatar,
                                    msg_type_name, isvoicemsg,
                                    attachment_url, attachment_name,
                                    R.layout.chata, duration, "",
                                    timestamp, attachment_exp, attachment_size);

                            list.add(chat_an);
                        } else {

                            ChatEntity chat_an = new ChatEntity(
                                    user_uid, msg_id, user_name,
                                    content, send_time, avatar,
                                    msg_type_name, isvoicemsg,
                                    attachment_url, attachment_name,
                                    R.layout.chatb, duration, "",
                                    timestamp, attachment_exp, attachment_size);
                            list.add(chat_an);
                        }

                    }
                }
                // A new adapter is set after every parsed reply, even when the filter kept
                // nothing.
                adapter = new ChatAdapter(messageview.this,
                        list, chatlist, Psession, OaUrl,
                        density, screenwidth);
                adapter.setWeiXunForwardListener(messageview.this);

                chatlist.setAdapter(adapter);
            }

        } catch (Exception e) {
            // Any exception, including getString on a missing field, stops parsing. Records added
            // before it stay in list, and the adapter is not rebuilt.
            e.printStackTrace();
        }
            }
        }.execute();
    }

    /**
     * 转发微讯
     *
     * @param uids
     */
    private void requestForwardMsg(String uids) {
        // Forwards message msgId to the comma-joined uids through OkHttpUtils; msgId must already
        // have been set by onForwardMsg.
        String forwardUrl = OaUrl + this.getString(R.string.url_weixun_personal_forward);
        OkHttpUtils.post().url(forwardUrl)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("A", "forward")
                .addParams("msg_id", msgId)
                .addParams("user_uid", uids)
                .build().
                execute(new StringCallback() {

                    // onBefore and onAfter bracket the request with mpDialog, whose message is
                    // switched to the forwarding text; uploadFile sets it back before its own use.
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        mpDialog.setMessage(messageview.this.getString(R.string.diloag_msg_forwarding));
                        mpDialog.show();
                    }


                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A status of "ok" in any letter case is success; otherwise the
                            // server's tips are shown in a toast.
                            if ("ok".equalsIgnoreCase(object.getString("status"))) {
                                ToastUtils.show(context, getString(R.string.weixun_msg_forward_success));
                            } else {
                                String tips = object.getString("tips");
                                ToastUtils.show(context, tips);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors are only logged.
                        Log.e("--messageview", e.getMessage());
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mpDialog.dismiss();
                    }


                });

    }

    //转发微讯
    @Override
    public void onForwardMsg(String msgId) {
        // Adapter callback. It remembers the message id, then opens the user tree picker with the
        // previous choices under "choosed". Recipients return under ADD_FORWARD_USER_REQEUST_CODE.
        this.msgId = msgId;
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("choosed", choosedcopyhuman);
        i.putExtras(bundle);
        i.putExtra("request", 1);
        i.putExtra("type", "message");
        i.setClass(this, Tree_Structure_Activity.class);
        startActivityForResult(i, ADD_FORWARD_USER_REQEUST_CODE);
    }


    /**
     * Fills the function grid from parallel icon and label arrays; servers at or above the newer
     * version threshold also get a fourth file item. Positions in the click handler match array
     * order.
     */
    private void initfuntion() {
        funtionGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        int icno[];
        String name[];

        // String.compareTo orders versions character by character. That matches version order only
        // while both strings share the same fixed-width layout.
        if (webVersion.compareTo("2.0.20170731") >= 0) {

            icno = new int[]{R.mipmap.share_picture,
                    R.mipmap.share_take_photo,
                    R.mipmap.share_location,
                    R.mipmap.sharemore_file};

            name = new String[]{"图片", "拍照", "定位", "文件"};
        } else {

            icno = new int[]{R.mipmap.share_picture,
                    R.mipmap.share_take_photo,
                    R.mipmap.share_location};

            name = new String[]{"图片", "拍照", "定位"};
        }

        // Each map carries the keys "image" and "text", which SimpleAdapter binds to funtion and
        // func_text in singlefuntion.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < name.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icno[i]);
            map.put("text", name[i]);
            list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, list,
                R.layout.singlefuntion, new String[]{"image", "text"},
                new int[]{R.id.funtion, R.id.func_text});
        funtionGrid.setAdapter(adapter);
        funtionGrid
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // Uses the same threshold as the grid builder, so the positions here match
                        // the items actually built.
                        if (webVersion.compareTo("2.0.20170731") >= 0) {
                            // position 在gridView中的位置，以0开始
                            switch (position) {
                                case 0:
                                    // The picture and camera positions show a not-supported toast
                                    // when webVersion is at or below the older threshold.
                                    if (webVersion.compareTo("2.0.20160906") <= 0) {
                                        Toast.makeText(messageview.this,
                                                "当前服务器不支持此功能", Toast.LENGTH_SHORT).show();
                                    } else {

                                        doPickPhotoFromGallery();
                                    }
                                    break;
                                case 1:
                                    if (webVersion.compareTo("2.0.20160906") <= 0) {
                                        Toast.makeText(messageview.this,
                                                "当前服务器不支持此功能", Toast.LENGTH_SHORT).show();
                                    } else {
                                        doTakePhoto();
                                    }

                                    break;

                                case 2:

                                    // Opens the map picker, whose latitude, longitude and address
                                    // come back under LOCATION_CODE.
                                    Intent LocationIntent = new Intent();
                                    LocationIntent.setClass(messageview.this, MyBaiduMap.class);
                                    startActivityForResult(LocationIntent, LOCATION_CODE);
                                    break;
                                // Position 3 exists only in the four-item grid.
                                case 3:
                                    choiceFileDialog();
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (position) {
                                case 0:
                                    if (webVersion.compareTo("2.0.20160906") <= 0) {
                                        Toast.makeText(messageview.this,
                                                "当前服务器不支持此功能", Toast.LENGTH_SHORT).show();
                                    } else {

                                        doPickPhotoFromGallery();
                                    }
                                    break;
                                case 1:
                                    if (webVersion.compareTo("2.0.20160906") <= 0) {
                                        Toast.makeText(messageview.this,
                                                "当前服务器不支持此功能", Toast.LENGTH_SHORT).show();
                                    } else {
                                        doTakePhoto();
                                    }

                                    break;

                                case 2:

                                    Intent i = new Intent();
                                    i.setClass(messageview.this, MyBaiduMap.class);
                                    startActivityForResult(i, LOCATION_CODE);
                                    break;

                                default:
                                    break;
                            }

                        }
                    }

                });
    }

    private void choiceFileDialog() {
        // Action sheet built from the file_operate_items entries; both choices open a picker
        // limited to 9 files.
        alertView = new AlertView.Builder()
                .setContext(context)
                .setStyle(AlertView.Style.ActionSheet)
                .setTitle(getString(R.string.choice_operate))
                .setMessage(null)
                .setCancelText(getString(R.string.cancel))
                .setOthers(getResources().getStringArray(R.array.file_operate_items))
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                        // Position -1 is skipped. Position 0 opens local downloaded files, and 1
                        // opens the SD-card picker tinted with filePickerBgColor.
                        if (position != -1) {
                            /**
                             * position == 0：本机下载文件
                             * position == 1：选择SD卡文件
                             */
                            if (position == 0) {
                                MyFileUtils.getDownloadLocalFiles(messageview.this, 9);
                            } else {
                                if (position == 1) {
                                    MyFileUtils.getSDCardFiles(messageview.this, filePickerBgColor, 9);

                                }
                            }
                        }
                    }
                }).build().setCancelable(true);
        alertView.show();
    }


    /**
     * 上传文件
     *
     * @param files
     */
    private void uploadFile(List<String> files) {
        //上传多个文件时，所有文件上传完毕后才请求消息
        for (int i = 0; i < files.size(); i++) {
            // fileNumber holds the batch size before any task can finish, because onPostExecute
            // cannot run until this main-thread loop returns. The dialog message is reset here
            // because forwarding changes it.
            fileNumber = files.size();
            mpDialog.setMessage(getString(R.string.sending_please_wait));
            mpDialog.setCancelable(false);
            mpDialog.show();
            // One task per path, so 3 picked files start 3 uploads; onActivityResult calls this
            // only with a non-empty list.
            new UploadFileTask2(files.get(i)).execute();
        }
    }


    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The emoji panel callbacks edit editcontent directly: backspace removes a character, and
        // an emoji click inserts the chosen emoji.
        EmojiconsFragment.backspace(editcontent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(editcontent, emojicon);
    }

    /**
     * 拍照获取图片
     */
    protected void doTakePhoto() {
        try {
            // Creates PHOTO_DIR along with any missing parents, names the shot by the current time
            // in milliseconds with a .png suffix, and asks the camera to write there. Without a
            // camera app a toast is shown.
            if (!PHOTO_DIR.exists()) {
                boolean make = PHOTO_DIR.mkdirs();
                Log.e("YAO", make + "");
            }
            FileName = System.currentTimeMillis() + ".png";
            mCurrentPhotoFile = new File(PHOTO_DIR, FileName);

            startActivityForResult(getTakePickIntent(mCurrentPhotoFile),
                    CAMERA_CODE);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 来自相册获取图片
     */
    protected void doPickPhotoFromGallery() {
        // Servers at or above the newer threshold use the multi-select gallery with a limit of 9.
        // Older ones use the single-image ACTION_PICK, which returns under PHOTO_PICKED_CODE.
        if (webVersion.compareTo("2.0.20170731") >= 0) {
            MyFileUtils.gallery(this, 9);
        } else {

            try {
                startActivityForResult(getPhotoPickIntent(), PHOTO_PICKED_CODE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, no_photo, Toast.LENGTH_LONG)
                        .show();
            }
        }

    }

    /**
     * EXTRA_OUTPUT makes the camera save the full-size image to this file rather than returning a
     * thumbnail in the result.
     */
    public static Intent getTakePickIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }


    /**
     * ACTION_PICK limited to image MIME types; the picked content Uri is in the result's data.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Looks up the file path of a picked image through the MediaStore DATA column, reading the
     * first row of the query.
     */
    private String getGalleryPicPath(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during recording stops without sending. An open file-choice sheet is dismissed and
        // the key consumed; otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("talk".equals(flag)) {
                btnsendvoice.setText(getString(R.string.presstalk));
                if (mediaRecorder != null) {
                    stopRecording(false);
                }
            }
            if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
