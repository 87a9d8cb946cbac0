package com.jalrafen.coffee_automatization.callback;

/**
 * Set on CityConfirmDialogFragment; the dialog calls nothing on it.
 */
public interface CityConfirmCallback {
}
