/*
 * Fills one row per OrderHistoryItem of a past order and reuses recycled row views through a
 * ViewHolder kept in the view's tag. Each row shows the title, a quantity that is hidden for the
 * delivery line, and either a money price or a points amount. It also shows an optional picture
 * loaded with Glide and a comma-separated summary of the item's group and single modifiers. Every
 * view's visibility is set on each call, so a recycled row never keeps state from the item it
 * showed before.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for the items of an order from the order history
 */
public class HistoryAdapter extends ArrayAdapter<OrderHistoryItem> {

    private Menu menu;
    private Context mContext;

    public HistoryAdapter(Context context, List<OrderHistoryItem> objects) {
        super(context, R.layout.order_history_item, objects);
        mContext = context;
        menu = LoadedData.getMenu(mContext);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated only when no recycled view is offered; the holder is stored as the
        // tag and read back on reuse, so findViewById runs once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item, parent, false);
            vh = new ViewHolder();
            vh.title = convertView.findViewById(R.id.order_history_item_title);
            vh.quantity = convertView.findViewById(R.id.order_history_item_quantity);
            vh.modifiers = convertView.findViewById(R.id.order_history_item_modifiers);
            vh.image = convertView.findViewById(R.id.order_history_item_pic);
            vh.price = convertView.findViewById(R.id.order_history_item_price);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        OrderHistoryItem item = getItem(position);

        String modifiers;

        vh.title.setText(item.getTitle());
        vh.quantity.setText(String.format("x%s", Integer.toString(item.getQuantity())));
        // The delivery line is recognised by its title matching the localized delivery string,
        // ignoring case, and it shows no quantity.
        if(item.getTitle().equalsIgnoreCase(mContext.getResources().getString(R.string.deliveryCapitalized))){
            vh.quantity.setVisibility(View.GONE);
        } else {
            vh.quantity.setVisibility(View.VISIBLE);
        }

        // Money takes precedence over points: a price of 0 with 150 points shows "150" followed by
        // the points word, and with neither the price label is hidden.
        if (item.getPrice() > 0) {
            vh.price.setText(Helper.getFormattedPrice(item.getPrice(), mContext));
            vh.price.setVisibility(View.VISIBLE);
        } else if (item.getPoints() > 0){
            // Locale.US keeps the number formatting independent of the device locale.
            vh.price.setText(String.format(Locale.US, "%d %s", item.getPoints(), mContext.getString(R.string.points)));
            vh.price.setVisibility(View.VISIBLE);
        } else {
            vh.price.setVisibility(View.GONE);
        }

        // The scale type is chosen by the center_crop boolean resource, so it can vary with the
        // resource configuration.
        if (mContext.getResources().getBoolean(R.bool.center_crop)){
            vh.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            vh.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Rows without a picture URL hide the image view, so a recycled row never shows a picture
        // from the item it held before.
        if (item.getPic()!=null && !TextUtils.isEmpty(item.getPic())) {
            Helper.logError("item pic: " + item.getPic());
            vh.image.setVisibility(View.VISIBLE);
            Glide.with(vh.image.getContext())
                    .load(item.getPic())
                    .centerCrop()
                    .into(vh.image);
        } else {
            vh.image.setVisibility(View.GONE);
        }

        // Group modifiers are listed before single ones, zero quantities are skipped and
        // quantities above 1 get an " xN" suffix. Example: Milk x1 and Syrup x2 build "Milk, Syrup
        // x2, ", which is then trimmed to "Milk, Syrup x2".
        StringBuilder modifiersStringBuilder = new StringBuilder();

        for (OrderHistoryModifier orderHistoryModifier : item.getGroupModifiers()) {

            if (orderHistoryModifier.getQuantity() == 0) {
                continue;
            }
            modifiersStringBuilder.append(orderHistoryModifier.getName());
            if (orderHistoryModifier.getQuantity() > 1) {
                modifiersStringBuilder.append(" x").append(orderHistoryModifier.getQuantity());
            }
            modifiersStringBuilder.append(", ");
        }

        for (OrderHistoryModifier orderHistoryModifier : item.getSingleModifiers()) {
            if (orderHistoryModifier.getQuantity() == 0) {
                continue;
            }
            modifiersStringBuilder.append(orderHistoryModifier.getName());
            if (orderHistoryModifier.getQuantity() > 1) {
                modifiersStringBuilder.append(" x").append(orderHistoryModifier.getQuantity());
            }
            modifiersStringBuilder.append(", ");
        }
        // Any non-empty result ends with ", ", so removing the last two characters drops that
        // separator; an empty builder is left alone.
        if (modifiersStringBuilder.length() > 2) {
            modifiersStringBuilder.delete(modifiersStringBuilder.length() - 2, modifiersStringBuilder.length());
        }

        modifiers = modifiersStringBuilder.toString();
        // An item with no counted modifiers hides the modifier line.
        if (!TextUtils.isEmpty(modifiers)) {
            vh.modifiers.setText(modifiers);
            vh.modifiers.setVisibility(View.VISIBLE);
        } else {
            vh.modifiers.setVisibility(View.GONE);
        }

        BaseAppCompatActivity.coloringText(mContext, vh.title);
        BaseAppCompatActivity.coloringTextToBase(mContext, vh.price);
        BaseAppCompatActivity.coloringTextToBase(mContext, vh.quantity);
        BaseAppCompatActivity.coloringTextToBase(mContext, vh.modifiers);
        return convertView;
    }

    /**
     * Rows have no stable ids; the id is just the position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's views so getView can skip the lookups on recycled rows.
     */
    static class ViewHolder {

        TextView title;
        TextView quantity;
        TextView modifiers;
        ImageView image;
        TextView price;
    }
}
