/*
 * Builds and posts tap-to-open notifications that launch the splash screen, carrying the push
 * fields as intent extras. Each notification posts on the channel named by the app_id string,
 * which createNotificationChannel registers on Android O and later. Each shown notification also
 * sends a "push_showed" analytics event. The notification id and the PendingIntent request code
 * come from the same string hash, so a repeat push with that string replaces the earlier one.
 */
package com.jalrafen.coffee_automatization.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

public class NotificationUtil {

    /**
     * extraData must be non-null, because its hashCode becomes both the request code and the
     * notification id. For example, two pushes with the same order id share one notification slot.
     */
    public static void showParseNotification(Context context, String headMessage, String textMessage, String extraData, String analyticsId, int pushType, boolean shouldPopUp) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        PendingIntent intent;

        // from_push and the other extras let the splash screen tell a push launch from a normal
        // start and route by push_type.
        notificationIntent.putExtra("from_push", true);
        notificationIntent.putExtra("push_body", textMessage);
        notificationIntent.putExtra("push_head", headMessage);
        notificationIntent.putExtra("extra_data", extraData);
        notificationIntent.putExtra("analytics_id", analyticsId);
        notificationIntent.putExtra("push_type", pushType);
        notificationIntent.putExtra("should_popup", shouldPopUp);

        // Extras are not part of PendingIntent identity, so the request code matches the
        // notification id; FLAG_CANCEL_CURRENT replaces it so the newest extras are
        // delivered.
        intent = PendingIntent.getActivity(context, extraData.hashCode(),
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        // This channel id must match the one created in createNotificationChannel, or the
        // notification is dropped on Android O and later.
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_id));

        mNotifyBuilder.setContentIntent(intent)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(context.getString(R.string.appName))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(headMessage)
                .setContentText(textMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(textMessage))
                .setVibrate(new long[]{500, 500});

        // Uses the same hash as the PendingIntent, so an update for the same extraData overwrites
        // the notification already shown instead of stacking a new one.
        notificationManager.notify(extraData.hashCode(), mNotifyBuilder.build());

        // The label joins the text and analytics id with "|", which matches the "push_received"
        // event sent when the push arrives.
        AnalyticsTracker.sendEvent(context, R.string.pushScreen, "push_showed", textMessage + "|" + analyticsId);
    }

    /**
     * A lighter variant used when an order push has no order id. It sets no push_type, extra_data
     * or should_popup extras.
     */
    public static void showSimpleNotification(Context context, String headMessage, String textMessage, String analyticsId) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        PendingIntent intent;

        notificationIntent.putExtra("from_push", true);
        notificationIntent.putExtra("push_body", textMessage);
        notificationIntent.putExtra("analytics_id", analyticsId);
        notificationIntent.putExtra("push_head", headMessage);

        // Keyed by the message text, so two simple pushes with identical text replace each other,
        // and textMessage must be non-null.
        intent = PendingIntent.getActivity(context, textMessage.hashCode(),
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, context.getString(R.string.app_id));

        mNotifyBuilder.setContentIntent(intent)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(context.getString(R.string.appName))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(headMessage)
                .setContentText(textMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(textMessage))
                .setVibrate(new long[]{500, 500});

        notificationManager.notify(textMessage.hashCode(), mNotifyBuilder.build());

        AnalyticsTracker.sendEvent(context, R.string.pushScreen, "push_showed", textMessage + "|" + analyticsId);
    }

    /**
     * Channels exist only from Android O on, so older versions skip this. Creating a channel with
     * an id that already exists does not add a duplicate, so it can be called on every start.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.app_id), name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
