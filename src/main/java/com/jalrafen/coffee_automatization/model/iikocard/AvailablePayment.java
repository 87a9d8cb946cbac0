package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A wallet the guest may pay the order with, up to paymentLimit. "selected" is the user's choice
 * and goes back to the server with the order update.
 */
@JsonObject
public class AvailablePayment {

    @JsonField(name = "name")
    String name;

    @JsonField(name = "paymentLimit")
    double paymentLimit;

    @JsonField(name = "selected")
    boolean selected;

    public String getName() {
        return name;
    }

    public double getPaymentLimit() {
        return paymentLimit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
