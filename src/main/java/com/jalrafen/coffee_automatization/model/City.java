/*
 * Holds a city name and its id as public strings, and can be passed between Android components as
 * a Parcelable. The Parcel constructor reads both strings in the order writeToParcel writes them,
 * and CREATOR builds new instances through that constructor.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {
    public String city;
    public String id;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order matters and must match the Parcel constructor: city first, then id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.city);
        dest.writeString(this.id);
    }

    public City() {
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    protected City(Parcel in) {
        this.city = in.readString();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
