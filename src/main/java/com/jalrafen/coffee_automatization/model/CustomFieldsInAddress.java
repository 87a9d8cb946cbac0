/*
 * Holds one extra address field as three strings, field, value and shortTitle. It is passed
 * between Android components as a Parcelable and converted to JSON by
 * CustomFieldsInAddress$$JsonObjectMapper.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomFieldsInAddress implements Parcelable {
    public String field;
    public String value;
    public String shortTitle;

    /**
     * Used by the JSON mapper, which fills the fields through setters. All three stay null until
     * they are set.
     */
    public CustomFieldsInAddress() {
    }

    public CustomFieldsInAddress(String field, String value, String shortTitle) {
        this.field = field;
        this.value = value;
        this.shortTitle = shortTitle;
    }

    /**
     * Reads in the same order that writeToParcel writes: field, value, shortTitle. Changing one
     * order without the other would swap the values.
     */
    public CustomFieldsInAddress(Parcel in) {
        this.field = in.readString();
        this.value = in.readString();
        this.shortTitle = in.readString();
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    ///////////////////////////////
    ////Parcelable stuff /////////
    /////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.field);
        dest.writeString(this.value);
        dest.writeString(this.shortTitle);
    }


    public static final Parcelable.Creator<CustomFieldsInAddress> CREATOR = new Parcelable.Creator<CustomFieldsInAddress>() {
        @Override
        public CustomFieldsInAddress createFromParcel(Parcel source) {
            return new CustomFieldsInAddress(source);
        }

        @Override
        public CustomFieldsInAddress[] newArray(int size) {
            return new CustomFieldsInAddress[size];
        }
    };
}
