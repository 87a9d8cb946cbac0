package com.jalrafen.coffee_automatization.model.module.type11_12_13;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One extra order field. Types: 0/8 text, 1 number, 2 counter, 3 date, 4 choice of
 * options.variants, 5 checkbox (default_value "true" checks it). Fields sort by "order".
 */
@JsonObject
public class Field implements Comparable<Field> {

    @JsonField(name = "type")
    int type;

    @JsonField(name = "field")
    String field;

    @JsonField(name = "title")
    String title;

    @JsonField(name = "order")
    int order;

    @JsonField(name = "default_value")
    String defaultValue;

    @JsonField(name = "options")
    Options options;

    @JsonField(name = "restrictions")
    List<Restriction> restrictions = new ArrayList<>();

    public Field() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Options getOptions() {
        return options;
    }

    public List<Restriction> getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(List<Restriction> restrictions) {
        this.restrictions = restrictions;
    }

    /**
     * The view tag of this field's row in the order screen.
     */
    public Object getTag(String groupField) {
        return groupField + ":" + field;
    }

    /**
     * True when the row is to be shown: no restriction names the current payment or delivery
     * type.
     */
    public boolean isRestricted(int payment, int delivery) {
        if (restrictions == null) return true;
        for (Restriction restriction : restrictions) {
            if (restriction.matches(payment, delivery)) return false;
        }
        return true;
    }

    @Override
    public int compareTo(Field other) {
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
