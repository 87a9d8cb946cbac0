package com.jalrafen.coffee_automatization;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.NewsAndPromosSlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.PromoCodeFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.NewsDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromoTest extends AppTestBase {
    @After
    public void backToTheBaseCompany() {
        BACKEND.defaultNamespace = "picasso";
    }

    /** Starts the app for a company (company-NAMESPACE.json, or the seed's "picasso") and waits for the menu. */
    static MainActivity start(String namespace) throws Exception {
        BACKEND.defaultNamespace = namespace;
        startAndAccept();
        MainActivity main = launch(nextStarted());
        pumpUntil(() -> texts(main.getWindow().getDecorView()).contains("Pastry"));
        pressOkOnNews(main);
        return main;
    }

    /** The news popups shown at this start; the user reads each and presses OK. Returns how many there were. */
    static int pressOkOnNews(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int shown = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof NewsDialogFragment) || ((NewsDialogFragment) f).getDialog() == null || !((NewsDialogFragment) f).getDialog().isShowing()) continue;
            System.out.println("DBG news " + texts(((NewsDialogFragment) f).getDialog().getWindow().getDecorView()));
            shown++;
            ((NewsDialogFragment) f).getDialog().findViewById(R.id.button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("DBG news popups " + shown);
        return shown;
    }

    /** Picks a drawer item as a user does (open the drawer, tap the item, the drawer closes) and waits for its screen. */
    static <F extends Fragment> F openDrawerItem(MainActivity main, int id, Class<F> screen) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = main.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().findItem(id).isVisible());
        nav.getMenu().performIdentifierAction(id, 0);
        drawer.closeDrawer(GravityCompat.START, false); // the end of the closing slide, which Robolectric doesn't draw
        shadowOf(Looper.getMainLooper()).idle();
        pumpUntil(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    static List<String> shown(MainActivity main) {
        return texts(main.getWindow().getDecorView());
    }

    static void enterPromoCode(MainActivity main, String code) {
        pumpUntil(() -> main.findViewById(R.id.promocode) != null);
        ((EditText) main.findViewById(R.id.promocode)).setText(code);
        click(main, R.id.promocode_activate);
    }

    @SuppressWarnings("unchecked")
    static List<?> activatedCodes(String clientId) {
        return ((Map<String, List<?>>) BACKEND.state.get("promo_codes")).getOrDefault(clientId, List.of());
    }

    @Test
    public void promoCodeEnteredIsActivatedAndListed() throws Exception {
        MainActivity main = start("picasso");
        openDrawerItem(main, R.id.drawer_item_promocode, PromoCodeFragment.class);
        enterPromoCode(main, "WELCOME10");
        pumpUntil(() -> shown(main).contains("10% off the next order"));
        assertTrue(shown(main).contains("WELCOME10"));
        assertEquals("Promo code activated: 10% off the next order", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activatedCodes(UserData.getClientID(main)).size());
    }

    @Test
    public void unknownPromoCodeIsRefused() throws Exception {
        MainActivity main = start("picasso");
        openDrawerItem(main, R.id.drawer_item_promocode, PromoCodeFragment.class);
        enterPromoCode(main, "NOSUCHCODE");
        pumpUntil(() -> "Unknown promo code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activatedCodes(UserData.getClientID(main)).isEmpty());
        assertTrue(main.findViewById(R.id.promo_title) == null || main.findViewById(R.id.promo_title).getVisibility() != View.VISIBLE);
    }

    @Test
    public void promosAndNewsAreListed() throws Exception {
        MainActivity main = start("picasso");
        openDrawerItem(main, R.id.drawer_item_actions, NewsAndPromosSlidePagerFragment.class);
        pumpUntil(() -> shown(main).contains("Happy hours"));
        assertTrue(shown(main).contains("Every second coffee half price 8-10 am."));
        pumpUntil(() -> shown(main).contains("New autumn menu"));
    }

    @Test
    public void newsPopupShownAtStartUntilItsRepeatCountIsReached() throws Exception {
        BACKEND.defaultNamespace = "picasso";
        startAndAccept();
        MainActivity main = launch(nextStarted());
        pumpUntil(() -> texts(main.getWindow().getDecorView()).contains("Pastry"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("DBG texts " + main.getSupportFragmentManager().getFragments());
        assertEquals(1, pressOkOnNews(main));
        main.finish();
        org.robolectric.Robolectric.buildActivity(com.jalrafen.coffee_automatization.activity.SplashActivity.class).setup();
        MainActivity again = launch(nextStarted());
        pumpUntil(() -> texts(again.getWindow().getDecorView()).contains("Pastry"));
        assertEquals(0, pressOkOnNews(again));
    }
}
