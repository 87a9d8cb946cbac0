/*
 * POSTs the client id and the promo code as form fields, then parses the reply into a
 * PromoCodeActivationResponse with LoganSquare. Because a rejection arrives as a normal reply, the
 * error listener only sees network failures and parse exceptions, which are wrapped in a
 * VolleyError. The null cache entry keeps replies out of Volley's cache, so every activation
 * reaches the server.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.PromoCodeActivationResponse;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a promo code for the client. The reply's success flag and message go to the listener,
 * so a rejected code is not an error.
 */
public class ActivatePromoCodeRequest extends PrettyBaseRequest<PromoCodeActivationResponse> {

    private String clientId;
    private String code;

    public ActivatePromoCodeRequest(Context context, String clientId, String code,
                                    Response.Listener<PromoCodeActivationResponse> listener,
                                    Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.PROMO_CODE_ACTIVATION, listener, errorListener);
        this.clientId = clientId;
        this.code = code;
    }

    @Override
    protected Response<PromoCodeActivationResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data);
            // The raw reply is logged before parsing, so it is visible even when LoganSquare
            // fails.
            Helper.logError("promocode activation", json);
            return Response.success(LoganSquare.parse(json, PromoCodeActivationResponse.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // Both values are read from fields set in the constructor and become the URL-encoded POST
        // body built by Volley.
        params.put("client_id", clientId);
        params.put("code", code);
        return params;
    }
}
