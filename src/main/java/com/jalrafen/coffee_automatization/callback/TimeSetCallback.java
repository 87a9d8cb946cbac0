/*
 * Callback receiving a time in milliseconds together with a flag for instant delivery.
 */
package com.jalrafen.coffee_automatization.callback;

public interface TimeSetCallback {
    void timeSet(long millis, boolean deliveryInstant);
}
