/*
 * Shows a list of Proxy entries as RecyclerView rows with a name, an optional description and an
 * image loaded through Glide. Clicks are not handled here: each row reports its adapter position
 * to the RecyclerViewItemClick passed in, and the caller maps that position back to its own list.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.RecyclerViewItemClick;
import com.jalrafen.coffee_automatization.model.Proxy;

import java.util.List;

public class ProxyAdapter extends RecyclerView.Adapter<ProxyAdapter.VH> {
    private RecyclerViewItemClick click;
    /**
     * Row data; a position in this list is the index reported on click.
     */
    private List<Proxy> companies;

    public static class VH extends RecyclerView.ViewHolder {
        TextView description;
        ImageView imageView;
        TextView title;

        public VH(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.description = itemView.findViewById(R.id.proxyDescription);
            this.imageView = itemView.findViewById(R.id.company_image);
        }

        public void bind(Proxy company) {
            this.title.setText(company.getName());
            // Visibility is changed only here. With a null description, the view is cleared and
            // hidden.
            if (company.getDescription() != null) {
                this.description.setText(company.getDescription());
                this.description.setVisibility(View.VISIBLE);
            } else {
                this.description.setText(null);
                this.description.setVisibility(View.GONE);
            }
            // Image loading starts on every bind, so a recycled view gets the current entry's
            // image.
            Glide.with(this.imageView.getContext()).load(company.getImage()).into(this.imageView);
        }
    }

    public ProxyAdapter(List<Proxy> companies, RecyclerViewItemClick click) {
        this.click = click;
        this.companies = companies;
    }

    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.company_item, parent, false));
    }

    public void onBindViewHolder(final VH holder, int position) {
        holder.bind(this.companies.get(position));
        // A new listener is set on every bind, replacing the one left from the row's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read when the click happens, not at bind time, so it reflects
                // any moves since binding.
                ProxyAdapter.this.click.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public int getItemCount() {
        return this.companies.size();
    }
}
