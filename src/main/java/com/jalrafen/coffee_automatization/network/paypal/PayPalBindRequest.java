/*
 * Posts a PayPal authorization code to the bind endpoint and reports the outcome to a
 * PayPalCallback, passing true as the first argument on both the success and failure paths.
 * getParams supplies the client id and the code kept by the constructor. parseNetworkResponse
 * turns the raw body into a JSONObject, and the anonymous listeners then route success or failure
 * to the callback. On failure the user also sees a toast, taken from the server's description when
 * the error body has one.
 */
package com.jalrafen.coffee_automatization.network.paypal;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPalBindRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Sent as auth_code. It is set in the constructor after super returns, so it is in place
     * before the caller can queue the request.
     */
    private String authCode;

    /**
     * The callback of this request. The anonymous listeners use the constructor parameter
     * directly, so each request answers its own callback.
     */
    private PayPalCallback callback;

    public PayPalBindRequest(final Context mContext, final PayPalCallback payPalCallback, String code) {
        super(mContext, Method.POST, Constants.BIND_PAYPAL_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                payPalCallback.successResponse(true, jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The callback hears about the failure before any toast, even when the error body
                // below cannot be read.
                payPalCallback.errorResponse(true, volleyError);
                try {
                    // When the error carries no network response, or its body is not JSON, the
                    // exception drops to the catch, which falls back to the generic internetFailed
                    // text.
                    JSONObject response = new JSONObject(new String(volleyError.networkResponse.data));
                    if (response.has("description")) {
                        Helper.toast(mContext, response.optString("description"));
                    } else {
                        Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                }

            }
        });
        callback = payPalCallback;
        authCode = code;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", CLIENT_ID_VALUE);
        params.put("auth_code", authCode);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A null cache entry keeps Volley from caching the result. A body that is not JSON
            // becomes a ParseError and takes the error path above.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
