/*
 * Robolectric tests of the app's card mode from its start, run against a company namespace on the
 * shared fake backend. @Before switches that namespace and @After restores the base one and drops
 * the stored guests and bills. Most tests start the app, wait for the card fragment, and log in
 * through the phone-and-SMS dialog. loginDialog, enterPhone and enterCode must run in that order,
 * since the dialog moves from the phone step to the code step. Assertions read both the screen and
 * the backend's state maps.
 */
package com.jalrafen.coffee_automatization;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.PolicyActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.IikoCardCheckinFragment;
import com.jalrafen.coffee_automatization.fragment.IikoCardFragment;
import com.jalrafen.coffee_automatization.fragment.IikoUserProfileFragment;
import com.jalrafen.coffee_automatization.fragment.PromosFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The iiko card mode (module 23) of the company "iiko" (company-iiko.json), from the app's start. */
public class IikoCardTest extends AppTestBase {
    /**
     * The seed guest's phone as digits. The tests type it formatted as "+7 (916) 123-45-67", and
     * the backend keys SMS codes and guests by this form.
     */
    private static final String PHONE = "79161234567";

    @Before
    public void iikoCompany() {
        // Runs before each test, so the app loads this company's settings when it starts.
        BACKEND.defaultNamespace = "iiko";
    }

    @After
    public void baseCompany() {
        // The backend is shared static state, so the namespace is set back and the guest and bill
        // maps are dropped. The next test then starts without a saved guest or a part-paid bill.
        BACKEND.defaultNamespace = "picasso";
        BACKEND.state.remove("iiko_guests");
        BACKEND.state.remove("iiko_bills");
    }

