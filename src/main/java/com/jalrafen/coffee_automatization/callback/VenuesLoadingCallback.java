package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;

public interface VenuesLoadingCallback {
    /**
     * Receives the whole reply as a JSON string; the venues are already cached by then.
     */
    void successResponse(String response);

    void errorResponse(VolleyError error);
}
