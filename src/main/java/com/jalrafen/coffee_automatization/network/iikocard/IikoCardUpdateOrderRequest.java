/*
 * POSTs the order and group ids together with the bonus payments list, serialized as one JSON
 * array string. The reply goes to the listener as a raw JSONObject, with no cache entry. Invalid
 * JSON reaches the error listener as a ParseError. Each payment is sent with its name, limit and
 * selected flag, so the server receives unselected payments as well as chosen ones.
 */
package com.jalrafen.coffee_automatization.network.iikocard;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.iikocard.AvailablePayment;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves which bonus payments the guest applies to a checked-in bill. Every available payment is
 * sent with its "selected" flag.
 */
public class IikoCardUpdateOrderRequest extends PrettyBaseRequest<JSONObject> {

    private String orderId;
    private String groupId;
    private List<AvailablePayment> payments;

    public IikoCardUpdateOrderRequest(Context context, String orderId, String groupId,
                                      List<AvailablePayment> payments,
                                      Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.IIKO_CARD_UPDATE_ORDER, listener, errorListener);
        this.orderId = orderId;
        this.groupId = groupId;
        this.payments = payments;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("group_id", groupId);
        // Builds the array when Volley asks for the body, so selections changed on the
        // AvailablePayment objects after construction are still sent.
        JSONArray jsonPayments = new JSONArray();
        try {
            // payments must not be null, because the loop iterates it directly.
            for (AvailablePayment payment : payments) {
                JSONObject jsonPayment = new JSONObject();
                jsonPayment.put("name", payment.getName());
                jsonPayment.put("paymentLimit", payment.getPaymentLimit());
                jsonPayment.put("selected", payment.isSelected());
                jsonPayments.put(jsonPayment);
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early; payments added before it are still sent.
            e.printStackTrace();
        }
        // The array is sent as a single string field of the form-encoded body, alongside order_id
        // and group_id.
        params.put("payments", jsonPayments.toString());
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
