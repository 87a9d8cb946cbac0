package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A discount that a loyalty program gave the order (a negative value is a surcharge).
 */
@JsonObject
public class ProgramResult {

    @JsonField(name = "name")
    String name;

    @JsonField(name = "discount")
    double discount;

    public String getName() {
        return name;
    }

    public double getDiscount() {
        return discount;
    }
}
