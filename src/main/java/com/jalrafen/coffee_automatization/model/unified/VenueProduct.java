/*
 * Pairs a venue with its matching products; the MapperTypeConverters classes named on each field
 * turn the JSON into the app's Venue and Product models. The items list is created eagerly and
 * recreated on read if it was set to null, so callers can iterate getItems without a null check.
 * The list returned is the stored one, so changes made to it are kept.
 */
package com.jalrafen.coffee_automatization.model.unified;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.jalrafen.coffee_automatization.model.MapperTypeConverters;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.ArrayList;
import java.util.List;

/**
 * A venue (of any company) that sells a unified-menu product, with its own products matching it.
 */
@JsonObject
public class VenueProduct {
    @JsonField(name = "venue_info", typeConverter = MapperTypeConverters.VenueConverter.class)
    private Venue venueInfo;

    @JsonField(name = "items", typeConverter = MapperTypeConverters.ProductList.class)
    private List<Product> items = new ArrayList<>();

    public VenueProduct() {
    }

    public Venue getVenueInfo() {
        return venueInfo;
    }

    public void setVenueInfo(Venue venueInfo) {
        this.venueInfo = venueInfo;
    }

    /**
     * Never null.
     */
    public List<Product> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }
}
