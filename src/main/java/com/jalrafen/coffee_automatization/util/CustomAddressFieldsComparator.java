package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.model.module.type18.CustomAddressField;

import java.util.Comparator;

/**
 * Orders the custom address fields of module 18 by their "order" value, lowest first.
 */
public class CustomAddressFieldsComparator implements Comparator<CustomAddressField> {

    @Override
    public int compare(CustomAddressField first, CustomAddressField second) {
        return Integer.compare(first.getOrder(), second.getOrder());
    }
}
