/*
 * Opens the platform date picker on today's date and caps the latest selectable day by the current
 * delivery type's horizon. On the first date chosen, it hands year, month and day in a Bundle to a
 * slot or time picker dialog. The delivery type is looked up in onCreateDialog and read again in
 * onDateSet, so the dialog must be created before a date can be set.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener{

    /**
     * Set on the first onDateSet call so that a repeated call cannot open a second follow-up
     * picker.
     */
    private Boolean alreadyShown = false;
    private DeliveryType type;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        type = DeliveryType.getById(UserData.getDeliveryId(getActivity()),
                CompanyData.getDeliveryTypes(getActivity()));

        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
        // The horizon is in seconds; for example getTimePickerMax 172800 lets the user go up to
        // two days after today's midnight. The 1000L factor keeps the product in long.
        picker.getDatePicker().setMaxDate(startOfDayMillis() + type.getTimePickerMax() * 1000L);

        return picker;
    }

    /**
     * Midnight of today in the default time zone; milliseconds are left as they are.
     */
    public static long startOfDayMillis() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        return c.getTimeInMillis();
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        Helper.logError("on data set", "set");
        if(!alreadyShown) {
            alreadyShown = true;
            Bundle bundle = new Bundle();
            bundle.putInt("year", year);
            // month is 0-based, as DatePicker passes it.
            bundle.putInt("month", month);
            bundle.putInt("day", day);

            // Mode 2 opens the slot picker; every other mode opens the time picker, each getting
            // the same date Bundle.
            if(type.getMode() == 2) {
                SlotPickerDialogFragment picker = new SlotPickerDialogFragment();
                picker.setArguments(bundle);
                picker.show(getFragmentManager(), "slotPicker");
            } else {
                TimePickerDialogFragment picker = new TimePickerDialogFragment();
                picker.setArguments(bundle);
                picker.show(getFragmentManager(), "datePicker");
            }
        }
    }
}
