/*
 * Builds a month view in code: a row of weekday titles over a fixed 6 by 7 grid of TextViews,
 * created once in init and reused for every month. showCalendar fills cellDates with yyyy-MM-dd
 * strings, starting from the Sunday on or before the 1st, and then refreshCells repaints all 42
 * cells from cellDates, the marks map and today's date. Marking or clearing dates only repaints
 * the grid. Moving through lastMonth or nextMonth also calls the date-changed listener, while a
 * direct showCalendar call does not.
 */
package com.example.qebb.tools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 月历：一行星期标题，下面 6 行 × 7 列的日期格（周日在前）。
 * 本月之外的日期以灰色显示；setCalendarDayBgColor 标记的日期加底色并在日期下显示一段文字。
 * 日期字符串格式为 yyyy-MM-dd。
 */
public class KCalendar extends LinearLayout {

	/**
	 * Six rows always suffice: at most 6 leading days from the previous month plus 31 days makes
	 * 37, which is fewer than the 42 cells.
	 */
	private static final int ROWS = 6;
	private static final int COLS = 7;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private static final int COLOR_DAY = Color.parseColor("#333333");
	private static final int COLOR_OTHER_MONTH = Color.parseColor("#BBBBBB");
	private static final int COLOR_MARK_BG = Color.parseColor("#FFE3C2");
	private static final int COLOR_MARK_TEXT = Color.parseColor("#E8641B");
	private static final int COLOR_TODAY = Color.parseColor("#2E9BE6");

	/** 当前显示的年、月（月从 1 开始） */
	private int calendarYear;
	private int calendarMonth;

	/** 每个格子对应的日期 */
	private final String[][] cellDates = new String[ROWS][COLS];
	private final TextView[][] cells = new TextView[ROWS][COLS];
	/** 标记的日期 → 日期下显示的文字 */
	private final Map<String, String> marks = new HashMap<String, String>();

	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public KCalendar(Context context) {
		super(context);
		init(context);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		int padding = dp(4);

		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setOrientation(HORIZONTAL);
		for (int col = 0; col < COLS; col++) {
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setText(WEEK[col]);
			title.setTextColor(COLOR_DAY);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			title.setPadding(0, padding, 0, padding);
			titleRow.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int row = 0; row < ROWS; row++) {
			LinearLayout line = new LinearLayout(context);
			line.setOrientation(HORIZONTAL);
			for (int col = 0; col < COLS; col++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				cell.setMinHeight(dp(44));
				cell.setPadding(0, padding, 0, padding);
				// These copies of the loop indexes let the listener report this cell's own row and
				// column. The date is read from cellDates at click time, so it follows later month
				// changes.
				final int r = row;
				final int c = col;
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(r, c, cellDates[r][c]);
						}
					}
				});
				cells[row][col] = cell;
				LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(1, 1, 1, 1);
				line.addView(cell, lp);
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// This runs last in init, after every cell exists, so refreshCells always finds a TextView
		// and a date for each position.
		Calendar today = Calendar.getInstance();
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	/** 显示 year 年 month 月（月从 1 开始） */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;

		Calendar day = Calendar.getInstance();
		// clear() drops the current time fields so only the year, month and day set next count.
		// The Calendar month is zero-based, hence month - 1.
		day.clear();
		day.set(year, month - 1, 1);
		// 退到第一格（该周的周日）
		day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		// The grid starts from the Sunday reached just above. If the 1st is a Wednesday,
		// DAY_OF_WEEK is 4 and SUNDAY is 1, so the first cell is 3 days earlier; a 1st that falls
		// on Sunday moves 0 days.
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				cellDates[row][col] = format(day.get(Calendar.YEAR),
						day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
				// Calendar carries over into the next month or year, so the trailing cells get
				// next month's dates.
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		refreshCells();
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/** 显示上个月 */
	public void lastMonth() {
		// January wraps to December of the previous year. nextMonth mirrors this, wrapping
		// December to January of the next year.
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
		notifyDateChanged();
	}

	/** 显示下个月 */
	public void nextMonth() {
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
		notifyDateChanged();
	}

	/**
	 * 标记日期 date（yyyy-MM-dd）：加底色，并在日期下显示 text
	 */
	public void setCalendarDayBgColor(String date, String text) {
		if (date == null) {
			return;
		}
		// A null text is stored as empty, and refreshCells then shows the day number alone on the
		// mark background. Marking the same date again replaces its text.
		marks.put(date, text == null ? "" : text);
		refreshCells();
	}

	/** 去掉所有标记 */
	public void removeAllBgColor() {
		marks.clear();
		refreshCells();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		this.onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		this.onCalendarDateChangedListener = listener;
	}

	private void notifyDateChanged() {
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
		}
	}

	private void refreshCells() {
		Calendar now = Calendar.getInstance();
		String today = format(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH));
		// This uses the same zero-padded form as format(), so a cell belongs to the shown month
		// exactly when its date starts with this prefix.
		String monthPrefix = String.format(Locale.US, "%04d-%02d-", calendarYear, calendarMonth);
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				String date = cellDates[row][col];
				TextView cell = cells[row][col];
				// The characters from index 8 are the two-digit day. Parsing drops the leading
				// zero, so 05 is shown as 5.
				String dayNumber = String.valueOf(Integer.parseInt(date.substring(8)));
				boolean inMonth = date.startsWith(monthPrefix);
				String mark = marks.get(date);
				// A mark takes precedence over the today colour. Marked days outside the shown
				// month keep the grey text but still get the mark background.
				if (mark != null) {
					cell.setText(mark.length() > 0 ? dayNumber + "\n" + mark : dayNumber);
					cell.setBackgroundColor(COLOR_MARK_BG);
					cell.setTextColor(inMonth ? COLOR_MARK_TEXT : COLOR_OTHER_MONTH);
				} else {
					cell.setText(dayNumber);
					cell.setBackgroundColor(Color.TRANSPARENT);
					// Today is highlighted only when it falls in the shown month, because the
					// out-of-month check comes first.
					if (!inMonth) {
						cell.setTextColor(COLOR_OTHER_MONTH);
					} else if (date.equals(today)) {
						cell.setTextColor(COLOR_TODAY);
					} else {
						cell.setTextColor(COLOR_DAY);
					}
				}
			}
		}
	}

	private static String format(int year, int month, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/** 点击日期格：row、col 为格子位置，dateFormat 为该格日期 yyyy-MM-dd */
	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/** 显示的月份改变 */
	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
