/*
 * Pager adapter that builds one NewsPageFragment per News entry and hands each page the same
 * shared callback. The page count follows the size of the list, and each tab title is that entry's
 * news title.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalrafen.coffee_automatization.callback.NewsOkCallback;
import com.jalrafen.coffee_automatization.fragment.NewsPageFragment;
import com.jalrafen.coffee_automatization.model.News;

import java.util.List;

public class NewsFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private List<News> news;
    private NewsOkCallback callback;

    public NewsFragmentStatePagerAdapter(FragmentManager fm, Context context, List<News> news, NewsOkCallback callback) {
        super(fm);
        mContext = context;
        this.news = news;
        this.callback = callback;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only delegates to the superclass; it adds no behaviour.
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter calls this only when a page needs a fragment, so each call
        // creates a fresh instance for that position.
        return NewsPageFragment.newInstance(news.get(position), callback);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return news.get(position).getTitle();
    }
}
