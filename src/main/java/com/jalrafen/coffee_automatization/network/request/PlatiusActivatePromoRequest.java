/*
 * POSTs the promo code as the form field "code" to the Platius activation URL and parses the JSON
 * reply with LoganSquare into SuccessStatus for the listener. The code is kept in a field because
 * Volley reads the body through getParams when it builds the request, after construction.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a Platius promo code and parses the reply into SuccessStatus.
 */
public class PlatiusActivatePromoRequest extends PrettyBaseRequest<SuccessStatus> {

    private String code;

    public PlatiusActivatePromoRequest(Context context, String code,
                                       Response.Listener<SuccessStatus> listener,
                                       Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, Constants.PLATIUS_ACTIVATE_PROMO_URL, listener, errorListener);
        this.code = code;
    }

    @Override
    protected Response<SuccessStatus> parseNetworkResponse(NetworkResponse response) {
        try {
            // A null cache entry keeps the reply out of Volley's cache. A body that LoganSquare
            // can't read becomes a ParseError for the error listener.
            return Response.success(LoganSquare.parse(new String(response.data), SuccessStatus.class), null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        return params;
    }
}
