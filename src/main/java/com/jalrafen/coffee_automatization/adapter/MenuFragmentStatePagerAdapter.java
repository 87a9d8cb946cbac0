/*
 * Builds the menu pager with one page per category, plus an optional leading categories page when
 * the app config enables it. The config is read again on every call, so getCount, getItem and
 * getPageTitle all shift category indices by one when that page is present. The page currently
 * shown is remembered if it implements Update, and notifyDataSetChanged then asks it to refresh.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.fragment.CategoriesPageFragment;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.List;

public class MenuFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Category> menu;
    private CategoryAdapter.OnItemClickListener extraCategoriesOnItemClickListener;
    private Context mContext;
    private Update callback;

    public MenuFragmentStatePagerAdapter(FragmentManager fm,
                                         Context context,
                                         List<Category> menu,
                                         CategoryAdapter.OnItemClickListener onItemClickListener) {
        super(fm);
        mContext = context;
        this.menu = menu;
        extraCategoriesOnItemClickListener = onItemClickListener;
    }

    /**
     * Reads AppConfigData on every call rather than caching it, so all position math follows the
     * current config value.
     */
    public boolean hasExtraCategoryFragment() {
        return AppConfigData.getShowCategoryFragment(mContext);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container,
                               int position,
                               @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Only the current primary page is kept, and only if it implements Update; pages that
        // don't implement it leave the previous callback in place.
        if (object instanceof MenuFragmentStatePagerAdapter.Update) {
            callback = (MenuFragmentStatePagerAdapter.Update) object;
        }
    }

    @Override
    public int getCount() {
        // For example, 3 categories with the extra page enabled give 4 pages; with it disabled, 3.
        return menu.size() + (hasExtraCategoryFragment() ? 1 : 0);
    }

    @Override
    public Fragment getItem(int position) {
        if (hasExtraCategoryFragment() && position == 0) {
            return CategoriesPageFragment
                    .newInstance(menu, extraCategoriesOnItemClickListener);
        } else {
            // With the extra page on, position 2 opens menu.get(1); with it off, it opens
            // menu.get(2).
            return MenuPageFragment
                    .newInstance(menu.get(position - (hasExtraCategoryFragment()
                            ? 1
                            : 0)));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return hasExtraCategoryFragment() && position == 0
                ? mContext.getString(R.string.categories)
                : menu.get(position - (hasExtraCategoryFragment() ? 1 : 0)).getInfo().getTitle();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // callback stays null until a page implementing Update has become primary, so early calls
        // only refresh the pager itself.
        if (callback != null) callback.update();
    }

    public interface Update {
        void update();
    }

}
