/*
 * First step of phone confirmation: POSTs only the phone stored in UserData, so that the server
 * sends an SMS code which IikoCardPhoneConfirmationRequest later sends back. The reply is parsed
 * into an IikoCardPhoneVerificationResponse with LoganSquare, with no cache entry, and parse
 * failures become a VolleyError for the error listener.
 */
package com.jalrafen.coffee_automatization.network.iikocard;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardPhoneVerificationResponse;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send an SMS code to the phone stored in UserData.
 */
public class IikoCardPhoneVerificationRequest extends PrettyBaseRequest<IikoCardPhoneVerificationResponse> {

    public IikoCardPhoneVerificationRequest(Context context,
                                            Response.Listener<IikoCardPhoneVerificationResponse> listener,
                                            Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.IIKO_CARD_PHONE_VERIFICATION_URL, listener, errorListener);
    }

    @Override
    protected Response<IikoCardPhoneVerificationResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(LoganSquare.parse(new String(response.data),
                    IikoCardPhoneVerificationResponse.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // Read at body-building time, so a phone saved after the request was built but before it
        // was sent is still used.
        params.put("phone", UserData.getUserPhone(context));
        return params;
    }
}
