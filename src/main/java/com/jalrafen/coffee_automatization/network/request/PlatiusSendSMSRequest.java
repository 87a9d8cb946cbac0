/*
 * POSTs the phone as the form field "phone" to the Platius SMS URL and parses the reply into
 * RequestStatus with LoganSquare. The phone is stored at construction and read back by getParams
 * when Volley builds the body. A reply that fails to parse goes to the error listener as a
 * ParseError; every other outcome is left to the listeners the caller passes.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.model.module.type15.RequestStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks Platius to send a login SMS to the phone. The phone goes out as the caller passes it.
 */
public class PlatiusSendSMSRequest extends PrettyBaseRequest<RequestStatus> {

    private String phone;

    public PlatiusSendSMSRequest(Context context, String phone,
                                 Response.Listener<RequestStatus> listener,
                                 Response.ErrorListener errorListener) {
        super(context, Request.Method.POST, Constants.PLATIUS_SEND_SMS_URL, listener, errorListener);
        this.phone = phone;
    }

    @Override
    protected Response<RequestStatus> parseNetworkResponse(NetworkResponse response) {
        try {
            // The parsed RequestStatus is delivered with no cache entry, so nothing is kept in
            // Volley's cache.
            return Response.success(LoganSquare.parse(new String(response.data), RequestStatus.class), null);
        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        return params;
    }
}
