/*
 * Describes one subscription tariff as LoganSquare maps it from JSON, with plain getters and
 * setters and no validation or defaults.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A subscription tariff: amount cups over days days for price.
 */
@JsonObject
public class Tariff {
    @JsonField(name = "id")
    private String id;

    @JsonField(name = "title")
    private String title;

    @JsonField(name = "description")
    private String description;

    /**
     * days and amount are stored as given; nothing here derives a per-cup or per-day price, so 30
     * cups over 30 days for 900 stays just those three values.
     */
    @JsonField(name = "days")
    private int days;

    @JsonField(name = "amount")
    private int amount;

    /**
     * A double, so sums of prices carry floating-point rounding and should be formatted or
     * compared with that in mind.
     */
    @JsonField(name = "price")
    private double price;

    public Tariff() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
