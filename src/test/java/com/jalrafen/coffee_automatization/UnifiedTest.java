package com.jalrafen.coffee_automatization;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.activity.CollapsingMenuActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.activity.UnifiedVenuesProductsActivity;
import com.jalrafen.coffee_automatization.fragment.AllVenuesFragment;
import com.jalrafen.coffee_automatization.fragment.UnifiedMenuFragment;
import com.jalrafen.coffee_automatization.fragment.UnifiedVenuesFragment;
import com.jalrafen.coffee_automatization.fragment.UnifiedVenuesProductsFragment;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The aggregator screens (nothing in the app opens the unified fragments: each is hosted here as an activity would) and the one-screen menu. */
public class UnifiedTest extends AppTestBase {
    @After
    public void homeCompany() {
        BACKEND.defaultNamespace = "picasso";
    }

    @Test
    public void aVenueOfAnotherCompanyShowsThatCompanysMenuAndItsBasketLinkOpensTheBasket() throws Exception {
        // location already granted: the venue map needs it (CollapsingMenuActivity never asks) and MainActivity asks nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startAndAccept();
        launch(nextStarted());
        View venues = host(UnifiedVenuesFragment.newInstance()).findViewById(R.id.venues_recycler_view);
        pumpUntil(() -> texts(venues).containsAll(Arrays.asList("Picasso on Arbat", "Picasso at the Park")));
        ((RecyclerView) venues).scrollToPosition(2);
        pumpUntil(() -> texts(venues).contains("Brewhouse Embankment"));
        rowOf(venues, "Brewhouse Embankment").performClick();

        Intent menu = nextStarted();
        ActivityController<CollapsingMenuActivity> controller = Robolectric.buildActivity(CollapsingMenuActivity.class, menu).setup();
        CollapsingMenuActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        pumpUntil(() -> texts(root).contains("Flat white"));
        assertTrue(texts(root).containsAll(Arrays.asList("Brewhouse Embankment", "Brews", "Bakery")));
        rowOf(root, "Flat white").findViewById(R.id.price_button).performClick();
        List<CurrentOrderItem> items = StaticData.getInstance().getOrder().getItems();
        assertEquals("b2", items.get(0).itemID);
        controller.pause().resume();
        assertEquals(Helper.getFormattedPrice(220, activity), ((TextView) activity.findViewById(R.id.order_items)).getText().toString());

        click(activity, R.id.order_layout);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        launch(main);
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void venuesScreensLeftBeforeTheirRequestsFailCloseQuietly() throws Exception {
        BACKEND.stop();
        try {
            for (Fragment fragment : new Fragment[]{UnifiedVenuesFragment.newInstance(), UnifiedVenuesProductsFragment.newInstance()}) {
                host(fragment).getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
            awaitAnswers();
        } finally {
            BACKEND.start();
        }
    }

    @Test
    public void allVenuesListsTheVenuesTheStartCached() throws Exception {
        startAndAccept();
        nextStarted();
        View venues = host(new AllVenuesFragment()).findViewById(R.id.venues_recycler_view);
        pumpUntil(() -> texts(venues).containsAll(Arrays.asList("Picasso on Arbat", "Arbat 10", "Picasso at the Park")));
    }

    @Test
    public void theUnifiedMenuShowsEachProductFromItsLowestPriceAndTheVenuesSellingIt() throws Exception {
        AppCompatActivity host = host(UnifiedMenuFragment.newInstance());
        View menu = host.findViewById(R.id.fragment_page_list);
        pumpUntil(() -> texts(menu).contains("Cappuccino"));
        // 180 at Picasso, 200 at Brewhouse
        assertTrue(texts(rowOf(menu, "Cappuccino")).contains(host.getString(R.string.from) + " 180.0₽"));
        rowOf(menu, "Cappuccino").performClick();

        Intent products = nextStarted();
        assertEquals(UnifiedVenuesProductsActivity.class.getName(), products.getComponent().getClassName());
        AppCompatActivity venuesScreen = launch(products);
        assertEquals("Cappuccino", venuesScreen.getSupportActionBar().getTitle());
        View venues = venuesScreen.findViewById(R.id.venues_recycler_view);
        pumpUntil(() -> texts(venues).contains("Picasso on Arbat"));
        assertTrue(texts(rowOf(venues, "Picasso on Arbat")).contains(Helper.getFormattedPrice(180, host)));
        ((RecyclerView) venues).scrollToPosition(2);
        pumpUntil(() -> texts(venues).contains("Brewhouse Embankment"));
        assertTrue(texts(rowOf(venues, "Brewhouse Embankment")).contains(Helper.getFormattedPrice(200, host)));
        rowOf(venues, "Brewhouse Embankment").performClick();
        Venue venue = nextStarted().getParcelableExtra("venue");
        assertEquals("brewhouse", venue.getCompanyNamespace());
    }

    @Test
    public void menuMode2ShowsTheWholeMenuOnOneScreenWithABasketBarToTheBasket() throws Exception {
        BACKEND.defaultNamespace = "brewhouse";
        startAndAccept();
        Activity main = launch(nextStarted());
        View list = main.findViewById(R.id.singletone_menu_recyclerview);
        pumpUntil(() -> texts(list).contains("Cinnamon roll"));
        assertTrue(texts(list).containsAll(Arrays.asList("Cappuccino", "Flat white")));
        rowOf(list, "Cinnamon roll").findViewById(R.id.price_button).performClick();
        assertEquals("b3", StaticData.getInstance().getOrder().getItems().get(0).itemID);
        assertEquals("1", ((TextView) main.findViewById(R.id.points)).getText().toString());
        click(main, R.id.points_layout);
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Hosts the fragment in a plain activity, as an activity of the app would. */
    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The list row that shows the text. */
    private static View rowOf(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }
}
