/*
 * Loads the venue list, optionally by location, and rewrites each venue's "schedule" through
 * Helper.parsingSchedule before LoganSquare maps the array to Venue models. The schedule rewrite
 * runs on the JSON itself, so the models are built from the converted schedules.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenuesRequest extends PrettyBaseRequest<List<Venue>> {
    private static final String VENUES = "venues";

    public VenuesRequest(Context context, double lat, double lon, Response.Listener<List<Venue>> listener,
            Response.ErrorListener errorListener) {
        // Coordinates are used only when both are nonzero, so a latitude or longitude of exactly 0
        // falls back to the plain venues URL; for example 55.75 and 37.62 are formatted into the
        // coordinates URL through Double.toString.
        super(context, Method.GET,
                (lat != 0 && lon != 0) ? String.format(Constants.VENUES_WITH_COORDINATES_URL,
                        Double.toString(lat), Double.toString(lon)) : Constants.VENUES_URL,
                listener, errorListener);
    }

    @Override
    protected Response<List<Venue>> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            JSONArray array = jsonObject.optJSONArray(VENUES);
            Helper.logError("venues request", array.toString());
            for (int i = 0; i < array.length(); i++) {
                final JSONObject venueJSON = array.optJSONObject(i);

                try {
                    // The converted schedule replaces the original inside the array; if the
                    // conversion throws a JSONException for one venue, that venue keeps its
                    // original schedule and the loop goes on.
                    venueJSON.put("schedule", Helper.parsingSchedule(context, venueJSON.optJSONArray("schedule")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // A LoganSquare IOException and a JSONException from the outer block both reach
                // the error listener as a ParseError.
                return Response.success(LoganSquare.parseList(array.toString(), Venue.class), null);
            } catch (IOException e) {
                return Response.error(new ParseError(e));
            }
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
