/*
 * Handles Firebase Cloud Messaging events: it re-registers the device when the token changes and
 * turns incoming data pushes into local state changes plus a notification. parseNotification reads
 * the push type and branches. Order pushes update the stored order history and may refresh wallet
 * and promos, news pushes save the news item, and review and plain pushes only extract a value.
 * Each branch sets the string that showParseNotification uses as extra data and as the
 * notification id. The one exception is an order push without an id, which shows a simple
 * notification and stops.
 */
package com.jalrafen.coffee_automatization.service;

import android.text.TextUtils;
import android.util.Log;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PromoRequest;
import com.jalrafen.coffee_automatization.network.request.RegisterDeviceRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.notification.NotificationReceiver;
import com.jalrafen.coffee_automatization.notification.NotificationUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only data payloads are handled; a message with an empty data map does nothing here.
        if (remoteMessage.getData().size() > 0) {
            parseNotification(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is saved locally even when no client id exists yet; registration with the
        // backend happens only once a client id is stored.
        UserData.setGcmToken(this, token);

        if (!TextUtils.isEmpty(UserData.getClientID(getApplicationContext()))) {
            VolleyRequestQueue volleyRequestQueue = VolleyRequestQueue.getInstance(getApplicationContext());
            volleyRequestQueue.add(new RegisterDeviceRequest(getApplicationContext()));
        }

        Log.e("NEW_TOKEN", token);
    }

    private void parseNotification(Map<String, String> pushData) {
        VolleyRequestQueue volleyRequestQueue = VolleyRequestQueue.getInstance(getApplicationContext());

        // Holds the value passed on as extra_data, which also decides the notification id. It
        // stays empty for a type code outside 1 to 4.
        String activeOrderId = "";

        String headMessage = pushData.get("head");
        String textMessage = pushData.get("text");
        String analyticsId = pushData.get("analytics_id");

        if (analyticsId == null) {
            analyticsId = "";
        }

        // parseBoolean returns false for a missing or non-"true" value, so popups are off by
        // default.
        boolean shouldPopUp = Boolean.parseBoolean(pushData.get("should_popup"));

        // A missing or non-numeric "type" throws NumberFormatException, which is not caught here.
        int pushType = Integer.parseInt(pushData.get("type"));

        AnalyticsTracker.sendScreen(getApplicationContext(), R.string.pushScreen);
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.pushScreen, "push_received", textMessage + "|" + analyticsId);

        switch (pushType) {
            case NotificationReceiver.TYPE_JUST_PUSH:
                // For plain pushes the full text, not an order id, becomes the extra data.
                activeOrderId = pushData.get("full_text");

                break;

            case NotificationReceiver.TYPE_ORDER_PUSH:
                activeOrderId = pushData.get("order_id");

                // Without an order id there is no history row to update, so a simple notification
                // is shown and the method returns before the shared notification step.
                if (TextUtils.isEmpty(activeOrderId)) {
                    NotificationUtil.showSimpleNotification(getApplicationContext(), headMessage, textMessage, analyticsId);

                    return;
                }

                // order_status must be present and numeric, as for the type field.
                int orderStatus = Integer.parseInt(pushData.get("order_status"));
                // The default is a fresh record, so a status for an order not yet stored is still
                // saved with this id.
                OrderHistory orderHistory = new OrderHistory();

                List<OrderHistory> historyList = OrdersHistoryDataBase.readHistoryFromDataBase(getApplicationContext());
                for (OrderHistory history : historyList) {
                    if (history.getOrderID().equals(activeOrderId)) {
                        orderHistory = history;
                        break;
                    }
                }

                orderHistory.setOrderID(activeOrderId);
                orderHistory.setStatus(orderStatus);

                // For example, order_status "5" refreshes wallet and promos, and then the status
                // is saved at the end. Status 0 saves the delivery time as well.
                switch (orderStatus) {
                    // status 0 carries the delivery time
                    case 0: {
                        if (pushData.containsKey("time_str")) {
                            try {
                                SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // Parsed in the device's default time zone. If the text does not
                                // match the pattern, the ParseException is logged and the delivery
                                // time stays unchanged.
                                Date newDate = outputDateFormat.parse(pushData.get("time_str").toString());
                                orderHistory.setDeliveryTime(newDate.getTime());

                                OrdersHistoryDataBase.updateTimeHistoryDataBase(orderHistory, getApplicationContext());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }

                    // statuses 1 and 5 refresh the wallet balance and promos
                    case 1:
                    // Status 1 falls through to 5. Both queue the wallet balance and promo
                    // requests, which run asynchronously after the history update.
                    case 5: {
                        volleyRequestQueue.add(new WalletBalanceRequest(getApplicationContext()));
                        volleyRequestQueue.add(new PromoRequest(getApplicationContext()));
                    }
                }

                // The status is written for every order push that has an id, after any time update
                // above.
                OrdersHistoryDataBase.updateStatusHistoryDataBase(orderHistory, getApplicationContext());

                break;

            case NotificationReceiver.TYPE_NEWS_PUSH:
                News news = null;

                try {
                    // If parsing throws an IOException, news stays null, nothing is stored and the
                    // extra data stays empty.
                    news = LoganSquare.parse(pushData.get("news_data"), News.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (news != null) {
                    // The news text becomes the extra data, so a re-sent news item with the same
                    // text reuses its notification.
                    activeOrderId = news.getText();
                    NewsDatabase.updateOneNews(news, getApplicationContext());
                }
                break;

            case NotificationReceiver.TYPE_REVIEW_PUSH:
                String reviewJSON = pushData.get("review");

                try {
                    JSONObject jsonObject = new JSONObject(reviewJSON);
                    // optString returns an empty string when order_id is absent; invalid review
                    // JSON leaves activeOrderId empty as well.
                    activeOrderId = jsonObject.optString("order_id");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }

        // Reached by each type except an order push without an order id, with shouldPopUp passed
        // through for the splash screen.
        NotificationUtil.showParseNotification(getApplicationContext(), headMessage, textMessage,
                activeOrderId, analyticsId, pushType, shouldPopUp);
    }
}
