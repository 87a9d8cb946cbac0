/*
 * Data object that LoganSquare fills from the "success" and "description" keys of the promo reply.
 * A key the reply lacks keeps the Java default, so success stays false and description stays null.
 */
package com.jalrafen.coffee_automatization.network.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of the Platius promo activation: a success flag and the text to show the user.
 */
@JsonObject
public class SuccessStatus {

    @JsonField(name = "success")
    boolean success;

    @JsonField(name = "description")
    String description;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // A null description is printed as the text "null".
        return "SuccessStatus{success=" + success + ", description=" + description + "}";
    }
}
