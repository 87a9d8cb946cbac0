/*
 * LoganSquare parses the module's groups into Group objects, each carrying its own field list. The
 * list starts empty, so a module without a "groups" key yields an empty list rather than null.
 */
package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 11 (extra order fields), stored whole: {"type":11,"groups":[Group]}.
 */
@JsonObject
public class AdditionalOrderFields {

    @JsonField(name = "type")
    int type;

    @JsonField(name = "groups")
    List<Group> groups = new ArrayList<>();

    public int getType() {
        return type;
    }

    public List<Group> getGroups() {
        return groups;
    }
}
