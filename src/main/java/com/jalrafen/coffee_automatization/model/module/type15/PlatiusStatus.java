package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Platius status: whether the user is authorised and, if so, the payment code and its QR image.
 */
@JsonObject
public class PlatiusStatus {

    @JsonField(name = "authorized")
    boolean authorized;

    @JsonField(name = "paymentCode")
    String paymentCode;

    @JsonField(name = "barCodeInfo")
    BarCodeInfo barCodeInfo;

    public boolean isAuthorized() {
        return authorized;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public BarCodeInfo getBarCodeInfo() {
        return barCodeInfo;
    }
}
