/*
 * Checks that the module fields of the basket reach the sent order. The test switches BACKEND to
 * the "orderfields" company, opens the basket through the OrderTest helpers and fills the settings
 * fields. It then completes the required profile field, which asks for SMS confirmation of the
 * phone. Finally it sends the order and reads the matching order from BACKEND.orders by client ID.
 * dialog() polls the fragment manager by tag until the fragment and its Dialog both exist.
 */
package com.jalrafen.coffee_automatization;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The basket's module fields: company-orderfields.json has modules 4, 11, 12, 13, 16, 19 and 21. */
public class OrderFieldsTest extends AppTestBase {
    private static final String PHONE = "79161234567";

    @After
    public void backToTheBaseCompany() {
        BACKEND.defaultNamespace = "picasso";
    }

    /** From the start, an americano in the basket, the FAB; then the venue, the rules and cash, as a user picks them. */
    private static OrderActivity openBasketWithCash() throws Exception {
        // The namespace is set before the basket opens, so the app loads the company with these
        // modules. The @After sets it back.
        BACKEND.defaultNamespace = "orderfields";
        OrderActivity a = OrderTest.openBasket("p2");
        OrderTest.chooseVenueRulesAndCash(a, 0);
        return a;
    }

    private static Dialog dialog(OrderActivity a, String tag) {
        pumpUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void theModuleFieldsAreFilledInTheBasketAndGoWithTheOrder() throws Exception {
        OrderActivity a = openBasketWithCash();
        // the profile's required field is empty: the order button stays off and says why
        pumpUntil(() -> texts(a.getWindow().getDecorView()).contains(a.getString(R.string.fill_required_fields_in_profile) + ": Car number"));
        assertFalse(a.findViewById(R.id.continueButton).isEnabled());
        assertEquals("Send the order", ((TextView) a.findViewById(R.id.continueButton)).getText().toString());
        android.view.View settings = a.findViewById(R.id.settingsLayout);
        // One tap on plus makes the stored num_people "2".
        settings.findViewWithTag("num_people").findViewById(R.id.plus_button).performClick();
        ((EditText) settings.findViewWithTag("cash_change").findViewById(R.id.editText)).setText("500");
        ((EditText) settings.findViewWithTag("table:wish").findViewById(R.id.editText)).setText("Window seat");
        ((Spinner) settings.findViewById(R.id.confirmation_spinner)).setSelection(1);

        // the required profile field, in the profile block; saving it has the phone confirmed by SMS
        click(a, R.id.userLayout);
        Dialog profile = dialog(a, "UserInfoDialogFragment");
        for (EditText e : ProfileTest.edits(profile.getWindow().getDecorView(), new ArrayList<>())) {
            // Profile fields are told apart by their hint, and only "Car number" is filled.
            if ("Car number".equals(String.valueOf(e.getHint()))) e.setText("A123BC");
        }
        ((AlertDialog) profile).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ((AlertDialog) dialog(a, "AskToConfirmDialogFragment")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Dialog sms = dialog(a, "CheckSMSDialogFragment");
        pumpUntil(() -> BACKEND.smsCodes.containsKey(PHONE));
        ((EditText) sms.findViewById(R.id.code)).setText(BACKEND.smsCodes.get(PHONE));
        // The order button turns on only once the phone is confirmed and the required field is
        // filled.
        pumpUntil(() -> UserData.getPhoneConfirmed(a) && a.findViewById(R.id.continueButton).isEnabled());

        click(a, R.id.continueButton);
        String client = UserData.getClientID(a);
        // The order is picked out by this device's client ID among all the orders BACKEND holds.
        pumpUntil(() -> BACKEND.orders.values().stream().anyMatch(o -> o.get("client_id").getAsString().equals(client)));
        JsonObject stored = BACKEND.orders.values().stream().filter(o -> o.get("client_id").getAsString().equals(client)).findFirst().get();
        assertEquals("2", stored.get("num_people").getAsString());
        assertEquals("500", stored.get("cash_change").getAsString());
        assertEquals(0, stored.get("confirm_by_sms").getAsInt());
        // The free-text field goes under extra_order_field.table.wish, and the profile field goes
        // under groups.extra.car.
        assertEquals("Window seat", stored.getAsJsonObject("extra_order_field").getAsJsonObject("table").get("wish").getAsString());
        assertEquals("A123BC", stored.getAsJsonObject("groups").getAsJsonObject("extra").get("car").getAsString());
    }
}
