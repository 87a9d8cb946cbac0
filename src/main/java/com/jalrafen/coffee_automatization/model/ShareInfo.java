/*
 * Holds what the server gives for an invitation share as three strings that LoganSquare maps from
 * JSON, with no checks.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * What an invitation share carries: its text, picture and the inviter's promo code.
 */
@JsonObject
public class ShareInfo {
    @JsonField(name = "text")
    private String text;

    @JsonField(name = "image")
    private String image;

    /**
     * Mapped from the JSON key promo_code; like text and image it is null when the key is absent.
     */
    @JsonField(name = "promo_code")
    private String promoCode;

    public ShareInfo() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }
}
