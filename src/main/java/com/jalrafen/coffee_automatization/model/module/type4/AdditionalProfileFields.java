/*
 * Parses the profile-field module into Group objects, each with its own Field list. Without a
 * "groups" key, the list stays the empty one created here.
 */
package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 4 (extra profile fields), stored whole: {"type":4,"groups":[Group]}.
 */
@JsonObject
public class AdditionalProfileFields {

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
