/*
 * Second step of phone confirmation: POSTs the stored phone together with the code from the SMS
 * that IikoCardPhoneVerificationRequest asks for. The reply is parsed into an
 * IikoCardPhoneConfirmationResponse with LoganSquare and is not cached, because the cache entry is
 * null. Any parse exception reaches the error listener wrapped in a VolleyError.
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
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardPhoneConfirmationResponse;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SMS code with the phone stored in UserData. A successful reply carries the guest.
 */
public class IikoCardPhoneConfirmationRequest extends PrettyBaseRequest<IikoCardPhoneConfirmationResponse> {

    private String code;

    public IikoCardPhoneConfirmationRequest(Context context, String code,
                                            Response.Listener<IikoCardPhoneConfirmationResponse> listener,
                                            Response.ErrorListener errorListener) {
        super(context, Method.POST, Constants.IIKO_CARD_PHONE_CONFIRMATION_URL, listener, errorListener);
        this.code = code;
    }

    @Override
    protected Response<IikoCardPhoneConfirmationResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(LoganSquare.parse(new String(response.data),
                    IikoCardPhoneConfirmationResponse.class), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // The phone is read from UserData when Volley builds the body, not in the constructor, so
        // the number sent is the one stored at send time. It has to match the number the SMS went
        // to.
        params.put("phone", UserData.getUserPhone(context));
        params.put("code", code);
        return params;
    }
}
