/*
 * Maps the client's subscription to two integers with no checks; a key absent from the JSON leaves
 * its field at 0.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The client's subscription: days left and cups left.
 */
@JsonObject
public class Subscription {
    @JsonField(name = "days")
    private int days;

    /**
     * Counts cups, the same unit as a Tariff's amount.
     */
    @JsonField(name = "amount")
    private int amount;

    public Subscription() {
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
}
