// Stand-in for AlertView (com.bigkoo:alertview), which Maven Central does not serve.
// Only the members the project calls. It shows a real dialog (a centred alert or a bottom action
// sheet) and calls back the chosen item: destructive items first, then the others, numbered from
// 0; the cancel button gives CANCELPOSITION.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

	public enum Style {
		ActionSheet, Alert
	}

	public static final int CANCELPOSITION = -1;

	private static final int COLOR_NORMAL = Color.parseColor("#007AFF");
	private static final int COLOR_DESTRUCTIVE = Color.parseColor("#FF3B30");

	private final Context context;
	private final Style style;
	private final String title;
	private final String msg;
	private final String cancel;
	private final List<String> destructive = new ArrayList<String>();
	private final List<String> others = new ArrayList<String>();
	private final OnItemClickListener onItemClickListener;
	private boolean cancelable = true;
	private Dialog dialog;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener onItemClickListener) {
		this.title = title;
		this.msg = msg;
		this.cancel = cancel;
		if (destructive != null) this.destructive.addAll(Arrays.asList(destructive));
		if (others != null) this.others.addAll(Arrays.asList(others));
		this.context = context;
		this.style = style == null ? Style.Alert : style;
		this.onItemClickListener = onItemClickListener;
	}

	public AlertView setCancelable(boolean isCancelable) {
		this.cancelable = isCancelable;
		if (dialog != null) {
			dialog.setCancelable(isCancelable);
			dialog.setCanceledOnTouchOutside(isCancelable);
		}
		return this;
	}

	/**
	 * Shows a plain Dialog with no enter or exit animation; the library's AlertView adds its own
	 * view over the activity's content and animates it in and out.
	 */
	public void show() {
		if (dialog == null) {
			dialog = createDialog();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void onChosen(int position) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(this, position);
		}
		dismiss();
	}

	private Dialog createDialog() {
		Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setCancelable(cancelable);
		d.setCanceledOnTouchOutside(cancelable);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(10);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackground(rounded(Color.WHITE));
		root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (!TextUtils.isEmpty(title)) {
			TextView t = text(title, 17, Color.BLACK);
			t.setTypeface(Typeface.DEFAULT_BOLD);
			panel.addView(t);
		}
		if (!TextUtils.isEmpty(msg)) {
			panel.addView(text(msg, 14, Color.DKGRAY));
		}

		List<String> items = new ArrayList<String>(destructive);
		items.addAll(others);
		LinearLayout buttons = new LinearLayout(context);
		boolean row = style == Style.Alert && items.size() + (cancel != null ? 1 : 0) <= 2;
		buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		if (style == Style.Alert && cancel != null) {
			addButton(buttons, cancel, CANCELPOSITION, row, Typeface.DEFAULT_BOLD, COLOR_NORMAL);
		}
		for (int i = 0; i < items.size(); i++) {
			addButton(buttons, items.get(i), i, row, Typeface.DEFAULT,
					i < destructive.size() ? COLOR_DESTRUCTIVE : COLOR_NORMAL);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(buttons);
		panel.addView(scroll);

		if (style == Style.ActionSheet && cancel != null) {
			LinearLayout cancelPanel = new LinearLayout(context);
			cancelPanel.setBackground(rounded(Color.WHITE));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = pad;
			root.addView(cancelPanel, lp);
			addButton(cancelPanel, cancel, CANCELPOSITION, false, Typeface.DEFAULT_BOLD, COLOR_NORMAL);
		}

		d.setContentView(root);
		Window w = d.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams attrs = w.getAttributes();
			attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
			attrs.gravity = style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER;
			w.setAttributes(attrs);
		}
		return d;
	}

	private void addButton(LinearLayout parent, String label, final int position, boolean row, Typeface typeface, int color) {
		TextView b = text(label, 17, color);
		b.setTypeface(typeface);
		b.setGravity(Gravity.CENTER);
		b.setClickable(true);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChosen(position);
			}
		});
		LinearLayout.LayoutParams lp = row
				? new LinearLayout.LayoutParams(0, dp(48), 1f)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
		parent.addView(b, lp);
	}

	private TextView text(String s, int sp, int color) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		t.setTextColor(color);
		t.setGravity(Gravity.CENTER);
		int pad = dp(12);
		t.setPadding(pad, pad, pad, pad);
		return t;
	}

	private GradientDrawable rounded(int color) {
		GradientDrawable g = new GradientDrawable();
		g.setColor(color);
		g.setCornerRadius(dp(8));
		return g;
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
	}

	public static class Builder {
		private Context context;
		private Style style;
		private String title;
		private String msg;
		private String cancel;
		private String[] destructive;
		private String[] others;
		private OnItemClickListener onItemClickListener;

		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}

		public Builder setStyle(Style style) {
			this.style = style;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String msg) {
			this.msg = msg;
			return this;
		}

		public Builder setCancelText(String cancel) {
			this.cancel = cancel;
			return this;
		}

		public Builder setDestructive(String... destructive) {
			this.destructive = destructive;
			return this;
		}

		public Builder setOthers(String[] others) {
			this.others = others;
			return this;
		}

		public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
			return this;
		}

		public AlertView build() {
			return new AlertView(title, msg, cancel, destructive, others, context, style, onItemClickListener);
		}
	}
}
