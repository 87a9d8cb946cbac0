/*
 * Asks the server for the address at a map point and passes the first candidate to an
 * AddressByLocationCallback. The coordinates are formatted into the URL at construction, and the
 * reply is decoded into a JSONObject on a worker thread. The listener then picks out the address
 * parts and coordinates before calling the callback. getHeaders builds its own header map from the
 * base class constants plus the saved city.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.callback.AddressByLocationCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAddressByLocationRequest extends PrettyBaseRequest<JSONObject> {

    private AddressByLocationCallback callback;

    public GetAddressByLocationRequest(Context context, final AddressByLocationCallback callback, LatLng latLng) {
        // Longitude is passed before latitude, so the format string's first placeholder receives
        // the longitude.
        super(context, Method.GET, String.format(Constants.ADDRESS_BY_LOCATION_URL, latLng.longitude, latLng.latitude), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray candidates = response.optJSONArray("candidates");
                    // An empty candidates array produces no callback. A missing array, a missing
                    // address or coordinates object, or a lat/lon string Float can't parse throws
                    // into the empty catch below, so the callback is skipped then as well.
                    if (candidates.length() > 0) {
                        JSONObject jObjAddress = candidates.optJSONObject(0).optJSONObject("address");
                        JSONObject jObjCoodrinates = candidates.optJSONObject(0).optJSONObject("coordinates");
                        String city = jObjAddress.optString("city");
                        String street = jObjAddress.optString("street");
                        String home = jObjAddress.optString("home");
                        // For city "A", street "B" and home "5" the address reads "A, B, 5".
                        // Missing parts come back from optString as empty strings, giving e.g. "A,
                        // , 5".
                        String address = city + ", " + street + ", " + home;
                        float latitude = Float.parseFloat(jObjCoodrinates.optString("lat"));
                        float longitude = Float.parseFloat(jObjCoodrinates.optString("lon"));
                        callback.addressReceived(address, city, street, home, latitude, longitude);
                    }
                } catch (Exception e) {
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
            String json = new String(response.data);
            return Response.success(new JSONObject(json), null);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-agent", VERSION_USER_AGENT);
        headers.put("Language", CURRENT_LOCALE);
        headers.put("Version", String.valueOf(CURRENT_VERSION));
        headers.put("Client-Id", CLIENT_ID_VALUE);
        // City-Id is read from AppConfigData each time headers are built, so it follows the
        // currently saved city.
        headers.put("City-Id", AppConfigData.getSavedCity(context));
        return headers;
    }

}
