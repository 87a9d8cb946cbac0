/*
 * Holds the "info" object of module 0; LoganSquare parses its "screen" key into a Screen.
 */
package com.jalrafen.coffee_automatization.model.module.type0;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class Info {

    @JsonField(name = "screen")
    Screen screen;

    public Screen getScreen() {
        return screen;
    }
}
