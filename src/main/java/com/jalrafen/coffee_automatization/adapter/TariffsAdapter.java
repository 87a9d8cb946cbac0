/*
 * Lists tariffs as rows that each have a radio button, with exactly one row selected through
 * selectedPosition. Checking a radio button stores that row's position and redraws the list, so
 * only the stored row comes back checked. selectedPosition starts at 0, which means the first row
 * is selected until a tap or setSelectedPosition changes it. Callers read the choice with
 * getSelectedPosition.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Tariff;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class TariffsAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Tariff> objects;
    private final LayoutInflater inflater;
    private int selectedPosition;

    public TariffsAdapter(Context context, List<Tariff> objects) {
        mContext = context;
        this.objects = objects;
        // The inflater comes from the context's system service, so the caller does not need to
        // pass one.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so no old radio listener or
        // checked state is carried over.
        View view = inflater.inflate(R.layout.item_tariff, null);
        Tariff tariff = objects.get(position);

        TextView titleTariffTextView = view.findViewById(R.id.titleTariffTextView);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        TextView daysTextView = view.findViewById(R.id.timeNumberTextView);
        TextView priceTextView = view.findViewById(R.id.priceTextView);

        titleTariffTextView.setText(tariff.getTitle());
        descriptionTextView.setText(tariff.getDescription());
        // Example layout: days label, space, days, comma, then the cups label followed directly by
        // the amount with no space added.
        daysTextView.setText(mContext.getString(R.string.days) + " " + tariff.getDays() + ", " + mContext.getString(R.string.number_of_cups) + tariff.getAmount());
        priceTextView.setText(mContext.getString(R.string.price)+ " " + Helper.getFormattedPrice(tariff.getPrice(), mContext));

        RadioButton selectRadioButton = view.findViewById(R.id.selectRadioButton);
        // The checked state is set before the listener is attached, so setting it does not trigger
        // a selection.
        selectRadioButton.setChecked(position == selectedPosition);
        selectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored, and any change marks this row as selected. The full redraw
                // rebuilds every row and unchecks the others.
                selectedPosition = position;
                notifyDataSetChanged();

            }
        });

        BaseAppCompatActivity.coloringText(mContext, titleTariffTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, descriptionTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, daysTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, priceTextView);
        return view;
    }

    /**
     * Does not redraw the list, so the caller must call notifyDataSetChanged for the radio buttons
     * to change.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
