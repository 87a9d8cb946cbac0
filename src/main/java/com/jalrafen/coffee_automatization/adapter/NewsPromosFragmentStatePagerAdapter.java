/*
 * Two-tab pager: position 0 is promos and any other position is news, with tab titles read from
 * string resources. getCount fixes the number of tabs at 2. getItem and getPageTitle test only for
 * position 0, so all three methods must change together.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.NewsFragment;
import com.jalrafen.coffee_automatization.fragment.PromosFragment;

public class NewsPromosFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;

    public NewsPromosFragmentStatePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }


    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment; every position other than 0 falls through to
        // NewsFragment.
        if (position == 0) {
            return new PromosFragment();
        }
        else {
            return new NewsFragment();
        }
    }

    @Override
    public CharSequence getPageTitle (int position) {
        if (position == 0) {
            // Titles come from string resources, so they follow the device locale.
            return mContext.getString(R.string.promos);
        } else {
            return mContext.getString(R.string.news);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
