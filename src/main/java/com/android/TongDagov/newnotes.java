/*
 * Adds a new note or edits an existing one, depending on the extras it receives. onCreate reads
 * session data from the "login" preferences and note fields from the Intent; with no "content"
 * extra it starts blank with color "0". The Back key and OnBack both go through saveContent, which
 * starts the addNote task only when the text is non-empty and the text or color changed. The task
 * sends "update" when qId is non-empty and "create" otherwise, posts an EventBus "refresh" on code
 * "200", and finishes. The color popup stores an index "0"–"4" into NoteCategoryList.colorArray,
 * and setViewBackgroudColor paints the layout and editor from that index.
 */
package com.android.TongDagov;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.list.NoteCategoryList;
import com.td.utils.KeyboardUtils;
import com.td.utils.MessageEvent;
import com.td.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加便签 和编辑便签
 */
public class newnotes extends BaseActivity implements OnClickListener {

	/**
	 * The cookie name is fixed here instead of read from a string resource.
	 */
	private static String phpsessidName = "GOASESSID";
	private final static  String CREATE = "create";
	private final static  String UPDATE = "update";
	/**
	 * Any swatch click sets this, even a click on the current color, so saveContent treats it as a
	 * change.
	 */
	private boolean has_color_changed = false;//颜色是否修改过
	/**
	 * Compared as a string with the response's "code" field.
	 */
	private static final String resultSuccess = "200";

	private PopupWindow pop;
	private ImageView changColorImg;
	private TextView color1, color2, color3, color4, color5;// 选项 添加小圆点
	private LinearLayout popupLayout; // popupwindow布局
	private String Uid;
	private ProgressDialog mpDialog;// ProgressDialog 即进度对话框
	private SharedPreferences Shared;
	private String errlog;
	private String weburl;
	private String note_id;
	private String edit_time;
	private TextView btn; // 屏幕上方操作栏
	private EditText etcontent;// 便签内容
	private TextView time; // 显示当前便签的最新日期
	private LinearLayout rlout;

	/**
	 * Holds a colorArray index as a string, not a color value.
	 */
	private String color = "";
	private String typeId = "";// 分类ID
	/**
	 * A non-empty value makes the save task send "update" with this id.
	 */
	private String qId = "";// 便签ID
	private String content1 = ""; // 便签内容
	private String edit_time1 = "";// 便签最近一次编辑时间
	private int backgroudColor = 0;
	private String OaUrl;
	private String Psession;

	@SuppressLint({ "CutPasteId", "SimpleDateFormat" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newnotes);
		weburl = getString(R.string.url_create_note);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		// Sent joined with Psession as "p" to the note endpoint.
		Uid = Shared.getString("UID", "");

		// 从上个界面获取参数
		Intent intent = this.getIntent();
		note_id = intent.getStringExtra("note_id");
		typeId = intent.getStringExtra("type_id");
		qId = intent.getStringExtra("q_id");
		content1 = intent.getStringExtra("content");
		Log.e("测试", "str:" + content1);
		edit_time1 = intent.getStringExtra("edit_time");
		color = intent.getStringExtra("color");

		btn = (TextView) this.findViewById(R.id.notesstyle);
		rlout = (LinearLayout) this.findViewById(R.id.notescolor_layout);
		etcontent = (EditText) this.findViewById(R.id.notes);
		time = (TextView) this.findViewById(R.id.timeofnotes);
		changColorImg = (ImageView) findViewById(R.id.change_color_img);

		btn.setOnClickListener(this);
		changColorImg.setOnClickListener(this);

		etcontent.setOnClickListener(this);

		this.time.setText("");

		// 初始化内容
		if (content1 != null) {
			this.etcontent.setText(content1);
			this.time.setText("");
		} else {
			color = "0";
		}

		// 初始化Popupwindow
		initPopupwindow();
		// color must already be a digit string here, because it is parsed as an index.
		setViewBackgroudColor(color);

	}

