/*
 * Loads news from the server through NewsRequest on the shared Volley queue, keeps only items
 * meant for the user's chosen shop, and lists them in a RecyclerView with pull-to-refresh.
 * newsList is the same list object the adapter holds, so each response clears and refills it in
 * place and then notifies the adapter. The first load from onViewCreated shows the progress bar,
 * while swipe refreshes rely on the refresh spinner instead. Requests are tagged with the
 * activity, and onDestroy cancels every request carrying that tag.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.NewsRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.NewsRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsFragment extends Fragment {
    /**
     * Created once in onCreate and handed to the adapter. Replacing the reference instead of
     * changing its contents would leave the adapter showing the old list.
     */
    private List<News> newsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private RecyclerView newsRecyclerView;
    private TextView emptyPromos;
    private NewsRecyclerViewAdapter newsAdapter;
    private VolleyRequestQueue requestQueue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsList = new ArrayList<>();
        requestQueue = VolleyRequestQueue.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        newsRecyclerView = rootView.findViewById(R.id.news_recycler_view);
        swipeRefreshLayout = rootView.findViewById(R.id.news_swipe_refresh_layout);
        progressBar = rootView.findViewById(R.id.news_progress_bar);
        emptyPromos = rootView.findViewById(R.id.news_empty);

        BaseAppCompatActivity.coloringProgressBar(getActivity(),progressBar);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Listeners and the adapter are set up before the first load, so a response always has an
        // adapter to notify.
        initListeners();
        initAdapter();
        loadNews(true);
        super.onViewCreated(view, savedInstanceState);
        Helper.logDebug("NewsAndPromos", "News created");
    }

    private void initListeners() {
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews(false);
            }
        });
    }

    private void initAdapter() {
        newsAdapter = new NewsRecyclerViewAdapter(getActivity(), newsList);
        // Tells RecyclerView that item changes never alter its own size, so it can skip relayout
        // of itself.
        newsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        newsRecyclerView.setLayoutManager(layoutManager);
        newsRecyclerView.setAdapter(newsAdapter);

        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(8);
        newsRecyclerView.addItemDecoration(verticalSpaceItemDecoration);
    }

    private void loadNews(boolean isEnabledProgressBar) {
        if (isEnabledProgressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The list stays hidden while loading; both the success and the error listener make it
        // visible again.
        newsRecyclerView.setVisibility(View.GONE);

        final NewsRequest newsRequest = new NewsRequest(getActivity(),
                new Response.Listener<List<News>>() {
                    @Override
                    public void onResponse(List<News> news) {
                        // Stops the swipe spinner whether the load started from a pull or from the
                        // first load.
                        swipeRefreshLayout.setRefreshing(false);
                        newsList.clear();
                        if (news != null) {
                            newsList.addAll(news);
                            // keep only news without venues or for the current shop (or any shop if none is chosen)
                            int checkVenueID = 0;
                            // checkVenueID acts as a flag: 1 keeps the item, 0 removes it, and it
                            // is reset after each kept item. An item is kept when it lists no
                            // venues, when any venue equals the shop id ignoring case, or when the
                            // shop id is empty. After a removal, count is decremented so the item
                            // that slid into that index is checked next. For example, with A, B, C
                            // and B dropped, count goes 1, 0, 1, and C is checked at index 1.
                            for (int count = 0; count < newsList.size(); count++) {
                                if (newsList.get(count).getVenues().length == 0) {
                                    checkVenueID = 1;
                                }
                                for (String elem : newsList.get(count).getVenues()) {
                                    if (elem.equalsIgnoreCase(UserData.getShopId(NewsFragment.this.getContext())) ||
                                            UserData.getShopId(NewsFragment.this.getContext()).equalsIgnoreCase("")) {
                                        checkVenueID = 1;
                                        break;
                                    }
                                }
                                if (checkVenueID == 0) {
                                    newsList.remove(count);
                                    count--;
                                } else
                                    checkVenueID = 0;
                            }
                            // Reverses the filtered order, so the last item of the response shows
                            // first.
                            Collections.reverse(newsList);

                        }
                        // A null response, or a list emptied by filtering, shows the empty-state
                        // text instead.
                        if (newsList.isEmpty()) {
                            emptyPromos.setVisibility(View.VISIBLE);
                        } else {
                            emptyPromos.setVisibility(View.GONE);
                        }
                        newsAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        newsRecyclerView.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        swipeRefreshLayout.setRefreshing(false);
                        newsRecyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // On failure the previous list is left untouched, and a long toast reports
                        // the network problem.
                        Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                    }
                });
        // The tag is the activity, the same key onDestroy passes to cancelAll.
        newsRequest.setTag(getActivity());
        requestQueue.add(newsRequest);
    }

    @Override
    public void onDestroy() {
        // Volley does not deliver responses for cancelled requests, so the listeners above never
        // run after this fragment is destroyed.
        requestQueue.cancelAll(getActivity());
        super.onDestroy();
    }
}
