/*
 * Runs one group chat screen: it loads the group's message history, shows it in a ListView, and
 * sends text, voice, location, picture and file messages to the group. onResume replaces the
 * shared LinkedList `list` with the full history ("loadlist"). Refresh taps, "pushmsg_view"
 * broadcasts and finished sends then fetch only newer messages ("getnew"), keyed by the timestamp
 * of the last entry, and rebuild the GroupChatAdapter. Voice recording is coordinated through the
 * static RECODE_STATE flag, which a background amplitude thread and stopRecording share under the
 * activity's lock. Batch file uploads run as separate tasks that share a completion counter.
 * Forwarding stores the chosen message id, opens a user picker, and posts the forward request from
 * onActivityResult.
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
import com.td.constans.MyConstans;
import com.td.lib.BaseFragmentActivity;
import com.td.lib.ChatEntity;
import com.td.lib.CommonUtils;
import com.td.lib.GroupChatAdapter;
import com.td.lib.MyBaiduMap;
import com.td.lib.PreferenceHelper;
import com.td.lib.UploadFile;
import com.td.utils.MyFileUtils;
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
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives emoji picks and backspaces from the emoji fragment, and forward and show-file callbacks
 * from GroupChatAdapter through the listener interfaces it implements.
 */
public class GroupMessageview extends BaseFragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, GroupChatAdapter.IWeiXunGoupForwardListener  {



	/**
	 * Relative send endpoint, appended to OaUrl for text, voice, image and file sends alike.
	 */
	private String websendurl;
	private SharedPreferences Shared;
	/**
	 * Relative message endpoint, appended to OaUrl for both the "loadlist" and the "getnew"
	 * requests.
	 */
	private String weburl;
	/**
	 * Cookie name; every request pairs it with Psession as "name=value".
	 */
	private String phpsessidName;
	private Userinfo userinfo;
	/**
	 * Passed to userinfo.SetMessageView in both onCreate and onDestroy.
	 */
	private int ismessageview;
	/**
	 * Server version string from preferences. Features are gated by comparing it with fixed
	 * threshold strings through String.compareTo, which works character by character, so the
	 * comparisons hold only while both strings share the same fixed-width format.
	 */
	private String webVersion;
    private String OaUrl,Psession;
    /**
     * Set to the batch size in uploadFile(List) and compared with sendFileCount as each upload
     * finishes; the UPLOAD_FILE_OVER message resets it to 0.
     */
    private int fileNumber;//send list file count
	LinearLayout layout;
	Button btn_send;

	private AlertView alertView;
	/**
	 * Screen width in pixels and display density; both are handed to every GroupChatAdapter that
	 * is built.
	 */
	private int screenwidth;
	private float density;

    private ImageView groupMessageBtn;
	private Button btnsendvoice;//长按录音
	private ImageButton  btntext,btnvoice,btnfuntion;//文本、语音
	private ImageView image,loadinggif;
	private EditText editcontent;//输入框
	private Dialog dialog;
	private ImageButton btnemotion;
	ListView chatlist = null;
	TextView textview;
	GroupChatAdapter adapter;
	/**
	 * The messages the adapter shows. getlist replaces it wholesale, while getSingleNew and
	 * parseVoiceSendJson append to it. The timestamp of its last entry is the MSG_TIME cursor for
	 * every "getnew" request.
	 */
	LinkedList<ChatEntity> list;
	/**
	 * anim1 is taken from loadinggif's background in onCreate and runs while a loading request is
	 * in flight.
	 */
	AnimationDrawable anim1, anim;
	/**
	 * Toggles for the emoji panel and the function grid. Whenever one panel is hidden by another
	 * control, its toggle is flipped as well, so the next tap on its own button opens it again.
	 */
	private boolean emotionIsShow,funtionFoused;//emotion
	View fragment;
	private GridView funtionGrid;//funtion

	DataReceiver dataReceiver;
	/**
	 * Id of the message the user chose to forward; onForwardMsg sets it and requestForwardMsg
	 * later sends it.
	 */
	private String msgId;
	/**
	 * Group id, read from the "q_id" intent extra and sent as USER_UID or GROUP_ID on every
	 * request.
	 */
	private String q_uid="";
	private String myUid;
	/**
	 * Either "talk" or "listen"; setImageButtonBackground reads it to decide between starting and
	 * stopping a recording.
	 */
	private String flag="talk";
	private String q_name;
	private String no_photo;


	private LinearLayout nodata_ll;

	/**
	 * The current recording. It is non-null from startRecording until UploadVoice finishes, and
	 * stopRecording does nothing while it is null.
	 */
	private File audioRecFile;
	private MediaRecorder mediaRecorder;
	private Timer timer;
	private ImageView dialog_img;
	private static int RECORD_ING = 1;// 正在录音
	private static int RECODE_ED = 2;// 完成录音
	/**
	 * Static state shared with ImgThread. mythread sets it to RECORD_ING and stopRecording sets it
	 * to RECODE_ED under the activity lock; the polling loop ends once it leaves RECORD_ING.
	 */
	private static int RECODE_STATE = 0;// 录音的状态
	/**
	 * Directory where onShowFile looks for already downloaded attachments, read from the
	 * "ReadDownloadFiles" preference.
	 */
	private String allAttachmentBaseDir;

	/**
	 * Request code for the group settings screen. A result code of 112 closes this chat.
	 */
	private final int GROUP_OPERATE_REQUEST_CODE = 1010;

	/**
	 * The camera writes to this file, and FileName is passed on to the preview activity, because
	 * the camera result intent carries no path.
	 */
	private File mCurrentPhotoFile;
	private String FileName;
	private Bitmap bitMap;
	private boolean isUploadFileOperate = false;  //true:当前正在进行上传文件、图片的操作，false:不是上传文件、图片操作
	private static final int CAMERA_CODE = 1001;//拍照标识符
	private static final int PHOTO_PICKED_CODE = 1002;//相册标识符
	/**
	 * LOCATION_CODE is used for the map picker. UPLOAD_IMAGE_CODE is used for the image preview
	 * activity, which performs the upload and reports back through "upload_code".
	 */
	private static final int LOCATION_CODE = 101;
	private static final int UPLOAD_IMAGE_CODE = 1005;

	/**
	 * One spinner dialog shared by batch uploads and forwarding; each user sets its own message
	 * before showing it.
	 */
	private ProgressDialog mpDialog;
	/**
	 * Hex colour picked from the app theme in onCreate and passed to the SD card file picker.
	 */
	private String filePickerBgColor;

