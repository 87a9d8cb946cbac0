/*
 * Binds a list of menu Items into RecyclerView rows from item_unified_menu, each showing a "from"
 * price label, a title and an optional picture loaded with Glide. The caller passes the list and a
 * Context to the constructor and registers a listener through setOnItemClickListener; tapping a
 * row reports that item's title and id to it. The adapter keeps the caller's list reference, so
 * the caller must notify the adapter after changing it.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Item;

import java.util.List;

public class UnifiedMenuRecyclerViewAdapter extends RecyclerView.Adapter<UnifiedMenuRecyclerViewAdapter.ViewHolder> {

    private List<Item> items;
    private Context mContext;

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        onItemClickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String title, String id);
    }

    public UnifiedMenuRecyclerViewAdapter(List<Item> items, Context context) {
        this.items = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_unified_menu, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Item item = items.get(position);
        // The label is the localized "from" string, a space, the minimum price and the ruble sign;
        // a minimum price of 150 gives "<from> 150₽".
        holder.price.setText(mContext.getString(R.string.from) +" "+ String.valueOf(item.getMinPrice()) + "₽");
        holder.title.setText(item.getTitle());
        // Visibility is set in both branches because holders are recycled: a holder hidden for an
        // item without a picture must be shown again when it is rebound to an item that has one.
        if (item.getPic() != null) {
            holder.pic.setVisibility(View.VISIBLE);
            Glide.with(holder.pic.getContext())
                    .load(item.getPic())
                    .into(holder.pic);

        } else {
            holder.pic.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so that a recycled holder reports the item it
        // currently shows, captured here as the final item.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(item.getTitle(), item.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView price;
        TextView title;
        ImageView pic;

        View rootView;

        public ViewHolder(View view) {
            super(view);
            // rootView is the inflated row itself, so a tap anywhere on the row triggers the click
            // handler.
            rootView = itemView;
            price = itemView.findViewById(R.id.text_view_price_from);
            title = itemView.findViewById(R.id.text_view_title);
            pic = itemView.findViewById(R.id.image_view_menu_item);

        }


    }
}
