/*
 * Builds a month grid of whole Monday-to-Sunday weeks, creating a Date and a cell View for every
 * position in the constructor. getView then fills each cell with its day number and the attendance
 * state looked up in the SignInfo list. Positions firstday to lastday belong to the month; the
 * other positions are padding days from the neighboring months, shown without a state. The
 * highlighted cell is the one recorded by setCurrClickPosition, or today if there was no click.
 * Views are never recycled, and each position always returns its own prebuilt cell.
 */
package com.practice;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.model.SignInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 考勤月历：从本月1日所在周的星期一排到月末所在周的星期日，每格显示日期和当天的考勤状态
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	/** 建表时选中的格子（今天），本月没有今天时为-1 */
	public static int todayCell = -1;

	/** 今天所在的格子；本月没有今天时为1日的格子 */
	public int POSITION = -1;
	/** 本月1日和月末所在的格子 */
	public int firstday;
	public int lastday;
	/** 每格的日期 */
	public List<Date> dates = new ArrayList<Date>();
	/** 每格的视图，id 为 格子+5000 */
	public List<View> viewList = new ArrayList<View>();

	private Context mContext;
	/**
	 * Attendance records; stateOf scans this list once for every in-month cell, so it must not be
	 * null.
	 */
	private List<SignInfo> days;
	private int todayPosition = -1;
	/**
	 * -1 means nothing has been clicked yet, so today stays selected.
	 */
	private int clickPosition = -1;
	/**
	 * Used both to find today and to match SignInfo.getDay(), so record days must be stored as
	 * yyyy-MM-dd text.
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy年M月d日");

	public class ViewHolder {
		public TextView dayTxt;
		public TextView day_state;
	}

	public CalendarGridViewAdapter(Context context, Calendar month, List<SignInfo> days) {
		this.mContext = context;
		this.days = days;
		// Cloned so that moving back to the grid start leaves the caller's Calendar untouched.
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// 星期一为每周第一天
		int offset = c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		// Sunday gives 1 - 2 = -1, which is mapped to 6 so Sunday falls in the last column. A
		// month starting on Wednesday gives 4 - 2 = 2, so firstday is 2.
		offset = offset < 0 ? 6 : offset;
		firstday = offset;
		// Example: a 31-day month at offset 2 gives lastday 2 + 31 - 1 = 32.
		lastday = offset + c.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
		c.add(Calendar.DAY_OF_MONTH, -offset);

		String today = dayFormat.format(new Date());
		// Rounds up to whole weeks: lastday 32 gives 32 / 7 = 4, so (4 + 1) * 7 = 35 cells.
		int cells = (lastday / 7 + 1) * 7;
		for (int i = 0; i < cells; i++) {
			Date date = c.getTime();
			dates.add(date);
			// Only in-month positions can become today, so a padding day is never highlighted as
			// today.
			if (i >= firstday && i <= lastday && dayFormat.format(date).equals(today)) {
				todayPosition = i;
			}
			View cell = newCell(context, this);
			// The id is the position plus 5000, so cell 0 gets 5000.
			cell.setId(i + 5000);
			viewList.add(cell);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		todayCell = todayPosition;
		// When today is not in this month, POSITION falls back to the cell of the 1st.
		POSITION = todayPosition != -1 ? todayPosition : firstday;
	}

	/**
	 * 一个日期格：上面日期，下面考勤状态
	 */
	static View newCell(Context context, CalendarGridViewAdapter adapter) {
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 8, 0, 8);
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		cell.setBackgroundResource(R.drawable.sign_calendar_bg);
		TextView dayTxt = new TextView(context);
		dayTxt.setGravity(Gravity.CENTER);
		dayTxt.setTextSize(16);
		TextView day_state = new TextView(context);
		day_state.setGravity(Gravity.CENTER);
		day_state.setTextSize(11);
		cell.addView(dayTxt);
		cell.addView(day_state);
		// Week-calendar cells are built with a null adapter and get no ViewHolder tag, so their
		// users reach the text views by child index.
		if (adapter != null) {
			ViewHolder holder = adapter.new ViewHolder();
			holder.dayTxt = dayTxt;
			holder.day_state = day_state;
			cell.setTag(holder);
		}
		return cell;
	}

	/**
	 * 记下点击的格子，刷新后仍显示为选中
	 */
	public void setCurrClickPosition(int position) {
		// Clicks on padding cells are ignored and the previous selection is kept.
		if (position >= firstday && position <= lastday) {
			clickPosition = position;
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
		// convertView is ignored, and the view built for this position in the constructor is
		// always returned.
		View cell = viewList.get(position);
		ViewHolder holder = (ViewHolder) cell.getTag();
		Date date = dates.get(position);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		holder.dayTxt.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		holder.dayTxt.setTag(titleFormat.format(date));

		boolean inMonth = position >= firstday && position <= lastday;
		String state = inMonth ? stateOf(dayFormat.format(date)) : "";
		holder.day_state.setText(state);
		// INVISIBLE rather than GONE keeps the space, so every cell keeps the same height.
		holder.day_state.setVisibility(state.length() > 0 ? View.VISIBLE : View.INVISIBLE);

		// Example: with no click, selected is todayPosition. If today is not in this month, both
		// values are -1 and no cell is highlighted.
		int selected = clickPosition != -1 ? clickPosition : todayPosition;
		if (inMonth && position == selected) {
			// The else branch re-enables every other cell, so a previously selected cell loses its
			// highlight on refresh.
			cell.setEnabled(false);
			holder.dayTxt.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.day_state.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			cell.setEnabled(true);
			holder.dayTxt.setTextColor(mContext.getResources().getColor(inMonth ? R.color.Text : R.color.noMonth));
			holder.day_state.setTextColor(mContext.getResources().getColor(stateColor(state)));
		}
		return cell;
	}

	/**
	 * The first record with a matching day wins, and later duplicates are ignored.
	 */
	private String stateOf(String day) {
		for (SignInfo info : days) {
			if (day.equals(info.getDay())) {
				// A null name becomes "", which also hides the state line.
				return info.getName() == null ? "" : info.getName();
			}
		}
		return "";
	}

	/** 状态颜色，与 MyRecord 恢复颜色时一致 */
	private int stateColor(String state) {
		if ("正常".equals(state) || "补卡".equals(state)) {
			return R.color.normal;
		} else if ("早退".equals(state) || "迟到".equals(state)) {
			return R.color.early;
		} else if ("假期".equals(state)) {
			return R.color.blue;
		} else if ("加班".equals(state)) {
			return R.color.jiaban;
		} else if ("请假".equals(state) || "缺卡".equals(state)) {
			return android.R.color.holo_red_light;
		} else if ("外出".equals(state)) {
			return R.color.out;
		}
		// Empty or unknown states use the normal text color.
		return R.color.Text;
	}
}
