package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.jalrafen.coffee_automatization.activity.CityChooseActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.ProxyActivity;
import com.jalrafen.coffee_automatization.cache.ProxyData;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // the companies were asked for the chosen city (City-Id 1): its one company was taken
        assertEquals("msk", ProxyData.getSelectedCompany(RuntimeEnvironment.getApplication()));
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
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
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
