/*
 * Supplies a two-page pager with the cashback history at position 0 and the points history at
 * position 1. Each page is a new LoyaltyHistoryFragment built from the data passed to the
 * constructor, with a flag marking which mode it is. Page titles come from string resources in the
 * same order.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.LoyaltyHistoryFragment;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryData;

public class LoyaltyHistoryStatePagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private LoyaltyHistoryData cashbackData;
    private LoyaltyHistoryData pointsData;

    public LoyaltyHistoryStatePagerAdapter(FragmentManager fm,
                                           Context context,
                                           LoyaltyHistoryData cashbackHistory,
                                           LoyaltyHistoryData pointsHistory) {
        super(fm);
        this.context = context;
        this.cashbackData = cashbackHistory;
        this.pointsData = pointsHistory;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the points page; getCount limits positions to 0 and 1.
        if (position == 0){
            return LoyaltyHistoryFragment.instance(true, cashbackData);
        } else {
            return LoyaltyHistoryFragment.instance(false, pointsData);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) return context.getString(R.string.cashback_history);
        else return context.getString(R.string.points_history);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
