/*
 * Builds venue rows for a ListView-style widget, choosing the shop_element_in_order or
 * shop_element layout by the flag given at construction. Each row shows a title, an address, a
 * distance badge, working hours, and call and website icons; the icons appear only when the venue
 * has a phone or a home page, and tapping them opens the dialer or a browser. Icons and the hours
 * drawable are tinted with the configured active-elements color when that setting is non-empty,
 * and text colors come from BaseAppCompatActivity helpers. The literal string "null" counts as
 * missing for phone, hours and home page.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class VenuesAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater inflater;
    private final List<Venue> objects;
    /**
     * Chooses only which row layout is inflated.
     */
    private boolean flagInOrder;

    public VenuesAdapter(Context context, List<Venue> objects, boolean flagInOrder) {
        this.mContext = context;
        this.objects = objects;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.flagInOrder=flagInOrder;
    }

    public int getCount() {
        return objects.size();
    }

    public Object getItem(int position) {
        return objects.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        View v;
        if (flagInOrder) {
            // A new row is inflated on every call and the passed-in view is not used; with a null
            // parent the root's layout parameters are not applied by a parent.
            v = inflater.inflate(R.layout.shop_element_in_order, null);
        } else {
            v = inflater.inflate(R.layout.shop_element, null);
        }



        final Venue item = (Venue) getItem(position);

        TextView distance = v
                .findViewById(R.id.textViewDistance);
        // A distance of exactly zero hides the badge entirely.
        if (item.getDistance() == 0) {

            distance.setVisibility(View.GONE);
        } else {
            distance.setText(Helper.calculateDistance(item.getDistance(), mContext));

            // Values above 3 get a gray background and smaller ones the theme color: 5 turns gray,
            // 2 is tinted. The text itself comes from Helper.calculateDistance.
            if (item.getDistance() > 3) {
                try {
                    distance.setBackgroundResource(R.drawable.button_form_gray);

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            } else {
                BaseAppCompatActivity.coloringViewBackground(mContext, distance);
            }
        }

        String title1 = null;
        String address1 = null;
        String phone = null;
        String homePageLink = null;

        title1 = item.getTitle();
        address1 = item.getAddress();

        ImageView phone_tv = v.findViewById(R.id.phone_tv);
        // An empty configured color skips tinting; otherwise the string is parsed with
        // Color.parseColor.
        if (!AppConfigData.IikoCardSettings.getActiveElementsColor(mContext).isEmpty()) {
            phone_tv.setColorFilter(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(mContext)));
        }
        // The direct phone takes precedence over the called phone; TextUtils.isEmpty already
        // covers null, so when both are empty the icon is hidden.
        if (!TextUtils.isEmpty(item.getPhone()) && item.getPhone() != null) {
            phone_tv.setVisibility(View.VISIBLE);
            phone = item.getPhone();
        } else if (!TextUtils.isEmpty(item.getCalledPhone()) && item.getCalledPhone() != null) {
            phone_tv.setVisibility(View.VISIBLE);
            phone = item.getCalledPhone();
        } else {
            phone_tv.setVisibility(View.GONE);
        }

        // A phone stored as the text "null" also hides the icon, and the click handler is attached
        // only when a usable number exists.
        if (phone == null || phone.equals("null")) phone_tv.setVisibility(View.GONE);
        else {
            phone_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        // The number is picked again at tap time with the same precedence and gets
                        // a "+" when it lacks one: "123" dials "tel:+123", while "+123" is used as
                        // is.
                        String number = (TextUtils.isEmpty(item.getPhone()) ? item.getCalledPhone() : item.getPhone());
                        if (number.contains("+")) {
                            callIntent.setData(Uri.parse("tel:" + number));
                        } else callIntent.setData(Uri.parse("tel:" + "+" + number));
                        mContext.startActivity(callIntent);
                    } catch (Exception exception) {
                        // Any failure to start the dialer shows a long toast, with the cantCall
                        // message formatted with the number.
                        Toast toast = Toast.makeText(mContext,
                                String.format(mContext.getString(R.string.cantCall),
                                        TextUtils.isEmpty(item.getPhone()) ? item.getCalledPhone() : item.getPhone()),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }

        TextView title = v.findViewById(R.id.titleTextView);
        TextView address = v
                .findViewById(R.id.addressTextView);
        TextView timeWorks = v
                .findViewById(R.id.timeWorksTextView);
        ImageView site_tv = v
                .findViewById(R.id.site_tv);

        title.setText(title1);
        address.setText(address1);
        // Working time is preferred over the schedule string; if both are empty or "null", the
        // hours line is hidden.
        if (!TextUtils.isEmpty(item.getWorkTime()) && item.getWorkTime() != null && !item.getWorkTime().equals("null")) {
            timeWorks.setText(item.getWorkTime());
            timeWorks.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(item.getScheduleString()) && item.getScheduleString() != null && !item.getScheduleString().equals("null")) {
            timeWorks.setText(item.getScheduleString());
            timeWorks.setVisibility(View.VISIBLE);
        } else {
            timeWorks.setVisibility(View.GONE);
        }

        // getCompoundDrawables returns the start, top, end and bottom drawables, with null for
        // empty slots, so each present one is tinted.
        for (Drawable drawable : timeWorks.getCompoundDrawables()) {
            if(drawable != null) {
                if (!AppConfigData.IikoCardSettings.getActiveElementsColor(mContext).isEmpty()) {
                    DrawableCompat.setTint(drawable, Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(mContext)));
                }
            }
        }

        if (!AppConfigData.IikoCardSettings.getActiveElementsColor(mContext).isEmpty()) {
            site_tv.setColorFilter(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(mContext)));
        }

        // The home page link is kept only when non-empty; the check below also hides the icon for
        // the text "null".
        if (!TextUtils.isEmpty(item.getHomePage()) && item.getHomePage() != null) {

            homePageLink = item.getHomePage();
            site_tv.setVisibility(View.VISIBLE);

        } else site_tv.setVisibility(View.GONE);
        if (homePageLink == null || homePageLink.equals("null"))
            site_tv.setVisibility(View.GONE);
        else {
            site_tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // ACTION_VIEW with the parsed URL hands the link to any app that can open it;
                    // if none is installed the exception is printed and nothing is shown to the
                    // user.
                    String url = item.getHomePage();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        mContext.startActivity(i);
                    } catch (ActivityNotFoundException exception) {
                        exception.printStackTrace();
                    }

                }
            });
        }

        // Title and secondary texts are recolored on every call, after all content has been set.
        BaseAppCompatActivity.coloringText(mContext, title);
        BaseAppCompatActivity.coloringAdditionalText(mContext, address);
        BaseAppCompatActivity.coloringAdditionalText(mContext, timeWorks);

        return v;
    }
}