	public void OnBack(View v) {
		saveContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled, so holding the key does not start repeated saves;
		// returning true keeps the activity open until the save task finishes it.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			saveContent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 保存便签内容
	 */
	private void saveContent() {
		// 判断是否需要保存
		boolean onsave = true;
		// Treating a missing original as "" lets the equals check below work for new notes.
		if (content1 == null) {
			content1 = "";
		}
		// For example, reopening a note and leaving without typing or picking a color sets onsave
		// to false.
		if (content1.equals(etcontent.getText().toString()) && (!has_color_changed)) {// 内容在没有更改的情况下
			onsave = false;
		}
		// Empty text is never sent, even after a color pick; that case goes to the else branch and
		// closes without a request.
		if (etcontent.getText().toString().length() > 0 && onsave == true) {
			content1 = etcontent.getText().toString();
			// 发起json请求 保存便签
			String str = "保存中";
			ToastUtils.showTime(context, str, 100);
			new addNote().execute();
		} else {
			Intent intent = new Intent();
			intent.putExtra("hasEdited", false);
			// Result code 1 with hasEdited false tells the caller that nothing was saved.
			setResult(1, intent);
			finish();
		}
	}

	// 异步添加或更新便签
	private class addNote extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			// qId comes from the "q_id" extra, so its presence picks update over create.
			if (!qId.equals("")) {
				result = addNote(UPDATE);
			} else {
				result = addNote(CREATE);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("result----", result);
			String Str = "";
			try {
				JSONObject resultJson = new JSONObject(result);
				String retCode = resultJson.getString("code");
				// On "200" the EventBus "refresh" message lets listeners reload; any other code
				// only toasts a failure.
				if (retCode.equals(resultSuccess)) {
					EventBus.getDefault().post(new MessageEvent(("refresh")));
					Str = "保存成功";
					ToastUtils.show(context, Str);
				} else {
					Str = "保存失败";
					ToastUtils.show(context, Str);
				}
				// Finish runs after both the success and failure toasts, but is skipped when the
				// response is not JSON, so the screen then stays open.
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 添加或编辑便签
	 * 
	 * @param action
	 * @return
	 */
	public String addNote(String action) {

		// Sends "p" as Uid;Psession, includes q_id only for update, then action, type_id, content
		// and color. The return value is whatever HttpRequest.getDataList yields for that URL,
		// cookie and list.
		String url = OaUrl + weburl;
		String cookie = phpsessidName + "=" + Psession;
		HttpRequest req = new HttpRequest();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("p", Uid + ";" + Psession));
		if (!action.equals(CREATE)) {
			params.add(new BasicNameValuePair("q_id", qId));
		}
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("type_id", typeId));
		params.add(new BasicNameValuePair("content", content1));
		params.add(new BasicNameValuePair("color", color));
		return req.getDataList(url, cookie, params);
	}

	// 更改便签背景色 popupwindow初始化
	public void initPopupwindow() {

		View popupwindow = LayoutInflater.from(newnotes.this).inflate(
				R.layout.changenotesback, null);
		pop = new PopupWindow(popupwindow, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// Android's PopupWindow needs a background set for outside touches to dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);// 设置能响应外部触屏事件。
		pop.setFocusable(true);

		popupLayout = (LinearLayout) popupwindow
				.findViewById(R.id.popup_linearLayout);

		color1 = (TextView) popupwindow.findViewById(R.id.color_1);
		color2 = (TextView) popupwindow.findViewById(R.id.color_2);
		color3 = (TextView) popupwindow.findViewById(R.id.color_3);
		color4 = (TextView) popupwindow.findViewById(R.id.color_4);
		color5 = (TextView) popupwindow.findViewById(R.id.color_5);

		// Swatch i is painted with colorArray[i], matching the index string its click handler
		// stores.
		color1.setBackgroundColor(Color
				.parseColor(NoteCategoryList.colorArray[0]));
		color2.setBackgroundColor(Color
				.parseColor(NoteCategoryList.colorArray[1]));
		color3.setBackgroundColor(Color
				.parseColor(NoteCategoryList.colorArray[2]));
		color4.setBackgroundColor(Color
				.parseColor(NoteCategoryList.colorArray[3]));
		color5.setBackgroundColor(Color
				.parseColor(NoteCategoryList.colorArray[4]));

		// 点击事件
		color1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each swatch stores its index, marks the color as changed, repaints and closes
				// the popup; the four handlers below do the same with "1" to "4".
				color = "0";
				has_color_changed = true;
				setViewBackgroudColor(color);
				pop.dismiss();
			}
		});
		color2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				color = "1";
				has_color_changed = true;
				setViewBackgroudColor(color);
				pop.dismiss();
			}
		});
		color3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				color = "2";
				has_color_changed = true;
				setViewBackgroudColor(color);
				pop.dismiss();
			}
		});
		color4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				color = "3";
				has_color_changed = true;
				setViewBackgroudColor(color);
				pop.dismiss();
			}
		});
		color5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				color = "4";
				has_color_changed = true;
				setViewBackgroudColor(color);
				pop.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notesstyle: // 上方操作栏
			// Tapping the top bar hides the keyboard and the bar; tapping the note text shows the
			// bar again.
			KeyboardUtils.hideKeyboard(etcontent);
			btn.setVisibility(View.GONE);
			break;
		case R.id.notes: // 便签内容
			btn.setVisibility(View.VISIBLE);
			break;
		case R.id.change_color_img:// 改变背景色
			// The same button toggles the popup, opening it below the icon with no offset.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAsDropDown(changColorImg, 0, 0);// 显示位置
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置布局颜色
	 * 
	 * @param color
	 *            颜色ID
	 */
	private void setViewBackgroudColor(String color) {
		// For example, color "2" picks colorArray[2] and parses it to a color int, which is
		// applied to both the layout and the editor.
		int colorId = Color
				.parseColor(NoteCategoryList.colorArray[Integer.valueOf(color)]);
		rlout.setBackgroundColor(colorId);
		etcontent.setBackgroundColor(colorId);
	}

}
