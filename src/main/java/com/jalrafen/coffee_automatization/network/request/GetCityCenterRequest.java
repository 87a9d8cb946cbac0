package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;

import org.json.JSONObject;

/**
 * Looks up the starting coordinates for a city. The callback runs only when the reply carries
 * both "lat" and "lon"; they may come as numbers or numeric strings.
 */
public class GetCityCenterRequest extends PrettyBaseRequest<JSONObject> {

    public interface CityCenterCallback {
        void centerReceived(float lat, float lon);
    }

    public GetCityCenterRequest(Context context, final CityCenterCallback callback, String city) {
        // Uri.encode(null) gives null, which would be formatted as the text "null".
        super(context, Method.GET, String.format(Constants.CITY_CENTER_LOCATION_URL,
                city == null ? "" : Uri.encode(city)), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("lat") && response.has("lon")) {
                    callback.centerReceived((float) response.optDouble("lat"),
                            (float) response.optDouble("lon"));
                }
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
            return Response.error(new ParseError(e));
        }
    }
}
