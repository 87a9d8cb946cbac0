/*
 * Models a single loyalty movement together with its source order, read from JSON by LoganSquare
 * and moved between Android components as a Parcelable. The nested Order is not Parcelable itself,
 * so writeToParcel flattens it into its id and total after the movement sum. The Parcel
 * constructor then builds a fresh Order from those two values, read in the same order. getOrder
 * creates an empty Order when none was parsed, so parcelling always has an order to read from.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One wallet or points movement: the amount (negative when spent) and the order it came from.
 */
@JsonObject
public class LoyaltyHistoryItem implements Parcelable {
    @JsonField(name = "sum")
    private double sum;

    @JsonField(name = "order")
    private Order order;

    public LoyaltyHistoryItem() {
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    /**
     * Never null.
     */
    public Order getOrder() {
        // Storing the created Order in the field means an item whose JSON had no "order" ends up
        // keeping an Order with a null id and a total of 0.
        if (order == null) {
            order = new Order();
        }
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.sum);
        // Writes the sum, then the order id, then the order total, and the Parcel constructor
        // reads them in exactly that order. A field added to Order must therefore be added at the
        // same position on both sides.
        dest.writeString(getOrder().getOrderId());
        dest.writeDouble(getOrder().getTotalSum());
    }

    protected LoyaltyHistoryItem(Parcel in) {
        this.sum = in.readDouble();
        // A new Order is built here even when the written id was null, so an unparcelled item
        // already holds its order.
        this.order = new Order();
        this.order.setOrderId(in.readString());
        this.order.setTotalSum(in.readDouble());
    }

    public static final Parcelable.Creator<LoyaltyHistoryItem> CREATOR = new Parcelable.Creator<LoyaltyHistoryItem>() {
        @Override
        public LoyaltyHistoryItem createFromParcel(Parcel source) {
            return new LoyaltyHistoryItem(source);
        }

        @Override
        public LoyaltyHistoryItem[] newArray(int size) {
            return new LoyaltyHistoryItem[size];
        }
    };

    /**
     * The order a movement belongs to: its id and total.
     */
    @JsonObject
    public static class Order {
        /**
         * Maps the key "order_id"; "total_sum" is mapped the same way below.
         */
        @JsonField(name = "order_id")
        private String orderId;

        @JsonField(name = "total_sum")
        private double totalSum;

        public Order() {
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public double getTotalSum() {
            return totalSum;
        }

        public void setTotalSum(double totalSum) {
            this.totalSum = totalSum;
        }
    }
}
