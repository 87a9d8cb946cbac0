/*
 * Fetches the available payment types and records them as PaymentTypesData flags. The listener
 * clears every flag, then walks the payment_types array and switches on each entry's id to turn
 * the matching flag back on; the custom type also stores a title. Errors are only printed, so the
 * stored flags stay as they were.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTypesRequest extends PrettyBaseRequest<JSONObject> {

    public PaymentTypesRequest(final Context mContext) {
        super(mContext, Method.GET, Constants.PAYMENT_TYPES_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared first so any type missing from this response ends up switched off.
                PaymentTypesData.setCashFlag(mContext, false);
                PaymentTypesData.setCardFlag(mContext, false);
                PaymentTypesData.setPayPalFlag(mContext, false);
                PaymentTypesData.setCardCourierFlag(mContext, false);
                PaymentTypesData.setCardInPlaceFlag(mContext, false);
                PaymentTypesData.setCustomTypeFlag(mContext, false);

                JSONArray paymentTypes = response.optJSONArray(PAYMENT_TYPES);
                for (int i = 0; i < paymentTypes.length(); i++) {
                    JSONObject type = paymentTypes.optJSONObject(i);
                    // Unlisted ids are ignored, and case 2 is matched but sets nothing.
                    switch (type.optInt(ID)) {
                        case PaymentTypesData.CASH_TYPE:
                            PaymentTypesData.setCashFlag(mContext, true);
                            break;
                        case PaymentTypesData.CARD_TYPE:
                            PaymentTypesData.setCardFlag(mContext, true);
                            break;
                        case 2:
                            break;
                        case PaymentTypesData.PAYPAL_TYPE:
                            PaymentTypesData.setPayPalFlag(mContext, true);
                            break;
                        case PaymentTypesData.CARD_COURIER_TYPE:
                            PaymentTypesData.setCardCourierFlag(mContext, true);
                            break;
                        case PaymentTypesData.CUSTOM_TYPE:
                            PaymentTypesData.setCustomTypeFlag(mContext, true);
                            // The title is taken from really_title; optString gives an empty
                            // string when the key is absent.
                            PaymentTypesData.setCustomTypeTitle(mContext,
                                    type.optString("really_title"));
                            break;
                        case PaymentTypesData.CARD_IN_PLACE_TYPE:
                            PaymentTypesData.setCardInPlaceFlag(mContext, true);
                            break;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) error.printStackTrace();
            }
        });
        context = mContext;
    }

    /**
     * Key names read by the listener. Static fields are set when the class loads, so they hold
     * their values before any constructor runs.
     */
    private static String PAYMENT_TYPES = "payment_types";
    private static String ID = "id";

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(
                    new JSONObject(new String(response.data)), null);
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

}
