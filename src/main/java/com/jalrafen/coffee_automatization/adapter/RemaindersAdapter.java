/*
 * Lists venues for a ListView together with a remaining quantity for each, looked up by venue ID.
 * The constructor turns the list of Remainder entries into a map from venue ID to value, and
 * getView reads that map while filling the row with title, address, phone and schedule and
 * applying colors from BaseAppCompatActivity. Venues and remainders are matched only by ID, so a
 * venue without an entry and an entry without a venue are both allowed.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemaindersAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater inflater;
    private List<Venue> objects;
    /**
     * Keyed by venue ID; when two remainders share an ID, the later one in the constructor's list
     * wins.
     */
    private Map<String, Long> remainders;

    public RemaindersAdapter(Context context, List<Venue> produces, List<Remainder> remainders) {
        this.mContext = context;
        this.objects = produces;
        this.remainders = new HashMap<>();
        for (Remainder remainder : remainders) {
            Helper.logError("remainder", remainder.toString());
            // A null value is kept as an entry, which getView shows differently from a missing
            // key.
            this.remainders.put(remainder.getVenueId(), remainder.getValue());
        }
        this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.objects.size();
    }

    public Object getItem(int postption) {
        return this.objects.get(postption);
    }

    /**
     * The row position serves as its ID.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int posititon, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row's views
        // start from the layout's defaults.
        View view = this.inflater.inflate(R.layout.shop_element_remainder, null);
        Venue venue = (Venue) getItem(posititon);
        TextView table = view.findViewById(R.id.textViewDistance);
        // "0" when the venue has no entry, "?" when its value is unknown
        table.setText(this.remainders.containsKey(venue.getId()) ? this.remainders.get(venue.getId()) != null ? this.remainders.get(venue.getId()).toString() : "?" : "0");
        String title = venue.getTitle();
        String address = venue.getAddress();
        TextView phone = view.findViewById(R.id.phone_tv);
        // The phone view is hidden when the venue has no called phone number, whether null or
        // empty.
        if (TextUtils.isEmpty(venue.getCalledPhone())) {
            phone.setVisibility(View.GONE);
        } else {
            phone.setText(venue.getCalledPhone());
            phone.setVisibility(View.VISIBLE);
        }
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        TextView addressTextView = view.findViewById(R.id.addressTextView);
        TextView timeWorksTextView = view.findViewById(R.id.timeWorksTextView);
        titleTextView.setText(title);
        addressTextView.setText(address);
        timeWorksTextView.setText(venue.getScheduleString());
        // Colors are applied after the text is set: title and secondary text through the activity
        // helpers, and the quantity view gets a colored background.
        BaseAppCompatActivity.coloringText(this.mContext, titleTextView);
        BaseAppCompatActivity.coloringAdditionalText(this.mContext, addressTextView);
        BaseAppCompatActivity.coloringAdditionalText(this.mContext, timeWorksTextView);
        BaseAppCompatActivity.coloringViewBackground(this.mContext, table);
        return view;
    }
}
