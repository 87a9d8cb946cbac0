package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Venue list attached to a product. It is parcelled as a plain string list.
 */
public class Restriction implements Parcelable {
    public List<String> venues;

    public Restriction() {

    }

    protected Restriction(Parcel in) {
        venues = in.createStringArrayList();
    }

    public static final Creator<Restriction> CREATOR = new Creator<Restriction>() {
        @Override
        public Restriction createFromParcel(Parcel in) {
            return new Restriction(in);
        }

        @Override
        public Restriction[] newArray(int size) {
            return new Restriction[size];
        }
    };

    public List<String> getVenues() {
        return venues;
    }

    public void setVenues(List<String> venues) {
        this.venues = venues;
    }

    /**
     * A Restriction parsed without a "venues" array has it null, and then contains no venue.
     */
    public boolean containsVenue(String venue) {
        return venues != null && venues.contains(venue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(venues);
    }
}