	/**
	 * Polls the recorder about every 200 ms while recording and posts each reading to handler.
	 * getMaxAmplitude returns the peak since its previous call, so each message carries roughly
	 * the peak of the last interval.
	 */
	private Runnable ImgThread = new Runnable() {
		
		@Override
		public void run() {
			// The loop ends within about one sleep after stopRecording changes the state.
			while (RECODE_STATE == RECORD_ING) {
				try {
				Thread.sleep(200);
				synchronized (GroupMessageview.this) {
				// Checked again under the same lock that stopRecording holds while it sets
				// RECODE_ED and stops and releases the recorder, so the amplitude is never read
				// from a released recorder.
				if (RECODE_STATE == RECORD_ING) {
					int x = mediaRecorder.getMaxAmplitude();
					Message msg = handler.obtainMessage();
					msg.what = VOICE_AMPLITUDE_SIGN;
					msg.arg1 = x;
					// The handler was created on the main thread while the activity was
					// constructed, so setDialogImage runs on the UI thread.
					handler.sendMessage(msg);
				}
				}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	private static final int VOICE_AMPLITUDE_SIGN = 17;
	/**
	 * Main-thread sink for background events: amplitude readings update the volume image, and
	 * UPLOAD_FILE_OVER ends a file batch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VOICE_AMPLITUDE_SIGN:
				int x = msg.arg1;
				setDialogImage(x);
				break;

			case UPLOAD_FILE_OVER:
				// Clearing the flag lets onResume reload the full list again, and zeroing both
				// counters makes the next batch start counting from scratch.
				isUploadFileOperate = false;
				fileNumber = 0;
				sendFileCount = 0;
				mpDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
	private static final int UPLOAD_FILE_OVER=11;
	public static String FirstFolder = "TongDa/WeiXun";// 自定义文件夹
	public static String SecondFolder = "MessageVoice";// 自定义语音文件夹
	/**
	 * Resolved once, when the class loads, against the external storage directory. Recordings go
	 * in Second_PATH and camera shots in PHOTO_DIR.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + FirstFolder + File.separator;
	private static final String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
	private static final File PHOTO_DIR = new File(
			ALBUM_PATH + "ASoohue/CameraCache");

	/**
	 * Length of the last recording in milliseconds from MediaPlayer, sent as the DURATION part of
	 * the voice upload.
	 */
	private int recordduration;
	
	/**
	 * The users last chosen as forward targets. It is replaced on each
	 * ADD_FORWARD_USER_REQEUST_CODE result.
	 */
	ArrayList<Map<String, Object>> choosedcopyhuman=new  ArrayList<Map<String, Object>>();
	/**
	 * Request code for the user picker. A result code of 2 carries the chosen users under
	 * "mChoosedItems".
	 */
	private final int ADD_FORWARD_USER_REQEUST_CODE = 249;//添加分享用户请求码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageview);

        // Must run before anything else can show mpDialog, which uploads and forwarding use.
        InitProgress(); //init ProgressDialog

		// Cookie name and endpoint paths come from string resources and are later prefixed with
		// OaUrl.
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = getString(R.string.url_messagedetail);
		websendurl = getString(R.string.url_send_group_message);

		userinfo = (Userinfo) getApplicationContext();
		Shared.edit().putInt("MessageView", 1).commit();// 1--用户当前处于消息详情页面
		webVersion = Shared.getString("Web_version","");
		userinfo.SetMessageView(ismessageview);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        // The user's own uid; UploadVoice compares it with q_uid to choose how to refresh.
        myUid =  Shared.getString("UID", "");

		allAttachmentBaseDir = Shared.getString("ReadDownloadFiles", "");

		// Listens for "pushmsg_view" broadcasts. The receiver is registered here and unregistered
		// in onDestroy, so the two calls must stay paired.
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("pushmsg_view");
		screenwidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		density = getResources().getDisplayMetrics().density;
		this.registerReceiver(dataReceiver, filter);
		chatlist = (ListView) findViewById(R.id.chatlist);
		textview = (TextView) findViewById(R.id.textView1);
		editcontent=(EditText)findViewById(R.id.editContent);
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
        groupMessageBtn = (ImageView)findViewById(R.id.msg_setting_ibtn);
        groupMessageBtn.setBackgroundResource(R.mipmap.message_right_group);
        findViewById(R.id.imageButton1).setVisibility(View.GONE);
        
        nodata_ll = (LinearLayout) findViewById(R.id.nodata_ll);

		Intent intent = getIntent();
		// The group id arrives as "q_id", but it is handed to GroupMessage as "q_uid".
		q_uid = intent.getStringExtra("q_id");
		q_name = intent.getStringExtra("q_name");
		textview.setText(q_name);
		
		btnvoice=(ImageButton)findViewById(R.id.btnvoice);// 显示按住说话
		btntext=(ImageButton)findViewById(R.id.btntext);// 显示文本
		btnsendvoice=(Button)findViewById(R.id.btnsendvoice);
		btn_send = (Button) findViewById(R.id.btn_send);
		btnemotion=(ImageButton)findViewById(R.id.btnemotion);//emotion
		btnfuntion=(ImageButton)findViewById(R.id.btnfuntion);
		image=(ImageView)findViewById(R.id.imageView1);

		// A long press starts recording: flag "talk" makes setImageButtonBackground show the voice
		// dialog and start the recorder. Returning true consumes the long click.
		btnsendvoice.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				btnsendvoice.setText(getResources().getString(R.string.unpresstalk));
				flag = "talk";
				setImageButtonBackground();
				return true;
			}
		});
		// MyClickListener handles the release and decides whether the recording is discarded or
		// uploaded.
		btnsendvoice.setOnTouchListener(new MyClickListener());
		
        // Opens group settings for a result, so that a 112 result can close this chat.
        groupMessageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupMessageview.this, GroupMessage.class);
				intent.putExtra("q_uid", q_uid);
				startActivityForResult(intent, GROUP_OPERATE_REQUEST_CODE);
			}
		});
        
        funtionGrid = (GridView) findViewById(R.id.funtionGrid);
        initfuntion();
        
		fragment = findViewById(R.id.emojicons);
		fragment.setVisibility(View.GONE);
		findViewById(R.id.btnfuntion).setVisibility(View.VISIBLE);
		btn_send.setVisibility(View.GONE);
		// Tapping the input box hides both custom panels so they do not sit under the soft
		// keyboard.
		editcontent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				funtionGrid.setVisibility(View.GONE);
				fragment.setVisibility(View.GONE);
			}
		});
		// Non-empty text shows the send button in place of the function button, and empty text
		// swaps them back. Clearing the box after a send therefore restores the function button.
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
				}else{
					btn_send.setVisibility(View.GONE);
					btnfuntion.setVisibility(View.VISIBLE);
				}
			}
		});

		anim1 = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		// The background of loadinggif must be an AnimationDrawable, otherwise this cast throws.
		anim1 = ((AnimationDrawable) loadinggif.getBackground());
		
		list = new LinkedList<ChatEntity>();

		// Any theme other than red or black gets the default picker colour.
		int mTheme= PreferenceHelper.getTheme(getApplicationContext());
		if(mTheme==R.style.AppTheme_Red){
			filePickerBgColor = "#CA0000";
		}else if(mTheme==R.style.AppTheme_Black){
			filePickerBgColor = "#02162B";
		}else{
			filePickerBgColor = "#1288C0";
		}
	}

    /**
     *
     * init ProgressDialog
     */
    private void InitProgress(){
        // The message is set here, but batch uploads and forwarding overwrite it before each show.
        String msg = getString(R.string.sending_please_wait);
        mpDialog = new ProgressDialog(this);
        mpDialog.setCanceledOnTouchOutside(false);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(msg);
        mpDialog.setIndeterminate(false);
    }

	@Override
	protected void onResume() {
		super.onResume();
        // onActivityResult runs before onResume, so a batch upload started there has already set
        // isUploadFileOperate. The full reload is skipped, so it does not replace the list while
        // uploads are running.
        if (!isUploadFileOperate) {
            new getlist().execute();
        }
	}

	/**
	 * Layout click handler. VISIBLE is 0, while INVISIBLE (4) and GONE (8) are greater than 0, so
	 * a hidden grid is shown and the emoji panel is closed; a visible grid is hidden.
	 */
	public void funtion(View v){
		// 显示自定义键盘
		if (funtionGrid.getVisibility() > 0) {
			funtionGrid.setVisibility(View.VISIBLE);
			fragment.setVisibility(View.GONE);
		}else{
			funtionGrid.setVisibility(View.GONE);
		}
		// 隐藏系统键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Builds the function grid. Servers at or above the newer version threshold get a fourth
	 * "file" item. The array order must match the switch positions below.
	 */
	private void initfuntion() {
		funtionGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		int[] imge;
		String[] title;
		if (webVersion.compareTo("2.0.20170731")>=0) {
		 imge = new int[]{
				R.mipmap.share_picture,
				R.mipmap.share_take_photo,
				R.mipmap.share_location,
				R.mipmap.sharemore_file
		};
		 title = new String[]{
				"图片",
				"拍照",
				"定位",
				"文件"
		};
		}else{
			 imge = new int[]{
					R.mipmap.share_picture,
					R.mipmap.share_take_photo,
					R.mipmap.share_location
			};
			 title = new String[]{
					"图片",
					"拍照",
					"定位"
			};
		}
		 // A local list, which shadows the message list field.
		 List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		 for (int i = 0; i < title.length; i++) {  
			   Map<String,Object> map = new HashMap<String, Object>();
		       map.put("image",imge[i]);
		       map.put("text",title[i]);
		       list.add(map);
		 } 
		 SimpleAdapter adapter = new SimpleAdapter(this, 
				 list,
				 R.layout.singlefuntion,
				 new String[]{"image","text"},
				 new int[]{R.id.funtion,R.id.func_text});
		 funtionGrid.setAdapter(adapter);

		funtionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 3 exists only when the four-item grid was built.
				switch (position) {
					case 0:
						// Servers at or below the older threshold get a toast instead of the
						// picture and camera features.
						if (GroupMessageview.this.webVersion.compareTo("2.0.20160906") <= 0) {
							Toast.makeText(GroupMessageview.this, "当前服务器不支持此功能", Toast.LENGTH_SHORT).show();
						} else {
							doPickPhotoFromGallery();
						}
						break;
					case 1:
						if (GroupMessageview.this.webVersion.compareTo("2.0.20160906") <= 0) {
							Toast.makeText(GroupMessageview.this, "当前服务器不支持此功能", Toast.LENGTH_SHORT).show();
						} else {
							doTakePhoto();
						}
						break;
					case 2:
						// The map picker returns latitude, longitude and address to
						// onActivityResult under LOCATION_CODE.
						Intent intent = new Intent(GroupMessageview.this, MyBaiduMap.class);
						startActivityForResult(intent, LOCATION_CODE);
						break;
					case 3:
						choiceFileDialog();
						break;
				}
			}
		});
	}

	/**
	 * Shows an action sheet for choosing where files come from. Both pickers deliver their paths
	 * back to onActivityResult.
	 */
	private void choiceFileDialog() {

		alertView = new AlertView.Builder()
				.setContext(GroupMessageview.this)
				.setStyle(AlertView.Style.ActionSheet)
				.setTitle(getString(R.string.choice_operate))
				.setMessage(null)
				.setCancelText(getString(R.string.cancel))
				.setOthers(getResources().getStringArray(R.array.file_operate_items))
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						// CANCELPOSITION is the cancel button. 0 picks from downloaded files and 1
						// from SD card files.
						if (position != AlertView.CANCELPOSITION) {
							switch (position) {
								case 0:
									MyFileUtils.getDownloadLocalFiles(GroupMessageview.this,9);
									break;
								case 1:
									MyFileUtils.getSDCardFiles(GroupMessageview.this,filePickerBgColor,9);
									break;
							}
						}
					}
				}).build().setCancelable(true);
		alertView.show();


	}

	/**
	 * 拍照
	 */
	protected void doTakePhoto() {
		try {
			// Creates the camera cache directory, with any missing parents, on first use.
			if(!PHOTO_DIR.exists()){
	  	    	boolean mkdirs = PHOTO_DIR.mkdirs();
	  	    	Log.e("YAO", ""+mkdirs);
	  	    }
			// Timestamped name, so each shot gets a new file. The path is kept in fields because
			// the camera result carries none.
			FileName = System.currentTimeMillis() + ".png";
			mCurrentPhotoFile = new File(PHOTO_DIR, FileName);
			startActivityForResult(getTakePickIntent(mCurrentPhotoFile),
					CAMERA_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "photoPickerNotFoundText", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 图库
	 */
	protected void doPickPhotoFromGallery() {
		// Newer servers use the multi-select gallery, whose result arrives under
		// MyConstans.ABLUM_REQUESTCODE.
		// Older servers use the system picker and PHOTO_PICKED_CODE.
		if (webVersion.compareTo("2.0.20170731")>= 0) {
			MyFileUtils.gallery(GroupMessageview.this,9);
		} else {
			try {
				startActivityForResult(getPhotoPickIntent(), PHOTO_PICKED_CODE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, no_photo, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * The camera app writes the full image to the file Uri given in EXTRA_OUTPUT.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	// 消息重复
	private boolean isMsgRepeat(String msgId) {
		ChatEntity chatEntity;
		for (int i = 0; i < list.size(); i++) {
			chatEntity = list.get(i);
			String strmsg = chatEntity.getMsg_id();
			if (!TextUtils.isEmpty(msgId)) {
				if (msgId.equals(strmsg)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs on a background thread. It POSTs A=getnew with MSG_TIME set to the last entry's
	 * timestamp, or "0" when the list is empty. It returns an empty list for "NONEWDATA", a
	 * non-200 status or any exception. Otherwise it builds ChatEntity objects from the JSON array,
	 * last element first.
	 */
	public List<ChatEntity> getSingleNewMsg() {
		List<ChatEntity> list = new ArrayList<ChatEntity>();
		HttpPost post = new HttpPost(OaUrl + weburl);
		post.addHeader("Cookie", phpsessidName + "=" + Psession);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("A", "getnew"));
		params.add(new BasicNameValuePair("USER_UID", q_uid));
		params.add(new BasicNameValuePair("TYPE", "group"));
		String str;
		// Reads the message list field, not the local list declared above.
		if (this.list.size()>0) {
			str = this.list.getLast().getTimestamp();
		}else{
			str = "0";
		}
		params.add(new BasicNameValuePair("MSG_TIME", str));
		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			StringBuilder sb = new StringBuilder();
			System.out.println("messageview---if==HttpStatus.SC_OK--00000");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = "";
				line = rd.readLine();
				while (line != null) {
					sb.append(line);
					line = rd.readLine();
				}
				String newresult = sb.toString();
				// A body other than "NONEWDATA" is parsed as a JSON array; a non-array body throws
				// and is caught below.
				if (newresult.equals("NONEWDATA")) {
					return list;
				}else{
					JSONArray array;
						array = new JSONArray(newresult);
						// i + 1 > 0 is the same as i >= 0, so indexes run from length−1 down to 0
						// and the array order is reversed.
						for (int i = array.length() - 1; i + 1 > 0; i--) {
							JSONObject obj = array.getJSONObject(i);
							// getString throws JSONException when a key is missing, which ends the
							// loop; entries added before that point are still returned. optString
							// yields "" for an absent attachment_exp or attachment_size.
							String id = obj.getString("user_uid");
							String name = obj.getString("user_name");
							String scontent = obj.getString("content");
							String time = obj.getString("send_time");
							String avastar = obj.getString("avatar");
							String type = obj.getString("msg_type_name");
							String msg_from = obj.getString("msg_from");
							String isvoicemsg = obj.getString("isvoicemsg");
							String attachment_url = obj.getString("attachment_url");
							String attachment_name = obj.getString("attachment_name");
							String attachment_exp = obj.optString("attachment_exp");
							String attachment_size = obj.optString("attachment_size");
							String duration = obj.getString("duration");
							String timestamp = obj.getString("timestamp");
							String msg_id = obj.getString("msg_id");

							if (avastar.length() > 1) {
								if (OaUrl.startsWith("http://")){
									String s1 = OaUrl.substring(7);
									s1 = "http://" +s1;
									avastar = s1 + avastar;
								}else  if (OaUrl.startsWith("https://")){
                                    String s1 = OaUrl.substring(8);
                                    s1 = "https://" +s1;
                                    avastar = s1 + avastar;
                                }
							}

							// msg_from "1" selects the group_chatb layout, and any other value
							// selects group_chata.
							if (!msg_from.equals("1")) {
                                list.add(new ChatEntity(id, msg_id, name, scontent, time, avastar, type, isvoicemsg, attachment_url, attachment_name, R.layout.group_chata, duration, "", timestamp, attachment_exp, attachment_size));
                            } else {
                                list.add(new ChatEntity(id,msg_id , name, scontent, time, avastar, type, isvoicemsg, attachment_url, attachment_name, R.layout.group_chatb, duration, "", timestamp, attachment_exp, attachment_size));
                            }
						}
						System.out.println("messageview--getSingleNewMsg--newresult=="+newresult);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Layout click handler for the back button.
	 */
	public void OnBack(View v) {
		this.finish();
	}

	/**
	 * Layout click handler. It fetches only messages newer than the last entry, not the full
	 * history.
	 */
	public void OnRefresh(View v) {
		System.out.println("messageview ---- Onrefresh.....");
		new getSingleNew().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Runs getSingleNewMsg off the main thread. On the main thread it then appends messages not
	 * already present, by id, rebuilds the adapter and scrolls to the newest entry. Both version
	 * branches perform this same merge.
	 */
	private class getSingleNew extends AsyncTask<Void, Void, List<ChatEntity>> {
		@Override
		protected List<ChatEntity> doInBackground(Void... params) {
			List<ChatEntity> list = getSingleNewMsg();
			return list;
		}

		@Override
		protected void onPostExecute(List<ChatEntity> list) {
			super.onPostExecute(list);
            // The empty-state view is hidden even when nothing new arrived.
            nodata_ll.setVisibility(View.GONE);
            chatlist.setVisibility(View.VISIBLE);
			if ("2.0.20170731".compareTo(webVersion)>=0) {
				if (list!=null && list.size()>0) {
						for (int i = 0; i < list.size(); i++) {
							ChatEntity chatEntity = list.get(i);
							String msgId = chatEntity.getMsg_id();
							if (!isMsgRepeat(msgId)) {//消息不重复，则添加消息
								GroupMessageview.this.list.add(chatEntity);
							}
						}
						// A new adapter is built each time instead of notifying the old one, which
						// resets the list's scroll position. setSelection then jumps to the last
						// entry.
						adapter = new GroupChatAdapter(GroupMessageview.this, GroupMessageview.this.list, chatlist,
								Psession, OaUrl, density, screenwidth);
						adapter.setWeiXunForwardListener(GroupMessageview.this);
						chatlist.setAdapter(adapter);
						chatlist.setSelection(GroupMessageview.this.list.size() - 1);
				}
			} else {
				if (list!=null && list.size()>0) {
					for (int i = 0; i < list.size(); i++) {
						ChatEntity chatEntity = list.get(i);
						String msgId = chatEntity.getMsg_id();
						if (!isMsgRepeat(msgId)) {//消息不重复，则添加消息
							GroupMessageview.this.list.add(chatEntity);
						}
					}
					adapter = new GroupChatAdapter(GroupMessageview.this, GroupMessageview.this.list, chatlist,
							Psession, OaUrl, density, screenwidth);
					adapter.setWeiXunForwardListener(GroupMessageview.this);
					chatlist.setAdapter(adapter);
					chatlist.setSelection(GroupMessageview.this.list.size() - 1);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, and the "MessageView" preference goes
		// back to 0.
		unregisterReceiver(dataReceiver);
		userinfo = (Userinfo) getApplicationContext();
		Shared.edit().putInt("MessageView", 0).commit();// 0--用户已离开消息详情页面
		userinfo.SetMessageView(ismessageview);
	}

	/**
	 * 获取点击事件
	 *
	 */
	class MyClickListener implements View.OnTouchListener {
		
		/**
		 * Time of ACTION_DOWN, used on ACTION_UP to measure how long the button was held.
		 */
		private long firstTime;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Recording itself starts in the long-click handler. Here the release decides the
			// outcome: a press shorter than 500 ms stops without uploading, and a longer one sets
			// "listen" so that setImageButtonBackground stops and uploads. For example, a 300 ms
			// tap is discarded and a 2 s hold is sent.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				firstTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				long currentTime = System.currentTimeMillis();
				if ((currentTime - firstTime) < 500) {
					// When no recording was started, audioRecFile is null and stopRecording
					// returns without doing anything.
					stopRecording(false);
					btnsendvoice.setText(getString(R.string.presstalk));
					flag = "talk";
				} else {
					btnsendvoice.setText(getResources().getString(R.string.presstalk));
					flag = "listen";
					setImageButtonBackground();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// 可能是其他操作, 停止录音.
				if(mediaRecorder != null)
					stopRecording(false);

				btnsendvoice.setText(getString(R.string.presstalk));
				flag = "talk";
				break;
			default:
				break;
			}
			// Returning false leaves the events to the view's own handling, which is what fires
			// the long-click listener.
			return false;
		}
	}

	/**
	 * Reacts to "pushmsg_view" broadcasts. Only a "msgdata" extra starting with "n^message"
	 * triggers an incremental fetch; other broadcasts are ignored.
	 */
	private class DataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("messageview----DataReceiver---onReceiver");
			String data = intent.getStringExtra("msgdata");
			if (data.startsWith("n^message")) {
				new getSingleNew().execute();
			}
		}
	}

	/**
	 * Dispatches on flag: "talk" opens the volume dialog before starting the recorder, because the
	 * amplitude messages need dialog_img; "listen" stops and uploads.
	 */
	public void setImageButtonBackground() {
		if ("talk".equals(flag)) {// 开始录音
			showVoiceDialog();
			startRecording();
		} else if ("listen".equals(flag)) {// 完成录音
			stopRecording(true);
		}
	}

	/**
	 * Checks the SD card, creates the folders and a new .amr file, and configures the
	 * MediaRecorder. It then starts the amplitude thread. On any failed check it shows an alert
	 * and no recorder exists, so audioRecFile keeps its previous value.
	 */
	private void startRecording() {
		if (!CommonUtils.isSdCardAvailable()) {
			sdcardalert();
			return;
		}
		if (CommonUtils.isSdCardReadOnly()) {// sd卡不可写了
			sdcardalert();
			return;
		}
		File file = new File(ALBUM_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		File file1 = new File(Second_PATH);
		if (!file1.exists()) {
			file1.mkdir();
		}
		try {
			if (CommonUtils.isSdCardStorageAvailable()) {// 如果sd卡可用
				String tempdate = String.valueOf(System.currentTimeMillis());
				// The file is named "R_6_" plus the current milliseconds, for example
				// R_6_<millis>.amr inside Second_PATH.
				audioRecFile = new File(file1.getPath() + "/" + "R_" + "6_" + tempdate + ".amr");
				audioRecFile.createNewFile();

				// MediaRecorder needs this order: source, output format, encoder, output file,
				// then prepare and start.
				mediaRecorder = new MediaRecorder();
				// 设置录音的声音来源
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// 设置录制的声音的输出格式（必须在设置声音编码格式之前设置）
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				// 设置声音编码的格式
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// 设置录音文件的保存位置
				mediaRecorder.setOutputFile(audioRecFile.getAbsolutePath());
				mediaRecorder.prepare();
				mediaRecorder.start();

				// 获取音量大小
				mythread();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the current recording, and uploads it when asked. The state change and stop/release
	 * happen under the activity lock that ImgThread also takes. release runs in finally because
	 * stop can throw, for example when almost nothing was recorded. Any exception is printed and
	 * the method returns.
	 */
	private void stopRecording(boolean upload) {
		try {
			if (audioRecFile != null) {// 取得录音文件
				// dialog comes from showVoiceDialog, which setImageButtonBackground calls before
				// startRecording assigns audioRecFile.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				synchronized (this) {
					RECODE_STATE = RECODE_ED;
					try {
						mediaRecorder.stop();
					} finally {
						mediaRecorder.release();
					}
				}
				if (upload) {
					
					String recFilePath = audioRecFile.getPath();
					File file = new File(recFilePath);
					if (file.exists()) {
						// An empty file is not uploaded.
						if (file.length() > 0) {
							// The duration is in milliseconds and becomes the DURATION form field
							// in uploadFile.
							recordduration = MediaPlayer.create(this,Uri.parse(recFilePath)).getDuration();
							new UploadVoice().execute();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Maps the recorder's peak amplitude onto six volume images, with higher peaks giving higher
	 * levels. For example, x = 1000 falls in 800–1600 and shows toast_vol_2; x = 30000 exceeds
	 * 28000 and shows toast_vol_6.
	 */
	private void setDialogImage(int x) {
		if (x < 200) {
			dialog_img.setImageResource(R.mipmap.toast_vol_1);
		} else if (x > 200 && x < 400) {
			dialog_img.setImageResource(R.mipmap.toast_vol_1);
		} else if (x > 400 && x < 800) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (x > 800 && x < 1600) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (x > 1600 && x < 3200) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (x > 3200 && x < 5000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (x > 5000 && x < 7000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (x > 7000 && x < 10000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (x > 10000 && x < 14000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (x > 14000 && x < 17000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (x > 17000 && x < 20000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (x > 20000 && x < 24000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (x > 24000 && x < 28000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (x > 28000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_6);
		}
	}
	void showVoiceDialog() {
		// A new dialog is built for each recording, and dialog_img is re-bound to it so amplitude
		// updates reach the visible one.
		dialog = new Dialog(this, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView)dialog.findViewById(R.id.dialog_img);
		dialog.show();
	}
	void mythread() {
		// The state must be set before the thread starts, otherwise the loop condition fails at
		// once and the thread exits.
		RECODE_STATE = RECORD_ING;
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}
	private Thread recordThread;

	/**
	 * Runs on a background thread. It POSTs A=loadlist to fetch the group's full history and
	 * returns it last element first. It returns an empty list for "NODATA", a non-200 status or
	 * any exception; entries parsed before a JSON error are kept.
	 */
	public LinkedList<ChatEntity> getMessageList() {
		LinkedList<ChatEntity> list = new LinkedList<ChatEntity>();
		HttpPost post = new HttpPost(OaUrl + weburl);
		post.addHeader("Cookie", phpsessidName + "=" + Psession);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("USER_UID", q_uid));
		params.add(new BasicNameValuePair("TYPE", "group"));
		params.add(new BasicNameValuePair("A", "loadlist"));
		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			StringBuilder sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = "";
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}
				String result = sb.toString();
				// "NODATA" yields an empty list, which getlist shows as the empty state.
				if (result!=null && result.equals("NODATA")) {

				}else{
					System.out.println("messageview--getMessageList--result=="+result);
					JSONArray array;
					array = new JSONArray(result);
					// 从最后一条消息开始倒序遍历
					for (int i = array.length() - 1; i + 1 > 0; i--) {
						JSONObject obj = array.getJSONObject(i);
						String id = obj.getString("user_uid");
						String name = obj.getString("user_name");
						String scontent = obj.getString("content");
						String time = obj.getString("send_time");
						String avastar = obj.getString("avatar");
						String type = obj.getString("msg_type_name");
						String msg_from = obj.getString("msg_from");
						String isvoicemsg = obj.getString("isvoicemsg");
						/* 1--表示是自己发送的，0表示是对方发送的 */
						String attachment_url = obj.getString("attachment_url");
						String attachment_name = obj.getString("attachment_name");
						String attachment_exp = obj.optString("attachment_exp");
						String attachment_size = obj.optString("attachment_size");
						String duration = obj.getString("duration");
						String timestamp = obj.getString("timestamp");
						String msg_id = obj.getString("msg_id");
						// Same avatar prefixing as in getSingleNewMsg.
						if (avastar.length()>1) {
							if (OaUrl.startsWith("http://")){
								String s1 = OaUrl.substring(7);
								s1 = "http://" +s1;
								avastar = s1 + avastar;
							}else  if (OaUrl.startsWith("https://")){
								String s1 = OaUrl.substring(8);
								s1 = "https://" +s1;
								avastar = s1 + avastar;
							}
						}
						if (!msg_from.equals("1")) {
							// Here the field after duration receives name, whereas the incremental
							// parsers pass "".
							list.add(new ChatEntity(id,msg_id, name, scontent, time, avastar, type, isvoicemsg, attachment_url, attachment_name, R.layout.group_chata, duration, name, timestamp, attachment_exp, attachment_size));
						}else{
							list.add(new ChatEntity(id,msg_id ,name, scontent, time, avastar, type, isvoicemsg, attachment_url, attachment_name, R.layout.group_chatb, duration, name, timestamp, attachment_exp, attachment_size));
						}
					}
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 录音文件上传
	 *
	 */
	private class UploadVoice extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			uploadFile(OaUrl + websendurl);
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// Stops the loading overlay in case a fetch left it running.
			anim1.stop();
			layout.setVisibility(View.GONE);
			// 最后清空录音路径
			audioRecFile = null;

			// When the group id equals the user's own uid, getSingleNew fetches the new messages.
			// Otherwise VoiceSendTask adds them and rebuilds the adapter.
			if (myUid.equals(q_uid)) {
				System.out.println("----------------getSingleNewMsg();-------------");
				new getSingleNew().execute();
			}else{
				System.out.println("----------------getVoiceSend();-------------");
				new VoiceSendTask(false).execute();
			}
			
			super.onPostExecute(result);
		}
	}
	

	  /**
     * 直接发送文本消息
     *
     */
    private class SendMessegeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
        	// The text to send is the single execute argument.
        	String scontent = params[0];// 输入的内容
            // A plain form POST with A=send, CONTENT and GROUP_ID. The raw body is returned, or
            // null on a non-200 status or an exception.
            HttpPost post = new HttpPost(OaUrl + websendurl);
            post.setHeader("Cookie", phpsessidName + "=" + Psession);
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("A", "send"));
            nameValuePairList.add(new BasicNameValuePair("CONTENT", scontent));
            nameValuePairList.add(new BasicNameValuePair("GROUP_ID", q_uid));
            try {
                post.setEntity(new UrlEncodedFormEntity(nameValuePairList, HTTP.UTF_8));
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(post);
                StringBuilder result = new StringBuilder();
                int status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    String string = "";
                    while ((string = bufferedReader.readLine()) != null) {
                        result.append(string);
                    }
                    return result.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // null means the request failed, and it is dropped without feedback.
            if (result == null) {
                return;
            }
            try {
				// The reply is JSON with "status". "ok" triggers an incremental fetch, and
				// "failed" shows the server's "tips". A non-JSON reply is caught and ignored.
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				if (status!=null && status.equals("ok")) {
					new getSingleNew().execute();
				}else if (status!=null && status.equals("failed")) {
					String tips = jsonObject.getString("tips");
					Toast.makeText(GroupMessageview.this, tips, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
    


	/**
	 * Full history load. It shows the loading overlay, fetches with getMessageList, then replaces
	 * the message list and rebuilds the adapter, or shows the empty state.
	 */
	private class getlist extends AsyncTask<Void, Void, LinkedList<ChatEntity>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout.setVisibility(View.VISIBLE);
			// Restarting the animation ensures it starts from the first frame even when an earlier
			// load left it running.
			if (anim1.isRunning()) {
				anim1.stop();
			}
			anim1.start();
		}

		@Override
		protected LinkedList<ChatEntity> doInBackground(Void... params) {
			LinkedList<ChatEntity> list = getMessageList();
			return list;
		}

		@Override
		protected void onPostExecute(LinkedList<ChatEntity> list) {
			anim1.stop();
			layout.setVisibility(View.GONE);
			// The whole list is replaced, so entries appended by earlier incremental fetches are
			// discarded. Later "getnew" cursors come from this list's last entry.
			GroupMessageview.this.list = list;
			if (list==null || list.size()==0) {
				nodata_ll.setVisibility(View.VISIBLE);
				chatlist.setVisibility(View.GONE);
			}else{
				nodata_ll.setVisibility(View.GONE);
				chatlist.setVisibility(View.VISIBLE);
				adapter = new GroupChatAdapter(GroupMessageview.this, GroupMessageview.this.list, chatlist,
						Psession, OaUrl, density, screenwidth);
				adapter.setWeiXunForwardListener(GroupMessageview.this);
				chatlist.setAdapter(adapter);
			}
			super.onPostExecute(list);
		}
	}

	/**
	 * Sends the voice recording as multipart/form-data built by hand, with the text parts A=send,
	 * GROUP_ID, DURATION, P_VER=6 and MSG_CATE=voice, then the file part "uploadedfile_1". Each
	 * part is a boundary line, its header, a blank line and the value. The response is read as GBK
	 * and not examined, and exceptions are printed and swallowed. It must run off the main thread.
	 */
	private void uploadFile(String actionUrl) {
		System.out.println("messageview--uploadFile--uploadUrl==" + actionUrl);
		String end = "\r\n";

		String twoHyphens = "--";

		// The Content-Type header names this boundary. Each part starts with "--" plus the
		// boundary, and the last one adds a trailing "--". The string must not occur inside the
		// file bytes.
		String boundary = "---------------------------11538186919912";
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			// Output must be enabled before getOutputStream so the connection carries a request
			// body.
			con.setDoOutput(true);
			con.setUseCaches(false);

			/* 设置传送的method=POST */
			con.setRequestMethod("POST");

			/* setRequestProperty */
			con.setRequestProperty("Connection", "Keep-Alive");

			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			con.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			/* 设置DataOutputStream */
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			ds.writeBytes(twoHyphens + boundary + end);

			ds.writeBytes("Content-Disposition: form-data; name=\"" + "A" + "\""
					+ end);

			// The blank line ends the part headers. writeBytes keeps only the low byte of each
			// char, so values are URL-encoded to keep them ASCII.
			ds.writeBytes(end + URLEncoder.encode("send", "UTF-8")
					+ end);

			ds.writeBytes(twoHyphens + boundary + end);

			ds.writeBytes("Content-Disposition: form-data; name=\""
					+ "GROUP_ID" + "\"" + end);

			ds.writeBytes(end + URLEncoder.encode(q_uid + "", "UTF-8")
					+ end);

			ds.writeBytes(twoHyphens + boundary + end);

			ds.writeBytes("Content-Disposition: form-data; name=\""
					+ "DURATION" + "\"" + end);

			ds.writeBytes(end + URLEncoder.encode(recordduration + "", "UTF-8")
					+ end);

			ds.writeBytes(twoHyphens + boundary + end);

			ds.writeBytes("Content-Disposition: form-data; name=\"" + "P_VER"
					+ "\"" + end);

			ds.writeBytes(end + URLEncoder.encode("6", "UTF-8")
					+ end);

			ds.writeBytes(twoHyphens + boundary + end);

			ds.writeBytes("Content-Disposition: form-data; name=\""
					+ "MSG_CATE" + "\"" + end);

			ds.writeBytes(end + URLEncoder.encode("voice", "UTF-8")
					+ end);

			String recFilePath = audioRecFile.getPath();
			System.out.println("上传音频文件的位置为：：：：：：："+recFilePath);
			// Keeps only the file name; for example ".../MessageVoice/R_6_123.amr" becomes
			// "R_6_123.amr".
			int i = recFilePath.lastIndexOf("/");
			recFilePath = recFilePath.substring(i + 1);

			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"uploadedfile_1\";filename=\""
					+ recFilePath + "\"" + end);
			ds.writeBytes(end);

			FileInputStream fStream = new FileInputStream(
					audioRecFile.getPath());
			/* 设置每次写入8192bytes */
			int bufferSize = 8192;
			byte[] buffer = new byte[bufferSize];

			int length = -1;
			/* 从文件读取数据至缓冲区 */
			while ((length = fStream.read(buffer)) != -1) {
				/* 将资料写入DataOutputStream中 */
				ds.write(buffer, 0, length);
			}
			fStream.close();
			ds.writeBytes(end);

			// Closing delimiter: "--" + boundary + "--".
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			ds.flush();
			ds.close();
			/* 取得Response内容 */
			InputStream is = con.getInputStream();
			StringBuffer b = new StringBuffer();
			InputStreamReader isr=new InputStreamReader(is, "GBK");
			BufferedReader br=new BufferedReader(isr);
			String result="";
			while ((result = br.readLine()) != null) {
				b.append(result);
			}

			ds.close();
			is.close();
			System.out.println("messageview-----uploadFile----over  ");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Layout click handler that switches to voice mode. Open panels are hidden and their toggles
	 * flipped, so the next tap on their buttons opens them again.
	 */
	public void voiceshow(View v)
	{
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
	 * Layout click handler that switches back to text input.
	 */
	public void textshow(View v)
	{
		btnsendvoice.setVisibility(View.GONE);
		btntext.setVisibility(View.GONE);
		btnvoice.setVisibility(View.VISIBLE);
		editcontent.setVisibility(View.VISIBLE);
	}

	public void OnSend(View v)
	{
		// Also reached from the location result, where editcontent has just been filled in.
		String scontent = editcontent.getText().toString();
		if(scontent.length() == 0)
		{
			Toast.makeText(this, R.string.enter_sendcontent, Toast.LENGTH_SHORT).show();
		}else{
			// The box is cleared at once, before the server replies, and clearing it fires the
			// TextWatcher, which swaps the buttons back.
			new SendMessegeTask().execute(scontent);
			editcontent.setText("");
		}
	}
	/**
	 * Shown when startRecording finds no usable storage.
	 */
	public void sdcardalert() {
		String title = getString(R.string.recordingfailed);
		String content = getString(R.string.checkSD);
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle(title);
		build.setIcon(android.R.drawable.ic_dialog_info);
		build.setMessage(content);
		build.setPositiveButton(
				R.string.confirm,
				null);
		build.create().show();
	}
	/**
	 * 接收文本信息成功后，解析
	 *
	 * @param isAttachment
	 */
	private synchronized boolean parseVoiceSendJson(String result, boolean isAttachment) {
		try {
			JSONArray array = new JSONArray(result);
			for (int i = array.length() - 1; i + 1 > 0; i--) {
				JSONObject obj = array.getJSONObject(i);
				String id = obj.getString("user_uid");
				String name = obj.getString("user_name");
				String scontent = obj.getString("content");
				String time = obj.getString("send_time");
				String avastar = obj.getString("avatar");
				String type = obj.getString("msg_type_name");
				String msg_from = obj.getString("msg_from");
				String isvoicemsg = obj.getString("isvoicemsg");
				/* 1--表示是自己发送的，0表示是对方发送的 */
				String attachment_url = obj.getString("attachment_url");
				String attachment_name = obj.getString("attachment_name");
				String attachment_exp = obj.optString("attachment_exp");
				String attachment_size = obj.optString("attachment_size");
				String duration = obj.getString("duration");
				String timestamp = obj.getString("timestamp");
				String msg_id = obj.getString("msg_id");
				if (isAttachment) {
					// With isAttachment, a plain text message in the same batch has an empty
					// attachment_url and is skipped.
					if (!TextUtils.isEmpty(attachment_url) && !TextUtils.isEmpty(scontent)) {
						if (avastar.length()>1) {
							if (OaUrl.startsWith("http://")){
								String s1 = OaUrl.substring(7);
								s1 = "http://" +s1;
								avastar = s1 + avastar;
							}else  if (OaUrl.startsWith("https://")){
								String s1 = OaUrl.substring(8);
								s1 = "https://" +s1;
								avastar = s1 + avastar;
							}
						}
						if (!msg_from.equals("1")) {
							ChatEntity chatEntity = new ChatEntity(id, msg_id, name, scontent, time, avastar, type, isvoicemsg, attachment_url, attachment_name, R.layout.group_chata, duration, "", timestamp, attachment_exp, attachment_size);
							if (!list.contains(chatEntity)) {
								list.add(chatEntity);
							}
						}else{
							ChatEntity chatEntity = new ChatEntity(id, msg_id, name, scontent, time, avastar, type, isvoicemsg, attachment_url, attachment_name, R.layout.group_chatb, duration, "", timestamp, attachment_exp, attachment_size);
							if (!list.contains(chatEntity)) {
								list.add(chatEntity);
							}
						}
					}
				} else {
					// Without isAttachment every entry is taken, with the same avatar prefixing
					// and layout choice as the other parsers.
					if (avastar.length()>1) {
						if (OaUrl.startsWith("http://")){
							String s1 = OaUrl.substring(7);
							s1 = "http://" +s1;
							avastar = s1 + avastar;
						}else  if (OaUrl.startsWith("https://")){
							String s1 = OaUrl.substring(8);
							s1 = "https://" +s1;
							avastar = s1 + avastar;
						}
					}
					if (!msg_from.equals("1")) {
						ChatEntity chatEntity = new ChatEntity(id, msg_id, name, scontent, time, avastar, type, isvoicemsg, attachment_url, attachment_name, R.layout.group_chata, duration, "", timestamp, attachment_exp, attachment_size);
						if (!list.contains(chatEntity)) {
							list.add(chatEntity);
						}
					} else {
						ChatEntity chatEntity = new ChatEntity(id, msg_id, name, scontent, time, avastar, type, isvoicemsg, attachment_url, attachment_name, R.layout.group_chatb, duration, "", timestamp, attachment_exp, attachment_size);
						if (!list.contains(chatEntity)) {
							list.add(chatEntity);
						}
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Fetches messages newer than the last list entry ("getnew") in the background and parses them
	 * on the main thread. An empty result means a failure or a non-200 status, and is ignored like
	 * "NONEWDATA".
	 */
	private class VoiceSendTask extends AsyncTask<Void, Void, String> {

		/**
		 * Forwarded to parseVoiceSendJson. File batches pass true; voice, camera and gallery
		 * refreshes pass false.
		 */
		private boolean isAttachment;

		public VoiceSendTask(boolean isAttachment) {
			this.isAttachment = isAttachment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the same loading overlay as getlist while the request runs.
			layout.setVisibility(View.VISIBLE);
			anim1.start();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result = "";
			HttpPost post = new HttpPost(OaUrl + weburl);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			post.setHeader("Cookie", phpsessidName + "=" + Psession);
			params.add(new BasicNameValuePair("A", "getnew"));
			params.add(new BasicNameValuePair("USER_UID", q_uid));
			params.add(new BasicNameValuePair("TYPE", "group"));
			String str;
			// Reads the message list from the background thread to build the MSG_TIME cursor.
			if (GroupMessageview.this.list.size()>0) {
				str = GroupMessageview.this.list.getLast().getTimestamp();
			}else{
				str = "0";
			}
			params.add(new BasicNameValuePair("MSG_TIME", str));
			try {
				post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);
				StringBuilder sb = new StringBuilder();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String line = "";
					line = rd.readLine();
					while (line != null) {
						sb.append(line);
						line = rd.readLine();
					}
					result = sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			anim1.stop();
			layout.setVisibility(View.GONE);
			// An empty string covers a failed request or a non-200 status, so the list and adapter
			// are left untouched.
			if (TextUtils.isEmpty(result) || "NONEWDATA".equals(result))
				return;
			parseVoiceSendJson(result,isAttachment);
			// The adapter is rebuilt here without a setSelection call, unlike in getSingleNew.
			adapter = new GroupChatAdapter(GroupMessageview.this, list, chatlist, Psession, OaUrl, density, screenwidth);
			adapter.setWeiXunForwardListener(GroupMessageview.this);
			chatlist.setAdapter(adapter);
		}
	}

	/**
	 * Emoji fragment callback that deletes from the input box, as a keyboard backspace would.
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(editcontent);
	}

	/**
	 * Emoji fragment callback that inserts the chosen emoji into the input box.
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(editcontent, emojicon);
	}

	//emotion
	public void onClickEmotion(View view) {
		// 隐藏系统键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first so the emoji panel replaces it instead of stacking under
		// it.
		imm.hideSoftInputFromWindow(editcontent.getWindowToken(), 0);
		if (emotionIsShow) {
			fragment.setVisibility(View.GONE);
			btnemotion.setImageResource(R.mipmap.face_normal);
		} else {
			fragment.setVisibility(View.VISIBLE);
			btnemotion.setImageResource(R.mipmap.chatting_keyboard_btn_normal);
		}
		// The toggle flips after the visibility change, so the next tap does the opposite; the
		// button icon shows which input the next tap brings up.
		emotionIsShow = !emotionIsShow;
		if (funtionGrid.isShown()) {
			funtionFoused = !funtionFoused;
			funtionGrid.setVisibility(View.GONE);
		}
	}
	
	  /**
     * 加号按钮显示上传图片等
     *
     * @param v
     */
    public void moreBtnFunction(View v) {
        // 隐藏系统键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editcontent.getWindowToken(), 0);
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	if (requestCode == LOCATION_CODE) {
    		if (intent!=null) {
    			String latitude = intent.getStringExtra("latitude");
    			String longitude = intent.getStringExtra("lontitude");
    			String address = intent.getStringExtra("address");
    			if (latitude!=null && longitude!=null) {
    				// The location is sent as an ordinary text message of the form
    				// latitude|longitude|address.
    				editcontent.setText(latitude+"|"+longitude+"|"+address);
        			OnSend(btntext);
    			}
			}
    		// 隐藏系统键盘
    		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(editcontent.getWindowToken(), 0);
    		funtionGrid.setVisibility(View.GONE);
		}else if (requestCode == GROUP_OPERATE_REQUEST_CODE) {
			// 112 is the code the settings screen returns to close this chat.
			if (resultCode == 112) {
				finish();
			}
		}else if (requestCode == CAMERA_CODE) {
			if (resultCode != RESULT_OK) {
				return;
			}
			if (bitMap!=null && !bitMap.isRecycled()) {
				bitMap.recycle();
			}
			// The camera shot is handed to showimageview with chooseintent 2 and FileName; that
			// activity uploads it and reports "upload_code" back under UPLOAD_IMAGE_CODE.
			Intent f = new Intent();
	        f.putExtra("FileName", FileName);
			f.putExtra("chooseintent", 2);
			f.putExtra("uploadurl",OaUrl + websendurl);
			f.putExtra("Psession",Psession);
			f.putExtra("q_uid",q_uid);
			f.putExtra("type", "groupmessage");
			f.setClass(GroupMessageview.this , showimageview.class);
			startActivityForResult(f, UPLOAD_IMAGE_CODE);
			if (intent!=null) {
				String code = intent.getStringExtra("upload_code");
				if (code!=null && code.equals("OK")) {
					new VoiceSendTask(false).execute();
				}
			}
		}else if (requestCode == PHOTO_PICKED_CODE) {
			if (resultCode != RESULT_OK) {
				return;
			}
			if (bitMap!=null && !bitMap.isRecycled()) {
				bitMap.recycle();
			}
			// The gallery pick is handed on with chooseintent 1 and the picked Uri as data,
			// reusing the intent variable for the new request.
			Uri mSelectImageUri = intent.getData();
			intent = new Intent();
			intent.setData(mSelectImageUri);
			intent.putExtra("chooseintent", 1);
			intent.putExtra("uploadurl",OaUrl + websendurl);
			intent.putExtra("Psession",Psession);
			intent.putExtra("q_uid",q_uid);
			intent.putExtra("type", "groupmessage");
			intent.setClass(GroupMessageview.this , showimageview.class);
			startActivityForResult(intent, UPLOAD_IMAGE_CODE);
			
		}else if (requestCode == UPLOAD_IMAGE_CODE) {
			if (intent!=null) {
				String code = intent.getStringExtra("upload_code");
				// "OK" from the preview activity means the image was sent, so newer messages are
				// fetched.
				if (code!=null && code.equals("OK")) {
					new VoiceSendTask(false).execute();
				}
			}
		}else if (requestCode == 300) {//文件下载
			// 300 is the request code of downloadfile. With result code 0 the extra "filepath"
			// holds the saved file, and an empty path means the download failed.
			if (resultCode == 0) {
				String filepath = intent.getStringExtra("filepath");
				if (filepath.equals("")) {
					Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
				} else {
					OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(this, MyFileUtils.getFileExtensionName(filepath), filepath);
				}
			}
		} else if (requestCode == MyConstans.ABLUM_REQUESTCODE) {//相册图片路径
			//文件数组
			if (resultCode == RESULT_OK) {
				List<String> mPicturePaths = intent.getStringArrayListExtra("select_result");
				if (null!=mPicturePaths && mPicturePaths.size()>0) {
					// Set before the uploads start, so the onResume that follows skips the full
					// reload.
					isUploadFileOperate = true;
					uploadFile(mPicturePaths);
				}
			}
		}else if(requestCode == MyConstans.LOCAL_REQUESTCODE) {//文件路径
			if (resultCode == RESULT_OK) {
				List<String> mFilePaths = intent.getStringArrayListExtra("files");
				if (null!=mFilePaths && mFilePaths.size()>0) {
					isUploadFileOperate = true;
					uploadFile(mFilePaths);
				}
			}
		} else if (requestCode == MyConstans.SDCARD_REQUEST) { //SD卡文件路径数组
			if (resultCode == RESULT_OK) {
				List<String> mSelectPath =intent.getStringArrayListExtra(Constant.RESULT_INFO);
				if (null != mSelectPath && mSelectPath.size() > 0) {
					isUploadFileOperate = true;
					uploadFile(mSelectPath);
				}
			}
		}else if (requestCode == ADD_FORWARD_USER_REQEUST_CODE) {
            if (resultCode == 2) {
                if (intent != null) {
                    ArrayList<Map<String, Object>> mChoosedItems = new ArrayList<Map<String, Object>>();
                    Bundle ExtrasBundle = intent.getExtras();
                    // The picker returns a list of maps, each holding a "user_uid".
                    mChoosedItems = (ArrayList<Map<String, Object>>) ExtrasBundle.get("mChoosedItems");

                    choosedcopyhuman.clear();
                    // clone makes a shallow copy, so the stored selection is an ArrayList separate
                    // from the one in the result bundle.
                    choosedcopyhuman = (ArrayList<Map<String, Object>>) mChoosedItems.clone();
                    String userUids = "";
                    if (choosedcopyhuman.size()>=1) {
                        // Joins the uids with commas and no trailing comma; for example the uids
                        // a, b and c give "a,b,c".
                        for (int i = 0; i < choosedcopyhuman.size(); i++) {
                            userUids = userUids + choosedcopyhuman.get(i).get("user_uid");
                            if (i < choosedcopyhuman.size() - 1) {
                                userUids = userUids + ",";
                            }
                        }
                        requestForwardMsg(userUids);
                     }else {
                        ToastUtils.show(this, getString(R.string.select_forward_user_text));
                    }
                }
            }
        }
	}

    /**
     * 批量上传文件（文件夹）
     * @param filePaths
     */
    private void uploadFile(List<String> filePaths) {
            // Starts one UploadFileTask2 per path. fileNumber gets the same batch size on every
            // pass, and showing the dialog again while it is already visible has no further
            // effect.
            for (int i = 0; i < filePaths.size(); i++) {
				fileNumber = filePaths.size();
				mpDialog.setMessage(getString(R.string.sending_please_wait));
				mpDialog.setCancelable(false);
				mpDialog.show();
				new UploadFileTask2(filePaths.get(i)).execute();
			}
    }

	/**
	 * Uploads one file through UploadFile.uploadFile. On the main thread each completion bumps the
	 * shared counter; when it reaches fileNumber, the dialog and counters are reset and the new
	 * attachments are fetched with VoiceSendTask(true).
	 */
	private class UploadFileTask2 extends AsyncTask<Void,Void,String>{

		private String filePath;
		public UploadFileTask2(String filePath) {
			this.filePath = filePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... voids) {
			return UploadFile.uploadFile(GroupMessageview.this, OaUrl + websendurl, Psession, q_uid, filePath, "group");
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// A failed upload counts too, so the batch always ends after its last task. For
			// example, three files give counts 1, 2, 3, and the batch ends at 3.
			int count = incrementSendFileCount();
			Log.i("count",""+count);
			if (count==fileNumber) {
				handler.sendEmptyMessage(UPLOAD_FILE_OVER);
				new VoiceSendTask(true).execute();
			}
		}
	}
	/**
	 * Synchronized; the pre-increment returns the new count, so the first completion returns 1.
	 */
	private synchronized int incrementSendFileCount() {
		return ++sendFileCount;
	}
	/**
	 * Reset to 0 by the UPLOAD_FILE_OVER handler.
	 */
	private int sendFileCount = 0;

	/**
	 * Uploads all paths in one UploadFile call. An "ok" status fetches the new attachments; any
	 * other status shows a send-failed toast.
	 */
	private class UploadFileTask extends AsyncTask<Void, Void, String> {

        private List<String> filePaths;

        public UploadFileTask(List<String> filePaths) {
            this.filePaths = filePaths;
            if (null==filePaths || filePaths.size()==0) {
                return;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mpDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return UploadFile.uploadFile(GroupMessageview.this, OaUrl + websendurl, Psession, q_uid, filePaths, "group");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mpDialog.dismiss();
            try {
                // A reply that is not JSON is caught, and only the dialog dismissal above takes
                // effect.
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("status");
                if ("ok".equalsIgnoreCase(status)) {
					new VoiceSendTask(true).execute();
                } else {
                    ToastUtils.show(GroupMessageview.this, getString(R.string.sendfailed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 转发分享消息
     * @param userUids 转发给的成员id
     */
    private void requestForwardMsg(String userUids) {
        // Posts A=forward with the stored msgId and the comma-joined uids. The dialog is shown in
        // onBefore and dismissed in onAfter, and a non-"ok" status shows the server's "tips".
        String shareUrl = OaUrl + getString(R.string.url_weixun_group_forward);
        OkHttpUtils.post()
                .url(shareUrl)
                .addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("A", "forward")
                .addParams("msg_id", msgId)
                .addParams("user_uid", userUids)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        mpDialog.setMessage(getString(R.string.diloag_msg_forwarding));
                        mpDialog.show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if ("ok".equalsIgnoreCase(jsonObject.getString("status"))) {
                                ToastUtils.show(GroupMessageview.this, getString(R.string.weixun_msg_forward_success));
                            } else {
                                String tips = jsonObject.getString("tips");
                                ToastUtils.show(GroupMessageview.this, tips);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network errors are only logged; onAfter still dismisses the dialog.
                        Log.e("--messageview", e.getMessage());
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mpDialog.dismiss();
                    }

                });
    }

    @Override
    public void onForwardMsg(String msgId) {
        // Stored before the picker opens, because the forward request is sent only later from
        // onActivityResult with ADD_FORWARD_USER_REQEUST_CODE.
        this.msgId = msgId;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The previous selection is passed as "choosed", together with "request" 1 and type
        // "message".
        bundle.putSerializable("choosed", choosedcopyhuman);
        intent.putExtras(bundle);
        intent.putExtra("request", 1);
        intent.putExtra("type", "message");
        intent.setClass(this, Tree_Structure_Activity.class);
        startActivityForResult(intent, ADD_FORWARD_USER_REQEUST_CODE);
    }

    /**
     * Opens an attachment from the download folder when it is already there, otherwise downloads
     * it. Names that resolve outside the folder, such as "../x", get the download-failed toast.
     */
    @Override
    public void onShowFile(String fileUrl, String fileName, long fileSize) {
        File file = new File(allAttachmentBaseDir, fileName);
        if (!isInsideFolder(allAttachmentBaseDir, file)) {
            Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
            return;
        }
        long localFileSize = file.length();
        // File.length() returns 0 for a missing file, so exists() is checked as well. A local copy
        // is reused only when its size equals fileSize exactly; any other size is downloaded
        // again.
        if (file.exists() && localFileSize == fileSize) {  //local exists file and file_size equals
            String type = MyFileUtils.getFileExtensionName(fileName);
            OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(this, type, file.getAbsolutePath());
        } else {
            downloadfile(OaUrl + fileUrl, fileName);
        }
    }
    
    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is added
     * before startsWith so that base "/d/base" does not accept "/d/base2/f". Any IOException is
     * treated as outside.
     */
    private static boolean isInsideFolder(String baseDir, File file) {
        try {
            String base = new File(baseDir, ".").getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts the download screen with the url, the file name and the session value. Its result
     * comes back under request code 300.
     */
    public void downloadfile(String url, String filename)
	{
		Intent intent = new Intent(GroupMessageview.this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("cookie", Psession);
		startActivityForResult(intent, 300);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the flag is "talk" stops any recording without uploading. An open action
		// sheet is dismissed and the key is consumed; otherwise back behaves as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("talk".equals(flag)) {
				btnsendvoice.setText(getString(R.string.presstalk));
				stopRecording(false);
			}
			if (null!=alertView && alertView.isShowing()) {
				alertView.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
