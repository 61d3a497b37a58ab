/*
 * Builds the diary form, offering the type and reviewer spinners, a date picker and a list of
 * attachments the user can remove. OnSave puts the fields in a fixed order and passes them, with a
 * copy of the attachment paths, to SaveTask, which calls post for a hand-written multipart upload.
 * Fields are protected so that editdiary can refill them and call showTypes again after loading
 * types from the server.
 */
package com.android.TongDagov;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.td.lib.BaseActivity;
import com.td.lib.ChooseTypeFileManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 写工作日志：日志类型（keylist/valuelist）、日期、标题、内容、是否共享、审核人（auditkeylist/auditvaluelist，
 * 有时才显示）和附件，以multipart提交到url_new_diary（Q_ID为空即新建），返回{code:"ok",tips,q_id}。
 */
public class newdiary extends BaseActivity {

	/**
	 * Multipart separator; it must not appear in any part body, or the server would split the body
	 * in the wrong place.
	 */
	private static final String BOUNDARY = "---------------------------11538186919912";
	/**
	 * Request code for the file chooser.
	 */
	private static final int FILE_RESULT_CODE = 1;

	/**
	 * "" means a new entry; editdiary sets it to the existing id.
	 */
	protected String q_id = "";
	/**
	 * Parallel lists: index i of valuelist is shown and index i of keylist is sent, and the same
	 * holds for the audit pair.
	 */
	protected ArrayList<String> keylist, valuelist, auditkeylist, auditvaluelist;
	protected TextView titleText, dateText;
	protected Spinner typeSpinner;
	protected EditText subjectEdit, contentEdit;
	protected CheckBox shareCheck;
	protected LinearLayout attachLayout;
	private LinearLayout auditLayout;
	private Spinner auditSpinner;
	/**
	 * Only attachments added in this session, in the order they were picked; the index order
	 * becomes ATTACHMENT[0], ATTACHMENT[1] and so on in post.
	 */
	private ArrayList<String> attachPaths = new ArrayList<String>();
	protected String OaUrl, Psession, phpsessidName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newdiary);
		phpsessidName = getString(R.string.sessid_name);
		SharedPreferences Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");

		titleText = (TextView) findViewById(R.id.textView1);
		typeSpinner = (Spinner) findViewById(R.id.diaryTypeSpinner);
		dateText = (TextView) findViewById(R.id.diaryDate);
		subjectEdit = (EditText) findViewById(R.id.diarySubject);
		contentEdit = (EditText) findViewById(R.id.diaryContent);
		shareCheck = (CheckBox) findViewById(R.id.diaryShare);
		auditLayout = (LinearLayout) findViewById(R.id.auditLayout);
		auditSpinner = (Spinner) findViewById(R.id.auditSpinner);
		attachLayout = (LinearLayout) findViewById(R.id.attachLayout);

		Intent intent = getIntent();
		// orEmpty means showTypes and OnSave never see a null list.
		keylist = orEmpty(intent.getStringArrayListExtra("keylist"));
		valuelist = orEmpty(intent.getStringArrayListExtra("valuelist"));
		auditkeylist = orEmpty(intent.getStringArrayListExtra("auditkeylist"));
		auditvaluelist = orEmpty(intent.getStringArrayListExtra("auditvaluelist"));
		showTypes();
		// Defaults to today in yyyy-MM-dd, the same format the picker writes.
		dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	private static ArrayList<String> orEmpty(ArrayList<String> list) {
		return list != null ? list : new ArrayList<String>();
	}

	// 日志类型和审核人下拉框；没有审核人时不显示审核人一栏
	protected void showTypes() {
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, valuelist);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		// Hiding the row also removes AUDIT_USER from the save, because OnSave checks that this
		// row is visible.
		if (auditkeylist.isEmpty()) {
			auditLayout.setVisibility(View.GONE);
		} else {
			auditLayout.setVisibility(View.VISIBLE);
			ArrayAdapter<String> auditAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, auditvaluelist);
			auditAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			auditSpinner.setAdapter(auditAdapter);
		}
	}

	public void OnBack(View v) {
		finish();
	}

	// 选择日志日期
	public void OnChooseDate(View v) {
		// The picker opens on today's date, not on the date currently shown.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar chosen = Calendar.getInstance();
				// DatePicker gives a 0-based month and Calendar.set expects the same, so no
				// adjustment is needed.
				chosen.set(year, month, day);
				dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(chosen.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	// 添加附件
	public void OnAddAttach(View v) {
		startActivityForResult(new Intent(this, ChooseTypeFileManager.class), FILE_RESULT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; a result counts only if it carries a "file" extra.
		if (requestCode == FILE_RESULT_CODE && data != null && data.getExtras() != null) {
			String path = data.getExtras().getString("file");
			// A path already in the list is ignored, so picking the same file twice adds one row.
			if (path != null && !attachPaths.contains(path)) {
				attachPaths.add(path);
				addAttachRow(path);
			}
		}
	}

	// 新附件一行，点击即移除
	private void addAttachRow(final String path) {
		final TextView row = new TextView(this);
		// Shows only the file name, so "/sdcard/docs/a.doc" appears as "a.doc  ×".
		row.setText(path.substring(path.lastIndexOf("/") + 1) + "  ×");
		row.setPadding(10, 10, 10, 10);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by value; the duplicate check above keeps each path in the list only
				// once.
				attachPaths.remove(path);
				attachLayout.removeView(row);
			}
		});
		attachLayout.addView(row);
	}

	// 保存
	public void OnSave(View v) {
		if (subjectEdit.getText().toString().trim().length() == 0) {
			alert("请输入日志标题");
			return;
		}
		// LinkedHashMap keeps insertion order, so the parts go out in this order.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("Q_ID", q_id);
		fields.put("SUBJECT", subjectEdit.getText().toString().trim());
		fields.put("CONTENT", contentEdit.getText().toString());
		int type = typeSpinner.getSelectedItemPosition();
		// Sends the key at the selected index, or "" when nothing is selected or the list is
		// empty.
		fields.put("DIA_TYPE", type >= 0 && type < keylist.size() ? keylist.get(type) : "");
		fields.put("DIA_DATE", dateText.getText().toString());
		fields.put("SHARE", shareCheck.isChecked() ? "1" : "0");
		int audit = auditSpinner.getSelectedItemPosition();
		// AUDIT_USER is sent only when the reviewer row is shown and a valid index is selected.
		if (auditLayout.getVisibility() == View.VISIBLE && audit >= 0 && audit < auditkeylist.size()) {
			fields.put("AUDIT_USER", auditkeylist.get(audit));
		}
		// The copy keeps attachment rows removed during the upload from changing the file list it
		// is sending.
		new SaveTask(fields, new ArrayList<String>(attachPaths)).execute();
	}

	private void alert(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.confirm, null).create().show();
	}

	private class SaveTask extends AsyncTask<Void, Void, String> {
		private final Map<String, String> fields;
		private final ArrayList<String> files;

		SaveTask(Map<String, String> fields, ArrayList<String> files) {
			this.fields = fields;
			this.files = files;
		}

		@Override
		protected void onPreExecute() {
			mpDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return post(OaUrl + getString(R.string.url_new_diary), fields, files);
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.dismiss();
			try {
				JSONObject json = new JSONObject(result);
				// Accepts "ok" in any letter case; "tips" supplies the toast or the error text.
				if ("ok".equalsIgnoreCase(json.getString("code"))) {
					Toast.makeText(newdiary.this, json.optString("tips", "保存成功"), Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
				} else {
					alert(json.optString("tips", "保存失败"));
				}
			} catch (Exception e) {
				alert("保存失败");
			}
		}
	}

	/**
	 * multipart提交：字段值经URLEncoder编码，附件名为ATTACHMENT[i]；返回应答正文，失败时为""
	 */
	private String post(String url, Map<String, String> fields, ArrayList<String> files) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> field : fields.entrySet()) {
				dos.writeBytes("--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n");
				// Field values are URL-encoded inside the part body, so a space becomes "+" and
				// non-ASCII text becomes %XX sequences.
				dos.writeBytes("\r\n" + URLEncoder.encode(field.getValue(), "UTF-8") + "\r\n");
			}
			for (int i = 0; i < files.size(); i++) {
				String path = files.get(i);
				dos.writeBytes("--" + BOUNDARY + "\r\n");
				// Each file part has an indexed name and a URL-encoded file name but no
				// Content-Type header.
				dos.writeBytes("Content-Disposition: form-data; name=\"ATTACHMENT[" + i + "]\";filename=\""
						+ URLEncoder.encode(path.substring(path.lastIndexOf("/") + 1), "UTF-8") + "\"\r\n\r\n");
				FileInputStream fis = new FileInputStream(path);
				byte[] buffer = new byte[8192];
				for (int n; (n = fis.read(buffer)) != -1;) {
					dos.write(buffer, 0, n);
				}
				fis.close();
				dos.writeBytes("\r\n");
			}
			// The closing boundary ends with "--"; without it the body is not complete multipart.
			dos.writeBytes("--" + BOUNDARY + "--\r\n");
			dos.flush();
			dos.close();
			// Reading the response is what sends the request; an error status throws here and ends
			// in "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (String line; (line = reader.readLine()) != null;) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
