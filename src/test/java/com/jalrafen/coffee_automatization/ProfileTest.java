/*
 * Robolectric tests of the loyalty company's profile, registration, SMS phone check and error
 * reports, run against the shared BACKEND. startLoyaltyCompany switches BACKEND to the "loyalty"
 * namespace and starts the app, and the @After method sets it back to "picasso". dialog, edits,
 * find and clickText locate dialogs, fields and labelled views in the live view tree, and
 * fillProfile and send use them to act as the user would. Report and SMS tests compare BACKEND
 * state and the latest toast from before and after each step.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.PlatiusWhiteLabelFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.ReportDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {
    /** The company with modules 4 (extra profile field), 15, 20, 21 (SMS check) and 27: company-loyalty.json. */
    static MainActivity startLoyaltyCompany() throws Exception {
        // The namespace is set before the app starts, so every request at start goes to the
        // loyalty company's data.
        BACKEND.defaultNamespace = "loyalty";
        startAndAccept();
        MainActivity main = launch(nextStarted());
        // The start counts as done once the menu shows the category "Pastry".
        pumpUntil(() -> texts(main.getWindow().getDecorView()).contains("Pastry"));
        return main;
    }

    @After
    public void backToTheBaseCompany() {
        // Runs after each test, so a failure inside a loyalty test still leaves the base company
        // for the next one.
        BACKEND.defaultNamespace = "picasso";
    }

    static Dialog dialog(MainActivity main, String tag) {
        // Both the fragment and its dialog have to exist, because a fragment can be attached
        // before its dialog is created.
        pumpUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Collects the EditTexts depth-first in child order, which is the order fillProfile depends
     * on.
     */
    static List<EditText> edits(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Fills the profile dialog (name, phone, e-mail, the module-4 field) and presses OK. */
    static void fillProfile(MainActivity main, String name, String phone) {
        Dialog profile = dialog(main, "UserInfoDialogFragment");
        List<EditText> fields = edits(profile.getWindow().getDecorView(), new ArrayList<>());
        // The fields are filled by position: name, phone, e-mail and then the module-4 field.
        fields.get(0).setText(name);
        fields.get(1).setText(phone);
        fields.get(2).setText("ann@example.com");
        fields.get(3).setText("A123BC");
        ((androidx.appcompat.app.AlertDialog) profile).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the OK button before the caller checks what follows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickText(Activity activity, String text) {
        // Takes the first view found depth-first whose text equals the label, ignoring case.
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, v);
        v.performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        // Returns null when nothing matches, which clickText turns into a failed assertion.
        return null;
    }

    @Test
    public void startRegistersTheClientAndStoresWhatTheBackendAnswers() throws Exception {
        MainActivity main = startLoyaltyCompany();
        String id = UserData.getClientID(main);
        JsonObject client = BACKEND.clients.get(id);
        assertEquals("a1b2c3d4e5f60718", client.get("android_id").getAsString());
        // The test waits until the app has marked its data as sent before reading gifts and
        // balance.
        pumpUntil(() -> UserData.getDataSend(main));
        assertEquals(1, LoadedData.getGifts(main).size());
        assertEquals(0.0, UserData.getWalletBalance(main), 0.0);
    }

    /** Platius white label without a profile: profile dialog, saved on the backend, then the phone confirmed by SMS. */
    @Test
    public void profileEditedAndPhoneConfirmedBySms() throws Exception {
        MainActivity main = startLoyaltyCompany();
        openDrawerItem(main, R.id.drawer_item_platius_white_label, PlatiusWhiteLabelFragment.class);
        // The authorize label appears only after the fragment loads, so the test waits for it
        // before clicking.
        pumpUntil(() -> find(main.getWindow().getDecorView(), main.getString(R.string.authorize)) != null);
        clickText(main, main.getString(R.string.authorize));
        fillProfile(main, "Ann", "79161234567");

        String id = UserData.getClientID(main);
        // The client record gets client_name once the profile save reaches the backend.
        pumpUntil(() -> BACKEND.clients.get(id).has("client_name"));
        JsonObject client = BACKEND.clients.get(id);
        assertEquals("Ann", client.get("client_name").getAsString());
        assertEquals("79161234567", client.get("client_phone").getAsString());
        assertEquals("ann@example.com", client.get("client_email").getAsString());
        // The module-4 value is looked for inside the groups string, and the failure message shows
        // that string.
        assertTrue(client.get("groups").getAsString(), client.get("groups").getAsString().contains("A123BC"));

        ((androidx.appcompat.app.AlertDialog) dialog(main, "AskToConfirmDialogFragment")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Dialog sms = dialog(main, "CheckSMSDialogFragment");
        // The backend stores the SMS code by phone, and the test reads it from there to type it.
        pumpUntil(() -> BACKEND.smsCodes.containsKey("79161234567"));
        ((EditText) sms.findViewById(R.id.code)).setText(BACKEND.smsCodes.get("79161234567"));
        pumpUntil(() -> UserData.getPhoneConfirmed(main));
        // The confirmed phone leaves the backend's token for this client in UserData.
        assertEquals(BACKEND.clients.get(id).get("token").getAsString(), UserData.getToken(main));
        assertEquals("Phone confirmed", ShadowToast.getTextOfLatestToast());
    }

    static ReportDialogFragment showReport(MainActivity main) {
        // Nothing in the app shows the report dialog: it is shown here on the main screen.
        ReportDialogFragment report = ReportDialogFragment.instance();
        // Idling after show() runs the fragment transaction, so getDialog() returns the dialog in
        // send.
        report.show(main.getSupportFragmentManager(), ReportDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return report;
    }

    static void send(ReportDialogFragment report, String message) {
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) report.getDialog();
        ((EditText) d.findViewById(R.id.dialog_report_message)).setText(message);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void errorReportReachesTheBackend() throws Exception {
        MainActivity main = startLoyaltyCompany();
        UserData.setUserName(main, "Ann");
        UserData.setUserPhone(main, "79161234567");
        send(showReport(main), "The menu does not load");
        pumpUntil(() -> main.getString(R.string.thank_you).equals(ShadowToast.getTextOfLatestToast()));
        // The backend keeps the reports in order, and the last one is the report just sent.
        JsonArray reports = (JsonArray) BACKEND.state.get("error_reports");
        JsonObject last = reports.get(reports.size() - 1).getAsJsonObject();
        assertEquals("The menu does not load", last.get("message").getAsString());
        assertEquals(UserData.getClientID(main), last.get("client_id").getAsString());
    }

    /** Without a name the report asks for the profile; an empty message is refused; neither reaches the backend. */
    @Test
    public void reportNeedsAProfileAndAMessage() throws Exception {
        MainActivity main = startLoyaltyCompany();
        // A missing error_reports list counts as zero, so the count taken after can be compared
        // either way.
        int before = BACKEND.state.containsKey("error_reports") ? ((JsonArray) BACKEND.state.get("error_reports")).size() : 0;
        send(showReport(main), "Hello");
        // With no profile, the report is refused and the profile dialog opens.
        assertEquals(main.getString(R.string.please_fill_profile), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog(main, "UserInfoDialogFragment").isShowing());

        UserData.setUserName(main, "Ann");
        UserData.setUserPhone(main, "79161234567");
        send(showReport(main), "");
        assertEquals(main.getString(R.string.empty_report), ShadowToast.getTextOfLatestToast());
        // The count is the same as before: neither refused report was stored.
        assertEquals(before, BACKEND.state.containsKey("error_reports") ? ((JsonArray) BACKEND.state.get("error_reports")).size() : 0);
    }

    /** A wrong code: the backend's description is shown, the phone stays unconfirmed and a new SMS is asked for. */
    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        MainActivity main = startLoyaltyCompany();
        // With no profile saved yet, sending a report opens the profile dialog that fillProfile
        // then fills in.
        send(showReport(main), "Hello");
        fillProfile(main, "Ann", "79161234567");
        ((androidx.appcompat.app.AlertDialog) dialog(main, "AskToConfirmDialogFragment")).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Dialog sms = dialog(main, "CheckSMSDialogFragment");
        pumpUntil(() -> BACKEND.smsCodes.containsKey("79161234567"));
        int issued = Integer.parseInt(BACKEND.smsCodes.get("79161234567"));
        long asked = BACKEND.calls.stream().filter("POST /api/client/phone_verification"::equals).count();
        ((EditText) sms.findViewById(R.id.code)).setText(String.format("%04d", (issued + 1) % 10000));
        pumpUntil(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserData.getPhoneConfirmed(main));
        // A refused code leaves the token empty.
        assertEquals("", UserData.getToken(main));
        // After the wrong code the app asks the backend for a new SMS, which is one more
        // verification call than before.
        pumpUntil(() -> BACKEND.calls.stream().filter("POST /api/client/phone_verification"::equals).count() == asked + 1);
    }
}
