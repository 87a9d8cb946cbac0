package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of order fields; its group_field names the group in "extra_order_fields".
 */
@JsonObject
public class Group {

    @JsonField(name = "group_field")
    String groupField;

    @JsonField(name = "fields")
    List<Field> fields = new ArrayList<>();

    public String getGroupField() {
        return groupField;
    }

    public List<Field> getFields() {
        return fields;
    }
}
