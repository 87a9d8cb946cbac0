/*
 * Lets the user pick a time of day for a date set by the caller and saves it for the current
 * delivery type, never earlier than the type's minimum lead time when that date is today. onCreate
 * loads the type, the date and the callback; onCreateDialog opens a TimePickerDialog at now plus
 * that lead time; onTimeSet clamps the choice, stores it in seconds in UserData, hands it in
 * millis to the callback and logs it.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.DeliveryType;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {

	private TimeSetCallback callback;
	private int year;
	private int month;
	private int day;

	private DeliveryType type;

	public TimePickerDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = DeliveryType.getById(UserData.getDeliveryId(getActivity()),
				CompanyData.getDeliveryTypes(getActivity()));
		year = getArguments().getInt("year");
		month = getArguments().getInt("month");
		day = getArguments().getInt("day");
		callback = (OrderFragment) getActivity().getSupportFragmentManager().getFragments().get(0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// getTimePickerMin() is in seconds, and the 1000L makes the product a long so large values
		// cannot overflow int; for example 1800 opens the picker 30 minutes ahead.
		c.setTimeInMillis(System.currentTimeMillis() + type.getTimePickerMin() * 1000L);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		TimePickerDialog picker = new TimePickerDialog(getActivity(),
				this, hour, minute, DateFormat.is24HourFormat(getActivity()));
		isCurrentDay();
		return picker;
	}

	private boolean isCurrentDay() {
		Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH);
		int cday = c.get(Calendar.DATE);
		return (year == cyear && month == cmonth && day == cday);
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		// Seconds and milliseconds keep their current values, since only date, hour and minute are
		// set.
		c.set(year, month, day, hourOfDay, minute);
		long minTime = System.currentTimeMillis() + type.getTimePickerMin() * 1000L;
		// Only today is clamped: at 10:00 with a 1800-second minimum, picking 10:10 today stores
		// 10:30, while 10:10 on a later day stays as picked.
		if (isCurrentDay() && c.getTimeInMillis() < minTime) {
			c.setTimeInMillis(minTime);
		}
		UserData.setTimestamp(getActivity(), UserData.getDeliveryId(getActivity()), c.getTimeInMillis() / 1000);
		callback.timeSet(c.getTimeInMillis(), false);

		AnalyticsTracker.sendEvent(getActivity(), R.string.orderScreen, "delivery_time_selected",
				UserData.getTimestamp(getActivity(), UserData.getDeliveryId(getActivity())) + "");
	}
}
