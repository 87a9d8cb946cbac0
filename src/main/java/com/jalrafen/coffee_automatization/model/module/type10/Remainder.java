package com.jalrafen.coffee_automatization.model.module.type10;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * How many of a product a venue has left (module 10). value is null when the venue does not know.
 */
@JsonObject
public class Remainder {
    @JsonField(name = "venue_id")
    private String venueId;

    @JsonField(name = "value")
    private Long value;

    public Remainder() {
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Remainder{venueId='" + venueId + "', value=" + value + '}';
    }
}
