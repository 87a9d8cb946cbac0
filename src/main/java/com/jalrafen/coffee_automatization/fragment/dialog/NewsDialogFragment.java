/*
 * Shows a list of news in a pager dialog with a page counter, and on OK records that the items
 * were seen. newInstance packs the list into arguments and onCreate reads it back. onCreateView
 * builds the pager, passes this fragment to the adapter as its NewsOkCallback, and wires the OK
 * button to onOkPressed. onOkPressed starts a background task that updates show counts in
 * NewsDatabase and dismisses the dialog at once.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.NewsFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.callback.NewsOkCallback;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.model.News;

import java.util.ArrayList;
import java.util.List;

public class NewsDialogFragment extends DialogFragment implements NewsOkCallback {
    private NewsFragmentStatePagerAdapter adapter;
    private List<News> newsList;
    private ViewPager viewPager;
    private TextView pageIndexTextView;

    private static final String NEWS_LIST = "news_list";

    private View rootView;


    public static final String TAG = "NEWS_TAG";

    public static NewsDialogFragment newInstance(ArrayList<News> newsList) {

        NewsDialogFragment fragment = new NewsDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(NEWS_LIST, newsList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Commits the add itself and logs an IllegalStateException instead of letting it propagate, so
     * a rejected commit leaves the dialog unshown rather than crashing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Added to the back stack, so a back press pops the dialog as a transaction.
            ft.add(this, tag).addToBackStack(null);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e("IllegalStateException", "Exception", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsList = getArguments().getParcelableArrayList(NEWS_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this runs first in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_fragment_news, null);

        viewPager = rootView.findViewById(R.id.news_view_pager);

        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkPressed();
            }
        });

        pageIndexTextView = rootView.findViewById(R.id.textViewPageIndex);
        // No counter is shown for zero or one item. Otherwise it starts at page 1.
        if (newsList.size() <= 1) pageIndexTextView.setVisibility(View.GONE);
        else pageIndexTextView.setText("1 из "+newsList.size());

        adapter = new NewsFragmentStatePagerAdapter(getChildFragmentManager(), getActivity(), newsList, this);

        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, and position + 1 is added as integers before the string
                // is joined, so position 2 of 5 shows 3 из 5.
                pageIndexTextView.setText(position + 1 + " из " + newsList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);

        return rootView;
    }

    @Override
    public void onOkPressed() {
        // The task receives the displayed list. dismiss follows immediately while the task runs in
        // the background.
        new UpdateNewsShowTimesAsyncTask(newsList).execute();
        dismiss();
    }

    class UpdateNewsShowTimesAsyncTask extends AsyncTask {

        private List<News> newsList;

        private UpdateNewsShowTimesAsyncTask(List<News> newsList) {
            this.newsList = newsList;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            List<News> databaseNewsList = NewsDatabase.readAllNews(getContext());
            int showTimes;
            for (int i = 0; i < databaseNewsList.size(); i++) {
                databaseNewsList.get(i).setShowedInThisSession(true);
                for (int j = 0; j < newsList.size(); j++) {
                    if (databaseNewsList.get(i).getId().equals(newsList.get(j).getId())) {
                        showTimes = databaseNewsList.get(i).getShowedTimes();
                        showTimes++;
                        databaseNewsList.get(i).setShowedTimes(showTimes);
                        // Ids are compared with equals. The first match ends the inner search, so
                        // each stored item gains at most one per run.
                        break;
                    }
                }
            }
            NewsDatabase.updateNews(databaseNewsList, getContext());
            // Drops the task's reference to the list once the update is written.
            newsList = null;
            return null;
        }
    }
}
