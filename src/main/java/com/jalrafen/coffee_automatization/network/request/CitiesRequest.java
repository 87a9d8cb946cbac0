/*
 * Fetches the list of cities, saves the raw cities array text in AppConfigData and hands the same
 * text to a CitiesLoadingCallback. A response without a cities array is treated as an error, and
 * nothing is cached. getHeaders replaces the request headers with the client's agent, language,
 * version and id, plus the saved city id.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.callback.CitiesLoadingCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CitiesRequest extends PrettyBaseRequest<JSONObject> {

    public CitiesRequest(final Context mContext, final CitiesLoadingCallback callback) {
        super(mContext, Method.GET, Constants.CITIES_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Building a VolleyError here gives the callback a single error path for both
                // network failures and a missing array.
                if (response.optJSONArray("cities") == null) {
                    callback.errorResponse(new VolleyError("Response has no cities array"));
                    return;
                }
                String havingCities = response.optJSONArray("cities").toString();
                AppConfigData.setCities(mContext, havingCities);
                callback.successResponse(havingCities);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                callback.errorResponse(error);
            }
        });
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Builds the header map from scratch with fields inherited from the base class. Because super
     * is not called, any header the base getHeaders would add is absent unless it is listed here.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("User-agent", VERSION_USER_AGENT);
        params.put("Language", CURRENT_LOCALE);
        params.put("Version", String.valueOf(CURRENT_VERSION));
        params.put("Client-Id", CLIENT_ID_VALUE);
        // City-Id carries whichever city is currently saved in AppConfigData.
        params.put("City-Id", AppConfigData.getSavedCity(context));
        return params;
    }
}
