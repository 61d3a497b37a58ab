/*
 * Builds and sends a meeting request from a form screen. Three groups of people are chosen through
 * Tree_Structure_Activity and come back through onActivityResult into choosedhuman,
 * choosedcopyhuman and choosedAttendhuman; each group is drawn as name buttons over three rows of
 * layouts. Attachments come from ChooseTypeFileManager or the system image picker into attachList,
 * which MyAttachAdapter shows. Times are entered through a wheel dialog built by buttonClick from
 * the label arrays that initContent fills. OnSend runs SendEmailAsync, whose uploadFile posts
 * every field and file as multipart form data with the session cookie taken from the "login"
 * preferences; onPostExecute then closes the screen or shows the server's message.
 */
package com.android.TongDagov;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.lib.BaseActivity;
import com.td.lib.CornerListView;
import com.td.lib.ChooseTypeFileManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView2;
import kankan.wheel.widget.adapters.StrericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TargetApi(HONEYCOMB) covers buttonClick's use of the two-argument AlertDialog.Builder
 * constructor and THEME_HOLO_LIGHT, both API level 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewMettingActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the returning screens apart
	 * only by these values, so each one must stay distinct (2, 7, 8, 1, 1001 and 1002 are).
	 */
	private static final int ADD_RECEIVER_CODE = 2;
	private static final int ADD_COPY_CODE = 7;
	private static final int ADD_ATTEnd_CODE = 8;
	private static final int FILE_RESULT_CODE = 1;
	private static final int CAMERA_WITH_DATA = 1001;
	private static final int PHOTO_PICKED_WITH_DATA = 1002;
	/**
	 * Passed to showDialog by attachDelAll and matched in onCreateDialog to build the confirmation
	 * for deleting all attachments.
	 */
	private static final int DIALOG_CONFIRM_ID = 0;

	// multipart boundary used by uploadFile
	private static final String BOUNDARY = "---------------------------11538186919912";

	/**
	 * Three rows per group, in groups of three: 1-3 for choosedhuman, 4-6 for choosedcopyhuman and
	 * 7-9 for choosedAttendhuman. The first row of a group holds entries 0-2, the second holds 3-5
	 * and the third holds only the ellipsis marker.
	 */
	private LinearLayout receivelayout1, receivelayout2, receivelayout3,
			receivelayout4, receivelayout5, receivelayout6, receivelayout7,
			receivelayout8, receivelayout9;
	private RelativeLayout rl1, rl2, rl3, attachLayout;
	private EditText mettingname, start_time, end_time, sign_time, editContent,
			metting_addr, mettingphone, mettingcontact;

	/**
	 * Each entry is a map from the picker; uploadFile reads "user_name" from this list and from
	 * choosedAttendhuman, and "user_uid" from choosedcopyhuman. The whole list is replaced, not
	 * merged, each time the picker returns.
	 */
	ArrayList<Map<String, Object>> choosedhuman = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> choosedcopyhuman = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> choosedAttendhuman = new ArrayList<Map<String, Object>>();
	/**
	 * Spinner shown by OnSend just after the task starts; onPostExecute cancels it before handling
	 * the response.
	 */
	private ProgressDialog mpDialog;

	private com.td.lib.CornerListView attachListview;
	private TextView attachTxt;
	private MyAttachAdapter attachAdapter;
	private Button btnattachhide, btnattachshow;
	private Bitmap bitMap;

	private WheelView2 yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;

	/**
	 * Label arrays for the time wheels. They are static, so every instance shares them, and each
	 * onCreate rebuilds them through initContent.
	 */
	public static String[] yearContent, monthContent, dayContent, hourContent,
			minuteContent, secondContent;

	/**
	 * Set on every getView call to the holder of the row just bound; DelButtonListener reads it
	 * when a delete button is clicked.
	 */
	private ViewHolder holder = null;
	/**
	 * Each entry holds "fileName", the text after the last '/', and "filePath", the full path. The
	 * adapter shows the name and uploadFile streams the file at the path.
	 */
	private ArrayList<Map<String, Object>> attachList = new ArrayList<Map<String, Object>>();

	HashMap<String, String> hmap = new HashMap<String, String>();

	/**
	 * phpsessidName is the cookie name sent with the upload; weburl is the path appended to OaUrl
	 * to form the request URL.
	 */
	private String phpsessidName, weburl;

	/**
	 * Values saved by the login screen in the "login" preferences file. OaUrl and Psession fall
	 * back to empty strings when the keys are absent.
	 */
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initView, because every findViewById there needs it.
		setContentView(R.layout.new_meeting);

		phpsessidName = getString(R.string.sessid_name);
		weburl = getString(R.string.url_create_metting);

		// 获取保存的参数
		Shared = this.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");

		// Order matters: InitProgress builds the dialog that OnSend shows, initContent fills the
		// arrays that buttonClick puts into the wheels, and initView binds the views that later
		// handlers use.
		InitProgress();
		initContent();
		initView();
	}

	private void initView() {
		mettingname = (EditText) findViewById(R.id.mettingname);
		start_time = (EditText) findViewById(R.id.start_time);
		end_time = (EditText) findViewById(R.id.endtime);
		sign_time = (EditText) findViewById(R.id.sign_time);
		receivelayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		receivelayout2 = (LinearLayout) findViewById(R.id.linearLayout4);
		receivelayout3 = (LinearLayout) findViewById(R.id.linearLayout5);
		receivelayout4 = (LinearLayout) findViewById(R.id.LinearLayout01);
		receivelayout5 = (LinearLayout) findViewById(R.id.LinearLayout02);
		receivelayout6 = (LinearLayout) findViewById(R.id.LinearLayout04);
		receivelayout7 = (LinearLayout) findViewById(R.id.LinearLayout011);
		receivelayout8 = (LinearLayout) findViewById(R.id.LinearLayout021);
		receivelayout9 = (LinearLayout) findViewById(R.id.LinearLayout041);
		rl1 = (RelativeLayout) findViewById(R.id.relativeLayout22);
		rl1 = (RelativeLayout) findViewById(R.id.relativeLayout23);
		rl1 = (RelativeLayout) findViewById(R.id.relativeLayout24);

		editContent = (EditText) findViewById(R.id.editContent);
		metting_addr = (EditText) findViewById(R.id.metting_addr);
		mettingphone = (EditText) findViewById(R.id.mettingphone);
		attachLayout = (RelativeLayout) findViewById(R.id.attachLayout);
		attachTxt = (TextView) findViewById(R.id.attachTxt);

		attachListview = (CornerListView) findViewById(R.id.listView1);
		// The adapter is created here but only attached to the list in onActivityResult, when the
		// first attachment arrives.
		attachAdapter = new MyAttachAdapter(this);

		btnattachhide = (Button) findViewById(R.id.btnattachhide);
		btnattachshow = (Button) findViewById(R.id.btnattachshow);
	}

	/**
	 * Layout click handler. The task needs at least one person in any of the three groups;
	 * otherwise blankalert explains why nothing is sent. Showing the dialog after execute is fine
	 * because onPostExecute, which cancels it, runs later on this same UI thread.
	 */
	public void OnSend(View v) {

		System.out.println("newemail-----OnSend---choosedhuman==="
				+ choosedhuman);

		if (choosedhuman.size() == 0 && choosedcopyhuman.size() == 0
				&& choosedAttendhuman.size() == 0) {
			blankalert();
		} else {
			new SendEmailAsync().execute();
			mpDialog.show();
		}

	}

	/**
	 * Indeterminate spinner that a touch outside it cannot dismiss, so the user cannot leave the
	 * screen mid-upload that way.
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
	 * Runs the network upload on a worker thread; onPostExecute returns to the UI thread to act on
	 * the response text.
	 */
	private class SendEmailAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			// The base address and the path are joined with no separator, so any slash between
			// them must come from one of the two stored strings.
			return uploadFile(OaUrl + weburl);
		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println("newemail---SendEmailAsync---result==" + result);

			mpDialog.cancel();
			// A bare JSON string "OK", quotes included, closes the screen at once. Any other body
			// is parsed as an object with "type" and "msg"; only "success" closes the screen,
			// after a toast of msg.
			if (result.equals("\"OK\"")) {
				finish();
			} else {

				try {
					JSONObject json = new JSONObject(result);

					String type = json.getString("type");
					String msg = json.getString("msg");

					if (type.equals("success")) {
						Toast.makeText(NewMettingActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						erralert(msg);
					}
					super.onPostExecute(result);

				} catch (JSONException e) {

					// Reached when the body is not JSON or lacks a key, including the empty string
					// that uploadFile returns after any exception; the raw text is then shown as
					// the error.
					e.printStackTrace();
					erralert(result);
				}
			}
		}
	}

	/**
	 * Writes a multipart/form-data body by hand and returns the response body, or "" if anything
	 * throws. Text fields are read from the EditTexts first; the three person lists are joined
	 * into comma-separated strings; then every part and file is written in turn before the
	 * response is read.
	 */
	private String uploadFile(String urlString) {
		String result = "";

		String presenter_names = "";
		String attendee_ids = "";
		String linkman = "";
		String name = mettingname.getText().toString();
		String start_time1 = start_time.getText().toString();
		String end_time1 = end_time.getText().toString();
		String sign_time1 = sign_time.getText().toString();
		String meeting_address1 = metting_addr.getText().toString();
		String linkman_phone1 = mettingphone.getText().toString();
		String desc = editContent.getText().toString();

		// Adds a comma after every element except the last. For example, names A, B and C give
		// "A,B,C", and an empty list gives "".
		for (int a = 0; a < choosedhuman.size(); a++) {
			presenter_names += choosedhuman.get(a).get("user_name");
			if (a >= choosedhuman.size() - 1) {
			} else {
				presenter_names += ",";
			}
		}

		// Unlike the other two groups, this group is sent as user ids, not display names.
		for (int a = 0; a < choosedcopyhuman.size(); a++) {
			attendee_ids += choosedcopyhuman.get(a).get("user_uid");
			if (a >= choosedcopyhuman.size() - 1) {
			} else {
				attendee_ids += ",";
			}
		}
		for (int a = 0; a < choosedAttendhuman.size(); a++) {
			linkman += choosedAttendhuman.get(a).get("user_name");
			if (a >= choosedAttendhuman.size() - 1) {
			} else {
				linkman += ",";
			}
		}

		// Records the session under "P" in hmap; the request itself carries the session through
		// the Cookie header below.
		hmap.put("P", Psession);

		try {
			URL urls = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
			// The session travels as a single cookie, name=value, with the name taken from
			// resources.
			conn.setRequestProperty("Cookie", this.phpsessidName + "="
					+ this.Psession);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			// Both timeouts are in milliseconds, so each is 100 seconds.
			conn.setReadTimeout(100000);
			conn.setConnectTimeout(100000);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			// The boundary here must match the "--" + BOUNDARY delimiter lines written below. Each
			// part is written as a delimiter line, a Content-Disposition header, a blank line, the
			// value and CRLF.
			conn.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + BOUNDARY);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; " + "name=\"name"
					+ "\"" + "\r\n");
			// writeBytes keeps only the low byte of each char, so values are URL-encoded to ASCII
			// first. For example, a space becomes "+" and a Chinese character becomes %XX escapes,
			// which the server must decode.
			dos.writeBytes("\r\n" + URLEncoder.encode("" + name, "UTF-8")
					+ "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"presenter" + "\"" + "\r\n");
			dos.writeBytes("\r\n"
					+ URLEncoder.encode("" + presenter_names, "UTF-8") + "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"attendee" + "\"" + "\r\n");
			dos.writeBytes("\r\n"
					+ URLEncoder.encode("" + attendee_ids, "UTF-8") + "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"start_time" + "\"" + "\r\n");
			dos.writeBytes("\r\n"
					+ URLEncoder.encode("" + start_time1, "UTF-8") + "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"end_time" + "\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + end_time1, "UTF-8")
					+ "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"sign_time" + "\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + sign_time1, "UTF-8")
					+ "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"meeting_address" + "\"" + "\r\n");
			dos.writeBytes("\r\n"
					+ URLEncoder.encode("" + meeting_address1, "UTF-8")
					+ "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"linkman" + "\"" + "\r\n");
			dos.writeBytes("\r\n"
					+ URLEncoder.encode("" + linkman, "UTF-8") + "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\"linkman_phone" + "\"" + "\r\n");
			dos.writeBytes("\r\n"
					+ URLEncoder.encode("" + linkman_phone1, "UTF-8") + "\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; " + "name=\"desc"
					+ "\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + desc, "UTF-8")
					+ "\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; " + "name=\"desc"
					+ "\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + desc, "UTF-8")
					+ "\r\n");

			// Each attachment becomes a part named Meeting[attachment][i] with a URL-encoded base
			// name as its filename. The raw bytes are copied in 8 KB chunks. A missing file
			// throws, and the outer catch then makes the whole call return "".
			for (int i = 0; i < attachList.size(); i++) {
				String filePath = (String) attachList.get(i).get("filePath");

				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"Meeting[attachment][" + i + "]\";filename=\""
						+ URLEncoder.encode("" + filePath.substring(filePath.lastIndexOf("/") + 1), "UTF-8") + "\"\r\n");
				System.out.println("-===="+URLEncoder.encode("" + filePath.substring(filePath.lastIndexOf("/") + 1), "UTF-8") + "\"");
				dos.writeBytes("\r\n");

				FileInputStream fis = new FileInputStream(filePath);
				byte[] buffer = new byte[8192];
				int count = 0;
				while ((count = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, count);
				}
				fis.close();

				dos.writeBytes("\r\n");
			}

			// The closing delimiter, with a trailing "--", ends the body and must follow all the
			// parts.
			dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			dos.flush();
			dos.close();

			// Reading the response sends the request. For HTTP error statuses HttpURLConnection
			// throws here instead, which also leads to an empty result.
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(isr);
			

			String inputline;
			StringBuilder sb = new StringBuilder();
			// readLine strips line endings, so a body of several lines is returned joined with no
			// separators.
			while ((inputline = bufferedReader.readLine()) != null) {
				sb.append(inputline);
			}
			result = sb.toString();
			dos.close();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * showDialog builds the dialog through onCreateDialog on the first call only and reuses that
	 * dialog afterwards.
	 */
	public void attachDelAll(View v) {
		showDialog(DIALOG_CONFIRM_ID);
	}

	// 拍照功能
	protected void doTakePhoto() {
		// If no camera app handles the intent, the ActivityNotFoundException is printed and
		// nothing else happens.
		try {
			// Launch camera to take a photo
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 从相册中获取图片功能
	private void doSelectImageFromLoacal() {
		// Opens a chooser over any app that returns images; the pick arrives in onActivityResult
		// under PHOTO_PICKED_WITH_DATA.
		String selectTitle = getString(R.string.choosepic);
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, selectTitle),
				PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * The first four checks are independent and run whatever the resultCode, as long as a result
	 * intent came back; only the image branch below also requires RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {

		// The file manager returns a full path in the "file" extra. For example,
		// "/sdcard/a/report.doc" gives the name "report.doc"; a path with no slash gives
		// lastIndexOf -1 + 1 = 0, so the name is the whole string.
		if (FILE_RESULT_CODE == requestCode && result != null) {

			Bundle extras = result.getExtras();
			if (extras != null) {
				Map<String, Object> item = new HashMap<String, Object>();

				String filePath = extras.getString("file");

				item.put("fileName",
						filePath.substring(filePath.lastIndexOf("/") + 1));
				item.put("filePath", filePath);
				attachList.add(item);

				attachListview.setVisibility(View.VISIBLE);
				// Setting the adapter again rebinds the list to the grown attachList; the height
				// is then recomputed so every row is shown.
				attachListview.setAdapter(attachAdapter);
				setListViewHeightBasedOnChildren(attachListview);

				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
				}

				String afileSuffix = getString(R.string.afile);
				// The label is the count followed by a resource suffix, for example 2 followed by
				// the suffix text.
				attachTxt.setText(String.valueOf(attachList.size())
						+ afileSuffix);
			}
		}
		if (requestCode == ADD_RECEIVER_CODE && result != null) {

			ArrayList<Map<String, Object>> backList = new ArrayList<Map<String, Object>>();
			// The picker returns the complete selection under "mChoosedItems"; a shallow clone
			// replaces the old list, and the rows are redrawn from it.
			backList = (ArrayList<Map<String, Object>>) result
					.getSerializableExtra("mChoosedItems");
			choosedhuman = (ArrayList<Map<String, Object>>) backList.clone();
			initreceiver();
		}
		if (requestCode == ADD_COPY_CODE && result != null) {

			ArrayList<Map<String, Object>> backList = new ArrayList<Map<String, Object>>();
			backList = (ArrayList<Map<String, Object>>) result
					.getSerializableExtra("mChoosedItems");
			choosedcopyhuman = (ArrayList<Map<String, Object>>) backList
					.clone();
			initcopy();
		}
		if (requestCode == ADD_ATTEnd_CODE && result != null) {

			ArrayList<Map<String, Object>> backList = new ArrayList<Map<String, Object>>();
			backList = (ArrayList<Map<String, Object>>) result
					.getSerializableExtra("mChoosedItems");
			choosedAttendhuman = (ArrayList<Map<String, Object>>) backList
					.clone();
			initAttend();
		}

		// Canceled or failed results stop here, so only a successful image pick is handled below.
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == PHOTO_PICKED_WITH_DATA) {
			// Any earlier bitmap is recycled before a new image is handled, freeing its pixel
			// memory.
			if (bitMap != null && !bitMap.isRecycled()) {
				bitMap.recycle();
			}

			Uri selectedImageUri = result.getData();

			System.out.println("selectedImageUri=========" + selectedImageUri);
			if (selectedImageUri != null) {
				String tempPath = selectedImageUri.toString();
				String filePath;
				if (tempPath.startsWith("file")) {
					filePath = Uri.decode(tempPath.substring(7));
				} else {
					// For a content URI, the path is read from the MediaStore DATA column. A null
					// cursor, a missing column or an empty cursor each end the method without
					// adding anything; the cursor is closed in every case.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(
							selectedImageUri, filePathColumn, null, null, null);
					if (cursor == null) {
						return;
					}
					try {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = (columnIndex >= 0 && cursor.moveToFirst())
								? cursor.getString(columnIndex) : null;
					} finally {
						cursor.close();
					}
					if (filePath == null) {
						return;
					}
				}

				System.out.println("picturePath==============" + filePath);

				Map<String, Object> item = new HashMap<String, Object>();

				item.put("fileName",
						filePath.substring(filePath.lastIndexOf("/") + 1));
				item.put("filePath", filePath);
				attachList.add(item);

				attachListview.setVisibility(View.VISIBLE);
				attachListview.setAdapter(attachAdapter);
				setListViewHeightBasedOnChildren(attachListview);

				if (attachList.size() > 0) {
					attachLayout.setVisibility(View.VISIBLE);
				}

				String afileSuffix = getString(R.string.afile);
				attachTxt.setText(String.valueOf(attachList.size())
						+ afileSuffix);
			}
		}
	}

	/**
	 * Rebuilds the presenter rows from choosedhuman. For example, 8 people give buttons for
	 * entries 0-2 in row 1 and 3-5 in row 2, then a single "······" in row 3. Each button's tag is
	 * its list index, which removereceiver uses.
	 */
	public void initreceiver() {
		receivelayout1.removeAllViews();
		receivelayout2.removeAllViews();
		receivelayout3.removeAllViews();
		// One params object, with 5-pixel margins, is shared by every view added in the loop.
		LayoutParams cc = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		cc.leftMargin = 5;
		cc.rightMargin = 5;
		cc.topMargin = 5;
		for (int i = 0; i < choosedhuman.size(); i++) {
			if (i < 3) {
				String name = (String) choosedhuman.get(i).get("user_name");
				Button btn = new Button(this);
				btn.setTag(i);
				btn.setText(name);
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundResource(R.drawable.btn_back);
				btn.setPadding(4, 5, 4, 5);
				receivelayout1.addView(btn, cc);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removereceiver(v);
					}
				});
			}
			if (i > 2 && i < 6) {
				String name = (String) choosedhuman.get(i).get("user_name");
				Button btn = new Button(this);
				btn.setTag(i);
				btn.setText(name);
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundResource(R.drawable.btn_back);
				btn.setPadding(4, 5, 4, 5);
				receivelayout2.addView(btn, cc);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removereceiver(v);
					}
				});
			}
			// The break makes sure the marker is added once, however long the list is.
			if (i > 5) {
				TextView tv = new TextView(this);
				tv.setTextSize(14);
				tv.setTextColor(Color.rgb(38, 38, 38));
				tv.setText("······");
				receivelayout3.addView(tv, cc);
				break;
			}
		}
	}

	/**
	 * Same row layout as initreceiver, applied to choosedAttendhuman on rows 7-9, with
	 * removeAttend as the click handler.
	 */
	public void initAttend() {
		receivelayout7.removeAllViews();
		receivelayout8.removeAllViews();
		receivelayout9.removeAllViews();
		LayoutParams cc = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		cc.leftMargin = 5;
		cc.rightMargin = 5;
		cc.topMargin = 5;
		for (int i = 0; i < choosedAttendhuman.size(); i++) {
			if (i < 3) {
				String name = (String) choosedAttendhuman.get(i)
						.get("user_name");
				Button btn = new Button(this);
				btn.setTag(i);
				btn.setText(name);
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundResource(R.drawable.btn_back);
				btn.setPadding(4, 5, 4, 5);
				receivelayout7.addView(btn, cc);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeAttend(v);
					}
				});
			}
			if (i > 2 && i < 6) {
				String name = (String) choosedAttendhuman.get(i)
						.get("user_name");
				Button btn = new Button(this);
				btn.setTag(i);
				btn.setText(name);
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundResource(R.drawable.btn_back);
				btn.setPadding(4, 5, 4, 5);
				receivelayout8.addView(btn, cc);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeAttend(v);
					}
				});
			}
			if (i > 5) {
				TextView tv = new TextView(this);
				tv.setTextSize(14);
				tv.setTextColor(Color.rgb(38, 38, 38));
				tv.setText("······");
				receivelayout9.addView(tv, cc);
				break;
			}
		}
	}

	/**
	 * On confirm, the index from the tag is removed and initAttend rebuilds every row, so the tags
	 * are renumbered. For example, removing index 1 from [A,B,C,D] leaves [A,C,D] with tags 0, 1
	 * and 2.
	 */
	public void removeAttend(final View v) {
		String delete_the_CC = getString(R.string.delete_the_CC);
		String prompt = getString(R.string.prompt);
		Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(delete_the_CC);
		dialog.setTitle(prompt);
		dialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						int position = (Integer) v.getTag();
						choosedAttendhuman.remove(position);
						receivelayout8.removeView(v);
						initAttend();
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	/**
	 * Same row layout as initreceiver, applied to choosedcopyhuman on rows 4-6, with removecopy as
	 * the click handler.
	 */
	public void initcopy() {
		receivelayout4.removeAllViews();
		receivelayout5.removeAllViews();
		receivelayout6.removeAllViews();
		LayoutParams cc = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		cc.leftMargin = 5;
		cc.rightMargin = 5;
		cc.topMargin = 5;
		for (int i = 0; i < choosedcopyhuman.size(); i++) {
			if (i < 3) {
				String name = (String) choosedcopyhuman.get(i).get("user_name");
				Button btn = new Button(this);
				btn.setTag(i);
				btn.setText(name);
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundResource(R.drawable.btn_back);
				btn.setPadding(4, 5, 4, 5);
				receivelayout4.addView(btn, cc);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removecopy(v);
					}
				});
			}
			if (i > 2 && i < 6) {
				String name = (String) choosedcopyhuman.get(i).get("user_name");
				Button btn = new Button(this);
				btn.setTag(i);
				btn.setText(name);
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundResource(R.drawable.btn_back);
				btn.setPadding(4, 5, 4, 5);
				receivelayout5.addView(btn, cc);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removecopy(v);
					}
				});
			}
			if (i > 5) {
				TextView tv = new TextView(this);
				tv.setTextSize(14);
				tv.setTextColor(Color.rgb(38, 38, 38));
				tv.setText("······");
				receivelayout6.addView(tv, cc);
				break;
			}
		}
	}

	/**
	 * Sends the current selection under "choosed" and request 1 to the tree picker, so it can open
	 * with those people already chosen; the reply is handled under ADD_ATTEnd_CODE.
	 */
	public void AddAttend(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("choosed", choosedAttendhuman);
		intent.putExtras(bundle);
		intent.putExtra("request", 1);
		intent.setClass(this, Tree_Structure_Activity.class);
		startActivityForResult(intent, ADD_ATTEnd_CODE);
	}

	/**
	 * Same as AddAttend for the presenter group; the reply is handled under ADD_RECEIVER_CODE.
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
	 * Same as AddAttend for the copy group; the reply is handled under ADD_COPY_CODE.
	 */
	public void AddCopy(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("choosed", choosedcopyhuman);
		intent.putExtras(bundle);
		intent.putExtra("request", 1);
		intent.setClass(this, Tree_Structure_Activity.class);
		startActivityForResult(intent, ADD_COPY_CODE);
	}

	/**
	 * Sets the list height to fit all its rows. measure(0, 0) measures each row with an
	 * unspecified size; the row heights are summed and the dividers between rows are added. For
	 * example, three 40-pixel rows with a 2-pixel divider give 120 + 4 + 1 = 125.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
				+ 1;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Shows the given text under the send-failed title; the confirm button has no listener, so it
	 * only dismisses the dialog.
	 */
	public void erralert(String string) {
		String sendfailed = getString(R.string.sendfailed);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(sendfailed);
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setMessage(string);
		alert.setPositiveButton(R.string.confirm, null);
		alert.create().show();
	}

	/**
	 * Works like removeAttend on choosedhuman, then rebuilds the rows through initreceiver.
	 */
	public void removereceiver(final View v) {
		String delete_the_addresseer = getString(R.string.delete_the_addresseer);
		String prompt = getString(R.string.prompt);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(delete_the_addresseer);
		dialog.setTitle(prompt);
		dialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int position = (Integer) v.getTag();
						choosedhuman.remove(position);
						receivelayout1.removeView(v);
						initreceiver();
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	/**
	 * Works like removeAttend on choosedcopyhuman, then rebuilds the rows through initcopy.
	 */
	public void removecopy(final View v) {
		String delete_the_CC = getString(R.string.delete_the_CC);
		String prompt = getString(R.string.prompt);
		Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(delete_the_CC);
		dialog.setTitle(prompt);
		dialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int position = (Integer) v.getTag();
						choosedcopyhuman.remove(position);
						receivelayout5.removeView(v);
						initcopy();
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	/**
	 * Shown by OnSend when all three person lists are empty.
	 */
	public void blankalert() {
		String sendfailed = getString(R.string.sendfailed);
		String select_at_least = getString(R.string.select_at_least);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(sendfailed);
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setMessage(select_at_least);
		alert.setPositiveButton(R.string.confirm, null);
		alert.create().show();
	}

	/**
	 * Leaves without sending; the selections and attachments are dropped with the activity.
	 */
	public void OnBackToList(View v) {
		finish();
	}

	/**
	 * attachHide and attachShow only swap the list's visibility and which of the two buttons is
	 * shown; attachList is left as it is.
	 */
	public void attachHide(View v) {
		attachListview.setVisibility(View.GONE);
		btnattachhide.setVisibility(View.GONE);
		btnattachshow.setVisibility(View.VISIBLE);
	}

	public void attachShow(View v) {
		attachListview.setVisibility(View.VISIBLE);
		btnattachhide.setVisibility(View.VISIBLE);
		btnattachshow.setVisibility(View.GONE);
	}

	/**
	 * The file manager's chosen path comes back in the "file" extra under FILE_RESULT_CODE.
	 */
	public void addattach(View v) {
		Intent contactChooserIntent = new Intent(this, ChooseTypeFileManager.class);
		startActivityForResult(contactChooserIntent, FILE_RESULT_CODE);
	}

	public void addimage(View v) {

		doSelectImageFromLoacal();

	}

	/**
	 * Builds the delete-all confirmation for DIALOG_CONFIRM_ID and returns null for any other id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_CONFIRM_ID:
			String prompt_Message = getString(R.string.delete_all_attachments);
			String prompt = getString(R.string.prompt);

			Builder dialog_sub = new AlertDialog.Builder(this);
			dialog_sub.setMessage(prompt_Message);
			dialog_sub.setTitle(prompt);
			dialog_sub.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Empties the attachments and hides their section; adding a new
							// attachment later sets the adapter again, so the list redraws from
							// the emptied attachList.
							attachList.clear();
							attachLayout.setVisibility(View.GONE);
							attachListview.setVisibility(View.GONE);
						}
					});
			dialog_sub.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});

			dialog = dialog_sub.create();
			break;
		}
		return dialog;
	}

	/*
	 * Adapter
	 */
	public class MyAttachAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * Reads attachList directly, so the count and items always follow the activity's current
		 * list; the item id is simply the position.
		 */
		public MyAttachAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return attachList.size();
		}

		@Override
		public Object getItem(int position) {
			return attachList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls
			// to findViewById() on each row.

			if (convertView == null) {
				holder = new ViewHolder();

				// Inflate a new view hierarchy from the specified xml resource.
				convertView = inflater.inflate(R.layout.attachitem, null);

				// Bind the template views to the ViewHolder and store the
				// holder with the view.
				holder.attachName = (TextView) convertView
						.findViewById(R.id.attachName);
				holder.attachDelete = (Button) convertView
						.findViewById(R.id.attachDelete);
				convertView.setTag(holder); // Set the tag of the view to this
											// holder
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> objectMap = attachList.get(position);

			String filename = (String) objectMap.get("fileName");

			holder.attachName.setText(filename);
			// A new listener is made on every bind, so a recycled row's button always deletes the
			// item now shown at that position.
			holder.attachDelete.setOnClickListener(new DelButtonListener(
					position));

			return convertView;
		}
	}

	/*
	 * Class for Attachment
	 */
	public final class ViewHolder {
		/**
		 * The row's child views, cached by getView in the row's tag.
		 */
		public TextView attachName;
		public Button attachDelete;
	}

	/**
	 * Holds the position from bind time; notifyDataSetChanged after a removal rebinds the rows,
	 * which gives the remaining rows fresh positions.
	 */
	private class DelButtonListener implements OnClickListener {

		private int position;

		DelButtonListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Every row inflates the same layout, so any row's delete button has the same id as
			// the button in the last-bound holder, and this test passes for each of them.
			if (v.getId() == holder.attachDelete.getId()) {
				attachList.remove(position);
				attachAdapter.notifyDataSetChanged();
				attachTxt.setText(String.valueOf(attachList.size()) + "个文件");
				if (attachList.size() == 0) {
					attachLayout.setVisibility(View.GONE);
				}
				setListViewHeightBasedOnChildren(attachListview);
			}
		}

	}

	/**
	 * The clicked view's id picks the target field: relativeLayout22 sets the start time,
	 * relativeLayout23 the end time, and any other id the sign time. The wheels open at the
	 * current date and time.
	 */
	public void buttonClick(View view) {
		final int id = view.getId();

		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = factory.inflate(R.layout.time_picker, null);

		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added here and taken off again for the wheel
		// index. For example, March gives MONTH 2, then month 3, then item 2, which is "03".
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		yearWheel = (WheelView2) textEntryView.findViewById(R.id.yearwheel);
		monthWheel = (WheelView2) textEntryView.findViewById(R.id.monthwheel);
		dayWheel = (WheelView2) textEntryView.findViewById(R.id.daywheel);
		hourWheel = (WheelView2) textEntryView.findViewById(R.id.hourwheel);
		minuteWheel = (WheelView2) textEntryView
				.findViewById(R.id.minutewheel);

		AlertDialog.Builder alert = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		alert.setView(textEntryView);

		yearWheel.setAdapter(new StrericWheelAdapter(yearContent));
		// The year wheel starts at 2013, the first entry in yearContent, so the index is the
		// offset from it; for example, 2015 gives index 2. Years outside 2013-2042 have no entry.
		yearWheel.setCurrentItem(year - 2013);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		monthWheel.setAdapter(new StrericWheelAdapter(monthContent));
		monthWheel.setCurrentItem(month - 1);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		dayWheel.setAdapter(new StrericWheelAdapter(dayContent));
		dayWheel.setCurrentItem(day - 1);
		dayWheel.setCyclic(true);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		hourWheel.setAdapter(new StrericWheelAdapter(hourContent));
		hourWheel.setCurrentItem(hour);
		hourWheel.setCyclic(true);
		hourWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		minuteWheel.setAdapter(new StrericWheelAdapter(minuteContent));
		minuteWheel.setCurrentItem(minute);
		minuteWheel.setCyclic(true);
		minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());

		// Joins the zero-padded labels as "yyyy-MM-dd HH:mm", for example "2014-03-07 09:05".
		alert.setPositiveButton("确定",	new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						sb.append(yearWheel.getCurrentItemValue());
						sb.append("-");
						sb.append(monthWheel.getCurrentItemValue());
						sb.append("-");
						sb.append(dayWheel.getCurrentItemValue());
						sb.append(" ");
						sb.append(hourWheel.getCurrentItemValue());
						sb.append(":");
						sb.append(minuteWheel.getCurrentItemValue());
						if (id == R.id.relativeLayout22) {
							start_time.setText(sb);
						} else if (id == R.id.relativeLayout23) {
							end_time.setText(sb);
						} else {
							sign_time.setText(sb);
						}
						dialog.cancel();
					}

				});
		alert.show();
	}
	
	/**
	 * Fills the wheel labels: 30 years from 2013 to 2042, months 01-12, days 01-31 for every
	 * month, hours 00-23 and minutes 00-59. A single-digit value gets a leading zero, so every
	 * part of the assembled time string has a fixed width.
	 */
	public void initContent() {
		yearContent = new String[30];
		for (int i = 0; i < 30; i++) {
			yearContent[i] = String.valueOf(2013 + i);
		}

		monthContent = new String[12];
		for (int i = 0; i < 12; i++) {
			monthContent[i] = String.valueOf(i + 1);
			if (monthContent[i].length() < 2) {
				monthContent[i] = "0" + monthContent[i];
			}
		}

		dayContent = new String[31];
		for (int i = 0; i < 31; i++) {
			dayContent[i] = String.valueOf(i + 1);
			if (dayContent[i].length() < 2) {
				dayContent[i] = "0" + dayContent[i];
			}
		}

		hourContent = new String[24];
		for (int i = 0; i < 24; i++) {
			hourContent[i] = String.valueOf(i);
			if (hourContent[i].length() < 2) {
				hourContent[i] = "0" + hourContent[i];
			}
		}

		minuteContent = new String[60];
		for (int i = 0; i < 60; i++) {
			minuteContent[i] = String.valueOf(i);
			if (minuteContent[i].length() < 2) {
				minuteContent[i] = "0" + minuteContent[i];
			}
		}

	}
}
