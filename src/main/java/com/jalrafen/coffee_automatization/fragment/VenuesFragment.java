package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.callback.VenuesFragmentCallback;
import com.jalrafen.coffee_automatization.model.Venue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cached venues (the iiko card venues when module 23 is on). A tap is reported to the
 * host through VenuesFragmentCallback. With the boolean argument "show_choice" the rows use the
 * compact layout of the venue choice.
 */
public class VenuesFragment extends Fragment {

    public static final String SHOW_CHOICE = "show_choice";

    private VenuesFragmentCallback callback;
    private Context mContext;
    private List<Venue> venues;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        callback = (VenuesFragmentCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_venues, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean showChoice = getArguments() != null && getArguments().getBoolean(SHOW_CHOICE, false);

        venues = LoadedData.getVenues(mContext);
        if (ModulesData.hasModule(mContext, ModulesData.IIKO_CARD_MODULE)) {
            try {
                venues = AppConfigData.IikoCardSettings.getVenues(mContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (venues == null) {
            venues = new ArrayList<>();
        }

        ListView listView = view.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(true);
        listView.setAdapter(new VenuesAdapter(mContext, venues, showChoice));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                callback.onVenueClick(position, venues.get(position));
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }
}
