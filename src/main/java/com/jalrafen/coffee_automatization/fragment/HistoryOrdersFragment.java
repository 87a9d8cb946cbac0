/*
 * Shows the user's order history, first from the copy cached in the local database and then from
 * the list fetched from the server. The fragment itself is the Volley listener for
 * OrdersHistoryRequest, and each load cancels any in-flight request tagged with this fragment
 * before sending a new one. A response updates the database, swaps in the new list and rebuilds
 * the adapter. An error keeps the cached list and offers a retry in a snackbar. The first load on
 * opening gives no success message, while later pull-to-refresh loads confirm with a snackbar.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.adapter.HistoryOrdersAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.OrdersHistoryRequest;

import java.io.IOException;
import java.util.List;

public class HistoryOrdersFragment extends Fragment implements Response.ErrorListener, Response.Listener<List<OrderHistory>> {

    private ProgressBar progressBar;
    public List<OrderHistory> ordersHistory;
    public ListView historyListView;
    public HistoryOrdersAdapter historyAdapter;

    private Snackbar loadingSnackBar;

    /**
     * True until the first load finishes, whether it succeeds or fails. It suppresses the success
     * snackbar for the automatic load started in onViewCreated.
     */
    private Boolean isFirstLoad;
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView historyEmptyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getActivity();
        // The cached history is shown at once, so the list is not empty while the network request
        // is pending.
        ordersHistory = OrdersHistoryDataBase.readHistoryFromDataBase(mContext);
        historyAdapter = new HistoryOrdersAdapter(mContext, ordersHistory, LoadedData.getVenues(mContext));
        isFirstLoad = true;
        AnalyticsTracker.sendScreen(mContext, R.string.historyScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.orders_history_swipe_refresh_layout, container, false);

        historyListView = rootView.findViewById(R.id.listView);
        historyListView.setAdapter(historyAdapter);
        swipeRefreshLayout = rootView.findViewById(R.id.orders_history_swipe_layout);
        historyEmptyTextView = rootView.findViewById(R.id.orders_history_empty);

        progressBar = rootView.findViewById(R.id.progress_bar);
        BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);

        // Makes the host activity's shadow view visible, so the activity must contain a view with
        // that id.
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, HistoryOrderActivity.class);
                intent.putExtra("notification", false);
                intent.putExtra("frommenu", true);
                // position indexes ordersHistory directly. This matches the rows because
                // setUpHistory rebuilds the adapter whenever ordersHistory is replaced.
                AnalyticsTracker.sendEvent(mContext, R.string.historyScreen, "order_selected", (ordersHistory.get(position).getOrderID() + ", " + position));
                try {
                    // The order is passed as LoganSquare JSON. If serialization fails, the
                    // activity still starts, only without the order extra.
                    intent.putExtra("order", LoganSquare.serialize(ordersHistory.get(position)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // NO_HISTORY keeps the detail activity out of the back stack once the user leaves
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });

        // This is the initial load: isFirstLoad is still true, so a successful result shows no
        // snackbar.
        loadHistory();
    }

    private void loadHistory() {
        AnalyticsTracker.sendEvent(mContext, R.string.historyScreen, "history_update", "");
        // Cancelling by this tag first leaves at most one history request outstanding, so a quick
        // second swipe drops the earlier response.
        VolleyRequestQueue.getInstance(mContext).cancelAll(this);

        OrdersHistoryRequest mOrdersHistoryRequest = new OrdersHistoryRequest(mContext, this, this);
        mOrdersHistoryRequest.setTag(this);
        VolleyRequestQueue.getInstance(mContext).add(mOrdersHistoryRequest);
    }

    //Обработчик ошибки загрузки истории заказов
    @Override
       public void onErrorResponse(VolleyError error) {
           progressBar.setVisibility(View.GONE);
           isFirstLoad = false;
           swipeRefreshLayout.setRefreshing(false);
           // The snackbar is only built while the fragment's view exists.
           if (getView() != null) {
               loadingSnackBar = Snackbar.make(getView(), getString(R.string.history_refresh_error), Snackbar.LENGTH_LONG);
           }
           if (loadingSnackBar != null) {
            loadingSnackBar.setAction(getString(R.string.again), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadHistory();
                }
            });
            loadingSnackBar.show();
        }

           // Redisplays the current list, which is still the cached one, after a failure.
           setUpHistory();
    }

    //проверяем ответ сервера
    @Override
    public void onResponse(List<OrderHistory> response) {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // The old and new lists are both handed to the database before the field is replaced.
        OrdersHistoryDataBase.UpdateDatabase(ordersHistory, response, mContext);
        ordersHistory = response;
        setUpHistory();
        if(getView() != null){
            loadingSnackBar = Snackbar.make(getView() , getString(R.string.history_refresh_success), Snackbar.LENGTH_SHORT);
        }
        // Success is announced only after the first load, for example on a later swipe refresh,
        // and not when the screen opens.
        if (!isFirstLoad) {
            if (loadingSnackBar != null) {
                loadingSnackBar.show();
            }
        }
        isFirstLoad = false;
    }

    private void setUpHistory() {
        // The empty message shows only for a non-null, empty list; a null list leaves it hidden.
        historyEmptyTextView.setVisibility((ordersHistory != null && ordersHistory.isEmpty()) ? View.VISIBLE : View.GONE);
        // A new adapter is made because ordersHistory may now be a different list object from the
        // one the old adapter was built with.
        historyAdapter = new HistoryOrdersAdapter(mContext, ordersHistory, LoadedData.getVenues(mContext));
        historyListView.setAdapter(historyAdapter);
    }

    @Override
    public void onStop() {
        // Dismissed here so the snackbar does not stay on screen after the fragment stops.
        if (loadingSnackBar != null) {
            if (loadingSnackBar.isShown()) {
                loadingSnackBar.dismiss();
            }
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels any pending history request, so its callbacks do not run against a destroyed
        // fragment.
        VolleyRequestQueue.getInstance(mContext).cancelAll(this);
        super.onDestroy();
    }
}
