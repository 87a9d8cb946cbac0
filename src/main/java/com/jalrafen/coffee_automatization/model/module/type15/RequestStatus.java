/*
 * Holds the parsed SMS request reply. When a key is absent, LoganSquare leaves its field at the
 * Java default: success is false and description is null.
 */
package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of the Platius SMS request.
 */
@JsonObject
public class RequestStatus {

    @JsonField(name = "success")
    boolean success;

    @JsonField(name = "description")
    String description;

    public boolean isSuccess() {
        return success;
    }

    public String getDescription() {
        return description;
    }
}
