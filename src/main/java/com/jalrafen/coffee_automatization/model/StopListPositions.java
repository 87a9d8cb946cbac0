/*
 * Lists, for one venue, the ids of products it cannot sell right now, as LoganSquare maps them
 * from JSON.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

/**
 * The ids of the products a venue cannot sell right now.
 */
@JsonObject
public class StopListPositions {
    /**
     * Declared as ArrayList rather than List, so getProducts hands out a mutable list; its null
     * check covers JSON that sends products as null.
     */
    @JsonField(name = "products")
    private ArrayList<String> products = new ArrayList<>();

    @JsonField(name = "venue_id")
    private String venueId;

    public StopListPositions() {
    }

    /**
     * Never null; callers add to it.
     */
    public ArrayList<String> getProducts() {
        if (products == null) {
            products = new ArrayList<>();
        }
        return products;
    }

    public void setProducts(ArrayList<String> products) {
        this.products = products;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }
}
