/*
 * Hosts the menu as a ViewPager of category pages with a tab strip bound to it, and records
 * analytics events on tab and category-icon taps. onCreate picks the categories and builds the
 * pager adapter: a categories list from the arguments when a title key is present, otherwise the
 * cached menu from LoadedData. onViewCreated attaches the adapter, works out the start page and
 * restores the page saved at the last pause. MenuFragmentStatePagerAdapter may insert one extra
 * leading page, which shifts every category index by one. The host activity must implement
 * OnOrderBasketClickListener, because onAttach casts it to that type.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.callback.OnOrderBasketClickListener;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

import java.util.List;

public class MenuSlidePagerFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private OnOrderBasketClickListener callback;
    public FragmentStatePagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int position;
    private VolleyRequestQueue requestQueue;
    private String title;
    /**
     * -1 means no page has been saved yet. onPause stores the current page here, and the next
     * onViewCreated re-selects it instead of using the argument position.
     */
    private int positionForReloading = -1;
    private List<Category> categories;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        try {
            // The activity's shadow view is hidden here. If that view is absent, the exception is
            // caught and only printed, so creation continues.
            getActivity().findViewById(R.id.shadow).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // adapter and categories are assigned only when a cached menu exists; otherwise both stay
        // null.
        if (LoadedData.getMenu(mContext) != null) {
            // A title argument marks a caller that supplies its own list under the key categories.
            // Without one, the whole cached menu is shown.
            if (getArguments() != null && getArguments().containsKey("title")) {
                categories = getArguments().getParcelableArrayList("categories");
            } else {
                categories = LoadedData.getMenu(mContext).getMenu();
            }
            adapter = new MenuFragmentStatePagerAdapter(getChildFragmentManager(), mContext, categories, new CategoryAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Category pages sit one index after their category because the leading page
                    // takes index 0. The analytics attribute uses the unshifted position to look
                    // up the category id.
                    viewPager.setCurrentItem(position+1);
                    AnalyticsAWS.createEvent("CategoryIconPressed")
                            .addAttribute("category_id", categories.get(position).getInfo().getId())
                            .record();
                }
            });
        }
        requestQueue = VolleyRequestQueue.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_menu_test, container, false);
        viewPager = view.findViewById(R.id.test_viewpager);
        tabLayout = view.findViewById(R.id.test_tablayout);
        BaseAppCompatActivity.coloringTabLayout(mContext,tabLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            viewPager.setAdapter(adapter);
            // With fewer than four categories the tabs are set to fixed mode, so they are laid out
            // together instead of scrolling.
            if(categories.size() < 4) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // This records the tab index, not a category id. When an extra leading page
                    // exists, index 1 is the first category.
                    AnalyticsAWS.createEvent("CategoryTabPressed")
                            .addAttribute("category_id", String.valueOf(tab.getPosition()))
                            .record();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Only MenuFragmentStatePagerAdapter can report an extra page; any other adapter type
            // counts as having none.
            boolean hasExtraPage = adapter instanceof MenuFragmentStatePagerAdapter ?
                    ((MenuFragmentStatePagerAdapter)adapter).hasExtraCategoryFragment() : false;
            // A missing position reads as -1. With an extra page it becomes 0; without one,
            // Math.max lifts it to 0. A position of 2 with an extra page becomes page 3.
            position = getArguments() != null ? getArguments().getInt("position", -1) : -1;
            position = Math.max(0, position + (hasExtraPage ? 1 : 0));
            // если при открытии был передан индекс несуществующей категории
            if (position >= categories.size() + (hasExtraPage ? 1 : 0)) {
                // For example, 5 categories plus an extra page give pages 0 to 5, so 6 or more
                // falls back to page 0.
                position = 0;
            }
            // After a pause, the saved page takes priority over the argument position.
            if (positionForReloading != -1) {
                reloadAndSelectPage(positionForReloading);
            } else {
                viewPager.setCurrentItem(position);
            }

            // Copies the action bar's elevation onto the tab strip; View.setElevation exists only
            // from API 21. This needs an AppCompatActivity with a support action bar, and any
            // exception is caught below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tabLayout.setElevation(((AppCompatActivity) getActivity()).getSupportActionBar().getElevation());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes the pager rebuild and land on position. It first refreshes and moves to a different
     * page (1 when position is 0, else 0). A second post then refreshes again and moves to the
     * target. The outer post, at uptime 0, runs as soon as the main queue reaches it. The inner
     * post is queued only after the first step has run.
     */
    public void reloadAndSelectPage(final int position) {
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getAdapter() != null) {
                    viewPager.getAdapter().notifyDataSetChanged();
                    viewPager.setCurrentItem(position == 0 ? 1 : 0);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewPager.getAdapter() != null) {
                            viewPager.getAdapter().notifyDataSetChanged();
                            viewPager.setCurrentItem(position);
                        }
                    }
                },0);
            }
        },0);
    }

    /**
     * Valid only after onCreateView has set viewPager.
     */
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    public void onPause() {
        // Saved before pausing so the next onViewCreated restores this page through
        // reloadAndSelectPage.
        positionForReloading = getCurrentItem();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null when no cached menu existed in onCreate. Otherwise the pages are
        // refreshed on every resume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnOrderBasketClickListener.
        callback = (OnOrderBasketClickListener) context;
    }

    @Override
    public void onClick(View v) {
        // The click is logged for the menu screen and then handed to the host. callback is null
        // after onDetach.
        AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "order_pressed", "");
        callback.OnOrderBasketClick();
    }
}
