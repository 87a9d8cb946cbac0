/*
 * Plain LoganSquare JSON bean for a product, holding its id, title, picture and minimum price. It
 * has no parcel support, so passing it between components needs another form.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A product of the unified (all companies) menu, with the lowest price any venue sells it for.
 */
@JsonObject
public class Item {
    @JsonField(name = "id")
    private String id;

    @JsonField(name = "title")
    private String title;

    @JsonField(name = "pic")
    private String pic;

    /**
     * Primitive double mapped from "min_price". It cannot be null and starts at 0.0.
     */
    @JsonField(name = "min_price")
    private double minPrice;

    public Item() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }
}
