/*
 * Downloads the gift list and stores its items array as a string through LoadedData. The body is
 * decoded into a JSONObject on a worker thread. The listener built in the constructor logs it and
 * saves the array, while the error listener only logs.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftsRequest extends PrettyBaseRequest<JSONObject> {

    public GiftsRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.GIFTS_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObj) {
                Helper.logError("GIFTS", "gifts: " + jObj.toString());
                // When the reply has no "items" array nothing is saved, so whatever gifts were
                // stored before remain.
                if (jObj.optJSONArray("items") != null) {
                    LoadedData.setGifts(mContext, jObj.optJSONArray("items").toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("GIFTS", "gifts: " + error.toString());
                error.printStackTrace();
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data);
            return Response.success(new JSONObject(json), null);
        } catch (JSONException e) {
            // A body that isn't a JSON object is reported as a ParseError and reaches the error
            // listener.
            return Response.error(new ParseError(e));
        }
    }
}
