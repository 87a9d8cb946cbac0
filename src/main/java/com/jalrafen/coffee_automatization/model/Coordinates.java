/*
 * Holds a geographic point as two doubles. LoganSquare maps it from JSON, and Parcelable carries
 * it between components, writing lat and then lon. toString gives the compact "lat,lon" form.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.Expose;

/**
 * A point as latitude and longitude; the server may send either as a number or a numeric string.
 */
@JsonObject
public class Coordinates implements Parcelable {
    @Expose
    @JsonField(name = "lat")
    private double lat;

    @Expose
    @JsonField(name = "lon")
    private double lon;

    /**
     * Leaves both values at 0.0, which cannot be told apart from a real point at 0,0.
     */
    public Coordinates() {
    }

    public Coordinates(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public String toString() {
        // Uses Java's default double formatting, e.g. lat 55.75 and lon 37.62 give "55.75,37.62".
        return lat + "," + lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude first, then longitude; the Parcel constructor reads them in this same order.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
    }

    protected Coordinates(Parcel in) {
        this.lat = in.readDouble();
        this.lon = in.readDouble();
    }

    public static final Parcelable.Creator<Coordinates> CREATOR = new Parcelable.Creator<Coordinates>() {
        @Override
        public Coordinates createFromParcel(Parcel source) {
            return new Coordinates(source);
        }

        @Override
        public Coordinates[] newArray(int size) {
            return new Coordinates[size];
        }
    };
}
