/*
 * Holds what validation said about one basket line: its product id, a list of error texts and a
 * list of Substitute offers. Both lists start empty and their getters replace a JSON null with a
 * new empty list, so callers can loop over them without null checks.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation result for one basket line (by product id): its errors and the products
 * offered in its place.
 */
@JsonObject
public class ValidateItem {
    @JsonField(name = "id")
    private String id;

    @JsonField(name = "errors")
    private List<String> errors = new ArrayList<>();

    /**
     * Each Substitute says through isAutoReplace whether it may be swapped in without asking.
     */
    @JsonField(name = "substitutes")
    private List<Substitute> substitutes = new ArrayList<>();

    public ValidateItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Never null.
     */
    public List<String> getErrors() {
        if (errors == null) {
            errors = new ArrayList<>();
        }
        return errors;
    }

    /**
     * A null passed here is stored as is; the next getErrors call turns it into a new empty list.
     */
    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    /**
     * Never null.
     */
    public List<Substitute> getSubstitutes() {
        if (substitutes == null) {
            substitutes = new ArrayList<>();
        }
        return substitutes;
    }

    /**
     * Same as setErrors: a null is kept until getSubstitutes replaces it with an empty list.
     */
    public void setSubstitutes(List<Substitute> substitutes) {
        this.substitutes = substitutes;
    }
}
