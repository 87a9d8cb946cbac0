/*
 * Street pairs Coordinates with an Address. It is filled through Gson-exposed fields or through
 * the JSON mapper's setters, and it can pass between Android components as a Parcelable. Its text
 * form and its equality use only the address.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class Street  implements Parcelable{
    @Expose
    public Coordinates coordinates;

    @Expose
    public Address address;

    public Street(){}

   public Street(Coordinates coordinates, Address address){
        this.coordinates = coordinates;
        this.address = address;
   }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public Address getAddress() {
        return address;
    }

    @Override
    public String toString() {
        // A street without an address prints as an empty string.
        if(this.address == null)
            return "";
        return this.address.toString();
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the two values in this same order: coordinates, then
        // address.
        dest.writeParcelable(this.coordinates, flags);
        dest.writeParcelable(this.address, flags);
    }

    public Street(Parcel parcel){
        this.coordinates = parcel.readParcelable(Street.class.getClassLoader());
        this.address = parcel.readParcelable(Coordinates.class.getClassLoader());
    }

    public static final Parcelable.Creator<Street> CREATOR = new Parcelable.Creator<Street>() {

        public Street createFromParcel(Parcel in) {
            return new Street(in);
        }

        public Street[] newArray(int size) {
            return new Street[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof Street) {
            Street street = (Street) o;
            // Two streets whose addresses are both null count as equal; coordinates are never
            // compared.
            if (this.address == null)
                return street.getAddress() == null;
            return this.address.equals(street.getAddress());
        }
        // Any argument that is not a Street, null included, ends up in Object.equals and compares
        // unequal.
        return super.equals(o);
    }
}
