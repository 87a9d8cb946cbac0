/*
 * Lists category names as RecyclerView rows and reports the adapter position of a tapped row to
 * the RecyclerViewItemClick given at construction; the caller resolves that position against its
 * own list.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.RecyclerViewItemClick;

import java.util.List;

public class ProxyCategoryAdapter extends RecyclerView.Adapter<ProxyCategoryAdapter.VH> {
    private List<String> categories;
    private RecyclerViewItemClick click;

    public static class VH extends RecyclerView.ViewHolder {
        TextView categoryTitle;

        public VH(View itemView) {
            super(itemView);
            this.categoryTitle = itemView.findViewById(R.id.proxy_category_title);
        }

        public void bind(String s) {
            // Sets the row title to the category string as is.
            this.categoryTitle.setText(s);
        }
    }

    public ProxyCategoryAdapter(List<String> categories, RecyclerViewItemClick click) {
        this.click = click;
        this.categories = categories;
    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_proxy_category, parent, false));
    }

    public void onBindViewHolder(final VH holder, int position) {
        holder.bind(this.categories.get(position));
        // Replaced on each bind; the position comes from the holder at click time rather than from
        // the bound index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProxyCategoryAdapter.this.click.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public int getItemCount() {
        // Equals the number of categories; an empty list shows no rows.
        return this.categories.size();
    }
}
