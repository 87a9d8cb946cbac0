/*
 * Holds the gift choice from a validated order: how many gifts may be picked and the products they
 * are picked from.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gifts the validated order lets the user pick: amount of them out of items.
 */
@JsonObject
public class SelectableGift {
    /**
     * Public as well as having accessors; nothing here ties amount to items.size().
     */
    @JsonField(name = "amount")
    public int amount;

    /**
     * Products are read through MapperTypeConverters.ProductList rather than default list mapping;
     * if JSON sets items to null, getItems swaps in an empty list on its first call.
     */
    @JsonField(name = "items", typeConverter = MapperTypeConverters.ProductList.class)
    private List<Product> items = new ArrayList<>();

    public SelectableGift() {
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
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
