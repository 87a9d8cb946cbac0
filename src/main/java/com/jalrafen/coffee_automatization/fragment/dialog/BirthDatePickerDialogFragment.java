/*
 * Shows a system date picker that starts either at a date passed as a "dd.MM.yyyy" string or at
 * today. The chosen date is formatted back to the same pattern and written directly into the host
 * activity's iiko_user_birthday TextView, so the hosting activity must contain that view. Because
 * input and output use one pattern, the text of a previous pick can be passed back into
 * newInstance.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BirthDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String TAG = BirthDatePickerDialogFragment.class.getSimpleName();
    public static final String DATE_KEY = "DATE";
    private int year;
    private int month;
    private int day;

    public BirthDatePickerDialogFragment() {
    }

    public static BirthDatePickerDialogFragment newInstance() {
        return new BirthDatePickerDialogFragment();
    }

    /**
     * tempDate must be in "dd.MM.yyyy" form, the same form onDateSet writes, or initDateFields
     * will fail to parse it.
     */
    public static BirthDatePickerDialogFragment newInstance(String tempDate) {
        BirthDatePickerDialogFragment fragment = new BirthDatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putString(DATE_KEY, tempDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a given date the picker starts at today's date
        String chosenDate = getArguments() != null ? getArguments().getString(DATE_KEY, "") : "";
        initDateFields(chosenDate);
        // month is zero-based, as Calendar.MONTH returns it and as DatePickerDialog expects it.
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
        ((TextView) getActivity().findViewById(R.id.iiko_user_birthday)).setText(formDateString(selectedYear, selectedMonth, selectedDay));
    }

    private String formDateString(int tempYear, int tempMonth, int tempDay) {
        GregorianCalendar bDate = new GregorianCalendar(tempYear, tempMonth, tempDay);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(new Date(bDate.getTimeInMillis()));
    }

    /**
     * Fills year, month and day for the picker. The default lenient SimpleDateFormat rolls
     * out-of-range values over, so "31.02.2001" becomes 3 March 2001. On a ParseException the
     * exception is only logged and the three fields are not assigned.
     */
    private void initDateFields(String chosenDate) {
        Calendar calendar = Calendar.getInstance();
        if (!chosenDate.isEmpty()) {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            try {
                calendar.setTime(sdf.parse(chosenDate));
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }
}
