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
import com.jalrafen.coffee_automatization.model.Slot;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Two wheels: a date from today through timePickerMax, and the slots offered on that date's
 * weekday.
 */
public class DateSlotPicker extends DialogFragment {
    List<Slot> slots;
    private String[] datesValues;
    private ArrayList<ArrayList<Slot>> slotsValues;
    private Slot currentSlot;
    private NumberPicker datePicker;
    private NumberPicker slotPicker;
    private View rootPicker;
    private boolean firstLaunch;
    private int startOfWeek;
    private TimeSetCallback callback;
    private long timePickerMin;
    private long timePickerMax;
    private DeliveryType type;

    /**
     * Used by the framework to re-create the dialog; the callback is then not set.
     */
    public DateSlotPicker(){
    }

    public DateSlotPicker(TimeSetCallback callback, DeliveryType type){
        this.callback = callback;
        this.timePickerMin = type.getTimePickerMin();
        this.timePickerMax = type.getTimePickerMax();
        this.type = type;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootPicker = getActivity().getLayoutInflater().inflate(R.layout.voda_dialog_picker, null);
        datePicker = rootPicker.findViewById(R.id.datePicker);
        slotPicker = rootPicker.findViewById(R.id.timePicker);

        // Lets the first setSlotPicker call skip getButton, which still returns null before the
        // dialog is shown.
        firstLaunch = true;

        Helper.setDividerColor(datePicker, getActivity());
        Helper.setDividerColor(slotPicker, getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.delivery_for_time))
                .setView(rootPicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (callback != null) {
                            // Stored in seconds with the current time of day; the choice reaches
                            // callers through UserData, not the callback arguments.
                            UserData.setTimestamp(getActivity(), UserData.getDeliveryId(getActivity()),
                                    getTimeInMillisByStringDate() / 1000);
                            UserData.setSlot(getActivity(), UserData.getDeliveryId(getActivity()),
                                    currentSlot.getId());
                            callback.timeSet(-1, false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();

        slots = DeliveryType.getById(UserData.getDeliveryId(getActivity()),
                CompanyData.getDeliveryTypes(getActivity())).getSlots();

        // Must run before initDatePicker, whose setSlotPicker call reads slotsValues.
        formSlotValues();

        initDatePicker(dialog);
        return dialog;
    }

    private String[] initDatePicker(AlertDialog dialog) {
        final Calendar c = Calendar.getInstance();

        // timePickerMax is in seconds. For example, 172800 gives 3 entries: today plus two days.
        int days = (int) (timePickerMax / 86400) + 1;
        Helper.logError("days", "days: " + days);
        Helper.logError("timePickerMax", "timePickerMax: " + timePickerMax);
        final String[] month = getResources().getStringArray(R.array.month_list);
        String[] displays = new String[days];
        datesValues = new String[days];
        int startWeekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        int startMonth = c.get(Calendar.MONTH);
        Helper.logError("timePickerMax", "startMonth: " + startMonth);
        for(int i = 0; i < days; i++){
            int weekDay = (startWeekDay + i) % 7;
            int currentDay = c.get(Calendar.DAY_OF_MONTH);
            int monthDigit = c.get(Calendar.MONTH);
            String curMonth = month[monthDigit % 12];
            String weekDayString = getWeekDay(weekDay);
            displays[i] = weekDayString + ", " + Integer.toString(currentDay) + " " + curMonth;
            // Stored as "weekday day month" with a 0-based month, the format
            // getTimeInMillisByStringDate parses.
            datesValues[i] = weekDay + " " + currentDay + " " + (monthDigit);
            // Advancing the calendar itself keeps day and month right across month and year ends.
            c.add(Calendar.DATE, 1);
        }

        datePicker.setMinValue(0);
        datePicker.setMaxValue(days - 1);
        datePicker.setDisplayedValues(displays);

        datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        slotPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        setSlotPicker(0,  dialog);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (slotsValues.get(datePicker.getValue() % 7).isEmpty()) {
                    setSlotPicker(datePicker.getValue(), dialog);
                }
            }
        });

        Helper.logDebug("VodaOnline", "StartWeekDay after substraction: " + startWeekDay);

        Helper.logDebug("VodaOnline", "StartWeekDay before substraction: " + c.get(Calendar.DAY_OF_WEEK));

        slotPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Slot lists are indexed by day offset from today modulo 7, so the same weekday a
                // week later reuses the list.
                currentSlot = slotsValues.get((datePicker.getValue()) % 7).get(i1);
            }
        });

        datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setSlotPicker(newVal, dialog);
                slotPicker.setValue(0);
                if(slotsValues.get(datePicker.getValue() % 7).size() > 0)
                    currentSlot = slotsValues.get(datePicker.getValue() % 7).get(0);
            }
        });
        return displays;
    }

    /**
     * Builds seven slot lists, one per day offset from today, each sorted by slot order.
     */
    private void formSlotValues() {
        Calendar calendar = Calendar.getInstance();
        // Номер текущего дня воедели
        startOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        slotsValues = new ArrayList<ArrayList<Slot>>();
        for(int x = 0; x < 7; x++){
            ArrayList<Slot> s = new ArrayList<Slot>();
            slotsValues.add(s);
        }
        Helper.logDebug("VodaOnline", "startofweek " + startOfWeek);
        for(int x = 0; x < 7; x++){
            for(Slot slot : slots){
                // For example, on a Monday offset 0 matches slots whose weekdays include 1, and
                // offset 1 matches 2.
                if(slot.getWeekDays().contains((startOfWeek + x) % 7 + 1)){
                    Helper.logDebug("VodaOnline", "contains: " + ((startOfWeek + x) % 7 + 1));
                    slotsValues.get(x).add(slot);
                }
            }
            // Ascending by getOrder; Collections.sort is stable, so equal orders keep their list
            // order.
            Collections.sort(slotsValues.get(x), new Comparator<Slot>() {
                @Override
                public int compare(Slot slot, Slot t1) {
                    if(slot.getOrder() > t1.getOrder()){
                        return 1;
                    }
                    else if(slot.getOrder() < t1.getOrder()){
                        return -1;
                    }
                    return 0;
                }
            });
        }
        for(int i = 0; i < slotsValues.size(); i++){
            Helper.logDebug("VodaOnline", "=========");
            for(Slot slot : slotsValues.get(i)){
                Helper.logDebug("VodaOnline", "Slot: " + slot.toString());
            }
            Helper.logDebug("VodaOnline", "=========");
        }
    }

    private void setSlotPicker(int pos, AlertDialog dialog) {
        pos = pos % 7;
        List<Slot> localslots = slotsValues.get(pos);
        // Cleared first so the old labels are never used against the new min/max range while it
        // changes.
        slotPicker.setDisplayedValues(null);
        String[] slotValues = new String[localslots.size()];
        Helper.logDebug("VodaOnline", "Localslots len: " + slotValues.length);
        for(int y = 0; y < slotValues.length; y++){
            slotValues[y] = localslots.get(y).getName();
        }

        // With no slots for this day, one placeholder entry is shown and OK is disabled so nothing
        // can be confirmed.
        if(slotValues.length == 0){
            slotPicker.setMinValue(0);
            slotPicker.setMaxValue(0);
            String str[] = new String[1];
            str[0] = "Нет доставки";
            slotPicker.setDisplayedValues(str);
            if(dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                firstLaunch = false;
            }
        }
        else {
            // On first launch, or while OK is enabled, currentSlot falls back to today's first
            // slot, else the first slot of any day.
            if(firstLaunch || dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()) {
                firstLaunch = false;
                if(slotsValues.get(0) != null && !slotsValues.get(0).isEmpty()) {
                    currentSlot = slotsValues.get(0).get(0);
                }
                else {
                    for(ArrayList<Slot> slots : slotsValues) {
                        if(!slots.isEmpty()) {
                            currentSlot = slots.get(0);
                            break;
                        }
                    }
                }
            }
            else
            {
                // Coming back from a day with no slots, OK is enabled again.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            slotPicker.setMinValue(0);
            slotPicker.setMaxValue(slotValues.length - 1);
            slotPicker.setDisplayedValues(slotValues);

        }
    }
    /**
     * Keeps the time of day and replaces the day and the 0-based month from the entry, moving to
     * the next year when that month is earlier than the current one.
     */
    private long getTimeInMillisByStringDate() {
        String str = datesValues[datePicker.getValue()];

        String[] array = str.split(" ");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String day = array[1], month = array[2];
        int nowMonth = calendar.get(Calendar.MONTH);

        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        calendar.set(Calendar.MONTH, Integer.parseInt(month));
        if (Integer.parseInt(month) < nowMonth) {
            calendar.add(Calendar.YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }
    private String getWeekDay(int weekDayNumber){
        switch(weekDayNumber){
            case 0:
                return "вс";
            case 1:
                return "пн";
            case 2:
                return "вт";
            case 3:
                return "ср";
            case 4:
                return "чт";
            case 5:
                return "пт";
            case 6:
                return "сб";
            default:
                return "";
        }
    }
}
