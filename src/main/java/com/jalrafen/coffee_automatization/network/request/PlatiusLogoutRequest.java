/*
 * Sends a POST to the Platius logout endpoint and parses the reply with LoganSquare into a
 * PlatiusLogoutResponse.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.PlatiusLogoutResponse;

import java.io.IOException;

public class PlatiusLogoutRequest extends PrettyBaseRequest<PlatiusLogoutResponse> {

    public PlatiusLogoutRequest(Context context,
                                Response.Listener<PlatiusLogoutResponse> listener,
                                Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, Constants.PLATIUS_LOGOUT_URL, listener, errorListener);
        // 15-second timeout, 2 retries, backoff multiplier 1. Volley grows the timeout by itself
        // times the multiplier on each retry, so the three attempts wait 15, 30 and 60 seconds.
        setRetryPolicy(new DefaultRetryPolicy(15000,
                2, 1f));
    }

    @Override
    protected Response<PlatiusLogoutResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(
                    LoganSquare.parse(new String(response.data), PlatiusLogoutResponse.class),
                    null);
        } catch (IOException e) {
            e.printStackTrace();
            // A reply that LoganSquare can't read becomes a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
