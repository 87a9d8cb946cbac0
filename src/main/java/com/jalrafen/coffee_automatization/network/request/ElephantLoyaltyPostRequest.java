/*
 * Posts a card number and a phone to the loyalty URL as form fields and delivers the reply as a
 * JSONObject. The base class takes the context, method and URL. getParams supplies the body when
 * Volley sends the request, and parseNetworkResponse decodes the reply on a worker thread.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ElephantLoyaltyPostRequest extends PrettyBaseRequest<JSONObject> {

    private String card;

    private String phone;

    public ElephantLoyaltyPostRequest(Context mContext, String card, String phone, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        super(mContext, Method.POST, Constants.ELEPHANT_LOYALTY_URL, responseListener, errorListener);
        this.card = card;
        this.phone = phone;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Only status 200 is decoded. Another status that reaches parsing, such as 204, becomes a
        // VolleyError carrying the raw response. A body that isn't a JSON object becomes one
        // carrying the JSONException.
        if (response.statusCode == 200) {
            try {
                JSONObject json = new JSONObject(new String(response.data));
                // A null cache entry means Volley writes nothing for this reply to its cache.
                return Response.success(json, null);
            } catch (JSONException e) {
                e.printStackTrace();
                return Response.error(new VolleyError(e));
            }
        } else {
            return Response.error(new VolleyError(response));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("card", card);
        mMap.put("phone", phone);
        return mMap;
    }
}
