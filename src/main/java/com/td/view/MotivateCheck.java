/*
 * Launcher screen for attendance features. Each button's click handler maps the button id to a
 * target screen and adds a type extra where that screen serves more than one purpose. It then
 * forwards the button's own label as the next screen's title.
 */
package com.td.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.practice.Record;
import com.td.lib.BaseActivity;
import com.td.list.GetOutApproveList;

/**
 * 考勤首页：打卡、请假、外出、加班、倒休、我的申请、外出审批、外出签到
 */
public class MotivateCheck extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.motivate_check);
		// Callers may pass a title; without one the header falls back to the default label.
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.TextView04)).setText(title != null ? title : "考勤");
	}

	/**
	 * Shared click handler for every entry button. An id not listed here leaves intent null, so
	 * the click does nothing.
	 */
	public void onEntry(View v) {
		Intent intent = null;
		int id = v.getId();
		if (id == R.id.check_record) {
			intent = new Intent(this, Record.class);
		} else if (id == R.id.check_leave) {
			intent = new Intent(this, NewOutActivity.class);
			intent.putExtra("type", "请假");
		} else if (id == R.id.check_out) {
			intent = new Intent(this, NewOutActivity.class);
			intent.putExtra("type", "外出");
		} else if (id == R.id.check_overtime) {
			intent = new Intent(this, JiaBanRegisterActivity.class);
		} else if (id == R.id.check_daoxiu) {
			intent = new Intent(this, DaoXiuRegisterActivity.class);
			intent.putExtra("type", "倒休");
		} else if (id == R.id.check_mystart) {
			intent = new Intent(this, MyStartActivity.class);
		} else if (id == R.id.check_outapprove) {
			intent = new Intent(this, GetOutApproveList.class);
		} else if (id == R.id.check_outsign) {
			intent = new Intent(this, CheckOutRecord.class);
		}
		if (intent != null) {
			// 按钮上的文字作为下一页的标题
			intent.putExtra("title", ((Button) v).getText().toString());
			startActivity(intent);
		}
	}

	public void OnBackToMain(View v) {
		finish();
	}
}
