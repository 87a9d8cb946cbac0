/*
 * Confirms an order by POSTing its id to the confirm URL. The reply is parsed as JSON on Volley's
 * worker thread. The listener then builds an OrderHistory holding only the id and the numeric
 * status, and passes it to OrdersHistoryDataBase.updateStatusHistoryDataBase for that order's row.
 * Without a "status" key nothing is written, and failures are only printed.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sent after an order is accepted: reports the order id to the server and, when the reply
 * carries a "status", writes it to that order's row in the local history.
 */
public class StatusRequest extends PrettyBaseRequest<JSONObject> {

    private String orderId;

    public StatusRequest(final Context context, final String orderId) {
        // The anonymous listener can't read this.orderId while super is still running, so it
        // captures the final constructor argument instead; the field set below feeds getParams.
        super(context, Method.POST, Constants.CONFIRM_ORDER_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Helper.logError("order_status", response.toString());
                if (response.has("status")) {
                    OrderHistory orderHistory = new OrderHistory();
                    orderHistory.setOrderID(orderId);
                    // optInt gives 0 when the value can't be read as a number, so "status":"done"
                    // is stored as 0, while the numeric string "2" becomes 2.
                    orderHistory.setStatus(response.optInt("status"));
                    OrdersHistoryDataBase.updateStatusHistoryDataBase(orderHistory, context);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        this.orderId = orderId;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data)), null);
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
