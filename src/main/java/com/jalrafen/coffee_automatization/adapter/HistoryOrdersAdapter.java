/*
 * Builds one summary row per OrderHistory, showing the payment icon, status text, order number,
 * amount left to pay after wallet funds, delivery time and place. getView inflates a fresh row on
 * every call rather than taking convertView, so the place container starts empty before at most
 * one place item is added. The place comes from the order's own address for delivery type 2. For
 * any other delivery type it comes from the venue list passed to the constructor.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.FilteredImageView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryOrdersAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<OrderHistory> ordersHistory;

    private final LayoutInflater inflater;
    private final List<Venue> venueList;
    /**
     * A single instance is reused by every getView call, only to read the year of the delivery
     * time.
     */
    private Calendar calendar;

    public HistoryOrdersAdapter(Context context, List<OrderHistory> ordersHistory, List<Venue> venueList) {
        mContext = context;
        this.ordersHistory = ordersHistory;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.venueList = venueList;
        calendar = Calendar.getInstance();
    }

    @Override
    public int getCount() {
        return ordersHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return ordersHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so every view set below starts from the layout's
        // defaults.
        View view = inflater.inflate(R.layout.order_history_element, null);

        OrderHistory orderHistory = (OrderHistory) getItem(position);

        Helper.logError("orderHistory adapter: " + orderHistory.toString());

        FilteredImageView imageView = view.findViewById(R.id.imageViewPayment);
        // Only the cash and card types set an icon; any other payment type keeps the icon defined
        // in the layout.
        if (orderHistory.getPaymentType() == PaymentTypesData.CASH_TYPE) {
            imageView.setImageResource(R.drawable.ic_cash_black_24dp);
        } else if (orderHistory.getPaymentType() == PaymentTypesData.CARD_TYPE) {
            imageView.setImageResource(R.drawable.ic_credit_card_black_24dp);
        }

        int orderStatus = orderHistory.getStatus();
        TextView textViewStatus = view.findViewById(R.id.textViewStatus);

        // Statuses other than the five handled here leave the status text from the layout.
        if (orderStatus == OrderData.ORDER_NEW) {
            textViewStatus.setText(mContext.getString(R.string.new_order));
        } else if (orderStatus == OrderData.ORDER_READY) {
            textViewStatus.setText(mContext.getString(R.string.order_ready));
        } else if (orderStatus == OrderData.ORDER_CANCELED_CLIENT) {
            textViewStatus.setText(mContext.getString(R.string.order_canceled_client));
        } else if (orderStatus == OrderData.ORDER_CANCELED_BARISTA) {
            textViewStatus.setText(mContext.getString(R.string.order_canceled_barista));
        } else if (orderStatus == OrderData.ORDER_CONFIRMED) {
            textViewStatus.setText(mContext.getString(R.string.order_confirmed));
        }

        TextView textViewOrderID = view.findViewById(R.id.textViewOrderId);
        // The display number is preferred, and an empty number falls back to the order id; both
        // get a "#" prefix.
        if (TextUtils.isEmpty(orderHistory.getNumber())) {
            textViewOrderID.setText("#" + orderHistory.getOrderID());
        } else textViewOrderID.setText("#" + orderHistory.getNumber());
        double sum = calculateSum(orderHistory);
        TextView textViewSum = view.findViewById(R.id.textViewSum);
        textViewSum.setText(Helper.getFormattedPrice(sum, mContext));

        TextView textViewDate = view.findViewById(R.id.textViewDate);
        // The delivery time is first treated as seconds. A value already in milliseconds, once
        // multiplied by 1000, lands tens of thousands of years ahead and so past year 3000, and
        // such a value is then used directly as milliseconds.
        Date deliveryTime = new Date(orderHistory.getDeliveryTime() * 1000L);
        calendar.setTimeInMillis(deliveryTime.getTime());
        // Delivery time may already be in milliseconds
        if (calendar.get(Calendar.YEAR) > 3000) {
            deliveryTime = new Date(orderHistory.getDeliveryTime());
        }
        String dateStr = Helper.dateString(deliveryTime);
        textViewDate.setText(dateStr);

        // This becomes false only when a venue order's venue is missing from the list; the place
        // item is then not added, so the row shows no place at all.
        boolean placeFound = true;

        LinearLayout layoutPlace = view.findViewById(R.id.layoutPlace);
        View item = inflater.inflate(R.layout.place_order_history, null);

        TextView itemText = item.findViewById(R.id.itemText);

        // Delivery type 2 uses the order's own address; any other type looks the venue up by id in
        // venueList and stops at the first match.
        if (orderHistory.getDeliveryType() != 2) {
            String orderPlaceId = orderHistory.getVenueID();
            Venue targetVenue = null;
            for (Venue venue : venueList) {

                if (venue.getId().equals(orderPlaceId)) {
                    targetVenue = venue;
                    break;
                }
            }

            if (targetVenue == null) {
                itemText.setText(mContext.getString(R.string.not_found));
                placeFound = false;
            } else {
                itemText.setText(targetVenue.getAddress());
            }
        } else {
            // A null address gives an empty text, but the place item is still added because
            // placeFound stays true.
            if (orderHistory.getAddress() != null) {
                itemText.setText(orderHistory.getAddress());
            } else itemText.setText("");
        }

        if (placeFound) {
            layoutPlace.addView(item);
        }

        BaseAppCompatActivity.coloringText(mContext, view.findViewById(R.id.textView3));
        BaseAppCompatActivity.coloringText(mContext, textViewSum);
        BaseAppCompatActivity.coloringAdditionalText(mContext, textViewStatus);
        BaseAppCompatActivity.coloringAdditionalText(mContext, itemText);
        BaseAppCompatActivity.coloringAdditionalText(mContext, textViewDate);
        BaseAppCompatActivity.coloringTextToBase(mContext, textViewOrderID);

        return view;
    }

    /**
     * Returns the amount still owed after wallet funds, never below zero. Example: a total of 300
     * with 120 from the wallet gives 180, and a total of 300 with 350 from the wallet gives 0.
     */
    private double calculateSum(OrderHistory orderHistory) {
        double total = orderHistory.getTotal();
        double fundsUsed = orderHistory.getWalletPayment();
        double sum = total - fundsUsed;
        if (sum <= 0)
            sum = 0;

        return sum;
    }
}
