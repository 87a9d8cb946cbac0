package com.jalrafen.coffee_automatization.model;

/**
 * How the cafe confirms an order with the customer (module 16): by SMS or by a call. The name is
 * also the text the spinner shows.
 */
public class ConfirmationType {
    public static final String CONFIRM_BY_SMS = "Подтверждение по SMS";
    public static final String CONFIRM_BY_CALL = "Подтверждение звонком";

    private String name;

    public ConfirmationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
