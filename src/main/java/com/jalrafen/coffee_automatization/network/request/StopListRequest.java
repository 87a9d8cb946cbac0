/*
 * Fetches a venue's stop list and builds a StopListPositions from one of two response shapes. If
 * the body has no "products" key, it is read as a "stop_list" object whose values are arrays of
 * product strings, and these are flattened into one list; otherwise LoganSquare maps the whole
 * body. Either way the result is given the venue id passed to the constructor, which is also
 * formatted into the URL.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.StopListPositions;

import org.json.JSONArray;
import org.json.JSONObject;

public class StopListRequest extends PrettyBaseRequest<StopListPositions> {
    /**
     * Holds the id the request was built for, so the parsed result can be tagged with it.
     */
    private String venueId;
    
    public StopListRequest(Context context, final String venue_id, Response.Listener<StopListPositions> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.GET, String.format(Constants.STOP_LIST_LITE_URL, venue_id), listener, errorListener);
        venueId = venue_id;
    }
    
    @Override
    protected Response<StopListPositions> parseNetworkResponse(NetworkResponse response) {
        try {
            final JSONObject jsonObject = new JSONObject(new String(response.data));
            
            if (!jsonObject.has("products")) {
                final StopListPositions stopList = new StopListPositions();
                
                // getJSONObject throws when "stop_list" is absent, so a body with neither key ends
                // up in the catch as an error.
                final JSONObject stopListJSON = jsonObject.getJSONObject("stop_list");
                // names() returns null for an empty object, which makes the loop below throw and
                // the request fail through the catch.
                final JSONArray names = stopListJSON.names();
                
                // The group keys are dropped and only their values are kept, in order; for example
                // {"stop_list":{"a":["p1","p2"],"b":["p3"]}} gives products [p1, p2, p3].
                for (int i = 0; i < names.length(); i++) {
                    final JSONArray array = stopListJSON.getJSONArray(names.getString(i));
                    for (int j = 0; j < array.length(); j++) {
                        final String currentElement = array.getString(j);
                        stopList.getProducts().add(currentElement);
                    }
                }
                
                stopList.setVenueId(venueId);
                
                return Response.success(stopList, null);
            } else {
                // The Response wrapper only carries the mapped object here; its result is taken
                // out, tagged with the venue id and wrapped again.
                final Response<StopListPositions> success = Response.success(LoganSquare.parse(jsonObject.toString(), StopListPositions.class), null);
                final StopListPositions result = success.result;
                result.setVenueId(venueId);
                return Response.success(result, null);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
