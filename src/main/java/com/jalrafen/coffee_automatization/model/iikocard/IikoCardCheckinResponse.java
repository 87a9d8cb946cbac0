package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of a check-in by code: the order and its loyalty results, or success=false with a
 * description.
 */
@JsonObject
public class IikoCardCheckinResponse {

    @JsonField(name = "success")
    boolean success;

    @JsonField(name = "description")
    String description;

    @JsonField(name = "order")
    Order order;

    @JsonField(name = "groupId")
    String groupId;

    @JsonField(name = "promos")
    Promos promos;

    public boolean getSuccess() {
        return success;
    }

    public String getDescription() {
        return description;
    }

    public Order getOrder() {
        return order;
    }

    public String getGroupId() {
        return groupId;
    }

    public Promos getPromos() {
        return promos;
    }
}
