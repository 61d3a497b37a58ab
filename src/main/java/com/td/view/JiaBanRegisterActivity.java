/*
 * Implements an overtime-registration form. The user picks start and end times, writes a reason,
 * sets a whether_off switch, chooses an approver and CC recipients, and attaches files before
 * submitting. On creation, GetUerTask loads the approver list and the show_shenpi flag. That flag
 * decides whether add_receiver_rl is shown and whether an approver is required. Picker screens
 * report back through onActivityResult, which fills the shared lists choosedhuman and
 * allAttachList. The two date pickers share startTimeL and endTimeL with the upload code.
 * SubmitTask validates on the UI thread and posts one multipart request in the background. On
 * success it may open the created workflow, then finishes the activity.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.kyleduo.switchbutton.SwitchButton;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaBanRegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code passed by AddReceiver when it starts the tree picker. onActivityResult matches
	 * it to read back the chosen CC list.
	 */
	private static final int ADD_RECEIVER_CODE = 2;
	private HttpRequest httprequest;
	private String OaUrl;
	private String approve_url;
	private String weburl;
	/**
	 * Cookie name read from resources. The upload code pairs it with Psession as "name=value" in
	 * the Cookie header, so the request carries the saved login session.
	 */
	private static String phpsessidName;
	private String Psession;
	private SharedPreferences Shared;
	private Button submit;
	private TextView title;
	private EditText reason;
	private AlertView alertView;
	/**
	 * start_times, end_times and addrs are refreshed from the views by isVerify and uploadFile1.
	 * aprovel_persons holds the display name of the picked approver and stays null until one is
	 * picked, which isVerify checks. leave_types holds the name picked in the leave-type dialog.
	 */
	private String start_times,end_times, aprovel_persons,leave_types,addrs;;
	/**
	 * positions is the index into userList of the picked approver and defaults to 0. uploadFile1
	 * reads userList.get(positions).getKey() as handle_user. isVerify ensures a pick was made
	 * unless show_shenpi is "no".
	 */
	private int positions=0,leave_type_position;
	private RelativeLayout add_receiver_rl;
	/**
	 * Each map must provide "user_name", used as button text in initreceiver, and "user_uid",
	 * joined into to_id by uploadFile1. The list is replaced by a clone on a picker result and
	 * shrunk by removereceiver.
	 */
	ArrayList<Map<String, Object>> choosedhuman = new ArrayList<Map<String, Object>>();// 抄送人
	private LinearLayout receivelayout1, receivelayout2, receivelayout3;// 接收人列表
	private ArrayList<DataInfo> userList;
	private HomeGridView noScrollgridview;
	public String strFilename;
	private GridAdapter adapter;
	/**
	 * Request code for the camera launched from the photo popup. Its result appends path to
	 * Bimp.drr only while fewer than max_photo_choosed entries exist.
	 */
	public static final int TAKE_PHOTO = 1002;// 拍照
	/**
	 * Full path of the file the camera is asked to write, set before the camera starts so the
	 * TAKE_PHOTO result can add it.
	 */
	private String path;
	/**
	 * Taken from the launching intent. SubmitTask.onPostExecute compares it to a fixed literal to
	 * decide whether to read flow_id and detail_url from the response.
	 */
	private String type;
	private RelativeLayout start_time_rl;
	private RelativeLayout end_time_rl;
	private TextView start_time;
	private TextView end_time;
	private TextView jiaban_time_tv;
	private TextView approvel_person;
	private SwitchButton switch_button;
	private PopWindow menuWindow;
	private LinearLayout reason_hint_ll;
	private RelativeLayout out_addr_rl;
	/**
	 * Set only when the approver response is a JSON object. When it equals "no", add_receiver_rl
	 * is hidden, the approver check is skipped and handle_user is sent empty. Any other value,
	 * including null, keeps the approver required.
	 */
	private String show_shenpi;
	private EditText addr_et;
	private ArrayList<DataInfo>leavelist;
	private TextView leave_type;
	private MyGridView attachGridView;
	/**
	 * Background colour handed to the SD-card file picker so it matches the current theme; chosen
	 * once in onCreate.
	 */
	private String filePickerBgColor;
	private FileSelectorAdapter2 fileSelectorAdapter;
	/**
	 * Absolute paths of the attachments shown in attachGridView. Position size() in that grid is
	 * the trailing add cell. The picker keeps the list at nine entries or fewer, and uploadFile1
	 * sends every entry as a file part.
	 */
	private ArrayList<String> allAttachList = new ArrayList<>();
	/**
	 * Target file of the most recent camera launch from the attachment sheet. It is kept so the
	 * TAKE_PHOTO_REQUESTCODE result can verify it exists and is non-empty.
	 */
	private File photoFile;
	/**
	 * 是否是调休
	 */
	private int isTiaoXiu = 0;

	/**
	 * Reads OaUrl and Psession from the "login" preferences, so every request URL is OaUrl
	 * followed by a path from resources. The setup order matters. The photo adapter must exist
	 * before initView calls adapter.update(). The lists must exist before GetUerTask fills
	 * userList. The attachment adapter can only be bound after initView has found attachGridView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaban_register);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		weburl = getResources().getString(R.string.create_jiaban_register_url);
		approve_url = getResources().getString(R.string.jiaban_approver_url);
		phpsessidName = getString(R.string.sessid_name);
		Psession = Shared.getString("Psession", "");
		adapter = new GridAdapter(this);
		type = getIntent().getStringExtra("type");
		httprequest = new HttpRequest();
		userList=new ArrayList<DataInfo>();
		leavelist=new ArrayList<DataInfo>();
		// Must run before initView, because initView starts GetUerTask and its onPreExecute shows
		// mpDialog.
		InitProgress();
		initView();
		noScrollgridview.setAdapter(adapter);

		// Maps the stored theme to a picker colour. The red and black themes get their own colours
		// and any other theme falls back to the blue value.
		int theme = com.td.lib.PreferenceHelper.getTheme(getApplicationContext());

		if (theme == R.style.AppTheme_Red) {
			filePickerBgColor = "#CA0000";
		} else if (theme == R.style.AppTheme_Black) {
			filePickerBgColor = "#02162B";
		} else {
			filePickerBgColor = "#1288C0";
		}

		fileSelectorAdapter = new FileSelectorAdapter2(context,allAttachList);
		attachGridView.setAdapter(fileSelectorAdapter);
		attachGridView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Builds the inherited mpDialog as an indeterminate spinner that a touch outside cannot
	 * dismiss. GetUerTask and SubmitTask both show it and dismiss it in onPostExecute.
	 */
	private void InitProgress() {
		String strInfo = getString(R.string.loading_please_wait);
		this.mpDialog = new ProgressDialog(this);
		this.mpDialog.setCanceledOnTouchOutside(false);
		this.mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.mpDialog.setMessage(strInfo);
		this.mpDialog.setIndeterminate(false);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.TextView04);

		start_time_rl = (RelativeLayout) findViewById(R.id.start_time_rl);
		start_time = (TextView) findViewById(R.id.start_time);

		end_time_rl = (RelativeLayout) findViewById(R.id.end_time_rl);
		end_time = (TextView) findViewById(R.id.end_time);
		jiaban_time_tv =  (TextView) findViewById(R.id.jiaban_time_tv);

		reason_hint_ll =  (LinearLayout) findViewById(R.id.reason_hint_ll);
		switch_button =  (SwitchButton) findViewById(R.id.switch_button);

		submit = (Button) findViewById(R.id.submit);
		addr_et = (EditText)findViewById(R.id.addr_et);
		reason = (EditText) findViewById(R.id.reason);
		leave_type=(TextView)findViewById(R.id.leave_type);
		approvel_person = (TextView) findViewById(R.id.approvel_person);
		out_addr_rl = (RelativeLayout)findViewById(R.id.out_addr_rl);
		add_receiver_rl = (RelativeLayout) findViewById(R.id.add_receiver_rl);
		receivelayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		receivelayout2 = (LinearLayout) findViewById(R.id.linearLayout4);
		receivelayout3 = (LinearLayout) findViewById(R.id.linearLayout5);

		noScrollgridview = (HomeGridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		attachGridView = (MyGridView) findViewById(R.id.attach_gridview);

		// Prepares the photo grid before its click handler and the approver request are set up;
		// onRestart repeats this call when the user returns from another activity.
		adapter.update();

		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setAdapter(adapter);
				InputMethodManagerUtils.hideSoftInputFromWindow(JiaBanRegisterActivity.this);
				// The cell at index Bimp.bmp.size() is the one after the last photo. Clicking it
				// opens the camera/gallery popup; any other cell opens PhotoActivity with that
				// index as "ID".
				if(position == Bimp.bmp.size()){
					menuWindow = new PopWindow(JiaBanRegisterActivity.this, itemsOnClick, getString(R.string.takephoto), getString(R.string.gallery));
					menuWindow.showAtLocation((View) JiaBanRegisterActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					Intent intent = new Intent(JiaBanRegisterActivity.this,PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		// Starts the approver request once per creation. Its result fills userList and show_shenpi
		// before the user can submit.
		new GetUerTask().execute();

		leave_type.setOnClickListener(this);
		start_time_rl.setOnClickListener(this);
		end_time_rl.setOnClickListener(this);
		approvel_person.setOnClickListener(this);
		submit.setOnClickListener(this);

		// Mirrors the switch into isTiaoXiu as 1 or 0, which uploadFile1 sends as whether_off.
		switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isTiaoXiu = 1;
				}else{
					isTiaoXiu = 0;
				}
			}
		});



		reason.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Hides the hint layout once the reason has any character and shows it again when
				// the field is cleared, so the hint never overlaps typed text.
				if (s.length() > 0){
					reason_hint_ll.setVisibility(View.GONE);
				} else {
					reason_hint_ll.setVisibility(View.VISIBLE);
				}
			}
		});


	}

	/**
	 * 解析数据
	 * @param message
	 */
	private void toUserJson(String message) {
		try {
			// Gson is used only to learn whether the response is an array or an object. org.json
			// then parses the same string again to read the fields. Any failure is caught and
			// printed, leaving userList with whatever entries were added before it.
			JsonParser parser =new JsonParser();
			JsonElement element = parser.parse(message);
			boolean isarr = element.isJsonArray();
			boolean isobj = element.isJsonObject();
			// Array form: each element supplies "id" as the key and "name" as the shown value.
			// show_shenpi stays untouched, so the approver remains required.
			if (isarr) {
				JSONArray jsonArray = new JSONArray(message);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					DataInfo info = new DataInfo();
					info.setKey(json.getString("id"));
					info.setValue(json.getString("name"));
					userList.add(info);
				}
			} else if (isobj) {
				// Object form: show_shenpi is read first, then the approvers come from the "user"
				// array with the same id/name mapping.
				JSONObject obj = new JSONObject(message);
				show_shenpi = obj.getString("show_shenpi");
				JSONArray jsonArray = obj.getJSONArray("user");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					DataInfo info = new DataInfo();
					info.setKey(json.getString("id"));
					info.setValue(json.getString("name"));
					userList.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void toUserJson1(String message) {
		try {

			JSONObject obj = new JSONObject(message);
			JSONArray jsonArray = obj.getJSONArray("user");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				DataInfo info = new DataInfo();
				info.setKey(json.getString("id"));
				info.setValue(json.getString("name"));
				userList.add(info);
			}

			JSONArray jsonArray1 = obj.getJSONArray("type");
			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject json = jsonArray1.getJSONObject(i);
				DataInfo info = new DataInfo();
				info.setKey(json.getString("id"));
				info.setValue(json.getString("name"));
				leavelist.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dispatches each picker's result by request code. Every branch except ADD_RECEIVER_CODE only
	 * appends to Bimp.drr or allAttachList and refreshes the matching adapter. Request code 0 from
	 * the gallery popup matches no case and falls to default.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ADD_RECEIVER_CODE:
				ArrayList<Map<String, Object>> receivenamelist = new ArrayList<Map<String, Object>>();
				if (data != null) {
					receivenamelist = (ArrayList<Map<String, Object>>) data.getSerializableExtra("mChoosedItems");
					// A cancelled picker returns null data, so the previous selection is kept.
					// Otherwise the returned list replaces choosedhuman and the CC buttons are
					// rebuilt.
					choosedhuman = (ArrayList<Map<String, Object>>) receivenamelist.clone();
					initreceiver();
				}
				break;
			case TAKE_PHOTO:
				// The cap comes from a string resource parsed as an int. When the cap is already
				// reached the captured path is silently dropped.
				if (Bimp.drr.size() < Integer.parseInt(getString(R.string.max_photo_choosed))) {
					Bimp.drr.add(path);
					adapter.notifyDataSetChanged();
				}
				break;
			case MyConstans.TAKE_PHOTO_REQUESTCODE:
				if(resultCode == RESULT_OK) {
					// Accepts the photo only if the camera really wrote at least one byte to the
					// file chosen before launch. Otherwise it shows the album error toast.
					if (photoFile != null && photoFile.exists() && photoFile.length() >= 1) {
						allAttachList.add(photoFile.getAbsolutePath());
						fileSelectorAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.show(context, getString(R.string.get_album_pic_error));
					}
				}
				break;
			case MyConstans.ABLUM_REQUESTCODE:
				if (resultCode == RESULT_OK) {
					// Gallery and the two file pickers all return string path lists. Each
					// non-empty list is appended in order after the existing attachments.
					List<String> mSelectPath = data.getStringArrayListExtra("select_result");
					if (mSelectPath != null&&mSelectPath.size()>0){
						allAttachList.addAll(mSelectPath);
						fileSelectorAdapter.notifyDataSetChanged();
					}
				}
				break;
			case MyConstans.LOCAL_REQUESTCODE:
				if(resultCode == RESULT_OK) {
					List<String> filePaths = data.getStringArrayListExtra("files");
					if (filePaths != null && filePaths.size() > 0){
						allAttachList.addAll(filePaths);
						fileSelectorAdapter.notifyDataSetChanged();
					}
				}
				break;
			case MyConstans.SDCARD_REQUEST:
				if(resultCode == RESULT_OK) {
					List<String> pickedPaths = data.getStringArrayListExtra(Constant.RESULT_INFO);
					if (pickedPaths != null && pickedPaths.size() > 0){
						allAttachList.addAll(pickedPaths);
						fileSelectorAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rebuilds the CC rows from choosedhuman each time. Each button is tagged with its list index
	 * so removereceiver can find the entry. Rows are filled six at a time. For example, 14
	 * recipients give 6 buttons in the first row and 6 in the second. At index 12 a single
	 * ellipsis is added to the third row and the loop returns, so recipients past the twelfth get
	 * no button.
	 */
	public void initreceiver() {
		receivelayout1.removeAllViews();
		receivelayout2.removeAllViews();
		receivelayout3.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = 5;
		params.rightMargin = 5;
		params.topMargin = 5;
		for (int i = 0; i < choosedhuman.size(); i++) {
			if (i < 6) {
				String name = (String) choosedhuman.get(i).get("user_name");
				final Button button = new Button(this);
				button.setTag(i);
				button.setText(name);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.btn_back);
				button.setPadding(4, 5, 4, 5);
				receivelayout1.addView(button, params);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removereceiver(v);

					}
				});

			}

			if (i >= 6 && i < 12) {
				String name = (String) choosedhuman.get(i).get("user_name");
				final Button button = new Button(this);
				button.setTag(i);
				button.setText(name);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.btn_back);
				button.setPadding(4, 5, 4, 5);
				receivelayout2.addView(button, params);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removereceiver(v);

					}
				});

			}
			// Reached only once, for index 12, because of the return below. The third row
			// therefore never holds more than the one ellipsis.
			if (i > 11) {
				TextView text = new TextView(this);
				text.setTextSize(14.0f);
				text.setTextColor(Color.rgb(38, 38, 38));
				text.setText("······");
				receivelayout3.addView(text, params);
				return;
			}
		}
	}

	/**
	 * 删除接收人
	 *
	 * @param view
	 */
	public void removereceiver(final View view) {

		String msg = getString(R.string.delete_the_CC);
		String Ok = getString(R.string.confirm);
		String Cancle = getString(R.string.cancel);
		String title = getString(R.string.prompt);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The tag is the index assigned in the last rebuild. initreceiver runs right after
				// the removal and retags every button. For example, removing index 2 of 5 shifts
				// the former indexes 3 and 4 down to 2 and 3, so later deletions still point at
				// the right entry.
				int index = (Integer) view.getTag();
				choosedhuman.remove(index);
				receivelayout1.removeView(view);
				initreceiver();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(Cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 添加接收人
	 *
	 * @param view
	 */
	public void AddReceiver(View view) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Passes the current selection as "choosed" with request 1. The reply arrives in
		// onActivityResult under ADD_RECEIVER_CODE and replaces choosedhuman.
		bundle.putSerializable("choosed", choosedhuman);
		intent.putExtras(bundle);
		intent.putExtra("request", 1);
		intent.setClass(JiaBanRegisterActivity.this, Tree_Structure_Activity.class);
		startActivityForResult(intent, ADD_RECEIVER_CODE);
	}

	public void OnBackToList(View v) {
		this.finish();
	}

	/**
	 * Refreshes the photo grid whenever the activity comes back to the foreground, for example
	 * after returning from PhotoActivity or the gallery.
	 */
	@Override
	protected void onRestart() {

		adapter.update();
		super.onRestart();
	}

	/**
	 * Click handler for the attachment grid; only the trailing add cell reacts. The action sheet's
	 * item index picks the source: 0 camera, 1 gallery, 2 downloaded files, 3 SD card. Each source
	 * returns through onActivityResult with its MyConstans code.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//点击加号
			if (position == allAttachList.size()) {
				alertView = new AlertView.Builder()
						.setContext(context)
						.setStyle(AlertView.Style.ActionSheet)
						.setTitle(getString(R.string.choice_operate))
						.setCancelText(getString(R.string.cancel))
						.setOthers(getResources().getStringArray(R.array.attach_operate_items))
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								// CANCELPOSITION is passed for the cancel button, so nothing is
								// started.
								if (position!= AlertView.CANCELPOSITION) {
									// Remaining room under the nine-file cap, passed to the
									// gallery and file pickers as their selection limit. For
									// example, 7 attachments leave max 2; with 9 attached max is 0
									// and only the over-limit toast is shown. The camera adds a
									// single file and takes no limit.
									int max = 9 - allAttachList.size();
									if (max > 0) {
										if (position == 0) {
											// The camera target file is kept so that the
											// TAKE_PHOTO_REQUESTCODE result can check it exists and
											// is not empty before adding it.
											photoFile = MyFileUtils.takePhoto(JiaBanRegisterActivity.this);
										} else if (position == 1) {
											MyFileUtils.gallery(JiaBanRegisterActivity.this, max);
										} else if (position == 2) {
											MyFileUtils.getDownloadLocalFiles(JiaBanRegisterActivity.this,max);
										} else if (position == 3) {
											MyFileUtils.getSDCardFiles(JiaBanRegisterActivity.this,filePickerBgColor,max);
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

	// 相机选取
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Handles the photo popup: the popup is dismissed first, then the chosen button starts
		// either the camera or the image-selection screen.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_photo:
					//跳转相机
					strFilename = TakePhotoUtils.doTakePhoto1(JiaBanRegisterActivity.this, TAKE_PHOTO);
					// The target path is built right after launching the camera from the same file
					// name. The TAKE_PHOTO result relies on it to append the new photo.
					path = TakePhotoUtils.SDPATH + strFilename;
					break;
				case R.id.btn_pick_photo:
					Intent intent = new Intent(JiaBanRegisterActivity.this, TestPicActivity.class);
					startActivityForResult(intent, 0);

					break;
				default:
					break;
			}
		}
	};

	/*
	 * 开始日期
	 */
	private long startTimeL = 0;
	/**
	 * startTimeL and endTimeL hold the picked times in epoch milliseconds and are 0 until picked.
	 * Both date dialogs read them to update the duration label, and uploadFile1 reads them to
	 * compute the hours and minutes it sends.
	 */
	private long endTimeL=0 ;
	/**
	 * Routes clicks on the leave-type row, the two time rows, the approver row and the submit
	 * button. The two pick dialogs list leavelist and userList, and each records the picked index
	 * and display name.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leave_type:
				String leavetype="请选择请假类型";
				PickDialog dialog1 = new PickDialog(JiaBanRegisterActivity.this, leavetype, new PickDialogListener() {
					@Override
					public void onRightBtnClick() {
					}

					@Override
					public void onLeftBtnClick() {
					}

					@Override
					public void onListItemClick(int p, String value) {
						leave_type_position=p;
						leave_types=leavelist.get(leave_type_position).getValue();
						leave_type.setText(leavelist.get(p).getValue());
					}

					@Override
					public void onListItemLongClick(final int position, String value) {
					}

					@Override
					public void onCancel() {
					}
				});
				dialog1.show();
				// The list data is attached after show(), so it is read from leavelist as it
				// stands at click time.
				dialog1.initListViewData(leavelist);
				break;
			case R.id.start_time_rl:

				// Both time dialogs allow five years either side and minute precision. On confirm,
				// each stores its millisecond value and recomputes the duration label from both
				// fields.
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
						start_time.setText(DateUtils.formatMillsToDate4(date.getTime()));
						startTimeL=date.getTime();
						// The label shows DateUtils.getTimeExpend output only when the end is
						// strictly after the start. Otherwise it falls back to the fixed zero
						// text, for example when only the start has been picked.
						if (endTimeL>startTimeL) {
							String s = DateUtils.getTimeExpend(endTimeL, startTimeL);
							jiaban_time_tv.setText(s);
						} else {
							jiaban_time_tv.setText("0时0分");
						}
					}
				});
				dialog.show();

				break;
			case R.id.end_time_rl:
				DatePickDialog dialog2 = new DatePickDialog(context);
				//设置上下年分限制
				dialog2.setYearLimt(5);
				//设置标题
				dialog2.setTitle(context.getString(R.string.choice));
				//设置类型
				dialog2.setType(DateType.TYPE_YMDHM);
				//设置消息体的显示格式，日期格式
				dialog2.setMessageFormat("yyyy-MM-dd HH:mm");
				//设置选择回调
				dialog2.setOnChangeLisener(null);
				//设置点击确定按钮回调
				dialog2.setOnSureLisener(new OnSureLisener() {
					@Override
					public void onSure(Date date) {
						end_time.setText(DateUtils.formatMillsToDate4(date.getTime()));
						endTimeL=date.getTime();
						if (endTimeL>startTimeL) {
							String s = DateUtils.getTimeExpend(endTimeL, startTimeL);
							jiaban_time_tv.setText(s);
						} else {
							jiaban_time_tv.setText("0时0分");
						}

					}
				});
				dialog2.show();
				break;

			case R.id.approvel_person:
				String approverTitle = "请选择审核人员";
				PickDialog dialog3 = new PickDialog(JiaBanRegisterActivity.this, approverTitle, new PickDialogListener() {
					@Override
					public void onRightBtnClick() {
					}

					@Override
					public void onLeftBtnClick() {
					}

					@Override
					public void onListItemClick(int p, String value) {
						// Stores the index for uploadFile1 and the name for isVerify; the row
						// background changes to mark that a choice was made.
						positions=p;
						aprovel_persons=userList.get(positions).getValue();
						approvel_person.setText(userList.get(p).getValue());
						approvel_person.setBackgroundResource(R.drawable.btn_back);
					}

					@Override
					public void onListItemLongClick(final int position, String value) {
					}

					@Override
					public void onCancel() {
					}
				});
				dialog3.show();
				dialog3.initListViewData(userList);
				break;

			case R.id.submit:
				// Validation happens inside SubmitTask.onPreExecute on the UI thread, so a click
				// always creates a task, but the request runs only after checks pass.
				new SubmitTask().execute();
				break;
			default:
				break;
		}
	}
	/**
	 * 执行加班登记上传操作
	 *
	 * @param urlStr
	 * @return
	 */

	private String uploadFile1(String urlStr) {
		String result = "";

		// Re-reads the form on the calling thread. The time strings are sent as displayed, while
		// the duration is derived from the stored milliseconds rather than from the text.
		start_times = start_time.getText().toString();
		end_times = end_time.getText().toString();
		String reasons = reason.getText().toString();

		long timeDifference = 0;
		int hours = 0, minutes = 0;
		// Duration is split from the whole-second difference after dropping complete days. For
		// example, 3h45m gives 13500 s, so hours = 3 and minutes = 45. A span of 26h30m gives
		// 95400 s, then 95400 % 86400 = 9000, so hours = 2 and minutes = 30. When end is not after
		// start both stay 0.
		if (endTimeL > startTimeL) {
			timeDifference = (endTimeL - startTimeL) / 1000;
			long time = timeDifference % 86400;
			hours = (int) (time / 3600);
			minutes = (int) ((time % 3600) / 60);
		}
		// Joins the chosen recipients' user_uid values with commas, for example three recipients
		// give "a,b,c". An empty selection yields "".
		String toId = "";
		for (int i = 0; i < choosedhuman.size(); i++) {
			toId += choosedhuman.get(i).get("user_uid");
			if (i < choosedhuman.size() - 1){
				toId += ",";
			}
		}

		// Fixed multipart boundary. The same string must appear in the Content-Type header and
		// before every part, or the server cannot split the body.
		String BOUNDARY = "---------------------------" + 11538186919912L; // 边界标识
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {

			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Sends the saved session as a cookie so the server ties the post to the logged-in
			// user. Both timeouts are 100000 ms, that is 100 seconds.
			conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setReadTimeout(100000);
			conn.setConnectTimeout(100000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			DataOutputStream outputSteam = new DataOutputStream(conn.getOutputStream());

			//启始时间
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"start_time\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			// Each text part is a header line, a blank line, the value and CRLF. Values pass
			// through URLEncoder with UTF-8 first, so writeBytes, which keeps only the low byte of
			// each char, receives pure ASCII; for example a space becomes "+" and ":" becomes
			// "%3A".
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + start_times, "UTF-8") + LINE_END);

			//结束时间
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"end_time\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + end_times, "UTF-8") + LINE_END);

			//加班理由
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"overtime_reason\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + reasons, "UTF-8") + LINE_END);

			//小时
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"overtime_hours\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + hours, "UTF-8") + LINE_END);

			//分钟
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"overtime_minutes\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + minutes, "UTF-8") + LINE_END);

			//抄送人
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"to_id\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + toId, "UTF-8") + LINE_END);

			//审核人
			if ("no".equals(show_shenpi)) {
				sb = new StringBuilder();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"handle_user\"" + LINE_END);
				outputSteam.writeBytes(sb.toString());
				outputSteam.writeBytes(LINE_END + URLEncoder.encode("" , "UTF-8") + LINE_END);
			} else {
				sb = new StringBuilder();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"handle_user\"" + LINE_END);
				outputSteam.writeBytes(sb.toString());
				outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + userList.get(positions).getKey(), "UTF-8") + LINE_END);
			}


			//是否调休，0为否是加班费，1是调休
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"whether_off\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode(isTiaoXiu + "", "UTF-8") + LINE_END);


			//附件
			// 执行上传附件操作
			for (int i = 0; i < allAttachList.size(); i++) {
				String filePath = allAttachList.get(i);
				File file = new File(filePath);
				if (!file.exists()) {
					ToastUtils.showInMainThread(this, getString(R.string.not_find_file) + ": " + file.getName());
					// A single missing file aborts the whole submission. The toast is posted to
					// the main thread because this runs in the background, and the "" result then
					// fails JSON parsing in onPostExecute.
					return "";
				}
				sb = new StringBuilder();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
				sb.append("Content-Disposition: form-data; name=\"" + "AttendOvertime[attachment]["+i+"]" + "\";filename=\"" + URLEncoder.encode("" + fileName, "UTF-8")
						+ "\"" + LINE_END);
				System.out.println("-====" + URLEncoder.encode("" + fileName, "UTF-8") + "\"");
				outputSteam.writeBytes(sb.toString());
				outputSteam.writeBytes(LINE_END);

				FileInputStream fileInputStream = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = fileInputStream.read(buffer)) != -1) {
					outputSteam.write(buffer, 0, count);
				}
				fileInputStream.close();
				outputSteam.writeBytes(LINE_END);
			}
			// The closing delimiter is "--" + boundary + "--" + CRLF, which ends the multipart
			// body before the response is read.
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.flush();
			outputSteam.close();

			// Reads the whole response body and joins its lines without separators; any exception
			// above is printed and leaves result as "".
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);

			StringBuilder sb1 = new StringBuilder();
			String line = null;
			// 读数据
			while ((line = reader.readLine()) != null) {
				sb1.append(line);
			}
			result = sb1.toString();
			outputSteam.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String uploadFile(String urlStr) {
		String result = "";

		String start_time_str = start_time.getText().toString();
		String end_time_str = end_time.getText().toString();
		String addr = addr_et.getText().toString();
		String reasons = reason.getText().toString();
		String toId = "";
		for (int i = 0; i < choosedhuman.size(); i++) {
			toId += choosedhuman.get(i).get("user_uid");
			if (i < choosedhuman.size() - 1){
				toId += ",";
			}
		}

		String BOUNDARY = "---------------------------" + 11538186919912L; // 边界标识
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data"; // 内容类型
		try {

			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setReadTimeout(100000);
			conn.setConnectTimeout(100000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			DataOutputStream outputSteam = new DataOutputStream(conn.getOutputStream());

			//启始时间
			StringBuilder sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"out_time1\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + start_time_str, "UTF-8") + LINE_END);

			//结束时间
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"out_time2\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + end_time_str, "UTF-8") + LINE_END);

			//外出事由
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"reason\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + reasons, "UTF-8") + LINE_END);

			//领导审核人
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"leader_id\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + userList.get(positions).getKey(), "UTF-8") + LINE_END);

			//外出地址
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"place\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + addr, "UTF-8") + LINE_END);

			//抄送人
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"to_id\"" + LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.writeBytes(LINE_END + URLEncoder.encode("" + toId, "UTF-8") + LINE_END);

			//附件
			if (allAttachList != null) {
				for (int i = 0; i < allAttachList.size(); i++) {
					String filePath = allAttachList.get(i);
					File file = new File(filePath);
					if (!file.exists()) {
						ToastUtils.showInMainThread(this, getString(R.string.not_find_file) + ": " + file.getName());
						return "";
					}
					sb = new StringBuilder();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
					sb.append("Content-Disposition: form-data; name=\"" + "AttendOut[attachment]["+i+"]" + "\";filename=\"" + URLEncoder.encode("" + fileName, "UTF-8")
							+ "\"" + LINE_END);
					System.out.println("-====" + URLEncoder.encode("" + fileName, "UTF-8") + "\"");
					outputSteam.writeBytes(sb.toString());
					outputSteam.writeBytes(LINE_END);

					FileInputStream fileInputStream = new FileInputStream(file);
					byte[] buffer = new byte[8192];
					int count = 0;
					while ((count = fileInputStream.read(buffer)) != -1) {
						outputSteam.write(buffer, 0, count);
					}
					fileInputStream.close();
					outputSteam.writeBytes(LINE_END);
				}
			}
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(LINE_END);
			outputSteam.writeBytes(sb.toString());
			outputSteam.flush();
			outputSteam.close();

			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);

			StringBuilder sb1 = new StringBuilder();
			String line = null;
			// 读数据
			while ((line = reader.readLine()) != null) {
				sb1.append(line);
			}
			result = sb1.toString();
			outputSteam.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Checks the form in this order: start, end and reason must be non-empty, each failure showing
	 * its own toast. When show_shenpi is "no" the approver check is skipped. It also refreshes
	 * start_times, end_times and addrs as a side effect.
	 */
	private boolean isVerify(){
		start_times = start_time.getText().toString();
		end_times = end_time.getText().toString();
		addrs = addr_et.getText().toString();
		String reasons = reason.getText().toString();
		if (TextUtils.isEmpty(start_times)){
			Toast.makeText(this, "请选择开始日期", Toast.LENGTH_SHORT).show();
			return  false;
		}
		if (TextUtils.isEmpty(end_times)){
			Toast.makeText(this, "请选择结束日期", Toast.LENGTH_SHORT).show();
			return  false;
		}
		if (TextUtils.isEmpty(reasons)){
			Toast.makeText(this, "请填写加班内容", Toast.LENGTH_SHORT).show();
			return  false;
		}
		if ("no".equals(show_shenpi)){
			return  true;
		}
		// The approver counts as chosen only when a pick dialog item has set aprovel_persons and
		// it differs from the placeholder literal.
		if(aprovel_persons==null||aprovel_persons.equals("点击选择审批人")){
			Toast.makeText(this, "请选择审批人员", Toast.LENGTH_SHORT).show();
			return  false;
		}
		return true;
	}
	/**
	 * While the attachment action sheet is open, Back closes it and consumes the key; otherwise
	 * normal Back handling finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (alertView != null && alertView.isShowing()){
				alertView.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Validates, uploads via uploadFile1 at OaUrl + weburl, then interprets the JSON reply. It
	 * runs once per submit click.
	 */
	class SubmitTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isVerify()){
				mpDialog.onStart();
				mpDialog.show();
			}else{
				// Cancelling here, before doInBackground starts, keeps the upload from running,
				// and AsyncTask calls onCancelled instead of onPostExecute. That is why the
				// progress dialog, never shown on this path, is not dismissed.
				cancel(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result;
			String url = OaUrl + weburl;
			result = uploadFile1(url);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mpDialog.dismiss();
			try {
				// An empty or non-JSON result, or a missing "code" key, throws JSONException. That
				// exception is only printed, so the form stays open for another attempt.
				JSONObject jsonObject = new JSONObject(result);
				// Any "code" other than the exact string "FALSE" counts as success, so "TRUE", 1
				// or any other value all pass.
				boolean isSuccess = !jsonObject.get("code").equals("FALSE");
				if (isSuccess) {
					// On success the static Bimp photo lists and counter are reset, so the next
					// form does not inherit these photos.
					Bimp.drr.clear();
					Bimp.max = 0;
					Bimp.bmp.clear();
					Bimp.max = 0;

					if (!"外出".equals(type)) {
						String q_id = jsonObject.getString("flow_id");
						String detail_url = jsonObject.getString("detail_url");
						// A flow_id of "0" means no workflow to open, so only the server's tips
						// text is shown. Any other id opens work_flowview2 with the detail URL
						// prefixed by OaUrl. The activity finishes in both cases.
						if (!q_id.equals("0")) {
							Intent intent = new Intent(JiaBanRegisterActivity.this, work_flowview2.class);
							intent.putExtra("q_id", q_id);
							intent.putExtra("detail_url", OaUrl+ detail_url);
							startActivity(intent);
						} else {
							Toast.makeText(JiaBanRegisterActivity.this, jsonObject.getString("tips"), Toast.LENGTH_SHORT).show();
						}
					}

					JiaBanRegisterActivity.this.finish();
				} else {
					Toast.makeText(JiaBanRegisterActivity.this, jsonObject.getString("tips"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Fetches the approver data with the session, shows the inherited progress dialog meanwhile,
	 * and on completion fills userList and show_shenpi through toUserJson.
	 */
	private class GetUerTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.onStart();
			mpDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return httprequest.putRequest(OaUrl + approve_url, Psession);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mpDialog.dismiss();
			toUserJson(result);

			// Only an exact "no" hides add_receiver_rl; a null flag from an array response or a
			// parse failure leaves it visible.
			if ("no".equals(show_shenpi)) {
				add_receiver_rl.setVisibility(View.GONE);
			} else {
				add_receiver_rl.setVisibility(View.VISIBLE);
			}
		}
	}

}
