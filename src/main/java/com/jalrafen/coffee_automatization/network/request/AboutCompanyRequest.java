/*
 * GETs the company info and passes the reply to the listener as a raw JSONObject, with no model
 * mapping and no cache entry. A reply that is not valid JSON reaches the error listener as a
 * ParseError instead.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.jalrafen.coffee_automatization.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the company info and hands the raw JSON to the caller, which stores it.
 */
public class AboutCompanyRequest extends PrettyBaseRequest<JSONObject> {

    public AboutCompanyRequest(Context context, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.ABOUT_COMPANY_URL, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
