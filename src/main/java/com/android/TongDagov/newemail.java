/*
 * Writes, replies to or forwards an email. The extras set the mode, the subject, a preset
 * recipient, local files and the original message shown in a WebView. Recipients and CC are picked
 * in Tree_Structure_Activity and shown as removable buttons, and local attachments are merged in
 * without duplicates. send posts everything through OkHttpUtils: a saved draft stores draftId and
 * marks its files as uploaded, so a later save or send reuses that draft, while a successful send
 * closes the screen.
 */
package com.android.TongDagov;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.constans.MyConstans;
import com.td.utils.MyFileUtils;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写邮件：新建、回复（EmailOperateType 290）、转发（291，带上原邮件附件）、发送本地文件（292，extra files）。
 * 收件人、抄送人从组织树选择；发送或存草稿都走 url_send_email。
 */
public class newemail extends BaseActivity {
	/** 与 Tree_Structure_Activity 的 request 对应：1 收件人，2 抄送 */
	private static final int ADD_RECEIVER_CODE = 1;
	/**
	 * Used both as the request code and as the "request" extra, so results for receivers and for
	 * CC can be told apart.
	 */
	private static final int ADD_COPY_CODE = 2;

	/**
	 * Values of the EmailOperateType extra; 0, the default, is a new email.
	 */
	public static final int EMAIL_REPLY = 290;
	public static final int EMAIL_FORWARD = 291;
	public static final int EMAIL_SEND_FILES = 292;

	private SharedPreferences Shared;
	private String OaUrl, Psession, phpsessidName;

	private LinearLayout receiver_layout, copy_layout, attach_layout;
	private EditText editSubject, editContent;
	private RadioGroup important_group;
	private TextView textTitle, fw_attach_text;

	/**
	 * Each entry is a map with at least user_uid and user_name; the picker's result replaces the
	 * whole list.
	 */
	ArrayList<Map<String, Object>> choosedhuman = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> choosedcopyhuman = new ArrayList<Map<String, Object>>();
	/** 附件的本地路径 */
	private ArrayList<String> attachList = new ArrayList<String>();

