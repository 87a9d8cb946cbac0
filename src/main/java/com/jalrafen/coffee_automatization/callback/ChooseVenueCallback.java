/*
 * Callback with a single argument-free notification for an item click.
 */
package com.jalrafen.coffee_automatization.callback;

public interface ChooseVenueCallback {
    void itemClick();
}
