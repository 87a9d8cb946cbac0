/*
 * Robolectric tests that walk the basket screen the way a user does and check both what it shows
 * and what BACKEND records in its orders, clients and calls. openBasket and openBasketController
 * start the app, fill the StaticData order singleton and press the main screen's FAB to open the
 * basket. The other helpers then click through the venue, payment, rules and time controls. Tests
 * that change the company's payment or delivery types in BACKEND put them back in a finally block,
 * because other tests read that same data.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import android.widget.EditText;
import android.widget.AutoCompleteTextView;
import com.jalrafen.coffee_automatization.model.Street;
import android.widget.Switch;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.activity.AddressMapActivity;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import org.robolectric.shadows.ShadowAlertDialog;
import android.widget.CheckBox;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Helpers that are not private are static, so other test classes can reuse the basket flow.
 * mainScreen holds the last main screen so a test can go back to its drawer after an order is
 * placed.
 */
public class OrderTest extends AppTestBase {
    /** The main screen that the last basket was opened from. */
    private static Activity mainScreen;

    /** From the start to MainActivity, a named user, the products put in the basket as the product card does, then the FAB. */
    static OrderActivity openBasket(String... productIds) throws Exception {
        // Builds the activity through its controller and hands back only the instance, for tests
        // that don't need to pause or resume it.
        return openBasketController(productIds).get();
    }

    /**
     * Returns the controller rather than the activity, so a test can pause the basket while
     * another screen is open and resume it later.
     */
    private static ActivityController<OrderActivity> openBasketController(String... productIds) throws Exception {
        startAndAccept();
        // The main screen is also kept in mainScreen so tests can use its history drawer once the
        // basket has finished.
        Activity main = mainScreen = launch(nextStarted());
        // A name and phone are stored first, so the basket opens for a user who already has a
        // profile.
        UserData.setUserName(main, "Anna");
        UserData.setUserPhone(main, "+79161234567");
        CurrentOrder order = StaticData.getInstance().getOrder();
        for (String id : productIds) {
            CurrentOrderItem item = new CurrentOrderItem();
            // Each id is looked up in the loaded menu and copied with the stored shop id, so an id
            // missing from the menu fails here, before the basket opens.
            item.copyFromProduct(CurrentOrder.findProduct(id, LoadedData.getMenu(main).getMenu()), UserData.getShopId(main));
            order.addItem(item);
        }
        // The order is written back to StaticData before the FAB is clicked, so the basket screen
        // reads the items added here.
        StaticData.getInstance().setOrder(order);
        click(main, R.id.floating_action_button);
        Intent basket = nextScreen();
        // Checks that the FAB opened OrderActivity and not some other screen, before that intent
        // is used to build the basket.
        assertEquals(OrderActivity.class.getName(), basket.getComponent().getClassName());
        // setup() takes the basket through create, start and resume with the intent the FAB sent,
        // so it opens with the same extras a real launch would have.
        return Robolectric.buildActivity(OrderActivity.class, basket).setup();
    }

    /** The next screen the app started, past the system's permission request that MainActivity makes. */
    private static Intent nextScreen() {
        Intent next;
        // Started intents with no component, such as the permission request, are skipped until one
        // names an activity class.
        while ((next = nextStarted()).getComponent() == null) { }
        return next;
    }

    /** Opens the payment dialog, as a user does, and returns its rows. */
    static ListView paymentRows(OrderActivity a) {
        click(a, R.id.paymentLayout);
        // The dialog fragment is attached through the fragment manager, so the test goes on only
        // once the fragment can be found by its tag.
        pumpUntil(() -> a.getSupportFragmentManager().findFragmentByTag(PaymentChooseDialogFragment.TAG) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(PaymentChooseDialogFragment.TAG)).getDialog().findViewById(R.id.listView);
    }

