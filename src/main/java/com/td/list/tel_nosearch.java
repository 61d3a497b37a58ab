/*
 * Reads three text fields, editArea, editTel_no and editPost_no, and opens tel_noview with all
 * three values as extras, or shows an alert when all three are empty.
 */
package com.td.list;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.view.tel_noview;

//电话查询界面
public class tel_nosearch extends BaseActivity {
	private EditText editArea;
	private EditText editTel_no;
	private EditText editPost_no;
    //载入xml中的组件
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel_nosearch);
		editArea = (EditText) this.findViewById(R.id.editArea);
		editTel_no = (EditText) this.findViewById(R.id.editTel_no);
		editPost_no = (EditText) this.findViewById(R.id.editPost_no);
	}

	public void OnSearch(View view) {
		String strArea = editArea.getText().toString();
		String strTel_no = editTel_no.getText().toString();
		String strPost_no = editPost_no.getText().toString();
		// At least one field must be filled; any blank fields are still passed on as empty
		// strings.
		if (strArea.equals("") && strTel_no.equals("")
				&& strPost_no.equals("")) {
			alert();
		} else {
			Intent intent = new Intent(this, tel_noview.class);
			intent.putExtra("strArea", strArea);
			intent.putExtra("strTel_no", strTel_no);
			intent.putExtra("strPost_no", strPost_no);
			startActivity(intent);
		}
	}

	public void OnBackToMain(View view) {
		finish();
	}

	/**
	 * An info dialog whose confirm button has no listener, so pressing it only closes the dialog.
	 */
	public void alert() {
		String alertTitle = getString(R.string.queryfailed);
		String alertInfo = getString(R.string.least_one_query);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(alertTitle);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(alertInfo);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

}
