/*
 * Reuses the newdiary form in edit mode: it fills the fields from the extras and sets q_id so that
 * saving updates the entry. It lists the existing attachments, then replaces the type lists with
 * ones fetched from the server and selects the current type.
 */
package com.android.TongDagov;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.td.lib.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改工作日志：extras q_id、subject、content、dia_date、dia_type_desc，以及已有附件existattachlist
 * （[{fileId, fileName}]，只列出）。日志类型由/mobile/diary/gettype取得，按dia_type_desc选中；保存同newdiary，带Q_ID。
 */
public class editdiary extends newdiary {

	private String dia_type_desc;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText.setText("修改日志");
		Intent intent = getIntent();
		// A non-empty q_id is sent as Q_ID by OnSave in newdiary, which marks the save as an
		// update.
		q_id = intent.getStringExtra("q_id");
		dia_type_desc = intent.getStringExtra("dia_type_desc");
		subjectEdit.setText(intent.getStringExtra("subject"));
		contentEdit.setText(intent.getStringExtra("content"));
		if (intent.getStringExtra("dia_date") != null) {
			dateText.setText(intent.getStringExtra("dia_date"));
		}
		// Existing attachments are display-only rows with no click handler; they are not in
		// attachPaths, so saving never uploads them again.
		ArrayList<Map<String, String>> existattachlist = (ArrayList<Map<String, String>>) intent.getSerializableExtra("existattachlist");
		if (existattachlist != null) {
			for (Map<String, String> attach : existattachlist) {
				TextView row = new TextView(this);
				row.setText(attach.get("fileName"));
				row.setPadding(10, 10, 10, 10);
				attachLayout.addView(row);
			}
		}
		// Runs after super.onCreate has already shown the types from the intent extras, and this
		// task replaces them.
		new GetTypeTask().execute();
	}

	// 取日志类型
	private class GetTypeTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return new HttpRequest().putRequest(OaUrl + "/mobile/diary/gettype", Psession);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				// Every JSON key except the two skipped ones becomes a type id, and its value
				// becomes the label. After a parse error the lists may be empty or half-filled.
				keylist.clear();
				valuelist.clear();
				for (Iterator<String> it = json.keys(); it.hasNext();) {
					String key = it.next();
					if (!key.equals("audit_user") && !key.equals("user_workflow")) {
						keylist.add(key);
						valuelist.add(json.getString(key));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rebuilds the spinners even when parsing failed.
			showTypes();
			// The type is matched by its display text, not its key; when nothing matches, the
			// spinner keeps its default selection.
			int index = valuelist.indexOf(dia_type_desc);
			if (index >= 0) {
				typeSpinner.setSelection(index);
			}
		}
	}
}
