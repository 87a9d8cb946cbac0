/*
 * Holds one loyalty account that LoganSquare reads from JSON and Android passes between components
 * as a Parcelable. The history list is replaced with an empty one whenever it is found null, so
 * the getter and writeToParcel always hand out a list. The parcel carries the balance first and
 * the item list second, and the Parcel constructor must read them back in that same order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One loyalty account (wallet cashback or points): its balance and its movements.
 */
@JsonObject
public class LoyaltyHistoryData implements Parcelable {
    @JsonField(name = "balance")
    private double balance;

    /**
     * Starts as an empty list, but the JSON parser or setHistoryItems can still set it to null;
     * getHistoryItems repairs that on access.
     */
    @JsonField(name = "history")
    private List<LoyaltyHistoryItem> historyItems = new ArrayList<>();

    public LoyaltyHistoryData() {
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Never null.
     */
    public List<LoyaltyHistoryItem> getHistoryItems() {
        if (historyItems == null) {
            historyItems = new ArrayList<>();
        }
        return historyItems;
    }

    public void setHistoryItems(List<LoyaltyHistoryItem> historyItems) {
        this.historyItems = historyItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.balance);
        // Goes through getHistoryItems rather than the field, so a null list is written as an
        // empty one; each element is flattened by LoyaltyHistoryItem.writeToParcel.
        dest.writeTypedList(getHistoryItems());
    }

    protected LoyaltyHistoryData(Parcel in) {
        this.balance = in.readDouble();
        // Rebuilds the items with LoyaltyHistoryItem.CREATOR, and must come after readDouble
        // because a parcel is read strictly in write order.
        this.historyItems = in.createTypedArrayList(LoyaltyHistoryItem.CREATOR);
    }

    public static final Parcelable.Creator<LoyaltyHistoryData> CREATOR = new Parcelable.Creator<LoyaltyHistoryData>() {
        @Override
        public LoyaltyHistoryData createFromParcel(Parcel source) {
            return new LoyaltyHistoryData(source);
        }

        @Override
        public LoyaltyHistoryData[] newArray(int size) {
            return new LoyaltyHistoryData[size];
        }
    };
}
