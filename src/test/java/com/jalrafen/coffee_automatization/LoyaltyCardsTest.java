/*
 * Drives the loyalty screens of MainActivity under Robolectric against BACKEND: the platius SMS
 * login, promo activation and logout, the white-label pin-code flow, the Elephant card code with
 * its re-read after a stop and restart, and the refusal of short input. The tests check what the
 * app sent by reading BACKEND.state, a map keyed by client ID for platius and by phone for
 * Elephant. They take the SMS codes the app asked for from BACKEND.smsCodes. Tests that switch
 * BACKEND.defaultNamespace rely on the @After method to set it back.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.PinCodeActivity;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.ElephantLoyaltyFragment;
import com.jalrafen.coffee_automatization.fragment.PlatiusFragment;
import com.jalrafen.coffee_automatization.fragment.PlatiusWhiteLabelFragment;
import com.jalrafen.coffee_automatization.view.BarcoderView;
import com.jalrafen.coffee_automatization.view.CoderView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.jalrafen.coffee_automatization.ProfileTest.clickText;
import static com.jalrafen.coffee_automatization.ProfileTest.find;
import static com.jalrafen.coffee_automatization.ProfileTest.startLoyaltyCompany;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoyaltyCardsTest extends AppTestBase {
    /**
     * Eleven digits. It is the key the app's requests leave in BACKEND.smsCodes and in the
     * Elephant map, which the shorter "7916" of the last test never reaches.
     */
    private static final String PHONE = "79161234567";

    /**
     * JUnit runs this even after a failed test, so a switch to "loyalty" never carries over into
     * the next test.
     */
    @After
    public void backToTheBaseCompany() {
        BACKEND.defaultNamespace = "picasso";
    }

    @SuppressWarnings("unchecked")
    private static JsonObject platius(Activity a) {
        // Looks up the platius record that BACKEND keeps for this device's client ID. The cast is
        // unchecked because BACKEND.state is read as plain objects. It yields null when the client
        // has no record yet, so callers that chain .get on it need a login first.
        return ((Map<String, JsonObject>) BACKEND.state.get("platius")).get(UserData.getClientID(a));
    }

    private static boolean shown(Activity a, int id) {
        // Reads only this view's own flag, not its parents'. It throws if the id is not in the
        // current layout, which is why callers wait for the panel first.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The login panel: phone, SMS code from the backend; returns the main panel's barcode. */
    private static void platiusLogin(MainActivity main, boolean rightCode) {
        // The platius screen may still be loading when it opens, so the phone is typed only once
        // the login panel is up.
        pumpUntil(() -> shown(main, R.id.login));
        ((EditText) main.findViewById(R.id.inputPhone)).setText(PHONE);
        click(main, R.id.buttonLogin);
        // The SMS panel shows after the app's request, so the code is read from BACKEND.smsCodes
        // only after that.
        pumpUntil(() -> shown(main, R.id.check_sms));
        int code = Integer.parseInt(BACKEND.smsCodes.get(PHONE));
        ((EditText) main.findViewById(R.id.inputSmsPinCode)).setText(String.format("%04d", rightCode ? code : (code + 1) % 10000));
        click(main, R.id.buttonSMSLogin);
    }

    @Test
    public void platiusLogsInBySmsShowsTheBarcodeActivatesAPromoAndLogsOut() throws Exception {
        MainActivity main = startLoyaltyCompany();
        // the item stays hidden in the drawer (its XML default, which no code changes); its handler opens the screen
        openDrawerItem(main, R.id.drawer_item_platius, PlatiusFragment.class);
        platiusLogin(main, true);
        pumpUntil(() -> shown(main, R.id.main));
        // The barcode on the main panel must carry the payment code that BACKEND stored for this
        // client.
        assertEquals(platius(main).get("payment_code").getAsString(), ((BarcoderView) main.findViewById(R.id.barcoder)).getCode());

        CoderView coder = main.findViewById(R.id.coder);
        // A code with "#" between the digit groups is the accepted form, and BACKEND records it
        // under "promo_" followed by the code.
        coder.getmInputeCode().setText("1234#5678");
        coder.activateButton.performClick();
        pumpUntil(() -> find(main.getWindow().getDecorView(), "Promo code activated") != null);
        assertTrue(platius(main).has("promo_1234#5678"));

        click(main, R.id.exit_label);
        pumpUntil(() -> shown(main, R.id.login));
        // Logout has to reach BACKEND, which turns this client's authorized flag to false.
        assertTrue(!platius(main).get("authorized").getAsBoolean());
    }

    /** A wrong SMS code leaves the login panel; a malformed promo code is refused before sending. */
    @Test
    public void platiusRefusesAWrongCodeAndAMalformedPromo() throws Exception {
        MainActivity main = startLoyaltyCompany();
        openDrawerItem(main, R.id.drawer_item_platius, PlatiusFragment.class);
        platiusLogin(main, false);
        // After a wrong code the app returns to the phone panel, so a second login starts from
        // there and succeeds with the right code.
        pumpUntil(() -> shown(main, R.id.login));
        platiusLogin(main, true);
        pumpUntil(() -> shown(main, R.id.main));

        CoderView coder = main.findViewById(R.id.coder);
        // The hyphen makes this code invalid.
        coder.getmInputeCode().setText("1234-5678");
        coder.activateButton.performClick();
        pumpUntil(() -> find(main.getWindow().getDecorView(), main.getString(R.string.str_not_valid_promocode)) != null);
        // No "promo_" key means the refused code never reached BACKEND.
        assertEquals(0, platius(main).keySet().stream().filter(k -> k.startsWith("promo_")).count());
    }

    @Test
    public void platiusWhiteLabelShowsThePaymentCodeAfterThePinCode() throws Exception {
        MainActivity main = startLoyaltyCompany();
        // A name and a full eleven-digit phone are set, so authorize goes to the pin screen. With
        // the short phone of the last test it opens the profile dialog instead.
        UserData.setUserName(main, "Ann");
        UserData.setUserPhone(main, PHONE);
        PlatiusWhiteLabelFragment screen = openDrawerItem(main, R.id.drawer_item_platius_white_label, PlatiusWhiteLabelFragment.class);
        pumpUntil(() -> find(main.getWindow().getDecorView(), main.getString(R.string.authorize)) != null);
        clickText(main, main.getString(R.string.authorize));

        Intent pinIntent = nextStarted();
        if (pinIntent.getComponent() == null) pinIntent = nextStarted(); // past the main screen's permission request
        assertEquals(PinCodeActivity.class.getName(), pinIntent.getComponent().getClassName());
        PinCodeActivity pin = launch(pinIntent);
        ((EditText) pin.findViewById(R.id.pin_code_edit_text)).setText(BACKEND.smsCodes.get(PHONE));
        click(pin, R.id.pin_code_button);
        assertTrue(pin.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller by itself.
        // This hands the pin screen's result code and intent to MainActivity as its activity
        // result.
        shadowOf(main).receiveResult(pinIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        // Waits first for BACKEND to hold a payment code, then for the screen to show that same
        // code.
        pumpUntil(() -> platius(main).has("payment_code"));
        String code = platius(main).get("payment_code").getAsString();
        pumpUntil(() -> code.equals(((TextView) main.findViewById(R.id.code_text)).getText().toString()));
        // The app also keeps the code and an expiry of "300" under module 15 in ModulesData.
        assertEquals(code, ModulesData.getModuleInfo(15, "text_code", "text_code", main));
        assertEquals("300", ModulesData.getModuleInfo(15, "expire_time", "expire_time", main));
    }

    @Test
    public void elephantCardIsKeptDrawnAndReadBackOnReturn() throws Exception {
        // The "loyalty" company has the Elephant item. MainActivity is built through a kept
        // controller so the test can drive its lifecycle later.
        BACKEND.defaultNamespace = "loyalty";
        startAndAccept();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        MainActivity main = controller.get();
        UserData.setUserPhone(main, PHONE);
        openDrawerItem(main, R.id.drawer_item_elephant_loyalty, ElephantLoyaltyFragment.class);

        ((EditText) main.findViewById(R.id.elephant_barcode_digits_edit)).setText("4600000123456");
        click(main, R.id.elephant_submit_code_button);
        pumpUntil(() -> shown(main, R.id.elephant_barcode_image));
        // BACKEND stores the card under the user's phone.
        assertEquals("4600000123456", ((Map<?, ?>) BACKEND.state.get("elephant")).get(PHONE));
        assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.elephant_barcode_image)).getDrawable()).getBitmap());

        // module 20: the social network icon opens its link in a browser; back in the app the card is read back
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.example/loyalty"));
        // The ResolveInfo lets the shadow package manager resolve the view intent to an activity.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(view, browser);
        ((LinearLayout) main.findViewById(R.id.social_networks_container)).getChildAt(0).performClick();
        // The first child of the social networks container starts a view intent carrying the
        // link's URI.
        assertEquals(view.getData(), nextStarted().getData());
        ((TextView) main.findViewById(R.id.elephant_barcode_digits)).setText("");
        // Only calls made after this count, so the GET must come from the return to the screen and
        // not from the first load.
        int before = BACKEND.calls.size();
        controller.pause().stop().restart().start().resume();
        pumpUntil(() -> "4600000123456".equals(((TextView) main.findViewById(R.id.elephant_barcode_digits)).getText().toString()));
        assertTrue(BACKEND.calls.subList(before, BACKEND.calls.size()).contains("GET /api/promo/elephant"));
    }

    /** The white label asks a short phone for the profile first; Elephant refuses a code of the wrong length. */
    @Test
    public void shortPhoneAndShortCardCodeAreRefused() throws Exception {
        // The four-digit phone is too short, so authorize asks for the profile with the needPhone
        // message and no SMS request is made.
        MainActivity main = startLoyaltyCompany();
        UserData.setUserName(main, "Ann");
        UserData.setUserPhone(main, "7916");
        openDrawerItem(main, R.id.drawer_item_platius_white_label, PlatiusWhiteLabelFragment.class);
        pumpUntil(() -> find(main.getWindow().getDecorView(), main.getString(R.string.authorize)) != null);
        clickText(main, main.getString(R.string.authorize));
        pumpUntil(() -> find(main.getWindow().getDecorView(), main.getString(R.string.needPhone)) != null);
        assertTrue(ProfileTest.dialog(main, "UserInfoDialogFragment").isShowing());
        assertTrue(!BACKEND.smsCodes.containsKey("7916"));

        // The full phone is set before Elephant, so the refusal below comes only from the
        // twelve-digit card code.
        UserData.setUserPhone(main, PHONE);
        ProfileTest.dialog(main, "UserInfoDialogFragment").dismiss();
        openDrawerItem(main, R.id.drawer_item_elephant_loyalty, ElephantLoyaltyFragment.class);
        ((EditText) main.findViewById(R.id.elephant_barcode_digits_edit)).setText("460000012345");
        click(main, R.id.elephant_submit_code_button);
        assertEquals(main.getString(R.string.elephantCardCodeError), ShadowToast.getTextOfLatestToast());
        // The refused code is never stored for PHONE.
        assertTrue(!((Map<?, ?>) BACKEND.state.get("elephant")).containsKey(PHONE));
    }
}
