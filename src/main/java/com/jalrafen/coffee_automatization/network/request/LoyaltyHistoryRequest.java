/*
 * Fetches the loyalty history for the current client and delivers the reply as a JSONObject
 * decoded on a worker thread.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyHistoryRequest extends PrettyBaseRequest<JSONObject> {

    public LoyaltyHistoryRequest(Context context, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // The client id is formatted into the URL when the request is built, so a later change of
        // id needs a new request.
        super(context, Method.GET, String.format(Constants.LOYALTY_HISTORY_URL, UserData.getClientID(context)), responseListener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject json = new JSONObject(new String(response.data));
            return Response.success(json, null);
        } catch (JSONException e) {
            e.printStackTrace();
            // For a body that isn't JSON the error wraps the raw response rather than the
            // JSONException.
            return Response.error(new VolleyError(response));
        }
    }

}
