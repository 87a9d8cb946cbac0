package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper that stores the ids of basket lines the last validation flagged, as JSON.
 */
@JsonObject
public class EnableIDs {
    @JsonField(name = "enable_ids")
    private List<String> enableIDs = new ArrayList<>();

    public EnableIDs() {
    }

    /**
     * Never null.
     */
    public List<String> getEnableIDs() {
        if (enableIDs == null) {
            enableIDs = new ArrayList<>();
        }
        return enableIDs;
    }

    public void setEnableIDs(List<String> enableIDs) {
        this.enableIDs = enableIDs;
    }
}
