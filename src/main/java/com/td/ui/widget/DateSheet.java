/*
 * Two static helpers open the platform date picker and write the chosen value into a TextView as
 * text. buttonClick chains a date dialog into a time dialog. Both dialogs edit one Calendar
 * captured by the listeners, so the date is set before the hour and minute. That Calendar is
 * seeded from the target's text, else from the start field's text, else from the current time.
 * buttonClick2 picks a date only and, after writing it, hands the same string to the host activity
 * when it is one of the two record pages.
 */
package com.td.ui.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.td.view.CheckOutRecord;
import com.td.view.OutSupervisor_Record;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/*
 * 日期选择：选好的日期写入目标TextView
 */
public class DateSheet {

	/**
	 * 选择日期和时间（yyyy-MM-dd HH:mm）写入target；start为开始时间，选结束时间时不得早于它
	 */
	public static void buttonClick(final TextView start, final Activity activity, final TextView target) {
		// One formatter both parses the existing field text and formats the result, so whatever is
		// written here parses back the next time the dialog opens.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		final Calendar calendar = Calendar.getInstance();
		// 已选过的时间作为初始值
		try {
			// Text that does not match the pattern throws ParseException, which moves on to the
			// start field.
			calendar.setTime(format.parse(target.getText().toString()));
		} catch (ParseException e) {
			try {
				calendar.setTime(format.parse(start.getText().toString()));
			} catch (ParseException e1) {
				// 尚未选择，用当前时间
			}
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Only year, month and day change here. The hour and minute kept from the seed
				// become the time dialog's initial values, and the zero-based month passes
				// straight through.
				calendar.set(year, month, day);
				new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						String picked = format.format(calendar.getTime());
						// Passing the same TextView as both start and target skips the ordering
						// check entirely.
						if (target != start) {
							try {
								// after() is strict. With start "10:30" on the same day, a pick of
								// 10:30 is written, while 10:29 is rejected and target keeps its
								// old text.
								if (format.parse(start.getText().toString()).after(calendar.getTime())) {
									Toast.makeText(activity, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (ParseException e) {
								// 开始时间未选
							}
						}
						target.setText(picked);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 选择日期（yyyy-MM-dd）写入target；外出记录页（OutSupervisor_Record、CheckOutRecord）随后按该日查看
	 */
	public static void buttonClick2(TextView start, final Activity activity, final TextView target) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		final Calendar calendar = Calendar.getInstance();
		try {
			// This seeds from start rather than target, so the dialog opens on the date already
			// shown in the start field.
			calendar.setTime(format.parse(start.getText().toString()));
		} catch (ParseException e) {
			// 尚未选择，用当天
		}
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				calendar.set(year, month, day);
				String picked = format.format(calendar.getTime());
				target.setText(picked);
				// 外出记录页按所选日期查看，其他页面只显示日期
				if (activity instanceof OutSupervisor_Record) {
					((OutSupervisor_Record) activity).startAct(picked);
				} else if (activity instanceof CheckOutRecord) {
					((CheckOutRecord) activity).startAct(picked);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
