package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of the request that sends the iiko card SMS code.
 */
@JsonObject
public class IikoCardPhoneVerificationResponse {

    @JsonField(name = "success")
    boolean success;

    @JsonField(name = "description")
    String description;

    public boolean getSuccess() {
        return success;
    }

    public String getDescription() {
        return description;
    }
}
