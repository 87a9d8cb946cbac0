/*
 * Robolectric tests that drive the order history from the app's start against the shared fake
 * backend: the list, the detail screen, cancelling, refreshing, repeating an order, reviewing it
 * from a push, and the points history. Each test first brings up the main screen with startMain.
 * Only then does it seed an order with placed, because placed needs the client id the app
 * registered. placed writes into BACKEND.orders and returns the live entry, so a test can later
 * change what the backend answers. started and launch follow the activities the app starts, and
 * openDetail taps the first history row.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.LoyaltyHistoryActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {

    /** The app started and the agreement accepted: the main screen with the menu loaded. */
    static Activity startMain() throws Exception {
        startAndAccept();
        Activity main = launch(nextStarted());
        // Waits until the seeded menu text "Pastry" shows, so the menu fetch has finished before a
        // test seeds orders or opens the drawer.
        pumpUntil(() -> texts(main.getWindow().getDecorView()).contains("Pastry"));
        return main;
    }

    /** An order the client placed before, as the backend keeps it: two large cappuccinos. */
    static JsonObject placed(Activity app, String id, int status, int deliveryType) {
        // The total 440 is two items at 220 each. Delivery type 2 adds a delivery price of 100 and
        // any other type 0, which the detail test reads back as its delivery line. The group
        // modifier id "1012" lets the repeat test tell a stored id from the current menu's.
        JsonObject o = JsonParser.parseString("{\"number\":\"A-" + id + "\",\"payment_type\":0,\"total\":440,"
                + "\"delivery_time\":1765000000,\"venue_id\":\"v1\",\"address\":{\"formatted_address\":\"Tverskaya 1\"},\"delivery_price\":"
                + (deliveryType == 2 ? 100 : 0) + ",\"items\":[{\"id\":\"p1\",\"title\":\"Cappuccino\",\"quantity\":2,"
                + "\"price\":220,\"points\":10,\"group_modifiers\":[{\"id\":\"1012\",\"name\":\"Large\",\"quantity\":1}],"
                + "\"single_modifiers\":[{\"id\":\"201\",\"name\":\"Syrup\",\"quantity\":1}]}],\"gifts\":[]}").getAsJsonObject();
        o.addProperty("order_id", id);
        o.addProperty("status", status);
        o.addProperty("delivery_type", deliveryType);
        // Reading the client id needs the started app. The entry is stored under the bare id,
        // while the shown number is "A-" plus the id, which the list shows as "#A-id".
        o.addProperty("client_id", UserData.getClientID(app));
        // The returned object is the backend's own entry, so later changes to it change what the
        // backend answers.
        BACKEND.orders.put(id, o);
        return o;
    }

    /** The next activity the app started of the given class; other starts (permission requests) are passed over. */
    static Intent started(Class<?> cls) {
        // A one-element array holds the intent because the lambda can only capture effectively
        // final locals.
        Intent[] next = new Intent[1];
        // Each poll consumes the next started intent. Ones without a component or of another class
        // are dropped, so a wanted start queued after them is still found.
        pumpUntil(() -> (next[0] = nextStarted()).getComponent() != null && next[0].getComponent().getClassName().equals(cls.getName()));
        return next[0];
    }

    static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The history list, then a tap on its first row: the order's detail screen. */
    static HistoryOrderActivity openDetail(Activity main, String number) throws Exception {
        drawerItem(main, R.id.drawer_item_history);
        // Waits for the row "#number", so the backend's list has arrived before the row is read.
        pumpUntil(() -> shown(main).contains("#" + number));
        ListView list = main.findViewById(R.id.listView);
        // Clicks row 0, so the seeded order must head the list; each test here seeds a single
        // order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return (HistoryOrderActivity) launch(started(HistoryOrderActivity.class));
    }

    @Test
    public void historyListShowsTheClientsOrdersFromTheBackend() throws Exception {
        Activity main = startMain();
        // Status 0 and delivery type 0.
        placed(main, "5001", 0, 0);
        drawerItem(main, R.id.drawer_item_history);
        pumpUntil(() -> shown(main).contains("#A-5001"));
        List<String> texts = shown(main);
        // Status 0 shows as the new-order label, and the row carries the 440 total.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                main.getString(R.string.new_order), "440 ₽", "Arbat 10")));
        // The fetched order is also written to the local history store under its bare id, without
        // the "A-".
        assertEquals("5001", OrdersHistoryDataBase.readHistoryFromDataBase(main).get(0).getOrderID());
    }

    @Test
    public void orderDetailShowsItemsDeliveryLineSumAndVenuePhone() throws Exception {
        Activity main = startMain();
        // Delivery type 2, so the stored order has a delivery price of 100.
        placed(main, "5002", 0, 2);
        HistoryOrderActivity detail = openDetail(main, "A-5002");
        List<String> texts = shown(detail);
        // Expects the quantity "x2", the modifiers joined as "Large, Syrup", the unit price 220,
        // the 100 delivery line, the 440 sum, the address and the venue phone.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("#A-5002", detail.getString(R.string.new_order),
                "Cappuccino", "x2", "Large, Syrup", "220 ₽", detail.getString(R.string.deliveryCapitalized), "100 ₽",
                "440 ₽", "Tverskaya 1", "74951234567")));
        // No row may show a zero quantity.
        assertFalse(texts.contains("x0"));
    }

    @Test
    public void cancellingANewOrderChangesItsStatusOnTheBackendAndOnScreen() throws Exception {
        Activity main = startMain();
        JsonObject order = placed(main, "5003", 0, 0);
        HistoryOrderActivity detail = openDetail(main, "A-5003");
        click(detail, R.id.cancelButton);
        Dialog reasons = ShadowDialog.getLatestDialog();
        // The first reason row sends the cancel at once with reason id 0, as asserted below,
        // without a confirm button.
        reasons.findViewById(R.id.firstLayout).performClick();
        // Polls the backend entry itself: 2 is the status stored after a client cancel.
        pumpUntil(() -> order.get("status").getAsInt() == 2);
        pumpUntil(() -> shown(detail).contains(detail.getString(R.string.order_canceled_client)));
        assertEquals("0", order.get("cancel_reason_id").getAsString());
        // Once cancelled, the detail screen no longer offers the cancel button.
        assertFalse(detail.findViewById(R.id.cancelButton).isShown());
        // The new status is also written to the local history store.
        assertEquals(2, OrdersHistoryDataBase.readHistoryFromDataBase(detail).get(0).getStatus());
    }

    @Test
    public void cancellingAnOrderTheVenueAlreadyTookIsRefusedWithTheBackendsDescription() throws Exception {
        Activity main = startMain();
        JsonObject order = placed(main, "5004", 0, 0);
        HistoryOrderActivity detail = openDetail(main, "A-5004");
        // Only the backend changes to status 1, after the screen opened with status 0, so the
        // screen still offers cancel while the backend refuses it.
        order.addProperty("status", 1);
        click(detail, R.id.cancelButton);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ((EditText) reasons.findViewById(R.id.reasonTextView)).setText("changed my mind");
        // The fourth reason row takes the typed text and is sent with the dialog's own button,
        // unlike the first row.
        reasons.findViewById(R.id.fourthLayout).performClick();
        reasons.findViewById(R.id.cancelDialogButton).performClick();
        // The toast shows the backend's description as it is.
        pumpUntil(() -> "The order is already being made and can't be cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // The refused cancel leaves the backend status at 1 and the screen label at new.
        assertEquals(1, order.get("status").getAsInt());
        assertTrue(shown(detail).contains(detail.getString(R.string.new_order)));
    }

    @Test
    public void aCancelTheBackendFailsOnLeavesTheOrderAsItWas() throws Exception {
        Activity main = startMain();
        JsonObject order = placed(main, "5010", 0, 0);
        HistoryOrderActivity detail = openDetail(main, "A-5010");
        order.remove("status"); // the backend then fails the cancel: HTTP 500 with only a description
        click(detail, R.id.cancelButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.firstLayout).performClick();
        // A failed cancel changes nothing on screen, so the test waits for pending answers instead
        // of polling for a text.
        awaitAnswers();
        // Confirms the request went out, so the unchanged state below comes from the failed
        // answer.
        assertTrue(BACKEND.calls.contains("POST /api/return"));
        // The local status stays 0 and the cancel button stays visible.
        assertEquals(0, OrdersHistoryDataBase.readHistoryFromDataBase(detail).get(0).getStatus());
        assertTrue(detail.findViewById(R.id.cancelButton).isShown());
    }

    @Test
    public void refreshingTheHistoryKeepsAStatusChangedOnTheBackend() throws Exception {
        Activity main = startMain();
        JsonObject order = placed(main, "5005", 0, 0);
        drawerItem(main, R.id.drawer_item_history);
        pumpUntil(() -> shown(main).contains("#A-5005"));
        // The status changes on the backend only after the list has shown it as new.
        order.addProperty("status", 5);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = main.findViewById(R.id.orders_history_swipe_layout);
        java.lang.reflect.Field pull = swipe.getClass().getDeclaredField("mListener"); // what a pull down calls
        // setAccessible is needed because the listener field is private; getDeclaredField throws
        // NoSuchFieldException if the library renames it.
        pull.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        // Status 5 shows as the confirmed label once the refresh answer arrives.
        pumpUntil(() -> shown(main).contains(main.getString(R.string.order_confirmed)));
        assertEquals(5, OrdersHistoryDataBase.readHistoryFromDataBase(main).get(0).getStatus());
        ListView list = main.findViewById(R.id.listView);
        // The detail screen opened after the refresh must show the refreshed status too.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        HistoryOrderActivity detail = (HistoryOrderActivity) launch(started(HistoryOrderActivity.class));
        assertTrue(shown(detail).contains(detail.getString(R.string.order_confirmed)));
    }

    @Test
    public void repeatingAnOrderFillsTheBasketFromTheCurrentMenuWithItsModifiers() throws Exception {
        Activity main = startMain();
        // Status 1 here, unlike the new orders of the cancel tests.
        placed(main, "5006", 1, 0);
        HistoryOrderActivity detail = openDetail(main, "A-5006");
        shadowOf(detail).clickMenuItem(R.id.action_repeat);
        Activity basket = launch(started(OrderActivity.class));
        String all = String.join("|", shown(basket));
        assertTrue(all, all.contains("|Cappuccino|") && all.contains("Large") && all.contains("Syrup"));
        // The basket's group modifier id is "101", not the stored "1012", so it was taken from the
        // current menu and not copied from the history.
        assertEquals("101", StaticData.getInstance().getOrder().getItems().get(0).getGroupModifiers().get(0).getId());
    }

    @Test
    public void repeatingAnOrderWhoseProductIsGoneSaysSo() throws Exception {
        Activity main = startMain();
        JsonObject order = placed(main, "5007", 1, 0);
        // Changes the stored item's id to "gone", which the current menu lacks.
        order.getAsJsonArray("items").get(0).getAsJsonObject().addProperty("id", "gone");
        HistoryOrderActivity detail = openDetail(main, "A-5007");
        shadowOf(detail).clickMenuItem(R.id.action_repeat);
        assertEquals(detail.getString(R.string.impossibleToRepeatOrder), ShadowToast.getTextOfLatestToast());
        // Drains every remaining started intent; none may open the basket screen.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(OrderActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }

    @Test
    public void ratingAnOrderFromTheReviewPushPostsTheReview() throws Exception {
        Activity start = startMain();
        placed(start, "5008", 1, 0);
        // A review push: type 3, with the order id as extra data, delivered to a new main
        // activity.
        Intent push = new Intent(start, MainActivity.class).putExtra("push_type", 3).putExtra("extra_data", "5008");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        // The push shows its review dialog through a fragment under this tag. Its dialog holds two
        // rating bars and a comment field.
        AlertDialog review = (AlertDialog) ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("REVIEW_DIALOG_FRAGMENT")).getDialog();
        ((RatingBar) review.findViewById(R.id.dialog_fragment_review_rating_food)).setRating(4);
        ((RatingBar) review.findViewById(R.id.dialog_fragment_review_rating_service)).setRating(5);
        ((EditText) review.findViewById(R.id.dialog_fragment_review_edit_text)).setText("Great foam");
        review.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The thank-you toast appears only after the review answer comes back.
        pumpUntil(() -> start.getString(R.string.thank_you_for_review).equals(ShadowToast.getTextOfLatestToast()));
        // The backend keeps reviews in a map keyed by order id. The ratings are stored as numbers
        // and read back as doubles.
        @SuppressWarnings("unchecked")
        JsonObject stored = ((java.util.Map<String, JsonObject>) BACKEND.state.get("reviews")).get("5008");
        assertEquals(4.0, stored.get("food").getAsDouble(), 0);
        assertEquals(5.0, stored.get("service").getAsDouble(), 0);
        assertEquals("Great foam", stored.get("comment").getAsString());
    }

    @Test
    public void drawerPointsOpenTheCashbackAndPointsHistory() throws Exception {
        Activity first = startMain();
        placed(first, "5009", 1, 0);
        // The balance is changed only on the backend, so the running app still holds the old one.
        BACKEND.clients.get(UserData.getClientID(first)).addProperty("balance", 75);
        // the next start reads the wallet balance that the backend now holds
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Follows the restart through to the main screen it opens.
        Activity main = launch(started(MainActivity.class));
        // Waits until the restarted app has stored the balance of 75. The drawer is then opened
        // without animation, so its header shows that value at once.
        pumpUntil(() -> UserData.getWalletBalance(main) == 75);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.navigation_view);
        assertTrue(texts(nav.getHeaderView(0)).contains("75"));
        // The points area in the drawer header opens the loyalty history.
        nav.getHeaderView(0).findViewById(R.id.points_layout).performClick();
        Activity history = launch(started(LoyaltyHistoryActivity.class));
        // Waits for the "+22.00 ₽" row of order 5009, so both histories have loaded.
        pumpUntil(() -> shown(history).contains("+22.00 ₽"));
        // The screen shows the balance as "75.00 ₽", the order number, its "440.00 ₽" total and
        // both section titles.
        assertTrue(shown(history).toString(), shown(history).containsAll(java.util.Arrays.asList(
                "75.00 ₽", "#5009", "440.00 ₽", history.getString(R.string.cashback_history), history.getString(R.string.points_history))));
    }
}
