/*
 * Builds a popup with two caller-labelled action rows and a cancel row, all set up in the
 * constructor before any show call. The constructor inflates popwindow_layout and writes the two
 * given strings into the take and pick rows. It routes both rows to the one caller listener and
 * makes cancel dismiss the popup. It then fixes the size, focus, animation and a translucent
 * background.
 */
package com.td.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.TongDagov.R;

public class PopWindow extends PopupWindow {
	private View mMenuView;
	private TextView btn_take_photo, btn_pick_photo, btn_cancel;

	public PopWindow(Activity context, View.OnClickListener itemsOnClick,
			String takePhotoText, String pickPhotoText) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the popup's own size comes from the setWidth and setHeight
		// calls below.
		mMenuView = inflater.inflate(R.layout.popwindow_layout, null);

		btn_take_photo = (TextView) mMenuView.findViewById(R.id.btn_take_photo);
		btn_take_photo.setText(takePhotoText);
		btn_pick_photo = (TextView) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_pick_photo.setText(pickPhotoText);
		btn_cancel = (TextView) mMenuView.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes the popup without calling the caller's listener.
				dismiss();
			}
		});

		// 设置按钮监听
		btn_pick_photo.setOnClickListener(itemsOnClick);
		// Both rows share one listener, which must tell them apart by the clicked view's id.
		// Neither row dismisses the popup, so the caller has to close it.
		btn_take_photo.setOnClickListener(itemsOnClick);

		// 设置PopWindow的View
		this.setContentView(mMenuView);
		// 设置PopWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置PopWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PopWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.ActionSheetAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置PopWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Consumes every touch on the content view
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Returning true makes the content view consume every touch it receives.
			public boolean onTouch(View v, MotionEvent event) {

				mMenuView.findViewById(R.id.pop_layout).getTop();
				event.getY();
				event.getAction();
				return true;
			}
		});

	}

}
