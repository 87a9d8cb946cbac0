/*
 * Sends a GET to the loyalty URL with the phone as a query parameter and turns a 200 reply into a
 * JSONObject for the response listener. Any other status, or a body that is not JSON, reaches the
 * error listener as a VolleyError instead.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs the loyalty card saved for a phone from the loyalty URL and hands back the JSON reply.
 */
public class ElephantLoyaltyGetRequest extends PrettyBaseRequest<JSONObject> {

    public ElephantLoyaltyGetRequest(Context context, String phone,
                                     Response.Listener<JSONObject> responseListener,
                                     Response.ErrorListener errorListener) {
        // Uri.encode escapes the phone's '+' and spaces, so "+7 900" goes out as "%2B7%20900" and
        // the server reads it as one value.
        super(context, Method.GET, Constants.ELEPHANT_LOYALTY_URL + "?phone=" + Uri.encode(phone),
                responseListener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Only 200 counts, so another 2xx such as 204 also becomes an error here.
        if (response.statusCode == 200) {
            try {
                return Response.success(new JSONObject(new String(response.data)), null);
            } catch (JSONException e) {
                e.printStackTrace();
                return Response.error(new VolleyError(e));
            }
        } else {
            return Response.error(new VolleyError(response));
        }
    }
}
