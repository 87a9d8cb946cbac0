package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of the iiko card SMS code check; on success it carries the guest.
 */
@JsonObject
public class IikoCardPhoneConfirmationResponse {

    @JsonField(name = "success")
    boolean success;

    @JsonField(name = "description")
    String description;

    @JsonField(name = "guest")
    Guest guest;

    public boolean getSuccess() {
        return success;
    }

    public String getDescription() {
        return description;
    }

    public Guest getGuest() {
        return guest;
    }
}
