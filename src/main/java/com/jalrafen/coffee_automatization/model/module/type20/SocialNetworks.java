/*
 * Wraps the "social_networks" array so that LoganSquare can parse each entry into a
 * SocialNetworkItem. The list starts empty, so a missing key gives no links rather than null.
 */
package com.jalrafen.coffee_automatization.model.module.type20;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 20 info: the company's social network links.
 */
@JsonObject
public class SocialNetworks {

    @JsonField(name = "social_networks")
    List<SocialNetworkItem> socialNetworks = new ArrayList<>();

    public List<SocialNetworkItem> getSocialNetworks() {
        return socialNetworks;
    }
}
