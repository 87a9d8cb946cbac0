/*
 * Loads the remainders for one card. A GET is sent to REMAINDERS_URL with the card number
 * formatted into it, and LoganSquare parses the "remainders" array of the JSON body into Remainder
 * objects for the listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONObject;

public class RemaindersRequest extends PrettyBaseRequest<List<Remainder>> {
    public RemaindersRequest(Context context, String cardNumber, Response.Listener<List<Remainder>> listener, Response.ErrorListener errorListener) {
        super(context, Method.GET, String.format(Constants.REMAINDERS_URL, cardNumber), listener, errorListener);
        // The URL is formatted again only so it can be logged.
        Helper.logError("remainders_request", String.format(Constants.REMAINDERS_URL, cardNumber));
    }

    @Override
    protected Response<List<Remainder>> parseNetworkResponse(NetworkResponse response) {
        try
        {
            JSONObject  object          = new JSONObject(new String(response.data));
            // A body without "remainders" makes optJSONArray return null; toString then throws,
            // and the catch below reports a VolleyError.
            String      jsonString      = object.optJSONArray("remainders").toString();
            List<Remainder> discounts   = LoganSquare.parseList(jsonString, Remainder.class);

            // A null cache entry keeps Volley from caching the result.
            return Response.success(discounts, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
