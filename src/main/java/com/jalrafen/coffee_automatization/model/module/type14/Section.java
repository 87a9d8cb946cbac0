package com.jalrafen.coffee_automatization.model.module.type14;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Module 14: a custom page shown as a web view, from the module's "sections".
 */
@JsonObject
public class Section {

    @JsonField(name = "title")
    String title;

    @JsonField(name = "url")
    String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
