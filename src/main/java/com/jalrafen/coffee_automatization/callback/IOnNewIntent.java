package com.jalrafen.coffee_automatization.callback;

import android.content.Intent;

public interface IOnNewIntent {
    /**
     * Hands the intent to the host, which returns the id it finds in a VIEW link, or "".
     */
    String onNewIntentCallback(Intent intent);
}
