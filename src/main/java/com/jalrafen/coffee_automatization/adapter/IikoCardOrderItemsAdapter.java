/*
 * Lists order items, one row each with "name xamount", the item sum and, when present, a nested
 * list of its modifiers. That nested list uses IikoCardItemModsAdapter with the same currency
 * label. The label defaults to "руб." unless the three-argument constructor supplies one.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.Item;

import java.util.List;
import java.util.Locale;

public class IikoCardOrderItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<Item> items;
    private String currencyName = "руб.";

    public IikoCardOrderItemsAdapter(Context context, List<Item> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public IikoCardOrderItemsAdapter(Context context, List<Item> items, String currencyName) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.currencyName = currencyName;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IikoCardOrderItemsAdapter.ItemViewHolder(
                inflater.inflate(R.layout.item_iiko_card_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        IikoCardOrderItemsAdapter.ItemViewHolder itemViewHolder
                = (IikoCardOrderItemsAdapter.ItemViewHolder) holder;
        itemViewHolder.bind(items.get(position), currencyName);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title;
        AppCompatTextView sum;
        /**
         * Nested list inside the row layout, filled only for items that have modifiers.
         */
        RecyclerView mods;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.iiko_card_item_title);
            sum = itemView.findViewById(R.id.iiko_card_item_sum);
            mods = itemView.findViewById(R.id.iiko_card_item_mods);
        }

        public void bind(Item item, String currencyName) {
            this.title.setText(String.format(Locale.US,
                    "%s x%d", item.getName(), item.getAmount()));
            this.sum.setText(String.format(Locale.US,
                    "%.02f %s", item.getSum(), IikoCardOrderItemsAdapter.this.currencyName));
            // Null and empty modifier lists are treated alike. The list must be hidden explicitly,
            // because a recycled holder may still show the modifiers of a previous item.
            if (item.getModifiers() != null && !item.getModifiers().isEmpty()) {
                this.mods.setHasFixedSize(true);
                // Vertical scrolling is turned off so the nested list does not scroll inside the
                // outer list. A new layout manager and adapter are created on every bind that has
                // modifiers.
                this.mods.setLayoutManager(new LinearLayoutManager(mods.getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                this.mods.setAdapter(new IikoCardItemModsAdapter(
                        item.getModifiers(), IikoCardOrderItemsAdapter.this.currencyName));
                this.mods.setVisibility(View.VISIBLE);
            } else {
                this.mods.setVisibility(View.GONE);
            }
        }
    }
}
