/*
 * Callback exposing one argument-free updateModifier notification.
 */
package com.jalrafen.coffee_automatization.callback;

public interface ModifierCallback {
    void updateModifier();
}
