package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Hides an order field for one payment type (type 0) or one delivery type (type 1); value is that
 * payment or delivery type id.
 */
@JsonObject
public class Restriction {

    public static final int PAYMENT = 0;
    public static final int DELIVERY = 1;

    @JsonField(name = "type")
    int type;

    @JsonField(name = "value")
    int value;

    public Restriction() {
    }

    public Restriction(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    boolean matches(int payment, int delivery) {
        return (type == PAYMENT && value == payment) || (type == DELIVERY && value == delivery);
    }
}
