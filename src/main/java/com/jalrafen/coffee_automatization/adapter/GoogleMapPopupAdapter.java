/*
 * Supplies the body of map marker info windows for venues. Each marker's snippet holds an index
 * into the venue list. The popup shows the venue's title and schedule, plus a choose button that
 * hands the venue to ChooseVenueOnMapCallback and is shown only if the constructor flag asks for
 * it.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.ChooseVenueOnMapCallback;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

public class GoogleMapPopupAdapter implements GoogleMap.InfoWindowAdapter
{
    private LayoutInflater inflater;
    private List<Venue> venues;
    private boolean showChooseVenueButton;
    private ChooseVenueOnMapCallback callback;

    public GoogleMapPopupAdapter(LayoutInflater inflater, List<Venue> venues, boolean showChooseVenueButton, ChooseVenueOnMapCallback callback)
    {
        this.inflater = inflater;
        this.venues = venues;
        this.showChooseVenueButton = showChooseVenueButton;
        this.callback = callback;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        // Returning null leaves the default info-window frame in place, so the map then asks
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker)
    {
        // The snippet must be a decimal index into venues. For example, "3" selects venues.get(3).
        // A non-numeric snippet throws NumberFormatException, and an out-of-range index throws
        // IndexOutOfBoundsException.
        int venueIndex = Integer.parseInt(marker.getSnippet());
        final Venue currentVenue = venues.get(venueIndex);
        View view = inflater.inflate(R.layout.googlemap_popup, null);
        ((TextView) view.findViewById(R.id.distanceTextView)).setText(currentVenue.getTitle());
        ((TextView) view.findViewById(R.id.venueTitle)).setText(currentVenue.getTitle());
        ((TextView) view.findViewById(R.id.clockTitle)).setText(currentVenue.getSchedule());
        // The click handler passes the venue resolved from this marker's snippet.
        Button button = view.findViewById(R.id.chooseVenue);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.chooseVenue(currentVenue);
            }
        });

        // The button is always inflated and wired. The flag only switches it between VISIBLE and
        // GONE.
        if (showChooseVenueButton)
        {
            button.setVisibility(View.VISIBLE);
        }
        else
        {
            button.setVisibility(View.GONE);
        }
        return view;
    }
}
