/*
 * Hosts three tabbed lists of the user's own applications in one container. The tab labels double
 * as buttons. showTab hides the current fragment and shows or lazily adds the chosen one in a
 * single transaction, so each list keeps its state after its first load.
 */
package com.td.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseFragmentActivity;

/**
 * 我的申请：待审批、已通过、未通过三个列表
 */
public class MyStartActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView[] tabs;
	private Fragment[] fragments;
	/**
	 * Index of the visible tab; -1 means none yet, which lets the first showTab(0) skip hiding
	 * anything.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_start_layout);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.TextView04)).setText(title != null ? title : "我的申请");
		tabs = new TextView[] { (TextView) findViewById(R.id.wait_verify_tv),
				(TextView) findViewById(R.id.pass_verify_tv), (TextView) findViewById(R.id.refuse_verify_tv) };
		fragments = new Fragment[3];
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		// Matches by view identity, so only the three registered tab labels switch tabs.
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	/**
	 * 显示第index个列表，列表首次显示时才创建和加载
	 */
	private void showTab(int index) {
		// Tapping the already active tab does nothing, avoiding a redundant transaction.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != -1) {
			ft.hide(fragments[current]);
			tabs[current].setTextColor(getResources().getColor(R.color.Text));
		}
		if (fragments[index] == null) {
			if (index == 0) {
				fragments[index] = new WaitVerifyFragment(this);
			} else if (index == 1) {
				fragments[index] = new PassVerifyFragment(this);
			} else {
				fragments[index] = new RefuseVerifyFragment(this);
			}
			// Each fragment is added once and afterwards only hidden or shown, never replaced.
			ft.add(R.id.my_start_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		tabs[index].setTextColor(getResources().getColor(R.color.blue));
		ft.commit();
		current = index;
	}

	public void OnBackToMain(View view) {
		finish();
	}
}
