/*
 * Describes one company entry as LoganSquare reads it from JSON, exposing its four string fields
 * through plain getters and setters with no validation or defaults.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A company the app can switch to: its namespace (sent as the Namespace header), name,
 * description and image.
 */
@JsonObject
public class Proxy {
    /**
     * Returned by getNamespace exactly as received, with no trimming or null check, so an absent
     * key gives null.
     */
    @JsonField(name = "namespace")
    private String namespace;

    @JsonField(name = "name")
    private String name;

    @JsonField(name = "description")
    private String description;

    @JsonField(name = "image")
    private String image;

    public Proxy() {
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
