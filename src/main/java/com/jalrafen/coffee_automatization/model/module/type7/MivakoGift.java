package com.jalrafen.coffee_automatization.model.module.type7;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Module 7, stored whole; the app only checks that it parses.
 */
@JsonObject
public class MivakoGift {

    @JsonField(name = "type")
    int type;

    public int getType() {
        return type;
    }
}
