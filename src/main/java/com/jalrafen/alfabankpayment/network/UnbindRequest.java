package com.jalrafen.alfabankpayment.network;

import com.android.volley.Response;
import com.jalrafen.alfabankpayment.model.response.CodeResponse;

/**
 * Unbinds a card: form field bindingId.
 */
public class UnbindRequest extends GsonPostRequest<CodeResponse> {

    public UnbindRequest(String url, String header, String bindingId,
                         Response.Listener<CodeResponse> listener,
                         Response.ErrorListener errorListener, String namespace) {
        super(url, header, params("bindingId", bindingId), CodeResponse.class, listener, errorListener, namespace);
    }
}
