/*
 * Shows a wheel of named delivery slots for a date set by the caller, and saves the chosen slot
 * with that date for the user's current delivery type. onCreate must run first: it loads the type,
 * the date arguments and the callback that onCreateDialog and onClick use. Only the positive
 * button reaches onClick, which stores the date in seconds and the slot id in UserData, notifies
 * the callback, then logs both stored values.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.DeliveryType;

import java.util.Calendar;

public class SlotPickerDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {

	private NumberPicker picker;
	private TimeSetCallback callback;
	private int year;
	private int month;
	private int day;

	private DeliveryType type;

	public SlotPickerDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = DeliveryType.getById(UserData.getDeliveryId(getActivity()),
				CompanyData.getDeliveryTypes(getActivity()));
		year = getArguments().getInt("year");
		month = getArguments().getInt("month");
		day = getArguments().getInt("day");
		// The first fragment in the activity's fragment manager must be an OrderFragment, or this
		// cast throws ClassCastException.
		callback = (OrderFragment) getActivity().getSupportFragmentManager().getFragments().get(0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String[] slotStrings = new String[type.getSlots().size()];
		for (int i = 0; i < slotStrings.length; i++) {
			slotStrings[i] = type.getSlots().get(i).getName();
		}

		picker = new NumberPicker(getActivity());
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(0);
		// Picker values are indexes into the slot list, so three slots give values 0 to 2, and at
		// least one slot is needed.
		picker.setMaxValue(slotStrings.length - 1);
		picker.setDisplayedValues(slotStrings);

		return new AlertDialog.Builder(getActivity())
				.setPositiveButton(getString(R.string.OK), this)
				.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setView(picker).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Calendar c = Calendar.getInstance();
		// Month goes straight to Calendar, so it is zero-based; hour, minute and second keep the
		// current time, since only the date is set.
		c.set(year, month, day);
		// Milliseconds are cut to whole seconds, so 1,700,000,000,123 ms is stored as
		// 1,700,000,000.
		long timestamp = c.getTimeInMillis() / 1000;
		UserData.setTimestamp(getActivity(), UserData.getDeliveryId(getActivity()), timestamp);
		// getValue() indexes the same slot list whose names were displayed, so the stored id
		// matches the chosen name.
		UserData.setSlot(getActivity(), UserData.getDeliveryId(getActivity()), type.getSlots().get(picker.getValue()).getId());
		// Passes -1 rather than a time in milliseconds, unlike the time picker, which passes the
		// chosen millis.
		callback.timeSet(-1, false);

		AnalyticsTracker.sendEvent(getActivity(), R.string.orderScreen, "delivery_time_and_slot_selected",
				UserData.getTimestamp(getActivity(), UserData.getDeliveryId(getActivity())) + "," + UserData.getSlot(UserData.getDeliveryId(getActivity()), getActivity()));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
}
