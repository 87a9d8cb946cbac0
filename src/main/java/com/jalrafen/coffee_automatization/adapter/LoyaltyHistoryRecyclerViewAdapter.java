/*
 * Shows loyalty history entries, each with a signed amount, the order id and, in cashback mode,
 * the order total. The isCashback flag is fixed at construction and chooses how the amount is
 * formatted and whether the order total row is shown. Amounts above zero are colored green and all
 * others black.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;
import java.util.Locale;

public class LoyaltyHistoryRecyclerViewAdapter extends
        RecyclerView.Adapter<LoyaltyHistoryRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<LoyaltyHistoryItem> items;
    private boolean isCashback;

    public LoyaltyHistoryRecyclerViewAdapter(Context context,
                                             List<LoyaltyHistoryItem> items,
                                             boolean isCashback) {
        this.context = context;
        this.items = items;
        this.isCashback = isCashback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_loyalty, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LoyaltyHistoryItem item = items.get(position);

        // Zero counts as not positive, so a 0 entry is black and gets no "+" prefix.
        if (item.getSum() > 0) {
            holder.quantity.setTextColor(context.getResources().getColor(R.color.green_color));
        } else {
            holder.quantity.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.orderId.setText(String.format("#%s", item.getOrder().getOrderId()));

        // In cashback mode amounts are shown in rubles with two decimals: 12.5 shows "+12.50 ₽"
        // and -3 shows "-3.00 ₽", the minus coming from the number itself. The order total row is
        // made visible again because a recycled holder may have hidden it.
        if (isCashback) {
            holder.orderSum.setVisibility(View.VISIBLE);
            holder.quantity.setText(String.format(Locale.US,
                    "%s%.2f \u20BD",
                    item.getSum() > 0 ? "+" : "",
                    item.getSum()));
            holder.orderSum.setText(String.format(Locale.US, "%.2f \u20BD",
                    item.getOrder().getTotalSum()));
        } else {
            holder.orderSum.setVisibility(View.GONE);
            // In points mode the number text comes from Helper.rubConverter with isCashback false,
            // and only the "+" for positive amounts is added here.
            holder.quantity.setText(String.format(Locale.US, "%s%s",
                    item.getSum() > 0 ? "+" : "",
                    Helper.rubConverter(context, item.getSum(), isCashback)));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView quantity, orderId, orderSum;

        public ViewHolder(View itemView) {
            super(itemView);
            quantity = itemView.findViewById(R.id.loyalty_quantity);
            orderId = itemView.findViewById(R.id.loyalty_order_id);
            orderSum = itemView.findViewById(R.id.loyalty_order_sum);
        }
    }
}
