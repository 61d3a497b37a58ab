// Stand-in for the codbking DatePicker library (com.codbking.widget), which Maven Central does not
// serve. Only the members the project calls: a real dialog with number wheels for the fields of
// the chosen DateType; "确定" calls back the chosen date.
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickDialog extends Dialog {

	private int yearLimit = 10;
	private DateType type = DateType.TYPE_YMDHM;
	private String messageFormat = "yyyy-MM-dd HH:mm";
	private Date startDate = new Date();
	private OnChangeLisener onChangeLisener;
	private OnSureLisener onSureLisener;
	private CharSequence title;

	private TextView titleView;
	private TextView messageView;
	private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;

	public DatePickDialog(Context context) {
		super(context);
	}

	public void setYearLimt(int yearLimit) {
		this.yearLimit = yearLimit;
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setType(DateType type) {
		this.type = type;
	}

	public void setMessageFormat(String messageFormat) {
		this.messageFormat = messageFormat;
	}

	public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
		this.onChangeLisener = onChangeLisener;
	}

	public void setOnSureLisener(OnSureLisener onSureLisener) {
		this.onSureLisener = onSureLisener;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Override
	public void show() {
		if (messageView == null) {
			build();
		}
		super.show();
	}

	private void build() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		Calendar c = Calendar.getInstance();
		c.setTime(startDate == null ? new Date() : startDate);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int pad = dp(12);
		root.setPadding(pad, pad, pad, pad);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		if (title != null) titleView.setText(title);
		root.addView(titleView);

		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(messageView);

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		int year = c.get(Calendar.YEAR);
		yearPicker = wheel(wheels, year - yearLimit, year + yearLimit, year);
		monthPicker = wheel(wheels, 1, 12, c.get(Calendar.MONTH) + 1);
		// Every other DateType gets only year and month wheels here, where the library gives each
		// type its own set of fields.
		if (type == DateType.TYPE_YMDHM) {
			dayPicker = wheel(wheels, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
			hourPicker = wheel(wheels, 0, 23, c.get(Calendar.HOUR_OF_DAY));
			minutePicker = wheel(wheels, 0, 59, c.get(Calendar.MINUTE));
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button sure = new Button(context);
		sure.setText("确定");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date = getSelectDate();
				dismiss();
				if (onSureLisener != null) {
					onSureLisener.onSure(date);
				}
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);

		setContentView(root);
		Window w = getWindow();
		if (w != null) {
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			w.setGravity(Gravity.BOTTOM);
		}
		updateMessage();
	}

	private NumberPicker wheel(LinearLayout parent, int min, int max, int value) {
		NumberPicker p = new NumberPicker(getContext());
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(Math.max(min, Math.min(max, value)));
		p.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (dayPicker != null && (picker == yearPicker || picker == monthPicker)) {
					Calendar c = Calendar.getInstance();
					c.clear();
					c.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
					dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
				}
				updateMessage();
				if (onChangeLisener != null) {
					onChangeLisener.onChanged(getSelectDate());
				}
			}
		});
		parent.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return p;
	}

	private Date getSelectDate() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yearPicker.getValue(), monthPicker.getValue() - 1,
				dayPicker != null ? dayPicker.getValue() : 1,
				hourPicker != null ? hourPicker.getValue() : 0,
				minutePicker != null ? minutePicker.getValue() : 0);
		return c.getTime();
	}

	private void updateMessage() {
		if (!TextUtils.isEmpty(messageFormat)) {
			messageView.setText(new SimpleDateFormat(messageFormat, Locale.getDefault()).format(getSelectDate()));
		}
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getContext().getResources().getDisplayMetrics());
	}
}
