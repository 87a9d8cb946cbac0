/*
 * Maps the guest's name and birthday as two strings from JSON, each with a getter and setter.
 */
package com.jalrafen.coffee_automatization.model.iikocard;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The iiko card guest returned at login and kept in UserData ("iiko_card_guest").
 */
@JsonObject
public class Guest {

    @JsonField(name = "name")
    String name;

    /**
     * Kept as text; no date format is parsed or checked here.
     */
    @JsonField(name = "birthday")
    String birthday;

    public Guest() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
