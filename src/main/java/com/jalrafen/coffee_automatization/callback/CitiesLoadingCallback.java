package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;

public interface CitiesLoadingCallback {
    /**
     * Receives the "cities" array as a raw JSON string.
     */
    void successResponse(String response);

    void errorResponse(VolleyError error);
}