	private int emailOperateType;
	/** 回复、转发的原邮件 */
	private String q_id;
	/** 存过草稿后服务器给的草稿号，再存或发送时用它，不另建一封 */
	private String draftId = "";
	/** 已随草稿存到服务器的附件，再存或发送时不重传 */
	private ArrayList<String> savedFiles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newemail);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		phpsessidName = getString(R.string.sessid_name);

		textTitle = (TextView) findViewById(R.id.textTitle);
		receiver_layout = (LinearLayout) findViewById(R.id.receiver_layout);
		copy_layout = (LinearLayout) findViewById(R.id.copy_layout);
		attach_layout = (LinearLayout) findViewById(R.id.attach_layout);
		editSubject = (EditText) findViewById(R.id.editSubject);
		editContent = (EditText) findViewById(R.id.editContent);
		important_group = (RadioGroup) findViewById(R.id.important_group);
		fw_attach_text = (TextView) findViewById(R.id.fw_attach_text);
		WebView original_webview = (WebView) findViewById(R.id.original_webview);

		Intent intent = getIntent();
		// Any value other than EMAIL_REPLY or EMAIL_FORWARD keeps the default title.
		emailOperateType = intent.getIntExtra("EmailOperateType", 0);
		q_id = intent.getStringExtra("q_id");
		String subject = intent.getStringExtra("subject");
		if (subject != null) {
			editSubject.setText(subject);
		}
		// 回复（chooseintent 1）或给某人写信（2）：带入收件人
		String user_id = intent.getStringExtra("user_id");
		// A preset recipient needs both a positive chooseintent and a non-empty user_id.
		if (intent.getIntExtra("chooseintent", 0) > 0 && !TextUtils.isEmpty(user_id)) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("user_uid", user_id);
			item.put("user_name", intent.getStringExtra("user_name"));
			choosedhuman.add(item);
		}
		if (emailOperateType == EMAIL_REPLY) {
			textTitle.setText(R.string.reply);
		} else if (emailOperateType == EMAIL_FORWARD) {
			textTitle.setText(R.string.email_forward_text);
			// 原邮件的附件由服务器随转发一并带上
			int n = 0;
			String attachment_id = intent.getStringExtra("attachment_id");
			if (attachment_id != null) {
				// Counts only non-empty ids, so "12,34," and "12, ,34" both give 2.
				for (String id : attachment_id.split(",")) {
					if (id.trim().length() > 0) {
						n++;
					}
				}
			}
			if (n > 0) {
				fw_attach_text.setText("原邮件" + n + getString(R.string.afile));
				fw_attach_text.setVisibility(View.VISIBLE);
			}
		}
		// 本地下载文件页选中的文件
		List<File> files = (List<File>) intent.getSerializableExtra("files");
		if (files != null) {
			for (File f : files) {
				attachList.add(f.getAbsolutePath());
			}
		}
		// 回复、转发时在下方显示原邮件
		String url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			original_webview.setVisibility(View.VISIBLE);
			original_webview.getSettings().setJavaScriptEnabled(true);
			original_webview.setWebViewClient(new WebViewClient());
			// The session cookie call is made before loadUrl so it has run before the page loads.
			new HttpRequest().synCookies(this, url, Psession);
			original_webview.loadUrl(url);
		}
		// Draws the initial receiver, CC and attachment rows from what onCreate collected.
		initreceiver();
		initcopy();
		initattach();
	}

	public void AddReceiver(View v) {
		chooseHuman(choosedhuman, ADD_RECEIVER_CODE);
	}

	public void AddCopy(View v) {
		chooseHuman(choosedcopyhuman, ADD_COPY_CODE);
	}

	/**
	 * The current selection is passed in so the picker opens with it already chosen.
	 */
	private void chooseHuman(ArrayList<Map<String, Object>> choosed, int code) {
		Intent intent = new Intent(this, Tree_Structure_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("choosed", choosed);
		intent.putExtras(bundle);
		intent.putExtra("request", code);
		intent.putExtra("type", "email");
		startActivityForResult(intent, code);
	}

	public void addattach(View v) {
		MyFileUtils.getDownloadLocalFiles(this, 9);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// A cancelled picker returns null data and changes nothing.
		if (result == null) {
			return;
		}
		// The returned list replaces the old selection entirely instead of adding to it.
		if (requestCode == ADD_RECEIVER_CODE && result.getSerializableExtra("mChoosedItems") != null) {
			choosedhuman = (ArrayList<Map<String, Object>>) result.getSerializableExtra("mChoosedItems");
			initreceiver();
		}
		if (requestCode == ADD_COPY_CODE && result.getSerializableExtra("mChoosedItems") != null) {
			choosedcopyhuman = (ArrayList<Map<String, Object>>) result.getSerializableExtra("mChoosedItems");
			initcopy();
		}
		// New paths are added to the existing attachments and ones already present are skipped.
		if (requestCode == MyConstans.LOCAL_REQUESTCODE && resultCode == RESULT_OK) {
			ArrayList<String> paths = result.getStringArrayListExtra("files");
			if (paths != null) {
				for (String p : paths) {
					if (!attachList.contains(p)) {
						attachList.add(p);
					}
				}
				initattach();
			}
		}
	}

	/** 收件人、抄送人各一行按钮，点按钮确认后去掉此人 */
	private void initreceiver() {
		fillHuman(receiver_layout, choosedhuman, R.string.delete_the_addresseer);
	}

	private void initcopy() {
		fillHuman(copy_layout, choosedcopyhuman, R.string.delete_the_CC);
	}

	/**
	 * Rebuilds the whole row; each button's tag is its index, and the rebuild gives fresh tags
	 * after every removal.
	 */
	private void fillHuman(final LinearLayout layout, final ArrayList<Map<String, Object>> list, final int askRes) {
		layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			Button btn = new Button(this);
			btn.setTag(i);
			btn.setText((String) list.get(i).get("user_name"));
			btn.setTextColor(Color.WHITE);
			btn.setBackgroundResource(R.drawable.btn_back);
			btn.setPadding(4, 5, 4, 5);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					new AlertDialog.Builder(newemail.this).setTitle(R.string.prompt).setMessage(askRes)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Unboxing to int calls remove(int index), not remove(Object),
									// which would match no map.
									list.remove((int) (Integer) v.getTag());
									fillHuman(layout, list, askRes);
								}
							}).setNegativeButton(R.string.cancel, null).create().show();
				}
			});
			layout.addView(btn);
		}
	}

	private void initattach() {
		attach_layout.removeAllViews();
		for (int i = 0; i < attachList.size(); i++) {
			final String path = attachList.get(i);
			View item = getLayoutInflater().inflate(R.layout.attachitem, attach_layout, false);
			((TextView) item.findViewById(R.id.attachName)).setText(MyFileUtils.getFileName(path));
			item.findViewById(R.id.attachDelete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by path and then redraws, so the remaining items are inflated again.
					attachList.remove(path);
					initattach();
				}
			});
			attach_layout.addView(item);
		}
	}

	public void OnSend(View v) {
		// Sending needs at least one receiver or CC, but a draft can be saved with neither.
		if (choosedhuman.size() == 0 && choosedcopyhuman.size() == 0) {
			new AlertDialog.Builder(this).setTitle(R.string.sendfailed).setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(R.string.select_at_least).setPositiveButton(R.string.confirm, null).create().show();
		} else {
			send("send");
		}
	}

	public void OnSaveDraft(View v) {
		send("draft");
	}

	/**
	 * Joins uids with commas, for example "a,b"; an empty list gives "".
	 */
	private static String uids(ArrayList<Map<String, Object>> list) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> m : list) {
			if (b.length() > 0) {
				b.append(",");
			}
			b.append(m.get("user_uid"));
		}
		return b.toString();
	}

	/** ACTION=send|draft；转发时 FW_ID 为原邮件，附件随表单上传 */
	private void send(final String action) {
		// Radio buttons important1 and important2 map to "1" and "2"; anything else, including no
		// selection, gives "0".
		String important = "0";
		if (important_group.getCheckedRadioButtonId() == R.id.important1) {
			important = "1";
		} else if (important_group.getCheckedRadioButtonId() == R.id.important2) {
			important = "2";
		}
		// Q_ID is "" until a draft has been saved; after that it names the draft so the server
		// updates it instead of creating a new one.
		PostFormBuilder builder = OkHttpUtils.post().url(OaUrl + getString(R.string.url_send_email))
				.addHeader("Cookie", phpsessidName + "=" + Psession)
				.addParams("TO_ID", uids(choosedhuman))
				.addParams("COPY_TO_ID", uids(choosedcopyhuman))
				.addParams("SUBJECT", editSubject.getText().toString())
				.addParams("CONTENT", editContent.getText().toString())
				.addParams("IMPORTANT", important)
				.addParams("ACTION", action)
				.addParams("Q_ID", draftId);
		// FW_ID goes only with the first request; once a draft exists, the forwarded message is
		// already tied to that draft.
		if (emailOperateType == EMAIL_FORWARD && q_id != null && draftId.length() == 0) {
			builder.addParams("FW_ID", q_id);
		}
		for (String path : attachList) {
			// Files already sent with a draft are skipped, so a second save uploads only files
			// added since then.
			if (!savedFiles.contains(path)) {
				builder.addFile("ATTACHMENT[]", MyFileUtils.getFileName(path), new File(path));
			}
		}
		mpDialog.setMessage(getString(R.string.sending_please_wait));
		mpDialog.show();
		builder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				mpDialog.dismiss();
				erralert(getString(R.string.sendfailed));
			}

			@Override
			public void onResponse(String response, int id) {
				mpDialog.dismiss();
				try {
					JSONObject json = new JSONObject(response);
					// Success is the exact string "ok" under "status"; anything else shows the
					// server's tips.
					if (!"ok".equals(json.getString("status"))) {
						erralert(json.optString("tips"));
						return;
					}
					Toast.makeText(newemail.this, json.optString("tips"), Toast.LENGTH_SHORT).show();
					if ("draft".equals(action)) {
						// Keeps the draft id and marks every current attachment as uploaded for
						// the next save or send.
						draftId = json.optString("q_id");
						savedFiles.addAll(attachList);
					} else {
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					// A reply that is not JSON is shown as is in the error dialog.
					erralert(response);
				}
			}
		});
	}

	private void erralert(String msg) {
		new AlertDialog.Builder(this).setTitle(R.string.sendfailed).setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(msg).setPositiveButton(R.string.confirm, null).create().show();
	}

	public void OnBackToList(View v) {
		finish();
	}
}
