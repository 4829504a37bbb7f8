package com.norvetra.util.dateselect;

import android.view.View;
import android.widget.NumberPicker;

import com.ihimee.chs.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * The year, month and day wheels of the date dialog. The year range is shared through the static
 * START_YEAR and END_YEAR; getTime() gives the picked date as "yyyy-MM-dd".
 */
public class WheelMain {
	private static int START_YEAR = 1900, END_YEAR = 2100;

	private View view;
	private NumberPicker wv_year;
	private NumberPicker wv_month;
	private NumberPicker wv_day;
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	/**
	 * month is zero-based, as Calendar gives it.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_year.setMinValue(START_YEAR);
		wv_year.setMaxValue(END_YEAR);
		wv_year.setWrapSelectorWheel(false);
		wv_year.setValue(year);

		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_month.setMinValue(1);
		wv_month.setMaxValue(12);
		wv_month.setValue(month + 1);

		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_day.setMinValue(1);
		updateDays();
		wv_day.setValue(day);

		// The number of days follows the picked year and month (28 to 31).
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getValue(),
				wv_month.getValue(), wv_day.getValue());
	}
}
