/*
 * Lists the venues that offer a given product: the product id is formatted into the URL, and the
 * response's "venues" field is mapped to VenueProduct models.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.unified.VenueProduct;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VenuesProductsRequest extends PrettyBaseRequest<List<VenueProduct>> {

    public VenuesProductsRequest(Context context, String productId, Response.Listener<List<VenueProduct>> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.GET, String.format(Constants.UNIFIED_VENUES_PRODUCTS_URL, productId), listener, errorListener);
        // Timeout 15 s with up to 2 retries; Volley grows the timeout by itself times the
        // multiplier 1.0 after each failure, so the attempts wait 15 s, 30 s and then 60 s.
        setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 2, 1.0f));
    }
    @Override
    protected Response<List<VenueProduct>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The raw body is logged before it is parsed.
            Helper.logError("tag", new String(response.data));
            JSONObject o = new JSONObject(new String(response.data));
            // optString gives the string form of the "venues" value, so LoganSquare parses the
            // array from its JSON text.
            String venues = o.optString("venues").toString();
            return Response.success(LoganSquare.parseList(venues,VenueProduct.class),null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }
}
