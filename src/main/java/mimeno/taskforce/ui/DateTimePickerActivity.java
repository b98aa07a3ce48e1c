/*
 * Popup activity that edits either a date or a time, chosen by the boolean "time" extra. It starts
 * from the "date" extra, parsed as "yyyy-MM-dd HH:mm", or from now when that extra is empty. The
 * year, month, day, hourOfDay and minute fields mirror the pickers through their change listeners.
 * The confirm button formats these fields into zero-padded "Time" (HH:mm) and "Day" (yyyy-MM-dd)
 * extras and returns RESULT_OK. Shortcut buttons only move a picker, and the listeners carry the
 * new value into the fields. A one-slot NumberPicker shows the weekday of the chosen date.
 */
package mimeno.taskforce.ui;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.log.Logger;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerActivity extends Activity {

	private DatePicker datePicker;
	private NumberPicker dateWeek;
	private TimePicker timePicker;
	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	private int hourOfDay;
	private int minute;
	private String[] weekDays;
	/**
	 * Hour used by the noon shortcut.
	 */
	private static final int theNoonOfTheDay = 12;
	/**
	 * Hour used by the 18:00 shortcut, and the cutoff after which the end-of-week shortcut skips
	 * to next week.
	 */
	private static final int theEndOfTheDay = 18;
	private boolean isTime = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showAsPopup sets the content view, so it must come before every findViewById call below.
		showAsPopup(this);
		isTime = getIntent().getBooleanExtra("time", false);
		if (isTime) {
			findViewById(R.id.day_group).setVisibility(View.GONE);
			findViewById(R.id.time_group).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.day_group).setVisibility(View.VISIBLE);
			findViewById(R.id.time_group).setVisibility(View.GONE);
		}
		weekDays = getResources().getStringArray(R.array.week_day);

		dateWeek = (NumberPicker) findViewById(R.id.date_week);
		// The range is fixed at the single value 0, so each weekday label is shown as a
		// one-element displayed-values array.
		dateWeek.setMinValue(0);
		dateWeek.setMaxValue(0);
		dateWeek.setDisplayedValues(null);

		datePicker = (DatePicker) findViewById(R.id.date_pick);
		timePicker = (TimePicker) findViewById(R.id.time_pick);
		String dateString = getIntent().getStringExtra("date");
		if (TextUtils.isEmpty(dateString)) {
			calendar = Calendar.getInstance();
		} else {
			Date date = DateTimeUtility.covertStringToDate(dateString, "yyyy-MM-dd HH:mm");
			calendar = DateTimeUtility.convertDateToCalendar(date);
		}
		year = calendar.get(Calendar.YEAR);
		// Month is zero-based, as Calendar gives it; the confirm button and setWeekDate add 1 when
		// writing it out.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);

		int week = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the week_day array is indexed from Sunday; for
		// example, Monday (2) reads index 1.
		dateWeek.setDisplayedValues(new String[] { weekDays[week - 1] });

		// The shortcut buttons only call updateDate, and the fields read by the confirm button
		// change only through this listener.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				DateTimePickerActivity.this.year = year;
				DateTimePickerActivity.this.month = monthOfYear;
				DateTimePickerActivity.this.day = dayOfMonth;
				setWeekDate();
			}
		});

		// The 24-hour view makes the picker's hour match hourOfDay's 0 to 23 range.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				hourOfDay = hour;
				DateTimePickerActivity.this.minute = minute;
			}
		});

		// Hide the calendar view of the date picker, looked up by reflection
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Class<?> cls = datePicker.getClass();
				Method m = cls.getMethod("setCalendarViewShown",
						boolean.class);
				m.invoke(datePicker, false);
			} catch (Exception e) {
				// On failure the error is logged, and the picker keeps its default look.
				Logger.error("DateTimePickerActivity", "Can not user DatePicker.setCalendarViewShown", e);
			}
		}

		findViewById(R.id.make_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String hourOfDayString = "";
				// Single digits are zero-padded, so 9 and 5 produce "09:05".
				if (hourOfDay < 10) {
					hourOfDayString = "0" + hourOfDay;
				} else {
					hourOfDayString = hourOfDay + "";
				}
				String minuteString = "";
				if (DateTimePickerActivity.this.minute < 10) {
					minuteString = "0" + DateTimePickerActivity.this.minute;
				} else {
					minuteString = DateTimePickerActivity.this.minute + "";
				}
				intent.putExtra("Time", hourOfDayString + ":" + minuteString);
				String monthString = "";
				// Month is converted to 1-based and padded, so month 0 becomes "01".
				if (month + 1 < 10) {
					monthString = "0" + (month + 1);
				} else {
					monthString = (month + 1) + "";
				}
				String dayString = "";
				if (day < 10) {
					dayString = "0" + day;
				} else {
					dayString = day + "";
				}
				// Both "Time" and "Day" are returned in either mode, along with a fixed "isTime"
				// value of 2.
				intent.putExtra("Day", year + "-" + monthString + "-"
						+ dayString);
				intent.putExtra("isTime", 2);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		if (isTime) {
			timePicker.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.GONE);
			dateWeek.setVisibility(View.GONE);
		} else {
			timePicker.setVisibility(View.GONE);
			datePicker.setVisibility(View.VISIBLE);
			dateWeek.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.today).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				datePicker.updateDate(year, month, day);
			}
		});
		findViewById(R.id.tomorrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				// Adding 1 can overflow the month; the block below handles that case.
				int day = calendar.get(Calendar.DAY_OF_MONTH) + 1;
				int hourOfDay = theEndOfTheDay;
				int daysOfMonth = DateTimeUtility.getDaysOfCurrentMonth();
				if (day > daysOfMonth) {
					// The overflowing day is rolled into the next month by parsing
					if (month + 1 >= 12) {
						year++;
					}
					// The string holds a 1-based month and an out-of-range day; for example,
					// January 32 parses to February 1, per the comment above.
					String endTime = year + "-" + (month + 1)
							+ "-" + day + " " + hourOfDay + ":00";
					Date date = DateTimeUtility.covertStringToDate(endTime,
							"yyyy-MM-dd HH:mm");
					calendar = DateTimeUtility.convertDateToCalendar(date);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DAY_OF_MONTH);
				}
				datePicker.updateDate(year, month, day);
			}
		});
		findViewById(R.id.this_week).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				// This targets Friday of the current Sunday-based week as dom + 6 − DAY_OF_WEEK.
				// On a Wednesday (4) it lands 2 days ahead, and on a Sunday (1) 5 days ahead.
				int day = calendar.get(Calendar.DAY_OF_MONTH) + 7
						- calendar.get(Calendar.DAY_OF_WEEK) - 1;
				int hourOfDay = theEndOfTheDay;
				int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
				int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
				// On a Saturday the Friday is already past, and on a Friday from 18:00 on it
				// counts as done. Both cases move to next Friday, 7 days later; for example,
				// Saturday gives dom + 14 − 7 − 1 = dom + 6.
				if ((nowDay == day && nowHour >= theEndOfTheDay)
						|| nowDay > day) {
					day = calendar.get(Calendar.DAY_OF_MONTH) + 14
							- calendar.get(Calendar.DAY_OF_WEEK) - 1;
				}
				int daysOfMonth = DateTimeUtility.getDaysOfCurrentMonth();
				// Month overflow is rolled over exactly as in the tomorrow shortcut.
				if (day > daysOfMonth) {
					// The overflowing day is rolled into the next month by parsing
					if (month + 1 >= 12) {
						year++;
					}
					String endTime = year + "-" + (month + 1)
							+ "-" + day + " " + hourOfDay + ":00";
					Date date = DateTimeUtility.covertStringToDate(endTime,
							"yyyy-MM-dd HH:mm");
					calendar = DateTimeUtility.convertDateToCalendar(date);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DAY_OF_MONTH);
				}
				datePicker.updateDate(year, month, day);
			}
		});
		findViewById(R.id.this_month).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar calendar = Calendar.getInstance();
						// Jumps to the last day of the current month.
						int daysOfMonth = calendar
								.getActualMaximum(Calendar.DAY_OF_MONTH);
						calendar.set(Calendar.DAY_OF_MONTH, daysOfMonth);
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH);
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						datePicker.updateDate(year, month, day);
					}
				});

		// Only the time is set, to 12:00.
		findViewById(R.id.time_noon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hourOfDay = theNoonOfTheDay;
				timePicker.setCurrentHour(hourOfDay);
				timePicker.setCurrentMinute(0);
			}
		});
		// Only the time is set, to 18:00.
		findViewById(R.id.time_afternoon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int hourOfDay = theEndOfTheDay;
						timePicker.setCurrentHour(hourOfDay);
						timePicker.setCurrentMinute(0);
					}
				});
	}

	/**
	 * Rebuilds the chosen date from the fields with a 1-based month, parses it, and shows its
	 * weekday. It also replaces the calendar field. If parsing fails, the stack trace is printed
	 * and the old weekday label stays.
	 */
	private void setWeekDate() {
		try {
			String dateString = year + "-" + (month + 1) + "-" + day + " "
					+ hourOfDay + ":00";
			Date date = DateTimeUtility.covertStringToDate(dateString,
					"yyyy-MM-dd HH:mm");
			calendar = DateTimeUtility.convertDateToCalendar(date);
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			dateWeek.setDisplayedValues(new String[] { weekDays[week - 1] });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the popup, and the item is still passed to super.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes the window fill the screen, dims what is behind it by half, then sets the picker
	 * layout. Any activity calling this must do so before looking up views.
	 */
	public static void showAsPopup(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams params = activity.getWindow()
				.getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		activity.getWindow().setAttributes(params);
		activity.setContentView(R.layout.pick_datetime_view);
	}
	
	@Override
	public void onDestroy(){
		// View references are dropped, and an empty layout is swapped in before the base teardown.
		datePicker = null;
		timePicker = null;
		dateWeek = null;
		setContentView(R.layout.view_null);
		super.onDestroy();
	}
}
