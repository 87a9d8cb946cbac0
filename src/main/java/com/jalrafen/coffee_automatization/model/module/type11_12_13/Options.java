package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of an order field: the variants of a choice (type 4) with the index of the default one,
 * and the latest date of a date field (type 3, yyyy-MM-dd).
 */
@JsonObject
public class Options {

    @JsonField(name = "variants")
    List<String> variants = new ArrayList<>();

    @JsonField(name = "default_variant")
    int defaultVariant;

    @JsonField(name = "max_date")
    String maxDate;

    public List<String> getVariants() {
        return variants;
    }

    public int getDefaultVariant() {
        return defaultVariant;
    }

    public String getMaxDate() {
        return maxDate;
    }
}
