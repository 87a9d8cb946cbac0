/*
 * Requests the shared products list and returns the response's "items" array as Product models to
 * the listener.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONObject;

public class SharedItemsRequest extends PrettyBaseRequest<List<Product>> {

    public SharedItemsRequest(Response.Listener<List<Product>> listener, Response.ErrorListener errorListener, Context context) {
        super(context, Request.Method.GET, Constants.SHARED_ITEMS_URL, listener, errorListener);
    }

    @Override
    protected Response<List<Product>> parseNetworkResponse(NetworkResponse response) {
        try {
            // The whole raw body is logged under the request URL as its tag, before any parsing.
            Helper.logError(Constants.SHARED_ITEMS_URL, new String(response.data));
            JSONObject object = new JSONObject(new String(response.data));
            // optJSONArray returns null when "items" is missing or is not an array; calling
            // toString on it then throws, and the broad catch turns that into an error response.
            List<Product> products = LoganSquare.parseList(object.optJSONArray("items").toString(), Product.class);
            return Response.success(products, null);
        } catch (final Exception e) {
            // Every exception, including mapping errors from LoganSquare, is reported as a
            // VolleyError wrapping the cause.
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
