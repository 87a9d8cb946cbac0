/*
 * Does the same job as the list adapter for a RecyclerView. Each row's SingleModifier count goes
 * up or down between min and max through plus and minus. A tap on count collapses the row to plus
 * alone. Each tap changes the shared model object and logs an analytics event. Holders are
 * recycled, so every bind sets the listeners again for the current item. Every bind also resets
 * the visibility, labels and colours that an earlier item may have left behind.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class SingleModifierRecyclerViewAdapter extends RecyclerView.Adapter<SingleModifierRecyclerViewAdapter.ViewHolder> {
    public static final String NOT_REQUIRED_CHOICE = "-1";
    private List<SingleModifier> modifier;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent with attachToRoot false, so RecyclerView attaches
        // it itself and the parent's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.single_modifier_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String shopId = UserData.getShopId(context);
        final SingleModifier singleModifier = modifier.get(position);
        double priceDouble = singleModifier.getPrice(shopId);
        // The price shows only when it is above zero. Zero or negative prices hide the view with
        // GONE. Hiding it in both branches matters because a recycled holder may still carry the
        // previous item's visibility.
        if (priceDouble > 0) {
            holder.price.setText(Helper.getFormattedPrice(priceDouble, context));
            holder.price.setVisibility(View.VISIBLE);
        } else {
            holder.price.setVisibility(View.GONE);
        }

        holder.title.setText(singleModifier.getTitle());
        // Listeners capture holder and singleModifier, and are replaced on every bind. A tap
        // therefore always acts on the item that is bound now.
        holder.count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing leaves only plus. Its label becomes "+" for a count of 0, or the
                // count itself. Example: 3 gives "3".
                holder.count.setVisibility(View.GONE);
                holder.minus.setVisibility(View.GONE);
                int current_count = singleModifier.getCount();
                if (current_count == 0) {
                    holder.plus.setText("+");

                    AnalyticsTracker.sendEvent(context, R.string.singleModifierScreen, "plus_one_pressed", "");

                } else {
                    holder.plus.setText(String.valueOf(singleModifier.getCount()));
                    AnalyticsTracker.sendEvent(context, R.string.singleModifierScreen, "number_pressed", current_count + "");
                }
            }
        });


        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read before any change. The logged value is current_count + 1 even
                // when max blocks the increment.
                int current_count = singleModifier.getCount();
                AnalyticsTracker.sendEvent(context, R.string.singleModifierScreen, "plus_add_pressed", "enabled, " + (current_count + 1));
                if (holder.count.getVisibility() == View.VISIBLE) {
                    // Expanded mode adds one below max. Example: max 2 and count 1 give 2, and
                    // plus turns grey.
                    if (singleModifier.getCount() != singleModifier.getMax()) {
                        singleModifier.setCount(singleModifier.getCount() + 1);
                        holder.count.setText(String.valueOf(singleModifier.getCount()));
                        if (singleModifier.getCount() == singleModifier.getMax()) {
                            holder.plus.setTextColor(Color.GRAY);
                            BaseAppCompatActivity.coloringButtonText(context, holder.minus, false);
                        }
                    } else {
                        // At max nothing changes. The return skips the minus colouring at the end
                        // of the handler.
                        holder.plus.setTextColor(Color.GRAY);
                        BaseAppCompatActivity.coloringButtonText(context, holder.minus, false);
                        return;

                    }
                } else {
                    // Collapsed mode expands the row and turns a zero count into 1. A count that
                    // is already non-zero is kept, and plus goes back to "+".
                    holder.count.setVisibility(View.VISIBLE);
                    holder.minus.setVisibility(View.VISIBLE);
                    int current_count1 = singleModifier.getCount();
                    if (current_count1 == 0) {
                        singleModifier.setCount(current_count1 + 1);
                    }
                    holder.plus.setText("+");
                    holder.count.setText(String.valueOf(singleModifier.getCount()));
                    if (singleModifier.getCount() == singleModifier.getMin() || singleModifier.getCount() == 0) {
                        holder.minus.setTextColor(Color.GRAY);
                    }
                    if (singleModifier.getCount() == singleModifier.getMax()) {
                        holder.plus.setTextColor(Color.GRAY);
                    }
                }
                BaseAppCompatActivity.coloringButtonText(context, holder.minus, false);

            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count at min is not decremented, and minus goes grey.
                if (singleModifier.getCount() == singleModifier.getMin()) {
                    holder.minus.setTextColor(Color.GRAY);
                    BaseAppCompatActivity.coloringButtonText(context, holder.plus, false);
                    return;
                } else if (singleModifier.getCount() == singleModifier.getMax()) {
                    // Leaving max gives plus its colouring again before the decrement.
                    BaseAppCompatActivity.coloringButtonText(context, holder.plus, false);
                }
                singleModifier.setCount(singleModifier.getCount() - 1);
                // Logs the new count. Example: 2 becomes 1 and logs "enabled, 1".
                AnalyticsTracker.sendEvent(context, R.string.singleModifierScreen, "minus_pressed", "enabled, " + singleModifier.getCount());
                // A decrement that lands on min greys minus. Example: min 1 and count 2 give 1.
                if (singleModifier.getCount() == singleModifier.getMin()) {
                    holder.minus.setTextColor(Color.GRAY);
                    BaseAppCompatActivity.coloringButtonText(context, holder.plus, false);
                }
                holder.count.setText(String.valueOf(singleModifier.getCount()));
            }
        });
        // The count is always written here, including 0. Bind also resets count and minus
        // visibility, the plus label and the minus colour for the current item.
        holder.count.setVisibility(View.VISIBLE);
        holder.minus.setVisibility(View.VISIBLE);
        holder.plus.setText("+");
        holder.count.setText(String.valueOf(singleModifier.getCount()));
        // Minus gets its base colouring first, and is then greyed only when the count is at min or
        // zero.
        BaseAppCompatActivity.coloringButtonText(context, holder.minus, false);
        if (singleModifier.getCount() == singleModifier.getMin() || singleModifier.getCount() == 0) {
            holder.minus.setTextColor(Color.GRAY);
        }
        BaseAppCompatActivity.coloringButtonText(context, holder.plus, false);
        BaseAppCompatActivity.coloringTextToBase(context, holder.count);
    }

    @Override
    public int getItemCount() {
        return modifier.size();
    }

    public SingleModifierRecyclerViewAdapter(LayoutInflater inflater, List<SingleModifier> modifier, Context context) {
        this.inflater = inflater;
        this.modifier = modifier;
        this.context = context;
    }

    /**
     * Looks up the row's child views once when the holder is created, so each bind does not search
     * the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView title;
        TextView price;
        Button minus;
        Button count;
        Button plus;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            title = v.findViewById(R.id.modifier_item_name);
            price = v.findViewById(R.id.modifier_price);
            minus = v.findViewById(R.id.minusButton);
            count = v.findViewById(R.id.countButton);
            plus = v.findViewById(R.id.plusButton);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {

    }

}
