package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * An order line of a check-in bill; modifiers are lines of the same shape.
 */
@JsonObject
public class Item {

    @JsonField(name = "name")
    String name;

    @JsonField(name = "amount")
    int amount;

    @JsonField(name = "sum")
    double sum;

    @JsonField(name = "modifiers")
    List<Item> modifiers;

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public double getSum() {
        return sum;
    }

    public List<Item> getModifiers() {
        return modifiers;
    }
}
