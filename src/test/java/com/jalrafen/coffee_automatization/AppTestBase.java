package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.android.volley.RequestQueue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in backend, which BASE_URL points at before Constants loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StandInBackend BACKEND;

    static {
        try {
            BACKEND = new StandInBackend(0).start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        com.jalrafen.Finals.BASE_URL = BACKEND.baseUrl();
    }

    /** Process state that a cold start begins without: cached preferences, databases, queues, loaded flags. */
    private static final String[] PROCESS_STATE = {"cache.ActivitiesCommunicationData", "cache.AppConfigData",
            "cache.AppConfigData$IikoCardSettings", "cache.AppConfigData$Colors", "cache.AppConfigData$PhoneMask",
            "cache.AppConfigData$Keys", "cache.CompanyData", "cache.GiftsData", "cache.LoadedData", "cache.ModulesData",
            "cache.OrderData", "cache.PaymentTypesData", "cache.PromoData", "cache.ProxyData", "cache.PushesData",
            "cache.SocialNetworksData", "cache.UserData", "database.OrdersHistoryDataBase", "database.NewsDatabase",
            "database.CurrentOrderDatabase", "database.ModifiersChoiceDataBase", "network.VolleyRequestQueue",
            "network.request.PrettyBaseRequest", "util.MenuStoring", "activity.SplashActivity"};

    /** Each test is a fresh install on a device that has its id (Robolectric leaves ANDROID_ID unset). */
    @Before
    public void freshInstall() throws Exception {
        for (String name : PROCESS_STATE) {
            Class<?> cls;
            try {
                cls = Class.forName("com.jalrafen.coffee_automatization." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
                f.setAccessible(true);
                if (f.getType() == boolean.class) f.setBoolean(null, false);
                else if (!f.getType().isPrimitive() && (f.getType() != String.class || name.endsWith("PrettyBaseRequest"))) f.set(null, null);
            }
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        inFlight.set(0);
        VolleyRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });
    }

    /** Requests the app has queued whose answers it has not handled yet. */
    private static final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();

    /** Runs the main looper until the app has handled the answer to every request it sent. */
    protected static void awaitAnswers() {
        pumpUntil(() -> inFlight.get() == 0);
    }

    /** Answers still on their way belong to the test that asked. */
    @After
    public void dropPendingRequests() {
        VolleyRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getQueue().cancelAll((RequestQueue.RequestFilter) r -> true);
    }

    /** Runs the main looper until the condition holds, for at most 10 s of the backend's answers. */
    protected static void pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, once it has started one (waiting for the backend if need be). */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        pumpUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the app from its launcher activity and accepts the agreement as a user does; returns the splash. */
    protected static Activity startAndAccept() throws ClassNotFoundException {
        Robolectric.buildActivity(com.jalrafen.coffee_automatization.activity.SplashActivity.class).setup();
        Activity policy = launch(nextStarted());
        click(policy, R.id.buttonAccept);
        return launch(nextStarted());
    }

    /** Picks a drawer item as a user does: opens the drawer, taps the item, the drawer closes (at once: its slide
     * needs frames that the paused looper does not draw). */
    protected static void drawerItem(Activity main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = main.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().findItem(id).isVisible());
        nav.getMenu().performIdentifierAction(id, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a drawer item and waits for the screen it puts in the main container. */
    protected static <F extends Fragment> F openDrawerItem(FragmentActivity main, int id, Class<F> screen) {
        drawerItem(main, id);
        pumpUntil(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
        return screen.cast(main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
        v.performClick();
    }

    /** Every text shown in the view tree, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
