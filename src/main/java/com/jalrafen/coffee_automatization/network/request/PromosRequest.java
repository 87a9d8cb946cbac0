/*
 * Sends a GET to PROMOS_URL and has LoganSquare parse the "promos" array of the JSON body into
 * Promo objects, which go to the listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Promo;

import java.util.List;

import org.json.JSONObject;

public class PromosRequest extends PrettyBaseRequest<List<Promo>> {
    public PromosRequest(Context context, Response.Listener<List<Promo>> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.PROMOS_URL, listener, errorListener);
    }

    @Override
    protected Response<List<Promo>> parseNetworkResponse(NetworkResponse response) {
        try
        {
            JSONObject  object      = new JSONObject(new String(response.data));
            // A missing "promos" array gives null here, so toString throws and the catch below
            // sends a VolleyError to the error listener.
            String      jsonString  = object.optJSONArray("promos").toString();
            List<Promo> list        = LoganSquare.parseList(jsonString, Promo.class);

            // A null cache entry keeps Volley from caching the list.
            return Response.success(list, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
