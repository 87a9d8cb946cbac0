/*
 * Shows a section header at position 0 followed by one row for each ProgramResult. Every list
 * index is therefore one less than its adapter position. Each row shows the program name and an
 * amount whose sign comes from the discount value. The currency label defaults to "руб." unless
 * the three-argument constructor supplies one.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.ProgramResult;

import java.util.List;
import java.util.Locale;

public class IikoCardOrderDiscountsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<ProgramResult> discounts;
    /**
     * Default label; only the three-argument constructor overrides it.
     */
    private String currencyName = "руб.";

    private static final int HEADER = 0;
    private static final int DISCOUNT = 1;

    public IikoCardOrderDiscountsAdapter(Context context, List<ProgramResult> discounts) {
        this.discounts = discounts;
        inflater = LayoutInflater.from(context);
    }

    public IikoCardOrderDiscountsAdapter(Context context,
                                         List<ProgramResult> discounts,
                                         String currencyName) {
        this.discounts = discounts;
        inflater = LayoutInflater.from(context);
        this.currencyName = currencyName;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                // RecyclerView.ViewHolder is abstract, so the header uses an empty anonymous
                // subclass; nothing is ever bound to it.
                return new RecyclerView.ViewHolder(inflater
                        .inflate(R.layout.item_iiko_card_order_discount_header,
                                parent, false)) {
                };
            case DISCOUNT:
                return new IikoCardOrderDiscountsAdapter.DiscountViewHolder(
                        inflater.inflate(R.layout.item_iiko_card_order_item,
                                parent, false));
            default:
                // getItemViewType only returns HEADER or DISCOUNT, so this branch is not reached
                // from the adapter's own view types.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        if (getItemViewType(position) == HEADER) {
            //do nothing, it is just header of the section
        } else if (getItemViewType(position) == DISCOUNT) {
            IikoCardOrderDiscountsAdapter.DiscountViewHolder discountViewHolder
                    = (IikoCardOrderDiscountsAdapter.DiscountViewHolder) holder;
            // The header takes position 0, so position 1 binds discounts.get(0).
            discountViewHolder.bind(discounts.get(position - 1), currencyName);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty discount list still shows the header alone.
        return discounts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return HEADER;
        else return DISCOUNT;
    }

    class DiscountViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title;
        AppCompatTextView sum;

        public DiscountViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.iiko_card_item_title);
            sum = itemView.findViewById(R.id.iiko_card_item_sum);
        }

        public void bind(ProgramResult discount, String currencyName) {
            this.title.setText(String.format(Locale.US,
                    "%s", discount.getName()));
            // A positive discount is shown as a deduction and zero or negative as an addition,
            // always with the absolute value. For example, 50 shows "- 50.00 руб.", -20 shows "+
            // 20.00 руб." and 0 shows "+ 0.00 руб.".
            this.sum.setText(String.format(Locale.US,
                    "%s %.02f %s",
                    discount.getDiscount() > 0d
                            ? "-"
                            : "+",
                    Math.abs(discount.getDiscount()),
                    currencyName));
        }
    }
}
