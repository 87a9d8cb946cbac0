/*
 * Binds each SingleModifier to a row with a price, a title and minus, count and plus buttons, and
 * changes the count on the shared model object when those buttons are tapped. Plus adds one until
 * max. Minus takes one away until min. Tapping the count collapses the row so only plus shows. The
 * next plus tap expands the row again. Most taps also send an analytics event. Each call inflates
 * a new row and does not reuse convertView, so no button state carries over from an earlier row.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class SingleModifierAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SingleModifier> modifier;
    private Context mContext;

    public SingleModifierAdapter(Context mContext, LayoutInflater inflater, List<SingleModifier> modifier) {
        this.mContext = mContext;
        this.inflater = inflater;
        this.modifier = modifier;
    }

    @Override
    public int getCount() {
        return modifier.size();
    }

    @Override
    public Object getItem(int position) {
        return modifier.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The shop id chooses which shop's price the modifier reports.
        String shopId = UserData.getShopId(mContext);
        final SingleModifier singleModifier = (SingleModifier) getItem(position);
        View view = inflater.inflate(R.layout.single_modifier_item, null);
        TextView price = view.findViewById(R.id.modifier_price);
        double priceDouble = singleModifier.getPrice(shopId);
        // The price is formatted first and then cleared when it is zero, so a free modifier shows
        // an empty price. Example: 0.0 gives "".
        price.setText(Helper.getFormattedPrice(priceDouble, mContext));
        if (priceDouble == 0) {
            price.setText("");
        }
        ((TextView) view.findViewById(R.id.modifier_item_name)).setText(singleModifier.getTitle());
        final Button countButton = view.findViewById(R.id.countButton);
        final Button plusButton = view.findViewById(R.id.plusButton);
        final Button minusButton = view.findViewById(R.id.minusButton);
        // Collapsing hides count and minus and leaves only plus. Plus then shows "+" when nothing
        // is selected, or the current count otherwise. Example: count 2 turns plus into "2".
        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countButton.setVisibility(View.GONE);
                minusButton.setVisibility(View.GONE);
                int selectedCount = singleModifier.getCount();
                if (selectedCount == 0) {
                    plusButton.setText("+");
                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "plus_one_pressed", "");
                } else {
                    plusButton.setText("" + singleModifier.getCount());
                    AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "number_pressed", selectedCount + "");
                }
            }
        });


        // Plus works in two modes, chosen by whether the count button is visible. The event logs
        // count + 1 before any check, so it is also sent when the count is already at max.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "plus_add_pressed", "enabled, " + (singleModifier.getCount() + 1));

                if (countButton.getVisibility() == View.VISIBLE) {

                    // Expanded mode adds one unless the count is at max. Example: max 3 and count
                    // 2 gives 3, and plus turns grey because max is now reached.
                    if (singleModifier.getCount() != singleModifier.getMax()) {
                        singleModifier.setCount(singleModifier.getCount() + 1);
                        countButton.setText("" + singleModifier.getCount());
                        if (singleModifier.getCount() == singleModifier.getMax()) {
                            plusButton.setTextColor(Color.GRAY);
                            BaseAppCompatActivity.coloringButtonText(mContext, minusButton, false);
                        }
                    } else {
                        // The count is already at max, so nothing changes. This early return skips
                        // the minus colouring at the end of the handler.
                        plusButton.setTextColor(Color.GRAY);
                        BaseAppCompatActivity.coloringButtonText(mContext, minusButton, false);
                        return;

                    }
                } else {
                    // Collapsed mode shows count and minus again. It only raises the count when it
                    // is zero, so the first tap selects exactly one. Example: 0 becomes 1, while 2
                    // stays 2.
                    countButton.setVisibility(View.VISIBLE);
                    minusButton.setVisibility(View.VISIBLE);
                    int selectedCount = singleModifier.getCount();
                    if (selectedCount == 0) {
                        singleModifier.setCount(selectedCount + 1);
                    }
                    plusButton.setText("+");
                    countButton.setText("" + singleModifier.getCount());
                    if (singleModifier.getCount() == singleModifier.getMin() || singleModifier.getCount() == 0) {
                        minusButton.setTextColor(Color.GRAY);
                    }
                    if (singleModifier.getCount() == singleModifier.getMax()) {
                        plusButton.setTextColor(Color.GRAY);
                    }
                }
                // Every path that does not return early reaches this line, and it runs after any
                // grey set on minus above.
                BaseAppCompatActivity.coloringButtonText(mContext, minusButton, false);

            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At min the count is left unchanged and minus is greyed.
                if (singleModifier.getCount() == singleModifier.getMin()) {
                    minusButton.setTextColor(Color.GRAY);
                    BaseAppCompatActivity.coloringButtonText(mContext, plusButton, false);
                    return;
                } else if (singleModifier.getCount() == singleModifier.getMax()) {
                    // The count is about to leave max, so plus gets its colouring again.
                    BaseAppCompatActivity.coloringButtonText(mContext, plusButton, false);

                }
                singleModifier.setCount(singleModifier.getCount() - 1);
                // Logs the count after the decrement. Example: 3 becomes 2 and logs
                // "enabled, 2".
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "minus_pressed", "enabled, " + singleModifier.getCount());
                // A decrement that lands on min greys minus. Example: min 0 and count 1 give 0,
                // and minus turns grey.
                if (singleModifier.getCount() == singleModifier.getMin()) {
                    minusButton.setTextColor(Color.GRAY);
                    BaseAppCompatActivity.coloringButtonText(mContext, plusButton, false);
                }
                countButton.setText("" + singleModifier.getCount());
            }
        });

        // A zero count is not written, so the count button keeps the text from the layout.
        if (singleModifier.getCount() > 0) {
            countButton.setText("" + singleModifier.getCount());
        }
        if (singleModifier.getCount() == singleModifier.getMin() || singleModifier.getCount() == 0) {
            minusButton.setTextColor(Color.GRAY);
        }
        BaseAppCompatActivity.coloringButtonText(mContext, plusButton, false);
        BaseAppCompatActivity.coloringTextToBase(mContext, countButton);
        // Runs after the check above, so it decides the minus colour. Minus is grey when count
        // equals min or zero, and base-coloured otherwise.
        if (singleModifier.getCount() == singleModifier.getMin() || singleModifier.getCount() == 0) {
            minusButton.setTextColor(Color.GRAY);
        } else {
            BaseAppCompatActivity.coloringButtonText(mContext, minusButton, false);
        }

        return view;

    }
}
