/*
 * Holds one selectable option: title, picture, description, default flag, sort order, id and
 * count, plus a base price and an optional list of per-venue prices. Its mapper fills it from
 * JSON, and it travels between Android components as a Parcelable. compareTo sorts choices by the
 * order field alone. getPrice(venueID) looks up a venue's entry in the price list and falls back
 * to the base price when there is none.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class Choice implements  Parcelable,Comparable<Choice>{
    private String picture;
    private String description;
    private String title;
    private boolean defaultChoice;
    private double price;
    private int order;
    private List<Price> prices;
    private String id;
    private int count;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDefaultChoice() {
        return defaultChoice;
    }

    public void setDefaultChoice(boolean defaultChoice) {
        this.defaultChoice = defaultChoice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * When no list is set this returns a new empty list, not the field, so anything added to that
     * result is not kept on the object.
     */
    public List<Price> getPrices() {
        if (prices==null){
            return new ArrayList<>();
        }
        return prices;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the price of the first Price whose venue equals venueID, otherwise the base price.
     * Example: base 100 with entries A→120 and B→90 gives 90 for B and 100 for C. Each comparison
     * is logged at error level.
     */
    public double getPrice(String venueID){
        if (prices==null){
            return this.price;
        }
        for (Price price: prices){
            Helper.logError("equal "+venueID+" " +price.getVenue(), String.valueOf(price.getVenue().equals(venueID)));
            if (price.getVenue().equals(venueID))
            return price.getPrice();
        }
        // Here price means the field, because the loop variable is out of scope at this point.
        return price;
    }

    public Choice(String picture, String description, String title, boolean defaultChoice, double price, int order, List<Price> prices, String id, int count) {
        this.picture = picture;
        this.description = description;
        this.title = title;
        this.defaultChoice = defaultChoice;
        this.price = price;
        this.order = order;
        this.prices = prices;
        this.id = id;
        this.count = count;
    }
    public Choice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sorts ascending by order only, so two choices with equal order compare as 0 whatever their
     * other fields hold.
     */
    @Override
    public int compareTo(Choice another) {
        if (this.order>another.order){
            return 1;
        } else if(this.order<another.order){
            return -1;
        }else {
            return 0;
        }
    }

    /**
     * The fields must be written in exactly the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.picture);
        dest.writeString(this.description);
        dest.writeString(this.title);
        dest.writeByte(this.defaultChoice ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.price);
        dest.writeInt(this.order);
        // writeTypedList accepts a null list, and createTypedArrayList then reads it back as null.
        dest.writeTypedList(this.prices);
        dest.writeString(this.id);
    }

    /**
     * Reads in the same order writeToParcel wrote. The price list is rebuilt through
     * Price.CREATOR.
     */
    protected Choice(Parcel in) {
        this.picture = in.readString();
        this.description = in.readString();
        this.title = in.readString();
        this.defaultChoice = in.readByte() != 0;
        this.price = in.readDouble();
        this.order = in.readInt();
        this.prices = in.createTypedArrayList(Price.CREATOR);
        this.id = in.readString();
    }

    public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {
        @Override
        public Choice createFromParcel(Parcel source) {
            return new Choice(source);
        }

        @Override
        public Choice[] newArray(int size) {
            return new Choice[size];
        }
    };
}
