package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.CollapsingMenuActivity;
import com.jalrafen.coffee_automatization.adapter.VenueProductAdapter;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.unified.VenueProduct;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.VenuesProductsRequest;

import java.util.List;

/**
 * Lists the venues offering one product, identified by the PRODUCT_ID extra of the host activity's
 * intent.
 */
public class UnifiedVenuesProductsFragment extends Fragment {

    private VolleyRequestQueue mQueue;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Context mContext;
    private Snackbar loadingSnackBar;
    private String productID;

    public static Fragment newInstance(){
        return new UnifiedVenuesProductsFragment();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // getActivity() is already set in onAttach. A missing extra leaves productID null, and
        // null is passed to the request as is.
        productID = getActivity().getIntent().getStringExtra("PRODUCT_ID");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = VolleyRequestQueue.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unified_app_venues, container, false);
        recyclerView = view.findViewById(R.id.venues_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        progressBar = view.findViewById(R.id.progress_bar);
        loadProductsVenues();
        return view;
    }

    private void loadProductsVenues() {
        // The reply is a list of VenueProduct, and each one wraps the Venue that a click opens.
        mQueue.add(new VenuesProductsRequest(mContext, productID, new Response.Listener<List<VenueProduct>>() {
            @Override
            public void onResponse(final List<VenueProduct> products) {
                final VenueProductAdapter adapter = new VenueProductAdapter(products, mContext);
                adapter.setOnItemClickListener(new VenueProductAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // The wrapped Venue is sent on, not the VenueProduct itself.
                        final Venue venue = adapter.getVenues().get(position).getVenueInfo();
                        final Intent intent = new Intent(mContext, CollapsingMenuActivity.class);
                        intent.putExtra("venue", (Parcelable) venue);
                        startActivity(intent);
                    }
                });

                progressBar.setVisibility(View.GONE);
                recyclerView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // The indefinite bar stays until retry. Retry sends the request again with the
                // same productID.
                loadingSnackBar = Snackbar.make(recyclerView, getString(R.string.venues_loading_error), Snackbar.LENGTH_INDEFINITE);
                loadingSnackBar.setAction(getString(R.string.again), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadProductsVenues();
                    }
                });

                loadingSnackBar.show();
            }
        }), this);
        // Volley delivers the response on the main thread later, so showing the spinner after
        // enqueueing cannot race the listeners.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still on its way is cancelled, so its listener never runs once detached.
        mQueue.cancelAll(this);
        // This is the only place the indefinite snackbar is dismissed.
        if(loadingSnackBar != null)
            loadingSnackBar.dismiss();
    }
}
