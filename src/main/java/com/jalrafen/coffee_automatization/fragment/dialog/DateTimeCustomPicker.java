/*
 * Lets the user pick a delivery date, hour and minute with three NumberPickers, no earlier than
 * timePickerMin seconds from now and on a date row within timePickerMax seconds. onCreateDialog
 * fills the pickers, then preselects the stored timestamp or the earliest allowed time, whichever
 * applies. While the first date row is shown, listeners pull the pickers back when the choice
 * falls before the earliest allowed time. OK stores the selection in seconds for the current
 * delivery id and passes the milliseconds to the callback with a flag telling whether it is the
 * earliest allowed minute.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.Calendar;

public class DateTimeCustomPicker extends DialogFragment {

    /**
     * One "weekDay day month" entry per date row; month is 0-based but can be 12 when the rows
     * pass the end of December.
     */
    private String[] datesValues;
    /**
     * Zero-padded labels "00" to "23" and "00" to "59"; a picker's index equals its numeric value.
     */
    private String[] hours, minutes;

    private NumberPicker datePicker;
    private NumberPicker timePickerHours;
    private NumberPicker timePickerMinutes;
    private View pickerForm;

    private TimeSetCallback callback;
    /**
     * Both in seconds and set only by the three-argument constructor; otherwise they stay 0,
     * giving one date row and an earliest time of now.
     */
    private long timePickerMin;
    private long timePickerMax;
    private DeliveryType deliveryType;

    /**
     * Keeps the time limits at 0.
     */
    public DateTimeCustomPicker(TimeSetCallback callback){
        initArrays();
        this.callback = callback;
    }

    /**
     * Used by the framework to re-create the dialog; the callback is then not set.
     */
    public DateTimeCustomPicker(){
        initArrays();
    }

    /**
     * Copies the delivery type's limits at construction.
     */
    public DateTimeCustomPicker(TimeSetCallback callback, DeliveryType deliveryType){
        initArrays();
        this.callback = callback;
        this.timePickerMin = deliveryType.getTimePickerMin();
        this.timePickerMax = deliveryType.getTimePickerMax();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pickerForm = getActivity().getLayoutInflater().inflate(R.layout.dialog_picker, null);
        datePicker = pickerForm.findViewById(R.id.datePicker);
        timePickerHours = pickerForm.findViewById(R.id.timePickerHours);
        timePickerMinutes = pickerForm.findViewById(R.id.timePickerMinutes);

        datePicker.setEnabled(true);
        timePickerHours.setEnabled(true);
        timePickerMinutes.setEnabled(true);

        deliveryType = DeliveryType.getById(2L, CompanyData.getDeliveryTypes(getActivity()));

        // Ranges are set before the setValue calls below, since NumberPicker clamps values to its
        // range.
        initDatePicker();
        initTimePicker();
        Calendar calendar = Calendar.getInstance();
        // Stored in seconds for the current delivery id; 0 means none was saved.
        long timestamp = UserData.getTimestamp(getContext(), UserData.getDeliveryId(getContext()));
        // A stored timestamp of 0 (none saved) or one earlier than allowed is replaced by the
        // earliest allowed time. For
        // example, timePickerMin 3600 starts one hour from now.
        long earliest = calendar.getTimeInMillis() + timePickerMin * 1000;
        if(timestamp == 0 || timestamp * 1000 < earliest){
            calendar.setTimeInMillis(earliest);
        } else {
            calendar.setTimeInMillis(timestamp * 1000);
        }
        // Finds the row whose day and month match the calendar; month is taken modulo 12 because
        // rows may carry 12. With no match the date picker stays on row 0.
        for (int i = 0; i < datesValues.length; i++) {
            String[] parts = datesValues[i].split(" ");
            if (Integer.parseInt(parts[1]) == calendar.get(Calendar.DAY_OF_MONTH)
                    && Integer.parseInt(parts[2]) % 12 == calendar.get(Calendar.MONTH)) {
                datePicker.setValue(i);
            }
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // Hour and minute values map straight to picker indices.
        timePickerHours.setValue(hour);
        timePickerMinutes.setValue(minutes);

        Helper.setDividerColor(datePicker, getActivity());
        Helper.setDividerColor(timePickerHours, getActivity());
        Helper.setDividerColor(timePickerMinutes, getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delivery_for_time))
                .setView(pickerForm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Saved even when no callback is set.
                        UserData.setTimestamp(getActivity(), UserData.getDeliveryId(getActivity()),
                                getTimeInMillisByStringDate() / 1000);
                        if (callback != null) {
                            Calendar c = Calendar.getInstance();

                            c.setTimeInMillis(c.getTimeInMillis() + timePickerMin * 1000);
                            long enteredTime = getTimeInMillisByStringDate();

                            // Compares whole minutes: if both times fall in the same minute since
                            // the epoch the difference is 0 and the flag is true; any other minute
                            // gives false.
                            if (Math.abs((c.getTimeInMillis() / 60000) - (enteredTime / 60000)) < 1) {
                                callback.timeSet(getTimeInMillisByStringDate(), true);
                            } else {
                                callback.timeSet(getTimeInMillisByStringDate(), false);
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }


    private String[] initDatePicker() {

        final Calendar c = Calendar.getInstance();
        // Whole days in the horizon plus today; 86400 seconds gives 2 rows.
        int daysCount = (int) (timePickerMax / 86400) + 1;

        Helper.logError("days", "days: " + daysCount);
        Helper.logError("timePickerMax", "timePickerMax: " + timePickerMax);

        final String[] month = getResources().getStringArray(R.array.month_list);
        String[] displays = new String[daysCount];
        datesValues = new String[daysCount];
        // 0 is Sunday through 6 Saturday.
        int startWeekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        // получаем сегодняшний день
        int startDay = c.get(Calendar.DAY_OF_MONTH);
        int startMonth = c.get(Calendar.MONTH);

        Helper.logError("timePickerMax", "startMonth: " + startMonth);

        for (int i = 0; i < daysCount; i++) {

            int weekDay = (startWeekDay + i) % 7;
            // Day numbers past this month's length wrap into the next: in a 30-day month, today 29
            // and row 3 give 32, stored as day 2 of the next month index.
            int currentDay = startDay + i;

            Helper.logError("timePickerMax", "currentDay: " + currentDay);
            Helper.logError("timePickerMax", "getActualMaximum: " + c.getActualMaximum(Calendar.DAY_OF_MONTH));

            int monthDigit = startMonth;

            if (currentDay > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                int temp = currentDay - c.getActualMaximum(Calendar.DAY_OF_MONTH);
                currentDay = temp;
                monthDigit++;
            }

            // Modulo 12 shows month 12 with the January label.
            String curMonth = month[monthDigit % 12];


            String weekDayString = getWeekDay(weekDay);

            displays[i] = weekDayString + ", " + Integer.toString(currentDay) + " " + curMonth;
            datesValues[i] = weekDay + " " + currentDay + " " + (monthDigit);

        }
        datePicker.setMinValue(0);
        datePicker.setMaxValue(daysCount - 1);
        datePicker.setDisplayedValues(displays);

        datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the first date row can hold times before the earliest allowed one.
                if (newVal == 0) {
                    Calendar c = Calendar.getInstance();

                    c.setTimeInMillis(c.getTimeInMillis() + timePickerMin * 1000);

                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);

                    // If the earliest time is already on a later calendar day and this is not the
                    // last row, the picker moves ahead one row; setValue does not fire the
                    // listener again.
                    if (c.get(Calendar.DAY_OF_MONTH) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
                            && datePicker.getDisplayedValues().length - 1 != datePicker.getValue()) {
                        datePicker.setValue(datePicker.getValue() + 1);
                    } else if (c.getTimeInMillis() > getTimeInMillisByStringDate()) {
                        timePickerHours.setValue(hour);
                        timePickerMinutes.setValue(minute);
                    }
                }
            }
        });

        return displays;
    }

    private String getWeekDay(int weekDayNumber){
        switch(weekDayNumber){
            case 0:
                return getResources().getString(R.string.sun);
            case 1:
                return getResources().getString(R.string.mon);
            case 2:
                return getResources().getString(R.string.tue);
            case 3:
                return getResources().getString(R.string.wed);
            case 4:
                return getResources().getString(R.string.thr);
            case 5:
                return getResources().getString(R.string.fri);
            case 6:
                return getResources().getString(R.string.sat);
            default:
                return "";
        }
    }

    /**
     * Sets the hour and minute ranges and labels, and on the first date row rejects scrolls that
     * go before the earliest allowed time.
     */
    private void initTimePicker() {
        timePickerHours.setMinValue(0);
        timePickerHours.setMaxValue(hours.length - 1);
        timePickerHours.setDisplayedValues(hours);

        timePickerHours.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        timePickerMinutes.setMinValue(0);
        timePickerMinutes.setMaxValue(minutes.length - 1);
        timePickerMinutes.setDisplayedValues(minutes);

        timePickerMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        timePickerHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                if (datePicker.getValue() == 0) {
                    Calendar c = Calendar.getInstance();

                    c.setTimeInMillis(c.getTimeInMillis() + timePickerMin * 1000);

                    // The selected date and time in milliseconds.
                    long selectedTime = getTimeInMillisByStringDate();

                    // Restores the previous hour i; setValue does not trigger this listener again.
                    if (c.getTimeInMillis() > selectedTime) {
                        timePickerHours.setValue(i);
                    }
                }
            }
        });
        timePickerMinutes.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                if (datePicker.getValue() == 0) {
                    Calendar c = Calendar.getInstance();

                    c.setTimeInMillis(c.getTimeInMillis() + timePickerMin * 1000);

                    long selectedTime = getTimeInMillisByStringDate();

                    // Same rule for minutes, restoring the previous value i.
                    if (c.getTimeInMillis() > selectedTime) {
                        timePickerMinutes.setValue(i);
                    }
                }
            }
        });
    }

    /**
     * Builds the selected date and time in the current year, keeping the current seconds. It
     * returns milliseconds.
     */
    private long getTimeInMillisByStringDate() {
        String str = datesValues[datePicker.getValue()];

        String[] array = str.split(" ");

        String day = array[1], month = array[2], hour = hours[timePickerHours.getValue()], minute = minutes[timePickerMinutes.getValue()];
        Helper.logDebug("TIMEPICKERBUG", "Time: " + day + " " + month + " " + hour + ":" + minute);

        Calendar calendar = Calendar.getInstance();
        // A month of 12 is accepted by the lenient Calendar and resolves to January of the
        // following year.
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        calendar.set(Calendar.MONTH, Integer.parseInt(month));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        Helper.logDebug("TIMEPICKERBUG", "getTimeInMillisSet: "
                + calendar.getTimeInMillis());
        return calendar.getTimeInMillis();
    }

    /**
     * Run by every constructor so the labels exist before onCreateDialog uses them.
     */
    private void initArrays() {
        hours = new String[24];

        for (int i = 0; i < hours.length; i++) {
            if (i < 10) {
                hours[i] = "0" + i;
            } else {
                hours[i] = Integer.toString(i);
            }
        }

        minutes = new String[60];

        for (int i = 0; i < minutes.length; i++) {
            if (i < 10) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = Integer.toString(i);
            }
        }
    }
}
