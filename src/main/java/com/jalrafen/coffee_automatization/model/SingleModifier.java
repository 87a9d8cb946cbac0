/*
 * Models one counted modifier of a product, both as LoganSquare maps it from menu or order JSON
 * and as a Parcelable passed between Android components. Two amounts coexist: count holds the
 * user's pick and serverQuantity the quantity the server sent for a modifier inside an order line,
 * and getQuantity prefers the latter when it is positive. Price is resolved per venue by
 * getPrice(venueId), which scans the prices list and falls back to the base price. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * An extra the user adds to a product in a counted amount (count), between min and max, each at
 * its own price.
 */
@JsonObject
public class SingleModifier implements Parcelable {
    @JsonField(name = "modifier_id")
    private String modifier_id;

    @JsonField(name = "title")
    private String title;

    /**
     * Name and quantity as the server sends them for modifiers inside an order line.
     */
    @JsonField(name = "name")
    private String name;

    /**
     * Not named quantity, so JSON reads and writes this field itself rather than getQuantity().
     */
    @JsonField(name = "quantity")
    public int serverQuantity;

    @JsonField(name = "price")
    private double price;

    @JsonField(name = "prices")
    private List<Price> prices;

    /**
     * min and max bound count, but setCount does not clamp to them, so keeping count inside the
     * range is up to callers.
     */
    @JsonField(name = "min")
    private int min;

    @JsonField(name = "max")
    private int max;

    /**
     * Public like serverQuantity, so it can be set directly as well as through setOrder.
     */
    @JsonField(name = "order")
    public int order;

    @JsonField(name = "count")
    private int count;

    public SingleModifier() {
    }

    public String getModifier_id() {
        return modifier_id;
    }

    public void setModifier_id(String modifier_id) {
        this.modifier_id = modifier_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The quantity the server sent, or else the count the user picked.
     */
    public int getQuantity() {
        // Zero or a negative value counts as not sent: serverQuantity 2 with count 5 gives 2,
        // while serverQuantity 0 with count 5 gives 5.
        if (serverQuantity > 0) {
            return serverQuantity;
        }
        return count;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The price listed for venueId, else the base price.
     */
    public double getPrice(String venueId) {
        // prices is null when the JSON had no prices key; then, or when no entry matches, the base
        // price is returned. With prices [{A, 120}], venue A gives 120 and venue B or a null
        // venueId gives price; if a venue is listed twice the first entry wins.
        if (prices != null) {
            for (Price p : prices) {
                if (p.getVenue() != null && p.getVenue().equals(venueId)) {
                    return p.getPrice();
                }
            }
        }
        return price;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Leaves out name, serverQuantity, prices and order.
        return "SingleModifier{modifier_id='" + modifier_id + "', title='" + title + "', price=" + price
                + ", min=" + min + ", max=" + max + ", count=" + count + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field in this order; the Parcel constructor mirrors it one for one, so a
        // new field must go at the same position in both.
        dest.writeString(this.modifier_id);
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeInt(this.serverQuantity);
        dest.writeDouble(this.price);
        // writeTypedList records a null list as null and createTypedArrayList then gives null
        // back, so a missing prices list survives the round trip.
        dest.writeTypedList(this.prices);
        dest.writeInt(this.min);
        dest.writeInt(this.max);
        dest.writeInt(this.order);
        dest.writeInt(this.count);
    }

    protected SingleModifier(Parcel in) {
        this.modifier_id = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.serverQuantity = in.readInt();
        this.price = in.readDouble();
        this.prices = in.createTypedArrayList(Price.CREATOR);
        this.min = in.readInt();
        this.max = in.readInt();
        this.order = in.readInt();
        this.count = in.readInt();
    }

    /**
     * Android looks this up by the name CREATOR when unparceling a SingleModifier.
     */
    public static final Parcelable.Creator<SingleModifier> CREATOR = new Parcelable.Creator<SingleModifier>() {
        @Override
        public SingleModifier createFromParcel(Parcel source) {
            return new SingleModifier(source);
        }

        @Override
        public SingleModifier[] newArray(int size) {
            return new SingleModifier[size];
        }
    };
}
