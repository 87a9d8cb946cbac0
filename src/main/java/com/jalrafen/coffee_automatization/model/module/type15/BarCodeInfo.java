package com.jalrafen.coffee_automatization.model.module.type15;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The QR image of a Platius payment code and how long it stays valid, in seconds.
 */
@JsonObject
public class BarCodeInfo {

    @JsonField(name = "expiresIn")
    long expiresIn;

    @JsonField(name = "imageUrl")
    String imageUrl;

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
