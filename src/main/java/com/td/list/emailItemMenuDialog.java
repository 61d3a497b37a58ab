/*
 * Shows a mail's subject with two choices, mark as read and delete. A tap sets the matching flag
 * and then dismisses, so the caller reads isRead() and isDelete() after dismissal. Both flags stay
 * false if the dialog is closed any other way.
 */
package com.td.list;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.TongDagov.R;

import java.util.Map;

/**
 * 邮件长按菜单：标记已读、删除。选了哪一项在关闭后由 isRead()/isDelete() 读出
 */
public class emailItemMenuDialog extends Dialog {
	/**
	 * The row map supplies subject and read_flag, and is only read here.
	 */
	private Map<String, Object> mailRow;
	private boolean delete = false;
	private boolean read = false;

	public emailItemMenuDialog(Context context, Map<String, Object> mailRow) {
		super(context);
		this.mailRow = mailRow;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call has to come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.emailitemmenudialog);
		TextView subjectText = (TextView) findViewById(R.id.subjectText);
		Button btnRead = (Button) findViewById(R.id.btnRead);
		Button btnDelete = (Button) findViewById(R.id.btnDelete);
		subjectText.setText((String) mailRow.get("subject"));
		// 已读的邮件不再显示"标记为已读"
		if (!"0".equals(mailRow.get("read_flag"))) {
			btnRead.setVisibility(View.GONE);
		}
		btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				read = true;
				dismiss();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete = true;
				dismiss();
			}
		});
	}

	public boolean isDelete() {
		return delete;
	}

	public boolean isRead() {
		return read;
	}
}
