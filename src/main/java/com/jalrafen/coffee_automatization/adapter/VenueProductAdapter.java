/*
 * Shows venues in a RecyclerView, each card holding the venue's title, address and backdrop image
 * plus the venue's first product with a round picture, its title and a price button. The price is
 * looked up for the shop id stored in UserData at bind time. Row taps go to an
 * OnItemClickListener, which the constructor sets to a no-op until the caller replaces it, while
 * price-button taps go to an OnItemPriceButtonClickListener set through its own setter. Both
 * receive the clicked view and the bound position, and getVenues returns the same list the adapter
 * reads, so callers can map that position back to its VenueProduct.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.unified.VenueProduct;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

import java.util.List;

public class VenueProductAdapter extends RecyclerView.Adapter<VenueProductAdapter.ViewHolder> {

    private List<VenueProduct> venues;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setOnItemPriceButtonClick(OnItemPriceButtonClickListener onItemPriceButtonClick) {
        this.onItemPriceButtonClick = onItemPriceButtonClick;
    }

    private OnItemPriceButtonClickListener onItemPriceButtonClick;

    public interface OnItemPriceButtonClickListener {
        void onItemPriceButtonClick(View itemView, int position);
    }

    private Context mContext;

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView backdrop;
        public TextView title;
        public TextView info;

        public ImageView itemPicture;
        public TextView itemTitle;
        public Button itemButton;

        public ViewHolder(View v) {

            super(v);
            backdrop = v.findViewById(R.id.backdrop);
            title = v.findViewById(R.id.venue_title);
            info = v.findViewById(R.id.venue_info);
            itemPicture = v.findViewById(R.id.item_picture);
            itemTitle = v.findViewById(R.id.item_title);
            itemButton = v.findViewById(R.id.price_button);
        }
    }

    /**
     * Constructor for VenueProductAdapter class
     */
    public VenueProductAdapter(List<VenueProduct> venues, Context context) {

        this.venues = venues;
        // A no-op default means row taps do nothing until setOnItemClickListener supplies a real
        // handler.
        this.onItemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
            }
        };
        this.mContext = context;
    }

    /**
     * This method creates the ViewHolder
     * by inflating view from item_venue_product.xml
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_venue_product, parent, false);
        return new ViewHolder(v);
    }

    /**
     * This method acts between the ViewHolder and uses position to set text of TextView etc.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The shop id is read on each bind, so a changed shop shows new prices only once the rows
        // are rebound.
        final String shopId = UserData.getShopId(mContext);

        VenueProduct currentVenue = venues.get(position);
        holder.title.setText(currentVenue.getVenueInfo().getTitle());
        holder.info.setText(currentVenue.getVenueInfo().getAddress());

        // The position captured at bind time is the value reported; it is not re-read at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view, position);
            }
        });

        Glide.with(mContext)
                .load(currentVenue.getVenueInfo().getPic())
                .centerCrop()
                .into(holder.backdrop);

        // Only the first product of the venue is shown, so each VenueProduct must carry at least
        // one item; the image is center-cropped and then cut to a circle by CropCircle.
        Glide.with(mContext)
                .load(currentVenue.getItems().get(0).getPic())
                .centerCrop()
                .transform(new CropCircle(mContext))
                .into(holder.itemPicture);
        holder.itemTitle.setText(currentVenue.getItems().get(0).getTitle());
        // Helper.getFormattedPrice turns the product's price for the current shop into the button
        // label.
        holder.itemButton.setText(Helper.getFormattedPrice(currentVenue.getItems().get(0).getPrice(shopId), mContext));

        holder.itemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the same view-and-position pair as a row tap, letting the caller tell a
                // price-button tap from a row tap only by which listener fires.
                onItemPriceButtonClick.onItemPriceButtonClick(view, position);
            }
        });
    }

    /**
     * This method gets number of items in list.
     */
    @Override
    public int getItemCount() {
        return venues.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so edits through it change what the adapter
     * binds.
     */
    public List<VenueProduct> getVenues() {

        return venues;
    }
}
