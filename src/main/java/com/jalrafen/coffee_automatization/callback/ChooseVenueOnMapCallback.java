package com.jalrafen.coffee_automatization.callback;

import com.jalrafen.coffee_automatization.model.Venue;

/**
 * Reports the venue picked from a map marker's popup.
 */
public interface ChooseVenueOnMapCallback {
    void chooseVenue(Venue venue);
}
