package com.jalrafen.alfabankpayment.network;

import com.android.volley.Response;
import com.jalrafen.alfabankpayment.model.response.CodeResponse;

/**
 * Reverses the test charge of a binding order: form field orderId.
 */
public class ResetRequest extends GsonPostRequest<CodeResponse> {

    public ResetRequest(String url, String header, String orderId,
                        Response.Listener<CodeResponse> listener,
                        Response.ErrorListener errorListener, String namespace) {
        super(url, header, params("orderId", orderId), CodeResponse.class, listener, errorListener, namespace);
    }
}
