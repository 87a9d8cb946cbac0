/*
 * Shows menu categories as tabbed pages in a view pager. The category list comes from the
 * launching intent or, failing that, from the cached menu in LoadedData. onCreate picks the data
 * source, builds the pager adapter, configures the tabs and selects the starting page from
 * SELECTED_CATEGORY_ARG. Touches outside a SearchView hide the soft keyboard through setupUI and
 * hideSoftKeyboard. Back navigation is logged to AnalyticsTracker and plays a slide-out animation.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Info;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends BaseAppCompatActivity {
    public static final String CATEGORIES_ARG = "CATEGORIES_ARG";
    public static final String CATEGORY_ARG = "CATEGORY_ARG";
    public static final String GIFTS_ARG = "GIFTS_ARG";
    public static final String SELECTED_CATEGORY_ARG = "SELECTED_CATEGORY_ARG";
    private MenuFragmentStatePagerAdapter adapter;
    private Context mContext;
    private List<Category> menu;
    private Toolbar toolbar;
    private ViewPager viewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_test);
        this.mContext = this;
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        setUpActionBar();
        // Extras are checked in a fixed order: a full category list wins over a gift list, and the
        // cached menu is used only when neither extra is present.
        if (getIntent().hasExtra("CATEGORIES_ARG")) {
            this.menu = getIntent().getParcelableArrayListExtra("CATEGORIES_ARG");
        } else if (getIntent().hasExtra("GIFTS_ARG")) {
            // A gift list is wrapped in a single synthetic category titled with the gifts string,
            // so the gifts reach the pager as a one-element category list.
            this.menu = new ArrayList<>();
            Category category = new Category();
            category.items = getIntent().getParcelableArrayListExtra("GIFTS_ARG");
            category.info = new Info();
            category.info.title = getString(R.string.gifts);
            setTitle(R.string.gifts);
            this.menu.add(category);
        } else {
            this.menu = LoadedData.getMenu(this.mContext).getMenu();
        }
        this.viewPager = findViewById(R.id.test_viewpager);
        if (this.adapter == null) {
            this.adapter = new MenuFragmentStatePagerAdapter(getSupportFragmentManager(), this.mContext, this.menu, new CategoryAdapter.OnItemClickListener() {
                public void onItemClick(View view, int position) {
                    // Moves the pager to page position + 1, so a click on category 0 opens page 1;
                    // the analytics label joins the category title and index, for example "Tea,2".
                    MenuActivity.this.viewPager.setCurrentItem(position + 1);
                    AnalyticsTracker.sendEvent(MenuActivity.this.mContext, R.string.categoriesScreen, "category_click", MenuActivity.this.menu.get(position).getInfo().getTitle() + "," + position);
                }
            });
        }
        this.viewPager.setAdapter(this.adapter);
        TabLayout tabLayout = findViewById(R.id.test_tablayout);
        // Fixed tabs are used only for fewer than four categories; with four or more the tab
        // layout keeps its current mode.
        if (this.menu.size() < 4) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        tabLayout.setupWithViewPager(this.viewPager);
        // This boolean "gifts" extra is a separate key from GIFTS_ARG, and only this key hides the
        // tab strip.
        if (getIntent().getBooleanExtra("gifts", false)) {
            tabLayout.setVisibility(View.GONE);
        }
        coloringTabLayout(this.mContext, tabLayout);
        // Adds one to the requested category index when the adapter has an extra page, then clamps
        // the result at 0. For example, SELECTED_CATEGORY_ARG 2 with the extra page gives 3. A
        // missing extra (-1) gives 0 with or without the extra page.
        int position = Math.max(0, getIntent().getIntExtra(SELECTED_CATEGORY_ARG, -1) + (this.adapter.hasExtraCategoryFragment() ? 1 : 0));
        // The valid page count is the category count, plus one when the extra page exists. An
        // index at or past it falls back to page 0: with 3 categories and the extra page, index 4
        // selects page 0.
        if (this.adapter.hasExtraCategoryFragment() ? position >= this.menu.size() + 1 : position >= this.menu.size()) {
            this.viewPager.setCurrentItem(0);
        } else {
            this.viewPager.setCurrentItem(position);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // View elevation exists only from API 21. The action bar's elevation was set to 0 in
            // setUpActionBar, so the tabs end up at the same elevation as the toolbar.
            tabLayout.setElevation(getSupportActionBar().getElevation());
        }
        // Applied once to the whole view tree at creation, so views added later get no
        // keyboard-hiding listener.
        setupUI(findViewById(R.id.rootview));
        AnalyticsTracker.sendScreen(this.mContext, R.string.menuScreen);
    }

    private void setUpActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0f);
    }

    private void updateToolbar() {
    }

    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsTracker.sendEvent(this.mContext, R.string.menuScreen, "back_pressed", "");
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow runs onBackPressed, which already logs back_pressed and sets the
        // transition, then also logs back_arrow_pressed. The return value always comes from the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            AnalyticsTracker.sendEvent(this.mContext, R.string.menuScreen, "back_arrow_pressed", "");
            overridePendingTransition(R.anim.stay, R.anim.right);
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResume() {
        super.onResume();
        updateToolbar();
    }

    public void setupUI(View view) {
        // Only the SearchView object itself is skipped; the recursion below still visits its child
        // views. The listener returns false, so the touch still reaches the view's own handling.
        // It replaces any touch listener already set on that view.
        if (!(view instanceof SearchView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    MenuActivity.hideSoftKeyboard(MenuActivity.this);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to pass, so nothing is hidden.
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
