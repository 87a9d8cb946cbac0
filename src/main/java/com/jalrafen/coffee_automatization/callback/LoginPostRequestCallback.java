/*
 * Callback reporting a login result as a success flag plus a card balance string.
 */
package com.jalrafen.coffee_automatization.callback;

public interface LoginPostRequestCallback {
    void loginSuccess(boolean success, String cardBalance);
}
