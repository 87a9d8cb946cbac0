/*
 * Sends Google Analytics hits for completed orders, events, screen views, timings and custom
 * dimensions. Every method fetches the shared tracker through
 * ApplicationClass.getInstance().getTracker() and returns without sending when it is null, which
 * happens when no analytics key is configured. Screen names, categories and the currency are read
 * from string resources through the passed Context, so the int arguments must be string resource
 * ids. Each method except sendTransaction sets the screen name on the shared tracker before
 * sending, and that name stays on the tracker for later hits.
 */
package com.jalrafen.coffee_automatization;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.text.SimpleDateFormat;
import java.util.List;

public class AnalyticsTracker {

    //e-commerce Tracker
    public static void sendTransaction(Context c, CurrentOrder order) {

        Tracker tracker = ApplicationClass.getInstance().getTracker();

        if (tracker == null)
            return;

        // Sends one transaction hit with the order total as revenue and zero tax and shipping; the
        // item hits below carry the same order id so they belong to this transaction.
        tracker.send(new HitBuilders.TransactionBuilder()
                        .setTransactionId(order.getOrderID())
                        .setAffiliation(order.getVenueID())
                        .setRevenue(order.getTotal())
                        .setTax(0)
                        .setShipping(0)
                        .setCurrencyCode(c.getString(R.string.analytics_currency))
                        .build()
        );

        List<CurrentOrderItem> items = order.getItems();

        for(int i=0;i< items.size();i++){

            CurrentOrderItem item = items.get(i);

            // Sends one item hit per order item, each in the fixed category "base"; an order with
            // an empty item list sends only the transaction hit.
            tracker.send(new HitBuilders.ItemBuilder()
                    .setTransactionId(order.getOrderID())
                    .setName(item.getTitle())
                    .setSku(item.getItemID())
                    .setCategory("base")
                    .setPrice(item.getPrice())
                    .setQuantity(item.getQuantity())
                    .setCurrencyCode(c.getString(R.string.analytics_currency))
                    .build()
            );

        }

    }

    public static void sendEvent(Context c, int fragmentName, String action, String eventLabel) {

        String event_label = eventLabel;
        Tracker tracker = ApplicationClass.getInstance().getTracker();

        if (tracker == null) {
            Helper.logVerbose("Analytics Event", "Event not sent, tracker==null: " +
                    action + " " + eventLabel);
            return;
        }

        // Appends the client id from UserData after a comma, so a label "tap" is sent as "tap, "
        // followed by the id; the log line below still prints the label without it.
        event_label += ", " + UserData.getClientID(c);

        // The text of the fragmentName resource serves as both the screen name and the event
        // category.
        tracker.setScreenName(c.getString(fragmentName));
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(c.getString(fragmentName))
                .setAction(action)
                .setLabel(event_label)
                .build());

        Helper.logVerbose("Analytics Event", "tracker.send() performed on: "
                + c.getString(fragmentName) + " " + action + " " + eventLabel);

    }

    public static void sendScreen(Context c, int fragmentName) {

        Tracker tracker = ApplicationClass.getInstance().getTracker();

        if (tracker == null)
            return;

        tracker.setScreenName(c.getString(fragmentName));
        // An empty app view hit records a view of the screen name just set.
        tracker.send(new HitBuilders.AppViewBuilder().build());

    }

    public static void sendTime(Context c, int category, long value, String variable, String label) {

        Tracker tracker = ApplicationClass.getInstance().getTracker();

        if (tracker == null)
            return;

        // The category resource text also becomes the screen name; value is passed to the timing
        // hit unchanged.
        tracker.setScreenName(c.getString(category));
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(c.getString(category))
                .setVariable(variable)
                .setValue(value)
                .setLabel(label)
                .build());

    }

    public static void sendDimension(Context c, int screen,
            String app_category, String farm_select, String active_farm,
            String connection_status, String active_venue, String description) {

        Tracker tracker = ApplicationClass.getInstance().getTracker();

        if (tracker == null)
            return;

        tracker.setScreenName(c.getString(screen));

        // With a non-empty app_category, dimensions 1 to 4, 6 and 7 are sent; otherwise dimension
        // 5 is added with the current date formatted as year, month and day joined by colons, and
        // dimension 1 still carries the empty app_category.
        if(!TextUtils.isEmpty(app_category)) {
            tracker.send(new HitBuilders.AppViewBuilder()
                    .setCustomDimension(1, app_category)
                    .setCustomDimension(2, farm_select)
                    .setCustomDimension(3, active_farm)
                    .setCustomDimension(4, connection_status)
                    .setCustomDimension(6, active_venue)
                    .setCustomDimension(7, description)
                    .build());
        }else{
            tracker.send(new HitBuilders.AppViewBuilder()
                    .setCustomDimension(1, app_category)
                    .setCustomDimension(2, farm_select)
                    .setCustomDimension(3, active_farm)
                    .setCustomDimension(4, connection_status)
                    .setCustomDimension(5, new SimpleDateFormat("yyyy:MM:dd").format(System.currentTimeMillis()))
                    .setCustomDimension(6, active_venue)
                    .setCustomDimension(7, description)
                    .build());
        }
    }

}
