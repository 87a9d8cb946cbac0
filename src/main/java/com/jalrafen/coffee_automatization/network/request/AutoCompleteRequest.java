/*
 * Asks the address autocomplete endpoint for streets that match typed text within a city and
 * returns them as Street objects.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AutoCompleteRequest extends PrettyBaseRequest<List<Street>> {
    public AutoCompleteRequest(Context context, String request, String city, Response.Listener<List<Street>> listener,
                               Response.ErrorListener errorListener) throws UnsupportedEncodingException {
        // The text and the city are URL-encoded as UTF-8 before being put into the URL pattern, so
        // spaces and non-ASCII letters survive. The constructor declares
        // UnsupportedEncodingException because encode takes the charset by name.
        super(context, Method.GET, String.format(Constants.AUTO_COMPLETE_URL, URLEncoder.encode(request, "utf-8"), URLEncoder.encode(city, "utf-8")), listener, errorListener);
        // The logged URL uses the raw, unencoded values, so it can differ from the URL actually
        // requested.
        Helper.logError("autocomplete url", String.format(Constants.AUTO_COMPLETE_URL, request, city));
    }

    @Override
    protected Response<List<Street>> parseNetworkResponse(NetworkResponse response) {
        try {
            String result = new String(response.data);
            Helper.logError("autocomplete response", response.toString());
            Helper.logError("autocomplete response", new String(response.data));
            Helper.logError("autocomplete response", result);
            // The body must be a top-level JSON array. A parse failure arrives as IOException and
            // becomes a VolleyError for the error listener.
            List<Street> streets = LoganSquare.parseList(result, Street.class);
            return Response.success(streets, null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
