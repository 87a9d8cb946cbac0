package com.jalrafen.alfabankpayment.network;

import com.android.volley.Response;
import com.jalrafen.alfabankpayment.model.response.RegistrationResponse;

/**
 * Registers a payment order for binding a card: form fields orderNumber, returnUrl, timestamp
 * (seconds) and amount (kopecks).
 */
public class RegistrationRequest extends GsonPostRequest<RegistrationResponse> {

    public RegistrationRequest(String url, String header, String orderNumber, String returnUrl,
                               String timestamp, int amount,
                               Response.Listener<RegistrationResponse> listener,
                               Response.ErrorListener errorListener, String namespace) {
        super(url, header, params(
                "orderNumber", orderNumber,
                "returnUrl", returnUrl,
                "timestamp", timestamp,
                "amount", Integer.toString(amount)),
                RegistrationResponse.class, listener, errorListener, namespace);
    }
}
