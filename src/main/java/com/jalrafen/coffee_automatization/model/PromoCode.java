package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A promo code the client has entered: its title and what it gave (kind, as text).
 */
@JsonObject
public class PromoCode {
    @JsonField(name = "title")
    private String title;

    @JsonField(name = "kind")
    private String kind;

    public PromoCode() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
