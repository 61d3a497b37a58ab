/*
 * Shows a dialog with copy and delete buttons that report through WeiXunPickDialogListener. The
 * constructor only stores the context and listener, and onCreate builds the view and reads
 * copyIsHide. Each button dismisses the dialog before calling the listener. The width is four
 * fifths of the display, and a touch outside cancels the dialog.
 */
package com.td.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.android.TongDagov.R;

/*
 * 自定义dialog：提供复制和删除两个按钮
 */
public class WeiXunPickDialog extends Dialog {
	private Context context;
	/**
	 * Defaults to false, so the copy button shows unless setCopyIsHide(true) is called before
	 * onCreate runs.
	 */
	private boolean copyIsHide;
	private WeiXunPickDialogListener pickDialogListener;
	private View dividerView1;
	private Button copy_tv, delete_tv;

	public WeiXunPickDialog(Context context,
			WeiXunPickDialogListener pickDialogListener) {
		super(context, R.style.blend_theme_dialog1);
		this.context = context;
		this.pickDialogListener = pickDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(context, R.layout.custome_dailog_layout, null);
		setContentView(view);

		Window window = getWindow();
		// The divider id comes from com.evtania.app.R, while the buttons use this app's R.
		dividerView1 = window.findViewById(com.evtania.app.R.id.view1);
		copy_tv = (Button) window.findViewById(R.id.copy_btn);
		delete_tv = (Button) window.findViewById(R.id.delete_btn);
		if (copyIsHide) {
			dividerView1.setVisibility(View.GONE);
			copy_tv.setVisibility(View.GONE);
		} else
			copy_tv.setVisibility(View.VISIBLE);

		copy_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With a null listener a click does nothing, and the dialog stays open.
				if (pickDialogListener != null) {
					dismiss();
					pickDialogListener.copyClick();
				}
			}
		});

		delete_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pickDialogListener != null) {
					dismiss();
					pickDialogListener.deleteClick();
				}
			}
		});

		// The context must be an Activity, or this cast throws ClassCastException.
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();

		// For example, a 1080-pixel-wide display gives a dialog 864 pixels wide.
		p.width = d.getWidth() * 4 / 5;

		getWindow().setAttributes(p);

		this.setCanceledOnTouchOutside(true);

	}

	public void setCopyIsHide(boolean copyIsHide) {
		this.copyIsHide = copyIsHide;
	}
}
