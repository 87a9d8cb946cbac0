/*
 * Posts to the PayPal unbind endpoint with only the client id and reports the result to a
 * PayPalCallback. It passes false as the first argument, so a callback shared with binding can
 * tell the two apart. The raw body is parsed into a JSONObject and handed to the success listener;
 * failures go to the callback and then to a toast.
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

public class PayPalUnbindRequest extends PrettyBaseRequest<JSONObject> {

    private static PayPalCallback callback;

    public PayPalUnbindRequest(final Context mContext, final PayPalCallback payPalUnbindCallback) {
        super(mContext, Method.POST, Constants.UNBIND_PAYPAL_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                payPalUnbindCallback.successResponse(false, jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The callback is told first. A toast then shows the server's description, or
                // internetFailed when the body is missing, is not JSON, or has no description.
                payPalUnbindCallback.errorResponse(false, volleyError);
                try {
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
    }

    @Override
    public Map<String, String> getParams() {
        // Unlike binding, no auth code is sent; only client_id goes in the body.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", CLIENT_ID_VALUE);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A body that fails JSON parsing yields a ParseError and so takes the error path
            // above, including its toast.
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
