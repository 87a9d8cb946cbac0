/*
 * Maps an order found by a check-in code: its id, its lines as Item objects, and its sum before
 * and after discount.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The order found by a check-in code.
 */
@JsonObject
public class Order {

    /**
     * The field is orderId but the JSON key is id.
     */
    @JsonField(name = "id")
    String orderId;

    /**
     * Starts empty, but getItems returns the field as it stands, so a JSON null reaches callers as
     * null.
     */
    @JsonField(name = "items")
    List<Item> items = new ArrayList<>();

    @JsonField(name = "sum")
    double sum;

    @JsonField(name = "sumAfterDiscount")
    double sumAfterDiscount;

    public String getOrderId() {
        return orderId;
    }

    public List<Item> getItems() {
        return items;
    }

    public double getSum() {
        return sum;
    }

    public double getSumAfterDiscount() {
        return sumAfterDiscount;
    }
}
