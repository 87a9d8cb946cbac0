/*
 * Lists the user's promo codes in a pull-to-refresh RecyclerView and reports how code activations
 * turn out. loadPromoCodes sends a PromoCodesRequest tagged with the context and refills the
 * shared promos list that the adapter shows. The fragment is also handed to the adapter as the
 * success and error listener for activation requests, and a successful activation reloads the
 * list. mContext is set in onAttach, which the framework calls before onCreate, and is used for
 * the queue, the request tag and the toasts.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.PromoCodesAdapter;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.PromoCode;
import com.jalrafen.coffee_automatization.model.PromoCodeActivationResponse;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PromoCodesRequest;
import com.jalrafen.coffee_automatization.view.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class PromoCodeFragment extends Fragment implements Response.ErrorListener,
        Response.Listener<PromoCodeActivationResponse>,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Also serves as the Volley request tag, so cancelAll(mContext) can find this fragment's
     * pending requests.
     */
    private Context mContext;
    private RecyclerView listView;
    /**
     * The adapter holds this same list instance. Loads clear and refill it in place and then call
     * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<PromoCode> promos;
    private PromoCodesAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private VolleyRequestQueue requestQueue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promos = new ArrayList<>();
        requestQueue = VolleyRequestQueue.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promos, container, false);
        listView = view.findViewById(R.id.promos_listview);
        swipeRefreshLayout = view.findViewById(R.id.promos_swipe_refresh_layout);
        progressBar = view.findViewById(R.id.promos_progress_bar);
        // Makes a shadow view in the host activity visible, so that activity's layout must contain
        // R.id.shadow.
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);
        BaseAppCompatActivity.coloringProgressBar(getActivity(), progressBar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnalyticsTracker.sendScreen(mContext, R.string.promocodeScreen);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The fragment is passed twice, as the success and the error listener for activation
        // requests the adapter sends. Those responses arrive in onResponse and onErrorResponse
        // below.
        adapter = new PromoCodesAdapter(mContext, promos, requestQueue, this, this);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        listView.addItemDecoration(new VerticalSpaceItemDecoration(8));
        loadPromoCodes(true);
    }

    private void loadPromoCodes(boolean isLoadingWithProgressBar){
        // Cancels any pending request tagged with this context, so when loads overlap, only the
        // latest one updates the list.
        requestQueue.cancelAll(mContext);
        if(isLoadingWithProgressBar)
            progressBar.setVisibility(View.VISIBLE);
        // The list stays hidden while loading. On a pull-to-refresh no progress bar is shown, and
        // only the SwipeRefreshLayout spinner is visible.
        listView.setVisibility(View.GONE);
        PromoCodesRequest promoCodesRequest = new PromoCodesRequest(UserData.getClientID(mContext),
                mContext, new Response.Listener<List<PromoCode>>() {
            @Override
            public void onResponse(List<PromoCode> response) {
                promos.clear();
                // A null response leaves the list empty.
                if(response!=null)
                    promos.addAll(response);
                swipeRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is shown again with its previous items, because promos was
                // not cleared.
                swipeRefreshLayout.setRefreshing(false);
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
            }
        });
        promoCodesRequest.setTag(mContext);
        requestQueue.add(promoCodesRequest);
    }

    /**
     * Handles failed activation requests only. The list load has its own error listener above.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AnalyticsTracker.sendEvent(mContext, R.string.promocodeScreen, "code_activation_failure", error.getLocalizedMessage() + "");
        Toast.makeText(mContext, getString(R.string.sending_request_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(PromoCodeActivationResponse response) {
        Toast.makeText(mContext, response.getMessage(), Toast.LENGTH_SHORT).show();
        // The server's message is shown in both cases. Only a successful activation reloads the
        // list, so the updated codes appear.
        if(response.getSuccess()) {
            AnalyticsAWS.createEvent("PromoActivated")
                    .addAttribute("success", "true")
                    .record();
            loadPromoCodes(true);
        }
        else
            AnalyticsAWS.createEvent("PromoActivated")
                    .addAttribute("success", "false")
                    .record();
    }

    @Override
    public void onRefresh() {
        // The progress bar is skipped here because SwipeRefreshLayout already shows its own
        // spinner.
        loadPromoCodes(false);
    }

    @Override
    public void onDestroy() {
        // Pending tagged requests are cancelled so their callbacks do not touch views after the
        // fragment is gone.
        requestQueue.cancelAll(mContext);
        super.onDestroy();
    }
}
