/*
 * Shows review options as tappable cards in a RecyclerView, each with the option text on a
 * background in the company's action color. A tap reports the option's index to the
 * OnItemClickListener supplied by the caller.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;

import java.util.List;

public class ReviewItemAdapter extends RecyclerView.Adapter<ReviewItemAdapter.ViewHolder> {
    private Context context;
    private OnItemClickListener onItemClickListener;
    private List<String> options;

    public static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        CardView root;
        TextView rating;

        public ViewHolder(View itemView) {
            super(itemView);
            this.root = itemView.findViewById(R.id.review_item_root);
            this.rating = itemView.findViewById(R.id.review_item_rating);
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the position of the tapped option within the options list.
         */
        void onItemClick(int i);
    }

    public ReviewItemAdapter(Context context, List<String> options, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.options = options;
        this.onItemClickListener = onItemClickListener;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The cast to CharSequence selects the setText overload for text.
        holder.rating.setText((CharSequence) this.options.get(position));
        holder.root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                ReviewItemAdapter.this.onItemClickListener.onItemClick(position);
            }
        });
        // The action color string from CompanyData is parsed on every bind; Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse.
        holder.root.setCardBackgroundColor(Color.parseColor(CompanyData.getActionColor(this.context)));
    }

    public int getItemCount() {
        return this.options.size();
    }
}
