/*
 * Draws one month of a sign-in calendar as a grid of day cells, marking which days can be signed.
 * setup reads the selected date from a server string, writes the weekday headers and then calls
 * refreshMonth. refreshMonth builds 7-day rows with buildWeeks and passes them to renderGrid. Each
 * cell's sign state is looked up by day of month in the signTypes map. Resignable and signing
 * cells get a selector background and SignActivity as their click listener, so setup must run,
 * with a SignActivity as context, before any cell can be used.
 */
package com.norrobex.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCSignData;
import com.jb.kdbook.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout {
	/**
	 * Header labels are indexed by Calendar.DAY_OF_WEEK minus one, so index 0 goes with
	 * Calendar.SUNDAY.
	 */
	private final static String[] WEEK_HEADERS = new String[] { "日", "一", "二",
			"三", "四", "五", "六" };
	/**
	 * Keyed by day of month only, not by full date; a null or empty map gives every cell the
	 * default sign type.
	 */
	private Map<Integer, Integer> signTypes;

	/**
	 * Set to the current time in setup; the header loop moves it within the week and then restores
	 * it, so isSameDay compares against the real current day.
	 */
	private Calendar today;

	private SignActivity signActivity;
	/**
	 * 每周的Cell信息
	 */
	private List<List<MonthCellDescriptor>> weeks;
	private MonthInfo currentMonth;
	/**
	 * Holds the parsed server date; if parsing fails it keeps the current time, and the calendar
	 * then shows the current month.
	 */
	private Calendar selectedCal;
	private DateFormat monthFormat;
	private Locale locale;

	/**
	 * 主控件，能显示多个Cell
	 */
	private CalendarGridView grid;

	/**
	 * Inflates the month layout into this view; in the grid, child 0 is the header row and
	 * children 1 to 6 are week rows.
	 */
	public CalendarView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.mb_sign_month_inner,
				this, true);
		grid = (CalendarGridView) findViewById(R.id.calendar_grid);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.mb_sign_month_inner,
				this, true);
		grid = (CalendarGridView) findViewById(R.id.calendar_grid);
	}

	/**
	 * 初始化日历
	 * 
	 * @param selectDateStr
	 * @param context
	 */
	public void setup(Context context, String pattern, String selectDateStr,
			Map<Integer, Integer> signTypes) {
		// The context must be a SignActivity, or this cast throws; it is later set as the click
		// listener on signable cells.
		signActivity = (SignActivity) context;
		this.signTypes = signTypes;
		locale = Locale.getDefault();
		today = Calendar.getInstance(locale);
		selectedCal = Calendar.getInstance(locale);

		try {
			// The pattern must match selectDateStr exactly, or a ParseException leaves selectedCal
			// at the current time.
			Date selectDate = new SimpleDateFormat(pattern).parse(selectDateStr);
			selectedCal.setTime(selectDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		monthFormat = new SimpleDateFormat("MMMM yyyy", locale);

		int originalDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		int firstDayOfWeek = today.getFirstDayOfWeek();
		CalendarRowView headerRow = (CalendarRowView) grid.getChildAt(0);
		for (int offset = 0; offset < 7; offset++) {
			today.set(Calendar.DAY_OF_WEEK, firstDayOfWeek + offset);
			TextView textView = (TextView) headerRow.getChildAt(offset);
			textView.setGravity(Gravity.CENTER);
			// Labels start at the locale's first weekday. With Monday first (2), offset 0 gives
			// index (2+0-1)%7 = 1 and offset 6 gives (2+6-1)%7 = 0, so the Sunday label goes last.
			textView.setText(WEEK_HEADERS[(firstDayOfWeek + offset - 1) % 7]);
		}
		today.set(Calendar.DAY_OF_WEEK, originalDayOfWeek);

		refreshMonth();
	}

	private void refreshMonth() {
		Date selectDate = selectedCal.getTime();
		// Calendar.MONTH is zero-based, and buildWeeks compares cells against this value directly.
		currentMonth = new MonthInfo(selectedCal.get(Calendar.MONTH), selectedCal.get(Calendar.YEAR),
				selectDate, monthFormat.format(selectDate));
		/*
		 * 得到Cell信息
		 */
		weeks = buildWeeks(currentMonth, selectedCal);
		/*
		 * 将Cell添加到页面中
		 */
		renderGrid(currentMonth, weeks);
	}

	/**
	 * 返回Cell信息
	 * 
	 * @param currentMonth
	 * @param selectedCal
	 * @return
	 */
	public List<List<MonthCellDescriptor>> buildWeeks(MonthInfo currentMonth,
			Calendar selectedCal) {
		// Works on a copy, so stepping through the days never moves selectedCal.
		Calendar cal = Calendar.getInstance(locale);
		cal.setTime(selectedCal.getTime());
		List<List<MonthCellDescriptor>> weeks = new ArrayList<List<MonthCellDescriptor>>();

		cal.set(Calendar.DAY_OF_MONTH, 1);//设置每个月的第一天
		int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		/*
		 * 回退到1号所在周的第一天
		 */
		int offset = cal.getFirstDayOfWeek() - firstDayOfWeek;
		if (offset > 0) {
			offset -= 7;
		}
		// Steps back to the first weekday of the week holding the 1st. With Sunday first (1) and
		// the 1st on a Wednesday (4), offset is 1-4 = -3. With Monday first (2) and the 1st on a
		// Sunday (1), offset 1 becomes -6.
		cal.add(Calendar.DATE, offset);

		/*
		 * 逐周生成，直到超出当前月
		 */
		while ((cal.get(Calendar.MONTH) < currentMonth.getMonth() + 1
				|| cal.get(Calendar.YEAR) < currentMonth.getYear())
				&& cal.get(Calendar.YEAR) <= currentMonth.getYear()) {
			// Each pass adds one full week, so the first and last rows can hold days from the
			// months next to it. The loop ends once a week finishes in a later month. For December
			// it ends because the year check fails once cal reaches January.
			List<MonthCellDescriptor> cells = new ArrayList<MonthCellDescriptor>();
			weeks.add(cells);
			for (int i = 0; i < 7; i++) {
				Date date = cal.getTime();
				boolean isCurrentMonth = cal.get(Calendar.MONTH) == currentMonth
						.getMonth();
				boolean isToday = isSameDay(cal, today);
				int day = cal.get(Calendar.DATE);
				MonthCellDescriptor cell = new MonthCellDescriptor(date,
						isCurrentMonth, isToday, day, getSignType(day));
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
						|| cal.get(Calendar.DAY_OF_MONTH) == 1) {
					// Edge flags use that cell's own month: left on Sunday or the 1st, right on
					// Saturday or the month's last day. In a 30-day month, days 1 to 7 are top and
					// days 24 to 30 are bottom.
					cell.isLeftEdge = true;
				}
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
						|| day == (cal
								.getActualMaximum(Calendar.DAY_OF_MONTH))) {
					cell.isRightEdge = true;
				}
				if (day < 8) {
					cell.isTopEdge = true;
				}
				if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 7) {
					cell.isBottomEdge = true;
				}
				cells.add(cell);
				cal.add(Calendar.DATE, 1);
			}
		}
		return weeks;
	}

	/**
	 * Returns the mapped state, or SIGNTYPE_DEFAULT when the map is null, empty or has no entry
	 * for that day.
	 */
	private int getSignType(int day) {
		if (signTypes != null && signTypes.size() > 0) {
			Integer state = signTypes.get(day);
			if (state != null)
				return state;
		}
		return DCSignData.SIGNTYPE_DEFAULT;
	}

	/**
	 * 将Cell添加到页面中
	 * 
	 * @param currentMonth
	 * @param cells
	 */
	public void renderGrid(MonthInfo currentMonth,
			List<List<MonthCellDescriptor>> cells) {
		// A month spans four to six weeks. Grid rows are offset by one for the header, and week
		// rows past this count are hidden.
		int weeks = cells.size();//该月共有几周
		grid.setNumRows(weeks);

		for (int i = 0; i < 6; i++) {
			CalendarRowView weekRow = (CalendarRowView) grid.getChildAt(i + 1);

			if (i < weeks) {
				weekRow.setVisibility(View.VISIBLE);
				List<MonthCellDescriptor> week = cells.get(i);
				for (int c = 0; c < week.size(); c++) {
					MonthCellDescriptor cell = week.get(c);
					CalendarCellView cellView = (CalendarCellView) weekRow
							.getChildAt(c);
					/*
					 * 上下月处理
					 */
					if (!cell.isInMonth()) {
						// Days from the months next to this one are removed from the layout rather
						// than drawn.
						cellView.setVisibility(View.GONE);
					} else {
						cellView.setMonthCellDescriptor(cell);
						cellView.setText(Integer.toString(cell.getDay()));// 显示的是日期
						// Only resignable and signing days become clickable; SignActivity.onClick
						// turns the cell's date into a sign request.
						if (cell.getSignType() == DCSignData.SIGNTYPE_RESIGNABLE
								|| cell.getSignType() == DCSignData.SIGNTYPE_SIGNING) {
							cellView.setBackgroundResource(R.drawable.mb_sign_cell_selector);
							cellView.setOnClickListener(signActivity);
						}
					}
				}

			} else {
				weekRow.setVisibility(View.GONE);
			}
		}
		invalidate();
	}

	/**
	 * Compares year, month and day of month only, so the time of day is ignored.
	 */
	private static boolean isSameDay(Calendar selectedDate, Calendar cal) {
		return selectedDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
				&& selectedDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& selectedDate.get(Calendar.DATE) == cal.get(Calendar.DATE);
	}
}