    @Test
    public void startOpensTheCardScreenWithTheIikoSettings() throws Exception {
        MainActivity main = start();
        // The card settings are fetched during start.
        assertTrue(BACKEND.calls.contains("GET /api/iiko_card/settings"));
        assertTrue(texts(main.findViewById(R.id.container)).containsAll(java.util.Arrays.asList(
                main.getString(R.string.iiko_card_welcome), main.getString(R.string.iiko_card_rest, "Iiko Grill"),
                main.getString(R.string.authorize), "Burger club")));
        // The toolbar takes its colour from the company settings.
        assertEquals(Color.parseColor("#5d4037"), ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        android.view.Menu drawer = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // In card mode the drawer shows the card and profile items and hides the menu item.
        assertTrue(drawer.findItem(R.id.drawer_item_iikocard).isVisible() && drawer.findItem(R.id.drawer_item_profile).isVisible());
        assertFalse(drawer.findItem(R.id.drawer_item_menu).isVisible());
    }

    @Test
    public void loginBySmsCodeStoresTheGuestAndAWrongCodeIsRefused() throws Exception {
        MainActivity main = start();
        Dialog dialog = loginDialog(main);
        // The link in the login dialog opens the policy screen with its text.
        dialog.findViewById(R.id.iiko_card_login_bot).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(texts(launch(policy).getWindow().getDecorView()).contains("We keep your phone and name only to run your guest card."));

        enterPhone(dialog);
        // Picks whichever of "0000" and "1111" is not the issued code, so this try is always
        // wrong.
        enterCode(dialog, "0000".equals(BACKEND.smsCodes.get(PHONE)) ? "1111" : "0000");
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertFalse(UserData.isIikoCardAuthenticated(main));

        // The code the backend issued logs the guest in.
        enterCode(dialog, BACKEND.smsCodes.get(PHONE));
        pumpUntil(() -> UserData.isIikoCardAuthenticated(main));
        assertEquals("Anna", UserData.getIikoCardGuest(main).getName());
        // The card screen now greets the guest by the name the backend returned.
        assertTrue(texts(main.findViewById(R.id.container)).contains(main.getString(R.string.iiko_card_welcome_guest, "Anna")));
    }

    @Test
    public void withSmsVerificationOffThePhoneAloneLogsIn() throws Exception {
        // Edits the shared company seed in place. The finally block turns verification back on, so
        // later tests keep the SMS step.
        JsonObject settings = BACKEND.company("iiko").getAsJsonObject("iiko_settings");
        settings.addProperty("isSmsVerificationEnabled", false);
        try {
            MainActivity main = start();
            Dialog dialog = loginDialog(main);
            ((EditText) dialog.findViewById(R.id.iiko_card_login_input)).setText("+7 (916) 123-45-67");
            // With verification off, one press logs in: no code is issued and the dialog closes.
            dialog.findViewById(R.id.iiko_card_login_next).performClick();
            assertTrue(UserData.isIikoCardAuthenticated(main));
            assertFalse(dialog.isShowing());
            assertFalse(BACKEND.smsCodes.containsKey(PHONE));
            // The phone is stored as digits, without the formatting typed in.
            assertEquals(PHONE, UserData.getUserPhone(main));
        } finally {
            settings.addProperty("isSmsVerificationEnabled", true);
        }
    }

    @Test
    public void checkInByCodeShowsTheBillAndPaysItWithBonuses() throws Exception {
        MainActivity main = start();
        logIn(main);
        // service type 2: the phone's barcode and the code entry
        assertNotNull(((ImageView) main.findViewById(R.id.iiko_card_barcode)).getDrawable());
        EditText code = main.findViewById(R.id.iiko_card_code);
        // An unknown code. The toast shows it upper-cased and grouped as "ZZ99-9999".
        code.setText("zz999999");
        click(main, R.id.iiko_card_code_ok);
        pumpUntil(() -> "No open bill with code ZZ99-9999".equals(ShadowToast.getTextOfLatestToast()));

        // A code of an open bill opens the check-in fragment with that bill.
        code.setText("ab12cd34");
        click(main, R.id.iiko_card_code_ok);
        pumpUntil(() -> current(main) instanceof IikoCardCheckinFragment);
        View bill = current(main).getView();
        // 2 × 180 cappuccino, 30 syrup, 140 croissant = 530; 10 % off = 477; 5 % cashback = 23.85 points
        assertTrue(texts(bill).toString(), texts(bill).containsAll(java.util.Arrays.asList(
                "Cappuccino x2", "Syrup x1", "Croissant x1", "Happy hours", "- 53.00 ₽", "530 ₽", "477 ₽", "23.85", "Cashback")));
        ((TextView) bill.findViewById(R.id.iiko_card_checkin_payment_switch)).performClick();
        // The payment switch lists the ways to pay; this waits for the bonus row to appear.
        pumpUntil(() -> texts(bill).contains("Bonus points"));
        // The bonus row is the parent of its label, and its own switch applies the points.
        View bonusRow = (View) findText(bill, "Bonus points").getParent();
        bonusRow.findViewById(R.id.iiko_card_payment_switch).performClick();
        // The 477 total minus the applied points leaves 177, so 300 is paid with points.
        assertEquals("177 ₽", ((TextView) bill.findViewById(R.id.iiko_card_checkin_final_sum)).getText().toString());
        // Saving sends the payment choice to the backend.
        click(main, R.id.iiko_update_order_button);
        pumpUntil(() -> main.getString(R.string.iiko_card_checkin_saved).equals(ShadowToast.getTextOfLatestToast()));
        // After saving, the backend guest's first balance is 0 and the bill has 177 left, the part
        // not paid by points.
        assertEquals(0, guest().getAsJsonArray("balances").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);
        assertEquals(177, bills().get("iiko-order-1").get("left").getAsDouble(), 0);
    }

    @Test
    public void profileShowsTheBalancesKeepsTheBirthdayAndLogoutClearsTheGuest() throws Exception {
        MainActivity main = start();
        logIn(main);
        drawerItem(main, R.id.drawer_item_profile);
        // Waits for the profile fragment and its "Deposit" balance, so the guest's balances have
        // loaded.
        pumpUntil(() -> current(main) instanceof IikoUserProfileFragment && texts(main.findViewById(R.id.container)).contains("Deposit"));
        // The seed birthday and the bonus balance are shown.
        assertTrue(texts(main.findViewById(R.id.container)).containsAll(java.util.Arrays.asList("12.05.1990", "Bonus points")));
        // Finds the field by its text or by its hint.
        assertNotNull(findText(main.findViewById(R.id.container), "Car number"));

        click(main, R.id.iiko_user_birthday);
        pumpUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March and the birthday becomes "05.03.1991".
        picker.updateDate(1991, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The stored guest is checked away from the profile, and the profile is then opened again,
        // so the date must come from what was kept.
        drawerItem(main, R.id.drawer_item_iikocard);
        assertEquals("05.03.1991", UserData.getIikoCardGuest(main).getBirthday());
        drawerItem(main, R.id.drawer_item_profile);
        pumpUntil(() -> current(main) instanceof IikoUserProfileFragment);
        assertTrue(texts(main.findViewById(R.id.container)).contains("05.03.1991"));

        // Logout clears the guest and the phone and shows the authorize button again.
        shadowOf(main).clickMenuItem(R.id.iikocard_logout);
        assertFalse(UserData.isIikoCardAuthenticated(main));
        assertNull(UserData.getIikoCardGuest(main));
        assertEquals("", UserData.getUserPhone(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_authorize).getVisibility());
    }

    @Test
    public void promosOfTheSettingsAreListed() throws Exception {
        MainActivity main = start();
        drawerItem(main, R.id.drawer_item_iiko_promos);
        pumpUntil(() -> current(main) instanceof PromosFragment && texts(main.findViewById(R.id.container)).contains("Burger club"));
        assertTrue(texts(main.findViewById(R.id.container)).contains("Every fifth burger is on us."));
    }

    @Test
    public void aCompanyWhoseCardModuleIsOffStartsWithItsMenu() throws Exception {
        // A namespace whose card module is off; @After sets the namespace back.
        BACKEND.defaultNamespace = "iikooff";
        // Only calls made after this count is taken are checked.
        int before = BACKEND.calls.size();
        startAndAccept();
        MainActivity main = launch(nextStarted());
        // The menu of that company loads instead of the card screen.
        pumpUntil(() -> texts(main.getWindow().getDecorView()).contains("Coffee"));
        assertFalse(BACKEND.calls.subList(before, BACKEND.calls.size()).contains("GET /api/iiko_card/settings"));
    }

    private static MainActivity start() throws Exception {
        startAndAccept();
        MainActivity main = launch(nextStarted());
        // Waits until the card fragment fills the container, since it appears only after the
        // settings answer.
        pumpUntil(() -> current(main) instanceof IikoCardFragment);
        return main;
    }

    /** Logs in from the card screen with the seed guest's phone and the SMS code the backend issued. */
    private static void logIn(MainActivity main) {
        Dialog dialog = loginDialog(main);
        enterPhone(dialog);
        enterCode(dialog, BACKEND.smsCodes.get(PHONE));
        pumpUntil(() -> UserData.isIikoCardAuthenticated(main));
    }

    private static Dialog loginDialog(MainActivity main) {
        click(main, R.id.button_authorize);
        // Waits for a dialog that is showing, not merely created.
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void enterPhone(Dialog dialog) {
        EditText input = dialog.findViewById(R.id.iiko_card_login_input);
        input.requestFocus();
        input.setText("+7 (916) 123-45-67");
        dialog.findViewById(R.id.iiko_card_login_next).performClick();
        // Waits until the backend has issued a code for the phone and the input's hint has become
        // "****", the code step.
        pumpUntil(() -> BACKEND.smsCodes.containsKey(PHONE) && input.getHint().toString().equals("****"));
    }

    private static void enterCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.iiko_card_login_input)).setText(code);
        // Counts the calls first, so only a confirmation sent by this press is matched, not one
        // from an earlier try.
        int before = BACKEND.calls.size();
        dialog.findViewById(R.id.iiko_card_login_next).performClick();
        pumpUntil(() -> BACKEND.calls.subList(before, BACKEND.calls.size()).contains("POST /api/iiko_card/phone_confirmation"));
        // Waits for the answer, so its toast and the stored guest are in place when the caller
        // checks them.
        awaitAnswers();
    }

    private static Fragment current(FragmentActivity activity) {
        // The fragment currently in the container, or null if none is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The text view that shows this text, or has it as its hint. */
    private static TextView findText(View root, String text) {
        // Searches depth-first and returns the first view whose text or hint equals the text, or
        // null when none does.
        if (root instanceof TextView && (((TextView) root).getText().toString().equals(text)
                || text.equals(String.valueOf(((TextView) root).getHint())))) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static JsonObject guest() {
        // Reads the backend's own record for the seed phone, so a test sees what was saved rather
        // than what the app shows.
        return ((Map<String, JsonObject>) BACKEND.state.get("iiko_guests")).get(PHONE);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JsonObject> bills() {
        // The backend's open bills, keyed by order id.
        return (Map<String, JsonObject>) BACKEND.state.get("iiko_bills");
    }
}
