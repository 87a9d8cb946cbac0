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
import org.robolectric.shadows.ShadowAlertDialog;
import android.widget.CheckBox;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderTest extends AppTestBase {
    /** From the start to MainActivity, a named user, the products put in the basket as the product card does, then the FAB. */
    private static OrderActivity openBasket(String... productIds) throws Exception {
        startAndAccept();
        Activity main = launch(nextStarted());
        UserData.setUserName(main, "Anna");
        UserData.setUserPhone(main, "+79161234567");
        CurrentOrder order = StaticData.getInstance().getOrder();
        for (String id : productIds) {
            CurrentOrderItem item = new CurrentOrderItem();
            item.copyFromProduct(CurrentOrder.findProduct(id, LoadedData.getMenu(main).getMenu()), UserData.getShopId(main));
            order.addItem(item);
        }
        StaticData.getInstance().setOrder(order);
        click(main, R.id.floating_action_button);
        Intent basket = nextScreen();
        assertEquals(OrderActivity.class.getName(), basket.getComponent().getClassName());
        return launch(basket);
    }

    /** The next screen the app started, past the system's permission request that MainActivity makes. */
    private static Intent nextScreen() {
        Intent next;
        while ((next = nextStarted()).getComponent() == null) { }
        return next;
    }

    /** Chooses the payment row with the given text in the payment dialog, as a user does. */
    private static void choosePayment(OrderActivity a, String row) {
        click(a, R.id.paymentLayout);
        pumpUntil(() -> a.getSupportFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG") != null);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        ListView list = d.getDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getChildAt(i)).contains(row)) { list.performItemClick(list.getChildAt(i), i, i); return; }
        }
        throw new AssertionError("no payment row " + row + " in " + texts(list));
    }

    /** Picks the venue in the venue dialog, ticks the payment rules and pays cash, as a user does. */
    private static void chooseVenueRulesAndCash(OrderActivity a, int venue) {
        click(a, R.id.shopLayout);
        ListView venues = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        shadowOf(venues).performItemClick(venue);
        ((CheckBox) a.findViewById(R.id.licenceCheckBox)).setChecked(true);
        choosePayment(a, a.getString(R.string.cash_type));
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void basketIsValidatedByTheBackendAndTheOrderIsPlacedWithCash() throws Exception {
        OrderActivity a = openBasket("p1", "p4");
        chooseVenueRulesAndCash(a, 0);
        pumpUntil(() -> a.findViewById(R.id.continueButton).isEnabled());
        // the backend's total for Arbat: cappuccino 180 (medium, no syrup) + croissant 140
        assertEquals("320 ₽", shown(a, R.id.totalSumLabel));

        click(a, R.id.continueButton);
        Intent history = nextScreen();
        assertEquals(HistoryOrderActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(1, BACKEND.orders.size());
        JsonObject stored = BACKEND.orders.values().iterator().next();
        assertEquals(UserData.getClientID(a), stored.get("client_id").getAsString());
        assertEquals(320, stored.get("total").getAsDouble(), 0.001);
        assertEquals("v1", stored.get("venue_id").getAsString());
        assertEquals(0, stored.get("payment_type").getAsInt());
        assertEquals("Medium", stored.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("group_modifiers").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(history.getStringExtra("order").contains(stored.get("order_id").getAsString()));
        assertTrue(a.isFinishing());
        assertTrue(StaticData.getInstance().getOrder().getItems().isEmpty());
        pumpUntil(() -> BACKEND.calls.contains("POST /api/set_order_success"));
    }
}
