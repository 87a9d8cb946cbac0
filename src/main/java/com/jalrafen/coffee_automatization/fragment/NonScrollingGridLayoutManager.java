/*
 * Grid layout manager whose canScrollVertically always returns false, so the RecyclerView it
 * manages never scrolls vertically by itself.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

class NonScrollingGridLayoutManager extends GridLayoutManager {
    NonScrollingGridLayoutManager(Context mContext, int spanCount) {
        super(mContext, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
