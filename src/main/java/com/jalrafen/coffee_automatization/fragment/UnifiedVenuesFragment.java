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

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.CollapsingMenuActivity;
import com.jalrafen.coffee_automatization.adapter.AllVenuesAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.callback.VenuesLoadingCallback;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AllVenuesRequest;

import java.util.List;

/**
 * Shows every venue and receives the result of AllVenuesRequest through the callback methods
 * below.
 */
public class UnifiedVenuesFragment extends Fragment implements VenuesLoadingCallback {

    private VolleyRequestQueue mQueue;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Context mContext;
    private Snackbar loadingSnackBar;

    public static Fragment newInstance() {
        return new UnifiedVenuesFragment();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQueue = VolleyRequestQueue.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unified_app_venues, container, false);
        recyclerView = view.findViewById(R.id.venues_recycler_view);
        recyclerView.setHasFixedSize(true);
        // A grid with a single span lays items out as a plain one-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        progressBar = view.findViewById(R.id.progress_bar);
        loadVenues();
        return view;
    }

    private void loadVenues() {
        // The outcome arrives through errorResponse or successResponse on this fragment. The
        // request is tagged with it, so onDestroy can cancel one still on its way.
        mQueue.add(new AllVenuesRequest(mContext, this), this);
        progressBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mQueue.cancelAll(this);
        // Nothing else hides the indefinite snackbar, so it is dismissed when the fragment is
        // destroyed.
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();
    }

    @Override
    public void errorResponse(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        // Each error builds a new indefinite bar and replaces the stored reference. Retry sends
        // AllVenuesRequest again.
        loadingSnackBar = Snackbar.make(recyclerView, getString(R.string.venues_loading_error), Snackbar.LENGTH_INDEFINITE);
        loadingSnackBar.setAction(getString(R.string.again), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadVenues();
            }
        });

        loadingSnackBar.show();
        error.printStackTrace();
    }


    @Override
    public void successResponse(String products) {
        try {
            final List<Venue> companies = LoadedData.getVenues(mContext);
            final AllVenuesAdapter adapter = new AllVenuesAdapter(companies, mContext);
            adapter.setOnItemClickListener(new AllVenuesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // The clicked position indexes the adapter's own venue list.
                    final Venue venue = adapter.getVenues().get(position);
                    final Intent intent = new Intent(mContext, CollapsingMenuActivity.class);
                    // The cast selects the Parcelable overload of putExtra. CollapsingMenuActivity
                    // gets the venue under the key "venue".
                    intent.putExtra("venue", (Parcelable) venue);
                    startActivity(intent);
                }
            });

            progressBar.setVisibility(View.GONE);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
