/*
 * Downloads every venue, rewrites each venue's schedule through Helper.parsingSchedule, and parses
 * the result into Venue objects. It stores both the list and its size in LoadedData before
 * notifying a VenuesLoadingCallback. parseNetworkResponse only turns the body into a JSONObject;
 * all conversion and caching happen in the success listener, which Volley calls on the main
 * thread. Network and parse errors are passed straight to the callback.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.callback.VenuesLoadingCallback;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllVenuesRequest extends PrettyBaseRequest<JSONObject> {

    /**
     * Key of the venue array in the response.
     */
    private static String VENUES = "venues";

    public AllVenuesRequest(final Context mContext, final VenuesLoadingCallback callback) {
        super(mContext, Method.GET, Constants.ALL_VENUES_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logDebug("TAGG", response.toString());
                JSONArray venueArray = response.optJSONArray(VENUES);
                for (int i = 0; i < venueArray.length(); i++) {
                    JSONObject venue = venueArray.optJSONObject(i);
                    try {
                        // The schedule is replaced in place in the array before list parsing, so
                        // Venue objects are built from the converted schedule. A venue whose
                        // replacement fails keeps its raw schedule.
                        venue.put("schedule", Helper.parsingSchedule(mContext, venue.optJSONArray("schedule")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    List<Venue> havingVenues = LoganSquare.parseList(venueArray.toString(), Venue.class);
                    LoadedData.setVenues(mContext, havingVenues);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The size comes from the array, so it is stored even when list parsing failed and
                // setVenues was skipped.
                LoadedData.setVenuesSize(mContext, venueArray.length());
                // The callback receives the whole response text, which by now holds the converted
                // schedules.
                callback.successResponse(response.toString());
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

}
