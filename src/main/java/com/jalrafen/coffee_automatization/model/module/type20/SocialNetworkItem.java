package com.jalrafen.coffee_automatization.model.module.type20;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A social network link: the icon's image URL and the page it opens.
 */
@JsonObject
public class SocialNetworkItem {

    @JsonField(name = "icon")
    String icon;

    @JsonField(name = "reference")
    String reference;

    public String getIcon() {
        return icon;
    }

    public String getReference() {
        return reference;
    }
}
