package com.jalrafen.alfabankpayment.network;

import com.android.volley.Response;
import com.jalrafen.alfabankpayment.model.Status;

/**
 * Asks for the status of a registered order: form field orderId.
 */
public class CheckStatusRequest extends GsonPostRequest<Status> {

    public CheckStatusRequest(String url, String header, String orderId,
                              Response.Listener<Status> listener,
                              Response.ErrorListener errorListener, String namespace) {
        super(url, header, params("orderId", orderId), Status.class, listener, errorListener, namespace);
    }
}
