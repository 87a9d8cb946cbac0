/*
 * Fetches the signed-in client's order history with a GET whose URL is built from the stored
 * client ID, and parses the reply's "orders" array into OrderHistory objects.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersHistoryRequest extends PrettyBaseRequest<List<OrderHistory>> {

    public OrdersHistoryRequest(Context context, Response.Listener<List<OrderHistory>> listener, Response.ErrorListener errorListener) {
        super(context, Request.Method.GET, String.format(Constants.ORDERS_HISTORY_URL, UserData.getClientID(context)), listener, errorListener);
        Helper.logDebug("history request", String.format(Constants.ORDERS_HISTORY_URL, UserData.getClientID(context)));
    }

    @Override
    protected Response<List<OrderHistory>> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONArray jsonArray = new JSONObject(new String(response.data)).optJSONArray("orders");

            Helper.logError(jsonArray.toString());

            // LoganSquare fills the list from the array. The loop then sets each address from the
            // raw JSON at the same index, using address.formatted_address. An order without an
            // address object throws inside its own try and keeps what LoganSquare set.
            List<OrderHistory> orderHistoryList = LoganSquare.parseList(jsonArray.toString(), OrderHistory.class);
            for (int i = 0; i < orderHistoryList.size(); i++) {
                try {
                    orderHistoryList.get(i).setAddress(jsonArray.optJSONObject(i).optJSONObject("address").optString("formatted_address"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return Response.success(orderHistoryList, null);
        } catch (Exception e) {
            e.printStackTrace();
            // A body that isn't JSON or has no orders array ends here as a VolleyError.
            return Response.error(new VolleyError(e));
        }
    }
}
