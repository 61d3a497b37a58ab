/*
 * A dialog built entirely in code shows a title bar with a cancel button above a list of strings.
 * The visible strings live in values, which the adapter wraps directly. initListViewData therefore
 * only has to refill that list, and it notifies the adapter once onCreate has created it. A tap
 * dismisses the dialog, then writes the string into target and reports it to the listener, each
 * only if present. Long press, the cancel button and cancelling go to the listener alone. Each
 * constructor sets just one of listener and target and leaves the other null.
 */
package com.td.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.td.model.DataInfo;

import java.util.ArrayList;

/*
 * 列表选择框：显示标题和一列选项，选中后回调监听器或把选中的值写入指定的TextView
 */
public class PickDialog extends Dialog {
	private Context context;
	private String title;
	private PickDialogListener pickDialogListener;
	private TextView target;
	/**
	 * This list is handed by reference to the adapter, so changes made here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> values = new ArrayList<String>();
	/**
	 * Stays null until onCreate runs, which is why initListViewData checks it.
	 */
	private ArrayAdapter<String> adapter;

	public PickDialog(Context context, String title, PickDialogListener pickDialogListener) {
		super(context);
		this.context = context;
		this.title = title;
		this.pickDialogListener = pickDialogListener;
	}

	/**
	 * 选中的值直接显示到target中
	 */
	public PickDialog(Context context, String title, TextView target) {
		super(context);
		this.context = context;
		this.title = title;
		this.target = target;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before any content is added, because the platform rejects window features
		// requested after setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// 标题栏：左边取消按钮，中间标题
		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		Button leftBtn = new Button(context);
		leftBtn.setText("取消");
		titleBar.addView(leftBtn, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, 0, (int) (60 * density), 0);
		// Zero width with weight 1 gives the title all the horizontal space the cancel button
		// leaves.
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(titleBar);

		ListView listView = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, values);
		listView.setAdapter(adapter);
		root.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The cancel button dismisses rather than cancels, so onCancel is not called for
				// it; only onLeftBtnClick is.
				dismiss();
				if (pickDialogListener != null) {
					pickDialogListener.onLeftBtnClick();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				String value = values.get(position);
				if (target != null) {
					target.setText(value);
				}
				if (pickDialogListener != null) {
					pickDialogListener.onListItemClick(position, value);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (pickDialogListener != null) {
					pickDialogListener.onListItemLongClick(position, values.get(position));
					return true;
				}
				// Without a listener the long press is left unconsumed, and the list handles it as
				// it normally would.
				return false;
			}
		});
		// This fires on the back key or, because of setCanceledOnTouchOutside below, on a touch
		// outside the window.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (pickDialogListener != null) {
					pickDialogListener.onCancel();
				}
			}
		});

		// 宽度为屏幕的4/5
		if (context instanceof Activity) {
			Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes();
			// For example, a 1080-pixel-wide display gives 864 pixels. With a non-Activity context
			// the dialog keeps its default width.
			p.width = d.getWidth() * 4 / 5;
			getWindow().setAttributes(p);
		}
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 设置选项，显示每项的value；可在show()之后调用
	 */
	public void initListViewData(ArrayList<DataInfo> list) {
		values.clear();
		// A null list throws NullPointerException in this loop, after values has already been
		// cleared.
		for (DataInfo info : list) {
			values.add(info.getValue());
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
