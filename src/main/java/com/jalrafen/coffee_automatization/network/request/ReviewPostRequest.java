package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the food and service ratings and the comment for an order. Only status 200 counts as
 * success; the body is not read.
 */
public class ReviewPostRequest extends PrettyBaseRequest<Void> {

    private String orderId;
    private float food;
    private float service;
    private String comment;

    public ReviewPostRequest(Context context, String orderId, float food, float service, String comment,
                             Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.REVIEW_URL, listener, errorListener);
        this.orderId = orderId;
        this.food = food;
        this.service = service;
        this.comment = comment;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode == 200) {
            return Response.success(null, null);
        } else {
            return Response.error(new VolleyError(response));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", UserData.getClientID(context));
        params.put("order_id", orderId);
        params.put("food", String.valueOf(food));
        params.put("service", String.valueOf(service));
        // The comment extra may be missing; Volley rejects null values in the form body.
        params.put("comment", comment == null ? "" : comment);
        return params;
    }
}
