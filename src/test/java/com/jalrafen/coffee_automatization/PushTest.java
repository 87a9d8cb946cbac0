/*
 * Feeds push messages straight into MyFirebaseMessagingService.onMessageReceived, built from
 * key/value pairs by push(), and checks what each type leaves behind. The checks read
 * notifications through the NotificationManager shadow, rows in the order history and news
 * databases, calls and devices recorded by the backend, and dialogs opened when a notification's
 * intent is launched. Every test first runs a full start in @Before, so a client id exists for
 * backend requests.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.service.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The app has started once: the agreement accepted, the client registered. */
    @Before
    public void started() throws Exception {
        startAndAccept();
        // Taking the MainActivity intent here leaves nextStarted() in each test to return only the
        // intents that test causes.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anOrderStatusPushUpdatesTheHistoryAndRefreshesTheWallet() {
        OrderHistory order = new OrderHistory();
        order.setOrderID("o1");
        OrdersHistoryDataBase.addOrderToHistoryDataBase(order, app);
        // Type "1" carries an order id and a status; for an order already in the history, the
        // status is written into its row.
        push("type", "1", "head", "Your order", "text", "Ready to collect", "order_id", "o1", "order_status", "1");
        // The push also asks the backend for the wallet balance; once that call is recorded the
        // history is read.
        pumpUntil(() -> BACKEND.calls.contains("GET /api/wallet/balance"));
        assertEquals(1, OrdersHistoryDataBase.readHistoryFromDataBase(app).get(0).getStatus());
        assertNotNull(notification("Ready to collect"));

        // an order the app doesn't hold: told, but not added to the history
        push("type", "1", "head", "Your order", "text", "Cancelled", "order_id", "o9", "order_status", "2");
        assertNotNull(notification("Cancelled"));
        // An unknown order id still gets a notification, but the history keeps its one row.
        assertEquals(1, OrdersHistoryDataBase.readHistoryFromDataBase(app).size());
    }

    @Test
    public void aNewsPushIsStoredAndTappingItOpensTheNewsPopup() throws Exception {
        String news = "{\"id\":\"n7\",\"title\":\"Tasting\",\"text\":\"Free tasting on Friday\",\"repeat_count\":1,\"repeat_every\":1}";
        push("type", "4", "head", "Come taste", "text", "Come on Friday", "news_data", news);
        Notification n = notification("Come on Friday");
        // The notification is posted on the channel named by the app_id string.
        assertEquals(app.getString(R.string.app_id), n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification runs SplashActivity, a normal start that then starts the main
        // screen.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        launch(tap);
        FragmentActivity main = launch(nextStarted());
        // the pushed news pops up under the push's head (beside the server's news popup)
        pumpUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogFragment
                && ((DialogFragment) f).getDialog() != null
                && texts(((DialogFragment) f).getDialog().getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Come taste", "Free tasting on Friday"))));

        // the same news pushed again is updated in place, not added
        push("type", "4", "head", "Tasting", "text", "Moved to Saturday", "news_data", news.replace("Friday", "Saturday"));
        List<News> stored = NewsDatabase.readAllNews(app);
        // Pushing the same id again leaves one row for n7 and replaces its text with the new one.
        assertEquals(1, stored.stream().filter(x -> "n7".equals(x.getId())).count());
        assertEquals("Free tasting on Saturday", stored.stream().filter(x -> "n7".equals(x.getId())).findFirst().get().getText());
    }

    @Test
    public void aNewsPushWhoseNewsDoesNotParseIsStillShown() {
        push("type", "4", "head", "News", "text", "Something new", "news_data", "not json");
        // A news_data that does not parse still leaves a notification with the push's text.
        assertNotNull(notification("Something new"));
    }

    @Test
    public void tappingAReviewPushAsksForTheReview() throws Exception {
        push("type", "3", "head", "How was it?", "text", "Rate your order", "review", "{\"order_id\":\"o1\"}");
        launch(shadowOf(notification("Rate your order").contentIntent).getSavedIntent());
        FragmentActivity main = launch(nextStarted());
        // After the start from the tap, the review dialog fragment is awaited by its tag.
        assertNotNull(shownDialog(main, "REVIEW_DIALOG_FRAGMENT"));
    }

    @Test
    public void aNewTokenIsRegisteredWithTheBackend() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        // The backend keeps the latest token for each client id in devices.
        pumpUntil(() -> "token-42".equals(BACKEND.devices.get(UserData.getClientID(app))));
    }

    private static void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // keyValues is read as pairs, a key at each even index and its value after it; an odd
        // count makes keyValues[i + 1] go out of bounds.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // Each push builds a new service instance through setupService before handing it the
        // message.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The notification posted with this text. */
    private Notification notification(String text) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The first posted notification whose text matches is returned, and null if none does,
            // which the callers' assertNotNull catches.
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) return n;
        }
        return null;
    }

    private static DialogFragment shownDialog(FragmentActivity activity, String tag) {
        // The fragment is looked up by tag until it appears, then cast to DialogFragment.
        pumpUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
