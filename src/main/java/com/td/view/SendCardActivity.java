/*
 * Composes a new forum post with optional attachments and submits it as a multipart form. Clicks
 * route through onClick. The pickers return paths to onActivityResult, which merges them into
 * attachList and redraws the removable attachment rows. sendCard validates the input, then hands
 * named fields to post, which the reply subclass reuses with its own layout, fields and result
 * code. On success the screen finishes with its result code so the caller can refresh.
 */
package com.td.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.PreferenceHelper;
import com.td.utils.MyFileUtils;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论区 发新帖：标题、内容，可附图片和文件（回帖的ReplyCardActivity沿用这里的附件和发送）
 */
public class SendCardActivity extends BaseActivity implements View.OnClickListener {

	/** 发帖成功的返回码（DiscussCardList据此刷新） */
	private final int SEND_CARD_RESULT_CODE = 292;
	/** 附件最多个数 */
	private final int MAX_ATTACH_COUNT = 9;

	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;
	private String phpsessidName;
	protected String q_id;// 讨论区id（回帖时为帖子id）
	private String filePickerBgColor;

	protected EditText subject_et, content_et;
	private Button back_btn, send_btn, add_pic_btn, add_file_btn;
	private LinearLayout files_ll;
	/**
	 * Ordered, duplicate-free list of selected file paths, capped at MAX_ATTACH_COUNT; the reply
	 * subclass also reads it for its empty check.
	 */
	protected ArrayList<String> attachList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout() is overridable, which lets the subclass swap the view before the lookups below;
		// both layouts must supply the same view ids, or setOnClickListener fails on a null view.
		setContentView(layout());

		q_id = getIntent().getStringExtra("q_id");
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		// The server base URL and session are read once here; the empty defaults give a relative
		// URL and an empty cookie value.
		Psession = Shared.getString("Psession", "");

		int theme = PreferenceHelper.getTheme(getApplicationContext());
		// 根据主题设置文件选择背景色
		if (theme == R.style.AppTheme_Red) {
			filePickerBgColor = "#CA0000";
		} else if (theme == R.style.AppTheme_Black) {
			filePickerBgColor = "#02162B";
		} else {
			filePickerBgColor = "#1288C0";
		}

		back_btn = (Button) findViewById(R.id.back_btn);
		send_btn = (Button) findViewById(R.id.send_btn);
		add_pic_btn = (Button) findViewById(R.id.add_pic_btn);
		add_file_btn = (Button) findViewById(R.id.add_file_btn);
		subject_et = (EditText) findViewById(R.id.subject_et);
		content_et = (EditText) findViewById(R.id.content_et);
		files_ll = (LinearLayout) findViewById(R.id.files_ll);

		back_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		add_pic_btn.setOnClickListener(this);
		add_file_btn.setOnClickListener(this);
	}

	protected int layout() {
		return R.layout.activity_send_card;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_pic_btn:
			if (attachList.size() >= MAX_ATTACH_COUNT) {
				// The % placeholder in the message is replaced with the limit, 9.
				ToastUtils.show(context, getString(R.string.select_file_over).replace("%", String.valueOf(MAX_ATTACH_COUNT)));
			} else {
				// The picker is told how many slots remain; for example, 3 attached files leave 6
				// to pick.
				MyFileUtils.gallery(this, MAX_ATTACH_COUNT - attachList.size());
			}
			break;
		case R.id.add_file_btn:
			if (attachList.size() >= MAX_ATTACH_COUNT) {
				ToastUtils.show(context, getString(R.string.select_file_over).replace("%", String.valueOf(MAX_ATTACH_COUNT)));
			} else {
				MyFileUtils.getSDCardFiles(this, filePickerBgColor, MAX_ATTACH_COUNT - attachList.size());
			}
			break;
		case R.id.send_btn:
			sendCard();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without data leave the list unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		List<String> files = null;
		if (requestCode == MyConstans.ABLUM_REQUESTCODE) {// 相册选择返回
			files = data.getStringArrayListExtra("select_result");
		} else if (requestCode == MyConstans.SDCARD_REQUEST) {// SD卡文件选择返回
			files = data.getStringArrayListExtra(Constant.RESULT_INFO);
		}
		if (files != null) {
			for (String path : files) {
				// Paths already attached are skipped and the cap is checked again, so the list
				// never exceeds 9 whatever the picker returns.
				if (!attachList.contains(path) && attachList.size() < MAX_ATTACH_COUNT) {
					attachList.add(path);
				}
			}
			showAttachList();
		}
	}

	/**
	 * 显示已选附件，点击一项即移除
	 */
	private void showAttachList() {
		files_ll.removeAllViews();
		for (final String path : attachList) {
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.item_card_attach, files_ll, false);
			tv.setText(MyFileUtils.getFileName(path));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing by path relies on the no-duplicates rule; the whole row list is
					// then rebuilt.
					attachList.remove(path);
					showAttachList();
				}
			});
			files_ll.addView(tv);
		}
	}

	/**
	 * 发帖：AREA_ID、SUBJECT、CONTENT 和附件 files[]
	 */
	protected void sendCard() {
		String subject = subject_et.getText().toString().trim();
		if (TextUtils.isEmpty(subject)) {
			ToastUtils.show(context, "请输入帖子标题");
			return;
		}
		// q_id is sent as the area id. CONTENT is added by post and may be empty for a new post.
		post(R.string.url_bbs_post, SEND_CARD_RESULT_CODE, "AREA_ID", q_id, "SUBJECT", subject);
	}

	/**
	 * 发到 url：成对的参数名和值、CONTENT 和附件 files[]，返回 {status, tips}；成功时以 resultCode 结束本界面
	 */
	protected void post(int url, final int resultCode, String... params) {
		// The URL is the saved server base plus a path resource. The session travels as a cookie
		// named by sessid_name.
		PostFormBuilder builder = OkHttpUtils.post()
				.url(OaUrl + getString(url))
				.addHeader("Cookie", phpsessidName + "=" + Psession)
				.addParams("CONTENT", content_et.getText().toString());
		// params must alternate name and value; an odd count would throw on params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			builder.addParams(params[i], params[i + 1]);
		}
		for (String path : attachList) {
			File file = new File(path);
			// Files deleted since they were picked are silently left out of the upload.
			if (file.exists()) {
				builder.addFile("files[]", MyFileUtils.getFileName(path), file);
			}
		}
		builder.build().execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				mpDialog.setMessage("正在发送，请稍候");
				mpDialog.show();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context, getString(R.string.sendfailed));
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject jo = new JSONObject(response);
					String tips = jo.optString("tips");
					// status is compared ignoring case. A server tips message, when present,
					// replaces the default toast text.
					if ("ok".equalsIgnoreCase(jo.getString("status"))) {
						ToastUtils.show(context, TextUtils.isEmpty(tips) ? getString(R.string.sendsuccessfully) : tips);
						// Finishing with this code lets the caller that started this screen for a
						// result refresh its list.
						setResult(resultCode);
						finish();
					} else {
						ToastUtils.show(context, TextUtils.isEmpty(tips) ? getString(R.string.sendfailed) : tips);
					}
				} catch (JSONException e) {
					ToastUtils.show(context, getString(R.string.sendfailed));
				}
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				mpDialog.dismiss();
			}
		});
	}
}
