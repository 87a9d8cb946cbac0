package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * The flag is true for a bind result and false for an unbind result.
 */
public interface StripeCallback {
    void successResponse(boolean bind, JSONObject response);

    void errorResponse(boolean bind, VolleyError error);
}
