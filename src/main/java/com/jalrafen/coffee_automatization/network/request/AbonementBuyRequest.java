/*
 * Buys a subscription tariff. getParams builds a Payment from the stored payment type, serializes
 * it with LoganSquare and sends it with the tariff id. parseNetworkResponse reads the returned
 * subscription and writes its days and cup amount to PromoData before the listener sees it. The
 * caller supplies both listeners, and a parse failure reaches the error listener as a VolleyError.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.model.Payment;
import com.jalrafen.coffee_automatization.model.Subscription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AbonementBuyRequest extends PrettyBaseRequest<Subscription> {

    /**
     * Sent as tariff_id and set once in the constructor.
     */
    private String tariff;

    public AbonementBuyRequest(String tariffId, Context context, Response.Listener<Subscription> listener, Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.ABONEMENT_BUY_URL, listener, errorListener);
        tariff = tariffId;
    }

    @Override
    protected Response<Subscription> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            // A body without a subscription object makes optJSONObject return null, and the
            // toString call then throws into the catch below, giving an error response instead of
            // a crash.
            Subscription subscription = LoganSquare.parse(jsonObject.optJSONObject("subscription").toString(), Subscription.class);
            // Parsing runs on a Volley worker thread, so these cache writes finish before the
            // result is delivered to the listener.
            PromoData.setDaysNumber(context, subscription.getDays());
            PromoData.setCupsNumber(context, subscription.getAmount());
            return Response.success(subscription, null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        Payment payment = new Payment();
        int checkTypeId = PaymentTypesData.getPayment(context);
        payment.setTypeID(checkTypeId);
        // card payment: attach the binding of the last used card
        if (checkTypeId == 1) {
            String lastCard = PaymentTypesData.getLastCard(context);
            List<Card> cards = PaymentManager.getCards(context);
            // The first saved card whose PAN equals the last used card wins. If none matches, the
            // payment goes out with no binding id or return URL.
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getPan().equals(lastCard)) {
                    payment.setBindingID(cards.get(i).getBindingId());
                    payment.setReturnURL("url");
                    break;
                }
            }

        }
        payment.setClientID(CLIENT_ID_VALUE);
        try {
            JSONObject serialized = null;
            // Serializing and then reparsing gives a JSONObject, so extra keys can be added before
            // it is sent as a string.
            String paymentLogan = LoganSquare.serialize(payment);
            serialized = new JSONObject(paymentLogan);
            // PayPal payment
            if (checkTypeId == 4) {
                // The PayPal client metadata id is attached as correlation_id only for type 4.
                serialized.put("correlation_id", PayPalConfiguration.getClientMetadataId(context));
            }
            params.put("payment", serialized.toString());
            params.put("tariff_id", tariff);
        } catch (Exception e) {
            // A failure here is only logged, and the map is returned with whatever entries were
            // put before it, possibly none.
            e.printStackTrace();
        }
        return params;
    }
}
