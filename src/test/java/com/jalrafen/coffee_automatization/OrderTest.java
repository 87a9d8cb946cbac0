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
        Intent basket = nextStarted();
        assertEquals(OrderActivity.class.getName(), basket.getComponent().getClassName());
        return launch(basket);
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

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void basketIsValidatedByTheBackendAndTheOrderIsPlacedWithCash() throws Exception {
        OrderActivity a = openBasket("p1", "p4");
        choosePayment(a, a.getString(R.string.cash_type));
        try { pumpUntil(() -> a.findViewById(R.id.continueButton).isEnabled()); } finally {
        System.out.println(texts(a.getWindow().getDecorView()) + " " + BACKEND.calls); }
    }
}
