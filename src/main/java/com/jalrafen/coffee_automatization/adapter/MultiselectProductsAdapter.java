/*
 * Shows products in a RecyclerView. Each row has a title, an optional image loaded with Glide, and
 * a marker on at most one selected row. The selection is a single index held in the adapter. A
 * click only hands the product and its position to the listener; the adapter never changes the
 * selection itself. To move the marker, the caller must call setSelectedItem and then refresh the
 * affected rows. getSelectedProduct reads the product at that index, or returns null while the
 * index is -1.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class MultiselectProductsAdapter extends RecyclerView.Adapter<MultiselectProductsAdapter.ViewHolder> {

    private List<Product> products;
    /**
     * Index of the row that shows the selection marker; -1 means no row is selected.
     */
    private int selectedItem;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public MultiselectProductsAdapter(List<Product> products, OnItemClickListener onItemClickListener, Context context) {
        this.products = products;
        mContext = context;
        this.onItemClickListener = onItemClickListener;
        // Starts with nothing selected, so getSelectedProduct returns null until setSelectedItem
        // is called.
        selectedItem = -1;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        onItemClickListener = clickListener;
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selectable_gift_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Product product = products.get(position);

        holder.title.setText(product.getTitle());
        Helper.logError("tag", "pic: " + product.getPic());

        // A null or empty picture hides the icon. Rows are recycled, so the other branch must set
        // the icon visible again.
        if (TextUtils.isEmpty(product.getPic())) {
            holder.icon.setVisibility(View.GONE);
        }
        else {

            Glide.with(holder.icon.getContext())
                    .load(product.getPic())
                    .centerCrop()
                    .into(holder.icon);
            holder.icon.setVisibility(View.VISIBLE);
        }

        // Both branches are needed because a recycled holder may still show the marker from the
        // row it displayed before.
        if (position == selectedItem) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, and the listener is called without a null
                // check, so a listener must be set before any row is clicked.
                onItemClickListener.onItemClick(product, position);
            }
        });

        // Theme colouring is applied to the title on every bind.
        BaseAppCompatActivity.coloringText(mContext, holder.title);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        ImageView selected;
        View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            icon = itemView.findViewById(R.id.product_icon);
            title = itemView.findViewById(R.id.product_title);
            selected = itemView.findViewById(R.id.selected);
        }
    }

    /**
     * Returns -1 when no row is selected.
     */
    public int getSelectedItemIndex() {
        return selectedItem;
    }

    /**
     * Stores the index only and does not notify the adapter, so the caller must refresh rows for
     * the marker to move.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public interface OnItemClickListener {
        void onItemClick(Product element, int position);
    }

    @Nullable
    public Product getSelectedProduct() {
        // The stored index must still fall within the list; it is not checked against its size.
        if (selectedItem != -1) {
            return products.get(selectedItem);
        } else
            return null;
    }
}
