/*
 * Static factories that inflate one row view per kind of form field: a text or number box, a
 * checkbox, a plus/minus counter, a date picker and a spinner. Almost every builder has two
 * overloads, one for the type11_12_13 Field used by order forms and one for the type4 Field used
 * by profile forms. Each fills the inflated view from the field's title and a current value
 * string, attaches the caller's listeners, and returns the view unattached. Nothing is shared
 * between calls. Later changes reach the caller only through those listeners, which fire on UI
 * events.
 */
package com.jalrafen.coffee_automatization.model.module;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Field;
import com.jalrafen.coffee_automatization.util.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UniversalFields {

    /**
     * Type codes compared with Field.getType() in the edit-text builders: 0 and 8 give plain text
     * input and 1 gives numeric input. Any other code leaves the input type the layout declares.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_8 = 8;

    /**
     * The title also picks the leading icon. It is compared, ignoring case, with the localized
     * change and promo-code strings, so a title that matches neither gets no icon from this
     * method.
     */
    public static View getViewWithEditText(final Field field, String value, LayoutInflater inflater, final TextWatcher textWatcher) {
        View fieldView = inflater.inflate(R.layout.item_additional_field_type_1, null);
        TextView title = fieldView.findViewById(R.id.title);
        title.setText(field.getTitle());
        if (field.getTitle().equalsIgnoreCase(fieldView.getContext().getString(R.string.change))) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coin_stack, 0, 0, 0);
        } else if (field.getTitle().equalsIgnoreCase(fieldView.getContext().getString(R.string.promocode_single))) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_barcode_black_24dp, 0, 0, 0);
        }
        // Only drawables that are present get padding and tint. The padding is 10 dp converted to
        // pixels, so a density of 2.0 gives 20 px, and the tint is the app's main color.
        for (Drawable drawable : title.getCompoundDrawables()) {
            if (drawable != null) {
                title.setCompoundDrawablePadding((int) (10 * fieldView.getContext().getResources().getDisplayMetrics().density));
                DrawableCompat.setTint(drawable, fieldView.getContext().getResources().getColor(R.color.main));
            }
        }
        final EditText editText = fieldView.findViewById(R.id.editText);
        // Types other than 0, 1 and 8 match no case and keep the layout's input type.
        switch (field.getType()) {
            case TYPE_0:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case TYPE_8:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case TYPE_1:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        // The text is set before the watcher is attached, so filling in the initial value does not
        // reach the caller's TextWatcher.
        editText.setText(value);
        editText.addTextChangedListener(textWatcher);
        return fieldView;
    }

    /**
     * Profile overload: there is no separate title view, the title becomes the hint, and only
     * types 0 and 1 change the input type. As above, the initial text is set before the watcher is
     * added.
     */
    public static View getViewWithEditText(final com.jalrafen.coffee_automatization.model.module.type4.Field field, String value, LayoutInflater inflater, final TextWatcher textWatcher) {
        View fieldView = inflater.inflate(R.layout.profile_item_contract_number, null);
        final EditText editText = fieldView.findViewById(R.id.editText);
        switch (field.getType()) {
            case TYPE_0:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case TYPE_1:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        editText.setText(value);
        editText.setHint(field.getTitle());
        editText.addTextChangedListener(textWatcher);
        return fieldView;
    }

    /**
     * The listener is attached before the initial setChecked, so if the default value turns the
     * box on, the caller gets a callback during construction.
     */
    public static View getViewWithCheckbox(Field field, final LayoutInflater inflater, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        View fieldView = inflater.inflate(R.layout.item_additional_field_type_5, null);
        final CheckBox checkBox = fieldView.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox.setText(field.getTitle());

        // For this one field key, the field's title is replaced by a fixed label. Characters 13 to
        // 40 of it, the label's last two words, become a link. The span end of 41 equals the
        // label's length, so setSpan would throw if the label were made shorter.
        // LinkMovementMethod is what lets the span receive taps.
        if (field.getField().equalsIgnoreCase("asoglasenspolizovateliskimsoglaheniem")) {
            checkBox.setMovementMethod(LinkMovementMethod.getInstance());
            checkBox.setText("Я согласен с Пользовательским соглашением", TextView.BufferType.SPANNABLE);
            Spannable mySpannable = (Spannable) checkBox.getText();
            ClickableSpan myClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Shows the agreement page in a web-view dialog. The checked state is then
                    // inverted on the same tap.
                    Helper.dialogWebView(inflater.getContext(), Constants.LICENCE_AGREEMENT_URL, inflater);
                    checkBox.setChecked(!checkBox.isChecked());
                }
            };
            mySpannable.setSpan(myClickableSpan, 13, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
        // default value, including null, leaves the box unchecked.
        checkBox.setChecked(Boolean.parseBoolean(field.getDefaultValue()));

        return fieldView;
    }

    /**
     * Only the exact string "1" checks the box, and value must not be null because equals is
     * called on it. As in the other overload, the listener is already attached, so a "1" fires it
     * once during construction.
     */
    public static View getViewWithCheckbox(com.jalrafen.coffee_automatization.model.module.type4.Field field, LayoutInflater inflater, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, String value) {
        View fieldView = inflater.inflate(R.layout.item_additional_field_type_5, null);
        final CheckBox checkBox = fieldView.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        checkBox.setText(field.getTitle());

        if (value.equals("1")) {
            checkBox.setChecked(true);
        }else {
            checkBox.setChecked(false);
        }

        return fieldView;
    }

    /**
     * The count TextView is the only store of the current number, and it is parsed again on every
     * tap. The value must therefore be a decimal integer string, or the first tap throws
     * NumberFormatException.
     */
    public static View getViewWithPlusMinus(final Field field, String value, LayoutInflater inflater, final View.OnClickListener onMinusClickListener, final View.OnClickListener onPlusClickListener, final OnValueChangeListener onValueChangeListener) {
        View fieldView = inflater.inflate(R.layout.item_additional_field_type_2, null);
        TextView title = fieldView.findViewById(R.id.title);
        title.setText(field.getTitle());
        final TextView count = fieldView.findViewById(R.id.count_text_view);
        final Button minusButton = fieldView.findViewById(R.id.minus_button);
        final Button plusButton = fieldView.findViewById(R.id.plus_button);
        count.setText(value);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Minus stops at 1. From "1" the new value 0 is rejected and no listener runs.
                // From "3" both listeners run with 2. Here the value listener is told before the
                // text changes, while plus updates the text first.
                int countValue = Integer.parseInt(count.getText().toString()) - 1;
                if (countValue < 1) {
                    return;
                }
                onValueChangeListener.OnValueChanged(countValue);
                count.setText(String.valueOf(countValue));
                onMinusClickListener.onClick(v);
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // There is no upper bound, so "4" becomes 5. The value listener runs before the
                // caller's click listener.
                int countValue = Integer.parseInt(count.getText().toString()) + 1;
                count.setText(String.valueOf(countValue));
                onValueChangeListener.OnValueChanged(countValue);
                onPlusClickListener.onClick(v);
            }
        });
        return fieldView;
    }

    /**
     * The same counter as the overload above, for the type4 field. Only the field class differs.
     */
    public static View getViewWithPlusMinus(final com.jalrafen.coffee_automatization.model.module.type4.Field field, String value, LayoutInflater inflater, final View.OnClickListener onMinusClickListener, final View.OnClickListener onPlusClickListener, final OnValueChangeListener onValueChangeListener) {
        View fieldView = inflater.inflate(R.layout.item_additional_field_type_2, null);
        TextView title = fieldView.findViewById(R.id.title);
        title.setText(field.getTitle());
        final TextView count = fieldView.findViewById(R.id.count_text_view);
        final Button minusButton = fieldView.findViewById(R.id.minus_button);
        final Button plusButton = fieldView.findViewById(R.id.plus_button);
        count.setText(value);
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int countValue = Integer.parseInt(count.getText().toString()) - 1;
                if (countValue < 1) {
                    return;
                }
                onValueChangeListener.OnValueChanged(countValue);
                count.setText(String.valueOf(countValue));
                onMinusClickListener.onClick(v);
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int countValue = Integer.parseInt(count.getText().toString()) + 1;
                count.setText(String.valueOf(countValue));
                onValueChangeListener.OnValueChanged(countValue);
                onPlusClickListener.onClick(v);
            }
        });
        return fieldView;
    }

    /**
     * The value is either the not_chosen string or a date in yyyy-MM-dd form. For not_chosen, the
     * field's max date becomes the dialog's starting date and the title is shown without a date.
     * Otherwise the title gets the value rewritten as dd-MM-yyyy. If that parse fails, the stack
     * trace is printed and the title keeps the layout's text.
     */
    public static View getViewWithDatePicker(final Context mContext, final Field field, LayoutInflater inflater, String value, final DatePickerDialog.OnDateSetListener onDateSetListener) {
        View fieldView = inflater.inflate(R.layout.item_additional_order_field_type_3, null);
        final TextView titleTextView = fieldView.findViewById(R.id.textView);
        SimpleDateFormat dateFormatToString = new SimpleDateFormat("yyyy-MM-dd");
        if (value.equals(mContext.getString(R.string.not_chosen))) {
            value = field.getOptions().getMaxDate();
            titleTextView.setText(field.getTitle());
        } else {
            SimpleDateFormat titleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                titleTextView.setText(field.getTitle() + ": " + titleDateFormat.format(dateFormatToString.parse(value)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // If parsing fails, defDate keeps the current time and the dialog opens on today. The
        // calendar is fixed here, so every later opening starts from this date, not from the last
        // date picked.
        Calendar calendar = Calendar.getInstance();
        Date defDate = new Date();
        try {
            defDate = dateFormatToString.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(defDate);
        fieldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePickerDialog and Calendar.set both use 0-based months, so month passes
                // through unchanged. The label is rewritten first, and then the caller receives
                // the raw year, month and day.
                new DatePickerDialog(
                        mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                Calendar calendarSet = Calendar.getInstance();
                                calendarSet.set(Calendar.YEAR, year);
                                calendarSet.set(Calendar.MONTH, month);
                                calendarSet.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                titleTextView.setText(field.getTitle() + ": " + dateFormat.format(calendarSet.getTime()));
                                onDateSetListener.onDateSet(view, year, month, dayOfMonth);
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return fieldView;
    }

    /**
     * Profile overload on an EditText: the title becomes the hint, and a not_chosen value leaves
     * the text empty while the max date seeds the dialog. A real value is shown with the title as
     * a prefix. Both the row and the EditText open the picker.
     */
    public static View getViewWithDatePicker(final Context mContext, final com.jalrafen.coffee_automatization.model.module.type4.Field field, LayoutInflater inflater, String value, final DatePickerDialog.OnDateSetListener onDateSetListener) {
        View fieldView = inflater.inflate(R.layout.item_additional_profile_field_type_3, null);
        final EditText titleTextView = fieldView.findViewById(R.id.editText);
        titleTextView.setHint(field.getTitle());
        SimpleDateFormat dateFormatToString = new SimpleDateFormat("yyyy-MM-dd");
        if (value.equals(mContext.getString(R.string.not_chosen))) {
            value = field.getOptions().getMaxDate();

        } else {
            SimpleDateFormat titleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                titleTextView.setText(field.getTitle() + ": " + titleDateFormat.format(dateFormatToString.parse(value)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Calendar calendar = Calendar.getInstance();
        Date defDate = new Date();
        try {
            defDate = dateFormatToString.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(defDate);
        fieldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                Calendar calendarSet = Calendar.getInstance();
                                calendarSet.set(Calendar.YEAR, year);
                                calendarSet.set(Calendar.MONTH, month);
                                calendarSet.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                titleTextView.setText(field.getTitle() + ": " + dateFormat.format(calendarSet.getTime()));
                                onDateSetListener.onDateSet(view, year, month, dayOfMonth);
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // The same handler as the row's, bound to the EditText. It starts from the same fixed
        // calendar and writes the chosen date, with the title prefix, into the EditText's text.
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(
                        mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                Calendar calendarSet = Calendar.getInstance();
                                calendarSet.set(Calendar.YEAR, year);
                                calendarSet.set(Calendar.MONTH, month);
                                calendarSet.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                titleTextView.setText(field.getTitle() + ": " + dateFormat.format(calendarSet.getTime()));
                                onDateSetListener.onDateSet(view, year, month, dayOfMonth);
                            }
                        },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return fieldView;
    }

    /**
     * Fills a Spinner with the field's variants and preselects the first one equal to value. If
     * none matches, or value is null, the Spinner keeps its default first position. The listener
     * is attached before setSelection, so the caller sees selection events from construction
     * onward.
     */
    public static View getViewWithChoices(final Context context, final com.jalrafen.coffee_automatization.model.module.type4.Field field, LayoutInflater inflater, final AdapterView.OnItemSelectedListener onItemSelectedListener, String value) {
        View fieldView = inflater.inflate(R.layout.item_additional_profile_field_type_4, null);
        final TextView title = fieldView.findViewById(R.id.textView);
        final Spinner spinner = fieldView.findViewById(R.id.spinner);
        title.setText(field.getTitle());
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, field.getOptions().getVariants());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        for (int i = 0; i < field.getOptions().getVariants().size(); i++) {
            if (field.getOptions().getVariants().get(i).equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }
        return fieldView;
    }

    /**
     * The order-form counterpart of the method above. Only the layout and the field class differ.
     */
    public static View getViewWithChoices(final Context context, final Field field, LayoutInflater inflater, final AdapterView.OnItemSelectedListener onItemSelectedListener, String value) {
        View fieldView = inflater.inflate(R.layout.item_additional_order_field_type_4, null);
        final TextView title = fieldView.findViewById(R.id.textView);
        final Spinner spinner = fieldView.findViewById(R.id.spinner);
        title.setText(field.getTitle());
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, field.getOptions().getVariants());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        for (int i = 0; i < field.getOptions().getVariants().size(); i++) {
            if (field.getOptions().getVariants().get(i).equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }
        return fieldView;
    }

    /**
     * Called by the plus/minus counters with the new count after each accepted tap. It is never
     * called for a minus tap that would go below 1.
     */
    public interface OnValueChangeListener {
        void OnValueChanged(int value);
    }
}
