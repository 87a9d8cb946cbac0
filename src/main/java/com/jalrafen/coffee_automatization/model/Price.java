/*
 * Holds one venue's price as a plain bean that LoganSquare fills from JSON and that Android can
 * pass between components as a Parcelable. SingleModifier.getPrice(venueId) scans a list of these
 * for a matching venue.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The price of a product, choice or modifier at one venue.
 */
@JsonObject
public class Price implements Parcelable {
    @JsonField(name = "venue")
    private String venue;

    @JsonField(name = "price")
    private double price;

    public Price() {
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "Price{venue='" + venue + "', price=" + price + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these two writes is the parcel format: the Price(Parcel) constructor reads
        // the string first, then the double, so both must change together.
        dest.writeString(this.venue);
        dest.writeDouble(this.price);
    }

    protected Price(Parcel in) {
        this.venue = in.readString();
        this.price = in.readDouble();
    }

    /**
     * Android finds this field by the exact name CREATOR when it unparcels a Price, including
     * inside SingleModifier's typed prices list.
     */
    public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
