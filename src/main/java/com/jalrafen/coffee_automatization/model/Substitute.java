package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A product the server offers instead of an unavailable basket line; with autoReplace the app
 * swaps it in without asking.
 */
@JsonObject
public class Substitute {
    @JsonField(name = "item_id")
    private String itemID;

    @JsonField(name = "description")
    private String description;

    @JsonField(name = "auto_replace")
    private boolean autoReplace;

    public Substitute() {
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAutoReplace() {
        return autoReplace;
    }

    public void setAutoReplace(boolean autoReplace) {
        this.autoReplace = autoReplace;
    }
}
