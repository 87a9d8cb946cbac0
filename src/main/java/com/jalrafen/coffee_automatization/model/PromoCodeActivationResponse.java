/*
 * Maps the server's reply to a promo code entry into a flag and the server's message text.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to entering a promo code.
 */
@JsonObject
public class PromoCodeActivationResponse {
    @JsonField(name = "success")
    private boolean success;

    @JsonField(name = "message")
    private String message;

    public PromoCodeActivationResponse() {
    }

    /**
     * Named getSuccess rather than isSuccess; if the JSON has no success key the field keeps the
     * Java default false.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
