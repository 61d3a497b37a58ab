/*
 * Builds the seven days of the Monday-to-Sunday week that contains the given date, each with a
 * prebuilt cell, and marks today's position if today falls in that week. getView sets only the day
 * number and highlights today; it shows no attendance state and no click selection.
 */
package com.practice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 考勤周历：给定日期所在的一周，星期一到星期日
 */
public class WeekCalendarGridViewAdapter extends BaseAdapter {

	/** 今天在本周的格子，不在本周为-1 */
	public int POSITION = -1;
	public List<View> viewList = new ArrayList<View>();

	private Context mContext;
	private List<Date> dates = new ArrayList<Date>();

	public WeekCalendarGridViewAdapter(Context context, Calendar week) {
		this.mContext = context;
		Calendar c = (Calendar) week.clone();
		// Uses the same Monday-first offset as the month adapter: Sunday maps to 6, so a Sunday
		// date shows the week that ends on it.
		int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		offset = offset < 0 ? 6 : offset;
		c.add(Calendar.DAY_OF_MONTH, -offset);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String today = f.format(new Date());
		for (int i = 0; i < 7; i++) {
			dates.add(c.getTime());
			if (f.format(c.getTime()).equals(today)) {
				POSITION = i;
			}
			// Built with no adapter, so these cells have no ViewHolder, and getView reaches the
			// day text as child 0.
			viewList.add(CalendarGridViewAdapter.newCell(context, null));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = viewList.get(position);
		TextView dayTxt = (TextView) ((LinearLayout) cell).getChildAt(0);
		Calendar c = Calendar.getInstance();
		c.setTime(dates.get(position));
		dayTxt.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		// Today's cell is disabled and drawn in white, and every other cell is enabled with normal
		// text. When POSITION is -1, nothing is highlighted.
		cell.setEnabled(position != POSITION);
		dayTxt.setTextColor(mContext.getResources().getColor(position == POSITION ? R.color.white : R.color.Text));
		return cell;
	}
}
