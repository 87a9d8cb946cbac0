package com.jalrafen.coffee_automatization.callback;

import com.jalrafen.coffee_automatization.model.Venue;

public interface VenuesFragmentCallback {
    void onVenueClick(int position, Venue venue);
}
