package com.jalrafen.coffee_automatization.model.module.type5;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Module 5 (geo push) info.
 */
@JsonObject
public class GeoPushInfo {

    /**
     * Time of the client's last order, in seconds.
     */
    @JsonField(name = "last_order_timestamp")
    long lastOrderTimestamp;

    public long getLastOrderTimestamp() {
        return lastOrderTimestamp;
    }
}
