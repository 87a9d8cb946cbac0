/*
 * Tests the start flow against the shared BACKEND. Accepting the agreement leads to MainActivity
 * with the seed menu and drawer, and an eight-digit appearance colour survives into the cached
 * config. Declining loads nothing and brings the gate back on the next start. An unreachable
 * backend gives a retry dialog that resumes the start once the backend is up. Tests that change
 * backend state undo the change in finally, because BACKEND outlives each test.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;

import android.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.PrivacyPolicyActivity;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {
    @Test
    public void startReachesMainActivityWithTheSeedMenuAndDrawer() throws Exception {
        // startAndAccept runs the splash and presses accept, so the next started intent is
        // whatever the start leads to.
        startAndAccept();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity activity = launch(main);
        // The menu loads asynchronously, so the test waits for the last seed category before
        // checking all three.
        pumpUntil(() -> texts(activity.getWindow().getDecorView()).contains("Pastry"));
        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("Coffee", "Tea", "Pastry")));

        List<String> drawer = new ArrayList<>();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Only visible items are collected, because hidden drawer entries still sit in the menu.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) drawer.add(menu.getItem(i).getTitle().toString());
        // two venues, promo codes active, no modules: menu, venues, history and promo codes are offered
        assertTrue(drawer.toString(), drawer.containsAll(Arrays.asList(
                activity.getString(R.string.menuTitle), activity.getString(R.string.coffeeShops),
                activity.getString(R.string.history), activity.getString(R.string.promocode))));
        assertFalse(drawer.contains(activity.getString(R.string.subscription)));
        // the registration reached the backend, which keeps the client it made
        String clientId = UserData.getClientID(activity);
        // The client ID the app stored must be a key of the backend's client map, which ties the
        // app's saved state to the server side.
        assertTrue(BACKEND.clients.containsKey(clientId));
    }

    @Test
    public void anAppearanceColourWithAlphaIsKeptWithIt() throws Exception {
        // Edits the seed JSON of company "picasso" in place, so the next config response carries
        // the changed colour.
        com.google.gson.JsonObject color = BACKEND.company("picasso").getAsJsonObject("config").getAsJsonObject("appearance")
                .getAsJsonObject("android").getAsJsonObject("color");
        // An eight-digit value, so the app has to keep the leading alpha pair rather than read
        // only six digits.
        color.addProperty("base_color", "806D4C41");
        try {
            startAndAccept();
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            // The cached colour is the backend value with "#" in front and all eight digits kept:
            // "806D4C41" becomes "#806D4C41".
            assertEquals("#806D4C41", AppConfigData.Colors.getBaseColor(RuntimeEnvironment.getApplication()));
            assertTrue(Helper.hasColors(RuntimeEnvironment.getApplication()));
        } finally {
            // Restores the seed value so later tests see the usual colour, even when an assertion
            // above failed.
            color.addProperty("base_color", "FF6D4C41");
        }
    }

    @Test
    public void nothingLoadsUntilTheAgreementIsAccepted() throws Exception {
        // Call count before the start; declining must not add to it.
        int before = BACKEND.calls.size();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent gate = nextStarted();
        assertEquals(PrivacyPolicyActivity.class.getName(), gate.getComponent().getClassName());
        Activity policy = launch(gate);
        click(policy, R.id.buttonDecline);
        assertTrue(policy.isFinishing());
        assertFalse(UserData.getLicenseAgreementAccepted(RuntimeEnvironment.getApplication()));
        // Equal counts prove that neither the splash nor the decline sent any request.
        assertEquals(before, BACKEND.calls.size());

        // Because the decline saved no acceptance, a fresh start must stop at the policy gate
        // again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unreachableBackendOffersRetryAndTheStartGoesOnOnceItAnswers() throws Exception {
        // With the backend stopped, the requests the start makes after accepting fail.
        BACKEND.stop();
        try {
            startAndAccept();
            // Waits for the error dialog the failed start shows.
            pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarted in finally so the retry below finds the backend up, and so later tests do
            // too if the wait fails.
            BACKEND.start();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The retry action is the dialog's negative button; the next line checks it by its label.
        Button retry = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tryAgain), retry.getText().toString());
        // With the backend answering again, the retry resumes the start and opens MainActivity.
        retry.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
