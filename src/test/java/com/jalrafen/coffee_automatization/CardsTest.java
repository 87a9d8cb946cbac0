/*
 * Drives card binding, card payment and payment-account linking end to end under Robolectric
 * against the test backend. The tests read and edit the backend's state maps (cards, bank_orders,
 * paypal) directly, to decide bank outcomes and to check what the server holds. Each flow works
 * the same way: it opens a screen, captures the activity intent the app started, builds that
 * activity by hand and feeds its result back with receiveResult. It then pumps the looper until a
 * toast, dialog or stored value shows the outcome. HistoryTest and OrderTest helpers supply the
 * main screen, started intents and the basket's payment rows.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.jalrafen.alfabankpayment.activity.PaymentActivity;
import com.jalrafen.coffee_automatization.activity.CardsActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.model.PaymentOrderItem;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.jalrafen.coffee_automatization.HistoryTest.shown;
import static com.jalrafen.coffee_automatization.HistoryTest.startMain;
import static com.jalrafen.coffee_automatization.HistoryTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardsTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    private static Map<String, JsonObject> state(String name) {
        return (Map<String, JsonObject>) BACKEND.state.get(name);
    }

    /** The cards the backend keeps bound for this client. */
    private static long boundCards(Activity app) {
        Map<String, JsonObject> cards = state("cards");
        // A missing cards state counts as zero. Otherwise only cards whose client_id matches the
        // app's current client id are counted, so other clients' cards do not affect the checks.
        return cards == null ? 0 : cards.values().stream()
                .filter(c -> c.get("client_id").getAsString().equals(UserData.getClientID(app))).count();
    }

    private static void tapRow(ListView list, int position) {
        // A fresh row view from the adapter is passed to performItemClick, and the position
        // doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Settings → bank cards → "add card": the bank's card page that binding opened. */
    private static CardsActivity openCardsAndAdd(Activity main) throws Exception {
        UserData.setUserName(main, "Anna");
        UserData.setUserPhone(main, "79001234567");
        drawerItem(main, R.id.drawer_item_settings);
        // Waits until settings shows the bank-cards title, then takes row 0 to be that row.
        pumpUntil(() -> shown(main).contains(main.getString(R.string.settings_cards)));
        tapRow(main.findViewById(R.id.listView), 0);
        CardsActivity cards = (CardsActivity) launch(started(CardsActivity.class));
        ListView list = cards.findViewById(R.id.listView);
        // The last row of the cards list is tapped to start binding, which opens the bank page.
        tapRow(list, list.getAdapter().getCount() - 1);
        return cards;
    }

    /** The bank's page as test code drives it to the return URL; its result goes back to the screen. */
    private static void pageReturns(CardsActivity cards, Intent page) {
        PaymentActivity bank = Robolectric.buildActivity(PaymentActivity.class, page).setup().get();
        WebView web = bank.findViewById(R.id.payment_web_view);
        // Test code hands the return URL to the page's WebViewClient as a bank redirect would,
        // then copies the bank activity's result code and intent into the cards screen as its
        // activity result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PaymentActivity.RETURN_URL + "?orderId=x");
        ShadowActivity result = shadowOf(bank);
        shadowOf(cards).receiveResult(page, result.getResultCode(), result.getResultIntent());
    }

    @Test
    public void aPaidBindingStoresAndShowsTheCardWhichThenUnbinds() throws Exception {
        Activity main = startMain();
        CardsActivity cards = openCardsAndAdd(main);
        Intent page = started(PaymentActivity.class);
        // The page's order_id extra is the key of the bank order the backend created for this
        // binding, and its client_id must be the logged-in client.
        JsonObject bankOrder = state("bank_orders").get(page.getStringExtra("order_id"));
        assertEquals(UserData.getClientID(main), bankOrder.get("client_id").getAsString());
        bankOrder.addProperty("paid", true); // test code alone pays the stand-in's order
        pageReturns(cards, page);
        pumpUntil(() -> cards.getString(R.string.card_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        // After success the backend marks the binding order reversed, and the card is stored
        // twice: locally with its masked number and on the backend for this client.
        assertTrue(bankOrder.get("reversed").getAsBoolean());
        assertEquals("411111**1111", PaymentManager.getCards(cards).get(0).getPan());
        assertTrue(shown(cards).toString(), shown(cards).stream().anyMatch(t -> t.endsWith("...1111")));
        assertEquals(1, boundCards(cards));

        // Tapping the stored card opens a confirm dialog, whose positive button unbinds the card.
        tapRow(cards.findViewById(R.id.listView), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> cards.getString(R.string.card_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, boundCards(cards));
        assertTrue(PaymentManager.getCards(cards).isEmpty());
        // Unbinding also resets the chosen payment type to -1, so nothing points at the removed
        // card any more.
        assertEquals(-1, PaymentTypesData.getPayment(cards));
        assertFalse(shown(cards).stream().anyMatch(t -> t.endsWith("...1111")));
    }

    /** The payment dialog's row of the given kind, as the basket shows it. */
    static void choosePayment(OrderActivity basket, int type) {
        // Only rows whose PaymentOrderItem type equals the requested type are tapped; if none
        // matches, nothing is tapped.
        ListView rows = OrderTest.paymentRows(basket);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((PaymentOrderItem) rows.getAdapter().getItem(i)).getType() == type) tapRow(rows, i);
        }
    }

    /** A basket filled by repeating an order from the history, with the profile filled. */
    static OrderActivity basket(Activity main, String id) throws Exception {
        // Repeating the placed order from its history detail fills the basket and starts the
        // basket activity, which is then launched by hand with the profile already set.
        HistoryTest.placed(main, id, 1, 0);
        shadowOf(HistoryTest.openDetail(main, "A-" + id)).clickMenuItem(R.id.action_repeat);
        UserData.setUserName(main, "Anna");
        UserData.setUserPhone(main, "79001234567");
        return (OrderActivity) launch(started(OrderActivity.class));
    }

    @Test
    public void addingACardFromTheBasketsPaymentDialogSwitchesTheBasketToIt() throws Exception {
        OrderActivity basket = basket(startMain(), "6001");
        // Choosing payment type 2 starts card binding. Once the paid bank page returns, the
        // basket's payment becomes type 1 and the new card becomes its last card.
        choosePayment(basket, 2);
        Intent page = started(PaymentActivity.class);
        state("bank_orders").get(page.getStringExtra("order_id")).addProperty("paid", true);
        PaymentActivity bank = Robolectric.buildActivity(PaymentActivity.class, page).setup().get();
        WebView web = bank.findViewById(R.id.payment_web_view);
        // Unlike pageReturns, this return URL carries no query string.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PaymentActivity.RETURN_URL);
        shadowOf(basket).receiveResult(page, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        pumpUntil(() -> PaymentTypesData.getPayment(basket) == 1);
        assertEquals("411111**1111", PaymentTypesData.getLastCard(basket));
        assertTrue(shown(basket).toString(), shown(basket).contains("Visa ...1111"));

        // a card the bank no longer binds for this client: the backend refuses the order, and the app shows why
        state("cards").clear();
        ((android.widget.CheckBox) basket.findViewById(R.id.licenceCheckBox)).setChecked(true);
        // Ticking the licence box is what enables continue; the wait covers any enabling that
        // happens asynchronously.
        pumpUntil(() -> basket.findViewById(R.id.continueButton).isEnabled());
        click(basket, R.id.continueButton);
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The bank has no such card for this client"));
        assertEquals(1, BACKEND.orders.values().stream().filter(o -> o.get("client_id").getAsString().equals(UserData.getClientID(basket))).count());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void linkingPayPalFromTheBasketAndUnlinkingItInSettings() throws Exception {
        com.google.gson.JsonArray types = BACKEND.company("picasso").getAsJsonArray("payment_types");
        JsonObject paypal = com.google.gson.JsonParser.parseString("{\"id\":4,\"really_title\":\"PayPal\"}").getAsJsonObject();
        types.add(paypal); // the company offers PayPal in this test only
        // The finally block removes the added payment type again, so other tests see the company's
        // usual types even when this test fails.
        try {
            Activity main = startMain();
            OrderActivity basket = basket(main, "6002");
            // Choosing type 3 starts the consent activity, whose intent is captured so its result
            // can be delivered to the basket.
            choosePayment(basket, 3);
            Intent consent = started(PayPalFuturePaymentActivity.class);
            // the stand-in consent screen answers cancelled: nothing is linked
            Activity payPal = Robolectric.buildActivity(PayPalFuturePaymentActivity.class, consent).setup().get();
            shadowOf(basket).receiveResult(consent, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
            assertTrue(shown((Activity) basket).toString(), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(basket.getString(R.string.paypalCanceled)));
            // test code alone hands in a consent
            choosePayment(basket, 3);
            consent = started(PayPalFuturePaymentActivity.class);
            // A RESULT_OK carrying an authorization makes the app send it to the backend, which
            // stores it under this client's id; the basket then switches to payment type 4.
            shadowOf(basket).receiveResult(consent, Activity.RESULT_OK,
                    new Intent().putExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION, new PayPalAuthorization("auth-1")));
            pumpUntil(() -> PaymentTypesData.getPayment(basket) == 4);
            assertTrue(PaymentTypesData.getHavePayPal(basket));
            assertEquals("auth-1", ((Map<String, String>) BACKEND.state.get("paypal")).get(UserData.getClientID(main)));

            drawerItem(main, R.id.drawer_item_settings);
            pumpUntil(() -> shown(main).contains(main.getString(R.string.settings_paypal_unbind)));
            ListView rows = main.findViewById(R.id.listView);
            // Once an account is linked, the last settings row carries the unbind title. Tapping
            // it clears the app's flag, the backend entry and the chosen payment.
            tapRow(rows, rows.getAdapter().getCount() - 1);
            pumpUntil(() -> main.getString(R.string.paypalAccountUnbinded).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(PaymentTypesData.getHavePayPal(main));
            assertEquals(-1, PaymentTypesData.getPayment(main));
            assertTrue(((Map<String, String>) BACKEND.state.get("paypal")).isEmpty());
        } finally {
            types.remove(paypal);
        }
    }

    @Test
    public void anUnpaidBindingEndsWithTheBindErrorAndNoCard() throws Exception {
        Activity main = startMain();
        CardsActivity cards = openCardsAndAdd(main);
        // The bank order is left unpaid, so returning from the page ends with the bind-error
        // toast, no local card and nothing bound on the backend.
        pageReturns(cards, started(PaymentActivity.class));
        pumpUntil(() -> cards.getString(R.string.card_bind_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PaymentManager.getCards(cards).isEmpty());
        assertEquals(0, boundCards(cards));
    }
}
