/*
 * Lists promotions in a pull-to-refresh RecyclerView. The fragment keeps one promos list that the
 * adapter also holds, so each load clears and refills it in place and then notifies the adapter.
 * When the view is created it wires the refresh listener, builds the adapter and starts the first
 * load with a progress spinner; later loads come from swipes. Without module 23 it fetches promos
 * over Volley and tags the request with the activity so onDestroy can cancel it. With module 23 it
 * fills the list from cached card settings and turns swiping off.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.PromosAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.model.Promo;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PromosRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.VerticalSpaceItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PromosFragment extends Fragment {

    /**
     * Created once in onCreate and shared by reference with the adapter, so replacing it with a
     * new list would leave the adapter showing the old one.
     */
    private List<Promo> promos;

    private PromosAdapter adapter;
    private RecyclerView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private TextView emptyPromos;

    private VolleyRequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promos = new ArrayList<>();
        // Shared queue instance; the same queue receives cancelAll in onDestroy.
        requestQueue = VolleyRequestQueue.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promos, container, false);
        listView = v.findViewById(R.id.promos_listview);
        swipeRefreshLayout = v.findViewById(R.id.promos_swipe_refresh_layout);
        progressBar = v.findViewById(R.id.promos_progress_bar);
        emptyPromos = v.findViewById(R.id.promos_empty);
        BaseAppCompatActivity.coloringProgressBar(getActivity(), progressBar);
        BaseAppCompatActivity.coloringAdditionalText(getActivity(), emptyPromos);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initListeners();
        initAdapter();
        // true marks the first load, which shows the centre progress bar instead of the swipe
        // indicator.
        loadPromos(true);

        super.onViewCreated(view, savedInstanceState);
    }

    private void initListeners() {
        swipeRefreshLayout.setColorSchemeColors(
                Color.RED,
                Color.GREEN,
                Color.BLUE,
                Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refreshes pass false because the swipe layout already shows its own
                // spinner.
                loadPromos(false);
            }
        });
    }

    private void initAdapter() {
        adapter = new PromosAdapter(getActivity(), promos);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        listView.addItemDecoration(new VerticalSpaceItemDecoration(8));
    }

    /**
     * load is true only for the initial call from onViewCreated, and it only decides whether the
     * centre progress bar appears.
     */
    private void loadPromos(final boolean load) {
        // Module 23 supplies promos from the local iiko card settings instead of the server
        if (!(boolean) ModulesData.getModule(getActivity(), 23)) {
            if (load) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The list stays hidden until a response or an error arrives; both callbacks make it
            // visible again.
            listView.setVisibility(View.GONE);

            PromosRequest request = new PromosRequest(getActivity(), new Response.Listener<List<Promo>>() {
                @Override
                public void onResponse(List<Promo> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    // A null response counts as empty, so the empty message appears and any old
                    // promos are dropped.
                    promos.clear();
                    if (response != null) {
                        promos.addAll(response);
                    }
                    if (promos.isEmpty()) {
                        emptyPromos.setVisibility(View.VISIBLE);
                    } else {
                        emptyPromos.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the previously loaded promos stay in the list and are shown
                    // again, and the user sees a long toast.
                    swipeRefreshLayout.setRefreshing(false);
                    listView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    Helper.logError(error.toString());
                    Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                }
            });
            // The activity tag lets onDestroy cancel every queued request tagged with that same
            // activity.
            request.setTag(getActivity());
            requestQueue.add(request);
        }else{
            try {
                swipeRefreshLayout.setEnabled(false);
                swipeRefreshLayout.setRefreshing(false);
                // The list is cleared before the settings are read, so if getPromos throws
                // IOException the list is left empty and the error is only printed.
                promos.clear();
                promos.addAll(AppConfigData.IikoCardSettings.getPromos(getActivity()));
                progressBar.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        requestQueue.cancelAll(getActivity());
        super.onDestroy();
    }

}
