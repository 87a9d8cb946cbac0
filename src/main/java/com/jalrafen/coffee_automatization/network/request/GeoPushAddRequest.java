/*
 * Posts to the geo-push add URL with no form fields of its own and only logs the outcome. Any
 * response that reaches parsing counts as success and its body is discarded, so the listener gets
 * a null Void.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.util.Helper;

public class GeoPushAddRequest extends PrettyBaseRequest<Void> {

    public GeoPushAddRequest(Context context) {
        super(context, Method.POST, Constants.GEO_PUSH_ADD_URL, new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.i("GeoPushAddRequest", "Gift added");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no reply arrived, e.g. on a timeout or lost
                // connection, so only server replies have a body to log.
                if (error.networkResponse != null) {
                    String responseString = new String(error.networkResponse.data);
                    Helper.logError("GeoPushAddRequest", responseString);
                }
            }
        });
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, null);
    }
}
