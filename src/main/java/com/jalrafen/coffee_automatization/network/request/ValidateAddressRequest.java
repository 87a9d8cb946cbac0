/*
 * Sends a GET whose URL embeds the street JSON through the ADDRESS_VALIDATE_URL format string. The
 * reply is parsed as a JSONObject, logged and handed to the callback. A body that doesn't parse
 * becomes a ParseError, and the error listener only prints it, so the callback is never called on
 * failure.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;

/**
 * GETs the address validation for a Street JSON and hands the reply to the callback. Errors are
 * only printed.
 */
public class ValidateAddressRequest extends PrettyBaseRequest<JSONObject> {

    public interface ValidateAddressCallback {
        void addressValidated(JSONObject response);
    }

    public ValidateAddressRequest(Context context, final ValidateAddressCallback callback, String streetJson) {
        // '%' is left as it is: the caller already writes the street's spaces as "%20".
        super(context, Method.GET, String.format(Constants.ADDRESS_VALIDATE_URL, Uri.encode(streetJson, "%")),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Helper.logError("validate_address", response.toString());
                        callback.addressValidated(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (Exception e) {
            // Catching Exception rather than only JSONException also turns runtime failures during
            // parsing into a ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
    }
}
