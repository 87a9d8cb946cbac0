/*
 * Shows promos and news as two fixed tabs over a ViewPager that fill the width, reusing the menu
 * pager's layout. onCreate hides the activity's shadow view and builds
 * NewsPromosFragmentStatePagerAdapter on the child fragment manager. onCreateView finds the pager
 * and tab strip. onViewCreated binds them together and records an analytics event on each tab
 * selection.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.NewsPromosFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;

public class NewsAndPromosSlidePagerFragment extends Fragment{

    private FragmentStatePagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the shadow view is absent, the exception is caught and printed, and the screen
            // still opens.
            getActivity().findViewById(R.id.shadow).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        adapter = new NewsPromosFragmentStatePagerAdapter(getChildFragmentManager(), getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_menu_test, container, false);
        viewPager = view.findViewById(R.id.test_viewpager);
        tabLayout = view.findViewById(R.id.test_tablayout);
        BaseAppCompatActivity.coloringTabLayout(getActivity(),tabLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.setAdapter(adapter);
        // Fixed mode with fill gravity spreads the tabs evenly across the full width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Builds the tabs from the adapter set just above, taking each tab's text from its page
        // title.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is reported as promos and any other tab as news, so the adapter's page
                // order must match this mapping.
                String newsPromosState = tab.getPosition() == 0 ? "promos" : "news";
                AnalyticsAWS.createEvent("TabPressed")
                        .addAttribute("new_state", newsPromosState)
                        .record();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Copies the action bar's elevation onto the tab strip. Unlike the menu pager, this is
            // not wrapped in try, so the host must be an AppCompatActivity with a support action
            // bar.
            tabLayout.setElevation(((AppCompatActivity) getActivity()).getSupportActionBar().getElevation());
        }
    }
}
