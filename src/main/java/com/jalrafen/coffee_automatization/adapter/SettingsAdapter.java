/*
 * Fills a settings menu list from SettingsMenuItem entries, picking a row layout by each item's
 * type. Type 0 rows use the picture layout with a FilteredImageView icon, and type 2 rows use the
 * account layout with a plain ImageView and extra text coloring; both show the item's image and
 * title.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;
import com.jalrafen.coffee_automatization.view.FilteredImageView;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsMenuItem> {
    private LayoutInflater Inflater;
    private Context mContext;

    public SettingsAdapter(Context context, List<SettingsMenuItem> objects) {
        // The superclass gets the type 0 layout as its default resource, while getView does its
        // own inflation.
        super(context, R.layout.item_with_pictures_settings, objects);
        this.mContext = context;
        this.Inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getItemViewType(int position) {
        // The item's own type decides the layout in getView.
        return getItem(position).getType();
    }

    public View getView(int postion, View convertView, ViewGroup parent) {
        View rowView = convertView;
        SettingsMenuItem item = getItem(postion);
        // Each handled type inflates a new row instead of reusing convertView; for any type other
        // than 0 or 2 the convertView passed in is returned unchanged.
        switch (getItemViewType(postion)) {
            case 0:
                rowView = this.Inflater.inflate(R.layout.item_with_pictures_settings, parent, false);
                FilteredImageView iconImageView = rowView.findViewById(R.id.imageViewStart);
                TextView text = rowView.findViewById(R.id.itemText);
                iconImageView.setImageResource(item.getImageResource());
                text.setText(item.getTitle());
                break;
            case 2:
                rowView = this.Inflater.inflate(R.layout.paypal_add_account, parent, false);
                ImageView iconImageView2 = rowView.findViewById(R.id.imageViewStart);
                TextView text2 = rowView.findViewById(R.id.itemText);
                iconImageView2.setImageResource(item.getImageResource());
                text2.setText(item.getTitle());
                // Only type 2 rows recolor their text.
                BaseAppCompatActivity.coloringAdditionalText(this.mContext, text2);
                break;
        }
        return rowView;
    }
}
