package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.activity.PaymentActivity;
import com.jalrafen.coffee_automatization.activity.CardsActivity;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.jalrafen.coffee_automatization.HistoryTest.drawerItem;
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

    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Settings → bank cards → "add card": the bank's card page that binding opened. */
    private static CardsActivity openCardsAndAdd(Activity main) throws Exception {
        UserData.setUserName(main, "Anna");
        UserData.setUserPhone(main, "79001234567");
        drawerItem(main, R.id.drawer_item_settings);
        pumpUntil(() -> shown(main).contains(main.getString(R.string.settings_cards)));
        tapRow(main.findViewById(R.id.listView), 0);
        CardsActivity cards = (CardsActivity) launch(started(CardsActivity.class));
        ListView list = cards.findViewById(R.id.listView);
        tapRow(list, list.getAdapter().getCount() - 1);
        return cards;
    }

    /** The bank's page as test code drives it to the return URL; its result goes back to the screen. */
    private static void pageReturns(CardsActivity cards, Intent page) {
        PaymentActivity bank = Robolectric.buildActivity(PaymentActivity.class, page).setup().get();
        WebView web = bank.findViewById(R.id.payment_web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PaymentActivity.RETURN_URL + "?orderId=x");
        ShadowActivity result = shadowOf(bank);
        shadowOf(cards).receiveResult(page, result.getResultCode(), result.getResultIntent());
    }

    @Test
    public void aPaidBindingStoresAndShowsTheCardWhichThenUnbinds() throws Exception {
        Activity main = startMain();
        CardsActivity cards = openCardsAndAdd(main);
        Intent page = started(PaymentActivity.class);
        JsonObject bankOrder = state("bank_orders").get(page.getStringExtra("order_id"));
        assertEquals(UserData.getClientID(main), bankOrder.get("client_id").getAsString());
        bankOrder.addProperty("paid", true); // test code alone pays the stand-in's order
        pageReturns(cards, page);
        pumpUntil(() -> cards.getString(R.string.card_bind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bankOrder.get("reversed").getAsBoolean());
        assertEquals("411111**1111", PaymentManager.getCards(cards).get(0).getPan());
        assertTrue(shown(cards).toString(), shown(cards).stream().anyMatch(t -> t.endsWith("...1111")));
        assertEquals(1, state("cards").size());

        tapRow(cards.findViewById(R.id.listView), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> cards.getString(R.string.card_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(state("cards").isEmpty());
        assertTrue(PaymentManager.getCards(cards).isEmpty());
        assertEquals(-1, PaymentTypesData.getPayment(cards));
        assertFalse(shown(cards).stream().anyMatch(t -> t.endsWith("...1111")));
    }

    @Test
    public void anUnpaidBindingEndsWithTheBindErrorAndNoCard() throws Exception {
        Activity main = startMain();
        CardsActivity cards = openCardsAndAdd(main);
        pageReturns(cards, started(PaymentActivity.class));
        pumpUntil(() -> cards.getString(R.string.card_bind_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PaymentManager.getCards(cards).isEmpty());
        assertTrue(state("cards") == null || state("cards").isEmpty());
    }
}
