/*
 * Callback with one argument-free notification that a user has registered.
 */
package com.jalrafen.coffee_automatization.callback;

public interface RegisterCallback {
    void userRegistered();
}