    /** Chooses the payment row with the given text in the payment dialog, as a user does. */
    private static void choosePayment(OrderActivity a, String row) {
        ListView list = paymentRows(a);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches when any text inside it contains the wanted label. The click passes
            // the position as both position and id, and returns at the first match.
            if (texts(list.getChildAt(i)).contains(row)) { list.performItemClick(list.getChildAt(i), i, i); return; }
        }
        // On no match, the rows' texts go into the message so the test output shows what the
        // dialog did offer.
        throw new AssertionError("no payment row " + row + " in " + texts(list));
    }

    /** Picks the venue in the venue dialog, ticks the payment rules and pays cash, as a user does. */
    static void chooseVenueRulesAndCash(OrderActivity a, int venue) {
        click(a, R.id.shopLayout);
        // The venue list is read from the latest alert dialog, which is the one the shop row click
        // just opened.
        ListView venues = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        shadowOf(venues).performItemClick(venue);
        ((CheckBox) a.findViewById(R.id.licenceCheckBox)).setChecked(true);
        // Cash is chosen last, after the venue and the ticked rules.
        choosePayment(a, a.getString(R.string.cash_type));
    }

    /** Picks tomorrow in the delivery time picker, as a user does; returns the chosen time in ms. */
    private static long pickTomorrow(OrderActivity a) {
        click(a, R.id.delivery_title);
        pumpUntil(() -> a.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        android.app.AlertDialog picker = (android.app.AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // The day wheel's minimum is taken as the first day offered, so minimum plus one picks the
        // next day.
        android.widget.NumberPicker days = picker.findViewById(R.id.datePicker);
        days.setValue(days.getMinValue() + 1);
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK button, so the stored timestamp is
        // up to date before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // UserData holds the timestamp in seconds; multiplying by 1000 gives milliseconds, which
        // Date and the time checks use.
        return UserData.getTimestamp(a, 2L) * 1000;
    }

    /**
     * Reads a TextView's text as a plain string, for comparing with the expected labels.
     */
    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void basketIsValidatedByTheBackendAndTheOrderIsPlacedWithCash() throws Exception {
        OrderActivity a = openBasket("p1", "p4");
        chooseVenueRulesAndCash(a, 0);
        // The order button turns on once the backend has answered the basket check, so the total
        // below is the backend's figure.
        pumpUntil(() -> a.findViewById(R.id.continueButton).isEnabled());
        // the backend's total for Arbat: cappuccino 180 (medium, no syrup) + croissant 140
        assertEquals("320 ₽", shown(a, R.id.totalSumLabel));

        click(a, R.id.continueButton);
        Intent history = nextScreen();
        assertEquals(HistoryOrderActivity.class.getName(), history.getComponent().getClassName());
        // Exactly one order is expected in BACKEND, so the basket was sent once.
        assertEquals(1, BACKEND.orders.size());
        JsonObject stored = BACKEND.orders.values().iterator().next();
        assertEquals(UserData.getClientID(a), stored.get("client_id").getAsString());
        assertEquals(320, stored.get("total").getAsDouble(), 0.001);
        assertEquals("v1", stored.get("venue_id").getAsString());
        // Payment type 0 is what this backend stores for the cash row chosen above.
        assertEquals(0, stored.get("payment_type").getAsInt());
        // The first item is the cappuccino, and its first group modifier is the medium size the
        // total relies on.
        assertEquals("Medium", stored.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("group_modifiers").get(0).getAsJsonObject().get("name").getAsString());
        // The history screen gets the stored order's id in its "order" extra.
        assertTrue(history.getStringExtra("order").contains(stored.get("order_id").getAsString()));
        assertTrue(a.isFinishing());
        // A placed order empties the shared basket, so no items carry over to the next order.
        assertTrue(StaticData.getInstance().getOrder().getItems().isEmpty());
        // The success report to the backend is sent after the history screen opens, so the test
        // keeps going until that call appears.
        pumpUntil(() -> BACKEND.calls.contains("POST /api/set_order_success"));
    }

    @Test
    public void deliveryToATypedAddressCheckedByTheBackendAddsTheDeliverySumAndIsPlacedForTheChosenTime() throws Exception {
        ActivityController<OrderActivity> basket = openBasketController("p2");
        OrderActivity a = basket.get();
        click(a, R.id.delivery);
        click(a, R.id.shopLayout);
        Intent address = nextScreen();
        assertEquals(DeliveryAddressActivity.class.getName(), address.getComponent().getClassName());
        // Pausing the basket here and resuming it later matches the lifecycle of leaving for the
        // address screen and coming back.
        basket.pause();
        Activity d = launch(address);
        AutoCompleteTextView street = d.findViewById(R.id.street);
        street.setText("arb");
        // Typing "arb" asks the backend for street suggestions, and the test goes on once the list
        // holds exactly one.
        pumpUntil(() -> street.getAdapter().getCount() == 1);
        assertEquals("Arbat", ((Street) street.getAdapter().getItem(0)).getAddress().getStreet());
        street.setText("Arbat");
        ((EditText) d.findViewById(R.id.home)).setText("11");
        click(d, R.id.continueButton);
        // house 11 is unknown: the backend offers the street's known address, which the user takes
        TextView variant = d.findViewById(R.id.variant);
        pumpUntil(() -> variant.getText().length() > 0);
        assertEquals("Moscow, Arbat, 10", variant.getText().toString());
        // Tapping the offered variant puts the street's known house number in place of the typed
        // 11, as the stored "10" below shows.
        variant.performClick();
        ((EditText) d.findViewById(R.id.flat)).setText("5");
        click(d, R.id.continueButton);
        assertTrue(d.isFinishing());
        assertEquals("10", UserData.getDeliveryStreet(d).getAddress().getHome());

        // The resume brings the basket back to the foreground with the chosen delivery address
        // stored in UserData.
        basket.resume();
        choosePayment(a, a.getString(R.string.cash_courier_type));
        ((CheckBox) a.findViewById(R.id.licenceCheckBox)).setChecked(true);
        pumpUntil(() -> a.findViewById(R.id.continueButton).isEnabled());
        // americano 150 is under the free delivery threshold, so the backend adds its delivery sum
        assertTrue(texts(a.getWindow().getDecorView()).toString(), texts(a.getWindow().getDecorView()).contains("Delivery: 150\n"));
        // 150 for the americano plus the delivery sum of 150 gives the 300 shown.
        assertEquals("300 ₽", shown(a, R.id.promoPrice));

        // placed for a time tomorrow: ready then, and the history shows the address as sent (street, house, flat)
        long chosen = pickTomorrow(a);
        pumpUntil(() -> a.findViewById(R.id.continueButton).isEnabled());
        click(a, R.id.continueButton);
        Activity placed = launch(nextScreen());
        // The placed order's clock line is checked against readyAt filled with the picked time,
        // formatted as dd.MM.yyyy, HH:mm.
        assertEquals(placed.getString(R.string.readyAt, new java.text.SimpleDateFormat("dd.MM.yyyy, HH:mm").format(new java.util.Date(chosen))), shown(placed, R.id.clockTitle));
        String client = UserData.getClientID(a);
        // The order is found by this client's id, so orders stored by other tests in the same
        // BACKEND don't get in the way.
        JsonObject stored = BACKEND.orders.values().stream().filter(o -> o.get("client_id").getAsString().equals(client)).findFirst().get();
        assertEquals("5", stored.getAsJsonObject("address").getAsJsonObject("address").get("flat").getAsString());
        drawerItem(mainScreen, R.id.drawer_item_history);
        // The history built from the backend shows the street, house and flat that were sent.
        pumpUntil(() -> texts(mainScreen.getWindow().getDecorView()).contains("Moscow, Arbat, 10, flat 5"));
    }

    @Test
    public void anErrorFromTheBackendDisablesTheOrderButton() throws Exception {
        OrderActivity a = openBasket("p2");
        chooseVenueRulesAndCash(a, 0);
        pumpUntil(() -> a.findViewById(R.id.continueButton).isEnabled());
        // the Arbat venue takes only take-away orders
        click(a, R.id.in_cafe);
        pumpUntil(() -> texts(a.getWindow().getDecorView()).contains("Picasso on Arbat does not take this delivery type\n"));
        // Switching to in-cafe brings the backend's error, and while it shows, the order button
        // stays off.
        assertFalse(a.findViewById(R.id.continueButton).isEnabled());
    }

    @Test
    public void leavingDeliveryDropsTheCourierPayment() throws Exception {
        OrderActivity a = openBasket("p2");
        click(a, R.id.delivery);
        choosePayment(a, a.getString(R.string.cash_courier_type));
        assertEquals(a.getString(R.string.cash_courier_type), shown(a, R.id.paymentTitle));
        click(a, R.id.order_ahead);
        // Going from delivery to order-ahead clears the stored payment to -1, since the courier
        // cash row belongs to delivery only.
        assertEquals(-1, PaymentTypesData.getPayment(a));
        assertEquals("", shown(a, R.id.paymentTitle));
    }

    @Test
    public void theCustomAndCardOnTheSpotPaymentsComeAndGoWithTheCompanysTypes() throws Exception {
        // The company's payment_types array is changed in place, so the change reaches whatever
        // BACKEND serves for this company.
        com.google.gson.JsonArray types = BACKEND.company("picasso").getAsJsonArray("payment_types");
        // A deep copy keeps the original types so they can be put back in the finally block.
        com.google.gson.JsonArray original = types.deepCopy();
        types.add(com.google.gson.JsonParser.parseString("{\"id\":8,\"really_title\":\"Bonus card\"}"));
        types.add(com.google.gson.JsonParser.parseString("{\"id\":10,\"really_title\":\"On the spot\"}"));
        try {
            OrderActivity a = openBasket("p2");
            choosePayment(a, a.getString(R.string.card_in_place));
            assertEquals(a.getString(R.string.card_in_place), shown(a, R.id.paymentTitle));
            choosePayment(a, "Bonus card");
            assertEquals("Bonus card", shown(a, R.id.paymentTitle));

            // the company no longer offers them: its next payment types drop both rows
            BACKEND.company("picasso").add("payment_types", original.deepCopy());
            // A PaymentTypesRequest is queued by hand on the app's Volley queue, so the app
            // fetches the types again without a restart.
            com.jalrafen.coffee_automatization.network.VolleyRequestQueue.getInstance(a).getQueue()
                    .add(new com.jalrafen.coffee_automatization.network.request.PaymentTypesRequest(a));
            awaitAnswers();
            List<String> rows = texts(paymentRows(a));
            assertTrue(rows.toString(), rows.contains(a.getString(R.string.cash_type)));
            // Both extra rows have to be gone, while cash, which the company still offers, stays.
            assertFalse(rows.toString(), rows.contains("Bonus card") || rows.contains(a.getString(R.string.card_in_place)));
        } finally {
            // The original types are restored even if an assertion failed, for the tests that run
            // after this one.
            BACKEND.company("picasso").add("payment_types", original);
        }
    }

    @Test
    public void theWalletLowersTheTotalAndAnOrderTheBackendRefusesKeepsTheBasket() throws Exception {
        OrderActivity a = openBasket("p1", "p4");
        // The balance is set before the venue is chosen, so the check that follows sees a wallet
        // of 100.
        BACKEND.clients.get(UserData.getClientID(a)).addProperty("balance", 100);
        chooseVenueRulesAndCash(a, 0);
        pumpUntil(() -> a.findViewById(R.id.layoutBonus).getVisibility() == View.VISIBLE);
        ((Switch) a.findViewById(R.id.bonus_enabled)).setChecked(true);
        // 320 minus the 100 from the wallet gives 220.
        assertEquals("220 ₽", shown(a, R.id.promoPrice));

        // the balance is spent elsewhere before the order is sent
        BACKEND.clients.get(UserData.getClientID(a)).addProperty("balance", 30);
        click(a, R.id.continueButton);
        pumpUntil(() -> BACKEND.calls.contains("POST /api/order") && ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The wallet holds less than the order takes from it"));
        assertTrue(BACKEND.orders.isEmpty());
        // The refused order leaves both items in the basket, and the screen stays open.
        assertEquals(2, StaticData.getInstance().getOrder().getItems().size());
        assertFalse(a.isFinishing());
    }

    @Test
    public void quantityChangesAreValidatedAfterAPauseAndARemovedRowAtOnce() throws Exception {
        OrderActivity a = openBasket("p2", "p3");
        chooseVenueRulesAndCash(a, 0);
        pumpUntil(() -> a.findViewById(R.id.continueButton).isEnabled());
        // Checks are counted from here, since opening the basket and choosing the venue have
        // already made some.
        long checks = BACKEND.calls.stream().filter("POST /api/check_order"::equals).count();
        androidx.recyclerview.widget.RecyclerView rows = a.findViewById(R.id.listViewOrder);
        rows.getChildAt(0).findViewById(R.id.button_plus).performClick();
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.order_element_quantity)).getText().toString());
        // A quantity change is not checked straight away: the count stays where it was.
        assertEquals(checks, BACKEND.calls.stream().filter("POST /api/check_order"::equals).count());
        // Moving the main looper's clock two seconds on lets the delayed check run, which adds
        // exactly one call.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        pumpUntil(() -> BACKEND.calls.stream().filter("POST /api/check_order"::equals).count() == checks + 1
                && a.findViewById(R.id.continueButton).isEnabled());
        // The amounts fit only if row 0 is the americano: 2 × 150 = 300, plus 120 for the other
        // item, gives 420.
        assertEquals("420 ₽", shown(a, R.id.totalSumLabel));

        rows.getChildAt(1).findViewById(R.id.button_minus).performClick();
        // Minus on a row at quantity 1 removes the row, and that removal is checked at once, with
        // no wait.
        pumpUntil(() -> BACKEND.calls.stream().filter("POST /api/check_order"::equals).count() == checks + 2);
        assertEquals(1, StaticData.getInstance().getOrder().getItems().size());
        pumpUntil(() -> a.findViewById(R.id.continueButton).isEnabled());
        // Only the two americanos are left: 2 × 150 = 300.
        assertEquals("300 ₽", shown(a, R.id.totalSumLabel));
    }

    @Test
    public void anAddressPickedOnTheMapIsTheBackendsAddressNearTheCityCentre() throws Exception {
        OrderActivity a = openBasket("p2");
        click(a, R.id.delivery);
        click(a, R.id.shopLayout);
        Activity d = launch(nextScreen());
        click(d, R.id.mapButton);
        Intent mapIntent = nextScreen();
        AddressMapActivity map = launch(mapIntent);
        // the user refuses the location permission: the map centres on the city the backend locates
        map.onRequestPermissionsResult(16, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        TextView shownAddress = map.findViewById(R.id.textViewAddress);
        pumpUntil(() -> shownAddress.getText().length() > 0);
        assertTrue(BACKEND.calls.contains("GET /api/address/initial_coordinates"));
        click(map, R.id.confirmButton);
        // The map's result code and intent are handed to the address screen's result handler,
        // which fills in the street and house.
        shadowOf(d).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("Tverskaya", ((TextView) d.findViewById(R.id.street)).getText().toString());
        assertEquals("1", ((TextView) d.findViewById(R.id.home)).getText().toString());
    }

    @Test
    public void theCommentIsKeptAndTheProfileBlockOpens() throws Exception {
        OrderActivity a = openBasket("p2");
        click(a, R.id.commentLayout);
        // The comment dialog is the latest alert dialog, the one the comment row just opened.
        android.app.AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) comment.findViewById(R.id.editTextComment)).setText("No sugar");
        comment.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> shown(a, R.id.commentTitle).equals("No sugar"));
        // The comment is kept in UserData as well as shown on the screen.
        assertEquals("No sugar", UserData.getComment(a));
        click(a, R.id.userLayout);
        // Tapping the user row opens the profile dialog, and the test goes on once its fragment is
        // attached.
        pumpUntil(() -> a.getSupportFragmentManager().findFragmentByTag("UserInfoDialogFragment") != null);
    }

    @Test
    public void addMoreOpensTheMenuAndThePointsOpenTheGifts() throws Exception {
        OrderActivity a = openBasket("p2");
        click(a, R.id.plusButton);
        // The add-more button starts MenuActivity.
        assertEquals(MenuActivity.class.getName(), nextScreen().getComponent().getClassName());
        a.pointsLayout.performClick();
        Intent gifts = nextScreen();
        // The points row starts a screen with the "gifts" extra set to true, and that screen lists
        // the points items.
        assertTrue(gifts.getBooleanExtra("gifts", false));
        Activity menu = launch(gifts);
        pumpUntil(() -> texts(menu.getWindow().getDecorView()).contains("Espresso for points"));
    }

    @Test
    public void aDeliveryTimeChosenInThePickerIsShownAndKept() throws Exception {
        OrderActivity a = openBasket("p2");
        click(a, R.id.delivery);
        long chosen = pickTomorrow(a);
        // a time tomorrow
        assertTrue(chosen > System.currentTimeMillis());
        // The delivery row shows the picked time as dd MMM, HH:mm, with month names in the default
        // locale.
        assertEquals(new java.text.SimpleDateFormat("dd MMM, HH:mm").format(new java.util.Date(chosen)), shown(a, R.id.delivery_title));
    }

    @Test
    public void aStaleTimeFromYesterdayIsNotConfirmedInThePast() throws Exception {
        OrderActivity a = openBasket("p2");
        click(a, R.id.delivery);
        // The delivery click's posted work has to run before the stored time below is set, or it
        // could write over it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DATE, -1);
        yesterday.set(java.util.Calendar.HOUR_OF_DAY, 0);
        yesterday.set(java.util.Calendar.MINUTE, 0);
        // Yesterday at 00:00 is stored in seconds, since that is the unit UserData.setTimestamp is
        // given here.
        UserData.setTimestamp(a, 2L, yesterday.getTimeInMillis() / 1000);
        // the picker opens on the stored time and the user presses OK without turning the wheels
        click(a, R.id.delivery_title);
        pumpUntil(() -> a.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        ((android.app.AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // OK on an unchanged picker doesn't keep the past time: the stored time is after now.
        assertTrue(UserData.getTimestamp(a, 2L) * 1000 > System.currentTimeMillis());
    }

    @Test
    public void slotsAndTheChooseTimeRowFollowTheDeliveryTypesMode() throws Exception {
        JsonObject company = BACKEND.company("picasso").getAsJsonObject("company");
        com.google.gson.JsonArray original = company.getAsJsonArray("delivery_types").deepCopy();
        // The first two delivery types are taken in order as take-away and in-cafe, and this test
        // relies on that order.
        JsonObject takeAway = company.getAsJsonArray("delivery_types").get(0).getAsJsonObject();
        JsonObject inCafe = company.getAsJsonArray("delivery_types").get(1).getAsJsonObject();
        takeAway.add("slots", com.google.gson.JsonParser.parseString("[{\"id\":5,\"name\":\"At once\",\"default\":true},{\"id\":6,\"name\":\"In an hour\"}]"));
        // In-cafe is switched to mode 3, which adds the "choose time" row before its slots.
        inCafe.addProperty("mode", 3);
        inCafe.add("slots", com.google.gson.JsonParser.parseString("[{\"id\":7,\"name\":\"Lunch\",\"default\":true}]"));
        try {
            OrderActivity a = openBasket("p2");
            android.widget.Spinner slots = a.findViewById(R.id.clockTitle);
            // take-away (mode 0): its slots; the one chosen is kept
            assertEquals(2, slots.getCount());
            slots.setSelection(1);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Choosing the second slot stores its id, 6, for delivery type 0.
            assertEquals(6, UserData.getSlot(0, a));

            // in the cafe (mode 3): a "choose time" row before its slots opens the date, then the time picker
            click(a, R.id.in_cafe);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(a.getString(R.string.choose_time), slots.getItemAtPosition(0).toString());
            // The slot marked default, Lunch, is selected, not the "choose time" row in front of
            // it.
            assertEquals("Lunch", slots.getSelectedItem().toString());
            // Selecting the "choose time" row opens the date dialog under the "datePicker" tag.
            slots.setSelection(0);
            pumpUntil(() -> a.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
            java.util.Calendar tomorrow = java.util.Calendar.getInstance();
            tomorrow.add(java.util.Calendar.DATE, 1);
            android.app.DatePickerDialog date = (android.app.DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
            date.updateDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DATE));
            date.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
            // After the date, the same tag holds a TimePickerDialog, so the test goes on once the
            // dialog's type has changed.
            pumpUntil(() -> ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog() instanceof android.app.TimePickerDialog);
            android.app.TimePickerDialog time = (android.app.TimePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
            time.updateTime(12, 30);
            time.getButton(android.app.TimePickerDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            tomorrow.set(java.util.Calendar.HOUR_OF_DAY, 12);
            tomorrow.set(java.util.Calendar.MINUTE, 30);
            // Both sides are cut to whole minutes, since the calendar's seconds come from now.
            // Milliseconds / 60000 is set against seconds / 60, which means the stored time is in
            // seconds.
            assertEquals(tomorrow.getTimeInMillis() / 60000, UserData.getTimestamp(a, 1L) / 60);
            // The chosen time takes the place of the "choose time" label in the first row.
            assertEquals(new java.text.SimpleDateFormat("dd MMM, HH:mm").format(tomorrow.getTime()), slots.getItemAtPosition(0).toString());
        } finally {
            // The original delivery types go back even after a failure.
            company.add("delivery_types", original);
        }
    }

    @Test
    public void aSelectableGiftOfferedByTheBackendIsPickedAndFree() throws Exception {
        OrderActivity a = openBasket("p1", "p4");
        chooseVenueRulesAndCash(a, 0);
        // 320 reaches the backend's offer: one green tea to pick
        pumpUntil(() -> a.selectableGiftsLayout.getVisibility() == View.VISIBLE && a.findViewById(R.id.continueButton).isEnabled());
        // One gift to pick is offered.
        assertEquals("1", a.selectableGiftsAmountTextView.getText().toString());
        a.selectableGiftsLayout.performClick();
        android.app.AlertDialog gifts = ShadowAlertDialog.getLatestAlertDialog();
        androidx.recyclerview.widget.RecyclerView offered = gifts.findViewById(R.id.recycler_view);
        // Measuring and laying out the RecyclerView makes it create its row views, without which
        // getChildAt(0) would have nothing to return.
        offered.measure(0, 0);
        offered.layout(0, 0, 100, 1000);
        offered.getChildAt(0).performClick();
        gifts.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Three items: the two bought plus the picked tea.
        pumpUntil(() -> StaticData.getInstance().getOrder().getItems().size() == 3 && a.findViewById(R.id.continueButton).isEnabled());
        assertEquals(View.GONE, a.selectableGiftsLayout.getVisibility());
        // The total stays at 320, so the gift adds nothing to it.
        assertEquals("320 ₽", shown(a, R.id.promoPrice));
    }
}
