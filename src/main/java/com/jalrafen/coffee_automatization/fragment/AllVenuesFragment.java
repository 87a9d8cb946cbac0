/*
 * Shows the cached venues in a one-column list. onCreateView inflates the layout, initViews finds
 * the RecyclerView, and setUpVenues binds the venues to it through AllVenuesAdapter. initViews
 * must run first, because setUpVenues sets the layout manager and adapter on the view that
 * initViews found.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.AllVenuesAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

public class AllVenuesFragment extends Fragment {

    private RecyclerView recyclerView;

    private List<Venue> venues;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unified_app_venues, container, false);

        initViews(view);

        setUpVenues();

        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.venues_recycler_view);
    }

    private void setUpVenues() {
        // Venues are read from the LoadedData cache using the hosting activity as context, and
        // this same list instance is handed to the adapter.
        venues = LoadedData.getVenues(getActivity());
        final AllVenuesAdapter venuesAdapter = new AllVenuesAdapter(venues, getActivity());
        venuesAdapter.setOnItemClickListener(new AllVenuesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        // A GridLayoutManager with a span count of 1 lays the items out as a single vertical
        // column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        recyclerView.setAdapter(venuesAdapter);
    }
}
