package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The answer to a Platius logout: whether the client is still authorized.
 */
@JsonObject
public class PlatiusLogoutResponse {
    @JsonField(name = "authorized")
    private boolean authorized;

    public PlatiusLogoutResponse() {
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }
}
