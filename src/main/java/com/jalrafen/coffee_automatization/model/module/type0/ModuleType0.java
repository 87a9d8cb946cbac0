/*
 * LoganSquare fills type and info from the module JSON, and the subscription texts are reached
 * through getInfo().getScreen(). A missing key leaves its getter returning zero or null.
 */
package com.jalrafen.coffee_automatization.model.module.type0;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Module 0 (subscription), stored whole: {"type":0,"info":{"screen":{"title","description"}}}.
 */
@JsonObject
public class ModuleType0 {

    @JsonField(name = "type")
    int type;

    @JsonField(name = "info")
    Info info;

    public int getType() {
        return type;
    }

    public Info getInfo() {
        return info;
    }
}
