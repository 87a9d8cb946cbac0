/*
 * Lists the modifiers of one order item, one row each with name, amount and sum.
 * IikoCardOrderItemsAdapter nests this list inside its item rows. The currency label defaults to
 * "руб." unless the second constructor supplies one.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.iikocard.Item;

import java.util.List;
import java.util.Locale;

public class IikoCardItemModsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Item> mods;
    private String currencyName;

    public IikoCardItemModsAdapter(List<Item> mods) {
        this.mods = mods;
        currencyName = "руб.";
    }

    public IikoCardItemModsAdapter(List<Item> mods, String currencyName) {
        this.mods = mods;
        this.currencyName = currencyName;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IikoCardItemModsAdapter.ModViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_iiko_card_order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        IikoCardItemModsAdapter.ModViewHolder modViewHolder
                = (IikoCardItemModsAdapter.ModViewHolder) holder;
        // Every position has the same view type, so the cast always matches the holder made in
        // onCreateViewHolder.
        modViewHolder.bind(mods.get(position), currencyName);
    }

    @Override
    public int getItemCount() {
        return mods.size();
    }

    class ModViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView title;
        AppCompatTextView sum;

        public ModViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.iiko_card_item_title);
            sum = itemView.findViewById(R.id.iiko_card_item_sum);
        }

        public void bind(Item item, String currencyName) {
            // The title joins name and amount, e.g. "Syrup x2". The sum uses two decimals with a
            // dot separator, e.g. 30 becomes "30.00 руб.".
            this.title.setText(String.format(Locale.US, "%s x%d", item.getName(), item.getAmount()));
            this.sum.setText(String.format(Locale.US, "%.02f %s", item.getSum(), currencyName));
        }
    }
}
