package com.jalrafen.coffee_automatization.callback;

import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.model.Validation;

/**
 * Outcome of validating the basket: the priced validation, or the error that stopped it.
 */
public interface ValidateCallback {
    void successResponse(Validation response);

    void errorHideProgressBar(VolleyError error);
}
