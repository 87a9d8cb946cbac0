package com.jalrafen.coffee_automatization.model.module.type18;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Module 18: an extra delivery address field (type 0 text, 1 number), from the module's
 * info.fields. title_short labels the value in the address.
 */
@JsonObject
public class CustomAddressField {

    @JsonField(name = "field")
    String field;

    @JsonField(name = "title")
    String title;

    @JsonField(name = "title_short")
    String titleShort;

    @JsonField(name = "type")
    int type;

    @JsonField(name = "required")
    boolean required;

    @JsonField(name = "order")
    int order;

    public String getField() {
        return field;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleShort() {
        return titleShort;
    }

    public int getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public int getOrder() {
        return order;
    }
}
