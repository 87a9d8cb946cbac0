/*
 * Describes one profile field as parsed by LoganSquare and exposes it read-only through getters;
 * options matters only for the choice and date types. Sorting a field list relies on compareTo,
 * which ranks fields by order, ascending.
 */
package com.jalrafen.coffee_automatization.model.module.type4;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One extra profile field. Types: 0/1 text (1 numeric), 2 counter, 3 date, 4 choice of
 * options.variants, 5 checkbox. Fields sort by "order".
 */
@JsonObject
public class Field implements Comparable<Field> {

    @JsonField(name = "type")
    int type;

    @JsonField(name = "field")
    String field;

    @JsonField(name = "title")
    String title;

    @JsonField(name = "required")
    boolean required;

    @JsonField(name = "order")
    int order;

    @JsonField(name = "options")
    Options options;

    public int getType() {
        return type;
    }

    public String getField() {
        return field;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return required;
    }

    public int getOrder() {
        return order;
    }

    public Options getOptions() {
        return options;
    }

    @Override
    public int compareTo(Field other) {
        // Uses comparisons rather than subtraction, so extreme order values cannot overflow. For
        // example, orders 2 and 5 give -1, and equal orders give 0, so a stable sort keeps such
        // fields in list order.
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
