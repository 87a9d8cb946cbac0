package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.jalrafen.coffee_automatization.activity.ChooseVenueActivity;
import com.jalrafen.coffee_automatization.activity.CityChooseActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.ProxyActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.geofence.GeofenceHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellTest extends AppTestBase {
    @After
    public void backToTheBaseCompany() {
        BACKEND.defaultNamespace = "picasso";
    }

    @Test
    public void aChosenCityGoesOnWithItsOnlyCompany() throws Exception {
        BACKEND.defaultNamespace = "cities";
        chooseCity("Moscow");
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the companies were asked for the chosen city (City-Id 1): its one company was taken
        assertEquals("msk", ProxyData.getSelectedCompany(RuntimeEnvironment.getApplication()));
        // settings offer to change the city
        Activity main = launch(next);
        pumpUntil(() -> shown(main).contains("Pastry"));
        drawerItem(main, R.id.drawer_item_settings);
        click(main, main.getString(R.string.settings_change_city));
        assertEquals(CityChooseActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void referenceOpensTheDocsAndAboutCompany() throws Exception {
        startAndAccept();
        Activity main = launch(nextStarted());
        pumpUntil(() -> shown(main).contains("Pastry"));
        drawerItem(main, R.id.drawer_item_reference);
        click(main, main.getString(R.string.paymentRules));
        View page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals(BACKEND.baseUrl() + "/docs/payment_rules.html", shadowOf((android.webkit.WebView) page).getLastLoadedUrl());

        click(main, main.getString(R.string.about_company));
        Activity about = launch(nextStarted());
        assertTrue(shown(about).contains("Coffee and pastries from our own roastery."));
    }

    @Test
    public void theDrawersVenuesOpenAVenuesDetailsAndTheMap() throws Exception {
        startAndAccept();
        Activity main = launch(nextStarted());
        pumpUntil(() -> shown(main).contains("Pastry"));
        drawerItem(main, R.id.drawer_item_venues);
        pumpUntil(() -> shown(main).contains("Picasso at the Park"));
        click(main, "Picasso at the Park");
        Activity details = launch(nextStarted());
        assertEquals(com.jalrafen.coffee_automatization.activity.VenueInformationActivity.class, details.getClass());
        assertTrue(shown(details).contains("Krymsky Val 9"));
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_map));
        assertEquals(com.jalrafen.coffee_automatization.activity.AllVenuesActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineStartShowsTheCachedMenuAndOffersARestartOnceOnline() throws Exception {
        startAndAccept();
        nextStarted();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        org.robolectric.Robolectric.buildActivity(com.jalrafen.coffee_automatization.activity.SplashActivity.class).setup();
        Activity main = launch(nextStarted());
        pumpUntil(() -> shown(main).contains("Pastry"));
        assertTrue(shown(main).contains("Просмотр меню в режиме оффлайн"));
        assertFalse(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.drawer_item_history).isVisible());
        // the company has no module 27: no loyalty card offline either
        assertFalse(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.drawer_item_elephant_loyalty).isVisible());

        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        android.app.Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(texts(restart.getWindow().getDecorView()).contains(main.getString(R.string.restart_app)));
        restart.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(com.jakewharton.processphoenix.ProcessPhoenix.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theLocationAskedForThenTheVenuesSortedByDistance() throws Exception {
        android.location.Location park = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        park.setLatitude(55.7291);
        park.setLongitude(37.6012);
        park.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, park);
        startAndAccept();
        Activity main = launch(nextStarted());
        pumpUntil(() -> shown(main).contains("Pastry"));
        String fine = android.Manifest.permission.ACCESS_FINE_LOCATION;
        assertEquals(fine, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("v1", LoadedData.getVenues(main).get(0).getId());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        main.onRequestPermissionsResult(16, new String[]{fine}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        pumpUntil(() -> "v2".equals(LoadedData.getVenues(main).get(0).getId()));
    }

    @Test
    public void geofencesAddedWithModule5AndRemovedWithout() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        BACKEND.defaultNamespace = "geo";
        startAndAccept();
        launch(nextStarted());
        assertTrue(UserData.isGeofenceAdded(RuntimeEnvironment.getApplication()));
        // location turned off: the error the geofencing service sends is no entry
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GeofenceHelper.ACTION_GEOFENCE_TRANSITION).setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(com.google.android.gms.location.GeofencingEvent.EXTRA_ERROR_CODE, 1000));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        awaitAnswers();
        assertFalse(BACKEND.state.containsKey("geo_pushes"));
        // near a venue twice: the geo push is asked for once
        for (int i = 0; i < 2; i++) RuntimeEnvironment.getApplication().sendBroadcast(new Intent(GeofenceHelper.ACTION_GEOFENCE_TRANSITION).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        awaitAnswers();
        assertEquals(List.of(UserData.getClientID(RuntimeEnvironment.getApplication())), BACKEND.state.get("geo_pushes"));

        BACKEND.defaultNamespace = "picasso";
        org.robolectric.Robolectric.buildActivity(com.jalrafen.coffee_automatization.activity.SplashActivity.class).setup();
        launch(nextStarted());
        assertFalse(UserData.isGeofenceAdded(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void companiesOfTheCityFilteredByTagAndTheChosenOneLoaded() throws Exception {
        BACKEND.defaultNamespace = "cities";
        chooseCity("Kazan");
        Intent proxy = nextStarted();
        assertEquals(ProxyActivity.class.getName(), proxy.getComponent().getClassName());
        Activity companies = launch(proxy);
        pumpUntil(() -> shown(companies).contains("South Coffee"));
        assertTrue(shown(companies).contains("North Coffee"));
        assertFalse(shown(companies).contains("Moscow Coffee"));

        shadowOf(companies).clickMenuItem(1);
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        find(tags.getWindow().getDecorView(), "vegan").performClick();
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> !shown(companies).contains("North Coffee") && shown(companies).contains("South Coffee"));

        click(companies, "South Coffee");
        launch(nextStarted());
        Activity main = launch(nextStarted());
        pumpUntil(() -> shown(main).contains("Southern brews"));
        // the drawer's change company opens the choice again
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.drawer_item_change_company, 0);
        assertEquals(ProxyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aWrongAccessCodeIsAskedAgainAndTheRightOneLetsTheStartGoOn() throws Exception {
        BACKEND.defaultNamespace = "code";
        startAndAccept();
        enterCode("let-me-in");
        enterCode("Open-Sesame");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(3, java.util.Collections.frequency(BACKEND.calls, "POST /api/validate_auth_code"));
    }

    @Test
    public void aVenueChosenAtStartThenAnotherFromTheDrawer() throws Exception {
        BACKEND.defaultNamespace = "venue";
        startAndAccept();
        Intent next = nextStarted();
        assertEquals(ChooseVenueActivity.class.getName(), next.getComponent().getClassName());
        Activity choice = launch(next);
        click(choice, "Picasso at the Park");
        assertEquals("v2", UserData.getShopId(choice));
        Activity main = launch(nextStarted());
        pumpUntil(() -> shown(main).contains("Pastry"));

        drawerItem(main, R.id.drawer_item_change_venue);
        android.app.Dialog venues = venueDialog(main);
        android.widget.ListView list = venues.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        pumpUntil(() -> !venues.isShowing());
        assertEquals("v1", UserData.getShopId(main));
        assertEquals("Picasso on Arbat", UserData.getVenueTitle(main));

        // the map's choice comes back to the screen that asked
        drawerItem(main, R.id.drawer_item_change_venue);
        ((android.app.AlertDialog) venueDialog(main)).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked;
        do asked = shadowOf(main).getNextStartedActivityForResult(); while (asked.intent.getComponent() == null
                || !asked.intent.getComponent().getClassName().endsWith("AllVenuesActivity"));
        Activity map = launch(asked.intent);
        pumpUntil(() -> find(map.getWindow().getDecorView(), "1") != null);
        click(map, "1");
        click(map, R.id.chooseVenue);
        shadowOf(main).receiveResult(asked.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("v2", UserData.getShopId(main));
    }

    @Test
    public void aVenueChosenFromTheDrawerAsTheScreenTurnsOffIsKept() throws Exception {
        BACKEND.defaultNamespace = "venue";
        startAndAccept();
        click(launch(nextStarted()), "Picasso at the Park");
        org.robolectric.android.controller.ActivityController<MainActivity> controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        MainActivity main = controller.get();
        pumpUntil(() -> shown(main).contains("Pastry"));
        openDrawerItem(main, R.id.drawer_item_settings, com.jalrafen.coffee_automatization.fragment.SettingsFragment.class);
        drawerItem(main, R.id.drawer_item_change_venue);
        android.widget.ListView list = venueDialog(main).findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        controller.pause().stop();
        awaitAnswers();
        controller.start().resume();
        pumpUntil(() -> shown(main).contains("Pastry"));
        assertEquals("v1", UserData.getShopId(main));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("choose-venue-dialog-fragment-tag") == null);
    }

    private static android.app.Dialog venueDialog(Activity main) {
        androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager();
        pumpUntil(() -> fm.findFragmentByTag("choose-venue-dialog-fragment-tag") != null
                && ((androidx.fragment.app.DialogFragment) fm.findFragmentByTag("choose-venue-dialog-fragment-tag")).getDialog().isShowing());
        return ((androidx.fragment.app.DialogFragment) fm.findFragmentByTag("choose-venue-dialog-fragment-tag")).getDialog();
    }

    /** The access code dialog is showing: the user types a code and presses OK. */
    private static void enterCode(String code) {
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.view_auth_code)).setText(code);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowDialog.reset();
    }

    private static void chooseCity(String city) throws Exception {
        startAndAccept();
        Intent next = nextStarted();
        assertEquals(CityChooseActivity.class.getName(), next.getComponent().getClassName());
        Activity cities = launch(next);
        pumpUntil(() -> shown(cities).contains(city));
        click(cities, city);
        launch(nextStarted());
    }

    static java.util.List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Presses the row that shows the text, as a user taps it. */
    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.isClickable() && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        } else v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
