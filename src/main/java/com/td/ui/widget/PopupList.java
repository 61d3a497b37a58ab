/*
 * Provides a long-press menu. bind installs a long-click listener on a view, and each long press
 * asks the listener whether to show the menu. If so, it builds a fresh horizontal row of labels in
 * a PopupWindow placed over the view. Tapping a label dismisses the window and reports the label's
 * index, and the context position passed back is always 0.
 */
package com.td.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 长按弹出的横向操作菜单（复制、转发、删除等），显示在被长按控件的上方
 */
public class PopupList {

	/**
	 * 菜单回调
	 */
	public interface PopupListListener {
		/** 长按时是否弹出菜单 */
		boolean showPopupList(View adapterView, View contextView, int contextPosition);

		/** 点击了第position个菜单项 */
		void onPopupListClick(View contextView, int contextPosition, int position);
	}

	private Context context;
	/**
	 * Replaced on every show, so a label tap dismisses whichever window was created last.
	 */
	private PopupWindow popupWindow;

	public PopupList(Context context) {
		this.context = context;
	}

	/**
	 * 给anchor绑定长按菜单
	 */
	public void bind(final View anchor, final List<String> items, final PopupListListener listener) {
		anchor.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// With no listener the menu always shows. Returning false when the listener
				// declines lets other long-click handling run.
				if (listener != null && !listener.showPopupList(anchor, anchor, 0)) {
					return false;
				}
				show(anchor, items, listener);
				return true;
			}
		});
	}

	private void show(final View anchor, List<String> items, final PopupListListener listener) {
		float density = context.getResources().getDisplayMetrics().density;
		int padH = (int) (14 * density);
		int padV = (int) (8 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xDD333333);
		background.setCornerRadius(5 * density);
		layout.setBackgroundDrawable(background);

		for (int i = 0; i < items.size(); i++) {
			// Dividers go only between labels, so n labels get n-1 dividers.
			if (i > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(Color.GRAY);
				// Width is at least one pixel: density 1.5 gives 0.75, which is raised to 1, and
				// density 4 gives 2.
				layout.addView(divider, new LinearLayout.LayoutParams((int) Math.max(1, density / 2),
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			TextView item = new TextView(context);
			item.setText(items.get(i));
			item.setTextColor(Color.WHITE);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			item.setGravity(Gravity.CENTER);
			item.setPadding(padH, padV, padH, padV);
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if (listener != null) {
						listener.onPopupListClick(anchor, 0, position);
					}
				}
			});
			layout.addView(item);
		}

		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);

		// 居中显示在anchor上方，上方放不下时显示在下方
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The layout is measured before showing so its size is known here. For example, an anchor
		// at x 100 that is 200 wide, with a 120-wide menu, gives x = 100 + 100 - 60 = 140.
		int x = location[0] + anchor.getWidth() / 2 - layout.getMeasuredWidth() / 2;
		int y = location[1] - layout.getMeasuredHeight();
		// For example, an anchor whose top is at 30 with a menu 50 high gives -20, so the menu is
		// placed below the anchor instead.
		if (y < 0) {
			y = location[1] + anchor.getHeight();
		}
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), y);
	}
}
