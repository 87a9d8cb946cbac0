package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A promotion applied to the validated order, shown as text.
 */
@JsonObject
public class ValidatePromo {
    @JsonField(name = "text")
    private String text;

    public ValidatePromo() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
