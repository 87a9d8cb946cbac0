package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.activity.VenueInformationActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.fragment.CategoriesPageFragment;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MenuTest extends AppTestBase {
    /** Process state of the menu classes that a cold start begins without: the pages' request queue, the stop list. */
    @Before
    public void freshMenuState() throws Exception {
        for (Class<?> page : new Class<?>[]{MenuPageFragment.class, CategoriesPageFragment.class}) {
            java.lang.reflect.Field queue = page.getDeclaredField("queue");
            queue.setAccessible(true);
            queue.set(null, null);
        }
        StaticData.getInstance().setStopListPositions(null);
    }

    @Test
    public void listModeBrowsesSubcategoriesAddsRemovesAndTheFabOpensTheBasket() throws Exception {
        Activity main = main(null);
        tap(main, "Desserts");
        tap(main, "Cakes");
        pumpUntil(() -> row(main, "Cheesecake") != null);
        main.onBackPressed();
        main.onBackPressed();
        tap(main, "Coffee");
        View americano = row(main, "Americano");
        americano.findViewById(R.id.price_button).performClick();
        pumpUntil(() -> true);
        assertEquals(Arrays.asList("p2x1"), lines(StaticData.getInstance().getOrder().getItems()));
        americano = row(main, "Americano");
        assertTrue(texts(americano).toString(), texts(americano).containsAll(Arrays.asList("−", "1", "+")));
        americano.findViewById(R.id.product_plus).performClick();
        americano.findViewById(R.id.product_minus).performClick();
        americano.findViewById(R.id.product_minus).performClick();
        assertEquals(new ArrayList<String>(), lines(StaticData.getInstance().getOrder().getItems()));

        click(main, R.id.floating_action_button);
        assertEquals(OrderActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void stopListedProductsShowNotAvailableAndOfferNoPrice() throws Exception {
        Activity main = main("v2");
        tap(main, "Desserts");
        tap(main, "Cakes");
        pumpUntil(() -> row(main, "Cheesecake") != null
                && row(main, "Cheesecake").findViewById(R.id.not_available_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(main, "Cheesecake").findViewById(R.id.layout_price).getVisibility());
        assertTrue(BACKEND.calls.contains("GET /api/stop_list_light"));
    }

    @Test
    public void modifiersAreChosenInTheSheetBeforeTheProductIsAdded() throws Exception {
        Activity main = main(null);
        tap(main, "Coffee");
        row(main, "Cappuccino").findViewById(R.id.price_button).performClick();
        pumpUntil(() -> true);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.modifiers_recycler_view);
        // the size group: the default Medium is ticked; Large moves the tick
        row(sheet, "Size").performClick();
        pumpUntil(() -> true);
        Dialog group = ShadowDialog.getLatestDialog();
        row(group.findViewById(R.id.choice_listview), "Large").performClick();
        group.findViewById(R.id.ok_button).performClick();
        // the syrups: four taps give three, their max
        row(sheet, main.getString(R.string.singleModifier)).performClick();
        pumpUntil(() -> true);
        Dialog singles = ShadowDialog.getLatestDialog();
        View syrup = row(singles.findViewById(R.id.choice_listview), "Syrup");
        for (int i = 0; i < 4; i++) syrup.findViewById(R.id.plusButton).performClick();
        singles.findViewById(R.id.ok_button).performClick();
        ((View) sheet.getParent()).getRootView().findViewById(R.id.price_button).performClick();

        CurrentOrderItem line = StaticData.getInstance().getOrder().getItems().get(0);
        assertEquals("p1", line.getItemID());
        assertEquals(Arrays.asList(0, 1), Arrays.asList(line.getGroupModifiers().get(0).getChoices().get(0).getCount(),
                line.getGroupModifiers().get(0).getChoices().get(1).getCount()));
        assertEquals(3, line.getSingleModifiers().get(0).getCount());
    }

    @Test
    public void productCardShowsPicturesAndNutritionAddsAndRemembersTheChoice() throws Exception {
        Activity main = main(null);
        tap(main, "Desserts");
        tap(main, "Cakes");
        tap(main, "Cheesecake");
        pumpUntil(() -> main.findViewById(R.id.fragment_product_energy) != null);
        assertTrue(texts(main.findViewById(R.id.container).getRootView()).containsAll(Arrays.asList("Cheesecake",
                "New York cheesecake", main.getString(R.string.weight_gr, "120"), main.getString(R.string.energy, "320"),
                main.getString(R.string.fat, "22"), main.getString(R.string.fiber, "6"), main.getString(R.string.carbohydrate, "26"), "220 ₽")));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.product_image_viewpager)).getAdapter().getCount());
        // toppings up to their max of 2 go with the line and are offered again next time
        row(main.findViewById(R.id.modifiers_container), "Topping").performClick();
        pumpUntil(() -> true);
        Dialog toppings = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++) {
            row(toppings.findViewById(R.id.choice_listview), "Berries").findViewById(R.id.grid_gm_add).performClick();
            pumpUntil(() -> true);
        }
        toppings.findViewById(R.id.ok_button).performClick();
        click(main, R.id.price_button);
        assertEquals(Arrays.asList("p5x1"), lines(StaticData.getInstance().getOrder().getItems()));
        pumpUntil(() -> ModifiersChoiceDataBase.readProduct("p5", main) != null);
        Product saved = ModifiersChoiceDataBase.readProduct("p5", main);
        assertEquals(2, saved.getGroupModifiers().get(0).getChoices().get(0).getCount());
        assertEquals(2, StaticData.getInstance().getOrder().getItems().get(0).getGroupModifiers().get(0).getChoices().get(0).getCount());
        main.onBackPressed();
        tap(main, "Cheesecake");
        pumpUntil(() -> main.findViewById(R.id.fragment_product_energy) != null);
        assertTrue(texts(main.findViewById(R.id.modifiers_container)).contains("Berries"));
    }

    @Test
    public void remaindersListEveryVenueAndATapOpensItsInformation() throws Exception {
        Activity main = main(null);
        tap(main, "Desserts");
        tap(main, "Cakes");
        tap(main, "Cheesecake");
        pumpUntil(() -> main.findViewById(R.id.remainders_button) != null);
        click(main, R.id.remainders_button);
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView) != null);
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts(list).containsAll(Arrays.asList("Picasso on Arbat", "3", "Picasso at the Park", "?")));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent info = nextStarted();
        assertEquals(VenueInformationActivity.class.getName(), info.getComponent().getClassName());
        Activity venue = launch(info);
        assertTrue(texts(venue.getWindow().getDecorView()).containsAll(Arrays.asList("Picasso on Arbat", "Arbat 10")));
    }

    @Test
    public void aSubcategoryWithAPictureButNoBackgroundColourStillListsItsProducts() throws Exception {
        com.google.gson.JsonObject cakes = BACKEND.company("picasso").getAsJsonArray("menu").get(3).getAsJsonObject()
                .getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonObject("info");
        cakes.addProperty("pic", "http://127.0.0.1:9/cakes.jpg");
        try {
            Activity main = main(null);
            tap(main, "Desserts");
            tap(main, "Cakes");
            pumpUntil(() -> row(main, "Cheesecake") != null);
        } finally {
            cakes.remove("pic");
        }
    }

    @Test
    public void searchOpensTheTappedSuggestionsCard() throws Exception {
        Activity main = main(null);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("c", false); // Cappuccino, Americano, Croissant, Cheesecake
        pumpUntil(() -> search.getSuggestionsAdapter() != null);
        SearchView.SearchAutoComplete text = search.findViewById(R.id.search_src_text);
        text.getOnItemClickListener().onItemClick(null, null, 1, 1);
        pumpUntil(() -> main.findViewById(R.id.fragment_product_energy) != null);
        assertEquals("Americano", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pullToRefreshReloadsTheMenu() throws Exception {
        Activity main = main(null);
        int before = BACKEND.calls.size();
        com.google.gson.JsonObject desserts = BACKEND.company("picasso").getAsJsonArray("menu").get(3).getAsJsonObject().getAsJsonObject("info");
        desserts.addProperty("title", "Sweets");
        try {
            pullToRefresh(main);
            pumpUntil(() -> row(main, "Sweets") != null);
        } finally {
            desserts.addProperty("title", "Desserts");
        }
        assertTrue(BACKEND.calls.subList(before, BACKEND.calls.size()).toString().contains("/api/menu"));
    }

    /** ProductActivity (nothing in the app opens it: started here with a product of the menu): a counter row's plus and minus each move its count by one. */
    @Test
    public void theProductScreensToppingCounterGoesUpAndDownByOne() throws Exception {
        Activity main = main(null);
        Product cheesecake = LoadedData.getMenu(main).getMenu().get(3).getCategories().get(0).getItems().get(0);
        Activity product = Robolectric.buildActivity(com.jalrafen.coffee_automatization.activity.ProductActivity.class,
                new Intent(main, com.jalrafen.coffee_automatization.activity.ProductActivity.class).putExtra("PRODUCT_FROM_MENU", cheesecake)).setup().get();
        row(product, "Topping").performClick();
        pumpUntil(() -> true);
        Dialog toppings = ShadowDialog.getLatestDialog();
        View berries = row(toppings.findViewById(R.id.choice_listview), "Berries");
        berries.findViewById(R.id.plusButton).performClick();
        assertEquals("1", ((TextView) berries.findViewById(R.id.countButton)).getText().toString());
        berries.findViewById(R.id.minusButton).performClick();
        assertEquals("0", ((TextView) berries.findViewById(R.id.countButton)).getText().toString());
    }

    @Test
    public void giftsCatalogueAddsWithinThePointsBalanceOnly() throws Exception {
        Activity main = main(null);
        GiftsData.setGiftsBalance(main, 60);
        Intent gifts = new Intent(main, MenuActivity.class).putExtra("gifts", true)
                .putParcelableArrayListExtra(MenuActivity.GIFTS_ARG, new ArrayList<>(LoadedData.getGifts(main)));
        Activity menu = Robolectric.buildActivity(MenuActivity.class, gifts).setup().get();
        pumpUntil(() -> row(menu, "Espresso for points") != null);
        row(menu, "Espresso for points").findViewById(R.id.price_button).performClick();
        pumpUntil(() -> true);
        row(menu, "Espresso for points").findViewById(R.id.price_button).performClick();
        pumpUntil(() -> true);
        assertEquals(Arrays.asList("g1x1"), lines(StaticData.getInstance().getOrder().getGifts()));
        assertEquals(50, GiftsData.getGiftsCurrentBalance(main));
        assertTrue(texts(menu.getWindow().getDecorView()).toString(), texts(menu.getWindow().getDecorView()).contains(main.getString(R.string.pointsTooSmall)));

        Activity more = Robolectric.buildActivity(MenuActivity.class, new Intent(main, MenuActivity.class).putExtra("CATEGORY_ARG", false)).setup().get();
        pumpUntil(() -> row(more, "Americano") != null);
        row(more, "Americano").findViewById(R.id.price_button).performClick();
        assertEquals(Arrays.asList("p2x1"), lines(StaticData.getInstance().getOrder().getItems()));
        pullToRefresh(more);
    }

    @Test
    public void tabsOpenOnTheCategoriesOverviewWhoseSearchAddsTheTappedSuggestion() throws Exception {
        Activity main = main(null, true);
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.test_tablayout);
        assertEquals(5, tabs.getTabCount());
        pumpUntil(() -> texts(main.getWindow().getDecorView()).contains("New autumn menu"));
        tap(main, "Tea");
        assertEquals(2, ((ViewPager) main.findViewById(R.id.test_viewpager)).getCurrentItem());
        pumpUntil(() -> row(main, "Green tea") != null);
        row(main, "Green tea").findViewById(R.id.price_button).performClick();
        ((ViewPager) main.findViewById(R.id.test_viewpager)).setCurrentItem(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        android.view.Menu m = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        SearchView search = null;
        for (int i = 0; i < m.size(); i++) if (search == null && m.getItem(i).isVisible() && m.getItem(i).getItemId() == R.id.action_search) search = (SearchView) m.getItem(i).getActionView();
        search.setQuery("an", false);
        androidx.cursoradapter.widget.CursorAdapter suggestions = search.getSuggestionsAdapter();
        assertEquals(2, suggestions.getCount());
        View americano = suggestions.getView(0, null, (ViewGroup) search.getRootView());
        suggestions.getView(1, null, (ViewGroup) search.getRootView());
        americano.findViewById(R.id.price_button).performClick();
        assertEquals(Arrays.asList("p3x1", "p2x1"), lines(StaticData.getInstance().getOrder().getItems()));
    }

    // ---- helpers (this class only) ----

    /** Starts the app (with the venue the user chose before, if any) and returns MainActivity once the menu shows. */
    private static Activity main(String venue) throws Exception {
        return main(venue, false);
    }

    /** With tabs, as a config with menu_mode 1, show_category_fragment and show_newsfeed stores them. */
    private static Activity main(String venue, boolean tabs) throws Exception {
        Activity splash = startAndAccept();
        Intent next = nextStarted();
        if (venue != null) UserData.setShopId(splash, venue);
        if (tabs) {
            AppConfigData.setMenuMode(splash, 1);
            AppConfigData.setShowCategoryFragment(splash, true);
            AppConfigData.setShowNewsfeed(splash, true);
        }
        Activity main = launch(next);
        pumpUntil(() -> row(main, "Pastry") != null);
        return main;
    }

    /** Pulls the shown menu page down, as a swipe does, and waits for the "menu updated" message. */
    private static void pullToRefresh(Activity a) throws Exception {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = a.findViewById(R.id.fragment_page_swipe);
        java.lang.reflect.Field f = swipe.getClass().getDeclaredField("mListener");
        f.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        pumpUntil(() -> texts(a.getWindow().getDecorView()).contains(a.getString(R.string.menuUpdated)));
    }

    private static void tap(Activity a, String title) {
        pumpUntil(() -> row(a, title) != null);
        row(a, title).performClick();
        pumpUntil(() -> true);
    }

    /** The list row (of any shown RecyclerView under v) that shows the title, or null. */
    private static View row(Activity a, String title) {
        return row(a.getWindow().getDecorView(), title);
    }

    private static View row(View v, String title) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getParent() instanceof RecyclerView && texts(v).contains(title)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static List<String> lines(List<CurrentOrderItem> items) {
        List<String> out = new ArrayList<>();
        if (items != null) for (CurrentOrderItem i : items) out.add(i.getItemID() + "x" + i.getQuantity());
        return out;
    }
}
