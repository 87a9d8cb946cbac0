/*
 * LoganSquare copies the two screen strings from JSON. There are no setters, so the values change
 * only by parsing again, and a missing key leaves its getter returning null.
 */
package com.jalrafen.coffee_automatization.model.module.type0;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Title and description of the subscription screen.
 */
@JsonObject
public class Screen {

    @JsonField(name = "title")
    String title;

    @JsonField(name = "description")
    String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
